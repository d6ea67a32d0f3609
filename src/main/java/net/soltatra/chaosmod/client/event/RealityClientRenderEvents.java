/*
 * Recolors the fog, changes fog distances and draws extra suns and moons on the client while
 * CurrentRealityClientData reports the player is in a reality inside the
 * ModDimensions.RIFT_REALITIES_LEVEL_KEY dimension. All three Forge handlers use the same gate:
 * both client fields non-null, matching level key, and isInReality true. When either client field
 * is null, the reality data is cleared. Fog color and distances come from the sky type. The sky
 * renderer sets blend and depth state once, rotates the pose stack for each extra body, and emits
 * each one through drawTexturedSkyQuad.
 */
package net.soltatra.chaosmod.client.event;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.soltatra.chaosmod.client.reality.CurrentRealityClientData;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Registered on the Forge event bus for the client side only, so every handler here is static and
 * keeps no state of its own.
 */
@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RealityClientRenderEvents {

    /**
     * Used as a whole image, with UVs running from 0 to 1.
     */
    private static final ResourceLocation SUN_TEXTURE =
            new ResourceLocation("minecraft", "textures/environment/sun.png");

    /**
     * Treated as a grid of four columns by two rows of phase frames in renderExtraMoon.
     */
    private static final ResourceLocation MOON_TEXTURE =
            new ResourceLocation("minecraft", "textures/environment/moon_phases.png");

    /**
     * Replaces the fog RGB with a fixed color for each sky type. Types 1 to 4 get distinct tints,
     * and any other value, including 0 or a negative one, gets the default blue-grey, so the fog
     * is recolored whenever the gate passes.
     */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {

        if (!shouldRenderRealitySky()) {
            return;
        }

        switch (CurrentRealityClientData.getSkyType()) {
            case 1 -> {
                event.setRed(0.75F);
                event.setGreen(0.08F);
                event.setBlue(0.04F);
            }

            case 2 -> {
                event.setRed(0.03F);
                event.setGreen(0.02F);
                event.setBlue(0.08F);
            }

            case 3 -> {
                event.setRed(0.32F);
                event.setGreen(0.08F);
                event.setBlue(0.55F);
            }

            case 4 -> {
                event.setRed(0.85F);
                event.setGreen(0.35F);
                event.setBlue(0.12F);
            }

            default -> {
                event.setRed(0.35F);
                event.setGreen(0.45F);
                event.setBlue(0.65F);
            }
        }
    }

    /**
     * Sets fog near and far distances for sky types 1 to 4. Type 2 is the densest, with fog from 2
     * to 45, and type 3 the thinnest, from 6 to 95.
     */
    @SubscribeEvent
    public static void onFogDensity(ViewportEvent.RenderFog event) {

        if (!shouldRenderRealitySky()) {
            return;
        }

        // Cancelling the event applies the custom near/far plane distances.
        switch (CurrentRealityClientData.getSkyType()) {
            case 1 -> {
                event.setNearPlaneDistance(4.0F);
                event.setFarPlaneDistance(80.0F);
                event.setCanceled(true);
            }

            case 2 -> {
                event.setNearPlaneDistance(2.0F);
                event.setFarPlaneDistance(45.0F);
                event.setCanceled(true);
            }

            case 3 -> {
                event.setNearPlaneDistance(6.0F);
                event.setFarPlaneDistance(95.0F);
                event.setCanceled(true);
            }

            case 4 -> {
                event.setNearPlaneDistance(3.0F);
                event.setFarPlaneDistance(65.0F);
                event.setCanceled(true);
            }

            default -> {
                // Leave vanilla fog alone.
            }
        }
    }

    /**
     * Fires for every level render stage but acts only at AFTER_SKY. It repeats the
     * shouldRenderRealitySky gate inline, including the clearing, then draws sunCount minus 1
     * extra suns and moonCount minus 1 extra moons.
     */
    @SubscribeEvent
    public static void onRenderSkyExtras(RenderLevelStageEvent event) {

        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            CurrentRealityClientData.clear();
            return;
        }

        if (!mc.f_91073_.m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)) {
            return;
        }

        if (!CurrentRealityClientData.isInReality()) {
            return;
        }

        // Counts below 1 are raised to 1, so zero or negative counts give no extras. For example,
        // getSunCount of 3 gives extraSuns 2, while 0 gives extraSuns 0.
        int sunCount = Math.max(1, CurrentRealityClientData.getSunCount());
        int moonCount = Math.max(1, CurrentRealityClientData.getMoonCount());

        // The first sun and moon are drawn by vanilla; only the extra ones are rendered here.
        int extraSuns = Math.max(0, sunCount - 1);
        int extraMoons = Math.max(0, moonCount - 1);

        // Returning here leaves render state untouched when nothing would be drawn.
        if (extraSuns <= 0 && extraMoons <= 0) {
            return;
        }

        float partialTick = event.getPartialTick();

        // Scaled by 360 in the render methods, so it is used as a fraction of a full turn.
        float timeOfDay = mc.f_91073_.m_46942_(partialTick);

        PoseStack poseStack = event.getPoseStack();

        // Paired with the pose-stack call that opens the finally block, so the stack is balanced
        // even if a draw throws.
        poseStack.m_85836_();

        try {
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            // Color is additive: the source is scaled by its alpha and added onto the sky, so
            // extra bodies brighten what lies behind them. The alpha channel takes the source
            // alpha.
            RenderSystem.blendFuncSeparate(
                    GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE,
                    GlStateManager.SourceFactor.ONE,
                    GlStateManager.DestFactor.ZERO
            );
            // With depth writes and the depth test off, the bodies draw over the sky regardless of
            // depth and write nothing that later geometry would test against.
            RenderSystem.depthMask(false);
            RenderSystem.disableDepthTest();

            // Each extra sun is spread out by its index. At i=0 it gets phase 42, azimuth -25 and
            // size 13; at i=1 it gets phase 115, azimuth 10 and size 11.5. All sit at distance
            // 100.
            for (int i = 0; i < extraSuns; i++) {
                float phaseOffset = 42.0F + i * 73.0F;
                float azimuthOffset = -25.0F + i * 35.0F;
                float size = 13.0F - i * 1.5F;
                float distance = 100.0F;

                renderExtraSun(poseStack, timeOfDay, phaseOffset, azimuthOffset, size, distance, i);
            }

            // Read once and shared by every extra moon, so all of them show the same phase frame.
            int moonPhase = mc.f_91073_.m_46941_();

            for (int i = 0; i < extraMoons; i++) {
                // Moons start near the half-turn offset. At i=0 the phase is -8, azimuth 28 and
                // size 11; at i=1 the phase is 8, azimuth 62 and size 10.2.
                float phaseOffset = -8.0F + i * 16.0F;
                float azimuthOffset = 28.0F + i * 34.0F;
                float size = 11.0F - i * 0.8F;
                float distance = 100.0F;

                renderExtraMoon(poseStack, timeOfDay, moonPhase, phaseOffset, azimuthOffset, size, distance, i);
            }
        } finally {
            /*
             * Restore render state so this custom celestial-body renderer cannot leave
             * the sky in a broken state.
             */
            poseStack.m_85849_();

            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            // These calls set fixed defaults; they do not restore whatever state existed before
            // this handler ran.
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            // The tint and shader are reset because each body sets them. Later rendering sees a
            // white tint and the shader the quads used.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

            RenderSystem.setShader(GameRenderer::m_172820_);
        }
    }

    /**
     * Gate used by both fog handlers. It returns true only when both client fields are non-null,
     * the level key matches the rift dimension and the client data reports being in a reality.
     */
    private static boolean shouldRenderRealitySky() {

        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            // Only clear when the client world/player is absent.
            CurrentRealityClientData.clear();
            return false;
        }

        if (!mc.f_91073_.m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)) {
            return false;
        }

        return CurrentRealityClientData.isInReality();
    }

    /**
     * Applies two rotations inside its own pose-stack pair. The first turns about one axis by -90
     * plus the azimuth offset; the second turns about another by the day rotation plus the phase
     * offset. It then draws the whole sun texture at alpha 0.95.
     */
    private static void renderExtraSun(
            PoseStack poseStack,
            float timeOfDay,
            float phaseOffset,
            float azimuthOffset,
            float size,
            float distance,
            int index
    ) {
        poseStack.m_85836_();

        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0F + azimuthOffset));
        // The azimuth rotation is applied first, so the daily arc turns within the plane it has
        // already chosen. Swapping the two calls would move the sun along a different path.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(timeOfDay * 360.0F + phaseOffset));

        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, SUN_TEXTURE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        drawTexturedSkyQuad(poseStack, size, distance, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.95F);

        poseStack.m_85849_();
    }

    /**
     * Built like renderExtraSun, but it selects one frame of the moon texture and draws it fully
     * opaque.
     */
    private static void renderExtraMoon(
            PoseStack poseStack,
            float timeOfDay,
            int moonPhase,
            float phaseOffset,
            float azimuthOffset,
            float size,
            float distance,
            int index
    ) {
        poseStack.m_85836_();

        // The moon is rotated half a turn further than the sun, opposite it in the sky.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0F + azimuthOffset));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(timeOfDay * 360.0F + 180.0F + phaseOffset));

        // Chooses the frame in the 4 by 2 grid. Phase 5 gives col 1 and row 1, so u spans 0.25 to
        // 0.5 and v spans 0.5 to 1.0. Values of 8 or more wrap through the modulo.
        int col = moonPhase % 4;
        int row = (moonPhase / 4) % 2;

        float u0 = col / 4.0F;
        float v0 = row / 2.0F;
        float u1 = (col + 1) / 4.0F;
        float v1 = (row + 1) / 2.0F;

        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, MOON_TEXTURE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        drawTexturedSkyQuad(poseStack, size, distance, u0, v0, u1, v1, 1.0F, 1.0F, 1.0F, 1.0F);

        poseStack.m_85849_();
    }

    /**
     * Builds one quad at local y equal to distance, spanning -size to size in x and z. It uses the
     * shader, texture and tint the caller has already set, then passes the finished buffer to
     * BufferUploader.
     */
    private static void drawTexturedSkyQuad(
            PoseStack poseStack,
            float size,
            float distance,
            float u0,
            float v0,
            float u1,
            float v1,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        // Read once, so the caller's rotations are built into every vertex position.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();

        // Corners go in the x,z order (-,-), (+,-), (+,+), (-,+). v1 sits on the -z edge and v0 on
        // the +z edge, so the texture's top row lands at +z.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        buffer.m_252986_(matrix, -size, distance, -size)
                .m_7421_(u0, v1)
                .m_85950_(red, green, blue, alpha)
                .m_5752_();

        buffer.m_252986_(matrix, size, distance, -size)
                .m_7421_(u1, v1)
                .m_85950_(red, green, blue, alpha)
                .m_5752_();

        buffer.m_252986_(matrix, size, distance, size)
                .m_7421_(u1, v0)
                .m_85950_(red, green, blue, alpha)
                .m_5752_();

        buffer.m_252986_(matrix, -size, distance, size)
                .m_7421_(u0, v0)
                .m_85950_(red, green, blue, alpha)
                .m_5752_();

        BufferUploader.m_231202_(buffer.m_231175_());
    }
}
