/*
 * Tracks how each of the six sides of a cable connects and offers one energy storage through the
 * Forge energy capability. The connections map holds a ConnectionType per side, and
 * forcedDisconnects records the sides a player cycled to NONE. updateConnections rebuilds every
 * side from its neighbours, and a forced flag on either this side or the neighbour's matching side
 * overrides the neighbours. cycleConnection steps one side by hand, then refreshes the
 * neighbouring cable and notifies the energy network manager. Both collections are saved to NBT
 * under per-direction Conn_ and Forced_ keys.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.custom.DarklightCableBlock;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import net.soltatra.chaosmod.energy.storage.CableEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DarklightCableBlockEntity extends BlockEntity implements IEnergyCable {

    private final CableEnergyStorage energy = new CableEnergyStorage(this);
    /**
     * Wraps the single storage instance, and getCapability returns it for every side, so all sides
     * share one buffer whatever their connection type.
     */
    private final LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);

    private final Map<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);
    /**
     * Sides enter this set only when cycleConnection lands on NONE, and leave it when cycled to
     * another type or when updateConnections finds no neighbour there.
     */
    private final Set<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);

    private static final long CABLE_CAPACITY = 100_000_000L;

    public DarklightCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DARKLIGHT_CABLE_BE.get(), pos, state);
        for (Direction dir : Direction.values()) {
            this.connections.put(dir, ConnectionType.NONE);
        }
    }

    @Override public long getCableCapacity() { return CABLE_CAPACITY; }

    @Override public ConnectionType getConnectionType(Direction dir) { return this.connections.getOrDefault(dir, ConnectionType.NONE); }
    
    @Override 
    public void setConnectionType(Direction dir, ConnectionType type) { 
        // Changes only the map, not the block state or forcedDisconnects, so the block state
        // property can differ from the map until something rewrites it.
        this.connections.put(dir, type); 
        this.m_6596_(); 
    }
    
    @Override public boolean isForcedDisconnected(Direction dir) { return forcedDisconnects.contains(dir); }

    @Override
    public void cycleConnection(Direction dir) {
        ConnectionType current = getConnectionType(dir);
        ConnectionType next = current.getNext();
        
        this.connections.put(dir, next);
        // Cycling to NONE marks the side as deliberately disconnected
        if (next == ConnectionType.NONE) {
            this.forcedDisconnects.add(dir);
        } else {
            this.forcedDisconnects.remove(dir);
        }

        // The block state, the neighbour and the network are updated only when f_58857_ is set and
        // f_46443_ is false; otherwise only the two collections change.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            applyStateForSide(dir, next);
            m_6596_();
            
            // When the neighbour is another DarklightCableBlockEntity, its recompute reads this
            // side through isForcedDisconnected and sets its own matching side to NONE too.
            BlockEntity neighborBE = f_58857_.m_7702_(f_58858_.m_121945_(dir));
            if (neighborBE instanceof CableBlockEntity be) be.updateConnections();
            else if (neighborBE instanceof DarklightCableBlockEntity be) be.updateConnections();
            else if (neighborBE instanceof NovaCableBlockEntity be) be.updateConnections();
            else if (neighborBE instanceof ZenithCableBlockEntity be) be.updateConnections();
            else if (neighborBE instanceof BasicCableBlockEntity be) be.updateConnections();

            // The network manager is notified last, after this side's state has been written and
            // the neighbour has recomputed.
            if (f_58857_ instanceof ServerLevel server) {
                EnergyNetworkSavedData.get(server).getManager().onCableConnectionsChanged(server, f_58858_);
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            updateConnections();
            if (this.f_58857_ instanceof ServerLevel serverLevel) {
                // A loaded cable first settles its sides, then registers its position with the
                // network manager.
                net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData.get(serverLevel).getManager().onCablePlaced(serverLevel, this.f_58858_);
            }
        }
    }

    public void updateConnections() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        
        BlockState state = this.m_58900_();
        boolean changed = false;

        // Rules are checked in order. With no usable neighbour the side becomes NONE and its
        // forced flag is cleared, so a neighbour placed later connects again. A forced flag on
        // either end gives NONE. A NONE side facing a neighbour becomes INPUT_OUTPUT. Any other
        // current type is kept as it is.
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

            if (!hasPhysicalNeighbor) {
                desired = ConnectionType.NONE;
                forcedDisconnects.remove(dir);
            } else if (blockedByThisSide) {
                desired = ConnectionType.NONE;
            } else if (blockedByNeighborSide) {
                desired = ConnectionType.NONE;
            } else if (current == ConnectionType.NONE) {
                desired = ConnectionType.INPUT_OUTPUT; 
            }

            // Changes from all six sides build up in one BlockState, which is written once with
            // flag 3 only if at least one side changed.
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

    /**
     * Any IEnergyCable counts without a capability check; other block entities must offer ENERGY
     * on the side given by dir.m_122424_().
     */
    private boolean isValidPhysicalNeighbor(Direction dir, BlockEntity neighborBE) {
        if (neighborBE == null) return false;
        if (neighborBE instanceof IEnergyCable) return true; // Found a valid cable
        return neighborBE.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).isPresent();
    }

    /**
     * Writes a single side's property right away, without the neighbour checks that
     * updateConnections performs.
     */
    private void applyStateForSide(Direction dir, ConnectionType type) {
        if (f_58857_ == null) return;
        
        BlockState state = this.m_58900_();
        f_58857_.m_7731_(f_58858_, state.m_61124_(getProperty(dir), type), 3);
    }

    public static net.minecraft.world.level.block.state.properties.Property<ConnectionType> getProperty(Direction dir) {
        // The switch covers all six Direction constants, so each side maps to exactly one
        // DarklightCableBlock property.
        return switch (dir) {
            case NORTH -> DarklightCableBlock.NORTH;
            case SOUTH -> DarklightCableBlock.SOUTH;
            case EAST -> DarklightCableBlock.EAST;
            case WEST -> DarklightCableBlock.WEST;
            case UP -> DarklightCableBlock.UP;
            case DOWN -> DarklightCableBlock.DOWN;
        };
    }

    @Override
    public @NotNull <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(@NotNull net.minecraftforge.common.capabilities.Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return energyCap.cast();
        return super.getCapability(cap, side);
    }
    @Override
    public void invalidateCaps() { super.invalidateCaps(); energyCap.invalidate(); }

    @Override
    protected void m_183515_(net.minecraft.nbt.CompoundTag tag) {
        super.m_183515_(tag);
        for (Direction dir : Direction.values()) {
            // Stores the enum name() so the load method can turn it back with valueOf.
            tag.m_128359_("Conn_" + dir.m_122433_(), getConnectionType(dir).name());
            tag.m_128379_("Forced_" + dir.m_122433_(), forcedDisconnects.contains(dir));
        }
    }

    @Override
    public void m_142466_(net.minecraft.nbt.CompoundTag tag) {
        super.m_142466_(tag);
        for (Direction dir : Direction.values()) {
            String connKey = "Conn_" + dir.m_122433_();
            String forcedKey = "Forced_" + dir.m_122433_();
            
            // A missing key keeps the NONE default from the constructor, and an unrecognised name
            // also falls back to NONE.
            if (tag.m_128441_(connKey)) {
                try { connections.put(dir, ConnectionType.valueOf(tag.m_128461_(connKey))); } 
                catch (IllegalArgumentException e) { connections.put(dir, ConnectionType.NONE); }
            }
            // A missing Forced_ key leaves that side's flag untouched.
            if (tag.m_128441_(forcedKey)) {
                if (tag.m_128471_(forcedKey)) forcedDisconnects.add(dir);
                else forcedDisconnects.remove(dir);
            }
        }
    }
}
