/*
 * Builds the server config spec for the generator: one section holding seven bounded values. Each
 * value is declared in the static block between push and pop, and SPEC is built last.
 * PlasmaContent registers SPEC as a server config, so the values are read per world, not per
 * client.
 */
package net.soltatra.chaosmod.plasma;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server-side tuning for the Darklight Plasma Generator.
 */
public final class PlasmaConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.LongValue ENERGY_CAPACITY;
    public static final ForgeConfigSpec.LongValue DARKLIGHT_MAX_FE;
    public static final ForgeConfigSpec.LongValue STELLAR_MAX_FE;
    public static final ForgeConfigSpec.IntValue TANK_CAPACITY;
    public static final ForgeConfigSpec.IntValue DARKLIGHT_FUEL_RATE;
    public static final ForgeConfigSpec.IntValue STELLAR_FUEL_RATE;
    public static final ForgeConfigSpec.LongValue PORT_EXPORT_RATE;

    static {
        // Everything defined between push and pop lands under the darklight_plasma_generator
        // section, for example darklight_plasma_generator.energyCapacity.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("darklight_plasma_generator");
        ENERGY_CAPACITY = b.comment(
                        "Internal FE buffer capacity of the Darklight Plasma Generator (default: 1 TFE).")
                .defineInRange("energyCapacity", 10_000_000_000_000L, 1_000_000L, Long.MAX_VALUE);
        DARKLIGHT_MAX_FE = b.comment(
                        "Max base FE/t produced in Darklight Reaction at 100% saturation (default: 24 MFE/t).")
                .defineInRange("darklightMaxEnergyPerTick", 24_000_000L, 1_000L, 1_000_000_000L);
        STELLAR_MAX_FE = b.comment(
                        "Max base FE/t produced in Stellar Resonance at 100% saturation (default: 32 MFE/t).")
                .defineInRange("stellarMaxEnergyPerTick", 256_000_000L, 1_000L, 1_000_000_000L);
        TANK_CAPACITY = b.comment(
                        "Capacity in mB for each internal fluid tank (default: 64,000 mB).")
                .defineInRange("tankCapacity", 64_000, 1_000, 1_000_000);
        DARKLIGHT_FUEL_RATE = b.comment(
                        "Max Darklight Liquid consumed per tick at 100% saturation in mB (default: 50 mB/t).")
                .defineInRange("darklightFuelRate", 50, 1, 10_000);
        STELLAR_FUEL_RATE = b.comment(
                        "Max Stellar Liquid consumed per tick at 100% saturation in Stellar Resonance in mB (default: 15 mB/t).")
                .defineInRange("stellarFuelRate", 15, 1, 10_000);
        PORT_EXPORT_RATE = b.comment(
                        "Max FE/t that each Energy Output Port can export to connected neighbors (default: 32 MFE/t).")
                .defineInRange("portExportRate", 256_000_000L, 1_000L, 1_000_000_000L);
        b.pop();
        // SPEC can only be built after every value is defined, since later defines would not be
        // part of the built spec.
        SPEC = b.build();
    }

    private PlasmaConfig() {}
}
