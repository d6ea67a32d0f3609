// Stand-in for Forge's net.minecraftforge.event.BuildCreativeModeTabContentsEvent, written from chaosmod's calls.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Posted on the mod bus for each creative tab while its contents are built; listeners may add items. */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent
{
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab tab;
    private final List<ItemStack> added = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, CreativeModeTab tab)
    {
        this.tabKey = tabKey;
        this.tab = tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey()
    {
        return tabKey;
    }

    public CreativeModeTab getTab()
    {
        return tab;
    }

    public void accept(ItemStack stack)
    {
        added.add(stack);
    }

    public void accept(ItemLike item)
    {
        added.add(new ItemStack(item));
    }

    /** Host-internal: what listeners added. */
    public List<ItemStack> added()
    {
        return added;
    }
}
