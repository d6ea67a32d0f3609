/*
 * Swaps natural blocks in one chunk for tiered reality-material blocks, only when the level counts
 * as a rift. A smooth value-noise field (patch) picks which columns are touched. For each touched
 * column, every block between the height bounds goes through kind, which maps it to a material
 * index or -1. RealityMaterials.get then turns the column's region tier and that index into the
 * block to place. All randomness comes from the world seed and block coordinates, so the same seed
 * always gives the same result.
 */
package net.soltatra.chaosmod.worldgen.feature;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.soltatra.chaosmod.world.reality.RealityStabilityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class RealityMaterialsFeature extends Feature<NoneFeatureConfiguration> {

    public RealityMaterialsFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    /**
     * SplitMix64 finalizer: two xor-shift-multiply rounds and a final xor-shift, so nearby inputs
     * give unrelated 64-bit outputs.
     */
    private static long hash(long v) {
        v = (v ^ (v >>> 30)) * 0xbf58476d1ce4e5b9L;
        v = (v ^ (v >>> 27)) * 0x94d049bb133111ebL;
        v = v ^ (v >>> 31);
        return v;
    }

    /**
     * Keeps the top 53 bits of the hash and scales them by 2^-53, giving a double in [0, 1) for
     * each lattice point. The int coordinates are widened to long before multiplying, so they
     * cannot overflow as ints.
     */
    private static double value(long seed, int x, int z) {
        return (hash(seed + x * 341873128712L
                + z * 132897987541L) >>> 11) * 0x1.0p-53;
    }

    private static double mix(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Value noise on a 31-block grid, with smoothstep-weighted bilinear blending of the four
     * corner values; the result stays in [0, 1). Example: x = 46 gives px ≈ 1.484, ix = 1, u ≈
     * 0.484, and the smoothstep turns that into ≈ 0.476. For x = -1, floor gives ix = -1 and u ≈
     * 0.968, so negative coordinates blend without a seam at zero.
     */
    public static double patch(long seed, int x, int z) {
        double px = x / 31.0;
        double pz = z / 31.0;
        int ix = (int) Math.floor(px);
        int iz = (int) Math.floor(pz);
        double u = px - ix;
        double v = pz - iz;
        u = u * u * (3 - 2 * u);
        v = v * v * (3 - 2 * v);
        return mix(mix(value(seed, ix, iz), value(seed, ix + 1, iz), u),
                mix(value(seed, ix, iz + 1),
                        value(seed, ix + 1, iz + 1), u), v);
    }

    /**
     * Returns a material index from 0 to 17, or -1 to leave the block alone. Groups are tested in
     * order, and the first match wins.
     */
    public static int kind(BlockState state, long seed,
            int x, int y, int z) {
        // Constant over 7×7 column cells, with a value from 0 to 3; floorDiv and floorMod keep it
        // correct for negative coordinates and negative hashes.
        int variation = Math.floorMod(hash(seed
                + Math.floorDiv(x, 7) * 734287L
                + Math.floorDiv(z, 7) * 438289L), 4);

        if (state.m_60713_(Blocks.f_50129_)) {
            return 14;
        }
        if (state.m_60713_(Blocks.f_50493_)
                || state.m_60713_(Blocks.f_50546_)
                || state.m_60713_(Blocks.f_152549_)
                || state.m_60713_(Blocks.f_50129_)) {
            // variation 0 gives 5; variations 1 to 3 give 14, 15 or 16.
            return variation == 0 ? 5 : 13 + variation;
        }
        if (state.m_60713_(Blocks.f_49992_)
                || state.m_60713_(Blocks.f_49993_)
                || state.m_60713_(Blocks.f_50062_)
                || state.m_60713_(Blocks.f_50394_)) {
            return variation == 0 ? 17 : 6;
        }
        if (state.m_60713_(Blocks.f_49994_)) {
            return 7;
        }
        if (state.m_60713_(Blocks.f_50069_)
                || state.m_60713_(Blocks.f_152550_)
                || state.m_60713_(Blocks.f_152496_)
                || state.m_60713_(Blocks.f_50334_)
                || state.m_60713_(Blocks.f_50122_)
                || state.m_60713_(Blocks.f_50228_)
                || state.m_60713_(Blocks.f_152497_)
                || state.m_60713_(Blocks.f_50730_)
                || state.m_60713_(Blocks.f_50137_)
                || state.m_60713_(Blocks.f_50134_)
                || state.m_60713_(Blocks.f_50259_)) {
            // Chosen per 13×9×13 cell, band runs from 0 to 31 and maps as 0→4, 1–2→3, 3–4→12,
            // 5–7→2, 8–10→10, 11–13→1, 14–16→8, 17–19→9, 20–22→11 and 23–25→13. The remaining 6 of
            // 32 bands fall through to 0.
            int band = Math.floorMod(hash(seed
                    + Math.floorDiv(x, 13) * 734287L
                    + Math.floorDiv(y, 9) * 912271L
                    + Math.floorDiv(z, 13) * 438289L), 32);
            if (band == 0) {
                return 4;
            }
            if (band < 3) {
                return 3;
            }
            if (band < 5) {
                return 12;
            }
            if (band < 8) {
                return 2;
            }
            if (band < 11) {
                return 10;
            }
            if (band < 14) {
                return 1;
            }
            if (band < 17) {
                return 8;
            }
            if (band < 20) {
                return 9;
            }
            if (band < 23) {
                return 11;
            }
            if (band < 26) {
                return 13;
            }
            return 0;
        }
        return -1;
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        if (!RealityStabilityEvents.isRift(level.m_6018_())) {
            return false;
        }
        // Masking with ~15 snaps to the chunk's minimum corner, even for negatives: 37→32 and
        // -5→-16. This way the whole 16×16 chunk is covered whatever origin the context gives.
        int bx = ctx.m_159777_().m_123341_() & ~15;
        int bz = ctx.m_159777_().m_123343_() & ~15;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        long seed = level.m_7328_();

        for (int x = bx; x < bx + 16; x++) {
            for (int z = bz; z < bz + 16; z++) {
                // Columns whose noise is below 0.43 are skipped whole, which shapes the irregular
                // patches.
                if (patch(seed, x, z) < 0.43) {
                    continue;
                }
                // The tier is resolved once per column at a fixed height of 80, so every block in
                // the column gets the same tier.
                int tier = RealityRegionResolver.resolve(new BlockPos(x, 80, z)).tier;
                // Four blocks are kept clear at each end of the level's vertical range.
                for (int y = level.m_141937_() + 4; y < level.m_151558_() - 4; y++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    int kind = kind(state, seed, x, y, z);
                    if (kind < 0) {
                        continue;
                    }
                    level.m_7731_(pos,
                            RealityMaterials.get(tier, kind).m_49966_(), 2);
                }
            }
        }
        // Reports success whenever the rift check passed, even if no block was replaced.
        return true;
    }
}
