// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Looks at the nearest entity of the given class within range, now and then. */
public class LookAtPlayerGoal extends Goal
{
    protected final Mob f_25512_;
    protected Entity f_25513_;
    protected final float f_25514_;
    private int lookTime;
    protected final float f_25515_;
    protected final Class<? extends LivingEntity> f_25516_;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float distance)
    {
        this(mob, lookAtType, distance, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float distance, float probability)
    {
        this.f_25512_ = mob;
        this.f_25516_ = lookAtType;
        this.f_25514_ = distance;
        this.f_25515_ = probability;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_()
    {
        if (this.f_25512_.m_217043_().m_188501_() >= this.f_25515_) return false;
        if (this.f_25512_.m_5448_() != null) this.f_25513_ = this.f_25512_.m_5448_();
        else
        {
            Entity nearest = null;
            double best = this.f_25514_ * this.f_25514_;
            for (LivingEntity e : this.f_25512_.m_9236_().m_45976_(this.f_25516_, this.f_25512_.m_20191_().m_82377_(this.f_25514_, 3.0, this.f_25514_)))
            {
                double d = e.m_20280_(this.f_25512_);
                if (e != this.f_25512_ && d < best && !e.m_5833_())
                {
                    best = d;
                    nearest = e;
                }
            }
            this.f_25513_ = nearest;
        }
        return this.f_25513_ != null;
    }

    @Override
    public boolean m_8045_()
    {
        return this.f_25513_.m_6084_() && this.f_25512_.m_20280_(this.f_25513_) <= this.f_25514_ * this.f_25514_ && this.lookTime > 0;
    }

    @Override
    public void m_8056_()
    {
        // Unlike Minecraft, this is not passed through m_183277_, so the look lasts 40 to 79 of
        // this goal's ticks rather than 20 to 40.
        this.lookTime = 40 + this.f_25512_.m_217043_().m_188503_(40);
    }

    @Override
    public void m_8041_()
    {
        this.f_25513_ = null;
    }

    @Override
    public void m_8037_()
    {
        if (this.f_25513_.m_6084_())
        {
            this.f_25512_.m_21563_().m_24946_(this.f_25513_.m_20185_(), this.f_25513_.m_20188_(), this.f_25513_.m_20189_());
            this.lookTime--;
        }
    }
}
