/*
 * Game tests for the void station's recursive crafting planner and its automation. Planner tests
 * build small VoidStationRecipe chains with recipe() and call StationCraftPlan.build against an
 * ItemStackHandler. They compare the serialized stock before and after to prove that planning
 * consumes nothing, and one test replays the steps through StationCraftPlan.transaction, feeding
 * each remaining() into the next step. Automation tests place a station with station(), add
 * recipes to the level's recipe manager, load patterns and input, and call tick() directly, saving
 * and reloading between ticks. Tests that change the recipe manager put its original list back in
 * a finally block.
 */
package net.soltatra.chaosmod.machine;

import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.StationCraftPlan;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.custom.VoidRecipePatternItem;
import net.soltatra.chaosmod.network.packet.StationManualCraftC2S;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class StationRecursiveGameTests {
    /**
     * Places ModBlocks.VOID_STATION at local position (2, 2, 2) through the helper, then casts
     * what the helper returns for that position. The cast throws ClassCastException if the entity
     * there is not a VoidStationEntity.
     */
    private static VoidStationEntity station(GameTestHelper helper) {
        BlockPos p = new BlockPos(2, 2, 2);

        helper.m_177245_(p, ModBlocks.VOID_STATION.get());

        return (VoidStationEntity) helper.m_177347_(p);
    }

    /**
     * Fills all 81 ingredient positions with Ingredient.f_43901_, then sets the first input.length
     * positions, in order, to accept exactly one given item each. For example, recipe("x", out, A,
     * B) sets positions 0 and 1 and leaves 2..80 as filler. More than 81 inputs would make set()
     * throw. The id always goes in the "chaosmod" namespace.
     */
    private static VoidStationRecipe recipe(
            String id,
            net.minecraft.world.item.ItemStack output,
            net.minecraft.world.item.Item... input
    ) {
        net.minecraft.core.NonNullList<Ingredient> ingredients =
                net.minecraft.core.NonNullList.m_122780_(81, Ingredient.f_43901_);

        for (int i = 0; i < input.length; i++) {
            ingredients.set(i, Ingredient.m_43929_(input[i]));
        }

        return new VoidStationRecipe(ingredients, output, new net.minecraft.resources.ResourceLocation("chaosmod", id));
    }

    @GameTest(m_177046_ = "control_test")
    public static void recursiveSharedIngredientsAndSurplus(GameTestHelper helper) {
        // wire turns one f_42417_ into four f_42587_, and both component and finalRecipe draw on
        // f_42587_ and f_42451_ again. The chain therefore shares inputs across levels and leaves
        // surplus behind.
        VoidStationRecipe wire =
                recipe("test_wire", new net.minecraft.world.item.ItemStack(Items.f_42587_, 4), Items.f_42417_);
        VoidStationRecipe component =
                recipe("test_component", new net.minecraft.world.item.ItemStack(Items.f_42351_), Items.f_42587_, Items.f_42451_);
        VoidStationRecipe finalRecipe =
                recipe("test_final", new net.minecraft.world.item.ItemStack(Items.f_42350_), Items.f_42351_, Items.f_42587_, Items.f_42451_);

        net.minecraftforge.items.ItemStackHandler stock =
                new net.minecraftforge.items.ItemStackHandler(81);

        // Stock is exactly enough for the chain. The one f_42417_ becomes 4 f_42587_. component
        // uses 1 of those plus 1 f_42451_. finalRecipe uses the component, 1 more f_42587_ and the
        // second f_42451_. That leaves 4 - 1 - 1 = 2 f_42587_.
        stock.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42417_));
        stock.setStackInSlot(1, new net.minecraft.world.item.ItemStack(Items.f_42451_, 2));

        // The snapshot is taken before build() so the check below can show that planning leaves
        // the stock handler's contents unchanged.
        net.minecraft.nbt.CompoundTag before = stock.serializeNBT();
        StationCraftPlan planner = new StationCraftPlan(helper.m_177100_(), List.of(wire, component, finalRecipe));

        // Asks for one finalRecipe; three steps are expected, one per recipe level.
        List<StationCraftPlan.Step> plan = planner.build(finalRecipe, stock, 1);

        helper.m_246336_(plan.size() == 3 && stock.serializeNBT().equals(before), "Full multi-level plan consumes nothing");

        // Runs the plan in order against a changing stock, each Transaction computed from the
        // previous step's remaining() handler. The last argument is true for every step that is
        // not terminal. The check after the call requires a non-null Transaction for each step in
        // the order build() gave.
        for (StationCraftPlan.Step step : plan) {
            StationCraftPlan.Transaction tx = StationCraftPlan.transaction(
                    step.recipe(),
                    step.grid(),
                    stock,
                    helper.m_177100_(),
                    !step.terminal()
            );

            helper.m_246336_(tx != null, "Ordered step can execute");

            // Reassigning stock makes the next step see this step's outputs and what it used up.
            stock = tx.remaining();
        }

        int nuggets = 0;

        // Counts f_42587_ over all 81 slots of the final stock. Two are expected: four made by
        // wire, one used by component, one used by finalRecipe.
        for (int i = 0; i < 81; i++) {
            if (stock.getStackInSlot(i).m_150930_(Items.f_42587_)) {
                nuggets += stock.getStackInSlot(i).m_41613_();
            }
        }

        helper.m_246336_(nuggets == 2, "Multi-output surplus and shared inputs accounted once");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void cyclesAndInsufficientChainAreAtomic(GameTestHelper helper) {
        // Two recipes that each need the other's output, checked against an empty stock. Planning
        // cycleA leads to cycleB and back again, so build() must return an empty plan rather than
        // keep expanding.
        VoidStationRecipe cycleA = recipe("cycle_a", new net.minecraft.world.item.ItemStack(Items.f_42415_), Items.f_42616_);
        VoidStationRecipe cycleB = recipe("cycle_b", new net.minecraft.world.item.ItemStack(Items.f_42616_), Items.f_42415_);
        net.minecraftforge.items.ItemStackHandler stock =
                new net.minecraftforge.items.ItemStackHandler(81);

        net.minecraft.nbt.CompoundTag before = stock.serializeNBT();

        helper.m_246336_(new StationCraftPlan(helper.m_177100_(), List.of(cycleA, cycleB))
                .build(cycleA, stock, 1)
                .isEmpty(), "Cycle rejected");

        // An incomplete chain. middle can use the f_42417_ put in slot 0, but end also needs
        // f_42451_, which neither the stock nor the library supplies.
        VoidStationRecipe middle =
                recipe("chain_middle", new net.minecraft.world.item.ItemStack(Items.f_42587_, 4), Items.f_42417_);
        VoidStationRecipe end =
                recipe("chain_end", new net.minecraft.world.item.ItemStack(Items.f_42415_), Items.f_42587_, Items.f_42451_);

        stock.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42417_));

        // Takes a new snapshot after slot 0 was filled, so the comparison covers only what build()
        // does.
        before = stock.serializeNBT();

        // An empty plan and an unchanged stock are both required. The reachable first step must
        // not spend the f_42417_ when the chain as a whole cannot finish.
        helper.m_246336_(new StationCraftPlan(helper.m_177100_(), List.of(middle, end))
                .build(end, stock, 1)
                .isEmpty() && before.equals(stock.serializeNBT()), "Incomplete chain cannot consume available intermediate materials");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void alternativesAndSpace(GameTestHelper helper) {
        net.minecraft.core.NonNullList<Ingredient> ingredients =
                net.minecraft.core.NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Position 0 accepts f_42416_ or f_42417_, while position 1 accepts only f_42416_. With
        // one of each in stock, the only fitting assignment is f_42417_ to position 0 and f_42416_
        // to position 1. Giving position 0 the f_42416_ would leave position 1 unmet.
        ingredients.set(0, Ingredient.m_43929_(Items.f_42416_, Items.f_42417_));
        ingredients.set(1, Ingredient.m_43929_(Items.f_42416_));

        VoidStationRecipe alternatives = new VoidStationRecipe(
                ingredients,
                new net.minecraft.world.item.ItemStack(Items.f_42415_),
                new net.minecraft.resources.ResourceLocation("chaosmod", "recursive_alternatives")
        );

        net.minecraftforge.items.ItemStackHandler stock =
                new net.minecraftforge.items.ItemStackHandler(81);

        stock.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42417_));
        stock.setStackInSlot(1, new net.minecraft.world.item.ItemStack(Items.f_42416_));

        // The library is empty, so a one-step plan means the direct craft was found with that
        // assignment.
        helper.m_246336_(new StationCraftPlan(helper.m_177100_(), List.of())
                .build(alternatives, stock, 1)
                .size() == 1, "Overlapping alternatives preserve exact ingredient");

        // Fills all 81 slots with 64 f_42594_ each, then sets slot 0 to 64 f_42417_. No main slot
        // is left free for middle's four f_42587_.
        for (int i = 0; i < 81; i++) {
            stock.setStackInSlot(i, new net.minecraft.world.item.ItemStack(Items.f_42594_, 64));
        }

        stock.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42417_, 64));

        VoidStationRecipe middle =
                recipe("space_middle", new net.minecraft.world.item.ItemStack(Items.f_42587_, 4), Items.f_42417_);
        VoidStationRecipe end =
                recipe("space_end", new net.minecraft.world.item.ItemStack(Items.f_42415_), Items.f_42587_);

        // Two steps, middle then end, are still expected with the main inventory full. The planner
        // must therefore hold the intermediate outside those 81 slots.
        helper.m_246336_(new StationCraftPlan(helper.m_177100_(), List.of(middle))
                .build(end, stock, 1)
                .size() == 2, "Full main inventory does not block internal intermediates");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void migrationOverflowAndGhostSafety(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        net.minecraft.nbt.CompoundTag tag = be.m_187482_();

        // Removing "StationInventoryVersion" from a freshly saved tag makes the load below treat
        // the tag as the unversioned, older layout.
        tag.m_128473_("StationInventoryVersion");

        // The old-style grid has 82 slots, and its first 81 get 64 f_42415_ each. The automation
        // input is filled before save() is called, so the "VoidAutomation" tag carries a fully
        // occupied input. The grid items have no room in input and must end up in overflow.
        net.minecraftforge.items.ItemStackHandler grid =
                new net.minecraftforge.items.ItemStackHandler(82);

        for (int i = 0; i < 81; i++) {
            grid.setStackInSlot(i, new net.minecraft.world.item.ItemStack(Items.f_42415_, 64));
            be.automation().input.setStackInSlot(i, new net.minecraft.world.item.ItemStack(Items.f_42616_, 64));
        }

        tag.m_128365_("inventory", grid.serializeNBT());
        tag.m_128365_("VoidAutomation", be.automation().save());

        // Load, then onLoad, the order used for every reload in these tests.
        be.m_142466_(tag);
        be.onLoad();

        net.minecraft.nbt.CompoundTag saved = be.m_187482_();
        // Reads the "Overflow" list with element type 10, the NBT compound tag type, which matches
        // the cast of each element to CompoundTag below.
        net.minecraft.nbt.ListTag excess =
                saved.m_128469_("VoidAutomation").m_128437_("Overflow", 10);

        // Sums the stack counts of every overflow entry. Expected: 81 slots × 64 = 5184, so no old
        // grid item may be dropped.
        int total = 0;

        for (net.minecraft.nbt.Tag element : excess) {
            total += net.minecraft.world.item.ItemStack.m_41712_((net.minecraft.nbt.CompoundTag) element).m_41613_();
        }

        helper.m_246336_(total == 5184, "All old grid overflow preserved");

        // A fresh entity at the same position and state is given the test level, then loads the
        // already migrated tag. This checks that a second load does not migrate the grid again and
        // append its items a second time.
        VoidStationEntity copy = new VoidStationEntity(be.m_58899_(), be.m_58900_());

        copy.m_142339_(helper.m_177100_());
        copy.m_142466_(saved);
        copy.onLoad();

        // ListTag equality compares entries, so an overflow entry that is duplicated, dropped or
        // changed fails this check.
        helper.m_246336_(copy.m_187482_()
                .m_128469_("VoidAutomation")
                .m_128437_("Overflow", 10)
                .equals(excess), "Reload cannot migrate ghost items twice");

        // The reloaded automation must still offer nine pattern slots after migration.
        helper.m_246336_(copy.automation().patterns.getSlots() == 9, "Nine patterns preserved");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void queuePersistsPausesAndCancels(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        net.soltatra.chaosmod.block.entity.VoidAutomation auto = be.automation();
        net.minecraft.world.item.crafting.RecipeManager manager =
                helper.m_177100_().m_7465_();

        // original is an unmodifiable copy of the manager's recipes, taken before middle and end
        // are added. The finally block puts it back even if an assertion throws.
        List<net.minecraft.world.item.crafting.Recipe<?>> original = List.copyOf(manager.m_44051_());
        VoidStationRecipe middle =
                recipe("queue_middle", new net.minecraft.world.item.ItemStack(Items.f_42587_, 4), Items.f_42417_);
        VoidStationRecipe end =
                recipe("queue_end", new net.minecraft.world.item.ItemStack(Items.f_42415_), Items.f_42587_);
        java.util.ArrayList<net.minecraft.world.item.crafting.Recipe<?>> recipes = new java.util.ArrayList<>(original);

        recipes.add(middle);
        recipes.add(end);
        manager.m_44024_(recipes);

        try {
            // Inserts the automation module into module slot 0 for real (simulate flag false)
            // before the patterns and input are set.
            be.getModuleInventory().insertItem(
                    0,
                    new net.minecraft.world.item.ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()),
                    false
            );

            // Pattern slot 0 holds end and slot 8 holds its dependency, middle. Input holds one
            // f_42417_, enough for middle's four f_42587_, of which end needs one.
            auto.patterns.setStackInSlot(0, VoidRecipePatternItem.encode(end, helper.m_177100_()));
            auto.patterns.setStackInSlot(8, VoidRecipePatternItem.encode(middle, helper.m_177100_()));
            auto.input.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42417_));
            // mode 0, stock 1, enabled, then one tick. Afterwards the automation is busy with one
            // step left, meaning middle has run and end is pending.
            auto.mode = 0;
            auto.stock = 1;
            auto.enabled = true;
            auto.tick();
            helper.m_246336_(auto.busy() && auto.remainingSteps() == 1, "Intermediate executes before final");
            // auto was fetched before the reload and is still used after it. These checks
            // therefore rely on loading the entity to refill the same automation object.
            net.minecraft.nbt.CompoundTag saved = be.m_187482_();

            be.m_142466_(saved);
            be.onLoad();
            // action(18) must be refused, returning false, while the queue is active.
            helper.m_246336_(auto.busy() && !auto.action(18), "Queue survives reload and locks pattern selection");

            net.minecraftforge.items.IItemHandler cap = auto.capability();

            // A real extract of up to 64 through the exposed capability must return an empty
            // stack, because the pending end step has claimed the intermediate.
            helper.m_246336_(cap.extractItem(0, 64, false).m_41619_(), "Reserved intermediate cannot leave through pipes");

            ((net.minecraftforge.items.IItemHandlerModifiable) be.getFinishedInventory()).setStackInSlot(
                    0,
                    new net.minecraft.world.item.ItemStack(Items.f_42329_, 64)
            );

            // Finished slot 0 now holds 64 of f_42329_, a different item, so end's output has
            // nowhere to go. The input snapshot shows the tick did not spend the reserved
            // intermediate.
            net.minecraft.nbt.CompoundTag before = auto.input.serializeNBT();

            auto.tick();
            helper.m_246336_(auto.busy() && auto.input.serializeNBT().equals(before), "Full output pauses without consuming intermediate");

            ((net.minecraftforge.items.IItemHandlerModifiable) be.getFinishedInventory()).setStackInSlot(
                    0,
                    net.minecraft.world.item.ItemStack.f_41583_
            );

            // With finished slot 0 emptied, the pending step runs. Afterwards the automation is
            // idle and disabled, with end's f_42415_ in finished slot 0.
            auto.tick();

            helper.m_246336_(!auto.busy()
                    && !auto.enabled
                    && be.getFinishedInventory().getStackInSlot(0).m_150930_(Items.f_42415_), "Resume completes exactly once");

            // cancel() on the finished queue must leave the surplus in input slot 0: 4 f_42587_
            // made, 1 used by end, 3 left.
            auto.cancel();
            helper.m_246336_(auto.input.getStackInSlot(0).m_41613_() == 3, "Cancelling preserves leftover intermediates");
        } finally {
            manager.m_44024_(original);
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void specialManualRecipeKeepsItemData(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        // Two f_42385_ stacks receive m_41721_ values of 200 and 180. The result check later
        // compares m_41773_ against 180.
        net.minecraft.world.item.ItemStack first = new net.minecraft.world.item.ItemStack(Items.f_42385_);
        net.minecraft.world.item.ItemStack second = new net.minecraft.world.item.ItemStack(Items.f_42385_);

        first.m_41721_(200);
        second.m_41721_(180);
        // The two stacks are given only to ghost() while the input is still empty, so takeResult()
        // must come back empty.
        be.ghost(0, first);
        be.ghost(1, second);

        helper.m_246336_(be.takeResult().m_41619_(), "Repair ghosts cannot create a free tool");

        // The same stacks placed in input slots 0 and 1 become real materials. The result must be
        // an f_42385_ whose m_41773_ is below 180, and both input slots must end up empty.
        be.automation().input.setStackInSlot(0, first);
        be.automation().input.setStackInSlot(1, second);

        net.minecraft.world.item.ItemStack result = be.takeResult();

        helper.m_246336_(result.m_150930_(Items.f_42385_) && result.m_41773_() < 180, "Special manual repair recipe uses real damaged tools");
        helper.m_246336_(be.automation().input.getStackInSlot(0).m_41619_()
                && be.automation().input.getStackInSlot(1).m_41619_(), "Both tools consumed exactly once");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void dependencyDoesNotStealSharedAlternative(GameTestHelper helper) {
        net.minecraft.core.NonNullList<Ingredient> ingredients =
                net.minecraft.core.NonNullList.m_122780_(81, Ingredient.f_43901_);

        // intermediate accepts f_42416_ or f_42417_ at position 0, while root needs intermediate's
        // f_42351_ plus an f_42416_ of its own. With one of each in stock, the dependency must
        // take the f_42417_. Taking the f_42416_ would leave root short.
        ingredients.set(0, Ingredient.m_43929_(Items.f_42416_, Items.f_42417_));

        VoidStationRecipe intermediate = new VoidStationRecipe(
                ingredients,
                new net.minecraft.world.item.ItemStack(Items.f_42351_),
                new net.minecraft.resources.ResourceLocation("chaosmod", "shared_alternative")
        );

        VoidStationRecipe root =
                recipe("shared_root", new net.minecraft.world.item.ItemStack(Items.f_42415_), Items.f_42351_, Items.f_42416_);
        net.minecraftforge.items.ItemStackHandler stock =
                new net.minecraftforge.items.ItemStackHandler(81);

        stock.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42416_));
        stock.setStackInSlot(1, new net.minecraft.world.item.ItemStack(Items.f_42417_));

        List<StationCraftPlan.Step> plan = new StationCraftPlan(helper.m_177100_(), List.of(intermediate))
                .build(root, stock, 1);

        // plan.get(0) is the dependency step, and its grid position 0 must hold the f_42417_.
        helper.m_246336_(plan.size() == 2 && plan.get(0).grid().m_8020_(0).m_150930_(Items.f_42417_), "Dependency preserves iron needed by parent recipe");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void fullInventoryBufferReservationReloadAndRecovery(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        net.soltatra.chaosmod.block.entity.VoidAutomation auto = be.automation();
        net.minecraft.world.item.crafting.RecipeManager manager =
                helper.m_177100_().m_7465_();

        List<net.minecraft.world.item.crafting.Recipe<?>> original = List.copyOf(manager.m_44051_());
        VoidStationRecipe middle =
                recipe("buffer_wire", new net.minecraft.world.item.ItemStack(Items.f_42587_, 4), Items.f_42417_);
        VoidStationRecipe end =
                recipe("buffer_final", new net.minecraft.world.item.ItemStack(Items.f_42415_), Items.f_42587_, Items.f_42451_);
        java.util.ArrayList<net.minecraft.world.item.crafting.Recipe<?>> recipes = new java.util.ArrayList<>(original);

        recipes.add(middle);
        recipes.add(end);
        manager.m_44024_(recipes);

        try {
            be.getModuleInventory().insertItem(
                    0,
                    new net.minecraft.world.item.ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()),
                    false
            );

            // end goes in pattern slot 0 and middle in slot 1. All input slots get 64 f_42594_
            // before slots 0 and 1 receive 64 f_42417_ and 64 f_42451_. No input slot is left free
            // for middle's output.
            auto.patterns.setStackInSlot(0, VoidRecipePatternItem.encode(end, helper.m_177100_()));
            auto.patterns.setStackInSlot(1, VoidRecipePatternItem.encode(middle, helper.m_177100_()));

            for (int i = 0; i < 81; i++) {
                auto.input.setStackInSlot(i, new net.minecraft.world.item.ItemStack(Items.f_42594_, 64));
            }

            auto.input.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42417_, 64));
            auto.input.setStackInSlot(1, new net.minecraft.world.item.ItemStack(Items.f_42451_, 64));
            auto.mode = 0;
            auto.stock = 1;
            auto.enabled = true;

            // One tick runs middle, using one f_42417_ (64 - 1 = 63) and leaving one step. Its
            // four f_42587_ must therefore sit in the internal buffer.
            auto.tick();
            helper.m_246336_(auto.remainingSteps() == 1
                    && auto.input.getStackInSlot(0).m_41613_() == 63, "Full inventory produces intermediate internally");

            // A simulated extract from slot 1 yields 63 of the 64 f_42451_, because one is
            // reserved for end.
            helper.m_246336_(auto.input.extractItem(1, 64, true).m_41613_() == 63, "Reserved redstone cannot be extracted");

            // One f_42417_ goes in through the capability before saving, so the saved state
            // includes an insert made during the active plan.
            auto.capability().insertItem(0, new net.minecraft.world.item.ItemStack(Items.f_42417_), false);
            net.minecraft.nbt.CompoundTag saved = be.m_187482_();

            be.m_142466_(saved);
            be.onLoad();
            // After reload the reservation still leaves 63 extractable. The capability reports 82
            // slots, so the nine buffer slots are not exposed.
            helper.m_246336_(auto.input.extractItem(1, 64, true).m_41613_() == 63
                    && auto.capability().getSlots() == 82, "Reservation persists; buffer is not exposed");

            ((net.minecraftforge.items.IItemHandlerModifiable) be.getFinishedInventory()).setStackInSlot(
                    0,
                    new net.minecraft.world.item.ItemStack(Items.f_42329_, 64)
            );

            // With finished slot 0 occupied by 64 f_42329_, the tick must not run end, and one
            // step stays pending.
            auto.tick();
            helper.m_246336_(auto.remainingSteps() == 1, "Full output pauses before final consumption");

            ((net.minecraftforge.items.IItemHandlerModifiable) be.getFinishedInventory()).setStackInSlot(
                    0,
                    net.minecraft.world.item.ItemStack.f_41583_
            );

            // Once finished slot 0 is emptied, end runs: f_42415_ appears there and slot 1 drops
            // from 64 to 63. The earlier 63 came from simulated extracts, so the slot still held
            // 64 until now.
            auto.tick();

            helper.m_246336_(be.getFinishedInventory().getStackInSlot(0).m_150930_(Items.f_42415_)
                    && auto.input.getStackInSlot(1).m_41613_() == 63, "Final consumes exactly its reserved ingredient");

            // Three f_42587_ remain (4 made, 1 used). Input is full and finished slot 0 holds
            // f_42415_, so the surplus has nowhere to go and the automation stays busy.
            helper.m_246336_(auto.busy(), "Unplaceable surplus retained in bounded recovery");

            // Emptying finished slot 0 lets the next tick move the three f_42587_ there as a
            // single stack.
            be.getFinishedInventory().extractItem(0, 64, false);
            auto.tick();

            helper.m_246336_(!auto.busy()
                    && be.getFinishedInventory().getStackInSlot(0).m_150930_(Items.f_42587_)
                    && be.getFinishedInventory().getStackInSlot(0).m_41613_() == 3, "Recovery resumes without mixing into final output");
        } finally {
            manager.m_44024_(original);
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void bufferCapacityIsAtomicAndContainerRemaindersSurvive(GameTestHelper helper) {
        net.minecraftforge.items.ItemStackHandler stock =
                new net.minecraftforge.items.ItemStackHandler(81);

        java.util.ArrayList<VoidStationRecipe> library = new java.util.ArrayList<>();
        net.minecraft.world.item.Item[] items = {
                Items.f_42415_,
                Items.f_42616_,
                Items.f_42534_,
                Items.f_42451_,
                Items.f_42692_,
                Items.f_151049_,
                Items.f_42749_,
                Items.f_42587_,
                Items.f_42484_,
                Items.f_42413_
        };

        // Ten recipes each turn one f_41905_ into 64 of a different item, and root needs one of
        // each of those ten. The 64 f_41905_ in stock cover all ten inputs. The expected rejection
        // therefore concerns holding ten full 64-item outputs, not missing materials.
        for (int i = 0; i < items.length; i++) {
            library.add(recipe("buffer_limit_" + i, new net.minecraft.world.item.ItemStack(items[i], 64), Items.f_41905_));
        }

        stock.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_41905_, 64));

        VoidStationRecipe root =
                recipe("buffer_limit_root", new net.minecraft.world.item.ItemStack(Items.f_42517_), items);
        net.minecraft.nbt.CompoundTag before = stock.serializeNBT();

        helper.m_246336_(new StationCraftPlan(helper.m_177100_(), library)
                .build(root, stock, 1)
                .isEmpty() && before.equals(stock.serializeNBT()), "Ten distinct full intermediates cannot overflow nine slots or consume resources");

        // milk turns one f_42455_ into f_42516_. The check below expects an f_42446_ to remain
        // afterwards as the container the craft returns.
        VoidStationRecipe milk =
                recipe("buffer_milk", new net.minecraft.world.item.ItemStack(Items.f_42516_), Items.f_42455_);

        stock.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42455_));

        // Plans with an empty library, then runs the single step as a terminal transaction (last
        // argument false) on StationCraftPlan.virtualCopy(stock) rather than on stock itself.
        List<StationCraftPlan.Step> plan = new StationCraftPlan(helper.m_177100_(), List.of()).build(milk, stock, 1);
        StationCraftPlan.Transaction tx = StationCraftPlan.transaction(
                milk,
                plan.get(0).grid(),
                StationCraftPlan.virtualCopy(stock),
                helper.m_177100_(),
                false
        );

        // Slots 81..89 are the internal buffer behind the 81-slot grid
        helper.m_246336_(java.util.stream.IntStream.range(81, 90)
                .anyMatch(slot -> tx.remaining().getStackInSlot(slot).m_150930_(Items.f_42446_)), "Returned container remains in buffer");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void encodedPatternCanBeOverwritten(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        net.soltatra.chaosmod.block.entity.VoidAutomation auto = be.automation();

        // The module is inserted before the pattern library is filled.
        be.getModuleInventory().insertItem(
                0,
                new net.minecraft.world.item.ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()),
                false
        );

        VoidStationRecipe first = recipe("pattern_old", new net.minecraft.world.item.ItemStack(Items.f_42516_), Items.f_41905_);
        VoidStationRecipe next = recipe("pattern_new", new net.minecraft.world.item.ItemStack(Items.f_42517_), Items.f_42516_);
        net.minecraft.world.item.ItemStack old = VoidRecipePatternItem.encode(first, helper.m_177100_());

        // Each of the nine pattern library slots holds old, an encoding of first, so no library
        // slot is free.
        for (int i = 0; i < 9; i++) {
            auto.patterns.setStackInSlot(i, old.m_41777_());
        }

        // Inserting old into blank slot 0 must be fully accepted, leaving an empty remainder.
        // encode(next) must then succeed while the library is full.
        helper.m_246336_(auto.blank.insertItem(0, old, false).m_41619_() && auto.encode(next), "Encoded pattern can be rewritten with all library slots occupied");
        // Blank slot 0 must still hold a single item whose "VoidRecipe" string equals
        // next.m_6423_() as text. This shows the inserted pattern was rewritten rather than a
        // second one added.
        helper.m_246336_(auto.blank.getStackInSlot(0).m_41613_() == 1
                && auto.blank.getStackInSlot(0).m_41783_()
                .m_128461_("VoidRecipe")
                .equals(next.m_6423_().toString()), "Exactly the inserted pattern is overwritten");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void patternRemovalRecoversWithoutUnboundedStorage(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        net.soltatra.chaosmod.block.entity.VoidAutomation auto = be.automation();
        net.minecraft.world.item.crafting.RecipeManager manager =
                helper.m_177100_().m_7465_();

        List<net.minecraft.world.item.crafting.Recipe<?>> original = List.copyOf(manager.m_44051_());
        VoidStationRecipe middle =
                recipe("cancel_buffer_middle", new net.minecraft.world.item.ItemStack(Items.f_42587_, 4), Items.f_42417_);
        VoidStationRecipe end =
                recipe("cancel_buffer_end", new net.minecraft.world.item.ItemStack(Items.f_42415_), Items.f_42587_, Items.f_42451_);
        java.util.ArrayList<net.minecraft.world.item.crafting.Recipe<?>> recipes = new java.util.ArrayList<>(original);

        recipes.add(middle);
        recipes.add(end);
        manager.m_44024_(recipes);

        try {
            be.getModuleInventory().insertItem(
                    0,
                    new net.minecraft.world.item.ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()),
                    false
            );

            // Same setup as the full-inventory test, except mode and stock keep whatever values
            // the automation starts with. After the tick, middle has run and its four f_42587_ are
            // held internally.
            auto.patterns.setStackInSlot(0, VoidRecipePatternItem.encode(end, helper.m_177100_()));
            auto.patterns.setStackInSlot(1, VoidRecipePatternItem.encode(middle, helper.m_177100_()));

            for (int i = 0; i < 81; i++) {
                auto.input.setStackInSlot(i, new net.minecraft.world.item.ItemStack(Items.f_42594_, 64));
            }

            auto.input.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42417_, 64));
            auto.input.setStackInSlot(1, new net.minecraft.world.item.ItemStack(Items.f_42451_, 64));
            auto.enabled = true;
            auto.tick();
            // Adds one f_42417_ back to input slot 0 and fills finished slot 0 with 64 f_42329_,
            // so end cannot complete.
            auto.input.insertItem(0, new net.minecraft.world.item.ItemStack(Items.f_42417_), false);
            ((net.minecraftforge.items.IItemHandlerModifiable) be.getFinishedInventory()).setStackInSlot(
                    0,
                    new net.minecraft.world.item.ItemStack(Items.f_42329_, 64)
            );

            // Removes middle's pattern from slot 1 while its plan is active. The next tick must
            // disable automation, stay busy holding the surplus, and leave no remaining steps. It
            // must also release the f_42451_ reservation so all 64 can be extracted.
            auto.patterns.setStackInSlot(1, net.minecraft.world.item.ItemStack.f_41583_);
            auto.tick();

            helper.m_246336_(!auto.enabled
                    && auto.busy()
                    && auto.remainingSteps() == 0
                    && auto.input.extractItem(1, 64, true).m_41613_() == 64, "Pattern removal cancels and releases reservations while retaining surplus");

            // action(1) must not re-enable automation while the recovery still holds items.
            auto.action(1);
            helper.m_246336_(!auto.enabled, "Cannot start another plan over blocked recovery");
            net.minecraft.nbt.CompoundTag saved = be.m_187482_();

            be.m_142466_(saved);
            be.onLoad();
            // After reload, emptying input slot 10 gives the recovery somewhere to go. The tick
            // must move all four f_42587_ there, none used since end never ran, and end the busy
            // state.
            auto.input.setStackInSlot(10, net.minecraft.world.item.ItemStack.f_41583_);
            auto.tick();

            helper.m_246336_(!auto.busy()
                    && auto.input.getStackInSlot(10).m_150930_(Items.f_42587_)
                    && auto.input.getStackInSlot(10).m_41613_() == 4, "Recovery survives restart and returns exactly four intermediates");
        } finally {
            manager.m_44024_(original);
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void manualCraftUsesOnlyUnreservedIngredients(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        net.soltatra.chaosmod.block.entity.VoidAutomation auto = be.automation();
        net.minecraft.world.item.crafting.RecipeManager manager =
                helper.m_177100_().m_7465_();

        List<net.minecraft.world.item.crafting.Recipe<?>> original = List.copyOf(manager.m_44051_());
        // Here middle makes a single f_42587_. Input holds one f_42417_ and two f_42451_. After
        // the tick middle has run and end has reserved one f_42451_, leaving one free.
        VoidStationRecipe middle =
                recipe("manual_buffer_middle", new net.minecraft.world.item.ItemStack(Items.f_42587_), Items.f_42417_);
        VoidStationRecipe end =
                recipe("manual_buffer_end", new net.minecraft.world.item.ItemStack(Items.f_42415_), Items.f_42587_, Items.f_42451_);
        VoidStationRecipe manual =
                recipe("manual_buffer_free", new net.minecraft.world.item.ItemStack(Items.f_42516_), Items.f_42451_);
        java.util.ArrayList<net.minecraft.world.item.crafting.Recipe<?>> recipes = new java.util.ArrayList<>(original);

        recipes.add(middle);
        recipes.add(end);
        recipes.add(manual);
        manager.m_44024_(recipes);

        try {
            be.getModuleInventory().insertItem(
                    0,
                    new net.minecraft.world.item.ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()),
                    false
            );

            auto.patterns.setStackInSlot(0, VoidRecipePatternItem.encode(end, helper.m_177100_()));
            auto.patterns.setStackInSlot(1, VoidRecipePatternItem.encode(middle, helper.m_177100_()));
            auto.input.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42417_));
            auto.input.setStackInSlot(1, new net.minecraft.world.item.ItemStack(Items.f_42451_, 2));
            auto.mode = 0;
            auto.stock = 1;
            auto.enabled = true;
            auto.tick();
            // The manual recipe needs one f_42451_ and makes f_42516_.
            be.configureRecipe(manual);

            // The first manual craft uses the free f_42451_ and places f_42516_ in finished slot
            // 0. The second must fail and leave the reserved one in input slot 1.
            helper.m_246336_(be.craftToOutput(null)
                    && be.getFinishedInventory().getStackInSlot(0).m_150930_(Items.f_42516_), "Manual crafting can use an unreserved redstone during the chain");

            helper.m_246336_(!be.craftToOutput(null)
                    && auto.input.getStackInSlot(1).m_41613_() == 1, "Manual crafting cannot consume reserved redstone");

            // Emptying finished slot 0 lets the next tick run end with the f_42451_ it reserved.
            be.getFinishedInventory().extractItem(0, 64, false);
            auto.tick();

            helper.m_246336_(be.getFinishedInventory().getStackInSlot(0).m_150930_(Items.f_42415_), "Automatic final retains its reserved input");
        } finally {
            manager.m_44024_(original);
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void manualBulkQuantityShiftAndGridClear(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        net.minecraft.world.item.crafting.RecipeManager manager =
                helper.m_177100_().m_7465_();

        List<net.minecraft.world.item.crafting.Recipe<?>> original = List.copyOf(manager.m_44051_());
        VoidStationRecipe recipe =
                recipe("manual_bulk_test", new net.minecraft.world.item.ItemStack(Items.f_42516_), Items.f_42451_);
        java.util.ArrayList<net.minecraft.world.item.crafting.Recipe<?>> recipes = new java.util.ArrayList<>(original);

        recipes.add(recipe);
        manager.m_44024_(recipes);

        try {
            net.minecraft.world.entity.player.Player player = helper.m_177368_();

            // m_6211_ is called on the player's inventory before crafting. The count below expects
            // exactly 135 f_42516_ in that inventory's f_35974_ list.
            player.m_150109_().m_6211_();
            be.configureRecipe(recipe);
            // 64 + 64 + 7 = 135 f_42451_ across three input slots. Each craft of recipe uses one,
            // so 135 is the most that can be made.
            be.automation().input.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42451_, 64));
            be.automation().input.setStackInSlot(1, new net.minecraft.world.item.ItemStack(Items.f_42451_, 64));
            be.automation().input.setStackInSlot(2, new net.minecraft.world.item.ItemStack(Items.f_42451_, 7));

            // Round-trips a StationManualCraftC2S with quantity 135 through a FriendlyByteBuf by
            // writing with toBytes and reading with the buffer constructor. The buffer is released
            // after decoding.
            net.minecraft.network.FriendlyByteBuf bytes =
                    new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());

            new StationManualCraftC2S(1, 135).toBytes(bytes);

            StationManualCraftC2S request = new StationManualCraftC2S(bytes);

            bytes.release();
            helper.m_246336_(request.quantity() == 135, "Quantity survives network serialization");

            // Crafting the decoded 135 must report 135 and use every f_42451_ from all three
            // slots. The output, spread over several player inventory stacks, must add up to 135.
            helper.m_246336_(be.craftManualBatch(player, request.quantity()) == 135, "Explicit quantity produces 135 items across stacks");

            int count = 0;

            for (net.minecraft.world.item.ItemStack item : player.m_150109_().f_35974_) {
                if (item.m_150930_(Items.f_42516_)) {
                    count += item.m_41613_();
                }
            }

            helper.m_246336_(count == 135, "All crafted output delivered without overflow loss");

            // The previous batch emptied the input, so these 40 f_42451_ in slot 0 are the only
            // material. Quantity -1, the shift request per the message, must make exactly those
            // 40, less than one stack.
            be.automation().input.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42451_, 40));
            helper.m_246336_(be.craftManualBatch(player, -1) == 40, "Shift batch makes only available resources below one stack");

            // Slot 0 is refilled to 64, then clearManualGrid() must empty the preview and leave
            // those 64 in place.
            be.automation().input.setStackInSlot(0, new net.minecraft.world.item.ItemStack(Items.f_42451_, 64));
            be.clearManualGrid();

            helper.m_246336_(be.previewResult().m_41619_()
                    && be.automation().input.getStackInSlot(0).m_41613_() == 64, "Clearing ghosts preserves materials");

            // A menu over the player's inventory and the station, with an 8-value
            // SimpleContainerData. The player is then moved to the centre of the station's block
            // position, +0.5 on each axis.
            VoidStationMenu menu =
                    new VoidStationMenu(1, player.m_150109_(), be, new net.minecraft.world.inventory.SimpleContainerData(8));

            player.m_6034_(
                    be.m_58899_().m_123341_() + 0.5,
                    be.m_58899_().m_123342_() + 0.5,
                    be.m_58899_().m_123343_() + 0.5
            );

            // Puts a one-item f_42451_ stack on the menu, which m_142621_ reads back in the check.
            menu.m_142503_(new net.minecraft.world.item.ItemStack(Items.f_42451_, 1));

            // Sends nine PICKUP clicks with button 0 to menu slots 36 through 44. The check
            // expects the cursor stack to stay at one and menu inventory cells 0..8 to show
            // f_42451_. Those slots therefore map to the grid cells, which are painted without
            // using up the cursor item.
            for (int slot = 36; slot < 45; slot++) {
                menu.m_150399_(slot, 0, net.minecraft.world.inventory.ClickType.PICKUP, player);
            }

            helper.m_246336_(menu.m_142621_().m_41613_() == 1
                    && java.util.stream.IntStream.range(0, 9)
                    .allMatch(cell -> be.getMenuInventory().getStackInSlot(cell).m_150930_(Items.f_42451_)), "Drag placement messages paint multiple cells without consuming cursor items");
        } finally {
            manager.m_44024_(original);
        }

        helper.m_177412_();
    }
}
