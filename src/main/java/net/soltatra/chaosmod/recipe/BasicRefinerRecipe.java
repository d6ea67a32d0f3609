/*
 * Defines a single-input refiner recipe: one ingredient tested against slot 0 and a fixed output
 * stack. The nested Serializer builds instances from JSON, using an "output" object and an
 * "ingredients" array. It also moves recipes over the network by writing the ingredient count,
 * then each ingredient, then the output, and reading them back in that same order. Type and
 * Serializer each hold one shared INSTANCE, which the recipe returns from m_6671_ and m_7707_.
 */
package net.soltatra.chaosmod.recipe;

import com.google.gson.JsonArray;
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

public class BasicRefinerRecipe implements Recipe<SimpleContainer> {

    /**
     * Matching reads only index 0 of this list, and JSON parsing always builds it with exactly one
     * entry.
     */
    private final NonNullList<Ingredient> inputItems;
    private final ItemStack output;
    private final ResourceLocation id;

    public BasicRefinerRecipe(NonNullList<Ingredient> inputItems, ItemStack output, ResourceLocation id) {
        this.inputItems = inputItems;
        this.output = output;
        this.id = id;
    }

    // Only matched on the server side; slot 0 holds the input.
    @Override
    public boolean m_5818_(SimpleContainer pContainer, Level pLevel) {
        if(pLevel.m_5776_()) {
            return false;
        }
        // No minimum stack size is checked here, unlike the anvil and compressor recipes, so only
        // the ingredient test on slot 0 decides the match.
        return inputItems.get(0).test(pContainer.m_8020_(0));
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return inputItems;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer pContainer, RegistryAccess registryAccess) {
        return output.m_41777_();
    }

    public boolean m_8004_(int pWidth, int pHeight) {
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        // Ignores registryAccess, which is why the network writer below can pass null when it
        // fetches the output.
        return output.m_41777_();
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


    public static class Type implements RecipeType<BasicRefinerRecipe> {
        public static final BasicRefinerRecipe.Type INSTANCE = new BasicRefinerRecipe.Type();
        public static final String ID = "basic_refiner";
    }

    public static class Serializer implements RecipeSerializer<BasicRefinerRecipe> {
        public static final BasicRefinerRecipe.Serializer INSTANCE = new BasicRefinerRecipe.Serializer();
        public static final ResourceLocation ID =
                new ResourceLocation("chaosmod", "basic_refiner");

        @Override
        public BasicRefinerRecipe m_6729_(ResourceLocation id, JsonObject json) {
            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "output"));

            JsonArray ingredients = GsonHelper.m_13933_(json, "ingredients");

            // The list size is fixed at 1, so only ingredients[0] is read and any further array
            // elements are ignored; an empty array makes ingredients.get(0) throw.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(1, Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43917_(ingredients.get(i)));
            }

            return new BasicRefinerRecipe(inputs, output, id);
        }

        @Override
        public @Nullable BasicRefinerRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Reads the count that m_6178_ writes first, so the list is sized before the
            // ingredients that follow are read; this read order must stay in step with the writer.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(buf.readInt(), Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43940_(buf));
            }

            ItemStack output = buf.m_130267_();
            return new BasicRefinerRecipe(inputs, output,id);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, BasicRefinerRecipe recipe) {
            // The size goes first so the reader can allocate the list before reading ingredients,
            // and the output stack is written last to match m_8005_.
            buf.writeInt(recipe.inputItems.size());

            for (Ingredient ing : recipe.m_7527_()) {
                ing.m_43923_(buf);
            }

            buf.writeItemStack(recipe.m_8043_(null), false);
        }
    }
}
