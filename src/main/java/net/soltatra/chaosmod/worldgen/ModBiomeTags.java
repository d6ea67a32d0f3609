/*
 * Declares the biome tag marking the mod's reality biomes, which the biome modifiers use to limit
 * reality-only spawns and features to those biomes.
 */
package net.soltatra.chaosmod.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public final class ModBiomeTags {
    private ModBiomeTags() {}

    /**
     * Used by biome modifiers to affect "reality biomes" only.
     */
    public static final TagKey<Biome> IS_REALITY =
            TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("chaosmod", "is_reality"));
}
