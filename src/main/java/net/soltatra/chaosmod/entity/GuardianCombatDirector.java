/*
 * Runs the guardian's combat state machine once per tick. It checks the target, keeps the boss and
 * its target inside the movement bounds, feeds combat memory every reactionTicks, and picks
 * between formation attacks, controlled melee, approach, repositioning and returning to the
 * breach. tick works in strict priority: a running formation move, then running melee, then
 * returning home, then recovery, then a repositioning window, and only then a throttled decision.
 * Every state change is pushed to the boss through syncCombat as ordinals. memory, selector and
 * combos are shared state that the other controllers read and update.
 */
package net.soltatra.chaosmod.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class GuardianCombatDirector
{
    private final DimensionalGuardian boss; final GuardianCombatMemory memory=new GuardianCombatMemory(); final GuardianAttackSelector selector=new GuardianAttackSelector(); final GuardianComboController combos=new GuardianComboController(); final GuardianMovementController movement; private final RiftMeleeGoal melee;
    /**
     * clock counts this director's ticks from 0, and recoveryUntil starts at 60, so the boss holds
     * in recovery for its first 60 ticks and again after each load.
     */
    enum State{IDLE,TARGET_EVALUATION,APPROACH,ATTACK,DEFEND,REPOSITION,RECOVERY,RETURN_TO_BREACH}enum AttackStage{NONE,WINDUP,EXECUTION,RECOVERY}private State state=State.IDLE;private int clock,decisionAt,recoveryUntil=60,maneuverUntil,nextManeuver;private UUID observedTarget;private boolean returningHome;
    GuardianCombatDirector(DimensionalGuardian boss){this.boss=boss;movement=new GuardianMovementController(boss);melee=new RiftMeleeGoal(boss,1.0,false);} State state(){return state;} void damaged(DamageSource s,boolean blocked){memory.hit(boss,s,blocked);}
    private void state(State value,AttackStage stage){state=value;boss.syncCombat(value.ordinal(),stage.ordinal());}
    private boolean valid(LivingEntity t){return t!=null&&t.m_6084_()&&t.m_9236_()==boss.m_9236_()&&!t.m_5833_()&&!(t instanceof Player p&&p.m_7500_());}
    /**
     * heightDifference is the target's height minus the boss's, health is a fraction of maximum,
     * and reading combos.expected here may clear an expired combo.
     */
    private GuardianAttackSelector.Context context(LivingEntity t,boolean visible,GuardianAiConfig.Profile p){return new GuardianAttackSelector.Context(boss.m_20270_(t),t.m_20186_()-boss.m_20186_(),boss.formation.available(),boss.formationPhase(),visible,boss.m_21223_()/boss.m_21233_(),p,memory,combos.expected(clock));}

    void tick()
    {
        // The profile is looked up again every tick from the boss's affinity.
        clock++;var p=GuardianAiConfig.profile(boss.affinity());LivingEntity t=boss.m_5448_();
        // If either the boss or its target leaves the movement bounds, the target and combo are
        // dropped and the boss heads home.
        if(!valid(t)){t=null;boss.m_6710_(null);}if(!movement.inside(boss.m_20182_())||t!=null&&!movement.inside(t.m_20182_())){returningHome=true;boss.m_6710_(null);t=null;combos.clear();}
        // Memory is sampled only every reactionTicks and is passed that interval, so its decay
        // matches the time that actually passed.
        if(clock%p.reactionTicks()==0)memory.observe(boss,t,t!=null&&boss.m_142582_(t),p.reactionTicks());
        // A finished formation move starts recovery and lets the combo controller set a follow-up.
        int completed=boss.formation.takeCompleted();if(completed!=0){recoveryUntil=clock+p.recoveryTicks();combos.completed(completed,p,clock);}
        // Formation move 4 is reported as DEFEND; its first 24 ticks count as windup.
        if(boss.formation.busy()){state(boss.formation.move()==4?State.DEFEND:State.ATTACK,boss.formation.age()<24?AttackStage.WINDUP:AttackStage.EXECUTION);movement.stop();return;}
        // When melee ends, recovery is set to 20 ticks.
        if(melee.executing()){movement.stop();state(State.ATTACK,melee.windingUp()?AttackStage.WINDUP:AttackStage.EXECUTION);melee.tickControlled();if(!melee.executing())recoveryUntil=clock+20;return;}
        // The return ends within 6 blocks of the breach (squared distance 36) and is followed by
        // 40 ticks of recovery; memory is wiped on every tick while returning.
        if(returningHome){state(State.RETURN_TO_BREACH,AttackStage.NONE);boss.m_6710_(null);memory.clear();movement.returnHome(clock);if(boss.m_20182_().m_82557_(Vec3.m_82539_(boss.breachOrigin()))<36){returningHome=false;movement.stop();recoveryUntil=clock+40;}return;}
        // Recovery and maneuver windows block decisions; otherwise a decision runs at most once
        // per reactionTicks.
        if(clock<recoveryUntil){state(State.RECOVERY,AttackStage.RECOVERY);movement.stop();return;}if(clock<maneuverUntil){state(State.REPOSITION,AttackStage.NONE);return;}if(clock<decisionAt)return;decisionAt=clock+p.reactionTicks();state(State.TARGET_EVALUATION,AttackStage.NONE);
        // With no target, the boss chases the last known position while the target has been unseen
        // no longer than MEMORY_TICKS; otherwise it forgets, and it returns home only when more
        // than 12 blocks from the breach (144 squared).
        boolean visible=t!=null&&boss.m_142582_(t);if(t==null){combos.clear();if(memory.hasObservation()&&memory.unseen()<=GuardianAiConfig.MEMORY_TICKS.get()){state(State.APPROACH,AttackStage.NONE);movement.navigate(memory.lastKnown(),.9,clock);return;}observedTarget=null;memory.clear();if(boss.m_20182_().m_82557_(Vec3.m_82539_(boss.breachOrigin()))>144){returningHome=true;state(State.RETURN_TO_BREACH,AttackStage.NONE);movement.returnHome(clock);}else{state(State.IDLE,AttackStage.NONE);movement.stop();}return;}
        // A new target resets the combo; an unseen target is chased from memory or given up, which
        // starts the return home.
        if(!t.m_20148_().equals(observedTarget)){observedTarget=t.m_20148_();combos.clear();}if(!visible){if(memory.hasObservation()&&memory.unseen()<=GuardianAiConfig.MEMORY_TICKS.get()){state(State.APPROACH,AttackStage.NONE);movement.navigate(memory.lastKnown(),.9,clock);}else{boss.m_6710_(null);returningHome=true;combos.clear();}return;}
        // A long standoff tries attack 6 first and puts it on the failure delay if the formation
        // refuses it. An expected combo 2 with 9<d<24 closes to 5 blocks, and d>29 approaches to
        // the ideal range. A maneuver runs at most every 120 ticks and lasts 32: it triggers on a
        // budget below 6, on pressure above 0.45 inside the ideal range from group 2 up, or on a
        // target within 3 blocks from group 1 up. A budget below 3 always repositions.
        double d=boss.m_20270_(t);int expected=combos.expected(clock);if(memory.prolongedDistance()&&selector.eligible(6,context(t,true,p),clock)){if(boss.formation.start(6,t.m_20182_())){selector.used(6,clock,p);combos.clear();movement.stop();state(State.ATTACK,AttackStage.WINDUP);return;}selector.failed(6,clock);}if(expected==2&&d>9&&d<24){state(State.APPROACH,AttackStage.NONE);movement.approach(t,5,clock);return;}if(d>29){state(State.APPROACH,AttackStage.NONE);movement.approach(t,p.idealRange(),clock);return;}boolean movementAttack=p.group()>=2&&memory.pressure()>.45&&d<p.idealRange();if(clock>=nextManeuver&&(boss.formation.available()<6||movementAttack||d<3&&p.group()>=1)){state(State.REPOSITION,AttackStage.NONE);movement.reposition(t,memory,p,clock);maneuverUntil=clock+32;nextManeuver=clock+120;return;}if(boss.formation.available()<3){state(State.REPOSITION,AttackStage.NONE);movement.reposition(t,memory,p,clock);return;}
        // Melee is used only when no attack is eligible and the target is within 4.3 blocks; a
        // refused formation start puts the attack on the failure delay and repositions instead.
        int id=selector.choose(context(t,true,p),clock,boss.m_217043_());if(id==0&&d<4.3){melee.startControlled(t);movement.stop();state(State.ATTACK,AttackStage.WINDUP);return;}if(id!=0&&boss.formation.start(id,t.m_20182_())){selector.used(id,clock,p);combos.started(id,clock);movement.stop();state(id==4?State.DEFEND:State.ATTACK,AttackStage.WINDUP);}else{if(id!=0)selector.failed(id,clock);state(State.REPOSITION,AttackStage.NONE);movement.reposition(t,memory,p,clock);}
    }

    /**
     * Only cooldowns are saved; load resets every other piece of runtime state, including the
     * initial 60-tick recovery.
     */
    void save(CompoundTag tag){selector.save(tag,clock);}void load(CompoundTag tag){clock=decisionAt=nextManeuver=maneuverUntil=0;recoveryUntil=60;melee.m_8041_();returningHome=false;observedTarget=null;memory.clear();combos.clear();selector.load(tag);state(State.IDLE,AttackStage.NONE);}
}
