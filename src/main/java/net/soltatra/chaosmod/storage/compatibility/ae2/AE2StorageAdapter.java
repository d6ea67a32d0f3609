/*
 * Wraps one AE2 grid and node as a storage handle; every read and write first checks that the node
 * is active and the network powered, and yields zero or does nothing when not. Counts come from
 * the storage service's cached inventory, limited to item keys with positive counts and passed
 * through the optional filter, while insert and extract go to the service's live MEStorage with an
 * empty action source. Reservations live only in this object's map and are subtracted from cached
 * totals; callers reserve first, then either consumeReserved or releaseReservation.
 */
package net.soltatra.chaosmod.storage.compatibility.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.soltatra.chaosmod.storage.IStorageHandle;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.StorageAccessMode;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Adapts an AE2 grid's storage service into a ChaosMod IStorageHandle.
 * Reservations are tracked locally against the grid's cached inventory.
 */
public class AE2StorageAdapter implements IStorageHandle {

    private final String logicalId;
    private final IGrid grid;
    private final IGridNode node;
    private final StorageAccessMode mode;
    private final int priority;
    @Nullable private final Predicate<ItemKey> filter;
    /**
     * Amount held back per key; entries are removed when they reach zero, so a missing key means
     * nothing is reserved.
     */
    private final Map<ItemKey, Long> reservations = new HashMap<>();

    public AE2StorageAdapter(String logicalId, IGrid grid, IGridNode node, StorageAccessMode mode, int priority, @Nullable Predicate<ItemKey> filter) {
        this.logicalId = logicalId;
        this.grid = grid;
        this.node = node;
        this.mode = mode;
        this.priority = priority;
        this.filter = filter;
    }

    /**
     * Checked on every call rather than at construction, so a grid that loses power or goes
     * offline later is treated as empty.
     */
    private boolean isGridOperational() {
        return node.isActive() && grid.getEnergyService().isNetworkPowered();
    }

    /**
     * Null here is what each caller turns into a zero result or an early return.
     */
    @Nullable
    private IStorageService storageService() {
        if (!isGridOperational()) return null;
        return grid.getStorageService();
    }

    @Override public String logicalId() { return logicalId; }
    @Override public int priority() { return priority; }
    @Override public boolean isExternal() { return true; }
    @Override public String sourceType() { return "Applied Energistics 2"; }
    @Override public String sourceDetail() { return isGridOperational() ? "ME Grid Connected" : "ME Grid Offline"; }

    /**
     * Counts only item keys with a positive count; the filter and access mode are not applied
     * here.
     */
    @Override
    public int storedTypeCount() {
        IStorageService svc = storageService();
        if (svc == null) return 0;
        int types = 0;
        for (Object2LongMap.Entry<AEKey> entry : svc.getCachedInventory()) {
            if (entry.getLongValue() > 0 && entry.getKey() instanceof AEItemKey) types++;
        }
        return types;
    }

    /**
     * The same rule as canExtract apart from the mode flag: a null or empty key, or one rejected
     * by the filter, is refused.
     */
    @Override
    public boolean canInsert(ItemKey key) {
        return mode.allowInsert && key != null && !key.isEmpty() && (filter == null || filter.test(key));
    }

    @Override
    public boolean canExtract(ItemKey key) {
        return mode.allowExtract && key != null && !key.isEmpty() && (filter == null || filter.test(key));
    }

    /**
     * The key goes through a one-item stack to become an AE2 key; null conversion gives 0, and
     * Math.max keeps a negative cached value from leaking out. Mode and filter are not checked.
     */
    @Override
    public long getTotal(ItemKey key) {
        if (key == null || key.isEmpty()) return 0;
        IStorageService svc = storageService();
        if (svc == null) return 0;
        AEItemKey aeKey = AEItemKey.of(key.toStack(1));
        if (aeKey == null) return 0;
        return Math.max(0, svc.getCachedInventory().get(aeKey));
    }

    /**
     * Total minus this handle's reservation, floored at zero: total 64 with 10 reserved gives 54;
     * if the grid drops to 5, the result is 0.
     */
    @Override
    public long getAvailable(ItemKey key) {
        if (!canExtract(key)) return 0;
        long total = getTotal(key);
        long res = reservations.getOrDefault(key, 0L);
        return Math.max(0, total - res);
    }

    /**
     * Sums into BigInteger so several handles reporting the same key cannot overflow a long;
     * nothing is added when the mode forbids extraction.
     */
    @Override
    public void collectAvailableCounts(Map<ItemKey, BigInteger> out) {
        if (!mode.allowExtract) return;
        IStorageService svc = storageService();
        if (svc == null) return;
        KeyCounter cached = svc.getCachedInventory();
        for (Object2LongMap.Entry<AEKey> entry : cached) {
            long count = entry.getLongValue();
            if (count <= 0) continue;
            if (!(entry.getKey() instanceof AEItemKey aeItem)) continue;
            ItemStack stack = aeItem.toStack(1);
            ItemKey ik = ItemKey.of(stack);
            if (ik.isEmpty()) continue;
            if (filter != null && !filter.test(ik)) continue;
            long avail = Math.max(0, count - reservations.getOrDefault(ik, 0L));
            if (avail <= 0) continue;
            out.merge(ik, BigInteger.valueOf(avail), BigInteger::add);
        }
    }

    /**
     * Same walk as collectAvailableCounts, but reservations and the extract flag are ignored, so
     * the full cached count is added.
     */
    @Override
    public void collectTotalCounts(Map<ItemKey, BigInteger> out) {
        IStorageService svc = storageService();
        if (svc == null) return;
        KeyCounter cached = svc.getCachedInventory();
        for (Object2LongMap.Entry<AEKey> entry : cached) {
            long count = entry.getLongValue();
            if (count <= 0) continue;
            if (!(entry.getKey() instanceof AEItemKey aeItem)) continue;
            ItemKey ik = ItemKey.of(aeItem.toStack(1));
            if (ik.isEmpty()) continue;
            if (filter != null && !filter.test(ik)) continue;
            out.merge(ik, BigInteger.valueOf(count), BigInteger::add);
        }
    }

    /**
     * A zero or negative amount succeeds without recording anything; otherwise the amount must fit
     * in getAvailable, e.g. 54 available and 60 requested fails and leaves the map unchanged.
     */
    @Override
    public boolean reserve(ItemKey key, long amount) {
        if (amount <= 0) return true;
        if (!canExtract(key)) return false;
        if (getAvailable(key) < amount) return false;
        reservations.merge(key, amount, Long::sum);
        return true;
    }

    /**
     * Clamped at zero: releasing 15 from a reservation of 10 removes the entry instead of going
     * negative.
     */
    @Override
    public void releaseReservation(ItemKey key, long amount) {
        if (amount <= 0 || key == null) return;
        long cur = reservations.getOrDefault(key, 0L);
        long next = Math.max(0, cur - amount);
        if (next == 0) reservations.remove(key);
        else reservations.put(key, next);
    }

    /**
     * Releases min(amount, reserved), e.g. 4 of a reserved 10 leaving 6, then performs a real
     * extract of amount and returns what the grid actually handed over.
     */
    @Override
    public long consumeReserved(ItemKey key, long amount) {
        if (amount <= 0 || key == null) return 0;
        long res = reservations.getOrDefault(key, 0L);
        long toConsume = Math.min(amount, res);
        releaseReservation(key, toConsume);
        return extract(key, amount, false);
    }

    /**
     * Actionable.ofSimulate turns the boolean into AE2's mode; the return is the amount the grid
     * accepted.
     */
    @Override
    public long insert(ItemKey key, long amount, boolean simulate) {
        if (amount <= 0 || !canInsert(key)) return 0;
        IStorageService svc = storageService();
        if (svc == null) return 0;
        AEItemKey aeKey = AEItemKey.of(key.toStack(1));
        if (aeKey == null) return 0;
        MEStorage inv = svc.getInventory();
        return inv.insert(aeKey, amount, Actionable.ofSimulate(simulate), IActionSource.empty());
    }

    /**
     * Mirrors insert, returning the amount the grid actually removed or would remove when
     * simulating.
     */
    @Override
    public long extract(ItemKey key, long amount, boolean simulate) {
        if (amount <= 0 || !canExtract(key)) return 0;
        IStorageService svc = storageService();
        if (svc == null) return 0;
        AEItemKey aeKey = AEItemKey.of(key.toStack(1));
        if (aeKey == null) return 0;
        MEStorage inv = svc.getInventory();
        return inv.extract(aeKey, amount, Actionable.ofSimulate(simulate), IActionSource.empty());
    }
}
