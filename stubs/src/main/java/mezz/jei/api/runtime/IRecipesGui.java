// Stand-in for JEI's mezz.jei.api.runtime.IRecipesGui, written from chaosmod's calls.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipesGui
{
    void showTypes(List<RecipeType<?>> recipeTypes);
}
