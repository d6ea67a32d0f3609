/*
 * Subscribes a chunk-load handler on the Forge bus whose body is empty, so loading chunks does no
 * work here.
 */
package net.soltatra.chaosmod.world.reality;

import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RealitySurfaceProcessorEvents {
    private static final boolean ENABLE_SURFACE_PROCESSOR = false;

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
    }
}
