/*
 * Matches two vertically adjacent bars of one kind plus one file anywhere in the grid, and
 * produces the rod for that bar. getRodForBar is the bar-to-rod table used by both matching and
 * assembly. matches scans the grid once, counting files, matching bars and anything else and
 * recording the first two bar positions, then checks the counts and the adjacency. assemble
 * rescans for the first non-file slot whose item has a rod mapping. The remainders and interface
 * overrides at the end forward to the methods above.
 */
package net.soltatra.chaosmod.recipe;

import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class FileRodRecipe extends CustomRecipe {
    public FileRodRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * Null means the item is not one of the three bars; both matches and assemble rely on this.
     */
    public static Item getRodForBar(Item bar) {
        if (bar == ModItems.STEEL_BAR.get()) return ModItems.STEEL_ROD.get();
        if (bar == ModItems.VOID_BAR.get()) return ModItems.VOID_ROD.get();
        if (bar == ModItems.STELLAR_BAR.get()) return ModItems.STELLAR_ROD.get();
        return null;
    }

    public boolean matches(CraftingContainer container, Level level) {
        int width = container.m_39347_();
        int height = container.m_39346_();

        // Needs at least one column and two rows
        if (width < 1 || height < 2) return false;

        int fileCount = 0;
        int barCount = 0;
        int otherCount = 0;
        // The first bar found fixes the type. A later bar of another known type counts as other
        // and fails the match, so mixing steel and void bars is rejected.
        Item requiredBar = null;
        int barX1 = -1, barY1 = -1;
        int barX2 = -1, barY2 = -1;

        // The scan goes column by column with x outer, so the two recorded bars are the first two
        // in that order. Because barCount must equal 2, they are the only bars.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                ItemStack stack = container.m_8020_(x + y * width);
                if (stack.m_41619_()) continue;

                if (stack.m_150930_(ModItems.FILE.get())) {
                    fileCount++;
                } else {
                    Item rod = getRodForBar(stack.m_41720_());
                    if (rod != null) {
                        if (requiredBar == null) {
                            requiredBar = stack.m_41720_();
                        }
                        if (stack.m_150930_(requiredBar)) {
                            barCount++;
                            if (barX1 == -1) { barX1 = x; barY1 = y; }
                            else if (barX2 == -1) { barX2 = x; barY2 = y; }
                        } else {
                            otherCount++;
                        }
                    } else {
                        otherCount++;
                    }
                }
            }
        }

        // Requires exactly one file, two bars of the one type and nothing else. The file's
        // position is never checked, so it may sit anywhere in the grid.
        if (fileCount != 1 || barCount != 2 || otherCount != 0 || requiredBar == null) {
            return false;
        }

        // Check vertical adjacency (same X, Y differs by 1)
        return (barX1 == barX2) && (Math.abs(barY1 - barY2) == 1);
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        // Returns the rod for the first non-file slot with a mapping. After a successful match
        // that slot holds one of the two same-type bars, so either bar gives the same rod. The
        // fallback return covers grids that contain no bar.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_() || stack.m_150930_(ModItems.FILE.get())) continue;
            Item rod = getRodForBar(stack.m_41720_());
            if (rod != null) return new ItemStack(rod);
        }
        return ItemStack.f_41583_;
    }

    // At least three slots and two rows
    @Override
    public boolean m_8004_(int width, int height) {
        // Three items are needed, so a 1x2 grid is excluded here even though matches' own size
        // check would let it through.
        return width * height >= 3 && height >= 2;
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // One entry per slot, empty by default. Only slots whose item reports a crafting remainder
        // receive that remainder.
        NonNullList<ItemStack> remainder = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < remainder.size(); i++) {
            ItemStack st = container.m_8020_(i);
            if (st.hasCraftingRemainingItem()) {
                remainder.set(i, st.getCraftingRemainingItem());
            }
        }
        return remainder;
    }

    /**
     * Like the other overrides below, this one takes its answer from the methods above or the
     * registered serializer.
     */
    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.FILE_ROD_SERIALIZER.get();
    }

    @Override
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        return getRemainingItems(container);
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return assemble(container, access);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        return matches(container, level);
    }
}
