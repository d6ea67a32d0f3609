package net.soltatra.chaosmod.energy;

import java.math.BigInteger;

/**
 * Energy constants and scaling helpers for the progression machines.
 */
public final class ProgressionEnergy {
    private ProgressionEnergy() {}

    public static final BigInteger CFE = BigEnergyMath.CFE;
    /**
     * CHAOS_ENERGY is an alias of CFE and refers to the same value.
     */
    public static final BigInteger CHAOS_ENERGY = BigEnergyMath.CFE;
    public static final BigInteger QFE = BigEnergyMath.QFE;
    public static final BigInteger RFE = BigEnergyMath.RFE;

    // Generator fuel energy, export and buffers
    public static final long BASIC_FUEL_ENERGY = 32_000L;
    public static final long BASIC_GENERATOR_EXPORT = 2_000L;
    public static final long VOID_FUEL_ENERGY = 256_000L;
    public static final long VOID_GENERATOR_EXPORT = 16_000L;
    public static final long STELLAR_GENERATION = 64_000L;
    public static final long STELLAR_BUFFER = 20_000_000L;
    public static final long DARKLIGHT_GENERATION = 1_000_000L;
    public static final long DARKLIGHT_BUFFER = 100_000_000L;

    // Refiner throughput (FE/tick)
    public static final int BASIC_REFINER = 500;
    public static final int VOID_REFINER = 4_000;
    public static final int STELLAR_REFINER = 32_000;
    public static final int DARKLIGHT_REFINER = 256_000;
    public static final int NOVA_REFINER = 2_000_000;
    public static final int CHAOTIC_REFINER = 128_000_000;
    public static final int ZENITH_REFINER = 1_000_000_000;

    // Accelerator throughput
    public static final int ACCELERATOR_PER_TICK = 8_000_000;
    public static final long ACCELERATOR_CAPACITY = 512_000_000L;

    // Collision recovery maximum (scaled by charge quality)
    public static final long COLLISION_RECOVERY = 10_000_000_000_000L; // 1e13 base

    // Reality extraction
    public static final int REALITY_EXTRACTION_PER_TICK = 2_000_000;
    public static final int REALITY_EXTRACTION_TICKS = 1_200;
    public static final int CONDENSATE_PER_CORE = 13;

    /** Apply the machine input multiplier (x6) to any base cost. */
    public static long machineInput(long baseCost) {
        // Negative costs become zero. multiplyExact throws ArithmeticException instead of wrapping
        // past long range.
        return Math.multiplyExact(Math.max(0, baseCost), 6L);
    }

    /** Darklight Generator: higher generation in complete darkness. */
    public static long darklightGeneration(int light) {
        // Light is clamped to 0..15 and darkness is squared. Light 0 gives 1,000,000. Light 8
        // gives floor(1e6 * 49/225) = 217,777. Light 15 gives 0.
        double darkness = (15 - Math.max(0, Math.min(15, light))) / 15.0;
        return (long) Math.floor(DARKLIGHT_GENERATION * darkness * darkness);
    }

    /** Accelerator material cost, scaling with charge. */
    public static float acceleratorMaterialCost(boolean clearOnFailure, double quality) {
        // Base cost is 0.1. Scales linearly with charge up to 0.2.
        float zenithCost = 0.1f + (float) Math.max(0.0, Math.min(1.0, quality)) * 0.1f;
        return zenithCost;
    }

    /** Deterministic collision yield — high-quality charges guarantee 
     * higher yield (max 16). 
     */
    public static int collisionYield(boolean clearOnFailure) {
        // This uses full quality 1.0, so the result is always 16.
        return collisionYield(clearOnFailure, 1.0);
    }

    public static int collisionYield(boolean clearOnFailure, double quality) {
        // NaN, infinite or sub-0.5 quality yields nothing. Otherwise the result is floor(16 * q):
        // 0.5 gives 8, 0.99 gives 15, and 1.0 or more gives 16.
        if (!Double.isFinite(quality) || quality < 0.5) return 0;
        return (int) Math.floor(16.0 * Math.min(1.0, quality));
    }

    public static long collisionRecovery(boolean clearOnFailure) {
        // Returns the unscaled 1e13 maximum.
        return COLLISION_RECOVERY;
    }

    public static long collisionRecovery(double quality) {
        if (!Double.isFinite(quality) || quality < 0.5) return 0L;
        double q = Math.min(1.0, quality);
        // Recovery scales with quality squared: 0.5 gives 2.5e12 and 1.0 gives 1e13. The 1e13 base
        // is exact as a double.
        return Math.round((double)COLLISION_RECOVERY * q * q);
    }
}
