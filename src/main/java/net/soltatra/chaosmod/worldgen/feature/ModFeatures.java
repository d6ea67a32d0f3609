/*
 * Registers this mod's world-generation features with Forge under the "chaosmod" namespace through
 * one deferred register. Most entries build a fresh feature from a constructor reference when the
 * registry fires. The tier ore and tier flower features are instead created once as static fields,
 * and their suppliers hand back those same objects. Nothing is registered until register is called
 * with an event bus.
 */
package net.soltatra.chaosmod.worldgen.feature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "chaosmod");

    public static final RegistryObject<Feature<?>> REALITY_SCAR =
            FEATURES.register("reality_scar", RealityScarFeature::new);
    public static final RegistryObject<Feature<?>> REALITY_TERRAIN =
            FEATURES.register("reality_terrain", RealityTerrainFeature::new);
    public static final RegistryObject<Feature<?>> REALITY_MATERIALS =
            FEATURES.register("reality_materials", RealityMaterialsFeature::new);
    public static final RegistryObject<Feature<?>> SKY_ISLAND_VEGETATION =
            FEATURES.register("sky_island_vegetation", SkyIslandVegetationFeature::new);
    /**
     * Built eagerly so code can use the typed ore feature directly; the supplier below must keep
     * returning this instance rather than a new one.
     */
    public static final RealityTierOreFeature REALITY_TIER_ORE_FEATURE =
            new RealityTierOreFeature(RealityTierOreFeatureConfiguration.CODEC);
    public static final RealityTierFlowerFeature REALITY_TIER_FLOWER_FEATURE =
            new RealityTierFlowerFeature(RealityTierFlowerFeatureConfiguration.CODEC);
    public static final RegistryObject<Feature<?>> REALITY_TIER_ORE =
            FEATURES.register("reality_tier_ore", () -> REALITY_TIER_ORE_FEATURE);
    /**
     * Same pattern as the ore entry: the registry holds exactly the object kept in
     * REALITY_TIER_FLOWER_FEATURE.
     */
    public static final RegistryObject<Feature<?>> REALITY_TIER_FLOWER =
            FEATURES.register("reality_tier_flower", () -> REALITY_TIER_FLOWER_FEATURE);

    /**
     * Hooks the deferred register to the bus; the RegistryObject fields stay unresolved until that
     * bus fires registration.
     */
    public static void register(IEventBus eventBus) {
        FEATURES.register(eventBus);
    }
}
