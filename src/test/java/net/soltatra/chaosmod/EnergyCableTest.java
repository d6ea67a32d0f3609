/*
 * Two server-side tests drive a Host's overworld only through block placement, capabilities and
 * Host.tick, so energy and fuel move only while ticks run. The first fuels a generator that shares
 * a row with a cable and a battery. It ticks sixty times, then checks that the cable was
 * registered with the level's network manager and that the battery holds energy. The second checks
 * which stacks a generator will burn: a wrong item, or a fuel item whose energy would not fit in
 * the remaining room.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.BasicCoalGeneratorEntity;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import org.junit.jupiter.api.Test;
import standin.Host;

/** A coal generator feeds a battery through a basic energy cable, moved by the server tick. */
class EnergyCableTest
{
    @Test
    void generatorPowersBatteryThroughCable()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos generator = new BlockPos(40, 80, 40);
        // The battery position is derived from the cable's in the same way the cable's is derived
        // from the generator's, and the network assertions below depend on the three blocks being
        // connected.
        BlockPos cable = generator.m_122029_();
        BlockPos battery = cable.m_122029_();
        level.m_7731_(generator, ModBlocks.BASIC_COAL_GENERATOR.get().m_49966_(), 3);
        level.m_7731_(cable, ModBlocks.BASIC_CABLE.get().m_49966_(), 3);
        level.m_7731_(battery, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        // With simulate set to false, insertItem returns the part that did not fit, so a remainder
        // count of 0 (checked next) means all four items went into slot 0.
        ItemStack rest = level.m_7702_(generator).getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(Items.f_42413_, 4), false);
        assertEquals(0, rest.m_41613_());
        // The battery is only read after these sixty ticks, because every transfer happens inside
        // Host.tick.
        host.tick(60);
        // A null network would mean the cable was never registered with the level's saved network
        // manager.
        assertTrue(EnergyNetworkSavedData.get(level).getManager().getNetworkForCable(cable) != null, "cable joins a network");
        int stored = level.m_7702_(battery).getCapability(ForgeCapabilities.ENERGY, null).orElseThrow(AssertionError::new).getEnergyStored();
        assertTrue(stored > 0, "battery received energy through the cable: " + stored);
    }

    @Test
    void coalGeneratorBurnsOnlyCoalAndOnlyWhenAWholeCoalFits()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos stoneFed = new BlockPos(12030, 64, 12000);
        BlockPos nearlyFull = stoneFed.m_122030_(3);
        level.m_7731_(stoneFed, ModBlocks.BASIC_COAL_GENERATOR.get().m_49966_(), 3);
        level.m_7731_(nearlyFull, ModBlocks.BASIC_COAL_GENERATOR.get().m_49966_(), 3);
        BasicCoalGeneratorEntity wrongFuel = (BasicCoalGeneratorEntity) level.m_7702_(stoneFed);
        BasicCoalGeneratorEntity full = (BasicCoalGeneratorEntity) level.m_7702_(nearlyFull);
        IItemHandler wrongSlots = wrongFuel.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElseThrow(AssertionError::new);
        IItemHandler fullSlots = full.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElseThrow(AssertionError::new);
        wrongSlots.insertItem(0, new ItemStack(Items.f_42594_, 4), false);
        // Per the assertion message, 100,000 FE leaves only 28,000 FE of room, which is less than
        // the 32,000 one item would yield, so that item must stay in its slot.
        full.setEnergyFromItem(100_000L);
        fullSlots.insertItem(0, new ItemStack(Items.f_42413_), false);
        // One tick is enough for either generator to take fuel if it would, and it gives exactly
        // one step of decay: 100,000 - 1 = 99,999.
        host.tick(1);
        // All 4 items are still in the slot and no energy was made, so the generator held the
        // stack but never burned it.
        assertEquals(4, wrongSlots.getStackInSlot(0).m_41613_(), "cobblestone is never burned");
        assertEquals(0L, wrongFuel.getLongEnergyStored());
        assertEquals(1, fullSlots.getStackInSlot(0).m_41613_(), "28,000 FE of room is less than a coal's 32,000");
        assertEquals(99_999L, full.getLongEnergyStored(), "only the 1 FE decay");
    }
}
