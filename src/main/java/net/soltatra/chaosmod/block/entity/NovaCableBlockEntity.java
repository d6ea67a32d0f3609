/*
 * Cable block entity that keeps a ConnectionType for each side, plus a set of sides forced off,
 * and exposes a CableEnergyStorage through the Forge ENERGY capability. updateConnections
 * recomputes every side from the neighboring block entities and from the forced flags on both
 * ends, then writes the matching block state properties once. cycleConnection steps one side,
 * rewrites that side's property, asks an adjacent cable of the five listed types to recompute, and
 * notifies the energy network manager. onLoad runs the same recompute and then registers the
 * position with the manager. Both side maps round-trip through a CompoundTag with one pair of keys
 * per direction.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.custom.NovaCableBlock;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import net.soltatra.chaosmod.energy.storage.CableEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NovaCableBlockEntity extends BlockEntity implements IEnergyCable {

    private final CableEnergyStorage energy = new CableEnergyStorage(this);
    /**
     * The lazy optional hands out the single energy instance above on every query until
     * invalidateCaps runs.
     */
    private final LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);
    private final Map<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);
    /**
     * Marks sides set to NONE on purpose, so updateConnections keeps them off even when a valid
     * neighbor is present. A side that is NONE only because it has no neighbor is not in this set.
     */
    private final Set<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);
    /**
     * Ten trillion is beyond int range, hence the long literal.
     */
    private static final long CABLE_CAPACITY = 10_000_000_000_000L;

    public NovaCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NOVA_CABLE_BE.get(), pos, state);
        // Every side starts as NONE, so the getOrDefault fallback in getConnectionType is only a
        // guard.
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

        // Choosing NONE makes the side sticky against the automatic reconnect in
        // updateConnections; any other type lifts that.
        if (type == ConnectionType.NONE) {
            forcedDisconnects.add(dir);
        } else {
            forcedDisconnects.remove(dir);
        }

        // Unlike cycleConnection, this changes only the map and the forced set; the block state
        // and the neighbors are left for a later updateConnections.
        this.m_6596_();
    }

    @Override
    public boolean isForcedDisconnected(Direction dir) {
        return forcedDisconnects.contains(dir);
    }

    @Override
    public void cycleConnection(Direction dir) {
        ConnectionType current = getConnectionType(dir);
        ConnectionType next = current.getNext();

        // The map and the forced set change before the early return below, so they update even
        // when f_58857_ is null or f_46443_ is set.
        connections.put(dir, next);

        if (next == ConnectionType.NONE) {
            forcedDisconnects.add(dir);
        } else {
            forcedDisconnects.remove(dir);
        }

        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        applyStateForSide(dir, next);
        this.m_6596_();

        // Refreshing the neighbor lets it see this side's new forced flag from its own end.
        BlockEntity neighborBE = this.f_58857_.m_7702_(this.f_58858_.m_121945_(dir));

        // The first matching type wins, and only these five block entity types are refreshed here.
        if (neighborBE instanceof CableBlockEntity neighborCable) {
            neighborCable.updateConnections();
        } else if (neighborBE instanceof DarklightCableBlockEntity neighborDarklightCable) {
            neighborDarklightCable.updateConnections();
        } else if (neighborBE instanceof NovaCableBlockEntity neighborNovaCable) {
            neighborNovaCable.updateConnections();
        } else if (neighborBE instanceof ZenithCableBlockEntity neighborZenithCable) {
            neighborZenithCable.updateConnections();
        } else if (neighborBE instanceof BasicCableBlockEntity neighborBasicCable) {
            neighborBasicCable.updateConnections();
        }

        // The manager is told only after both ends have updated their sides.
        if (this.f_58857_ instanceof ServerLevel serverLevel) {
            EnergyNetworkSavedData.get(serverLevel)
                    .getManager()
                    .onCableConnectionsChanged(serverLevel, this.f_58858_);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        updateConnections();

        // Registration follows the recompute, so the manager sees this cable's final sides.
        if (this.f_58857_ instanceof ServerLevel serverLevel) {
            EnergyNetworkSavedData.get(serverLevel)
                    .getManager()
                    .onCablePlaced(serverLevel, this.f_58858_);
        }
    }

    public void updateConnections() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        BlockState state = this.f_58857_.m_8055_(f_58858_);
        // Nothing is written when the stored state reports m_60795_.
        if (state.m_60795_()) {
            return;
        }

        boolean changed = false;

        for (Direction dir : Direction.values()) {
            BlockEntity neighborBE = this.f_58857_.m_7702_(f_58858_.m_121945_(dir));

            boolean hasPhysicalNeighbor = isValidPhysicalNeighbor(dir, neighborBE);
            boolean blockedByThisSide = forcedDisconnects.contains(dir);
            boolean blockedByNeighborSide = false;

            if (neighborBE instanceof IEnergyCable neighborCable) {
                blockedByNeighborSide = neighborCable.isForcedDisconnected(dir.m_122424_());
            }

            ConnectionType current = getConnectionType(dir);
            ConnectionType desired = current;

            // Precedence: a missing neighbor, then this side's forced flag, then the neighbor's
            // forced flag. Otherwise a NONE side becomes INPUT_OUTPUT and any other type is kept,
            // so an OUTPUT side stays OUTPUT.
            if (!hasPhysicalNeighbor) {
                desired = ConnectionType.NONE;
            } else if (blockedByThisSide) {
                desired = ConnectionType.NONE;
            } else if (blockedByNeighborSide) {
                desired = ConnectionType.NONE;
            } else if (current == ConnectionType.NONE) {
                desired = ConnectionType.INPUT_OUTPUT;
            }

            // Comparing with the block state property as well rewrites a state that drifted from
            // the map, even when the map value is unchanged.
            if (current != desired || state.m_61143_(getProperty(dir)) != desired) {
                connections.put(dir, desired);
                state = state.m_61124_(getProperty(dir), desired);
                changed = true;
            }
        }

        // All six sides are folded into one state, so there is a single m_7731_ write with flags 3
        // instead of one per side.
        if (changed) {
            this.f_58857_.m_7731_(f_58858_, state, 3);
            this.m_6596_();
        }
    }

    private boolean isValidPhysicalNeighbor(Direction dir, BlockEntity neighborBE) {
        if (neighborBE == null) {
            return false;
        }

        // Any IEnergyCable counts, whether or not it offers the capability on that face.
        if (neighborBE instanceof IEnergyCable) {
            return true;
        }

        return neighborBE.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).isPresent();
    }

    private void applyStateForSide(Direction dir, ConnectionType type) {
        if (this.f_58857_ == null) return;
        BlockState state = this.f_58857_.m_8055_(f_58858_);
        this.f_58857_.m_7731_(f_58858_, state.m_61124_(getProperty(dir), type), 3);
    }

    public static Property<ConnectionType> getProperty(Direction dir) {
        // The switch covers all six directions, so every side maps to one NovaCableBlock property.
        return switch (dir) {
            case NORTH -> NovaCableBlock.NORTH;
            case SOUTH -> NovaCableBlock.SOUTH;
            case EAST -> NovaCableBlock.EAST;
            case WEST -> NovaCableBlock.WEST;
            case UP -> NovaCableBlock.UP;
            case DOWN -> NovaCableBlock.DOWN;
        };
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same storage is returned for every side, including a null side.
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        energyCap.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        for (Direction dir : Direction.values()) {
            // Each side is stored as the enum name under "Conn_" plus m_122433_, with a boolean
            // under "Forced_".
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

            // A missing key keeps the current value. An unrecognised name falls back to NONE
            // without changing the forced flag.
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
