/*
 * Extends Forge's IEnergyStorage with long and BigInteger views, where the BigInteger defaults are
 * built on the long methods, so an implementation only has to supply the long side.
 */
package net.soltatra.chaosmod.energy;

import java.math.BigInteger;

import net.minecraftforge.energy.IEnergyStorage;

/**
 * ChaosMod-native energy storage contract for exact BigInteger values above Java long range.
 * Forge's public IEnergyStorage remains the long-compatible bridge.
 */
public interface IChaosEnergyStorage extends IEnergyStorage {
    long receiveEnergyLong(long maxReceive, boolean simulate);

    long extractEnergyLong(long maxExtract, boolean simulate);

    long getLongEnergyStored();

    long getLongMaxEnergyStored();

    /**
     * Negative long totals read as zero.
     */
    default BigInteger getBigEnergyStored() {
        return BigInteger.valueOf(Math.max(0, getLongEnergyStored()));
    }

    default BigInteger getBigMaxEnergyStored() {
        return BigInteger.valueOf(Math.max(0, getLongMaxEnergyStored()));
    }

    /**
     * Null or non-positive requests return zero without calling the long method; other requests
     * are saturated to a long, so this default moves at most Long.MAX_VALUE per call unless
     * overridden.
     */
    default BigInteger receiveEnergyBig(BigInteger maxReceive, boolean simulate) {
        if (maxReceive == null || maxReceive.signum() <= 0) return BigInteger.ZERO;
        long receiveLong = BigEnergyMath.toSaturatedLong(maxReceive);
        return BigInteger.valueOf(receiveEnergyLong(receiveLong, simulate));
    }

    default BigInteger extractEnergyBig(BigInteger maxExtract, boolean simulate) {
        if (maxExtract == null || maxExtract.signum() <= 0) return BigInteger.ZERO;
        long extractLong = BigEnergyMath.toSaturatedLong(maxExtract);
        return BigInteger.valueOf(extractEnergyLong(extractLong, simulate));
    }
}
