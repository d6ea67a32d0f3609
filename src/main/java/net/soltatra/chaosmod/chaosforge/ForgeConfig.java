/*
 * Builds the chaos forge config spec with two exact FE amounts kept as decimal strings and two
 * per-tick check budgets, and exposes getters that fall back to built-in defaults until SPEC
 * reports it is loaded. Amounts are strings because the default capacity already exceeds the long
 * range.
 */
package net.soltatra.chaosmod.chaosforge;

import java.math.BigInteger;

import net.soltatra.chaosmod.config.StartupConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec;

public final class ForgeConfig {
    public static final BigInteger RECIPE_COST = new BigInteger("5000000000000000000");
    /**
     * 3 × 5,000,000,000,000,000,000 = 15,000,000,000,000,000,000 FE, which is above Long.MAX_VALUE
     * (about 9.22e18), hence BigInteger and string values.
     */
    private static final BigInteger DEFAULT_CAPACITY = RECIPE_COST.multiply(BigInteger.valueOf(3));
    private static final BigInteger DEFAULT_INPUT = new BigInteger("9000000000000000000");

    public static final StartupConfigSpec SPEC;
    private static final ForgeConfigSpec.ConfigValue<String> CAPACITY;
    private static final ForgeConfigSpec.ConfigValue<String> INPUT;
    private static final ForgeConfigSpec.IntValue VALIDATION;
    private static final ForgeConfigSpec.IntValue AUDIT;

    static {
        var builder = new ForgeConfigSpec.Builder();
        builder.push("energy");
        CAPACITY = builder.comment("Exact buffer in FE. Existing stored FE is retained if this is lowered.")
                .define("capacity", DEFAULT_CAPACITY.toString(), ForgeConfig::validAmount);
        INPUT = builder.comment("Shared FE/t input budget across all four ports, not a per-port multiplier.")
                .define("aggregateInputPerTick", DEFAULT_INPUT.toString(), ForgeConfig::validAmount);
        builder.pop().push("performance");
        VALIDATION = builder.defineInRange("validationChecksPerTick", 512, 32, 4096);
        AUDIT = builder.defineInRange("integrityChecksPerTick", 64, 8, 4096);
        builder.pop();
        SPEC = new StartupConfigSpec(builder.build());
    }

    private ForgeConfig() {}

    private static boolean validAmount(Object value) {
        // Accepts only 1 to 128 decimal digits with no leading zero, so non-strings, zero, signs
        // and blanks fail; e.g. "0" and "007" are rejected while "15" passes.
        return value instanceof String text && text.length() <= 128 && text.matches("[1-9][0-9]*");
    }

    public static BigInteger capacity() {
        // A new BigInteger is parsed on every call; the value accepted by validAmount is a plain
        // digit string that BigInteger can parse.
        return SPEC.isLoaded() ? new BigInteger(CAPACITY.get()) : DEFAULT_CAPACITY;
    }

    public static BigInteger input() {
        return SPEC.isLoaded() ? new BigInteger(INPUT.get()) : DEFAULT_INPUT;
    }

    public static int validationBudget() {
        // The fallbacks repeat the defineInRange defaults, 512 here and 64 for the audit budget.
        return SPEC.isLoaded() ? VALIDATION.get() : 512;
    }

    public static int auditBudget() {
        return SPEC.isLoaded() ? AUDIT.get() : 64;
    }
}
