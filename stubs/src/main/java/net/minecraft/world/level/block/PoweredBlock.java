// Stand-in for Minecraft's net.minecraft.world.level.block.PoweredBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block giving a full redstone signal to every side (the redstone block). */
public class PoweredBlock extends Block
{
    public PoweredBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    public boolean m_7899_(BlockState state) { return true; }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 15; }
}
