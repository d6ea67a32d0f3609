/*
 * Keeps, for each of the six faces of a cable block, a ConnectionType plus a set of faces the
 * player has forced off, and mirrors the types into the block state's per-face properties. A
 * CableEnergyStorage is exposed as the energy capability on every side. cycleConnection advances
 * one face to its next type, records a NONE result as forced, pushes the new state, asks a
 * neighbouring cable of any of five listed cable classes to recompute its links, and notifies the
 * level's energy network manager. updateConnections, run from onLoad and from neighbours, works
 * out each face from what sits next to it and from either side's forced flag. Both collections
 * persist as Conn_ and Forced_ keys per face.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.custom.ChaosCableBlock;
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

public class ChaosCableBlockEntity extends BlockEntity implements IEnergyCable {

    /**
     * Created eagerly and, unlike the machine entities, returned for every side, including null.
     */
    private final CableEnergyStorage energy = new CableEnergyStorage(this);
    private final LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);

    /**
     * The constructor fills all six faces with NONE, and getOrDefault covers any face still
     * missing.
     */
    private final Map<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);
    /**
     * Faces listed here stay NONE in updateConnections even when a valid neighbour is present, so
     * automatic linking does not undo a player's choice.
     */
    private final Set<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);

    // 10 Quadrillion FE Capacity
    private static final long CABLE_CAPACITY = 10000000000000000L;

    public ChaosCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHAOS_CABLE_BE.get(), pos, state);
        for (Direction d : Direction.values()) {
            connections.put(d, ConnectionType.NONE);
        }
    }

    @Override
    public long getCableCapacity() { return CABLE_CAPACITY; }

    @Override
    public ConnectionType getConnectionType(Direction dir) {
        return connections.getOrDefault(dir, ConnectionType.NONE);
    }

    @Override
    public void setConnectionType(Direction dir, ConnectionType type) {
        connections.put(dir, type);
        // Changes only the map and calls m_6596_; unlike cycleConnection, it leaves the block
        // state, forcedDisconnects and neighbours untouched.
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

        // The forced flag follows the new type: landing on NONE sets it, and any other type clears
        // it.
        if (next == ConnectionType.NONE) {
            forcedDisconnects.add(dir);
        } else {
            forcedDisconnects.remove(dir);
        }

        if (f_58857_ != null && !f_58857_.f_46443_) {
            applyStateForSide(dir, next);
            m_6596_();

            // A neighbouring cable's updateConnections reads this cable's forced flag for the face
            // pointing back, so cycling to NONE here also drops the neighbour's matching face to
            // NONE. Blocks other than the five listed cable classes are not refreshed.
            BlockEntity neighbor = f_58857_.m_7702_(f_58858_.m_121945_(dir));
            if (neighbor instanceof CableBlockEntity cb) cb.updateConnections();
            else if (neighbor instanceof DarklightCableBlockEntity db) db.updateConnections();
            else if (neighbor instanceof NovaCableBlockEntity nb) nb.updateConnections();
            else if (neighbor instanceof ChaosCableBlockEntity cc) cc.updateConnections();
            else if (neighbor instanceof BasicCableBlockEntity bb) bb.updateConnections();

            // Runs after the local map and state are already updated, so the manager sees the new
            // connections.
            if (f_58857_ instanceof ServerLevel serverLevel) {
                EnergyNetworkSavedData.get(serverLevel).getManager().onCableConnectionsChanged(serverLevel, f_58858_);
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Connections are recomputed before the cable is registered through onCablePlaced.
            updateConnections();
            if (f_58857_ instanceof ServerLevel serverLevel) {
                EnergyNetworkSavedData.get(serverLevel).getManager().onCablePlaced(serverLevel, f_58858_);
            }
        }
    }

    public void updateConnections() {
        if (f_58857_ == null || f_58857_.f_46443_) return;

        BlockState currentState = m_58900_();
        boolean anyChange = false;

        for (Direction dir : Direction.values()) {
            BlockEntity neighbor = f_58857_.m_7702_(f_58858_.m_121945_(dir));

            boolean validNeighbor = isValidPhysicalNeighbor(dir, neighbor);
            boolean iHaveBlock = forcedDisconnects.contains(dir);
            boolean theyHaveBlock = false;
            if (neighbor instanceof IEnergyCable otherCable) {
                // Reads the neighbour's forced flag for dir.m_122424_(), so a block set on either
                // side of a shared face disconnects it.
                theyHaveBlock = otherCable.isForcedDisconnected(dir.m_122424_());
            }

            // Example: a neighbour with an energy capability, no forced flag on either side and
            // current NONE gives INPUT_OUTPUT; a face already holding some other non-NONE type
            // keeps it, so a cycled choice survives recomputation.
            ConnectionType current = getConnectionType(dir);
            ConnectionType target = current;

            // With no usable neighbour the face becomes NONE and its forced flag is dropped, so a
            // later neighbour at that spot links automatically.
            if (!validNeighbor) {
                target = ConnectionType.NONE;
                forcedDisconnects.remove(dir); // Clean up stale blocks
            } else {
                if (iHaveBlock) target = ConnectionType.NONE;
                else if (theyHaveBlock) target = ConnectionType.NONE;
                else if (current == ConnectionType.NONE) target = ConnectionType.INPUT_OUTPUT;
            }

            if (current != target) {
                connections.put(dir, target);
                // State changes accumulate across all faces and are written once, with flag 3,
                // only when at least one face changed.
                currentState = currentState.m_61124_(getProperty(dir), target);
                anyChange = true;
            }
        }

        if (anyChange) {
            f_58857_.m_7731_(f_58858_, currentState, 3);
            m_6596_();
        }
    }

    /**
     * Any IEnergyCable counts regardless of its capabilities; any other block entity counts only
     * if it offers ENERGY for dir.m_122424_().
     */
    private boolean isValidPhysicalNeighbor(Direction dir, BlockEntity neighbor) {
        if (neighbor == null) return false;
        if (neighbor instanceof IEnergyCable) return true;
        return neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).isPresent();
    }

    private void applyStateForSide(Direction dir, ConnectionType type) {
        if (f_58857_ == null) return;
        BlockState state = m_58900_();
        f_58857_.m_7731_(f_58858_, state.m_61124_(getProperty(dir), type), 3);
    }

    /**
     * Maps each of the six Direction values to its ChaosCableBlock property; the default branch
     * runs only for a value not listed and then throws.
     */
    public static Property<ConnectionType> getProperty(Direction dir) {
        switch (dir) {
            case NORTH: return ChaosCableBlock.NORTH;
            case SOUTH: return ChaosCableBlock.SOUTH;
            case EAST:  return ChaosCableBlock.EAST;
            case WEST:  return ChaosCableBlock.WEST;
            case UP:    return ChaosCableBlock.UP;
            case DOWN:  return ChaosCableBlock.DOWN;
            default: throw new IncompatibleClassChangeError();
        }
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return energyCap.cast();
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
            // One string and one boolean per face, keyed by dir.m_122433_(); the string is the
            // enum constant's name.
            tag.m_128359_("Conn_" + dir.m_122433_(), getConnectionType(dir).name());
            tag.m_128379_("Forced_" + dir.m_122433_(), forcedDisconnects.contains(dir));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        for (Direction dir : Direction.values()) {
            String key = "Conn_" + dir.m_122433_();
            String forceKey = "Forced_" + dir.m_122433_();

            // Missing keys leave the current values (NONE and unforced after construction); an
            // unknown name makes valueOf throw IllegalArgumentException, which is caught and
            // stored as NONE.
            if (tag.m_128441_(key)) {
                try {
                    connections.put(dir, ConnectionType.valueOf(tag.m_128461_(key)));
                } catch (IllegalArgumentException e) {
                    connections.put(dir, ConnectionType.NONE);
                }
            }
            if (tag.m_128441_(forceKey)) {
                if (tag.m_128471_(forceKey)) forcedDisconnects.add(dir);
                else forcedDisconnects.remove(dir);
            }
        }
    }
}
