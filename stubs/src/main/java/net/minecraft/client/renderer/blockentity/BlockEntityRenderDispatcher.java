// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher, written from chaosmod's calls.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/** Makes the block entity renderers from the registered providers and draws a block entity through its renderer. */
public class BlockEntityRenderDispatcher
{
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    /** camera */
    public Camera f_112249_ = new Camera();

    /** Host-internal: (re)makes every renderer from the registered providers. */
    public void hostReload(EntityRenderDispatcher entityRenderer, ItemRenderer itemRenderer, EntityModelSet modelSet, Font font)
    {
        renderers.clear();
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(this, entityRenderer, itemRenderer, modelSet, font);
        for (Map.Entry<BlockEntityType<?>, BlockEntityRendererProvider<?>> entry : BlockEntityRenderers.hostProviders().entrySet())
        {
            renderers.put(entry.getKey(), entry.getValue().m_173570_(context));
        }
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity)
    {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_());
    }

    /**
     * render(blockEntity, partialTick, pose, buffers): draws it relative to the camera when its renderer says it should
     * render from the camera position; returns nothing, what was drawn is in the buffers.
     */
    public <E extends BlockEntity> void m_112267_(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers)
    {
        BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
        if (renderer == null || !blockEntity.m_58898_())
        {
            return;
        }
        Vec3 camera = f_112249_.m_90583_();
        if (!renderer.m_142756_(blockEntity, camera))
        {
            return;
        }
        BlockPos pos = blockEntity.m_58899_();
        pose.m_85836_();
        pose.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_, pos.m_123343_() - camera.f_82481_);
        renderer.m_6922_(blockEntity, partialTick, pose, buffers, 15728880, OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
