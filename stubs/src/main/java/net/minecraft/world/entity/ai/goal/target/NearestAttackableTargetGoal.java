// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Now and then picks the nearest attackable entity of the class as the target. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal
{
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    protected LivingEntity f_26050_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee)
    {
        this(mob, targetType, 10, mustSee);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int interval, boolean mustSee)
    {
        super(mob, mustSee);
        this.f_26048_ = targetType;
        this.f_26049_ = interval;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_()
    {
        // The interval is used as given, while Minecraft's goal first halves it, rounding up, so
        // with the default of 10 it rolls a one-in-5 chance each tick rather than one-in-10.
        if (this.f_26049_ > 0 && this.f_26135_.m_217043_().m_188503_(this.f_26049_) != 0) return false;
        double range = m_7623_();
        LivingEntity best = null;
        double bestDistance = range * range;
        for (T candidate : this.f_26135_.m_9236_().m_45976_(this.f_26048_, this.f_26135_.m_20191_().m_82377_(range, 4.0, range)))
        {
            if (!m_26150_(candidate)) continue;
            if (candidate instanceof net.minecraft.world.entity.player.Player p && (p.m_5833_() || p.m_7500_())) continue;
            double d = candidate.m_20280_(this.f_26135_);
            if (d < bestDistance)
            {
                bestDistance = d;
                best = candidate;
            }
        }
        this.f_26050_ = best;
        return best != null;
    }

    @Override
    public void m_8056_()
    {
        this.f_26135_.m_6710_(this.f_26050_);
        super.m_8056_();
    }
}
