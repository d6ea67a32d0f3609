/*
 * Block entity for stellar port blocks that exposes its owning machine's inventory, energy or tank
 * through Forge capabilities, chosen by the block's part. Each handler looks up the owner on every
 * call through owner(), which keeps a weakly held cached machine and revalidates it against the
 * structure. Per-tick transfer caps from the config are tracked in received and extracted, and
 * budget() resets them lazily once game time moves on. A reactor energy port whose state is not in
 * a non-output mode also pushes energy into outside neighbours from tick().
 */
package net.soltatra.chaosmod.stellar;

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
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

public class StellarPortEntity extends BlockEntity {
    /**
     * The handlers keep no data of their own. reviveCaps builds new ones after invalidateCaps, so
     * holders of old references see the invalidation.
     */
    private LazyOptional<IItemHandler> items = LazyOptional.of(Items::new);
    private LazyOptional<BigEnergyStorage> energy = LazyOptional.of(Power::new);
    private LazyOptional<IFluidHandler> fluid = LazyOptional.of(Liquid::new);
    /**
     * Long.MIN_VALUE never equals a game time, so the first budget() call resets the counters.
     */
    private long transferTick = Long.MIN_VALUE;
    /**
     * Energy received through this port during the tick in transferTick.
     */
    private long received;
    /**
     * Energy sent out during the same tick. tick() pushes and extraction through the capability
     * add to this one counter.
     */
    private long extracted;
    /**
     * Held weakly, so the cache does not keep a removed machine alive.
     */
    private WeakReference<StellarMachineEntity> cachedOwner = new WeakReference<>(null);

    public StellarPortEntity(BlockPos pos, BlockState state) {
        super(StellarContent.PORT_ENTITY.get(), pos, state);
    }

    public StellarMachineEntity owner() {
        // Returns null once another entity has replaced this one at its position.
        if (level == null || isRemoved() || level.getBlockEntity(worldPosition) != this) return null;
        StellarMachineEntity cached = cachedOwner.get();
        // The cached machine is reused only while it is live and not dirty, and its structure is
        // valid, loaded and still includes this position. Otherwise a fresh lookup runs, and its
        // result, possibly null, is cached.
        if (cached != null && !cached.isRemoved() && !cached.dirty && cached.structure != null
            && cached.structure.valid() && cached.structure.loaded(level)
            && cached.structure.states.containsKey(worldPosition)) return cached;
        StellarMachineEntity found = StellarMachineEntity.owner(level, worldPosition);
        cachedOwner = new WeakReference<>(found);
        return found;
    }

    private StellarPart part() { return StellarStructure.part(getBlockState()); }

    private boolean itemPort() {
        return part() == StellarPart.LIQUEFIER_ITEM_PORT || part() == StellarPart.STABILIZER_PORT;
    }

    private boolean fluidPort() {
        return part() == StellarPart.FLUID_PORT;
    }

    private boolean fluidInput() {
        BlockState state = getBlockState();
        // Without the POWER_MODE property the port counts as neither input nor output, so fill and
        // drain both refuse.
        return fluidPort() && state.hasProperty(StellarBlock.POWER_MODE)
            && state.getValue(StellarBlock.POWER_MODE) == StellarBlock.PowerMode.INPUT;
    }

    private boolean fluidOutput() {
        BlockState state = getBlockState();
        return fluidPort() && state.hasProperty(StellarBlock.POWER_MODE)
            && state.getValue(StellarBlock.POWER_MODE) == StellarBlock.PowerMode.OUTPUT;
    }

    private boolean energyPort() {
        return part() == StellarPart.LIQUEFIER_ENERGY_PORT || part() == StellarPart.REACTOR_ENERGY_PORT;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // The side is ignored, so every face gets the same handler.
        if (capability == ForgeCapabilities.ITEM_HANDLER && itemPort()) return items.cast();
        if (capability == ForgeCapabilities.ENERGY && energyPort()) return energy.cast();
        if (capability == ForgeCapabilities.FLUID_HANDLER && fluidPort()) return fluid.cast();
        return super.getCapability(capability, side);
    }

    @Override public void invalidateCaps() { super.invalidateCaps(); items.invalidate(); energy.invalidate(); fluid.invalidate(); }
    @Override public void reviveCaps() { super.reviveCaps(); items = LazyOptional.of(Items::new); energy = LazyOptional.of(Power::new); fluid = LazyOptional.of(Liquid::new); }

    private void budget() {
        if (level != null && transferTick != level.getGameTime()) {
            transferTick = level.getGameTime();
            extracted = 0L;
            received = 0L;
        }
    }

    public void tick() {
        if (level == null || level.isClientSide || part() != StellarPart.REACTOR_ENERGY_PORT) return;
        BlockState state = getBlockState();
        // A port state without POWER_MODE still pushes; with the property, only OUTPUT pushes.
        if (state.hasProperty(StellarBlock.POWER_MODE)
            && state.getValue(StellarBlock.POWER_MODE) != StellarBlock.PowerMode.OUTPUT) return;

        // Reactor energy ports push the reactor's stored energy into neighbouring
        // receivers outside the structure, capped per tick.
        StellarMachineEntity reactor = owner();
        if (reactor == null) return;
        if (reactor.energy.getLongEnergyStored() == 0L) return;

        for (Direction direction : Direction.values()) {
            BlockPos adjacent = worldPosition.relative(direction);
            // Unloaded neighbours and positions inside the structure are skipped, so energy is not
            // pushed back into the machine's own blocks.
            if (!level.isLoaded(adjacent) || reactor.structure.contains(adjacent)) continue;
            BlockEntity entity = level.getBlockEntity(adjacent);
            if (entity == null) continue;
            IEnergyStorage receiver = entity.getCapability(ForgeCapabilities.ENERGY, direction.getOpposite()).orElse(null);
            if (receiver == null || !receiver.canReceive()) continue;
            // This runs for each neighbour, but it resets only when the tick has changed, so all
            // six directions share one REACTOR_EXPORT budget.
            budget();
            // For example, with a limit of 1000, 700 already sent this tick and 5000 stored, the
            // request is min(5000, 300) = 300.
            long request = Math.min(reactor.energy.getLongEnergyStored(),
                Math.max(0L, StellarConfig.REACTOR_EXPORT.get() - extracted));
            // Once the budget is used up no later direction can send, so the loop ends.
            if (request <= 0L) return;
            long accepted = receiver instanceof BigEnergyStorage big
                ? big.receiveEnergyLong(request, true)
                : receiver.receiveEnergy((int) Math.min(Integer.MAX_VALUE, request), true);
            // Clamping to 0..request guards against a receiver reporting a negative amount or more
            // than it was offered.
            accepted = Math.max(0L, Math.min(request, accepted));
            if (accepted <= 0L) continue;
            // The simulated accept comes first; then exactly that amount is extracted, and what
            // actually came out is delivered.
            long removed = reactor.energy.extractEnergyLong(accepted, false);
            long added = receiver instanceof BigEnergyStorage big
                ? big.receiveEnergyLong(removed, false)
                : receiver.receiveEnergy((int) removed, false);
            // Any energy the receiver did not take goes back into storage. For example, if 300 is
            // removed and 250 is added, the stored amount rises by 50.
            if (added < removed) reactor.energy.setEnergy(reactor.energy.getLongEnergyStored() + removed - Math.max(0L, added));
            // Only energy actually delivered counts against the tick's budget.
            extracted += Math.max(0L, Math.min(removed, added));
            reactor.setChanged();
        }
    }

    private final class Items implements IItemHandler {
        /**
         * A liquefier item port exposes machine slot 0 as its only slot. A stabilizer port exposes
         * machine slots 1..3 as its slots 0..2.
         */
        private int first() { return part() == StellarPart.LIQUEFIER_ITEM_PORT ? 0 : 1; }
        @Override public int getSlots() { return part() == StellarPart.LIQUEFIER_ITEM_PORT ? 1 : 3; }
        private boolean valid(int slot) { return slot >= 0 && slot < getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) {
            StellarMachineEntity be = owner();
            return be != null && valid(slot) ? be.items.getStackInSlot(first() + slot) : ItemStack.EMPTY;
        }
        /**
         * Reports 64 for any valid slot without asking the machine's handler.
         */
        @Override public int getSlotLimit(int slot) { return valid(slot) ? 64 : 0; }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            StellarMachineEntity be = owner();
            return be != null && valid(slot) && be.items.isItemValid(first() + slot, stack);
        }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            StellarMachineEntity be = owner();
            // Validity is checked through this handler first, so bad slots and rejected items come
            // back unchanged.
            return be != null && isItemValid(slot, stack) ? be.items.insertItem(first() + slot, stack, simulate) : stack;
        }
        /**
         * Items can be inserted through ports but never taken out.
         */
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
    }

    private final class Power extends BigEnergyStorage {
        /**
         * Stored and capacity queries are answered from the owner's storage, not from the values
         * passed to super.
         */
        Power() { super(0L, 1L, 1L); }
        private boolean powerModeIsInput() {
            // Gives false for anything but a reactor energy port, so a liquefier port's canReceive
            // rests on its own part check.
            if (!(getBlockState().getBlock() instanceof StellarBlock sb)
                || sb.part != StellarPart.REACTOR_ENERGY_PORT) return false;
            return getBlockState().getValue(StellarBlock.POWER_MODE) == StellarBlock.PowerMode.INPUT;
        }
        private boolean powerModeIsOutput() {
            // Gives true for other parts, but canExtract also requires a reactor energy port, so
            // this default never enables extraction elsewhere.
            if (!(getBlockState().getBlock() instanceof StellarBlock sb)
                || sb.part != StellarPart.REACTOR_ENERGY_PORT) return true;
            return getBlockState().getValue(StellarBlock.POWER_MODE) == StellarBlock.PowerMode.OUTPUT;
        }
        @Override public boolean canReceive() { return part() == StellarPart.LIQUEFIER_ENERGY_PORT || powerModeIsInput(); }
        @Override public boolean canExtract() { return part() == StellarPart.REACTOR_ENERGY_PORT && powerModeIsOutput(); }
        @Override public long receiveEnergyLong(long maxReceive, boolean simulate) {
            StellarMachineEntity be = owner();
            if (be == null || !canReceive() || maxReceive <= 0L) return 0L;
            budget();
            // A reactor port in input mode uses the export limit as its receive cap; a liquefier
            // port uses the input limit. Both count only against received.
            long limit = part() == StellarPart.REACTOR_ENERGY_PORT
                ? StellarConfig.REACTOR_EXPORT.get()
                : StellarConfig.LIQUEFIER_INPUT.get();
            // For example, with a limit of 1000, 400 already received and 800 offered, the machine
            // is asked for min(800, 600) = 600 and reports what it accepted.
            long ceiling = be.energy.receiveEnergyLong(
                Math.min(maxReceive, Math.max(0L, limit - received)), simulate);
            // Simulated calls do not spend the budget.
            if (!simulate && ceiling > 0L) { received += ceiling; be.setChanged(); }
            return ceiling;
        }
        @Override public long extractEnergyLong(long maxExtract, boolean simulate) {
            StellarMachineEntity be = owner();
            if (be == null || !canExtract() || maxExtract <= 0L) return 0L;
            budget();
            long limit = StellarConfig.REACTOR_EXPORT.get();
            long available = be.energy.extractEnergyLong(
                Math.min(maxExtract, Math.max(0L, limit - extracted)), simulate);
            if (!simulate && available > 0L) { extracted += available; be.setChanged(); }
            return available;
        }
        /**
         * The int casts hold because the result never exceeds the int amount asked for.
         */
        @Override public int receiveEnergy(int maxReceive, boolean simulate) { return (int) receiveEnergyLong(maxReceive, simulate); }
        @Override public int extractEnergy(int maxExtract, boolean simulate) { return (int) extractEnergyLong(maxExtract, simulate); }
        @Override public long getLongEnergyStored() { StellarMachineEntity be = owner(); return be == null ? 0L : be.energy.getLongEnergyStored(); }
        @Override public long getLongMaxEnergyStored() { StellarMachineEntity be = owner(); return be == null ? 0L : be.energy.getLongMaxEnergyStored(); }
        /**
         * Long totals are clamped to Integer.MAX_VALUE for int callers.
         */
        @Override public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongEnergyStored()); }
        @Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored()); }
    }

    private final class Liquid implements IFluidHandler {
        @Override public int getTanks() { return 1; }
        /**
         * Only tank 0 maps to the machine's tank.
         */
        @Override public FluidStack getFluidInTank(int tank) { StellarMachineEntity be = owner(); return be != null && tank == 0 ? be.tank.getFluid() : FluidStack.EMPTY; }
        @Override public int getTankCapacity(int tank) { StellarMachineEntity be = owner(); return be != null && tank == 0 ? be.tank.getCapacity() : 0; }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { StellarMachineEntity be = owner(); return be != null && tank == 0 && be.acceptedFluid(stack); }
        /**
         * Fills only in INPUT mode and only with fluids the machine accepts.
         */
        @Override public int fill(FluidStack resource, FluidAction action) { StellarMachineEntity be = owner(); return be != null && fluidInput() && be.acceptedFluid(resource) ? be.tank.fill(resource, action) : 0; }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { StellarMachineEntity be = owner(); return be != null && fluidOutput() && be.acceptedFluid(resource) ? be.tank.drain(resource, action) : FluidStack.EMPTY; }
        /**
         * Draining by amount skips the acceptedFluid check and takes whatever the tank holds.
         */
        @Override public FluidStack drain(int maxDrain, FluidAction action) { StellarMachineEntity be = owner(); return be != null && fluidOutput() ? be.tank.drain(maxDrain, action) : FluidStack.EMPTY; }
    }
}
