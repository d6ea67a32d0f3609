/*
 * Supplies the JEI category for chaos anvil recipes, shown under the chaos forge terminal's name
 * and icon. Both setRecipe and draw walk the recipe's requirement list in the same order with the
 * same 24-pixel step, so each input slot lines up with its count label. A single output slot sits
 * to the right behind a ">>" marker. The energy line is read from one config constant, so every
 * recipe shows the same cost, and a second translated line follows it.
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

import net.soltatra.chaosmod.chaosforge.ForgeConfig;
import net.soltatra.chaosmod.chaosforge.ForgeContent;
import net.soltatra.chaosmod.chaosforge.ForgePart;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ChaosForgeCategory implements IRecipeCategory<ChaosAnvilRecipe> {
    public static final RecipeType<ChaosAnvilRecipe> TYPE = new RecipeType<>(new ResourceLocation("chaosmod", "chaos_anvil"), ChaosAnvilRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    public ChaosForgeCategory(IGuiHelper helper) {
        // A 220 by 154 panel leaves room for a column of input slots at x 10 and the output slot
        // at x 184.
        this.background = helper.createBlankDrawable(220, 154);
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(ForgeContent.block(ForgePart.TERMINAL)));
    }

    @Override
    public RecipeType<ChaosAnvilRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("block.chaosmod.chaos_forge_terminal");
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
        int y = 8;
        // Slots land at y 8, 32, 56, 80 and 104, so five requirements fit above the energy text at
        // y 130.
        for (ChaosAnvilRecipe.Requirement req : recipe.requirements()) {
            builder.addSlot(RecipeIngredientRole.INPUT, 10, y).addIngredients(req.ingredient());
            y += 24;
        }
        builder.addSlot(RecipeIngredientRole.OUTPUT, 184, 56).addItemStack(recipe.m_8043_(Minecraft.m_91087_().f_91073_.m_9598_()).m_41777_());
    }

    @Override
    public void draw(ChaosAnvilRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        int y = 12;
        for (ChaosAnvilRecipe.Requirement req : recipe.requirements()) {
            // Labels start at y 12, four pixels below each slot's top and just right of its
            // 16-pixel width, so each count sits beside its own slot.
            graphics.m_280056_(font, "x" + req.count(), 33, y, 0xFF303030, false);
            y += 24;
        }
        graphics.m_280056_(font, ">>", 144, 61, 0xFF604040, false);
        // RECIPE_COST is not taken from the recipe, so this figure is identical for every recipe
        // in the category.
        String cost = BigEnergyMath.formatEnergy(ForgeConfig.RECIPE_COST);
        graphics.m_280614_(font, Component.m_237110_("gui.chaosmod.chaos_forge.jei_energy", new Object[]{cost}), 10, 130, 0xFF303030, false);
        graphics.m_280614_(font, Component.m_237115_("gui.chaosmod.chaos_forge.jei_instant"), 10, 142, 0xFF606060, false);
    }
}
