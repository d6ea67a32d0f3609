/*
 * Tests the darklight plasma generator, built with MultiblockFormationTest's build, assertFormed
 * and port helpers, each test at its own x offset. The machine's snapshot reports status, mode, FE
 * produced and fuel consumed. The tests sum or read these tags and compare them with the darklight
 * tank and the energy port. The first test balances FE produced against FE drawn. The second
 * selects stellar mode with no stellar liquid and checks both the wait state and the fallback to
 * darklight.
 */
package net.soltatra.chaosmod;

import static net.soltatra.chaosmod.MultiblockFormationTest.assertFormed;
import static net.soltatra.chaosmod.MultiblockFormationTest.build;
import static net.soltatra.chaosmod.MultiblockFormationTest.port;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.plasma.PlasmaMachineEntity;
import net.soltatra.chaosmod.stellar.StellarContent;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The viewer-built Darklight Plasma Generator burns darklight liquid poured into its darklight port into FE drawn from its energy port. */
class PlasmaGeneratorTest
{
    @Test
    void burnsDarklightLiquidIntoEnergy()
    {
        PlasmaMachineEntity machine = build("darklight_plasma_generator", 9500, PlasmaMachineEntity.class);
        assertFormed(machine::snapshot);
        Host.current().tick(5);
        // With no fuel, the status is missing_darklight and nothing has been stored.
        assertEquals("missing_darklight", machine.snapshot().m_128461_("StatusState"));
        assertEquals(0L, machine.energy.getLongEnergyStored(), "no fuel, no FE");

        // Port positions are absolute. The darklight port sits at the build x plus 15, the same
        // offset the second test uses at 14015.
        IFluidHandler darklightPort = port(9515, 82, 0, ForgeCapabilities.FLUID_HANDLER);
        assertEquals(1000, darklightPort.fill(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        long produced = 0;
        int burnt = 0;
        // Reads the snapshot after every single tick and sums ProducedFE and ConsumedDarklight
        // over 40 ticks.
        for (int t = 0; t < 40; t++)
        {
            Host.current().tick(1);
            CompoundTag tick = machine.snapshot();
            produced += tick.m_128454_("ProducedFE");
            burnt += tick.m_128451_("ConsumedDarklight");
        }
        assertTrue(produced > 0 && burnt > 0, String.valueOf(machine.snapshot()));
        // All burnt darklight must be accounted for: the tank holds 1000 minus the summed
        // consumption.
        assertEquals(1000 - burnt, machine.darklightTank.getFluidAmount());
        IChaosEnergyStorage energyPort = (IChaosEnergyStorage) port(9500, 82, 15, ForgeCapabilities.ENERGY);
        long drawn = 0;
        // Extracts repeatedly until a call returns 0, so the total covers the whole buffer. What
        // was drawn must equal what was produced.
        for (long got; (got = energyPort.extractEnergyLong(Long.MAX_VALUE, false)) > 0; ) drawn += got;
        assertEquals(produced, drawn);
    }

    @Test
    void stellarModeWithoutStellarLiquidWaitsOrFallsBack()
    {
        PlasmaMachineEntity machine = build("darklight_plasma_generator", 14000, PlasmaMachineEntity.class);
        assertFormed(machine::snapshot);
        IFluidHandler darklightPort = port(14015, 82, 0, ForgeCapabilities.FLUID_HANDLER);
        assertEquals(1000, darklightPort.fill(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        // action(3) selects stellar mode and action(4) toggles fallback, which the message expects
        // to be off after this call.
        assertTrue(machine.action(3) && machine.action(4), "stellar mode, fallback off");
        Host.current().tick(5);
        CompoundTag waiting = machine.snapshot();
        assertEquals("missing_stellar", waiting.m_128461_("StatusState"));
        // While waiting for stellar liquid, no darklight is burnt and no FE is stored.
        assertEquals(1000, machine.darklightTank.getFluidAmount(), "no darklight burnt while waiting");
        assertEquals(0L, machine.energy.getLongEnergyStored());

        // A second action(4) turns fallback on.
        assertTrue(machine.action(4), "fallback on");
        Host.current().tick(1);
        CompoundTag fallen = machine.snapshot();
        assertEquals(0, fallen.m_128451_("Mode"), "the fallback switched to darklight mode");
        // After one tick, the snapshot must show mode 0, some FE produced and no stellar liquid
        // consumed.
        assertTrue(fallen.m_128454_("ProducedFE") > 0 && fallen.m_128451_("ConsumedStellar") == 0, String.valueOf(fallen));
        assertEquals(1000 - fallen.m_128451_("ConsumedDarklight"), machine.darklightTank.getFluidAmount());
    }
}
