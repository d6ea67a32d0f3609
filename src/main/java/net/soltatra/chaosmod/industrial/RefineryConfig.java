/*
 * Builds one ForgeConfigSpec of refinery limits in a static block. Each value gets a default and
 * an inclusive range, and SPEC is built only after every value is defined, so it covers all of
 * them. The rest of the code reads settings through these static handles.
 */
package net.soltatra.chaosmod.industrial;

import net.minecraftforge.common.ForgeConfigSpec;

public final class RefineryConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue MIN,
            VALIDATION_WORK,
            AUDIT_WORK,
            PROCESSING_WORK,
            CACHE_ENTRIES,
            MATERIAL_CAPACITY,
            ENERGY_CAPACITY,
            STABILITY_CAPACITY,
            ITEMS_PER_PORT;

    /**
     * Long values are used because the energy amounts exceed the int range. The buffer default,
     * for example, is 100000000000000.
     */
    public static final ForgeConfigSpec.LongValue ENERGY_PER_UNIT, ENERGY_PER_PORT, BUFFER;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Each call takes a key, a default, a minimum and a maximum. This one defaults to 5 within
        // the range 5..31.
        MIN = b.defineInRange("minimumDimension", 5, 5, 31);
        VALIDATION_WORK = b.defineInRange("validationWorkPerTick", 4096, 64, 1000000);
        AUDIT_WORK = b.defineInRange("auditWorkPerTick", 256, 16, 65536);
        PROCESSING_WORK = b.defineInRange("chamberVisitsPerTick", 4096, 16, 1000000);
        // The attached text is saved as a comment next to the key in the config file.
        CACHE_ENTRIES = b.comment(
                        "Technical memory guard, not a dimension limit. Increase for exceptionally dense structures.")
                .defineInRange("cachedComponentBudget", 2000000, 4096, 16000000);
        MATERIAL_CAPACITY = b.defineInRange("chambersPerMaterialUnit", 4, 1, 256);
        ENERGY_CAPACITY = b.defineInRange("chambersPerEnergyUnit", 4, 1, 256);
        STABILITY_CAPACITY = b.defineInRange("chambersPerStabilityUnit", 6, 1, 256);
        ITEMS_PER_PORT = b.defineInRange("itemsPerPortPerTick", 32768, 1, 1000000);
        ENERGY_PER_UNIT = b.comment(
                        "FE/t per distribution unit at Stellar; scales with refiner energy cost by tier.")
                .defineInRange("stellarEnergyPerUnit", 800000L, 1L, 1000000000L);
        ENERGY_PER_PORT = b.defineInRange("stellarEnergyPerPort", 64000000L, 1L, 100000000000L);
        BUFFER = b.comment("Shared buffer; fixed capacity preserves energy through core replacement.")
                .defineInRange("energyBuffer", 100000000000000L, 1L, 1000000000000000L);
        SPEC = b.build();
    }

    /**
     * The private constructor blocks instances, since every member is static.
     */
    private RefineryConfig() {}
}
