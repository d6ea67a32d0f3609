package net.soltatra.chaosmod.datagen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.ModMachineModules;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.core.NonNullList;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.crafting.conditions.IConditionBuilder;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Datagen provider that writes the mod's shaped, void station and cooking recipes to the writer
 * passed into each helper.
 */
public class ModRecipeProvider extends RecipeProvider implements IConditionBuilder {
    private void riftRecipes(Consumer<FinishedRecipe> writer) {
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.STABLE_ORB.get())
                .m_126130_("SSS").m_126130_("SUS").m_126130_("SSS")
                .m_126127_('S', ModItems.STABLE_PARTICLE.get())
                .m_126127_('U', ModItems.UNSTABLE_PARTICLE.get())
                .m_126132_("has_unstable_particle", m_125977_(ModItems.UNSTABLE_PARTICLE.get()))
                .m_176498_(writer);
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModBlocks.MACHINE_CONTROLLER.get())
                .m_126130_("DCD").m_126130_("GFG").m_126130_("DDD")
                .m_126127_('D', ModItems.DARKLIGHT_BAR.get())
                .m_126127_('C', ModItems.DARKLIGHT_CIRCUIT.get())
                .m_126127_('G', Items.f_151011_)
                .m_126127_('F', ModItems.CONFIGURATOR.get())
                .m_126132_("has_configurator", m_125977_(ModItems.CONFIGURATOR.get()))
                .m_176498_(writer);
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModBlocks.DIMENSIONAL_ANCHOR.get())
                .m_126130_("ZPZ").m_126130_("FCF").m_126130_("ZPZ")
                .m_126127_('Z', ModItems.ZENITH_BAR.get())
                .m_126127_('P', ModItems.ZENITH_PRISM.get())
                .m_126127_('F', ModItems.FLUX_CRYSTAL.get())
                .m_126127_('C', ModItems.ZENITH_CIRCUIT.get())
                .m_126132_("has_zenith_prism", m_125977_(ModItems.ZENITH_PRISM.get()))
                .m_176498_(writer);
        // Shared symbol table for the three 9x9 void station patterns below. Map.of throws on a
        // duplicate or null key, so each letter can be bound only once.
        Map<Character, Ingredient> key = Map.of(
                'B', Ingredient.m_43929_(ModItems.ZENITH_BAR.get()),
                'C', Ingredient.m_43929_(ModItems.ZENITH_CIRCUIT.get()),
                'W', Ingredient.m_43929_(ModItems.ZENITH_WIRE.get()),
                'P', Ingredient.m_43929_(ModItems.ZENITH_CAPACITOR.get()),
                'R', Ingredient.m_43929_(ModItems.RIFT_RESIDUE.get()),
                'K', Ingredient.m_43929_(ModItems.RIFT_CORE.get()),
                'X', Ingredient.m_43929_(ModItems.REALITY_CORE.get()));
        patternedVoidRecipe(writer, "gateway_terminal", ModBlocks.GATEWAY_TERMINAL.get(), key,
                "BBBBBBBBB", "BRRRRRRRB", "BRCCCCCRB", "BRCPWPCRB", "BRCWKWCRB", "BRCPWPCRB",
                "BRCCCCCRB", "BRRRRRRRB", "BBBBBBBBB");
        patternedVoidRecipe(writer, "gateway_frame", ModBlocks.GATEWAY_FRAME.get(), key,
                "BBBBBBBBB", "BBBBBBBBB", "BBCWPWCBB", "BBCRRRCBB", "BBCRKRCBB", "BBCRRRCBB",
                "BBCWPWCBB", "BBBBBBBBB", "BBBBBBBBB");
        // The blank cells in this pattern stay as the default empty ingredient instead of matching
        // an item.
        patternedVoidRecipe(writer, "reality_extractor_void_station", ModBlocks.REALITY_EXTRACTOR.get(), key,
                "BBBBBBBBB", "B       B", "B CCPCC B", "B CRKRC B", "B PKXKP B", "B CRKRC B",
                "B CCPCC B", "B       B", "BBBBBBBBB");
    }

    private void farmingToolRecipes(Consumer<FinishedRecipe> writer) {
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.UNSTABLE_HOE.get())
                .m_126130_("BB").m_126130_(" R").m_126130_(" R")
                .m_126127_('B', ModItems.UNSTABLE_BAR.get())
                .m_126127_('R', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.UNSTABLE_BAR.get()), m_125977_(ModItems.UNSTABLE_BAR.get()))
                .m_176498_(writer);
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.UNSTABLE_SHOVEL.get())
                .m_126130_(" B").m_126130_(" R").m_126130_(" R")
                .m_126127_('B', ModItems.UNSTABLE_BAR.get())
                .m_126127_('R', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.UNSTABLE_BAR.get()), m_125977_(ModItems.UNSTABLE_BAR.get()))
                .m_176498_(writer);
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.STABLE_HOE.get())
                .m_126130_("BB").m_126130_(" R").m_126130_(" R")
                .m_126127_('B', ModItems.STABLE_BAR.get())
                .m_126127_('R', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.STABLE_BAR.get()), m_125977_(ModItems.STABLE_BAR.get()))
                .m_176498_(writer);
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.STABLE_SHOVEL.get())
                .m_126130_(" B").m_126130_(" R").m_126130_(" R")
                .m_126127_('B', ModItems.STABLE_BAR.get())
                .m_126127_('R', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.STABLE_BAR.get()), m_125977_(ModItems.STABLE_BAR.get()))
                .m_176498_(writer);
    }

    // Builds a 9x9 void station recipe from pattern rows; spaces leave the slot empty.
    private void patternedVoidRecipe(Consumer<FinishedRecipe> writer, String id, net.minecraft.world.level.ItemLike output,
                                     Map<Character, Ingredient> key, String... rows) {
        // The station grid is always 9x9, so any other row count would shift every later slot
        // index.
        if (rows.length != 9) {
            throw new IllegalArgumentException("Expected nine rows: " + id);
        }
        // Exactly 81 slots, all starting as the default ingredient. Spaces keep that default, so
        // the written array always has 81 entries in row-major order.
        NonNullList<Ingredient> inputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        for (int y = 0; y < rows.length; y++) {
            if (rows[y].length() != 9) {
                throw new IllegalArgumentException("Expected nine columns: " + id);
            }
            for (int x = 0; x < rows[y].length(); x++) {
                char symbol = rows[y].charAt(x);
                if (symbol == ' ') {
                    continue;
                }
                // An unknown letter fails generation at once instead of silently leaving the slot
                // empty.
                if (!key.containsKey(symbol)) {
                    throw new IllegalArgumentException("Undefined ingredient: " + symbol);
                }
                // Row-major index: row 2, column 3 gives 2 * 9 + 3 = 21.
                inputs.set(y * 9 + x, key.get(symbol));
            }
        }
        addVoidStationRecipe(writer, id, inputs, output, 1, true);
    }

    private void machineModuleRecipes(Consumer<FinishedRecipe> writer) {
        net.minecraft.world.level.ItemLike[] bars = {
                net.minecraft.world.item.Items.f_42416_,
                ModItems.VOID_BAR.get(),
                ModItems.STELLAR_BAR.get(),
                ModItems.DARKLIGHT_BAR.get(),
                ModItems.NOVA_BAR.get(),
                ModItems.ZENITH_BAR.get(),
                ModItems.CHAOS_BAR.get()
        };
        net.minecraft.world.level.ItemLike[] circuits = {
                ModItems.BASIC_CIRCUIT.get(),
                ModItems.VOID_CIRCUIT.get(),
                ModItems.STELLAR_CIRCUIT.get(),
                ModItems.DARKLIGHT_CIRCUIT.get(),
                ModItems.NOVA_CIRCUIT.get(),
                ModItems.ZENITH_CIRCUIT.get(),
                ModItems.CHAOS_CIRCUIT.get()
        };
        // The order of families must match the order of components. STABILITY pairs with
        // FLUX_CRYSTAL, and the other two pair with the vanilla items by position.
        List<List<RegistryObject<Item>>> families = List.of(ModMachineModules.STABILITY, ModMachineModules.SPEED, ModMachineModules.ENERGY);
        net.minecraft.world.level.ItemLike[] components = {
                ModItems.FLUX_CRYSTAL.get(),
                net.minecraft.world.item.Items.f_42501_,
                net.minecraft.world.item.Items.f_42451_
        };
        // Tiers 0 to 6 index bars and each family directly. Both need at least seven entries, or
        // get throws an index error.
        for (int kind = 0; kind < 3; kind++) {
            for (int tier = 0; tier < 7; tier++) {
                List<RegistryObject<Item>> family = families.get(kind);
                // Tier 0 is the only tier built from raw parts. It uses the first bar and the
                // first circuit in both the 'C' and the 'P' slots.
                if (tier == 0) {
                    ShapedRecipeBuilder recipe = ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, family.get(0).get())
                            .m_126130_("BCB").m_126130_("FPF").m_126130_("BCB")
                            .m_126127_('B', bars[0])
                            .m_126127_('C', circuits[0])
                            .m_126127_('F', components[kind])
                            .m_126127_('P', circuits[0]);
                    recipe.m_126132_("has_component", m_125977_(components[kind]))
                            .m_176498_(writer);
                } else {
                    // Higher tiers upgrade the previous tier's module with that tier's bars.
                    ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, family.get(tier).get())
                            .m_126130_("BBB").m_126130_("BPB").m_126130_("BBB")
                            .m_126127_('B', bars[tier])
                            .m_126127_('P', family.get(tier - 1).get())
                            .m_126132_("has_previous_module", m_125977_(family.get(tier - 1).get()))
                            .m_176498_(writer);
                }
            }
        }
    }

    /**
     * Writes a chaosmod:void_station recipe by hand under the "chaosmod" namespace, so recipeName
     * must be unique among these recipes. The inputs are written in list order, which the grid
     * builder fills row-major.
     */
    private void addVoidStationRecipe(Consumer<FinishedRecipe> pWriter, String recipeName, NonNullList<Ingredient> inputs, net.minecraft.world.level.ItemLike output, int count, boolean createCompat) {
        ResourceLocation id = new ResourceLocation("chaosmod", recipeName);

        pWriter.accept(new FinishedRecipe() {
            @Override
            public void m_7917_(JsonObject json) {
                json.addProperty("type", "chaosmod:void_station");
                JsonArray ingredients = new JsonArray();
                for (Ingredient ingredient : inputs) {
                    ingredients.add(ingredient.m_43942_());
                }
                json.add("ingredients", ingredients);
                JsonObject outputObj = new JsonObject();
                // The output item must be registered, because its registry key becomes the written
                // item id.
                outputObj.addProperty("item", ForgeRegistries.ITEMS.getKey(output.m_5456_()).toString());
                outputObj.addProperty("count", count);
                json.add("output", outputObj);
            }

            @Override
            public ResourceLocation m_6445_() {
                return id;
            }

            @Override
            public RecipeSerializer<?> m_6637_() {
                return VoidStationRecipe.Serializer.INSTANCE;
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

    /**
     * Smelting variant. The ids end in "_from_smelting_" followed by the ingredient name, so
     * several ingredients can share one result without an id clash.
     */
    protected static void m_246272_(Consumer<FinishedRecipe> pFinishedRecipeConsumer, List<ItemLike> pIngredients, RecipeCategory pCategory, ItemLike pResult, float pExperience, int pCookingTIme, String pGroup) {
        m_245809_(pFinishedRecipeConsumer, RecipeSerializer.f_44091_, pIngredients, pCategory, pResult, pExperience, pCookingTIme, pGroup, "_from_smelting");
    }

    /**
     * Blasting variant of the same helper. The "_from_blasting" suffix keeps its ids apart from
     * the smelting ids for the same ingredient.
     */
    protected static void m_245412_(Consumer<FinishedRecipe> pFinishedRecipeConsumer, List<ItemLike> pIngredients, RecipeCategory pCategory, ItemLike pResult, float pExperience, int pCookingTime, String pGroup) {
        m_245809_(pFinishedRecipeConsumer, RecipeSerializer.f_44092_, pIngredients, pCategory, pResult, pExperience, pCookingTime, pGroup, "_from_blasting");
    }

    protected static void m_245809_(Consumer<FinishedRecipe> pFinishedRecipeConsumer, RecipeSerializer<? extends AbstractCookingRecipe> pCookingSerializer, List<ItemLike> pIngredients, RecipeCategory pCategory, ItemLike pResult, float pExperience, int pCookingTime, String pGroup, String pRecipeName) {
        // One cooking recipe per ingredient, so an empty list writes nothing. The same ingredient
        // listed twice produces the same id twice.
        for(ItemLike itemlike : pIngredients) {
            SimpleCookingRecipeBuilder.m_247607_(Ingredient.m_43929_(itemlike), pCategory, pResult, pExperience, pCookingTime, pCookingSerializer).m_126145_(pGroup).m_126132_(m_176602_(itemlike), m_125977_(itemlike)).m_176500_(pFinishedRecipeConsumer, "chaosmod:" + m_176632_(pResult) + pRecipeName + "_" + m_176632_(itemlike));
        }

    }
}
