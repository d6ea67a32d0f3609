/*
 * Registers color handlers for every RealityMaterials material, both for the block and for its
 * item form. Each handler passes the tint index to material.color, so a placed block and its item
 * get the same color on each layer.
 */
package net.soltatra.chaosmod.client;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RealityMaterialColors {

    @SubscribeEvent
    public static void blocks(RegisterColorHandlersEvent.Block event) {
        for (RealityMaterials.Material material : RealityMaterials.ALL)
            event.register((state, level, pos, tintIndex) -> material.color(tintIndex), material.block().get());
    }

    @SubscribeEvent
    public static void items(RegisterColorHandlersEvent.Item event) {
        // The item handler is registered on the block's item from m_5456_ and reuses the same
        // material.color lookup as the block handler.
        for (RealityMaterials.Material material : RealityMaterials.ALL)
            event.register((stack, tintIndex) -> material.color(tintIndex), material.block().get().m_5456_());
    }
}
