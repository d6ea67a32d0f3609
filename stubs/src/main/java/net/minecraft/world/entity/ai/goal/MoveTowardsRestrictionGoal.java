// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

/** Walks back towards the restriction centre when the mob is outside its restriction. */
public class MoveTowardsRestrictionGoal extends Goal
{
    private final PathfinderMob mob;
    private final double speedModifier;
    private double wantedX, wantedY, wantedZ;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier)
    {
        this.mob = mob;
        this.speedModifier = speedModifier;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_()
    {
        if (this.mob.m_21533_()) return false;
        // Aims straight at the centre; Minecraft picks a random reachable spot towards it and can
        // fail.
        BlockPos center = this.mob.m_21534_();
        this.wantedX = center.m_123341_() + 0.5;
        this.wantedY = center.m_123342_();
        this.wantedZ = center.m_123343_() + 0.5;
        return true;
    }

    @Override
    public boolean m_8045_()
    {
        return !this.mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_()
    {
        this.mob.m_21573_().m_26519_(this.wantedX, this.wantedY, this.wantedZ, this.speedModifier);
    }
}
