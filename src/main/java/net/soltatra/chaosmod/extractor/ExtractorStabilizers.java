/*
 * Holds an extractor's stabilizer items in a sparse, growing item handler. Only filled slots are
 * kept, in a sorted map, while a logical size that starts at 2 and only increases sets the slot
 * count. Each change marks the owner with m_6596_. Insertion is limited to active slots and to
 * flux items, and refill draws only from active slots, trying creative stabilizers first.
 */
package net.soltatra.chaosmod.extractor;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.RangedWrapper;

public final class ExtractorStabilizers extends ItemStackHandler {
    private final IndustrialExtractorEntity owner;
    private int size = 2;
    private final NavigableMap<Integer, ItemStack> occupied = new TreeMap<>();

    public ExtractorStabilizers(IndustrialExtractorEntity owner) {
        // The parent gets zero slots because every storage method is overridden to use the map.
        super(0);
        this.owner = owner;
    }

    @Override public int getSlots() { return size; }

    public void grow(int slots) {
        // A smaller count is ignored, so the size never shrinks and items in higher slots are
        // kept.
        if (slots > size) { size = slots; owner.m_6596_(); }
    }

    @Override public int getSlotLimit(int slot) { return 64; }

    @Override public ItemStack getStackInSlot(int slot) {
        return occupied.getOrDefault(slot, ItemStack.f_41583_);
    }

    @Override public boolean isItemValid(int slot, ItemStack stack) {
        // Slots at or beyond activeStabilizers reject inserts, but getStackInSlot and extractItem
        // still reach them, so their items can still be taken out.
        return slot >= 0 && slot < size && slot < owner.activeStabilizers()
                && net.soltatra.chaosmod.block.entity.RefinerStability.isFlux(stack);
    }

    @Override public void setStackInSlot(int slot, ItemStack stack) {
        if (slot < 0 || slot >= size) throw new IllegalArgumentException("Stabilizer slot outside retained inventory");
        if (stack.m_41619_()) occupied.remove(slot);
        else occupied.put(slot, stack);
        owner.m_6596_();
    }

    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !isItemValid(slot, stack)) return stack;
        ItemStack old = getStackInSlot(slot);
        if (!old.m_41619_() && !ItemStack.m_150942_(old, stack)) return stack;
        // The amount moved is capped at 64 and at the stack's own limit, minus what the slot
        // holds. With 60 held, an incoming 10 moves 4 and hands 6 back.
        int count = Math.min(stack.m_41613_(),
                Math.max(0, Math.min(64, stack.m_41741_()) - old.m_41613_()));
        if (count <= 0) return stack;
        if (!simulate) setStackInSlot(slot, stack.m_255036_(old.m_41613_() + count));
        return stack.m_255036_(stack.m_41613_() - count);
    }

    @Override public ItemStack extractItem(int slot, int count, boolean simulate) {
        ItemStack stack = getStackInSlot(slot);
        int taken = Math.min(Math.max(0, count), stack.m_41613_());
        if (taken == 0) return ItemStack.f_41583_;
        ItemStack result = stack.m_255036_(taken);
        if (!simulate) setStackInSlot(slot, stack.m_255036_(stack.m_41613_() - taken));
        return result;
    }

    public boolean refill(RefinerStability stability, int tier, int active) {
        // headMap(active, false) limits the search to slots below active. The first creative
        // stabilizer found decides the result, and no other slot is tried.
        for (var entry : occupied.headMap(active, false).entrySet()) {
            if (RefinerStability.isCreativeStabilizer(entry.getValue())) {
                return stability.protectCreative(this, entry.getKey(), 1);
            }
        }
        for (var entry : occupied.headMap(active, false).entrySet()) {
            int slot = entry.getKey();
            // A one-slot wrapper means refillFrom can draw only from this slot; the loop stops at
            // the first slot that succeeds.
            var one = new RangedWrapper(this, slot, slot + 1);
            if (stability.refillFrom(tier, one, 1)) return true;
        }
        return false;
    }

    public List<ItemStack> contents() { return new ArrayList<>(occupied.values()); }
    public void clear() { occupied.clear(); owner.m_6596_(); }

    @Override public CompoundTag serializeNBT() {
        var tag = new CompoundTag();
        tag.m_128405_("Size", size);
        var list = new ListTag();
        for (var entry : occupied.entrySet()) {
            var item = entry.getValue().m_41739_(new CompoundTag());
            item.m_128405_("Slot", entry.getKey());
            list.add(item);
        }
        tag.m_128365_("Items", list);
        return tag;
    }

    @Override public void deserializeNBT(CompoundTag tag) {
        occupied.clear();
        // The size has a floor of 2 and grows to cover the highest stored slot. Negative slots and
        // Integer.MAX_VALUE are skipped because slot + 1 would overflow.
        size = Math.max(2, tag.m_128451_("Size"));
        // 10 is the compound tag type
        for (Tag t : tag.m_128437_("Items", 10)) {
            var item = (CompoundTag) t;
            int slot = item.m_128451_("Slot");
            if (slot < 0 || slot == Integer.MAX_VALUE) continue;
            var stack = ItemStack.m_41712_(item);
            if (!stack.m_41619_()) {
                size = Math.max(size, slot + 1);
                occupied.put(slot, stack);
            }
        }
        owner.m_6596_();
    }
}
