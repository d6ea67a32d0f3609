/*
 * Clamped arithmetic helpers that keep reactor quantities within long or int range instead of
 * overflowing or going negative.
 */
package net.soltatra.chaosmod.block.entity;

public final class NovaReactorScale {
    private NovaReactorScale() {}

    public static long multiply(long left, long right) {
        // Non-positive factors give 0; for example, multiply(Long.MAX_VALUE, 2) saturates to
        // Long.MAX_VALUE.
        if (left <= 0L || right <= 0L) return 0L;
        return left > Long.MAX_VALUE / right ? Long.MAX_VALUE : left * right;
    }

    public static long saturate(double value) {
        if (!Double.isFinite(value)) return value > 0.0D ? Long.MAX_VALUE : 0L;
        if (value <= 0.0D) return 0L;
        if (value >= 9.223372036854776E18D) return Long.MAX_VALUE;
        return (long) value;
    }

    public static int integer(long value) {
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, value));
    }
}
