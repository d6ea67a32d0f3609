/*
 * Placeable Viewer machine block with a FACING property. Each placed block gets a ViewerEntity,
 * which is ticked only when level.f_46443_ is false. A ServerPlayer's click opens the entity's
 * menu. When the block is replaced by a different block, the entity is told through sourceBroken.
 */
package net.soltatra.chaosmod.viewer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public final class ViewerBlock extends BaseEntityBlock {
    /**
     * Defaults to NORTH in the constructor. Placement, rotation and mirroring each set or
     * transform this value.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public ViewerBlock() {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60913_(4F, 12F).m_60999_());
        // The default state relies on FACING being added to the builder in m_7926_.
        m_49959_(m_49966_().m_61124_(FACING, Direction.NORTH));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }
    @Override public BlockState m_5573_(BlockPlaceContext context) {
        // Placement facing is taken from the placement context, so the block orients relative to
        // the player.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }
    @Override public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }
    @Override public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }
    @Override public void m_6810_(BlockState old, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Comparing the old and new blocks lets a state-only change, such as a new FACING, keep
        // the entity without calling sourceBroken.
        if (old.m_60734_() != next.m_60734_() && level.m_7702_(pos) instanceof ViewerEntity machine) {
            machine.sourceBroken();
        }
        // The superclass runs after the notification, so the entity is still found at pos when it
        // is told.
        super.m_6810_(old, level, pos, next, moving);
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ViewerEntity(pos, state); }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                             BlockEntityType<T> type) {
        // Returns null when level.f_46443_ is true or the type is not the registered viewer type.
        // The cast in the lambda therefore only ever sees a ViewerEntity.
        return level.f_46443_ || type != ViewerContent.MACHINE_ENTITY.get() ? null :
            (l, p, s, b) -> ((ViewerEntity) b).tick();
    }
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                           InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer server
                && level.m_7702_(pos) instanceof ViewerEntity machine) {
            // Passing pos writes the position into the opening data that ViewerMenu's buffer
            // constructor receives on the client.
            NetworkHooks.openScreen(server, machine, pos);
        }
        // The client flag is passed along, so the two sides produce different results.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
