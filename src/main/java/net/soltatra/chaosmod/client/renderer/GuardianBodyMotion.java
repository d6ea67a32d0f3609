/*
 * Adds per-move poses for the arms, elbows, shoulders, legs and grips onto a guardian frame that
 * DimensionalGuardianModel has already posed. The model calls its single method after the
 * formation poses, so its assignments replace earlier arm and frame rotations for the active move
 * while its additions stack on them. A shared time t counts ticks since the formation began, and
 * every timing curve comes from RiftAttackMotion. strikeContact carries the strike weight out of
 * the per-side loop, where it shifts the frame and core.
 */
package net.soltatra.chaosmod.client.renderer;

import net.soltatra.chaosmod.entity.DimensionalGuardian;
import net.soltatra.chaosmod.entity.GuardianAiConfig;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Per-move body motion layered onto the guardian frame. */
final class GuardianBodyMotion {
    private GuardianBodyMotion() {}

    static void animate(DimensionalGuardian mob, ModelPart frame, ModelPart core,
            float age, float walk, float movement, float yaw, float pitch) {
        // Clamping the sub-tick fraction keeps t between formationAge and formationAge plus 1.
        float t = mob.formationAge()
                + Mth.m_14036_(age - mob.f_19797_, 0.0F, 1.0F);
        int move = mob.formationMove();
        // The entity id offsets the phase so that separate guardians don't breathe in sync.
        float rhythm = Mth.m_14031_(age * 0.052F + mob.m_19879_() * 0.13F);

        // Crown follows the look direction, partly offsetting the frame's own rotation.
        ModelPart crown = frame.m_171324_("crown");
        // Yaw is clamped to plus or minus 65 degrees, converted to radians and applied at 60%,
        // minus 40% of the frame's yaw. For example, a yaw of 90 with a still frame turns the
        // crown by about 0.68.
        crown.f_104204_ += Mth.m_14036_(yaw, -65.0F, 65.0F) * 0.017453292F * 0.60F
                - frame.f_104204_ * 0.40F;
        crown.f_104203_ += Mth.m_14036_(pitch, -35.0F, 35.0F) * 0.017453292F * 0.50F
                - frame.f_104203_ * 0.30F;

        frame.m_171324_("back").f_104203_ += Mth.m_14031_(age * 0.052F - 0.6F) * 0.025F;
        // Only moves 2 and 5 set this inside the loop; otherwise it stays at 0. It drives each
        // side's grip curl and the frame and core shift after the loop.
        float strikeContact = 0.0F;
        for (int side : new int[] {-1, 1}) {
            ModelPart arm = frame.m_171324_("arm" + side);
            ModelPart elbow = arm.m_171324_("elbow");
            ModelPart shoulder = frame.m_171324_("shoulder" + side);
            ModelPart lower = frame.m_171324_("float" + side);
            // The left side is offset by π so the two legs swing in opposite phase.
            float legCycle = walk * 0.55F + (side < 0 ? (float) Math.PI : 0.0F);
            lower.f_104203_ += Mth.m_14031_(legCycle - 0.5F) * movement * 0.18F;
            lower.f_104205_ += Mth.m_14031_(legCycle) * movement * 0.08F;
            shoulder.m_171324_("shoulder_blade").f_104205_ += side * rhythm * 0.025F;
            elbow.f_104203_ += Mth.m_14031_(legCycle - 0.4F) * movement * 0.15F;
            if (move == 2) {
                // Group 2 and up follow with a second strike 42 ticks later.
                float second = GuardianAiConfig.group(mob.affinity()) >= 2 ? t - 42.0F : -1.0F;
                float windup = RiftAttackMotion.timed(t, 30.0F, 65.0F, 0.0F, -2.65F, 0.65F, 0.32F)
                        + RiftAttackMotion.timed(second, 16.0F, 43.0F, 0.0F, -1.3F, 0.5F, 0.2F);
                strikeContact = RiftAttackMotion.timed(t, 30.0F, 65.0F, 0.0F, 0.0F, 1.0F, 0.65F)
                        + RiftAttackMotion.timed(second, 16.0F, 43.0F, 0.0F, 0.0F, 0.7F, 0.35F);
                float brace = RiftAttackMotion.hold(t, 20.0F, 60.0F, 85.0F);
                // Side 1 carries the strike, while side -1 braces with a held pull back and
                // outward.
                arm.f_104203_ = side == 1 ? windup : -brace * 0.85F;
                arm.f_104205_ = side == 1 ? -0.16F : -0.45F * brace;
                elbow.f_104203_ = side == 1
                        ? RiftAttackMotion.timed(t, 30.0F, 65.0F, -0.12F, -0.9F, 0.05F, -0.2F)
                        : -0.65F * brace;
                frame.f_104203_ = RiftAttackMotion.timed(t, 30.0F, 65.0F, 0.0F, -0.22F, 0.6F, 0.26F)
                        + RiftAttackMotion.timed(second, 16.0F, 43.0F, 0.0F, -0.1F, 0.3F, 0.12F);
                shoulder.f_104201_ -= side == 1 ? brace * 1.8F : 0.0F;
            } else if (move == 1 || move == 8) {
                float aim = RiftAttackMotion.hold(t, 20.0F, move == 1 ? 62.0F : 56.0F, 85.0F);
                float recoil = 0.0F;
                // Move 1 fires every 6 ticks from 24 to 60, and move 8 every 3 ticks from 24 to
                // 51. Shots alternate sides by the parity of shot/cadence; for example, under move
                // 1, shot 24 goes to side 1 and shot 30 to side -1.
                int cadence = move == 1 ? 6 : 3;
                int lastShot = move == 1 ? 60 : 51;
                for (int shot = 24; shot <= lastShot; shot += cadence) {
                    int sequence = shot / cadence;
                    int shooter = sequence % 2 == 0 ? 1 : -1;
                    if (shooter == side) {
                        // Each shot's curve is timed from 4 ticks before the shot, and recoil sums
                        // the curves of all shots fired by this side.
                        recoil += RiftAttackMotion.timed(t - (shot - 4), 4.0F, cadence * 2,
                                0.0F, -0.20F, 0.45F, 0.12F);
                    }
                }
                arm.f_104203_ = (move == 8 ? -2.15F : -1.25F) * aim + recoil;
                arm.f_104204_ = side * 0.28F * aim;
                arm.f_104205_ = -side * ((move == 8 ? 0.65F : 0.30F)) * aim;
                elbow.f_104203_ = -0.60F * aim + recoil * 0.80F;
                shoulder.f_104202_ += recoil * 1.5F;
            } else if (move == 4) {
                float hold = RiftAttackMotion.hold(t, 20.0F, 88.0F, 110.0F);
                // The release curve starts at t 78, while the hold curve is still in effect.
                float release = RiftAttackMotion.timed(t - 78.0F, 12.0F, 32.0F, 0.0F, -0.2F, 0.7F, 0.2F);
                arm.f_104203_ = -1.15F * hold - release * 0.7F;
                arm.f_104205_ = -side * 0.24F * hold;
                elbow.f_104203_ = -0.8F * hold + release;
                frame.f_104203_ = -0.12F * hold + release * 0.25F;
            } else if (move == 5) {
                float hold = RiftAttackMotion.hold(t, 24.0F, 94.0F, 115.0F);
                float fire = RiftAttackMotion.timed(t - 78.0F, 17.0F, 37.0F, 0.0F, 0.0F, 1.0F, 0.35F);
                arm.f_104203_ = -1.1F * hold + fire * 0.7F;
                arm.f_104205_ = -side * (0.65F * hold + 0.7F * fire);
                elbow.f_104203_ = -0.7F * hold + fire * 0.55F;
                frame.f_104203_ = -0.15F * hold + fire * 0.32F;
                // Move 5's fire curve also serves as the strike contact for the grips and for the
                // shift after the loop.
                strikeContact = fire;
            } else if (move == 3) {
                float throne = RiftAttackMotion.hold(t, 24.0F, 100.0F, 120.0F);
                arm.f_104203_ = -0.6F * throne;
                arm.f_104205_ = -side * 1.1F * throne;
                elbow.f_104203_ = -0.35F * throne;
                shoulder.f_104201_ -= throne * 1.2F;
                lower.f_104205_ += side * 0.22F * throne;
                frame.f_104204_ += Mth.m_14031_(age * 0.12F) * 0.002F * throne;
            } else if (move == 7) {
                float gather = RiftAttackMotion.timed(t, 30.0F, 70.0F, 0.0F, -0.8F, 0.45F, 0.2F);
                float hold = RiftAttackMotion.hold(t, 20.0F, 58.0F, 80.0F);
                arm.f_104203_ = -1.15F * hold;
                arm.f_104204_ = side * gather;
                arm.f_104205_ = side * gather;
                elbow.f_104203_ = -0.55F * hold;
                frame.f_104203_ = 0.10F * hold;
            } else if (move == 9) {
                float intro = RiftAttackMotion.timed(t, 30.0F, 65.0F, 0.0F, -1.9F, -1.1F, -0.7F);
                arm.f_104203_ = intro; arm.f_104204_ = side * RiftAttackMotion.timed(t, 30.0F, 65.0F,
                        0.0F, -0.3F, 0.2F, 0.1F);
                elbow.f_104203_ = RiftAttackMotion.timed(t, 30.0F, 65.0F, -0.12F, -1.3F, 0.08F, -0.35F);
                frame.f_104203_ = RiftAttackMotion.timed(t, 30.0F, 65.0F, 0.0F, -0.14F, 0.35F, 0.16F);
            } else if (move == 10) {
                float focus = RiftAttackMotion.timed(t, 24.0F, 60.0F, 0.0F, -0.8F, -1.35F, -0.75F);
                arm.f_104203_ = focus; arm.f_104205_ = side * focus * 0.7F;
                elbow.f_104203_ = focus * 0.4F;
            } else if (move == 6) {
                float iron = RiftAttackMotion.timed(t - 52.0F, 13.0F, 38.0F, 0.0F, -0.8F, -1.5F, -0.4F);
                arm.f_104203_ += iron; elbow.f_104203_ += iron * 0.35F;
                frame.f_104203_ = RiftAttackMotion.timed(t - 52.0F, 13.0F, 38.0F, 0.0F, -0.2F, 0.45F, 0.2F);
            }
            // Both grips on each elbow curl with the breathing rhythm and close further on strike
            // contact, mirrored by the finger sign.
            for (int finger : new int[] {-1, 1}) {
                ModelPart grip = elbow.m_171324_("grip" + finger);
                grip.f_104203_ += rhythm * 0.04F + strikeContact * 0.4F;
                grip.f_104205_ += finger * (0.08F * rhythm - strikeContact * 0.10F);
            }
        }
        // Only moves 2 and 5 make strikeContact nonzero, so the frame and core shift only for
        // those moves.
        if (strikeContact > 0.0F) {
            frame.f_104201_ += strikeContact * 1.2F;
            core.f_104201_ += strikeContact * 0.7F;
        }
    }
}
