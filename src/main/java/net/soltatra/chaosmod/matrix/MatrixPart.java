/*
 * Describes each part of the energy matrix multiblock and groups parts by role: shell or interior,
 * on the energy network, or tiered. Tier numbers are clamped to the 2–6 range and then mapped to a
 * key, a display title, an ARGB colour, and config-driven cell capacity, coil transfer and port
 * throughput. The file also provides saturating long arithmetic, reads energy values from a
 * CompoundTag in several stored forms, and forwards energy and rate formatting to BigEnergyMath.
 */
package net.soltatra.chaosmod.matrix;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.minecraft.nbt.CompoundTag;

public enum MatrixPart {
    CASING("", Kind.CASING, false),
    GLASS("", Kind.GLASS, false),
    CONDUIT("", Kind.CONDUIT, false),

    TERMINAL("energy_terminal", Kind.TERMINAL, true),
    PORT("energy_port", Kind.PORT, true),
    CORE("energy_core", Kind.CORE, true),
    CELL("capacitor_cell", Kind.CELL, true),
    COIL("energy_transfer_coil", Kind.COIL, true);

    /**
     * Built once, when the class initialises, from values() in declaration order. It holds
     * TERMINAL, PORT, CORE, CELL and COIL. The three parts with an empty id are left out.
     */
    public static final List<MatrixPart> REGISTERED = Arrays.stream(values())
            .filter(MatrixPart::registered)
            .toList();

    public enum Kind {
        CASING,
        GLASS,
        CONDUIT,
        TERMINAL,
        PORT,
        CORE,
        CELL,
        COIL
    }

    private final String id;
    private final Kind kind;
    private final boolean registered;

    MatrixPart(String id, Kind kind, boolean registered) {
        this.id = id;
        this.kind = kind;
        this.registered = registered;
    }

    public String id() {
        return id;
    }

    public Kind kind() {
        return kind;
    }

    public boolean registered() {
        return registered;
    }

    /**
     * shell() and interior() split the eight kinds with no overlap. Shell is CASING, GLASS,
     * TERMINAL and PORT. Interior is the other four.
     */
    public boolean shell() {
        return kind == Kind.CASING
                || kind == Kind.GLASS
                || kind == Kind.TERMINAL
                || kind == Kind.PORT;
    }

    public boolean interior() {
        return kind == Kind.CONDUIT
                || kind == Kind.CORE
                || kind == Kind.CELL
                || kind == Kind.COIL;
    }

    /**
     * TERMINAL is on the network but PORT is not. CASING and GLASS are not on the network either.
     */
    public boolean network() {
        return kind == Kind.CONDUIT || kind == Kind.TERMINAL || kind == Kind.CORE || kind == Kind.CELL || kind == Kind.COIL;
    }

    public boolean tiered() {
        return kind == Kind.CORE || kind == Kind.CELL || kind == Kind.COIL;
    }

    /**
     * Always the same set as tiered(): CORE, CELL and COIL.
     */
    public boolean upgradeable() {
        return tiered();
    }

    /** Tiers run from 2 (Stellar) to 6 (Chaos). */
    public static int clampTier(int tier) {
        // Out-of-range tiers snap to the nearest end. For example, tier 0 becomes 2 (Stellar) and
        // tier 9 becomes 6 (Chaos).
        return Math.max(2, Math.min(6, tier));
    }

    public static String tierKey(int tier) {
        // After clamping, only 6 reaches the default branch, so each switch here covers all five
        // tiers.
        return switch (clampTier(tier)) {
            case 2 -> "stellar";
            case 3 -> "darklight";
            case 4 -> "nova";
            case 5 -> "zenith";
            default -> "chaos";
        };
    }

    public static String tierTitle(int tier) {
        return switch (clampTier(tier)) {
            case 2 -> "Stellar";
            case 3 -> "Darklight";
            case 4 -> "Nova";
            case 5 -> "Zenith";
            default -> "Chaos";
        };
    }

    /**
     * Each colour has 0xFF in the top byte, so every tier colour is fully opaque ARGB.
     */
    public static int tierColor(int tier) {
        return switch (clampTier(tier)) {
            case 2 -> 0xFFEAD04D;
            case 3 -> 0xFFC46EFF;
            case 4 -> 0xFF58F5DB;
            case 5 -> 0xFFFFF0A8;
            default -> 0xFFFF4F6C;
        };
    }

    /**
     * Reads MatrixConfig on every call, so a changed config value is picked up without caching.
     */
    public static long cellCapacity(int tier) {
        return switch (clampTier(tier)) {
            case 2 -> MatrixConfig.cellCapacityStellar();
            case 3 -> MatrixConfig.cellCapacityDarklight();
            case 4 -> MatrixConfig.cellCapacityNova();
            case 5 -> MatrixConfig.cellCapacityZenith();
            default -> MatrixConfig.cellCapacityChaos();
        };
    }

    /**
     * The Big variants only widen the long result, so they never go above Long.MAX_VALUE.
     */
    public static BigInteger cellCapacityBig(int tier) {
        return BigInteger.valueOf(cellCapacity(tier));
    }

    public static long coilTransfer(int tier) {
        return switch (clampTier(tier)) {
            case 2 -> MatrixConfig.coilTransferStellar();
            case 3 -> MatrixConfig.coilTransferDarklight();
            case 4 -> MatrixConfig.coilTransferNova();
            case 5 -> MatrixConfig.coilTransferZenith();
            default -> MatrixConfig.coilTransferChaos();
        };
    }

    public static BigInteger coilTransferBig(int tier) {
        return BigInteger.valueOf(coilTransfer(tier));
    }

    /**
     * Keyed by the structure's core tier rather than by the port's own tier.
     */
    public static long portThroughput(int coreTier) {
        return switch (clampTier(coreTier)) {
            case 2 -> MatrixConfig.portThroughputStellar();
            case 3 -> MatrixConfig.portThroughputDarklight();
            case 4 -> MatrixConfig.portThroughputNova();
            case 5 -> MatrixConfig.portThroughputZenith();
            default -> MatrixConfig.portThroughputChaos();
        };
    }

    public static BigInteger portThroughputBig(int coreTier) {
        return BigInteger.valueOf(portThroughput(coreTier));
    }

    /**
     * Saturates instead of wrapping. For example, addSafe(Long.MAX_VALUE - 5, 10) gives
     * Long.MAX_VALUE, and addSafe(Long.MIN_VALUE + 1, -3) gives Long.MIN_VALUE.
     */
    public static long addSafe(long left, long right) {
        if (right > 0L && left > Long.MAX_VALUE - right) {
            return Long.MAX_VALUE;
        }
        if (right < 0L && left < Long.MIN_VALUE - right) {
            return Long.MIN_VALUE;
        }
        return left + right;
    }

    /**
     * Any zero or negative operand gives 0, so multiplySafe(-2, -3) is 0. With left =
     * 4,000,000,000,000,000,000 and right = 3, left is greater than Long.MAX_VALUE / 3, so the
     * result is Long.MAX_VALUE.
     */
    public static long multiplySafe(long left, long right) {
        if (left <= 0L || right <= 0L) {
            return 0L;
        }
        if (left > Long.MAX_VALUE / right) {
            return Long.MAX_VALUE;
        }
        return left * right;
    }

    /**
     * Checks three stored forms in order: text under key + "Big", then text under the plain key,
     * then a numeric value under the plain key with negatives clamped to 0. Text that fails to
     * parse gives 0. A null tag or no match also gives 0.
     */
    public static BigInteger readEnergy(CompoundTag tag, String key) {
        if (tag == null) return BigInteger.ZERO;
        String bigKey = key + "Big";
        if (tag.m_128425_(bigKey, 8)) return BigEnergyMath.parseNonNegative(tag.m_128461_(bigKey), BigInteger.ZERO);
        if (tag.m_128425_(key, 8)) return BigEnergyMath.parseNonNegative(tag.m_128461_(key), BigInteger.ZERO);
        if (tag.m_128425_(key, 99)) return BigInteger.valueOf(Math.max(0L, tag.m_128454_(key)));
        return BigInteger.ZERO;
    }

    /**
     * Thin delegates, so this class and BigEnergyMath show amounts and rates in the same format.
     */
    public static String formatEnergy(long amount) {
        return BigEnergyMath.formatEnergySmart(amount);
    }

    public static String formatEnergy(BigInteger amount) {
        return BigEnergyMath.formatEnergySmart(amount);
    }

    public static String formatEnergy(BigInteger amount, Locale locale) {
        return BigEnergyMath.formatEnergySmart(amount, locale);
    }

    public static String formatRate(long rate) {
        return BigEnergyMath.formatEnergyRate(rate);
    }

    public static String formatRate(BigInteger rate) {
        return BigEnergyMath.formatEnergyRate(rate);
    }

    public static String formatRate(BigInteger rate, Locale locale) {
        return BigEnergyMath.formatEnergyRate(rate, locale);
    }
}
