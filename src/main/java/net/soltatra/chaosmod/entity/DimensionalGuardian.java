/*
 * Runs a rift boss that is bound to a rift record or spawned by command, and that sets its stats
 * from the rift tier on binding or load. Server ticks drive the combat director, the plate
 * formation, timed damage hotspots and a boss bar, then write combat and formation state into
 * synced data. Clients read that data back to place each plate through plateSocket and to time
 * melee swings. Damage passes through the formation and director before health scaling, so a
 * blocked hit never reaches the base hurt logic.
 */
package net.soltatra.chaosmod.entity;

import net.soltatra.chaosmod.entity.tier.TierCombatBalance;
import net.soltatra.chaosmod.entity.tier.TierMobRules;
import net.soltatra.chaosmod.item.ModGuardianCores;
import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.soltatra.chaosmod.world.rift.RiftRecord;
import net.soltatra.chaosmod.world.rift.RiftSpawning;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DimensionalGuardian extends Monster implements RiftMeleeAnimation {
    private static final EntityDataAccessor<Integer> TIER = SynchedEntityData.m_135353_(DimensionalGuardian.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> CHARGE = SynchedEntityData.m_135353_(DimensionalGuardian.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> SHIELD = SynchedEntityData.m_135353_(DimensionalGuardian.class, EntityDataSerializers.f_135035_);
    /**
     * Players join and leave this bar in the server tick, and every death or removal path clears
     * it.
     */
    private final ServerBossEvent boss = new ServerBossEvent(net.minecraft.network.chat.Component.m_237115_("entity.chaosmod.dimensional_guardian"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * formationPhase takes the larger of the synced PHASE and a health band (above 0.7 of max
     * gives 1, above 0.35 gives 2, else 3), and syncFormation writes that result back, so the
     * phase only rises. For example, at 300 of 1000 health it returns 3. plateSocket spreads ids
     * by PI/6, so twelve sockets circle evenly, and it divides offsets by 16. With move 4 and
     * reserved bit 0, plate 0 goes to x -12, y -11, z -28, which puts it 42/16 blocks above the
     * feet. With move 3 at age 74, the radius is 32+50*1.28, or 96 units.
     */
    private static final EntityDataAccessor<Integer> PLATE=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_135028_);final GuardianFormation formation=new GuardianFormation(this);final GuardianCombatDirector director=new GuardianCombatDirector(this);private static final EntityDataAccessor<Long> PLATE_STATES=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_244073_);private static final EntityDataAccessor<Integer> COMBAT_STATE=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_135028_),ATTACK_STAGE=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_135028_);public long plateStates(){return f_19804_.m_135370_(PLATE_STATES);}public int combatState(){return f_19804_.m_135370_(COMBAT_STATE);}public int attackStage(){return f_19804_.m_135370_(ATTACK_STAGE);}void syncCombat(int state,int stage){f_19804_.m_135381_(COMBAT_STATE,state);f_19804_.m_135381_(ATTACK_STAGE,stage);}BlockPos breachOrigin(){return origin;}private static final EntityDataAccessor<Integer> MASK=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_135028_),PHASE=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_135028_),RESERVED=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_135028_),MOVE=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_135028_),MOVE_AGE=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_135028_);private java.util.UUID breach;public int platePhase(){return formation.busy()?1:formation.flying()>0?-1:0;}public void recoverPlate(){formation.recoverAll();}public Vec3 plateSocket(){return plateSocket(0);}public Vec3 plateSocket(int id){double speed=formationPhase()==1?0.025:formationPhase()==2?0.05:0.085;double angle=f_19797_*speed*(formationPhase()>=2?1+id%3*0.18:1)+id*Math.PI/6;double radius=formationPhase()==1?24:30;double x=Math.cos(angle)*radius;double z=Math.sin(angle)*radius;double y=Math.sin(angle*2+id)*12;if(formationMove()==4&&(formationMask()&1<<id)!=0){x=(id%4-1.5)*8;y=(id/4-1)*11;z=-28;}if(formationMove()==3&&(formationMask()&1<<id)!=0){radius=32+Math.min(96,Math.max(0,formationAge()-24)*1.28);angle=f_19797_*0.35+id*Math.PI/6;x=Math.cos(angle)*radius;z=Math.sin(angle)*radius;y=12;}if(formationMove()==9&&(formationMask()&1<<id)!=0){x=0;y=-4;z=-24-(id%3)*10;}double yaw=Math.toRadians(f_20883_);return m_20182_().m_82520_((x*Math.cos(yaw)+z*Math.sin(yaw))/16,31/16d-y/16,(x*Math.sin(yaw)-z*Math.cos(yaw))/16);}public int formationMask(){return f_19804_.m_135370_(RESERVED);}public int plateMask(){return f_19804_.m_135370_(MASK);}public int formationMove(){return f_19804_.m_135370_(MOVE);}public int formationAge(){return f_19804_.m_135370_(MOVE_AGE);}public int formationPhase(){return Math.max(f_19804_.m_135370_(PHASE).intValue(),m_21223_()/m_21233_()>.7?1:m_21223_()/m_21233_()>.35?2:3);}void syncFormation(int mask,int reserved,int move,int age,long states){f_19804_.m_135381_(PLATE_STATES,states);f_19804_.m_135381_(PHASE,formationPhase());f_19804_.m_135381_(RESERVED,reserved);f_19804_.m_135381_(MASK,mask);f_19804_.m_135381_(MOVE,move);f_19804_.m_135381_(MOVE_AGE,age);f_19804_.m_135381_(SHIELD,move==4);}
    /**
     * The attack attribute is capped at 2048, so this scales it back up to the uncapped
     * effectiveDamage. For example, with effective 3000 the attribute holds 2048, and
     * 2048*3000/2048 gives 3000.
     */
    private BlockPos origin = BlockPos.f_121853_;private boolean commandSpawned,originPending;private double effectiveHealth=1200,effectiveDamage=12;private int combatTicks;public double combatDamage(){return m_21133_(Attributes.f_22281_)*effectiveDamage/Math.min(2048,effectiveDamage);}
    /**
     * Expiry counts in combatTicks, not game time, so it follows the saved combat clock.
     */
    private final java.util.List<Hotspot>heat=new java.util.ArrayList<>();private record Hotspot(Vec3 pos,int expires){}
    private static final EntityDataAccessor<Long> MELEE_START=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Boolean> MELEE_LEFT=SynchedEntityData.m_135353_(DimensionalGuardian.class,EntityDataSerializers.f_135035_);
    /**
     * Flipping MELEE_LEFT on each call alternates the swing side, and the stored game time is the
     * start that meleeProgress measures from.
     */
    @Override public void startMeleeAnimation(){f_19804_.m_135381_(MELEE_LEFT,!f_19804_.m_135370_(MELEE_LEFT));f_19804_.m_135381_(MELEE_START,m_9236_().m_46467_());}
    @Override public int meleeDuration(){return 24;}@Override public int meleeSide(){return f_19804_.m_135370_(MELEE_LEFT)?-1:1;}@Override public float meleeProgress(float p){return RiftMeleeAnimation.progress(m_9236_().m_46467_(),f_19804_.m_135370_(MELEE_START),p,meleeDuration());}
    /**
     * The value 500 is only a base, and configure raises it by 150 per affinity step.
     */
    public DimensionalGuardian(EntityType<? extends Monster>t,Level l){super(t,l);f_21364_=500;m_21530_();}
    /**
     * The first attribute is set to 1024, which is the same cap configure clamps effective health
     * to.
     */
    public static AttributeSupplier.Builder attributes(){return Monster.m_33035_().m_22268_(Attributes.f_22276_,1024).m_22268_(Attributes.f_22281_,12).m_22268_(Attributes.f_22279_,0.26).m_22268_(Attributes.f_22277_,48).m_22268_(Attributes.f_22284_,8).m_22268_(Attributes.f_22285_,4).m_22268_(Attributes.f_22278_,0.8);}
    /**
     * MASK starts at 4095, which sets all twelve low bits, one per plate id. MELEE_START starts at
     * -1000, so any non-negative game time lies more than the 24-tick swing past it.
     */
    @Override protected void m_8097_(){super.m_8097_();f_19804_.m_135372_(TIER,0);f_19804_.m_135372_(CHARGE,0);f_19804_.m_135372_(SHIELD,false);f_19804_.m_135372_(PLATE,0);f_19804_.m_135372_(PLATE_STATES,0L);f_19804_.m_135372_(COMBAT_STATE,0);f_19804_.m_135372_(ATTACK_STAGE,0);f_19804_.m_135372_(MASK,4095);f_19804_.m_135372_(RESERVED,0);f_19804_.m_135372_(PHASE,1);f_19804_.m_135372_(MOVE,0);f_19804_.m_135372_(MOVE_AGE,0);f_19804_.m_135372_(MELEE_START,-1000L);f_19804_.m_135372_(MELEE_LEFT,false);}
    public int affinity(){return f_19804_.m_135370_(TIER);}public boolean shielded(){return f_19804_.m_135370_(SHIELD);}public int charge(){return f_19804_.m_135370_(CHARGE);}
    @Override protected void m_8099_(){f_21345_.m_25352_(0,new FloatGoal(this));f_21345_.m_25352_(5,new LookAtPlayerGoal(this,Player.class,32));f_21346_.m_25352_(1,new HurtByTargetGoal(this));f_21346_.m_25352_(2,new NearestAttackableTargetGoal<>(this,Player.class,true));}
    /**
     * Sets the tier before configure, because configure reads affinity() for every stat, and
     * passing false restores full health.
     */
    public void bindCollapse(RiftRecord rift){breach=rift.id;origin=rift.center;f_19804_.m_135381_(TIER,rift.tier);configure(false);m_21446_(origin,GuardianAiConfig.LEASH.get());}
    /**
     * When preserve is true, the current health fraction is kept across the new maximum. Effective
     * health can exceed the 1024 attribute cap, and m_6469_ makes up the gap by shrinking incoming
     * damage. At affinity 4 the movement attribute becomes 0.288, the second attribute 12, and the
     * third 0.84.
     */
    private void configure(boolean preserve){float ratio=preserve?m_21223_()/Math.max(1,m_21233_()):1;String tier=RiftAffinity.name(affinity());var p=TierMobRules.profile(tier);effectiveHealth=Math.max(1200,TierCombatBalance.sword(tier)*(160+affinity()*12));m_21051_(Attributes.f_22276_).m_22100_(Math.min(1024,effectiveHealth));effectiveDamage=TierCombatBalance.damage(p,new TierCombatBalance.Target(39,2.7,3))*GuardianAiConfig.DAMAGE_MULTIPLIER.get();m_21051_(Attributes.f_22281_).m_22100_(Math.min(2048,effectiveDamage));m_21051_(Attributes.f_22279_).m_22100_(.24+affinity()*.012);m_21051_(Attributes.f_22284_).m_22100_(6+affinity()*1.5);m_21051_(Attributes.f_22278_).m_22100_(Math.min(1,.7+affinity()*.035));m_21153_(m_21233_()*ratio);getPersistentData().m_128359_("ChaosModTier",tier);f_21364_=500+affinity()*150;}
    /**
     * The one DamageTypes constant skips the formation and scaling entirely. Other damage is first
     * reduced by the formation, and the director is told whether it was fully absorbed while move
     * 4 was active. Scaling by max/effective health means a 2048-effective guardian capped at 1024
     * takes half damage from each hit.
     */
    @Override public boolean m_6785_(double d){return false;}@Override public boolean m_142535_(float f,float m,DamageSource s){return false;}@Override public boolean m_6469_(DamageSource s,float amount){if(m_9236_().f_46443_)return false;if(s.m_276093_(DamageTypes.f_286979_))return super.m_6469_(s,amount);amount=formation.modifyDamage(s,amount);director.damaged(s,amount<=0&&formation.move()==4);if(amount<=0)return false;return super.m_6469_(s,(float)(amount*Math.min(1,m_21233_()/effectiveHealth)));}
    /**
     * At affinity 4, hits land 25% harder during odd 120-tick windows, so combat ticks 120 to 239
     * are boosted and 240 to 359 are not.
     */
    @Override public boolean m_7327_(net.minecraft.world.entity.Entity e){float d=(float)combatDamage();if(affinity()==4&&combatTicks/120%2==1)d*=1.25f;return e.m_6469_(m_269291_().m_269333_(this),d);}
    /**
     * No more than four hotspots exist at once, and extra requests are dropped, not queued. Each
     * one lasts 100 combat ticks.
     */
    public void hotspot(Vec3 pos){if(heat.size()<4)heat.add(new Hotspot(pos,combatTicks+100));}
    private void particles(Vec3 p,int c,double r){((ServerLevel)m_9236_()).m_8767_(new net.minecraft.core.particles.DustParticleOptions(RiftAffinity.rgb(affinity()),1.5f),p.f_82479_,p.f_82480_,p.f_82481_,c,r,r,r,.03);}
    /**
     * The guardian can move itself only to points the director's movement area accepts. Any target
     * needs a loaded block inside the world border, a qualifying block beneath, and a shifted
     * bounding box that passes both collision checks. Server players go through their own teleport
     * call, which keeps their rotation, and all other entities are moved directly.
     */
    boolean teleportSafe(LivingEntity e,Vec3 p){if(e==this&&!director.movement.inside(p))return false;BlockPos b=BlockPos.m_274446_(p);if(!RiftSpawning.loadedArea(m_9236_(),b)||!m_9236_().m_6857_().m_61937_(b)||!m_9236_().m_8055_(b.m_7495_()).m_280296_())return false;var bb=e.m_20191_().m_82383_(p.m_82546_(e.m_20182_()));if(!m_9236_().m_45756_(e,bb)||m_9236_().m_46855_(bb))return false;if(e instanceof ServerPlayer sp)sp.m_8999_((ServerLevel)m_9236_(),p.f_82479_,p.f_82480_,p.f_82481_,sp.m_146908_(),sp.m_146909_());else e.m_6021_(p.f_82479_,p.f_82480_,p.f_82481_);particles(p,20,1);return true;}
    /**
     * An unbound guardian that was not command-spawned discards itself. An origin left pending by
     * load is taken from the current block on the first tick. Every 20 combat ticks each hotspot
     * pulses on players within 2 blocks, excluding those filtered by the predicate, and deals 20%
     * of combat damage only when the m_142582_ check passes. Players leave the bar beyond 96
     * blocks (squared 9216) and join within 80 blocks (squared 6400), so the gap prevents flicker.
     * The member list is copied first because removal edits it.
     */
    @Override public void m_8119_(){super.m_8119_();if(m_9236_().f_46443_)return;if(!m_6084_()||m_213877_()){boss.m_7706_();return;}if(breach==null&&!commandSpawned){m_146870_();return;}if(originPending){origin=m_20183_();originPending=false;m_21446_(origin,GuardianAiConfig.LEASH.get());}combatTicks++;director.tick();formation.tick(m_5448_());heat.removeIf(x->x.expires<combatTicks);if(combatTicks%20==0)for(Hotspot h:heat){particles(h.pos,15,2);for(Player p:m_9236_().m_6443_(Player.class,new AABB(h.pos,h.pos).m_82400_(2),x->!x.m_7500_()&&!x.m_5833_())){if(affinity()==5||affinity()==8)p.m_7292_(new MobEffectInstance(MobEffects.f_216964_,60,0));if(affinity()!=5)p.m_20254_(3);if(m_142582_(p))p.m_6469_(m_269291_().m_269333_(this),(float)combatDamage()*.2f);}}boss.m_142711_(m_21223_()/m_21233_());boss.m_6456_(net.minecraft.network.chat.Component.m_237113_(RiftAffinity.name(affinity()).toUpperCase()+" ").m_7220_(net.minecraft.network.chat.Component.m_237115_("entity.chaosmod.dimensional_guardian")).m_7220_(net.minecraft.network.chat.Component.m_237110_("guardian.boss_status",formation.defending(),(int)Math.ceil(m_21223_()),(int)Math.ceil(m_21233_()))));for(ServerPlayer p:new java.util.ArrayList<>(boss.m_8324_()))if(p.m_9236_()!=m_9236_()||m_20280_(p)>9216)boss.m_6539_(p);for(ServerPlayer p:((ServerLevel)m_9236_()).m_6907_())if(m_20280_(p)<6400)boss.m_6543_(p);}
    /**
     * A core drops only for bound or command-spawned guardians, and it is chosen by affinity.
     * Death and both removal paths release the guillotine and clear the bar, so every exit
     * releases it.
     */
    @Override protected void m_7472_(DamageSource s,int looting,boolean r){super.m_7472_(s,looting,r);if(breach!=null||commandSpawned)m_19983_(new ItemStack(ModGuardianCores.CORES.get(affinity()).get()));}@Override public void m_6667_(DamageSource s){formation.guillotine.release();boss.m_7706_();super.m_6667_(s);}@Override public void onRemovedFromWorld(){formation.guillotine.release();boss.m_7706_();super.onRemovedFromWorld();}@Override public void m_142687_(RemovalReason r){formation.guillotine.release();boss.m_7706_();super.m_142687_(r);}
    /**
     * The origin is packed into one long, and GuardianClock saves combatTicks so hotspot expiry
     * and timed windows resume where they left off.
     */
    @Override public void m_7380_(CompoundTag t){super.m_7380_(t);t.m_128379_("CommandGuardian",commandSpawned);if(breach!=null)t.m_128362_("CollapseBreach",breach);t.m_128405_("GuardianTier",affinity());t.m_128356_("GuardianOrigin",origin.m_121878_());formation.save(t);director.save(t);t.m_128405_("GuardianFormationPhase",formationPhase());t.m_128405_("GuardianClock",combatTicks);}
    /**
     * A tag with no GuardianOrigin counts as command-spawned, which keeps it from being discarded,
     * and it defers its origin to the first tick. The phase is clamped to 1 through 3. configure
     * keeps the health ratio only when saved health exists, and otherwise it starts at full.
     */
    @Override public void m_7378_(CompoundTag t){super.m_7378_(t);if(t.m_128403_("CollapseBreach"))breach=t.m_128342_("CollapseBreach");f_19804_.m_135381_(TIER,RiftSummonTier.read(t,"GuardianTier"));commandSpawned=t.m_128471_("CommandGuardian")||!t.m_128441_("GuardianOrigin");originPending=!t.m_128441_("GuardianOrigin");origin=BlockPos.m_122022_(t.m_128454_("GuardianOrigin"));combatTicks=t.m_128451_("GuardianClock");f_19804_.m_135381_(PHASE,Math.max(1,Math.min(3,t.m_128451_("GuardianFormationPhase"))));configure(t.m_128441_("Health"));formation.load(t);director.load(t);m_21446_(origin,GuardianAiConfig.LEASH.get());}
}
