/*
 * Moves items slot by slot from a source inventory into an ordered list of destinations, up to a
 * limit, simulating each insert before doing it for real. The two public overloads use a fixed
 * destination list. The package-level network variant passes a supplier that is called only when
 * the first slot with something to offer is found, and its list is reused for every later slot.
 * Each real delivery is reported through an observer whose exceptions are caught. A leftover that
 * a destination refuses after the extraction goes back into the source or to the caller's recovery
 * consumer, and this ends the move.
 */
package net.soltatra.chaosmod.transport;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

import org.slf4j.LoggerFactory;

public final class ItemTransfers {
    private ItemTransfers() {}

    /**
     * Shared by all calls and threads and never reset, so at most one observer failure is logged
     * while the class stays loaded.
     */
    private static final AtomicBoolean VISUAL_FAILURE_LOGGED = new AtomicBoolean();

    /**
     * Runs only after items have landed. A RuntimeException from the observer is swallowed, so the
     * caller still gets the moved count.
     */
    private static void notifyTransfer(BiConsumer<IItemHandler, ItemStack> observer,
                                       IItemHandler destination, ItemStack stack) {
        try {
            observer.accept(destination, stack);
        } catch (RuntimeException failure) {
            // Observer failures never undo an inventory transfer that already happened; log only once.
            if (VISUAL_FAILURE_LOGGED.compareAndSet(false, true)) {
                LoggerFactory.getLogger(ItemTransfers.class)
                    .warn("Transport animation failed; inventory transfer remains authoritative", failure);
            }
        }
    }

    /**
     * Moves at most {@code limit} items from source to destinations in priority order.
     * Source remainders that cannot be reinserted are passed to {@code recoverRemainder} and are never deleted.
     */
    public static int move(IItemHandler source, List<IItemHandler> destinations, int limit,
                           Consumer<ItemStack> recoverRemainder) {
        // A no-op observer means no delivery is reported.
        return move(source, destinations, limit, recoverRemainder, (destination, stack) -> { });
    }

    public static int move(IItemHandler source, List<IItemHandler> destinations, int limit,
                           Consumer<ItemStack> recoverRemainder, BiConsumer<IItemHandler, ItemStack> transferred) {
        return move(source, destinations, null, limit, recoverRemainder, transferred);
    }

    static int moveFromNetwork(IItemHandler source, Supplier<List<IItemHandler>> findDestinations, int limit,
                               Consumer<ItemStack> recoverRemainder, BiConsumer<IItemHandler, ItemStack> transferred) {
        return move(source, null, findDestinations, limit, recoverRemainder, transferred);
    }

    private static int move(IItemHandler source, List<IItemHandler> destinations,
                            Supplier<List<IItemHandler>> findDestinations, int limit,
                            Consumer<ItemStack> recoverRemainder, BiConsumer<IItemHandler, ItemStack> transferred) {
        int moved = 0;
        // A limit of zero or less fails the first check, so the method returns 0 without touching
        // the source.
        for(int slot = 0; slot < source.getSlots() && moved < limit; slot++) {
            // Destinations are only looked up once the source has something to offer.
            ItemStack firstAvailable = null;
            if(destinations == null) {
                // The simulated offer is kept in firstAvailable, so the first destination reuses
                // it instead of simulating the extraction a second time.
                firstAvailable = source.extractItem(slot, limit - moved, true);
                if(firstAvailable.m_41619_()) continue;
                destinations = findDestinations.get();
            }
            int before;
            // The pass over destinations repeats on the same slot while the last pass delivered
            // something and the limit is not yet reached. A single simulated extraction can offer
            // less than the slot still holds.
            do {
                before = moved;
                for(IItemHandler destination : destinations) {
                    // The source is skipped so items never go back into the inventory they came
                    // from. Once the limit is hit, the rest of the list is skipped and the
                    // do-while ends.
                    if(destination == source || moved >= limit) continue;
                    ItemStack available = firstAvailable != null ? firstAvailable
                        : source.extractItem(slot, limit - moved, true);
                    // Cleared after its first use, so the next destination and later passes
                    // simulate a fresh offer.
                    firstAvailable = null;
                    // An empty offer means the slot has nothing left, so the remaining
                    // destinations are not tried.
                    if(available.m_41619_()) break;

                    // The simulated insert measures this destination's share. For example, an
                    // offer of 64 with 40 refused gives accepted = 24, and only those 24 are then
                    // really extracted.
                    ItemStack refused = ItemHandlerHelper.insertItemStacked(destination, available.m_41777_(), true);
                    int accepted = available.m_41613_() - refused.m_41613_();
                    if(accepted <= 0) continue;

                    // If the real extraction yields nothing, this slot is abandoned and the loop
                    // moves to the next slot.
                    ItemStack extracted = source.extractItem(slot, accepted, false);
                    if(extracted.m_41619_()) break;
                    ItemStack remainder = ItemHandlerHelper.insertItemStacked(destination, extracted.m_41777_(), false);
                    int delivered = extracted.m_41613_() - remainder.m_41613_();
                    // moved counts only what the real insert kept, which can be less than the
                    // simulated accepted amount.
                    moved += delivered;
                    if(delivered > 0) {
                        // Report only the amount actually delivered.
                        ItemStack visual = extracted.m_41777_();
                        visual.m_41764_(delivered);
                        notifyTransfer(transferred, destination, visual);
                    }
                    if(!remainder.m_41619_()) {
                        // Items must never be deleted. Prefer the original slot, then any source slot,
                        // and finally let the caller own the item rather than voiding it.
                        remainder = source.insertItem(slot, remainder, false);
                        if(!remainder.m_41619_()) remainder = ItemHandlerHelper.insertItemStacked(source, remainder, false);
                        if(!remainder.m_41619_()) recoverRemainder.accept(remainder);
                        // Any leftover ends the whole move even below the limit, so later slots
                        // and destinations are not visited.
                        return moved;
                    }
                }
            } while(moved > before && moved < limit);
        }
        return moved;
    }
}
