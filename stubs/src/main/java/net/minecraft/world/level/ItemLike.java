// Stand-in for Minecraft's net.minecraft.world.level.ItemLike, written from chaosmod's calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike
{
    /** Implementations override this name; asItem() is the other name of the same call. */
    Item m_5456_();

    default Item asItem() { return m_5456_(); }
}
