/*
 * Fills caller-supplied PartDefinition parents with named child parts for five rift models. Each
 * child comes from one m_171599_ call that takes a name, a builder chain of cube calls started by
 * CubeListBuilder.m_171558_(), and a PartPose. The call returns a PartDefinition, and that return
 * value is what later calls hang sub-parts on, so a parent must be built before its children. The
 * guardian puts everything under one root. The other four spread their parts over three parents
 * (shell, plates, glow), and parts meant to line up across those layers repeat the same pose
 * values. The methods share no state and do not depend on each other.
 */
package net.soltatra.chaosmod.client.renderer;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Mesh geometry for the rift enemies. The guardian is built into a single root part; the
 * walker, wisp, parasite and anchor split their parts across three layers:
 *   <ul>
 *     <li>{@link #guardian}  — {@code core}, {@code frame} (shoulders, arms, floats, crown,
 *         sensors, back), {@code ring} (plate0..11) and {@code shards} (shard0..5).</li>
 *     <li>{@link #walker}    — shell = torso, head, legs, arms with elbows and claws;
 *         plates = ribs, mask with temples, shins, shoulders; glow = chest, eyes, hands.</li>
 *     <li>{@link #wisp}      — shell = tail; plates = petal0..3 (each with tip and vein);
 *         glow = heart, tailLight.</li>
 *     <li>{@link #parasite}  — shell = body; plates = carapace, legs, fangs;
 *         glow = sac, antennae.</li>
 *     <li>{@link #anchor}    — shell = base, lower, rails, face; plates = roots, crown with
 *         blades, halo shards; glow = eye, heart, runes.</li>
 *   </ul>
 * Part names ending in {@code -1} sit on the negative x side, those ending in {@code 1} on the
 * positive side.
 */
final class RiftModelGeometry {

    /**
     * Only static builders live here, and the private constructor keeps outside code from creating
     * an instance.
     */
    private RiftModelGeometry() {}

    /** Builds the guardian: core, frame, ring of plates and orbiting shards under one root. */
    static void guardian(PartDefinition root) {
      // Every cube call in this class is preceded by m_171514_(0, 0) with the same two zeros. In
      // the poses, -0.0F compares equal to 0.0F in Java, so those slots act as zero. The core
      // chains three cube calls. The first has 11 in each of its last three floats. The next two
      // have 14 in the first slot and then in the second, with 4 elsewhere. Its pose y of -7 is
      // shared by frame, ring and shards, so all four top-level guardian parts start from the same
      // point.
      root.m_171599_(
          "core",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-5.5F, -5.5F, -5.5F, 11.0F, 11.0F, 11.0F)
              .m_171514_(0, 0)
              .m_171481_(-7.0F, -2.0F, -2.0F, 14.0F, 4.0F, 4.0F)
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -7.0F, -2.0F, 4.0F, 14.0F, 4.0F),
          PartPose.m_171423_(0.0F, -7.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // frame is given an empty builder, so it adds no cubes and only carries children. It is held
      // in a variable because shoulders, arms, floats, crown and back all hang from it.
      PartDefinition frame =
          root.m_171599_(
              "frame",
              CubeListBuilder.m_171558_(),
              PartPose.m_171423_(0.0F, -7.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // shoulder-1 and shoulder1 use the same three cube calls and differ only in pose: x is -15
      // against 15, and the sixth value is -0.2 against 0.2. That mirrors them across x = 0, so
      // editing one without the other breaks the symmetry.
      PartDefinition shoulderNeg =
          frame.m_171599_(
              "shoulder-1",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-4.0F, -8.0F, -5.0F, 8.0F, 15.0F, 10.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-5.0F, -6.0F, -6.0F, 10.0F, 5.0F, 12.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-3.0F, -10.0F, -3.0F, 6.0F, 2.0F, 7.0F),
              PartPose.m_171423_(-15.0F, -7.0F, 0.0F, -0.0F, 0.0F, -0.2F));

      // Both shoulders get a child called shoulder_blade. The name repeats only under different
      // parents. Here x is -3 and the tilt is -0.3, the negatives of the blade under shoulder1.
      shoulderNeg.m_171599_(
          "shoulder_blade",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.5F, -6.0F, -3.0F, 3.0F, 13.0F, 7.0F),
          PartPose.m_171423_(-3.0F, -4.0F, 1.0F, -0.0F, 0.0F, -0.3F));

      // arm-1 sits at x -18 under frame, three units further out than the shoulder at -15. Its
      // sixth value of 0.12 has the opposite sign of arm1's -0.12.
      PartDefinition armNeg =
          frame.m_171599_(
              "arm-1",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 8.0F, 5.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-3.5F, 1.0F, -3.5F, 7.0F, 2.0F, 7.0F),
              PartPose.m_171423_(-18.0F, 0.0F, 1.0F, -0.0F, 0.0F, 0.12F));

      // The elbow is a child of the arm, not of frame. Its pose y of 8 equals the 8 in the arm's
      // first cube call. Each arm gets its own child named elbow with the same cubes and pose, and
      // only the parent tells them apart.
      PartDefinition elbowNeg =
          armNeg.m_171599_(
              "elbow",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-3.5F, 1.0F, -3.5F, 7.0F, 10.0F, 7.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-4.5F, 2.0F, -4.5F, 9.0F, 3.0F, 9.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-4.0F, 10.0F, -4.0F, 8.0F, 3.0F, 8.0F),
              PartPose.m_171423_(0.0F, 8.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Both grips hang off this one elbow, at x -2.3 and 2.3. The elbow under arm1 repeats the
      // same pair with the same numbers, so each elbow carries one grip on each side.
      elbowNeg.m_171599_(
          "grip-1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.9F, 0.0F, -2.0F, 1.8F, 4.0F, 3.0F)
              .m_171514_(0, 0)
              .m_171481_(-0.9F, 3.0F, -3.0F, 1.8F, 1.5F, 2.0F),
          PartPose.m_171423_(-2.3F, 11.0F, -1.0F, -0.2F, 0.0F, -0.0F));

      // This grip matches grip-1 except that x is 2.3 instead of -2.3. The first rotation value
      // stays -0.2 on both, so only the position changes sign.
      elbowNeg.m_171599_(
          "grip1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.9F, 0.0F, -2.0F, 1.8F, 4.0F, 3.0F)
              .m_171514_(0, 0)
              .m_171481_(-0.9F, 3.0F, -3.0F, 1.8F, 1.5F, 2.0F),
          PartPose.m_171423_(2.3F, 11.0F, -1.0F, -0.2F, 0.0F, -0.0F));

      // The fin on this elbow sits at x -3 with a sixth value of 0.15. On the elbow under arm1
      // those become 3 and -0.15.
      elbowNeg.m_171599_(
          "forearm_fin",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -2.0F, -2.0F, 2.0F, 13.0F, 5.0F),
          PartPose.m_171423_(-3.0F, 1.0F, 1.0F, -0.0F, 0.0F, 0.15F));

      // float-1 hangs directly from frame rather than from an arm, at x -7 and y 21. float1
      // matches it at x 7, and the sixth value is -0.25 here against 0.25 there.
      frame.m_171599_(
          "float-1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.5F, -7.0F, -3.0F, 5.0F, 11.0F, 6.0F)
              .m_171514_(0, 0)
              .m_171481_(-3.5F, -6.0F, -4.0F, 7.0F, 3.0F, 8.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.5F, 4.0F, -2.0F, 3.0F, 4.0F, 4.0F),
          PartPose.m_171423_(-7.0F, 21.0F, 1.0F, -0.0F, 0.0F, -0.25F));

      // Positive-side copy of shoulder-1, with the same three cube calls, x at 15 and a sixth
      // value of 0.2.
      PartDefinition shoulderPos =
          frame.m_171599_(
              "shoulder1",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-4.0F, -8.0F, -5.0F, 8.0F, 15.0F, 10.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-5.0F, -6.0F, -6.0F, 10.0F, 5.0F, 12.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-3.0F, -10.0F, -3.0F, 6.0F, 2.0F, 7.0F),
              PartPose.m_171423_(15.0F, -7.0F, 0.0F, -0.0F, 0.0F, 0.2F));

      // Mirror of the blade under shoulder-1, using 3 and 0.3 in place of -3 and -0.3.
      shoulderPos.m_171599_(
          "shoulder_blade",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.5F, -6.0F, -3.0F, 3.0F, 13.0F, 7.0F),
          PartPose.m_171423_(3.0F, -4.0F, 1.0F, -0.0F, 0.0F, 0.3F));

      // Positive-side arm at x 18 with a sixth value of -0.12. Its y of 0 and z of 1 match arm-1.
      PartDefinition armPos =
          frame.m_171599_(
              "arm1",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 8.0F, 5.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-3.5F, 1.0F, -3.5F, 7.0F, 2.0F, 7.0F),
              PartPose.m_171423_(18.0F, 0.0F, 1.0F, -0.0F, 0.0F, -0.12F));

      // Same name, cubes and pose as the elbow under arm-1. The two are distinguished only by
      // their parent part.
      PartDefinition elbowPos =
          armPos.m_171599_(
              "elbow",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-3.5F, 1.0F, -3.5F, 7.0F, 10.0F, 7.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-4.5F, 2.0F, -4.5F, 9.0F, 3.0F, 9.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-4.0F, 10.0F, -4.0F, 8.0F, 3.0F, 8.0F),
              PartPose.m_171423_(0.0F, 8.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The grip pair from arm-1's elbow is repeated here with exactly the same positions,
      // rotations and cubes.
      elbowPos.m_171599_(
          "grip-1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.9F, 0.0F, -2.0F, 1.8F, 4.0F, 3.0F)
              .m_171514_(0, 0)
              .m_171481_(-0.9F, 3.0F, -3.0F, 1.8F, 1.5F, 2.0F),
          PartPose.m_171423_(-2.3F, 11.0F, -1.0F, -0.2F, 0.0F, -0.0F));

      elbowPos.m_171599_(
          "grip1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.9F, 0.0F, -2.0F, 1.8F, 4.0F, 3.0F)
              .m_171514_(0, 0)
              .m_171481_(-0.9F, 3.0F, -3.0F, 1.8F, 1.5F, 2.0F),
          PartPose.m_171423_(2.3F, 11.0F, -1.0F, -0.2F, 0.0F, -0.0F));

      // Fin for the positive arm at x 3 with a sixth value of -0.15, the negation of the fin under
      // arm-1.
      elbowPos.m_171599_(
          "forearm_fin",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -2.0F, -2.0F, 2.0F, 13.0F, 5.0F),
          PartPose.m_171423_(3.0F, 1.0F, 1.0F, -0.0F, 0.0F, -0.15F));

      // Positive-side float at x 7 and y 21 with a sixth value of 0.25, mirroring float-1.
      frame.m_171599_(
          "float1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.5F, -7.0F, -3.0F, 5.0F, 11.0F, 6.0F)
              .m_171514_(0, 0)
              .m_171481_(-3.5F, -6.0F, -4.0F, 7.0F, 3.0F, 8.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.5F, 4.0F, -2.0F, 3.0F, 4.0F, 4.0F),
          PartPose.m_171423_(7.0F, 21.0F, 1.0F, -0.0F, 0.0F, 0.25F));

      // The crown sits on frame at y -24 with a 0.12 tilt, the highest placement among frame's
      // children. Its first two cube calls start at x -5 and 2 with a width value of 3. The last
      // two start at x -2 with a width value of 4. It is held in a variable so the two sensors can
      // attach.
      PartDefinition crown =
          frame.m_171599_(
              "crown",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-5.0F, -3.0F, -3.0F, 3.0F, 7.0F, 6.0F)
                  .m_171514_(0, 0)
                  .m_171481_(2.0F, -3.0F, -3.0F, 3.0F, 7.0F, 6.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-2.0F, -4.0F, -3.0F, 4.0F, 2.0F, 6.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-2.0F, 3.0F, -3.0F, 4.0F, 1.5F, 6.0F),
              PartPose.m_171423_(0.0F, -24.0F, 0.0F, -0.0F, 0.0F, 0.12F));

      // The sensors are children of crown, so they are posed relative to it and inherit its y -24
      // placement. They sit at x -6 and 6, with sixth values of -0.35 and 0.35.
      crown.m_171599_(
          "sensor-1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 4.0F, 3.0F),
          PartPose.m_171423_(-6.0F, -1.0F, 0.0F, -0.0F, 0.0F, -0.35F));

      // Positive-side sensor, which negates sensor-1's x and tilt and uses the same single cube
      // call.
      crown.m_171599_(
          "sensor1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 4.0F, 3.0F),
          PartPose.m_171423_(6.0F, -1.0F, 0.0F, -0.0F, 0.0F, 0.35F));

      // back is the only frame child with a large z offset, at 10, with the others at 0 or 1. Its
      // pose has no rotation. Its first cube call has 26 in the second size slot, the largest
      // single value in the guardian.
      frame.m_171599_(
          "back",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-4.0F, -13.0F, 0.0F, 8.0F, 26.0F, 3.0F)
              .m_171514_(0, 0)
              .m_171481_(-6.0F, -10.0F, -1.0F, 12.0F, 3.0F, 5.0F)
              .m_171514_(0, 0)
              .m_171481_(-5.0F, 7.0F, -1.0F, 10.0F, 3.0F, 5.0F),
          PartPose.m_171423_(0.0F, 0.0F, 10.0F, -0.0F, 0.0F, -0.0F));

      // Twelve plates evenly spaced (30 degrees apart) on a circle of radius 11.
      PartDefinition ring =
          root.m_171599_(
              "ring",
              CubeListBuilder.m_171558_(),
              PartPose.m_171423_(0.0F, -7.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Every plate repeats the same four cube calls, and only the pose changes. Plate k sits at k
      // × 30 degrees: its first two pose values are 11·cos and 11·sin of that angle, and its sixth
      // value is the same angle in radians. All plates share z -10, so the ring lies in one plane.
      ring.m_171599_(
          "plate0",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(11.0F, 0.0F, -10.0F, -0.0F, 0.0F, -0.0F));

      // At 30 degrees, 11·cos30 = 9.52628 and 11·sin30 = 5.5, and the rotation is 0.523599 rad.
      ring.m_171599_(
          "plate1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(9.52628F, 5.5F, -10.0F, -0.0F, 0.0F, 0.523599F));

      // At 60 degrees the cos and sin swap roles, giving (5.5, 9.52628), with a rotation of
      // 1.047198.
      ring.m_171599_(
          "plate2",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(5.5F, 9.52628F, -10.0F, -0.0F, 0.0F, 1.047198F));

      // At 90 degrees cos is 0 and sin is 1, so the plate lands at (0, 11) with a rotation of
      // 1.570796.
      ring.m_171599_(
          "plate3",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(0.0F, 11.0F, -10.0F, -0.0F, 0.0F, 1.570796F));

      ring.m_171599_(
          "plate4",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(-5.5F, 9.52628F, -10.0F, -0.0F, 0.0F, 2.094395F));

      ring.m_171599_(
          "plate5",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(-9.52628F, 5.5F, -10.0F, -0.0F, 0.0F, 2.617994F));

      // At 180 degrees the plate sits at (-11, 0), and its rotation of 3.141593 is half a turn.
      ring.m_171599_(
          "plate6",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(-11.0F, 0.0F, -10.0F, -0.0F, 0.0F, 3.141593F));

      ring.m_171599_(
          "plate7",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(-9.52628F, -5.5F, -10.0F, -0.0F, 0.0F, 3.665191F));

      ring.m_171599_(
          "plate8",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(-5.5F, -9.52628F, -10.0F, -0.0F, 0.0F, 4.18879F));

      // At 270 degrees the plate sits at (0, -11) with a rotation of 4.712389.
      ring.m_171599_(
          "plate9",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(0.0F, -11.0F, -10.0F, -0.0F, 0.0F, 4.712389F));

      ring.m_171599_(
          "plate10",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(5.5F, -9.52628F, -10.0F, -0.0F, 0.0F, 5.235988F));

      // The last plate, at 330 degrees, closes the circle at (9.52628, -5.5) with 5.759587 rad.
      // The 30-degree step is tied to there being twelve plates, so changing the count means
      // recomputing every plate's position and rotation.
      ring.m_171599_(
          "plate11",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -4.5F, -1.2F, 4.0F, 9.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -6.0F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -0.9F, 2.6F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.0F, -1.7F, 1.0F, 6.0F, 0.5F),
          PartPose.m_171423_(9.52628F, -5.5F, -10.0F, -0.0F, 0.0F, 5.759587F));

      // shards is another empty grouping part at the same y -7 as core, frame and ring. It carries
      // six copies of one two-cube shard that differ only in pose.
      PartDefinition shards =
          root.m_171599_(
              "shards",
              CubeListBuilder.m_171558_(),
              PartPose.m_171423_(0.0F, -7.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // All six shards share a first rotation value of 0.4 and a sixth of 0.35. The fifth value
      // steps by 1.047198 radians, a sixth of a turn, from 0 here to 5.235988 on shard5. Heights
      // cycle through -13, 0 and 13, so shard0 and shard3, shard1 and shard4, and shard2 and
      // shard5 share a height.
      shards.m_171599_(
          "shard0",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.7F, -4.0F, -1.2F, 3.4F, 8.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.5F, -1.0F, 2.0F, 1.5F, 2.0F),
          PartPose.m_171423_(23.0F, -13.0F, 0.0F, 0.4F, 0.0F, 0.35F));

      // shard1 and shard4 are opposite each other in x and z, at (11.5, 14.72243) and (-11.5,
      // -14.72243). Their fifth values, 1.047198 and 4.18879, differ by π.
      shards.m_171599_(
          "shard1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.7F, -4.0F, -1.2F, 3.4F, 8.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.5F, -1.0F, 2.0F, 1.5F, 2.0F),
          PartPose.m_171423_(11.5F, 0.0F, 14.72243F, 0.4F, 1.047198F, 0.35F));

      // shard2 pairs with shard5 in the same way: the signs of x and z flip, and the rotations
      // 2.094395 and 5.235988 differ by π.
      shards.m_171599_(
          "shard2",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.7F, -4.0F, -1.2F, 3.4F, 8.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.5F, -1.0F, 2.0F, 1.5F, 2.0F),
          PartPose.m_171423_(-11.5F, 13.0F, 14.72243F, 0.4F, 2.094395F, 0.35F));

      // shard3 is opposite shard0: x is -23 against 23, the rotation is π against 0, and both
      // share height -13.
      shards.m_171599_(
          "shard3",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.7F, -4.0F, -1.2F, 3.4F, 8.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.5F, -1.0F, 2.0F, 1.5F, 2.0F),
          PartPose.m_171423_(-23.0F, -13.0F, 0.0F, 0.4F, 3.141593F, 0.35F));

      shards.m_171599_(
          "shard4",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.7F, -4.0F, -1.2F, 3.4F, 8.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.5F, -1.0F, 2.0F, 1.5F, 2.0F),
          PartPose.m_171423_(-11.5F, 0.0F, -14.72243F, 0.4F, 4.18879F, 0.35F));

      shards.m_171599_(
          "shard5",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.7F, -4.0F, -1.2F, 3.4F, 8.0F, 2.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.5F, -1.0F, 2.0F, 1.5F, 2.0F),
          PartPose.m_171423_(11.5F, 13.0F, -14.72243F, 0.4F, 5.235988F, 0.35F));
    }

    /** Builds the walker's body, armour plates and glowing details into the three layers. */
    static void walker(PartDefinition shell, PartDefinition plates, PartDefinition glow) {
      // torso sits at y 1. ribs in the plates layer uses the same pose (0, 1, 0), so their cube
      // values are in the same frame.
      shell.m_171599_(
          "torso",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.2F, -7.0F, -1.5F, 4.4F, 13.0F, 3.0F)
              .m_171514_(0, 0)
              .m_171481_(-4.0F, -7.0F, -2.0F, 8.0F, 3.0F, 4.0F)
              .m_171514_(0, 0)
              .m_171481_(-3.2F, 4.0F, -2.0F, 6.4F, 3.0F, 4.0F),
          PartPose.m_171423_(0.0F, 1.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // head at y -7 shares its pose with mask in plates and with eyes in glow.
      shell.m_171599_(
          "head",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.7F, -6.5F, -2.3F, 5.4F, 6.5F, 4.6F)
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -1.0F, -2.6F, 4.0F, 1.5F, 4.0F),
          PartPose.m_171423_(0.0F, -7.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // legL is at x -2 and legR at 2, with identical cubes. shinL and shinR in plates repeat
      // these two poses.
      shell.m_171599_(
          "legL",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 14.5F, 2.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.5F, 14.0F, -2.8F, 3.0F, 2.0F, 4.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.2F, 6.0F, -1.4F, 2.4F, 2.0F, 2.8F),
          PartPose.m_171423_(-2.0F, 8.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // armL's pose (-5, -5, 0) is reused by shoulderL in plates and by the empty handL part in
      // glow. It is held in a variable so the elbow can be attached beneath it.
      PartDefinition armL =
          shell.m_171599_(
              "armL",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 10.0F, 2.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-1.4F, 2.0F, -1.4F, 2.8F, 2.0F, 2.8F),
              PartPose.m_171423_(-5.0F, -5.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The elbow's pose y of 9 is repeated by the elbow child under handL in glow. That gives the
      // glow cubes the same two-level chain as the shell arm.
      PartDefinition elbow =
          armL.m_171599_(
              "elbow",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-1.2F, 0.0F, -1.2F, 2.4F, 9.5F, 2.4F)
                  .m_171514_(0, 0)
                  .m_171481_(-1.6F, 7.0F, -1.5F, 3.2F, 3.0F, 3.0F),
              PartPose.m_171423_(0.0F, 9.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Each elbow gets two claws at x -1.1 and 1.1. They share a first rotation value of -0.15
      // and take opposite sixth values, 0.12 and -0.12.
      elbow.m_171599_(
          "claw-1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.45F, 0.0F, -1.0F, 0.9F, 3.5F, 1.2F)
              .m_171514_(0, 0)
              .m_171481_(-0.45F, 3.0F, -1.8F, 0.9F, 1.0F, 1.5F),
          PartPose.m_171423_(-1.1F, 9.0F, -0.5F, -0.15F, 0.0F, 0.12F));

      elbow.m_171599_(
          "claw1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.45F, 0.0F, -1.0F, 0.9F, 3.5F, 1.2F)
              .m_171514_(0, 0)
              .m_171481_(-0.45F, 3.0F, -1.8F, 0.9F, 1.0F, 1.5F),
          PartPose.m_171423_(1.1F, 9.0F, -0.5F, -0.15F, 0.0F, -0.12F));

      // Positive-side twin of legL at x 2, with the same three cube calls.
      shell.m_171599_(
          "legR",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 14.5F, 2.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.5F, 14.0F, -2.8F, 3.0F, 2.0F, 4.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.2F, 6.0F, -1.4F, 2.4F, 2.0F, 2.8F),
          PartPose.m_171423_(2.0F, 8.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // armR mirrors armL at x 5. shoulderR in plates and handR in glow use the same pose.
      PartDefinition armR =
          shell.m_171599_(
              "armR",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 10.0F, 2.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-1.4F, 2.0F, -1.4F, 2.8F, 2.0F, 2.8F),
              PartPose.m_171423_(5.0F, -5.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The variable is elbow2, but the part is still named elbow, the same name as under armL.
      // Only the parent differs.
      PartDefinition elbow2 =
          armR.m_171599_(
              "elbow",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-1.2F, 0.0F, -1.2F, 2.4F, 9.5F, 2.4F)
                  .m_171514_(0, 0)
                  .m_171481_(-1.6F, 7.0F, -1.5F, 3.2F, 3.0F, 3.0F),
              PartPose.m_171423_(0.0F, 9.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The claws under armR's elbow repeat the numbers used under armL exactly, including the
      // signs of their tilts.
      elbow2.m_171599_(
          "claw-1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.45F, 0.0F, -1.0F, 0.9F, 3.5F, 1.2F)
              .m_171514_(0, 0)
              .m_171481_(-0.45F, 3.0F, -1.8F, 0.9F, 1.0F, 1.5F),
          PartPose.m_171423_(-1.1F, 9.0F, -0.5F, -0.15F, 0.0F, 0.12F));

      elbow2.m_171599_(
          "claw1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.45F, 0.0F, -1.0F, 0.9F, 3.5F, 1.2F)
              .m_171514_(0, 0)
              .m_171481_(-0.45F, 3.0F, -1.8F, 0.9F, 1.0F, 1.5F),
          PartPose.m_171423_(1.1F, 9.0F, -0.5F, -0.15F, 0.0F, -0.12F));

      // Six rib cube calls form three pairs at heights -5, -2 and 1, all at z -2.6 with 1.2 by 1.2
      // in the last two slots. In each pair the left start plus its width comes to -1 (-4+3,
      // -3.5+2.5, -3+2), while the right one starts at 1.
      plates.m_171599_(
          "ribs",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-4.0F, -5.0F, -2.6F, 3.0F, 1.2F, 1.2F)
              .m_171514_(0, 0)
              .m_171481_(1.0F, -5.0F, -2.6F, 3.0F, 1.2F, 1.2F)
              .m_171514_(0, 0)
              .m_171481_(-3.5F, -2.0F, -2.6F, 2.5F, 1.2F, 1.2F)
              .m_171514_(0, 0)
              .m_171481_(1.0F, -2.0F, -2.6F, 2.5F, 1.2F, 1.2F)
              .m_171514_(0, 0)
              .m_171481_(-3.0F, 1.0F, -2.6F, 2.0F, 1.2F, 1.2F)
              .m_171514_(0, 0)
              .m_171481_(1.0F, 1.0F, -2.6F, 2.0F, 1.2F, 1.2F),
          PartPose.m_171423_(0.0F, 1.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // mask uses head's pose (0, -7, 0). It is held in a variable so the two temples can be
      // attached to it.
      PartDefinition mask =
          plates.m_171599_(
              "mask",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-3.0F, -6.8F, -2.9F, 2.0F, 5.5F, 1.0F)
                  .m_171514_(0, 0)
                  .m_171481_(1.0F, -6.8F, -2.9F, 2.0F, 5.5F, 1.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-3.0F, -7.3F, -2.6F, 6.0F, 1.2F, 3.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-1.5F, -1.2F, -3.0F, 3.0F, 1.0F, 1.0F),
              PartPose.m_171423_(0.0F, -7.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The temples sit at x -2.8 and 2.8 on mask. They share 0.2 as the first rotation value and
      // take -0.25 and 0.25 as the sixth.
      mask.m_171599_(
          "temple-1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.6F, -4.0F, -1.0F, 1.2F, 5.0F, 2.0F),
          PartPose.m_171423_(-2.8F, -5.0F, 1.0F, 0.2F, 0.0F, -0.25F));

      mask.m_171599_(
          "temple1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.6F, -4.0F, -1.0F, 1.2F, 5.0F, 2.0F),
          PartPose.m_171423_(2.8F, -5.0F, 1.0F, 0.2F, 0.0F, 0.25F));

      // shinL copies legL's pose (-2, 8, 0), which keeps the shin plates aligned with the shell
      // leg even though they live in a different layer.
      plates.m_171599_(
          "shinL",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -1.6F, 2.6F, 2.5F, 1.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, 8.0F, -1.5F, 2.0F, 5.0F, 1.0F),
          PartPose.m_171423_(-2.0F, 8.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // shoulderL uses the same pose as armL and has no children, unlike armL, which carries the
      // elbow chain.
      plates.m_171599_(
          "shoulderL",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -2.0F, -2.0F, 4.0F, 3.5F, 4.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.5F, -3.2F, -1.5F, 3.0F, 1.2F, 3.0F),
          PartPose.m_171423_(-5.0F, -5.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Right shin, copying legR's pose (2, 8, 0).
      plates.m_171599_(
          "shinR",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.3F, 4.5F, -1.6F, 2.6F, 2.5F, 1.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, 8.0F, -1.5F, 2.0F, 5.0F, 1.0F),
          PartPose.m_171423_(2.0F, 8.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Right shoulder plate, copying armR's pose (5, -5, 0).
      plates.m_171599_(
          "shoulderR",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -2.0F, -2.0F, 4.0F, 3.5F, 4.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.5F, -3.2F, -1.5F, 3.0F, 1.2F, 3.0F),
          PartPose.m_171423_(5.0F, -5.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // chest is posed at (0, 0, 0), not at torso's (0, 1, 0). Its cube values are therefore
      // measured from a point one unit off from torso's origin.
      glow.m_171599_(
          "chest",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.45F, -5.0F, -2.0F, 0.9F, 9.0F, 0.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -4.0F, -2.7F, 2.0F, 2.0F, 1.0F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // eyes share head's pose. The first cube starts at -2.5 with width 1.6, ending its span at
      // -0.9, the negative of the second cube's start of 0.9. The third is a 0.6-wide strip
      // starting at -0.3.
      glow.m_171599_(
          "eyes",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.5F, -4.7F, -3.1F, 1.6F, 0.7F, 0.3F)
              .m_171514_(0, 0)
              .m_171481_(0.9F, -4.7F, -3.1F, 1.6F, 0.7F, 0.3F)
              .m_171514_(0, 0)
              .m_171481_(-0.3F, -6.0F, -2.9F, 0.6F, 4.0F, 0.4F),
          PartPose.m_171423_(0.0F, -7.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // handL has an empty builder and exists only to reproduce armL's pose in the glow layer. Its
      // glowing cubes live on its elbow child.
      PartDefinition handL =
          glow.m_171599_(
              "handL",
              CubeListBuilder.m_171558_(),
              PartPose.m_171423_(-5.0F, -5.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // This glow child is named elbow and posed at y 9, like the shell elbow, so its strips sit
      // at the same offset in the same arm chain.
      handL.m_171599_(
          "elbow",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.4F, 2.0F, -1.35F, 0.8F, 5.0F, 0.3F)
              .m_171514_(0, 0)
              .m_171481_(-1.2F, 8.0F, -1.65F, 2.4F, 0.7F, 0.3F),
          PartPose.m_171423_(0.0F, 9.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Right-side twin of handL at x 5, matching armR's pose.
      PartDefinition handR =
          glow.m_171599_(
              "handR",
              CubeListBuilder.m_171558_(),
              PartPose.m_171423_(5.0F, -5.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Same glow strips and elbow pose as under handL, so both arms get matching lights.
      handR.m_171599_(
          "elbow",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.4F, 2.0F, -1.35F, 0.8F, 5.0F, 0.3F)
              .m_171514_(0, 0)
              .m_171481_(-1.2F, 8.0F, -1.65F, 2.4F, 0.7F, 0.3F),
          PartPose.m_171423_(0.0F, 9.0F, 0.0F, -0.0F, 0.0F, -0.0F));
    }

    /** Builds the wisp: tail, four petals turned a quarter apart, and the glowing heart. */
    static void wisp(PartDefinition shell, PartDefinition plates, PartDefinition glow) {
      // tail sits at y 22, between the heart at 20 and tailLight at 24, all on the x = 0, z = 0
      // axis.
      shell.m_171599_(
          "tail",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.75F, 0.0F, -0.75F, 1.5F, 2.0F, 1.5F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, 2.5F, -0.5F, 1.0F, 1.5F, 1.0F),
          PartPose.m_171423_(0.0F, 22.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The four petals sit on a circle of radius 4 around (0, 20, 0), the heart's pose. Petal k
      // is at k × 90 degrees in the x-z plane, and its fifth pose value is -k × π/2. For example,
      // petal1 sits at (0, 20, 4) with -1.570796.
      PartDefinition petal0 =
          plates.m_171599_(
              "petal0",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-1.1F, -3.5F, -0.6F, 2.2F, 6.0F, 1.2F)
                  .m_171514_(0, 0)
                  .m_171481_(-0.7F, -5.0F, -0.5F, 1.4F, 1.5F, 1.0F),
              PartPose.m_171423_(4.0F, 20.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Each petal's tip is a child at the petal's own origin. Its only non-zero pose value is a
      // first rotation of 0.35, which bends it relative to the petal.
      petal0.m_171599_(
          "tip",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.6F, 1.0F, -0.7F, 1.2F, 3.5F, 1.2F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.35F, 0.0F, -0.0F));

      // The vein has an all-zero pose, so its single cube sits in the petal's own frame.
      petal0.m_171599_(
          "vein",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.25F, -2.0F, -0.9F, 0.5F, 3.5F, 0.3F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Second petal, a quarter turn round, at z 4 with a fifth value of -1.570796.
      PartDefinition petal1 =
          plates.m_171599_(
              "petal1",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-1.1F, -3.5F, -0.6F, 2.2F, 6.0F, 1.2F)
                  .m_171514_(0, 0)
                  .m_171481_(-0.7F, -5.0F, -0.5F, 1.4F, 1.5F, 1.0F),
              PartPose.m_171423_(0.0F, 20.0F, 4.0F, -0.0F, -1.570796F, -0.0F));

      // Each petal gets its own tip and vein with identical numbers. The names repeat only under
      // different petals.
      petal1.m_171599_(
          "tip",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.6F, 1.0F, -0.7F, 1.2F, 3.5F, 1.2F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.35F, 0.0F, -0.0F));

      petal1.m_171599_(
          "vein",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.25F, -2.0F, -0.9F, 0.5F, 3.5F, 0.3F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // At 180 degrees the petal sits at x -4 with a fifth value of -3.141593.
      PartDefinition petal2 =
          plates.m_171599_(
              "petal2",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-1.1F, -3.5F, -0.6F, 2.2F, 6.0F, 1.2F)
                  .m_171514_(0, 0)
                  .m_171481_(-0.7F, -5.0F, -0.5F, 1.4F, 1.5F, 1.0F),
              PartPose.m_171423_(-4.0F, 20.0F, 0.0F, -0.0F, -3.141593F, -0.0F));

      petal2.m_171599_(
          "tip",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.6F, 1.0F, -0.7F, 1.2F, 3.5F, 1.2F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.35F, 0.0F, -0.0F));

      petal2.m_171599_(
          "vein",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.25F, -2.0F, -0.9F, 0.5F, 3.5F, 0.3F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // At 270 degrees the petal sits at z -4 with -4.712389. The sequence keeps decreasing
      // instead of wrapping, and -3π/2 describes the same orientation as π/2.
      PartDefinition petal3 =
          plates.m_171599_(
              "petal3",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-1.1F, -3.5F, -0.6F, 2.2F, 6.0F, 1.2F)
                  .m_171514_(0, 0)
                  .m_171481_(-0.7F, -5.0F, -0.5F, 1.4F, 1.5F, 1.0F),
              PartPose.m_171423_(0.0F, 20.0F, -4.0F, -0.0F, -4.712389F, -0.0F));

      petal3.m_171599_(
          "tip",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.6F, 1.0F, -0.7F, 1.2F, 3.5F, 1.2F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.35F, 0.0F, -0.0F));

      petal3.m_171599_(
          "vein",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.25F, -2.0F, -0.9F, 0.5F, 3.5F, 0.3F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // heart is posed at (0, 20, 0), the centre the petals are spread around, with a 3.4 cube and
      // a taller 4.8 bar.
      glow.m_171599_(
          "heart",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.7F, -1.7F, -1.7F, 3.4F, 3.4F, 3.4F)
              .m_171514_(0, 0)
              .m_171481_(-0.7F, -2.4F, -0.7F, 1.4F, 4.8F, 1.4F),
          PartPose.m_171423_(0.0F, 20.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // tailLight sits at y 24, two units beyond tail's 22, and lies in the glow layer rather than
      // the shell.
      glow.m_171599_(
          "tailLight",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.35F, 0.0F, -0.35F, 0.7F, 2.5F, 0.7F)
              .m_171514_(0, 0)
              .m_171481_(-0.2F, 3.0F, -0.2F, 0.4F, 1.2F, 0.4F),
          PartPose.m_171423_(0.0F, 24.0F, 0.0F, -0.0F, 0.0F, -0.0F));
    }

    /** Builds the parasite: body, carapace, six legs and fangs, with glowing sac and antennae. */
    static void parasite(PartDefinition shell, PartDefinition plates, PartDefinition glow) {
      // body, carapace and sac all use pose (0, 22, 0), so their cube values can be compared
      // directly.
      shell.m_171599_(
          "body",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.8F, -1.8F, -3.0F, 3.6F, 2.8F, 6.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.3F, -0.8F, -5.0F, 2.6F, 1.8F, 2.0F),
          PartPose.m_171423_(0.0F, 22.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Three segments step along z, starting at -0.5, 1.1 and 2.7, with the middle one widest at
      // 4.6. A fourth cube call is a 1.2-wide ridge starting at z 1.0 and y -3.5.
      plates.m_171599_(
          "carapace",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.0F, -2.6F, -0.5F, 4.0F, 1.5F, 1.4F)
              .m_171514_(0, 0)
              .m_171481_(-2.3F, -2.9F, 1.1F, 4.6F, 1.8F, 1.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.8F, -2.5F, 2.7F, 3.6F, 1.5F, 1.5F)
              .m_171514_(0, 0)
              .m_171481_(-0.6F, -3.5F, 1.0F, 1.2F, 0.6F, 2.8F),
          PartPose.m_171423_(0.0F, 22.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The legs come in three L/R pairs at z -2, 0 and 2, with L at x -1.7 and R at 1.7. The
      // fifth value fans them: 0.28, 0 and -0.28 down the L side, with the negatives down the R
      // side. The sixth value is -0.13 on every L leg and 0.13 on every R leg.
      plates.m_171599_(
          "leg0L",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-3.0F, -0.35F, -0.35F, 3.0F, 0.7F, 0.7F)
              .m_171514_(0, 0)
              .m_171481_(-3.3F, -0.1F, -0.35F, 0.7F, 1.8F, 0.7F),
          PartPose.m_171423_(-1.7F, 22.0F, -2.0F, -0.0F, 0.28F, -0.13F));

      // The R cube calls start at x 0 and 2.6, where the L ones start at -3.0 and -3.3. The two
      // sides are mirrored in their cube values as well as in their poses.
      plates.m_171599_(
          "leg0R",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(0.0F, -0.35F, -0.35F, 3.0F, 0.7F, 0.7F)
              .m_171514_(0, 0)
              .m_171481_(2.6F, -0.1F, -0.35F, 0.7F, 1.8F, 0.7F),
          PartPose.m_171423_(1.7F, 22.0F, -2.0F, -0.0F, -0.28F, 0.13F));

      // Middle L leg at z 0 with no fifth-value turn, only the shared -0.13 tilt.
      plates.m_171599_(
          "leg1L",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-3.0F, -0.35F, -0.35F, 3.0F, 0.7F, 0.7F)
              .m_171514_(0, 0)
              .m_171481_(-3.3F, -0.1F, -0.35F, 0.7F, 1.8F, 0.7F),
          PartPose.m_171423_(-1.7F, 22.0F, 0.0F, -0.0F, 0.0F, -0.13F));

      plates.m_171599_(
          "leg1R",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(0.0F, -0.35F, -0.35F, 3.0F, 0.7F, 0.7F)
              .m_171514_(0, 0)
              .m_171481_(2.6F, -0.1F, -0.35F, 0.7F, 1.8F, 0.7F),
          PartPose.m_171423_(1.7F, 22.0F, 0.0F, -0.0F, 0.0F, 0.13F));

      plates.m_171599_(
          "leg2L",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-3.0F, -0.35F, -0.35F, 3.0F, 0.7F, 0.7F)
              .m_171514_(0, 0)
              .m_171481_(-3.3F, -0.1F, -0.35F, 0.7F, 1.8F, 0.7F),
          PartPose.m_171423_(-1.7F, 22.0F, 2.0F, -0.0F, -0.28F, -0.13F));

      // Rear R leg at z 2 with a fifth value of 0.28, the negation of leg2L's -0.28.
      plates.m_171599_(
          "leg2R",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(0.0F, -0.35F, -0.35F, 3.0F, 0.7F, 0.7F)
              .m_171514_(0, 0)
              .m_171481_(2.6F, -0.1F, -0.35F, 0.7F, 1.8F, 0.7F),
          PartPose.m_171423_(1.7F, 22.0F, 2.0F, -0.0F, 0.28F, 0.13F));

      // fangs sit at z -5, the same z at which body's second cube call begins. Two long pieces
      // start at x -1.7 and 0.9, and two 0.8 cubes start at -1.2 and 0.4.
      plates.m_171599_(
          "fangs",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.7F, -0.2F, -1.8F, 0.8F, 0.8F, 2.7F)
              .m_171514_(0, 0)
              .m_171481_(0.9F, -0.2F, -1.8F, 0.8F, 0.8F, 2.7F)
              .m_171514_(0, 0)
              .m_171481_(-1.2F, 0.0F, -2.2F, 0.8F, 0.8F, 0.8F)
              .m_171514_(0, 0)
              .m_171481_(0.4F, 0.0F, -2.2F, 0.8F, 0.8F, 0.8F),
          PartPose.m_171423_(0.0F, 22.0F, -5.0F, -0.0F, 0.0F, -0.0F));

      // Besides the main sac block, the second and third cube calls start at z -5.1, just past the
      // -5.0 at which body's second cube begins.
      glow.m_171599_(
          "sac",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.35F, -2.0F, -2.7F, 2.7F, 1.5F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.2F, -0.8F, -5.1F, 0.7F, 0.6F, 0.3F)
              .m_171514_(0, 0)
              .m_171481_(0.5F, -0.8F, -5.1F, 0.7F, 0.6F, 0.3F),
          PartPose.m_171423_(0.0F, 22.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // antennae are the only parasite part not at y 22: their pose is (0, 21, -4). The two
      // upright pieces start at x -1.4 and 1.0.
      glow.m_171599_(
          "antennae",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.4F, -2.5F, -0.3F, 0.4F, 2.5F, 0.4F)
              .m_171514_(0, 0)
              .m_171481_(1.0F, -2.5F, -0.3F, 0.4F, 2.5F, 0.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.4F, -2.7F, -1.0F, 0.4F, 0.4F, 1.0F)
              .m_171514_(0, 0)
              .m_171481_(1.0F, -2.7F, -1.0F, 0.4F, 0.4F, 1.0F),
          PartPose.m_171423_(0.0F, 21.0F, -4.0F, -0.0F, 0.0F, -0.0F));
    }

    /** Builds the anchor pillar: base and face, bracing roots, crown, halo and glowing core. */
    static void anchor(PartDefinition shell, PartDefinition plates, PartDefinition glow) {
      // base is posed at the origin, so its three cube calls carry their heights directly. They
      // start at y 21, 16 and 14, with x and z sizes of 10, 7 and 5 that shrink as y decreases.
      shell.m_171599_(
          "base",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-5.0F, 21.0F, -5.0F, 10.0F, 3.0F, 10.0F)
              .m_171514_(0, 0)
              .m_171481_(-3.5F, 16.0F, -3.5F, 7.0F, 4.0F, 7.0F)
              .m_171514_(0, 0)
              .m_171481_(-2.5F, 14.0F, -2.5F, 5.0F, 2.0F, 5.0F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // lower is posed at y 7, so its cube y values of -2 and -9 land at 5 and -2 in base's terms.
      shell.m_171599_(
          "lower",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-3.5F, -2.0F, -3.5F, 7.0F, 5.0F, 7.0F)
              .m_171514_(0, 0)
              .m_171481_(-2.8F, -9.0F, -2.8F, 5.6F, 5.0F, 5.6F),
          PartPose.m_171423_(0.0F, 7.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The two rails are identical apart from x -3.6 and 3.6, and neither has any rotation.
      shell.m_171599_(
          "rail-1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.7F, -6.0F, -2.0F, 0.9F, 13.0F, 4.0F),
          PartPose.m_171423_(-3.6F, 2.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      shell.m_171599_(
          "rail1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.7F, -6.0F, -2.0F, 0.9F, 13.0F, 4.0F),
          PartPose.m_171423_(3.6F, 2.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // face sits at y -9, the same pose eye uses in glow. Its first two cube calls start at x -4
      // and 1 with width 3.
      shell.m_171599_(
          "face",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-4.0F, -3.0F, -3.0F, 3.0F, 6.0F, 6.0F)
              .m_171514_(0, 0)
              .m_171481_(1.0F, -3.0F, -3.0F, 3.0F, 6.0F, 6.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -4.0F, -3.0F, 2.0F, 2.0F, 6.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, 2.0F, -3.0F, 2.0F, 2.0F, 6.0F),
          PartPose.m_171423_(0.0F, -9.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // roots is an empty grouping part at the origin. Its four braces sit at y 21, the same y at
      // which base's lowest cube call starts.
      PartDefinition roots =
          plates.m_171599_(
              "roots",
              CubeListBuilder.m_171558_(),
              PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The braces use the wisp-petal layout at radius 5: brace k is at k × 90 degrees in x-z with
      // a fifth value of -k × π/2.
      roots.m_171599_(
          "brace0",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.5F, -1.0F, -2.0F, 3.0F, 3.0F, 4.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.0F, -1.0F, 2.0F, 4.0F, 2.0F),
          PartPose.m_171423_(5.0F, 21.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      roots.m_171599_(
          "brace1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.5F, -1.0F, -2.0F, 3.0F, 3.0F, 4.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.0F, -1.0F, 2.0F, 4.0F, 2.0F),
          PartPose.m_171423_(0.0F, 21.0F, 5.0F, -0.0F, -1.570796F, -0.0F));

      roots.m_171599_(
          "brace2",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.5F, -1.0F, -2.0F, 3.0F, 3.0F, 4.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.0F, -1.0F, 2.0F, 4.0F, 2.0F),
          PartPose.m_171423_(-5.0F, 21.0F, 0.0F, -0.0F, -3.141593F, -0.0F));

      roots.m_171599_(
          "brace3",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.5F, -1.0F, -2.0F, 3.0F, 3.0F, 4.0F)
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.0F, -1.0F, 2.0F, 4.0F, 2.0F),
          PartPose.m_171423_(0.0F, 21.0F, -5.0F, -0.0F, -4.712389F, -0.0F));

      // crown at y -19 is held in a variable so its two blades can be attached.
      PartDefinition crown =
          plates.m_171599_(
              "crown",
              CubeListBuilder.m_171558_()
                  .m_171514_(0, 0)
                  .m_171481_(-3.0F, -2.0F, -3.0F, 6.0F, 3.0F, 6.0F)
                  .m_171514_(0, 0)
                  .m_171481_(-2.0F, -4.0F, -2.0F, 4.0F, 2.0F, 4.0F),
              PartPose.m_171423_(0.0F, -19.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The blades at x -3 and 3 take sixth values of -0.22 and 0.22, mirroring each other.
      crown.m_171599_(
          "blade-1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.0F, -2.0F, 2.0F, 7.0F, 4.0F),
          PartPose.m_171423_(-3.0F, -2.0F, 0.0F, -0.0F, 0.0F, -0.22F));

      crown.m_171599_(
          "blade1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-1.0F, -5.0F, -2.0F, 2.0F, 7.0F, 4.0F),
          PartPose.m_171423_(3.0F, -2.0F, 0.0F, -0.0F, 0.0F, 0.22F));

      // halo is an empty part at y -3, and its four shards sit on a radius of 7 around it.
      PartDefinition halo =
          plates.m_171599_(
              "halo",
              CubeListBuilder.m_171558_(),
              PartPose.m_171423_(0.0F, -3.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // The halo shards step by +π/2 in the fifth value, the opposite sign to the roots' braces,
      // and all share a sixth value of 0.25. For example, shard1 at (0, 0, 7) gets 1.570796.
      halo.m_171599_(
          "shard0",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.8F, -2.5F, -1.5F, 1.6F, 5.0F, 3.0F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.5F, -1.0F, 1.0F, 1.0F, 2.0F),
          PartPose.m_171423_(7.0F, 0.0F, 0.0F, -0.0F, 0.0F, 0.25F));

      halo.m_171599_(
          "shard1",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.8F, -2.5F, -1.5F, 1.6F, 5.0F, 3.0F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.5F, -1.0F, 1.0F, 1.0F, 2.0F),
          PartPose.m_171423_(0.0F, 0.0F, 7.0F, -0.0F, 1.570796F, 0.25F));

      halo.m_171599_(
          "shard2",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.8F, -2.5F, -1.5F, 1.6F, 5.0F, 3.0F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.5F, -1.0F, 1.0F, 1.0F, 2.0F),
          PartPose.m_171423_(-7.0F, 0.0F, 0.0F, -0.0F, 3.141593F, 0.25F));

      halo.m_171599_(
          "shard3",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.8F, -2.5F, -1.5F, 1.6F, 5.0F, 3.0F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -3.5F, -1.0F, 1.0F, 1.0F, 2.0F),
          PartPose.m_171423_(0.0F, 0.0F, -7.0F, -0.0F, 4.712389F, 0.25F));

      // eye shares face's pose. Its first and third cube calls are the same 5.6 by 1.0 by 0.4
      // strip, placed at z -3.2 and 2.8. The second is an upright bar at z -3.35.
      glow.m_171599_(
          "eye",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-2.8F, -0.5F, -3.2F, 5.6F, 1.0F, 0.4F)
              .m_171514_(0, 0)
              .m_171481_(-0.5F, -2.0F, -3.35F, 1.0F, 4.0F, 0.5F)
              .m_171514_(0, 0)
              .m_171481_(-2.8F, -0.5F, 2.8F, 5.6F, 1.0F, 0.4F),
          PartPose.m_171423_(0.0F, -9.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // heart is posed at the origin. Its first cube call spans 31 in y starting at -16, and two
      // 3.4 cubes start at y -17.5 and 10.
      glow.m_171599_(
          "heart",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.9F, -16.0F, -0.9F, 1.8F, 31.0F, 1.8F)
              .m_171514_(0, 0)
              .m_171481_(-1.7F, -17.5F, -1.7F, 3.4F, 3.4F, 3.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.7F, 10.0F, -1.7F, 3.4F, 3.4F, 3.4F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0F, 0.0F, -0.0F));

      // Two rune marks sit at z -3.6. Each is an upright 0.7-wide bar with a 3.0-wide crossbar one
      // unit below its start: the first bar starts at y 4 with its crossbar at 5, and the second
      // starts at 17 with its crossbar at 18.
      glow.m_171599_(
          "runes",
          CubeListBuilder.m_171558_()
              .m_171514_(0, 0)
              .m_171481_(-0.35F, 4.0F, -3.6F, 0.7F, 5.0F, 0.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.5F, 5.0F, -3.6F, 3.0F, 0.6F, 0.4F)
              .m_171514_(0, 0)
              .m_171481_(-0.35F, 17.0F, -3.6F, 0.7F, 3.0F, 0.4F)
              .m_171514_(0, 0)
              .m_171481_(-1.5F, 18.0F, -3.6F, 3.0F, 0.6F, 0.4F),
          PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0F, 0.0F, -0.0F));
    }

}
