// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile, written from chaosmod's calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A flying entity with an owner; moves along its motion and reports the first block or entity it hits. */
public abstract class Projectile extends Entity
{
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level)
    {
        super(type, level);
    }

    public void m_5602_(Entity owner)
    {
        if (owner != null)
        {
            this.ownerUUID = owner.m_20148_();
            this.cachedOwner = owner;
        }
    }

    public Entity m_19749_()
    {
        if (this.cachedOwner != null && !this.cachedOwner.m_213877_()) return this.cachedOwner;
        if (this.ownerUUID != null && m_9236_() instanceof ServerLevel server)
        {
            this.cachedOwner = server.m_8791_(this.ownerUUID);
            return this.cachedOwner;
        }
        return null;
    }

    public Entity getOwner()
    {
        return m_19749_();
    }

    /** Sets the motion towards (x, y, z) at the velocity, spread by the inaccuracy. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy)
    {
        Vec3 dir = new Vec3(x, y, z).m_82541_().m_82520_(this.f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy),
                this.f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy), this.f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy)).m_82490_(velocity);
        m_20256_(dir);
        double h = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        m_146922_((float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(dir.f_82480_, h)));
    }

    protected boolean m_5603_(Entity entity)
    {
        if (!entity.m_6084_() || entity.m_5833_() || !entity.m_6087_()) return false;
        Entity owner = m_19749_();
        // The owner becomes hittable after five ticks here, whereas Minecraft waits until the
        // projectile has left the owner's box and also skips entities riding the same vehicle.
        return owner == null || owner != entity || this.f_19797_ > 5;
    }

    protected void m_6532_(HitResult result)
    {
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) result);
    }

    protected void m_5790_(EntityHitResult result)
    {
    }

    protected void m_8060_(BlockHitResult result)
    {
    }

    /** Host-internal: the first thing hit moving from here by the motion, or null. */
    protected HitResult standinTrace(Vec3 motion)
    {
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(motion);
        double length = motion.m_82553_();
        int steps = Math.max(1, (int) Math.ceil(length * 4.0));
        AABB sweep = m_20191_().m_82369_(motion).m_82400_(1.0);
        Entity best = null;
        double bestT = Double.MAX_VALUE;
        for (Entity e : m_9236_().m_6249_(this, sweep, this::m_5603_))
        {
            AABB box = e.m_20191_().m_82400_(0.3);
            for (int i = 0; i <= steps; i++)
            {
                double t = (double) i / steps;
                Vec3 p = new Vec3(from.f_82479_ + motion.f_82479_ * t, from.f_82480_ + motion.f_82480_ * t, from.f_82481_ + motion.f_82481_ * t);
                if (box.m_82390_(p))
                {
                    if (t < bestT)
                    {
                        bestT = t;
                        best = e;
                    }
                    break;
                }
            }
        }
        for (int i = 1; i <= steps; i++)
        {
            double t = (double) i / steps;
            if (t > bestT) break;
            Vec3 p = new Vec3(from.f_82479_ + motion.f_82479_ * t, from.f_82480_ + motion.f_82480_ * t, from.f_82481_ + motion.f_82481_ * t);
            BlockPos pos = BlockPos.m_274446_(p);
            if (m_9236_().m_8055_(pos).m_280555_())
            {
                return new BlockHitResult(p, facing(-motion.f_82479_, -motion.f_82480_, -motion.f_82481_), pos, false);
            }
        }
        if (best != null) return new EntityHitResult(best);
        return null;
    }

    private static Direction facing(double x, double y, double z)
    {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        // Only the owner is saved here, whereas Minecraft also saves the LeftOwner and HasBeenShot
        // flags.
        if (this.ownerUUID != null) tag.m_128362_("Owner", this.ownerUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        if (tag.m_128403_("Owner"))
        {
            this.ownerUUID = tag.m_128342_("Owner");
            this.cachedOwner = null;
        }
    }
}
