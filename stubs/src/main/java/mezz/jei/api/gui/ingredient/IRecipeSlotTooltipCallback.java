// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotTooltipCallback, written from chaosmod's calls.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface IRecipeSlotTooltipCallback
{
    void onTooltip(IRecipeSlotView recipeSlotView, List<Component> tooltip);
}
