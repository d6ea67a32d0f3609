/*
 * Shows wiremill recipes in the recipe viewer. setRecipe turns each recipe's ingredients into
 * sized item slots. draw paints slot backgrounds and a text arrow, then lines for the minimum
 * machine tier, energy per tick with duration, and total energy. Each slot position in setRecipe
 * sits one pixel inside the background drawn for it in draw.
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
import net.soltatra.chaosmod.recipe.WiremillRecipe;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class WiremillCategory implements IRecipeCategory<WiremillRecipe> {
    public static final ResourceLocation UID = new ResourceLocation("chaosmod", "wiremill");
    public static final RecipeType<WiremillRecipe> TYPE = new RecipeType<>(UID, WiremillRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    public WiremillCategory(IGuiHelper helper) {
        this.background = helper.createBlankDrawable(176, 86);
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(ModBlocks.WIREMILL.get()));
    }

    @Override
    public RecipeType<WiremillRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("gui.chaosmod.jei.wire_processing");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, WiremillRecipe recipe, IFocusGroup focuses) {
        // Every alternative of the primary ingredient goes into one cycling slot, each stack
        // adjusted with getPrimaryCount().
        List<ItemStack> primary = Arrays.stream(recipe.getPrimaryInput().m_43908_())
                .map(s -> s.m_255036_(recipe.getPrimaryCount())).toList();
        builder.addSlot(RecipeIngredientRole.INPUT, 18, 16)
                .addItemStacks(primary);

        // The second slot is added only when hasSecondaryInput() is true, though draw paints its
        // background for every recipe.
        if (recipe.hasSecondaryInput()) {
            List<ItemStack> secondary = Arrays.stream(recipe.getSecondaryInput().m_43908_())
                    .map(s -> s.m_255036_(recipe.getSecondaryCount())).toList();
            builder.addSlot(RecipeIngredientRole.INPUT, 42, 16)
                    .addItemStacks(secondary);
        }

        builder.addSlot(RecipeIngredientRole.OUTPUT, 132, 16)
                .addItemStack(recipe.getOutput());
    }

    @Override
    public void draw(WiremillRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics g, double mouseX, double mouseY) {
        // Input slot background
        g.m_280509_(17, 15, 35, 33, 0xFF3A3F50);
        // Outer 17..35 and inner 18..34 frame the 16-pixel slot placed at 18,16 in setRecipe.
        g.m_280509_(18, 16, 34, 32, 0xFF181A22);

        // Secondary input slot background
        g.m_280509_(41, 15, 59, 33, 0xFF3A3F50);
        g.m_280509_(42, 16, 58, 32, 0xFF181A22);

        // Output slot background
        g.m_280509_(131, 15, 149, 33, 0xFF3A3F50);
        g.m_280509_(132, 16, 148, 32, 0xFF181A22);

        // Arrow
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280056_(font, ">>>", 84, 20, 0xFF55FFAA, false);

        // Energy/time info
        int ticks = Math.max(1, recipe.getWorkTime() / 100);
        long ept = recipe.getEnergyPerTick();
        // ticks is work time divided by 100 with a floor of 1, e.g. 2000 gives 20 and 50 gives 1.
        // At 500 per tick, 20 ticks totals 10000.
        long totalEnergy = ept * ticks;
        int requiredMachineTier = RefineryRecipes.getRequiredMachineTier(recipe.getMinTier());
        // Clamping keeps the index in 0..6, so tier 9 reads NAMES[6] and a negative tier reads
        // NAMES[0].
        String tierName = RefineryRecipes.NAMES[Math.max(0, Math.min(6, requiredMachineTier))];
        g.m_280614_(font, Component.m_237110_("gui.chaosmod.jei.min_tier", tierName), 6, 44, 0xFF303030, false);
        // Seconds come from ticks / 20 as a double, so 20 ticks prints 1.0s and 30 prints 1.5s.
        g.m_280056_(font, BigEnergyMath.formatEnergySmart(ept) + "/t (" + ((double) ticks / 20) + "s)", 6, 56, 0xFF303030, false);
        g.m_280614_(font, Component.m_237110_("gui.chaosmod.jei.total_energy", BigEnergyMath.formatEnergySmart(totalEnergy)), 6, 68, 0xFF303030, false);
    }
}
