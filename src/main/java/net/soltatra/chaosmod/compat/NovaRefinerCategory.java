/*
 * Declares the JEI category for nova refiner recipes by handing AbstractRefinerCategory the recipe
 * type, the nova refiner block and fixed label, numeric and color arguments.
 */
package net.soltatra.chaosmod.compat;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.recipe.NovaRefinerRecipe;
import net.minecraft.resources.ResourceLocation;

public class NovaRefinerCategory
    extends AbstractRefinerCategory<NovaRefinerRecipe> {

    public static final ResourceLocation UID = new ResourceLocation("chaosmod",
        "nova_refiner");
    /**
     * JEI matches NovaRefinerRecipe instances to this category through this type's id.
     */
    public static final RecipeType<NovaRefinerRecipe> NOVA_REFINER_TYPE =
        new RecipeType<>(UID, NovaRefinerRecipe.class);

    public NovaRefinerCategory(IGuiHelper helper) {
        super(helper, NOVA_REFINER_TYPE, ModBlocks.NOVA_REFINER.get(),
            "Nova", 2_000_000L, 20, 0xFFFF5555);
    }
}
