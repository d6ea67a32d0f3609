/*
 * Defines the JEI category for chaotic refiner recipes. UID and the recipe type bind the recipe
 * class to its id. The constructor hands the chaotic refiner block, used as the icon, and fixed
 * arguments to AbstractRefinerCategory, which does the shared work.
 */
package net.soltatra.chaosmod.compat;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.recipe.ChaoticRefinerRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/**
 * JEI category for "Chaotic Refiner" recipes.
 */
public class ChaoticRefinerCategory extends AbstractRefinerCategory<ChaoticRefinerRecipe> {
  public static final ResourceLocation UID = new ResourceLocation("chaosmod", "chaotic_refiner");
  public static final RecipeType<ChaoticRefinerRecipe> CHAOTIC_REFINER_TYPE =
      new RecipeType<>(UID, ChaoticRefinerRecipe.class);

  public ChaoticRefinerCategory(IGuiHelper h) {
    super(h, CHAOTIC_REFINER_TYPE, (ItemLike) ModBlocks.CHAOTIC_REFINER.get(),
        "Chaotic", 128_000_000L, 5, 0xFFFF55FF);
  }
}
