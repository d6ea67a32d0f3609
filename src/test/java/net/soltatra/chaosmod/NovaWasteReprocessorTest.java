/*
 * Builds the Nova waste reprocessor from its catalog plan on a live host, waits until the machine
 * reports ready, then pushes one batch of Nova Waste through the waste tower's intake. The machine
 * is started before any waste exists, so the test can observe it waiting in the waste state.
 * Energy is then offered to its energy port every tick until it has made one configured yield of
 * dust. The final checks tie the dust to that yield and require that no waste is left in storage
 * or in process.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.soltatra.chaosmod.reprocessor.ReprocessorConfig;
import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.soltatra.chaosmod.reprocessor.ReprocessorMachineEntity;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Nova Waste poured into the viewer-built reprocessor's waste tower comes out as dust in its dust tower. */
class NovaWasteReprocessorTest
{
    @Test
    void reprocessesWasteIntoDust()
    {
        ServerLevel level = Host.start(true).overworld();
        StructurePlan plan = MultiblockCatalog.get(new ResourceLocation("chaosmod", "nova_waste_reprocessor")).create(new CompoundTag());
        // Runs over chunk x 531 to 532 (block x 8500 and 8520 shifted right by 4) at chunk z 0,
        // which is the strip the plan is placed into.
        for (int cx = 8500 >> 4; cx <= 8520 >> 4; cx++) level.m_8602_(cx, 0, true);
        ReprocessorMachineEntity machine = null;
        for (long i = 0; i < plan.cellCount(); i++)
        {
            StructurePlan.Cell cell = plan.cell(i);
            // Skips cells whose display state passes the m_60795_ check. Every other cell is
            // placed at its local offset from (8500, 80, 0).
            if (cell.rule().display().m_60795_()) continue;
            BlockPos pos = new BlockPos(8500, 80, 0).m_121955_(cell.local());
            level.m_7731_(pos, cell.rule().display(), 3);
            // Remembers the machine entity when its cell is placed. If several cells hold one, the
            // last placed wins.
            if (level.m_7702_(pos) instanceof ReprocessorMachineEntity m) machine = m;
        }
        // Polls readiness in steps of ten ticks, up to 3000 ticks. The failure message carries the
        // machine snapshot.
        for (int t = 0; t < 3000 && !machine.ready(); t += 10) Host.current().tick(10);
        assertTrue(machine.ready(), String.valueOf(machine.snapshot()));

        BlockPos tower = machine.structure.tower(true);
        IFluidHandler intake = level.m_7702_(tower.m_122012_().m_7494_()).getCapability(ForgeCapabilities.FLUID_HANDLER).orElseThrow(IllegalStateException::new);
        machine.action(0);
        Host.current().tick(2);
        // Starting with action(0) before any waste must leave the State tag at waste.
        assertEquals("waste", machine.snapshot().m_128461_("State"), "started without waste");
        int cost = ReprocessorConfig.WASTE_COST.get();
        // The intake must accept exactly one WASTE_COST of Nova Waste.
        assertEquals(cost, intake.fill(new FluidStack(ReprocessorContent.NOVA_WASTE.get(), cost), IFluidHandler.FluidAction.EXECUTE));
        BlockPos energyPort = machine.m_58899_().m_122029_();
        IEnergyStorage power = level.m_7702_(energyPort).getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        // Each tick offers Integer.MAX_VALUE energy, so power never limits progress. The loop
        // stops at 1200 ticks or once dust reaches YIELD.
        for (int t = 0; t < 1200 && machine.dust < ReprocessorConfig.YIELD.get(); t++)
        {
            power.receiveEnergy(Integer.MAX_VALUE, false);
            Host.current().tick(1);
        }
        assertEquals((long) ReprocessorConfig.YIELD.get(), machine.dust, String.valueOf(machine.snapshot()));
        // Both the stored waste and the waste held by the running process must be used up.
        assertEquals(0L, machine.waste + machine.processWaste);
    }
}
