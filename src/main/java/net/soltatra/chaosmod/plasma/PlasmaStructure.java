/*
 * Checks whether the blocks around a center position match a multiblock template, and works out a
 * structure's center from one of its terminal blocks. The template is loaded once from a JSON
 * resource at class load into an immutable list of Requirement offsets, and the set of port-slot
 * offsets is derived from that list. validate walks the whole template in one call, collects
 * terminal and port positions, and records the first mismatch. Validation walks the same list a
 * budgeted number of entries per step call and stops on unloaded positions. Both paths match
 * blocks through accepts, and Validation also calls findCenter on each terminal to confirm it
 * resolves back to this center.
 */
package net.soltatra.chaosmod.plasma;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Server-side model of the plasma structure, checked against the blueprint template. */
public final class PlasmaStructure {

    /**
     * rel is added to center to get the world position. part is the block required there unless
     * isPortSlot is set, in which case accepts decides which blocks are allowed. facing is SOUTH
     * when the template entry has no facing key.
     */
    public record Requirement(BlockPos rel, PlasmaPart part, boolean isPortSlot, Direction facing) {}

    /**
     * Static initialisation runs in declaration order, so BLUEPRINT must stay above PORT_SLOTS,
     * because loadPortSlots reads BLUEPRINT.
     */
    private static final List<Requirement> BLUEPRINT = loadBlueprint();
    private static final Set<BlockPos> PORT_SLOTS = loadPortSlots();

    public final BlockPos center;
    public final BlockPos terminalPos;
    /**
     * Filled once in the constructor; chunksLoaded requires every one of these chunks before
     * validate reads any block.
     */
    public final Set<Long> requiredChunks = new HashSet<>();
    /**
     * These four lists are cleared and refilled by each validate call, so they reflect only the
     * latest run and stay partial if that run stopped at a problem.
     */
    public final List<BlockPos> terminals = new ArrayList<>();
    public final List<BlockPos> darklightPorts = new ArrayList<>();
    public final List<BlockPos> stellarPorts = new ArrayList<>();
    public final List<BlockPos> energyPorts = new ArrayList<>();

    /**
     * valid, error, the problem fields and validatedCount are written only by validate; a
     * Validation object keeps its own separate result.
     */
    private boolean valid;
    private String error = "validating";
    private BlockPos problemPos;
    private PlasmaPart problemExpectedPart;
    private ResourceLocation problemFoundBlock;
    private int validatedCount;

    public PlasmaStructure(BlockPos center, BlockPos terminalPos) {
        this.center = center.m_7949_();
        this.terminalPos = terminalPos.m_7949_();

        // The bounds form a 31-block square, center ±15 on X and Z, and the shift by 4 turns a
        // block coordinate into a chunk coordinate, flooring for negatives. Example: center x=100
        // gives 85..115 and chunks 5..7, while center x=-10 gives -25..5 and chunks -2..0.
        int minX = center.m_123341_() - 15;
        int maxX = center.m_123341_() + 15;
        int minZ = center.m_123343_() - 15;
        int maxZ = center.m_123343_() + 15;

        int minCX = minX >> 4;
        int maxCX = maxX >> 4;
        int minCZ = minZ >> 4;
        int maxCZ = maxZ >> 4;

        // A 31-block span touches two or three 16-block chunks per axis, so requiredChunks ends
        // with four to nine keys.
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                requiredChunks.add(ChunkPos.m_45589_(cx, cz));
            }
        }
    }

    public static List<Requirement> blueprint() {
        return BLUEPRINT;
    }

    public static Set<BlockPos> portSlots() {
        return PORT_SLOTS;
    }

    /**
     * A fixed slot must hold exactly its part's block. A port slot takes any of five blocks, so it
     * may hold plain casing with no port.
     */
    public static boolean accepts(Requirement req, BlockState state) {
        if (!req.isPortSlot()) {
            return state.m_60713_(PlasmaContent.block(req.part()));
        }
        return state.m_60713_(PlasmaContent.block(PlasmaPart.CONTAINMENT_CASING))
                || state.m_60713_(PlasmaContent.block(PlasmaPart.TERMINAL))
                || state.m_60713_(PlasmaContent.block(PlasmaPart.DARKLIGHT_PORT))
                || state.m_60713_(PlasmaContent.block(PlasmaPart.STELLAR_PORT))
                || state.m_60713_(PlasmaContent.block(PlasmaPart.ENERGY_PORT));
    }

    /** Budgeted validator; checks a limited number of blocks per step and stops on unloaded positions. */
    public final class Validation {
        /**
         * cursor indexes the next BLUEPRINT entry so progress carries over between step calls;
         * done is set on the first failure or after the last entry.
         */
        private int cursor;
        private boolean done;
        private boolean ok;
        private String message = "validating";
        /**
         * resolvableTerminal becomes true once any terminal seen resolves through findCenter to
         * this structure's center.
         */
        private int terminalCount;
        private boolean resolvableTerminal;

        /**
         * Each loop pass uses one unit of budget for one entry, so a budget of 64 advances at most
         * 64 entries. A budget of zero does nothing unless the cursor is already at the end, and
         * calls after done return at once.
         */
        public void step(Level level, int budget) {
            if (done) return;
            while (budget-- > 0 && cursor < BLUEPRINT.size()) {
                Requirement req = BLUEPRINT.get(cursor++);
                BlockPos pos = center.m_121955_(req.rel());
                // An unloaded position ends the run with "unloaded" and done stays set, so
                // retrying needs a new Validation.
                if (!level.m_46805_(pos)) {
                    done = true;
                    message = "unloaded";
                    return;
                }
                BlockState state = level.m_8055_(pos);
                if (!accepts(req, state)) {
                    done = true;
                    message = "invalid_component";
                    return;
                }
                // findCenter reads blocks 1 and 15 away on the terminal's horizontal sides, so
                // those positions are checked first and an unloaded one ends the run.
                if (state.m_60713_(PlasmaContent.block(PlasmaPart.TERMINAL))) {
                    terminalCount++;
                    for (Direction side : Direction.Plane.HORIZONTAL) {
                        for (int distance : new int[]{1, 15}) {
                            if (!level.m_46805_(pos.m_5484_(side, distance))) {
                                done = true;
                                message = "unloaded";
                                return;
                            }
                        }
                    }
                    // The OR keeps the flag true once any terminal resolves; later terminals that
                    // resolve elsewhere or to null do not clear it.
                    resolvableTerminal |= center.equals(findCenter(level, pos));
                }
            }
            // Reached only when every entry passed. No terminal gives "missing_terminal", and
            // terminals that all fail to resolve to center give "terminal_facing". An empty
            // BLUEPRINT finishes on the first call with "missing_terminal".
            if (cursor == BLUEPRINT.size()) {
                done = true;
                ok = terminalCount > 0 && resolvableTerminal;
                message = ok ? "ready" : terminalCount == 0 ? "missing_terminal" : "terminal_facing";
            }
        }
        public boolean done() { return done; }
        public boolean valid() { return ok; }
        public String message() { return message; }
    }

    /**
     * Each call returns a fresh inner validator bound to this center and starting at entry zero.
     */
    public Validation validation() {
        return new Validation();
    }

    public boolean isValid() {
        return valid;
    }

    public String getError() {
        return error;
    }

    public BlockPos getProblemPos() {
        return problemPos;
    }

    public PlasmaPart getProblemExpectedPart() {
        return problemExpectedPart;
    }

    public ResourceLocation getProblemFoundBlock() {
        return problemFoundBlock;
    }

    /**
     * Integer percentage of entries passed in the last validate run, e.g. 2418 of 4836 gives 50.
     * An empty blueprint reports 100, so the division never runs with zero.
     */
    public int getValidationProgress() {
        return BLUEPRINT.isEmpty() ? 100 : validatedCount * 100 / BLUEPRINT.size();
    }

    /**
     * A null level counts as not loaded; the loop returns false at the first chunk the level
     * reports as not loaded.
     */
    public boolean chunksLoaded(Level level) {
        if (level == null) {
            return false;
        }
        for (long cp : requiredChunks) {
            int cx = ChunkPos.m_45592_(cp);
            int cz = ChunkPos.m_45602_(cp);
            if (!level.m_7232_(cx, cz)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the whole blueprint in one call. Lists and problem fields are reset first, so a rerun
     * never shows a stale problem.
     */
    public boolean validate(Level level) {
        terminals.clear();
        darklightPorts.clear();
        stellarPorts.clear();
        energyPorts.clear();
        validatedCount = 0;
        problemPos = null;
        problemExpectedPart = null;
        problemFoundBlock = null;

        // No block is read unless all required chunks are loaded; on this failure the lists stay
        // empty and the problem fields null.
        if (!chunksLoaded(level)) {
            error = "unloaded";
            valid = false;
            return false;
        }

        for (Requirement req : BLUEPRINT) {
            BlockPos worldPos = center.m_121955_(req.rel());
            BlockState state = level.m_8055_(worldPos);
            Block block = state.m_60734_();

            // Port slots are matched by block identity and sorted into the position lists. Any
            // other block is reported with CONTAINMENT_CASING as the expected part.
            if (req.isPortSlot) {
                if (block == PlasmaContent.block(PlasmaPart.CONTAINMENT_CASING)) {
                    // plain casing is allowed in a port slot
                } else if (block == PlasmaContent.block(PlasmaPart.TERMINAL)) {
                    terminals.add(worldPos);
                } else if (block == PlasmaContent.block(PlasmaPart.DARKLIGHT_PORT)) {
                    darklightPorts.add(worldPos);
                } else if (block == PlasmaContent.block(PlasmaPart.STELLAR_PORT)) {
                    stellarPorts.add(worldPos);
                } else if (block == PlasmaContent.block(PlasmaPart.ENERGY_PORT)) {
                    energyPorts.add(worldPos);
                } else {
                    problemPos = worldPos;
                    problemExpectedPart = PlasmaPart.CONTAINMENT_CASING;
                    problemFoundBlock = BuiltInRegistries.f_256975_.m_7981_(block);
                    error = "invalid_port_slot";
                    valid = false;
                    return false;
                }
            } else {
                PlasmaContent.block(req.part);
                // The error key is built from the part's id, giving each part its own mismatch
                // message.
                if (!accepts(req, state)) {
                    problemPos = worldPos;
                    problemExpectedPart = req.part;
                    problemFoundBlock = BuiltInRegistries.f_256975_.m_7981_(block);
                    error = "mismatch_" + req.part.id;
                    valid = false;
                    return false;
                }
            }
            // Counts only entries that passed, so after a failure it shows how far the scan got.
            validatedCount++;
        }

        // Every port slot can be filled with plain casing, so a full pass can still lack a
        // terminal; the problem then points at terminalPos and reports the block found there.
        if (terminals.isEmpty()) {
            problemPos = terminalPos;
            problemExpectedPart = PlasmaPart.TERMINAL;
            problemFoundBlock = (terminalPos == null || level == null)
                    ? null
                    : BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(terminalPos).m_60734_());
            error = "missing_terminal";
            valid = false;
            return false;
        }
        // Success clears the problem fields again and leaves the position lists filled for
        // callers.
        valid = true;
        error = "ready";
        problemPos = null;
        problemExpectedPart = null;
        problemFoundBlock = null;
        return true;
    }

    /** Resolves the structure center from a terminal position, or null if it cannot be determined. */
    public static BlockPos findCenter(Level level, BlockPos terminalPos) {
        if (level == null || terminalPos == null) return null;
        
        // Casing on both leftX and rightX means the center lies along Z from the terminal, and
        // casing on both northZ and southZ means it lies along X. If both hold, the first branch
        // wins.
        BlockState leftX = level.m_8055_(terminalPos.m_122024_());
        BlockState rightX = level.m_8055_(terminalPos.m_122029_());
        BlockState northZ = level.m_8055_(terminalPos.m_122012_());
        BlockState southZ = level.m_8055_(terminalPos.m_122019_());
        
        Block containment = PlasmaContent.block(PlasmaPart.CONTAINMENT_CASING);
        
        boolean isNorthSouth = leftX.m_60713_(containment) && rightX.m_60713_(containment);
        boolean isWestEast = northZ.m_60713_(containment) && southZ.m_60713_(containment);
        
        if (!isNorthSouth && !isWestEast) return null;

        if (isNorthSouth) {
            // Walks the casing column beside the terminal upward while the block above is casing,
            // stopping at y 320. It then walks downward while the block below is casing, stopping
            // at the m_141937_ limit.
            BlockPos scan = terminalPos.m_122024_();
            while (scan.m_123342_() < 320 && level.m_8055_(scan.m_7494_()).m_60713_(containment)) {
                scan = scan.m_7494_();
            }
            BlockPos downScan = terminalPos.m_122024_();
            while (downScan.m_123342_() > level.m_141937_() && level.m_8055_(downScan.m_7495_()).m_60713_(containment)) {
                downScan = downScan.m_7495_();
            }
            
            // If the scanned column spans exactly 32 blocks its bottom is the base, otherwise the
            // top is trusted. Example: casing from 64 to 96 gives 64, and casing from 70 to 96
            // gives 96-32=64.
            int baseY = scan.m_123342_() - downScan.m_123342_() == 32 ? downScan.m_123342_() : scan.m_123342_() - 32;
            
            BlockState termState = level.m_8055_(terminalPos);
            // A FACING value of SOUTH or NORTH decides directly, with the center 15 blocks away on
            // Z. Any other facing, or no FACING property, falls through to the neighbour checks.
            if (termState.m_61138_(PlasmaBlock.FACING)) {
                Direction facing = termState.m_61143_(PlasmaBlock.FACING);
                if (facing == Direction.SOUTH) return new BlockPos(terminalPos.m_123341_(), baseY, terminalPos.m_123343_() - 15);
                if (facing == Direction.NORTH) return new BlockPos(terminalPos.m_123341_(), baseY, terminalPos.m_123343_() + 15);
            }
            
            // A structure block one step away along Z at baseY marks the side the structure
            // extends to, and -Z is tried before +Z.
            if (isStructureBlock(level.m_8055_(new BlockPos(terminalPos.m_123341_(), baseY, terminalPos.m_123343_() - 1)))) {
                return new BlockPos(terminalPos.m_123341_(), baseY, terminalPos.m_123343_() - 15);
            }
            if (isStructureBlock(level.m_8055_(new BlockPos(terminalPos.m_123341_(), baseY, terminalPos.m_123343_() + 1)))) {
                return new BlockPos(terminalPos.m_123341_(), baseY, terminalPos.m_123343_() + 15);
            }
            
            // Last resort: a collector at the candidate center, at baseY or 32 above it, confirms
            // that side, with +Z tried first.
            BlockPos candNorth = new BlockPos(terminalPos.m_123341_(), baseY, terminalPos.m_123343_() + 15);
            if (level.m_8055_(candNorth).m_60713_(PlasmaContent.block(PlasmaPart.COLLECTOR)) || level.m_8055_(candNorth.m_6630_(32)).m_60713_(PlasmaContent.block(PlasmaPart.COLLECTOR))) {
                return candNorth;
            }
            BlockPos candSouth = new BlockPos(terminalPos.m_123341_(), baseY, terminalPos.m_123343_() - 15);
            if (level.m_8055_(candSouth).m_60713_(PlasmaContent.block(PlasmaPart.COLLECTOR)) || level.m_8055_(candSouth.m_6630_(32)).m_60713_(PlasmaContent.block(PlasmaPart.COLLECTOR))) {
                return candSouth;
            }
        } else {
            // Same steps with X and Z swapped: the column at the northZ neighbour sets baseY, then
            // EAST or WEST facing decides, then structure blocks at x±1, then collectors at x±15.
            BlockPos scan = terminalPos.m_122012_();
            while (scan.m_123342_() < 320 && level.m_8055_(scan.m_7494_()).m_60713_(containment)) {
                scan = scan.m_7494_();
            }
            BlockPos downScan = terminalPos.m_122012_();
            while (downScan.m_123342_() > level.m_141937_() && level.m_8055_(downScan.m_7495_()).m_60713_(containment)) {
                downScan = downScan.m_7495_();
            }
            
            int baseY = scan.m_123342_() - downScan.m_123342_() == 32 ? downScan.m_123342_() : scan.m_123342_() - 32;
            
            BlockState termState = level.m_8055_(terminalPos);
            if (termState.m_61138_(PlasmaBlock.FACING)) {
                Direction facing = termState.m_61143_(PlasmaBlock.FACING);
                if (facing == Direction.EAST) return new BlockPos(terminalPos.m_123341_() - 15, baseY, terminalPos.m_123343_());
                if (facing == Direction.WEST) return new BlockPos(terminalPos.m_123341_() + 15, baseY, terminalPos.m_123343_());
            }

            if (isStructureBlock(level.m_8055_(new BlockPos(terminalPos.m_123341_() - 1, baseY, terminalPos.m_123343_())))) {
                return new BlockPos(terminalPos.m_123341_() - 15, baseY, terminalPos.m_123343_());
            }
            if (isStructureBlock(level.m_8055_(new BlockPos(terminalPos.m_123341_() + 1, baseY, terminalPos.m_123343_())))) {
                return new BlockPos(terminalPos.m_123341_() + 15, baseY, terminalPos.m_123343_());
            }
            
            BlockPos candWest = new BlockPos(terminalPos.m_123341_() + 15, baseY, terminalPos.m_123343_());
            if (level.m_8055_(candWest).m_60713_(PlasmaContent.block(PlasmaPart.COLLECTOR)) || level.m_8055_(candWest.m_6630_(32)).m_60713_(PlasmaContent.block(PlasmaPart.COLLECTOR))) {
                return candWest;
            }
            BlockPos candEast = new BlockPos(terminalPos.m_123341_() - 15, baseY, terminalPos.m_123343_());
            if (level.m_8055_(candEast).m_60713_(PlasmaContent.block(PlasmaPart.COLLECTOR)) || level.m_8055_(candEast.m_6630_(32)).m_60713_(PlasmaContent.block(PlasmaPart.COLLECTOR))) {
                return candEast;
            }
        }

        // Reached when the casings match but no facing, adjacent structure block or collector
        // places the center.
        return null;
    }

    /**
     * True for the block of any PlasmaPart value; findCenter uses it to see which side the
     * structure extends into.
     */
    private static boolean isStructureBlock(BlockState state) {
        for (PlasmaPart part : PlasmaPart.values()) {
            if (state.m_60713_(PlasmaContent.block(part))) return true;
        }
        return false;
    }

    private static List<Requirement> loadBlueprint() {
        List<Requirement> list = new ArrayList<>(4836);
        // A missing resource yields an empty blueprint. With loaded chunks validate then fails
        // with missing_terminal, and getValidationProgress reports 100.
        try (InputStream in = PlasmaStructure.class.getResourceAsStream("/data/chaosmod/plasma/template.json")) {
            if (in == null) return list;
            
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray blocks = json.getAsJsonArray("blocks");
            for (JsonElement el : blocks) {
                JsonObject obj = el.getAsJsonObject();
                JsonArray posArr = obj.getAsJsonArray("pos");
                // pos is a three-element x, y, z offset from the center.
                BlockPos rel = new BlockPos(posArr.get(0).getAsInt(), posArr.get(1).getAsInt(), posArr.get(2).getAsInt());
                String partStr = obj.get("part").getAsString();
                // part must match a PlasmaPart constant name exactly. An unknown name throws, and
                // the catch below stops loading at that entry.
                PlasmaPart part = PlasmaPart.valueOf(partStr);
                // port_slot defaults to false when its key is absent.
                boolean isPort = obj.has("port_slot") && obj.get("port_slot").getAsBoolean();
                Direction facing = obj.has("facing") ? Direction.m_122402_(obj.get("facing").getAsString()) : Direction.SOUTH;
                list.add(new Requirement(rel, part, isPort, facing));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The copy is unmodifiable, so callers of blueprint() cannot change the shared template.
        return List.copyOf(list);
    }

    /**
     * Collects the rel offset of each port-slot requirement; duplicate offsets collapse, and the
     * set is wrapped read-only.
     */
    private static Set<BlockPos> loadPortSlots() {
        Set<BlockPos> set = new HashSet<>(132);
        for (Requirement r : BLUEPRINT) {
            if (r.isPortSlot) {
                set.add(r.rel);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
