// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import standin.Conditions;
import net.minecraftforge.registries.ForgeRegistries;

import standin.DataPacks;

/**
 * Recipes loaded from {@code data/<ns>/recipes/**.json} on the classpath through the registered serializers
 * (the JSON {@code type}), with Forge {@code conditions} honoured. {@link #standin()} is the one shared manager
 * (see CONTRACTS.md).
 */
public class RecipeManager
{
    private static RecipeManager shared;

    private Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();
    private boolean loaded;
    /** Ids that failed to load, with the reason (host diagnostics). */
    public final Map<ResourceLocation, String> standinErrors = new LinkedHashMap<>();

    public RecipeManager()
    {
    }

    /** The shared manager of the running host; loads the classpath recipes on first use. */
    public static synchronized RecipeManager standin()
    {
        if (shared == null)
        {
            shared = new RecipeManager();
        }
        shared.ensureLoaded();
        return shared;
    }

    private synchronized void ensureLoaded()
    {
        if (!loaded)
        {
            loaded = true;
            standinLoad(DataPacks.jsonById("recipes"));
        }
    }

    /** apply: parse every recipe JSON by id. */
    public void standinLoad(Map<ResourceLocation, JsonElement> jsons)
    {
        Map<ResourceLocation, Recipe<?>> map = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : jsons.entrySet())
        {
            ResourceLocation id = entry.getKey();
            try
            {
                JsonObject json = standinSelect(entry.getValue().getAsJsonObject());
                if (json == null)
                {
                    continue;
                }
                map.put(id, fromJson(id, json));
            }
            catch (RuntimeException e)
            {
                standinErrors.put(id, String.valueOf(e.getMessage()));
                System.err.println("[recipes] Parsing error loading recipe " + id + ": " + e);
            }
        }
        byName = map;
        loaded = true;
    }

    /** Forge conditions: null when the recipe's conditions fail; forge:conditional picks its first passing entry. */
    private static JsonObject standinSelect(JsonObject json)
    {
        if (json.has("conditions") && !Conditions.all(json.getAsJsonArray("conditions")))
        {
            return null;
        }
        if (json.has("type") && json.get("type").getAsString().equals("forge:conditional"))
        {
            for (JsonElement option : json.getAsJsonArray("recipes"))
            {
                JsonObject entry = option.getAsJsonObject();
                if (Conditions.all(entry.getAsJsonArray("conditions")))
                {
                    return entry.getAsJsonObject("recipe");
                }
            }
            return null;
        }
        return json;
    }

    /** fromJson: the serializer named by "type" reads the recipe. */
    public static Recipe<?> fromJson(ResourceLocation id, JsonObject json)
    {
        // Vanilla reports a missing or unknown type with JsonSyntaxException. This stub throws
        // IllegalArgumentException, which standinLoad still catches as a RuntimeException and
        // records.
        if (!json.has("type"))
        {
            throw new IllegalArgumentException("Recipe " + id + " has no type");
        }
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(type);
        if (serializer == null || !ForgeRegistries.RECIPE_SERIALIZERS.containsKey(type))
        {
            throw new IllegalArgumentException("Invalid or unsupported recipe type '" + type + "'");
        }
        return serializer.m_6729_(id, json);
    }

    /** getRecipeFor: the first recipe of the type matching the container. */
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level)
    {
        for (T recipe : byType(type))
        {
            if (recipe.m_5818_(container, level))
            {
                return Optional.of(recipe);
            }
        }
        return Optional.empty();
    }

    public <C extends Container, T extends Recipe<C>> Optional<T> getRecipeFor(RecipeType<T> type, C container, Level level)
    {
        return m_44015_(type, container, level);
    }

    /** getRecipesFor: every matching recipe, sorted by result description id like vanilla. */
    public <C extends Container, T extends Recipe<C>> List<T> m_44056_(RecipeType<T> type, C container, Level level)
    {
        List<T> list = new ArrayList<>();
        for (T recipe : byType(type))
        {
            if (recipe.m_5818_(container, level))
            {
                list.add(recipe);
            }
        }
        list.sort(Comparator.comparing(r -> r.m_8043_(level.m_9598_()).m_41778_()));
        return list;
    }

    public <C extends Container, T extends Recipe<C>> List<T> getRecipesFor(RecipeType<T> type, C container, Level level)
    {
        return m_44056_(type, container, level);
    }

    /** getAllRecipesFor */
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type)
    {
        return byType(type);
    }

    public <C extends Container, T extends Recipe<C>> List<T> getAllRecipesFor(RecipeType<T> type)
    {
        return m_44013_(type);
    }

    @SuppressWarnings("unchecked")
    private <T extends Recipe<?>> List<T> byType(RecipeType<T> type)
    {
        // Unlike vanilla, whose manager stays empty until the resource reload applies its recipes,
        // every lookup here first loads the classpath recipes if nothing has been loaded yet.
        ensureLoaded();
        List<T> list = new ArrayList<>();
        for (Recipe<?> recipe : byName.values())
        {
            if (recipe.m_6671_() == type)
            {
                list.add((T) recipe);
            }
        }
        return list;
    }

    /** byKey */
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id)
    {
        ensureLoaded();
        return Optional.ofNullable(byName.get(id));
    }

    public Optional<? extends Recipe<?>> byKey(ResourceLocation id)
    {
        return m_44043_(id);
    }

    /** getRecipes */
    public Collection<Recipe<?>> m_44051_()
    {
        ensureLoaded();
        return new ArrayList<>(byName.values());
    }

    public Collection<Recipe<?>> getRecipes()
    {
        return m_44051_();
    }

    /** replaceRecipes */
    public void m_44024_(Iterable<Recipe<?>> recipes)
    {
        Map<ResourceLocation, Recipe<?>> map = new LinkedHashMap<>();
        for (Recipe<?> recipe : recipes)
        {
            if (map.put(recipe.m_6423_(), recipe) != null)
            {
                throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.m_6423_());
            }
        }
        byName = map;
        loaded = true;
    }
}
