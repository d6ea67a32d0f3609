/*
 * Builds a running picture of one target's behaviour. Ranged, melee, damage and blocked pressures
 * stay between 0 and 1 and halve every 120 ticks; alongside them it keeps a smoothed distance, a
 * smoothed sideways dodge, the last known position and the unseen time. observe samples the target
 * at intervals and hit records damage from it. Switching targets or calling clear wipes
 * everything.
 */
package net.soltatra.chaosmod.entity;

import java.util.UUID;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

final class GuardianCombatMemory
{
    private UUID target; private Vec3 lastKnown=Vec3.f_82478_,previous=Vec3.f_82478_; private int unseen; private int distantTicks;
    /**
     * True after 160 counted ticks of visible distance of 16 or more; the count caps at 200 and
     * resets whenever the target is farther than 16, missing or unseen.
     */
    boolean prolongedDistance(){ return distantTicks>=160; }
    private double averageDistance=8,rangedPressure,meleePressure,damagePressure,blockedPressure,dodgeDirection;

    void observe(Mob boss, LivingEntity player, boolean visible, int elapsed)
    {
        // Decay over 20 elapsed ticks is 0.5^(1/6), about 0.891.
        double decay=Math.pow(.5,elapsed/120.0); rangedPressure*=decay;meleePressure*=decay;damagePressure*=decay;blockedPressure*=decay;dodgeDirection*=decay;
        if(player==null){unseen+=elapsed;distantTicks=0;return;}
        if(!player.m_20148_().equals(target)){clear();target=player.m_20148_();previous=visible?player.m_20182_():Vec3.f_82478_;}
        if(!visible){unseen+=elapsed;distantTicks=0;return;}
        // Average distance weights each new sample by 0.15: from 8, one sample at 20 gives 9.8.
        double distance=boss.m_20270_(player);distantTicks=distance>=16?Math.min(200,distantTicks+elapsed):0;averageDistance=averageDistance*.85+distance*.15;
        // Motion is zero on the first observation, so the starting position is not read as a
        // dodge.
        Vec3 motion=observed?player.m_20182_().m_82546_(previous):Vec3.f_82478_;Vec3 side=player.m_20182_().m_82546_(boss.m_20182_()).m_82541_();
        // The cross term's sign shows which side of the boss-to-target line the target moves to;
        // it is smoothed 0.8/0.2 and clamped to ±1.
        double lateral=side.f_82479_*motion.f_82481_-side.f_82481_*motion.f_82479_;dodgeDirection=Math.max(-1,Math.min(1,dodgeDirection*.8+lateral*.2));
        previous=player.m_20182_();lastKnown=previous;unseen=0;observed=true;
    }
    private boolean observed;
    /**
     * Only hits from the current target while the boss can see it count; damage with the checked
     * tag feeds ranged pressure, anything else melee pressure.
     */
    void hit(Mob boss,DamageSource source,boolean blocked){ if(source.m_7639_() instanceof LivingEntity attacker&&attacker.m_20148_().equals(target)&&boss.m_142582_(attacker)){damagePressure=Math.min(1,damagePressure+.15);if(source.m_269533_(DamageTypeTags.f_268524_))rangedPressure=Math.min(1,rangedPressure+.2);else meleePressure=Math.min(1,meleePressure+.2);if(blocked)blockedPressure=Math.min(1,blockedPressure+.2);} }
    boolean hasObservation(){return observed;} Vec3 lastKnown(){return lastKnown;} int unseen(){return unseen;} double averageDistance(){return averageDistance;} double ranged(){return rangedPressure;} double melee(){return meleePressure;} double pressure(){return damagePressure;} double blocked(){return blockedPressure;} double dodge(){return dodgeDirection;}
    void clear(){observed=false;target=null;lastKnown=previous=Vec3.f_82478_;unseen=0;distantTicks=0;averageDistance=8;rangedPressure=meleePressure=damagePressure=blockedPressure=dodgeDirection=0;}
}
