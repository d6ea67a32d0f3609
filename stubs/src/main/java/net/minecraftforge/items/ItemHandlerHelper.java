// Stand-in for Forge's net.minecraftforge.items.ItemHandlerHelper, written from chaosmod's calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemHandlerHelper
{
    private ItemHandlerHelper()
    {
    }

    /** Same item and same tag (an empty tag counts as none); the counts do not matter. */
    public static boolean canItemStacksStack(@NotNull ItemStack a, @NotNull ItemStack b)
    {
        if (a.m_41619_() || a.m_41720_() != b.m_41720_() || a.m_41782_() != b.m_41782_())
        {
            return false;
        }
        // Only the item and the tag are compared here. Forge's version also requires the two
        // stacks' capabilities to be compatible, so stacks that differ only in capability data
        // count as stackable in this stub, and through canItemStacksStackRelaxed also in
        // insertItemStacked.
        return !a.m_41782_() || a.m_41783_().equals(b.m_41783_());
    }

    public static @NotNull ItemStack copyStackWithSize(@NotNull ItemStack stack, int size)
    {
        if (size == 0)
        {
            return ItemStack.EMPTY;
        }
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(size);
        return copy;
    }

    public static @NotNull ItemStack insertItem(@Nullable IItemHandler dest, @NotNull ItemStack stack, boolean simulate)
    {
        if (dest == null || stack.m_41619_())
        {
            return stack;
        }
        for (int i = 0; i < dest.getSlots(); i++)
        {
            stack = dest.insertItem(i, stack, simulate);
            if (stack.m_41619_())
            {
                return ItemStack.EMPTY;
            }
        }
        return stack;
    }

    /** Tops up slots already holding the same item first, then fills empty slots. */
    public static @NotNull ItemStack insertItemStacked(@Nullable IItemHandler inventory, @NotNull ItemStack stack, boolean simulate)
    {
        if (inventory == null || stack.m_41619_())
        {
            return stack;
        }
        if (!stack.m_41753_())
        {
            return insertItem(inventory, stack, simulate);
        }
        int sizeInventory = inventory.getSlots();
        for (int i = 0; i < sizeInventory; i++)
        {
            ItemStack slot = inventory.getStackInSlot(i);
            if (canItemStacksStackRelaxed(slot, stack))
            {
                stack = inventory.insertItem(i, stack, simulate);
                if (stack.m_41619_())
                {
                    break;
                }
            }
        }
        if (!stack.m_41619_())
        {
            for (int i = 0; i < sizeInventory; i++)
            {
                if (inventory.getStackInSlot(i).m_41619_())
                {
                    stack = inventory.insertItem(i, stack, simulate);
                    if (stack.m_41619_())
                    {
                        break;
                    }
                }
            }
        }
        return stack;
    }

    private static boolean canItemStacksStackRelaxed(@NotNull ItemStack a, @NotNull ItemStack b)
    {
        if (a.m_41619_() || b.m_41619_() || a.m_41720_() != b.m_41720_() || !a.m_41753_())
        {
            return false;
        }
        return canItemStacksStack(a, b);
    }
}
