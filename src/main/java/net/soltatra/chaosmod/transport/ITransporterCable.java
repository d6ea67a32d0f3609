package net.soltatra.chaosmod.transport;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.minecraft.core.Direction;

/** Common behavior of item transporter cables. */
public interface ITransporterCable {
    /**
     * Cable upgrades only spread across a side where both cables report a connection and neither
     * side is forced disconnected.
     */
    ConnectionType getConnection(Direction direction);
    void setConnection(Direction direction, ConnectionType type);
    void cycleConnection(Direction direction);
    boolean isForcedDisconnected(Direction direction);
    void updateConnections();
    int getTransferRate();

    /** Item units moved per pulse; defaults to the transfer rate. */
    default int getItemsPerTick() { return getTransferRate(); }

    /** Pulses emitted per second; 20 by default. */
    default int getPulsesPerSecond() { return 20; }
}
