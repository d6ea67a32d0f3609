/*
 * Draws a slowly turning, pulsing ring of 24 flat quads above a powered ViewerEntity. One time
 * value drives both the alpha and the rotation, and each segment's four vertices go through the
 * vertex helper.
 */
package net.soltatra.chaosmod.viewer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.soltatra.chaosmod.viewer.ViewerEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public final class ViewerRenderer implements BlockEntityRenderer<ViewerEntity> {
    public ViewerRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(ViewerEntity viewer, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Nothing is drawn when m_58904_() returns null or the viewer is unpowered. The null check
        // runs first, so the time lookup below never runs on a null.
        if (viewer.m_58904_() == null || !viewer.isPowered()) {
            return;
        }
        double time = viewer.m_58904_().m_46467_() + (double) partial;
        // Alpha pulses between 0.055 and 0.145 around 0.10, repeating about every 69.8 time units
        // (2π / 0.09).
        float alpha = 0.10F + 0.045F * (float) Math.sin(time * 0.09D);
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110502_());
        final int rays = 24;
        for (int i = 0; i < rays; i++) {
            // Each segment spans π/12, so the 24 segments close the full circle. The time term
            // turns the whole ring 0.009 radians per time unit.
            double a = i * Math.PI / (rays / 2.0D) + time * 0.009D;
            double b = (i + 1) * Math.PI / (rays / 2.0D) + time * 0.009D;
            float x0 = (float) Math.cos(a);
            float z0 = (float) Math.sin(a);
            float x1 = (float) Math.cos(b);
            float z1 = (float) Math.sin(b);
            // Each quad goes outer, inner, inner, outer between angles a and b. This gives a band
            // between radii 0.235 and 0.25 around (0.5, 0.5) at height 1.007.
            vertex(vertices, pose, 0.5F + x0 * 0.25F, 1.007F, 0.5F + z0 * 0.25F, alpha);
            vertex(vertices, pose, 0.5F + x0 * 0.235F, 1.007F, 0.5F + z0 * 0.235F, alpha);
            vertex(vertices, pose, 0.5F + x1 * 0.235F, 1.007F, 0.5F + z1 * 0.235F, alpha);
            vertex(vertices, pose, 0.5F + x1 * 0.25F, 1.007F, 0.5F + z1 * 0.25F, alpha);
        }
    }

    /**
     * Every vertex is transformed by the current pose entry's matrix and gets the fixed 0.58,
     * 0.29, 0.95 values plus the shared alpha.
     */
    private static void vertex(VertexConsumer v, PoseStack pose, float x, float y, float z, float alpha) {
        v.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_85950_(0.58F, 0.29F, 0.95F, alpha).m_5752_();
    }
}
