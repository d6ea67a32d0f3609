/*
 * Keeps one void-tier cable's six sides in step with its neighbours, its block state and the
 * energy network manager. updateConnections rebuilds every side from what sits next to it, and
 * cycleConnection switches one side by hand. A manual NONE is recorded as forced so that later
 * rebuilds leave it off. Both methods report to the manager after the state changes. The side
 * types and forced flags are saved and restored per side, and energy is exposed on all sides.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.block.custom.VoidCableBlock;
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

/**
 * The void tier energy cable, between the basic and darklight tiers. Like its siblings it keeps a
 * connection type and a forced-disconnect flag for each side, mirrors the types into the block
 * state, and reports changes to the energy network manager.
 */
public class CableBlockEntity extends BlockEntity implements IEnergyCable {

    /**
     * The storage is built around this entity and handed out through energyCap.
     */
    private final CableEnergyStorage energy = new CableEnergyStorage(this);
    private final LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);

    /**
     * Holds the side types; the constructor seeds all six with NONE, and a saved tag may overwrite
     * them.
     */
    private final Map<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);
    /**
     * Holds the sides switched off by hand; updateConnections keeps these at NONE while a
     * neighbour remains.
     */
    private final Set<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);

    /**
     * One hundred times the basic cable.
     */
    private static final long CABLE_CAPACITY = 100_000L;

    public CableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CABLE_BE.get(), pos, state);
        for (Direction dir : Direction.values()) connections.put(dir, ConnectionType.NONE);
    }

    @Override public long getCableCapacity() { return CABLE_CAPACITY; }

    @Override public ConnectionType getConnectionType(Direction dir) { return connections.getOrDefault(dir, ConnectionType.NONE); }
    @Override public void setConnectionType(Direction dir, ConnectionType t) {
        connections.put(dir, t);
        // Only marks the entity for saving; unlike cycleConnection, it leaves the block state and
        // neighbours untouched.
        m_6596_();
    }
    @Override public boolean isForcedDisconnected(Direction dir) { return forcedDisconnects.contains(dir); }

    @Override
    public void cycleConnection(Direction dir) {
        ConnectionType current = getConnectionType(dir);
        ConnectionType next = current.getNext();
        connections.put(dir, next);
        // A side cycled to NONE is remembered as forced, so the next updateConnections does not
        // turn it back to INPUT_OUTPUT.
        if (next == ConnectionType.NONE) forcedDisconnects.add(dir);
        else forcedDisconnects.remove(dir);

        // On the client, only the in-memory side changes.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            applyStateForSide(dir, next);
            m_6596_();

            // The neighbour rereads its own sides here, so it sees this forced flag and drops its
            // matching side too; only the six listed cable entity types get refreshed.
            BlockEntity neighborBE = f_58857_.m_7702_(f_58858_.m_121945_(dir));
            if (neighborBE instanceof CableBlockEntity be) be.updateConnections();
            else if (neighborBE instanceof BasicCableBlockEntity be) be.updateConnections();
            else if (neighborBE instanceof DarklightCableBlockEntity be) be.updateConnections();
            else if (neighborBE instanceof NovaCableBlockEntity be) be.updateConnections();
            else if (neighborBE instanceof ZenithCableBlockEntity be) be.updateConnections();
            else if (neighborBE instanceof ChaosCableBlockEntity be) be.updateConnections();

            if (f_58857_ instanceof ServerLevel serverLevel) {
                // The manager is told last, once both cables hold their new states.
                EnergyNetworkSavedData.get(serverLevel).getManager()
                        .onCableConnectionsChanged(serverLevel, f_58858_);
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ == null || f_58857_.f_46443_) return;

        // The sides are settled before the manager registers the cable.
        updateConnections();

        if (f_58857_ instanceof ServerLevel serverLevel) {
            EnergyNetworkSavedData.get(serverLevel).getManager()
                    .onCablePlaced(serverLevel, f_58858_);
        }
    }

    public void updateConnections() {
        if (f_58857_ == null || f_58857_.f_46443_) return;

        BlockState state = m_58900_();
        boolean changed = false;

        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = f_58858_.m_121945_(dir);
            BlockEntity neighborBE = f_58857_.m_7702_(neighborPos);
            // A side counts only if the neighbour is a cable or offers energy on the side facing
            // this cable.
            boolean hasPhysicalNeighbor = isValidPhysicalNeighbor(dir, neighborBE);

            boolean blockedByThisSide = forcedDisconnects.contains(dir);
            boolean blockedByNeighborSide = false;

            // A forced flag set on the neighbour's facing side also blocks this side.
            if (neighborBE instanceof IEnergyCable neighborCable)
                blockedByNeighborSide = neighborCable.isForcedDisconnected(dir.m_122424_());

            ConnectionType current = getConnectionType(dir);
            ConnectionType desired = current;

            // With nothing there, the forced flag is cleared, so a block placed there later
            // connects again.
            if (!hasPhysicalNeighbor) {
                desired = ConnectionType.NONE;
                forcedDisconnects.remove(dir);
            } else if (blockedByThisSide) {
                desired = ConnectionType.NONE;
            } else if (blockedByNeighborSide) {
                desired = ConnectionType.NONE;
            } else if (current == ConnectionType.NONE) {
                // A free side with a valid neighbour opens up, while a side already holding
                // another type keeps it. For example, with a battery to the east and no forced
                // flags, east goes from NONE to INPUT_OUTPUT.
                desired = ConnectionType.INPUT_OUTPUT;
            }

            if (current != desired) {
                connections.put(dir, desired);
                // Changes gather in a local state, so all six sides are written in one setBlock
                // call.
                state = state.m_61124_(getProperty(dir), desired);
                changed = true;
            }
        }

        if (changed) {
            // Flag 3 updates neighbours and sends the new state to clients.
            f_58857_.m_7731_(f_58858_, state, 3);
            m_6596_();
        }
    }

    private boolean isValidPhysicalNeighbor(Direction dir, BlockEntity neighborBE) {
        if (neighborBE == null) return false;
        if (neighborBE instanceof IEnergyCable) return true;
        return neighborBE.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).isPresent();
    }

    private void applyStateForSide(Direction dir, ConnectionType type) {
        if (f_58857_ == null) return;
        BlockState state = m_58900_();
        // Writes one side into the current block state; cycleConnection has already updated the
        // map.
        f_58857_.m_7731_(f_58858_, state.m_61124_(getProperty(dir), type), 3);
    }

    public static Property<ConnectionType> getProperty(Direction dir) {
        // Maps each side to VoidCableBlock's properties; the switch covers all six directions, so
        // no default case is needed.
        return switch (dir) {
            case NORTH -> VoidCableBlock.NORTH;
            case SOUTH -> VoidCableBlock.SOUTH;
            case EAST -> VoidCableBlock.EAST;
            case WEST -> VoidCableBlock.WEST;
            case UP -> VoidCableBlock.UP;
            case DOWN -> VoidCableBlock.DOWN;
        };
    }

    @Override @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Energy is offered on every side, including the null side, whatever that side's
        // connection type.
        if (cap == ForgeCapabilities.ENERGY) return energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating the optional lets its holders drop their reference to this storage.
        energyCap.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        for (Direction dir : Direction.values()) {
            // Writes entries for all six sides, including NONE and unforced ones.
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

            // A missing key keeps the current type, and an unknown name falls back to NONE.
            if (tag.m_128441_(connKey)) {
                try { connections.put(dir, ConnectionType.valueOf(tag.m_128461_(connKey))); }
                catch (IllegalArgumentException ignored) { connections.put(dir, ConnectionType.NONE); }
            }
            if (tag.m_128441_(forcedKey)) {
                // A stored false clears a flag that may have been set before this load.
                if (tag.m_128471_(forcedKey)) forcedDisconnects.add(dir);
                else forcedDisconnects.remove(dir);
            }
        }
    }
}
