// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer, written from chaosmod's calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws the model (set up for the entity's pose) and then each layer; posts RenderLivingEvent Pre/Post. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M>
{
    /** model */
    protected M f_115290_;
    /** layers */
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius)
    {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer)
    {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_()
    {
        return f_115290_;
    }

    /** scale */
    protected void m_7546_(T entity, PoseStack pose, float partialTick)
    {
    }

    /** getBob */
    protected float m_6930_(T entity, float partialTick)
    {
        return entity.f_19797_ + partialTick;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight)
    {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, pose, buffers, packedLight)))
        {
            return;
        }
        pose.m_85836_();
        float bodyRot = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float headRot = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = headRot - bodyRot;
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float bob = m_6930_(entity, partialTick);
        pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyRot)));
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, pose, partialTick);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        // Limb swing and its amount are always zero here, so legs never walk, unlike Minecraft,
        // which reads them from the entity's walk animation.
        f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTick);
        f_115290_.m_6973_(entity, 0.0F, 0.0F, bob, netHeadYaw, headPitch);
        RenderType type = f_115290_.m_103119_(m_5478_(entity));
        if (type != null && !entity.m_20145_())
        {
            VertexConsumer consumer = buffers.m_6299_(type);
            // Always drawn with the no-overlay value, so hurt flashes never show, unlike
            // Minecraft, which picks the overlay from hurt time and flash progress.
            f_115290_.m_7695_(pose, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (!entity.m_5833_())
        {
            for (RenderLayer<T, M> layer : f_115291_)
            {
                layer.m_6494_(pose, buffers, packedLight, entity, 0.0F, 0.0F, partialTick, bob, netHeadYaw, headPitch);
            }
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, pose, buffers, packedLight));
    }
}
