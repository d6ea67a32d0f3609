/*
 * Runs a crafting station whose 81 grid slots hold single-item templates that select a recipe,
 * while the materials come from the automation's manual stock and the storage network through a
 * NetworkCraftingBridge snapshot. getCurrentRecipe matches the templates against station recipes
 * and adapted vanilla crafting recipes and caches the matches; refreshResult turns the chosen
 * recipe into a preview in slot 81. The crafting paths (craftToOutput, craftManualBatch,
 * takeResult) each build a snapshot and plan a StationCraftPlan transaction. They then commit
 * network consumption before manual-stock consumption, and only after that hand out the result.
 * The automation owns a separate input buffer and the one-slot finished output, and the item
 * capability offered to neighbours is the automation's, wrapped per side by MachineSideAccess.
 * Server ticks gate crafting through MachineControl and run the automation every ten game ticks.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.soltatra.chaosmod.compat.StationPolymorph;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.recipe.StationCraftingRecipe;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.soltatra.chaosmod.storage.IStorageHandle;
import net.soltatra.chaosmod.storage.ItemHandlerStorageHandle;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.NetworkCraftingBridge;
import net.soltatra.chaosmod.storage.StorageAccessMode;
import net.soltatra.chaosmod.storage.StorageNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.RangedWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VoidStationEntity extends BlockEntity implements MenuProvider {
    /**
     * Recipes matching the current templates; null means rebuild on the next lookup, and an empty
     * list means the grid is blank.
     */
    private List<VoidStationRecipe> cachedRecipes;
    private long recipeCacheTick;
    /**
     * True while many grid slots are rewritten at once, so the per-slot listener stays quiet and
     * the cache is cleared a single time afterwards; refreshResult also does nothing while it is
     * set.
     */
    private boolean changingInventory;
    /**
     * Last answer from MachineControl.tick; while false, every crafting path returns nothing and
     * the preview becomes empty.
     */
    private boolean craftingEnabled = true;
    /**
     * Id of the recipe chosen through configureRecipe, used to pick between several matches; an
     * empty string means no preference.
     */
    private String preferredRecipe = "";
    /**
     * previewDirty forces the next refreshResult to recompute; otherwise the preview is recomputed
     * at most once per 20 game ticks, measured from previewTick.
     */
    private boolean previewDirty = true;
    private long previewTick;
    private final ItemStackHandler itemHandler = new ItemStackHandler(82) {
        @Override protected void onContentsChanged(int slot) {
            // Only template edits clear the recipe cache; the slot < OUTPUT_SLOT test keeps the
            // preview write in refreshResult from marking the preview dirty again on every tick.
            if (slot < OUTPUT_SLOT && !changingInventory) recipeLayoutChanged();
        }
    };
    /**
     * One-slot buffer for crafted results; any change goes through inventoryChanged, which cancels
     * the automation's pending attempt.
     */
    private final ItemStackHandler finished = new ItemStackHandler(1) {
        @Override protected void onContentsChanged(int slot) {
            inventoryChanged();
        }
    };
    /**
     * Accepts only the automation module item, one at a time; data index 0 reports whether it is
     * present.
     */
    private final ItemStackHandler module = new ItemStackHandler(1) {
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(ModItems.VOID_AUTOMATION_MODULE.get());
        }

        @Override public int getSlotLimit(int slot) { return 1; }

        @Override protected void onContentsChanged(int slot) {
            inventoryChanged();
        }
    };
    private final VoidAutomation automation = new VoidAutomation(this, finished);
    /**
     * Handler handed out through the ITEM_HANDLER capability; it comes from the automation, not
     * from the template grid.
     */
    private final IItemHandler automationInventory = automation.capability();
    private StorageNetwork storageNetwork;
    private static final int OUTPUT_SLOT = 81;

    /**
     * Created on first use and then reused, so every snapshot and availability query for this
     * position shares one network object.
     */
    public StorageNetwork getStorageNetwork() {
        if (storageNetwork == null) {
            storageNetwork = new StorageNetwork(getBlockPos());
        }
        return storageNetwork;
    }

    /**
     * Storage handle over the automation's input buffer, keyed by the packed block position so
     * each station gets a distinct id.
     */
    public IStorageHandle getInternalStorageHandle() {
        return new ItemHandlerStorageHandle(
            "voidstation:" + getBlockPos().asLong(), automation.input,
            StorageAccessMode.INPUT_OUTPUT, 0, null, false);
    }

    public VoidAutomation automation() { return automation; }
    public IItemHandler getFinishedInventory() { return finished; }
    public IItemHandler getModuleInventory() { return module; }
    public boolean automationActive() { return automation.active(); }

    /**
     * Action 0 encodes the currently matched recipe into the automation and fails when none
     * matches; action 5 crafts one result into the finished slot; every other code goes to the
     * automation. Client-side calls return false.
     */
    public boolean automationAction(int action) {
        if (level == null || level.isClientSide) return false;
        if (action == 0) {
            return getCurrentRecipe().map(automation::encode).orElse(false);
        }
        if (action == 5) {
            return craftToOutput(null);
        }
        return automation.action(action);
    }

    /**
     * Rejects calls on the client, while crafting is disabled, and once this entity is removed or
     * no longer the one at its position.
     */
    public boolean craftToOutput(@Nullable Player player) {
        if (level == null || level.isClientSide || !craftingEnabled || isRemoved()
            || level.getBlockEntity(worldPosition) != this) return false;
        // Forge hooks called during planning see this player; finally clears it even when a step
        // returns early.
        ForgeHooks.setCraftingPlayer(player);
        try {
            Optional<VoidStationRecipe> selected = getCurrentRecipe();
            if (selected.isEmpty()) return false;
            var snapshot = NetworkCraftingBridge.createSnapshot(
                level, getStorageNetwork(), automation.manualStock(), null, selected.get());
            SimpleContainer grid = manualGrid(selected.get(), snapshot.combined);
            if (grid == null) return false;
            StationCraftPlan.Transaction plan =
                StationCraftPlan.transaction(selected.get(), grid, snapshot.combined, level, false);
            // The result is inserted in simulation first, so a full finished slot stops the craft
            // before any material is consumed; the real insert happens only after both commits
            // succeed.
            if (plan == null || !finished.insertItem(0, plan.result(), true).isEmpty()) return false;
            // Network stock is committed before the manual stock; if either commit fails the
            // method returns false and no result is inserted.
            if (!NetworkCraftingBridge.commitExternalConsumption(snapshot, plan.remaining())) return false;
            if (!automation.commitManual(plan.remaining())) return false;
            finished.insertItem(0, plan.result(), false);
            if (player != null) {
                plan.result().onCraftedBy(level, player, plan.result().getCount());
                ForgeEventFactory.firePlayerCraftingEvent(player, plan.result(), grid);
            }
            return true;
        } finally {
            ForgeHooks.setCraftingPlayer(null);
        }
    }

    public void clearManualGrid() {
        preferredRecipe = "";
        changingInventory = true;
        try {
            for (int index = 0; index < OUTPUT_SLOT; index++) itemHandler.setStackInSlot(index, ItemStack.EMPTY);
        } finally {
            changingInventory = false;
        }
        recipeLayoutChanged();
    }

    /**
     * Returns the number of items crafted. It crafts repeatedly against one evolving snapshot and
     * commits the consumption once at the end.
     */
    public int craftManualBatch(Player player, int requested) {
        if (level == null || level.isClientSide || isRemoved() || !craftingEnabled
            || level.getBlockEntity(worldPosition) != this) return 0;
        VoidStationRecipe recipe = getCurrentRecipe().orElse(null);
        if (recipe == null) return 0;
        ItemStack preview = previewResult();
        if (preview.isEmpty()) return 0;
        final int retained = preview.getMaxStackSize();
        // A negative request means one full stack of the preview; other requests clamp to 1..4096,
        // so 0 gives 1 and 10000 gives 4096.
        int limit = requested < 0 ? retained : Math.max(1, Math.min(4096, requested));
        // Counts free space for the preview in the player's main inventory: with max stack 64, two
        // empty slots and one matching stack of 40 give 64 + 64 + 24 = 152.
        int room = 0;
        for (ItemStack existing : player.getInventory().items) {
            if (existing.isEmpty() || ItemStack.isSameItemSameTags(existing, preview)) {
                room += Math.max(0, preview.getMaxStackSize() - existing.getCount());
            }
        }
        limit = Math.min(limit, room);
        if (limit <= 0) return 0;

        int performed = 0;
        ForgeHooks.setCraftingPlayer(player);
        try {
            var snapshot = NetworkCraftingBridge.createSnapshot(
                level, getStorageNetwork(), automation.manualStock(), null, recipe);
            ItemStackHandler working = snapshot.combined;
            SimpleContainer grid = manualGrid(recipe, working);
            if (grid == null) return 0;
            List<ItemStack> produced = new ArrayList<>();
            // Each pass plans against the previous pass's remaining stock. The first repetition is
            // always kept, later ones only while the total stays within limit: with limit 10 and 4
            // per craft, totals go 4, 8 and stop before 12.
            while (performed < limit) {
                StationCraftPlan.Transaction plan =
                    StationCraftPlan.transaction(recipe, grid, working, level, false);
                if (plan == null) break;
                ItemStack repetition = plan.result();
                if (repetition.isEmpty()
                    || (performed > 0 && performed + repetition.getCount() > limit)) break;
                working = plan.remaining();
                produced.add(repetition);
                performed += repetition.getCount();
            }
            // Both commits cover the whole batch; if either fails, nothing is given to the player.
            if (produced.isEmpty()) return 0;
            if (!NetworkCraftingBridge.commitExternalConsumption(snapshot, working)
                || !automation.commitManual(working)) return 0;
            for (ItemStack result : produced) {
                int batchCount = result.getCount();
                result.onCraftedBy(level, player, batchCount);
                ForgeEventFactory.firePlayerCraftingEvent(player, result, grid);
                // Whatever the player inventory cannot take stays in the stack and is passed to
                // automation.preserve.
                player.getInventory().add(result);
                if (!result.isEmpty()) automation.preserve(result);
            }
            inventoryChanged();
            return performed;
        } finally {
            ForgeHooks.setCraftingPlayer(null);
        }
    }

    /**
     * Each template slot gets the first listed option of its ingredient at count 1, or empty when
     * the ingredient lists none. The loop reads ingredient indexes 0 to 80, so the recipe's
     * ingredient list needs at least 81 entries. The id is stored as the preferred recipe and also
     * passed to Polymorph when that mod is loaded.
     */
    public void configureRecipe(VoidStationRecipe recipe) {
        preferredRecipe = recipe.getId().toString();
        if (ModList.get().isLoaded("polymorph")) StationPolymorph.prefer(this, recipe);
        changingInventory = true;
        try {
            for (int index = 0; index < OUTPUT_SLOT; index++) {
                ItemStack[] options = recipe.getIngredients().get(index).getItems();
                itemHandler.setStackInSlot(index, options.length == 0 ? ItemStack.EMPTY : options[0].copyWithCount(1));
            }
        } finally {
            changingInventory = false;
        }
        recipeLayoutChanged();
    }

    /**
     * Manual edit of one template; out-of-range indexes are ignored and the stored preference is
     * dropped. The write goes through the normal listener, so the recipe cache is cleared.
     */
    public void ghost(int index, ItemStack stack) {
        if (index < 0 || index >= OUTPUT_SLOT) return;
        preferredRecipe = "";
        itemHandler.setStackInSlot(index, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
    }

    /**
     * required counts grid slots holding the same item and tags as this template; installed sums
     * matching counts in the first 81 slots of the automation input. A template used in 3 slots
     * with 2 installed falls short, so on the server the external network count is added. Empty
     * templates count as available.
     */
    public boolean ingredientAvailable(int index) {
        ItemStack slot = itemHandler.getStackInSlot(index);
        if (slot.isEmpty()) return true;
        long installed = 0L;
        int required = 0;
        for (int i = 0; i < OUTPUT_SLOT; i++) {
            if (ItemStack.isSameItemSameTags(slot, itemHandler.getStackInSlot(i))) required++;
            if (ItemStack.isSameItemSameTags(slot, automation.input.getStackInSlot(i)))
                installed += automation.input.getStackInSlot(i).getCount();
        }
        if (installed < required && level != null && !level.isClientSide) {
            installed += getStorageNetwork().getAvailableCount(
                level, null, ItemKey.of(slot), StorageNetwork.Scope.EXTERNAL);
        }
        return installed >= required;
    }

    public IItemHandler getMenuInventory() { return itemHandler; }

    /**
     * Template changes clear the recipe cache as well as marking the preview stale.
     */
    private void recipeLayoutChanged() {
        cachedRecipes = null;
        inventoryChanged();
    }

    /**
     * Marks the preview stale and cancels the automation's pending attempt; the null check covers
     * calls made before the automation field is assigned.
     */
    public void inventoryChanged() {
        previewDirty = true;
        if (automation != null) automation.invalidateAttempt();
        setChanged();
    }

    /**
     * Server only. Slot 81 receives a copy of the assembled result when stock can satisfy the
     * matched recipe, or empty when crafting is disabled, the entity is removed, no recipe matches
     * or materials are short.
     */
    private void refreshResult() {
        if (level == null || level.isClientSide || changingInventory) return;
        if (!previewDirty && level.getGameTime() - previewTick < 20) return;
        previewDirty = false;
        previewTick = level.getGameTime();
        ItemStack result = isRemoved() || !craftingEnabled ? ItemStack.EMPTY : getCurrentRecipe()
            .map(recipe -> {
                SimpleContainer manualGrid = manualGrid(recipe);
                return manualGrid == null ? ItemStack.EMPTY : recipe.assemble(manualGrid, level.registryAccess());
            })
            .orElse(ItemStack.EMPTY);
        itemHandler.setStackInSlot(OUTPUT_SLOT, result.copy());
    }

    /**
     * Builds a fresh snapshot of manual stock plus network only to test and lay out the grid;
     * nothing is committed.
     */
    private SimpleContainer manualGrid(VoidStationRecipe recipe) {
        var snapshot = NetworkCraftingBridge.createSnapshot(
            level, getStorageNetwork(), automation.manualStock(), null, recipe);
        return manualGrid(recipe, snapshot.combined);
    }

    /**
     * Returns the grid to craft with, or null when the stock cannot satisfy the recipe. When every
     * ingredient is empty the template copy itself is used, after a dry transaction confirms it;
     * otherwise StationCraftPlan.direct builds the grid from stock.
     */
    private SimpleContainer manualGrid(VoidStationRecipe recipe, IItemHandler stock) {
        if (recipe.getIngredients().stream().allMatch(Ingredient::isEmpty)) {
            SimpleContainer grid = inputInventory();
            return StationCraftPlan.transaction(recipe, grid, stock, level, false) == null ? null : grid;
        }
        return StationCraftPlan.direct(recipe, stock, level);
    }

    /**
     * Assembles on the templates alone and ignores stock, so it can differ from previewResult when
     * materials are short.
     */
    public ItemStack configuredResult() {
        return getCurrentRecipe()
            .map(recipe -> recipe.assemble(inputInventory(), level.registryAccess()))
            .orElse(ItemStack.EMPTY);
    }

    /**
     * Returns a copy, so changes by the caller do not reach slot 81.
     */
    public ItemStack previewResult() {
        refreshResult();
        return itemHandler.getStackInSlot(OUTPUT_SLOT).copy();
    }

    public ItemStack takeResult(Player player) {
        // The template copy is taken before crafting, so the crafting event sees the layout that
        // produced the result.
        SimpleContainer manualGrid = inputInventory();
        ForgeHooks.setCraftingPlayer(player);
        try {
            ItemStack result = takeResult();
            if (!result.isEmpty()) {
                result.onCraftedBy(level, player, result.getCount());
                ForgeEventFactory.firePlayerCraftingEvent(player, result, manualGrid);
            }
            return result;
        } finally {
            ForgeHooks.setCraftingPlayer(null);
        }
    }

    public ItemStack takeResult() {
        if (level == null || level.isClientSide || isRemoved() || !craftingEnabled
            || level.getBlockEntity(worldPosition) != this) return ItemStack.EMPTY;
        return craftInputs();
    }

    private ItemStack craftInputs() {
        Optional<VoidStationRecipe> selected = getCurrentRecipe();
        if (selected.isEmpty()) {
            // With no match the preview is refreshed before returning empty.
            refreshResult();
            return ItemStack.EMPTY;
        }
        return craftInputs(selected.get());
    }

    private ItemStack craftInputs(VoidStationRecipe recipe) {
        var snapshot = NetworkCraftingBridge.createSnapshot(
            level, getStorageNetwork(), automation.manualStock(), null, recipe);
        SimpleContainer manualGrid = manualGrid(recipe, snapshot.combined);
        if (manualGrid == null) return ItemStack.EMPTY;
        StationCraftPlan.Transaction plan = StationCraftPlan.transaction(
            recipe, manualGrid, snapshot.combined, level, false);
        if (plan == null) return ItemStack.EMPTY;
        // Items left at snapshot indexes from 81 up to externalStartIndex are stacked into the
        // first 81 slots of the remaining stock. If any part does not fit, the craft is abandoned
        // before either commit, so nothing is consumed.
        var manualDestination = new RangedWrapper(plan.remaining(), 0, OUTPUT_SLOT);
        for (int slot = OUTPUT_SLOT; slot < snapshot.externalStartIndex; slot++) {
            ItemStack remaining = plan.remaining().getStackInSlot(slot);
            if (remaining.isEmpty()) continue;
            if (!ItemHandlerHelper.insertItemStacked(manualDestination, remaining.copy(), false).isEmpty())
                return ItemStack.EMPTY;
            plan.remaining().setStackInSlot(slot, ItemStack.EMPTY);
        }
        if (!NetworkCraftingBridge.commitExternalConsumption(snapshot, plan.remaining()))
            return ItemStack.EMPTY;
        if (!automation.commitManual(plan.remaining())) return ItemStack.EMPTY;
        inventoryChanged();
        return plan.result();
    }

    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.of(() -> automationInventory);

    protected final ContainerData data;

    public VoidStationEntity( BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.VOID_STATION_BE.get(), pPos, pBlockState);
        // Eight ints synced to the menu. Index 0 packs bits: 1 module present, 2 automation holds
        // a recipe, 4 automation active, so a module with an active automation but no recipe reads
        // 5. Indexes 1 to 7 mirror automation state.
        data = new ContainerData() {
            @Override
            public int get(int pIndex) {
                return switch (pIndex) {
                    case 0 -> (module.getStackInSlot(0).isEmpty() ? 0 : 1)
                        | (automation.recipe().isPresent() ? 2 : 0) | (automationActive() ? 4 : 0);
                    case 1 -> automation.selected;
                    case 2 -> automation.mode;
                    case 3 -> automation.stock;
                    case 4 -> automation.status;
                    case 5 -> automation.remainingSteps();
                    case 6 -> automation.completedSteps();
                    case 7 -> automation.totalSteps();
                    default -> 0;
                };
            }
            @Override
            public void set(int pIndex, int pValue) {

            }
            @Override
            public int getCount() {
                return 8;
            }
        };
    }

    /**
     * Applies per-side rules on top of rawCapability and is invalidated together with
     * lazyItemHandler.
     */
    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if(cap == ForgeCapabilities.ITEM_HANDLER) {
            return lazyItemHandler.cast();
        }

        return super.getCapability(cap, side);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Recreates the capability if it was invalidated; saved automation data is migrated on the
        // server only.
        if (!lazyItemHandler.isPresent()) lazyItemHandler = LazyOptional.of(() -> automationInventory);
        if (level != null && !level.isClientSide) automation.migrate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        sideAccess.invalidate();
        lazyItemHandler = LazyOptional.of(() -> automationInventory);
    }

    @Override
    public void invalidateCaps() {
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandler.invalidate();
    }

    /**
     * Drops the automation contents, the finished stack and the module; grid templates and the
     * preview are cleared with the listener suppressed, not dropped.
     */
    public void drops() {
        if (level == null || level.isClientSide) return;
        SimpleContainer inventory = new SimpleContainer(OUTPUT_SLOT);
        automation.drops();
        Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
            worldPosition.getZ() + 0.5, finished.extractItem(0, 64, false));
        Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
            worldPosition.getZ() + 0.5, module.extractItem(0, 1, false));
        changingInventory = true;
        try {
            for (int index = 0; index <= OUTPUT_SLOT; index++) itemHandler.setStackInSlot(index, ItemStack.EMPTY);
        } finally {
            changingInventory = false;
        }
        setChanged();
        Containers.dropContents(level, worldPosition, inventory);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.chaosmod.void_station");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int pContainerId, Inventory pPlayerInventory, Player player) {
        return new VoidStationMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    @Override
    protected void saveAdditional(CompoundTag pTag) {
        CompoundTag inventory = itemHandler.serializeNBT();
        // The preview slot is left out of the save because refreshResult recomputes it; version 2
        // marks saves whose grid holds single-item templates.
        inventory.getList("Items", 10).removeIf(tag -> ((CompoundTag) tag).getInt("Slot") == OUTPUT_SLOT);
        pTag.put("inventory", inventory);
        pTag.putInt("StationInventoryVersion", 2);
        pTag.putString("ConfiguredRecipe", preferredRecipe);
        pTag.put("AutomationOutput", finished.serializeNBT());
        pTag.put("AutomationModule", module.serializeNBT());
        pTag.put("VoidAutomation", automation.save());
        super.saveAdditional(pTag);
    }

    @Override
    public void load(CompoundTag pTag) {
        super.load(pTag);
        preferredRecipe = pTag.getString("ConfiguredRecipe");
        previewDirty = true;
        cachedRecipes = null;
        changingInventory = true;
        try {
            CompoundTag saved = pTag.getCompound("inventory").copy();
            // Size is forced to 82 so deserializeNBT keeps this handler's slot count whatever size
            // the tag stored; the finished and module handlers are forced to 1 the same way.
            saved.putInt("Size", OUTPUT_SLOT + 1);
            itemHandler.deserializeNBT(saved);
            itemHandler.setStackInSlot(OUTPUT_SLOT, ItemStack.EMPTY);
            if (pTag.contains("AutomationOutput")) {
                CompoundTag s = pTag.getCompound("AutomationOutput").copy();
                s.putInt("Size", 1);
                finished.deserializeNBT(s);
            }
            if (pTag.contains("AutomationModule")) {
                CompoundTag s = pTag.getCompound("AutomationModule").copy();
                s.putInt("Size", 1);
                module.deserializeNBT(s);
            }
            automation.load(pTag);
            // Older saves held full stacks in the grid: preserve them and keep single-item templates.
            if (pTag.getInt("StationInventoryVersion") < 2) {
                for (int index = 0; index < OUTPUT_SLOT; index++) {
                    ItemStack stored = itemHandler.getStackInSlot(index).copy();
                    automation.preserve(stored);
                    itemHandler.setStackInSlot(index, stored.isEmpty() ? ItemStack.EMPTY : stored.copyWithCount(1));
                }
            }
        } finally {
            changingInventory = false;
        }
    }

    /**
     * Server only. A change in MachineControl's answer marks the preview stale; the automation
     * runs on every tenth game tick while enabled, and refreshResult throttles itself.
     */
    public void tick(Level pLevel, BlockPos pPos, BlockState pState) {
        if (pLevel.isClientSide) return;
        boolean enabled = craftingEnabled;
        craftingEnabled = MachineControl.tick(this);
        if (enabled != craftingEnabled) previewDirty = true;
        if (craftingEnabled && pLevel.getGameTime() % 10 == 0) automation.tick();
        refreshResult();
    }

    /**
     * Copies of the 81 templates, so recipe matching and assembly cannot modify the grid.
     */
    public SimpleContainer inputInventory() {
        SimpleContainer inventory = new SimpleContainer(OUTPUT_SLOT);
        for (int index = 0; index < OUTPUT_SLOT; index++)
            inventory.setItem(index, itemHandler.getStackInSlot(index).copy());
        return inventory;
    }

    /**
     * A blank grid caches an empty list. Otherwise matches are rebuilt when the cache was cleared
     * or is 20 or more game ticks old, gathering station recipes plus each vanilla crafting recipe
     * that matches once wrapped in StationCraftingRecipe.
     */
    public Optional<VoidStationRecipe> getCurrentRecipe() {
        if (level == null) return Optional.empty();
        SimpleContainer inputs = inputInventory();
        if (inputs.isEmpty()) {
            cachedRecipes = List.of();
            recipeCacheTick = level.getGameTime();
        } else if (cachedRecipes == null || level.getGameTime() - recipeCacheTick >= 20) {
            ArrayList<VoidStationRecipe> gathered =
                new ArrayList<>(level.getRecipeManager().getRecipesFor(VoidStationRecipe.Type.INSTANCE, inputs, level));
            for (CraftingRecipe source :
                level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
                StationCraftingRecipe adapted = new StationCraftingRecipe(source);
                if (adapted.matches(inputs, level)) gathered.add(adapted);
            }
            cachedRecipes = List.copyOf(gathered);
            recipeCacheTick = level.getGameTime();
        }
        // Polymorph makes the choice when loaded. Otherwise the preferred id wins if it still
        // matches, else the first match; each candidate is re-matched because the cached list can
        // be up to 20 ticks old.
        if (ModList.get().isLoaded("polymorph")) return StationPolymorph.select(this, cachedRecipes, inputs);
        return cachedRecipes.stream()
            .filter(recipe -> recipe.getId().toString().equals(preferredRecipe) && recipe.matches(inputs, level))
            .findFirst()
            .or(() -> cachedRecipes.stream().filter(recipe -> recipe.matches(inputs, level)).findFirst());
    }
}
