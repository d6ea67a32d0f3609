/*
 * Replaces a failed machine core and the blocks around it, with an effect that grows with tier.
 * explode passes the core to m_7471_, calls m_254849_ at the block's centre with TNT interaction,
 * then scans a cube around the core and changes some of its blocks to one of two replacement
 * blocks. Last, it sets the core itself.
 */
package net.soltatra.chaosmod.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MachineFailure {
    public static void explode(ServerLevel level, BlockPos core, int tier) {
        // Power rises by 0.75 per tier: tier 0 gives 1.5 and tier 2 gives 3.0.
        float power = 1.5F + tier * 0.75F;
        level.m_7471_(core, false);
        level.m_254849_(null, core.m_123341_() + 0.5, core.m_123342_() + 0.5, core.m_123343_() + 0.5, power,
                Level.ExplosionInteraction.TNT);
        // Tier 1 gives radius 3, so the scan covers a 7x7x7 cube and the m_123331_ check compares
        // against 9.
        int radius = 2 + tier;
        for (BlockPos pos : BlockPos.m_121940_(core.m_7918_(-radius, -radius, -radius),
                core.m_7918_(radius, radius, radius))) {
            if (pos.m_123331_(core) > radius * radius || !level.m_46805_(pos) ||
                    !level.m_6857_().m_61937_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            // A position is replaced only if it passes the state and fluid checks and m_188501_
            // returns a value below 0.65.
            if (!state.m_60795_() && !state.m_155947_() && !(state.m_60800_(level, pos) < 0F) &&
                    state.m_60819_().m_76178_() && level.f_46441_.m_188501_() < 0.65F) {
                level.m_46597_(pos, level.f_46441_.m_188499_()
                        ? Blocks.f_50450_.m_49966_() : Blocks.f_50080_.m_49966_());
            }
        }
        // This runs after the loop, so the core ends as f_50450_ whatever the loop picked at
        // distance zero.
        level.m_46597_(core, Blocks.f_50450_.m_49966_());
    }
}
