// Stand-in for Minecraft's net.minecraft.world.level.block.GlassBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** See-through block: lets sky light down, full shade brightness, hides faces against itself. */
public class GlassBlock extends Block
{
    public GlassBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return true; }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 1.0F; }

    @Override
    public boolean m_6104_(BlockState state, BlockState adjacent, Direction side) { return adjacent.is(this) || super.m_6104_(state, adjacent, side); }
}
