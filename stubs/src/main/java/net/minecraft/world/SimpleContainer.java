// Stand-in for Minecraft's net.minecraft.world.SimpleContainer, written from chaosmod's calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A plain list of slots, used as the recipe input container. */
public class SimpleContainer implements Container
{
    private final int size;
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size)
    {
        this.size = size;
        this.items = NonNullList.m_122780_(size, ItemStack.EMPTY);
    }

    public SimpleContainer(ItemStack... items)
    {
        this.size = items.length;
        this.items = NonNullList.m_122780_(size, ItemStack.EMPTY);
        for (int i = 0; i < items.length; i++)
        {
            this.items.set(i, items[i]);
        }
    }

    @Override
    public int m_6643_()
    {
        return size;
    }

    @Override
    public boolean m_7983_()
    {
        for (ItemStack stack : items)
        {
            if (!stack.m_41619_())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot)
    {
        return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack m_7407_(int slot, int count)
    {
        if (slot < 0 || slot >= size || count <= 0 || items.get(slot).m_41619_())
        {
            return ItemStack.EMPTY;
        }
        ItemStack taken = items.get(slot).m_41620_(count);
        if (!taken.m_41619_())
        {
            m_6596_();
        }
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot)
    {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_())
        {
            return ItemStack.EMPTY;
        }
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack)
    {
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_())
        {
            stack.m_41764_(m_6893_());
        }
        m_6596_();
    }

    public void setItem(int slot, ItemStack stack)
    {
        m_6836_(slot, stack);
    }

    public boolean isEmpty()
    {
        return m_7983_();
    }

    /** createTag: the non-empty stacks, in slot order */
    public net.minecraft.nbt.ListTag m_7927_()
    {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (ItemStack stack : items)
        {
            if (!stack.m_41619_())
            {
                list.add(stack.m_41739_(new net.minecraft.nbt.CompoundTag()));
            }
        }
        return list;
    }

    /** fromTag: adds each saved stack back (as addItem does) */
    public void m_7797_(net.minecraft.nbt.ListTag list)
    {
        m_6211_();
        for (int i = 0; i < list.size(); i++)
        {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            if (!stack.m_41619_())
            {
                m_19173_(stack);
            }
        }
    }

    /** addItem: merges into matching stacks, then empty slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack)
    {
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < size && !rest.m_41619_(); i++)
        {
            ItemStack slot = items.get(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, rest))
            {
                int room = Math.min(m_6893_(), slot.m_41741_()) - slot.m_41613_();
                int moved = Math.min(room, rest.m_41613_());
                if (moved > 0)
                {
                    slot.m_41769_(moved);
                    rest.m_41774_(moved);
                    m_6596_();
                }
            }
        }
        for (int i = 0; i < size && !rest.m_41619_(); i++)
        {
            if (items.get(i).m_41619_())
            {
                items.set(i, rest.m_41777_());
                rest.m_41764_(0);
                m_6596_();
            }
        }
        return rest.m_41619_() ? ItemStack.EMPTY : rest;
    }

    /**
     * This body is empty in the stub. Minecraft's SimpleContainer calls containerChanged on each
     * listener added to it, but this stub keeps no listeners, so every mark-changed call above
     * does nothing.
     */
    @Override
    public void m_6596_()
    {
    }

    @Override
    public boolean m_6542_(Player player)
    {
        return true;
    }

    @Override
    public void m_6211_()
    {
        for (int i = 0; i < size; i++)
        {
            items.set(i, ItemStack.EMPTY);
        }
        m_6596_();
    }
}
