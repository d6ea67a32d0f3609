/*
 * Lets the melee goal and the renderer share one swing clock, with contact defaulting to the
 * rounded midpoint of the duration.
 */
package net.soltatra.chaosmod.entity;

import net.minecraft.util.Mth;

public interface RiftMeleeAnimation {
    void startMeleeAnimation();
    float meleeProgress(float partialTick);
    int meleeDuration();
    int meleeSide();
    default int meleeContactTick() { return Math.round(meleeDuration() * 0.5F); }

    /**
     * Elapsed time outside [0, duration) gives 0. For example, start 100 at duration 24 gives 0.5
     * at now 112 and 0 at now 124.
     */
    static float progress(long now, long started, float partial, int duration) {
        long elapsed = now - started;
        return elapsed < 0L || elapsed >= duration
                ? 0.0F : Mth.m_14036_((elapsed + partial) / duration, 0.0F, 1.0F);
    }
}
