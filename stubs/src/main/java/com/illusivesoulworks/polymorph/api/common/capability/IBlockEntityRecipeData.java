// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.common.capability.IBlockEntityRecipeData, written from chaosmod's calls.
package com.illusivesoulworks.polymorph.api.common.capability;

import java.util.Optional;
import java.util.SortedSet;

import com.illusivesoulworks.polymorph.api.common.base.IRecipePair;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;

/** Recipe choice kept per block entity: the candidate list, the selection and the players watching it. */
public interface IBlockEntityRecipeData
{
    Optional<? extends Recipe<?>> getSelectedRecipe();

    void setSelectedRecipe(Recipe<?> recipe);

    void selectRecipe(Recipe<?> recipe);

    SortedSet<IRecipePair> getRecipesList();

    void setRecipesList(SortedSet<IRecipePair> recipesList);

    void sendRecipesListToListeners(boolean isEmpty);

    void addListener(ServerPlayer player);

    void removeListener(ServerPlayer player);
}
