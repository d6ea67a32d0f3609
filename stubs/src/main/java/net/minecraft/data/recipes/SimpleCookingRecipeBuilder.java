// Stand-in for Minecraft's net.minecraft.data.recipes.SimpleCookingRecipeBuilder, written from chaosmod's calls.
package net.minecraft.data.recipes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class SimpleCookingRecipeBuilder implements RecipeBuilder
{
    private final RecipeCategory category;
    private final Item result;
    private final Ingredient ingredient;
    private final float experience;
    private final int cookingTime;
    private final RecipeSerializer<? extends AbstractCookingRecipe> serializer;
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
    private String group;

    private SimpleCookingRecipeBuilder(RecipeCategory category, ItemLike result, Ingredient ingredient, float experience,
                                       int cookingTime, RecipeSerializer<? extends AbstractCookingRecipe> serializer)
    {
        this.category = category;
        this.result = result.m_5456_();
        this.ingredient = ingredient;
        this.experience = experience;
        this.cookingTime = cookingTime;
        this.serializer = serializer;
    }

    /** generic */
    public static SimpleCookingRecipeBuilder m_247607_(Ingredient ingredient, RecipeCategory category, ItemLike result, float experience,
                                                     int cookingTime, RecipeSerializer<? extends AbstractCookingRecipe> serializer)
    {
        return new SimpleCookingRecipeBuilder(category, result, ingredient, experience, cookingTime, serializer);
    }

    @Override
    public SimpleCookingRecipeBuilder m_126132_(String name, CriterionTriggerInstance trigger)
    {
        // A repeated name here overwrites the earlier trigger, while vanilla throws
        // IllegalArgumentException for a duplicate criterion.
        criteria.put(name, trigger);
        return this;
    }

    @Override
    public SimpleCookingRecipeBuilder m_126145_(String group)
    {
        this.group = group;
        return this;
    }

    @Override
    public Item m_142372_()
    {
        return result;
    }

    @Override
    public void m_126140_(Consumer<FinishedRecipe> consumer, ResourceLocation id)
    {
        if (criteria.isEmpty())
        {
            throw new IllegalStateException("No way of obtaining recipe " + id);
        }
        JsonObject advancement = RecipeBuilder.standinAdvancement(id, criteria);
        ResourceLocation advancementId = new ResourceLocation(id.m_135827_(), "recipes/" + category.m_247710_() + "/" + id.m_135815_());
        String groupName = group == null ? "" : group;
        // The stub picks the book category only by whether the result is a BlockItem. Vanilla also
        // looks at the serializer and at edibility, giving "food" for smoking and campfire recipes
        // and for edible smelting results.
        String book = result instanceof BlockItem ? "blocks" : "misc";
        Item item = result;
        RecipeSerializer<?> type = serializer;
        Ingredient input = ingredient;
        float xp = experience;
        int time = cookingTime;
        consumer.accept(new FinishedRecipe()
        {
            @Override
            public void m_7917_(JsonObject json)
            {
                if (!groupName.isEmpty())
                {
                    json.addProperty("group", groupName);
                }
                json.addProperty("category", book);
                json.add("ingredient", input.m_43942_());
                json.addProperty("result", String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
                json.addProperty("experience", xp);
                json.addProperty("cookingtime", time);
            }

            @Override
            public ResourceLocation m_6445_()
            {
                return id;
            }

            @Override
            public RecipeSerializer<?> m_6637_()
            {
                return type;
            }

            @Override
            public JsonObject m_5860_()
            {
                return advancement;
            }

            @Override
            public ResourceLocation m_6448_()
            {
                return advancementId;
            }
        });
    }
}
