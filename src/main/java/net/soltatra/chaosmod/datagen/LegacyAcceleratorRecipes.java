/*
 * Generates one shapeless conversion recipe per legacy accelerator item, turning it into the
 * matching ZenithContent block. The two arrays are matched to the legacy list by position: item i
 * from LegacyAccelerator.items() maps to replacements[i] and names[i].
 */
package net.soltatra.chaosmod.datagen;

import java.util.List;
import java.util.function.Consumer;

import net.soltatra.chaosmod.zenith.LegacyAccelerator;
import net.soltatra.chaosmod.zenith.ZenithContent;
import net.soltatra.chaosmod.zenith.ZenithPart;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class LegacyAcceleratorRecipes {
    private LegacyAcceleratorRecipes() {}

    public static void generate(Consumer<FinishedRecipe> out) {
        List<Item> old = LegacyAccelerator.items();
        ZenithPart[] replacements = {
                ZenithPart.REACTION_CORE, ZenithPart.TERMINAL, ZenithPart.ACCELERATION_COIL, ZenithPart.FOUNDATION
        };
        String[] names = {"center_accelerator_rod", "zenith_accelerator_input", "zenith_accelerator", "zenith_accelerator_curve"};
        // The loop bound is the legacy list's size, so that list must hold no more than four items
        // or the array lookups throw. For example, i = 0 yields the REACTION_CORE block under
        // chaosmod:center_accelerator_rod_from_legacy, and each recipe carries a
        // has_legacy_component criterion built from the same legacy item.
        for (int i = 0; i < old.size(); i++) {
            ShapelessRecipeBuilder.m_245498_(RecipeCategory.MISC, ZenithContent.block(replacements[i]))
                    .m_126209_(old.get(i))
                    .m_126132_("has_legacy_component", InventoryChangeTrigger.TriggerInstance.m_43199_(old.get(i)))
                    .m_126140_(out, new ResourceLocation("chaosmod", names[i] + "_from_legacy"));
        }
    }
}
