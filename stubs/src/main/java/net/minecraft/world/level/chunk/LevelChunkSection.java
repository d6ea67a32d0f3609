// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection, written from chaosmod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states of a chunk, air by default. */
public class LevelChunkSection
{
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    public BlockState getBlockState(int x, int y, int z)
    {
        BlockState s = states[index(x, y, z)];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }
    public BlockState m_62982_(int x, int y, int z) { return getBlockState(x, y, z); }

    /** Sets a state and returns the previous one. */
    public BlockState setBlockState(int x, int y, int z, BlockState state)
    {
        int i = index(x, y, z);
        BlockState old = states[i] == null ? Blocks.AIR.defaultBlockState() : states[i];
        if (!old.isAir()) nonAir--;
        if (!state.isAir()) nonAir++;
        states[i] = state.isAir() && state.getBlock() == Blocks.AIR ? null : state;
        return old;
    }
    public BlockState m_62986_(int x, int y, int z, BlockState state) { return setBlockState(x, y, z, state); }

    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) { return setBlockState(x, y, z, state); }
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean useLocks) { return setBlockState(x, y, z, state, useLocks); }

    public boolean hasOnlyAir() { return nonAir == 0; }
    public boolean m_188008_() { return hasOnlyAir(); }
}
