// Stand-in for Minecraft's net.minecraft.world.item.AxeItem, written from chaosmod's calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/**
 * Has no useOn, so it strips no logs, unlike Minecraft's axe.
 */
public class AxeItem extends DiggerItem
{
    public AxeItem(Tier tier, float attackDamageModifier, float attackSpeedModifier, Properties properties)
    {
        super(attackDamageModifier, attackSpeedModifier, tier, BlockTags.f_144280_, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action)
    {
        return ToolActions.DEFAULT_AXE_ACTIONS.contains(action);
    }
}
