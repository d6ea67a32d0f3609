/*
 * Builds one Forge config spec in a static initialiser. Liquefier values sit under a liquefier
 * section and reactor values under a reactor section, which holds one subsection per fuel
 * injection mode whose values fill the three parallel arrays. Each define gives a default and an
 * inclusive range, and SPEC is built last, after every field has been assigned.
 */
package net.soltatra.chaosmod.stellar;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server settings for the Stellar Liquefier and Stellar Reactor. StellarContent.register registers
 * them as a SERVER config (chaosmod-stellar-energy.toml).
 */
public final class StellarConfig
{
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.LongValue IGNITION_FE;
    public static final ForgeConfigSpec.IntValue IGNITION_FLUID, FORMATION_TICKS;
    public static final ForgeConfigSpec.LongValue LIQUEFIER_BUFFER, LIQUEFIER_INPUT, LIQUEFIER_FE;
    public static final ForgeConfigSpec.IntValue LIQUEFIER_TANK, LIQUEFIER_TICKS, LIQUEFIER_YIELD;
    public static final ForgeConfigSpec.LongValue DARKLIGHT_LIQUEFIER_FE;
    public static final ForgeConfigSpec.IntValue DARKLIGHT_LIQUEFIER_TICKS, DARKLIGHT_LIQUEFIER_YIELD;
    public static final ForgeConfigSpec.LongValue REACTOR_BUFFER, REACTOR_INPUT, REACTOR_EXPORT;
    public static final ForgeConfigSpec.IntValue REACTOR_TANK;
    /**
     * Index 0, 1 and 2 are the low, normal and high injection modes (FuelInjection LOW/NORMAL/HIGH).
     * FUEL_TICKS is how long one 1000 mB bucket lasts, GENERATION the FE/t made meanwhile and
     * STABILITY_WORK the stabilizer work per tick.
     */
    public static final ForgeConfigSpec.IntValue[] STABILITY_WORK = new ForgeConfigSpec.IntValue[3];
    public static final ForgeConfigSpec.IntValue[] FUEL_TICKS = new ForgeConfigSpec.IntValue[3];
    public static final ForgeConfigSpec.LongValue[] GENERATION = new ForgeConfigSpec.LongValue[3];

    /**
     * Every final field is assigned exactly once in this block, and this must happen before SPEC
     * is built.
     */
    static
    {
        var b = new ForgeConfigSpec.Builder();
        b.comment("Stellar Liquefier (3x3x3)").push("liquefier");
        LIQUEFIER_BUFFER = b.defineInRange("energyBuffer", 64_000_000L, 1, 1_000_000_000_000L);
        LIQUEFIER_INPUT = b.defineInRange("energyInputPerTick", 1_000_000L, 1, 1_000_000_000_000L);
        // The minimum of 1000 mB keeps the tank able to hold at least one bucket.
        LIQUEFIER_TANK = b.defineInRange("tankCapacity", 16_000, 1000, 1_000_000_000);
        LIQUEFIER_FE = b.comment("FE per tick while a Stellar bar liquefies.")
                .defineInRange("energyPerTick", 20_000L, 1, 1_000_000_000L);
        LIQUEFIER_TICKS = b.defineInRange("ticksPerBar", 1200, 1, 72_000);
        LIQUEFIER_YIELD = b.comment("mB of Stellar Liquid per bar.")
                .defineInRange("liquidPerBar", 1000, 1, 64_000);
        DARKLIGHT_LIQUEFIER_FE = b.comment("FE per tick while a Darklight bar liquefies.")
                .defineInRange("darklightEnergyPerTick", 40_000L, 1, 1_000_000_000L);
        DARKLIGHT_LIQUEFIER_TICKS = b.defineInRange("darklightTicksPerBar", 100, 1, 72_000);
        DARKLIGHT_LIQUEFIER_YIELD = b.comment("mB of Darklight Liquid per bar.")
                .defineInRange("darklightLiquidPerBar", 250, 1, 64_000);
        b.pop();

        b.comment("Stellar Reactor (11x11x11)").push("reactor");
        REACTOR_BUFFER = b.defineInRange("energyBuffer", 2_000_000_000L, 1, 1_000_000_000_000_000L);
        REACTOR_INPUT = b.defineInRange("energyInputPerTick", 10_000_000L, 1, 1_000_000_000_000L);
        REACTOR_TANK = b.defineInRange("tankCapacity", 64_000, 1000, 1_000_000_000);
        REACTOR_EXPORT = b.comment("FE per tick each reactor energy port moves.")
                .defineInRange("exportPerPortPerTick", 1_000_000L, 1, 1_000_000_000_000L);
        // Both ignition costs allow 0, unlike the buffers and rates, which need at least 1.
        IGNITION_FE = b.defineInRange("ignitionEnergy", 50_000_000L, 0, 1_000_000_000_000L);
        IGNITION_FLUID = b.defineInRange("ignitionLiquid", 1000, 0, 1_000_000);
        FORMATION_TICKS = b.comment("Ticks of the formation ramp after ignition.")
                .defineInRange("formationTicks", 200, 1, 72_000);
        // These four arrays are parallel: index i gives the subsection name and the defaults for
        // mode i.
        String[] names = {"low", "normal", "high"};
        int[] work = {25, 100, 200};
        int[] ticks = {1200, 300, 150};
        long[] generation = {80_000L, 360_000L, 800_000L};
        // Each pass pushes a subsection inside reactor, so keys read as reactor.low.ticksPerBucket
        // and so on, and pops it before the next mode.
        for (int i = 0; i < 3; i++)
        {
            b.push(names[i]);
            STABILITY_WORK[i] = b.defineInRange("stabilityWorkPerTick", work[i], 0, 1_000_000);
            FUEL_TICKS[i] = b.comment("Ticks one 1000 mB bucket lasts.")
                    .defineInRange("ticksPerBucket", ticks[i], 1, 7_200_000);
            // With the defaults, one bucket yields 80,000 x 1200 = 96,000,000 FE on low, 360,000 x
            // 300 = 108,000,000 FE on normal and 800,000 x 150 = 120,000,000 FE on high.
            GENERATION[i] = b.defineInRange("generationPerTick", generation[i], 0, 1_000_000_000_000L);
            b.pop();
        }
        // Closes the reactor section pushed above; an unbalanced push or pop would put later keys
        // in the wrong section.
        b.pop();
        SPEC = b.build();
    }

    private StellarConfig()
    {
    }
}
