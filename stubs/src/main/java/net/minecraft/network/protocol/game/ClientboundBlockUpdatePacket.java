// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket, written from chaosmod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Tells a client which block state is at a position. */
public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener>
{
    private final BlockPos pos;
    private final BlockState blockState;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState state)
    {
        this.pos = pos;
        this.blockState = state;
    }

    public ClientboundBlockUpdatePacket(BlockGetter level, BlockPos pos)
    {
        this(pos, level.m_8055_(pos));
    }

    public BlockState m_131746_()
    {
        return blockState;
    }

    public BlockPos m_131749_()
    {
        return pos;
    }
}
