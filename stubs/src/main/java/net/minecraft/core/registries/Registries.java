// Stand-in for Minecraft's net.minecraft.core.registries.Registries, written from chaosmod's calls.
package net.minecraft.core.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.material.Fluid;

/** Keys of the registries (SRG and Mojang names point to the same key). */
public final class Registries
{
    public static final ResourceKey<Registry<Block>> f_256747_ = m_257399_("block");
    public static final ResourceKey<Registry<Block>> BLOCK = f_256747_;
    public static final ResourceKey<Registry<Item>> f_256913_ = m_257399_("item");
    public static final ResourceKey<Registry<Item>> ITEM = f_256913_;
    public static final ResourceKey<Registry<Fluid>> f_256808_ = m_257399_("fluid");
    public static final ResourceKey<Registry<Fluid>> FLUID = f_256808_;
    public static final ResourceKey<Registry<Level>> f_256858_ = m_257399_("dimension");
    public static final ResourceKey<Registry<Level>> DIMENSION = f_256858_;
    public static final ResourceKey<Registry<Biome>> f_256952_ = m_257399_("worldgen/biome");
    public static final ResourceKey<Registry<Biome>> BIOME = f_256952_;
    public static final ResourceKey<Registry<PlacedFeature>> f_256988_ = m_257399_("worldgen/placed_feature");
    public static final ResourceKey<Registry<PlacedFeature>> PLACED_FEATURE = f_256988_;
    public static final ResourceKey<Registry<ConfiguredFeature<?, ?>>> f_256911_ = m_257399_("worldgen/configured_feature");
    public static final ResourceKey<Registry<ConfiguredFeature<?, ?>>> CONFIGURED_FEATURE = f_256911_;
    public static final ResourceKey<Registry<Codec<? extends BiomeSource>>> f_256826_ = m_257399_("worldgen/biome_source");
    public static final ResourceKey<Registry<Codec<? extends BiomeSource>>> BIOME_SOURCE = f_256826_;
    public static final ResourceKey<Registry<Codec<? extends ChunkGenerator>>> f_256783_ = m_257399_("worldgen/chunk_generator");
    public static final ResourceKey<Registry<Codec<? extends ChunkGenerator>>> CHUNK_GENERATOR = f_256783_;
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = m_257399_("creative_mode_tab");
    public static final ResourceKey<Registry<CreativeModeTab>> CREATIVE_MODE_TAB = f_279569_;

    private Registries()
    {
    }

    /** createRegistryKey: the key of registry minecraft:name. */
    private static <T> ResourceKey<Registry<T>> m_257399_(String name)
    {
        return ResourceKey.m_135788_(new ResourceLocation(name));
    }
}
