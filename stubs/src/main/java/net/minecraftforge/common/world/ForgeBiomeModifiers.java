// Stand-in for Forge's net.minecraftforge.common.world.ForgeBiomeModifiers, written from chaosmod's calls.
package net.minecraftforge.common.world;

import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeBiomeModifiers
{
    private ForgeBiomeModifiers()
    {
    }

    private static <T> JsonElement holders(HolderSet<T> set)
    {
        if (set instanceof HolderSet.Named<T> named)
        {
            return new JsonPrimitive("#" + named.m_205839_().f_203868_());
        }
        JsonArray array = new JsonArray();
        for (Holder<T> holder : set)
        {
            holder.m_203543_().ifPresent(key -> array.add(key.m_135782_().toString()));
        }
        return array.size() == 1 ? array.get(0) : array;
    }

    public record AddFeaturesBiomeModifier(HolderSet<Biome> biomes, HolderSet<PlacedFeature> features, GenerationStep.Decoration step)
        implements BiomeModifier
    {
        @Override
        public JsonObject standinToJson()
        {
            JsonObject json = new JsonObject();
            json.addProperty("type", "forge:add_features");
            json.add("biomes", holders(biomes));
            json.add("features", holders(features));
            json.addProperty("step", step.name().toLowerCase(Locale.ROOT));
            return json;
        }
    }

    public record AddSpawnsBiomeModifier(HolderSet<Biome> biomes, List<MobSpawnSettings.SpawnerData> spawners) implements BiomeModifier
    {
        @Override
        public JsonObject standinToJson()
        {
            JsonObject json = new JsonObject();
            json.addProperty("type", "forge:add_spawns");
            json.add("biomes", holders(biomes));
            JsonArray array = new JsonArray();
            for (MobSpawnSettings.SpawnerData data : spawners)
            {
                JsonObject spawner = new JsonObject();
                spawner.addProperty("type", String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(data.f_48404_)));
                spawner.addProperty("weight", data.standinWeight());
                spawner.addProperty("minCount", data.f_48405_);
                spawner.addProperty("maxCount", data.f_48406_);
                array.add(spawner);
            }
            json.add("spawners", array.size() == 1 ? array.get(0) : array);
            return json;
        }
    }
}
