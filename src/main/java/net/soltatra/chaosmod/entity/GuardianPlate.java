/*
 * Drives a plate thrown by a DimensionalGuardian through a flight pattern chosen by assign, then
 * flies it back to its socket on the guardian while reporting to the guardian's formation. Each
 * server tick checks that the formation still owns the plate, lets the guillotine hold it, and
 * steers toward target according to mode. Mode 5 arms and detonates in place, modes 2 and 3 pause
 * at the target and then sweep sideways, mode 1 rises first, mode 0 weaves, and mode 4 flies
 * faster. Impact, timeout or arrival sends the plate home. Mode, tier and the returning flag are
 * synced through entity data, and plateId plus the UUID from m_20148_ identify the plate to the
 * formation.
 */
package net.soltatra.chaosmod.entity;

import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class GuardianPlate extends ThrowableProjectile {
    /**
     * MODE and TIER are synced ints and RETURNING is a synced boolean; m_8097_ defines them with
     * 0, 0 and false.
     */
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(GuardianPlate.class, EntityDataSerializers.f_135028_); private static final EntityDataAccessor<Integer> TIER = SynchedEntityData.m_135353_(GuardianPlate.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> RETURNING = SynchedEntityData.m_135353_(GuardianPlate.class, EntityDataSerializers.f_135035_);
    /**
     * returning is the server copy of RETURNING; armedAt and stagedAt stay -1 until the plate arms
     * (mode 5) or stages (modes 2 and 3), then hold the f_19797_ count of that moment; localOwner
     * is a fallback owner.
     */
    private boolean returning; private int armedAt = -1, stagedAt = -1; private float damageTaken; private Entity localOwner;
    public void m_5602_(Entity owner) { super.m_5602_(owner); localOwner = owner; }
    /**
     * Falls back to localOwner only while m_213877_ on it is false, so a stale fallback yields
     * null.
     */
    public Entity m_19749_() { Entity super_ = super.m_19749_(); return super_ != null ? super_ : localOwner != null && !localOwner.m_213877_() ? localOwner : null; }
    /**
     * returnHome sets both the local and the synced flag and notifies the formation; it does not
     * stop movement, since the tick steers toward the socket from then on.
     */
    public boolean isReturning() { return f_19804_.m_135370_(RETURNING); } private void returnHome() { returning = true; f_19804_.m_135381_(RETURNING, true); if (m_19749_() instanceof DimensionalGuardian guardian) guardian.formation.returning(plateId, m_20148_()); }
    public boolean m_6087_() { return m_6084_(); }

    /**
     * Only server-side hits from a Player with a positive, non-NaN amount count, and only while
     * the formation still owns this plate; every rejected hit returns false.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || !(source.m_7639_() instanceof Player) || Float.isNaN(amount) || amount <= 0f) return false;
        if (!(m_19749_() instanceof DimensionalGuardian guardian) || !guardian.formation.owns(plateId, m_20148_())) return false;
        damageTaken += amount;
        // Player damage accumulates until it disables this plate in the formation.
        if (damageTaken >= Math.max(4.0, guardian.combatDamage() * 0.75)) {
            // The threshold is the larger of 4 and 75% of combatDamage: with combatDamage 10 it is
            // 7.5, so two hits of 4 disable the plate, while with combatDamage 3 it stays 4.
            guardian.formation.disable(plateId, m_20148_());
            if (m_9236_() instanceof ServerLevel server) server.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 10, 0.2, 0.2, 0.2, 0.08);
            m_146870_();
        }
        return true;
    }
    private int plateId = -1, mode; private Vec3 target = Vec3.f_82478_, launch = Vec3.f_82478_;
    /**
     * Stores the flight plan, pushes mode to the synced MODE so clients see it, and records the
     * current m_20182_ as launch.
     */
    public void assign(int id, Vec3 target, int mode) { plateId = id; this.target = target; this.mode = mode; f_19804_.m_135381_(MODE, mode); launch = m_20182_(); }
    public GuardianPlate(EntityType<? extends GuardianPlate> type, Level level) { super((EntityType) type, level); }
    protected void m_8097_() { f_19804_.m_135372_(TIER, 0); f_19804_.m_135372_(MODE, 0); f_19804_.m_135372_(RETURNING, false); }

    /**
     * A staged plate is closing from 16 counts after stagedAt until it starts returning; m_5603_
     * and the tick repeat this 16-count window inline.
     */
    boolean closing() { return !returning && stagedAt >= 0 && f_19797_ - stagedAt >= 16; }
    /**
     * Resetting f_19797_ to 0 restarts every count-based limit below, giving a released plate a
     * fresh window before the 75- or 120-count removal.
     */
    void releaseCapture() { f_19797_ = 0; returnHome(); }
    /** Replicated flight mode. */
    public int flightMode() { return f_19804_.m_135370_(MODE); }
    public int plateId() { return plateId; }
    public int affinity() { return f_19804_.m_135370_(TIER); } public void setAffinity(int tier) { f_19804_.m_135381_(TIER, RiftAffinity.clamp(tier)); }
    protected float m_7139_() { return 0.0F; }

    /**
     * Only players for which m_7500_ and m_5833_ are both false can be hit, never in mode 5 or
     * while returning, and in modes 2 and 3 only after the 16-count pause.
     */
    protected boolean m_5603_(Entity entity) {
        return mode != 5 && (mode != 2 && mode != 3 || stagedAt >= 0 && f_19797_ - stagedAt >= 16) && !returning && entity instanceof Player player && !player.m_7500_() && !player.m_5833_() && super.m_5603_(entity);
    }
    protected void m_6532_(HitResult hit) {
        if (m_9236_().f_46443_ || returning) { return; }
        // In mode 5 a hit arms the plate where it is instead of sending it home, pinning target to
        // the current position so the tick keeps it still.
        if (mode == 5) { if (armedAt < 0) { armedAt = f_19797_; target = m_20182_(); } m_20256_(Vec3.f_82478_); return; }
        if (m_19749_() instanceof DimensionalGuardian guardian && guardian.m_6084_() && hit instanceof EntityHitResult result) {
            // Damage is 65% of combatDamage, for example 6.5 when combatDamage is 10, and is
            // credited to the guardian.
            result.m_82443_().m_6469_(m_269291_().m_269299_(this, guardian), (float) guardian.combatDamage() * .65f);
        }
        // Affinity 5 or 8 also leaves a hotspot at the impact point.
        if (m_19749_() instanceof DimensionalGuardian guardian) { guardian.formation.impact(m_20182_()); if (affinity() == 5 || affinity() == 8) guardian.hotspot(m_20182_()); }
        returnHome();
    }
    public void m_8119_() {
        if (!m_9236_().f_46443_) {
            // A plate whose guardian is gone or dead, or no longer owns this plateId and UUID, is
            // removed at once.
            if (!(m_19749_() instanceof DimensionalGuardian guardian) || !guardian.m_6084_() || !guardian.formation.owns(plateId, m_20148_())) { m_146870_(); return; }
            guardian.formation.guillotine.tryCapture(this);
            // While the guillotine holds the plate, it stays still and skips the rest of the tick,
            // including the base tick.
            if (guardian.formation.guillotine.holds(this)) { m_20256_(Vec3.f_82478_); return; }
            // Mode 5 arms once m_82557_ to target drops below 0.7, then stays still, warns every 5
            // counts and detonates 35 counts after arming; a plate armed at count 20 detonates at
            // 55.
            if (mode == 5 && !returning) { if (armedAt < 0 && m_20182_().m_82557_(target) < .7) { armedAt = f_19797_; m_20256_(Vec3.f_82478_); } if (armedAt >= 0) { m_20256_(Vec3.f_82478_); if (f_19797_ % 5 == 0) guardian.formation.warnDetonation(m_20182_()); if (f_19797_ - armedAt >= 35) { guardian.formation.detonate(m_20182_()); returnHome(); } } }
            // The return timeout is 100 counts for modes 2, 3 and 5 and 55 for the rest.
            if (f_19797_ >= (mode == 5 || mode == 2 || mode == 3 ? 100 : 55)) returnHome();
            if (!returning && !(mode == 5 && armedAt >= 0)) {
                // Mode 1 aims 8 units above target on y for its first 25 counts, then drops onto
                // the target.
                Vec3 node = target; if (mode == 1 && f_19797_ < 25) node = target.m_82520_(0,8,0);
                // Modes 2 and 3 hold still at target for 16 counts, running only the base tick,
                // then sweep toward a point 10 along x (mode 2) or -10 (mode 3).
                if (mode == 2 || mode == 3) { if (stagedAt < 0 && m_20182_().m_82557_(target) < .7) stagedAt = f_19797_; if (stagedAt >= 0 && f_19797_ - stagedAt < 16) { m_20256_(Vec3.f_82478_); super.m_8119_(); return; } if (stagedAt >= 0) node = target.m_82520_(mode == 2 ? 10 : -10, 0, 0); }
                Vec3 to = node.m_82546_(m_20182_());
                // Arrival sends the plate home, except for mode 1 before count 25, modes 2 and 3
                // before their pause ends, and mode 5, which detonates instead.
                if (to.m_82556_() < .7 && (mode != 1 || f_19797_ >= 25) && ((mode < 2 || mode > 3 || stagedAt >= 0 && f_19797_ - stagedAt >= 16) && mode != 5)) returnHome();
                // Mode 0 pushes perpendicular to the horizontal aim, scaled by sin(pi * min(1,
                // count / 35)) * 0.45: the push peaks at 0.45 near count 17.5 and is 0 from count
                // 35 on; other modes get no push.
                Vec3 side = new Vec3(-to.f_82481_, 0, to.f_82479_).m_82541_().m_82490_(mode == 0 ? Math.sin(Math.PI*Math.min(1, f_19797_/35.0)) * .45 : 0);
                // The speed along the aim is 1.25 in mode 4 and 0.8 otherwise, before the side
                // push is added.
                m_20256_(to.m_82541_().m_82490_(mode == 4 ? 1.25 : .8).m_82549_(side));
                if (affinity() == 8 && f_19797_ % 10 == 0) guardian.hotspot(m_20182_());
            }
            // Hard removal past 120 counts (modes 2, 3 and 5) or 75 counts, twenty after the
            // return timeout, still reports the plate as returned to the formation.
            if (f_19797_ > (mode == 5 || mode == 2 || mode == 3 ? 120 : 75)) { guardian.formation.returned(plateId, m_20148_()); m_146870_(); return; }
            if (returning) {
                Vec3 socket = guardian.plateSocket(plateId); Vec3 to = socket.m_82546_(m_20182_());
                // When m_82556_ of the offset is under 0.04, the plate counts as docked and is
                // removed.
                if (to.m_82556_() < .04) { guardian.formation.returned(plateId, m_20148_()); m_146870_(); return; }
                // Speed toward the socket is the remaining m_82553_ capped at 1.2, so the plate
                // slows over the last stretch instead of overshooting.
                Vec3 socketVelocity = to.m_82541_().m_82490_(Math.min(1.2, to.m_82553_()));
                // Near the socket fly straight in; farther away blend with the current velocity.
                m_20256_(to.m_82556_() < 2.25 ? socketVelocity : m_20184_().m_82490_(.65).m_82549_(socketVelocity.m_82490_(.35)));
            }
            // Checks the block the next step lands in; if m_46805_ or the m_6857_ check fails, the
            // plate is reported returned and removed rather than moving there.
            BlockPos p = BlockPos.m_274446_(m_20182_().m_82549_(m_20184_())); if (!m_9236_().m_46805_(p) || !m_9236_().m_6857_().m_61937_(p)) { guardian.formation.returned(plateId, m_20148_()); m_146870_(); return; }
        }
        super.m_8119_();
        // On the client, every other count spawns one dust particle coloured by affinity.
        if (m_9236_().f_46443_ && f_19797_ % 2 == 0) { Vector3f c = RiftAffinity.rgb(affinity()); m_9236_().m_7106_(new DustParticleOptions(c, .8f), m_20185_(), m_20186_(), m_20189_(), 0,0,0); }
    }
    /**
     * Stores plateId, tier, age and the returning flag only; mode, target, armedAt and stagedAt
     * are not written.
     */
    public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("PlateId", plateId); tag.m_128405_("Tier", affinity()); tag.m_128405_("Age", f_19797_); tag.m_128379_("Returning", returning); }
    /**
     * Age is clamped to 0 through 76; because mode loads as 0, a plate loaded at 76 passes the
     * 75-count limit and is removed on its first tick, and RETURNING is re-synced from the saved
     * flag.
     */
    public void m_7378_(CompoundTag tag) { super.m_7378_(tag); plateId = tag.m_128451_("PlateId"); setAffinity(tag.m_128451_("Tier")); f_19797_ = Math.max(0, Math.min(76, tag.m_128451_("Age"))); returning = tag.m_128471_("Returning"); f_19804_.m_135381_(RETURNING, returning); }
}
