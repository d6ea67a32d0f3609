/*
 * Builds the accelerator at 9700 with the shared multiblock helper and checks that a start with no
 * bar is refused, leaving the machine OFFLINE with a missing_fuel diagnostic. The fuel injector
 * port at 9707, 83, 7 then gets one zenith bar through its item handler and exactly the ignition
 * cost through its energy handler. After the start, the test ticks through the ignition,
 * acceleration and convergence phases and expects GENERATING with an empty buffer. It then ticks
 * one bar's burn time and reads the condensate from injector slot 1 and the energy from the port
 * at 9707, 82, 7.
 */
package net.soltatra.chaosmod;

import static net.soltatra.chaosmod.MultiblockFormationTest.assertFormed;
import static net.soltatra.chaosmod.MultiblockFormationTest.build;
import static net.soltatra.chaosmod.MultiblockFormationTest.port;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.zenith.ZenithConfig;
import net.soltatra.chaosmod.zenith.ZenithMachineEntity;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The viewer-built 49x5x49 Zenith Accelerator, given a zenith bar and its ignition FE through the fuel injector, burns the bar into reality condensate and FE at its energy port. */
class ZenithAcceleratorTest
{
    @Test
    void burnsOneZenithBarIntoCondensateAndEnergy()
    {
        ZenithMachineEntity machine = build("zenith_accelerator", 9700, ZenithMachineEntity.class);
        assertFormed(machine::snapshot);
        assertFalse(machine.handleAction(ZenithMachineEntity.ACTION_START), "no zenith bar, no start");
        assertEquals("missing_fuel", machine.snapshot().m_128461_("Diagnostic"));
        assertEquals(ZenithMachineEntity.State.OFFLINE, machine.getMachineState());
        IItemHandler injector = port(9707, 83, 7, ForgeCapabilities.ITEM_HANDLER);
        assertTrue(injector.insertItem(0, new ItemStack(ModItems.ZENITH_BAR.get()), false).m_41619_());
        IChaosEnergyStorage injectorPower = (IChaosEnergyStorage) port(9707, 83, 7, ForgeCapabilities.ENERGY);
        // receiveEnergyLong returns the amount accepted, so equality means the whole ignition cost
        // fit.
        assertEquals(ZenithConfig.ignitionEnergyCost(), injectorPower.receiveEnergyLong(ZenithConfig.ignitionEnergyCost(), false));
        assertTrue(machine.handleAction(ZenithMachineEntity.ACTION_START));

        // The three phase lengths are added up, so after this many ticks the machine should have
        // reached GENERATING.
        Host.current().tick(ZenithConfig.ignitionTicks() + ZenithConfig.accelerationTicks() + ZenithConfig.convergenceTicks());
        assertEquals(ZenithMachineEntity.State.GENERATING, machine.getMachineState());
        assertEquals(0L, machine.energy.getLongEnergyStored(), "ignition used up the fed FE");
        // The same setting of 100 goes into ticksPerBar here and into netEnergyPerBar below, and 5
        // spare ticks let the bar finish burning.
        Host.current().tick((int) ZenithConfig.ticksPerBar(100) + 5);
        ItemStack condensate = injector.extractItem(1, 64, false);
        assertTrue(condensate.m_150930_(ModItems.REALITY_CONDENSATE.get()), String.valueOf(machine.snapshot()));
        assertEquals(ZenithConfig.condensateYieldPerBar(), condensate.m_41613_());
        IChaosEnergyStorage output = (IChaosEnergyStorage) port(9707, 82, 7, ForgeCapabilities.ENERGY);
        // Extracting Long.MAX_VALUE empties the port in one call, which should give exactly one
        // bar's net energy.
        assertEquals(ZenithConfig.netEnergyPerBar(100), output.extractEnergyLong(Long.MAX_VALUE, false));
    }
}
