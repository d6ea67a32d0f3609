package net.soltatra.chaosmod.compression;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Helper methods for querying and consuming items from inventories that may contain Compressed Matter Items.
 * It transparently accounts for items stored inside Compressed Matter cubes as if they were regular item stacks.
 */
public final class CompressedInventoryHelper {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private CompressedInventoryHelper() {}

    /**
     * Returns the effective (unwrapped) stack for counting/checking.
     * If the provided stack is a Compressed Matter Item, returns the underlying item with amount up to its stack size.
     * Otherwise returns the original stack.
     *
     * Note: For counting large amounts, prefer countAvailable(...) which sums amounts directly.
     */
    public static ItemStack getEffectiveStack(ItemStack slotStack) {
        // An empty input always yields the shared empty stack, never null.
        if (slotStack.m_41619_()) return ItemStack.f_41583_;
        if (CompressedMatterItem.isCompressedMatter(slotStack)) {
            Item mat = CompressedMatterItem.material(slotStack);
            long amount = CompressedMatterItem.getStoredAmount(slotStack);
            // A cube holding 5,000 of a material that stacks to 64 is shown as a stack of 64.
            if (mat != null && amount > 0) {
                // Cap to stack size for representation; use countAvailable for accurate totals
                return new ItemStack(mat, (int) Math.min(mat.m_41459_(), amount));
            }
        }
        // Non-cube stacks, and cubes with no resolvable material or nothing stored, come back
        // unchanged.
        return slotStack;
    }

    /**
     * Returns the total available amount for the given ingredient across a handler range,
     * including amounts stored inside Compressed Matter Items.
     */
    public static long countAvailable(IItemHandler handler, int startInclusive, int endExclusive, Ingredient ingredient) {
        // A null handler, a null ingredient or an empty ingredient gives 0 without touching any
        // slot.
        if (handler == null || ingredient == null || ingredient.m_43947_()) return 0L;
        long total = 0L;
        // An end past the handler's slot count is clipped. A start at or after the end gives 0.
        for (int i = startInclusive; i < endExclusive && i < handler.getSlots(); i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (s.m_41619_()) continue;
            if (CompressedMatterItem.isCompressedMatter(s)) {
                Item mat = CompressedMatterItem.material(s);
                // The ingredient is tested against a one-item stack of the material, so the cube's
                // own item and NBT never reach the ingredient.
                if (mat != null && ingredient.test(new ItemStack(mat))) {
                    // The whole stored amount counts, up to 1,000,000,000 for a level 2 cube, so
                    // the total is kept as a long.
                    total += CompressedMatterItem.getStoredAmount(s);
                }
            } else {
                if (ingredient.test(s)) {
                    total += s.m_41613_();
                }
            }
        }
        return total;
    }

    /**
     * Returns true if there are at least 'required' units available for the given ingredient.
     */
    public static boolean hasEnough(IItemHandler handler, int startInclusive, int endExclusive, Ingredient ingredient, long required) {
        // A zero or negative requirement is always met, and no slots are scanned.
        if (required <= 0) return true;
        return countAvailable(handler, startInclusive, endExclusive, ingredient) >= required;
    }

    /**
     * Attempts to consume 'required' units of the given ingredient. First consumes from raw item stacks,
     * then from Compressed Matter reservoirs matching the ingredient.
     *
     * @return true if consumption succeeded, false otherwise (no partial consumption)
     */
    public static boolean consume(IItemHandler handler, int startInclusive, int endExclusive, Ingredient ingredient, long required) {
        if (required <= 0) return true;
        // This check runs before anything is removed, so a short total leaves every slot
        // untouched.
        if (!hasEnough(handler, startInclusive, endExclusive, ingredient, required)) return false;

        long remaining = required;
        // Pass 1: consume raw stacks
        for (int i = startInclusive; i < endExclusive && i < handler.getSlots() && remaining > 0; i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (s.m_41619_() || CompressedMatterItem.isCompressedMatter(s)) continue;
            if (ingredient.test(s)) {
                // The result never exceeds the slot's int count, so the cast cannot overflow.
                int canTake = (int) Math.min(s.m_41613_(), remaining);
                ItemStack removed = handler.extractItem(i, canTake, false);
                // Only what extractItem actually returned is subtracted; a handler may hand back
                // less than canTake.
                remaining -= removed.m_41613_();
            }
        }
        // Pass 2: consume compressed reservoirs
        for (int i = startInclusive; i < endExclusive && i < handler.getSlots() && remaining > 0; i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (s.m_41619_() || !CompressedMatterItem.isCompressedMatter(s)) continue;
            Item mat = CompressedMatterItem.material(s);
            if (mat != null && ingredient.test(new ItemStack(mat))) {
                long stored = CompressedMatterItem.getStoredAmount(s);
                long take = Math.min(stored, remaining);
                if (take > 0) {
                    // The new amount is written into a copy of the cube and stored back
                    // through the handler; extractItem is not used for cubes.
                    writeStoredAmount(handler, i, s, stored - take);
                    remaining -= take;
                }
            }
        }
        // Returns true only when the whole requirement was covered.
        return remaining == 0L;
    }

    // Item-based variants (exact item match required)
    public static long countAvailable(IItemHandler handler, int startInclusive, int endExclusive, Item item) {
        if (handler == null || item == null) return 0L;
        long total = 0L;
        for (int i = startInclusive; i < endExclusive && i < handler.getSlots(); i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (s.m_41619_()) continue;
            if (CompressedMatterItem.isCompressedMatter(s)) {
                Item mat = CompressedMatterItem.material(s);
                if (mat == item) {
                    total += CompressedMatterItem.getStoredAmount(s);
                }
            } else if (s.m_41720_() == item) {
                total += s.m_41613_();
            }
        }
        return total;
    }

    /**
     * A zero or negative requirement is always met.
     */
    public static boolean hasEnough(IItemHandler handler, int startInclusive, int endExclusive, Item item, long required) {
        if (required <= 0) return true;
        return countAvailable(handler, startInclusive, endExclusive, item) >= required;
    }

    /**
     * Same order as the ingredient version: raw stacks first, then cube reservoirs.
     */
    public static boolean consume(IItemHandler handler, int startInclusive, int endExclusive, Item item, long required) {
        if (required <= 0) return true;
        if (!hasEnough(handler, startInclusive, endExclusive, item, required)) return false;
        long remaining = required;
        // Raw stacks first
        for (int i = startInclusive; i < endExclusive && i < handler.getSlots() && remaining > 0; i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (s.m_41619_() || CompressedMatterItem.isCompressedMatter(s)) continue;
            if (s.m_41720_() == item) {
                int canTake = (int) Math.min(s.m_41613_(), remaining);
                ItemStack removed = handler.extractItem(i, canTake, false);
                remaining -= removed.m_41613_();
            }
        }
        // Compressed reservoirs next
        for (int i = startInclusive; i < endExclusive && i < handler.getSlots() && remaining > 0; i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (s.m_41619_() || !CompressedMatterItem.isCompressedMatter(s)) continue;
            Item mat = CompressedMatterItem.material(s);
            if (mat == item) {
                long stored = CompressedMatterItem.getStoredAmount(s);
                long take = Math.min(stored, remaining);
                if (take > 0) {
                    writeStoredAmount(handler, i, s, stored - take);
                    remaining -= take;
                }
            }
        }
        return remaining == 0L;
    }

    private static void writeStoredAmount(IItemHandler handler, int slot, ItemStack stack, long amount) {
        if (handler instanceof IItemHandlerModifiable) {
            ItemStack updated = stack.m_41777_();
            CompressedMatterItem.setStoredAmount(updated, amount);
            ((IItemHandlerModifiable) handler).setStackInSlot(slot, updated);
        } else {
            CompressedMatterItem.setStoredAmount(stack, amount);
        }
    }
}
