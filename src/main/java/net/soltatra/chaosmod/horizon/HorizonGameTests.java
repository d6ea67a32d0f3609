/*
 * Exercises the Horizon multiblock machine in game tests. One long fixture builds the ring in four
 * orientations and checks which face and placement changes break validation. It then drives the
 * core entity through fabrication, transmutation, singularity installation and removal, tag
 * reloads and port capabilities. Three short tests cover singularity installation rules,
 * singularity item tags, and recipe serialization with intensity scaling. The shared helpers build
 * or revalidate the ring from HorizonStructure.template(), sum stacks over slot ranges (0..8
 * input, 9..17 output, 21 installed singularity) and tick jobs until they finish.
 */
package net.soltatra.chaosmod.horizon;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.util.HashMap;

import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

/**
 * All test methods are static and take only the helper, so each one builds or reuses its own state
 * in the level it is given.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class HorizonGameTests {
    /**
     * Sits near the middle of the 0..81 area that forceFixtureChunks loads.
     */
    private static final BlockPos RELATIVE_CORE = new BlockPos(40, 5, 40);

    /**
     * Applies the forced flag to every 16-block column index that covers relative x and z from 0
     * to 81. The 0..81 span has to contain the whole ring built around RELATIVE_CORE, or parts of
     * it would sit in columns this loop never touches.
     */
    private static void forceFixtureChunks(GameTestHelper h, boolean forced) {
        BlockPos first = h.m_177449_(BlockPos.f_121853_);
        BlockPos last = h.m_177449_(new BlockPos(81, 0, 81));
        // Shifting right by 4 turns a block coordinate into its column index and rounds negatives
        // down, so -1 maps to -1 and not 0. For example, a world x of 100 to 181 gives 100>>4 = 6
        // and 181>>4 = 11, so six columns, 6 through 11, are visited.
        for (int x = first.m_123341_() >> 4; x <= last.m_123341_() >> 4; x++) {
            for (int z = first.m_123343_() >> 4; z <= last.m_123343_() >> 4; z++) {
                h.m_177100_().m_8602_(x, z, forced);
            }
        }
    }

    /**
     * Builds a complete ring whose control core faces the given direction, after first clearing
     * the core and every non-empty expected position of the previous ring, if one is passed. The
     * result is validated and asserted, so a caller always gets a machine whose structure is
     * valid.
     */
    private static HorizonMachineEntity build(GameTestHelper h, Direction facing, HorizonMachineEntity previous) {
        ServerLevel level = h.m_177100_();
        // Clearing uses the old structure's expected list, so only blocks the previous validation
        // knew about are reset; positions it recorded as empty are skipped.
        if (previous != null) {
            HorizonStructure old = previous.structure;
            level.m_7731_(previous.m_58899_(), Blocks.f_50016_.m_49966_(), 2);
            for (HorizonStructure.Expected expected : old.expected) {
                if (!expected.empty()) {
                    level.m_7731_(expected.pos(), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        BlockPos core = h.m_177449_(RELATIVE_CORE);
        BlockState coreState = HorizonContent.block(HorizonPart.CONTROL_CORE).m_49966_()
            .m_61124_(HorizonBlock.FACING, facing);
        // The blueprint maps template coordinates into world positions for this core and facing.
        // Projector facings are rotated through it so that each projector points at its
        // transformed target in every orientation.
        HorizonStructure blueprint = new HorizonStructure(core, coreState);
        for (HorizonStructure.TemplateBlock block : HorizonStructure.template()) {
            BlockState state = HorizonContent.block(block.part()).m_49966_();
            if (block.facing() != null) {
                state = state.m_61124_(HorizonBlock.PROJECTOR_FACING, blueprint.rotate(block.facing()));
            }
            level.m_7731_(blueprint.world(block.pos()), state, 2);
        }
        // The core is written after the template blocks, and the control parts are written after
        // the core.
        level.m_7731_(core, coreState, 2);
        // Control parts at fixed template positions, one Item Port in output mode.
        place(level, blueprint, new BlockPos(3, 2, 30), HorizonPart.CASING, false);
        place(level, blueprint, new BlockPos(2, 1, 30), HorizonPart.TERMINAL, false);
        place(level, blueprint, new BlockPos(4, 1, 30), HorizonPart.ITEM_PORT, false);
        place(level, blueprint, new BlockPos(3, 1, 29), HorizonPart.ITEM_PORT, true);
        place(level, blueprint, new BlockPos(3, 0, 30), HorizonPart.ENERGY_PORT, false);
        place(level, blueprint, new BlockPos(3, 1, 31), HorizonPart.FLUID_PORT, false);

        // The cast assumes the block written at the core carries a HorizonMachineEntity; any other
        // entity fails here with a ClassCastException.
        HorizonMachineEntity machine = (HorizonMachineEntity) level.m_7702_(core);
        machine.onLoad();
        // Validation is run directly and dirty is cleared, so the machine starts from this freshly
        // computed structure and not from a revalidation it may have queued.
        machine.structure = HorizonStructure.validate(level, core, coreState);
        machine.dirty = false;
        h.m_246336_(machine.structure.valid(), "Rotated physical ring forms for " + facing + ": " + machine.structure.error + " at " + machine.structure.problem);
        return machine;
    }

    /**
     * Writes a control part at a template position translated to world space, with its OUTPUT
     * property set. build uses the true case once, giving exactly one output Item Port.
     */
    private static void place(ServerLevel level, HorizonStructure structure, BlockPos template, HorizonPart part, boolean output) {
        level.m_7731_(structure.world(template), HorizonContent.block(part).m_49966_()
            .m_61124_(HorizonBlock.OUTPUT, output), 2);
    }

    /**
     * Recomputes the structure from the core's own position and state and asserts that it is
     * valid. Tests call this after every temporary edit or reload, so a restore that was missed
     * shows up at once.
     */
    private static void assertValidAgain(GameTestHelper h, HorizonMachineEntity machine) {
        machine.structure = HorizonStructure.validate(h.m_177100_(), machine.m_58899_(), machine.m_58900_());
        machine.dirty = false;
        h.m_246336_(machine.structure.valid(), "Fixture still forms: " + machine.structure.error + " at " + machine.structure.problem);
    }

    /**
     * Sums the stack sizes in slots first up to end (end excluded) that hold the given item. For
     * example, slots 0 and 1 each holding 8 Antimatter give count(machine, 0, 9, ANTIMATTER) = 16.
     */
    private static int count(HorizonMachineEntity machine, int first, int end, Item item) {
        int total = 0;
        for (int slot = first; slot < end; slot++) {
            if (machine.items.getStackInSlot(slot).m_150930_(item)) {
                total += machine.items.getStackInSlot(slot).m_41613_();
            }
        }
        return total;
    }

    /**
     * Ticks the machine at most maximum times, stopping early once no job is held, and then
     * asserts that the job is gone. If the job is still running, the failure message includes the
     * snapshot's State string.
     */
    private static void finish(GameTestHelper h, HorizonMachineEntity machine, int maximum) {
        for (int tick = 0; tick < maximum && machine.hasJob(); tick++) {
            machine.tick();
        }
        h.m_246336_(!machine.hasJob(), "Reserved job completes: " + machine.snapshot().m_128461_("State"));
    }

    /**
     * Recursively swaps entries of order to visit each of the 5! = 120 arrangements of the five
     * control indices. The second swap undoes the first, so order is unchanged when each level
     * returns. checked is a one-element array that serves as a counter shared across the
     * recursion.
     */
    private static void permuteFaceControls(GameTestHelper h, HorizonMachineEntity machine, int[] order, int index, int[] checked) {
        if (index < order.length) {
            for (int at = index; at < order.length; at++) {
                int saved = order[index];
                order[index] = order[at];
                order[at] = saved;
                permuteFaceControls(h, machine, order, index + 1, checked);
                saved = order[index];
                order[index] = order[at];
                order[at] = saved;
            }
            return;
        }

        // At full depth, face i receives controls[order[i]]. Index 4 is the second ITEM_PORT, so
        // that port alone is placed in output mode in every arrangement. The roof face is not in
        // this list.
        Direction[] faces = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN};
        HorizonPart[] controls = {HorizonPart.TERMINAL, HorizonPart.ENERGY_PORT, HorizonPart.FLUID_PORT,
            HorizonPart.ITEM_PORT, HorizonPart.ITEM_PORT};
        BlockPos fluidPosition = null;
        Direction fluidFace = null;
        for (int at = 0; at < faces.length; at++) {
            HorizonPart part = controls[order[at]];
            BlockPos pos = machine.m_58899_().m_121945_(faces[at]);
            h.m_177100_().m_7731_(pos, HorizonContent.block(part).m_49966_()
                .m_61124_(HorizonBlock.OUTPUT, order[at] == 4), 2);
            // Every permutation contains index 2 exactly once, so a Fluid Port is always placed
            // and fluidPosition is never null when it is used below.
            if (part == HorizonPart.FLUID_PORT) {
                fluidPosition = pos;
                fluidFace = faces[at];
            }
        }
        assertValidAgain(h, machine);
        HorizonPortEntity port = (HorizonPortEntity) h.m_177100_().m_7702_(fluidPosition);
        IFluidHandler fluid = port.getCapability(ForgeCapabilities.FLUID_HANDLER, fluidFace)
            .orElseThrow(IllegalStateException::new);
        // The fill is SIMULATE, so the port must report that it accepts 1,000 without the machine
        // tank changing, which the next check confirms.
        h.m_246336_(fluid.fill(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 1_000), IFluidHandler.FluidAction.SIMULATE) == 1_000,
            "Fluid input works on every one of the five usable face centers, including the bottom");
        h.m_246336_(machine.tank.isEmpty(), "Checking an alternative Fluid Port position does not consume or create fluid");
        checked[0]++;
    }

    /**
     * Snapshots the five side and bottom neighbours of the core, tries all 120 control layouts on
     * them and restores the snapshot. It then breaks the roof and one diagonal edge in turn,
     * checks the error code each time and restores that block before moving on.
     */
    private static void verifyAssemblyFaces(GameTestHelper h, HorizonMachineEntity machine) {
        ServerLevel level = h.m_177100_();
        HashMap<BlockPos, BlockState> original = new HashMap<>();
        for (Direction face : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN}) {
            BlockPos pos = machine.m_58899_().m_121945_(face);
            original.put(pos, level.m_8055_(pos));
        }

        // The count is held in an array so that the recursive helper can increment it; 120 equals
        // 5!, which is the number of layouts the recursion is expected to reach.
        int[] permutations = {0};
        permuteFaceControls(h, machine, new int[]{0, 1, 2, 3, 4}, 0, permutations);
        h.m_246336_(permutations[0] == 120, "All 120 arrangements of the five controls are valid");
        // Restoring the saved states puts the build layout back, including which Item Port is the
        // output. Later tests rely on those exact template positions.
        original.forEach((pos, state) -> level.m_7731_(pos, state, 2));
        assertValidAgain(h, machine);

        BlockPos roof = machine.m_58899_().m_7494_();
        BlockState roofState = level.m_8055_(roof);
        level.m_7731_(roof, HorizonContent.block(HorizonPart.FLUID_PORT).m_49966_(), 2);
        // Both a port and Reinforced Casing on the roof must yield assembly_top, so the roof rule
        // is stricter than accepting any casing.
        h.m_246336_(HorizonStructure.validate(level, machine.m_58899_(), machine.m_58900_()).error.equals("assembly_top"),
            "The inaccessible roof face cannot hold a port");
        level.m_7731_(roof, HorizonContent.block(HorizonPart.REINFORCED_CASING).m_49966_(), 2);
        h.m_246336_(HorizonStructure.validate(level, machine.m_58899_(), machine.m_58900_()).error.equals("assembly_top"),
            "The roof connection specifically requires Gravitational Casing");
        level.m_7731_(roof, roofState, 2);

        // The offset (1, 0, 1) moves diagonally in x and z to a corner-adjacent block, which is
        // where the assembly_edge rule applies.
        BlockPos edge = machine.m_58899_().m_7918_(1, 0, 1);
        BlockState edgeState = level.m_8055_(edge);
        level.m_7731_(edge, HorizonContent.block(HorizonPart.TERMINAL).m_49966_(), 2);
        h.m_246336_(HorizonStructure.validate(level, machine.m_58899_(), machine.m_58900_()).error.equals("assembly_edge"),
            "Terminal and ports cannot replace edge or corner casing");
        level.m_7731_(edge, edgeState, 2);
        assertValidAgain(h, machine);
    }

    /**
     * The chunk forcing is undone in finally, so a failed assertion inside runPhysicalRing does
     * not leave the columns forced.
     */
    @GameTest(m_177046_ = "horizon_test", m_177043_ = "event_horizon_forge", m_177042_ = 1200)
    public static void physicalRingOperationsPreserveResourcesAndSingularityMass(GameTestHelper h) {
        forceFixtureChunks(h, true);
        try {
            runPhysicalRing(h);
        } finally {
            forceFixtureChunks(h, false);
        }
    }

    /**
     * Runs every check on one ring in a fixed order. Later steps depend on the machine state that
     * earlier steps leave behind: mode, tank contents, installed mass and inventory.
     */
    private static void runPhysicalRing(GameTestHelper h) {
        h.m_246336_(HorizonStructure.template().size() == 4_211, "Imported blueprint contains 4,210 reference blocks and one pedestal connector");
        HorizonMachineEntity machine = null;
        // Each pass clears the previous orientation before building the next, so four rotations
        // are checked and the last build, facing NORTH, is the one the rest of the test uses.
        for (Direction facing : new Direction[]{Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.NORTH}) {
            machine = build(h, facing, machine);
        }
        verifyAssemblyFaces(h, machine);
        ServerLevel level = h.m_177100_();

        // A block in unrelated interior space keeps the structure valid;
        // only the center must stay clear.
        BlockPos free = machine.structure.world(new BlockPos(3, 20, 30));
        level.m_7731_(free, Blocks.f_50069_.m_49966_(), 2);
        h.m_246336_(HorizonStructure.validate(level, machine.m_58899_(), machine.m_58900_()).valid(),
            "Unrelated ring interior space need not be empty");
        level.m_7731_(free, Blocks.f_50016_.m_49966_(), 2);

        // Blocking the structure's center position must give center_space, unlike the non-central
        // interior position checked just above.
        level.m_7731_(machine.structure.center, Blocks.f_50069_.m_49966_(), 2);
        h.m_246336_(HorizonStructure.validate(level, machine.m_58899_(), machine.m_58900_()).error.equals("center_space"),
            "The singularity clear zone must remain empty");
        level.m_7731_(machine.structure.center, Blocks.f_50016_.m_49966_(), 2);

        BlockPos projector = machine.structure.projectors.get(0);
        BlockState projectorState = level.m_8055_(projector);
        // Flipping the first projector to its opposite facing isolates the projector_facing error;
        // the original state is written back and revalidated afterwards.
        level.m_7731_(projector, projectorState.m_61124_(HorizonBlock.PROJECTOR_FACING,
            projectorState.m_61143_(HorizonBlock.PROJECTOR_FACING).m_122424_()), 2);
        h.m_246336_(HorizonStructure.validate(level, machine.m_58899_(), machine.m_58900_()).error.equals("projector_facing"),
            "Every projector must face its transformed target");
        level.m_7731_(projector, projectorState, 2);
        assertValidAgain(h, machine);

        HorizonStructure incremental = new HorizonStructure(machine.m_58899_(), machine.m_58900_());
        // A fresh structure that is stepped with a budget of 256 must still be validating. Its
        // progress must be strictly between 0 and 10,000, which shows that the full check did not
        // finish in one slice.
        incremental.step(level, 256);
        h.m_246336_(incremental.validating() && incremental.progress() > 0 && incremental.progress() < 10_000,
            "Full validation is split into bounded work slices");

        // Two stacks of 8 in separate input slots test that a split requirement of 16 is either
        // taken whole or not at all.
        machine.items.setStackInSlot(18, new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
        machine.items.setStackInSlot(0, new ItemStack(ModItems.ANTIMATTER.get(), 8));
        machine.items.setStackInSlot(1, new ItemStack(ModItems.ANTIMATTER.get(), 8));
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        machine.enabled = true;

        // Without fluid no job starts and no input is consumed.
        machine.tick();
        h.m_246336_(!machine.hasJob() && count(machine, 0, 9, ModItems.ANTIMATTER.get()) == 16,
            "Missing fluid cannot partially consume split input stacks");
        machine.tank.setFluid(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 16_000));

        // Enough materials and fluid are available, but no reservation occurs
        // until the entire FE cost can be paid.
        machine.energy.setEnergy(0L);
        machine.tick();
        h.m_246336_(!machine.hasJob() && machine.tank.getFluidAmount() == 16_000
            && count(machine, 0, 9, ModItems.ANTIMATTER.get()) == 16,
            "Insufficient FE reserves neither fluid nor ingredients");

        // A full output inventory also holds back every input.
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        for (int slot = 9; slot < 18; slot++) {
            machine.items.setStackInSlot(slot, new ItemStack(ModItems.DARKLIGHT_BAR.get(), 64));
        }
        machine.tick();
        h.m_246336_(!machine.hasJob() && machine.tank.getFluidAmount() == 16_000,
            "A full output inventory prevents a new job from reserving input");
        for (int slot = 9; slot < 18; slot++) {
            machine.items.setStackInSlot(slot, ItemStack.f_41583_);
        }

        // Once the job starts, the inputs and fluid are still counted in place (16 and 16,000),
        // because consumption happens only when the job completes.
        machine.tick();
        h.m_246336_(machine.hasJob() && count(machine, 0, 9, ModItems.ANTIMATTER.get()) == 16
            && machine.tank.getFluidAmount() == 16_000, "Items and fluid remain present in inventory during processing");

        // Snapshot the running job so it can be reloaded after pausing.
        CompoundTag saved = machine.m_187482_();
        int progress = machine.snapshot().m_128451_("Progress");
        // Actions 2 and 5 must both be refused while a job runs; later in the test, action 2
        // succeeds on an idle machine.
        h.m_246336_(!machine.action(2) && !machine.action(5),
            "Changing mode or intensity is rejected while actively processing");
        machine.energy.setEnergy(0L);
        machine.tick();
        h.m_246336_(machine.snapshot().m_128451_("Progress") == progress,
            "An active job pauses when FE runs out");

        // Feeding the saved tag back and calling onLoad mimics a reload. Progress must equal the
        // value taken before the pause, and the structure is revalidated because the reload may
        // leave it stale.
        machine.m_142466_(saved);
        machine.onLoad();
        assertValidAgain(h, machine);
        h.m_246336_(machine.snapshot().m_128451_("Progress") == progress,
            "Paid job progress survives a world-style NBT reload");
        finish(h, machine, 2_500);
        h.m_246336_(count(machine, 9, 18, ModItems.BLACKHOLE.get()) == 1
            && count(machine, 0, 9, ModItems.ANTIMATTER.get()) == 0 && machine.tank.isEmpty(),
            "One operation produces exactly one Black Hole and consumes ingredients on completion");

        // Manually move this complete item into the dedicated singularity slot.
        machine.enabled = false;
        machine.tick();
        h.m_246336_(machine.action(6), "A manufactured output can be moved explicitly into the internal singularity slot");
        h.m_246336_(count(machine, 9, 18, ModItems.BLACKHOLE.get()) == 0
            && count(machine, 21, 22, ModItems.BLACKHOLE.get()) == 1,
            "Installing cannot leave a second exportable Black Hole behind");
        // Mass is held in thousandths of a unit: a configured mass of 5 would give 5,000. One
        // transmutation below removes 1,000, which is one whole unit.
        long fullMass = HorizonMachineEntity.mass(machine.items.getStackInSlot(21));
        h.m_246336_(fullMass == HorizonConfig.SINGULARITY_MASS.get() * 1_000L,
            "New singularities receive their configured mass once");

        // Run a transmutation job on the installed singularity, pause it on a
        // blocked output and reload it before completion.
        h.m_246336_(machine.action(2), "The idle machine switches to transmutation");
        machine.items.setStackInSlot(0, new ItemStack(ModItems.DARKLIGHT_BAR.get()));
        machine.tank.setFluid(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 250));
        machine.enabled = true;
        machine.tick();
        // Action 7 (extraction) must be refused while a transmutation job holds the singularity.
        h.m_246336_(machine.hasJob() && !machine.action(7),
            "The installed singularity cannot be extracted during a reserved job");
        long beforePause = machine.energy.getLongEnergyStored();
        progress = machine.snapshot().m_128451_("Progress");
        // Filling all nine output slots blocks the output. For one tick, progress, stored energy
        // and installed mass must all stay exactly as they were.
        for (int slot = 9; slot < 18; slot++) {
            machine.items.setStackInSlot(slot, new ItemStack(ModItems.DARKLIGHT_BAR.get(), 64));
        }
        machine.tick();
        h.m_246336_(machine.snapshot().m_128451_("Progress") == progress
            && machine.energy.getLongEnergyStored() == beforePause
            && HorizonMachineEntity.mass(machine.items.getStackInSlot(21)) == fullMass,
            "A blocked output pauses progress, FE consumption and mass consumption");
        for (int slot = 9; slot < 18; slot++) {
            machine.items.setStackInSlot(slot, ItemStack.f_41583_);
        }
        CompoundTag transmuting = machine.m_187482_();
        machine.m_142466_(transmuting);
        machine.onLoad();
        assertValidAgain(h, machine);
        // The limit of 250 ticks covers the recipe duration at the current intensity; finish fails
        // the test if the job is still held after that.
        finish(h, machine, 250);
        long partialMass = HorizonMachineEntity.mass(machine.items.getStackInSlot(21));
        h.m_246336_(count(machine, 9, 18, ModItems.NOVA_FRAGMENT.get()) == 1
            && partialMass == fullMass - 1_000L,
            "One completed Safe operation produces one fragment and consumes one mass unit");

        // Remove and reinstall the partially used singularity while idle.
        machine.enabled = false;
        machine.tick();
        // The machine is disabled and ticked first, so removal is attempted while idle. A
        // successful remove followed by reinstall must give back partialMass, not a fresh full
        // mass.
        h.m_246336_(machine.action(7), "Idle singularities with remaining mass can be removed");
        h.m_246336_(HorizonMachineEntity.mass(machine.items.getStackInSlot(21)) == 0L,
            "Removing empties the internal-only slot");
        h.m_246336_(machine.action(6) && HorizonMachineEntity.mass(machine.items.getStackInSlot(21)) == partialMass,
            "Removal and reinstallation preserve partial mass instead of restoring a fresh singularity");

        CompoundTag stored = machine.m_187482_();
        machine.m_142466_(stored);
        machine.onLoad();
        assertValidAgain(h, machine);
        h.m_246336_(HorizonMachineEntity.mass(machine.items.getStackInSlot(21)) == partialMass,
            "Installed mass also survives machine serialization");

        // Exercise the item and fluid ports placed from the blueprint.
        BlockPos inputPos = machine.structure.world(new BlockPos(4, 1, 30));
        BlockPos outputPos = machine.structure.world(new BlockPos(3, 1, 29));
        IItemHandler input = level.m_7702_(inputPos)
            .getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(IllegalStateException::new);
        IItemHandler output = level.m_7702_(outputPos)
            .getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(IllegalStateException::new);
        // The earlier transmutation consumed the input bar, so after this insert the input slots
        // hold exactly the 3 Antimatter just added.
        ItemStack remainder = input.insertItem(0, new ItemStack(ModItems.ANTIMATTER.get(), 3), false);
        h.m_246336_(remainder.m_41619_() && count(machine, 0, 9, ModItems.ANTIMATTER.get()) == 3,
            "Input ports write to shared core storage");
        h.m_246336_(output.insertItem(0, new ItemStack(ModItems.ANTIMATTER.get()), false).m_41613_() == 1,
            "Output mode cannot insert input resources");
        // The extraction is simulated. It passes if nothing is offered or if what is offered is
        // not a Black Hole, so the slot-21 item is never reachable through this handler.
        h.m_246336_(output.extractItem(0, 64, true).m_41619_() || !output.extractItem(0, 64, true).m_150930_(ModItems.BLACKHOLE.get()),
            "Output ports never expose the installed singularity");

        BlockPos fluidPos = machine.structure.world(new BlockPos(3, 1, 31));
        IFluidHandler fluid = level.m_7702_(fluidPos)
            .getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.UP).orElseThrow(IllegalStateException::new);
        h.m_246336_(fluid.fill(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 1_000), IFluidHandler.FluidAction.EXECUTE) == 0,
            "The Forge fluid input rejects the solar reactor's Stellar Liquid");
        int oldFluid = machine.tank.getFluidAmount();
        // The Stellar Liquid fill above is rejected, so a simulated 1,000 Darklight fill must be
        // fully accepted while the tank amount stays at oldFluid.
        h.m_246336_(fluid.fill(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 1_000), IFluidHandler.FluidAction.SIMULATE) == 1_000
            && machine.tank.getFluidAmount() == oldFluid, "Fluid insertion simulation is nonmutating");

        // Capabilities already held by a port must not reach a removed core,
        // and must find the replacement core once it is placed again.
        BlockState oldState = machine.m_58900_();
        BlockPos corePos = machine.m_58899_();
        level.m_7731_(corePos, Blocks.f_50016_.m_49966_(), 2);
        h.m_246336_(input.insertItem(0, new ItemStack(ModItems.ANTIMATTER.get(), 2), false).m_41613_() == 2,
            "Cached port capabilities cannot write into a removed core");
        level.m_7731_(corePos, oldState, 2);
        HorizonMachineEntity replacement = (HorizonMachineEntity) level.m_7702_(corePos);
        replacement.onLoad();
        assertValidAgain(h, replacement);
        // The old machine must still count 3, the Antimatter it held before the core was removed,
        // which shows that the second insert went only to the replacement.
        h.m_246336_(input.insertItem(0, new ItemStack(ModItems.ANTIMATTER.get(), 2), false).m_41619_()
            && count(replacement, 0, 9, ModItems.ANTIMATTER.get()) == 2
            && count(machine, 0, 9, ModItems.ANTIMATTER.get()) == 3,
            "Existing ports rediscover the replacement core without mutating the removed inventory");

        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "event_horizon_serialization")
    public static void failedSingularityInstallLeavesTheInputIntact(GameTestHelper h) {
        // Uses a lone core with no ring around it, so only the install and extract actions and
        // serialization are tested, not structure rules.
        BlockPos pos = new BlockPos(3, 4, 3);
        h.m_177245_(pos, HorizonContent.block(HorizonPart.CONTROL_CORE));
        HorizonMachineEntity machine = (HorizonMachineEntity) h.m_177347_(pos);
        ItemStack depleted = new ItemStack(ModItems.BLACKHOLE.get());
        // HorizonMass is written explicitly as 0, so this stack counts as depleted and is not
        // treated as a new singularity.
        depleted.m_41784_().m_128356_("HorizonMass", 0L);
        machine.items.setStackInSlot(0, depleted);
        h.m_246336_(!machine.action(6) && machine.items.getStackInSlot(0).m_41613_() == 1
            && machine.items.getStackInSlot(21).m_41619_(),
            "A depleted Black Hole is rejected without consuming or replacing an item");

        ItemStack partial = new ItemStack(ModItems.BLACKHOLE.get());
        partial.m_41784_().m_128356_("HorizonMass", 5_678L);
        partial.m_41784_().m_128356_("HorizonMassCapacity", 1_024_000L);
        machine.items.setStackInSlot(0, partial);
        h.m_246336_(machine.action(6) && machine.items.getStackInSlot(0).m_41619_()
            && HorizonMachineEntity.mass(machine.items.getStackInSlot(21)) == 5_678L,
            "Installation moves one item and preserves its preexisting finite mass");

        // Slot 0 is already empty at this point. The check requires the installed mass to stay
        // 5,678 whatever the reason action 6 fails.
        h.m_246336_(!machine.action(6) && HorizonMachineEntity.mass(machine.items.getStackInSlot(21)) == 5_678L,
            "A second installation cannot replace or refresh the active singularity");
        // A separate entity at the same position and state receives the machine's tag, so this
        // copy holds only what was serialized.
        HorizonMachineEntity copy = new HorizonMachineEntity(machine.m_58899_(), machine.m_58900_());
        copy.m_142466_(machine.m_187482_());
        h.m_246336_(HorizonMachineEntity.mass(copy.items.getStackInSlot(21)) == 5_678L,
            "The installed item persists across machine serialization without gaining mass");
        // The two calls assume condenseTarget starts at 0 and expect action 8 to flip it between 0
        // and 1.
        h.m_246336_(machine.action(8) && machine.condenseTarget == 1,
            "Action 8 toggles condensation target to retain");
        h.m_246336_(machine.action(8) && machine.condenseTarget == 0,
            "Action 8 toggles condensation target back to extract");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "event_horizon_serialization")
    public static void singularityItemTagsPreservePartialAndDepletedMass(GameTestHelper h) {
        ItemStack partial = new ItemStack(ModItems.BLACKHOLE.get());
        partial.m_41784_().m_128356_("HorizonMass", 123_456L);
        partial.m_41784_().m_128356_("HorizonMassCapacity", 1_024_000L);
        // Normalizing before the round trip checks that a partial mass with an explicit capacity
        // survives normalization and the item-tag write and read.
        HorizonMachineEntity.normalizeSingularity(partial);

        ItemStack restored = ItemStack.m_41712_(partial.m_41739_(new CompoundTag()));
        h.m_246336_(HorizonMachineEntity.mass(restored) == 123_456L
            && HorizonMachineEntity.massCapacity(restored) == 1_024_000L,
            "An extracted singularity keeps both partial mass and original capacity");

        restored.m_41784_().m_128356_("HorizonMass", 0L);
        HorizonMachineEntity.normalizeSingularity(restored);
        h.m_246336_(HorizonMachineEntity.mass(restored) == 0L,
            "A depleted tag never becomes a fresh Black Hole");

        // No normalization runs before this read, so mass itself must clamp the stored -20 to 0.
        restored.m_41784_().m_128356_("HorizonMass", -20L);
        h.m_246336_(HorizonMachineEntity.mass(restored) == 0L,
            "Negative mass cannot underflow into a usable resource");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "event_horizon_serialization")
    public static void processRecipeRoundTripAndIntensityKeepFiniteCosts(GameTestHelper h) {
        ResourceLocation id = new ResourceLocation("chaosmod", "horizon_test_recipe");
        // Mode 1 with 200 ticks, 500,000 energy per tick and mass 1 gives the base values for the
        // intensity checks below.
        JsonObject json = JsonParser.parseString("""
            {"mode":1,"input":{"item":"chaosmod:darklight_bar"},"input_count":1,
             "fluid":{"fluid":"chaosmod:darklight_liquid","amount":250},
             "output":{"item":"chaosmod:nova_fragment","count":1},"ticks":200,"energy_per_tick":500000,"mass":1}
            """).getAsJsonObject();
        HorizonProcessRecipe.Serializer serializer = new HorizonProcessRecipe.Serializer();
        HorizonProcessRecipe recipe = serializer.m_6729_(id, json);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            // The buffer is reference counted by Netty, so it is released in finally even when an
            // assertion throws.
            serializer.m_6178_(buffer, recipe);
            HorizonProcessRecipe decoded = serializer.m_8005_(id, buffer);
            h.m_246336_(decoded.mode == 1 && decoded.fluid.getAmount() == 250
                && decoded.ticks == 200 && decoded.mass == 1,
                "Recipe synchronization preserves complete fluid, time and mass requirements");
            // Intensities 0, 1 and 2 halve the duration at each step: 200, 100 and 50 ticks.
            h.m_246336_(decoded.duration(0) == 200 && decoded.duration(1) == 100
                && decoded.duration(2) == 50, "Processing intensity advances complete jobs at its configured speed");
            // Energy grows faster than the speed gain: 500,000, then 1,400,000 (2.8 times) and
            // 4,000,000 (8 times), while time drops by only 2 and 4 times.
            h.m_246336_(decoded.energy(0) == 500_000L && decoded.energy(1) == 1_400_000L
                && decoded.energy(2) == 4_000_000L, "Faster intensities carry a meaningful nonlinear FE cost");
            // Mass is computed in thousandths, so 1,000, 1,250 and 2,000 stand for 1, 1.25 and 2
            // units with no rounding.
            h.m_246336_(decoded.massMilli(0) == 1_000L && decoded.massMilli(1) == 1_250L
                && decoded.massMilli(2) == 2_000L, "Fractional intensity mass costs use exact fixed-point values");
        } finally {
            buffer.release();
        }
        // The same JSON object is reused with input_count set to 0. Only an
        // IllegalArgumentException counts as a rejection; any other exception fails the test
        // directly.
        json.addProperty("input_count", 0);
        boolean rejected = false;
        try {
            serializer.m_6729_(id, json);
        } catch (IllegalArgumentException expected) {
            rejected = true;
        }
        h.m_246336_(rejected, "Malformed free-input recipes are rejected before processing");
        h.m_177412_();
    }
}
