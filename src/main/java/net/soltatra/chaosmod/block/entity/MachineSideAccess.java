/*
 * Limits a block entity's item and energy capabilities side by side. Modes live in the entity's
 * persistent "SideChannels" tag, with channel 0 for items and channel 1 for energy. mode reads a
 * stored ordinal under a "channel.sideName" key, or else falls back to a default for the entity's
 * type; input and output turn that mode into allow checks. wrap builds one cached wrapper per
 * capability and side, and each wrapper checks input or output on every call. Because of that, set
 * affects existing wrappers without rebuilding them, while invalidate, or invalidation of the
 * source, drops them.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;

public final class MachineSideAccess {
    private final BlockEntity owner;
    /**
     * Keys are "energy" or "items" followed by the side's m_122433_ name, so each capability and
     * side has at most one wrapper.
     */
    private final Map<String, LazyOptional<?>> cache = new HashMap<>();

    public MachineSideAccess(BlockEntity owner) { this.owner = owner; }

    /**
     * Turns a side given relative to the machine's front into a world direction: NORTH means the
     * front and SOUTH its m_122424_ opposite.
     */
    public static Direction worldSide(BlockEntity be, Direction relative) {
        var state = be.m_58900_();
        // The front comes from whichever of the two state properties is present first. Without
        // either, it comes from the persisted PlacementFacing int passed to Direction.m_122407_,
        // which defaults to NORTH's m_122416_ value.
        Direction front = state.m_61138_(BlockStateProperties.f_61374_)
            ? state.m_61143_(BlockStateProperties.f_61374_)
            : state.m_61138_(BlockStateProperties.f_61372_)
            ? state.m_61143_(BlockStateProperties.f_61372_)
            : Direction.m_122407_(
                be.getPersistentData().m_128469_("SideChannels").m_128441_("PlacementFacing")
                    ? be.getPersistentData().m_128469_("SideChannels").m_128451_("PlacementFacing")
                    : Direction.NORTH.m_122416_());
        // If the front's axis fails m_122479_, NORTH is used instead before the EAST and WEST
        // mappings below are applied.
        if (!front.m_122434_().m_122479_()) front = Direction.NORTH;
        return switch (relative) {
            case NORTH -> front;
            case SOUTH -> front.m_122424_();
            case EAST -> front.m_122428_();
            case WEST -> front.m_122427_();
            // Any other relative side, for example UP, is returned unchanged.
            default -> relative;
        };
    }

    /**
     * A stored mode takes priority over the type-based defaults below; an entity of any other type
     * with nothing stored gets BOTH.
     */
    public static IOSide mode(BlockEntity be, int channel, Direction side) {
        CompoundTag tag = be.getPersistentData().m_128469_("SideChannels");
        String key = channel + "." + side.m_122433_();
        if (tag.m_128441_(key)) {
            int ordinal = tag.m_128451_(key);
            // A stored ordinal outside 0 to 3, such as 7, reads as NONE instead of throwing.
            return ordinal >= 0 && ordinal < 4 ? IOSide.values()[ordinal] : IOSide.NONE;
        }
        // On a chaos cube's energy channel the default is OUTPUT only on the world side that
        // worldSide maps SOUTH to, and NONE elsewhere.
        if (channel == 1 && be instanceof ChaosCubeEntity) return side == worldSide(be, Direction.SOUTH) ? IOSide.OUTPUT : IOSide.NONE;
        if (channel == 1 && be instanceof AbstractBatteryEntity battery) return battery.getSideConfig(side);
        // A battery's energy channel defers to its own side config. An extractor defaults to NONE
        // on the item channel only where its own config is NONE.
        if (channel == 0 && be instanceof AbstractExtractorEntity extractor &&
                extractor.getSideConfig(side) == IOSide.NONE) return IOSide.NONE;
        return IOSide.BOTH;
    }

    /**
     * Saves the mode's ordinal, so changing the order of the IOSide constants changes what saved
     * values mean.
     */
    public static void set(BlockEntity be, int channel, Direction side, IOSide mode) {
        CompoundTag tag = be.getPersistentData().m_128469_("SideChannels");
        tag.m_128405_(channel + "." + side.m_122433_(), mode.ordinal());
        // Puts the tag back under SideChannels after writing to it, then calls m_6596_ on the
        // entity.
        be.getPersistentData().m_128365_("SideChannels", tag);
        be.m_6596_();
    }

    public static boolean input(BlockEntity be, int channel, Direction side) {
        IOSide mode = mode(be, channel, side);
        // Both checks return false whenever m_58901_ is true, whatever the mode.
        return !be.m_58901_() && (mode == IOSide.INPUT || mode == IOSide.BOTH);
    }

    public static boolean output(BlockEntity be, int channel, Direction side) {
        IOSide mode = mode(be, channel, side);
        return !be.m_58901_() && (mode == IOSide.OUTPUT || mode == IOSide.BOTH);
    }

    /**
     * Clearing the map means the next wrap call builds new wrappers instead of returning
     * invalidated ones.
     */
    public void invalidate() { cache.values().forEach(LazyOptional::invalidate); cache.clear(); }

    /**
     * Returns the source unchanged for a null side, an absent source, or any capability other than
     * energy and item handler. Otherwise it returns the cached wrapper for that capability and
     * side, or builds one around the delegate taken from source at this moment.
     */
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> wrap(Capability<T> cap, Direction side, LazyOptional<T> source) {
        if (side == null || !source.isPresent() || cap != ForgeCapabilities.ENERGY && cap != ForgeCapabilities.ITEM_HANDLER) return source;
        String key = (cap == ForgeCapabilities.ENERGY ? "energy" : "items") + side.m_122433_();
        LazyOptional<?> existing = cache.get(key);
        if (existing != null) return (LazyOptional<T>) existing;
        LazyOptional<?> wrapped;
        if (cap == ForgeCapabilities.ENERGY) {
            IEnergyStorage delegate = (IEnergyStorage) source.orElseThrow(IllegalStateException::new);
            // A BigEnergyStorage delegate gets a SidedBigEnergy so callers still see the
            // long-valued methods; any other energy storage gets a plain IEnergyStorage with the
            // same gating.
            wrapped = delegate instanceof BigEnergyStorage big
                ? LazyOptional.of(() -> new SidedBigEnergy(big, side))
                : LazyOptional.of(() -> new IEnergyStorage() {
                    @Override public int receiveEnergy(int amount, boolean simulate) { return input(owner, 1, side) ? delegate.receiveEnergy(amount, simulate) : 0; }
                    @Override public int extractEnergy(int amount, boolean simulate) { return output(owner, 1, side) ? delegate.extractEnergy(amount, simulate) : 0; }
                    // Stored and maximum energy readings pass through on every side, including a
                    // side set to NONE.
                    @Override public int getEnergyStored() { return delegate.getEnergyStored(); }
                    @Override public int getMaxEnergyStored() { return delegate.getMaxEnergyStored(); }
                    @Override public boolean canExtract() { return output(owner, 1, side) && delegate.canExtract(); }
                    @Override public boolean canReceive() { return input(owner, 1, side) && delegate.canReceive(); }
                });
        } else {
            IItemHandler delegate = (IItemHandler) source.orElseThrow(IllegalStateException::new);
            wrapped = LazyOptional.of(() -> new IItemHandler() {
                @Override public int getSlots() { return delegate.getSlots(); }
                @Override public ItemStack getStackInSlot(int slot) { return delegate.getStackInSlot(slot); }
                @Override public int getSlotLimit(int slot) { return delegate.getSlotLimit(slot); }
                @Override public boolean isItemValid(int slot, ItemStack stack) { return input(owner, 0, side) && delegate.isItemValid(slot, stack); }
                // A refused insert returns the whole stack, meaning none was taken; a refused
                // extract returns ItemStack.f_41583_.
                @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return input(owner, 0, side) ? delegate.insertItem(slot, stack, simulate) : stack; }
                @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return output(owner, 0, side) ? delegate.extractItem(slot, amount, simulate) : ItemStack.f_41583_; }
            });
        }
        cache.put(key, wrapped);
        // When the source is invalidated, its wrapper is taken out of the cache and invalidated
        // too, so code holding the wrapper stops using the old delegate.
        source.addListener(ignored -> { LazyOptional<?> old = cache.remove(key); if (old != null) old.invalidate(); });
        return (LazyOptional<T>) wrapped;
    }

    /**
     * Gates transfers and consumeInternal with the energy channel's input or output check; the
     * other overridden methods forward straight to the delegate.
     */
    private final class SidedBigEnergy extends BigEnergyStorage {
        private final BigEnergyStorage delegate;
        private final Direction side;

        private SidedBigEnergy(BigEnergyStorage delegate, Direction side) {
            // The superclass gets zero-sized state of its own, and the overrides below use the
            // delegate instead.
            super(0L, 0L, 0L);
            this.delegate = delegate;
            this.side = side;
        }

        @Override public long receiveEnergyLong(long amount, boolean simulate) { return input(owner, 1, side) ? delegate.receiveEnergyLong(amount, simulate) : 0L; }
        @Override public long extractEnergyLong(long amount, boolean simulate) { return output(owner, 1, side) ? delegate.extractEnergyLong(amount, simulate) : 0L; }
        @Override public int receiveEnergy(int amount, boolean simulate) { return input(owner, 1, side) ? delegate.receiveEnergy(amount, simulate) : 0; }
        @Override public int extractEnergy(int amount, boolean simulate) { return output(owner, 1, side) ? delegate.extractEnergy(amount, simulate) : 0; }
        @Override public long getLongEnergyStored() { return delegate.getLongEnergyStored(); }
        @Override public long getLongMaxEnergyStored() { return delegate.getLongMaxEnergyStored(); }
        @Override public int getEnergyStored() { return delegate.getEnergyStored(); }
        @Override public int getMaxEnergyStored() { return delegate.getMaxEnergyStored(); }
        @Override public boolean canReceive() { return input(owner, 1, side) && delegate.canReceive(); }
        @Override public boolean canExtract() { return output(owner, 1, side) && delegate.canExtract(); }
        @Override public boolean consumeInternal(long amount) { return output(owner, 1, side) && delegate.consumeInternal(amount); }
        @Override public void setEnergy(long amount) { delegate.setEnergy(amount); }
        @Override public void setCapacity(long amount) { delegate.setCapacity(amount); }
        @Override public CompoundTag serializeNBT() { return delegate.serializeNBT(); }
        @Override public void deserializeNBT(Tag tag) { delegate.deserializeNBT(tag); }
    }
}
