/*
 * Keeps a cable's six per-face ConnectionType values in a map and mirrors them into matching
 * block-state properties, with a separate set of faces the player forced to NONE. On the server,
 * onLoad and later neighbour changes run updateConnections, which decides each face from what sits
 * next to it. It honours forced disconnects on either side and picks a default type for newly
 * found neighbours. Player cycling updates the state, asks a neighbouring cable to re-evaluate and
 * notifies the ItemNetworkSavedData manager, which is also told when the cable loads. Connection
 * types and forced flags are saved per face by name.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.custom.BasicTransporterCableBlock;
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

public class BasicTransporterCableBlockEntity extends BlockEntity implements ITransporterCable {

    /**
     * Current type for each face; applyStateForSide and updateConnections keep it equal to the
     * block-state property.
     */
    private final Map<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);

    /**
     * Faces set to NONE through cycleConnection or setConnection; updateConnections keeps them
     * NONE, and a neighbouring cable treats them as blocking its own facing side.
     */
    private final Set<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);

    private static final int TRANSFER_RATE = 8;

    /**
     * Seeds the map from the block state so getConnection matches the placed state before any load
     * or update.
     */
    public BasicTransporterCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BASIC_TRANSPORTER_CABLE_BE.get(), pos, state);
        for (Direction dir : Direction.values()) {
            connections.put(dir, getStateConnection(state, dir));
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_ && f_58857_ instanceof ServerLevel serverLevel) {
            updateConnections();
            ItemNetworkSavedData.get(serverLevel).getManager().onCablePlaced(f_58857_, f_58858_);
        }
    }

    @Override
    public void cycleConnection(Direction dir) {
        ConnectionType current = getConnection(dir);
        ConnectionType next = current.getNext();

        connections.put(dir, next);
        if (next == ConnectionType.NONE) {
            forcedDisconnects.add(dir);
        } else {
            forcedDisconnects.remove(dir);
        }

        m_6596_();

        if (f_58857_ != null && !f_58857_.f_46443_) {

            applyStateForSide(dir, next);

            BlockEntity neighborBE = f_58857_.m_7702_(f_58858_.m_121945_(dir));
            if (neighborBE instanceof ITransporterCable neighborCable) {
                neighborCable.updateConnections();
            }

            if (f_58857_ instanceof ServerLevel serverLevel) {
                ItemNetworkSavedData.get(serverLevel).getManager().onCableConnectionsChanged(f_58857_, f_58858_);
            }
        }
    }

    @Override
    public ConnectionType getConnection(Direction dir) {
        return connections.getOrDefault(dir, ConnectionType.NONE);
    }

    @Override
    public void setConnection(Direction dir, ConnectionType type) {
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
            BlockPos adjacent = f_58858_.m_121945_(dir);
            if (!f_58857_.m_46805_(adjacent)) continue;

            BlockEntity neighborBE = f_58857_.m_7702_(adjacent);

            // False while the neighbour's block entity has not been created yet
            boolean isContainer = (neighborBE != null || !f_58857_.m_8055_(adjacent).m_155947_());
            boolean isVoid = neighborBE instanceof VoidStationEntity;
            boolean isRouter = neighborBE instanceof RoutingEntity;

            // Void stations and routers connect only when they expose an item handler on the face
            // toward this cable; other neighbours whose block entity is still missing are skipped
            // and keep their current type.
            if (isVoid || isRouter) {
                if (!neighborBE.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
                    continue;
                }
            } else if (!isContainer) {
                continue;
            }

            // A plain block without a block entity passes the isContainer check but fails here, so
            // its face becomes NONE.
            boolean hasPhysicalNeighbor = isValidPhysicalNeighbor(dir, neighborBE);

            boolean blockedByThisSide = forcedDisconnects.contains(dir);

            boolean blockedByNeighborSide = false;
            if (neighborBE instanceof ITransporterCable cable) {
                if (cable.isForcedDisconnected(dir.m_122424_())) {
                    blockedByNeighborSide = true;
                }
            }

            ConnectionType current = getConnection(dir);
            ConnectionType desired = current;

            if (!hasPhysicalNeighbor) {
                desired = ConnectionType.NONE;
            }
            else if (blockedByThisSide) {
                desired = ConnectionType.NONE;
            }
            else if (blockedByNeighborSide) {

                desired = ConnectionType.NONE;
            }
            else {
                if (current == ConnectionType.NONE) {
                    desired = getDefaultConnectionForNeighbor(neighborBE);
                }
            }

            // Also rewrites when the map already matches but the block state differs, bringing the
            // two back in line.
            if (current != desired || state.m_61143_(getProperty(dir)) != desired) {
                connections.put(dir, desired);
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

    /**
     * Cables, anything with an item handler on the facing side, and Container entities count as
     * neighbours; a null block entity never does.
     */
    private boolean isValidPhysicalNeighbor(Direction dir, BlockEntity neighborBE) {
        if (neighborBE == null) return false;

        if (neighborBE instanceof ITransporterCable) {
            return true;
        }

        if (neighborBE.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
            return true;
        }

        return neighborBE instanceof Container;
    }

    /**
     * Cable-to-cable faces default to INPUT_OUTPUT and other neighbours to OUTPUT; a router yields
     * INPUT only when its faces entry for the side facing this cable equals 2.
     */
    private ConnectionType getDefaultConnectionForNeighbor(BlockEntity neighborBE) {

        if (neighborBE instanceof RoutingEntity router) {

            // Face of the router that points towards this cable
            BlockPos diff = f_58858_.m_121996_(router.m_58899_());
            // Adjacent positions differ by one unit on one axis, so the difference maps to a
            // single Direction; the null check covers a non-unit offset.
            Direction relativeDir = Direction.m_122378_(diff.m_123341_(), diff.m_123342_(), diff.m_123343_());

            if (relativeDir != null && router.faces[relativeDir.ordinal()] == 2) {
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
        // Only NORTH is checked as the sign that the state carries the cable properties; a state
        // without it gives NONE for every face.
        if (!state.m_61138_(BasicTransporterCableBlock.NORTH)) return ConnectionType.NONE;
        return state.m_61143_(getProperty(dir));
    }

    /**
     * The write is skipped when the current block state lacks the property.
     */
    private void applyStateForSide(Direction dir, ConnectionType type) {
        if (this.f_58857_ == null) return;
        BlockState state = this.f_58857_.m_8055_(this.f_58858_);

        if (state.m_61138_(getProperty(dir))) {
            this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(getProperty(dir), type), 3);
        }
    }

    public static Property<ConnectionType> getProperty(Direction dir) {
        return switch (dir) {
            case NORTH -> BasicTransporterCableBlock.NORTH;
            case SOUTH -> BasicTransporterCableBlock.SOUTH;
            case EAST -> BasicTransporterCableBlock.EAST;
            case WEST -> BasicTransporterCableBlock.WEST;
            case UP -> BasicTransporterCableBlock.UP;
            case DOWN -> BasicTransporterCableBlock.DOWN;
        };
    }

    /**
     * Stores the type by enum name and the forced flag for every face, both keyed by the
     * direction.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        for (Direction dir : Direction.values()) {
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

            if (tag.m_128441_(connKey)) {
                try {
                    connections.put(dir, ConnectionType.valueOf(tag.m_128461_(connKey)));
                } catch (IllegalArgumentException ignored) {
                    connections.put(dir, ConnectionType.NONE);
                }
            }

            if (tag.m_128441_(forcedKey)) {
                if (tag.m_128471_(forcedKey)) forcedDisconnects.add(dir);
                else forcedDisconnects.remove(dir);
            }
        }
    }
}
