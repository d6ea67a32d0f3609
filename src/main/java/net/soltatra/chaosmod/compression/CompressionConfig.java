/*
 * Builds the server config spec for compression: unit ratios, durations and energy costs for each
 * level, plus energy storage and input limits and bounds on material types and validation work per
 * tick.
 */
package net.soltatra.chaosmod.compression;

import net.minecraftforge.common.ForgeConfigSpec;

public final class CompressionConfig {
    public static final ForgeConfigSpec SPEC;
    /**
     * In all three per-level arrays, index 0 holds level one and index 1 holds level two.
     */
    public static final ForgeConfigSpec.LongValue[] UNITS = new ForgeConfigSpec.LongValue[2];
    public static final ForgeConfigSpec.LongValue[] FE = new ForgeConfigSpec.LongValue[2];
    public static final ForgeConfigSpec.IntValue[] TICKS = new ForgeConfigSpec.IntValue[2];
    public static final ForgeConfigSpec.LongValue CAPACITY, INPUT;
    public static final ForgeConfigSpec.IntValue TYPES, VALIDATION_WORK;
    static {
        var b = new ForgeConfigSpec.Builder();
        // The comment attaches to the next definition, the level-one units value.
        b.comment("Changing unit ratios also changes the meaning of existing level-tagged Compressed Matter; back up worlds before adjusting.");
        UNITS[0] = b.defineInRange("levelOneUnits", 1_000_000L, 2L, 144_115_188_075_855_871L);
        UNITS[1] = b.defineInRange("levelTwoUnits", 1_000_000_000L, 2L, 144_115_188_075_855_871L);
        TICKS[0] = b.defineInRange("levelOneTicks", 1200, 1, 1_000_000);
        TICKS[1] = b.defineInRange("levelTwoTicks", 12000, 1, 1_000_000);
        FE[0] = b.defineInRange("levelOneFEPerTick", 800_000L, 1L, 9_223_372_036_854L);
        FE[1] = b.defineInRange("levelTwoFEPerTick", 8_000_000L, 1L, 9_223_372_036_854L);
        CAPACITY = b.defineInRange("energyCapacity", 20_000_000_000L, 1L, Long.MAX_VALUE);
        INPUT = b.defineInRange("energyInputPerTick", 32_000_000L, 1L, Long.MAX_VALUE);
        TYPES = b.comment("Technical bound on distinct virtual material types, not stored units.").defineInRange("materialTypes", 1024, 1, 65536);
        VALIDATION_WORK = b.defineInRange("validationCellsPerTick", 256, 1, 100_000);
        SPEC = b.build();
    }
    private CompressionConfig() {}
    /**
     * Clamps the level into the two slots: level 1 or below reads index 0 and level 2 or above
     * reads index 1. For example, level 5 gives min(1, 4) = 1.
     */
    public static long units(int level) { return UNITS[Math.max(0, Math.min(1, level - 1))].get(); }
}
