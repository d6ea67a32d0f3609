/*
 * Plans a batch of 9x9 station crafts against a copy of an inventory, crafting missing ingredients
 * from a recipe library before the requested recipe. build first simulates the batch with produce
 * to record the steps, then replays every step with transaction on a fresh copy. It returns the
 * steps only if the whole replay succeeds. produce matches ingredients to stock through
 * IngredientMatch, recurses into dependency recipes for cells it cannot fill, and commits each
 * craft to the simulated stock through append. Intermediate results and byproducts go into nine
 * buffer slots past the 81 inventory slots, and depth, step count, a shared call budget and a path
 * set limit the recursion.
 */
package net.soltatra.chaosmod.block.entity;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.RangedWrapper;

/** Bounded, all-or-nothing planner for Station crafts. */
public final class StationCraftPlan {
    public static final int MAX_OPERATIONS = 256;
    public static final int MAX_DEPTH = 16;
    public static final int BUFFER_SLOTS = 9;

    private final Level level;
    private final List<VoidStationRecipe> library;
    private final List<Step> steps = new ArrayList<>();
    /**
     * Holds the recipe ids on the current recursion chain; a recipe already on the chain cannot be
     * entered again, which stops cycles such as A needing B and B needing A.
     */
    private final Set<ResourceLocation> path = new HashSet<>();
    /**
     * Every produce call spends one unit, including calls that are rejected, so this instance
     * makes at most 4096 calls across all its build calls.
     */
    private int budget = MAX_OPERATIONS * 16;
    /**
     * Set when a craft matched but its outputs did not fit, which tells a full buffer apart from
     * missing items.
     */
    public boolean bufferLimited;

    public StationCraftPlan(Level level, List<VoidStationRecipe> library) {
        this.level = level;
        this.library = library;
    }

    /** Returns the exact atomic step list only if the complete requested batch can execute. */
    public List<Step> build(VoidStationRecipe recipe, IItemHandler inventory, int count) {
        ItemStackHandler copy = virtualCopy(inventory);
        // Each of the count crafts is planned against the same shrinking copy, so later crafts see
        // what earlier ones used up.
        for (int i = 0; i < count; i++)
            if (!produce(recipe, copy, true, 0)) return List.of();
        // The replay checks that the recorded steps still work in order from the original
        // contents; any failure discards the whole plan.
        ItemStackHandler replay = virtualCopy(inventory);
        for (Step step : steps) {
            Transaction tx = transaction(step.recipe, step.grid, replay, level, !step.terminal);
            if (tx == null) return List.of();
            replay = tx.remaining;
        }
        return List.copyOf(steps);
    }

    /**
     * terminal marks a requested craft whose result is not put into the buffer; the other steps
     * make intermediates that later steps use.
     */
    public record Step(VoidStationRecipe recipe, SimpleContainer grid, boolean terminal) {}

    public static ItemStackHandler copy(IItemHandler inventory) {
        ItemStackHandler copy = new ItemStackHandler(inventory.getSlots());
        for (int i = 0; i < inventory.getSlots(); i++) copy.setStackInSlot(i, inventory.getStackInSlot(i).m_41777_());
        return copy;
    }

    /** Adds buffer slots for intermediate outputs and byproducts. */
    public static ItemStackHandler virtualCopy(IItemHandler inventory) {
        // Always at least 90 slots, so slots 81 to 89 can serve as the buffer that transaction
        // writes to, even for a smaller inventory.
        ItemStackHandler copy = new ItemStackHandler(Math.max(90, inventory.getSlots()));
        for (int i = 0; i < inventory.getSlots(); i++) copy.setStackInSlot(i, inventory.getStackInSlot(i).m_41777_());
        return copy;
    }

    private boolean produce(VoidStationRecipe recipe, ItemStackHandler stock, boolean terminal, int depth) {
        // These checks run before the try, so the finally block never removes the id of a rejected
        // recipe from path.
        if (--budget < 0 || depth >= MAX_DEPTH || steps.size() >= MAX_OPERATIONS
                || !path.add(recipe.m_6423_()))
            return false;
        try {
            if (recipe.m_7527_().size() != 81) return false;
            IngredientMatch matching = new IngredientMatch(recipe, stock, false);
            if (!matching.missing.isEmpty()) {
                for (int missingSlot : matching.missing) {
                    Ingredient ingredient = recipe.m_7527_().get(missingSlot);
                    for (VoidStationRecipe dependency : library) {
                        if (!ingredient.test(dependency.m_8043_(level.m_9598_()))
                                || path.contains(dependency.m_6423_())) continue;
                        for (int strategy = 0; strategy < 2; strategy++) {
                            ItemStackHandler trial = copy(stock);
                            int mark = steps.size();
                            ArrayList<ItemStack> reserved = new ArrayList<>();
                            // Strategy 0 takes the units already matched for this recipe out of
                            // the trial copy so the dependency cannot use them, then puts them
                            // back. Strategy 1 lets the dependency use anything.
                            if (strategy == 0) for (int u = 0; u < matching.assigned.length; u++)
                                if (matching.assigned[u] >= 0)
                                    reserved.add(trial.extractItem(matching.units.getInt(u), 1, false));
                            if (!produce(dependency, trial, false, depth + 1)) {
                                while (steps.size() > mark) steps.remove(steps.size() - 1);
                                continue;
                            }
                            boolean fits = true;
                            for (ItemStack item : reserved)
                                if (!ItemHandlerHelper.insertItemStacked(trial, item, false).m_41619_()) {
                                    fits = false;
                                    break;
                                }
                            if (fits) {
                                // The recipe is taken off path for the retry because the recursive
                                // call adds it again. It is then added back so the outer finally
                                // still has an entry to remove.
                                path.remove(recipe.m_6423_());
                                boolean success = produce(recipe, trial, terminal, depth);
                                path.add(recipe.m_6423_());
                                if (success) {
                                    // Only a fully successful branch is copied into the caller's
                                    // stock; failed branches leave it unchanged.
                                    for (int i = 0; i < stock.getSlots(); i++) stock.setStackInSlot(i, trial.getStackInSlot(i));
                                    return true;
                                }
                            }
                            while (steps.size() > mark) steps.remove(steps.size() - 1);
                        }
                    }
                }
                return false;
            }
            SimpleContainer grid = matching.grid(stock);
            return recipe.m_5818_(grid, level) && append(recipe, grid, stock, terminal);
        } finally {
            path.remove(recipe.m_6423_());
        }
    }

    private boolean append(VoidStationRecipe recipe, SimpleContainer grid, ItemStackHandler stock, boolean terminal) {
        if (grid == null || steps.size() >= MAX_OPERATIONS) return false;
        // A craft that is not terminal must also fit its result into the buffer.
        Transaction tx = transaction(recipe, grid, stock, level, !terminal);
        if (tx == null) {
            bufferLimited = true;
            return false;
        }
        // Writes the simulated result into stock in place, so the caller's handler shows the state
        // after this step.
        for (int i = 0; i < stock.getSlots(); i++) stock.setStackInSlot(i, tx.remaining.getStackInSlot(i));
        steps.add(new Step(recipe, grid, terminal));
        return true;
    }

    /** Matches the recipe against the stock without changing it. */
    public static SimpleContainer direct(VoidStationRecipe recipe, IItemHandler stock, Level level) {
        if (recipe.m_7527_().size() != 81) return null;
        IngredientMatch matching = new IngredientMatch(recipe, stock, true);
        if (!matching.missing.isEmpty()) return null;
        SimpleContainer grid = matching.grid(stock);
        return recipe.m_5818_(grid, level) ? grid : null;
    }

    /** Distinct stack units prevent one occurrence from satisfying several ingredients. */
    private static final class IngredientMatch {
        private final IntArrayList units = new IntArrayList();
        private final IntArrayList missing = new IntArrayList();
        private final IntArrayList[] candidates = new IntArrayList[81];
        /**
         * start and end give each slot's range of entries in units; assigned maps each unit to a
         * cell, or to -1. visited marks units with the current search number, so the array never
         * needs clearing.
         */
        private final int[] start, end, assigned, visited;
        private int search;

        IngredientMatch(VoidStationRecipe recipe, IItemHandler stock, boolean stopAtFirstMissing) {
            NonNullList<Ingredient> ingredients = recipe.m_7527_();
            IntArrayList active = new IntArrayList();
            for (int cell = 0; cell < 81; cell++) {
                if (ingredients.get(cell).m_43947_()) continue;
                candidates[cell] = new IntArrayList();
                active.add(cell);
            }
            start = new int[stock.getSlots()];
            end = new int[start.length];
            // Slots are scanned from last to first, so candidate lists try the higher slots,
            // including the buffer, before the lower ones.
            for (int slot = start.length - 1; slot >= 0; slot--) {
                ItemStack stack = stock.getStackInSlot(slot);
                if (stack.m_41619_()) continue;
                boolean matches = false;
                for (int i = 0; i < active.size(); i++) {
                    int cell = active.getInt(i);
                    if (ingredients.get(cell).test(stack)) {
                        candidates[cell].add(slot);
                        matches = true;
                    }
                }
                if (!matches) continue;
                start[slot] = units.size();
                // A slot gives at most one unit per active cell, since no more could be used.
                // Example: 64 items with 3 active cells give 3 units.
                int count = Math.min(active.size(), stack.m_41613_());
                for (int unit = 0; unit < count; unit++) units.add(slot);
                end[slot] = units.size();
            }
            assigned = new int[units.size()];
            Arrays.fill(assigned, -1);
            visited = new int[units.size()];
            for (int i = 0; i < active.size(); i++) {
                int cell = active.getInt(i);
                search++;
                if (!assign(cell)) {
                    missing.add(cell);
                    if (stopAtFirstMissing) return;
                }
            }
        }

        private boolean assign(int cell) {
            IntArrayList slots = candidates[cell];
            for (int i = 0; i < slots.size(); i++) {
                int slot = slots.getInt(i);
                for (int unit = start[slot]; unit < end[slot]; unit++) {
                    if (visited[unit] == search) continue;
                    visited[unit] = search;
                    // Uses an augmenting path: a taken unit moves to this cell only if its current
                    // cell can be placed elsewhere. Example: cell A can use slot 1 or 2 and cell B
                    // only slot 1, each slot holding one item. If A took slot 1, assigning B moves
                    // A to slot 2 and gives slot 1 to B.
                    if (assigned[unit] < 0 || assign(assigned[unit])) {
                        assigned[unit] = cell;
                        return true;
                    }
                }
            }
            return false;
        }

        SimpleContainer grid(IItemHandler stock) {
            SimpleContainer grid = new SimpleContainer(81);
            for (int unit = 0; unit < assigned.length; unit++)
                if (assigned[unit] >= 0)
                    grid.m_6836_(assigned[unit], stock.getStackInSlot(units.getInt(unit)).m_255036_(1));
            return grid;
        }
    }

    public record Transaction(ItemStackHandler remaining, ItemStack result) {}

    /** Simulates exactly one station craft, including non-empty byproducts which must fit too. */
    public static Transaction transaction(VoidStationRecipe recipe, SimpleContainer grid, IItemHandler inventory,
                                          Level level, boolean intermediate) {
        if (!recipe.m_5818_(grid, level)) return null;
        ItemStackHandler trial = copy(inventory);
        for (int g = 0; g < 81; g++) {
            if (grid.m_8020_(g).m_41619_()) continue;
            int found = -1;
            // Scanning from the end takes buffer items before main inventory items, and each grid
            // cell removes exactly one item that matches in item and tags.
            for (int i = trial.getSlots() - 1; i >= 0; i--)
                if (ItemStack.m_150942_(grid.m_8020_(g), trial.getStackInSlot(i))) {
                    found = i;
                    break;
                }
            if (found < 0) return null;
            trial.extractItem(found, 1, false);
        }
        ItemStack result = recipe.m_5874_(grid, level.m_9598_()).m_41777_();
        if (result.m_41619_()) return null;
        // With more than 81 slots, outputs may go only into slots 81 to 89, so byproducts never
        // land in the main inventory.
        IItemHandler destination = trial.getSlots() > 81
                ? new RangedWrapper(trial, 81, Math.min(trial.getSlots(), 90))
                : trial;
        for (ItemStack remainder : recipe.m_7457_(grid))
            if (!ItemHandlerHelper.insertItemStacked(destination, remainder.m_41777_(), false).m_41619_()) return null;
        if (intermediate && !ItemHandlerHelper.insertItemStacked(destination, result.m_41777_(), false).m_41619_())
            return null;
        return new Transaction(trial, result);
    }
}
