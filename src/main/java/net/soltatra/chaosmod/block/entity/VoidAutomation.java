/*
 * Runs automated crafting for an 81-slot station. It owns the input, pattern and blank-pattern
 * handlers, plans multi-step crafts from encoded patterns, and executes one queued step per tick.
 * tick() decides when to plan, builds a plan through StationCraftPlan and checks room for the
 * result. It then reserves what the plan consumes, both in local input slots and on storage
 * network handles, and commits each step against a fresh snapshot. The reserved array, the
 * internalMutation flag and the crafting buffer are shared by the handlers, tick() and recovery.
 * save() and load() persist the state, and a loaded queue stays as a raw tag until migrate()
 * rebuilds it once a level exists.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.custom.VoidRecipePatternItem;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.storage.IStorageHandle;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.NetworkCraftingBridge;
import net.soltatra.chaosmod.storage.StorageNetwork;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;

public final class VoidAutomation {
    /**
     * These are the values of mode, and REPEAT (1) is also the action code that toggles automation
     * in action().
     */
    public static final int SELECTED = 0, REPEAT = 1, STOCK = 2;

    private final VoidStationEntity owner;
    private final ItemStackHandler output;
    /**
     * The input has 81 slots, the patterns handler 9 single-item slots and the blank handler one
     * slot.
     */
    public final ItemStackHandler input, patterns, blank;
    /**
     * selected indexes patterns (0..8) and stock is the target count (1..4096). The status values
     * set by tick() are 0 idle, 1 no usable recipe, 2 items missing, 3 no room for the result, 4
     * stock target met, 5 a step ran, 6 reservation failed or recovering, and 7 when the planner
     * reports bufferLimited.
     */
    public int selected, mode = 1, stock = 64, status;
    public boolean enabled;
    /**
     * This holds a recipe id read from the older tag layout, and migrate() turns it into a pattern
     * in slot 0.
     */
    private String legacyRecipe = "";

    /**
     * Intermediate products between steps live here, and in the execution stock they occupy
     * indices 81..89.
     */
    private final ItemStackHandler craftingBuffer = new ItemStackHandler(9);

    /**
     * Per input slot, this is the count the queued plan will still consume, and outside extraction
     * or replacement may not go below it.
     */
    private final int[] reserved = new int[81];
    /**
     * The list is rebuilt on every reserve() call, which first releases the previous set, so the
     * same items are not held twice.
     */
    private final List<NetworkCraftingBridge.ExternalReservation> externalReservations = new ArrayList<>();
    /**
     * The flag is set around the code's own writes so the input overrides skip validation and
     * reservation checks, and each setter clears it in a finally block.
     */
    private boolean internalMutation;
    /**
     * While this is true, buffer contents still have to go back to the input or output, busy()
     * reports true and tick() does nothing else.
     */
    private boolean recovering;
    /**
     * This is the pattern inventory as serialized when a plan was queued, and tick() cancels if
     * the patterns differ while work is pending.
     */
    private CompoundTag operationPatterns;
    /**
     * This counts the full plans still to run; it is set from the batch count when it is zero and
     * decremented after each plan finishes.
     */
    private int batchesRemaining;

    /**
     * Every held network reservation is returned and the list cleared, so a second call does
     * nothing.
     */
    public void releaseExternalReservations() {
        for (var r : externalReservations) {
            r.handle().releaseReservation(r.key(), r.amount());
        }
        externalReservations.clear();
    }

    /**
     * The bounds check makes out-of-range slots report false instead of indexing past the array.
     */
    public boolean reservedSlot(int slot) {
        return slot >= 0 && slot < 81 && reserved[slot] > 0;
    }

    /**
     * The result is the input with reserved counts removed, which is what manual crafting may use;
     * a slot holding 10 with 4 reserved shows 6.
     */
    public ItemStackHandler manualStock() {
        var copy = StationCraftPlan.copy(input);
        for (int i = 0; i < 81; i++) if (reserved[i] > 0) copy.setStackInSlot(i, copy.getStackInSlot(i).m_255036_(copy.getStackInSlot(i).m_41613_() - reserved[i]));
        return copy;
    }

    /**
     * Writes back what manual crafting left and re-adds the reserved counts: 6 left plus 4
     * reserved restores 10. It returns false and changes nothing if a reserved slot now holds
     * another item or the sum exceeds the held stack's limit.
     */
    public boolean commitManual(ItemStackHandler remaining) {
        var merged = StationCraftPlan.copy(remaining);
        for (int i = 0; i < 81; i++) if (reserved[i] > 0) {
            var free = merged.getStackInSlot(i); var held = input.getStackInSlot(i);
            // A fully used free part is allowed, and then only the reserved count of the held item
            // is restored.
            if ((!free.m_41619_() && !ItemStack.m_150942_(free, held)) || free.m_41613_() + reserved[i] > held.m_41741_()) return false;
            merged.setStackInSlot(i, held.m_255036_(free.m_41613_() + reserved[i]));
        }
        internalMutation = true;
        try {
            for (int i = 0; i < 81; i++) input.setStackInSlot(i, merged.getStackInSlot(i));
        } finally {
            internalMutation = false;
        }
        return true;
    }

    private boolean bufferEmpty() {
        for (int i = 0; i < craftingBuffer.getSlots(); i++) if (!craftingBuffer.getStackInSlot(i).m_41619_()) return false;
        return true;
    }

    private ItemStackHandler executionStock() {
        var stock = StationCraftPlan.virtualCopy(input);
        for (int i = 0; i < craftingBuffer.getSlots(); i++) {
            stock.setStackInSlot(81 + i, craftingBuffer.getStackInSlot(i).m_41777_());
        }
        return stock;
    }

    private NetworkCraftingBridge.StockSnapshot executionSnapshot() {
        return NetworkCraftingBridge.createSnapshot(owner.m_58904_(),
                owner.getStorageNetwork(),
                StationCraftPlan.copy(input),
                craftingBuffer);
    }

    /**
     * The whole plan is simulated against one snapshot. The local reservation is each input slot's
     * drop, and the network reservation is each external slot's drop, spread over the handles in
     * order. It returns false as soon as any step cannot be satisfied.
     */
    private boolean reserve(List<StationCraftPlan.Step> plan) {
        releaseExternalReservations();

        NetworkCraftingBridge.StockSnapshot snapshot = executionSnapshot();
        ItemStackHandler stock = snapshot.combined;

        // Simulate the whole plan to find out how much of each stock it consumes
        for (var step : plan) {
            var tx = StationCraftPlan.transaction(step.recipe(), step.grid(), stock, owner.m_58904_(), !step.terminal());
            if (tx == null) return false;
            stock = tx.remaining();
        }

        for (int i = 0; i < 81; i++) {
            // A slot going from 32 to 20 in simulation reserves 12, and a slot that grows is
            // clamped to 0.
            reserved[i] = Math.max(0, input.getStackInSlot(i).m_41613_() - stock.getStackInSlot(i).m_41613_());
        }
        // Reserve the consumed network items across the available storage handles
        for (int i = 0; i < snapshot.externalSlots.size(); i++) {
            var info = snapshot.externalSlots.get(i);
            int after = stock.getStackInSlot(snapshot.externalStartIndex + i).m_41613_();
            // For example, the network shows 100 and the simulation ends at 70, so need is 30;
            // with handle A offering 20 and B offering 15, it takes 20 from A and 10 from B.
            long need = info.initialCount() - after;
            if (need <= 0) continue;

            long rem = need;
            for (IStorageHandle h : snapshot.handles) {
                if (rem <= 0) break;
                long avail = h.getAvailable(info.key());
                long take = Math.min(rem, avail);
                // A handle that refuses the reservation is skipped and the remainder goes to the
                // next one.
                if (take > 0 && h.reserve(info.key(), take)) {
                    externalReservations.add(new NetworkCraftingBridge.ExternalReservation(h, info.key(), take));
                    rem -= take;
                }
            }
            // This is all or nothing: any shortfall undoes every external reservation and clears
            // the local ones.
            if (rem > 0) {
                releaseExternalReservations();
                Arrays.fill(reserved, 0);
                return false;
            }
        }
        return true;
    }

    /**
     * Each buffer stack is inserted stacked into the input, and any leftover goes into the output
     * slot only when that slot is empty. What still does not fit stays in the buffer, and
     * recovering stays true, so the next tick retries with status 6.
     */
    private void recoverBuffer() {
        if (!recovering) {
            return;
        }
        for (int i = 0; i < craftingBuffer.getSlots(); i++) {
            var stack = craftingBuffer.getStackInSlot(i);
            if (stack.m_41619_()) {
                continue;
            }
            // This insert goes through isItemValid, so exclusive ingredient slots can refuse items
            // that match no recipe ingredient.
            var rest = ItemHandlerHelper.insertItemStacked(input, stack.m_41777_(), false);
            if (!rest.m_41619_() && output.getStackInSlot(0).m_41619_()) {
                rest = output.insertItem(0, rest, false);
            }
            craftingBuffer.setStackInSlot(i, rest);
        }
        recovering = !bufferEmpty();
        owner.m_6596_();
    }
    /**
     * The head of the queue is the step executed on the next tick.
     */
    private final ArrayDeque<StationCraftPlan.Step> queue = new ArrayDeque<>();
    /**
     * Stacks with nowhere to go wait here; they are drained into the input each tick and dropped
     * by drops().
     */
    private final List<ItemStack> overflow = new ArrayList<>();
    /**
     * The raw queue tag from load() is kept until migrate() rebuilds steps from it, and busy()
     * counts it as pending work.
     */
    private ListTag savedQueue;
    /**
     * revision rises on any handler change, and lastAttempt stores the revision of the last
     * planning attempt; -1 forces a new attempt.
     */
    private int revision, lastAttempt = -1, totalSteps, completed;

    public boolean busy() {
        return recovering || !queue.isEmpty() || savedQueue != null && !savedQueue.isEmpty();
    }

    /**
     * With nothing queued this shows the selected recipe's nominal result, otherwise the actual
     * result of the next step's grid.
     */
    public ItemStack currentResult() {
        return queue.isEmpty()
                ? recipe().map(r -> r.m_8043_(owner.m_58904_().m_9598_())).orElse(ItemStack.f_41583_)
                : queue.peek().recipe().m_5874_(queue.peek().grid(), owner.m_58904_().m_9598_());
    }

    public int remainingSteps() {
        return queue.size();
    }

    public int completedSteps() {
        return completed;
    }

    public int totalSteps() {
        return totalSteps;
    }

    /**
     * All three handlers call this from onContentsChanged, which makes tick() plan again.
     */
    public void changed() {
        revision++;
        owner.inventoryChanged();
    }

    /**
     * Clearing both the attempt marker and the per-tick recipe cache makes the next tick replan
     * with freshly computed ingredients.
     */
    public void invalidateAttempt() {
        lastAttempt = -1;
        recipeCacheTick = Long.MIN_VALUE;
    }

    public boolean unlocked() {
        return !busy();
    }

    /**
     * Stops automation and drops all reservations and progress, but buffer contents are kept:
     * recovering is set when the buffer holds anything, and recoverBuffer() starts moving it back
     * at once.
     */
    public void cancel() {
        Arrays.fill(reserved, 0);
        releaseExternalReservations();
        recovering = !bufferEmpty();
        batchesRemaining = 0;
        queue.clear();
        savedQueue = null;
        enabled = false;
        status = 0;
        completed = 0;
        totalSteps = 0;
        lastAttempt = -1;
        recoverBuffer();
        owner.m_6596_();
    }

    public VoidAutomation(VoidStationEntity owner, ItemStackHandler output) {
        this.owner = owner;
        this.output = output;
        this.input = new ItemStackHandler(81) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Internal writes and empty stacks are always accepted.
                if (internalMutation || stack.m_41619_()) return true;
                var current = getStackInSlot(slot);

                // An occupied slot accepts only a stack matching its current one.
                if (!current.m_41619_()) return ItemStack.m_150942_(current, stack);

                // The last N slots, with N the number of distinct ingredients, are exclusive; with
                // 3 distinct ingredients these are slots 78 to 80, and the slots below are
                // free-form.
                int reservedStart = reservedSlotsStart();
                if (slot < reservedStart) return true;

                // Exclusive slots accept only recipe ingredients, each ingredient in a single slot
                var matched = matchIngredient(stack);
                if (matched == null) return false;

                // A stack is refused if another exclusive slot already holds something matching
                // the same ingredient, so each ingredient occupies one slot.
                for (int j = reservedStart; j < 81; j++) {
                    if (j == slot) continue;
                    var other = getStackInSlot(j);
                    if (!other.m_41619_() && matched.test(other)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Outside extraction only gets the count above the reservation: with 10 held and 4
                // reserved, a request for 64 yields 6.
                return super.extractItem(slot, internalMutation ? amount : Math.min(amount,
                        Math.max(0, getStackInSlot(slot).m_41613_() - reserved[slot])), simulate);
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                // Outside replacement of a reserved slot is silently ignored unless it keeps the
                // same item with at least the reserved count.
                if (!internalMutation && reserved[slot] > 0
                        && (!ItemStack.m_150942_(stack, getStackInSlot(slot)) || stack.m_41613_() < reserved[slot])) {
                    return;
                }
                super.setStackInSlot(slot, stack);
            }

            @Override
            protected void onContentsChanged(int slot) {
                changed();
            }
        };
        this.patterns = new ItemStackHandler(9) {
            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Patterns are accepted only while the automation module is installed, and the
                // slot limit keeps one per slot.
                return hasModule() && stack.m_150930_(ModItems.VOID_RECIPE_PATTERN.get());
            }

            @Override
            protected void onContentsChanged(int slot) {
                changed();
            }
        };
        this.blank = new ItemStackHandler(1) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Encoded patterns are allowed here with the module so encode() can overwrite them
                // in place.
                return stack.m_150930_(ModItems.BLANK_VOID_PATTERN.get())
                        || hasModule() && stack.m_150930_(ModItems.VOID_RECIPE_PATTERN.get());
            }

            @Override
            protected void onContentsChanged(int slot) {
                changed();
            }
        };
    }

    public Optional<VoidStationRecipe> recipe() {
        return VoidRecipePatternItem.recipe(patterns.getStackInSlot(selected), owner.m_58904_());
    }

    public boolean hasModule() {
        return owner.getModuleInventory().getStackInSlot(0).m_150930_(ModItems.VOID_AUTOMATION_MODULE.get());
    }

    public boolean active() {
        return enabled && hasModule();
    }

    /**
     * Refuses while busy, without the module, with an empty blank slot, or when every ingredient
     * of the recipe is empty. Otherwise it writes into the first free pattern slot and selects it.
     */
    public boolean encode(VoidStationRecipe recipe) {
        if (busy() || !hasModule() || blank.getStackInSlot(0).m_41619_() || recipe.m_7527_().stream().allMatch(Ingredient::m_43947_)) {
            return false;
        }

        int slot = -1;
        for (int i = 0; i < 9; i++) {
            if (patterns.getStackInSlot(i).m_41619_()) {
                slot = i;
                break;
            }
        }

        // An already encoded pattern in the blank slot gets overwritten in place
        if (blank.getStackInSlot(0).m_150930_(ModItems.VOID_RECIPE_PATTERN.get())) {
            blank.setStackInSlot(0, VoidRecipePatternItem.encode(recipe, owner.m_58904_()));
            owner.m_6596_();
            return true;
        }
        if (slot < 0) {
            return false;
        }

        patterns.setStackInSlot(slot, VoidRecipePatternItem.encode(recipe, owner.m_58904_()));
        // One blank is consumed for each new pattern.
        blank.extractItem(0, 1, false);
        selected = slot;
        owner.m_6596_();
        return true;
    }

    /**
     * Codes 10 to 18 select patterns 0 to 8, 1 toggles automation, 2 cycles the mode 0 to 1 to 2
     * and back, and 3/4 and 6/7 change stock by 1 and 64 within 1..4096. Any other code returns
     * false. While busy, only REPEAT is accepted, so a running operation can still be stopped.
     */
    public boolean action(int action) {
        if (busy() && action != REPEAT) {
            return false;
        }
        // Action 13 selects pattern slot 3 and pushes its recipe into the owner.
        if (action >= 10 && action < 19) {
            selected = action - 10;
            status = 0;
            recipe().ifPresent(owner::configureRecipe);
        } else if (action == REPEAT) {
            // Toggling off also cancels pending work when enabled is already false.
            if (enabled || busy()) {
                cancel();
                return true;
            }
            if (!owner.getModuleInventory().getStackInSlot(0)
                    .m_150930_(ModItems.VOID_AUTOMATION_MODULE.get()) || recipe().isEmpty()) {
                return false;
            }
            enabled = true;
            // A zero batch count makes the next tick compute a fresh count.
            batchesRemaining = 0;
            lastAttempt = -1;
        } else if (action == 2) {
            mode = (mode + 1) % 3;
        } else if (action == 3) {
            stock = Math.max(1, stock - 1);
        } else if (action == 4) {
            stock = Math.min(4096, stock + 1);
        } else if (action == 6) {
            stock = Math.max(1, stock - 64);
        } else if (action == 7) {
            stock = Math.min(4096, stock + 64);
        } else {
            return false;
        }
        // Any accepted action forces a new planning attempt.
        lastAttempt = -1;
        owner.m_6596_();
        return true;
    }

    private List<VoidStationRecipe> recipeCache = List.of();
    private List<Ingredient> distinctCache = List.of();
    private long recipeCacheTick = Long.MIN_VALUE;

    /**
     * Collects the recipes of all nine patterns, falling back to the owner's current recipe when
     * none resolve. The result is cached until the game time changes, and without a level it
     * returns an empty list and caches nothing.
     */
    public List<VoidStationRecipe> activeRecipes() {
        Level level = owner.m_58904_();
        if (level == null) return List.of();

        // Cached for the current game tick
        if (recipeCacheTick == level.m_46467_()) {
            return recipeCache;
        }

        List<VoidStationRecipe> list = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            VoidRecipePatternItem.recipe(patterns.getStackInSlot(i), level).ifPresent(list::add);
        }
        if (list.isEmpty()) {
            owner.getCurrentRecipe().ifPresent(list::add);
        }

        this.recipeCache = List.copyOf(list);
        this.distinctCache = computeDistinctIngredients(this.recipeCache);
        this.recipeCacheTick = level.m_46467_();
        return this.recipeCache;
    }

    /**
     * Empty ingredients are skipped, and an ingredient counts as a duplicate if it equals an
     * earlier one or any of its matching stacks passes an earlier one. The first one seen wins, so
     * if A accepts X or Y and B accepts only X, whichever comes second is dropped.
     */
    private static List<Ingredient> computeDistinctIngredients(List<VoidStationRecipe> recipes) {
        if (recipes.isEmpty()) return List.of();
        List<Ingredient> distinct = new ArrayList<>();
        for (VoidStationRecipe r : recipes) {
            for (Ingredient ing : r.m_7527_()) {
                if (ing.m_43947_()) continue;
                boolean duplicate = false;
                for (Ingredient existing : distinct) {
                    if (existing.equals(ing)) { duplicate = true; break; }
                    ItemStack[] items = ing.m_43908_();
                    if (items.length > 0 && Arrays.stream(items).anyMatch(existing::test)) {
                        duplicate = true; break;
                    }
                }
                if (!duplicate) distinct.add(ing);
            }
        }
        return List.copyOf(distinct);
    }

    public List<Ingredient> distinctRecipeIngredients() {
        activeRecipes();
        return distinctCache;
    }

    /**
     * The count is capped at 81, so reservedSlotsStart() never goes below 0.
     */
    public int reservedSlotsCount() {
        return Math.min(81, distinctRecipeIngredients().size());
    }

    public int reservedSlotsStart() {
        return 81 - reservedSlotsCount();
    }

    public boolean isExclusiveIngredientSlot(int slot) {
        return slot >= reservedSlotsStart() && slot < 81;
    }

    /**
     * Returns the first distinct ingredient that accepts the stack, or null for an empty or
     * unmatched stack.
     */
    public Ingredient matchIngredient(ItemStack stack) {
        if (stack.m_41619_()) return null;
        for (Ingredient ing : distinctRecipeIngredients()) {
            if (ing.test(stack)) return ing;
        }
        return null;
    }

    /**
     * Outside code may only insert into input slots 0 to 80 and only extract from the output at
     * 81; extraction from input slots returns an empty stack.
     */
    public IItemHandler capability() {
        // Slots 0-80 are the input, slot 81 is the output
        return new IItemHandler() {
            @Override
            public int getSlots() {
                return 82;
            }

            @Override
            public int getSlotLimit(int slot) {
                // Every slot reports 64 whatever the handler beneath holds.
                return 64;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return slot == 81 ? output.getStackInSlot(0) : input.getStackInSlot(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return slot >= 0 && slot < 81 && input.isItemValid(slot, stack);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                return slot >= 0 && slot < 81 ? input.insertItem(slot, stack, simulate) : stack;
            }

            @Override
            public ItemStack extractItem(int slot, int count, boolean simulate) {
                return slot == 81 ? output.extractItem(0, count, simulate) : ItemStack.f_41583_;
            }
        };
    }

    /**
     * grid holds one item at each ingredient position, and consumption counts the items taken from
     * each input slot.
     */
    public record Plan(SimpleContainer grid, int[] consumption) {}

    /**
     * Needs exactly 81 ingredient positions. Each input item becomes one unit, capped at 81 per
     * slot since the grid cannot use more, and augmenting-path matching gives every non-empty
     * ingredient its own unit. It returns null if an ingredient stays unmatched or the recipe
     * rejects the grid. A slot holding 3 items yields the units 0, 0, 0.
     */
    public Plan plan(VoidStationRecipe recipe) {
        var ingredients = recipe.m_7527_();
        if (ingredients.size() != 81) {
            return null;
        }

        // One unit per single item available in the input, capped at 81 per slot
        List<Integer> units = new ArrayList<>();
        for (int i = 0; i < 81; i++) {
            for (int j = 0; j < Math.min(81, input.getStackInSlot(i).m_41613_()); j++) {
                units.add(i);
            }
        }

        // Bipartite matching of ingredients to item units
        int[] assigned = new int[units.size()];
        Arrays.fill(assigned, -1);
        for (int i = 0; i < 81; i++) {
            // Each ingredient starts with a fresh seen array, so one augmenting search visits each
            // unit at most once.
            if (!ingredients.get(i).m_43947_() && !match(i, recipe, units, assigned, new boolean[units.size()])) {
                return null;
            }
        }

        var grid = new SimpleContainer(81);
        int[] consumption = new int[81];
        for (int u = 0; u < assigned.length; u++) {
            if (assigned[u] >= 0) {
                int source = units.get(u);
                // The grid gets a one-item copy of the source stack at the matched ingredient
                // position.
                grid.m_6836_(assigned[u], input.getStackInSlot(source).m_255036_(1));
                consumption[source]++;
            }
        }
        return recipe.m_5818_(grid, owner.m_58904_()) ? new Plan(grid, consumption) : null;
    }

    /**
     * Tries each unseen unit the ingredient accepts and takes it if it is free or its current
     * ingredient can be moved to another unit. The recursion depth is bounded by the number of
     * ingredients.
     */
    private boolean match(int ingredient, VoidStationRecipe recipe, List<Integer> units, int[] assigned, boolean[] seen) {
        for (int u = 0; u < units.size(); u++) {
            if (!seen[u] && recipe.m_7527_().get(ingredient).test(input.getStackInSlot(units.get(u)))) {
                seen[u] = true;
                if (assigned[u] < 0 || match(assigned[u], recipe, units, assigned, seen)) {
                    assigned[u] = ingredient;
                    return true;
                }
            }
        }
        return false;
    }

    public void tick() {
        // A change to the patterns while steps are queued or the buffer holds items cancels the
        // operation.
        if ((!queue.isEmpty() || !bufferEmpty()) && operationPatterns != null
                && !operationPatterns.equals(patterns.serializeNBT())) {
            cancel();
        }
        // Removing the module or disabling automation with work pending cancels it, unless
        // recovery is already running.
        if ((!hasModule() || !enabled) && (!queue.isEmpty() || !bufferEmpty()) && !recovering) {
            cancel();
        }
        // Overflow is drained first, then recovery; while recovering nothing else runs.
        drainOverflow();
        recoverBuffer();
        if (recovering) {
            status = 6;
            return;
        }
        if (!active()) {
            status = 0;
            return;
        }
        if (queue.isEmpty()) {
            // Retry only when the inventory changed, or once a second
            if (lastAttempt == revision && owner.m_58904_().m_46467_() % 20L != 0L) {
                return;
            }
            lastAttempt = revision;
            var selectedRecipe = recipe();
            if (selectedRecipe.isEmpty()) {
                status = 1;
                return;
            }
            var recipe = selectedRecipe.get();
            var resultSample = recipe.m_8043_(owner.m_58904_().m_9598_());
            int yield = resultSample.m_41613_();
            if (yield <= 0) {
                status = 1;
                return;
            }
            // REPEAT runs one batch at a time, and other modes use ceil(stock / yield): a stock of
            // 64 with a yield of 4 gives 16, and a stock of 10 gives 3.
            int count = mode == REPEAT ? 1 : Math.max(1, (stock + yield - 1) / yield);
            if (mode == STOCK) {
                // The stored amount is the output slot plus the network count; with stock 64, 50
                // stored and a yield of 4, needed is 14, which gives 4 batches.
                long storedOut = output.getStackInSlot(0).m_41613_();
                if (!resultSample.m_41619_()) {
                    var resultKey = ItemKey.of(resultSample);
                    storedOut += owner.getStorageNetwork().getAvailableCount(owner.m_58904_(), owner.getInternalStorageHandle(), resultKey,
                            StorageNetwork.Scope.ALL);
                }
                long needed = stock - storedOut;
                if (needed <= 0) {
                    // Once the target is met, the buffer is returned and automation waits with
                    // status 4.
                    recovering = !bufferEmpty();
                    recoverBuffer();
                    status = 4;
                    return;
                }
                count = Math.max(1, (int) ((needed + yield - 1) / yield));
            }
            List<VoidStationRecipe> library = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                VoidRecipePatternItem.recipe(patterns.getStackInSlot(i), owner.m_58904_()).ifPresent(library::add);
            }
            // The batch count is recomputed only once the previous batches are used up.
            if (batchesRemaining <= 0) batchesRemaining = count;

            var snapshot = executionSnapshot();
            var planner = new StationCraftPlan(owner.m_58904_(), library);
            // One craft of the selected recipe is planned over the combined stock, with every
            // pattern available for intermediate steps.
            var plan = planner.build(recipe, snapshot.combined, 1);
            if (plan.isEmpty()) {
                status = planner.bufferLimited ? 7 : 2;
                return;
            }

            // Check that the first terminal result fits into the output or the external network
            var out = new ItemStackHandler(1);
            out.setStackInSlot(0, output.getStackInSlot(0).m_41777_());
            for (var step : plan) {
                if (!step.terminal()) {
                    continue;
                }
                var result = step.recipe().m_5874_(step.grid(), owner.m_58904_().m_9598_());
                if (!out.insertItem(0, result, false).m_41619_()) {
                    long extFit =
                            owner.getStorageNetwork().insert(owner.m_58904_(), owner.getInternalStorageHandle(), ItemKey.of(result), result.m_41613_(), true,
                                    StorageNetwork.OutputRouting.EXTERNAL_ONLY);
                    if (extFit < result.m_41613_()) {
                        status = 3;
                        return;
                    }
                }
                break;
            }
            if (!reserve(plan)) {
                status = 6;
                return;
            }
            // This snapshot is what the pattern-change check at the top of tick() compares
            // against.
            operationPatterns = patterns.serializeNBT();
            queue.addAll(plan);
            totalSteps = queue.size();
            completed = 0;
            owner.m_6596_();
        }

        // After planning, the first step runs in the same tick.
        var step = queue.peek();

        // Reservations are released and a fresh snapshot taken so the step sees current stock,
        // including what this operation itself held.
        releaseExternalReservations();
        var stepSnapshot = executionSnapshot();

        var tx = StationCraftPlan.transaction(step.recipe(), step.grid(), stepSnapshot.combined, owner.m_58904_(), !step.terminal());
        // A step that can no longer be satisfied aborts the queue, sends the buffer to recovery
        // and forces replanning.
        if (tx == null) {
            queue.clear();
            Arrays.fill(reserved, 0);
            recovering = !bufferEmpty();
            status = 2;
            lastAttempt = -1;
            return;
        }

        boolean fitsOutput = output.insertItem(0, tx.result(), true).m_41619_();
        if (step.terminal() && !fitsOutput) {
            long extFit =
                    owner.getStorageNetwork().insert(owner.m_58904_(), owner.getInternalStorageHandle(), ItemKey.of(tx.result()), tx.result().m_41613_(), true,
                            StorageNetwork.OutputRouting.EXTERNAL_ONLY);
            // With no room anywhere, the remaining queue is reserved again, since reservations
            // were released above, and the step is retried next tick with status 3.
            if (extFit < tx.result().m_41613_()) {
                reserve(List.copyOf(queue));
                status = 3;
                return;
            }
        }
        // Network consumption is committed before any local write, and a failure aborts the same
        // way as a missing transaction.
        if (!NetworkCraftingBridge.commitExternalConsumption(stepSnapshot, tx.remaining())) {
            queue.clear();
            Arrays.fill(reserved, 0);
            recovering = !bufferEmpty();
            status = 2;
            lastAttempt = -1;
            return;
        }

        internalMutation = true;
        try {
            for (int i = 0; i < 81; i++) {
                // The reservation drops by what this step took from the slot: 12 reserved with the
                // slot going from 32 to 28 leaves 8.
                reserved[i] = Math.max(0, reserved[i] - (input.getStackInSlot(i).m_41613_() - tx.remaining().getStackInSlot(i).m_41613_()));
                input.setStackInSlot(i, tx.remaining().getStackInSlot(i));
            }
        } finally {
            internalMutation = false;
        }
        for (int bufferSlot = 0; bufferSlot < craftingBuffer.getSlots(); bufferSlot++) {
            // The buffer takes the transaction's slots 81 to 89, the intermediate products for
            // later steps.
            craftingBuffer.setStackInSlot(bufferSlot, tx.remaining().getStackInSlot(81 + bufferSlot));
        }

        if (step.terminal()) {
            // The result goes to the output, then to the network, and any rest to overflow, so
            // nothing is lost.
            var rem = output.insertItem(0, tx.result(), false);
            if (!rem.m_41619_()) {
                long inserted =
                        owner.getStorageNetwork().insert(owner.m_58904_(), owner.getInternalStorageHandle(), ItemKey.of(rem), rem.m_41613_(), false,
                                StorageNetwork.OutputRouting.EXTERNAL_ONLY);
                if (inserted < rem.m_41613_()) {
                    overflow.add(rem.m_255036_((int) (rem.m_41613_() - inserted)));
                }
            }
        }
        queue.remove();
        // The remaining steps are reserved again against the new stock.
        if (!queue.isEmpty()) reserve(List.copyOf(queue));
        completed++;
        status = 5;
        // When a plan finishes, the batch counter drops and SELECTED mode stops after the last
        // batch. The buffer is recovered only when automation stopped; otherwise its contents stay
        // available to the next plan.
        if (queue.isEmpty()) {
            Arrays.fill(reserved, 0);
            releaseExternalReservations();
            batchesRemaining--;
            if (mode == SELECTED && batchesRemaining <= 0) enabled = false;
            recovering = !bufferEmpty() && !enabled;
            recoverBuffer();
            lastAttempt = -1;
        }
        owner.m_6596_();
    }

    /**
     * The stack is put into the input without validation, and anything that does not fit is kept
     * in overflow.
     */
    public void preserve(ItemStack stack) {
        if (stack.m_41619_()) return;
        internalMutation = true;
        ItemStack rest;
        try {
            rest = ItemHandlerHelper.insertItemStacked(input, stack.m_41777_(), false);
        } finally {
            internalMutation = false;
        }
        if (!rest.m_41619_()) {
            overflow.add(rest);
        }
    }

    /**
     * Each stack is retried, fully placed ones are removed and partial ones replaced by their
     * rest.
     */
    private void drainOverflow() {
        internalMutation = true;
        try {
            var it = overflow.listIterator();
            while (it.hasNext()) {
                var rest = ItemHandlerHelper.insertItemStacked(input, it.next(), false);
                if (rest.m_41619_()) {
                    it.remove();
                } else {
                    it.set(rest);
                }
            }
        } finally {
            internalMutation = false;
        }
    }

    /**
     * Each queued step is stored as its recipe id, its terminal flag and its grid as an 81-slot
     * handler tag.
     */
    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.m_128365_("Input", input.serializeNBT());
        tag.m_128365_("Patterns", patterns.serializeNBT());
        tag.m_128365_("Blank", blank.serializeNBT());
        tag.m_128405_("Selected", selected);
        tag.m_128405_("Mode", mode);
        tag.m_128405_("Stock", stock);
        tag.m_128379_("Enabled", enabled);
        if (operationPatterns != null) tag.m_128365_("OperationPatterns", operationPatterns);
        tag.m_128365_("CraftingBuffer", craftingBuffer.serializeNBT());
        tag.m_128385_("Reserved", reserved);
        tag.m_128379_("Recovering", recovering);
        tag.m_128405_("BatchesRemaining", batchesRemaining);

        tag.m_128405_("BufferVersion", 1);
        tag.m_128405_("TotalSteps", totalSteps);
        tag.m_128405_("Completed", completed);
        var pending = new ListTag();
        for (var step : queue) {
            var n = new CompoundTag();
            n.m_128359_("Recipe", step.recipe().m_6423_().toString());
            n.m_128379_("Final", step.terminal());
            var g = new ItemStackHandler(81);
            for (int i = 0; i < 81; i++) {
                g.setStackInSlot(i, step.grid().m_8020_(i));
            }
            n.m_128365_("Grid", g.serializeNBT());
            pending.add(n);
        }
        // A queue loaded but not yet migrated is written back unchanged
        tag.m_128365_("Queue", savedQueue != null ? savedQueue : pending);
        var excess = new ListTag();
        for (var stack : overflow) {
            excess.add(stack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Overflow", excess);
        return tag;
    }

    private static void loadSlots(ItemStackHandler handler, CompoundTag n, int count) {
        // The copy gets its Size forced to the expected count, so the handler keeps its slot count
        // whatever the tag stored.
        var copy = n.m_6426_();
        copy.m_128405_("Size", count);
        handler.deserializeNBT(copy);
    }

    /**
     * Reads the current layout under the VoidAutomation key, otherwise the older SavedRecipe and
     * AutoCraft keys. Numbers are clamped to their ranges and reservations to the loaded slot
     * counts. Without OperationPatterns, the current patterns are used so tick() does not cancel
     * at once.
     */
    public void load(CompoundTag root) {
        if (root.m_128441_("VoidAutomation")) {
            Arrays.fill(reserved, 0);
            var data = root.m_128469_("VoidAutomation");
            loadSlots(input, data.m_128469_("Input"), 81);
            loadSlots(patterns, data.m_128469_("Patterns"), 9);
            loadSlots(blank, data.m_128469_("Blank"), 1);
            selected = Math.max(0, Math.min(8, data.m_128451_("Selected")));
            mode = Math.max(0, Math.min(STOCK, data.m_128451_("Mode")));
            stock = Math.max(1, Math.min(4096, data.m_128451_("Stock")));
            enabled = data.m_128471_("Enabled");
            operationPatterns = data.m_128441_("OperationPatterns") ? data.m_128469_("OperationPatterns").m_6426_()
                    : patterns.serializeNBT();
            loadSlots(craftingBuffer, data.m_128469_("CraftingBuffer"), 9);
            recovering = data.m_128471_("Recovering");
            batchesRemaining = Math.max(0, Math.min(4096, data.m_128451_("BatchesRemaining")));
            var reservation = data.m_128465_("Reserved");
            for (int i = 0; i < Math.min(81, reservation.length); i++) {
                reserved[i] = Math.max(0, Math.min(input.getStackInSlot(i).m_41613_(), reservation[i]));
            }
            queue.clear();
            // Steps need the level to resolve their recipes, so the queue is kept raw here and
            // rebuilt by migrate().
            savedQueue = data.m_128437_("Queue", 10).m_6426_();
            totalSteps = data.m_128451_("TotalSteps");
            completed = data.m_128451_("Completed");
            overflow.clear();
            for (var tag : data.m_128437_("Overflow", 10)) {
                overflow.add(ItemStack.m_41712_((CompoundTag) tag));
            }
            lastAttempt = -1;

        } else {
            legacyRecipe = root.m_128461_("SavedRecipe");
            enabled = root.m_128471_("AutoCraft");
        }
    }

    /**
     * Does nothing without a level. Each saved step is resolved through a temporary pattern
     * carrying its recipe id. An unknown recipe, a grid the recipe rejects, or a 257th step
     * cancels the whole operation, as does a failed reservation afterwards. A legacy recipe is
     * then written into pattern slot 0 once.
     */
    public void migrate() {
        if (owner.m_58904_() == null) {
            return;
        }

        // Rebuild the saved queue once the level is available
        if (savedQueue != null) {
            for (var raw : savedQueue) {
                var tag = (CompoundTag) raw;
                var pattern = new ItemStack(ModItems.VOID_RECIPE_PATTERN.get());
                pattern.m_41784_().m_128359_("VoidRecipe", tag.m_128461_("Recipe"));
                var r = VoidRecipePatternItem.recipe(pattern, owner.m_58904_());
                var h = new ItemStackHandler(81);
                loadSlots(h, tag.m_128469_("Grid"), 81);
                var grid = new SimpleContainer(81);
                for (int i = 0; i < 81; i++) {
                    grid.m_6836_(i, h.getStackInSlot(i));
                }
                if (r.isEmpty() || !r.get().m_5818_(grid, owner.m_58904_()) || queue.size() >= 256) {
                    cancel();
                    break;
                }
                queue.add(new StationCraftPlan.Step(r.get(), grid, tag.m_128471_("Final")));
            }
            savedQueue = null;
            if (!queue.isEmpty() && !reserve(List.copyOf(queue))) {
                cancel();
            }
        }

        if (legacyRecipe.isEmpty()) {
            return;
        }

        var pattern = new ItemStack(ModItems.VOID_RECIPE_PATTERN.get());
        pattern.m_41784_().m_128359_("VoidRecipe", legacyRecipe);
        patterns.setStackInSlot(0, pattern);
        legacyRecipe = "";
        owner.m_6596_();
    }

    public void drops() {
        // Clearing reservations first lets extraction below return full counts instead of only the
        // unreserved part.
        Arrays.fill(reserved, 0);
        for (int i = 0; i < craftingBuffer.getSlots(); i++) {
            // Buffer contents join the overflow so one loop drops them at the block's center.
            overflow.add(craftingBuffer.extractItem(i, 64, false));
        }
        for (var stack : overflow) Containers.m_18992_(owner.m_58904_(), owner.m_58899_().m_123341_() + .5,
                owner.m_58899_().m_123342_() + .5, owner.m_58899_().m_123343_() + .5, stack);
        overflow.clear();

        for (var handler : List.of(input, patterns, blank)) {
            for (int i = 0; i < handler.getSlots(); i++) {
                var stack = handler.extractItem(i, 64, false);
                if (!stack.m_41619_()) {
                    Containers.m_18992_(owner.m_58904_(), owner.m_58899_().m_123341_() + .5,
                            owner.m_58899_().m_123342_() + .5, owner.m_58899_().m_123343_() + .5, stack);
                }
            }
        }
    }
}
