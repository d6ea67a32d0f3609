// Stand-in for Minecraft's net.minecraft.client.renderer.entity.CreeperRenderer, written from chaosmod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Creeper;

public class CreeperRenderer extends MobRenderer<Creeper, CreeperModel<Creeper>>
{
    private static final ResourceLocation CREEPER_LOCATION = new ResourceLocation("textures/entity/creeper/creeper.png");

    public CreeperRenderer(EntityRendererProvider.Context context)
    {
        // Unlike Minecraft, adds no charged power layer and no swell scaling.
        super(context, new CreeperModel<>(context.m_174023_(ModelLayers.CREEPER)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Creeper entity)
    {
        return CREEPER_LOCATION;
    }
}
