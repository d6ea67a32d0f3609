/*
 * Draws a 60-tick burst effect around the forge's focus from the machine's view tag: spheres,
 * tilted rings, anchor beams, surface halos and a closing shockwave. The render method derives
 * every phase curve from elapsed time and shifts the pose to the rotated focus. Each part is then
 * placed through relative, which turns template-local points into offsets from FOCUS under the
 * same rotation. A quality level from 0 to 2, set by camera distance, controls loop counts and is
 * passed on to DimensionalEnergyEffects.
 */
package net.soltatra.chaosmod.chaosforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.soltatra.chaosmod.chaosforge.ForgeMachineEntity;
import net.soltatra.chaosmod.chaosforge.ForgeVisualGeometry;
import net.soltatra.chaosmod.client.renderer.DimensionalEnergyEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

public final class ForgeRenderer implements BlockEntityRenderer<ForgeMachineEntity> {
    public ForgeRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public boolean m_5932_(ForgeMachineEntity machine) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 128;
    }

    @Override
    public boolean m_142756_(ForgeMachineEntity machine, Vec3 cameraPos) {
        // 16384 is 128 squared, matching the 128 returned above; it is compared with m_272282_ of
        // the render bounding box against the camera.
        return machine.getRenderBoundingBox().m_272282_(cameraPos) < 16384.0D;
    }

    @Override
    public void m_6922_(ForgeMachineEntity machine, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Level level = machine.m_58904_();
        CompoundTag view = machine.view;
        // Nothing is drawn until the tag marks the structure Valid and carries a start tick.
        if (level == null || !view.m_128471_("Valid") || !view.m_128441_("AnimationStarted")) return;
        // Ticks since the start plus the partial tick, so the animation moves between ticks; a
        // start in the future gives a negative value, which is skipped below.
        double elapsed = (double) level.m_46467_() - view.m_128454_("AnimationStarted") + partial;
        if (elapsed < 0 || elapsed >= 60.0D) return;
        Rotation rotation;
        // An unknown rotation name falls back to NONE instead of aborting the frame.
        try { rotation = Rotation.valueOf(view.m_128461_("Rotation")); }
        catch (IllegalArgumentException exception) { rotation = Rotation.NONE; }
        Vec3 focus = ForgeVisualGeometry.world(machine.m_58899_(), rotation, ForgeVisualGeometry.FOCUS);
        double distanceSqr = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82557_(focus);
        if (distanceSqr > 128.0D * 128.0D) return;
        // Under 48 blocks gives quality 2, under 88 gives 1, and up to 128 gives 0; for example,
        // 60 blocks away gives 1.
        int quality = distanceSqr < 48.0D * 48.0D ? 2 : distanceSqr < 88.0D * 88.0D ? 1 : 0;

        float progress = (float) elapsed / 60.0F;
        // Progress is split into thirds: collapse ramps over the first, bloom over the second and
        // burst over the last, while finish fades from 1 to 0 between 0.84 and 1. At progress 0.5,
        // collapse is 1, bloom 0.5, burst 0 and finish 1, so intensity is 1 and envelope is 0.3 +
        // 0.52 - 0.17 = 0.65.
        float collapse = smooth(progress * 3.0F);
        float bloom = smooth((progress - 1.0F / 3.0F) * 3.0F);
        float burst = smooth((progress - 2.0F / 3.0F) * 3.0F);
        float finish = 1.0F - smooth((progress - 0.84F) / 0.16F);
        float intensity = (0.12F + 0.88F * collapse) * finish;
        float envelope = (0.3F + 0.52F * collapse - 0.34F * bloom + 0.16F * burst) * (float) Math.sqrt(finish);
        double time = elapsed * 0.17D;
        boolean lightweight = quality == 0;

        pose.m_85836_();
        // Subtracts m_58899_'s integer coordinates from the world focus, so every later offset is
        // measured from the focus.
        pose.m_85837_(focus.f_82479_ - machine.m_58899_().m_123341_(),
                focus.f_82480_ - machine.m_58899_().m_123342_(),
                focus.f_82481_ - machine.m_58899_().m_123343_());
        // This inner push limits the spin to the two spheres; the rings and beams below use the
        // unspun pose.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_((float) time * 16.0F));
        DimensionalEnergyEffects.sphere(buffers.m_6299_(DimensionalEnergyEffects.opaque()), pose,
                envelope, time, 0.22F, 0.018F, 0.025F, 1.0F, quality);

        VertexConsumer glow = buffers.m_6299_(DimensionalEnergyEffects.glow());
        DimensionalEnergyEffects.sphere(glow, pose, envelope * 1.035F, time, 1.0F, 0.17F, 0.12F, 0.42F * intensity, quality);
        pose.m_85849_();

        // One veil is drawn at quality 0 and two otherwise, each with its own tilt and the second
        // spinning the opposite way.
        for (int veil = 0; veil < (lightweight ? 1 : 2); veil++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_((float) time * (veil == 0 ? 11.0F : -13.0F)));
            pose.m_252781_(Axis.f_252529_.m_252977_(veil == 0 ? 26.0F : 112.0F));
            float radius = 1.12F - 0.36F * bloom + 0.2F * burst;
            DimensionalEnergyEffects.ring(glow, pose, radius + veil * 0.16F, 0.07F, 0.0F, time,
                    0.95F, 0.055F, 0.085F, 0.36F * intensity, quality);
            DimensionalEnergyEffects.ring(glow, pose, radius + veil * 0.16F, 0.012F, 0.0F, -time,
                    1.0F, 0.58F, 0.5F, 0.73F * intensity, quality);
            pose.m_85849_();
        }

        for (int index = 0; index < ForgeVisualGeometry.ANCHORS.size(); index++) {
            ForgeVisualGeometry.Surface anchor = ForgeVisualGeometry.ANCHORS.get(index);
            Vec3 start = relative(anchor.local(), rotation);
            // Anchors light up one after another: at collapse 0.5, index 0 gets smooth(2) = 1
            // while index 3 gets smooth(0.14), about 0.053.
            float arrival = smooth(collapse * 4.0F - index * 0.62F);
            float power = intensity * arrival * (1.0F - 0.85F * burst);
            DimensionalEnergyEffects.beam(glow, pose, start, Vec3.f_82478_, 0.09F, power,
                    time + index * 1.2D, 0.95F, 0.025F, 0.06F, quality);
            halo(glow, pose, anchor, rotation, 0.31F, 0.65F * power, time + index, quality);
        }
        DimensionalEnergyEffects.beam(glow, pose, relative(ForgeVisualGeometry.CORE_TOP, rotation),
                Vec3.f_82478_, 0.13F, intensity, -time, 1.0F, 0.30F, 0.20F, quality);

        // Halo counts for coils, conduits and windows are 8, 6 and 4 at quality 2, 4, 3 and 2 at
        // quality 1, and none at quality 0.
        int volumetricEnergy = lightweight ? 0 : quality == 2 ? 8 : 4;
        pulses(glow, pose, ForgeVisualGeometry.HEAT_COILS, rotation, volumetricEnergy, progress,
                intensity * (0.40F + 0.30F * bloom), time, quality);
        pulses(glow, pose, ForgeVisualGeometry.CONDUITS, rotation, lightweight ? 0 : quality == 2 ? 6 : 3, progress,
                intensity * 0.42F, -time, quality);
        pulses(glow, pose, ForgeVisualGeometry.WINDOWS, rotation, lightweight ? 0 : quality == 2 ? 4 : 2, progress,
                intensity * (0.12F + 0.38F * bloom), time * 0.7D, quality);

        // Runs only in the final third: alpha follows sin(pi s)(1 - s), so it is zero at both
        // ends, while the radius grows from 0.9 to 2.75.
        if (progress > 2.0F / 3.0F) {
            float shockwave = (progress - 2.0F / 3.0F) * 3.0F;
            float alpha = (float) Math.sin(Math.PI * shockwave) * (1.0F - shockwave) * 0.9F;
            DimensionalEnergyEffects.ring(glow, pose, 0.9F + shockwave * 1.85F, 0.075F, 0.0F, time,
                    1.0F, 0.35F, 0.24F, alpha, quality);
        }
        pose.m_85849_();
    }

    /**
     * Offsets a template-local point from FOCUS and rotates it, which matches the pose origin
     * placed at the rotated focus.
     */
    private static Vec3 relative(Vec3 local, Rotation rotation) {
        return ForgeVisualGeometry.rotate(local.m_82546_(ForgeVisualGeometry.FOCUS), rotation);
    }

    private static void pulses(VertexConsumer glow, PoseStack pose, List<ForgeVisualGeometry.Surface> sites,
            Rotation rotation, int limit, float progress, float strength, double time, int quality) {
        if (limit <= 0 || sites.isEmpty() || strength < 0.005F) return;
        int count = Math.min(limit, sites.size());
        for (int index = 0; index < count; index++) {
            // Spreads count picks evenly over the list using integer division: 10 sites with count
            // 4 pick indices 0, 3, 6 and 9, and count 1 picks only index 0.
            ForgeVisualGeometry.Surface site = sites.get(index * (sites.size() - 1) / Math.max(1, count - 1));
            // Sites with larger m_123342_ start later, by m_123342_ / 18, and the sine keeps each
            // flow between 24 and 100 percent of strength times arrival.
            float arrival = smooth(progress * 4.0F - site.block().m_123342_() / 18.0F);
            float flow = strength * arrival * (0.62F + 0.38F * (float) Math.sin(
                    time * 1.7D - site.block().m_123342_() * 0.7D + index));
            halo(glow, pose, site, rotation, 0.28F, flow, time + index, quality);
        }
    }

    /**
     * Draws one ring at a surface point, turned to lie against the face after rotation.m_55954_;
     * halos below 0.005 alpha are skipped.
     */
    private static void halo(VertexConsumer glow, PoseStack pose, ForgeVisualGeometry.Surface site,
            Rotation rotation, float radius, float alpha, double time, int quality) {
        if (alpha < 0.005F) return;
        Vec3 origin = relative(site.local(), rotation);
        pose.m_85836_();
        pose.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        plane(pose, rotation.m_55954_(site.face()));
        DimensionalEnergyEffects.ring(glow, pose, radius, 0.025F, 0.0F, time,
                1.0F, 0.045F, 0.075F, alpha, quality);
        pose.m_85849_();
    }

    /**
     * UP leaves the pose unchanged; every other face applies a half turn or a quarter turn about
     * one of the Axis constants.
     */
    private static void plane(PoseStack pose, Direction face) {
        switch (face) {
            case UP -> { }
            case DOWN -> pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            case NORTH -> pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            case SOUTH -> pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            case EAST -> pose.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
            case WEST -> pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
        }
    }

    /**
     * Clamps to [0, 1] and then applies 3x^2 - 2x^3, so inputs below 0 give 0 and inputs above 1
     * give 1; for example, smooth(0.25) = 0.15625.
     */
    private static float smooth(float value) {
        float x = Mth.m_14036_(value, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }
}
