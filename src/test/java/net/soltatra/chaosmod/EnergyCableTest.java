package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J6, J20: a coal generator feeds a battery through a basic energy cable, moved by the server tick. */
class EnergyCableTest
{
    @Test
    void generatorPowersBatteryThroughCable()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos generator = new BlockPos(40, 80, 40);
        BlockPos cable = generator.m_122029_();
        BlockPos battery = cable.m_122029_();
        level.m_7731_(generator, ModBlocks.BASIC_COAL_GENERATOR.get().m_49966_(), 3);
        level.m_7731_(cable, ModBlocks.BASIC_CABLE.get().m_49966_(), 3);
        level.m_7731_(battery, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        ItemStack rest = level.m_7702_(generator).getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(Items.f_42413_, 4), false);
        assertEquals(0, rest.m_41613_());
        host.tick(60);
        assertTrue(EnergyNetworkSavedData.get(level).getManager().getNetworkForCable(cable) != null, "cable joins a network");
        int stored = level.m_7702_(battery).getCapability(ForgeCapabilities.ENERGY, null).orElseThrow(AssertionError::new).getEnergyStored();
        assertTrue(stored > 0, "battery received energy through the cable: " + stored);
    }
}
