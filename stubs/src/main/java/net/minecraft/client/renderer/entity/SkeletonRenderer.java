// Stand-in for Minecraft's net.minecraft.client.renderer.entity.SkeletonRenderer, written from chaosmod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;

public class SkeletonRenderer extends MobRenderer<AbstractSkeleton, HumanoidModel<AbstractSkeleton>>
{
    private static final ResourceLocation SKELETON_LOCATION = new ResourceLocation("textures/entity/skeleton/skeleton.png");

    public SkeletonRenderer(EntityRendererProvider.Context context)
    {
        this(context, ModelLayers.SKELETON, ModelLayers.f_171238_, ModelLayers.f_171239_);
    }

    public SkeletonRenderer(EntityRendererProvider.Context context, ModelLayerLocation model, ModelLayerLocation innerArmor,
            ModelLayerLocation outerArmor)
    {
        // Ignores innerArmor and outerArmor and adds no armor layer, whereas Minecraft draws armor
        // from those layers.
        super(context, new HumanoidModel<>(context.m_174023_(model)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractSkeleton entity)
    {
        return SKELETON_LOCATION;
    }
}
