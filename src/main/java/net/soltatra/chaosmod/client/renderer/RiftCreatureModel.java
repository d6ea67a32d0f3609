/*
 * Builds one of four rift creature meshes from a shape index, then poses and tints it each frame.
 * Each mesh has three top-level layers, shell, plates and glow, and RiftModelGeometry fills in
 * their cubes. The pose step (m_6973_) resets every part and stores the affinity color, the pulse
 * and the duality flag, and the render step (m_7695_) reads them, so posing must come before
 * rendering. Shape 1 hands posing to RiftWalkerPose, which also supplies the pulse; the other
 * shapes animate inline from the time value.
 */
package net.soltatra.chaosmod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.soltatra.chaosmod.entity.RiftCreature;
import net.soltatra.chaosmod.entity.RiftWalker;
import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

final class RiftCreatureModel<T extends RiftCreature> extends EntityModel<T> {
    private final ModelPart root;
    private final ModelPart shell;
    private final ModelPart plates;
    private final ModelPart glow;
    /**
     * Fixed at construction. Values 0, 1 and 2 pick their own mesh and animation; any other value
     * falls through to the anchor mesh and the last animation branch.
     */
    private final int shape;
    /**
     * Color, pulse and duality are written by the pose step and read by the render step, so a
     * render uses whatever the last pose call stored.
     */
    private Vector3f color = new Vector3f(1f);
    private float pulse = 1f;
    private boolean duality;

    RiftCreatureModel(int shape) {
        this.shape = shape;
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The layers start empty at the origin. The shape helpers add named children, and the
        // getChild lookups below and in the animation must use those same names.
        PartDefinition shellPart = root.m_171599_("shell", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition platesPart = root.m_171599_("plates", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition glowPart = root.m_171599_("glow", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        switch (shape) {
            case 0 -> wisp(shellPart, platesPart, glowPart);
            case 1 -> walker(shellPart, platesPart, glowPart);
            case 2 -> parasite(shellPart, platesPart, glowPart);
            default -> anchor(shellPart, platesPart, glowPart);
        }
        this.root = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
        shell = this.root.m_171324_("shell");
        plates = this.root.m_171324_("plates");
        glow = this.root.m_171324_("glow");
    }

    private static void wisp(final PartDefinition shellPart, final PartDefinition platesPart, final PartDefinition glowPart) { RiftModelGeometry.wisp(shellPart, platesPart, glowPart); }

    private static void walker(final PartDefinition shellPart, final PartDefinition platesPart, final PartDefinition glowPart) { RiftModelGeometry.walker(shellPart, platesPart, glowPart); }

    private static void parasite(final PartDefinition shellPart, final PartDefinition platesPart, final PartDefinition glowPart) { RiftModelGeometry.parasite(shellPart, platesPart, glowPart); }

    private static void anchor(final PartDefinition shellPart, final PartDefinition platesPart, final PartDefinition glowPart) { RiftModelGeometry.anchor(shellPart, platesPart, glowPart); }

    @Override
    public void m_6973_(T mob, float walk, float speed, float time, float yaw, float pitch) {
        // Resetting every part to its baked pose first is what lets later lines add to offsets
        // with +=. Without it, the bobbing would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        duality = mob.affinity() == 4;
        color = RiftAffinity.rgb(mob.affinity());
        // Pulse runs from 0.7 to 1.0 and scales the glow color when rendering.
        pulse = 0.85f + 0.15f * Mth.m_14031_(time * 0.12f);
        if (shape == 0) {
            glow.m_171324_("heart").f_104204_ = time * 0.045f;
            glow.m_171324_("heart").f_104205_ = (float) Math.PI / 4f;
            plates.f_104204_ = -time * 0.025f;
            plates.f_104205_ = Mth.m_14031_(time * 0.04f) * 0.18f;
            // Each of the four petals bobs by up to 0.65 units, a quarter turn out of phase with
            // the one before it.
            for (int i = 0; i < 4; i++) plates.m_171324_("petal" + i).f_104201_ += Mth.m_14031_(time * 0.08f + i * 1.5707964f) * 0.65f;
            glow.m_171324_("tailLight").f_104205_ = Mth.m_14031_(time * 0.09f) * 0.30f;
        } else if (shape == 1) {
            // The walker routine poses all three layers and returns its own pulse, which replaces
            // the one computed above.
            pulse = RiftWalkerPose.animate((RiftWalker) mob, shell, plates, glow,
                    walk, speed, time, yaw, pitch);
        } else if (shape == 2) {
            for (int i = 0; i < 3; i++) for (int side = -1; side <= 1; side += 2) {
                ModelPart leg = plates.m_171324_("leg" + i + (side < 0 ? "L" : "R"));
                // The first term fans the pairs; for side -1, leg0 gets +0.30, leg1 gets 0 and
                // leg2 gets -0.30. The i·π gait phase makes neighbouring pairs swing opposite
                // ways, and speed scales the swing down to nothing when standing.
                leg.f_104204_ = side * (i - 1) * 0.30f + Mth.m_14031_(walk * 1.8f + i * (float) Math.PI + side) * speed * 0.55f;
                leg.f_104205_ = side * 0.18f;
            }
            glow.m_171324_("antennae").f_104203_ = Mth.m_14031_(time * 0.15f) * 0.15f;
        } else {
            plates.m_171324_("halo").f_104204_ = time * 0.025f;
            plates.m_171324_("halo").f_104205_ = Mth.m_14031_(time * 0.025f) * 0.10f;
            plates.m_171324_("crown").f_104201_ += Mth.m_14031_(time * 0.045f) * 0.7f;
            plates.m_171324_("crown").f_104204_ = Mth.m_14031_(time * 0.025f) * 0.07f;
            shell.m_171324_("face").f_104201_ += Mth.m_14031_(time * 0.045f + 1f) * 0.4f;
            // Copies the face's height after the face has bobbed, so the eye moves with it.
            glow.m_171324_("eye").f_104201_ = shell.m_171324_("face").f_104201_;
            // Beat spans 0.955 to 1.045 and scales only the heart's x and z, leaving its height
            // alone.
            float beat = 1f + Mth.m_14031_(time * 0.09f) * 0.045f;
            ModelPart part = glow.m_171324_("heart");
            glow.m_171324_("heart").f_233555_ = beat;
            part.f_233553_ = beat;
            shell.m_171324_("lower").f_104204_ = Mth.m_14031_(time * 0.03f) * 0.035f;
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
            float red, float green, float blue, float alpha) {
        // The shell gets a dark tint; a full channel of 1 reaches only 0.25 (0.28 for blue) before
        // the caller's color multiplies it.
        shell.m_104306_(pose, buffer, light, overlay,
                (0.09f + color.x * 0.16f) * red, (0.09f + color.y * 0.16f) * green, (0.12f + color.z * 0.16f) * blue, alpha);
        // Duality draws the plates at 90% of the affinity color. Otherwise a channel of 1 gives
        // 0.78 and a channel of 0 still gives 0.30.
        if (duality) {
            plates.m_104306_(pose, buffer, light, overlay,
                    color.x * 0.9f * red, color.y * 0.9f * green, color.z * 0.9f * blue, alpha);
        } else {
            plates.m_104306_(pose, buffer, light, overlay,
                    (0.30f + color.x * 0.48f) * red, (0.30f + color.y * 0.48f) * green, (0.33f + color.z * 0.45f) * blue, alpha);
        }
        // glow layer is always drawn at full brightness
        glow.m_104306_(pose, buffer, 15728880, overlay,
                (0.22f + color.x * 0.78f) * pulse * red, (0.22f + color.y * 0.78f) * pulse * green,
                (0.22f + color.z * 0.78f) * pulse * blue, alpha);
    }
}
