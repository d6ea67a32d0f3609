// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EnderDragonRenderer, written from chaosmod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/** Draws the dragon as its texture's render type being used (the stand-in keeps no dragon geometry). */
public class EnderDragonRenderer extends EntityRenderer<EnderDragon>
{
    private static final ResourceLocation DRAGON_LOCATION = new ResourceLocation("textures/entity/enderdragon/dragon.png");

    public EnderDragonRenderer(EntityRendererProvider.Context context)
    {
        super(context);
        this.f_114477_ = 0.5F;
    }

    @Override
    public void m_7392_(EnderDragon entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight)
    {
        // Only fetches a buffer for the dragon texture and writes no vertices, whereas Minecraft
        // draws the dragon model here.
        buffers.m_6299_(RenderType.m_110458_(DRAGON_LOCATION));
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EnderDragon entity)
    {
        return DRAGON_LOCATION;
    }

    /** The dragon model over its baked root: head (with jaw), neck, body, wings with tips, four legs with tips and feet. */
    public static class DragonModel extends EntityModel<EnderDragon>
    {
        private final ModelPart root;
        private final ModelPart head;
        private final ModelPart jaw;
        private final ModelPart neck;
        private final ModelPart body;
        private final ModelPart[] wings;

        public DragonModel(ModelPart root)
        {
            this.root = root;
            this.head = root.m_171324_("head");
            this.jaw = head.m_171324_("jaw");
            this.neck = root.m_171324_("neck");
            this.body = root.m_171324_("body");
            this.wings = new ModelPart[]{root.m_171324_("left_wing"), root.m_171324_("right_wing")};
        }

        @Override
        public void m_6839_(EnderDragon entity, float limbSwing, float limbSwingAmount, float partialTick)
        {
            // Jaw and wings follow one sine of age: jaw = (sin(t)+1)*0.2, from 0 to 0.4, e.g. 0.2
            // at tick 0; Minecraft instead poses parts from the dragon's flight history.
            float time = (entity.f_19797_ + partialTick) * 0.1F;
            jaw.f_104203_ = (float) (Math.sin(time) + 1.0D) * 0.2F;
            for (ModelPart wing : wings)
            {
                wing.f_104205_ = (float) Math.sin(time) * 0.5F * (wing == wings[0] ? 1 : -1);
            }
        }

        @Override
        public void m_6973_(EnderDragon entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
        {
        }

        @Override
        public void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue,
                float alpha)
        {
            root.m_104306_(pose, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
