// Stand-in host part: Minecraft's world-generation data loading and chunk pipeline, written from chaosmod's calls.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

/**
 * World generation of the stand-in host:
 * <ul>
 * <li>loads {@code data/<ns>/worldgen/biome|configured_feature|placed_feature} JSON into the registries (on first use,
 * after the registry events) and applies {@code data/<ns>/forge/biome_modifier} JSON to the biomes;</li>
 * <li>reads {@code data/<ns>/dimension/<path>.json} (+ its dimension_type) and decodes the generator through the
 * registered chunk-generator codec ({@link #dimension}); the overworld without JSON is flat over {@code minecraft:plains};</li>
 * <li>runs a chunk through its generator ({@link #generate}): noise fill, surface, carvers, then the features of
 * the chunk's biomes step by step.</li>
 * </ul>
 */
public final class Worldgen
{
    private static final ResourceLocation PLAINS = new ResourceLocation("minecraft", "plains");
    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");
    private static boolean loaded;
    private static int depth;

    private Worldgen()
    {
    }

    /** A dimension as its JSON declares it. */
    public record Dimension(ResourceLocation id, ChunkGenerator generator, int minY, int height, boolean hasSkyLight, boolean hasCeiling)
    {
    }

    // ------------------------------------------------------------------ data loading

    public static synchronized void ensureLoaded()
    {
        if (loaded)
        {
            return;
        }
        loaded = true;
        ForgeRegistry<Biome> biomes = RegistryManager.get(Registries.f_256952_);
        for (Map.Entry<ResourceLocation, JsonElement> entry : DataPacks.jsonById("worldgen/biome").entrySet())
        {
            try
            {
                if (!biomes.containsKey(entry.getKey()))
                {
                    biomes.register(entry.getKey(), readBiome(entry.getValue().getAsJsonObject()));
                }
            }
            catch (RuntimeException e)
            {
                System.err.println("[worldgen] biome " + entry.getKey() + ": " + e);
            }
        }
        if (!biomes.containsKey(PLAINS))
        {
            // vanilla's own data pack is not on the classpath: the flat overworld's one biome (vanilla plains climate)
            biomes.register(PLAINS, new Biome(true, 0.8F, 0.4F));
        }
        ForgeRegistry<ConfiguredFeature<?, ?>> configured = RegistryManager.get(Registries.f_256911_);
        for (Map.Entry<ResourceLocation, JsonElement> entry : DataPacks.jsonById("worldgen/configured_feature").entrySet())
        {
            try
            {
                if (!configured.containsKey(entry.getKey()))
                {
                    configured.register(entry.getKey(), readConfigured(entry.getValue().getAsJsonObject()));
                }
            }
            catch (RuntimeException e)
            {
                System.err.println("[worldgen] configured feature " + entry.getKey() + ": " + e);
            }
        }
        ForgeRegistry<PlacedFeature> placed = RegistryManager.get(Registries.f_256988_);
        for (Map.Entry<ResourceLocation, JsonElement> entry : DataPacks.jsonById("worldgen/placed_feature").entrySet())
        {
            try
            {
                if (!placed.containsKey(entry.getKey()))
                {
                    placed.register(entry.getKey(), readPlaced(entry.getValue().getAsJsonObject()));
                }
            }
            catch (RuntimeException e)
            {
                System.err.println("[worldgen] placed feature " + entry.getKey() + ": " + e);
            }
        }
        for (Map.Entry<ResourceLocation, JsonElement> entry : DataPacks.jsonById("forge/biome_modifier").entrySet())
        {
            try
            {
                applyBiomeModifier(entry.getValue().getAsJsonObject());
            }
            catch (RuntimeException e)
            {
                System.err.println("[worldgen] biome modifier " + entry.getKey() + ": " + e);
            }
        }
    }

    /** Biome.f_47431_: a biome id decodes to the registered biome's holder. */
    public static Codec<Holder<Biome>> biomeHolderCodec()
    {
        return new Codec<>()
        {
            @Override
            public <T> DataResult<Holder<Biome>> parse(DynamicOps<T> ops, T input)
            {
                return ops.getStringValue(input).flatMap(text ->
                {
                    Optional<Holder<Biome>> holder = biome(new ResourceLocation(text));
                    return holder.<DataResult<Holder<Biome>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown biome " + text));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Holder<Biome> value)
            {
                return value.m_203543_().<DataResult<T>>map(key -> DataResult.success(ops.createString(key.m_135782_().toString())))
                    .orElseGet(() -> DataResult.error(() -> "Unregistered biome " + value));
            }
        };
    }

    public static Optional<Holder<Biome>> biome(ResourceLocation id)
    {
        ensureLoaded();
        ForgeRegistry<Biome> biomes = RegistryManager.get(Registries.f_256952_);
        return biomes.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, id)).map(h -> (Holder<Biome>) h);
    }

    private static Biome readBiome(JsonObject json)
    {
        // A missing climate field gets a default here (precipitation on, temperature and downfall
        // 0.5), whereas vanilla's biome codec rejects a biome JSON that lacks has_precipitation,
        // temperature or downfall.
        Biome biome = new Biome(!json.has("has_precipitation") || json.get("has_precipitation").getAsBoolean(),
            json.has("temperature") ? json.get("temperature").getAsFloat() : 0.5F,
            json.has("downfall") ? json.get("downfall").getAsFloat() : 0.5F);
        if (json.has("features"))
        {
            JsonArray steps = json.getAsJsonArray("features");
            GenerationStep.Decoration[] all = GenerationStep.Decoration.values();
            for (int i = 0; i < steps.size() && i < all.length; i++)
            {
                for (JsonElement id : asList(steps.get(i)))
                {
                    biome.standinFeatures(all[i]).add(new ResourceLocation(id.getAsString()));
                }
            }
        }
        if (json.has("spawners"))
        {
            for (Map.Entry<String, JsonElement> category : json.getAsJsonObject("spawners").entrySet())
            {
                for (JsonElement spawner : asList(category.getValue()))
                {
                    MobSpawnSettings.SpawnerData data = readSpawner(spawner.getAsJsonObject());
                    if (data != null)
                    {
                        biome.standinSpawners(category.getKey()).add(data);
                    }
                }
            }
        }
        return biome;
    }

    private static MobSpawnSettings.SpawnerData readSpawner(JsonObject json)
    {
        ResourceLocation id = new ResourceLocation(json.get("type").getAsString());
        // A spawner naming an unregistered entity type is dropped silently, where vanilla's biome
        // codec fails to decode the whole biome on an unknown registry id.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id))
        {
            return null;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        return new MobSpawnSettings.SpawnerData(type, json.get("weight").getAsInt(), json.get("minCount").getAsInt(), json.get("maxCount").getAsInt());
    }

    private static ConfiguredFeature<?, ?> readConfigured(JsonObject json)
    {
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        if (!ForgeRegistries.FEATURES.containsKey(type))
        {
            throw new IllegalArgumentException("Unknown feature type " + type);
        }
        return configure(ForgeRegistries.FEATURES.getValue(type), json.has("config") ? json.get("config") : new JsonObject());
    }

    private static <FC extends FeatureConfiguration> ConfiguredFeature<FC, Feature<FC>> configure(Feature<FC> feature, JsonElement config)
    {
        DataResult<FC> result = feature.standinConfigCodec().parse(JsonOps.INSTANCE, config);
        FC value = result.getOrThrow(false, message -> { });
        return new ConfiguredFeature<>(feature, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static PlacedFeature readPlaced(JsonObject json)
    {
        JsonElement featureJson = json.get("feature");
        Holder<ConfiguredFeature<?, ?>> feature;
        if (featureJson.isJsonPrimitive())
        {
            ResourceLocation id = new ResourceLocation(featureJson.getAsString());
            ForgeRegistry<ConfiguredFeature<?, ?>> configured = RegistryManager.get(Registries.f_256911_);
            if (!configured.containsKey(id))
            {
                throw new IllegalArgumentException("Unknown configured feature " + id);
            }
            feature = (Holder) configured.m_203636_(ResourceKey.m_135785_(Registries.f_256911_, id)).orElseThrow();
        }
        else
        {
            feature = Holder.m_205709_(readConfigured(featureJson.getAsJsonObject()));
        }
        List<PlacementModifier> placement = new ArrayList<>();
        if (json.has("placement"))
        {
            for (JsonElement modifier : json.getAsJsonArray("placement"))
            {
                placement.add(readModifier(modifier.getAsJsonObject()));
            }
        }
        return new PlacedFeature(feature, placement);
    }

    // ------------------------------------------------------------------ placement modifiers (vanilla JSON forms)

    private static PlacementModifier readModifier(JsonObject json)
    {
        String type = new ResourceLocation(json.get("type").getAsString()).toString();
        switch (type)
        {
            case "minecraft:count":
            {
                JsonElement count = json.get("count");
                return modifier((level, gen, random, pos) -> IntStream.range(0, sampleInt(count, random)).mapToObj(i -> pos));
            }
            case "minecraft:in_square":
                return modifier((level, gen, random, pos) -> Stream.of(new BlockPos(pos.m_123341_() + random.m_188503_(16), pos.m_123342_(), pos.m_123343_() + random.m_188503_(16))));
            case "minecraft:rarity_filter":
            {
                int chance = json.get("chance").getAsInt();
                return modifier((level, gen, random, pos) -> random.m_188501_() < 1.0F / chance ? Stream.of(pos) : Stream.empty());
            }
            case "minecraft:height_range":
            {
                JsonElement height = json.get("height");
                return modifier((level, gen, random, pos) -> Stream.of(new BlockPos(pos.m_123341_(), sampleHeight(height, level, random), pos.m_123343_())));
            }
            case "minecraft:heightmap":
            {
                Heightmap.Types heightmap = Heightmap.Types.valueOf(json.get("heightmap").getAsString());
                return modifier((level, gen, random, pos) ->
                {
                    BlockPos top = level.m_5452_(heightmap, pos);
                    return top.m_123342_() > level.m_141937_() ? Stream.of(top) : Stream.empty();
                });
            }
            case "minecraft:random_offset":
            {
                JsonElement xz = json.get("xz_spread");
                JsonElement y = json.get("y_spread");
                return modifier((level, gen, random, pos) -> Stream.of(pos.m_7918_(sampleInt(xz, random), sampleInt(y, random), sampleInt(xz, random))));
            }
            // Every other type, such as vanilla's block_predicate_filter, count_on_every_layer or
            // noise_based_count, also passes the position through unchanged, while vanilla applies
            // each one's own filtering or spreading.
            default:
                // biome filters and other checks keep the position (features come from the chunk's own biomes)
                return modifier((level, gen, random, pos) -> Stream.of(pos));
        }
    }

    private interface Positions
    {
        Stream<BlockPos> apply(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos);
    }

    private static PlacementModifier modifier(Positions positions)
    {
        return new PlacementModifier()
        {
            @Override
            public Stream<BlockPos> standinPositions(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos)
            {
                return positions.apply(level, generator, random, pos);
            }
        };
    }

    /** An int provider: a number, or {"type": "minecraft:constant|uniform|biased_to_bottom", ...}. */
    private static int sampleInt(JsonElement json, RandomSource random)
    {
        if (json == null)
        {
            return 0;
        }
        if (json.isJsonPrimitive())
        {
            return json.getAsInt();
        }
        JsonObject object = json.getAsJsonObject();
        JsonObject value = object.has("value") && object.get("value").isJsonObject() ? object.getAsJsonObject("value") : object;
        if (object.has("value") && object.get("value").isJsonPrimitive())
        {
            return object.get("value").getAsInt();
        }
        // Every object provider is drawn uniformly between min and max, so a
        // minecraft:biased_to_bottom provider loses its bias: with min 0 and max 3 each value
        // comes out a quarter of the time here, while vanilla favours the low end.
        int min = value.has("min_inclusive") ? value.get("min_inclusive").getAsInt() : 0;
        int max = value.has("max_inclusive") ? value.get("max_inclusive").getAsInt() : min;
        return min + random.m_188503_(Math.max(1, max - min + 1));
    }

    /** A height provider: a vertical anchor, or {"type": "minecraft:uniform|trapezoid", min_inclusive, max_inclusive}. */
    private static int sampleHeight(JsonElement json, WorldGenLevel level, RandomSource random)
    {
        JsonObject object = json.getAsJsonObject();
        if (!object.has("type") || object.get("type").getAsString().endsWith("constant"))
        {
            return anchor(object.has("value") ? object.getAsJsonObject("value") : object, level);
        }
        int min = anchor(object.getAsJsonObject("min_inclusive"), level);
        int max = anchor(object.getAsJsonObject("max_inclusive"), level);
        if (max < min)
        {
            return min;
        }
        if (object.get("type").getAsString().endsWith("trapezoid"))
        {
            int range = max - min;
            int plateau = object.has("plateau") ? object.get("plateau").getAsInt() : 0;
            int slope = (range - plateau) / 2;
            int rest = range - slope;
            return min + random.m_188503_(rest + 1) + random.m_188503_(slope + 1);
        }
        // Height providers other than constant and trapezoid, including vanilla's biased_to_bottom
        // and very_biased_to_bottom, fall through to this uniform pick, unlike vanilla, which
        // skews them towards the bottom.
        return min + random.m_188503_(max - min + 1);
    }

    private static int anchor(JsonObject json, WorldGenLevel level)
    {
        if (json.has("absolute"))
        {
            return json.get("absolute").getAsInt();
        }
        if (json.has("above_bottom"))
        {
            return level.m_141937_() + json.get("above_bottom").getAsInt();
        }
        if (json.has("below_top"))
        {
            return level.m_151558_() - 1 - json.get("below_top").getAsInt();
        }
        return 0;
    }

    // ------------------------------------------------------------------ biome modifiers

    private static void applyBiomeModifier(JsonObject json)
    {
        String type = json.get("type").getAsString();
        List<Biome> biomes = biomesOf(json.get("biomes"));
        switch (type)
        {
            case "forge:add_features":
            {
                GenerationStep.Decoration step = GenerationStep.Decoration.valueOf(json.get("step").getAsString().toUpperCase(java.util.Locale.ROOT));
                List<ResourceLocation> features = placedFeaturesOf(json.get("features"));
                for (Biome biome : biomes)
                {
                    List<ResourceLocation> list = biome.standinFeatures(step);
                    for (ResourceLocation id : features)
                    {
                        if (!list.contains(id))
                        {
                            list.add(id);
                        }
                    }
                }
                break;
            }
            // All decoration steps are cleared here, as the modifier's "steps" field is not read;
            // Forge's remove_features limits removal to the listed steps when that field is given.
            case "forge:remove_features":
            {
                List<ResourceLocation> features = placedFeaturesOf(json.get("features"));
                for (Biome biome : biomes)
                {
                    for (GenerationStep.Decoration step : GenerationStep.Decoration.values())
                    {
                        biome.standinFeatures(step).removeAll(features);
                    }
                }
                break;
            }
            case "forge:add_spawns":
            {
                for (JsonElement spawner : asList(json.get("spawners")))
                {
                    MobSpawnSettings.SpawnerData data = readSpawner(spawner.getAsJsonObject());
                    if (data == null)
                    {
                        continue;
                    }
                    String category = data.f_48404_.m_20674_().name().toLowerCase(java.util.Locale.ROOT);
                    for (Biome biome : biomes)
                    {
                        biome.standinSpawners(category).add(data);
                    }
                }
                break;
            }
            // Only three Forge modifier types are applied; others that Forge supports, such as
            // forge:remove_spawns, are just reported here and change nothing.
            default:
                System.err.println("[worldgen] unsupported biome modifier type " + type);
        }
    }

    /** Placed feature ids: an id, a "#tag" of placed features, or a list of ids. */
    private static List<ResourceLocation> placedFeaturesOf(JsonElement json)
    {
        List<ResourceLocation> ids = new ArrayList<>();
        for (JsonElement element : asList(json))
        {
            String text = element.getAsString();
            if (text.startsWith("#"))
            {
                ids.addAll(TagStore.values(TagKey.m_203882_(Registries.f_256988_, new ResourceLocation(text.substring(1)))));
            }
            else
            {
                ids.add(new ResourceLocation(text));
            }
        }
        return ids;
    }

    private static List<Biome> biomesOf(JsonElement json)
    {
        ForgeRegistry<Biome> registry = RegistryManager.get(Registries.f_256952_);
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (JsonElement element : asList(json))
        {
            String text = element.getAsString();
            if (text.startsWith("#"))
            {
                ids.addAll(TagStore.values(TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(text.substring(1)))));
            }
            else
            {
                ids.add(new ResourceLocation(text));
            }
        }
        List<Biome> biomes = new ArrayList<>();
        for (ResourceLocation id : ids)
        {
            if (registry.containsKey(id))
            {
                biomes.add(registry.getValue(id));
            }
        }
        return biomes;
    }

    private static List<JsonElement> asList(JsonElement json)
    {
        List<JsonElement> list = new ArrayList<>();
        if (json == null)
        {
            return list;
        }
        if (json.isJsonArray())
        {
            json.getAsJsonArray().forEach(list::add);
        }
        else
        {
            list.add(json);
        }
        return list;
    }

    // ------------------------------------------------------------------ dimensions

    /** The dimension declared by data/<ns>/dimension/<path>.json, or null when there is none (or it cannot be read). */
    public static Dimension dimension(ResourceLocation id)
    {
        try
        {
            return readDimension(id);
        }
        catch (RuntimeException e)
        {
            System.err.println("[worldgen] dimension " + id + " cannot be loaded: " + e);
            return null;
        }
    }

    private static Dimension readDimension(ResourceLocation id)
    {
        ensureLoaded();
        java.net.URL url = DataPacks.find("data/" + id.m_135827_() + "/dimension/" + id.m_135815_() + ".json");
        if (url == null)
        {
            // no overworld JSON (vanilla's pack): a flat overworld over minecraft:plains
            return id.equals(OVERWORLD) ? new Dimension(id, new FlatOverworld(biome(PLAINS).orElseThrow()), -64, 384, true, false) : null;
        }
        JsonObject json = new DataPacks.Entry(id, url).json().getAsJsonObject();
        JsonObject generatorJson = json.getAsJsonObject("generator");
        ResourceLocation type = new ResourceLocation(generatorJson.get("type").getAsString());
        ForgeRegistry<Codec<? extends ChunkGenerator>> generators = RegistryManager.get(Registries.f_256783_);
        if (!generators.containsKey(type))
        {
            throw new IllegalStateException("Dimension " + id + ": unknown chunk generator type " + type);
        }
        Codec<? extends ChunkGenerator> codec = generators.getValue(type);
        ChunkGenerator generator = codec.parse(JsonOps.INSTANCE, generatorJson)
            .getOrThrow(false, message -> System.err.println("[worldgen] dimension " + id + ": " + message));
        int minY = -64;
        int height = 384;
        boolean skyLight = true;
        boolean ceiling = false;
        JsonElement typeJson = json.get("type");
        JsonObject dimensionType = null;
        if (typeJson != null && typeJson.isJsonObject())
        {
            dimensionType = typeJson.getAsJsonObject();
        }
        else if (typeJson != null)
        {
            ResourceLocation typeId = new ResourceLocation(typeJson.getAsString());
            java.net.URL typeUrl = DataPacks.find("data/" + typeId.m_135827_() + "/dimension_type/" + typeId.m_135815_() + ".json");
            if (typeUrl != null)
            {
                dimensionType = new DataPacks.Entry(typeId, typeUrl).json().getAsJsonObject();
            }
        }
        if (dimensionType != null)
        {
            minY = dimensionType.has("min_y") ? dimensionType.get("min_y").getAsInt() : minY;
            height = dimensionType.has("height") ? dimensionType.get("height").getAsInt() : height;
            skyLight = !dimensionType.has("has_skylight") || dimensionType.get("has_skylight").getAsBoolean();
            ceiling = dimensionType.has("has_ceiling") && dimensionType.get("has_ceiling").getAsBoolean();
        }
        return new Dimension(id, generator, minY, height, skyLight, ceiling);
    }

    // ------------------------------------------------------------------ chunk pipeline

    /**
     * Generates a freshly made chunk: noise, surface, carvers, then the biome features. A chunk made while another
     * chunk is being decorated (a feature touched it) gets its terrain only, like vanilla's proto chunks: its own
     * features run when it is next asked for outside decoration ({@link #requested}), so decoration never recurses
     * nor spreads from chunk to chunk.
     */
    public static void generate(WorldGenLevel level, ChunkGenerator generator, ChunkAccess chunk)
    {
        // Of vanilla's chunk statuses only noise, surface, carvers and features run here;
        // structure starts and references, biome filling, lighting and initial mob spawning are
        // not done, and the surface step gets a null region where vanilla passes a WorldGenRegion.
        ensureLoaded();
        RandomState randomState = new RandomState(level.m_7328_());
        StructureManager structures = new StructureManager();
        CompletableFuture<ChunkAccess> filled = generator.m_213974_(Runnable::run, Blender.m_190153_(), randomState, structures, chunk);
        filled.join();
        generator.m_214194_(null, structures, randomState, chunk);
        for (GenerationStep.Carving carving : GenerationStep.Carving.values())
        {
            generator.m_213679_(null, level.m_7328_(), randomState, new BiomeManager(), structures, chunk, carving);
        }
        if (depth > 0)
        {
            UNDECORATED.add(chunk);
            return;
        }
        decorateNow(level, generator, chunk);
    }

    /** A chunk of a generated level was asked for: one left undecorated by {@link #generate} is decorated now. */
    public static void requested(WorldGenLevel level, ChunkGenerator generator, ChunkAccess chunk)
    {
        if (depth == 0 && !UNDECORATED.isEmpty() && UNDECORATED.remove(chunk))
        {
            decorateNow(level, generator, chunk);
        }
    }

    private static void decorateNow(WorldGenLevel level, ChunkGenerator generator, ChunkAccess chunk)
    {
        depth++;
        try
        {
            generator.m_213609_(level, chunk, new StructureManager());
        }
        finally
        {
            depth--;
        }
    }

    /** Chunks made during another chunk's decoration, not yet decorated themselves. */
    private static final Set<ChunkAccess> UNDECORATED = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** Places the features of every biome in the chunk, decoration step by step, with vanilla-style seeding. */
    public static void decorate(WorldGenLevel level, ChunkGenerator generator, ChunkAccess chunk)
    {
        ChunkPos pos = chunk.m_7697_();
        int minX = pos.f_45578_ << 4;
        int minZ = pos.f_45579_ << 4;
        // Biomes are sampled only in this chunk's own 4x4 quart columns and every 64 blocks up,
        // whereas vanilla gathers the biomes of every section in this chunk and its eight
        // neighbours before decorating.
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int qx = 0; qx < 4; qx++)
        {
            for (int qz = 0; qz < 4; qz++)
            {
                for (int y = chunk.m_141937_(); y < chunk.m_141937_() + chunk.m_141928_(); y += 64)
                {
                    biomes.add(generator.m_62218_().m_203407_((minX >> 2) + qx, y >> 2, (minZ >> 2) + qz, null));
                }
            }
        }
        ForgeRegistry<PlacedFeature> placed = RegistryManager.get(Registries.f_256988_);
        // This decoration seed is a plain XOR of the world seed with the chunk coordinates times
        // fixed factors, and the index below counts features within this chunk's step; vanilla
        // instead draws two odd multipliers from the world seed and uses a feature index shared by
        // all biomes, so the same world seed places features differently here.
        long decorationSeed = level.m_7328_() ^ (pos.f_45578_ * 341873128712L) ^ (pos.f_45579_ * 132897987541L);
        BlockPos origin = new BlockPos(minX, chunk.m_141937_(), minZ);
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values())
        {
            Set<ResourceLocation> features = new LinkedHashSet<>();
            for (Holder<Biome> biome : biomes)
            {
                features.addAll(biome.m_203334_().standinFeatures(step));
            }
            int index = 0;
            for (ResourceLocation id : features)
            {
                RandomSource random = RandomSource.m_216335_(decorationSeed + index + 10000L * step.ordinal());
                index++;
                if (!placed.containsKey(id))
                {
                    continue;
                }
                try
                {
                    placed.getValue(id).m_226357_(level, generator, random, origin);
                }
                catch (RuntimeException e)
                {
                    System.err.println("[worldgen] feature " + id + " failed in chunk " + pos + ": " + e);
                }
            }
        }
    }

    /** Biome spawners of one category at a position of a generated level (for natural spawning owners). */
    public static List<MobSpawnSettings.SpawnerData> spawners(ChunkGenerator generator, BlockPos pos, String category)
    {
        Holder<Biome> biome = generator.m_62218_().m_203407_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2, null);
        return biome.m_203334_().standinSpawners(category);
    }

    /**
     * The overworld's generator: one biome, flat layers (bedrock at the bottom, stone up to y 59, dirt 60-62, grass
     * at 63); the biome's features (biome modifiers add them) decorate each new chunk.
     */
    private static final class FlatOverworld extends ChunkGenerator
    {
        private static final int TOP = 63;

        FlatOverworld(Holder<Biome> biome)
        {
            super(new FixedBiomeSource(biome));
        }

        private static BlockState layer(int y, int minY)
        {
            return y > TOP ? Blocks.AIR.defaultBlockState()
                : y == minY ? Blocks.BEDROCK.defaultBlockState()
                : y < 60 ? Blocks.STONE.defaultBlockState()
                : y < TOP ? Blocks.DIRT.defaultBlockState()
                : Blocks.GRASS_BLOCK.defaultBlockState();
        }

        private static BlockState[] column(int minY, int height)
        {
            BlockState[] states = new BlockState[height];
            for (int i = 0; i < height; i++)
            {
                states[i] = layer(minY + i, minY);
            }
            return states;
        }

        @Override
        protected Codec<? extends ChunkGenerator> m_6909_()
        {
            return null; // never encoded: it is not read from JSON
        }

        @Override
        public CompletableFuture<ChunkAccess> m_213974_(java.util.concurrent.Executor executor, Blender blender, RandomState randomState,
                                                        StructureManager structureManager, ChunkAccess chunk)
        {
            chunk.standinFillLayers(column(chunk.m_141937_(), TOP + 1 - chunk.m_141937_()));
            return CompletableFuture.completedFuture(chunk);
        }

        @Override
        public void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk)
        {
        }

        @Override
        public void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
                              StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carving)
        {
        }

        @Override
        public void m_6929_(WorldGenRegion region)
        {
        }

        @Override
        public int m_6331_()
        {
            return 384;
        }

        @Override
        public int m_6337_()
        {
            return TOP;
        }

        @Override
        public int m_142062_()
        {
            return -64;
        }

        @Override
        public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState)
        {
            return TOP + 1;
        }

        @Override
        public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState randomState)
        {
            return new NoiseColumn(level.m_141937_(), column(level.m_141937_(), level.m_141928_()));
        }

        @Override
        public void m_213600_(List<String> info, RandomState randomState, BlockPos pos)
        {
        }
    }
}
