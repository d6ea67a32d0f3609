/*
 * Builds a breadth-first shortest route between two cable positions and sends it to nearby players
 * as a packet. path crosses between neighbours only when both sides report a connection other than
 * NONE and neither side is forced disconnected. It returns an empty list once more than 2048
 * positions have been discovered, or when the route would exceed 127 nodes. send ignores routes
 * shorter than 2 or longer than 128 nodes, so every route path returns is within what send
 * accepts.
 */
package net.soltatra.chaosmod.transport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.TransportItemS2CPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Builds bounded item-transit routes along cables and sends them to nearby players. */
public final class TransportVisuals {
    /** Finds a bounded shortest path through connected, loaded cables between two cable positions. */
    public static List<BlockPos> path(ServerLevel level, Set<BlockPos> cables, BlockPos start, BlockPos end) {
        if (!cables.contains(start) || !cables.contains(end)) return List.of();
        var previous = new HashMap<BlockPos, BlockPos>();
        var queue = new ArrayDeque<BlockPos>();
        // Marks start as visited, so it is never queued again.
        previous.put(start, start);
        queue.add(start);

        // The bound counts discovered positions, not dequeued ones, so the search can stop with
        // entries still queued.
        while (!queue.isEmpty() && previous.size() <= 2048) {
            BlockPos pos = queue.remove();
            if (pos.equals(end)) {
                var route = new ArrayList<BlockPos>();
                BlockPos at = end;
                while (true) {
                    route.add(at);
                    if (at.equals(start)) break;
                    // A route of up to 127 nodes survives: the check runs only after the start
                    // test, so the 127th node may still be start.
                    if (route.size() > 126) return List.of();
                    at = previous.get(at);
                }
                Collections.reverse(route);
                return List.copyOf(route);
            }
            // A position that is not loaded or no longer holds a cable is a dead end, even if it
            // was queued.
            if (!level.m_46749_(pos) || !(level.m_7702_(pos) instanceof ITransporterCable from)) continue;
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.m_121945_(dir);
                if (previous.containsKey(next) || !cables.contains(next) || !level.m_46749_(next)
                    || !(level.m_7702_(next) instanceof ITransporterCable to)) continue;
                // Both directions are checked, so a link that only one cable reports as connected
                // or not forced off is not crossed.
                if (from.getConnection(dir) == ConnectionType.NONE
                    || to.getConnection(dir.m_122424_()) == ConnectionType.NONE
                    || from.isForcedDisconnected(dir) || to.isForcedDisconnected(dir.m_122424_())) {
                    continue;
                }
                previous.put(next, pos);
                queue.add(next);
            }
        }
        return List.of();
    }

    /** Sends one item transit to players within 64 blocks of any route node. */
    public static void send(ServerLevel level, List<BlockPos> route, ItemStack stack) {
        if (route.size() < 2 || route.size() > 128) return;
        // Send only the item type, not the transferred stack.
        ItemStack icon = new ItemStack(stack.m_41720_());
        var packet = new TransportItemS2CPacket(level.m_46472_().m_135782_(), route, icon);
        for (ServerPlayer player : level.m_6907_()) {
            // 4096 is 64 squared, compared against each node's block centre to match the 64-block
            // radius.
            if (route.stream().anyMatch(p -> player.m_20275_(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5) < 4096)) {
                ModMessages.sendToPlayer(packet, player);
            }
        }
    }
}
