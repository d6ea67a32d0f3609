// Stand-in for Forge's net.minecraftforge.client.event.RegisterColorHandlersEvent, written from chaosmod's calls.
package net.minecraftforge.client.event;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent
{
    public static class Block extends RegisterColorHandlersEvent
    {
        private final BlockColors blockColors;

        public Block(BlockColors blockColors)
        {
            this.blockColors = blockColors;
        }

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks)
        {
            blockColors.m_92589_(color, blocks);
        }
    }

    public static class Item extends RegisterColorHandlersEvent
    {
        private final ItemColors itemColors;
        /**
         * This is stored without a getter, unlike Forge's Item event, which offers getBlockColors.
         */
        private final BlockColors blockColors;

        public Item(ItemColors itemColors, BlockColors blockColors)
        {
            this.itemColors = itemColors;
            this.blockColors = blockColors;
        }

        public void register(ItemColor color, ItemLike... items)
        {
            itemColors.m_92689_(color, items);
        }
    }
}
