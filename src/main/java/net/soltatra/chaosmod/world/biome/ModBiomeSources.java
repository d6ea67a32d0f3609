/*
 * Registers RealityBiomeSource's codec as a biome source type under the chaosmod namespace through
 * a Forge DeferredRegister. register() must be given an event bus for the entry to be created.
 */
package net.soltatra.chaosmod.world.biome;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModBiomeSources {
     public static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.f_256826_, "chaosmod");

    public static final RegistryObject<Codec<? extends BiomeSource>> REALITY_BIOME_SOURCE =
            BIOME_SOURCES.register("reality_biome_source", () -> RealityBiomeSource.CODEC);

    public static void register(IEventBus eventBus) {
        BIOME_SOURCES.register(eventBus);
    }
}
