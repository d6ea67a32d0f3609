/*
 * Models a machine recipe with one required input and an optional second input, each needing its
 * own stack count, plus an output and machine figures for minimum tier, work time and energy per
 * tick. The constructor bounds every count and figure, so recipes built from JSON and from the
 * network end up within the same ranges. Matching looks only at container slots 0 and 1 and
 * accepts the two inputs in either order. JSON parsing accepts camelCase or snake_case keys, and
 * the buffer read and write share one fixed field order that must stay in step.
 */
package net.soltatra.chaosmod.recipe;

import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Recipe for the Wiremill machine, with a minimum tier, a work time
 * and an energy cost per tick.
 */
public class WiremillRecipe implements Recipe<SimpleContainer> {

    private final ResourceLocation id;
    private final Ingredient primaryInput;
    private final int primaryCount;
    private final Ingredient secondaryInput;
    private final int secondaryCount;
    private final ItemStack output;
    private final int minTier;      // Minimum tier required
    private final int workTime;     // Processing time
    private final long energyPerTick; // Energy consumed per tick

    public WiremillRecipe(ResourceLocation id, Ingredient primaryInput, int primaryCount,
                         Ingredient secondaryInput, int secondaryCount, ItemStack output,
                         int minTier, int workTime, long energyPerTick) {
        this.id = id;
        this.primaryInput = primaryInput;
        // Counts below 1 become 1, so a JSON count of 0 yields 1.
        this.primaryCount = Math.max(1, primaryCount);
        // A null secondary is replaced by Ingredient.f_43901_, so later calls never see null.
        this.secondaryInput = secondaryInput == null ? Ingredient.f_43901_ : secondaryInput;
        // The count follows the ingredient: 0 when m_43947_ is true, otherwise at least 1, so an
        // ingredient with m_43947_ false and count 0 gets 1.
        this.secondaryCount = this.secondaryInput.m_43947_() ? 0 : Math.max(1, secondaryCount);
        this.output = output;
        // For example, 9 becomes 6 and -2 becomes 0.
        this.minTier = Math.max(0, Math.min(6, minTier)); // Clamp tier to 0-6
        // Work time and energy per tick are floored at 1, so zero or negative values from data
        // still give positive figures.
        this.workTime = Math.max(1, workTime);
        this.energyPerTick = Math.max(1L, energyPerTick);
    }

    public Ingredient getPrimaryInput() {
        return primaryInput;
    }

    public int getPrimaryCount() {
        return primaryCount;
    }

    public Ingredient getSecondaryInput() {
        return secondaryInput;
    }

    public int getSecondaryCount() {
        return secondaryCount;
    }

    public boolean hasSecondaryInput() {
        // m_5818_ and m_7527_ both branch on this result to pick single- or two-input handling.
        return !secondaryInput.m_43947_() && secondaryCount > 0;
    }

    public ItemStack getOutput() {
        // Same result as m_5874_ and m_8043_; all three go through output.m_41777_().
        return output.m_41777_();
    }

    public int getMinTier() {
        return minTier;
    }

    public int getWorkTime() {
        return workTime;
    }

    public long getEnergyPerTick() {
        return energyPerTick;
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // Slots 0 and 1 hold the inputs, in either order

        if (container.m_6643_() < 2) {
            // Containers with fewer than two slots never match, which keeps the slot 1 read below
            // within the container.
            return false;
        }

        ItemStack stack0 = container.m_8020_(0);
        ItemStack stack1 = container.m_8020_(1);

        // Three layouts are accepted: the input alone in slot 0, alone in slot 1, or spread across
        // both slots.
        if (!hasSecondaryInput()) {
            // Single-input recipe
            if (!stack0.m_41619_() && stack1.m_41619_() &&
                primaryInput.test(stack0) &&
                stack0.m_41613_() >= primaryCount) {
                // For example, primaryCount 4 with 5 matching items in slot 0 and slot 1 empty
                // matches here.
                return true;
            }
            if (!stack1.m_41619_() && stack0.m_41619_() &&
                primaryInput.test(stack1) &&
                stack1.m_41613_() >= primaryCount) {
                return true;
            }
            // Fallback: if both slots contain the same ingredient, combine counts
            if (!stack0.m_41619_() && !stack1.m_41619_() &&
                primaryInput.test(stack0) && primaryInput.test(stack1) &&
                stack0.m_41613_() + stack1.m_41613_() >= primaryCount) {
                // For example, primaryCount 8 with 5 items in slot 0 and 3 in slot 1 matches,
                // since 5 + 3 = 8.
                return true;
            }

            // Any other layout fails, for instance a non-matching item in either slot.
            return false;
        }

        // Two-input recipe - check both arrangements
        boolean arrangement1 = primaryInput.test(stack0) &&
                              stack0.m_41613_() >= primaryCount &&
                              secondaryInput.test(stack1) &&
                              stack1.m_41613_() >= secondaryCount;

        // Roles are swapped here: primary in slot 1, secondary in slot 0. Each slot must meet its
        // own count; amounts are never pooled across slots in the two-input case.
        boolean arrangement2 = primaryInput.test(stack1) &&
                              stack1.m_41613_() >= primaryCount &&
                              secondaryInput.test(stack0) &&
                              stack0.m_41613_() >= secondaryCount;

        // Either arrangement alone is enough for a match.
        return arrangement1 || arrangement2;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        if (hasSecondaryInput()) {
            // A new list is built on each call, holding the primary at index 0 and, for two-input
            // recipes, the secondary at index 1.
            NonNullList<Ingredient> list = NonNullList.m_122780_(2, Ingredient.f_43901_);
            list.set(0, primaryInput);
            list.set(1, secondaryInput);
            return list;
        }

        NonNullList<Ingredient> list = NonNullList.m_122780_(1, Ingredient.f_43901_);
        list.set(0, primaryInput);
        return list;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess registryAccess) {
        return output.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return output.m_41777_();
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return Serializer.INSTANCE;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return WiremillRecipe.Type.INSTANCE;
    }

    public static class Type implements RecipeType<WiremillRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "wiremill";
    }

    public static class Serializer implements RecipeSerializer<WiremillRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        public static final ResourceLocation ID = new ResourceLocation("chaosmod", "wiremill");

        @Override
        public WiremillRecipe m_6729_(ResourceLocation recipeId, JsonObject json) {
            // 'primary' wins over 'primary_input' when both keys are present.
            JsonObject primObj = json.has("primary") ? GsonHelper.m_13930_(json, "primary") : GsonHelper.m_13930_(json, "primary_input");
            Ingredient primary = Ingredient.m_43917_(primObj);
            // The count is taken from 'count' inside the primary object when present, else from
            // the top-level 'primary_count', else 1.
            int primaryCount = primObj.has("count") ? GsonHelper.m_13824_(primObj, "count", 1) : GsonHelper.m_13824_(json, "primary_count", 1);

            // Without either secondary key the recipe stays single-input, with f_43901_ and count
            // 0.
            Ingredient secondary = Ingredient.f_43901_;
            int secondaryCount = 0;
            if (json.has("secondary") || json.has("secondary_input")) {
                // Same key priority as the primary: 'secondary' before 'secondary_input'.
                JsonObject secObj = json.has("secondary") ? GsonHelper.m_13930_(json, "secondary") : GsonHelper.m_13930_(json, "secondary_input");
                secondary = Ingredient.m_43917_(secObj);
                // The same count lookup order applies: the nested 'count', then 'secondary_count',
                // then 1.
                secondaryCount = secObj.has("count") ? GsonHelper.m_13824_(secObj, "count", 1) : GsonHelper.m_13824_(json, "secondary_count", 1);
            }

            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "output"));

            // Each machine figure prefers the camelCase key, then the snake_case key, then its
            // default: tier 0, work time 10000 and energy 500 per tick.
            int minTier = json.has("minTier") ? GsonHelper.m_13824_(json, "minTier", 0) : GsonHelper.m_13824_(json, "min_tier", 0);
            int workTime = json.has("workTime") ? GsonHelper.m_13824_(json, "workTime", 10000) : GsonHelper.m_13824_(json, "work_time", 10000);
            long energyPerTick = json.has("energyPerTick") ? GsonHelper.m_13828_(json, "energyPerTick", 500L) : GsonHelper.m_13828_(json, "energy_per_tick", 500L);

            // Values pass through the constructor, which applies its clamps and floors.
            return new WiremillRecipe(recipeId, primary, primaryCount, secondary, secondaryCount, output, minTier, workTime, energyPerTick);
        }

        @Override
        public @Nullable WiremillRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buf) {
            // Reads follow exactly the order m_6178_ writes: primary, primary count, secondary,
            // secondary count, output, tier, work time, energy.
            Ingredient primary = Ingredient.m_43940_(buf);
            int primaryCount = buf.m_130242_();
            Ingredient secondary = Ingredient.m_43940_(buf);
            int secondaryCount = buf.m_130242_();
            ItemStack output = buf.m_130267_();
            int minTier = buf.m_130242_();
            int workTime = buf.m_130242_();
            // Energy is a full long, matching writeLong in the writer.
            long energyPerTick = buf.readLong();

            // The constructor runs again on received values, giving them the same bounds as
            // JSON-loaded recipes.
            return new WiremillRecipe(recipeId, primary, primaryCount, secondary, secondaryCount, output, minTier, workTime, energyPerTick);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, WiremillRecipe recipe) {
            recipe.primaryInput.m_43923_(buf);
            buf.m_130130_(recipe.primaryCount);
            // The secondary is written even for single-input recipes, so the reader can read it
            // unconditionally.
            recipe.secondaryInput.m_43923_(buf);
            buf.m_130130_(recipe.secondaryCount);
            buf.m_130055_(recipe.output);
            buf.m_130130_(recipe.minTier);
            buf.m_130130_(recipe.workTime);
            buf.writeLong(recipe.energyPerTick);
        }
    }
}
