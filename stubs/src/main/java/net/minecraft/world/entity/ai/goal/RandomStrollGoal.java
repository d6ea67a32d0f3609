// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RandomStrollGoal, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Every so often walks to a random nearby spot (inside the restriction, when there is one). */
public class RandomStrollGoal extends Goal
{
    protected final PathfinderMob f_25725_;
    protected double f_25726_, f_25727_, f_25728_;
    protected final double f_25729_;
    protected int f_25730_;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier)
    {
        this(mob, speedModifier, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval)
    {
        this.f_25725_ = mob;
        this.f_25729_ = speedModifier;
        this.f_25730_ = interval;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_()
    {
        // Minecraft also returns false while the mob has a passenger or has been idle 100 ticks.
        if (this.f_25725_.m_217043_().m_188503_(m_183277_(this.f_25730_)) != 0) return false;
        Vec3 pos = m_7037_();
        if (pos == null) return false;
        this.f_25726_ = pos.f_82479_;
        this.f_25727_ = pos.f_82480_;
        this.f_25728_ = pos.f_82481_;
        return true;
    }

    /** A random spot up to 10 blocks away, dropped onto the ground there (inside the restriction, when there is one). */
    protected Vec3 m_7037_()
    {
        // Minecraft's version does not require standing on ground and picks among random spots up
        // to 10 across and 7 up or down; this one tries 10 spots and gives null when off the
        // ground.
        if (!this.f_25725_.m_20096_()) return null;
        net.minecraft.world.level.Level level = this.f_25725_.m_9236_();
        for (int i = 0; i < 10; i++)
        {
            double x = this.f_25725_.m_20185_() + this.f_25725_.m_217043_().m_188503_(21) - 10;
            double z = this.f_25725_.m_20189_() + this.f_25725_.m_217043_().m_188503_(21) - 10;
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274561_(x, this.f_25725_.m_20186_(), z);
            if (!level.m_46749_(pos)) continue;
            int steps = 0;
            while (steps++ < 8 && level.m_8055_(pos).m_280555_()) pos = pos.m_7494_();
            while (steps++ < 16 && !level.m_8055_(pos.m_7495_()).m_280555_()) pos = pos.m_7495_();
            if (level.m_8055_(pos.m_7495_()).m_280555_() && !level.m_8055_(pos).m_280555_() && this.f_25725_.m_21444_(pos))
            {
                return new Vec3(x, pos.m_123342_(), z);
            }
        }
        return null;
    }

    @Override
    public boolean m_8045_()
    {
        return !this.f_25725_.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_()
    {
        this.f_25725_.m_21573_().m_26519_(this.f_25726_, this.f_25727_, this.f_25728_, this.f_25729_);
    }

    @Override
    public void m_8041_()
    {
        this.f_25725_.m_21573_().m_26573_();
    }
}
