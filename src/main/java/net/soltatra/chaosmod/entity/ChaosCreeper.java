/*
 * Defines a Creeper subtype whose attribute builder scales f_22276_ and f_22279_ with a multiplier
 * and caps f_22278_ at 1.0.
 */
package net.soltatra.chaosmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class ChaosCreeper extends Creeper {
    public ChaosCreeper(EntityType<? extends Creeper> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public static AttributeSupplier.Builder createAttributes(float multiplier) {
        // With multiplier 2 this gives f_22276_ 32.0, f_22279_ 0.255 and f_22278_ 0.04. f_22278_
        // reaches its 1.0 cap at multiplier 50 and stays there above it, while f_22284_ and
        // f_22285_ stay 0.0 for any multiplier.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 16.0 * multiplier)
                .m_22268_(Attributes.f_22279_, 0.25 + (0.0025 * multiplier))
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22278_, Math.min(1.0, multiplier / 50.0))
                .m_22268_(Attributes.f_22285_, 0.0);
    }
}
