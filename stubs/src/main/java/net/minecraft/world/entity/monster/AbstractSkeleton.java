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

    /** Vanilla-like AI: swim, shoot arrows at players from range, wander, look around, strike back. */
    @Override
    protected void m_8099_()
    {
        // Minecraft's skeleton also flees and burns in sunlight, avoids wolves and targets iron
        // golems and turtles; none of that is set up here.
        this.f_21345_.m_25352_(3, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        // This goal shoots whatever the skeleton holds, while Minecraft's ranged goal runs only
        // while a bow is in hand.
        this.f_21345_.m_25352_(4, new RangedGoal());
        this.f_21345_.m_25352_(5, new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(6, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, net.minecraft.world.entity.player.Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.player.Player.class, true));
    }

    /** Keeps within 15 blocks of the target and shoots every 40 ticks (20 on hard) while it is in sight. */
    private final class RangedGoal extends net.minecraft.world.entity.ai.goal.Goal
    {
        private int cooldown;

        RangedGoal()
        {
            m_7021_(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_()
        {
            LivingEntity target = m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public void m_8041_()
        {
            m_21573_().m_26573_();
        }

        @Override
        public boolean m_183429_()
        {
            return true;
        }

        @Override
        public void m_8037_()
        {
            LivingEntity target = m_5448_();
            if (target == null) return;
            double distanceSq = m_20280_(target);
            boolean seen = m_142582_(target);
            if (distanceSq > 144.0 || !seen) m_21573_().m_5624_(target, 1.0);
            else m_21573_().m_26573_();
            m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (--this.cooldown <= 0 && seen && distanceSq <= 225.0)
            {
                m_6504_(target, 1.0F);
                this.cooldown = m_9236_().m_46791_() == net.minecraft.world.Difficulty.HARD ? 20 : 40;
            }
        }
    }

    /** The attributes a skeleton has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_32166_()
    {
        return Monster.m_33035_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.25);
    }

    /** Shoots an arrow at the target. */
    public void m_6504_(LivingEntity target, float distanceFactor)
    {
        // This stub always fires a plain arrow with no sound, while Minecraft's skeleton takes its
        // arrow from the held bow and plays a shooting sound.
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
