// Stand-in for Minecraft's net.minecraft.world.entity.monster.AbstractSkeleton, written from chaosmod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.LivingEntity;
public abstract class AbstractSkeleton extends Monster
{
    public AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level)
    {
        super(type, level);
    }

    /** The attributes a skeleton has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_32166_()
    {
        return Monster.m_33035_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.25);
    }

    /** Shoots an arrow at the target. */
    public void m_6504_(LivingEntity target, float distanceFactor)
    {
        net.minecraft.world.entity.projectile.Arrow arrow = new net.minecraft.world.entity.projectile.Arrow(net.minecraft.world.entity.EntityType.f_20548_, m_9236_());
        arrow.m_5602_(this);
        arrow.m_6034_(m_20185_(), m_20188_() - 0.1, m_20189_());
        double dx = target.m_20185_() - m_20185_();
        double dy = target.m_20227_(0.3333333333333333) - arrow.m_20186_();
        double dz = target.m_20189_() - m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        arrow.m_6686_(dx, dy + h * 0.2, dz, 1.6F, (float) (14 - m_9236_().m_46791_().m_19028_() * 4));
        m_9236_().m_7967_(arrow);
    }
}
