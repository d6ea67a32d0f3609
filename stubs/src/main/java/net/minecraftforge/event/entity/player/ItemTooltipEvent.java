// Stand-in for Forge's net.minecraftforge.event.entity.player.ItemTooltipEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Posted on the client after an item's tooltip lines are built; handlers may add or change lines. */
public class ItemTooltipEvent extends PlayerEvent
{
    private final TooltipFlag flags;
    private final ItemStack itemStack;
    private final List<Component> toolTip;

    public ItemTooltipEvent(ItemStack itemStack, Player player, List<Component> list, TooltipFlag flags)
    {
        super(player);
        this.itemStack = itemStack;
        this.toolTip = list;
        this.flags = flags;
    }

    public ItemStack getItemStack()
    {
        return this.itemStack;
    }

    public List<Component> getToolTip()
    {
        return this.toolTip;
    }
}
