/*
 * Two game tests drive RiftMeleeGoal by hand on a DimensionalGuardian whose m_7327_ override only
 * counts calls. The first checks that contact lands exactly once at meleeContactTick, never
 * earlier or during follow-through. The second checks that m_8041_ during windup cancels the hit.
 * Both tests place a zombie 2 blocks from the guardian in the control_test structure and remove
 * both entities before m_177412_ ends the test.
 */
package net.soltatra.chaosmod.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class RiftMeleeGameTests {
    @GameTest(m_177046_ = "control_test")
    public static void contactFollowsTelegraph(GameTestHelper h) {
        // A one-element array lets the anonymous subclass increment a counter held by the
        // enclosing method.
        int[] hits = new int[1];
        DimensionalGuardian guardian = new DimensionalGuardian(
                ModEntities.DIMENSIONAL_GUARDIAN.get(), h.m_177100_()) {
            @Override public boolean m_7327_(Entity entity) { hits[0]++; return true; }
        };
        BlockPos pos = h.m_177449_(new BlockPos(2, 12, 2));
        guardian.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        guardian.m_21557_(true);
        guardian.m_20242_(true);
        h.m_177100_().m_7967_(guardian);
        Zombie target = EntityType.f_20501_.m_20615_(h.m_177100_());
        target.m_146884_(guardian.m_20182_().m_82520_(0.0, 0.0, 2.0));
        target.m_21557_(true);
        target.m_20242_(true);
        h.m_177100_().m_7967_(target);
        guardian.m_6710_(target);

        RiftMeleeGoal goal = new RiftMeleeGoal(guardian, 1.0, false);
        // Calls the attack check directly at the current distance. It must start the animation but
        // deal no damage yet.
        goal.m_6739_(target, guardian.m_20280_(target));
        h.m_246336_(guardian.meleeProgress(0.5F) > 0.0F && hits[0] == 0,
                "Animation starts before damage");
        // With recovery above 0, m_8045_ checks only that mob and target are alive, so a stopped
        // path must not end the goal.
        guardian.m_21573_().m_26573_();
        h.m_246336_(goal.m_8045_(), "Planting feet must not cancel the attack goal");
        // windup starts at meleeContactTick and drops by one per m_8037_. With a contact tick of
        // 12, the first 11 ticks leave it at 1, and the 12th reaches 0 and hits.
        for (int i = 0; i < guardian.meleeContactTick() - 1; i++) goal.m_8037_();
        h.m_246336_(hits[0] == 0, "Anticipation never applies contact damage");
        goal.m_8037_();
        h.m_246336_(hits[0] == 1, "One contact at the authored midpoint");
        // The victim is cleared at contact, so later ticks in the recovery cannot hit again.
        for (int i = 0; i < 8; i++) goal.m_8037_();
        h.m_246336_(hits[0] == 1, "Follow-through cannot repeat damage");
        // Pure arithmetic: 12 of 24 ticks gives 0.5, and elapsed equal to the duration gives 0.
        h.m_246336_(RiftMeleeAnimation.progress(112L, 100L, 0F, 24) == 0.5F,
                "Renderer contact matches server timing");
        h.m_246336_(RiftMeleeAnimation.progress(124L, 100L, 0F, 24) == 0.0F,
                "Animation returns to locomotion after recovery");
        guardian.m_146870_();
        target.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void cancelledMeleeDoesNotHit(GameTestHelper h) {
        int[] hits = new int[1];
        DimensionalGuardian guardian = new DimensionalGuardian(
                ModEntities.DIMENSIONAL_GUARDIAN.get(), h.m_177100_()) {
            @Override public boolean m_7327_(Entity entity) { hits[0]++; return true; }
        };
        BlockPos pos = h.m_177449_(new BlockPos(2, 12, 2));
        guardian.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        guardian.m_21557_(true);
        guardian.m_20242_(true);
        h.m_177100_().m_7967_(guardian);
        Zombie target = EntityType.f_20501_.m_20615_(h.m_177100_());
        target.m_146884_(guardian.m_20182_().m_82520_(0.0, 0.0, 2.0));
        target.m_21557_(true);
        h.m_177100_().m_7967_(target);
        guardian.m_6710_(target);
        RiftMeleeGoal goal = new RiftMeleeGoal(guardian, 1.0, false);
        goal.m_6739_(target, guardian.m_20280_(target));
        // m_8041_ zeroes windup, recovery and victim, so the following ticks never reach the
        // contact branch.
        goal.m_8041_();
        for (int i = 0; i < guardian.meleeContactTick() + 1; i++) goal.m_8037_();
        h.m_246336_(hits[0] == 0, "Interrupted windup cannot land a delayed hit");
        guardian.m_146870_();
        target.m_146870_();
        h.m_177412_();
    }

}
