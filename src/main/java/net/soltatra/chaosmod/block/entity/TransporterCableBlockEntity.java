/*
 * Keeps a cable's connection type for each of its six sides in step with the matching block state
 * properties, and remembers which sides were explicitly disconnected. updateConnections rebuilds
 * each side from its neighbour, while cycleConnection and setConnection change one side by hand
 * and record whether it is now forced off. Only the server side changes block state, and the item
 * network manager is told when the cable loads and when a side is cycled. Connections are saved by
 * enum name and forced flags as booleans, one pair of keys per face.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.custom.VoidTransporterCableBlock;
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

public class TransporterCableBlockEntity extends BlockEntity implements ITransporterCable {

    // Stores the connection mode of each side (Input / Output / None / InputOutput).
    private final Map<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);
    // The set of sides the player has explicitly disconnected. Used by updateConnections()
    // to avoid re-connecting sides the player intentionally blocked.
    private final Set<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);

    /**
     * Fixed value returned by getTransferRate for every cable of this type.
     */
    private static final int TRANSFER_RATE = 32;

    public TransporterCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRANSPORTER_CABLE_BE.get(), pos, state);
        for (Direction dir : Direction.values()) {
            // Starts from the block state's properties, so the map already matches the placed
            // state before any tag is loaded.
            connections.put(dir, getStateConnection(state, dir));
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_ && f_58857_ instanceof ServerLevel serverLevel) {
            updateConnections();
            // Register this cable with the network manager.
            ItemNetworkSavedData.get(serverLevel)
                    .getManager().onCablePlaced(f_58857_, f_58858_);
        }
    }

    @Override
    public void cycleConnection(Direction dir) {
        ConnectionType current = getConnection(dir);
        ConnectionType next = current.getNext();

        connections.put(dir, next);

        // Cycling to NONE counts as an explicit disconnect, which updateConnections then respects;
        // cycling to any other type clears the block.
        if (next == ConnectionType.NONE) {
            forcedDisconnects.add(dir);
        } else {
            forcedDisconnects.remove(dir);
        }

        m_6596_();

        if (f_58857_ != null && !f_58857_.f_46443_) {
            // forcedDisconnects is already updated at this point, so the neighbour's
            // updateConnections sees this side as blocked through isForcedDisconnected.
            applyStateForSide(dir, next);

            // Let a neighbouring cable update its own connections.
            BlockEntity neighborBE = f_58857_.m_7702_(f_58858_.m_121945_(dir));
            if (neighborBE instanceof ITransporterCable neighborCable) {
                neighborCable.updateConnections();
            }

            // Tell the network manager that the connections of this cable changed.
            if (f_58857_ instanceof ServerLevel serverLevel) {
                ItemNetworkSavedData.get(serverLevel)
                        .getManager().onCableConnectionsChanged(f_58857_, f_58858_);
            }
        }
    }

    @Override
    public ConnectionType getConnection(Direction dir) {
        return connections.getOrDefault(dir, ConnectionType.NONE);
    }

    @Override
    public void setConnection(Direction dir, ConnectionType type) {
        // Follows the same forced-disconnect rule as cycleConnection, but does not update
        // neighbours or notify the network manager.
        connections.put(dir, type);

        if (type == ConnectionType.NONE) {
            forcedDisconnects.add(dir);
        } else {
            forcedDisconnects.remove(dir);
        }

        m_6596_();

        if (f_58857_ != null && !f_58857_.f_46443_) {
            applyStateForSide(dir, type);
        }
    }

    @Override
    public boolean isForcedDisconnected(Direction dir) {
        return forcedDisconnects.contains(dir);
    }

    @Override
    public void updateConnections() {
        if (f_58857_ == null || f_58857_.f_46443_) return;

        BlockState state = f_58857_.m_8055_(f_58858_);
        if (state.m_60795_()) return;

        boolean changed = false;

        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = f_58858_.m_121945_(dir);

            // Faces where m_46805_ is false are skipped and keep their current connection.
            if (!f_58857_.m_46805_(neighborPos)) continue;

            BlockEntity neighborBE = f_58857_.m_7702_(neighborPos);

            // A neighbour whose block entity is not available yet is left as it is.
            if (neighborBE == null && f_58857_.m_8055_(neighborPos).m_155947_()) {
                continue;
            }

            // Stations and routers are only considered on sides that expose items.
            if ((neighborBE instanceof VoidStationEntity || neighborBE instanceof RoutingEntity)
                    && !neighborBE.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
                continue;
            }

            // Priority, from highest: no usable neighbour, forced off on this side, forced off on
            // the neighbour's facing side, then a default only when the side is currently NONE; a
            // side the player set to OUTPUT next to a chest stays OUTPUT.
            boolean hasPhysicalNeighbor = isValidPhysicalNeighbor(dir, neighborBE);

            boolean blockedByThisSide = forcedDisconnects.contains(dir);

            boolean blockedByOtherSide = false;
            if (neighborBE instanceof ITransporterCable neighborCable) {
                blockedByOtherSide = neighborCable.isForcedDisconnected(dir.m_122424_());
            }

            ConnectionType current = getConnection(dir);
            ConnectionType desired = current;

            if (!hasPhysicalNeighbor) {
                desired = ConnectionType.NONE;
            } else if (blockedByThisSide) {
                desired = ConnectionType.NONE;
            } else if (blockedByOtherSide) {
                desired = ConnectionType.NONE;
            } else if (current == ConnectionType.NONE) {
                desired = getDefaultConnectionForNeighbor(neighborBE);
            }

            // Comparing the state property as well as the map repairs any side where the two have
            // drifted apart.
            if (current != desired || state.m_61143_(getProperty(dir)) != desired) {
                connections.put(dir, desired);
                // Changes collect in a local state and are written once after the loop, so six
                // sides cost at most one block update.
                state = state.m_61124_(getProperty(dir), desired);
                changed = true;
            }
        }

        if (changed) {
            f_58857_.m_7731_(f_58858_, state, 3);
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
        // A null entity always fails, cables always pass, and other entities pass if they expose
        // items on the facing side or implement Container.
        if (neighborBE == null) return false;
        if (neighborBE instanceof ITransporterCable) return true;
        if (neighborBE.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) return true;
        return neighborBE instanceof Container;
    }

    private ConnectionType getDefaultConnectionForNeighbor(BlockEntity neighborBE) {
        if (neighborBE instanceof RoutingEntity router) {
            // pos is the offset between this cable and the router, and facing is derived from its
            // coordinates; when facing is null or the router's faces entry for it is not 2, the
            // cable defaults to OUTPUT.
            BlockPos pos = f_58858_.m_121996_(router.m_58899_());
            Direction facing = Direction.m_122378_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());

            if (facing != null && router.faces[facing.ordinal()] == 2) {
                return ConnectionType.INPUT;
            }

            return ConnectionType.OUTPUT;
        }

        if (neighborBE instanceof ITransporterCable) {
            return ConnectionType.INPUT_OUTPUT;
        }

        return ConnectionType.OUTPUT;
    }

    private ConnectionType getStateConnection(BlockState state, Direction dir) {
        // A state without the NORTH property is treated as having no connections on any side.
        if (!state.m_61138_(VoidTransporterCableBlock.NORTH)) return ConnectionType.NONE;
        return state.m_61143_(getProperty(dir));
    }

    private void applyStateForSide(Direction dir, ConnectionType type) {
        if (f_58857_ == null) return;
        BlockState state = f_58857_.m_8055_(f_58858_);

        // The state is only changed when it carries the property for that side.
        if (state.m_61138_(getProperty(dir))) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(getProperty(dir), type), 3);
        }
    }

    public static Property<ConnectionType> getProperty(Direction dir) {
        return switch (dir) {
            case NORTH -> VoidTransporterCableBlock.NORTH;
            case SOUTH -> VoidTransporterCableBlock.SOUTH;
            case EAST -> VoidTransporterCableBlock.EAST;
            case WEST -> VoidTransporterCableBlock.WEST;
            case UP -> VoidTransporterCableBlock.UP;
            case DOWN -> VoidTransporterCableBlock.DOWN;
        };
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        for (Direction dir : Direction.values()) {
            // Saving by enum name means a changed constant order does not reinterpret old saves;
            // unknown names load as NONE.
            tag.m_128359_("Conn_" + dir.m_122433_(), getConnection(dir).name());
            tag.m_128379_("Forced_" + dir.m_122433_(), forcedDisconnects.contains(dir));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        for (Direction dir : Direction.values()) {
            String connKey = "Conn_" + dir.m_122433_();
            String forcedKey = "Forced_" + dir.m_122433_();

            // A missing key leaves the value taken from the block state in the constructor.
            if (tag.m_128441_(connKey)) {
                try {
                    connections.put(dir, ConnectionType.valueOf(tag.m_128461_(connKey)));
                } catch (IllegalArgumentException ignored) {
                    connections.put(dir, ConnectionType.NONE);
                }
            }

            if (tag.m_128441_(forcedKey)) {
                if (tag.m_128471_(forcedKey)) {
                    forcedDisconnects.add(dir);
                } else {
                    forcedDisconnects.remove(dir);
                }
            }
        }
    }
}
