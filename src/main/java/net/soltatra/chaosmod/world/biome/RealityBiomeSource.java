package net.soltatra.chaosmod.world.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.soltatra.chaosmod.world.reality.GeneratedReality;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public class RealityBiomeSource extends BiomeSource {
    private static final int MIN_BIOMES_PER_REALITY = 4;
    private static final int MAX_BIOMES_PER_REALITY = 10;

    /*
     * One biome-cell = 32x32 chunks = 512x512 blocks.
     *
     * Bigger = larger biome regions.
     * Smaller = tiny biome noise everywhere.
     */
    private static final int LOCAL_BIOME_SIZE = 32 * 16;

    /**
     * seed is optional and biomes is required. The constructor throws on an empty list, so
     * decoding one fails.
     */
    public static final Codec<RealityBiomeSource> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.LONG.optionalFieldOf("seed", 123456789L).forGetter(source -> source.seed),
                    Biome.f_47431_.listOf().fieldOf("biomes").forGetter(source -> source.biomes)
            ).apply(instance, RealityBiomeSource::new)
    );

    private final long seed;

    /*
     * The global biome pool; each reality draws its palette from it.
     */
    private final List<Holder<Biome>> biomes;

    public RealityBiomeSource(long seed, List<Holder<Biome>> biomes) {
        this.seed = seed;

        if (biomes.isEmpty()) {
            throw new IllegalArgumentException("RealityBiomeSource requires at least one biome.");
        }

        // The copy keeps later changes to the caller's list from affecting generation.
        this.biomes = List.copyOf(biomes);
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        // Duplicate pool entries are allowed and only raise how often a biome is picked, so
        // possible biomes are reported once each.
        return this.biomes.stream().distinct();
    }

    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        int blockX = QuartPos.m_175402_(x);
        int blockZ = QuartPos.m_175402_(z);

        // The fixed y of 80 makes the resolved reality independent of height.
        GeneratedReality reality = RealityRegionResolver.resolve(this.seed, new BlockPos(blockX, 80, blockZ));

        /*
         * Reality-specific biome palette size.
         */
        int realityBiomeCount = getBiomeCountForReality(reality);

        /*
         * Get which global biome IDs this reality is allowed to use.
         */
        int[] realityPalette = buildBiomePaletteForReality(reality, realityBiomeCount);

        /*
         * Choose one local biome cell using noisy Voronoi.
         * That gives soft, weird biome patches instead of obvious regions/quadrants.
         */
        int paletteLocalBiomeIndex = pickLocalBiomeIndex(blockX, blockZ, reality, realityBiomeCount);

        /*
         * Convert reality-local biome index 0-3/0-9
         * into global biome ID index.
         */
        int globalBiomeIndex = realityPalette[paletteLocalBiomeIndex];

        // Palette entries are already below the pool size, and floorMod keeps the lookup in bounds
        // regardless.
        return this.biomes.get(Math.floorMod(globalBiomeIndex, this.biomes.size()));
    }

    /*
     * Determines how many local biomes this reality has.
     * Between 4 and 10, capped by the size of the biome pool.
     */
    private int getBiomeCountForReality(GeneratedReality reality) {
        long h = hashReality(reality.regionX, reality.regionZ, 918273645L);

        // The count never exceeds the pool size, so a palette holds distinct entries. A pool of 6
        // gives range 3 and a count of 4 to 6, and a pool of 2 always gives 2.
        int maxPossible = Math.min(MAX_BIOMES_PER_REALITY, this.biomes.size());
        int minUsable = Math.min(MIN_BIOMES_PER_REALITY, maxPossible);

        int range = maxPossible - minUsable + 1;

        // Only the low 32 bits of the hash are used.
        int rolled = Math.floorMod((int) h, range);

        return minUsable + rolled;
    }

    /*
     * Builds the reality-specific palette.
     *
     * Example global biome pool:
     * [0 plains, 1 desert, 2 forest, 3 swamp, 4 snowy_plains]
     *
     * Reality may use only:
     * [0 plains, 4 snowy_plains, 3 swamp, 1 desert]
     */
    private int[] buildBiomePaletteForReality(GeneratedReality reality, int realityBiomeCount) {
        List<Integer> globalBiomeIndexes = new ArrayList<>();

        for (int i = 0; i < this.biomes.size(); i++) {
            globalBiomeIndexes.add(i);
        }

        long h = hashReality(reality.regionX, reality.regionZ, 11235813L);

        /*
         * Deterministic shuffle.
         * Every time the same seed/reality is visited, this is the same.
         */
        for (int i = globalBiomeIndexes.size() - 1; i > 0; i--) {
            // This is a Fisher-Yates shuffle driven by a hash chain. Changing the salt, the pool
            // order or the loop order changes the biomes of existing worlds.
            h = nextHash(h);

            int j = Math.floorMod((int) h, i + 1);

            int temp = globalBiomeIndexes.get(i);
            globalBiomeIndexes.set(i, globalBiomeIndexes.get(j));
            globalBiomeIndexes.set(j, temp);
        }

        int[] palette = new int[realityBiomeCount];

        for (int i = 0; i < realityBiomeCount; i++) {
            palette[i] = globalBiomeIndexes.get(i);
        }

        return palette;
    }

    private int pickLocalBiomeIndex(int blockX, int blockZ, GeneratedReality reality, int realityBiomeCount) {
        /*
         * Use local coordinates inside the reality, not raw world coordinates.
         */
        int worldRegionOriginX = reality.regionX * 50000;
        // Region origins are taken as multiples of 50000 blocks.
        int worldRegionOriginZ = reality.regionZ * 50000;

        int localX = blockX - worldRegionOriginX;
        int localZ = blockZ - worldRegionOriginZ;

        // floorDiv puts local coordinates -1 to -512 in cell -1 rather than cell 0.
        int cellX = Math.floorDiv(localX, LOCAL_BIOME_SIZE);
        int cellZ = Math.floorDiv(localZ, LOCAL_BIOME_SIZE);

        double bestScore = Double.MAX_VALUE;
        int bestBiomeIndex = 0;

        /*
         * Check nearby cells around this point.
         * The cell with the closest weighted center wins this biome.
         */
        for (int ox = -2; ox <= 2; ox++) {
            // Jitter reaches ±384 blocks, so a cell's centre can lie anywhere from 128 blocks
            // before to 640 blocks past its origin. The 5x5 scan covers every centre that could
            // win.
            for (int oz = -2; oz <= 2; oz++) {
                int checkCellX = cellX + ox;
                int checkCellZ = cellZ + oz;

                long cellHash = hashBiomeCell(reality, checkCellX, checkCellZ);

                /*
                 * Jitter makes the cell noise shape less grid-like.
                 */
                double jitterX = randomSignedDouble(cellHash, 0) * LOCAL_BIOME_SIZE * 0.75D;
                double jitterZ = randomSignedDouble(cellHash, 1) * LOCAL_BIOME_SIZE * 0.75D;

                double centerX = checkCellX * LOCAL_BIOME_SIZE + LOCAL_BIOME_SIZE / 2.0D + jitterX;
                double centerZ = checkCellZ * LOCAL_BIOME_SIZE + LOCAL_BIOME_SIZE / 2.0D + jitterZ;

                double dx = localX - centerX;
                double dz = localZ - centerZ;

                /*
                 * Per-cell weight.
                 * Larger weight = that biome can reach farther and dominate more space.
                 *
                 * This creates some larger and smaller biome patches.
                 */
                double weight = 0.55D + randomPositiveDouble(cellHash, 2) * 1.45D;

                // For dx = 300 and dz = 400 the squared distance is 250000, and a weight of 2
                // gives a score of 62500.
                double score = (dx * dx + dz * dz) / (weight * weight);

                // Because the comparison is strict, ties keep the earlier cell.
                if (score < bestScore) {
                    bestScore = score;
                    // The biome comes from one more hash step, so neighbouring cells may share a
                    // biome.
                    bestBiomeIndex = Math.floorMod((int) nextHash(cellHash), realityBiomeCount);
                }
            }
        }

        return bestBiomeIndex;
    }

    private long hashReality(int regionX, int regionZ, long salt) {
        long h = this.seed;

        // The int is promoted to long before multiplying.
        h ^= regionX * 341873128712L;
        h ^= regionZ * 132897987541L;
        h ^= salt;

        return nextHash(h);
    }

    private long hashBiomeCell(GeneratedReality reality, int cellX, int cellZ) {
        long h = this.seed;

        h ^= reality.regionX * 341873128712L;
        h ^= reality.regionZ * 132897987541L;
        h ^= cellX * 42317861L;
        h ^= cellZ * 374761393L;

        return nextHash(h);
    }

    private double randomSignedDouble(long value, int offset) {
        // Offset 0 leaves the value unchanged before hashing. The result lies in [-1, 1].
        long h = nextHash(value ^ (offset * -7046029254386353131L));
        long positive = h & Long.MAX_VALUE;

        return ((positive / (double) Long.MAX_VALUE) * 2.0D) - 1.0D;
    }

    private double randomPositiveDouble(long value, int offset) {
        long h = nextHash(value ^ (offset * -7046029254386353131L));
        long positive = h & Long.MAX_VALUE;

        return positive / (double) Long.MAX_VALUE;
    }

    private long nextHash(long value) {
        long h = value;
        // This is a deterministic mix. Changing any constant here reshuffles every world generated
        // with this source.
        h ^= (h >>> 13);
        h *= 1274126177L;
        h ^= (h >>> 16);
        return h;
    }
}
