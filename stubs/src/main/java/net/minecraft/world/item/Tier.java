// Stand-in for Minecraft's net.minecraft.world.item.Tier, written from chaosmod's calls.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

/** A tool material. */
public interface Tier
{
    /** getUses */
    int m_6609_();

    /** getSpeed */
    float m_6624_();

    /** getAttackDamageBonus */
    float m_6631_();

    /** getLevel */
    int m_6604_();

    /** getEnchantmentValue */
    int m_6601_();

    /** getRepairIngredient */
    Ingredient m_6282_();

    /** Forge: the block tag of blocks that need at least this tier (null: none) */
    default @org.jetbrains.annotations.Nullable net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> getTag()
    {
        return null;
    }
}
