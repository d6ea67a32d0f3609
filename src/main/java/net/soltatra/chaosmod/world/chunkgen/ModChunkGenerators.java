/*
 * Registers the chunk generator codec for the "chaosmod" namespace through a deferred register
 * with one entry, "reality_chunk_generator", which hands out RealityChunkGenerator's CODEC. The
 * entry exists only after register has been called with an event bus, because that call attaches
 * the deferred register to the bus.
 */
package net.soltatra.chaosmod.world.chunkgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModChunkGenerators {
    public static final DeferredRegister<Codec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.f_256783_, "chaosmod");

    public static final RegistryObject<Codec<? extends ChunkGenerator>> REALITY_CHUNK_GENERATOR =
            CHUNK_GENERATORS.register("reality_chunk_generator", () -> RealityChunkGenerator.CODEC);

    public static void register(IEventBus eventBus) {
        CHUNK_GENERATORS.register(eventBus);
    }
}
