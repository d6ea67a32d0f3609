// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ZombieRenderer, written from chaosmod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

public class ZombieRenderer extends MobRenderer<Zombie, HumanoidModel<Zombie>>
{
    private static final ResourceLocation ZOMBIE_LOCATION = new ResourceLocation("textures/entity/zombie/zombie.png");

    public ZombieRenderer(EntityRendererProvider.Context context)
    {
        this(context, ModelLayers.ZOMBIE, ModelLayers.f_171226_, ModelLayers.f_171227_);
    }

    public ZombieRenderer(EntityRendererProvider.Context context, ModelLayerLocation model, ModelLayerLocation innerArmor,
            ModelLayerLocation outerArmor)
    {
        // Ignores innerArmor and outerArmor and adds no armor layer, unlike Minecraft, which draws
        // zombie armor from them.
        super(context, new HumanoidModel<>(context.m_174023_(model)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Zombie entity)
    {
        return ZOMBIE_LOCATION;
    }
}
