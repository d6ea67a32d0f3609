package net.soltatra.chaosmod.recipe;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;

/**
 * Shapeless recipe whose remainder rule returns the sword used in it; see getRemainingItems.
 */
public class SwordCuttingRecipe extends ShapelessRecipe {
    public SwordCuttingRecipe(ResourceLocation pId, String pGroup, CraftingBookCategory pCategory, ItemStack pResult, NonNullList<Ingredient> pIngredients) {
        super(pId, pGroup, pCategory, pResult, pIngredients);
    }

    /**
     * When crafted with a sword, the recipe damages the sword by one point
     * and the sword acts as a remaining item (so it won't disappear unless it breaks).
     * Otherwise, the items act like normal items without damaging one another.
     */
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer pInv) {
       // One entry per container slot; any slot not set below gives nothing back.
       NonNullList<ItemStack> remaining = NonNullList.m_122780_(pInv.m_6643_(), ItemStack.f_41583_);

       for (int i = 0; i < remaining.size(); i++) {
          ItemStack stack = pInv.m_8020_(i);

          if (!stack.m_41619_() && stack.m_41720_() instanceof SwordItem) {
             ItemStack swordCopy = stack.m_41777_();
             swordCopy.m_41764_(1);
             if (swordCopy.m_41763_() && swordCopy.m_41776_() > 0) {
                 // For example, m_41773_ 249 with m_41776_ 250 becomes 250, which is not below
                 // 250. The slot then stays empty and the sword is used up.
                 swordCopy.m_41721_(swordCopy.m_41773_() + 1);
                 if (swordCopy.m_41773_() < swordCopy.m_41776_()) {
                    remaining.set(i, swordCopy); // keeps sword if sword wasn't broken
                 } // otherwise sword will be destroyed
             } else {
                 remaining.set(i, swordCopy); // retain the sword unchanged if it can't take damage
             }
          } else if (stack.hasCraftingRemainingItem()) {
             remaining.set(i, stack.getCraftingRemainingItem());
          }
       }

       return remaining;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.SWORD_CUTTING_SERIALIZER.get();
    }

    @Override
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        return getRemainingItems(container);
    }
}
