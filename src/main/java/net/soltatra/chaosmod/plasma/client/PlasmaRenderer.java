/*
 * Draws a column of plasma over a machine block entity once its saturation is above a small
 * threshold, with a wavy core, two spiral ribbons and flickering arcs. The render method reads
 * saturation, center and mode from the entity's view tag, falling back to its fields, then
 * translates the pose to the column base and calls the column, ribbon, internal bolt and tower arc
 * builders in that order. The core and ribbons go into one buffer and the arcs into another. The
 * arc methods share one Random that each reseeds from the animation time, so a given time always
 * yields the same arc shapes.
 */
package net.soltatra.chaosmod.plasma.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import net.soltatra.chaosmod.plasma.PlasmaMachineEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders an animated plasma column spanning floor to ceiling when active.
 */
public final class PlasmaRenderer implements BlockEntityRenderer<PlasmaMachineEntity> {

    /**
     * Subclassing RenderStateShard lets the static field below read the protected shard constants;
     * the private constructor, with empty setup and clear actions, is never called in this class.
     */
    private static final class PlasmaShards extends RenderStateShard {
        private PlasmaShards() { super("plasma", () -> { }, () -> { }); }

        /**
         * A quad-mode render type with a 2048 buffer size, built from five shard settings and a
         * final false flag; the core column, caps and ribbons all use it.
         */
        private static final RenderType PLASMA_CORE = RenderType.m_173215_(
            "plasma_core",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            2048, false, false,
            RenderType.CompositeState.m_110628_()
                .m_173292_(PlasmaShards.f_173104_)
                .m_110685_(PlasmaShards.f_110134_)
                .m_110661_(PlasmaShards.f_110110_)
                .m_110663_(PlasmaShards.f_110113_)
                .m_110687_(PlasmaShards.f_110114_)
                .m_110691_(false));
    }

    private static final RenderType CORE_TYPE = PlasmaShards.PLASMA_CORE;

    /**
     * Shared by both arc methods, each of which reseeds it before drawing, so the random sequence
     * depends only on the time value passed in.
     */
    private final Random rng = new Random();

    public PlasmaRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public boolean m_5932_(PlasmaMachineEntity be) {
        return true;
    }

    public int m_142163_() {
        return 256;
    }

    @Override
    public void m_6922_(PlasmaMachineEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int overlay) {
        // Returning here matters because the animation time below is read from this same object.
        if (be.m_58904_() == null) return;

        CompoundTag data = be.view;
        // A value in the view tag wins over the entity field, so the tag controls rendering
        // whenever it holds the key.
        float effSat = data.m_128441_("EffectiveSat") ? data.m_128457_("EffectiveSat") : be.effectiveSaturation;

        // Only render if active (some saturation > 0)
        if (effSat <= 0.005f) {
            return;
        }

        // Center comes from the tag when present, else the entity field, else an offset of the
        // entity's own position.
        BlockPos center = data.m_128441_("Center") ? BlockPos.m_122022_(data.m_128454_("Center")) : (be.center != null ? be.center : be.m_58899_().m_122020_(15));
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();

        // Cheap cull: reasonably enormous so we see it from afar
        if (camera.m_82531_(center.m_123341_() + 0.5, center.m_123342_() + 16, center.m_123343_() + 0.5) > 65536) {
            return;
        }

        // Mode 1 selects the gold stellar palette in every draw call below; any other value gives
        // the violet one.
        int mode = data.m_128441_("Mode") ? data.m_128451_("Mode") : be.mode;
        // Adding the partial tick keeps waves and spirals moving smoothly between game ticks.
        float time = be.m_58904_().m_46467_() + partialTick;

        // Every path after this push reaches the matching pop at the end, since no return occurs
        // in between.
        pose.m_85836_();
        // Translate coordinates relative to block entity
        double ox = center.m_123341_() + 0.5 - be.m_58899_().m_123341_();
        double oy = center.m_123342_() + 1.5 - be.m_58899_().m_123342_();
        double oz = center.m_123343_() + 0.5 - be.m_58899_().m_123343_();
        pose.m_85837_(ox, oy, oz);

        // Taken after the translate, so every vertex below is placed relative to the column base.
        Matrix4f mat = pose.m_85850_().m_252922_();

        // 1. Plasma core cylinder with animated wave surface
        VertexConsumer builder = buffers.m_6299_(CORE_TYPE);
        float height = 30.0f;
        // Radius grows with saturation: for example effSat 0.5 gives 2.4 + 0.55 = 2.95.
        float baseRadius = 2.4f + 1.1f * effSat;
        // With height 30, 32 rings give a ring step of 0.9375 and 24 sectors give about 0.262
        // radians each.
        int rings = 32;
        int sectors = 24;
        renderOpaquePlasmaColumn(mat, builder, baseRadius, height, rings, sectors, time, effSat, mode == 1);

        // Ribbons reuse the core builder and render type, drawn after the column in the same
        // buffer.
        renderSurfaceRibbons(mat, builder, baseRadius, height, time, effSat, mode == 1);

        // 2. Internal and surface containment lightning/bolts
        VertexConsumer boltBuilder = buffers.m_6299_(RenderType.m_110502_());
        renderInternalBolts(mat, boltBuilder, baseRadius, height, time, effSat, mode == 1);
        renderTowerContainmentArcs(mat, boltBuilder, baseRadius, height, time, effSat, mode == 1);

        pose.m_85849_();
    }

    /**
     * Each ring and sector pair becomes one quad whose four corners are computed independently by
     * plasmaVertex, so neighbouring quads meet exactly because they pass the same y, angle and
     * fraction.
     */
    private void renderOpaquePlasmaColumn(Matrix4f mat, VertexConsumer builder, float baseRadius, float height, int rings, int sectors, float time, float effSat, boolean stellar) {
        float stepY = height / rings;
        float dTheta = (float) (Math.PI * 2.0 / sectors);

        for (int ring = 0; ring < rings; ring++) {
            float y0 = ring * stepY;
            float y1 = (ring + 1) * stepY;
            float frac0 = ring / (float) rings;
            float frac1 = (ring + 1) / (float) rings;

            for (int sec = 0; sec < sectors; sec++) {
                float th0 = sec * dTheta;
                float th1 = (sec + 1) * dTheta;

                float[] v00 = plasmaVertex(baseRadius, y0, th0, frac0, time, effSat, stellar);
                float[] v10 = plasmaVertex(baseRadius, y0, th1, frac0, time, effSat, stellar);
                float[] v11 = plasmaVertex(baseRadius, y1, th1, frac1, time, effSat, stellar);
                float[] v01 = plasmaVertex(baseRadius, y1, th0, frac1, time, effSat, stellar);

                builder.m_252986_(mat, v00[0], y0, v00[1]).m_85950_(v00[2], v00[3], v00[4], 1.0f).m_5752_();
                builder.m_252986_(mat, v10[0], y0, v10[1]).m_85950_(v10[2], v10[3], v10[4], 1.0f).m_5752_();
                builder.m_252986_(mat, v11[0], y1, v11[1]).m_85950_(v11[2], v11[3], v11[4], 1.0f).m_5752_();
                builder.m_252986_(mat, v01[0], y1, v01[1]).m_85950_(v01[2], v01[3], v01[4], 1.0f).m_5752_();
            }
        }

        // Caps use the unwaved base radius, so the rim of each cap can differ from the wavy wall
        // edge.
        renderCap(mat, builder, baseRadius, 0, sectors, time, effSat, stellar, false);
        renderCap(mat, builder, baseRadius, height, sectors, time, effSat, stellar, true);
    }

    /**
     * Returns {x, z, r, g, b}; the caller supplies y itself.
     */
    private float[] plasmaVertex(float baseRadius, float y, float theta, float yFrac, float time, float effSat, boolean stellar) {
        float w1 = Mth.m_14031_(time * 0.16f + y * 0.35f + theta * 2.0f);
        float w2 = Mth.m_14031_(-time * 0.12f - y * 0.28f + theta * 3.0f);
        float w3 = Mth.m_14089_(time * 0.24f + theta * 4.0f + y * 0.15f);

        // The weights 0.5, 0.35 and 0.15 add up to 1, and the wave amplitude scales with
        // saturation, from 0.18 at zero to 0.32 at full.
        float combinedWave = (w1 * 0.5f) + (w2 * 0.35f) + (w3 * 0.15f);
        float rad = baseRadius + (combinedWave * (0.18f + 0.14f * effSat));

        float x = Mth.m_14089_(theta) * rad;
        float z = Mth.m_14031_(theta) * rad;

        // The clamp keeps intensity within 0 to 1 whatever the wave sum is.
        float intensity = (combinedWave + 1.0f) * 0.5f;
        intensity = Mth.m_14036_(intensity, 0f, 1f);
        // Mixes in height so upper rings brighten: intensity 0.6 at yFrac 0.5 gives 0.51 + 0.075 =
        // 0.585.
        intensity = Mth.m_14036_(intensity * 0.85f + yFrac * 0.15f, 0f, 1f);

        float r, g, b;
        if (stellar) {
            float stellarMix = (Mth.m_14031_(time * 0.2f + y * 0.4f - theta * 2.0f) + 1.0f) * 0.5f;
            stellarMix = Mth.m_14036_(stellarMix, 0f, 1f);

            // Violet side
            float rD = Mth.m_14179_(intensity, 0.42f, 0.98f);
            float gD = Mth.m_14179_(intensity, 0.04f, 0.85f);
            float bD = Mth.m_14179_(intensity, 0.65f, 1.00f);
            // Golden side
            float rS = Mth.m_14179_(intensity, 0.92f, 1.00f);
            float gS = Mth.m_14179_(intensity, 0.68f, 0.96f);
            float bS = Mth.m_14179_(intensity, 0.12f, 0.50f);

            // The mix factor is capped at 0.65, so the golden palette never fully replaces the
            // violet one.
            r = Mth.m_14179_(stellarMix * 0.65f, rD, rS);
            g = Mth.m_14179_(stellarMix * 0.65f, gD, gS);
            b = Mth.m_14179_(stellarMix * 0.65f, bD, bS);
        } else {
            // The two halves share the end color at intensity 0.5, so the gradient has no jump
            // there.
            if (intensity < 0.5f) {
                float t = intensity * 2.0f;
                r = Mth.m_14179_(t, 0.36f, 0.86f);  // Indigo/Purple to Violet
                g = Mth.m_14179_(t, 0.02f, 0.16f);
                b = Mth.m_14179_(t, 0.56f, 0.96f);
            } else {
                float t = (intensity - 0.5f) * 2.0f;
                r = Mth.m_14179_(t, 0.86f, 1.00f);  // Violet/Magenta to near-white
                g = Mth.m_14179_(t, 0.16f, 0.90f);
                b = Mth.m_14179_(t, 0.96f, 1.00f);
            }
        }

        return new float[]{x, z, r, g, b};
    }

    /**
     * Each sector emits four vertices with the last repeated, making a degenerate quad that draws
     * as one triangle from the center to the rim. The center vertex is white and the rim vertices
     * use the palette colour.
     */
    private void renderCap(Matrix4f mat, VertexConsumer builder, float baseRadius, float y, int sectors, float time, float effSat, boolean stellar, boolean top) {
        float dTheta = (float) (Math.PI * 2.0 / sectors);
        float cr = stellar ? 0.96f : 0.78f;
        float cg = stellar ? 0.86f : 0.22f;
        float cb = stellar ? 0.32f : 0.96f;

        for (int sec = 0; sec < sectors; sec++) {
            float th0 = sec * dTheta;
            float th1 = (sec + 1) * dTheta;

            float x0 = Mth.m_14089_(th0) * baseRadius;
            float z0 = Mth.m_14031_(th0) * baseRadius;
            float x1 = Mth.m_14089_(th1) * baseRadius;
            float z1 = Mth.m_14031_(th1) * baseRadius;
            
            // Top and bottom emit the rim points in opposite order so the two caps wind
            // oppositely.
            if (top) {
                builder.m_252986_(mat, 0f, y, 0f).m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_5752_();
                builder.m_252986_(mat, x0, y, z0).m_85950_(cr, cg, cb, 1.0f).m_5752_();
                builder.m_252986_(mat, x1, y, z1).m_85950_(cr, cg, cb, 1.0f).m_5752_();
                builder.m_252986_(mat, x1, y, z1).m_85950_(cr, cg, cb, 1.0f).m_5752_();
            } else {
                builder.m_252986_(mat, 0f, y, 0f).m_85950_(1.0f, 1.0f, 1.0f, 1.0f).m_5752_();
                builder.m_252986_(mat, x1, y, z1).m_85950_(cr, cg, cb, 1.0f).m_5752_();
                builder.m_252986_(mat, x0, y, z0).m_85950_(cr, cg, cb, 1.0f).m_5752_();
                builder.m_252986_(mat, x0, y, z0).m_85950_(cr, cg, cb, 1.0f).m_5752_();
            }
        }
    }

    /**
     * Two strands start half a turn apart and turn in opposite directions at different speeds.
     */
    private void renderSurfaceRibbons(Matrix4f mat, VertexConsumer builder, float baseRadius, float height, float time, float effSat, boolean stellar) {
        int steps = 40;
        float stepY = height / steps;
        // The width is vertical: each segment spans from y up to y plus 0.35.
        float ribbonWidth = 0.35f;

        for (int strand = 0; strand < 2; strand++) {
            float phaseOffset = strand * (float) Math.PI;
            float speed = (strand == 0 ? 0.16f : -0.14f) * time;

            for (int i = 0; i < steps; i++) {
                float y0 = i * stepY;
                float y1 = (i + 1) * stepY;

                // Angle climbs 0.38 radians per block, so over 30 blocks a strand winds 11.4
                // radians, about 1.8 turns.
                float theta0 = y0 * 0.38f + speed + phaseOffset;
                float theta1 = y1 * 0.38f + speed + phaseOffset;

                // The small wave plus the 0.06 offset keeps ribbons just outside the base radius.
                float r0 = baseRadius + 0.06f + Mth.m_14031_(y0 * 0.45f + time * 0.18f) * 0.05f;
                float r1 = baseRadius + 0.06f + Mth.m_14031_(y1 * 0.45f + time * 0.18f) * 0.05f;

                float x0 = Mth.m_14089_(theta0) * r0;
                float z0 = Mth.m_14031_(theta0) * r0;
                float x1 = Mth.m_14089_(theta1) * r1;
                float z1 = Mth.m_14031_(theta1) * r1;

                float cr = stellar ? 1.0f : (strand == 0 ? 0.98f : 0.72f);
                float cg = stellar ? 0.90f : (strand == 0 ? 0.78f : 0.18f);
                float cb = stellar ? 0.28f : (strand == 0 ? 1.00f : 0.96f);

                builder.m_252986_(mat, x0, y0, z0).m_85950_(cr, cg, cb, 1.0f).m_5752_();
                builder.m_252986_(mat, x0, y0 + ribbonWidth, z0).m_85950_(cr, cg, cb, 1.0f).m_5752_();
                builder.m_252986_(mat, x1, y1 + ribbonWidth, z1).m_85950_(cr, cg, cb, 1.0f).m_5752_();
                builder.m_252986_(mat, x1, y1, z1).m_85950_(cr, cg, cb, 1.0f).m_5752_();
            }
        }
    }

    private void renderInternalBolts(Matrix4f mat, VertexConsumer builder, float radius, float height, float time, float effSat, boolean stellar) {
        // Seeding from twice the time keeps the bolt layout fixed for half a tick, then it jumps
        // to a new pattern.
        rng.setSeed((long) (time * 2.0));
        // Rounds saturation into a count: effSat 0.5 gives round(5.5) = 6 bolts, full saturation
        // gives 8.
        int boltCount = Math.round(3.0f + 5.0f * effSat);
        float cr = stellar ? 0.98f : 0.92f;
        float cg = stellar ? 0.90f : 0.50f;
        float cb = stellar ? 0.45f : 1.00f;
        float ca = 0.95f * effSat;

        for (int i = 0; i < boltCount; i++) {
            float startAngle = rng.nextFloat() * (float) Math.PI * 2.0f;
            float curX = Mth.m_14089_(startAngle) * (radius * 1.02f);
            float curZ = Mth.m_14031_(startAngle) * (radius * 1.02f);
            // Start height stays below height minus 8, and six steps of 1.0 to 2.2 can add up to
            // 13.2 more.
            float curY = rng.nextFloat() * (height - 8.0f);

            int segments = 6;
            for (int s = 0; s < segments; s++) {
                // Each jitter of up to plus or minus 0.225 radians is measured from the start
                // angle, so the bolt wanders but never drifts around the column.
                float nextAngle = startAngle + (rng.nextFloat() - 0.5f) * 0.45f;
                float nextX = Mth.m_14089_(nextAngle) * (radius * 1.02f);
                float nextZ = Mth.m_14031_(nextAngle) * (radius * 1.02f);
                float nextY = curY + 1.0f + rng.nextFloat() * 1.2f;

                drawArcSegment(mat, builder, curX, curY, curZ, nextX, nextY, nextZ, 0.08f, cr, cg, cb, ca);
                curX = nextX;
                curY = nextY;
                curZ = nextZ;
            }
        }
    }

    private void renderTowerContainmentArcs(Matrix4f mat, VertexConsumer builder, float baseRadius, float height, float time, float effSat, boolean stellar) {
        // The different seed formula and offset give tower arcs a random sequence apart from the
        // bolts.
        rng.setSeed((long) (time * 1.5) + 42L);
        // Four fixed points 14.5 blocks out along the axes, relative to the column center.
        float[][] towers = {
            {0f, -14.5f}, // North
            {0f,  14.5f}, // South
            {-14.5f, 0f}, // West
            {14.5f,  0f}  // East
        };

        float cr = stellar ? 0.98f : 0.80f;
        float cg = stellar ? 0.92f : 0.50f;
        float cb = stellar ? 0.40f : 1.00f;
        float ca = 0.85f * effSat;

        for (float[] tPos : towers) {
            // The random draw order is part of the pattern; effSat 0.5 gives a 0.575 chance per
            // tower.
            if (rng.nextFloat() < 0.25f + 0.65f * effSat) {
                float towerY = 6.0f + rng.nextFloat() * (height - 10.0f);
                float curX = tPos[0];
                float curY = towerY;
                float curZ = tPos[1];

                // The direction from the tower toward the column axis, jittered by up to 0.2
                // radians either way.
                float targetAngle = (float) Math.atan2(-curZ, -curX) + (rng.nextFloat() - 0.5f) * 0.4f;
                float targetX = Mth.m_14089_(targetAngle) * (baseRadius + 0.04f);
                float targetZ = Mth.m_14031_(targetAngle) * (baseRadius + 0.04f);
                float targetY = towerY + (rng.nextFloat() - 0.5f) * 4.0f;

                int segs = 8;
                for (int s = 1; s <= segs; s++) {
                    float frac = s / (float) segs;
                    // Sideways jitter shrinks with progress and is zero at the last step, so every
                    // arc ends on its target at the column; vertical jitter of plus or minus 0.6
                    // stays at all steps.
                    float nx = Mth.m_14179_(frac, tPos[0], targetX) + (rng.nextFloat() - 0.5f) * (1.0f - frac) * 1.8f;
                    float ny = Mth.m_14179_(frac, towerY, targetY) + (rng.nextFloat() - 0.5f) * 1.2f;
                    float nz = Mth.m_14179_(frac, tPos[1], targetZ) + (rng.nextFloat() - 0.5f) * (1.0f - frac) * 1.8f;

                    drawArcSegment(mat, builder, curX, curY, curZ, nx, ny, nz, 0.09f, cr, cg, cb, ca);
                    curX = nx;
                    curY = ny;
                    curZ = nz;
                }
            }
        }
    }

    /**
     * Builds a flat quad whose width runs in the horizontal plane, at right angles to the
     * segment's x and z direction.
     */
    private void drawArcSegment(Matrix4f mat, VertexConsumer builder, float x0, float y0, float z0, float x1, float y1, float z1, float width, float r, float g, float b, float a) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float dz = z1 - z0;
        float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        // Skipping very short segments avoids dividing by a near-zero length below.
        if (len < 0.001f) return;

        // Dividing by the full 3D length narrows steep segments: a purely vertical segment gets
        // zero width.
        float nx = (-dz / len) * width;
        float nz = (dx / len) * width;

        builder.m_252986_(mat, x0 - nx, y0, z0 - nz).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(mat, x0 + nx, y0, z0 + nz).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(mat, x1 + nx, y1, z1 + nz).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(mat, x1 - nx, y1, z1 - nz).m_85950_(r, g, b, a).m_5752_();
    }
}
