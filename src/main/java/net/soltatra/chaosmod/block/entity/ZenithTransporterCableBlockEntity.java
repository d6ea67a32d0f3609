/*
 * Keeps a cable's six per-side connection modes in a map mirrored into the block state's
 * directional properties, plus a set of sides forced to NONE. updateConnections rebuilds each side
 * from the neighbouring block entity, from the forced sets on this cable and on a neighbouring
 * cable, and from a default mode for the neighbour type, then writes all changed sides in one
 * block update. cycleConnection and setConnection change a single side; cycleConnection also
 * refreshes the neighbouring cable and notifies the item network manager. Modes and forced flags
 * are saved per side.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.custom.ZenithTransporterCableBlock;
import net.soltatra.chaosmod.logistics.RoutingEntity;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.soltatra.chaosmod.transport.ItemNetworkSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

public class ZenithTransporterCableBlockEntity extends BlockEntity implements ITransporterCable {

    /**
     * Per-side mode, kept in step with the state properties by applyStateForSide and
     * updateConnections.
     */
    private final Map<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);
    /**
     * Sides that updateConnections must keep at NONE; a neighbouring cable also reads this set
     * through isForcedDisconnected.
     */
    private final Set<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);

    /**
     * Reported through getTransferRate.
     */
    private static final int TRANSFER_RATE = 8192;
    public ZenithTransporterCableBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.ZENITH_TRANSPORTER_CABLE_BE.get(), pos, state);
    }
    protected ZenithTransporterCableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        for (Direction dir : Direction.values()) {
            // Starts from the modes already stored in the block state, so the map matches the
            // state before load or onLoad run.
            connections.put(dir, getStateConnection(state, dir));
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Connections are settled first, so the network manager sees the final sides when the
        // cable registers.
        if (f_58857_ != null && !f_58857_.f_46443_ && f_58857_ instanceof ServerLevel serverLevel) {
            updateConnections();

            ItemNetworkSavedData.get(serverLevel)
                    .getManager()
                    .onCablePlaced(f_58857_, f_58858_);
        }
    }

    // --- ITransporterCable Implementation ---

    @Override
    public void cycleConnection(Direction dir) {
        ConnectionType current = getConnection(dir);
        ConnectionType next = current.getNext();

        connections.put(dir, next);

        // Reaching NONE by cycling is recorded as a forced disconnect, so later updateConnections
        // calls leave the side off; any other mode clears the record.
        if (next == ConnectionType.NONE) {
            forcedDisconnects.add(dir);
        } else {
            forcedDisconnects.remove(dir);
        }

        m_6596_();

        if (f_58857_ != null && !f_58857_.f_46443_) {
            applyStateForSide(dir, next);

            BlockEntity neighborBE = f_58857_.m_7702_(f_58858_.m_121945_(dir));

            // The neighbouring cable rechecks its facing side, which now sees this side's forced
            // flag.
            if (neighborBE instanceof ITransporterCable neighborCable) {
                neighborCable.updateConnections();
            }

            if (f_58857_ instanceof ServerLevel serverLevel) {
                ItemNetworkSavedData.get(serverLevel)
                        .getManager()
                        .onCableConnectionsChanged(f_58857_, f_58858_);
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

        // An air state means the cable block is gone, so nothing is written.
        if (state.m_60795_()) {
            return;
        }

        boolean changed = false;

        for (Direction dir : Direction.values()) {
            BlockPos adjacent = f_58858_.m_121945_(dir);

            // Sides facing unloaded positions keep their current mode.
            if (!f_58857_.m_46805_(adjacent)) {
                continue;
            }

            BlockEntity neighborBE = f_58857_.m_7702_(adjacent);

            // A block whose state has a block entity that is not present yet is skipped, and its
            // side is left as it is.
            boolean isPassiveStorageBlock = neighborBE == null && f_58857_.m_8055_(adjacent).m_155947_();

            if (isPassiveStorageBlock) {
                continue;
            }

            // Void stations and routers count only when they expose an item handler on the facing
            // side; otherwise the side is left unchanged rather than cleared.
            if ((neighborBE instanceof VoidStationEntity || neighborBE instanceof RoutingEntity)
                    && !neighborBE.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
                continue;
            }

            boolean hasPhysicalNeighbor = isValidPhysicalNeighbor(dir, neighborBE);
            boolean blockedByThisSide = forcedDisconnects.contains(dir);
            boolean blockedByNeighborSide = neighborBE instanceof ITransporterCable neighborCable
                    && neighborCable.isForcedDisconnected(dir.m_122424_());

            ConnectionType current = getConnection(dir);
            ConnectionType desired = current;

            // The checks run in priority order: no valid neighbour, then this side forced, then
            // the neighbour's side forced. Any of them gives NONE.
            if (!hasPhysicalNeighbor) {
                desired = ConnectionType.NONE;
            } else if (blockedByThisSide) {
                desired = ConnectionType.NONE;
            } else if (blockedByNeighborSide) {
                desired = ConnectionType.NONE;
            } else if (current == ConnectionType.NONE) {
                desired = getDefaultConnectionForNeighbor(neighborBE);
            }

            // Comparing the state property as well repairs a block state that no longer matches
            // the map.
            if (current != desired || state.m_61143_(getProperty(dir)) != desired) {
                connections.put(dir, desired);

                // Changes build up in the local state, then one write at the end with flag 3
                // covers all six sides.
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
        if (neighborBE == null) return false;

        // Cables count as neighbours even without an item capability on that side.
        if (neighborBE instanceof ITransporterCable) {
            return true;
        }

        if (neighborBE.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
            return true;
        }

        return neighborBE instanceof Container;
    }

    private ConnectionType getDefaultConnectionForNeighbor(BlockEntity neighborBE) {
        if (neighborBE instanceof RoutingEntity router) {
            // The offset points from the router to this cable, so side is the router face touching
            // it. For example, a cable at y 65 above a router at y 64 gives (0,1,0), which is UP,
            // and a face value of 2 there makes the cable INPUT.
            BlockPos offset = f_58858_.m_121996_(router.m_58899_());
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
        // States without the NORTH property give NONE for every side instead of failing on the
        // property lookup.
        if (!state.m_61138_(ZenithTransporterCableBlock.NORTH)) {
            return ConnectionType.NONE;
        }
        return state.m_61143_(getProperty(dir));
    }

    private void applyStateForSide(Direction dir, ConnectionType type) {
        if (f_58857_ == null) return;

        BlockState state = f_58857_.m_8055_(f_58858_);

        // Writes only when the current state has the property, which keeps a replaced block safe
        // from writes.
        if (state.m_61138_(getProperty(dir))) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(getProperty(dir), type), 3);
        }
    }

    public static Property<ConnectionType> getProperty(Direction dir) {
        // Maps each direction to the block property of the same name, with the axis and sign
        // choosing among the six.
        return switch (dir.m_122434_()) {
            case X -> (dir.m_122421_() == Direction.AxisDirection.POSITIVE) ? ZenithTransporterCableBlock.EAST : ZenithTransporterCableBlock.WEST;
            case Y -> (dir.m_122421_() == Direction.AxisDirection.POSITIVE) ? ZenithTransporterCableBlock.UP : ZenithTransporterCableBlock.DOWN;
            case Z -> (dir.m_122421_() == Direction.AxisDirection.POSITIVE) ? ZenithTransporterCableBlock.SOUTH : ZenithTransporterCableBlock.NORTH;
        };
    }

    // --- NBT ---

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        for (Direction dir : Direction.values()) {
            // Modes are stored by enum name, so renaming a ConnectionType constant turns old saves
            // into NONE on load.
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
                    // An unknown name falls back to NONE, and a missing key keeps the mode taken
                    // from the block state.
                    connections.put(dir, ConnectionType.valueOf(tag.m_128461_(connKey)));
                } catch (IllegalArgumentException ignored) {
                    connections.put(dir, ConnectionType.NONE);
                }
            }

            if (tag.m_128441_(forcedKey)) {
                // A missing forced key leaves that side's forced flag unchanged.
                if (tag.m_128471_(forcedKey)) {
                    forcedDisconnects.add(dir);
                } else {
                    forcedDisconnects.remove(dir);
                }
            }
        }
    }
}
