/*
 * Maps a block position to a square region 50,000 blocks wide and hashes the region coordinates
 * with a seed. Every attribute comes from that one hash: the profile first, then a tier whose odds
 * depend on the profile, then sun and moon counts that the tier can raise, and a sky type chosen
 * by tier or profile. Nothing is stored, so the same seed and region always give the same reality.
 */
package net.soltatra.chaosmod.world.reality;

import net.minecraft.core.BlockPos;

/**
 * Resolves deterministic procedural realities from world coordinates.
 */
public final class RealityRegionResolver {

    /** Each region spans 50,000 blocks in X and Z */
    public static final int REGION_SIZE = 50000;

    /** Fixed seed used for the region layout */
    public static final long REALITY_SEED = 123456789L;

    private RealityRegionResolver() {
    }

    /**
     * Uses the fixed REALITY_SEED, so this overload gives the same layout whatever the world seed
     * is.
     */
    public static GeneratedReality resolve(BlockPos pos) {
        return resolve(REALITY_SEED, pos);
    }

    public static GeneratedReality resolve(long worldSeed, BlockPos pos) {
        // floorDiv puts x = -1 in region -1; plain division would give 0 and merge the regions on
        // both sides of the origin into one.
        int regionX   = Math.floorDiv(pos.m_123341_(), REGION_SIZE);
        int regionZ   = Math.floorDiv(pos.m_123343_(), REGION_SIZE);
        long hash     = hash(worldSeed, regionX, regionZ);

        int profile   = pickProfile(hash);
        int tier      = pickTier(hash, profile);
        int sunCount  = pickSunCount(hash, profile, tier);
        int moonCount = pickMoonCount(hash, profile, tier);

        /*
         * coreType follows the tier.
         */
        int coreType  = tier;
        // Sky type depends on profile and tier only, not directly on the hash.
        int skyType   = pickSkyType(profile, tier);

        // Region -1 has its center at -50000 + 25000 = -25000.
        int centerX = regionX * REGION_SIZE + REGION_SIZE / 2;
        int centerZ = regionZ * REGION_SIZE + REGION_SIZE / 2;

        /*
         * Y is set to 80 as a default.
         */
        BlockPos targetPos = new BlockPos(centerX, 80, centerZ);

        return new GeneratedReality(
            regionX,
            regionZ,
            profile,
            tier,
            sunCount,
            moonCount,
            coreType,
            skyType,
            targetPos
        );
    }

    /**
     * Uses the same center formula as resolve, so a reality's targetPos equals this result for its
     * region.
     */
    public static BlockPos getRegionCenter(int regionX, int regionZ) {
        int centerX = regionX * REGION_SIZE + REGION_SIZE / 2;
        int centerZ = regionZ * REGION_SIZE + REGION_SIZE / 2;
        return new BlockPos(centerX, 80, centerZ);
    }

    public static int getRealityId(GeneratedReality reality) {
        // Java's % keeps the sign of the left side, and abs then brings the id into 0 to 999998;
        // region (1, 2) gives 734287 + 1824542 = 2558829, and 2558829 % 999999 = 558831.
        return Math.abs((reality.regionX * 734287 + reality.regionZ * 912271) % 999999);
    }

    private static int pickProfile(long hash) {
        // floorMod keeps the roll in 0 to 99 even for a negative hash; the bands give 22, 17, 17,
        // 16, 16 and 12 percent.
        int roll = Math.floorMod(hash, 100);
        if (roll < 22) return RealityProfile.NORMAL;
        if (roll < 39) return RealityProfile.CRIMSON_SOLAR;
        if (roll < 56) return RealityProfile.FROZEN_VOID;
        if (roll < 72) return RealityProfile.NOVA_CRYSTAL;
        if (roll < 88) return RealityProfile.ZENITH_ABYSS;
        return RealityProfile.CHAOTIC_MIXED;
    }

    private static int pickTier(long hash, int profile) {
        // Shifting by 8 bits first means the tier roll is not simply the profile roll again.
        int roll = Math.floorMod(hash >> 8, 100);

        return switch (profile) {
            // Each band's width is that tier's percent chance; for example roll 50 fails < 48 but
            // passes < 67, giving tier 3.
            case RealityProfile.CRIMSON_SOLAR -> {
                if      (roll < 18) yield 0;
                else if (roll < 36) yield 1;
                else if (roll < 48) yield 2;
                else if (roll < 67) yield 3;
                else if (roll < 77) yield 4;
                else if (roll < 88) yield 5;
                else if (roll < 96) yield 6;
                else if (roll < 99) yield 7;
                else yield 8;
            }
            case RealityProfile.FROZEN_VOID -> {
                if      (roll < 20) yield 0;
                else if (roll < 43) yield 1;
                else if (roll < 68) yield 2;
                else if (roll < 78) yield 3;
                else if (roll < 87) yield 4;
                else if (roll < 94) yield 5;
                else if (roll < 98) yield 6;
                else if (roll < 99) yield 7;
                else yield 8;
            }
            case RealityProfile.NOVA_CRYSTAL -> {
                if      (roll < 10) yield 0;
                else if (roll < 25) yield 1;
                else if (roll < 38) yield 2;
                else if (roll < 55) yield 3;
                else if (roll < 68) yield 4;
                else if (roll < 80) yield 5;
                else if (roll < 94) yield 6;
                else if (roll < 99) yield 7;
                else yield 8;
            }
            case RealityProfile.ZENITH_ABYSS -> {
                // This profile leans toward high tiers: tier 7 gets 15 percent and tier 8 gets 3,
                // against 1 percent for tier 8 in the other fixed tables.
                if      (roll < 5)  yield 0;
                else if (roll < 12) yield 1;
                else if (roll < 24) yield 2;
                else if (roll < 36) yield 3;
                else if (roll < 50) yield 4;
                else if (roll < 68) yield 5;
                else if (roll < 82) yield 6;
                else if (roll < 97) yield 7;
                else yield 8;
            }
            // Chaotic and every other profile not listed, NORMAL included, fall back to the weight
            // table.
            case RealityProfile.CHAOTIC_MIXED -> pickWeightedTier(hash >> 16);
            default -> pickWeightedTier(hash >> 16);
        };
    }

    /**
     * Sums the weights of tiers 0 to 8, rolls below that sum and subtracts weights in order until
     * the roll goes negative; with weights of 5, 3 and 2, roll 6 becomes 1 and then -2, picking
     * tier 1. A total weight of zero makes floorMod throw.
     */
    private static int pickWeightedTier(long hash) {
        int totalWeight = 0;

        for (int tier = 0; tier <= 8; tier++) {
            totalWeight += RealityTier.getWeight(tier);
        }

        int roll = Math.floorMod(hash, totalWeight);

        for (int tier = 0; tier <= 8; tier++) {
            roll -= RealityTier.getWeight(tier);
            if (roll < 0) return tier;
        }

        // Reached only if no weight drives the roll below zero, which cannot happen when every
        // weight is nonnegative and the total is positive.
        return 0;
    }

    private static int pickSunCount(long hash, int profile, int tier) {
        int sunCount = switch (profile) {
            // Crimson gets 2 or 3 suns, Nova always 2, Chaotic 1 to 3, the rest 1.
            case RealityProfile.CRIMSON_SOLAR -> 2 + Math.floorMod(hash >> 16, 2);
            case RealityProfile.NOVA_CRYSTAL  -> 2;
            case RealityProfile.CHAOTIC_MIXED -> 1 + Math.floorMod(hash >> 16, 3);
            default -> 1;
        };

        // Tier minimums are applied with max, so they raise the count but never lower a higher
        // profile value.
        if (tier == 6) return Math.max(sunCount, 2);
        if (tier == 8) return Math.max(sunCount, 3);

        return sunCount;
    }

    private static int pickMoonCount(long hash, int profile, int tier) {
        int moonCount = switch (profile) {
            case RealityProfile.FROZEN_VOID   -> 2;
            // Moons read bits from a shift of 20 rather than the suns' 16, so Chaotic sun and moon
            // counts are not the same roll.
            case RealityProfile.ZENITH_ABYSS  -> 2 + Math.floorMod(hash >> 20, 2);
            case RealityProfile.CHAOTIC_MIXED -> 1 + Math.floorMod(hash >> 20, 3);
            default -> 1;
        };

        if (tier == 2 || tier == 4) return Math.max(moonCount, 2);
        if (tier == 8)              return Math.max(moonCount, 3);

        return moonCount;
    }

    private static int pickSkyType(int profile, int tier) {
        // Tiers 8, 2 and 6 are checked first and override the profile's sky.
        if (tier == 8) return 4;
        if (tier == 2) return 2;
        if (tier == 6) return 3;

        return switch (profile) {
            case RealityProfile.CRIMSON_SOLAR -> 1;
            case RealityProfile.FROZEN_VOID   -> 2;
            case RealityProfile.NOVA_CRYSTAL  -> 3;
            case RealityProfile.ZENITH_ABYSS  -> 2;
            case RealityProfile.CHAOTIC_MIXED -> 4;
            default -> 0;
        };
    }

    /* ================= HASH ================= */

    private static long hash(long seed, int regionX, int regionZ) {
        // The int coordinates are promoted to long before multiplying, and the xor-shifts fold
        // high bits into low ones, since callers reduce the result with floorMod after small
        // shifts; the result can be negative.
        long value = seed;
        value ^= regionX * 341873128712L;
        value ^= regionZ * 132897987541L;
        value ^= value >>> 13;
        value *= 1274126177L;
        value ^= value >>> 16;
        return value;
    }
}
