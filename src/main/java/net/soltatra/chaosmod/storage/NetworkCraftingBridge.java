package net.soltatra.chaosmod.storage;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Lets a crafting station use the items held by the external handles of a {@link StorageNetwork}.
 *
 * <ol>
 *   <li>{@link #createSnapshot} resolves the network's {@link IStorageHandle}s once and packs
 *       their available counts into a transient {@link ItemStackHandler} laid out as
 *       {@code [internal][crafting buffer][external stacks...]}.</li>
 *   <li>The caller crafts against the combined handler as if the external slots were ordinary
 *       input slots.</li>
 *   <li>{@link #commitExternalConsumption} diffs the remaining external slot counts against the
 *       snapshot and extracts what was used from the live handles.</li>
 * </ol>
 */
public final class NetworkCraftingBridge {

    /** Key and initial count placed in one external slot of a snapshot. */
    public record ExternalSlotInfo(ItemKey key, long initialCount) {}

    /** How much was extracted from which handle, kept so it can be reinserted on failure. */
    public record ExternalReservation(IStorageHandle handle, ItemKey key, long amount) {}

    /** Result of {@link #createSnapshot}: the combined handler plus the layout of its external slots. */
    public static final class StockSnapshot {
        /**
         * The handles resolved at snapshot time are kept here so commit extracts from the same
         * handles that were counted.
         */
        public final ItemStackHandler combined;
        public final int externalStartIndex;
        public final List<ExternalSlotInfo> externalSlots;
        public final List<IStorageHandle> handles;

        public StockSnapshot(
                ItemStackHandler combined,
                int externalStartIndex,
                List<ExternalSlotInfo> externalSlots,
                List<IStorageHandle> handles) {
            this.combined = combined;
            this.externalStartIndex = externalStartIndex;
            this.externalSlots = externalSlots;
            this.handles = handles;
        }
    }

    private NetworkCraftingBridge() {}

    /**
     * Build a fresh stock snapshot counting every key available in the network.
     *
     * @param level station's level. When null, no external handles are used.
     * @param network the station's network. When null, the result is internal-only.
     * @param internalFree the station's free inventory; up to 81 slots are copied.
     * @param craftingBuffer the station's crafting buffer, copied after the internal slots.
     */
    public static StockSnapshot createSnapshot(
            Level level,
            StorageNetwork network,
            ItemStackHandler internalFree,
            ItemStackHandler craftingBuffer) {
        return createSnapshot(level, network, internalFree, craftingBuffer, null);
    }

    /**
     * Recipe-aware variant. When the recipe's ingredients resolve to a bounded set of keys, only
     * those keys are counted; otherwise every available key of every handle is collected.
     */
    public static StockSnapshot createSnapshot(
            Level level,
            StorageNetwork network,
            ItemStackHandler internalFree,
            ItemStackHandler craftingBuffer,
            @Nullable VoidStationRecipe recipe) {
        // With no level or no network the external section is empty, and the result holds only
        // internal and buffer slots.
        List<IStorageHandle> handles = level == null || network == null
                ? List.of()
                : network.resolveExternalHandles(level);

        // Sum each key's availability across all handles, saturating at Long.MAX_VALUE.
        Map<ItemKey, BigInteger> externalTotals = new LinkedHashMap<>();
        if (!handles.isEmpty()) {
            // A null set means the recipe is absent or unbounded, so every key of every handle is
            // collected instead.
            Set<ItemKey> recipeKeys = collectRecipeKeys(recipe);
            if (recipeKeys != null) {
                for (ItemKey rk : recipeKeys) {
                    long sum = 0L;
                    for (IStorageHandle h : handles) {
                        long avail = h.getAvailable(rk);
                        if (avail > 0) {
                            // Saturating add, e.g. sum = Long.MAX_VALUE - 5 and avail = 10 gives
                            // Long.MAX_VALUE rather than wrapping negative.
                            sum = sum > Long.MAX_VALUE - avail ? Long.MAX_VALUE : sum + avail;
                        }
                    }
                    // Keys with no stock get no external slot.
                    if (sum > 0L) externalTotals.put(rk, BigInteger.valueOf(sum));
                }
            } else {
                for (IStorageHandle h : handles) {
                    h.collectAvailableCounts(externalTotals);
                }
            }
        }

        // Without a buffer, 9 slots are still reserved and left empty, so external slots start at
        // 81 + 9 = 90 either way.
        int bufferCount = craftingBuffer == null ? 9 : craftingBuffer.getSlots();
        // The internal section is always 81 slots; a smaller internalFree leaves the rest empty.
        int externalStart = 81 + bufferCount;
        List<ExternalSlotInfo> extInfo = new ArrayList<>(externalTotals.size());
        ItemStackHandler combined = new ItemStackHandler(externalStart + externalTotals.size());
        for (int i = 0; i < 81 && i < internalFree.getSlots(); i++) {
            combined.setStackInSlot(i, internalFree.getStackInSlot(i).m_41777_());
        }
        if (craftingBuffer != null) {
            for (int i = 0; i < bufferCount; i++) {
                combined.setStackInSlot(81 + i, craftingBuffer.getStackInSlot(i).m_41777_());
            }
        }
        int idx = externalStart;
        for (Map.Entry<ItemKey, BigInteger> e : externalTotals.entrySet()) {
            // Each external stack is capped at 1,000,000 items.
            long avail = e.getValue().min(BigInteger.valueOf(1000000L)).longValue();
            // Skipped keys do not advance idx, so slot externalStart + i always belongs to
            // externalSlots[i], which commit relies on.
            if (avail <= 0) continue;
            extInfo.add(new ExternalSlotInfo(e.getKey(), avail));
            combined.setStackInSlot(idx, e.getKey().toStack((int) avail));
            idx++;
        }
        return new StockSnapshot(combined, externalStart, extInfo, handles);
    }

    /**
     * Reads ingredient item keys off a recipe; returns null for no recipe or when an ingredient
     * has no items or more than 32 alternatives.
     */
    @Nullable
    private static Set<ItemKey> collectRecipeKeys(@Nullable VoidStationRecipe recipe) {
        if (recipe == null) return null;
        Set<ItemKey> keys = new LinkedHashSet<>();
        for (Ingredient ing : recipe.m_7527_()) {
            if (ing.m_43947_()) continue;
            ItemStack[] items = ing.m_43908_();
            // A single ingredient with no items or more than 32 alternatives switches the whole
            // recipe to the full scan.
            if (items.length == 0 || items.length > 32) return null;
            for (ItemStack s : items) {
                if (!s.m_41619_()) keys.add(ItemKey.of(s));
            }
        }
        return keys;
    }

    /**
     * Apply the consumption deltas computed against the snapshot. This method diffs the external
     * slots of {@code remaining} against their initial counts and extracts the used amounts from
     * the live handles captured in {@code snapshot.handles}.
     *
     * <p>Consumption is all-or-nothing:
     * <ol>
     *   <li>SIMULATE pass: for each key, check every handle's availability; if any key fails,
     *       abort before any state change.</li>
     *   <li>COMMIT pass: extract per-handle. If a partial failure occurs, reinsert every prior
     *       extraction through the handle's {@code insert()}.</li>
     * </ol>
     *
     * @return true when consumption was fully applied; false when network stock was insufficient.
     */
    public static boolean commitExternalConsumption(
            StockSnapshot snapshot, ItemStackHandler remaining) {
        // Nothing was placed externally, so nothing can have been consumed from the network.
        if (snapshot.externalSlots.isEmpty()) return true;

        Map<ItemKey, Long> consumed = new LinkedHashMap<>();
        for (int i = 0; i < snapshot.externalSlots.size(); i++) {
            ExternalSlotInfo info = snapshot.externalSlots.get(i);
            int after = remaining.getStackInSlot(snapshot.externalStartIndex + i).m_41613_();
            // A slot that ends above its initial count gives a negative value and is ignored, not
            // treated as a return to storage.
            long used = info.initialCount() - after;
            if (used > 0L) consumed.merge(info.key(), used, Long::sum);
        }
        if (consumed.isEmpty()) return true;

        // SIMULATE pass: every key needs its full quantity covered across visible handles. A
        // failure here returns false before any state changes.
        for (Map.Entry<ItemKey, Long> entry : consumed.entrySet()) {
            long needed = entry.getValue();
            long simFound = 0L;
            for (IStorageHandle h : snapshot.handles) {
                if (simFound >= needed) break;
                simFound += h.extract(entry.getKey(), needed - simFound, true);
            }
            // Fails before any real extraction, so the network is unchanged on this path.
            if (simFound < needed) return false;
        }

        // COMMIT pass: extract per handle. On a per-key partial failure, refund every prior
        // reservation back through the handle's insert().
        List<ExternalReservation> takenLog = new ArrayList<>();
        for (Map.Entry<ItemKey, Long> entry : consumed.entrySet()) {
            long remainingNeed = entry.getValue();
            for (IStorageHandle h : snapshot.handles) {
                if (remainingNeed <= 0L) break;
                // A handle can return less than it simulated, so the commit pass can still fall
                // short and must be able to roll back.
                long got = h.extract(entry.getKey(), remainingNeed, false);
                if (got > 0L) {
                    takenLog.add(new ExternalReservation(h, entry.getKey(), got));
                    remainingNeed -= got;
                }
            }
            if (remainingNeed > 0L) {
                // Refund every prior reservation in the order it was taken.
                for (ExternalReservation rec : takenLog) {
                    // The log spans every key committed so far, not only the current one, so
                    // earlier keys are refunded too.
                    rec.handle().insert(rec.key(), rec.amount(), false);
                }
                return false;
            }
        }
        return true;
    }
}
