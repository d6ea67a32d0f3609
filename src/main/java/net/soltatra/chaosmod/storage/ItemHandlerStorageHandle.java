/*
 * Adapts a Forge IItemHandler to IStorageHandle by scanning its slots for counts, inserts and
 * extracts, gated by the access mode and an optional key filter. Reservations live only in a local
 * map that getAvailable, and everything built on it, subtract. They never touch the handler, so if
 * the inventory changes by other means a reservation can exceed what is there; getAvailable then
 * floors at zero.
 */
package net.soltatra.chaosmod.storage;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/**
 * Generic inventory adapter.
 *
 * All returned quantities are item amounts.
 * When simulate=true, the handler is only queried in simulation mode and no persistent mutation is performed.
 */
public final class ItemHandlerStorageHandle implements IStorageHandle {
    /**
     * Caps loop work per call: in insert every visited slot counts, so at most the first 256 slots
     * are tried; in extractInternal only slots holding the key count.
     */
    private static final int MAX_STACK_OPS_PER_CALL = 256;

    private final String logicalId;
    private final IItemHandler handler;
    private final StorageAccessMode mode;
    private final int priority;
    private final Predicate<ItemKey> filter;
    private final boolean external;

    /**
     * Logical reservations only (no physical extraction behavior).
     */
    private final Map<ItemKey, Long> logicalReservations = new HashMap<>();

    public ItemHandlerStorageHandle(String logicalId,
                                    IItemHandler handler,
                                    StorageAccessMode mode,
                                    int priority,
                                    Predicate<ItemKey> filter,
                                    boolean external) {
        this.logicalId = logicalId;
        this.handler = handler;
        this.mode = mode;
        this.priority = priority;
        this.filter = filter;
        this.external = external;
    }

    @Override
    public String logicalId() {
        return logicalId;
    }

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public boolean isExternal() {
        return external;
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
        // Reports 0 when the mode forbids extraction, for a null or empty key, or a key the filter
        // rejects.
        if (!mode.allowExtract || key == null || key.isEmpty()) return 0L;
        if (filter != null && !filter.test(key)) return 0L;

        long total = 0L;
        int slots = handler.getSlots();
        for (int i = 0; i < slots; i++) {
            ItemStack st = handler.getStackInSlot(i);
            if (st.m_41619_() || !key.matches(st)) continue;

            // Only count stacks the handler actually allows to be extracted.
            ItemStack sim = handler.extractItem(i, 1, true);
            if (sim.m_41619_()) continue;

            // Adds the slot's whole amount even though only one item was probed.
            total += st.m_41613_();
        }
        return total;
    }

    @Override
    public long getAvailable(ItemKey key) {
        // Example: 100 stored with 30 reserved gives 70; with 120 reserved it gives 0, not -20.
        long total = getTotal(key);
        long res = logicalReservations.getOrDefault(key, 0L);
        return Math.max(0L, total - res);
    }

    @Override
    public void collectAvailableCounts(Map<ItemKey, BigInteger> out) {
        if (!mode.allowExtract) return;

        // Aggregate per distinct key before subtracting reservations.
        Map<ItemKey, Long> local = new HashMap<>();
        int slots = handler.getSlots();
        for (int i = 0; i < slots; i++) {
            ItemStack st = handler.getStackInSlot(i);
            if (st.m_41619_()) continue;

            ItemKey key = ItemKey.of(st);
            if (filter != null && !filter.test(key)) continue;
            if (handler.extractItem(i, 1, true).m_41619_()) continue;
            local.merge(key, (long) st.m_41613_(), Long::sum);
        }

        // Example: two slots of 40 with 50 reserved give 80 - 50 = 30; subtracting per slot would
        // give 0 for each.
        for (Map.Entry<ItemKey, Long> e : local.entrySet()) {
            long avail = Math.max(0L, e.getValue() - logicalReservations.getOrDefault(e.getKey(), 0L));
            if (avail <= 0L) continue;
            // BigInteger sums across many sources cannot overflow a long; keys with nothing
            // available are left out.
            out.merge(e.getKey(), BigInteger.valueOf(avail), BigInteger::add);
        }
    }

    @Override
    public void collectTotalCounts(Map<ItemKey, BigInteger> out) {
        // Same scan and filters as collectAvailableCounts, but each slot merges straight into out
        // with no reservation subtraction.
        if (!mode.allowExtract) return;

        int slots = handler.getSlots();
        for (int i = 0; i < slots; i++) {
            ItemStack st = handler.getStackInSlot(i);
            if (st.m_41619_()) continue;

            ItemKey key = ItemKey.of(st);
            if (filter != null && !filter.test(key)) continue;
            if (handler.extractItem(i, 1, true).m_41619_()) continue;
            out.merge(key, BigInteger.valueOf(st.m_41613_()), BigInteger::add);
        }
    }

    @Override
    public boolean reserve(ItemKey key, long amount) {
        // All-or-nothing: with 70 available, reserving 80 fails and changes nothing.
        if (!canExtract(key) || amount <= 0L) return false;
        if (getAvailable(key) < amount) return false;
        logicalReservations.merge(key, amount, Long::sum);
        return true;
    }

    @Override
    public void releaseReservation(ItemKey key, long amount) {
        if (key == null || amount <= 0L) return;
        long cur = logicalReservations.getOrDefault(key, 0L);
        long next = cur - amount;
        // Entries at or below zero are removed, so releasing more than was reserved clears the key
        // instead of going negative.
        if (next <= 0L) {
            logicalReservations.remove(key);
        } else {
            logicalReservations.put(key, next);
        }
    }

    @Override
    public long consumeReserved(ItemKey key, long amount) {
        // The reservation drops by the full amount even when fewer items are taken, and
        // extractInternal does not consult reservations, unlike extract.
        if (key == null || key.isEmpty() || amount <= 0L) return 0L;

        // Drop the logical reservation first.
        releaseReservation(key, amount);

        // Then consume actual physical stock.
        return extractInternal(key, amount, false);
    }

    @Override
    public long insert(ItemKey key, long amount, boolean simulate) {
        // Each slot gets one offer of at most the stack limit from key.item(), and the handler's
        // leftover is subtracted. Example: 200 items with a limit of 64 offer 64, 64, 64, then 8,
        // stopping early if slots run out.
        if (!canInsert(key) || key == null || key.isEmpty() || amount <= 0L) return 0L;

        int maxStack = key.item().m_41459_();
        long remaining = amount;
        long accepted = 0L;

        int slots = handler.getSlots();
        for (int i = 0, ops = 0; i < slots && remaining > 0L && ops < MAX_STACK_OPS_PER_CALL; i++, ops++) {
            int batch = (int) Math.min(remaining, maxStack);
            ItemStack toInsert = key.toStack(batch);
            ItemStack leftover = handler.insertItem(i, toInsert, simulate);
            int placed = batch - leftover.m_41613_();
            if (placed > 0) {
                accepted += placed;
                remaining -= placed;
            }
        }

        return accepted;
    }

    @Override
    public long extract(ItemKey key, long amount, boolean simulate) {
        if (!canExtract(key) || key == null || key.isEmpty() || amount <= 0L) return 0L;

        // Capping at the available amount keeps reserved items out of this path; a simulated call
        // returns the same figure without changing anything.
        long avail = getAvailable(key);
        long target = Math.min(amount, avail);
        if (target <= 0L) return 0L;

        return extractInternal(key, target, simulate);
    }

    private long extractInternal(ItemKey key, long amount, boolean simulate) {
        long remaining = amount;
        long extracted = 0L;

        int slots = handler.getSlots();
        for (int i = 0, ops = 0; i < slots && remaining > 0L && ops < MAX_STACK_OPS_PER_CALL; i++) {
            ItemStack inSlot = handler.getStackInSlot(i);
            if (inSlot.m_41619_() || !key.matches(inSlot)) continue;

            // Asks for no more than the slot holds and counts what the handler actually returns,
            // which may be less.
            int want = (int) Math.min(remaining, inSlot.m_41613_());
            ItemStack taken = handler.extractItem(i, want, simulate);
            if (!taken.m_41619_()) {
                extracted += taken.m_41613_();
                remaining -= taken.m_41613_();
            }
            ops++;
        }

        return extracted;
    }
}
