/*
 * Draws the machine's animated effects on the client from the synced clientView tag, and skips all
 * drawing while the view is invalid, offline, too far from the camera or too faint. The render
 * method reads state and rotation from the tag and turns the state into an intensity between 0 and
 * 1 that scales every alpha. It places one pose at the core centre and draws the core spheres,
 * rings, anchor beams and ignition beam from it. Anchor positions come from
 * DevourerVisualGeometry, taken relative to its local centre and turned by the same rotation as
 * the core.
 */
package net.soltatra.chaosmod.devourer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.soltatra.chaosmod.client.renderer.DimensionalEnergyEffects;
import net.soltatra.chaosmod.devourer.DevourerMachineEntity;
import net.soltatra.chaosmod.devourer.DevourerVisualGeometry;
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

/**
 * Client renderer for the Reality Devourer BlockEntity.
 *
 * <p>Draws a reality-core sphere, rotating energy rings, anchor emitter beams
 * with concentric rings, and an ignition intake beam.  All geometry is placed
 * relative to the block via the PoseStack.</p>
 *
 * <p>The {@code clientView} CompoundTag is <em>accessed but never copied</em>.</p>
 */
public final class DevourerRenderer implements BlockEntityRenderer<DevourerMachineEntity> {

    public DevourerRenderer(BlockEntityRendererProvider.Context context) {
        // No context resources needed.
    }

    // ================================================================ //
    //  Culling
    // ================================================================ //

    @Override
    public boolean m_5932_(DevourerMachineEntity blockEntity) {
        // Always true, whatever the entity.
        return true;
    }

    @Override
    public int m_142163_() {
        // This 256 is squared by the range test below, giving 65,536 squared blocks.
        return 256;
    }

    @Override
    public boolean m_142756_(DevourerMachineEntity blockEntity, Vec3 cameraPosition) {
        // Squared distance from the camera to the entity's render box, not to the block, so a far
        // camera still passes while it is near any part of the large effect.
        return blockEntity.getRenderBoundingBox().m_272282_(cameraPosition)
                < (double) m_142163_() * (double) m_142163_();
    }

    // ================================================================ //
    //  Render
    // ================================================================ //

    @Override
    public void m_6922_(
            DevourerMachineEntity blockEntity, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {

        Level level = blockEntity.m_58904_();
        CompoundTag view = blockEntity.clientView;
        // The view tag is read in place each frame, so every field below reflects the last sync,
        // and a missing Valid flag reads as false and draws nothing.
        if (level == null || !view.m_128471_("Valid")) {
            return;
        }

        String state = view.m_128461_("State");
        // A state string missing from the tag reads as empty and is treated like OFFLINE.
        if (state.isEmpty() || state.equals("OFFLINE")) {
            return;
        }

        // ---- Anchor facing ----
        Rotation rotation = Rotation.NONE;
        // Rotation is stored as an enum name, and an unknown name throws from valueOf and is
        // swallowed, leaving NONE.
        try {
            if (view.m_128441_("Rotation")) {
                rotation = Rotation.valueOf(view.m_128461_("Rotation"));
            }
        } catch (IllegalArgumentException ignored) {
        }

        // ---- Core centre in world space ----
        Vec3 coreCentre = DevourerVisualGeometry.worldPoint(
                blockEntity.m_58899_(), rotation,
                DevourerVisualGeometry.localCenter());
        // This second distance check measures to the core centre rather than the render box, and
        // the same squared distance later picks the mesh detail.
        Vec3 cameraPos = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        double distSqr = cameraPos.m_82557_(coreCentre);
        if (distSqr > 256D * 256D) {
            return;
        }

        // ---- Effect intensity envelope ----
        float intensity = switch (state) {
            // Ramps from 0.25 to 1 over the phase, and partialTicks smooths it between ticks; at
            // 60 of 120 ticks the phase is 0.5 and the intensity is 0.625.
            case "SINGULARITY_IGNITION" -> {
                float phase = Mth.m_14036_((view.m_128451_("PhaseTicks") + partialTicks)
                        / Math.max(1, view.m_128451_("PhaseDuration")), 0f, 1f);
                yield 0.25f + 0.75f * phase;
            }
            case "CONSUMING_REALITY" -> {
                // ProgressBP is in basis points, so 5000 gives a depletion of 0.5 and an intensity
                // of 0.91.
                float depletion = Mth.m_14036_(view.m_128451_("ProgressBP") / 10_000f, 0f, 1f);
                yield 0.82f + 0.18f * depletion;
            }
            case "COLLAPSING" -> {
                float close = Mth.m_14036_((view.m_128451_("PhaseTicks") + partialTicks)
                        / Math.max(1, view.m_128451_("PhaseDuration")), 0f, 1f);
                // Fades from 1 down to 0.25 as the collapse phase completes.
                yield 1f - 0.75f * close;
            }
            case "REALITY_LOCK" -> {
                float phase = Mth.m_14036_((view.m_128451_("PhaseTicks") + partialTicks)
                        / Math.max(1, view.m_128451_("PhaseDuration")), 0f, 1f);
                // Starts at 0 and reaches only 0.25, so the first moments of this phase fall under
                // the 0.01 cutoff and draw nothing.
                yield 0.25f * phase;
            }
            case "PAUSED_OUTPUT_FULL", "PAUSED_SAFETY", "PAUSED_UNLOADED" -> 0.34f;
            case "COLLAPSED_COMPLETE" -> 0.12f;
            default -> 0f;
        };
        // Unknown states yield 0 and return here.
        if (intensity < 0.01f) {
            return;
        }

        int detail = DimensionalEnergyEffects.detail(distSqr);
        // Game time plus partialTicks gives a continuous angle, so every rotation and pulse below
        // moves smoothly between ticks.
        double spin = (level.m_46467_() + (double) partialTicks) * 0.055D;
        // Base radius grows with intensity, with a 1.2% sine pulse; at intensity 1 it is 1.31
        // before the 3x scale, about 3.93 blocks after it.
        float coreRadius = (0.78F + 0.53F * intensity)
                * (1F + 0.012F * (float) Math.sin(spin * 2.1D));
        float s = 3.0F;
        coreRadius *= s;

        // ---- 1. Singularity sphere (block-relative) ----
        poseStack.m_85836_();
        // The pose starts at the block origin, so this offset moves it to the core centre, and
        // every later position is relative to the core.
        poseStack.m_85837_(
                coreCentre.f_82479_ - blockEntity.m_58899_().m_123341_(),
                coreCentre.f_82480_ - blockEntity.m_58899_().m_123342_(),
                coreCentre.f_82481_ - blockEntity.m_58899_().m_123343_());

        // A dark opaque sphere forms the body; the glow sphere is 2.5% larger so it wraps it, with
        // alpha of only 0.085 times intensity.
        VertexConsumer coreBuffer = buffer.m_6299_(DimensionalEnergyEffects.opaque());
        DimensionalEnergyEffects.sphere(coreBuffer, poseStack,
                coreRadius, spin, 0.004F, 0.002F, 0.009F, 1.0F, detail);

        VertexConsumer energyBuffer = buffer.m_6299_(DimensionalEnergyEffects.glow());
        DimensionalEnergyEffects.sphere(energyBuffer, poseStack,
                coreRadius * 1.025F, spin, 0.17F, 0.015F, 0.28F,
                0.085F * intensity, detail);

        // ---- 2. Oblique rings ----
        poseStack.m_85836_();
        // A spin-driven turn followed by a fixed 19-degree tilt gives the three rings below a
        // shared oblique, rotating plane; each ring still spins on its own at a different rate and
        // direction.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (spin * 7D)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(19F));
        DimensionalEnergyEffects.ring(energyBuffer, poseStack,
                coreRadius * 1.35F, 0.22F*s, 0F, spin * 1.9D,
                0.98F, 0.16F, 0.29F, 0.66F * intensity, detail);
        DimensionalEnergyEffects.ring(energyBuffer, poseStack,
                coreRadius * 1.66F, 0.20F*s, 0.015F*s, -spin * 1.3D,
                0.53F, 0.08F, 0.82F, 0.33F * intensity, detail);
        DimensionalEnergyEffects.ring(energyBuffer, poseStack,
                coreRadius * 1.29F, 0.032F*s, 0F, spin * 2.8D,
                1.00F, 0.63F, 0.56F, 0.96F * intensity, detail);

        // Slow outer shell.
        DimensionalEnergyEffects.ring(energyBuffer, poseStack,
                2.78F*s, 0.032F*s, 0F, -spin * 0.7D,
                0.53F, 0.20F, 0.86F, 0.24F * intensity, detail);
        // Undoes the ring tilt so the anchor beams below are placed in the untilted core frame.
        poseStack.m_85849_();

        // This extra ring is only drawn when the distance-based detail is above zero.
        if (detail > 0) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252403_.m_252977_(72F));
            DimensionalEnergyEffects.ring(energyBuffer, poseStack,
                    coreRadius * 1.13F, 0.025F*s, 0F, -spin,
                    0.76F, 0.23F, 0.94F, 0.38F * intensity, detail);
            poseStack.m_85849_();
        }

        // ---- 3. Anchor emitter beams + rings ----
        for (DevourerVisualGeometry.Anchor anchor
                : DevourerVisualGeometry.anchorEmitters()) {

            // Emitter offsets are taken from the local centre before rotating, so the rotated
            // vector is the emitter's position in the core-centred pose.
            Vec3 local = anchor.local().m_82546_(DevourerVisualGeometry.localCenter());
            Vec3 rotated = DevourerVisualGeometry.rotate(local, rotation);

            // Beam toward the core.
            DimensionalEnergyEffects.beam(energyBuffer, poseStack,
                    rotated, Vec3.f_82478_, 0.115F, 0.79F * intensity,
                    spin + anchor.group() * 0.61D, 0.69F, 0.10F, 0.88F, detail);

            // Concentric rings at the emitter, aligned to its facing.
            poseStack.m_85836_();
            // Moves to the emitter, then turns the ring plane to match the emitter's facing, with
            // the facing itself turned by the structure rotation.
            poseStack.m_85837_(rotated.f_82479_, rotated.f_82480_, rotated.f_82481_);
            emitterPlane(poseStack, rotation.m_55954_(anchor.facing()));
            DimensionalEnergyEffects.ring(energyBuffer, poseStack,
                    0.24F, 0.055F, 0F, spin + anchor.group(),
                    0.95F, 0.24F, 0.44F, 0.84F * intensity, detail);
            DimensionalEnergyEffects.ring(energyBuffer, poseStack,
                    0.37F, 0.026F, 0F, -spin,
                    0.52F, 0.15F, 0.94F, 0.35F * intensity, detail);
            poseStack.m_85849_();
        }

        // ---- 4. Ignition beam from the intake emitter ----
        if (state.equals("SINGULARITY_IGNITION")) {
            // Only during ignition; the beam starts at the intake emitter, placed the same way as
            // the anchors.
            Vec3 intake = DevourerVisualGeometry.localIntakeEmitter()
                    .m_82546_(DevourerVisualGeometry.localCenter());
            Vec3 intakeRot = DevourerVisualGeometry.rotate(intake, rotation);
            DimensionalEnergyEffects.beam(energyBuffer, poseStack,
                    intakeRot, Vec3.f_82478_, 0.16F, 0.82F * intensity,
                    spin * 1.8D, 0.79F, 0.19F, 0.95F, detail);
        }

        // Matches the push made before the core translation, restoring the caller's pose.
        poseStack.m_85849_();
    }

    /**
     * Tilts the ring plane for each side face by a quarter turn about the matching axis and flips
     * it for DOWN; UP keeps the unrotated plane.
     */
    private static void emitterPlane(PoseStack poseStack, Direction face) {
        switch (face) {
            case EAST -> poseStack.m_252781_(Axis.f_252403_.m_252977_(-90F));
            case WEST -> poseStack.m_252781_(Axis.f_252403_.m_252977_(90F));
            case NORTH -> poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
            case SOUTH -> poseStack.m_252781_(Axis.f_252529_.m_252977_(90F));
            case DOWN -> poseStack.m_252781_(Axis.f_252529_.m_252977_(180F));
            default -> { }
        }
    }
}
