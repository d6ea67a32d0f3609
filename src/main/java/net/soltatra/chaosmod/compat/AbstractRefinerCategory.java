/*
 * Supplies a JEI recipe category for refiner recipes with one input and one output. Subclasses
 * pass in a machine block, a tier label, an energy rate, a work time and an accent color. The
 * layout puts the input slot on the left and the output slot on the right of a blank 176 by 72
 * panel. The draw method adds slot frames, an arrow and three text lines. Their energy figures
 * come from the constructor values, not from the recipe, so every recipe in one category shows the
 * same cost.
 */
package net.soltatra.chaosmod.compat;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ItemLike;

public abstract class AbstractRefinerCategory<T extends Recipe<SimpleContainer>> implements IRecipeCategory<T> {
    private final RecipeType<T> recipeType;
    private final Component title;
    private final IDrawable background;
    private final IDrawable icon;
    private final String tierName;
    private final long energyPerTick;
    private final int workTimeTicks;
    private final int accentColor;

    /**
     * The title comes from the machine block's item, and the icon draws that block as an item
     * stack, so each subclass only has to name its block.
     */
    public AbstractRefinerCategory(IGuiHelper guiHelper, RecipeType<T> recipeType, ItemLike machineBlock, String tierName, long energyPerTick, int workTimeTicks, int accentColor) {
        this.recipeType = recipeType;
        this.title = machineBlock.m_5456_().m_41466_();
        this.background = guiHelper.createBlankDrawable(176, 72);
        this.icon = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(machineBlock));
        this.tierName = tierName;
        this.energyPerTick = energyPerTick;
        this.workTimeTicks = workTimeTicks;
        this.accentColor = accentColor;
    }

    @Override
    public RecipeType<T> getRecipeType() {
        return recipeType;
    }

    @Override
    public Component getTitle() {
        return title;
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
    public void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses) {
        // Only the first entry of the list from m_7527_ is shown, at (24,14), which matches the
        // frame coordinates used in draw.
        builder.addSlot(RecipeIngredientRole.INPUT, 24, 14)
                .addIngredients(recipe.m_7527_().get(0));
        // The output stack is read with a null argument, while the chaos forge category passes a
        // value obtained from the client.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 132, 14)
                .addItemStack(recipe.m_8043_(null));
    }

    @Override
    public void draw(T recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics graphics, double mouseX, double mouseY) {
        // Each slot gets two calls: an 18-pixel box one pixel outside the slot, then a 16-pixel
        // box matching the slot itself, for example 24..40 by 14..30 for the input.
        graphics.m_280509_(23, 13, 41, 31, 0xFF3A3F50);
        graphics.m_280509_(24, 14, 40, 30, 0xFF181A22);
        graphics.m_280509_(131, 13, 149, 31, 0xFF3A3F50);
        graphics.m_280509_(132, 14, 148, 30, 0xFF181A22);

        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280056_(font, ">>>", 78, 18, accentColor, false);

        // The int work time widens to long before multiplying; for the basic tier, 500 * 300 =
        // 150000.
        long totalEnergy = energyPerTick * workTimeTicks;
        // Dividing by 20.0 at 20 ticks per second keeps fractions, so 300 ticks shows as 15.0s and
        // 30 ticks as 1.5s instead of being truncated.
        double seconds = workTimeTicks / 20.0D;
        graphics.m_280614_(font, Component.m_237110_("gui.chaosmod.jei.tier", new Object[]{tierName}), 6, 38, 0xFF303030, false);
        graphics.m_280056_(font, BigEnergyMath.formatEnergySmart(energyPerTick) + "/t (" + seconds + "s)", 6, 49, 0xFF303030, false);
        graphics.m_280614_(font, Component.m_237110_("gui.chaosmod.jei.total_energy", new Object[]{BigEnergyMath.formatEnergySmart(totalEnergy)}), 6, 60, 0xFF303030, false);
    }
}
