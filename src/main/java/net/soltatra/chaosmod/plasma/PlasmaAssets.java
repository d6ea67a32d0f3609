/*
 * Turns the generator parts into client block states and shaped crafting recipes. For each part,
 * models() looks up an existing model at chaosmod:block/<part id>. Directional parts get a rotated
 * variant per FACING value; the others get one model for every state, and the block item reuses
 * the same model. recipes() builds every part as a ring of eight casing items around one centre
 * item. The recipes chain: the collector needs reactor casings, and the terminal and ports need
 * containment casings, so those must be crafted first.
 */
package net.soltatra.chaosmod.plasma;

import java.util.function.Consumer;

import net.soltatra.chaosmod.inversion.InversionContent;
import net.soltatra.chaosmod.inversion.InversionPart;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.stellar.StellarContent;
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

/** Block models and the part-by-part crafting recipes for the generator. */
public final class PlasmaAssets {
    private PlasmaAssets() {}

    /**
     * Every model path and recipe id shares the chaosmod namespace.
     */
    private static ResourceLocation id(String name) {
        return new ResourceLocation("chaosmod", name);
    }

    public static void models(BlockStateProvider provider) {
        for (PlasmaPart part : PlasmaPart.values()) {
            Block block = PlasmaContent.block(part);
            // getExistingFile expects the model to be present already, so a part whose model
            // resource is absent fails generation here instead of getting a generated model.
            ModelFile.ExistingModelFile model = provider.models().getExistingFile(id("block/" + part.id));
            if (part.directional()) {
                provider.getVariantBuilder(block).forAllStates(state -> {
                    // Up tilts the model 270 degrees on X and down tilts it 90. A vertical facing
                    // keeps Y at 0; any other facing turns by its angle plus 180, wrapped to 360.
                    // For example, an angle of 270 gives (270 + 180) % 360 = 90.
                    Direction facing = state.m_61143_(PlasmaBlock.FACING);
                    return ConfiguredModel.builder()
                            .modelFile(model)
                            .rotationX(facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0)
                            .rotationY(facing.m_122434_().m_122478_() ? 0 : ((int) facing.m_122435_() + 180) % 360)
                            .build();
                });
            } else {
                provider.simpleBlock(block, model);
            }
            // The item model points at the block model, so inventory icons match the placed block.
            provider.simpleBlockItem(block, model);
        }
    }

    public static void recipes(Consumer<FinishedRecipe> out) {
        // The containment casing is made from a casing of the inversion content, tying this
        // generator to that earlier tier.
        Block baseCasing = InversionContent.block(InversionPart.CASING);

        // The generator body.
        ring(out, PlasmaPart.CONTAINMENT_CASING, 8, baseCasing, ModItems.DARKLIGHT_PLATE.get());
        // The reactor casing swaps the inversion casing for a vanilla block but keeps the
        // darklight plate centre.
        ring(out, PlasmaPart.REACTOR_CASING, 8, Blocks.f_50333_, ModItems.DARKLIGHT_PLATE.get());
        // The collector yields 4 instead of 8 and consumes eight reactor casings per craft.
        ring(out, PlasmaPart.COLLECTOR, 4, PlasmaContent.block(PlasmaPart.REACTOR_CASING),
                ModItems.DARKLIGHT_PLATE.get());
        ring(out, PlasmaPart.GLASS, 8, InversionContent.block(InversionPart.GLASS),
                ModItems.DARKLIGHT_WIRE.get());

        // The controller and its ports, built around the containment casing.
        ring(out, PlasmaPart.TERMINAL, 1, PlasmaContent.block(PlasmaPart.CONTAINMENT_CASING),
                ModItems.DARKLIGHT_CIRCUIT.get());
        ring(out, PlasmaPart.DARKLIGHT_PORT, 1, PlasmaContent.block(PlasmaPart.CONTAINMENT_CASING),
                StellarContent.DARKLIGHT_LIQUID_BUCKET.get());
        ring(out, PlasmaPart.STELLAR_PORT, 1, PlasmaContent.block(PlasmaPart.CONTAINMENT_CASING),
                StellarContent.LIQUID_BUCKET.get());
        ring(out, PlasmaPart.ENERGY_PORT, 1, PlasmaContent.block(PlasmaPart.CONTAINMENT_CASING),
                ModItems.DARKLIGHT_BATTERY.get());
    }

    /**
     * The recipe id is chaosmod:<part id>, so one part can have only one ring recipe; a second
     * call for the same part would reuse the id. The recipe unlocks once a darklight bar enters
     * the player's inventory, whatever the ingredients are.
     */
    private static void ring(Consumer<FinishedRecipe> out, PlasmaPart part, int count,
            ItemLike casing, ItemLike center) {
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, PlasmaContent.block(part), count)
                .m_126130_("CCC")
                .m_126130_("CXC")
                .m_126130_("CCC")
                .m_126127_('C', casing)
                .m_126127_('X', center)
                .m_126132_("has_darklight", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.DARKLIGHT_BAR.get()))
                .m_126140_(out, id(part.id));
    }
}
