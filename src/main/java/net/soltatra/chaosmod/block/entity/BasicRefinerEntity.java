/*
 * Runs a single-input refining machine. Each server tick it gates on stability and MachineControl,
 * then looks up a BasicRefinerRecipe for the input slot. While working it spends energy and
 * stability per tick, and when progress reaches maxProgress it consumes one input and adds the
 * result to the output slot. Items and energy are exposed as Forge capabilities: the full handler
 * for a null side, a restricted view for faces, all passed through MachineSideAccess. Progress,
 * inventory, energy, stability and per-face IOSide settings go to NBT and are reloaded from disk
 * and from the client update packet, while a ContainerData object mirrors progress and stability
 * to the open menu.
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
import net.soltatra.chaosmod.recipe.BasicRefinerRecipe;
import net.soltatra.chaosmod.screen.BasicRefinerMenu;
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

public class BasicRefinerEntity extends BlockEntity implements MachineStability, MenuProvider, ISideConfigurable, IEnergyBE {
    /**
     * Stability state shared by every phase of tick; STABILITY_TIER 0 is passed to each of its
     * calls and also indexes MachineUpgrades.DEMAND.
     */
    private final RefinerStability stability = new RefinerStability();
    private static final int STABILITY_TIER = 0;


    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    /**
     * Base energy per working tick before MachineControl.energy and MachineUpgrades.energyCost
     * adjust it; it is also passed to ProgressionEnergy.machineInput for the storage's third
     * constructor argument.
     */
    private static final int ENERGY_REQ_PER_TICK = 500;

    /**
     * Every slot change in the backing inventory calls m_6596_, so insertions by automation, the
     * menu or craftItem all reach the same hook.
     */
    private final ItemStackHandler itemHandler = new RefinerInventory(() -> STABILITY_TIER) {
        @Override
        protected void onContentsChanged(int slot) { m_6596_(); }
    };
    /**
     * Unrestricted view, handed out only when the capability is requested with a null side.
     */
    private final net.minecraftforge.common.util.LazyOptional<IItemHandler> lazyItemHandlerInternal =
            net.minecraftforge.common.util.LazyOptional.of(() -> itemHandler);

    // Sided view: the output slot can only be extracted from, all other slots can only be inserted into
    private final net.minecraftforge.common.util.LazyOptional<IItemHandler> lazyItemHandlerExternal =
            net.minecraftforge.common.util.LazyOptional.of(() -> new IItemHandlerModifiable() {
                @Override public void setStackInSlot(int slot, @org.jetbrains.annotations.NotNull ItemStack stack) { itemHandler.setStackInSlot(slot, stack); }

                @Override public int getSlots() { return itemHandler.getSlots(); }
                @Override public @org.jetbrains.annotations.NotNull ItemStack getStackInSlot(int slot) { return itemHandler.getStackInSlot(slot); }
                // Returning the original stack means the whole stack was refused, so automation
                // can never push items into the output slot.
                @Override public @org.jetbrains.annotations.NotNull ItemStack insertItem(int slot, @org.jetbrains.annotations.NotNull ItemStack stack, boolean simulate) {
                    if (slot == OUTPUT_SLOT) return stack;
                    return itemHandler.insertItem(slot, stack, simulate);
                }
                // Any other slot yields the empty stack, so only products can be pulled out from a
                // face.
                @Override public @org.jetbrains.annotations.NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
                    if (slot != OUTPUT_SLOT) return ItemStack.f_41583_;
                    return itemHandler.extractItem(slot, amount, simulate);
                }
                @Override public int getSlotLimit(int slot) { return itemHandler.getSlotLimit(slot); }
                @Override public boolean isItemValid(int slot, @org.jetbrains.annotations.NotNull ItemStack stack) { return itemHandler.isItemValid(slot, stack); }
            });

    private final MachineEnergySync energySync = new MachineEnergySync();

    /**
     * Built with this entity as owner, 64000L, a rate from ProgressionEnergy.machineInput and 0L;
     * tick drains it with consumeInternal and energySync mirrors its level every tick that reaches
     * the end.
     */
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(
            this,
            64000L,
            ProgressionEnergy.machineInput(ENERGY_REQ_PER_TICK),
            0L
    );
    private final net.minecraftforge.common.util.LazyOptional<IEnergyStorage> lazyEnergyHandler = net.minecraftforge.common.util.LazyOptional.of(() -> energyStorage);

    /**
     * Per-face IOSide setting; the constructor fills all six directions with INPUT, so
     * getSideConfig finds an entry for every Direction.
     */
    private final Map<net.minecraft.core.Direction, IOSide> sideConfig = new HashMap<>();

    protected final ContainerData data;

    private int progress = 0;
    /**
     * Work units a craft needs; progress accumulates MachineControl.work results each working
     * tick, so at 100 work per tick a craft would take 300 ticks.
     */
    private int maxProgress = 30000;

    public BasicRefinerEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.BASIC_REFINER_BE.get(), pPos, pBlockState);

        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            sideConfig.put(dir, IOSide.INPUT);
        }

        // Indices 0 and 1 sync progress and maxProgress both ways; index 2 reports
        // stability.display() and ignores writes, and any other index reads 0. The count of 3
        // matches these indices.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    case 0 -> progress;
                    case 1 -> maxProgress;
                    case 2 -> stability.display();
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int pIndex, int pValue) {
                switch (pIndex) {
                    case 0 -> BasicRefinerEntity.this.progress = pValue;
                    case 1 -> BasicRefinerEntity.this.maxProgress = pValue;
                }
            }

            @Override
            public int m_6499_() {
                return 3;
            }
        };
    }

    /**
     * With STABILITY_TIER fixed at 0 this always returns DEMAND[0].
     */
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

    /**
     * The raw capability for the requested side is computed first, and sideAccess.wrap then
     * decides what the caller finally receives.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            if (side == null) return lazyItemHandlerInternal.cast();
            return lazyItemHandlerExternal.cast();
        }
        if (cap == ForgeCapabilities.ENERGY) {
            return lazyEnergyHandler.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * All three lazy optionals are invalidated so holders of earlier capability handles see them
     * as absent; sideAccess is invalidated first, before the base class.
     */
    @Override
    public void invalidateCaps() {
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergyHandler.invalidate();
    }

    @Override
    public IOSide getSideConfig(net.minecraft.core.Direction side) { return sideConfig.get(side); }
    @Override
    public void setSideConfig(net.minecraft.core.Direction side, IOSide ioSide) {
        sideConfig.put(side, ioSide);
        this.m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        stability.save(pTag);
        pTag.m_128379_("scaledProgress", true);
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128405_("basic_refiner.progress", progress);
        pTag.m_128365_("energyData", energyStorage.serializeNBT());

        for (Map.Entry<net.minecraft.core.Direction, IOSide> entry : sideConfig.entrySet()) {
            pTag.m_128405_("side_config." + entry.getKey().m_122433_(), entry.getValue().ordinal());
        }

        super.m_183515_(pTag);
    }

    /**
     * Progress from a save lacking scaledProgress is multiplied by 100: a stored 150 becomes
     * 15000, half of the default maxProgress of 30000.
     */
    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        stability.load(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        // Saves without the scaledProgress flag hold progress at 1/100 of the current scale
        progress = pTag.m_128451_("basic_refiner.progress") * (pTag.m_128471_("scaledProgress") ? 1 : 100);

        // Reads the energyData key, falling back to an older energy key; when neither exists the
        // storage keeps its constructed state.
        if (pTag.m_128441_("energyData")) {
            energyStorage.deserializeNBT(pTag.m_128423_("energyData"));
        } else if (pTag.m_128441_("energy")) {
            energyStorage.deserializeNBT(pTag.m_128423_("energy"));
        }

        // Only faces present in the tag are overwritten; the stored ordinal is clamped to 0..3
        // before indexing IOSide.values(), so a negative value maps to index 0.
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            String key = "side_config." + dir.m_122433_();
            if (pTag.m_128441_(key)) {
                sideConfig.put(dir, IOSide.values()[Math.max(0, Math.min(3, pTag.m_128451_(key)))]);
            }
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * A non-null tag from the update packet goes through the same load method as disk data, so
     * progress, inventory, energy and side settings refresh together on the client.
     */
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        if (pkt.m_131708_() != null) this.m_142466_(pkt.m_131708_());
    }

    /**
     * Order matters: creative protection, then an immediate explosion if stability is already
     * gone, then refill and regeneration, and only then the MachineControl gate, so a machine
     * MachineControl holds back still refills and can still fail.
     */
    public void tick(Level pLevel, BlockPos pPos, BlockState pState) {
        // Nothing below runs when either guard holds; that includes the casts of pLevel to
        // ServerLevel for MachineFailure.explode.
        if (pLevel.m_5776_() || m_58901_()) return;

        if (stability.protectCreative(itemHandler)) {
            m_6596_();
        }

        if (stability.depleted()) {
            MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
            return;
        }

        boolean isChanged = false;

        if (stability.refill(STABILITY_TIER, itemHandler)) m_6596_();
        if (stability.regenerate(STABILITY_TIER)) m_6596_();

        // When MachineControl.tick refuses, the tick ends here, so neither progress nor the
        // energySync.update at the end runs this tick.
        if (!MachineControl.tick(this)) return;

        stability.calibrationLoss(MachineControl.loss(this));

        // hasRecipe also requires room in the output, so a full or mismatched output stalls work
        // like a missing recipe and resets progress to zero in the else branch.
        if (hasRecipe()) {
            if (hasEnoughEnergy() && stability.ready(STABILITY_TIER, itemHandler)) {
                // The cost uses the same expression as hasEnoughEnergy, so the check and the drain
                // agree; progress only moves when consumeInternal reports success.
                final boolean consumed = energyStorage.consumeInternal(MachineUpgrades.energyCost(
                        MachineControl.energy(this, ENERGY_REQ_PER_TICK), itemHandler, 3, 0));
                if (consumed) {
                    MachineControl.worked(this);
                    // Stability is charged only for the work still needed: with progress 29900 of
                    // 30000 and 250 work available, only 100 is passed to process.
                    stability.process(STABILITY_TIER, itemHandler,
                            Math.min(maxProgress - progress,
                                    MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, 0))));
                    // Processing can drain stability, so depletion is checked again before
                    // progress is committed.
                    if (stability.depleted()) {
                        MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
                        return;
                    }
                    increaseCraftingProgress();
                    isChanged = true;
                    // Progress is reset to 0 after a craft rather than reduced by maxProgress, so
                    // work beyond the threshold is not carried over.
                    if (hasProgressFinished()) {
                        craftItem();
                        resetProgress();
                    }
                }
            }
        } else {
            if (this.progress != 0) {
                this.resetProgress();
                isChanged = true;
            }
        }

        // m_155232_ is called only when progress changed this tick, while energySync.update runs
        // on every tick that gets this far.
        if (isChanged) m_155232_(pLevel, pPos, pState);

        energySync.update(this, energyStorage.getLongEnergyStored(), energyStorage.getLongMaxEnergyStored());
    }

    private boolean hasEnoughEnergy() {
        return energyStorage.getLongEnergyStored() >= MachineUpgrades.energyCost(
                MachineControl.energy(this, ENERGY_REQ_PER_TICK), itemHandler, 3, 0);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.basic_refiner");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player player) {
        return new BasicRefinerMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    private void resetProgress() { progress = 0; }

    /**
     * Runs only after hasRecipe succeeded in the same tick, so the lookup is repeated against the
     * unchanged input. One unit of the first ingredient is consumed through
     * CompressedInventoryHelper, and the output becomes a new stack of the result item counting
     * old output plus result.
     */
    private void craftItem() {

        Optional<BasicRefinerRecipe> recipe = getCurrentRecipe();

        ItemStack result = recipe.get().m_8043_(this.f_58857_.m_9598_());

        CompressedInventoryHelper.consume(itemHandler, INPUT_SLOT, OUTPUT_SLOT, recipe.get().m_7527_().get(0), 1L);
        itemHandler.setStackInSlot(OUTPUT_SLOT, new ItemStack(result.m_41720_(),
                itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + result.m_41613_()));
    }

    /**
     * Runnable only if the result fits: output empty or holding the same item, and the combined
     * count within the output stack's maximum. Example: 60 in the output, a result of 8 and a
     * maximum of 64 give 68 > 64, so false.
     */
    private boolean hasRecipe() {
        Optional<BasicRefinerRecipe> recipe = getCurrentRecipe();
        if (recipe.isEmpty()) return false;

        ItemStack result = recipe.get().m_8043_(m_58904_().m_9598_());
        return canInsertAmountIntoOutputSlot(result.m_41613_()) && canInsertItemIntoOutputSlot(result.m_41720_());
    }

    /**
     * Cache for single-input lookups, queried with the level, the recipe type and the current
     * input stack.
     */
    private final MachineRecipeCache.SingleInput<BasicRefinerRecipe> recipeLookup = new MachineRecipeCache.SingleInput<>();

    private Optional<BasicRefinerRecipe> getCurrentRecipe() {
        return recipeLookup.find(f_58857_, BasicRefinerRecipe.Type.INSTANCE, itemHandler.getStackInSlot(INPUT_SLOT));
    }

    private boolean canInsertItemIntoOutputSlot(Item item) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_() || this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_150930_(item);
    }

    private boolean canInsertAmountIntoOutputSlot(int count) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + count <= this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41741_();
    }

    private boolean hasProgressFinished() { return progress >= maxProgress; }

    /**
     * Adds the full MachineControl.work amount, recomputed here rather than reusing the capped
     * value given to stability.process.
     */
    private void increaseCraftingProgress() {
        progress += net.soltatra.chaosmod.machine.MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, 0));
    }

    /**
     * Copies each slot into a temporary SimpleContainer so Containers.m_19002_ can spill the items
     * at this block's position.
     */
    public void drops() {
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    /**
     * Sets the stored energy directly, as setClientEnergy does, rather than inserting it.
     */
    public void setEnergyFromItem(long amount) {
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
