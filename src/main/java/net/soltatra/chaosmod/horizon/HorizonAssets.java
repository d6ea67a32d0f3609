/*
 * Generates the event horizon blocks' blockstates, item models and recipes for data generation.
 * models walks every HorizonPart, picks a model file for each part and block state, and rotates it
 * from the part's facing property. recipes produces three kinds of output: 3x3 shaped rings
 * through the vanilla builder, 9x9 void station recipes, and event horizon process recipes, the
 * last two as hand-built JSON passed through finish. Both entry points read blocks through
 * HorizonContent.block, so the registries must be filled before they run.
 */
package net.soltatra.chaosmod.horizon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.Direction;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ConfiguredModel;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.registries.ForgeRegistries;

public final class HorizonAssets {
    private static ResourceLocation id(String path) {
        return new ResourceLocation("chaosmod", path);
    }

    public static void models(BlockStateProvider provider) {
        for (HorizonPart part : HorizonPart.values()) {
            Block block = HorizonContent.block(part);
            // The item port has no plain model, so its base is the "_input" variant, which also
            // becomes its item model at the end of the loop. Every model file is looked up rather
            // than generated, so each one must already exist.
            var base = provider.models().getExistingFile(id("block/" + (part == HorizonPart.ITEM_PORT ? part.id + "_input" : part.id)));
            // The two casings use one model for every state; every other part gets a variant per
            // state.
            if (part == HorizonPart.CASING || part == HorizonPart.REINFORCED_CASING) {
                provider.simpleBlock(block, base);
            } else {
                provider.getVariantBuilder(block).forAllStates(state -> {
                    // Projector, ports and terminal follow PROJECTOR_FACING, which is set from the
                    // adjacent control core; other parts follow FACING.
                    Direction facing = state.m_61143_(part == HorizonPart.PROJECTOR || part.port() || part == HorizonPart.TERMINAL
                        ? HorizonBlock.PROJECTOR_FACING : HorizonBlock.FACING);
                    ModelFile model = base;
                    if (part == HorizonPart.ITEM_PORT) {
                        // The item port swaps its model on the OUTPUT flag: "_output" when the
                        // flag is set, "_input" otherwise.
                        model = provider.models().getExistingFile(id("block/" + part.id + (state.m_61143_(HorizonBlock.OUTPUT) ? "_output" : "_input")));
                    }
                    // Models face north by default; turn them toward the block's facing
                    int x = facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0;
                    // Facings that pass the axis check keep a Y turn of 0 and rely on the X turn.
                    // Others take their angle plus 180, wrapped to 0-359, so an angle of 270 gives
                    // 90 and an angle of 0 gives 180.
                    int y = facing.m_122434_().m_122478_() ? 0 : ((int) facing.m_122435_() + 180) % 360;
                    return ConfiguredModel.builder().modelFile(model).rotationX(x).rotationY(y).build();
                });
            }
            provider.simpleBlockItem(block, base);
        }
    }

    /**
     * The ring recipes chain together: industrial casing around a plate makes 8 casings, plates
     * around a casing make 8 reinforced casings, and casing around a centre item makes one
     * terminal or port. Both station recipes need reinforced casing, so the whole tree starts from
     * the first recipe.
     */
    public static void recipes(Consumer<FinishedRecipe> out) {
        ring(out, HorizonPart.CASING, 8, ModBlocks.INDUSTRIAL_CASING.get(), ModItems.DARKLIGHT_PLATE.get());
        ring(out, HorizonPart.REINFORCED_CASING, 8, ModItems.DARKLIGHT_PLATE.get(), HorizonContent.block(HorizonPart.CASING));
        ring(out, HorizonPart.TERMINAL, 1, HorizonContent.block(HorizonPart.CASING), ModItems.DARKLIGHT_CIRCUIT.get());
        ring(out, HorizonPart.ITEM_PORT, 1, HorizonContent.block(HorizonPart.CASING), Blocks.f_50087_);
        ring(out, HorizonPart.ENERGY_PORT, 1, HorizonContent.block(HorizonPart.CASING), ModItems.DARKLIGHT_CAPACITOR.get());
        ring(out, HorizonPart.FLUID_PORT, 1, HorizonContent.block(HorizonPart.CASING), Items.f_42446_);

        station(out, HorizonPart.PROJECTOR, new String[] {
            "CCCCC", "CWRWC", "CRORC", "CWRWC", "CCCCC"
        }, Map.of('C', HorizonContent.block(HorizonPart.REINFORCED_CASING), 'W', ModItems.DARKLIGHT_WIRE.get(),
            'R', ModItems.DARKLIGHT_ROD.get(), 'O', ModItems.DARKLIGHT_ORB.get()));
        station(out, HorizonPart.CONTROL_CORE, new String[] {
            "CCCCC", "CPWPC", "CWRWC", "CPWPC", "CCCCC"
        }, Map.of('C', HorizonContent.block(HorizonPart.REINFORCED_CASING), 'P', ModItems.DARKLIGHT_CAPACITOR.get(),
            'W', ModItems.DARKLIGHT_CIRCUIT.get(), 'R', ModBlocks.DARKLIGHT_REFINER.get()));

        // The parameters after the name are mode, input item and count, darklight fluid amount,
        // output item and count, ticks, FE per tick and mass. Here 16 antimatter and 16,000 fluid
        // make one black hole over 2,400 ticks at 1,000,000 FE/t, which is 2.4 billion FE in all.
        process(out, "singularity_condensation", 0, ModItems.ANTIMATTER.get(), 16, 16_000, ModItems.BLACKHOLE.get(), 1,
            2_400, 1_000_000L, 0L);
        // Mode 1: one darklight bar and 250 fluid give one nova fragment in 200 ticks at 500,000
        // FE/t, 100 million FE in total, with mass 1 instead of 0.
        process(out, "event_horizon_transmutation", 1, ModItems.DARKLIGHT_BAR.get(), 1, 250, ModItems.NOVA_FRAGMENT.get(),
            1, 200, 500_000L, 1L);
    }

    /**
     * Builds a 3x3 recipe with casing on the eight edge cells and center in the middle, yielding
     * count of the part's block. It unlocks with the darklight bar criterion and is saved as
     * chaosmod:<part id>.
     */
    private static void ring(Consumer<FinishedRecipe> out, HorizonPart part, int count, ItemLike casing, ItemLike center) {
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, HorizonContent.block(part), count)
            .m_126130_("CCC").m_126130_("CXC").m_126130_("CCC")
            .m_126127_('C', casing).m_126127_('X', center)
            .m_126132_("has_darklight", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.DARKLIGHT_BAR.get()))
            .m_126140_(out, id(part.id));
    }

    /**
     * Every pattern character other than a space must appear in keys; the pattern needs 5 rows of
     * 5 characters.
     */
    private static void station(Consumer<FinishedRecipe> out, HorizonPart part, String[] pattern,
                                Map<Character, ItemLike> keys) {
        JsonObject data = new JsonObject();
        JsonArray ingredients = new JsonArray();
        // The 5x5 pattern sits in the middle of the 9x9 station grid
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // Only cells with x and y in 2..6 read the pattern, offset by 2. Cell (2,2) takes
                // pattern[0] char 0 and cell (6,6) takes pattern[4] char 4, and the other 56 cells
                // become spaces.
                char key = x >= 2 && x < 7 && y >= 2 && y < 7 ? pattern[y - 2].charAt(x - 2) : ' ';
                // Spaces are written as the empty ingredient, so the array always holds all 81
                // entries, row by row, and positions stay aligned with the grid.
                ingredients.add(key == ' ' ? Ingredient.f_43901_.m_43942_() : Ingredient.m_43929_(keys.get(key)).m_43942_());
            }
        }
        data.add("ingredients", ingredients);
        data.add("output", result(HorizonContent.block(part), 1));
        // Saved as chaosmod:<part id>_void_station with the void station serializer; the output is
        // always one block.
        finish(out, part.id + "_void_station", VoidStationRecipe.Serializer.INSTANCE, data);
    }

    /**
     * The fluid is always chaosmod:darklight_liquid; only its amount changes between recipes.
     */
    private static void process(Consumer<FinishedRecipe> out, String name, int mode, ItemLike input, int count,
                                int fluid, ItemLike output, int amount, int ticks, long fe, long mass) {
        JsonObject data = new JsonObject();
        data.addProperty("mode", mode);
        data.add("input", Ingredient.m_43929_(input).m_43942_());
        data.addProperty("input_count", count);
        JsonObject liquid = new JsonObject();
        liquid.addProperty("fluid", "chaosmod:darklight_liquid");
        liquid.addProperty("amount", fluid);
        data.add("fluid", liquid);
        data.add("output", result(output, amount));
        data.addProperty("ticks", ticks);
        data.addProperty("energy_per_tick", fe);
        data.addProperty("mass", mass);
        // Ids go under event_horizon/, for example
        // chaosmod:event_horizon/singularity_condensation, and use the serializer registered in
        // HorizonContent.
        finish(out, "event_horizon/" + name, HorizonContent.PROCESS_SERIALIZER.get(), data);
    }

    private static JsonObject result(ItemLike item, int count) {
        JsonObject result = new JsonObject();
        // The item is written by its registry name, so it must already be registered.
        result.addProperty("item", ForgeRegistries.ITEMS.getKey(item.m_5456_()).toString());
        result.addProperty("count", count);
        return result;
    }

    /**
     * Wraps prepared JSON as a FinishedRecipe. Serializing copies each top-level entry of data
     * into the output object, and the id and serializer come back exactly as given.
     */
    private static void finish(Consumer<FinishedRecipe> out, String name, RecipeSerializer<?> serializer, JsonObject data) {
        out.accept(new FinishedRecipe() {
            @Override
            public void m_7917_(JsonObject json) {
                data.entrySet().forEach(entry -> json.add(entry.getKey(), entry.getValue()));
            }

            @Override
            public ResourceLocation m_6445_() {
                return id(name);
            }

            @Override
            public RecipeSerializer<?> m_6637_() {
                return serializer;
            }

            @Override
            public JsonObject m_5860_() {
                return null;
            }

            @Override
            public ResourceLocation m_6448_() {
                return null;
            }
        });
    }
}
