// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes, written from chaosmod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes
{
    ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));

    ResourceKey<DamageType> f_268631_ = key("in_fire");
    ResourceKey<DamageType> f_268468_ = key("on_fire");
    ResourceKey<DamageType> f_268546_ = key("lava");
    ResourceKey<DamageType> f_268671_ = key("fall");
    ResourceKey<DamageType> f_268724_ = key("out_of_world");
    ResourceKey<DamageType> f_268515_ = key("magic");
    ResourceKey<DamageType> f_268585_ = key("wither");
    ResourceKey<DamageType> f_268450_ = key("lightning_bolt");
    ResourceKey<DamageType> f_268433_ = key("generic");
    ResourceKey<DamageType> f_286979_ = key("generic_kill");
    ResourceKey<DamageType> f_268464_ = key("mob_attack");
    ResourceKey<DamageType> f_268566_ = key("player_attack");
    ResourceKey<DamageType> f_268739_ = key("arrow");
    ResourceKey<DamageType> f_268679_ = key("trident");
    ResourceKey<DamageType> f_268530_ = key("thrown");
    ResourceKey<DamageType> f_268565_ = key("explosion");
    ResourceKey<DamageType> f_268448_ = key("player_explosion");
    ResourceKey<DamageType> f_268556_ = key("thorns");
    ResourceKey<DamageType> f_268441_ = key("sonic_boom");
    ResourceKey<DamageType> f_268526_ = key("indirect_magic");
    ResourceKey<DamageType> f_268513_ = key("starve");
    ResourceKey<DamageType> f_268752_ = key("drown");

    private static ResourceKey<DamageType> key(String name)
    {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", name));
    }
}
