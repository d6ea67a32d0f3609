// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random stroll that does not pick spots while the mob is in water. */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal
{
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier)
    {
        super(mob, speedModifier);
    }

    @Override
    protected Vec3 m_7037_()
    {
        return this.f_25725_.m_20069_() ? null : super.m_7037_();
    }
}
