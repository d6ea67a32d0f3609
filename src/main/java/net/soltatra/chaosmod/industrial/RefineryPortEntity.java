/*
 * Backs a port block of a multiblock machine: every part except ENERGY offers an item-handler
 * capability, and only ENERGY offers an energy capability. Each call forwards to the
 * RefineryEntity that owns this position or, failing that, to the IndustrialExtractorEntity that
 * owns it. Item and energy calls share one per-tick budget held in this entity, which budget()
 * resets when the game time changes, so the limits cover every call on this port within a tick.
 * The part read from the block state picks which owner inventory is used, and cycleMode() swaps
 * that state and rebuilds both capabilities.
 */
package net.soltatra.chaosmod.industrial;

import java.math.BigInteger;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.extractor.ExtractorConfig;
import net.soltatra.chaosmod.extractor.IndustrialExtractorEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefineryPortEntity extends BlockEntity {
    /**
     * These optionals are replaced by reviveCaps() after cycleMode() invalidates them, so
     * neighbours holding the old optional see it invalidated when the part changes.
     */
    private LazyOptional<IItemHandler> itemCap = LazyOptional.of(Access::new);
    private LazyOptional<BigEnergyStorage> energyCap = LazyOptional.of(Power::new);
    /**
     * Long.MIN_VALUE cannot match a normal game time, so the first budget() call always resets the
     * counters.
     */
    private long budgetTick = Long.MIN_VALUE;
    /**
     * Energy accepted and items moved during the current tick; insertion and extraction add to the
     * same transferred counter, so one item limit covers both directions.
     */
    private long received;
    private int transferred;
    public RefineryPortEntity(BlockPos pos, BlockState state) { super(ModBlockEntities.INDUSTRIAL_REFINERY_PORT.get(), pos, state); }
    @Override public void onLoad() {
        super.onLoad();
        // This runs only on the server, for blocks whose part is a port; it rewrites the block
        // into the shared INDUSTRIAL_PORT state, keeping FACING and storing the current part as
        // MODE through mode().
        if (level != null && !level.isClientSide
                && ((RefineryBlock) getBlockState().getBlock()).part.port()) {
            BlockState normalized = ModBlocks.INDUSTRIAL_PORT.get().defaultBlockState()
                    .setValue(RefineryBlock.FACING, getBlockState().getValue(RefineryBlock.FACING))
                    .setValue(RefineryBlock.MODE, mode());
            level.setBlock(worldPosition, normalized, 3);
        }
    }
    private RefineryPart part() { return RefineryStructure.part(getBlockState()); }
    public RefineryEntity owner() { return level == null ? null : RefineryEntity.owner(level, worldPosition); }
    /** Returns {@code null} when the level is null or no Extractor owns this port. */
    public IndustrialExtractorEntity extractorOwner() { return level == null ? null : IndustrialExtractorEntity.owner(level, worldPosition); }
    /**
     * Numbers the part for the MODE property, for example OUTPUT gives 1; INPUT and any other part
     * give 0.
     */
    public int mode() { return switch (part()) { case OUTPUT -> 1; case ENERGY -> 2; case STABILIZER -> 3; default -> 0; }; }
    public void cycleMode() {
        // Owner-agnostic toggle: works on Refinery and Extractor ports alike.
        int next = (mode() + 1) % 4;
        BlockState normalized = ModBlocks.INDUSTRIAL_PORT.get().defaultBlockState()
                .setValue(RefineryBlock.FACING, getBlockState().getValue(RefineryBlock.FACING))
                .setValue(RefineryBlock.MODE, next);
        // The old capabilities are invalidated before the block changes, so no neighbour keeps a
        // handler bound to the previous part; they are revived only if this entity is still
        // present after setBlock.
        invalidateCaps();
        level.setBlock(worldPosition, normalized, 3);
        if (!isRemoved()) reviveCaps();
        // Both owner kinds are notified, since either one may own this port.
        RefineryEntity.invalidateNear(level, worldPosition);
        IndustrialExtractorEntity.invalidateNear(level, worldPosition);
    }
    /**
     * Resets received and transferred at most once per game tick, on the first transfer call of a
     * new tick; with a null level nothing resets.
     */
    private void budget() {
        if (level != null && budgetTick != level.getGameTime()) { budgetTick = level.getGameTime(); received = 0; transferred = 0; }
    }
    @Override public <T> @NotNull LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // ENERGY parts expose only energy, and every other part, including OUTPUT, exposes the
        // item handler, whose methods then refuse whatever that part does not allow.
        if (cap == ForgeCapabilities.ENERGY && part() == RefineryPart.ENERGY) return energyCap.cast();
        if (cap == ForgeCapabilities.ITEM_HANDLER && part() != RefineryPart.ENERGY) return itemCap.cast();
        return super.getCapability(cap, side);
    }
    @Override public void invalidateCaps() { super.invalidateCaps(); itemCap.invalidate(); energyCap.invalidate(); }
    @Override public void reviveCaps() { super.reviveCaps(); itemCap = LazyOptional.of(Access::new); energyCap = LazyOptional.of(Power::new); }
    private class Access implements IItemHandler {
        /**
         * Identity mapping: port slot n is owner slot n.
         */
        private int index(int slot) { return slot; }
        /** Picks the Refinery inventory (input/output/stabilizer) matching this port's part. */
        private ItemStackHandler inventory(RefineryEntity be) {
            return part() == RefineryPart.STABILIZER ? be.stabilizers
                    : part() == RefineryPart.OUTPUT ? be.outputs : be.inputs;
        }

        /** Extractor exposes only outputs and stabilizers. */
        private ItemStackHandler extractorInventory(IndustrialExtractorEntity ext) {
            return part() == RefineryPart.STABILIZER ? ext.stabilizers : ext.outputs;
        }

        /**
         * Bounds come from getSlots(), so on stabilizer ports only the active count is reachable,
         * not the whole retained inventory.
         */
        private boolean valid(int slot) { return slot >= 0 && slot < getSlots(); }
        @Override public int getSlots() {
            var be = owner();
            // The Refinery is checked first; stabilizer ports expose activeStabilizers() slots,
            // and other parts expose the full size of the chosen inventory.
            if (be != null) return part() == RefineryPart.STABILIZER ? be.activeStabilizers() : inventory(be).getSlots();
            var ext = extractorOwner();
            if (ext != null) {
                if (part() == RefineryPart.STABILIZER) return ext.activeStabilizers();
                if (part() == RefineryPart.OUTPUT) return ext.outputs.getSlots();
                return 0; // INPUT/ENERGY refused on Extractor ports
            }
            return 0;
        }
        @Override public @NotNull ItemStack getStackInSlot(int slot) {
            var be = owner();
            if (be != null) return !valid(slot) ? ItemStack.EMPTY : inventory(be).getStackInSlot(index(slot));
            var ext = extractorOwner();
            if (ext != null) return !valid(slot) ? ItemStack.EMPTY : extractorInventory(ext).getStackInSlot(slot);
            return ItemStack.EMPTY;
        }
        /**
         * Reports 64 for any valid slot whatever the item; how much is actually taken is decided
         * by the owner inventory's insertItem.
         */
        @Override public int getSlotLimit(int slot) { return valid(slot) ? 64 : 0; }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            var be = owner();
            // Refinery ports accept items only on INPUT or STABILIZER parts, while Extractor ports
            // accept them only on STABILIZER.
            if (be != null) return valid(slot) && (part() == RefineryPart.INPUT || part() == RefineryPart.STABILIZER)
                    && inventory(be).isItemValid(index(slot), stack);
            var ext = extractorOwner();
            if (ext != null) return valid(slot) && part() == RefineryPart.STABILIZER && ext.stabilizers.isItemValid(slot, stack);
            return false;
        }
        @Override public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            var be = owner();
            if (be != null) {
                if (!isItemValid(slot, stack)) return stack;
                budget();
                // The offer is cut to what remains of this tick's item budget. With a limit of 16,
                // 10 items already moved and 20 offered, the quota is 6; if the inventory keeps
                // back 2 of them, moved is 4 and the caller gets back 16.
                int quota = Math.min(stack.getCount(), Math.max(0, RefineryConfig.ITEMS_PER_PORT.get() - transferred));
                if (quota == 0) return stack;
                ItemStack offered = stack.copyWithCount(quota);
                ItemStack rest = inventory(be).insertItem(index(slot), offered, simulate);
                int moved = quota - rest.getCount();
                // Counters change only on a real insert, so simulations never spend budget; the
                // Refinery is also told the inbound count.
                if (!simulate) { transferred += moved; be.transferred(true, moved); }
                return stack.copyWithCount(stack.getCount() - moved);
            }
            var ext = extractorOwner();
            if (ext != null) {
                if (!isItemValid(slot, stack)) return stack;
                budget();
                // Same budget logic against the Extractor's limit; isItemValid already limited
                // this to STABILIZER, so the target is always the stabilizer inventory.
                int quota = Math.min(stack.getCount(), Math.max(0, ExtractorConfig.ITEMS_PER_PORT.get() - transferred));
                if (quota == 0) return stack;
                ItemStack offered = stack.copyWithCount(quota);
                ItemStack rest = ext.stabilizers.insertItem(slot, offered, simulate);
                int moved = quota - rest.getCount();
                if (!simulate) transferred += moved;
                return stack.copyWithCount(stack.getCount() - moved);
            }
            return stack;
        }
        @Override public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            var be = owner();
            if (be != null) {
                // Only OUTPUT ports extract; the amount is clamped to zero or more and to the
                // remaining budget, so an exhausted budget requests 0 items.
                if (!valid(slot) || part() != RefineryPart.OUTPUT) return ItemStack.EMPTY;
                budget();
                ItemStack out = inventory(be).extractItem(index(slot), Math.min(Math.max(0, amount),
                        Math.max(0, RefineryConfig.ITEMS_PER_PORT.get() - transferred)), simulate);
                if (!simulate) { transferred += out.getCount(); be.transferred(false, out.getCount()); }
                return out;
            }
            var ext = extractorOwner();
            if (ext != null) {
                if (!valid(slot) || part() != RefineryPart.OUTPUT) return ItemStack.EMPTY;
                budget();
                ItemStack out = ext.outputs.extractItem(slot, Math.min(Math.max(0, amount),
                        Math.max(0, ExtractorConfig.ITEMS_PER_PORT.get() - transferred)), simulate);
                if (!simulate) { transferred += out.getCount(); ext.transferredOut(out.getCount()); }
                return out;
            }
            return ItemStack.EMPTY;
        }
    }
    private class Power extends BigEnergyStorage {
        Power() { super(1, 1, 0); }
        @Override public long receiveEnergyLong(long maxReceive, boolean simulate) {
            var be = owner();
            if (be != null) {
                // Energy mirrors the item path: only ENERGY ports accept, capped by
                // energyPortLimit() minus what this port already took this tick. With a limit of
                // 1000, 700 received and 500 offered, the owner storage is asked for 300.
                if (maxReceive <= 0 || part() != RefineryPart.ENERGY) return 0;
                budget();
                long cap = be.energyPortLimit();
                long accepted = be.energy.receiveEnergyLong(
                        Math.min(maxReceive, Math.max(0, cap - received)), simulate);
                // Only a real, nonzero receive spends budget and marks the owner changed.
                if (!simulate && accepted > 0) { received += accepted; be.setChanged(); }
                return accepted;
            }
            var ext = extractorOwner();
            if (ext != null) {
                if (maxReceive <= 0 || part() != RefineryPart.ENERGY) return 0;
                budget();
                long cap = ext.energyPortLimit();
                long accepted = ext.energy.receiveEnergyLong(
                        Math.min(maxReceive, Math.max(0, cap - received)), simulate);
                if (!simulate && accepted > 0) { received += accepted; ext.setChanged(); }
                return accepted;
            }
            return 0;
        }
        /**
         * The narrower entry points funnel into receiveEnergyLong. The int result is clamped to
         * Integer.MAX_VALUE, and a BigInteger request is made non-negative and converted to a long
         * through BigEnergyMath before it is forwarded.
         */
        @Override public int receiveEnergy(int maxReceive, boolean simulate) { return (int) Math.min(Integer.MAX_VALUE, receiveEnergyLong(maxReceive, simulate)); }
        @Override public BigInteger receiveEnergyBig(BigInteger maxReceive, boolean simulate) { return BigInteger.valueOf(receiveEnergyLong(BigEnergyMath.toSaturatedLong(BigEnergyMath.nonNegative(maxReceive)), simulate)); }
        @Override public BigInteger getBigEnergyStored() { return BigInteger.valueOf(getLongEnergyStored()); }
        @Override public BigInteger getBigMaxEnergyStored() { return BigInteger.valueOf(getLongMaxEnergyStored()); }
        /**
         * Stored energy and capacity are read from the owner, Refinery first, and are 0 when there
         * is no owner; the int getters clamp them at Integer.MAX_VALUE.
         */
        @Override public long getLongEnergyStored() {
            var be = owner(); if (be != null) return be.getLongEnergyStored();
            var ext = extractorOwner(); return ext == null ? 0 : ext.getLongEnergyStored();
        }
        @Override public long getLongMaxEnergyStored() {
            var be = owner(); if (be != null) return be.getLongMaxEnergyStored();
            var ext = extractorOwner(); return ext == null ? 0 : ext.getLongMaxEnergyStored();
        }
        @Override public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongEnergyStored()); }
        @Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored()); }
    }
}
