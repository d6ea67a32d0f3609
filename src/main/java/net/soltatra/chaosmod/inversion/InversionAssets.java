/*
 * Generates the data for every inversion part: block-state and item models, crafting-table recipes
 * and two void-station recipes. models visits each InversionPart once. It gives the conduit a
 * multipart state, directional parts one variant per facing, and other parts a single model, and
 * it registers a block item for every part. recipes passes each recipe to the given consumer. ring
 * builds the eight-around-one shape, and station writes a hand-built JSON recipe for the void
 * station.
 */
package net.soltatra.chaosmod.inversion;

import java.util.Map;
import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.fluidtransport.FluidCableContent;
import net.soltatra.chaosmod.fluidtransport.FluidCableTier;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.stellar.StellarPart;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.Direction;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ConfiguredModel;
import net.minecraftforge.client.model.generators.MultiPartBlockStateBuilder;
import net.minecraftforge.common.Tags;

public final class InversionAssets {
    private InversionAssets() {}

    /**
     * Every model and recipe id lives under the chaosmod namespace, so a part's block model
     * resolves as block/ followed by the part id.
     */
    private static ResourceLocation id(String name) {
        return new ResourceLocation("chaosmod", name);
    }

    public static void models(BlockStateProvider provider) {
        for (InversionPart part : InversionPart.values()) {
            var block = InversionContent.block(part);
            // getExistingFile expects the model JSON to already exist under that path, because
            // nothing here writes model files.
            var model = provider.models().getExistingFile(id("block/" + part.id));
            // The conduit's look comes from its six arm flags rather than a single facing, so it
            // gets a multipart state instead of variants.
            if (part == InversionPart.CONDUIT) {
                MultiPartBlockStateBuilder builder = provider.getMultipartBuilder(block);
                // The centre piece has no condition, so it is drawn in every state.
                builder.part().modelFile(model).addModel().end();
                for (Direction direction : Direction.values()) {
                    // One arm model is reused for all six sides and turned into place. UP gets an
                    // X rotation of 270, DOWN gets 90 and the rest get 0. The Y rotation is 0 when
                    // the axis test holds; otherwise it is the direction's angle plus 180, wrapped
                    // at 360, so 270 becomes 90. Each arm shows only while the ARMS flag at that
                    // direction's ordinal is true.
                    builder.part().modelFile(provider.models().getExistingFile(id("block/inversion_fluid_conduit_arm_north")))
                            .rotationX(direction == Direction.UP ? 270 : direction == Direction.DOWN ? 90 : 0)
                            .rotationY(direction.m_122434_().m_122478_() ? 0 : ((int) direction.m_122435_() + 180) % 360)
                            .addModel().condition(InversionBlock.ARMS[direction.ordinal()], true).end();
                }
                // The item gets a separate inventory model because the multipart state has no
                // single model to reuse.
                provider.simpleBlockItem(block, provider.models().getExistingFile(id("block/inversion_fluid_conduit_inventory")));
            } else {
                // Directional parts get one variant per FACING value and use the same rotation
                // rule as the conduit arms; every other part uses one model for all states.
                if (part.directional())
                    provider.getVariantBuilder(block).forAllStates(state -> {
                        Direction direction = state.m_61143_(InversionBlock.FACING);
                        return ConfiguredModel.builder().modelFile(model)
                                .rotationX(direction == Direction.UP ? 270 : direction == Direction.DOWN ? 90 : 0)
                                .rotationY(direction.m_122434_().m_122478_() ? 0 : ((int) direction.m_122435_() + 180) % 360)
                                .build();
                    });
                else provider.simpleBlock(block, model);
                // Unlike the conduit, these items reuse the block's own model.
                provider.simpleBlockItem(block, model);
            }
        }
    }

    /**
     * Each call hands one independent recipe to out, so their order has no effect. Ring outputs
     * are 8 for the casing, tank casing and conduit, and 1 for the terminal and ports.
     */
    public static void recipes(Consumer<FinishedRecipe> out) {
        ring(out, InversionPart.CASING, 8, StellarContent.block(StellarPart.CASING), ModItems.DARKLIGHT_PLATE.get());
        ring(out, InversionPart.TANK_CASING, 8, ModItems.DARKLIGHT_PLATE.get(), InversionContent.block(InversionPart.CASING));
        // In this plus shape, four casings around one plate give four matrix casings. Its unlock
        // criterion watches the plate instead of the bar that ring uses.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, InversionContent.block(InversionPart.MATRIX_CASING), 4)
                .m_126130_(" C ").m_126130_("CXC").m_126130_(" C ")
                .m_126127_('C', InversionContent.block(InversionPart.CASING)).m_126127_('X', ModItems.DARKLIGHT_PLATE.get())
                .m_126132_("has_darklight", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.DARKLIGHT_PLATE.get()))
                .m_126140_(out, id(InversionPart.MATRIX_CASING.id));
        ring(out, InversionPart.CONDUIT, 8, InversionContent.block(InversionPart.CASING), FluidCableContent.block(FluidCableTier.VOID).get());
        ring(out, InversionPart.TERMINAL, 1, InversionContent.block(InversionPart.CASING), ModItems.DARKLIGHT_CIRCUIT.get());
        ring(out, InversionPart.STELLAR_PORT, 1, InversionContent.block(InversionPart.TANK_CASING), StellarContent.LIQUID_BUCKET.get());
        ring(out, InversionPart.DARKLIGHT_PORT, 1, InversionContent.block(InversionPart.TANK_CASING), StellarContent.DARKLIGHT_LIQUID_BUCKET.get());
        ring(out, InversionPart.ENERGY_PORT, 1, InversionContent.block(InversionPart.CASING), ModItems.DARKLIGHT_CAPACITOR.get());
        ring(out, InversionPart.OUTPUT_PORT, 1, InversionContent.block(InversionPart.CASING), Blocks.f_50087_);
        // Glass and emitter supports both use the plain casing as their frame.
        var casing = InversionContent.block(InversionPart.CASING);
        // The centre is a tag ingredient, so any item in the common glass tag fills it.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, InversionContent.block(InversionPart.GLASS), 4)
                .m_126130_(" C ").m_126130_("CGC").m_126130_(" C ")
                .m_126127_('C', casing).m_206416_('G', Tags.Items.GLASS)
                .m_126132_("has_darklight", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.DARKLIGHT_BAR.get()))
                .m_126140_(out, id(InversionPart.GLASS.id));
        // This shape has only two rows, giving four supports from three casings and one rod.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, InversionContent.block(InversionPart.EMITTER_SUPPORT), 4)
                .m_126130_("CRC").m_126130_(" C ")
                .m_126127_('C', casing).m_126127_('R', ModItems.DARKLIGHT_ROD.get())
                .m_126132_("has_darklight", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.DARKLIGHT_BAR.get()))
                .m_126140_(out, id(InversionPart.EMITTER_SUPPORT.id));
        // The emitter and the core are void-station recipes with 5x5 patterns rather than table
        // recipes. Every letter in each pattern has an entry in its map.
        station(out, InversionPart.EMITTER, new String[]{ "CCCCC", "CWRWC", "CRORC", "CWRWC", "CCCCC" }, Map.of('C', InversionContent.block(InversionPart.TANK_CASING), 'W', ModItems.DARKLIGHT_WIRE.get(), 'R', ModItems.DARKLIGHT_ROD.get(), 'O', ModItems.DARKLIGHT_ORB.get()));
        station(out, InversionPart.CORE, new String[]{ "CCCCC", "CPOPC", "COROC", "CPOPC", "CCCCC" }, Map.of('C', InversionContent.block(InversionPart.MATRIX_CASING), 'P', ModItems.DARKLIGHT_CAPACITOR.get(), 'O', ModItems.DARKLIGHT_ORB.get(), 'R', ModBlocks.DARKLIGHT_REFINER.get()));
    }

    /**
     * Eight casings around one centre item yield count copies of the part. The recipe id equals
     * the part id, and the recipe unlocks once the player holds a darklight bar.
     */
    private static void ring(Consumer<FinishedRecipe> out, InversionPart part, int count, ItemLike casing, ItemLike center) {
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, InversionContent.block(part), count)
                .m_126130_("CCC").m_126130_("CXC").m_126130_("CCC")
                .m_126127_('C', casing).m_126127_('X', center)
                .m_126132_("has_darklight", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.DARKLIGHT_BAR.get()))
                .m_126140_(out, id(part.id));
    }

    private static void station(Consumer<FinishedRecipe> out, InversionPart part, String[] pattern, Map<Character, ItemLike> keys) {
        // The recipe JSON is written by hand, so its layout must match what
        // VoidStationRecipe.Serializer reads: an 81-entry ingredients array in row order and an
        // output object.
        out.accept(new FinishedRecipe() {
            @Override public void m_7917_(com.google.gson.JsonObject json) {
                com.google.gson.JsonArray ingredients = new com.google.gson.JsonArray();
                // the 5x5 pattern sits in the centre of the 9x9 void station grid
                for (int y = 0; y < 9; y++) for (int x = 0; x < 9; x++) {
                    // Cells outside the centred 5x5 window are blank. For x=2, y=2 the symbol is
                    // pattern[0].charAt(0), and x=6, y=6 reads pattern[4].charAt(4). y is the
                    // outer loop, so entries go row by row.
                    char symbol = x >= 2 && x < 7 && y >= 2 && y < 7 ? pattern[y - 2].charAt(x - 2) : ' ';
                    // Blank cells still take a slot as an empty ingredient, so every grid position
                    // keeps its index.
                    ingredients.add(symbol == ' ' ? net.minecraft.world.item.crafting.Ingredient.f_43901_.m_43942_() : net.minecraft.world.item.crafting.Ingredient.m_43929_(keys.get(symbol)).m_43942_());
                }
                json.add("ingredients", ingredients);
                com.google.gson.JsonObject output = new com.google.gson.JsonObject();
                // The output names the part's block item by its registry key, with a count of 1.
                output.addProperty("item", net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(InversionContent.block(part).m_5456_()).toString());
                output.addProperty("count", 1);
                json.add("output", output);
            }
            // The suffix keeps this id apart from the part's own id, which the table recipes use.
            @Override public ResourceLocation m_6445_() { return id(part.id + "_void_station"); }
            @Override public net.minecraft.world.item.crafting.RecipeSerializer<?> m_6637_() { return VoidStationRecipe.Serializer.INSTANCE; }
            @Override public com.google.gson.JsonObject m_5860_() { return null; }
            @Override public ResourceLocation m_6448_() { return null; }
        });
    }
}
