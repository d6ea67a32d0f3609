// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterials, written from chaosmod's calls.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

/** Vanilla armour materials; per-type arrays are indexed by ArmorItem.Type ordinal (helmet, chest, legs, boots). */
public enum ArmorMaterials implements ArmorMaterial
{
    /**
     * Only these two materials exist in this stub; Minecraft's enum has many more.
     */
    IRON("iron", 15, new int[] {2, 6, 5, 2}, 9, 0.0F, 0.0F, () -> Ingredient.m_43929_(Items.f_42416_)),
    NETHERITE("netherite", 37, new int[] {3, 8, 6, 3}, 15, 3.0F, 0.1F, () -> Ingredient.m_43929_(Items.f_42418_));

    private static final int[] BASE_DURABILITY = {11, 16, 15, 13};

    private final String name;
    private final int durabilityMultiplier;
    private final int[] defense;
    private final int enchantmentValue;
    private final float toughness;
    private final float knockbackResistance;
    private final Supplier<Ingredient> repairIngredient;

    ArmorMaterials(String name, int durabilityMultiplier, int[] defense, int enchantmentValue, float toughness,
            float knockbackResistance, Supplier<Ingredient> repairIngredient)
    {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.enchantmentValue = enchantmentValue;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repairIngredient = repairIngredient;
    }

    @Override
    public int m_266425_(ArmorItem.Type type)
    {
        return BASE_DURABILITY[type.ordinal()] * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type)
    {
        return defense[type.ordinal()];
    }

    @Override
    public int m_6646_()
    {
        return enchantmentValue;
    }

    @Override
    public SoundEvent m_7344_()
    {
        // Every material returns the same equip sound here, unlike Minecraft, where each material
        // names its own.
        return SoundEvents.f_11673_;
    }

    @Override
    public Ingredient m_6230_()
    {
        return repairIngredient.get();
    }

    @Override
    public String m_6082_()
    {
        return name;
    }

    @Override
    public float m_6651_()
    {
        return toughness;
    }

    @Override
    public float m_6649_()
    {
        return knockbackResistance;
    }
}
