/*
 * Declares the reprocessor's config values in one ForgeConfigSpec section, each with a default and
 * an allowed range. It also provides a saturating multiply for products of these values that could
 * exceed a long.
 */
package net.soltatra.chaosmod.reprocessor;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ReprocessorConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue WASTE_COST;
    public static final ForgeConfigSpec.IntValue YIELD;
    public static final ForgeConfigSpec.IntValue TICKS;
    public static final ForgeConfigSpec.IntValue VALIDATION_WORK;
    public static final ForgeConfigSpec.IntValue AUDIT_WORK;
    public static final ForgeConfigSpec.LongValue WASTE_PER_LAYER;
    public static final ForgeConfigSpec.LongValue DUST_PER_LAYER;
    public static final ForgeConfigSpec.LongValue ENERGY_CAPACITY;
    public static final ForgeConfigSpec.LongValue ENERGY_INPUT;
    public static final ForgeConfigSpec.LongValue ENERGY_PER_TICK;

    static {
        // All values are defined before build() is called, so SPEC is created last and every
        // static field is set by the time the class finishes loading.
        var builder = new ForgeConfigSpec.Builder();
        builder.push("novaWasteReprocessor");
        WASTE_COST = builder.defineInRange("wastePerOperation", 10_000, 1, 1_000_000_000);
        YIELD = builder.defineInRange("dustPerOperation", 8, 1, 64);
        TICKS = builder.defineInRange("processingTicks", 200, 1, 7_200_000);
        // The long ceilings reach 10^18, so products of these values can overflow a long unless
        // they go through multiply below.
        WASTE_PER_LAYER = builder.defineInRange("wasteCapacityPerLayer", 1_000_000L, 1_000L, 1_000_000_000_000_000L);
        DUST_PER_LAYER = builder.defineInRange("dustCapacityPerLayer", 65_536L, 64L, 1_000_000_000_000_000L);
        ENERGY_CAPACITY = builder.defineInRange("energyCapacity", 2_000_000_000L, 1L, 1_000_000_000_000_000L);
        ENERGY_INPUT = builder.defineInRange("energyInputPerTick", 4_000_000L, 1L, 1_000_000_000_000L);
        ENERGY_PER_TICK = builder.defineInRange("energyPerTick", 320_000L, 1L, 1_000_000_000_000L);
        VALIDATION_WORK = builder.defineInRange("validationBlocksPerTick", 256, 16, 65_536);
        AUDIT_WORK = builder.defineInRange("auditBlocksPerTick", 32, 1, 65_536);
        builder.pop();
        SPEC = builder.build();
    }

    private ReprocessorConfig() {
    }

    // Saturates at Long.MAX_VALUE on overflow; non-positive inputs yield 0.
    public static long multiply(long a, long b) {
        if (a <= 0 || b <= 0) {
            return 0;
        }
        // Dividing first avoids the very overflow it tests for. With b = 2, any a above
        // Long.MAX_VALUE / 2 (4,611,686,018,427,387,903) returns Long.MAX_VALUE, while 1,000,000 ×
        // 3 returns 3,000,000.
        return a > Long.MAX_VALUE / b ? Long.MAX_VALUE : a * b;
    }
}
