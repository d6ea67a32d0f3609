/*
 * Describes one crushing recipe: an ingredient, a minimum input amount, a base output stack, an
 * optional tier-scaled output count, a minimum machine tier, a work time and a per-tick energy
 * cost. The constructor clamps these values, so every accessor returns numbers inside their
 * ranges. The nested Serializer builds instances from JSON, accepting camelCase or snake_case
 * keys, and writes and reads them over the network in a fixed field order. The Recipe overrides
 * expose the single ingredient, the base output, the id and the Type and Serializer singletons.
 * Only matchesInput and getOutputForTier take a machine tier; the interface match does not.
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

public class CrusherRecipe implements Recipe<SimpleContainer> {
    /** Index = machine tier (0..6), value = output multiplier. */
    public static final int[] TIER_MULTIPLIERS = {3, 4, 6, 8, 16, 32, 64};

    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final int inputCount;
    private final ItemStack output;
    private final boolean applyTierMultiplier;
    private final int minTier;
    private final int workTime;
    private final long energyPerTick;

    public CrusherRecipe(ResourceLocation id, Ingredient ingredient, int inputCount, ItemStack output,
                         boolean applyTierMultiplier, int minTier, int workTime, long energyPerTick) {
        this.id = id;
        this.ingredient = ingredient;
        // At least 1, so a recipe never matches on zero or negative input; a JSON count of 0
        // becomes 1.
        this.inputCount = Math.max(1, inputCount);
        this.output = output;
        this.applyTierMultiplier = applyTierMultiplier;
        // Clamped into 0..6, the index range of TIER_MULTIPLIERS; 9 becomes 6 and -2 becomes 0.
        this.minTier = Math.max(0, Math.min(6, minTier));
        // Work time and energy are forced to at least 1, so a zero or negative value from JSON or
        // the network never reaches a caller.
        this.workTime = Math.max(1, workTime);
        this.energyPerTick = Math.max(1, energyPerTick);
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    /** Alias for getIngredient(). */
    public Ingredient getInput() {
        return ingredient;
    }

    public int getInputCount() {
        return inputCount;
    }

    /** Copy of the base output stack. */
    public ItemStack getBaseOutput() {
        return output.m_41777_();
    }

    public boolean isApplyTierMultiplier() {
        return applyTierMultiplier;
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

    public static int multiplierForTier(int tier) {
        // Out-of-range tiers are clamped instead of throwing: tier 10 returns 64 and tier -1
        // returns 3.
        return TIER_MULTIPLIERS[Math.max(0, Math.min(6, tier))];
    }

    /** Result count for a given machine tier. */
    public int getOutputCountForTier(int tier) {
        // Without the multiplier, the result comes from the base output stack alone and the tier
        // is ignored.
        if (!applyTierMultiplier) return output.m_41613_();
        // The multiplier is indexed by how far the machine tier exceeds the recipe's minimum, not
        // by absolute tier. For example, minTier 2 at tier 5 gives effective 3 and count 8. A
        // machine below minTier still gets index 0, which is count 3. The base stack's own count
        // plays no part on this path.
        int effective = Math.max(0, tier - minTier);
        return multiplierForTier(effective);
    }

    /** Output stack for a given machine tier. */
    public ItemStack getOutputForTier(int tier) {
        ItemStack result = output.m_41777_();
        // The count comes from getOutputCountForTier, so the tier rules above decide the stack
        // size.
        result.m_41764_(getOutputCountForTier(tier));
        return result;
    }

    /** True if this recipe can be processed by a machine of the given tier with that much input. */
    public boolean matchesInput(ItemStack input, int machineTier) {
        // Checks run in order: tier, then empty stack, then ingredient, then amount. A tier-3
        // recipe rejects a tier-2 machine before the stack is examined. The amount check only
        // needs at least inputCount, so a larger stack also matches.
        if (machineTier < minTier) return false;
        if (input.m_41619_()) return false;
        if (!ingredient.test(input)) return false;
        return input.m_41613_() >= inputCount;
    }

    // ===== Recipe interface =====

    @Override
    public boolean m_5818_(SimpleContainer inv, Level level) {
        // Same ingredient and amount checks as matchesInput, but on container slot 0 and with no
        // tier check, because this method has no tier argument. A container with no slots is
        // rejected before slot 0 is read.
        if (inv.m_6643_() < 1) return false;
        ItemStack in = inv.m_8020_(0);
        if (in.m_41619_()) return false;
        if (!ingredient.test(in)) return false;
        return in.m_41613_() >= inputCount;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // The one-element list starts with the empty ingredient and is then overwritten, so it
        // always holds exactly the recipe's single ingredient.
        NonNullList<Ingredient> list = NonNullList.m_122780_(1, Ingredient.f_43901_);
        list.set(0, ingredient);
        return list;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer inv, RegistryAccess regAccess) {
        // Same result as getBaseOutput; it ignores the container, so the tier-scaled count is only
        // reachable through getOutputForTier.
        return output.m_41777_();
    }

    @Override
    public boolean m_8004_(int w, int h) {
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess regAccess) {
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
        return Type.INSTANCE;
    }

    // ===== Type =====

    public static class Type implements RecipeType<CrusherRecipe> {
        public static final Type INSTANCE = new Type();
        /**
         * The same path as the Serializer's ID.
         */
        public static final String ID = "crushing";
    }

    // ===== Serializer =====

    public static class Serializer implements RecipeSerializer<CrusherRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        public static final ResourceLocation ID = new ResourceLocation("chaosmod", "crushing");

        @Override
        public CrusherRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // The ingredient object is parsed as an Ingredient and may also carry a count. When it
            // has none, a top-level input_count is used, defaulting to 1.
            JsonObject inputObj = GsonHelper.m_13930_(json, "ingredient");
            Ingredient ing = Ingredient.m_43917_(inputObj);
            int count = inputObj.has("count")
                    ? GsonHelper.m_13824_(inputObj, "count", 1)
                    : GsonHelper.m_13824_(json, "input_count", 1);
            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "output"));
            // Each option reads its camelCase key when present and otherwise the snake_case key,
            // so camelCase wins if both exist. Defaults are multiplier off, tier 0, work time
            // 10000 and energy 500 per tick.
            boolean multiply = json.has("applyTierMultiplier")
                    ? GsonHelper.m_13855_(json, "applyTierMultiplier", false)
                    : GsonHelper.m_13855_(json, "apply_tier_multiplier", false);
            int minTier = json.has("minTier")
                    ? GsonHelper.m_13824_(json, "minTier", 0)
                    : GsonHelper.m_13824_(json, "min_tier", 0);
            int workTime = json.has("workTime")
                    ? GsonHelper.m_13824_(json, "workTime", 10000)
                    : GsonHelper.m_13824_(json, "work_time", 10000);
            long energy = json.has("energyPerTick")
                    ? GsonHelper.m_13828_(json, "energyPerTick", 500L)
                    : GsonHelper.m_13828_(json, "energy_per_tick", 500L);
            // The constructor applies the clamps, so out-of-range JSON values are corrected rather
            // than rejected.
            return new CrusherRecipe(id, ing, count, output, multiply, minTier, workTime, energy);
        }

        @Nullable
        @Override
        public CrusherRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Fields are read in exactly the order the writer below emits them. A change on one
            // side must be mirrored on the other, or every later field is misread.
            Ingredient ing = Ingredient.m_43940_(buf);
            int count = buf.m_130242_();
            ItemStack output = buf.m_130267_();
            boolean multiply = buf.readBoolean();
            int minTier = buf.m_130242_();
            int workTime = buf.m_130242_();
            long energy = buf.readLong();
            return new CrusherRecipe(id, ing, count, output, multiply, minTier, workTime, energy);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, CrusherRecipe recipe) {
            // This order defines the packet layout the reader expects: ingredient, count, output,
            // multiplier flag, tier, work time, energy.
            recipe.ingredient.m_43923_(buf);
            buf.m_130130_(recipe.inputCount);
            buf.m_130055_(recipe.output);
            buf.writeBoolean(recipe.applyTierMultiplier);
            buf.m_130130_(recipe.minTier);
            buf.m_130130_(recipe.workTime);
            buf.writeLong(recipe.energyPerTick);
        }
    }
}
