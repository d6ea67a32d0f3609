// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MeleeAttackGoal, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

/** Chases the target in a straight line and hits it when in reach and the cooldown has run out. */
public class MeleeAttackGoal extends Goal
{
    protected final PathfinderMob f_25540_;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen)
    {
        this.f_25540_ = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Starts whenever the target is alive; Minecraft also needs a path to it or the target within
     * reach, and checks at most every 20 ticks.
     */
    @Override
    public boolean m_8036_()
    {
        LivingEntity target = this.f_25540_.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public boolean m_8045_()
    {
        LivingEntity target = this.f_25540_.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        if (!this.followingTargetEvenIfNotSeen) return !this.f_25540_.m_21573_().m_26571_();
        if (!this.f_25540_.m_21444_(target.m_20183_())) return false;
        return !(target instanceof Player player) || !player.m_5833_() && !player.m_7500_();
    }

    /**
     * Minecraft also marks the mob aggressive here and clears that on stop; this stub does
     * neither.
     */
    @Override
    public void m_8056_()
    {
        LivingEntity target = this.f_25540_.m_5448_();
        if (target != null) this.f_25540_.m_21573_().m_5624_(target, this.speedModifier);
        this.ticksUntilNextPathRecalculation = 0;
        this.ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_()
    {
        LivingEntity target = this.f_25540_.m_5448_();
        if (target instanceof Player player && (player.m_5833_() || player.m_7500_())) this.f_25540_.m_6710_(null);
        this.f_25540_.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_()
    {
        return true;
    }

    @Override
    public void m_8037_()
    {
        LivingEntity target = this.f_25540_.m_5448_();
        if (target == null) return;
        this.f_25540_.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distanceSq = this.f_25540_.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        this.ticksUntilNextPathRecalculation = Math.max(this.ticksUntilNextPathRecalculation - 1, 0);
        if ((this.followingTargetEvenIfNotSeen || this.f_25540_.m_142582_(target)) && this.ticksUntilNextPathRecalculation <= 0)
        {
            // Minecraft adds delay for a far target or a failed path; this stub never does.
            this.ticksUntilNextPathRecalculation = 4 + this.f_25540_.m_217043_().m_188503_(7);
            this.f_25540_.m_21573_().m_5624_(target, this.speedModifier);
        }
        this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
        m_6739_(target, distanceSq);
    }

    protected void m_6739_(LivingEntity target, double distanceSq)
    {
        if (distanceSq <= m_6639_(target) && this.ticksUntilNextAttack <= 0)
        {
            m_25563_();
            this.f_25540_.m_6674_(InteractionHand.MAIN_HAND);
            this.f_25540_.m_7327_(target);
        }
    }

    protected void m_25563_()
    {
        this.ticksUntilNextAttack = m_183277_(20);
    }

    protected boolean m_25564_()
    {
        return this.ticksUntilNextAttack <= 0;
    }

    protected double m_6639_(LivingEntity target)
    {
        return this.f_25540_.m_20205_() * 2.0F * this.f_25540_.m_20205_() * 2.0F + target.m_20205_();
    }
}
