// Stand-in for Minecraft's net.minecraft.world.item.crafting.SimpleCookingSerializer, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SimpleCookingSerializer<T extends AbstractCookingRecipe> implements RecipeSerializer<T>
{
    private final CookieBaker<T> factory;
    private final int defaultCookingTime;

    public SimpleCookingSerializer(CookieBaker<T> factory, int defaultCookingTime)
    {
        this.factory = factory;
        this.defaultCookingTime = defaultCookingTime;
    }

    @Override
    public T m_6729_(ResourceLocation id, JsonObject json)
    {
        String group = json.has("group") ? json.get("group").getAsString() : "";
        CookingBookCategory category = CookingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc");
        Ingredient ingredient = Ingredient.m_43917_(json.get("ingredient"));
        // A recipe without "result" fails here with a NullPointerException; vanilla Minecraft
        // throws a JsonSyntaxException naming the missing result.
        JsonElement resultJson = json.get("result");
        ItemStack result = resultJson.isJsonObject() ? ShapedRecipe.m_151274_(resultJson.getAsJsonObject())
            : ShapedRecipe.m_151274_(single(resultJson.getAsString()));
        float experience = json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
        int time = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : defaultCookingTime;
        return factory.create(id, group, category, ingredient, result, experience, time);
    }

    private static JsonObject single(String item)
    {
        JsonObject object = new JsonObject();
        object.addProperty("item", item);
        return object;
    }

    @Override
    public T m_8005_(ResourceLocation id, FriendlyByteBuf buf)
    {
        String group = buf.m_130277_();
        CookingBookCategory category = CookingBookCategory.values()[buf.m_130242_()];
        Ingredient ingredient = Ingredient.m_43940_(buf);
        ItemStack result = buf.m_130267_();
        float experience = buf.readFloat();
        int time = buf.m_130242_();
        return factory.create(id, group, category, ingredient, result, experience, time);
    }

    @Override
    public void m_6178_(FriendlyByteBuf buf, T recipe)
    {
        buf.m_130070_(recipe.group);
        buf.m_130130_(recipe.category.ordinal());
        recipe.ingredient.m_43923_(buf);
        buf.m_130055_(recipe.result);
        buf.writeFloat(recipe.experience);
        buf.m_130130_(recipe.cookingTime);
    }

    public interface CookieBaker<T extends AbstractCookingRecipe>
    {
        T create(ResourceLocation id, String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience, int cookingTime);
    }
}
