// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** Keeps the mob swimming up while it is in water. */
public class FloatGoal extends Goal
{
    private final Mob mob;

    public FloatGoal(Mob mob)
    {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_()
    {
        return this.mob.m_20069_() || this.mob.m_20077_();
    }

    @Override
    public void m_8037_()
    {
        this.mob.m_6862_(true);
    }

    @Override
    public void m_8041_()
    {
        this.mob.m_6862_(false);
    }
}
