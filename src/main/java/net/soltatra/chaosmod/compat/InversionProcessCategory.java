/*
 * Shows matter inversion in JEI from config values rather than recipe data. recipes() builds one
 * Process for each of three modes, using shared fluid costs and antimatter yield but per-mode time
 * and energy. setRecipe lays out stellar and darklight fluid gauges as inputs and antimatter as
 * output. draw adds the heading, frames, an arrow, the fluid amounts and the timing and energy
 * lines, each scaled by fit to its width.
 */
package net.soltatra.chaosmod.compat;

import java.util.List;
import java.util.stream.IntStream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.soltatra.chaosmod.inversion.InversionConfig;
import net.soltatra.chaosmod.inversion.InversionContent;
import net.soltatra.chaosmod.inversion.InversionPart;
import net.soltatra.chaosmod.inversion.client.InversionScreen;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class InversionProcessCategory implements IRecipeCategory<InversionProcessCategory.Process> {
    /**
     * mode selects the config entry and the heading. stellar and darklight are fluid amounts,
     * outputCount is the antimatter stack size, and the energy total is energyPerTick times ticks.
     */
    public record Process(int mode, int stellar, int darklight, int outputCount, int ticks, long energyPerTick) {}

    public static final RecipeType<Process> TYPE = new RecipeType<>(
            new ResourceLocation("chaosmod", "matter_inversion"), Process.class);
    private final IDrawable background;
    private final IDrawable icon;

    public InversionProcessCategory(IGuiHelper helper) {
        // The background is 190×131, one pixel taller than the horizon page.
        background = helper.createBlankDrawable(190, 131);
        icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(InversionContent.block(InversionPart.TERMINAL)));
    }

    // One entry per inversion mode, built from the current config values.
    public static List<Process> recipes() {
        // Modes 0 to 2 index TICKS and ENERGY_PER_TICK, so both need at least three entries. Costs
        // and yield are the same for all three modes. Values are read when this method runs, so a
        // later config change shows only after it is called again.
        return IntStream.range(0, 3).mapToObj(mode -> new Process(mode,
                InversionConfig.STELLAR_COST.get(), InversionConfig.DARKLIGHT_COST.get(),
                InversionConfig.ANTIMATTER_YIELD.get(), InversionConfig.TICKS[mode].get(),
                InversionConfig.ENERGY_PER_TICK[mode].get())).toList();
    }

    private static net.minecraft.network.chat.Component text(String key, Object... args) {
        return net.minecraft.network.chat.Component.m_237110_("gui.chaosmod.inversion." + key, args);
    }

    @Override public RecipeType<Process> getRecipeType() { return TYPE; }
    @Override public net.minecraft.network.chat.Component getTitle() { return text("jei_title"); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Process recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, 15, 22)
                .addFluidStack(StellarContent.STELLAR_LIQUID.get(), recipe.stellar())
                .setFluidRenderer(Math.max(1000, recipe.stellar()), false, 18, 40);
        builder.addSlot(RecipeIngredientRole.INPUT, 59, 22)
                .addFluidStack(StellarContent.DARKLIGHT_LIQUID.get(), recipe.darklight())
                .setFluidRenderer(Math.max(1000, recipe.darklight()), false, 18, 40);
        // The antimatter stack size comes straight from the configured yield.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 160, 34)
                .addItemStack(new ItemStack(ModItems.ANTIMATTER.get(), recipe.outputCount()));
    }

    // Draws the text shrunk so that it never exceeds the given width.
    private static void fit(GuiGraphics g, net.minecraft.network.chat.Component value, int x, int y, int maxWidth, int color) {
        Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        // For example, a 47-pixel limit with text 94 wide gives a scale of 0.5, and shorter text
        // stays at 1.
        float scale = Math.min(1F, (float) maxWidth / Math.max(1, font.m_92852_(value)));
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x, y, 0.0F); g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280614_(font, value, 0, 0, color, false); g.m_280168_().m_85849_();
    }

    @Override
    public void draw(Process recipe, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
        // The heading key follows the mode, e.g. gui.chaosmod.inversion.mode.2.
        fit(g, text("mode." + recipe.mode()), 4, 3, 182, 0xFF5D3D74);
        // The 22×44 boxes sit two pixels outside the 18×40 gauges at x 15 and 59; the 20×20 box
        // frames the output slot at (160,34).
        g.m_280637_(13, 20, 22, 44, 0xFF96909D); g.m_280637_(57, 20, 22, 44, 0xFF96909D); g.m_280637_(158, 32, 20, 20, 0xFF96909D);
        // These three bars form an arrow toward the output slot.
        g.m_280509_(96, 40, 147, 43, 0xFF9B6AB6);
        g.m_280509_(140, 36, 144, 47, 0xFF9B6AB6);
        g.m_280509_(144, 38, 149, 45, 0xFF9B6AB6);
        // Each amount sits under its own gauge and shrinks to 47 pixels so the two labels do not
        // overlap.
        fit(g, Component.m_237113_(InversionScreen.whole(recipe.stellar()) + " mB"), 4, 67, 47, 0xFF777030);
        fit(g, Component.m_237113_(InversionScreen.whole(recipe.darklight()) + " mB"), 53, 67, 47, 0xFF75438A);
        // Ticks become seconds at 20 per second, e.g. 60 ticks reads "3.0".
        fit(g, text("jei_time", String.format(java.util.Locale.ROOT, "%.1f", recipe.ticks() / 20.0)), 4, 82, 182, 0xFF303030);
        // Here the "/t" suffix is added after formatting, unlike on the horizon page.
        fit(g, text("usage", InversionScreen.energy(recipe.energyPerTick()) + "/t"), 4, 95, 182, 0xFF303030);
        // The total is per-tick energy times ticks for the selected mode.
        fit(g, text("jei_total", InversionScreen.energy(recipe.energyPerTick() * recipe.ticks())), 4, 108, 182, 0xFF555555);
        fit(g, text("jei_structure"), 4, 121, 182, 0xFF707070);
    }
}
