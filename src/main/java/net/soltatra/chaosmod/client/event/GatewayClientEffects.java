/*
 * Turns a charge count pushed in through receive into a portal-style screen effect for the local
 * player. The tick handler copies progress into the player's f_108590_ and f_108589_ fields,
 * fading by 0.05 per tick once progress is zero. For chaos portals, the overlay handler draws the
 * chaos gateway sprite in place of the vanilla portal overlay, with alpha interpolated between
 * those fields.
 */
package net.soltatra.chaosmod.client.event;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class GatewayClientEffects {
    /**
     * State shared by all three handlers and tied to the owner player object. While progress is
     * zero, chaos keeps its last value, so a fading chaos effect keeps its own sprite.
     */
    private static LocalPlayer owner; private static int progress; private static float intensity; private static boolean active, chaos;
    /** Charge progress is clamped to 0..20 ticks; the sound plays when charging starts. */
    public static void receive(int ticks, boolean chaosPortal) {
        // With no player nothing is stored, and a new player object first clears the previous
        // player's state.
        Minecraft mc=Minecraft.m_91087_(); if(mc.f_91074_==null) return; if(owner!=mc.f_91074_){owner=mc.f_91074_;intensity=0;progress=0;active=false;}
        // Checked before progress is overwritten, so the sound plays only on a step from zero to a
        // positive count.
        if(ticks>0&&progress==0) mc.m_91106_().m_120367_(SimpleSoundInstance.m_119766_(SoundEvents.f_12288_,0.9f,0.25f));
        // For example, 35 becomes 20 and -3 becomes 0. A zero count never clears active; the tick
        // handler does that once intensity has faded to 0, which takes 20 ticks from full.
        progress=Math.max(0,Math.min(20,ticks)); if(progress>0) chaos=chaosPortal; active|=progress>0;
    }
    /** Replaces the vanilla portal overlay with the chaos gateway texture while a chaos portal is charging. */
    @SubscribeEvent public static void overlay(RenderGuiOverlayEvent.Pre event){Minecraft mc=Minecraft.m_91087_(); if(!active||!chaos||mc.f_91074_!=owner||mc.f_91074_==null||!event.getOverlay().id().equals(VanillaGuiOverlay.PORTAL.id())||mc.f_91074_.m_21023_(MobEffects.f_19604_))return;float alpha=Mth.m_14179_(event.getPartialTick(),owner.f_108590_,owner.f_108589_);if(alpha<=0)return;event.setCanceled(true);if(alpha<1){alpha*=alpha;alpha*=alpha;alpha=alpha*.8f+.2f;}GuiGraphics g=event.getGuiGraphics();TextureAtlasSprite s=mc.m_91258_(InventoryMenu.f_39692_).apply(new ResourceLocation("chaosmod","block/chaos_gateway_portal"));RenderSystem.enableBlend();RenderSystem.defaultBlendFunc();RenderSystem.disableDepthTest();RenderSystem.depthMask(false);g.m_280246_(1,1,1,alpha);g.m_280159_(0,0,-90,g.m_280182_(),g.m_280206_(),s);g.m_280246_(1,1,1,1);RenderSystem.depthMask(true);RenderSystem.enableDepthTest();RenderSystem.disableBlend();}
    /** Drives the player's portal time from the received progress, fading out once it stops. */
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event){if(event.phase!=TickEvent.Phase.END)return;LocalPlayer p=Minecraft.m_91087_().f_91074_;if(p==null||p!=owner){owner=p;progress=0;intensity=0;active=false;return;}if(!active)return;p.f_108590_=intensity;intensity=progress>0?progress/20f:Math.max(0,intensity-.05f);p.f_108589_=intensity;if(intensity==0&&p.f_108590_==0)active=false;}
}
