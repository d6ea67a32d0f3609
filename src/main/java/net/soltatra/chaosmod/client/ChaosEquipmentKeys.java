/*
 * Defines a shield key, bound to G by default, and sends shield requests to the server when it is
 * pressed. The nested Registration class adds the key to the game on the mod bus. On the end phase
 * of each client tick, the outer class handles every pending press of the key. It sends a
 * ChaosShieldC2SPacket only when mc.f_91074_ is present, mc.f_91080_ is null and
 * ChaosShieldAbility.held accepts it.
 */
package net.soltatra.chaosmod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.soltatra.chaosmod.item.ChaosShieldAbility;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.ChaosShieldC2SPacket;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class ChaosEquipmentKeys {

    public static final KeyMapping SHIELD = new KeyMapping("key.chaosmod.chaos_shield", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, InputConstants.KEY_G, "key.categories.chaosmod");

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Each client tick fires a start and an end phase, so the key is polled once per tick
        // instead of twice.
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft mc = Minecraft.m_91087_();
        // The loop repeats while m_90859_ returns true, so several presses queued within one tick
        // each get their own check and packet.
        while (SHIELD.m_90859_()) {
            if (mc.f_91074_ != null && mc.f_91080_ == null && ChaosShieldAbility.held(mc.f_91074_))
                ModMessages.sendToServer(new ChaosShieldC2SPacket());
        }
    }

    @Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Registration {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(SHIELD);
        }
    }
}
