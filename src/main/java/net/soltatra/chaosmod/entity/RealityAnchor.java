/*
 * Implements a fixed-position rift mob that filters incoming damage, reports its own death to
 * RiftBreachLogic, and every 40 ticks on the server checks its rift in RiftSavedData, emits
 * particles colored by RiftAffinity.rgb and applies one affinity-selected effect to each nearby
 * player. Its behavior depends on affinity, riftId and the TierEffectiveHealth value being set
 * before it ticks.
 */
package net.soltatra.chaosmod.entity;

import java.util.List;

import net.soltatra.chaosmod.entity.tier.TierMobRules;
import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.soltatra.chaosmod.world.rift.RiftBreachLogic;
import net.soltatra.chaosmod.world.rift.RiftRecord;
import net.soltatra.chaosmod.world.rift.RiftSavedData;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stationary rift guardian. Only takes damage caused by a player or of the {@link DamageTypes#f_286979_}
 * type, and every two seconds applies an affinity-dependent effect to nearby players.
 */
public final class RealityAnchor extends RiftCreature {

    public RealityAnchor(EntityType<? extends RealityAnchor> type, Level level) {
        super(type, level);
        this.m_21557_(true); // NoAI: stationary
        this.m_20242_(true);
        this.f_21364_ = 8;
    }

    /**
     * Registers no goals.
     */
    @Override
    protected void m_8099_() {}

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public double effectiveHealth() {
        // Returns whatever double is stored under this key; nothing in this class writes it.
        return this.getPersistentData().m_128459_("TierEffectiveHealth");
    }

    @Override
    protected void applyAffinityStats() {
        TierMobRules.apply(this, RiftAffinity.name(affinity()));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Any other source returns false before super is reached, so the hit is dropped entirely.
        if (source.m_7639_() instanceof Player || source.m_276093_(DamageTypes.f_286979_)) {
            return super.m_6469_(source, amount);
        }
        return false;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Runs before super so the rift is informed while this entity is still alive; anchors
        // without a riftId report nothing.
        if (this.m_9236_() instanceof ServerLevel sl && riftId != null) {
            RiftBreachLogic.destroyed(sl, riftId, this.m_20148_());
        }
        super.m_6667_(source);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Re-applied each tick on both sides, before the server-only return below.
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // Everything below runs only on ticks divisible by 40, for example ticks 40, 80 and 120.
        if (this.f_19797_ % 40 != 0) return;

        // an anchor whose rift is gone or closed removes itself
        if (riftId != null) {
            RiftRecord r = RiftSavedData.get(sl).rifts.get(riftId);
            if (r == null || r.state == RiftRecord.State.CLOSED) {
                this.m_146870_();
                return;
            }
        }
        sl.m_8767_(new DustParticleOptions(RiftAffinity.rgb(affinity()), 1.5f), this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(), 12, 1.5, 1.5, 1.5, 0.05);
        // Peaceful suppresses the effects, but the particles above are still emitted.
        if (sl.m_46791_() == Difficulty.PEACEFUL) return;

        // affinity-keyed effect on nearby players
        List<Player> nearby = sl.m_6443_(Player.class, this.m_20191_().m_82400_(10), p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_());
        for (Player p : nearby) {
            switch (this.affinity()) {
                case 2 -> p.m_20256_(p.m_20184_().m_82549_(this.m_20182_().m_82546_(p.m_20182_()).m_82541_().m_82490_(0.35)));
                case 3 -> { if (!this.m_142582_(p)) break; var a = new Arrow(sl, this); a.m_36781_(3); a.f_36705_ = AbstractArrow.Pickup.DISALLOWED; var dir = p.m_146892_().m_82546_(a.m_20182_()); a.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.3f, 1f); sl.m_7967_(a); }
                case 5 -> p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 0));
                case 6 -> { if (this.m_20280_(p) < 36) p.m_6469_(this.m_269291_().m_269333_(this), 4f); }
                case 7 -> {
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 30, 0));
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 90, 0));
                }
                // Since this runs only on ticks divisible by 40, the factor alternates: tick 80
                // gives 0.2, tick 120 gives -0.2, tick 160 gives 0.2 again.
                default -> p.m_20256_(p.m_20184_().m_82549_(this.m_20182_().m_82546_(p.m_20182_()).m_82541_().m_82490_(f_19797_ % 80 == 0 ? 0.2 : -0.2)));
            }
            // sync the changed velocity to the client
            p.f_19864_ = true;
        }
        // Runs after the player loop, even with no players nearby; a null riftId matches no mob,
        // since equals(null) is false.
        if (this.affinity() == 5)
            for (Mob m : sl.m_6443_(Mob.class, this.m_20191_().m_82400_(12),
                    m -> m != this && m.getPersistentData().m_128403_("RealityRift") && m.getPersistentData().m_128342_("RealityRift").equals(riftId)))
                m.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 0));

    }

}
