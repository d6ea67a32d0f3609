/*
 * Fixed tuning table for each rift size: radius, block and mob caps, spawn counts, minimum
 * lifetime, terrain attempts and expansion pace, plus rolls for a random duration and a natural
 * size.
 */
package net.soltatra.chaosmod.world.rift;

import net.minecraft.util.RandomSource;

public enum RiftSize {
    //     radius, max blocks, mobs, wisps, walkers, parasites, min days
    MINOR(12, 256, 4, 1, 0, 1, 3),
    REALITY(26, 1_400, 10, 3, 2, 2, 6),
    MAJOR(44, 4_000, 18, 5, 4, 4, 10),
    BREACH(96, 18_000, 36, 8, 6, 6, 30);

    public final int radius;
    public final int blockLimit;
    public final int mobLimit;
    public final int wisps;
    public final int walkers;
    public final int parasites;
    public final int minDays;

    RiftSize(int radius, int blocks, int mobs, int wisps, int walkers, int parasites, int minDays) {
        this.radius = radius; this.blockLimit = blocks; this.mobLimit = mobs;
        this.wisps = wisps; this.walkers = walkers; this.parasites = parasites; this.minDays = minDays;
    }

    public int terrainAttempts() {
        return switch (this) { case MINOR -> 2; case REALITY -> 6; case MAJOR -> 12; case BREACH -> 24; };
    }

    public int expansionTicks() {
        return switch (this) { case MINOR -> 6000; case REALITY -> 3000; case MAJOR -> 1500; case BREACH -> 900; };
    }

    public long duration(RandomSource random) {
        // A day is 24000 ticks, so MINOR lasts 3 to 5 days and BREACH 30 to 35.
        return (minDays + random.m_188503_(3 + ordinal())) * 24_000L;
    }

    public static RiftSize natural(RandomSource random) {
        int roll = random.m_188503_(10);
        // Out of ten rolls, 6 give MINOR, 3 give REALITY and 1 gives MAJOR; a natural roll never
        // gives BREACH.
        return roll < 6 ? MINOR : roll < 9 ? REALITY : MAJOR;
    }
}
