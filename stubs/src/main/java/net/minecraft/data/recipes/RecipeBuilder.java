// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeBuilder, written from chaosmod's calls.
package net.minecraft.data.recipes;

import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonObject;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public interface RecipeBuilder
{
    ResourceLocation ROOT_RECIPE_ADVANCEMENT = new ResourceLocation("minecraft", "recipes/root");

    /** unlockedBy */
    RecipeBuilder m_126132_(String name, CriterionTriggerInstance trigger);

    /** group */
    RecipeBuilder m_126145_(String group);

    /** getResult */
    Item m_142372_();

    /** save(consumer, id) */
    void m_126140_(Consumer<FinishedRecipe> consumer, ResourceLocation id);

    /** save(consumer): id = result item id */
    default void m_176498_(Consumer<FinishedRecipe> consumer)
    {
        m_126140_(consumer, m_176493_(m_142372_()));
    }

    /** save(consumer, id text) */
    default void m_176500_(Consumer<FinishedRecipe> consumer, String id)
    {
        ResourceLocation defaultId = m_176493_(m_142372_());
        ResourceLocation named = new ResourceLocation(id);
        if (named.equals(defaultId))
        {
            throw new IllegalStateException("Recipe " + id + " should remove its 'save' argument as it is equal to default one");
        }
        m_126140_(consumer, named);
    }

    /** getDefaultRecipeId */
    static ResourceLocation m_176493_(ItemLike item)
    {
        return ForgeRegistries.ITEMS.getKey(item.m_5456_());
    }

    /** The unlock advancement every vanilla builder writes next to its recipe (criteria OR has_the_recipe). */
    static JsonObject standinAdvancement(ResourceLocation recipeId, Map<String, CriterionTriggerInstance> unlockedBy)
    {
        if (unlockedBy.isEmpty())
        {
            throw new IllegalStateException("No way of obtaining recipe " + recipeId);
        }
        Advancement.Builder builder = Advancement.Builder.m_285878_().m_138396_(ROOT_RECIPE_ADVANCEMENT);
        unlockedBy.forEach(builder::m_138386_);
        builder.m_138386_("has_the_recipe", new CriterionTriggerInstance()
        {
            @Override
            public ResourceLocation m_7294_()
            {
                return new ResourceLocation("minecraft", "recipe_unlocked");
            }

            @Override
            public JsonObject standinConditions()
            {
                JsonObject json = new JsonObject();
                json.addProperty("recipe", recipeId.toString());
                return json;
            }
        });
        builder.m_138354_(AdvancementRewards.Builder.m_10009_(recipeId));
        return builder.standinRequirementsOr().m_138400_();
    }
}
