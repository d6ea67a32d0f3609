// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeProvider, written from chaosmod's calls.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import com.google.gson.JsonObject;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/** Writes data/<ns>/recipes/<path>.json and data/<ns>/advancements/<path>.json for every recipe the subclass builds. */
public abstract class RecipeProvider implements DataProvider
{
    protected final PackOutput.PathProvider recipePathProvider;
    protected final PackOutput.PathProvider advancementPathProvider;

    public RecipeProvider(PackOutput output)
    {
        this.recipePathProvider = output.m_245269_(PackOutput.Target.DATA_PACK, "recipes");
        this.advancementPathProvider = output.m_245269_(PackOutput.Target.DATA_PACK, "advancements");
    }

    /** buildRecipes */
    protected abstract void m_245200_(Consumer<FinishedRecipe> writer);

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output)
    {
        Set<ResourceLocation> seen = new HashSet<>();
        List<CompletableFuture<?>> futures = new ArrayList<>();
        m_245200_(recipe ->
        {
            if (!seen.add(recipe.m_6445_()))
            {
                throw new IllegalStateException("Duplicate recipe " + recipe.m_6445_());
            }
            futures.add(DataProvider.m_253162_(output, recipe.m_125966_(), recipePathProvider.m_245731_(recipe.m_6445_())));
            JsonObject advancement = recipe.m_5860_();
            if (advancement != null && recipe.m_6448_() != null)
            {
                futures.add(DataProvider.m_253162_(output, advancement, advancementPathProvider.m_245731_(recipe.m_6448_())));
            }
        });
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    @Override
    public String m_6055_()
    {
        return "Recipes";
    }

    /** has(ItemLike) */
    protected static InventoryChangeTrigger.TriggerInstance m_125977_(ItemLike item)
    {
        return InventoryChangeTrigger.TriggerInstance.m_43199_(item);
    }

    /** getHasName */
    protected static String m_176602_(ItemLike item)
    {
        return "has_" + m_176632_(item);
    }

    /** getItemName */
    protected static String m_176632_(ItemLike item)
    {
        return ForgeRegistries.ITEMS.getKey(item.m_5456_()).m_135815_();
    }
}
