/*
 * Binds the generic refiner category to the basic refiner block under the recipe type
 * chaosmod:basic_refiner, with a fixed tier label, energy rate, work time and accent color.
 */
package net.soltatra.chaosmod.compat;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.recipe.BasicRefinerRecipe;
import net.minecraft.resources.ResourceLocation;

public class BasicRefinerCategory extends AbstractRefinerCategory<BasicRefinerRecipe> {
    public static final ResourceLocation UID = new ResourceLocation("chaosmod", "basic_refiner");
    public static final RecipeType<BasicRefinerRecipe> BASIC_REFINER_TYPE =
            new RecipeType<>(UID, BasicRefinerRecipe.class);

    /**
     * With 500 per tick for 300 ticks, the panel shows 15.0s and a total of 150000.
     */
    public BasicRefinerCategory(IGuiHelper guiHelper) {
        super(guiHelper, BASIC_REFINER_TYPE, ModBlocks.BASIC_REFINER.get(),
                "Basic", 500L, 300, 0xFF55FFAA);
    }
}
