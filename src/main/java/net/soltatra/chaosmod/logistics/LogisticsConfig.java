/*
 * Builds the Forge config spec holding the energy one coordinate teleport needs. The default is
 * 100,000,000,000 FE, allowed between 1,000,000 and 10,000,000,000,000.
 */
package net.soltatra.chaosmod.logistics;

import net.minecraftforge.common.ForgeConfigSpec;

public final class LogisticsConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.LongValue TELEPORT_CAPACITY;
    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        TELEPORT_CAPACITY = builder.comment("FE required for one coordinate teleport. Full charge is consumed only on success.")
                .defineInRange("teleportDeviceCapacity", 100_000_000_000L, 1_000_000L, 10_000_000_000_000L);
        // Built after the value is defined, so the spec includes it.
        SPEC = builder.build();
    }
}
