/*
 * Runs the guardian's timed plate attacks. start reserves plates for one of ten numbered moves.
 * tick, called every server tick, advances that move's age, draws telegraph particles, launches
 * reserved plates, damages players with rings and waves, and ends the move once duration is
 * reached. Plates are owned in the controller under the spawned plate's UUID. sync pushes the
 * plate masks, move and age to the boss after each change. modifyDamage reads the same move state
 * to give immunity, a frontal barrier or a per-plate damage cut.
 */
package net.soltatra.chaosmod.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class GuardianFormation {
    static final int BARRAGE = 1, SLAM = 2, CYCLONE = 3, FORTRESS = 4, COLLAPSE = 5, REASSEMBLY = 6, GUILLOTINE = 7, RAIN = 8, SPEAR = 9, DETONATION = 10;
    private final DimensionalGuardian boss;
    final GuardianGuillotine guillotine;
    final GuardianPlateController plates = new GuardianPlateController();
    private float barrierDamage;
    // Delayed shocks left at plate impact points for some affinities; each strikes once when its time comes.
    private final List<Aftershock> aftershocks = new ArrayList<>();
    private record Aftershock(Vec3 position, int time) {}
    /**
     * Shocks are queued only for affinities 6 and 8, at most 12 at a time, and strike 16 clock
     * ticks after impact; e.g. an impact at clock 100 strikes at clock 116.
     */
    void impact(Vec3 position){ if ((boss.affinity()==6||boss.affinity()==8)&&aftershocks.size()<12) aftershocks.add(new Aftershock(position,clock+16)); }
    /**
     * clock counts every tick, while age counts only ticks of the current move; particleBudget
     * caps dust bursts per tick and is restored to 96 at the top of tick.
     */
    private int move, age, clock, completed, particleBudget=96; private Vec3 aim=Vec3.f_82478_, departure=Vec3.f_82478_; private final Set<UUID> waveHits=new HashSet<>();
    GuardianFormation(DimensionalGuardian boss) { this.boss = boss;guillotine=new GuardianGuillotine(boss); }
    boolean busy() { return move != 0; }
    int flying() { return plates.flying(); }
    int available() { return plates.available(); }
    boolean owns(int plate, UUID token) { return plates.owns(plate, token); }
    void returned(int plate, UUID token) { plates.returned(plate, token); sync(); }
    void returning(int plate, UUID token) { plates.returning(plate, token); }
    boolean disable(int plate, UUID token) { boolean disabled = plates.disable(plate, token); sync(); return disabled; }
    void recoverAll() { plates.recoverAll(); sync(); }
    /**
     * Plate state is refreshed from the current move and age before counting, so modifyDamage sees
     * current defenders.
     */
    int defending(){plates.update(move,age);return plates.defending(boss.formationPhase());}
    int move(){return move;} int age(){return age;}
    /**
     * Tick count after which tick ends the move. SLAM lasts longer for affinity groups of 2 or
     * more because its second wave starts at age 58 and runs to 78. CYCLONE and DETONATION use the
     * 120 default.
     */
    int duration(){ return switch (move) { case SLAM -> GuardianAiConfig.group(boss.affinity()) >= 2 ? 90 : 65; case BARRAGE,REASSEMBLY -> 90; case FORTRESS,RAIN -> 110; case COLLAPSE -> 115; case GUILLOTINE -> 105; case SPEAR -> 85; default -> 120; }; }
    /**
     * Reports each finished move once, then resets to 0.
     */
    int takeCompleted() { int result = completed; completed=0; return result; }
    float modifyDamage(DamageSource source,float damage){
        // Reassembly is fully immune while the boss is in transit, ages 24 through 54.
        if(move==REASSEMBLY && age>=24 && age<55) return 0;
        boolean front=false; Vec3 from=source.m_7270_();
        // In the fortress window, a hit whose normalized source offset dotted with the facing
        // exceeds 0.45 is absorbed while plates defend. Absorbed damage accumulates, and at 1.5
        // times combatDamage the lowest-numbered free plate is disabled and the counter resets.
        if(move==FORTRESS&&age>=20&&age<90&&from!=null){
            Vec3 facing=Vec3.m_82498_(0,boss.m_146908_());
            front=from.m_82546_(boss.m_20182_()).m_82541_().m_82526_(facing)>0.45;
            if(front && defending()>0){
                barrierDamage+=damage;
                if(barrierDamage>=boss.combatDamage()*1.5){
                    for(int i=0;i<12;i++) if(plates.free(i)){plates.disable(i);barrierDamage=0;sync();return 0;}
                    return 0;
                }
                return 0;
            }
        }
        // Other hits lose 5% per defending plate during FORTRESS and 2.5% otherwise; e.g. 4
        // defenders outside FORTRESS give damage*0.9.
        return damage*(1-defending()*(move==FORTRESS?.05f:.025f));
    }
    /**
     * The box query is trimmed to a sphere by comparing squared distance with range*range. dust
     * returns silently once the per-tick budget is spent, so late effects in a busy tick may draw
     * nothing.
     */
    private List<Player> players(double range){return boss.m_9236_().m_6443_(Player.class,boss.m_20191_().m_82400_(range),p->p.m_6084_()&&!p.m_7500_()&&!p.m_5833_()&&p.m_20280_(boss)<=range*range);}    private void dust(Vec3 position,float scale){ if(particleBudget--<=0) return;((ServerLevel)boss.m_9236_()).m_8767_(new DustParticleOptions(RiftAffinity.rgb(boss.affinity()),scale),position.f_82479_,position.f_82480_,position.f_82481_,1,0,0,0,0);}
    void warnDetonation(Vec3 origin){ for(int i=0;i<16;i++){double a=Math.PI*i/8; dust(origin.m_82520_(Math.cos(a)*2.5,.15,Math.sin(a)*2.5),1.2f);} }
    /**
     * Only players within 2.5 blocks of origin (6.25 is 2.5 squared) take 0.7 times combat damage;
     * players(40) just bounds the search.
     */
    void detonate(Vec3 origin){ ring(origin,2.5); for(Player p:players(40)) if(p.m_20238_(origin)<6.25) hit(p,.7f,0.7); }
    private void ring(Vec3 origin,double radius){for(int i=0;i<32;i++){double a=Math.PI*2*i/32;dust(origin.m_82520_(Math.cos(a)*radius,.15,Math.sin(a)*radius),1.2f);}}
    /**
     * Damage needs the boss's sight check to pass; only a landed hit pushes the player
     * horizontally away from the boss by push, with a fixed 0.25 upward, and returns true.
     */
    private boolean hit(Player player,float multiplier,double push){if(!boss.m_142582_(player))return false;if(player.m_6469_(boss.m_269291_().m_269333_(boss),(float)boss.combatDamage()*multiplier)){Vec3 away=player.m_20182_().m_82546_(boss.m_20182_()).m_82541_();player.m_5997_(away.f_82479_*push,.25,away.f_82481_*push);player.f_19864_=true;return true;}return false;}
    /**
     * Expanding shockwave active for 21 ticks from age start, its radius growing 0.65 per tick up
     * to 13. E.g. at local 10 the radius is 6.5, so players 5.65 to 7.35 blocks away horizontally
     * and below the boss's height plus 0.65 are hit. waveHits, cleared at local 0, allows one hit
     * per player per wave, and only SLAM also launches them upward.
     */
    private void wave(int start){
        int local=age-start; if(local<0||local>20)return; if(local==0)waveHits.clear();
        double radius=local*.65; ring(boss.m_20182_(),radius);
        for(Player player:players(14)){
            double horizontal=player.m_20182_().m_82546_(boss.m_20182_()).m_165924_();
            if(Math.abs(horizontal-radius)<.85&&player.m_20186_()<boss.m_20186_()+.65&&waveHits.add(player.m_20148_())&&hit(player,.8f,1.1)&&move==SLAM){
                player.m_20334_(player.m_20184_().f_82479_,GuardianAiConfig.launchVelocity(GuardianAiConfig.SLAM_HEIGHT.get()),player.m_20184_().f_82481_); player.f_19864_=true;
            }
        }
    }
    /**
     * Ownership is acquired under the new entity's UUID before it enters the level, and returned
     * through the controller if spawning fails.
     */
    boolean launch(int plate, Vec3 socket, Vec3 target, int pattern) {
        if (!plates.free(plate)) return false;
        GuardianPlate entity = new GuardianPlate(ModEntities.GUARDIAN_PLATE.get(), boss.m_9236_());
        entity.m_5602_(boss); entity.setAffinity(boss.affinity()); entity.m_146884_(socket);
        entity.assign(plate, target, pattern);
        if (!plates.acquire(plate, entity.m_20148_())) return false;
        if (!boss.m_9236_().m_7967_(entity)) {
            plates.returned(plate, entity.m_20148_()); return false;
        }
        sync(); return true;
    }
    /**
     * Fires the lowest-indexed reserved plate that launches; e.g. with reserved bits 0b1010 it
     * tries plate 1, then plate 3.
     */
    private void launchOne(Vec3 target,int pattern){for(int i=0;i<12;i++) if((plates.reserved()&1<<i)!=0&&launch(i,boss.plateSocket(i),target,pattern))return;}
    void tick(LivingEntity target) {
        // Plates, guillotine and aftershocks keep running between moves.
        particleBudget=96; clock++; plates.tick(); guillotine.tick();
        for(Aftershock shock:aftershocks){
            if(shock.time>clock){ if(clock%4==0) ring(shock.position,2.5); continue; }
            for(Player player:players(40)) if(player.m_20238_(shock.position)<6.25) hit(player,.3f,.5);
        }
        // Due shocks have already struck in the loop above, so they are dropped after it.
        aftershocks.removeIf(shock->shock.time<=clock);
        // In formation phase 3, every 40 clock ticks past a move's telegraph, one unreserved plate
        // from 8 to 11 is sent at a visible target.
        if(busy()&&age>=24&&move!=REASSEMBLY&&boss.formationPhase()==3&&target!=null&&boss.m_142582_(target)&&clock%40==0)for(int i=8;i<12;i++)if((plates.reserved()&1<<i)==0&&launch(i,boss.plateSocket(i),target.m_146892_(),0))break;
        if (move == 0) { sync(); return; }
        // The boss halts navigation and keeps 30% of horizontal velocity each tick, holding it
        // nearly still during a move.
        age++; boss.m_21573_().m_26573_(); boss.m_20256_(boss.m_20184_().m_82542_(.3, 1, .3));
        if (target != null && boss.m_142582_(target) && move!=REASSEMBLY) {
            boss.m_21563_().m_24960_(target,move==FORTRESS?2:12,12);
            // FORTRESS turns only 2.5% of the way toward the target each tick, so a moving
            // attacker can get beside the barrier; body and head are locked to that yaw below.
            if(move==FORTRESS){float yaw=Mth.m_14189_(.025f,boss.m_146908_(),(float)(Math.toDegrees(Math.atan2(target.m_20189_()-boss.m_20189_(),target.m_20185_()-boss.m_20185_()))-90.0));boss.m_146922_(yaw);}
        }
        if(move==FORTRESS){boss.f_20883_=boss.m_146908_();boss.m_5616_(boss.m_146908_());}
        // Pitch rises with the move number; e.g. SLAM gives 0.55+2*0.07 = 0.69.
        if(age==1)boss.m_9236_().m_5594_(null,boss.m_20183_(),SoundEvents.f_11739_,SoundSource.HOSTILE,1,.55f+move*.07f);
        // Telegraph every 4 ticks before age 24: targeted moves ring the aim point, others the
        // boss, with a 7-block ring for SLAM and 3 otherwise.
        if (age<24&&age%4==0&&move!=DETONATION){ring(move==GUILLOTINE||move==RAIN||move==DETONATION||move==SPEAR?aim:boss.m_20182_(),move==SLAM?7:3);dust(boss.m_20182_().m_82520_(0,3,0),2);}
        if(move==DETONATION&&age<24&&age%4==0)for(int i=0;i<6;i++){double a=Math.PI*i/3;warnDetonation(aim.m_82520_(Math.cos(a)*5,.6,Math.sin(a)*5));}
        switch (move) {
            case BARRAGE -> { if(age>=24&&age<=60&&age%6==0) launchOne(target!=null&&boss.m_142582_(target)?target.m_146892_():aim.m_82520_(0,1,0),0); }
            case SLAM -> { wave(30); if(GuardianAiConfig.group(boss.affinity())>=2)wave(58); }
            // The radius grows from 2 by 0.08 per tick after age 24 and caps at 8 by age 99.
            // Damage every 10 ticks scales with held plates; e.g. 6 of 12 gives 0.15 times combat
            // damage. At age 100 four plates fly 12 blocks out along the axes.
            case CYCLONE -> { double radius=2+Math.min(6,Math.max(0,age-24)*.08); if(age>=24&&age<100){if(age%3==0)ring(boss.m_20182_().m_82520_(0,1,0),radius); if(age%10==0&&Integer.bitCount(boss.plateMask())>0)for(Player player:players(radius))hit(player,.3f*Integer.bitCount(boss.plateMask())/12f,.35);} if(age==100)for(int i=0;i<4;i++)launchOne(boss.m_20182_().m_82520_(Math.cos(i*Math.PI/2)*12,1,Math.sin(i*Math.PI/2)*12),0); }
            case FORTRESS -> { if(age==90)for(int i=0;i<12;i++)launchOne(aim.m_82520_(0,1,0),0); }
            // Players are pulled toward the boss with strength rising from 0.012 by 0.0008 per
            // tick while the ring shrinks from 12 blocks; age 95 then strikes everything within 8.
            case COLLAPSE -> { if(age>=24&&age<95){if(age%4==0)ring(boss.m_20182_(),12*(1-(age-24)/100.0));for(Player player:players(12))if(boss.m_142582_(player)){var push=boss.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(.012+(age-24)*.0008);player.m_5997_(push.f_82479_,0,push.f_82481_);player.f_19864_=true;}} if(age==95){ring(boss.m_20182_(),8);for(Player player:players(8))hit(player,1.25f,1.4);} }
            // Dust travels from departure to aim over 30 ticks, the boss teleports at age 48
            // inside its immune window, and a wave at 65 spreads from the arrival point.
            case REASSEMBLY -> { if(age>=24&&age<55&&age%3==0)for(int i=0;i<12;i++)dust(departure.m_165921_(aim,Math.min(1,(age-24)/30.0)).m_82520_(Math.cos(i)*2,2+Math.sin(i),Math.sin(i)*2),1.5f); if(age==48)boss.teleportSafe(boss,aim); wave(65); }
            // Three heights of paired plates aim 5 blocks to each side of the target, pattern 2 on
            // the -x side and pattern 3 on the +x side.
            case GUILLOTINE -> { if(age==30)for(int i=0;i<3;i++){launchOne(aim.m_82520_(-5,.4+i*.6,0),2);launchOne(aim.m_82520_(5,.4+i*.6,0),3);} }
            // Drops land on a small grid around the aim; e.g. age 24 gives offset (2,0,0) and age
            // 27 gives (0,0,3).
            case RAIN -> { if(age>=24&&age<54&&age%3==0)launchOne(aim.m_82520_(age%5-2,0,age%7-3),1); }
            case SPEAR -> { if(age==30)for(int i=0;i<3;i++)launchOne(aim.m_82520_(0,1,0),4); }
            case DETONATION -> { if(age==24)for(int i=0;i<6;i++){double a=Math.PI*i/3;launchOne(aim.m_82520_(Math.cos(a)*5,.6,Math.sin(a)*5),5);} }
        }
        if (age >= duration()) { completed = move; move = 0; plates.releaseFormation(); }
        sync();
    }
    /**
     * Returns false, changing nothing, if a move is running, the pattern is outside 1 to 10, or
     * the reservation fails; REASSEMBLY first needs a destination.
     */
    boolean start(int pattern, Vec3 aim) {
        if(pattern==REASSEMBLY){
            aim=boss.director.movement.reassemblyDestination(aim);if(aim==null)return false;
        }
        if (busy() || pattern < BARRAGE || pattern > DETONATION || !plates.reserve(GuardianAttackSelector.cost(pattern), GuardianAttackSelector.minimum(pattern))) return false;
        if(pattern==SPEAR){Vec3 d=aim.m_82546_(boss.m_20182_());boss.m_146922_((float)(Math.toDegrees(Math.atan2(d.f_82481_,d.f_82479_))-90));boss.f_20883_=boss.m_146908_();boss.m_5616_(boss.m_146908_());}
        if(pattern==GUILLOTINE)guillotine.resetWindow();
        move = pattern; age = 0; this.aim = aim; departure=boss.m_20182_(); waveHits.clear();barrierDamage=0; sync(); return true;
    }
    private void sync() {
        plates.update(move, age);
        boss.syncFormation(plates.visibleMask(), plates.reserved(), move, age, plates.packedStates());
    }
    void save(CompoundTag tag){plates.save(tag);}
    /**
     * Only plate state is saved, so a reload drops any running move and capture rather than
     * resuming them.
     */
    void load(CompoundTag tag){guillotine.release();plates.load(tag);move=0;completed=0;sync();}
}
