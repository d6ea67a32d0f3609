/*
 * Runs a coal-fuelled energy generator block. On each call to tick it burns shadow-infused coal
 * from slot 0 into a long-valued energy buffer, removes a fixed decay amount, charges an energy
 * item in slot 1, and splits a per-tick amount among neighbours on output sides. MachineControl
 * can skip a tick and sets how much energy each coal yields. MachineSideAccess filters
 * capabilities per side. A sync packet sends the stored and maximum energy to clients. Inventory
 * and energy are saved under two NBT keys and read back on load.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.storage.CableEnergyStorage;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.screen.VoidCoalGeneratorMenu;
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
import net.minecraft.world.item.ItemStack;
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

public class VoidCoalGeneratorEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    /**
     * A coal burns only while at least this much space is free, and spaceLeft drops by this amount
     * per coal; the energy actually added is whatever MachineControl.production returns for it.
     */
    private static final long ENERGY_PER_COAL = 256_000L;
    private static final long CAPACITY = 4_000_000L;
    /**
     * Removed on every tick where the buffer is above zero.
     */
    private static final long ENERGY_DECAY_RATE = 2L;
    /**
     * Per-tick cap for both item charging and the total pushed to neighbours.
     */
    private static final long ENERGY_TRANSFER_RATE = 16_000L;
    
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, CAPACITY, 0, ENERGY_TRANSFER_RATE);
    private LazyOptional<IEnergyStorage> lazyEnergy = LazyOptional.of(() -> energyStorage);

    /**
     * Slot 0 holds fuel and slot 1 holds the item to charge; loading resizes to two slots if a
     * saved inventory has fewer.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.of(() -> itemHandler);

    protected final ContainerData data;

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    public VoidCoalGeneratorEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.VOID_COAL_GENERATOR_BE.get(), pPos, pBlockState);
        // Index 0 reports stored energy and index 1 reports capacity, each clamped to
        // Integer.MAX_VALUE because the long storage can exceed int range. Other indices read 0,
        // writes are ignored, and the count is 2.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    case 0 -> (int) Math.min(energyStorage.getLongEnergyStored(), Integer.MAX_VALUE);
                    case 1 -> (int) Math.min(energyStorage.getLongMaxEnergyStored(), Integer.MAX_VALUE);
                    default -> 0;
                };
            }
            @Override public void m_8050_(int pIndex, int pValue) {}
            @Override public int m_6499_() { return 2; }
        };
    }

    /**
     * Writes the buffer through setEnergy instead of the receive or extract paths.
     */
    @Override
    public void setClientEnergy(long energy) { this.energyStorage.setEnergy(energy); }

    public void tick(Level level, BlockPos pos, BlockState state) {
        if (this.m_58904_().f_46443_) return;
        // When MachineControl.tick returns false, the rest of the tick is skipped, so there is no
        // burning, decay, charging or output.
        if (!MachineControl.tick(this)) return;
        if (level.f_46443_) return;

        boolean isChanged = false;

        // === Burn coal from slot 0 ===
        ItemStack fuelStack = this.itemHandler.getStackInSlot(0);
        long currentStored = this.energyStorage.getLongEnergyStored();
        long spaceLeft = this.energyStorage.getLongMaxEnergyStored() - currentStored;

        if (!fuelStack.m_41619_() && fuelStack.m_150930_(ModItems.SHADOW_INFUSED_COAL.get())) {
            // With an empty buffer, spaceLeft is 4,000,000, so 15 coal burn (3,840,000) and the
            // loop stops with 160,000 left, which is below 256,000. At 3,800,000 stored, none
            // burn.
            while (spaceLeft >= ENERGY_PER_COAL && !fuelStack.m_41619_()) {
                fuelStack.m_41774_(1);
                MachineControl.worked(this);
                final long prodBonus = MachineControl.production(this, ENERGY_PER_COAL);
                // The running total is written back after every coal, so the buffer is correct
                // even if the stack runs out partway through.
                currentStored += prodBonus;
                this.energyStorage.setEnergy(currentStored);
                spaceLeft -= ENERGY_PER_COAL;
                isChanged = true;
            }
        }

        // === Energy Decay ===
        if (this.energyStorage.getLongEnergyStored() > 0) {
            // Math.max keeps the result non-negative: 1 stored becomes 0, not -1. Because this
            // step sets isChanged whenever energy is present, a non-empty generator syncs on every
            // tick.
            this.energyStorage.setEnergy(Math.max(0, this.energyStorage.getLongEnergyStored() - ENERGY_DECAY_RATE));
            isChanged = true;
        }

        // === Charge item from slot 1 ===
        chargeItem(1);

        // === Distribute energy to side-configured neighbors ===
        if (this.energyStorage.getLongEnergyStored() > 0) {
            distributeEnergy(level, pos);
        }

        // An empty, idle generator still syncs when m_46467_() is a multiple of 20.
        if (isChanged || level.m_46467_() % 20 == 0) {
            m_155232_(level, pos, state);
            ModMessages.sendToClients(new EnergySyncS2CPacket(
                    this.energyStorage.getLongEnergyStored(),
                    this.energyStorage.getLongMaxEnergyStored(),
                    pos
            ),(ServerLevel) level, pos);
        }
    }

    private void chargeItem(int slot) {
        if (slot >= this.itemHandler.getSlots()) return;
        ItemStack stack = this.itemHandler.getStackInSlot(slot);
        if (!stack.m_41619_()) {
            stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemEnergy -> {
                if (itemEnergy.canReceive()) {
                    // The simulated extract finds how much could leave. Only the amount the item
                    // actually received is then extracted for real, so energy the item refuses
                    // stays in the buffer.
                    int extractable = this.energyStorage.extractEnergy((int) Math.min(ENERGY_TRANSFER_RATE, Integer.MAX_VALUE), true);
                    int received = itemEnergy.receiveEnergy(extractable, false);
                    this.energyStorage.extractEnergy(received, false);
                }
            });
        }
    }

    private void distributeEnergy(Level level, BlockPos pos) {
        // Snapshot taken before sending; it only caps maxToExport and is not updated inside the
        // loop.
        final long energyToExport = this.energyStorage.getLongEnergyStored();
        if (energyToExport <= 0) return;

        final List<IEnergyStorage> receivers = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            // Only sides that MachineSideAccess reports as output are considered, and the
            // neighbour is queried on its opposite face, the one touching this block.
            if (MachineSideAccess.output(this, 1, direction)) {
                BlockPos neighborPos = pos.m_121945_(direction);
                if (level.m_46749_(neighborPos)) {
                    BlockEntity neighbor = level.m_7702_(neighborPos);
                    if (neighbor != null && neighbor != this) {
                        neighbor.getCapability(ForgeCapabilities.ENERGY, direction.m_122424_()).ifPresent(storage -> {
                            if (storage.canReceive()) receivers.add(storage);
                        });
                    }
                }
            }
        }

        if (!receivers.isEmpty()) {
            final long[] totalSent = {0};
            final long maxToExport = Math.min(ENERGY_TRANSFER_RATE, energyToExport);
            // With 16,000 to send and 3 receivers, each gets 5,333 and the remainder is 1, so the
            // first receiver gets 5,334 and the total is 16,000.
            final long energyPerReceiver = maxToExport / receivers.size();
            final long[] remainder = {maxToExport % receivers.size()};

            receivers.forEach(receiver -> {
                long amountForThis = energyPerReceiver + (remainder[0] > 0 ? 1 : 0);
                if (remainder[0] > 0) remainder[0]--;

                long sent;
                // Cable storages take a long amount directly, while other receivers are limited to
                // the int range.
                if (receiver instanceof CableEnergyStorage) {
                    sent = ((CableEnergyStorage) receiver).receiveEnergyLong(amountForThis, false);
                } else {
                    sent = receiver.receiveEnergy((int) Math.min(amountForThis, Integer.MAX_VALUE), false);
                }
                totalSent[0] += sent;
            });

            if (totalSent[0] > 0) {
                // Only what receivers reported accepting is removed, in one consumeInternal call
                // after every receiver has been offered its share.
                this.energyStorage.consumeInternal(totalSent[0]);
                m_6596_();
            }
        }
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.void_coal_generator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player player) {
        return new VoidCoalGeneratorMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidates the per-side wrappers and both lazy optionals, so holders of them see them
        // as no longer present.
        sideAccess.invalidate();
        lazyEnergy.invalidate();
        lazyItemHandler.invalidate();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Every external capability request is filtered by side through sideAccess. Energy and
        // item handlers come from rawCapability, and other capabilities come from the superclass.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    private <T> LazyOptional<T> rawCapability(Capability<T> cap, Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergy.cast();
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyItemHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        pTag.m_128365_("inventory", this.itemHandler.serializeNBT());
        pTag.m_128365_("energyData", this.energyStorage.serializeNBT());
        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        this.itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        if (this.itemHandler.getSlots() < 2) this.itemHandler.setSize(2);
        // "energyData" takes precedence and "energy" is read as an alternative. If neither key
        // exists, the buffer keeps its current value.
        if (pTag.m_128441_("energyData")) {
            this.energyStorage.deserializeNBT(pTag.m_128423_("energyData"));
        } else if (pTag.m_128441_("energy")) {
            this.energyStorage.deserializeNBT(pTag.m_128423_("energy"));
        }
    }

    /**
     * Sets stored energy directly, bypassing capacity-limited receive.
     */
    public void setEnergyFromItem(long amount) { this.energyStorage.setEnergy(amount); }
    @Override public long getLongEnergyStored() { return this.energyStorage.getLongEnergyStored(); }
    @Override public long getLongMaxEnergyStored() { return this.energyStorage.getLongMaxEnergyStored(); }

    public void drops() {
        // Copies every slot into a SimpleContainer and passes it, with this entity's level and
        // position, to Containers.m_19002_.
        SimpleContainer inventory = new SimpleContainer(this.itemHandler.getSlots());
        for (int i = 0; i < this.itemHandler.getSlots(); i++) inventory.m_6836_(i, this.itemHandler.getStackInSlot(i));
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }
}
