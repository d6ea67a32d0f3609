/*
 * A melee rift creature that keeps its combat action, action age, a state number, a frenzy flag
 * and a two-field swing channel in synchronized entity data, while the WalkerCombatController
 * field makes the fighting decisions. Each server pass through m_8119_ skips dead walkers and
 * hands control to combat.peaceful on peaceful difficulty. Otherwise it watches a nearby player,
 * may target that player, and then calls combat.tick. Incoming damage passes through combat.defend
 * before the superclass applies it. The controller's state is written to and read from the same
 * tag as the entity's own data.
 */
package net.soltatra.chaosmod.entity;

import java.util.EnumSet;

import net.soltatra.chaosmod.entity.tier.TierMobRules;
import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Rift melee creature. Stats come from {@link TierMobRules}; combat decisions
 * are delegated to {@link WalkerCombatController}.
 */
public final class RiftWalker extends RiftCreature implements RiftMeleeAnimation {

    /** The tactical intelligence layer; {@code RiftWalker} remains the body. */
    final WalkerCombatController combat = new WalkerCombatController(this);

    /**
     * ACTION holds a WalkerAttack ordinal. The other accessors hold plain integers and a flag that
     * are written only through syncWalker.
     */
    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.m_135353_(RiftWalker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_AGE =
            SynchedEntityData.m_135353_(RiftWalker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.m_135353_(RiftWalker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> FRENZY =
            SynchedEntityData.m_135353_(RiftWalker.class, EntityDataSerializers.f_135035_);

    /**
     * The stored integer goes through WalkerAttack.byId, which clamps it into the enum's range, so
     * an out-of-range synced value maps to NONE or DODGE instead of throwing.
     */
    public WalkerAttack combatAction() { return WalkerAttack.byId(f_19804_.m_135370_(ACTION)); }
    public int actionAge() { return f_19804_.m_135370_(ACTION_AGE); }
    public boolean frenzied() { return f_19804_.m_135370_(FRENZY); }
    /**
     * All four synchronized values are written in one call, so a reader never mixes an old action
     * with a new age.
     */
    void syncWalker(int state, int action, int age, boolean frenzy) {
        f_19804_.m_135381_(STATE, state);
        f_19804_.m_135381_(ACTION, action);
        f_19804_.m_135381_(ACTION_AGE, age);
        f_19804_.m_135381_(FRENZY, frenzy);
    }
    /**
     * Dust tinted by the affinity colour is spawned only when the level is a ServerLevel;
     * elsewhere the call does nothing. The spread is 0.35 horizontally and 0.4 vertically around
     * pos.
     */
    void combatParticles(Vec3 pos, int count) {
        if (m_9236_() instanceof ServerLevel server) server.m_8767_(
                new DustParticleOptions(RiftAffinity.rgb(affinity()), 1f),
                pos.f_82479_, pos.f_82480_, pos.f_82481_, count, 0.35, 0.4, 0.35, 0.03);
    }

    // ── Shared melee-swing channel (alternating claws) ──────────────
    private static final EntityDataAccessor<Long> MELEE_START =
            SynchedEntityData.m_135353_(RiftWalker.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Boolean> MELEE_LEFT =
            SynchedEntityData.m_135353_(RiftWalker.class, EntityDataSerializers.f_135035_);

    @Override
    public void startMeleeAnimation() {
        // MELEE_LEFT is flipped before the start time is stamped, so consecutive swings alternate
        // sides: the first swing reads true and gives side -1, the next reads false and gives 1.
        f_19804_.m_135381_(MELEE_LEFT, !f_19804_.m_135370_(MELEE_LEFT));
        f_19804_.m_135381_(MELEE_START, m_9236_().m_46467_());
    }
    @Override
    public int meleeDuration() {
        // With no combat action set, a swing lasts 18 ticks, the same as CLAW. Otherwise the
        // action's own duration is used, for example 34 for SWEEP.
        return combatAction() == WalkerAttack.NONE ? 18 : combatAction().duration;
    }
    @Override
    public int meleeSide() { return f_19804_.m_135370_(MELEE_LEFT) ? -1 : 1; }
    @Override
    public float meleeProgress(float partial) {
        // Progress comes from the game time elapsed since MELEE_START. The initial value of -1000
        // puts a swing that never started far in the past.
        return RiftMeleeAnimation.progress(m_9236_().m_46467_(),
                f_19804_.m_135370_(MELEE_START), partial, meleeDuration());
    }

    public RiftWalker(EntityType<? extends RiftWalker> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // 0 is the ordinal of NONE, so a fresh walker has no combat action and meleeDuration falls
        // back to 18.
        f_19804_.m_135372_(ACTION, 0); f_19804_.m_135372_(ACTION_AGE, 0);
        f_19804_.m_135372_(STATE, 0); f_19804_.m_135372_(FRENZY, false);
        f_19804_.m_135372_(MELEE_START, -1000L);
        f_19804_.m_135372_(MELEE_LEFT, false);
    }

    @Override
    public double effectiveHealth() {
        // The value comes from the entity's persistent data under TierEffectiveHealth, not from
        // its attributes.
        return getPersistentData().m_128459_("TierEffectiveHealth");
    }

    @Override
    protected void applyAffinityStats() {
        // The tier rules are keyed by the affinity's name as RiftAffinity.name produces it, not by
        // the raw affinity value.
        TierMobRules.apply(this, RiftAffinity.name(affinity()));
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The priority-1 goal holds MOVE and LOOK whenever there is a target or the controller is
        // active, and its tick does nothing. Holding those flags keeps the lower-priority move,
        // look and stroll goals from steering against the controller.
        this.f_21345_.m_25352_(1, new Goal() {
            { m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
            public boolean m_8036_() { return RiftWalker.this.m_5448_() != null || combat.active(); }
            public void m_8037_() { }
        });
        this.f_21345_.m_25352_(2,
                new MoveTowardsRestrictionGoal(this, 1.0D));
        this.f_21345_.m_25352_(3,
                new LookAtPlayerGoal(this, Player.class, 14f));
        this.f_21345_.m_25352_(4,
                new WaterAvoidingRandomStrollGoal(this, 0.7D));
        this.f_21345_.m_25352_(5,
                new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only on the server can combat.defend change the amount before the superclass applies it.
        if (!m_9236_().f_46443_) amount = combat.defend(source, amount);
        boolean hurt = super.m_6469_(source, amount);
        // After a successful hit, a living attacker becomes the target, unless it is a player for
        // whom m_7500_ or m_5833_ is true.
        if (hurt && source.m_7639_() instanceof LivingEntity attacker
                && (!(attacker instanceof Player player) || (!player.m_7500_() && !player.m_5833_())))
            m_6710_(attacker);
        return hurt;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only on the server and only for a live walker.
        if (m_9236_().f_46443_ || !m_6084_()) return;
        // On peaceful difficulty the controller is notified, and no targeting or combat tick
        // happens.
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL) {
            combat.peaceful();
            return;
        }

        // Without a target, watch the nearest player and aggro when close and visible.
        if (m_5448_() == null) {
            // Players found within 14 blocks are only watched. Targeting also needs m_20280_ to be
            // below 16 and m_142582_ to hold.
            Player p = m_9236_().m_45930_(this, 14.0D);
            if (p != null && !p.m_7500_() && !p.m_5833_()) {
                m_21563_().m_24960_(p, 30.0F, 30.0F);
                if (m_20280_(p) < 16.0D && m_142582_(p)) m_6710_(p);
            }
        }
        // The controller ticks after targeting, so it sees a target chosen in this same tick.
        combat.tick();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Controller data shares the entity's tag, so its key names must not collide with the
        // superclass's keys.
        combat.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        combat.load(tag);
    }
}
