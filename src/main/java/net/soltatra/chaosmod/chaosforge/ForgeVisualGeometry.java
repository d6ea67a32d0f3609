/*
 * Precomputes, once at class load, the template-local points that the forge effects are drawn
 * from. The template's blocks are indexed by local position. components flood-fills blocks of one
 * part into groups ordered by angle around FOCUS, and face picks the first exposed side of a block
 * and a point just outside it. Together they build the ANCHORS, HEAT_COILS, CONDUITS and WINDOWS
 * lists, which callers move into place with rotate and world. Static fields initialize top to
 * bottom, so BLOCKS and FOCUS must stay above the lists that read them.
 */
package net.soltatra.chaosmod.chaosforge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

public final class ForgeVisualGeometry {
    /**
     * A point in template-local space just outside one exposed side of one template block,
     * together with that block and its part.
     */
    public record Surface(ForgePart part, BlockPos block, Direction face, Vec3 local) {}

    private static final Map<BlockPos, ForgePart> BLOCKS = blocks();
    public static final Vec3 CORE_TOP = ForgeStructure.TEMPLATE.core().m_252807_().m_82520_(0, 0.515, 0);
    public static final Vec3 FOCUS = ForgeStructure.TEMPLATE.core().m_252807_().m_82520_(0, 2.0, 0);
    public static final double MAX_CORE_ENVELOPE = 2.85D;
    public static final List<Surface> ANCHORS = anchorCaps();
    public static final List<Surface> HEAT_COILS = surfaces(ForgePart.HEAT_COIL);
    public static final List<Surface> CONDUITS = surfaces(ForgePart.CONDUIT);
    public static final List<Surface> WINDOWS = windowSurfaces();

    private ForgeVisualGeometry() {}

    private static Map<BlockPos, ForgePart> blocks() {
        Map<BlockPos, ForgePart> values = new HashMap<>();
        // If two entries share a local position, the later part wins; Map.copyOf then makes the
        // map unmodifiable.
        for (ForgeStructure.BlockEntry entry : ForgeStructure.TEMPLATE.blocks()) values.put(entry.local(), entry.part());
        return Map.copyOf(values);
    }

    public static boolean physical(BlockPos pos) { return BLOCKS.containsKey(pos); }

    /**
     * Turns an offset by a multiple of a quarter turn: the second component is kept, and the other
     * two are swapped and negated as each case shows. The input must already be relative to the
     * pivot, as world and the renderer pass it.
     */
    public static Vec3 rotate(Vec3 point, Rotation rotation) {
        return switch (rotation) {
            case NONE -> point;
            case CLOCKWISE_90 -> new Vec3(-point.f_82481_, point.f_82480_, point.f_82479_);
            case CLOCKWISE_180 -> new Vec3(-point.f_82479_, point.f_82480_, -point.f_82481_);
            case COUNTERCLOCKWISE_90 -> new Vec3(point.f_82481_, point.f_82480_, -point.f_82479_);
        };
    }

    /**
     * Maps a template-local point into the world by taking its offset from the template terminal's
     * m_252807_, rotating it, and adding it to the placed terminal's m_252807_, so the terminal is
     * the pivot.
     */
    public static Vec3 world(BlockPos terminal, Rotation rotation, Vec3 local) {
        return terminal.m_252807_().m_82549_(rotate(local.m_82546_(ForgeStructure.TEMPLATE.terminal().m_252807_()), rotation));
    }

    /**
     * Chooses the side facing away from the core by the larger in size of the two tested offset
     * components, with ties going to EAST or WEST. For example, offsets 2 and -2 give EAST, and 0
     * and -3 give NORTH.
     */
    private static Direction outward(BlockPos pos) {
        Vec3 delta = pos.m_252807_().m_82546_(ForgeStructure.TEMPLATE.core().m_252807_());
        // Within 0.01 on both tested components counts as in line with the core, which avoids a
        // sign test on near-zero values.
        if (Math.abs(delta.f_82479_) < 0.01D && Math.abs(delta.f_82481_) < 0.01D) return Direction.UP;
        return Math.abs(delta.f_82479_) >= Math.abs(delta.f_82481_) ? delta.f_82479_ > 0 ? Direction.EAST : Direction.WEST : delta.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Returns the first side, trying preferred before a fixed order, whose neighbour is not a
     * template block. The point lies 0.515 along that side's normal from the block's m_252807_.
     * Returns null when all six neighbours are template blocks.
     */
    private static Surface face(BlockPos pos, Direction preferred) {
        for (Direction direction : new Direction[]{preferred, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN}) {
            if (!BLOCKS.containsKey(pos.m_121945_(direction))) {
                Vec3 normal = new Vec3(direction.m_122429_(), direction.m_122430_(), direction.m_122431_());
                return new Surface(BLOCKS.get(pos), pos, direction, pos.m_252807_().m_82549_(normal.m_82490_(0.515D)));
            }
        }
        return null;
    }

    /**
     * Breadth-first flood fill over the six face neighbours. Each block is taken out of remaining
     * before it is queued, and a neighbour is queued only if remove succeeds, so each block lands
     * in exactly one group.
     */
    private static List<List<BlockPos>> components(ForgePart part) {
        Set<BlockPos> remaining = new HashSet<>();
        BLOCKS.forEach((pos, value) -> { if (value == part) remaining.add(pos); });
        List<List<BlockPos>> result = new ArrayList<>();
        while (!remaining.isEmpty()) {
            BlockPos start = remaining.iterator().next();
            remaining.remove(start);
            var queue = new ArrayDeque<BlockPos>();
            queue.add(start);
            List<BlockPos> component = new ArrayList<>();
            while (!queue.isEmpty()) {
                BlockPos pos = queue.removeFirst();
                component.add(pos);
                for (Direction direction : Direction.values()) {
                    BlockPos next = pos.m_121945_(direction);
                    if (remaining.remove(next)) queue.addLast(next);
                }
            }
            result.add(List.copyOf(component));
        }
        // Groups are ordered by the atan2 angle of their average position around FOCUS, a sweep
        // from -pi to pi, so list order depends on position rather than on HashSet order.
        result.sort(Comparator.comparingDouble(group -> {
            double x = group.stream().mapToDouble(Vec3i::m_123341_).average().orElse(0);
            double z = group.stream().mapToDouble(Vec3i::m_123343_).average().orElse(0);
            return Math.atan2(z - FOCUS.f_82481_, x - FOCUS.f_82479_);
        }));
        return result;
    }

    /**
     * For each anchor group, in angular order, finds the heat coil with the largest m_123342_
     * inside the group's footprint on the two tested axes that has no template block at m_7494_,
     * and takes its UP face or the next exposed one. orElseThrow makes class loading fail if a
     * group has no such coil.
     */
    private static List<Surface> anchorCaps() {
        List<Surface> result = new ArrayList<>(4);
        for (List<BlockPos> anchor : components(ForgePart.ANCHOR)) {
            int minX = anchor.stream().mapToInt(Vec3i::m_123341_).min().orElseThrow();
            int maxX = anchor.stream().mapToInt(Vec3i::m_123341_).max().orElseThrow();
            int minZ = anchor.stream().mapToInt(Vec3i::m_123343_).min().orElseThrow();
            int maxZ = anchor.stream().mapToInt(Vec3i::m_123343_).max().orElseThrow();
            BlockPos cap = BLOCKS.entrySet().stream()
                    .filter(entry -> entry.getValue() == ForgePart.HEAT_COIL).map(Map.Entry::getKey)
                    .filter(pos -> pos.m_123341_() >= minX && pos.m_123341_() <= maxX && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ && !physical(pos.m_7494_()))
                    .max(Comparator.comparingInt(Vec3i::m_123342_))
                    .orElseThrow();
            result.add(face(cap, Direction.UP));
        }
        return List.copyOf(result);
    }

    /**
     * Takes the outward-preferring exposed face of every block of the part and drops fully
     * enclosed blocks. The result is sorted by m_123342_, m_123341_ and m_123343_ so its order
     * does not depend on HashMap iteration, since the renderer samples this list by index.
     */
    private static List<Surface> surfaces(ForgePart part) {
        List<Surface> result = new ArrayList<>();
        for (var entry : BLOCKS.entrySet()) if (entry.getValue() == part) {
            Surface surface = face(entry.getKey(), outward(entry.getKey()));
            if (surface != null) result.add(surface);
        }
        result.sort(Comparator.comparingInt((Surface value) -> value.block().m_123342_())
                .thenComparingInt(value -> value.block().m_123341_()).thenComparingInt(value -> value.block().m_123343_()));
        return List.copyOf(result);
    }

    /**
     * Keeps one surface per glass group: the block nearest FOCUS that has an exposed face.
     */
    private static List<Surface> windowSurfaces() {
        List<Surface> result = new ArrayList<>();
        for (List<BlockPos> group : components(ForgePart.PORTAL_GLASS)) group.stream()
                .sorted(Comparator.comparingDouble(pos -> pos.m_252807_().m_82557_(FOCUS)))
                .map(pos -> face(pos, outward(pos))).filter(value -> value != null)
                .findFirst().ifPresent(result::add);
        return List.copyOf(result);
    }
}
