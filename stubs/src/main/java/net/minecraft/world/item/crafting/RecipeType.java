// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public interface RecipeType<T extends Recipe<?>>
{
    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");
    RecipeType<CraftingRecipe> CRAFTING = f_44107_;
    RecipeType<SmeltingRecipe> f_44108_ = m_44119_("smelting");
    RecipeType<BlastingRecipe> f_44109_ = m_44119_("blasting");

    /** register: a simple type named minecraft:<name>. */
    static <T extends Recipe<?>> RecipeType<T> m_44119_(String name)
    {
        RecipeType<T> type = m_245069_(name);
        ForgeRegistries.RECIPE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** simple: a type whose toString is its id. */
    static <T extends Recipe<?>> RecipeType<T> m_245069_(String id)
    {
        return new RecipeType<T>()
        {
            @Override
            public String toString()
            {
                return id;
            }
        };
    }

}
