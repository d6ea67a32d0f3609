/*
 * Groups a level's cables into components of mutually linked neighbours and, each server tick,
 * moves fluid inside each component from cable recovery buffers and receiving boundary handlers to
 * extracting ones. The public change methods only record positions and invalidate, and the next
 * tick rebuilds every component before any transfer. Each move follows breadth-first parent links
 * from destination back to source. It is capped by the remaining(gameTime) of every cable on that
 * path and charged to them with consume. Parent arrays are cached per source cable until a
 * rebuild, and saved data holds nothing.
 */
package net.soltatra.chaosmod.fluidtransport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fml.common.Mod;

/** Per-level fluid cable network: groups linked cables into components and moves fluid between their boundary handlers. */
@Mod.EventBusSubscriber(modid = "chaosmod")
public final class FluidCableNetwork extends SavedData {
    private static final String DATA_NAME = "chaosmod_fluid_cables";
    private static final Direction[] DIRECTIONS = Direction.values();
    /** Global budget for memoized path parents; components larger than this recompute their paths every time. */
    private static final int PATH_CACHE_CELLS = 1 << 18;

    private final Set<BlockPos> positions = new HashSet<>();
    /**
     * Access-ordered, so iteration starts at the least recently used parent array, which
     * shortestPaths evicts first.
     */
    private final Map<FluidCableEntity, int[]> pathCache = new LinkedHashMap<>(16, 0.75F, true);
    /**
     * Identity set, since record equality on Component would compare whole cable lists.
     */
    private final Set<Component> invalidComponents = Collections.newSetFromMap(new IdentityHashMap<>());
    private int cachedPathCells;
    private boolean dirty = true;
    private List<Component> components = List.of();
    private Map<BlockPos, Component> componentByCable = Map.of();
    /**
     * One cable position per chunk column that holds cables; tick re-checks these with m_46749_ to
     * decide on a rebuild.
     */
    private List<BlockPos> cableChunks = List.of();

    private FluidCableNetwork() {}

    public static FluidCableNetwork get(ServerLevel level) {
        return level.m_8895_().m_164861_(FluidCableNetwork::load, FluidCableNetwork::new, DATA_NAME);
    }

    /**
     * Ignores the tag and starts empty, so cables must register again to be tracked.
     */
    public static FluidCableNetwork load(CompoundTag tag) {
        return new FluidCableNetwork();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        return tag;
    }

    /** Records the cable and marks its component and neighbouring components stale. */
    public void register(FluidCableEntity cable) {
        positions.add(cable.m_58899_());
        invalidate(cable.m_58899_());
    }

    /**
     * invalidate still finds the removed cable's old component through componentByCable, so that
     * component stops transferring at once.
     */
    public void unregister(FluidCableEntity cable) {
        positions.remove(cable.m_58899_());
        invalidate(cable.m_58899_());
    }

    public void changed(FluidCableEntity cable) {
        positions.add(cable.m_58899_());
        invalidate(cable.m_58899_());
    }

    /** Invalidates only when the cable was not yet known to the network. */
    public void refreshSource(FluidCableEntity cable) {
        // A known position makes add return false, so repeat calls cause no rebuild.
        if (positions.add(cable.m_58899_()))
            invalidate(cable.m_58899_());
    }

    /**
     * Marks the old component at pos and at all six adjacent positions, since a changed link can
     * split or merge them; transfer and serve re-check this set between moves, so an invalidation
     * raised mid-move halts that component for the rest of the tick.
     */
    private void invalidate(BlockPos pos) {
        dirty = true;
        Component changed = componentByCable.get(pos);
        if (changed != null)
            invalidComponents.add(changed);
        for (Direction side : DIRECTIONS) {
            Component neighbor = componentByCable.get(pos.m_121945_(side));
            if (neighbor != null)
                invalidComponents.add(neighbor);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) get(level).tick(level);
    }

    public void tick(ServerLevel level) {
        // If any remembered chunk position fails m_46749_, rebuild so that cables there are
        // dropped.
        if (!dirty) {
            for (BlockPos chunkCable : cableChunks) {
                if (!level.m_46749_(chunkCable)) {
                    dirty = true;
                    break;
                }
            }
        }
        if (dirty) {
            rebuild(level);
            // rebuild clears dirty first, so it is set here only if invalidate ran during the
            // rebuild; transfer then waits a tick.
            if (dirty)
                return;
        }

        long gameTime = level.m_46467_();
        for (Component component : components) {
            // Skips components invalidated by an earlier transfer this tick and those with no
            // boundaries.
            if (invalidComponents.contains(component) || component.boundaries().isEmpty())
                continue;
            transfer(level, gameTime, component);
        }
    }

    private void rebuild(ServerLevel level) {
        dirty = false;
        pathCache.clear();
        invalidComponents.clear();
        cachedPathCells = 0;
        Map<BlockPos, FluidCableEntity> cables = new HashMap<>();
        Map<Long, BlockPos> chunks = new HashMap<>();
        for (BlockPos pos : List.copyOf(positions)) {
            if (!level.m_46749_(pos) || !(level.m_7702_(pos) instanceof FluidCableEntity cable) || cable.m_58901_()) {
                positions.remove(pos);
                continue;
            }
            cables.put(pos, cable);
            // The first cable met in each chunk column, keyed by the >> 4 shifted coordinates,
            // represents that column in cableChunks.
            chunks.putIfAbsent(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4), pos);
        }

        List<Component> rebuilt = new ArrayList<>();
        Map<BlockPos, Component> rebuiltIndex = new HashMap<>();
        Set<BlockPos> visited = new HashSet<>();
        // Visited is marked on enqueue, so each cable is queued once and joins exactly one
        // component.
        for (BlockPos start : cables.keySet()) {
            if (!visited.add(start))
                continue;
            List<FluidCableEntity> members = new ArrayList<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(start);
            while (!queue.isEmpty()) {
                BlockPos pos = queue.removeFirst();
                FluidCableEntity cable = cables.get(pos);
                members.add(cable);
                for (Direction side : DIRECTIONS) {
                    BlockPos next = pos.m_121945_(side);
                    FluidCableEntity neighbor = cables.get(next);
                    if (neighbor != null && linked(cable, neighbor, side) && visited.add(next))
                        queue.addLast(next);
                }
            }
            Component component = compileComponent(members, cables);
            rebuilt.add(component);
            for (FluidCableEntity cable : members)
                rebuiltIndex.put(cable.m_58899_(), component);
        }
        cableChunks = List.copyOf(chunks.values());
        components = List.copyOf(rebuilt);
        componentByCable = rebuiltIndex;
    }

    /**
     * Indexes members in breadth-first order; neighbors[i] lists linked adjacent members, and each
     * connected side with no cable beside it becomes a Boundary. A side facing an unlinked cable,
     * for example a forced-disconnected one, yields neither.
     */
    private static Component compileComponent(List<FluidCableEntity> cables, Map<BlockPos, FluidCableEntity> allCables) {
        HashMap<BlockPos, Integer> indices = new HashMap<>();
        for (int i = 0; i < cables.size(); i++)
            indices.put(cables.get(i).m_58899_(), i);
        List<Boundary> boundaries = new ArrayList<>();
        int[][] neighbors = new int[cables.size()][];
        for (int i = 0; i < cables.size(); i++) {
            FluidCableEntity cable = cables.get(i);
            int[] edges = new int[DIRECTIONS.length];
            int count = 0;
            for (Direction side : DIRECTIONS) {
                ConnectionType mode = cable.getConnection(side);
                if (mode == ConnectionType.NONE)
                    continue;
                BlockPos next = cable.m_58899_().m_121945_(side);
                FluidCableEntity neighbor = allCables.get(next);
                if (neighbor == null) {
                    // Stores side.m_122424_() as the face later passed to FluidCableEntity.handler
                    // for next.
                    boundaries.add(new Boundary(i, next, side.m_122424_(), mode));
                } else if (linked(cable, neighbor, side)) {
                    // rebuild reached next by this same linked test, so indices always has it.
                    edges[count++] = indices.get(next);
                }
            }
            neighbors[i] = Arrays.copyOf(edges, count);
        }
        return new Component(List.copyOf(cables), neighbors, List.copyOf(boundaries));
    }

    /**
     * Requires both facing sides to be connected and not forced disconnected, so the result is the
     * same from either cable.
     */
    private static boolean linked(FluidCableEntity from, FluidCableEntity to, Direction side) {
        Direction incoming = side.m_122424_();
        return !from.isForcedDisconnected(side) && !to.isForcedDisconnected(incoming)
                && from.getConnection(side) != ConnectionType.NONE
                && to.getConnection(incoming) != ConnectionType.NONE;
    }

    /**
     * A boundary whose mode canReceive is a source and one that canExtract is a destination,
     * possibly both. Recovery buffers go first with budget recoveryAmount, then tank sources with
     * their cable's remaining(gameTime).
     */
    private void transfer(ServerLevel level, long gameTime, Component component) {
        List<Endpoint> tankSources = new ArrayList<>();
        List<Endpoint> destinations = new ArrayList<>();
        for (Boundary boundary : component.boundaries()) {
            if (!level.m_46749_(boundary.neighbor()))
                continue;
            IFluidHandler handler = FluidCableEntity.handler(level.m_7702_(boundary.neighbor()), boundary.side());
            if (handler == null)
                continue;
            Endpoint endpoint = new Endpoint(boundary.cable(), handler);
            if (boundary.mode().canReceive())
                tankSources.add(endpoint);
            if (boundary.mode().canExtract())
                destinations.add(endpoint);
        }
        if (destinations.isEmpty())
            return;

        List<Endpoint> recoverySources = new ArrayList<>();
        for (int i = 0; i < component.cables().size(); i++) {
            FluidCableEntity cable = component.cables().get(i);
            if (cable.recoveryAmount() > 0)
                recoverySources.add(new Endpoint(i, cable.recoveryHandler()));
        }

        for (Endpoint source : recoverySources) {
            if (invalidComponents.contains(component))
                break;
            int budget = component.cables().get(source.cable()).recoveryAmount();
            if (budget > 0)
                serve(gameTime, component, source, destinations, budget);
        }
        for (Endpoint source : tankSources) {
            if (invalidComponents.contains(component))
                break;
            int budget = component.cables().get(source.cable()).remaining(gameTime);
            if (budget > 0)
                serve(gameTime, component, source, destinations, budget);
        }
    }

    /** Splits the source budget across destinations in order, each share limited by the remaining capacity along its path. */
    private void serve(long gameTime, Component component, Endpoint source, List<Endpoint> destinations, int budget) {
        // Each share is budget / destinationsLeft, at least 1, capped by the unassigned rest, so
        // shortfalls roll forward. For example, budget 100 over three destinations that each take
        // their share gives 33, then min(50, 67) = 50, then 17. Budget 2 over five gives 1 and 1,
        // then stops.
        int[] parents = shortestPaths(component, source.cable());
        List<FluidCableEntity> cables = component.cables();
        FluidCableEntity from = cables.get(source.cable());
        int assigned = 0;
        for (int position = 0; position < destinations.size(); position++) {
            if (invalidComponents.contains(component))
                break;
            Endpoint destination = destinations.get(position);

            int destinationsLeft = destinations.size() - position;
            int desired = Math.min(Math.max(assigned < budget ? 1 : 0, budget / destinationsLeft), budget - assigned);
            if (desired <= 0)
                break;

            int path = desired;
            // Walks parents from destination to source, whose -1 ends the loop, keeping the
            // smallest remaining: desired 50 across cables with 250, 40 and 250 left gives 40.
            for (int hop = destination.cable(); hop >= 0 && path > 0; hop = parents[hop])
                path = Math.min(path, cables.get(hop).remaining(gameTime));
            if (path <= 0)
                continue;

            // Fluid that both ends refuse goes to the source cable's recover.
            int moved = FluidTransfer.move(source.handler(), destination.handler(), path, from::recover);
            if (moved <= 0)
                continue;
            assigned += moved;
            // Charges every cable on the path, both ends included.
            for (int hop = destination.cable(); hop >= 0; hop = parents[hop])
                cables.get(hop).consume(gameTime, moved);
        }
    }

    /**
     * Breadth-first search over unweighted neighbor lists, so parents give fewest-hop paths to
     * source; -2 means unvisited and -1 marks the source.
     */
    private int[] shortestPaths(Component component, int source) {
        FluidCableEntity key = component.cables().get(source);
        int[] cached = pathCache.get(key);
        if (cached != null)
            return cached;

        int[] parents = new int[component.cables().size()];
        Arrays.fill(parents, -2);
        int[] queue = new int[parents.length];
        int head = 0;
        int tail = 0;
        parents[source] = -1;
        queue[tail++] = source;
        while (head < tail) {
            int current = queue[head++];
            for (int next : component.neighbors()[current]) {
                if (parents[next] != -2)
                    continue;
                parents[next] = current;
                queue[tail++] = next;
            }
        }
        // Arrays longer than the whole budget stay uncached; otherwise least recently used entries
        // go until the new one fits. For example, 200,000 cached plus 100,000 new evicts until at
        // most 162,144 remain.
        if (parents.length <= PATH_CACHE_CELLS) {
            for (var stale = pathCache.values().iterator(); cachedPathCells + parents.length > PATH_CACHE_CELLS && stale.hasNext();) {
                cachedPathCells -= stale.next().length;
                stale.remove();
            }
            pathCache.put(key, parents);
            cachedPathCells += parents.length;
        }
        return parents;
    }

    private record Endpoint(int cable, IFluidHandler handler) {}
    private record Boundary(int cable, BlockPos neighbor, Direction side, ConnectionType mode) {}

    /**
     * neighbors and boundaries refer to cables by index into cables.
     */
    private record Component(List<FluidCableEntity> cables, int[][] neighbors, List<Boundary> boundaries) {}
}
