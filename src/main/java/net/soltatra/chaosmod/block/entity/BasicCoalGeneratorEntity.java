/*
 * Consumes items of two accepted types from slot 0 to gain stored energy, loses one unit per tick,
 * charges the item in slot 1 and splits energy among receiving neighbours. tick runs these steps
 * in a fixed order: fill, decay, charge, distribute, then m_155232_ and a client energy sync.
 * Every capability lookup goes through MachineSideAccess, which wraps the raw energy or item
 * handler for the side asked. Inventory and energy are saved under separate tag keys and restored
 * on load.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.storage.CableEnergyStorage;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.screen.BasicCoalGeneratorMenu;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class BasicCoalGeneratorEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    /**
     * With CAPACITY 128000, each item needs 32000 free space. An empty generator therefore takes
     * at most four items in one tick, when production returns the full 32000.
     */
    private static final long ENERGY_PER_COAL = 32000;
    private static final long CAPACITY = 128000;
    /**
     * Taken off on every tick that has stored energy. That also sets isChanged, so the generator
     * syncs on each such tick.
     */
    private static final long ENERGY_DECAY_RATE = 1;
    /**
     * Caps both the per-tick item charge and the total amount split among neighbours.
     */
    private static final long ENERGY_TRANSFER_RATE = 2000;

    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, CAPACITY, 0, ENERGY_TRANSFER_RATE);
    private LazyOptional<IEnergyStorage> lazyEnergy = LazyOptional.of(() -> energyStorage);

    /**
     * Slot 0 holds the items that are consumed, and slot 1 the item that chargeItem charges. Any
     * content change calls m_6596_.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        @Override protected void onContentsChanged(int slot) { m_6596_(); }
    };
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.of(() -> itemHandler);
    /**
     * getCapability always routes through this filter, and invalidateCaps invalidates it together
     * with the two LazyOptionals.
     */
    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    public BasicCoalGeneratorEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BASIC_COAL_GENERATOR_BE.get(), pos, state);
    }

    @Override
    public void setClientEnergy(long energy) {
        this.energyStorage.setEnergy(energy);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        // Client levels return early, and so do ticks that MachineControl.tick refuses. The
        // (ServerLevel) cast further down relies on these client checks.
        if (m_58904_().f_46443_) return;
        if (!MachineControl.tick(this)) return;
        if (level.f_46443_) return;

        boolean isChanged = false;
        ItemStack fuelStack = itemHandler.getStackInSlot(0);
        long currentEnergy = energyStorage.getLongEnergyStored();
        long maxEnergy = energyStorage.getLongMaxEnergyStored();

        if (!fuelStack.m_41619_() && (fuelStack.m_150930_(Items.f_42413_) || fuelStack.m_150930_(Items.f_42414_))) {
            // The room check uses ENERGY_PER_COAL, but the amount added comes from
            // MachineControl.production. Example: 70000 stored leaves 58000 room, so one item is
            // used, giving 102000 if production returns 32000; the remaining 26000 room ends the
            // loop.
            while (maxEnergy - currentEnergy >= ENERGY_PER_COAL && !fuelStack.m_41619_()) {
                fuelStack.m_41774_(1);
                MachineControl.worked(this);
                currentEnergy += MachineControl.production(this, ENERGY_PER_COAL);
                energyStorage.setEnergy(currentEnergy);
                isChanged = true;
            }
        }

        if (currentEnergy > 0) {
            // Clamped, so decay never takes the stored amount below zero.
            energyStorage.setEnergy(Math.max(0, currentEnergy - ENERGY_DECAY_RATE));
            isChanged = true;
        }

        // Runs before distributeEnergy, so the slot 1 item is offered energy ahead of the
        // neighbours.
        chargeItem(1);

        if (energyStorage.getLongEnergyStored() > 0) {
            distributeEnergy(level, pos);
        }

        // Syncs at least every 20 game ticks even when nothing changed. The packet sends stored
        // energy, max energy and pos to clients near pos.
        if (isChanged || level.m_46467_() % 20 == 0) {
            m_155232_(level, pos, state);
            ModMessages.sendToClients(new EnergySyncS2CPacket(
                    energyStorage.getLongEnergyStored(),
                    energyStorage.getLongMaxEnergyStored(),
                    pos
            ), (ServerLevel) level, pos);
        }
    }

    private void chargeItem(int slot) {
        ItemStack stack = itemHandler.getStackInSlot(slot);
        if (!stack.m_41619_()) {
            stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemEnergy -> {
                if (itemEnergy.canReceive()) {
                    // A simulated extract first finds how much can leave storage. Only the amount
                    // the item actually accepted is then really extracted.
                    int extractable = energyStorage.extractEnergy((int)Math.min(ENERGY_TRANSFER_RATE, Integer.MAX_VALUE), true);
                    int received = itemEnergy.receiveEnergy(extractable, false);
                    energyStorage.extractEnergy(received, false);
                }
            });
        }
    }

    private void distributeEnergy(Level level, BlockPos pos) {
        long energyToExport = energyStorage.getLongEnergyStored();
        if (energyToExport <= 0) return;

        List<IEnergyStorage> receivers = new ArrayList<>();

        for (Direction direction : Direction.values()) {
            // Only sides that MachineSideAccess.output accepts for argument 1 are used, and
            // neighbour positions that fail m_46749_ are skipped.
            if (MachineSideAccess.output(this, 1, direction)){
                BlockPos neighborPos = pos.m_121945_(direction);
                if (level.m_46749_(neighborPos)) {
                    BlockEntity neighbor = level.m_7702_(neighborPos);
                    if (neighbor != null && neighbor != this) {
                        // The capability is requested on the neighbour's face that touches this
                        // generator, and only storages reporting canReceive are kept.
                        neighbor.getCapability(ForgeCapabilities.ENERGY, direction.m_122424_()).ifPresent(storage -> {
                            if (storage.canReceive()) {
                                receivers.add(storage);
                            }
                        });
                    }
                }
            }
        }

        if (!receivers.isEmpty()) {
            long totalSent = 0;
            // The export is limited to ENERGY_TRANSFER_RATE and split evenly, with the remainder
            // handed out one unit each to the first receivers. Example: 2000 among 3 receivers
            // gives 667, 667 and 666.
            long maxToExport = Math.min(ENERGY_TRANSFER_RATE, energyToExport);
            long energyPerReceiver = maxToExport / receivers.size();
            long remainder = maxToExport % receivers.size();

            for (IEnergyStorage receiver : receivers) {
                long amountForThis = energyPerReceiver + (remainder > 0 ? 1 : 0);
                if (remainder > 0) remainder--;

                long sent;
                // Cable storages take long amounts, while other receivers get the amount clamped
                // to int range.
                if (receiver instanceof CableEnergyStorage cable) {
                    sent = cable.receiveEnergyLong(amountForThis, false);
                } else {
                    sent = receiver.receiveEnergy((int)Math.min(amountForThis, Integer.MAX_VALUE), false);
                }
                // Any share a receiver refuses is not offered to the others during this tick.
                totalSent += sent;
            }

            if (totalSent > 0) {
                // Only the energy the receivers actually accepted is removed from storage.
                energyStorage.consumeInternal(totalSent);
                m_6596_();
            }
        }
    }

    @Override
    public Component m_5446_() { return Component.m_237115_("block.chaosmod.basic_coal_generator"); }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new BasicCoalGeneratorMenu(id, inv, this);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        sideAccess.invalidate();
        lazyEnergy.invalidate();
        lazyItemHandler.invalidate();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Every capability passes through sideAccess.wrap with the unrestricted result, including
        // capabilities that fall through to the superclass.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    private <T> LazyOptional<T> rawCapability(Capability<T> cap, Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergy.cast();
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyItemHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Inventory and energy use separate keys, which m_142466_ reads back.
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128365_("energyData", energyStorage.serializeNBT());
        super.m_183515_(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        // Deserializing can change the slot count from the saved data, so at least two slots are
        // restored for slots 0 and 1.
        if (itemHandler.getSlots() < 2) itemHandler.setSize(2);

        // Falls back to an "energy" key when "energyData" is absent. With neither key, the stored
        // energy is left unchanged.
        if (tag.m_128441_("energyData")) {
            energyStorage.deserializeNBT(tag.m_128423_("energyData"));
        } else if (tag.m_128441_("energy")) {
            energyStorage.deserializeNBT(tag.m_128423_("energy"));
        }
    }

    /**
     * Writes the amount straight into storage, as setClientEnergy does.
     */
    public void setEnergyFromItem(long energyAmount) {
        energyStorage.setEnergy(energyAmount);
    }

    @Override
    public long getLongEnergyStored() {
        return energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return energyStorage.getLongMaxEnergyStored();
    }

    public void drops() {
        // Each slot is copied into a temporary SimpleContainer so that Containers.m_19002_ can
        // spill the contents at this position.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        }
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }
}
