// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotsView, written from chaosmod's calls.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotsView
{
    List<IRecipeSlotView> getSlotViews();
}
