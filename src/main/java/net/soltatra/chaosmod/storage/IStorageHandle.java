package net.soltatra.chaosmod.storage;

import java.math.BigInteger;
import java.util.Map;

/**
 * Single unified storage backend interface.
 *
 * ITEM MODEL RULE:
 * - All quantities represent ITEM AMOUNTS.
 * - Reservation and consume APIs also use item amounts.
 *
 * OPERATION CONTRACT:
 * - simulate = true MUST have NO side-effects on storage contents.
 * - simulate = false commits the operation.
 * - reserve/releaseReservation/consumeReserved are logical lock operations.
 */
public interface IStorageHandle {
    /** Stable logical id of this source. */
    String logicalId();

    /** Priority of this source. */
    int priority();

    /** Whether this source belongs to an external handler. */
    boolean isExternal();

    /** Whether insertion of exactly this key is eligible. */
    boolean canInsert(ItemKey key);

    /** Whether extraction of exactly this key is eligible. */
    boolean canExtract(ItemKey key);

    /** Current physical stored amount for this exact item key. No side effects. */
    long getTotal(ItemKey key);

    /** Extractable amount for this exact key after reservations. No side effects. */
    long getAvailable(ItemKey key);

    /** Adds per-key extractable amounts from this source into an aggregate count map (no side effects). */
    void collectAvailableCounts(Map<ItemKey, BigInteger> out);

    /** Adds per-key physical stored amounts from this source into an aggregate count map (no side effects). */
    void collectTotalCounts(Map<ItemKey, BigInteger> out);

    /** Reserve exact key amount (logical lock, no physical mutation). */
    boolean reserve(ItemKey key, long amount);

    /** Release previously reserved amount for this exact key. */
    void releaseReservation(ItemKey key, long amount);

    /**
     * Consume physically from matching stacks and decrement the reservation.
     * Returns actual consumed amount.
     */
    long consumeReserved(ItemKey key, long amount);

    /** Insert item amount. simulate=true has no persistent side effects. Returns inserted amount. */
    long insert(ItemKey key, long amount, boolean simulate);

    /** Extract item amount. simulate=true has no persistent side effects. Returns extracted amount. */
    long extract(ItemKey key, long amount, boolean simulate);

    // ---- Observation hooks (Storage Viewer / diagnostics). ----

    /** Short family label such as "Forge Inventory" or "Chaos Storage". */
    default String sourceType() {
        // Derived only from isExternal unless an implementation overrides it.
        return isExternal() ? "Forge Inventory" : "Chaos Storage";
    }

    /** Optional human detail. May return empty string. */
    default String sourceDetail() {
        // Callers must handle an empty string, which is the default here.
        return "";
    }

    /** Number of distinct key types, or -1 if the backend cannot report it. */
    default int storedTypeCount() {
        // -1 means unknown, so callers must check for it before summing or comparing type counts.
        return -1;
    }

    /** Total capacity in item amount, or -1 if unknown. */
    default long totalCapacity() {
        // -1 means unknown capacity, so check for it before doing arithmetic or computing fill
        // ratios.
        return -1L;
    }
}
