/*
 * Implements a shaped recipe on a 9 by 9 grid, with ingredients stored row-major so that index i
 * is column i % 9 and row i / 9. Matching finds the bounding box of the recipe's non-empty
 * ingredients and the bounding box of the container's occupied slots. It then compares the two
 * boxes cell by cell at their own offsets, so a pattern may sit anywhere in the grid. The
 * serializer reads JSON into an 81-entry list and syncs it as an int length, each ingredient in
 * order, then the output stack.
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

public class VoidStationRecipe implements Recipe<SimpleContainer> {
    private final NonNullList<Ingredient> inputItems;
    private final ItemStack output;
    private final ResourceLocation id;

    public VoidStationRecipe(NonNullList<Ingredient> inputItems, ItemStack output,
                             ResourceLocation id) {
        this.inputItems = inputItems;
        this.output = output;
        this.id = id;
    }

    @Override
    public boolean m_5818_(SimpleContainer pContainer, Level pLevel) {
        // Mins start at 9 and maxes at -1, so a box with no hits keeps maxX below zero and an
        // inverted span.
        int minX = 9, minY = 9, maxX = -1, maxY = -1;
        int actualX = 9, actualY = 9, actualMaxX = -1, actualMaxY = -1;

        // Both boxes are built in one pass; for example i = 20 lands in column 2, row 2.
        for(int i = 0; i < 81; i++) {
            // The size check lets a shorter list still be scanned; entries where m_43947_ is true
            // do not widen the recipe's box.
            if (i < inputItems.size() && !inputItems.get(i).m_43947_()) {
                minX = Math.min(minX, i % 9);
                minY = Math.min(minY, i / 9);
                maxX = Math.max(maxX, i % 9);
                maxY = Math.max(maxY, i / 9);
            }
            if(!pContainer.m_8020_(i).m_41619_()){
                actualX = Math.min(actualX, i % 9);
                actualY = Math.min(actualY, i / 9);
                actualMaxX = Math.max(actualMaxX, i % 9);
                actualMaxY = Math.max(actualMaxY, i / 9);
            }
        }

        // Fails when the recipe has no non-empty ingredient or the boxes differ in width or
        // height. For example, recipe columns 1-3 and container columns 4-6 both span 2 and pass
        // on, while an empty container gives a span of -1 - 9 = -10 and never passes.
        if (maxX < 0
                || (maxX - minX != actualMaxX - actualX)
                || (maxY - minY != actualMaxY - actualY)) {
            return false;
        }

        // Every cell inside the box is checked, including cells whose ingredient is f_43901_, so
        // stray items inside the container's box can still fail the match.
        for(int y = 0; y <= maxY - minY; y++) {
            for(int x = 0; x <= maxX - minX; x++) {
                // Recipe and container indexes share x and y but use their own origins. With the
                // recipe box at column 0, row 0 and the container box at column 3, row 1, the cell
                // y = 1, x = 2 compares recipe index 11 with container index 23.
                if(!inputItems.get(((minY + y) * 9 + minX + x))
                        .test(pContainer.m_8020_((actualY + y) * 9 + actualX + x))){
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return this.inputItems;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer pContainer, RegistryAccess registryAccess) {
        return this.output.m_41777_();
    }

    @Override
    public boolean m_8004_(int pWidth, int pHeight) {
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return this.output.m_41777_();
    }

    @Override
    public ResourceLocation m_6423_() {
        return this.id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return Serializer.INSTANCE;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return Type.INSTANCE;
    }

    public static class Type implements RecipeType<VoidStationRecipe> {
        /**
         * The private constructor keeps INSTANCE the only instance of this Type.
         */
        private Type() { }
        public static final Type INSTANCE = new Type();
        public static final String ID = "void_station";
    }

    public static class Serializer implements RecipeSerializer<VoidStationRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        public static final ResourceLocation ID =
                new ResourceLocation("chaosmod","void_station");

        @Override
        public VoidStationRecipe m_6729_(ResourceLocation id, JsonObject json) {
            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "output"));

            JsonArray ingredients = GsonHelper.m_13933_(json, "ingredients");
            // Pre-sized to 81, so grid positions past the end of the JSON array keep f_43901_, and
            // an array longer than 81 entries fails at set.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

            // Array entries fill grid positions row-major, so items on row two start at array
            // index 9.
            for(int i = 0; i < ingredients.size(); i++){
                inputs.set(i, Ingredient.m_43917_(ingredients.get(i)));
            }

            return new VoidStationRecipe(inputs, output, id);
        }

        @Override
        public VoidStationRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // The length comes from the int prefix written by m_6178_, which is 81 for recipes
            // built from JSON.
            NonNullList<Ingredient> inputs =
                    NonNullList.m_122780_(buf.readInt(), Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43940_(buf));
            }

            ItemStack output = buf.m_130267_();

            return new VoidStationRecipe(inputs, output, id);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, VoidStationRecipe recipe) {
            buf.writeInt(recipe.m_7527_().size());

            for (Ingredient ing : recipe.m_7527_()) {
                ing.m_43923_(buf);
            }
            // The null registry access is accepted because m_8043_ ignores it.
            buf.writeItemStack(recipe.m_8043_(null), false);
        }
    }
}
