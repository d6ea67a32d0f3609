// Stand-in for Minecraft's net.minecraft.world.item.ShovelItem, written from chaosmod's calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/**
 * Lacks Minecraft's useOn, so right-clicking grass makes no path here.
 */
public class ShovelItem extends DiggerItem
{
    public ShovelItem(Tier tier, float attackDamageModifier, float attackSpeedModifier, Properties properties)
    {
        super(attackDamageModifier, attackSpeedModifier, tier, BlockTags.f_144283_, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action)
    {
        return ToolActions.DEFAULT_SHOVEL_ACTIONS.contains(action);
    }
}
