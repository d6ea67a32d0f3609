/*
 * Checks the reprocessor multiblock around a core position in resumable steps. The constructor
 * finds which horizontal side holds the fluid port; then each step() call reads up to a budget of
 * blocks, walking the 3x3x3 central block, then each of the two towers layer by layer up to its
 * cap, and finally the cables between core and towers. Every block read is recorded in states and
 * its chunk in chunks, and each port position gets a Role that the port entities use to pick
 * buffers and exposed faces. The first failure sets error and problem and ends the scan.
 */
package net.soltatra.chaosmod.reprocessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.fluidtransport.FluidCableEntity;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ReprocessorStructure {
    public enum Role { WASTE_INPUT, WASTE_OUTPUT, PROCESS_INPUT, PROCESS_OUTPUT, DUST_INPUT, DUST_OUTPUT, ENERGY, TERMINAL }

    public final BlockPos core;
    public Direction wasteSide = Direction.NORTH;
    public final LinkedHashMap<BlockPos, BlockState> states = new LinkedHashMap<>();
    public final Map<BlockPos, Role> roles = new HashMap<>();
    /**
     * error stays empty on success; problem holds the first failing position; checked counts block
     * reads and drives progress().
     */
    public String error = ""; public BlockPos problem; public int wasteHeight; public int dustHeight; public int checked;
    private final Set<Long> chunks = new HashSet<>();
    /**
     * Cursor of the resumable scan: stage picks the phase, centralIndex the next of the 27 central
     * cells, towerIndex the tower (0 waste, 1 dust), and layer and cell the position inside the
     * current tower layer.
     */
    private int stage; private int centralIndex; private int towerIndex; private int layer; private int cell; private boolean finished;
    /**
     * Ports on the previous and current tower layers, kept so that a port directly under the cap
     * can be rejected.
     */
    private final List<BlockPos> lastPorts = new ArrayList<>();

    public ReprocessorStructure(Level level, BlockPos anchor) {
        this.core = anchor.immutable();
        boolean found = false;
        // Takes the first horizontal direction with a fluid port on one side of the core and an
        // item port opposite; an unloaded neighbour fails at once with "chunks".
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos fluid = core.relative(direction), item = core.relative(direction.getOpposite());
            if (!level.isLoaded(fluid) || !level.isLoaded(item)) { fail("chunks", fluid); return; }
            if (part(level.getBlockState(fluid)) == ReprocessorPart.FLUID_PORT && part(level.getBlockState(item)) == ReprocessorPart.ITEM_PORT) { wasteSide = direction; found = true; break; }
        }
        // fail() sets finished, so later step() calls do nothing.
        if (!found) fail("central_ports", core);
    }
    public static ReprocessorPart part(BlockState state) { return state.getBlock() instanceof ReprocessorBlock block ? block.part : null; }
    public boolean valid() { return finished && error.isEmpty(); }
    public boolean done() { return finished; }
    /**
     * A rough estimate of one percent per four blocks read, held below 100 until finished; e.g.
     * 200 reads gives 50.
     */
    public int progress() { return finished ? 100 : Math.min(99, checked / 4); }
    private void fail(String why, BlockPos position) { error = why; problem = position.immutable(); finished = true; }
    private BlockState read(Level level, BlockPos position) {
        if (!level.isLoaded(position)) { fail("chunks", position); return null; } BlockState state = level.getBlockState(position);
        // The shift right by 4 is a floor division by 16, so negative coordinates map to the
        // correct chunk.
        states.put(position.immutable(), state); chunks.add(ChunkPos.asLong(position.getX() >> 4, position.getZ() >> 4)); checked++; return state;
    }
    private BlockPos local(int x, int y, int z) { return core.offset(x, y, z); }
    /**
     * Tower centres lie five blocks out on the waste side (waste tower) or the opposite side (dust
     * tower), one block below the core.
     */
    public BlockPos tower(boolean waste) { return core.relative(waste ? wasteSide : wasteSide.getOpposite(), 5).below(); }
    public Direction outward(BlockPos position) {
        Role role = roles.get(position);
        if (role == Role.PROCESS_INPUT) return wasteSide; if (role == Role.PROCESS_OUTPUT) return wasteSide.getOpposite();
        if (role == Role.WASTE_OUTPUT) return wasteSide.getOpposite(); if (role == Role.DUST_INPUT) return wasteSide;
        // Energy and terminal ports next to the core face straight away from it; e.g. a port one
        // block above the core faces UP.
        if (role == Role.ENERGY || role == Role.TERMINAL) return Direction.getNearest(position.getX() - core.getX(), position.getY() - core.getY(), position.getZ() - core.getZ());
        // Tower ports face horizontally away from their tower's centre column; y is ignored, so
        // the rule holds on every layer.
        BlockPos center = tower(role == Role.WASTE_INPUT); return Direction.getNearest(position.getX() - center.getX(), 0.0F, position.getZ() - center.getZ());
    }

    public void step(Level level, int budget) {
        for (int work = 0; work < budget && !finished; work++) {
            // stage 0: the 3x3x3 block around the core
            if (stage == 0) {
                // Decodes index 0..26 into offsets from -1 to 1, with x changing fastest, then z,
                // then y; e.g. index 13 is the core at (0,0,0) and index 14 is (1,0,0).
                int i = centralIndex++, x = i % 3 - 1, y = i / 9 - 1, z = i / 3 % 3 - 1; BlockPos position = local(x, y, z); BlockState state = read(level, position); if (state == null) return;
                // Manhattan distance sorts the cell: 0 is the core, 1 is one of the six face
                // neighbours, and anything larger is an edge or corner that must be casing.
                var part = part(state); int distance = Math.abs(x) + Math.abs(y) + Math.abs(z);
                if (distance == 0) { if (part != ReprocessorPart.CORE) fail("central", position); }
                else if (distance != 1) { if (part != ReprocessorPart.CASING) fail("central", position); }
                else {
                    Direction direction = Direction.getNearest(x, y, z);
                    // The face toward wasteSide must be the process fluid input and the opposite
                    // face the process item output; the other four faces may be casing, terminal
                    // or energy port.
                    if (direction == wasteSide) { if (part != ReprocessorPart.FLUID_PORT) fail("central_ports", position); else roles.put(position, Role.PROCESS_INPUT); }
                    else if (direction == wasteSide.getOpposite()) { if (part != ReprocessorPart.ITEM_PORT) fail("central_ports", position); else roles.put(position, Role.PROCESS_OUTPUT); }
                    else if (part == ReprocessorPart.TERMINAL) roles.put(position, Role.TERMINAL); else if (part == ReprocessorPart.ENERGY_PORT) roles.put(position, Role.ENERGY);
                    else if (part != ReprocessorPart.CASING) fail("central", position);
                }
                // After all 27 cells there must be exactly one terminal and at least one energy
                // port; at this point roles holds only central ports.
                if (centralIndex == 27 && !finished) { if (Collections.frequency(new ArrayList<>(roles.values()), Role.TERMINAL) != 1 || !roles.containsValue(Role.ENERGY)) fail("terminal_energy", core); else stage = 1; }
                continue;
            }
            // stage 1: tower layers, cell by cell, until a cap is found in the middle
            if (stage == 1) {
                boolean waste = towerIndex == 0; BlockPos center = tower(waste);
                if (cell == 0) {
                    // Each layer first tests its middle cell for a cap; a cap ends the tower, and
                    // otherwise the middle is checked as air along with the rest of the layer.
                    BlockPos middle = center.above(layer); BlockState middleState = read(level, middle); if (middleState == null) return;
                    if (part(middleState) == ReprocessorPart.CAP) {
                        // A cap below layer 3 fails, so every tower has at least three body
                        // layers; the stored height includes the cap, e.g. a cap at layer 3 gives
                        // 4.
                        if (layer < 3) { fail("height", middle); return; }
                        // lastPorts holds only the previous layer's ports at this point, which is
                        // exactly the layer under the cap.
                        for (BlockPos port : lastPorts) if (port.getY() == middle.getY() - 1) { fail("tower_port", port); return; }
                        if (waste) wasteHeight = layer + 1; else dustHeight = layer + 1; stage = 2; continue;
                    }
                }
                // Walks the 3x3 layer with x from cell % 3 and z from cell / 3, both from -1 to 1;
                // the middle block is read again at cell 4.
                BlockPos position = center.offset(cell % 3 - 1, layer, cell / 3 - 1); BlockState state = read(level, position); if (state == null) return;
                var part = part(state); int x = cell % 3 - 1, z = cell / 3 - 1;
                if (x == 0 && z == 0) { if (!state.isAir()) fail("tower_interior", position); }
                else if (part != ReprocessorPart.CASING) {
                    // A ring cell that is not casing must be this tower's port type, on a face
                    // cell rather than a corner, and above layer 0.
                    boolean face = Math.abs(x) + Math.abs(z) == 1; var wanted = waste ? ReprocessorPart.FLUID_PORT : ReprocessorPart.ITEM_PORT;
                    BlockPos link = center.relative(waste ? wasteSide.getOpposite() : wasteSide).above();
                    if (!face || layer == 0 || part != wanted) { fail("tower_port", position); return; }
                    // The port on layer 1 facing the core is the tower's link (WASTE_OUTPUT or
                    // DUST_INPUT); every other port faces outside (WASTE_INPUT or DUST_OUTPUT).
                    roles.put(position, position.equals(link) ? waste ? Role.WASTE_OUTPUT : Role.DUST_INPUT : waste ? Role.WASTE_INPUT : Role.DUST_OUTPUT); lastPorts.add(position);
                }
                // After nine cells the layer advances and ports below the previous layer are
                // pruned; reaching build height without a cap fails at the last layer scanned.
                if (++cell == 9) { cell = 0; layer++; lastPorts.removeIf(lastPort -> lastPort.getY() < center.getY() + layer - 1); if (center.getY() + layer >= level.getMaxBuildHeight()) { fail("cap", center.above(layer - 1)); return; } }
                continue;
            }
            // stage 2: the cap layer, whose outer cells must be air
            if (stage == 2) {
                boolean waste = towerIndex == 0; BlockPos center = tower(waste), position = center.offset(cell % 3 - 1, layer, cell / 3 - 1); BlockState state = read(level, position); if (state == null) return;
                // Every cap-layer cell except the middle must be air.
                if ((position.getX() != center.getX() || position.getZ() != center.getZ()) && !state.isAir()) { fail("cap", position); return; }
                // When the cap layer is done the link port must exist; the cursor then resets for
                // the next tower, or moves to stage 3 after both towers.
                if (++cell == 9) { BlockPos endpoint = center.relative(waste ? wasteSide.getOpposite() : wasteSide).above(); if (roles.get(endpoint) != (waste ? Role.WASTE_OUTPUT : Role.DUST_INPUT)) { fail("tower_connection", endpoint); return; } towerIndex++; cell = 0; layer = 0; lastPorts.clear(); stage = towerIndex == 2 ? 3 : 1; }
                continue;
            }
            // stage 3: cables between the core and the towers
            if (stage == 3) {
                // The cable check runs whole in one step, whatever the budget; finished is set
                // either way, and a failure has already recorded its error.
                if (!connections(level)) { finished = true; return; }
                finished = true;
            }
        }
    }

    public boolean connections(Level level) {
        for (int distance = 2; distance <= 3; distance++) {
            // Cables must fill the two cells between each central port and its tower, at distances
            // 2 and 3 from the core.
            BlockPos fluid = core.relative(wasteSide, distance), item = core.relative(wasteSide.getOpposite(), distance);
            if (!level.isLoaded(fluid) || !level.isLoaded(item)) { fail("chunks", fluid); return false; }
            if (!(level.getBlockEntity(fluid) instanceof FluidCableEntity cable)) { fail("fluid_cable", fluid); return false; }
            // Both cables follow one rule: the face toward wasteSide must receive and the opposite
            // face must extract; because the cables lie on opposite sides of the core, that is the
            // tower-facing face of the fluid cable but the core-facing face of the item cable.
            if (!cable.getConnection(wasteSide).canReceive() || !cable.getConnection(wasteSide.getOpposite()).canExtract()) { fail("fluid_direction", fluid); return false; }
            if (!(level.getBlockEntity(item) instanceof ITransporterCable cargo)) { fail("item_cable", item); return false; }
            if (!cargo.getConnection(wasteSide).canReceive() || !cargo.getConnection(wasteSide.getOpposite()).canExtract()) { fail("item_direction", item); return false; }
            // Cable states are added to states, but their chunks are not added and checked does
            // not change.
            states.put(fluid, level.getBlockState(fluid)); states.put(item, level.getBlockState(item));
        }
        return true;
    }

    /**
     * Tests one block per recorded chunk, at the chunk's lowest x and z and the core's height, as
     * the loaded check for that chunk.
     */
    public boolean loaded(Level level) { for (long value : chunks) { ChunkPos chunk = new ChunkPos(value); if (!level.isLoaded(new BlockPos(chunk.x << 4, core.getY(), chunk.z << 4))) return false; } return true; }
    /**
     * Runs every stage at once in 4096-block steps until finished; the constructor may already
     * have finished it with a failure.
     */
    public static ReprocessorStructure validate(Level level, BlockPos anchor) { ReprocessorStructure structure = new ReprocessorStructure(level, anchor); while (!structure.done()) structure.step(level, 4096); return structure; }
}
