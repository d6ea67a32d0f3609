/*
 * Game tests that build a Stellar liquefier or reactor inside a test structure and drive it by
 * calling tick() directly, so each step and its result happen in a known order. build() places
 * every cell of the cube, validates it at once and returns the controller's StellarMachineEntity.
 * mature() writes a running reaction into the entity's tag and loads it back, skipping ignition
 * and formation. Several tests take the tag from m_187482_ and feed it back through m_142466_ and
 * onLoad() to check that progress, escrowed input and fuel accounting survive a restart. The tests
 * use the same template and batch strings, and none depends on the state another test leaves.
 */
package net.soltatra.chaosmod.stellar;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class StellarGameTests {
    /**
     * Builds an n×n×n cube from origin (3, 4, 3), with n = 11 for the reactor and 3 for the
     * liquefier; m = n / 2 is the middle index (5 or 1). For the liquefier the only interior cell
     * is (1, 1, 1), and the controller replaces the shell cell at (1, 1, 0).
     */
    private static StellarMachineEntity build(GameTestHelper h, boolean reactor) {
        int n = reactor ? 11 : 3;
        int m = n / 2;
        BlockPos origin = new BlockPos(3, 4, 3);
        ServerLevel level = h.m_177100_();
        for (int x = 0; x < n; x++) for (int y = 0; y < n; y++) for (int z = 0; z < n; z++) {
            // Counts how many axes sit on the boundary: 0 for an interior cell, 1 for a face, 2
            // for an edge and 3 for a corner. On the reactor only face cells become glass and
            // edges and corners become casing; on the liquefier every shell cell is casing.
            int edges = (x == 0 || x == n - 1 ? 1 : 0) + (y == 0 || y == n - 1 ? 1 : 0) + (z == 0 || z == n - 1 ? 1 : 0);
            StellarPart part = edges > 0
                    ? edges <= 1 && reactor ? StellarPart.REINFORCED_GLASS : StellarPart.CASING
                    : StellarStructure.requiredInterior(reactor, x, y, z);
            // An interior cell for which requiredInterior returns null gets Blocks.f_50016_
            // instead of a stellar block.
            h.m_177245_(origin.m_7918_(x, y, z), part == null ? Blocks.f_50016_ : StellarContent.block(part));
        }
        // The controller and ports are placed after the shell loop, so they overwrite the
        // face-centre cells the loop filled. On the reactor, for example, (0, 5, 5) was first
        // glass and then becomes the fluid port.
        h.m_177245_(origin.m_7918_(m, m, 0), StellarContent.block(reactor ? StellarPart.REACTOR_CONTROLLER : StellarPart.LIQUEFIER_CONTROLLER));
        if (reactor) {
            h.m_177245_(origin.m_7918_(0, m, m), StellarContent.block(StellarPart.FLUID_PORT));
            h.m_177245_(origin.m_7918_(n - 1, m, m), StellarContent.block(StellarPart.REACTOR_ENERGY_PORT));
            h.m_177245_(origin.m_7918_(m, n - 1, m), StellarContent.block(StellarPart.REACTOR_ENERGY_PORT));
            h.m_177245_(origin.m_7918_(m, m, n - 1), StellarContent.block(StellarPart.STABILIZER_PORT));
        } else {
            h.m_177245_(origin.m_7918_(0, m, m), StellarContent.block(StellarPart.LIQUEFIER_ITEM_PORT));
            h.m_177245_(origin.m_7918_(n - 1, m, m), StellarContent.block(StellarPart.FLUID_PORT));
            h.m_177245_(origin.m_7918_(m, m, n - 1), StellarContent.block(StellarPart.LIQUEFIER_ENERGY_PORT));
            h.m_177245_(origin.m_7918_(m, n - 1, m), StellarContent.block(StellarPart.STABILIZER_PORT));
        }
        // Validates right away instead of waiting for the machine's own update, so tests can read
        // machine.structure as soon as build returns.
        StellarMachineEntity machine = (StellarMachineEntity) h.m_177347_(origin.m_7918_(m, m, 0));
        machine.onLoad();
        machine.structure = StellarStructure.validate(level, machine.m_58899_(), machine.m_58900_());
        machine.dirty = false;
        h.m_246336_(machine.structure.valid(), "Fixture forms: " + machine.structure.error + " / " + machine.structure.problem);
        return machine;
    }

    private static void stabilizers(StellarMachineEntity m) {
        // Slot 1 holds the flux crystals; slot 0 is the bar input that the liquefier tests fill.
        m.items.setStackInSlot(1, new ItemStack(ModItems.FLUX_CRYSTAL.get(), 64));
    }

    /**
     * Writes a running reaction straight into the tag: enabled, ignited and with formation
     * complete. The injection rates 833, 3,333 and 6,667 for modes 0 to 2 match the tick counts
     * used in exactFuelAndEnergyInEveryMode. The tank is refilled and energy set to 0, so any
     * energy found afterwards was produced after this call.
     */
    private static void mature(StellarMachineEntity m, int mode, int fluid) {
        CompoundTag tag = m.m_187482_();
        tag.m_128379_("Enabled", true);
        tag.m_128379_("Ignited", true);
        tag.m_128405_("Formation", StellarConfig.FORMATION_TICKS.get());
        tag.m_128405_("InjectionRate", mode == 0 ? 833 : mode == 1 ? 3333 : 6667);
        m.m_142466_(tag);
        m.tank.setFluid(new FluidStack(StellarContent.STELLAR_LIQUID.get(), fluid));
        m.energy.setEnergy(0);
        stabilizers(m);
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_machines")
    public static void fixedShellsAndContainment(GameTestHelper h) {
        StellarMachineEntity m = build(h, true);
        h.m_246336_(
                m.structure.count(StellarPart.CONTAINMENT_COIL) == 5
                        && m.structure.count(StellarPart.FIELD_EMITTER) == 16
                        && m.structure.count(StellarPart.EMITTER_SUPPORT) == 16,
                "Exact containment layout: coils=" + m.structure.count(StellarPart.CONTAINMENT_COIL)
                        + " emitters=" + m.structure.count(StellarPart.FIELD_EMITTER)
                        + " supports=" + m.structure.count(StellarPart.EMITTER_SUPPORT)
                        + " core=" + m.structure.count(StellarPart.REACTOR_CORE));
        // Removes one block at the centre offset (0, 4, 0), which the test treats as a coil
        // position. Only a fresh validate result is checked; m.structure keeps the earlier valid
        // result.
        BlockPos coil = m.structure.center.m_7918_(0, 4, 0);
        h.m_177100_().m_7731_(coil, Blocks.f_50016_.m_49966_(), 3);
        h.m_246336_(!StellarStructure.validate(h.m_177100_(), m.m_58899_(), m.m_58900_()).valid(),
                "Missing coil prevents operation");
        h.m_246336_(!MachineControl.supportsCalibration(m), "New multiblocks do not acquire implicit calibration");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_machines")
    public static void liquefactionConservesEscrowAndResumes(GameTestHelper h) {
        StellarMachineEntity m = build(h, false);
        m.energy.setEnergy(StellarConfig.LIQUEFIER_BUFFER.get());
        m.items.setStackInSlot(0, new ItemStack(ModItems.STELLAR_BAR.get(), 2));
        stabilizers(m);
        // action(0) starts the machine. The first tick takes one of the two bars into escrow (slot
        // count 2 → 1) and sets Progress to 1.
        m.action(0);
        m.tick();
        h.m_246336_(m.items.getStackInSlot(0).m_41613_() == 1 && m.snapshot().m_128451_("Progress") == 1,
                "One bar reserved exactly once");
        CompoundTag saved = m.m_187482_();
        m.m_142466_(saved);
        m.onLoad();
        // Energy is zeroed after the reload, so this tick checks that the loaded Progress and
        // escrow stay put when power is missing.
        m.energy.setEnergy(0);
        m.tick();
        h.m_246336_(m.snapshot().m_128451_("Progress") == 1 && m.items.getStackInSlot(0).m_41613_() == 1,
                "Missing energy preserves loaded progress and escrow");
        m.energy.setEnergy(StellarConfig.LIQUEFIER_BUFFER.get());
        // The first tick gave Progress 1 and the unpowered tick added none, so these
        // LIQUEFIER_TICKS − 1 ticks bring progress to LIQUEFIER_TICKS. The slot must still hold
        // one bar, because only the escrowed bar is used.
        for (int i = 1; i < StellarConfig.LIQUEFIER_TICKS.get(); i++) m.tick();
        h.m_246336_(m.tank.getFluidAmount() == StellarConfig.LIQUEFIER_YIELD.get()
                && m.items.getStackInSlot(0).m_41613_() == 1, "Exactly one completed bar creates configured fluid");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_machines")
    public static void liquefierFullTankNeverConsumesBar(GameTestHelper h) {
        StellarMachineEntity m = build(h, false);
        m.tank.setFluid(new FluidStack(StellarContent.STELLAR_LIQUID.get(), m.tank.getCapacity()));
        // The exact 64,000,000 is checked afterwards, so even one FE spent on a full tank fails
        // the test.
        m.energy.setEnergy(64_000_000);
        m.items.setStackInSlot(0, new ItemStack(ModItems.STELLAR_BAR.get()));
        m.action(0);
        m.tick();
        h.m_246336_(m.items.getStackInSlot(0).m_41613_() == 1 && m.energy.getLongEnergyStored() == 64_000_000,
                "Full output tank does not reserve or spend resources");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_machines")
    public static void exactFuelAndEnergyInEveryMode(GameTestHelper h) {
        StellarMachineEntity m = build(h, true);
        // One machine is reused across the modes; mature() resets the tank to 20,000 and energy to
        // 0 each time. Rate × ticks is 833 × 1,200 = 999,600, 3,333 × 300 = 999,900 and 6,667 ×
        // 150 = 1,000,050, each close to 1,000,000, and the expected use is about 1,000. The 999
        // to 1,001 window absorbs that rounding.
        for (int mode = 0; mode < 3; mode++) {
            mature(m, mode, 20_000);
            int ticks = mode == 0 ? 1_200 : mode == 1 ? 300 : 150;
            for (int i = 0; i < ticks; i++) m.tick();
            int consumed = 20_000 - m.tank.getFluidAmount();
            h.m_246336_(consumed >= 999 && consumed <= 1_001,
                    "Injection mode " + mode + " consumes ~one bucket (got " + consumed + ")");
            h.m_246336_(m.energy.getLongEnergyStored() > 0, "Injection mode " + mode + " generates energy");
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_machines")
    public static void ignitionIsAtomicAndReloadDoesNotPayAgain(GameTestHelper h) {
        StellarMachineEntity m = build(h, true);
        m.tank.setFluid(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 4_000));
        // One FE short of IGNITION_FE, so the ignition attempt must fail and leave both the 4,000
        // fluid and the FE unchanged.
        m.energy.setEnergy(StellarConfig.IGNITION_FE.get() - 1);
        stabilizers(m);
        m.action(0);
        m.tick();
        h.m_246336_(m.tank.getFluidAmount() == 4_000
                        && m.energy.getLongEnergyStored() == StellarConfig.IGNITION_FE.get() - 1,
                "Failed ignition consumes neither fuel nor FE");

        m.energy.setEnergy(StellarConfig.IGNITION_FE.get());
        m.setInjectionRate(3_333);
        // Overwriting Formation in the saved tag before loading it back skips the formation wait,
        // so the next tick can go straight to operation.
        CompoundTag saved = m.m_187482_();
        saved.m_128405_("Formation", StellarConfig.FORMATION_TICKS.get());
        m.m_142466_(saved);
        m.onLoad();
        m.tick();
        h.m_246336_(m.tank.getFluidAmount() <= 3_999, "Ignition consumes fuel for operation");
        // A second save and reload after the paid ignition. The next tick must generate with Usage
        // 0, showing that the reloaded reaction is not charged for ignition again.
        saved = m.m_187482_();
        m.m_142466_(saved);
        m.onLoad();
        m.tick();
        h.m_246336_(m.snapshot().m_128454_("Generation") > 0
                        && m.snapshot().m_128454_("Usage") == 0
                        && m.tank.getFluidAmount() < 4_000,
                "A paid reaction resumes below ignition threshold without another ignition charge");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_machines")
    public static void fullEnergyAndEmptyFuelCannotCreatePower(GameTestHelper h) {
        StellarMachineEntity m = build(h, true);
        mature(m, 2, 20_000);
        // Fills the buffer to its maximum, so this tick checks that a full buffer alone does not
        // change State to "stopped".
        m.energy.setEnergy(m.energy.getLongMaxEnergyStored());
        m.tick();
        h.m_246336_(!"stopped".equals(m.snapshot().m_128461_("State")),
                "Reactor stays running even when buffer is full");
        // mature() also sets energy to 0, so with an empty tank any energy after the tick would
        // have to come from nothing.
        mature(m, 2, 0);
        m.tick();
        h.m_246336_(m.energy.getLongEnergyStored() == 0 && m.snapshot().m_128454_("Generation") == 0,
                "No prepaid fuel means no power");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_machines")
    public static void fluidPortsAreDirectionalAndSimulationsDoNotMutate(GameTestHelper h) {
        StellarMachineEntity m = build(h, false);
        m.tank.setFluid(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 2_000));
        // Expected to be the FLUID_PORT that build placed at (n − 1, m, m); the handler is taken
        // from its EAST side.
        BlockPos pos = m.structure.center.m_122029_();
        BlockEntity port = h.m_177100_().m_7702_(pos);
        IFluidHandler cap = port.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.EAST)
                .orElseThrow(IllegalStateException::new);
        h.m_246336_(cap.fill(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 1_000),
                IFluidHandler.FluidAction.EXECUTE) == 0, "Liquefier output rejects fluid insertion");
        h.m_246336_(cap.drain(1_000, IFluidHandler.FluidAction.SIMULATE).getAmount() == 1_000
                && m.tank.getFluidAmount() == 2_000, "Simulation leaves tank intact");
        h.m_246336_(cap.drain(1_000, IFluidHandler.FluidAction.EXECUTE).getAmount() == 1_000
                && m.tank.getFluidAmount() == 1_000, "Output drains exactly once");
        ServerLevel level = h.m_177100_();
        // Switches the same port block to INPUT and revalidates. The handler obtained earlier is
        // reused, so its results must follow the block's current mode rather than the mode at the
        // time it was obtained.
        level.m_7731_(pos, level.m_8055_(pos).m_61124_(StellarBlock.POWER_MODE, StellarBlock.PowerMode.INPUT), 3);
        m.structure = StellarStructure.validate(level, m.m_58899_(), m.m_58900_());
        m.dirty = false;
        h.m_246336_(m.structure.valid(), "Shared fluid port keeps the structure valid in either mode");
        h.m_246336_(cap.drain(500, IFluidHandler.FluidAction.EXECUTE).isEmpty() && m.tank.getFluidAmount() == 1_000,
                "Input mode refuses extraction");
        h.m_246336_(cap.fill(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 500),
                IFluidHandler.FluidAction.EXECUTE) == 500 && m.tank.getFluidAmount() == 1_500,
                "Input mode accepts Stellar Liquid");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_machines")
    public static void fractionalCreditSurvivesRestart(GameTestHelper h) {
        StellarMachineEntity m = build(h, true);
        // Mode 0 injects 833 per tick, so a single tick leaves a remainder below a whole unit. The
        // one tick before the save plus 1,199 after it add up to the 1,200 ticks of mode 0, so the
        // total is only about 1,000 if that remainder survives the save and reload.
        mature(m, 0, 20_000);
        m.tick();
        CompoundTag before = m.m_187482_();
        m.m_142466_(before);
        m.onLoad();
        for (int i = 1; i < 1_200; i++) m.tick();
        int consumed = 20_000 - m.tank.getFluidAmount();
        h.m_246336_(consumed >= 999 && consumed <= 1_001 && m.energy.getLongEnergyStored() > 0,
                "Restart retains fuel accounting and energy (consumed " + consumed + ")");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_machines")
    public static void removedPortInvalidatesCachedCapabilities(GameTestHelper h) {
        StellarMachineEntity m = build(h, false);
        m.tank.setFluid(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 2_000));
        BlockPos pos = m.structure.center.m_122029_();
        StellarPortEntity port = (StellarPortEntity) h.m_177100_().m_7702_(pos);
        // The handler is obtained and used once before the block is removed; the same object is
        // then used again after removal.
        IFluidHandler cap = port.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.EAST)
                .orElseThrow(IllegalStateException::new);
        h.m_246336_(cap.drain(1_000, IFluidHandler.FluidAction.SIMULATE).getAmount() == 1_000,
                "Port caches a validated owner");
        // Replaces the port with Blocks.f_50016_ while the handler object is still held.
        h.m_177100_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        h.m_246336_(cap.drain(1_000, IFluidHandler.FluidAction.EXECUTE).isEmpty()
                && m.tank.getFluidAmount() == 2_000, "Stale capability cannot access removed port");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_machines")
    public static void energyPortPushesStoredPowerAfterStop(GameTestHelper h) {
        StellarMachineEntity m = build(h, true);
        m.energy.setEnergy(1_000_000);
        // Expected to be the REACTOR_ENERGY_PORT that build placed at (n − 1, m, m). The machine
        // is never enabled or ignited here, so it stays stopped.
        BlockPos pos = m.structure.center.m_122030_(5);
        StellarPortEntity port = (StellarPortEntity) h.m_177100_().m_7702_(pos);
        // Places a VOID_BATTERY next to the port as a receiver; port.tick() is then called
        // directly, so only the port's own step can lower the stored 1,000,000.
        h.m_177100_().m_7731_(pos.m_122029_(), ModBlocks.VOID_BATTERY.get().m_49966_(), 3);
        port.tick();
        h.m_246336_(m.energy.getLongEnergyStored() < 1_000_000,
                "Stopped reactor still exports its previously generated FE");
        h.m_177412_();
    }

}
