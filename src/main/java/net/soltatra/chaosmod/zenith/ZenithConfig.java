/*
 * Declares the accelerator's settings in one ForgeConfigSpec section, wraps the built spec in a
 * StartupConfigSpec, and exposes static getters that fall back to built-in defaults while the spec
 * is not loaded. The derived helpers turn a power setting into rates. clampPowerPercent first
 * bounds the setting to 10..100. Gross generation and fuel use then interpolate linearly between
 * their configured min and max, and maintenance scales with the percent. ticksPerBar and
 * netEnergyPerBar combine these into figures for one bar. FE amounts and throughput are longs;
 * tick counts, fuel rates and scan budgets are ints.
 */
package net.soltatra.chaosmod.zenith;

import net.soltatra.chaosmod.config.StartupConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Energy and timing parameters for the Zenith Accelerator.
 *
 * ## Magnitudes (tri-tier)
 *   Giga  (G)  = 10^9   billion
 *   Tera  (T)  = 10^12  trillion
 *   Peta  (P)  = 10^15  quadrillion
 *
 * Capacity and per-tick throughput use `long`: a lone PFE port already
 * exceeds `Integer.MAX_VALUE`, so `int` plumbing would overflow.
 */
public final class ZenithConfig {
    /**
     * Assigned at the end of the static block, after every value has been defined; the getters
     * check its isLoaded flag.
     */
    public static final StartupConfigSpec SPEC;

    public static final ForgeConfigSpec.LongValue ENERGY_CAPACITY;
    public static final ForgeConfigSpec.LongValue IGNITION_ENERGY_COST;
    public static final ForgeConfigSpec.IntValue IGNITION_TICKS;
    public static final ForgeConfigSpec.IntValue ACCELERATION_TICKS;
    public static final ForgeConfigSpec.IntValue CONVERGENCE_TICKS;
    public static final ForgeConfigSpec.IntValue COOLDOWN_TICKS;

    // Power / throughput (per-tick gross generation)
    public static final ForgeConfigSpec.LongValue MIN_GROSS_FE_PER_TICK;
    public static final ForgeConfigSpec.LongValue MAX_GROSS_FE_PER_TICK;
    public static final ForgeConfigSpec.LongValue MAINTENANCE_FE_PER_PERCENT;

    // Fuel — amounts expressed in "sub-units" so a slower power setting actually extends
    // the runtime of a bar instead of merely drawing the same power for longer.
    public static final ForgeConfigSpec.LongValue FUEL_UNITS_PER_BAR;
    public static final ForgeConfigSpec.IntValue MIN_FUEL_UNITS_PER_TICK;
    public static final ForgeConfigSpec.IntValue MAX_FUEL_UNITS_PER_TICK;
    public static final ForgeConfigSpec.IntValue CONDENSATE_YIELD_PER_BAR;

    // Energy export (per-port per-tick ceiling). Default = 1 PFE/t.
    public static final ForgeConfigSpec.LongValue PORT_THROUGHPUT_PER_TICK;
    // Structure scan budgets (per server tick)
    public static final ForgeConfigSpec.IntValue INITIAL_VALIDATION_BUDGET;
    public static final ForgeConfigSpec.IntValue PERIODIC_AUDIT_BUDGET;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Opens the "zenith_accelerator" section; every value defined before pop() below lands
        // inside it.
        builder.comment("Zenith Accelerator (49x5x49) energy and operational settings").push("zenith_accelerator");

        ENERGY_CAPACITY = builder
                .comment("Internal energy buffer capacity in FE (default: 100 TFE).")
                .defineInRange("energyCapacity", 5_000_000_000_000_000L, 1_000_000_000L, Long.MAX_VALUE);
        IGNITION_ENERGY_COST = builder
                .comment("Total external FE required during the IGNITION phase (default: 10 GFE).")
                .defineInRange("ignitionEnergyCost", 10_000_000_000L, 1_000_000L, 1_000_000_000_000_000L);
        IGNITION_TICKS = builder
                .comment("Duration of the IGNITION phase in ticks (default: 100 ticks = 5s).")
                .defineInRange("ignitionTicks", 100, 10, 12_000);
        ACCELERATION_TICKS = builder
                .comment("Duration of the ACCELERATION phase in ticks (default: 120 ticks = 6s).")
                .defineInRange("accelerationTicks", 120, 10, 12_000);
        CONVERGENCE_TICKS = builder
                .comment("Duration of the 4-beam CONVERGENCE phase in ticks (default: 80 ticks = 4s).")
                .defineInRange("convergenceTicks", 80, 10, 12_000);
        COOLDOWN_TICKS = builder
                .comment("Duration of safe COOLDOWN in ticks (default: 60 ticks = 3s).")
                .defineInRange("cooldownTicks", 60, 10, 12_000);

        MIN_GROSS_FE_PER_TICK = builder
                .comment("Gross FE/t generated at 10% power (default: 62 GFE/t -> 60 GFE/t net).")
                .defineInRange("minGrossFEPerTick", 62_000_000_000L, 1_000_000L, 10_000_000_000_000_000L);
        MAX_GROSS_FE_PER_TICK = builder
                .comment("Gross FE/t generated at 100% power (default: 500 GFE/t -> 480 GFE/t net).")
                .defineInRange("maxGrossFEPerTick", 500_000_000_000L, 1_000_000L, 10_000_000_000_000_000L);
        MAINTENANCE_FE_PER_PERCENT = builder
                .comment("Internal containment maintenance FE/t per 1% power (default: 200 MFE/t -> 2 GFE/t at 10%, 20 GFE/t at 100%).")
                .defineInRange("maintenanceFEPerPercent", 200_000_000L, 0L, 100_000_000_000L);

        FUEL_UNITS_PER_BAR = builder
                .comment("Internal fuel sub-units granted by 1 Zenith Bar (default: 4,320,000).")
                .defineInRange("fuelUnitsPerBar", 4_320_000L, 1_200L, 1_000_000_000L);
        MIN_FUEL_UNITS_PER_TICK = builder
                .comment("Fuel sub-units consumed per tick at 10% power (default: 270 -> 16,000 ticks / bar = 960 TFE net/bar).")
                .defineInRange("minFuelUnitsPerTick", 270, 1, 1_000_000);
        MAX_FUEL_UNITS_PER_TICK = builder
                .comment("Fuel sub-units consumed per tick at 100% power (default: 3,600 -> 1,200 ticks / bar = 576 TFE net/bar).")
                .defineInRange("maxFuelUnitsPerTick", 3_600, 1, 10_000_000);
        CONDENSATE_YIELD_PER_BAR = builder
                .comment("Reality Condensate produced per 1 full Zenith Bar burned during GENERATING (default: 1).")
                .defineInRange("condensateYieldPerBar", 1, 1, 16);

        PORT_THROUGHPUT_PER_TICK = builder
                .comment("Maximum FE/t exported by each of the 4 Zenith Energy Output Ports (default: 250 TFE/t, 1 PFE/t aggregate).")
                .defineInRange("portThroughputPerTick", 1_000_000_000_000_000L, 1_000_000L, Long.MAX_VALUE);
        INITIAL_VALIDATION_BUDGET = builder
                .comment("Maximum positions validated per tick during initial formation (default: 512).")
                .defineInRange("initialValidationBudgetPerTick", 512, 64, 16_384);
        PERIODIC_AUDIT_BUDGET = builder
                .comment("Maximum positions audited per tick while already formed (default: 64).")
                .defineInRange("periodicAuditBudgetPerTick", 64, 16, 4096);
        builder.pop();
        SPEC = new StartupConfigSpec(builder.build());
    }

    private ZenithConfig() {
    }

    /**
     * Returns the fallback when the spec is not loaded or when get() throws IllegalStateException.
     * Each caller passes the same default as the matching defineInRange, so change both together.
     */
    private static int getInt(ForgeConfigSpec.IntValue val, int fallback) {
        try {
            return SPEC.isLoaded() ? val.get() : fallback;
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    private static long getLong(ForgeConfigSpec.LongValue val, long fallback) {
        try {
            return SPEC.isLoaded() ? val.get() : fallback;
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    /**
     * This fallback, 5,000,000,000,000,000, equals the spec default.
     */
    public static long energyCapacity() {
        return getLong(ENERGY_CAPACITY, 5_000_000_000_000_000L);
    }

    public static long ignitionEnergyCost() {
        return getLong(IGNITION_ENERGY_COST, 10_000_000_000L);
    }

    public static int ignitionTicks() {
        return getInt(IGNITION_TICKS, 100);
    }

    /** Minimum FE/t during IGNITION. */
    public static long ignitionFEPerTick() {
        // Spreads the ignition cost evenly over the ignition ticks using integer division. With
        // the defaults, 10,000,000,000 / 100 = 100,000,000 FE/t. Any remainder is dropped, and the
        // outer max keeps the rate at 1 or more.
        return Math.max(1L, ignitionEnergyCost() / Math.max(1, ignitionTicks()));
    }

    public static int accelerationTicks() {
        return getInt(ACCELERATION_TICKS, 120);
    }

    public static int convergenceTicks() {
        return getInt(CONVERGENCE_TICKS, 80);
    }

    public static int cooldownTicks() {
        return getInt(COOLDOWN_TICKS, 60);
    }

    public static long fuelUnitsPerBar() {
        return getLong(FUEL_UNITS_PER_BAR, 4_320_000L);
    }

    public static int condensateYieldPerBar() {
        return getInt(CONDENSATE_YIELD_PER_BAR, 1);
    }

    public static long fuelUnitsPerCondensate() {
        // Integer division: with defaults 4,320,000 / 1 = 4,320,000 units per condensate; at the
        // maximum yield of 16 it is 270,000.
        return Math.max(1L, fuelUnitsPerBar() / Math.max(1, condensateYieldPerBar()));
    }

    public static long portThroughputPerTick() {
        return getLong(PORT_THROUGHPUT_PER_TICK, 1_000_000_000_000_000L);
    }

    /** Sum of all 4 ports' per-tick caps, saturated at {@link Long#MAX_VALUE}. */
    public static long aggregateThroughputPerTick() {
        long perPort = portThroughputPerTick();
        // Compares against Long.MAX_VALUE / 4 before multiplying, so the product cannot wrap. With
        // the default the sum is 1,000,000,000,000,000 × 4 = 4,000,000,000,000,000.
        if (perPort > Long.MAX_VALUE / 4L) {
            return Long.MAX_VALUE;
        }
        return perPort * 4L;
    }

    public static int initialValidationBudget() {
        return getInt(INITIAL_VALIDATION_BUDGET, 512);
    }

    public static int periodicAuditBudget() {
        return getInt(PERIODIC_AUDIT_BUDGET, 64);
    }

    public static int clampPowerPercent(int powerPercent) {
        // Examples: 5 becomes 10, 150 becomes 100, and any negative value becomes 10.
        return Math.max(10, Math.min(100, powerPercent));
    }

    /** Linear interpolation between min and max gross generation. */
    public static long grossFEPerTick(int powerPercent) {
        int p = clampPowerPercent(powerPercent);
        long minGross = getLong(MIN_GROSS_FE_PER_TICK, 62_000_000_000L);
        long maxGross = getLong(MAX_GROSS_FE_PER_TICK, 500_000_000_000L);
        // Multiplies before dividing, so the ends hit min and max exactly. At 55%: 62,000,000,000
        // + 438,000,000,000 × 45 / 90 = 281,000,000,000 FE/t.
        return minGross + ((maxGross - minGross) * (p - 10L) / 90L);
    }

    /** FE/t drained internally just to sustain containment. */
    public static long maintenanceFEPerTick(int powerPercent) {
        int p = clampPowerPercent(powerPercent);
        long perPct = getLong(MAINTENANCE_FE_PER_PERCENT, 200_000_000L);
        // The percent is widened to long before multiplying. At 55%: 200,000,000 × 55 =
        // 11,000,000,000 FE/t.
        return perPct * (long) p;
    }

    /** Gross generation minus maintenance, never negative. */
    public static long netFEPerTick(int powerPercent) {
        // At 55%: 281,000,000,000 − 11,000,000,000 = 270,000,000,000 FE/t. The max returns 0
        // whenever maintenance exceeds gross.
        return Math.max(0L, grossFEPerTick(powerPercent) - maintenanceFEPerTick(powerPercent));
    }

    public static int fuelUnitsPerTick(int powerPercent) {
        int p = clampPowerPercent(powerPercent);
        int minFuel = getInt(MIN_FUEL_UNITS_PER_TICK, 270);
        int maxFuel = getInt(MAX_FUEL_UNITS_PER_TICK, 3_600);
        // The product is computed in long before the cast back to int. At 55%: 270 + 3,330 × 45 /
        // 90 = 1,935 units per tick; 10% gives exactly 270 and 100% exactly 3,600.
        return (int) (minFuel + ((long) (maxFuel - minFuel) * (p - 10) / 90L));
    }

    /** Ticks a bar survives at the given power setting. */
    public static long ticksPerBar(int powerPercent) {
        // Integer division drops leftover units. At 55%: 4,320,000 / 1,935 = 2,232 ticks, with
        // 1,080 units uncounted.
        return fuelUnitsPerBar() / Math.max(1, fuelUnitsPerTick(powerPercent));
    }

    /** Net FE produced by one bar at the given power setting. */
    public static long netEnergyPerBar(int powerPercent) {
        // At 55%: 2,232 × 270,000,000,000 = 602,640,000,000,000 FE from one bar.
        return ticksPerBar(powerPercent) * netFEPerTick(powerPercent);
    }
}
