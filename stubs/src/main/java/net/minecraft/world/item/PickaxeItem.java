// Stand-in for Minecraft's net.minecraft.world.item.PickaxeItem, written from chaosmod's calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class PickaxeItem extends DiggerItem
{
    public PickaxeItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Properties properties)
    {
        super((float) attackDamageModifier, attackSpeedModifier, tier, BlockTags.f_144282_, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action)
    {
        return ToolActions.DEFAULT_PICKAXE_ACTIONS.contains(action);
    }
}
