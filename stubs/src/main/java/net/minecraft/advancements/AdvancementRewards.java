// Stand-in for Minecraft's net.minecraft.advancements.AdvancementRewards, written from chaosmod's calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public class AdvancementRewards
{
    private final int experience;
    private final List<ResourceLocation> recipes;

    public AdvancementRewards(int experience, List<ResourceLocation> recipes)
    {
        this.experience = experience;
        this.recipes = recipes;
    }

    /** serializeToJson */
    public JsonObject m_9997_()
    {
        // Only experience and recipes are written; Minecraft's rewards JSON can also hold loot
        // tables and a function, which this stub never stores or writes.
        JsonObject json = new JsonObject();
        if (experience != 0)
        {
            json.addProperty("experience", experience);
        }
        if (!recipes.isEmpty())
        {
            JsonArray array = new JsonArray();
            recipes.forEach(r -> array.add(r.toString()));
            json.add("recipes", array);
        }
        return json;
    }

    public static class Builder
    {
        private int experience;
        private final List<ResourceLocation> recipes = new ArrayList<>();

        /** experience */
        public static Builder m_10005_(int experience)
        {
            return new Builder().m_10007_(experience);
        }

        /** addExperience */
        public Builder m_10007_(int experience)
        {
            this.experience += experience;
            return this;
        }

        /** recipe */
        public static Builder m_10009_(ResourceLocation recipe)
        {
            return new Builder().m_10011_(recipe);
        }

        /** addRecipe */
        public Builder m_10011_(ResourceLocation recipe)
        {
            recipes.add(recipe);
            return this;
        }

        /** build */
        public AdvancementRewards m_10004_()
        {
            return new AdvancementRewards(experience, List.copyOf(recipes));
        }
    }
}
