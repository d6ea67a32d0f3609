// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector, written from chaosmod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs goals the way the mob's AI step does: on a full update, running goals that can no longer
 * continue are stopped, then idle goals whose flags are free (or held by an interruptable goal of a
 * lower priority) and that can be used are started, then every running goal ticks; on the other
 * ticks only goals that need an update every tick run (Mob alternates the two).
 */
public class GoalSelector
{
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal)
    {
        this.availableGoals.add(new WrappedGoal(priority, goal));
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
        m_186081_(true);
    }

    /** Ticks the running goals: all of them, or only those that need an update every tick. */
    public void m_186081_(boolean all)
    {
        for (WrappedGoal w : this.availableGoals)
        {
            if (w.m_7620_() && (all || w.m_183429_())) w.m_8037_();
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
