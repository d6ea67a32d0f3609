/*
 * Poses the walker's shell, plates and glow layers for one frame from its movement, look direction
 * and current combat action, and returns the glow pulse. First a single attack timeline is built
 * from age, contact tick and duration, and RiftAttackMotion samples all attack curves from it, so
 * torso, legs, arms and claws stay in step. Per-action switches then scale or replace the base
 * values. Parts must already be reset to their baked pose, because height and depth offsets are
 * added, not set.
 */
package net.soltatra.chaosmod.client.renderer;

import net.soltatra.chaosmod.entity.RiftWalker;
import net.soltatra.chaosmod.entity.WalkerAttack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

final class RiftWalkerPose {
    private RiftWalkerPose() {
    }

    static float animate(RiftWalker mob, ModelPart shell, ModelPart plates, ModelPart glow, float walk, float speed, float time, float yaw, float pitch) {
        // Time is age in ticks with the partial tick included. Subtracting the whole tick count
        // recovers the frame fraction, which is then clamped to 0..1.
        float partial = Mth.m_14036_(time - mob.f_19797_, 0f, 1f);
        WalkerAttack action = mob.combatAction();
        // With no combat action, melee progress is mapped onto an 18-tick timeline with contact at
        // tick 9.
        float age = action == WalkerAttack.NONE ? mob.meleeProgress(partial) * 18f : mob.actionAge() + partial;
        float contact = action == WalkerAttack.NONE ? 9f : action.windup;
        float duration = action == WalkerAttack.NONE ? 18f : action.duration;
        // Intent reaches 1 when the draw ends and holds through contact, while strike stays 0
        // through the draw and peaks at contact. With contact 9 and duration 18, the draw ends at
        // tick 5 and strike is 0.5 at tick 7.
        float intent = RiftAttackMotion.timed(age, contact, duration, 0f, 1f, 1f, 0.85f);
        float strike = RiftAttackMotion.timed(age, contact, duration, 0f, 0f, 1f, 0.60f);
        int hand = mob.meleeSide();
        // Stride shrinks by up to 85% at full intent, so the legs settle during an attack.
        float stride = Mth.m_14036_(speed, 0f, 1f) * (1f - intent * 0.85f);
        float phase = walk * 0.66f;
        float breath = Mth.m_14031_(time * 0.065f + mob.m_19879_() * 0.17f);
        float listLean = Mth.m_14031_(phase) * stride * 0.055f;
        float torsoYaw = RiftAttackMotion.timed(age, contact, duration, 0f, -0.55f, 0.68f, 0.38f) * hand;
        float torsoPitch = RiftAttackMotion.timed(age, contact, duration, 0f, -0.14f, 0.26f, 0.15f);
        float lowerHeight = RiftAttackMotion.timed(age, contact, duration, 0f, 0.7f, 1.1f, 0.2f);
        float lowerForward = RiftAttackMotion.timed(age, contact, duration, 0f, 1.2f, -2.2f, -0.6f);
        // Recovery eases to 1 by contact, holds, then falls back to 0 over the last 7 ticks; with
        // duration 18 that fall runs from tick 11 to tick 18.
        float recovery = RiftAttackMotion.hold(age, Math.max(1f, contact),
                Math.max(contact, duration - 7f), duration);
        // PARRY, RUSH, DODGE and STEP drive the torso from recovery instead of the strike
        // timeline.
        switch (action) {
            case HEAVY -> { torsoYaw *= 0.55f; torsoPitch = RiftAttackMotion.timed(age, contact, duration, 0f, -0.22f, 0.42f, 0.26f); lowerHeight += strike * 0.7f; }
            case SWEEP -> { torsoYaw *= 1.4f; listLean -= hand * intent * 0.12f; }
            case CRIPPLE -> { torsoPitch += intent * 0.30f; lowerHeight += intent * 1.4f; }
            case PARRY -> { torsoYaw = -hand * 0.18f * recovery; torsoPitch = -0.12f * recovery; lowerForward = 0.7f * recovery; lowerHeight = 0.6f * recovery; }
            case RUSH -> { torsoYaw = 0f; torsoPitch = 0.5f * recovery; lowerForward = -1.5f * recovery; lowerHeight = 1.3f * recovery; }
            case LEAP -> { torsoPitch = RiftAttackMotion.timed(age, contact, duration, 0f, -0.28f, 0.50f, 0.25f); lowerHeight = RiftAttackMotion.timed(age, contact, duration, 0f, 2.4f, -0.5f, 0.2f); }
            case DODGE, STEP -> { torsoYaw = hand * 0.4f * recovery; listLean = hand * 0.26f * recovery; torsoPitch = -0.15f * recovery; lowerHeight = 1.2f * recovery; lowerForward = 0.8f * recovery; }
            default -> { }
        }
        // Hurt time adds a sine wobble that shrinks as hurt time falls and is 0 once it reaches 0.
        float bowPitch = mob.f_20916_ > 0 ? Mth.m_14031_(mob.f_20916_ * 0.65f) * mob.f_20916_ * 0.009f : 0f;
        for (ModelPart bodyPart : new ModelPart[]{shell, plates, glow}) {
            bodyPart.f_104201_ += -0.55f * Math.abs(Mth.m_14031_(phase * 2f)) * stride + breath * 0.12f + lowerHeight;
            bodyPart.f_104202_ += lowerForward;
            bodyPart.f_104203_ = stride * 0.10f + torsoPitch + bowPitch + (mob.frenzied() ? 0.07f : 0f);
            bodyPart.f_104204_ = torsoYaw + Mth.m_14031_(phase) * stride * 0.08f;
            bodyPart.f_104205_ = listLean;
        }
        for (ModelPart head : new ModelPart[]{shell.m_171324_("head"), plates.m_171324_("mask"), glow.m_171324_("eyes")}) {
            // Look angles are clamped to 70 and 45 degrees and converted to radians. Subtracting
            // part of the torso turn keeps the head facing the target.
            head.f_104204_ = Mth.m_14036_(yaw, -70f, 70f) * 0.017453292f - torsoYaw * 0.65f;
            head.f_104203_ = Mth.m_14036_(pitch, -45f, 45f) * 0.017453292f - torsoPitch * 0.45f + breath * 0.018f;
            head.f_104205_ = -listLean * 0.55f;
        }
        for (int side : new int[]{-1, 1}) {
            String n = side < 0 ? "L" : "R";
            boolean attacking = side == hand;
            // The left leg runs half a cycle behind, so the legs alternate. Lift keeps only the
            // positive half of the sine, so each foot rises for half the cycle.
            float cycle = phase + (side < 0 ? 3.1415927f : 0f);
            float swing = Mth.m_14089_(cycle) * stride * 0.85f;
            float lift = Math.max(0f, Mth.m_14031_(cycle)) * stride;
            for (ModelPart leg : new ModelPart[]{shell.m_171324_("leg" + n), plates.m_171324_("shin" + n)}) {
                leg.f_104203_ = swing - torsoPitch * 0.18f;
                leg.f_104201_ -= lift * 1.4f;
                leg.f_104202_ += lift * 0.6f;
                leg.f_104205_ = -listLean * 0.5f + side * intent * 0.035f;
            }
            float ax = -swing * 0.6f + breath * 0.035f, ay = 0f, az = side * (0.09f + breath * 0.018f), el = -0.12f;
            // The striking arm follows its own attack curves, while the other arm is raised by
            // intent.
            if (attacking) {
                ax += RiftAttackMotion.timed(age, contact, duration, 0f, -1.15f, -1.65f, -0.6f);
                ay = hand * RiftAttackMotion.timed(age, contact, duration, 0f, -0.7f, 0.65f, 0.45f);
                az += side * RiftAttackMotion.timed(age, contact, duration, 0f, 0.9f, -0.5f, -0.12f);
                el += RiftAttackMotion.timed(age, contact, duration, 0f, -1.2f, 0.08f, -0.3f);
            } else { ax -= intent * 0.55f; el -= intent * 0.65f; az += side * intent * 0.2f; }
            // HEAVY and SWEEP change only the striking arm; the other listed actions set both
            // arms, mirrored by side.
            switch (action) {
                case HEAVY -> { if (attacking) { ax = RiftAttackMotion.timed(age, contact, duration, 0f, -2.85f, -0.6f, -0.35f); ay = hand * intent * 0.15f; az = side * 0.15f; el = RiftAttackMotion.timed(age, contact, duration, -0.12f, -1.1f, -0.1f, -0.35f); } }
                case SWEEP -> { if (attacking) { ax = -1.3f * intent; az += side * RiftAttackMotion.timed(age, contact, duration, 0f, 0.4f, -0.55f, -0.2f); } }
                case PARRY -> { ax = -1.35f * recovery; ay = -side * 0.25f * recovery; az = -side * 0.5f * recovery; el = -1.25f * recovery; }
                case RUSH -> { ax = 0.6f * recovery - swing * 0.45f; az = side * 0.3f * recovery; el = -0.65f * recovery; }
                case LEAP -> { ax = RiftAttackMotion.timed(age, contact, duration, 0f, 0.7f, -1.55f, -0.6f); az = side * 0.5f * recovery; el = -0.6f * recovery; }
                case DODGE, STEP -> { ax = -0.55f * recovery; az = side * 0.35f * recovery; el = -0.9f * recovery; }
                default -> { }
            }
            for (ModelPart arm : new ModelPart[]{shell.m_171324_("arm" + n), plates.m_171324_("shoulder" + n), glow.m_171324_("hand" + n)}) {
                arm.f_104203_ = ax;
                arm.f_104204_ = ay;
                arm.f_104205_ = az;
                arm.f_104201_ += breath * 0.08f - intent * 0.30f;
            }
            // Only the shell elbow carries the claws; the glow elbow just copies its bend.
            ModelPart elbow = shell.m_171324_("arm" + n).m_171324_("elbow");
            elbow.f_104203_ = el;
            glow.m_171324_("hand" + n).m_171324_("elbow").f_104203_ = el;
            for (int finger : new int[]{-1, 1}) {
                ModelPart claw = elbow.m_171324_("claw" + finger);
                // At contact, intent and strike are both 1, so each claw bends by a net -0.18; the
                // z spread is mirrored per finger.
                claw.f_104203_ += -0.08f * breath + intent * 0.32f - strike * 0.5f;
                claw.f_104205_ += finger * (intent * 0.12f - strike * 0.2f);
            }
        }
        // Breath gives 0.7 to 1.0; strike adds up to 0.2 and frenzy adds 0.12.
        return 0.85f + 0.15f * breath + strike * 0.2f + (mob.frenzied() ? 0.12f : 0f);
    }

}
