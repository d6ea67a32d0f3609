// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WrappedGoal, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal;

/** A goal with its priority and running state inside a GoalSelector. */
public class WrappedGoal extends Goal
{
    /**
     * Equality here is by identity, so adding the same goal twice to a GoalSelector leaves two
     * entries, unlike Minecraft's WrappedGoal, which compares and hashes by the wrapped goal.
     */
    private final Goal goal;
    private final int priority;
    private boolean isRunning;

    public WrappedGoal(int priority, Goal goal)
    {
        this.priority = priority;
        this.goal = goal;
        m_7021_(goal.m_7684_().isEmpty() ? java.util.EnumSet.noneOf(Flag.class) : java.util.EnumSet.copyOf(goal.m_7684_()));
    }

    public boolean m_26043_(WrappedGoal other)
    {
        return m_6767_() && other.m_26012_() < m_26012_();
    }

    @Override
    public boolean m_8036_()
    {
        return this.goal.m_8036_();
    }

    @Override
    public boolean m_8045_()
    {
        return this.goal.m_8045_();
    }

    @Override
    public boolean m_6767_()
    {
        return this.goal.m_6767_();
    }

    @Override
    public void m_8056_()
    {
        if (!this.isRunning)
        {
            this.isRunning = true;
            this.goal.m_8056_();
        }
    }

    @Override
    public void m_8041_()
    {
        if (this.isRunning)
        {
            this.isRunning = false;
            this.goal.m_8041_();
        }
    }

    @Override
    public boolean m_183429_()
    {
        return this.goal.m_183429_();
    }

    @Override
    public void m_8037_()
    {
        this.goal.m_8037_();
    }

    @Override
    public java.util.EnumSet<Flag> m_7684_()
    {
        return this.goal.m_7684_();
    }

    public boolean m_7620_()
    {
        return this.isRunning;
    }

    public int m_26012_()
    {
        return this.priority;
    }
}
