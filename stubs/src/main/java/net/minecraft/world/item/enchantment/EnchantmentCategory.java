// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentCategory, written from chaosmod's calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

/** Which items an enchantment can go on. */
public enum EnchantmentCategory
{
    /**
     * Only five categories exist in this stub; vanilla Minecraft also has per-slot armour, fishing
     * rod, trident, crossbow, wearable and vanishable ones.
     */
    ARMOR
    {
        @Override
        public boolean m_7454_(Item item)
        {
            return item instanceof ArmorItem;
        }
    },
    WEAPON
    {
        @Override
        public boolean m_7454_(Item item)
        {
            return item instanceof SwordItem;
        }
    },
    DIGGER
    {
        @Override
        public boolean m_7454_(Item item)
        {
            return item instanceof DiggerItem;
        }
    },
    BREAKABLE
    {
        @Override
        public boolean m_7454_(Item item)
        {
            return item.m_41465_();
        }
    },
    BOW
    {
        @Override
        public boolean m_7454_(Item item)
        {
            return item instanceof BowItem;
        }
    };

    /** canEnchant */
    public abstract boolean m_7454_(Item item);
}
