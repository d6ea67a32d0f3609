// Stand-in for Minecraft's net.minecraft.world.item.HoeItem, written from chaosmod's calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/**
 * Has no useOn, so it tills no soil, unlike Minecraft's hoe.
 */
public class HoeItem extends DiggerItem
{
    public HoeItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Properties properties)
    {
        super((float) attackDamageModifier, attackSpeedModifier, tier, BlockTags.f_144281_, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action)
    {
        return ToolActions.DEFAULT_HOE_ACTIONS.contains(action);
    }
}
