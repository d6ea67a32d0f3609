/*
 * Runs a basic battery block through its energy paths on a running server. The first test fills it
 * through its top face, loads an energy item in slot 0 and lets one tick charge it. It then moves
 * the item to slot 1, lets one tick drain it and checks the stored totals after each step. The
 * second test breaks a charged battery with one face set to OUTPUT, places the dropped item again
 * by a player click and checks that the energy and face modes came back.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.AbstractBatteryEntity;
import net.soltatra.chaosmod.block.entity.IOSide;
import net.soltatra.chaosmod.energy.EnergyDisplay;
import net.soltatra.chaosmod.item.ModItems;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A basic battery takes energy on an INPUT face, charges the item in slot 0 by its 32,000 FE/t rate and drains one in slot 1. */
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
        // Three offers of 50,000 each take 32,000, leaving 96,000 in the block.
        for (int i = 0; i < 3; i++) assertEquals(32_000, top.receiveEnergy(50_000, false), "receive is capped at the transfer rate");
        // insertItem returns what it did not take, so a count of 1 means the whole item was
        // refused.
        assertEquals(1, battery.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(Items.f_42416_), false).m_41613_(), "an item carrying no energy is refused");
        ItemStack rest = battery.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(ModItems.BASIC_BATTERY.get()), false);
        assertEquals(0, rest.m_41613_(), "an item carrying energy is accepted");
        host.tick(1);
        // One tick moves 32,000 into the item: 96,000 − 32,000 = 64,000 left in the block.
        assertEquals(32_000L, EnergyDisplay.stored(battery.getItemHandler().getStackInSlot(0)));
        assertEquals(64_000L, battery.getLongEnergyStored());
        ItemStack charged = battery.getItemHandler().extractItem(0, 1, false);
        // The same item now sits in slot 1, the draining slot.
        battery.getItemHandler().insertItem(1, charged, false);
        host.tick(1);
        assertEquals(0L, EnergyDisplay.stored(battery.getItemHandler().getStackInSlot(1)), "slot 1 drains the item back");
        // The 32,000 come back: 64,000 + 32,000 = 96,000.
        assertEquals(96_000L, battery.getLongEnergyStored());
    }

    @Test
    void brokenBatteryKeepsItsEnergyAndFacesWhenPlacedAgain()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        BlockPos pos = new BlockPos(12040, 65, 12000);
        // A block below gives the placement click a top face to target.
        level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(pos, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        AbstractBatteryEntity battery = (AbstractBatteryEntity) level.m_7702_(pos);
        battery.setEnergyFromItem(600_000L);
        battery.setSideConfig(Direction.NORTH, IOSide.OUTPUT);
        // The block entity is passed along so the drop can carry its energy and face settings.
        List<ItemStack> drops = Block.m_49869_(level.m_8055_(pos), level, pos, battery);
        assertEquals(1, drops.size());
        // The spot is cleared so the dropped item can be placed there again.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        Vec3 home = player.m_20182_();
        // The player stands two and a half blocks south of the battery spot, and one tick passes
        // before the click.
        player.m_6021_(12040.5, 65, 12002.5);
        host.tick(1);
        player.m_21008_(InteractionHand.MAIN_HAND, drops.get(0));
        try
        {
            // Using the top face of the block below places the held battery at pos.
            ClientBoot.useBlock(pos.m_7495_(), Direction.UP);
            AbstractBatteryEntity placed = (AbstractBatteryEntity) level.m_7702_(pos);
            assertEquals(600_000L, placed.getLongEnergyStored());
            assertEquals(IOSide.OUTPUT, placed.getSideConfig(Direction.NORTH), "the face modes come back too");
            // South was never set and still reads INPUT.
            assertEquals(IOSide.INPUT, placed.getSideConfig(Direction.SOUTH));
        }
        finally
        {
            // Hand and position are restored so later tests start from the same player state.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
