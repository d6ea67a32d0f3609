// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.Feature, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.feature;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration>
{
    private final Codec<FC> configCodec;

    public Feature(Codec<FC> configCodec)
    {
        this.configCodec = configCodec;
    }

    /** The codec of this feature's configuration (used to read configured_feature JSON). */
    public Codec<FC> standinConfigCodec()
    {
        return configCodec;
    }

    /** place(context) */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);

}
