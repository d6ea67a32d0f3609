// Stand-in for Minecraft's net.minecraft.data.worldgen.features.TreeFeatures, written from chaosmod's calls.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** Keys of vanilla's tree configured features (present only if a data pack on the classpath defines them). */
public class TreeFeatures
{
    /** OAK */
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195123_ = key("oak");
    /** BIRCH */
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195125_ = key("birch");

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String name)
    {
        return ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("minecraft", name));
    }
}
