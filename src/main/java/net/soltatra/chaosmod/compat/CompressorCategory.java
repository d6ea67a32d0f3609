/*
 * Shows plate-pressing CompressorRecipe entries in JEI. setRecipe lists every stack the input
 * ingredient matches, each at the recipe's input count, and places the single output on the right.
 * draw paints slot frames and an arrow, then the tier name that RefineryRecipes maps from the
 * recipe's minimum tier, the energy per tick with its duration, and the total energy.
 */
package net.soltatra.chaosmod.compat;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.industrial.RefineryRecipes;
import net.soltatra.chaosmod.recipe.CompressorRecipe;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class CompressorCategory implements IRecipeCategory<CompressorRecipe> {
    public static final ResourceLocation UID = new ResourceLocation("chaosmod", "plate_pressing");
    public static final RecipeType<CompressorRecipe> TYPE = new RecipeType<>(UID, CompressorRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    public CompressorCategory(IGuiHelper helper) {
        this.background = helper.createBlankDrawable(176, 86);
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(ModBlocks.BASIC_COMPRESSOR.get()));
    }

    @Override public RecipeType<CompressorRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237115_("gui.chaosmod.jei.plate_pressing"); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CompressorRecipe recipe, IFocusGroup focuses) {
        // Each matching stack is shown at the recipe's input count, so the slot shows how much is
        // consumed.
        List<ItemStack> inputs = Arrays.stream(recipe.getInput().m_43908_())
                .map(s -> s.m_255036_(recipe.getInputCount())).toList();
        builder.addSlot(RecipeIngredientRole.INPUT, 24, 16).addItemStacks(inputs);
        builder.addSlot(RecipeIngredientRole.OUTPUT, 132, 16).addItemStack(recipe.getOutput());
    }

    @Override
    public void draw(CompressorRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics g, double mouseX, double mouseY) {
        // Each slot gets an 18 by 18 light frame with a 16 by 16 dark fill one pixel inside,
        // placed on the slots at (24,16) and (132,16).
        g.m_280509_(23, 15, 41, 33, 0xFF3A3F50);
        g.m_280509_(24, 16, 40, 32, 0xFF181A22);
        g.m_280509_(131, 15, 149, 33, 0xFF3A3F50);
        g.m_280509_(132, 16, 148, 32, 0xFF181A22);
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280056_(font, ">>>", 78, 20, 0xFF55FFAA, false);

        // Work time divided by 100 gives ticks, with a floor of 1: 2000 gives 20 ticks (1.0 s),
        // and anything under 200 gives 1 tick.
        int ticks = Math.max(1, recipe.getWorkTime() / 100);
        long ept = recipe.getEnergyPerTick();
        // Long math: 50 FE per tick over 20 ticks gives 1000.
        long totalEnergy = ept * ticks;

        int requiredMachineTier = RefineryRecipes.getRequiredMachineTier(recipe.getMinTier());
        // The tier is clamped to 0 through 6 before it indexes NAMES.
        String tierName = RefineryRecipes.NAMES[Math.max(0, Math.min(6, requiredMachineTier))];

        g.m_280614_(font, Component.m_237110_("gui.chaosmod.jei.min_tier", tierName), 6, 40, 0xFF303030, false);

        // Seconds are ticks / 20.0 printed as a raw double, so 30 ticks shows "1.5s".
        g.m_280056_(font, BigEnergyMath.formatEnergySmart(ept) + "/t (" + (ticks / 20.0) + "s)", 6, 51, 0xFF303030, false);
        g.m_280614_(font, Component.m_237110_("gui.chaosmod.jei.total_energy", BigEnergyMath.formatEnergySmart(totalEnergy)), 6, 62, 0xFF303030, false);
    }
}
