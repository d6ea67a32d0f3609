// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container>
{
    /** matches */
    boolean m_5818_(C container, Level level);

    /** assemble */
    ItemStack m_5874_(C container, RegistryAccess registryAccess);

    /** canCraftInDimensions */
    boolean m_8004_(int width, int height);

    /** getResultItem */
    ItemStack m_8043_(RegistryAccess registryAccess);

    /** getRemainingItems: container items' crafting remainders */
    default NonNullList<ItemStack> m_7457_(C container)
    {
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < remaining.size(); i++)
        {
            ItemStack stack = container.m_8020_(i);
            if (stack.hasCraftingRemainingItem())
            {
                remaining.set(i, stack.getCraftingRemainingItem());
            }
        }
        return remaining;
    }

    /** getIngredients */
    default NonNullList<Ingredient> m_7527_()
    {
        return NonNullList.m_122779_();
    }

    /** isSpecial */
    default boolean m_5598_()
    {
        return false;
    }

    /** getId */
    ResourceLocation m_6423_();

    /** getSerializer */
    RecipeSerializer<?> m_7707_();

    /** getType */
    RecipeType<?> m_6671_();

    // Mojang names the mod calls: the host calls the SRG names; these delegate to them (a recipe class that declares
    // a Mojang-named method itself, like FileGearRecipe, overrides the delegate and has its SRG method call it).

    default ResourceLocation getId()
    {
        return m_6423_();
    }

    default boolean matches(C container, Level level)
    {
        return m_5818_(container, level);
    }

    default ItemStack assemble(C container, RegistryAccess registryAccess)
    {
        return m_5874_(container, registryAccess);
    }

    default NonNullList<Ingredient> getIngredients()
    {
        return m_7527_();
    }

}
