/*
 * Holds at most one captured player between two guardian plates and drags them toward the boss
 * until they escape by sneaking, a limit ends the hold, or the boss lands a finishing blow. A boss
 * UUID stored in the player's persistent data under OWNER stops another boss whose guillotine is
 * active from taking the same player. caught blocks recapture within one guillotine window until
 * resetWindow.
 */
package net.soltatra.chaosmod.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class GuardianGuillotine {
    private static final String OWNER="GuardianGuillotineOwner";
    private final DimensionalGuardian boss;
    private Player victim;
    private GuardianPlate left,right;
    private Vec3 tether; private int age, required, presses, lastPress; private boolean wasSneaking;
    private final Set<UUID> caught=new HashSet<>();
    GuardianGuillotine(DimensionalGuardian boss){this.boss=boss;}
    boolean active(){return victim!=null;} boolean holds(GuardianPlate plate){return active()&&(plate==left||plate==right);} int progress(){return presses;} int required(){return required;}
    void resetWindow(){caught.clear();}
    /**
     * required is 15 plus a random value drawn with bound 6; wasSneaking starts from the current
     * state, so a sneak already held at capture is not counted as a press.
     */
    boolean capture(Player player,GuardianPlate a,GuardianPlate b){if(active()||!player.m_6084_()||player.m_7500_()||player.m_5833_()||caught.contains(player.m_20148_()))return false;if(player.getPersistentData().m_128403_(OWNER)&&boss.m_9236_() instanceof ServerLevel level&&level.m_8791_(player.getPersistentData().m_128342_(OWNER)) instanceof DimensionalGuardian other&&other.formation.guillotine.active())return false;victim=player;left=a;right=b;tether=player.m_20182_();lastPress=0;presses=0;age=0;required=15+boss.m_217043_().m_188503_(6);wasSneaking=player.m_6144_();caught.add(player.m_20148_());player.getPersistentData().m_128362_(OWNER,boss.m_20148_());return true;}
    void tryCapture(GuardianPlate hunter){
        if(active()||hunter.flightMode()!=2||!hunter.closing())return;
        // Partners must belong to this boss, be in flight mode 3 and closing, and sit within 0.3
        // blocks of the hunter's height; only those 0 to 4 blocks on the +x side form a trap.
        for(GuardianPlate partner:boss.m_9236_().m_6443_(GuardianPlate.class,hunter.m_20191_().m_82400_(5),p->p.m_19749_()==boss&&p.flightMode()==3&&p.closing()&&Math.abs(p.m_20186_()-hunter.m_20186_())<.3)){
            if(partner.m_20185_()<=hunter.m_20185_()||partner.m_20185_()-hunter.m_20185_()>4)continue;
            // The trap spans both plates, widened 0.35 in x, 1.2 in y and 0.9 in z; the first
            // visible player captured ends the search.
            AABB trap=new AABB(hunter.m_20182_(),partner.m_20182_()).m_82377_(.35,1.2,.9);
            for(Player player:boss.m_9236_().m_45976_(Player.class,trap)) if(boss.m_142582_(player)&&capture(player,hunter,partner))return;
        }
    }
    void tick(){
        if(!active())return;
        // Released if anyone involved leaves the fight, either plate is no longer owned under its
        // UUID, the player is over 16 blocks from the tether (256 is 16 squared), or age passes
        // 400.
        if(!boss.m_6084_()||boss.m_213877_()||!victim.m_6084_()||victim.m_213877_()||victim.m_9236_()!=boss.m_9236_()||victim.m_7500_()||victim.m_5833_()||!left.m_6084_()||!right.m_6084_()||!boss.formation.owns(left.plateId(),left.m_20148_())||!boss.formation.owns(right.plateId(),right.m_20148_())||victim.m_20238_(tether)>256||++age>400){release();return;}
        // Only new sneak presses count, at least 2 ticks apart; after 30 idle ticks one press is
        // lost every 10 ticks.
        boolean sneaking=victim.m_6144_(); if(sneaking&&!wasSneaking&&age-lastPress>=2){presses++;lastPress=age;} wasSneaking=sneaking;
        if(age-lastPress>30&&age%10==0)presses=Math.max(0,presses-1); if(presses>=required){victim.m_5661_(Component.m_237115_("guardian.guillotine.escaped"),true);release();return;}
        // Both plates' ownership is renewed on every tick of the hold.
        boss.formation.plates.renew(left.plateId(),left.m_20148_());boss.formation.plates.renew(right.plateId(),right.m_20148_());
        // While more than 2.3 blocks from the boss, the tether creeps 0.07 blocks toward it, but
        // only if the level accepts the destination block and the moved bounding box.
        Vec3 toward=boss.m_20182_().m_82546_(tether); if(toward.m_82553_()>2.3){Vec3 shift=toward.m_82541_().m_82490_(.07),next=tether.m_82549_(shift);AABB walk=victim.m_20191_().m_82383_(next.m_82546_(victim.m_20182_()));if(boss.m_9236_().m_46805_(BlockPos.m_274446_(next))&&boss.m_9236_().m_6857_().m_61937_(BlockPos.m_274446_(next))&&boss.m_9236_().m_45756_(victim,walk)&&!boss.m_9236_().m_46855_(walk))tether=next;}
        // The player is snapped to the tether when more than about 1.22 blocks off (1.5 squared)
        // and the box fits, then pulled by 60% of the remaining gap.
        if(victim.m_20238_(tether)>1.5&&boss.m_9236_().m_45756_(victim,victim.m_20191_().m_82383_(tether.m_82546_(victim.m_20182_()))))victim.m_6021_(tether.f_82479_,tether.f_82480_,tether.f_82481_); victim.m_20256_(tether.m_82546_(victim.m_20182_()).m_82490_(.6)); victim.f_19864_=true; victim.f_19789_=0;
        left.m_146884_(tether.m_82520_(-.65,.9,0));right.m_146884_(tether.m_82520_(.65,.9,0));
        if(age%5==0)victim.m_5661_(Component.m_237110_("guardian.guillotine.escape",presses,required),true);if(age%20==0)victim.m_6469_(boss.m_269291_().m_269333_(boss),(float)boss.combatDamage()*.08f);
        // From age 100, once the boss is within 3 blocks of the tether it deals 2 times combat
        // damage and ends the hold.
        if(age>=100&&boss.m_20238_(tether)<9){victim.m_6469_(boss.m_269291_().m_269333_(boss),(float)boss.combatDamage()*2f);release();}
    }
    /**
     * The owner tag is cleared only if it names this boss, so another boss's claim survives.
     */
    void release(){if(victim!=null&&victim.getPersistentData().m_128403_(OWNER)&&victim.getPersistentData().m_128342_(OWNER).equals(boss.m_20148_()))victim.getPersistentData().m_128473_(OWNER); victim=null;if(left!=null)left.releaseCapture();if(right!=null)right.releaseCapture();left=right=null;}
}
