// Stand-in for Minecraft's net.minecraft.client.renderer.entity.SpiderRenderer, written from chaosmod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.layers.SpiderEyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Spider;

public class SpiderRenderer<T extends Spider> extends MobRenderer<T, SpiderModel<T>>
{
    private static final ResourceLocation SPIDER_LOCATION = new ResourceLocation("textures/entity/spider/spider.png");

    public SpiderRenderer(EntityRendererProvider.Context context)
    {
        this(context, ModelLayers.SPIDER);
    }

    public SpiderRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer)
    {
        super(context, new SpiderModel<>(context.m_174023_(layer)), 0.8F);
        m_115326_(new SpiderEyesLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(T entity)
    {
        return SPIDER_LOCATION;
    }
}
