// Stand-in for Minecraft's net.minecraft.client.model.SpiderModel, written from chaosmod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

public class SpiderModel<T extends Entity> extends HierarchicalModel<T>
{
    private final ModelPart root;
    private final ModelPart head;

    public SpiderModel(ModelPart root)
    {
        this.root = root;
        this.head = root.m_171324_("head");
    }

    /** createSpiderBodyLayer */
    public static LayerDefinition m_170985_()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(32, 4).m_171481_(-4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 8.0F), PartPose.m_171419_(0.0F, 15.0F, -3.0F));
        root.m_171599_("body0", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.m_171419_(0.0F, 15.0F, 0.0F));
        root.m_171599_("body1", CubeListBuilder.m_171558_().m_171514_(0, 12).m_171481_(-5.0F, -4.0F, -6.0F, 10.0F, 8.0F, 12.0F), PartPose.m_171419_(0.0F, 15.0F, 9.0F));
        String[] legs = {"hind_leg", "middle_hind_leg", "middle_front_leg", "front_leg"};
        for (int leg = 0; leg < 4; leg++)
        {
            root.m_171599_("right_" + legs[leg], CubeListBuilder.m_171558_().m_171514_(18, 0).m_171481_(-15.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F), PartPose.m_171419_(-4.0F, 15.0F, 2.0F - leg));
            root.m_171599_("left_" + legs[leg], CubeListBuilder.m_171558_().m_171514_(18, 0).m_171481_(-1.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F), PartPose.m_171419_(4.0F, 15.0F, 2.0F - leg));
        }
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public ModelPart m_142109_()
    {
        return root;
    }

    /**
     * Only the head turns here, by netHeadYaw and headPitch converted from degrees; the limb and
     * age arguments are ignored, so the eight legs keep their baked pose, unlike Minecraft's
     * SpiderModel, which swings them while walking.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
    {
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        head.f_104203_ = headPitch * ((float) Math.PI / 180F);
    }
}
