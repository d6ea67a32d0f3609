// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.SpiderEyesLayer, written from chaosmod's calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class SpiderEyesLayer<T extends Entity, M extends SpiderModel<T>> extends EyesLayer<T, M>
{
    private static final RenderType SPIDER_EYES = RenderType.m_110488_(new ResourceLocation("textures/entity/spider_eyes.png"));

    public SpiderEyesLayer(RenderLayerParent<T, M> renderer)
    {
        super(renderer);
    }

    @Override
    public RenderType m_5708_()
    {
        return SPIDER_EYES;
    }
}
