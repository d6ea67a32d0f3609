/*
 * Defines the server config for Stellar Energy Matrix performance limits, per-tier Cell
 * capacities, Coil transfer rates and legacy port throughputs, and exposes each value through a
 * static getter. The static block builds every value under four sections and wraps the result in a
 * StartupConfigSpec. When a load event arrives for this spec, migrateCoilDefaults replaces Coil
 * rates that still equal one of two older default sets and writes a revision marker. The spec's
 * afterReload is then called, but only if the migration reports a change. Until the spec is
 * loaded, each getter returns a hard-coded fallback.
 */
package net.soltatra.chaosmod.matrix;

import com.electronwill.nightconfig.core.CommentedConfig;

import net.soltatra.chaosmod.config.StartupConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Server configuration for the Stellar Energy Matrix.
 */
@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MatrixConfig {
    /**
     * Assigned once, at the end of the static block; onConfigLoading compares the event's spec to
     * it by identity.
     */
    public static final StartupConfigSpec SPEC;

    /** Current Coil defaults (FE/t): 5% of a standard same-tier Cell per tick. */
    private static final long[] DEFAULT_COIL_RATES = {
            5_000_000_000L, 250_000_000_000L, 5_000_000_000_000L, 50_000_000_000_000L, 450_000_000_000_000_000L
    };

    /**
     * The migration reads these as dotted paths such as "transfer_coils.stellarTransfer", so the
     * names must match the defineInRange keys below and keep the same tier order as the rate
     * tables.
     */
    private static final String[] COIL_KEYS = {
            "stellarTransfer", "darklightTransfer", "novaTransfer", "zenithTransfer", "chaosTransfer"
    };
    /**
     * Replaced defaults. A stored rate equal to the entry at the same tier index is upgraded to
     * DEFAULT_COIL_RATES.
     */
    private static final long[] PREVIOUS_COIL_RATES = {
            16_000_000L, 256_000_000L, 8_000_000_000L, 10_000_000_000_000L, 100_000_000_000_000_000L
    };
    /**
     * The earliest default set. It is matched the same way as PREVIOUS_COIL_RATES, so configs from
     * either generation are upgraded.
     */
    private static final long[] ORIGINAL_COIL_RATES = {
            1_000_000L, 8_000_000L, 64_000_000L, 512_000_000L, 4_096_000_000L
    };
    /**
     * Raw dotted path to the marker. No spec handle is kept for it, so it is read and written only
     * by this path.
     */
    private static final String BALANCE_REVISION_KEY = "transfer_coils.balanceRevision";
    /**
     * Migration runs while the stored marker is below this value. The spec default is one less, so
     * a marker still at its default of 1 triggers a single migration pass.
     */
    private static final int CURRENT_BALANCE_REVISION = 2;

    /**
     * Work budgets and size limits. The ranges are enforced by the spec, so for example
     * minimumDimension always reads between 5 and 64 once loaded.
     */
    private static final ForgeConfigSpec.IntValue VALIDATE_WORK_BUDGET;
    private static final ForgeConfigSpec.IntValue AUDIT_WORK_BUDGET;
    private static final ForgeConfigSpec.IntValue MEMORY_GUARD_ENTRIES;
    private static final ForgeConfigSpec.IntValue MIN_DIMENSION;

    private static final ForgeConfigSpec.LongValue CELL_STELLAR;
    private static final ForgeConfigSpec.LongValue CELL_DARKLIGHT;
    private static final ForgeConfigSpec.LongValue CELL_NOVA;
    private static final ForgeConfigSpec.LongValue CELL_ZENITH;
    private static final ForgeConfigSpec.LongValue CELL_CHAOS;

    private static final ForgeConfigSpec.LongValue COIL_STELLAR;
    private static final ForgeConfigSpec.LongValue COIL_DARKLIGHT;
    private static final ForgeConfigSpec.LongValue COIL_NOVA;
    private static final ForgeConfigSpec.LongValue COIL_ZENITH;
    private static final ForgeConfigSpec.LongValue COIL_CHAOS;

    private static final ForgeConfigSpec.LongValue PORT_STELLAR;
    private static final ForgeConfigSpec.LongValue PORT_DARKLIGHT;
    private static final ForgeConfigSpec.LongValue PORT_NOVA;
    private static final ForgeConfigSpec.LongValue PORT_ZENITH;
    private static final ForgeConfigSpec.LongValue PORT_CHAOS;

    static {
        // Each push/pop pair prefixes keys with its section name. The migration depends on the
        // "transfer_coils" prefix.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("Stellar Energy Matrix performance and scalability settings").push("performance");
        // Upper bound 1 << 24 = 16,777,216 positions per tick. The lower bound is 256.
        VALIDATE_WORK_BUDGET = b.comment("Maximum block positions processed per server tick while validating a Stellar Energy Matrix.")
                .defineInRange("validationWorkBudgetPerTick", 65_536, 256, 1 << 24);
        AUDIT_WORK_BUDGET = b.comment("Maximum block positions checked per server tick during background structure integrity audits.")
                .defineInRange("auditWorkBudgetPerTick", 8_192, 64, 1 << 22);
        // Upper bound 1 << 26 = 67,108,864 tracked positions. The default of 4,194,304 is 1 << 22.
        MEMORY_GUARD_ENTRIES = b.comment("Safety cap on tracked internal positions per Stellar Energy Matrix instance to protect server RAM.")
                .defineInRange("memoryGuardEntries", 4_194_304, 4_096, 1 << 26);
        MIN_DIMENSION = b.comment("Minimum outer dimension (X, Y, Z) for a valid Stellar Energy Matrix.")
                .defineInRange("minimumDimension", 5, 5, 64);
        b.pop();

        b.comment("Capacitor Cell energy capacity per tier (FE, matching monoblock batteries)").push("capacitor_cells");
        CELL_STELLAR = b.defineInRange("stellarCellCapacity", 100_000_000_000L, 1_000L, Long.MAX_VALUE);
        CELL_DARKLIGHT = b.defineInRange("darklightCellCapacity", 5_000_000_000_000L, 1_000L, Long.MAX_VALUE);
        CELL_NOVA = b.defineInRange("novaCellCapacity", 100_000_000_000_000L, 1_000L, Long.MAX_VALUE);
        CELL_ZENITH = b.defineInRange("zenithCellCapacity", 1_000_000_000_000_000L, 1_000L, Long.MAX_VALUE);
        // The default 9,000,000,000,000,000,000 is just below Long.MAX_VALUE (about 9.22e18), so
        // it still fits in a long.
        CELL_CHAOS = b.defineInRange("chaosCellCapacity", 9_000_000_000_000_000_000L, 1_000L, Long.MAX_VALUE);
        b.pop();

        b.comment("Energy Transfer Coil rate per tier (FE/t). Defaults move 5% of a standard same-tier Cell per tick.")
                .push("transfer_coils");
        // The default is CURRENT_BALANCE_REVISION - 1 = 1, which lets migration run once on a file
        // that does not yet hold revision 2.
        b.comment("Managed balance migration marker. Known old defaults are upgraded once; custom rates are preserved.")
                .defineInRange("balanceRevision", CURRENT_BALANCE_REVISION - 1, 1, Integer.MAX_VALUE);
        COIL_STELLAR = b.defineInRange("stellarTransfer", DEFAULT_COIL_RATES[0], 100L, Long.MAX_VALUE);
        COIL_DARKLIGHT = b.defineInRange("darklightTransfer", DEFAULT_COIL_RATES[1], 100L, Long.MAX_VALUE);
        COIL_NOVA = b.defineInRange("novaTransfer", DEFAULT_COIL_RATES[2], 100L, Long.MAX_VALUE);
        COIL_ZENITH = b.defineInRange("zenithTransfer", DEFAULT_COIL_RATES[3], 100L, Long.MAX_VALUE);
        COIL_CHAOS = b.defineInRange("chaosTransfer", DEFAULT_COIL_RATES[4], 100L, Long.MAX_VALUE);
        b.pop();

        b.comment("Legacy per-port settings retained for configuration compatibility. Active port limits use the total connected Coil rate.")
                .push("energy_ports");
        PORT_STELLAR = b.defineInRange("stellarPortThroughput", 32_000_000L, 100L, Long.MAX_VALUE);
        PORT_DARKLIGHT = b.defineInRange("darklightPortThroughput", 512_000_000L, 100L, Long.MAX_VALUE);
        PORT_NOVA = b.defineInRange("novaPortThroughput", 16_000_000_000L, 100L, Long.MAX_VALUE);
        PORT_ZENITH = b.defineInRange("zenithPortThroughput", 20_000_000_000_000L, 100L, Long.MAX_VALUE);
        PORT_CHAOS = b.defineInRange("chaosPortThroughput", 200_000_000_000_000_000L, 100L, Long.MAX_VALUE);
        b.pop();
        // Wrapping must come last, after every section has been pushed and popped, so the built
        // spec contains all values.
        SPEC = new StartupConfigSpec(b.build());
    }

    private MatrixConfig() {
    }

    /**
     * The MOD bus delivers loading events for every config of the mod. The identity check limits
     * migration to this spec's data.
     */
    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() == SPEC && migrateCoilDefaults(event.getConfig().getConfigData())) {
            SPEC.afterReload();
        }
    }

    /**
     * Returns false without changes if the marker is a number of 2 or more. Otherwise each tier
     * whose stored number equals its previous or original default gets the new default, and
     * custom, missing or non-numeric values are kept. The marker is then set to 2 and the method
     * returns true, even when no rate changed. Example: stellarTransfer 16,000,000 becomes
     * 5,000,000,000, while 999 stays 999.
     */
    static boolean migrateCoilDefaults(CommentedConfig config) {
        Object marker = config.get(BALANCE_REVISION_KEY);
        // A missing or non-numeric marker counts as not yet migrated.
        if (marker instanceof Number number && number.longValue() >= CURRENT_BALANCE_REVISION) {
            return false;
        }
        for (int tier = 0; tier < COIL_KEYS.length; tier++) {
            String key = "transfer_coils." + COIL_KEYS[tier];
            Object value = config.get(key);
            // Comparing through longValue() lets a value stored as either Integer or Long match
            // the long tables.
            if (value instanceof Number number
                    && (number.longValue() == PREVIOUS_COIL_RATES[tier] || number.longValue() == ORIGINAL_COIL_RATES[tier])) {
                config.set(key, DEFAULT_COIL_RATES[tier]);
            }
        }
        // The marker is written after the loop. A later call therefore returns false, and a rate
        // deliberately set back to an old default survives.
        config.set(BALANCE_REVISION_KEY, CURRENT_BALANCE_REVISION);
        return true;
    }

    // Helpers used by the logic code, guarding against the config spec not yet being loaded.
    private static int getOrDefault(ForgeConfigSpec.IntValue v, int fallback) {
        try {
            // The fallback is used both when the spec reports it is not loaded and when reading
            // throws IllegalStateException.
            return SPEC.isLoaded() ? v.get() : fallback;
        } catch (IllegalStateException e) {
            return fallback;
        }
    }

    private static long getOrDefault(ForgeConfigSpec.LongValue v, long fallback) {
        try {
            return SPEC.isLoaded() ? v.get() : fallback;
        } catch (IllegalStateException e) {
            return fallback;
        }
    }

    /**
     * These fallback literals repeat the spec defaults above and must be changed together with
     * them. The same applies to the Cell and port getters.
     */
    public static int validateWorkBudget() { return getOrDefault(VALIDATE_WORK_BUDGET, 65_536); }
    /** Per-tick background audit allowance. */
    public static int auditWorkBudget() { return getOrDefault(AUDIT_WORK_BUDGET, 8_192); }
    public static int memoryGuardEntries() { return getOrDefault(MEMORY_GUARD_ENTRIES, 4_194_304); }
    public static int minDimension() { return getOrDefault(MIN_DIMENSION, 5); }

    public static long cellCapacityStellar() { return getOrDefault(CELL_STELLAR, 100_000_000_000L); }
    public static long cellCapacityDarklight() { return getOrDefault(CELL_DARKLIGHT, 5_000_000_000_000L); }
    public static long cellCapacityNova() { return getOrDefault(CELL_NOVA, 100_000_000_000_000L); }
    public static long cellCapacityZenith() { return getOrDefault(CELL_ZENITH, 1_000_000_000_000_000L); }
    public static long cellCapacityChaos() { return getOrDefault(CELL_CHAOS, 9_000_000_000_000_000_000L); }

    /**
     * The Coil fallbacks read DEFAULT_COIL_RATES, the same array used for the spec defaults, so
     * both stay in step.
     */
    public static long coilTransferStellar() { return getOrDefault(COIL_STELLAR, DEFAULT_COIL_RATES[0]); }
    public static long coilTransferDarklight() { return getOrDefault(COIL_DARKLIGHT, DEFAULT_COIL_RATES[1]); }
    public static long coilTransferNova() { return getOrDefault(COIL_NOVA, DEFAULT_COIL_RATES[2]); }
    public static long coilTransferZenith() { return getOrDefault(COIL_ZENITH, DEFAULT_COIL_RATES[3]); }
    public static long coilTransferChaos() { return getOrDefault(COIL_CHAOS, DEFAULT_COIL_RATES[4]); }

    /**
     * Port values are still readable here even though the section comment marks them as legacy.
     */
    public static long portThroughputStellar() { return getOrDefault(PORT_STELLAR, 32_000_000L); }
    public static long portThroughputDarklight() { return getOrDefault(PORT_DARKLIGHT, 512_000_000L); }
    public static long portThroughputNova() { return getOrDefault(PORT_NOVA, 16_000_000_000L); }
    public static long portThroughputZenith() { return getOrDefault(PORT_ZENITH, 20_000_000_000_000L); }
    public static long portThroughputChaos() { return getOrDefault(PORT_CHAOS, 200_000_000_000_000_000L); }
}
