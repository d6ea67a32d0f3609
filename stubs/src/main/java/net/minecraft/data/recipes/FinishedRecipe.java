// Stand-in for Minecraft's net.minecraft.data.recipes.FinishedRecipe, written from chaosmod's calls.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.ForgeRegistries;

public interface FinishedRecipe
{
    /** serializeRecipeData */
    void m_7917_(JsonObject json);

    /** serializeRecipe: {"type": serializer id, ...data} */
    default JsonObject m_125966_()
    {
        JsonObject json = new JsonObject();
        json.addProperty("type", String.valueOf(ForgeRegistries.RECIPE_SERIALIZERS.getKey(m_6637_())));
        m_7917_(json);
        return json;
    }

    /** getId */
    ResourceLocation m_6445_();

    /** getType */
    RecipeSerializer<?> m_6637_();

    /** serializeAdvancement (null for none) */
    JsonObject m_5860_();

    /** getAdvancementId (null for none) */
    ResourceLocation m_6448_();
}
