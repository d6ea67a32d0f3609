/*
 * Block entity for the forge's port blocks that finds its owning machine and exposes an item,
 * energy or fluid capability, chosen by the port kind in its block state, forwarding to that
 * machine's inventory, energy store or tank. The owner is cached in a weak reference and looked up
 * again through HorizonMachineEntity.owner whenever the cached one fails validation. A removed,
 * unloaded or dirty structure therefore yields null, and the wrappers then read empty and move
 * nothing. Transfers are one-way: items in or out depending on the OUTPUT property, energy and
 * fluid in only.
 */
package net.soltatra.chaosmod.horizon;

import java.lang.ref.WeakReference;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

public final class HorizonPortEntity extends BlockEntity {
	/**
	 * Weak, so ports do not keep a removed machine reachable.
	 */
	private WeakReference<HorizonMachineEntity> cachedOwner = new WeakReference<>(null);
	private LazyOptional<IItemHandler> itemCap;
	private LazyOptional<BigEnergyStorage> energyCap;
	private LazyOptional<IFluidHandler> fluidCap;

	public HorizonPortEntity(BlockPos pos, BlockState state) { super((BlockEntityType<?>) HorizonContent.PORT_ENTITY.get(), pos, state); createCaps(); }
	/**
	 * Rebuilt on revival because invalidated LazyOptionals cannot be handed out again.
	 */
	private void createCaps() { itemCap = LazyOptional.of(Items::new); energyCap = LazyOptional.of(Power::new); fluidCap = LazyOptional.of(Liquid::new); }

	public HorizonMachineEntity owner() {
		// No owner while this entity has no level, is removed, its position is unloaded, or
		// another block entity now sits at its position.
		if (f_58857_ == null || m_58901_() || !f_58857_.m_46805_(f_58858_) || f_58857_.m_7702_(f_58858_) != this) return null;
		HorizonMachineEntity result = cachedOwner.get();
		if (!valid(result)) {
			result = HorizonMachineEntity.owner(f_58857_, f_58858_);
			cachedOwner = new WeakReference<>(result);
		}
		return valid(result) ? result : null;
	}

	private boolean valid(HorizonMachineEntity machine) {
		// Valid means the machine is still the loaded block entity at its position, not dirty,
		// with a structure that is valid, loaded and contains this port's position.
		return machine != null && !machine.m_58901_() && f_58857_ != null && f_58857_.m_46805_(machine.m_58899_()) && f_58857_.m_7702_(machine.m_58899_()) == machine && !machine.dirty && machine.structure != null && machine.structure.valid() && machine.structure.loaded(f_58857_) && machine.structure.states.containsKey(f_58858_);
	}

	public HorizonPart part() { return HorizonStructure.part(m_58900_()); }
	private boolean output() { return part() == HorizonPart.ITEM_PORT && m_58900_().m_61143_(HorizonBlock.OUTPUT); }

	@Override public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
		// Each capability is offered only by its own port kind, on every side.
		if (capability == ForgeCapabilities.ITEM_HANDLER && part() == HorizonPart.ITEM_PORT) return itemCap.cast();
		if (capability == ForgeCapabilities.ENERGY && part() == HorizonPart.ENERGY_PORT) return energyCap.cast();
		if (capability == ForgeCapabilities.FLUID_HANDLER && part() == HorizonPart.FLUID_PORT) return fluidCap.cast();
		return super.getCapability(capability, side);
	}
	@Override public void invalidateCaps() { super.invalidateCaps(); itemCap.invalidate(); energyCap.invalidate(); fluidCap.invalidate(); }
	@Override public void reviveCaps() { super.reviveCaps(); createCaps(); }

	private final class Items implements IItemHandler {
		/**
		 * Example: input index 10 maps to machine slot 18 + 10 - 9 = 19; output index 4 maps to
		 * slot 13.
		 */
		@Override public int getSlots() { return output() ? 9 : 12; }
		// Output ports expose machine slots 9-17; input ports expose slots 0-8 followed by 18-20.
		private int actual(int slot) { return output() ? 9 + slot : slot < 9 ? slot : 18 + slot - 9; }
		private boolean valid(int slot) { return slot >= 0 && slot < getSlots(); }
		@Override public ItemStack getStackInSlot(int slot) {
			HorizonMachineEntity machine = owner();
			// A copy, so callers cannot change machine contents through this view.
			return machine == null || !valid(slot) ? ItemStack.f_41583_ : machine.items.getStackInSlot(actual(slot)).m_41777_();
		}
		@Override public int getSlotLimit(int slot) { return valid(slot) ? 64 : 0; }
		@Override public boolean isItemValid(int slot, ItemStack stack) {
			HorizonMachineEntity machine = owner();
			// Output ports refuse insertion outright; otherwise the machine handler's own slot
			// rule decides.
			return !output() && machine != null && valid(slot) && machine.items.isItemValid(actual(slot), stack);
		}
		@Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			HorizonMachineEntity machine = owner();
			return machine == null || !isItemValid(slot, stack) ? stack : machine.items.insertItem(actual(slot), stack, simulate);
		}
		@Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
			HorizonMachineEntity machine = owner();
			return !output() || machine == null || !valid(slot) ? ItemStack.f_41583_ : machine.items.extractItem(actual(slot), amount, simulate);
		}
	}

	private final class Power extends BigEnergyStorage {
		/**
		 * The overrides below read and write the machine's energy store rather than this
		 * instance's.
		 */
		Power() { super(0L, 1L, 0L); }
		@Override public long receiveEnergyLong(long amount, boolean simulate) {
			HorizonMachineEntity machine = owner();
			if (machine == null || amount <= 0L) return 0L;
			long received = machine.energy.receiveEnergyLong(amount, simulate);
			// Marks the machine changed only for a real, non-zero transfer.
			if (!simulate && received > 0L) machine.m_6596_();
			return received;
		}
		@Override public int receiveEnergy(int amount, boolean simulate) { return (int) receiveEnergyLong(amount, simulate); }
		@Override public long extractEnergyLong(long requested, boolean simulate) { return 0L; }
		@Override public int extractEnergy(int requested, boolean simulate) { return 0; }
		@Override public long getLongEnergyStored() { HorizonMachineEntity machine = owner(); return machine == null ? 0L : machine.energy.getLongEnergyStored(); }
		@Override public long getLongMaxEnergyStored() { HorizonMachineEntity machine = owner(); return machine == null ? 0L : machine.energy.getLongMaxEnergyStored(); }
		/**
		 * Clamped so int callers see a full value instead of an overflowed negative one.
		 */
		@Override public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongEnergyStored()); }
		@Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored()); }
	}

	private final class Liquid implements IFluidHandler {
		@Override public int getTanks() { return 1; }
		@Override public FluidStack getFluidInTank(int tank) { HorizonMachineEntity machine = owner(); return machine == null || tank != 0 ? FluidStack.EMPTY : machine.tank.getFluid().copy(); }
		@Override public int getTankCapacity(int tank) { HorizonMachineEntity machine = owner(); return machine == null || tank != 0 ? 0 : machine.tank.getCapacity(); }
		@Override public boolean isFluidValid(int tank, FluidStack stack) { return tank == 0 && StellarMachineEntity.darklightFluid(stack); }
		@Override public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
			HorizonMachineEntity machine = owner();
			// The machine tank applies its own fill rules; both drains return empty, so fluid only
			// enters.
			return machine == null ? 0 : machine.tank.fill(resource, action);
		}
		@Override public FluidStack drain(int amount, IFluidHandler.FluidAction action) { return FluidStack.EMPTY; }
		@Override public FluidStack drain(FluidStack resource, IFluidHandler.FluidAction action) { return FluidStack.EMPTY; }
	}
}
