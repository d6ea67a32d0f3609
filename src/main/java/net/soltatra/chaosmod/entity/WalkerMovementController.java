/*
 * Movement checks and actions for one RiftWalker kept near its home. inside() and safe() test a
 * single position, and clear() sweeps a straight line. path(), step() and dodge() act only when
 * those checks pass.
 */
package net.soltatra.chaosmod.entity;

import net.soltatra.chaosmod.world.rift.RiftSpawning;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class WalkerMovementController {
    private final RiftWalker mob; private int nextPath;
    WalkerMovementController(RiftWalker mob){this.mob=mob;}
    // within 1.5 times the home radius
    boolean inside(Vec3 pos){return pos.m_82557_(Vec3.m_82512_(mob.home))<=mob.homeRadius*mob.homeRadius*2.25;}
    /**
     * The mob's box is shifted to pos. The position then has to be inside home, in a loaded area,
     * pass m_61937_, stand on a block that passes m_280296_, and pass both box checks that clear()
     * also uses.
     */
    boolean safe(Vec3 pos){BlockPos p=BlockPos.m_274446_(pos); AABB box=mob.m_20191_().m_82383_(pos.m_82546_(mob.m_20182_())); return inside(pos)&&RiftSpawning.loadedArea(mob.m_9236_(),p)&&mob.m_9236_().m_6857_().m_61937_(p)&&mob.m_9236_().m_8055_(p.m_7495_()).m_280296_()&&mob.m_9236_().m_45756_(mob,box)&&!mob.m_9236_().m_46855_(box);}
    /**
     * Samples from 0.5 up to distance in steps of 0.5, so a distance of 4 tests 8 points. The
     * first failing point ends the sweep.
     */
    boolean clear(Vec3 direction,double distance){for(double d=.5;d<=distance;d+=.5){Vec3 p=mob.m_20182_().m_82549_(direction.m_82490_(d));if(!inside(p)||!RiftSpawning.loadedArea(mob.m_9236_(),BlockPos.m_274446_(p))||!mob.m_9236_().m_6857_().m_61937_(BlockPos.m_274446_(p))||mob.m_9236_().m_46855_(mob.m_20191_().m_82383_(direction.m_82490_(d)))||!mob.m_9236_().m_45756_(mob,mob.m_20191_().m_82383_(direction.m_82490_(d))))return false;}return true;}
    /**
     * Repaths at most once per 20 ticks. A rejected target does not restart the timer.
     */
    void path(Vec3 pos,double speed,int now){if(now<nextPath||!inside(pos)||!RiftSpawning.loadedArea(mob.m_9236_(),BlockPos.m_274446_(pos)))return;nextPath=now+20;mob.m_21573_().m_26519_(pos.f_82479_,pos.f_82480_,pos.f_82481_,speed);}
    /**
     * Perpendicular to the horizontal line from target to mob: a radial of (1,0,0) gives (0,0,1)
     * for sign 1. A near-zero radial falls back to (1,0,0).
     */
    Vec3 lateral(Vec3 target,int sign){Vec3 radial=mob.m_20182_().m_82546_(target).m_82542_(1,0,1).m_82541_();if(radial.m_82556_()<.1)radial=new Vec3(1,0,0);return new Vec3(-radial.f_82481_,0,radial.f_82479_).m_82490_(sign);}
    /**
     * Tries 3, 2 and then 4 blocks sideways, each at the same height, one up and one down, and
     * jumps to the first safe spot with particles at both ends.
     */
    boolean step(Vec3 target,int sign){Vec3 side=lateral(target,sign);for(int scale:new int[]{3,2,4})for(int dy:new int[]{0,1,-1}){Vec3 o=Vec3.m_82539_(BlockPos.m_274446_(mob.m_20182_().m_82549_(side.m_82490_(scale)).m_82520_(0,dy,0)));if(safe(o)){mob.combatParticles(mob.m_20182_(),16);mob.m_6021_(o.f_82479_,o.f_82480_,o.f_82481_);mob.combatParticles(o,16);return true;}}return false;}
    /**
     * Needs 1.8 blocks clear. The push is 0.55 along the lateral direction plus 0.12 upward.
     */
    void dodge(Vec3 target,int sign){Vec3 d=lateral(target,sign);if(clear(d,1.8))mob.m_20256_(d.m_82490_(.55).m_82520_(0,.12,0));}
    void stop(){mob.m_21573_().m_26573_();}
}
