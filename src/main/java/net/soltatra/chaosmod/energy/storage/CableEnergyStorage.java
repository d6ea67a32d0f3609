/*
 * Exposes a cable block entity as an energy storage by forwarding each call to the energy network
 * that the saved-data manager maps to this cable. Every call looks the network up afresh through
 * getNetwork, so nothing is cached. When no network is found, amounts and stored values come back
 * as zero and big values as BigInteger.ZERO. The int methods clamp the network's long results to
 * Integer.MAX_VALUE, while the long and BigInteger methods pass the network's figures through
 * unchanged.
 */
package net.soltatra.chaosmod.energy.storage;

import java.math.BigInteger;

import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.energy.network.EnergyNetwork;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CableEnergyStorage implements IChaosEnergyStorage {
    private final BlockEntity be;

    public CableEnergyStorage(BlockEntity be) {
        this.be = be;
    }

    /**
     * Returns null whenever m_58904_ is not a ServerLevel, with the network looked up by the key
     * m_58899_ gives; every caller also treats a null from getNetworkForCable as no network.
     */
    private EnergyNetwork getNetwork() {
        if (be.m_58904_() instanceof ServerLevel serverLevel) {
            return EnergyNetworkSavedData.get(serverLevel).getManager().getNetworkForCable(be.m_58899_());
        }
        return null;
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        EnergyNetwork net = getNetwork();
        // The int request widens to long for the network call, and the min caps the result before
        // the narrowing cast so a value above 2,147,483,647 can never wrap to a negative int.
        if (net != null) return (int) Math.min(Integer.MAX_VALUE, net.receiveEnergyLong(maxReceive, simulate));
        return 0;
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate) {
        EnergyNetwork net = getNetwork();
        if (net != null) return (int) Math.min(Integer.MAX_VALUE, net.extractEnergyLong(maxExtract, simulate));
        return 0;
    }

    @Override
    public int getEnergyStored() {
        EnergyNetwork net = getNetwork();
        // Capping before the cast keeps a network holding more than Integer.MAX_VALUE from
        // reporting a negative stored amount to int-only callers.
        return net != null ? (int) Math.min(net.getStoredEnergy(), Integer.MAX_VALUE) : 0;
    }

    @Override
    public int getMaxEnergyStored() {
        EnergyNetwork net = getNetwork();
        return net != null ? (int) Math.min(net.getCapacity(), Integer.MAX_VALUE) : 0;
    }

    @Override
    public boolean canExtract() {
        return true; // Cable allows extraction from network
    }

    @Override
    public boolean canReceive() {
        return true; // Cable can receive energy
    }

    /**
     * The long variants skip the clamp, so callers that handle 64-bit amounts see the network's
     * exact figures.
     */
    @Override
    public long receiveEnergyLong(long maxReceive, boolean simulate) {
        EnergyNetwork net = getNetwork();
        if (net != null) return net.receiveEnergyLong(maxReceive, simulate);
        return 0;
    }

    @Override
    public long extractEnergyLong(long maxExtract, boolean simulate) {
        EnergyNetwork net = getNetwork();
        if (net != null) return net.extractEnergyLong(maxExtract, simulate);
        return 0;
    }

    @Override
    public long getLongEnergyStored() {
        EnergyNetwork net = getNetwork();
        return net != null ? net.getStoredEnergy() : 0;
    }

    @Override
    public long getLongMaxEnergyStored() {
        EnergyNetwork net = getNetwork();
        return net != null ? net.getCapacity() : 0;
    }

    @Override
    public BigInteger getBigEnergyStored() {
        EnergyNetwork net = getNetwork();
        return net != null ? net.getStoredEnergyBig() : BigInteger.ZERO;
    }

    @Override
    public BigInteger getBigMaxEnergyStored() {
        EnergyNetwork net = getNetwork();
        return net != null ? net.getCapacityBig() : BigInteger.ZERO;
    }
}
