/*
 * Declares the server-side settings of the industrial extractor as one Forge config spec, built
 * once when the class is first loaded. Each constant is a handle whose current value is read at
 * run time. ExtractorContent.register installs SPEC as a server config, so the values come from
 * the loaded file rather than from the defaults written here.
 */
package net.soltatra.chaosmod.extractor;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ExtractorConfig
{
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue MIN;
    public static final ForgeConfigSpec.IntValue VALIDATION_WORK;
    public static final ForgeConfigSpec.IntValue AUDIT_WORK;
    public static final ForgeConfigSpec.IntValue PROCESSING_WORK;
    public static final ForgeConfigSpec.IntValue CACHE_ENTRIES;
    public static final ForgeConfigSpec.IntValue MATERIAL_CAPACITY;
    public static final ForgeConfigSpec.IntValue ENERGY_CAPACITY;
    public static final ForgeConfigSpec.IntValue STABILITY_CAPACITY;
    public static final ForgeConfigSpec.IntValue ITEMS_PER_PORT;
    public static final ForgeConfigSpec.LongValue ENERGY_PER_UNIT;
    public static final ForgeConfigSpec.LongValue ENERGY_PER_PORT;
    public static final ForgeConfigSpec.LongValue BUFFER;

    /**
     * Every entry must be defined on the builder before build() runs, and a comment() call
     * attaches to the define that follows it.
     */
    static
    {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Each defineInRange takes key, default, minimum and maximum in that order. Here the
        // default equals the floor, so this setting can only be raised, up to 31.
        MIN = b.defineInRange("minimumDimension", 5, 5, 31);
        VALIDATION_WORK = b.defineInRange("validationWorkPerTick", 4096, 64, 1_000_000);
        AUDIT_WORK = b.defineInRange("auditWorkPerTick", 256, 16, 65_536);
        PROCESSING_WORK = b.defineInRange("chamberVisitsPerTick", 4096, 16, 1_000_000);
        CACHE_ENTRIES = b.comment("Technical memory guard, not a dimension limit.")
                .defineInRange("cachedComponentBudget", 2_000_000, 4_096, 16_000_000);
        MATERIAL_CAPACITY = b.defineInRange("chambersPerMaterialUnit", 4, 1, 256);
        ENERGY_CAPACITY = b.defineInRange("chambersPerEnergyUnit", 4, 1, 256);
        STABILITY_CAPACITY = b.defineInRange("chambersPerStabilityUnit", 6, 1, 256);
        ITEMS_PER_PORT = b.defineInRange("itemsPerPortPerTick", 32_768, 1, 1_000_000);
        ENERGY_PER_UNIT = b.comment("FE/t per Energy Distribution Unit at Stellar; scales with Extraction Core tier.")
                .defineInRange("stellarEnergyPerUnit", 800_000L, 1L, 1_000_000_000L);
        ENERGY_PER_PORT = b.defineInRange("stellarEnergyPerPort", 64_000_000L, 1L, 100_000_000_000L);
        // The long range reaches far beyond Integer.MAX_VALUE, which is why the energy entries use
        // LongValue rather than IntValue.
        BUFFER = b.comment("Shared energy buffer; preserved across Extraction Core upgrades and rebuilds.")
                .defineInRange("energyBuffer", 100_000_000_000_000L, 1L,
                        1_000_000_000_000_000L);
        SPEC = b.build();
    }

    private ExtractorConfig()
    {
    }
}
