/*
 * Validates a 13 by 11 by 13 volume that rises from a core position, spreading the scan over calls
 * to step so that each call checks at most a budget of positions. Every checked state goes into
 * states, and ports and the single terminal are recorded as they are found. Once all 1859
 * positions pass, finishInterfaces requires a terminal plus at least one input, output and energy
 * port. Later, refreshPort recounts ports after one block changes without rescanning, and
 * unchanged compares the stored states with the level a few entries per call.
 */
package net.soltatra.chaosmod.compression;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.soltatra.chaosmod.horizon.HorizonContent;
import net.soltatra.chaosmod.horizon.HorizonPart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/** Whole-volume validation and incremental port tracking. */
public final class CompressionStructure {
    /**
     * True only while an aligned action runs, so other code can tell facing corrections apart from
     * ordinary block changes.
     */
    public static boolean aligning;

    /**
     * The previous value is restored in finally, so nested calls and exceptions leave the flag as
     * it was.
     */
    public static void aligned(Runnable action) { boolean old = aligning; aligning = true; try { action.run(); } finally { aligning = old; } }
    /**
     * Flag 2 sends the new state to clients.
     */
    private static void align(Level level, BlockPos pos, BlockState next) { aligned(() -> level.setBlock(pos, next, 2)); }

    /** When set, facing corrections are recorded but not written back to the level. */
    private boolean readOnly;
    public CompressionStructure readOnly() { readOnly = true; return this; }
    public final BlockPos core;
    public final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    public final List<BlockPos> ports = new ArrayList<>();
    public BlockPos terminal, problem;
    public String error = "", expectedId = "", foundId = "";
    public Direction orientation = Direction.NORTH;
    private int cursor, audit;
    private List<Map.Entry<BlockPos, BlockState>> auditEntries;
    private boolean complete;
    private int inputs, outputs, energy;

    public CompressionStructure(BlockPos core) { this.core = core.immutable(); }
    /**
     * Null means the state is no part of this structure, which is how interior air and foreign
     * blocks are told apart.
     */
    public static CompressionPart part(BlockState state) { if (state.getBlock() instanceof CompressionBlock b) return b.part; if (state.is(HorizonContent.block(HorizonPart.CASING))) return CompressionPart.CASING; return null; }
    /**
     * The OUTPUT property wins when the state has one; otherwise only an OUTPUT part counts as
     * output.
     */
    public static boolean output(BlockState state) { return state.hasProperty(CompressionBlock.OUTPUT) ? state.getValue(CompressionBlock.OUTPUT) : part(state) == CompressionPart.OUTPUT; }
    /**
     * Counts the outer faces a local offset lies on: (6,5,0) gives 1, the edge (6,5,6) gives 2,
     * and the corner (6,0,6) gives 3.
     */
    public static int faces(int x, int y, int z) { return (Math.abs(x) == 6 ? 1 : 0) + (y == 0 || y == 10 ? 1 : 0) + (Math.abs(z) == 6 ? 1 : 0); }

    /**
     * Takes local offsets with x and z in -6..6 and y in 0..10. The order of checks matters: the
     * core wins over the floor, and floor and roof win over the frame columns. Example: (3,1,1)
     * has az 1 and ax 3, so it is a coil; (2,4,2) is an emitter; (0,4,0) gets null and must be
     * air.
     */
    public static CompressionPart required(int x, int y, int z) {
        if (x == 0 && y == 0 && z == 0) return CompressionPart.CORE;
        if (y == 0 || y == 10) return CompressionPart.CASING;
        if (Math.abs(x) == 6 && Math.abs(z) == 6) return CompressionPart.FRAME;
        if (Math.abs(x) == 6 || Math.abs(z) == 6) return CompressionPart.GLASS;
        int ax = Math.abs(x), az = Math.abs(z);
        boolean ring = az == 3 && ax <= 1 || az == 2 && ax == 2 || az <= 1 && ax == 3;
        if ((y == 1 || y == 7) && ring) return CompressionPart.COIL;
        if (y >= 2 && y <= 6 && ax == 2 && az == 2) return CompressionPart.EMITTER;
        return null;
    }

    /**
     * The subtraction is done in long, so coordinates far apart cannot overflow.
     */
    public boolean contains(BlockPos pos) { return Math.abs((long) pos.getX() - core.getX()) <= 6 && pos.getY() >= core.getY() && pos.getY() <= core.getY() + 10 && Math.abs((long) pos.getZ() - core.getZ()) <= 6; }
    public boolean loaded(Level level) { return level.hasChunksAt(core.offset(-6, 0, -6), core.offset(6, 10, 6)); }
    public boolean valid() { return complete && error.isEmpty(); }
    public boolean validating() { return !complete; }
    /**
     * Returns hundredths of a percent of the 1859 (13*11*13) positions: a cursor of 929 gives
     * 4997, that is 49.97%.
     */
    public int progress() { return cursor * 10000 / 1859; }
    /**
     * Shifts the problem to corner-based coordinates: core+(-6,3,2) becomes (0,3,8).
     */
    public BlockPos localProblem() { return problem == null ? null : problem.subtract(core).offset(6, 0, 6); }

    /**
     * Sets complete, so step stops scanning and valid() stays false; a null state, or a block with
     * no registry key, is reported as unloaded.
     */
    private void fail(String reason, BlockPos pos, String expected, BlockState found) {
        error = reason; problem = pos.immutable(); expectedId = expected; ResourceLocation key = found == null ? null : ForgeRegistries.BLOCKS.getKey(found.getBlock()); foundId = key == null ? "unloaded" : key.toString(); complete = true;
    }
    private static String expected(CompressionPart part) { return part == null ? "minecraft:air" : "chaosmod:" + part.id; }

    private void countPort(CompressionPart part, BlockState state) {
        if (part == CompressionPart.ENERGY) energy++;
        else if (part != null && part.itemPort()) { if (output(state)) outputs++; else inputs++; }
    }

    /**
     * Only ever sets an error, and never clears one, so a caller must reset the error fields
     * first.
     */
    private void finishInterfaces() {
        if (terminal == null) { error = "terminals"; problem = core; expectedId = "chaosmod:gravitational_compression_terminal"; foundId = "0 terminals"; }
        else if (inputs < 1 || outputs < 1 || energy < 1) { error = "ports"; problem = terminal; expectedId = "input >= 1, output >= 1, energy >= 1"; foundId = "input=" + inputs + ", output=" + outputs + ", energy=" + energy; }
    }

    /**
     * Replaces one stored state, drops the audit snapshot so that unchanged rebuilds it, and
     * recounts ports over every stored state; the terminal field is kept as it was.
     */
    public void refreshPort(BlockPos pos, BlockState next) {
        states.put(pos.immutable(), next); auditEntries = null; energy = 0; outputs = 0; inputs = 0;
        for (BlockState state : states.values()) countPort(part(state), state);
        error = expectedId = foundId = ""; problem = null; finishInterfaces();
    }

    public void step(Level level, int budget) {
        if (complete) return;
        // All eleven layers, from core.getY() to core.getY()+10, must lie in [min, max).
        if (core.getY() < level.getMinBuildHeight() || core.getY() + 10 >= level.getMaxBuildHeight()) { fail("height", core, "13x11x13 within build height", null); return; }
        for (int n = 0; n < Math.max(1, budget) && cursor < 1859; ++n) {
            // x runs fastest, then z, then y: a cursor of 200 gives x=5-6=-1, z=15%13-6=-4, y=1.
            int x = cursor % 13 - 6, z = cursor / 13 % 13 - 6, y = cursor / 169; BlockPos pos = core.offset(x, y, z); CompressionPart wanted = required(x, y, z);
            if (!level.hasChunkAt(pos)) { fail("unloaded", pos, expected(wanted), null); return; }
            // Ports and the terminal may stand in for any shell block, but only on a position that
            // lies on exactly one face and is not the core, which also lies on one face.
            BlockState state = level.getBlockState(pos); CompressionPart actual = part(state); boolean functional = actual != null && (actual.port() || actual == CompressionPart.TERMINAL); boolean free = faces(x, y, z) == 1 && wanted != CompressionPart.CORE;
            if (functional) { if (!free) { fail("port_edge", pos, expected(wanted), state); return; }
                if (actual == CompressionPart.TERMINAL) { if (terminal != null) { fail("terminals", pos, "one terminal", state); return; } terminal = pos; }
                else ports.add(pos);
                if (actual != CompressionPart.TERMINAL) countPort(actual, state);
                // The outward normal of the single face; the final branch is z == 6.
                Direction normal = y == 0 ? Direction.DOWN : y == 10 ? Direction.UP : x == -6 ? Direction.WEST : x == 6 ? Direction.EAST : z == -6 ? Direction.NORTH : Direction.SOUTH;
                // A terminal on the floor or roof leaves the orientation unchanged.
                if (actual == CompressionPart.TERMINAL && normal.getAxis().isHorizontal()) orientation = normal;
                // The corrected state is what gets stored, even in read-only mode.
                if (state.getValue(CompressionBlock.FACING) != normal) { state = state.setValue(CompressionBlock.FACING, normal); if (!readOnly) align(level, pos, state); }
            } else if (wanted == null ? !state.isAir() : actual != wanted) {
                fail(wanted == null ? "interior" : "component", pos, expected(wanted), state); return;
            }
            // Emitters stand at x = ±2 and are turned along x toward the centre.
            if (actual == CompressionPart.EMITTER) {
                Direction toward = x < 0 ? Direction.EAST : Direction.WEST;
                if (state.getValue(CompressionBlock.FACING) != toward) { state = state.setValue(CompressionBlock.FACING, toward); if (!readOnly) align(level, pos, state); }
            }
            states.put(pos.immutable(), state); ++cursor;
        }
        // A scan that ended early through fail has already set complete and returned.
        if (cursor == 1859) { complete = true; finishInterfaces(); }
    }

    /**
     * Checks up to work entries per call and carries on where the last call stopped: with 1859
     * entries and work 100, one call checks 0..99 and the next 100..199. floorMod keeps the index
     * in range even after audit overflows. An unloaded or changed block returns false.
     */
    public boolean unchanged(Level level, int work) {
        if (!valid()) return false;
        if (auditEntries == null) auditEntries = new ArrayList<>(states.entrySet());
        for (int i = 0; i < Math.min(work, auditEntries.size()); ++i) { var entry = auditEntries.get(Math.floorMod(audit++, auditEntries.size())); if (!level.hasChunkAt(entry.getKey()) || !level.getBlockState(entry.getKey()).equals(entry.getValue())) return false; }
        return true;
    }
}
