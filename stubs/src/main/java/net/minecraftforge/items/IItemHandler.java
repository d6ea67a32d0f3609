// Stand-in for Forge's net.minecraftforge.items.IItemHandler, written from chaosmod's calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;

public interface IItemHandler
{
    int getSlots();

    @NotNull ItemStack getStackInSlot(int slot);

    /** Returns what is left over (EMPTY when all went in); simulate leaves the handler as it is. */
    @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate);

    @NotNull ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, @NotNull ItemStack stack);
}
