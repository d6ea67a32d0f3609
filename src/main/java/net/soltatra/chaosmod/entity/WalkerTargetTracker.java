/*
 * Remembers one target's last seen position and estimated velocity. Switching target resets the
 * tracker, and known() holds until more than 120 ticks pass unseen.
 */
package net.soltatra.chaosmod.entity;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class WalkerTargetTracker {
    private UUID id; private Vec3 last=Vec3.f_82478_, velocity=Vec3.f_82478_; private int unseen; private double retreat; private boolean observed;
    /**
     * Velocity is displacement divided by the ticks since the last sighting, at least 1, and
     * capped at length 1. Retreat is its dot product with the horizontal direction from walker to
     * target, so moving straight away at 0.5 gives 0.5.
     */
    void sample(RiftWalker walker,LivingEntity target,int elapsed){if(target==null){unseen+=elapsed;return;}if(!target.m_20148_().equals(id)){clear();id=target.m_20148_();}if(!walker.m_142582_(target)){unseen+=elapsed;return;}if(observed){velocity=target.m_20182_().m_82546_(last).m_82490_(1.0/Math.max(1,unseen+elapsed));if(velocity.m_82553_()>1)velocity=velocity.m_82541_();}retreat=velocity.m_82526_(target.m_20182_().m_82546_(walker.m_20182_()).m_82542_(1,0,1).m_82541_());last=target.m_20182_();observed=true;unseen=0;}
    boolean matches(LivingEntity target){return target!=null&&target.m_20148_().equals(id);}
    boolean known(){return observed&&unseen<=120;}
    Vec3 last(){return last;} double retreat(){return Math.max(0,retreat);} Vec3 velocity(){return velocity;}
    // lead the last position by four ticks of velocity, capped at 1.5 blocks
    Vec3 predicted(){Vec3 lead=velocity.m_82490_(4);if(lead.m_82553_()>1.5)lead=lead.m_82541_().m_82490_(1.5);return last.m_82549_(lead);}
    void clear(){id=null;last=velocity=Vec3.f_82478_;observed=false;unseen=0;retreat=0;}
}
