/*
 * Block entity for an accelerator core rod that holds a long-valued energy store and two item
 * slots. On each tick that gets past the early-return checks, it charges the item in slot 0 from
 * its store, drains the item in slot 1 into its store, pushes stored energy into the block below,
 * and sends an energy sync to clients when a slot transfer happened or every 20 ticks.
 * Capabilities are built in rawCapability and always passed through MachineSideAccess.wrap before
 * being returned. Inventory and energy are saved under the "inventory" and "energyData" keys.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.storage.CableEnergyStorage;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.screen.CenterAcceleratorRodMenu;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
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

public class CenterAcceleratorRodEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    /**
     * Capacity and both transfer limits are the same value, 100000000000000, which is far above
     * int range, so totals are read and moved as long wherever the API allows.
     */
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, 100000000000000L, 100000000000000L, 100000000000000L);
    /**
     * The same storage is returned for the ENERGY capability on every side and for null, before
     * sideAccess wraps it.
     */
    private final LazyOptional<IEnergyStorage> lazyEnergy = LazyOptional.of(() -> energyStorage);

    // Inventory handler for charge/drain slots
    private final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        // Each slot change calls m_6596_ on the enclosing entity, the same call the energy paths
        // make after they change the store.
        @Override
        protected void onContentsChanged(int slot) {
            CenterAcceleratorRodEntity.this.m_6596_();
        }
    };

    /**
     * Unfiltered view of both slots, returned only when the capability is asked for with a null
     * side.
     */
    private final LazyOptional<net.minecraftforge.items.IItemHandler> lazyItemHandlerInternal =
            LazyOptional.of(() -> itemHandler);
    /**
     * Sided view that delegates to itemHandler but refuses insertion and validity for any stack
     * without an ENERGY capability. Extraction is not filtered.
     */
    private final LazyOptional<net.minecraftforge.items.IItemHandler> lazyItemHandlerExternal =
            LazyOptional.of(() -> new IItemHandlerModifiable() {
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
                    if (!stack.getCapability(ForgeCapabilities.ENERGY).isPresent()) {
                        // Returning the whole stack means nothing was inserted; a stack of 64
                        // plain items comes back with all 64.
                        return stack;
                    }
                    return itemHandler.insertItem(slot, stack, simulate);
                }

                @Override
                public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
                    return itemHandler.extractItem(slot, amount, simulate);
                }

                @Override
                public int getSlotLimit(int slot) {
                    return itemHandler.getSlotLimit(slot);
                }

                @Override
                public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                    return stack.getCapability(ForgeCapabilities.ENERGY).isPresent() && itemHandler.isItemValid(slot, stack);
                }
            });
    /**
     * Wraps every capability handed out by getCapability, and is invalidated first in
     * invalidateCaps.
     */
    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    public CenterAcceleratorRodEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.CENTER_ROD_BE.get(), pPos, pBlockState);
    }

    public void receiveBurstEnergy(long amount) {
        // The sum is computed here with no clamp and written straight through setEnergy, bypassing
        // receiveEnergy and its limit.
        energyStorage.setEnergy(energyStorage.getLongEnergyStored() + amount);
        m_6596_();
    }

    @Override
    public void setClientEnergy(long energy) {
        energyStorage.setEnergy(energy);
    }

    // tick
    public void tick(Level level, BlockPos pos, BlockState state) {
        if (level.f_46443_) return;

        // Global machine disable check
        if (!net.soltatra.chaosmod.machine.MachineControl.tick(this)) {
            return;
        }

        if (level.f_46443_) return;

        // Set only by the two slot transfers, and forces an immediate sync below.
        boolean isChanged = false;

        // Charge battery from slot 0
        ItemStack itemToCharge = itemHandler.getStackInSlot(0);
        if (!itemToCharge.m_41619_()) {
            isChanged |= itemToCharge.getCapability(ForgeCapabilities.ENERGY).map(energy -> {
                if (energy.canReceive() && energyStorage.canExtract()) {
                    // The simulated offer is capped at Integer.MAX_VALUE per tick. Only the amount
                    // the item actually accepted is then extracted: if 1,000,000 is offered and
                    // the item takes 250,000, the store loses exactly 250,000.
                    int extractable = energyStorage.extractEnergy(Integer.MAX_VALUE, true); // Simulate to get available energy
                    int received = energy.receiveEnergy(extractable, false);
                    if (received > 0) {
                        energyStorage.extractEnergy(received, false);
                        return true;
                    }
                }
                return false;
            }).orElse(false);
        }

        // Drain battery from slot 1
        ItemStack itemToDrain = itemHandler.getStackInSlot(1);
        if (!itemToDrain.m_41619_()) {
            isChanged |= itemToDrain.getCapability(ForgeCapabilities.ENERGY).map(energy -> {
                if (energy.canExtract() && energyStorage.canReceive()) {
                    // This mirrors the charge path in reverse. The item's simulated extraction
                    // sets the offer, the store receives what it can, and only that received
                    // amount is really pulled from the item.
                    int extractable = energy.extractEnergy(Integer.MAX_VALUE, true); // Simulate to get available energy
                    int received = energyStorage.receiveEnergy(extractable, false);
                    if (received > 0) {
                        energy.extractEnergy(received, false);
                        return true;
                    }
                }
                return false;
            }).orElse(false);
        }

        // Export energy
        if (energyStorage.getLongEnergyStored() > 0) {
            final long energyToExport = energyStorage.getLongEnergyStored();
            if (energyToExport > 0) {
                // Energy leaves only through the block below, and that neighbour is asked for its
                // ENERGY capability on its UP face.
                BlockPos neighborPos = pos.m_121945_(Direction.DOWN); // output down
                if (level.m_46749_(neighborPos)) {
                    BlockEntity neighbor = level.m_7702_(neighborPos);
                    // Skips the push if the lookup returns this entity itself.
                    if (neighbor != null && neighbor != this) {
                        neighbor.getCapability(ForgeCapabilities.ENERGY, Direction.UP).ifPresent(storage -> {
                            if (storage.canReceive()) {
                                long totalToSend = Math.min(energyToExport, 2_000_000_000_000_000_000L);
                                long sent = 0;

                                // Storage types known to take long amounts get the full figure in
                                // one call. Any other storage is offered at most
                                // Integer.MAX_VALUE, so with 5,000,000,000 stored it is offered
                                // 2147483647.
                                if (storage instanceof CableEnergyStorage cable) {
                                    sent = cable.receiveEnergyLong(totalToSend, false);
                                } else if (storage instanceof BigEnergyStorage bigStorage) {
                                    sent = bigStorage.receiveEnergyLong(totalToSend, false);
                                } else if (storage instanceof AbstractBatteryEntity.SidedBatteryEnergyStorage sidedBattery) {
                                    sent = sidedBattery.receiveEnergyLong(totalToSend, false);
                                } else {
                                    // Fallback for other energy storages
                                    sent = storage.receiveEnergy((int) Math.min(totalToSend, Integer.MAX_VALUE), false);
                                }

                                if (sent > 0) {
                                    // Exactly the accepted amount is removed. Export does not set
                                    // isChanged, so clients see the new total at the next 20-tick
                                    // sync.
                                    energyStorage.consumeInternal(sent);
                                    m_6596_();
                                }
                            }
                        });
                    }
                }
            }
        }

        // Syncs after a slot transfer or whenever level.m_46467_() is a multiple of 20. The packet
        // carries stored energy, max energy and the position, and goes to clients around pos.
        if (isChanged || level.m_46467_() % 20 == 0) {
            m_155232_(level, pos, state);
            ModMessages.sendToClients(new EnergySyncS2CPacket(energyStorage.getLongEnergyStored(), energyStorage.getLongMaxEnergyStored(), pos), (ServerLevel) level, pos);
        }
    }

    @Override
    public Component m_5446_() {
        // The menu title is a fixed literal string, not a translation key.
        return Component.m_237113_("Accelerator Core Rod");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player player) {
        // The menu receives this entity, so it reads the live storage and slots.
        return new CenterAcceleratorRodMenu(pContainerId, pPlayerInventory, this);
    }

    public void drops() {
        // Copies both slot stacks into a temporary container so Containers.m_19002_ can spill them
        // at this entity's position. Stored energy is not dropped.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        }

        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    public void setEnergyFromItem(long amount) {
        // Overwrites the stored total rather than adding to it, unlike receiveBurstEnergy.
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

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Every capability, including the parent's, passes through sideAccess.wrap together with
        // the side that was asked for.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    private @NotNull <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergy.cast();
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            // A null side gets the unfiltered handler, and any real face gets the energy-item-only
            // handler.
            return side == null ? lazyItemHandlerInternal.cast() : lazyItemHandlerExternal.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // The side wrappers are invalidated before the base capabilities and this entity's own
        // three optionals.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergy.invalidate();
    }

    @Override
    protected void m_183515_(net.minecraft.nbt.CompoundTag pTag) {
        // Both entries are written before the parent's data, under the same keys that m_142466_
        // reads back.
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128365_("energyData", energyStorage.serializeNBT());
        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        // If energyData is missing, the energy already held is left unchanged, while the inventory
        // is always read from the "inventory" key.
        if (pTag.m_128441_("energyData")) {
            this.energyStorage.deserializeNBT(pTag.m_128423_("energyData"));
        }
    }
}
