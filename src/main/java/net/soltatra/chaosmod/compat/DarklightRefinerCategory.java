package net.soltatra.chaosmod.compat;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.recipe.DarklightRefinerRecipe;
import net.minecraft.resources.ResourceLocation;

/**
 * Darklight refiner category, the tier between stellar and nova. The numbers are the ones
 * DarklightRefinerEntity works with: 256,000 per tick, and a max progress of 6000 at 100 per
 * tick, so 60 ticks.
 */
public class DarklightRefinerCategory extends AbstractRefinerCategory<DarklightRefinerRecipe> {

    public static final ResourceLocation UID = new ResourceLocation("chaosmod", "darklight_refiner");
    public static final RecipeType<DarklightRefinerRecipe> DARKLIGHT_REFINER_TYPE = new RecipeType<>(UID, DarklightRefinerRecipe.class);

    public DarklightRefinerCategory(IGuiHelper helper) {
        super(helper, DARKLIGHT_REFINER_TYPE, ModBlocks.DARKLIGHT_REFINER.get(), "Darklight", ProgressionEnergy.DARKLIGHT_REFINER, 60, 0xFF5555AA);
    }
}
