/*
 * Shows each extractor's possible drops as JEI recipes, one drop per page, with its amount range
 * and percent chance. A Definition pairs a block supplier with a recipe type, and recipes() turns
 * that block's drop table into Output entries. Every Output carries the sum of all positive
 * weights for its block, so draw() can turn one weight into a share of the whole. setRecipe() puts
 * the machine in a catalyst slot and the dropped item in an output slot. DEFINITIONS holds six
 * definitions, one for each extractor block.
 */
package net.soltatra.chaosmod.compat;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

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
import net.soltatra.chaosmod.block.entity.AbstractExtractorEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ExtractorCategory implements IRecipeCategory<ExtractorCategory.Output> {
    /**
     * totalWeight is the same for every Output of one block: the sum of the weights that passed
     * the filter in recipes().
     */
    public record Output(ItemStack machine, AbstractExtractorEntity.ExtractorDrop drop, int totalWeight) {}

    public record Definition(Supplier<Block> block, RecipeType<Output> type) {
        public Definition(String key, Supplier<Block> block) {
            // The id is built from the key, so "void" gives chaosmod:void_extraction and two
            // definitions with the same key would share an id.
            this(block, new RecipeType<>(new ResourceLocation("chaosmod", key + "_extraction"), Output.class));
        }

        public List<Output> recipes() {
            Block sample = block.get();
            // A throwaway block entity is created only to read the extractor's drop table.
            BlockEntity entity = ((EntityBlock) sample).m_142194_(BlockPos.f_121853_, sample.m_49966_());
            // If the created entity is not an extractor, including when it is null, the block gets
            // no recipes rather than an error; the cast above still throws if the block is not an
            // EntityBlock.
            if (!(entity instanceof AbstractExtractorEntity extractor)) return List.of();
            // Drops with zero or negative weight are removed, so they get no page and add nothing
            // to the total.
            List<AbstractExtractorEntity.ExtractorDrop> drops = extractor.extractionDrops().stream().filter(drop -> drop.weight() > 0).toList();
            // For example, kept weights 3 and 1 give a total of 4.
            int total = drops.stream().mapToInt(AbstractExtractorEntity.ExtractorDrop::weight).sum();
            // Each drop is paired with a new stack of the block and the shared total.
            return drops.stream().map(drop -> new Output(new ItemStack(sample), drop, total)).toList();
        }
    }

    public static final List<Definition> DEFINITIONS = List.of(
            new Definition("basic", ModBlocks.BASIC_EXTRACTOR),
            new Definition("void", ModBlocks.VOID_EXTRACTOR),
            new Definition("darklight", ModBlocks.DARKLIGHT_EXTRACTOR),
            new Definition("nova", ModBlocks.NOVA_EXTRACTOR),
            new Definition("zenith", ModBlocks.ZENITH_EXTRACTOR),
            new Definition("chaotic", ModBlocks.CHAOTIC_EXTRACTOR));

    private final Definition definition;
    private final IDrawable background;
    private final IDrawable icon;

    public ExtractorCategory(IGuiHelper helper, Definition definition) {
        this.definition = definition;
        background = helper.createBlankDrawable(160, 80);
        icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(definition.block().get()));
    }

    @Override public RecipeType<Output> getRecipeType() { return definition.type(); }
    @Override public Component getTitle() { return definition.block().get().m_49954_(); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Output output, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.CATALYST, 10, 9).addItemStack(output.machine());
        // The slot holds only the item type; the amount is drawn as text in draw() instead.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 132, 9).addItemStack(new ItemStack(output.drop().item()));
    }

    @Override
    public void draw(Output output, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        AbstractExtractorEntity.ExtractorDrop drop = output.drop();
        graphics.m_280056_(font, "--->", 65, 13, 0xFF404040, false);
        // Equal bounds print one number, e.g. "2"; otherwise an en-dash range such as "1–3".
        String amount = drop.minAmount() == drop.maxAmount() ? Integer.toString(drop.minAmount()) : drop.minAmount() + "–" + drop.maxAmount();
        graphics.m_280614_(font, Component.m_237110_("jei.chaosmod.extraction_amount", amount), 4, 35, 0xFF303030, false);
        // The chance is weight over total as a percent: weight 3 of total 4 gives "75.00".
        // Math.max keeps the divisor at least 1, and Locale.ROOT forces a dot as the decimal
        // separator.
        String chance = String.format(Locale.ROOT, "%.2f", 100.0 * drop.weight() / Math.max(1, output.totalWeight()));
        graphics.m_280614_(font, Component.m_237110_("jei.chaosmod.extraction_chance", chance), 4, 48, 0xFF303030, false);
        // The note wraps at 152 pixels, which fits inside the 160-pixel-wide background made in
        // the constructor.
        graphics.m_280554_(font, Component.m_237115_("jei.chaosmod.extraction_filter_note"), 4, 61, 152, 0xFF606060);
    }
}
