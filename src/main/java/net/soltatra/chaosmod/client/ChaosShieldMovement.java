/*
 * Changes the client's movement input while the item in use maps to shield tier 8 through
 * TierShieldEffects.tier. It calls m_6858_(true) when every condition in one long test holds, then
 * multiplies both input axes by five.
 */
package net.soltatra.chaosmod.client;

import net.soltatra.chaosmod.item.TierShieldEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class ChaosShieldMovement {

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        // The early return leaves input unchanged for every other tier, and also when m_6117_ is
        // false or m_20159_ is true.
        if (!player.m_6117_() || player.m_20159_() || TierShieldEffects.tier(player.m_21211_()) != 8)
            return;

        Input i = event.getInput();
        // Among other checks, i.f_108567_ must be at least 0.8, and the food value must be above 6
        // unless the m_150110_ flag f_35936_ is set.
        if (Minecraft.m_91087_().f_91066_.f_92091_.m_90857_() && i.f_108567_ >= 0.8f && !i.f_108573_ &&
                (player.m_36324_().m_38702_() > 6 || player.m_150110_().f_35936_) && !player.m_21023_(MobEffects.f_19610_) &&
                (!player.f_19862_ || player.f_185931_) && (player.m_20096_() || player.m_5842_()))
            player.m_6858_(true);
        // Counters the movement slowdown applied while an item is in use
        i.f_108566_ *= 5;
        // The scaling comes after the test above, so the 0.8 threshold applies to the unscaled
        // value.
        i.f_108567_ *= 5;
    }
}
