// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapelessRecipe, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe
{
    private final ResourceLocation id;
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients)
    {
        this.id = id;
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public ResourceLocation m_6423_()
    {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_()
    {
        return RecipeSerializer.f_44077_;
    }

    @Override
    public CraftingBookCategory m_245232_()
    {
        return category;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess)
    {
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_()
    {
        return ingredients;
    }

    /** Every non-empty stack is used by exactly one ingredient (backtracking assignment). */
    @Override
    public boolean m_5818_(CraftingContainer container, Level level)
    {
        List<ItemStack> inputs = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++)
        {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_())
            {
                inputs.add(stack);
            }
        }
        if (inputs.size() != ingredients.size())
        {
            return false;
        }
        return assign(inputs, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> inputs, int index, boolean[] used)
    {
        if (index == inputs.size())
        {
            return true;
        }
        for (int i = 0; i < ingredients.size(); i++)
        {
            if (!used[i] && ingredients.get(i).test(inputs.get(index)))
            {
                used[i] = true;
                if (assign(inputs, index + 1, used))
                {
                    return true;
                }
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess)
    {
        return result.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height)
    {
        return width * height >= ingredients.size();
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe>
    {
        @Override
        public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json)
        {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            CraftingBookCategory category = CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc");
            NonNullList<Ingredient> list = NonNullList.m_122779_();
            for (JsonElement element : json.getAsJsonArray("ingredients"))
            {
                Ingredient ingredient = Ingredient.m_43917_(element);
                if (!ingredient.m_43947_())
                {
                    list.add(ingredient);
                }
            }
            // Only an empty list is rejected here; vanilla Minecraft also throws a
            // JsonParseException when the recipe has more ingredients than a 3×3 grid holds.
            if (list.isEmpty())
            {
                throw new JsonParseException("No ingredients for shapeless recipe");
            }
            ItemStack result = ShapedRecipe.m_151274_(json.getAsJsonObject("result"));
            return new ShapelessRecipe(id, group, category, result, list);
        }

        @Override
        public ShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf)
        {
            String group = buf.m_130277_();
            CraftingBookCategory category = CraftingBookCategory.values()[buf.m_130242_()];
            int size = buf.m_130242_();
            NonNullList<Ingredient> list = NonNullList.m_122780_(size, Ingredient.f_43901_);
            for (int i = 0; i < size; i++)
            {
                list.set(i, Ingredient.m_43940_(buf));
            }
            ItemStack result = buf.m_130267_();
            return new ShapelessRecipe(id, group, category, result, list);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, ShapelessRecipe recipe)
        {
            buf.m_130070_(recipe.group);
            buf.m_130130_(recipe.category.ordinal());
            buf.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients)
            {
                ingredient.m_43923_(buf);
            }
            buf.m_130055_(recipe.result);
        }
    }
}
