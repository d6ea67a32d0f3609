/*
 * Loads a block-by-block structural template from a bundled JSON resource when the class is
 * initialised, and checks a placed copy of it in the world. Each instance fixes a terminal
 * position and rotation, maps template-local coordinates into world space, and derives the world
 * bounding box, intake and singularity positions from them. `stepValidation` walks every template
 * entry across several calls, block entries first and then required-air entries, and records
 * errors, per-group failures, verified output ports and a diagnostic code. Once that pass
 * succeeds, `stepPeriodicAudit` rescans the same entries in a wrapping loop and calls
 * `resetValidation` when anything has changed.
 */
package net.soltatra.chaosmod.devourer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.ChaosMod;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.registries.ForgeRegistries;

/** Immutable template placement plus incremental structural validation. Uses cached chunk and
 *  section lookups to read the block states of the template. */
public final class DevourerStructure {

    /**
     * One solid template entry at a template-local position. `group` is a per-part index: anchors
     * use 0..7 and energy housing or ports use 0..3 in `markGroupFailure` and
     * `findOutputPortSlots`; other values are ignored there.
     */
    public record BlockEntry(int x, int y, int z, DevourerPart part, int group) {}
    /**
     * A template-local position whose world state must pass the `m_60795_` check. Its group is
     * loaded but not read by the validation code here.
     */
    public record AirEntry(int x, int y, int z, int group) {}

    /**
     * Parsed template: its dimensions, three reference points in template-local coordinates, and
     * the entry lists. The lists come from `loadTemplate` already wrapped as unmodifiable.
     */
    public record Template(int width, int height, int length,
                           int terminalX, int terminalY, int terminalZ,
                           int intakeX, int intakeY, int intakeZ,
                           int singularityX, int singularityY, int singularityZ,
                           int[] expectedAnchorCounts,
                           List<BlockEntry> blocks, List<AirEntry> requiredAir) {
        public int physicalBlockCount() { return blocks.size(); }
        public int requiredAirCount() { return requiredAir.size(); }
        /**
         * Validation cursors index this combined range, with blocks at `0..blocks.size()-1` and
         * air entries after them.
         */
        public int totalEntries() { return blocks.size() + requiredAir.size(); }
    }

    /**
     * Runs during class initialisation. If loading fails, the wrapped `RuntimeException` surfaces
     * as an `ExceptionInInitializerError`, and the class cannot be used afterwards.
     */
    public static final Template TEMPLATE = loadTemplate();

    /** Template-local positions of the energy housing/energy port blocks, mapped to their
     *  output-port slot (group 0..3). */
    private static final Map<BlockPos, Integer> OUTPUT_PORT_SLOTS = findOutputPortSlots();
    /**
     * Template-local positions that `proposedPart` turns into energy ports, whatever part the
     * template stores there.
     */
    private static final Set<BlockPos> PROPOSED_OUTPUT_PORTS = Set.of(
            new BlockPos(3, 2, 5), new BlockPos(93, 2, 5),
            new BlockPos(3, 2, 91), new BlockPos(93, 2, 91));

    /**
     * Static initialisers run in textual order, so this relies on `TEMPLATE` being assigned first.
     * Declared above it, `TEMPLATE` would still be null here. Only energy housing or port entries
     * with group 0..3 are kept, and a repeated position keeps the last group seen.
     */
    private static Map<BlockPos, Integer> findOutputPortSlots() {
        Map<BlockPos, Integer> slots = new LinkedHashMap<>();
        for (BlockEntry entry : TEMPLATE.blocks) {
            if ((entry.part == DevourerPart.ENERGY_HOUSING || entry.part == DevourerPart.ENERGY_PORT)
                    && entry.group >= 0 && entry.group < 4) {
                slots.put(new BlockPos(entry.x, entry.y, entry.z), entry.group);
            }
        }
        return Collections.unmodifiableMap(slots);
    }

    /** True when {@code local} (template space) is one of the output-port slots. */
    public static boolean isOutputPortSlot(BlockPos local) {
        return OUTPUT_PORT_SLOTS.containsKey(local);
    }

    /** The output-port channel of {@code local} (template space), or -1 if it is no slot. */
    public static int outputPortChannel(BlockPos local) {
        // An energy entry at a slot with group 2 yields 2; any position without a slot yields -1.
        return OUTPUT_PORT_SLOTS.getOrDefault(local, -1);
    }

    /** The part proposed for a template entry: the four proposed port positions become energy
     *  ports, any other energy port becomes energy housing. */
    public static DevourerPart proposedPart(BlockEntry entry) {
        // Entry records are rebuilt as a `BlockPos` so the lookup uses position equality.
        BlockPos local = new BlockPos(entry.x, entry.y, entry.z);
        if (PROPOSED_OUTPUT_PORTS.contains(local)) return DevourerPart.ENERGY_PORT;
        // For example, a template `ENERGY_PORT` at a position outside the four proposed ones is
        // reported as `ENERGY_HOUSING`. A housing at a proposed position becomes a port.
        if (entry.part == DevourerPart.ENERGY_PORT) return DevourerPart.ENERGY_HOUSING;
        return entry.part;
    }

    /** Inverse of {@link #localToWorld}: which template-local block a world position holds. */
    public BlockPos worldToLocal(BlockPos world) {
        // `CLOCKWISE_90` and `COUNTERCLOCKWISE_90` undo each other, while `NONE` and
        // `CLOCKWISE_180` are their own inverses, so the default branch reuses the stored
        // rotation.
        Rotation inverse = switch (rotation) {
            case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
            case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
            default -> rotation;
        };
        return world.m_121996_(terminalPos).m_7954_(inverse)
                .m_7918_(TEMPLATE.terminalX, TEMPLATE.terminalY, TEMPLATE.terminalZ);
    }

    private static Template loadTemplate() {
        String resourcePath = "/data/chaosmod/reality_devourer/template.json";
        try (InputStream in = DevourerStructure.class.getResourceAsStream(resourcePath)) {
            // `getResourceAsStream` returns null for a missing classpath resource; this turns that
            // into a descriptive error instead of a parse failure.
            if (in == null) {
                throw new IllegalStateException("Missing Reality Devourer structural template: " + resourcePath);
            }
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing key makes `get` return null, and the resulting exception is caught below
            // and wrapped like any other failure.
            int width = root.get("width").getAsInt();
            int height = root.get("height").getAsInt();
            int length = root.get("length").getAsInt();
            JsonObject term = root.getAsJsonObject("terminal");
            int tx = term.get("x").getAsInt(), ty = term.get("y").getAsInt(), tz = term.get("z").getAsInt();
            // Either key name is accepted for the intake point, with `intake` taking precedence
            // when both are present.
            JsonObject intake = root.has("intake")
                    ? root.getAsJsonObject("intake")
                    : root.getAsJsonObject("intakeInterface");
            int ix = intake.get("x").getAsInt(), iy = intake.get("y").getAsInt(), iz = intake.get("z").getAsInt();
            JsonObject center = root.getAsJsonObject("singularityCenter");
            int sx = center.get("x").getAsInt(), sy = center.get("y").getAsInt(), sz = center.get("z").getAsInt();
            // The anchor count array likewise prefers `anchorGroupCounts` and falls back to
            // `anchorExpectedCounts`. Its length follows the JSON array.
            JsonArray anchorArr = root.has("anchorGroupCounts")
                    ? root.getAsJsonArray("anchorGroupCounts")
                    : root.getAsJsonArray("anchorExpectedCounts");
            int[] anchorCounts = new int[anchorArr.size()];
            for (int i = 0; i < anchorArr.size(); i++) anchorCounts[i] = anchorArr.get(i).getAsInt();

            JsonArray blocksArr = root.getAsJsonArray("blocks");
            List<BlockEntry> blocks = new ArrayList<>(blocksArr.size());
            for (JsonElement el : blocksArr) {
                JsonObject obj = el.getAsJsonObject();
                // Part names are resolved through `DevourerPart.byName`, and a null result stops
                // the load with the offending JSON object in the message.
                DevourerPart part = DevourerPart.byName(obj.get("part").getAsString());
                if (part == null)
                    throw new IllegalStateException("Unknown DevourerPart in template: " + obj);
                blocks.add(new BlockEntry(obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt(),
                        part, obj.get("group").getAsInt()));
            }

            JsonArray airArr = root.getAsJsonArray("requiredAir");
            List<AirEntry> air = new ArrayList<>(airArr.size());
            for (JsonElement el : airArr) {
                JsonObject obj = el.getAsJsonObject();
                air.add(new AirEntry(obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt(),
                        obj.get("group").getAsInt()));
            }

            // Both entry lists are wrapped as unmodifiable, so the static template cannot be
            // changed through `TEMPLATE.blocks` or `TEMPLATE.requiredAir`.
            return new Template(width, height, length, tx, ty, tz, ix, iy, iz, sx, sy, sz,
                    anchorCounts, Collections.unmodifiableList(blocks), Collections.unmodifiableList(air));
        } catch (Exception ex) {
            // Every failure, including the `IllegalStateException` cases above, is rethrown
            // wrapped with the original as its cause.
            throw new RuntimeException("Failed to load Reality Devourer template", ex);
        }
    }

    // Template-local to world coordinate transform

    /** Transforms a template-local coordinate into world space around the placed terminal. */
    public static BlockPos localToWorld(BlockPos terminalWorldPos, Rotation rot, int lx, int ly, int lz) {
        // The template is rotated about its terminal, so offsets are taken relative to the
        // template's terminal coordinates before turning.
        int dx = lx - TEMPLATE.terminalX;
        int dy = ly - TEMPLATE.terminalY;
        int dz = lz - TEMPLATE.terminalZ;
        // The switch covers all four rotations and keeps the y offset. For example, with `dx=2`,
        // `dz=5`, `CLOCKWISE_90` offsets the terminal by (-5, dy, 2) and `COUNTERCLOCKWISE_90` by
        // (5, dy, -2).
        return switch (rot) {
            case CLOCKWISE_90      -> terminalWorldPos.m_7918_(-dz, dy, dx);
            case CLOCKWISE_180     -> terminalWorldPos.m_7918_(-dx, dy, -dz);
            case COUNTERCLOCKWISE_90 -> terminalWorldPos.m_7918_(dz, dy, -dx);
            case NONE              -> terminalWorldPos.m_7918_(dx, dy, dz);
        };
    }

    public static Rotation detectRotation(Level level, BlockPos terminalPos) {
        // A Devourer block at the terminal that carries `FACING` decides the rotation directly.
        // Any facing besides the four horizontal ones falls back to `NONE`.
        if (level != null && level.m_8055_(terminalPos).m_60734_() instanceof DevourerBlock) {
            BlockState termState = level.m_8055_(terminalPos);
            if (termState.m_61138_(DevourerBlock.FACING)) {
                Direction facing = termState.m_61143_(DevourerBlock.FACING);
                return switch (facing) {
                    case SOUTH -> Rotation.NONE;
                    case WEST  -> Rotation.CLOCKWISE_90;
                    case NORTH -> Rotation.CLOCKWISE_180;
                    case EAST  -> Rotation.COUNTERCLOCKWISE_90;
                    default    -> Rotation.NONE;
                };
            }
        }

        // Otherwise score each rotation by probing known template positions;
        // ties keep the earliest rotation in enum order.
        Rotation bestRot = Rotation.NONE;
        // Starting below zero means the first rotation tried, `NONE`, wins even when no probe
        // matches.
        int bestScore = -1;
        // Template-local probe positions, paired index by index with `expectedParts`.
        int[][] probes = {
            {61, 13, 92}, {5, 4, 5}, {91, 4, 5}, {5, 4, 91}, {91, 4, 91}, {48, 3, 48}, {61, 3, 94}
        };
        DevourerPart[] expectedParts = {
            DevourerPart.INTAKE, DevourerPart.ENERGY_HOUSING, DevourerPart.ENERGY_HOUSING, DevourerPart.ENERGY_HOUSING, DevourerPart.ENERGY_HOUSING,
            DevourerPart.CHAMBER, DevourerPart.COMPRESSOR
        };

        // Each rotation maps every probe to world space and adds points for a Devourer block of
        // the expected part found there. The highest total is the best guess.
        for (Rotation rot : Rotation.values()) {
            int score = 0;
            for (int i = 0; i < probes.length; i++) {
                BlockPos wp = localToWorld(terminalPos, rot, probes[i][0], probes[i][1], probes[i][2]);
                // Probes whose chunk fails the level's load check add nothing, so the level is not
                // read there.
                if (level.m_7232_(SectionPos.m_123171_(wp.m_123341_()), SectionPos.m_123171_(wp.m_123343_()))) {
                    BlockState st = level.m_8055_(wp);
                    if (st.m_60734_() instanceof DevourerBlock db) {
                        // Housing probes also accept energy ports, matching the interchangeability
                        // in `accepts`.
                        if (expectedParts[i] == DevourerPart.ENERGY_HOUSING) {
                            if (db.part == DevourerPart.ENERGY_HOUSING || db.part == DevourerPart.ENERGY_PORT) {
                                score += 3;
                            }
                        } else if (db.part == expectedParts[i]) {
                            // The intake probe weighs most.
                            score += (i == 0) ? 10 : 3;
                        }
                    }
                }
            }
            // Strict comparison keeps the earlier rotation on ties. For example, `NONE` and
            // `CLOCKWISE_90` both scoring 10 leaves `NONE`.
            if (score > bestScore) {
                bestScore = score;
                bestRot = rot;
            }
        }
        return bestRot;
    }

    // Construction state

    public final BlockPos terminalPos;
    public final Rotation rotation;

    public final BlockPos minWorldPos;
    public final BlockPos maxWorldPos;
    
    public final BlockPos intakeWorldPos;
    public final BlockPos singularityCenterPos;

    /** World positions of the verified output ports, collected during validation. */
    private final List<BlockPos> outputPortPositions = new ArrayList<>();
    private final Set<BlockPos> outputPortSet = new HashSet<>();

    /** Output-port positions in a stable order (template order). */
    public List<BlockPos> outputPorts() { return Collections.unmodifiableList(outputPortPositions); }

    public DevourerStructure(Level level, BlockPos terminalPos, Rotation preferredRotation) {
        this.terminalPos = terminalPos.m_7949_();
        // A non-null preferred rotation is trusted as is; otherwise the world is probed through
        // `detectRotation`.
        this.rotation = preferredRotation != null ? preferredRotation : detectRotation(level, terminalPos);

        // Use transformed template corners because CW/CCW rotations exchange X and Z extents.
        BlockPos cornerA = localToWorld(this.terminalPos, rotation, 0, 0, 0);
        BlockPos cornerB = localToWorld(this.terminalPos, rotation,
                TEMPLATE.width - 1, TEMPLATE.height - 1, TEMPLATE.length - 1);
        // Example: terminal at template x=2, z=1 with width 5 and length 3. Under `CLOCKWISE_90`
        // the corners land at x offsets 1 and -1 and z offsets -2 and 2. Taking the min and max
        // gives an X span of 3 and a Z span of 5.
        this.minWorldPos = new BlockPos(
                Math.min(cornerA.m_123341_(), cornerB.m_123341_()),
                Math.min(cornerA.m_123342_(), cornerB.m_123342_()),
                Math.min(cornerA.m_123343_(), cornerB.m_123343_()));
        this.maxWorldPos = new BlockPos(
                Math.max(cornerA.m_123341_(), cornerB.m_123341_()),
                Math.max(cornerA.m_123342_(), cornerB.m_123342_()),
                Math.max(cornerA.m_123343_(), cornerB.m_123343_()));

        // Intake and singularity positions are fixed world points derived once from the rotation,
        // just like the bounds.
        this.intakeWorldPos = localToWorld(this.terminalPos, rotation,
                TEMPLATE.intakeX, TEMPLATE.intakeY, TEMPLATE.intakeZ);
        this.singularityCenterPos = localToWorld(this.terminalPos, rotation,
                TEMPLATE.singularityX, TEMPLATE.singularityY, TEMPLATE.singularityZ);

        // Instance field initialisers run before this body, so the arrays already exist. Every
        // group starts complete and only `markGroupFailure` clears one.
        Arrays.fill(anchorComplete, true);
        Arrays.fill(pedestalComplete, true);
    }

    /**
     * Checks every chunk column overlapped by the bounding box. A null level counts as
     * unavailable, and so does any single column that fails the load check.
     */
    public boolean areAllChunksLoaded(Level level) {
        if (level == null) return false;
        int minCx = SectionPos.m_123171_(minWorldPos.m_123341_());
        int maxCx = SectionPos.m_123171_(maxWorldPos.m_123341_());
        int minCz = SectionPos.m_123171_(minWorldPos.m_123343_());
        int maxCz = SectionPos.m_123171_(maxWorldPos.m_123343_());
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                if (!level.m_7232_(cx, cz)) return false;
            }
        }
        return true;
    }

    /**
     * Inclusive on both ends, so positions on the corners themselves count as inside.
     */
    public boolean contains(BlockPos pos) {
        return pos.m_123341_() >= minWorldPos.m_123341_() && pos.m_123341_() <= maxWorldPos.m_123341_()
                && pos.m_123342_() >= minWorldPos.m_123342_() && pos.m_123342_() <= maxWorldPos.m_123342_()
                && pos.m_123343_() >= minWorldPos.m_123343_() && pos.m_123343_() <= maxWorldPos.m_123343_();
    }

    // Incremental validation

    private int cursor = 0;
    /**
     * Position of the wrapping audit scan. `resetValidation` leaves it alone, so a later audit
     * resumes where the last one stopped.
     */
    private int auditCursor = 0;
    /**
     * True until a full pass finishes; a finished pass stays final until `resetValidation`.
     */
    private boolean validating = true;
    private boolean valid = false;
    private boolean chunksAvailable = true;
    /**
     * Counts every mismatch found in this pass, plus one when no output port was verified.
     */
    private int errorCount = 0;
    private BlockPos firstProblemPos = null;
    /**
     * These two IDs, like `firstProblemPos`, describe only the first error of a pass.
     */
    private String expectedBlockId = "";
    private String foundBlockId = "";
    /**
     * Set to `structure_unavailable` while chunks are missing and to `ready` or a failure code
     * when a pass ends.
     */
    private String diagnosticCode = "validating";
    // Per-group failure state
    private final int[] anchorErrors = new int[8];
    /**
     * One flag per anchor group 0..7; groups without anchor entries stay complete.
     */
    private final boolean[] anchorComplete = new boolean[8];
    private final boolean[] pedestalComplete = new boolean[4];
    /**
     * These two flags and the per-group arrays feed the order in which a failure code is chosen at
     * the end of `stepValidation`.
     */
    private boolean coreChamberAirClear = true;
    private boolean intakePresent = true;
    /**
     * Wall-clock duration of the latest validation or audit call, and the longest seen. Both are
     * kept across resets.
     */
    private long lastValidationSliceNanos = 0L;
    private long maxValidationSliceNanos = 0L;

    /**
     * Starts a new full pass from the first entry. `auditCursor`, `chunksAvailable` and the timing
     * fields are not touched, and the verified port lists are emptied because the new pass refills
     * them.
     */
    public void resetValidation() {
        cursor = 0;
        validating = true;
        valid = false;
        errorCount = 0;
        firstProblemPos = null;
        expectedBlockId = "";
        foundBlockId = "";
        diagnosticCode = "validating";
        Arrays.fill(anchorErrors, 0);
        Arrays.fill(anchorComplete, true);
        Arrays.fill(pedestalComplete, true);
        coreChamberAirClear = true;
        intakePresent = true;
        outputPortPositions.clear();
        outputPortSet.clear();
    }

    /** Checks up to {@code budget} template entries and records the slice duration. */
    public boolean stepValidation(Level level, int budget) {
        // Timing starts before every early return, and the `finally` block records those calls
        // too.
        long startNanos = System.nanoTime();
        try {
            // A previously valid structure is reset so it must be fully rechecked. An unfinished
            // pass keeps its cursor and resumes once the chunks are back.
            if (!areAllChunksLoaded(level)) { if (valid) resetValidation(); chunksAvailable = false; valid = false; diagnosticCode = "structure_unavailable"; return false; }
            chunksAvailable = true;
            // Once a pass has finished, repeated calls just return its result without reading the
            // world.
            if (!validating) return valid;

            int totalBlocks = TEMPLATE.blocks.size();
            int totalEntries = TEMPLATE.totalEntries();
            // A zero or negative budget still advances one entry per call.
            int maxSteps = Math.max(1, budget);

        // The chunk cache lasts one call only. Consecutive entries in the same chunk column skip
        // the chunk lookup, and a column change refreshes it.
        LevelChunk cachedChunk = null;
        int cachedCx = Integer.MIN_VALUE, cachedCz = Integer.MIN_VALUE;
        for (int steps = 0; cursor < totalEntries && steps < maxSteps; steps++) {
            // The single cursor walks block entries first and then required-air entries, so all
            // solid parts are checked before any cavity position.
            if (cursor < totalBlocks) {
                BlockEntry entry = TEMPLATE.blocks.get(cursor);
                BlockPos wp = localToWorld(terminalPos, rotation, entry.x, entry.y, entry.z);
                int cx = SectionPos.m_123171_(wp.m_123341_());
                int cz = SectionPos.m_123171_(wp.m_123343_());
                if (cachedChunk == null || cx != cachedCx || cz != cachedCz) {
                    cachedChunk = level.m_6325_(cx, cz);
                    cachedCx = cx;
                    cachedCz = cz;
                }
                BlockState state = getSectionBlockState(cachedChunk, wp);
                // A mismatch is logged as an error and its group flag cleared. Only a matching
                // block that is actually an energy port is collected, so housings in port slots
                // are not counted as ports.
                if (!matchesPart(entry, state)) {
                    recordError(wp, DevourerContent.block(entry.part).m_7705_(), state);
                    markGroupFailure(entry);
                } else if (partOf(state) == DevourerPart.ENERGY_PORT) {
                    // A verified output port: collect it in template order.
                    outputPortPositions.add(wp);
                    outputPortSet.add(wp);
                }
            } else {
                // Air entries are indexed after the blocks. For example, with 100 blocks, cursor
                // 105 reads `requiredAir[5]`.
                AirEntry air = TEMPLATE.requiredAir.get(cursor - totalBlocks);
                BlockPos wp = localToWorld(terminalPos, rotation, air.x, air.y, air.z);
                int cx = SectionPos.m_123171_(wp.m_123341_());
                int cz = SectionPos.m_123171_(wp.m_123343_());
                if (cachedChunk == null || cx != cachedCx || cz != cachedCz) {
                    cachedChunk = level.m_6325_(cx, cz);
                    cachedCx = cx;
                    cachedCz = cz;
                }
                BlockState state = getSectionBlockState(cachedChunk, wp);
                // Any state that fails `m_60795_` here fails the air check and marks the cavity as
                // obstructed.
                if (!state.m_60795_()) {
                    recordError(wp, Blocks.f_50016_.m_7705_(), state);
                    coreChamberAirClear = false;
                }
            }
            // The cursor is stored in the instance, so the next call continues from here.
            cursor++;
        }

            // Runs only on the call that consumes the last entry. A structure without any verified
            // port is counted as an error even when every entry matched.
            if (cursor >= totalEntries) {
                if (outputPortPositions.isEmpty()) { errorCount++; diagnosticCode = "missing_pedestal_port"; }
                validating = false;
                // The failure code is chosen in fixed priority: intake, cavity, anchors,
                // pedestals, ports, then a generic code. For example, with zero ports and
                // everything else intact, errorCount is 1 and the code ends as
                // `missing_pedestal_port`.
                valid = errorCount == 0;
                if (valid) diagnosticCode = "ready";
                else if (!intakePresent) diagnosticCode = "missing_intake_port";
                else if (!coreChamberAirClear) diagnosticCode = "obstructed_singularity_cavity";
                else if (getCompleteAnchorCount() < 8) diagnosticCode = "incomplete_anchor_pylon";
                else if (getActivePedestalCount() < 4) diagnosticCode = "incomplete_pedestal";
                else if (outputPortPositions.isEmpty()) diagnosticCode = "missing_pedestal_port";
                else diagnosticCode = "incomplete_structure";
            }
            return valid;
        } finally {
            long elapsed = System.nanoTime() - startNanos;
            lastValidationSliceNanos = elapsed;
            if (elapsed > maxValidationSliceNanos) maxValidationSliceNanos = elapsed;
        }
    }

    /** Continue the structural audit in a bounded, wrapping scan so a removed component is
     *  detected without re-validating the whole template at once. */
    public boolean stepPeriodicAudit(Level level, int budget) {
        // Returns true while the scanned entries still match, and false when chunks are missing,
        // no finished valid pass exists, or a change was found.
        long startNanos = System.nanoTime();
        try {
            if (!areAllChunksLoaded(level)) { if (valid) resetValidation(); chunksAvailable = false; valid = false; diagnosticCode = "structure_unavailable"; return false; }
            chunksAvailable = true;
            // Only a fully validated structure is audited.
            if (!valid || validating) return false;

            int totalBlocks = TEMPLATE.blocks.size();
            int totalEntries = TEMPLATE.totalEntries();
            int maxSteps = Math.max(1, budget);
            LevelChunk cachedChunk = null;
            int cachedCx = Integer.MIN_VALUE, cachedCz = Integer.MIN_VALUE;
            // Unlike validation this loop has no end condition besides the budget, so a budget
            // larger than the template rescans entries in the same call.
            for (int steps = 0; steps < maxSteps; steps++) {
                // Wraps back to the first block entry after the last air entry.
                if (auditCursor >= totalEntries) auditCursor = 0;
                if (auditCursor < totalBlocks) {
                    BlockEntry entry = TEMPLATE.blocks.get(auditCursor);
                    BlockPos wp = localToWorld(terminalPos, rotation, entry.x, entry.y, entry.z);
                    int cx = SectionPos.m_123171_(wp.m_123341_());
                    int cz = SectionPos.m_123171_(wp.m_123343_());
                    if (cachedChunk == null || cx != cachedCx || cz != cachedCz) {
                        cachedChunk = level.m_6325_(cx, cz);
                        cachedCx = cx;
                        cachedCz = cz;
                    }
                    BlockState state = getSectionBlockState(cachedChunk, wp);
                    // Also fails when a position's port status differs from the set collected
                    // during validation. Swapping a housing for a port still passes `matchesPart`,
                    // but it changes which ports exist.
                    if (!matchesPart(entry, state)
                            || (partOf(state) == DevourerPart.ENERGY_PORT) != outputPortSet.contains(wp)) {
                        // Resetting sets `validating` back to true, so further audit calls return
                        // false until `stepValidation` completes a new pass.
                        resetValidation();
                        return false;
                    }
                } else {
                    AirEntry air = TEMPLATE.requiredAir.get(auditCursor - totalBlocks);
                    BlockPos wp = localToWorld(terminalPos, rotation, air.x, air.y, air.z);
                    int cx = SectionPos.m_123171_(wp.m_123341_());
                    int cz = SectionPos.m_123171_(wp.m_123343_());
                    if (cachedChunk == null || cx != cachedCx || cz != cachedCz) {
                        cachedChunk = level.m_6325_(cx, cz);
                        cachedCx = cx;
                        cachedCz = cz;
                    }
                    BlockState state = getSectionBlockState(cachedChunk, wp);
                    if (!state.m_60795_()) {
                        resetValidation();
                        return false;
                    }
                }
                // Advanced only for entries that passed, so a failed entry is checked first on the
                // next audit.
                auditCursor++;
            }
            return true;
        } finally {
            long elapsed = System.nanoTime() - startNanos;
            lastValidationSliceNanos = elapsed;
            if (elapsed > maxValidationSliceNanos) maxValidationSliceNanos = elapsed;
        }
    }

    /**
     * Reads straight from the chunk's section array. The section index comes from the chunk for
     * the given y, and the local coordinates are the low four bits of x, y and z.
     */
    private static BlockState getSectionBlockState(LevelChunk chunk, BlockPos pos) {
        int secIdx = chunk.m_151564_(pos.m_123342_());
        LevelChunkSection[] sections = chunk.m_7103_();
        // A y whose section index falls outside the section array gets the fallback default state
        // instead of an exception.
        if (secIdx < 0 || secIdx >= sections.length) return Blocks.f_50016_.m_49966_();
        LevelChunkSection section = sections[secIdx];
        // Null sections and sections that pass `m_188008_` also produce the fallback state without
        // reading the section.
        if (section == null || section.m_188008_()) return Blocks.f_50016_.m_49966_();
        return section.m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    /** True if the state is a Devourer block of the entry's part; energy housing and energy
     *  ports are interchangeable. */
    public static boolean accepts(BlockEntry entry, BlockState state) {
        // Anything that is not a `DevourerBlock` is rejected. Energy housing and energy ports
        // satisfy each other, so either stored part accepts either block; every other part must
        // match exactly.
        if (!(state.m_60734_() instanceof DevourerBlock block)) return false;
        if (entry.part == DevourerPart.ENERGY_HOUSING || entry.part == DevourerPart.ENERGY_PORT) {
            return block.part == DevourerPart.ENERGY_HOUSING || block.part == DevourerPart.ENERGY_PORT;
        }
        return block.part == entry.part;
    }

    private static boolean matchesPart(BlockEntry entry, BlockState state) {
        return accepts(entry, state);
    }

    /**
     * Every call increments the count, but only the first problem of a pass fills the position,
     * the IDs and the log line, until `resetValidation` clears `firstProblemPos`.
     */
    private void recordError(BlockPos wp, String expectedKey, BlockState found) {
        errorCount++;
        if (firstProblemPos == null) {
            firstProblemPos = wp.m_7949_();
            expectedBlockId = expectedKey;
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(found.m_60734_());
            // Uses the registry key when the block has one, otherwise the block's own description
            // ID.
            foundBlockId = key != null ? key.toString() : found.m_60734_().m_7705_();
            ChaosMod.LOGGER.info("Reality Devourer structure validation error at {}: expected {}, found {}",
                    wp, expectedBlockId, foundBlockId);
        }
    }

    /**
     * Anchor groups outside 0..7 and energy groups outside 0..3 add only to the error count. Parts
     * other than anchor, energy and intake have no group flag.
     */
    private void markGroupFailure(BlockEntry entry) {
        switch (entry.part) {
            case ANCHOR -> {
                if (entry.group >= 0 && entry.group < 8) {
                    anchorErrors[entry.group]++;
                    anchorComplete[entry.group] = false;
                }
            }
            case ENERGY_PORT, ENERGY_HOUSING -> {
                if (entry.group >= 0 && entry.group < 4) pedestalComplete[entry.group] = false;
            }
            // Any single intake mismatch makes `missing_intake_port` the top-priority failure
            // code.
            case INTAKE -> intakePresent = false;
            default -> {}
        }
    }

    //  Accessors

    public boolean isValid() { return valid && chunksAvailable && !validating; }
    public boolean isValidating() { return validating; }
    public boolean isChunksAvailable() { return chunksAvailable; }
    public int getCursor() { return cursor; }
    /**
     * Progress of the full pass in hundredths of a percent, computed in long to avoid overflow.
     * For example, cursor 150 of 600 entries gives 2500.
     */
    public int getValidationProgressBasisPoints() {
        return (int) (cursor * 10000L / Math.max(1, TEMPLATE.totalEntries()));
    }
    public int getErrorCount() { return errorCount; }
    public BlockPos getFirstProblemPos() { return firstProblemPos; }
    public String getExpectedBlockId() { return expectedBlockId; }
    public String getFoundBlockId() { return foundBlockId; }
    public String getDiagnosticCode() { return diagnosticCode; }
    /**
     * Indexes outside 0..7 report false instead of throwing.
     */
    public boolean isAnchorComplete(int index) { return index >= 0 && index < 8 && anchorComplete[index]; }
    /**
     * Groups are counted as complete unless a failed anchor entry cleared them, so the result is 8
     * before any failure is seen.
     */
    public int getCompleteAnchorCount() {
        int c = 0;
        for (int i = 0; i < 8; i++) if (anchorComplete[i]) c++;
        return c;
    }
    public int getActivePedestalCount() {
        int c = 0;
        for (int i = 0; i < 4; i++) if (pedestalComplete[i]) c++;
        return c;
    }
    /**
     * Integer division drops any fraction of a microsecond.
     */
    public long getLastValidationSliceMicros() { return lastValidationSliceNanos / 1000L; }
    public long getMaxValidationSliceMicros() { return maxValidationSliceNanos / 1000L; }

    /** Returns the {@link DevourerPart} for a block state, or null if it is not one of ours. */
    public static DevourerPart partOf(BlockState state) {
        // Returns null for a null state and for blocks that are not `DevourerBlock`; callers
        // compare the result with `==`, so null never matches a part.
        return state != null && state.m_60734_() instanceof DevourerBlock db ? db.part : null;
    }
}
