/*
 * Holds the resource key for the chaosmod rift_realities level, built from the registry key
 * Registries.f_256858_ and that location.
 */
package net.soltatra.chaosmod.world.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class ModDimensions {
    public static final ResourceKey<Level> RIFT_REALITIES_LEVEL_KEY =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("chaosmod", "rift_realities"));
}
