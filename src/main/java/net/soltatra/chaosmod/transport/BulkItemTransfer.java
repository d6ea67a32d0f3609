/*
 * Moves at most limit items from one handler to another and returns how many reached the
 * destination, choosing one of four paths by which sides implement IBulkStorageHandler. Each bulk
 * path asks the destination how much it will take before extracting for real. Anything extracted
 * but not inserted goes back into the source and, failing that, to recoverRemainder. The limit is
 * shared across all keys in getBulkKeys order. visualObserver gets a sample stack after each
 * successful insertion and does not change the counts.
 */
package net.soltatra.chaosmod.transport;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.soltatra.chaosmod.storage.ItemKey;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Bulk transfer path used when logical storage is one side of the transfer.
 * <p>
 * The {@link IItemHandler} contract moves at most one ItemStack per operation, so a bulk side
 * goes through IBulkStorageHandler using long counts. Plain handler-to-handler transfers still
 * fall back to the ordinary int-limited ItemTransfers helper.
 */
public final class BulkItemTransfer
{
    private BulkItemTransfer() { }

    public static long transfer(IItemHandler source, IItemHandler destination, long limit,
                                Consumer<ItemStack> recoverRemainder,
                                BiConsumer<IItemHandler, ItemStack> visualObserver)
    {
        // A source equal to its destination, or a non-positive limit, moves nothing and returns 0
        // before any handler is touched.
        if (source == null || destination == null || source == destination || limit <= 0L)
            return 0L;

        // The both-bulk case must be tested first; otherwise a bulk source paired with a bulk
        // destination would be taken by a one-sided path.
        if (source instanceof IBulkStorageHandler srcBulk && destination instanceof IBulkStorageHandler dstBulk)
            return transferVirtualToVirtual(srcBulk, dstBulk, destination, limit, recoverRemainder, visualObserver);
        if (source instanceof IBulkStorageHandler srcBulk)
            return transferVirtualToHandler(srcBulk, destination, limit, recoverRemainder, visualObserver);
        if (destination instanceof IBulkStorageHandler dstBulk)
            return transferHandlerToVirtual(source, dstBulk, destination, limit, recoverRemainder, visualObserver);

        // The fallback helper takes an int, so a larger limit such as 5,000,000,000 is clamped to
        // Integer.MAX_VALUE.
        int intLimit = (int) Math.min(Integer.MAX_VALUE, limit);
        return ItemTransfers.move(source, List.of(destination), intLimit, recoverRemainder, visualObserver);
    }

    private static long transferVirtualToVirtual(IBulkStorageHandler src, IBulkStorageHandler dst,
                                                 IItemHandler dstHandler, long limit,
                                                 Consumer<ItemStack> recoverRemainder,
                                                 BiConsumer<IItemHandler, ItemStack> visualObserver)
    {
        long moved = 0L;
        for (ItemKey key : src.getBulkKeys()) {
            if (moved >= limit) break;
            long avail = src.getBulkAvailable(key);
            if (avail <= 0L) continue;
            long want = Math.min(avail, limit - moved);
            // Asking the destination's capacity before extracting bounds the real extraction. With
            // limit 100, 80 available and room for 50, only 50 are extracted.
            long canAccept = dst.getBulkInsertable(key, want);
            long actual = Math.min(want, canAccept);
            if (actual <= 0L) continue;
            long extracted = src.bulkExtract(key, actual, false);
            if (extracted <= 0L) continue;
            long inserted = dst.bulkInsert(key, extracted, false);
            // If the real insert still takes fewer, say 45 of 50, the other 5 go back into the
            // source. Whatever the source refuses is handed to recoverRemainder as stacks.
            if (inserted < extracted) {
                long unstored = extracted - inserted;
                long restored = src.bulkInsert(key, unstored, false);
                if (restored < unstored) emitRecovered(key, unstored - restored, recoverRemainder);
            }
            // Only items that actually reached the destination count toward the limit and the
            // return value.
            if (inserted > 0L) {
                moved += inserted;
                notifyVisual(visualObserver, dstHandler, key, inserted);
            }
        }
        return moved;
    }

    private static long transferVirtualToHandler(IBulkStorageHandler src, IItemHandler dst, long limit,
                                                 Consumer<ItemStack> recoverRemainder,
                                                 BiConsumer<IItemHandler, ItemStack> visualObserver)
    {
        long moved = 0L;
        for (ItemKey key : src.getBulkKeys()) {
            if (moved >= limit) break;
            long avail = src.getBulkAvailable(key);
            if (avail <= 0L) continue;

            long remainingForKey = Math.min(avail, limit - moved);
            // An IItemHandler takes one stack per call, so a key moves in chunks of at most
            // maxStack, floored at 1. For example, 150 items with maxStack 64 go as 64, 64 and 22.
            int maxStack = Math.max(1, key.item().m_41459_());
            while (remainingForKey > 0L && moved < limit) {
                int chunk = (int) Math.min(maxStack, remainingForKey);
                ItemStack probe = key.toStack(chunk);
                // A simulated insert finds how many the handler would take, so only that many are
                // extracted from the bulk side.
                ItemStack refused = ItemHandlerHelper.insertItemStacked(dst, probe, true);
                int accepted = chunk - refused.m_41613_();
                if (accepted <= 0) break;
                long extracted = src.bulkExtract(key, accepted, false);
                if (extracted <= 0L) break;
                ItemStack remainder = ItemHandlerHelper.insertItemStacked(dst, key.toStack((int) extracted), false);
                int delivered = (int) extracted - remainder.m_41613_();
                if (delivered > 0) {
                    moved += delivered;
                    remainingForKey -= delivered;
                    notifyVisual(visualObserver, dst, key, delivered);
                }
                // The real insert can still refuse part of what the simulation accepted. That part
                // returns to the source, anything the source refuses goes to recoverRemainder, and
                // the loop stops trying this key.
                if (!remainder.m_41619_()) {
                    long restored = src.bulkInsert(key, remainder.m_41613_(), false);
                    int lost = remainder.m_41613_() - (int) restored;
                    if (lost > 0) recoverRemainder.accept(remainder.m_255036_(lost));
                    break;
                }
            }
        }
        return moved;
    }

    private static long transferHandlerToVirtual(IItemHandler src, IBulkStorageHandler dst, IItemHandler dstHandler, long limit,
                                                 Consumer<ItemStack> recoverRemainder,
                                                 BiConsumer<IItemHandler, ItemStack> visualObserver)
    {
        long moved = 0L;
        int slots = src.getSlots();
        for (int slot = 0; slot < slots && moved < limit; slot++) {
            // Slot extraction takes an int, so the remaining limit is clamped. The simulated probe
            // reveals the slot's item and count without removing them.
            int want = (int) Math.min(Integer.MAX_VALUE, limit - moved);
            ItemStack probe = src.extractItem(slot, want, true);
            if (probe.m_41619_()) continue;
            ItemKey key = ItemKey.of(probe);
            // Capacity is asked for the smaller of the slot's count and the remaining limit, and
            // only that many are really extracted.
            long canAccept = dst.getBulkInsertable(key, Math.min(probe.m_41613_(), limit - moved));
            if (canAccept <= 0L) continue;
            ItemStack extracted = src.extractItem(slot, (int) canAccept, false);
            if (extracted.m_41619_()) continue;
            long inserted = dst.bulkInsert(key, extracted.m_41613_(), false);
            if (inserted > 0L) {
                moved += inserted;
                notifyVisual(visualObserver, dstHandler, key, inserted);
            }
            int leftover = extracted.m_41613_() - (int) inserted;
            // Items the bulk side refused go back to the same slot first, then to any slot of the
            // source, and only then to recoverRemainder.
            if (leftover > 0) {
                ItemStack rem = extracted.m_255036_(leftover);
                rem = src.insertItem(slot, rem, false);
                if (!rem.m_41619_()) rem = ItemHandlerHelper.insertItemStacked(src, rem, false);
                if (!rem.m_41619_()) recoverRemainder.accept(rem);
            }
        }
        return moved;
    }

    private static void emitRecovered(ItemKey key, long amount, Consumer<ItemStack> recoverRemainder) {
        // ItemStack counts are int and capped per item, so a long amount is split into chunks. For
        // example, 150 with maxStack 64 yields stacks of 64, 64 and 22.
        int maxStack = Math.max(1, key.item().m_41459_());
        for (long left = amount; left > 0L; ) {
            int chunk = (int) Math.min(maxStack, left);
            recoverRemainder.accept(key.toStack(chunk));
            left -= chunk;
        }
    }

    private static void notifyVisual(BiConsumer<IItemHandler, ItemStack> observer, IItemHandler destination, ItemKey key, long amount) {
        // The observer may be null. It receives one sample stack capped at the item's m_41459_
        // value, so 1000 inserted of an item capped at 64 arrives as a stack of 64, not the real
        // total.
        if (observer == null || amount <= 0L) return;
        try {
            observer.accept(destination, key.toStack((int) Math.min(key.item().m_41459_(), amount)));
        } catch (RuntimeException ignored) {
            // Visual/cosmetic failures must never lose or duplicate transferred items.
        }
    }
}
