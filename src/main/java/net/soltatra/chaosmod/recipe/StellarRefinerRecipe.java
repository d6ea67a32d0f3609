/*
 * Defines a recipe that matches on one ingredient in container slot 0, together with its type and
 * a serializer for JSON and network buffers. JSON loading always builds a one-entry ingredient
 * list, while the buffer path rebuilds a list of whatever length the writer recorded. The buffer
 * write and read must keep one order: the ingredient count as an int, each ingredient, then the
 * output stack. Matching ends early with false whenever the level's m_5776_ call is true.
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

public class StellarRefinerRecipe implements Recipe<SimpleContainer> {

    /**
     * Must hold at least one entry, since matching reads index 0.
     */
    private final NonNullList<Ingredient> inputItems;
    private final ItemStack output;
    private final ResourceLocation id;

    public StellarRefinerRecipe(NonNullList<Ingredient> inputItems, ItemStack output, ResourceLocation id) {
        this.inputItems = inputItems;
        this.output = output;
        this.id = id;
    }

    @Override
    public boolean m_5818_(SimpleContainer pContainer, Level pLevel) {
        // With m_5776_ true the recipe never matches, whatever the container holds.
        if(pLevel.m_5776_()) {
            return false;
        }

        // Only slot 0 is tested; every other slot of the container is ignored.
        return inputItems.get(0).test(pContainer.m_8020_(0));
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return inputItems;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer pContainer, RegistryAccess registryAccess) {
        // The container and registry arguments are unused; the result depends only on the stored
        // output.
        return output.m_41777_();
    }

    @Override
    public boolean m_8004_(int pWidth, int pHeight) {
        // Fits any width and height.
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
        return Type.INSTANCE;
    }

    public static class Type implements RecipeType<StellarRefinerRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "stellar_refiner";
    }

    public static class Serializer implements RecipeSerializer<StellarRefinerRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        /**
         * Same path as Type.ID under the chaosmod namespace.
         */
        public static final ResourceLocation ID =
                new ResourceLocation("chaosmod", "stellar_refiner");

        @Override
        public StellarRefinerRecipe m_6729_(ResourceLocation pRecipeId, JsonObject pSerializedRecipe) {
            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(pSerializedRecipe, "output"));

            JsonArray ingredients = GsonHelper.m_13933_(pSerializedRecipe, "ingredients");
            // Fixed at one entry, so only the first element of the 'ingredients' array is read and
            // later entries are dropped; an empty array fails at ingredients.get(0).
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(1, Ingredient.f_43901_);

            for(int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43917_(ingredients.get(i)));
            }

            return new StellarRefinerRecipe(inputs, output, pRecipeId);
        }

        @Override
        public @Nullable StellarRefinerRecipe m_8005_(ResourceLocation pRecipeId, FriendlyByteBuf pBuffer) {
            // The int prefix from m_6178_ sets the list length; every slot starts as
            // Ingredient.f_43901_ and is then replaced in order.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(pBuffer.readInt(), Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43940_(pBuffer));
            }

            // Output comes after all ingredients, matching the write order below.
            ItemStack output = pBuffer.m_130267_();
            return new StellarRefinerRecipe(inputs, output, pRecipeId);
        }

        @Override
        public void m_6178_(FriendlyByteBuf pBuffer, StellarRefinerRecipe pRecipe) {
            // Writing the count first lets the reader size its list before reading any ingredient.
            pBuffer.writeInt(pRecipe.inputItems.size());

            for (Ingredient ingredient : pRecipe.m_7527_()) {
                ingredient.m_43923_(pBuffer);
            }
            // Passing null for the registry access works because m_8043_ never reads its argument.
            pBuffer.writeItemStack(pRecipe.m_8043_(null), false);
        }

    }
}
