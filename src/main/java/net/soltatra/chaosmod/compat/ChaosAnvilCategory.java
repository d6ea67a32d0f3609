/*
 * Describes how chaos anvil recipes appear in JEI: a blank 160 by 110 panel with up to five input
 * slots stacked down the left, one output slot on the right, and a count printed beside each
 * input. JEI calls setRecipe to place the slots and draw to paint text over them. Both check
 * getExtraCount the same way, so the optional fifth row and its count appear together or not at
 * all.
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

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ChaosAnvilCategory implements IRecipeCategory<ChaosAnvilRecipe> {

    /**
     * UID keys the RecipeType below, which pairs this category with ChaosAnvilRecipe.
     */
    public static final ResourceLocation UID = new ResourceLocation("chaosmod", "chaos_anvil");
    public static final ResourceLocation TEXTURE = new ResourceLocation("chaosmod", "textures/gui/chaos_anvil_gui.png");
    public static final RecipeType<ChaosAnvilRecipe> CHAOS_ANVIL_TYPE = new RecipeType<>(UID, ChaosAnvilRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    public ChaosAnvilCategory(IGuiHelper helper) {
        // The background is blank, so everything visible comes from the slots and draw. Its size
        // has to contain the lowest slot at y 90 and the output slot at x 140.
        this.background = helper.createBlankDrawable(160, 110);
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(ModBlocks.CHAOS_ANVIL.get()));
    }

    @Override
    public RecipeType<ChaosAnvilRecipe> getRecipeType() {
        return CHAOS_ANVIL_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("block.chaosmod.chaos_anvil");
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
    public void setRecipe(IRecipeLayoutBuilder builder, ChaosAnvilRecipe recipe, IFocusGroup focuses) {
        // Input rows sit 20 pixels apart at x 10, in the order bars, cores, stars and reality
        // cores. The counts in draw use the same spacing.
        builder.addSlot(RecipeIngredientRole.INPUT, 10, 10).addIngredients(recipe.getBars());
        builder.addSlot(RecipeIngredientRole.INPUT, 10, 30).addIngredients(recipe.getCores());
        builder.addSlot(RecipeIngredientRole.INPUT, 10, 50).addIngredients(recipe.getStars());
        builder.addSlot(RecipeIngredientRole.INPUT, 10, 70).addIngredients(recipe.getRealityCores());

        // Recipes whose extra count is zero or negative show only four inputs.
        if (recipe.getExtraCount() > 0) {
            builder.addSlot(RecipeIngredientRole.INPUT, 10, 90).addIngredients(recipe.getExtra());
        }

        // The output slot sits to the right of the arrow text that draw places at x 90, y 45.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 140, 40)
                .addItemStack(recipe.m_8043_(Minecraft.m_91087_().f_91073_.m_9598_()));
    }

    @Override
    public void draw(ChaosAnvilRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;

        // Each count is drawn at x 30 in opaque black, 5 pixels below its slot's y. For example,
        // the bars slot at y 10 gets its count at y 15, and the cores slot at y 30 gets its count
        // at y 35.
        guiGraphics.m_280056_(font, "x" + recipe.getBarCount(), 30, 15, 0xFF000000, false);
        guiGraphics.m_280056_(font, "x" + recipe.getCoreCount(), 30, 35, 0xFF000000, false);
        guiGraphics.m_280056_(font, "x" + recipe.getStarCount(), 30, 55, 0xFF000000, false);
        guiGraphics.m_280056_(font, "x" + recipe.getRealityCoreCount(), 30, 75, 0xFF000000, false);

        if (recipe.getExtraCount() > 0) {
            guiGraphics.m_280056_(font, "x" + recipe.getExtraCount(), 30, 95, 0xFF000000, false);
        }

        String text = "===>";
        guiGraphics.m_280056_(font, text, 90, 45, 0x404040, false);
    }
}
