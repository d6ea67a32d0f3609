/*
 * Generates the mod's recipe data. One writer method receives a Consumer<FinishedRecipe> and
 * pushes every recipe into it in source order. It uses the library builders for 3x3 crafting and
 * smelting, plus a custom 81-slot void station format. Void station grids are row-major, so slot =
 * row * 9 + column and the middle slot is 4 * 9 + 4 = 40. Most of these recipes fill a fresh
 * NonNullList and pass it to addVoidStationRecipe, which writes the JSON by hand;
 * patternedVoidRecipe first turns nine text rows into that list. Helpers for rift, farming tool
 * and machine module recipes write to the same consumer, and the int array fields are layouts
 * shared across tiers.
 */
package net.soltatra.chaosmod.datagen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.soltatra.chaosmod.chaosforge.ForgeContent;
import net.soltatra.chaosmod.chaosforge.ForgePart;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.ModMachineModules;
import net.soltatra.chaosmod.item.ModTierEquipment;
import net.soltatra.chaosmod.item.custom.RealityCoreItem;
import net.soltatra.chaosmod.recipe.ModRecipes;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.core.NonNullList;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.crafting.StrictNBTIngredient;
import net.minecraftforge.common.crafting.conditions.IConditionBuilder;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subclass of the library recipe provider; every recipe comes from the writer method below and its
 * private helpers. The int and int array fields are per-instance layout tables for the 9x9 grid.
 * The circuit, battery and chaos cube recipes read them and nothing writes them, so changing one
 * entry changes every tier that reads it. Each entry can be checked by hand with slot = row * 9 +
 * column: 64 = 7 * 9 + 1 is row 7, column 1, one of the four capacitor corners of the 7x7 ring.
 */
public class ModRecipeProvider extends RecipeProvider implements IConditionBuilder {
    /**
     * Input list for the local smelting helper, which makes one recipe per list entry, so this
     * single-entry list yields exactly one recipe. The get() calls run when the class is first
     * initialized, so the registry objects must already be filled by then.
     */
    private static final List<ItemLike> SILICA_RICH_SAND_SMELTABLE = List.of(ModItems.SILICA_RICH_SAND.get());
    /**
     * Second smelting input: the dust produced from the list above is itself smelted into a boule,
     * again one recipe for the single entry.
     */
    private static final List<ItemLike> SILICON_DUST_SMELTABLE = List.of(ModItems.SILICON_DUST.get());

    // --- VOID CIRCUIT LAYOUT CONSTANTS ---

    // Outer Ring
    int[] BORDER_9X9 = {
            0,1,2,3,4,5,6,7,8,
            9,17,18,26,27,35,36,44,45,53,54,62,63,71,
            72,73,74,75,76,77,78,79,80
    };

    // Capacitor corners
    int[] CAPACITOR_CORNERS_7X7 = {10,16,64,70};

    // Wire ring
    int[] WIRE_RING_7X7 = {
            11,12,13,14,15,
            19,25,
            28,34,
            37,43,
            46,52,
            55,61,
            65,66,67,68,69
    };

    // Previous tier circuit
    int[] PREV_CIRCUIT_CORNERS_5X5 = {20,24,56,60};

    // Rod ring
    int[] ROD_RING_5X5 = {21,22,23,29,33,38,42,47,51,57,58,59};

    // Inner wire corners
    int[] INNER_WIRE_CORNERS_3X3 = {30,32,48,50};

    // Inner bars
    int[] INNER_BAR_RING_3X3 = {31,39,41,49};

    // --- BATTERY LAYOUT CONSTANTS ---

    int BMS_CIRCUIT   = 4;
    /**
     * Battery layout on the 9x9 grid. BMS_CIRCUIT 4 is row 0, column 4, the top middle.
     * CORE_BATTERY 40 is row 4, column 4, the same slot as CENTER. CORE_RODS sit in column 4 at
     * rows 2, 3, 5 and 6. WIRING_COLS are columns 2 and 6 for rows 1 to 7. CAPACITOR_CELLS are
     * columns 3 and 5 for rows 1 to 7, plus column 4 at rows 1 and 7. No two of these sets share a
     * slot, and the battery recipes fill the other 45 slots with bars.
     */
    int CORE_BATTERY  = 40;

    // 4 rod positions around the core
    int[] CORE_RODS   = {22, 31, 49, 58};

    // 14 wiring column cells
    int[] WIRING_COLS = {
            11,20,29,38,47,56,65,
            15,24,33,42,51,60,69
    };

    // 16 capacitor cells
    int[] CAPACITOR_CELLS = {
            12,21,30,39,48,57,66,
            14,23,32,41,50,59,68,
            13,67
    };

    /**
     * Middle slot of the 9x9 grid, 4 * 9 + 4 = 40, the same value as CORE_BATTERY. The chaos cube
     * and circuit recipes write their centerpiece through it, while most other recipes write the
     * literal 40.
     */
    int CENTER = 40;

    /**
     * Only forwards the pack output to the library base class. The field initializers for the
     * layout tables run right after that super call, so the tables are ready before any recipe is
     * built.
     */
    public ModRecipeProvider(PackOutput pOutput) {
        super(pOutput);
    }

    /**
     * Returns an ingredient that matches a completed reality core of the given tier.
     * createCompletedCore prepares the stack from the registered reality core item, and the strict
     * NBT ingredient then requires a candidate's NBT to equal that stack's. So a core without that
     * completed data, or one prepared for another tier, does not match. The chaotic catalyst
     * recipe calls this once for each tier from 0 through 7.
     */
    private Ingredient completedRealityCore(int tier) {
        ItemStack stack = RealityCoreItem.createCompletedCore(ModItems.REALITY_CORE.get(), tier);
        return StrictNBTIngredient.of(stack);
    }

    /**
     * Receives the writer and emits every recipe in order; nothing is returned, since each builder
     * or helper hands its finished recipe straight to pWriter. Recipe ids come from the names
     * passed here or from the output item, so two recipes given the same name would collide. Each
     * void station block allocates its own 81-slot list and ingredient objects, so blocks are
     * independent and can be moved or removed without touching their neighbours.
     */
    protected void m_245200_(Consumer<FinishedRecipe> pWriter) {
        patternedVoidRecipe(pWriter, "nova_control_rod", ModBlocks.NOVA_CONTROL_ROD.get(), Map.of(
                        'C', Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get()),
                        'B', Ingredient.m_43929_(ModItems.NOVA_BAR.get()),
                        'P', Ingredient.m_43929_(ModItems.NOVA_CAPACITOR.get()),
                        'I', Ingredient.m_43929_(ModItems.NOVA_CIRCUIT.get())

                ),
                "         ",
                "  CCCCC  ",
                "  CBBBC  ",
                "  CBPBC  ",
                "  CPIPC  ",
                "  CBPBC  ",
                "  CBBBC  ",
                "  CCCCC  ",
                "         ");

        // Fuel rod on the same 5-wide, 7-tall casing frame. The R column at column 4 on rows 2 to
        // 6 puts rods in slots 22, 31, 40, 49 and 58, each with a nova bar on either side. Every
        // letter used must have a key entry, or the helper throws IllegalArgumentException while
        // this recipe is built.
        patternedVoidRecipe(pWriter, "nova_fuel_rod", ModBlocks.NOVA_FUEL_ROD.get(), Map.of(
                        'C', Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get()),
                        'B', Ingredient.m_43929_(ModItems.NOVA_BAR.get()),
                        'R', Ingredient.m_43929_(ModItems.NOVA_ROD.get())
                ),
                "         ",
                "  CCCCC  ",
                "  CBRBC  ",
                "  CBRBC  ",
                "  CBRBC  ",
                "  CBRBC  ",
                "  CBRBC  ",
                "  CCCCC  ",
                "         ");

        // Coolant channel on the same frame: capacitors P occupy column 4 on rows 3 to 5 (slots
        // 31, 40, 49), and nova bars fill the other interior cells, including the whole top and
        // bottom interior rows.
        patternedVoidRecipe(pWriter, "nova_coolant_channel", ModBlocks.NOVA_COOLANT_CHANNEL.get(), Map.of(
                        'C', Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get()),
                        'B', Ingredient.m_43929_(ModItems.NOVA_BAR.get()),
                        'P', Ingredient.m_43929_(ModItems.NOVA_CAPACITOR.get())
                ),
                "         ",
                "  CCCCC  ",
                "  CBBBC  ",
                "  CBPBC  ",
                "  CBPBC  ",
                "  CBPBC  ",
                "  CBBBC  ",
                "  CCCCC  ",
                "         ");

        // Augmentor uses the whole grid: rows 0 and 8 and columns 0 and 8 are darklight bars.
        // Column 4 reads C, P, P, M, P, P, C from row 1 to row 7, and row 4, 'BCPPMPPCB', crosses
        // it, so circuits and capacitors form a cross through the casing M at slot 40. Wires W sit
        // on columns 2 and 6 of rows 1, 2, 6 and 7, circuits take the same columns on rows 3 and
        // 5, and the blanks stay empty.
        patternedVoidRecipe(pWriter, "dimensional_augmentor", ModBlocks.DIMENSIONAL_AUGMENTOR.get(), Map.of(
                        'B', Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get()),
                        'W', Ingredient.m_43929_(ModItems.DARKLIGHT_WIRE.get()),
                        'C', Ingredient.m_43929_(ModItems.DARKLIGHT_CIRCUIT.get()),
                        'P', Ingredient.m_43929_(ModItems.DARKLIGHT_CAPACITOR.get()),
                        'M', Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get())
                ),
                "BBBBBBBBB",
                "B W C W B",
                "B W P W B",
                "B C P C B",
                "BCPPMPPCB",
                "B C P C B",
                "B W P W B",
                "B W C W B",
                "BBBBBBBBB");

        // Makes a bow and a shield for each tier in this list; tiers 2 and 3 are not in it, so no
        // bow or shield recipe is made for them here. Each pass asks ModTierEquipment for that
        // tier's bar, the number of the tier it upgrades from and the two registry objects. Both
        // recipes go through the pattern helper, with a key map built fresh each pass.
        for (int tier : new int[]{0, 1, 4, 5, 6, 7}){

            // The same bar item feeds both the bow and the shield of this tier.
            Item bar = ModTierEquipment.bar(tier);
            // When tier is not 0, BOWS and SHIELDS are looked up at this number, so it must be a
            // tier they hold; tier 0 puts a vanilla item in the P slot instead.
            int previous = ModTierEquipment.previous(tier);
            // The recipe ids below are taken from these registry objects' ids via getId(), so each
            // bow and shield recipe is named after its item.
            RegistryObject<Item> bow = ModTierEquipment.BOWS.get(tier);
            RegistryObject<Item> shield = ModTierEquipment.SHIELDS.get(tier);

            // Bow layout: S fills column 5 on all nine rows, and bars B trace a bent line to its
            // left from row 0 down to row 8. P sits at row 4, column 1, slot 37, and holds the bow
            // of the previous tier, or a vanilla item for tier 0. So the tiers chain: crafting a
            // higher bow consumes the lower one.
            patternedVoidRecipe(pWriter, bow.getId().m_135815_(), bow.get(), Map.of(
                    'B', Ingredient.m_43929_(bar),
                    'S', Ingredient.m_43929_(Items.f_42401_),
                    'P', Ingredient.m_43929_(tier == 0 ? Items.f_42411_ : ModTierEquipment.BOWS.get(previous).get())
            ),
            "    BS   ",
            "   BBS   ",
            "  BB S   ",
            " BB  S   ",
            "BP   S   ",
            " BB  S   ",
            "  BB S   ",
            "   BBS   ",
            "    BS   ");

            // Shield layout: rows 0 to 5 are bars across columns 1 to 7, except slot 31 (row 3,
            // column 4), which takes the previous shield or a vanilla item for tier 0. Rows 6 to 8
            // narrow to 5, 3 and 1 bars to form the point, so 50 bars are used in all.
            patternedVoidRecipe(pWriter, shield.getId().m_135815_(), shield.get(), Map.of(
                    'B', Ingredient.m_43929_(bar),
                    'P', Ingredient.m_43929_(tier == 0 ? Items.f_42740_ : ModTierEquipment.SHIELDS.get(previous).get())
            ),
                    " BBBBBBB ",
                    " BBBBBBB ",
                    " BBBBBBB ",
                    " BBBPBBB ",
                    " BBBBBBB ",
                    " BBBBBBB ",
                    "  BBBBB  ",
                    "   BBB   ",
                    "    B    ");
        }

        // Writes the unstable and stable hoe and shovel recipes through the same writer; calling
        // it here only affects the order in which recipes reach the consumer.
        farmingToolRecipes(pWriter);

        // Module recipe: a basic orb in the middle flanked by two R items, void bars in the four
        // corners, and void circuits above and below. Like most shaped recipes here, the criterion
        // call gets a name from m_176602_ and a value from m_125977_, both built from the same
        // item. A few recipes pass literal names such as has_particles instead.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.VOID_AUTOMATION_MODULE.get())
                .m_126130_("BCB")
                .m_126130_("ROR")
                .m_126130_("BCB")
                .m_126127_('B', ModItems.VOID_BAR.get())
                .m_126127_('C', ModItems.VOID_CIRCUIT.get())
                .m_126127_('R', Items.f_42451_)
                .m_126127_('O', ModItems.BASIC_ORB.get())
                .m_126132_(m_176602_(ModItems.VOID_BAR.get()), m_125977_(ModItems.VOID_BAR.get()))
                .m_176498_(pWriter);

        // This builder form takes a count, so one craft yields four blank patterns. The pattern is
        // a row of three P items above and below, with a void bar, void circuit, void bar row
        // between them.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModItems.BLANK_VOID_PATTERN.get(), 4)
                .m_126130_("PPP")
                .m_126130_("BCB")
                .m_126130_("PPP")
                .m_126127_('P', Items.f_42516_)
                .m_126127_('B', ModItems.VOID_BAR.get())
                .m_126127_('C', ModItems.VOID_CIRCUIT.get())
                .m_126132_(m_176602_(ModItems.VOID_BAR.get()), m_125977_(ModItems.VOID_BAR.get()))
                .m_176498_(pWriter);

        // Machine recipes defined in ModMachineRecipeData go to the same writer here, between the
        // shaped recipes above and the rift recipes.
        ModMachineRecipeData.build(pWriter);

        // Writes the stable orb, machine controller and dimensional anchor shaped recipes, and the
        // gateway terminal, gateway frame and reality extractor grid recipes.
        riftRecipes(pWriter);

        // Checkerboard of five unstable particles U at the corners and center and four stable
        // particles S on the edges, yielding two crystals. The criterion uses the literal name
        // has_particles rather than one derived from the item.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModItems.FLUX_CRYSTAL.get(), 2)
                .m_126130_("USU")
                .m_126130_("SUS")
                .m_126130_("USU")
                .m_126127_('U', ModItems.UNSTABLE_PARTICLE.get())
                .m_126127_('S', ModItems.STABLE_PARTICLE.get())
                .m_126132_("has_particles", m_125977_(ModItems.STABLE_PARTICLE.get()))
                .m_176498_(pWriter);

        // Writes the three module families across seven tiers; the stability family uses the flux
        // crystal from the recipe above as its tier 0 side component.
        machineModuleRecipes(pWriter);

        // Same 3x3 checkerboard as the flux crystal: five unstable bars at the corners and center,
        // four stable bars on the edges, yielding two empowered crystals.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModItems.EMPOWERED_FLUX_CRYSTAL.get(), 2)
                .m_126130_("USU")
                .m_126130_("SUS")
                .m_126130_("USU")
                .m_126127_('U', ModItems.UNSTABLE_BAR.get())
                .m_126127_('S', ModItems.STABLE_BAR.get())
                .m_126132_("has_stable_bar", m_125977_(ModItems.STABLE_BAR.get()))
                .m_176498_(pWriter);

        // One ingredient that accepts any single one of thirteen items, six vanilla and seven mod
        // swords; matching any listed item is enough. It is read only by the cutting recipe below,
        // as that recipe's second input.
        Ingredient ALL_SWORDS = Ingredient.m_43929_(
                Items.f_42420_,
                Items.f_42425_,
                Items.f_42383_,
                Items.f_42430_,
                Items.f_42388_,
                Items.f_42393_,
                ModItems.DUALITY_SWORD.get(),
                ModItems.UNSTABLE_SWORD.get(),
                ModItems.STABLE_SWORD.get(),
                ModItems.DARKLIGHT_SWORD.get(),
                ModItems.NOVA_SWORD.get(),
                ModItems.ZENITH_SWORD.get(),
                ModItems.CHAOS_SWORD.get()
            );

        // Smelting recipes
        m_246272_(pWriter, SILICA_RICH_SAND_SMELTABLE, RecipeCategory.MISC, ModItems.SILICON_DUST.get(), 0.25f, 200, "silicon");
        // Both smelting calls go through the static helper declared at the bottom of this class.
        // Each item in the input list gives one recipe with 0.25 experience and 200 cooking time,
        // and the group strings silicon and silicon_boule are passed through. The first call turns
        // silica-rich sand into silicon dust and this one turns that dust into a boule. The chain
        // runs sand, dust, boule, and the cutting recipe later turns one boule into 12 wafers.
        m_246272_(pWriter, SILICON_DUST_SMELTABLE, RecipeCategory.MISC, ModItems.SILICON_BOULE.get(), 0.25f, 200, "silicon_boule");

        // Shaped crafting recipes

        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.UNSTABLE_BAR.get())
                .m_126130_("UUU")
                .m_126130_("UUU")
                .m_126127_('U', ModItems.UNSTABLE_PARTICLE.get())
                .m_126132_(m_176602_(ModItems.UNSTABLE_PARTICLE.get()), m_125977_(ModItems.UNSTABLE_PARTICLE.get()))
                .m_176498_(pWriter);

        // Six stable particles make one stable bar, mirroring the unstable bar recipe just above;
        // the pattern is two rows of three with no blanks.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.STABLE_BAR.get())
                .m_126130_("SSS")
                .m_126130_("SSS")
                .m_126127_('S', ModItems.STABLE_PARTICLE.get())
                .m_126132_(m_176602_(ModItems.STABLE_PARTICLE.get()), m_125977_(ModItems.STABLE_PARTICLE.get()))
                .m_176498_(pWriter);

        // Unstable bars over stable bars; the recipe below is the mirror image, with stable bars
        // on top.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.DUALITY_BAR.get())
                .m_126130_("UUU")
                .m_126130_("SSS")
                .m_126127_('U', ModItems.UNSTABLE_BAR.get())
                .m_126127_('S', ModItems.STABLE_BAR.get())
                .m_126132_(m_176602_(ModItems.UNSTABLE_BAR.get()), m_125977_(ModItems.UNSTABLE_BAR.get()))
                .m_176498_(pWriter);

        // Same output as the recipe above, so it is written under the explicit id
        // chaosmod:duality_bar_alt to keep the two names apart.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.DUALITY_BAR.get())
                .m_126130_("SSS")
                .m_126130_("UUU")
                .m_126127_('U', ModItems.UNSTABLE_BAR.get())
                .m_126127_('S', ModItems.STABLE_BAR.get())
                .m_126132_(m_176602_(ModItems.STABLE_BAR.get()), m_125977_(ModItems.STABLE_BAR.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "duality_bar_alt"));

        // Middle column holds two unstable bars above one void rod; the left and right columns are
        // blank in every row.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.UNSTABLE_SWORD.get())
                .m_126130_(" U ")
                .m_126130_(" U ")
                .m_126130_(" V ")
                .m_126127_('U', ModItems.UNSTABLE_BAR.get())
                .m_126127_('V', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.UNSTABLE_PARTICLE.get()), m_125977_(ModItems.UNSTABLE_PARTICLE.get()))
                .m_176498_(pWriter);

        // Pickaxe shape: three unstable bars across the top row and two void rods down the middle
        // column below them.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.UNSTABLE_PICKAXE.get())
                .m_126130_("UUU")
                .m_126130_(" V ")
                .m_126130_(" V ")
                .m_126127_('U', ModItems.UNSTABLE_BAR.get())
                .m_126127_('V', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.UNSTABLE_PARTICLE.get()), m_125977_(ModItems.UNSTABLE_PARTICLE.get()))
                .m_176498_(pWriter);

        // Axe shape: bars in the first two slots of the top row and the left slot of the second
        // row, with void rods in the middle column of rows two and three.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.UNSTABLE_AXE.get())
                .m_126130_("UU ")
                .m_126130_("UV ")
                .m_126130_(" V ")
                .m_126127_('U', ModItems.UNSTABLE_BAR.get())
                .m_126127_('V', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.UNSTABLE_PARTICLE.get()), m_125977_(ModItems.UNSTABLE_PARTICLE.get()))
                .m_176498_(pWriter);

        // Stable counterpart of the unstable sword, with the same column of two bars over one void
        // rod, filed under COMBAT where the unstable sword uses MISC.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.COMBAT, ModItems.STABLE_SWORD.get())
                .m_126130_(" B ")
                .m_126130_(" B ")
                .m_126130_(" V ")
                .m_126127_('B', ModItems.STABLE_BAR.get())
                .m_126127_('V', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.STABLE_PARTICLE.get()), m_125977_(ModItems.STABLE_PARTICLE.get()))
                .m_176498_(pWriter);

        // Stable pickaxe, same layout as the unstable one with stable bars in the top row.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.STABLE_PICKAXE.get())
                .m_126130_("BBB")
                .m_126130_(" V ")
                .m_126130_(" V ")
                .m_126127_('B', ModItems.STABLE_BAR.get())
                .m_126127_('V', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.STABLE_PARTICLE.get()), m_125977_(ModItems.STABLE_PARTICLE.get()))
                .m_176498_(pWriter);

        // Stable axe, same layout as the unstable axe with stable bars.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.STABLE_AXE.get())
                .m_126130_("BB ")
                .m_126130_("BV ")
                .m_126130_(" V ")
                .m_126127_('B', ModItems.STABLE_BAR.get())
                .m_126127_('V', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.STABLE_PARTICLE.get()), m_125977_(ModItems.STABLE_PARTICLE.get()))
                .m_176498_(pWriter);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.CONFIGURATOR.get())
                .m_126130_("IBI")
                .m_126130_("ICI")
                .m_126130_("III")
                .m_126127_('I', Items.f_42416_)
                .m_126127_('B', ModItems.BASIC_ORB.get())
                .m_126127_('C', ModItems.BASIC_CIRCUIT.get())
                .m_126132_(m_176602_(ModItems.BASIC_CIRCUIT.get()), m_125977_(ModItems.BASIC_CIRCUIT.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "configurator"));

        // Four of one vanilla item in a plus around the silicon wafer, with the corners blank;
        // written under the explicit id chaosmod:doped_wafer.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.DOPED_WAFER.get())
                .m_126130_(" S ")
                .m_126130_("SUS")
                .m_126130_(" S ")
                .m_126127_('S', Items.f_42417_)
                .m_126127_('U', ModItems.SILICON_WAFER.get())
                .m_126132_(m_176602_(ModItems.SILICON_WAFER.get()), m_125977_(ModItems.SILICON_WAFER.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "doped_wafer"));

        // A ring of four of one vanilla item with an empty center yields four gold wires. This is
        // the base of a chain in which each later wire recipe surrounds one bar of its tier with
        // four wires of the tier below.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModItems.GOLD_WIRE.get(), 4)
                .m_126130_(" S ")
                .m_126130_("S S")
                .m_126130_(" S ")
                .m_126127_('S', Items.f_42417_)
                .m_126132_(m_176602_(Items.f_42417_), m_125977_(Items.f_42417_))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "gold_wire"));

        // First link of the wire chain: four gold wires around a void bar give four void wires, so
        // each tier's wire costs four of the previous wire plus one bar.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModItems.VOID_WIRE.get(), 4)
                .m_126130_(" S ")
                .m_126130_("SWS")
                .m_126130_(" S ")
                .m_126127_('W', ModItems.VOID_BAR.get())
                .m_126127_('S', ModItems.GOLD_WIRE.get())
                .m_126132_(m_176602_(ModItems.VOID_BAR.get()), m_125977_(ModItems.VOID_BAR.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "void_wire"));

        // Stellar wire: four void wires around a stellar bar, yielding four.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModItems.STELLAR_WIRE.get(), 4)
                .m_126130_(" S ")
                .m_126130_("SWS")
                .m_126130_(" S ")
                .m_126127_('W', ModItems.STELLAR_BAR.get())
                .m_126127_('S', ModItems.VOID_WIRE.get())
                .m_126132_(m_176602_(ModItems.STELLAR_BAR.get()), m_125977_(ModItems.STELLAR_BAR.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "stellar_wire"));

        // Darklight wire: four stellar wires around a darklight bar, yielding four.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModItems.DARKLIGHT_WIRE.get(), 4)
                .m_126130_(" S ")
                .m_126130_("SWS")
                .m_126130_(" S ")
                .m_126127_('W', ModItems.DARKLIGHT_BAR.get())
                .m_126127_('S', ModItems.STELLAR_WIRE.get())
                .m_126132_(m_176602_(ModItems.DARKLIGHT_BAR.get()), m_125977_(ModItems.DARKLIGHT_BAR.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "darklight_wire"));

        // Nova wire: four darklight wires around a nova bar.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModItems.NOVA_WIRE.get(), 4)
                .m_126130_(" S ")
                .m_126130_("SWS")
                .m_126130_(" S ")
                .m_126127_('W', ModItems.NOVA_BAR.get())
                .m_126127_('S', ModItems.DARKLIGHT_WIRE.get())
                .m_126132_(m_176602_(ModItems.NOVA_BAR.get()), m_125977_(ModItems.NOVA_BAR.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "nova_wire"));

        // Zenith wire: four nova wires around a zenith bar.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModItems.ZENITH_WIRE.get(), 4)
                .m_126130_(" S ")
                .m_126130_("SWS")
                .m_126130_(" S ")
                .m_126127_('W', ModItems.ZENITH_BAR.get())
                .m_126127_('S', ModItems.NOVA_WIRE.get())
                .m_126132_(m_176602_(ModItems.ZENITH_BAR.get()), m_125977_(ModItems.ZENITH_BAR.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "zenith_wire"));

        // Chaos wire, the last link: four zenith wires around a chaos bar.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModItems.CHAOS_WIRE.get(), 4)
                .m_126130_(" S ")
                .m_126130_("SWS")
                .m_126130_(" S ")
                .m_126127_('W', ModItems.CHAOS_BAR.get())
                .m_126127_('S', ModItems.ZENITH_WIRE.get())
                .m_126132_(m_176602_(ModItems.CHAOS_BAR.get()), m_125977_(ModItems.CHAOS_BAR.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "chaos_wire"));


        // Basic circuit: gold wires in the four corners, R items on the four edges and a doped
        // wafer in the center, so it depends on the wafer and wire recipes above.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.BASIC_CIRCUIT.get())
                .m_126130_("SRS")
                .m_126130_("RDR")
                .m_126130_("SRS")
                .m_126127_('S', ModItems.GOLD_WIRE.get())
                .m_126127_('R', Items.f_42451_)
                .m_126127_('D', ModItems.DOPED_WAFER.get())
                .m_126132_(m_176602_(ModItems.DOPED_WAFER.get()), m_125977_(ModItems.DOPED_WAFER.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "basic_circuit"));

        // Machine casing: eight void bars around one D item. Many void station recipes below use
        // the casing as filler or frame; the reactor blocks, for example, fill all 81 slots with
        // it before overwriting.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModBlocks.MACHINE_CASING.get())
                .m_126130_("SSS")
                .m_126130_("SDS")
                .m_126130_("SSS")
                .m_126127_('S', ModItems.VOID_BAR.get())
                .m_126127_('D', Items.f_42416_)
                .m_126132_(m_176602_(ModItems.VOID_BAR.get()), m_125977_(ModItems.VOID_BAR.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "machine_casing"));

        // Void coal generator: machine casings in every cell except a basic circuit in the center
        // and the F block in the bottom middle.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModBlocks.VOID_COAL_GENERATOR.get())
                .m_126130_("SSS")
                .m_126130_("SCS")
                .m_126130_("SFS")
                .m_126127_('F', Blocks.f_50094_)
                .m_126127_('S', ModBlocks.MACHINE_CASING.get())
                .m_126127_('C', ModItems.BASIC_CIRCUIT.get())
                .m_126132_(m_176602_(ModBlocks.MACHINE_CASING.get()), m_125977_(ModBlocks.MACHINE_CASING.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "void_coal_generator"));

        // Same shape as the void coal generator above, with the S slots taking a vanilla block
        // instead of casings.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModBlocks.BASIC_COAL_GENERATOR.get())
                .m_126130_("SSS")
                .m_126130_("SCS")
                .m_126130_("SFS")
                .m_126127_('F', Blocks.f_50094_)
                .m_126127_('S', Blocks.f_50075_)
                .m_126127_('C', ModItems.BASIC_CIRCUIT.get())
                .m_126132_(m_176602_(ModBlocks.MACHINE_CASING.get()), m_125977_(ModBlocks.MACHINE_CASING.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "basic_coal_generator"));

        // Basic capacitor: C items in the corners, gold wires above and below the center, R items
        // to the left and right of it, and a doped wafer in the middle.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.BASIC_CAPACITOR.get())
                .m_126130_("CWC")
                .m_126130_("RDR")
                .m_126130_("CWC")
                .m_126127_('C', Items.f_151052_)
                .m_126127_('R', Items.f_42451_)
                .m_126127_('W', ModItems.GOLD_WIRE.get())
                .m_126127_('D', ModItems.DOPED_WAFER.get())
                .m_126132_(m_176602_(ModItems.DOPED_WAFER.get()), m_125977_(ModItems.DOPED_WAFER.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "basic_capacitor"));

        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.BASIC_EXTRACTOR.get())
                .m_126130_("ICI")
                .m_126130_("CPC")
                .m_126130_("ICI")
                .m_126127_('I', Blocks.f_50075_)
                .m_126127_('P', Items.f_42390_)
                .m_126127_('C', ModItems.BASIC_CIRCUIT.get())
                .m_126132_(m_176602_(ModItems.BASIC_CIRCUIT.get()), m_125977_(ModItems.BASIC_CIRCUIT.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "basic_extractor"));

        // Orbital deflector: machine casings down both side columns, void circuits in the top and
        // bottom middle and a void orb in the center.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModBlocks.ORBITAL_DEFLECTOR.get())
                .m_126130_("MCM")
                .m_126130_("MOM")
                .m_126130_("MCM")
                .m_126127_('M', ModBlocks.MACHINE_CASING.get())
                .m_126127_('C', ModItems.VOID_CIRCUIT.get())
                .m_126127_('O', ModItems.VOID_ORB.get())
                .m_126132_(m_176602_(ModItems.VOID_CIRCUIT.get()), m_125977_(ModItems.VOID_CIRCUIT.get()))
                .m_176498_(pWriter);

        // Cutting recipe: the generated recipe is wrapped before it is written
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, ModItems.SILICON_WAFER.get(), 12)
                .m_126209_(ModItems.SILICON_BOULE.get())
                .m_126184_(ALL_SWORDS)
                .m_126132_(m_176602_(ModItems.SILICON_BOULE.get()), m_125977_(ModItems.SILICON_BOULE.get()))
                .m_126140_(recipe -> pWriter.accept(new FinishedRecipe() {
                    // The lambda wraps each recipe the shapeless builder produces before passing
                    // it to pWriter; JSON writing is forwarded unchanged to the built recipe.
                    @Override public void m_7917_(JsonObject json) { recipe.m_7917_(json); }
                    // The id is forwarded, so the recipe keeps chaosmod:silicon_wafer_from_cutting
                    // given below.
                    @Override public ResourceLocation m_6445_() { return recipe.m_6445_(); }
                    // The only member not forwarded: it reports the cutting serializer from
                    // ModRecipes. The recipe is therefore tied to that serializer, while its body
                    // is whatever the shapeless builder wrote: one boule plus any one item from
                    // ALL_SWORDS, giving 12 wafers.
                    @Override public RecipeSerializer<?> m_6637_() { return ModRecipes.SWORD_CUTTING_SERIALIZER.get(); }
                    // The JsonObject member and the second ResourceLocation member are forwarded
                    // as well, so whatever the builder produced for them is kept.
                    @Override public JsonObject m_5860_() { return recipe.m_5860_(); }
                    @Override public ResourceLocation m_6448_() { return recipe.m_6448_(); }
                }), new ResourceLocation("chaosmod", "silicon_wafer_from_cutting"));

        // Void station armor
        NonNullList<Ingredient> dualityHelmetInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Each void station block below has this shape: a fresh 81-slot list whose slots start as
        // Ingredient.f_43901_, then one ingredient object reused for each marked slot, then a
        // single addVoidStationRecipe call. Only the listed indices change; every other slot keeps
        // the fill value.
        Ingredient dualityHelmetBar = Ingredient.m_43929_(ModItems.DUALITY_BAR.get());

        // Helmet layout, 31 slots: row 0 columns 2 to 6, rows 1 to 3 columns 1 to 7, row 4 columns
        // 1, 4 and 7, and row 5 columns 1 and 7. For example, 40 = 4 * 9 + 4 is the single bar in
        // the middle of row 4.
        int[] dualityHelmetIndices = {
                2, 3, 4, 5, 6,
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 40, 43, 46,
                52
        };

        // Order does not matter here, because every listed slot gets the same ingredient; a
        // repeated index would just be written twice.
        for (int i : dualityHelmetIndices) {
            dualityHelmetInputs.set(i, dualityHelmetBar);
        }

        // Written as chaosmod:duality_helmet_void_station with a count of 1.
        addVoidStationRecipe(pWriter, "duality_helmet_void_station", dualityHelmetInputs, ModItems.DUALITY_HELMET.get(), 1, true);

        NonNullList<Ingredient> dualityChestplateInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient dualityChestplateBar = Ingredient.m_43929_(ModItems.DUALITY_BAR.get());

        // Chestplate layout, 56 slots: row 0 columns 1, 2, 6 and 7; rows 1 and 2 columns 0 to 2
        // and 6 to 8; rows 3 to 7 columns 1 to 7; row 8 columns 2 to 6. Columns 3 to 5 of rows 0
        // to 2 stay empty, for example slot 13 = 1 * 9 + 4.
        int[] dualityChestplateIndices = {
                1, 2,
                6, 7, 9, 10, 11, 15, 16, 17, 18, 19, 20, 24, 25, 26,
                28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43,
                46, 47, 48, 49, 50, 51, 52, 55, 56, 57, 58, 59, 60, 61,
                64, 65, 66, 67, 68, 69, 70, 74, 75, 76, 77, 78
        };

        for (int i : dualityChestplateIndices) {
            dualityChestplateInputs.set(i, dualityChestplateBar);
        }

        // Same call shape as the helmet; only the name and the output change.
        addVoidStationRecipe(
                pWriter,
                "duality_chestplate_void_station",
                dualityChestplateInputs,
                ModItems.DUALITY_CHESTPLATE.get(),
                1,
                true
        );

        NonNullList<Ingredient> dualityLeggingsInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient dualityLeggingsBar = Ingredient.m_43929_(ModItems.DUALITY_BAR.get());

        // Leggings layout, 63 slots: rows 0 to 2 are full, and rows 3 to 8 keep columns 0 to 2 and
        // 6 to 8, leaving columns 3 to 5 empty between the legs. The list wraps rows mid-line, so
        // 33, 34, 35 are row 3 columns 6 to 8 and 36, 37, 38 are row 4 columns 0 to 2.
        int[] dualityLeggingsIndices = {
                0, 1, 2, 3, 4, 5, 6, 7, 8,
                9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
                33, 34, 35, 36, 37, 38,
                42, 43, 44, 45, 46, 47,
                51, 52, 53, 54, 55, 56,
                60, 61, 62, 63, 64, 65,
                69, 70, 71, 72, 73, 74,
                78, 79, 80
        };

        for (int i : dualityLeggingsIndices) {
            dualityLeggingsInputs.set(i, dualityLeggingsBar);
        }

        addVoidStationRecipe(
                pWriter,
                "duality_leggings_void_station",
                dualityLeggingsInputs,
                ModItems.DUALITY_LEGGINGS.get(),
                1,
                true
        );

        NonNullList<Ingredient> dualityBootsInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient dualityBootsBar = Ingredient.m_43929_(ModItems.DUALITY_BAR.get());

        // Boots layout, 42 slots: rows 0 to 2 use columns 1 to 3 and 5 to 7, rows 3 to 5 use
        // columns 0 to 3 and 5 to 8, and rows 6 to 8 are empty. Column 4 is empty on every row, so
        // the two boots never touch; for example 31 = 3 * 9 + 4 is not listed.
        int[] dualityBootsIndices = {
                1, 2, 3,
                5, 6, 7,
                10, 11, 12,
                14, 15, 16,
                19, 20, 21,
                23, 24, 25,
                27, 28, 29, 30,
                32, 33, 34, 35, 36, 37, 38, 39,
                41, 42, 43, 44, 45, 46, 47, 48,
                50, 51, 52, 53
        };

        for (int i : dualityBootsIndices) {
            dualityBootsInputs.set(i, dualityBootsBar);
        }

        addVoidStationRecipe(
                pWriter,
                "duality_boots_void_station",
                dualityBootsInputs,
                ModItems.DUALITY_BOOTS.get(),
                1,
                true
        );

        NonNullList<Ingredient> darklightHelmetInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient darklightHelmetBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());

        // Same 31-slot helmet layout as the duality helmet, filled with darklight bars.
        int[] darklightHelmetIndices = {
                2, 3, 4, 5, 6,
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 40, 43, 46,
                52
        };

        for (int i : darklightHelmetIndices) {
            darklightHelmetInputs.set(i, darklightHelmetBar);
        }

        addVoidStationRecipe(
                pWriter,
                "darklight_helmet_void_station",
                darklightHelmetInputs,
                ModItems.DARKLIGHT_HELMET.get(),
                1,
                true
        );

        NonNullList<Ingredient> darklightChestplateInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient darklightChestplateBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());

        // Same 56-slot chestplate layout as the duality chestplate, with darklight bars.
        int[] darklightChestplateIndices = {
                1, 2,
                6, 7, 9, 10, 11, 15, 16, 17, 18, 19, 20, 24, 25, 26,
                28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43,
                46, 47, 48, 49, 50, 51, 52, 55, 56, 57, 58, 59, 60, 61,
                64, 65, 66, 67, 68, 69, 70, 74, 75, 76, 77, 78
        };

        for (int i : darklightChestplateIndices) {
            darklightChestplateInputs.set(i, darklightChestplateBar);
        }

        addVoidStationRecipe(
                pWriter,
                "darklight_chestplate_void_station",
                darklightChestplateInputs,
                ModItems.DARKLIGHT_CHESTPLATE.get(),
                1,
                true
        );

        NonNullList<Ingredient> darklightLeggingsInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient darklightLeggingsBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());

        // Same 63-slot leggings layout, with darklight bars.
        int[] darklightLeggingsIndices = {
                0, 1, 2, 3, 4, 5, 6, 7, 8,
                9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
                33, 34, 35, 36, 37, 38,
                42, 43, 44, 45, 46, 47,
                51, 52, 53, 54, 55, 56,
                60, 61, 62, 63, 64, 65,
                69, 70, 71, 72, 73, 74,
                78, 79, 80
        };

        for (int i : darklightLeggingsIndices) {
            darklightLeggingsInputs.set(i, darklightLeggingsBar);
        }

        addVoidStationRecipe(
                pWriter,
                "darklight_leggings_void_station",
                darklightLeggingsInputs,
                ModItems.DARKLIGHT_LEGGINGS.get(),
                1,
                true
        );

        NonNullList<Ingredient> darklightBootsInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient darklightBootsBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());

        // Same 42-slot boots layout, with darklight bars.
        int[] darklightBootsIndices = {
                1, 2, 3,
                5, 6, 7,
                10, 11, 12,
                14, 15, 16,
                19, 20, 21,
                23, 24, 25,
                27, 28, 29, 30,
                32, 33, 34, 35, 36, 37, 38, 39,
                41, 42, 43, 44, 45, 46, 47, 48,
                50, 51, 52, 53
        };

        for (int i : darklightBootsIndices) {
            darklightBootsInputs.set(i, darklightBootsBar);
        }

        addVoidStationRecipe(
                pWriter,
                "darklight_boots_void_station",
                darklightBootsInputs,
                ModItems.DARKLIGHT_BOOTS.get(),
                1,
                true
        );

        NonNullList<Ingredient> novaHelmetInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient novaHelmetBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());

        // Helmet layout again, filled with nova bars.
        int[] novaHelmetIndices = {
                2, 3, 4, 5, 6,
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 40, 43, 46,
                52
        };

        for (int i : novaHelmetIndices) {
            novaHelmetInputs.set(i, novaHelmetBar);
        }

        addVoidStationRecipe(
                pWriter,
                "nova_helmet_void_station",
                novaHelmetInputs,
                ModItems.NOVA_HELMET.get(),
                1,
                true
        );

        NonNullList<Ingredient> novaChestplateInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient novaChestplateBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());

        // Chestplate layout again, with nova bars.
        int[] novaChestplateIndices = {
                1, 2,
                6, 7, 9, 10, 11, 15, 16, 17, 18, 19, 20, 24, 25, 26,
                28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43,
                46, 47, 48, 49, 50, 51, 52, 55, 56, 57, 58, 59, 60, 61,
                64, 65, 66, 67, 68, 69, 70, 74, 75, 76, 77, 78
        };

        for (int i : novaChestplateIndices) {
            novaChestplateInputs.set(i, novaChestplateBar);
        }

        addVoidStationRecipe(
                pWriter,
                "nova_chestplate_void_station",
                novaChestplateInputs,
                ModItems.NOVA_CHESTPLATE.get(),
                1,
                true
        );

        NonNullList<Ingredient> novaLeggingsInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient novaLeggingsBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());

        // Leggings layout again, with nova bars.
        int[] novaLeggingsIndices = {
                0, 1, 2, 3, 4, 5, 6, 7, 8,
                9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
                33, 34, 35, 36, 37, 38,
                42, 43, 44, 45, 46, 47,
                51, 52, 53, 54, 55, 56,
                60, 61, 62, 63, 64, 65,
                69, 70, 71, 72, 73, 74,
                78, 79, 80
        };

        for (int i : novaLeggingsIndices) {
            novaLeggingsInputs.set(i, novaLeggingsBar);
        }

        addVoidStationRecipe(
                pWriter,
                "nova_leggings_void_station",
                novaLeggingsInputs,
                ModItems.NOVA_LEGGINGS.get(),
                1,
                true
        );

        NonNullList<Ingredient> novaBootsInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient novaBootsBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());

        // Boots layout again, with nova bars.
        int[] novaBootsIndices = {
                1, 2, 3,
                5, 6, 7,
                10, 11, 12,
                14, 15, 16,
                19, 20, 21,
                23, 24, 25,
                27, 28, 29, 30,
                32, 33, 34, 35, 36, 37, 38, 39,
                41, 42, 43, 44, 45, 46, 47, 48,
                50, 51, 52, 53
        };

        for (int i : novaBootsIndices) {
            novaBootsInputs.set(i, novaBootsBar);
        }

        addVoidStationRecipe(
                pWriter,
                "nova_boots_void_station",
                novaBootsInputs,
                ModItems.NOVA_BOOTS.get(),
                1,
                true
        );

        NonNullList<Ingredient> zenithHelmetInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient zenithHelmetBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());

        // Helmet layout again, filled with zenith bars.
        int[] zenithHelmetIndices = {
                2, 3, 4, 5, 6,
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 40, 43, 46,
                52
        };

        for (int i : zenithHelmetIndices) {
            zenithHelmetInputs.set(i, zenithHelmetBar);
        }

        addVoidStationRecipe(
                pWriter,
                "zenith_helmet_void_station",
                zenithHelmetInputs,
                ModItems.ZENITH_HELMET.get(),
                1,
                true
        );

        NonNullList<Ingredient> zenithChestplateInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient zenithChestplateBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());

        // Chestplate layout again, with zenith bars.
        int[] zenithChestplateIndices = {
                1, 2,
                6, 7, 9, 10, 11, 15, 16, 17, 18, 19, 20, 24, 25, 26,
                28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43,
                46, 47, 48, 49, 50, 51, 52, 55, 56, 57, 58, 59, 60, 61,
                64, 65, 66, 67, 68, 69, 70, 74, 75, 76, 77, 78
        };

        for (int i : zenithChestplateIndices) {
            zenithChestplateInputs.set(i, zenithChestplateBar);
        }

        addVoidStationRecipe(
                pWriter,
                "zenith_chestplate_void_station",
                zenithChestplateInputs,
                ModItems.ZENITH_CHESTPLATE.get(),
                1,
                true
        );

        NonNullList<Ingredient> zenithLeggingsInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient zenithLeggingsBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());

        // Leggings layout again, with zenith bars.
        int[] zenithLeggingsIndices = {
                0, 1, 2, 3, 4, 5, 6, 7, 8,
                9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
                33, 34, 35, 36, 37, 38,
                42, 43, 44, 45, 46, 47,
                51, 52, 53, 54, 55, 56,
                60, 61, 62, 63, 64, 65,
                69, 70, 71, 72, 73, 74,
                78, 79, 80
        };

        for (int i : zenithLeggingsIndices) {
            zenithLeggingsInputs.set(i, zenithLeggingsBar);
        }

        addVoidStationRecipe(
                pWriter,
                "zenith_leggings_void_station",
                zenithLeggingsInputs,
                ModItems.ZENITH_LEGGINGS.get(),
                1,
                true
        );

        NonNullList<Ingredient> zenithBootsInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient zenithBootsBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());

        // Boots layout again, with zenith bars; this is the last armor piece.
        int[] zenithBootsIndices = {
                1, 2, 3,
                5, 6, 7,
                10, 11, 12,
                14, 15, 16,
                19, 20, 21,
                23, 24, 25,
                27, 28, 29, 30,
                32, 33, 34, 35, 36, 37, 38, 39,
                41, 42, 43, 44, 45, 46, 47, 48,
                50, 51, 52, 53
        };

        for (int i : zenithBootsIndices) {
            zenithBootsInputs.set(i, zenithBootsBar);
        }

        addVoidStationRecipe(
                pWriter,
                "zenith_boots_void_station",
                zenithBootsInputs,
                ModItems.ZENITH_BOOTS.get(),
                1,
                true
        );

        // void rod recipe
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.VOID_ROD.get())
                .m_126130_("V")
                .m_126130_("V")
                .m_126127_('V', ModItems.VOID_BAR.get())
                .m_126132_(m_176602_(ModItems.VOID_BAR.get()), m_125977_(ModItems.VOID_BAR.get()))
                .m_176498_(pWriter);

        // stellar rod recipe
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.STELLAR_ROD.get())
                .m_126130_("S")
                .m_126130_("S")
                .m_126127_('S', ModItems.STELLAR_BAR.get())
                .m_126132_(m_176602_(ModItems.STELLAR_BAR.get()), m_125977_(ModItems.STELLAR_BAR.get()))
                .m_176498_(pWriter);

        // Darklight rod recipe
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.DARKLIGHT_ROD.get())
                .m_126130_("D")
                .m_126130_("D")
                .m_126127_('D', ModItems.DARKLIGHT_BAR.get())
                .m_126132_(m_176602_(ModItems.DARKLIGHT_BAR.get()), m_125977_(ModItems.DARKLIGHT_BAR.get()))
                .m_176498_(pWriter);

        // Nova rod recipe
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.NOVA_ROD.get())
                .m_126130_("N")
                .m_126130_("N")
                .m_126127_('N', ModItems.NOVA_BAR.get())
                .m_126132_(m_176602_(ModItems.NOVA_BAR.get()), m_125977_(ModItems.NOVA_BAR.get()))
                .m_176498_(pWriter);

        // Zenith rod recipe
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.ZENITH_ROD.get())
                .m_126130_("Z")
                .m_126130_("Z")
                .m_126127_('Z', ModItems.ZENITH_BAR.get())
                .m_126132_(m_176602_(ModItems.ZENITH_BAR.get()), m_125977_(ModItems.ZENITH_BAR.get()))
                .m_176498_(pWriter);

        // Chaos rod recipe
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.CHAOS_ROD.get())
                .m_126130_("C")
                .m_126130_("C")
                .m_126127_('C', ModItems.CHAOS_BAR.get())
                .m_126132_(m_176602_(ModItems.CHAOS_BAR.get()), m_125977_(ModItems.CHAOS_BAR.get()))
                .m_176498_(pWriter);

        // basic orb recipe
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.BASIC_ORB.get())
                .m_126130_(" O ")
                .m_126130_("ODO")
                .m_126130_(" O ")
                .m_126127_('O', Items.f_41999_)
                .m_126127_('D', Items.f_42415_)
                .m_126132_(m_176602_(Items.f_42415_), m_125977_(Items.f_42415_))
                .m_176498_(pWriter);

        // Nine void dust fill the grid for one void fragment, and the next recipe turns nine
        // fragments into one void bar, so one bar costs 81 dust.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.COMBAT, ModItems.VOID_FRAGMENT.get())
                .m_126130_("VVV")
                .m_126130_("VVV")
                .m_126130_("VVV")
                .m_126127_('V', ModItems.VOID_DUST.get())
                .m_126132_(m_176602_(ModItems.VOID_DUST.get()), m_125977_(ModItems.VOID_DUST.get()))
                .m_176498_(pWriter);

        // Second step of that nine-to-one chain: a full grid of fragments gives one void bar.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.COMBAT, ModItems.VOID_BAR.get())
                .m_126130_("VVV")
                .m_126130_("VVV")
                .m_126130_("VVV")
                .m_126127_('V', ModItems.VOID_FRAGMENT.get())
                .m_126132_(m_176602_(ModItems.VOID_FRAGMENT.get()), m_125977_(ModItems.VOID_FRAGMENT.get()))
                .m_176498_(pWriter);

        // Blocks

        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModBlocks.UNSTABLE_BLOCK.get())
                .m_126130_("UUU")
                .m_126130_("UUU")
                .m_126130_("UUU")
                .m_126127_('U', ModItems.UNSTABLE_BAR.get())
                .m_126132_(m_176602_(ModItems.UNSTABLE_BAR.get()), m_125977_(ModItems.UNSTABLE_BAR.get()))
                .m_176498_(pWriter);

        // Void station block: void bars across the top and bottom rows, with a middle row of an O
        // item, a basic orb and another O item.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModBlocks.VOID_STATION.get())
                .m_126130_("UUU")
                .m_126130_("OFO")
                .m_126130_("UUU")
                .m_126127_('U', ModItems.VOID_BAR.get())
                .m_126127_('O', Items.f_41999_)
                .m_126127_('F', ModItems.BASIC_ORB.get())
                .m_126132_(m_176602_(ModItems.VOID_BAR.get()), m_125977_(ModItems.VOID_BAR.get()))
                .m_176498_(pWriter);

        // Shadow infused coal: eight void dust around one C item; the criterion is built from the
        // stable particle.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.SHADOW_INFUSED_COAL.get())
                .m_126130_("VVV")
                .m_126130_("VCV")
                .m_126130_("VVV")
                .m_126127_('V', ModItems.VOID_DUST.get())
                .m_126127_('C', Items.f_42413_)
                .m_126132_(m_176602_(ModItems.STABLE_PARTICLE.get()), m_125977_(ModItems.STABLE_PARTICLE.get()))
                .m_176498_(pWriter);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.BASIC_BATTERY.get())
                .m_126130_("ICI")
                .m_126130_("IBI")
                .m_126130_("ICI")
                .m_126127_('I', Blocks.f_50075_)
                .m_126127_('B', ModItems.BASIC_CIRCUIT.get())
                .m_126127_('C', ModItems.BASIC_CAPACITOR.get())
                .m_126132_(m_176602_(ModItems.BASIC_CAPACITOR.get()), m_125977_(ModItems.BASIC_CAPACITOR.get()))
                .m_176498_(pWriter);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.BASIC_REFINER.get())
                .m_126130_("IBI")
                .m_126130_("IFI")
                .m_126130_("ICI")
                .m_126127_('I', Blocks.f_50075_)
                .m_126127_('B', ModItems.BASIC_CIRCUIT.get())
                .m_126127_('F', Items.f_41962_)
                .m_126127_('C', ModItems.BASIC_CAPACITOR.get())
                .m_126132_(m_176602_(ModItems.BASIC_CIRCUIT.get()), m_125977_(ModItems.BASIC_CIRCUIT.get()))
                .m_176498_(pWriter);

        // Shapeless reverse of the unstable block recipe: one block back to nine unstable bars. It
        // uses the explicit id chaosmod:unstable_bar_from_block, so it does not share a name with
        // the bar's shaped recipe.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, ModItems.UNSTABLE_BAR.get(), 9)
                .m_126209_(ModBlocks.UNSTABLE_BLOCK.get())
                .m_126132_(m_176602_(ModBlocks.UNSTABLE_BLOCK.get()), m_125977_(ModBlocks.UNSTABLE_BLOCK.get()))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "unstable_bar_from_block"));

        // Swords
        NonNullList<Ingredient> dualitySwordInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient dualitySwordVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // Sword layout: void bars at slot 76 (row 8, column 4) and across row 6 columns 2 to 6,
        // slots 56 to 60, which form the guard.
        dualitySwordInputs.set(76, dualitySwordVoidBar);
        dualitySwordInputs.set(56, dualitySwordVoidBar);
        dualitySwordInputs.set(57, dualitySwordVoidBar);
        dualitySwordInputs.set(58, dualitySwordVoidBar);
        dualitySwordInputs.set(59, dualitySwordVoidBar);
        dualitySwordInputs.set(60, dualitySwordVoidBar);
        // The basic orb sits between the guard and the pommel at slot 67, row 7, column 4.
        Ingredient dualitySwordFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        dualitySwordInputs.set(67, dualitySwordFusionCore);
        Ingredient dualitySwordBar = Ingredient.m_43929_(ModItems.DUALITY_BAR.get());
        // Blade: the tier bar fills column 4 from row 5 up to row 0, slots 49, 40, 31, 22, 13 and
        // 4. With the guard, orb and pommel that makes 13 filled slots.
        dualitySwordInputs.set(49, dualitySwordBar);
        dualitySwordInputs.set(40, dualitySwordBar);
        dualitySwordInputs.set(31, dualitySwordBar);
        dualitySwordInputs.set(22, dualitySwordBar);
        dualitySwordInputs.set(13, dualitySwordBar);
        dualitySwordInputs.set(4, dualitySwordBar);
        ItemStack duality_sword_output = new ItemStack(ModItems.DUALITY_SWORD.get());
        // The other sword tiers below repeat this exact slot map and swap only the blade bar.
        addVoidStationRecipe(pWriter, "duality_sword_void_station", dualitySwordInputs, ModItems.DUALITY_SWORD.get(), 1, true);

        NonNullList<Ingredient> darklightSwordInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Darklight sword: same slot map as the duality sword, with darklight bars in the blade.
        Ingredient darklightSwordVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        darklightSwordInputs.set(76, darklightSwordVoidBar);
        darklightSwordInputs.set(56, darklightSwordVoidBar);
        darklightSwordInputs.set(57, darklightSwordVoidBar);
        darklightSwordInputs.set(58, darklightSwordVoidBar);
        darklightSwordInputs.set(59, darklightSwordVoidBar);
        darklightSwordInputs.set(60, darklightSwordVoidBar);
        Ingredient darklightSwordFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        darklightSwordInputs.set(67, darklightSwordFusionCore);
        Ingredient darklightSwordBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());
        darklightSwordInputs.set(49, darklightSwordBar);
        darklightSwordInputs.set(40, darklightSwordBar);
        darklightSwordInputs.set(31, darklightSwordBar);
        darklightSwordInputs.set(22, darklightSwordBar);
        darklightSwordInputs.set(13, darklightSwordBar);
        darklightSwordInputs.set(4, darklightSwordBar);
        addVoidStationRecipe(pWriter, "darklight_sword_void_station", darklightSwordInputs, ModItems.DARKLIGHT_SWORD.get(), 1, true);

        NonNullList<Ingredient> novaSwordInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Nova sword: same slot map, with nova bars in the blade.
        Ingredient novaSwordVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        novaSwordInputs.set(76, novaSwordVoidBar);
        novaSwordInputs.set(56, novaSwordVoidBar);
        novaSwordInputs.set(57, novaSwordVoidBar);
        novaSwordInputs.set(58, novaSwordVoidBar);
        novaSwordInputs.set(59, novaSwordVoidBar);
        novaSwordInputs.set(60, novaSwordVoidBar);
        Ingredient novaSwordFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        novaSwordInputs.set(67, novaSwordFusionCore);
        Ingredient novaSwordBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        novaSwordInputs.set(49, novaSwordBar);
        novaSwordInputs.set(40, novaSwordBar);
        novaSwordInputs.set(31, novaSwordBar);
        novaSwordInputs.set(22, novaSwordBar);
        novaSwordInputs.set(13, novaSwordBar);
        novaSwordInputs.set(4, novaSwordBar);
        addVoidStationRecipe(pWriter, "nova_sword_void_station", novaSwordInputs, ModItems.NOVA_SWORD.get(), 1, true);

        NonNullList<Ingredient> zenithSwordInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Zenith sword: same slot map, with zenith bars in the blade.
        Ingredient zenithSwordVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        zenithSwordInputs.set(76, zenithSwordVoidBar);
        zenithSwordInputs.set(56, zenithSwordVoidBar);
        zenithSwordInputs.set(57, zenithSwordVoidBar);
        zenithSwordInputs.set(58, zenithSwordVoidBar);
        zenithSwordInputs.set(59, zenithSwordVoidBar);
        zenithSwordInputs.set(60, zenithSwordVoidBar);
        Ingredient zenithSwordFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        zenithSwordInputs.set(67, zenithSwordFusionCore);
        Ingredient zenithSwordBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        zenithSwordInputs.set(49, zenithSwordBar);
        zenithSwordInputs.set(40, zenithSwordBar);
        zenithSwordInputs.set(31, zenithSwordBar);
        zenithSwordInputs.set(22, zenithSwordBar);
        zenithSwordInputs.set(13, zenithSwordBar);
        zenithSwordInputs.set(4, zenithSwordBar);
        addVoidStationRecipe(pWriter, "zenith_sword_void_station", zenithSwordInputs, ModItems.ZENITH_SWORD.get(), 1, true);

        // Axes
        NonNullList<Ingredient> dualityAxeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Shaft
        Ingredient dualityAxeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // Axe shaft: void bars in column 4 at rows 8, 7, 5, 3 and 0. Rows 6 and 4 of that column
        // get orbs below, and rows 1 and 2 belong to the head.
        dualityAxeInputs.set(76, dualityAxeVoidBar);
        dualityAxeInputs.set(67, dualityAxeVoidBar);
        dualityAxeInputs.set(49, dualityAxeVoidBar);
        dualityAxeInputs.set(31, dualityAxeVoidBar);
        dualityAxeInputs.set(4, dualityAxeVoidBar);

        // Junctions
        Ingredient dualityAxeFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        // Basic orbs at slots 58 and 40, rows 6 and 4 of column 4, break the shaft into segments.
        dualityAxeInputs.set(58, dualityAxeFusionCore);
        dualityAxeInputs.set(40, dualityAxeFusionCore);

        // Axe head
        Ingredient dualityAxeBar = Ingredient.m_43929_(ModItems.DUALITY_BAR.get());
        // Head: 14 tier bars left of and over the top of the shaft, at row 0 columns 2 and 3, rows
        // 1 and 2 columns 1 to 5, and row 3 columns 2 and 3. Slots 13 and 22 put head bars into
        // the shaft column itself.
        dualityAxeInputs.set(2, dualityAxeBar);
        dualityAxeInputs.set(3, dualityAxeBar);
        dualityAxeInputs.set(10, dualityAxeBar);
        dualityAxeInputs.set(11, dualityAxeBar);
        dualityAxeInputs.set(12, dualityAxeBar);
        dualityAxeInputs.set(13, dualityAxeBar);
        dualityAxeInputs.set(14, dualityAxeBar);
        dualityAxeInputs.set(19, dualityAxeBar);
        dualityAxeInputs.set(20, dualityAxeBar);
        dualityAxeInputs.set(21, dualityAxeBar);
        dualityAxeInputs.set(22, dualityAxeBar);
        dualityAxeInputs.set(23, dualityAxeBar);
        dualityAxeInputs.set(29, dualityAxeBar);
        dualityAxeInputs.set(30, dualityAxeBar);

        ItemStack duality_axe_output = new ItemStack(ModItems.DUALITY_AXE.get());
        // 21 filled slots in all: five shaft bars, two orbs and fourteen head bars.
        addVoidStationRecipe(pWriter, "duality_axe_void_station", dualityAxeInputs, ModItems.DUALITY_AXE.get(), 1, true);

        NonNullList<Ingredient> darklightAxeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Shaft
        Ingredient darklightAxeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // Darklight axe reuses the duality axe slot map exactly, with darklight bars in the head.
        darklightAxeInputs.set(76, darklightAxeVoidBar);
        darklightAxeInputs.set(67, darklightAxeVoidBar);
        darklightAxeInputs.set(49, darklightAxeVoidBar);
        darklightAxeInputs.set(31, darklightAxeVoidBar);
        darklightAxeInputs.set(4, darklightAxeVoidBar);

        // Junctions
        Ingredient darklightAxeFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        darklightAxeInputs.set(58, darklightAxeFusionCore);
        darklightAxeInputs.set(40, darklightAxeFusionCore);

        // Axe head
        Ingredient darklightAxeBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());
        darklightAxeInputs.set(2, darklightAxeBar);
        darklightAxeInputs.set(3, darklightAxeBar);
        darklightAxeInputs.set(10, darklightAxeBar);
        darklightAxeInputs.set(11, darklightAxeBar);
        darklightAxeInputs.set(12, darklightAxeBar);
        darklightAxeInputs.set(13, darklightAxeBar);
        darklightAxeInputs.set(14, darklightAxeBar);
        darklightAxeInputs.set(19, darklightAxeBar);
        darklightAxeInputs.set(20, darklightAxeBar);
        darklightAxeInputs.set(21, darklightAxeBar);
        darklightAxeInputs.set(22, darklightAxeBar);
        darklightAxeInputs.set(23, darklightAxeBar);
        darklightAxeInputs.set(29, darklightAxeBar);
        darklightAxeInputs.set(30, darklightAxeBar);

        addVoidStationRecipe(pWriter, "darklight_axe_void_station", darklightAxeInputs, ModItems.DARKLIGHT_AXE.get(), 1, true);

        NonNullList<Ingredient> novaAxeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Shaft
        Ingredient novaAxeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // Nova axe, same slot map with nova bars in the head.
        novaAxeInputs.set(76, novaAxeVoidBar);
        novaAxeInputs.set(67, novaAxeVoidBar);
        novaAxeInputs.set(49, novaAxeVoidBar);
        novaAxeInputs.set(31, novaAxeVoidBar);
        novaAxeInputs.set(4, novaAxeVoidBar);

        // Junctions
        Ingredient novaAxeFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        novaAxeInputs.set(58, novaAxeFusionCore);
        novaAxeInputs.set(40, novaAxeFusionCore);

        // Axe head
        Ingredient novaAxeBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        novaAxeInputs.set(2, novaAxeBar);
        novaAxeInputs.set(3, novaAxeBar);
        novaAxeInputs.set(10, novaAxeBar);
        novaAxeInputs.set(11, novaAxeBar);
        novaAxeInputs.set(12, novaAxeBar);
        novaAxeInputs.set(13, novaAxeBar);
        novaAxeInputs.set(14, novaAxeBar);
        novaAxeInputs.set(19, novaAxeBar);
        novaAxeInputs.set(20, novaAxeBar);
        novaAxeInputs.set(21, novaAxeBar);
        novaAxeInputs.set(22, novaAxeBar);
        novaAxeInputs.set(23, novaAxeBar);
        novaAxeInputs.set(29, novaAxeBar);
        novaAxeInputs.set(30, novaAxeBar);

        addVoidStationRecipe(pWriter, "nova_axe_void_station", novaAxeInputs, ModItems.NOVA_AXE.get(), 1, true);

        NonNullList<Ingredient> zenithAxeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Shaft
        Ingredient zenithAxeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // Zenith axe, same slot map with zenith bars in the head.
        zenithAxeInputs.set(76, zenithAxeVoidBar);
        zenithAxeInputs.set(67, zenithAxeVoidBar);
        zenithAxeInputs.set(49, zenithAxeVoidBar);
        zenithAxeInputs.set(31, zenithAxeVoidBar);
        zenithAxeInputs.set(4, zenithAxeVoidBar);

        // Junctions
        Ingredient zenithAxeFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        zenithAxeInputs.set(58, zenithAxeFusionCore);
        zenithAxeInputs.set(40, zenithAxeFusionCore);

        // Axe head
        Ingredient zenithAxeBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        zenithAxeInputs.set(2, zenithAxeBar);
        zenithAxeInputs.set(3, zenithAxeBar);
        zenithAxeInputs.set(10, zenithAxeBar);
        zenithAxeInputs.set(11, zenithAxeBar);
        zenithAxeInputs.set(12, zenithAxeBar);
        zenithAxeInputs.set(13, zenithAxeBar);
        zenithAxeInputs.set(14, zenithAxeBar);
        zenithAxeInputs.set(19, zenithAxeBar);
        zenithAxeInputs.set(20, zenithAxeBar);
        zenithAxeInputs.set(21, zenithAxeBar);
        zenithAxeInputs.set(22, zenithAxeBar);
        zenithAxeInputs.set(23, zenithAxeBar);
        zenithAxeInputs.set(29, zenithAxeBar);
        zenithAxeInputs.set(30, zenithAxeBar);

        addVoidStationRecipe(pWriter, "zenith_axe_void_station", zenithAxeInputs, ModItems.ZENITH_AXE.get(), 1, true);

        // Stellar core
        NonNullList<Ingredient> stellarCoreInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Center: Nether Star
        Ingredient stellarCoreNetherStar = Ingredient.m_43929_(Items.f_42686_);
        // Stellar core: one vanilla item at the center, slot 40.
        stellarCoreInputs.set(40, stellarCoreNetherStar);

        // Surrounding diamond: Stellar Essence
        Ingredient stellarCoreEssence = Ingredient.m_43929_(ModItems.STELLAR_ESSENCE.get());
        // Essence fills a diamond of radius 3 around the center: row 1 column 4, rows 2 and 6
        // columns 3 to 5, rows 3 and 5 columns 2 to 6, and row 4 columns 1 to 7 except the center,
        // 24 slots. The indices are listed out of row order, with 13 and 67 last, but each is
        // written once, so the order has no effect.
        stellarCoreInputs.set(21, stellarCoreEssence);
        stellarCoreInputs.set(22, stellarCoreEssence);
        stellarCoreInputs.set(23, stellarCoreEssence);
        stellarCoreInputs.set(29, stellarCoreEssence);
        stellarCoreInputs.set(30, stellarCoreEssence);
        stellarCoreInputs.set(31, stellarCoreEssence);
        stellarCoreInputs.set(32, stellarCoreEssence);
        stellarCoreInputs.set(33, stellarCoreEssence);
        stellarCoreInputs.set(37, stellarCoreEssence);
        stellarCoreInputs.set(38, stellarCoreEssence);
        stellarCoreInputs.set(39, stellarCoreEssence);
        stellarCoreInputs.set(41, stellarCoreEssence);
        stellarCoreInputs.set(42, stellarCoreEssence);
        stellarCoreInputs.set(43, stellarCoreEssence);
        stellarCoreInputs.set(47, stellarCoreEssence);
        stellarCoreInputs.set(48, stellarCoreEssence);
        stellarCoreInputs.set(49, stellarCoreEssence);
        stellarCoreInputs.set(50, stellarCoreEssence);
        stellarCoreInputs.set(51, stellarCoreEssence);
        stellarCoreInputs.set(57, stellarCoreEssence);
        stellarCoreInputs.set(58, stellarCoreEssence);
        stellarCoreInputs.set(59, stellarCoreEssence);
        stellarCoreInputs.set(13, stellarCoreEssence);
        stellarCoreInputs.set(67, stellarCoreEssence);

        ItemStack stellar_core_output = new ItemStack(ModItems.STELLAR_CORE.get());
        // Written as chaosmod:stellar_core_void_station. The stellar core then serves as the
        // center of the blackhole and darklight core recipes and as an input to the nova bar.
        addVoidStationRecipe(pWriter, "stellar_core_void_station", stellarCoreInputs, ModItems.STELLAR_CORE.get(), 1, true);

        // Blackhole
        NonNullList<Ingredient> blackHoleInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Center: Stellar Core
        Ingredient blackHoleStellarCore = Ingredient.m_43929_(ModItems.STELLAR_CORE.get());
        // Blackhole: the stellar core made above goes in the center.
        blackHoleInputs.set(40, blackHoleStellarCore);

        // Surrounding diamond: Antimatter
        Ingredient blackHoleAntimatter = Ingredient.m_43929_(ModItems.ANTIMATTER.get());
        // Antimatter fills the radius-4 diamond around the center: every slot whose row and column
        // distances from 4 add up to 4 or less, except the center itself. That gives 1, 3, 5, 7,
        // 8, 7, 5, 3 and 1 slots on rows 0 to 8, 40 in all; row 4 spans its full width, 36 to 44
        // minus 40.
        blackHoleInputs.set(4, blackHoleAntimatter);
        blackHoleInputs.set(12, blackHoleAntimatter);
        blackHoleInputs.set(13, blackHoleAntimatter);
        blackHoleInputs.set(14, blackHoleAntimatter);
        blackHoleInputs.set(20, blackHoleAntimatter);
        blackHoleInputs.set(21, blackHoleAntimatter);
        blackHoleInputs.set(22, blackHoleAntimatter);
        blackHoleInputs.set(23, blackHoleAntimatter);
        blackHoleInputs.set(24, blackHoleAntimatter);
        blackHoleInputs.set(28, blackHoleAntimatter);
        blackHoleInputs.set(29, blackHoleAntimatter);
        blackHoleInputs.set(30, blackHoleAntimatter);
        blackHoleInputs.set(31, blackHoleAntimatter);
        blackHoleInputs.set(32, blackHoleAntimatter);
        blackHoleInputs.set(33, blackHoleAntimatter);
        blackHoleInputs.set(34, blackHoleAntimatter);
        blackHoleInputs.set(36, blackHoleAntimatter);
        blackHoleInputs.set(37, blackHoleAntimatter);
        blackHoleInputs.set(38, blackHoleAntimatter);
        blackHoleInputs.set(39, blackHoleAntimatter);
        blackHoleInputs.set(41, blackHoleAntimatter);
        blackHoleInputs.set(42, blackHoleAntimatter);
        blackHoleInputs.set(43, blackHoleAntimatter);
        blackHoleInputs.set(44, blackHoleAntimatter);
        blackHoleInputs.set(46, blackHoleAntimatter);
        blackHoleInputs.set(47, blackHoleAntimatter);
        blackHoleInputs.set(48, blackHoleAntimatter);
        blackHoleInputs.set(49, blackHoleAntimatter);
        blackHoleInputs.set(50, blackHoleAntimatter);
        blackHoleInputs.set(51, blackHoleAntimatter);
        blackHoleInputs.set(52, blackHoleAntimatter);
        blackHoleInputs.set(56, blackHoleAntimatter);
        blackHoleInputs.set(57, blackHoleAntimatter);
        blackHoleInputs.set(58, blackHoleAntimatter);
        blackHoleInputs.set(59, blackHoleAntimatter);
        blackHoleInputs.set(60, blackHoleAntimatter);
        blackHoleInputs.set(66, blackHoleAntimatter);
        blackHoleInputs.set(67, blackHoleAntimatter);
        blackHoleInputs.set(68, blackHoleAntimatter);
        blackHoleInputs.set(76, blackHoleAntimatter);

        ItemStack blackhole_output = new ItemStack(ModItems.BLACKHOLE.get());
        // Written as chaosmod:blackhole_void_station; the blackhole is later used as the center of
        // the nova reactor core.
        addVoidStationRecipe(pWriter, "blackhole_void_station", blackHoleInputs, ModItems.BLACKHOLE.get(), 1, true);

        // Zenith
        NonNullList<Ingredient> zenithInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Zenith: shards form a plus through the center, column 4 rows 1 to 7 and row 4 columns 1
        // to 7, 13 slots including 40. Exotic dust fills the other 12 slots of the radius-3
        // diamond.
        Ingredient zenithExoticDust = Ingredient.m_43929_(ModItems.EXOTIC_DUST.get());
        Ingredient zenithShard = Ingredient.m_43929_(ModItems.ZENITH_SHARD.get());
        zenithInputs.set(13, zenithShard);
        zenithInputs.set(21, zenithExoticDust);
        zenithInputs.set(22, zenithShard);
        zenithInputs.set(23, zenithExoticDust);
        zenithInputs.set(29, zenithExoticDust);
        zenithInputs.set(30, zenithExoticDust);
        zenithInputs.set(31, zenithShard);
        zenithInputs.set(32, zenithExoticDust);
        zenithInputs.set(33, zenithExoticDust);
        zenithInputs.set(37, zenithShard);
        zenithInputs.set(38, zenithShard);
        zenithInputs.set(39, zenithShard);
        zenithInputs.set(40, zenithShard);
        zenithInputs.set(41, zenithShard);
        zenithInputs.set(42, zenithShard);
        zenithInputs.set(43, zenithShard);
        zenithInputs.set(47, zenithExoticDust);
        zenithInputs.set(48, zenithExoticDust);
        zenithInputs.set(49, zenithShard);
        zenithInputs.set(50, zenithExoticDust);
        zenithInputs.set(51, zenithExoticDust);
        zenithInputs.set(57, zenithExoticDust);
        zenithInputs.set(58, zenithShard);
        zenithInputs.set(59, zenithExoticDust);

        zenithInputs.set(67, zenithShard);

        ItemStack zenith_output = new ItemStack(ModItems.ZENITH.get());
        // The zenith is an input to the chaotic catalyst, chaotic core, chaos cube and zenith bar
        // recipes below.
        addVoidStationRecipe(pWriter, "zenith_void_station", zenithInputs, ModItems.ZENITH.get(), 1, true);

        // Chaotic catalyst: one completed reality core of each tier around a Zenith
        NonNullList<Ingredient> chaoticCatalystInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Each call builds a strict NBT ingredient for one completed core tier, from 0 to 7.
        Ingredient chaoticCatalystUnstableCore = completedRealityCore(0);
        Ingredient chaoticCatalystStableCore = completedRealityCore(1);
        Ingredient chaoticCatalystVoidCore = completedRealityCore(2);
        Ingredient chaoticCatalystStellarCore = completedRealityCore(3);
        Ingredient chaoticCatalystDualityCore = completedRealityCore(4);
        Ingredient chaoticCatalystDarklightCore = completedRealityCore(5);
        Ingredient chaoticCatalystNovaCore = completedRealityCore(6);
        Ingredient chaoticCatalystZenithCore = completedRealityCore(7);
        Ingredient chaoticCatalystZenith = Ingredient.m_43929_(ModItems.ZENITH.get());
        // The eight cores and the zenith fill the 3x3 block around the center. Read left to right
        // and top to bottom, slots 30, 31, 32, 39, 41, 48, 49 and 50 take tiers 0 to 7 in order,
        // and slot 40 takes the zenith. The other 72 slots stay empty.
        chaoticCatalystInputs.set(30, chaoticCatalystUnstableCore);
        chaoticCatalystInputs.set(31, chaoticCatalystStableCore);
        chaoticCatalystInputs.set(32, chaoticCatalystVoidCore);
        chaoticCatalystInputs.set(39, chaoticCatalystStellarCore);
        chaoticCatalystInputs.set(40, chaoticCatalystZenith);
        chaoticCatalystInputs.set(41, chaoticCatalystDualityCore);
        chaoticCatalystInputs.set(48, chaoticCatalystDarklightCore);
        chaoticCatalystInputs.set(49, chaoticCatalystNovaCore);
        chaoticCatalystInputs.set(50, chaoticCatalystZenithCore);

        // Cores placed in these slots must carry the matching completed data, since cores without
        // it fail the strict NBT check.
        addVoidStationRecipe(pWriter, "chaotic_catalyst_void_station", chaoticCatalystInputs, ModItems.CHAOTIC_CATALYST.get(), 1, true);

        // Void core
        NonNullList<Ingredient> voidCoreInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Center: Nether Star
        Ingredient voidCoreNetherStar = Ingredient.m_43929_(Items.f_42686_);
        // Void core: same center item and radius-3 diamond as the stellar core, with void bars in
        // the 24 surrounding slots.
        voidCoreInputs.set(40, voidCoreNetherStar);

        // Surrounding diamond: Void Bars
        Ingredient voidCoreVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        voidCoreInputs.set(13, voidCoreVoidBar);
        voidCoreInputs.set(21, voidCoreVoidBar);
        voidCoreInputs.set(22, voidCoreVoidBar);
        voidCoreInputs.set(23, voidCoreVoidBar);
        voidCoreInputs.set(29, voidCoreVoidBar);
        voidCoreInputs.set(30, voidCoreVoidBar);
        voidCoreInputs.set(31, voidCoreVoidBar);
        voidCoreInputs.set(32, voidCoreVoidBar);
        voidCoreInputs.set(33, voidCoreVoidBar);
        voidCoreInputs.set(37, voidCoreVoidBar);
        voidCoreInputs.set(38, voidCoreVoidBar);
        voidCoreInputs.set(39, voidCoreVoidBar);
        voidCoreInputs.set(41, voidCoreVoidBar);
        voidCoreInputs.set(42, voidCoreVoidBar);
        voidCoreInputs.set(43, voidCoreVoidBar);
        voidCoreInputs.set(47, voidCoreVoidBar);
        voidCoreInputs.set(48, voidCoreVoidBar);
        voidCoreInputs.set(49, voidCoreVoidBar);
        voidCoreInputs.set(50, voidCoreVoidBar);
        voidCoreInputs.set(51, voidCoreVoidBar);
        voidCoreInputs.set(57, voidCoreVoidBar);
        voidCoreInputs.set(58, voidCoreVoidBar);
        voidCoreInputs.set(59, voidCoreVoidBar);
        voidCoreInputs.set(67, voidCoreVoidBar);

        ItemStack void_core_output = new ItemStack(ModItems.VOID_CORE.get());
        addVoidStationRecipe(pWriter, "void_core_void_station", voidCoreInputs, ModItems.VOID_CORE.get(), 1, true);

        // Darklight core
        NonNullList<Ingredient> darklightCoreInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Center: Stellar Core
        Ingredient darklightCoreStellarCore = Ingredient.m_43929_(ModItems.STELLAR_CORE.get());
        // Darklight core: the stellar core sits at the center.
        darklightCoreInputs.set(40, darklightCoreStellarCore);

        // Nadir outline with Darklight Fragments inside
        Ingredient darklightCoreNadir = Ingredient.m_43929_(ModItems.NADIR.get());
        Ingredient darklightCoreFragment = Ingredient.m_43929_(ModItems.DARKLIGHT_FRAGMENT.get());
        // Nadir marks the 12 outline slots of the radius-3 diamond: rows 1 and 7 at column 4, rows
        // 2 and 6 at columns 3 and 5, rows 3 and 5 at columns 2 and 6, and row 4 at columns 1 and
        // 7. Darklight fragments fill the 12 interior slots between that outline and the center.
        darklightCoreInputs.set(13, darklightCoreNadir);
        darklightCoreInputs.set(21, darklightCoreNadir);
        darklightCoreInputs.set(22, darklightCoreFragment);
        darklightCoreInputs.set(23, darklightCoreNadir);
        darklightCoreInputs.set(29, darklightCoreNadir);
        darklightCoreInputs.set(30, darklightCoreFragment);
        darklightCoreInputs.set(31, darklightCoreFragment);
        darklightCoreInputs.set(32, darklightCoreFragment);
        darklightCoreInputs.set(33, darklightCoreNadir);
        darklightCoreInputs.set(37, darklightCoreNadir);
        darklightCoreInputs.set(38, darklightCoreFragment);
        darklightCoreInputs.set(39, darklightCoreFragment);
        darklightCoreInputs.set(41, darklightCoreFragment);
        darklightCoreInputs.set(42, darklightCoreFragment);
        darklightCoreInputs.set(43, darklightCoreNadir);
        darklightCoreInputs.set(47, darklightCoreNadir);
        darklightCoreInputs.set(48, darklightCoreFragment);
        darklightCoreInputs.set(49, darklightCoreFragment);
        darklightCoreInputs.set(50, darklightCoreFragment);
        darklightCoreInputs.set(51, darklightCoreNadir);
        darklightCoreInputs.set(57, darklightCoreNadir);
        darklightCoreInputs.set(58, darklightCoreFragment);
        darklightCoreInputs.set(59, darklightCoreNadir);
        darklightCoreInputs.set(67, darklightCoreNadir);

        ItemStack darklight_core_output = new ItemStack(ModItems.DARKLIGHT_CORE.get());
        addVoidStationRecipe(pWriter, "darklight_core_void_station", darklightCoreInputs, ModItems.DARKLIGHT_CORE.get(), 1, true);

        // Nova core
        NonNullList<Ingredient> novaCoreInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Center: Darklight Core
        Ingredient novaCoreDarklightCore = Ingredient.m_43929_(ModItems.DARKLIGHT_CORE.get());
        // Nova core: the darklight core from above is the center, so the cores chain stellar,
        // darklight, nova.
        novaCoreInputs.set(40, novaCoreDarklightCore);

        // Nadir outline with Nova Fragments inside
        Ingredient novaCoreNadir = Ingredient.m_43929_(ModItems.NADIR.get());
        Ingredient novaCoreFragment = Ingredient.m_43929_(ModItems.NOVA_FRAGMENT.get());
        // Same nadir outline and 12 interior slots as the darklight core, with nova fragments
        // inside.
        novaCoreInputs.set(13, novaCoreNadir);
        novaCoreInputs.set(21, novaCoreNadir);
        novaCoreInputs.set(22, novaCoreFragment);
        novaCoreInputs.set(23, novaCoreNadir);
        novaCoreInputs.set(29, novaCoreNadir);
        novaCoreInputs.set(30, novaCoreFragment);
        novaCoreInputs.set(31, novaCoreFragment);
        novaCoreInputs.set(32, novaCoreFragment);
        novaCoreInputs.set(33, novaCoreNadir);
        novaCoreInputs.set(37, novaCoreNadir);
        novaCoreInputs.set(38, novaCoreFragment);
        novaCoreInputs.set(39, novaCoreFragment);
        novaCoreInputs.set(41, novaCoreFragment);
        novaCoreInputs.set(42, novaCoreFragment);
        novaCoreInputs.set(43, novaCoreNadir);
        novaCoreInputs.set(47, novaCoreNadir);
        novaCoreInputs.set(48, novaCoreFragment);
        novaCoreInputs.set(49, novaCoreFragment);
        novaCoreInputs.set(50, novaCoreFragment);
        novaCoreInputs.set(51, novaCoreNadir);
        novaCoreInputs.set(57, novaCoreNadir);
        novaCoreInputs.set(58, novaCoreFragment);
        novaCoreInputs.set(59, novaCoreNadir);
        novaCoreInputs.set(67, novaCoreNadir);

        ItemStack nova_core_output = new ItemStack(ModItems.NOVA_CORE.get());
        addVoidStationRecipe(pWriter, "nova_core_void_station", novaCoreInputs, ModItems.NOVA_CORE.get(), 1, true);

        // Nadir
        NonNullList<Ingredient> nadirInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Center: Void Orb
        Ingredient nadirVoidOrb = Ingredient.m_43929_(ModItems.VOID_ORB.get());
        // Nadir itself: a void orb in the center. Nadir is then needed by the darklight core, nova
        // core and chaotic core recipes.
        nadirInputs.set(40, nadirVoidOrb);

        // Void Bar outline with Duality Bars inside
        Ingredient nadirVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient nadirDualityBar = Ingredient.m_43929_(ModItems.DUALITY_BAR.get());
        // Same outline and interior split as the cores: void bars on the 12 outline slots and
        // duality bars on the 12 interior slots.
        nadirInputs.set(13, nadirVoidBar);
        nadirInputs.set(21, nadirVoidBar);
        nadirInputs.set(22, nadirDualityBar);
        nadirInputs.set(23, nadirVoidBar);
        nadirInputs.set(29, nadirVoidBar);
        nadirInputs.set(30, nadirDualityBar);
        nadirInputs.set(31, nadirDualityBar);
        nadirInputs.set(32, nadirDualityBar);
        nadirInputs.set(33, nadirVoidBar);
        nadirInputs.set(37, nadirVoidBar);
        nadirInputs.set(38, nadirDualityBar);
        nadirInputs.set(39, nadirDualityBar);
        nadirInputs.set(41, nadirDualityBar);
        nadirInputs.set(42, nadirDualityBar);
        nadirInputs.set(43, nadirVoidBar);
        nadirInputs.set(47, nadirVoidBar);
        nadirInputs.set(48, nadirDualityBar);
        nadirInputs.set(49, nadirDualityBar);
        nadirInputs.set(50, nadirDualityBar);
        nadirInputs.set(51, nadirVoidBar);
        nadirInputs.set(57, nadirVoidBar);
        nadirInputs.set(58, nadirDualityBar);
        nadirInputs.set(59, nadirVoidBar);
        nadirInputs.set(67, nadirVoidBar);

        ItemStack nadir_output = new ItemStack(ModItems.NADIR.get());
        addVoidStationRecipe(pWriter, "nadir_void_station", nadirInputs, ModItems.NADIR.get(), 1, true);

        // Chaotic core
        NonNullList<Ingredient> chaoticCoreInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Center: Zenith
        Ingredient chaoticCoreZenith = Ingredient.m_43929_(ModItems.ZENITH.get());
        // Chaotic core: the zenith is the center.
        chaoticCoreInputs.set(40, chaoticCoreZenith);

        // Nadir outline, Chaos Fragments and one of each special material inside
        Ingredient chaoticCoreNadir = Ingredient.m_43929_(ModItems.NADIR.get());
        Ingredient chaoticCoreFragment = Ingredient.m_43929_(ModItems.CHAOS_FRAGMENT.get());
        // Nadir again forms the 12-slot outline. Inside it, chaos fragments take the four slots
        // touching the center, 31, 39, 41 and 49. Each of the other eight interior slots takes a
        // different single material.
        chaoticCoreInputs.set(13, chaoticCoreNadir);
        chaoticCoreInputs.set(21, chaoticCoreNadir);
        // Each one-off material is used once, so it is created inline. 22 unstable matter, 30
        // stabilized crystal, 32 zenith prism, 38 void pearl, 42 darklight geode, 48 solarite, 50
        // nova heart, 58 duality crystal.
        chaoticCoreInputs.set(22, Ingredient.m_43929_(ModItems.UNSTABLE_MATTER.get()));
        chaoticCoreInputs.set(23, chaoticCoreNadir);
        chaoticCoreInputs.set(29, chaoticCoreNadir);
        chaoticCoreInputs.set(30, Ingredient.m_43929_(ModItems.STABILIZED_CRYSTAL.get()));
        chaoticCoreInputs.set(31, chaoticCoreFragment);
        chaoticCoreInputs.set(32, Ingredient.m_43929_(ModItems.ZENITH_PRISM.get()));
        chaoticCoreInputs.set(33, chaoticCoreNadir);
        chaoticCoreInputs.set(37, chaoticCoreNadir);
        chaoticCoreInputs.set(38, Ingredient.m_43929_(ModItems.VOID_PEARL.get()));
        chaoticCoreInputs.set(39, chaoticCoreFragment);
        chaoticCoreInputs.set(41, chaoticCoreFragment);
        chaoticCoreInputs.set(42, Ingredient.m_43929_(ModItems.DARKLIGHT_GEODE.get()));
        chaoticCoreInputs.set(43, chaoticCoreNadir);
        chaoticCoreInputs.set(47, chaoticCoreNadir);
        chaoticCoreInputs.set(48, Ingredient.m_43929_(ModItems.SOLARITE.get()) );
        chaoticCoreInputs.set(49, chaoticCoreFragment);
        chaoticCoreInputs.set(50, Ingredient.m_43929_(ModItems.NOVA_HEART.get()) );
        chaoticCoreInputs.set(51, chaoticCoreNadir);
        chaoticCoreInputs.set(57, chaoticCoreNadir);
        chaoticCoreInputs.set(58, Ingredient.m_43929_(ModItems.DUALITY_CRYSTAL.get()) );
        chaoticCoreInputs.set(59, chaoticCoreNadir);
        chaoticCoreInputs.set(67, chaoticCoreNadir);

        ItemStack chaotic_core_output = new ItemStack(ModItems.CHAOTIC_CORE.get());
        addVoidStationRecipe(pWriter, "chaotic_core_void_station", chaoticCoreInputs, ModItems.CHAOTIC_CORE.get(), 1, true);

        // Reality core
        NonNullList<Ingredient> realityCoreInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Reality core: condensate goes in the center and on the 12 outline slots of the radius-3
        // diamond. The 12 interior slots stay empty, so 13 slots are filled in all.
        Ingredient realityCoreCondensate = Ingredient.m_43929_(ModItems.REALITY_CONDENSATE.get());
        realityCoreInputs.set(40, realityCoreCondensate);

        realityCoreInputs.set(13, realityCoreCondensate);
        realityCoreInputs.set(21, realityCoreCondensate);
        realityCoreInputs.set(23, realityCoreCondensate);
        realityCoreInputs.set(29, realityCoreCondensate);
        realityCoreInputs.set(33, realityCoreCondensate);
        realityCoreInputs.set(37, realityCoreCondensate);
        realityCoreInputs.set(43, realityCoreCondensate);
        realityCoreInputs.set(47, realityCoreCondensate);
        realityCoreInputs.set(51, realityCoreCondensate);
        realityCoreInputs.set(57, realityCoreCondensate);
        realityCoreInputs.set(59, realityCoreCondensate);
        realityCoreInputs.set(67, realityCoreCondensate);

        ItemStack reality_core_output = new ItemStack(ModItems.REALITY_CORE.get());
        addVoidStationRecipe(pWriter, "reality_core_void_station", realityCoreInputs, ModItems.REALITY_CORE.get(), 1, true);

        // Orbs: obsidian ring, tier bars inside, previous orb in the center
        NonNullList<Ingredient> voidOrbInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Orb tier chain: each orb recipe takes the orb of the previous tier in the center,
        // starting from the basic orb here.
        Ingredient voidOrbPrev = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        Ingredient voidOrbBlock = Ingredient.m_43929_(Items.f_41999_);
        Ingredient voidOrbBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());

        // Twelve slots of the 5x5 ring around the center (rows 2 to 6, columns 2 to 6), skipping
        // its four corners 20, 24, 56 and 60. These are the same slots as ROD_RING_5X5.
        int[] voidOrbBlockIndices = {
                21, 22, 23,
                29, 33,
                38, 42,
                47, 51,
                57, 58, 59
        };
        for(int i : voidOrbBlockIndices){
            voidOrbInputs.set(i, voidOrbBlock);
        }

        // The eight slots of the 3x3 ring touching the center, 30 to 32, 39, 41 and 48 to 50, take
        // void bars.
        int[] voidOrbBarIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : voidOrbBarIndices){
            voidOrbInputs.set(i, voidOrbBar);
        }

        // Add previous orb
        voidOrbInputs.set(40, voidOrbPrev);

        // 21 filled slots: 12 ring blocks, 8 bars and the center orb.
        addVoidStationRecipe(pWriter, "void_orb_void_station", voidOrbInputs, ModItems.VOID_ORB.get(), 1, true);

        NonNullList<Ingredient> stellarOrbInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Stellar orb: same layout, with a void orb in the center and stellar bars inside the
        // ring.
        Ingredient stellarOrbPrevOrb = Ingredient.m_43929_(ModItems.VOID_ORB.get());
        Ingredient stellarOrbBlock = Ingredient.m_43929_(Items.f_41999_);
        Ingredient stellarOrbBar = Ingredient.m_43929_(ModItems.STELLAR_BAR.get());

        int[] stellarOrbBlockIndices = {
                21, 22, 23,
                29, 33,
                38, 42,
                47, 51,
                57, 58, 59
        };
        for(int i : stellarOrbBlockIndices){
            stellarOrbInputs.set(i, stellarOrbBlock);
        }

        int[] stellarOrbBarIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : stellarOrbBarIndices){
            stellarOrbInputs.set(i, stellarOrbBar);
        }

        // Add previous orb
        stellarOrbInputs.set(40, stellarOrbPrevOrb);

        addVoidStationRecipe(pWriter, "stellar_orb_void_station", stellarOrbInputs, ModItems.STELLAR_ORB.get(), 1, true);

        NonNullList<Ingredient> darklightOrbInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Darklight orb: stellar orb in the center, darklight bars inside the ring.
        Ingredient darklightOrbPrevOrb = Ingredient.m_43929_(ModItems.STELLAR_ORB.get());
        Ingredient darklightOrbBlock = Ingredient.m_43929_(Items.f_41999_);
        Ingredient darklightOrbBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());

        int[] darklightOrbBlockIndices = {
                21, 22, 23,
                29, 33,
                38, 42,
                47, 51,
                57, 58, 59
        };
        for(int i : darklightOrbBlockIndices){
            darklightOrbInputs.set(i, darklightOrbBlock);
        }

        int[] darklightOrbBarIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : darklightOrbBarIndices){
            darklightOrbInputs.set(i, darklightOrbBar);
        }

        // Add previous orb
        darklightOrbInputs.set(40, darklightOrbPrevOrb);

        addVoidStationRecipe(pWriter, "darklight_orb_void_station", darklightOrbInputs, ModItems.DARKLIGHT_ORB.get(), 1, true);

        NonNullList<Ingredient> novaOrbInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Nova orb: darklight orb in the center, nova bars inside the ring.
        Ingredient novaOrbPrevOrb = Ingredient.m_43929_(ModItems.DARKLIGHT_ORB.get());
        Ingredient novaOrbBlock = Ingredient.m_43929_(Items.f_41999_);
        Ingredient novaOrbBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());

        int[] novaOrbBlockIndices = {
                21, 22, 23,
                29, 33,
                38, 42,
                47, 51,
                57, 58, 59
        };
        for(int i : novaOrbBlockIndices){
            novaOrbInputs.set(i, novaOrbBlock);
        }

        int[] novaOrbBarIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : novaOrbBarIndices){
            novaOrbInputs.set(i, novaOrbBar);
        }

        // Add previous orb
        novaOrbInputs.set(40, novaOrbPrevOrb);

        addVoidStationRecipe(pWriter, "nova_orb_void_station", novaOrbInputs, ModItems.NOVA_ORB.get(), 1, true);

        NonNullList<Ingredient> zenithOrbInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Zenith orb: nova orb in the center, zenith bars inside the ring.
        Ingredient zenithOrbPrevOrb = Ingredient.m_43929_(ModItems.NOVA_ORB.get());
        Ingredient zenithOrbBlock = Ingredient.m_43929_(Items.f_41999_);
        Ingredient zenithOrbBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());

        int[] zenithOrbBlockIndices = {
                21, 22, 23,
                29, 33,
                38, 42,
                47, 51,
                57, 58, 59
        };
        for(int i : zenithOrbBlockIndices){
            zenithOrbInputs.set(i, zenithOrbBlock);
        }

        int[] zenithOrbBarIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : zenithOrbBarIndices){
            zenithOrbInputs.set(i, zenithOrbBar);
        }

        // Add previous orb
        zenithOrbInputs.set(40, zenithOrbPrevOrb);

        addVoidStationRecipe(pWriter, "zenith_orb_void_station", zenithOrbInputs, ModItems.ZENITH_ORB.get(), 1, true);

        NonNullList<Ingredient> chaosOrbInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Chaos orb: zenith orb in the center, chaos bars inside the ring; the last orb tier.
        Ingredient chaosOrbPrevOrb = Ingredient.m_43929_(ModItems.ZENITH_ORB.get());
        Ingredient chaosOrbBlock = Ingredient.m_43929_(Items.f_41999_);
        Ingredient chaosOrbBar = Ingredient.m_43929_(ModItems.CHAOS_BAR.get());

        int[] chaosOrbBlockIndices = {
                21, 22, 23,
                29, 33,
                38, 42,
                47, 51,
                57, 58, 59
        };

        for(int i : chaosOrbBlockIndices){
            chaosOrbInputs.set(i, chaosOrbBlock);
        }

        int[] chaosOrbBarIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : chaosOrbBarIndices){
            chaosOrbInputs.set(i, chaosOrbBar);
        }

        // Add previous orb
        chaosOrbInputs.set(40, chaosOrbPrevOrb);

        addVoidStationRecipe(pWriter, "chaos_orb_void_station", chaosOrbInputs, ModItems.CHAOS_ORB.get(), 1, true);

        // Cables

        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModBlocks.BASIC_CABLE.get(), 8)
                .m_126130_("BRB")
                .m_126130_("BOB")
                .m_126130_("BRB")
                .m_126127_('B', Items.f_151052_)
                .m_126127_('R', Items.f_42749_)
                .m_126127_('O', ModItems.BASIC_ORB.get())
                .m_126132_("has_item", m_125977_(Items.f_42416_))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "basic_cable"));

        // Same 3x3 shape as the basic cable above, with the basic circuit in the center instead of
        // the basic orb, giving eight cables. Both use a criterion literally named has_item.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModBlocks.BASIC_TRANSPORTER_CABLE.get(), 8)
                .m_126130_("BRB")
                .m_126130_("BCB")
                .m_126130_("BRB")
                .m_126127_('B', Items.f_151052_)
                .m_126127_('R', Items.f_42749_)
                .m_126127_('C', ModItems.BASIC_CIRCUIT.get())
                .m_126132_("has_item", m_125977_(Items.f_42416_))
                .m_126140_(pWriter, new ResourceLocation("chaosmod", "basic_transporter_cable"));

        // Void cable: the eight slots around the center hold basic cables and the center holds a
        // void orb. The count argument 8 returns as many cables as go in.
        NonNullList<Ingredient> voidCableInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        Ingredient voidCableBasicCable = Ingredient.m_43929_(ModBlocks.BASIC_CABLE.get());
        Ingredient voidCableVoidOrb = Ingredient.m_43929_(ModItems.VOID_ORB.get());

        // Surround center with basic cables
        int[] voidCableIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : voidCableIndices){
            voidCableInputs.set(i, voidCableBasicCable);
        }

        // Add Void Orb at center
        voidCableInputs.set(40, voidCableVoidOrb);

        // Count 8 means no cables are lost when upgrading, and each later cable tier consumes this
        // tier's output.
        addVoidStationRecipe(pWriter, "void_cable_void_station", voidCableInputs, ModBlocks.VOID_CABLE.get(), 8, true);

        NonNullList<Ingredient> voidTransporterCableInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Transporter cables follow the same pattern, with a tier circuit in the center and the
        // previous transporter cable around it.
        Ingredient voidTransporterCableBasicTransporterCable = Ingredient.m_43929_(ModBlocks.BASIC_TRANSPORTER_CABLE.get());
        Ingredient voidTransporterCableVoidCircuit = Ingredient.m_43929_(ModItems.VOID_CIRCUIT.get());

        // Surround center with basic transporter cables
        int[] voidTransporterCableIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : voidTransporterCableIndices){
            voidTransporterCableInputs.set(i, voidTransporterCableBasicTransporterCable);
        }

        // Add Void Circuit at center
        voidTransporterCableInputs.set(40, voidTransporterCableVoidCircuit);

        addVoidStationRecipe(pWriter, "void_transporter_cable_void_station", voidTransporterCableInputs, ModBlocks.VOID_TRANSPORTER_CABLE.get(), 8, true);

        NonNullList<Ingredient> darklightCableInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Darklight cable: eight void cables around a darklight orb, so it is made from void
        // cables directly.
        Ingredient darklightCableVoidCable = Ingredient.m_43929_(ModBlocks.VOID_CABLE.get());
        Ingredient darklightCableDarklightOrb = Ingredient.m_43929_(ModItems.DARKLIGHT_ORB.get());

        // Surround center with void cables
        int[] darklightCableIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : darklightCableIndices){
            darklightCableInputs.set(i, darklightCableVoidCable);
        }

        // Add Darklight Orb at center
        darklightCableInputs.set(40, darklightCableDarklightOrb);

        addVoidStationRecipe(pWriter, "darklight_cable_void_station", darklightCableInputs, ModBlocks.DARKLIGHT_CABLE.get(), 8, true);

        NonNullList<Ingredient> darklightTransporterCableInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Darklight transporter: eight void transporter cables around a darklight circuit.
        Ingredient darklightTransporterCableVoidTransporterCable = Ingredient.m_43929_(ModBlocks.VOID_TRANSPORTER_CABLE.get());
        Ingredient darklightTransporterCableDarklightCircuit = Ingredient.m_43929_(ModItems.DARKLIGHT_CIRCUIT.get());

        // Surround center with void transporter cables
        int[] darklightTransporterCableIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : darklightTransporterCableIndices){
            darklightTransporterCableInputs.set(i, darklightTransporterCableVoidTransporterCable);
        }

        // Add Darklight Circuit at center
        darklightTransporterCableInputs.set(40, darklightTransporterCableDarklightCircuit);

        addVoidStationRecipe(pWriter, "darklight_transporter_cable_void_station", darklightTransporterCableInputs, ModBlocks.DARKLIGHT_TRANSPORTER_CABLE.get(), 8, true);

        NonNullList<Ingredient> novaCableInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Nova cable: eight darklight cables around a nova orb.
        Ingredient novaCableDarklightCable = Ingredient.m_43929_(ModBlocks.DARKLIGHT_CABLE.get());
        Ingredient novaCableNovaOrb = Ingredient.m_43929_(ModItems.NOVA_ORB.get());

        // Surround center with darklight cables
        int[] novaCableIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : novaCableIndices){
            novaCableInputs.set(i, novaCableDarklightCable);
        }

        // Add Nova Orb at center
        novaCableInputs.set(40, novaCableNovaOrb);

        addVoidStationRecipe(pWriter, "nova_cable_void_station", novaCableInputs, ModBlocks.NOVA_CABLE.get(), 8, true);

        NonNullList<Ingredient> novaTransporterCableInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Nova transporter: eight darklight transporter cables around a nova circuit.
        Ingredient novaTransporterCableDarklightTransporterCable = Ingredient.m_43929_(ModBlocks.DARKLIGHT_TRANSPORTER_CABLE.get());
        Ingredient novaTransporterCableNovaCircuit = Ingredient.m_43929_(ModItems.NOVA_CIRCUIT.get());

        // Surround center with darklight transporter cables
        int[] novaTransporterCableIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : novaTransporterCableIndices){
            novaTransporterCableInputs.set(i, novaTransporterCableDarklightTransporterCable);
        }

        // Add Nova Circuit at center
        novaTransporterCableInputs.set(40, novaTransporterCableNovaCircuit);

        addVoidStationRecipe(pWriter, "nova_transporter_cable_void_station", novaTransporterCableInputs, ModBlocks.NOVA_TRANSPORTER_CABLE.get(), 8, true);

        NonNullList<Ingredient> zenithCableInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Zenith cable: eight nova cables around a zenith orb.
        Ingredient zenithCableNovaCable = Ingredient.m_43929_(ModBlocks.NOVA_CABLE.get());
        Ingredient zenithCableZenithOrb = Ingredient.m_43929_(ModItems.ZENITH_ORB.get());

        // Surround center with nova cables
        int[] zenithCableIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : zenithCableIndices){
            zenithCableInputs.set(i, zenithCableNovaCable);
        }

        // Add Zenith Orb at center
        zenithCableInputs.set(40, zenithCableZenithOrb);

        addVoidStationRecipe(pWriter, "zenith_cable_void_station", zenithCableInputs, ModBlocks.ZENITH_CABLE.get(), 8, true);

        NonNullList<Ingredient> chaosCableInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Chaos cable: eight zenith cables around a chaos orb.
        Ingredient chaosCableZenithCable = Ingredient.m_43929_(ModBlocks.ZENITH_CABLE.get());
        Ingredient chaosCableChaosOrb = Ingredient.m_43929_(ModItems.CHAOS_ORB.get());

        // Surround center with zenith cables
        int[] chaosCableIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : chaosCableIndices){
            chaosCableInputs.set(i, chaosCableZenithCable);
        }

        // Add Chaos Orb at center
        chaosCableInputs.set(40, chaosCableChaosOrb);

        addVoidStationRecipe(pWriter, "chaos_cable_void_station", chaosCableInputs, ModBlocks.CHAOS_CABLE.get(), 8, true);

        NonNullList<Ingredient> zenithTransporterCableInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Zenith transporter: eight nova transporter cables around a zenith circuit.
        Ingredient zenithTransporterCableNovaTransporterCable = Ingredient.m_43929_(ModBlocks.NOVA_TRANSPORTER_CABLE.get());
        Ingredient zenithTransporterCableZenithCircuit = Ingredient.m_43929_(ModItems.ZENITH_CIRCUIT.get());

        // Surround center with nova transporter cables
        int[] zenithTransporterCableIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : zenithTransporterCableIndices){
            zenithTransporterCableInputs.set(i, zenithTransporterCableNovaTransporterCable);
        }

        // Add Zenith Circuit at center
        zenithTransporterCableInputs.set(40, zenithTransporterCableZenithCircuit);

        addVoidStationRecipe(pWriter, "zenith_transporter_cable_void_station", zenithTransporterCableInputs, ModBlocks.ZENITH_TRANSPORTER_CABLE.get(), 8, true);

        NonNullList<Ingredient> chaosTransporterCableInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Chaos transporter: eight zenith transporter cables, with the chaos orb in the center.
        Ingredient chaosTransporterCableZenithTransporterCable = Ingredient.m_43929_(ModBlocks.ZENITH_TRANSPORTER_CABLE.get());
        Ingredient chaosTransporterCableChaosOrb = Ingredient.m_43929_(ModItems.CHAOS_ORB.get());

        // Surround center with zenith transporter cables
        int[] chaosTransporterCableIndices = {
                30, 31, 32,
                39, 41,
                48, 49, 50
        };
        for(int i : chaosTransporterCableIndices){
            chaosTransporterCableInputs.set(i, chaosTransporterCableZenithTransporterCable);
        }

        // Add Chaos Orb at center
        chaosTransporterCableInputs.set(40, chaosTransporterCableChaosOrb);

        addVoidStationRecipe(pWriter, "chaos_transporter_cable_void_station", chaosTransporterCableInputs, ModBlocks.CHAOS_TRANSPORTER_CABLE.get(), 8, true);

        // Chaos anvil
        NonNullList<Ingredient> chaosAnvilInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // The anvil's output is the block ForgeContent returns for ForgePart.TERMINAL. Each of the
        // three ingredient objects below is reused across its index list.
        Ingredient chaosAnvilBar = Ingredient.m_43929_(ModItems.CHAOS_BAR.get());
        Ingredient chaosAnvilCapacitor = Ingredient.m_43929_(ModItems.CHAOS_CAPACITOR.get());
        Ingredient chaosAnvilCircuit = Ingredient.m_43929_(ModItems.CHAOS_CIRCUIT.get());

        // 36 chaos bars: all of row 0, the side columns of rows 1 and 2, and row 3 except column
        // 4. Also columns 3 and 5 of rows 4 and 5, columns 2, 3, 5 and 6 of row 6, columns 2 and 6
        // of row 7, and columns 2 to 6 of row 8.
        int[] chaosAnvilBarIndices = {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                17, 18,
                26, 27, 28,
                29,
                30, 32,
                33, 34, 35,
                39,
                41, 48, 50,
                56, 57, 59,
                60,
                65, 69,
                74, 75, 76, 77, 78
        };
        // 14 capacitors fill columns 1 to 7 of rows 1 and 2, inside the bar frame.
        int[] chaosAnvilCapacitorIndices = {
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25

        };
        // Seven circuits: column 4 from row 3 to row 6 (31, 40, 49, 58) and row 7 columns 3 to 5,
        // forming an upside-down T through the center.
        int[] chaosAnvilCircuitIndices = {
                31,
                40,
                49,
                58,
        66, 67, 68
        };

        // The three lists share no slot, so loop order does not change the result. 24 slots on the
        // lower left and right stay empty.
        for(int i : chaosAnvilBarIndices){
            chaosAnvilInputs.set(i, chaosAnvilBar);
        }
        for(int i : chaosAnvilCapacitorIndices){
            chaosAnvilInputs.set(i, chaosAnvilCapacitor);
        }
        for(int i : chaosAnvilCircuitIndices){
            chaosAnvilInputs.set(i, chaosAnvilCircuit);
        }

        // Written as chaosmod:chaos_anvil_void_station with one output.
        addVoidStationRecipe(pWriter, "chaos_anvil_void_station", chaosAnvilInputs, ForgeContent.block(ForgePart.TERMINAL), 1, true);

        // Chaos cube
        NonNullList<Ingredient> chaosCubeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Chaos cube: four ingredients in nested rings with the chaotic core in the middle.
        Ingredient chaosCubeCasing = Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get());
        Ingredient chaosCubeBar = Ingredient.m_43929_(ModItems.CHAOS_BAR.get());
        Ingredient chaosCubeOrb = Ingredient.m_43929_(ModItems.CHAOS_ORB.get());
        Ingredient chaosCubeChaoticCore = Ingredient.m_43929_(ModItems.CHAOTIC_CORE.get());

        // 32 casings make the full outer border: rows 0 and 8 and columns 0 and 8.
        int[] chaosCubeCasingIndices = {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                17, 18,
                26, 27, 35, 36, 44, 45, 53, 54,
                62, 63,
                71, 72, 73, 74, 75, 76, 77, 78, 79, 80
        };
        // 32 chaos bars: the 7x7 ring inside the border (rows 1 and 7 columns 1 to 7, plus columns
        // 1 and 7 of rows 2 to 6, listed as 19, 25, 28, 34, 37, 43, 46, 52, 55 and 61), plus the
        // eight slots touching the center.
        int[] chaosCubeBarIndices = {
                10, 11, 12, 13, 14, 15, 16,
                19, 25,
                28,
                30, 31, 32,
                34, 37,
                39, 41, 43,
                46, 48, 49, 50, 52,
                55, 61,
                64, 65, 66, 67, 68, 69, 70
        };
        // 16 chaos orbs fill the 5x5 ring between them: rows 2 and 6 columns 2 to 6, and columns 2
        // and 6 of rows 3 to 5, corners included.
        int[] chaosCubeOrbIndices = {
                20,
                21, 22, 23, 24,
                29, 33,
                38, 42,
                47, 51,
                56, 57, 58, 59, 60
        };

        // The lists do not overlap and, with the center, cover all 81 slots: 32 + 32 + 16 + 1.
        for(int i : chaosCubeCasingIndices){
            chaosCubeInputs.set(i, chaosCubeCasing);
        }
        for(int i : chaosCubeBarIndices){
            chaosCubeInputs.set(i, chaosCubeBar);
        }
        for(int i : chaosCubeOrbIndices){
            chaosCubeInputs.set(i, chaosCubeOrb);
        }
        chaosCubeInputs.set(CENTER, chaosCubeChaoticCore);

        addVoidStationRecipe(pWriter, "chaos_cube_void_station", chaosCubeInputs, ModBlocks.CHAOS_CUBE.get(), 1, true);

        // Void circuit
        NonNullList<Ingredient> voidCircuitInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Void circuit: six ingredients placed in seven concentric layers; the previous tier's
        // circuit, here the basic circuit, goes in the 5x5 corners.
        Ingredient voidCircuitBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient voidCircuitWire = Ingredient.m_43929_(ModItems.VOID_WIRE.get());
        Ingredient voidCircuitCapacitor = Ingredient.m_43929_(ModItems.VOID_CAPACITOR.get());
        Ingredient voidCircuitBasicCircuit = Ingredient.m_43929_(ModItems.BASIC_CIRCUIT.get());
        Ingredient voidCircuitRod = Ingredient.m_43929_(ModItems.VOID_ROD.get());
        Ingredient voidCircuitOrb = Ingredient.m_43929_(ModItems.VOID_ORB.get());

        // Layers are written outside in from the field tables. BORDER_9X9 is the 32-slot outer
        // ring. The 7x7 ring splits into 4 capacitor corners and 20 wires, the 5x5 ring into 4
        // previous-circuit corners and 12 rods, and the 3x3 ring into 4 wire corners and 4 bars,
        // leaving the center. 32 + 24 + 16 + 8 + 1 = 81, so no slot keeps the fill value.
        for (int i : BORDER_9X9) {
            voidCircuitInputs.set(i, voidCircuitBar);
        }

        // Capacitors at 10, 16, 64 and 70, the corners of the 7x7 ring one step in from the grid
        // corners.
        for (int i : CAPACITOR_CORNERS_7X7) {
            voidCircuitInputs.set(i, voidCircuitCapacitor);
        }

        // Wires on the other 20 slots of that ring.
        for (int i : WIRE_RING_7X7) {
            voidCircuitInputs.set(i, voidCircuitWire);
        }

        // Basic circuits at 20, 24, 56 and 60, the corners of the 5x5 ring.
        for (int i : PREV_CIRCUIT_CORNERS_5X5) {
            voidCircuitInputs.set(i, voidCircuitBasicCircuit);
        }

        // Void rods on the other 12 slots of the 5x5 ring.
        for (int i : ROD_RING_5X5) {
            voidCircuitInputs.set(i, voidCircuitRod);
        }

        // The inner corners 30, 32, 48 and 50 reuse the same wire ingredient object.
        for (int i : INNER_WIRE_CORNERS_3X3) {
            voidCircuitInputs.set(i, voidCircuitWire);
        }

        // Bars again on 31, 39, 41 and 49, the slots sharing an edge with the center.
        for (int i : INNER_BAR_RING_3X3) {
            voidCircuitInputs.set(i, voidCircuitBar);
        }

        // Void orb at CENTER, slot 40.
        voidCircuitInputs.set(CENTER, voidCircuitOrb);

        addVoidStationRecipe(pWriter, "void_circuit_void_station", voidCircuitInputs, ModItems.VOID_CIRCUIT.get(), 1, true);

        // Stellar circuit
        NonNullList<Ingredient> stellarCircuitInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        Ingredient stellarCircuitBar = Ingredient.m_43929_(ModItems.STELLAR_BAR.get());
        Ingredient stellarCircuitWire = Ingredient.m_43929_(ModItems.STELLAR_WIRE.get());
        Ingredient stellarCircuitCapacitor = Ingredient.m_43929_(ModItems.STELLAR_CAPACITOR.get());
        // Stellar circuit repeats the layer tables with stellar parts; its previous-circuit
        // corners take the void circuit just made.
        Ingredient stellarCircuitVoidCircuit = Ingredient.m_43929_(ModItems.VOID_CIRCUIT.get());
        Ingredient stellarCircuitRod = Ingredient.m_43929_(ModItems.STELLAR_ROD.get());
        Ingredient stellarCircuitOrb = Ingredient.m_43929_(ModItems.STELLAR_ORB.get());

        for (int i : BORDER_9X9) {
            stellarCircuitInputs.set(i, stellarCircuitBar);
        }

        for (int i : CAPACITOR_CORNERS_7X7) {
            stellarCircuitInputs.set(i, stellarCircuitCapacitor);
        }

        for (int i : WIRE_RING_7X7) {
            stellarCircuitInputs.set(i, stellarCircuitWire);
        }

        for (int i : PREV_CIRCUIT_CORNERS_5X5) {
            stellarCircuitInputs.set(i, stellarCircuitVoidCircuit);
        }

        for (int i : ROD_RING_5X5) {
            stellarCircuitInputs.set(i, stellarCircuitRod);
        }

        for (int i : INNER_WIRE_CORNERS_3X3) {
            stellarCircuitInputs.set(i, stellarCircuitWire);
        }

        for (int i : INNER_BAR_RING_3X3) {
            stellarCircuitInputs.set(i, stellarCircuitBar);
        }

        stellarCircuitInputs.set(CENTER, stellarCircuitOrb);

        addVoidStationRecipe(pWriter, "stellar_circuit_void_station", stellarCircuitInputs, ModItems.STELLAR_CIRCUIT.get(), 1, true);

        // Darklight circuit
        NonNullList<Ingredient> darklightCircuitInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        Ingredient darklightCircuitBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());
        Ingredient darklightCircuitWire = Ingredient.m_43929_(ModItems.DARKLIGHT_WIRE.get());
        Ingredient darklightCircuitCapacitor = Ingredient.m_43929_(ModItems.DARKLIGHT_CAPACITOR.get());
        // Darklight circuit: the stellar circuit fills the previous-circuit corners.
        Ingredient darklightCircuitStellarCircuit = Ingredient.m_43929_(ModItems.STELLAR_CIRCUIT.get());
        Ingredient darklightCircuitRod = Ingredient.m_43929_(ModItems.DARKLIGHT_ROD.get());
        Ingredient darklightCircuitOrb = Ingredient.m_43929_(ModItems.DARKLIGHT_ORB.get());

        for (int i : BORDER_9X9) {
            darklightCircuitInputs.set(i, darklightCircuitBar);
        }

        for (int i : CAPACITOR_CORNERS_7X7) {
            darklightCircuitInputs.set(i, darklightCircuitCapacitor);
        }

        for (int i : WIRE_RING_7X7) {
            darklightCircuitInputs.set(i, darklightCircuitWire);
        }

        for (int i : PREV_CIRCUIT_CORNERS_5X5) {
            darklightCircuitInputs.set(i, darklightCircuitStellarCircuit);
        }

        for (int i : ROD_RING_5X5) {
            darklightCircuitInputs.set(i, darklightCircuitRod);
        }

        for (int i : INNER_WIRE_CORNERS_3X3) {
            darklightCircuitInputs.set(i, darklightCircuitWire);
        }

        for (int i : INNER_BAR_RING_3X3) {
            darklightCircuitInputs.set(i, darklightCircuitBar);
        }

        darklightCircuitInputs.set(CENTER, darklightCircuitOrb);

        addVoidStationRecipe(pWriter, "darklight_circuit_void_station", darklightCircuitInputs, ModItems.DARKLIGHT_CIRCUIT.get(), 1, true);

        // Nova circuit
        NonNullList<Ingredient> novaCircuitInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        Ingredient novaCircuitBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient novaCircuitWire = Ingredient.m_43929_(ModItems.NOVA_WIRE.get());
        Ingredient novaCircuitCapacitor = Ingredient.m_43929_(ModItems.NOVA_CAPACITOR.get());
        // Nova circuit: darklight circuits in the corners.
        Ingredient novaCircuitDarklightCircuit = Ingredient.m_43929_(ModItems.DARKLIGHT_CIRCUIT.get());
        Ingredient novaCircuitRod = Ingredient.m_43929_(ModItems.NOVA_ROD.get());
        Ingredient novaCircuitOrb = Ingredient.m_43929_(ModItems.NOVA_ORB.get());

        for (int i : BORDER_9X9) {
            novaCircuitInputs.set(i, novaCircuitBar);
        }

        for (int i : CAPACITOR_CORNERS_7X7) {
            novaCircuitInputs.set(i, novaCircuitCapacitor);
        }

        for (int i : WIRE_RING_7X7) {
            novaCircuitInputs.set(i, novaCircuitWire);
        }

        for (int i : PREV_CIRCUIT_CORNERS_5X5) {
            novaCircuitInputs.set(i, novaCircuitDarklightCircuit);
        }

        for (int i : ROD_RING_5X5) {
            novaCircuitInputs.set(i, novaCircuitRod);
        }

        for (int i : INNER_WIRE_CORNERS_3X3) {
            novaCircuitInputs.set(i, novaCircuitWire);
        }

        for (int i : INNER_BAR_RING_3X3) {
            novaCircuitInputs.set(i, novaCircuitBar);
        }

        novaCircuitInputs.set(CENTER, novaCircuitOrb);

        addVoidStationRecipe(pWriter, "nova_circuit_void_station", novaCircuitInputs, ModItems.NOVA_CIRCUIT.get(), 1, true);

        // Zenith circuit
        NonNullList<Ingredient> zenithCircuitInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        Ingredient zenithCircuitBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        Ingredient zenithCircuitWire = Ingredient.m_43929_(ModItems.ZENITH_WIRE.get());
        Ingredient zenithCircuitCapacitor = Ingredient.m_43929_(ModItems.ZENITH_CAPACITOR.get());
        // Zenith circuit: nova circuits in the corners.
        Ingredient zenithCircuitNovaCircuit = Ingredient.m_43929_(ModItems.NOVA_CIRCUIT.get());
        Ingredient zenithCircuitRod = Ingredient.m_43929_(ModItems.ZENITH_ROD.get());
        Ingredient zenithCircuitOrb = Ingredient.m_43929_(ModItems.ZENITH_ORB.get());

        for (int i : BORDER_9X9) {
            zenithCircuitInputs.set(i, zenithCircuitBar);
        }

        for (int i : CAPACITOR_CORNERS_7X7) {
            zenithCircuitInputs.set(i, zenithCircuitCapacitor);
        }

        for (int i : WIRE_RING_7X7) {
            zenithCircuitInputs.set(i, zenithCircuitWire);
        }

        for (int i : PREV_CIRCUIT_CORNERS_5X5) {
            zenithCircuitInputs.set(i, zenithCircuitNovaCircuit);
        }

        for (int i : ROD_RING_5X5) {
            zenithCircuitInputs.set(i, zenithCircuitRod);
        }

        for (int i : INNER_WIRE_CORNERS_3X3) {
            zenithCircuitInputs.set(i, zenithCircuitWire);
        }

        for (int i : INNER_BAR_RING_3X3) {
            zenithCircuitInputs.set(i, zenithCircuitBar);
        }

        zenithCircuitInputs.set(CENTER, zenithCircuitOrb);

        addVoidStationRecipe(pWriter, "zenith_circuit_void_station", zenithCircuitInputs, ModItems.ZENITH_CIRCUIT.get(), 1, true);

        // Chaos circuit
        NonNullList<Ingredient> chaosCircuitInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        Ingredient chaosCircuitBar = Ingredient.m_43929_(ModItems.CHAOS_BAR.get());
        Ingredient chaosCircuitWire = Ingredient.m_43929_(ModItems.CHAOS_WIRE.get());
        Ingredient chaosCircuitCapacitor = Ingredient.m_43929_(ModItems.CHAOS_CAPACITOR.get());
        // Chaos circuit: zenith circuits in the corners, the last step of the circuit chain.
        Ingredient chaosCircuitZenithCircuit = Ingredient.m_43929_(ModItems.ZENITH_CIRCUIT.get());
        Ingredient chaosCircuitRod = Ingredient.m_43929_(ModItems.CHAOS_ROD.get());
        Ingredient chaosCircuitOrb = Ingredient.m_43929_(ModItems.CHAOS_ORB.get());

        for (int i : BORDER_9X9) {
            chaosCircuitInputs.set(i, chaosCircuitBar);
        }

        for (int i : CAPACITOR_CORNERS_7X7) {
            chaosCircuitInputs.set(i, chaosCircuitCapacitor);
        }

        for (int i : WIRE_RING_7X7) {
            chaosCircuitInputs.set(i, chaosCircuitWire);
        }

        for (int i : PREV_CIRCUIT_CORNERS_5X5) {
            chaosCircuitInputs.set(i, chaosCircuitZenithCircuit);
        }

        for (int i : ROD_RING_5X5) {
            chaosCircuitInputs.set(i, chaosCircuitRod);
        }

        for (int i : INNER_WIRE_CORNERS_3X3) {
            chaosCircuitInputs.set(i, chaosCircuitWire);
        }

        for (int i : INNER_BAR_RING_3X3) {
            chaosCircuitInputs.set(i, chaosCircuitBar);
        }

        chaosCircuitInputs.set(CENTER, chaosCircuitOrb);

        addVoidStationRecipe(pWriter, "chaos_circuit_void_station", chaosCircuitInputs, ModItems.CHAOS_CIRCUIT.get(), 1, true);

        // Void capacitor
        NonNullList<Ingredient> voidCapacitorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Void capacitor: nine basic capacitors upgrade into one void capacitor, so each capacitor
        // tier costs nine of the previous tier.
        Ingredient voidCapacitorBasicCapacitor = Ingredient.m_43929_(ModItems.BASIC_CAPACITOR.get());
        Ingredient voidCapacitorBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient voidCapacitorRod = Ingredient.m_43929_(ModItems.VOID_ROD.get());
        // The 3x3 block around and including the center, slots 30 to 32, 39 to 41 and 48 to 50,
        // takes the previous capacitor.
        voidCapacitorInputs.set(30, voidCapacitorBasicCapacitor);
        voidCapacitorInputs.set(31, voidCapacitorBasicCapacitor);
        voidCapacitorInputs.set(32, voidCapacitorBasicCapacitor);
        voidCapacitorInputs.set(39, voidCapacitorBasicCapacitor);
        voidCapacitorInputs.set(40, voidCapacitorBasicCapacitor);
        voidCapacitorInputs.set(41, voidCapacitorBasicCapacitor);
        voidCapacitorInputs.set(48, voidCapacitorBasicCapacitor);
        voidCapacitorInputs.set(49, voidCapacitorBasicCapacitor);
        voidCapacitorInputs.set(50, voidCapacitorBasicCapacitor);
        // Void bars on the 12 slots of the 5x5 ring minus its corners, listed as top row, right
        // side, left side, bottom row.
        voidCapacitorInputs.set(21, voidCapacitorBar);
        voidCapacitorInputs.set(22, voidCapacitorBar);
        voidCapacitorInputs.set(23, voidCapacitorBar);
        voidCapacitorInputs.set(33, voidCapacitorBar);
        voidCapacitorInputs.set(42, voidCapacitorBar);
        voidCapacitorInputs.set(51, voidCapacitorBar);
        voidCapacitorInputs.set(29, voidCapacitorBar);
        voidCapacitorInputs.set(38, voidCapacitorBar);
        voidCapacitorInputs.set(47, voidCapacitorBar);
        voidCapacitorInputs.set(57, voidCapacitorBar);
        voidCapacitorInputs.set(58, voidCapacitorBar);
        voidCapacitorInputs.set(59, voidCapacitorBar);
        // Two legs below the body: rods at row 7 columns 3 and 5, then bars at row 8 columns 3 and
        // 5 (75, 77). 25 slots are filled in all.
        voidCapacitorInputs.set(66, voidCapacitorRod);
        voidCapacitorInputs.set(68, voidCapacitorRod);
        voidCapacitorInputs.set(75, voidCapacitorBar);
        voidCapacitorInputs.set(77, voidCapacitorBar);

        ItemStack void_capacitor_output = new ItemStack(ModItems.VOID_CAPACITOR.get());
        addVoidStationRecipe(pWriter, "void_capacitor_void_station", voidCapacitorInputs, ModItems.VOID_CAPACITOR.get(), 1, true);

        // Stellar capacitor
        NonNullList<Ingredient> stellarCapacitorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Stellar capacitor: same layout, with void capacitors in the block, stellar bars on the
        // ring and feet, and void rods for the legs.
        Ingredient stellarCapacitorVoidCapacitor = Ingredient.m_43929_(ModItems.VOID_CAPACITOR.get());
        Ingredient stellarCapacitorRod = Ingredient.m_43929_(ModItems.VOID_ROD.get());
        Ingredient stellarCapacitorStellarBar = Ingredient.m_43929_(ModItems.STELLAR_BAR.get());
        stellarCapacitorInputs.set(30, stellarCapacitorVoidCapacitor);
        stellarCapacitorInputs.set(31, stellarCapacitorVoidCapacitor);
        stellarCapacitorInputs.set(32, stellarCapacitorVoidCapacitor);
        stellarCapacitorInputs.set(39, stellarCapacitorVoidCapacitor);
        stellarCapacitorInputs.set(40, stellarCapacitorVoidCapacitor);
        stellarCapacitorInputs.set(41, stellarCapacitorVoidCapacitor);
        stellarCapacitorInputs.set(48, stellarCapacitorVoidCapacitor);
        stellarCapacitorInputs.set(49, stellarCapacitorVoidCapacitor);
        stellarCapacitorInputs.set(50, stellarCapacitorVoidCapacitor);
        stellarCapacitorInputs.set(21, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(22, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(23, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(33, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(42, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(51, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(29, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(38, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(47, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(57, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(58, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(59, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(66, stellarCapacitorRod);
        stellarCapacitorInputs.set(68, stellarCapacitorRod);
        stellarCapacitorInputs.set(75, stellarCapacitorStellarBar);
        stellarCapacitorInputs.set(77, stellarCapacitorStellarBar);

        ItemStack stellar_capacitor_output = new ItemStack(ModItems.STELLAR_CAPACITOR.get());
        addVoidStationRecipe(pWriter, "stellar_capacitor_void_station", stellarCapacitorInputs, ModItems.STELLAR_CAPACITOR.get(), 1, true);

        // Darklight capacitor
        NonNullList<Ingredient> darklightCapacitorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Darklight capacitor: stellar capacitors, darklight bars and stellar rods. From the
        // stellar capacitor on, the rods come from the tier below the bars.
        Ingredient darklightCapacitorStellarCapacitor = Ingredient.m_43929_(ModItems.STELLAR_CAPACITOR.get());
        Ingredient darklightCapacitorDarklightBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());
        Ingredient darklightCapacitorStellarRod = Ingredient.m_43929_(ModItems.STELLAR_ROD.get());
        darklightCapacitorInputs.set(30, darklightCapacitorStellarCapacitor);
        darklightCapacitorInputs.set(31, darklightCapacitorStellarCapacitor);
        darklightCapacitorInputs.set(32, darklightCapacitorStellarCapacitor);
        darklightCapacitorInputs.set(39, darklightCapacitorStellarCapacitor);
        darklightCapacitorInputs.set(40, darklightCapacitorStellarCapacitor);
        darklightCapacitorInputs.set(41, darklightCapacitorStellarCapacitor);
        darklightCapacitorInputs.set(48, darklightCapacitorStellarCapacitor);
        darklightCapacitorInputs.set(49, darklightCapacitorStellarCapacitor);
        darklightCapacitorInputs.set(50, darklightCapacitorStellarCapacitor);
        darklightCapacitorInputs.set(21, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(22, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(23, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(33, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(42, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(51, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(29, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(38, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(47, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(57, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(58, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(59, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(66, darklightCapacitorStellarRod);
        darklightCapacitorInputs.set(68, darklightCapacitorStellarRod);
        darklightCapacitorInputs.set(75, darklightCapacitorDarklightBar);
        darklightCapacitorInputs.set(77, darklightCapacitorDarklightBar);

        ItemStack darklight_capacitor_output = new ItemStack(ModItems.DARKLIGHT_CAPACITOR.get());
        addVoidStationRecipe(pWriter, "darklight_capacitor_void_station", darklightCapacitorInputs, ModItems.DARKLIGHT_CAPACITOR.get(), 1, true);

        // Nova capacitor
        NonNullList<Ingredient> novaCapacitorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Nova capacitor: darklight capacitors, nova bars and darklight rods.
        Ingredient novaCapacitorDarklightCapacitor = Ingredient.m_43929_(ModItems.DARKLIGHT_CAPACITOR.get());
        Ingredient novaCapacitorNovaBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient novaCapacitorDarklightRod = Ingredient.m_43929_(ModItems.DARKLIGHT_ROD.get());
        novaCapacitorInputs.set(30, novaCapacitorDarklightCapacitor);
        novaCapacitorInputs.set(31, novaCapacitorDarklightCapacitor);
        novaCapacitorInputs.set(32, novaCapacitorDarklightCapacitor);
        novaCapacitorInputs.set(39, novaCapacitorDarklightCapacitor);
        novaCapacitorInputs.set(40, novaCapacitorDarklightCapacitor);
        novaCapacitorInputs.set(41, novaCapacitorDarklightCapacitor);
        novaCapacitorInputs.set(48, novaCapacitorDarklightCapacitor);
        novaCapacitorInputs.set(49, novaCapacitorDarklightCapacitor);
        novaCapacitorInputs.set(50, novaCapacitorDarklightCapacitor);
        novaCapacitorInputs.set(21, novaCapacitorNovaBar);
        novaCapacitorInputs.set(22, novaCapacitorNovaBar);
        novaCapacitorInputs.set(23, novaCapacitorNovaBar);
        novaCapacitorInputs.set(33, novaCapacitorNovaBar);
        novaCapacitorInputs.set(42, novaCapacitorNovaBar);
        novaCapacitorInputs.set(51, novaCapacitorNovaBar);
        novaCapacitorInputs.set(29, novaCapacitorNovaBar);
        novaCapacitorInputs.set(38, novaCapacitorNovaBar);
        novaCapacitorInputs.set(47, novaCapacitorNovaBar);
        novaCapacitorInputs.set(57, novaCapacitorNovaBar);
        novaCapacitorInputs.set(58, novaCapacitorNovaBar);
        novaCapacitorInputs.set(59, novaCapacitorNovaBar);
        novaCapacitorInputs.set(66, novaCapacitorDarklightRod);
        novaCapacitorInputs.set(68, novaCapacitorDarklightRod);
        novaCapacitorInputs.set(75, novaCapacitorNovaBar);
        novaCapacitorInputs.set(77, novaCapacitorNovaBar);

        ItemStack nova_capacitor_output = new ItemStack(ModItems.NOVA_CAPACITOR.get());
        addVoidStationRecipe(pWriter, "nova_capacitor_void_station", novaCapacitorInputs, ModItems.NOVA_CAPACITOR.get(), 1, true);

        // Zenith capacitor
        NonNullList<Ingredient> zenithCapacitorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Zenith capacitor: nova capacitors, zenith bars and nova rods.
        Ingredient zenithCapacitorNovaCapacitor = Ingredient.m_43929_(ModItems.NOVA_CAPACITOR.get());
        Ingredient zenithCapacitorZenithBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        Ingredient zenithCapacitorNovaRod = Ingredient.m_43929_(ModItems.NOVA_ROD.get());
        zenithCapacitorInputs.set(30, zenithCapacitorNovaCapacitor);
        zenithCapacitorInputs.set(31, zenithCapacitorNovaCapacitor);
        zenithCapacitorInputs.set(32, zenithCapacitorNovaCapacitor);
        zenithCapacitorInputs.set(39, zenithCapacitorNovaCapacitor);
        zenithCapacitorInputs.set(40, zenithCapacitorNovaCapacitor);
        zenithCapacitorInputs.set(41, zenithCapacitorNovaCapacitor);
        zenithCapacitorInputs.set(48, zenithCapacitorNovaCapacitor);
        zenithCapacitorInputs.set(49, zenithCapacitorNovaCapacitor);
        zenithCapacitorInputs.set(50, zenithCapacitorNovaCapacitor);
        zenithCapacitorInputs.set(21, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(22, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(23, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(33, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(42, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(51, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(29, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(38, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(47, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(57, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(58, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(59, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(66, zenithCapacitorNovaRod);
        zenithCapacitorInputs.set(68, zenithCapacitorNovaRod);
        zenithCapacitorInputs.set(75, zenithCapacitorZenithBar);
        zenithCapacitorInputs.set(77, zenithCapacitorZenithBar);

        ItemStack zenith_capacitor_output = new ItemStack(ModItems.ZENITH_CAPACITOR.get());
        addVoidStationRecipe(pWriter, "zenith_capacitor_void_station", zenithCapacitorInputs, ModItems.ZENITH_CAPACITOR.get(), 1, true);

        // Chaos capacitor
        NonNullList<Ingredient> chaosCapacitorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Chaos capacitor: zenith capacitors, chaos bars and zenith rods.
        Ingredient chaosCapacitorZenithCapacitor = Ingredient.m_43929_(ModItems.ZENITH_CAPACITOR.get());
        Ingredient chaosCapacitorChaosBar = Ingredient.m_43929_(ModItems.CHAOS_BAR.get());
        Ingredient chaosCapacitorZenithRod = Ingredient.m_43929_(ModItems.ZENITH_ROD.get());
        chaosCapacitorInputs.set(30, chaosCapacitorZenithCapacitor);
        chaosCapacitorInputs.set(31, chaosCapacitorZenithCapacitor);
        chaosCapacitorInputs.set(32, chaosCapacitorZenithCapacitor);
        chaosCapacitorInputs.set(39, chaosCapacitorZenithCapacitor);
        chaosCapacitorInputs.set(40, chaosCapacitorZenithCapacitor);
        chaosCapacitorInputs.set(41, chaosCapacitorZenithCapacitor);
        chaosCapacitorInputs.set(48, chaosCapacitorZenithCapacitor);
        chaosCapacitorInputs.set(49, chaosCapacitorZenithCapacitor);
        chaosCapacitorInputs.set(50, chaosCapacitorZenithCapacitor);
        chaosCapacitorInputs.set(21, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(22, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(23, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(33, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(42, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(51, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(29, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(38, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(47, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(57, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(58, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(59, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(66, chaosCapacitorZenithRod);
        chaosCapacitorInputs.set(68, chaosCapacitorZenithRod);
        chaosCapacitorInputs.set(75, chaosCapacitorChaosBar);
        chaosCapacitorInputs.set(77, chaosCapacitorChaosBar);

        ItemStack chaos_capacitor_output = new ItemStack(ModItems.CHAOS_CAPACITOR.get());
        addVoidStationRecipe(pWriter, "chaos_capacitor_void_station", chaosCapacitorInputs, ModItems.CHAOS_CAPACITOR.get(), 1, true);


        // Stellar generator
        NonNullList<Ingredient> stellarGeneratorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient stellarGeneratorVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient stellarGeneratorVoidCircuit = Ingredient.m_43929_(ModItems.VOID_CIRCUIT.get());
        Ingredient stellarGeneratorStellarBar = Ingredient.m_43929_(ModItems.STELLAR_BAR.get());
        Ingredient stellarGeneratorVoidCapacitor = Ingredient.m_43929_(ModItems.VOID_CAPACITOR.get());
        // Stellar generator: the void coal generator block is its center, so generators chain by
        // tier.
        Ingredient stellarGeneratorCoalGenerator = Ingredient.m_43929_(ModBlocks.VOID_COAL_GENERATOR.get());
        stellarGeneratorInputs.set(40, stellarGeneratorCoalGenerator);

        // Circuit rows and center column
        stellarGeneratorInputs.set(22, stellarGeneratorVoidCircuit);
        // Void circuits fill row 2 columns 1 to 7, row 6 columns 1 to 7, and column 4 at rows 3
        // and 5, 16 slots.
        stellarGeneratorInputs.set(31, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(49, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(58, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(19, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(20, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(21, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(23, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(24, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(25, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(55, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(56, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(57, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(59, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(60, stellarGeneratorVoidCircuit);
        stellarGeneratorInputs.set(61, stellarGeneratorVoidCircuit);

        // Stellar bars as the main structure
        stellarGeneratorInputs.set(28, stellarGeneratorStellarBar);
        // Stellar bars on rows 3 and 5 except column 4, and on row 4 columns 1, 3, 5 and 7: 16
        // slots around the center.
        stellarGeneratorInputs.set(29, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(30, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(37, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(39, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(46, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(47, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(48, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(32, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(33, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(34, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(41, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(43, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(50, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(51, stellarGeneratorStellarBar);
        stellarGeneratorInputs.set(52, stellarGeneratorStellarBar);

        // Void capacitors
        stellarGeneratorInputs.set(38, stellarGeneratorVoidCapacitor);
        // Void capacitors at row 4 columns 2 and 6, slots 38 and 42.
        stellarGeneratorInputs.set(42, stellarGeneratorVoidCapacitor);

        // Void bars as the frame
        stellarGeneratorInputs.set(9, stellarGeneratorVoidBar);
        // The void bar frame covers all of rows 1 and 7 plus columns 0 and 8 of rows 2 to 6, 28
        // slots. Rows 0 and 8 stay empty, giving 63 filled slots.
        stellarGeneratorInputs.set(10, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(11, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(12, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(13, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(14, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(15, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(16, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(17, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(18, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(26, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(35, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(44, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(53, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(62, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(63, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(64, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(65, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(66, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(67, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(68, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(69, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(70, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(71, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(27, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(36, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(45, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(54, stellarGeneratorVoidBar);
        stellarGeneratorInputs.set(63, stellarGeneratorVoidBar);
        ItemStack stellar_generator_output = new ItemStack(ModItems.STELLAR_GENERATOR.get());
        addVoidStationRecipe(pWriter, "stellar_generator_void_station", stellarGeneratorInputs, ModItems.STELLAR_GENERATOR.get(), 1, true);

        // Darklight generator
        NonNullList<Ingredient> darklightGeneratorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient darklightGeneratorDarklightBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());
        Ingredient darklightGeneratorStellarCircuit = Ingredient.m_43929_(ModItems.STELLAR_CIRCUIT.get());
        Ingredient darklightGeneratorStellarBar = Ingredient.m_43929_(ModItems.STELLAR_BAR.get());
        Ingredient darklightGeneratorStellarCapacitor = Ingredient.m_43929_(ModItems.STELLAR_CAPACITOR.get());
        // Darklight generator: same layout one tier up. The stellar generator block is in the
        // center, with stellar circuits, stellar bars inside, stellar capacitors and a darklight
        // bar frame.
        Ingredient darklightGeneratorStellarGenerator = Ingredient.m_43929_(ModBlocks.STELLAR_GENERATOR.get());
        darklightGeneratorInputs.set(40, darklightGeneratorStellarGenerator);

        // Circuit rows and center column
        darklightGeneratorInputs.set(22, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(31, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(49, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(58, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(19, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(20, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(21, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(23, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(24, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(25, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(55, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(56, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(57, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(59, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(60, darklightGeneratorStellarCircuit);
        darklightGeneratorInputs.set(61, darklightGeneratorStellarCircuit);

        // Stellar bars as the main structure
        darklightGeneratorInputs.set(28, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(29, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(30, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(37, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(39, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(46, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(47, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(48, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(32, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(33, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(34, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(41, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(43, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(50, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(51, darklightGeneratorStellarBar);
        darklightGeneratorInputs.set(52, darklightGeneratorStellarBar);

        // Stellar capacitors
        darklightGeneratorInputs.set(38, darklightGeneratorStellarCapacitor);
        darklightGeneratorInputs.set(42, darklightGeneratorStellarCapacitor);

        // Darklight bars as the frame
        darklightGeneratorInputs.set(9, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(10, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(11, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(12, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(13, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(14, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(15, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(16, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(17, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(18, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(26, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(35, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(44, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(53, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(62, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(63, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(64, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(65, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(66, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(67, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(68, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(69, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(70, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(71, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(27, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(36, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(45, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(54, darklightGeneratorDarklightBar);
        darklightGeneratorInputs.set(63, darklightGeneratorDarklightBar);
        ItemStack darklight_generator_output = new ItemStack(ModItems.DARKLIGHT_GENERATOR.get());
        addVoidStationRecipe(pWriter, "darklight_generator_void_station", darklightGeneratorInputs, ModItems.DARKLIGHT_GENERATOR.get(), 1, true);

        // Void refiner
        NonNullList<Ingredient> voidRefinerInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient voidRefinerVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient voidRefinerBasicCircuit = Ingredient.m_43929_(ModItems.BASIC_CIRCUIT.get());
        Ingredient voidRefinerObsidian = Ingredient.m_43929_(Items.f_41999_);
        Ingredient voidRefinerVoidOrb = Ingredient.m_43929_(ModItems.VOID_ORB.get());
        // Void refiner: the basic refiner goes in the center, and the layout matches the
        // generators. It has 16 circuits on rows 2 and 6 and the center column, and 16 slots of a
        // vanilla block around the center. Two orbs sit at 38 and 42, and a 28-slot bar frame
        // covers rows 1 and 7 and the side columns.
        Ingredient voidRefinerBasicRefiner = Ingredient.m_43929_(ModItems.BASIC_REFINER.get());
        voidRefinerInputs.set(40, voidRefinerBasicRefiner);

        // Circuit rows and center column
        voidRefinerInputs.set(22, voidRefinerBasicCircuit);
        voidRefinerInputs.set(31, voidRefinerBasicCircuit);
        voidRefinerInputs.set(49, voidRefinerBasicCircuit);
        voidRefinerInputs.set(58, voidRefinerBasicCircuit);
        voidRefinerInputs.set(19, voidRefinerBasicCircuit);
        voidRefinerInputs.set(20, voidRefinerBasicCircuit);
        voidRefinerInputs.set(21, voidRefinerBasicCircuit);
        voidRefinerInputs.set(23, voidRefinerBasicCircuit);
        voidRefinerInputs.set(24, voidRefinerBasicCircuit);
        voidRefinerInputs.set(25, voidRefinerBasicCircuit);
        voidRefinerInputs.set(55, voidRefinerBasicCircuit);
        voidRefinerInputs.set(56, voidRefinerBasicCircuit);
        voidRefinerInputs.set(57, voidRefinerBasicCircuit);
        voidRefinerInputs.set(59, voidRefinerBasicCircuit);
        voidRefinerInputs.set(60, voidRefinerBasicCircuit);
        voidRefinerInputs.set(61, voidRefinerBasicCircuit);

        // Obsidian as the main structure
        voidRefinerInputs.set(28, voidRefinerObsidian);
        voidRefinerInputs.set(29, voidRefinerObsidian);
        voidRefinerInputs.set(30, voidRefinerObsidian);
        voidRefinerInputs.set(37, voidRefinerObsidian);
        voidRefinerInputs.set(39, voidRefinerObsidian);
        voidRefinerInputs.set(46, voidRefinerObsidian);
        voidRefinerInputs.set(47, voidRefinerObsidian);
        voidRefinerInputs.set(48, voidRefinerObsidian);
        voidRefinerInputs.set(32, voidRefinerObsidian);
        voidRefinerInputs.set(33, voidRefinerObsidian);
        voidRefinerInputs.set(34, voidRefinerObsidian);
        voidRefinerInputs.set(41, voidRefinerObsidian);
        voidRefinerInputs.set(43, voidRefinerObsidian);
        voidRefinerInputs.set(50, voidRefinerObsidian);
        voidRefinerInputs.set(51, voidRefinerObsidian);
        voidRefinerInputs.set(52, voidRefinerObsidian);

        // Orbs
        voidRefinerInputs.set(38, voidRefinerVoidOrb);
        voidRefinerInputs.set(42, voidRefinerVoidOrb);

        // Bars as the frame
        voidRefinerInputs.set(9, voidRefinerVoidBar);
        voidRefinerInputs.set(10, voidRefinerVoidBar);
        voidRefinerInputs.set(11, voidRefinerVoidBar);
        voidRefinerInputs.set(12, voidRefinerVoidBar);
        voidRefinerInputs.set(13, voidRefinerVoidBar);
        voidRefinerInputs.set(14, voidRefinerVoidBar);
        voidRefinerInputs.set(15, voidRefinerVoidBar);
        voidRefinerInputs.set(16, voidRefinerVoidBar);
        voidRefinerInputs.set(17, voidRefinerVoidBar);
        voidRefinerInputs.set(18, voidRefinerVoidBar);
        voidRefinerInputs.set(26, voidRefinerVoidBar);
        voidRefinerInputs.set(35, voidRefinerVoidBar);
        voidRefinerInputs.set(44, voidRefinerVoidBar);
        voidRefinerInputs.set(53, voidRefinerVoidBar);
        voidRefinerInputs.set(62, voidRefinerVoidBar);
        voidRefinerInputs.set(63, voidRefinerVoidBar);
        voidRefinerInputs.set(64, voidRefinerVoidBar);
        voidRefinerInputs.set(65, voidRefinerVoidBar);
        voidRefinerInputs.set(66, voidRefinerVoidBar);
        voidRefinerInputs.set(67, voidRefinerVoidBar);
        voidRefinerInputs.set(68, voidRefinerVoidBar);
        voidRefinerInputs.set(69, voidRefinerVoidBar);
        voidRefinerInputs.set(70, voidRefinerVoidBar);
        voidRefinerInputs.set(71, voidRefinerVoidBar);
        voidRefinerInputs.set(27, voidRefinerVoidBar);
        voidRefinerInputs.set(36, voidRefinerVoidBar);
        voidRefinerInputs.set(45, voidRefinerVoidBar);
        voidRefinerInputs.set(54, voidRefinerVoidBar);

        addVoidStationRecipe(pWriter, "void_refiner_void_station", voidRefinerInputs, ModItems.VOID_REFINER.get(), 1, true);

        // Stellar refiner
        NonNullList<Ingredient> stellarRefinerInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient stellarRefinerStellarBar = Ingredient.m_43929_(ModItems.STELLAR_BAR.get());
        Ingredient stellarRefinerVoidCircuit = Ingredient.m_43929_(ModItems.VOID_CIRCUIT.get());
        Ingredient stellarRefinerObsidian = Ingredient.m_43929_(Items.f_41999_);
        Ingredient stellarRefinerStellarOrb = Ingredient.m_43929_(ModItems.STELLAR_ORB.get());
        // Stellar refiner: void refiner in the center, with void circuits, stellar orbs and a
        // stellar bar frame.
        Ingredient stellarRefinerVoidRefiner = Ingredient.m_43929_(ModItems.VOID_REFINER.get());
        stellarRefinerInputs.set(40, stellarRefinerVoidRefiner);

        // Circuit rows and center column
        stellarRefinerInputs.set(22, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(31, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(49, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(58, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(19, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(20, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(21, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(23, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(24, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(25, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(55, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(56, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(57, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(59, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(60, stellarRefinerVoidCircuit);
        stellarRefinerInputs.set(61, stellarRefinerVoidCircuit);

        // Obsidian as the main structure
        stellarRefinerInputs.set(28, stellarRefinerObsidian);
        stellarRefinerInputs.set(29, stellarRefinerObsidian);
        stellarRefinerInputs.set(30, stellarRefinerObsidian);
        stellarRefinerInputs.set(37, stellarRefinerObsidian);
        stellarRefinerInputs.set(39, stellarRefinerObsidian);
        stellarRefinerInputs.set(46, stellarRefinerObsidian);
        stellarRefinerInputs.set(47, stellarRefinerObsidian);
        stellarRefinerInputs.set(48, stellarRefinerObsidian);
        stellarRefinerInputs.set(32, stellarRefinerObsidian);
        stellarRefinerInputs.set(33, stellarRefinerObsidian);
        stellarRefinerInputs.set(34, stellarRefinerObsidian);
        stellarRefinerInputs.set(41, stellarRefinerObsidian);
        stellarRefinerInputs.set(43, stellarRefinerObsidian);
        stellarRefinerInputs.set(50, stellarRefinerObsidian);
        stellarRefinerInputs.set(51, stellarRefinerObsidian);
        stellarRefinerInputs.set(52, stellarRefinerObsidian);

        // Orbs
        stellarRefinerInputs.set(38, stellarRefinerStellarOrb);
        stellarRefinerInputs.set(42, stellarRefinerStellarOrb);

        // Bars as the frame
        stellarRefinerInputs.set(9, stellarRefinerStellarBar);
        stellarRefinerInputs.set(10, stellarRefinerStellarBar);
        stellarRefinerInputs.set(11, stellarRefinerStellarBar);
        stellarRefinerInputs.set(12, stellarRefinerStellarBar);
        stellarRefinerInputs.set(13, stellarRefinerStellarBar);
        stellarRefinerInputs.set(14, stellarRefinerStellarBar);
        stellarRefinerInputs.set(15, stellarRefinerStellarBar);
        stellarRefinerInputs.set(16, stellarRefinerStellarBar);
        stellarRefinerInputs.set(17, stellarRefinerStellarBar);
        stellarRefinerInputs.set(18, stellarRefinerStellarBar);
        stellarRefinerInputs.set(26, stellarRefinerStellarBar);
        stellarRefinerInputs.set(35, stellarRefinerStellarBar);
        stellarRefinerInputs.set(44, stellarRefinerStellarBar);
        stellarRefinerInputs.set(53, stellarRefinerStellarBar);
        stellarRefinerInputs.set(62, stellarRefinerStellarBar);
        stellarRefinerInputs.set(63, stellarRefinerStellarBar);
        stellarRefinerInputs.set(64, stellarRefinerStellarBar);
        stellarRefinerInputs.set(65, stellarRefinerStellarBar);
        stellarRefinerInputs.set(66, stellarRefinerStellarBar);
        stellarRefinerInputs.set(67, stellarRefinerStellarBar);
        stellarRefinerInputs.set(68, stellarRefinerStellarBar);
        stellarRefinerInputs.set(69, stellarRefinerStellarBar);
        stellarRefinerInputs.set(70, stellarRefinerStellarBar);
        stellarRefinerInputs.set(71, stellarRefinerStellarBar);
        stellarRefinerInputs.set(27, stellarRefinerStellarBar);
        stellarRefinerInputs.set(36, stellarRefinerStellarBar);
        stellarRefinerInputs.set(45, stellarRefinerStellarBar);
        stellarRefinerInputs.set(54, stellarRefinerStellarBar);

        addVoidStationRecipe(pWriter, "stellar_refiner_void_station", stellarRefinerInputs, ModItems.STELLAR_REFINER.get(), 1, true);

        // Darklight refiner
        NonNullList<Ingredient> darklightRefinerInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient darklightRefinerDarklightBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());
        Ingredient darklightRefinerStellarCircuit = Ingredient.m_43929_(ModItems.STELLAR_CIRCUIT.get());
        Ingredient darklightRefinerObsidian = Ingredient.m_43929_(Items.f_41999_);
        Ingredient darklightRefinerDarklightOrb = Ingredient.m_43929_(ModItems.DARKLIGHT_ORB.get());
        // Darklight refiner: stellar refiner center, stellar circuits, darklight orbs and frame.
        Ingredient darklightRefinerStellarRefiner = Ingredient.m_43929_(ModItems.STELLAR_REFINER.get());
        darklightRefinerInputs.set(40, darklightRefinerStellarRefiner);

        // Circuit rows and center column
        darklightRefinerInputs.set(22, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(31, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(49, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(58, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(19, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(20, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(21, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(23, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(24, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(25, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(55, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(56, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(57, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(59, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(60, darklightRefinerStellarCircuit);
        darklightRefinerInputs.set(61, darklightRefinerStellarCircuit);

        // Obsidian as the main structure
        darklightRefinerInputs.set(28, darklightRefinerObsidian);
        darklightRefinerInputs.set(29, darklightRefinerObsidian);
        darklightRefinerInputs.set(30, darklightRefinerObsidian);
        darklightRefinerInputs.set(37, darklightRefinerObsidian);
        darklightRefinerInputs.set(39, darklightRefinerObsidian);
        darklightRefinerInputs.set(46, darklightRefinerObsidian);
        darklightRefinerInputs.set(47, darklightRefinerObsidian);
        darklightRefinerInputs.set(48, darklightRefinerObsidian);
        darklightRefinerInputs.set(32, darklightRefinerObsidian);
        darklightRefinerInputs.set(33, darklightRefinerObsidian);
        darklightRefinerInputs.set(34, darklightRefinerObsidian);
        darklightRefinerInputs.set(41, darklightRefinerObsidian);
        darklightRefinerInputs.set(43, darklightRefinerObsidian);
        darklightRefinerInputs.set(50, darklightRefinerObsidian);
        darklightRefinerInputs.set(51, darklightRefinerObsidian);
        darklightRefinerInputs.set(52, darklightRefinerObsidian);

        // Orbs
        darklightRefinerInputs.set(38, darklightRefinerDarklightOrb);
        darklightRefinerInputs.set(42, darklightRefinerDarklightOrb);

        // Bars as the frame
        darklightRefinerInputs.set(9, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(10, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(11, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(12, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(13, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(14, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(15, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(16, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(17, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(18, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(26, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(35, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(44, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(53, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(62, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(63, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(64, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(65, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(66, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(67, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(68, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(69, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(70, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(71, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(27, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(36, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(45, darklightRefinerDarklightBar);
        darklightRefinerInputs.set(54, darklightRefinerDarklightBar);

        addVoidStationRecipe(pWriter, "darklight_refiner_void_station", darklightRefinerInputs, ModItems.DARKLIGHT_REFINER.get(), 1, true);

        // Nova refiner
        NonNullList<Ingredient> novaRefinerInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient novaRefinerNovaBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient novaRefinerDarklightCircuit = Ingredient.m_43929_(ModItems.DARKLIGHT_CIRCUIT.get());
        Ingredient novaRefinerObsidian = Ingredient.m_43929_(Items.f_41999_);
        Ingredient novaRefinerNovaOrb = Ingredient.m_43929_(ModItems.NOVA_ORB.get());
        // Nova refiner: darklight refiner center, darklight circuits, nova orbs and frame.
        Ingredient novaRefinerDarklightRefiner = Ingredient.m_43929_(ModItems.DARKLIGHT_REFINER.get());
        novaRefinerInputs.set(40, novaRefinerDarklightRefiner);

        // Circuit rows and center column
        novaRefinerInputs.set(22, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(31, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(49, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(58, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(19, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(20, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(21, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(23, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(24, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(25, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(55, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(56, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(57, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(59, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(60, novaRefinerDarklightCircuit);
        novaRefinerInputs.set(61, novaRefinerDarklightCircuit);

        // Obsidian as the main structure
        novaRefinerInputs.set(28, novaRefinerObsidian);
        novaRefinerInputs.set(29, novaRefinerObsidian);
        novaRefinerInputs.set(30, novaRefinerObsidian);
        novaRefinerInputs.set(37, novaRefinerObsidian);
        novaRefinerInputs.set(39, novaRefinerObsidian);
        novaRefinerInputs.set(46, novaRefinerObsidian);
        novaRefinerInputs.set(47, novaRefinerObsidian);
        novaRefinerInputs.set(48, novaRefinerObsidian);
        novaRefinerInputs.set(32, novaRefinerObsidian);
        novaRefinerInputs.set(33, novaRefinerObsidian);
        novaRefinerInputs.set(34, novaRefinerObsidian);
        novaRefinerInputs.set(41, novaRefinerObsidian);
        novaRefinerInputs.set(43, novaRefinerObsidian);
        novaRefinerInputs.set(50, novaRefinerObsidian);
        novaRefinerInputs.set(51, novaRefinerObsidian);
        novaRefinerInputs.set(52, novaRefinerObsidian);

        // Orbs
        novaRefinerInputs.set(38, novaRefinerNovaOrb);
        novaRefinerInputs.set(42, novaRefinerNovaOrb);

        // Bars as the frame
        novaRefinerInputs.set(9, novaRefinerNovaBar);
        novaRefinerInputs.set(10, novaRefinerNovaBar);
        novaRefinerInputs.set(11, novaRefinerNovaBar);
        novaRefinerInputs.set(12, novaRefinerNovaBar);
        novaRefinerInputs.set(13, novaRefinerNovaBar);
        novaRefinerInputs.set(14, novaRefinerNovaBar);
        novaRefinerInputs.set(15, novaRefinerNovaBar);
        novaRefinerInputs.set(16, novaRefinerNovaBar);
        novaRefinerInputs.set(17, novaRefinerNovaBar);
        novaRefinerInputs.set(18, novaRefinerNovaBar);
        novaRefinerInputs.set(26, novaRefinerNovaBar);
        novaRefinerInputs.set(35, novaRefinerNovaBar);
        novaRefinerInputs.set(44, novaRefinerNovaBar);
        novaRefinerInputs.set(53, novaRefinerNovaBar);
        novaRefinerInputs.set(62, novaRefinerNovaBar);
        novaRefinerInputs.set(63, novaRefinerNovaBar);
        novaRefinerInputs.set(64, novaRefinerNovaBar);
        novaRefinerInputs.set(65, novaRefinerNovaBar);
        novaRefinerInputs.set(66, novaRefinerNovaBar);
        novaRefinerInputs.set(67, novaRefinerNovaBar);
        novaRefinerInputs.set(68, novaRefinerNovaBar);
        novaRefinerInputs.set(69, novaRefinerNovaBar);
        novaRefinerInputs.set(70, novaRefinerNovaBar);
        novaRefinerInputs.set(71, novaRefinerNovaBar);
        novaRefinerInputs.set(27, novaRefinerNovaBar);
        novaRefinerInputs.set(36, novaRefinerNovaBar);
        novaRefinerInputs.set(45, novaRefinerNovaBar);
        novaRefinerInputs.set(54, novaRefinerNovaBar);

        addVoidStationRecipe(pWriter, "nova_refiner_void_station", novaRefinerInputs, ModItems.NOVA_REFINER.get(), 1, true);

        // Zenith refiner
        NonNullList<Ingredient> zenithRefinerInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient zenithRefinerZenithBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        Ingredient zenithRefinerNovaCircuit = Ingredient.m_43929_(ModItems.NOVA_CIRCUIT.get());
        Ingredient zenithRefinerObsidian = Ingredient.m_43929_(Items.f_41999_);
        Ingredient zenithRefinerZenithOrb = Ingredient.m_43929_(ModItems.ZENITH_ORB.get());
        // Zenith refiner: nova refiner center, nova circuits, zenith orbs and frame.
        Ingredient zenithRefinerNovaRefiner = Ingredient.m_43929_(ModItems.NOVA_REFINER.get());
        zenithRefinerInputs.set(40, zenithRefinerNovaRefiner);

        // Circuit rows and center column
        zenithRefinerInputs.set(22, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(31, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(49, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(58, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(19, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(20, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(21, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(23, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(24, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(25, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(55, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(56, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(57, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(59, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(60, zenithRefinerNovaCircuit);
        zenithRefinerInputs.set(61, zenithRefinerNovaCircuit);

        // Obsidian as the main structure
        zenithRefinerInputs.set(28, zenithRefinerObsidian);
        zenithRefinerInputs.set(29, zenithRefinerObsidian);
        zenithRefinerInputs.set(30, zenithRefinerObsidian);
        zenithRefinerInputs.set(37, zenithRefinerObsidian);
        zenithRefinerInputs.set(39, zenithRefinerObsidian);
        zenithRefinerInputs.set(46, zenithRefinerObsidian);
        zenithRefinerInputs.set(47, zenithRefinerObsidian);
        zenithRefinerInputs.set(48, zenithRefinerObsidian);
        zenithRefinerInputs.set(32, zenithRefinerObsidian);
        zenithRefinerInputs.set(33, zenithRefinerObsidian);
        zenithRefinerInputs.set(34, zenithRefinerObsidian);
        zenithRefinerInputs.set(41, zenithRefinerObsidian);
        zenithRefinerInputs.set(43, zenithRefinerObsidian);
        zenithRefinerInputs.set(50, zenithRefinerObsidian);
        zenithRefinerInputs.set(51, zenithRefinerObsidian);
        zenithRefinerInputs.set(52, zenithRefinerObsidian);

        // Orbs
        zenithRefinerInputs.set(38, zenithRefinerZenithOrb);
        zenithRefinerInputs.set(42, zenithRefinerZenithOrb);

        // Bars as the frame
        zenithRefinerInputs.set(9, zenithRefinerZenithBar);
        zenithRefinerInputs.set(10, zenithRefinerZenithBar);
        zenithRefinerInputs.set(11, zenithRefinerZenithBar);
        zenithRefinerInputs.set(12, zenithRefinerZenithBar);
        zenithRefinerInputs.set(13, zenithRefinerZenithBar);
        zenithRefinerInputs.set(14, zenithRefinerZenithBar);
        zenithRefinerInputs.set(15, zenithRefinerZenithBar);
        zenithRefinerInputs.set(16, zenithRefinerZenithBar);
        zenithRefinerInputs.set(17, zenithRefinerZenithBar);
        zenithRefinerInputs.set(18, zenithRefinerZenithBar);
        zenithRefinerInputs.set(26, zenithRefinerZenithBar);
        zenithRefinerInputs.set(35, zenithRefinerZenithBar);
        zenithRefinerInputs.set(44, zenithRefinerZenithBar);
        zenithRefinerInputs.set(53, zenithRefinerZenithBar);
        zenithRefinerInputs.set(62, zenithRefinerZenithBar);
        zenithRefinerInputs.set(63, zenithRefinerZenithBar);
        zenithRefinerInputs.set(64, zenithRefinerZenithBar);
        zenithRefinerInputs.set(65, zenithRefinerZenithBar);
        zenithRefinerInputs.set(66, zenithRefinerZenithBar);
        zenithRefinerInputs.set(67, zenithRefinerZenithBar);
        zenithRefinerInputs.set(68, zenithRefinerZenithBar);
        zenithRefinerInputs.set(69, zenithRefinerZenithBar);
        zenithRefinerInputs.set(70, zenithRefinerZenithBar);
        zenithRefinerInputs.set(71, zenithRefinerZenithBar);
        zenithRefinerInputs.set(27, zenithRefinerZenithBar);
        zenithRefinerInputs.set(36, zenithRefinerZenithBar);
        zenithRefinerInputs.set(45, zenithRefinerZenithBar);
        zenithRefinerInputs.set(54, zenithRefinerZenithBar);

        addVoidStationRecipe(pWriter, "zenith_refiner_void_station", zenithRefinerInputs, ModItems.ZENITH_REFINER.get(), 1, true);

        // Chaotic refiner
        NonNullList<Ingredient> chaoticRefinerInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient chaoticRefinerChaosBar = Ingredient.m_43929_(ModItems.CHAOS_BAR.get());
        Ingredient chaoticRefinerZenithCircuit = Ingredient.m_43929_(ModItems.ZENITH_CIRCUIT.get());
        Ingredient chaoticRefinerObsidian = Ingredient.m_43929_(Items.f_41999_);
        Ingredient chaoticRefinerChaosOrb = Ingredient.m_43929_(ModItems.CHAOS_ORB.get());
        // Chaotic refiner: zenith refiner center, zenith circuits, chaos orbs and a chaos bar
        // frame.
        Ingredient chaoticRefinerZenithRefiner = Ingredient.m_43929_(ModItems.ZENITH_REFINER.get());
        chaoticRefinerInputs.set(40, chaoticRefinerZenithRefiner);

        // Circuit rows and center column
        chaoticRefinerInputs.set(22, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(31, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(49, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(58, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(19, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(20, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(21, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(23, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(24, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(25, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(55, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(56, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(57, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(59, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(60, chaoticRefinerZenithCircuit);
        chaoticRefinerInputs.set(61, chaoticRefinerZenithCircuit);

        // Obsidian as the main structure
        chaoticRefinerInputs.set(28, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(29, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(30, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(37, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(39, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(46, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(47, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(48, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(32, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(33, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(34, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(41, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(43, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(50, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(51, chaoticRefinerObsidian);
        chaoticRefinerInputs.set(52, chaoticRefinerObsidian);

        // Orbs
        chaoticRefinerInputs.set(38, chaoticRefinerChaosOrb);
        chaoticRefinerInputs.set(42, chaoticRefinerChaosOrb);

        // Bars as the frame
        chaoticRefinerInputs.set(9, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(10, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(11, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(12, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(13, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(14, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(15, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(16, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(17, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(18, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(26, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(35, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(44, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(53, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(62, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(63, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(64, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(65, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(66, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(67, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(68, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(69, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(70, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(71, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(27, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(36, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(45, chaoticRefinerChaosBar);
        chaoticRefinerInputs.set(54, chaoticRefinerChaosBar);

        addVoidStationRecipe(pWriter, "chaotic_refiner_void_station", chaoticRefinerInputs, ModItems.CHAOTIC_REFINER.get(), 1, true);

        // Void battery
        NonNullList<Ingredient> voidBatteryInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Void battery: the layout comes from the battery fields, and bars fill everything not
        // otherwise assigned.
        Ingredient voidBatteryBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient voidBatteryWire = Ingredient.m_43929_(ModItems.VOID_WIRE.get());
        Ingredient voidBatteryCapacitor = Ingredient.m_43929_(ModItems.VOID_CAPACITOR.get());
        Ingredient voidBatteryCircuit = Ingredient.m_43929_(ModItems.VOID_CIRCUIT.get());
        Ingredient voidBatteryRod = Ingredient.m_43929_(ModItems.VOID_ROD.get());
        Ingredient voidBatteryBasicBattery = Ingredient.m_43929_(ModItems.BASIC_BATTERY.get());

        // Every slot starts as a bar, so the later writes replace bars rather than the fill value.
        // Moving this loop after them would erase the circuit, wires, capacitors and rods.
        for (int i = 0; i < 81; i++) voidBatteryInputs.set(i, voidBatteryBar);

        // Circuit at slot 4, the top middle.
        voidBatteryInputs.set(BMS_CIRCUIT, voidBatteryCircuit);

        // Wires down columns 2 and 6 of rows 1 to 7, 14 slots.
        for (int i : WIRING_COLS)
            voidBatteryInputs.set(i, voidBatteryWire);

        // 16 capacitors: columns 3 and 5 of rows 1 to 7, plus column 4 at rows 1 and 7.
        for (int i : CAPACITOR_CELLS)
            voidBatteryInputs.set(i, voidBatteryCapacitor);

        // Rods at column 4, rows 2, 3, 5 and 6, leaving the center for the battery.
        for (int i : CORE_RODS)
            voidBatteryInputs.set(i, voidBatteryRod);

        // The basic battery goes in the center; 45 bars remain after all writes.
        voidBatteryInputs.set(CORE_BATTERY, voidBatteryBasicBattery);

        addVoidStationRecipe(pWriter, "void_battery_void_station", voidBatteryInputs, ModItems.VOID_BATTERY.get(), 1, true);

        // Stellar battery
        NonNullList<Ingredient> stellarBatteryInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        Ingredient stellarBatteryBar = Ingredient.m_43929_(ModItems.STELLAR_BAR.get());
        Ingredient stellarBatteryWire = Ingredient.m_43929_(ModItems.STELLAR_WIRE.get());
        Ingredient stellarBatteryCapacitor = Ingredient.m_43929_(ModItems.STELLAR_CAPACITOR.get());
        Ingredient stellarBatteryCircuit = Ingredient.m_43929_(ModItems.STELLAR_CIRCUIT.get());
        Ingredient stellarBatteryRod = Ingredient.m_43929_(ModItems.STELLAR_ROD.get());
        // Stellar battery: the void battery goes in the center, and the same tables place the
        // stellar parts.
        Ingredient stellarBatteryVoidBattery = Ingredient.m_43929_(ModItems.VOID_BATTERY.get());

        for (int i = 0; i < 81; i++) stellarBatteryInputs.set(i, stellarBatteryBar);
        stellarBatteryInputs.set(BMS_CIRCUIT, stellarBatteryCircuit);
        for (int i : WIRING_COLS)
            stellarBatteryInputs.set(i, stellarBatteryWire);
        for (int i : CAPACITOR_CELLS)
            stellarBatteryInputs.set(i, stellarBatteryCapacitor);
        for (int i : CORE_RODS)
            stellarBatteryInputs.set(i, stellarBatteryRod);
        stellarBatteryInputs.set(CORE_BATTERY, stellarBatteryVoidBattery);

        addVoidStationRecipe(pWriter, "stellar_battery_void_station", stellarBatteryInputs, ModItems.STELLAR_BATTERY.get(), 1, true);

        // Darklight battery
        NonNullList<Ingredient> darklightBatteryInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        Ingredient darklightBatteryBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());
        Ingredient darklightBatteryWire = Ingredient.m_43929_(ModItems.DARKLIGHT_WIRE.get());
        Ingredient darklightBatteryCapacitor = Ingredient.m_43929_(ModItems.DARKLIGHT_CAPACITOR.get());
        Ingredient darklightBatteryCircuit = Ingredient.m_43929_(ModItems.DARKLIGHT_CIRCUIT.get());
        Ingredient darklightBatteryRod = Ingredient.m_43929_(ModItems.DARKLIGHT_ROD.get());
        // Darklight battery: stellar battery in the center, darklight parts elsewhere.
        Ingredient darklightBatteryStellarBattery = Ingredient.m_43929_(ModItems.STELLAR_BATTERY.get());

        for (int i = 0; i < 81; i++) darklightBatteryInputs.set(i, darklightBatteryBar);
        darklightBatteryInputs.set(BMS_CIRCUIT, darklightBatteryCircuit);
        for (int i : WIRING_COLS)
            darklightBatteryInputs.set(i, darklightBatteryWire);
        for (int i : CAPACITOR_CELLS)
            darklightBatteryInputs.set(i, darklightBatteryCapacitor);
        for (int i : CORE_RODS)
            darklightBatteryInputs.set(i, darklightBatteryRod);
        darklightBatteryInputs.set(CORE_BATTERY, darklightBatteryStellarBattery);

        addVoidStationRecipe(pWriter, "darklight_battery_void_station", darklightBatteryInputs, ModItems.DARKLIGHT_BATTERY.get(), 1, true);

        // Nova battery
        NonNullList<Ingredient> novaBatteryInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        Ingredient novaBatteryBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient novaBatteryWire = Ingredient.m_43929_(ModItems.NOVA_WIRE.get());
        Ingredient novaBatteryCapacitor = Ingredient.m_43929_(ModItems.NOVA_CAPACITOR.get());
        Ingredient novaBatteryCircuit = Ingredient.m_43929_(ModItems.NOVA_CIRCUIT.get());
        Ingredient novaBatteryRod = Ingredient.m_43929_(ModItems.NOVA_ROD.get());
        // Nova battery: darklight battery in the center, nova parts elsewhere.
        Ingredient novaBatteryDarklightBattery = Ingredient.m_43929_(ModItems.DARKLIGHT_BATTERY.get());

        for (int i = 0; i < 81; i++) novaBatteryInputs.set(i, novaBatteryBar);
        novaBatteryInputs.set(BMS_CIRCUIT, novaBatteryCircuit);
        for (int i : WIRING_COLS)
            novaBatteryInputs.set(i, novaBatteryWire);
        for (int i : CAPACITOR_CELLS)
            novaBatteryInputs.set(i, novaBatteryCapacitor);
        for (int i : CORE_RODS)
            novaBatteryInputs.set(i, novaBatteryRod);
        novaBatteryInputs.set(CORE_BATTERY, novaBatteryDarklightBattery);

        addVoidStationRecipe(pWriter, "nova_battery_void_station", novaBatteryInputs, ModItems.NOVA_BATTERY.get(), 1, true);

        // Zenith battery
        NonNullList<Ingredient> zenithBatteryInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        Ingredient zenithBatteryBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        Ingredient zenithBatteryWire = Ingredient.m_43929_(ModItems.ZENITH_WIRE.get());
        Ingredient zenithBatteryCapacitor = Ingredient.m_43929_(ModItems.ZENITH_CAPACITOR.get());
        Ingredient zenithBatteryCircuit = Ingredient.m_43929_(ModItems.ZENITH_CIRCUIT.get());
        Ingredient zenithBatteryRod = Ingredient.m_43929_(ModItems.ZENITH_ROD.get());
        // Zenith battery: nova battery in the center, zenith parts elsewhere.
        Ingredient zenithBatteryNovaBattery = Ingredient.m_43929_(ModItems.NOVA_BATTERY.get());

        for (int i = 0; i < 81; i++) zenithBatteryInputs.set(i, zenithBatteryBar);
        zenithBatteryInputs.set(BMS_CIRCUIT, zenithBatteryCircuit);
        for (int i : WIRING_COLS)
            zenithBatteryInputs.set(i, zenithBatteryWire);
        for (int i : CAPACITOR_CELLS)
            zenithBatteryInputs.set(i, zenithBatteryCapacitor);
        for (int i : CORE_RODS)
            zenithBatteryInputs.set(i, zenithBatteryRod);
        zenithBatteryInputs.set(CORE_BATTERY, zenithBatteryNovaBattery);

        addVoidStationRecipe(pWriter, "zenith_battery_void_station", zenithBatteryInputs, ModItems.ZENITH_BATTERY.get(), 1, true);

        // Stellar bar
        NonNullList<Ingredient> stellarBarInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Stellar bar: three ingredients laid out on rows 2 to 6 only; rows 0, 1, 7 and 8 stay
        // empty.
        Ingredient stellarBarEssence = Ingredient.m_43929_(ModItems.STELLAR_ESSENCE.get());
        Ingredient stellarBarStarCore = Ingredient.m_43929_(ModItems.STELLAR_CORE.get());
        Ingredient stellarBarNetherStar = Ingredient.m_43929_(Items.f_42686_);

        // Essence frame: all of rows 2 and 6, plus columns 0 and 8 of rows 3 to 5, 24 slots.
        int[] stellarBarEssenceIndices = {
                18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 35, 36, 44, 45,
                53, 54, 55, 56, 57, 58, 59, 60, 61, 62
        };
        for (int i : stellarBarEssenceIndices) stellarBarInputs.set(i, stellarBarEssence);

        // Inside the frame, rows 3 to 5 columns 1 to 7 form a checkerboard. The stellar core takes
        // the 11 slots where row + column is even, such as 40 (row 4 + column 4).
        int[] stellarBarStarIndices = {28, 30, 32, 34, 38, 40, 42, 46, 48, 50, 52};
        for (int i : stellarBarStarIndices) stellarBarInputs.set(i, stellarBarStarCore);

        // The third ingredient takes the 10 slots where row + column is odd, such as 31 (row 3,
        // column 4); 45 slots are filled in all.
        int[] stellarBarNetherIndices = {29, 31, 33, 37, 39, 41, 43, 47, 49, 51};
        for (int i : stellarBarNetherIndices) stellarBarInputs.set(i, stellarBarNetherStar);

        ItemStack stellar_bar_output = new ItemStack(ModItems.STELLAR_BAR.get());
        addVoidStationRecipe(pWriter, "stellar_bar_void_station", stellarBarInputs, ModItems.STELLAR_BAR.get(), 1, true);

        // Darklight bar
        NonNullList<Ingredient> darklightBarInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Darklight bar: a stellar bar frame, void cores on the even checkerboard slots and
        // darklight cores on the odd ones.
        Ingredient darklightBarStellarBar = Ingredient.m_43929_(ModItems.STELLAR_BAR.get());
        Ingredient darklightBarVoidCore = Ingredient.m_43929_(ModItems.VOID_CORE.get());
        Ingredient darklightBarDarklightCore = Ingredient.m_43929_(ModItems.DARKLIGHT_CORE.get());

        int[] darklightBarStellarIndices = {
                18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 35, 36, 44, 45,
                53, 54, 55, 56, 57, 58, 59, 60, 61, 62
        };
        for (int i : darklightBarStellarIndices) darklightBarInputs.set(i, darklightBarStellarBar);

        int[] darklightBarVoidIndices = {28, 30, 32, 34, 38, 40, 42, 46, 48, 50, 52};
        for (int i : darklightBarVoidIndices) darklightBarInputs.set(i, darklightBarVoidCore);

        int[] darklightBarDarklightIndices = {29, 31, 33, 37, 39, 41, 43, 47, 49, 51};
        for (int i : darklightBarDarklightIndices) darklightBarInputs.set(i, darklightBarDarklightCore);

        ItemStack darklight_bar_output = new ItemStack(ModItems.DARKLIGHT_BAR.get());
        addVoidStationRecipe(pWriter, "darklight_bar_void_station", darklightBarInputs, ModItems.DARKLIGHT_BAR.get(), 1, true);

        // Nova bar
        NonNullList<Ingredient> novaBarInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Nova bar: a darklight bar frame, stellar cores on the even slots and nova cores on the
        // odd ones.
        Ingredient novaBarDarklightBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());
        Ingredient novaBarStellarCore = Ingredient.m_43929_(ModItems.STELLAR_CORE.get());
        Ingredient novaBarNovaCore = Ingredient.m_43929_(ModItems.NOVA_CORE.get());

        int[] novaBarDarklightIndices = {
                18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 35, 36, 44, 45,
                53, 54, 55, 56, 57, 58, 59, 60, 61, 62
        };
        for (int i : novaBarDarklightIndices) novaBarInputs.set(i, novaBarDarklightBar);

        int[] novaBarStellarIndices = {28, 30, 32, 34, 38, 40, 42, 46, 48, 50, 52};
        for (int i : novaBarStellarIndices) novaBarInputs.set(i, novaBarStellarCore);

        int[] novaBarNovaIndices = {29, 31, 33, 37, 39, 41, 43, 47, 49, 51};
        for (int i : novaBarNovaIndices) novaBarInputs.set(i, novaBarNovaCore);

        ItemStack nova_bar_output = new ItemStack(ModItems.NOVA_BAR.get());
        addVoidStationRecipe(pWriter, "nova_bar_void_station", novaBarInputs, ModItems.NOVA_BAR.get(), 1, true);

        // Zenith bar
        NonNullList<Ingredient> zenithBarInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Zenith bar: a nova bar frame, zeniths on the even slots and the third ingredient on the
        // odd ones.
        Ingredient zenithBarNovaBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient zenithBarZenith = Ingredient.m_43929_(ModItems.ZENITH.get());
        Ingredient zenithBarNetherStar = Ingredient.m_43929_(Items.f_42686_);

        int[] zenithBarNovaIndices = {
                18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 35, 36, 44, 45,
                53, 54, 55, 56, 57, 58, 59, 60, 61, 62
        };
        for (int i : zenithBarNovaIndices) zenithBarInputs.set(i, zenithBarNovaBar);
        int[] zenithBarZenithIndices = {28, 30, 32, 34, 38, 40, 42, 46, 48, 50, 52};
        for (int i : zenithBarZenithIndices) zenithBarInputs.set(i, zenithBarZenith);
        int[] zenithBarNetherIndices = {29, 31, 33, 37, 39, 41, 43, 47, 49, 51};
        for (int i : zenithBarNetherIndices) zenithBarInputs.set(i, zenithBarNetherStar);
        ItemStack zenith_bar_output = new ItemStack(ModItems.ZENITH_BAR.get());
        addVoidStationRecipe(pWriter, "zenith_bar_void_station", zenithBarInputs, ModItems.ZENITH_BAR.get(), 1, true);

        // Chaos bar
        NonNullList<Ingredient> chaosBarInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Chaos bar: a zenith bar frame, chaos fragments on the even slots and chaotic cores on
        // the odd ones.
        Ingredient chaosBarZenithBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        Ingredient chaosBarFragment = Ingredient.m_43929_(ModItems.CHAOS_FRAGMENT.get());
        Ingredient chaosBarChaoticCore = Ingredient.m_43929_(ModItems.CHAOTIC_CORE.get());

        int[] chaosBarZenithIndices = {
                18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 35, 36, 44, 45,
                53, 54, 55, 56, 57, 58, 59, 60, 61, 62
        };
        for (int i : chaosBarZenithIndices) chaosBarInputs.set(i, chaosBarZenithBar);

        int[] chaosBarFragIndices = {28, 30, 32, 34, 38, 40, 42, 46, 48, 50, 52};
        for (int i : chaosBarFragIndices) chaosBarInputs.set(i, chaosBarFragment);

        int[] chaosBarCoreIndices = {29, 31, 33, 37, 39, 41, 43, 47, 49, 51};
        for (int i : chaosBarCoreIndices) chaosBarInputs.set(i, chaosBarChaoticCore);

        ItemStack chaos_bar_output = new ItemStack(ModItems.CHAOS_BAR.get());
        addVoidStationRecipe(pWriter, "chaos_bar_void_station", chaosBarInputs, ModItems.CHAOS_BAR.get(), 1, true);

        // Shovels and hoes: diagonal void bar handle with a tier head

        // Duality shovel
        NonNullList<Ingredient> dualityShovelInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Shovel: the handle is a diagonal of void bars at 32, 40, 48, 56, 64 and 72. Each step
        // adds 8, one row down and one column left, running from row 3 column 5 to row 8 column 0.
        Ingredient dualityShovelVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // The head sits up and right of the handle: row 0 columns 6 to 8, row 1 columns 5 to 8,
        // row 2 columns 6 to 8 and row 3 column 7, 11 bars.
        Ingredient dualityShovelBar = Ingredient.m_43929_(ModItems.DUALITY_BAR.get());

        // Handle
        for (int i : new int[]{32, 40, 48, 56, 64, 72})
            dualityShovelInputs.set(i, dualityShovelVoidBar);

        // Shovel head
        for (int i : new int[]{6, 7, 8, 14, 15, 16, 17, 24, 25, 26, 34})
            dualityShovelInputs.set(i, dualityShovelBar);

        addVoidStationRecipe(pWriter, "duality_shovel_void_station", dualityShovelInputs, ModItems.DUALITY_SHOVEL.get(), 1, true);

        // Duality hoe
        NonNullList<Ingredient> dualityHoeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Hoe: the handle diagonal starts one row higher, at 24 (row 2, column 6), with seven void
        // bars ending at 72.
        Ingredient dualityHoeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // The head reaches left from the top of the handle: row 1 columns 2 to 5, row 2 columns 1
        // to 5 and row 3 column 1, ten bars.
        Ingredient dualityHoeBar = Ingredient.m_43929_(ModItems.DUALITY_BAR.get());

        // Handle
        for (int i : new int[]{24, 32, 40, 48, 56, 64, 72})
            dualityHoeInputs.set(i, dualityHoeVoidBar);

        // Hoe head
        for (int i : new int[]{11, 12, 13, 14, 19, 20, 21, 22, 23, 28})
            dualityHoeInputs.set(i, dualityHoeBar);

        addVoidStationRecipe(pWriter, "duality_hoe_void_station", dualityHoeInputs, ModItems.DUALITY_HOE.get(), 1, true);

        // Darklight shovel
        NonNullList<Ingredient> darklightShovelInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Darklight shovel: same handle and head slots, darklight head.
        Ingredient darklightShovelVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient darklightShovelBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());

        // Handle
        for (int i : new int[]{32, 40, 48, 56, 64, 72})
            darklightShovelInputs.set(i, darklightShovelVoidBar);

        // Shovel head
        for (int i : new int[]{6, 7, 8, 14, 15, 16, 17, 24, 25, 26, 34})
            darklightShovelInputs.set(i, darklightShovelBar);

        addVoidStationRecipe(pWriter, "darklight_shovel_void_station", darklightShovelInputs, ModItems.DARKLIGHT_SHOVEL.get(), 1, true);

        // Darklight hoe
        NonNullList<Ingredient> darklightHoeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Darklight hoe: same slots as the duality hoe, darklight head.
        Ingredient darklightHoeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient darklightHoeBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());

        // Handle
        for (int i : new int[]{24, 32, 40, 48, 56, 64, 72})
            darklightHoeInputs.set(i, darklightHoeVoidBar);

        // Hoe head
        for (int i : new int[]{11, 12, 13, 14, 19, 20, 21, 22, 23, 28})
            darklightHoeInputs.set(i, darklightHoeBar);

        addVoidStationRecipe(pWriter, "darklight_hoe_void_station", darklightHoeInputs, ModItems.DARKLIGHT_HOE.get(), 1, true);

        // Nova shovel
        NonNullList<Ingredient> novaShovelInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Nova shovel: same slots, nova head.
        Ingredient novaShovelVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient novaShovelBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());

        // Handle
        for (int i : new int[]{32, 40, 48, 56, 64, 72})
            novaShovelInputs.set(i, novaShovelVoidBar);

        // Shovel head
        for (int i : new int[]{6, 7, 8, 14, 15, 16, 17, 24, 25, 26, 34})
            novaShovelInputs.set(i, novaShovelBar);

        addVoidStationRecipe(pWriter, "nova_shovel_void_station", novaShovelInputs, ModItems.NOVA_SHOVEL.get(), 1, true);

        // Nova hoe
        NonNullList<Ingredient> novaHoeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Nova hoe: same slots, nova head.
        Ingredient novaHoeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient novaHoeBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());

        // Handle
        for (int i : new int[]{24, 32, 40, 48, 56, 64, 72})
            novaHoeInputs.set(i, novaHoeVoidBar);

        // Hoe head
        for (int i : new int[]{11, 12, 13, 14, 19, 20, 21, 22, 23, 28})
            novaHoeInputs.set(i, novaHoeBar);

        addVoidStationRecipe(pWriter, "nova_hoe_void_station", novaHoeInputs, ModItems.NOVA_HOE.get(), 1, true);

        // Zenith shovel
        NonNullList<Ingredient> zenithShovelInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Zenith shovel: same slots, zenith head.
        Ingredient zenithShovelVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient zenithShovelBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());

        // Handle
        for (int i : new int[]{32, 40, 48, 56, 64, 72})
            zenithShovelInputs.set(i, zenithShovelVoidBar);

        // Shovel head
        for (int i : new int[]{6, 7, 8, 14, 15, 16, 17, 24, 25, 26, 34})
            zenithShovelInputs.set(i, zenithShovelBar);

        addVoidStationRecipe(pWriter, "zenith_shovel_void_station", zenithShovelInputs, ModItems.ZENITH_SHOVEL.get(), 1, true);

        // Zenith hoe
        NonNullList<Ingredient> zenithHoeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Zenith hoe: same slots, zenith head.
        Ingredient zenithHoeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient zenithHoeBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());

        // Handle
        for (int i : new int[]{24, 32, 40, 48, 56, 64, 72})
            zenithHoeInputs.set(i, zenithHoeVoidBar);

        // Hoe head
        for (int i : new int[]{11, 12, 13, 14, 19, 20, 21, 22, 23, 28})
            zenithHoeInputs.set(i, zenithHoeBar);

        addVoidStationRecipe(pWriter, "zenith_hoe_void_station", zenithHoeInputs, ModItems.ZENITH_HOE.get(), 1, true);

        // Duality pickaxe
        NonNullList<Ingredient> dualityPickaxeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Central Shaft (Handle)
        Ingredient dualityPickaxeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // Pickaxe shaft: void bars in column 4 at rows 8, 7, 5, 4, 2 and 0. Row 1 of that column
        // is a head bar, and rows 3 and 6 hold orbs.
        dualityPickaxeInputs.set(76, dualityPickaxeVoidBar);
        dualityPickaxeInputs.set(67, dualityPickaxeVoidBar);
        dualityPickaxeInputs.set(49, dualityPickaxeVoidBar);
        dualityPickaxeInputs.set(40, dualityPickaxeVoidBar);
        dualityPickaxeInputs.set(22, dualityPickaxeVoidBar);
        dualityPickaxeInputs.set(4, dualityPickaxeVoidBar);

        // Junctions
        Ingredient dualityPickaxeFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        // Orbs at 58 and 31, rows 6 and 3 of column 4.
        dualityPickaxeInputs.set(58, dualityPickaxeFusionCore);
        dualityPickaxeInputs.set(31, dualityPickaxeFusionCore);

        // Pick Head
        Ingredient dualityPickaxeBar = Ingredient.m_43929_(ModItems.DUALITY_BAR.get());

        // Head, row 0: columns 3 and 5, on either side of the top of the shaft.
        dualityPickaxeInputs.set(3, dualityPickaxeBar);
        dualityPickaxeInputs.set(5, dualityPickaxeBar);

        // Row 1, columns 2 to 6, is the crossbar; slot 13 here falls in the shaft column.
        dualityPickaxeInputs.set(11, dualityPickaxeBar);
        dualityPickaxeInputs.set(12, dualityPickaxeBar);
        dualityPickaxeInputs.set(13, dualityPickaxeBar);
        dualityPickaxeInputs.set(14, dualityPickaxeBar);
        dualityPickaxeInputs.set(15, dualityPickaxeBar);

        // Row 2 columns 1, 2, 6 and 7, leaving columns 3 to 5 open around the shaft bar at 22.
        dualityPickaxeInputs.set(19, dualityPickaxeBar);
        dualityPickaxeInputs.set(20, dualityPickaxeBar);
        dualityPickaxeInputs.set(24, dualityPickaxeBar);
        dualityPickaxeInputs.set(25, dualityPickaxeBar);

        // Row 3 columns 1 and 7 are the tips, making 21 filled slots: six shaft bars, two orbs and
        // thirteen head bars.
        dualityPickaxeInputs.set(28, dualityPickaxeBar);
        dualityPickaxeInputs.set(34, dualityPickaxeBar);

        ItemStack duality_pickaxe_output = new ItemStack(ModItems.DUALITY_PICKAXE.get());
        addVoidStationRecipe(pWriter, "duality_pickaxe_void_station", dualityPickaxeInputs, ModItems.DUALITY_PICKAXE.get(), 1, true);

        // Darklight pickaxe
        NonNullList<Ingredient> darklightPickaxeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Central Shaft (Handle)
        Ingredient darklightPickaxeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // Darklight pickaxe: the duality slot map with darklight bars in the head.
        darklightPickaxeInputs.set(76, darklightPickaxeVoidBar);
        darklightPickaxeInputs.set(67, darklightPickaxeVoidBar);
        darklightPickaxeInputs.set(49, darklightPickaxeVoidBar);
        darklightPickaxeInputs.set(40, darklightPickaxeVoidBar);
        darklightPickaxeInputs.set(22, darklightPickaxeVoidBar);
        darklightPickaxeInputs.set(4, darklightPickaxeVoidBar);

        // Junctions
        Ingredient darklightPickaxeFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        darklightPickaxeInputs.set(58, darklightPickaxeFusionCore);
        darklightPickaxeInputs.set(31, darklightPickaxeFusionCore);

        // Pick Head
        Ingredient darklightPickaxeBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());

        darklightPickaxeInputs.set(3, darklightPickaxeBar);
        darklightPickaxeInputs.set(5, darklightPickaxeBar);

        darklightPickaxeInputs.set(11, darklightPickaxeBar);
        darklightPickaxeInputs.set(12, darklightPickaxeBar);
        darklightPickaxeInputs.set(13, darklightPickaxeBar);
        darklightPickaxeInputs.set(14, darklightPickaxeBar);
        darklightPickaxeInputs.set(15, darklightPickaxeBar);

        darklightPickaxeInputs.set(19, darklightPickaxeBar);
        darklightPickaxeInputs.set(20, darklightPickaxeBar);
        darklightPickaxeInputs.set(24, darklightPickaxeBar);
        darklightPickaxeInputs.set(25, darklightPickaxeBar);

        darklightPickaxeInputs.set(28, darklightPickaxeBar);
        darklightPickaxeInputs.set(34, darklightPickaxeBar);

        addVoidStationRecipe(pWriter, "darklight_pickaxe_void_station", darklightPickaxeInputs, ModItems.DARKLIGHT_PICKAXE.get(), 1, true);

        // Nova pickaxe
        NonNullList<Ingredient> novaPickaxeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Central Shaft (Handle)
        Ingredient novaPickaxeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // Nova pickaxe: same slot map, nova head.
        novaPickaxeInputs.set(76, novaPickaxeVoidBar);
        novaPickaxeInputs.set(67, novaPickaxeVoidBar);
        novaPickaxeInputs.set(49, novaPickaxeVoidBar);
        novaPickaxeInputs.set(40, novaPickaxeVoidBar);
        novaPickaxeInputs.set(22, novaPickaxeVoidBar);
        novaPickaxeInputs.set(4, novaPickaxeVoidBar);

        // Junctions
        Ingredient novaPickaxeFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        novaPickaxeInputs.set(58, novaPickaxeFusionCore);
        novaPickaxeInputs.set(31, novaPickaxeFusionCore);

        // Pick Head
        Ingredient novaPickaxeBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());

        novaPickaxeInputs.set(3, novaPickaxeBar);
        novaPickaxeInputs.set(5, novaPickaxeBar);

        novaPickaxeInputs.set(11, novaPickaxeBar);
        novaPickaxeInputs.set(12, novaPickaxeBar);
        novaPickaxeInputs.set(13, novaPickaxeBar);
        novaPickaxeInputs.set(14, novaPickaxeBar);
        novaPickaxeInputs.set(15, novaPickaxeBar);

        novaPickaxeInputs.set(19, novaPickaxeBar);
        novaPickaxeInputs.set(20, novaPickaxeBar);
        novaPickaxeInputs.set(24, novaPickaxeBar);
        novaPickaxeInputs.set(25, novaPickaxeBar);

        novaPickaxeInputs.set(28, novaPickaxeBar);
        novaPickaxeInputs.set(34, novaPickaxeBar);

        addVoidStationRecipe(pWriter, "nova_pickaxe_void_station", novaPickaxeInputs, ModItems.NOVA_PICKAXE.get(), 1, true);

        // Zenith pickaxe
        NonNullList<Ingredient> zenithPickaxeInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Central Shaft (Handle)
        Ingredient zenithPickaxeVoidBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        // Zenith pickaxe: same slot map, zenith head.
        zenithPickaxeInputs.set(76, zenithPickaxeVoidBar);
        zenithPickaxeInputs.set(67, zenithPickaxeVoidBar);
        zenithPickaxeInputs.set(49, zenithPickaxeVoidBar);
        zenithPickaxeInputs.set(40, zenithPickaxeVoidBar);
        zenithPickaxeInputs.set(22, zenithPickaxeVoidBar);
        zenithPickaxeInputs.set(4, zenithPickaxeVoidBar);

        // Junctions
        Ingredient zenithPickaxeFusionCore = Ingredient.m_43929_(ModItems.BASIC_ORB.get());
        zenithPickaxeInputs.set(58, zenithPickaxeFusionCore);
        zenithPickaxeInputs.set(31, zenithPickaxeFusionCore);

        // Pick Head
        Ingredient zenithPickaxeBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());

        zenithPickaxeInputs.set(3, zenithPickaxeBar);
        zenithPickaxeInputs.set(5, zenithPickaxeBar);

        zenithPickaxeInputs.set(11, zenithPickaxeBar);
        zenithPickaxeInputs.set(12, zenithPickaxeBar);
        zenithPickaxeInputs.set(13, zenithPickaxeBar);
        zenithPickaxeInputs.set(14, zenithPickaxeBar);
        zenithPickaxeInputs.set(15, zenithPickaxeBar);

        zenithPickaxeInputs.set(19, zenithPickaxeBar);
        zenithPickaxeInputs.set(20, zenithPickaxeBar);
        zenithPickaxeInputs.set(24, zenithPickaxeBar);
        zenithPickaxeInputs.set(25, zenithPickaxeBar);

        zenithPickaxeInputs.set(28, zenithPickaxeBar);
        zenithPickaxeInputs.set(34, zenithPickaxeBar);

        addVoidStationRecipe(pWriter, "zenith_pickaxe_void_station", zenithPickaxeInputs, ModItems.ZENITH_PICKAXE.get(), 1, true);

        // Nova reactor blocks: written directly as void station recipe JSON

        // Nova reactor controller
        NonNullList<Ingredient> reactorControllerInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Controller: the grid is built in layers, each overwriting the previous one, so the order
        // of the steps below decides which item ends up in each slot.
        Ingredient reactorControllerFiller = Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get());
        Ingredient reactorControllerCircuit = Ingredient.m_43929_(ModItems.NOVA_CIRCUIT.get());
        Ingredient reactorControllerGlass = Ingredient.m_43929_(Items.f_151011_);
        Ingredient reactorControllerNetherite = Ingredient.m_43929_(Items.f_42418_);

        // 1. Fill everything with casings
        for (int i = 0; i < 81; i++) {
            // 81 casings first, so any slot not overwritten later stays a casing.
            reactorControllerInputs.set(i, reactorControllerFiller);
        }

        // 2. Glass ring around the inner area
        for (int x = 2; x <= 6; x++) {
            // x is the column and y the row, both 2 to 6, so y * 9 + x walks the 5x5 square around
            // the center; only its edge is written.
            for (int y = 2; y <= 6; y++) {
                // A slot is on the rim when either coordinate is 2 or 6: 25 cells minus the 3x3
                // interior gives 16 rim slots. For example, x = 2, y = 3 gives 29, while x = 4, y
                // = 4 is skipped.
                boolean isRim = (x == 2 || x == 6 || y == 2 || y == 6);
                if (isRim) {
                    reactorControllerInputs.set(y * 9 + x, reactorControllerGlass);
                }
            }
        }

        // 3. Circuits around the center
        reactorControllerInputs.set(31, reactorControllerCircuit);
        // Circuits go on the four slots sharing an edge with the center, inside the rim; the
        // diagonal inner slots 30, 32, 48 and 50 stay casings.
        reactorControllerInputs.set(49, reactorControllerCircuit);
        reactorControllerInputs.set(39, reactorControllerCircuit);
        reactorControllerInputs.set(41, reactorControllerCircuit);

        // Corners: circuits
        reactorControllerInputs.set(0, reactorControllerCircuit);  // Top Left
        reactorControllerInputs.set(8, reactorControllerCircuit);  // Top Right
        reactorControllerInputs.set(72, reactorControllerCircuit); // Bottom Left
        reactorControllerInputs.set(80, reactorControllerCircuit); // Bottom Right

        // Edge centers: netherite
        reactorControllerInputs.set(4, reactorControllerNetherite);  // Top Middle
        reactorControllerInputs.set(76, reactorControllerNetherite); // Bottom Middle
        reactorControllerInputs.set(36, reactorControllerNetherite); // Left Middle
        reactorControllerInputs.set(44, reactorControllerNetherite); // Right Middle

        // The center also takes a circuit, making five circuits in the middle plus four in the
        // grid corners.
        reactorControllerInputs.set(40, reactorControllerCircuit);

        // These four reactor recipes write their JSON inline instead of calling
        // addVoidStationRecipe, so a change to the JSON format there must be repeated here.
        ResourceLocation controllerId = new ResourceLocation("chaosmod", "nova_reactor_controller_void_station");
        // The anonymous recipe captures reactorControllerInputs. Java allows this because the
        // local is never reassigned, and the list is read when the JSON member runs rather than
        // copied now.
        pWriter.accept(new FinishedRecipe() {
            @Override
            public void m_7917_(JsonObject json) {
                // Same layout that addVoidStationRecipe writes: the type string, then the
                // ingredients array, then an output object.
                json.addProperty("type", "chaosmod:void_station");
                JsonArray ingredients = new JsonArray();
                // One JSON element per slot in list order, so an element's position in the array
                // is its slot index, and unset slots are written too.
                for (Ingredient ing : reactorControllerInputs) ingredients.add(ing.m_43942_());
                json.add("ingredients", ingredients);
                JsonObject result = new JsonObject();
                // The output key comes from the block registry rather than the item registry, with
                // a fixed count of 1.
                result.addProperty("item", ForgeRegistries.BLOCKS.getKey(ModBlocks.NOVA_REACTOR_CONTROLLER.get()).toString());
                result.addProperty("count", 1);
                json.add("output", result);
            }
            @Override public ResourceLocation m_6445_() { return controllerId; }
            // The same serializer instance that addVoidStationRecipe reports.
            @Override public RecipeSerializer<?> m_6637_() { return VoidStationRecipe.Serializer.INSTANCE; }
            // The JsonObject member and the second ResourceLocation member return null, as in
            // addVoidStationRecipe.
            @Override public JsonObject m_5860_() { return null; }
            @Override public ResourceLocation m_6448_() { return null; }
        });

        // Nova reactor energy port
        NonNullList<Ingredient> reactorEnergyPortInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Energy port: same layering as the controller, with a different rim item, capacitors in
        // place of the middle circuits and a battery block in the center.
        Ingredient reactorEnergyPortFiller = Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get());
        Ingredient reactorEnergyPortCenter = Ingredient.m_43929_(ModBlocks.DARKLIGHT_BATTERY.get());
        Ingredient reactorEnergyPortCapacitor = Ingredient.m_43929_(ModItems.NOVA_CAPACITOR.get());
        Ingredient reactorEnergyPortObsidian = Ingredient.m_43929_(Items.f_41999_);
        Ingredient reactorEnergyPortCircuit = Ingredient.m_43929_(ModItems.NOVA_CIRCUIT.get());
        Ingredient reactorEnergyPortNetherite = Ingredient.m_43929_(Items.f_42418_);

        // 1. Fill everything with casings
        for (int i = 0; i < 81; i++) reactorEnergyPortInputs.set(i, reactorEnergyPortFiller);

        // Obsidian ring around the inner area
        for (int x = 2; x <= 6; x++) {
            for (int y = 2; y <= 6; y++) {
                boolean isRim = (x == 2 || x == 6 || y == 2 || y == 6);
                // Same rim test as the controller: 16 slots around the center square, here taking
                // a vanilla block.
                if (isRim) reactorEnergyPortInputs.set(y * 9 + x, reactorEnergyPortObsidian);
            }
        }

        // 2. Nova capacitors around the center
        reactorEnergyPortInputs.set(31, reactorEnergyPortCapacitor);
        reactorEnergyPortInputs.set(49, reactorEnergyPortCapacitor);
        reactorEnergyPortInputs.set(39, reactorEnergyPortCapacitor);
        reactorEnergyPortInputs.set(41, reactorEnergyPortCapacitor);

        // 3. Corners: Nova Circuits
        reactorEnergyPortInputs.set(0, reactorEnergyPortCircuit);
        reactorEnergyPortInputs.set(8, reactorEnergyPortCircuit);
        reactorEnergyPortInputs.set(72, reactorEnergyPortCircuit);
        reactorEnergyPortInputs.set(80, reactorEnergyPortCircuit);

        // 4. Netherite on edge centers
        reactorEnergyPortInputs.set(4, reactorEnergyPortNetherite);
        reactorEnergyPortInputs.set(76, reactorEnergyPortNetherite);
        reactorEnergyPortInputs.set(36, reactorEnergyPortNetherite);
        reactorEnergyPortInputs.set(44, reactorEnergyPortNetherite);

        // 5. Center: Darklight Battery
        reactorEnergyPortInputs.set(40, reactorEnergyPortCenter);

        // Written as chaosmod:nova_reactor_energy_port_void_station, with the same inline JSON
        // shape as the controller.
        ResourceLocation energyPortId = new ResourceLocation("chaosmod", "nova_reactor_energy_port_void_station");
        pWriter.accept(new FinishedRecipe() {
            @Override
            public void m_7917_(JsonObject json) {
                json.addProperty("type", "chaosmod:void_station");
                JsonArray ingredients = new JsonArray();
                for (Ingredient ing : reactorEnergyPortInputs) ingredients.add(ing.m_43942_());
                json.add("ingredients", ingredients);
                JsonObject result = new JsonObject();
                result.addProperty("item", ForgeRegistries.BLOCKS.getKey(ModBlocks.NOVA_REACTOR_ENERGY_PORT.get()).toString());
                result.addProperty("count", 1);
                json.add("output", result);
            }
            @Override public ResourceLocation m_6445_() { return energyPortId; }
            @Override public RecipeSerializer<?> m_6637_() { return VoidStationRecipe.Serializer.INSTANCE; }
            @Override public JsonObject m_5860_() { return null; }
            @Override public ResourceLocation m_6448_() { return null; }
        });

        // Nova reactor item port
        NonNullList<Ingredient> reactorItemPortInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Item port: casing filler, a vanilla block on the rim, four copies of another vanilla
        // item around the center, circuits in the corners and a casing in the center.
        Ingredient reactorItemPortFiller = Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get());
        // The center ingredient is also a machine casing, so after the last step slot 40 holds the
        // same item the filler put there.
        Ingredient reactorItemPortCenter = Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get());
        Ingredient reactorItemPortHopper = Ingredient.m_43929_(Items.f_42155_);
        Ingredient reactorItemPortObsidian = Ingredient.m_43929_(Items.f_41999_);
        Ingredient reactorItemPortCircuit = Ingredient.m_43929_(ModItems.NOVA_CIRCUIT.get());
        Ingredient reactorItemPortNetherite = Ingredient.m_43929_(Items.f_42418_);

        // 1. Casings everywhere, obsidian ring around the inner area
        for (int i = 0; i < 81; i++) reactorItemPortInputs.set(i, reactorItemPortFiller);

        for (int x = 2; x <= 6; x++) {
            for (int y = 2; y <= 6; y++) {
                boolean isRim = (x == 2 || x == 6 || y == 2 || y == 6);
                if (isRim) reactorItemPortInputs.set(y * 9 + x, reactorItemPortObsidian);
            }
        }

        // 2. Hoppers around the center
        reactorItemPortInputs.set(31, reactorItemPortHopper);
        reactorItemPortInputs.set(49, reactorItemPortHopper);
        reactorItemPortInputs.set(39, reactorItemPortHopper);
        reactorItemPortInputs.set(41, reactorItemPortHopper);

        // 3. Corners: Circuits
        reactorItemPortInputs.set(0, reactorItemPortCircuit);
        reactorItemPortInputs.set(8, reactorItemPortCircuit);
        reactorItemPortInputs.set(72, reactorItemPortCircuit);
        reactorItemPortInputs.set(80, reactorItemPortCircuit);

        // 4. Netherite on edge centers
        reactorItemPortInputs.set(4, reactorItemPortNetherite);
        reactorItemPortInputs.set(76, reactorItemPortNetherite);
        reactorItemPortInputs.set(36, reactorItemPortNetherite);
        reactorItemPortInputs.set(44, reactorItemPortNetherite);

        // 5. Center: Casing
        reactorItemPortInputs.set(40, reactorItemPortCenter);

        ResourceLocation itemPortId = new ResourceLocation("chaosmod", "nova_reactor_item_port_void_station");
        pWriter.accept(new FinishedRecipe() {
            @Override
            public void m_7917_(JsonObject json) {
                json.addProperty("type", "chaosmod:void_station");
                JsonArray ingredients = new JsonArray();
                for (Ingredient ing : reactorItemPortInputs) ingredients.add(ing.m_43942_());
                json.add("ingredients", ingredients);
                JsonObject result = new JsonObject();
                result.addProperty("item", ForgeRegistries.BLOCKS.getKey(ModBlocks.NOVA_REACTOR_ITEM_PORT.get()).toString());
                result.addProperty("count", 1);
                json.add("output", result);
            }
            @Override public ResourceLocation m_6445_() { return itemPortId; }
            @Override public RecipeSerializer<?> m_6637_() { return VoidStationRecipe.Serializer.INSTANCE; }
            @Override public JsonObject m_5860_() { return null; }
            @Override public ResourceLocation m_6448_() { return null; }
        });

        // Nova reactor core
        NonNullList<Ingredient> reactorCoreInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Reactor core: casing base, then a nova bar border, a wire cross, a capacitor block,
        // fragment corners and the blackhole, with each step overwriting the last.
        Ingredient reactorCoreFiller = Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get());
        // The blackhole produced earlier is the single center item.
        Ingredient reactorCoreCenter = Ingredient.m_43929_(ModItems.BLACKHOLE.get());
        Ingredient reactorCoreFragment = Ingredient.m_43929_(ModItems.NOVA_FRAGMENT.get());
        Ingredient reactorCoreCapacitor = Ingredient.m_43929_(ModItems.NOVA_CAPACITOR.get());
        Ingredient reactorCoreBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient reactorCoreWire = Ingredient.m_43929_(ModItems.NOVA_WIRE.get());

        // 1. Base: Fill everything with machine casings
        for (int i = 0; i < 81; i++) reactorCoreInputs.set(i, reactorCoreFiller);

        // 2. Nova Bars on the border
        for (int i = 0; i < 9; i++) {
            // For i from 0 to 8, these four writes cover row 0, row 8, column 0 and column 8. The
            // corners are written twice with the same bar, which changes nothing.
            reactorCoreInputs.set(i, reactorCoreBar);                   // Top
            reactorCoreInputs.set(72 + i, reactorCoreBar);              // Bottom
            reactorCoreInputs.set(i * 9, reactorCoreBar);               // Left
            reactorCoreInputs.set(i * 9 + 8, reactorCoreBar);           // Right
        }

        // 3. Nova Wires through the middle row and column
        for (int i = 1; i < 8; i++) {
            // For i from 1 to 7, 36 + i walks row 4 columns 1 to 7 and i * 9 + 4 walks column 4
            // rows 1 to 7; both pass slot 40 at i = 4.
            reactorCoreInputs.set(36 + i, reactorCoreWire);            // Middle Row
            reactorCoreInputs.set(i * 9 + 4, reactorCoreWire);         // Middle Column
        }

        // 4. The inner 3x3 is filled with Nova Capacitors
        for (int x = 3; x <= 5; x++) {
            // x and y from 3 to 5 cover the 3x3 around the center and overwrite the five wire
            // slots inside it: 31, 39, 40, 41 and 49.
            for (int y = 3; y <= 5; y++) {
                reactorCoreInputs.set(y * 9 + x, reactorCoreCapacitor);
            }
        }

        // 5. Four corners: Nova Fragment
        reactorCoreInputs.set(0, reactorCoreFragment);          // Top left
        // The corners are set after the border loop, which had put bars there; writing them first
        // would let the loop replace them.
        reactorCoreInputs.set(8, reactorCoreFragment);            // Top right
        reactorCoreInputs.set(72, reactorCoreFragment);         // Bottom left
        reactorCoreInputs.set(80, reactorCoreFragment);           // Bottom right

        // 6. Center: Blackhole
        reactorCoreInputs.set(40, reactorCoreCenter);

        // After all steps, casings remain in the slots of rows 1 to 3 and 5 to 7, at columns 1 to
        // 3 and 5 to 7, that the capacitor block does not reach, for example slot 10.
        ResourceLocation coreId = new ResourceLocation("chaosmod", "nova_reactor_core_void_station");
        pWriter.accept(new FinishedRecipe() {
            @Override
            public void m_7917_(JsonObject json) {
                json.addProperty("type", "chaosmod:void_station");
                JsonArray ingredients = new JsonArray();
                for (Ingredient ing : reactorCoreInputs) ingredients.add(ing.m_43942_());
                json.add("ingredients", ingredients);
                JsonObject result = new JsonObject();
                result.addProperty("item", ForgeRegistries.BLOCKS.getKey(ModBlocks.NOVA_REACTOR_CORE.get()).toString());
                result.addProperty("count", 1);
                json.add("output", result);
            }
            @Override public ResourceLocation m_6445_() { return coreId; }
            @Override public RecipeSerializer<?> m_6637_() { return VoidStationRecipe.Serializer.INSTANCE; }
            @Override public JsonObject m_5860_() { return null; }
            @Override public ResourceLocation m_6448_() { return null; }
        });

        // Center accelerator rod
        NonNullList<Ingredient> centerAcceleratorRodInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Center accelerator rod: nothing fills the grid first, so slots not listed stay at the
        // fill value.
        Ingredient rodNovaBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient rodZenithBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        Ingredient rodZenithCapacitor = Ingredient.m_43929_(ModItems.ZENITH_CAPACITOR.get());

        // Nova bars forming the rod column
        int[] rodNovaIndices = {3, 4, 5, 12, 13, 14, 21, 23, 30, 31, 32, 39, 41, 48, 49, 50, 57, 59, 66, 67, 68, 75, 76, 77};
        // 24 nova bars fill columns 3 to 5 on every row, except the centers of rows 2, 4 and 6,
        // which the capacitors take.
        for (int i : rodNovaIndices) {
            centerAcceleratorRodInputs.set(i, rodNovaBar);
        }

        // Zenith bars at the sides
        int[] rodZenithIndices = {11, 15, 29, 33, 47, 51, 65, 69};
        // Zenith bars at columns 2 and 6 on rows 1, 3, 5 and 7, the odd rows.
        for (int i : rodZenithIndices) {
            centerAcceleratorRodInputs.set(i, rodZenithBar);
        }

        // Zenith capacitors down the middle
        centerAcceleratorRodInputs.set(22, rodZenithCapacitor);
        // Capacitors at column 4, rows 2, 4 and 6; 35 slots are filled, all within columns 2 to 6.
        centerAcceleratorRodInputs.set(40, rodZenithCapacitor);
        centerAcceleratorRodInputs.set(58, rodZenithCapacitor);

        // The stack is made from the block, and the value m_41720_ reads back from it is passed as
        // the output.
        ItemStack centerAcceleratorRodOutput = new ItemStack(ModBlocks.CENTER_ACCELERATOR_ROD.get());
        addVoidStationRecipe(pWriter, "center_accelerator_rod_void_station", centerAcceleratorRodInputs, centerAcceleratorRodOutput.m_41720_(), 1, true);

        // Zenith accelerator input port
        NonNullList<Ingredient> acceleratorInputInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Input port: every slot is written explicitly, row by row, so no slot keeps the fill
        // value.
        Ingredient inputCasing = Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get());
        Ingredient inputZenithBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        Ingredient inputNovaBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient inputCircuit = Ingredient.m_43929_(ModItems.ZENITH_CIRCUIT.get());

        // Row 0
        acceleratorInputInputs.set(0, inputCasing);
        // Row 0: three casings at each end, with three zenith bars in columns 3 to 5.
        acceleratorInputInputs.set(1, inputCasing);
        acceleratorInputInputs.set(2, inputCasing);
        acceleratorInputInputs.set(3, inputZenithBar);
        acceleratorInputInputs.set(4, inputZenithBar);
        acceleratorInputInputs.set(5, inputZenithBar);
        acceleratorInputInputs.set(6, inputCasing);
        acceleratorInputInputs.set(7, inputCasing);
        acceleratorInputInputs.set(8, inputCasing);

        // Row 1
        acceleratorInputInputs.set(9, inputCasing);
        // Row 1: casing, two nova bars, three zenith bars, two nova bars, casing.
        acceleratorInputInputs.set(10, inputNovaBar);
        acceleratorInputInputs.set(11, inputNovaBar);
        acceleratorInputInputs.set(12, inputZenithBar);
        acceleratorInputInputs.set(13, inputZenithBar);
        acceleratorInputInputs.set(14, inputZenithBar);
        acceleratorInputInputs.set(15, inputNovaBar);
        acceleratorInputInputs.set(16, inputNovaBar);
        acceleratorInputInputs.set(17, inputCasing);

        // Row 2
        acceleratorInputInputs.set(18, inputCasing);
        // Row 2 adds circuits at columns 2 and 6, between the nova bars and the zenith middle.
        acceleratorInputInputs.set(19, inputNovaBar);
        acceleratorInputInputs.set(20, inputCircuit);
        acceleratorInputInputs.set(21, inputZenithBar);
        acceleratorInputInputs.set(22, inputZenithBar);
        acceleratorInputInputs.set(23, inputZenithBar);
        acceleratorInputInputs.set(24, inputCircuit);
        acceleratorInputInputs.set(25, inputNovaBar);
        acceleratorInputInputs.set(26, inputCasing);

        // Rows 3-5: Zenith bars
        for (int i = 27; i <= 35; i++) {
            // Rows 3 to 5, slots 27 to 53, are solid zenith bars across the full width.
            acceleratorInputInputs.set(i, inputZenithBar);
        }
        for (int i = 36; i <= 44; i++) {
            acceleratorInputInputs.set(i, inputZenithBar);
        }
        for (int i = 45; i <= 53; i++) {
            acceleratorInputInputs.set(i, inputZenithBar);
        }

        // Row 6
        acceleratorInputInputs.set(54, inputCasing);
        // Row 6: casing, nova bar, five circuits across columns 2 to 6, nova bar, casing.
        acceleratorInputInputs.set(55, inputNovaBar);
        acceleratorInputInputs.set(56, inputCircuit);
        acceleratorInputInputs.set(57, inputCircuit);
        acceleratorInputInputs.set(58, inputCircuit);
        acceleratorInputInputs.set(59, inputCircuit);
        acceleratorInputInputs.set(60, inputCircuit);
        acceleratorInputInputs.set(61, inputNovaBar);
        acceleratorInputInputs.set(62, inputCasing);

        // Row 7
        for (int i = 64; i <= 70; i++) {
            // Row 7: nova bars across columns 1 to 7. The two casings at 63 and 71 are set after
            // the loop, which does not touch them.
            acceleratorInputInputs.set(i, inputNovaBar);
        }
        acceleratorInputInputs.set(63, inputCasing);
        acceleratorInputInputs.set(71, inputCasing);

        // Row 8
        for (int i = 72; i <= 80; i++) {
            // Row 8 is all casings.
            acceleratorInputInputs.set(i, inputCasing);
        }

        // Written as chaosmod:zenith_accelerator_input_void_station.
        ItemStack acceleratorInputOutput = new ItemStack(ModBlocks.ZENITH_ACCELERATOR_INPUT.get());
        addVoidStationRecipe(pWriter, "zenith_accelerator_input_void_station", acceleratorInputInputs, acceleratorInputOutput.m_41720_(), 1, true);

        // Zenith accelerator curve
        NonNullList<Ingredient> acceleratorCurveInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Curve: also fully specified. Rows 0 to 2 and 6 to 8 match the input port; only rows 3 to
        // 5 differ.
        Ingredient curveCasing = Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get());
        Ingredient curveZenithBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        Ingredient curveNovaBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient curveCircuit = Ingredient.m_43929_(ModItems.ZENITH_CIRCUIT.get());

        // Rows 0-2
        acceleratorCurveInputs.set(0, curveCasing);
        acceleratorCurveInputs.set(1, curveCasing);
        acceleratorCurveInputs.set(2, curveCasing);
        acceleratorCurveInputs.set(3, curveZenithBar);
        acceleratorCurveInputs.set(4, curveZenithBar);
        acceleratorCurveInputs.set(5, curveZenithBar);
        acceleratorCurveInputs.set(6, curveCasing);
        acceleratorCurveInputs.set(7, curveCasing);
        acceleratorCurveInputs.set(8, curveCasing);

        acceleratorCurveInputs.set(9, curveCasing);
        acceleratorCurveInputs.set(10, curveNovaBar);
        acceleratorCurveInputs.set(11, curveNovaBar);
        acceleratorCurveInputs.set(12, curveZenithBar);
        acceleratorCurveInputs.set(13, curveZenithBar);
        acceleratorCurveInputs.set(14, curveZenithBar);
        acceleratorCurveInputs.set(15, curveNovaBar);
        acceleratorCurveInputs.set(16, curveNovaBar);
        acceleratorCurveInputs.set(17, curveCasing);

        acceleratorCurveInputs.set(18, curveCasing);
        acceleratorCurveInputs.set(19, curveNovaBar);
        acceleratorCurveInputs.set(20, curveCircuit);
        acceleratorCurveInputs.set(21, curveZenithBar);
        acceleratorCurveInputs.set(22, curveZenithBar);
        acceleratorCurveInputs.set(23, curveZenithBar);
        acceleratorCurveInputs.set(24, curveCircuit);
        acceleratorCurveInputs.set(25, curveNovaBar);
        acceleratorCurveInputs.set(26, curveCasing);

        // Row 3
        acceleratorCurveInputs.set(27, curveCasing);
        // Rows 3 to 5 each run casing, nova bar, circuit, then six zenith bars to the right edge,
        // so the zenith band reaches only the right side.
        acceleratorCurveInputs.set(28, curveNovaBar);
        acceleratorCurveInputs.set(29, curveCircuit);
        acceleratorCurveInputs.set(30, curveZenithBar);
        acceleratorCurveInputs.set(31, curveZenithBar);
        acceleratorCurveInputs.set(32, curveZenithBar);
        acceleratorCurveInputs.set(33, curveZenithBar);
        acceleratorCurveInputs.set(34, curveZenithBar);
        acceleratorCurveInputs.set(35, curveZenithBar);

        // Row 4
        acceleratorCurveInputs.set(36, curveCasing);
        acceleratorCurveInputs.set(37, curveNovaBar);
        acceleratorCurveInputs.set(38, curveCircuit);
        acceleratorCurveInputs.set(39, curveZenithBar);
        acceleratorCurveInputs.set(40, curveZenithBar);
        acceleratorCurveInputs.set(41, curveZenithBar);
        acceleratorCurveInputs.set(42, curveZenithBar);
        acceleratorCurveInputs.set(43, curveZenithBar);
        acceleratorCurveInputs.set(44, curveZenithBar);

        // Row 5
        acceleratorCurveInputs.set(45, curveCasing);
        acceleratorCurveInputs.set(46, curveNovaBar);
        acceleratorCurveInputs.set(47, curveCircuit);
        acceleratorCurveInputs.set(48, curveZenithBar);
        acceleratorCurveInputs.set(49, curveZenithBar);
        acceleratorCurveInputs.set(50, curveZenithBar);
        acceleratorCurveInputs.set(51, curveZenithBar);
        acceleratorCurveInputs.set(52, curveZenithBar);
        acceleratorCurveInputs.set(53, curveZenithBar);

        // Row 6
        acceleratorCurveInputs.set(54, curveCasing);
        acceleratorCurveInputs.set(55, curveNovaBar);
        acceleratorCurveInputs.set(56, curveCircuit);
        acceleratorCurveInputs.set(57, curveCircuit);
        acceleratorCurveInputs.set(58, curveCircuit);
        acceleratorCurveInputs.set(59, curveCircuit);
        acceleratorCurveInputs.set(60, curveCircuit);
        acceleratorCurveInputs.set(61, curveNovaBar);
        acceleratorCurveInputs.set(62, curveCasing);

        // Rows 7-8
        acceleratorCurveInputs.set(63, curveCasing);
        acceleratorCurveInputs.set(64, curveNovaBar);
        acceleratorCurveInputs.set(65, curveNovaBar);
        acceleratorCurveInputs.set(66, curveNovaBar);
        acceleratorCurveInputs.set(67, curveNovaBar);
        acceleratorCurveInputs.set(68, curveNovaBar);
        acceleratorCurveInputs.set(69, curveNovaBar);
        acceleratorCurveInputs.set(70, curveNovaBar);
        acceleratorCurveInputs.set(71, curveCasing);

        // Row 8 is all casings, bringing the total to 81 slots set.
        for (int i = 72; i <= 80; i++) {
            acceleratorCurveInputs.set(i, curveCasing);
        }

        ItemStack acceleratorCurveOutput = new ItemStack(ModBlocks.ZENITH_ACCELERATOR_CURVE.get());
        addVoidStationRecipe(pWriter, "zenith_accelerator_curve_void_station", acceleratorCurveInputs, acceleratorCurveOutput.m_41720_(), 1, true);

        // Zenith accelerator
        NonNullList<Ingredient> acceleratorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);

        // Zenith accelerator: built in six steps that do not overlap and together cover all 81
        // slots.
        Ingredient accelCasing = Ingredient.m_43929_(ModBlocks.MACHINE_CASING.get());
        Ingredient accelZenithBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        Ingredient accelNovaBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient accelCircuit = Ingredient.m_43929_(ModItems.ZENITH_CIRCUIT.get());

        // 1. Casing in the top and bottom corners
        int[] accelCasingIds = {0, 1, 2, 6, 7, 8, 72, 73, 74, 78, 79, 80};
        // Casings on rows 0 and 8 at columns 0 to 2 and 6 to 8.
        for (int i : accelCasingIds) acceleratorInputs.set(i, accelCasing);

        // 2. Zenith bars in the top and bottom middle
        int[] accelBeamPipeIds = {3, 4, 5, 75, 76, 77};
        // Zenith bars on rows 0 and 8 at columns 3 to 5, continuing the zenith column.
        for (int i : accelBeamPipeIds) acceleratorInputs.set(i, accelZenithBar);

        // 3. Casing on the side walls of rows 1-7
        for (int row = 1; row <= 7; row++) {
            // row * 9 is column 0 and row * 9 + 8 is column 8 of rows 1 to 7; for example, row 4
            // gives 36 and 44.
            acceleratorInputs.set(row * 9, accelCasing);
            acceleratorInputs.set(row * 9 + 8, accelCasing);
        }

        // 4. Zenith bar column through rows 1-7
        for (int row = 1; row <= 7; row++) {
            // Columns 3 to 5 of rows 1 to 7, so together with rows 0 and 8 the zenith band spans
            // the full height.
            acceleratorInputs.set(row * 9 + 3, accelZenithBar);
            acceleratorInputs.set(row * 9 + 4, accelZenithBar);
            acceleratorInputs.set(row * 9 + 5, accelZenithBar);
        }

        // 5. Nova bars on the inner corners
        int[] magneticRibs = {10, 11, 15, 16, 64, 65, 69, 70};
        // Nova bars at columns 1, 2, 6 and 7 of rows 1 and 7.
        for (int i : magneticRibs) acceleratorInputs.set(i, accelNovaBar);

        // 6. Nova bars and circuits on both sides of rows 2-6
        for (int row = 2; row <= 6; row++) {
            // Rows 2 to 6 get nova bars in columns 1 and 7 and circuits in columns 2 and 6; for
            // example, row 4 gives 37, 38, 42 and 43.
            acceleratorInputs.set(row * 9 + 1, accelNovaBar);
            acceleratorInputs.set(row * 9 + 2, accelCircuit);
            acceleratorInputs.set(row * 9 + 6, accelCircuit);
            acceleratorInputs.set(row * 9 + 7, accelNovaBar);
        }

        ItemStack acceleratorOutput = new ItemStack(ModBlocks.ZENITH_ACCELERATOR.get());
        addVoidStationRecipe(pWriter, "zenith_accelerator_void_station", acceleratorInputs, acceleratorOutput.m_41720_(), 1, true);

        // Extractors: bar frame, wires and circuits, previous extractor in the center
        NonNullList<Ingredient> voidExtractorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Void extractor: bars, circuits and wires fill every slot but the center, which takes the
        // basic extractor block.
        Ingredient voidExtractorBar = Ingredient.m_43929_(ModItems.VOID_BAR.get());
        Ingredient voidExtractorCircuit = Ingredient.m_43929_(ModItems.VOID_CIRCUIT.get());
        Ingredient voidExtractorWire = Ingredient.m_43929_(ModItems.VOID_WIRE.get());
        Ingredient voidExtractorPrevious = Ingredient.m_43929_(ModBlocks.BASIC_EXTRACTOR.get());
        // 48 bars: the 32-slot outer border plus the full 16-slot 5x5 ring.
        int[] voidExtractorBarIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 20, 21, 22, 23, 24, 26, 27, 29, 33, 35, 36, 38, 42,
                44, 45, 47, 51, 53, 54, 56, 57, 58, 59, 60, 62, 63, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80};
        // 16 wires: the 7x7 ring's corners and the slots next to them (10, 11, 15, 16, 19, 25 and
        // their mirrors below), plus the four slots touching the center.
        int[] voidExtractorWireIndices = {10, 11, 15, 16, 19, 25, 31, 39, 41, 49, 55, 61, 64, 65, 69, 70};
        // 16 circuits: the middles of the 7x7 ring's sides (12 to 14, 28, 37, 46 and their
        // mirrors), plus the four diagonal neighbours of the center, 30, 32, 48 and 50.
        int[] voidExtractorCircuitIndices = {12, 13, 14, 28, 30, 32, 34, 37, 43, 46, 48, 50, 52, 66, 67, 68};
        // The three lists are disjoint, so loop order does not matter; with the center they fill
        // 48 + 16 + 16 + 1 = 81 slots.
        for (int i : voidExtractorBarIndices) {
            voidExtractorInputs.set(i, voidExtractorBar);
        }
        for (int i : voidExtractorCircuitIndices) {
            voidExtractorInputs.set(i, voidExtractorCircuit);
        }
        for (int i : voidExtractorWireIndices) {
            voidExtractorInputs.set(i, voidExtractorWire);
        }
        voidExtractorInputs.set(40, voidExtractorPrevious);
        ItemStack void_extractor_output = new ItemStack(ModBlocks.VOID_STATION.get());
        // The output is the void extractor block, and the recipe name ends in _void_station like
        // the others.
        addVoidStationRecipe(pWriter, "void_extractor_void_station", voidExtractorInputs, ModBlocks.VOID_EXTRACTOR.get(), 1, true);

        NonNullList<Ingredient> darklightExtractorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient darklightExtractorBar = Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());
        Ingredient darklightExtractorCircuit = Ingredient.m_43929_(ModItems.DARKLIGHT_CIRCUIT.get());
        Ingredient darklightExtractorWire = Ingredient.m_43929_(ModItems.DARKLIGHT_WIRE.get());
        // Darklight extractor: same slot lists with darklight parts around the void extractor.
        Ingredient darklightExtractorPrevious = Ingredient.m_43929_(ModBlocks.VOID_EXTRACTOR.get());
        int[] darklightExtractorBarIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 20, 21, 22, 23, 24, 26, 27, 29, 33, 35, 36, 38, 42,
                44, 45, 47, 51, 53, 54, 56, 57, 58, 59, 60, 62, 63, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80};
        int[] darklightExtractorWireIndices = {10, 11, 15, 16, 19, 25, 31, 39, 41, 49, 55, 61, 64, 65, 69, 70};
        int[] darklightExtractorCircuitIndices = {12, 13, 14, 28, 30, 32, 34, 37, 43, 46, 48, 50, 52, 66, 67, 68};
        for (int i : darklightExtractorBarIndices) {
            darklightExtractorInputs.set(i, darklightExtractorBar);
        }
        for (int i : darklightExtractorCircuitIndices) {
            darklightExtractorInputs.set(i, darklightExtractorCircuit);
        }
        for (int i : darklightExtractorWireIndices) {
            darklightExtractorInputs.set(i, darklightExtractorWire);
        }
        darklightExtractorInputs.set(40, darklightExtractorPrevious);
        ItemStack darklight_extractor_output = new ItemStack(ModBlocks.VOID_STATION.get());
        addVoidStationRecipe(pWriter, "darklight_extractor_void_station", darklightExtractorInputs, ModBlocks.DARKLIGHT_EXTRACTOR.get(), 1, true);

        NonNullList<Ingredient> novaExtractorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient novaExtractorBar = Ingredient.m_43929_(ModItems.NOVA_BAR.get());
        Ingredient novaExtractorCircuit = Ingredient.m_43929_(ModItems.NOVA_CIRCUIT.get());
        Ingredient novaExtractorWire = Ingredient.m_43929_(ModItems.NOVA_WIRE.get());
        // Nova extractor: nova parts around the darklight extractor.
        Ingredient novaExtractorPrevious = Ingredient.m_43929_(ModBlocks.DARKLIGHT_EXTRACTOR.get());
        int[] novaExtractorBarIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 20, 21, 22, 23, 24, 26, 27, 29, 33, 35, 36, 38, 42,
                44, 45, 47, 51, 53, 54, 56, 57, 58, 59, 60, 62, 63, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80};
        int[] novaExtractorWireIndices = {10, 11, 15, 16, 19, 25, 31, 39, 41, 49, 55, 61, 64, 65, 69, 70};
        int[] novaExtractorCircuitIndices = {12, 13, 14, 28, 30, 32, 34, 37, 43, 46, 48, 50, 52, 66, 67, 68};
        for (int i : novaExtractorBarIndices) {
            novaExtractorInputs.set(i, novaExtractorBar);
        }
        for (int i : novaExtractorCircuitIndices) {
            novaExtractorInputs.set(i, novaExtractorCircuit);
        }
        for (int i : novaExtractorWireIndices) {
            novaExtractorInputs.set(i, novaExtractorWire);
        }
        novaExtractorInputs.set(40, novaExtractorPrevious);
        ItemStack nova_extractor_output = new ItemStack(ModBlocks.VOID_STATION.get());
        addVoidStationRecipe(pWriter, "nova_extractor_void_station", novaExtractorInputs, ModBlocks.NOVA_EXTRACTOR.get(), 1, true);

        NonNullList<Ingredient> zenithExtractorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient zenithExtractorBar = Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
        Ingredient zenithExtractorCircuit = Ingredient.m_43929_(ModItems.ZENITH_CIRCUIT.get());
        Ingredient zenithExtractorWire = Ingredient.m_43929_(ModItems.ZENITH_WIRE.get());
        // Zenith extractor: zenith parts around the nova extractor.
        Ingredient zenithExtractorPrevious = Ingredient.m_43929_(ModBlocks.NOVA_EXTRACTOR.get());
        int[] zenithExtractorBarIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 20, 21, 22, 23, 24, 26, 27, 29, 33, 35, 36, 38, 42,
                44, 45, 47, 51, 53, 54, 56, 57, 58, 59, 60, 62, 63, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80};
        int[] zenithExtractorWireIndices = {10, 11, 15, 16, 19, 25, 31, 39, 41, 49, 55, 61, 64, 65, 69, 70};
        int[] zenithExtractorCircuitIndices = {12, 13, 14, 28, 30, 32, 34, 37, 43, 46, 48, 50, 52, 66, 67, 68};
        for (int i : zenithExtractorBarIndices) {
            zenithExtractorInputs.set(i, zenithExtractorBar);
        }
        for (int i : zenithExtractorCircuitIndices) {
            zenithExtractorInputs.set(i, zenithExtractorCircuit);
        }
        for (int i : zenithExtractorWireIndices) {
            zenithExtractorInputs.set(i, zenithExtractorWire);
        }
        zenithExtractorInputs.set(40, zenithExtractorPrevious);
        ItemStack zenith_extractor_output = new ItemStack(ModBlocks.VOID_STATION.get());
        addVoidStationRecipe(pWriter, "zenith_extractor_void_station", zenithExtractorInputs, ModBlocks.ZENITH_EXTRACTOR.get(), 1, true);

        NonNullList<Ingredient> chaoticExtractorInputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        Ingredient chaoticExtractorBar = Ingredient.m_43929_(ModItems.CHAOS_BAR.get());
        Ingredient chaoticExtractorCircuit = Ingredient.m_43929_(ModItems.CHAOS_CIRCUIT.get());
        Ingredient chaoticExtractorWire = Ingredient.m_43929_(ModItems.CHAOS_WIRE.get());
        // Chaotic extractor: chaos parts around the zenith extractor, the last extractor tier.
        Ingredient chaoticExtractorPrevious = Ingredient.m_43929_(ModBlocks.ZENITH_EXTRACTOR.get());
        int[] chaoticExtractorBarIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 20, 21, 22, 23, 24, 26, 27, 29, 33, 35, 36, 38, 42,
                44, 45, 47, 51, 53, 54, 56, 57, 58, 59, 60, 62, 63, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80};
        int[] chaoticExtractorWireIndices = {10, 11, 15, 16, 19, 25, 31, 39, 41, 49, 55, 61, 64, 65, 69, 70};
        int[] chaoticExtractorCircuitIndices = {12, 13, 14, 28, 30, 32, 34, 37, 43, 46, 48, 50, 52, 66, 67, 68};
        for (int i : chaoticExtractorBarIndices) {
            chaoticExtractorInputs.set(i, chaoticExtractorBar);
        }
        for (int i : chaoticExtractorCircuitIndices) {
            chaoticExtractorInputs.set(i, chaoticExtractorCircuit);
        }
        for (int i : chaoticExtractorWireIndices) {
            chaoticExtractorInputs.set(i, chaoticExtractorWire);
        }
        chaoticExtractorInputs.set(40, chaoticExtractorPrevious);
        ItemStack chaotic_extractor_output = new ItemStack(ModBlocks.VOID_STATION.get());
        addVoidStationRecipe(pWriter, "chaotic_extractor_void_station", chaoticExtractorInputs, ModBlocks.CHAOTIC_EXTRACTOR.get(), 1, true);
    }

    /**
     * Writes three shaped recipes and three grid recipes. The grid ones share one key map, and a
     * letter a pattern does not use is simply never looked up.
     */
    private void riftRecipes(Consumer<FinishedRecipe> writer) {
        // Stable orb: eight stable particles around one unstable particle.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.STABLE_ORB.get())
                .m_126130_("SSS").m_126130_("SUS").m_126130_("SSS")
                .m_126127_('S', ModItems.STABLE_PARTICLE.get())
                .m_126127_('U', ModItems.UNSTABLE_PARTICLE.get())
                .m_126132_("has_unstable_particle", m_125977_(ModItems.UNSTABLE_PARTICLE.get()))
                .m_176498_(writer);
        // Machine controller: darklight bars with a circuit in the top middle, the G item on both
        // sides of the configurator in the center, and a full bar row underneath.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModBlocks.MACHINE_CONTROLLER.get())
                .m_126130_("DCD").m_126130_("GFG").m_126130_("DDD")
                .m_126127_('D', ModItems.DARKLIGHT_BAR.get())
                .m_126127_('C', ModItems.DARKLIGHT_CIRCUIT.get())
                .m_126127_('G', Items.f_151011_)
                .m_126127_('F', ModItems.CONFIGURATOR.get())
                .m_126132_("has_configurator", m_125977_(ModItems.CONFIGURATOR.get()))
                .m_176498_(writer);
        // Dimensional anchor: zenith bars in the corners, prisms at top and bottom, flux crystals
        // left and right, and a zenith circuit in the center.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModBlocks.DIMENSIONAL_ANCHOR.get())
                .m_126130_("ZPZ").m_126130_("FCF").m_126130_("ZPZ")
                .m_126127_('Z', ModItems.ZENITH_BAR.get())
                .m_126127_('P', ModItems.ZENITH_PRISM.get())
                .m_126127_('F', ModItems.FLUX_CRYSTAL.get())
                .m_126127_('C', ModItems.ZENITH_CIRCUIT.get())
                .m_126132_("has_zenith_prism", m_125977_(ModItems.ZENITH_PRISM.get()))
                .m_176498_(writer);
        // Map.of builds an immutable map of these seven pairs and rejects duplicate keys, so each
        // letter can be defined once.
        Map<Character, Ingredient> key = Map.of(
                'B', Ingredient.m_43929_(ModItems.ZENITH_BAR.get()),
                'C', Ingredient.m_43929_(ModItems.ZENITH_CIRCUIT.get()),
                'W', Ingredient.m_43929_(ModItems.ZENITH_WIRE.get()),
                'P', Ingredient.m_43929_(ModItems.ZENITH_CAPACITOR.get()),
                'R', Ingredient.m_43929_(ModItems.RIFT_RESIDUE.get()),
                'K', Ingredient.m_43929_(ModItems.RIFT_CORE.get()),
                'X', Ingredient.m_43929_(ModItems.REALITY_CORE.get()));
        // Gateway terminal has no blanks, so all 81 slots are used. Bars form the border, residue
        // R the next ring and circuits the 5x5 ring. The middle 3x3 holds capacitors at the
        // corners, wires on the edges and the rift core K at slot 40.
        patternedVoidRecipe(writer, "gateway_terminal", ModBlocks.GATEWAY_TERMINAL.get(), key,
                "BBBBBBBBB", "BRRRRRRRB", "BRCCCCCRB", "BRCPWPCRB", "BRCWKWCRB", "BRCPWPCRB",
                "BRCCCCCRB", "BRRRRRRRB", "BBBBBBBBB");
        // Gateway frame: two bar rows at top and bottom and two bar columns on each side. Inside,
        // circuits take columns 2 and 6, rows 2 and 6 run wire, capacitor, wire, and residue
        // surrounds the rift core at 40.
        patternedVoidRecipe(writer, "gateway_frame", ModBlocks.GATEWAY_FRAME.get(), key,
                "BBBBBBBBB", "BBBBBBBBB", "BBCWPWCBB", "BBCRRRCBB", "BBCRKRCBB", "BBCRRRCBB",
                "BBCWPWCBB", "BBBBBBBBB", "BBBBBBBBB");
        // Reality extractor: a bar border with an empty ring inside it. The reality core X sits at
        // 40, with rift cores K at 31, 39, 41 and 49 around it. Residue takes the diagonals, and
        // circuits and capacitors fill the ring outside them.
        patternedVoidRecipe(writer, "reality_extractor_void_station", ModBlocks.REALITY_EXTRACTOR.get(), key,
                "BBBBBBBBB", "B       B", "B CCPCC B", "B CRKRC B", "B PKXKP B", "B CRKRC B",
                "B CCPCC B", "B       B", "BBBBBBBBB");
    }

    /**
     * Hoe and shovel recipes for the unstable and stable tiers, using 2-wide patterns.
     */
    private void farmingToolRecipes(Consumer<FinishedRecipe> writer) {
        // Hoe: two bars on top, with rods under the right-hand bar in rows two and three.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.UNSTABLE_HOE.get())
                .m_126130_("BB").m_126130_(" R").m_126130_(" R")
                .m_126127_('B', ModItems.UNSTABLE_BAR.get())
                .m_126127_('R', ModItems.VOID_ROD.get())
                .m_126132_(m_176602_(ModItems.UNSTABLE_BAR.get()), m_125977_(ModItems.UNSTABLE_BAR.get()))
                .m_176498_(writer);
        // Shovel: one bar above two rods, all in the right column; the left column is blank.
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
        // Rejects anything but nine rows before allocating, naming the recipe id in the message; a
        // malformed pattern therefore stops the run at this recipe.
        if (rows.length != 9) {
            throw new IllegalArgumentException("Expected nine rows: " + id);
        }
        // Slots start as Ingredient.f_43901_, so blanks in the rows leave that value in place.
        NonNullList<Ingredient> inputs = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Row y and column x map to slot y * 9 + x; for example, the K in row 4, column 4 of the
        // gateway terminal lands on 40.
        for (int y = 0; y < rows.length; y++) {
            // Each row is checked as it is reached, but nothing is written to the writer until
            // every row has passed, so a bad row after good ones still prevents output.
            if (rows[y].length() != 9) {
                throw new IllegalArgumentException("Expected nine columns: " + id);
            }
            for (int x = 0; x < rows[y].length(); x++) {
                char symbol = rows[y].charAt(x);
                // A space is the only blank character; any other character must be found in the
                // key.
                if (symbol == ' ') {
                    continue;
                }
                // Unknown letters fail with the letter in the message; the recipe id is not
                // included here.
                if (!key.containsKey(symbol)) {
                    throw new IllegalArgumentException("Undefined ingredient: " + symbol);
                }
                // The same ingredient object goes into every slot that shows that letter.
                inputs.set(y * 9 + x, key.get(symbol));
            }
        }
        // Count is always 1 through this helper; the finished list goes to addVoidStationRecipe
        // under the given id.
        addVoidStationRecipe(writer, id, inputs, output, 1, true);
    }

    /**
     * Writes 21 shaped recipes: three module families times seven tiers. Tier 0 is built from
     * basic parts, and every higher tier surrounds the module of the tier below with eight bars of
     * its own tier.
     */
    private void machineModuleRecipes(Consumer<FinishedRecipe> writer) {
        // Indexed by tier 0 to 6: index 0 is a vanilla item and the rest are the mod's tier bars
        // from void to chaos.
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
        // The family order STABILITY, SPEED, ENERGY matches components by index. Each family list
        // must hold at least seven modules, since indices 0 to 6 are read.
        List<List<RegistryObject<Item>>> families = List.of(ModMachineModules.STABILITY, ModMachineModules.SPEED, ModMachineModules.ENERGY);
        // Tier 0 side component for each family, in the same order: the flux crystal for stability
        // and two vanilla items for speed and energy.
        net.minecraft.world.level.ItemLike[] components = {
                ModItems.FLUX_CRYSTAL.get(),
                net.minecraft.world.item.Items.f_42501_,
                net.minecraft.world.item.Items.f_42451_
        };
        // kind selects the family and its component, and tier runs 0 to 6 within each family, so
        // the recipes are written family by family.
        for (int kind = 0; kind < 3; kind++) {
            for (int tier = 0; tier < 7; tier++) {
                List<RegistryObject<Item>> family = families.get(kind);
                // Tier 0 has no earlier module, so it uses a fixed recipe instead of the bar ring.
                if (tier == 0) {
                    // BCB, FPF, BCB: bars[0] in the four corners, circuits above and below,
                    // components left and right, and P in the center. P and C both map to
                    // circuits[0], so the center is a third basic circuit.
                    ShapedRecipeBuilder recipe = ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, family.get(0).get())
                            .m_126130_("BCB").m_126130_("FPF").m_126130_("BCB")
                            .m_126127_('B', bars[0])
                            .m_126127_('C', circuits[0])
                            .m_126127_('F', components[kind])
                            .m_126127_('P', circuits[0]);
                    // The criterion name has_component is the same for all three families, each
                    // built from that family's component.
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
     * Wraps an 81-slot ingredient list and an output into a FinishedRecipe and hands it to pWriter
     * at once. The list is captured, not copied, and is read only when the JSON member runs, so
     * callers must not change it afterwards. Every caller here builds a new list per recipe.
     */
    private void addVoidStationRecipe(Consumer<FinishedRecipe> pWriter, String recipeName, NonNullList<Ingredient> inputs, net.minecraft.world.level.ItemLike output, int count, boolean createCompat) {
        // Every void station recipe lives in the chaosmod namespace, so recipeName must be a valid
        // path and distinct from every other recipe name written.
        ResourceLocation id = new ResourceLocation("chaosmod", recipeName);

        // pWriter receives the wrapper immediately; its members run whenever the consumer calls
        // them.
        pWriter.accept(new FinishedRecipe() {
            @Override
            public void m_7917_(JsonObject json) {
                // The type string written into the JSON is chaosmod:void_station.
                json.addProperty("type", "chaosmod:void_station");
                JsonArray ingredients = new JsonArray();
                // One entry per slot in list order, unset slots included, so array index i maps
                // back to row i / 9 and column i % 9; for example, index 40 is row 4, column 4.
                for (Ingredient ingredient : inputs) {
                    ingredients.add(ingredient.m_43942_());
                }
                json.add("ingredients", ingredients);
                JsonObject outputObj = new JsonObject();
                // The item key is the key of output's Item form in the Forge item registry,
                // written as a string.
                outputObj.addProperty("item", ForgeRegistries.ITEMS.getKey(output.m_5456_()).toString());
                // Count comes straight from the caller: 8 for the cables and 1 everywhere else.
                outputObj.addProperty("count", count);
                json.add("output", outputObj);
            }

            @Override
            public ResourceLocation m_6445_() {
                // Returns the chaosmod id built above.
                return id;
            }

            @Override
            public RecipeSerializer<?> m_6637_() {
                // The serializer reported for every recipe written through this helper.
                return VoidStationRecipe.Serializer.INSTANCE;
            }

            @Override
            public JsonObject m_5860_() {
                // Both remaining members return null, so this object supplies nothing beyond the
                // recipe JSON and id.
                return null;
            }

            @Override
            public ResourceLocation m_6448_() {
                return null;
            }
        });
    }

    /**
     * Smelting variant of the cooking helper: forwards all arguments with
     * RecipeSerializer.f_44091_ and the suffix _from_smelting. Because it is static and declared
     * in this class, calls from this class bind to this declaration.
     */
    protected static void m_246272_(Consumer<FinishedRecipe> pFinishedRecipeConsumer, List<ItemLike> pIngredients, RecipeCategory pCategory, ItemLike pResult, float pExperience, int pCookingTIme, String pGroup) {
        m_245809_(pFinishedRecipeConsumer, RecipeSerializer.f_44091_, pIngredients, pCategory, pResult, pExperience, pCookingTIme, pGroup, "_from_smelting");
    }

    /**
     * Same forwarding, with RecipeSerializer.f_44092_ and the suffix _from_blasting.
     */
    protected static void m_245412_(Consumer<FinishedRecipe> pFinishedRecipeConsumer, List<ItemLike> pIngredients, RecipeCategory pCategory, ItemLike pResult, float pExperience, int pCookingTime, String pGroup) {
        m_245809_(pFinishedRecipeConsumer, RecipeSerializer.f_44092_, pIngredients, pCategory, pResult, pExperience, pCookingTime, pGroup, "_from_blasting");
    }

    /**
     * Core cooking helper: makes one recipe per input item, all sharing the result, experience,
     * time and group.
     */
    protected static void m_245809_(Consumer<FinishedRecipe> pFinishedRecipeConsumer, RecipeSerializer<? extends AbstractCookingRecipe> pCookingSerializer, List<ItemLike> pIngredients, RecipeCategory pCategory, ItemLike pResult, float pExperience, int pCookingTime, String pGroup, String pRecipeName) {
        // An empty list writes nothing; a duplicate entry would produce the same id twice.
        for(ItemLike itemlike : pIngredients) {
            // Each recipe is named chaosmod:, then a name taken from the result, the suffix, an
            // underscore and a name taken from the input. The silicon call therefore gives
            // chaosmod:<result>_from_smelting_<input>. The group string and a criterion built from
            // the input item are set before writing.
            SimpleCookingRecipeBuilder.m_247607_(Ingredient.m_43929_(itemlike), pCategory, pResult, pExperience, pCookingTime, pCookingSerializer).m_126145_(pGroup).m_126132_(m_176602_(itemlike), m_125977_(itemlike)).m_176500_(pFinishedRecipeConsumer, "chaosmod:" + m_176632_(pResult) + pRecipeName + "_" + m_176632_(itemlike));
        }

    }
}
