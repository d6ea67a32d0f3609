/*
 * Emits the shaped crafting recipe for the terminal item obtained from ExtractorContent: three
 * rows of letters, each letter bound to one industrial block or stellar or void item, an unlock
 * criterion named has_stellar_bar tied to the stellar bar, and the result handed to the writer
 * under chaosmod:industrial_extractor_terminal.
 */
package net.soltatra.chaosmod.extractor;

import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;

/** Crafting recipe for the extractor terminal item. */
public final class ExtractorRecipesData {

    private ExtractorRecipesData() {}

    /**
     * Each of the six letters in the rows has a binding below; the output id is fixed, so a second
     * call would hand the writer the same id again.
     */
    public static void save(Consumer<FinishedRecipe> writer) {
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ExtractorContent.item(ExtractorPart.TERMINAL))
                .m_126130_("GCG")
                .m_126130_("MOM")
                .m_126130_("KPK")
                .m_126127_('G', ModBlocks.INDUSTRIAL_GLASS.get())
                .m_126127_('C', ModItems.STELLAR_CIRCUIT.get())
                .m_126127_('O', ModItems.STELLAR_ORB.get())
                .m_126127_('M', ModItems.VOID_ORB.get())
                .m_126127_('K', ModBlocks.INDUSTRIAL_CASING.get())
                .m_126127_('P', ModBlocks.INDUSTRIAL_CONDUIT.get())
                .m_126132_("has_stellar_bar",
                        InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.STELLAR_BAR.get()))
                .m_126140_(writer, new ResourceLocation("chaosmod", "industrial_extractor_terminal"));
    }
}
