/*
 * Builds the biome modifiers that add this mod's ores, antimatter block, stellar flower and extra
 * mob spawns to biomes. Each public key names one entry in Forge's biome-modifier registry under
 * the "chaosmod" namespace. bootstrap binds each key to a Forge modifier that pairs a biome set
 * with either placed features or spawner entries. Two biome sets are used: one vanilla biome tag
 * for the basic entries, and the mod's IS_REALITY tag for the reality entries, with placed
 * features referenced through keys held in ModPlacedFeatures.
 */
package net.soltatra.chaosmod.worldgen;

import java.util.List;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ForgeBiomeModifiers;
import net.minecraftforge.registries.ForgeRegistries;

public class ModBiomeModifiers {
    /**
     * Keys are built during static initialisation by registerKey, and the string becomes the path
     * of a "chaosmod" resource location; for example, "add_darklight_ore" gives
     * chaosmod:add_darklight_ore, so renaming a string changes the registered id.
     */
    public static final ResourceKey<BiomeModifier> ADD_UNSTABLE_PARTICLE_ORE = registerKey("add_unstable_particle_ore");
    public static final ResourceKey<BiomeModifier> ADD_STABLE_PARTICLE_ORE = registerKey("add_stable_particle_ore");
    public static final ResourceKey<BiomeModifier> ADD_DARKLIGHT_ORE = registerKey("add_darklight_ore");
    public static final ResourceKey<BiomeModifier> ADD_ANTIMATTER_BLOCK = registerKey("add_antimatter_block");
    public static final ResourceKey<BiomeModifier> ADD_STELLAR_FLOWER = registerKey("add_stellar_flower");
    /**
     * The spawn list bound to this key has weights 80, 80, 60, 60 and 12, with group sizes 1–4,
     * 1–4, 1–3, 1–4 and 1–2; among these five entries the last is drawn about 12 times in 292,
     * though existing entries of the same category in the biome also share the draw.
     */
    public static final ResourceKey<BiomeModifier> ADD_REALITY_MONSTER_SPAWNS = registerKey("add_reality_monster_spawns");

    /**
     * The reality keys mirror the five basic feature keys but are bound to IS_REALITY biomes and
     * to separate reality placed features.
     */
    public static final ResourceKey<BiomeModifier> ADD_REALITY_UNSTABLE_PARTICLE_ORE = registerKey("add_reality_unstable_particle_ore");
    public static final ResourceKey<BiomeModifier> ADD_REALITY_STABLE_PARTICLE_ORE = registerKey("add_reality_stable_particle_ore");
    public static final ResourceKey<BiomeModifier> ADD_REALITY_DARKLIGHT_ORE = registerKey("add_reality_darklight_ore");
    public static final ResourceKey<BiomeModifier> ADD_REALITY_ANTIMATTER_BLOCK = registerKey("add_reality_antimatter_block");
    public static final ResourceKey<BiomeModifier> ADD_REALITY_STELLAR_FLOWER = registerKey("add_reality_stellar_flower");

    /**
     * Each of the eleven keys above is bound exactly once here, so a key left out would have no
     * modifier behind it.
     */
    public static void bootstrap(BootstapContext<BiomeModifier> context) {
        // Both getters are fetched once and reused: placedFeatures resolves the ModPlacedFeatures
        // keys, and biomes resolves the tags.
        HolderGetter<PlacedFeature> placedFeatures = context.m_255420_(Registries.f_256988_);
        HolderGetter<Biome> biomes = context.m_255420_(Registries.f_256952_);

        // Get the custom reality biomes tag
        HolderSet.Named<Biome> realityBiomes = biomes.m_254956_(ModBiomeTags.IS_REALITY);

        // ================================================
        // Reality Biome Monster Spawns
        // ================================================

        context.m_255272_(ADD_REALITY_MONSTER_SPAWNS, new ForgeBiomeModifiers.AddSpawnsBiomeModifier(
                realityBiomes,
                List.of(
                        new MobSpawnSettings.SpawnerData(EntityType.f_20501_, 80, 1, 4),
                        new MobSpawnSettings.SpawnerData(EntityType.f_20524_, 80, 1, 4),
                        new MobSpawnSettings.SpawnerData(EntityType.f_20558_, 60, 1, 3),
                        new MobSpawnSettings.SpawnerData(EntityType.f_20479_, 60, 1, 4),
                        new MobSpawnSettings.SpawnerData(EntityType.f_20566_, 12, 1, 2)
                )
        ));

        // ================================================
        // Basic Overworld Ores
        // ================================================

        context.m_255272_(ADD_UNSTABLE_PARTICLE_ORE, new ForgeBiomeModifiers.AddFeaturesBiomeModifier(
                biomes.m_254956_(BiomeTags.f_215817_),
                HolderSet.m_205809_(placedFeatures.m_255043_(ModPlacedFeatures.UNSTABLE_PARTICLE_ORE_PLACED_KEY)),
                GenerationStep.Decoration.UNDERGROUND_ORES));

        // Each basic modifier looks up the vanilla tag again rather than sharing one set. It wraps
        // a single placed-feature holder in its own HolderSet, so every feature stays a separate
        // modifier.
        context.m_255272_(ADD_STABLE_PARTICLE_ORE, new ForgeBiomeModifiers.AddFeaturesBiomeModifier(
                biomes.m_254956_(BiomeTags.f_215817_),
                HolderSet.m_205809_(placedFeatures.m_255043_(ModPlacedFeatures.STABLE_PARTICLE_ORE_PLACED_KEY)),
                GenerationStep.Decoration.UNDERGROUND_ORES));

        context.m_255272_(ADD_DARKLIGHT_ORE, new ForgeBiomeModifiers.AddFeaturesBiomeModifier(
                biomes.m_254956_(BiomeTags.f_215817_),
                HolderSet.m_205809_(placedFeatures.m_255043_(ModPlacedFeatures.DARKLIGHT_ORE_PLACED_KEY)),
                GenerationStep.Decoration.UNDERGROUND_ORES));

        context.m_255272_(ADD_ANTIMATTER_BLOCK, new ForgeBiomeModifiers.AddFeaturesBiomeModifier(
                biomes.m_254956_(BiomeTags.f_215817_),
                HolderSet.m_205809_(placedFeatures.m_255043_(ModPlacedFeatures.ANTIMATTER_BLOCK_PLACED_KEY)),
                GenerationStep.Decoration.UNDERGROUND_ORES));

        // The flower uses VEGETAL_DECORATION instead of UNDERGROUND_ORES, which places it in the
        // vegetation step, after ore generation.
        context.m_255272_(ADD_STELLAR_FLOWER, new ForgeBiomeModifiers.AddFeaturesBiomeModifier(
                biomes.m_254956_(BiomeTags.f_215817_),
                HolderSet.m_205809_(placedFeatures.m_255043_(ModPlacedFeatures.STELLAR_FLOWER_PLACED_KEY)),
                GenerationStep.Decoration.VEGETAL_DECORATION));

        // ================================================
        // Reality Biome Ores
        // ================================================

        context.m_255272_(ADD_REALITY_UNSTABLE_PARTICLE_ORE, new ForgeBiomeModifiers.AddFeaturesBiomeModifier(
                realityBiomes,
                HolderSet.m_205809_(placedFeatures.m_255043_(ModPlacedFeatures.REALITY_UNSTABLE_PARTICLE_ORE_PLACED_KEY)),
                GenerationStep.Decoration.UNDERGROUND_ORES));

        // The reality ores share the one realityBiomes set fetched above but use their own
        // placed-feature keys. A reality biome that also carries the vanilla tag would receive
        // both the basic and the reality feature.
        context.m_255272_(ADD_REALITY_STABLE_PARTICLE_ORE, new ForgeBiomeModifiers.AddFeaturesBiomeModifier(
                realityBiomes,
                HolderSet.m_205809_(placedFeatures.m_255043_(ModPlacedFeatures.REALITY_STABLE_PARTICLE_ORE_PLACED_KEY)),
                GenerationStep.Decoration.UNDERGROUND_ORES));

        context.m_255272_(ADD_REALITY_DARKLIGHT_ORE, new ForgeBiomeModifiers.AddFeaturesBiomeModifier(
                realityBiomes,
                HolderSet.m_205809_(placedFeatures.m_255043_(ModPlacedFeatures.REALITY_DARKLIGHT_ORE_PLACED_KEY)),
                GenerationStep.Decoration.UNDERGROUND_ORES));

        context.m_255272_(ADD_REALITY_ANTIMATTER_BLOCK, new ForgeBiomeModifiers.AddFeaturesBiomeModifier(
                realityBiomes,
                HolderSet.m_205809_(placedFeatures.m_255043_(ModPlacedFeatures.REALITY_ANTIMATTER_BLOCK_PLACED_KEY)),
                GenerationStep.Decoration.UNDERGROUND_ORES));

        // Like the basic flower, the reality flower is placed in the vegetal step, not the ore
        // step.
        context.m_255272_(ADD_REALITY_STELLAR_FLOWER, new ForgeBiomeModifiers.AddFeaturesBiomeModifier(
                realityBiomes,
                HolderSet.m_205809_(placedFeatures.m_255043_(ModPlacedFeatures.REALITY_STELLAR_FLOWER_PLACED_KEY)),
                GenerationStep.Decoration.VEGETAL_DECORATION));
    }

    /**
     * The name must be a valid resource-location path, or the ResourceLocation constructor throws
     * while the class's static keys are being initialised.
     */
    private static ResourceKey<BiomeModifier> registerKey(String name) {
        return ResourceKey.m_135785_(ForgeRegistries.Keys.BIOME_MODIFIERS, new ResourceLocation("chaosmod", name));
    }
}
