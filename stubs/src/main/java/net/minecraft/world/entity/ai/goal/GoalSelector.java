// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Runs goals each tick the way the mob's AI step does: running goals that can no longer continue
 * are stopped, then idle goals whose flags are free (or held by an interruptable goal of a lower
 * priority) and that can be used are started, then every running goal ticks.
 */
public class GoalSelector
{
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal)
    {
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void m_25363_(Goal goal)
    {
        for (WrappedGoal w : this.availableGoals)
        {
            if (w.m_26015_() == goal && w.m_7620_()) w.m_8041_();
        }
        this.availableGoals.removeIf(w -> w.m_26015_() == goal);
    }

    public void m_262460_(Predicate<Goal> filter)
    {
        for (WrappedGoal w : this.availableGoals)
        {
            if (filter.test(w.m_26015_()) && w.m_7620_()) w.m_8041_();
        }
        this.availableGoals.removeIf(w -> filter.test(w.m_26015_()));
    }

    public Set<WrappedGoal> m_148105_()
    {
        return this.availableGoals;
    }

    public void m_25373_()
    {
        for (WrappedGoal w : this.availableGoals)
        {
            if (w.m_7620_() && !w.m_8045_()) w.m_8041_();
        }
        this.lockedFlags.entrySet().removeIf(e -> !e.getValue().m_7620_());
        for (WrappedGoal w : this.availableGoals)
        {
            if (w.m_7620_() || !canReplaceAll(w) || !w.m_8036_()) continue;
            for (Goal.Flag flag : w.m_7684_())
            {
                WrappedGoal old = this.lockedFlags.get(flag);
                if (old != null && old != w) old.m_8041_();
                this.lockedFlags.put(flag, w);
            }
            w.m_8056_();
        }
        for (WrappedGoal w : this.availableGoals)
        {
            if (w.m_7620_()) w.m_8037_();
        }
    }

    private boolean canReplaceAll(WrappedGoal goal)
    {
        for (Goal.Flag flag : goal.m_7684_())
        {
            WrappedGoal holder = this.lockedFlags.get(flag);
            if (holder != null && holder.m_7620_() && !holder.m_26043_(goal)) return false;
        }
        return true;
    }
}
