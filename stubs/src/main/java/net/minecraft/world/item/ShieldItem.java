// Stand-in for Minecraft's net.minecraft.world.item.ShieldItem, written from chaosmod's calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/** A shield: held in use to block. */
public class ShieldItem extends Item
{
    /**
     * Unlike Minecraft's ShieldItem, which registers the shield with dispensers in its
     * constructor, this constructor only passes the properties on.
     */
    public ShieldItem(Properties properties)
    {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack)
    {
        return UseAnim.BLOCK;
    }

    @Override
    public int m_8105_(ItemStack stack)
    {
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action)
    {
        return ToolActions.DEFAULT_SHIELD_ACTIONS.contains(action);
    }
}
