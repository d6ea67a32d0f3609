// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie, written from chaosmod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
public class Zombie extends Monster
{
    public Zombie(EntityType<? extends Zombie> type, Level level)
    {
        super(type, level);
    }

    /** Vanilla-like melee AI: swim, chase and hit players, wander, look around, strike back. */
    @Override
    protected void m_8099_()
    {
        // Vanilla zombies also hunt villagers, iron golems and turtles, break turtle eggs and
        // raise their arms when attacking; this stub targets players only.
        this.f_21345_.m_25352_(0, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        this.f_21345_.m_25352_(2, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(7, new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(8, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, net.minecraft.world.entity.player.Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.player.Player.class, true));
    }

    private int inWaterTime;
    private int conversionTime = -1;

    /** Zombies that stay under water for 600 ticks turn into drowned 300 ticks later (Forge LivingConversionEvent.Post). */
    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (m_9236_().f_46443_ || !m_6084_() || m_21525_() || m_213877_() || !m_7593_()) return;
        if (this.conversionTime >= 0)
        {
            // Vanilla converts only if Forge's LivingConversionEvent.Pre allows it; this stub
            // posts just the Post event.
            if (--this.conversionTime < 0)
            {
                Drowned drowned = m_21406_(net.minecraft.world.entity.EntityType.f_20562_, true);
                if (drowned != null)
                {
                    net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingConversionEvent.Post(this, drowned));
                }
            }
        }
        else if (m_5842_())
        {
            if (++this.inWaterTime >= 600) this.conversionTime = 300;
        }
        else
        {
            this.inWaterTime = -1;
        }
    }

    /** Whether this kind of zombie turns into a drowned under water. */
    protected boolean m_7593_()
    {
        return true;
    }

    /** The attributes a zombie has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_34328_()
    {
        return Monster.m_33035_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22277_, 35.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.23)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, 3.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_, 2.0)
                .m_22266_(net.minecraft.world.entity.ai.attributes.Attributes.f_22287_);
    }
}
