/*
 * Builds the Forge config spec for the matter inversion chamber. It holds one section of
 * machine-wide limits and, nested inside it, safe, balanced and overdriven sections, each with a
 * processing-tick count and a per-tick energy value. The tier values land in TICKS and
 * ENERGY_PER_TICK at index 0, 1 and 2 in that order, and InversionContent.register attaches SPEC
 * as the server config.
 */
package net.soltatra.chaosmod.inversion;

import net.minecraftforge.common.ForgeConfigSpec;

public final class InversionConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.LongValue ENERGY_CAPACITY, ENERGY_INPUT;
    public static final ForgeConfigSpec.IntValue TANK_CAPACITY, STELLAR_COST, DARKLIGHT_COST, ANTIMATTER_YIELD, VALIDATION_WORK, AUDIT_WORK;
    /**
     * Fixed at three entries; index i pairs with ENERGY_PER_TICK[i] and with the i-th name in the
     * static block's names array.
     */
    public static final ForgeConfigSpec.IntValue[] TICKS = new ForgeConfigSpec.IntValue[3];
    public static final ForgeConfigSpec.LongValue[] ENERGY_PER_TICK = new ForgeConfigSpec.LongValue[3];

    static {
        var b = new ForgeConfigSpec.Builder();
        b.push("matterInversionChamber");
        ENERGY_CAPACITY = b.defineInRange("energyCapacity", 2_000_000_000L, 1, 1_000_000_000_000_000L);
        ENERGY_INPUT = b.comment("One shared FE/t input budget across all accepted input paths.")
                .defineInRange("energyInputPerTick", 4_000_000L, 1, 1_000_000_000_000L);
        TANK_CAPACITY = b.defineInRange("capacityPerTank", 128_000, 1000, 1_000_000_000);
        STELLAR_COST = b.defineInRange("stellarLiquidPerOperation", 1000, 1, 1_000_000_000);
        DARKLIGHT_COST = b.defineInRange("darklightLiquidPerOperation", 500, 1, 1_000_000_000);
        ANTIMATTER_YIELD = b.defineInRange("antimatterPerOperation", 1, 1, 64);
        VALIDATION_WORK = b.defineInRange("validationBlocksPerTick", 256, 16, 2197);
        AUDIT_WORK = b.defineInRange("cachedBlocksAuditedPerTick", 32, 1, 2197);
        String[] names = {"safe", "balanced", "overdriven"};
        int[] ticks = {900, 600, 300};
        long[] energy = {300_000L, 600_000L, 1_600_000L};
        // The defaults multiply out, processingTicks × energyPerTick, to 270,000,000 for safe (900
        // × 300,000), 360,000,000 for balanced and 480,000,000 for overdriven.
        for (int i = 0; i < 3; i++) {
            b.push(names[i]);
            TICKS[i] = b.defineInRange("processingTicks", ticks[i], 1, 7_200_000);
            ENERGY_PER_TICK[i] = b.defineInRange("energyPerTick", energy[i], 1, 1_000_000_000_000L);
            // Each tier's push needs this pop so the next tier becomes a sibling section rather
            // than a child of the previous one; the outer pop afterwards closes the chamber
            // section before build.
            b.pop();
        }
        b.pop();
        SPEC = b.build();
    }

    private InversionConfig() {}
}
