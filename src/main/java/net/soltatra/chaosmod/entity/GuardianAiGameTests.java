/*
 * Game tests for guardian behaviour, each run in the control_test structure and each passing a
 * condition plus a message to m_246336_ before ending with m_177412_. Most build selectors, plate
 * or combo controllers, or combat memory directly and drive them with explicit tick arguments, so
 * the results don't depend on the world clock. Tests that need a live entity spawn one through
 * guardian and remove it at the end. Expected numbers assume default config values.
 */
package net.soltatra.chaosmod.entity;

import com.mojang.authlib.GameProfile;

import java.util.List;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing turned off, each test names the control_test template directly instead of taking
 * a class-based prefix.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class GuardianAiGameTests {

    /**
     * Binds the guardian to a RiftRecord of the given tier at the same position it is then placed
     * at, so it starts on its own breach. The record uses RiftSize.BREACH and the longs 0 and
     * 24000. Both boolean setters get true before the entity is added to the level.
     */
    private static DimensionalGuardian guardian(GameTestHelper h, int tier) {
        BlockPos pos = h.m_177449_(new BlockPos(3, 12, 3));
        DimensionalGuardian g = ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(h.m_177100_());
        g.bindCollapse(new RiftRecord(UUID.randomUUID(), tier, pos, RiftSize.BREACH, 0L, 24000L));
        g.m_146884_(Vec3.m_82539_(pos));
        g.m_21557_(true);
        g.m_20242_(true);
        h.m_177100_().m_7967_(g);
        return g;
    }

    /**
     * Returns a Player that is not yet in the level; only the slam test adds these players, while
     * other tests just position them for observations. Its three overrides return false, false and
     * true.
     */
    private static Player survivalPlayer(GameTestHelper h) {
        return new Player(h.m_177100_(), BlockPos.f_121853_, 0f,
                new GameProfile(UUID.randomUUID(), "guardian-test")) {
            @Override
            public boolean m_5833_() {
                return false;
            }

            @Override
            public boolean m_7500_() {
                return false;
            }

            public boolean m_7578_() {
                return true;
            }
        };
    }

    /**
     * Fixes the second Context argument at 0, the sixth at 0.6 and a fresh memory, so compared
     * contexts differ only in the parameters passed. The tier is passed through profile, so tiers
     * within one group give equal profiles.
     */
    private static GuardianAttackSelector.Context context(int tier, int phase, double distance, int plates,
                                                         boolean visible, int combo) {
        return new GuardianAttackSelector.Context(distance, 0, plates, phase, visible, 0.6,
                GuardianAiConfig.profile(tier), new GuardianCombatMemory(), combo);
    }

    @GameTest(m_177046_ = "control_test")
    public static void baseTiersHaveIdenticalAi(GameTestHelper h) {
        GuardianAiConfig.Profile baseline = GuardianAiConfig.profile(0);
        // Tiers 0 to 3 all map to group 0, so every profile must equal the tier-0 baseline.
        for (int tier = 0; tier < 4; tier++) {
            h.m_246336_(baseline.equals(GuardianAiConfig.profile(tier)),
                    "Base tiers must share every behavior parameter");
            for (int phase = 1; phase <= 3; phase++) {
                for (int distance : new int[]{2, 8, 16, 28}) {
                    // Two fresh selectors and two RandomSource instances seeded with 123 make the
                    // random draws identical, so any difference in choice could come only from the
                    // tier's context.
                    GuardianAttackSelector a = new GuardianAttackSelector();
                    GuardianAttackSelector b = new GuardianAttackSelector();
                    h.m_246336_(a.choose(context(0, phase, distance, 12, true, 0), 0, RandomSource.m_216335_(123L))
                                    == b.choose(context(tier, phase, distance, 12, true, 0), 0, RandomSource.m_216335_(123L)),
                            "Same observations must yield same decision for every base tier");
                    // Attacks 1 to 10 must unlock the same way for group 0 and for the tier's own
                    // group.
                    for (int attack = 1; attack <= 10; attack++) {
                        h.m_246336_(GuardianAttackSelector.unlocked(attack, phase, 0)
                                        == GuardianAttackSelector.unlocked(attack, phase, GuardianAiConfig.group(tier)),
                                "Identical phase unlocks");
                    }
                }
            }
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void utilityRespectsLegalityCooldownAndHistory(GameTestHelper h) {
        GuardianAttackSelector selector = new GuardianAttackSelector();
        GuardianAttackSelector.Context c = context(8, 3, 8, 12, true, 0);
        // The two contexts differ only in distance, 8 against 28, and both score attack 2, which
        // the message names the slam.
        h.m_246336_(selector.score(2, c, 0) > selector.score(2, context(8, 3, 28, 12, true, 0), 0),
                "Slam only useful at close range");
        // With 0 plates and combo 2, choose must return 0. The next check expects the same result
        // when the target is not visible.
        h.m_246336_(selector.choose(context(8, 3, 8, 0, true, 2), 0, RandomSource.m_216335_(1L)) == 0,
                "Combo cannot borrow unavailable plates");
        h.m_246336_(selector.choose(context(8, 3, 8, 12, false, 0), 0, RandomSource.m_216335_(1L)) == 0,
                "Hidden targets cannot be selected for attacks");
        double before = selector.score(1, c, 500);
        // Using attack 1 at tick 500 must block it at 501. At 750 its score must still sit below
        // the score taken at 500 before use.
        selector.used(1, 500, c.profile());
        h.m_246336_(!selector.eligible(1, c, 501), "Individual cooldown enforced");
        h.m_246336_(selector.score(1, c, 750) < before,
                "Recent repeat receives a utility penalty even after cooldown");
        CompoundTag tag = new CompoundTag();
        // The selector is saved at tick 501 but the restored copy is checked at tick 0, so the
        // loaded data must still block attack 1 on that clock.
        selector.save(tag, 501);
        GuardianAttackSelector restored = new GuardianAttackSelector();
        restored.load(tag);
        h.m_246336_(!restored.eligible(1, c, 0), "Reload preserves remaining ability cooldown");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void plateStatesAndLeaseConservation(GameTestHelper h) {
        GuardianPlateController p = new GuardianPlateController();
        // A full reservation of 12 out of 12 must succeed before any plate can be acquired.
        h.m_246336_(p.reserve(12, 12), "All twelve can form a shield");
        p.update(4, 30);
        h.m_246336_(p.state(0) == GuardianPlateController.State.SHIELDING, "Shield state explicit");
        UUID token = UUID.randomUUID();
        // A second token must fail to acquire a plate that is already owned.
        h.m_246336_(p.acquire(0, token) && !p.acquire(0, UUID.randomUUID()), "One owner per physical plate");
        p.update(4, 30);
        // This check reads bit 0 of reserved() as plate 0's formation reservation; the bit must be
        // clear once the plate attacks.
        h.m_246336_(p.state(0) == GuardianPlateController.State.ATTACKING
                && (p.reserved() & 1) == 0, "Launch consumes formation reservation");
        p.returning(0, token);
        p.update(4, 30);
        h.m_246336_(p.state(0) == GuardianPlateController.State.RETURNING, "Return state explicit");
        // Disabling with the owning token must succeed. After the next update, the plate must be
        // DISABLED and no longer owned, and available must drop from 12 to 11.
        h.m_246336_(p.disable(0, token), "Player can disable active plate");
        p.update(4, 30);
        h.m_246336_(p.state(0) == GuardianPlateController.State.DISABLED
                && !p.owns(0, token) && p.available() == 11,
                "Disabled cannot defend or be relaunched");
        // Ticks exactly PLATE_RECOVERY times before releasing the formation and calling update
        // with zeros. All 12 plates must then be available, with plate 0 back to ORBITING.
        for (int i = 0; i < GuardianAiConfig.PLATE_RECOVERY.get(); i++) p.tick();
        p.releaseFormation();
        p.update(0, 0);
        h.m_246336_(p.available() == 12 && p.state(0) == GuardianPlateController.State.ORBITING,
                "Bounded repair restores original resource");
        p.reserve(12, 12);
        // Same reservation as before, but a first update argument of 6 instead of 4 must give
        // REASSEMBLING instead of SHIELDING.
        p.update(6, 30);
        h.m_246336_(p.state(0) == GuardianPlateController.State.REASSEMBLING,
                "Reassembly state explicit");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void combosAreBoundedAndExpire(GameTestHelper h) {
        GuardianComboController c = new GuardianComboController();
        // Tier 0 is group 0, whose followup cap is held at zero, so nothing may follow attack 1.
        c.completed(1, GuardianAiConfig.profile(0), 0);
        h.m_246336_(c.expected(1) == 0, "Base group has no advanced combos");
        // Tier 4 is group 1, which allows one followup by default.
        GuardianAiConfig.Profile duality = GuardianAiConfig.profile(4);
        c.completed(1, duality, 10);
        h.m_246336_(c.expected(11) == 2, "Orbital Punishment queues approach/slam");
        // Starting and completing the queued attack 2 uses up that single followup, so nothing is
        // expected at 101.
        c.started(2, 20);
        c.completed(2, duality, 100);
        h.m_246336_(c.expected(101) == 0, "Single intermediate followup ends");
        // Tier 7 is group 3. Attack 5 done at 200 must queue 8 at tick 201, but nothing 200 ticks
        // later at 400.
        c.completed(5, GuardianAiConfig.profile(7), 200);
        h.m_246336_(c.expected(201) == 8, "Trap queues rain");
        h.m_246336_(c.expected(400) == 0, "Expired combo cannot force a later attack");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void memoryUsesOnlyObservationsAndDecays(GameTestHelper h) {
        DimensionalGuardian g = guardian(h, 7);
        Player target = h.m_177368_();
        target.m_146884_(g.m_20182_().m_82520_(0, 0, 8));
        GuardianCombatMemory memory = new GuardianCombatMemory();
        // The first observation is visible with the target 8 blocks along z, and it records the
        // position that must survive.
        memory.observe(g, target, true, 20);
        Vec3 seen = memory.lastKnown();
        // The target moves to offset (50, 0, 50) but is observed as hidden. The last known
        // position must stay the earlier one, and unseen must equal the 20 passed.
        target.m_146884_(g.m_20182_().m_82520_(50, 0, 50));
        memory.observe(g, target, false, 20);
        h.m_246336_(memory.lastKnown().equals(seen) && memory.unseen() == 20,
                "Occlusion retains last visible location, not live hidden coordinates");
        // A null target with a 200-tick step must reach MEMORY_TICKS; 200 alone exceeds the
        // default of 160.
        memory.observe(g, null, false, 200);
        h.m_246336_(memory.unseen() >= GuardianAiConfig.MEMORY_TICKS.get(), "Lost target observation expires");
        g.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void leashReturnsWithoutHealing(GameTestHelper h) {
        DimensionalGuardian g = guardian(h, 7);
        // Health is set to half of the m_21233_ value, so the exact float comparison later catches
        // any change by the director.
        float health = g.m_21233_() * 0.5f;
        g.m_21153_(health);
        Zombie target = EntityType.f_20501_.m_20615_(h.m_177100_());
        // The zombie is placed LEASH + 10 blocks along x, which is 90 blocks at the default 80. It
        // is never added to the level, and a single director tick must drop it and switch to
        // RETURN_TO_BREACH.
        target.m_146884_(g.m_20182_().m_82520_(GuardianAiConfig.LEASH.get() + 10, 0, 0));
        g.m_6710_(target);
        g.director.tick();
        h.m_246336_(g.m_5448_() == null
                        && g.director.state() == GuardianCombatDirector.State.RETURN_TO_BREACH,
                "Out-of-arena target causes return state");
        h.m_246336_(g.m_21223_() == health, "Leash does not heal or reset phase");
        g.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void fractureSlamLaunchAndJumpDodge(GameTestHelper h) {
        DimensionalGuardian g = guardian(h, 0);
        Player grounded = survivalPlayer(h);
        Player jumping = survivalPlayer(h);
        // Both players get the same setup, so only their placement decides which one is launched.
        for (Player p : List.of(grounded, jumping)) {
            p.m_150110_().f_35934_ = false;
            p.m_20242_(true);
            p.m_21051_(Attributes.f_22276_).m_22100_(1024);
            p.m_21153_(1024);
        }
        grounded.m_146884_(g.m_20182_().m_82520_(3, 0, 0));
        // One player stands 3 blocks along +x at the guardian's height; the other stands 3 blocks
        // along -x and 1.2 blocks higher.
        jumping.m_146884_(g.m_20182_().m_82520_(-3, 1.2, 0));
        h.m_177100_().m_7967_(grounded);
        h.m_177100_().m_7967_(jumping);
        // Starts attack 2 at the grounded player's position and runs 40 formation ticks with a
        // null argument.
        g.formation.start(2, grounded.m_20182_());
        for (int i = 0; i < 40; i++) g.formation.tick(null);
        // The 1.3 to 1.4 window brackets launchVelocity for the default height of 10. The raised
        // player's vertical speed must stay exactly 0.0.
        h.m_246336_(grounded.m_20184_().f_82480_ > 1.3 && grounded.m_20184_().f_82480_ < 1.4,
                "Grounded victim receives ten-block launch impulse");
        h.m_246336_(jumping.m_20184_().f_82480_ == 0.0, "Player above the wave avoids the launch");
        double velocity = grounded.m_20184_().f_82480_;
        // Replays the same per-tick model as launchVelocity, without the 100-tick cap. The summed
        // height must be within 0.05 of SLAM_HEIGHT.
        double height = 0.0;
        while (velocity > 0.0) {
            height += velocity;
            velocity = (velocity - 0.08) * 0.98;
        }
        h.m_246336_(Math.abs(height - GuardianAiConfig.SLAM_HEIGHT.get()) < 0.05,
                "Vanilla gravity/drag yields configured approximate height");
        grounded.m_146870_();
        jumping.m_146870_();
        g.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void orbitalMineTelegraphsBeforeDetonating(GameTestHelper h) {
        // Tier 8 is group 4. The launch uses socket 0 as both of its positions, with 5 as the last
        // argument.
        DimensionalGuardian g = guardian(h, 8);
        Vec3 socket = g.plateSocket(0);
        g.formation.launch(0, socket, socket, 5);
        // Finds the plate whose m_19749_ is the guardian within 8 around its box. get(0) throws if
        // the launch spawned none.
        GuardianPlate mine = h.m_177100_().m_6443_(GuardianPlate.class,
                g.m_20191_().m_82400_(8), p -> p.m_19749_() == g).get(0);
        // Each step increments f_19797_ before calling m_8119_. After 30 steps the plate must be
        // neither returning nor m_213877_, which puts detonation between steps 31 and 40.
        for (int i = 0; i < 30; i++) {
            mine.f_19797_++;
            mine.m_8119_();
        }
        h.m_246336_(!mine.isReturning() && !mine.m_213877_(),
                "Mine remains armed during its visible warning interval");
        for (int i = 0; i < 10; i++) {
            // The loop stops early once the plate reports m_213877_, so later steps never run on
            // it.
            if (mine.m_213877_()) break;
            mine.f_19797_++;
            mine.m_8119_();
        }
        h.m_246336_(mine.isReturning() || mine.m_213877_(),
                "Mine detonates and returns instead of spawning another plate");
        mine.m_146870_();
        g.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void observedRangedPressureBiasesDefenseAndFades(GameTestHelper h) {
        DimensionalGuardian g = guardian(h, 7);
        Player target = survivalPlayer(h);
        target.m_146884_(g.m_20182_().m_82520_(0, 0, 12));
        GuardianCombatMemory memory = new GuardianCombatMemory();
        memory.observe(g, target, true, 20);
        GuardianAttackSelector selector = new GuardianAttackSelector();
        // The Context keeps a reference to this memory, so later hits change what the same context
        // scores. It uses distance 12, plates 12, phase 2 and tier 7.
        GuardianAttackSelector.Context context = new GuardianAttackSelector.Context(
                12, 0, 12, 2, true, .6, GuardianAiConfig.profile(7), memory, 0);
        double before = selector.score(4, context, 0);
        Arrow arrow = new Arrow(EntityType.f_20548_, h.m_177100_());
        for (int i = 0; i < 10; i++) {
            // Ten hits come from a damage source built from the arrow and the target. ranged must
            // stay at most 1.0 while attack 4's score rises.
            memory.hit(g, g.m_269291_().m_269418_(arrow, target), true);
        }
        h.m_246336_(memory.ranged() <= 1.0
                        && selector.score(4, context, 0) > before,
                "Observed projectile pressure increases bounded defensive utility");
        // One hidden observation of 1200 ticks must bring both ranged and pressure below 0.01.
        memory.observe(g, null, false, 1200);
        h.m_246336_(memory.ranged() < .01 && memory.pressure() < .01,
                "Old behavior gradually loses influence");
        g.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void directorInvestigatesAfterTargetGoalDropsSight(GameTestHelper h) {
        DimensionalGuardian g = guardian(h, 0);
        Player target = survivalPlayer(h);
        target.m_146884_(g.m_20182_().m_82520_(0, 0, 9));
        // Memory is seeded through the director's own memory, then the target reference is set to
        // null. After 61 ticks the state must still be APPROACH.
        g.director.memory.observe(g, target, true, 20);
        g.m_6710_(null);
        for (int i = 0; i < 61; i++) g.director.tick();
        h.m_246336_(g.director.state() == GuardianCombatDirector.State.APPROACH,
                "Losing the vanilla target reference still investigates the last observation");
        // After 200 more ticks the search must have ended, in either IDLE or RETURN_TO_BREACH.
        for (int i = 0; i < 200; i++) g.director.tick();
        h.m_246336_(g.director.state() == GuardianCombatDirector.State.IDLE
                        || g.director.state() == GuardianCombatDirector.State.RETURN_TO_BREACH,
                "Search ends after bounded memory expires");
        g.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void sustainedDistanceUnlocksReassembly(GameTestHelper h) {
        DimensionalGuardian g = guardian(h, 0);
        Player target = h.m_177368_();
        target.m_146884_(g.m_20182_().m_82520_(30, 0, 0));
        GuardianCombatMemory memory = new GuardianCombatMemory();
        GuardianAttackSelector selector = new GuardianAttackSelector();
        // Seven visible 20-tick observations, 140 ticks in all, must not count as prolonged. The
        // eighth brings the total to 160 ticks, eight seconds at 20 ticks per second.
        for (int i = 0; i < 7; i++) memory.observe(g, target, true, 20);
        h.m_246336_(!memory.prolongedDistance(),
                "Must observe eight seconds, not a momentary retreat");
        memory.observe(g, target, true, 20);
        // Distance 30, 8 plates, phase 1, a sixth value of 1.0 and the tier-0 profile must make
        // attack 6 eligible. One tick after use it must be ineligible.
        GuardianAttackSelector.Context c = new GuardianAttackSelector.Context(
                30, 0, 8, 1, true, 1.0, GuardianAiConfig.profile(0), memory, 0);
        h.m_246336_(selector.eligible(6, c, 0),
                "Reassembly available at full health with detached plates after retreat");
        selector.used(6, 0, c.profile());
        h.m_246336_(!selector.eligible(6, c, 1),
                "Retreat does not bypass cooldown");
        // One observation at 5 blocks must clear prolongedDistance.
        target.m_146884_(g.m_20182_().m_82520_(5, 0, 0));
        memory.observe(g, target, true, 20);
        h.m_246336_(!memory.prolongedDistance(), "Closing distance resets observation");
        g.m_146870_();
        h.m_177412_();
    }
}
