/*
 * Keeps one running count per ItemKey, with a cap on the total number of items stored and a
 * separate cap on how many different keys may be held. Insert, extract and consumeReserved update
 * the count map and the cached totalCount together, then call markDirty, which bumps the revision
 * and runs the optional listener. Reservations are stored in a second map and subtracted from
 * counts to give the available amount, so extraction never takes reserved items. queryPage builds
 * filtered, sorted pages for display, and save/load move the counts and limits to and from NBT.
 * The inner BulkItemHandler exposes the same storage as slots, ordered by key insertion order.
 */
package net.soltatra.chaosmod.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.soltatra.chaosmod.transport.IBulkStorageHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Virtual bulk storage that keeps one aggregate count per ItemKey.
 *
 * Capacity is measured in total stored items; the number of distinct keys is limited separately.
 */
public class VirtualStorage {
    /**
     * Ordering used by queryPage; each mode breaks ties on a second field so the order stays
     * stable.
     */
    public enum SortMode {
        COUNT_DESC,
        COUNT_ASC,
        NAME_ASC
    }

    /**
     * A snapshot of one key; available() floors at zero, so a reservation larger than the count
     * reads as 0 rather than a negative number.
     */
    public record StoredEntry(ItemKey key, long count, long reserved) {
        public long available() {
            return Math.max(0, count - reserved);
        }
    }

    /**
     * currentPage is the page index after clamping, which may differ from the one the caller asked
     * for.
     */
    public record PageResult(List<StoredEntry> entries, int totalMatchingTypes, int totalPages, int currentPage) {
    }

    /**
     * Keeps the display name computed during filtering so that sorting does not look it up again
     * for every comparison.
     */
    private record NamedEntry(StoredEntry entry, String name) {
    }

    /**
     * Insertion order defines slot order for keyAt. Keys are removed as soon as their count
     * reaches zero, so every stored value is positive.
     */
    private final Map<ItemKey, Long> entries = new LinkedHashMap<>();
    /**
     * Raw reservation amounts. These can exceed the current count, which is why getReserved caps
     * them.
     */
    private final Map<ItemKey, Long> reservations = new HashMap<>();
    /**
     * A read-only live view of entries handed out by snapshotCounts, not a copy, so it reflects
     * later changes.
     */
    private final Map<ItemKey, Long> countsView = Collections.unmodifiableMap(entries);

    /** Lazily built slot-to-key cache for BulkItemHandler; cleared when a key is added or removed. */
    private List<ItemKey> slotKeys;

    private long maxCapacity;
    private int maxTypes;
    /**
     * Cached sum of all entry counts, kept in step by insert, extract, consumeReserved and load,
     * so size queries do not iterate the map.
     */
    private long totalCount;
    /**
     * Incremented on every change and on load, so callers can detect updates by comparing values.
     */
    private long revision;

    /**
     * Optional callback run after each change that goes through markDirty; null means nobody is
     * notified.
     */
    private Runnable changeListener;

    /**
     * Negative limits are clamped to zero. A maxTypes of 0 rejects every new key.
     */
    public VirtualStorage(long maxCapacity, int maxTypes) {
        this.maxCapacity = Math.max(0, maxCapacity);
        this.maxTypes = Math.max(0, maxTypes);
    }

    public void setChangeListener(Runnable listener) {
        this.changeListener = listener;
    }

    private void markDirty() {
        revision++;
        if (changeListener != null) changeListener.run();
    }

    public long getRevision() {
        return revision;
    }

    public long getMaxCapacity() {
        return maxCapacity;
    }

    public int getMaxTypes() {
        return maxTypes;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public int getDistinctTypeCount() {
        return entries.size();
    }

    /**
     * Floors at zero because load can restore counts above the capacity stored in the same tag.
     */
    public long getRemainingCapacity() {
        return Math.max(0, maxCapacity - totalCount);
    }

    /**
     * Treats a non-positive cached total as empty even if the map still holds keys.
     */
    public boolean isEmpty() {
        return totalCount <= 0 || entries.isEmpty();
    }

    /**
     * Limits can only grow. Each value takes the larger of old and new, and the listener fires
     * only when at least one actually rises.
     */
    public void upgradeLimits(long newCapacity, int newMaxTypes) {
        if (newCapacity > maxCapacity || newMaxTypes > maxTypes) {
            maxCapacity = Math.max(maxCapacity, newCapacity);
            maxTypes = Math.max(maxTypes, newMaxTypes);
            markDirty();
        }
    }

    public long getCount(ItemKey key) {
        if (key == null || key.isEmpty()) return 0;
        return entries.getOrDefault(key, 0L);
    }

    public long getReserved(ItemKey key) {
        if (key == null || key.isEmpty()) return 0;
        // Caps the stored reservation at the current count. For example, a count of 5 with a
        // reservation of 8 reports 5 reserved.
        return Math.min(getCount(key), reservations.getOrDefault(key, 0L));
    }

    public long getAvailable(ItemKey key) {
        return Math.max(0, getCount(key) - getReserved(key));
    }

    /**
     * Inserts aggregate item-entry amounts. A single ItemKey does not require an extra
     * type slot when its key is already present, even if the physical amount is huge.
     */
    public long insert(ItemKey key, long amount, boolean simulate) {
        // Returns how much would fit (simulate) or how much was added. Zero means nothing was
        // accepted.
        if (key == null || key.isEmpty() || amount <= 0) return 0;
        long remainingCapacity = getRemainingCapacity();
        if (remainingCapacity <= 0) return 0;

        final Long existing = entries.get(key);
        // A new key needs a free type slot; an existing key can always take more up to the
        // capacity.
        if (existing == null && entries.size() >= maxTypes) return 0;

        final long current = existing == null ? 0L : existing;
        final long maxAddForLong = Long.MAX_VALUE - current;
        // Takes the smallest of request, free capacity and headroom before long overflow. With 100
        // free and a request of 300, 100 is accepted.
        final long accepted = Math.min(amount, Math.min(remainingCapacity, maxAddForLong));
        if (accepted <= 0) return 0;

        if (!simulate) {
            entries.put(key, current + accepted);
            // Adding a new key shifts the slot layout, so the slot cache must be rebuilt.
            if (existing == null) slotKeys = null;
            totalCount = safeAdd(totalCount, accepted);
            markDirty();
        }
        return accepted;
    }

    /** ItemHandler-compatible insert wrapper. Stack counts are still entry counts. */
    public ItemStack insertStack(ItemStack stack, boolean simulate) {
        if (stack == null || stack.m_41619_()) return ItemStack.f_41583_;
        ItemKey key = ItemKey.of(stack);
        // The value of m_41613_ is used both as the insert amount and to compute the leftover
        // below.
        long accepted = insert(key, stack.m_41613_(), simulate);
        if (accepted <= 0) return stack.m_41777_();
        // The int cast cannot overflow because accepted never exceeds the stack amount that was
        // requested.
        int leftover = stack.m_41613_() - (int) accepted;
        if (leftover <= 0) return ItemStack.f_41583_;
        return stack.m_255036_(leftover);
    }

    /** Extracts aggregate item-entry amounts, respecting reservations. */
    public long extract(ItemKey key, long amount, boolean simulate) {
        if (key == null || key.isEmpty() || amount <= 0) return 0;
        // Only unreserved items can be taken. With a count of 10 and 4 reserved, a request for 8
        // returns 6, leaving 4.
        long available = getAvailable(key);
        if (available <= 0) return 0;
        long taken = Math.min(amount, available);
        if (!simulate && taken > 0) {
            long current = entries.getOrDefault(key, 0L);
            long next = current - taken;
            // Removing the key also drops its reservation and invalidates the slot cache, because
            // slot indices after it shift.
            if (next <= 0) {
                entries.remove(key);
                reservations.remove(key);
                slotKeys = null;
            }
            else entries.put(key, next);
            totalCount = Math.max(0, totalCount - taken);
            markDirty();
        }
        return taken;
    }

    /** ItemHandler-compatible extract wrapper. The amount is capped at the item's max stack size. */
    public ItemStack extractStack(ItemKey key, int maxAmount, boolean simulate) {
        if (key == null || key.isEmpty() || maxAmount <= 0) return ItemStack.f_41583_;
        // Caps the request at the item's m_41459_ value so the returned single stack stays within
        // that bound.
        int capped = Math.min(maxAmount, key.item().m_41459_());
        long taken = extract(key, capped, simulate);
        if (taken <= 0) return ItemStack.f_41583_;
        return key.toStack((int) taken);
    }

    /**
     * Reserves aggregate item-entry counts.
     * These are not removed from storage but no longer count as available.
     */
    public boolean reserve(ItemKey key, long amount) {
        if (key == null || key.isEmpty() || amount <= 0) return false;
        long avail = getAvailable(key);
        // Fails without changing anything if the full amount is not available; partial
        // reservations are never made.
        if (avail < amount) return false;
        // Builds on the capped value from getReserved, so any stale excess above the count is
        // dropped when a new reservation is added.
        reservations.put(key, getReserved(key) + amount);
        return true;
    }

    public void releaseReservation(ItemKey key, long amount) {
        if (key == null || key.isEmpty() || amount <= 0) return;
        // Works on the raw stored reservation, not the capped one; releasing more than is held
        // simply removes the entry.
        long res = reservations.getOrDefault(key, 0L);
        long next = res - amount;
        if (next <= 0) reservations.remove(key);
        else reservations.put(key, next);
    }

    /**
     * Releases up to the requested amount from the reservation, then removes up to the same amount
     * from the count whether or not it was reserved. The return value is the number actually
     * removed from storage.
     */
    public long consumeReserved(ItemKey key, long amount) {
        if (key == null || key.isEmpty() || amount <= 0) return 0;
        long res = getReserved(key);
        long fromRes = Math.min(amount, res);
        if (fromRes > 0) releaseReservation(key, fromRes);

        long current = entries.getOrDefault(key, 0L);
        long taken = Math.min(amount, current);
        if (taken > 0) {
            long next = current - taken;
            if (next <= 0) {
                entries.remove(key);
                reservations.remove(key);
                slotKeys = null;
            }
            else entries.put(key, next);
            totalCount = Math.max(0, totalCount - taken);
            markDirty();
        }
        return taken;
    }

    public void clearAllReservations() {
        reservations.clear();
    }

    public Map<ItemKey, Long> snapshotCounts() {
        return countsView;
    }

    public PageResult queryPage(String search, SortMode sort, int page, int pageSize) {
        // A null or blank search matches everything; matching ignores case using the root locale.
        String q = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        List<NamedEntry> filtered = new ArrayList<>();
        for (Map.Entry<ItemKey, Long> e : entries.entrySet()) {
            ItemKey key = e.getKey();
            long count = e.getValue();
            if (count <= 0) continue;
            String displayName = key.representative().m_41786_().getString();
            if (!q.isEmpty()) {
                String regName = key.registryName().toLowerCase(Locale.ROOT);
                // A key matches when the query appears in either its display name or its registry
                // name.
                if (!displayName.toLowerCase(Locale.ROOT).contains(q) && !regName.contains(q)) continue;
            }
            filtered.add(new NamedEntry(new StoredEntry(key, count, getReserved(key)), displayName));
        }

        // Ties in COUNT_ASC and COUNT_DESC are broken by case-sensitive name. NAME_ASC ignores
        // case and puts larger counts first among equal names.
        Comparator<NamedEntry> compareCount = Comparator.comparingLong(a -> a.entry().count());
        Comparator<NamedEntry> comparator = switch (sort) {
            case COUNT_ASC -> compareCount.thenComparing(NamedEntry::name);
            case NAME_ASC ->
                Comparator.comparing(NamedEntry::name, String.CASE_INSENSITIVE_ORDER).thenComparing(compareCount.reversed());
            case COUNT_DESC -> compareCount.reversed().thenComparing(NamedEntry::name);
        };
        filtered.sort(comparator);

        int totalMatching = filtered.size();
        int safePageSize = Math.max(1, pageSize);
        // Ceiling division with at least one page. For example, 25 matches with a page size of 10
        // gives 3 pages.
        int totalPages = Math.max(1, (totalMatching + safePageSize - 1) / safePageSize);
        // Out-of-range pages are clamped. Asking for page 7 of 3 returns page 2, which covers
        // entries 20 to 25.
        int safePage = Math.max(0, Math.min(page, totalPages - 1));
        int from = safePage * safePageSize;
        int to = Math.min(totalMatching, from + safePageSize);
        List<StoredEntry> slice = from < to
            ? filtered.subList(from, to).stream().map(NamedEntry::entry).toList()
            : List.of();
        return new PageResult(slice, totalMatching, totalPages, safePage);
    }

    /**
     * Stores limits and non-empty counts as long values. Reservations are not saved, so they do
     * not survive a save/load cycle.
     */
    public CompoundTag save() {
        CompoundTag root = new CompoundTag();
        root.m_128356_("MaxCapacity", maxCapacity);
        root.m_128405_("MaxTypes", maxTypes);
        ListTag list = new ListTag();
        for (Map.Entry<ItemKey, Long> e : entries.entrySet()) {
            if (e.getValue() <= 0 || e.getKey().isEmpty()) continue;
            CompoundTag itemTag = e.getKey().serialize();
            itemTag.m_128356_("Count", e.getValue());
            list.add(itemTag);
        }
        root.m_128365_("Entries", list);
        return root;
    }

    /**
     * Clears all state first, so a null tag leaves an empty storage that keeps its current limits.
     */
    public void load(CompoundTag root) {
        entries.clear();
        reservations.clear();
        slotKeys = null;
        totalCount = 0;
        if (root == null) return;
        if (root.m_128441_("MaxCapacity")) maxCapacity = Math.max(0, root.m_128454_("MaxCapacity"));
        if (root.m_128441_("MaxTypes")) maxTypes = Math.max(0, root.m_128451_("MaxTypes"));

        // 10 is the compound tag type id
        ListTag list = root.m_128437_("Entries", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            ItemKey key = ItemKey.deserialize(tag);
            long count = tag.m_128454_("Count");
            if (key.isEmpty() || count <= 0) continue;
            // Duplicate keys in the list are merged by adding their counts, saturating at
            // Long.MAX_VALUE instead of wrapping.
            long prev = entries.getOrDefault(key, 0L);
            long merged = safeAdd(prev, count);
            entries.put(key, merged);
            totalCount = safeAdd(totalCount, count);
        }
        // Bumps the revision directly, without calling the change listener.
        revision++;
    }

    /**
     * Saturating addition: a result that would overflow is returned as Long.MAX_VALUE.
     */
    private static long safeAdd(long a, long b) {
        if (a > Long.MAX_VALUE - b) return Long.MAX_VALUE;
        return a + b;
    }

    // --- IItemHandler facade -----------------------------------------------

    /**
     * View the virtual storage as an {@link IItemHandler} for network insertion/extraction.
     * Slots 0..N-1 expose one stack per key, capped at the max stack size; one extra empty slot follows.
     */
    public IItemHandler asItemHandler() {
        // Each call returns a new handler, but every handler reads the same backing maps.
        return new BulkItemHandler();
    }

    /**
     * Slot-based view over this storage. Slot numbers only pick a key for reading or extraction;
     * insertion ignores them.
     */
    private final class BulkItemHandler implements IItemHandler, IBulkStorageHandler {
        @Override
        public int getSlots() {
            // The extra trailing slot is always empty, so callers always see a slot to insert
            // into.
            return entries.size() + 1;
        }

        @Override
        @NotNull
        public ItemStack getStackInSlot(int slot) {
            ItemKey key = keyAt(slot);
            if (key == null) return ItemStack.f_41583_;
            long avail = getAvailable(key);
            if (avail <= 0) return ItemStack.f_41583_;
            // Shows at most one stack's worth of the available amount, capped by the item's
            // m_41459_ value.
            return key.toStack((int) Math.min(key.item().m_41459_(), avail));
        }

        @Override
        @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // The slot index is ignored; the stack is routed to its key's aggregate count.
            return insertStack(stack, simulate);
        }

        @Override
        @NotNull
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (amount <= 0) return ItemStack.f_41583_;
            ItemKey key = keyAt(slot);
            if (key == null) return ItemStack.f_41583_;
            return extractStack(key, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            // A fixed value reported to callers; the real limit is the storage capacity enforced
            // by insert.
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            if (stack.m_41619_()) return false;
            if (getRemainingCapacity() <= 0) return false;
            ItemKey key = ItemKey.of(stack);
            // Repeats insert's capacity and type-slot checks without modifying anything.
            return entries.containsKey(key) || entries.size() < maxTypes;
        }

        @Override
        public List<ItemKey> getBulkKeys() {
            if (entries.isEmpty()) return List.of();
            // Returns a copy, so callers can change storage while iterating over the keys.
            return new ArrayList<>(entries.keySet());
        }

        @Override
        public long getBulkAvailable(ItemKey key) {
            return getAvailable(key);
        }

        @Override
        public long getBulkInsertable(ItemKey key, long maxAmount) {
            // Runs a simulated insert to report how much of maxAmount would fit.
            return insert(key, maxAmount, true);
        }

        @Override
        public long bulkExtract(ItemKey key, long maxAmount, boolean simulate) {
            return extract(key, maxAmount, simulate);
        }

        @Override
        public long bulkInsert(ItemKey key, long amount, boolean simulate) {
            return insert(key, amount, simulate);
        }
    }

    /** LinkedHashMap order changes only on insert/remove, slots stay stable between structural changes. */
    private ItemKey keyAt(int slot) {
        // Out-of-range slots, including the trailing empty slot, return null.
        if (slot < 0 || slot >= entries.size()) return null;
        if (slotKeys == null) slotKeys = new ArrayList<>(entries.keySet());
        return slotKeys.get(slot);
    }
}
