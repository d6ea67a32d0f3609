/*
 * Exercises the Reality Devourer against saved reality data on the overworld. The first test
 * builds the whole multiblock from its catalog plan and waits for the terminal to report Valid. It
 * then feeds the ignition cost into the intake, arms and confirms consumption, waits until the
 * reality's consumption state is COLLAPSED and drains the energy port. The second test places a
 * lone terminal, reserves reality 17 for it and loads a saved paused state. It checks that moving
 * to the next reality takes the terminal offline and releases the reservation.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.soltatra.chaosmod.devourer.DevourerConfig;
import net.soltatra.chaosmod.devourer.DevourerContent;
import net.soltatra.chaosmod.devourer.DevourerMachineEntity;
import net.soltatra.chaosmod.devourer.DevourerPart;
import net.soltatra.chaosmod.devourer.DevourerSavedData;
import net.soltatra.chaosmod.devourer.DevourerStructure;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import net.soltatra.chaosmod.world.reality.RealityData;
import net.soltatra.chaosmod.world.reality.RealitySavedData;
import net.soltatra.chaosmod.world.reality.RealityTier;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The viewer-built Reality Devourer forms with no rotation set by hand and, ignited through its intake, turns a tier-0 reality into 80% of its potential as FE at its ports. */
class RealityDevourerTest
{
    @Test
    void consumesARealityIntoEnergy()
    {
        ServerLevel level = Host.start(true).overworld();
        // The plan is created from its catalog entry with an empty tag as its options.
        StructurePlan plan = MultiblockCatalog.get(new ResourceLocation("chaosmod", "reality_devourer")).create(new CompoundTag());
        // Chunk coordinates are block coordinates shifted right by 4: x 9000..9100 gives chunks
        // 562..568 and z 0..100 gives 0..6, covering the area the plan is placed in before any
        // block goes down.
        for (int cx = 9000 >> 4; cx <= 9100 >> 4; cx++) for (int cz = 0; cz <= 100 >> 4; cz++) level.m_8602_(cx, cz, true);
        DevourerMachineEntity terminal = null;
        BlockPos intake = null, output = null;
        // Each non-air cell is placed at its local offset from (9000, 80, 0); the loop records the
        // DevourerMachineEntity and the positions of an intake and an energy port, so if the plan
        // has several of a part, the last one placed is kept.
        for (long i = 0; i < plan.cellCount(); i++)
        {
            StructurePlan.Cell cell = plan.cell(i);
            if (cell.rule().display().m_60795_()) continue;
            BlockPos pos = new BlockPos(9000, 80, 0).m_121955_(cell.local());
            level.m_7731_(pos, cell.rule().display(), 3);
            if (level.m_7702_(pos) instanceof DevourerMachineEntity m) terminal = m;
            if (DevourerStructure.partOf(cell.rule().display()) == DevourerPart.INTAKE) intake = pos;
            if (DevourerStructure.partOf(cell.rule().display()) == DevourerPart.ENERGY_PORT) output = pos;
        }
        // Polls in 10-tick steps for at most 3000 ticks, stopping as soon as the snapshot's Valid
        // flag is set.
        for (int t = 0; t < 3000 && !terminal.snapshot().m_128471_("Valid"); t += 10) Host.current().tick(10);
        // The whole snapshot is the failure message, so a structure that never forms shows its
        // diagnostics.
        assertTrue(terminal.snapshot().m_128471_("Valid"), String.valueOf(terminal.snapshot()));

        // A tier-0 reality of the rift dimension, registered as RealityDevourerGameTests do.
        RealityData reality = new RealityData(7, 0, 1, 0, false, RealityTier.getOpenEnergyCost(0), RealityTier.getMaintainEnergyCost(0), 0, new BlockPos(980_000, 80, 980_000));
        // Registered in the reality saved data so the terminal can select it by id on the next
        // line.
        RealitySavedData.get(level).addOrUpdateReality(reality);
        terminal.selectRealityById(reality.id);
        // Confirming before arming is refused, so the order arm then confirm matters.
        assertTrue(!terminal.handleAction(DevourerMachineEntity.ACTION_CONFIRM_CONSUME), "confirming needs arming first");
        IChaosEnergyStorage in = (IChaosEnergyStorage) level.m_7702_(intake).getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        // The intake must accept the full ignition cost in one call; a partial accept fails here,
        // before arming is tried.
        assertEquals(DevourerConfig.ignitionEnergyCost(), in.receiveEnergyLong(DevourerConfig.ignitionEnergyCost(), false));
        // Arm, then confirm, both succeeding once the ignition energy is in.
        assertTrue(terminal.handleAction(DevourerMachineEntity.ACTION_ARM_CONSUME) && terminal.handleAction(DevourerMachineEntity.ACTION_CONFIRM_CONSUME));

        // The state object is fetched once and its status is read directly in the loop below, so
        // the test relies on the saved data updating this same object as consumption runs.
        DevourerSavedData.RealityConsumptionState state = DevourerSavedData.get(level).getOrCreateState(reality);
        // Polls in 20-tick steps for at most 8000 ticks until the reality reports COLLAPSED.
        for (int t = 0; t < 8000 && state.status != DevourerSavedData.Status.COLLAPSED; t += 20) Host.current().tick(20);
        assertEquals(DevourerSavedData.Status.COLLAPSED, state.status, String.valueOf(terminal.snapshot()));
        // Divides the tier-0 potential by 100 first, then multiplies by the base efficiency
        // percent, so any remainder below 100 is dropped; for example a potential of 12,345 at 80%
        // gives 123 * 80 = 9,840. longValueExact throws if the potential is not an exact long.
        long usable = DevourerConfig.potentialForTier(0).longValueExact() / 100 * DevourerConfig.baseEfficiencyPercent();
        IChaosEnergyStorage out = (IChaosEnergyStorage) level.m_7702_(output).getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        // Extracting Long.MAX_VALUE takes everything the port holds in one call, so the port must
        // hold exactly the usable amount, neither more nor less.
        assertEquals(usable, out.extractEnergyLong(Long.MAX_VALUE, false));
        // After collapse, arming is refused and the snapshot's Diagnostic field names the reason.
        assertTrue(!terminal.handleAction(DevourerMachineEntity.ACTION_ARM_CONSUME), "a collapsed reality is not armed again");
        assertEquals("reality_already_collapsed", terminal.snapshot().m_128461_("Diagnostic"));
    }

    @Test
    void nextRealityWhilePausedFreesTheReservation()
    {
        ServerLevel level = Host.start(true).overworld();
        // A lone terminal with no structure around it, away from the first test's build.
        BlockPos pos = new BlockPos(9000, 80, 300);
        level.m_7731_(pos, DevourerContent.block(DevourerPart.TERMINAL).m_49966_(), 3);
        DevourerMachineEntity terminal = (DevourerMachineEntity) level.m_7702_(pos);
        RealityData reality = new RealityData(17, 0, 1, 0, false, RealityTier.getOpenEnergyCost(0), RealityTier.getMaintainEnergyCost(0), 0, new BlockPos(1_180_000, 80, 980_000));
        RealitySavedData.get(level).addOrUpdateReality(reality);
        // Reality 18 is registered beside 17 so the terminal has a next reality to move to.
        RealitySavedData.get(level).addOrUpdateReality(new RealityData(18, 0, 1, 0, false, RealityTier.getOpenEnergyCost(0), RealityTier.getMaintainEnergyCost(0), 0, new BlockPos(1_280_000, 80, 980_000)));
        DevourerSavedData saved = DevourerSavedData.get(level);
        String dim = level.m_46472_().m_135782_().toString();
        // This reservation ties reality 17 to this terminal's position in this dimension and must
        // succeed for the test to mean anything.
        assertTrue(saved.reserveReality(level, reality, dim, pos));
        // A machine paused on a full buffer while consuming reality 17, as saved.
        CompoundTag tag = new CompoundTag();
        // State, enabled flag and selected reality id are written as the terminal saves them, then
        // loaded into the live entity.
        tag.m_128359_("State", "PAUSED_OUTPUT_FULL");
        tag.m_128379_("Enabled", true);
        tag.m_128405_("SelectedRealityId", 17);
        terminal.m_142466_(tag);

        // Moving on from a paused machine must both drop it to OFFLINE and release reality 17; the
        // release is checked by reserving 17 again from another position.
        assertTrue(terminal.handleAction(DevourerMachineEntity.ACTION_NEXT_REALITY));
        assertEquals(DevourerMachineEntity.State.OFFLINE, terminal.getMachineState());
        assertTrue(saved.reserveReality(level, reality, dim, pos.m_7494_()), "another terminal can take the reality left behind");
    }
}
