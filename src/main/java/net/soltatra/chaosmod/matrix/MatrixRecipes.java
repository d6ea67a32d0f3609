/*
 * Generates recipe data for the matrix energy parts, and can also write void station assembly
 * recipes. save first emits the base recipes built from stellar materials, then loops over tiers 3
 * through 6 to emit upgrade recipes for the core, cell and coil, picking each tier's materials
 * through the tier helper switches. Every recipe goes to the writer passed in, under the chaosmod
 * namespace. Void station recipes skip the shaped builder: saveVoidStation9x9 gives the writer an
 * anonymous FinishedRecipe that turns pattern rows, a character key map from keyMap and an output
 * stack into JSON.
 */
package net.soltatra.chaosmod.matrix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.stellar.StellarPart;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** CHAOS MATRIX recipes + void station assemblies. */
public final class MatrixRecipes {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private MatrixRecipes() {}

    /**
     * Writes five base recipes (terminal, port, core, cell, coil) and then three upgrade recipes
     * per tier, twelve in all for tiers 3 to 6. Only core, cell and coil get upgrades; the upgrade
     * loop reuses the base row strings "BCB/AOA/BTB", "BWB/ATA/BCB" and "WWW/BAB/WCW" with tier
     * materials bound to the same letters. Each letter used in the rows must be bound to an item,
     * and every id must be unique, or recipe generation for that entry will not be valid.
     */
    public static void save(Consumer<FinishedRecipe> writer) {
        // Base T2 parts
        // Energy Terminal
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, MatrixContent.item(MatrixPart.TERMINAL))
                .m_126130_("GCG").m_126130_("RBR").m_126130_("KPK")
                .m_126127_('G', ModBlocks.INDUSTRIAL_GLASS.get()).m_126127_('C', ModItems.STELLAR_CIRCUIT.get())
                .m_126127_('R', ModItems.VOID_ORB.get()).m_126127_('B', ModItems.STELLAR_ORB.get())
                .m_126127_('K', StellarContent.block(StellarPart.CASING)).m_126127_('P', ModBlocks.INDUSTRIAL_CONDUIT.get())
                .m_126132_("has_stellar_bar", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.STELLAR_BAR.get()))
                .m_126140_(writer, new ResourceLocation("chaosmod", "energy_terminal"));
        // Energy Port x2
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, MatrixContent.item(MatrixPart.PORT), 2)
                .m_126130_("KPK").m_126130_("WCW").m_126130_("KPK")
                .m_126127_('K', ModBlocks.INDUSTRIAL_CASING.get()).m_126127_('P', ModBlocks.INDUSTRIAL_CONDUIT.get())
                .m_126127_('W', ModItems.STELLAR_WIRE.get()).m_126127_('C', ModItems.STELLAR_CAPACITOR.get())
                .m_126132_("has_stellar_bar", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.STELLAR_BAR.get()))
                .m_126140_(writer, new ResourceLocation("chaosmod", "energy_port"));
        // Energy Core
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, MatrixContent.item(MatrixPart.CORE))
                .m_126130_("BCB").m_126130_("AOA").m_126130_("BTB")
                .m_126127_('B', ModItems.STELLAR_BAR.get()).m_126127_('C', ModItems.STELLAR_CIRCUIT.get())
                .m_126127_('A', ModItems.STELLAR_CAPACITOR.get()).m_126127_('O', ModItems.STELLAR_ORB.get())
                .m_126127_('T', ModItems.STELLAR_BATTERY.get())
                .m_126132_("has_stellar_orb", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.STELLAR_ORB.get()))
                .m_126140_(writer, new ResourceLocation("chaosmod", "energy_core"));
        // Capacitor Cell x2
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, MatrixContent.item(MatrixPart.CELL), 2)
                .m_126130_("BWB").m_126130_("ATA").m_126130_("BCB")
                .m_126127_('B', ModItems.STELLAR_BAR.get()).m_126127_('W', ModItems.STELLAR_WIRE.get())
                .m_126127_('A', ModItems.STELLAR_CAPACITOR.get()).m_126127_('T', ModItems.STELLAR_BATTERY.get())
                .m_126127_('C', ModItems.STELLAR_CIRCUIT.get())
                .m_126132_("has_stellar_battery", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.STELLAR_BATTERY.get()))
                .m_126140_(writer, new ResourceLocation("chaosmod", "capacitor_cell"));
        // Energy Transfer Coil x2
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, MatrixContent.item(MatrixPart.COIL), 2)
                .m_126130_("WWW").m_126130_("BAB").m_126130_("WCW")
                .m_126127_('W', ModItems.STELLAR_WIRE.get()).m_126127_('B', ModItems.STELLAR_BAR.get())
                .m_126127_('A', ModItems.STELLAR_CAPACITOR.get()).m_126127_('C', ModItems.STELLAR_CIRCUIT.get())
                .m_126132_("has_stellar_wire", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.STELLAR_WIRE.get()))
                .m_126140_(writer, new ResourceLocation("chaosmod", "energy_transfer_coil"));

        // T3–T6 upgrade parts
        for (int tier = 3; tier <= 6; tier++) {
            // Each helper maps the tier to that tier's material, e.g. tier 4 gives the nova bar,
            // circuit, capacitor, wire and orb.
            ItemLike bar = tierBar(tier), circuit = tierCircuit(tier), cap = tierCapacitor(tier);
            ItemLike wire = tierWire(tier), orb = tierOrb(tier), battery = tierBattery(tier);
            // ext is used as a prefix in both the unlock criterion names and the recipe ids, so
            // the ids stay distinct only if tierKey returns a different key for each tier.
            String ext = MatrixPart.tierKey(tier);

            // Energy Core upgrade
            ItemLike c = MatrixContent.upgradeItem(MatrixPart.CORE, tier);
            // The core upgrade yields a single item, matching the base core's count of one.
            ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, c, 1)
                    .m_126130_("BCB").m_126130_("AOA").m_126130_("BTB")
                    .m_126127_('B', bar).m_126127_('C', circuit).m_126127_('A', cap)
                    .m_126127_('O', orb).m_126127_('T', battery)
                    .m_126132_("has_" + ext + "_orb", InventoryChangeTrigger.TriggerInstance.m_43199_(orb))
                    .m_126140_(writer, new ResourceLocation("chaosmod", ext + "_energy_core_upgrade"));
            // Capacitor Cell upgrade x2
            c = MatrixContent.upgradeItem(MatrixPart.CELL, tier);
            // The cell upgrade yields two, as the base cell does; its unlock criterion follows the
            // tier battery.
            ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, c, 2)
                    .m_126130_("BWB").m_126130_("ATA").m_126130_("BCB")
                    .m_126127_('B', bar).m_126127_('W', wire).m_126127_('A', cap)
                    .m_126127_('T', battery).m_126127_('C', circuit)
                    .m_126132_("has_" + ext + "_battery", InventoryChangeTrigger.TriggerInstance.m_43199_(battery))
                    .m_126140_(writer, new ResourceLocation("chaosmod", ext + "_capacitor_cell_upgrade"));
            // Energy Transfer Coil upgrade x2
            c = MatrixContent.upgradeItem(MatrixPart.COIL, tier);
            // The coil upgrade also yields two and is unlocked by the tier wire; it is the only
            // upgrade without an orb or battery slot.
            ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, c, 2)
                    .m_126130_("WWW").m_126130_("BAB").m_126130_("WCW")
                    .m_126127_('W', wire).m_126127_('B', bar).m_126127_('A', cap).m_126127_('C', circuit)
                    .m_126132_("has_" + ext + "_wire", InventoryChangeTrigger.TriggerInstance.m_43199_(wire))
                    .m_126140_(writer, new ResourceLocation("chaosmod", ext + "_energy_transfer_coil_upgrade"));
        }
    }

    /**
     * The tier helpers share one shape: case 2 returns the stellar material, 3 darklight, 4 nova,
     * 5 zenith, and any other value, including 6, falls to the chaos material.
     */
    private static ItemLike tierBar(int t) { return switch (t) {
        case 2 -> ModItems.STELLAR_BAR.get(); case 3 -> ModItems.DARKLIGHT_BAR.get();
        case 4 -> ModItems.NOVA_BAR.get(); case 5 -> ModItems.ZENITH_BAR.get(); default -> ModItems.CHAOS_BAR.get(); }; }
    private static ItemLike tierCircuit(int t) { return switch (t) {
        case 2 -> ModItems.STELLAR_CIRCUIT.get(); case 3 -> ModItems.DARKLIGHT_CIRCUIT.get();
        case 4 -> ModItems.NOVA_CIRCUIT.get(); case 5 -> ModItems.ZENITH_CIRCUIT.get(); default -> ModItems.CHAOS_CIRCUIT.get(); }; }
    private static ItemLike tierCapacitor(int t) { return switch (t) {
        case 2 -> ModItems.STELLAR_CAPACITOR.get(); case 3 -> ModItems.DARKLIGHT_CAPACITOR.get();
        case 4 -> ModItems.NOVA_CAPACITOR.get(); case 5 -> ModItems.ZENITH_CAPACITOR.get(); default -> ModItems.CHAOS_CAPACITOR.get(); }; }
    private static ItemLike tierWire(int t) { return switch (t) {
        case 2 -> ModItems.STELLAR_WIRE.get(); case 3 -> ModItems.DARKLIGHT_WIRE.get();
        case 4 -> ModItems.NOVA_WIRE.get(); case 5 -> ModItems.ZENITH_WIRE.get(); default -> ModItems.CHAOS_WIRE.get(); }; }
    private static ItemLike tierOrb(int t) { return switch (t) {
        case 2 -> ModItems.STELLAR_ORB.get(); case 3 -> ModItems.DARKLIGHT_ORB.get();
        case 4 -> ModItems.NOVA_ORB.get(); case 5 -> ModItems.ZENITH_ORB.get(); default -> ModItems.CHAOS_ORB.get(); }; }
    private static ItemLike tierBattery(int t) { return switch (t) {
        case 2 -> ModItems.STELLAR_BATTERY.get(); case 3 -> ModItems.DARKLIGHT_BATTERY.get();
        // Unlike the other helpers, the fallback for batteries is the chaos cube rather than an
        // item named as a battery.
        case 4 -> ModItems.NOVA_BATTERY.get(); case 5 -> ModItems.ZENITH_BATTERY.get(); default -> ModItems.CHAOS_CUBE.get(); }; }

    // ---- void station assemblies: a 9x9 grid per recipe (VoidStationRecipe) ----

    private static Map<Character, ItemLike> keyMap(Object... pairs) {
        // A LinkedHashMap keeps the keys in the order the pairs were given, so the JSON key object
        // lists them in that order.
        Map<Character, ItemLike> map = new LinkedHashMap<>();
        // Pairs must alternate Character then ItemLike: an odd count fails on pairs[i + 1] with an
        // index error, and a wrong type fails the cast. A repeated character keeps its first
        // position but takes the later item.
        for (int i = 0; i < pairs.length; i += 2) map.put((Character) pairs[i], (ItemLike) pairs[i + 1]);
        return map;
    }

    /**
     * Builds the recipe JSON lazily: nothing is read from pattern, keys or output until the writer
     * calls the serialize method, so callers must not change them after passing them in.
     */
    private static void saveVoidStation9x9(Consumer<FinishedRecipe> writer, String name, ItemStack output,
            List<String> pattern, Map<Character, ItemLike> keys) {
        // Places every assembly under a void_station/ path, so name only needs to be unique among
        // these recipes.
        ResourceLocation id = new ResourceLocation("chaosmod", "void_station/" + name);
        writer.accept(new FinishedRecipe() {
            @Override public void m_7917_(JsonObject json) {
                JsonArray arr = new JsonArray();
                // Rows are copied into the array as given, with no check of length or count.
                pattern.forEach(arr::add);
                json.add("pattern", arr);
                JsonObject keyObj = new JsonObject();
                for (Map.Entry<Character, ItemLike> e : keys.entrySet()) {
                    JsonObject ing = new JsonObject();
                    // Each key becomes an object holding the item's registry id as a string, taken
                    // from the Forge item registry.
                    ing.addProperty("item", ForgeRegistries.ITEMS.getKey(e.getValue().m_5456_()).toString());
                    keyObj.add(String.valueOf(e.getKey()), ing);
                }
                json.add("key", keyObj);
                JsonObject out = new JsonObject();
                out.addProperty("item", ForgeRegistries.ITEMS.getKey(output.m_41720_()).toString());
                // The count field is written only above one, e.g. a stack of 4 gives "count": 4
                // while a single item omits it.
                if (output.m_41613_() > 1) out.addProperty("count", output.m_41613_());
                json.add("output", out);
            }
            @Override public ResourceLocation m_6445_() { return id; }
            // Ties the JSON to the void station serializer, which reads the pattern, key and
            // output fields written above.
            @Override public RecipeSerializer<?> m_6637_() { return VoidStationRecipe.Serializer.INSTANCE; }
            @Nullable @Override public JsonObject m_5860_() { return null; }
            @Nullable @Override public ResourceLocation m_6448_() { return null; }
        });
    }
}
