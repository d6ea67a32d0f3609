/*
 * Cable contract: a capacity plus, for each side, a ConnectionType that can be read, set or
 * cycled, and a forced-disconnect flag.
 */
package net.soltatra.chaosmod.energy;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.minecraft.core.Direction;

public interface IEnergyCable {
    long getCableCapacity();
    ConnectionType getConnectionType(Direction side);
    void setConnectionType(Direction side, ConnectionType type);
    void cycleConnection(Direction side);
    boolean isForcedDisconnected(Direction side);
}
