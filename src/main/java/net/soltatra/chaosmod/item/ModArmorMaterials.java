/*
 * Armor material tiers for the mod. Each constant carries a durability multiplier, per-slot
 * protection, enchantability, equip sound, toughness, knockback resistance and a supplier for its
 * repair bar. The getters read the per-slot values by the armor type's ordinal. Durability is a
 * shared base table times the multiplier, and CHAOS is forced to zero.
 */
package net.soltatra.chaosmod.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum ModArmorMaterials implements ArmorMaterial {

    /**
     * Protection arrays are read by ArmorItem.Type ordinal, so they must follow that enum's order.
     * The repair ingredient is a supplier, so the bar item is looked up only when asked, not while
     * the enum initializes.
     */
    DUALITY("duality", 50, new int[]{5, 10, 8, 4}, 25, SoundEvents.f_11673_, 10.0F, 0.5F, () -> {
        return Ingredient.m_43929_(ModItems.DUALITY_BAR.get());
    }),
    DARKLIGHT("darklight", 100, new int[]{10, 16, 12, 8}, 30, SoundEvents.f_11673_, 20F, 0.7F, () -> {
        return Ingredient.m_43929_(ModItems.DARKLIGHT_BAR.get());
    }),

    NOVA("nova", 500, new int[]{20, 30, 25, 17}, 30, SoundEvents.f_11673_, 40F, 0.9F, () -> {
        return Ingredient.m_43929_(ModItems.NOVA_BAR.get());
    }),
    ZENITH("zenith", 1000, new int[]{40, 60, 50, 34}, 30, SoundEvents.f_11673_, 60F, 1F, () -> {
        return Ingredient.m_43929_(ModItems.ZENITH_BAR.get());
    }),

    /**
     * The durability multiplier of 0 has no effect, because the durability getter returns 0 for
     * CHAOS before it uses the multiplier.
     */
    CHAOS("chaos", 0, new int[]{200, 500, 400, 150}, 30, SoundEvents.f_11673_, 500F, 1F, () -> {
        return Ingredient.m_43929_(ModItems.CHAOS_BAR.get());
    });


    private final String name;
    private final int durabilityMultiplier;
    private final int[] protectionAmounts;
    private final int enchantmentValue;
    private final SoundEvent equipSound;
    private final float toughness;
    private final float knockbackResistance;
    private final Supplier<Ingredient> repairIngredient;

    /**
     * Base durability per slot, indexed by ArmorItem.Type ordinal; DUALITY with multiplier 50 gets
     * 11 * 50 = 550 at index 0.
     */
    private static final int[] BASE_DURABILITY = {11, 16, 16, 13};

    ModArmorMaterials(String name, int durabilityMultiplier, int[] protectionAmounts, int enchantmentValue, SoundEvent equipSound, float toughness, float knockbackResistance, Supplier<Ingredient> repairIngredient) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.protectionAmounts = protectionAmounts;
        this.enchantmentValue = enchantmentValue;
        this.equipSound = equipSound;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repairIngredient = repairIngredient;
    }

    // Chaos armor has no durability, so it never breaks
    @Override
    public int m_266425_(ArmorItem.Type pType) {
        if (this == CHAOS) return 0;
        // Example: NOVA at ordinal 1 gives 16 * 500 = 8000.
        return BASE_DURABILITY[pType.ordinal()] * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type pType) {
        return this.protectionAmounts[pType.ordinal()];
    }

    @Override
    public int m_6646_() {
        return this.enchantmentValue;
    }

    @Override
    public SoundEvent m_7344_() {
        return this.equipSound;
    }

    @Override
    public Ingredient m_6230_() {
        // Resolves the supplier on every call, building a new Ingredient each time.
        return this.repairIngredient.get();
    }

    @Override
    public String m_6082_() {
        // Returns the name prefixed with the mod namespace, for example chaosmod:zenith.
        return "chaosmod:" + this.name;
    }

    @Override
    public float m_6651_() {
        return this.toughness;
    }

    @Override
    public float m_6649_() {
        return this.knockbackResistance;
    }
}
