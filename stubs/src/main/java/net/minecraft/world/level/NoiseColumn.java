// Stand-in for Minecraft's net.minecraft.world.level.NoiseColumn, written from chaosmod's calls.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** One column of block states from minY upwards (index i holds y = minY + i). */
public final class NoiseColumn
{
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column)
    {
        this.minY = minY;
        this.column = column;
    }

    /** getBlock */
    public BlockState m_183556_(int y)
    {
        int index = y - minY;
        return index >= 0 && index < column.length ? column[index] : Blocks.f_50016_.m_49966_();
    }
}
