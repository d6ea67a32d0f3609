/*
 * A block entity for one port block of the reprocessor multiblock that keeps no fluid, items or
 * energy of its own: its fluid, item and energy handlers forward each call to the machine core
 * found through owner(). When no ready core claims this position, the handlers report empty and
 * refuse transfers. The port's block part decides which capability it offers, while the role the
 * core's structure assigned to this position decides which core buffer is used. On a formed
 * machine, a request that names a side is served only on the face that structure.outward reports,
 * and other faces fall back to the base behaviour.
 */
package net.soltatra.chaosmod.reprocessor;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.item.ModItems;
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
import net.minecraftforge.items.IItemHandler;

public final class ReprocessorPortEntity extends BlockEntity {
    /**
     * These are created in caps() and created again in reviveCaps, because invalidate() leaves a
     * LazyOptional empty for good; the handlers hold no state and read the core on every call.
     */
    private LazyOptional<IFluidHandler> fluid; private LazyOptional<IItemHandler> items; private LazyOptional<BigEnergyStorage> power;
    public ReprocessorPortEntity(BlockPos position, BlockState state) {
        super(ReprocessorContent.PORT_ENTITY.get(), position, state);
        caps();
    }
    private void caps() { fluid = LazyOptional.of(Liquid::new); items = LazyOptional.of(Items::new); power = LazyOptional.of(Power::new); }
    public ReprocessorMachineEntity owner() {
        // Returns null unless this instance is still the live block entity at its position, in a
        // loaded chunk, so a removed or replaced entity never forwards into a core.
        if (level == null || isRemoved() || !level.isLoaded(worldPosition) || level.getBlockEntity(worldPosition) != this) return null;
        ReprocessorMachineEntity core = ReprocessorMachineEntity.owner(level, worldPosition);
        // The core must also be ready and list this exact position in its structure roles, so a
        // port block that sits near a core but is not part of its validated shape gets no core.
        return core != null && core.ready() && core.structure.roles.containsKey(worldPosition) ? core : null;
    }
    private ReprocessorStructure.Role role() {
        ReprocessorMachineEntity core = owner();
        return core == null ? null : core.structure.roles.get(worldPosition);
    }
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        ReprocessorMachineEntity core = owner();
        // A null side or an unformed machine skips this filter; otherwise only the face pointing
        // out of the structure exposes handlers, e.g. a PROCESS_INPUT port only answers on
        // wasteSide.
        if (side != null && core != null && side != core.structure.outward(worldPosition)) return super.getCapability(capability, side);
        // The capability type follows the block's part, not its role, so a fluid port never offers
        // an item handler.
        var part = ReprocessorStructure.part(getBlockState());
        if (capability == ForgeCapabilities.FLUID_HANDLER && part == ReprocessorPart.FLUID_PORT) return fluid.cast();
        if (capability == ForgeCapabilities.ITEM_HANDLER && part == ReprocessorPart.ITEM_PORT) return items.cast();
        if (capability == ForgeCapabilities.ENERGY && part == ReprocessorPart.ENERGY_PORT) return power.cast();
        return super.getCapability(capability, side);
    }
    /**
     * Invalidating all three optionals tells cached neighbours to drop these handlers.
     */
    public void invalidateCaps() { super.invalidateCaps(); fluid.invalidate(); items.invalidate(); power.invalidate(); }
    public void reviveCaps() { super.reviveCaps(); caps(); }

    private final class Liquid implements IFluidHandler {
        public int getTanks() { return 1; }
        public FluidStack getFluidInTank(int tank) {
            ReprocessorMachineEntity core = owner(); var role = role();
            // A PROCESS_INPUT port shows the core's process buffer; any other role, including
            // none, shows the main waste buffer.
            long amount = core == null ? 0 : role == ReprocessorStructure.Role.PROCESS_INPUT ? core.processWaste : core.waste;
            // FluidStack amounts are ints, so a long total is clamped; e.g. 3,000,000,000 is
            // reported as 2,147,483,647.
            return tank == 0 && amount > 0 ? new FluidStack(ReprocessorContent.NOVA_WASTE.get(), (int)Math.min(Integer.MAX_VALUE, amount)) : FluidStack.EMPTY;
        }
        public int getTankCapacity(int tank) {
            ReprocessorMachineEntity core = owner();
            return tank == 0 && core != null ? (int)Math.min(Integer.MAX_VALUE, role() == ReprocessorStructure.Role.PROCESS_INPUT ? core.processCapacity() : core.wasteCapacity()) : 0;
        }
        public boolean isFluidValid(int tank, FluidStack stack) { return tank == 0 && ReprocessorContent.isWaste(stack); }
        public int fill(FluidStack resource, FluidAction action) {
            ReprocessorMachineEntity core = owner(); var role = role();
            // Only WASTE_INPUT and PROCESS_INPUT ports accept fluid; the boolean tells the core
            // which buffer to fill, and the simulate flag is passed through.
            if (core == null || !isFluidValid(0, resource) || role != ReprocessorStructure.Role.WASTE_INPUT && role != ReprocessorStructure.Role.PROCESS_INPUT) return 0;
            return core.receiveWaste(resource.getAmount(), role == ReprocessorStructure.Role.PROCESS_INPUT, action.simulate());
        }
        /**
         * The typed drain only checks that the fluid is waste, then delegates to the amount-based
         * drain.
         */
        public FluidStack drain(FluidStack resource, FluidAction action) { return ReprocessorContent.isWaste(resource) ? drain(resource.getAmount(), action) : FluidStack.EMPTY; }
        public FluidStack drain(int maximum, FluidAction action) {
            ReprocessorMachineEntity core = owner();
            // Only the WASTE_OUTPUT port drains, and non-positive requests return empty without
            // calling the core.
            if (core == null || role() != ReprocessorStructure.Role.WASTE_OUTPUT || maximum <= 0) return FluidStack.EMPTY;
            int result = core.drainWaste(maximum, action.simulate());
            return result == 0 ? FluidStack.EMPTY : new FluidStack(ReprocessorContent.NOVA_WASTE.get(), result);
        }
    }

    private final class Items implements IItemHandler {
        public int getSlots() { return 1; }
        public int getSlotLimit(int slot) { return slot == 0 ? 64 : 0; }
        public boolean isItemValid(int slot, ItemStack stack) {
            // Accepts only untagged exotic dust on a DUST_INPUT port; without a formed core role()
            // is null, so everything is rejected.
            return slot == 0 && stack.is(ModItems.EXOTIC_DUST.get()) && !stack.hasTag() && role() == ReprocessorStructure.Role.DUST_INPUT;
        }
        public ItemStack getStackInSlot(int slot) {
            ReprocessorMachineEntity core = owner();
            if (slot != 0 || core == null) return ItemStack.EMPTY;
            // The PROCESS_OUTPUT port shows a copy of the core's output slot, so edits to the
            // returned stack do not reach the core; other ports show the dust counter capped at
            // one stack of 64.
            if (role() == ReprocessorStructure.Role.PROCESS_OUTPUT) return core.output.getStackInSlot(0).copy();
            return core.dust == 0 ? ItemStack.EMPTY : new ItemStack(ModItems.EXOTIC_DUST.get(), (int)Math.min(64, core.dust));
        }
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            ReprocessorMachineEntity core = owner();
            if (core == null || !isItemValid(slot, stack)) return stack;
            int result = core.receiveDust(stack.getCount(), simulate);
            // receiveDust returns the count accepted, so the remainder is the input minus that;
            // e.g. inserting 40 when 25 fit returns a stack of 15.
            ItemStack remainder = stack.copy(); remainder.shrink(result); return remainder;
        }
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ReprocessorMachineEntity core = owner();
            if (slot != 0 || amount <= 0 || core == null) return ItemStack.EMPTY;
            // The process output port extracts straight from the core's output handler; only
            // DUST_OUTPUT may take from the dust counter, at most 64 per call.
            if (role() == ReprocessorStructure.Role.PROCESS_OUTPUT) return core.output.extractItem(0, amount, simulate);
            if (role() != ReprocessorStructure.Role.DUST_OUTPUT) return ItemStack.EMPTY;
            int result = core.drainDust(Math.min(64, amount), simulate);
            return result == 0 ? ItemStack.EMPTY : new ItemStack(ModItems.EXOTIC_DUST.get(), result);
        }
    }

    private final class Power extends BigEnergyStorage {
        /**
         * The overrides below read and write core.energy instead of this instance's own values,
         * and both extract methods return 0, so energy only flows into the machine.
         */
        Power() { super(0, 1, 0); }
        public long receiveEnergyLong(long maximum, boolean simulate) {
            ReprocessorMachineEntity core = owner();
            if (core == null || maximum <= 0) return 0;
            long result = core.energy.receiveEnergyLong(maximum, simulate);
            // Only a real, non-zero transfer marks the core changed so the new energy is saved.
            if (!simulate && result > 0) core.setChanged();
            return result;
        }
        public int receiveEnergy(int maximum, boolean simulate) { return (int)receiveEnergyLong(maximum, simulate); }
        public long getLongEnergyStored() { ReprocessorMachineEntity core = owner(); return core == null ? 0 : core.energy.getLongEnergyStored(); }
        public long getLongMaxEnergyStored() { ReprocessorMachineEntity core = owner(); return core == null ? 0 : core.energy.getLongMaxEnergyStored(); }
        /**
         * Long totals are clamped to Integer.MAX_VALUE for callers of the int API.
         */
        public int getEnergyStored() { return (int)Math.min(Integer.MAX_VALUE, getLongEnergyStored()); }
        public int getMaxEnergyStored() { return (int)Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored()); }
        public int extractEnergy(int maximum, boolean simulate) { return 0; }
        public long extractEnergyLong(long maximum, boolean simulate) { return 0; }
    }
}
