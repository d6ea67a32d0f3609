// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** The vanilla chest: facing, single/left/right half, waterlogged; a chest block entity. */
public class ChestBlock extends BaseEntityBlock
{
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final DirectionProperty f_51478_ = FACING;
    public static final EnumProperty<ChestType> f_51479_ = TYPE;

    public ChestBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TYPE, ChestType.SINGLE).setValue(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, TYPE, WATERLOGGED); }

    /** Placed facing the player. */
    @Override
    public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx)
    {
        // Always a single chest here; the game's placement joins a neighbouring chest with the
        // same facing into a left/right pair unless the player sneaks.
        return defaultBlockState().setValue(FACING, ctx.m_8125_().getOpposite()).setValue(TYPE, ChestType.SINGLE).setValue(WATERLOGGED, ctx.m_43725_().getFluidState(ctx.m_8083_()).m_76152_() == net.minecraft.world.level.material.Fluids.f_76193_);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

    /** Direction from this half to the other half of a double chest. */
    public static Direction getConnectedDirection(BlockState state)
    {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }
    public static Direction m_51584_(BlockState state) { return getConnectedDirection(state); }
}
