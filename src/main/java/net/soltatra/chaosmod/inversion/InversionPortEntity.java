/*
 * Block entity shared by the terminal and the four ports; it exposes the chamber's storage to
 * neighbours. Each capability request picks a handler by the part read from the block state: items
 * on the output port, fluids on the stellar and darklight ports, energy on the energy port, and
 * nothing extra on the terminal. Every handler call goes through owner(), which finds the
 * InversionMachineEntity that currently claims this position and forwards to its items, tanks or
 * energy. A port outside a valid, loaded structure therefore reports empty and accepts nothing.
 */
package net.soltatra.chaosmod.inversion;

import java.lang.ref.WeakReference;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;

public final class InversionPortEntity extends BlockEntity {
    /**
     * A weak reference, so the cache does not keep a removed core reachable; owner() rechecks it
     * on every call anyway.
     */
    private WeakReference<InversionMachineEntity> cachedOwner = new WeakReference<>(null);
    private LazyOptional<IItemHandler> items;
    private LazyOptional<IFluidHandler> fluid;
    private LazyOptional<BigEnergyStorage> energy;

    public InversionPortEntity(BlockPos pos, BlockState state) {
        super(InversionContent.PORT_ENTITY.get(), pos, state);
        createCaps();
    }

    /**
     * Called again from reviveCaps, because invalidated LazyOptionals cannot be reused.
     */
    private void createCaps() {
        items = LazyOptional.of(Output::new);
        fluid = LazyOptional.of(Liquid::new);
        energy = LazyOptional.of(Power::new);
    }

    public InversionPart part() { return InversionStructure.part(m_58900_()); }

    public InversionMachineEntity owner() {
        if (f_58857_ == null || m_58901_() || !f_58857_.m_46805_(f_58858_)
                || f_58857_.m_7702_(f_58858_) != this) return null;
        // A cached core that fails valid() is replaced by a fresh lookup, and the result is cached
        // even when null, so the next call simply looks up again.
        InversionMachineEntity core = cachedOwner.get();
        if (!valid(core)) {
            core = InversionMachineEntity.owner(f_58857_, f_58858_);
            cachedOwner = new WeakReference<>(core);
        }
        // The fresh lookup must pass the same test, so a core that is dirty, unloaded or no longer
        // lists this position is still refused.
        if (!valid(core)) return null;
        return core;
    }

    private boolean valid(InversionMachineEntity core) {
        // Requires the core to be the live block entity at its position and not dirty, with a
        // valid, loaded structure whose states map includes this port's position; failing any
        // clause disconnects the port.
        return core != null && !core.m_58901_() && f_58857_ != null
                && f_58857_.m_46805_(core.m_58899_())
                && f_58857_.m_7702_(core.m_58899_()) == core && !core.dirty
                && core.structure != null && core.structure.valid() && core.structure.loaded(f_58857_)
                && core.structure.states.containsKey(f_58858_);
    }

    @Override public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // side is ignored, so every face offers the same handler.
        if (capability == ForgeCapabilities.ITEM_HANDLER && part() == InversionPart.OUTPUT_PORT) return items.cast();
        if (capability == ForgeCapabilities.FLUID_HANDLER && (part() == InversionPart.STELLAR_PORT
                || part() == InversionPart.DARKLIGHT_PORT)) return fluid.cast();
        if (capability == ForgeCapabilities.ENERGY && part() == InversionPart.ENERGY_PORT) return energy.cast();
        return super.getCapability(capability, side);
    }

    @Override public void invalidateCaps() { super.invalidateCaps(); items.invalidate(); fluid.invalidate(); energy.invalidate(); }
    @Override public void reviveCaps() { super.reviveCaps(); createCaps(); }

    private final class Output implements IItemHandler {
        /**
         * Mirrors the nine menu output slots one to one.
         */
        @Override public int getSlots() { return InversionMenu.OUTPUT_SLOTS; }
        @Override public int getSlotLimit(int slot) { return slot >= 0 && slot < getSlots() ? 64 : 0; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
        @Override public ItemStack getStackInSlot(int slot) {
            var core = owner(); return core == null || slot < 0 || slot >= getSlots()
                    ? ItemStack.f_41583_ : core.items.getStackInSlot(slot).m_41777_();
        }
        /**
         * Returns the stack untouched, so inserting always fails and the output port can only
         * empty the core.
         */
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // simulate is passed through unchanged to the core's handler.
            var core = owner(); return core == null || slot < 0 || slot >= getSlots() || amount <= 0
                    ? ItemStack.f_41583_ : core.items.extractItem(slot, amount, simulate);
        }
    }

    private final class Liquid implements IFluidHandler {
        /**
         * Returns null when there is no owner or the part is not a fluid port; every caller treats
         * null as empty with zero capacity.
         */
        private FluidTank tank() {
            var core = owner(); if (core == null) return null;
            if (part() == InversionPart.STELLAR_PORT) return core.stellarTank;
            if (part() == InversionPart.DARKLIGHT_PORT) return core.darklightTank;
            return null;
        }
        /**
         * Reports one tank even without an owner; only index 0 maps to a real tank.
         */
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) {
            var t = tank(); return t == null || tank != 0 ? FluidStack.EMPTY : t.getFluid().copy();
        }
        @Override public int getTankCapacity(int tank) { var t = tank(); return t == null || tank != 0 ? 0 : t.getCapacity(); }
        @Override public boolean isFluidValid(int tank, FluidStack stack) {
            // Needs no owner: the stellar port accepts only stellarFluid stacks and the darklight
            // port only darklightFluid stacks, so a wrong fluid fills 0 even when an owner exists.
            return tank == 0 && (part() == InversionPart.STELLAR_PORT
                    ? StellarMachineEntity.stellarFluid(stack)
                    : part() == InversionPart.DARKLIGHT_PORT && StellarMachineEntity.darklightFluid(stack));
        }
        @Override public int fill(FluidStack stack, FluidAction action) {
            var t = tank(); return t == null || !isFluidValid(0, stack) ? 0 : t.fill(stack, action);
        }
        /**
         * Both drains return empty, so the fluid ports are input-only.
         */
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return FluidStack.EMPTY; }
        @Override public FluidStack drain(FluidStack stack, FluidAction action) { return FluidStack.EMPTY; }
    }

    private final class Power extends BigEnergyStorage {
        /**
         * Every amount query and transfer below is overridden to use the core's storage instead of
         * this instance's own.
         */
        Power() { super(0L, 1L, 0L); }
        @Override public long receiveEnergyLong(long amount, boolean simulate) {
            var core = owner(); if (core == null || amount <= 0) return 0;
            long accepted = core.energy.receiveEnergyLong(amount, simulate);
            // The core gets m_6596_ only for a real, non-zero transfer.
            if (!simulate && accepted > 0) core.m_6596_();
            return accepted;
        }
        @Override public int receiveEnergy(int amount, boolean simulate) { return (int) receiveEnergyLong(amount, simulate); }
        @Override public long getLongEnergyStored() { var core = owner(); return core == null ? 0 : core.energy.getLongEnergyStored(); }
        @Override public long getLongMaxEnergyStored() { var core = owner(); return core == null ? 0 : core.energy.getLongMaxEnergyStored(); }
        /**
         * Clamps for the int API: a core capacity of 5,000,000,000 reports 2,147,483,647, while
         * the default 2,000,000,000 fits as is.
         */
        @Override public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongEnergyStored()); }
        @Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored()); }
        /**
         * Both extract paths return 0, so energy can only flow in.
         */
        @Override public int extractEnergy(int amount, boolean simulate) { return 0; }
        @Override public long extractEnergyLong(long amount, boolean simulate) { return 0; }
    }
}
