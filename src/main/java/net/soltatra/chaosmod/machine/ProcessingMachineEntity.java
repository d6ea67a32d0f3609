/*
 * Server-side block entity for the crusher, wiremill, lathe and compressor machines and their void
 * variants, selected by a ProcessingMachineKind. Each server tick keeps the RefinerStability up to
 * date, passes through the MachineControl gate, then looks up a recipe from the input slots. That
 * lookup is cached against a snapshot of the slots. If energy and stability allow, the tick spends
 * energy, advances progress and finally consumes the inputs and fills the output slot. Automation
 * reaches the inventory and energy through capabilities filtered by the per-side config. The menu
 * reads progress, tier, stability and the optional single-recipe filter through a six-entry
 * ContainerData.
 */
package net.soltatra.chaosmod.machine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.ToIntFunction;

import net.soltatra.chaosmod.block.entity.IOSide;
import net.soltatra.chaosmod.block.entity.ISideConfigurable;
import net.soltatra.chaosmod.block.entity.MachineFailure;
import net.soltatra.chaosmod.block.entity.MachineSideAccess;
import net.soltatra.chaosmod.block.entity.MachineUpgrades;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.compression.CompressedInventoryHelper;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.item.custom.MachineModuleItem;
import net.soltatra.chaosmod.recipe.CompressorRecipe;
import net.soltatra.chaosmod.recipe.CrusherRecipe;
import net.soltatra.chaosmod.recipe.LatheRecipe;
import net.soltatra.chaosmod.recipe.WiremillRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProcessingMachineEntity extends BlockEntity implements MachineStability, MenuProvider, ISideConfigurable, IEnergyBE {
    public final ProcessingMachineKind kind;
    private final RefinerStability stability;
    /**
     * Kept within [kind.defaultTier, kind.maxTier] by setBaseTier, load and ContainerData index 3.
     */
    private int baseTier = 0;

    private final ItemStackHandler itemHandler;
    private final LazyOptional<IItemHandler> lazyItemHandlerInternal;
    private final LazyOptional<IItemHandler> lazyItemHandlerExternal;
    private final MachineEnergySync energySync = new MachineEnergySync();

    private final BigEnergyStorage energyStorage;
    private final LazyOptional<IEnergyStorage> lazyEnergyHandler;

    /**
     * Every direction starts as INPUT in the constructor. Each entry is saved as its enum ordinal
     * under its direction's 3D data value.
     */
    private final Map<Direction, IOSide> sideConfig = new HashMap<>();
    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    protected final ContainerData data;
    private int progress = 0;
    /**
     * The 10000 only survives until a recipe matches. From then on each matching tick overwrites
     * it with that recipe's work time, which the finders floor at 500.
     */
    private int maxProgress = 10000;
    /**
     * An empty string means no recipe is chosen. A non-empty value is compared against recipe id
     * strings.
     */
    private String filterRecipeId = "";
    private boolean filterEnabled = false;

    public ProcessingMachineEntity(BlockPos pos, BlockState state) {
        // Falls back to CRUSHER when the state's block is not a ProcessingMachineBlock.
        this(kindFromState(state), pos, state);
    }

    public ProcessingMachineEntity(ProcessingMachineKind kind, BlockPos pos, BlockState state) {
        super(ModBlockEntities.PROCESSING_MACHINE_BE.get(), pos, state);
        this.kind = kind;
        this.baseTier = kind.defaultTier;
        // Void kinds get a 512000 buffer and a 4000 base requirement, against 64000 and 500 for
        // the others. tick recomputes the same flag and base values for its per-tick cost.
        boolean isVoid = kind == ProcessingMachineKind.VOID_CRUSHER || kind == ProcessingMachineKind.VOID_COMPRESSOR || kind == ProcessingMachineKind.VOID_WIREMILL || kind == ProcessingMachineKind.VOID_LATHE;
        long cap = isVoid ? 512000L : 64000L;
        long baseReq = isVoid ? 4000L : 500L;
        this.energyStorage = new BigEnergyStorage(this, cap,
                ProgressionEnergy.machineInput(baseReq), 0L);
        this.lazyEnergyHandler = LazyOptional.of(() -> this.energyStorage);
        this.stability = new RefinerStability(kind.stabilizerSlot());
        this.itemHandler = new ItemStackHandler(kind.totalSlots()) {
            @Override protected void onContentsChanged(int slot) { ProcessingMachineEntity.this.setChanged(); }

            @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                // Input slots refuse flux and modules. With the filter on, slot i must match
                // ingredient i of the filter recipe, and slots past the ingredient count accept
                // anything. For example, with a one-ingredient crusher recipe, slot 0 must match
                // its input while slot 1 takes any item.
                if(slot < kind.inputSlots) {
                    if (RefinerStability.isFlux(stack) || stack.getItem() instanceof MachineModuleItem) return false;
                    if (!filterEnabled) return true;
                    Recipe<?> filter = getFilterRecipe();
                    if (filter == null) return true;
                    List<Ingredient> ings = getRecipeIngredients(filter);
                    return slot >= ings.size() || ings.get(slot).test(stack);
                }
                // Every other slot, the output included, returns false here. craftItem therefore
                // writes the output with setStackInSlot, which skips this check.
                if(slot == kind.stabilizerSlot()) return RefinerStability.isFlux(stack);
                if(slot >= kind.moduleFirstSlot() && slot < kind.moduleFirstSlot() + 3) return MachineUpgrades.accepts(this, kind.moduleFirstSlot(), slot, stack, getEffectiveTier());
                return false;
            }

            // Any slot index at or past moduleFirstSlot is capped at one item.
            @Override public int getSlotLimit(int slot) { return slot >= kind.moduleFirstSlot() ? 1 : super.getSlotLimit(slot); }

            @Override
            public void deserializeNBT(CompoundTag nbt) {
                // Forces the saved Size to the current slot count so older saves load into this
                // layout. ItemStackHandler then ignores saved items whose index falls outside that
                // size. The tag is copied first so the caller's tag is not altered.
                CompoundTag migrated = nbt.copy();
                migrated.putInt("Size", kind.totalSlots());
                super.deserializeNBT(migrated);
            }
        };
        this.lazyItemHandlerInternal = LazyOptional.of(() -> itemHandler);
        // A side-facing view of the same handler: inserting into the output slot hands the stack
        // back untouched, and extracting works only from the output slot. setStackInSlot passes
        // straight through.
        this.lazyItemHandlerExternal = LazyOptional.of(() -> new IItemHandlerModifiable() {
            @Override public void setStackInSlot(int slot, @NotNull ItemStack stack) { itemHandler.setStackInSlot(slot, stack); }
            @Override public int getSlots() { return itemHandler.getSlots(); }
            @Override @NotNull public ItemStack getStackInSlot(int slot) { return itemHandler.getStackInSlot(slot); }
            @Override @NotNull public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) { return slot == kind.outputSlot() ? stack : itemHandler.insertItem(slot, stack, simulate); }
            @Override @NotNull public ItemStack extractItem(int slot, int amount, boolean simulate) { return slot == kind.outputSlot() ? itemHandler.extractItem(slot, amount, simulate) : ItemStack.EMPTY; }
            @Override public int getSlotLimit(int slot) { return itemHandler.getSlotLimit(slot); }
            @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return itemHandler.isItemValid(slot, stack); }
        });
        for(Direction dir : Direction.values()) sideConfig.put(dir, IOSide.INPUT);
        this.data = new ContainerData() {
            // Indices: 0 progress, 1 maxProgress, 2 stability display, 3 effective tier, 4 filter
            // flag as 0 or 1, 5 filter recipe index (-1 when none is chosen).
            @Override public int get(int index) { return switch(index) {
                case 0 -> progress; case 1 -> maxProgress; case 2 -> ProcessingMachineEntity.this.stability.display();
                case 3 -> ProcessingMachineEntity.this.getEffectiveTier();
                case 4 -> filterEnabled ? 1 : 0;
                case 5 -> getFilterRecipeIndex();
                default -> 0;
            };}
            @Override public void set(int index, int value) {
                // Index 2 is read-only. Tier writes are clamped, and index 5 goes through
                // setFilterRecipeByIndex to turn the list position into a recipe id.
                switch(index) { case 0 -> progress = value; case 1 -> maxProgress = value;
                    case 3 -> ProcessingMachineEntity.this.baseTier = Math.max(kind.defaultTier, Math.min(kind.maxTier, value));
                    case 4 -> filterEnabled = value != 0;
                    case 5 -> setFilterRecipeByIndex(value);
                }
            }
            @Override public int getCount() { return 6; }
        };
    }

    private static ProcessingMachineKind kindFromState(BlockState state) {
        return state.getBlock() instanceof ProcessingMachineBlock block ? block.kind : ProcessingMachineKind.CRUSHER;
    }

    /**
     * Never lower than the kind's default tier, even if baseTier holds something smaller.
     */
    public int getEffectiveTier() { return Math.max(kind.defaultTier, baseTier); }

    public void setBaseTier(int tier) {
        baseTier = Math.max(kind.defaultTier, Math.min(kind.maxTier, tier));
        setChanged();
    }

    /**
     * Uses the effective tier as an index into MachineUpgrades.DEMAND, so every tier reachable for
     * this kind needs an entry there.
     */
    public int getStabilityDemand() {
        return MachineUpgrades.DEMAND[getEffectiveTier()];
    }

    @Override
    public void setClientEnergy(long energy) { energyStorage.setEnergy(energy); }

    public ItemStackHandler getItemHandler() { return itemHandler; }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The unwrapped capability is passed to sideAccess together with the side, so the per-side
        // IOSide config can filter or refuse it.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // A null side (internal access) gets the unrestricted handler. Any real direction gets the
        // output-guarded wrapper.
        if(cap == ForgeCapabilities.ITEM_HANDLER) return side == null ? lazyItemHandlerInternal.cast() : lazyItemHandlerExternal.cast();
        if(cap == ForgeCapabilities.ENERGY) return lazyEnergyHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // The side-access wrappers are invalidated before the lazy optionals they wrap.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergyHandler.invalidate();
    }

    @Override
    public IOSide getSideConfig(Direction side) { return sideConfig.get(side); }

    @Override
    public void setSideConfig(Direction side, IOSide ioSide) { sideConfig.put(side, ioSide); setChanged(); }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        stability.save(tag);
        tag.putBoolean("scaledProgress", true);
        tag.put("inventory", itemHandler.serializeNBT());
        tag.putInt("machine.progress", progress); tag.putInt("machine.maxProgress", maxProgress); tag.putInt("machine.baseTier", baseTier);
        tag.putString("filterRecipeId", filterRecipeId);
        tag.putBoolean("filterEnabled", filterEnabled);
        tag.put("energyData", energyStorage.serializeNBT());
        // Keys are "side_config." plus the direction's 3D data value; the value is the IOSide
        // ordinal.
        for(Map.Entry<Direction, IOSide> entry : sideConfig.entrySet()) tag.putInt("side_config." + entry.getKey().get3DDataValue(), entry.getValue().ordinal());
        super.saveAdditional(tag);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag); stability.load(tag); if(tag.contains("inventory")) itemHandler.deserializeNBT(tag.getCompound("inventory"));
        // Missing values fall back to 10000 and the default tier. maxProgress is floored at 100,
        // and baseTier is clamped the same way setBaseTier does it.
        progress = tag.getInt("machine.progress"); maxProgress = Math.max(100, tag.contains("machine.maxProgress") ? tag.getInt("machine.maxProgress") : 10000); baseTier = Math.max(kind.defaultTier, Math.min(kind.maxTier, tag.contains("machine.baseTier") ? tag.getInt("machine.baseTier") : kind.defaultTier));
        filterRecipeId = tag.getString("filterRecipeId"); filterEnabled = tag.getBoolean("filterEnabled");
        // Prefers the "energyData" key and falls back to an "energy" key when only that one is
        // present.
        if(tag.contains("energyData")) energyStorage.deserializeNBT(tag.get("energyData"));
        else if(tag.contains("energy")) energyStorage.deserializeNBT(tag.get("energy"));
        // A stored ordinal is clamped to 0..3 before indexing IOSide.values(). Directions with no
        // key keep their current setting.
        for(Direction dir : Direction.values()) { String key = "side_config." + dir.get3DDataValue(); if(tag.contains(key)) sideConfig.put(dir, IOSide.values()[Math.max(0, Math.min(3, tag.getInt(key)))]); }
    }

    /**
     * The update tag is the full save data. onDataPacket loads it, so the sendBlockUpdated calls
     * in the filter setters carry the filter and all other state to clients.
     */
    @Override public CompoundTag getUpdateTag() { return this.saveWithoutMetadata(); }
    @Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        if(pkt.getTag() != null) {
            this.load(pkt.getTag());
        }
    }

    /**
     * The order matters. A depleted stability explodes the machine before any work is done. Refill
     * and regeneration run before the MachineControl gate, so they happen even while the gate
     * returns early. An early return also skips the energy sync at the end.
     */
    public void tick(Level level, BlockPos pos, BlockState state) {
        if(level.isClientSide || isRemoved()) return;
        int tier = getEffectiveTier();
        if(stability.protectCreative(itemHandler)) setChanged();
        if(stability.depleted()) { MachineFailure.explode((ServerLevel)level, pos, tier); return; }
        boolean isChanged = false;
        if(stability.refill(tier, itemHandler)) setChanged();
        if(stability.regenerate(tier)) setChanged();
        if(!MachineControl.tick(this)) return;
        stability.calibrationLoss(MachineControl.loss(this));

        Optional<ActiveRecipe> match = findMatchingRecipe(tier);
        if(match.isPresent()) {
            ActiveRecipe active = match.get();
            // maxProgress follows the currently matched recipe, so switching recipes mid-run keeps
            // the progress count but changes its target.
            maxProgress = active.workTime();
            boolean isVoid = (kind == ProcessingMachineKind.VOID_CRUSHER || kind == ProcessingMachineKind.VOID_COMPRESSOR || kind == ProcessingMachineKind.VOID_WIREMILL || kind == ProcessingMachineKind.VOID_LATHE);
            long baseEnergy = isVoid ? 4000L : 500L;
            // The base cost is adjusted first by MachineControl, then by the installed modules and
            // tier. The result is the energy drawn for this one tick of work.
            long reqEnergy = MachineUpgrades.energyCost(MachineControl.energy(this, baseEnergy), itemHandler, kind.moduleFirstSlot(), tier);
            // The && chain means consumeInternal only runs once the stored-energy and stability
            // checks have passed, so no energy is taken on a tick that cannot work.
            if(energyStorage.getLongEnergyStored() >= reqEnergy && stability.ready(tier, itemHandler) && energyStorage.consumeInternal(reqEnergy)) {
                MachineControl.worked(this);
                int step = MachineControl.work(this, MachineUpgrades.work(itemHandler, kind.moduleFirstSlot(), tier));
                // Stability is charged only for progress that still fits. With maxProgress 1000,
                // progress 900 and step 250, it is charged 100, while progress becomes 1150. That
                // crafts once and resets to 0, discarding the overflow.
                stability.process(tier, itemHandler, Math.min(maxProgress - progress, step));
                // A second depletion check, because process can drain stability on this tick. The
                // explosion happens before progress is added or the item is crafted.
                if(stability.depleted()) { MachineFailure.explode((ServerLevel)level, pos, tier); return; }
                progress += step; isChanged = true;
                if(progress >= maxProgress) { craftItem(active); progress = 0; }
            }
        } else if(progress != 0) {
            progress = 0; isChanged = true;
        }
        if(isChanged) setChanged(level, pos, state);
        // Runs every tick that gets past the MachineControl gate, whether or not work was done.
        energySync.update(this, energyStorage.getLongEnergyStored(), energyStorage.getLongMaxEnergyStored());
    }

    /**
     * Lookup cache. It is valid only for the same recipe manager and MachineRecipeCache revision,
     * and is used only when this kind's recipe type reports static ingredients.
     */
    private RecipeManager matchedManager;
    private long matchedRevision = -1L;
    private int matchedTier;
    private boolean matchedFilter;
    private String matchedFilterId;
    private ItemStack[] matchedSlots;
    private Optional<ActiveRecipe> matchedRecipe = Optional.empty();
    private boolean cacheMatch;

    /**
     * A hit needs the same tier, filter flag, filter id and identical slot contents.
     * ItemStack.matches compares item, count and tag. An empty result is cached too.
     * matchedFilterId starts null and matchedSlots is cleared on each reload, so the first lookup
     * after either always rescans.
     */
    private Optional<ActiveRecipe> findMatchingRecipe(int tier) {
        if(level == null) return Optional.empty();
        var manager = level.getRecipeManager(); long revision = MachineRecipeCache.revision();
        if(matchedManager != manager || matchedRevision != revision) {
            cacheMatch = switch(kind) {
                case CRUSHER, VOID_CRUSHER -> MachineRecipeCache.hasStaticIngredients(manager, CrusherRecipe.Type.INSTANCE);
                case WIREMILL, VOID_WIREMILL -> MachineRecipeCache.hasStaticIngredients(manager, WiremillRecipe.Type.INSTANCE);
                case LATHE, VOID_LATHE -> MachineRecipeCache.hasStaticIngredients(manager, LatheRecipe.Type.INSTANCE);
                case BASIC_COMPRESSOR, VOID_COMPRESSOR -> MachineRecipeCache.hasStaticIngredients(manager, CompressorRecipe.Type.INSTANCE);
            };
            matchedManager = manager; matchedRevision = revision; matchedSlots = null;
        }
        if(cacheMatch && matchedTier == tier && matchedFilter == filterEnabled && filterRecipeId.equals(matchedFilterId) && recipeSlotsMatch()) return matchedRecipe;
        // Recipe eligibility uses tier + 1, the same value getAvailableRecipes uses. The crusher
        // additionally receives the raw tier to pick its output.
        int processTier = tier + 1;
        matchedRecipe = switch(kind) {
            case CRUSHER, VOID_CRUSHER -> findCrusherRecipe(tier, processTier);
            case WIREMILL, VOID_WIREMILL -> findWiremillRecipe(processTier);
            case LATHE, VOID_LATHE -> findLatheRecipe(processTier);
            case BASIC_COMPRESSOR, VOID_COMPRESSOR -> findCompressorRecipe(processTier);
        };
        if(cacheMatch) {
            if(matchedSlots == null) matchedSlots = new ItemStack[kind.inputSlots + 1];
            // The snapshot covers slots 0 through inputSlots inclusive, one slot beyond the input
            // range. Copies are stored so later changes to the live stacks count as a change.
            for(int slot = 0; slot < matchedSlots.length; slot++) matchedSlots[slot] = itemHandler.getStackInSlot(slot).copy();
            matchedTier = tier; matchedFilter = filterEnabled; matchedFilterId = filterRecipeId;
        }
        return matchedRecipe;
    }

    private boolean recipeSlotsMatch() {
        if(matchedSlots == null) return false;
        for(int slot = 0; slot < matchedSlots.length; slot++)
            if(!ItemStack.matches(matchedSlots[slot], itemHandler.getStackInSlot(slot))) return false;
        return true;
    }

    /**
     * Returns the sorted recipes for the type and tier. With the filter on, it returns just the
     * recipe whose id matches, or the first recipe if none does. A non-empty list therefore never
     * filters down to nothing.
     */
    private <C extends Container, R extends Recipe<C>> List<R> candidates(
            RecipeType<R> type, int tier, ToIntFunction<R> minTier) {
        List<R> recipes = MachineRecipeCache.sorted(
                level.getRecipeManager(), type, tier, minTier);
        if(!filterEnabled || recipes.isEmpty()) return recipes;
        for(R recipe : recipes) {
            if(recipe.getId().toString().equals(filterRecipeId)) return List.of(recipe);
        }
        return List.of(recipes.get(0));
    }

    private Optional<ActiveRecipe> findCompressorRecipe(int tier) {
        for (CompressorRecipe recipe : candidates(CompressorRecipe.Type.INSTANCE, tier, CompressorRecipe::getMinTier)) {
            // Counts matching items across all input slots together, not slot by slot. Candidates
            // are tried in sorted order and the first whose inputs and output both fit wins.
            if (!CompressedInventoryHelper.hasEnough(itemHandler, 0, kind.inputSlots, recipe.getInput(), recipe.getInputCount())) continue;
            ItemStack output = recipe.getOutput();
            if (!canInsertOutput(output)) continue;
            // Inputs are not taken here. The consume step is wrapped in a Runnable that craftItem
            // runs when progress completes, so it checks the slots as they are at that moment.
            return Optional.of(new ActiveRecipe(output, Math.max(500, recipe.getWorkTime()), recipe.getEnergyPerTick(),
                    () -> CompressedInventoryHelper.consume(itemHandler, 0, kind.inputSlots, recipe.getInput(), recipe.getInputCount())));
        } return Optional.empty();
    }

    private Optional<ActiveRecipe> findCrusherRecipe(int machineTier, int processTier) {
        // Eligibility uses processTier, but the output is chosen by the machine's own tier.
        for (CrusherRecipe recipe : candidates(CrusherRecipe.Type.INSTANCE, processTier, CrusherRecipe::getMinTier)) {
            if (!CompressedInventoryHelper.hasEnough(itemHandler, 0, kind.inputSlots, recipe.getInput(), recipe.getInputCount())) continue;
            ItemStack output = recipe.getOutputForTier(machineTier);
            if (!canInsertOutput(output)) continue;
            return Optional.of(new ActiveRecipe(output, Math.max(500, recipe.getWorkTime()), recipe.getEnergyPerTick(),
                    () -> CompressedInventoryHelper.consume(itemHandler, 0, kind.inputSlots, recipe.getInput(), recipe.getInputCount())));
        } return Optional.empty();
    }

    private Optional<ActiveRecipe> findWiremillRecipe(int tier) {
        for(WiremillRecipe recipe : candidates(WiremillRecipe.Type.INSTANCE, tier, WiremillRecipe::getMinTier)) {
            if(!CompressedInventoryHelper.hasEnough(itemHandler, 0, kind.inputSlots, recipe.getPrimaryInput(), recipe.getPrimaryCount())) continue;
            // The secondary input is checked only when the recipe declares one, and is consumed
            // under the same condition below.
            if(recipe.hasSecondaryInput() && !CompressedInventoryHelper.hasEnough(itemHandler, 0, kind.inputSlots, recipe.getSecondaryInput(), recipe.getSecondaryCount())) continue;
            ItemStack output = recipe.getOutput();
            if(!canInsertOutput(output)) continue;
            return Optional.of(new ActiveRecipe(output, Math.max(500, recipe.getWorkTime()), recipe.getEnergyPerTick(), () -> {
                CompressedInventoryHelper.consume(itemHandler, 0, kind.inputSlots, recipe.getPrimaryInput(), recipe.getPrimaryCount());
                if(recipe.hasSecondaryInput()) CompressedInventoryHelper.consume(itemHandler, 0, kind.inputSlots, recipe.getSecondaryInput(), recipe.getSecondaryCount());
            }));
        } return Optional.empty();
    }

    private Optional<ActiveRecipe> findLatheRecipe(int tier) {
        for(LatheRecipe recipe : candidates(LatheRecipe.Type.INSTANCE, tier, LatheRecipe::getMinTier)) {
            boolean matches = true;
            // Every counted ingredient must be present in its full count. One shortfall rejects
            // the recipe and moves on to the next candidate.
            for(LatheRecipe.CountedIngredient requirement : recipe.getInputs()) if(!CompressedInventoryHelper.hasEnough(itemHandler, 0, kind.inputSlots, requirement.ingredient(), requirement.count())) { matches = false; break; }
            if(!matches) continue;
            ItemStack output = recipe.getOutput();
            if(!canInsertOutput(output)) continue;
            return Optional.of(new ActiveRecipe(output, Math.max(500, recipe.getWorkTime()), recipe.getEnergyPerTick(), () -> {
                for(LatheRecipe.CountedIngredient input : recipe.getInputs()) CompressedInventoryHelper.consume(itemHandler, 0, kind.inputSlots, input.ingredient(), input.count());
            }));
        } return Optional.empty();
    }

    /**
     * Output must fit in full. An empty result never fits; an empty slot always does. Otherwise
     * the item and tags must match and the total must stay within the item's max stack. For
     * example, 60 existing plus 8 gives 68, which is rejected against a 64 limit.
     */
    private boolean canInsertOutput(ItemStack result) {
        if(result.isEmpty()) return false;
        ItemStack existing = itemHandler.getStackInSlot(kind.outputSlot());
        if(existing.isEmpty()) return true;
        if(!ItemStack.isSameItemSameTags(existing, result)) return false;
        return existing.getCount() + result.getCount() <= existing.getMaxStackSize();
    }

    /**
     * Inputs are consumed before the output is written. The result is copied into an empty slot so
     * the recipe's own stack is never placed in the inventory.
     */
    private void craftItem(ActiveRecipe active) {
        active.consumeInputs().run();

        ItemStack existing = itemHandler.getStackInSlot(kind.outputSlot());
        ItemStack result = active.output();

        if(existing.isEmpty()) {
            itemHandler.setStackInSlot(kind.outputSlot(), result.copy());
        } else {
            existing.grow(result.getCount());
            itemHandler.setStackInSlot(kind.outputSlot(), existing);
        }
    }

    /**
     * workTime has already been floored at 500. consumeInputs takes the recipe's inputs from the
     * input slots when run.
     */
    private record ActiveRecipe(ItemStack output, int workTime, long energyPerTick, Runnable consumeInputs) {}

    /**
     * Copies every slot, modules and stabilizer included, into a temporary container and spills it
     * at the block position.
     */
    public void drops() {
        if(level == null) return;
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for(int i = 0; i < itemHandler.getSlots(); i++) inventory.setItem(i, itemHandler.getStackInSlot(i));
        Containers.dropContents(level, worldPosition, inventory);
    }

    /**
     * Sets stored energy directly to the given amount.
     */
    public void setEnergyFromItem(long amount) { energyStorage.setEnergy(amount); }
    @Override public long getLongEnergyStored() { return energyStorage.getLongEnergyStored(); }
    @Override public long getLongMaxEnergyStored() { return energyStorage.getLongMaxEnergyStored(); }
    @Override public int getMachineStability() { return stability.display(); }

    /**
     * The translation key is built from the kind's id.
     */
    @Override public Component getDisplayName() { return Component.translatable("block.chaosmod." + kind.id); }
    /**
     * The menu receives the ContainerData, so it reads and writes the values listed in data's
     * index switch.
     */
    @Override @Nullable public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) { return new ProcessingMachineMenu(containerId, playerInventory, this, data); }

    public boolean isFilterEnabled() { return filterEnabled; }
    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;

        // Enabling with no recipe chosen selects the first available recipe, so the filter has a
        // concrete target from the start.
        if (this.filterEnabled) {
            if (filterRecipeId == null || filterRecipeId.isEmpty()) {
                List<? extends Recipe<?>> available = getAvailableRecipes();
                if (!available.isEmpty()) {
                    filterRecipeId = available.get(0).getId().toString();
                }
            }
        }

        setChanged();

        // On the server this pushes an update packet, which makes clients reload the full tag.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public String getFilterRecipeId() { return filterRecipeId; }
    public void setFilterRecipeId(String filterRecipeId) {
        // null is stored as an empty string, so later equals calls on the id never meet null.
        this.filterRecipeId = filterRecipeId == null ? "" : filterRecipeId;
        setChanged();

        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public List<? extends Recipe<?>> getAvailableRecipes() {
        if (level == null) return List.of();
        // Uses effective tier + 1, matching the processTier used when searching for recipes.
        int tier = getEffectiveTier() + 1;
        RecipeManager recipes = level.getRecipeManager();
        return switch(kind) {
            case CRUSHER, VOID_CRUSHER -> MachineRecipeCache.sorted(recipes, CrusherRecipe.Type.INSTANCE, tier, CrusherRecipe::getMinTier);
            case WIREMILL, VOID_WIREMILL -> MachineRecipeCache.sorted(recipes, WiremillRecipe.Type.INSTANCE, tier, WiremillRecipe::getMinTier);
            case LATHE, VOID_LATHE -> MachineRecipeCache.sorted(recipes, LatheRecipe.Type.INSTANCE, tier, LatheRecipe::getMinTier);
            case BASIC_COMPRESSOR, VOID_COMPRESSOR -> MachineRecipeCache.sorted(recipes, CompressorRecipe.Type.INSTANCE, tier, CompressorRecipe::getMinTier);
        };
    }

    /**
     * Returns null only when no recipes are available. A blank or unknown id falls back to the
     * first recipe, as candidates does. isItemValid calls this on every filtered insertion check.
     */
    public Recipe<?> getFilterRecipe() {
        List<? extends Recipe<?>> available = getAvailableRecipes();
        if (available.isEmpty()) return null;
        if (filterRecipeId != null && !filterRecipeId.isEmpty()) {
            for (Recipe<?> recipe : available) {
                if (recipe.getId().toString().equals(filterRecipeId)) return recipe;
            }
        }
        return available.get(0);
    }

    public int getFilterRecipeIndex() {
        List<? extends Recipe<?>> available = getAvailableRecipes();
        // Returns -1 when nothing is available or no id is set, and 0 when the id is not in the
        // current list. The 0 matches the first-recipe fallback used elsewhere.
        if (available.isEmpty() || filterRecipeId == null || filterRecipeId.isEmpty()) return -1;
        for (int i = 0; i < available.size(); i++) if (available.get(i).getId().toString().equals(filterRecipeId)) return i;
        return 0;
    }

    public void setFilterRecipeByIndex(int index) {
        List<? extends Recipe<?>> available = getAvailableRecipes();
        if (available.isEmpty()) { filterRecipeId = ""; return; }
        // floorMod wraps in both directions. With 5 recipes, index -1 becomes 4 and index 5
        // becomes 0.
        int clamped = Math.floorMod(index, available.size());
        filterRecipeId = available.get(clamped).getId().toString();
        setChanged();
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    public void cycleFilterRecipe(int delta) {
        List<? extends Recipe<?>> available = getAvailableRecipes();
        if (available.isEmpty()) return;
        // A blank selection counts as position 0, so delta +1 from nothing selects the second
        // recipe.
        int current = getFilterRecipeIndex();
        if (current < 0) current = 0;
        setFilterRecipeByIndex(current + delta);
    }

    /**
     * Ingredient lists are ordered per recipe type: primary before secondary for the wiremill,
     * recipe order for the lathe. isItemValid matches input slot i against entry i. Other recipe
     * types give an empty list.
     */
    public static List<Ingredient> getRecipeIngredients(Recipe<?> recipe) {
        if (recipe instanceof CrusherRecipe crusher) return List.of(crusher.getInput());
        if (recipe instanceof CompressorRecipe compressor) return List.of(compressor.getInput());
        if (recipe instanceof WiremillRecipe wiremill) return wiremill.hasSecondaryInput() ? List.of(wiremill.getPrimaryInput(), wiremill.getSecondaryInput()) : List.of(wiremill.getPrimaryInput());
        if (recipe instanceof LatheRecipe lathe) return lathe.getInputs().stream().map(LatheRecipe.CountedIngredient::ingredient).toList();
        return List.of();
    }

    /**
     * Runs in parallel with getRecipeIngredients: entry i is the count needed of ingredient i.
     */
    public static List<Integer> getRecipeIngredientCounts(Recipe<?> recipe) {
        if (recipe instanceof CrusherRecipe crusher) return List.of(crusher.getInputCount());
        if (recipe instanceof CompressorRecipe compressor) return List.of(compressor.getInputCount());
        if (recipe instanceof WiremillRecipe wiremill) return wiremill.hasSecondaryInput() ? List.of(wiremill.getPrimaryCount(), wiremill.getSecondaryCount()) : List.of(wiremill.getPrimaryCount());
        if (recipe instanceof LatheRecipe lathe) return lathe.getInputs().stream().map(LatheRecipe.CountedIngredient::count).toList();
        return List.of();
    }

    /**
     * Only the crusher's output depends on the tier passed in. Unknown recipe types give an empty
     * stack.
     */
    public static ItemStack getRecipeOutput(Recipe<?> recipe, int machineTier) {
        if (recipe instanceof CrusherRecipe crusher) return crusher.getOutputForTier(machineTier);
        if (recipe instanceof CompressorRecipe compressor) return compressor.getOutput();
        if (recipe instanceof WiremillRecipe wiremill) return wiremill.getOutput();
        if (recipe instanceof LatheRecipe lathe) return lathe.getOutput();
        return ItemStack.EMPTY;
    }
}
