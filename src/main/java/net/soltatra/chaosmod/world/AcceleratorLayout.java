/*
 * Checks and maps the 7x7 accelerator ring around a central rod. validate() reads every cell of
 * the square through the given function and returns the first Error, using ports() for each
 * piece's open sides. orbit() and injection() turn a travelled distance into a world position at
 * BEAM_HEIGHT, and all of these find the centre through center().
 */
package net.soltatra.chaosmod.world;

import java.util.EnumSet;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Geometry, adjacency, validation and particle mapping for the 7x7 collider loop. */
public final class AcceleratorLayout {
    /**
     * PERIMETER equals the 24 edge cells of a 7x7 square (49 minus the 5x5 interior), so one orbit
     * lap is 24 blocks.
     */
    public static final int RADIUS = 3; public static final int PERIMETER = 24; public static final double BEAM_HEIGHT = 5D / 16D;
    public enum Kind { AIR, STRAIGHT, CORNER, INPUT, ROD, OTHER }
    public record Piece(Kind kind, Direction facing) {}
    public enum Error { NONE, MISSING_ROD, BROKEN_LOOP, WRONG_DIRECTION, EXTRA_INPUT, BLOCKED_INTERIOR }

    private AcceleratorLayout() {}

    public static EnumSet<Direction> ports(Piece piece) {
        // A null facing, or one failing the m_122434_().m_122479_() check, yields no ports, so
        // validate() reports WRONG_DIRECTION.
        Direction facing = piece.facing(); if (facing == null || !facing.m_122434_().m_122479_()) return EnumSet.noneOf(Direction.class);
        return switch (piece.kind()) {
            case STRAIGHT -> EnumSet.of(facing, facing.m_122424_());
            case CORNER -> EnumSet.of(facing, facing.m_122428_());
            case INPUT -> EnumSet.of(facing, facing.m_122424_(), facing.m_122428_());
            default -> EnumSet.noneOf(Direction.class);
        };
    }

    public static BlockPos center(BlockPos input, Direction facing) { return input.m_5484_(facing.m_122428_(), RADIUS); }

    public static Error validate(BlockPos input, Direction facing, Function<BlockPos, Piece> read) {
        if (facing == null || !facing.m_122434_().m_122479_()) return Error.WRONG_DIRECTION;
        BlockPos center = center(input, facing); if (read.apply(center).kind() != Kind.ROD) return Error.MISSING_ROD;
        // Cells are scanned by x and then z, so the first problem in that order is returned.
        // Interior cells must be AIR.
        for (int x = -RADIUS; x <= RADIUS; x++) for (int z = -RADIUS; z <= RADIUS; z++) {
            if ((x == 0 && z == 0)) continue;
            BlockPos pos = center.m_7918_(x, 0, z); Piece piece = read.apply(pos);
            boolean edgeX = Math.abs(x) == RADIUS, edgeZ = Math.abs(z) == RADIUS;
            if (!edgeX && !edgeZ) { if (piece.kind() != Kind.AIR) return Error.BLOCKED_INTERIOR; continue; }
            if (piece.kind() == Kind.INPUT && !pos.equals(input)) return Error.EXTRA_INPUT;
            Kind expected = pos.equals(input) ? Kind.INPUT : edgeX && edgeZ ? Kind.CORNER : Kind.STRAIGHT;
            if (piece.kind() != expected) return Error.BROKEN_LOOP;
            // Corner ports point inward. For example, the corner at x=-3, z=-3 needs EAST and
            // SOUTH to reach (-2,-3) and (-3,-2); side cells need ports along their side.
            EnumSet<Direction> expectedPorts = edgeX && edgeZ ? EnumSet.of(x < 0 ? Direction.EAST : Direction.WEST, z < 0 ? Direction.SOUTH : Direction.NORTH) : edgeX ? EnumSet.of(Direction.NORTH, Direction.SOUTH) : EnumSet.of(Direction.EAST, Direction.WEST);
            // The input also needs a port on facing.m_122428_(), the direction center() uses to
            // reach the rod.
            if (pos.equals(input)) expectedPorts.add(facing.m_122428_());
            if (!ports(piece).equals(expectedPorts)) return Error.WRONG_DIRECTION;
        }
        return Error.NONE;
    }

    public static Vec3 orbit(BlockPos input, Direction facing, double distance) {
        BlockPos center = center(input, facing); int dx = input.m_123341_() - center.m_123341_(), dz = input.m_123343_() - center.m_123343_();
        // start is the input's place on the ring walk: west side 3-z, north 9+x, east 15+z, south
        // 21-x. For example, dx=0, dz=3 gives 21; distance 5 then wraps to t=2, giving x=-3, z=1.
        double start = dx == -RADIUS ? RADIUS - dz : dz == -RADIUS ? 3*RADIUS+dx : dx == RADIUS ? 5*RADIUS+dz : 7*RADIUS-dx;
        double t = ((start + distance) % PERIMETER + PERIMETER) % PERIMETER; double x, z;
        if (t < RADIUS * 2) { x = -RADIUS; z = RADIUS - t; }
        else if (t < RADIUS * 4) { x = -RADIUS + (t - RADIUS * 2); z = -RADIUS; }
        else if (t < RADIUS * 6) { x = RADIUS; z = -RADIUS + (t - RADIUS * 4); }
        else { x = RADIUS - (t - RADIUS * 6); z = RADIUS; }
        return new Vec3(center.m_123341_() + .5 + x, center.m_123342_() + BEAM_HEIGHT, center.m_123343_() + .5 + z);
    }

    public static Vec3 injection(BlockPos input, Direction facing, double distance) {
        // Distance is clamped to 0..RADIUS, the same number of steps center() takes along this
        // direction.
        Direction outward = facing.m_122428_(); double d = Math.max(0, Math.min(RADIUS, distance));
        return new Vec3(input.m_123341_() + .5 + outward.m_122429_() * d, input.m_123342_() + BEAM_HEIGHT, input.m_123343_() + .5 + outward.m_122431_() * d);
    }
}
