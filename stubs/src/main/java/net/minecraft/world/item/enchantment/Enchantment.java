// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment, written from chaosmod's calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** An enchantment: a category of items, a level range and the enchanting-table cost of each level. */
public class Enchantment
{
    /** category */
    public final EnchantmentCategory f_44672_;
    private final int weight;
    private final int maxLevel;
    private final int minCostBase;
    private final int minCostPerLevel;
    private final int costSpan;
    private final boolean treasure;

    /**
     * Host-internal: cost of level l is [minCostBase + (l-1)*minCostPerLevel, that + costSpan].
     */
    protected Enchantment(EnchantmentCategory category, int weight, int maxLevel, int minCostBase, int minCostPerLevel,
            int costSpan, boolean treasure)
    {
        this.f_44672_ = category;
        this.weight = weight;
        this.maxLevel = maxLevel;
        this.minCostBase = minCostBase;
        this.minCostPerLevel = minCostPerLevel;
        this.costSpan = costSpan;
        this.treasure = treasure;
    }

    /** The registry id (enchantments live in the minecraft:enchantment registry). */
    @Nullable
    public static ResourceLocation keyOf(Enchantment enchantment)
    {
        return Enchantments.REGISTRY.getKeyOrNull(enchantment);
    }

    /** getMinLevel */
    public int m_44702_()
    {
        return 1;
    }

    /** getMaxLevel */
    public int m_6586_()
    {
        return maxLevel;
    }

    /** getMinCost */
    public int m_6183_(int level)
    {
        return minCostBase + (level - 1) * minCostPerLevel;
    }

    /** getMaxCost */
    public int m_6175_(int level)
    {
        return m_6183_(level) + costSpan;
    }

    public int weight()
    {
        return weight;
    }

    /** isTreasureOnly */
    public boolean m_6591_()
    {
        return treasure;
    }

    /** canEnchant: whether the item may carry this enchantment at all (anvil/book) */
    public boolean m_6081_(ItemStack stack)
    {
        return f_44672_.m_7454_(stack.m_41720_());
    }

    /** Forge: whether the enchanting table may offer this enchantment for the stack */
    public boolean canApplyAtEnchantingTable(ItemStack stack)
    {
        return stack.m_41720_().canApplyAtEnchantingTable(stack, this);
    }

    @Override
    public String toString()
    {
        return "Enchantment[" + keyOf(this) + "]";
    }
}
