/*
 * Moves the boss through rate-limited navigation requests that stay inside a leash sphere around
 * the breach origin. navigate is the shared gate: it allows one path request every 20 ticks
 * through nextPath, and reposition checks the same cooldown before it searches for candidates.
 * approach, reposition and returnHome all end in navigate. reassemblyDestination only picks a
 * point with safe and leaves any movement to the caller.
 */
package net.soltatra.chaosmod.entity;

import net.soltatra.chaosmod.world.rift.RiftSpawning;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Boss motion is kept within the leash around the breach origin. */
final class GuardianMovementController {
    private final DimensionalGuardian boss;
    /**
     * Earliest tick at which another path request may be issued; pushed 20 ticks ahead by each
     * accepted navigate call.
     */
    private int nextPath;

    GuardianMovementController(DimensionalGuardian boss) { this.boss = boss; }
    /**
     * The first value is compared against the leash length squared, so it is a squared distance
     * from the breach origin.
     */
    boolean inside(Vec3 point) { return point.m_82557_(Vec3.m_82512_(boss.breachOrigin())) <= Math.pow(GuardianAiConfig.LEASH.get(), 2); }
    /**
     * A candidate point must lie in the leash and a loaded area, and pass the border and
     * below-block checks. The boss's bounding box, shifted by the offset from its current position
     * to the point, must pass both level collision checks.
     */
    private boolean safe(Vec3 point) {
        BlockPos pos = BlockPos.m_274446_(point);
        return inside(point)
                && RiftSpawning.loadedArea(boss.m_9236_(), pos)
                && boss.m_9236_().m_6857_().m_61937_(pos) && boss.m_9236_().m_8055_(pos.m_7495_()).m_280296_()
                && boss.m_9236_().m_45756_(boss, boss.m_20191_().m_82383_(point.m_82546_(boss.m_20182_())))
                && !boss.m_9236_().m_46855_(boss.m_20191_().m_82383_(point.m_82546_(boss.m_20182_())));
    }
    /**
     * Consumes the cooldown before checking the point, so a rejected point still blocks requests
     * for 20 ticks.
     */
    boolean navigate(Vec3 point, double speed, int time) {
        if (time < nextPath)
            return false;
        nextPath = time + 20;
        return inside(point)
                && RiftSpawning.loadedArea(boss.m_9236_(), BlockPos.m_274446_(point))
                && boss.m_21573_().m_26519_(point.f_82479_, point.f_82480_, point.f_82481_, speed);
    }
    void approach(LivingEntity target, double range, int time) {
        // Horizontal unit direction from the target toward the boss; the boss is sent to range
        // blocks out along it.
        Vec3 side = boss.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        navigate(target.m_20182_().m_82549_(side.m_82490_(range)), 1, time);
        // The look target is set even when navigate refuses the request.
        boss.m_21563_().m_24960_(target, 12, 12);
    }
    boolean reposition(LivingEntity target, GuardianCombatMemory memory, GuardianAiConfig.Profile profile, int time) {
        if (time < nextPath)
            return false;
        Vec3 side = boss.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        // Boss and target nearly share a column, so the direction is fixed to the x axis.
        if (side.m_82556_() < .1)
            side = new Vec3(1, 0, 0);
        // Strafes against the sign of the remembered dodge when adaptation is on; otherwise
        // m_19879_ parity fixes a side.
        double bias = profile.adaptation() > 0 && memory.dodge() != 0
                ? -Math.signum(memory.dodge())
                : (boss.m_19879_() % 2 == 0 ? 1 : -1);
        Vec3 strafe = new Vec3(-side.f_82481_, 0, side.f_82479_).m_82490_(bias);
        // Tries ten points in order, both strafe sides with five height offsets each. For
        // idealRange 8, each point is 6 blocks out from the target and 4 blocks sideways. The
        // first safe point wins, though navigate may still refuse it.
        for (int direction : new int[]{1, -1}) for (int up : new int[]{0, 1, -1, 2, -2}) {
            Vec3 point = target.m_20182_().m_82549_(side.m_82490_(profile.idealRange() * .75))
                    .m_82549_(strafe.m_82490_(direction * 4.0)).m_82520_(0, up, 0);
            if (safe(point)) return navigate(point, 1.05, time);
        }
        // No safe strafe point: step straight away from the target instead.
        return navigate(boss.m_20182_().m_82549_(side.m_82490_(4)), 1, time);
    }
    Vec3 reassemblyDestination(Vec3 desired) {
        Vec3 toDesired = desired.m_82546_(boss.m_20182_());
        // Clamps the goal to at most 26 blocks from the boss before the ring search.
        if (toDesired.m_82556_() > 26 * 26)
            desired = boss.m_20182_().m_82549_(toDesired.m_82541_().m_82490_(26));
        // Searches 168 candidates: radii 5, 7 and 4, eight 45-degree angles, and seven heights,
        // each snapped to a block position.
        for (int radius : new int[]{5, 7, 4})
            for (int i = 0; i < 8; i++) for (int height : new int[]{0, -1, 1, -2, 2, -3, 3}) {
                double angle = i * Math.PI / 4;
                Vec3 point = Vec3.m_82539_(BlockPos.m_274446_(desired.m_82520_(Math.cos(angle) * radius, height, Math.sin(angle) * radius)));
                // Candidates must keep some distance from the boss, stay in reach,
                // and pass the border, loaded-area and collision checks.
                if (point.m_82557_(boss.m_20182_()) >= 9
                        && point.m_82557_(boss.m_20182_()) <= 1024
                        && safe(point))
                    return point;
            }
        // Null means no candidate passed; callers must handle it.
        return null;
    }
    void returnHome(int time) {
        navigate(Vec3.m_82539_(boss.breachOrigin()), 1.05, time);
    }
    void stop() { boss.m_21573_().m_26573_(); }
}
