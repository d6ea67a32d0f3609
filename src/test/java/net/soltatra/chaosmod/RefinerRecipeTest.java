/*
 * Checks generated recipe data through the overworld's recipe manager and through crafting menus
 * built directly on a player's inventory. The first test finds the flux crystal recipe, fills a
 * crafting grid with its pattern, then runs a basic refiner on copper dust, feeding 1000 energy
 * each tick until slot 1 fills. The second places steel bars and a file in a grid and takes the
 * rod by clicking the result slot. It then checks that the file stays in the grid worn and breaks
 * on its last point.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.BasicRefinerRecipe;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Generated data is loaded; a crafting table crafts a mod item; a powered basic refiner turns copper dust into an ingot; the rift level exists. */
class RefinerRecipeTest
{
    @Test
    void generatedRecipesLoadAndRefinerProcessesOne()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        // orElseThrow fails the test if the recipe id is absent from the loaded data.
        CraftingRecipe flux = (CraftingRecipe) level.m_7465_().m_44043_(new ResourceLocation(ChaosMod.MOD_ID, "flux_crystal")).orElseThrow();
        assertEquals(ModItems.FLUX_CRYSTAL.get(), flux.m_8043_(level.m_9598_()).m_41720_());
        // At least one basic refiner recipe must be loaded.
        assertFalse(level.m_7465_().m_44013_(BasicRefinerRecipe.Type.INSTANCE).isEmpty());

        // A crafting table's grid filled with the flux crystal pattern offers its result.
        CraftingMenu table = new CraftingMenu(0, host.client().hostServerPlayer().m_150109_(), ContainerLevelAccess.m_39289_(level, BlockPos.f_121853_));
        // U is an unstable particle and S a stable one, read left to right and top to bottom:
        // corners and centre are U, edges are S.
        String pattern = "USUSUSUSU";
        for (int i = 0; i < 9; i++)
        {
            table.m_38853_(1 + i).m_5852_(new ItemStack(pattern.charAt(i) == 'U' ? ModItems.UNSTABLE_PARTICLE.get() : ModItems.STABLE_PARTICLE.get()));
        }
        // The recipe yields two flux crystals per craft.
        assertEquals(2, table.m_38853_(0).m_7993_().m_41613_());
        assertTrue(table.m_38853_(0).m_7993_().m_150930_(ModItems.FLUX_CRYSTAL.get()));

        BlockPos pos = new BlockPos(60, 80, 60);
        level.m_7731_(pos, ModBlocks.BASIC_REFINER.get().m_49966_(), 3);
        // A null side asks for the handler without naming a face.
        IItemHandler items = level.m_7702_(pos).getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElseThrow(AssertionError::new);
        items.insertItem(0, new ItemStack(ModItems.COPPER_DUST.get()), false);
        var energy = level.m_7702_(pos).getCapability(ForgeCapabilities.ENERGY, null).orElseThrow(AssertionError::new);
        // At most 1000 ticks, 1000 energy each, stopping as soon as output slot 1 is no longer
        // empty.
        for (int tick = 0; tick < 1000 && items.getStackInSlot(1).m_41619_(); tick++)
        {
            energy.receiveEnergy(1000, false);
            host.tick(1);
        }
        assertTrue(items.getStackInSlot(1).m_150930_(Items.f_151052_), "copper ingot out: " + items.getStackInSlot(1));
        // The single dust in slot 0 must be used up.
        assertTrue(items.getStackInSlot(0).m_41619_());
        assertNotNull(host.level(ModDimensions.RIFT_REALITIES_LEVEL_KEY));
    }

    @Test
    void fileRodNeedsStackedBarsAndLeavesTheFileWornInTheGrid()
    {
        Host host = Host.start(true);
        ServerPlayer player = LivePlayer.of(host);
        CraftingMenu table = new CraftingMenu(0, player.m_150109_(), ContainerLevelAccess.m_39289_(host.overworld(), BlockPos.f_121853_));
        // Grid slots 1 and 2 sit side by side in the top row, and slot 3 is the top right corner.
        table.m_38853_(1).m_5852_(new ItemStack(ModItems.STEEL_BAR.get()));
        table.m_38853_(2).m_5852_(new ItemStack(ModItems.STEEL_BAR.get()));
        table.m_38853_(3).m_5852_(new ItemStack(ModItems.FILE.get()));
        assertTrue(table.m_38853_(0).m_7993_().m_41619_(), "bars side by side make nothing");
        // The second bar moves from slot 2 to slot 4, directly under the first bar, which is the
        // layout the recipe needs.
        table.m_38853_(2).m_5852_(ItemStack.f_41583_);
        table.m_38853_(4).m_5852_(new ItemStack(ModItems.STEEL_BAR.get()));
        assertTrue(table.m_38853_(0).m_7993_().m_150930_(ModItems.STEEL_ROD.get()), "one bar above the other: " + table.m_38853_(0).m_7993_());
        // A PICKUP click with button 0 on result slot 0 takes the rod onto the cursor and uses up
        // the ingredients.
        table.m_150399_(0, 0, ClickType.PICKUP, player);
        assertTrue(table.m_142621_().m_150930_(ModItems.STEEL_ROD.get()), "the rod is taken");
        assertTrue(table.m_38853_(1).m_7993_().m_41619_() && table.m_38853_(4).m_7993_().m_41619_(), "both bars are used");
        ItemStack file = table.m_38853_(3).m_7993_();
        assertTrue(file.m_150930_(ModItems.FILE.get()), "the file stays in the grid");
        // One craft adds one point of damage to the file.
        assertEquals(1, file.m_41773_(), "one point worn");
        // Damage is set to one below the maximum, so the next craft's single point breaks the
        // file.
        file.m_41721_(file.m_41776_() - 1);
        table.m_38853_(1).m_5852_(new ItemStack(ModItems.STEEL_BAR.get()));
        table.m_38853_(4).m_5852_(new ItemStack(ModItems.STEEL_BAR.get()));
        // The cursor is emptied so the next pickup starts from an empty cursor rather than onto
        // the first rod.
        table.m_142503_(ItemStack.f_41583_);
        table.m_150399_(0, 0, ClickType.PICKUP, player);
        assertTrue(table.m_142621_().m_150930_(ModItems.STEEL_ROD.get()));
        assertTrue(table.m_38853_(3).m_7993_().m_41619_(), "a file on its last point breaks");
        table.m_142503_(ItemStack.f_41583_);
    }
}
