/*
 * Drives the void station through its menu with real client-side slot clicks, which travel to the
 * server. Player inventory slots 9 and 10 appear as menu slots 0 and 1, and grid cell n appears as
 * menu slot 36 + n. Carrying a stack over grid cells marks the pattern: cables on the ring and the
 * orb at cell 40. Shift-clicks then move the items into the station's 81 inputs, and slot 210
 * yields the result. Before the orb is loaded the result slot gives nothing; afterwards it gives
 * eight void cables. Finally the screen's Max and Craft buttons make two crafts straight into the
 * inventory.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.soltatra.chaosmod.screen.VoidStationScreen;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** In the void station's 9x9 grid a player marks a ring of basic cables around a void orb, shift-clicks the items in and takes eight void cables; nothing comes out while the orb is missing. */
class VoidStationTest
{
    /**
     * Cells of the 9x9 grid, numbered row by row from 0: 40 is row 4, column 4. These are its
     * eight neighbours, 30-32 above it, 39 and 41 beside it, and 48-50 below.
     */
    private static final int[] RING = {30, 31, 32, 39, 41, 48, 49, 50};

    @Test
    void playerCraftsVoidCablesFromTheMarkedGrid()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = LivePlayer.of(host);
        BlockPos pos = new BlockPos(12100, 64, 12000);
        host.overworld().m_7731_(pos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        VoidStationEntity station = (VoidStationEntity) host.overworld().m_7702_(pos);
        Vec3 home = player.m_20182_();
        player.m_6021_(12100.5, 64, 12002.5);
        host.tick(1);
        player.m_150109_().m_6836_(9, new ItemStack(ModBlocks.BASIC_CABLE.get(), 8)); // menu slot 0
        player.m_150109_().m_6836_(10, new ItemStack(ModItems.VOID_ORB.get())); // menu slot 1
        try
        {
            assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
            VoidStationMenu menu = assertInstanceOf(VoidStationMenu.class, player.f_36096_);
            click(mc, menu, 0, ClickType.PICKUP); // a cable stack on the cursor marks the ring
            for (int cell : RING) click(mc, menu, 36 + cell, ClickType.PICKUP);
            // Putting the cable stack back in slot 0 leaves the cursor empty, so the orb can be
            // picked up next.
            click(mc, menu, 0, ClickType.PICKUP);
            click(mc, menu, 1, ClickType.PICKUP);
            // The orb marks only the centre cell, 36 + 40 = 76.
            click(mc, menu, 36 + 40, ClickType.PICKUP);
            click(mc, menu, 1, ClickType.PICKUP);
            click(mc, menu, 0, ClickType.QUICK_MOVE); // the cables into the station's inputs
            // The result is clicked while only the cables are in, so the empty cursor shows the
            // recipe needs the orb.
            click(mc, menu, 210, ClickType.PICKUP);
            assertTrue(menu.m_142621_().m_41619_(), "without the orb the result slot gives nothing");
            assertEquals(8, countInInputs(station, ModBlocks.BASIC_CABLE.get().m_5456_()), "and the cables stay");
            click(mc, menu, 1, ClickType.QUICK_MOVE);
            click(mc, menu, 210, ClickType.PICKUP);
            ItemStack taken = menu.m_142621_();
            assertTrue(taken.m_150930_(ModBlocks.VOID_CABLE.get().m_5456_()) && taken.m_41613_() == 8, "eight void cables: " + taken);
            assertEquals(0, countInInputs(station, ModBlocks.BASIC_CABLE.get().m_5456_()), "the ingredients are used up");
            // The cursor is emptied so the next quick moves start with nothing carried.
            menu.m_142503_(ItemStack.f_41583_);
            player.m_150109_().m_6836_(9, new ItemStack(ModBlocks.BASIC_CABLE.get(), 16)); // two crafts' worth
            player.m_150109_().m_6836_(10, new ItemStack(ModItems.VOID_ORB.get(), 2));
            click(mc, menu, 0, ClickType.QUICK_MOVE);
            click(mc, menu, 1, ClickType.QUICK_MOVE);
            // One tick lets the client screen catch up before its button positions are read.
            host.tick(1);
            VoidStationScreen screen = assertInstanceOf(VoidStationScreen.class, mc.f_91080_);
            ClientBoot.click(screen.getGuiLeft() + 270, screen.getGuiTop() + 100, 0); // Max
            ClientBoot.click(screen.getGuiLeft() + 200, screen.getGuiTop() + 120, 0); // Craft
            host.tick(1);
            // Two crafts of eight void cables each add up to 16 in the player's inventory.
            assertEquals(16, player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ModBlocks.VOID_CABLE.get().m_5456_())).mapToInt(ItemStack::m_41613_).sum(), "Max then Craft makes both crafts");
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_150109_().m_6836_(9, ItemStack.f_41583_);
            player.m_150109_().m_6836_(10, ItemStack.f_41583_);
            // Any void cables the crafts left in the inventory are removed so later tests don't
            // count them.
            player.m_150109_().f_35974_.replaceAll(s -> s.m_150930_(ModBlocks.VOID_CABLE.get().m_5456_()) ? ItemStack.f_41583_ : s);
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    private static void click(Minecraft mc, VoidStationMenu menu, int slot, ClickType type)
    {
        // The click goes through the client's game mode with the menu's container id and button 0,
        // the same way a real mouse click reaches the server.
        mc.f_91072_.m_171799_(menu.f_38840_, slot, 0, type, mc.f_91074_);
    }

    /**
     * Adds up the counts of every stack of the given item across the station's 81 input slots, the
     * 9x9 grid.
     */
    private static int countInInputs(VoidStationEntity station, net.minecraft.world.item.Item item)
    {
        int count = 0;
        for (int i = 0; i < 81; i++)
            if (station.automation().input.getStackInSlot(i).m_150930_(item)) count += station.automation().input.getStackInSlot(i).m_41613_();
        return count;
    }
}
