/*
 * Derives continuous optical points for the Devourer from DevourerStructure.TEMPLATE: the group-0
 * air cavity box, the casing box and its centre, eight anchor emitters just outside their plates,
 * and an intake emitter. The static fields are computed once at class load in declaration order,
 * and anchors() reads CENTER, so that order cannot change. worldPoint and rotate carry
 * template-local points into the world around a placed terminal, and renderBounds gives a box
 * around the whole blueprint in any rotation.
 */
package net.soltatra.chaosmod.devourer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Derived ignition optics for the accepted physical Devourer structure. */
public final class DevourerVisualGeometry {
    /** Three times the geometry validated for both enclosed effects. */
    public static final float EFFECT_SCALE = 3.0F;

    /** Conservative template-local bound of the larger spheres around the optical centre. */
    public static final double EFFECT_ENVELOPE_RADIUS = 8.5D;

    /** Offset beyond a block face so the emitter and the surface are not coplanar. */
    private static final double SURFACE_CLEARANCE = 0.015D;

    /**
     * group is 0 to 7; support is the plate block the emitter sits against; facing is the
     * horizontal direction toward the centre; local is the emitter point in template coordinates.
     */
    public record Anchor(int group, BlockPos support, Direction facing, Vec3 local) {}

    private static final AABB CAVITY = cavity();
    private static final AABB CONTAINMENT_BOUNDS = containmentBounds();
    /**
     * Must stay after CONTAINMENT_BOUNDS and before ANCHORS: a static initializer reads fields
     * declared above it, and anchors() uses CENTER.
     */
    private static final Vec3 CENTER = CONTAINMENT_BOUNDS.m_82399_();
    private static final List<Anchor> ANCHORS = anchors();

    private DevourerVisualGeometry() {}

    public static AABB localCavity() {
        return CAVITY;
    }

    public static AABB localContainmentBounds() {
        return CONTAINMENT_BOUNDS;
    }

    public static Vec3 localCenter() {
        return CENTER;
    }

    /**
     * Unmodifiable, since anchors() returns List.copyOf.
     */
    public static List<Anchor> anchorEmitters() {
        return ANCHORS;
    }

    public static Vec3 localIntake() {
        DevourerStructure.Template template = DevourerStructure.TEMPLATE;
        // The +0.5 on each axis puts the point at the intake block's centre.
        return new Vec3(template.intakeX() + 0.5D, template.intakeY() + 0.5D, template.intakeZ() + 0.5D);
    }

    public static Vec3 localIntakeEmitter() {
        Vec3 intake = localIntake();
        Vec3 toward = localCenter().m_82546_(intake);
        // m_122372_ picks a Direction from the intake-to-centre vector; all three step components
        // are applied below, so unlike anchors() a vertical facing would move the point
        // vertically.
        Direction facing = Direction.m_122372_((float) toward.f_82479_, (float) toward.f_82480_, (float) toward.f_82481_);
        return intake.m_82520_(
                facing.m_122429_() * (0.5D + SURFACE_CLEARANCE),
                facing.m_122430_() * (0.5D + SURFACE_CLEARANCE),
                facing.m_122431_() * (0.5D + SURFACE_CLEARANCE)
        );
    }

    public static Vec3 worldPoint(BlockPos terminal, Rotation rotation, Vec3 local) {
        DevourerStructure.Template template = DevourerStructure.TEMPLATE;
        // Offset from the template terminal's column centre at its floor height; y gets no +0.5,
        // so vertical positions pass through shifted only by whole blocks.
        Vec3 relative = local.m_82492_(template.terminalX() + 0.5D, template.terminalY(), template.terminalZ() + 0.5D);
        Vec3 origin = new Vec3(terminal.m_123341_() + 0.5D, terminal.m_123342_(), terminal.m_123343_() + 0.5D);
        return origin.m_82549_(rotate(relative, rotation));
    }

    /** Rotates a template-local offset around the vertical axis. */
    public static Vec3 rotate(Vec3 vector, Rotation rotation) {
        // With components (a, b, c), CLOCKWISE_90 gives (-c, b, a), CLOCKWISE_180 (-a, b, -c),
        // COUNTERCLOCKWISE_90 (c, b, -a); for example (2, 5, 3) becomes (-3, 5, 2) under
        // CLOCKWISE_90.
        return switch (rotation) {
            case NONE -> vector;
            case CLOCKWISE_90 -> new Vec3(-vector.f_82481_, vector.f_82480_, vector.f_82479_);
            case CLOCKWISE_180 -> new Vec3(-vector.f_82479_, vector.f_82480_, -vector.f_82481_);
            case COUNTERCLOCKWISE_90 -> new Vec3(vector.f_82481_, vector.f_82480_, -vector.f_82479_);
        };
    }

    /** Conservative world bounds from the full rotation-independent local blueprint extent. */
    public static AABB renderBounds(BlockPos terminal, Rotation rotation) {
        DevourerStructure.Template t = DevourerStructure.TEMPLATE;
        // Opposite corner blocks of the template are mapped and sorted per axis, since rotation
        // can swap which one is smaller.
        BlockPos a = DevourerStructure.localToWorld(terminal, rotation, 0, 0, 0);
        BlockPos b = DevourerStructure.localToWorld(terminal, rotation, t.width() - 1,
                t.height() - 1, t.length() - 1);
        // The +1 on the maxima covers the full last block; the 0.75 margin passed to m_82400_
        // exceeds the 0.015 by which emitters sit outside edge blocks.
        return new AABB(
                Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_()),
                Math.max(a.m_123341_(), b.m_123341_()) + 1, Math.max(a.m_123342_(), b.m_123342_()) + 1,
                Math.max(a.m_123343_(), b.m_123343_()) + 1
        ).m_82400_(0.75D);
    }

    private static AABB cavity() {
        // Sentinels stay at MAX_VALUE when no group-0 air exists, which the check below turns into
        // an exception.
        var minimum = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };
        var maximum = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
        for (var air : DevourerStructure.TEMPLATE.requiredAir()) {
            if (air.group() != 0) continue;
            minimum[0] = Math.min(minimum[0], air.x()); minimum[1] = Math.min(minimum[1], air.y()); minimum[2] = Math.min(minimum[2], air.z());
            maximum[0] = Math.max(maximum[0], air.x()); maximum[1] = Math.max(maximum[1], air.y()); maximum[2] = Math.max(maximum[2], air.z());
        }
        if (minimum[0] == Integer.MAX_VALUE) throw new IllegalStateException("Devourer blueprint has no singularity air cavity");
        // Maxima get +1 so the box spans whole blocks; air at x 45 to 51 gives a box from 45 to
        // 52, seven blocks wide.
        return new AABB(minimum[0], minimum[1], minimum[2], maximum[0] + 1, maximum[1] + 1, maximum[2] + 1);
    }

    private static AABB containmentBounds() {
        var minimum = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };
        var maximum = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
        for (var block : DevourerStructure.TEMPLATE.blocks()) {
            // Same sentinel and +1 scheme as cavity(), over CASING blocks; the box centre becomes
            // CENTER.
            if (block.part() != DevourerPart.CASING) continue;
            minimum[0] = Math.min(minimum[0], block.x()); minimum[1] = Math.min(minimum[1], block.y()); minimum[2] = Math.min(minimum[2], block.z());
            maximum[0] = Math.max(maximum[0], block.x()); maximum[1] = Math.max(maximum[1], block.y()); maximum[2] = Math.max(maximum[2], block.z());
        }
        if (minimum[0] == Integer.MAX_VALUE) throw new IllegalStateException("Devourer blueprint has no containment rings");
        return new AABB(minimum[0], minimum[1], minimum[2], maximum[0] + 1, maximum[1] + 1, maximum[2] + 1);
    }

    private static List<Anchor> anchors() {
        var result = new ArrayList<Anchor>(8);
        // Exactly groups 0 to 7 are read; any group with no anchor blocks stops class loading with
        // an exception.
        for (int group = 0; group < 8; ++group) {
            int maximumY = Integer.MIN_VALUE;
            for (var block : DevourerStructure.TEMPLATE.blocks()) {
                if (block.part() == DevourerPart.ANCHOR && block.group() == group) maximumY = Math.max(maximumY, block.y());
            }
            if (maximumY == Integer.MIN_VALUE) throw new IllegalStateException("Missing Devourer anchor group " + group);
            // The plate is the layer one below the group's topmost anchor block.
            int platformY = maximumY - 1;

            int minimumX = Integer.MAX_VALUE;
            int minimumZ = Integer.MAX_VALUE;
            int maximumX = Integer.MIN_VALUE;
            int maximumZ = Integer.MIN_VALUE;
            for (var block : DevourerStructure.TEMPLATE.blocks()) {
                if (block.part() != DevourerPart.ANCHOR || block.group() != group || block.y() != platformY) continue;
                minimumX = Math.min(minimumX, block.x()); maximumX = Math.max(maximumX, block.x());
                minimumZ = Math.min(minimumZ, block.z()); maximumZ = Math.max(maximumZ, block.z());
            }
            if (minimumX == Integer.MAX_VALUE) throw new IllegalStateException("Missing Devourer emitter plate " + group);

            // Plate centre from its block extent: blocks 10 to 12 give 11.5, blocks 10 to 11 give
            // 11.0.
            double centerX = (minimumX + maximumX + 1) / 2.0D;
            double centerZ = (minimumZ + maximumZ + 1) / 2.0D;
            double deltaX = CENTER.f_82479_ - centerX;
            double deltaZ = CENTER.f_82481_ - centerZ;
            Direction facing;
            // The larger horizontal distance to CENTER picks the axis, ties going to x; a zero
            // distance on the chosen axis gives EAST or SOUTH.
            if (Math.abs(deltaX) >= Math.abs(deltaZ)) facing = deltaX >= 0.0D ? Direction.EAST : Direction.WEST;
            else facing = deltaZ >= 0.0D ? Direction.SOUTH : Direction.NORTH;

            // Along the facing axis the support is the plate's edge block nearest the centre; on
            // the other axis it is floor(centre), the middle block for odd widths (11.5 gives 11)
            // and the upper of the two middle blocks for even ones (11.0 gives 11).
            int supportX = facing == Direction.EAST ? maximumX : facing == Direction.WEST ? minimumX : (int) Math.floor(centerX);
            int supportZ = facing == Direction.SOUTH ? maximumZ : facing == Direction.NORTH ? minimumZ : (int) Math.floor(centerZ);
            BlockPos support = new BlockPos(supportX, platformY, supportZ);
            // Moves from the support block centre by half a block plus SURFACE_CLEARANCE along the
            // horizontal facing, with no vertical offset.
            Vec3 local = Vec3.m_82512_(support).m_82520_(facing.m_122429_() * (0.5D + SURFACE_CLEARANCE), 0.0D,
                    facing.m_122431_() * (0.5D + SURFACE_CLEARANCE));
            result.add(new Anchor(group, support, facing, local));
        }
        return List.copyOf(result);
    }
}
