/*
 * Block entities expose long energy totals and take client energy updates; the BigInteger defaults
 * clamp negatives to zero and saturate big values to a long.
 */
package net.soltatra.chaosmod.energy;

import java.math.BigInteger;

public interface IEnergyBE {
    void setClientEnergy(long energy);
    long getLongEnergyStored();
    long getLongMaxEnergyStored();

    /**
     * A null value is ignored, so the client energy keeps its current value.
     */
    default void setClientEnergy(BigInteger energy) {
        if (energy != null) setClientEnergy(BigEnergyMath.toSaturatedLong(energy));
    }

    default BigInteger getBigEnergyStored() {
        return BigInteger.valueOf(Math.max(0, getLongEnergyStored()));
    }

    default BigInteger getBigMaxEnergyStored() {
        return BigInteger.valueOf(Math.max(0, getLongMaxEnergyStored()));
    }
}
