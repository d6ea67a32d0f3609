/*
 * Presents each HorizonProcessRecipe in JEI as a page for the event horizon forge. setRecipe lays
 * out an item input with its required count, a fluid gauge, an output and, in mode 1 only, a
 * black-hole slot whose tooltip shows the mass. draw adds a mode heading, frames and an arrow,
 * then the time, energy per tick, total energy and a mode-specific line. Every text line goes
 * through fit, which scales text down to the given width.
 */
package net.soltatra.chaosmod.compat;

import java.util.Arrays;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.soltatra.chaosmod.horizon.HorizonContent;
import net.soltatra.chaosmod.horizon.HorizonPart;
import net.soltatra.chaosmod.horizon.HorizonProcessRecipe;
import net.soltatra.chaosmod.horizon.client.HorizonScreen;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class HorizonProcessCategory implements IRecipeCategory<HorizonProcessRecipe> {
    public static final RecipeType<HorizonProcessRecipe> TYPE = new RecipeType<>(
            new ResourceLocation("chaosmod", "event_horizon_forge"),
            HorizonProcessRecipe.class);
    private final IDrawable background;
    private final IDrawable icon;

    public HorizonProcessCategory(IGuiHelper helper) {
        // The background is 190×130; the lowest text line in draw starts at y 118.
        background = helper.createBlankDrawable(190, 130);
        icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(HorizonContent.block(HorizonPart.TERMINAL)));
    }

    private static net.minecraft.network.chat.Component text(String key, Object... args) {
        return net.minecraft.network.chat.Component.m_237110_("gui.chaosmod.horizon." + key, args);
    }

    @Override public RecipeType<HorizonProcessRecipe> getRecipeType() { return TYPE; }
    @Override public net.minecraft.network.chat.Component getTitle() { return text("jei_title"); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, HorizonProcessRecipe recipe, IFocusGroup focuses) {
        // Every stack the input ingredient offers becomes one alternative in the slot, with its
        // count taken from recipe.inputCount, so the slot shows the quantity needed.
        builder.addSlot(RecipeIngredientRole.INPUT, 13, 30).addItemStacks(Arrays.stream(recipe.input.m_43908_()).map(stack -> {
            ItemStack copy = stack.m_41777_();
            copy.m_41764_(recipe.inputCount);
            return copy;
        }).toList());
        builder.addSlot(RecipeIngredientRole.INPUT, 55, 20)
                .addFluidStack(recipe.fluid.getFluid(), recipe.fluid.getAmount())
                .setFluidRenderer(Math.max(1000, recipe.fluid.getAmount()), false, 18, 36);
        // The black-hole slot exists only in mode 1, which is the same mode in which draw frames
        // it and prints the mass.
        if (recipe.mode == 1) builder.addSlot(RecipeIngredientRole.INPUT, 96, 30)
                .addItemStack(new ItemStack(ModItems.BLACKHOLE.get()))
                .addTooltipCallback((slot, tooltip) -> tooltip.add(text("jei_mass", recipe.mass)));
        builder.addSlot(RecipeIngredientRole.OUTPUT, 163, 30).addItemStack(recipe.output.m_41777_());
    }

    // Draws the text shrunk so that it never exceeds the given width.
    private static void fit(GuiGraphics g, net.minecraft.network.chat.Component value, int x, int y, int maxWidth, int color) {
        Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        // The scale is the width limit over the text width, capped at 1. Text 364 wide with a
        // limit of 182 is drawn at 0.5, and narrower text keeps full size. Math.max(1, …) avoids
        // dividing by zero for empty text.
        float scale = Math.min(1F, (float) maxWidth / Math.max(1, font.m_92852_(value)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280614_(font, value, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    @Override
    public void draw(HorizonProcessRecipe recipe, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
        // The heading key follows the mode number, e.g. mode 1 reads gui.chaosmod.horizon.mode.1.
        fit(g, text("mode." + recipe.mode), 4, 3, 182, 0xFF5F367D);
        // Each box starts two pixels up and to the left of its slot: the item slot at (13,30) gets
        // a 20×20 box from (11,28).
        g.m_280637_(11, 28, 20, 20, 0xFF8B8897);
        g.m_280637_(53, 18, 22, 40, 0xFF8B8897);
        g.m_280637_(161, 28, 20, 20, 0xFF8B8897);
        // This box surrounds the black-hole slot, which only mode 1 adds.
        if (recipe.mode == 1) g.m_280637_(94, 28, 20, 20, 0xFF9866AD);
        // These three bars form an arrow that points at the output slot at x 163.
        g.m_280509_(120, 37, 150, 40, 0xFF9D6AB7);
        g.m_280509_(144, 33, 148, 44, 0xFF9D6AB7);
        g.m_280509_(148, 35, 152, 42, 0xFF9D6AB7);
        // Ticks are turned into seconds at 20 per second, so 100 ticks reads "5.0".
        fit(g, text("jei_time", String.format(java.util.Locale.ROOT, "%.1f", recipe.ticks / 20.0)), 4, 65, 182, 0xFF303030);
        fit(g, text("usage", HorizonScreen.energy(recipe.energyPerTick)), 4, 78, 182, 0xFF303030);
        // The total is per-tick energy times ticks, e.g. 1000 per tick for 200 ticks gives 200000.
        fit(g, text("jei_total", HorizonScreen.energy(recipe.energyPerTick * recipe.ticks)), 4, 91, 182, 0xFF525252);
        // Mode 1 repeats the black hole's mass; any other mode shows the new-singularity line
        // instead.
        fit(g, recipe.mode == 1 ? text("jei_mass", recipe.mass) : text("jei_new_singularity"), 4, 104, 182, 0xFF6B437E);
        fit(g, text("jei_intensity_note"), 4, 118, 182, 0xFF707070);
    }
}
