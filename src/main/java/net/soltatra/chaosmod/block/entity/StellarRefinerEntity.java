/*
 * Runs a two-slot refining machine that turns the input stack into a recipe result over many
 * server ticks. Each working tick spends energy, adds progress and drains a stability value that
 * can end in a failure explosion. Each server tick does stability upkeep first, then the
 * MachineControl gate, then the recipe, energy, progress and craft steps, in that order. Items are
 * exposed as an unrestricted handler when no side is given and as a filtered handler otherwise,
 * and every capability passes through sideAccess. Progress, the progress target and the stability
 * display are shared with the menu through data, and the state is written to and read from a tag.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.soltatra.chaosmod.compression.CompressedInventoryHelper;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineRecipeCache;
import net.soltatra.chaosmod.machine.MachineStability;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.recipe.StellarRefinerRecipe;
import net.soltatra.chaosmod.screen.StellarRefinerMenu;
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
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StellarRefinerEntity extends BlockEntity implements MachineStability, MenuProvider, IEnergyBE, ISideConfigurable {

    /**
     * Stability state that is saved and loaded with the tag, checked for depletion in tick, and
     * shown to the menu as data index 2.
     */
    private final RefinerStability stability = new RefinerStability();
    private static final int STABILITY_TIER = 2;
    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    /**
     * Base energy for one working tick, before MachineControl.energy and
     * MachineUpgrades.energyCost adjust it; it also sets the input rate through
     * ProgressionEnergy.machineInput.
     */
    private static final long ENERGY_REQ_PER_TICK = 32000L;

    /**
     * The tier reaches the inventory through a supplier, and any slot change calls m_6596_ so
     * edits made through either capability are flagged.
     */
    private final ItemStackHandler itemHandler = new RefinerInventory(() -> STABILITY_TIER) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    /**
     * Handed out only when the side is null, so calls made without a direction get both slots in
     * full.
     */
    private final LazyOptional<IItemHandler> lazyItemHandlerInternal = LazyOptional.of(() -> itemHandler);

    // Automation may only insert into the input slot and extract from the output slot.
    private final LazyOptional<IItemHandler> lazyItemHandlerExternal = LazyOptional.of(() -> new IItemHandlerModifiable() {
        @Override public void setStackInSlot(int slot, @NotNull ItemStack stack) { itemHandler.setStackInSlot(slot, stack); }
        @Override public int getSlots() { return itemHandler.getSlots(); }
        @Override @NotNull public ItemStack getStackInSlot(int slot) { return itemHandler.getStackInSlot(slot); }
        @Override @NotNull public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // Returning the whole stack reports that nothing was inserted, so automation can never
            // fill the output slot.
            if (slot == OUTPUT_SLOT) return stack;
            return itemHandler.insertItem(slot, stack, simulate);
        }
        @Override @NotNull public ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (slot != OUTPUT_SLOT) return ItemStack.f_41583_;
            return itemHandler.extractItem(slot, amount, simulate);
        }
        @Override public int getSlotLimit(int slot) { return itemHandler.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return itemHandler.isItemValid(slot, stack); }
    });

    /**
     * A capacity of 4,096,000 holds 128 working ticks at the unmodified 32,000 cost.
     */
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, 4096000L, ProgressionEnergy.machineInput(ENERGY_REQ_PER_TICK), 0L);
    private final LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional.of(() -> energyStorage);

    /**
     * Per-face IO setting; the constructor sets every face to INPUT, and tags that have no
     * sideConfig keep those defaults.
     */
    private final Map<Direction, IOSide> sideConfig = new HashMap<>();

    protected final ContainerData data;
    private int progress = 0;
    /**
     * A craft needs 10,000 progress units, and each working tick adds the MachineControl.work
     * amount.
     */
    private int maxProgress = 10000;

    public StellarRefinerEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.STELLAR_REFINER_BE.get(), pPos, pBlockState);
        for (Direction dir : Direction.values()) {
            sideConfig.put(dir, IOSide.INPUT);
        }

        // The menu reads three ints: progress, maxProgress and the stability display. Index 2
        // ignores writes, and any other index reads 0.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    case 0 -> StellarRefinerEntity.this.progress;
                    case 1 -> StellarRefinerEntity.this.maxProgress;
                    case 2 -> stability.display();
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int pIndex, int pValue) {
                switch (pIndex) {
                    case 0 -> StellarRefinerEntity.this.progress = pValue;
                    case 1 -> StellarRefinerEntity.this.maxProgress = pValue;
                }
            }

            @Override
            public int m_6499_() {
                return 3;
            }
        };
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    /**
     * This field initializer runs before the constructor body, so sideAccess exists before any
     * capability request.
     */
    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // rawCapability picks the handler, and sideAccess.wrap receives that handler together with
        // the capability and side.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergyHandler.cast();
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            // A null side gets the internal handler with no slot filtering; any real side gets the
            // filtered handler.
            if (side == null) return lazyItemHandlerInternal.cast();
            return lazyItemHandlerExternal.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // sideAccess is invalidated before the raw LazyOptionals, so wrapped views are released
        // before the handlers behind them.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergyHandler.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        stability.save(pTag);
        // This flag tells the loader that progress is stored in full units, not in the older units
        // of 100.
        pTag.m_128379_("scaledProgress", true);
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128405_("stellar_refiner.progress", this.progress);
        pTag.m_128356_("energy", energyStorage.getLongEnergyStored());

        CompoundTag sideTags = new CompoundTag();
        for (Direction dir : Direction.values()) {
            // Each face is saved as the ordinal of its IOSide, so the order of the IOSide
            // constants decides what a save means on load.
            sideTags.m_128405_(dir.m_122433_(), sideConfig.get(dir).ordinal());
        }
        pTag.m_128365_("sideConfig", sideTags);

        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        stability.load(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        // Saves without the scaledProgress flag stored progress in units of 100.
        progress = pTag.m_128451_("stellar_refiner.progress") * (pTag.m_128471_("scaledProgress") ? 1 : 100);
        energyStorage.setEnergy(pTag.m_128454_("energy"));

        if (pTag.m_128441_("sideConfig")) {
            CompoundTag sideTags = pTag.m_128469_("sideConfig");
            for (Direction dir : Direction.values()) {
                sideConfig.put(dir, IOSide.values()[sideTags.m_128451_(dir.m_122433_())]);
            }
        }
    }

    public void tick(Level pLevel, BlockPos pPos, BlockState pState) {
        // No work is done when pLevel.m_5776_() or m_58901_() is true; the ServerLevel casts
        // further down depend on this early return.
        if (pLevel.m_5776_() || m_58901_()) return;

        if (stability.protectCreative(itemHandler)) {
            m_6596_();
        }
        // Depletion is checked before refill and regenerate, so a machine already at zero fails
        // this tick without being topped up.
        if (stability.depleted()) {
            MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
            return;
        }
        if (stability.refill(STABILITY_TIER, itemHandler)) {
            m_6596_();
        }
        if (stability.regenerate(STABILITY_TIER)) {
            m_6596_();
        }
        // A false result skips everything below, including the energy sync further down in this
        // method.
        if (!MachineControl.tick(this)) return;
        stability.calibrationLoss(MachineControl.loss(this));
        if (hasRecipe()) {
            if (hasEnoughEnergy() && stability.ready(STABILITY_TIER, itemHandler)) {
                extractEnergy();
                MachineControl.worked(this);
                // The stability cost is capped at the progress still needed; with progress 9,800,
                // a target of 10,000 and work 500, process is charged 200.
                stability.process(STABILITY_TIER, itemHandler, Math.min(maxProgress - progress, MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, STABILITY_TIER))));
                // Processing can exhaust stability, so depletion is checked again before any
                // progress is credited.
                if (stability.depleted()) {
                    MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
                    return;
                }
                // The full work amount is added without the cap, so progress can pass maxProgress;
                // 9,800 plus 500 gives 10,300, which satisfies the >= check, and the excess is
                // discarded by the reset.
                increaseCraftingProgress();
                if (hasProgressFinished()) {
                    craftItem();
                    resetProgress();
                }
                m_155232_(pLevel, pPos, pState);
            }
        } else {
            // Progress is lost as soon as the input no longer matches a recipe or the output has
            // no room.
            if (progress != 0) {
                resetProgress();
                m_155232_(pLevel, pPos, pState);
            }
        }
        // Sends stored and maximum energy to clients once every 20 values of pLevel.m_46467_(), so
        // client displays lag by up to that interval.
        if (pLevel.m_46467_() % 20 == 0) {
            ModMessages.sendToClients(
                    new EnergySyncS2CPacket(
                            energyStorage.getLongEnergyStored(),
                            energyStorage.getLongMaxEnergyStored(),
                            m_58899_()
                    ),
                    (ServerLevel) pLevel,
                    m_58899_()
            );
        }
    }

    private void extractEnergy() {
        // This must use the same expression as hasEnoughEnergy, so the amount checked equals the
        // amount consumed.
        energyStorage.consumeInternal(MachineUpgrades.energyCost(MachineControl.energy(this, ENERGY_REQ_PER_TICK), itemHandler, 3, STABILITY_TIER));
    }

    private boolean hasEnoughEnergy() {
        return energyStorage.getLongEnergyStored() >= MachineUpgrades.energyCost(MachineControl.energy(this, ENERGY_REQ_PER_TICK), itemHandler, 3, STABILITY_TIER);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.stellar_refiner");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
        return new StellarRefinerMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    private void resetProgress() {
        progress = 0;
    }

    private void craftItem() {
        Optional<StellarRefinerRecipe> recipe = getCurrentRecipe();
        if (recipe.isPresent()) {
            ItemStack result = recipe.get().m_8043_(this.f_58857_.m_9598_());

            // Takes one unit of the recipe's first ingredient from the input slot through
            // CompressedInventoryHelper.
            CompressedInventoryHelper.consume(itemHandler, INPUT_SLOT, 1, recipe.get().m_7527_().get(0), 1L);

            // Builds a new stack of the result item with the summed count; hasRecipe has already
            // checked that the output is empty or holds the same item and has room.
            itemHandler.setStackInSlot(OUTPUT_SLOT, new ItemStack(result.m_41720_(), itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + result.m_41613_()));
        }
    }

    private boolean hasRecipe() {
        Optional<StellarRefinerRecipe> recipe = getCurrentRecipe();
        if (recipe.isEmpty()) {
            return false;
        }
        ItemStack result = recipe.get().m_8043_(this.m_58904_().m_9598_());

        // For example, an output of 60 with a maximum of 64 accepts a result of 4 but rejects a
        // result of 5.
        return canInsertAmountIntoOutputSlot(result.m_41613_())
                && canInsertItemIntoOutputSlot(result.m_41720_());
    }

    private final MachineRecipeCache.SingleInput<StellarRefinerRecipe> recipeLookup = new MachineRecipeCache.SingleInput<>();

    private Optional<StellarRefinerRecipe> getCurrentRecipe() {
        // hasRecipe and craftItem both call this on a crafting tick, and both go through the
        // shared recipeLookup for the current input stack.
        return recipeLookup.find(this.f_58857_, StellarRefinerRecipe.Type.INSTANCE, this.itemHandler.getStackInSlot(INPUT_SLOT));
    }

    private boolean canInsertItemIntoOutputSlot(Item item) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_()
                || this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_150930_(item);
    }

    private boolean canInsertAmountIntoOutputSlot(int count) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + count
                <= this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41741_();
    }

    private boolean hasProgressFinished() {
        return progress >= maxProgress;
    }

    private void increaseCraftingProgress() {
        progress += MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, STABILITY_TIER));
    }

    public int getStabilityDemand() {
        // Reads the demand entry at index STABILITY_TIER, which is 2.
        return MachineUpgrades.DEMAND[STABILITY_TIER];
    }

    @Override
    public int getMachineStability() {
        return stability.display();
    }

    @Override
    public void setClientEnergy(long energy) {
        // Sets stored energy directly, without the storage's input rate applying.
        this.energyStorage.setEnergy(energy);
    }

    @Override
    public IOSide getSideConfig(Direction side) {
        // Falls back to NONE for a face missing from the map, although the constructor fills all
        // six.
        return sideConfig.getOrDefault(side, IOSide.NONE);
    }

    @Override
    public void setSideConfig(Direction side, IOSide ioSide) {
        sideConfig.put(side, ioSide);
        m_6596_();
    }

    public void drops() {
        // Copies each slot into a SimpleContainer because Containers.m_19002_ takes a container,
        // not an item handler.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        }
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    public void setEnergyFromItem(long amount) {
        this.energyStorage.setEnergy(amount);
    }

    @Override
    public long getLongEnergyStored() {
        return energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return energyStorage.getLongMaxEnergyStored();
    }
}
