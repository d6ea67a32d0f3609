/*
 * Builds a Matter Inversion Chamber from its viewer plan at x 9900 with the shared helpers, waits
 * until it reports Valid, and pours stellar liquid into one port. It then switches the machine to
 * overdrive with action 4 and starts it with action 0, and checks that it waits for darklight and
 * refuses a mode change while running. After the darklight is poured in, each tick it offers all
 * the energy it can, ticks the host and tries to pull from the output port. It ends by checking
 * the antimatter yield, the empty tanks and the exact energy the run used.
 */
package net.soltatra.chaosmod;

import static net.soltatra.chaosmod.MultiblockFormationTest.assertFormed;
import static net.soltatra.chaosmod.MultiblockFormationTest.build;
import static net.soltatra.chaosmod.MultiblockFormationTest.port;
import static net.soltatra.chaosmod.MultiblockFormationTest.settled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.inversion.InversionConfig;
import net.soltatra.chaosmod.inversion.InversionMachineEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.stellar.StellarContent;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The viewer-built Matter Inversion Chamber, run overdriven, turns stellar and darklight liquid poured into its ports into antimatter at its output port for its FE cost. */
class InversionChamberTest
{
    @Test
    void invertsStellarAndDarklightLiquidIntoAntimatter()
    {
        InversionMachineEntity core = build("matter_inversion_chamber", 9900, InversionMachineEntity.class);
        assertFormed(core::snapshot);
        // Costs come from the config, so the test follows whatever amounts are configured.
        int stellar = InversionConfig.STELLAR_COST.get(), darklight = InversionConfig.DARKLIGHT_COST.get();
        // The ports sit at (3, 1, 12) and (9, 1, 12) from the build origin (9900, 80, 0).
        IFluidHandler stellarPort = port(9903, 81, 12, ForgeCapabilities.FLUID_HANDLER), darklightPort = port(9909, 81, 12, ForgeCapabilities.FLUID_HANDLER);
        // fill returns the amount accepted, so equality means the port took the whole cost.
        assertEquals(stellar, stellarPort.fill(new FluidStack(StellarContent.STELLAR_LIQUID.get(), stellar), IFluidHandler.FluidAction.EXECUTE));
        IChaosEnergyStorage power = (IChaosEnergyStorage) port(9906, 82, 12, ForgeCapabilities.ENERGY);
        IItemHandler output = port(9906, 84, 12, ForgeCapabilities.ITEM_HANDLER);
        // Because && short-circuits, start is tried only if the mode switch succeeded.
        assertTrue(core.action(4) && core.action(0), "overdriven, start");
        assertEquals("missing_darklight", settled(core::snapshot, "State"), "started with the stellar liquid only");
        assertFalse(core.action(2), "the mode stays while running");
        assertEquals(stellar, core.stellarTank.getFluidAmount());
        assertEquals(darklight, darklightPort.fill(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), darklight), IFluidHandler.FluidAction.EXECUTE));
        long fed = 0;
        ItemStack made = ItemStack.f_41583_;
        // The budget is the run length at index 2 plus 20 spare ticks, and the loop stops early
        // once an extraction returns the product.
        for (int t = 0; t < InversionConfig.TICKS[2].get() + 20 && made.m_41619_(); t++)
        {
            // The storage is offered as much as it will take each tick; the sum of what it
            // accepted is kept for the energy check below.
            fed += power.receiveEnergyLong(Long.MAX_VALUE, false);
            Host.current().tick(1);
            made = output.extractItem(0, 64, false);
        }
        assertTrue(made.m_150930_(ModItems.ANTIMATTER.get()), String.valueOf(core.snapshot()));
        assertEquals(InversionConfig.ANTIMATTER_YIELD.get(), made.m_41613_());
        assertTrue(core.stellarTank.isEmpty() && core.darklightTank.isEmpty(), "both liquids are used up");
        // What remains must equal what was fed minus run ticks times per-tick cost; for example,
        // 900,000 fed against 100 ticks at 5,000 FE leaves 400,000.
        assertEquals(fed - InversionConfig.TICKS[2].get() * InversionConfig.ENERGY_PER_TICK[2].get(), core.energy.getLongEnergyStored());
    }
}
