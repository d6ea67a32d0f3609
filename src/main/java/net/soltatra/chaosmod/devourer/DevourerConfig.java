/*
 * Declares the Reality Devourer's tunable values in one Forge config section, all inside a static
 * block, and wraps the finished spec in StartupConfigSpec. Each getter passes its value and a
 * fallback to getInt or getLong, which read the config only once SPEC reports it loaded. Two
 * values are derived instead of read: the ignition cost per tick and the combined throughput of
 * four pedestals. Two tier tables give singularity potential and duration, and unknown tiers get
 * tier 0 values.
 */
package net.soltatra.chaosmod.devourer;

import java.math.BigInteger;

import net.soltatra.chaosmod.config.StartupConfigSpec;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config-driven tunables for the Reality Devourer.
 *
 * <p>Each getter returns its built-in default until the {@link StartupConfigSpec} is loaded.
 */
public final class DevourerConfig {
    /**
     * SPEC is assigned last, after every value has been defined inside the reality_devourer
     * section that push and pop open and close.
     */
    public static final StartupConfigSpec SPEC;

    public static final ForgeConfigSpec.LongValue ENERGY_CAPACITY;
    public static final ForgeConfigSpec.LongValue IGNITION_ENERGY_COST;
    public static final ForgeConfigSpec.IntValue IGNITION_TICKS;
    public static final ForgeConfigSpec.IntValue LOCK_TICKS;
    public static final ForgeConfigSpec.IntValue COLLAPSE_FINALIZE_TICKS;
    public static final ForgeConfigSpec.LongValue PEDESTAL_THROUGHPUT_PER_TICK;
    public static final ForgeConfigSpec.IntValue BASE_EFFICIENCY_PERCENT;
    public static final ForgeConfigSpec.IntValue INITIAL_VALIDATION_BUDGET;
    public static final ForgeConfigSpec.IntValue PERIODIC_AUDIT_BUDGET;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("Reality Devourer (96x58x96) dimensional singularity generator settings").push("reality_devourer");
        // Each defineInRange sets a default and bounds; the same default is written again as the
        // fallback in the matching getter below, so the two must change together.
        ENERGY_CAPACITY = b.comment("Internal energy buffer capacity in FE (default: 5 PFE).")
                .defineInRange("energyCapacity", 8_000_000_000_000_000_000L, 1_000_000_000_000L, Long.MAX_VALUE);
        IGNITION_ENERGY_COST = b.comment("Total external FE required during SINGULARITY_IGNITION (default: 50 TFE).")
                .defineInRange("ignitionEnergyCost", 50_000_000_000_000L, 1_000_000_000L, 1_000_000_000_000_000_000L);
        IGNITION_TICKS = b.comment("Duration of SINGULARITY_IGNITION in ticks (default: 200 ticks = 10s).")
                .defineInRange("ignitionTicks", 200, 10, 12_000);
        LOCK_TICKS = b.comment("Duration of REALITY_LOCK phase in ticks (default: 60 ticks = 3s).")
                .defineInRange("lockTicks", 60, 10, 6_000);
        COLLAPSE_FINALIZE_TICKS = b.comment("Duration of COLLAPSING finalization animation in ticks (default: 100 ticks = 5s).")
                .defineInRange("collapseFinalizeTicks", 100, 10, 6_000);
        PEDESTAL_THROUGHPUT_PER_TICK = b.comment("Max FE/t exported by each of the 4 pedestal channels (default: 2.5 PFE/t -> 10 PFE/t aggregate).")
                .defineInRange("pedestalThroughputPerTick", 100_000_000_000_000_000L, 1_000_000_000L, Long.MAX_VALUE);
        BASE_EFFICIENCY_PERCENT = b.comment("Base energy conversion efficiency percentage (default: 80%).")
                .defineInRange("baseEfficiencyPercent", 80, 10, 100);
        INITIAL_VALIDATION_BUDGET = b.comment("Max positions validated per tick during initial formation (default: 512).")
                .defineInRange("initialValidationBudgetPerTick", 512, 64, 32_768);
        PERIODIC_AUDIT_BUDGET = b.comment("Max positions audited per tick while already formed (default: 64).")
                .defineInRange("periodicAuditBudgetPerTick", 64, 16, 4_096);
        b.pop();
        SPEC = new StartupConfigSpec(b.build());
    }

    private DevourerConfig() {}

    /**
     * An IllegalStateException from the loaded check or the read also gives the fallback, so
     * callers never see that exception.
     */
    private static int getInt(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return SPEC.isLoaded() ? value.get() : fallback;
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    private static long getLong(ForgeConfigSpec.LongValue value, long fallback) {
        try {
            return SPEC.isLoaded() ? value.get() : fallback;
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    public static long energyCapacity() { return getLong(ENERGY_CAPACITY, 8_000_000_000_000_000_000L); }
    public static long ignitionEnergyCost() { return getLong(IGNITION_ENERGY_COST, 50_000_000_000_000L); }
    public static int ignitionTicks() { return getInt(IGNITION_TICKS, 200); }
    /**
     * With the defaults, 50_000_000_000_000 / 200 gives 250_000_000_000 FE per tick; the inner max
     * stops a division by zero and the outer max keeps the result at least 1.
     */
    public static long ignitionFEPerTick() { return Math.max(1L, ignitionEnergyCost() / Math.max(1, ignitionTicks())); }
    public static int lockTicks() { return getInt(LOCK_TICKS, 60); }
    public static int collapseFinalizeTicks() { return getInt(COLLAPSE_FINALIZE_TICKS, 100); }
    public static long pedestalThroughputPerTick() { return getLong(PEDESTAL_THROUGHPUT_PER_TICK, 100_000_000_000_000_000L); }
    /**
     * This saturates to Long.MAX_VALUE when four times the per-pedestal value would overflow; the
     * default of 100_000_000_000_000_000 times 4 fits in a long.
     */
    public static long aggregateThroughputPerTick() {
        long perPedestal = pedestalThroughputPerTick();
        return perPedestal > Long.MAX_VALUE / 4L ? Long.MAX_VALUE : perPedestal * 4L;
    }
    public static int baseEfficiencyPercent() { return getInt(BASE_EFFICIENCY_PERCENT, 80); }
    public static int initialValidationBudget() { return getInt(INITIAL_VALIDATION_BUDGET, 512); }
    public static int periodicAuditBudget() { return getInt(PERIODIC_AUDIT_BUDGET, 64); }

    /** Per-tier singularity potential in FE. */
    public static BigInteger potentialForTier(int tier) {
        // Tiers 0 through 8 scale up from 50 TFE to 12 EFE, and any other tier, including a
        // negative one, gets the tier 0 potential.
        return switch (tier) {
            case 0 -> BigInteger.valueOf(50).multiply(BigEnergyMath.TFE);
            case 1 -> BigInteger.valueOf(100).multiply(BigEnergyMath.TFE);
            case 2 -> BigInteger.valueOf(500).multiply(BigEnergyMath.TFE);
            case 3 -> BigInteger.valueOf(2500).multiply(BigEnergyMath.TFE);
            case 4 -> BigInteger.valueOf(10).multiply(BigEnergyMath.PFE);
            case 5 -> BigInteger.valueOf(50).multiply(BigEnergyMath.PFE);
            case 6 -> BigInteger.valueOf(250).multiply(BigEnergyMath.PFE);
            case 7 -> BigInteger.valueOf(1500).multiply(BigEnergyMath.PFE);
            case 8 -> BigInteger.valueOf(12).multiply(BigEnergyMath.EFE);
            default -> BigInteger.valueOf(50).multiply(BigEnergyMath.TFE);
        };
    }

    /** Per-tier singularity duration in ticks. */
    public static int durationTicksForTier(int tier) {
        // Durations rise with the tier from 6000 to 36000 ticks; tiers 0 and 1 share 6000, and so
        // does any unknown tier.
        return switch (tier) {
            case 0 -> 6000;
            case 1 -> 6000;
            case 2 -> 8000;
            case 3 -> 10000;
            case 4 -> 12000;
            case 5 -> 16000;
            case 6 -> 20000;
            case 7 -> 24000;
            case 8 -> 36000;
            default -> 6000;
        };
    }
}
