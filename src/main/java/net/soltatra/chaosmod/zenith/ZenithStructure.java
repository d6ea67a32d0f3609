package net.soltatra.chaosmod.zenith;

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
import java.util.List;

import net.soltatra.chaosmod.ChaosMod;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Immutable geometry derived from a built Zenith Accelerator terminal.
 * All rotated-world arithmetic is centralized here.
 *
 * <h3>Interface-column semantics</h3>
 * The four vertical interface columns (see {@link #COLUMNS}) at local Y=1..3 are a **slot range**,
 * not an exact-block match. A slot accepts any of: {@link ZenithPart#ENERGY_PORT},
 * {@link ZenithPart#TERMINAL}, {@link ZenithPart#FUEL_INJECTOR}, {@link ZenithPart#CASING}
 * or {@link ZenithPart#CONTAINMENT_COIL}; any other block class in the slot is a structural error.
 */
public final class ZenithStructure {
    /** One physical block entry parsed from the template. */
    public record BlockEntry(int x, int y, int z, ZenithPart part, int group) {}

    /**
     * A position that must be air; a group of 0..3 ties an obstruction to that beam-guide system.
     */
    public record AirEntry(int x, int y, int z, int group) {}

    /** Parsed representation of the template resource. */
    public record Template(int width, int height, int length, int terminalX, int terminalY, int terminalZ,
        int coreX, int coreY, int coreZ, List<BlockEntry> blocks, List<AirEntry> requiredAir) {
        public int physicalBlockCount() { return blocks.size(); }
        public int requiredAirCount() { return requiredAir.size(); }
        /**
         * Length of the ordered scan: blocks come first, then required air. With 900 blocks and
         * 300 air entries a cursor of 950 reads air entry 50.
         */
        public int totalEntries() { return blocks.size() + requiredAir.size(); }
    }

    /**
     * Loaded once during class initialisation; if the resource is missing or malformed, the
     * exception escapes class init and the class cannot be used.
     */
    public static final Template TEMPLATE = loadTemplate();
    /** 4 interface columns × 3 vertical levels = 12 max interface slots. */
    public static final int MAX_INTERFACES = 12;

    /**
     * Exact local X/Z columns that form an interface beam-guide system.
     * Y = 1..3 at each of these columns is the interface slot range.
     *
     * Each entry is {x, z} in local coords; the index is the beam-guide system.
     */
    private static final int[][] COLUMNS = {
        {7, 7}, {41, 7}, {7, 41}, {41, 41}
    };

    /** Returns the 0-based column index, or -1 if {@code (x,y,z)} is not an interface slot. */
    public static int interfaceColumn(int x, int y, int z) {
        if (y < 1 || y > 3) return -1;
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i][0] == x && COLUMNS[i][1] == z) return i;
        }
        return -1;
    }

    /** True when the local position is in the interface slot range (Y=1..3, column X/Z). */
    public static boolean isInterfaceSlot(int x, int y, int z) {
        return interfaceColumn(x, y, z) >= 0;
    }

    /** True when the part is one of the three interface types (port, terminal, injector). */
    public static boolean interfacePart(ZenithPart part) {
        return part == ZenithPart.ENERGY_PORT
            || part == ZenithPart.TERMINAL
            || part == ZenithPart.FUEL_INJECTOR;
    }

    /**
     * Returns whether {@code state} satisfies {@code entry}. For interface slots, accepts any
     * of {energy port, terminal, fuel injector, casing, containment coil}. For other positions,
     * only the exact template part is accepted.
     */
    public static boolean accepts(BlockEntry entry, BlockState state) {
        ZenithPart actual = partOf(state);
        if (isInterfaceSlot(entry.x, entry.y, entry.z)) {
            return interfacePart(actual)
                || actual == ZenithPart.CASING
                || actual == ZenithPart.CONTAINMENT_COIL;
        }
        return actual == entry.part;
    }

    public final BlockPos terminalPos;   // actual terminal block position in the world
    public final BlockPos origin;        // maps local (0,0,0) to this world position
    private final boolean anchorResolved;
    public final Rotation rotation;
    public final BlockPos minWorldPos;   // min of rotated local AABB corners
    public final BlockPos maxWorldPos;

    // Computed from TEMPLATE + rotation
    public final BlockPos reactionCorePos;

    /**
     * Fuel injectors found in interface slots during validation; rebuilt on each reset+step pass.
     */
    public final List<BlockPos> fuelInjectorPositions;

    /**
     * Energy-port world positions recorded during validation, at most {@link #MAX_INTERFACES}.
     */
    public final BlockPos[] energyPortPositions = new BlockPos[12];

    /** Backing list for {@link #fuelInjectorPositions}. */
    private final List<BlockPos> injectors = new ArrayList<>();
    private int energyPortCount;
    private int terminalCount;
    private int cursor = 0;
    private int auditCursor = 0;
    private boolean validating = true;
    private boolean valid = false;
    private boolean chunksAvailable = true;
    private int errorCount = 0;
    private BlockPos firstProblemPos = null;
    private String expectedBlockId = "";
    private String foundBlockId = "";
    private String diagnosticCode = "validating";
    private final int[] beamGuideErrors = new int[4];
    private final boolean[] beamGuideComplete = new boolean[4];
    private final boolean[] energyPortComplete = new boolean[4];
    private boolean corePresent = false;
    private boolean injectorPresent = false;
    private boolean interiorAirClear = true;
    /** Per-slice wall-clock timing for server-perf diagnostics (most recent + max). */
    private long lastValidationSliceNanos = 0;
    private long maxValidationSliceNanos = 0;

    /** Interface parts recorded during the last validation pass, indexed by column * 3 + (y - 1). */
    private final ZenithPart[] validatedInterfaces = new ZenithPart[MAX_INTERFACES];

    /**
     * Creates structural geometry and resets validation. The preferred rotation is tried first
     * when resolving the Reaction Core anchor.
     */
    public ZenithStructure(Level level, BlockPos terminalPos, Rotation preferredRotation) {
        this.terminalPos = terminalPos.m_7949_();
        Geometry geometry = resolveGeometry(level, terminalPos, preferredRotation);
        this.rotation = geometry.rotation;
        this.origin = geometry.origin;
        this.anchorResolved = geometry.coreFound;
        // Rotation can send the far corner to smaller world coordinates, so min and max are taken
        // per axis. Under CLOCKWISE_180, for example, the far corner's X and Z end up below the
        // origin's.
        BlockPos a = world(0, 0, 0);
        BlockPos b = world(TEMPLATE.width - 1, TEMPLATE.height - 1, TEMPLATE.length - 1);
        this.minWorldPos = new BlockPos(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_()));
        this.maxWorldPos = new BlockPos(Math.max(a.m_123341_(), b.m_123341_()), Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
        this.reactionCorePos = world(TEMPLATE.coreX, TEMPLATE.coreY, TEMPLATE.coreZ);
        // A read-only view of injectors, so callers see its contents change as each pass rebuilds
        // it.
        this.fuelInjectorPositions = Collections.unmodifiableList(injectors);
        resetValidation();
    }

    /** Rotates translation-relative local coordinates and adds them to {@link #origin}. */
    public BlockPos world(int x, int y, int z) {
        return localToWorldFromOrigin(origin, rotation, x, y, z);
    }

    public static BlockPos localToWorldFromOrigin(BlockPos origin, Rotation rot, int x, int y, int z) {
        // The local offset is rotated about local (0,0,0) before being added, so origin is always
        // the world position of local (0,0,0) whatever the rotation.
        return origin.m_121955_(new BlockPos(x, y, z).m_7954_(rot));
    }

    /** Predicate form of {@link #isInterfaceSlot}, accounting for the current world rotation. */
    public boolean isInterfacePosition(BlockPos world) {
        BlockPos rel = world.m_121996_(origin);
        // NONE and CLOCKWISE_180 are their own inverses; only the two quarter turns swap.
        Rotation inverse = switch (rotation) {
            case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
            case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
            default -> rotation;
        };
        BlockPos local = rel.m_7954_(inverse);
        return isInterfaceSlot(local.m_123341_(), local.m_123342_(), local.m_123343_());
    }

    /** True when the chosen geometry found the Reaction Core at its template position. */
    public boolean hasResolvedAnchor() { return anchorResolved; }

    private record Geometry(BlockPos origin, Rotation rotation, boolean coreFound) {}

    private static Geometry resolveGeometry(Level level, BlockPos terminalPos, Rotation preferred) {
        Rotation best = preferred == null ? Rotation.NONE : preferred;
        // Assumes the terminal sits at the template terminal slot under the preferred rotation,
        // with the core not found.
        Geometry fallback = new Geometry(terminalPos.m_121996_(
            new BlockPos(TEMPLATE.terminalX, TEMPLATE.terminalY, TEMPLATE.terminalZ).m_7954_(best)), best, false);
        int bestScore = -1;
        List<Rotation> candidates = new ArrayList<>();
        // The preferred rotation goes first; because only a strictly higher score replaces the
        // best, it wins ties.
        candidates.add(best);
        for (Rotation r : Rotation.values()) if (r != best) candidates.add(r);
        for (Rotation r : candidates) {
            // Each interface slot is tried as the terminal's own slot, with the origin placed so
            // that slot lands on terminalPos: 4 rotations × 4 columns × 3 levels gives 48
            // candidates.
            for (int[] column : COLUMNS) {
                for (int y = 1; y <= 3; y++) {
                    BlockPos candidate = terminalPos.m_121996_(
                        new BlockPos(column[0], y, column[1]).m_7954_(r));
                    BlockPos core = localToWorldFromOrigin(candidate, r,
                        TEMPLATE.coreX, TEMPLATE.coreY, TEMPLATE.coreZ);
                    // A Reaction Core found at the expected spot adds 1000, far more than the
                    // sampled block matches can add, so any candidate that finds the core beats
                    // every candidate that does not.
                    int score = level.m_46805_(core)
                        && partOf(level.m_8055_(core)) == ZenithPart.REACTION_CORE ? 1000 : 0;
                    // Samples about 16 evenly spaced template blocks instead of all of them; with
                    // 800 blocks the stride is 50, so indices 0, 50, ..., 750 are checked.
                    for (int i = 0; i < TEMPLATE.blocks.size(); i += Math.max(1, TEMPLATE.blocks.size() / 16)) {
                        BlockEntry e = TEMPLATE.blocks.get(i);
                        // Interface slots are skipped because they accept several parts, so an
                        // exact part match there says nothing about the orientation.
                        if (isInterfaceSlot(e.x, e.y, e.z)) continue;
                        BlockPos wp = localToWorldFromOrigin(candidate, r, e.x, e.y, e.z);
                        if (level.m_46805_(wp) && partOf(level.m_8055_(wp)) == e.part) score++;
                    }
                    if (score > bestScore) {
                        bestScore = score;
                        // coreFound is true exactly when the Reaction Core matched, since only
                        // that match adds 1000.
                        fallback = new Geometry(candidate, r, score >= 1000);
                    }
                }
            }
        }
        return fallback;
    }

    private static Template loadTemplate() {
        String resourcePath = "/data/chaosmod/zenith_accelerator/template.json";
        try (InputStream in = ZenithStructure.class.getResourceAsStream(resourcePath)) {
            if (in == null) throw new IllegalStateException("Missing Zenith Accelerator structural template: " + resourcePath);
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            int width = root.get("width").getAsInt(), height = root.get("height").getAsInt(), length = root.get("length").getAsInt();
            JsonObject term = root.getAsJsonObject("terminal");
            int tx = term.get("x").getAsInt(), ty = term.get("y").getAsInt(), tz = term.get("z").getAsInt();
            JsonObject core = root.getAsJsonObject("reactionCore");
            int cx = core.get("x").getAsInt(), cy = core.get("y").getAsInt(), cz = core.get("z").getAsInt();
            JsonArray blocksArr = root.getAsJsonArray("blocks");
            List<BlockEntry> blocks = new ArrayList<>(blocksArr.size());
            for (JsonElement el : blocksArr) {
                JsonObject obj = el.getAsJsonObject();
                ZenithPart part = ZenithPart.byName(obj.get("part").getAsString());
                // One unknown part name fails the whole template rather than skipping that entry.
                if (part == null) throw new IllegalStateException("Unknown ZenithPart in template: " + obj);
                int group = obj.get("group").getAsInt();
                blocks.add(new BlockEntry(obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt(), part, group));
            }
            JsonArray airArr = root.getAsJsonArray("requiredAir");
            List<AirEntry> air = new ArrayList<>(airArr.size());
            for (JsonElement el : airArr) {
                JsonObject obj = el.getAsJsonObject();
                air.add(new AirEntry(obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt(), obj.get("group").getAsInt()));
            }
            return new Template(width, height, length, tx, ty, tz, cx, cy, cz,
                Collections.unmodifiableList(blocks), Collections.unmodifiableList(air));
        } catch (Exception ex) {
            // Missing keys, wrong JSON types and unknown parts all end up here and are rethrown
            // with the template named.
            throw new RuntimeException("Failed to load Zenith Accelerator template", ex);
        }
    }

    /**
     * Unlike world(), this measures offsets from the template terminal, so the result is relative
     * to terminalWorldPos. For example, under CLOCKWISE_90 a local offset of dx = 2, dz = 0 lands
     * at (0, dy, 2) from the terminal.
     */
    public static BlockPos localToWorld(BlockPos terminalWorldPos, Rotation rot, int lx, int ly, int lz) {
        int dx = lx - TEMPLATE.terminalX;
        int dy = ly - TEMPLATE.terminalY;
        int dz = lz - TEMPLATE.terminalZ;
        return switch (rot) {
            case NONE -> terminalWorldPos.m_7918_(dx, dy, dz);
            case CLOCKWISE_90 -> terminalWorldPos.m_7918_(-dz, dy, dx);
            case CLOCKWISE_180 -> terminalWorldPos.m_7918_(-dx, dy, -dz);
            case COUNTERCLOCKWISE_90 -> terminalWorldPos.m_7918_(dz, dy, -dx);
        };
    }

    /**
     * A null preference makes NONE the first rotation tried, so NONE wins ties.
     */
    public static Rotation detectRotation(Level level, BlockPos terminalPos) {
        return resolveGeometry(level, terminalPos, null).rotation;
    }

    // ------------------------------------------------------------------
    // Chunk loading
    // ------------------------------------------------------------------

    public boolean areAllChunksLoaded(Level level) {
        if (level == null) return false;
        int minCx = SectionPos.m_123171_(minWorldPos.m_123341_());
        int maxCx = SectionPos.m_123171_(maxWorldPos.m_123341_());
        int minCz = SectionPos.m_123171_(minWorldPos.m_123343_());
        int maxCz = SectionPos.m_123171_(maxWorldPos.m_123343_());
        for (int cx = minCx; cx <= maxCx; cx++)
            for (int cz = minCz; cz <= maxCz; cz++)
                if (!level.m_7232_(cx, cz)) return false;
        return true;
    }

    public boolean contains(BlockPos pos) {
        return pos.m_123341_() >= minWorldPos.m_123341_() && pos.m_123341_() <= maxWorldPos.m_123341_()
            && pos.m_123342_() >= minWorldPos.m_123342_() && pos.m_123342_() <= maxWorldPos.m_123342_()
            && pos.m_123343_() >= minWorldPos.m_123343_() && pos.m_123343_() <= maxWorldPos.m_123343_();
    }

    // ------------------------------------------------------------------
    // Incremental validation (amortized across server ticks)
    // ------------------------------------------------------------------

    /**
     * Resets the ordered scan and all validation trackers.
     */
    public void resetValidation() {
        // auditCursor is left alone, so a later audit resumes where the previous one stopped.
        cursor = 0;
        validating = true;
        valid = false;
        errorCount = 0;
        firstProblemPos = null;
        expectedBlockId = "";
        foundBlockId = "";
        diagnosticCode = "validating";
        Arrays.fill(beamGuideErrors, 0);
        // Beam guides start complete and are only cleared by errors, while energy ports start
        // incomplete and are set only when a port is found.
        Arrays.fill(beamGuideComplete, true);
        Arrays.fill(energyPortComplete, false);
        Arrays.fill(energyPortPositions, null);
        Arrays.fill(validatedInterfaces, null);
        terminalCount = 0;
        energyPortCount = 0;
        injectors.clear();
        // Starts true; only a failed REACTION_CORE entry clears it.
        corePresent = true;
        injectorPresent = false;
        interiorAirClear = true;
    }

    /**
     * Incrementally validates structure blocks up to {@code budget} per call.
     *
     * Contract:
     * - Returns true only once validating has completed and no errors were found.
     * - If chunks are not all loaded, it sets invalid and returns immediately.
     */
    public boolean stepValidation(Level level, int budget) {
        long start = System.nanoTime();
        try {
            return stepValidationInner(level, budget);
        } finally {
            long dt = System.nanoTime() - start;
            // Initial validation and audits share one timing record, so the maximum covers both.
            lastValidationSliceNanos = dt;
            if (dt > maxValidationSliceNanos) maxValidationSliceNanos = dt;
        }
    }

    private boolean stepValidationInner(Level level, int budget) {
        if (!areAllChunksLoaded(level)) {
            chunksAvailable = false;
            resetValidation();
            diagnosticCode = "structure_unavailable";
            return false;
        }
        chunksAvailable = true;
        // Once a pass finishes, the stored result is returned without rescanning until
        // resetValidation is called.
        if (!validating) return valid;

        int totalBlocks = TEMPLATE.blocks.size();
        int totalEntries = TEMPLATE.totalEntries();
        // A budget of zero or less still advances one entry, so the scan always makes progress.
        int maxSteps = Math.max(1, budget);

        // The chunk cache lives only for this call, so a chunk reference is never carried across
        // ticks; consecutive entries in the same chunk skip the lookup.
        LevelChunk cachedChunk = null;
        int cachedCx = Integer.MIN_VALUE, cachedCz = Integer.MIN_VALUE;
        // Template blocks are scanned first, then the required-air entries.
        for (int steps = 0; cursor < totalEntries && steps < maxSteps; steps++) {
            if (cursor < totalBlocks) {
                BlockEntry entry = TEMPLATE.blocks.get(cursor);
                BlockPos wp = world(entry.x, entry.y, entry.z);
                int cx = SectionPos.m_123171_(wp.m_123341_()), cz = SectionPos.m_123171_(wp.m_123343_());
                if (cachedChunk == null || cx != cachedCx || cz != cachedCz) {
                    cachedChunk = level.m_6325_(cx, cz);
                    cachedCx = cx; cachedCz = cz;
                }
                BlockState state = getSectionBlockState(cachedChunk, wp);
                // Interface slots are tallied before the acceptance check, so ports, injectors and
                // terminals are counted for every slot the scan visits.
                if (isInterfaceSlot(entry.x, entry.y, entry.z)) recordInterface(entry, state, wp);
                if (!accepts(entry, state)) {
                    recordError(wp, ZenithContent.block(entry.part).m_7705_(), state);
                    markGroupFailure(entry);
                }
            } else {
                AirEntry air = TEMPLATE.requiredAir.get(cursor - totalBlocks);
                BlockPos wp = world(air.x, air.y, air.z);
                int cx = SectionPos.m_123171_(wp.m_123341_()), cz = SectionPos.m_123171_(wp.m_123343_());
                if (cachedChunk == null || cx != cachedCx || cz != cachedCz) {
                    cachedChunk = level.m_6325_(cx, cz);
                    cachedCx = cx; cachedCz = cz;
                }
                BlockState state = getSectionBlockState(cachedChunk, wp);
                if (!state.m_60795_()) {
                    recordError(wp, Blocks.f_50016_.m_7705_(), state);
                    interiorAirClear = false;
                    // Obstructions with a group outside 0..3 still count as errors but mark no
                    // beam-guide system incomplete.
                    if (air.group >= 0 && air.group < 4) {
                        beamGuideErrors[air.group]++;
                        beamGuideComplete[air.group] = false;
                    }
                }
            }
            cursor++;
        }

        // Whole-structure checks run once, after the last entry; their errors are reported at the
        // terminal position.
        if (cursor >= totalEntries) {
            validating = false;
            // Requires exactly one terminal across the interface slots, a terminal at terminalPos,
            // and terminalPos itself in an interface slot.
            if (terminalCount != 1
                || partOf(level.m_8055_(terminalPos)) != ZenithPart.TERMINAL
                || !isInterfacePosition(terminalPos))
                recordError(terminalPos, ZenithContent.block(ZenithPart.TERMINAL).m_7705_(), level.m_8055_(terminalPos));
            if (injectors.isEmpty())
                recordError(terminalPos, ZenithContent.block(ZenithPart.FUEL_INJECTOR).m_7705_(), level.m_8055_(terminalPos));
            // Counts ports over all columns, so four ports in one column also pass this check.
            if (energyPortCount < 4)
                recordError(terminalPos, ZenithContent.block(ZenithPart.ENERGY_PORT).m_7705_(), level.m_8055_(terminalPos));
            valid = errorCount == 0;
            // The first matching cause wins, in this order: core, injector, air, beam guides,
            // ports. incomplete_ring covers any remaining error.
            if (valid) diagnosticCode = "ready";
            else if (!corePresent) diagnosticCode = "missing_reaction_core";
            else if (!injectorPresent) diagnosticCode = "missing_fuel_injector";
            else if (!interiorAirClear) diagnosticCode = "obstructed_interior";
            else if (getActiveBeamGuideSystems() < 4) diagnosticCode = "incomplete_beam_guide";
            else if (getActiveEnergyPorts() < 4) diagnosticCode = "missing_energy_port";
            else diagnosticCode = "incomplete_ring";
        }
        return valid;
    }

    /**
     * Cheap periodic audit: continues the ordered scan after initial formation, a budgeted
     * number of entries per call, wrapping around at the end.
     */
    public boolean stepPeriodicAudit(Level level, int budget) {
        long start = System.nanoTime();
        try { return stepPeriodicAuditInner(level, budget); }
        finally {
            long dt = System.nanoTime() - start;
            lastValidationSliceNanos = dt;
            if (dt > maxValidationSliceNanos) maxValidationSliceNanos = dt;
        }
    }
    private boolean stepPeriodicAuditInner(Level level, int budget) {
        if (!areAllChunksLoaded(level)) { chunksAvailable = false; resetValidation(); diagnosticCode = "structure_unavailable"; return false; }
        chunksAvailable = true;
        // Audits run only after a full pass has finished and succeeded; otherwise they do nothing
        // and report false.
        if (!valid || validating) return false;
        int totalBlocks = TEMPLATE.blocks.size();
        int totalEntries = TEMPLATE.totalEntries();
        int maxSteps = Math.max(1, budget);
        LevelChunk cachedChunk = null; int cachedCx = Integer.MIN_VALUE, cachedCz = Integer.MIN_VALUE;
        for (int i = 0; i < maxSteps; i++) {
            // Wrapping before each read keeps auditCursor inside the template for every step.
            if (auditCursor >= totalEntries) auditCursor = 0;
            if (auditCursor < totalBlocks) {
                BlockEntry e = TEMPLATE.blocks.get(auditCursor);
                BlockPos wp = world(e.x, e.y, e.z);
                int cx = SectionPos.m_123171_(wp.m_123341_()), cz = SectionPos.m_123171_(wp.m_123343_());
                if (cachedChunk == null || cx != cachedCx || cz != cachedCz) { cachedChunk = level.m_6325_(cx, cz); cachedCx = cx; cachedCz = cz; }
                BlockState s = getSectionBlockState(cachedChunk, wp);
                // A rejected block or a changed interface part restarts full validation so
                // injector/port tallies are rebuilt via recordInterface.
                if (!accepts(e, s) || interfaceChanged(e, s)) { resetValidation(); return false; }
            } else {
                AirEntry a = TEMPLATE.requiredAir.get(auditCursor - totalBlocks);
                BlockPos wp = world(a.x, a.y, a.z);
                int cx = SectionPos.m_123171_(wp.m_123341_()), cz = SectionPos.m_123171_(wp.m_123343_());
                if (cachedChunk == null || cx != cachedCx || cz != cachedCz) { cachedChunk = level.m_6325_(cx, cz); cachedCx = cx; cachedCz = cz; }
                BlockState s = getSectionBlockState(cachedChunk, wp);
                // Any non-air block in a required-air position restarts full validation.
                if (!s.m_60795_()) { resetValidation(); return false; }
            }
            auditCursor++;
        }
        // True means this slice found no change.
        return true;
    }

    /**
     * Reads a block state directly from the chunk section; out-of-range, missing or empty
     * sections read as air.
     */
    private static BlockState getSectionBlockState(LevelChunk chunk, BlockPos pos) {
        int secIdx = chunk.m_151564_(pos.m_123342_());
        LevelChunkSection[] sections = chunk.m_7103_();
        if (secIdx < 0 || secIdx >= sections.length) return Blocks.f_50016_.m_49966_();
        LevelChunkSection sec = sections[secIdx];
        if (sec == null || sec.m_188008_()) return Blocks.f_50016_.m_49966_();
        // Masking with 15 gives the position inside the section; for example x = -3 gives 13.
        return sec.m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    private void recordInterface(BlockEntry entry, BlockState state, BlockPos world) {
        ZenithPart actual = partOf(state);
        int column = interfaceColumn(entry.x, entry.y, entry.z);
        // Slot index is column * 3 + (y - 1); for example column 2 at y = 3 gives 8, and the
        // largest, column 3 at y = 3, gives 11, which fits MAX_INTERFACES.
        validatedInterfaces[column * 3 + entry.y - 1] = actual;
        if (actual == ZenithPart.ENERGY_PORT) {
            // Ports are stored in scan order, and energyPortCount also serves as the next free
            // index.
            energyPortPositions[energyPortCount++] = world;
            energyPortComplete[column] = true;
        } else if (actual == ZenithPart.FUEL_INJECTOR) {
            injectors.add(world);
            injectorPresent = true;
        }
        else if (actual == ZenithPart.TERMINAL) terminalCount++;
    }
    private boolean interfaceChanged(BlockEntry entry, BlockState state) {
        int column = interfaceColumn(entry.x, entry.y, entry.z);
        // Non-interface entries never count as changed here; acceptance alone covers them.
        return column >= 0 && validatedInterfaces[column * 3 + entry.y - 1] != partOf(state);
    }

    /**
     * Counts an error. Only the first error of a pass is stored, resolved to a block id
     * and logged.
     */
    private void recordError(BlockPos wp, String expectedKey, BlockState found) {
        errorCount++;
        if (firstProblemPos == null) {
            // Only the first error of a pass fills the diagnostic fields and writes a log line;
            // later errors only raise the count.
            firstProblemPos = wp.m_7949_();
            expectedBlockId = expectedKey;
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(found.m_60734_());
            // Blocks without a registry key fall back to their description id.
            foundBlockId = key != null ? key.toString() : found.m_60734_().m_7705_();
            // Logged once per validation reset.
            ChaosMod.LOGGER.info(
                "Zenith Accelerator structure validation error at {}: expected {}, found {}",
                wp, expectedBlockId, foundBlockId);
        }
    }

    /**
     * Updates subsystem trackers so {@code stepValidation}'s final aggregation can choose a
     * precise diagnostic code.
     */
    private void markGroupFailure(BlockEntry entry) {
        switch (entry.part) {
            case REACTION_CORE -> corePresent = false;
            // Only group 0 injector entries clear injectorPresent; failures in other groups do
            // not.
            case FUEL_INJECTOR -> { if (entry.group == 0) injectorPresent = false; }
            case ENERGY_PORT -> {
                if (entry.group >= 0 && entry.group < 4) energyPortComplete[entry.group] = false;
            }
            case BEAM_GUIDE -> {
                if (entry.group >= 0 && entry.group < 4) {
                    beamGuideErrors[entry.group]++;
                    beamGuideComplete[entry.group] = false;
                }
            }
            default -> { }
        }
    }

    /**
     * True once validation completed AND the structure is valid AND all chunks are loaded.
     */
    public boolean isValid() { return valid && chunksAvailable && !validating; }

    /** True while an incremental validation pass is still in progress. */
    public boolean isValidating() { return validating; }

    /** True if all required chunks were loaded during the most recent validation attempt. */
    public boolean isChunksAvailable() { return chunksAvailable; }

    /** Number of mismatches found by the current or last validation pass. */
    public int getErrorCount() { return errorCount; }

    /** First problem position found by the current or last pass, or null if none. */
    public BlockPos getFirstProblemPos() { return firstProblemPos; }

    /** Description id of the expected block at the first problem position. */
    public String getExpectedBlockId() { return expectedBlockId; }

    /** Block id found in world at the first problem position. */
    public String getFoundBlockId() { return foundBlockId; }

    /**
     * Stable, sync-friendly reason code describing why the accelerator is not ready.
     */
    public String getDiagnosticCode() { return diagnosticCode; }

    /**
     * Indexes outside 0..3 read as incomplete.
     */
    public boolean isBeamGuideComplete(int index) { return index >= 0 && index < 4 && beamGuideComplete[index]; }
    public boolean isEnergyPortComplete(int index) { return index >= 0 && index < 4 && energyPortComplete[index]; }
    public int getActiveBeamGuideSystems() {
        int c = 0; for (int i = 0; i < 4; i++) if (beamGuideComplete[i]) c++; return c;
    }
    /**
     * Returns the total port count, not the number of complete columns.
     */
    public int getActiveEnergyPorts() { return energyPortCount; }

    /** Wall-clock microseconds spent inside the most recent validation slice (initial + audit). */
    public long getLastValidationSliceMicros() { return lastValidationSliceNanos / 1000L; }
    /** Largest validation-slice duration in microseconds since construction. */
    public long getMaxValidationSliceMicros() { return maxValidationSliceNanos / 1000L; }

    // ------------------------------------------------------------------
    // Block lookup helpers
    // ------------------------------------------------------------------

    /** Returns the ZenithPart constant for a block state, or null if not a Zenith block. */
    public static ZenithPart partOf(BlockState state) {
        // A null state, or a block that is not a ZenithBlock, gives null.
        return state != null && state.m_60734_() instanceof ZenithBlock zb ? zb.part : null;
    }

}
