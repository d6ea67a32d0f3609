// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotView, written from chaosmod's calls.
package mezz.jei.api.gui.ingredient;

import java.util.stream.Stream;

import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView
{
    RecipeIngredientRole getRole();

    boolean isEmpty();

    Stream<ItemStack> getItemStacks();
}
