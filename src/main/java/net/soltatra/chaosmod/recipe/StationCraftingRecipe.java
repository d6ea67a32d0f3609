/*
 * Adapts an ordinary crafting recipe to a 9x9 station grid. The constructor passes the superclass
 * an 81-slot ingredient layout, with the delegate's ingredients in the top-left corner. It also
 * passes an empty output, since results come from the delegate. For matching, assembly and
 * leftovers, the occupied part of the 9x9 input is compacted into a 3x3 crafting grid and handed
 * to the delegate. Leftovers are mapped back to the slots they came from.
 */
package net.soltatra.chaosmod.recipe;

import java.util.Arrays;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;

public final class StationCraftingRecipe extends VoidStationRecipe {
    private final CraftingRecipe delegate;

    public StationCraftingRecipe(CraftingRecipe delegate) {
        super(ingredients(delegate), ItemStack.f_41583_, delegate.m_6423_());
        this.delegate = delegate;
    }

    // Places the 3x3 recipe ingredients into the top-left corner of the 9x9 station grid
    private static NonNullList<Ingredient> ingredients(CraftingRecipe delegate) {
        NonNullList<Ingredient> result = NonNullList.m_122780_(81, Ingredient.f_43901_);
        // Non-shaped delegates are laid out as rows of 3.
        int width = delegate instanceof ShapedRecipe shaped ? shaped.m_44220_() : 3;
        for (int i = 0; i < delegate.m_7527_().size() && i < 9; i++) {
            // Converts a delegate index into a 9-wide slot: for width 2, index 3 lands at row 1,
            // column 1, which is slot 10; at most 9 ingredients are placed.
            result.set(i / width * 9 + i % width, delegate.m_7527_().get(i));
        }
        return result;
    }

    /**
     * originalSlots[k] holds the 9x9 slot that filled 3x3 slot k, or -1 if k is unused.
     */
    private record View(CraftingContainer grid, int[] originalSlots) {}

    // Compacts the occupied part of the 9x9 input into a 3x3 crafting grid, remembering the source slots
    private View view(SimpleContainer input) {
        // Throwaway menu that exists only because the crafting container needs one; it moves
        // nothing and is never valid for a player.
        AbstractContainerMenu menu = new AbstractContainerMenu(null, -1) {
            public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
            @Override public boolean m_6875_(Player player) { return false; }
        };
        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        int[] mapping = new int[9];
        Arrays.fill(mapping, -1);
        int minX = 9;
        int minY = 9;
        int maxX = -1;
        int maxY = -1;
        int count = 0;
        // Finds the bounding box and the count of occupied slots, using column i % 9 and row i /
        // 9.
        for (int i = 0; i < 81; i++) {
            if (!input.m_8020_(i).m_41619_()) {
                minX = Math.min(minX, i % 9);
                minY = Math.min(minY, i / 9);
                maxX = Math.max(maxX, i % 9);
                maxY = Math.max(maxY, i / 9);
                count++;
            }
        }
        // Returns null when the grid is empty or holds more items than a 3x3 grid can take.
        if (count == 0 || count > 9) {
            return null;
        }
        boolean shapeless = delegate instanceof ShapelessRecipe;
        // Only ShapelessRecipe delegates may be spread out; every other delegate needs its items
        // to fit a 3x3 box, and a span of 4 columns rejects the input.
        if (!shapeless && (maxX - minX >= 3 || maxY - minY >= 3)) {
            return null;
        }
        int next = 0;
        for (int i = 0; i < 81; i++) {
            if (!input.m_8020_(i).m_41619_()) {
                // Shapeless input is packed in scan order. Other input keeps its shape relative to
                // the box: stacks at slots 10 and 20 give minX = minY = 1, so they go to grid
                // slots 0 and 4.
                int slot = shapeless ? next++ : (i / 9 - minY) * 3 + i % 9 - minX;
                // Copies are placed, so the delegate cannot change the station's real stacks.
                grid.m_6836_(slot, input.m_8020_(i).m_41777_());
                mapping[slot] = i;
            }
        }
        return new View(grid, mapping);
    }

    /**
     * A null view, meaning too many items or a layout too wide, fails before the delegate is
     * asked.
     */
    @Override
    public boolean m_5818_(SimpleContainer input, Level level) {
        View view = this.view(input);
        return view != null && this.delegate.m_5818_(view.grid, level);
    }

    @Override
    public ItemStack m_5874_(SimpleContainer input, RegistryAccess access) {
        View view = this.view(input);
        return view == null ? ItemStack.f_41583_ : this.delegate.m_5874_(view.grid, access);
    }

    /**
     * Returns a copy of the delegate's result item.
     */
    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return this.delegate.m_8043_(access).m_41777_();
    }

    /**
     * Starts with 81 empty stacks and fills in only the slots that fed the 3x3 grid; when the
     * layout has no view, every slot stays empty.
     */
    @Override
    public NonNullList<ItemStack> m_7457_(SimpleContainer input) {
        NonNullList<ItemStack> result = NonNullList.m_122780_(81, ItemStack.f_41583_);
        View view = this.view(input);
        if (view != null) {
            NonNullList<ItemStack> rest = this.delegate.m_7457_(view.grid);
            for (int i = 0; i < 9; i++) {
                if (view.originalSlots[i] >= 0) {
                    result.set(view.originalSlots[i], rest.get(i));
                }
            }
        }
        return result;
    }
}
