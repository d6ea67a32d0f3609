/*
 * Gives an item one extra gray tooltip line whose text comes from the translation key passed to
 * the constructor.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class DescribedItem extends Item {
    private final String description;

    public DescribedItem(String description, Properties properties) {
        super(properties);
        this.description = description;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // There is no super call, so this one line is all the item adds to the tooltip.
        tooltip.add(Component.m_237115_(description).m_130940_(ChatFormatting.GRAY));
    }
}
