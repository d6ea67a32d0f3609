/*
 * Energy buffer whose capacity and receive rate are read from suppliers on every query, so they
 * follow the owning machine. refresh copies both into the base storage before each receive.
 */
package net.soltatra.chaosmod.industrial;

import java.math.BigInteger;
import java.util.function.LongSupplier;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Energy buffer whose capacity and input rate follow the given suppliers. */
public final class IndustrialEnergyStorage extends BigEnergyStorage {
    private final LongSupplier capacity; private final LongSupplier input;
    public IndustrialEnergyStorage(BlockEntity owner, LongSupplier capacity, LongSupplier input) { super(owner, Long.MAX_VALUE, Long.MAX_VALUE, 0); this.capacity = capacity; this.input = input; withReceiveBudget(); }
    private void refresh() {
        // The base capacity is set to the larger of the supplied capacity and the amount already
        // stored.
        super.setCapacity(BigInteger.valueOf(capacity.getAsLong()).max(super.getBigEnergyStored()));
        setLimits(input.getAsLong(), 0);
    }
    /**
     * Offers are capped to the room left under the supplied capacity. With capacity 1000, 900
     * stored and an offer of 500, at most 100 is accepted, and an overfull buffer accepts 0.
     */
    @Override public long receiveEnergyLong(long max, boolean simulate) { refresh(); return super.receiveEnergyLong(Math.min(max, Math.max(0, capacity.getAsLong() - getLongEnergyStored())), simulate); }
    /**
     * Big offers are clamped to a non-negative long and go through the long path, so they share
     * its limits.
     */
    @Override public BigInteger receiveEnergyBig(BigInteger max, boolean simulate) { return BigInteger.valueOf(receiveEnergyLong(BigEnergyMath.toSaturatedLong(BigEnergyMath.nonNegative(max)), simulate)); }
    @Override public boolean canReceive() { return input.getAsLong() > 0; }
    @Override public long getMaxReceive() { return input.getAsLong(); }
    @Override public long getLongMaxEnergyStored() { return capacity.getAsLong(); }
    @Override public BigInteger getBigMaxEnergyStored() { return BigInteger.valueOf(capacity.getAsLong()); }
    @Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored()); }
    /**
     * Capacity is widened to Long.MAX_VALUE before loading. refresh then restores the larger of
     * the supplied capacity and the loaded amount.
     */
    @Override public void deserializeNBT(net.minecraft.nbt.Tag tag) { super.setCapacity(BigInteger.valueOf(Long.MAX_VALUE)); super.deserializeNBT(tag); refresh(); }
}
