/*
 * Two tests drive a gravitational storage interface set into the overworld, reaching it through
 * the item handler it gives for a side. The first opens the menu with a block use and shift-clicks
 * an empty cube from the inventory into the reservoir. It then feeds items from the top and checks
 * the stored amount, the input rate the ticking entity counts over a 20-tick window, and the line
 * the client screen draws. The second puts a cube straight into the reservoir, sets one side to
 * input and one to output, and checks that each side only lets items pass its own way.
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
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.block.entity.IOSide;
import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.compression.CompressionContent;
import net.soltatra.chaosmod.compression.GravitationalStorageInterfaceEntity;
import net.soltatra.chaosmod.compression.GravitationalStorageInterfaceMenu;
import net.soltatra.chaosmod.compression.client.GravitationalStorageInterfaceScreen;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** The storage interface opens its menu; a cube shift-clicked into its reservoir stores ingots fed from a side, and the ticking entity reports the input rate, which the client screen shows. */
class GravitationalStorageInterfaceTest
{
    @Test
    void reservoirStoresFedItemsAndCountsRate()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        Vec3 home = player.m_20182_();
        // Each test uses its own coordinates, so the blocks the tests place do not land on one
        // another.
        BlockPos pos = new BlockPos(6200, 64, 6000);
        host.overworld().m_7731_(pos, CompressionContent.INTERFACE_BLOCK.get().m_49966_(), 3);
        GravitationalStorageInterfaceEntity storage = (GravitationalStorageInterfaceEntity) host.overworld().m_7702_(pos);
        // Puts the player beside the block for the block use below; the finally block passes the
        // saved home coordinates back the same way.
        player.m_6021_(6200.5, 64, 6002.5);
        // A cube with no item and a stored amount of 0 goes into inventory slot 9, the slot the
        // quick move below takes from.
        player.m_150109_().m_6836_(9, CompressedMatterItem.create(null, 1, 0));
        try
        {
            // The block use must be accepted before the open menu and screen are checked.
            assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
            GravitationalStorageInterfaceMenu menu = assertInstanceOf(GravitationalStorageInterfaceMenu.class, player.f_36096_);
            assertInstanceOf(GravitationalStorageInterfaceScreen.class, mc.f_91080_);
            IItemHandler items = storage.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new);
            // With no cube in the reservoir, insertItem hands back all ten as the remainder, so
            // its count is 10.
            assertEquals(10, items.insertItem(0, new ItemStack(Items.f_42416_, 10), false).m_41613_(), "no cube, nothing stored");
            host.tick(1); // opens a 20-tick rate window
            mc.f_91072_.m_171799_(menu.f_38840_, 1, 0, ClickType.QUICK_MOVE, mc.f_91074_); // menu slot 1 = inventory slot 9
            assertTrue(CompressedMatterItem.isCompressedMatter(storage.getReservoirStack()), "the cube sits in the reservoir");
            // The empty cube takes the first kind it is offered; an empty remainder means all ten
            // went in.
            assertTrue(items.insertItem(0, new ItemStack(Items.f_42416_, 10), false).m_41619_());
            // Once the cube holds the first kind, all five of the other kind come back unused.
            assertEquals(5, items.insertItem(0, new ItemStack(Items.f_42417_, 5), false).m_41613_(), "an iron cube takes no gold");
            // Twenty ticks close the window opened by the single tick above, so only the ten
            // accepted count toward the rate and the five refused do not.
            host.tick(20);
            assertEquals(10L, CompressedMatterItem.getStoredAmount(storage.getReservoirStack()));
            assertEquals(10L, storage.getInRate(), "ten in during the window");
            // Ten items in a 20-tick window is ten in one second at 20 ticks per second, and
            // nothing was taken out, which gives "+10/s  -0/s".
            assertTrue(ClientBoot.renderScreen(0, 0).hostTexts().contains("+10/s  -0/s"), "the client screen shows the counted rates");
            // Slot 0 of the side handler reports the ten stored items as its count.
            assertEquals(10, items.getStackInSlot(0).m_41613_());
        }
        finally
        {
            // These run even when an assertion fails, so a later test does not start with this
            // menu open or the player moved.
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    @Test
    void sideModesLimitAutomation()
    {
        Host host = Host.start(true);
        BlockPos pos = new BlockPos(6210, 64, 6000);
        host.overworld().m_7731_(pos, CompressionContent.INTERFACE_BLOCK.get().m_49966_(), 3);
        GravitationalStorageInterfaceEntity storage = (GravitationalStorageInterfaceEntity) host.overworld().m_7702_(pos);
        // The cube goes straight into the reservoir handler here, without the menu.
        storage.getReservoir().setStackInSlot(0, CompressedMatterItem.create(null, 1, 0));
        storage.setSideConfig(Direction.UP, IOSide.INPUT);
        storage.setSideConfig(Direction.DOWN, IOSide.OUTPUT);
        IItemHandler input = storage.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new);
        IItemHandler output = storage.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.DOWN).orElseThrow(AssertionError::new);
        // Ten go in through the top, which is set to input only.
        assertTrue(input.insertItem(0, new ItemStack(Items.f_42416_, 10), false).m_41619_());
        assertTrue(input.extractItem(0, 64, false).m_41619_(), "an input side gives nothing out");
        // All five come back as the remainder, since the bottom is set to output only.
        assertEquals(5, output.insertItem(0, new ItemStack(Items.f_42416_, 5), false).m_41613_(), "an output side takes nothing in");
        // The ten fed in at the top come out at the bottom, so both sides reach the same
        // reservoir.
        assertEquals(10, output.extractItem(0, 64, false).m_41613_());
    }
}
