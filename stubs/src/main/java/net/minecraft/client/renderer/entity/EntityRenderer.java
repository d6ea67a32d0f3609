// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer, written from chaosmod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;

public abstract class EntityRenderer<T extends Entity>
{
    /** entityRenderDispatcher */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius, shadowStrength */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context)
    {
        this.f_114476_ = context.m_174022_();
    }

    /** getPackedLightCoords */
    public final int m_114505_(T entity, float partialTick)
    {
        BlockPos pos = BlockPos.m_274446_(entity.m_7371_(partialTick));
        return m_6086_(entity, pos) << 4 | m_114508_(entity, pos) << 20;
    }

    /** getSkyLightLevel */
    protected int m_114508_(T entity, BlockPos pos)
    {
        return entity.m_9236_().m_45517_(LightLayer.SKY, pos);
    }

    /** getBlockLightLevel */
    protected int m_6086_(T entity, BlockPos pos)
    {
        return entity.m_6060_() ? 15 : entity.m_9236_().m_45517_(LightLayer.BLOCK, pos);
    }

    /** shouldRender */
    public boolean m_5523_(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ)
    {
        // Tests the plain bounding box grown by 0.5, with no fallback for an empty or NaN box,
        // unlike Minecraft, which uses the culling box.
        return entity.m_6783_(cameraX, cameraY, cameraZ) && (entity.f_19811_ || frustum.m_113029_(entity.m_20191_().m_82400_(0.5D)));
    }

    /** render */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight)
    {
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
