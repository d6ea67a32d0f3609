// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection, written from chaosmod's calls.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 16x16x16 block states of a chunk, air by default. A section holding one state only keeps that
 * state; the first different write makes a palette (state list) and a 4096-entry index array.
 */
public class LevelChunkSection
{
    private BlockState uniform = Blocks.AIR.defaultBlockState();
    private short[] data;
    private List<BlockState> palette;
    private Map<BlockState, Integer> paletteIndex;
    private int nonAir;

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    public BlockState getBlockState(int x, int y, int z)
    {
        return data == null ? uniform : palette.get(data[index(x, y, z)]);
    }
    public BlockState m_62982_(int x, int y, int z) { return getBlockState(x, y, z); }

    /** Sets a state and returns the previous one. */
    public BlockState setBlockState(int x, int y, int z, BlockState state)
    {
        int i = index(x, y, z);
        if (data == null)
        {
            if (state == uniform) return state;
            data = new short[4096];
            palette = new ArrayList<>();
            paletteIndex = new IdentityHashMap<>();
            palette.add(uniform);
            paletteIndex.put(uniform, 0);
        }
        BlockState old = palette.get(data[i]);
        if (old == state) return old;
        Integer id = paletteIndex.get(state);
        if (id == null)
        {
            id = palette.size();
            palette.add(state);
            paletteIndex.put(state, id);
        }
        data[i] = (short) (int) id;
        if (!old.isAir()) nonAir--;
        if (!state.isAir()) nonAir++;
        return old;
    }

    /** Fills the whole section with one state (world generation of uniform layers). */
    void fill(BlockState state)
    {
        uniform = state;
        data = null;
        palette = null;
        paletteIndex = null;
        nonAir = state.isAir() ? 0 : 4096;
    }

    public boolean hasOnlyAir() { return nonAir == 0; }
    public boolean m_188008_() { return hasOnlyAir(); }
}
