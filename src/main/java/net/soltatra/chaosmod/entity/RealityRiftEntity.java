/*
 * Keeps a particle-only marker entity in step with a stored rift record. bind copies the record's
 * id, tier, size and state into three synced integers, and the server re-reads the record from
 * RiftSavedData every 20 ticks to refresh state and size, or to discard the entity. The client
 * draws dust particles on an ellipse whose count, colour and extent come from those synced values.
 * visualWidth and visualHeight also shape the hitbox, which is recomputed when SIZE changes. Only
 * the rift id, tier and size are written to the tag; state comes back from the record at the next
 * server refresh.
 */
package net.soltatra.chaosmod.entity;

import java.util.UUID;

import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.soltatra.chaosmod.world.rift.RiftRecord;
import net.soltatra.chaosmod.world.rift.RiftSavedData;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

/**
 * Particle-only visual entity bound to a {@link RiftRecord}; it discards itself when the rift
 * closes, is missing, or names another core entity.
 */
public final class RealityRiftEntity extends Entity {
    /**
     * Plain synced ints, all defaulting to 0 in m_8097_: TIER holds the affinity index, SIZE the
     * size ordinal, and STATE the rift state ordinal.
     */
    private static final EntityDataAccessor<Integer> TIER =
            SynchedEntityData.m_135353_(RealityRiftEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SIZE =
            SynchedEntityData.m_135353_(RealityRiftEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.m_135353_(RealityRiftEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Null until bind or load; a null id makes the server discard the entity at its next 20-tick
     * check.
     */
    private UUID rift;

    public RealityRiftEntity(EntityType<? extends RealityRiftEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(TIER, 0);
        this.f_19804_.m_135372_(SIZE, 0);
        this.f_19804_.m_135372_(STATE, 0);
    }

    public int affinity() { return this.f_19804_.m_135370_(TIER); }
    public int sizeIndex() { return this.f_19804_.m_135370_(SIZE); }
    public int phase() { return this.f_19804_.m_135370_(STATE); }

    /**
     * Size index to blocks: 0→3, 1→7, 2→13, 3→28. Any other index falls back to 3, and visualWidth
     * maps the same way to 1, 3, 6 and 14.
     */
    public float visualHeight() {
        return switch (sizeIndex()) {
            case 1 -> 7.0F;
            case 2 -> 13.0F;
            case 3 -> 28.0F;
            default -> 3.0F;
        };
    }

    public float visualWidth() {
        return switch (sizeIndex()) {
            case 1 -> 3.0F;
            case 2 -> 6.0F;
            case 3 -> 14.0F;
            default -> 1.0F;
        };
    }

    /**
     * Copies values as they are; only the load path clamps tier and size.
     */
    public void bind(RiftRecord record) {
        this.rift = record.id;
        this.f_19804_.m_135381_(TIER, record.tier);
        this.f_19804_.m_135381_(SIZE, record.size.ordinal());
        this.f_19804_.m_135381_(STATE, record.state.ordinal());
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // Survivors are client-side copies and server copies in the Level.f_46428_ dimension; a
        // server copy anywhere else reaches the else branch and is discarded.
        if (m_9236_().f_46443_ || m_9236_().m_46472_() == Level.f_46428_) {
            // The server acts only on ticks divisible by 20. It never draws particles, because the
            // particle branch is guarded by the client flag.
            if (m_9236_() instanceof ServerLevel level && this.f_19797_ % 20 == 0) {
                RiftRecord record = this.rift == null ? null : RiftSavedData.get(level).rifts.get(this.rift);
                // Discards the entity when the record is gone or CLOSED, or when its core names a
                // different entity UUID. A null core accepts this entity.
                if (record == null || record.state == RiftRecord.State.CLOSED ||
                        (record.core != null && !m_20148_().equals(record.core))) {
                    m_146870_();
                    return;
                }
                // Tier is not refreshed here. A changed SIZE reaches m_7350_, which resizes the
                // hitbox.
                this.f_19804_.m_135381_(STATE, record.state.ordinal());
                this.f_19804_.m_135381_(SIZE, record.size.ordinal());
            } else if (m_9236_().f_46443_) {
                // Spawns 2 + 2×size particles per tick, so size 0 gives 2 and size 3 gives 8. Each
                // particle sits at a random angle on an X–Y ellipse centred half the height above
                // the feet, with Z jitter of 0.12×width. For size 1, x spans ±1.5 and y spans 0 to
                // 7 around the entity. Dust scale is 1.2 + 0.25×size.
                for (int i = 0; i < 2 + sizeIndex() * 2; i++) {
                    double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                    m_9236_().m_7106_(new DustParticleOptions(RiftAffinity.rgb(affinity()), 1.2F + sizeIndex() * 0.25F),
                            m_20185_() + Math.cos(angle) * visualWidth() * 0.5,
                            m_20186_() + visualHeight() * 0.5 + Math.sin(angle) * visualHeight() * 0.5,
                            m_20189_() + this.f_19796_.m_188583_() * visualWidth() * 0.12, 0, 0.01, 0);
                }
            }
        } else {
            m_146870_();
        }
    }

    @Override public boolean m_6072_() { return false; }
    /**
     * The box is 1.3× the visual width, for example 18.2 wide by 28 tall at size 3.
     */
    @Override public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20398_(visualWidth() * 1.3F, visualHeight());
    }
    /**
     * Only SIZE triggers m_6210_, so the box from m_6972_ follows size changes on both sides.
     */
    @Override public void m_7350_(EntityDataAccessor<?> key) { super.m_7350_(key); if (key.equals(SIZE)) m_6210_(); }
    /**
     * STATE is not saved.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        if (this.rift != null) tag.m_128362_("Rift", this.rift);
        tag.m_128405_("Tier", affinity());
        tag.m_128405_("Size", sizeIndex());
    }
    @Override protected void m_7378_(CompoundTag tag) {
        // Tier goes through RiftAffinity.clamp and size is clamped to 0..3, so a saved 7 loads as
        // 3 and -2 as 0. Missing keys read as 0.
        if (tag.m_128403_("Rift")) this.rift = tag.m_128342_("Rift");
        this.f_19804_.m_135381_(TIER, RiftAffinity.clamp(tag.m_128451_("Tier")));
        this.f_19804_.m_135381_(SIZE, Math.max(0, Math.min(3, tag.m_128451_("Size"))));
    }
}
