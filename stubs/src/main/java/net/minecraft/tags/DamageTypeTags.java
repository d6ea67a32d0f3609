// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags, written from chaosmod's calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Tag ids read from the mod's use of each constant (TierCombatBalance parameter names, fall/armor checks). */
public final class DamageTypeTags
{
    private static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE = ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));

    public static final TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");
    public static final TagKey<DamageType> f_268490_ = create("bypasses_armor");
    public static final TagKey<DamageType> f_268630_ = create("bypasses_resistance");
    public static final TagKey<DamageType> f_268745_ = create("is_fire");
    public static final TagKey<DamageType> f_268524_ = create("is_projectile");
    public static final TagKey<DamageType> f_268415_ = create("is_explosion");

    private DamageTypeTags()
    {
    }

    private static TagKey<DamageType> create(String name)
    {
        return TagKey.m_203882_(DAMAGE_TYPE, new ResourceLocation("minecraft", name));
    }
}
