/*
 * Implements a battery block entity that keeps energy in a BigEnergyStorage and holds two item
 * slots. On each server tick that MachineControl.tick allows, it charges the item in slot 0,
 * drains the item in slot 1, and pushes energy into neighbours on faces set to OUTPUT or BOTH.
 * Per-face IOSide modes live in sideConfig, start as INPUT, are saved with the rest of the state
 * and are read on every call by the SidedBatteryEnergyStorage views. Capabilities come from
 * rawCapability and pass through sideAccess.wrap before callers see them. Energy changes reach
 * clients through EnergySyncS2CPacket, and the full state travels through the same tag methods
 * used for saving.
 */
package net.soltatra.chaosmod.block.entity;

import java.math.BigInteger;
import java.util.EnumMap;
import java.util.Map;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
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

public abstract class AbstractBatteryEntity extends BlockEntity implements MenuProvider, IEnergyBE, ISideConfigurable {
    /**
     * Caps each transfer step: the item charge and drain steps, and each output face. A single
     * tick can therefore move this much to every eligible face.
     */
    private final long transferRate;

    /**
     * Shared by the item steps, the neighbour push, the per-face views and the tag methods, so
     * every path sees the same stored amount.
     */
    protected final BigEnergyStorage energyStorage;
    private final LazyOptional<IEnergyStorage> lazyEnergyInternal;
    private final Map<Direction, LazyOptional<IEnergyStorage>> lazyEnergyBySide
            = new EnumMap<>(Direction.class);

    /**
     * Slot 0 is charged from the battery and slot 1 is drained into it. Any change to the contents
     * calls m_6596_.
     */
    protected final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        @Override protected void onContentsChanged(int slot) { m_6596_(); }
    };
    /**
     * Unfiltered view, returned only for a null side.
     */
    private final LazyOptional<IItemHandler> lazyItemHandlerInternal
            = LazyOptional.of(() -> itemHandler);

    // External view of the inventory that only accepts items carrying energy
    private final LazyOptional<IItemHandler> lazyItemHandlerExternal
            = LazyOptional.of(() -> new IItemHandlerModifiable() {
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

                // A stack without an energy capability is handed back whole, which tells the
                // caller nothing was inserted. Extraction is not filtered, so outside handlers can
                // pull either slot.
                @Override
                public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
                    if (!stack.getCapability(ForgeCapabilities.ENERGY).isPresent()) {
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

                // Applies the same energy-capability test as insertItem, so callers that check
                // validity first get a matching answer.
                @Override
                public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                    return stack.getCapability(ForgeCapabilities.ENERGY).isPresent() && itemHandler.isItemValid(slot, stack);
                }
            });

    /**
     * Missing entries are read as INPUT everywhere through getOrDefault. The constructor fills all
     * six faces anyway.
     */
    private final Map<Direction, IOSide> sideConfig = new EnumMap<>(Direction.class);
    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    /**
     * transferRate is passed to BigEnergyStorage as both of its last two arguments.
     */
    protected AbstractBatteryEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                    long capacity, long transferRate) {
        super(type, pos, state);
        this.transferRate = transferRate;
        energyStorage = new BigEnergyStorage(this, capacity, transferRate, transferRate);
        lazyEnergyInternal = LazyOptional.of(() -> energyStorage);

        // Each face gets its own lazy view. The view reads sideConfig on every call, so a later
        // mode change applies without rebuilding it.
        for (Direction side : Direction.values()) {
            sideConfig.put(side, IOSide.INPUT);
            lazyEnergyBySide.put(side,
                    LazyOptional.of(() -> new SidedBatteryEnergyStorage(side)));
        }
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        if (this.m_58904_().f_46443_) return;
        if (!MachineControl.tick(this)) return;

        if (level.f_46443_) return;

        // Uses |= rather than || so all three steps run every tick even when an earlier one
        // already reported a change.
        boolean dirty = false;
        dirty |= chargeItemFromBattery();
        dirty |= drainItemToBattery();
        dirty |= distributeEnergyToOutputSides(level, pos);

        // Syncs when something moved, and otherwise whenever m_46467_ is a multiple of 20. Clients
        // therefore still get a periodic refresh while the battery sits idle.
        if (dirty || level.m_46467_() % 20 == 0) {
            m_155232_(level, pos, state);
            ModMessages.sendToClients(
                    new EnergySyncS2CPacket(energyStorage.getLongEnergyStored(),
                            energyStorage.getLongMaxEnergyStored(), pos),
                    (ServerLevel) level, pos);
        }
    }

    /**
     * Returns true only if the item in slot 0 accepted energy. An empty slot, or an item without
     * an energy capability, gives false.
     */
    private boolean chargeItemFromBattery() {
        ItemStack chargeStack = itemHandler.getStackInSlot(0);
        if (chargeStack.m_41619_()) return false;

        return chargeStack.getCapability(ForgeCapabilities.ENERGY).map(itemEnergy -> {
            if (!itemEnergy.canReceive() || !energyStorage.canExtract()) return false;

            if (itemEnergy instanceof IChaosEnergyStorage itemChaos) {
                // The battery amount is only simulated first. The battery is then debited by
                // exactly what the item accepted, so energy the item refuses stays in the battery.
                long canExtract = energyStorage.extractEnergyLong(transferRate, true);
                long accepted = itemChaos.receiveEnergyLong(canExtract, false);
                if (accepted > 0) {
                    energyStorage.extractEnergyLong(accepted, false);
                    return true;
                }
            } else {
                // Plain storages take int amounts, so the rate is clamped. With a transferRate of
                // 3,000,000,000, at most 2,147,483,647 is offered.
                int canExtract = energyStorage.extractEnergy(
                        (int) Math.min(transferRate, Integer.MAX_VALUE), true);
                int accepted = itemEnergy.receiveEnergy(canExtract, false);
                if (accepted > 0) {
                    energyStorage.extractEnergy(accepted, false);
                    return true;
                }
            }
            return false;
        }).orElse(false);
    }

    /**
     * Mirrors chargeItemFromBattery in the other direction and returns true only if the battery
     * took energy from the item in slot 1.
     */
    private boolean drainItemToBattery() {
        ItemStack drainStack = itemHandler.getStackInSlot(1);
        if (drainStack.m_41619_()) return false;

        return drainStack.getCapability(ForgeCapabilities.ENERGY).map(itemEnergy -> {
            if (!itemEnergy.canExtract() || !energyStorage.canReceive()) return false;

            if (itemEnergy instanceof IChaosEnergyStorage itemChaos) {
                // Simulates taking energy from the item, pushes that amount into the battery for
                // real, then takes from the item only what the battery accepted.
                long canExtract = itemChaos.extractEnergyLong(transferRate, true);
                long accepted = energyStorage.receiveEnergyLong(canExtract, false);
                if (accepted > 0) {
                    itemChaos.extractEnergyLong(accepted, false);
                    return true;
                }
            } else {
                int canExtract = itemEnergy.extractEnergy(
                        (int) Math.min(transferRate, Integer.MAX_VALUE), true);
                int accepted = energyStorage.receiveEnergy(canExtract, false);
                if (accepted > 0) {
                    itemEnergy.extractEnergy(accepted, false);
                    return true;
                }
            }
            return false;
        }).orElse(false);
    }

    /**
     * Visits faces in Direction.values() order. Because each face reads the stored amount again,
     * earlier faces are served first: with 8,000 stored and a rate of 5,000, the first output face
     * can take 5,000 and the next at most 3,000.
     */
    private boolean distributeEnergyToOutputSides(Level level, BlockPos pos) {
        if (energyStorage.getLongEnergyStored() <= 0) return false;
        boolean dirty = false;

        for (Direction side : Direction.values()) {

            // Only OUTPUT and BOTH faces push energy. The mode comes from MachineSideAccess.mode
            // rather than straight from sideConfig.
            IOSide mode = MachineSideAccess.mode(this, 1, side);
            if (mode != IOSide.OUTPUT && mode != IOSide.BOTH) continue;

            BlockPos neighborPos = pos.m_121945_(side);
            if (!level.m_46749_(neighborPos)) continue;

            // Skips empty positions, this block itself and neighbours that implement IEnergyCable.
            BlockEntity neighbor = level.m_7702_(neighborPos);
            if (neighbor == null || neighbor == this
                    || neighbor instanceof IEnergyCable) continue;

            // The neighbour is asked for its capability on the face returned by m_122424_ for this
            // side.
            IEnergyStorage neighborStorage = neighbor.getCapability(
                    ForgeCapabilities.ENERGY, side.m_122424_()).orElse(null);
            if (neighborStorage == null || !neighborStorage.canReceive()) continue;

            // Can fall to zero once earlier faces have used up the stored energy.
            long energyAvailableForThisSide = Math.min(transferRate, energyStorage.getLongEnergyStored());
            if (energyAvailableForThisSide <= 0) continue;

            long received = 0;
            // Long-capable neighbours get the full long amount. Others get it clamped to int.
            if (neighborStorage instanceof IChaosEnergyStorage neighborChaos) {
                received = neighborChaos.receiveEnergyLong(energyAvailableForThisSide, false);
            } else {
                received = neighborStorage.receiveEnergy(
                    (int) Math.min(energyAvailableForThisSide, Integer.MAX_VALUE), false);
            }

            // Only the amount the neighbour reports as received is taken out of storage, through
            // consumeInternal.
            if (received > 0) {
                energyStorage.consumeInternal(received);
                dirty = true;
            }
        }
        return dirty;
    }

    /**
     * For energy, rawCapability is called with a null side and so yields the shared internal
     * storage. sideAccess.wrap still receives the real side. Other capabilities keep their side.
     */
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        return sideAccess.wrap(cap, side, rawCapability(cap, cap == ForgeCapabilities.ENERGY ? null : side));
    }

    /**
     * Returns the internal energy storage for a null side and the per-face view otherwise.
     */
    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) {
            if (side == null) return lazyEnergyInternal.cast();

            IOSide ioSide = sideConfig.getOrDefault(side, IOSide.INPUT);
            return lazyEnergyBySide.get(side).cast();
        }

        // Without a side, callers get the raw handler. With a side, they get the energy-only
        // external view.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return side == null ? lazyItemHandlerInternal.cast()
                                : lazyItemHandlerExternal.cast();
        }

        // Unhandled capabilities fall through to the parent class.
        return super.getCapability(cap, side);
    }

    /**
     * Every LazyOptional this class created is invalidated here, so holders of any cached
     * capability learn that it is gone.
     */
    @Override
    public void invalidateCaps() {
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyEnergyInternal.invalidate();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        for (LazyOptional<IEnergyStorage> l : lazyEnergyBySide.values()) l.invalidate();
    } 

    @Override public IOSide getSideConfig(Direction side) {
        return sideConfig.getOrDefault(side, IOSide.INPUT);
    }

    /**
     * Stores the mode and calls m_6596_. On a server it also calls m_7260_ with the current state
     * as both old and new, and flag 3.
     */
    @Override public void setSideConfig(Direction side, IOSide mode) {
    sideConfig.put(side, mode);

    m_6596_();

    if (f_58857_ instanceof ServerLevel serverLevel) {
        serverLevel.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
}

    /**
     * Writes the inventory, the energy and one int per face. The key is "side_config." plus the
     * face's m_122433_ string, and the value is the mode's ordinal.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128365_("energyData", energyStorage.serializeNBT());

        // Modes are stored by ordinal, so reordering the IOSide constants would change what saved
        // values mean.
        for (Map.Entry<Direction, IOSide> entry : sideConfig.entrySet()) {
            tag.m_128405_("side_config." + entry.getKey().m_122433_(),
                    entry.getValue().ordinal());
        }
        super.m_183515_(tag);
    }

    /**
     * Reads the same keys that m_183515_ writes. Each part is loaded only if its key is present;
     * otherwise the current value is left as it is.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("inventory")) itemHandler.deserializeNBT(tag.m_128469_("inventory"));

        // If "energyData" is absent, the storage is read from an "energy" key instead.
        if (tag.m_128441_("energyData")) {
            energyStorage.deserializeNBT(tag.m_128423_("energyData"));

        } else if (tag.m_128441_("energy")) {
            energyStorage.deserializeNBT(tag.m_128423_("energy"));
        }

        // Faces without a saved key keep their current mode.
        for (Direction side : Direction.values()) {
            String key = "side_config." + side.m_122433_();
            if (tag.m_128441_(key)) {
                int idx = tag.m_128451_(key);
                // Ordinals outside the IOSide range are ignored rather than causing an exception.
                if (idx >= 0 && idx < IOSide.values().length)
                    sideConfig.put(side, IOSide.values()[idx]);
            }
        }
    }

    @Override public CompoundTag m_5995_() { return this.m_187482_(); }

    @Override public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * The packet's tag is fed into m_142466_, so the client rebuilds its inventory, energy and
     * face modes from the same keys used for saving.
     */
    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        if (pkt.m_131708_() != null) m_142466_(pkt.m_131708_());
    }

    /**
     * Overwrites the stored amount directly, without the receive or extract limits.
     */
    @Override
    public void setClientEnergy(long energy) {
        energyStorage.setEnergy(energy);
    }

    /**
     * Same direct set as setClientEnergy.
     */
    public void setEnergyFromItem(long energy) {
        energyStorage.setEnergy(energy);
    }

    @Override public long getLongEnergyStored()    { return energyStorage.getLongEnergyStored(); }
    @Override public long getLongMaxEnergyStored() { return energyStorage.getLongMaxEnergyStored(); }
    @Override public BigInteger getBigEnergyStored()    { return energyStorage.getBigEnergyStored(); }
    @Override public BigInteger getBigMaxEnergyStored() { return energyStorage.getBigMaxEnergyStored(); }

    public IItemHandler getItemHandler() { return itemHandler; }

    /**
     * Copies each slot's stack into a SimpleContainer sized to the handler and hands it to
     * Containers.m_19002_ with this entity's level and position.
     */
    public void drops() {
        SimpleContainer inv = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++)
            inv.m_6836_(i, itemHandler.getStackInSlot(i));
        Containers.m_19002_(this.f_58857_, this.f_58858_, inv);
    }

    /**
     * A per-face energy view that checks sideConfig on every call. INPUT allows only receiving,
     * OUTPUT allows only extracting, and BOTH allows both.
     */
    public class SidedBatteryEnergyStorage implements IChaosEnergyStorage {
        private final Direction side;
        private SidedBatteryEnergyStorage(Direction side) { this.side = side; }

        /**
         * A face that cannot receive reports 0 accepted rather than failing.
         */
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            IOSide mode = sideConfig.getOrDefault(side, IOSide.INPUT);
            if (mode != IOSide.INPUT && mode != IOSide.BOTH) return 0;
            return energyStorage.receiveEnergy(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            IOSide mode = sideConfig.getOrDefault(side, IOSide.INPUT);
            if (mode != IOSide.OUTPUT && mode != IOSide.BOTH) return 0;
            return energyStorage.extractEnergy(maxExtract, simulate);
        }

        /**
         * Stored and capacity queries pass straight through whatever the face mode is, so even a
         * face that blocks transfer still reports the amounts.
         */
        @Override public int getEnergyStored()    { return energyStorage.getEnergyStored(); }
        @Override public int getMaxEnergyStored() { return energyStorage.getMaxEnergyStored(); }

        @Override
        public boolean canExtract() {
            IOSide mode = sideConfig.getOrDefault(side, IOSide.INPUT);
            return mode == IOSide.OUTPUT || mode == IOSide.BOTH;
        }

        @Override
        public boolean canReceive() {
            IOSide mode = sideConfig.getOrDefault(side, IOSide.INPUT);
            return mode == IOSide.INPUT || mode == IOSide.BOTH;
        }

        @Override
        public long receiveEnergyLong(long maxReceive, boolean simulate) {
            IOSide mode = sideConfig.getOrDefault(side, IOSide.INPUT);
            if (mode != IOSide.INPUT && mode != IOSide.BOTH) return 0;
            return energyStorage.receiveEnergyLong(maxReceive, simulate);
        }

        @Override
        public long extractEnergyLong(long maxExtract, boolean simulate) {
            IOSide mode = sideConfig.getOrDefault(side, IOSide.INPUT);
            if (mode != IOSide.OUTPUT && mode != IOSide.BOTH) return 0;
            return energyStorage.extractEnergyLong(maxExtract, simulate);
        }

        @Override public long getLongEnergyStored()    { return energyStorage.getLongEnergyStored(); }
        @Override public long getLongMaxEnergyStored() { return energyStorage.getLongMaxEnergyStored(); }
        @Override public BigInteger getBigEnergyStored()    { return energyStorage.getBigEnergyStored(); }
        @Override public BigInteger getBigMaxEnergyStored() { return energyStorage.getBigMaxEnergyStored(); }
    }
}
