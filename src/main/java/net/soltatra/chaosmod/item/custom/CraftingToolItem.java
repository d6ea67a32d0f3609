package net.soltatra.chaosmod.item.custom;

import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Tool that stays in the crafting grid after use:
 *  - If the item has durability, it LOSES one point each time it is used in a
 * crafting grid, and is consumed (breaks) when durability runs out.
 *  - If the item has no durability, it simply stays in the grid after the
 * recipe is made.
 *
 * Can additionally be repaired with steel bars.
 */
public class CraftingToolItem extends Item {

    public CraftingToolItem(Properties properties) {
        super(properties);
    }

    /** Always hand an item back to the crafting grid after it's used. */
    @Override
    public boolean hasCraftingRemainingItem(ItemStack stack) {
        return true;
    }

    /**
     * What is left over in each slot after crafting.
     *
     *  - Item with durability: return a copy with damage + 1 (one point lost).
     *    Once damage reaches max the tool is destroyed (EMPTY stack) → consumed
     * on crafting.
     *  - Item without durability (no max damage): return an identical copy of
     * itself so it keeps working forever.
     */
    @Override
    public ItemStack getCraftingRemainingItem(ItemStack itemStack) {
        // Works on a copy so the stack used in the recipe is not changed.
        ItemStack copy = itemStack.m_41777_();

        if (!copy.m_41763_()) {
            // No durability system → behaves like a normal vanilla item.
            return copy;
        }

        // Damaging by 1 point permanently loses 1 durability.
        copy.m_41721_(copy.m_41773_() + 1);

        // Broke → consumed (nothing stays in the grid).
        if (copy.m_41773_() >= copy.m_41776_()) {
            // Example: with max damage 64, a tool at damage 63 reaches 64 here and leaves its slot
            // empty.
            return ItemStack.f_41583_;
        }

        // One point of durability was used for crafting.
        return copy;
    }

    /**
     * Steel bars repair the tool, in addition to the default repair rule.
     */
    @Override
    public boolean m_6832_(ItemStack toRepair, ItemStack repair) {
        // Steel bars qualify only once the registry field is set; otherwise the default repair
        // rule decides.
        if (ModItems.STEEL_BAR != null
                && repair.m_150930_(ModItems.STEEL_BAR.get())) {
            return true;
        }
        return super.m_6832_(toRepair, repair);
    }
}
