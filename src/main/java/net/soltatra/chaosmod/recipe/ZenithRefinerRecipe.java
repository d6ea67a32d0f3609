/*
 * Defines a single-input processing recipe. The serializer builds it either from a JSON recipe
 * file or from a network buffer. The recipe then tests container slot 0 against its first
 * ingredient and hands out copies of its fixed output. The network writer and reader must stay in
 * step: ingredient count first, then each ingredient, then the output stack. Every instance
 * returns the same shared Type and Serializer singletons.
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

public class ZenithRefinerRecipe implements Recipe<SimpleContainer> {
    private final NonNullList<Ingredient> inputItems;
    private final ItemStack output;
    private final ResourceLocation id;

    public ZenithRefinerRecipe(NonNullList<Ingredient> inputItems, ItemStack output, ResourceLocation id) {
        this.inputItems = inputItems;
        this.output = output;
        this.id = id;
    }

    @Override
    public boolean m_5818_(SimpleContainer pContainer, Level pLevel) {
        // Matching is refused on the client side, so only a server-side lookup can select this
        // recipe.
        if (pLevel.m_5776_()) {
            return false;
        }

        // Only the first ingredient and slot 0 are compared, so any further ingredients or slots
        // never affect matching.
        return inputItems.get(0).test(pContainer.m_8020_(0));
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return inputItems;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer pContainer, RegistryAccess registryAccess) {
        // A copy is returned so a caller that changes the count or tags of the result cannot alter
        // the stored output used for every craft.
        return output.m_41777_();
    }

    @Override
    public boolean m_8004_(int pWidth, int pHeight) {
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

    public static class Type implements RecipeType<ZenithRefinerRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "zenith_refiner";
    }

    public static class Serializer implements RecipeSerializer<ZenithRefinerRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        public static final ResourceLocation ID =
                new ResourceLocation("chaosmod", "zenith_refiner");

        @Override
        public ZenithRefinerRecipe m_6729_(ResourceLocation pRecipeId, JsonObject pSerializedRecipe) {

            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(pSerializedRecipe, "output"));

            JsonArray ingredients = GsonHelper.m_13933_(pSerializedRecipe, "ingredients");
            // The list is fixed at one entry, pre-filled with the empty ingredient, so only the
            // first element of the JSON array is read and any extra entries are ignored.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(1, Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43917_(ingredients.get(i)));
            }

            return new ZenithRefinerRecipe(inputs, output, pRecipeId);
        }

        @Override
        public @Nullable ZenithRefinerRecipe m_8005_(ResourceLocation pRecipeId, FriendlyByteBuf pBuffer) {
            // The size comes from the leading int that the writer sends, so a recipe read from the
            // network keeps the sender's ingredient count rather than the fixed one used for JSON.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(pBuffer.readInt(), Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43940_(pBuffer));
            }

            ItemStack output = pBuffer.m_130267_();
            return new ZenithRefinerRecipe(inputs, output, pRecipeId);
        }

        @Override
        public void m_6178_(FriendlyByteBuf pBuffer, ZenithRefinerRecipe pRecipe) {
            // The size must be written first because the reader sizes its list from it before it
            // reads any ingredient.
            pBuffer.writeInt(pRecipe.inputItems.size());

            for (Ingredient ingredient : pRecipe.m_7527_()) {
                ingredient.m_43923_(pBuffer);
            }

            // The registry argument is passed as null, which works because the result method above
            // ignores it and only copies the stored output.
            pBuffer.writeItemStack(pRecipe.m_8043_(null), false);
        }
    }
}
