/*
 * Runs the chaotic refiner. Each server tick it keeps up the machine's stability and lets
 * MachineControl gate the work. While a ChaoticRefinerRecipe matches the slots and the output slot
 * can take the result, it spends upgrade-adjusted energy to advance progress, and at maxProgress
 * it crafts one result. Items and energy are exposed as Forge capabilities, filtered per side by
 * MachineSideAccess and by a wrapper that refuses insertion into slot 1 and extraction from any
 * other slot. State round-trips through the block entity tag, and progress, maxProgress and
 * stability reach the menu through a three-entry ContainerData.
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
import net.soltatra.chaosmod.recipe.ChaoticRefinerRecipe;
import net.soltatra.chaosmod.screen.ChaoticRefinerMenu;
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

public class ChaoticRefinerEntity extends BlockEntity implements MachineStability, MenuProvider, ISideConfigurable, IEnergyBE {
    /**
     * Stability state used throughout tick; it is saved and loaded with the tag, and its display
     * value is exposed as ContainerData index 2 and through getMachineStability.
     */
    private final RefinerStability stability = new RefinerStability();
    /**
     * Tier 6 is passed to every stability, upgrade and failure call, and indexes
     * MachineUpgrades.DEMAND in getStabilityDemand.
     */
    private static final int STABILITY_TIER = 6;
    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;

    /**
     * Base cost of one working tick; MachineControl.energy and MachineUpgrades.energyCost adjust
     * it before it is checked and consumed, and ProgressionEnergy.machineInput also derives a
     * storage setting from it.
     */
    private static final int ENERGY_REQ_PER_TICK = 128_000_000;

    /**
     * Raw inventory used by the machine itself; every content change calls m_6596_ on this block
     * entity.
     */
    private final ItemStackHandler itemHandler = new RefinerInventory(() -> 6) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    private final LazyOptional<IItemHandler> lazyItemHandlerInternal = LazyOptional.of(() -> itemHandler);

    /**
     * Wrapper handed out for a non-null side: insertion into OUTPUT_SLOT returns the whole stack,
     * so nothing is taken, and extraction from any other slot returns ItemStack.f_41583_; all
     * other calls go straight to itemHandler.
     */
    private final LazyOptional<IItemHandler> lazyItemHandlerExternal = LazyOptional.of(() -> new IItemHandlerModifiable() {
        @Override public void setStackInSlot(int slot, @NotNull ItemStack stack) { itemHandler.setStackInSlot(slot, stack); }
        @Override public int getSlots() { return itemHandler.getSlots(); }
        @Override @NotNull public ItemStack getStackInSlot(int slot) { return itemHandler.getStackInSlot(slot); }
        @Override @NotNull public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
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

    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, 16_384_000_000L,
            ProgressionEnergy.machineInput(ENERGY_REQ_PER_TICK), 0);
    private final LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional.of(() -> energyStorage);

    /**
     * Per-direction IO setting; the constructor fills all six directions with INPUT before any tag
     * is loaded.
     */
    private final Map<Direction, IOSide> sideConfig = new HashMap<>();

    public int getStabilityDemand() { return MachineUpgrades.DEMAND[STABILITY_TIER]; }
    @Override public void setClientEnergy(long energy) { energyStorage.setEnergy(energy); }

    protected final ContainerData data;
    private int progress = 0;
    /**
     * Progress counts work units, and a craft completes once progress reaches this value.
     */
    private int maxProgress = 500;

    /**
     * Returns the raw handler, so callers bypass the wrapper's slot rules.
     */
    public IItemHandler getItemHandler() { return itemHandler; }

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The capability is first chosen without side rules; MachineSideAccess then receives the
        // side and that result and produces what callers get.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // A null side gets the unrestricted handler, while any real side gets the wrapper.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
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
        // Side access is invalidated before the super call, and the three lazy handlers after it.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergyHandler.invalidate();
    }

    @Override public IOSide getSideConfig(Direction side) { return sideConfig.get(side); }
    @Override public void setSideConfig(Direction side, IOSide config) { sideConfig.put(side, config); m_6596_(); }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        // Progress is written as is and the scaledProgress flag is always set to true, so a later
        // load multiplies it by 1; each side is stored as its IOSide ordinal under a key built
        // from the direction's m_122433_ value.
        stability.save(pTag);
        pTag.m_128379_("scaledProgress", true);
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128405_("chaotic_refiner.progress", progress);
        pTag.m_128365_("energyData", energyStorage.serializeNBT());
        for (Map.Entry<Direction, IOSide> entry : sideConfig.entrySet()) {
            pTag.m_128405_("side_config." + entry.getKey().m_122433_(), entry.getValue().ordinal());
        }
        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        stability.load(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        // Saves without the scaledProgress flag stored progress in units of 100
        progress = pTag.m_128451_("chaotic_refiner.progress") * (pTag.m_128471_("scaledProgress") ? 1 : 100);
        // The energyData key wins; the energy key is read only when energyData is absent, and with
        // neither present the storage keeps its current value.
        if (pTag.m_128441_("energyData")) {
            energyStorage.deserializeNBT(pTag.m_128423_("energyData"));
        } else if (pTag.m_128441_("energy")) {
            energyStorage.deserializeNBT(pTag.m_128423_("energy"));
        }
        for (Direction dir : Direction.values()) {
            String key = "side_config." + dir.m_122433_();
            // Only keys present in the tag overwrite the INPUT default; the stored ordinal is
            // clamped to 0..3, so 7 loads as index 3 and -2 as index 0.
            if (pTag.m_128441_(key)) {
                sideConfig.put(dir, IOSide.values()[Math.max(0, Math.min(3, pTag.m_128451_(key)))]);
            }
        }
    }

    public ChaoticRefinerEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.CHAOTIC_REFINER_BE.get(), pPos, pBlockState);
        for (Direction dir : Direction.values()) {
            sideConfig.put(dir, IOSide.INPUT);
        }
        // Indices 0 and 1 can be read and written; index 2 reports stability.display() and ignores
        // writes; any other index reads 0. The size method returns 3 to match.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    case 0 -> ChaoticRefinerEntity.this.progress;
                    case 1 -> ChaoticRefinerEntity.this.maxProgress;
                    case 2 -> stability.display();
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int pIndex, int pValue) {
                switch (pIndex) {
                    case 0 -> ChaoticRefinerEntity.this.progress = pValue;
                    case 1 -> ChaoticRefinerEntity.this.maxProgress = pValue;
                }
            }

            @Override
            public int m_6499_() {
                return 3;
            }
        };
    }

    public void tick(Level pLevel, BlockPos pPos, BlockState pState) {
        // Nothing below runs when either m_5776_ or m_58901_ reports true.
        if (pLevel.m_5776_() || m_58901_()) return;
        // If stability is already used up when the tick starts, the machine explodes at its tier
        // and the tick stops.
        if (stability.depleted()) {
            MachineFailure.explode((net.minecraft.server.level.ServerLevel) pLevel, pPos,
                    STABILITY_TIER);
            return;
        }

        boolean isChanged = false;
        // Refill and regeneration run every tick, even when MachineControl then stops the work;
        // each calls m_6596_ only when it reports a change.
        if (stability.refill(STABILITY_TIER, itemHandler)) m_6596_();
        if (stability.regenerate(STABILITY_TIER)) m_6596_();
        // When MachineControl.tick returns false the tick ends here: no calibration loss, no work
        // and no energy sync packet.
        if (!net.soltatra.chaosmod.machine.MachineControl.tick(this)) return;
        stability.calibrationLoss(net.soltatra.chaosmod.machine.MachineControl.loss(this));

        if (hasRecipe()) {
            // Energy is checked and then consumed with the same cost expression; the result of
            // consumeInternal is still tested, so nothing advances if consumption fails.
            if (hasEnoughEnergy() && stability.ready(STABILITY_TIER, itemHandler)) {
                boolean consumed = energyStorage.consumeInternal(
                        MachineUpgrades.energyCost(
                                net.soltatra.chaosmod.machine.MachineControl.energy(this, ENERGY_REQ_PER_TICK),
                                itemHandler, 3, STABILITY_TIER));
                if (consumed) {
                    net.soltatra.chaosmod.machine.MachineControl.worked(this);
                    // Stability is charged only for the work still needed: with progress 480,
                    // maxProgress 500 and work 50 it is charged for 20. Progress still gains the
                    // full 50, reaching 530, which hasProgressFinished accepts because it tests
                    // >=.
                    stability.process(STABILITY_TIER, itemHandler, Math.min(maxProgress - progress,
                            net.soltatra.chaosmod.machine.MachineControl.work(this,
                                    MachineUpgrades.work(itemHandler, 3, STABILITY_TIER))));
                    // Processing can drain stability, so the depletion check repeats before
                    // progress is added.
                    if (stability.depleted()) {
                        MachineFailure.explode(
                                (net.minecraft.server.level.ServerLevel) pLevel, pPos, STABILITY_TIER);
                        return;
                    }
                    increaseCraftingProgress();
                    isChanged = true;
                    // The craft happens in the same tick progress reaches the limit, and progress
                    // then restarts at 0.
                    if (hasProgressFinished()) {
                        craftItem();
                        resetProgress();
                    }
                }
            }
        } else if (progress != 0) {
            resetProgress();
            isChanged = true;
        }

        if (isChanged) {
            m_155232_(pLevel, pPos, pState);
        }

        // Clients get the stored and maximum energy whenever something changed, or when the
        // level's m_46467_ value is a multiple of 20, so the display stays current while idle.
        if (isChanged || pLevel.m_46467_() % 20 == 0) {
            ModMessages.sendToClients(new EnergySyncS2CPacket(energyStorage.getLongEnergyStored(), energyStorage.getLongMaxEnergyStored(), pPos),
                    (ServerLevel) pLevel, pPos);
        }
    }

    /**
     * This must stay the same expression as the consumption in tick: the base cost goes through
     * MachineControl.energy, then through MachineUpgrades.energyCost with the argument 3 and the
     * tier.
     */
    private boolean hasEnoughEnergy() {
        return energyStorage.getLongEnergyStored() >= MachineUpgrades.energyCost(
                net.soltatra.chaosmod.machine.MachineControl.energy(this, ENERGY_REQ_PER_TICK),
                itemHandler, 3, STABILITY_TIER);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.chaotic_refiner");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player player) {
        return new ChaoticRefinerMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    private void resetProgress() {
        this.progress = 0;
    }

    /**
     * Only called after hasRecipe succeeded in the same tick, so get() never meets an empty
     * Optional. One input item is removed, and the output becomes a new stack of the result item
     * with the summed count: 10 already there plus a result of 2 gives 12.
     */
    private void craftItem() {
        Optional<ChaoticRefinerRecipe> recipe = getCurrentRecipe();
        ItemStack resultItem = recipe.get().m_8043_(this.f_58857_.m_9598_());

        this.itemHandler.extractItem(INPUT_SLOT, 1, false);
        this.itemHandler.setStackInSlot(OUTPUT_SLOT, new ItemStack(resultItem.m_41720_(),
                this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + resultItem.m_41613_()));
    }

    /**
     * True only when a recipe matches and the output slot can take the result. The output count
     * plus the result count must not exceed the output stack's m_41741_ value, and the slot must
     * be empty or hold the same item. For example, 63 plus 2 against a limit of 64 fails.
     */
    private boolean hasRecipe() {
        Optional<ChaoticRefinerRecipe> recipe = getCurrentRecipe();
        if (recipe.isEmpty()) {
            return false;
        }
        ItemStack resultItem = recipe.get().m_8043_(m_58904_().m_9598_());

        return canInsertAmountIntoOutputSlot(resultItem.m_41613_()) && canInsertItemIntoOutputSlot(resultItem.m_41720_());
    }

    /**
     * The recipe lookup takes a container, so every slot is first copied into a SimpleContainer;
     * an empty Optional means no ChaoticRefinerRecipe matched.
     */
    private Optional<ChaoticRefinerRecipe> getCurrentRecipe() {
        SimpleContainer inventory = new SimpleContainer(this.itemHandler.getSlots());
        for (int i = 0; i < this.itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, this.itemHandler.getStackInSlot(i));
        }
        return this.f_58857_.m_7465_().m_44015_(ChaoticRefinerRecipe.Type.INSTANCE, inventory, f_58857_);
    }

    private boolean canInsertItemIntoOutputSlot(Item item) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_() || this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_150930_(item);
    }

    private boolean canInsertAmountIntoOutputSlot(int count) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + count <= this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41741_();
    }

    private boolean hasProgressFinished() {
        return this.progress >= this.maxProgress;
    }

    /**
     * Adds the full work amount, adjusted by upgrades and MachineControl, with no cap at
     * maxProgress.
     */
    private void increaseCraftingProgress() {
        this.progress += net.soltatra.chaosmod.machine.MachineControl.work(this,
                MachineUpgrades.work(itemHandler, 3, STABILITY_TIER));
    }

    /**
     * Copies every slot into a SimpleContainer and passes it to Containers.m_19002_ at this
     * block's position; the handler itself is not cleared here.
     */
    public void drops() {
        SimpleContainer inventory = new SimpleContainer(this.itemHandler.getSlots());
        for (int i = 0; i < this.itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, this.itemHandler.getStackInSlot(i));
        }

        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    /**
     * Replaces the stored energy with the given amount instead of adding to it.
     */
    public void setEnergyFromItem(long amount) {
        this.energyStorage.setEnergy(amount);
    }

    @Override public long getLongEnergyStored() { return energyStorage.getLongEnergyStored(); }
    @Override public long getLongMaxEnergyStored() { return energyStorage.getLongMaxEnergyStored(); }
    @Override public int getMachineStability() { return stability.display(); }

}
