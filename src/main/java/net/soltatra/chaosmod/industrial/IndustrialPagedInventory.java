/*
 * Shows one 18-slot page of an IndustrialInventory, mapping visible slot s on page p to index
 * p*18+s. While the client supplier is true, every call goes to a local 18-slot display handler,
 * and insertion is allowed only for positions below the client's active slot count. On the server,
 * calls reach the shared inventory only for indexes within its slot count.
 */
package net.soltatra.chaosmod.industrial;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;

/** Presents one 18-slot page of the industrial inventory through a fixed 18-slot range. */
public final class IndustrialPagedInventory implements IItemHandlerModifiable {
    private final IndustrialInventory inventory; private final BooleanSupplier client; private final IntSupplier page, clientActiveSlots; private final ItemStackHandler display = new ItemStackHandler(18);
    public IndustrialPagedInventory(IndustrialInventory inventory, BooleanSupplier client, IntSupplier page, IntSupplier clientActiveSlots) { this.inventory = inventory; this.client = client; this.page = page; this.clientActiveSlots = clientActiveSlots; }
    /**
     * Page 2, slot 5 maps to index 41.
     */
    private int index(int slot) { return page.getAsInt() * 18 + slot; }
    /**
     * The bound is inventory.getSlots(), which includes retained slots above the active width, so
     * those slots can still be read and emptied from a later page.
     */
    private boolean valid(int slot) { return slot >= 0 && slot < 18 && index(slot) >= 0 && index(slot) < inventory.getSlots(); }
    @Override public int getSlots() { return 18; }
    @Override public int getSlotLimit(int slot) { return 64; }
    @Override public ItemStack getStackInSlot(int slot) { return client.getAsBoolean() ? display.getStackInSlot(slot) : valid(slot) ? inventory.getStackInSlot(index(slot)) : ItemStack.f_41583_; }
    /**
     * The client-side check looks only at the position, not at the stack.
     */
    @Override public boolean isItemValid(int slot, ItemStack stack) { return client.getAsBoolean() ? slot >= 0 && slot < 18 && index(slot) < clientActiveSlots.getAsInt() : valid(slot) && inventory.isItemValid(index(slot), stack); }
    /**
     * Server writes outside the valid range are silently dropped.
     */
    @Override public void setStackInSlot(int slot, ItemStack stack) { if (client.getAsBoolean()) display.setStackInSlot(slot, stack); else if (valid(slot)) inventory.setStackInSlot(index(slot), stack); }
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return client.getAsBoolean() ? display.insertItem(slot, stack, simulate) : valid(slot) ? inventory.insertItem(index(slot), stack, simulate) : stack; }
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return client.getAsBoolean() ? display.extractItem(slot, amount, simulate) : valid(slot) ? inventory.extractItem(index(slot), amount, simulate) : ItemStack.f_41583_; }
}
