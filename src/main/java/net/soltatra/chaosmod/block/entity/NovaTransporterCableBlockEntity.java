/*
 * Tracks, for each of the six sides of a cable block, a connection type and whether that side was
 * switched off by hand, and mirrors each type into the block state's matching direction property.
 * The constructor seeds the map from the block state. On a ServerLevel, onLoad recomputes the
 * sides and then informs the saved item network manager. cycleConnection and setConnection apply
 * manual changes, and updateConnections reconciles every side against its neighbour, with a manual
 * disconnect on either side overriding any default. Both collections are saved to and loaded from
 * the tag under per-direction Conn_ and Forced_ keys.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.custom.NovaTransporterCableBlock;
import net.soltatra.chaosmod.logistics.RoutingEntity;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.soltatra.chaosmod.transport.ItemNetworkSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

public class NovaTransporterCableBlockEntity extends BlockEntity implements ITransporterCable {
    /**
     * connections holds the live type per side; forcedDisconnects holds the sides set to NONE by
     * hand, which updateConnections never reconnects on its own.
     */
    private final Map<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);
    private final Set<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);
    private static final int TRANSFER_RATE = 2048;

    public NovaTransporterCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NOVA_TRANSPORTER_CABLE_BE.get(), pos, state);
        for (Direction dir : Direction.values()) {
            connections.put(dir, getStateConnection(state, dir));
        }
    }
    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }
        if (this.f_58857_ instanceof ServerLevel serverLevel) {
            // Sides are reconciled before the manager is told about the cable, so the manager sees
            // the cable's current connections.
            updateConnections();
            ItemNetworkSavedData.get(serverLevel).getManager().onCablePlaced(this.f_58857_, this.f_58858_);
        }
    }

    @Override
    public void cycleConnection(Direction dir) {
        // Cycling onto NONE records a forced disconnect, and any other type clears it, so cycling
        // onward re-enables a side that was switched off.
        ConnectionType current = getConnection(dir);
        ConnectionType next = current.getNext();
        this.connections.put(dir, next);

        if (next == ConnectionType.NONE) {
            this.forcedDisconnects.add(dir);
        } else {
            this.forcedDisconnects.remove(dir);
        }

        m_6596_();

        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            applyStateForSide(dir, next);

            // The neighbour cable re-runs its own reconciliation; for example, a forced NONE here
            // makes blockedByNeighborSide true for its opposite side, so both ends agree.
            BlockEntity neighborBE = this.f_58857_.m_7702_(this.f_58858_.m_121945_(dir));

            if (neighborBE instanceof ITransporterCable neighborCable) {
                neighborCable.updateConnections();
            }

            // The manager is notified last, after this block's state and the neighbour have both
            // been updated.
            if (this.f_58857_ instanceof ServerLevel serverLevel) {
                ItemNetworkSavedData.get(serverLevel).getManager().onCableConnectionsChanged(this.f_58857_, this.f_58858_);
            }
        }
    }

    @Override
    public ConnectionType getConnection(Direction dir) {
        return connections.getOrDefault(dir, ConnectionType.NONE);
    }

    @Override
    public void setConnection(Direction dir, ConnectionType type) {
        // Same bookkeeping as cycleConnection, but it neither refreshes the neighbour nor notifies
        // the network manager.
        this.connections.put(dir, type);
        if (type == ConnectionType.NONE) {
            this.forcedDisconnects.add(dir);
        } else {
            this.forcedDisconnects.remove(dir);
        }
        m_6596_();

        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            applyStateForSide(dir, type);
        }
    }

    @Override
    public boolean isForcedDisconnected(Direction dir) {
        return this.forcedDisconnects.contains(dir);
    }

@Override
    public void updateConnections() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;

        BlockState state = this.f_58857_.m_8055_(this.f_58858_);
        if (state.m_60795_()) return;
        boolean changed = false;

        for (Direction dir : Direction.values()) {
            BlockPos adjacent = this.f_58858_.m_121945_(dir);
            if (!this.f_58857_.m_46805_(adjacent)) continue;
            
            BlockEntity neighborBE = this.f_58857_.m_7702_(adjacent);
            
            // The neighbour's block entity has not been created yet; leave this side untouched.
            if (neighborBE == null && this.f_58857_.m_8055_(adjacent).m_155947_()) continue;
            
            // A VoidStationEntity or RoutingEntity with no item handler on the facing side is
            // skipped, so whatever type that side already had is kept.
            if ((neighborBE instanceof VoidStationEntity || neighborBE instanceof RoutingEntity) &&
                    !neighborBE.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
                continue;
            }

            boolean hasPhysicalNeighbor = isValidPhysicalNeighbor(dir, neighborBE);
            boolean blockedByThisSide = this.forcedDisconnects.contains(dir);
            boolean blockedByNeighborSide = (neighborBE instanceof ITransporterCable cable) && cable.isForcedDisconnected(dir.m_122424_());

            ConnectionType current = getConnection(dir);
            ConnectionType desired = current;

            // The order sets priority: a missing neighbour, a forced disconnect here, or one on
            // the neighbour's side all yield NONE. Only a NONE side with a valid neighbour gets a
            // default, so a non-NONE type already chosen by hand survives.
            if (!hasPhysicalNeighbor) {
                desired = ConnectionType.NONE;
            } else if (blockedByThisSide) {
                desired = ConnectionType.NONE;
            } else if (blockedByNeighborSide) {
                desired = ConnectionType.NONE;
            } else if (current == ConnectionType.NONE) {
                desired = getDefaultConnectionForNeighbor(neighborBE);
            }

            // The map is also compared with the block state, so a state that differs from the map
            // is rewritten even when the map entry itself is unchanged.
            if (current != desired || state.m_61143_(getProperty(dir)) != desired) {
                this.connections.put(dir, desired);
                // Changes are folded into one state value across all six sides and written once
                // after the loop, rather than once per side.
                state = state.m_61124_(getProperty(dir), desired);
                changed = true;
            }
        }

        if (changed) {
            this.f_58857_.m_7731_(this.f_58858_, state, 3);
            m_6596_();
        }
    }

    @Override
    public int getPulsesPerSecond() {
        return 20;
    }

    @Override
    public int getTransferRate() {
        return TRANSFER_RATE;
    }

    private boolean isValidPhysicalNeighbor(Direction dir, BlockEntity neighborBE) {
        // A neighbour counts when it is a cable, exposes an item handler on the facing side, or is
        // a Container; a null block entity never counts.
        if (neighborBE == null) return false;
        if (neighborBE instanceof ITransporterCable) return true;
        if (neighborBE.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) return true;
        return neighborBE instanceof Container;
    }

    private ConnectionType getDefaultConnectionForNeighbor(BlockEntity neighborBE) {
        if (neighborBE instanceof RoutingEntity router) {
            // The offset points from the router to this cable. For example, a cable at (10,64,5)
            // and a router at (10,64,4) give (0,0,1). If the router's faces entry for that side is
            // 2 the side becomes INPUT; a null side or any other value gives OUTPUT.
            BlockPos offset = this.f_58858_.m_121996_(router.m_58899_());
            Direction side = Direction.m_122378_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());
            return (side != null && router.faces[side.ordinal()] == 2) ? ConnectionType.INPUT : ConnectionType.OUTPUT;
        }

        if (neighborBE instanceof ITransporterCable) {
            // Two cables default to INPUT_OUTPUT; any other inventory defaults to OUTPUT.
            return ConnectionType.INPUT_OUTPUT;
        }

        return ConnectionType.OUTPUT;
    }

    private ConnectionType getStateConnection(BlockState state, Direction dir) {
        // A state without the NORTH property is not this cable's block, so every side starts as
        // NONE.
        if (!state.m_61138_(NovaTransporterCableBlock.NORTH)) return ConnectionType.NONE;
        return state.m_61143_(getProperty(dir));
    }

    private void applyStateForSide(Direction dir, ConnectionType type) {
        if (this.f_58857_ == null) return;
        BlockState state = this.f_58857_.m_8055_(this.f_58858_);
        // The block state is only rewritten when it carries the property for this side.
        if (state.m_61138_(getProperty(dir))) {
            this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(getProperty(dir), type), 3);
        }
    }

    public static Property<ConnectionType> getProperty(Direction dir) {
        return switch (dir) {
            case NORTH -> NovaTransporterCableBlock.NORTH;
            case SOUTH -> NovaTransporterCableBlock.SOUTH;
            case EAST -> NovaTransporterCableBlock.EAST;
            case WEST -> NovaTransporterCableBlock.WEST;
            case UP -> NovaTransporterCableBlock.UP;
            case DOWN -> NovaTransporterCableBlock.DOWN;
        };
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        for (Direction dir : Direction.values()) {
            // Types are stored by enum name and read back with valueOf.
            tag.m_128359_("Conn_" + dir.m_122433_(), getConnection(dir).name());
            tag.m_128379_("Forced_" + dir.m_122433_(), this.forcedDisconnects.contains(dir));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        
        for (Direction dir : Direction.values()) {
            String connKey = "Conn_" + dir.m_122433_();
            String forcedKey = "Forced_" + dir.m_122433_();

            // A missing key keeps the value the constructor gave; an unknown name falls back to
            // NONE.
            if (tag.m_128441_(connKey)) {
                try {
                    this.connections.put(dir, ConnectionType.valueOf(tag.m_128461_(connKey)));
                } catch (IllegalArgumentException e) {
                    this.connections.put(dir, ConnectionType.NONE);
                }
            }
            
            // A missing Forced_ key leaves that side's forced flag as it was.
            if (tag.m_128441_(forcedKey)) {
                if (tag.m_128471_(forcedKey)) {
                    this.forcedDisconnects.add(dir);
                } else {
                    this.forcedDisconnects.remove(dir);
                }
            }
        }
    }
}
