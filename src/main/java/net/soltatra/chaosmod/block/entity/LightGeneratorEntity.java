/*
 * Shared server-side loop for the light-driven generators: a subclass supplies the type, capacity,
 * transfer rate and generation(level, pos), and tick does the rest in a fixed order. When
 * MachineControl lets a tick run, scaled generation is added up to the free space, then the slot-0
 * item is charged, then up to transferRate is split among output-enabled neighbours, and finally
 * energy is synced to clients. tick adds energy with setEnergy, and removes it with extractEnergy
 * for the item and consumeInternal for neighbours. Every capability handed out is wrapped per side
 * by MachineSideAccess.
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.SimpleContainer;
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

/**
 * A generator whose output depends on the light where it stands (the stellar and darklight
 * generators): each tick it makes generation(level, pos) FE, scaled by calibration, into its
 * buffer (nothing decays), charges the item in its slot, then pushes up to its transfer rate to
 * neighbours on faces allowed to output.
 */
public abstract class LightGeneratorEntity extends BlockEntity implements MenuProvider, IEnergyBE
{
    /**
     * Per-tick cap applied separately to item charging and to neighbour distribution, so one tick
     * can move up to twice this amount in total.
     */
    private final long transferRate;
    /**
     * Holds the count as a long; chargeItem and distributeEnergy still narrow amounts to int
     * wherever they call the standard IEnergyStorage methods.
     */
    private final BigEnergyStorage energyStorage;
    private final LazyOptional<IEnergyStorage> lazyEnergy;

    /** One slot: the item being charged. */
    private final ItemStackHandler itemHandler = new ItemStackHandler(1)
    {
        @Override
        protected void onContentsChanged(int slot)
        {
            // Marks the entity changed whenever the slot changes, so the item is saved with the
            // chunk.
            m_6596_();
        }
    };
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.of(() -> itemHandler);
    /**
     * Wraps every capability returned by getCapability, and is invalidated together with the other
     * holders in invalidateCaps.
     */
    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    protected LightGeneratorEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, long capacity, long transferRate)
    {
        super(type, pos, state);
        this.transferRate = transferRate;
        // Built in the constructor rather than at the field so that the capacity and rate can come
        // from the subclass.
        this.energyStorage = new BigEnergyStorage(this, capacity, 0, transferRate);
        this.lazyEnergy = LazyOptional.of(() -> energyStorage);
    }

    @Override
    public void setClientEnergy(long energy)
    {
        this.energyStorage.setEnergy(energy);
    }

    /** FE made this tick before calibration; 0 when the light does not suit the generator. */
    protected abstract long generation(Level level, BlockPos pos);

    /**
     * Runs only on the server. Generation comes before charging and distribution, so energy made
     * this tick can already reach the item and the neighbours, and the item is served before the
     * neighbours are.
     */
    public void tick(Level level, BlockPos pos, BlockState state)
    {
        if (level.f_46443_) return;
        // When MachineControl.tick refuses, the whole tick is skipped, including the periodic
        // client sync.
        if (!MachineControl.tick(this)) return;

        boolean isChanged = false;
        long stored = energyStorage.getLongEnergyStored();
        // Free space is read once at the start; nothing else changes the buffer before the
        // generated energy is added.
        long free = energyStorage.getLongMaxEnergyStored() - stored;

        long generation = generation(level, pos);
        if (free > 0 && generation > 0)
        {
            // Capping at free keeps the buffer at or below capacity: with 300 FE free and a scaled
            // production of 1,000 FE, only 300 FE is stored.
            long produced = Math.min(free, MachineControl.production(this, generation));
            if (produced > 0)
            {
                // worked is reported only when energy was actually stored, so a full buffer or
                // zero generation counts as an idle tick.
                MachineControl.worked(this);
                energyStorage.setEnergy(stored + produced);
                isChanged = true;
            }
        }

        // Charging counts as a change on its own, so a tick that only charges the item still syncs
        // to clients.
        if (chargeItem(0)) isChanged = true;

        // Skips the neighbour scan entirely while the buffer is empty.
        if (energyStorage.getLongEnergyStored() > 0)
        {
            distributeEnergy(level, pos);
        }

        // Syncs on any change, and otherwise once whenever the game time is a multiple of 20.
        if (isChanged || level.m_46467_() % 20 == 0)
        {
            m_155232_(level, pos, state);
            // The cast to ServerLevel relies on client levels having returned at the top of tick.
            ModMessages.sendToClients(new EnergySyncS2CPacket(
                    energyStorage.getLongEnergyStored(),
                    energyStorage.getLongMaxEnergyStored(),
                    pos
            ), (ServerLevel) level, pos);
        }
    }

    /**
     * Returns whether the item took any energy; the one-element array lets the lambda set that
     * flag.
     */
    private boolean chargeItem(int slot)
    {
        ItemStack stack = itemHandler.getStackInSlot(slot);
        if (stack.m_41619_()) return false;
        boolean[] changed = {false};
        stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemEnergy ->
        {
            if (itemEnergy.canReceive())
            {
                // Offer what storage could give, then take only what the item accepted.
                int extractable = energyStorage.extractEnergy((int) Math.min(transferRate, Integer.MAX_VALUE), true);
                // The item decides how much of the simulated offer it accepts, and only that
                // amount is then really extracted. For example, an offer of 1,000,000 FE to an
                // item that accepts 250,000 FE lowers the buffer by 250,000 FE.
                int received = itemEnergy.receiveEnergy(extractable, false);
                if (received > 0)
                {
                    energyStorage.extractEnergy(received, false);
                    changed[0] = true;
                }
            }
        });
        return changed[0];
    }

    /**
     * Collects every loaded, output-enabled neighbour that exposes a receiving ENERGY capability,
     * then shares at most min(transferRate, stored) among them in Direction order.
     */
    private void distributeEnergy(Level level, BlockPos pos)
    {
        long energyToExport = energyStorage.getLongEnergyStored();
        if (energyToExport <= 0) return;

        List<IEnergyStorage> receivers = new ArrayList<>();
        for (Direction direction : Direction.values())
        {
            // Energy leaves only through faces configured for output.
            if (MachineSideAccess.output(this, 1, direction))
            {
                BlockPos neighborPos = pos.m_121945_(direction);
                // Neighbours in unloaded chunks are skipped.
                if (level.m_46749_(neighborPos))
                {
                    BlockEntity neighbor = level.m_7702_(neighborPos);
                    if (neighbor != null && neighbor != this)
                    {
                        // The capability is requested for the side that faces this generator, so
                        // any side rules the neighbour has apply.
                        neighbor.getCapability(ForgeCapabilities.ENERGY, direction.m_122424_()).ifPresent(storage ->
                        {
                            if (storage.canReceive())
                            {
                                receivers.add(storage);
                            }
                        });
                    }
                }
            }
        }

        if (!receivers.isEmpty())
        {
            long totalSent = 0;
            // The tick budget is split evenly; the remainder goes one unit each to the first ones.
            long maxToExport = Math.min(transferRate, energyToExport);
            // Example: 10 FE over 3 receivers gives 3 each with a remainder of 1, so the first
            // receiver is offered 4 FE and the other two are offered 3 FE.
            long energyPerReceiver = maxToExport / receivers.size();
            long remainder = maxToExport % receivers.size();

            for (IEnergyStorage receiver : receivers)
            {
                long amountForThis = energyPerReceiver + (remainder > 0 ? 1 : 0);
                if (remainder > 0) remainder--;

                long sent;
                // Cables take a long amount directly. Other storages use the int API, so amounts
                // for them are clamped to Integer.MAX_VALUE.
                if (receiver instanceof CableEnergyStorage cable)
                {
                    sent = cable.receiveEnergyLong(amountForThis, false);
                }
                else
                {
                    sent = receiver.receiveEnergy((int) Math.min(amountForThis, Integer.MAX_VALUE), false);
                }
                // Energy that a receiver refuses is not offered to the others; it stays in the
                // buffer for a later tick.
                totalSent += sent;
            }

            if (totalSent > 0)
            {
                // The accepted total is removed in one call after all receivers have been offered
                // energy.
                energyStorage.consumeInternal(totalSent);
                m_6596_();
            }
        }
    }

    @Override
    public void invalidateCaps()
    {
        // All three holders are invalidated, so listeners holding these LazyOptionals are told
        // that the values are gone.
        super.invalidateCaps();
        sideAccess.invalidate();
        lazyEnergy.invalidate();
        lazyItemHandler.invalidate();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side)
    {
        // Every request, including one with a null side, goes through MachineSideAccess.wrap along
        // with the unwrapped result.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    private <T> LazyOptional<T> rawCapability(Capability<T> cap, @Nullable Direction side)
    {
        // rawCapability ignores the side for ENERGY and ITEM_HANDLER and always returns the same
        // holders.
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergy.cast();
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyItemHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    protected void m_183515_(CompoundTag tag)
    {
        // The slot and the buffer are saved under inventory and energyData before the base data.
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128365_("energyData", energyStorage.serializeNBT());
        super.m_183515_(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag)
    {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        // A saved size below one would put chargeItem's slot 0 out of range, so at least one slot
        // is restored.
        if (itemHandler.getSlots() < 1) itemHandler.setSize(1);
        // energyData is read first. A tag that has only an energy key is read from that key
        // instead, and a tag with neither key keeps the current energy.
        if (tag.m_128441_("energyData"))
        {
            energyStorage.deserializeNBT(tag.m_128423_("energyData"));
        }
        else if (tag.m_128441_("energy"))
        {
            energyStorage.deserializeNBT(tag.m_128423_("energy"));
        }
    }

    public void setEnergyFromItem(long energyAmount)
    {
        // Overwrites the stored amount through setEnergy, the same path tick uses for generation.
        energyStorage.setEnergy(energyAmount);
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

    public void drops()
    {
        // The slot is copied into a temporary SimpleContainer because the Containers helper drops
        // the contents of a Container, not of an item handler.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++)
        {
            inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        }
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }
}
