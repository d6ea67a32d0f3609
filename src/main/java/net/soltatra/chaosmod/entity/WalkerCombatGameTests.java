/*
 * Forge game tests for the Walker and Guardian combat classes, all on the "control_test" template.
 * Some tests build selectors and the combo controller directly and feed them fixed tick numbers.
 * The others use walker() or a spawned guardian and advance combat state tick by tick with counted
 * loops. Each test closes with h.m_177412_().
 */
package net.soltatra.chaosmod.entity;

import java.util.HashSet;
import java.util.UUID;

import net.soltatra.chaosmod.world.rift.RiftRecord;
import net.soltatra.chaosmod.world.rift.RiftSize;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class WalkerCombatGameTests {
    /**
     * Builds a Walker of the given tier at block (3,12,3), converted through the helper, and calls
     * bindCommand(tier) before the remaining setup, so every entity test starts from the same
     * spot.
     */
    private static RiftWalker walker(GameTestHelper h, int tier) {
        RiftWalker w = ModEntities.RIFT_WALKER.get().m_20615_(h.m_177100_());
        w.m_146884_(Vec3.m_82539_(h.m_177449_(new BlockPos(3, 12, 3)))); w.bindCommand(tier); w.m_21557_(true); w.m_20242_(true); h.m_177100_().m_7967_(w); return w;
    }
    /**
     * Tiers 0 to 3 must share profile(0) and unlock the same moves. STEP is used at tick 0 and
     * must be refused at 239 and allowed at 240, a 240-tick cooldown, which is twelve seconds at
     * 20 ticks per second.
     */
    @GameTest(m_177046_ = "control_test") public static void basicGroupsAndCooldownsMatch(GameTestHelper h) {
        for(int tier=0; tier<4; tier++) { h.m_246336_(WalkerAiConfig.profile(tier).equals(WalkerAiConfig.profile(0)), "Basic tiers share behavior"); for(WalkerAttack a:WalkerAttack.values()) h.m_246336_(WalkerAttackSelector.unlocked(a,WalkerAiConfig.profile(tier).group())==WalkerAttackSelector.unlocked(a,0), "Same moves"); }
        WalkerAttackSelector selector = new WalkerAttackSelector(); WalkerAttackSelector.Context c = new WalkerAttackSelector.Context(8,0,true,true,1,false,WalkerAiConfig.profile(0),new WalkerTargetTracker(),new WalkerCombatMemory(),WalkerAttack.NONE);
        h.m_246336_(selector.eligible(WalkerAttack.STEP,c,0), "Step eligible"); selector.used(WalkerAttack.STEP,0,false); h.m_246336_(!selector.eligible(WalkerAttack.STEP,c,239)&&selector.eligible(WalkerAttack.STEP,c,240), "Step has a real twelve-second cooldown");
        // save() is given tick 100, and the reloaded selector must still refuse STEP at tick 139.
        CompoundTag n=new CompoundTag(); selector.save(n,100); WalkerAttackSelector loaded=new WalkerAttackSelector(); loaded.load(n); h.m_246336_(!loaded.eligible(WalkerAttack.STEP,c,139), "Reload preserves cooldown"); h.m_177412_();
    }
    /**
     * Trace with profile(7): a LEAP hit at 0 queues CLAW, and that claw hit at 20 turns into SWEEP
     * because the opener was LEAP. After clear(), STEP and then a claw hit give HEAVY. The missed
     * claw at 52 empties the queue. The claw hit at 60 sets expiry to 130, so next(200) clears it.
     */
    @GameTest(m_177046_ = "control_test") public static void combosRequireContactAndExpire(GameTestHelper h) {
        WalkerComboController combo=new WalkerComboController(); WalkerAiConfig.Profile p=WalkerAiConfig.profile(7); combo.completed(WalkerAttack.LEAP,true,p,0); h.m_246336_(combo.next(1)==WalkerAttack.CLAW,"Leap follows with claw"); combo.started(WalkerAttack.CLAW,1); combo.completed(WalkerAttack.CLAW,true,p,20); h.m_246336_(combo.next(21)==WalkerAttack.SWEEP,"Leap/claw links into sweep"); combo.clear(); combo.completed(WalkerAttack.STEP,true,p,30); combo.started(WalkerAttack.CLAW,31); combo.completed(WalkerAttack.CLAW,true,p,50); h.m_246336_(combo.next(51)==WalkerAttack.HEAVY,"Step/claw links heavy"); combo.completed(WalkerAttack.CLAW,false,p,52); h.m_246336_(combo.next(53)==WalkerAttack.NONE,"Miss stops combo"); combo.completed(WalkerAttack.CLAW,true,p,60); h.m_246336_(combo.next(200)==WalkerAttack.NONE,"Combo expires"); h.m_177412_();
    }
    @GameTest(m_177046_ = "control_test") public static void clawContactIsTimedAndSingle(GameTestHelper h) {
        // The target sits 2 blocks along z with 1024 health, so a claw cannot kill it, and its
        // TierSpawnRolled flag is set before it joins the level.
        RiftWalker w=walker(h,0); Zombie target=EntityType.f_20501_.m_20615_(h.m_177100_()); target.m_21557_(true); target.m_20242_(true); target.getPersistentData().m_128379_("TierSpawnRolled",true); target.m_21051_(Attributes.f_22276_).m_22100_(1024); target.m_21153_(1024); target.m_146884_(w.m_20182_().m_82520_(0,0,2)); h.m_177100_().m_7967_(target); w.m_6710_(target);
        // Health must hold through CLAW.windup-1 ticks and drop on the next one. The eight later
        // ticks each reset target.f_19802_ to 0 first, yet health must stay at the first post-hit
        // value.
        w.combat.begin(WalkerAttack.CLAW,target.m_20182_(),target.m_20182_()); for(int i=0;i<WalkerAttack.CLAW.windup-1;i++) w.combat.tick(); h.m_246336_(target.m_21223_()==1024,"Windup cannot damage"); w.combat.tick(); float after=target.m_21223_(); h.m_246336_(after<1024,"Claw hits at contact"); for(int i=0;i<8;i++){target.f_19802_=0; w.combat.tick();} h.m_246336_(target.m_21223_()==after,"One hit per claw even without invulnerability"); w.m_146870_(); target.m_146870_(); h.m_177412_();
    }
    @GameTest(m_177046_ = "control_test") public static void parryOnlyReducesFrontalDamage(GameTestHelper h) {
        // Parry is charged for PARRY.windup ticks with the target at +2 z, where 20 damage becomes
        // 10. Moving the target to -2 z lets the full 20 through.
        RiftWalker w=walker(h,7); Zombie t=EntityType.f_20501_.m_20615_(h.m_177100_()); t.m_146884_(w.m_20182_().m_82520_(0,0,2)); w.m_6710_(t); w.combat.begin(WalkerAttack.PARRY,t.m_20182_(),t.m_20182_()); for(int i=0;i<WalkerAttack.PARRY.windup;i++) w.combat.tick(); h.m_246336_(w.combat.defend(w.m_269291_().m_269333_(t),20)==10,"Parry reduces only half"); t.m_146884_(w.m_20182_().m_82520_(0,0,-2)); h.m_246336_(w.combat.defend(w.m_269291_().m_269333_(t),20)==20,"Rear damage bypasses parry"); w.m_146870_(); h.m_177412_();
    }
    @GameTest(m_177046_ = "control_test") public static void guardianSpecialsCannotStarve(GameTestHelper h) {
        // Each of 35 picks is spaced 240 ticks apart and seeded with its index, and used() records
        // it. Ids 6, 7 and 9 must all turn up.
        GuardianAttackSelector selector=new GuardianAttackSelector(); HashSet<Integer> chosen=new HashSet<>(); GuardianAttackSelector.Context c=new GuardianAttackSelector.Context(10,0,12,3,true,.3,GuardianAiConfig.profile(8),new GuardianCombatMemory(),0);
        for(int i=0;i<35;i++){int a=selector.choose(c,i*240,RandomSource.m_216335_(i)); chosen.add(a); selector.used(a,i*240,c.profile());} for(int a:new int[]{6,7,9}) h.m_246336_(chosen.contains(a),"Legal advanced attack is eventually chosen: "+a); h.m_177412_();
    }
    @GameTest(m_177046_ = "control_test") public static void guardianDamageExceedsWalkerEveryTier(GameTestHelper h) {
        // For tiers 0 to 8, a guardian bound to a same-tier BREACH record must reach 3.49 times
        // the Walker's f_22281_ attribute.
        for(int tier=0;tier<9;tier++){RiftWalker w=walker(h,tier); DimensionalGuardian g=ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(h.m_177100_()); g.bindCollapse(new RiftRecord(UUID.randomUUID(),tier,w.m_20183_(),RiftSize.BREACH,0,24_000)); h.m_246336_(g.combatDamage()>=w.m_21133_(Attributes.f_22281_)*3.49,"Guardian damage exceeds same-tier Walker, including attribute cap"); w.m_146870_(); g.m_146870_();} h.m_177412_();
    }
    @GameTest(m_177046_ = "control_test") public static void movementRejectsWallsAndUnsafeSteps(GameTestHelper h) {
        // Four solid blocks are stacked two blocks along +z, so clear(), which samples every half
        // block up to 4, reaches them. The point 4 blocks along +x gets no block placed under it.
        RiftWalker w=walker(h,7); WalkerMovementController movement=new WalkerMovementController(w); for(int y=0;y<4;y++) h.m_177100_().m_7731_(w.m_20183_().m_7918_(0,y,2),Blocks.f_50069_.m_49966_(),3); h.m_246336_(!movement.clear(new Vec3(0,0,1),4),"Rush cannot cross a solid wall"); h.m_246336_(!movement.safe(w.m_20182_().m_82520_(4,0,0)),"Step requires a floor"); w.m_146870_(); h.m_177412_();
    }
    @GameTest(m_177046_ = "control_test") public static void frenzyReloadDoesNotStackSpeed(GameTestHelper h) {
        // Health drops to 20% of max for one tick. The boosted speed must stay within 1.31 times
        // base, and loading the same tag twice must leave it unchanged to within 0.00001.
        RiftWalker w=walker(h,7); Zombie t=EntityType.f_20501_.m_20615_(h.m_177100_()); t.m_146884_(w.m_20182_().m_82520_(0,0,5)); w.m_6710_(t); double base=w.m_21133_(Attributes.f_22279_); w.m_21153_(w.m_21233_()*.2f); w.combat.tick(); h.m_246336_(w.combat.frenzy(),"Low health triggers frenzy"); double speed=w.m_21133_(Attributes.f_22279_); h.m_246336_(speed>base&&speed<=base*1.31,"Frenzy boost bounded"); CompoundTag tag=new CompoundTag(); w.combat.save(tag); w.combat.load(tag); w.combat.load(tag); h.m_246336_(Math.abs(w.m_21133_(Attributes.f_22279_)-speed)<.00001,"Loading does not duplicate modifier"); w.m_146870_(); h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test") public static void guillotineStagesBeforeCrossing(GameTestHelper h) {
        DimensionalGuardian g=ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(h.m_177100_()); Vec3 o=Vec3.m_82539_(h.m_177449_(new BlockPos(3,15,3))); g.bindCollapse(new RiftRecord(UUID.randomUUID(),0,net.minecraft.core.BlockPos.m_274446_(o),RiftSize.BREACH,0,24_000)); g.m_146884_(o); g.m_21557_(true); g.m_20242_(true); h.m_177100_().m_7967_(g); h.m_246336_(g.formation.launch(0,o.m_82520_(-3,2,0),o.m_82520_(-5,2,0),2),"Finite plate launches");
        // The plate is found by owner within 6 of the guardian's box and stepped by hand. After 9
        // steps it must be past x-4 and not returning. After 25 more it must be past the
        // guardian's x.
        GuardianPlate p=h.m_177100_().m_6443_(GuardianPlate.class,g.m_20191_().m_82400_(6),e->e.m_19749_()==g).get(0); for(int i=0;i<9;i++){p.f_19797_++; p.m_8119_();} h.m_246336_(p.m_20185_()<o.f_82479_-4&&!p.isReturning(),"Plate reaches side and holds"); for(int i=0;i<25;i++){p.f_19797_++; p.m_8119_();} h.m_246336_(p.m_20185_()>o.f_82479_,"After telegraph plate crosses marked target"); p.m_146870_(); g.m_146870_(); h.m_177412_();
    }
}
