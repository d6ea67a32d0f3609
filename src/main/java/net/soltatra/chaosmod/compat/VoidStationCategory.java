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
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Void station page: the recipe's 9x9 grid and its output. All 81 cells get an input slot in row
 * order (cell i at column i % 9, row i / 9), empty cells included, so the slot order matches the
 * station grid that StationGhostTransfer and StationRecipeTransferInfo fill.
 */
public class VoidStationCategory implements IRecipeCategory<VoidStationRecipe> {

    public static final ResourceLocation UID = new ResourceLocation("chaosmod", "void_station");
    public static final RecipeType<VoidStationRecipe> VOID_STATION_TYPE = new RecipeType<>(UID, VoidStationRecipe.class);

    /** Top-left corner of the grid; cells are 18 px apart. The output sits right of the arrow. */
    private static final int GRID_X = 4;
    private static final int GRID_Y = 4;
    private static final int OUTPUT_X = 198;
    private static final int OUTPUT_Y = 4 + 4 * 18;

    private final Component title;
    private final IDrawable background;
    private final IDrawable icon;

    public VoidStationCategory(IGuiHelper helper) {
        this.title = ModBlocks.VOID_STATION.get().m_5456_().m_41466_();
        // 9 cells of 18 px plus the arrow and the output slot: 222 wide, 170 high.
        this.background = helper.createBlankDrawable(222, 170);
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(ModBlocks.VOID_STATION.get()));
    }

    @Override
    public RecipeType<VoidStationRecipe> getRecipeType() {
        return VOID_STATION_TYPE;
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
    public void setRecipe(IRecipeLayoutBuilder builder, VoidStationRecipe recipe, IFocusGroup focuses) {
        var inputs = recipe.m_7527_();
        for (int i = 0; i < 81; i++) {
            // Lists shorter than 81 (see VoidStationRecipe.m_5818_) leave the remaining cells empty.
            Ingredient ingredient = i < inputs.size() ? inputs.get(i) : Ingredient.f_43901_;
            builder.addSlot(RecipeIngredientRole.INPUT, GRID_X + (i % 9) * 18, GRID_Y + (i / 9) * 18)
                    .addIngredients(ingredient);
        }
        // The station's output does not depend on registries, so null is passed like the refiners do.
        builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, OUTPUT_Y)
                .addItemStack(recipe.m_8043_(null));
    }

    @Override
    public void draw(VoidStationRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics graphics, double mouseX, double mouseY) {
        // One frame around the whole grid, one darker cell behind each slot.
        graphics.m_280509_(GRID_X - 2, GRID_Y - 2, GRID_X + 9 * 18, GRID_Y + 9 * 18, 0xFF3A3F50);
        for (int i = 0; i < 81; i++) {
            int x = GRID_X + (i % 9) * 18;
            int y = GRID_Y + (i / 9) * 18;
            graphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF181A22);
        }
        graphics.m_280509_(OUTPUT_X - 1, OUTPUT_Y - 1, OUTPUT_X + 17, OUTPUT_Y + 17, 0xFF3A3F50);
        graphics.m_280509_(OUTPUT_X, OUTPUT_Y, OUTPUT_X + 16, OUTPUT_Y + 16, 0xFF181A22);
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, ">>", 174, OUTPUT_Y + 4, 0xFFAA55FF, false);
    }
}
