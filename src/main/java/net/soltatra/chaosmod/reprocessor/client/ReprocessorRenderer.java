/*
 * Draws two translucent columns beside a reprocessor block to show how full its waste and dust
 * stores are, using only the entity's view tag. Nothing is drawn until that tag's "Valid" flag is
 * set. The waste column sits five blocks out on the side named by "WasteSide" and the dust column
 * five blocks out on the opposite side. Each column rises from just above the block's base by its
 * configured height times its fill ratio.
 */
package net.soltatra.chaosmod.reprocessor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.soltatra.chaosmod.reprocessor.ReprocessorMachineEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

public final class ReprocessorRenderer implements BlockEntityRenderer<ReprocessorMachineEntity> {
    public ReprocessorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public boolean m_5932_(ReprocessorMachineEntity entity) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 96;
    }

    @Override
    public void m_6922_(
            ReprocessorMachineEntity entity,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay
    ) {
        CompoundTag view = entity.view;

        if (!view.m_128471_("Valid")) {
            return;
        }

        Direction sideDirection = Direction.m_122402_(view.m_128461_("WasteSide"));

        // If the lookup of the "WasteSide" string returns null, the columns fall back to north
        // instead of failing.
        if (sideDirection == null) {
            sideDirection = Direction.NORTH;
        }

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());

        // Sign -1 draws the dust column and +1 the waste column, and the sign also mirrors the
        // column's offset across the block.
        for (int sign : new int[]{-1, 1}) {
            // Fill is the stored amount divided by capacity, capped at 1, with the divisor kept at
            // least 1 so a zero capacity cannot divide by zero; e.g. Waste 500 of MaxWaste 2000
            // gives 0.25.
            double fill = Math.min(
                    1.0,
                    (double) (sign > 0 ? view.m_128454_("Waste") : view.m_128454_("Dust"))
                            / (double) Math.max(1L, sign > 0 ? view.m_128454_("MaxWaste") : view.m_128454_("MaxDust"))
            );

            int height = sign > 0 ? view.m_128451_("WasteHeight") : view.m_128451_("DustHeight");

            // Empty stores, and columns configured shorter than 4, draw nothing.
            if (fill <= 0.0 || height < 4) {
                continue;
            }

            // With an east-facing side (x step 1, z step 0), the waste center lands at x 5.5 and
            // the dust center at x -4.5, both at z 0.5.
            float cx = 0.5F + sideDirection.m_122429_() * 5 * sign;
            float cz = 0.5F + sideDirection.m_122431_() * 5 * sign;
            // Height 9 at fill 0.25 puts the top at -0.49 + 8 * 0.25 = 1.51.
            float top = -0.49F + (height - 1) * (float) fill;

            float r = sign > 0 ? 0.160F : 0.850F;
            float g = sign > 0 ? 0.850F : 0.720F;
            float b = sign > 0 ? 0.690F : 0.250F;

            // Each horizontal face gets one strip 0.11 wide, 1.505 out from the column center, so
            // a column is four slim strips around a roughly three-block square rather than a solid
            // box.
            for (Direction face : Direction.Plane.HORIZONTAL) {
                float x = cx + face.m_122429_() * 1.505F;
                float z = cz + face.m_122431_() * 1.505F;
                float dx = face.m_122431_() * 0.055F;
                float dz = -face.m_122429_() * 0.055F;

                vertex(consumer, pose, x - dx, -0.49F, z - dz, r, g, b);
                vertex(consumer, pose, x + dx, -0.49F, z + dz, r, g, b);
                vertex(consumer, pose, x + dx, top, z + dz, r, g, b);
                vertex(consumer, pose, x - dx, top, z - dz, r, g, b);
            }
        }
    }

    private void vertex(
            VertexConsumer consumer,
            PoseStack pose,
            float x,
            float y,
            float z,
            float r,
            float g,
            float b
    ) {
        // Positions go through the current pose matrix, and every vertex uses a fixed alpha of
        // 0.60.
        consumer.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
                .m_85950_(r, g, b, 0.60F)
                .m_5752_();
    }
}
