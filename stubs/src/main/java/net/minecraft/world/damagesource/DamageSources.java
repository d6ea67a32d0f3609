// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources, written from chaosmod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

/**
 * Builds a new DamageSource on each call from a bare key, and of(Level) hands out one shared
 * instance whatever the level; Minecraft builds DamageSources per registry access, reaches it
 * through Level.damageSources(), and returns the same cached object for fixed sources such as
 * in-fire or magic.
 */
public class DamageSources
{
    private static final DamageSources INSTANCE = new DamageSources();

    /** Host-internal: the sources are the same for every level here (types are not data-driven). */
    public static DamageSources of(Level level)
    {
        return INSTANCE;
    }

    public DamageSource m_269079_(ResourceKey<DamageType> type)
    {
        return new DamageSource(type);
    }

    public DamageSource m_268998_(ResourceKey<DamageType> type, Entity entity)
    {
        return new DamageSource(type, entity);
    }

    public DamageSource m_269104_(ResourceKey<DamageType> type, Entity direct, Entity causing)
    {
        return new DamageSource(type, direct, causing);
    }

    public DamageSource m_269233_()
    {
        return m_269079_(DamageTypes.IN_FIRE);
    }

    public DamageSource m_269387_()
    {
        return m_269079_(DamageTypes.ON_FIRE);
    }

    public DamageSource m_269548_()
    {
        return m_269079_(DamageTypes.LIGHTNING_BOLT);
    }

    public DamageSource m_269425_()
    {
        return m_269079_(DamageTypes.MAGIC);
    }

    public DamageSource m_269251_()
    {
        return m_269079_(DamageTypes.WITHER);
    }

    public DamageSource m_269264_()
    {
        return m_269079_(DamageTypes.GENERIC);
    }

    public DamageSource m_287172_()
    {
        return m_269079_(DamageTypes.f_286979_);
    }

    public DamageSource m_269333_(LivingEntity mob)
    {
        return m_268998_(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource mobAttack(LivingEntity mob)
    {
        return m_269333_(mob);
    }

    public DamageSource trident(Entity trident, Entity owner)
    {
        return m_269104_(DamageTypes.TRIDENT, trident, owner);
    }

    public DamageSource sonicBoom(Entity warden)
    {
        return m_268998_(DamageTypes.f_268679_, warden);
    }

    public DamageSource m_269075_(Player player)
    {
        return m_268998_(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource m_269418_(AbstractArrow arrow, Entity owner)
    {
        return m_269104_(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource m_269299_(Entity thrown, Entity owner)
    {
        return m_269104_(DamageTypes.THROWN, thrown, owner);
    }

    public DamageSource m_269036_(Entity direct, Entity causing)
    {
        return m_269104_(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource m_269374_(Entity entity)
    {
        return m_268998_(DamageTypes.THORNS, entity);
    }
}
