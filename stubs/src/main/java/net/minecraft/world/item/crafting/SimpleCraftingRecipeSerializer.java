// Stand-in for Minecraft's net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T>
{
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor)
    {
        this.constructor = constructor;
    }

    @Override
    public T m_6729_(ResourceLocation id, JsonObject json)
    {
        String category = json.has("category") ? json.get("category").getAsString() : "misc";
        return constructor.m_246373_(id, CraftingBookCategory.byName(category));
    }

    @Override
    public T m_8005_(ResourceLocation id, FriendlyByteBuf buf)
    {
        return constructor.m_246373_(id, CraftingBookCategory.values()[buf.m_130242_()]);
    }

    @Override
    public void m_6178_(FriendlyByteBuf buf, T recipe)
    {
        buf.m_130130_(recipe.m_245232_().ordinal());
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe>
    {
        /** create */
        T m_246373_(ResourceLocation id, CraftingBookCategory category);
    }
}
