// Stand-in for Minecraft's net.minecraft.world.item.crafting.SmeltingRecipe, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's class, this stub sets no furnace toast symbol.
 */
public class SmeltingRecipe extends AbstractCookingRecipe
{
    public SmeltingRecipe(ResourceLocation id, String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience, int cookingTime)
    {
        super(RecipeType.f_44108_, id, group, category, ingredient, result, experience, cookingTime);
    }

    @Override
    public RecipeSerializer<?> m_7707_()
    {
        return RecipeSerializer.f_44091_;
    }
}
