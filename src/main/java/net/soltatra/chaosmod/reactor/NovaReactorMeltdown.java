/*
 * Runs reactor meltdowns. enqueue sets off an immediate blast in the level and queues one Task per
 * meltdown. tick drains the queue for each server level at the end of that level's tick. Each Task
 * walks the cube around a sphere one position per step and replaces each eligible block inside the
 * sphere with a randomly chosen residue block. Only the head task of a queue advances, so
 * meltdowns in one level finish in the order they were queued.
 */
package net.soltatra.chaosmod.reactor;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.entity.NovaThermodynamics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class NovaReactorMeltdown {
    /**
     * Weak keys mean a queue does not keep a ServerLevel reachable, and tick drops a level's entry
     * as soon as its queue empties.
     */
    private static final Map<ServerLevel, ArrayDeque<Task>> QUEUES = new WeakHashMap<>();
    private NovaReactorMeltdown() {}

    private static final class Task {
        final BlockPos center;
        final int radius;
        final int diameter;
        final int minY;
        final int maxY;
        long index;

        Task(ServerLevel level, BlockPos pos, int core) {
            this.center = pos.m_7949_();
            this.radius = NovaThermodynamics.meltdownRadius(core);
            this.diameter = radius * 2 + 1;
            // The vertical span is clamped to the level's limits. If the center lies so far
            // outside them that minY exceeds maxY, total is zero or less and the first step
            // finishes the task.
            this.minY = Math.max(level.m_141937_(), pos.m_123342_() - radius);
            this.maxY = Math.min(level.m_151558_() - 1, pos.m_123342_() + radius);
        }

        // Visits one position of the bounding cube per call; returns true once the whole cube is done.
        boolean step(ServerLevel level) {
            long layer = (long) diameter * diameter;
            long total = layer * (maxY - minY + 1);
            if (index >= total) {
                return true;
            }

            // For radius 2 the diameter is 5 and a layer holds 25 positions, so index 27 gives x =
            // 0, z = -2 and the second layer. y is measured from the center, so the sphere test
            // stays right after minY was clamped.
            int x = (int) (index % diameter) - radius;
            int z = (int) ((index / diameter) % diameter) - radius;
            int y = minY + (int) (index / layer) - center.m_123342_();
            index++;
            // Long arithmetic keeps the squared distance from overflowing. Corner positions
            // outside the sphere still use up a step.
            if ((long) x * x + (long) y * y + (long) z * z > (long) radius * radius) {
                return false;
            }

            BlockPos target = center.m_7918_(x, y, z);
            if (!level.m_46805_(target)) {
                return false;
            }
            BlockState state = level.m_8055_(target);
            if (state.m_60795_() || state.m_60800_(level, target) < 0.0F) {
                return false;
            }

            float roll = level.f_46441_.m_188501_();
            // The thresholds give the first block a 5% chance, the second 45%, the third 30% and
            // the last 20%.
            Block residue = roll < 0.05D ? Blocks.f_50721_ : roll < 0.50D ? Blocks.f_50080_ : roll < 0.80D ? Blocks.f_50450_ : Blocks.f_50016_;
            level.m_7731_(target, residue.m_49966_(), 3);
            return false;
        }
    }

    public static void enqueue(ServerLevel level, BlockPos center, int core) {
        QUEUES.computeIfAbsent(level, ignored -> new ArrayDeque<>()).add(new Task(level, center, core));
        level.m_254849_(null, center.m_123341_() + 0.5D, center.m_123342_() + 0.5D, center.m_123343_() + 0.5D, NovaThermodynamics.meltdownStrength(core), Level.ExplosionInteraction.NONE);
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        ArrayDeque<Task> tasks = QUEUES.get(level);
        if (tasks == null) {
            return;
        }

        // The budget counts steps, including skipped positions and the step that reports a task
        // finished, and all of this level's tasks share it each tick.
        int budget = ReactorExpansionContent.VALIDATION_BUDGET.get();
        while (budget-- > 0 && !tasks.isEmpty()) {
            if (tasks.peek().step(level)) {
                tasks.remove();
            }
        }
        if (tasks.isEmpty()) {
            QUEUES.remove(level);
        }
    }
}
