// Stand-in for Mekanism's mekanism.api.inventory.qio.IQIOFrequency, written from chaosmod's calls.
package mekanism.api.inventory.qio;

import java.util.UUID;
import java.util.function.ObjLongConsumer;

import mekanism.api.Action;
import mekanism.api.security.SecurityMode;
import net.minecraft.world.item.ItemStack;

/** A QIO item network: counts per item type (stack without count). */
public interface IQIOFrequency
{
    String getName();

    UUID getOwner();

    SecurityMode getSecurity();

    boolean isValid();

    void forAllStored(ObjLongConsumer<ItemStack> consumer);

    long getStored(ItemStack type);

    /** Returns the amount actually inserted. */
    long massInsert(ItemStack type, long amount, Action action);

    /** Returns the amount actually extracted. */
    long massExtract(ItemStack type, long amount, Action action);
}
