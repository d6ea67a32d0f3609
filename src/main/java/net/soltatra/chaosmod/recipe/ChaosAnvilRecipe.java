/*
 * Describes a chaos anvil recipe that needs four counted ingredient stacks (bars, cores, stars,
 * reality cores) and may need a fifth extra stack, and yields one output. Matching tests each
 * container slot by position against its ingredient and a minimum stack size. The nested
 * Serializer parses the four required pairs and the optional extra from JSON and sends all of them
 * over the network. The extra fields are not constructor arguments, so the serializer sets them on
 * each new recipe after construction. requirements() gives callers the same data as an ordered
 * list.
 */
package net.soltatra.chaosmod.recipe;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ChaosAnvilRecipe implements Recipe<Container> {

    private final ResourceLocation id;
    private final ItemStack output;
    private final Ingredient bars;
    private final int barCount;
    private final Ingredient cores;
    private final int coreCount;
    private final Ingredient stars;
    private final int starCount;
    private final Ingredient realityCores;
    private final int realityCoreCount;

    /**
     * These defaults mean no extra: with extraCount 0, matching skips slot 4 and requirements()
     * leaves the entry out. The two fields are not final so Serializer can fill them after the
     * constructor runs.
     */
    private Ingredient extra = Ingredient.f_43901_;
    private int extraCount = 0;

    public Ingredient getExtra() { return extra; }
    public int getExtraCount() { return extraCount; }

    /**
     * Pairs one ingredient with the minimum stack size its slot must hold.
     */
    public record Requirement(Ingredient ingredient, int count) { }

    /**
     * Entries follow slot order: bars, cores, stars, reality cores, then extra only when
     * extraCount is above 0. A new unmodifiable list is built on each call.
     */
    public List<Requirement> requirements() {
        var list = new ArrayList<Requirement>();
        list.add(new Requirement(bars, barCount));
        list.add(new Requirement(cores, coreCount));
        list.add(new Requirement(stars, starCount));
        list.add(new Requirement(realityCores, realityCoreCount));
        if (extraCount > 0) list.add(new Requirement(extra, extraCount));
        return List.copyOf(list);
    }


    public ChaosAnvilRecipe(ResourceLocation id, ItemStack output,
        Ingredient bars, int barCount,
        Ingredient cores, int coreCount,
        Ingredient stars, int starCount,
        Ingredient realityCores, int realityCoreCount) {
        this.id = id;
        this.output = output;
        this.bars = bars;
        this.barCount = barCount;
        this.cores = cores;
        this.coreCount = coreCount;
        this.stars = stars;
        this.starCount = starCount;
        this.realityCores = realityCores;
        this.realityCoreCount = realityCoreCount;
    }

    public Ingredient getRealityCores() { return realityCores; }
    public int getRealityCoreCount() { return realityCoreCount; }

    public Ingredient getBars() { return bars; }
    public int getBarCount() { return barCount; }

    public Ingredient getCores() { return cores; }
    public int getCoreCount() { return coreCount; }

    public Ingredient getStars() { return stars; }
    public int getStarCount() { return starCount; }

    // Slots 0-3 hold bars, cores, stars and reality cores; slot 4 holds the optional extra.
    public boolean m_5818_(Container container, Level level) {
        // A container with fewer than four slots cannot hold the required stacks, so it fails
        // before any slot is read.
        if (container.m_6643_() < 4) return false;
        // Each slot must pass both the ingredient test and the count check; with barCount 3, for
        // example, a slot 0 stack of 2 matching bars fails. Slot 4 is consulted only when
        // extraCount is above 0, and then the container must have a fifth slot.
        return bars.test(container.m_8020_(0)) && container.m_8020_(0).m_41613_() >= barCount &&
            cores.test(container.m_8020_(1)) && container.m_8020_(1).m_41613_() >= coreCount &&
            stars.test(container.m_8020_(2)) && container.m_8020_(2).m_41613_() >= starCount &&
            realityCores.test(container.m_8020_(3)) && container.m_8020_(3).m_41613_() >= realityCoreCount &&
            (extraCount == 0 || (container.m_6643_() > 4 &&
                extra.test(container.m_8020_(4)) && container.m_8020_(4).m_41613_() >= extraCount));
    }

    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        return output.m_41777_();
    }

    public boolean m_8004_(int width, int height) { return true; }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) { return output; }

    @Override
    public ResourceLocation m_6423_() { return id; }

    public RecipeSerializer<?> m_7707_() { return Serializer.INSTANCE; }

    @Override
    public RecipeType<?> m_6671_() { return Type.INSTANCE; }

    public static class Type implements RecipeType<ChaosAnvilRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "chaos_anvil";
    }

    public static class Serializer implements RecipeSerializer<ChaosAnvilRecipe> {

        public static final Serializer INSTANCE = new Serializer();

        @Override
        public ChaosAnvilRecipe m_6729_(ResourceLocation recipeId, JsonObject json) {
            // The output comes from the "result" object, and each required ingredient is read from
            // its own key paired with a count key, such as "bars" with "barCount".
            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));

            Ingredient bars = Ingredient.m_43917_(json.get("bars"));
            int barCount = GsonHelper.m_13927_(json, "barCount");

            Ingredient cores = Ingredient.m_43917_(json.get("cores"));
            int coreCount = GsonHelper.m_13927_(json, "coreCount");

            Ingredient stars = Ingredient.m_43917_(json.get("stars"));
            int starCount = GsonHelper.m_13927_(json, "starCount");

            Ingredient realityCores = Ingredient.m_43917_(json.get("realityCores"));
            int realityCoreCount = GsonHelper.m_13927_(json, "realityCoreCount");

            ChaosAnvilRecipe recipe = new ChaosAnvilRecipe(recipeId, output, bars, barCount, cores, coreCount, stars, starCount, realityCores, realityCoreCount);

            // The extra pair is optional. When present, extraCount must be within 1..2304 or
            // parsing fails with JsonSyntaxException, so a JSON-loaded extra never has count 0.
            if (json.has("extra")) {
                recipe.extra = Ingredient.m_43917_(json.get("extra"));
                recipe.extraCount = GsonHelper.m_13927_(json, "extraCount");
                if (recipe.extraCount < 1 || recipe.extraCount > 2304) throw new JsonSyntaxException("Invalid extraCount");
            }

            return recipe;
        }

        @Override
        public @Nullable ChaosAnvilRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
            // This field order must mirror m_6178_ exactly: four ingredient/int pairs, the output,
            // then the extra and its count.
            Ingredient bars = Ingredient.m_43940_(buffer);
            int barCount = buffer.readInt();
            Ingredient cores = Ingredient.m_43940_(buffer);
            int coreCount = buffer.readInt();
            Ingredient stars = Ingredient.m_43940_(buffer);
            int starCount = buffer.readInt();
            Ingredient realityCores = Ingredient.m_43940_(buffer);
            int realityCoreCount = buffer.readInt();
            ItemStack output = buffer.m_130267_();

            ChaosAnvilRecipe recipe = new ChaosAnvilRecipe(recipeId, output, bars, barCount, cores, coreCount, stars, starCount, realityCores, realityCoreCount);

            // The stream always carries an extra, even the default one with count 0, so it is read
            // unconditionally.
            recipe.extra = Ingredient.m_43940_(buffer);
            recipe.extraCount = buffer.m_130242_();

            return recipe;
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, ChaosAnvilRecipe recipe) {
            recipe.bars.m_43923_(buffer);
            buffer.writeInt(recipe.barCount);

            recipe.cores.m_43923_(buffer);
            buffer.writeInt(recipe.coreCount);

            recipe.stars.m_43923_(buffer);
            buffer.writeInt(recipe.starCount);

            recipe.realityCores.m_43923_(buffer);
            buffer.writeInt(recipe.realityCoreCount);

            buffer.writeItemStack(recipe.output, false);

            // The extra is written even when unused, and a count of 0 restores the no-extra state
            // on the reading side.
            recipe.extra.m_43923_(buffer);
            buffer.m_130130_(recipe.extraCount);
        }
    }
}
