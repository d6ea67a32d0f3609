/*
 * Builds terrain column by column from cheap trig-based pseudo noise. For each chunk,
 * RealityRegionResolver supplies a GeneratedReality from the seed and a key block position. That
 * reality's profile number then drives switch expressions that pick heights, scales, thresholds,
 * fluids and block palettes, and any unlisted profile falls back to the default branch.
 * generateTerrain writes blocks straight into the chunk. The height query and the noise-column
 * query recompute the same surface, river cap and clamp, so their answers follow the placed
 * terrain. Only the biome and seed are serialized, and the biome source always reports that one
 * biome.
 */
package net.soltatra.chaosmod.world.chunkgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.soltatra.chaosmod.world.reality.GeneratedReality;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class RealityChunkGenerator extends ChunkGenerator {
    /**
     * Reads the required "biome" field and the optional "seed" field. When "seed" is absent,
     * 123456789L is used, so two generators decoded without a seed produce identical terrain.
     */
    public static final Codec<RealityChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Biome.f_47431_.fieldOf("biome").forGetter(generator -> generator.biome),
            Codec.LONG.optionalFieldOf("seed", 123456789L).forGetter(generator -> generator.seed)
    ).apply(instance, RealityChunkGenerator::new));

    /**
     * Columns whose surface lies below this level get fluid up to and including y 63. Rivers are
     * capped at 60 and lakes at 61, so both always hold fluid.
     */
    private static final int SEA_LEVEL = 63;

    private final Holder<Biome> biome;
    private final long seed;

    public RealityChunkGenerator(Holder<Biome> biome, long seed) {
        super(new FixedBiomeSource(biome));
        this.biome = biome;
        this.seed = seed;
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(
            Executor executor,
            Blender blender,
            RandomState randomState,
            StructureManager structureManager,
            ChunkAccess chunk
    ) {
        // Runs the fill on the supplied executor, mutating the passed chunk in place and
        // completing with that same chunk.
        return CompletableFuture.supplyAsync(() -> {
            generateTerrain(chunk);
            return chunk;
        }, executor);
    }

    private void generateTerrain(ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.m_7697_();

        // resolveChunkReality builds the same key from any block's chunk, so the per-column
        // queries resolve the same reality as this fill for every column in the chunk.
        BlockPos chunkCenter = new BlockPos(
                chunkPos.m_151390_(),
                80,
                chunkPos.m_151393_()
        );

        GeneratedReality reality = RealityRegionResolver.resolve(seed, chunkCenter);

        int minY = chunk.m_141937_();
        int maxY = chunk.m_151558_();

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                // World coordinates are the chunk's base X/Z plus the local 0–15 offset, so every
                // one of the 256 columns in the chunk is visited exactly once.
                int worldX = chunkPos.m_45604_() + localX;
                int worldZ = chunkPos.m_45605_() + localZ;

                int surfaceY = getSurfaceHeight(reality, worldX, worldZ);
                boolean river = isRiver(reality, worldX, worldZ);

                if (river) {
                    // River columns sit at most at 60, which leaves at least three fluid blocks
                    // below sea level. For example, a surface of 80 becomes 60, and then y 61–63
                    // are filled.
                    surfaceY = Math.min(surfaceY, SEA_LEVEL - 3);
                }

                // The lower bound keeps the four bottom layers (minY to minY+3) under the surface,
                // and the upper bound leaves six layers of headroom. With minY -64, the surface
                // can go no lower than -60.
                surfaceY = Mth.m_14045_(surfaceY, minY + 4, maxY - 6);

                for (int y = minY; y <= surfaceY; y++) {
                    BlockPos pos = new BlockPos(worldX, y, worldZ);

                    // The bottom four layers get a fixed block before the cave test runs, so caves
                    // can never open there.
                    if (y <= minY + 3) {
                        chunk.m_6978_(pos, Blocks.f_50752_.m_49966_(), false);
                        continue;
                    }

                    // Cave cells are decided before the palette, so they replace solid blocks with
                    // fluid or air even inside the top layers that getBlockForY would otherwise
                    // fill.
                    if (isCave(reality, worldX, y, worldZ, surfaceY)) {
                        if (shouldPlaceCaveFluid(reality, y)) {
                            chunk.m_6978_(pos, getCaveFluid(reality), false);
                        } else {
                            chunk.m_6978_(pos, Blocks.f_50016_.m_49966_(), false);
                        }
                        continue;
                    }

                    BlockState blockState = getBlockForY(reality, y, surfaceY);
                    chunk.m_6978_(pos, blockState, false);
                }

                // Fluid fills from just above the surface through sea level inclusive. For
                // example, a surface of 58 gets y 59–63.
                if (surfaceY < SEA_LEVEL) {
                    BlockState fluid = getSurfaceFluid(reality, river);

                    for (int y = surfaceY + 1; y <= SEA_LEVEL; y++) {
                        chunk.m_6978_(new BlockPos(worldX, y, worldZ), fluid, false);
                    }
                }

                // Runs after the column and its fluid are written, so detail blocks overwrite
                // whatever the fill left at surfaceY or above.
                addProfileDetails(chunk, reality, worldX, worldZ, surfaceY);
            }
        }
    }

    /**
     * Sums four noise layers of rising frequency with profile-dependent weights. Example for
     * profile 2 with continents 0.5, mountains 0.55, hills 0 and detail 0: the mask is 0.4² =
     * 0.16, so height = 88 + 12 + (int)7.68 + 0 + 0 = 107.
     */
    private int getSurfaceHeight(GeneratedReality reality, int x, int z) {
        double continents = noise2d(x, z, 0.0018, 0);
        double mountains = noise2d(x, z, 0.0065, 9123);
        double hills = noise2d(x, z, 0.0150, 71231);
        double detail = noise2d(x, z, 0.0350, 4512);

        int base = switch (reality.profile) {
            case 1 -> 72;
            case 2 -> 88;
            case 3 -> 96;
            case 4 -> 58;
            case 5 -> 76;
            default -> 74;
        };

        int mountainScale = switch (reality.profile) {
            case 2 -> 48;
            case 3 -> 65;
            case 4 -> 38;
            case 5 -> 78;
            default -> 32;
        };

        int hillScale = switch (reality.profile) {
            case 1 -> 22;
            case 4 -> 30;
            case 5 -> 34;
            default -> 18;
        };

        // The mask stays 0 until the mountain noise passes 0.15 and is squared afterwards, so
        // peaks rise sharply instead of linearly. With noise at most 1, the mask tops out at
        // 0.7225.
        double mountainMask = Math.max(0.0, mountains - 0.15);
        mountainMask = mountainMask * mountainMask;

        // Each term is cast to int separately, so each truncates toward zero, and small negative
        // contributions such as -0.4 × 5 add nothing.
        int height = base
                + (int) (continents * 24)
                + (int) (mountainMask * mountainScale)
                + (int) (hills * hillScale)
                + (int) (detail * 5);

        // The ocean drop is applied after the sum, and the lake cap comes last, so a lake column
        // never ends above 61 whatever the other terms gave.
        if (isOceanBasin(reality, x, z)) {
            height -= switch (reality.profile) {
                case 2 -> 26;
                case 4 -> 34;
                default -> 22;
            };
        }

        if (isLake(reality, x, z)) {
            height = Math.min(height, SEA_LEVEL - 2);
        }

        return height;
    }

    private boolean isOceanBasin(GeneratedReality reality, int x, int z) {
        // The lowest frequency of all the layers gives broad basins. A less negative cutoff makes
        // basins more common, so profile 4 gets the most and profile 1 the fewest.
        double oceanNoise = noise2d(x, z, 0.0011, 4444);

        return switch (reality.profile) {
            case 1 -> oceanNoise < -0.42;
            case 4 -> oceanNoise < -0.18;
            default -> oceanNoise < -0.28;
        };
    }

    private boolean isLake(GeneratedReality reality, int x, int z) {
        double lakeNoise = noise2d(x, z, 0.0048, 88991);
        double detail = noise2d(x, z, 0.0190, 991);

        // Both noises must be high at once, which confines lakes to small patches within the high
        // lakeNoise areas.
        return lakeNoise > 0.72 && detail > 0.15;
    }

    /**
     * The sine term over x and cosine term over z are shifted by the region coordinates, so the
     * pattern moves with regionX and regionZ. A column is a river only where the weighted sum lies
     * within 0.075 of zero, which draws thin bands along the zero crossings.
     */
    private boolean isRiver(GeneratedReality reality, int x, int z) {
        double riverNoiseA = Math.sin((x + reality.regionX * 1317) * 0.0045);
        double riverNoiseB = Math.cos((z + reality.regionZ * 2719) * 0.0045);
        double riverNoiseC = noise2d(x, z, 0.0022, 12345);

        double river = riverNoiseA + riverNoiseB + riverNoiseC * 0.65;

        return Math.abs(river) < 0.075;
    }

    private boolean isCave(GeneratedReality reality, int x, int y, int z, int surfaceY) {
        // Caves stay at least eight blocks below the surface and never go below -54, which keeps
        // the fixed bottom layers intact.
        if (y > surfaceY - 8) {
            return false;
        }

        if (y < -54) {
            return false;
        }

        double caveA = noise3d(x, y, z, 0.032, 871);
        double caveB = noise3d(x, y, z, 0.067, 1731);
        double caveC = Math.sin((x + z) * 0.018 + y * 0.045);

        // The largest possible value is 1 + 0.75 + 0.45 = 2.2. A lower threshold therefore means
        // more cave cells, making profile 5 the most hollow and the default profiles the least.
        double value = caveA + caveB * 0.75 + caveC * 0.45;

        double threshold = switch (reality.profile) {
            case 2 -> 1.18;
            case 4 -> 1.02;
            case 5 -> 0.95;
            default -> 1.28;
        };

        return value > threshold;
    }

    private boolean shouldPlaceCaveFluid(GeneratedReality reality, int y) {
        // Cave fluid appears only at or below y -28. Profiles 1 and 5 fill every such cave cell,
        // while other profiles fill only cells below -48.
        if (y > -28) {
            return false;
        }

        return switch (reality.profile) {
            case 1, 5 -> true;
            default -> y < -48;
        };
    }

    private BlockState getCaveFluid(GeneratedReality reality) {
        return switch (reality.profile) {
            case 1, 5 -> Blocks.f_49991_.m_49966_();
            default -> Blocks.f_49990_.m_49966_();
        };
    }

    private BlockState getSurfaceFluid(GeneratedReality reality, boolean river) {
        // River columns always get the same block as the default branch. Among the non-river
        // cases, only profile 2 differs from the default.
        if (river) {
            return Blocks.f_49990_.m_49966_();
        }

        return switch (reality.profile) {
            case 1 -> Blocks.f_49990_.m_49966_();
            case 4 -> Blocks.f_49990_.m_49966_();
            case 5 -> Blocks.f_49990_.m_49966_();
            case 2 -> Blocks.f_50126_.m_49966_();
            default -> Blocks.f_49990_.m_49966_();
        };
    }

    /**
     * Uses three bands: the top block at surfaceY, a four-block layer from surfaceY-4 to
     * surfaceY-1, and the deep block below that. For example, with a surface of 70, y 70 is the
     * top, 66–69 the layer, and 65 and below the deep block.
     */
    private BlockState getBlockForY(GeneratedReality reality, int y, int surfaceY) {
        if (y == surfaceY) {
            return switch (reality.profile) {
                case 1 -> Blocks.f_49993_.m_49966_();
                case 2 -> Blocks.f_50127_.m_49966_();
                case 3 -> Blocks.f_152497_.m_49966_();
                case 4 -> Blocks.f_50730_.m_49966_();
                case 5 -> Blocks.f_50699_.m_49966_();
                default -> Blocks.f_50440_.m_49966_();
            };
        }

        if (y > surfaceY - 5) {
            return switch (reality.profile) {
                case 1 -> Blocks.f_50352_.m_49966_();
                case 2 -> Blocks.f_50354_.m_49966_();
                case 3 -> Blocks.f_152496_.m_49966_();
                case 4 -> Blocks.f_152550_.m_49966_();
                case 5 -> Blocks.f_50134_.m_49966_();
                default -> Blocks.f_50493_.m_49966_();
            };
        }

        return switch (reality.profile) {
            case 1 -> Blocks.f_50730_.m_49966_();
            case 2 -> Blocks.f_50069_.m_49966_();
            case 3 -> Blocks.f_152490_.m_49966_();
            case 4 -> Blocks.f_50080_.m_49966_();
            case 5 -> Blocks.f_50137_.m_49966_();
            default -> Blocks.f_50069_.m_49966_();
        };
    }

    private void addProfileDetails(ChunkAccess chunk, GeneratedReality reality, int worldX, int worldZ, int surfaceY) {
        // The column hash decides placement by divisibility, so profile 1 swaps its surface block
        // in roughly one column in 71. Only profiles 1 to 4 place anything, and profile 3 can
        // stack blocks at both surfaceY+1 and surfaceY+2.
        long hash = hashColumn(worldX, worldZ, reality.profile);

        if (reality.profile == 1) {
            if (Math.floorMod(hash, 71) == 0) {
                chunk.m_6978_(new BlockPos(worldX, surfaceY, worldZ), Blocks.f_50450_.m_49966_(), false);
            }

            if (Math.floorMod(hash, 137) == 0) {
                chunk.m_6978_(new BlockPos(worldX, surfaceY + 1, worldZ), Blocks.f_50083_.m_49966_(), false);
            }
        }

        if (reality.profile == 2) {
            if (Math.floorMod(hash, 61) == 0) {
                chunk.m_6978_(new BlockPos(worldX, surfaceY + 1, worldZ), Blocks.f_50568_.m_49966_(), false);
            }
        }

        if (reality.profile == 3) {
            if (Math.floorMod(hash, 29) == 0) {
                chunk.m_6978_(new BlockPos(worldX, surfaceY + 1, worldZ), Blocks.f_152490_.m_49966_(), false);
            }

            if (Math.floorMod(hash, 43) == 0) {
                chunk.m_6978_(new BlockPos(worldX, surfaceY + 2, worldZ), Blocks.f_152497_.m_49966_(), false);
            }
        }

        if (reality.profile == 4) {
            if (Math.floorMod(hash, 83) == 0) {
                chunk.m_6978_(new BlockPos(worldX, surfaceY + 1, worldZ), Blocks.f_50723_.m_49966_(), false);
            }
        }
    }

    // Cheap trig-based pseudo noise, roughly in [-1, 1].
    private double noise2d(int x, int z, double scale, int salt) {
        // The seed enters only as a small phase shift; 123456789 adds about 1234.57 to x before
        // scaling. Averaging three terms that each lie in [-1, 1] keeps the result in that range.
        double sinTerm = Math.sin((x + salt + seed * 0.00001) * scale);
        double cosTerm = Math.cos((z - salt - seed * 0.00001) * scale);
        double mixTerm = Math.sin((x + z + salt * 3.17) * scale * 0.47);

        return (sinTerm + cosTerm + mixTerm) / 3.0;
    }

    /**
     * Unlike noise2d, this does not read the seed, so cave shapes depend only on position and
     * salt. Averaging four terms keeps the result in [-1, 1].
     */
    private double noise3d(int x, int y, int z, double scale, int salt) {
        double sinX = Math.sin((x + salt) * scale);
        double cosZ = Math.cos((z - salt) * scale);
        double sinY = Math.sin((y + salt * 2.0) * scale);
        double cosSum = Math.cos((x + z + y) * scale * 0.55);

        return (sinX + cosZ + sinY + cosSum) / 4.0;
    }

    private long hashColumn(int x, int z, int profile) {
        // The int coordinates are widened to long before multiplying. The xor-shift and multiply
        // steps mix the bits, and the result can be negative, which is why callers use floorMod.
        long hash = seed;
        hash ^= x * 341873128712L;
        hash ^= z * 132897987541L;
        hash ^= profile * 42317861L;
        hash ^= (hash >>> 13);
        hash *= 1274126177L;
        hash ^= (hash >>> 16);
        return hash;
    }

    @Override
    public int m_6331_() {
        return 384;
    }

    @Override
    public int m_6337_() {
        return SEA_LEVEL;
    }

    @Override
    public int m_142062_() {
        return -64;
    }

    @Override
    public void m_214194_(
            WorldGenRegion region,
            StructureManager structureManager,
            RandomState randomState,
            ChunkAccess chunk
    ) {
    }

    @Override
    public void m_213679_(
            WorldGenRegion region,
            long seed,
            RandomState randomState,
            BiomeManager biomeManager,
            StructureManager structureManager,
            ChunkAccess chunk,
            GenerationStep.Carving carving
    ) {
        // Cave carving is handled directly by generateTerrain().
    }

    @Override
    public void m_6929_(WorldGenRegion region) {
    }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types heightmapType, LevelHeightAccessor level, RandomState randomState) {
        // The shift by 4 floors for negatives, so x = -1 falls in chunk -1 and matches the chunk
        // the fill used.
        GeneratedReality reality = resolveChunkReality(x, z);

        int surfaceY = getSurfaceHeight(reality, x, z);
        boolean river = isRiver(reality, x, z);

        // Applies the same river cap and clamp as generateTerrain.
        if (river) {
            surfaceY = Math.min(surfaceY, SEA_LEVEL - 3);
        }

        surfaceY = Mth.m_14045_(surfaceY, level.m_141937_() + 4, level.m_151558_() - 6);

        // The result is the first y above the top block that the heightmap type counts.
        if (surfaceY < SEA_LEVEL && heightmapType.m_64299_().test(getSurfaceFluid(reality, river))) {
            // When the heightmap type counts the surface fluid, the fluid's top at 63 is the
            // highest counted block, so the result is 64.
            return SEA_LEVEL + 1;
        }

        return surfaceY + 1;
    }

    private GeneratedReality resolveChunkReality(int x, int z) {
        ChunkPos chunkPos = new ChunkPos(x >> 4, z >> 4);
        return RealityRegionResolver.resolve(seed, new BlockPos(chunkPos.m_151390_(), 80, chunkPos.m_151393_()));
    }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        int minY = level.m_141937_();
        int height = level.m_141928_();

        // Holds one state per level, with index i corresponding to y = minY + i.
        BlockState[] states = new BlockState[height];

        GeneratedReality reality = resolveChunkReality(x, z);

        int surfaceY = getSurfaceHeight(reality, x, z);

        if (isRiver(reality, x, z)) {
            surfaceY = Math.min(surfaceY, SEA_LEVEL - 3);
        }

        surfaceY = Mth.m_14045_(surfaceY, minY + 4, level.m_151558_() - 6);

        // Follows the same branch order as generateTerrain: the fixed bottom layers, then caves,
        // then the palette, then fluid up to sea level, with air above.
        for (int i = 0; i < height; i++) {
            int y = minY + i;

            if (y <= surfaceY) {
                if (y <= minY + 3) {
                    states[i] = Blocks.f_50752_.m_49966_();
                } else if (isCave(reality, x, y, z, surfaceY)) {
                    states[i] = shouldPlaceCaveFluid(reality, y)
                            ? getCaveFluid(reality)
                            : Blocks.f_50016_.m_49966_();
                } else {
                    states[i] = getBlockForY(reality, y, surfaceY);
                }
            } else if (y <= SEA_LEVEL && surfaceY < SEA_LEVEL) {
                // Recomputes isRiver for each fluid cell, which gives the same answer each time
                // for this column.
                states[i] = getSurfaceFluid(reality, isRiver(reality, x, z));
            } else {
                states[i] = Blocks.f_50016_.m_49966_();
            }
        }

        return new NoiseColumn(minY, states);
    }

    @Override
    public void m_213600_(List<String> info, RandomState randomState, BlockPos pos) {
        // Uses the given position itself as the resolver key, whereas the fill uses the
        // chunk-derived key at y 80, so the lines shown can come from a different key than the one
        // that built the chunk.
        GeneratedReality reality = RealityRegionResolver.resolve(seed, pos);

        info.add("Reality Profile: " + reality.profile);
        info.add("Reality Tier: " + reality.tier);
        info.add("Reality Suns: " + reality.sunCount);
        info.add("Reality Moons: " + reality.moonCount);
    }
}
