/*
 * Matches a gear pattern: six filled slots forming a 3x3 block anywhere in a grid of at least 3x3.
 * The centre must be a steel rod, the four edge-middles steel plates, and exactly one corner a
 * file. One pass over the grid finds the count and bounding box, and each expected cell is then
 * checked relative to the box's top-left corner. assemble returns one steel gear,
 * getRemainingItems builds the per-slot leftovers, and the Recipe-interface overrides at the end
 * forward to these methods.
 */
package net.soltatra.chaosmod.recipe;

import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class FileGearRecipe extends CustomRecipe {
    public FileGearRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        // Grids narrower or shorter than 3 cannot hold the pattern.
        if (container.m_39347_() < 3 || container.m_39346_() < 3) return false;
        
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        int count = 0;
        
        for (int x = 0; x < container.m_39347_(); x++) {
            for (int y = 0; y < container.m_39346_(); y++) {
                // Slots are row-major, so (x, y) maps to x + y * width; in a 3x3 grid, x=2, y=1 is
                // slot 5.
                ItemStack stack = container.m_8020_(x + y * container.m_39347_());
                if (!stack.m_41619_()) {
                    count++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        
        // Six items are required: the centre, four edges and one corner.
        if (count != 6) return false;
        // The filled cells must span exactly three columns and three rows. The block may sit
        // anywhere in a larger grid, but it cannot be spread out.
        if (maxX - minX != 2 || maxY - minY != 2) return false;
        
        // The centre is offset (1,1) from the box's top-left corner. The edges follow as (1,0),
        // (1,2), (0,1) and (2,1).
        ItemStack center = container.m_8020_(minX + 1 + (minY + 1) * container.m_39347_());
        if (!center.m_150930_(ModItems.STEEL_ROD.get())) return false;
        
        ItemStack top = container.m_8020_(minX + 1 + (minY + 0) * container.m_39347_());
        ItemStack bottom = container.m_8020_(minX + 1 + (minY + 2) * container.m_39347_());
        ItemStack left = container.m_8020_(minX + 0 + (minY + 1) * container.m_39347_());
        ItemStack right = container.m_8020_(minX + 2 + (minY + 1) * container.m_39347_());
        
        if (!top.m_150930_(ModItems.STEEL_PLATE.get())) return false;
        if (!bottom.m_150930_(ModItems.STEEL_PLATE.get())) return false;
        if (!left.m_150930_(ModItems.STEEL_PLATE.get())) return false;
        if (!right.m_150930_(ModItems.STEEL_PLATE.get())) return false;
        
        // Corners may be empty, but any filled corner must be a file. With six items and five
        // fixed cells, exactly one corner is filled.
        int fileCount = 0;
        int[][] corners = {{minX + 0, minY + 0}, {minX + 2, minY + 0}, {minX + 0, minY + 2}, {minX + 2, minY + 2}};
        for (int[] corner : corners) {
            ItemStack stack = container.m_8020_(corner[0] + corner[1] * container.m_39347_());
            if (!stack.m_41619_()) {
                if (!stack.m_150930_(ModItems.FILE.get())) return false;
                fileCount++;
            }
        }
        
        return fileCount == 1;
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        // The result ignores the grid contents; matches alone decides whether crafting happens.
        return new ItemStack(ModItems.STEEL_GEAR.get());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Mirrors the minimum grid size checked at the start of matches.
        return width >= 3 && height >= 3;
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

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.FILE_GEAR_SERIALIZER.get();
    }

    /**
     * These overrides delegate to the named methods in this class, so both entry points give the
     * same answers.
     */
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
