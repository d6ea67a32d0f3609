/*
 * Turns the vanilla melee attack into a telegraphed swing. m_6739_ starts an animation and two
 * counters: windup until contact and recovery for the whole swing. tickControlled lands the one
 * hit when windup reaches zero, but only if the victim is still the target, alive, in reach and
 * visible. While recovery runs, navigation is stopped and m_8045_ checks liveness only; m_8041_
 * clears everything so an interrupted swing never lands. The mob must implement
 * RiftMeleeAnimation, or the casts fail.
 */
package net.soltatra.chaosmod.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.player.Player;

final class RiftMeleeGoal extends MeleeAttackGoal {
    /**
     * Both counters are set together, so recovery outlasts windup whenever the duration exceeds
     * the contact tick.
     */
    private int windup;
    private int recovery;
    /**
     * The target captured at swing start; contact requires it to still be the mob's current
     * target, by reference.
     */
    private LivingEntity victim;

    RiftMeleeGoal(PathfinderMob mob, double speed, boolean pursue) {
        super(mob, speed, pursue);
    }

    @Override public boolean m_8045_() {
        if (this.recovery > 0) {
            LivingEntity target = this.f_25540_.m_5448_();
            return this.f_25540_.m_6084_() && target != null && target.m_6084_()
                    && !target.m_5833_() && (!(target instanceof Player player) || !player.m_7500_());
        }
        return super.m_8045_();
    }

    @Override public void m_8037_() {
        // Clears windup and victim so the paused swing cannot land later. Recovery is left as is
        // and does not count down until platePhase returns to 0.
        if (this.f_25540_ instanceof DimensionalGuardian guardian && guardian.platePhase() > 0) {
            this.windup = 0;
            this.victim = null;
            this.f_25540_.m_21573_().m_26573_();
            return;
        }
        // Resolving the swing first means super's attack check, which refuses while counters run,
        // sees the updated counters.
        tickControlled();
        super.m_8037_();
        // super.m_8037_ may path toward the target, so movement is stopped again while the swing
        // lasts.
        if (this.recovery > 0) this.f_25540_.m_21573_().m_26573_();
    }

    void tickControlled() {
        if (this.recovery > 0) this.recovery--;
        // Pre-decrement: a windup of 12 makes contact on the 12th call.
        if (this.windup > 0 && --this.windup == 0) {
            // Squared distance is compared against m_6639_, and m_7327_ runs last, so sound and
            // particles follow only a landed hit.
            if (this.victim != null && this.victim == this.f_25540_.m_5448_() && this.victim.m_6084_()
                    && this.f_25540_.m_20280_(this.victim) <= m_6639_(this.victim)
                    && this.f_25540_.m_142582_(this.victim) && this.f_25540_.m_7327_(this.victim)) {
                this.f_25540_.m_9236_().m_5594_(null, this.f_25540_.m_20183_(), SoundEvents.f_12316_,
                        SoundSource.HOSTILE, 0.8F, this.f_25540_ instanceof DimensionalGuardian ? 0.65F : 1.1F);
                if (this.f_25540_.m_9236_() instanceof ServerLevel server) {
                    server.m_8767_(ParticleTypes.f_123797_, this.victim.m_20185_(),
                            this.victim.m_20186_() + this.victim.m_20206_() * 0.55, this.victim.m_20189_(),
                            8, 0.2, 0.25, 0.2, 0.1);
                }
            }
            // Cleared whether or not the hit landed, so each swing makes at most one m_7327_ call.
            this.victim = null;
        }
        if (this.recovery > 0) this.f_25540_.m_21573_().m_26573_();
    }

    boolean executing() { return this.recovery > 0; }
    boolean windingUp() { return this.windup > 0; }

    @Override protected void m_6739_(LivingEntity target, double distanceSq) {
        // Refuses while a swing counter runs or animation progress is nonzero, when the target is
        // beyond reach, when m_25564_ is false, or without line of sight.
        if (this.recovery != 0 || this.windup != 0 || ((RiftMeleeAnimation) this.f_25540_).meleeProgress(0.01F) != 0.0F
                || distanceSq > m_6639_(target) || !m_25564_() || !this.f_25540_.m_142582_(target)) return;
        m_25563_();
        startControlled(target);
    }

    void startControlled(LivingEntity target) {
        this.victim = target;
        RiftMeleeAnimation animation = (RiftMeleeAnimation) this.f_25540_;
        animation.startMeleeAnimation();
        // With the default contact tick and a duration of 24, windup is 12 and recovery 24.
        this.windup = animation.meleeContactTick();
        this.recovery = animation.meleeDuration();
        // A negative meleeSide swings the off hand; zero or positive swings the main hand.
        this.f_25540_.m_6674_(animation.meleeSide() < 0 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        this.f_25540_.m_9236_().m_5594_(null, this.f_25540_.m_20183_(), SoundEvents.f_12317_,
                SoundSource.HOSTILE, 0.6F, this.f_25540_ instanceof DimensionalGuardian ? 0.55F : 0.85F);
    }

    @Override public void m_8041_() {
        this.windup = 0;
        this.recovery = 0;
        this.victim = null;
        super.m_8041_();
    }

}
