package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.world.reality.RealityStabilityEvents;
import net.soltatra.chaosmod.world.reality.RealityStabilitySavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Extraction yield block. Breaking it inside a Rift drains stability at its
 * position; anywhere else it is just a block.
 */
public final class RealityDepositBlock extends Block {

    public RealityDepositBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Drains 5,000 at this position only when newState is a different block, the level is a
        // ServerLevel and it is a Rift; the drain happens before super runs.
        if (!state.m_60713_(newState.m_60734_()) && level instanceof ServerLevel server && RealityStabilityEvents.isRift(level)) {
            RealityStabilitySavedData.get(server).drain(pos, 5_000);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
