package net.soltatra.chaosmod.energy;

import java.math.BigInteger;

import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Energy buffer that keeps its amount and capacity as exact BigIntegers, so it can hold more than
 * Long.MAX_VALUE. The int (Forge), long and BigInteger views all read the same value.
 *
 * Ports and facades subclass this and override the long (and int) methods. The int methods and
 * every BigInteger method whose answer fits in a long therefore go through the overridable long
 * methods; only amounts past long range use the exact BigInteger arithmetic directly.
 *
 * A storage built with an owner block entity applies MachineControl's input limit to what it
 * receives, and, after withReceiveBudget(), lets the owner take in at most getMaxReceive() per
 * game tick in total, however many calls (ports, sides, int segments) that is split into.
 */
public class BigEnergyStorage implements IChaosEnergyStorage
{
    /** Long.MAX_VALUE as a transfer limit means "no limit" for amounts past long range. */
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);

    private final BlockEntity owner;
    private BigInteger energy = BigInteger.ZERO;
    private BigInteger capacity;
    private long maxReceive;
    private long maxExtract;

    private boolean receiveBudget;
    private long budgetTick = Long.MIN_VALUE;
    private BigInteger budgetUsed = BigInteger.ZERO;

    public BigEnergyStorage(long capacity, long maxReceive, long maxExtract)
    {
        this(null, BigInteger.valueOf(Math.max(0L, capacity)), maxReceive, maxExtract);
    }

    public BigEnergyStorage(BigInteger capacity, long maxReceive, long maxExtract)
    {
        this(null, capacity, maxReceive, maxExtract);
    }

    public BigEnergyStorage(BlockEntity owner, long capacity, long maxReceive, long maxExtract)
    {
        this(owner, BigInteger.valueOf(Math.max(0L, capacity)), maxReceive, maxExtract);
    }

    public BigEnergyStorage(BlockEntity owner, BigInteger capacity, long maxReceive, long maxExtract)
    {
        this.owner = owner;
        this.capacity = BigEnergyMath.nonNegative(capacity);
        this.maxReceive = Math.max(0L, maxReceive);
        this.maxExtract = Math.max(0L, maxExtract);
    }

    /**
     * From now on everything received within one game tick of the owner's level counts against a
     * single getMaxReceive() allowance. Without an owner in a level there is no tick to count in,
     * so the allowance does not apply. Returns this storage so it can close a field initialiser.
     */
    public BigEnergyStorage withReceiveBudget()
    {
        this.receiveBudget = true;
        return this;
    }

    // ----- limits and direct setters -----

    public long getMaxReceive()
    {
        return maxReceive;
    }

    public void setLimits(long maxReceive, long maxExtract)
    {
        this.maxReceive = Math.max(0L, maxReceive);
        this.maxExtract = Math.max(0L, maxExtract);
    }

    /** The stored amount is clamped to 0..capacity. */
    public void setEnergy(long amount)
    {
        setEnergy(BigInteger.valueOf(amount));
    }

    public void setEnergy(BigInteger amount)
    {
        this.energy = BigEnergyMath.nonNegative(amount).min(capacity);
    }

    /** A capacity below the stored amount cuts the stored amount down to it. */
    public void setCapacity(long capacity)
    {
        setCapacity(BigInteger.valueOf(capacity));
    }

    public void setCapacity(BigInteger capacity)
    {
        this.capacity = BigEnergyMath.nonNegative(capacity);
        if (energy.compareTo(this.capacity) > 0) energy = this.capacity;
    }

    /**
     * Adds produced energy, ignoring the receive limits, the budget and the machine rules. Negative
     * amounts add nothing and the result never passes capacity.
     */
    public void generate(long amount)
    {
        if (amount <= 0L) return;
        BigInteger added = BigInteger.valueOf(amount).min(space());
        if (added.signum() > 0)
        {
            energy = energy.add(added);
            changed();
        }
    }

    /**
     * Spends energy inside the machine: all of the amount or nothing. Negative amounts are refused.
     */
    public boolean consumeInternal(long amount)
    {
        return consumeInternal(BigInteger.valueOf(amount));
    }

    public boolean consumeInternal(BigInteger amount)
    {
        if (amount == null || amount.signum() < 0) return false;
        if (amount.signum() == 0) return true;
        if (amount.compareTo(energy) > 0) return false;
        energy = energy.subtract(amount);
        changed();
        return true;
    }

    // ----- Forge int view -----

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate)
    {
        return toInt(receiveEnergyLong(maxReceive, simulate));
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate)
    {
        return toInt(extractEnergyLong(maxExtract, simulate));
    }

    @Override
    public int getEnergyStored()
    {
        return toInt(getLongEnergyStored());
    }

    @Override
    public int getMaxEnergyStored()
    {
        return toInt(getLongMaxEnergyStored());
    }

    @Override
    public boolean canExtract()
    {
        return maxExtract > 0L;
    }

    @Override
    public boolean canReceive()
    {
        return getMaxReceive() > 0L;
    }

    // ----- long view -----

    @Override
    public long receiveEnergyLong(long maxReceive, boolean simulate)
    {
        if (maxReceive <= 0L || !canReceive()) return 0L;
        return BigEnergyMath.toSaturatedLong(receive(BigInteger.valueOf(maxReceive), simulate, false));
    }

    @Override
    public long extractEnergyLong(long maxExtract, boolean simulate)
    {
        if (maxExtract <= 0L || !canExtract()) return 0L;
        return BigEnergyMath.toSaturatedLong(extract(BigInteger.valueOf(maxExtract), simulate));
    }

    @Override
    public long getLongEnergyStored()
    {
        return BigEnergyMath.toSaturatedLong(energy);
    }

    @Override
    public long getLongMaxEnergyStored()
    {
        return BigEnergyMath.toSaturatedLong(capacity);
    }

    // ----- BigInteger view -----

    /**
     * Requests that fit in a long, and stores too small to take more than a long, go through
     * receiveEnergyLong; only a larger request into a larger store is handled exactly here.
     */
    @Override
    public BigInteger receiveEnergyBig(BigInteger maxReceive, boolean simulate)
    {
        if (maxReceive == null || maxReceive.signum() <= 0) return BigInteger.ZERO;
        if (maxReceive.compareTo(LONG_MAX) <= 0 || capacity.compareTo(LONG_MAX) <= 0)
            return BigInteger.valueOf(receiveEnergyLong(BigEnergyMath.toSaturatedLong(maxReceive), simulate));
        if (!canReceive()) return BigInteger.ZERO;
        return receive(maxReceive, simulate, true);
    }

    @Override
    public BigInteger extractEnergyBig(BigInteger maxExtract, boolean simulate)
    {
        if (maxExtract == null || maxExtract.signum() <= 0) return BigInteger.ZERO;
        if (maxExtract.compareTo(LONG_MAX) <= 0 || energy.compareTo(LONG_MAX) <= 0)
            return BigInteger.valueOf(extractEnergyLong(BigEnergyMath.toSaturatedLong(maxExtract), simulate));
        if (!canExtract()) return BigInteger.ZERO;
        return extract(maxExtract, simulate);
    }

    /** Within long range this is the (overridable) long view, so facades report their target. */
    @Override
    public BigInteger getBigEnergyStored()
    {
        if (energy.compareTo(LONG_MAX) < 0) return BigInteger.valueOf(Math.max(0L, getLongEnergyStored()));
        return energy;
    }

    @Override
    public BigInteger getBigMaxEnergyStored()
    {
        if (capacity.compareTo(LONG_MAX) < 0) return BigInteger.valueOf(Math.max(0L, getLongMaxEnergyStored()));
        return capacity;
    }

    // ----- NBT -----

    /**
     * "energy" holds the amount as a long (saturated), "energy_big" the exact decimal value.
     */
    public CompoundTag serializeNBT()
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("energy", BigEnergyMath.toSaturatedLong(energy));
        tag.m_128359_("energy_big", energy.toString());
        return tag;
    }

    /**
     * Reads "energy_big" when present, otherwise the long "energy", or a bare numeric tag from older
     * saves. The amount is clamped to 0..capacity.
     */
    public void deserializeNBT(Tag tag)
    {
        BigInteger value = BigInteger.ZERO;
        if (tag instanceof CompoundTag data)
        {
            // Type 8 is a string tag.
            if (data.m_128425_("energy_big", 8))
                value = BigEnergyMath.parseNonNegative(data.m_128461_("energy_big"), BigInteger.ZERO);
            else
                value = BigInteger.valueOf(Math.max(0L, data.m_128454_("energy")));
        }
        else if (tag instanceof NumericTag numeric)
        {
            value = BigInteger.valueOf(Math.max(0L, numeric.m_7046_()));
        }
        setEnergy(value);
    }

    // ----- internals -----

    private BigInteger space()
    {
        return capacity.subtract(energy).max(BigInteger.ZERO);
    }

    /**
     * The amount taken is the request limited by the receive rate (Long.MAX_VALUE counts as no
     * limit for exact requests), the free space, the tick budget and the owner's input rule.
     */
    private BigInteger receive(BigInteger request, boolean simulate, boolean exact)
    {
        long rate = getMaxReceive();
        BigInteger amount = request.min(space());
        if (!(exact && rate == Long.MAX_VALUE)) amount = amount.min(BigInteger.valueOf(Math.max(0L, rate)));
        Level level = owner == null ? null : owner.m_58904_();
        long tick = level == null ? Long.MIN_VALUE : level.m_46467_();
        boolean budgeted = receiveBudget && level != null;
        if (budgeted)
        {
            if (tick != budgetTick)
            {
                budgetTick = tick;
                budgetUsed = BigInteger.ZERO;
            }
            amount = amount.min(BigInteger.valueOf(Math.max(0L, rate)).subtract(budgetUsed).max(BigInteger.ZERO));
        }
        // Only machines MachineControl manages have input rules (cables and plain stores do not).
        if (owner != null && amount.signum() > 0 && MachineControl.supports(owner))
            amount = MachineControl.inputLimitBig(owner, amount);
        if (amount.signum() <= 0) return BigInteger.ZERO;
        if (!simulate)
        {
            energy = energy.add(amount);
            if (budgeted) budgetUsed = budgetUsed.add(amount);
            changed();
        }
        return amount;
    }

    private BigInteger extract(BigInteger request, boolean simulate)
    {
        BigInteger amount = request.min(energy);
        if (maxExtract != Long.MAX_VALUE || request.compareTo(LONG_MAX) <= 0)
            amount = amount.min(BigInteger.valueOf(maxExtract));
        if (amount.signum() <= 0) return BigInteger.ZERO;
        if (!simulate)
        {
            energy = energy.subtract(amount);
            changed();
        }
        return amount;
    }

    /** Marks the owner for saving after a real change; setters and loading do not. */
    private void changed()
    {
        if (owner != null && owner.m_58904_() != null) owner.m_6596_();
    }

    private static int toInt(long value)
    {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
