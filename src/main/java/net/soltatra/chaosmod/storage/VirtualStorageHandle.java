/*
 * Wraps a VirtualStorage as a network storage handle, applying an access mode and an optional key
 * filter to every query and transfer. Insert, extract, reserve and the counting methods return
 * zero, false or nothing when the mode forbids the direction or the filter rejects the key.
 * releaseReservation and consumeReserved pass straight through to the storage, so reservations
 * already granted can always be settled. Counts are merged into caller-supplied BigInteger maps so
 * that totals across several handles cannot overflow.
 */
package net.soltatra.chaosmod.storage;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/** Storage handle exposing a VirtualStorage under an access mode and an optional filter. */
public final class VirtualStorageHandle implements IStorageHandle {
    private final UUID storageId;
    private final VirtualStorage storage;
    private final StorageAccessMode mode;
    private final int priority;
    /**
     * A null filter accepts every key.
     */
    private final Predicate<ItemKey> filter;

    public VirtualStorageHandle(UUID storageId, VirtualStorage storage, StorageAccessMode mode, int priority, Predicate<ItemKey> filter) {
        this.storageId = storageId;
        this.storage = storage;
        this.mode = mode;
        this.priority = priority;
        this.filter = filter;
    }

    public VirtualStorage getStorage() {
        return storage;
    }

    @Override
    public String logicalId() {
        // The identifier is built from the storage id, so two handles over the same id share a
        // logical identity.
        return "dimensional:" + storageId;
    }

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public boolean isExternal() {
        return true;
    }

    @Override
    public boolean canInsert(ItemKey key) {
        return mode.allowInsert && (filter == null || filter.test(key));
    }

    @Override
    public boolean canExtract(ItemKey key) {
        return mode.allowExtract && (filter == null || filter.test(key));
    }

    @Override
    public long getTotal(ItemKey key) {
        // Totals are hidden entirely when extraction is not allowed, so insert-only storages
        // report nothing.
        if (!mode.allowExtract || (filter != null && !filter.test(key))) return 0;
        return storage.getCount(key);
    }

    @Override
    public long getAvailable(ItemKey key) {
        if (!mode.allowExtract || (filter != null && !filter.test(key))) return 0;
        return storage.getAvailable(key);
    }

    @Override
    public void collectAvailableCounts(Map<ItemKey, BigInteger> out) {
        // Adds this storage's available counts into a map shared with other handles, summing with
        // values already there.
        if (!mode.allowExtract) return;
        for (var e : storage.snapshotCounts().entrySet()) {
            ItemKey key = e.getKey();
            if (filter != null && !filter.test(key)) continue;
            // Reads each key's available amount, so reserved items are left out of this sum.
            long avail = storage.getAvailable(key);
            if (avail > 0) out.merge(key, BigInteger.valueOf(avail), BigInteger::add);
        }
    }

    @Override
    public void collectTotalCounts(Map<ItemKey, BigInteger> out) {
        if (!mode.allowExtract) return;
        for (var e : storage.snapshotCounts().entrySet()) {
            ItemKey key = e.getKey();
            if (filter != null && !filter.test(key)) continue;
            // Uses the raw stored count, including reserved items, unlike collectAvailableCounts.
            long count = e.getValue();
            if (count > 0) out.merge(key, BigInteger.valueOf(count), BigInteger::add);
        }
    }

    @Override
    public boolean reserve(ItemKey key, long amount) {
        // A reservation is refused unless this handle could extract the key.
        if (!canExtract(key)) return false;
        return storage.reserve(key, amount);
    }

    @Override
    public void releaseReservation(ItemKey key, long amount) {
        // No mode or filter check here, so a reservation can be released even after access rules
        // change.
        storage.releaseReservation(key, amount);
    }

    @Override
    public long consumeReserved(ItemKey key, long amount) {
        return storage.consumeReserved(key, amount);
    }

    @Override
    public long insert(ItemKey key, long amount, boolean simulate) {
        if (!canInsert(key)) return 0;
        return storage.insert(key, amount, simulate);
    }

    @Override
    public long extract(ItemKey key, long amount, boolean simulate) {
        if (!canExtract(key)) return 0;
        return storage.extract(key, amount, simulate);
    }
}
