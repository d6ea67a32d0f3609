/*
 * Holds data-generation helpers for the reprocessor blocks. models() writes a blockstate and an
 * item model for every part, using hand-made model files. recipes() emits one crafting recipe per
 * part. Most parts share a ring pattern of eight shell items around a center item, while the core
 * has its own layout. Each recipe is saved under the part's id in the chaosmod namespace, so those
 * ids must stay distinct.
 */
package net.soltatra.chaosmod.reprocessor;

import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.inversion.InversionContent;
import net.soltatra.chaosmod.inversion.InversionPart;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.Direction;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ConfiguredModel;

public final class ReprocessorAssets {
    private ReprocessorAssets() {
    }

    private static ResourceLocation id(String name) {
        return new ResourceLocation("chaosmod", name);
    }

    public static void models(BlockStateProvider provider) {
        for (ReprocessorPart part : ReprocessorPart.values()) {
            var block = ReprocessorContent.block(part);
            // The model is looked up as an existing file, so a part whose model JSON is absent
            // fails generation instead of getting a generated model.
            var model = provider.models().getExistingFile(id("block/" + part.id));
            if (part.port()) {
                provider.getVariantBuilder(block).forAllStates(state -> {
                    Direction facing = state.m_61143_(ReprocessorBlock.FACING);
                    // This turns the model's front toward FACING. UP tilts X by 270 and DOWN tilts
                    // it by 90, with no Y turn. Horizontal faces turn Y by the facing's yaw plus
                    // 180, mod 360: north 180→0, east 270→90, south 0→180, west 90→270.
                    return ConfiguredModel.builder().modelFile(model)
                            .rotationX(facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0)
                            .rotationY(facing.m_122434_().m_122478_() ? 0 : ((int) facing.m_122435_() + 180) % 360)
                            .build();
                });
            } else {
                provider.simpleBlock(block, model);
            }
            // The item form reuses the same block model for every part.
            provider.simpleBlockItem(block, model);
        }
    }

    public static void recipes(Consumer<FinishedRecipe> out) {
        var casing = ReprocessorContent.block(ReprocessorPart.CASING);
        // The count is the output per craft: eight casings, two caps, and one of each other part,
        // all except the casing built around casings.
        ring(out, ReprocessorPart.CASING, 8, InversionContent.block(InversionPart.CASING), ModItems.NOVA_PLATE.get());
        ring(out, ReprocessorPart.CAP, 2, casing, ModItems.NOVA_PLATE.get());
        ring(out, ReprocessorPart.FLUID_PORT, 1, casing, Items.f_42446_);
        ring(out, ReprocessorPart.ITEM_PORT, 1, casing, Blocks.f_50087_);
        ring(out, ReprocessorPart.ENERGY_PORT, 1, casing, ModItems.NOVA_CAPACITOR.get());
        ring(out, ReprocessorPart.TERMINAL, 1, casing, ModItems.NOVA_CIRCUIT.get());
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ReprocessorContent.block(ReprocessorPart.CORE))
                .m_126130_("COC")
                .m_126130_("PRP")
                .m_126130_("CWC")
                .m_126127_('C', casing)
                .m_126127_('O', ModItems.NOVA_ORB.get())
                .m_126127_('P', ModItems.NOVA_CAPACITOR.get())
                .m_126127_('R', ModBlocks.NOVA_REFINER.get())
                .m_126127_('W', ModItems.NOVA_WIRE.get())
                .m_126132_("has_nova", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.NOVA_BAR.get()))
                .m_126140_(out, id(ReprocessorPart.CORE.id));
    }

    /**
     * This is the shared 3x3 recipe: shell in all eight outer slots and center in the middle,
     * yielding count blocks, unlocked once the player holds a nova bar.
     */
    private static void ring(Consumer<FinishedRecipe> out, ReprocessorPart part, int count, ItemLike shell, ItemLike center) {
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ReprocessorContent.block(part), count)
                .m_126130_("CCC")
                .m_126130_("CXC")
                .m_126130_("CCC")
                .m_126127_('C', shell)
                .m_126127_('X', center)
                .m_126132_("has_nova", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.NOVA_BAR.get()))
                .m_126140_(out, id(part.id));
    }
}
