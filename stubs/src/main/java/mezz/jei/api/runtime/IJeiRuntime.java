// Stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime, written from chaosmod's calls.
package mezz.jei.api.runtime;

public interface IJeiRuntime
{
    IRecipesGui getRecipesGui();

    IIngredientManager getIngredientManager();
}
