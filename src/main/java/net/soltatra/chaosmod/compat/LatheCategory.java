/*
 * Describes how JEI shows lathe recipes: setRecipe places up to three item inputs in a row and one
 * output to the right, and draw paints slot frames at those same coordinates plus text for the
 * minimum machine tier, energy per tick, duration and total energy. The recipe type pairs the
 * lathe id with LatheRecipe so JEI routes those recipes here. The constructor builds a blank
 * 176x86 background and an icon from the lathe block once per category instance.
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
import net.soltatra.chaosmod.recipe.LatheRecipe;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class LatheCategory implements IRecipeCategory<LatheRecipe> {
    public static final ResourceLocation UID =
        new ResourceLocation("chaosmod", "lathe");
    public static final RecipeType<LatheRecipe> TYPE =
        new RecipeType<>(UID, LatheRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    public LatheCategory(IGuiHelper helper) {
        this.background = helper.createBlankDrawable(176, 86);
        this.icon = helper.createDrawableIngredient(
            VanillaTypes.ITEM_STACK,
            new ItemStack(ModBlocks.LATHE.get()));
    }

    @Override
    public RecipeType<LatheRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("gui.chaosmod.jei.lathe_processing");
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
    public void setRecipe(IRecipeLayoutBuilder builder, LatheRecipe recipe,
        IFocusGroup focusGroup) {
        var inputs = recipe.getInputs();
        // Only the first three inputs get slots, and any further inputs are not shown. The slots
        // sit at x 12, 32 and 52, matching the frames that draw paints.
        for (int i = 0; i < Math.min(3, inputs.size()); i++) {
            var ingredient = inputs.get(i);
            // Each of the ingredient's stacks is passed through m_255036_ with the ingredient's
            // count before the list is offered to the slot as alternatives.
            List<ItemStack> stacks =
                Arrays.stream(ingredient.ingredient().m_43908_())
                    .map(stack -> stack.m_255036_(ingredient.count()))
                    .toList();
            builder.addSlot(RecipeIngredientRole.INPUT, 12 + i * 20, 16)
                .addItemStacks(stacks);
        }

        builder.addSlot(RecipeIngredientRole.OUTPUT, 132, 16)
            .addItemStack(recipe.getOutput());
    }

    @Override
    public void draw(LatheRecipe recipe, IRecipeSlotsView slots,
        GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // Three input frames are drawn even when the recipe has fewer inputs. In each pair, the
        // first call spans one pixel beyond the 16-pixel area that the second call covers.
        for (int slot = 0; slot < 3; slot++) {
            int x = 12 + slot * 20;
            guiGraphics.m_280509_(x - 1, 15, x + 17, 33, 0xFF3A3F50);
            guiGraphics.m_280509_(x, 16, x + 16, 32, 0xFF181A22);
        }
        guiGraphics.m_280509_(131, 15, 149, 33, 0xFF3A3F50);
        guiGraphics.m_280509_(132, 16, 148, 32, 0xFF181A22);

        Font font = Minecraft.m_91087_().f_91062_;
        guiGraphics.m_280056_(font, ">>>", 90, 20, 0xFF55FFAA, false);

        // Work time is divided by 100 and floored at 1. That value is both the tick count for
        // total energy and the seconds shown as time / 20: a work time of 2000 gives 20, so
        // "1.0s", while 50 gives 0, which is raised to 1.
        int time = Math.max(1, recipe.getWorkTime() / 100);
        long perTick = recipe.getEnergyPerTick();
        long total = perTick * time;
        int min = RefineryRecipes.getRequiredMachineTier(recipe.getMinTier());
        // The required tier is clamped into 0..6 before indexing NAMES, so -1 shows entry 0 and 9
        // shows entry 6.
        String tier = RefineryRecipes.NAMES[Math.max(0, Math.min(6, min))];

        guiGraphics.m_280614_(font,
            Component.m_237110_("gui.chaosmod.jei.min_tier", tier),
            6, 44, 0xFF303030, false);

        guiGraphics.m_280056_(font,
            BigEnergyMath.formatEnergySmart(perTick) + "/t (" + ((double) time)
                / 20 + "s)",
            6, 56, 0xFF303030, false);

        guiGraphics.m_280614_(font,
            Component.m_237110_("gui.chaosmod.jei.total_energy",
                BigEnergyMath.formatEnergySmart(total)),
            6, 68, 0xFF303030, false);
    }
}
