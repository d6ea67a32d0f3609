/*
 * Game tests for the Darklight recipe of a Stellar liquefier multiblock, with one check that a
 * reactor controller rejects it. Four tests start from a shared builder that assembles the
 * liquefier and fills its catalyst and energy. They then tick it, save and reload its tag data,
 * and check the tank, items, energy and snapshot fields. Together they check that a started
 * Darklight job keeps its reserved ticks, FE and output through reloads and input swaps, that a
 * foreign liquid in the tank blocks work, and that older Stellar saves keep their recipe.
 */
package net.soltatra.chaosmod.stellar;

import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class DarklightLiquefactionGameTests {
    private static StellarMachineEntity liquefier(GameTestHelper h) {
        BlockPos min = new BlockPos(3, 4, 3);
        // Builds a 3x3x3 cube from min: the centre (1,1,1) gets the liquefaction core and the
        // other 26 positions get casing.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) for (int z = 0; z < 3; z++)
            h.m_177245_(min.m_7918_(x, y, z), StellarContent.block(x == 1 && y == 1 && z == 1
                ? StellarPart.LIQUEFACTION_CORE : StellarPart.CASING));
        // The controller takes the centre of the z=0 face, where casing was placed just above.
        BlockPos controller = min.m_7918_(1, 1, 0);
        h.m_177245_(controller, StellarContent.block(StellarPart.LIQUEFIER_CONTROLLER));
        // The ports take the centres of the remaining faces: item port on x=0, fluid port set to
        // OUTPUT on x=2, energy port on z=2 and stabilizer on top.
        h.m_177245_(min.m_7918_(0, 1, 1), StellarContent.block(StellarPart.LIQUEFIER_ITEM_PORT));
        h.m_177252_(min.m_7918_(2, 1, 1), StellarContent.block(StellarPart.FLUID_PORT).m_49966_()
            .m_61124_(StellarBlock.POWER_MODE, StellarBlock.PowerMode.OUTPUT));
        h.m_177245_(min.m_7918_(1, 1, 2), StellarContent.block(StellarPart.LIQUEFIER_ENERGY_PORT));
        h.m_177245_(min.m_7918_(1, 2, 1), StellarContent.block(StellarPart.STABILIZER_PORT));
        // The controller's block entity is the machine every test drives; onLoad is called by hand
        // before any slot or tick is used.
        var machine = (StellarMachineEntity) h.m_177347_(controller);
        machine.onLoad();
        // Slot 1 holds 64 flux crystals and the energy buffer is filled, so input, tank and
        // configuration decide each test's outcome.
        machine.items.setStackInSlot(1, new ItemStack(ModItems.FLUX_CRYSTAL.get(), 64));
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        machine.action(0);
        return machine;
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "darklight_liquefaction")
    public static void darklightJobRetainsItsOutputAfterReloadAndInputChange(GameTestHelper h) {
        var machine = liquefier(h);
        // After one tick the job's reserved ticks and FE must match the Darklight config values
        // rather than the Stellar ones.
        machine.items.setStackInSlot(0, new ItemStack(ModItems.DARKLIGHT_BAR.get(), 2));
        machine.tick();
        CompoundTag saved = machine.m_187482_();
        h.m_246336_(saved.m_128451_("JobTicks") == StellarConfig.DARKLIGHT_LIQUEFIER_TICKS.get()
                && saved.m_128454_("JobEnergy") == StellarConfig.DARKLIGHT_LIQUEFIER_FE.get(),
            "Darklight reserves its own processing time and FE cost");
        // The input becomes 3 Stellar bars, and the saved tag's Items is overwritten so the reload
        // sees the new input with the old job.
        machine.items.setStackInSlot(0, new ItemStack(ModItems.STELLAR_BAR.get(), 3));
        saved.m_128365_("Items", machine.items.serializeNBT());
        machine.m_142466_(saved);
        machine.onLoad();
        // The loop starts at 1 because one tick has already run, so the job gets exactly
        // DARKLIGHT_LIQUEFIER_TICKS ticks in total. Energy is refilled each time so FE never
        // stalls it.
        for (int i = 1; i < StellarConfig.DARKLIGHT_LIQUEFIER_TICKS.get(); i++) {
            machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
            machine.tick();
        }
        h.m_246336_(StellarMachineEntity.darklightFluid(machine.tank.getFluid())
                && machine.tank.getFluidAmount() == StellarConfig.DARKLIGHT_LIQUEFIER_YIELD.get(),
            "A saved Darklight job produces exactly its reserved Darklight Liquid");
        // All 3 Stellar bars must remain, showing the finished job neither took them nor switched
        // to their recipe.
        h.m_246336_(machine.items.getStackInSlot(0).m_41613_() == 3,
            "Replacing the next input cannot consume extra bars or change the active job");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "darklight_liquefaction")
    public static void incompatibleOutputTankDoesNotReserveOrSpend(GameTestHelper h) {
        var machine = liquefier(h);
        // 1000 mB of Stellar Liquid already in the tank is incompatible with a Darklight output.
        machine.tank.setFluid(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 1000));
        machine.items.setStackInSlot(0, new ItemStack(ModItems.DARKLIGHT_BAR.get(), 2));
        long energy = machine.energy.getLongEnergyStored();
        machine.tick();
        // The tick must leave both bars, the stored energy and Progress 0 unchanged, so nothing is
        // reserved before the tank clash is seen.
        h.m_246336_(machine.items.getStackInSlot(0).m_41613_() == 2
                && machine.energy.getLongEnergyStored() == energy
                && machine.snapshot().m_128451_("Progress") == 0,
            "An incompatible output liquid cannot consume an input or FE");
        h.m_246336_(machine.snapshot().m_128461_("State").equals("incompatible_fluid"),
            "The machine explains why the other liquid must be drained first");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "darklight_liquefaction")
    public static void stellarJobsFromOlderSavesKeepTheirRecipe(GameTestHelper h) {
        var machine = liquefier(h);
        machine.items.setStackInSlot(0, new ItemStack(ModItems.STELLAR_BAR.get(), 2));
        machine.tick();
        CompoundTag saved = machine.m_187482_();
        // Removing JobFluid mimics a save written before jobs carried a fluid tag. The reload must
        // still infer Stellar Liquid, keep Darklight false and keep the one tick of progress.
        saved.m_128473_("JobFluid");
        machine.m_142466_(saved);
        h.m_246336_(!machine.snapshot().m_128471_("Darklight")
                && machine.snapshot().m_128461_("JobFluid").equals("chaosmod:stellar_liquid")
                && machine.snapshot().m_128451_("Progress") == 1,
            "An old untagged Stellar job resumes with its original fluid and progress");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "darklight_liquefaction")
    public static void darklightFluidIsPersistedAndExportedByExistingPort(GameTestHelper h) {
        var machine = liquefier(h);
        // A tick with no input, then 2000 mB of Darklight Liquid put straight into the tank.
        machine.tick();
        machine.tank.setFluid(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 2000));
        // A fresh entity at the same position and state, loaded from the save, must hold the same
        // 2000 mB.
        var copy = new StellarMachineEntity(machine.m_58899_(), machine.m_58900_());
        copy.m_142466_(machine.m_187482_());
        h.m_246336_(StellarMachineEntity.darklightFluid(copy.tank.getFluid())
                && copy.tank.getFluidAmount() == 2000,
            "The new liquid survives a save/load using the existing liquefier tank");
        var port = h.m_177100_().m_7702_(machine.structure.center.m_122029_());
        // The output fluid port sits one block along x from the core, and it is drained through
        // its EAST side.
        var fluid = port.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.EAST).orElseThrow(IllegalStateException::new);
        var request = new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 750);
        // A simulated 750 mB drain reports 750 but leaves 2000. An executed drain takes 750 for
        // real, leaving 2000 − 750 = 1250.
        h.m_246336_(fluid.drain(request, IFluidHandler.FluidAction.SIMULATE).getAmount() == 750
                && machine.tank.getFluidAmount() == 2000, "Simulation does not alter liquid storage");
        h.m_246336_(fluid.drain(request, IFluidHandler.FluidAction.EXECUTE).getAmount() == 750
                && machine.tank.getFluidAmount() == 1250, "Existing fluid ports can export Darklight Liquid");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "darklight_liquefaction")
    public static void reactorStillRejectsDarklightFuel(GameTestHelper h) {
        BlockPos pos = new BlockPos(3, 4, 3);
        // A single reactor controller with no structure is enough: both checks use the entity's
        // fluid and item rules directly.
        h.m_177245_(pos, StellarContent.block(StellarPart.REACTOR_CONTROLLER));
        var machine = (StellarMachineEntity) h.m_177347_(pos);
        FluidStack darklight = new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 1000);
        h.m_246336_(!machine.acceptedFluid(darklight)
                && machine.tank.fill(darklight, IFluidHandler.FluidAction.EXECUTE) == 0,
            "The expanded liquefier does not add Darklight as solar reactor fuel");
        h.m_246336_(!machine.items.isItemValid(0, new ItemStack(ModItems.DARKLIGHT_BAR.get())),
            "The reactor does not become a second liquefier");
        h.m_177412_();
    }
}
