// Stand-in for Minecraft's net.minecraft.world.level.biome.FixedBiomeSource, written from chaosmod's calls.
package net.minecraft.world.level.biome;

import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;

public class FixedBiomeSource extends BiomeSource
{
    public static final Codec<FixedBiomeSource> f_48252_ = Biome.f_47431_.fieldOf("biome").xmap(FixedBiomeSource::new, s -> s.biome).codec();

    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome)
    {
        this.biome = biome;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_()
    {
        return f_48252_;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_()
    {
        return Stream.of(biome);
    }

    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler)
    {
        return biome;
    }
}
