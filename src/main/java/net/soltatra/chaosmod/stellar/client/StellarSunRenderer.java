/*
 * Draws an animated sun at the position stored under "Center" in a machine's `view` tag, but only
 * while `reactor()` is true and the camera is within 128 blocks. Each frame, the `Formation` and
 * `Power` targets are eased through a per-machine `VisualState`. The eased values set the radius:
 * one textured core sphere and three wider veil shells, then three glowing bands, and three
 * containment rings when the "Containment" flag is set. A fixed 5-particle burst is spawned at
 * most once per qualifying tick. Every size has a hard cap, so shells and rings stay within about
 * 2.5 blocks of the centre (the containment rings reach up to 3.05).
 */
package net.soltatra.chaosmod.stellar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class StellarSunRenderer implements BlockEntityRenderer<StellarMachineEntity> {
    private static final ResourceLocation PLASMA =
            new ResourceLocation("chaosmod", "textures/block/stellar_sun.png");
    private static final RenderType SURFACE = RenderType.m_110458_(PLASMA);
    /**
     * Each sphere is a 64 x 32 grid, so it emits 2048 quads and a full frame emits 8192 sphere
     * quads.
     */
    private static final int LONGITUDES = 64;
    private static final int LATITUDES = 32;
    private static final double TAU = Math.PI * 2.0;
    /**
     * Holds per-machine easing state; weak keys let an entry go once its machine is no longer
     * referenced elsewhere.
     */
    private final Map<StellarMachineEntity, VisualState> visuals = new WeakHashMap<>();

    public StellarSunRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Returns the same `reactor()` flag that the render method checks before drawing anything.
     */
    @Override public boolean m_5932_(StellarMachineEntity machine) { return machine.reactor(); }
    @Override public int m_142163_() { return 128; }

    @Override public void m_6922_(StellarMachineEntity machine, float partial, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        Level level = machine.m_58904_();
        CompoundTag data = machine.view;
        // Nothing is drawn until the machine has a level, reports a running reactor and has
        // published a "Center" position.
        if (level == null || !machine.reactor() || !data.m_128441_("Center")) {
            return;
        }
        BlockPos center = BlockPos.m_122022_(data.m_128454_("Center"));
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // Compares squared distance against 128² = 16384, which avoids a square root.
        if (camera.m_82557_(center.m_252807_()) > 128.0 * 128.0) return;
        // Partial ticks make the animation clock continuous between game ticks.
        double time = level.m_46467_() + (double) partial;
        VisualState visual = visuals.computeIfAbsent(machine, unused -> new VisualState());
        // Older data without a "Formation" key falls back to using "Power" as the formation
        // target.
        float targetFormation = finite(data.m_128441_("Formation")
                ? data.m_128459_("Formation")
                : data.m_128459_("Power"));
        float targetPower = finite(data.m_128459_("Power"));
        visual.update(time, targetFormation, targetPower);
        // Below this eased formation, both the drawing and the particles are skipped.
        if (visual.formation < 0.008F) return;

        float formation = visual.formation;
        // Maps power 0.25..1.0 onto 0..1; for example, power 0.625 gives 0.5 and so a base radius
        // of 1.75.
        float normalized = Mth.m_14036_((visual.power - 0.25F) / 0.75F, 0.0F, 1.0F);
        float radius = 1.0F + 1.5F * normalized;
        // A half-formed sun (0.5) keeps about 62% of its radius, because 0.5^0.68 is about 0.62.
        radius *= (float) Math.pow(formation, 0.68);
        // The slow pulse scales the radius between about 0.970 and 0.994, and the result never
        // exceeds 2.44.
        radius = Math.min(2.44F,
                radius * (0.982F + 0.012F * Mth.m_14031_((float) time * 0.055F)));

        pose.m_85836_();
        // The pose starts at the block entity's origin, so the offset moves it to the middle of
        // the Center block.
        pose.m_85837_(center.m_123341_() + 0.5 - machine.m_58899_().m_123341_(),
                center.m_123342_() + 0.5 - machine.m_58899_().m_123342_(),
                center.m_123343_() + 0.5 - machine.m_58899_().m_123343_());

        pose.m_85836_();
        // The core spins 0.18 degrees per tick about the vertical axis on a fixed 9 degree tilt.
        pose.m_252781_(Axis.f_252436_.m_252977_((float) time * 0.18F));
        pose.m_252781_(Axis.f_252403_.m_252977_(9.0F));
        sphere(buffers.m_6299_(SURFACE), pose, radius, (float) time, 1.0F, false);
        pose.m_85849_();

        pose.m_85836_();
        // The three veils share one counter-rotating, tilted frame. Each is a little larger with
        // its own cap, and uses a time offset so its waves differ. Their alpha fades 1.0, 0.8,
        // 0.6.
        pose.m_252781_(Axis.f_252436_.m_252977_((float) time * -0.12F));
        pose.m_252781_(Axis.f_252529_.m_252977_(22.0F));
        sphere(buffers.m_6299_(SURFACE), pose, Math.min(2.48F, radius * 1.013F), (float) time + 61.0F, 1.0F, true);
        sphere(buffers.m_6299_(SURFACE), pose, Math.min(2.52F, radius * 1.025F), (float) time + 122.0F, 0.8F, true);
        sphere(buffers.m_6299_(SURFACE), pose, Math.min(2.56F, radius * 1.035F), (float) time + 183.0F, 0.6F, true);
        pose.m_85849_();

        // One glow buffer serves both the band rings and the containment rings.
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        for (int band = 0; band < 3; band++) {
            pose.m_85836_();
            // Even bands turn one way and odd bands the other, with each band's start angle offset
            // by 113 degrees.
            pose.m_252781_(Axis.f_252436_.m_252977_((float) time * (band % 2 == 0 ? 0.22F : -0.16F) + band * 113));
            pose.m_252781_(Axis.f_252529_.m_252977_(38 + band * 52));
            ring(glow, pose, Math.min(2.5F, radius * 1.025F), 0.06F * formation,
                    1.0F, 1.0F, 0.25F, 0.8F * formation, (float) time * 0.035F + band, true);
            pose.m_85849_();
        }

        // The containment rings are plain white circles at 3.05 blocks when fully formed, and they
        // shrink with formation.
        if (data.m_128471_("Containment")) {
            for (int band = 0; band < 3; band++) {
                pose.m_85836_();
                pose.m_252781_(Axis.f_252436_.m_252977_((float) time * 0.09F + band * 120));
                pose.m_252781_(Axis.f_252529_.m_252977_(band * 61 + (float) time * 0.035F));
                ring(glow, pose, 3.05F * formation, 0.025F,
                        1.0F, 1.0F, 1.0F, 0.55F * formation, (float) time * 0.006F + band, false);
                pose.m_85849_();
            }
        }
        // Pops the translation to the sun's centre that was pushed before the shells.
        pose.m_85849_();

        long tick = level.m_46467_();
        // A frame may render several times in one tick, so `particleTick` limits spawning to once
        // per tick, only on every fourth tick and only within 64 blocks.
        if (formation > 0.1F && tick != visual.particleTick && tick % 4L == 0L
                && camera.m_82557_(center.m_252807_()) < 64.0 * 64.0) {
            visual.particleTick = tick;
            for (int p = 0; p < 5; p++) {
                double angle = tick * 0.23 + p * 2.1;
                // `vertical` stays within ±0.85, and `horizontal` completes a unit direction, so
                // each particle sits on the sun's surface and drifts outward at 0.018 per tick.
                double vertical = Math.sin(tick * 0.137 + p * 1.3) * 0.85;
                double horizontal = Math.sqrt(1.0 - vertical * vertical);
                double distance = Math.min(2.5, radius * 1.02);
                double dx = Math.cos(angle) * horizontal;
                double dz = Math.sin(angle) * horizontal;
                level.m_7106_(ParticleTypes.f_123810_,
                        center.m_123341_() + 0.5 + dx * distance,
                        center.m_123342_() + 0.5 + vertical * distance,
                        center.m_123343_() + 0.5 + dz * distance,
                        dx * 0.018, vertical * 0.018, dz * 0.018);
            }
        }
    }

    /**
     * NaN or infinite values become 0; anything else is clamped to 0..1.
     */
    private static float finite(double value) {
        return Double.isFinite(value) ? Mth.m_14036_((float) value, 0.0F, 1.0F) : 0.0F;
    }

    /**
     * Each grid cell is sent as four corners in order. Indices reach `LATITUDES` and `LONGITUDES`,
     * so the last column reuses the start position but with texture u = 1.
     */
    private static void sphere(VertexConsumer consumer, PoseStack pose, float radius, float time,
            float alpha, boolean veil) {
        for (int latitude = 0; latitude < LATITUDES; latitude++) {
            for (int longitude = 0; longitude < LONGITUDES; longitude++) {
                surfaceVertex(consumer, pose, latitude, longitude, radius, time, alpha, veil);
                surfaceVertex(consumer, pose, latitude, longitude + 1, radius, time, alpha, veil);
                surfaceVertex(consumer, pose, latitude + 1, longitude + 1, radius, time, alpha, veil);
                surfaceVertex(consumer, pose, latitude + 1, longitude, radius, time, alpha, veil);
            }
        }
    }

    private static void surfaceVertex(VertexConsumer consumer, PoseStack pose, int latitude,
            int longitude, float radius, float time, float alpha, boolean veil) {
        // `polar` runs 0..π from top to bottom pole, and the unit vector (nx, ny, nz) serves as
        // both the direction and the normal.
        double polar = Math.PI * latitude / LATITUDES;
        double azimuth = TAU * longitude / LONGITUDES;
        float nx = (float) (Math.sin(polar) * Math.cos(azimuth));
        float ny = (float) Math.cos(polar);
        float nz = (float) (Math.sin(polar) * Math.sin(azimuth));
        // The three weights add up to 1, so `wave` stays within -1..1.
        float wave = (float) (Math.sin(azimuth * 7.0 + polar * 5.0 - time * 0.047) * 0.55
                + Math.sin(azimuth * 13.0 - polar * 9.0 + time * 0.032) * 0.30
                + Math.cos(polar * 17.0 - time * 0.071) * 0.15);
        // Below 2.48 the displaced radius is capped at 2.48. At or above it, the `max` picks
        // `radius`, so the wave can only push inward; for example, radius 2.0 with wave 1 gives
        // 2.012.
        float r = Math.min(Math.max(2.48F, radius), radius * (1.0F + 0.006F * wave));
        float temperature = 0.8F + 0.16F * wave;
        float red = 1.0F;
        // The core's green runs 0.65..0.96 and its blue 0.16..0.48 with the wave; the veils use a
        // fixed orange.
        float green = veil ? 0.64F : Math.max(0.65F, temperature);
        float blue = veil ? 0.12F : 0.32F + 0.16F * wave;
        // 15728880 is the packed full-bright light value, so the surface ignores world lighting.
        consumer.m_252986_(pose.m_85850_().m_252922_(), nx * r, ny * r, nz * r)
                .m_85950_(red, green, Math.max(0.04F, blue), alpha)
                .m_7421_(longitude / (float) LONGITUDES, latitude / (float) LATITUDES)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz).m_5752_();
    }

    /**
     * Builds a flat band of 96 quads in the local XZ plane, `width` either side of `radius`.
     */
    private static void ring(VertexConsumer consumer, PoseStack pose, float radius, float width,
            float red, float green, float blue, float alpha, float time, boolean irregular) {
        int segments = 96;
        for (int i = 0; i < segments; i++) {
            double a = TAU * i / segments;
            double b = TAU * (i + 1) / segments;
            // Irregular rings wobble in five lobes of 2% of the radius. The outer edge radius plus
            // wobble is then capped at 2.47.
            float wa = irregular ? (float) Math.sin(a * 5.0 + time) * radius * 0.02F : 0.0F;
            float wb = irregular ? (float) Math.sin(b * 5.0 + time) * radius * 0.02F : 0.0F;
            if (irregular) {
                wa = Math.min(2.47F, radius + wa) - radius;
                wb = Math.min(2.47F, radius + wb) - radius;
            }
            // Irregular rings also bob vertically in three lobes of 3.5% of the radius.
            float ya = irregular ? (float) Math.sin(a * 3.0 - time) * radius * 0.035F : 0.0F;
            float yb = irregular ? (float) Math.sin(b * 3.0 - time) * radius * 0.035F : 0.0F;
            colorVertex(consumer, pose, (float) Math.cos(a) * (radius + wa - width), ya,
                    (float) Math.sin(a) * (radius + wa - width), red, green, blue, alpha);
            colorVertex(consumer, pose, (float) Math.cos(a) * (radius + wa + width), ya,
                    (float) Math.sin(a) * (radius + wa + width), red, green, blue, alpha);
            colorVertex(consumer, pose, (float) Math.cos(b) * (radius + wb + width), yb,
                    (float) Math.sin(b) * (radius + wb + width), red, green, blue, alpha);
            colorVertex(consumer, pose, (float) Math.cos(b) * (radius + wb - width), yb,
                    (float) Math.sin(b) * (radius + wb - width), red, green, blue, alpha);
        }
    }

    /**
     * Emits position and colour only, which is all that the glow render type takes.
     */
    private static void colorVertex(VertexConsumer consumer, PoseStack pose, float x, float y, float z,
            float red, float green, float blue, float alpha) {
        consumer.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_85950_(red, green, blue, alpha).m_5752_();
    }

    private static final class VisualState {
        /**
         * The -1 marks "never updated": the first call then uses zero elapsed time, so both values
         * start from 0 and ease up.
         */
        private double previous = -1.0;
        private float formation;
        private float power;
        /**
         * The sentinel lets the first qualifying tick spawn particles.
         */
        private long particleTick = Long.MIN_VALUE;

        // Eases the displayed values toward their targets, independent of frame rate.
        private void update(double now, float targetFormation, float targetPower) {
            // Time running backwards counts as 0, and gaps over 20 ticks count as 20.
            double elapsed = previous < 0.0 ? 0.0 : Math.max(0.0, Math.min(20.0, now - previous));
            previous = now;
            // One tick gives a factor of about 0.18; the 20-tick cap gives about 0.98.
            float factor = (float) (1.0 - Math.exp(-elapsed * 0.2));
            formation = Mth.m_14179_(factor, formation, targetFormation);
            power = Mth.m_14179_(factor, power, targetPower);
        }
    }
}
