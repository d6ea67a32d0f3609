/*
 * Runs one RiftWalker's melee combat as a per-tick state machine. tick refreshes target tracking
 * and combat memory at the profile's reaction interval. It then either advances the running attack
 * through tickAttack, or picks the next action: return home, stalk, recover, enter frenzy, or
 * start an attack chosen by the selector. An attack goes from begin through windup and an active
 * phase, where strike damages each victim at most once, and ends at its duration with a
 * profile-scaled recovery. Each state change is pushed to the mob via syncWalker, and defend can
 * halve incoming damage during a parry.
 */
package net.soltatra.chaosmod.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class WalkerCombatController {
    enum State { IDLE, STALKING, ENGAGING, ATTACKING, DODGING, RECOVERY, FRENZY, RETURNING }
    /**
     * A fixed UUID lets frenzy remove exactly the modifier it added earlier; removing before
     * adding keeps the modifier from stacking.
     */
    private static final UUID FRENZY_SPEED = UUID.fromString("dc166e34-b2c7-4c17-b201-689589d177c3");

    private final RiftWalker mob;
    final WalkerTargetTracker tracker = new WalkerTargetTracker();
    final WalkerCombatMemory memory = new WalkerCombatMemory();
    final WalkerComboController combos = new WalkerComboController();
    final WalkerAttackSelector selector = new WalkerAttackSelector();
    final WalkerMovementController movement;
    private WalkerAttack attack = WalkerAttack.NONE;
    private State state = State.IDLE;
    /**
     * clock counts controller ticks, and nextDecision and recoveryUntil are absolute clock values
     * compared against it; age counts ticks since begin; entryTicks holds the frenzy entry pause.
     */
    private int clock, age, nextDecision, recoveryUntil, idleTicks, entryTicks;
    private boolean frenzy, hit;
    private Vec3 aim = Vec3.f_82478_, direction = Vec3.f_82478_, start = Vec3.f_82478_, previous = Vec3.f_82478_;
    /**
     * UUIDs already struck by the current attack, cleared in begin, so a swept attack that calls
     * strike every tick damages each candidate at most once.
     */
    private final Set<UUID> victims = new HashSet<>();

    WalkerCombatController(RiftWalker mob) {
        this.mob = mob;
        this.movement = new WalkerMovementController(mob);
        // Staggers the first decision to a clock value between 10 and 22 from the UUID hash, so
        // walkers created together do not decide on the same tick; floorMod keeps negative hashes
        // in range, e.g. hash -5 gives 8, so 18.
        this.nextDecision = 10 + Math.floorMod(mob.m_20148_().hashCode(), 13);
    }
    boolean active() { return state != State.IDLE; }
    WalkerAttack attack() { return attack; }
    int age() { return age; }
    boolean frenzy() { return frenzy; }
    /**
     * Every change also sends the attack ordinal, age and frenzy, so attack must already be
     * updated when this is called, as begin does.
     */
    private void state(State value) { state = value; mob.syncWalker(state.ordinal(), attack.ordinal(), age, frenzy); }
    /**
     * Besides the entity checks, creative-mode players are rejected, and the target's position
     * must lie inside the movement area.
     */
    private boolean valid(LivingEntity target) {
        return target != null && target.m_6084_() && target.m_9236_() == mob.m_9236_()
            && !target.m_5833_() && !(target instanceof Player player && player.m_7500_())
            && movement.inside(target.m_20182_());
    }

    /**
     * A parry needs a PARRY attack between its windup and age 24, a source position, a damage type
     * other than the excluded one, and a source within 60 degrees of the facing direction (dot
     * above 0.5); it halves the damage and marks the attack as a hit.
     */
    float defend(DamageSource source, float amount) {
        boolean parried = false;
        Vec3 position = source.m_7270_();
        if (attack == WalkerAttack.PARRY && age >= attack.windup && age < 24 && position != null
            && !source.m_276093_(DamageTypes.f_286979_)) {
            // Horizontal unit vector from the mob toward the damage position.
            Vec3 from = position.m_82546_(mob.m_20182_()).m_82542_(1, 0, 1).m_82541_();
            parried = from.m_82526_(direction) > 0.5D;
        }
        memory.hurt(mob, source, parried);
        if (!parried) return amount;
        hit = true;
        return amount * 0.5F;
    }

    private void frenzy(boolean value) {
        frenzy = value;
        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(FRENZY_SPEED);
            if (value) {
                speed.m_22118_(new AttributeModifier(FRENZY_SPEED, "Walker frenzy",
                    WalkerAiConfig.FRENZY_SPEED.get(), AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    void tick() {
        clock++;
        var profile = WalkerAiConfig.profile(mob.affinity());
        var target = mob.m_5448_();
        if (!valid(target)) { target = null; mob.m_6710_(null); }
        // Resamples on the reaction interval, or at once when the target changes, so the tracker
        // never mixes samples from two targets.
        if (clock % profile.reaction() == 0 || target != null && !tracker.matches(target)) {
            tracker.sample(mob, target, profile.reaction());
            memory.sample(mob, target, profile.reaction());
        }
        // A running attack owns the whole tick until its duration ends; homing, stalking and
        // decisions wait.
        if (attack != WalkerAttack.NONE) { tickAttack(target, profile); return; }
        if (!movement.inside(mob.m_20182_())) {
            state(State.RETURNING); mob.m_6710_(null); movement.path(Vec3.m_82539_(mob.home), 1.0D, clock); return;
        }
        if (entryTicks > 0) { entryTicks--; state(State.FRENZY); movement.stop(); return; }
        if (clock < recoveryUntil) { state(State.RECOVERY); movement.stop(); return; }
        if (target == null) {
            if (tracker.known()) { state(State.STALKING); movement.path(tracker.last(), 1.0D, clock); return; }
            combos.clear();
            // idleTicks resets only when a target exists, so after 200 target-less ticks this wipe
            // repeats every tick.
            if (++idleTicks > 200) { frenzy(false); memory.clear(); tracker.clear(); }
            // Compares squared distances against the squared home radius, avoiding a square root.
            if (mob.m_20182_().m_82557_(Vec3.m_82512_(mob.home)) > mob.homeRadius * mob.homeRadius) {
                state(State.RETURNING); movement.path(Vec3.m_82539_(mob.home), 1.0D, clock);
            } else state(State.IDLE);
            return;
        }
        idleTicks = 0;
        // Frenzy starts once, below 30% health (e.g. under 12 of 40), and entryTicks then holds
        // the mob still in FRENZY for 12 ticks via the check above.
        if (!frenzy && mob.m_21223_() < mob.m_21233_() * 0.30F) {
            frenzy(true); entryTicks = 12;
            mob.combatParticles(mob.m_20182_().m_82520_(0, 1, 0), 22); state(State.FRENZY); movement.stop(); return;
        }
        // Between decisions the mob keeps whatever path was last set.
        if (clock < nextDecision) return;
        nextDecision = clock + profile.reaction(); state(State.ENGAGING);
        boolean line = mob.m_142582_(target);
        if (!line) {
            if (tracker.known()) { state(State.STALKING); movement.path(tracker.last(), 1.15D, clock); }
            else mob.m_6710_(null);
            return;
        }
        double distance = mob.m_20270_(target);
        Vec3 desired = target.m_20182_().m_82546_(mob.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        // Open space is checked only up to 8 blocks, or the target distance if shorter.
        boolean space = movement.clear(desired, Math.min(8.0D, distance));
        // Counts nearby players who are not in creative or spectator mode; the selector uses this
        // crowd size.
        int crowd = mob.m_9236_().m_6443_(Player.class, mob.m_20191_().m_82400_(3.5D),
            player -> !player.m_7500_() && !player.m_5833_()).size();
        WalkerAttack branch = combos.next(clock);
        // A CLAW or HEAVY combo follow-up is dropped if the target is beyond its reach plus 0.5,
        // e.g. reach 3 allows up to 3.5.
        if ((branch == WalkerAttack.CLAW || branch == WalkerAttack.HEAVY)
            && distance > branch.reach + 0.5D) { combos.clear(); branch = WalkerAttack.NONE; }
        var context = new WalkerAttackSelector.Context(distance,
            target.m_20186_() - mob.m_20186_(), true, space, crowd, frenzy, profile,
            tracker, memory, branch);
        var chosen = selector.choose(context, clock, mob.m_217043_());
        if (chosen == WalkerAttack.NONE) {
            state(State.STALKING); movement.path(target.m_20182_(), frenzy ? 1.2D : 1.1D, clock);
            return;
        }
        // Hold back while two other walkers are still winding up on the same target
        LivingEntity chosenTarget = target;
        // Counts other walkers within 8 blocks on the same target whose attack is in windup or up
        // to 4 ticks after; at two or more, this walker retries after 8 ticks plus a random delay.
        long present = mob.m_9236_().m_6443_(RiftWalker.class, mob.m_20191_().m_82400_(8.0D),
                walker -> walker != mob && walker.m_5448_() == chosenTarget
                    && walker.combat.attack() != WalkerAttack.NONE
                    && walker.combat.age() < walker.combat.attack().windup + 4)
            .size();
        if (present >= 2) {
            nextDecision = clock + 8 + mob.m_217043_().m_188503_(9); state(State.STALKING); return;
        }
        // Only LEAP uses the predicted position, and only when the tracker knows the target; all
        // other attacks aim at the current position.
        begin(chosen, target.m_20182_(), tracker.known() ? tracker.predicted() : target.m_20182_());
        selector.used(chosen, clock, frenzy); combos.started(chosen, clock);
    }

    void begin(WalkerAttack chosen, Vec3 current, Vec3 prediction) {
        // Ignored while an attack runs, so a second begin cannot reset age or victims mid-attack.
        if (attack != WalkerAttack.NONE) return;
        attack = chosen; age = 0; hit = false; victims.clear();
        aim = chosen == WalkerAttack.LEAP ? prediction : current;
        direction = aim.m_82546_(mob.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        start = previous = mob.m_20182_(); movement.stop();
        // Converts the direction to yaw: atan2(z, x) minus 90, so direction (0,0,1) gives 90 - 90
        // = 0, facing +z.
        mob.m_146922_((float) (Math.toDegrees(
            Math.atan2(direction.f_82481_, direction.f_82479_)) - 90.0D));
        mob.f_20883_ = mob.m_146908_(); mob.m_5616_(mob.m_146908_());
        mob.startMeleeAnimation(); state(chosen == WalkerAttack.DODGE ? State.DODGING : State.ATTACKING);
        mob.m_9236_().m_5594_(null, mob.m_20183_(), SoundEvents.f_12317_,
            SoundSource.HOSTILE, 0.55F, chosen == WalkerAttack.HEAVY ? 0.6F : 1.05F);
    }

    /**
     * Collects players within the reach-expanded box, and adds the target separately only when it
     * is not a player.
     */
    private List<LivingEntity> targets(LivingEntity target, double reach) {
        List<LivingEntity> found = new ArrayList<>(mob.m_9236_().m_6443_(Player.class,
            mob.m_20191_().m_82400_(reach),
            player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_()));
        if (target != null && !(target instanceof Player) && target.m_6084_()) found.add(target);
        return found;
    }

    /**
     * Swept mode tests overlap with the box spanning previous to current position, grown by 0.35;
     * otherwise candidates must be within reach and have a facing dot of at least arc (0.25 is
     * about 75 degrees either side).
     */
    private void strike(LivingEntity target, double reach, double arc, boolean swept) {
        for (var candidate : targets(target, reach)) {
            if (victims.contains(candidate.m_20148_()) || !mob.m_142582_(candidate)) continue;
            Vec3 offset = candidate.m_20182_().m_82546_(mob.m_20182_());
            boolean close = swept ? candidate.m_20191_().m_82400_(0.3D)
                    .m_82381_(mob.m_20191_().m_82367_(
                        mob.m_20191_().m_82383_(previous.m_82546_(mob.m_20182_())))
                        .m_82400_(0.35D))
                : offset.m_82556_() <= reach * reach;
            // Candidates more than 2.5 blocks above or below are skipped in both modes.
            if (!close || Math.abs(offset.f_82480_) > 2.5D) continue;
            if (!swept && offset.m_82542_(1, 0, 1).m_82541_().m_82526_(direction) < arc) continue;
            victims.add(candidate.m_20148_());
            // Damage is the mob's attribute value times attack.factor; knockback, slowness and
            // particles apply only when the damage call succeeds.
            if (candidate.m_6469_(mob.m_269291_().m_269333_(mob),
                (float) (mob.m_21133_(Attributes.f_22281_) * attack.factor))) {
                hit = true;
                double force = attack == WalkerAttack.HEAVY ? 0.65D : 0.30D;
                candidate.m_5997_(direction.f_82479_ * force, 0.15D, direction.f_82481_ * force);
                candidate.f_19864_ = true;
                if (attack == WalkerAttack.CRIPPLE) {
                    candidate.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0));
                }
                mob.combatParticles(candidate.m_20182_().m_82520_(0, 1, 0), 6);
            }
        }
    }

    private void tickAttack(LivingEntity target, WalkerAiConfig.Profile profile) {
        age++; movement.stop(); state(attack == WalkerAttack.DODGE ? State.DODGING : State.ATTACKING);
        // During windup horizontal velocity shrinks to 35% each tick, so the mob slides to a stop.
        if (age < attack.windup) {
            mob.m_20256_(mob.m_20184_().m_82542_(0.35D, 1, 0.35D));
            if (age % 5 == 0) mob.combatParticles(mob.m_20182_().m_82520_(0, 1, 0), 3);
        }
        // One-shot effects fire exactly on the windup tick.
        if (age == attack.windup) switch (attack) {
            case CLAW, HEAVY, CRIPPLE -> strike(target, attack.reach, 0.25D, false);
            case SWEEP -> strike(target, attack.reach, 0.50D, false);
            case LEAP -> { if (movement.clear(direction, 1.2D)) mob.m_20256_(
                direction.m_82490_(0.65D).m_82520_(0, 0.52D, 0)); }
            // With adaptation on and a known dodge side, STEP goes opposite that side's sign;
            // otherwise it uses the parity of the mob's m_19879_ value. The step result becomes
            // the hit flag.
            case STEP -> { hit = movement.step(aim, profile.adaptation() > 0
                && memory.observed.dodge() != 0 ? -(int) Math.signum(memory.observed.dodge())
                : mob.m_19879_() % 2 == 0 ? 1 : -1); }
            case DODGE -> movement.dodge(aim, profile.adaptation() > 0
                && memory.observed.dodge() != 0 ? -(int) Math.signum(memory.observed.dodge())
                : mob.m_19879_() % 2 == 0 ? 1 : -1);
            default -> {}
        }
        // RUSH drives for 11 ticks starting at windup, and LEAP for ticks windup+1 to windup+13.
        if (attack == WalkerAttack.RUSH && age >= attack.windup && age < attack.windup + 11
            || attack == WalkerAttack.LEAP && age > attack.windup && age < attack.windup + 14) {
            double speed = attack == WalkerAttack.RUSH ? 0.80D : 0.60D;
            // Forward drive stops once the horizontal offset from start reaches 9, or when
            // blocked; horizontal velocity is then zeroed and vertical kept.
            if (!mob.f_19862_ && !(mob.m_20182_().m_82546_(start).m_165924_() >= 9.0D)
                && movement.clear(direction, speed)) {
                mob.m_20256_(direction.m_82490_(speed).m_82520_(0, mob.m_20184_().f_82480_, 0));
            } else mob.m_20256_(mob.m_20184_().m_82542_(0, 1, 0));
            strike(target, 2.0D, 0.20D, true);
        }
        // On the first tick after the drive window, horizontal velocity is zeroed.
        if (attack == WalkerAttack.RUSH && age == attack.windup + 11
            || attack == WalkerAttack.LEAP && age == attack.windup + 14) {
            mob.m_20256_(mob.m_20184_().m_82542_(0, 1, 0));
        }
        // Saved after movement, so the next tick's sweep covers the ground travelled this tick.
        previous = mob.m_20182_();
        if (age < attack.duration) return;
        // Only damaging attacks (factor above 0) record hit or miss in memory.
        if (attack.factor > 0) memory.result(hit);
        combos.completed(attack, hit, profile, clock);
        // Recovery is scaled by the profile with a floor of 8 ticks; a missed LEAP or RUSH adds
        // 12, e.g. 20 at scale 0.5 gives 10, and 22 after a missed leap.
        int recovery = Math.max(8, (int)(attack.recovery * profile.recoveryScale()));
        if (!hit && (attack == WalkerAttack.LEAP || attack == WalkerAttack.RUSH)) recovery += 12;
        recoveryUntil = clock + recovery; attack = WalkerAttack.NONE; age = 0;
        mob.m_20256_(mob.m_20184_().m_82542_(0.25D, 1, 0.25D)); state(State.RECOVERY);
    }

    void save(CompoundTag tag) {
        // Only selector data and the frenzy flag persist; timing and memory do not.
        selector.save(tag, clock); tag.m_128379_("WalkerFrenzy", frenzy);
    }
    void load(CompoundTag tag) {
        // clock restarts at 0, so the absolute deadlines are reset with it; frenzy is reapplied
        // through frenzy() so the speed modifier matches the saved flag.
        attack = WalkerAttack.NONE; age = 0; clock = 0; nextDecision = 20; recoveryUntil = 30;
        combos.clear(); tracker.clear(); memory.clear(); selector.load(tag);
        frenzy(tag.m_128471_("WalkerFrenzy")); state(State.IDLE);
    }
    /**
     * Drops the target and every piece of combat state, including frenzy and its speed modifier.
     */
    void peaceful() {
        mob.m_6710_(null); attack = WalkerAttack.NONE; combos.clear(); tracker.clear();
        memory.clear(); frenzy(false); state(State.IDLE);
    }
}
