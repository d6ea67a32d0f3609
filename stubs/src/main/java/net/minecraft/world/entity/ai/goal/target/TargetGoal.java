// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Keeps a target while it stays alive, attackable and within follow range. */
public abstract class TargetGoal extends Goal
{
    protected final Mob f_26135_;
    protected final boolean f_26136_;
    protected LivingEntity f_26137_;

    public TargetGoal(Mob mob, boolean mustSee)
    {
        this.f_26135_ = mob;
        this.f_26136_ = mustSee;
    }

    @Override
    public boolean m_8045_()
    {
        LivingEntity target = this.f_26135_.m_5448_();
        if (target == null) target = this.f_26137_;
        if (target == null || !this.f_26135_.m_6779_(target)) return false;
        double range = m_7623_();
        // Sight and team are not checked while the target is kept, unlike Minecraft, whose goal
        // also drops a target on the mob's team or one that has been out of sight for a while.
        if (this.f_26135_.m_20280_(target) > range * range) return false;
        if (target instanceof Player player && (player.m_5833_() || player.m_7500_())) return false;
        this.f_26135_.m_6710_(target);
        return true;
    }

    protected double m_7623_()
    {
        return this.f_26135_.m_21204_().m_22171_(Attributes.f_22277_) ? this.f_26135_.m_21133_(Attributes.f_22277_) : 16.0;
    }

    @Override
    public void m_8056_()
    {
    }

    @Override
    public void m_8041_()
    {
        this.f_26135_.m_6710_(null);
        this.f_26137_ = null;
    }

    protected boolean m_26150_(LivingEntity target)
    {
        if (target == null || target == this.f_26135_ || !target.m_6084_() || !this.f_26135_.m_6779_(target)) return false;
        if (!this.f_26135_.m_21444_(target.m_20183_())) return false;
        return !this.f_26136_ || this.f_26135_.m_142582_(target);
    }
}
