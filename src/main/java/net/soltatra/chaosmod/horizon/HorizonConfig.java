/*
 * Builds the server config spec for the event horizon forge: six bounded values in the
 * eventHorizonForge section, read through these static fields and registered by
 * HorizonContent.register.
 */
package net.soltatra.chaosmod.horizon;

import net.minecraftforge.common.ForgeConfigSpec;

public final class HorizonConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.LongValue ENERGY_CAPACITY;
    public static final ForgeConfigSpec.LongValue ENERGY_INPUT;
    public static final ForgeConfigSpec.LongValue SINGULARITY_MASS;
    public static final ForgeConfigSpec.IntValue FLUID_CAPACITY;
    public static final ForgeConfigSpec.IntValue VALIDATION_WORK;
    public static final ForgeConfigSpec.IntValue AUDIT_WORK;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("eventHorizonForge");
        ENERGY_CAPACITY = builder.defineInRange("energyCapacity", 8_000_000_000L, 1L, 1_000_000_000_000_000L);
        ENERGY_INPUT = builder.comment("Shared FE/t input budget across every port.")
            .defineInRange("energyInputPerTick", 16_000_000L, 1L, 1_000_000_000_000L);
        // The 16,000 minimum equals the fluid one singularity_condensation run uses, so the tank
        // can always hold at least one batch.
        FLUID_CAPACITY = builder.defineInRange("darklightTankCapacity", 128_000, 16_000, 1_000_000_000);
        SINGULARITY_MASS = builder.comment("Mass units in a newly manufactured Black Hole; internally stored as milli-units.")
            .defineInRange("newSingularityMass", 1_024L, 1L, 1_000_000_000L);
        // Per-tick work budgets: validation ranges from 16 to 8192 with a default of 256, and
        // auditing from 1 to 1024 with a default of 32.
        VALIDATION_WORK = builder.defineInRange("validationBlocksPerTick", 256, 16, 8192);
        AUDIT_WORK = builder.defineInRange("cachedBlocksAuditedPerTick", 32, 1, 1024);
        builder.pop();
        SPEC = builder.build();
    }

    private HorizonConfig() {}
}
