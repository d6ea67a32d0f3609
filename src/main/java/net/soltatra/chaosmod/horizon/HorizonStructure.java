/*
 * Checks whether the blocks around a controller match a multiblock blueprint loaded from a JSON
 * resource. Blueprint positions are turned to match the controller's facing and mapped into the
 * world around it. A 5x5x5 pocket that must stay empty is added, and the structure works out its
 * bounding box and the chunks it covers. Checking runs in steps across calls through step(), and
 * may stop at the first mismatch, recording an error id and position. After a successful pass,
 * unchanged() rechecks the recorded block states a few at a time.
 */
package net.soltatra.chaosmod.horizon;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class HorizonStructure {
    public record TemplateBlock(BlockPos pos, HorizonPart part, Direction facing) {}
    public record Expected(BlockPos pos, HorizonPart part, Direction facing, boolean assembly, boolean empty) {}

    /**
     * Blueprint coordinates of the control core and of the empty pocket's center; world() maps the
     * core position onto the controller.
     */
    private static final BlockPos TEMPLATE_CORE = new BlockPos(3, 1, 30), TEMPLATE_CENTER = new BlockPos(3, 32, 30);
    /**
     * Loaded once when the class initialises, so a missing or broken resource makes the class fail
     * to load.
     */
    private static final List<TemplateBlock> TEMPLATE = loadTemplate();
    public final BlockPos core, center, min, max;
    public final Direction facing;
    public final List<Expected> expected;
    public final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    public final List<BlockPos> projectors = new ArrayList<>(4);
    public final EnumMap<HorizonPart, Integer> counts = new EnumMap<>(HorizonPart.class);
    private final Set<Long> chunks = new HashSet<>();
    private final Set<BlockPos> relevantPositions = new HashSet<>();
    /**
     * cursor indexes expected for validation, auditCursor indexes auditEntries for rechecks;
     * inputs and outputs count item ports by their OUTPUT property.
     */
    private int cursor, auditCursor, inputs, outputs;
    private boolean finished;
    private List<Map.Entry<BlockPos, BlockState>> auditEntries = List.of();
    /**
     * Holds "validating" while in progress, an empty string after success, or a failure id such as
     * "core" or "ports".
     */
    public String error = "validating";
    public BlockPos problem;

    public HorizonStructure(BlockPos controller, BlockState state) {
        core = controller.m_7949_();
        // States without a FACING property are treated as facing EAST.
        facing = state.m_61138_(HorizonBlock.FACING) ? state.m_61143_(HorizonBlock.FACING) : Direction.EAST;
        center = world(TEMPLATE_CENTER);
        // The blueprint's corners are (0,0,0) and (6,61,59); height is not turned, so min takes
        // its y from the first corner and max from the second.
        var first = world(BlockPos.f_121853_); var second = world(new BlockPos(6, 61, 59));
        min = new BlockPos(Math.min(first.m_123341_(), second.m_123341_()), first.m_123342_(), Math.min(first.m_123343_(), second.m_123343_()));
        max = new BlockPos(Math.max(first.m_123341_(), second.m_123341_()), second.m_123342_(), Math.max(first.m_123343_(), second.m_123343_()));
        // The extra 125 slots are for the 5x5x5 pocket entries added below.
        var r = new ArrayList<Expected>(TEMPLATE.size() + 125);
        for (var block : TEMPLATE) {
            var tp = block.pos();
            // the 3x3x3 block around the control core is the assembly
            boolean assembly = tp.m_123341_() >= 2 && tp.m_123341_() <= 4 && tp.m_123342_() >= 0 && tp.m_123342_() <= 2 && tp.m_123343_() >= 29 && tp.m_123343_() <= 31;
            r.add(new Expected(world(tp), block.part(), rotate(block.facing()), assembly, false));
        }
        // 5x5x5 space around the center must stay empty
        for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++) for (int z = -2; z <= 2; z++) r.add(new Expected(center.m_7918_(x, y, z), null, null, false, true));
        // Blueprint entries come first and the pocket last, so projectors fill in blueprint order.
        expected = List.copyOf(r);
        for (var entry : expected) {
            // Chunk coordinates are the block coordinates shifted right by 4 and kept as packed
            // long keys for containsChunk() and loaded().
            chunks.add(ChunkPos.m_45589_(entry.pos().m_123341_() >> 4, entry.pos().m_123343_() >> 4));
            relevantPositions.add(entry.pos());
        }
    }

    public static List<TemplateBlock> template() { return TEMPLATE; }

    private static List<TemplateBlock> loadTemplate() {
        try (var stream = HorizonStructure.class.getResourceAsStream("/data/chaosmod/event_horizon/template.json")) {
            // This exception is caught below and wrapped, so callers only see the "Cannot read"
            // message.
            if (stream == null) throw new IllegalStateException("Missing Event Horizon Forge blueprint");
            var root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            var blocks = new ArrayList<TemplateBlock>();
            for (var element : root.getAsJsonArray("required")) {
                var block = element.getAsJsonObject(); var pos = block.getAsJsonArray("pos");
                // facing is optional; entries without it keep a null facing, which rotate() passes
                // through.
                Direction face = block.has("facing") ? Direction.m_122402_(block.get("facing").getAsString()) : null;
                blocks.add(new TemplateBlock(new BlockPos(pos.get(0).getAsInt(), pos.get(1).getAsInt(), pos.get(2).getAsInt()), HorizonPart.valueOf(block.get("part").getAsString()), face));
            }
            return List.copyOf(blocks);
        } catch (Exception exception) { throw new IllegalStateException("Cannot read Event Horizon Forge blueprint", exception); }
    }

    // maps a template position to a world position, rotated around the core by the facing
    public BlockPos world(BlockPos p) {
        // For NORTH, template point (4,1,30) gives dx=1, dz=0 and maps to core offset (0,0,-1);
        // SOUTH gives (0,0,1), WEST (-1,0,0), EAST (1,0,0). Template y=1 maps to the core's own
        // height.
        int dx = p.m_123341_() - TEMPLATE_CORE.m_123341_(), dz = p.m_123343_() - TEMPLATE_CORE.m_123343_();
        var base = core;
        return base.m_7918_(switch (facing) { case SOUTH -> -dz; case WEST -> -dx; case NORTH -> dz; default -> dx; },
                p.m_123342_() - 1,
                switch (facing) { case SOUTH -> dx; case WEST -> -dz; case NORTH -> -dx; default -> dz; });
    }
    public Direction rotate(Direction d) {
        // Horizontal directions are turned to match the offset turning in world().
        if (d == null || d.m_122434_().m_122478_()) return d;
        return switch (facing) { case SOUTH -> d.m_122427_(); case WEST -> d.m_122424_(); case NORTH -> d.m_122428_(); default -> d; };
    }
    public static HorizonPart part(BlockState s) { return s.m_60734_() instanceof HorizonBlock b ? b.part : null; }
    /**
     * True only for the cells sharing a face with the core, apart from the one above it: (1,0,0)
     * passes, while (0,1,0) and (1,1,0) fail.
     */
    public static boolean usableAssemblyFace(BlockPos rel) { int d = Math.abs(rel.m_123341_()) + Math.abs(rel.m_123342_()) + Math.abs(rel.m_123343_()); return d == 1 && rel.m_123342_() != 1; }
    private static boolean assemblyCasing(HorizonPart p) { return p == HorizonPart.CASING || p == HorizonPart.REINFORCED_CASING; }
    public boolean valid() { return finished && error.isEmpty(); }
    public boolean validating() { return !finished; }
    /**
     * Returns 0..10000; with 250 of 1000 entries checked it gives 2500.
     */
    public int progress() { return finished ? 10000 : cursor * 10_000 / Math.max(1, expected.size()); }
    public boolean contains(BlockPos p) { return p.m_123341_() >= min.m_123341_() && p.m_123341_() <= max.m_123341_() && p.m_123342_() >= min.m_123342_() && p.m_123342_() <= max.m_123342_() && p.m_123343_() >= min.m_123343_() && p.m_123343_() <= max.m_123343_(); }
    public boolean relevant(BlockPos p) { return relevantPositions.contains(p); }
    public boolean containsChunk(int cx, int cz) { return chunks.contains(ChunkPos.m_45589_(cx, cz)); }
    public boolean loaded(Level level) { for (long pos : chunks) if (!level.m_7232_(ChunkPos.m_45592_(pos), ChunkPos.m_45602_(pos))) return false; return true; }
    /**
     * Ends validation, so later step() calls return at once.
     */
    private void fail(String id, BlockPos at) { error = id; problem = at; finished = true; }

    public void step(Level level, int budget) {
        // The check fails unless every covered chunk is loaded.
        if (finished) return; if (!loaded(level)) { fail("unloaded", core); return; }
        int done = 0;
        // Even a budget of zero or less checks one entry per call, so validation always moves
        // forward.
        while (done < Math.max(1, budget) && cursor < expected.size()) {
            var b = expected.get(cursor); var p = b.pos();
            if (p.m_123342_() < level.m_141937_() || p.m_123342_() >= level.m_151558_()) { fail("height", p); return; }
            // The state is recorded before the checks, so the failing block's state is kept as
            // well.
            var state = level.m_8055_(p); var part = part(state); states.put(p, state);
            if (b.empty()) { if (!state.m_60795_()) { fail("center_space", p); return; } }
            else {
                if (b.assembly()) {
                    // Assembly rules: the core itself, the cell above it which must be plain
                    // casing, the edge and corner cells which must be casing, and the side faces,
                    // which take casing, any port or a terminal.
                    if (p.equals(core)) { if (part != HorizonPart.CONTROL_CORE) { fail("core", p); return; } }
                    else if (p.equals(core.m_7494_())) { if (part != HorizonPart.CASING) { fail("assembly_top", p); return; } }
                    else if (!usableAssemblyFace(p.m_121996_(core))) { if (!assemblyCasing(part)) { fail("assembly_edge", p); return; } }
                    else if (!assemblyCasing(part) && (part == null || (!part.port() && part != HorizonPart.TERMINAL))) { fail("assembly", p); return; }
                    if (part == HorizonPart.ITEM_PORT) { if (state.m_61143_(HorizonBlock.OUTPUT)) outputs++; else inputs++; }
                } else {
                    // The error id names the expected part: PROJECTOR gives "projector", CASING
                    // gives "casing", anything else gives "reinforced_casing".
                    if (part != b.part()) { fail(b.part() == HorizonPart.PROJECTOR ? "projector" : (b.part() == HorizonPart.CASING ? "casing" : "reinforced_casing"), p); return; }
                    if (part == HorizonPart.PROJECTOR) {
                        if (state.m_61143_(HorizonBlock.PROJECTOR_FACING) != b.facing()) { fail("projector_facing", p); return; }
                        projectors.add(p);
                    }
                }
                // Counts cover both assembly and blueprint cells; pocket cells are never counted.
                if (part != null) counts.merge(part, 1, Integer::sum);
            }
            done++; cursor++;
        }
        if (cursor == expected.size()) {
            // Needs exactly one control core and at least one terminal, energy port, fluid port,
            // input item port and output item port.
            if (counts.getOrDefault(HorizonPart.CONTROL_CORE, 0) != 1 || counts.getOrDefault(HorizonPart.TERMINAL, 0) < 1
                    || counts.getOrDefault(HorizonPart.ENERGY_PORT, 0) < 1 || counts.getOrDefault(HorizonPart.FLUID_PORT, 0) < 1
                    || inputs < 1 || outputs < 1) { fail("ports", core); return; }
            // The recorded states become the snapshot that unchanged() checks in rounds.
            error = ""; finished = true; auditEntries = List.copyOf(states.entrySet());
        }
    }
    public static HorizonStructure validate(Level level, BlockPos controller, BlockState state) {
        // Validates fully in a single call, since the budget covers every entry.
        var result = new HorizonStructure(controller, state); result.step(level, Integer.MAX_VALUE); return result;
    }
    public boolean unchanged(Level level, int budget) {
        if (!valid() || !loaded(level)) return false;
        // Checks up to budget entries per call, moving around the snapshot in a loop; states are
        // compared by reference. A budget of zero or less checks nothing and returns true.
        for (int i = 0; i < Math.min(budget, auditEntries.size()); i++) {
            var old = auditEntries.get(auditCursor); auditCursor = (auditCursor + 1) % auditEntries.size();
            if (level.m_8055_(old.getKey()) != old.getValue()) return false;
        }
        return true;
    }
}
