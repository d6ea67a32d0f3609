/*
 * Moves items each server tick from input machines to output machines that are joined by one set
 * of cable positions. Adding cables, inputs or outputs marks the route cache dirty. The next tick
 * then rebuilds it with a breadth-first search from each input's cable, storing shortest cable
 * paths to every output in nearest-first order. Each tick resets per-cable budgets read from the
 * cables, walks each input's routes round-robin from a saved cursor, and transfers up to the
 * smallest budget along a path, charging that amount to every cable on it. The id, cables and
 * machine links round-trip through a CompoundTag.
 */
package net.soltatra.chaosmod.transport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.soltatra.chaosmod.logistics.RoutingEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

public class ItemNetwork {
    private static final Direction[] DIRECTIONS = Direction.values();
    private final UUID id;
    private final Set<BlockPos> cables = new HashSet<>();
    /**
     * Keys are machine positions and values are the cable each one connects through; a machine has
     * one link per map, so adding it again replaces its cable.
     */
    private final Map<BlockPos, BlockPos> inputs = new HashMap<>();
    private final Map<BlockPos, BlockPos> outputs = new HashMap<>();

    private record CachedRoute(BlockPos destMachinePos, BlockPos destCablePos, List<BlockPos> cablePath) {}

    private final Map<BlockPos, TransferPulseClock> pulseClocks = new HashMap<>();
    /**
     * Routes per input machine, filled by rebuildRouteCache in breadth-first order so shorter
     * paths come first; emptied by invalidateRoutes and clear.
     */
    private final Map<BlockPos, List<CachedRoute>> cachedRoutes = new HashMap<>();
    /**
     * Per-input index of the route to try first on the next tick, so successive ticks spread items
     * over destinations rather than always filling the nearest.
     */
    private final Map<BlockPos, Integer> destCursors = new HashMap<>();
    /**
     * Items each cable may still carry this tick; emptied at the start of every transfer pass and
     * refilled lazily by getSegmentBudget.
     */
    private final Map<BlockPos, Long> segmentBudgets = new HashMap<>();
    private boolean routesDirty = true;
    private int visualTicks = 0;
    private final int[] visualBudget = {8}; // max 8 visuals per 10 ticks

    public ItemNetwork(UUID id) {
        this.id = id;
    }

    public UUID getId() { return id; }
    public Set<BlockPos> getCables() { return cables; }
    
    public void addCable(BlockPos pos) { cables.add(pos); routesDirty = true; }
    
    public void addInput(BlockPos machinePos, BlockPos cablePos) { inputs.put(machinePos, cablePos); routesDirty = true; }
    
    public void addOutput(BlockPos machinePos, BlockPos cablePos) { outputs.put(machinePos, cablePos); routesDirty = true; }

    /**
     * Unlike the add methods, this also drops the cached routes at once; they are rebuilt on the
     * next tick that has inputs and outputs.
     */
    public void invalidateRoutes() {
        routesDirty = true;
        cachedRoutes.clear();
    }
    
    public void clear() {
        cables.clear();
        inputs.clear();
        outputs.clear();
        pulseClocks.clear(); // Clear the clocks
        cachedRoutes.clear();
        destCursors.clear();
        segmentBudgets.clear();
        routesDirty = true;
    }

    public void tick(ServerLevel level) {
        // Reset visual budget every 10 ticks
        if (++visualTicks >= 10) { visualTicks = 0; visualBudget[0] = 8; }
        // The visual budget keeps refilling even when the network has nothing to move; an empty
        // side ends the tick before any route or budget work.
        if (inputs.isEmpty() || outputs.isEmpty()) return;
        if (routesDirty) rebuildRouteCache(level);

        // Budgets are per tick: clearing here makes each cable report its full getItemsPerTick
        // again on first use.
        segmentBudgets.clear();
        int ops = 0;
        for (Map.Entry<BlockPos, BlockPos> entry : inputs.entrySet()) {
            // At most 512 transfer attempts per tick across all inputs; once reached, the
            // remaining inputs wait for the next tick.
            if (ops >= 512) break;
            BlockPos machinePos = entry.getKey();
            BlockPos cablePos = entry.getValue();
            if (!level.m_46749_(machinePos) || !level.m_46749_(cablePos)) continue;

            BlockEntity machineBE = level.m_7702_(machinePos);
            BlockEntity cableBE = level.m_7702_(cablePos);
            // Routing entities are never used as plain sources, and the source must sit beside a
            // transporter cable.
            if (machineBE instanceof RoutingEntity || machineBE == null || !(cableBE instanceof ITransporterCable)) continue;

            // The input's own cable budget gates the whole input: zero means the cable already
            // carried its limit this tick, possibly for another input sharing it.
            long startBudget = getSegmentBudget(level, cablePos);
            if (startBudget <= 0) continue;

            Direction extractDir = getDirectionTo(machinePos, cablePos);
            // The handler is requested on the side facing the cable, and a plain Container is
            // wrapped as a fallback.
            IItemHandler inputHandler = machineBE.getCapability(ForgeCapabilities.ITEM_HANDLER, extractDir).orElse(null);
            if (inputHandler == null && machineBE instanceof Container c) {
                inputHandler = new InvWrapper(c);
            }
            if (inputHandler == null || isEmptySource(inputHandler)) continue;

            List<CachedRoute> routes = cachedRoutes.getOrDefault(machinePos, List.of());
            if (routes.isEmpty()) continue;

            int routeCount = routes.size();
            // floorMod keeps a stored cursor in range after the route list shrinks, e.g. a cursor
            // of 5 with 3 routes starts at 2.
            int cursor = Math.floorMod(destCursors.getOrDefault(machinePos, 0), routeCount);
            int nextCursor = cursor;

            for (int step = 0; step < routeCount && ops < 512; step++) {
                int idx = (cursor + step) % routeCount;
                CachedRoute route = routes.get(idx);
                // A destination is skipped for this tick, not retried, when its ends fail m_46749_
                // or any cable on its path has no budget left.
                if (!level.m_46749_(route.destMachinePos()) || !level.m_46749_(route.destCablePos())) continue;
                long cap = routeCapacity(level, route.cablePath());
                if (cap <= 0) continue;

                BlockEntity destBE = level.m_7702_(route.destMachinePos());
                if (destBE == null || destBE instanceof RoutingEntity) continue;
                IItemHandler destHandler = destBE.getCapability(
                    ForgeCapabilities.ITEM_HANDLER, getDirectionTo(route.destMachinePos(), route.destCablePos())).orElse(null);
                if (destHandler == null && destBE instanceof Container dc) {
                    destHandler = new InvWrapper(dc);
                }
                // Comparing handler instances skips a destination that yields the very same
                // handler object as the source.
                if (destHandler == null || destHandler == inputHandler) continue;

                // ops counts attempts, so a transfer that moves nothing still uses one.
                ops++;
                // Overflow stacks handed back by the transfer go to Containers.m_18992_ at the
                // center of the source machine's block, and each moved stack may trigger a path
                // visual.
                long moved = BulkItemTransfer.transfer(inputHandler, destHandler, cap, overflow -> {
                    Containers.m_18992_(level,
                        machinePos.m_123341_() + 0.5, machinePos.m_123342_() + 0.5, machinePos.m_123343_() + 0.5,
                        overflow);
                }, (destIgnored, stack) -> emitVisual(level, machinePos, route, stack));

                // Example: path budgets 16, 4 and 8 give a capacity of 4; moving 3 leaves 13, 1
                // and 5. The cursor moves past the destination that last received items, and the
                // loop stops once the source cable is spent.
                if (moved > 0) {
                    consumeRouteBudget(route.cablePath(), moved);
                    nextCursor = (idx + 1) % routeCount;
                    if (getSegmentBudget(level, cablePos) <= 0) break;
                }
            }
            // Stored even when nothing moved, in which case the cursor stays where this tick
            // started.
            destCursors.put(machinePos, nextCursor);
        }
    }

    private static boolean isEmptySource(IItemHandler handler) {
        // Bulk storage counts as empty only when it lists no keys; other handlers count as empty
        // when m_41619_ is true for every slot's stack, including when they have zero slots.
        if (handler instanceof IBulkStorageHandler bulk) return bulk.getBulkKeys().isEmpty();
        int slots = handler.getSlots();
        for (int s = 0; s < slots; s++) {
            if (!handler.getStackInSlot(s).m_41619_()) return false;
        }
        return true;
    }

    /**
     * Reads and memoizes a cable's remaining budget for this tick. A position that fails m_46749_
     * or holds no transporter cable is cached as 0, and negative rates clamp to 0, so such a cable
     * blocks every route through it until the next tick.
     */
    private long getSegmentBudget(ServerLevel level, BlockPos pos) {
        Long cached = segmentBudgets.get(pos);
        if (cached != null) return cached;
        if (!level.m_46749_(pos)) {
            segmentBudgets.put(pos, 0L);
            return 0L;
        }
        BlockEntity be = level.m_7702_(pos);
        long rate = be instanceof ITransporterCable c
            ? Math.max(0L, c.getItemsPerTick()) : 0L;
        segmentBudgets.put(pos, rate);
        return rate;
    }

    /**
     * The capacity is the smallest remaining budget along the path; an empty path or any spent
     * cable gives 0.
     */
    private long routeCapacity(ServerLevel level, List<BlockPos> path) {
        long min = Long.MAX_VALUE;
        for (BlockPos p : path) {
            long b = getSegmentBudget(level, p);
            if (b <= 0) return 0L;
            if (b < min) min = b;
        }
        return min == Long.MAX_VALUE ? 0L : min;
    }

    /**
     * Subtracts the moved amount from every cable on the path, floored at 0, so cables shared by
     * several routes limit their combined traffic within a tick.
     */
    private void consumeRouteBudget(List<BlockPos> path, long amount) {
        for (BlockPos p : path) {
            long cur = segmentBudgets.getOrDefault(p, 0L);
            segmentBudgets.put(p, Math.max(0L, cur - amount));
        }
    }

    /**
     * The dirty flag is cleared before the early return, so a network lacking inputs or outputs is
     * not rebuilt again until another change.
     */
    private void rebuildRouteCache(ServerLevel level) {
        cachedRoutes.clear();
        routesDirty = false;
        if (inputs.isEmpty() || outputs.isEmpty()) return;

        // Groups output machines by their cable, so one visited cable yields routes to every
        // machine attached to it.
        Map<BlockPos, List<BlockPos>> outputsByCable = new HashMap<>();
        for (Map.Entry<BlockPos, BlockPos> out : outputs.entrySet()) {
            outputsByCable.computeIfAbsent(out.getValue(), k -> new ArrayList<>()).add(out.getKey());
        }

        for (Map.Entry<BlockPos, BlockPos> in : inputs.entrySet()) {
            BlockPos srcMachine = in.getKey();
            BlockPos srcCable = in.getValue();
            List<CachedRoute> routes = new ArrayList<>();
            Map<BlockPos, BlockPos> parent = new HashMap<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            // The start cable is its own parent, which marks it visited and gives reconstructPath
            // a stop point. It is searched even when absent from cables, but only neighbours in
            // cables are expanded.
            parent.put(srcCable, srcCable);
            queue.add(srcCable);

            // Breadth-first search over the cables, yielding shortest paths to each output
            while (!queue.isEmpty()) {
                BlockPos cur = queue.poll();
                List<BlockPos> outMachines = outputsByCable.get(cur);
                if (outMachines != null) {
                    // All machines on this cable share one path list, running from the source
                    // cable to this cable inclusive.
                    List<BlockPos> path = reconstructPath(parent, srcCable, cur);
                    for (BlockPos dstMachine : outMachines) {
                        // A machine listed as both input and output never routes to itself.
                        if (dstMachine.equals(srcMachine)) continue;
                        routes.add(new CachedRoute(dstMachine, cur, path));
                    }
                }
                for (Direction d : DIRECTIONS) {
                    BlockPos next = cur.m_121945_(d);
                    if (!cables.contains(next) || parent.containsKey(next)) continue;
                    parent.put(next, cur);
                    queue.add(next);
                }
            }
            cachedRoutes.put(srcMachine, routes);
        }
    }

    /**
     * Walks parent links back from end, prepending each position until start is reached, so the
     * list reads start to end. Example: parents B to A and C to B, with A its own parent, give [A,
     * B, C].
     */
    private static List<BlockPos> reconstructPath(Map<BlockPos, BlockPos> parent, BlockPos start, BlockPos end) {
        LinkedList<BlockPos> path = new LinkedList<>();
        BlockPos cur = end;
        while (cur != null) {
            path.addFirst(cur);
            if (cur.equals(start)) break;
            cur = parent.get(cur);
        }
        return List.copyOf(path);
    }

    /**
     * Sends the path to TransportVisuals.send only while the shared budget of 8 per 10 ticks lasts
     * and some entry of m_6907_ gives an m_20275_ value below 192 * 192 for the first cable's
     * center. The points run from the source machine through every cable to the destination
     * machine.
     */
    private void emitVisual(ServerLevel level, BlockPos sourcePos, CachedRoute route, ItemStack stack) {
        if (visualBudget[0] <= 0 || level.m_6907_().isEmpty()) return;
        var cablePos = route.cablePath().isEmpty() ? route.destCablePos() : route.cablePath().get(0);
        boolean anyNearby = level.m_6907_().stream().anyMatch(p -> p.m_20275_(
            cablePos.m_123341_() + 0.5, cablePos.m_123342_() + 0.5, cablePos.m_123343_() + 0.5) < 192 * 192);
        if (!anyNearby) return;
        visualBudget[0]--;
        List<BlockPos> points = new ArrayList<>(route.cablePath().size() + 2);
        points.add(sourcePos); points.addAll(route.cablePath()); points.add(route.destMachinePos());
        net.soltatra.chaosmod.transport.TransportVisuals.send(level, points, stack);
    }


    /**
     * Returns the side of from that touches to; positions that are not adjacent fall back to
     * NORTH.
     */
    private Direction getDirectionTo(BlockPos from, BlockPos to) {
        for (Direction dir : DIRECTIONS) {
            if (from.m_121945_(dir).equals(to)) return dir;
        }
        return Direction.NORTH;
    }

    /**
     * Links are written as two parallel lists each, where index i of the machine list pairs with
     * index i of the cable list; positions are stored as the longs from m_121878_.
     */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128428_("Cables", cables.stream().map(BlockPos::m_121878_).toList());
        ArrayList<Long> inMachines = new ArrayList<>();
        ArrayList<Long> inCables = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockPos> entry : inputs.entrySet()) {
            inMachines.add(entry.getKey().m_121878_());
            inCables.add(entry.getValue().m_121878_());
        }
        tag.m_128428_("InMachines", inMachines);
        tag.m_128428_("InCables", inCables);
        ArrayList<Long> outMachines = new ArrayList<>();
        ArrayList<Long> outCables = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockPos> entry : outputs.entrySet()) {
            outMachines.add(entry.getKey().m_121878_());
            outCables.add(entry.getValue().m_121878_());
        }
        tag.m_128428_("OutMachines", outMachines);
        tag.m_128428_("OutCables", outCables);
        return tag;
    }

    /**
     * Each add call marks routes dirty, so the loaded network rebuilds its cache on its first
     * tick. Paired lists of unequal length are cut to the shorter one.
     */
    public static ItemNetwork deserializeNBT(CompoundTag tag) {
        ItemNetwork network = new ItemNetwork(tag.m_128342_("Id"));
        for (long l : tag.m_128467_("Cables")) network.addCable(BlockPos.m_122022_(l));
        long[] inMachines = tag.m_128467_("InMachines");
        long[] inCables = tag.m_128467_("InCables");
        for (int i = 0; i < Math.min(inMachines.length, inCables.length); i++) {
            network.addInput(BlockPos.m_122022_(inMachines[i]), BlockPos.m_122022_(inCables[i]));
        }
        long[] outMachines = tag.m_128467_("OutMachines");
        long[] outCables = tag.m_128467_("OutCables");
        for (int i = 0; i < Math.min(outMachines.length, outCables.length); i++) {
            network.addOutput(BlockPos.m_122022_(outMachines[i]), BlockPos.m_122022_(outCables[i]));
        }
        return network;
    }
}
