// Stand-in for Forge's net.minecraftforge.items.wrapper.SidedInvWrapper, written from chaosmod's calls.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Item handler over the slots a WorldlyContainer offers to one face. */
public class SidedInvWrapper implements IItemHandlerModifiable
{
    /**
     * Forge's wrapper defines equals and hashCode over the container and the side. This stub keeps
     * Object identity.
     */
    private final WorldlyContainer inv;
    @Nullable
    private final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, @Nullable Direction side)
    {
        this.inv = inv;
        this.side = side;
    }

    private int[] slots()
    {
        if (side == null)
        {
            // A null side lists every container slot in order. Forge's wrapper passes null to
            // getSlotsForFace instead.
            int[] all = new int[inv.m_6643_()];
            for (int i = 0; i < all.length; i++)
            {
                all[i] = i;
            }
            return all;
        }
        return inv.getSlotsForFace(side);
    }

    private int slot(int index)
    {
        int[] slots = slots();
        // A negative index maps to -1, so callers give EMPTY, the unchanged stack or false, or do
        // nothing. Forge indexes the face array directly, so a negative index throws
        // ArrayIndexOutOfBoundsException there.
        return index >= 0 && index < slots.length ? slots[index] : -1;
    }

    @Override
    public int getSlots()
    {
        return slots().length;
    }

    @Override
    public @NotNull ItemStack getStackInSlot(int index)
    {
        int slot = slot(index);
        return slot < 0 ? ItemStack.EMPTY : inv.m_8020_(slot);
    }

    @Override
    public @NotNull ItemStack insertItem(int index, @NotNull ItemStack stack, boolean simulate)
    {
        int slot = slot(index);
        if (stack.m_41619_() || slot < 0 || !inv.m_7013_(slot, stack) || !inv.canPlaceItemThroughFace(slot, stack, side))
        {
            return stack;
        }
        ItemStack existing = inv.m_8020_(slot);
        int limit = Math.min(inv.m_6893_(), stack.m_41741_());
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
            ItemStack put = existing.m_41619_() ? ItemHandlerHelper.copyStackWithSize(stack, moved)
                    : ItemHandlerHelper.copyStackWithSize(existing, existing.m_41613_() + moved);
            inv.m_6836_(slot, put);
            inv.m_6596_();
        }
        return moved >= stack.m_41613_() ? ItemStack.EMPTY : ItemHandlerHelper.copyStackWithSize(stack, stack.m_41613_() - moved);
    }

    @Override
    public @NotNull ItemStack extractItem(int index, int amount, boolean simulate)
    {
        int slot = slot(index);
        if (amount <= 0 || slot < 0)
        {
            return ItemStack.EMPTY;
        }
        ItemStack existing = inv.m_8020_(slot);
        if (existing.m_41619_() || !inv.canTakeItemThroughFace(slot, existing, side))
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
    public void setStackInSlot(int index, @NotNull ItemStack stack)
    {
        int slot = slot(index);
        if (slot >= 0)
        {
            inv.m_6836_(slot, stack);
        }
    }

    @Override
    public int getSlotLimit(int index)
    {
        return inv.m_6893_();
    }

    @Override
    public boolean isItemValid(int index, @NotNull ItemStack stack)
    {
        int slot = slot(index);
        return slot >= 0 && inv.m_7013_(slot, stack);
    }
}
