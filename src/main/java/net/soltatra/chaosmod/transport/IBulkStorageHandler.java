package net.soltatra.chaosmod.transport;

import java.util.List;

import net.soltatra.chaosmod.storage.ItemKey;

/**
 * Bulk storage access by item key and exact long amount.
 */
public interface IBulkStorageHandler {
    List<ItemKey> getBulkKeys();
    long getBulkAvailable(ItemKey key);
    /**
     * Amounts are long, so counts can exceed the int range of item stacks.
     */
    long getBulkInsertable(ItemKey key, long requested);
    long bulkExtract(ItemKey key, long requested, boolean simulate);
    long bulkInsert(ItemKey key, long supplied, boolean simulate);
}
