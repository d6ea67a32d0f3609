/*
 * Provides two recipe-viewer categories from one class. With reactor false it shows stellar and
 * darklight bars turning into liquid. With reactor true it shows 1000 mB of stellar liquid feeding
 * each of three reactor modes. liquefierRecipes and reactorRecipes build Process records from
 * StellarConfig values. setRecipe places slots, and draw paints frames, an arrow and text lines at
 * coordinates matching those slots. The reactor flag, fixed at construction, picks the recipe
 * type, title, icon, slots and drawing branch.
 */
package net.soltatra.chaosmod.compat;

import java.util.List;
import java.util.Locale;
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

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.stellar.StellarConfig;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.stellar.StellarPart;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class StellarProcessCategory implements IRecipeCategory<StellarProcessCategory.Process> {
    /**
     * mode is -1 or -2 for the liquefier (ordinary or darklight bar) and 0 to 2 for the reactor,
     * where it indexes the config arrays and forms the mode translation key.
     */
    public record Process(int mode, int fluidAmount, int ticks, long energyPerTick) {}

    public static final RecipeType<Process> LIQUEFIER_TYPE = new RecipeType<>(
            new ResourceLocation("chaosmod", "stellar_liquefaction"), Process.class);
    public static final RecipeType<Process> REACTOR_TYPE = new RecipeType<>(
            new ResourceLocation("chaosmod", "stellar_solar_generation"), Process.class);

    /**
     * Chosen once per instance and branched on by most overrides, so a reactor category and a
     * liquefier category need two separate instances.
     */
    private final boolean reactor;
    private final IDrawable background;
    private final IDrawable icon;

    public StellarProcessCategory(IGuiHelper helper, boolean reactor) {
        this.reactor = reactor;
        background = helper.createBlankDrawable(178, 112);
        icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(StellarContent.block(reactor ? StellarPart.REACTOR_CONTROLLER : StellarPart.LIQUEFIER_CONTROLLER)));
    }

    public static List<Process> liquefierRecipes() {
        return List.of(
                new Process(-1, StellarConfig.LIQUEFIER_YIELD.get(),
                        StellarConfig.LIQUEFIER_TICKS.get(), StellarConfig.LIQUEFIER_FE.get()),
                new Process(-2, StellarConfig.DARKLIGHT_LIQUEFIER_YIELD.get(),
                        StellarConfig.DARKLIGHT_LIQUEFIER_TICKS.get(), StellarConfig.DARKLIGHT_LIQUEFIER_FE.get()));
    }

    public static List<Process> reactorRecipes() {
        // Builds modes 0, 1 and 2, each using a fixed 1000 mB; FUEL_TICKS and GENERATION must hold
        // at least three entries or the index throws.
        return IntStream.range(0, 3).mapToObj(mode -> new Process(mode, 1000,
                StellarConfig.FUEL_TICKS[mode].get(), StellarConfig.GENERATION[mode].get())).toList();
    }

    private Component text(String key, Object... args) {
        // Every key gets the shared prefix, so text("power", x) looks up
        // gui.chaosmod.stellar.jei_power with x as its argument.
        return Component.m_237110_("gui.chaosmod.stellar.jei_" + key, args);
    }

    @Override public RecipeType<Process> getRecipeType() { return reactor ? REACTOR_TYPE : LIQUEFIER_TYPE; }
    @Override public Component getTitle() { return text(reactor ? "reactor" : "liquefier"); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Process recipe, IFocusGroup focuses) {
        if (reactor) {
            // Position 14,10 must match tankFrame(graphics, 14, 10) in draw. The renderer capacity
            // is at least 1000 mB, so 250 mB fills a quarter of the tank and 1000 mB or more fills
            // it.
            builder.addSlot(RecipeIngredientRole.INPUT, 14, 10)
                    .addFluidStack(StellarContent.STELLAR_LIQUID.get(), recipe.fluidAmount())
                    .setFluidRenderer(Math.max(1000, recipe.fluidAmount()), false, 18, 36)
                    .addTooltipCallback((slot, tooltip) -> tooltip.add(text("fuel_period", recipe.fluidAmount(), seconds(recipe.ticks()))));
        } else {
            // The 14,21 slot sits inside the 20 by 20 frame drawn at 12,19. Mode -2 picks the
            // darklight bar and liquid, and any other mode picks the stellar ones.
            builder.addSlot(RecipeIngredientRole.INPUT, 14, 21)
                    .addItemStack(new ItemStack(recipe.mode() == -2 ? ModItems.DARKLIGHT_BAR.get() : ModItems.STELLAR_BAR.get()));
            builder.addSlot(RecipeIngredientRole.OUTPUT, 146, 10)
                    .addFluidStack(recipe.mode() == -2 ? StellarContent.DARKLIGHT_LIQUID.get() : StellarContent.STELLAR_LIQUID.get(), recipe.fluidAmount())
                    .setFluidRenderer(Math.max(1000, recipe.fluidAmount()), false, 18, 36);
        }
    }

    private static String seconds(int ticks) { return compact(ticks / 20.0); }
    private static String compact(double value) {
        // Whole numbers print without decimals. Other values round to two places, then lose
        // trailing zeros and a bare dot, so 1.5 becomes 1.50 and then 1.5.
        return value == Math.rint(value) ? String.format(Locale.ROOT, "%.0f", value)
                : String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }
    private static String energy(long value) { return BigEnergyMath.formatEnergy(value); }

    private void fit(GuiGraphics graphics, Component label, int x, int y, int width, int color) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Shrinks but never enlarges: a label 200 wide fitted into 170 gets 0.85. The max(1, ...)
        // keeps an empty label from dividing by zero.
        float scale = Math.min(1.0F, width / (float) Math.max(1, font.m_92852_(label)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1F);
        graphics.m_280614_(font, label, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    private static void tankFrame(GuiGraphics graphics, int x, int y) {
        graphics.m_280637_(x - 2, y - 2, 22, 40, 0xFF555963);
        graphics.m_280637_(x - 1, y - 1, 20, 38, 0xFFC7CBD1);
    }

    @Override
    public void draw(Process recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mx, double my) {
        Font font = Minecraft.m_91087_().f_91062_;
        // The arrow runs from x=49 to arrowEnd, which stops it before the reactor text at x=72 or
        // the liquefier output frame starting at x=144.
        int arrowEnd = reactor ? 68 : 120;
        graphics.m_280509_(49, 26, arrowEnd - 3, 29, 0xFFA99443);
        graphics.m_280509_(arrowEnd - 7, 22, arrowEnd - 3, 33, 0xFFA99443);
        graphics.m_280509_(arrowEnd - 3, 24, arrowEnd, 31, 0xFFA99443);
        if (reactor) {
            tankFrame(graphics, 14, 10);
            fit(graphics, text("mode").m_6881_().m_130946_(": ").m_7220_(Component.m_237115_("gui.chaosmod.stellar.mode" + recipe.mode())), 72, 3, 100, 0xFF4C4532);
            fit(graphics, text("power", energy(recipe.energyPerTick())), 78, 22, 94, 0xFF7E6420);
            fit(graphics, text("fuel_period", recipe.fluidAmount(), seconds(recipe.ticks())), 4, 56, 170, 0xFF303030);
            // Yield is energy per tick times fuel ticks, e.g. 2000 per tick over 400 ticks gives
            // 800000 before formatting.
            fit(graphics, text("yield", energy(recipe.energyPerTick() * recipe.ticks())), 4, 69, 170, 0xFF303030);
            fit(graphics, text("containment_note"), 4, 84, 170, 0xFF606060);
            fit(graphics, text("structure", 11, 11, 11), 4, 98, 170, 0xFF606060);
        } else {
            graphics.m_280637_(12, 19, 20, 20, 0xFF727682);
            graphics.m_280637_(13, 20, 18, 18, 0xFFC7CBD1);
            tankFrame(graphics, 146, 10);
            graphics.m_280056_(font, recipe.fluidAmount() + " mB", 124, 48, 0xFF5E522E, false);
            fit(graphics, text("time", seconds(recipe.ticks())), 4, 62, 170, 0xFF303030);
            fit(graphics, text("cost", energy(recipe.energyPerTick())), 4, 75, 170, 0xFF303030);
            fit(graphics, text("total", energy(recipe.energyPerTick() * recipe.ticks())), 4, 88, 170, 0xFF606060);
            fit(graphics, text("structure", 3, 3, 3), 4, 101, 170, 0xFF606060);
        }
    }
}
