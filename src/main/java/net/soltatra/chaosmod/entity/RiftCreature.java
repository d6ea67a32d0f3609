/*
 * Base for mobs tied to a rift or a tier. It keeps a synced affinity, a home position and radius
 * passed to m_21446_, and an optional rift id. bind takes these from a RiftRecord, bindReality
 * homes a creature not tied to a rift, and bindCommand forces a tier at the current spot; each
 * then reapplies tier stats through TierMobRules. The state round-trips through NBT. A server tick
 * fallback homes any creature still uninitialized at its current position.
 */
package net.soltatra.chaosmod.entity;

import java.util.UUID;

import net.soltatra.chaosmod.entity.tier.TierMobRules;
import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.soltatra.chaosmod.world.rift.RiftRecord;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class RiftCreature extends PathfinderMob {
    private static final EntityDataAccessor<Integer> AFFINITY =
            SynchedEntityData.m_135353_(RiftCreature.class, EntityDataSerializers.f_135028_);

    /**
     * Meaningful only once homeInitialized is set; the tick fallback keeps the default radius of
     * 12.
     */
    protected BlockPos home = BlockPos.f_121853_;
    protected int homeRadius = 12;
    protected UUID riftId;
    private boolean homeInitialized;
    /**
     * Set only by bindReality or by load, and the sole input to m_6785_.
     */
    private boolean realityBorn;

    protected RiftCreature(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }

    @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(AFFINITY, 0); }
    public int affinity() { return this.f_19804_.m_135370_(AFFINITY); }

    /**
     * Also stamps the rift id and a RiftBorn flag into persistent data, separately from the
     * HomeRift key saved in m_7380_.
     */
    public void bind(RiftRecord record) {
        this.riftId = record.id;
        this.home = record.center;
        this.homeRadius = record.radius;
        this.homeInitialized = true;
        this.f_19804_.m_135381_(AFFINITY, record.tier);
        m_21446_(this.home, this.homeRadius);
        applyAffinityStats();
        getPersistentData().m_128362_("RealityRift", record.id);
        getPersistentData().m_128379_("RiftBorn", true);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 12.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 20.0)
                .m_22268_(Attributes.f_22281_, 4.0);
    }

    public void bindReality(int tier) {
        // Rift-bound creatures and RealityAnchor ignore this call entirely.
        if (this.riftId != null || this instanceof RealityAnchor) return;
        // The first call homes at the current block with radius 32; later calls keep that home.
        if (!this.homeInitialized) {
            this.home = m_20183_();
            this.homeRadius = 32;
            this.homeInitialized = true;
            m_21446_(this.home, this.homeRadius);
        }
        // Reapply tier stats on first binding or when the tier changes.
        if (!this.realityBorn || affinity() != tier) {
            this.realityBorn = true;
            this.f_19804_.m_135381_(AFFINITY, RiftAffinity.clamp(tier));
            applyAffinityStats();
        }
    }

    /**
     * Unlike bindReality, this call always re-homes, drops any rift link and leaves realityBorn
     * untouched, so despawn behaviour does not change.
     */
    public void bindCommand(int tier) {
        this.riftId = null;
        this.home = m_20183_();
        this.homeRadius = 32;
        this.homeInitialized = true;
        this.f_19804_.m_135381_(AFFINITY, RiftAffinity.clamp(tier));
        m_21446_(this.home, this.homeRadius);
        applyAffinityStats();
    }

    public double effectiveHealth() { return m_21233_(); }

    protected void applyAffinityStats() {
        TierMobRules.apply(this, RiftAffinity.name(affinity()));
    }

    /** Only reality-born beings may be removed when far from players. */
    @Override public boolean m_6785_(double distance) { return this.realityBorn; }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("RealityBorn", this.realityBorn);
        tag.m_128405_("Affinity", affinity());
        tag.m_128356_("RiftHome", this.home.m_121878_());
        tag.m_128405_("HomeRadius", this.homeRadius);
        if (this.riftId != null) tag.m_128362_("HomeRift", this.riftId);
    }

    /**
     * Affinity is read through RiftSummonTier.read, so a "Tier" key outranks "Affinity".
     * homeInitialized is true only when RiftHome was saved. A saved radius below 4 loads as 4.
     * Stats are reapplied only on the server.
     */
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.realityBorn = tag.m_128471_("RealityBorn");
        this.homeInitialized = tag.m_128441_("RiftHome");
        this.f_19804_.m_135381_(AFFINITY, RiftSummonTier.read(tag, "Affinity"));
        this.home = BlockPos.m_122022_(tag.m_128454_("RiftHome"));
        if (tag.m_128441_("HomeRadius")) this.homeRadius = Math.max(4, tag.m_128451_("HomeRadius"));
        if (tag.m_128403_("HomeRift")) this.riftId = tag.m_128342_("HomeRift");
        m_21446_(this.home, this.homeRadius);
        if (!m_9236_().f_46443_) applyAffinityStats();
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // For a creature never bound and loaded without RiftHome, the first server tick homes it
        // where it stands, with the current radius, and applies stats for its current affinity.
        if (!m_9236_().f_46443_ && !this.homeInitialized) {
            this.home = m_20183_();
            this.homeInitialized = true;
            m_21446_(this.home, this.homeRadius);
            applyAffinityStats();
        }
    }
}
