/*
 * Runs a single-input refining machine on the server tick: each tick it looks up a recipe for the
 * input slot, checks that the output slot has room, that there is enough energy and that stability
 * is ready, then charges energy, advances progress and crafts once progress reaches maxProgress.
 * One ItemStackHandler holds every slot; a null side gets it directly and real sides get a
 * filtered view, and every capability also passes through MachineSideAccess. Stability, inventory,
 * progress, energy and the per-face IOSide settings are saved to one tag, and the same tag is sent
 * to clients. ContainerData hands progress, maxProgress and stability to the menu.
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
import net.soltatra.chaosmod.recipe.VoidRefinerRecipe;
import net.soltatra.chaosmod.screen.VoidRefinerMenu;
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

/**
 * Block entity for the void refiner, the tier between the basic and the stellar refiner. Slot 0
 * takes input and slot 1 holds output (2 flux, 3-5 modules, as RefinerInventory). It draws
 * ProgressionEnergy.VOID_REFINER (4,000 FE) per working tick, takes 6x that per tick as input,
 * buffers 128 ticks of it (the numbers the void refiner item carries) and crafts over 200 ticks
 * at base speed, between the basic (300) and stellar (100) refiners. Stability tier 1.
 */
public class VoidRefinerEntity extends BlockEntity implements MachineStability, MenuProvider, ISideConfigurable, IEnergyBE
{
    /**
     * Saved and loaded with the block's tag; display() feeds both ContainerData index 2 and
     * getMachineStability.
     */
    private final RefinerStability stability = new RefinerStability();
    /**
     * Passed to every stability, upgrade and failure call, and used as the index into
     * MachineUpgrades.DEMAND.
     */
    private static final int STABILITY_TIER = 1;

    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    private static final int ENERGY_REQ_PER_TICK = ProgressionEnergy.VOID_REFINER;

    /**
     * Sole storage for all slots; both capability views and drops read from this handler.
     */
    private final ItemStackHandler itemHandler = new RefinerInventory(() -> STABILITY_TIER)
    {
        @Override
        protected void onContentsChanged(int slot)
        {
            // Flags the block entity as changed on any slot change so the new contents get saved.
            m_6596_();
        }
    };
    /**
     * Unfiltered view, handed out only for a null side.
     */
    private final LazyOptional<IItemHandler> lazyItemHandlerInternal = LazyOptional.of(() -> itemHandler);

    // Sided view: the output slot can only be extracted from, all other slots can only be inserted into
    private final LazyOptional<IItemHandler> lazyItemHandlerExternal = LazyOptional.of(() -> new IItemHandlerModifiable()
    {
        @Override public void setStackInSlot(int slot, @NotNull ItemStack stack) { itemHandler.setStackInSlot(slot, stack); }
        @Override public int getSlots() { return itemHandler.getSlots(); }
        @Override @NotNull public ItemStack getStackInSlot(int slot) { return itemHandler.getStackInSlot(slot); }
        @Override @NotNull public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate)
        {
            // Returning the whole stack tells the caller that nothing was accepted, so pipes can
            // never push into the output slot.
            if (slot == OUTPUT_SLOT) return stack;
            return itemHandler.insertItem(slot, stack, simulate);
        }
        @Override @NotNull public ItemStack extractItem(int slot, int amount, boolean simulate)
        {
            // An empty stack means nothing was taken, so input, flux and module slots cannot be
            // pulled from outside.
            if (slot != OUTPUT_SLOT) return ItemStack.f_41583_;
            return itemHandler.extractItem(slot, amount, simulate);
        }
        @Override public int getSlotLimit(int slot) { return itemHandler.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return itemHandler.isItemValid(slot, stack); }
    });

    /**
     * Fed the stored and maximum energy at the end of each tick that gets past the MachineControl
     * check.
     */
    private final MachineEnergySync energySync = new MachineEnergySync();

    /** 128 ticks of the base draw: 512,000 FE, input 24,000 FE/t, no output. */
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(
            this,
            128L * ENERGY_REQ_PER_TICK,
            ProgressionEnergy.machineInput(ENERGY_REQ_PER_TICK),
            0L
    );
    /**
     * Every side gets the same storage; any per-face limits come from sideAccess.
     */
    private final LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional.of(() -> energyStorage);

    /**
     * The constructor fills every Direction, so getSideConfig never returns null for a real face.
     */
    private final Map<Direction, IOSide> sideConfig = new HashMap<>();

    /**
     * Built in the constructor because its anonymous class reads and writes this entity's progress
     * fields.
     */
    protected final ContainerData data;

    /**
     * Kept in the same scale as maxProgress; the save marks it with the scaledProgress flag.
     */
    private int progress = 0;
    /** Each working tick adds at least 100 (MachineUpgrades.work), so 200 ticks at base speed. */
    private int maxProgress = 20000;

    public VoidRefinerEntity(BlockPos pPos, BlockState pBlockState)
    {
        // The type comes from ModBlockEntities, the same registration this entity is built from.
        super(ModBlockEntities.VOID_REFINER_BE.get(), pPos, pBlockState);

        // Every face starts as INPUT; a load replaces only the faces that have a stored key.
        for (Direction dir : Direction.values())
        {
            sideConfig.put(dir, IOSide.INPUT);
        }

        // The menu reads these values through the indexes below; the setter lets progress and
        // maxProgress be written back.
        this.data = new ContainerData()
        {
            @Override
            public int m_6413_(int pIndex)
            {
                // 0 progress, 1 maxProgress, 2 stability, as VoidRefinerMenu reads them.
                return switch (pIndex)
                {
                    case 0 -> progress;
                    case 1 -> maxProgress;
                    case 2 -> stability.display();
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int pIndex, int pValue)
            {
                switch (pIndex)
                {
                    // Index 2 has no setter case, so stability is read-only through the menu data.
                    case 0 -> VoidRefinerEntity.this.progress = pValue;
                    case 1 -> VoidRefinerEntity.this.maxProgress = pValue;
                }
            }

            @Override
            public int m_6499_()
            {
                // Must match the three indexes answered by the getter.
                return 3;
            }
        };
    }

    /**
     * Looks up the demand for tier 1 in MachineUpgrades.DEMAND.
     */
    public int getStabilityDemand()
    {
        return MachineUpgrades.DEMAND[STABILITY_TIER];
    }

    /**
     * Writes the amount straight into energyStorage.
     */
    @Override
    public void setClientEnergy(long energy)
    {
        energyStorage.setEnergy(energy);
    }

    public IItemHandler getItemHandler()
    {
        return itemHandler;
    }

    /**
     * Built with this entity; it wraps each capability and is invalidated first in invalidateCaps.
     */
    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side)
    {
        // The raw handler is picked first and then wrapped, so the face rules from sideAccess sit
        // on top of the slot filtering.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side)
    {
        // A null side gets the unfiltered handler; any real side gets the filtered view.
        if (cap == ForgeCapabilities.ITEM_HANDLER)
        {
            // A null side gets the unfiltered handler, any real side the filtered view.
            if (side == null) return lazyItemHandlerInternal.cast();
            return lazyItemHandlerExternal.cast();
        }
        if (cap == ForgeCapabilities.ENERGY)
        {
            return lazyEnergyHandler.cast();
        }
        // Any other capability falls through to the BlockEntity default.
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps()
    {
        // Invalidates the sideAccess wrappers, then the base capabilities, then all three lazy
        // handlers, so anything holding one of them sees it as gone.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergyHandler.invalidate();
    }

    @Override
    public IOSide getSideConfig(Direction side)
    {
        return sideConfig.get(side);
    }

    @Override
    public void setSideConfig(Direction side, IOSide ioSide)
    {
        sideConfig.put(side, ioSide);
        this.m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag pTag)
    {
        // Stability is written first, in the same tag as the other fields.
        stability.save(pTag);
        // Marks progress as already in the current scale; load multiplies it by 100 when this flag
        // is absent, so an old save holding 50 loads as 5,000 out of 20,000.
        pTag.m_128379_("scaledProgress", true);
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128405_("void_refiner.progress", progress);
        pTag.m_128365_("energyData", energyStorage.serializeNBT());

        for (Map.Entry<Direction, IOSide> entry : sideConfig.entrySet())
        {
            // The key is the direction's name after "side_config.", and the value is the enum
            // ordinal.
            pTag.m_128405_("side_config." + entry.getKey().m_122433_(), entry.getValue().ordinal());
        }

        // The base class data is written last, into the same tag.
        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag)
    {
        // The base class data is read first; then stability and the inventory are restored from
        // their keys.
        super.m_142466_(pTag);
        stability.load(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        // Saves without the scaledProgress flag hold progress at 1/100 of the current scale.
        progress = pTag.m_128451_("void_refiner.progress") * (pTag.m_128471_("scaledProgress") ? 1 : 100);

        // Prefers "energyData" and falls back to "energy"; with neither key, the stored energy is
        // left unchanged.
        if (pTag.m_128441_("energyData"))
        {
            energyStorage.deserializeNBT(pTag.m_128423_("energyData"));
        }
        else if (pTag.m_128441_("energy"))
        {
            energyStorage.deserializeNBT(pTag.m_128423_("energy"));
        }

        for (Direction dir : Direction.values())
        {
            String key = "side_config." + dir.m_122433_();
            if (pTag.m_128441_(key))
            {
                // The stored ordinal is clamped to 0..3 before it indexes IOSide.values(); a face
                // with no key keeps its current setting.
                sideConfig.put(dir, IOSide.values()[Math.max(0, Math.min(3, pTag.m_128451_(key)))]);
            }
        }
    }

    @Override
    public CompoundTag m_5995_()
    {
        // The update tag carries the entity's saved fields, so the client gets the same data that
        // a load would read.
        return this.m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_()
    {
        // Builds the packet from the update tag above.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt)
    {
        // The client applies a packet through the same load path; a packet with a null tag is
        // ignored.
        if (pkt.m_131708_() != null) this.m_142466_(pkt.m_131708_());
    }

    public void tick(Level pLevel, BlockPos pPos, BlockState pState)
    {
        // Work runs only on the server, and only while the entity has not been removed.
        if (pLevel.m_5776_() || m_58901_()) return;

        // A true result means the inventory was changed, so the entity is flagged for saving.
        if (stability.protectCreative(itemHandler))
        {
            m_6596_();
        }

        // A depleted machine explodes at the start of the tick, before any refill or work.
        if (stability.depleted())
        {
            MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
            return;
        }

        // Set only when progress changes, so a block update is sent only then.
        boolean isChanged = false;

        // Refill and regeneration run even when MachineControl then stops the tick.
        if (stability.refill(STABILITY_TIER, itemHandler)) m_6596_();
        if (stability.regenerate(STABILITY_TIER)) m_6596_();

        // A false result ends the tick here, which also skips the energy sync at the bottom.
        if (!MachineControl.tick(this)) return;

        // Calibration loss is applied on every tick that gets past MachineControl, whether or not
        // there is a recipe.
        stability.calibrationLoss(MachineControl.loss(this));

        if (hasRecipe())
        {
            // If there is too little energy or stability is not ready, progress is kept as it is
            // instead of being reset.
            if (hasEnoughEnergy() && stability.ready(STABILITY_TIER, itemHandler))
            {
                // Same cost expression as hasEnoughEnergy, so the check and the charge agree.
                final boolean consumed = energyStorage.consumeInternal(MachineUpgrades.energyCost(
                        MachineControl.energy(this, ENERGY_REQ_PER_TICK), itemHandler, 3, STABILITY_TIER));
                // If the charge fails, the tick does no work and progress does not change.
                if (consumed)
                {
                    MachineControl.worked(this);
                    // Stability is charged for the work actually left, not the full step: at
                    // progress 19,950 with a work step of 100, it gets min(50, 100) = 50.
                    stability.process(STABILITY_TIER, itemHandler,
                            Math.min(maxProgress - progress,
                                    MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, STABILITY_TIER))));
                    // Processing can drain stability, so it is checked again before progress is
                    // added.
                    if (stability.depleted())
                    {
                        MachineFailure.explode((ServerLevel) pLevel, pPos, STABILITY_TIER);
                        return;
                    }
                    increaseCraftingProgress();
                    isChanged = true;
                    // Progress grows by the full step, so it can pass maxProgress; the >= test
                    // still crafts, and the reset drops any excess.
                    if (hasProgressFinished())
                    {
                        craftItem();
                        resetProgress();
                    }
                }
            }
        }
        else
        {
            // Losing the recipe discards partial progress.
            if (this.progress != 0)
            {
                this.resetProgress();
                isChanged = true;
            }
        }

        // Flags the block as changed only on ticks where progress moved.
        if (isChanged) m_155232_(pLevel, pPos, pState);

        // Keeps the synced energy values current with what is stored now.
        energySync.update(this, energyStorage.getLongEnergyStored(), energyStorage.getLongMaxEnergyStored());
    }

    /**
     * The cost is MachineControl's figure for the base draw, adjusted by the modules from slot 3
     * and the tier.
     */
    private boolean hasEnoughEnergy()
    {
        return energyStorage.getLongEnergyStored() >= MachineUpgrades.energyCost(
                MachineControl.energy(this, ENERGY_REQ_PER_TICK), itemHandler, 3, STABILITY_TIER);
    }

    @Override
    public Component m_5446_()
    {
        return Component.m_237115_("block.chaosmod.void_refiner");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player player)
    {
        return new VoidRefinerMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    private void resetProgress()
    {
        progress = 0;
    }

    private void craftItem()
    {
        Optional<VoidRefinerRecipe> recipe = getCurrentRecipe();
        // Called only after hasRecipe succeeded in the same tick, so the recipe lookup gives the
        // same result.
        ItemStack result = recipe.get().m_8043_(this.f_58857_.m_9598_());

        // Takes one unit of the recipe's first ingredient from the input slot.
        CompressedInventoryHelper.consume(itemHandler, INPUT_SLOT, OUTPUT_SLOT, recipe.get().m_7527_().get(0), 1L);
        // The output becomes a new stack of the result item, holding the old count plus the result
        // count; hasRecipe has already checked that it fits.
        itemHandler.setStackInSlot(OUTPUT_SLOT, new ItemStack(result.m_41720_(),
                itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + result.m_41613_()));
    }

    private boolean hasRecipe()
    {
        Optional<VoidRefinerRecipe> recipe = getCurrentRecipe();
        if (recipe.isEmpty()) return false;

        ItemStack result = recipe.get().m_8043_(m_58904_().m_9598_());
        // The output slot must be empty or hold the same item, and the combined count must not go
        // over that stack's maximum size.
        return canInsertAmountIntoOutputSlot(result.m_41613_()) && canInsertItemIntoOutputSlot(result.m_41720_());
    }

    private final MachineRecipeCache.SingleInput<VoidRefinerRecipe> recipeLookup = new MachineRecipeCache.SingleInput<>();

    private Optional<VoidRefinerRecipe> getCurrentRecipe()
    {
        // Looks up by the current input stack alone, through the shared single-input cache.
        return recipeLookup.find(f_58857_, VoidRefinerRecipe.Type.INSTANCE, itemHandler.getStackInSlot(INPUT_SLOT));
    }

    private boolean canInsertItemIntoOutputSlot(Item item)
    {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_() || this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_150930_(item);
    }

    private boolean canInsertAmountIntoOutputSlot(int count)
    {
        // Compares the combined count with the maximum stack size of the stack already in the
        // output slot.
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + count <= this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41741_();
    }

    private boolean hasProgressFinished()
    {
        return progress >= maxProgress;
    }

    private void increaseCraftingProgress()
    {
        // Adds the same work step that stability.process was given before it was clamped.
        progress += MachineControl.work(this, MachineUpgrades.work(itemHandler, 3, STABILITY_TIER));
    }

    public void drops()
    {
        // Copies every slot into a SimpleContainer so the whole inventory can be dropped at this
        // position.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    public void setEnergyFromItem(long amount)
    {
        // Sets the stored energy straight to the given amount.
        energyStorage.setEnergy(amount);
    }

    @Override
    public long getLongEnergyStored()
    {
        return energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored()
    {
        return energyStorage.getLongMaxEnergyStored();
    }

    @Override
    public int getMachineStability()
    {
        // Returns the same value as ContainerData index 2.
        return stability.display();
    }
}
