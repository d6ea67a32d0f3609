// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper, written from chaosmod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
public class Creeper extends Monster
{
    public Creeper(EntityType<? extends Creeper> type, Level level)
    {
        super(type, level);
    }

    private int swell;

    /** Vanilla-like AI: swim, walk up to a player (no melee hit), wander, look around, strike back. */
    @Override
    protected void m_8099_()
    {
        this.f_21345_.m_25352_(1, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        this.f_21345_.m_25352_(4, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.0, false)
        {
            @Override
            protected void m_6739_(net.minecraft.world.entity.LivingEntity target, double distanceSq)
            {
            }
        });
        this.f_21345_.m_25352_(5, new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, net.minecraft.world.entity.player.Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.player.Player.class, true));
        this.f_21346_.m_25352_(2, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
    }

    /** Swells while its target is within 3 blocks and in sight; after 30 ticks it explodes (radius 3) and is gone. */
    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (m_9236_().f_46443_ || !m_6084_() || m_21525_()) return;
        net.minecraft.world.entity.LivingEntity target = m_5448_();
        boolean close = target != null && target.m_6084_() && m_20280_(target) < 9.0 && m_142582_(target);
        this.swell = Math.max(0, this.swell + (close ? 1 : -1));
        if (this.swell >= 30)
        {
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), 3.0F, false, net.minecraft.world.level.Level.ExplosionInteraction.MOB);
            m_146870_();
        }
    }

    /** The attributes a creeper has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_32318_()
    {
        return Monster.m_33035_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.25);
    }
}
