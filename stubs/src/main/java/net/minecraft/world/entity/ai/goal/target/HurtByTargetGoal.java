// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Targets whatever last hurt the mob. */
public class HurtByTargetGoal extends TargetGoal
{
    private int timestamp;

    /**
     * The ignored attacker classes are dropped here, while Minecraft's goal skips attackers of
     * those classes.
     */
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignoreDamageFrom)
    {
        super(mob, true);
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_()
    {
        LivingEntity attacker = this.f_26135_.m_21188_();
        return this.f_26135_.m_21213_() != this.timestamp && attacker != null && m_26150_(attacker);
    }

    @Override
    public void m_8056_()
    {
        this.f_26135_.m_6710_(this.f_26135_.m_21188_());
        this.f_26137_ = this.f_26135_.m_5448_();
        this.timestamp = this.f_26135_.m_21213_();
        super.m_8056_();
    }
}
