package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.AbstractBatteryEntity;
import net.soltatra.chaosmod.energy.EnergyDisplay;
import net.soltatra.chaosmod.item.ModItems;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J7: a basic battery takes energy on an INPUT face and charges the item in slot 0 by its 32,000 FE/t rate. */
class BatteryTest
{
    @Test
    void batteryChargesItemInSlotZeroAtItsRate()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(52, 80, 40);
        level.m_7731_(pos, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        AbstractBatteryEntity battery = (AbstractBatteryEntity) level.m_7702_(pos);
        IEnergyStorage top = battery.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new);
        for (int i = 0; i < 3; i++) assertEquals(32_000, top.receiveEnergy(50_000, false), "receive is capped at the transfer rate");
        ItemStack rest = battery.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(ModItems.BASIC_BATTERY.get()), false);
        assertEquals(0, rest.m_41613_(), "an item carrying energy is accepted");
        host.tick(1);
        assertEquals(32_000L, EnergyDisplay.stored(battery.getItemHandler().getStackInSlot(0)));
        assertEquals(64_000L, battery.getLongEnergyStored());
    }
}
