/*
 * Generates the data-gen recipes for the stellar multiblock parts and hands each one to the given
 * consumer. The casing gets both a 3x3 crafting recipe and a void-station recipe. Reinforced glass
 * gets only a crafting recipe, and every other part gets only a void-station recipe. Station
 * recipes are written straight to JSON by an anonymous FinishedRecipe, which places a 5x5 pattern
 * in the middle of a 9x9 ingredient grid, names the result by its item registry key and pairs it
 * with the void-station serializer. Crafting recipes go through ShapedRecipeBuilder and unlock
 * once the player owns a stellar bar.
 */
package net.soltatra.chaosmod.stellar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

public final class StellarRecipes {
    /**
     * Output counts differ per part: casing and field emitter yield 8, containment coil 5, emitter
     * support and reinforced glass 4, and each port, controller and core 1.
     */
    public static void generate(Consumer<FinishedRecipe> out) {
        ring(out, StellarPart.CASING, 8, ModBlocks.INDUSTRIAL_CASING.get(), ModItems.STELLAR_PLATE.get());
        // The station copy of the casing recipe gets a void_station/ prefix because ring already
        // wrote chaosmod:<casing id>. Without the prefix, both recipes would share one id.
        stationId(out, StellarPart.CASING, "void_station/" + StellarPart.CASING.id,
                new String[] {"     ", " CCC ", " CXC ", " CCC ", "     "},
                Map.of('C', ModBlocks.INDUSTRIAL_CASING.get(), 'X', ModItems.STELLAR_PLATE.get()), 8);
        // Ports and controllers share one pattern: eight casings around a single item in the
        // pattern's middle, which lands on the center cell of the station grid.
        station(out, StellarPart.FLUID_PORT, new String[] {"     ", " CCC ", " CXC ", " CCC ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'X', Items.f_42446_), 1);
        station(out, StellarPart.STABILIZER_PORT, new String[] {"     ", " CCC ", " CXC ", " CCC ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'X', ModItems.FLUX_CRYSTAL.get()), 1);
        station(out, StellarPart.LIQUEFIER_CONTROLLER, new String[] {"     ", " CCC ", " CXC ", " CCC ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'X', ModItems.VOID_CIRCUIT.get()), 1);
        // The core uses a plus shape of four casings around the orb, so the corners of the inner
        // 3x3 stay empty.
        station(out, StellarPart.LIQUEFACTION_CORE, new String[] {"     ", "  C  ", " COC ", "  C  ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'O', ModItems.STELLAR_ORB.get()), 1);
        station(out, StellarPart.LIQUEFIER_ITEM_PORT, new String[] {"     ", " CCC ", " CXC ", " CCC ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'X', Blocks.f_50087_.m_5456_()), 1);
        station(out, StellarPart.LIQUEFIER_ENERGY_PORT, new String[] {"     ", " CCC ", " CXC ", " CCC ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'X', ModItems.VOID_CAPACITOR.get()), 1);
        station(out, StellarPart.REACTOR_CONTROLLER, new String[] {"     ", " CCC ", " CXC ", " CCC ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'X', ModItems.STELLAR_CIRCUIT.get()), 1);
        station(out, StellarPart.REACTOR_CORE, new String[] {"     ", " CCC ", " CXC ", " CCC ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'X', ModItems.STELLAR_ORB.get()), 1);
        station(out, StellarPart.CONTAINMENT_COIL, new String[] {"     ", " CWC ", " WBW ", " CWC ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'W', ModItems.STELLAR_WIRE.get(),
                        'B', ModItems.STELLAR_BAR.get()), 5);
        station(out, StellarPart.FIELD_EMITTER, new String[] {"     ", " CWC ", " ROR ", " CWC ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'W', ModItems.STELLAR_WIRE.get(),
                        'R', ModItems.STELLAR_ROD.get(), 'O', ModItems.STELLAR_ORB.get()), 8);
        // This recipe consumes a finished containment coil, so coils have to be made first; one
        // craft gives four supports.
        station(out, StellarPart.EMITTER_SUPPORT, new String[] {"     ", "  R  ", " WCW ", "  R  ", "     "},
                Map.of('R', ModItems.STELLAR_ROD.get(), 'W', ModItems.STELLAR_WIRE.get(),
                        'C', StellarContent.block(StellarPart.CONTAINMENT_COIL)), 4);
        // This is an ordinary shaped crafting recipe rather than a station one. G accepts anything
        // in the Forge glass item tag, and one craft makes four blocks.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, StellarContent.block(StellarPart.REINFORCED_GLASS), 4)
                .m_126130_(" C ").m_126130_("CGC").m_126130_(" C ")
                .m_126127_('C', StellarContent.block(StellarPart.CASING)).m_206416_('G', Tags.Items.GLASS)
                .m_126132_("has_stellar", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.STELLAR_BAR.get()))
                .m_176498_(out);
        station(out, StellarPart.REACTOR_ENERGY_PORT, new String[] {"     ", " CCC ", " CXC ", " CCC ", "     "},
                Map.of('C', StellarContent.block(StellarPart.CASING), 'X', ModItems.STELLAR_CAPACITOR.get()), 1);
    }

    /**
     * Builds a 3x3 crafting recipe of eight casing items around one center item; only the casing
     * uses it.
     */
    private static void ring(Consumer<FinishedRecipe> out, StellarPart part, int count, ItemLike casing, ItemLike center) {
        shaped(out, part, count, new String[] {"CCC", "CXC", "CCC"}, Map.of('C', casing, 'X', center));
    }

    /**
     * Adds the pattern rows in order and each key mapping, then writes the recipe to out under
     * chaosmod:<part id>. Every character in the rows other than space needs an entry in keys.
     */
    private static void shaped(Consumer<FinishedRecipe> out, StellarPart part, int count, String[] pattern, Map<Character, ItemLike> keys) {
        ShapedRecipeBuilder b = ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, StellarContent.block(part), count);
        for (var row : pattern) b.m_126130_(row);
        keys.forEach(b::m_126127_);
        b.m_126132_("has_stellar", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.STELLAR_BAR.get()))
                .m_126140_(out, new ResourceLocation("chaosmod", part.id));
    }

    /**
     * Uses the part's own id as the recipe path. The count comes last here, unlike in ring and
     * shaped.
     */
    private static void station(Consumer<FinishedRecipe> out, StellarPart part, String[] pattern, Map<Character, ItemLike> keys, int count) {
        stationId(out, part, part.id, pattern, keys, count);
    }

    /**
     * recipePath becomes the id under the chaosmod namespace. pattern must hold five rows of at
     * least five characters, and each non-space character must appear in keys.
     */
    private static void stationId(Consumer<FinishedRecipe> out, StellarPart part, String recipePath, String[] pattern, Map<Character, ItemLike> keys, int count) {
        out.accept(new FinishedRecipe() {
            @Override public void m_7917_(JsonObject json) {
                json.addProperty("type", "chaosmod:void_station");
                JsonArray ingredients = new JsonArray();
                // The 5x5 pattern sits centered in the station's 9x9 grid; the border stays empty.
                for (int y = 0; y < 9; y++)
                    for (int x = 0; x < 9; x++) {
                        // Example: grid cell x=4, y=3 reads pattern[1].charAt(2). Any cell in rows
                        // or columns 0, 1, 7 or 8 is treated as blank.
                        char key = x >= 2 && x < 7 && y >= 2 && y < 7 ? pattern[y - 2].charAt(x - 2) : ' ';
                        // Blank cells are written as the empty ingredient, so the array always has
                        // 81 entries in row-major order, with y outer and x inner.
                        ingredients.add(key == ' ' ? Ingredient.f_43901_.m_43942_()
                                : Ingredient.m_43929_(keys.get(key)).m_43942_());
                    }
                json.add("ingredients", ingredients);
                JsonObject result = new JsonObject();
                // The result item is looked up by its registry key, so the part's block item must
                // already be registered when this runs.
                result.addProperty("item", ForgeRegistries.ITEMS.getKey(StellarContent.block(part).m_5456_()).toString());
                result.addProperty("count", count);
                json.add("output", result);
            }
            @Override public ResourceLocation m_6445_() { return new ResourceLocation("chaosmod", recipePath); }
            @Override public RecipeSerializer<?> m_6637_() { return VoidStationRecipe.Serializer.INSTANCE; }
            @Override public JsonObject m_5860_() { return null; }
            @Override public ResourceLocation m_6448_() { return null; }
        });
    }
}
