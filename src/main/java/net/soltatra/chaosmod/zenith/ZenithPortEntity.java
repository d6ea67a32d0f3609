/*
 * Port block entity that holds no items or energy of its own and forwards capability calls to the
 * machine that owns its position. Each call first resolves that owner through a weakly cached
 * reference and looks it up again when the cache is stale. The part of the block decides what is
 * offered: a fuel injector gets an item handler and energy input, and an energy port gets energy
 * output. Both optionals are invalidated together with the block entity and rebuilt on revive.
 */
package net.soltatra.chaosmod.zenith;

import java.lang.ref.WeakReference;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZenithPortEntity extends BlockEntity {
    /**
     * Weak so a port never keeps a removed machine reachable; it starts empty, forcing a lookup on
     * first use.
     */
    private WeakReference<ZenithMachineEntity> cachedOwner = new WeakReference<>(null);
    private LazyOptional<IItemHandler> itemCap;
    private LazyOptional<BigEnergyStorage> energyCap;

    public ZenithPortEntity(BlockPos pos, BlockState state) {
        super(ZenithContent.PORT_ENTITY.get(), pos, state);
        createCaps();
    }

    /**
     * Rebuilt in reviveCaps because an invalidated LazyOptional stays invalid.
     */
    private void createCaps() {
        this.itemCap = LazyOptional.of(InjectorItemHandler::new);
        this.energyCap = LazyOptional.of(PortEnergyHandler::new);
    }

    /**
     * Non-Zenith blocks fall back to CASING, which matches no capability branch below.
     */
    public ZenithPart getPart() {
        return getBlockState().getBlock() instanceof ZenithBlock block ? block.part : ZenithPart.CASING;
    }

    @Nullable
    public ZenithMachineEntity resolveOwner() {
        // Avoids owner lookups in an unloaded chunk or after removal.
        if (level == null || isRemoved() || !level.hasChunkAt(worldPosition)) return null;

        ZenithMachineEntity owner = cachedOwner.get();
        // The cached owner is rechecked on every call: removed or no longer owning this position
        // triggers a fresh search.
        if (owner == null || owner.isRemoved() || !owner.ownsPortPosition(worldPosition)) {
            owner = ZenithMachineEntity.findOwnerForPort(level, worldPosition);
            cachedOwner = new WeakReference<>(owner);
        }
        return owner;
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        ZenithPart part = getPart();
        if (cap == ForgeCapabilities.ITEM_HANDLER && part == ZenithPart.FUEL_INJECTOR) return itemCap.cast();
        if (cap == ForgeCapabilities.ENERGY && (part == ZenithPart.ENERGY_PORT || part == ZenithPart.FUEL_INJECTOR)) return energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        if (itemCap != null) itemCap.invalidate();
        if (energyCap != null) energyCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        createCaps();
    }

    /**
     * Mirrors the owner's two slots: slot 0 takes fuel in, slot 1 gives output out; no other
     * direction is allowed.
     */
    private final class InjectorItemHandler implements IItemHandler {
        @Override public int getSlots() {
            return 2;
        }

        @Override @NotNull
        public ItemStack getStackInSlot(int slot) {
            ZenithMachineEntity owner = resolveOwner();
            if (owner == null || slot < 0 || slot >= 2) return ItemStack.EMPTY;
            return owner.items.getStackInSlot(slot);
        }

        @Override @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            ZenithMachineEntity owner = resolveOwner();
            // Returning the stack unchanged reports that nothing was inserted.
            if (owner == null || slot != 0 || !ZenithMachineEntity.isValidFuelStack(stack)) {
                return stack;
            }
            return owner.items.insertItem(0, stack, simulate);
        }

        @Override @NotNull
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ZenithMachineEntity owner = resolveOwner();
            if (owner == null || slot != 1) return ItemStack.EMPTY;
            return owner.items.extractItem(1, amount, simulate);
        }

        @Override public int getSlotLimit(int slot) {
            // Reports 64 whether or not an owner exists.
            return 64;
        }

        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return slot == 0 && ZenithMachineEntity.isValidFuelStack(stack);
        }
    }

    /**
     * Base storage is built from the configured capacity and per-tick throughput for both
     * directions. The overrides below send transfers and readings to the owner, and which
     * direction works depends on the part.
     */
    private final class PortEnergyHandler extends BigEnergyStorage {
        PortEnergyHandler() {
            super(
                ZenithConfig.energyCapacity(),
                ZenithConfig.portThroughputPerTick(),
                ZenithConfig.portThroughputPerTick()
            );
        }

        @Override public boolean canReceive() {
            return getPart() == ZenithPart.FUEL_INJECTOR;
        }

        @Override public boolean canExtract() {
            return getPart() == ZenithPart.ENERGY_PORT;
        }

        /**
         * Non-positive requests return 0 before any owner lookup.
         */
        @Override public long receiveEnergyLong(long maxReceive, boolean simulate) {
            if (!canReceive() || maxReceive <= 0L) return 0L;
            ZenithMachineEntity owner = resolveOwner();
            return owner == null ? 0L : owner.receiveThroughInjector(maxReceive, simulate);
        }

        @Override public int receiveEnergy(int maxReceive, boolean simulate) {
            // Widens the int request and clamps the long result back to int range.
            return (int) Math.min(Integer.MAX_VALUE, receiveEnergyLong(maxReceive, simulate));
        }

        @Override public long extractEnergyLong(long maxExtract, boolean simulate) {
            if (!canExtract() || maxExtract <= 0L) return 0L;
            ZenithMachineEntity owner = resolveOwner();
            if (owner == null) return 0L;
            // A negative index means the owner does not list this position as an energy port, so
            // nothing is extracted.
            int portIdx = owner.getEnergyPortIndex(worldPosition);
            return portIdx < 0 ? 0L : owner.extractFromPort(portIdx, maxExtract, simulate);
        }

        @Override public int extractEnergy(int maxExtract, boolean simulate) {
            return (int) Math.min(Integer.MAX_VALUE, extractEnergyLong(maxExtract, simulate));
        }

        @Override public long getLongEnergyStored() {
            ZenithMachineEntity owner = resolveOwner();
            return owner == null ? 0L : owner.energy.getLongEnergyStored();
        }

        @Override public long getLongMaxEnergyStored() {
            ZenithMachineEntity owner = resolveOwner();
            // Without an owner the port reports 0 stored against the configured capacity.
            return owner == null ? ZenithConfig.energyCapacity() : owner.energy.getLongMaxEnergyStored();
        }

        @Override public int getEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, getLongEnergyStored());
        }

        @Override public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored());
        }
    }
}
