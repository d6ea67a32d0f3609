/*
 * Shows gravitational compression and decompression in JEI as virtual recipes that are built in
 * code rather than loaded from data. recipes() makes four Process entries for each registered item
 * that CompressedMatterItem.eligible accepts: levels 1 and 2, each in both directions. setRecipe
 * puts the plain material on one side and level-N compressed matter on the other, swapping them
 * for decompression. draw labels the mode, ratio, time and energy per tick from CompressionConfig,
 * and adds two fixed notes.
 */
package net.soltatra.chaosmod.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.compression.CompressionConfig;
import net.soltatra.chaosmod.compression.CompressionContent;
import net.soltatra.chaosmod.compression.CompressionPart;
import net.soltatra.chaosmod.inversion.client.InversionScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class CompressionProcessCategory implements IRecipeCategory<CompressionProcessCategory.Process> {
    public static final RecipeType<Process> TYPE = new RecipeType<>(new ResourceLocation("chaosmod", "gravitational_compression"), Process.class);
    private final IDrawable background;
    private final IDrawable icon;

    public CompressionProcessCategory(IGuiHelper helper) {
        // The 190 by 104 blank area bounds every coordinate used by setRecipe and draw.
        this.background = helper.createBlankDrawable(190, 104);
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(CompressionContent.block(CompressionPart.TERMINAL)));
    }

    public static List<Process> recipes() {
        ArrayList<Process> result = new ArrayList<>();
        // The whole item registry is scanned, so 100 eligible items yield 400 entries.
        for (Item item : ForgeRegistries.ITEMS)
            if (CompressedMatterItem.eligible(new ItemStack(item)))
                for (int level = 1; level <= 2; level++) {
                    result.add(new Process(item, level, false));
                    result.add(new Process(item, level, true));
                }
        return result;
    }

    @Override public RecipeType<Process> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237115_("block.chaosmod.gravitational_compression_terminal"); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Process recipe, IFocusGroup focuses) {
        ItemStack material = new ItemStack(recipe.material());
        // Both stacks are built for every entry, and the decompress flag decides which one is the
        // input and which is the output.
        ItemStack compressed = CompressedMatterItem.create(recipe.material(), recipe.level());
        builder.addSlot(RecipeIngredientRole.INPUT, 14, 25).addItemStack(recipe.decompress() ? compressed : material);
        builder.addSlot(RecipeIngredientRole.OUTPUT, 157, 25).addItemStack(recipe.decompress() ? material : compressed);
    }

    private void fit(GuiGraphics g, Component label, int y) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Shrinks a label so it fits 182 px from x=4: a 364 px label draws at scale 0.5, and
        // shorter ones stay at 1; Math.max(1, ...) avoids dividing by zero for an empty label.
        float scale = Math.min(1.0F, 182.0F / Math.max(1, font.m_92852_(label)));
        // The pose push and pop keep this label's translate and scale from affecting later
        // drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(4.0F, y, 0.0F); g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280614_(font, label, 0, 0, 0xFF304F4A, false);
        g.m_280168_().m_85849_();
    }

    @Override
    public void draw(Process recipe, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
        // The mode key ends in 0 for compressing and 1 for decompressing.
        fit(g, Component.m_237115_("gui.chaosmod.compression.mode." + (recipe.decompress() ? 1 : 0)), 4);
        // These 20 by 20 outlines start 2 px before the slots at x 14 and 157, y 25, framing each
        // 16 px item.
        g.m_280637_(12, 23, 20, 20, 0xFF70938B);
        g.m_280637_(155, 23, 20, 20, 0xFF70938B);
        fit(g, Component.m_237113_(InversionScreen.whole(CompressionConfig.units(recipe.level())) + " : 1"), 48);
        // Decompression takes a quarter of the ticks and half the energy per tick, so 200
        // configured ticks show as 50 ticks, or 2.5 s; integer division can reach zero (3 / 4),
        // and Math.max then shows 1 tick and 1 FE.
        int ticks = CompressionConfig.TICKS[recipe.level() - 1].get() / (recipe.decompress() ? 4 : 1);
        long fe = CompressionConfig.FE[recipe.level() - 1].get() / (recipe.decompress() ? 2 : 1);
        // Locale.ROOT keeps the decimal point the same on every system locale.
        fit(g, Component.m_237113_(String.format(Locale.ROOT, "%.1f s  |  %s/t", Math.max(1, ticks) / 20.0, InversionScreen.energy(Math.max(1L, fe)))), 63);
        fit(g, Component.m_237115_("gui.chaosmod.compression.jei_virtual"), 78);
        fit(g, Component.m_237115_("gui.chaosmod.compression.jei_eligibility"), 91);
    }

    /**
     * One virtual recipe; level is always 1 or 2 as produced by recipes().
     */
    public record Process(net.minecraft.world.item.Item material, int level, boolean decompress) {}
}
