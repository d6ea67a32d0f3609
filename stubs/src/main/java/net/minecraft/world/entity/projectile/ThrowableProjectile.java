// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrowableProjectile, written from chaosmod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown projectile: each tick it checks for a hit along its motion, moves, slows and falls by its gravity. */
public abstract class ThrowableProjectile extends Projectile
{
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level)
    {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level)
    {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level)
    {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        Vec3 motion = m_20184_();
        // Hits are only looked for on the server here, whereas Minecraft also runs this trace on
        // the client.
        HitResult hit = m_9236_().f_46443_ ? null : standinTrace(motion);
        if (hit != null && hit.m_6662_() != HitResult.Type.MISS)
        {
            m_6532_(hit);
            if (m_213877_()) return;
        }
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        float drag = m_20069_() ? 0.8F : 0.99F;
        Vec3 v = m_20184_().m_82490_(drag);
        if (!m_20068_()) v = new Vec3(v.f_82479_, v.f_82480_ - m_7139_(), v.f_82481_);
        m_20256_(v);
    }

    protected float m_7139_()
    {
        return 0.03F;
    }
}
