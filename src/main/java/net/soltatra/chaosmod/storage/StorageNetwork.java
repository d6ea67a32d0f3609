/*
 * Lets a block at a fixed origin reach item storage through an adjacent receiver.
 * findAdjacentReceiver scans the six neighbours, and resolveExternalHandles asks that receiver for
 * its network's handles and caches them. getAvailableCount, insert and extract then combine those
 * handles with an optional internal handle. The cache is tied to a per-level epoch counter held in
 * a static weak map, and invalidateNear bumps that counter for a whole level so every network
 * instance in it re-resolves on its next lookup. collectDiagnostics reads the saved wireless
 * network record directly, without the cache, to build a per-device status report with item
 * totals.
 */
package net.soltatra.chaosmod.storage;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Direction-free storage network.
 *
 * A block physically touching a Void Station Rx resolves provider blocks
 * from that receiver's wireless network channel. No cables and no directional connection logic are required.
 */
public final class StorageNetwork {

    public enum Scope {
        ALL("all"),
        INTERNAL("internal"),
        EXTERNAL("external");

        public final String langKey;

        Scope(String langKey) {
            this.langKey = langKey;
        }

        /**
         * Cycles ALL, INTERNAL, EXTERNAL and back through the modulo; for example EXTERNAL has
         * ordinal 2, and (2 + 1) % 3 = 0 gives ALL.
         */
        public Scope next() {
            Scope[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * Only insert reads this: INTERNAL_FIRST fills internal then externals, EXTERNAL_FIRST fills
     * externals then internal, and EXTERNAL_ONLY never offers items to the internal handle;
     * extract ignores routing.
     */
    public enum OutputRouting {
        INTERNAL_FIRST,
        EXTERNAL_FIRST,
        EXTERNAL_ONLY
    }

    public record DeviceDiagnostic(String label, String role, InterfaceStatus status, int priority) {}

    public record NetworkDiagnostics(
            String networkName,
            int channel,
            InterfaceStatus receiverStatus,
            int totalTransmitters,
            int onlineTransmitters,
            long totalAvailableItems,
            long totalReservedItems,
            long virtualCapacity,
            List<DeviceDiagnostic> devices
    ) {
        /**
         * Returned when the level is not a server level or no receiver touches the origin.
         */
        public static final NetworkDiagnostics EMPTY = new NetworkDiagnostics("No Receiver", 0,
                InterfaceStatus.NO_COMPATIBLE_MACHINE, 0, 0, 0, 0, 0, List.of());
    }

    /**
     * Weak keys let unloaded levels be collected; a level with no entry reads as epoch 0.
     */
    private static final Map<Level, AtomicLong> LEVEL_EPOCHS = Collections.synchronizedMap(new WeakHashMap<>());

    private final BlockPos origin;
    /**
     * Epochs read as 0 or higher, so -1 never matches and forces a fresh resolve after
     * construction or invalidate().
     */
    private long cachedEpoch = -1L;
    private List<IStorageHandle> cachedHandles = List.of();

    public StorageNetwork(BlockPos origin) {
        // Stored as an immutable copy so a mutable position passed in cannot later shift the
        // origin.
        this.origin = origin.immutable();
    }

    /**
     * Invalidates all network caches in the given dimension.
     */
    public static void invalidateNear(Level level, BlockPos pos) {
        // The position is not used: every network cache in the whole level is invalidated at once.
        if (level == null || level.isClientSide) return;
        // A new counter starts at 1 and is incremented to 2, so it differs from the 0 that
        // networks saw before any entry existed.
        LEVEL_EPOCHS.computeIfAbsent(level, ignored -> new AtomicLong(1L)).incrementAndGet();
    }

    public void invalidate() {
        cachedEpoch = -1L;
        cachedHandles = List.of();
    }

    private long currentEpoch(Level level) {
        AtomicLong epoch = LEVEL_EPOCHS.get(level);
        return epoch == null ? 0L : epoch.get();
    }

    @Nullable
    public StorageInterfaceEntity findAdjacentReceiver(Level level) {
        if (level == null || level.isClientSide) return null;
        StorageInterfaceEntity offline = null;

        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = origin.relative(direction);
            if (!level.hasChunkAt(neighborPos)) continue;
            BlockEntity be = level.getBlockEntity(neighborPos);
            if (be instanceof StorageInterfaceEntity entity && entity.getRole() == StorageInterfaceEntity.Role.RECEIVER) {
                if (entity.isOnline()) return entity;
                if (offline == null) offline = entity;
            }
        }
        return offline;
    }

    public List<IStorageHandle> resolveExternalHandles(Level level) {
        if (!(level instanceof ServerLevel)) return List.of();

        long epoch = currentEpoch(level);
        // Only non-empty results count as cache hits, so a network that resolved nothing is
        // resolved again on every call even within the same epoch.
        if (cachedEpoch == epoch && cachedHandles != null && !cachedHandles.isEmpty()) {
            return cachedHandles;
        }

        StorageInterfaceEntity receiver = findAdjacentReceiver(level);
        // The empty list stored here is never reused as a hit, because the check above requires a
        // non-empty cache.
        if (receiver == null || !receiver.isOnline()) {
            cachedHandles = List.of();
            cachedEpoch = epoch;
            return cachedHandles;
        }

        // The order of this list decides which external handles insert and extract try first.
        List<IStorageHandle> handles = receiver.resolveNetworkHandles((ServerLevel) level);
        cachedHandles = handles;
        cachedEpoch = epoch;
        return handles;
    }

    /**
     * Goes through resolveExternalHandles, so it may resolve and refill the cache as a side
     * effect.
     */
    public int getConnectedCount(Level level) {
        return resolveExternalHandles(level).size();
    }

    public NetworkDiagnostics collectDiagnostics(Level level) {
        if (!(level instanceof ServerLevel serverLevel)) return NetworkDiagnostics.EMPTY;
        StorageInterfaceEntity receiver = findAdjacentReceiver(level);
        if (receiver == null) return NetworkDiagnostics.EMPTY;

        WirelessNetworkSavedData data = WirelessNetworkSavedData.get(serverLevel);
        WirelessNetworkSavedData.NetworkRecord network = data.getNetwork(receiver.getNetworkId());
        // A receiver whose network record is missing is still reported with its own name, channel
        // and status but zero totals.
        if (network == null) {
            return new NetworkDiagnostics(receiver.getNetworkName(), receiver.getChannel(), receiver.getStatus(), 0, 0, 0, 0, 0, List.of());
        }

        List<DeviceDiagnostic> devices = new ArrayList<>();
        int onlineTransmitters = 0;
        long available = 0;
        long reserved = 0;
        long capacity = 0;
        // The receiver is always the first device listed, with priority 0.
        devices.add(new DeviceDiagnostic("Void Station Rx", "Rx", receiver.getStatus(), 0));
        Set<String> seenLogicalStorages = new HashSet<>();
        Map<ItemKey, BigInteger> countBuffer = new HashMap<>();
        List<WirelessNetworkSavedData.TxRecord> orderedTransmitters = new ArrayList<>(network.transmitters.values());
        // Highest priority first; List.sort is stable, so equal priorities keep the map's
        // iteration order.
        orderedTransmitters.sort(Comparator.comparingInt((WirelessNetworkSavedData.TxRecord tx) -> tx.priority).reversed());

        for (WirelessNetworkSavedData.TxRecord tx : orderedTransmitters) {
            // A transmitter saved in another dimension is reported as a channel mismatch and never
            // counted as online.
            if (!tx.pos.dimension().equals(serverLevel.dimension())) {
                devices.add(new DeviceDiagnostic(tx.label, "Tx", InterfaceStatus.CHANNEL_MISMATCH, tx.priority));
                continue;
            }
            BlockPos pos = tx.pos.pos();
            if (!serverLevel.hasChunkAt(pos)) {
                devices.add(new DeviceDiagnostic(tx.label, "Tx", InterfaceStatus.CHUNK_UNLOADED, tx.priority));
                continue;
            }
            BlockEntity be = serverLevel.getBlockEntity(pos);
            if (!(be instanceof StorageInterfaceEntity tx2)) {
                devices.add(new DeviceDiagnostic(tx.label, "Tx", InterfaceStatus.INVENTORY_MISSING, tx.priority));
                continue;
            }
            // Catches a block at the saved position that is no longer a transmitter or has moved
            // to another channel.
            if (tx2.getRole() != StorageInterfaceEntity.Role.TRANSMITTER || tx2.getChannel() != receiver.getChannel()) {
                devices.add(new DeviceDiagnostic(tx2.getTargetName(), "Tx", InterfaceStatus.CHANNEL_MISMATCH, tx2.getPriority()));
                continue;
            }
            InterfaceStatus txStatus = tx2.getStatus();
            if (!tx2.isOnline()) {
                devices.add(new DeviceDiagnostic(tx2.getTargetName(), "Tx", txStatus, tx2.getPriority()));
                continue;
            }
            // Counted before the handle is resolved, so an online transmitter with a null handle
            // still counts as online.
            onlineTransmitters++;

            IStorageHandle handle = tx2.resolveHandle();
            if (handle != null) {
                // Several transmitters can point at one storage; the first by priority is counted
                // and later ones are flagged DUPLICATE_STORAGE_SOURCE with their items left out of
                // the totals.
                boolean uniqueStorage = seenLogicalStorages.add(handle.logicalId());
                String role = handle.sourceType();
                String label = handle.sourceDetail().isEmpty() ? tx2.getTargetName() : tx2.getTargetName() + " [" + handle.sourceDetail() + "]";
                devices.add(new DeviceDiagnostic(label, role, uniqueStorage ? txStatus : InterfaceStatus.DUPLICATE_STORAGE_SOURCE, tx2.getPriority()));

                // Count each underlying storage only once.
                if (uniqueStorage) {
                    // The buffer is shared across transmitters, so it is cleared to keep counts
                    // from the previous handle out.
                    countBuffer.clear();
                    handle.collectAvailableCounts(countBuffer);
                    // Each per-item count is capped at Long.MAX_VALUE before the saturating sum,
                    // so huge BigInteger counts cannot wrap.
                    for (BigInteger v : countBuffer.values()) available = saturatingAdd(available, v.min(BigInteger.valueOf(Long.MAX_VALUE)).longValue());
                    if (handle instanceof VirtualStorageHandle vsh) {
                        capacity = saturatingAdd(capacity, vsh.getStorage().getMaxCapacity());
                        long total = vsh.getStorage().getTotalCount();
                        long available2 = 0L;
                        // Re-sums this handle's counts alone; reserved is total minus available,
                        // floored at zero, for example a total of 100 with 70 available adds 30.
                        for (BigInteger v : countBuffer.values()) available2 = saturatingAdd(available2, v.min(BigInteger.valueOf(Long.MAX_VALUE)).longValue());
                        reserved = saturatingAdd(reserved, Math.max(0L, total - available2));
                    }
                }
            } else {
                devices.add(new DeviceDiagnostic(tx2.getTargetName(), "Tx", txStatus, tx2.getPriority()));
            }
        }

        // totalTransmitters counts every saved record, including mismatched, unloaded and missing
        // ones.
        return new NetworkDiagnostics(network.name, network.channel, receiver.getStatus(), network.transmitters.size(), onlineTransmitters,
                available, reserved, capacity, List.copyOf(devices));
    }

    private static long saturatingAdd(long a, long b) {
        // Clamps instead of wrapping for non-negative inputs: with a = MAX - 5 and b = 10, MAX - a
        // = 5 < 10, so the result is MAX.
        return Long.MAX_VALUE - a < b ? Long.MAX_VALUE : a + b;
    }

    public long getAvailableCount(Level level, @Nullable IStorageHandle internal, ItemKey key, Scope scope) {
        // A null or empty key, or a scope matching neither branch, yields 0.
        if (key == null || key.isEmpty()) return 0;
        long total = 0;

        if (scope == Scope.ALL || scope == Scope.INTERNAL) {
            if (internal != null) total += internal.getAvailable(key);
        }
        if (scope == Scope.ALL || scope == Scope.EXTERNAL) {
            for (IStorageHandle external : resolveExternalHandles(level)) {
                total = saturatingAdd(total, external.getAvailable(key));
            }
        }
        return total;
    }

    /**
     * Returns how much was placed, which may be less than amount; with simulate set, each handle
     * is only asked what it would take. Example: 64 items with INTERNAL_FIRST where internal takes
     * 40 leaves 24 offered to the external handles in order.
     */
    public long insert(Level level, @Nullable IStorageHandle internal, ItemKey key, long amount, boolean simulate, OutputRouting routing) {
        if (key == null || key.isEmpty() || amount <= 0) return 0;
        long remaining = amount;
        long inserted = 0;

        if (routing == OutputRouting.INTERNAL_FIRST && internal != null) {
            long done = internal.insert(key, remaining, simulate);
            inserted += done;
            remaining -= done;
        }
        if (remaining > 0) {
            for (IStorageHandle external : resolveExternalHandles(level)) {
                // Stops early once the remainder is placed, so later handles are not asked.
                if (remaining <= 0) break;
                long done = external.insert(key, remaining, simulate);
                inserted += done;
                remaining -= done;
            }
        }
        // Under EXTERNAL_FIRST the internal handle only gets what the externals refused.
        if (routing == OutputRouting.EXTERNAL_FIRST && remaining > 0 && internal != null) {
            long done = internal.insert(key, remaining, simulate);
            inserted += done;
        }
        return inserted;
    }

    /**
     * Always drains the internal handle before external ones, whatever routing inserts use;
     * returns the amount removed, possibly less than requested.
     */
    public long extract(Level level, @Nullable IStorageHandle internal, ItemKey key, long amount, boolean simulate) {
        if (key == null || key.isEmpty() || amount <= 0) return 0;
        long remaining = amount;
        long extracted = 0;

        if (internal != null) {
            long done = internal.extract(key, remaining, simulate);
            extracted += done;
            remaining -= done;
        }
        if (remaining > 0) {
            for (IStorageHandle external : resolveExternalHandles(level)) {
                if (remaining <= 0) break;
                long done = external.extract(key, remaining, simulate);
                extracted += done;
                remaining -= done;
            }
        }
        return extracted;
    }
}
