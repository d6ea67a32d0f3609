/*
 * Builds the guardian's model from a 64 by 64 layer, poses it on each animation call from the
 * mob's state, and draws it tinted by its affinity colour. The animation method first puts every
 * part back to its default pose. It then layers idle breathing, walking, melee and charge motion,
 * then the orbit and per-move formations of the twelve ring plates. After that it hands off to
 * GuardianBodyMotion, and a final block for move 6 adds on top. Later steps either assign or add
 * to values set earlier, so the order of these blocks decides the final pose. The colour chosen
 * during animation is kept in a field and read when rendering.
 */
package net.soltatra.chaosmod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.soltatra.chaosmod.entity.DimensionalGuardian;
import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class DimensionalGuardianModel extends EntityModel<DimensionalGuardian> {
    private final ModelPart root;
    private final ModelPart core;
    private final ModelPart frame;
    private final ModelPart ring;
    private final ModelPart shards;
    /**
     * Tint used at render time. It starts white and is replaced by the affinity colour on every
     * animation call, so rendering shows the colour from the most recent animation call.
     */
    private Vector3f color = new Vector3f(1.0F, 1.0F, 1.0F);

    /**
     * Bakes its own geometry from layer() and looks up the four top-level groups by name. Those
     * names must match what RiftModelGeometry.guardian defines.
     */
    public DimensionalGuardianModel() {
        this.root = layer().m_171564_();
        this.core = this.root.m_171324_("core");
        this.frame = this.root.m_171324_("frame");
        this.ring = this.root.m_171324_("ring");
        this.shards = this.root.m_171324_("shards");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        RiftModelGeometry.guardian(root);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(DimensionalGuardian mob, float walk, float speed, float age, float yaw,
            float pitch) {
        // Restores each part's default pose first, because many lines below use += and would
        // otherwise pile up across frames.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        this.color = RiftAffinity.rgb(mob.affinity());

        float move = Mth.m_14036_(speed, 0.0F, 1.0F);
        // charge() is divided by 20 so that 20 reads as full; for example, 10 gives 0.5, and
        // anything above 20 is clamped to 1.
        float charge = Mth.m_14036_(mob.charge() / 20.0F, 0.0F, 1.0F);
        // age minus the mob's tick counter leaves only the sub-tick fraction, which is passed to
        // meleeProgress.
        float melee = mob.meleeProgress(age - mob.f_19797_);
        float impact = RiftAttackMotion.impact(melee);
        float swing = RiftAttackMotion.arm(melee);
        float brace = RiftAttackMotion.weight(melee);
        int armed = mob.meleeSide();
        // Walking sway shrinks as the melee brace weight rises; a full brace of 1 cancels the
        // stride and the bounce entirely.
        move *= 1.0F - brace;
        float clock = walk * 0.55F;
        float stride = (float) Math.sin(clock) * move;
        // Bounce runs at twice the stride frequency, so there is one bob per step on either side.
        float bounce = (float) Math.cos(clock * 2.0F) * move;
        // The lunge twist takes its sign from armed, so it mirrors to whichever side is striking.
        float lunge = RiftAttackMotion.pose(melee, 0.0F, -0.48F, 0.38F, 0.5F) * armed;

        // Throw pose weight for moves 1, 8 and 9: ramps in over 24 ticks, fades out after 60.
        float beat = mob.formationAge() + age - mob.f_19797_;
        float burst = mob.formationMove() == 1
                || mob.formationMove() == 8
                || mob.formationMove() == 9
                        ? Mth.m_14036_(beat / 24.0F, 0.0F, 1.0F)
                                * (1.0F - Mth.m_14036_((beat - 60.0F) / 15.0F, 0.0F, 1.0F))
                        : 0.0F;
        // Smoothstep eases the linear ramp; for example, 0.25 becomes 0.156 while 0.5 stays 0.5.
        burst = burst * burst * (3.0F - 2.0F * burst);
        float breathe = (float) Math.sin(age * 0.07F) * 1.2F;
        // Applies only while f_20916_ is positive; a sine over that countdown gives a short wobble
        // of at most 0.09.
        float hit = mob.f_20916_ > 0 ? (float) Math.sin(mob.f_20916_ * 0.7F) * 0.09F : 0.0F;

        this.core.f_104201_ += breathe;
        this.core.f_104204_ = age * 0.025F;
        this.core.f_104205_ = 0.35F + (float) Math.sin(age * 0.035F) * 0.15F;
        // The core swells by up to 16% at full charge, plus a 2.5% pulse; for example, charge 0.5
        // at a pulse peak gives a scale of 1.105.
        float coreScale = 1.0F + charge * 0.16F + (float) Math.sin(age * 0.14F) * 0.025F;
        this.core.f_233555_ = coreScale;
        this.core.f_233554_ = coreScale;
        this.core.f_233553_ = coreScale;

        this.frame.f_104200_ += stride * 1.1F;
        this.frame.f_104201_ += breathe * 0.5F + bounce * 0.9F
                + RiftAttackMotion.pose(melee, 0.0F, -1.6F, 2.5F, 1.5F);
        this.frame.f_104204_ = yaw * 0.003F + stride * 0.09F + lunge;
        this.frame.f_104205_ = stride * 0.055F
                + RiftAttackMotion.pose(melee, 0.0F, -0.1F, 0.12F, 0.06F) * armed;
        this.frame.f_104203_ = move * 0.2F - charge * 0.08F
                + RiftAttackMotion.pose(melee, 0.0F, -0.17F, 0.28F, 0.18F) + hit;
        this.core.f_104200_ += stride * 0.55F;
        this.core.f_104201_ += bounce * 0.45F;
        this.core.f_104202_ += impact * 1.8F;
        this.ring.f_104200_ += stride * 0.4F;
        this.ring.f_104204_ = lunge * 0.4F;
        this.ring.f_104201_ += breathe;
        this.ring.f_104205_ = -age * 0.015F;
        this.ring.f_104203_ = pitch * 0.006F + (float) Math.sin(age * 0.04F) * 0.1F;
        float ringScale = mob.shielded() ? 1.5F : 1.0F + charge * 0.22F;
        this.ring.f_233554_ = ringScale;
        this.ring.f_233553_ = ringScale;
        this.shards.f_104201_ -= breathe;
        this.shards.f_104204_ = age * 0.018F;

        // Each side value selects the mirrored part names, such as "shoulder-1" and "shoulder1",
        // and also serves as the sign for mirrored offsets.
        int[] sides = {-1, 1};
        for (int side : sides) {
            ModelPart shoulder = this.frame.m_171324_("shoulder" + side);
            // Adding side to the phase keeps the two shoulders bobbing out of step.
            shoulder.f_104201_ += (float) Math.sin(age * 0.065F + side) * 0.6F;
            shoulder.f_104205_ += side * (charge * 0.18F + (side == armed
                    ? RiftAttackMotion.pose(melee, 0.0F, 0.22F, -0.2F, -0.12F) : brace * 0.12F));
            shoulder.f_104203_ += side == armed
                    ? RiftAttackMotion.pose(melee, 0.0F, -0.45F, 0.3F, 0.2F) : 0.0F;
            if (side == 1) {
                // Right shoulder lifts and tilts outward with the throw pose.
                shoulder.f_104207_ = true;
                shoulder.f_104200_ += burst * 4.0F;
                shoulder.f_104201_ -= burst * 3.0F;
                shoulder.f_104205_ += burst * 0.65F;
            }
            ModelPart arm = this.frame.m_171324_("arm" + side);
            arm.f_104203_ = (float) Math.cos(clock) * move * side * 0.65F - charge * 0.75F
                    + (side == armed ? swing : -brace * 0.65F) - burst * 0.9F;
            arm.f_104204_ = side == armed
                    ? RiftAttackMotion.pose(melee, 0.0F, -armed * 0.3F, armed * 0.22F, armed * 0.38F)
                    : 0.0F;
            arm.m_171324_("elbow").f_104203_ = -0.12F + (side == armed
                    ? RiftAttackMotion.pose(melee, 0.0F, -1.05F, 0.0F, -0.25F) : -brace * 0.85F);
            arm.f_104202_ += side == armed ? impact * -2.0F : brace;
            arm.f_104205_ -= side * (charge * 0.3F + RiftAttackMotion.pose(
                    melee, 0.0F, 0.45F, 0.12F, 0.05F));
            arm.f_104201_ += (float) Math.sin(age * 0.065F + side) * 0.9F;
            ModelPart lower = this.frame.m_171324_("float" + side);
            lower.f_104203_ = (float) Math.cos(clock) * move * -side * 0.55F;
            lower.f_104202_ += (float) Math.sin(clock) * move * side * 2.0F;
            // Only the positive half of each side's sine lifts that float part, so the two parts
            // rise in turn during a stride and this term never pushes them below rest.
            lower.f_104201_ -= Math.max(0.0F, (float) Math.sin(clock) * side) * move * 1.6F;
            lower.f_104201_ += (float) Math.sin(age * 0.08F + side) * 0.7F;
        }
        this.frame.m_171324_("crown").f_104201_ +=
                (float) Math.sin(age * 0.06F + 1.0F) * 0.8F - charge * 1.5F;

        this.shards.f_104207_ = false;
        this.ring.f_104205_ = 0.0F;
        this.ring.f_104204_ = 0.0F;
        this.ring.f_104203_ = 0.0F;
        this.ring.f_233554_ = 1.0F;
        this.ring.f_233553_ = 1.0F;
        int moveId = mob.formationMove();
        float phaseTime = mob.formationAge() + age - mob.f_19797_;
        // Orbit speed per tick rises with the formation phase: 0.025 for phase 1, 0.05 for phase
        // 2, and 0.085 for any other value.
        float lattice = mob.formationPhase() == 1 ? 0.025F
                : mob.formationPhase() == 2 ? 0.05F : 0.085F;
        for (int i = 0; i < 12; i++) {
            ModelPart plate = this.ring.m_171324_("plate" + i);
            // Bit i of plateMask shows plate i; for example, a mask of 0b101 shows only plates 0
            // and 2.
            plate.f_104207_ = (mob.plateMask() & 1 << i) != 0;
            // From phase 2 upward, plates orbit at three speeds chosen by i mod 3 (1.0, 1.18 and
            // 1.36). The i*π/6 term spaces the twelve plates 30 degrees apart.
            float angle = age * lattice * (mob.formationPhase() >= 2 ? 1.0F + (i % 3) * 0.18F : 1.0F)
                    + i * (float) Math.PI / 6.0F;
            float radius = mob.formationPhase() == 1 ? 24.0F : 30.0F;
            plate.f_104200_ = (float) Math.cos(angle) * radius;
            plate.f_104202_ = (float) Math.sin(angle) * radius;
            plate.f_104201_ = (float) Math.sin(angle * 2.0F + i) * 12.0F;
            plate.f_104204_ = -angle;
            plate.f_104205_ = 0.25F;
            // formationMask bits choose which plates take part in the current move; inactive
            // plates keep the orbit computed above.
            boolean active = (mob.formationMask() & 1 << i) != 0;
            // Move 9 lines up the active plates straight ahead at three depths chosen by i mod 3
            // (-24, -34 and -44) and stands them on edge.
            if (moveId == 9 && active) {
                plate.f_104200_ = 0.0F; plate.f_104201_ = -4.0F;
                plate.f_104202_ = -24 - (i % 3) * 10; plate.f_104203_ = (float) Math.PI / 2.0F;
                plate.f_104204_ = 0.0F; plate.f_104205_ = 0.0F;
            } else if (moveId == 4 && active) {
                // Move 4 blends the active plates over 20 ticks from their orbit into a 4 by 3
                // wall 28 units forward; for example, plate 6 settles at x 4 and y 0.
                float lock = Mth.m_14036_(phaseTime / 20.0F, 0.0F, 1.0F);
                plate.f_104200_ = Mth.m_14179_(lock, plate.f_104200_, ((i % 4) - 1.5F) * 8.0F);
                plate.f_104201_ = Mth.m_14179_(lock, plate.f_104201_, ((i / 4) - 1) * 11);
                plate.f_104202_ = Mth.m_14179_(lock, plate.f_104202_, -28.0F);
                plate.f_104204_ = 0.0F; plate.f_104205_ = 0.0F;
            } else if (moveId == 3 && active) { // rotating fence expands
                // The radius holds at 32 until 24 ticks have passed, then grows by 1.28 per tick
                // up to 128; for example, phaseTime 49 gives 64.
                radius = 32.0F + Math.min(96.0F, Math.max(0.0F, phaseTime - 24.0F) * 1.28F);
                angle = age * 0.35F + i * (float) Math.PI / 6.0F;
                plate.f_104200_ = (float) Math.cos(angle) * radius;
                plate.f_104202_ = (float) Math.sin(angle) * radius;
                plate.f_104201_ = 12.0F; plate.f_104205_ = (float) Math.PI / 2.0F;
            } else if (moveId == 5 && active) {
                // i mod 3 places plates on three latitude bands (-0.8, 0 and 0.8) of a sphere of
                // radius 38, and angle times 3 spreads them around it.
                float spherical = (i % 3 - 1) * 0.8F;
                plate.f_104200_ = (float) Math.cos(angle * 3.0F) * (float) Math.cos(spherical) * 38.0F;
                plate.f_104202_ = (float) Math.sin(angle * 3.0F) * (float) Math.cos(spherical) * 38.0F;
                plate.f_104201_ = (float) Math.sin(spherical) * 38.0F;
            } else if (moveId == 2 && active) {
                // Plates rise over 24 ticks and then slam over the next 6; for example, at
                // phaseTime 27 rise is 1 and slam is 0.5. The arm and frame assignments below
                // don't depend on i, so repeating them for each active plate gives the same
                // result.
                float rise = Mth.m_14036_(phaseTime / 24.0F, 0.0F, 1.0F);
                float slam = Mth.m_14036_((phaseTime - 24.0F) / 6.0F, 0.0F, 1.0F);
                plate.f_104200_ = 18 + ((i % 3) - 1) * 5;
                plate.f_104202_ = -8.0F - slam * 16.0F;
                plate.f_104201_ = -25.0F * rise + slam * 60.0F + (i / 3) * 5;
                this.frame.m_171324_("arm1").f_104203_ = -2.7F * rise + slam * 3.4F;
                this.frame.f_104203_ = -0.2F * rise + slam * 0.65F;
            }
        }
        if (moveId == 10) {
            // Move 10 eases both arms out over 24 ticks and, in step, lowers and tilts each active
            // plate.
            float placed = Mth.m_14036_(phaseTime / 24.0F, 0.0F, 1.0F);
            for (int side : new int[] {-1, 1}) {
                ModelPart arm = this.frame.m_171324_("arm" + side);
                arm.f_104203_ = -0.8F * placed;
                arm.f_104205_ = -side * 0.9F * placed;
            }
            for (int i = 0; i < 12; i++) {
                if ((mob.formationMask() & 1 << i) != 0) {
                    ModelPart plate = this.ring.m_171324_("plate" + i);
                    plate.f_104201_ -= placed * 12.0F;
                    plate.f_104205_ += placed * 0.8F;
                }
            }
        }
        // Moves 4 and 5 hold both arms raised, spread wider for move 5.
        if (moveId == 4 || moveId == 5) {
            for (int side : new int[] {-1, 1}) {
                ModelPart arm = this.frame.m_171324_("arm" + side);
                arm.f_104203_ = -1.1F;
                arm.f_104205_ = side * (moveId == 5 ? -0.85F : -0.25F);
            }
        }
        // Runs after the formation poses, so its per-move assignments take precedence. The move 6
        // block after it adds onto whatever GuardianBodyMotion leaves.
        GuardianBodyMotion.animate(mob, this.frame, this.core, age, walk, move, yaw, pitch);
        if (moveId == 6) {
            // primal is a single sine hump: zero until phaseTime 12, peaking at 38.5, and back to
            // zero at 65.
            float primal = (float) Math.sin(Math.PI * Mth.m_14036_((phaseTime - 12.0F) / 53.0F, 0.0F, 1.0F));
            // The core shrinks to 0.2 of its size at the peak of the hump.
            float corePulse = 1.0F - primal * 0.8F;
            this.core.f_233555_ = corePulse; this.core.f_233554_ = corePulse;
            this.core.f_233553_ = corePulse;
            // The yaw added here is multiplied by phaseTime, so the frame turns further the longer
            // the move runs.
            this.frame.f_104204_ += primal * phaseTime * 0.18F;
            for (int side : new int[] {-1, 1}) {
                ModelPart arm = this.frame.m_171324_("arm" + side);
                arm.f_104200_ += side * primal * 30.0F; arm.f_104201_ -= primal * 12.0F;
                arm.f_104205_ += side * primal * 1.3F;
                arm.m_171324_("elbow").f_104201_ += primal * 16.0F;
                ModelPart shoulder = this.frame.m_171324_("shoulder" + side);
                shoulder.f_104200_ += side * primal * 25.0F; shoulder.f_104201_ -= primal * 25.0F;
                ModelPart lower = this.frame.m_171324_("float" + side);
                lower.f_104200_ += side * primal * 18.0F; lower.f_104201_ += primal * 20.0F;
            }
            this.frame.m_171324_("crown").f_104201_ -= primal * 35.0F;
            this.frame.m_171324_("back").f_104202_ += primal * 30.0F;
            for (int i = 0; i < 12; i++) {
                ModelPart plate = this.ring.m_171324_("plate" + i);
                // At the peak, plates spread to three times their horizontal distance and twice
                // their height.
                plate.f_104200_ *= 1.0F + primal * 2.0F;
                plate.f_104202_ *= 1.0F + primal * 2.0F;
                plate.f_104201_ *= 1.0F + primal;
            }
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
            float red, float green, float blue, float alpha) {
        // The affinity colour is used in place of the caller's red, green and blue, which are
        // ignored. The frame is drawn at 32% of that colour and the shards at 70%.
        this.frame.m_104306_(pose, buffer, light, overlay,
                this.color.x * 0.32F, this.color.y * 0.32F, this.color.z * 0.32F, alpha);
        this.shards.m_104306_(pose, buffer, light, overlay,
                this.color.x * 0.7F, this.color.y * 0.7F, this.color.z * 0.7F, alpha);
        // Ring and core use a fixed packed light value instead of the light passed in, so their
        // brightness does not follow the surroundings.
        this.ring.m_104306_(pose, buffer, 0x00F000F0, overlay,
                this.color.x, this.color.y, this.color.z, alpha);
        // Each channel of the core is 0.4 plus 60% of the tint, which lifts it toward white; a
        // black affinity still renders at 0.4.
        this.core.m_104306_(pose, buffer, 0x00F000F0, overlay, 0.4F + this.color.x * 0.6F,
                0.4F + this.color.y * 0.6F, 0.4F + this.color.z * 0.6F, alpha);
    }
}
