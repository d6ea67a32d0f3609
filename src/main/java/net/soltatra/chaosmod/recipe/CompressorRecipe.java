/*
 * Describes a compressing recipe that turns at least inputCount items matching one ingredient into
 * an output stack. Each recipe is gated by a minimum machine tier and carries a work time and a
 * per-tick energy cost. JSON loading and network reading both build recipes through the clamping
 * constructor, so its limits hold whichever way a recipe arrives. matchesInput adds the tier check
 * to the slot-0 test that m_5818_ performs.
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

public class CompressorRecipe implements Recipe<SimpleContainer> {

    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final int inputCount;
    private final ItemStack output;

    /**
     * The lowest machine tier that may run this recipe; of the shown methods, only matchesInput
     * compares against it.
     */
    private final int minTier;

    private final int workTime;

    private final long energyPerTick;

    // Values are clamped: at least one input, tier 0..6, at least one tick and one energy per tick.
    public CompressorRecipe(ResourceLocation id, Ingredient ingredient, int inputCount, ItemStack output,
                            int minTier, int workTime, long energyPerTick) {
        this.id = id;
        this.ingredient = ingredient;
        this.inputCount = Math.max(1, inputCount);
        this.output = output;
        // For example, minTier 9 becomes 6 and -2 becomes 0.
        this.minTier = Math.max(0, Math.min(6, minTier));
        this.workTime = Math.max(1, workTime);
        this.energyPerTick = Math.max(1L, energyPerTick);
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    /**
     * Reads the same field as getIngredient.
     */
    public Ingredient getInput() { return ingredient; }
    public int getInputCount() { return inputCount; }

    public ItemStack getOutput() {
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

    public boolean matchesInput(ItemStack stack, int machineTier) {
        // The machine tier must reach minTier first, so a tier 2 machine fails a minTier 3 recipe.
        // After that, the stack must be non-empty, match the ingredient and hold at least
        // inputCount items.
        return machineTier >= minTier && !stack.m_41619_() && ingredient.test(stack) && stack.m_41613_() >= inputCount;
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level world) {
        // A container with no slots cannot match, and unlike matchesInput this check ignores tier.
        if (container.m_6643_() < 1) return false;
        ItemStack in = container.m_8020_(0);
        return !in.m_41619_() && ingredient.test(in) && in.m_41613_() >= inputCount;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer inv, RegistryAccess regs) {
        return output.m_41777_();
    }

    public boolean m_8004_(int w, int h) {
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess regs) {
        return output.m_41777_();
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // A new one-element list is built on each call.
        NonNullList<Ingredient> list = NonNullList.m_122779_();
        list.add(ingredient);
        return list;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    public RecipeSerializer<?> m_7707_() {
        return Serializer.INSTANCE;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return Type.INSTANCE;
    }

    public static class Type implements RecipeType<CompressorRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "plate_pressing";
    }

    public static class Serializer implements RecipeSerializer<CompressorRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        public static final ResourceLocation ID = new ResourceLocation("chaosmod", "plate_pressing");

        @Override
        public CompressorRecipe m_6729_(ResourceLocation id, JsonObject json) {

            JsonObject ingObj = GsonHelper.m_13930_(json, "ingredient");
            Ingredient ingredient = Ingredient.m_43917_(ingObj);
            // The count key sits inside the ingredient object beside the ingredient's own keys,
            // and defaults to 1 when absent.
            int inputCount = GsonHelper.m_13824_(ingObj, "count", 1);

            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "output"));

            // Optional settings fall back to tier 0, 10000 work ticks and 500 energy per tick, and
            // the constructor then clamps whatever was read.
            int minTier = GsonHelper.m_13824_(json, "minTier", 0);
            int workTime = GsonHelper.m_13824_(json, "workTime", 10000);

            long energyPerTick = GsonHelper.m_13828_(json, "energyPerTick", 500L);

            return new CompressorRecipe(id, ingredient, inputCount, output, minTier, workTime, energyPerTick);
        }

        @Override
        public @Nullable CompressorRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Reads in exactly the order m_6178_ writes: ingredient, count, output, tier, work
            // time, then energy as a long.
            Ingredient ingredient = Ingredient.m_43940_(buf);
            int inputCount = buf.m_130242_();
            ItemStack output = buf.m_130267_();
            int minTier = buf.m_130242_();
            int workTime = buf.m_130242_();
            long energyPerTick = buf.readLong();
            return new CompressorRecipe(id, ingredient, inputCount, output, minTier, workTime, energyPerTick);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, CompressorRecipe recipe) {
            // The output goes third, between count and tier, so any change to this order needs the
            // same change in m_8005_.
            recipe.ingredient.m_43923_(buf);
            buf.m_130130_(recipe.inputCount);
            buf.m_130055_(recipe.output);
            buf.m_130130_(recipe.minTier);
            buf.m_130130_(recipe.workTime);
            buf.writeLong(recipe.energyPerTick);
        }
    }
}
