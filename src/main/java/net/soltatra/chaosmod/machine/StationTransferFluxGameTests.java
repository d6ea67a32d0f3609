/*
 * Game tests for the cost of void station recipe lookup and for flux crystal recovery in
 * RefinerStability. The first test swaps the level's recipe list for a copy with an extra counting
 * recipe, makes bulk grid edits, and checks how many match attempts the station makes. It restores
 * the original list in a finally block. The second test loads stability values from a CompoundTag
 * and refills from a six-slot handler whose slot 2 holds two empowered flux crystals, checking
 * display values and crystal use.
 */
package net.soltatra.chaosmod.machine;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class StationTransferFluxGameTests {
    @GameTest(m_177046_ = "control_test")
    public static void batchTransferDefersMatching(GameTestHelper helper) {
        BlockPos pos = helper.m_177449_(new BlockPos(2, 2, 2));
        helper.m_177100_().m_7731_(pos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        VoidStationEntity station
            = (VoidStationEntity) helper.m_177100_().m_7702_(pos);
        RecipeManager manager = helper.m_177100_().m_7465_();
        List<Recipe<?>> original = List.copyOf(manager.m_44051_());
        // A one-element array lets the anonymous recipe below raise a counter, since locals it
        // captures must be effectively final.
        int[] calls = {0};
        // Counts every match attempt the station makes against the recipe list
        VoidStationRecipe counting = new VoidStationRecipe(NonNullList.m_122780_(81, Ingredient.f_43901_),
            ItemStack.f_41583_, new ResourceLocation("chaosmod", "transfer_count_test")) {
            // Returns false every time, so this recipe never matches and only records that
            // matching was attempted.
            @Override public boolean m_5818_(SimpleContainer input, Level level) {
                calls[0]++;
                return false;
            }
        };
        ArrayList<Recipe<?>> recipes = new ArrayList<>(original);
        recipes.add(counting);
        // Installs original plus the counter; original is an immutable copy, so finally can put it
        // back unchanged even if a check throws.
        manager.m_44024_(recipes);
        try {
            IItemHandlerModifiable grid = (IItemHandlerModifiable) station.getMenuInventory();
            // Fills and then clears all 81 slots, then places two items, a batch of slot edits
            // that must cause no match attempt at all.
            for (int i = 0; i < 81; i++) grid.setStackInSlot(i, new ItemStack(Items.f_42329_));
            for (int i = 0; i < 81; i++) grid.setStackInSlot(i, ItemStack.f_41583_);
            grid.setStackInSlot(70, new ItemStack(Items.f_42647_));
            grid.setStackInSlot(79, new ItemStack(Items.f_42647_));
            helper.m_246336_(calls[0] == 0, "Bulk slot edits must not scan recipes per slot");

            // Changing the automation input and reading the preview must together cost exactly one
            // call to the counting recipe.
            station.automation().input.setStackInSlot(0, new ItemStack(Items.f_42647_, 2));
            helper.m_246336_(station.previewResult().m_150930_(Items.f_42398_),
                "Final transferred recipe resolves correctly");
            helper.m_246336_(calls[0] == 1, "One full lookup for the whole batch");

            // After both grid items are removed, takeResult must be empty rather than crafting
            // from the earlier preview.
            grid.setStackInSlot(79, ItemStack.f_41583_);
            grid.setStackInSlot(70, ItemStack.f_41583_);
            helper.m_246336_(station.takeResult().m_41619_(),
                "Stale preview cannot craft after ingredient removal");
        } finally {
            manager.m_44024_(original);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void empoweredFluxRecovery(GameTestHelper helper) {
        ItemStackHandler items = new ItemStackHandler(6);
        RefinerStability state = new RefinerStability();
        CompoundTag tag = new CompoundTag();
        // Starts at 10000; refill with argument 5 must return true and display must then read
        // 3300.
        tag.m_128405_("refinerStability", 10000);
        state.load(tag);

        items.setStackInSlot(2, new ItemStack(ModItems.EMPOWERED_FLUX_CRYSTAL.get(), 2));
        helper.m_246336_(state.refill(5, items) && state.display() == 3300,
            "Zenith gains 8x normal recovery");

        // Reloading with 1 reuses the same tag and state, and refill with argument 0 must now
        // return false.
        tag.m_128405_("refinerStability", 1);
        state.load(tag);
        helper.m_246336_(!state.refill(0, items), "Full-bar crystal waits until depletion");
        // process with arguments 0 and 100 must leave the state not depleted with display 10000,
        // and slot 2, which started with two crystals, must end empty.
        state.process(0, items, 100);
        helper.m_246336_(!state.depleted() && state.display() == 10000,
            "Full-bar crystal prevents failure in the depletion tick");
        helper.m_246336_(items.getStackInSlot(2).m_41619_(), "Exactly one crystal consumed per refill");
        helper.m_177412_();
    }
}
