/*
 * Shows the reprocessor in JEI as one recipe built from configuration values. recipes() packs the
 * configured waste cost, yield, duration and energy into a Process. setRecipe turns that Process
 * into a nova waste fluid input and an exotic dust output, and draw adds text for the amount,
 * energy and time. The icon is the reprocessor terminal block and the background is a blank
 * 180x110 area.
 */
package net.soltatra.chaosmod.compat;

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

import net.soltatra.chaosmod.inversion.client.InversionScreen;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.reprocessor.ReprocessorConfig;
import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.soltatra.chaosmod.reprocessor.ReprocessorPart;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ReprocessorProcessCategory
        implements IRecipeCategory<ReprocessorProcessCategory.Process> {

    public static final RecipeType<Process> TYPE = new RecipeType<>(
        new ResourceLocation("chaosmod", "nova_waste_reprocessing"),
        Process.class);

    private final IDrawable background;
    private final IDrawable icon;

    public ReprocessorProcessCategory(IGuiHelper helper) {
        background = helper.createBlankDrawable(180, 110);
        icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK,
            new ItemStack(ReprocessorContent.block(ReprocessorPart.TERMINAL)));
    }

    /**
     * Config values are read on each call, so the single Process reflects whatever the
     * configuration holds at that moment.
     */
    public static List<Process> recipes() {
        return List.of(new Process(
            ReprocessorConfig.WASTE_COST.get(), ReprocessorConfig.YIELD.get(),
            ReprocessorConfig.TICKS.get(),
            ReprocessorConfig.ENERGY_PER_TICK.get()));
    }

    @Override
    public RecipeType<Process> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("gui.chaosmod.reprocessor.jei_title");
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
    public void setRecipe(IRecipeLayoutBuilder builder, Process recipe,
            IFocusGroup focuses) {
        // The fluid renderer's capacity equals the waste amount, so the 18x40 gauge always draws
        // full whatever the configured cost.
        builder.addSlot(RecipeIngredientRole.INPUT, 19, 16)
            .addFluidStack(ReprocessorContent.NOVA_WASTE.get(), recipe.waste())
            .setFluidRenderer(recipe.waste(), false, 18, 40);

        // A y of 27 puts the 16-pixel item near the vertical middle of the gauge, which spans y 16
        // to 56.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 143, 27)
            .addItemStack(new ItemStack(ModItems.EXOTIC_DUST.get(),
                recipe.dust()));
    }

    @Override
    public void draw(Process recipe, IRecipeSlotsView view,
            GuiGraphics graphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280056_(font, recipe.waste() + " mB", 5, 61, 0xFF303030,
            false);
        graphics.m_280056_(font, ">", 84, 31, 0xFF208578, false);
        graphics.m_280056_(font,
            InversionScreen.energy(recipe.energy()) + "/t", 5, 78, 0xFF303030,
            false);
        // Ticks are divided by 20.0 in floating point, so 100 ticks reads "5.0 s" and 30 reads
        // "1.5 s".
        graphics.m_280056_(font, recipe.ticks() / 20.0 + " s", 5, 94,
            0xFF303030, false);
    }

    /**
     * waste is in millibuckets, dust is the output item count, ticks is the duration and energy is
     * the per-tick cost shown with a "/t" suffix.
     */
    public record Process(int waste, int dust, int ticks, long energy) {}
}
