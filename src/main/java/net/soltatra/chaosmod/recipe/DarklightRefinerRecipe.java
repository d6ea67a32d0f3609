/*
 * Defines a single-input refining recipe whose match tests only container slot 0 against the first
 * stored ingredient. The result is the stored output whatever the input was. The nested Serializer
 * loads exactly one ingredient plus an output from JSON. Over the network it sends a
 * length-prefixed ingredient list followed by the output. The Type and Serializer singletons
 * identify the recipe kind.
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

public class DarklightRefinerRecipe implements Recipe<SimpleContainer> {
    private final NonNullList<Ingredient> inputItems;
    private final ItemStack output;
    private final ResourceLocation id;

    public DarklightRefinerRecipe(NonNullList<Ingredient> inputItems, ItemStack output, ResourceLocation id){
        this.inputItems = inputItems;
        this.output = output;
        this.id = id;
    }
    @Override
    public boolean m_5818_(SimpleContainer pContainer, Level pLevel){
        // A level for which m_5776_ returns true never matches, whatever the container holds.
        if (pLevel.m_5776_()){
            return false;
        }
        // Only the first ingredient and slot 0 are tested, and any further ingredients or slots
        // are ignored. The list must hold at least one entry for get(0) to succeed.
        return inputItems.get(0).test(pContainer.m_8020_(0));

    }

    @Override
    public NonNullList<Ingredient> m_7527_(){
        // Returns the stored list itself, which the network writer also iterates.
        return inputItems;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer pContainer, RegistryAccess pRegistryAccess){
        return output.m_41777_();
    }

    @Override
    public boolean m_8004_(int pWidth, int pHeight){
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess pRegistryAccess){
        return output.m_41777_();
    }

    @Override
    public ResourceLocation m_6423_(){
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_(){
        return Serializer.INSTANCE;
    }

    @Override
    public RecipeType<?> m_6671_(){
        return Type.INSTANCE;
    }

    public static class Type implements RecipeType<DarklightRefinerRecipe>{
        public static final Type INSTANCE = new Type();
        public static final String ID = "darklight_refiner";
    }

    public static class Serializer implements RecipeSerializer<DarklightRefinerRecipe>{
        public static final DarklightRefinerRecipe.Serializer INSTANCE = new DarklightRefinerRecipe.Serializer();
        public static final ResourceLocation ID = new ResourceLocation("chaosmod", "darklight_refiner");

        @Override
        public DarklightRefinerRecipe m_6729_(ResourceLocation pRecipeId, JsonObject pSerializedRecipe){
            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(pSerializedRecipe, "output"));

            JsonArray ingredients = GsonHelper.m_13933_(pSerializedRecipe, "ingredients");
            // The list has size 1, so the loop reads only ingredients[0]. Extra JSON entries are
            // ignored, and the array needs at least one element.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(1, Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++){
                inputs.set(i, Ingredient.m_43917_(ingredients.get(i)));
            }
            return new DarklightRefinerRecipe(inputs, output, pRecipeId);
        }

        @Nullable
        @Override
        public DarklightRefinerRecipe m_8005_(ResourceLocation pRecipeId, FriendlyByteBuf pBuffer){
            // The int length prefix written by the writer comes first and sizes the list; the
            // ingredients are then read in order.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(pBuffer.readInt(), Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++){
                inputs.set(i, Ingredient.m_43940_(pBuffer));
            }

            // The output is read last, after all ingredients, mirroring the writer.
            ItemStack output = pBuffer.m_130267_();
            return new DarklightRefinerRecipe(inputs, output, pRecipeId);
        }

        @Override
        public void m_6178_(FriendlyByteBuf pBuffer, DarklightRefinerRecipe pRecipe){
            // Layout: an int count, then each ingredient, then the output stack. The reader above
            // depends on this exact order.
            pBuffer.writeInt(pRecipe.inputItems.size());

            for (Ingredient ingredient : pRecipe.m_7527_()){
                ingredient.m_43923_(pBuffer);
            }
            // m_8043_ in this class ignores its registry argument, so passing null here still
            // yields the stored output.
            pBuffer.writeItemStack(pRecipe.m_8043_(null), false);
        }
    }
}
