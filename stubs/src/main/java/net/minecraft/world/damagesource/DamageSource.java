// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource, written from chaosmod's calls.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource
{
    /** Built-in membership of the vanilla damage type tags the mod checks (no vanilla data pack is present). */
    private static final Map<String, Set<String>> TAGS = Map.of(
            "bypasses_invulnerability", Set.of("out_of_world", "generic_kill"),
            "bypasses_armor", Set.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath",
                    "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom", "outside_border"),
            "bypasses_resistance", Set.of("out_of_world", "generic_kill"),
            "bypasses_effects", Set.of("starve"),
            "is_fall", Set.of("fall", "stalagmite"),
            "is_fire", Set.of("in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball"),
            "is_projectile", Set.of("arrow", "trident", "mob_projectile", "unattributed_fireball", "fireball", "wither_skull", "thrown"),
            "is_explosion", Set.of("fireworks", "explosion", "player_explosion", "bad_respawn_point"),
            "is_lightning", Set.of("lightning_bolt"));

    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position)
    {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity)
    {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity)
    {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type)
    {
        this(type, null, null);
    }

    public Entity m_7640_()
    {
        return this.directEntity;
    }

    public Entity m_7639_()
    {
        return this.causingEntity;
    }

    public Entity getEntity()
    {
        return m_7639_();
    }

    public Vec3 m_7270_()
    {
        if (this.damageSourcePosition != null) return this.damageSourcePosition;
        return this.directEntity != null ? this.directEntity.m_20182_() : null;
    }

    /**
     * This stub returns the damage type key's path, such as in_fire. Minecraft returns the damage
     * type's own message id, which for many vanilla types is a different camel-case string such as
     * inFire, so message keys built from this value differ.
     */
    public String m_19385_()
    {
        return this.type.m_135782_().m_135815_();
    }

    public boolean m_276093_(ResourceKey<DamageType> key)
    {
        return this.type == key || this.type.equals(key);
    }

    public boolean is(ResourceKey<DamageType> key)
    {
        return m_276093_(key);
    }

    /** Tag membership from data packs (standin.TagStore), plus the vanilla contents built in above. */
    public boolean m_269533_(TagKey<DamageType> tag)
    {
        if (standin.TagStore.contains(tag, this.type.m_135782_())) return true;
        Set<String> members = TAGS.get(tag.f_203868_().m_135815_());
        return members != null && "minecraft".equals(tag.f_203868_().m_135827_()) && members.contains(m_19385_());
    }

    public boolean is(TagKey<DamageType> tag)
    {
        return m_269533_(tag);
    }

    /** Host-internal: the key of this source's damage type. */
    public ResourceKey<DamageType> standinType()
    {
        return this.type;
    }

    public boolean standinBypassesInvulnerability()
    {
        return TAGS.get("bypasses_invulnerability").contains(m_19385_());
    }

    public boolean standinBypassesArmor()
    {
        return TAGS.get("bypasses_armor").contains(m_19385_());
    }

    public boolean standinBypassesResistance()
    {
        return TAGS.get("bypasses_resistance").contains(m_19385_());
    }

    public boolean standinIsFire()
    {
        return TAGS.get("is_fire").contains(m_19385_());
    }

    public boolean standinIsProjectile()
    {
        return TAGS.get("is_projectile").contains(m_19385_());
    }

    @Override
    public String toString()
    {
        return "DamageSource (" + m_19385_() + ")";
    }
}
