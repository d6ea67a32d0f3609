// Stand-in for AE2's appeng.api.stacks.AEItemKey, written from chaosmod's calls.
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item with its NBT, without a count. */
public final class AEItemKey extends AEKey
{
    private final Item item;
    private final CompoundTag tag;

    private AEItemKey(Item item, CompoundTag tag)
    {
        this.item = item;
        this.tag = tag;
    }

    /** Null for an empty stack. */
    public static AEItemKey of(ItemStack stack)
    {
        if (stack == null || stack.m_41619_()) return null;
        CompoundTag tag = stack.m_41783_();
        return new AEItemKey(stack.m_41720_(), tag == null ? null : tag.m_6426_());
    }

    public Item getItem()
    {
        return item;
    }

    public ItemStack toStack(int count)
    {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.m_41751_(tag.m_6426_());
        return stack;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof AEItemKey other && item == other.item && Objects.equals(tag, other.tag);
    }

    @Override
    public int hashCode()
    {
        return System.identityHashCode(item) * 31 + Objects.hashCode(tag);
    }

    @Override
    public String toString()
    {
        return "AEItemKey[" + item + (tag == null ? "" : tag) + "]";
    }
}
