package net.soltatra.chaosmod.storage.compatibility.ae2;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.storage.MEStorage;
import appeng.capabilities.Capabilities;

import java.util.function.Predicate;

import net.soltatra.chaosmod.storage.DimensionalChestEntity;
import net.soltatra.chaosmod.storage.IStorageHandle;
import net.soltatra.chaosmod.storage.InterfaceStatus;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.StorageAccessMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/**
 * Static entry-point for AE2 compatibility: grid node lookup, status detection,
 * storage handle resolution and the chest storage capability.
 */
public final class AE2Integration {

    /**
     * Static utility holder; never instantiated.
     */
    private AE2Integration() {}

    /** Find a node adjacent to {@code targetPos} on {@code accessFace}, exposed publicly or via host. */
    @Nullable
    private static IGridNode findAdjacentNode(Level level, BlockPos targetPos, Direction accessFace, @Nullable BlockEntity targetBe) {
        // 1. Public exposed node.
        IGridNode exposed = GridHelper.getExposedNode(level, targetPos, accessFace);
        // An exposed node wins, so the host lookups below run only when the face exposes nothing.
        if (exposed != null) return exposed;

        // 2. Node host capability on the adjacent BlockEntity.
        if (targetBe != null) {
            // The capability is queried for accessFace only; an empty capability falls through to
            // the world lookup.
            var cap = targetBe.getCapability(Capabilities.IN_WORLD_GRID_NODE_HOST, accessFace);
            if (cap.isPresent()) {
                IInWorldGridNodeHost host = cap.orElse(null);
                if (host != null) {
                    IGridNode n = host.getGridNode(accessFace);
                    if (n != null) return n;
                }
            }
        }

        // 3. Last resort: ask the world for any node host at the position.
        IInWorldGridNodeHost host = GridHelper.getNodeHost(level, targetPos);
        if (host != null) {
            IGridNode n = host.getGridNode(accessFace);
            if (n != null) return n;
            // Try any direction on the host.
            for (Direction d : Direction.values()) {
                n = host.getGridNode(d);
                if (n != null) return n;
            }
        }
        return null;
    }

    /** Determine the interface status for an adjacent AE2 source. Returns null iff not AE2-detectable. */
    @Nullable
    public static InterfaceStatus detectTargetStatus(Level level, BlockPos targetPos, Direction accessFace, @Nullable BlockEntity targetBe) {
        IGridNode node = findAdjacentNode(level, targetPos, accessFace, targetBe);
        if (node == null) return null;
        IGrid grid = node.getGrid();
        // The order of checks decides the status: a missing grid wins over power, and power wins
        // over node activity. An unpowered grid reports INSUFFICIENT_NETWORK_POWER even when the
        // node is also inactive.
        if (grid == null) return InterfaceStatus.NO_CONNECTED_ME_GRID;
        if (!grid.getEnergyService().isNetworkPowered()) return InterfaceStatus.INSUFFICIENT_NETWORK_POWER;
        if (!node.isActive()) return InterfaceStatus.ME_NETWORK_OFFLINE;
        return InterfaceStatus.ONLINE;
    }

    /** Try to resolve an adjacent AE2 grid into an IStorageHandle. Returns null if not present/usable. */
    @Nullable
    public static IStorageHandle tryResolveHandle(Level level, BlockPos targetPos, Direction accessFace, @Nullable BlockEntity targetBe,
                                                  StorageAccessMode mode, int priority, @Nullable Predicate<ItemKey> filter) {
        IGridNode node = findAdjacentNode(level, targetPos, accessFace, targetBe);
        if (node == null) return null;
        IGrid grid = node.getGrid();
        // These are the same three conditions as detectTargetStatus, collapsed to null, so a
        // handle is only built for a source that would report ONLINE.
        if (grid == null || !node.isActive() || !grid.getEnergyService().isNetworkPowered()) return null;
        // The id combines a level-derived part with the grid's identity hash. Every node on the
        // same grid object in the same level yields the same id, e.g. "ae2:<level part>:12345".
        String logicalId = "ae2:" + level.m_46472_().m_135782_() + ":" + System.identityHashCode(grid);
        return new AE2StorageAdapter(logicalId, grid, node, mode, priority, filter);
    }

    /** Expose the ChaosChestMEStorage capability for a DimensionalChestEntity. */
    public static <T> LazyOptional<T> tryGetChestStorageCap(DimensionalChestEntity chest, Capability<T> cap) {
        // Capabilities are matched by identity. The unchecked cast below holds only because cap is
        // Capabilities.STORAGE.
        if (cap == Capabilities.STORAGE) {
            // A new wrapper is made on every call. The LazyOptional then hands out that one
            // instance.
            MEStorage storage = new ChaosChestMEStorage(chest);
            @SuppressWarnings("unchecked")
            T t = (T) storage;
            return LazyOptional.of(() -> t);
        }
        return LazyOptional.empty();
    }
}
