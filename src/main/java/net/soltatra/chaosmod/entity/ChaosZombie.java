/*
 * Defines a Zombie subtype whose attribute builder scales f_22276_, f_22279_ and f_22281_ with a
 * multiplier and caps f_22278_ at 1.0.
 */
package net.soltatra.chaosmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public class ChaosZombie extends Zombie {
    public ChaosZombie(EntityType<? extends Zombie> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public static AttributeSupplier.Builder createAttributes(float multiplier) {
        // Multiplier 3 gives f_22276_ 60.0, f_22279_ 0.2372 and f_22281_ 9.0. f_22287_ is the only
        // entry added through m_22266_ with no value given here.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0 * multiplier)
                .m_22268_(Attributes.f_22279_, 0.23 + (0.0024 * multiplier))
                .m_22268_(Attributes.f_22281_, 3.0 * multiplier)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22266_(Attributes.f_22287_)
                .m_22268_(Attributes.f_22278_, Math.min(1.0, multiplier / 50.0))
                .m_22268_(Attributes.f_22285_, 0.0);
    }
}
