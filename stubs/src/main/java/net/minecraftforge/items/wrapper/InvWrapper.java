// Stand-in for Forge's net.minecraftforge.items.wrapper.InvWrapper, written from chaosmod's calls.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;
import org.jetbrains.annotations.NotNull;

/** Item handler view over a vanilla Container. */
public class InvWrapper implements IItemHandlerModifiable
{
    /**
     * Forge's wrapper defines equals and hashCode over the wrapped container. This stub keeps
     * Object identity, so two wrappers over one container are not equal.
     */
    private final Container inv;

    public InvWrapper(Container inv)
    {
        this.inv = inv;
    }

    @Override
    public int getSlots()
    {
        return inv.m_6643_();
    }

    @Override
    public @NotNull ItemStack getStackInSlot(int slot)
    {
        return inv.m_8020_(slot);
    }

    @Override
    public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate)
    {
        if (stack.m_41619_() || !inv.m_7013_(slot, stack))
        {
            return stack;
        }
        ItemStack existing = inv.m_8020_(slot);
        int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
        if (!existing.m_41619_())
        {
            if (!ItemHandlerHelper.canItemStacksStack(stack, existing))
            {
                return stack;
            }
            limit -= existing.m_41613_();
        }
        if (limit <= 0)
        {
            return stack;
        }
        int moved = Math.min(limit, stack.m_41613_());
        if (!simulate)
        {
            if (existing.m_41619_())
            {
                // An empty slot always receives a copy cut to the moved count. When the whole
                // stack fits, Forge's wrapper stores the caller's stack object itself.
                inv.m_6836_(slot, ItemHandlerHelper.copyStackWithSize(stack, moved));
            }
            else
            {
                ItemStack grown = existing.m_41777_();
                grown.m_41769_(moved);
                inv.m_6836_(slot, grown);
            }
            inv.m_6596_();
        }
        return moved >= stack.m_41613_() ? ItemStack.EMPTY : ItemHandlerHelper.copyStackWithSize(stack, stack.m_41613_() - moved);
    }

    @Override
    public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate)
    {
        if (amount <= 0)
        {
            return ItemStack.EMPTY;
        }
        ItemStack existing = inv.m_8020_(slot);
        if (existing.m_41619_())
        {
            return ItemStack.EMPTY;
        }
        int toExtract = Math.min(amount, existing.m_41613_());
        if (simulate)
        {
            return ItemHandlerHelper.copyStackWithSize(existing, toExtract);
        }
        ItemStack taken = inv.m_7407_(slot, toExtract);
        inv.m_6596_();
        return taken;
    }

    @Override
    public void setStackInSlot(int slot, @NotNull ItemStack stack)
    {
        inv.m_6836_(slot, stack);
    }

    @Override
    public int getSlotLimit(int slot)
    {
        return inv.m_6893_();
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack)
    {
        return inv.m_7013_(slot, stack);
    }
}
