/*
 * Registers the Chaos Forge part recipes for the void station. Each part's 5x5 layout, output
 * count and symbol map go to station, which checks the rows and emits a FinishedRecipe that writes
 * the layout into the centre of a 9x9 ingredient grid as JSON. Later parts use earlier ones as
 * ingredients through component: FOUNDATION feeds ANCHOR, FRAME and CASING; CASING feeds
 * HEAT_COIL, GLASS, the three ports and TERMINAL; FRAME feeds CONDUIT; GLASS feeds PORTAL_GLASS;
 * and ANCHOR feeds CORE. Each part named here gets exactly one recipe, so the generated recipe ids
 * stay distinct.
 */
package net.soltatra.chaosmod.chaosforge;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeRecipes {

    private ForgeRecipes() {
    }

    /**
     * Each station call emits one recipe into out. A space in a row is an empty cell, and every
     * other character must be a key in the map passed with it. Map.of throws
     * IllegalArgumentException on a repeated key, so a symbol listed twice fails as soon as
     * generate runs.
     */
    public static void generate(Consumer<FinishedRecipe> out) {
        // FOUNDATION takes no other forge part, so it is the base of the chain; one recipe yields
        // 8.
        station(out, ForgePart.FOUNDATION, 8,
                "     ",
                " CCC ",
                " CBC ",
                " CCC ",
                "     ",
                Map.of('C', item(ModBlocks.INDUSTRIAL_CASING.get()), 'B', item(ModItems.CHAOS_PLATE.get())));

        station(out, ForgePart.ANCHOR, 4,
                "  F  ",
                " R R ",
                "FBXBF",
                " R R ",
                "  F  ",
                Map.of('F', component(ForgePart.FOUNDATION), 'B', item(ModItems.CHAOS_BAR.get()),
                        'R', item(ModItems.CHAOS_ROD.get()), 'X', item(ModItems.CHAOS_FRAGMENT.get())));

        station(out, ForgePart.FRAME, 8,
                "R F R",
                "     ",
                "F B F",
                "     ",
                "R F R",
                Map.of('F', component(ForgePart.FOUNDATION), 'R', item(ModItems.CHAOS_ROD.get()),
                        'B', item(ModItems.CHAOS_BAR.get())));

        station(out, ForgePart.CASING, 8,
                "     ",
                " FFF ",
                " FBF ",
                " FFF ",
                "     ",
                Map.of('F', component(ForgePart.FOUNDATION), 'B', item(ModItems.CHAOS_PLATE.get())));

        station(out, ForgePart.HEAT_COIL, 4,
                " CWC ",
                "W B W",
                "WR RW",
                "W B W",
                " CWC ",
                Map.of('C', component(ForgePart.CASING), 'W', item(ModItems.CHAOS_WIRE.get()),
                        'B', item(ModItems.CHAOS_BAR.get()), 'R', item(ModItems.CHAOS_ROD.get())));

        station(out, ForgePart.CONDUIT, 8,
                "  F  ",
                "  W  ",
                "FWBWF",
                "  W  ",
                "  F  ",
                Map.of('F', component(ForgePart.FRAME), 'W', item(ModItems.CHAOS_WIRE.get()),
                        'B', item(ModBlocks.CHAOS_CABLE.get())));

        station(out, ForgePart.GLASS, 8,
                "  C  ",
                " GGG ",
                "CGWGC",
                " GGG ",
                "  C  ",
                Map.of('C', component(ForgePart.CASING), 'G', Ingredient.m_204132_(Tags.Items.GLASS),
                        'W', item(ModItems.CHAOS_WIRE.get())));

        station(out, ForgePart.PORTAL_GLASS, 4,
                "  W  ",
                "  G  ",
                "WGOGW",
                "  G  ",
                "  W  ",
                Map.of('G', component(ForgePart.GLASS), 'W', item(ModItems.CHAOS_WIRE.get()),
                        'O', item(ModItems.CHAOS_ORB.get())));

        // The three port layouts and TERMINAL share the casing rows at top and bottom and the
        // casing at the ends of the second and fourth rows. They differ only in their inner
        // symbols, and each yields a single block.
        station(out, ForgePart.ENERGY_PORT, 1,
                "CCCCC",
                "CWPWC",
                "WPKPW",
                "CWPWC",
                "CCCCC",
                Map.of('C', component(ForgePart.CASING), 'W', item(ModItems.CHAOS_WIRE.get()),
                        'P', item(ModItems.CHAOS_CAPACITOR.get()), 'K', item(ModBlocks.CHAOS_CABLE.get())));

        // ITEM_INPUT and ITEM_OUTPUT have identical layouts. Only the block bound to H differs,
        // which is what tells the two recipes apart.
        station(out, ForgePart.ITEM_INPUT, 1,
                "CCCCC",
                "CWTWC",
                "WTHTW",
                "CWTWC",
                "CCCCC",
                Map.of('C', component(ForgePart.CASING), 'W', item(ModItems.CHAOS_WIRE.get()),
                        'T', item(ModBlocks.CHAOS_TRANSPORTER_CABLE.get()), 'H', item(Blocks.f_50332_)));

        station(out, ForgePart.ITEM_OUTPUT, 1,
                "CCCCC",
                "CWTWC",
                "WTHTW",
                "CWTWC",
                "CCCCC",
                Map.of('C', component(ForgePart.CASING), 'W', item(ModItems.CHAOS_WIRE.get()),
                        'T', item(ModBlocks.CHAOS_TRANSPORTER_CABLE.get()), 'H', item(Blocks.f_50286_)));

        station(out, ForgePart.TERMINAL, 1,
                "CCCCC",
                "CWPWC",
                "WKRKW",
                "CWPWC",
                "CCCCC",
                Map.of('C', component(ForgePart.CASING), 'W', item(ModItems.CHAOS_WIRE.get()),
                        'P', item(ModItems.CHAOS_CAPACITOR.get()), 'K', item(ModItems.CHAOS_CIRCUIT.get()),
                        'R', item(ModItems.CHAOS_ORB.get())));

        station(out, ForgePart.CORE, 1,
                "AACAA",
                "APWPA",
                "CWOWC",
                "APWPA",
                "AACAA",
                Map.of('A', component(ForgePart.ANCHOR), 'C', item(ModItems.CHAOS_CIRCUIT.get()),
                        'P', item(ModItems.CHAOS_CAPACITOR.get()), 'W', item(ModItems.CHAOS_WIRE.get()),
                        'O', item(ModItems.CHAOS_ORB.get())));
    }

    /**
     * Wraps one item or block as an ingredient that matches only that item.
     */
    private static Ingredient item(ItemLike value) {
        return Ingredient.m_43929_(value);
    }

    /**
     * Turns a forge part into an ingredient using the block ForgeContent.block returns for it,
     * which is how one part's recipe consumes another.
     */
    private static Ingredient component(ForgePart part) {
        return item(ForgeContent.block(part));
    }

    /**
     * count is the stack size written to the output, and row0 to row4 are the pattern rows from
     * top to bottom.
     */
    private static void station(Consumer<FinishedRecipe> out, ForgePart part, int count, String row0, String row1, String row2,
                                String row3, String row4, Map<Character, Ingredient> keys) {
        String[] pattern = {row0, row1, row2, row3, row4};
        if (pattern.length != 5) {
            throw new IllegalArgumentException("Chaos Forge pattern must have five rows");
        }
        // Every row must be exactly five characters. A short or long row therefore fails here,
        // naming the part, instead of shifting cells in the grid.
        for (String row : pattern) {
            if (row.length() != 5) {
                throw new IllegalArgumentException("Chaos Forge pattern must be 5x5: " + part);
            }
        }
        out.accept(new FinishedRecipe() {
            @Override
            public ResourceLocation m_6445_() {
                // The recipe id is chaosmod:<part id>_void_station, so two parts sharing an id
                // would produce clashing recipes.
                return new ResourceLocation("chaosmod", part.id + "_void_station");
            }

            @Override
            public RecipeSerializer<?> m_6637_() {
                return VoidStationRecipe.Serializer.INSTANCE;
            }

            @Override
            public void m_7917_(JsonObject json) {
                JsonArray grid = new JsonArray();
                // The 5x5 pattern sits in the centre of the 9x9 station grid; the border stays empty.
                for (int y = 0; y < 9; y++) {
                    for (int x = 0; x < 9; x++) {
                        // Cells with x and y from 2 to 6 read the pattern offset by two. For
                        // example, cell (4,4) reads pattern[2].charAt(2), the pattern centre,
                        // while (0,0) or (8,3) lies outside and counts as a space.
                        char key = x >= 2 && x < 7 && y >= 2 && y < 7 ? pattern[y - 2].charAt(x - 2) : ' ';
                        // Entries are added with y as the outer loop, giving 81 entries where
                        // index y*9+x is cell (x,y). Spaces become Ingredient.f_43901_, and any
                        // other character must be in keys, since a missing key gives null and the
                        // call on it throws.
                        grid.add((key == ' ' ? Ingredient.f_43901_ : keys.get(key)).m_43942_());
                    }
                }
                json.add("ingredients", grid);
                JsonObject result = new JsonObject();
                // The output item is found in the item registry from the part's block, so the
                // recipe yields the same block that component uses when another recipe consumes
                // this part.
                result.addProperty("item",
                        ForgeRegistries.ITEMS.getKey(ForgeContent.block(part).m_5456_()).toString());
                result.addProperty("count", count);
                json.add("output", result);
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
