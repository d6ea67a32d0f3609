/*
 * Detects and validates a cubic Nova reactor around a controller block, then keeps a snapshot of
 * it for cheap rechecks. Validation first looks for the cube: for each of six candidate faces,
 * trying the controller's front first, it measures a square of shell blocks around the controller
 * and requires a core block at the resulting middle. It then walks every cell of the cube under a
 * step budget, sorting shell, ports, rods and channels. At the end it builds a NovaReactorLayout
 * and wraps it in a NovaReactorStructure holding packed positions, state keys, chunks and a
 * fingerprint hash, which unchanged and loaded later compare against the level.
 */
package net.soltatra.chaosmod.block.entity;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.NovaReactorPortBlock;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class NovaReactorStructure {
    public static final int[] SIZES = {3, 5, 7, 9, 11, 13};
    /**
     * Capacity for each entry of SIZES, at the same index: size 3 gives 1 and size 13 gives 40.
     */
    private static final int[] BENCHMARK_UNITS = {1, 3, 7, 14, 25, 40};

    /**
     * units comes from capacityUnits(size); for size 3 the coolant and control counts are forced
     * to 1 whatever the scan found.
     */
    public final int size, units, fuelRods, coolantChannels, controlRods;
    public final BlockPos center;
    public final NovaReactorLayout layout;
    public final long fingerprint;
    public final List<BlockPos> ports;
    public final Set<BlockPos> portSet;
    /**
     * positions and states are parallel lists, so index i pairs a packed position with the state
     * key recorded for it; cursor is where unchanged resumes its round-robin check.
     */
    private final LongArrayList positions;
    private final long[] chunks;
    private final IntArrayList states;
    private int cursor;

    private NovaReactorStructure(Validation v, NovaReactorLayout layout) {
        size = v.size;
        units = capacityUnits(size);
        center = v.center;
        this.layout = layout;
        fuelRods = layout.fuelColumns;
        // Size 3 has no room for separate components, so it reports exactly one channel and one
        // rod.
        coolantChannels = size == 3 ? 1 : v.coolantCount;
        controlRods = size == 3 ? 1 : v.controls.size();
        ports = List.copyOf(v.ports);
        portSet = Set.copyOf(ports);
        positions = v.positions;
        states = v.states;
        // Converts the scanner's set of packed chunk keys to a primitive array for the loop in
        // loaded.
        chunks = v.chunks.stream().mapToLong(Long::longValue).toArray();
        fingerprint = v.hash;
    }

    /**
     * Sizes up to 13 index the table: size 7 gives (7-3)/2 = 2 and so 7 units. An even size rounds
     * down, so 4 gives index 0. Larger sizes scale with the cube of size-2 against 11³ = 1331:
     * size 15 gives t = 13, 40·2197/1331 ≈ 66.0, so 66. The result never drops below 40 and is
     * clamped to int range.
     */
    public static int capacityUnits(int size) {
        if (size <= 13) return BENCHMARK_UNITS[Math.max(0, (size - 3) / 2)];
        long t = Math.max(1, size - 2);
        return (int) Math.min(Integer.MAX_VALUE, Math.max(40, Math.round(40.0 * t * t * t / 1331.0)));
    }

    /**
     * Usable units are capped by both capacity and the smaller of the fuel and covered column
     * counts. Only filled, non-integrated layouts get a bonus factor of (size-2)/11, which is at
     * least 1; size 24 gives 22/11 = 2, and any size up to 13 gives 1.
     */
    public double supportedUnits() {
        double columns = Math.min(layout.fuelColumns, layout.coveredColumns);
        if (layout.integrated || !layout.filled) return Math.min(units, columns);
        return Math.min(units, columns) * Math.max(1.0, (size - 2) / 11.0);
    }

    public long maxGenerationLong() {
        // Each supported unit is worth 1.6E07, and the product goes through
        // NovaReactorScale.saturate to become a long.
        return NovaReactorScale.saturate(supportedUnits() * 1.6E07);
    }

    public int maxGeneration() {
        return NovaReactorScale.integer(maxGenerationLong());
    }

    public boolean contains(BlockPos pos) {
        // r is the half-width, so a size 7 cube spans the center's value ±3 in each of the three
        // compared coordinates. The long casts keep the subtraction from overflowing.
        int r = size / 2;
        return Math.abs(pos.m_123341_() - (long) center.m_123341_()) <= r
            && Math.abs(pos.m_123342_() - (long) center.m_123342_()) <= r
            && Math.abs(pos.m_123343_() - (long) center.m_123343_()) <= r;
    }

    public boolean loaded(Level level) {
        for (long pos : chunks) {
            // Each chunk key holds one value in its high 32 bits and one in its low 32 bits;
            // shifting each back left by 4 gives a block position to test with m_46805_.
            if (!level.m_46805_(new BlockPos(((int) (pos >> 32)) << 4, center.m_123342_(), ((int) pos) << 4))) return false;
        }
        return true;
    }

    public boolean unchanged(Level level) {
        // An audit-only scan records no positions, so its structure never passes this check. The
        // core must still sit at the center before any sampling.
        if (positions.isEmpty() || !loaded(level) || !level.m_8055_(center).m_60713_(ModBlocks.NOVA_REACTOR_CORE.get())) return false;
        int budget = ReactorExpansionContent.CACHE_CHECKS.get();
        // Only up to CACHE_CHECKS cells are compared per call, continuing where the last call
        // stopped. With 27 positions and a budget of 10, successive calls check 0–9, then 10–19,
        // then 20–26 and 0–2.
        for (int i = 0; i < Math.min(budget, positions.size()); i++) {
            int index = cursor; cursor = (cursor + 1) % positions.size();
            if (stateKey(level.m_8055_(BlockPos.m_122022_(positions.getLong(index)))) != states.getInt(index)) return false;
        }
        return true;
    }

    public static boolean chamber(BlockState state) { return state.m_60713_(ReactorExpansionContent.CHAMBER.get()); }
    /**
     * Forces the OUTPUT property to false, so toggling a port's output neither changes its state
     * key nor breaks the cached check.
     */
    private static BlockState structuralState(BlockState state) {
        return state.m_61138_(NovaReactorPortBlock.OUTPUT) ? state.m_61124_(NovaReactorPortBlock.OUTPUT, false) : state;
    }
    private static int stateKey(BlockState state) { return Block.m_49956_(structuralState(state)); }
    /**
     * The fingerprint hashes the state's text with the output flag removed, so the hash depends on
     * the state's text instead of the numeric id used by stateKey.
     */
    private static int fingerprintKey(BlockState state) { return structuralState(state).toString().replace(",output=false", "").hashCode(); }

    public static NovaReactorStructure detect(Level level, BlockPos controller, Direction front) {
        return detect(level, controller, front, false, false);
    }

    public static NovaReactorStructure detect(Level level, BlockPos controller, Direction front, boolean allowLegacy) {
        return detect(level, controller, front, allowLegacy, false);
    }

    /**
     * A single advance of 8192 steps is run. If the scan has not finished within those steps,
     * result is still null, which looks the same as a failed detection.
     */
    public static NovaReactorStructure detect(Level level, BlockPos controller, Direction front, boolean allowLegacy, boolean spatial) {
        Validation validation = new Validation(level, controller, front, allowLegacy, spatial);
        validation.advance(8192);
        return validation.result;
    }

    /** Incremental Nova reactor scanner and validator. */
    public static final class Validation {
        private final Level level; private final BlockPos controller; private final boolean legacy;
        private final boolean spatial;
        /**
         * normals lists the candidate faces; for the current one, ray picks one of four tangent
         * directions and distance is the step along it. spans holds the shell length found on each
         * ray.
         */
        private final Direction[] normals; private int candidate, ray, distance = 1; private final int[] spans = new int[4];
        /**
         * hash starts at a fixed seed and is mixed with xor-then-multiply per scanned cell.
         */
        private int size, radius; private BlockPos center; private long index, total, hash = 1469598103934665603L;
        private final LongArrayList positions = new LongArrayList(); private final IntArrayList states = new IntArrayList();
        private final Set<Long> chunks = new HashSet<>(); private final List<BlockPos> fuels = new ArrayList<>(), channels = new ArrayList<>(), controls = new ArrayList<>(), ports = new ArrayList<>();
        private final Map<BlockPos, Integer> columns = new HashMap<>(); private int coolantCount;
        private boolean auditOnly;
        private int auditComponentLimit = Integer.MAX_VALUE;
        public NovaReactorStructure result; public boolean done; private boolean sawUnloaded; public String status = "discovering";

        public Validation(Level level, BlockPos controller, Direction front, boolean allowLegacy, boolean spatial) {
            this.level = level; this.controller = controller.m_7949_();
            legacy = allowLegacy; this.spatial = spatial;
            // The front comes first, then the remaining directions in enum order, so a reactor on
            // the controller's front is tried before any other.
            List<Direction> values = new ArrayList<>(); values.add(front); for (Direction value : Direction.values()) if (value != front) values.add(value);
            normals = values.toArray(Direction[]::new);
        }

        public long checked() { return index; }
        public long total() { return total; }
        /**
         * Audit mode skips recording the snapshot and ports, and stops the scan once the number of
         * components found reaches the limit, which is at least 1.
         */
        public Validation auditOnly(int limit) { auditOnly = true; auditComponentLimit = Math.max(1, limit); return this; }
        public int cachedPositions() { return positions.size(); }

        private boolean componentRoom() {
            // Counts distinct fuel columns, not individual fuel rods, so stacked rods in one
            // column do not use up the audit limit.
            if (!auditOnly || (long) columns.size() + controls.size() + fuels.size() + channels.size() < auditComponentLimit) return true;
            done = true;
            status = "analysis_limit";
            return false;
        }

        private static Direction[] tangents(Direction normal) {
            // Returns two opposite pairs perpendicular to the normal: indices 0 and 1 span one
            // side of the square and 2 and 3 span the other.
            return switch (normal.m_122434_()) {
                case X -> new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};
                case Y -> new Direction[]{Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH};
                case Z -> new Direction[]{Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP};
            };
        }

        private boolean shell(BlockState state) {
            return chamber(state) || state.m_60713_(ReactorExpansionContent.GLASS.get())
                || state.m_60713_(ModBlocks.NOVA_REACTOR_CONTROLLER.get()) || state.m_60713_(ModBlocks.NOVA_REACTOR_ITEM_PORT.get())
                || state.m_60713_(ModBlocks.NOVA_REACTOR_ENERGY_PORT.get()) || state.m_60713_(ModBlocks.NOVA_CONTROL_ROD.get())
                || state.m_60713_(ReactorExpansionContent.WASTE_PORT.get());
        }

        /**
         * Moves on to the next candidate face and clears the ray scan. After all six fail, the
         * status is "unloaded" if any probed cell was in vertical range but not loaded, and
         * "invalid" otherwise.
         */
        private void next() { candidate++; ray = 0; distance = 1; java.util.Arrays.fill(spans, 0); if (candidate == normals.length) { done = true; status = sawUnloaded ? "unloaded" : "invalid"; } }

        public void advance(int budget) {
            while (!done && budget-- > 0) {
                if (center == null) {
                    Direction normal = normals[candidate]; Direction[] tans = tangents(normal);
                    BlockPos pos = controller.m_5484_(tans[ray], distance);
                    boolean inY = pos.m_123342_() >= level.m_141937_() && pos.m_123342_() < level.m_151558_();
                    boolean inWorld = inY && level.m_46805_(pos);
                    if (inY && !inWorld) sawUnloaded = true;
                    // Keeps walking while the cell is a shell block, inside the level and within
                    // the m_141928_ limit; the first cell that fails ends this ray.
                    if (distance <= level.m_141928_() && inWorld && shell(level.m_8055_(pos))) { ++distance; continue; }
                    // The ray's shell length excludes the failing cell; after the fourth ray the
                    // two side lengths are known.
                    spans[ray++] = distance - 1; distance = 1; if (ray < 4) continue;
                    int x = spans[0] + spans[1] + 1, y = spans[2] + spans[3] + 1;
                    // The face must be square, odd and at least 3 wide, with shell on all four
                    // rays so the controller is not on an edge. Spans {2,2,1,3} give x = y = 5.
                    if (x == y && x >= 3 && (x & 1) != 0 && java.util.Arrays.stream(spans).allMatch(value -> value > 0)) {
                        // corner moves from the controller to the middle of the face, then r cells
                        // inward against the normal. With spans {2,2,1,3} and r = 2 it moves 0
                        // along tans[0] and -1 along tans[2]; the core must be found there.
                        int r = x / 2; var corner = controller.m_5484_(tans[0], spans[0] - r).m_5484_(tans[2], spans[2] - r).m_5484_(normal.m_122424_(), r);
                        // The whole cube must fit vertically in the level; otherwise this face is
                        // dropped without loading anything.
                        if (corner.m_123342_() - r < level.m_141937_() || corner.m_123342_() + r >= level.m_151558_()) { next(); continue; }
                        if (!level.m_46805_(corner)) { sawUnloaded = true; next(); continue; }
                        if (level.m_8055_(corner).m_60713_(ModBlocks.NOVA_REACTOR_CORE.get())) { center = corner; size = x; radius = r; total = (long) size * size * size; status = "validating"; }
                        else next();
                    } else next();
                    continue;
                }
                if (index == total) {
                    int units = capacityUnits(size);
                    NovaReactorLayout layout = size == 3 || legacy
                        ? NovaReactorLayout.legacy(size, units, size == 3 ? 1 : fuels.size(), size == 3 ? 1 : channels.size(), size == 3 ? 1 : controls.size())
                        : spatial
                        ? NovaReactorLayout.analyze(size, units, center, fuels, channels, controls)
                        : NovaReactorLayout.filledCounts(size, units, center, columns, coolantCount, controls);
                    if (layout != null) result = new NovaReactorStructure(this, layout);
                    done = true; status = result == null ? "invalid_layout" : "valid"; return;
                }
                // Decodes index with x varying fastest, then y, then z, each shifted by -radius.
                // For size 3, index 4 gives (0,0,-1) and index 13 gives the center (0,0,0).
                int x = (int) (index % size) - radius, y = (int) ((index / size) % size) - radius, z = (int) (index / ((long) size * size)) - radius;
                ++index; BlockPos pos = center.m_7918_(x, y, z);
                // An unloaded cell stops validation outright instead of failing the structure as
                // invalid.
                if (!level.m_46805_(pos)) { done = true; status = "unloaded"; return; }
                // The chunk key masks the low value with 0xffffffffL so that a negative value does
                // not spread its sign into the high half.
                BlockState state = level.m_8055_(pos); if (!auditOnly) { positions.add(pos.m_121878_()); states.add(stateKey(state)); hash = (hash ^ pos.m_121996_(center).m_121878_()) * 1099511628211L; hash = (hash ^ fingerprintKey(state)) * 1099511628211L; chunks.add((((long) pos.m_123341_() >> 4) << 32) | ((pos.m_123343_() >> 4) & 0xffffffffL)); }
                // face counts how many coordinates lie on the boundary: 1 is a face cell, 2 an
                // edge and 3 a corner.
                int face = (Math.abs(x) == radius ? 1 : 0) + (Math.abs(y) == radius ? 1 : 0) + (Math.abs(z) == radius ? 1 : 0); boolean valid = true;
                // The controller must be a face cell, never an edge or a corner.
                if (pos.equals(controller)) valid = face == 1 && state.m_60713_(ModBlocks.NOVA_REACTOR_CONTROLLER.get());
                else if (face > 0) {
                    // Chamber blocks may fill any boundary cell, including edges and corners;
                    // glass may only sit on faces.
                    if (chamber(state) || (face == 1 && state.m_60713_(ReactorExpansionContent.GLASS.get()))) { }
                    else if (!legacy && !spatial && size > 3 && face == 1 && y == radius && state.m_60713_(ModBlocks.NOVA_CONTROL_ROD.get())) { if (!componentRoom()) return; controls.add(pos); }
                    else if (face == 1 && (state.m_60713_(ModBlocks.NOVA_REACTOR_ITEM_PORT.get()) || state.m_60713_(ModBlocks.NOVA_REACTOR_ENERGY_PORT.get()) || state.m_60713_(ReactorExpansionContent.WASTE_PORT.get()))) { if (!auditOnly) ports.add(pos); }
                    else valid = false;
                } else if (pos.equals(center)) valid = state.m_60713_(ModBlocks.NOVA_REACTOR_CORE.get());
                else if (state.m_60713_(ModBlocks.NOVA_FUEL_ROD.get())) { if (legacy || spatial) { if (!componentRoom()) return; fuels.add(pos); } else { BlockPos column = new BlockPos(pos.m_123341_(), center.m_123342_(), pos.m_123343_()); if (!columns.containsKey(column) && !componentRoom()) return; columns.merge(column, 1, Integer::sum); } }
                else if (state.m_60713_(ModBlocks.NOVA_COOLANT_CHANNEL.get())) { coolantCount++; if (legacy || spatial) { if (!componentRoom()) return; channels.add(pos); } }
                else if ((legacy || spatial) && state.m_60713_(ModBlocks.NOVA_CONTROL_ROD.get())) { if (!componentRoom()) return; controls.add(pos); }
                else valid = state.m_60795_() && (legacy || spatial);
                if (!valid) { done = true; status = "invalid"; }
            }
        }
    }
}
