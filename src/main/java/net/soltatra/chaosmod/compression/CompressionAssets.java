/*
 * Produces data-generation output for every compression part: blockstate and item models through a
 * BlockStateProvider, and crafting recipes through a FinishedRecipe consumer. models picks one
 * existing model per part and, for facing-sensitive parts, a rotation per facing. recipes builds
 * eight ring recipes through ring and one separate plus-shaped recipe for glass. Both read blocks
 * through CompressionContent.block, so they can only run once the part blocks are registered.
 */
package net.soltatra.chaosmod.compression;

import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.Direction;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ConfiguredModel;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.Tags;

/** Generated blockstates/models/recipes for the crafted compression structure. */
public final class CompressionAssets {
    /**
     * Builds ids in the chaosmod namespace; models pass a path prefixed with block/, and recipes
     * pass a bare part id.
     */
    private static ResourceLocation id(String p) { return new ResourceLocation("chaosmod", p); }
    private CompressionAssets() {}

    public static void models(BlockStateProvider provider) {
        for (CompressionPart part : CompressionPart.values()) {
            Block block = CompressionContent.block(part);
            // All item-port parts share one model path, and every other part uses its own id. The
            // model is referenced as an existing file rather than generated here.
            ModelFile.ExistingModelFile model = provider.models().getExistingFile(id("block/" + (part.itemPort() ? "gravitational_item_port" : part.id)));
            // Directional parts and the emitter get a model per block state; all others get one
            // unrotated model.
            if (part.directional() || part == CompressionPart.EMITTER) {
                provider.getVariantBuilder(block).forAllStates(s -> {
                    Direction d = s.m_61143_(CompressionBlock.FACING);
                    // Item ports whose state CompressionStructure.output reports as output switch
                    // to the separate output model.
                    var file = part.itemPort() && CompressionStructure.output(s) ? provider.models().getExistingFile(id("block/gravitational_item_port_output")) : model;
                    // An up facing gets an X rotation of 270 and down gets 90. Vertical facings
                    // keep Y at 0, while a horizontal facing's angle is shifted by 180 mod 360, so
                    // an angle of 90 becomes 270 and 180 becomes 0.
                    return ConfiguredModel.builder().modelFile(file).rotationX(d == Direction.UP ? 270 : d == Direction.DOWN ? 90 : 0)
                        .rotationY(d.m_122434_().m_122478_() ? 0 : ((int) d.m_122435_() + 180) % 360).build();
                });
            } else provider.simpleBlock(block, model);
            // The item form always uses the base model, so an item-port item never shows the
            // output model.
            provider.simpleBlockItem(block, model);
        }
    }

    /**
     * Builds a 3x3 recipe that makes n of part p from eight ring items around one center item. It
     * is unlocked by the nova bar criterion and saved under the part's id.
     */
    private static void ring(Consumer<FinishedRecipe> out, CompressionPart p, int n, ItemLike ring, ItemLike center) {
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, CompressionContent.block(p), n)
            .m_126130_("CCC").m_126130_("CXC").m_126130_("CCC").m_126127_('C', ring).m_126127_('X', center)
            .m_126132_("has_nova", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.NOVA_BAR.get())).m_126140_(out, id(p.id));
    }

    public static void recipes(Consumer<FinishedRecipe> out) {
        // The crafted casing is the ring material for most of the parts below.
        Block casing = CompressionContent.block(CompressionPart.CASING);
        ring(out, CompressionPart.CASING, 8, ModBlocks.MACHINE_CASING.get(), ModItems.NOVA_PLATE.get());
        ring(out, CompressionPart.FRAME, 4, casing, ModItems.NOVA_ROD.get());
        ring(out, CompressionPart.COIL, 4, casing, ModItems.NOVA_WIRE.get());
        ring(out, CompressionPart.EMITTER, 1, casing, ModItems.NOVA_ORB.get());
        // Unlike the other parts after casing, the core is ringed with coil blocks.
        ring(out, CompressionPart.CORE, 1, CompressionContent.block(CompressionPart.COIL), ModItems.NOVA_CAPACITOR.get());
        ring(out, CompressionPart.TERMINAL, 1, casing, ModItems.NOVA_CIRCUIT.get());
        ring(out, CompressionPart.ITEM_PORT, 1, casing, Blocks.f_50087_);
        ring(out, CompressionPart.ENERGY, 1, casing, ModItems.NOVA_CAPACITOR.get());
        // Glass is plus-shaped: four casings around any item in the glass tag, with empty corners,
        // giving four blocks.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, CompressionContent.block(CompressionPart.GLASS), 4)
            .m_126130_(" C ").m_126130_("CGC").m_126130_(" C ").m_126127_('C', casing).m_206416_('G', Tags.Items.GLASS)
            .m_126132_("has_nova", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.NOVA_BAR.get())).m_126140_(out, id(CompressionPart.GLASS.id));
    }
}
