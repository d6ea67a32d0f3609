// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.ConfiguredFeature, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.feature;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** f_65377_ = feature, f_65378_ = config. */
public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F f_65377_, FC f_65378_)
{
    /** place */
    public boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin)
    {
        // Skips the level's ensureCanWrite(origin) check that Minecraft makes before placing.
        return f_65377_.m_142674_(new FeaturePlaceContext<>(Optional.of(this), level, generator, random, origin, f_65378_));
    }

    public F feature()
    {
        return f_65377_;
    }

    public FC config()
    {
        return f_65378_;
    }
}
