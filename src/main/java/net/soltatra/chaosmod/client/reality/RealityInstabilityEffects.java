/*
 * Drives client-side instability effects in the rift realities dimension from two values pushed in
 * through update: a stability score clamped to 0..100000, and a collapse countdown in ticks that
 * is negative when none runs. The Forge client event bus calls the annotated handlers, and each
 * one first checks active(). The tick handler counts the countdown down, spawns particles and
 * sounds, and clears the state once the player is elsewhere. The camera, fog, HUD and sky handlers
 * read the same fields to shake the view, tint fog, print a status line and draw sky fractures,
 * and lower stability or a running countdown makes every effect stronger.
 */
package net.soltatra.chaosmod.client.reality;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Locale;

import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class RealityInstabilityEffects {
    /**
     * Full stability; hud divides by 1000 with one decimal, so 100000 shows as "100.0".
     */
    private static int stability = 100000;
    /**
     * Negative means no countdown; 0 or more means one is running, and tick lowers it by one per
     * unpaused tick until it reaches 0.
     */
    private static int remaining = -1;
    /**
     * Effects stay off until update has been called at least once since the last clear.
     */
    private static boolean received;

    public static void update(int newStability, int newRemaining) {
        // Clamps the score, so 120000 is stored as 100000 and -5 as 0; remaining is stored as
        // given.
        stability = Math.max(0, Math.min(100000, newStability));
        remaining = newRemaining;
        received = true;
    }

    public static void clear() {
        stability = 100000;
        remaining = -1;
        received = false;
    }

    private static boolean active() {
        Minecraft mc = Minecraft.m_91087_();
        return received
                && mc.f_91073_ != null
                && mc.f_91074_ != null
                && mc.f_91073_.m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY);
    }

    /**
     * Maps state to a strength factor: any countdown gives 1.0, stability 30000 gives 0.5, and
     * anything above 75000 gives 0.0, which turns off particles and sounds.
     */
    private static double intensity() {
        return remaining >= 0 ? 1.0
                : stability <= 25000 ? 0.85
                : stability <= 50000 ? 0.5
                : stability <= 75000 ? 0.25 : 0.0;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the dimension or unloading the level wipes the state, so values received earlier
        // are not shown on a later visit.
        if (mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91073_.m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)) {
            clear();
            return;
        }
        // While the game is paused the countdown does not advance and no particles or sounds are
        // added.
        if (!active() || mc.m_91104_()) {
            return;
        }

        // The countdown stops at 0 instead of going negative, so the countdown effects keep
        // running after it ends.
        if (remaining > 0) {
            remaining--;
        }
        double level = intensity();
        if (level == 0.0) {
            return;
        }

        RandomSource random = mc.f_91073_.f_46441_;
        long gameTime = mc.f_91073_.m_46467_();
        // A countdown gives 48 particles per tick; otherwise 18, 8 or 3 as stability passes the
        // 25000 and 50000 marks.
        int particles = remaining >= 0 ? 48
                : stability <= 25000 ? 18
                : stability <= 50000 ? 8 : 3;
        for (int i = 0; i < particles; i++) {
            mc.f_91073_.m_7106_(
                    remaining >= 0 ? ParticleTypes.f_123789_ : ParticleTypes.f_123760_,
                    mc.f_91074_.m_20185_() + (random.m_188500_() - 0.5D) * 24.0D,
                    mc.f_91074_.m_20186_() + random.m_188500_() * 12.0D,
                    mc.f_91074_.m_20189_() + (random.m_188500_() - 0.5D) * 24.0D,
                    (random.m_188500_() - 0.5D) * 0.3D,
                    0.08D,
                    (random.m_188500_() - 0.5D) * 0.3D
            );
        }
        int soundInterval = remaining >= 0 ? 24
                : stability <= 25000 ? 55
                : stability <= 50000 ? 100 : 180;
        // For example, at stability 40000 the sound plays once every 100 game ticks, at volume
        // 0.45 + 0.5 * 0.65 = 0.775.
        if (gameTime % soundInterval == 0L) {
            mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_() + 3.0D, mc.f_91074_.m_20189_(),
                    remaining >= 0 ? SoundEvents.f_215771_ : SoundEvents.f_11689_.m_203334_(),
                    SoundSource.AMBIENT, (float) (0.45D + level * 0.65D), 0.6F + random.m_188501_() * 0.3F, false);
        }
        // At 25000 or below, every 70 ticks this also plays a weather-source sound 20 blocks above
        // the player.
        if (stability <= 25000 && gameTime % 70L == 0L) {
            mc.f_91073_.m_6580_(4);
            mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_() + 20.0D, mc.f_91074_.m_20189_(),
                    SoundEvents.f_12090_, SoundSource.WEATHER, 0.6F, 0.8F, false);
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        // The view only shakes at stability 50000 or below.
        if (!active() || stability > 50000) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        double t = mc.f_91073_.m_46467_() + event.getPartialTick();
        // With no countdown, the shake runs for only the first 40 of every 100 ticks; during a
        // countdown it runs the whole time.
        if (remaining < 0 && t % 100.0D > 40.0D) {
            return;
        }
        // At stability 20000 the peak roll is 0.85 * 4.2 = 3.57 degrees, before scaling by the
        // value read from the client options; pitch and yaw use smaller fractions of it.
        double amount = intensity() * 4.2D * mc.f_91066_.m_231924_().m_231551_();
        event.setRoll(event.getRoll() + (float) (Math.sin(t * 1.8D) * amount));
        event.setPitch(event.getPitch() + (float) (Math.sin(t * 2.5D) * amount * 0.4D));
        event.setYaw(event.getYaw() + (float) (Math.cos(t * 2.1D) * amount * 0.3D));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fog(ViewportEvent.ComputeFogColor event) {
        if (!active() || stability > 75000) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        double t = mc.f_91073_.m_46467_() + event.getPartialTick();
        // Oscillates between 0 and intensity * 0.7 over roughly 70 ticks.
        double amount = (Math.sin(t * 0.09D) + 1.0D) * 0.5D * intensity() * 0.7D;
        // Adds a short 3-tick pulse every 140 ticks, or every 28 during a countdown.
        if (t % (remaining >= 0 ? 28 : 140) < 3.0D) {
            amount += 0.2D * intensity();
        }
        amount *= mc.f_91066_.m_231924_().m_231551_();
        float value = (float) amount;
        // Blends the fog toward red 0.35, green 0, blue 0.60 by value; a value of 0 leaves the
        // color unchanged.
        event.setRed(event.getRed() * (1.0F - value) + 0.35F * value);
        event.setGreen(event.getGreen() * (1.0F - value));
        event.setBlue(event.getBlue() * (1.0F - value) + 0.60F * value);
    }

    @SubscribeEvent
    public static void hud(RenderGuiOverlayEvent.Post event) {
        // Draws once per frame, right after the hotbar overlay.
        if (!active() || !event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = event.getGuiGraphics();
        int color = remaining >= 0 ? 0xFFFF5555
                : stability > 50000 ? 0xFF9DE3C1
                : stability > 25000 ? 0xFFFFCE70 : 0xFFFF637F;
        Component text = remaining >= 0
                ? Component.m_237110_("message.chaosmod.collapse_countdown", Math.max(0, (remaining + 19) / 20))
                : Component.m_237110_("gui.chaosmod.reality_stability", String.format(Locale.ROOT, "%.1f", stability / 1000.0D));
        // Centered horizontally, 8 pixels from the top of the screen.
        graphics.m_280653_(mc.f_91062_, text, mc.m_91268_().m_85445_() / 2, 8, color);
    }

    @SubscribeEvent
    public static void sky(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY || !active()
                || stability > 75000) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        double time = mc.f_91073_.m_46467_() + (double) event.getPartialTick();
        // The flash lasts the first 4 ticks of each period; the period shortens as stability drops
        // and is 28 ticks during a countdown.
        boolean flash = time % (remaining >= 0 ? 28
                : stability <= 25000 ? 70
                : stability <= 50000 ? 120 : 180) < 4.0D;
        // Above 25000 with no countdown, fractures appear only during a flash; at 25000 or below,
        // dim ones are drawn all the time.
        if (remaining < 0 && !flash && stability > 25000) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        // Every push is matched by the pop in finally, so the pose and render state are restored
        // even if drawing throws.
        pose.m_85836_();
        try {
            // Slowly turns the whole fracture pattern as time passes.
            pose.m_252781_(Axis.f_252436_.m_252977_((float) (time * 0.12D)));
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::m_172811_);
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
            Matrix4f matrix = pose.m_85850_().m_252922_();
            int fractures = remaining >= 0 ? 36 : 12;
            // Fractures are spread around the sky at golden-angle steps
            for (int i = 0; i < fractures; i++) {
                double angle = i * 2.39996D;
                float x = (float) Math.cos(angle) * 100.0F;
                float z = (float) Math.sin(angle) * 100.0F;
                // During a countdown, width grows as time runs out: 600 ticks left gives 2.0, and
                // 150 gives 2 + 450 / 45 = 12.
                float width = remaining >= 0 ? (float) (2.0D + (600 - Math.max(0, remaining)) / 45.0D) : 0.8F;
                float red = flash ? 0.80F : 0.025F;
                float green = flash ? 0.65F : 0.010F;
                float blue = flash ? 1.00F : 0.060F;
                // Each triangle joins a point on a radius-100 ring at height 90, a copy offset by
                // width, and a point pulled toward the center.
                buffer.m_252986_(matrix, x, 90.0F, z).m_85950_(red, green, blue, 0.85F).m_5752_();
                buffer.m_252986_(matrix, x + width, 90.0F, z + width).m_85950_(red, green, blue, 0.85F).m_5752_();
                buffer.m_252986_(matrix, x * 0.30F + 12.0F, 90.0F, z * 0.30F - 8.0F).m_85950_(red, green, blue, 0.85F).m_5752_();
            }
            // Finishes the triangle batch and draws it with the shader set above.
            BufferUploader.m_231202_(buffer.m_231175_());
        } finally {
            pose.m_85849_();
            // Restores the depth, cull and blend state changed above.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
