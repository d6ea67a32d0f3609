/*
 * Defines the zenith refiner category by passing its own RecipeType, the zenith refiner block, a
 * label, two numbers and a colour to AbstractRefinerCategory. The UID ties ZenithRefinerRecipe to
 * this type.
 */
package net.soltatra.chaosmod.compat;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.recipe.ZenithRefinerRecipe;
import net.minecraft.resources.ResourceLocation;

public class ZenithRefinerCategory extends AbstractRefinerCategory<ZenithRefinerRecipe> {

    public static final ResourceLocation UID = new ResourceLocation("chaosmod", "zenith_refiner");
    public static final RecipeType<ZenithRefinerRecipe> ZENITH_REFINER_TYPE = new RecipeType<>(UID, ZenithRefinerRecipe.class);

    public ZenithRefinerCategory(IGuiHelper helper) {
        super(helper, ZENITH_REFINER_TYPE, ModBlocks.ZENITH_REFINER.get(), "Zenith", 1_000_000_000L, 10, 0xFF55FFFF);
    }
}
