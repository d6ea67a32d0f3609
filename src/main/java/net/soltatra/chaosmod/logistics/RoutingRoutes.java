/*
 * Finds the item inventories a block can reach on one of its faces, either directly or through a
 * network of transporter cables, and later rechecks whether a found route still holds. find
 * returns End records, each carrying the target's handler, its block entity and the block path
 * from the root to it. valid walks that path again using the same connection rules, so a caller
 * can keep routes and drop stale ones. The source flag picks which cable connection types count at
 * each end of a route, and fill reports how full a handler is as a fraction.
 */
package net.soltatra.chaosmod.logistics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

public final class RoutingRoutes {
    /**
     * path starts with the root position and ends with the inventory position, with every cable
     * between them in walk order; side is the inventory face that touches the last cable.
     */
    public record End(BlockPos pos, Direction side, IItemHandler items, BlockEntity owner, List<BlockPos> path) {}

    public static List<End> find(ServerLevel level, BlockPos root, Direction face, boolean source) {
        BlockPos first = root.m_121945_(face);
        if (!level.m_46805_(first)) return List.of();
        if (level.m_7702_(first) instanceof ITransporterCable cable) {
            // The first cable's face toward the root is tested with the flag inverted, while
            // inventory faces below use it as given. A source route therefore needs OUTPUT or
            // INPUT_OUTPUT here and INPUT or INPUT_OUTPUT at the far end, and a sink route needs
            // the reverse.
            if (!permits(cable.getConnection(face.m_122424_()), !source)) return List.of();
            // Breadth-first walk along connected cables, collecting reachable inventories
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            HashSet<BlockPos> seen = new HashSet<>();
            // Keyed by packed position plus face ordinal, so each inventory face appears once and
            // a later cable reaching the same face replaces the earlier entry; the string order
            // also keeps the returned list order stable between calls.
            TreeMap<String, End> ends = new TreeMap<>();
            HashMap<BlockPos, BlockPos> parent = new HashMap<>();
            parent.put(first, root);
            queue.add(first);
            seen.add(first);
            // Caps the walk at about 512 discovered cables and 64 endpoints so a huge network
            // cannot stall a server tick; the check runs before each dequeue, so the last node
            // expanded can push either count slightly past its cap.
            while (!queue.isEmpty() && seen.size() <= 512 && ends.size() < 64) {
                BlockPos pos = queue.remove();
                BlockEntity entity = level.m_7702_(pos);
                if (!(entity instanceof ITransporterCable current)) continue;
                for (Direction side : Direction.values()) {
                    if (current.getConnection(side) == ConnectionType.NONE || current.isForcedDisconnected(side)) continue;
                    BlockPos next = pos.m_121945_(side);
                    // Skipping the root keeps the walk from treating the originating block as an
                    // inventory or passing through it.
                    if (next.equals(root) || !level.m_46805_(next)) continue;
                    BlockEntity neighbor = level.m_7702_(next);
                    if (neighbor instanceof ITransporterCable other) {
                        // A link needs both cables to agree: each facing side must be connected
                        // and not forced off.
                        if (other.getConnection(side.m_122424_()) == ConnectionType.NONE || other.isForcedDisconnected(side.m_122424_())) continue;
                        if (seen.add(next)) {
                            parent.put(next, pos);
                            queue.add(next);
                        }
                    } else if (permits(current.getConnection(side), source)) {
                        IItemHandler items = handler(neighbor, side.m_122424_());
                        if (items != null) ends.put(next.m_121878_() + ":" + side.m_122424_().ordinal(),
                            new End(next, side.m_122424_(), items, neighbor, path(parent, root, pos, next)));
                    }
                }
            }
            return List.copyOf(ends.values());
        }
        // With no cable in front, the adjacent block itself is the only possible endpoint, and its
        // path is just the root and that block.
        IItemHandler items = handler(level.m_7702_(first), face.m_122424_());
        return items == null ? List.of() : List.of(new End(first, face.m_122424_(), items, level.m_7702_(first), List.of(root, first)));
    }

    /**
     * Example: root R, cable A found from R, cable B found from A and inventory E beside B give
     * the list E, B, A, R, which is reversed to R, A, B, E. The loop stops at the root, and the
     * null test also ends it if a chain lacks one.
     */
    private static List<BlockPos> path(Map<BlockPos, BlockPos> parent, BlockPos root, BlockPos from, BlockPos end) {
        ArrayList<BlockPos> result = new ArrayList<>(); result.add(end);
        for (BlockPos cursor = from; cursor != null; cursor = parent.get(cursor)) { result.add(cursor); if (cursor.equals(root)) break; }
        Collections.reverse(result); return List.copyOf(result);
    }

    public static boolean valid(ServerLevel level, End end, boolean source) {
        // The comparison is by identity, so a replaced block entity at the same spot invalidates
        // the route even if it is the same kind.
        if (!level.m_46805_(end.pos()) || level.m_7702_(end.pos()) != end.owner()) return false;
        List<BlockPos> path = end.path();
        // Only interior entries are cables: index 0 is the root and the last entry is the
        // inventory. A direct route of two entries skips the loop and rests on the owner check
        // alone.
        for (int i = 1; i < path.size() - 1; i++) {
            BlockPos pos = path.get(i);
            if (!level.m_46805_(pos) || !(level.m_7702_(pos) instanceof ITransporterCable cable)) return false;
            Direction previous = direction(pos, path.get(i - 1)), next = direction(pos, path.get(i + 1));
            if (cable.getConnection(previous) == ConnectionType.NONE || cable.getConnection(next) == ConnectionType.NONE
                || cable.isForcedDisconnected(previous) || cable.isForcedDisconnected(next)) return false;
            // Repeats find's end rules: the first cable's face back toward the root uses the
            // inverted flag, and the last cable's face toward the inventory uses the flag as
            // given.
            if (i == 1 && !permits(cable.getConnection(previous), !source)
                || i == path.size() - 2 && !permits(cable.getConnection(next), source)) return false;
        }
        return true;
    }

    private static Direction direction(BlockPos from, BlockPos to) {
        // Path neighbours differ by one block on one axis, so the difference is a unit vector
        // matching a single direction.
        return Direction.m_122378_(to.m_123341_() - from.m_123341_(), to.m_123342_() - from.m_123342_(), to.m_123343_() - from.m_123343_());
    }

    private static boolean permits(ConnectionType type, boolean source) {
        // INPUT_OUTPUT always passes; otherwise true selects INPUT and false selects OUTPUT.
        return type == ConnectionType.INPUT_OUTPUT || type == (source ? ConnectionType.INPUT : ConnectionType.OUTPUT);
    }

    private static IItemHandler handler(BlockEntity entity, Direction side) {
        if (entity == null) return null;
        IItemHandler items = entity.getCapability(ForgeCapabilities.ITEM_HANDLER, side).orElse(null);
        // Falls back to wrapping plain Container block entities that expose no item handler
        // capability on that side.
        if (items == null && entity instanceof Container inventory) items = new InvWrapper(inventory);
        return items;
    }

    /**
     * Example: two slots, one holding 32 of an item that stacks to 64 and one empty with limit 64,
     * give 32 / 128 = 0.25. Returns NaN for handlers with over 256 slots, for any runtime
     * exception thrown by the handler, and when no slot has capacity.
     */
    public static double fill(IItemHandler items) {
        double total = 0, used = 0;
        try {
            if (items.getSlots() > 256) return Double.NaN;
            for (int i = 0; i < Math.min(256, items.getSlots()); i++) {
                ItemStack stack = items.getStackInSlot(i);
                // Empty slots count as 64 capacity, clamped to the slot limit.
                int capacity = Math.min(items.getSlotLimit(i), stack.m_41619_() ? 64 : stack.m_41741_());
                if (capacity > 0) { total += capacity; used += stack.m_41613_(); }
            }
        } catch (RuntimeException e) { return Double.NaN; }
        return total > 0 ? used / total : Double.NaN;
    }

}
