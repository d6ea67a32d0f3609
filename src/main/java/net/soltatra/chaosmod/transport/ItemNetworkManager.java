/*
 * Keeps the item-transport graph of one ItemNetworkSavedData in step with cable events by queuing
 * them and rebuilding every network from scratch on the next tick. Placement, removal and
 * connection events only record a position with a present flag. tick first runs rebuildPending,
 * which gathers candidate cables, discards queued removals and flood-fills each connected group
 * into a newly created ItemNetwork. During the fill, adjacent inventories are recorded as inputs
 * or outputs according to the cable face's ConnectionType, and then each network that has cables
 * is ticked. While an upgrade is marked as in progress, events are ignored and rebuilds are held
 * back.
 */
package net.soltatra.chaosmod.transport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.soltatra.chaosmod.block.entity.BasicBatteryEntity;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.DarklightBatteryEntity;
import net.soltatra.chaosmod.block.entity.DarklightGeneratorEntity;
import net.soltatra.chaosmod.block.entity.NovaBatteryEntity;
import net.soltatra.chaosmod.block.entity.StellarBatteryEntity;
import net.soltatra.chaosmod.block.entity.StellarGeneratorEntity;
import net.soltatra.chaosmod.block.entity.VoidCoalGeneratorEntity;
import net.soltatra.chaosmod.block.entity.ZenithBatteryEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

public class ItemNetworkManager {
    /**
     * While this is true, queueChange drops events and rebuildPending returns without doing any
     * work. endCableUpgrade clears it and calls m_77762_ on the saved data, but it queues no
     * position.
     */
    private boolean upgrading = false;
    public void beginCableUpgrade() { upgrading = true; }
    public void endCableUpgrade(ServerLevel level, net.minecraft.core.BlockPos pos) {
        upgrading = false;
        data.m_77762_();
    }
    private final ItemNetworkSavedData data;
    /**
     * Holds the latest queued state for each position: true for present (placed or reconfigured)
     * and false for removed. A later event for the same position overwrites an earlier one.
     */
    private final java.util.Map<BlockPos, Boolean> pendingChanges = new java.util.HashMap<>();

    public ItemNetworkManager(ItemNetworkSavedData data) {
        this.data = data;
    }

    public void onCablePlaced(Level level, BlockPos pos) {
        queueChange(level, pos, true);
    }

    public void onCableRemoved(Level level, BlockPos pos) {
        queueChange(level, pos, false);
    }

    public void onCableConnectionsChanged(Level level, BlockPos pos) {
        queueChange(level, pos, true);
    }

    private void queueChange(Level level, BlockPos pos, boolean present) {
        // Events are recorded only when the level's f_46443_ flag is false. The key goes through
        // m_7949_, so repeated events at one position collapse to a single entry.
        if (!upgrading && !level.f_46443_) pendingChanges.put(pos.m_7949_(), present);
    }

    private void rebuildPending(ServerLevel level) {
        if (pendingChanges.isEmpty() || upgrading) return;

        // Copying and then clearing lets the rebuild work on a fixed snapshot of the queue.
        Map<BlockPos, Boolean> changes = new HashMap<>(pendingChanges);
        pendingChanges.clear();

        // Start from the existing graph, then add each changed position and its cable neighbors.
        Set<BlockPos> candidates = new HashSet<>();
        for (ItemNetwork net : data.getNetworks().values()) candidates.addAll(net.getCables());
        for (Map.Entry<BlockPos, Boolean> change : changes.entrySet()) {
            BlockPos target = change.getKey();
            if (change.getValue()) candidates.add(target);
            for (Direction dir : Direction.values()) {
                BlockPos neighbor = target.m_121945_(dir);
                if (level.m_46749_(neighbor) && level.m_7702_(neighbor) instanceof ITransporterCable) {
                    candidates.add(neighbor);
                }
            }
        }
        changes.forEach((pos, present) -> {
            // A queued removal wins over a neighbor scan that re-added the position.
            if (!present) candidates.remove(pos);
        });

        // Every network is discarded and grown again with new IDs from createNetwork, so network
        // IDs do not survive a rebuild. For example, three cables in a row with the middle one
        // removed give the candidates {first, last}; these are not neighbors, so two networks
        // result.
        data.getNetworks().clear();
        // Candidates whose position now holds no cable block entity are filtered out here.
        Set<BlockPos> validCables = new HashSet<>();
        for (BlockPos pos : candidates) {
            if (!level.m_46749_(pos)) continue;
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ITransporterCable) {
                validCables.add(pos);
            }
        }

        Set<BlockPos> visited = new HashSet<>();
        // Each cable not yet visited seeds a new network. The visited set is shared across all
        // fills, so every valid cable ends up in exactly one network.
        for (BlockPos startPos : validCables) {
            if (visited.contains(startPos)) continue;

            ItemNetwork newNet = data.createNetwork();
            floodFill(level, startPos, newNet, visited, validCables);
        }
        data.m_77762_();
    }

    /**
     * Breadth-first walk from startPos. Positions are marked visited when they are enqueued, so
     * none is queued twice.
     */
    private void floodFill(Level level, BlockPos startPos, ItemNetwork network, Set<BlockPos> visited, Set<BlockPos> validCables) {
        Queue<BlockPos> queue = new ArrayDeque<>();
        queue.add(startPos);
        visited.add(startPos);

        while (!queue.isEmpty()) {
            BlockPos currentPos = queue.poll();
            BlockEntity currentBE = level.m_7702_(currentPos);
            if (currentBE instanceof ITransporterCable currentCable) {
                network.addCable(currentPos);
                scanConnections(level, currentPos, currentCable, network, visited, queue, validCables);
            }
        }
    }

    /**
     * For one cable, enqueues the neighbor cables it links to and registers each adjacent
     * non-cable inventory as an input, an output or both. Each entry is keyed by the machine
     * position and the cable position that reaches it.
     */
    private void scanConnections(Level level, BlockPos pos, ITransporterCable cable, ItemNetwork network, Set<BlockPos> visited, Queue<BlockPos> queue, Set<BlockPos> validCables) {
        for (Direction dir : Direction.values()) {
            BlockPos nextPos = pos.m_121945_(dir);
            if (!level.m_46749_(nextPos)) continue;
            BlockEntity neighborBE = level.m_7702_(nextPos);
            if (neighborBE instanceof ITransporterCable neighborCable) {
                // A neighbor cable that is not in validCables, such as one queued for removal, is
                // never joined.
                if (validCables.contains(nextPos) && !visited.contains(nextPos) && canCableConnectToCable(cable, neighborCable, dir)) {
                    visited.add(nextPos);
                    queue.add(nextPos);
                }
            } else if (neighborBE != null && !isForbiddenMachine(neighborBE)) {
                ConnectionType type = cable.getConnection(dir);
                if (type != ConnectionType.NONE && isInventory(level, neighborBE, dir)) {
                    // INPUT_OUTPUT passes both checks, so the same machine becomes both an input
                    // and an output.
                    if (type == ConnectionType.INPUT || type == ConnectionType.INPUT_OUTPUT) {
                        network.addInput(nextPos, pos);
                    }
                    if (type == ConnectionType.OUTPUT || type == ConnectionType.INPUT_OUTPUT) {
                        network.addOutput(nextPos, pos);
                    }
                }
            }
        }
    }

    /**
     * Both sides must agree: neither face may be forced disconnected and neither may be set to
     * NONE, so a single closed side breaks the link.
     */
    private boolean canCableConnectToCable(ITransporterCable cable, ITransporterCable neighborCable, Direction dir) {
        Direction opposite = dir.m_122424_();
        if (cable.isForcedDisconnected(dir)) return false;
        if (neighborCable.isForcedDisconnected(opposite)) return false;
        if (cable.getConnection(dir) == ConnectionType.NONE) return false;
        return neighborCable.getConnection(opposite) != ConnectionType.NONE;
    }

    private boolean isInventory(Level level, BlockEntity be, Direction dirFromCableToMachine) {
        // The capability is requested on the machine's face that points back at the cable. A
        // Container is accepted even without the capability.
        if (be.getCapability(ForgeCapabilities.ITEM_HANDLER, dirFromCableToMachine.m_122424_()).isPresent()) return true;
        return be instanceof Container;
    }

    private boolean isForbiddenMachine(BlockEntity be) {
        return be instanceof VoidCoalGeneratorEntity ||
               be instanceof DarklightGeneratorEntity ||
               be instanceof StellarGeneratorEntity ||
               be instanceof BasicBatteryEntity ||
               be instanceof StellarBatteryEntity ||
               be instanceof DarklightBatteryEntity ||
               be instanceof NovaBatteryEntity ||
               be instanceof ZenithBatteryEntity;
    }

    /**
     * Rebuilding first applies the events queued since the last tick before any items move.
     */
    public void tick(ServerLevel level) {
        rebuildPending(level);
        if (data.getNetworks().isEmpty()) return;
        
        // Iterate a copy of the values, since empty networks are removed from the map.
        ArrayList<ItemNetwork> activeNetworks = new ArrayList<>(data.getNetworks().values());
        for (ItemNetwork network : activeNetworks) {
            // A network with no cables is removed instead of ticked.
            if (network.getCables().isEmpty()) {
                data.removeNetwork(network.getId());
                continue;
            }
            network.tick(level);
        }
    }
}
