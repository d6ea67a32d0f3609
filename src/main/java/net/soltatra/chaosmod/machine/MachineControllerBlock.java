/*
 * Directional infrastructure block that stores a horizontal facing in its block state. Placement
 * turns it toward the player by taking the opposite of the placer's horizontal direction, and
 * rotation and mirroring transform that facing so the block keeps its orientation when structures
 * are rotated or mirrored.
 */
package net.soltatra.chaosmod.machine;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public final class MachineControllerBlock extends InfrastructureBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public MachineControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default before placement; placement replaces it.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Opposite of the direction the placer looks, so the front faces them.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }
}
