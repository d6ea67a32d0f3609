/*
 * Stores a machine's stabilizer items sparsely, in a sorted map keyed by slot instead of the base
 * handler's array, with a logical size that starts at 2 and is only ever raised, by grow() or by
 * loading. Insertion is limited to slots below the owner's active stabilizer count, while stored
 * stacks in retained slots above that count can still be read and extracted. refill() scans the
 * active slots in ascending order. Every mutation marks the owner changed, so the map and size are
 * saved through serializeNBT().
 */
package net.soltatra.chaosmod.industrial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.RangedWrapper;

public final class RefineryStabilizers extends ItemStackHandler {
    private final RefineryEntity owner;
    /**
     * Logical slot count, independent of the empty base array created by super(0).
     */
    private int size = 2;
    private final NavigableMap<Integer, ItemStack> occupied = new TreeMap<>();
    public RefineryStabilizers(RefineryEntity owner) { super(0); this.owner = owner; }
    @Override public int getSlots() { return size; }
    public void grow(int slots) {
        if (slots > size) {
            size = slots;
            owner.setChanged();
        }
    }
    @Override public int getSlotLimit(int slot) { return 64; }
    @Override public ItemStack getStackInSlot(int slot) { return occupied.getOrDefault(slot, ItemStack.EMPTY); }
    @Override public boolean isItemValid(int slot, ItemStack stack) {
        // The slot must lie inside both the retained size and the currently active count, and the
        // item must be flux.
        return slot >= 0 && slot < size && slot < owner.activeStabilizers() && RefinerStability.isFlux(stack);
    }
    @Override public void setStackInSlot(int slot, ItemStack stack) {
        // Throws rather than growing, so callers must grow() first; an empty stack removes the map
        // entry, so occupied holds only non-empty stacks.
        if (slot < 0 || slot >= size) throw new IllegalArgumentException("Stabilizer slot outside retained inventory");
        if (stack.isEmpty()) occupied.remove(slot); else occupied.put(slot, stack);
        owner.setChanged();
    }
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack existing = getStackInSlot(slot);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameTags(existing, stack)) return stack;
        // Room is the per-item cap (at most 64) minus what the slot already holds; with 60 held
        // and 10 offered of a 64-stack item, room is 4 and 6 are returned.
        int room = Math.min(stack.getCount(), Math.max(0, Math.min(64, stack.getMaxStackSize()) - existing.getCount()));
        if (room <= 0) return stack;
        if (!simulate) setStackInSlot(slot, stack.copyWithCount(existing.getCount() + room));
        return stack.copyWithCount(stack.getCount() - room);
    }
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = getStackInSlot(slot);
        // An absent or out-of-range slot reads as empty, so removed is 0 and nothing changes.
        int removed = Math.min(Math.max(0, amount), existing.getCount());
        if (removed == 0) return ItemStack.EMPTY;
        ItemStack out = existing.copyWithCount(removed);
        if (!simulate) setStackInSlot(slot, existing.copyWithCount(existing.getCount() - removed));
        return out;
    }
    public boolean refill(RefinerStability stability, int tier, int active) {
        // A creative stabilizer in any active slot takes precedence and ends the scan with
        // protectCreative's result, even when that result is false.
        for (var entry : occupied.headMap(active, false).entrySet())
            if (RefinerStability.isCreativeStabilizer(entry.getValue()))
                return stability.protectCreative(this, entry.getKey(), 1);
        for (var entry : occupied.headMap(active, false).entrySet()) {
            int slot = entry.getKey();
            // Each slot is offered alone through a one-slot wrapper, so refillFrom draws only from
            // that stack, and the first success stops the scan.
            RangedWrapper single = new RangedWrapper(this, slot, slot + 1);
            if (stability.refillFrom(tier, single, 1)) return true;
        }
        return false;
    }
    /**
     * Returns the non-empty stacks in ascending slot order, in a new list.
     */
    public List<ItemStack> contents() { return new ArrayList<>(occupied.values()); }
    public void clear() { occupied.clear(); owner.setChanged(); }
    @Override public CompoundTag serializeNBT() {
        CompoundTag root = new CompoundTag();
        root.putInt("Size", size);
        ListTag list = new ListTag();
        for (Map.Entry<Integer, ItemStack> entry : occupied.entrySet()) {
            CompoundTag item = entry.getValue().save(new CompoundTag());
            item.putInt("Slot", entry.getKey());
            list.add(item);
        }
        root.put("Items", list);
        return root;
    }
    @Override public void deserializeNBT(CompoundTag nbt) {
        occupied.clear();
        // The loaded size is never below 2 and then grows to cover the highest stored slot;
        // Integer.MAX_VALUE is skipped because slot + 1 would overflow.
        size = Math.max(2, nbt.getInt("Size"));
        // 10 is the NBT compound tag type, so only compound entries are read.
        for (Tag raw : nbt.getList("Items", 10)) {
            CompoundTag item = (CompoundTag) raw;
            int slot = item.getInt("Slot");
            if (slot < 0 || slot == Integer.MAX_VALUE) continue;
            ItemStack stack = ItemStack.of(item);
            if (!stack.isEmpty()) {
                size = Math.max(size, slot + 1);
                occupied.put(slot, stack);
            }
        }
        owner.setChanged();
    }
}
