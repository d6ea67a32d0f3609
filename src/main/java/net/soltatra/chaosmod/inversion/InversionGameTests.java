/*
 * Forge game tests that place the inversion machine's multiblock in a test level and check its
 * validation, terminal binding, fluid routing, processing timing, energy accounting and port
 * capabilities. Each test starts with build, which fills every expected position of the
 * 13-by-13-by-13 shell from the blueprint, binds the terminal and validates. The test then edits
 * blocks or machine state and validates again, or ticks the machine by hand. Because every tick is
 * a direct machine.tick call, the tick and FE counts in the checks are exact. The helpers work
 * through the machine's public fields (structure, dirty, items, tanks, energy, mode), so each
 * helper sees the state the previous step left behind.
 */
package net.soltatra.chaosmod.inversion;

import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

/**
 * Registers the tests under the chaosmod namespace. Template prefixing is disabled, so the
 * template names in each GameTest annotation are used exactly as written.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class InversionGameTests {
    /**
     * Core position relative to the test template; build turns it into an absolute position. It
     * must sit far enough from the template edges for the shell, whose local offsets run from -6
     * to 6 on X and Z and from 0 to 12 on Y.
     */
    private static final BlockPos CORE = new BlockPos(10, 10, 10);

    /**
     * Scans the blueprint for the first requirement of the given part and returns its local
     * position, or throws if the part is absent. It is used for parts that appear once, such as
     * the terminal and the ports.
     */
    private static BlockPos reference(InversionPart part) {
        return InversionStructure.blueprint().entrySet().stream()
                .filter(entry -> entry.getValue().part() == part).findFirst().orElseThrow().getKey();
    }

    /**
     * Builds in two passes. A probe structure uses the core as a placeholder terminal only so that
     * world() can map the reference terminal's local position into world space for this front. The
     * real structure is then built with that terminal position.
     */
    private static InversionMachineEntity build(GameTestHelper h, Direction front) {
        ServerLevel level = h.m_177100_();
        BlockPos core = h.m_177449_(CORE);
        InversionStructure probe = new InversionStructure(core, core, front);
        BlockPos terminal = probe.world(reference(InversionPart.TERMINAL));
        InversionStructure blueprint = new InversionStructure(core, terminal, front);
        // Clears the core position first. When build is called again in the same test, placing the
        // core then produces a new block entity instead of leaving the state unchanged.
        level.m_7731_(core, Blocks.f_50016_.m_49966_(), 2);
        for (InversionStructure.Expected entry : blueprint.expected) {
            // Positions with no requirement are emptied. Required parts with no facing default to
            // EAST; the others rotate their reference facing into this front's frame.
            InversionStructure.Requirement required = InversionStructure.blueprint().get(entry.local());
            BlockState state = required == null ? Blocks.f_50016_.m_49966_()
                    : InversionContent.block(required.part()).m_49966_()
                    .m_61124_(InversionBlock.FACING, required.facing() == null ? Direction.EAST
                            : blueprint.rotate(required.facing()));
            level.m_7731_(entry.pos(), state, 2);
        }
        // The cast relies on the core placement having created the machine entity. onLoad runs by
        // hand before front is set and the terminal is bound, because those later steps act on the
        // loaded machine.
        InversionMachineEntity machine = (InversionMachineEntity) level.m_7702_(core);
        machine.onLoad();
        machine.front = front;
        h.m_246336_(machine.bindTerminal(terminal, front), "Any valid shell terminal resolves to the geometric central Core");
        valid(h, machine);
        return machine;
    }

    /**
     * Validates synchronously against the live level using the machine's current terminal and
     * front. It then lowers dirty, the same flag the replacement-core loop in the last test ticks
     * until clear.
     */
    private static void valid(GameTestHelper h, InversionMachineEntity machine) {
        machine.structure = InversionStructure.validate(h.m_177100_(), machine.m_58899_(), machine.terminal, machine.front);
        machine.dirty = false;
        h.m_246336_(machine.structure.valid(),
                "The physical chamber forms: " + machine.structure.error + " at " + machine.structure.problem);
    }

    /**
     * Slots 0 to 8 are treated as the output inventory; clearing them lets each cycle's Antimatter
     * be counted from zero.
     */
    private static void clearOutputs(InversionMachineEntity machine) {
        for (int slot = 0; slot < 9; slot++) machine.items.setStackInSlot(slot, ItemStack.f_41583_);
    }

    /**
     * Adds up Antimatter in all nine slots. Nine full stacks give 9 × 64 = 576.
     */
    private static int antimatter(InversionMachineEntity machine) {
        int count = 0;
        for (int slot = 0; slot < 9; slot++)
            if (machine.items.getStackInSlot(slot).m_150930_(ModItems.ANTIMATTER.get()))
                count += machine.items.getStackInSlot(slot).m_41613_();
        return count;
    }

    /**
     * A zero amount sets FluidStack.EMPTY rather than a zero-sized stack of the liquid, so isEmpty
     * checks on the tanks behave the same as after real consumption.
     */
    private static void fill(InversionMachineEntity machine, int stellar, int darklight) {
        machine.stellarTank.setFluid(stellar == 0 ? FluidStack.EMPTY
                : new FluidStack(StellarContent.STELLAR_LIQUID.get(), stellar));
        machine.darklightTank.setFluid(darklight == 0 ? FluidStack.EMPTY
                : new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), darklight));
    }

    // Action 1 stops, 2 + mode selects the intensity, 0 starts.
    private static void start(GameTestHelper h, InversionMachineEntity machine, int mode) {
        // Modes 0, 1 and 2 map to actions 2, 3 and 4. Short-circuiting means that if stop or
        // select is refused, the later actions are never attempted and the check fails. The
        // structure is validated again afterwards so that the started machine ticks against a
        // current result.
        h.m_246336_(machine.action(1) && machine.action(2 + mode) && machine.action(0),
                "Stopped modes may be selected and started");
        valid(h, machine);
    }

    /**
     * Checks the blueprint size, then builds in all four orientations and checks the part counts,
     * the emitter facings and that validation rejects each single broken element.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "inversion_structure")
    public static void exactNbtInteriorAndFourRotations(GameTestHelper h) {
        // The expected list covers the whole 13³ = 2,197 cube, so 2,197 − 1,093 = 1,104 positions
        // carry no requirement.
        h.m_246336_(InversionStructure.blueprint().size() == 1_093,
                "The reference contains the 1,093 solid blocks of the user's final closed NBT");
        // Each pass rebuilds the whole structure in place, so every orientation is checked against
        // fresh block entities.
        for (Direction front : new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}) {
            InversionMachineEntity machine = build(h, front);
            InversionStructure structure = machine.structure;
            h.m_246336_(structure.expected.size() == 2_197
                            && structure.counts.get(InversionPart.TANK_CASING) == 104
                            && structure.counts.get(InversionPart.MATRIX_CASING) == 26
                            && structure.counts.get(InversionPart.CORE) == 1
                            && structure.counts.get(InversionPart.EMITTER) == 4
                            && structure.counts.get(InversionPart.EMITTER_SUPPORT) == 8
                            && structure.counts.get(InversionPart.CONDUIT) == 12,
                    "The closed shell preserves the NBT tanks, central 3-cubed core, emitters and conduits");
            // Emitter facings are read back from the placed blocks, so rotation in build must
            // produce the facing that validation expects for this front.
            for (InversionStructure.Expected face : structure.expected)
                if (face.part() == InversionPart.EMITTER)
                    h.m_246336_(h.m_177100_().m_8055_(face.pos()).m_61143_(InversionBlock.FACING)
                                    == face.facing(),
                            "The four emitters point toward the center without player configuration");
        }
        // Rebuilds facing SOUTH so that the following single-block edits use one fixed frame.
        InversionMachineEntity machine = build(h, Direction.SOUTH);
        InversionStructure structure = machine.structure;
        ServerLevel level = h.m_177100_();
        // Walks the two reserved columns at X −4 and X 4, Z 0, over Y 1 to 11, checking 2 × 11 =
        // 22 positions.
        for (int x : new int[]{-4, 4})
            for (int y = 1; y <= 11; y++)
                h.m_246336_(level.m_8055_(structure.world(new BlockPos(x, y, 0))).m_60795_(),
                        "Tank columns span Y1 through Y11 and remain real air");
        // (−4, 6, 0) is the middle of the west column. Each edit below is reverted before the
        // next, so every failed validation comes from exactly one change.
        BlockPos column = structure.world(new BlockPos(-4, 6, 0));
        level.m_7731_(column, Blocks.f_49990_.m_49966_(), 2);
        h.m_246336_(!InversionStructure.validate(level, machine.m_58899_(), machine.terminal, machine.front).valid(),
                "Physical liquid blocks cannot replace rendered tank contents");
        level.m_7731_(column, InversionContent.block(InversionPart.CONDUIT).m_49966_(), 2);
        h.m_246336_(!InversionStructure.validate(level, machine.m_58899_(), machine.terminal, machine.front).valid(),
                "A conduit may not invade a reserved fluid column");
        level.m_7731_(column, Blocks.f_50016_.m_49966_(), 2);
        // (0, 10, 0) is one of the four emitters; removing it alone must fail validation, and its
        // saved state is restored afterwards.
        BlockPos emitter = structure.world(new BlockPos(0, 10, 0));
        BlockState emitterState = level.m_8055_(emitter);
        level.m_7731_(emitter, Blocks.f_50016_.m_49966_(), 2);
        h.m_246336_(!InversionStructure.validate(level, machine.m_58899_(), machine.terminal, machine.front).valid(),
                "All four emitters remain mandatory");
        level.m_7731_(emitter, emitterState, 2);
        // The core is removed last and not restored, because nothing after it depends on the
        // structure.
        BlockPos core = machine.m_58899_();
        level.m_7731_(core, Blocks.f_50016_.m_49966_(), 2);
        h.m_246336_(!InversionStructure.validate(level, core, machine.terminal, machine.front).valid(),
                "The geometric central Core cannot be omitted or displaced");
        h.m_177412_();
    }

    /**
     * Puts a conduit at a local position, or empties it when present is false, mapping through the
     * structure's orientation.
     */
    private static void pipe(GameTestHelper h, InversionStructure structure, int x, int y, int z, boolean present) {
        h.m_177100_().m_7731_(structure.world(new BlockPos(x, y, z)),
                present ? InversionContent.block(InversionPart.CONDUIT).m_49966_()
                        : Blocks.f_50016_.m_49966_(), 2);
    }

    /**
     * Swaps the face interiors between glass and casing, moves the terminal to each face,
     * relocates both fluid ports to the roof and floor, then confirms that corners must stay
     * casing.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "inversion_structure")
    public static void closedFacesAndRelocatedPortsAcceptIndependentRoutes(GameTestHelper h) {
        InversionMachineEntity machine = build(h, Direction.SOUTH);
        ServerLevel level = h.m_177100_();
        InversionStructure structure = machine.structure;
        // Variant 0 makes every eligible face block glass, variant 1 casing, and variant 2 picks
        // by coordinate parity. For example, (1, 0, 2) sums to 3, which is odd, so it becomes
        // casing.
        for (int variant = 0; variant < 3; variant++) {
            for (InversionStructure.Expected entry : structure.expected)
                if (InversionStructure.shellFaces(entry.local()) == 1) {
                    InversionPart part = InversionStructure.part(level.m_8055_(entry.pos()));
                    // Ports, the terminal and other functional parts on a face are skipped, so
                    // only plain shell blocks change material.
                    if (part != InversionPart.CASING && part != InversionPart.GLASS) continue;
                    InversionPart next = variant == 0 ? InversionPart.GLASS
                            : variant == 1 ? InversionPart.CASING
                            : (entry.local().m_123341_() + entry.local().m_123342_() + entry.local().m_123343_()) % 2 == 0
                            ? InversionPart.GLASS : InversionPart.CASING;
                    level.m_7731_(entry.pos(), InversionContent.block(next).m_49966_(), 2);
                }
            valid(h, machine);
        }
        BlockPos oldTerminal = machine.terminal;
        for (Direction side : Direction.values()) {
            // The current terminal becomes casing before the new one is placed, so only one
            // terminal exists when bindTerminal runs.
            level.m_7731_(machine.terminal, InversionContent.block(InversionPart.CASING).m_49966_(), 2);
            // One interior position per face: the floor and roof centres, the Z faces at their
            // centre, and the X faces at Z 3 instead of the centre.
            BlockPos local = switch (side) {
                case DOWN -> new BlockPos(0, 0, 0);
                case UP -> new BlockPos(0, 12, 0);
                case NORTH -> new BlockPos(0, 6, -6);
                case SOUTH -> new BlockPos(0, 6, 6);
                case WEST -> new BlockPos(-6, 6, 3);
                case EAST -> new BlockPos(6, 6, 3);
            };
            BlockPos position = structure.world(local);
            level.m_7731_(position, InversionContent.block(InversionPart.TERMINAL).m_49966_()
                    .m_61124_(InversionBlock.FACING, side), 2);
            h.m_246336_(machine.bindTerminal(position, side),
                    "Terminal discovery accepts every face interior, including roof and floor");
            valid(h, machine);
        }
        // Restores the original terminal. The bindTerminal result is ignored here; the next valid
        // call checks the outcome.
        level.m_7731_(machine.terminal, InversionContent.block(InversionPart.CASING).m_49966_(), 2);
        level.m_7731_(oldTerminal, InversionContent.block(InversionPart.TERMINAL).m_49966_(), 2);
        machine.bindTerminal(oldTerminal, Direction.SOUTH);
        // Replaces both original fluid ports with casing before the floor conduit runs that fed
        // them are removed.
        level.m_7731_(structure.world(reference(InversionPart.STELLAR_PORT)),
                InversionContent.block(InversionPart.CASING).m_49966_(), 2);
        level.m_7731_(structure.world(reference(InversionPart.DARKLIGHT_PORT)),
                InversionContent.block(InversionPart.CASING).m_49966_(), 2);
        // Removes the floor runs at X ±4, Y 1, Z 2 to 5, and the links at (±3, 1, 5), leaving the
        // tank-side conduits ready to be rerouted.
        for (int sign : new int[]{-1, 1}) {
            for (int z = 2; z <= 5; z++) pipe(h, structure, sign * 4, 1, z, false);
            pipe(h, structure, sign * 3, 1, 5, false);
        }
        // Adds one conduit under the new roof port at (−4, 12, 2) and one above the new floor port
        // at (4, 0, 2).
        pipe(h, structure, -4, 11, 2, true);
        pipe(h, structure, 4, 1, 2, true);
        BlockPos starPos = structure.world(new BlockPos(-4, 12, 2));
        BlockPos darkPos = structure.world(new BlockPos(4, 0, 2));
        level.m_7731_(starPos, InversionContent.block(InversionPart.STELLAR_PORT).m_49966_(), 2);
        level.m_7731_(darkPos, InversionContent.block(InversionPart.DARKLIGHT_PORT).m_49966_(), 2);
        valid(h, machine);
        // The handlers are taken from the outward side of each port: UP for the roof and DOWN for
        // the floor.
        IFluidHandler star = level.m_7702_(starPos).getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.UP).orElseThrow(IllegalStateException::new);
        IFluidHandler dark = level.m_7702_(darkPos).getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.DOWN).orElseThrow(IllegalStateException::new);
        // Both fills must be accepted in full: 1,000 mB of Stellar through the roof port and 500
        // mB of Darklight through the floor port.
        h.m_246336_(star.fill(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 1_000), IFluidHandler.FluidAction.EXECUTE) == 1_000
                        && dark.fill(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 500), IFluidHandler.FluidAction.EXECUTE) == 500,
                "Roof and floor fluid ports feed only their independent matching tank through valid rerouted conduits");
        // (−6, 0, −6) lies on three faces at once; making it glass must fail validation.
        BlockPos corner = structure.world(new BlockPos(-6, 0, -6));
        level.m_7731_(corner, InversionContent.block(InversionPart.GLASS).m_49966_(), 2);
        h.m_246336_(!InversionStructure.validate(level, machine.m_58899_(), machine.terminal, machine.front).valid(),
                "Outer vertices and edges remain structural casing");
        h.m_177412_();
    }

    /**
     * Builds a valid machine, then makes one bad plumbing change at a time and restores it before
     * the next.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "inversion_structure")
    public static void crossedUnwiredAndMisassignedFluidLinesAreRejected(GameTestHelper h) {
        InversionMachineEntity machine = build(h, Direction.SOUTH);
        InversionStructure structure = machine.structure;
        ServerLevel level = h.m_177100_();
        BlockPos starPos = structure.world(reference(InversionPart.STELLAR_PORT));
        BlockPos darkPos = structure.world(reference(InversionPart.DARKLIGHT_PORT));
        // Swaps the two port blocks in place; after the check they are put back in their original
        // positions.
        level.m_7731_(starPos, InversionContent.block(InversionPart.DARKLIGHT_PORT).m_49966_(), 2);
        level.m_7731_(darkPos, InversionContent.block(InversionPart.STELLAR_PORT).m_49966_(), 2);
        h.m_246336_(!InversionStructure.validate(level, machine.m_58899_(), machine.terminal, machine.front).valid(),
                "Fluid inputs cannot be swapped onto the opposite tank network");
        level.m_7731_(starPos, InversionContent.block(InversionPart.STELLAR_PORT).m_49966_(), 2);
        level.m_7731_(darkPos, InversionContent.block(InversionPart.DARKLIGHT_PORT).m_49966_(), 2);

        // Conduits from X −2 to 2 at (Y 1, Z 5) bridge the gap between the two port links, merging
        // the Stellar and Darklight networks.
        for (int x = -2; x <= 2; x++) pipe(h, structure, x, 1, 5, true);
        h.m_246336_(!InversionStructure.validate(level, machine.m_58899_(), machine.terminal, machine.front).valid(),
                "Stellar and Darklight conduit components cannot touch or merge before the core");
        for (int x = -2; x <= 2; x++) pipe(h, structure, x, 1, 5, false);
        // With the bridge gone, removing (−3, 1, 5) cuts one port off from its tank network.
        pipe(h, structure, -3, 1, 5, false);
        h.m_246336_(!InversionStructure.validate(level, machine.m_58899_(), machine.terminal, machine.front).valid(),
                "A disconnected fluid port cannot bypass internal plumbing");
        pipe(h, structure, -3, 1, 5, true);
        // (−2, 6, 0) is the core feed of one tank; it is put back before the floating-conduit
        // check.
        pipe(h, structure, -2, 6, 0, false);
        h.m_246336_(!InversionStructure.validate(level, machine.m_58899_(), machine.terminal, machine.front).valid(),
                "A tank still needs its independent central core feed");
        pipe(h, structure, -2, 6, 0, true);
        pipe(h, structure, 0, 3, 3, true);
        h.m_246336_(!InversionStructure.validate(level, machine.m_58899_(), machine.terminal, machine.front).valid(),
                "Floating extra conduits cannot form an unowned fluid network");
        pipe(h, structure, 0, 3, 3, false);
        // The structure must be valid here again, so the canConnect checks below run on the
        // restored layout.
        valid(h, machine);
        // (−4, 1, 3) is an intake conduit on the floor run; its connections to the floor below and
        // to the conduit on its north side are checked.
        BlockPos intake = structure.world(new BlockPos(-4, 1, 3));
        h.m_246336_(!InversionTopology.canConnect(level, intake, Direction.DOWN),
                "Conduit arms never attach to the outer floor casing");
        h.m_246336_(InversionTopology.canConnect(level, intake, Direction.NORTH),
                "Adjacent conduits remain visually connected");
        h.m_246336_(InversionTopology.canConnect(level, structure.world(new BlockPos(-3, 1, 5)), Direction.SOUTH),
                "A conduit arm reaches the correct fluid input port");
        BlockPos coreFeed = structure.world(new BlockPos(-2, 6, 0));
        h.m_246336_(InversionTopology.canConnect(level, coreFeed, Direction.WEST)
                        && InversionTopology.canConnect(level, coreFeed, Direction.EAST),
                "The NBT central glass-tank and Matrix Casing attachments remain supported");
        h.m_177412_();
    }

    /**
     * For each intensity, checks that a full cycle takes exactly its tick count, pays its FE only
     * per tick, and consumes fluids only on the final step. It then checks automatic continuation.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "inversion_processing")
    public static void allIntensitiesConsumeOnlyOnCompletionAndContinueAutomatically(GameTestHelper h) {
        InversionMachineEntity machine = build(h, Direction.WEST);
        // Per-mode tick counts and FE per tick. The totals are 900 × 300,000 = 270,000,000, 600 ×
        // 600,000 = 360,000,000 and 300 × 1,600,000 = 480,000,000 FE.
        int[] ticks = {900, 600, 300};
        long[] fe = {300_000, 600_000, 1_600_000};
        for (int mode = 0; mode < 3; mode++) {
            // Stops before refilling so the refill and clearing happen on an idle machine.
            machine.action(1);
            clearOutputs(machine);
            fill(machine, 1_000, 500);
            machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
            start(h, machine, mode);
            long energy = machine.energy.getLongEnergyStored();
            // The completion counter is read from the snapshot before ticking so that exactly one
            // increment can be checked.
            long completed = machine.snapshot().m_128454_("Completed");
            // One tick short of the cycle leaves the job open with both tanks still full.
            for (int tick = 0; tick < ticks[mode] - 1; tick++) machine.tick();
            h.m_246336_(machine.hasJob() && antimatter(machine) == 0
                            && machine.stellarTank.getFluidAmount() == 1_000
                            && machine.darklightTank.getFluidAmount() == 500,
                    "Both liquids remain owned and untouched until the final work step");
            machine.tick();
            h.m_246336_(!machine.hasJob() && antimatter(machine) == 1
                            && machine.stellarTank.isEmpty() && machine.darklightTank.isEmpty(),
                    "Exactly one operation consumes 1000 Stellar and 500 Darklight and produces one Antimatter");
            // ticks[mode] is widened to long when multiplied by the long cost, so 480,000,000 is
            // computed without int overflow.
            h.m_246336_(energy - machine.energy.getLongEnergyStored() == ticks[mode] * fe[mode],
                    "Each pure mode charges its complete nominal FE cost");
            h.m_246336_(machine.snapshot().m_128454_("Completed") == completed + 1, "Completion is committed once");
            long after = machine.energy.getLongEnergyStored();
            // One more tick with empty tanks must spend no FE and produce nothing.
            machine.tick();
            h.m_246336_(machine.energy.getLongEnergyStored() == after && antimatter(machine) == 1,
                    "Exhausted tanks cannot produce free subsequent work");
        }

        // Two recipes' worth of fluid in mode 2 take 2 × 300 = 600 ticks and must yield two items
        // without another start.
        machine.action(1); clearOutputs(machine); fill(machine, 2_000, 1_000);
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        start(h, machine, 2);
        for (int tick = 0; tick < 600; tick++) machine.tick();
        h.m_246336_(antimatter(machine) == 2 && machine.stellarTank.isEmpty() && machine.darklightTank.isEmpty(),
                "An enabled machine performs consecutive paid operations without another Start command");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "inversion_processing")
    public static void interruptionsAndModeChangesPreservePaidFractionAcrossReload(GameTestHelper h) {
        InversionMachineEntity machine = build(h, Direction.EAST);
        fill(machine, 1_000, 500);
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        start(h, machine, 0);
        for (int i = 0; i < 137; i++) machine.tick();
        long paid = machine.progress();
        // Action 4 would select mode 2; it must be refused while running, so mode stays 0.
        h.m_246336_(paid > 0 && !machine.action(4) && machine.mode == 0,
                "A running cycle cannot change intensity without Stop");

        // With zero stored energy, the next tick can neither pay nor advance, and must leave both
        // progress and fluids unchanged.
        machine.energy.setEnergy(0);
        machine.tick();
        h.m_246336_(machine.progress() == paid && machine.stellarTank.getFluidAmount() == 1_000
                        && machine.darklightTank.getFluidAmount() == 500,
                "A power interruption preserves all fluids and paid work");
        // After stop, selecting mode 2 must succeed.
        h.m_246336_(machine.action(1) && machine.action(4), "Stop makes another mode available");
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        long stoppedEnergy = machine.energy.getLongEnergyStored();
        machine.tick();
        h.m_246336_(machine.progress() == paid && machine.energy.getLongEnergyStored() == stoppedEnergy,
                "Stopped cycles neither advance nor spend FE");

        // Saves and reloads into the same entity, then runs onLoad and validates again, as on a
        // real load.
        CompoundTag saved = machine.m_187482_();
        machine.m_142466_(saved);
        machine.onLoad();
        valid(h, machine);
        h.m_246336_(machine.progress() == paid && machine.mode == 2 && machine.hasJob() && !machine.enabled,
                "Reload preserves the selected mode, stopped state and fractional progress");
        machine.action(0);
        valid(h, machine);
        int workTicks = 0;
        long resumedEnergy = machine.energy.getLongEnergyStored();
        // The 301-tick cap stops the loop if the job never ends. A finish within 300 ticks proves
        // that the 137 paid mode-0 ticks carried over.
        while (machine.hasJob() && workTicks < 301) {
            machine.tick();
            workTicks++;
        }
        h.m_246336_(!machine.hasJob() && workTicks > 0 && workTicks < 300 && antimatter(machine) == 1,
                "A resumed high-intensity cycle finishes only its remaining paid fraction");
        // Every resumed tick is charged at mode 2's 1,600,000 FE, whatever mode paid for the
        // earlier progress.
        h.m_246336_(resumedEnergy - machine.energy.getLongEnergyStored() == workTicks * 1_600_000L,
                "Every resumed tick pays the newly selected intensity cost");
        h.m_246336_(machine.stellarTank.isEmpty() && machine.darklightTank.isEmpty(),
                "Stop, switching and reload still consume exactly one recipe's fluids");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "inversion_processing")
    public static void missingResourcesAndBlockedOutputNeverConsumePartialOperations(GameTestHelper h) {
        InversionMachineEntity machine = build(h, Direction.SOUTH);

        fill(machine, 0, 500);
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        start(h, machine, 0);
        long energy = machine.energy.getLongEnergyStored();
        machine.tick();
        h.m_246336_(!machine.hasJob() && machine.energy.getLongEnergyStored() == energy
                        && machine.darklightTank.getFluidAmount() == 500,
                "A missing Stellar input does not consume the available Darklight input");
        // energy still holds the value captured before the first refused tick, because a refused
        // start pays nothing.
        fill(machine, 1_000, 0);
        machine.tick();
        h.m_246336_(!machine.hasJob() && machine.energy.getLongEnergyStored() == energy
                        && machine.stellarTank.getFluidAmount() == 1_000,
                "A missing Darklight input does not consume Stellar Liquid");

        // 299,999 is one FE below mode 0's per-tick cost of 300,000, so the first payment cannot
        // be made.
        fill(machine, 1_000, 500); machine.energy.setEnergy(299_999);
        machine.tick();
        h.m_246336_(!machine.hasJob() && machine.progress() == 0,
                "A cycle cannot reserve progress without its first FE payment");

        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        // Filling all nine slots with 64 Antimatter (576 items) leaves no room for a product.
        for (int slot = 0; slot < 9; slot++)
            machine.items.setStackInSlot(slot, new ItemStack(ModItems.ANTIMATTER.get(), 64));
        machine.tick();
        h.m_246336_(!machine.hasJob() && machine.stellarTank.getFluidAmount() == 1_000
                        && machine.darklightTank.getFluidAmount() == 500,
                "A full output prevents any partial resource consumption");
        clearOutputs(machine);
        // 25 paid ticks create in-progress work, which the output blockage must then freeze
        // without spending FE.
        for (int i = 0; i < 25; i++) machine.tick();
        long progress = machine.progress();
        long before = machine.energy.getLongEnergyStored();
        for (int slot = 0; slot < 9; slot++)
            machine.items.setStackInSlot(slot, new ItemStack(ModItems.ANTIMATTER.get(), 64));
        machine.tick();
        h.m_246336_(machine.progress() == progress && machine.energy.getLongEnergyStored() == before,
                "Output blockage suspends an existing paid cycle");
        CompoundTag saved = machine.m_187482_();
        machine.m_142466_(saved);
        machine.onLoad();
        valid(h, machine);
        // Emptying slot 0 removes 64 of the 576 items, leaving 512; the finished cycle adds one,
        // giving 513.
        machine.items.setStackInSlot(0, ItemStack.f_41583_);
        for (int i = 0; i < 900 && machine.hasJob(); i++) machine.tick();
        h.m_246336_(!machine.hasJob() && antimatter(machine) == 513
                        && machine.stellarTank.isEmpty() && machine.darklightTank.isEmpty(),
                "Clearing one output slot resumes the saved cycle and inserts exactly one new item");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "inversion_automation")
    public static void separateFluidPortsAndOutputShareOnlyCanonicalStorage(GameTestHelper h) {
        InversionMachineEntity machine = build(h, Direction.NORTH);
        InversionStructure structure = machine.structure;
        ServerLevel level = h.m_177100_();
        BlockPos stellarPos = structure.world(reference(InversionPart.STELLAR_PORT));
        BlockPos darklightPos = structure.world(reference(InversionPart.DARKLIGHT_PORT));
        BlockPos energyPos = structure.world(reference(InversionPart.ENERGY_PORT));
        BlockPos outputPos = structure.world(reference(InversionPart.OUTPUT_PORT));
        // The handlers are taken from the machine's front side and kept for later use, including
        // after the core is removed.
        IFluidHandler stellar = level.m_7702_(stellarPos)
                .getCapability(ForgeCapabilities.FLUID_HANDLER, machine.front).orElseThrow(IllegalStateException::new);
        IFluidHandler darklight = level.m_7702_(darklightPos)
                .getCapability(ForgeCapabilities.FLUID_HANDLER, machine.front).orElseThrow(IllegalStateException::new);
        IItemHandler output = level.m_7702_(outputPos)
                .getCapability(ForgeCapabilities.ITEM_HANDLER, machine.front).orElseThrow(IllegalStateException::new);
        IEnergyStorage power = level.m_7702_(energyPos)
                .getCapability(ForgeCapabilities.ENERGY, machine.front).orElseThrow(IllegalStateException::new);

        h.m_246336_(stellar.fill(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 500), IFluidHandler.FluidAction.EXECUTE) == 0
                        && darklight.fill(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 1_000), IFluidHandler.FluidAction.EXECUTE) == 0,
                "Fluid channels cannot accept or mix each other's fluid");
        // A simulated fill reports the full 1,000 mB but must leave the tank empty.
        h.m_246336_(stellar.fill(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 1_000), IFluidHandler.FluidAction.SIMULATE) == 1_000
                        && machine.stellarTank.isEmpty(),
                "Fluid simulation does not mutate canonical storage");
        h.m_246336_(stellar.fill(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 1_000), IFluidHandler.FluidAction.EXECUTE) == 1_000
                        && darklight.fill(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 500), IFluidHandler.FluidAction.EXECUTE) == 500,
                "The two real ports fill their independent shared tanks");
        // Both drains must return an empty stack, leaving the amounts needed for a recipe in the
        // tanks.
        h.m_246336_(stellar.drain(1_000, IFluidHandler.FluidAction.EXECUTE).isEmpty()
                        && darklight.drain(500, IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                "External drains cannot remove resources needed by an in-progress operation");
        // Changing the returned stack's amount must not change the tank's amount.
        FluidStack inspection = stellar.getFluidInTank(0);
        inspection.setAmount(1);
        h.m_246336_(machine.stellarTank.getFluidAmount() == 1_000,
                "A caller cannot mutate the tank through an inspection stack");

        // insertItem returns the remainder, so getting the whole single item back means nothing
        // was accepted.
        h.m_246336_(output.insertItem(0, new ItemStack(ModItems.ANTIMATTER.get()), false).m_41613_() == 1,
                "The output port never acts as another input inventory");
        machine.items.setStackInSlot(0, new ItemStack(ModItems.ANTIMATTER.get(), 5));
        h.m_246336_(output.extractItem(0, 2, true).m_41613_() == 2 && antimatter(machine) == 5,
                "Output extraction simulation is nonmutating");
        h.m_246336_(output.extractItem(0, 2, false).m_41613_() == 2 && antimatter(machine) == 3,
                "Output extraction removes the actual produced stack once");
        // A negative amount and Integer.MIN_VALUE must both return an empty stack and leave the
        // three items in place.
        h.m_246336_(output.extractItem(0, -1, true).m_41619_()
                        && output.extractItem(0, Integer.MIN_VALUE, false).m_41619_()
                        && antimatter(machine) == 3,
                "Invalid extraction amounts cannot underflow into additional output items");

        // Both results are added as long. Two requests of 2,500,000 together accept 4,000,000,
        // after which the core's own energy capability accepts nothing in the same tick.
        long input = (long) power.receiveEnergy(2_500_000, false) + power.receiveEnergy(2_500_000, false);
        IEnergyStorage corePower = machine.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(IllegalStateException::new);
        h.m_246336_(input == 4_000_000L && corePower.receiveEnergy(1_000_000, false) == 0
                        && machine.energy.getLongEnergyStored() == 4_000_000L,
                "All port and core input calls share one FE/t budget");

        // Position, state, terminal and front are kept so that an identical core can be placed and
        // bound again after removal.
        BlockPos corePos = machine.m_58899_();
        BlockState coreState = machine.m_58900_();
        BlockPos terminal = machine.terminal;
        Direction front = machine.front;
        // With the core gone, each cached handler must refuse fills, extractions and energy.
        level.m_7731_(corePos, Blocks.f_50016_.m_49966_(), 2);
        h.m_246336_(stellar.fill(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 500), IFluidHandler.FluidAction.EXECUTE) == 0
                        && output.extractItem(0, 64, false).m_41619_()
                        && power.receiveEnergy(1_000, false) == 0,
                "Cached capabilities cannot mutate a removed Core");
        level.m_7731_(corePos, coreState, 2);
        InversionMachineEntity replacement = (InversionMachineEntity) level.m_7702_(corePos);
        replacement.onLoad();
        replacement.bindTerminal(terminal, front);
        // Ticks the replacement, up to 80 times, until it has a valid structure and dirty is
        // clear; only then can ports route to it.
        for (int tick = 0; tick < 80 && (replacement.structure == null || replacement.dirty
                || !replacement.structure.valid()); tick++) replacement.tick();
        h.m_246336_(replacement.structure != null && replacement.structure.valid() && !replacement.dirty,
                "A fresh Core infers the independent pipe channels before ports rebind");
        // The old Stellar handler must now fill the replacement's tank, while the removed
        // machine's tank stays at 1,000 mB.
        h.m_246336_(stellar.fill(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 500), IFluidHandler.FluidAction.EXECUTE) == 500
                        && replacement.stellarTank.getFluidAmount() == 500
                        && machine.stellarTank.getFluidAmount() == 1_000,
                "Existing ports rediscover a replacement Core without mutating the removed machine");
        h.m_177412_();
    }
}
