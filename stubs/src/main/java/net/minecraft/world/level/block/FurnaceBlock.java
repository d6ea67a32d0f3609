// Stand-in for Minecraft's net.minecraft.world.level.block.FurnaceBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** The furnace's states (horizontal facing, lit); chaosmod reads and rotates its facing. */
public class FurnaceBlock extends HorizontalDirectionalBlock
{
    /**
     * The game's furnace has a block entity that holds its items and ticks smelting; this stub
     * block has none.
     */
    public FurnaceBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(BlockStateProperties.LIT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, BlockStateProperties.LIT); }

    /** Placed facing the player. */
    @Override
    public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx)
    {
        return defaultBlockState().setValue(FACING, ctx.m_8125_().getOpposite());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
}
