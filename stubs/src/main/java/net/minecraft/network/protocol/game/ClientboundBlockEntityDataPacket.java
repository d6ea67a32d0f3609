// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket, written from chaosmod's calls.
package net.minecraft.network.protocol.game;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** A block entity's update data for clients: position, type and the update tag. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener>
{
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag)
    {
        this.pos = pos;
        this.type = type;
        this.tag = tag == null || tag.m_128456_() ? null : tag;
    }

    /** create: the packet of the block entity's update tag (BlockEntity#m_5995_). */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be)
    {
        return m_195642_(be, BlockEntity::m_5995_);
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity be)
    {
        return m_195640_(be);
    }

    /** create with a tag getter. */
    public static ClientboundBlockEntityDataPacket m_195642_(BlockEntity be, Function<BlockEntity, CompoundTag> tagGetter)
    {
        return new ClientboundBlockEntityDataPacket(be.m_58899_(), be.m_58903_(), tagGetter.apply(be));
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity be, Function<BlockEntity, CompoundTag> tagGetter)
    {
        return m_195642_(be, tagGetter);
    }

    public BlockPos m_131703_()
    {
        return pos;
    }

    public BlockPos getPos()
    {
        return m_131703_();
    }

    public BlockEntityType<?> m_195641_()
    {
        return type;
    }

    public BlockEntityType<?> getType()
    {
        return m_195641_();
    }

    /** The update tag, or null when it was empty. */
    public CompoundTag m_131708_()
    {
        return tag;
    }

    public CompoundTag getTag()
    {
        return m_131708_();
    }
}
