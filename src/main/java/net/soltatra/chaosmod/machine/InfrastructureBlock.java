/*
 * Creates an InfrastructureEntity for each placed block and runs its tick through a ticker. On use
 * it opens the panel via MachinePanelPacket for server players. When the block gives way to a
 * different block, it drops the entity's forced chunks. Its comparator value comes from
 * MachineControl.comparator.
 */
package net.soltatra.chaosmod.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A machine block whose panel configures the machine and whose comparator output reports its state. */
public class InfrastructureBlock extends BaseEntityBlock {
    public InfrastructureBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new InfrastructureEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned when level.f_46443_ is set; otherwise the lambda checks the entity
        // type, because the ticker is built for any BlockEntityType.
        return level.f_46443_ ? null : (world, pos, blockState, entity) -> {
            if (entity instanceof InfrastructureEntity machine) machine.tick();
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a ServerPlayer gets the panel, and the entity at pos is passed on without a type
        // check here.
        if (player instanceof ServerPlayer serverPlayer) MachinePanelPacket.open(serverPlayer, level.m_7702_(pos));
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // release runs only when the replacement's block fails the same m_60713_ test used by
        // anchor(), and it happens before the super call.
        if (!state.m_60713_(replacement.m_60734_()) && level.m_7702_(pos) instanceof InfrastructureEntity machine) machine.release();
        super.m_6810_(state, level, pos, replacement, moved);
    }

    @Override public boolean m_7278_(BlockState state) { return true; }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return MachineControl.comparator(level.m_7702_(pos));
    }
}
