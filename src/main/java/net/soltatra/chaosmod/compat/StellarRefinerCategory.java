/*
 * Defines the stellar refiner category by passing its own RecipeType, the stellar refiner block, a
 * label, two numbers and a colour to AbstractRefinerCategory. The UID ties StellarRefinerRecipe to
 * this type.
 */
package net.soltatra.chaosmod.compat;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.recipe.StellarRefinerRecipe;
import net.minecraft.resources.ResourceLocation;

public class StellarRefinerCategory extends AbstractRefinerCategory<StellarRefinerRecipe> {

    public static final ResourceLocation UID = new ResourceLocation("chaosmod", "stellar_refiner");
    public static final RecipeType<StellarRefinerRecipe> STELLAR_REFINER_TYPE = new RecipeType<>(UID, StellarRefinerRecipe.class);

    public StellarRefinerCategory(IGuiHelper helper) {
        super(helper, STELLAR_REFINER_TYPE, ModBlocks.STELLAR_REFINER.get(), "Stellar", 32_000L, 100, 0xFFFFAA00);
    }
}
