/*
 * Declares the resource keys of ten placed features: five base entries and five reality entries,
 * each reality name being the base name with a "reality_" prefix. Each key is built once, when the
 * class loads, by registerKey. A key only names an entry; looking it up succeeds only where a
 * registry holds a feature under the same id.
 */
package net.soltatra.chaosmod.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Keys of the placed features that ModBiomeModifiers adds to biomes. Names become ids under the
 * chaosmod namespace; the reality variants are placed only in the is_reality biomes.
 */
public class ModPlacedFeatures
{
    public static final ResourceKey<PlacedFeature> UNSTABLE_PARTICLE_ORE_PLACED_KEY = registerKey("unstable_particle_ore_placed");
    public static final ResourceKey<PlacedFeature> STABLE_PARTICLE_ORE_PLACED_KEY = registerKey("stable_particle_ore_placed");
    public static final ResourceKey<PlacedFeature> DARKLIGHT_ORE_PLACED_KEY = registerKey("darklight_ore_placed");
    public static final ResourceKey<PlacedFeature> ANTIMATTER_BLOCK_PLACED_KEY = registerKey("antimatter_block_placed");
    public static final ResourceKey<PlacedFeature> STELLAR_FLOWER_PLACED_KEY = registerKey("stellar_flower_placed");

    /**
     * Same five entries as above, in the same order, each with the reality_ prefix.
     */
    public static final ResourceKey<PlacedFeature> REALITY_UNSTABLE_PARTICLE_ORE_PLACED_KEY = registerKey("reality_unstable_particle_ore_placed");
    public static final ResourceKey<PlacedFeature> REALITY_STABLE_PARTICLE_ORE_PLACED_KEY = registerKey("reality_stable_particle_ore_placed");
    public static final ResourceKey<PlacedFeature> REALITY_DARKLIGHT_ORE_PLACED_KEY = registerKey("reality_darklight_ore_placed");
    public static final ResourceKey<PlacedFeature> REALITY_ANTIMATTER_BLOCK_PLACED_KEY = registerKey("reality_antimatter_block_placed");
    public static final ResourceKey<PlacedFeature> REALITY_STELLAR_FLOWER_PLACED_KEY = registerKey("reality_stellar_flower_placed");

    /**
     * Only creates a key in the placed-feature registry's key space; nothing is added to a
     * registry here.
     */
    private static ResourceKey<PlacedFeature> registerKey(String name)
    {
        return ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("chaosmod", name));
    }
}
