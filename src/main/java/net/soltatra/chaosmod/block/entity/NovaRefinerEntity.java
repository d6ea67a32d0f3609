/*
 * Runs a one-input, one-output refining machine. Each server tick it checks stability, asks
 * MachineControl whether it may work, and, while a NovaRefinerRecipe matches and the output has
 * room, spends energy and adds work until progress reaches maxProgress and one result is crafted.
 * Stability, energy, inventory, progress and per-side IO modes are the shared state, and all five
 * are written to the tag. The menu reads progress, maxProgress and the stability display through
 * data. Capabilities pass through MachineSideAccess, which wraps a raw handler chosen by whether a
 * side was given.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineStability;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.recipe.NovaRefinerRecipe;
import net.soltatra.chaosmod.screen.NovaRefinerMenu;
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

public class NovaRefinerEntity extends BlockEntity implements MachineStability, MenuProvider, ISideConfigurable, IEnergyBE {
    private final RefinerStability stability = new RefinerStability();
    private static final int STABILITY_TIER = 4;
    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    private static final int ENERGY_REQ_PER_TICK = 2_000_000;

    /**
     * The inventory tier comes from STABILITY_TIER through the supplier, and any slot change calls
     * m_6596_, as stability refills and side changes below also do.
     */
    private final ItemStackHandler itemHandler = new RefinerInventory(() -> STABILITY_TIER) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    private final LazyOptional<IItemHandler> lazyItemHandlerInternal = LazyOptional.of(() -> itemHandler);
    /**
     * Callers that name a side get this view: it forwards to itemHandler but returns the whole
     * stack as leftover for inserts into OUTPUT_SLOT, and returns an empty stack for extraction
     * from any slot but OUTPUT_SLOT, so insert and extract only feed the input and pull the
     * output.
     */
    private final LazyOptional<IItemHandler> lazyItemHandlerExternal = LazyOptional.of(() -> new IItemHandlerModifiable() {
        @Override
        public void setStackInSlot(int slot, @NotNull ItemStack stack) { itemHandler.setStackInSlot(slot, stack); }
        @Override
        public int getSlots() { return itemHandler.getSlots(); }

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
    });

    /**
     * At the base cost of 2,000,000 per tick, a full 256,000,000 buffer lasts 128 ticks before
     * upgrades change the cost.
     */
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(
            this, 256_000_000L,
            ProgressionEnergy.machineInput(ENERGY_REQ_PER_TICK), 0);
    private final LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional.of(() -> energyStorage);
    /**
     * The constructor fills every direction with INPUT, and loading only overwrites keys it finds,
     * so getSideConfig never returns null for a real direction.
     */
    private final Map<Direction, IOSide> sideConfig = new HashMap<>();

    protected final ContainerData data;
    private int progress = 0;
    /**
     * Starts at 2000 and is not saved; only the menu setter at index 1 changes it.
     */
    private int maxProgress = 2000;

    public NovaRefinerEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.NOVA_REFINER_BE.get(), pPos, pBlockState);
        for (Direction dir : Direction.values()) sideConfig.put(dir, IOSide.INPUT);

        // Index 0 is progress, 1 is maxProgress and 2 is the stability display; any other index
        // reads 0, and writes only reach 0 and 1, so stability cannot be set from the menu.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    case 0 -> NovaRefinerEntity.this.progress;
                    case 1 -> NovaRefinerEntity.this.maxProgress;
                    case 2 -> NovaRefinerEntity.this.stability.display();
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int pIndex, int pValue) {
                switch (pIndex) {
                    case 0 -> NovaRefinerEntity.this.progress = pValue;
                    case 1 -> NovaRefinerEntity.this.maxProgress = pValue;
                }
            }

            @Override
            public int m_6499_() {
                return 3;
            }
        };
    }

    public int getStabilityDemand() { return MachineUpgrades.DEMAND[STABILITY_TIER]; }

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
        // The raw handler from rawCapability and the side both go to sideAccess.wrap, which
        // decides what a caller on that side receives.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if(cap == ForgeCapabilities.ITEM_HANDLER) {
            if(side == null) {
                return lazyItemHandlerInternal.cast();
            }
            return lazyItemHandlerExternal.cast();
        }
        if(cap == ForgeCapabilities.ENERGY) return lazyEnergyHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergyHandler.invalidate();
    }

    @Override public IOSide getSideConfig(Direction side) { return sideConfig.get(side); }
    @Override public void setSideConfig(Direction side, IOSide ioSide) { sideConfig.put(side, ioSide); m_6596_(); }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        stability.save(pTag);
        // Load multiplies progress by 100 unless this flag reads back true, so a stored 15 from a
        // tag without it becomes 1500; tags written here load unscaled.
        pTag.m_128379_("scaledProgress", true);
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128405_("nova_refiner.progress", progress);
        pTag.m_128365_("energyData", energyStorage.serializeNBT());
        // Each direction gets its own int key holding the IOSide ordinal.
        for(var entry : sideConfig.entrySet()) pTag.m_128405_("side_config." + entry.getKey().m_122433_(), entry.getValue().ordinal());
        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        stability.load(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        progress = pTag.m_128451_("nova_refiner.progress") * (pTag.m_128471_("scaledProgress") ? 1 : 100);
        // "energyData" wins; the older "energy" key is read only when it is absent.
        if(pTag.m_128441_("energyData")) energyStorage.deserializeNBT(pTag.m_128423_("energyData"));
        else if(pTag.m_128441_("energy")) energyStorage.deserializeNBT(pTag.m_128423_("energy")); // legacy
        for(Direction dir : Direction.values()) {
            String key = "side_config." + dir.m_122433_();
            // The ordinal is clamped to 0..3 before indexing, so a stored 7 loads as index 3 and
            // -2 as index 0; directions without a key keep their current mode.
            if(pTag.m_128441_(key)) sideConfig.put(dir, IOSide.values()[Math.max(0, Math.min(3, pTag.m_128451_(key)))]);
        }
    }

    public void tick(Level pLevel, BlockPos pPos, BlockState pState) {
        if(pLevel.m_5776_() || m_58901_()) return;
        // A depleted machine explodes before anything else runs, and the same check repeats right
        // after processing.
        if(stability.depleted()) {
            MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
            return;
        }
        boolean isChanged = false;
        // Refill and regenerate run before MachineControl's gate, so they keep going even on ticks
        // when the machine may not work.
        if(stability.refill(STABILITY_TIER, itemHandler)) m_6596_();
        if(stability.regenerate(STABILITY_TIER)) m_6596_();
        if(!MachineControl.tick(this)) return;
        // Once the machine may work, calibration loss is applied every tick, whether or not a
        // recipe matches.
        stability.calibrationLoss(MachineControl.loss(this));
        if(hasRecipe()) {
            // Energy is checked with the same cost expression that consumeInternal receives, and
            // work counts only when consumption returns true.
            if(hasEnoughEnergy() && stability.ready(STABILITY_TIER, itemHandler)) {
                boolean consumed = energyStorage.consumeInternal(MachineUpgrades.energyCost(MachineControl.energy(this, ENERGY_REQ_PER_TICK), itemHandler, 3, STABILITY_TIER));
                if(consumed) {
                    MachineControl.worked(this);
                    // Stability is charged only for work that still fits: with progress 1900,
                    // maxProgress 2000 and work 250 it sees 100, while increaseCraftingProgress
                    // adds the full 250, reaching 2150 and finishing the craft.
                    stability.process(STABILITY_TIER, itemHandler, Math.min(maxProgress - progress, MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, STABILITY_TIER))));
                    if(stability.depleted()) {
                        MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
                        return;
                    }
                    increaseCraftingProgress();
                    isChanged = true;
                    // The craft happens on the tick progress reaches maxProgress, and progress
                    // then restarts from 0.
                    if (hasProgressFinished()) {
                        craftItem();
                        resetProgress();
                    }
                }
            }
        } else if (progress != 0) {
            // Losing the recipe or the output room drops partial progress to 0.
            resetProgress();
            isChanged = true;
        }
        if(isChanged) m_155232_(pLevel, pPos, pState);
        // Energy goes to clients on any change, and otherwise whenever m_46467_ is a multiple of
        // 20.
        if(isChanged || pLevel.m_46467_() % 20 == 0) {
            ModMessages.sendToClients(new EnergySyncS2CPacket(energyStorage.getLongEnergyStored(), energyStorage.getLongMaxEnergyStored(), pPos), (ServerLevel) pLevel, pPos);
        }
    }

    /**
     * The base ENERGY_REQ_PER_TICK is adjusted by MachineControl.energy and then by
     * MachineUpgrades at this tier, and the stored amount must be at least the result.
     */
    private boolean hasEnoughEnergy() { return energyStorage.getLongEnergyStored() >= MachineUpgrades.energyCost(MachineControl.energy(this, ENERGY_REQ_PER_TICK), itemHandler, 3, STABILITY_TIER); }

    @Override public Component m_5446_() { return Component.m_237115_("block.chaosmod.nova_refiner"); }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player player) { return new NovaRefinerMenu(pContainerId, pPlayerInventory, this, this.data); }

    private void resetProgress() { progress = 0; }

    /**
     * It relies on hasRecipe having matched this tick: one input is removed and the output is
     * rebuilt as the result item with the old output count plus the result count.
     */
    private void craftItem() {
        Optional<NovaRefinerRecipe> recipe = getCurrentRecipe();
        ItemStack result = recipe.get().m_8043_(f_58857_.m_9598_());
        itemHandler.extractItem(INPUT_SLOT, 1, false);
        itemHandler.setStackInSlot(OUTPUT_SLOT, new ItemStack(result.m_41720_(), itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + result.m_41613_()));
    }

    /**
     * A recipe counts only when the output slot is empty or holds the same item and the summed
     * count stays within the output stack's m_41741_ limit; with 60 in the output, a result of 8
     * and a limit of 64, it fails.
     */
    private boolean hasRecipe() {
        Optional<NovaRefinerRecipe> recipe = getCurrentRecipe();
        if(recipe.isEmpty()) return false;
        ItemStack result = recipe.get().m_8043_(m_58904_().m_9598_());
        return canInsertAmountIntoOutputSlot(result.m_41613_()) && canInsertItemIntoOutputSlot(result.m_41720_());
    }

    private Optional<NovaRefinerRecipe> getCurrentRecipe() {
        // Recipe lookup needs a container, so every slot, the output included, is copied into a
        // fresh SimpleContainer.
        SimpleContainer inventory = new SimpleContainer(this.itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) inventory.m_6836_(i, this.itemHandler.getStackInSlot(i));
        return this.f_58857_.m_7465_().m_44015_(NovaRefinerRecipe.Type.INSTANCE, inventory, f_58857_);
    }

    private boolean canInsertItemIntoOutputSlot(Item item) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_() || this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_150930_(item);
    }

    private boolean canInsertAmountIntoOutputSlot(int count) { return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + count <= this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41741_(); }

    private boolean hasProgressFinished() { return progress >= maxProgress; }

    private void increaseCraftingProgress() { progress += MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, STABILITY_TIER)); }

    /**
     * All slots, the output included, are copied into a container and passed to
     * Containers.m_19002_ at this block's position.
     */
    public void drops() {
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for(int i = 0; i < itemHandler.getSlots(); i++) inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    /**
     * This overwrites the stored energy directly, the same way setClientEnergy does.
     */
    public void setEnergyFromItem(long amount) { energyStorage.setEnergy(amount); }

    @Override public long getLongEnergyStored() { return energyStorage.getLongEnergyStored(); }
    @Override public long getLongMaxEnergyStored() { return energyStorage.getLongMaxEnergyStored(); }
    @Override public int getMachineStability() { return stability.display(); }
}
