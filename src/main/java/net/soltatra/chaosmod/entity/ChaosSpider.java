/*
 * Defines a Spider subtype whose attribute builder scales f_22276_, f_22279_ and f_22281_ with a
 * multiplier and caps f_22278_ at 1.0.
 */
package net.soltatra.chaosmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.level.Level;

public class ChaosSpider extends Spider {
    public ChaosSpider(EntityType<? extends Spider> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public static AttributeSupplier.Builder createAttributes(float multiplier) {
        // Multiplier 10 gives f_22276_ 120.0, f_22279_ 0.33, f_22281_ 20.0 and f_22278_ 0.2.
        // f_22278_ stays at 1.0 from multiplier 50 upward.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 12.0 * multiplier)
                .m_22268_(Attributes.f_22279_, 0.3 + (0.003 * multiplier))
                .m_22268_(Attributes.f_22281_, 2.0 * multiplier)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22278_, Math.min(1.0, multiplier / 50.0));
    }
}
