/*
 * Defines a lathe recipe: counted ingredient requirements, an output stack, a minimum tier clamped
 * to 0..6, a work time and an energy cost per tick. Recipes are read from JSON by the nested
 * Serializer or received over the network. In both cases they pass through the constructor, which
 * clamps the numbers. The matching check sums item counts across every container slot for each
 * requirement and also rejects any stack that fits no requirement. The network read and write
 * methods must keep the exact same field order.
 */
package net.soltatra.chaosmod.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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

public class LatheRecipe implements Recipe<SimpleContainer> {
    private final ResourceLocation id;
    private final List<CountedIngredient> inputs;
    private final ItemStack output;
    private final int minTier;
    private final int workTime;
    private final long energyPerTick;

    /**
     * Pairs an ingredient with the total number of items it needs across all slots; the count is
     * not validated, and a count of zero or less is always satisfied because the summed count
     * starts at 0.
     */
    public static record CountedIngredient(Ingredient ingredient, int count) { }

    public LatheRecipe(ResourceLocation id, List<CountedIngredient> inputs, ItemStack output, int minTier, int workTime, long energyPerTick) {
        this.id = id;
        // List.copyOf makes an unmodifiable snapshot, so the getters can hand out this list
        // directly; it throws if any element is null.
        this.inputs = List.copyOf(inputs);
        this.output = output;
        // Clamps silently instead of rejecting: a minTier of 9 becomes 6 and -2 becomes 0, a
        // workTime of 0 becomes 1, and an energyPerTick of 0 becomes 1.
        this.minTier = Math.max(0, Math.min(6, minTier));
        this.workTime = Math.max(1, workTime);
        this.energyPerTick = Math.max(1L, energyPerTick);
    }

    public List<CountedIngredient> getCountedInputs() {
        return inputs;
    }

    /**
     * Returns the same unmodifiable list as getCountedInputs.
     */
    public List<CountedIngredient> getInputs() {
        return inputs;
    }

    public ItemStack getOutput() {
        // Returns a copy, so callers that change the stack cannot alter the stored output.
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

    /**
     * Matching runs in two passes: every requirement must find enough items, and then every
     * non-empty slot must fit at least one requirement.
     */
    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        for (CountedIngredient req : inputs) {
            int found = 0;
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack stack = container.m_8020_(i);
                // Counts are summed over all slots, so a requirement of 2 is met by two slots of 1
                // each; a stack that fits two requirements counts fully toward both.
                if (!stack.m_41619_() && req.ingredient().test(stack)) {
                    found += stack.m_41613_();
                }
            }
            if (found < req.count()) return false;
        }
        // Rejects stray items: a container holding the required items plus anything unrelated does
        // not match.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) {
                boolean matchesAny = false;
                for (CountedIngredient req : inputs) {
                    if (req.ingredient().test(stack)) { matchesAny = true; break; }
                }
                if (!matchesAny) return false;
            }
        }
        return true;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // Lists only the ingredients, one per requirement, and drops the counts.
        NonNullList<Ingredient> list = NonNullList.m_122780_(inputs.size(), Ingredient.f_43901_);
        for (int i = 0; i < inputs.size(); i++) list.set(i, inputs.get(i).ingredient());
        return list;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess registryAccess) {
        return output.m_41777_();
    }

    /**
     * Accepts any grid size, because placement is judged by counts and not by shape.
     */
    public boolean m_8004_(int width, int height) {
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) { return output.m_41777_(); }

    @Override
    public ResourceLocation m_6423_() { return id; }

    public RecipeSerializer<?> m_7707_() { return Serializer.INSTANCE; }

    @Override
    public RecipeType<?> m_6671_() { return Type.INSTANCE; }

    public static class Type implements RecipeType<LatheRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "lathe";
    }

    public static class Serializer implements RecipeSerializer<LatheRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        public static final ResourceLocation ID = new ResourceLocation("chaosmod", "lathe");

        /**
         * When both "ingredients" and "inputs" are present, "ingredients" wins; each array element
         * must be a JSON object, since getAsJsonObject throws on anything else.
         */
        @Override
        public LatheRecipe m_6729_(ResourceLocation recipeId, JsonObject json) {
            // Inputs: support both "ingredients" and "inputs". Each entry may be bare Ingredient or { "ingredient": {...}, "count": N }
            JsonArray arr = json.has("ingredients") ? GsonHelper.m_13933_(json, "ingredients") : GsonHelper.m_13933_(json, "inputs");
            List<CountedIngredient> inputs = new ArrayList<>();
            for (JsonElement el : arr) {
                JsonObject obj = el.getAsJsonObject();
                Ingredient ing = obj.has("ingredient") ? Ingredient.m_43917_(GsonHelper.m_13930_(obj, "ingredient")) : Ingredient.m_43917_(obj);
                // A missing "count" means one item.
                int count = GsonHelper.m_13824_(obj, "count", 1);
                inputs.add(new CountedIngredient(ing, count));
            }

            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "output"));

            // Accept camelCase and snake_case keys
            int minTier = json.has("minTier") ? GsonHelper.m_13824_(json, "minTier", 0) : GsonHelper.m_13824_(json, "min_tier", 0);
            // Defaults are 0 for the tier, 10000 for the work time and 500 for the energy per
            // tick; the camelCase key is checked first, and out-of-range values are clamped by the
            // constructor.
            int workTime = json.has("workTime") ? GsonHelper.m_13824_(json, "workTime", 10000) : GsonHelper.m_13824_(json, "work_time", 10000);
            long energyPerTick = json.has("energyPerTick") ? GsonHelper.m_13828_(json, "energyPerTick", 500L) : GsonHelper.m_13828_(json, "energy_per_tick", 500L);

            return new LatheRecipe(recipeId, inputs, output, minTier, workTime, energyPerTick);
        }

        /**
         * Reads fields in the exact order the write method emits them: input count, then each
         * ingredient with its count, then the output, tier, work time and energy; any mismatch
         * would corrupt every field after it.
         */
        @Override
        public @Nullable LatheRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buf) {
            int size = buf.m_130242_();
            List<CountedIngredient> inputs = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                Ingredient ing = Ingredient.m_43940_(buf);
                int count = buf.m_130242_();
                inputs.add(new CountedIngredient(ing, count));
            }
            ItemStack output = buf.m_130267_();
            int minTier = buf.m_130242_();
            int workTime = buf.m_130242_();
            long energyPerTick = buf.readLong();
            return new LatheRecipe(recipeId, inputs, output, minTier, workTime, energyPerTick);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, LatheRecipe recipe) {
            buf.m_130130_(recipe.inputs.size());
            for (CountedIngredient ci : recipe.inputs) {
                ci.ingredient().m_43923_(buf);
                buf.m_130130_(ci.count());
            }
            buf.m_130055_(recipe.output);
            buf.m_130130_(recipe.minTier);
            buf.m_130130_(recipe.workTime);
            // Energy is sent as a full long, unlike the int fields before it.
            buf.writeLong(recipe.energyPerTick);
        }
    }
}
