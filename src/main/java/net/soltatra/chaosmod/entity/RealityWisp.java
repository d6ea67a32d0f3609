/*
 * Flies a rift creature in a loop above its home: the server sets its motion toward a point on a
 * moving circle each tick, while the client emits one dust particle in its affinity colour every
 * fourth tick.
 */
package net.soltatra.chaosmod.entity;

import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class RealityWisp extends RiftCreature {
    public RealityWisp(EntityType<? extends RealityWisp> type, Level level) {
        super(type, level);
        m_20242_(true);
    }
    /**
     * Left empty; movement comes only from the velocity set in m_8119_.
     */
    @Override protected void m_8099_() { }
    @Override public void m_8119_() {
        super.m_8119_();
        m_20242_(true);
        if (m_9236_().f_46443_) {
            if (this.f_19797_ % 4 == 0) m_9236_().m_7106_(new DustParticleOptions(RiftAffinity.rgb(affinity()), 0.7F),
                    m_20185_(), m_20186_() + 0.2, m_20189_(), 0, 0.01, 0);
        } else {
            // The angle advances 0.018 rad per tick, and the id×19 offset spreads wisps that share
            // a home. Radius is min(6, 0.35×homeRadius): 4.2 for radius 12 and 6 for 32. Height
            // bobs between 1.5 and 3.5 above home.
            double angle = (this.f_19797_ + m_19879_() * 19) * 0.018;
            double radius = Math.min(6.0, this.homeRadius * 0.35);
            Vec3 target = Vec3.m_82512_(this.home).m_82520_(Math.cos(angle) * radius,
                    2.5 + Math.sin(angle * 1.7), Math.sin(angle) * radius);
            Vec3 delta = target.m_82546_(m_20182_());
            // Speed is 0.08×distance capped at 0.12, so 1 block away gives 0.08, and from 1.5
            // blocks on it stays at 0.12.
            m_20256_(delta.m_82541_().m_82490_(Math.min(0.12, delta.m_82553_() * 0.08)));
        }
    }
    /**
     * Returns false for every fall, applying no damage here.
     */
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
}
