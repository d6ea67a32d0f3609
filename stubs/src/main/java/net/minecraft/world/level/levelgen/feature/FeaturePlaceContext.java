// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.FeaturePlaceContext, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.feature;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public class FeaturePlaceContext<FC extends FeatureConfiguration>
{
    /**
     * Only stored here: unlike Minecraft's topFeature(), this stub has no getter for it.
     */
    private final Optional<ConfiguredFeature<?, ?>> topFeature;
    private final WorldGenLevel level;
    private final ChunkGenerator chunkGenerator;
    private final RandomSource random;
    private final BlockPos origin;
    private final FC config;

    public FeaturePlaceContext(Optional<ConfiguredFeature<?, ?>> topFeature, WorldGenLevel level, ChunkGenerator chunkGenerator,
                               RandomSource random, BlockPos origin, FC config)
    {
        this.topFeature = topFeature;
        this.level = level;
        this.chunkGenerator = chunkGenerator;
        this.random = random;
        this.origin = origin;
        this.config = config;
    }

    /** level */
    public WorldGenLevel m_159774_()
    {
        return level;
    }

    /** chunkGenerator */
    public ChunkGenerator m_159775_()
    {
        return chunkGenerator;
    }

    /** random */
    public RandomSource m_225041_()
    {
        return random;
    }

    /** origin */
    public BlockPos m_159777_()
    {
        return origin;
    }

    /** config */
    public FC m_159778_()
    {
        return config;
    }
}
