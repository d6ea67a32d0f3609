/*
 * Models the cube-shaped multiblock that a liquefier or reactor controller belongs to, and checks
 * it block by block. The constructor places the cube behind the controller, so the controller sits
 * at the center of one face; the cube is 3 blocks across for a liquefier and 11 for a reactor.
 * Validation walks the cube in steps limited by a block budget, recording each state and part
 * count, and stops at the first bad block by storing an error and its position; validate runs the
 * whole walk in one call. After a good result, unchanged re-reads a few positions per call against
 * the snapshot to notice later edits.
 */
package net.soltatra.chaosmod.stellar;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public final class StellarStructure {
    public final BlockPos min, max, center;
    public final boolean reactor;
    /**
     * Snapshot of each scanned position in scan order; it covers the whole cube only after a scan
     * finished without failing, which unchanged relies on.
     */
    public final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    public final EnumMap<StellarPart, Integer> counts = new EnumMap<>(StellarPart.class);
    /**
     * An empty error means valid. fail sets it together with problem, and a later fail overwrites
     * both.
     */
    public String error = "";
    public BlockPos problem;
    /**
     * Next position that unchanged will compare, kept between calls so that successive calls sweep
     * the whole cube.
     */
    private int auditCursor;

    public StellarStructure(BlockPos controller, BlockState state) {
        reactor = part(state) == StellarPart.REACTOR_CONTROLLER;
        int half = reactor ? 5 : 1;
        // Example: a reactor controller at (100,64,100) facing north gives center (100,64,105),
        // min (95,59,100) and max (105,69,110), which puts the controller at the center of the
        // cube's north face.
        center = controller.m_5484_(state.m_61143_(StellarBlock.FACING).m_122424_(), half);
        min = center.m_7918_(-half, -half, -half);
        max = center.m_7918_(half, half, half);
    }

    public static StellarPart part(BlockState state) {
        return state.m_60734_() instanceof StellarBlock block ? block.part : null;
    }

    public boolean valid() { return error.isEmpty(); }
    public int size() { return reactor ? 11 : 3; }
    public int count(StellarPart part) { return counts.getOrDefault(part, 0); }
    public boolean contains(BlockPos pos) {
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_() && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }
    /**
     * Block bounds are shifted right by 4 to get chunk coordinates, which also floors correctly
     * for negative positions.
     */
    public boolean containsChunk(int chunkX, int chunkZ) {
        return chunkX >= min.m_123341_() >> 4 && chunkX <= max.m_123341_() >> 4 && chunkZ >= min.m_123343_() >> 4 && chunkZ <= max.m_123343_() >> 4;
    }
    /**
     * Returns false as soon as any chunk column that the box overlaps is missing from the level.
     */
    public boolean loaded(Level level) {
        for (int x = min.m_123341_() >> 4; x <= max.m_123341_() >> 4; x++)
            for (int z = min.m_123343_() >> 4; z <= max.m_123343_() >> 4; z++)
                if (!level.m_7232_(x, z)) return false;
        return true;
    }

    private StellarStructure fail(String message, BlockPos pos) {
        error = message;
        problem = pos;
        return this;
    }

    /**
     * Edges (exposed 2) and corners (exposed 3) accept only casing. Face blocks may be any shell
     * part of the matching kind or a shared one, and glass parts are allowed only in a reactor.
     */
    public static boolean allowedShell(boolean reactor, int exposed, BlockState actual) {
        StellarPart part = part(actual);
        return part != null && part.shell() && (part.shared() || part.reactor() == reactor)
                && (exposed == 1 || part == StellarPart.CASING) && (reactor || !part.glass());
    }

    /**
     * Non-controller states pass. A controller must sit at the center of the face it points out
     * of; for a reactor facing north, that is local (5,5,0).
     */
    public static boolean controllerAt(boolean reactor, BlockPos local, BlockState state) {
        StellarPart part = part(state);
        if (part == null || !part.controller()) return true;
        int half = reactor ? 5 : 1;
        Direction outward = state.m_61143_(StellarBlock.FACING);
        return local.equals(new BlockPos(half, half, half).m_5484_(outward, half));
    }

    /**
     * A finished scan fails unless it found at least one of each listed port.
     */
    public static StellarPart[] requiredPorts(boolean reactor) {
        return reactor
                ? new StellarPart[] {StellarPart.FLUID_PORT, StellarPart.REACTOR_ENERGY_PORT, StellarPart.STABILIZER_PORT}
                : new StellarPart[] {StellarPart.LIQUEFIER_ITEM_PORT, StellarPart.FLUID_PORT,
                        StellarPart.LIQUEFIER_ENERGY_PORT, StellarPart.STABILIZER_PORT};
    }

    public static final class Validation {
        public final StellarStructure result;
        private final BlockPos controller;
        private final Direction front;
        private int cursor;
        /**
         * The two interior flags record whether every interior block seen so far matches the fixed
         * layout, or the layout rotated to the controller's facing. Once a flag turns false, it
         * stays false.
         */
        private boolean done, legacyInterior = true, orientedInterior = true;
        public Validation(BlockPos controller, BlockState state) {
            this.controller = controller;
            front = state.m_61143_(StellarBlock.FACING);
            result = new StellarStructure(controller, state);
        }
        public boolean done() { return done; }
        public boolean valid() { return done && result.valid(); }
        /**
         * Checks up to budget positions per call and resumes at cursor on the next call; once done
         * is set, further calls do nothing.
         */
        public void step(Level level, int budget) {
            if (done) return;
            int size = result.size();
            int total = size * size * size;
            while (budget-- > 0 && cursor < total) {
                int index = cursor++;
                // x varies fastest, then z, then y, so the cube is read layer by layer from the
                // bottom. For size 3, index 5 gives x=2, z=1, y=0.
                int x = index % size, z = index / size % size, y = index / (size * size);
                BlockPos pos = result.min.m_7918_(x, y, z);
                // An unloaded position ends the scan as a failure instead of being read.
                if (!level.m_46805_(pos)) { result.fail("unloaded", pos); done = true; return; }
                BlockState actual = level.m_8055_(pos);
                StellarPart part = part(actual);
                // The state is recorded before the check, so a failing position also ends up in
                // the snapshot.
                result.states.put(pos, actual);
                // Number of outer faces this position lies on; 0 means interior.
                int exposed = (x == 0 || x == size - 1 ? 1 : 0) + (y == 0 || y == size - 1 ? 1 : 0) + (z == 0 || z == size - 1 ? 1 : 0);
                boolean ok;
                if (exposed > 0) {
                    ok = allowedShell(result.reactor, exposed, actual)
                            && controllerAt(result.reactor, new BlockPos(x, y, z), actual)
                            && (part == null || !part.controller() || pos.equals(controller));
                } else {
                    legacyInterior &= matchesInterior(requiredInterior(result.reactor, x, y, z), actual);
                    orientedInterior &= matchesInterior(requiredInterior(result.reactor, x, y, z, front), actual);
                    // An interior that mixes the two layouts fails: it passes only while at least
                    // one layout has matched every interior block so far.
                    ok = legacyInterior || orientedInterior;
                }
                if (!ok) { result.fail(exposed > 0 ? "shell" : "interior", pos); done = true; return; }
                if (part != null) result.counts.merge(part, 1, Integer::sum);
            }
            // Part totals are checked only after the last position. The ports check runs after the
            // controller check, so when both fail, the error reads ports.
            if (cursor == total) {
                done = true;
                if (result.count(result.reactor ? StellarPart.REACTOR_CONTROLLER : StellarPart.LIQUEFIER_CONTROLLER) != 1)
                    result.fail("controller", controller);
                for (StellarPart port : requiredPorts(result.reactor))
                    if (result.count(port) < 1) result.fail("ports", controller);
            }
        }
    }

    private static boolean matchesInterior(StellarPart expected, BlockState actual) {
        // A null expectation means the position must be air.
        return expected == null ? actual.m_60795_() : part(actual) == expected;
    }

    /**
     * Maps a position in the controller's frame onto the fixed layout, so the same layout can be
     * built facing any horizontal direction. North and vertical facings use the layout unrotated.
     */
    public static StellarPart requiredInterior(boolean reactor, int x, int y, int z, Direction front) {
        int half = reactor ? 5 : 1;
        // Rotate the local position around the vertical axis so the layout follows the controller's facing.
        var inverse = switch (front) {
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.CLOCKWISE_90;
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
        // x and z are shifted so the cube's vertical axis passes through the origin, then rotated
        // and shifted back, while y is untouched. With front SOUTH, local (2,2,5) becomes (8,2,5),
        // a field emitter spot.
        BlockPos rotated = new BlockPos(x - half, y, z - half).m_7954_(inverse).m_7918_(half, 0, half);
        return requiredInterior(reactor, rotated.m_123341_(), rotated.m_123342_(), rotated.m_123343_());
    }

    public static StellarStructure validate(Level level, BlockPos controller, BlockState state) {
        Validation validation = new Validation(controller, state);
        // One call with an unbounded budget finishes the scan unless it fails first.
        validation.step(level, Integer.MAX_VALUE);
        return validation.result;
    }

    /**
     * The liquefier interior holds only the liquefaction core at its center. The reactor interior
     * holds the core at (5,1,5), eight field emitters on each of layers 2 and 8, eight emitter
     * supports on each of those layers, and five containment coils: four around the middle of
     * layer 5 and one at (5,9,5). Every other interior position must be air.
     */
    public static StellarPart requiredInterior(boolean reactor, int x, int y, int z) {
        if (!reactor) return x == 1 && y == 1 && z == 1 ? StellarPart.LIQUEFACTION_CORE : null;
        if (x == 5 && y == 1 && z == 5) return StellarPart.REACTOR_CORE;
        // The emitters sit on the grid x and z in {2,5,8}, leaving out the center column at (5,5).
        boolean emitterXZ = (x == 2 || x == 5 || x == 8) && (z == 2 || z == 5 || z == 8)
                && !(x == 5 && z == 5);
        if ((y == 2 || y == 8) && emitterXZ) return StellarPart.FIELD_EMITTER;
        // Supports sit at x,z = (1,5), (9,5), (5,1), (5,9), (2,1), (8,1), (2,9) and (8,9).
        if ((y == 2 || y == 8) && ((Math.abs(x - 5) == 4 && z == 5) || (x == 5 && Math.abs(z - 5) == 4)
                || (Math.abs(x - 5) == 3 && Math.abs(z - 5) == 4)))
            return StellarPart.EMITTER_SUPPORT;
        if (y == 5 && z == 5 && (x == 1 || x == 9)) return StellarPart.CONTAINMENT_COIL;
        if (x == 5 && y == 5 && (z == 1 || z == 9)) return StellarPart.CONTAINMENT_COIL;
        if (x == 5 && y == 9 && z == 5) return StellarPart.CONTAINMENT_COIL;
        return null;
    }

    /**
     * An invalid structure counts as unchanged because there is nothing to watch, while any
     * unloaded chunk counts as a change. Each call compares at most samples positions against the
     * snapshot, so one full pass over a reactor's 1331 positions takes 1331 divided by samples
     * calls, rounded up; samples of zero or less checks nothing.
     */
    public boolean unchanged(Level level, int samples) {
        if (!valid()) return true;
        if (!loaded(level)) return false;
        int size = size(), total = size * size * size;
        for (int i = 0; i < Math.min(samples, total); i++) {
            int index = auditCursor;
            auditCursor = (auditCursor + 1) % total;
            BlockPos pos = min.m_7918_(index % size, index / size % size, index / (size * size));
            if (!Objects.equals(states.get(pos), level.m_8055_(pos))) return false;
        }
        return true;
    }
}
