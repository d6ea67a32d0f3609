/*
 * Describes a one-ingredient refining recipe, plus the type and serializer that identify, load and
 * sync it. A match needs the stack in container slot 0 to pass the first ingredient's test, and
 * never happens when the level's m_5776_ check is true. Recipes loaded from JSON carry exactly one
 * ingredient. The network form is an int count, that many ingredients, then the output stack, and
 * the reader and writer below must agree on that order.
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

public class VoidRefinerRecipe implements Recipe<SimpleContainer> {

    /**
     * Index 0 is the only entry matching uses, so the list cannot be empty.
     */
    private final NonNullList<Ingredient> inputItems;
    private final ItemStack output;
    private final ResourceLocation id;

    public VoidRefinerRecipe(NonNullList<Ingredient> inputItems, ItemStack output, ResourceLocation id) {
        this.inputItems = inputItems;
        this.output = output;
        this.id = id;
    }

    @Override
    public boolean m_5818_(SimpleContainer pContainer, Level pLevel) {
        // This guard runs before any slot is read, so in that case the container is not inspected
        // at all.
        if(pLevel.m_5776_()) {
            return false;
        }

        // The test uses slot 0 alone; items in other slots neither block nor help a match.
        return inputItems.get(0).test(pContainer.m_8020_(0));
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return inputItems;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer pContainer, RegistryAccess registryAccess) {
        // Nothing about the container changes the result; it comes from the stored output only.
        return output.m_41777_();
    }

    @Override
    public boolean m_8004_(int pWidth, int pHeight) {
        // No size limit applies; any width and height is accepted.
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        // Ignores registryAccess, which lets the serializer call it with null.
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

    public static class Type implements RecipeType<VoidRefinerRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "void_refiner";
    }

    public static class Serializer implements RecipeSerializer<VoidRefinerRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        /**
         * Same path as Type.ID under the chaosmod namespace.
         */
        public static final ResourceLocation ID =
                new ResourceLocation("chaosmod", "void_refiner");

        @Override
        public VoidRefinerRecipe m_6729_(ResourceLocation pRecipeId, JsonObject pSerializedRecipe) {
            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(pSerializedRecipe, "output"));

            JsonArray ingredients = GsonHelper.m_13933_(pSerializedRecipe, "ingredients");
            // A one-slot list: the loop reads only ingredients.get(0), so extra array entries have
            // no effect and an empty array throws.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(1, Ingredient.f_43901_);

            for(int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43917_(ingredients.get(i)));
            }

            return new VoidRefinerRecipe(inputs, output, pRecipeId);
        }

        @Override
        public @Nullable VoidRefinerRecipe m_8005_(ResourceLocation pRecipeId, FriendlyByteBuf pBuffer) {
            // Length is read from the buffer rather than fixed, so this path accepts whatever
            // count m_6178_ wrote.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(pBuffer.readInt(), Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43940_(pBuffer));
            }

            // Output is read after all ingredients, matching the write order.
            ItemStack output = pBuffer.m_130267_();
            return new VoidRefinerRecipe(inputs, output, pRecipeId);
        }

        @Override
        public void m_6178_(FriendlyByteBuf pBuffer, VoidRefinerRecipe pRecipe) {
            // Size goes first so the matching read can allocate its list.
            pBuffer.writeInt(pRecipe.inputItems.size());

            for (Ingredient ingredient : pRecipe.m_7527_()) {
                ingredient.m_43923_(pBuffer);
            }
            pBuffer.writeItemStack(pRecipe.m_8043_(null), false);
        }

    }
}
