// Stand-in for JEI's mezz.jei.api.constants.RecipeTypes, written from chaosmod's calls.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingRecipe;

public final class RecipeTypes
{
    /**
     * Only CRAFTING here; JEI defines many more.
     */
    public static final RecipeType<CraftingRecipe> CRAFTING =
            new RecipeType<>(new ResourceLocation("minecraft", "crafting"), CraftingRecipe.class);

    private RecipeTypes() {}
}
