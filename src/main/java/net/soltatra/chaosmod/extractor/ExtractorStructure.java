/*
 * Validates an extractor multiblock in small steps so the work can be spread over many calls.
 * advance runs a phase machine: it floods the outer shell from the terminal, checks that the shell
 * forms a hollow box with casing on every edge, and scans the interior. It then floods conduits
 * from the terminal and core to sort internal parts into connected and disconnected. Shell blocks
 * and non-empty interior blocks are cached in states, and after completion unchanged compares that
 * cache against the live level in bounded slices. A step that needs an unloaded chunk stops the
 * call, and the next advance resumes from the same spot; validate runs the whole check at once.
 */
package net.soltatra.chaosmod.extractor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.industrial.RefineryBlock;
import net.soltatra.chaosmod.industrial.RefineryPart;
import net.soltatra.chaosmod.industrial.RefineryStructure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ExtractorStructure {

    /**
     * When set, interior blocks whose connection state is out of date are recalculated and cached
     * but not written back to the level.
     */
    private boolean readOnly;

    /**
     * Sets read-only mode and returns this instance, so it can be chained right after the
     * constructor and before the first advance.
     */
    public ExtractorStructure readOnly() {
        readOnly = true;
        return this;
    }

    /**
     * Cache of shell blocks and non-empty interior blocks keyed by position, in visit order; the
     * first state recorded for a position is kept.
     */
    public final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    /**
     * Every chamber cached, linked to the network or not.
     */
    public final List<BlockPos> allChambers = new ArrayList<>();
    /**
     * Filled only in network_check with chambers reached from the conduit network;
     * connectedChamberSet holds the same positions for fast lookup.
     */
    public final List<BlockPos> connectedChambers = new ArrayList<>();
    public final Set<BlockPos> connectedChamberSet = new HashSet<>();
    public final List<BlockPos> disconnectedChambers = new ArrayList<>();
    /**
     * Per-part totals over all cached blocks; the connected and disconnected maps split only
     * internal, non-conduit parts by network reachability.
     */
    public final EnumMap<ExtractorPart, Integer> counts = new EnumMap<>(ExtractorPart.class);
    public final EnumMap<ExtractorPart, Integer> connectedCounts = new EnumMap<>(ExtractorPart.class);
    public final EnumMap<ExtractorPart, Integer> disconnectedCounts = new EnumMap<>(ExtractorPart.class);
    /**
     * min and max start at the terminal and grow to the shell's bounding box; problem is the
     * position given to the last failure; corePos is the last core cached.
     */
    public BlockPos min, max, problem, corePos;
    /**
     * tier starts at 2 and is replaced by the core's tier once a core is cached; capacity stays 0
     * until network_check finishes.
     */
    public int tier = 2, capacity = 0;
    public boolean coreConnected = false;
    /**
     * phase names the current step of advance and ends as failed or ready; error stays empty
     * unless a check fails.
     */
    public String error = "", phase = "shell", bottleneck = "NONE";
    public boolean complete = false, unloaded = false;
    /**
     * visited counts shell blocks processed plus interior positions inside the box; expected is
     * the surface block count the shell must match.
     */
    public long visited = 0, expected = 0;
    /**
     * Start position: root of the shell flood, a seed of the conduit flood, and the position
     * reported for whole-structure failures.
     */
    private final BlockPos terminal;
    /**
     * Working sets reused across phases: queue and seen drive both floods, and network holds
     * positions reached through conduits.
     */
    private final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
    private final Set<BlockPos> seen = new HashSet<>();
    private final Set<BlockPos> network = new HashSet<>();
    /**
     * checking walks states during shell_check and network_check; cachedAudit cycles over states
     * during audits.
     */
    private Iterator<Map.Entry<BlockPos, BlockState>> checking, cachedAudit;
    /**
     * interior covers the box shrunk by one on each side; audit covers the whole box and is
     * rebuilt after each full pass.
     */
    private SparseScan interior, audit;

    /**
     * Seeds the shell flood with the start position and marks it seen, so the shell flood never
     * queues it twice.
     */
    public ExtractorStructure(BlockPos start) {
        terminal = start;
        min = start;
        max = start;
        queue.add(start);
        seen.add(start);
    }

    /**
     * A run stopped by fail is also complete, so validity also requires that no error was
     * recorded.
     */
    public boolean valid() {
        return complete && error.isEmpty();
    }

    /**
     * Each of these lookups gives 0 for a part that was never counted.
     */
    public int count(ExtractorPart kind) {
        return counts.getOrDefault(kind, 0);
    }

    public int connectedCount(ExtractorPart kind) {
        return connectedCounts.getOrDefault(kind, 0);
    }

    public int disconnectedCount(ExtractorPart kind) {
        return disconnectedCounts.getOrDefault(kind, 0);
    }

    /**
     * Sums every disconnected internal part except conduits, plus one for a core that is cached
     * but not linked; with no cached core, nothing is added for it.
     */
    public int totalDisconnectedComponents() {
        return disconnectedChambers.size() + disconnectedCount(ExtractorPart.MATERIAL) + disconnectedCount(ExtractorPart.DISTRIBUTION)
                + disconnectedCount(ExtractorPart.REGULATION) + (corePos == null || coreConnected ? 0 : 1);
    }

    /**
     * Inclusive bounding-box test, which holds for interior positions as well as shell blocks.
     */
    public boolean contains(BlockPos pos) {
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }

    /**
     * Chunk coordinates come from the box corners shifted right by 4, which rounds toward negative
     * infinity, so a block at x = -1 falls in chunk -1.
     */
    public boolean containsChunk(int chunkX, int chunkZ) {
        return chunkX >= min.m_123341_() >> 4 && chunkX <= max.m_123341_() >> 4
                && chunkZ >= min.m_123343_() >> 4 && chunkZ <= max.m_123343_() >> 4;
    }

    /**
     * The level is not consulted; the result only reflects whether the last advance or audit
     * stopped at an unloaded chunk.
     */
    public boolean loaded(Level level) {
        return !unloaded;
    }

    /**
     * True only for blocks that map to a part whose network flag is set; unmapped blocks give
     * false.
     */
    public static boolean isExtractorNetworkBlock(BlockState state) {
        ExtractorPart kind = part(state);
        return kind != null && kind.network();
    }

    /**
     * Extractor blocks report their own part; refinery blocks are translated to the extractor part
     * of the same name, and a refinery part without a counterpart gives null, as any other block
     * does.
     */
    public static ExtractorPart part(BlockState state) {
        if (state.m_60734_() instanceof ExtractorBlock block) {
            return block.part();
        }
        RefineryPart refineryPart = RefineryStructure.part(state);
        return refineryPart == null ? null : switch (refineryPart) {
            case CASING -> ExtractorPart.CASING;
            case GLASS -> ExtractorPart.GLASS;
            case PORT -> ExtractorPart.PORT;
            case INPUT -> ExtractorPart.INPUT;
            case OUTPUT -> ExtractorPart.OUTPUT;
            case ENERGY -> ExtractorPart.ENERGY;
            case STABILIZER -> ExtractorPart.STABILIZER;
            case CONDUIT -> ExtractorPart.CONDUIT;
            case MATERIAL -> ExtractorPart.MATERIAL;
            case DISTRIBUTION -> ExtractorPart.DISTRIBUTION;
            case REGULATION -> ExtractorPart.REGULATION;
            default -> null;
        };
    }

    /**
     * Marks the run complete, so advance does nothing on later calls and valid returns false;
     * error is the category string and position is the offending block.
     */
    private void fail(String error, BlockPos position) {
        this.error = error;
        this.problem = position;
        this.complete = true;
        this.phase = "failed";
    }

    /**
     * A part is counted only the first time its position is cached, so visiting a position again
     * cannot inflate totals. With several cores, corePos and tier follow the last one cached, but
     * requirements then rejects the count.
     */
    private void remember(BlockPos position, BlockState state) {
        if (states.putIfAbsent(position, state) == null) {
            ExtractorPart kind = part(state);
            if (kind != null) {
                counts.merge(kind, 1, Integer::sum);
                if (kind == ExtractorPart.CHAMBER) {
                    allChambers.add(position);
                } else if (kind == ExtractorPart.CORE) {
                    corePos = position;
                    tier = ExtractorBlock.tierOf(state);
                }
            }
        }
    }

    // Number of bounding-box faces the position lies on (0 = interior, 2+ = edge or corner).
    private int faces(BlockPos position) {
        return (position.m_123341_() == min.m_123341_() || position.m_123341_() == max.m_123341_() ? 1 : 0)
                + (position.m_123342_() == min.m_123342_() || position.m_123342_() == max.m_123342_() ? 1 : 0)
                + (position.m_123343_() == min.m_123343_() || position.m_123343_() == max.m_123343_() ? 1 : 0);
    }

    /**
     * Does at most budget units of work, one block or one bookkeeping step per unit, then returns;
     * callers repeat until complete. unloaded is cleared first so that only this call's result
     * shows.
     */
    public void advance(Level level, int budget) {
        if (complete) {
            return;
        }
        unloaded = false;
        for (int work = 0; work < budget && !complete; work++) {
            // The combined size of states and seen is checked against the configured limit before
            // every unit, and exceeding it fails the run at the terminal.
            if (states.size() + seen.size() > (int) ExtractorConfig.CACHE_ENTRIES.get()) {
                fail("memory", terminal);
                return;
            }
            switch (phase) {
                case "shell" -> {
                    // Flood finished, so the box spans every shell block reached. Sizes are
                    // computed as long, and each must reach the configured minimum; for example, a
                    // box 2 wide fails when the minimum is 3.
                    if (queue.isEmpty()) {
                        long dx = (long) max.m_123341_() - min.m_123341_() + 1, dy = (long) max.m_123342_() - min.m_123342_() + 1, dz = (long) max.m_123343_() - min.m_123343_() + 1;
                        int minimum = ExtractorConfig.MIN.get();
                        if (dx < minimum || dy < minimum || dz < minimum) {
                            fail("size", terminal);
                            return;
                        }
                        phase = "shell_check";
                        checking = states.entrySet().iterator();
                        continue;
                    }
                    // The position is only peeked, so if it or a neighbour is in an unloaded chunk
                    // it stays queued and the next advance retries it.
                    BlockPos position = queue.peek();
                    if (!level.m_46805_(position)) {
                        unloaded = true;
                        return;
                    }
                    for (Direction direction : Direction.values()) {
                        if (!level.m_46805_(position.m_121945_(direction))) {
                            unloaded = true;
                            return;
                        }
                    }
                    queue.remove();
                    BlockState state = level.m_8055_(position);
                    ExtractorPart kind = part(state);
                    // Queued neighbours were already checked, so this matters chiefly for the
                    // start block, or for a block changed since it was queued.
                    if (kind == null || kind.internal()) {
                        fail("shell", position);
                        return;
                    }
                    if (kind == ExtractorPart.GLASS) {
                        // Refresh lighting at glass blocks of the shell.
                        LevelChunk chunk = level.m_7726_().m_7131_(position.m_123341_() >> 4, position.m_123343_() >> 4);
                        if (chunk != null) {
                            chunk.m_284400_().m_284521_(chunk, position.m_123341_() & 15, position.m_123342_(), position.m_123343_() & 15);
                            level.m_7726_().m_7827_().m_7174_(position);
                        }
                    }
                    remember(position, state);
                    visited++;
                    // Grow the box so it encloses each shell block reached.
                    min = new BlockPos(Math.min(min.m_123341_(), position.m_123341_()), Math.min(min.m_123342_(), position.m_123342_()), Math.min(min.m_123343_(), position.m_123343_()));
                    max = new BlockPos(Math.max(max.m_123341_(), position.m_123341_()), Math.max(max.m_123342_(), position.m_123342_()), Math.max(max.m_123343_(), position.m_123343_()));
                    // Only non-internal part neighbours join the flood, so it follows the shell
                    // and does not enter the interior; seen.add is false for positions already
                    // queued.
                    for (Direction direction : Direction.values()) {
                        BlockPos adjacent = position.m_121945_(direction);
                        ExtractorPart neighbor = part(level.m_8055_(adjacent));
                        if (neighbor != null && !neighbor.internal() && seen.add(adjacent)) {
                            queue.add(adjacent);
                        }
                    }
                }
                case "shell_check" -> {
                    if (!checking.hasNext()) {
                        long dx = (long) max.m_123341_() - min.m_123341_() + 1, dy = (long) max.m_123342_() - min.m_123342_() + 1, dz = (long) max.m_123343_() - min.m_123343_() + 1;
                        // Block count of the hollow box's surface.
                        expected = 2 * (dx * dy + dx * dz + dy * dz) - 4 * (dx + dy + dz) + 8;
                        // For a 3x3x3 box, expected is 2*27 - 36 + 8 = 26, which is 27 minus the
                        // single interior block; a missing shell block leaves the count short.
                        if (states.size() != expected) {
                            fail("shell", terminal);
                            return;
                        }
                        if (count(ExtractorPart.TERMINAL) != 1) {
                            fail("terminal", terminal);
                            return;
                        }
                        // The interior is the box shrunk by one on each side; seen is cleared
                        // because the shell flood is done and the set counts toward the memory
                        // limit.
                        interior = new SparseScan(min.m_7918_(1, 1, 1), max.m_7918_(-1, -1, -1));
                        phase = "interior";
                        seen.clear();
                        continue;
                    }
                    var entry = checking.next();
                    // Every shell block must lie on the box surface; a block on no face sits
                    // strictly inside.
                    int faces = faces(entry.getKey());
                    if (faces == 0) {
                        fail("interior", entry.getKey());
                        return;
                    }
                    // Blocks on two or more faces are edges or corners and must be casing; face
                    // centres may hold other shell parts.
                    if (faces >= 2 && part(entry.getValue()) != ExtractorPart.CASING) {
                        fail("edge", entry.getKey());
                        return;
                    }
                }
                case "interior" -> {
                    // A null result can mean the position fell outside the box, an empty section
                    // was skipped, or the scan finished; only done moves to the next phase.
                    BlockPos position = interior.next(level);
                    if (interior.unloaded) {
                        unloaded = true;
                        return;
                    }
                    if (position == null) {
                        if (interior.done) {
                            phase = "requirements";
                        }
                        continue;
                    }
                    visited++;
                    BlockState state = level.m_8055_(position);
                    // Empty blocks count as visited but are not cached, and the audit expects
                    // uncached positions to stay empty.
                    if (state.m_60795_()) {
                        continue;
                    }
                    ExtractorPart kind = part(state);
                    // Anything non-empty inside the box must be an internal part; shell parts
                    // found here fail too.
                    if (kind == null || !kind.internal()) {
                        fail("interior", position);
                        return;
                    }
                    // Both block families recompute their connection state from their neighbours.
                    // The refreshed state is cached even when readOnly skips the write, so later
                    // checks compare against it.
                    if (state.m_60734_() instanceof RefineryBlock block) {
                        BlockState refreshed = block.connectionState(state, level, position);
                        if (!refreshed.equals(state)) {
                            if (!readOnly) level.m_7731_(position, refreshed, 2);
                            state = refreshed;
                        }
                    } else if (state.m_60734_() instanceof ExtractorBlock block) {
                        BlockState refreshed = block.connectionState(state, level, position);
                        if (!refreshed.equals(state)) {
                            if (!readOnly) level.m_7731_(position, refreshed, 2);
                            state = refreshed;
                        }
                    }
                    remember(position, state);
                }
                case "requirements" -> {
                    // Exactly one core must have been cached; corePos is checked as well so later
                    // steps can use it directly.
                    if (count(ExtractorPart.CORE) != 1 || corePos == null) {
                        fail("core", terminal);
                        return;
                    }

                    // Reset the flood state. The terminal counts as part of the network, and
                    // conduits next to it seed the flood.
                    queue.clear(); seen.clear(); network.clear();
                    network.add(terminal);
                    for (Direction dir : Direction.values()) {
                        BlockPos p = terminal.m_121945_(dir);
                        BlockState st = states.get(p);
                        if (st != null && part(st) == ExtractorPart.CONDUIT && seen.add(p)) queue.add(p);
                    }
                    
                    // Conduits touching the core also seed the flood. The core joins the network
                    // if it touches a conduit, or when nothing else internal exists, so a
                    // core-only structure reports its core as connected.
                    if (corePos != null) {
                        boolean coreTouchesConduit = false;
                        for (Direction dir : Direction.values()) {
                            BlockPos p = corePos.m_121945_(dir);
                            BlockState st = states.get(p);
                            if (st != null && part(st) == ExtractorPart.CONDUIT) {
                                coreTouchesConduit = true;
                                if (seen.add(p)) queue.add(p);
                            }
                        }
                        int totalOtherInternal = count(ExtractorPart.CHAMBER) + count(ExtractorPart.MATERIAL) + count(ExtractorPart.DISTRIBUTION) + count(ExtractorPart.REGULATION);
                        if (coreTouchesConduit || totalOtherInternal == 0) {
                            network.add(corePos);
                        }
                    }
                    phase = "network";
                }
                case "network" -> {
                    if (queue.isEmpty()) {
                        checking = states.entrySet().iterator();
                        phase = "network_check";
                        continue;
                    }
                    // Breadth-first over conduits only: each conduit taken is in the network, and
                    // each neighbouring network part joins the network without spreading it
                    // further. Lookups use the cache, so only cached blocks take part.
                    BlockPos p = queue.remove(); network.add(p);
                    for (Direction dir : Direction.values()) {
                        BlockPos adj = p.m_121945_(dir);
                        BlockState st = states.get(adj); if (st == null) continue;
                        ExtractorPart kind = part(st);
                        if (kind == ExtractorPart.CONDUIT && seen.add(adj)) queue.add(adj);
                        if (kind != null && kind.network()) network.add(adj);
                    }
                }
                case "network_check" -> {
                    if (!checking.hasNext()) {
                        // All parts are classified, so capacity and bottleneck come from connected
                        // counts only, and the audit scanners are prepared. seen and network are
                        // emptied to free memory, since nothing reads them after completion.
                        int chambers = connectedChambers.size();
                        int material = connectedCount(ExtractorPart.MATERIAL), distribution = connectedCount(ExtractorPart.DISTRIBUTION), regulation = connectedCount(ExtractorPart.REGULATION);
                        capacity = coreConnected ? operationalCapacity(chambers, material, distribution, regulation) : 0;
                        bottleneck = computeBottleneck(coreConnected, chambers, material, distribution, regulation);
                        complete = true;
                        phase = "ready";
                        audit = new SparseScan(min, max);
                        cachedAudit = states.entrySet().iterator();
                        seen.clear();
                        network.clear();
                        continue;
                    }
                    var entry = checking.next();
                    BlockPos p = entry.getKey();
                    ExtractorPart kind = part(entry.getValue());
                    // Shell parts and conduits are not classified; every other internal part goes
                    // to exactly one of the connected or disconnected tallies.
                    if (kind == null || !kind.internal() || kind == ExtractorPart.CONDUIT) continue;
                    boolean isConn = network.contains(p);
                    if (kind == ExtractorPart.CORE) {
                        coreConnected = isConn;
                        if (isConn) connectedCounts.merge(kind, 1, Integer::sum); else disconnectedCounts.merge(kind, 1, Integer::sum);
                    } else if (kind == ExtractorPart.CHAMBER) {
                        if (isConn) { connectedChambers.add(p); connectedChamberSet.add(p); connectedCounts.merge(kind, 1, Integer::sum); } else { disconnectedChambers.add(p); disconnectedCounts.merge(kind, 1, Integer::sum); }
                    } else {
                        if (isConn) connectedCounts.merge(kind, 1, Integer::sum); else disconnectedCounts.merge(kind, 1, Integer::sum);
                    }
                }
                default -> {
                }
            }
        }
    }

    /**
     * Capacity is the smallest of the chamber count and each unit count times its configured
     * per-unit capacity, multiplied in long. The result never exceeds chambers, so it fits in an
     * int. Example: 10 chambers; 2 material units at 4 each give 8, 3 distribution units at 4 give
     * 12, 1 regulation unit at 16 gives 16; capacity is 8.
     */
    public static int operationalCapacity(int chambers, int materialUnits, int energyUnits, int stabilityUnits) {
        long materialCapacity = (long) materialUnits * (int) ExtractorConfig.MATERIAL_CAPACITY.get();
        long energyCapacity = (long) energyUnits * (int) ExtractorConfig.ENERGY_CAPACITY.get();
        long stabilityCapacity = (long) stabilityUnits * (int) ExtractorConfig.STABILITY_CAPACITY.get();
        return (int) Math.min((long) chambers, Math.min(materialCapacity, Math.min(energyCapacity, stabilityCapacity)));
    }

    /**
     * A disconnected core or zero chambers is reported first. Otherwise CHAMBERS is reported when
     * every unit type covers all chambers, else the smallest unit capacity, with ties going to
     * material, then energy, then stability. With the numbers above, material gives 8 < 10, so the
     * result is MATERIAL_UNITS.
     */
    private static String computeBottleneck(boolean coreConn, int chambers, int material, int distribution, int regulation) {
        if (!coreConn) return "CORE_DISCONNECTED";
        if (chambers == 0) return "NO_CHAMBERS";
        long matCap = (long) material * (int) ExtractorConfig.MATERIAL_CAPACITY.get();
        long eneCap = (long) distribution * (int) ExtractorConfig.ENERGY_CAPACITY.get();
        long staCap = (long) regulation * (int) ExtractorConfig.STABILITY_CAPACITY.get();
        long minInfra = Math.min(matCap, Math.min(eneCap, staCap));
        if (minInfra >= chambers) return "CHAMBERS";
        if (matCap == minInfra) return "MATERIAL_UNITS";
        if (eneCap == minInfra) return "ENERGY_UNITS";
        return "STABILITY_UNITS";
    }

    /**
     * Checks in slices that the cached structure still matches the level, with half of AUDIT_WORK
     * (at least 1) per pass and two passes per call. It returns false on the first mismatch; true
     * means no change was seen, including when the structure is invalid or a chunk is unloaded,
     * which also sets unloaded.
     */
    public boolean unchanged(Level level) {
        if (!valid()) return true;
        int budget = Math.max(1, (int) ExtractorConfig.AUDIT_WORK.get() / 2);

        int stateChecks = Math.min(budget, states.size());
        for (int i = 0; i < stateChecks; i++) {
            // Cycles through the cache and restarts the iterator when it runs out; states is never
            // modified after completion, so the iterator stays usable between calls.
            if (!cachedAudit.hasNext()) cachedAudit = states.entrySet().iterator();
            if (!cachedAudit.hasNext()) break;
            var entry = cachedAudit.next();

            if (!level.m_46805_(entry.getKey())) {
                unloaded = true;
                return true;
            }
            if (!level.m_8055_(entry.getKey()).equals(entry.getValue())) return false;
        }

        // The box scan resumes across calls and restarts only after a full pass; it catches blocks
        // placed at positions left out of the cache.
        if (audit.done) audit = new SparseScan(min, max);
        for (int i = 0; i < budget; i++) {
            BlockPos p = audit.next(level);
            if (audit.unloaded) {
                unloaded = true;
                return true;
            }
            if (p == null) {
                if (audit.done) return true;
                continue;
            }
            BlockState current = level.m_8055_(p);
            BlockState cached = states.get(p);
            // Uncached positions must still be empty; cached ones must equal the stored state
            // exactly.
            if (cached == null ? !current.m_60795_() : !current.equals(cached)) return false;
        }
        return true;
    }

    /**
     * Runs a full validation at once in steps of 4096 blocks, and turns an unloaded chunk into an
     * unloaded failure at the start position instead of waiting.
     */
    public static ExtractorStructure validate(Level level, BlockPos position) {
        var result = new ExtractorStructure(position);
        while (!result.complete) {
            result.advance(level, 4_096);
            if (result.unloaded) {
                result.fail("unloaded", position);
                break;
            }
        }
        return result;
    }

    // Walks a box section by section, skipping sections that are entirely empty.
    private static final class SparseScan {
        /**
         * cx, cy and cz are the current section's coordinates; index is the next block within it,
         * and -1 means the section has not yet been checked for emptiness.
         */
        final BlockPos min, max;
        int cx, cy, cz, index = -1;
        boolean done, unloaded;

        /**
         * An inverted box, such as the interior of a box only two blocks wide, is marked done at
         * once.
         */
        SparseScan(BlockPos min, BlockPos max) {
            this.min = min;
            this.max = max;
            cx = min.m_123341_() >> 4;
            cy = min.m_123342_() >> 4;
            cz = min.m_123343_() >> 4;
            if (min.m_123341_() > max.m_123341_() || min.m_123342_() > max.m_123342_() || min.m_123343_() > max.m_123343_()) {
                done = true;
            }
        }

        /**
         * Returns one position per call, or null when it has to skip. unloaded is reset on each
         * call and set when the current chunk is missing, and the position is left unchanged so
         * the next call retries it.
         */
        BlockPos next(Level level) {
            unloaded = false;
            if (done) return null;
            LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
            if (chunk == null) {
                unloaded = true;
                return null;
            }
            // The section coordinate becomes an index into the chunk's section array by
            // subtracting level.m_151560_(); sections outside the array are skipped.
            int section = cy - level.m_151560_();
            if (section < 0 || section >= chunk.m_7103_().length) {
                move();
                return null;
            }
            // Emptiness is checked once, before the first block of a section, so an empty section
            // costs a single call.
            if (index < 0) {
                index = 0;
                if (chunk.m_7103_()[section].m_188008_()) {
                    move();
                    return null;
                }
            }
            // Blocks are ordered with x changing fastest, then z, then y: local 300 gives x offset
            // 12, z offset 2 and y offset 1. Positions in the section but outside the box come
            // back as null.
            int local = index++;
            var position = new BlockPos((cx << 4) + (local & 15), (cy << 4) + (local >> 8), (cz << 4) + ((local >> 4) & 15));
            if (index == 4_096) move();
            return position.m_123341_() >= min.m_123341_() && position.m_123341_() <= max.m_123341_()
                    && position.m_123342_() >= min.m_123342_() && position.m_123342_() <= max.m_123342_()
                    && position.m_123343_() >= min.m_123343_() && position.m_123343_() <= max.m_123343_() ? position : null;
        }

        /**
         * Steps to the next section, moving x first, then z, then y, and marks the scan done after
         * the last one.
         */
        void move() {
            index = -1;
            if (++cx > max.m_123341_() >> 4) {
                cx = min.m_123341_() >> 4;
                if (++cz > max.m_123343_() >> 4) {
                    cz = min.m_123343_() >> 4;
                    if (++cy > max.m_123342_() >> 4) done = true;
                }
            }
        }
    }
}
