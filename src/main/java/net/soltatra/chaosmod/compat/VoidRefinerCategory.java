package net.soltatra.chaosmod.compat;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.recipe.VoidRefinerRecipe;
import net.minecraft.resources.ResourceLocation;

/**
 * Void refiner category, the tier between basic and stellar. The numbers are the ones
 * VoidRefinerEntity works with: ProgressionEnergy.VOID_REFINER (4,000) per tick over 200 ticks.
 */
public class VoidRefinerCategory extends AbstractRefinerCategory<VoidRefinerRecipe> {

    public static final ResourceLocation UID = new ResourceLocation("chaosmod", "void_refiner");
    public static final RecipeType<VoidRefinerRecipe> VOID_REFINER_TYPE = new RecipeType<>(UID, VoidRefinerRecipe.class);

    public VoidRefinerCategory(IGuiHelper helper) {
        super(helper, VOID_REFINER_TYPE, ModBlocks.VOID_REFINER.get(), "Void", ProgressionEnergy.VOID_REFINER, 200, 0xFFAA55FF);
    }
}
