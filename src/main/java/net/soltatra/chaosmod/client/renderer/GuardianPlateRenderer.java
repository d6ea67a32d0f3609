/*
 * Draws a GuardianPlate as two boxes built once in the constructor and reused every frame: an
 * outer shell and a thin core slab on one face. Each frame the model is turned toward the entity's
 * velocity and shaped by its flight mode. It is then tinted by its affinity color, with the shell
 * darkened and the core at full color.
 */
package net.soltatra.chaosmod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.soltatra.chaosmod.entity.GuardianPlate;
import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** One-plate primitive with a bright spine; affinity is conveyed by color. */
public final class GuardianPlateRenderer extends EntityRenderer<GuardianPlate> {
    /**
     * Both parts share this texture, so their color comes only from the tint passed when drawing.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    private final ModelPart shell, core;

    public GuardianPlateRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        MeshDefinition def = new MeshDefinition();
        PartDefinition p = def.m_171576_();
        // The shell is 4 by 10 by 4, centered on the origin.
        p.m_171599_("shell", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-2.0F, -5.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.f_171404_);
        // The core is 1.4 wide, 8 tall and 0.2 deep, spanning z -2.1 to -1.9, so it sticks 0.1 out
        // past the shell's z -2 face.
        p.m_171599_("core", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-0.7F, -4.0F, -2.1F, 1.4F, 8.0F, 0.2F), PartPose.f_171404_);
        ModelPart root = LayerDefinition.m_171565_(def, 64, 64).m_171564_();
        shell = root.m_171324_("shell");
        core = root.m_171324_("core");
    }

    @Override public ResourceLocation m_5478_(GuardianPlate entity) { return TEXTURE; }

    @Override public void m_7392_(GuardianPlate entity, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffer, int light) {
        pose.m_85836_();
        Vec3 v = entity.m_20184_();
        // Math.atan2 of x over z velocity gives the heading in radians; for example, velocity (1,
        // 0, 0) gives pi/2, and zero velocity gives 0.
        pose.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(v.f_82479_, v.f_82481_)));
        // Modes 2 and 3 stretch the plate; mode 4 turns it 90 degrees and lengthens it; every
        // other mode, 5 included, spins at 0.42 per tick.
        if (entity.flightMode() == 2 || entity.flightMode() == 3) {
            pose.m_85841_(6.0F, 2.4F, 1.5F);
        } else if (entity.flightMode() == 4) {
            pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            pose.m_85841_(1.0F, 1.5F, 1.0F);
        } else pose.m_252781_(Axis.f_252403_.m_252961_((entity.f_19797_ + partial) * 0.42F));
        if (entity.flightMode() == 5 && !entity.isReturning()) {
            // The scale swings between 0.82 and 1.18, repeating about every 14 ticks.
            float chant = 1.0F + (float) Math.sin((entity.f_19797_ + partial) * 0.45F) * 0.18F;
            pose.m_85841_(chant, chant, chant);
        }
        Vector3f c = RiftAffinity.rgb(entity.affinity());
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        // The shell gets 32% of the color, so (1, 0.5, 0) becomes (0.32, 0.16, 0); the core uses a
        // fixed light value instead of the light passed in.
        shell.m_104306_(pose, vc, light, OverlayTexture.f_118083_,
                c.x * 0.32F, c.y * 0.32F, c.z * 0.32F, 1);
        core.m_104306_(pose, vc, 0xf000f0, OverlayTexture.f_118083_,
                c.x, c.y, c.z, 1);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partial, pose, buffer, light);
    }
}
