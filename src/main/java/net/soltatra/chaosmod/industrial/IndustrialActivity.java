/*
 * Accumulates per-tick capacity and work counts into per-second buckets held in a 31-slot ring.
 * snapshot then summarizes the 30 completed seconds before the current one into a tag with seconds
 * seen, rounded utilization percent and dominant idle reason, and reuses that tag until the second
 * changes.
 */
package net.soltatra.chaosmod.industrial;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;

/** Per-second utilization samples, summarized over the last 30 completed seconds. */
public final class IndustrialActivity {
    private static final String[] REASONS = {"waiting", "energy", "distribution", "output", "target", "paused", "structure", "capacity"};
    private final long[] seconds = new long[31];
    /**
     * Column 0 totals available capacity, column 1 busy capacity, and column j+2 the idle capacity
     * credited to REASONS[j].
     */
    private final long[][] counts = new long[31][REASONS.length + 2]; private long lastTick = Long.MIN_VALUE, publishedSecond = Long.MIN_VALUE; private CompoundTag published = new CompoundTag(); public IndustrialActivity() { Arrays.fill(seconds, Long.MIN_VALUE); }
    public void sample(long tick, int available, int working, String reason) {
        // A repeated tick is skipped, and a tick moving backwards invalidates every bucket and the
        // cached summary. Tick 45 lands in second 2, ring slot 2.
        if (tick == lastTick) return; if (tick < lastTick) { Arrays.fill(seconds, Long.MIN_VALUE); publishedSecond = Long.MIN_VALUE; } lastTick = tick; long second = Math.floorDiv(tick, 20); int i = Math.floorMod(second, seconds.length);
        if (seconds[i] != second) { seconds[i] = second; Arrays.fill(counts[i], 0L); }
        // Available is clamped to zero or more and working to the range 0..available. Idle
        // capacity is credited only when the reason is in REASONS.
        int limit = Math.max(0, available); int busy = Math.max(0, Math.min(limit, working)); counts[i][0] += limit; counts[i][1] += busy; for (int j = 0; j < REASONS.length; j++) if (REASONS[j].equals(reason)) { counts[i][j + 2] += limit - busy; break; }
    }
    public CompoundTag snapshot(long tick) {
        long now = Math.floorDiv(tick, 20); if (publishedSecond == now) return published.m_6426_(); long[] sum = new long[REASONS.length + 2]; int seen = 0;
        // The window runs from now-30 through now-1, so the still-filling current second is
        // excluded.
        for (int i = 0; i < seconds.length; i++) if (seconds[i] >= now - seconds.length + 1 && seconds[i] < now) { seen++; for (int j = 0; j < sum.length; j++) sum[j] += counts[i][j]; }
        // Utilization example: 200 available and 150 busy gives 75.
        CompoundTag tag = new CompoundTag(); tag.m_128405_("Seconds", seen); tag.m_128405_("Utilization", sum[0] == 0 ? 0 : (int) Math.round(100.0 * sum[1] / sum[0])); int reason = 0;
        // Ties keep the earlier reason, and if no idle capacity was recorded the reason is none.
        for (int j = 1; j < REASONS.length; j++) if (sum[j + 2] > sum[reason + 2]) reason = j; tag.m_128359_("Reason", sum[reason + 2] == 0 ? "none" : REASONS[reason]); publishedSecond = now; published = tag; return tag.m_6426_();
    }
}
