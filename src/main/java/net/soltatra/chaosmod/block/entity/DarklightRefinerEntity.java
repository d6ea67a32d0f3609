/*
 * Runs a two-slot refining machine that turns one unit from the input slot into a recipe result in
 * the output slot once enough work has built up. Each server tick first checks stability, which
 * can explode the block when it runs out. A control gate then decides whether the machine works
 * this tick. After that, energy is paid and progress advances until it reaches the maximum. The
 * inventory, energy store, per-side IO settings and progress are saved to NBT, and the same tag is
 * sent to clients. Capabilities are routed through a side-access wrapper.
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
import net.soltatra.chaosmod.machine.MachineEnergySync;
import net.soltatra.chaosmod.machine.MachineRecipeCache;
import net.soltatra.chaosmod.machine.MachineStability;
import net.soltatra.chaosmod.recipe.DarklightRefinerRecipe;
import net.soltatra.chaosmod.screen.DarklightRefinerMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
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

public class DarklightRefinerEntity extends BlockEntity implements MachineStability, MenuProvider, ISideConfigurable, IEnergyBE {

    private final RefinerStability stability = new RefinerStability();
    private static final int STABILITY_TIER = 3;

    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;

    private static final int ENERGY_REQ_PER_TICK = 256_000;

    /**
     * Any slot change flags the entity as changed, so edits made through capabilities are saved
     * too.
     */
    private final ItemStackHandler itemHandler = new RefinerInventory(() -> STABILITY_TIER) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    private final LazyOptional<IItemHandler> lazyItemHandlerInternal = LazyOptional.of(() -> itemHandler);

    /**
     * View given to neighbours: it refuses inserts into the output slot and allows extraction only
     * from the output slot. Reads and all other calls pass straight through to the internal
     * handler.
     */
    private final LazyOptional<IItemHandler> lazyItemHandlerExternal = LazyOptional.of(() ->
            new IItemHandlerModifiable() {

                @Override
                public void setStackInSlot(int slot, @NotNull ItemStack stack) {
                    itemHandler.setStackInSlot(slot, stack);
                }

                @Override
                public int getSlots() {
                    return itemHandler.getSlots();
                }

                @Override
                public @NotNull ItemStack getStackInSlot(int slot) {
                    return itemHandler.getStackInSlot(slot);
                }

                @Override
                public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
                    if (slot == OUTPUT_SLOT) return stack;
                    return itemHandler.insertItem(slot, stack, simulate);
                }

                @Override
                public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
                    if (slot != OUTPUT_SLOT) return ItemStack.f_41583_;
                    return itemHandler.extractItem(slot, amount, simulate);
                }

                @Override
                public int getSlotLimit(int slot) {
                    return itemHandler.getSlotLimit(slot);
                }

                @Override
                public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                    return itemHandler.isItemValid(slot, stack);
                }
            }
    );

    private final MachineEnergySync energySync = new MachineEnergySync();
    /**
     * Capacity 32,768,000 equals 128 ticks of the 256,000 per-tick base demand.
     */
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(
            this,
            32768000L,
            ProgressionEnergy.machineInput(ENERGY_REQ_PER_TICK),
            0L
    );

    private final LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional.of(() -> energyStorage);

    /**
     * Filled for all six directions in the constructor, so getSideConfig never returns null for a
     * real direction.
     */
    private final Map<Direction, IOSide> sideConfig = new HashMap<>();

    public DarklightRefinerEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.DARKLIGHT_REFINER_BE.get(), pPos, pBlockState);
        for (Direction dir : Direction.values()) {
            sideConfig.put(dir, IOSide.INPUT);
        }

    }

    public int getStabilityDemand() {
        return MachineUpgrades.DEMAND[STABILITY_TIER];
    }
    @Override
    public void setClientEnergy(long energy) {
        energyStorage.setEnergy(energy);
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The raw capability is built first, then MachineSideAccess applies the per-side IO config
        // to it.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    private @NotNull <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            // A null side means an internal caller, which gets the unrestricted handler; any real
            // side gets the filtered view.
            if (side == null) {
                return lazyItemHandlerInternal.cast();
            }
            return lazyItemHandlerExternal.cast();
        }

        if (cap == ForgeCapabilities.ENERGY) {
            return lazyEnergyHandler.cast();
        }

        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // The wrappers held by side access are invalidated before the underlying LazyOptionals
        // they were built from.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergyHandler.invalidate();
    }

    @Override public IOSide getSideConfig(Direction side) { return sideConfig.get(side); }
    @Override public void setSideConfig(Direction side, IOSide ioSide) {
        sideConfig.put(side, ioSide);
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        stability.save(pTag);
        // Marks progress as stored in full units; load uses this flag to tell newer tags from
        // older ones.
        pTag.m_128379_("scaledProgress", true);

        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128405_("darklight_refiner.progress", progress);
        pTag.m_128365_("energyData", energyStorage.serializeNBT());

        for (Map.Entry<Direction, IOSide> entry : sideConfig.entrySet()) {
            // Each side is stored as the ordinal of its IOSide under a key built from the
            // direction's name.
            pTag.m_128405_("side_config." + entry.getKey().m_122433_(), entry.getValue().ordinal());
        }

        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);

        stability.load(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));

        // Tags without the scaledProgress flag are scaled up by 100; for example, a stored 30
        // becomes 3000 of the 6000 maximum.
        progress = pTag.m_128451_("darklight_refiner.progress") * (pTag.m_128471_("scaledProgress") ? 1 : 100);

        // Energy is read from "energyData" and falls back to the "energy" key; if neither key
        // exists, the current energy stays as it is.
        if (pTag.m_128441_("energyData")) {
            energyStorage.deserializeNBT(pTag.m_128423_("energyData"));
        } else if (pTag.m_128441_("energy")) {
            energyStorage.deserializeNBT(pTag.m_128423_("energy"));
        }

        for (Direction dir : Direction.values()) {
            String key = "side_config." + dir.m_122433_();
            if (pTag.m_128441_(key)) {
                // The stored ordinal is clamped to 0..3 before indexing IOSide.values(). Sides
                // missing from the tag keep their current value.
                sideConfig.put(dir, IOSide.values()[Math.max(0, Math.min(3, pTag.m_128451_(key)))]);
            }
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The client update tag is the full saved tag, so onDataPacket can feed it straight into
        // the normal load.
        return this.m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        if (pkt.m_131708_() != null) {
            this.m_142466_(pkt.m_131708_());
        }
    }

    public void tick(Level pLevel, BlockPos pPos, BlockState pState) {
        // Runs only on the server and only while the entity has not been removed.
        if (pLevel.m_5776_() || this.m_58901_()) return;

        if (stability.protectCreative(itemHandler)) m_6596_();

        // Depletion is checked before refill and regeneration, so a machine that hit zero on an
        // earlier tick explodes instead of recovering.
        if (stability.depleted()) {
            MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
            return;
        }

        boolean isChanged = false;
        if (stability.refill(STABILITY_TIER, itemHandler)) m_6596_();
        if (stability.regenerate(STABILITY_TIER)) m_6596_();

        // If the control gate says not to work, the tick ends here, and the energy sync below is
        // skipped as well.
        if (!MachineControl.tick(this)) return;

        stability.calibrationLoss(MachineControl.loss(this));

        if (hasRecipe()) {
            // Energy is checked with the same cost formula that consumeInternal is charged with
            // below, so the check and the charge match.
            if (hasEnoughEnergy() && stability.ready(STABILITY_TIER, itemHandler)) {
                boolean consumed = energyStorage.consumeInternal(MachineUpgrades.energyCost(
                        MachineControl.energy(this, ENERGY_REQ_PER_TICK), itemHandler, 3, STABILITY_TIER));
                if (consumed) {
                    MachineControl.worked(this);

                    int extra = MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, STABILITY_TIER));
                    // Stability is charged only for progress the craft can still use. Example:
                    // progress 5900 of 6000 with 250 work gives a charge of 100.
                    stability.process(STABILITY_TIER, itemHandler, Math.min(maxProgress - progress, extra));
                    if (stability.depleted()) {
                        MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
                        return;
                    }
                    this.increaseCraftingProgress();
                    isChanged = true;

                    // Any overshoot past maxProgress is thrown away by resetProgress rather than
                    // carried into the next craft.
                    if(this.hasProgressFinished()) {
                        this.craftItem();
                        this.resetProgress();
                    }
                }
            }
        } else {
            // When the input no longer matches a recipe or the output is blocked, partial progress
            // is lost.
            if (progress != 0) {
                this.resetProgress();
                isChanged = true;
            }
        }

        if (isChanged) {
            m_155232_(pLevel, pPos, pState);
        }
        energySync.update(this, energyStorage.getLongEnergyStored(), energyStorage.getLongMaxEnergyStored());
    }

    private boolean hasEnoughEnergy() {
        long base = MachineControl.energy(this, ENERGY_REQ_PER_TICK);
        // Returns true when stored energy covers this tick's upgrade-adjusted cost. It does not
        // take any energy.
        return energyStorage.getLongEnergyStored() >= MachineUpgrades.energyCost(base, itemHandler, 3, STABILITY_TIER);
    }

    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.darklight_refiner");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player player) {
        return new DarklightRefinerMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    private void resetProgress() {
        this.progress = 0;
    }

    private void craftItem() {
        Optional<DarklightRefinerRecipe> recipe = getCurrentRecipe();
        // The recipe was confirmed by hasRecipe in the same tick, so get() is expected to find a
        // value here.
        ItemStack result = recipe.get().m_8043_(this.f_58857_.m_9598_());

        // Consumes one unit of the recipe's first ingredient through the compression helper, which
        // is also given the output slot.
        CompressedInventoryHelper.consume(this.itemHandler, INPUT_SLOT, OUTPUT_SLOT, recipe.get().m_7527_().get(0), 1L);

        // Builds a fresh output stack from the result item, with a count of what was already there
        // plus the result count. hasRecipe already checked that the item matches and the count
        // fits.
        ItemStack output = new ItemStack(result.m_41720_(), this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + result.m_41613_());
        this.itemHandler.setStackInSlot(OUTPUT_SLOT, output);
    }

    private boolean hasRecipe() {
        Optional<DarklightRefinerRecipe> recipe = getCurrentRecipe();

        if (recipe.isEmpty()) return false;

        ItemStack result = recipe.get().m_8043_(this.m_58904_().m_9598_());

        // A recipe counts only if its result fits. The output slot must be empty or hold the same
        // item, and the total must stay within the slot stack's max size.
        return canInsertAmountIntoOutputSlot(result.m_41613_()) && canInsertItemIntoOutputSlot(result.m_41720_());
    }

    private final MachineRecipeCache.SingleInput<DarklightRefinerRecipe> recipeLookup = new MachineRecipeCache.SingleInput<>();

    private Optional<DarklightRefinerRecipe> getCurrentRecipe() {
        // The lookup is cached by MachineRecipeCache keyed on the current input stack.
        return recipeLookup.find(this.f_58857_, DarklightRefinerRecipe.Type.INSTANCE, this.itemHandler.getStackInSlot(INPUT_SLOT));
    }

    private boolean canInsertItemIntoOutputSlot(Item item) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_() || this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_150930_(item);
    }

    private boolean canInsertAmountIntoOutputSlot(int count) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + count <= this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41741_();
    }

    private boolean hasProgressFinished() {
        return progress >= maxProgress;
    }

    private void increaseCraftingProgress() {
        // Work per tick comes from upgrades in the inventory, passed through MachineControl. It is
        // computed again here, separately from the value given to stability.process.
        int extra = MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, STABILITY_TIER));
        progress += extra;
    }

    protected final ContainerData data;
    private int progress = 0;
    private int maxProgress = 6000;

    {
        // Sync channel for the menu. Index 0 is progress, 1 is maxProgress and 2 is the stability
        // display value. Index 2 is read-only: set ignores it, and any other index reads as 0.
        data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    case 0 -> DarklightRefinerEntity.this.progress;
                    case 1 -> DarklightRefinerEntity.this.maxProgress;
                    case 2 -> DarklightRefinerEntity.this.stability.display();
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int pIndex, int pValue) {
                switch (pIndex) {
                    case 0 -> DarklightRefinerEntity.this.progress = pValue;
                    case 1 -> DarklightRefinerEntity.this.maxProgress = pValue;
                }
            }

            @Override
            public int m_6499_() {
                return 3;
            }
        };
    }

    public void drops() {
        // Copies every slot into a temporary container so the vanilla helper can scatter the items
        // at the block position.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        }

        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    public void setEnergyFromItem(long amount) {
        // Overwrites the stored energy directly and bypasses the input rate limit, just as
        // setClientEnergy does.
        energyStorage.setEnergy(amount);
    }

    @Override
    public long getLongEnergyStored() {
        return energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return energyStorage.getLongMaxEnergyStored();
    }

    @Override
    public int getMachineStability() {
        return stability.display();
    }
}
