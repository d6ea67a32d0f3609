/*
 * Defines a Skeleton subtype with multiplier-scaled attributes and an m_6504_ override that defers
 * entirely to Skeleton.
 */
package net.soltatra.chaosmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.level.Level;

public class ChaosSkeleton extends Skeleton {
    public ChaosSkeleton(EntityType<? extends Skeleton> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public static AttributeSupplier.Builder createAttributes(float multiplier) {
        // Multiplier 4 gives f_22276_ 40.0, f_22279_ 0.26 and f_22278_ 0.08. Unlike the zombie and
        // spider builders, this one sets no f_22281_ value.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 10.0 * multiplier)
                .m_22268_(Attributes.f_22279_, 0.25 + (0.0025 * multiplier))
                .m_22268_(Attributes.f_22278_, Math.min(1.0, multiplier / 50.0))
                .m_22268_(Attributes.f_22284_, 0.0);
    }

    /**
     * Forwards both arguments unchanged, so behaviour matches Skeleton's own m_6504_ until code is
     * added here.
     */
    @Override
    public void m_6504_(LivingEntity pTarget, float pDistanceFactor) {
        // Vanilla ranged attack
        super.m_6504_(pTarget, pDistanceFactor);
    }
}
