// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderer, written from chaosmod's calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The host calls the SRG names (m_6922_ render, m_5932_ shouldRenderOffScreen, m_142163_ getViewDistance,
 * m_142756_ shouldRender); the view-distance pair delegates both ways since the mod overrides either name.
 */
public interface BlockEntityRenderer<T extends BlockEntity>
{
    /** render; the host calls this name (implementations override this or render). */
    default void m_6922_(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay)
    {
        render(blockEntity, partialTick, pose, buffers, packedLight, packedOverlay);
    }

    default void render(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay)
    {
        m_6922_(blockEntity, partialTick, pose, buffers, packedLight, packedOverlay);
    }

    /** shouldRenderOffScreen; the host calls this name. */
    default boolean m_5932_(T blockEntity)
    {
        return shouldRenderOffScreen(blockEntity);
    }

    default boolean shouldRenderOffScreen(T blockEntity)
    {
        return false;
    }

    /** getViewDistance; the host calls this name. */
    default int m_142163_()
    {
        return getViewDistance();
    }

    default int getViewDistance()
    {
        return 64;
    }

    /** shouldRender(blockEntity, cameraPos); the host calls this name. */
    default boolean m_142756_(T blockEntity, Vec3 cameraPos)
    {
        return shouldRender(blockEntity, cameraPos);
    }

    default boolean shouldRender(T blockEntity, Vec3 cameraPos)
    {
        return Vec3.m_82512_(blockEntity.m_58899_()).m_82509_(cameraPos, m_142163_());
    }

    /** getRenderBoundingBox (Forge) */
    default AABB getRenderBoundingBox(T blockEntity)
    {
        return blockEntity.getRenderBoundingBox();
    }
}
