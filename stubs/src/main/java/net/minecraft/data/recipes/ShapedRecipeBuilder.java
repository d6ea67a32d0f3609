// Stand-in for Minecraft's net.minecraft.data.recipes.ShapedRecipeBuilder, written from chaosmod's calls.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

public class ShapedRecipeBuilder implements RecipeBuilder
{
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Ingredient> key = new LinkedHashMap<>();
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
    private String group;
    private boolean showNotification = true;

    public ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count)
    {
        this.category = category;
        this.result = result.m_5456_();
        this.count = count;
    }

    /** shaped(category, result) */
    public static ShapedRecipeBuilder m_245327_(RecipeCategory category, ItemLike result)
    {
        return m_246608_(category, result, 1);
    }

    /** shaped(category, result, count) */
    public static ShapedRecipeBuilder m_246608_(RecipeCategory category, ItemLike result, int count)
    {
        return new ShapedRecipeBuilder(category, result, count);
    }

    /** define(char, TagKey) */
    public ShapedRecipeBuilder m_206416_(Character symbol, TagKey<Item> tag)
    {
        return m_126124_(symbol, Ingredient.m_204132_(tag));
    }

    /** define(char, ItemLike) */
    public ShapedRecipeBuilder m_126127_(Character symbol, ItemLike item)
    {
        return m_126124_(symbol, Ingredient.m_43929_(item));
    }

    /** define(char, Ingredient) */
    public ShapedRecipeBuilder m_126124_(Character symbol, Ingredient ingredient)
    {
        if (key.containsKey(symbol))
        {
            throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
        }
        if (symbol == ' ')
        {
            throw new IllegalArgumentException("Symbol ' ' (whitespace) is reserved and cannot be defined");
        }
        key.put(symbol, ingredient);
        return this;
    }

    /** pattern */
    public ShapedRecipeBuilder m_126130_(String row)
    {
        if (!rows.isEmpty() && row.length() != rows.get(0).length())
        {
            throw new IllegalArgumentException("Pattern must be the same width on every line!");
        }
        rows.add(row);
        return this;
    }

    @Override
    public ShapedRecipeBuilder m_126132_(String name, CriterionTriggerInstance trigger)
    {
        // A name given twice replaces the earlier trigger in this stub, while vanilla adds each
        // criterion to an Advancement.Builder, which throws IllegalArgumentException on a
        // duplicate name.
        criteria.put(name, trigger);
        return this;
    }

    @Override
    public ShapedRecipeBuilder m_126145_(String group)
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
        ensureValid(id);
        JsonObject advancement = RecipeBuilder.standinAdvancement(id, criteria);
        ResourceLocation advancementId = new ResourceLocation(id.m_135827_(), "recipes/" + category.m_247710_() + "/" + id.m_135815_());
        List<String> pattern = List.copyOf(rows);
        Map<Character, Ingredient> keys = new LinkedHashMap<>(key);
        String groupName = group == null ? "" : group;
        String book = category.standinCrafting().m_7912_();
        boolean notify = showNotification;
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
                JsonArray patternJson = new JsonArray();
                pattern.forEach(patternJson::add);
                json.add("pattern", patternJson);
                JsonObject keyJson = new JsonObject();
                keys.forEach((symbol, ingredient) -> keyJson.add(String.valueOf(symbol), ingredient.m_43942_()));
                json.add("key", keyJson);
                JsonObject resultJson = new JsonObject();
                resultJson.addProperty("item", String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
                if (amount > 1)
                {
                    resultJson.addProperty("count", amount);
                }
                json.add("result", resultJson);
                json.addProperty("show_notification", notify);
            }

            @Override
            public ResourceLocation m_6445_()
            {
                return id;
            }

            @Override
            public RecipeSerializer<?> m_6637_()
            {
                return RecipeSerializer.f_44076_;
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

    private void ensureValid(ResourceLocation id)
    {
        if (rows.isEmpty())
        {
            throw new IllegalStateException("No pattern is defined for shaped recipe " + id + "!");
        }
        Set<Character> unused = new HashSet<>(key.keySet());
        for (String row : rows)
        {
            for (char c : row.toCharArray())
            {
                if (!key.containsKey(c) && c != ' ')
                {
                    throw new IllegalStateException("Pattern in recipe " + id + " uses undefined symbol '" + c + "'");
                }
                unused.remove(c);
            }
        }
        if (!unused.isEmpty())
        {
            throw new IllegalStateException("Ingredients are defined but not used in pattern for recipe " + id);
        }
        if (rows.size() == 1 && rows.get(0).length() == 1)
        {
            throw new IllegalStateException("Shaped recipe " + id + " only takes in a single item - should it be a shapeless recipe instead?");
        }
        if (criteria.isEmpty())
        {
            throw new IllegalStateException("No way of obtaining recipe " + id);
        }
    }
}
