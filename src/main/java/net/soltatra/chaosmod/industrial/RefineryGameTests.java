/*
 * Game tests for the refinery multiblock and its machine entity. A shared builder lays out a
 * rectangular shell with a terminal, ports and a small conduit network near its low corner.
 * Structure tests then change one or two positions and check validity or the error code that
 * RefineryStructure reports. Machine tests take the RefineryEntity at the terminal, assign a
 * validated structure and energy through ready, and call tick directly rather than waiting for
 * world ticks. Two tests span several ticks: the 101-cube test places its shell in batches and
 * advances validation with a per-tick budget, and the glass test samples sky light later. Only the
 * 101-cube test forces chunks, and unforce releases them.
 */
package net.soltatra.chaosmod.industrial;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.recipe.StellarRefinerRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.RegistryObject;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class RefineryGameTests {
    /**
     * Fills an sx×sy×sz box whose low corner sits at relative (1,2,1). A cell on two or three
     * boundary planes (an edge or corner) gets casing, a cell on exactly one gets glass, and every
     * other cell becomes air. For 5×5×5, (0,0,0) counts 3 faces and becomes casing at (1,2,1),
     * while (0,2,2) counts 1 and becomes glass at (1,4,3). The fixed components always land near
     * the low corner, so every size used here (each side at least 5) keeps them inside. The method
     * returns the terminal's absolute position.
     */
    static BlockPos build(final GameTestHelper h, final int sx, final int sy, final int sz) {
        for (int x = 0; x < sx; x++) for (int y = 0; y < sy; y++) for (int z = 0; z < sz; z++) {
            final int faces = (x == 0 || x == sx - 1 ? 1 : 0) + (y == 0 || y == sy - 1 ? 1 : 0) + (z == 0 || z == sz - 1 ? 1 : 0);
            h.m_177245_(new BlockPos(x + 1, y + 2, z + 1), faces >= 2 ? ModBlocks.INDUSTRIAL_CASING.get() : faces == 1 ? ModBlocks.INDUSTRIAL_GLASS.get() : Blocks.f_50016_);
        }
        // Terminal and ports replace face glass on the z=1 plane, each away from the edges: for
        // example (2,3,1) lies on neither an x nor a y boundary, so the shell stays closed.
        h.m_177245_(new BlockPos(2, 3, 1), ModBlocks.INDUSTRIAL_REFINERY_TERMINAL.get());
        h.m_177245_(new BlockPos(3, 3, 1), ModBlocks.INDUSTRIAL_ITEM_INPUT_PORT.get());
        h.m_177245_(new BlockPos(4, 3, 1), ModBlocks.INDUSTRIAL_ITEM_OUTPUT_PORT.get());
        h.m_177245_(new BlockPos(2, 4, 1), ModBlocks.INDUSTRIAL_ENERGY_INPUT_PORT.get());
        h.m_177245_(new BlockPos(3, 4, 1), ModBlocks.INDUSTRIAL_STABILIZER_PORT.get());
        // Interior network: the conduits at (2,3,2), (3,3,2), (4,3,2) and (3,3,3) form one
        // connected group, and each component touches at least one of them face to face. For
        // example, the core at (2,4,2) rests on (2,3,2), and the chamber at (4,3,3) touches
        // (4,3,2) and (3,3,3). The terminal's inward neighbour (2,3,2) is a conduit.
        h.m_177245_(new BlockPos(2, 3, 2), ModBlocks.INDUSTRIAL_CONDUIT.get());
        h.m_177245_(new BlockPos(2, 4, 2), ModBlocks.INDUSTRIAL_REFINING_CORE.get());
        h.m_177245_(new BlockPos(3, 3, 2), ModBlocks.INDUSTRIAL_CONDUIT.get());
        h.m_177245_(new BlockPos(4, 4, 2), ModBlocks.MATERIAL_DISTRIBUTION_UNIT.get());
        h.m_177245_(new BlockPos(4, 3, 2), ModBlocks.INDUSTRIAL_CONDUIT.get());
        h.m_177245_(new BlockPos(3, 4, 2), ModBlocks.ENERGY_DISTRIBUTION_UNIT.get());
        h.m_177245_(new BlockPos(2, 3, 3), ModBlocks.STABILITY_REGULATION_UNIT.get());
        h.m_177245_(new BlockPos(3, 3, 3), ModBlocks.INDUSTRIAL_CONDUIT.get());
        h.m_177245_(new BlockPos(4, 3, 3), ModBlocks.INDUSTRIAL_REFINING_CHAMBER.get());
        return h.m_177449_(new BlockPos(2, 3, 1));
    }

    private static RefineryStructure validate(final GameTestHelper h, final BlockPos terminal) {
        return RefineryStructure.validate(h.m_177100_(), terminal);
    }

    /**
     * Converts block x and z to chunk coordinates with an arithmetic shift by 4, which is floor
     * division by 16 (-1 stays -1, 31 becomes 1). It passes false for every chunk column in the
     * inclusive span, undoing the true pass that megastructure101Incremental makes over the same
     * corners.
     */
    private static void unforce(final GameTestHelper h, final BlockPos first, final BlockPos last) {
        for (int x = first.m_123341_() >> 4; x <= last.m_123341_() >> 4; x++) {
            for (int z = first.m_123343_() >> 4; z <= last.m_123343_() >> 4; z++) h.m_177100_().m_8602_(x, z, false);
        }
    }

    /**
     * Builds the minimal 5×5×5 refinery and casts the block entity at the returned terminal
     * position; the cast throws if that position holds anything else.
     */
    private static RefineryEntity machine(final GameTestHelper h) {
        return (RefineryEntity)h.m_177100_().m_7702_(build(h, 5, 5, 5));
    }

    /**
     * Skips incremental discovery: the structure is validated in one call and assigned directly,
     * and dirty is cleared so the entity starts from this assigned structure. Energy is set to
     * 100,000,000 so each test begins from the same known amount; tests that need no energy lower
     * it afterwards.
     */
    private static void ready(final RefineryEntity machine) {
        machine.structure = RefineryStructure.validate(machine.m_58904_(), machine.m_58899_());
        machine.dirty = false;
        machine.energy.setEnergy(100_000_000L);
    }

    /**
     * The minimal build is expected to report capacity 1, matching its single chamber, and tier 2
     * from its core.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void minimumAndCyclicNetwork(final GameTestHelper h) {
        final BlockPos p = build(h, 5, 5, 5);
        final RefineryStructure s = validate(h, p);
        h.m_246336_(s.valid(), "Minimum refinery validates: " + s.error);
        h.m_246336_(s.capacity == 1 && s.tier == 2, "Stellar core and one chamber");
        h.m_177412_();
    }

    /**
     * With 5×7×9 the components keep the same low-corner positions, so only the shell extents
     * differ on each axis.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void rectangularShell(final GameTestHelper h) {
        final BlockPos p = build(h, 5, 7, 9);
        h.m_246336_(validate(h, p).valid(), "Different dimensions on each axis");
        h.m_177412_();
    }

    /**
     * A side of 15 gives a 13×13×13 interior that is all air except the fixed components.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void maximumShell(final GameTestHelper h) {
        final BlockPos p = build(h, 15, 15, 15);
        h.m_246336_(validate(h, p).valid(), "Maximum 15 cube validates");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void edgeAndShellHoles(final GameTestHelper h) {
        final BlockPos p = build(h, 5, 5, 5);
        // (1,2,1) is the low corner and lies on all three boundary planes, so it holds casing.
        // This first check only requires rejection, not a particular error.
        h.m_177245_(new BlockPos(1, 2, 1), Blocks.f_50016_);
        h.m_246336_(!validate(h, p).valid(), "Missing corner rejected");
        h.m_177245_(new BlockPos(1, 2, 1), ModBlocks.INDUSTRIAL_CASING.get());
        // (4,4,1) lies only on the z=1 plane, so it is a glass face cell; opening it must produce
        // the error code shell.
        h.m_177245_(new BlockPos(4, 4, 1), Blocks.f_50016_);
        h.m_246336_(validate(h, p).error.equals("shell"), "Face opening rejected");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void mandatoryPortsAndUniqueOwners(final GameTestHelper h) {
        final BlockPos p = build(h, 5, 5, 5);
        // (3,4,1) holds the only stabilizer port. Each swap below replaces it, and the terminal
        // swap is undone before the core is added, so each check sees exactly one fault.
        h.m_177245_(new BlockPos(3, 4, 1), ModBlocks.INDUSTRIAL_GLASS.get());
        h.m_246336_(validate(h, p).error.equals("missing_stabilizer"), "Stabilizer required");
        h.m_177245_(new BlockPos(3, 4, 1), ModBlocks.INDUSTRIAL_REFINERY_TERMINAL.get());
        h.m_246336_(validate(h, p).error.equals("terminal"), "Two terminals rejected");
        h.m_177245_(new BlockPos(3, 4, 1), ModBlocks.INDUSTRIAL_STABILIZER_PORT.get());
        // (2,5,2) is interior air directly above the core at (2,4,2), so this adds a second core
        // next to the first.
        h.m_177245_(new BlockPos(2, 5, 2), ModBlocks.INDUSTRIAL_REFINING_CORE.get());
        h.m_246336_(validate(h, p).error.equals("core"), "Two cores rejected");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void disconnectedAndForeignBlocks(final GameTestHelper h) {
        final BlockPos p = build(h, 5, 5, 5);
        // (4,5,4) touches no conduit: every conduit lies at y=3, and its other neighbours are air
        // or shell, so a chamber placed here is isolated.
        h.m_177245_(new BlockPos(4, 5, 4), ModBlocks.INDUSTRIAL_REFINING_CHAMBER.get());
        h.m_246336_(validate(h, p).error.equals("disconnected"), "Disconnected chamber rejected");
        // The same cell then receives a non-refinery block, which must be reported as an interior
        // error instead.
        h.m_177245_(new BlockPos(4, 5, 4), Blocks.f_50087_);
        h.m_246336_(validate(h, p).error.equals("interior"), "Foreign interior rejected");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void distributionLimitsDoNotInvalidate(final GameTestHelper h) {
        // A 7×5×7 shell gives an interior with x and z from 2 to 6 and y from 3 to 5. The new
        // conduit row at z=4, y=3 joins the existing network through the conduit at (3,3,3), and
        // each new chamber at y=4 rests on a conduit.
        final BlockPos p = build(h, 7, 5, 7);
        for (int x = 2; x <= 6; x++) {
            h.m_177245_(new BlockPos(x, 3, 4), ModBlocks.INDUSTRIAL_CONDUIT.get());
            h.m_177245_(new BlockPos(x, 4, 4), ModBlocks.INDUSTRIAL_REFINING_CHAMBER.get());
        }
        // Five added chambers plus the original make six; with one unit of each distribution kind,
        // the expected capacity is four.
        final RefineryStructure state = validate(h, p);
        h.m_246336_(state.valid(), "Excess chambers preserve structure: " + state.error);
        // Distribution units limit effective throughput without invalidating the structure.
        h.m_246336_(state.chambers.size() == 6 && state.capacity == 4, "Distribution capacity remains four");
        h.m_177412_();
    }

    /**
     * Picks the first stellar refiner recipe that has exactly one ingredient matching at least one
     * stack, and returns that ingredient's first matching item as a stack of 10. orElseThrow fails
     * the test if no recipe qualifies. The count of 10 is the baseline the tests compare against:
     * 9 after one reservation, and 10 when nothing is taken.
     */
    private static ItemStack ingredient(final GameTestHelper h) {
        return h.m_177100_().m_7465_().m_44013_(StellarRefinerRecipe.Type.INSTANCE).stream()
            .filter(r -> r.m_7527_().size() == 1 && r.m_7527_().get(0).m_43908_().length > 0)
            .findFirst().orElseThrow().m_7527_().get(0).m_43908_()[0].m_255036_(10);
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void reservationAndSaveResume(final GameTestHelper h) {
        final RefineryEntity m = machine(h);
        ready(m);
        // Slot 0 is the input slot these tests fill; slot 18 is where they look for product.
        m.items.setStackInSlot(0, ingredient(h));
        m.tick();
        // A started job reserves exactly one ingredient.
        h.m_246336_(m.items.getStackInSlot(0).m_41613_() == 9, "Exactly one ingredient reserved");
        // The copy is built from the same position and state and receives the level before
        // loading. It must restore both the inventory and the job list; list type 10 selects
        // compound entries, as NBT defines.
        final CompoundTag tag = m.m_187482_();
        final RefineryEntity copy = new RefineryEntity(m.m_58899_(), m.m_58900_());
        copy.m_142339_(h.m_177100_());
        copy.m_142466_(tag);
        h.m_246336_(copy.items.getStackInSlot(0).m_41613_() == 9, "Inventory survives deserialize");
        h.m_246336_(copy.m_187482_().m_128437_("Jobs", 10).size() == 1, "Escrow persists");
        // ready is applied to the copy as well, so it runs with the same validated structure and
        // energy that m had.
        ready(copy);
        // 101 ticks are allowed for the restored job to finish and place its output in slot 18.
        for (int i = 0; i < 101; i++) copy.tick();
        h.m_246336_(!copy.items.getStackInSlot(18).m_41619_(), "Reloaded job produces output");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void noEnergyNoConsumptionAndFullOutput(final GameTestHelper h) {
        final RefineryEntity m = machine(h);
        ready(m);
        m.items.setStackInSlot(0, ingredient(h));
        // With zero energy the tick must leave all 10 ingredients in place. Energy is then
        // restored, so only the full-output condition can block the second tick.
        m.energy.setEnergy(0L);
        m.tick();
        h.m_246336_(m.items.getStackInSlot(0).m_41613_() == 10, "No energy never reserves input");
        m.energy.setEnergy(100_000_000L);
        // Every output slot is filled with 64 of an unrelated item, leaving no room for product.
        for (int i = 0; i < m.outputs.getSlots(); i++) m.outputs.setStackInSlot(i, new ItemStack(Items.f_41829_, 64));
        m.tick();
        h.m_246336_(m.items.getStackInSlot(0).m_41613_() == 10, "Full output never consumes input");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void removedChamberRefundsOnlyReservedInput(final GameTestHelper h) {
        final RefineryEntity m = machine(h);
        ready(m);
        m.items.setStackInSlot(0, ingredient(h));
        m.tick();
        h.m_246336_(m.items.getStackInSlot(0).m_41613_() == 9, "Reserved once");
        // (4,3,3) holds the only chamber in the minimal build, so clearing it orphans the running
        // job.
        h.m_177245_(new BlockPos(4, 3, 3), Blocks.f_50016_);
        // Keep the structure valid through a second chamber for the refund step.
        h.m_177245_(new BlockPos(3, 4, 3), ModBlocks.INDUSTRIAL_REFINING_CHAMBER.get());
        // Re-validation picks up the moved chamber, and enabled is cleared before the tick. The
        // checks expect all 10 items back and slot 18 empty, so a refund that also started a new
        // job or produced output would fail.
        ready(m);
        m.enabled = false;
        m.tick();
        h.m_246336_(m.items.getStackInSlot(0).m_41613_() == 10, "Removed chamber refunds unfinished escrow");
        h.m_246336_(m.items.getStackInSlot(18).m_41619_(), "Refund never also grants product");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void portsDelegateAndBudgetSimulation(final GameTestHelper h) {
        final RefineryEntity m = machine(h);
        ready(m);
        // onLoad runs before the port lookup, and dirty is cleared again afterwards, as in ready.
        m.onLoad();
        m.dirty = false;
        // (3,3,1) is the item input port that build places.
        final BlockEntity port = h.m_177100_().m_7702_(h.m_177449_(new BlockPos(3, 3, 1)));
        final IItemHandler cap = port.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);
        final ItemStack input = ingredient(h).m_255036_(64);
        // A simulated insert of 64 must report everything accepted while slot 0 stays empty.
        h.m_246336_(cap.insertItem(0, input, true).m_41619_() && m.items.getStackInSlot(0).m_41619_(), "Simulation never mutates");
        h.m_246336_(cap.insertItem(0, input, false).m_41619_(), "Input accepted");
        // After 64 real items, a second insert of 64 into slot 1 must come back untouched, so the
        // limit is counted per port across all slots, not per slot.
        h.m_246336_(cap.insertItem(1, input, false).m_41613_() == 64, "All slots share per-port budget");
        h.m_246336_(cap.extractItem(0, 64, false).m_41619_(), "Input port cannot extract");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void tierGatesAndModules(final GameTestHelper h) {
        final RefineryEntity m = machine(h);
        // Replaces the only chamber with one at tier 5, above the core's tier 2 reported in
        // minimumAndCyclicNetwork; ready then validates the structure with this chamber in place.
        h.m_177252_(new BlockPos(4, 3, 3), ModBlocks.INDUSTRIAL_REFINING_CHAMBER.get().m_49966_().m_61124_((Property) RefineryBlock.TIER, 5));
        ready(m);
        m.items.setStackInSlot(0, ingredient(h));
        m.tick();
        h.m_246336_(m.items.getStackInSlot(0).m_41613_() == 10, "Chamber above core tier cannot start");
        h.m_246336_(!MachineControl.supportsCalibration(m), "No duplicated calibration system");
        h.m_246336_(m.stabilizers.isItemValid(0, new ItemStack((ItemLike) ModItems.REALITY_CONDENSATE.get())), "Existing stabilization material accepted");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void capacity111WithoutCoreCeiling(final GameTestHelper h) {
        // The expected values fit four chambers per material unit: two units give 2 × 4 = 8, while
        // 31 units of each kind leave all 111 chambers operational.
        h.m_246336_(RefineryStructure.operationalCapacity(111, 31, 31, 31) == 111, "No core ceiling on 111 installed chambers");
        h.m_246336_(RefineryStructure.operationalCapacity(111, 2, 31, 31) == 8, "Material units alone limit this installation");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void unitsCannotBridgeConduits(final GameTestHelper h) {
        final BlockPos p = build(h, 5, 5, 5);
        // (2,5,2) sits above the core but touches no conduit, so the unit's only link would run
        // through the core, and that link must not count.
        h.m_177245_(new BlockPos(2, 5, 2), ModBlocks.MATERIAL_DISTRIBUTION_UNIT.get());
        final RefineryStructure s = validate(h, p);
        h.m_246336_(s.error.equals("disconnected"), "Touching a core does not replace a conduit connection");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void incrementalValidationYields(final GameTestHelper h) {
        final BlockPos p = build(h, 15, 15, 15);
        // Starts from an empty structure and drives discovery by hand. The first advance gets a
        // budget of 32, so on a 15-cube it must stop unfinished with at most 32 positions visited.
        final RefineryStructure s = new RefineryStructure(p);
        s.advance(h.m_177100_(), 32);
        h.m_246336_(!s.complete && s.visited <= 32L, "Bounded initial discovery");
        int slices = 0;
        while (!s.complete && slices++ < 2000) s.advance(h.m_177100_(), 64);
        h.m_246336_(s.valid() && slices > 1, "Incremental validation converges without one-tick scan: " + s.error);
        // Interior air is not retained in the state cache.
        h.m_246336_(s.states.size() < 15 * 15 * 15, "Air volume is not cached");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void stabilizerStorageAndMigration(final GameTestHelper h) {
        final RefineryEntity m = machine(h);
        ready(m);
        // One tick after ready lets the entity act on the assigned structure. The message reports
        // error, phase, the problem position and its block, and dirty, to help diagnose a wrong
        // count.
        m.tick();
        h.m_246336_(m.activeStabilizers() == 2, "One unit supplies two slots: " + m.structure.error + " / " + m.structure.phase + " problem=" + m.structure.problem + " block=" + String.valueOf(m.structure.problem == null ? "none" : (Object) h.m_177100_().m_8055_(m.structure.problem)) + " dirty=" + m.dirty);
        // Slot 1 is the second of the two stabilizer slots that the single regulation unit
        // supplies.
        m.stabilizers.setStackInSlot(1, new ItemStack((ItemLike) ModItems.EMPOWERED_FLUX_CRYSTAL.get(), 12));
        final CompoundTag saved = m.m_187482_();
        // Unlike in reservationAndSaveResume, this copy loads with no level set.
        final RefineryEntity copy = new RefineryEntity(m.m_58899_(), m.m_58900_());
        copy.m_142466_(saved);
        h.m_246336_(copy.stabilizers.getStackInSlot(1).m_41613_() == 12, "Separate stabilizers persist");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void configurablePortRejectsOldCapability(final GameTestHelper h) {
        final RefineryEntity m = machine(h);
        ready(m);
        m.onLoad();
        m.dirty = false;
        final BlockPos pos = h.m_177449_(new BlockPos(3, 3, 1));
        // Replaces the input port with the configurable port while m keeps running; ready is
        // called after each world change so the structure matches the world.
        h.m_177100_().m_7731_(pos, ModBlocks.INDUSTRIAL_PORT.get().m_49966_(), 3);
        ready(m);
        final RefineryPortEntity port = (RefineryPortEntity)h.m_177100_().m_7702_(pos);
        // The handler is captured before the mode changes and is used again afterwards.
        final IItemHandler old = port.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);
        // Two cycles bring the port to mode 2, which the message calls energy; inserting through
        // the old handler must then hand the item back.
        port.cycleMode();
        port.cycleMode();
        ready(m);
        h.m_246336_(port.mode() == 2, "Configurator cycles to energy");
        h.m_246336_(!old.insertItem(0, new ItemStack(Items.f_41905_), false).m_41619_(), "Cached item handler cannot insert into an energy port");
        h.m_177412_();
    }

    /**
     * Runs across ticks with a 2000-tick timeout. A 101-cube shell is placed in batches, then a
     * 5-cube refinery is merged into its low corner and validated incrementally.
     */
    @GameTest(m_177046_ = "refinery_mega_test", m_177043_ = "refinery_megastructure", m_177042_ = 2000)
    public static void megastructure101Incremental(final GameTestHelper h) {
        final ArrayList<BlockPos> shell = new ArrayList<>();
        final int size = 101;
        // Forces every chunk column from relative (0,0,0) to (104,0,104), which covers the shell's
        // x and z span of 1 to 101; every exit path passes the same corners to unforce.
        final BlockPos first = h.m_177449_(new BlockPos(0, 0, 0)), last = h.m_177449_(new BlockPos(104, 0, 104));
        for (int x = first.m_123341_() >> 4; x <= last.m_123341_() >> 4; x++) {
            for (int z = first.m_123343_() >> 4; z <= last.m_123343_() >> 4; z++) h.m_177100_().m_8602_(x, z, true);
        }
        // The three loops list each shell cell exactly once. The z faces are full 101×101 planes,
        // the y faces leave out the z rows already listed (101×99), and the x faces leave out both
        // (99×99). That gives 2×(10201 + 9999 + 9801) = 60002 = 101³ − 99³ cells.
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) { shell.add(new BlockPos(x + 1, y + 2, 1)); shell.add(new BlockPos(x + 1, y + 2, size)); }
        for (int x = 0; x < size; x++) for (int z = 1; z < size - 1; z++) { shell.add(new BlockPos(x + 1, 2, z + 1)); shell.add(new BlockPos(x + 1, size + 1, z + 1)); }
        for (int y = 1; y < size - 1; y++) for (int z = 1; z < size - 1; z++) { shell.add(new BlockPos(1, y + 2, z + 1)); shell.add(new BlockPos(size, y + 2, z + 1)); }

        final int[] cursor = {0};
        final RefineryStructure[] validation = {null};
        final int[] slices = {0};
        final Runnable step = () -> {
            // Places 1024 cells per call, so the 60002 cells take 59 calls (58 × 1024 = 59392,
            // leaving 610), and those calls do nothing else.
            if (cursor[0] < shell.size()) {
                for (int n = 0; n < 1024 && cursor[0] < shell.size(); n++) {
                    final BlockPos p = shell.get(cursor[0]++);
                    // Uses the same edge rule as build, with the shell's boundary coordinates
                    // written out: a cell on two or three of x∈{1,101}, y∈{2,102}, z∈{1,101} gets
                    // casing.
                    final int edges = (p.m_123341_() == 1 || p.m_123341_() == 101 ? 1 : 0) + (p.m_123342_() == 2 || p.m_123342_() == 102 ? 1 : 0) + (p.m_123343_() == 1 || p.m_123343_() == 101 ? 1 : 0);
                    h.m_177245_(p, edges >= 2 ? ModBlocks.INDUSTRIAL_CASING.get() : ModBlocks.INDUSTRIAL_GLASS.get());
                }
                return;
            }
            if (validation[0] == null) {
                // build overwrites the low corner with a 5-cube refinery whose x=1, y=2 and z=1
                // faces coincide with the large shell. The loop clears the small shell's x=5, y=6
                // and z=5 planes inside x 2..5, y 3..6, z 2..5, so its interior opens into the
                // large one.
                final BlockPos terminal = build(h, 5, 5, 5);
                for (int x = 2; x <= 5; x++) for (int y = 3; y <= 6; y++) for (int z = 2; z <= 5; z++) if (x == 5 || y == 6 || z == 5) h.m_177245_(new BlockPos(x, y, z), Blocks.f_50016_);
                validation[0] = new RefineryStructure(terminal);
            }
            final RefineryStructure v = validation[0];
            // Each call checks up to 4096 positions; the call that creates the structure also
            // advances it in the same tick.
            v.advance(h.m_177100_(), 4096);
            slices[0]++;
            if (v.complete) {
                h.m_246336_(v.valid(), "101 cube validates: " + v.error + " at " + v.problem + " actual=" + String.valueOf(v.problem == null ? "none" : (Object) h.m_177100_().m_8055_(v.problem)));
                // No global dimension ceiling is imposed.
                h.m_246336_(v.max.m_123341_() - v.min.m_123341_() + 1 == 101, "No maximum dimension clamp");
                h.m_246336_(slices[0] > 1, "Validation distributed across ticks");
                // The cache is sparse and does not hold one state per interior block.
                h.m_246336_(v.states.size() < 70_000, "Sparse cache does not retain a million air blocks");
                unforce(h, first, last);
                h.m_177412_();
            }
        };
        final int[] ticks = {0};
        // On any RuntimeException or Error, the chunks are released before the exception is
        // rethrown; otherwise the counter releases them once the 2000th call has run.
        h.m_177423_(() -> {
            try {
                step.run();
            } catch (final RuntimeException | Error e) {
                unforce(h, first, last);
                throw e;
            }
            // The timeout is 2000 ticks, so the 2000th call is the last one before it.
            if (++ticks[0] >= 2000) unforce(h, first, last);
        });
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void installationWith111Chambers(final GameTestHelper h) {
        // An 11-cube gives an interior with x and z from 2 to 10 and y from 3 to 11. The air pass
        // also removes the components that build placed, leaving only the terminal and ports on
        // the z=1 face.
        final BlockPos terminal = build(h, 11, 11, 11);
        // Clear the interior, then lay three conduit planes joined by vertical conduits.
        for (int x = 2; x <= 10; x++) for (int y = 3; y <= 11; y++) for (int z = 2; z <= 10; z++) h.m_177245_(new BlockPos(x,y,z), Blocks.f_50016_);
        // Conduit planes at y=3, 5 and 7 fill 81 cells each. (2,4,2) and (2,6,2) link the planes,
        // and the terminal's inward neighbour (2,3,2) belongs to the y=3 plane.
        for (final int y : new int[]{3,5,7}) for (int x=2;x<=10;x++) for (int z=2;z<=10;z++) h.m_177245_(new BlockPos(x,y,z), ModBlocks.INDUSTRIAL_CONDUIT.get());
        for (final int y : new int[]{4,6}) h.m_177245_(new BlockPos(2,y,2), ModBlocks.INDUSTRIAL_CONDUIT.get());
        // 205 components in order: 1 core, then 31 each of material, energy and stability units,
        // then 111 chambers.
        final ArrayList<Block> components = new ArrayList<>();
        components.add(ModBlocks.INDUSTRIAL_REFINING_CORE.get());
        for (final RegistryObject<Block> unit : List.of(ModBlocks.MATERIAL_DISTRIBUTION_UNIT, ModBlocks.ENERGY_DISTRIBUTION_UNIT, ModBlocks.STABILITY_REGULATION_UNIT))
            for (int i=0;i<31;i++) components.add(unit.get());
        for (int i=0;i<111;i++) components.add(ModBlocks.INDUSTRIAL_REFINING_CHAMBER.get());
        int index = 0;
        // Layers y=4, 6 and 8 each sit against a conduit plane. Layers y=4 and y=6 skip the (2,2)
        // column used by the vertical links, giving 80 + 80 + 81 = 241 slots, so all 205
        // components fit. The core goes to (2,4,3), and the last 45 chambers fill the start of
        // y=8.
        for (final int y : new int[]{4,6,8}) for (int x=2;x<=10;x++) for (int z=2;z<=10;z++) {
            if (x==2&&z==2&&y<8) continue;
            if (index < components.size()) h.m_177245_(new BlockPos(x,y,z), components.get(index++));
        }
        final RefineryStructure state = validate(h, terminal);
        h.m_246336_(state.valid(), "Large installation validates: " + state.error);
        h.m_246336_(state.chambers.size() == 111 && state.capacity == 111, "All 111 chambers are operational");
        final RefineryEntity machine = (RefineryEntity)h.m_177100_().m_7702_(terminal);
        // Two input slots are each loaded with 64 ingredients before the single tick.
        ready(machine); machine.items.setStackInSlot(0, ingredient(h).m_255036_(64)); machine.items.setStackInSlot(1, ingredient(h).m_255036_(64));
        machine.tick();
        // The snapshot's View compound reports how many chambers are working; all 111 must start
        // in one tick, and 31 regulation units at two slots each give 62.
        h.m_246336_(machine.snapshot(0).m_128469_("View").m_128451_("Working") == 111, "All 111 chambers actually process when resourced");
        h.m_246336_(machine.activeStabilizers() == 62, "31 regulators supply 62 stabilizer slots");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void componentConnectorsFollowConduitsOnEveryFace(final GameTestHelper h) {
        // Each component kind is placed alone at (10,10,10) and checked against all six neighbours
        // in turn. The center is cleared before the next kind, so no arms carry over.
        final BlockPos center = new BlockPos(10, 10, 10);
        for (final RegistryObject<Block> item : List.of(ModBlocks.INDUSTRIAL_REFINING_CORE, ModBlocks.INDUSTRIAL_REFINING_CHAMBER,
                ModBlocks.MATERIAL_DISTRIBUTION_UNIT, ModBlocks.ENERGY_DISTRIBUTION_UNIT, ModBlocks.STABILITY_REGULATION_UNIT)) {
            h.m_177245_(center, item.get());
            for (final Direction direction : Direction.values()) {
                final BlockPos adjacent = center.m_121945_(direction);
                h.m_177245_(adjacent, ModBlocks.INDUSTRIAL_CONDUIT.get());
                // The center state is read again after each neighbour change, since that placement
                // is what must update the arm for that direction; ARMS is indexed by Direction
                // ordinal.
                BlockState state = h.m_177232_(center);
                h.m_246336_(((Boolean)state.m_61143_((Property) RefineryBlock.ARMS[direction.ordinal()])), "Connector grows toward conduit: " + String.valueOf(item.getId()) + " " + direction);
                // A neighboring distribution unit is never itself a conduit for another unit.
                h.m_177245_(adjacent, ModBlocks.MATERIAL_DISTRIBUTION_UNIT.get());
                h.m_246336_(!((Boolean)h.m_177232_(center).m_61143_((Property) RefineryBlock.ARMS[direction.ordinal()])), "Neighboring unit cannot create a connector");
                h.m_177245_(adjacent, Blocks.f_50016_);
            }
            h.m_177245_(center, Blocks.f_50016_);
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void oldComponentsRefreshWithoutTierLoss(final GameTestHelper h) {
        final BlockPos terminal = build(h, 5, 5, 5);
        final BlockPos pos = h.m_177449_(new BlockPos(4, 3, 3));
        // Simulate a chamber placed before connector properties existed, at a raised tier.
        h.m_177100_().m_7731_(pos, ModBlocks.INDUSTRIAL_REFINING_CHAMBER.get().m_49966_().m_61124_((Property) RefineryBlock.TIER, 5), 18);
        h.m_246336_(!((Boolean)h.m_177100_().m_8055_(pos).m_61143_((Property) RefineryBlock.ARMS[Direction.NORTH.ordinal()])), "Simulated old block starts without arm properties set");
        // Validation is expected to set the north arm while the tier stays 5.
        final RefineryStructure structure = validate(h, terminal);
        h.m_246336_(structure.valid(), "Connector refresh preserves valid structure");
        final BlockState state = h.m_177100_().m_8055_(pos);
        h.m_246336_(((Integer)state.m_61143_((Property) RefineryBlock.TIER)).intValue() == 5 && ((Boolean)state.m_61143_((Property) RefineryBlock.ARMS[Direction.NORTH.ordinal()])), "Validation restores connector while preserving tier");
        // The glass block's sound type must equal the vanilla glass sound constant.
        h.m_246336_(ModBlocks.INDUSTRIAL_GLASS.get().getSoundType(ModBlocks.INDUSTRIAL_GLASS.get().m_49966_(), h.m_177100_(), pos, null) == SoundType.f_56744_, "Industrial glass uses vanilla glass sounds");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void visualConnectorsNeverLoadMissingChunks(final GameTestHelper h) {
        // An offset of 500,000 blocks in x and z from the core position lies far outside anything
        // this test loads. connectionState is called there directly, and afterwards no neighbour
        // chunk may be loaded and every arm must stay false.
        final BlockPos remote = h.m_177449_(new BlockPos(2, 4, 2)).m_7918_(500_000, 0, 500_000);
        final ServerLevel level = h.m_177100_();
        h.m_246336_(!level.m_46805_(remote), "Remote chunk starts unloaded");
        final RefineryBlock block = (RefineryBlock)ModBlocks.INDUSTRIAL_REFINING_CORE.get();
        final BlockState refreshed = block.connectionState(block.m_49966_(), level, remote);
        for (final Direction direction : Direction.values()) {
            h.m_246336_(!level.m_46805_(remote.m_121945_(direction)) && !((Boolean)refreshed.m_61143_((Property) RefineryBlock.ARMS[direction.ordinal()])), "Visual connection probe must not load " + direction + " chunk");
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_refinery")
    public static void glassKeepsDaylightThroughConnectedLayers(final GameTestHelper h) {
        final ServerLevel level = h.m_177100_();
        final BlockPos origin = h.m_177449_(new BlockPos(10, 6, 10));
        // Place the column just below the build limit so it sees open sky.
        final BlockPos pos = new BlockPos(origin.m_123341_(), level.m_151558_() - 14, origin.m_123343_());
        // Stack ten glass layers, each attached to a casing block on its east side.
        for (int y = 1; y <= 10; y++) {
            // The glass layers occupy pos + 1 to pos + 10, that is, from the limit minus 13 to the
            // limit minus 4, and pos itself stays empty below the column.
            level.m_7731_(pos.m_6630_(y), ModBlocks.INDUSTRIAL_GLASS.get().m_49966_(), 3);
            level.m_7731_(pos.m_6630_(y).m_122029_(), ModBlocks.INDUSTRIAL_CASING.get().m_49966_(), 3);
        }
        // state is the lowest glass layer; its light, shading, view and collision values are
        // compared with those of air and of the vanilla comparison block at that position.
        final BlockState state = level.m_8055_(pos.m_7494_());
        final BlockState vanilla = Blocks.f_50058_.m_49966_();
        final BlockState air = Blocks.f_50016_.m_49966_();
        h.m_246336_(state.m_60739_(level, pos.m_7494_()) == air.m_60739_(level, pos.m_7494_()) && state.m_60631_(level, pos.m_7494_()), "Connected glass layers transmit skylight like air");
        // Shading matches vanilla glass and the block does not obstruct the view.
        h.m_246336_(state.m_60792_(level, pos.m_7494_()) == vanilla.m_60792_(level, pos.m_7494_())
                && !state.m_60831_(level, pos.m_7494_()), "Glass does not apply solid-block ambient shading or obstruct the view");
        h.m_246336_(!state.m_60812_(level, pos.m_7494_()).m_83281_() && state.getLightEmission(level, pos.m_7494_()) == 0, "Transparent glass keeps collision without emitting light");
        // The sample is taken later, after which the ten glass blocks and their casings are set
        // back to air.
        h.m_177361_(() -> {
            // Sample once the light engine has settled, then clear the column.
            final int brightness = level.m_45517_(LightLayer.SKY, pos);
            h.m_246336_(brightness == 15, "Daylight below ten attached glass layers: " + brightness + " / 15 at " + pos);
            for (int y = 1; y <= 10; y++) {
                level.m_7731_(pos.m_6630_(y), Blocks.f_50016_.m_49966_(), 3);
                level.m_7731_(pos.m_6630_(y).m_122029_(), Blocks.f_50016_.m_49966_(), 3);
            }
        });
    }

}
