// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments, written from chaosmod's calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

/**
 * The enchantments the host needs (the two bow ones chaosmod names plus the common table ones), registered in
 * minecraft:enchantment.
 */
public final class Enchantments
{
    static final ForgeRegistry<Enchantment> REGISTRY =
            RegistryManager.get(ResourceKey.<Enchantment>m_135788_(new ResourceLocation("enchantment")));

    public static final Enchantment PROTECTION = register("protection", EnchantmentCategory.ARMOR, 10, 4, 1, 11, 11);
    public static final Enchantment SHARPNESS = register("sharpness", EnchantmentCategory.WEAPON, 10, 5, 1, 11, 20);
    /**
     * In vanilla the top cost of efficiency and unbreaking is 1 + 10·level + 50, not min cost plus
     * 50: at level 1 efficiency that is 61 there but 51 here.
     */
    public static final Enchantment EFFICIENCY = register("efficiency", EnchantmentCategory.DIGGER, 10, 5, 1, 10, 50);
    public static final Enchantment UNBREAKING = register("unbreaking", EnchantmentCategory.BREAKABLE, 5, 3, 5, 8, 50);
    /** POWER_ARROWS */
    public static final Enchantment f_44988_ = register("power", EnchantmentCategory.BOW, 10, 5, 1, 10, 15);
    /** PUNCH_ARROWS */
    public static final Enchantment f_44952_ = register("punch", EnchantmentCategory.BOW, 2, 2, 12, 20, 25);

    private Enchantments()
    {
    }

    private static Enchantment register(String name, EnchantmentCategory category, int weight, int maxLevel, int minCostBase,
            int minCostPerLevel, int costSpan)
    {
        Enchantment enchantment = new Enchantment(category, weight, maxLevel, minCostBase, minCostPerLevel, costSpan, false);
        REGISTRY.register(new ResourceLocation("minecraft", name), enchantment);
        return enchantment;
    }
}
