/*
 * During client setup, registers item model properties for each tier bow and tier shield. Bows get
 * pull and pulling, and shields get blocking. Every property reads 0 unless the holder is present
 * and the stack is the exact instance returned by m_21211_.
 */
package net.soltatra.chaosmod.client;

import net.soltatra.chaosmod.item.ModTierEquipment;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TierEquipmentClient {

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork runs the registrations on the main thread, since the setup event may be
        // handled in parallel with other mods.
        event.enqueueWork(() -> {
            // For bows other than BOWS indices 7 and 8, pull is (m_41779_() - m_21212_()) / 20;
            // for example, a difference of 10 ticks gives 0.5.
            for (RegistryObject<Item> entry : ModTierEquipment.BOWS) {
                // The two highest tier bows always show as fully drawn
                ItemProperties.register(entry.get(), new ResourceLocation("pull"),
                        (stack, level, player, seed) -> player != null && player.m_21211_() == stack
                                ? stack.m_41720_() != ModTierEquipment.BOWS.get(8).get()
                                        && stack.m_41720_() != ModTierEquipment.BOWS.get(7).get()
                                                ? (stack.m_41779_() - player.m_21212_()) / 20f
                                                : 1f
                                : 0f);
                // pulling and blocking both yield 1 only while m_6117_ holds and this stack is the
                // one in use; they give 0 otherwise.
                ItemProperties.register(entry.get(), new ResourceLocation("pulling"),
                        (stack, level, player, seed) -> player != null && player.m_6117_() && player.m_21211_() == stack ? 1f : 0f);
            }
            for (RegistryObject<Item> entry : ModTierEquipment.SHIELDS) {
                ItemProperties.register(entry.get(), new ResourceLocation("blocking"),
                        (stack, level, player, seed) -> player != null && player.m_6117_() && player.m_21211_() == stack ? 1f : 0f);
            }
        });
    }
}
