/*
 * Pulls nearby non-player LivingEntity targets toward itself on each tick where the level's
 * f_46443_ flag is false, and damages them every fifth tick; after MAX_LIFE ticks it runs explode
 * and is removed with m_146870_. On ticks where the flag is true it only spawns particles. The
 * explode step gathers nearby players and calls m_20331_ on them just before and just after the
 * m_255391_ call. It then hits non-players with a damage source built from this entity and owner.
 * lifeTicks is the only state carried from one tick to the next, and it is incremented whichever
 * way the flag is set.
 */
package net.soltatra.chaosmod.entity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ChaosBlackHoleEntity extends Entity {
    /**
     * Set only by the three-argument constructor, so it stays null when the type-and-level
     * constructor is used, and it is passed as is to m_269036_ in explode.
     */
    private Player owner;
    private int lifeTicks = 0;
    private final int MAX_LIFE = 100; // lifetime in ticks

    public ChaosBlackHoleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ChaosBlackHoleEntity(Level level, Player owner, Vec3 pos) {
        this(ModEntities.BLACK_HOLE.get(), level);
        this.owner = owner;
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Incremented before any check, so the first tick sees 1 and the end branch fires on the
        // tick where the count reaches exactly MAX_LIFE.
        lifeTicks++;

        // Returning here means the pull, the damage and the lifetime end run only when f_46443_ is
        // false.
        if (m_9236_().f_46443_) {
            spawnParticles();
            return;
        }

        // Gravity logic (pull entities)
        double radius = 10.0;
        List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(radius));

        for (LivingEntity target : targets) {
            if (target instanceof Player) continue;

            Vec3 center = this.m_20182_();
            Vec3 targetPos = target.m_20182_();
            Vec3 pullVec = center.m_82546_(targetPos).m_82541_().m_82490_(0.2);
            
            // Adds to the target's existing m_20184_ value rather than replacing it, then sets
            // f_19864_ on the target.
            target.m_20256_(target.m_20184_().m_82549_(pullVec));
            target.f_19864_ = true;

            // Pull damage (every 5 ticks)
            if (lifeTicks % 5 == 0) {
                // Counting from 1, hits land at lifeTicks 5, 10, and so on up to 100, which makes
                // 20 hits of 4.0. The last one falls on the same tick as the explosion.
                target.m_6469_(m_269291_().m_269425_(), 4.0f);
            }
        }

        // explode passes this to m_255391_ and m_269036_ and reads this entity's position, all
        // before m_146870_ is called.
        if (lifeTicks >= MAX_LIFE) {
            explode();
            this.m_146870_();
        }
    }

    private void explode() {
        // Players for whom m_20147_ returns true are removed first, so neither m_20331_ call
        // touches them. This box is grown by 12, while the damage pass below uses 8.
        List<Player> spared = m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(12.0));
        spared.removeIf(Player::m_20147_);
        spared.forEach(p -> p.m_20331_(true));
        m_9236_().m_255391_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 6.0f, false, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
        spared.forEach(p -> p.m_20331_(false));
        
        // Heavy damage to non-players
        List<LivingEntity> finalTargets = m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(8.0));
        // Targets are gathered after the m_255391_ call, so only entities still in the 8-grown box
        // at that point take the 40.0 hit.
        for (LivingEntity target : finalTargets) {
            if (!(target instanceof Player)) {
                target.m_6469_(m_269291_().m_269036_(this, owner), 40.0f);
            }
        }
    }

    private void spawnParticles() {
        for (int i = 0; i < 5; i++) {
            // Five passes per call, each spawning one particle with offsets of
            // f_19796_.m_188583_() times 0.5 per axis and one with all-zero offsets at the
            // entity's position.
            m_9236_().m_7106_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    f_19796_.m_188583_() * 0.5, f_19796_.m_188583_() * 0.5, f_19796_.m_188583_() * 0.5);
            m_9236_().m_7106_(ParticleTypes.f_123765_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0, 0);
        }
    }

    @Override
    protected void m_7378_(CompoundTag pTag) {}

    @Override
    protected void m_7380_(CompoundTag pTag) {}

}
