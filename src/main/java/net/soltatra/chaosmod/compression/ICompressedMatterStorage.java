/*
 * Contract for a store holding one item type as a long count up to a maximum at a compression
 * level, with insert and extract methods plus simulate forms.
 */
package net.soltatra.chaosmod.compression;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public interface ICompressedMatterStorage {
    ResourceLocation getStoredItemId();
    Item getStoredItem();

    long getStoredAmount();
    long getMaxCapacity();
    int getCompressionLevel();

    boolean isEmpty();
    boolean isFull();

    // Preview extract/insert without mutating.
    long simulateExtract(Item item, long amount);
    long simulateInsert(Item item, long amount);

    long extract(Item item, long amount);
    long insert(Item item, long amount);
}
