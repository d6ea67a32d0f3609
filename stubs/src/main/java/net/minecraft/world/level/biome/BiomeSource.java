// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource, written from chaosmod's calls.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;

public abstract class BiomeSource
{
    /**
     * Never filled in this stub; Minecraft fills it lazily from collectPossibleBiomes.
     */
    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource()
    {
    }

    /** codec */
    protected abstract Codec<? extends BiomeSource> m_5820_();

    /** collectPossibleBiomes */
    protected abstract Stream<Holder<Biome>> m_274359_();

    /** getNoiseBiome (quart coordinates) */
    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);

    public Codec<? extends BiomeSource> standinCodec()
    {
        return m_5820_();
    }
}
