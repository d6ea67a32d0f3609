/*
 * Data-generation helpers for the Viewer. models binds the block's horizontal states and its item
 * to one existing model. recipes emits a shaped recipe saved under chaosmod:multiblock_viewer.
 */
package net.soltatra.chaosmod.viewer;

import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.Tags;

public final class ViewerAssets {
    private ViewerAssets() {}

    public static void models(BlockStateProvider provider) {
        // getExistingFile expects the model to be present among the mod's resources rather than
        // generating it.
        ModelFile.ExistingModelFile file =
            provider.models().getExistingFile(new ResourceLocation("chaosmod", "block/multiblock_viewer"));
        provider.horizontalBlock(ViewerContent.BLOCK.get(), file);
        provider.simpleBlockItem(ViewerContent.BLOCK.get(), file);
    }

    public static void recipes(Consumer<FinishedRecipe> out) {
        // Key letters: G is any item in the glass tag, O a void orb, W void wire, C a void
        // circuit, B a void bar, and M the machine casing block. The criterion named has_void
        // unlocks the recipe once a void bar enters the player's inventory.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ViewerContent.BLOCK.get())
            .m_126130_("GOG").m_126130_("WCW").m_126130_("BMB")
            .m_206416_('G', Tags.Items.GLASS).m_126127_('O', ModItems.VOID_ORB.get())
            .m_126127_('W', ModItems.VOID_WIRE.get()).m_126127_('C', ModItems.VOID_CIRCUIT.get())
            .m_126127_('B', ModItems.VOID_BAR.get()).m_126127_('M', ModBlocks.MACHINE_CASING.get())
            .m_126132_("has_void", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.VOID_BAR.get()))
            .m_126140_(out, new ResourceLocation("chaosmod", "multiblock_viewer"));
    }
}
