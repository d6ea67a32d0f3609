/*
 * Defines nine reality tiers as int constants 0 to 8, with lookups for display name, core name,
 * weight and energy costs. A tier outside that range gets an "Unknown" name and weight 1.
 */
package net.soltatra.chaosmod.world.reality;

public final class RealityTier {
    public static final int UNSTABLE = 0;
    public static final int STABLE = 1;
    public static final int VOID = 2;
    public static final int STELLAR = 3;
    public static final int DUALITY = 4;
    public static final int DARKLIGHT = 5;
    public static final int NOVA = 6;
    public static final int ZENITH = 7;
    public static final int CHAOS = 8;

    public static final int MIN = UNSTABLE;
    public static final int MAX = CHAOS;

    private RealityTier() {}

    public static String getName(int tier) {
        return switch (tier) {
            case UNSTABLE -> "Unstable";
            case STABLE -> "Stable";
            case VOID -> "Void";
            case STELLAR -> "Stellar";
            case DUALITY -> "Duality";
            case DARKLIGHT -> "Darklight";
            case NOVA -> "Nova";
            case ZENITH -> "Zenith";
            case CHAOS -> "Chaos";
            default -> "Unknown";
        };
    }

    public static String getCoreName(int tier) {
        return switch (tier) {
            case UNSTABLE -> "Unstable Core";
            case STABLE -> "Stable Core";
            case VOID -> "Void Core";
            case STELLAR -> "Stellar Core";
            case DUALITY -> "Duality Core";
            case DARKLIGHT -> "Darklight Core";
            case NOVA -> "Nova Core";
            case ZENITH -> "Zenith Core";
            case CHAOS -> "Chaos Core";
            default -> "Unknown Core";
        };
    }

    /**
     * Weights are relative to each other; CHAOS has the largest at 50.
     */
    public static int getWeight(int tier) {
        return switch (tier) {
            case UNSTABLE -> 15;
            case STABLE -> 15;
            case VOID -> 15;
            case STELLAR -> 15;
            case DUALITY -> 10;
            case DARKLIGHT -> 7;
            case NOVA -> 5;
            case ZENITH -> 3;
            case CHAOS -> 50;
            default -> 1;
        };
    }

    /**
     * Clamps the tier to MIN..MAX and doubles the cost per tier: tier 0 costs 1,000,000 and tier 8
     * costs 256,000,000, which still fits in an int.
     */
    public static int getOpenEnergyCost(int tier) {
        return 1_000_000 << Math.max(MIN, Math.min(MAX, tier));
    }

    /**
     * Uses the same doubling from 1,000, so tier 8 costs 256,000.
     */
    public static int getMaintainEnergyCost(int tier) {
        return 1_000 << Math.max(MIN, Math.min(MAX, tier));
    }
}
