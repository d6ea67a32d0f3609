package net.soltatra.chaosmod.item;

import java.util.function.Supplier;

import net.soltatra.chaosmod.util.ModTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Tool tiers in mining-level order: each constant mines everything the ones before it mine.
 * ProgressionMining compares these levels (darklight blocks need DUALITY, antimatter and the nova
 * heart need DARKLIGHT, zenith blocks need NOVA). Levels start above netherite (4).
 */
public enum ModToolTiers implements Tier
{
    UNSTABLE(5, 2000, 10.0F, 5.0F, 18, ModTags.NEEDS_UNSTABLE_TOOL, () -> Ingredient.m_43929_(ModItems.UNSTABLE_BAR.get())),
    STABLE(6, 2500, 11.0F, 6.0F, 20, ModTags.NEEDS_STABLE_TOOL, () -> Ingredient.m_43929_(ModItems.STABLE_BAR.get())),
    DUALITY(7, 3500, 12.0F, 7.0F, 22, ModTags.NEEDS_DUALITY_TOOL, () -> Ingredient.m_43929_(ModItems.DUALITY_BAR.get())),
    DARKLIGHT(8, 5000, 14.0F, 9.0F, 25, ModTags.NEEDS_DARKLIGHT_TOOL, () -> Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get())),
    NOVA(9, 8000, 16.0F, 11.0F, 28, ModTags.NEEDS_NOVA_TOOL, () -> Ingredient.m_43929_(ModItems.NOVA_BAR.get())),
    ZENITH(10, 12000, 20.0F, 14.0F, 30, ModTags.NEEDS_ZENITH_TOOL, () -> Ingredient.m_43929_(ModItems.ZENITH_BAR.get())),
    /** Chaos tools never break (no uses) and have no tag of their own: nothing needs more. */
    CHAOS(11, 0, 9999.0F, 30.0F, 30, null, () -> Ingredient.m_43929_(ModItems.CHAOS_BAR.get()));

    private final int level;
    private final int uses;
    private final float speed;
    private final float attackDamageBonus;
    private final int enchantmentValue;
    private final TagKey<Block> tag;
    private final Supplier<Ingredient> repairIngredient;

    ModToolTiers(int level, int uses, float speed, float attackDamageBonus, int enchantmentValue,
                 @Nullable TagKey<Block> tag, Supplier<Ingredient> repairIngredient)
    {
        this.level = level;
        this.uses = uses;
        this.speed = speed;
        this.attackDamageBonus = attackDamageBonus;
        this.enchantmentValue = enchantmentValue;
        this.tag = tag;
        this.repairIngredient = repairIngredient;
    }

    @Override
    public int m_6609_()
    {
        return uses;
    }

    @Override
    public float m_6624_()
    {
        return speed;
    }

    @Override
    public float m_6631_()
    {
        return attackDamageBonus;
    }

    @Override
    public int m_6604_()
    {
        return level;
    }

    @Override
    public int m_6601_()
    {
        return enchantmentValue;
    }

    @Override
    public Ingredient m_6282_()
    {
        // Read on each request, so the bar item is looked up only after registration.
        return repairIngredient.get();
    }

    /** Forge's Tier#getTag: the blocks only this tier or better may harvest. */
    @Nullable
    public TagKey<Block> getTag()
    {
        return tag;
    }
}
