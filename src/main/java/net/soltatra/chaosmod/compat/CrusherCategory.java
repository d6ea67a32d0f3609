/*
 * Shows crushing recipes in JEI, with outputs that can scale by machine tier. setRecipe lists
 * every matching input stack at the recipe's input count. When the tier multiplier applies, the
 * output slot cycles through the yield for each tier from the recipe's minimum up to 6; otherwise
 * it shows only the base output. draw repeats the plate-pressing layout for frames, tier name and
 * energy. Below that it adds either a per-tier yield list, word-wrapped to the category width, or
 * a single fixed-yield line.
 */
package net.soltatra.chaosmod.compat;

import java.util.ArrayList;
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
import net.soltatra.chaosmod.recipe.CrusherRecipe;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class CrusherCategory implements IRecipeCategory<CrusherRecipe> {
    public static final ResourceLocation UID = new ResourceLocation("chaosmod", "crusher");
    public static final RecipeType<CrusherRecipe> TYPE = new RecipeType<>(UID, CrusherRecipe.class);
    private final IDrawable background;
    private final IDrawable icon;

    public CrusherCategory(IGuiHelper helper) {
        this.background = helper.createBlankDrawable(176, 108);
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(ModBlocks.CRUSHER.get()));
    }

    @Override public RecipeType<CrusherRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237115_("gui.chaosmod.jei.crushing"); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CrusherRecipe recipe, IFocusGroup focuses) {
        List<ItemStack> inputs = Arrays.stream(recipe.getInput().m_43908_())
                .map(s -> s.m_255036_(recipe.getInputCount())).toList();
        builder.addSlot(RecipeIngredientRole.INPUT, 24, 16).addItemStacks(inputs);

        List<ItemStack> outputs = new ArrayList<>();
        // With a minimum tier of 4, the slot cycles three stacks, for tiers 4, 5 and 6; a minimum
        // above 6 adds none.
        if (recipe.isApplyTierMultiplier()) {
            for (int tier = recipe.getMinTier(); tier <= 6; tier++) {
                outputs.add(recipe.getOutputForTier(tier));
            }
        } else {
            outputs.add(recipe.getBaseOutput());
        }
        builder.addSlot(RecipeIngredientRole.OUTPUT, 132, 16).addItemStacks(outputs);
    }

    @Override
    public void draw(CrusherRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics g, double mouseX, double mouseY) {
        g.m_280509_(23, 15, 41, 33, 0xFF3A3F50);
        g.m_280509_(24, 16, 40, 32, 0xFF181A22);
        g.m_280509_(131, 15, 149, 33, 0xFF3A3F50);
        g.m_280509_(132, 16, 148, 32, 0xFF181A22);
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280056_(font, ">>>", 78, 20, 0xFF55FFAA, false);

        // Same conversion as plate pressing: ticks = work time / 100, at least 1, and total = per
        // tick times ticks.
        int ticks = Math.max(1, recipe.getWorkTime() / 100);
        long ept = recipe.getEnergyPerTick();
        long totalEnergy = ept * ticks;
        int requiredMachineTier = RefineryRecipes.getRequiredMachineTier(recipe.getMinTier());
        // Clamped to 0 through 6 so the index stays within the first seven NAMES entries.
        String tierName = RefineryRecipes.NAMES[Math.max(0, Math.min(6, requiredMachineTier))];

        g.m_280614_(font, Component.m_237110_("gui.chaosmod.jei.min_tier", tierName), 6, 40, 0xFF303030, false);
        g.m_280056_(font, BigEnergyMath.formatEnergySmart(ept) + "/t (" + (ticks / 20.0) + "s)", 6, 51, 0xFF303030, false);
        g.m_280614_(font, Component.m_237110_("gui.chaosmod.jei.total_energy", BigEnergyMath.formatEnergySmart(totalEnergy)), 6, 62, 0xFF303030, false);
        if (recipe.isApplyTierMultiplier()) {
            List<String> parts = new ArrayList<>();
            // Makes one "name: xN" part per tier from the minimum up to 6, with N the recipe's
            // output count at that tier.
            for (int t = recipe.getMinTier(); t <= 6; t++) {
                parts.add(RefineryRecipes.NAMES[t] + ": x" + recipe.getOutputCountForTier(t));
            }
            StringBuilder line = new StringBuilder();
            // Wrapped lines start at y 76 and each further line is 10 px lower.
            int y = 76;
            // wrap the per-tier yields into lines that fit the category width
            for (String part : parts) {
                String candidate = line.length() == 0 ? part : line + " | " + part;
                // Greedy wrap: a part is appended after " | " unless that makes the line wider
                // than 164 px. In that case the current line is drawn and the part starts a new
                // line; the non-empty check lets a single over-wide part stand alone instead of
                // printing an empty line.
                if (font.m_92895_(candidate) > 164 && line.length() > 0) {
                    g.m_280056_(font, line.toString(), 6, y, 0xFF1E5A8A, false);
                    y += 10;
                    line = new StringBuilder(part);
                } else line = new StringBuilder(candidate);
            }
            // The loop draws only lines that overflow, so the last partial line is drawn here.
            if (line.length() > 0) g.m_280056_(font, line.toString(), 6, y, 0xFF1E5A8A, false);
        } else {
            // Without the multiplier, the line shows the base output's stack count as the fixed
            // yield.
            g.m_280614_(font, Component.m_237110_("gui.chaosmod.jei.fixed_yield", recipe.getBaseOutput().m_41613_()), 6, 78, 0xFF505050, false);
        }
    }
}
