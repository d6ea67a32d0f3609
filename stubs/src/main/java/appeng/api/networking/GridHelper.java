// Stand-in for AE2's appeng.api.networking.GridHelper, written from chaosmod's calls.
package appeng.api.networking;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Finds grid nodes in the world: nodes a position exposes on a side, and node hosts (block entities). */
public final class GridHelper
{
    private static final Map<Level, Map<String, IGridNode>> EXPOSED = new WeakHashMap<>();

    private GridHelper() {}

    /** The node exposed by the block at pos on side, or null. */
    public static synchronized IGridNode getExposedNode(Level level, BlockPos pos, Direction side)
    {
        Map<String, IGridNode> map = EXPOSED.get(level);
        IGridNode node = map == null ? null : map.get(key(pos, side));
        if (node != null) return node;
        IInWorldGridNodeHost host = getNodeHost(level, pos);
        return host == null ? null : host.getGridNode(side);
    }

    /** The node host at pos: a block entity implementing it or offering the capability, or null. */
    public static IInWorldGridNodeHost getNodeHost(Level level, BlockPos pos)
    {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return null;
        if (be instanceof IInWorldGridNodeHost host) return host;
        return be.getCapability(appeng.capabilities.Capabilities.IN_WORLD_GRID_NODE_HOST, null).orElse(null);
    }

    /** Host-internal: make pos expose node on side (null removes). */
    public static synchronized void standinExpose(Level level, BlockPos pos, Direction side, IGridNode node)
    {
        Map<String, IGridNode> map = EXPOSED.computeIfAbsent(level, l -> new ConcurrentHashMap<>());
        if (node == null) map.remove(key(pos, side));
        else map.put(key(pos, side), node);
    }

    private static String key(BlockPos pos, Direction side)
    {
        return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_() + "," + side;
    }
}
