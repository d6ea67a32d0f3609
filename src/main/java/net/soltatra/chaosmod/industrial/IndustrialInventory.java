/*
 * Item handler whose slots 0 to 17 live in a base handler starting at offset, while higher slots
 * live in a sorted map; the width comes from a supplier and is never below 18. retained remembers
 * the highest slot ever filled, so items above a shrunken width stay readable and extractable,
 * while insertion is limited to active slots. plan and insertStack work on copied maps, and commit
 * writes the resulting layout back slot by slot.
 */
package net.soltatra.chaosmod.industrial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.IntSupplier;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

/** Extends the 18 base slots with extra slots beyond them, kept by slot number even when above the active width. */
public final class IndustrialInventory extends ItemStackHandler {
    private final ItemStackHandler base; private final int offset; private final IntSupplier active; private final Runnable changed; private final NavigableMap<Integer, ItemStack> extra = new TreeMap<>(); private int retained = 18;
    /**
     * super(0) gives the handler's own storage no slots; every read and write goes through base or
     * extra.
     */
    public IndustrialInventory(ItemStackHandler base, int offset, IntSupplier active, Runnable changed) { super(0); this.base = base; this.offset = offset; this.active = active; this.changed = changed; }
    public int activeSlots() { return Math.max(18, active.getAsInt()); }
    /**
     * The slot count is the larger of the active width and retained, and is never below 18.
     */
    @Override public int getSlots() { return Math.max(retained, activeSlots()); }
    @Override public int getSlotLimit(int slot) { return 64; }
    @Override public ItemStack getStackInSlot(int slot) { return slot >= 0 && slot < getSlots() ? slot < 18 ? base.getStackInSlot(offset + slot) : extra.getOrDefault(slot, ItemStack.f_41583_) : ItemStack.f_41583_; }
    /**
     * Validity ignores the stack and depends only on the active width, so retained slots above it
     * refuse insertion.
     */
    @Override public boolean isItemValid(int slot, ItemStack stack) { return slot >= 0 && slot < activeSlots(); }
    @Override public void setStackInSlot(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getSlots()) throw new IllegalArgumentException("Industrial slot out of range");
        // Only writes to extra slots run the changed callback. Writing a slot above retained
        // raises it, so the slot count grows to include that slot.
        if (slot < 18) base.setStackInSlot(offset + slot, stack); else { if (stack.m_41619_()) extra.remove(slot); else { extra.put(slot, stack); retained = Math.max(retained, slot + 1); } changed.run(); }
    }
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !isItemValid(slot, stack)) return stack;
        ItemStack existing = getStackInSlot(slot);
        if (!existing.m_41619_() && !ItemStack.m_150942_(existing, stack)) return stack;
        // The room is min(64, m_41741_) minus the existing count. With 50 already in the slot, an
        // offer of 20 under a 64 limit moves 14 and returns 6.
        int move = Math.min(stack.m_41613_(), Math.max(0, Math.min(64, stack.m_41741_()) - existing.m_41613_()));
        if (move > 0 && !simulate) setStackInSlot(slot, stack.m_255036_(existing.m_41613_() + move));
        return stack.m_255036_(stack.m_41613_() - move);
    }
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // A negative amount becomes 0, and the amount is capped at the slot's count; a result of 0
        // returns without writing anything.
        ItemStack existing = getStackInSlot(slot); int move = Math.min(Math.max(0, amount), existing.m_41613_()); if (move == 0) return ItemStack.f_41583_;
        if (!simulate) setStackInSlot(slot, existing.m_255036_(existing.m_41613_() - move));
        return existing.m_255036_(move);
    }
    public NavigableMap<Integer, ItemStack> occupied() { TreeMap<Integer, ItemStack> stacks = new TreeMap<>(); for (int i = 0; i < 18; i++) if (!getStackInSlot(i).m_41619_()) stacks.put(i, getStackInSlot(i)); stacks.putAll(extra); return stacks; }
    /**
     * headMap with an exclusive bound drops occupied slots at or above the active width.
     */
    public List<Integer> activeOccupied() { return new java.util.ArrayList<>(occupied().headMap(activeSlots(), false).keySet()); }
    /** Snapshot of the occupied active slots, in slot order. */
    public ItemStackHandler processingContents() { NonNullList<ItemStack> stacks = NonNullList.m_122779_(); for (int slot : activeOccupied()) stacks.add(getStackInSlot(slot)); return new ItemStackHandler(stacks); }
    /**
     * Works on copies of every occupied slot. It returns null as soon as any result cannot fit
     * completely; otherwise it returns the full post-insertion layout for commit.
     */
    public NavigableMap<Integer, ItemStack> plan(List<ItemStack> results) {
        TreeMap<Integer, ItemStack> planned = new TreeMap<>(); occupied().forEach((slot, stack) -> planned.put(slot, stack.m_41777_()));
        for (ItemStack result : results) { ItemStack remaining = insertInto(planned, result); if (!remaining.m_41619_()) return null; }
        return planned;
    }
    private ItemStack insertInto(NavigableMap<Integer, ItemStack> planned, ItemStack offered) {
        ItemStack remaining = offered.m_41777_();
        // The first pass tops up matching stacks in active slots, lowest slot first.
        for (Map.Entry<Integer, ItemStack> entry : planned.headMap(activeSlots(), false).entrySet()) {
            if (remaining.m_41619_()) break; ItemStack existing = entry.getValue();
            if (!ItemStack.m_150942_(existing, remaining)) continue;
            int move = Math.min(remaining.m_41613_(), Math.max(0, Math.min(64, remaining.m_41741_()) - existing.m_41613_()));
            existing.m_41769_(move); remaining.m_41774_(move);
        }
        for (int slot = 0; !remaining.m_41619_() && slot < activeSlots(); slot++) {
            while (planned.containsKey(slot)) slot++; if (slot >= activeSlots()) break;
            int move = Math.min(remaining.m_41613_(), Math.min(64, remaining.m_41741_())); planned.put(slot, remaining.m_255036_(move)); remaining.m_41774_(move);
        }
        return remaining;
    }
    public ItemStack insertStack(ItemStack offered, boolean simulate) {
        TreeMap<Integer, ItemStack> planned = new TreeMap<>(); occupied().forEach((slot, stack) -> planned.put(slot, stack.m_41777_()));
        ItemStack remaining = insertInto(planned, offered); if (!simulate) commit(planned); return remaining;
    }
    public void commit(Map<Integer, ItemStack> planned) {
        // retained is raised first so that setStackInSlot's range check admits every planned slot.
        // Slots that are occupied now but absent from planned are set to f_41583_.
        planned.keySet().forEach(slot -> retained = Math.max(retained, slot + 1)); Set<Integer> slots = new TreeSet<>(occupied().keySet()); slots.addAll(planned.keySet());
        // Only slots whose contents differ are written, which keeps the number of callback runs
        // down.
        for (int slot : slots) { ItemStack after = planned.getOrDefault(slot, ItemStack.f_41583_); if (!ItemStack.m_41728_(getStackInSlot(slot), after)) setStackInSlot(slot, after); }
    }
    public List<ItemStack> extraContents() { return new java.util.ArrayList<>(extra.values()); }
    public void clearExtras() { extra.clear(); changed.run(); }
    /**
     * Only the extra slots are written to the tag; slots 0 to 17 are not stored here.
     */
    @Override public CompoundTag serializeNBT() { CompoundTag tag = new CompoundTag(); ListTag items = new ListTag(); extra.forEach((slot, stack) -> { CompoundTag item = stack.m_41739_(new CompoundTag()); item.m_128405_("Slot", slot); items.add(item); }); tag.m_128365_("Items", items); return tag; }
    /**
     * Loading resets retained to 18 and skips entries below 18, which belong to base. It also
     * skips entries at Integer.MAX_VALUE, where slot + 1 would overflow.
     */
    @Override public void deserializeNBT(CompoundTag tag) { extra.clear(); retained = 18; for (net.minecraft.nbt.Tag value : tag.m_128437_("Items", 10)) { CompoundTag c = (CompoundTag) value; int slot = c.m_128451_("Slot"); if (slot < 18 || slot == Integer.MAX_VALUE) continue; ItemStack stack = ItemStack.m_41712_(c); if (!stack.m_41619_()) { extra.put(slot, stack); retained = Math.max(retained, slot + 1); } } changed.run(); }
}
