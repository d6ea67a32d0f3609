/*
 * Defines a single-input refiner recipe that maps one ingredient to an output stack. Matching only
 * tests container slot 0 against the first ingredient, and it always fails on the client side. The
 * Serializer reads exactly one ingredient from JSON. Over the network it sends an int-prefixed
 * ingredient list followed by the output.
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

public class NovaRefinerRecipe implements Recipe<SimpleContainer> {
    private final NonNullList<Ingredient> inputItems;
    private final ItemStack output;
    private final ResourceLocation id;

    /**
     * Stores the given list without copying; m_7527_ hands this same list to callers.
     */
    public NovaRefinerRecipe(NonNullList<Ingredient> inputItems, ItemStack output, ResourceLocation id) {
        this.inputItems = inputItems;
        this.output = output;
        this.id = id;
    }

    /**
     * Returns false whenever the level is client-side. Otherwise only slot 0 is tested against the
     * first ingredient, so further ingredients and slots are ignored. An empty ingredient list,
     * such as one received with size 0, makes get(0) throw.
     */
    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        if(level.m_5776_()) {
            return false;
        }

        return inputItems.get(0).test(container.m_8020_(0));
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return inputItems;
    }

    /**
     * Both result methods return copies, so callers cannot change the stored output.
     */
    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess registryAccess) {
        return output.m_41777_();
    }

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

    public RecipeSerializer<?> m_7707_() {
        return NovaRefinerRecipe.Serializer.INSTANCE;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return NovaRefinerRecipe.Type.INSTANCE;
    }

    public static class Type implements RecipeType<NovaRefinerRecipe> {
        public static final NovaRefinerRecipe.Type INSTANCE = new NovaRefinerRecipe.Type();
        public static final String ID = "nova_refiner";
    }


    public static class Serializer implements RecipeSerializer<NovaRefinerRecipe> {
        public static final NovaRefinerRecipe.Serializer INSTANCE = new Serializer();

        public static final ResourceLocation ID =
                new ResourceLocation("chaosmod", "nova_refiner");

        /**
         * Only the first element of "ingredients" is used and any others are ignored; an empty
         * array makes ingredients.get(0) throw.
         */
        @Override
        public NovaRefinerRecipe m_6729_(ResourceLocation id, JsonObject json) {
            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "output"));

            JsonArray ingredients = GsonHelper.m_13933_(json, "ingredients");
            // The list is fixed at one entry, so the loop below runs once.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(1, Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43917_(ingredients.get(i)));
            }

            return new NovaRefinerRecipe(inputs, output, id);
        }

        /**
         * The size is read as a plain 4-byte int to mirror writeInt in the write method; reading
         * must follow the same order as the write: size, ingredients, output.
         */
        @Override
        public @Nullable NovaRefinerRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(buf.readInt(), Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43940_(buf));
            }

            ItemStack output = buf.m_130267_();
            return new NovaRefinerRecipe(inputs, output, id);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, NovaRefinerRecipe recipe) {
            buf.writeInt(recipe.inputItems.size());
            for (Ingredient ingredient : recipe.m_7527_()) {
                ingredient.m_43923_(buf);
            }

            // A null registry access is passed, which m_8043_ here ignores.
            buf.writeItemStack(recipe.m_8043_(null), false);
        }

    }


}
