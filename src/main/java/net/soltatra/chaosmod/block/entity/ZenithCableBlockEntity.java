/*
 * Keeps a connection mode for each side of a cable block entity and mirrors it into six
 * block-state properties. The modes live in connections and the sides the user cut live in
 * forcedDisconnects. On the server, updateConnections checks both against the neighbours.
 * cycleConnection steps one side to its next mode, then refreshes the neighbour cable and the
 * energy network manager. onLoad runs updateConnections before it registers the cable with that
 * manager. Both collections are saved to and restored from the tag for each direction, and energy
 * is exposed through one CableEnergyStorage.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import net.soltatra.chaosmod.energy.storage.CableEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZenithCableBlockEntity extends BlockEntity implements IEnergyCable {

    /**
     * A single storage instance serves every side, and the capability below wraps it lazily.
     */
    private final CableEnergyStorage energy = new CableEnergyStorage(this);
    private final LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);

    private final Map<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);
    /**
     * Sides the user cut by cycling to NONE. updateConnections keeps such a side at NONE until a
     * cycle moves it off NONE or its neighbour disappears.
     */
    private final Set<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);

    private static final long CABLE_CAPACITY = 100_000_000_000_000L;

    public ZenithCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ZENITH_CABLE_BE.get(), pos, state);
        for (Direction dir : Direction.values()) {
            connections.put(dir, ConnectionType.NONE);
        }
    }

    @Override
    public long getCableCapacity() {
        return CABLE_CAPACITY;
    }

    @Override
    public ConnectionType getConnectionType(Direction dir) {
        return connections.getOrDefault(dir, ConnectionType.NONE);
    }

    @Override
    public void setConnectionType(Direction dir, ConnectionType type) {
        connections.put(dir, type);
        m_6596_();
    }

    @Override
    public boolean isForcedDisconnected(Direction dir) {
        return forcedDisconnects.contains(dir);
    }

    @Override
    public void cycleConnection(Direction dir) {
        ConnectionType current = getConnectionType(dir);
        ConnectionType next = current.getNext();
        connections.put(dir, next);

        // Reaching NONE by cycling marks the side as forced, so the next updateConnections does
        // not reopen it as INPUT_OUTPUT.
        if (next == ConnectionType.NONE) {
            forcedDisconnects.add(dir);
        } else {
            forcedDisconnects.remove(dir);
        }

        // The map and flag changes above happen before this return, so they hold even when
        // f_58857_ is null or f_46443_ is set. Only the block state, the neighbour refresh and the
        // network update are skipped.
        if (f_58857_ == null || f_58857_.f_46443_) return;

        applyStateForSide(dir, next);
        m_6596_();

        // Each known cable type is refreshed so that the neighbour reads this side's forced flag
        // through isForcedDisconnected and drops its own link to NONE.
        BlockEntity neighborBE = f_58857_.m_7702_(f_58858_.m_121945_(dir));

        if (neighborBE instanceof CableBlockEntity neighborCable) {
            neighborCable.updateConnections();
        } else if (neighborBE instanceof net.soltatra.chaosmod.block.entity.DarklightCableBlockEntity neighborDarklight) {
            neighborDarklight.updateConnections();
        } else if (neighborBE instanceof net.soltatra.chaosmod.block.entity.NovaCableBlockEntity neighborNova) {
            neighborNova.updateConnections();
        } else if (neighborBE instanceof ZenithCableBlockEntity neighborZenith) {
            neighborZenith.updateConnections();
        } else if (neighborBE instanceof net.soltatra.chaosmod.block.entity.BasicCableBlockEntity neighborBasic) {
            neighborBasic.updateConnections();
        }

        // The network is updated from this position only after the state and the neighbours are
        // settled.
        if (f_58857_ instanceof ServerLevel serverLevel) {
            EnergyNetworkSavedData.get(serverLevel).getManager().onCableConnectionsChanged(serverLevel, f_58858_);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();

        if (f_58857_ == null || f_58857_.f_46443_) return;

        // Connections are settled before onCablePlaced, so the manager sees this cable's final
        // sides.
        updateConnections();

        if (f_58857_ instanceof ServerLevel serverLevel) {
            EnergyNetworkSavedData.get(serverLevel).getManager().onCablePlaced(serverLevel, f_58858_);
        }
    }

    public void updateConnections() {
        if (f_58857_ == null || f_58857_.f_46443_) return;

        // State changes are gathered across all six sides and written once through m_7731_ at the
        // end.
        BlockState state = m_58900_();
        boolean changed = false;

        for (Direction dir : Direction.values()) {
            BlockEntity neighborBE = f_58857_.m_7702_(f_58858_.m_121945_(dir));

            boolean hasPhysicalNeighbor = isValidPhysicalNeighbor(dir, neighborBE);

            boolean blockedByThisSide = forcedDisconnects.contains(dir);
            boolean blockedByNeighborSide = false;

            if (neighborBE instanceof IEnergyCable neighborCable) {
                blockedByNeighborSide = neighborCable.isForcedDisconnected(dir.m_122424_());
            }

            ConnectionType current = getConnectionType(dir);
            ConnectionType desired = current;

            // Order of checks: with no neighbour, the forced flag is cleared and the side set to
            // NONE. A forced flag on either side gives NONE. An unforced NONE with a neighbour
            // becomes INPUT_OUTPUT. Any other mode is kept. Example: current NONE, neighbour
            // present and neither side forced gives INPUT_OUTPUT.
            if (!hasPhysicalNeighbor) {
                desired = ConnectionType.NONE;
                // Because the flag is cleared here, a neighbour placed later on this side
                // reconnects automatically.
                forcedDisconnects.remove(dir);
            } else if (blockedByThisSide) {
                desired = ConnectionType.NONE;
            } else if (blockedByNeighborSide) {
                desired = ConnectionType.NONE;
            } else if (current == ConnectionType.NONE) {
                desired = ConnectionType.INPUT_OUTPUT;
            }

            if (current != desired) {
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

    private boolean isValidPhysicalNeighbor(Direction dir, BlockEntity neighborBE) {
        // Cables count whether or not they expose energy. Other block entities count only if they
        // offer the ENERGY capability on the face m_122424_ of dir.
        if (neighborBE == null) return false;

        if (neighborBE instanceof IEnergyCable) {
            return true;
        }

        return neighborBE.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).isPresent();
    }

    private void applyStateForSide(Direction dir, ConnectionType type) {
        // Unlike updateConnections, this writes the state for one side at once, without comparing
        // it to the current value.
        if (f_58857_ == null) return;

        BlockState state = m_58900_();
        f_58857_.m_7731_(f_58858_, state.m_61124_(getProperty(dir), type), 3);
    }

    public static net.minecraft.world.level.block.state.properties.Property<ConnectionType> getProperty(Direction dir) {
        return switch (dir) {
            case NORTH -> net.soltatra.chaosmod.block.custom.ZenithCableBlock.NORTH;
            case SOUTH -> net.soltatra.chaosmod.block.custom.ZenithCableBlock.SOUTH;
            case EAST -> net.soltatra.chaosmod.block.custom.ZenithCableBlock.EAST;
            case WEST -> net.soltatra.chaosmod.block.custom.ZenithCableBlock.WEST;
            case UP -> net.soltatra.chaosmod.block.custom.ZenithCableBlock.UP;
            case DOWN -> net.soltatra.chaosmod.block.custom.ZenithCableBlock.DOWN;
        };
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same storage is returned for every side, null included, whatever that side's
        // connection mode.
        if (cap == ForgeCapabilities.ENERGY) return energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // This runs after super, so any LazyOptional handed out by getCapability is marked
        // invalid.
        energyCap.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        for (Direction dir : Direction.values()) {
            // Modes are stored by enum name, so a saved name that ConnectionType no longer has
            // loads as NONE.
            tag.m_128359_("Conn_" + dir.m_122433_(), getConnectionType(dir).name());
            tag.m_128379_("Forced_" + dir.m_122433_(), forcedDisconnects.contains(dir));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        for (Direction dir : Direction.values()) {
            String connKey = "Conn_" + dir.m_122433_();
            String forcedKey = "Forced_" + dir.m_122433_();

            // A missing key leaves the constructor's NONE in place, and an unknown name falls back
            // to NONE instead of failing the load.
            if (tag.m_128441_(connKey)) {
                try {
                    connections.put(dir, ConnectionType.valueOf(tag.m_128461_(connKey)));
                } catch (IllegalArgumentException e) {
                    connections.put(dir, ConnectionType.NONE);
                }
            }

            // An absent forced key leaves the set unchanged instead of clearing that side.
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
