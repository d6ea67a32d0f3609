/*
 * Renders a chaos cube block entity as a floating, spinning chaotic core item at the block's
 * center. Each frame it builds a new stack, bobs it on a sine of world time, spins it, scales it
 * to 60% and draws it at full brightness through the item renderer. The push and pop keep these
 * transforms local to this draw.
 */
package net.soltatra.chaosmod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.soltatra.chaosmod.block.entity.ChaosCubeEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ChaosCubeRenderer implements BlockEntityRenderer<ChaosCubeEntity> {

    public ChaosCubeRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(ChaosCubeEntity pBlockEntity, float pPartialTick, PoseStack pPoseStack, MultiBufferSource pBufferSource, int pPackedLight, int pPackedOverlay) {
        ItemStack coreItem = new ItemStack(ModItems.CHAOTIC_CORE.get());

        pPoseStack.m_85836_();
        pPoseStack.m_85837_(0.5D, 0.5D, 0.5D);

        long time = pBlockEntity.m_58904_().m_46467_();
        // Bobs up and down by up to 0.1 blocks, one cycle every 2π * 10 ≈ 63 ticks.
        float floatAnimation = (float) Math.sin((time + (double) pPartialTick) / 10.0D) * 0.1F;
        pPoseStack.m_85837_(0.0D, floatAnimation, 0.0D);

        // Wrapping time at 45 ticks gives 45 * 16 = 720 degrees, two full turns, so the reset does
        // not cause a visible jump.
        float spinAnimation = ((time % 45L) + pPartialTick) * 16.0F;
        pPoseStack.m_252781_(Axis.f_252436_.m_252977_(spinAnimation));

        pPoseStack.m_85841_(0.6F, 0.6F, 0.6F);

        // Packed light with block and sky light both at maximum, so the core ignores the light
        // around it.
        int glowLight = 0xF000F0;

        Minecraft.m_91087_().m_91291_().m_269128_(
                coreItem,
                ItemDisplayContext.GROUND,
                glowLight,
                pPackedOverlay,
                pPoseStack,
                pBufferSource,
                pBlockEntity.m_58904_(),
                0
        );

        pPoseStack.m_85849_();
    }
}
