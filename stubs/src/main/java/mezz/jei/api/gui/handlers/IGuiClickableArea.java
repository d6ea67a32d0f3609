// Stand-in for JEI's mezz.jei.api.gui.handlers.IGuiClickableArea, written from chaosmod's calls.
package mezz.jei.api.gui.handlers;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

/** A screen area (GUI-relative) that opens recipe types when clicked. */
public interface IGuiClickableArea
{
    /** Host-internal: x, y, width, height. */
    int[] standinArea();

    /** Host-internal: the types opened by a click. */
    List<RecipeType<?>> standinTypes();

    static IGuiClickableArea createBasic(int xPos, int yPos, int width, int height, RecipeType<?>... recipeTypes)
    {
        List<RecipeType<?>> types = List.of(recipeTypes);
        int[] area = {xPos, yPos, width, height};
        return new IGuiClickableArea()
        {
            @Override
            public int[] standinArea()
            {
                return area.clone();
            }

            @Override
            public List<RecipeType<?>> standinTypes()
            {
                return types;
            }
        };
    }

    /** Host-internal: whether a GUI-relative point lies in the area. */
    default boolean standinContains(double x, double y)
    {
        int[] a = standinArea();
        return x >= a[0] && y >= a[1] && x < a[0] + a[2] && y < a[1] + a[3];
    }
}
