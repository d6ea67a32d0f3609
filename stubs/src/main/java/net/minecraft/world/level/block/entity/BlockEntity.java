// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, written from chaosmod's calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Data attached to one block position. Name pairs: the host calls m_142466_ (load),
 * m_183515_ (saveAdditional), m_5995_ (getUpdateTag) and m_58483_ (getUpdatePacket); each base
 * body calls the Mojang-named method, whose base body does the work.
 */
public abstract class BlockEntity implements ICapabilityProvider
{
    private final BlockEntityType<?> type;
    /** level and f_58857_ are the same value under both names (kept in step by setLevel). */
    @Nullable protected Level level;
    @Nullable protected Level f_58857_;
    protected final BlockPos worldPosition;
    protected final BlockPos f_58858_;
    protected boolean remove;
    private BlockState blockState;
    private boolean capsInvalid;
    @Nullable private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state)
    {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.f_58858_ = this.worldPosition;
        this.blockState = state;
    }

    @Nullable public Level getLevel() { return level; }
    @Nullable public Level m_58904_() { return getLevel(); }

    public void setLevel(Level level)
    {
        this.level = level;
        this.f_58857_ = level;
    }
    public void m_142339_(Level level) { setLevel(level); }

    public boolean hasLevel() { return level != null; }
    public boolean m_58898_() { return hasLevel(); }

    public BlockPos getBlockPos() { return worldPosition; }
    public BlockPos m_58899_() { return getBlockPos(); }

    public BlockState getBlockState() { return blockState; }
    public BlockState m_58900_() { return getBlockState(); }

    public void setBlockState(BlockState state) { this.blockState = state; }
    public void m_155250_(BlockState state) { setBlockState(state); }

    public BlockEntityType<?> getType() { return type; }
    public BlockEntityType<?> m_58903_() { return getType(); }

    // ---- NBT ----

    /** Host calls this name. */
    public void m_142466_(CompoundTag tag) { load(tag); }
    public void load(CompoundTag tag)
    {
        if (tag.contains("ForgeData")) persistentData = tag.getCompound("ForgeData");
    }

    /** Host calls this name. */
    protected void m_183515_(CompoundTag tag) { saveAdditional(tag); }
    protected void saveAdditional(CompoundTag tag)
    {
        if (persistentData != null) tag.put("ForgeData", persistentData.copy());
    }

    /** Forge: free-form data saved with the block entity under "ForgeData". */
    public CompoundTag getPersistentData()
    {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public CompoundTag saveWithoutMetadata()
    {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }
    public CompoundTag m_187482_() { return saveWithoutMetadata(); }

    public CompoundTag saveWithId()
    {
        CompoundTag tag = saveWithoutMetadata();
        saveId(tag);
        return tag;
    }

    public CompoundTag saveWithFullMetadata()
    {
        CompoundTag tag = saveWithoutMetadata();
        saveId(tag);
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    private void saveId(CompoundTag tag)
    {
        ResourceLocation id = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type);
        if (id == null) throw new IllegalStateException(getClass() + " has no registered block entity type");
        tag.putString("id", id.toString());
    }

    /** Makes the block entity named by the tag's "id" and loads it (null for unknown ids). */
    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag)
    {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        BlockEntityType<?> type = id == null ? null : ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id);
        if (type == null) return null;
        BlockEntity be = type.create(pos, state);
        if (be == null) return null;
        be.m_142466_(tag);
        return be;
    }
    @Nullable
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) { return loadStatic(pos, state, tag); }

    // ---- client sync ----

    /** Host calls this name. */
    public CompoundTag m_5995_() { return getUpdateTag(); }
    public CompoundTag getUpdateTag() { return new CompoundTag(); }

    /** Host calls this name. */
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    /** Forge: the client got the update packet; default loads its tag. */
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt)
    {
        CompoundTag tag = pkt.getTag();
        if (tag != null) m_142466_(tag);
    }

    /** Forge: the client got the update tag with the chunk; default loads it. */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }

    // ---- life cycle ----

    /** Marks the data changed: the chunk must be saved and comparators re-read. */
    public void setChanged()
    {
        if (level != null) setChanged(level, worldPosition, blockState);
    }
    public void m_6596_() { setChanged(); }

    protected static void setChanged(Level level, BlockPos pos, BlockState state)
    {
        level.blockEntityChanged(pos);
        if (!state.isAir()) level.updateNeighbourForOutputSignal(pos, state.getBlock());
    }
    protected static void m_155232_(Level level, BlockPos pos, BlockState state) { setChanged(level, pos, state); }

    public boolean isRemoved() { return remove; }
    public boolean m_58901_() { return isRemoved(); }

    /** Host calls this name; its base calls setRemoved, whose base does the work. */
    public void m_7651_() { setRemoved(); }
    public void setRemoved()
    {
        remove = true;
        invalidateCaps();
    }

    public void clearRemoved()
    {
        remove = false;
    }

    /** Forge: called when the block entity joins a loaded chunk of a level. */
    public void onLoad() {}

    /** Forge: called when its chunk unloads (before setRemoved). */
    public void onChunkUnloaded() {}

    public boolean onlyOpCanSetNbt() { return false; }

    // ---- capabilities (Forge) ----

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side)
    {
        return LazyOptional.empty();
    }

    public void invalidateCaps() { capsInvalid = true; }

    public void reviveCaps() { capsInvalid = false; }

    /** Forge: the box renderers use; a block's cube by default. */
    public AABB getRenderBoundingBox()
    {
        return new AABB(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
            worldPosition.getX() + 1.0, worldPosition.getY() + 1.0, worldPosition.getZ() + 1.0);
    }

    public void requestModelDataUpdate() {}

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "@" + worldPosition;
    }
}
