// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome, written from chaosmod's calls.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.GenerationStep;

import standin.Worldgen;

/**
 * A biome as a data pack declares it: climate values, the placed features per decoration step and the spawners per
 * mob category (biome modifiers add to both). f_47431_ is the holder codec: a biome id decodes to the biome of the
 * loaded {@code worldgen/biome} registry.
 */
public final class Biome
{
    /** CODEC (holder by id) */
    public static final Codec<Holder<Biome>> f_47431_ = Worldgen.biomeHolderCodec();

    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;
    private final Map<GenerationStep.Decoration, List<ResourceLocation>> features = new EnumMap<>(GenerationStep.Decoration.class);
    private final Map<String, List<MobSpawnSettings.SpawnerData>> spawners = new java.util.LinkedHashMap<>();

    public Biome(boolean hasPrecipitation, float temperature, float downfall)
    {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
    }

    /** Placed feature ids of one decoration step (mutable: biome modifiers add to it). */
    public List<ResourceLocation> standinFeatures(GenerationStep.Decoration step)
    {
        return features.computeIfAbsent(step, s -> new ArrayList<>());
    }

    /** Spawners of one mob category name (e.g. "monster"; mutable). */
    public List<MobSpawnSettings.SpawnerData> standinSpawners(String category)
    {
        return spawners.computeIfAbsent(category, c -> new ArrayList<>());
    }

}
