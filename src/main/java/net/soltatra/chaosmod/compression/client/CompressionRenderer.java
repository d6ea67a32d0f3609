/*
 * Draws animated geometry over a compression machine, but only while its view tag has Active set.
 * Every shape is a flat quad built by line, and ring chains 64 such quads into a circle. The
 * render method uses these to place four corner beams, two counter-rotating rings and three tilted
 * rings whose radius follows the Progress/Duration ratio. All motion is driven by level game time
 * plus the partial tick.
 */
package net.soltatra.chaosmod.compression.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.soltatra.chaosmod.compression.CompressionMachineEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class CompressionRenderer implements BlockEntityRenderer<CompressionMachineEntity> {

    public CompressionRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public boolean m_5932_(CompressionMachineEntity entity) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 96;
    }

    /**
     * Emits one four-vertex quad from start to end, offset by width to each side of the segment,
     * in fixed colour components with the caller's alpha.
     */
    private static void line(VertexConsumer consumer, PoseStack stack, Vec3 start, Vec3 end, float width,
            float alpha) {
        Vec3 direction = end.m_82546_(start).m_82541_();
        // The reference axis switches from (0,1,0) to (1,0,0) once the direction's f_82480_
        // component reaches magnitude 0.9, so it is never nearly parallel to the segment before
        // the offset is scaled to width.
        Vec3 side = direction.m_82537_(
                Math.abs(direction.f_82480_) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0))
                .m_82541_().m_82490_(width);
        Matrix4f matrix = stack.m_85850_().m_252922_();
        for (Vec3 point : new Vec3[] { start.m_82549_(side), start.m_82546_(side), end.m_82546_(side),
                end.m_82549_(side) }) {
            consumer.m_252986_(matrix, (float)point.f_82479_, (float)point.f_82480_, (float)point.f_82481_)
                    .m_85950_(0.22f, 0.90f, 0.74f, alpha).m_5752_();
        }
    }

    /**
     * Approximates a circle at the given height with 64 line quads; angle rotates the start, so a
     * time-based angle spins the ring. Example: segment 16 runs from angle + π/2 to angle +
     * 17π/32.
     */
    private static void ring(VertexConsumer consumer, PoseStack stack, double height, double radius, double angle,
            float alpha) {
        int segments = 64;
        for (int i = 0; i < segments; i++) {
            double a0 = angle + (Math.PI * 2.0 * i) / segments;
            double a1 = angle + (Math.PI * 2.0 * (i + 1)) / segments;
            Vec3 start = new Vec3(Math.cos(a0) * radius, height, Math.sin(a0) * radius);
            Vec3 end = new Vec3(Math.cos(a1) * radius, height, Math.sin(a1) * radius);
            line(consumer, stack, start, end, 0.025f, alpha);
        }
    }

    @Override
    public void m_6922_(CompressionMachineEntity entity, float tick, PoseStack stack, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
        if (entity.m_58904_() == null || !entity.view.m_128471_("Active")) {
            return;
        }
        double gameTime = entity.m_58904_().m_46467_() + (double) tick;
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
        // Duration is floored at 1 so a zero duration cannot divide by zero; Progress 50 of
        // Duration 200 gives 0.25.
        double progress = entity.view.m_128451_("Progress")
                / (double)Math.max(1, entity.view.m_128451_("Duration"));
        // Alpha pulses between 0.37 and 0.73.
        float alpha = 0.55f + 0.18f * (float)Math.sin(gameTime * 0.12);
        stack.m_85836_();
        stack.m_85837_(0.5, 0.5, 0.5);
        // Four beams run from (±2, 4, ±2) to (0, 4.5, 0), each drawn as a wide faint quad under a
        // thin one at full alpha.
        for (int x : new int[] { -2, 2 }) {
            for (int z : new int[] { -2, 2 }) {
                Vec3 start = new Vec3(x, 4.0, z);
                Vec3 end = new Vec3(0.0, 4.5, 0.0);
                line(consumer, stack, start, end, 0.045f, alpha * 0.35f);
                line(consumer, stack, start, end, 0.012f, alpha);
            }
        }
        ring(consumer, stack, 1.0, 3.0, gameTime * 0.02, alpha * 0.5f);
        ring(consumer, stack, 7.0, 3.0, -gameTime * 0.02, alpha * 0.5f);
        stack.m_85837_(0.0, 4.5, 0.0);
        // With progress 0.25, radius is 0.35 + 0.125 = 0.475; at progress 1 it is 0.85.
        double radius = 0.35 + progress * 0.5;
        for (int i = 0; i < 3; i++) {
            // Each ring gets its own push and pop, so its two rotations do not pile onto the next
            // ring's; the i * 60 and i * 40 offsets spread the three apart.
            stack.m_85836_();
            stack.m_252781_(Axis.f_252436_.m_252977_((float)(gameTime * 1.3 + i * 60)));
            stack.m_252781_(Axis.f_252529_.m_252977_(60 + i * 40));
            ring(consumer, stack, 0.0, radius, gameTime * 0.08, alpha);
            stack.m_85849_();
        }
        stack.m_85849_();
    }
}
