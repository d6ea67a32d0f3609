/*
 * Client renderer for the Zenith reaction, driven by the tag the machine keeps in clientView. Each
 * frame reads state, rotation, power and phase from that tag and turns them into ring and beam
 * target strengths. It eases a per-machine Visual toward those targets, then draws a core sphere,
 * three tilted containment rings, the coil track and one beam per guide mouth. All of these are
 * placed around the stored core position.
 */
package net.soltatra.chaosmod.zenith.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.client.renderer.DimensionalEnergyEffects;
import net.soltatra.chaosmod.zenith.ZenithMachineEntity;
import net.soltatra.chaosmod.zenith.ZenithVisualGeometry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

/** Renders the Zenith reaction from the machine's client view data. */
public final class ZenithRenderer implements BlockEntityRenderer<ZenithMachineEntity> {
    /**
     * Easing state for each machine; the weak keys let an entry go once the block entity is no
     * longer referenced.
     */
    private final Map<ZenithMachineEntity, Visual> visuals = new WeakHashMap<>();

    public ZenithRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    /**
     * The effect reaches far beyond the controller block, so it is drawn even when that block is
     * off screen.
     */
    @Override
    public boolean shouldRenderOffScreen(ZenithMachineEntity controller) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 192;
    }

    @Override
    public boolean shouldRender(ZenithMachineEntity controller, Vec3 cameraPos) {
        return controller.getRenderBoundingBox().distanceToSqr(cameraPos) < (double) getViewDistance() * getViewDistance();
    }

    @Override
    public void render(ZenithMachineEntity controller, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight, int overlay) {
        Level level = controller.getLevel();
        if (level == null) {
            return;
        }
        CompoundTag view = controller.clientView;
        if (!view.getBoolean("Valid") || !view.contains("CorePos")) {
            return;
        }

        BlockPos core = BlockPos.of(view.getLong("CorePos"));
        // The two centers differ only in y, so this offset needs no rotation.
        Vec3 local = ZenithVisualGeometry.REACTION_CENTER.subtract(ZenithVisualGeometry.CORE_CELL_CENTER);
        Vec3 center = core.getCenter().add(local);
        double distanceSqr = Minecraft.getInstance().gameRenderer.getMainCamera()
                .getPosition().distanceToSqr(center);
        // A second cull, measured from the reaction center; the same squared distance sets the
        // detail level.
        if (distanceSqr > 192.0 * 192.0) {
            return;
        }

        Rotation rotation;
        try {
            // A missing rotation reads as an empty string, which valueOf rejects, so the rotation
            // falls back to NONE.
            rotation = Rotation.valueOf(view.getString("Rotation"));
        } catch (IllegalArgumentException ignored) {
            rotation = Rotation.NONE;
        }
        // Missing power counts as full, and 0 percent is clamped up to 0.1.
        float power = Mth.clamp(view.contains("PowerPercent") ? view.getInt("PowerPercent") / 100.0F : 1.0F, 0.1F, 1.0F);
        float phase = Mth.clamp((float) view.getInt("PhaseTicks")
                / Math.max(1, view.getInt("PhaseDuration")), 0.0F, 1.0F);
        // Smoothstep easing: a phase of 0.25 becomes 0.15625, and 0.5 stays 0.5.
        phase = phase * phase * (3.0F - 2.0F * phase);
        // Ring strength rises to 0.25 in ignition and then to 1 in acceleration. It holds at 0.6
        // plus 0.4 of power while converging or generating, and fades down from 0.4 in cooldown
        // and fault.
        float ringTarget = switch (view.getString("State")) {
            case "IGNITION" -> 0.25F * phase;
            case "ACCELERATION" -> 0.25F + 0.75F * phase;
            case "CONVERGENCE", "GENERATING" -> 0.60F + 0.40F * power;
            case "COOLDOWN", "FAULT" -> 0.40F * (1.0F - phase);
            default -> 0.0F;
        };
        // Beams build during convergence and fade over cooldown; a fault targets zero at once.
        float beamTarget = switch (view.getString("State")) {
            case "CONVERGENCE" -> phase;
            case "GENERATING" -> 0.70F + 0.30F * power;
            case "COOLDOWN" -> 0.30F * (1.0F - phase);
            default -> 0.0F;
        };
        double worldTick = level.getGameTime() + (double) partialTick;
        Visual visual = visuals.computeIfAbsent(controller, ignored -> new Visual());
        visual.advance(worldTick, ringTarget, beamTarget);
        // The easing state has already advanced, so the fade continues even on frames where
        // nothing is drawn.
        if (visual.ring < 0.005F && visual.beam < 0.005F) {
            return;
        }
        int detail = DimensionalEnergyEffects.detail(distanceSqr);
        double spin = worldTick * (0.08 + 0.14 * power);
        float ring = visual.ring;
        // At ring 1 the base size is 0.64 blocks; at 0.25 it is 0.4975 × 0.5, about 0.25. The size
        // also pulses by 1.8 percent.
        float radius = (0.45F + 0.19F * ring) * (float) Math.sqrt(ring)
                * (1.0F + 0.018F * (float) Math.sin(spin * 1.8));

        pose.pushPose();
        // The pose starts at the controller block's corner; this moves the origin to the reaction
        // center.
        pose.translate(center.x - controller.getBlockPos().getX(),
                center.y - controller.getBlockPos().getY(),
                center.z - controller.getBlockPos().getZ());
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees((float) spin * 8.0F));
        DimensionalEnergyEffects.sphere(buffers.getBuffer(DimensionalEnergyEffects.opaque()), pose,
                radius, spin, 0.36F, 0.39F, 0.50F, 1.0F, detail);
        VertexConsumer glow = buffers.getBuffer(DimensionalEnergyEffects.glow());
        DimensionalEnergyEffects.sphere(glow, pose, radius * 1.025F, spin * 1.1,
                0.82F, 0.87F, 1.0F, 0.32F * ring, detail);
        pose.popPose();

        for (int axis = 0; axis < 3; axis++) {
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees((float) spin * (axis == 1 ? -5 : 7) + axis * 110));
            pose.mulPose(Axis.XP.rotationDegrees(25 + axis * 59));
            // The rings use radii 1.32, 1.45 and 1.58 times the core. The largest, at full ring
            // and peak pulse, is about 1.03 blocks, inside the 1.15 sphere the game test checks.
            float containment = radius * (1.32F + 0.13F * axis);
            DimensionalEnergyEffects.ring(glow, pose, containment, 0.085F, 0.0F,
                    spin * (axis + 1), 0.55F, 0.46F, 0.90F, 0.22F * ring, detail);
            DimensionalEnergyEffects.ring(glow, pose, containment, 0.018F, 0.001F,
                    spin * (axis + 1), 0.91F, 0.94F, 1.0F, 0.82F * ring, detail);
            pose.popPose();
        }
        // The track ring is horizontal around the core column, so it needs no rotation, only a
        // drop to mouth height.
        float trackY = ZenithVisualGeometry.TRACK_HEIGHT - (float) ZenithVisualGeometry.REACTION_CENTER.y;
        DimensionalEnergyEffects.ring(glow, pose, ZenithVisualGeometry.TRACK_RADIUS, 0.16F, trackY,
                spin * 1.7, 0.51F, 0.41F, 0.86F, 0.25F * ring, detail);
        DimensionalEnergyEffects.ring(glow, pose, ZenithVisualGeometry.TRACK_RADIUS, 0.035F, trackY + 0.005F,
                spin * 2.6, 0.90F, 0.93F, 1.0F, 0.70F * ring, detail);

        if (visual.beam > 0.005F) {
            int beamNumber = 0;
            for (Vec3 mouth : ZenithVisualGeometry.GUIDE_MOUTHS) {
                // Each mouth offset is turned by the structure rotation, and its beam runs to the
                // origin with its phase shifted by 1.4.
                Vec3 start = ZenithVisualGeometry.rotate(
                        mouth.subtract(ZenithVisualGeometry.REACTION_CENTER), rotation);
                DimensionalEnergyEffects.beam(glow, pose, start, Vec3.ZERO, 0.14F, visual.beam,
                        spin + beamNumber++ * 1.4, 0.68F, 0.61F, 1.0F, detail);
            }
        }
        pose.popPose();
    }

    private static final class Visual {
        double previous = -1.0;
        float ring;
        float beam;

        void advance(double now, float ringTarget, float beamTarget) {
            // The first call assumes one tick. Later gaps are clamped to 0..20 ticks, so time
            // running backward cannot push values away from their targets.
            double delta = previous < 0.0 ? 1.0 : Math.max(0.0, Math.min(20.0, now - previous));
            previous = now;
            // This response is independent of frame rate: one tick closes about 22 percent of the
            // gap, and twenty ticks close about 99 percent.
            float response = (float) (1.0 - Math.exp(-delta * 0.25));
            ring += (ringTarget - ring) * response;
            beam += (beamTarget - beam) * response;
        }
    }
}
