/*
 * Runs a one-input, one-output refining machine. Each server tick it keeps up stability, checks
 * that a recipe matches slot 0 and that its result fits slot 1, then spends energy to advance
 * progress and produces the result once progress reaches maxProgress. The item handler, energy
 * storage and stability tracker are shared state: the tick reads them, neighbours reach them
 * through capability views wrapped per side by MachineSideAccess, and the menu sees three values
 * through ContainerData. Save and load use matching tag keys, and load also accepts an older
 * energy key and unscaled progress.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.soltatra.chaosmod.compression.CompressedInventoryHelper;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineEnergySync;
import net.soltatra.chaosmod.machine.MachineRecipeCache;
import net.soltatra.chaosmod.machine.MachineStability;
import net.soltatra.chaosmod.recipe.ZenithRefinerRecipe;
import net.soltatra.chaosmod.screen.ZenithRefinerMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZenithRefinerEntity extends BlockEntity implements MachineStability, MenuProvider, ISideConfigurable, IEnergyBE {

    /**
     * Holds the stability state that tick refills, regenerates, drains through process and tests
     * with depleted. It is saved with the inventory and shown to the menu as data index 2.
     */
    private final RefinerStability stability = new RefinerStability();
    /**
     * Tier used in every stability call, in the upgrade cost and work lookups, in the explosion
     * and as the DEMAND index, so changing it changes all of them together.
     */
    private static final int STABILITY_TIER = 5;

    // --- INVENTORY ---
    private final ItemStackHandler itemHandler = new RefinerInventory(() -> STABILITY_TIER) {
        // Any slot change, whether from automation, the menu or craftItem, flags the block entity
        // as changed.
        @Override protected void onContentsChanged(int slot) { ZenithRefinerEntity.this.m_6596_(); }
    };

    /**
     * Unrestricted view, returned when no side is given, so such callers can insert into and
     * extract from every slot.
     */
    private final LazyOptional<IItemHandler> lazyItemHandlerInternal = LazyOptional.of(() -> itemHandler);
    /**
     * Sided view handed to neighbours. Only insertItem and extractItem are filtered, while
     * setStackInSlot passes straight through to the real handler.
     */
    private final LazyOptional<IItemHandler> lazyItemHandlerExternal = LazyOptional.of(() -> new IItemHandlerModifiable() {
        @Override public void setStackInSlot(int slot, @NotNull ItemStack stack) { itemHandler.setStackInSlot(slot, stack); }
        @Override public int getSlots() { return itemHandler.getSlots(); }
        @Override @NotNull public ItemStack getStackInSlot(int slot) { return itemHandler.getStackInSlot(slot); }
        @Override @NotNull public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // Handing back the whole stack tells the caller that nothing was accepted into the
            // output slot.
            if (slot == OUTPUT_SLOT) return stack;
            return itemHandler.insertItem(slot, stack, simulate);
        }
        @Override @NotNull public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Every slot except the output reports an empty extraction.
            if (slot != OUTPUT_SLOT) return ItemStack.f_41583_;
            return itemHandler.extractItem(slot, amount, simulate);
        }
        @Override public int getSlotLimit(int slot) { return itemHandler.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return itemHandler.isItemValid(slot, stack); }
    });

    private final MachineEnergySync energySync = new MachineEnergySync();

    /**
     * Writes the stored energy directly and skips the receive path; setEnergyFromItem near the end
     * does the same.
     */
    public void setClientEnergy(long energy) {
        energyStorage.setEnergy(energy);
    }

    public IItemHandler getItemHandler() {
        return this.itemHandler;
    }

    // --- ENERGY ---
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, 128_000_000_000L, 8_000_000_000L, 0L).withReceiveBudget();
    /**
     * One lazy handle serves every side; rawCapability does no per-side filtering for energy.
     */
    private final LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional.of(() -> energyStorage);

    // --- SIDE CONFIG ---
    private final Map<Direction, IOSide> sideConfig = new HashMap<>();

    // --- CONFIGURATION ---
    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    // Base energy cost per tick
    private static final int ENERGY_REQ_PER_TICK = 1_000_000_000;

    protected final ContainerData data;
    private int progress = 0;
    /**
     * Progress units needed per craft. Each working tick adds the adjusted work amount, so with 10
     * units per tick a craft takes 100 ticks.
     */
    private int maxProgress = 1000;

    public ZenithRefinerEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.ZENITH_REFINER_BE.get(), pPos, pBlockState);
        // Every side starts as INPUT, and load overwrites only the sides present in the tag.
        for (Direction dir : Direction.values()) sideConfig.put(dir, IOSide.INPUT);

        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    case 0 -> ZenithRefinerEntity.this.progress;
                    case 1 -> ZenithRefinerEntity.this.maxProgress;
                    // Index 2 can only be read, because the setter below ignores it.
                    case 2 -> ZenithRefinerEntity.this.stability.display();
                    default -> 0;
                };
            }
            @Override public void m_8050_(int pIndex, int pValue) {
                switch (pIndex) {
                    case 0 -> ZenithRefinerEntity.this.progress = pValue;
                    case 1 -> ZenithRefinerEntity.this.maxProgress = pValue;
                    default -> {}
                }
            }
            // Must match the number of indices handled in the getter.
            @Override public int m_6499_() { return 3; }
        };
    }

    public int getStabilityDemand() {
        // Looks up DEMAND at index 5, so that table needs at least six entries.
        return MachineUpgrades.DEMAND[STABILITY_TIER];
    }

    // --- CAPABILITIES ---
    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap,
                                             @Nullable Direction side) {
        // Builds the raw capability first and then lets sideAccess decide, per side, what the
        // caller actually receives.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(
            @NotNull net.minecraftforge.common.capabilities.Capability<T> cap,
            @Nullable Direction side) {

        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            // A null side gets the unrestricted handler; any real direction gets the filtered
            // external view.
            return side == null ? lazyItemHandlerInternal.cast() : lazyItemHandlerExternal.cast();
        }

        if (cap == ForgeCapabilities.ENERGY) {
            return lazyEnergyHandler.cast();
        }

        return super.getCapability(cap, side);
    }

    @Override

    public void invalidateCaps() {
        // The side wrapper and the three raw handles are all invalidated, so holders of either
        // kind lose access.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergyHandler.invalidate();
    }

    // --- SIDE CONFIG IMPLEMENTATION ---
    @Override
    public IOSide getSideConfig(Direction side) { return sideConfig.get(side); }

    @Override
    public void setSideConfig(Direction side, IOSide ioSide) {
        sideConfig.put(side, ioSide);
        // Flags the change so the new side mode is saved.
        m_6596_();
    }

    // --- NBT SAVE/LOAD ---
    @Override
    protected void m_183515_(CompoundTag pTag) {
        stability.save(pTag);
        // Marks progress as stored in full units. Load multiplies by 100 when this flag is absent.
        pTag.m_128379_("scaledProgress", true);
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128405_("zenith_refiner.progress", progress);

        pTag.m_128365_("energyData", energyStorage.serializeNBT());

        for (Map.Entry<Direction, IOSide> entry : sideConfig.entrySet()) {
            // Each side is stored as its IOSide ordinal under side_config.<name>, so reordering
            // IOSide changes how saved tags load.
            pTag.m_128405_("side_config." + entry.getKey().m_122433_(), entry.getValue().ordinal());
        }
        super.m_183515_(pTag);
    }
    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        stability.load(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        // Without the scaledProgress flag the stored value is multiplied by 100, so a stored 7
        // loads as 700; with the flag it loads as 7.
        progress = pTag.m_128451_("zenith_refiner.progress") * (pTag.m_128471_("scaledProgress") ? 1 : 100);

        // The energyData key is preferred, and the energy key is read only when energyData is
        // absent.
        if (pTag.m_128441_("energyData")) energyStorage.deserializeNBT(pTag.m_128423_("energyData"));
        else if (pTag.m_128441_("energy")) energyStorage.deserializeNBT(pTag.m_128423_("energy"));

        for (Direction dir : Direction.values()) {
            String key = "side_config." + dir.m_122433_();
            // The ordinal is clamped to 0..3 before indexing, so a stored 9 loads as the fourth
            // constant and -1 as the first.
            if (pTag.m_128441_(key)) sideConfig.put(dir, IOSide.values()[Math.max(0, Math.min(3, pTag.m_128451_(key)))]);
        }
    }

    // --- TICK LOGIC ---
    public void tick(Level pLevel, BlockPos pPos, BlockState pState) {
        // Runs only on the server and only while the block entity is not removed; the ServerLevel
        // casts below rely on this check.
        if (pLevel.m_5776_() || this.m_58901_()) return;

        if (stability.protectCreative(itemHandler)) m_6596_();
        // A depleted machine explodes before any other work, and the tick ends without the energy
        // sync.
        if (stability.depleted()) {
            MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
            return;
        }
        boolean isChanged = false;
        if (stability.refill(STABILITY_TIER, itemHandler)) m_6596_();
        if (stability.regenerate(STABILITY_TIER)) m_6596_();
        // MachineControl can stop the tick here, after stability upkeep but before recipe work and
        // the energy sync.
        if (!MachineControl.tick(this)) return;
        stability.calibrationLoss(MachineControl.loss(this));
        if (hasRecipe()) {
            // Both the energy check and stability readiness must pass, or nothing advances this
            // tick and the progress is kept.
            if (hasEnoughEnergy() && stability.ready(STABILITY_TIER, itemHandler)) {
                // Energy Pull
                boolean consumed = energyStorage.consumeInternal(MachineUpgrades.energyCost(MachineControl.energyLong(this, ENERGY_REQ_PER_TICK), itemHandler, 3, STABILITY_TIER));
                // consumeInternal can still report false; then neither progress nor stability
                // changes.
                if (consumed) {
                    // process receives this tick's work capped at the progress left. For example,
                    // with maxProgress 1000, progress 950 and work 100, it sees 50.
                    MachineControl.worked(this);
                    stability.process(STABILITY_TIER, itemHandler, Math.min(maxProgress - progress, MachineControl.work(this,
                            MachineUpgrades.work(itemHandler, 3, STABILITY_TIER))));
                    // Checked again because process can drain stability to depletion within the
                    // same tick.
                    if (stability.depleted()) {
                        MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
                        return;
                    }
                    // Progress gets the uncapped work amount and can overshoot maxProgress, which
                    // is why the finish check uses >=.
                    increaseCraftingProgress();
                    isChanged = true;
                    if (hasProgressFinished()) {
                        craftItem();
                        resetProgress();
                    }
                }
            }
        } else if (progress != 0) {
            // With no valid recipe, partial progress is dropped rather than kept for the next
            // matching input.
            resetProgress();
            isChanged = true;
        }
        // Flags the change and updates neighbours only when progress moved.
        if (isChanged) m_155232_(pLevel, pPos, pState);
        // Runs on every tick that gets past the control check, even when nothing was crafted.
        energySync.update(this, energyStorage.getLongEnergyStored(), energyStorage.getLongMaxEnergyStored());
    }

    private boolean hasEnoughEnergy() {
        // Uses the same cost expression that tick passes to consumeInternal, so both see the same
        // amount.
        return energyStorage.getLongEnergyStored() >= MachineUpgrades.energyCost(MachineControl.energyLong(this, ENERGY_REQ_PER_TICK), itemHandler, 3, STABILITY_TIER);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.zenith_refiner");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
        // The menu receives this entity and the shared data, so both sides read the live fields.
        return new ZenithRefinerMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    private void resetProgress() {
        this.progress = 0;
    }

    private void craftItem() {
        Optional<ZenithRefinerRecipe> recipe = getCurrentRecipe();
        // Relies on hasRecipe having found a recipe earlier in the same tick.
        ItemStack result = recipe.get().m_8043_(this.f_58857_.m_9598_());

        // Takes one input through CompressedInventoryHelper, matched against the recipe's first
        // ingredient.
        CompressedInventoryHelper.consume(this.itemHandler, INPUT_SLOT, 1, recipe.get().m_7527_().get(0), 1L);

        // Replaces the output with a new stack of the result item whose count is the old count
        // plus the result count; hasRecipe has already checked that the item matches and the total
        // fits.
        this.itemHandler.setStackInSlot(OUTPUT_SLOT, new ItemStack(result.m_41720_(),
                itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + result.m_41613_()));
    }

    private boolean hasRecipe() {
        Optional<ZenithRefinerRecipe> recipe = getCurrentRecipe();
        if(recipe.isEmpty()) return false;
        ItemStack result = recipe.get().m_8043_(m_58904_().m_9598_());

        // The result must fit by count and match the output item, or the output slot must be
        // empty.
        return canInsertAmountIntoOutputSlot(result.m_41613_()) && canInsertItemIntoOutputSlot(result.m_41720_());
    }

    /**
     * Recipe lookup keyed on the input stack; hasRecipe and craftItem both go through it each
     * tick.
     */
    private final MachineRecipeCache.SingleInput<ZenithRefinerRecipe> recipeLookup =
            new MachineRecipeCache.SingleInput<>();

    private Optional<ZenithRefinerRecipe> getCurrentRecipe() {
        return recipeLookup.find(
                this.f_58857_,
                ZenithRefinerRecipe.Type.INSTANCE,
                this.itemHandler.getStackInSlot(INPUT_SLOT));
    }

    private boolean canInsertItemIntoOutputSlot(Item item) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_() || this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_150930_(item);
    }

    private boolean canInsertAmountIntoOutputSlot(int count) {
        // Uses the current output stack's max size. For example, 60 in a 64-stack with a result of
        // 4 fits exactly, while a result of 5 does not.
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + count <= this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41741_();
    }

    private boolean hasProgressFinished() {
        return progress >= maxProgress;
    }

    /**
     * Adds the same work amount as the process call but without the cap.
     */
    private void increaseCraftingProgress() { progress += MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, STABILITY_TIER)); }

    /**
     * Copies every slot into a temporary container so the world drop helper can scatter them at
     * this position.
     */
    public void drops() {
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    public void setEnergyFromItem(long amount) { energyStorage.setEnergy(amount); }

    public long getLongEnergyStored() { return energyStorage.getLongEnergyStored(); }
    public long getLongMaxEnergyStored() { return energyStorage.getLongMaxEnergyStored(); }

    @Override
    public int getMachineStability() {
        return stability.display();
    }
}
