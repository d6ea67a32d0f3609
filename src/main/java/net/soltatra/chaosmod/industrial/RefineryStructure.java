/*
 * Validates a multiblock structure step by step, spreading the work over calls to advance, each
 * with a work budget. A breadth-first walk from the terminal collects the hollow shell and its
 * bounding box. A section-by-section scan then records the interior parts, a count check enforces
 * the required parts, and a conduit walk confirms that every network part can be reached from the
 * terminal. The recorded states, counts and box are kept for unchanged, which compares the world
 * against them a slice at a time. When a needed chunk is unloaded, progress stops without failing,
 * so the same step is retried on the next call.
 */
package net.soltatra.chaosmod.industrial;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class RefineryStructure {
    /**
     * When set, validation makes no world writes: the glass hooks and the connection-state writes
     * are skipped, though adjusted connection states are still recorded.
     */
    private boolean readOnly;

    public RefineryStructure readOnly() {
        readOnly = true;
        return this;
    }

    /**
     * Holds every accepted position with its state, shell first and then interior, in insertion
     * order; both audit iterators walk this map.
     */
    public final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    public final List<BlockPos> chambers = new ArrayList<>();
    public final Set<BlockPos> chamberSet = new HashSet<>();
    public final EnumMap<RefineryPart, Integer> counts = new EnumMap<>(RefineryPart.class);
    /**
     * min and max form an inclusive box that starts at the terminal and widens as shell blocks are
     * accepted; problem is the position blamed by the last failure.
     */
    public BlockPos min, max, problem;
    /**
     * tier stays 2 until a core is recorded; capacity is set only when validation reaches ready.
     */
    public int tier = 2, capacity;
    /**
     * error stays empty on success and otherwise holds a failure key; phase names the current
     * validation stage.
     */
    public String error = "", phase = "shell";
    public boolean complete, unloaded;
    /**
     * visited counts shell blocks accepted plus interior positions inspected; expected is the
     * shell size the box requires.
     */
    public long visited, expected;
    private final BlockPos terminal;
    public final IndustrialFamily family;
    private final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
    /**
     * seen marks positions already queued, so each is processed once; network holds the positions
     * reached from the terminal through conduits.
     */
    private final Set<BlockPos> seen = new HashSet<>(), network = new HashSet<>();
    /**
     * checking walks states during the check phases; cachedAudit keeps its place between calls to
     * unchanged.
     */
    private Iterator<Map.Entry<BlockPos, BlockState>> checking, cachedAudit;
    private SparseScan interior, audit;
    public RefineryStructure(BlockPos p) { this(p, null); }
    /**
     * The terminal seeds the walk and forms the initial one-block box.
     */
    public RefineryStructure(BlockPos p, IndustrialFamily family) { terminal = p; this.family = family; max = p; min = p; queue.add(p); seen.add(p); }
    public boolean valid() { return complete && error.isEmpty(); }
    public int count(RefineryPart p) { return counts.getOrDefault(p, 0); }
    public boolean contains(BlockPos p) { return p.m_123341_() >= min.m_123341_() && p.m_123341_() <= max.m_123341_() && p.m_123342_() >= min.m_123342_() && p.m_123342_() <= max.m_123342_() && p.m_123343_() >= min.m_123343_() && p.m_123343_() <= max.m_123343_(); }
    /**
     * Chunk coordinates are compared with the box corners shifted right by 4, which floors, so
     * negative coordinates map to the right chunk.
     */
    public boolean containsChunk(int x, int z) { return x >= (min.m_123341_() >> 4) && x <= (max.m_123341_() >> 4) && z >= (min.m_123343_() >> 4) && z <= (max.m_123343_() >> 4); }
    /**
     * Reports only the flag left by the last advance or audit; the level argument is not
     * consulted.
     */
    public boolean loaded(Level l) { return !unloaded; }
    public static RefineryPart part(BlockState s) { return s.m_60734_() instanceof RefineryBlock b ? b.effectivePart(s) : null; }
    public static IndustrialFamily familyOf(BlockState s) { return s.m_60734_() instanceof RefineryBlock b ? b.family : null; }
    /**
     * An explicit family wins; otherwise the terminal block's family is used, falling back to
     * REFINERY when the terminal is not a refinery block.
     */
    private IndustrialFamily expectedFamily(Level l) {
        if (family != null) return family;
        IndustrialFamily f = familyOf(l.m_8055_(terminal));
        return f != null ? f : IndustrialFamily.REFINERY;
    }
    /**
     * A block with no family is accepted for any expected family.
     */
    public static boolean compatible(BlockState s, IndustrialFamily expected) {
        return s.m_60734_() instanceof RefineryBlock b && (b.family == null || b.family == expected);
    }
    /**
     * Failing marks the structure complete, so advance stops and valid returns false.
     */
    private void fail(String key, BlockPos p) { error = key; problem = p; complete = true; phase = "failed"; }
    private void remember(BlockPos p, BlockState s) {
        // putIfAbsent keeps a position from being counted twice; a core sets tier from its TIER
        // property.
        if (states.putIfAbsent(p, s) != null) return; var k = part(s); counts.merge(k, 1, Integer::sum);
        if (k == RefineryPart.CHAMBER) { chambers.add(p); chamberSet.add(p); }
        if (k == RefineryPart.CORE) tier = s.m_61143_(RefineryBlock.TIER);
    }
    /**
     * Counts the axes on which p lies on a box boundary: 0 means strictly inside, 1 a face, 2 an
     * edge and 3 a corner.
     */
    private int faces(BlockPos p) {
        return (p.m_123341_() == min.m_123341_() || p.m_123341_() == max.m_123341_() ? 1 : 0)
                + (p.m_123342_() == min.m_123342_() || p.m_123342_() == max.m_123342_() ? 1 : 0)
                + (p.m_123343_() == min.m_123343_() || p.m_123343_() == max.m_123343_() ? 1 : 0);
    }
    public void advance(Level l, int budget) {
        // Each loop pass is one unit of work against budget, including passes that only switch
        // phase.
        if (complete) return; unloaded = false; var expFamily = expectedFamily(l);
        for (int work = 0; work < budget && !complete; work++) {
            // Fails with memory once recorded states plus seen markers exceed the configured
            // limit.
            if (states.size() + seen.size() > RefineryConfig.CACHE_ENTRIES.get()) { fail("memory", terminal); return; }
            switch (phase) {
                case "shell" -> {
                    if (queue.isEmpty()) {
                        // Every extent must reach the configured minimum; longs keep the
                        // subtraction from overflowing at extreme coordinates.
                        if ((long) max.m_123341_() - min.m_123341_() + 1L >= RefineryConfig.MIN.get() && (long) max.m_123342_() - min.m_123342_() + 1L >= RefineryConfig.MIN.get() && (long) max.m_123343_() - min.m_123343_() + 1L >= RefineryConfig.MIN.get()) { phase = "shell_check"; checking = states.entrySet().iterator(); break; }
                        fail("size", terminal);
                        return;
                    }
                    var p = queue.peek();
                    // The block is only peeked until it and its six neighbours are loaded, so an
                    // unloaded chunk leaves it queued for the next call.
                    if (!l.m_46805_(p)) { unloaded = true; return; }
                    for (var d : Direction.values()) if (!l.m_46805_(p.m_121945_(d))) { unloaded = true; return; }
                    queue.remove(); var s = l.m_8055_(p); var k = part(s);
                    // The shell accepts only non-internal parts of a compatible family, so
                    // anything else reached from the terminal fails.
                    if (k == null || k.internal() || !compatible(s, expFamily)) { fail("shell", p); return; }
                    // Only when not read-only and the chunk is a loaded LevelChunk are glass
                    // positions passed to the chunk and chunk-source calls below.
                    if (!readOnly && k == RefineryPart.GLASS && l.m_7726_().m_7131_(p.m_123341_() >> 4, p.m_123343_() >> 4) instanceof LevelChunk c) {
                        c.m_284400_().m_284521_(c, p.m_123341_() & 15, p.m_123342_(), p.m_123343_() & 15);
                        l.m_7726_().m_7827_().m_7174_(p);
                    }
                    remember(p, s); visited++; min = new BlockPos(Math.min(min.m_123341_(), p.m_123341_()), Math.min(min.m_123342_(), p.m_123342_()), Math.min(min.m_123343_(), p.m_123343_())); max = new BlockPos(Math.max(max.m_123341_(), p.m_123341_()), Math.max(max.m_123342_(), p.m_123342_()), Math.max(max.m_123343_(), p.m_123343_()));
                    for (var d : Direction.values()) {
                        var n = p.m_121945_(d); var ns = l.m_8055_(n); var next = part(ns);
                        // Neighbours that are not shell parts are not followed, so the walk stays
                        // on the connected shell.
                        if (next != null && !next.internal() && compatible(ns, expFamily) && seen.add(n)) queue.add(n);
                    }
                }
                case "shell_check" -> {
                    if (!checking.hasNext()) {
                        long x = (long) max.m_123341_() - min.m_123341_() + 1L, y = (long) max.m_123342_() - min.m_123342_() + 1L, z = (long) max.m_123343_() - min.m_123343_() + 1L;
                        // Counts the blocks on the surface of an x by y by z box: for 3 by 3 by 3
                        // it gives 2*(9+9+9) - 4*9 + 8 = 26, all 27 but the centre. Every recorded
                        // block already lies on a face, so an equal size means the surface is
                        // completely filled.
                        expected = 2 * (x * y + x * z + y * z) - 4 * (x + y + z) + 8;
                        if (states.size() != expected) { fail("shell", terminal); return; }
                        if (count(RefineryPart.TERMINAL) != 1) { fail("terminal", terminal); return; }
                        // The interior scan covers the box shrunk by one on every side.
                        interior = new SparseScan(min.m_7918_(1,1,1), max.m_7918_(-1,-1,-1)); phase = "interior"; seen.clear(); break;
                    }
                    var e = checking.next(); var n = faces(e.getKey());
                    // A shell block strictly inside the box means the shell is not a single hollow
                    // box.
                    if (n == 0) { fail("interior", e.getKey()); return; }
                    // Edges and corners must be casing.
                    if (n >= 2 && part(e.getValue()) != RefineryPart.CASING) { fail("edge", e.getKey()); return; }
                }
                case "interior" -> {
                    // A null position before the scan is done is an out-of-box or skipped
                    // position, and it still costs a unit of work.
                    var p = interior.next(l); if (interior.unloaded) { unloaded = true; return; } if (p == null) { if (interior.done) phase = "requirements"; break; } visited++;
                    var s = l.m_8055_(p); if (s.m_60795_()) break; var k = part(s);
                    // An internal part of the wrong family gets its own key; any other non-air,
                    // non-internal block inside fails as interior.
                    if (k == null || !k.internal() || !compatible(s, expFamily)) { fail(k != null && k.internal() ? "incompatible_family" : "interior", p); return; }
                    // The connection-adjusted state is what gets recorded, so audits compare
                    // against it.
                    var updated = ((RefineryBlock) s.m_60734_()).connectionState(s, l, p); if (!updated.equals(s)) { if (!readOnly) l.m_7731_(p, updated, 2); s = updated; } remember(p, s);
                }
                case "requirements" -> {
                    if (count(RefineryPart.CORE) != 1) { fail("core", terminal); return; }
                    // Each listed part must appear at least once; the failure key is missing_
                    // followed by the lowercase part name.
                    for (var k : List.of(RefineryPart.INPUT, RefineryPart.OUTPUT, RefineryPart.ENERGY, RefineryPart.STABILIZER, RefineryPart.MATERIAL, RefineryPart.DISTRIBUTION, RefineryPart.REGULATION, RefineryPart.CHAMBER)) if (count(k) == 0) { fail("missing_" + k.name().toLowerCase(Locale.ROOT), terminal); return; }
                    queue.clear(); seen.clear(); network.add(terminal);
                    // The conduit walk starts only from conduits directly next to the terminal.
                    for (var d : Direction.values()) { var p = terminal.m_121945_(d); var s = states.get(p); if (s != null && part(s) == RefineryPart.CONDUIT && seen.add(p)) queue.add(p); }
                    phase = "network";
                }
                case "network" -> {
                    if (queue.isEmpty()) { checking = states.entrySet().iterator(); phase = "network_check"; break; }
                    var p = queue.remove(); network.add(p);
                    for (var d : Direction.values()) {
                        var n = p.m_121945_(d); var s = states.get(n); if (s == null) continue; var k = part(s);
                        // Only conduits carry the walk onward; a network part next to a reached
                        // conduit is marked reachable.
                        if (k == RefineryPart.CONDUIT && seen.add(n)) queue.add(n);
                        if (k != null && k.network()) network.add(n);
                    }
                }
                case "network_check" -> {
                    if (!checking.hasNext()) {
                        capacity = operationalCapacity(chambers.size(), count(RefineryPart.MATERIAL), count(RefineryPart.DISTRIBUTION), count(RefineryPart.REGULATION));
                        // Reaching ready leaves complete true with an empty error, prepares a
                        // full-box scan and the states iterator for unchanged, and empties the
                        // walk sets.
                        complete = true; phase = "ready"; audit = new SparseScan(min, max); cachedAudit = states.entrySet().iterator(); seen.clear(); network.clear(); break;
                    }
                    // Every recorded network part must have been reached, otherwise the structure
                    // fails as disconnected.
                    var e = checking.next(); if (part(e.getValue()).network() && !network.contains(e.getKey())) { fail("disconnected", e.getKey()); return; }
                }
            }
        }
    }
    /**
     * Returns the smallest of the chamber count and each part count times its configured per-part
     * capacity; with 10 chambers, 2 material blocks at 4 each and ample other parts, the result is
     * 8. Products are taken in long, so large counts cannot overflow.
     */
    public static int operationalCapacity(int c, int m, int e, int s) { return (int) Math.min(c, Math.min((long) m * RefineryConfig.MATERIAL_CAPACITY.get(), Math.min((long) e * RefineryConfig.ENERGY_CAPACITY.get(), (long) s * RefineryConfig.STABILITY_CAPACITY.get()))); }
    public boolean unchanged(Level l) {
        // An invalid structure counts as unchanged; half of the audit work goes to rechecking
        // recorded states, never more than there are.
        if (!valid()) return true; int stateChecks = Math.min(states.size(), RefineryConfig.AUDIT_WORK.get() / 2);
        for (int i = 0; i < stateChecks; i++) {
            // The iterator wraps around, so successive calls cycle through every recorded state.
            if (!cachedAudit.hasNext()) cachedAudit = states.entrySet().iterator();
            if (!cachedAudit.hasNext()) break; var entry = cachedAudit.next();
            // An unloaded position ends the audit as unchanged, with unloaded set.
            if (!l.m_46805_(entry.getKey())) { unloaded = true; return true; }
            if (!l.m_8055_(entry.getKey()).equals(entry.getValue())) return false;
        }
        // The sparse scan restarts once it has covered the whole box.
        if (audit.done) audit = new SparseScan(min, max);
        for (int i = 0; i < RefineryConfig.AUDIT_WORK.get() / 2; i++) {
            var p = audit.next(l); if (audit.unloaded) { unloaded = true; return true; } if (p == null) { if (audit.done) return true; else continue; }
            // An unrecorded position must be air; a recorded one must match exactly.
            var actual = l.m_8055_(p); var cached = states.get(p); if (cached == null ? !actual.m_60795_() : !actual.equals(cached)) return false;
        }
        return true;
    }
    /**
     * Runs validation to the end in one call at 4096 work units per round; any unloaded chunk
     * becomes an unloaded failure instead of a wait.
     */
    public static RefineryStructure validate(Level l, BlockPos p) { var r = new RefineryStructure(p); while (!r.complete) { r.advance(l, 4096); if (r.unloaded) { r.fail("unloaded", p); break; } } return r; }

    /**
     * Walks every position of a box one 16 by 16 by 16 section at a time, returning null for
     * positions outside the box, for a skipped section or while the chunk is unloaded.
     */
    private static final class SparseScan {
        /**
         * index is -1 before a section is entered and runs from 0 to 4095 inside it.
         */
        final BlockPos min, max; int cx, cy, cz, index = -1; boolean done, unloaded;
        SparseScan(BlockPos a, BlockPos b) { min = a; max = b; cx = a.m_123341_() >> 4; cy = a.m_123342_() >> 4; cz = a.m_123343_() >> 4; }
        BlockPos next(Level l) {
            unloaded = false; if (done) return null;
            // An unloaded chunk sets unloaded without moving, so the same section is retried.
            var c = l.m_7726_().m_7131_(cx, cz); if (c == null) { unloaded = true; return null; }
            // Sections outside the chunk's section array are skipped.
            int slot = cy - l.m_151560_(); if (slot < 0 || slot >= c.m_7103_().length) { move(); return null; }
            // On entering a section, a section for which m_188008_ is true is skipped whole.
            if (index < 0) { index = 0; if (c.m_7103_()[slot].m_188008_()) { move(); return null; } }
            // The low 4 bits of i give the first offset, the next 4 bits the third offset and the
            // top 4 bits the second; i = 273 gives offsets 1, 1, 1.
            int i = index++; var p = new BlockPos((cx << 4) + (i & 15), (cy << 4) + (i >> 8), (cz << 4) + ((i >> 4) & 15));
            if (index == 4096) move();
            return p.m_123341_() >= min.m_123341_() && p.m_123341_() <= max.m_123341_() && p.m_123342_() >= min.m_123342_() && p.m_123342_() <= max.m_123342_() && p.m_123343_() >= min.m_123343_() && p.m_123343_() <= max.m_123343_() ? p : null;
        }
        /**
         * Advances the first chunk coordinate fastest, then the third, then the section height,
         * and sets done after the last section of the box.
         */
        void move() { index = -1; cx++; if (cx > max.m_123341_() >> 4) { cx = min.m_123341_() >> 4; cz++; if (cz > max.m_123343_() >> 4) { cz = min.m_123343_() >> 4; cy++; if (cy > max.m_123342_() >> 4) done = true; } } }
    }
}
