/*
 * Tests the lathe processing machine through the client. Using the block opens its menu and
 * screen, slots are clicked and buttons pressed by container id, and item and energy capabilities
 * are read from the block entity. The first test moves steel bars from the player's inventory into
 * the input and powers the lathe until output appears. The second checks which items the top item
 * handler accepts before and after the recipe filter button is pressed. Both tests move the player
 * next to the lathe, then close the screen and restore the position in finally blocks.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.ProcessingMachineEntity;
import net.soltatra.chaosmod.machine.ProcessingMachineMenu;
import net.soltatra.chaosmod.machine.ProcessingMachineScreen;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** Using a lathe opens its menu and screen; two steel bars shift-clicked in and powered become two steel rods. */
class ProcessingMachineTest
{
    @Test
    void latheTurnsShiftClickedBarsIntoRods()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        Vec3 home = player.m_20182_();
        BlockPos pos = new BlockPos(6160, 64, 6000);
        host.overworld().m_7731_(pos, ModBlocks.LATHE.get().m_49966_(), 3);
        ProcessingMachineEntity lathe = (ProcessingMachineEntity) host.overworld().m_7702_(pos);
        // Stands the player about two and a half blocks from the lathe so the client's use reaches
        // it.
        player.m_6021_(6160.5, 64, 6002.5);
        // Two bars go in inventory slot 9, which the shift-click below reaches as menu slot 0.
        player.m_150109_().m_6836_(9, new ItemStack(ModItems.STEEL_BAR.get(), 2));
        try
        {
            // The use must succeed and leave both the server menu and the client screen open.
            assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
            ProcessingMachineMenu menu = assertInstanceOf(ProcessingMachineMenu.class, player.f_36096_);
            assertInstanceOf(ProcessingMachineScreen.class, mc.f_91080_);
            mc.f_91072_.m_171799_(menu.f_38840_, 0, 0, ClickType.QUICK_MOVE, mc.f_91074_); // menu slot 0 = inventory slot 9
            // Machine slot 0 is the first input and must hold both bars.
            assertEquals(2, lathe.getItemHandler().getStackInSlot(0).m_41613_(), "the bars went into the first input");
            IEnergyStorage energy = lathe.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new);
            // Adds 1,000 energy each tick for up to 300 ticks and stops once output slot 3 holds
            // something.
            for (int tick = 0; tick < 300 && lathe.getItemHandler().getStackInSlot(3).m_41619_(); tick++)
            {
                energy.receiveEnergy(1_000, false);
                host.tick(1);
            }
            ItemStack out = lathe.getItemHandler().getStackInSlot(3);
            assertTrue(out.m_150930_(ModItems.STEEL_ROD.get()) && out.m_41613_() == 2, "two steel rods out: " + out);
            // The input is drained: both bars turned into the two rods.
            assertTrue(lathe.getItemHandler().getStackInSlot(0).m_41619_());
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    @Test
    void recipeFilterRefusesInputsOfOtherRecipes()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = LivePlayer.of(host);
        Vec3 home = player.m_20182_();
        BlockPos pos = new BlockPos(12070, 64, 12000);
        host.overworld().m_7731_(pos, ModBlocks.LATHE.get().m_49966_(), 3);
        ProcessingMachineEntity lathe = (ProcessingMachineEntity) host.overworld().m_7702_(pos);
        // Every insert below passes true as the simulate flag, so these checks never change the
        // lathe's contents.
        IItemHandler top = lathe.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new);
        player.m_6021_(12070.5, 64, 12002.5);
        host.tick(1);
        try
        {
            assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
            ProcessingMachineMenu menu = assertInstanceOf(ProcessingMachineMenu.class, player.f_36096_);
            // Button id 0 is not one this menu handles, so it returns false.
            assertFalse(menu.m_6366_(player, 0), "an unknown button is refused");
            // A flux crystal comes back whole from input slot 0, with a remainder count of 1.
            assertEquals(1, top.insertItem(0, new ItemStack(ModItems.FLUX_CRYSTAL.get()), true).m_41613_(), "flux never goes into an input");
            assertTrue(top.insertItem(0, new ItemStack(Items.f_42410_), true).m_41619_(), "without the filter any input is taken");
            // Button 1, sent through the client, turns the filter on.
            mc.f_91072_.m_105208_(menu.f_38840_, 1);
            assertTrue(lathe.isFilterEnabled(), "the filter button switched it on");
            // The wanted item is a copy of the first stack listed by the first ingredient of the
            // filter recipe.
            ItemStack wanted = ProcessingMachineEntity.getRecipeIngredients(lathe.getFilterRecipe()).get(0).m_43908_()[0].m_41777_();
            // With the filter on, the same item that was taken before now comes back whole.
            assertEquals(1, top.insertItem(0, new ItemStack(Items.f_42410_), true).m_41613_(), "the filter refuses what its recipe does not take");
            assertTrue(top.insertItem(0, wanted, true).m_41619_(), "and takes its recipe's input: " + wanted);
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
