/*
 * Runs one item-transport cable block that keeps a connection type for each of its six sides and
 * mirrors it into matching block-state properties. Connections are recomputed on the server from
 * the neighbours. A side becomes NONE when there is no usable neighbour or when either this cable
 * or the neighbouring cable has forced that side off; otherwise a side that was NONE picks a
 * default from the neighbour type. A player cycling a side records or clears a forced disconnect,
 * makes the neighbouring cable re-evaluate and notifies the saved item-network manager. The
 * connection map and forced set are saved to NBT per direction.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.custom.DarklightTransporterCableBlock;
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

public class DarklightTransporterCableBlockEntity extends BlockEntity implements ITransporterCable {

    private final Map<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);
    /**
     * Sides set to NONE by a player or by setConnection. updateConnections keeps these sides NONE,
     * and so does a neighbouring cable facing them.
     */
    private final Set<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);
    private static final int TRANSFER_RATE = 512;

    public DarklightTransporterCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DARKLIGHT_TRANSPORTER_CABLE_BE.get(), pos, state);
        for (Direction dir : Direction.values()) {
            // Seeds the map from the block state. A state without the cable properties gives NONE
            // on every side.
            connections.put(dir, getStateConnection(state, dir));
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_ && this.f_58857_ instanceof ServerLevel serverLevel) {
            // Connections are settled before the network manager is told about the cable, so the
            // manager sees the current sides.
            this.updateConnections();
            ItemNetworkSavedData.get(serverLevel).getManager().onCablePlaced(this.f_58857_, this.f_58858_);
        }
    }

    @Override
    public void cycleConnection(Direction dir) {
        ConnectionType current = getConnection(dir);
        ConnectionType next = current.getNext();

        // Forced Disconnect Logic
        connections.put(dir, next);
        // Choosing NONE pins the side off. Any other type clears the pin, and updateConnections
        // will then keep the chosen type.
        if (next == ConnectionType.NONE) {
            forcedDisconnects.add(dir);
        } else {
            forcedDisconnects.remove(dir);
        }

        m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            applyStateForSide(dir, next);

            BlockEntity neighborBE = this.f_58857_.m_7702_(this.f_58858_.m_121945_(dir));
            if (neighborBE instanceof ITransporterCable neighborCable) {
                // The neighbouring cable re-runs its own check, so it drops to NONE on its facing
                // side through isForcedDisconnected.
                neighborCable.updateConnections();
            }

            if (this.f_58857_ instanceof ServerLevel serverLevel) {
                var manager = ItemNetworkSavedData.get(serverLevel).getManager();
                manager.onCableConnectionsChanged(this.f_58857_, this.f_58858_);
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
        // Same pinning rule as cycleConnection. This path updates only this cable's own block
        // state; it does not prompt neighbours or the network manager.
        if (type == ConnectionType.NONE) {
            forcedDisconnects.add(dir);
        } else {
            forcedDisconnects.remove(dir);
        }

        m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            applyStateForSide(dir, type);
        }
    }

    @Override
    public boolean isForcedDisconnected(Direction dir) {
        return forcedDisconnects.contains(dir);
    }

    @Override
    public void updateConnections() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;

        BlockState state = this.f_58857_.m_8055_(this.f_58858_);
        // Stops when the position is already air, so a removed cable does not write a block state
        // back.
        if (state.m_60795_()) return;

        boolean changed = false;

        for (Direction dir : Direction.values()) {
            BlockPos adjacent = this.f_58858_.m_121945_(dir);
            if (!this.f_58857_.m_46805_(adjacent)) continue;

            BlockEntity neighborBE = this.f_58857_.m_7702_(adjacent);

            // The block there should have an entity but none exists yet, so the side is left
            // unchanged until it does.
            if (neighborBE == null && this.f_58857_.m_8055_(adjacent).m_155947_()) {
                continue;
            }

            // Void stations and routers that expose no item handler on the facing side are skipped
            // and keep their current type.
            if ((neighborBE instanceof VoidStationEntity || neighborBE instanceof RoutingEntity) &&
                    !neighborBE.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
                continue;
            }

            boolean hasPhysicalNeighbor = isValidPhysicalNeighbor(dir, neighborBE);
            boolean blockedByThisSide = forcedDisconnects.contains(dir);
            boolean blockedByNeighborSide = neighborBE instanceof ITransporterCable cable && cable.isForcedDisconnected(dir.m_122424_());

            ConnectionType current = getConnection(dir);
            ConnectionType desired = current;

            // A side that already has a type other than NONE keeps it. The default applies only
            // when the side was NONE.
            if (!hasPhysicalNeighbor || blockedByThisSide || blockedByNeighborSide) {
                desired = ConnectionType.NONE;
            } else if (current == ConnectionType.NONE) {
                desired = getDefaultConnectionForNeighbor(neighborBE);
            }

            // A side is also rewritten when the map is right but the block state differs, which
            // brings the two back in line.
            if (current != desired || state.m_61143_(getProperty(dir)) != desired) {
                connections.put(dir, desired);
                state = state.m_61124_(getProperty(dir), desired);
                changed = true;
            }
        }

        if (changed) {
            // All side changes are applied together in one block-state write.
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
        if (neighborBE == null) return false;
        if (neighborBE instanceof ITransporterCable) return true;
        if (neighborBE.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) return true;
        return neighborBE instanceof Container;
    }

    private ConnectionType getDefaultConnectionForNeighbor(BlockEntity neighborBE) {
        if (neighborBE instanceof RoutingEntity router) {
            // The offset runs from the router to this cable and names the router face touching the
            // cable. Example: router at (0,64,0) and cable at (1,64,0) give (1,0,0), which is
            // EAST. A non-adjacent offset gives null, which leads to OUTPUT.
            BlockPos offset = this.f_58858_.m_121996_(router.m_58899_());
            Direction side = Direction.m_122378_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());

            if (side != null && router.faces[side.ordinal()] == 2) {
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
        // NORTH stands in for the whole property set: a state without it is treated as having no
        // connections.
        if (!state.m_61138_(DarklightTransporterCableBlock.NORTH)) return ConnectionType.NONE;
        return state.m_61143_(getProperty(dir));
    }

    private void applyStateForSide(Direction dir, ConnectionType type) {
        if (this.f_58857_ == null) return;
        BlockState state = this.f_58857_.m_8055_(this.f_58858_);
        // Writes only when the current state has the property, so a replaced block is left alone.
        if (state.m_61138_(getProperty(dir))) {
            this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(getProperty(dir), type), 3);
        }
    }

    public static Property<ConnectionType> getProperty(Direction dir) {
        return switch (dir) {
            case NORTH -> DarklightTransporterCableBlock.NORTH;
            case SOUTH -> DarklightTransporterCableBlock.SOUTH;
            case EAST -> DarklightTransporterCableBlock.EAST;
            case WEST -> DarklightTransporterCableBlock.WEST;
            case UP -> DarklightTransporterCableBlock.UP;
            case DOWN -> DarklightTransporterCableBlock.DOWN;
        };
    }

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
                    // An unknown type name becomes NONE. A missing key keeps the value taken from
                    // the block state in the constructor.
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
