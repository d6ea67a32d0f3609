/*
 * Wraps another finished recipe, forwarding every member to it except m_6637_, which instead
 * returns the sword-cutting serializer registered in ModRecipes.
 */
package net.soltatra.chaosmod.datagen;

import com.google.gson.JsonObject;

import net.soltatra.chaosmod.recipe.ModRecipes;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;

class ModRecipeProvider$1 implements FinishedRecipe {
    /**
     * The recipe that all other members forward to, fixed at construction.
     */
    final FinishedRecipe val$recipe;
    final ModRecipeProvider this$0;

    ModRecipeProvider$1(ModRecipeProvider this$0, FinishedRecipe recipe) {
        this.this$0 = this$0;
        this.val$recipe = recipe;
    }

    public void m_7917_(JsonObject pJson) {
        this.val$recipe.m_7917_(pJson);
    }

    public ResourceLocation m_6445_() {
        return this.val$recipe.m_6445_();
    }

    public RecipeSerializer<?> m_6637_() {
        // The one member not delegated: any serializer the wrapped recipe reports is replaced by
        // the sword-cutting one.
        return (RecipeSerializer)ModRecipes.SWORD_CUTTING_SERIALIZER.get();
    }

    public JsonObject m_5860_() {
        return this.val$recipe.m_5860_();
    }

    public ResourceLocation m_6448_() {
        return this.val$recipe.m_6448_();
    }
}
