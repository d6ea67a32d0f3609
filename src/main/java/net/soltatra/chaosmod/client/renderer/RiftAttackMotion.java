package net.soltatra.chaosmod.client.renderer;

import net.minecraft.util.Mth;

/** Smooth, eased timelines for the walker's attack choreography. */
final class RiftAttackMotion {
    /**
     * Smootherstep: 0 at 0, 1 at 1, with a flat slope at both ends. t is clamped, so out-of-range
     * input holds the end value.
     */
    static float ease(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        return t * t * t * (t * (t * 6f - 15f) + 10f);
    }

    /** Eased timeline from idle through windup, impact at the hit tick and overshoot, back to idle. */
    static float timed(float age, float hit, float duration,
            float idle, float windup, float impact, float overshoot) {
        // Outside (0, duration) the pose rests. For hit 9 and duration 18: windup runs 0–5, impact
        // 5–9, overshoot 9–13, and settle 13–18.
        if (age <= 0f || age >= duration) return idle;
        // These bounds keep every divisor below positive. If hit is within a tick of either end,
        // the segment it would squeeze is skipped.
        float drawEnd = Math.max(1f, hit - 4f);
        float hitEnd = Math.min(duration - 1f, hit + 4f);
        if (age < drawEnd) {
            return Mth.m_14179_(ease(age / drawEnd), idle, windup);
        }
        if (age < hit) {
            return Mth.m_14179_(ease((age - drawEnd) / (hit - drawEnd)), windup, impact);
        }
        if (age < hitEnd) {
            return Mth.m_14179_(ease((age - hit) / (hitEnd - hit)), impact, overshoot);
        }
        return Mth.m_14179_(ease((age - hitEnd) / (duration - hitEnd)), overshoot, idle);
    }

    /** Eases in up to the enter tick and back out to zero between the leave tick and the end. */
    static float hold(float age, float enter, float leave, float duration) {
        // enter must be nonzero. Before leave the second factor stays 1, because ease clamps
        // negative input to 0.
        return ease(age / enter) * (1f - ease((age - leave) / Math.max(1f, duration - leave)));
    }

    /** Four-segment eased arc over normalized attack progress. */
    static float pose(float t, float idle, float windup, float impact, float overshoot) {
        if (t <= 0f || t >= 1f) return idle;
        // The breakpoints split progress into spans of 0.36, 0.14, 0.16 and 0.34.
        if (t < 0.36f) return Mth.m_14179_(ease(t / 0.36f), idle, windup);
        if (t < 0.50f) return Mth.m_14179_(ease((t - 0.36f) / 0.14f), windup, impact);
        if (t < 0.66f) return Mth.m_14179_(ease((t - 0.50f) / 0.16f), impact, overshoot);
        return Mth.m_14179_(ease((t - 0.66f) / 0.34f), overshoot, idle);
    }

    static float arm(float t) { return pose(t, 0f, -2.6f, -1.3f, -0.65f); }
    static float impact(float t) { return pose(t, 0f, 0f, 1f, 0.65f); }
    static float weight(float t) { return pose(t, 0f, 1f, 1f, 1f); }
}
