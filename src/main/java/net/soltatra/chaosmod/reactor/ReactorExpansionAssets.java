/*
 * Generates client models and recipes for the reactor blocks during data generation. models gives
 * each block a blockstate and an item model built from model files that must already exist, and
 * turns directional blocks by their FACING value. recipes emits three shaped crafting recipes.
 * Both methods read registry objects through get, so they must run after registration has filled
 * them.
 */
package net.soltatra.chaosmod.reactor;

import java.util.List;
import java.util.function.Consumer;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.NovaReactorControllerBlock;
import net.soltatra.chaosmod.block.custom.NovaReactorPortBlock;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.Direction;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ConfiguredModel;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.RegistryObject;

public final class ReactorExpansionAssets {
    private ReactorExpansionAssets() {}

    public static void models(BlockStateProvider provider) {
        Block waste = ReactorExpansionContent.WASTE_PORT.get();
        // The model path is fixed here rather than taken from the registry name, and
        // getExistingFile points at a model this provider does not generate.
        ModelFile.ExistingModelFile wasteModel = provider.models().getExistingFile(new ResourceLocation("chaosmod", "block/nova_reactor_waste_fluid_port"));
        provider.getVariantBuilder(waste).forAllStates(state -> {
            Direction facing = state.m_61143_(NovaWastePortBlock.FACING);
            // UP maps to X 270 and DOWN to X 90; all others map to X 0. Y is 0 when the facing's
            // axis passes m_122478_. Otherwise Y is m_122435_ plus 180 modulo 360, so 270 becomes
            // 90.
            return ConfiguredModel.builder().modelFile(wasteModel)
                    .rotationX(facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0)
                    .rotationY(facing.m_122434_().m_122478_() ? 0 : ((int) facing.m_122435_() + 180) % 360)
                    .build();
        });
        provider.simpleBlockItem(waste, wasteModel);

        // Each of these takes its model name from its registry id path, so renaming a block's
        // register call needs a matching model file. The same model serves both block and item.
        for (RegistryObject<Block> registered : List.of(ReactorExpansionContent.GLASS, ReactorExpansionContent.CHAMBER,
                ModBlocks.NOVA_REACTOR_CORE, ModBlocks.NOVA_FUEL_ROD, ModBlocks.NOVA_CONTROL_ROD,
                ModBlocks.NOVA_COOLANT_CHANNEL)) {
            ModelFile.ExistingModelFile model = provider.models().getExistingFile(new ResourceLocation("chaosmod",
                    "block/" + registered.getId().m_135815_()));
            provider.simpleBlock(registered.get(), model);
            provider.simpleBlockItem(registered.get(), model);
        }

        Block controller = ModBlocks.NOVA_REACTOR_CONTROLLER.get();
        ModelFile.ExistingModelFile controllerModel = provider.models().getExistingFile(new ResourceLocation("chaosmod",
                "block/nova_reactor_controller"));
        // Same rotation rule as the waste port, read from the controller's own FACING property.
        provider.getVariantBuilder(controller).forAllStates(state -> {
            Direction facing = state.m_61143_(NovaReactorControllerBlock.FACING);
            return ConfiguredModel.builder().modelFile(controllerModel)
                    .rotationX(facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0)
                    .rotationY(facing.m_122434_().m_122478_() ? 0 : ((int) facing.m_122435_() + 180) % 360)
                    .build();
        });
        provider.simpleBlockItem(controller, controllerModel);

        for (RegistryObject<Block> registered : List.of(ModBlocks.NOVA_REACTOR_ITEM_PORT, ModBlocks.NOVA_REACTOR_ENERGY_PORT)) {
            Block block = registered.get();
            ModelFile.ExistingModelFile input = provider.models().getExistingFile(new ResourceLocation("chaosmod",
                    "block/" + registered.getId().m_135815_()));
            // Only the item port has a separate model for its output mode.
            ModelFile.ExistingModelFile output = registered == ModBlocks.NOVA_REACTOR_ITEM_PORT
                    ? provider.models().getExistingFile(new ResourceLocation("chaosmod", "block/nova_reactor_item_port_output"))
                    : input;
            provider.getVariantBuilder(block).forAllStates(state -> {
                Direction facing = state.m_61143_(NovaReactorPortBlock.FACING);
                // The OUTPUT property picks the model. For the energy port both choices are the
                // same file, so only rotation changes its look.
                return ConfiguredModel.builder()
                        .modelFile(state.m_61143_(NovaReactorPortBlock.OUTPUT) ? output : input)
                        .rotationX(facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0)
                        .rotationY(facing.m_122434_().m_122478_() ? 0 : ((int) facing.m_122435_() + 180) % 360)
                        .build();
            });
            // Items always show the input model, whatever OUTPUT would select.
            provider.simpleBlockItem(block, input);
        }
    }

    public static void recipes(Consumer<FinishedRecipe> output) {
        // Four glass from one glass-tag item ringed by four chambers in a plus shape, with a
        // has_nova criterion on holding NOVA_BAR. Recipe ids are given explicitly, so each must
        // stay unique.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ReactorExpansionContent.GLASS.get(), 4)
                .m_126130_(" C ").m_126130_("CGC").m_126130_(" C ")
                .m_126127_('C', ReactorExpansionContent.CHAMBER.get())
                .m_206416_('G', Tags.Items.GLASS)
                .m_126132_("has_nova", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.NOVA_BAR.get()))
                .m_126140_(output, new ResourceLocation("chaosmod", "nova_reactor_glass"));

        // Eight chambers from eight machine casings surrounding one NOVA_PLATE.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ReactorExpansionContent.CHAMBER.get(), 8)
                .m_126130_("CCC").m_126130_("CBC").m_126130_("CCC")
                .m_126127_('C', ModBlocks.MACHINE_CASING.get())
                .m_126127_('B', ModItems.NOVA_PLATE.get())
                .m_126132_("has_nova", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.NOVA_PLATE.get()))
                .m_126140_(output, new ResourceLocation("chaosmod", "nova_reactor_chamber"));

        // No count is passed, unlike the two recipes above. It takes eight NOVA_BAR around one
        // item port.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ReactorExpansionContent.WASTE_PORT.get())
                .m_126130_("BBB").m_126130_("BIB").m_126130_("BBB")
                .m_126127_('B', ModItems.NOVA_BAR.get())
                .m_126127_('I', ModBlocks.NOVA_REACTOR_ITEM_PORT.get())
                .m_126132_("has_nova", InventoryChangeTrigger.TriggerInstance.m_43199_(ModItems.NOVA_BAR.get()))
                .m_126140_(output, new ResourceLocation("chaosmod", "nova_reactor_waste_fluid_port"));
    }
}
