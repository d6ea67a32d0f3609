// Stand-in for Minecraft's net.minecraft.data.recipes.ShapelessRecipeBuilder, written from chaosmod's calls.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapelessRecipeBuilder implements RecipeBuilder
{
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<Ingredient> ingredients = new ArrayList<>();
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
    private String group;

    public ShapelessRecipeBuilder(RecipeCategory category, ItemLike result, int count)
    {
        this.category = category;
        this.result = result.m_5456_();
        this.count = count;
    }

    /** shapeless(category, result) */
    public static ShapelessRecipeBuilder m_245498_(RecipeCategory category, ItemLike result)
    {
        return new ShapelessRecipeBuilder(category, result, 1);
    }

    /** shapeless(category, result, count) */
    public static ShapelessRecipeBuilder m_246517_(RecipeCategory category, ItemLike result, int count)
    {
        return new ShapelessRecipeBuilder(category, result, count);
    }

    /** requires(ItemLike) */
    public ShapelessRecipeBuilder m_126209_(ItemLike item)
    {
        return m_126211_(item, 1);
    }

    /** requires(ItemLike, count) */
    public ShapelessRecipeBuilder m_126211_(ItemLike item, int quantity)
    {
        for (int i = 0; i < quantity; i++)
        {
            m_126184_(Ingredient.m_43929_(item));
        }
        return this;
    }

    /** requires(Ingredient) */
    public ShapelessRecipeBuilder m_126184_(Ingredient ingredient)
    {
        return m_126186_(ingredient, 1);
    }

    /** requires(Ingredient, count) */
    public ShapelessRecipeBuilder m_126186_(Ingredient ingredient, int quantity)
    {
        for (int i = 0; i < quantity; i++)
        {
            ingredients.add(ingredient);
        }
        return this;
    }

    @Override
    public ShapelessRecipeBuilder m_126132_(String name, CriterionTriggerInstance trigger)
    {
        // A repeated name here overwrites the earlier trigger, while vanilla throws
        // IllegalArgumentException for a duplicate criterion.
        criteria.put(name, trigger);
        return this;
    }

    @Override
    public ShapelessRecipeBuilder m_126145_(String group)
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
        List<Ingredient> list = List.copyOf(ingredients);
        String groupName = group == null ? "" : group;
        String book = category.standinCrafting().m_7912_();
        Item item = result;
        int amount = count;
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
                JsonArray array = new JsonArray();
                list.forEach(ingredient -> array.add(ingredient.m_43942_()));
                json.add("ingredients", array);
                JsonObject resultJson = new JsonObject();
                resultJson.addProperty("item", String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
                if (amount > 1)
                {
                    resultJson.addProperty("count", amount);
                }
                json.add("result", resultJson);
            }

            @Override
            public ResourceLocation m_6445_()
            {
                return id;
            }

            @Override
            public RecipeSerializer<?> m_6637_()
            {
                return RecipeSerializer.f_44077_;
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
