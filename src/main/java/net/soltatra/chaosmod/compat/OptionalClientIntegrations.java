/*
 * On client setup, registers the station's Polymorph widget only when the polymorph mod is loaded.
 */
package net.soltatra.chaosmod.compat;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class OptionalClientIntegrations {
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        if (ModList.get().isLoaded("polymorph")) {
            // enqueueWork runs the registration on the main thread after the parallel setup phase.
            event.enqueueWork(StationPolymorphClient::register);
        }
    }
}
