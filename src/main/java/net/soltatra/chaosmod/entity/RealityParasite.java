/*
 * Drives a small rift mob that keeps one host reference, re-checks it every tick, searches for a
 * new host once per 20 ticks, paths toward it and calls RiftSpawning.infect when close and in
 * sight.
 */
package net.soltatra.chaosmod.entity;

import java.util.Comparator;

import net.soltatra.chaosmod.world.rift.RiftSpawning;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Seeks the nearest compatible mob within its home area and, once close enough, infects it via
 * {@link RiftSpawning#infect}, removing itself on success.
 */
public final class RealityParasite extends RiftCreature {

    private Mob host;

    public RealityParasite(EntityType<? extends RealityParasite> type, Level level) {
        super(type, level);
        this.f_21364_ = 2;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MoveTowardsRestrictionGoal(this, 1.0));
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.8));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (sl.m_46791_() == Difficulty.PEACEFUL) return;

        // Drops the host if it is dead, no longer compatible, or has an m_20280_ value above 256.
        if (host != null && (!host.m_6084_() || !RiftSpawning.compatible(host) || this.m_20280_(host) > 256)) host = null;
        if (this.f_19797_ % 20 == 0) {
            if (host == null) {
                // Keeps candidates whose squared distance from home is below homeRadius squared,
                // for example under 256 when homeRadius is 16, and takes the one with the smallest
                // m_20280_.
                host = sl.m_6443_(Mob.class, this.m_20191_().m_82400_(12), RiftSpawning::compatible).stream()
                        .filter(m -> m.m_20183_().m_123331_(home) < homeRadius * homeRadius)
                        .min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
            }
            if (host != null) this.m_21573_().m_5624_(host, 1.3);
        }
        // Checked every tick, not only every 20; the parasite is removed only when infect returns
        // true.
        if (host != null && this.m_20280_(host) < 1.8 && this.m_142582_(host))
            if (RiftSpawning.infect(sl, this, host, affinity(), riftId)) this.m_146870_();
    }

}
