// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources, written from chaosmod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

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
        return m_269079_(DamageTypes.f_268631_);
    }

    public DamageSource m_269387_()
    {
        return m_269079_(DamageTypes.f_268468_);
    }

    public DamageSource m_269548_()
    {
        return m_269079_(DamageTypes.f_268450_);
    }

    public DamageSource m_269425_()
    {
        return m_269079_(DamageTypes.f_268515_);
    }

    public DamageSource m_269251_()
    {
        return m_269079_(DamageTypes.f_268585_);
    }

    public DamageSource m_269264_()
    {
        return m_269079_(DamageTypes.f_268433_);
    }

    public DamageSource m_287172_()
    {
        return m_269079_(DamageTypes.f_286979_);
    }

    public DamageSource m_269333_(LivingEntity mob)
    {
        return m_268998_(DamageTypes.f_268464_, mob);
    }

    public DamageSource mobAttack(LivingEntity mob)
    {
        return m_269333_(mob);
    }

    public DamageSource trident(Entity trident, Entity owner)
    {
        return m_269104_(DamageTypes.f_268679_, trident, owner);
    }

    public DamageSource sonicBoom(Entity warden)
    {
        return m_268998_(DamageTypes.f_268441_, warden);
    }

    public DamageSource m_269075_(Player player)
    {
        return m_268998_(DamageTypes.f_268566_, player);
    }

    public DamageSource m_269418_(AbstractArrow arrow, Entity owner)
    {
        return m_269104_(DamageTypes.f_268739_, arrow, owner);
    }

    public DamageSource m_269299_(Entity thrown, Entity owner)
    {
        return m_269104_(DamageTypes.f_268530_, thrown, owner);
    }

    public DamageSource m_269036_(Entity direct, Entity causing)
    {
        return m_269104_(causing instanceof Player ? DamageTypes.f_268448_ : DamageTypes.f_268565_, direct, causing);
    }

    public DamageSource m_269374_(Entity entity)
    {
        return m_268998_(DamageTypes.f_268556_, entity);
    }
}
