/*
 * Game tests that drive a Dimensional Guardian's plate formation directly and assert on its
 * results. Every test spawns a guardian through the shared helper, then calls formation methods
 * (launch, start, tick, modifyDamage, save/load) on it in a fixed order and checks the defending
 * and flying plate counts. Some tests also tick the spawned plate entities or the guardian's own
 * save and load. Each test discards the guardian before it reports success, so the count of plates
 * still in the world from a prior step decides whether later checks pass.
 */
package net.soltatra.chaosmod.entity;

import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.world.rift.RiftRecord;
import net.soltatra.chaosmod.world.rift.RiftSize;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class GuardianPlateGameTests {
    /**
     * Builds a guardian bound to a BREACH rift record at relative block (2, 12, 2), so the
     * formation and attack policy see the requested tier.
     */
    private static DimensionalGuardian guardian(GameTestHelper helper, int tier) {
        BlockPos pos = helper.m_177449_(new BlockPos(2, 12, 2));
        DimensionalGuardian guardian =
                ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(helper.m_177100_());
        guardian.bindCollapse(new RiftRecord(UUID.randomUUID(), tier, pos, RiftSize.BREACH, 0L, 24_000L));
        guardian.m_146884_(Vec3.m_82539_(pos));
        guardian.m_21557_(true);
        guardian.m_20242_(true);
        helper.m_177100_().m_7967_(guardian);
        return guardian;
    }

    @GameTest(m_177046_ = "control_test")
    public static void plateLaunchReturnAndCleanup(GameTestHelper helper) {
        // Tier 2 guardian; the test only needs the 12-plate formation, not tier-specific
        // behaviour.
        DimensionalGuardian guardian = guardian(helper, 2);
        GuardianFormation formation = guardian.formation;
        // Launch takes a plate index, a start point, a target point and a last int argument, and
        // returns whether the lease was granted.
        helper.m_246336_(
                formation.launch(0, guardian.plateSocket(0), guardian.m_20182_().m_82520_(0.0, 2.0, 6.0), 0),
                "First lease succeeds");
        // Plate 0 is still out, so a second launch of the same index must be refused instead of
        // creating a second entity.
        helper.m_246336_(
                !formation.launch(0, guardian.plateSocket(0), guardian.m_20182_(), 0),
                "Cannot launch an already leased plate");
        // Only plates owned by this guardian count, so any other plate in the test structure can't
        // satisfy the size check.
        List<GuardianPlate> plates = helper.m_177100_().m_6443_(
                GuardianPlate.class, guardian.m_20191_().m_82400_(12.0),
                plate -> plate.m_19749_() == guardian);
        helper.m_246336_(
                plates.size() == 1 && formation.defending() == 11,
                "One physical plate removes one defensive plate");
        // A hit is delivered first and the plate is then put at socket 0 before its tick, so the
        // tick sees a plate back at its home socket and must remove itself and return the lease.
        GuardianPlate plate = plates.get(0);
        plate.m_6532_(new BlockHitResult(plate.m_20182_(), Direction.UP, plate.m_20183_(), false));
        plate.m_146884_(guardian.plateSocket(0));
        plate.m_8119_();
        helper.m_246336_(
                plate.m_213877_() && formation.defending() == 12,
                "Return releases exactly one lease");

        // This plate is created by the entity type alone, never through launch, so it holds no
        // lease; one tick must be enough to remove it.
        GuardianPlate orphan = ModEntities.GUARDIAN_PLATE.get().m_20615_(helper.m_177100_());
        orphan.m_146884_(guardian.m_20182_());
        helper.m_177100_().m_7967_(orphan);
        orphan.m_8119_();
        helper.m_246336_(orphan.m_213877_(), "Orphan projectile cannot persist");
        // The guardian is discarded before success so no boss carries over into the next test.
        guardian.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void plateDefenseAndReload(GameTestHelper helper) {
        DimensionalGuardian guardian = guardian(helper, 7);
        GuardianFormation formation = guardian.formation;
        // With all 12 defending, 100 damage becomes 70, i.e. 2.5 percent reduction per defending
        // plate (12 x 2.5 = 30).
        DamageSource source = guardian.m_269291_().m_269264_();
        helper.m_246336_(
                Math.abs(formation.modifyDamage(source, 100.0F) - 70.0F) < 0.01,
                "12 plates reduce damage by 30 percent");
        // Launching indices 0 to 9 leaves 2 defending plates, and 2 x 2.5 gives the 5 percent (100
        // to 95) that the next check expects.
        for (int i = 0; i < 10; i++) {
            formation.launch(i, guardian.plateSocket(i), guardian.m_20182_().m_82520_(0.0, 2.0, 10.0), 0);
        }
        helper.m_246336_(
                formation.defending() == 2
                        && Math.abs(formation.modifyDamage(source, 100.0F) - 95.0F) < 0.01,
                "Ten launched leaves 5 percent defense");
        // Saving mid-flight and loading into the same formation must give back all 12 plates as
        // defending and clear any running pattern.
        CompoundTag tag = new CompoundTag();
        formation.save(tag);
        formation.load(tag);
        helper.m_246336_(
                formation.defending() == 12 && !formation.busy(),
                "Reload restores a safe formation");
        // Plates launched before the save still exist; each one must remove itself on its next
        // tick, otherwise the world would hold a flying copy of a plate the formation already
        // counts as home.
        for (GuardianPlate plate : helper.m_177100_().m_6443_(
                GuardianPlate.class, guardian.m_20191_().m_82400_(12.0),
                candidate -> candidate.m_19749_() == guardian)) {
            plate.m_8119_();
            helper.m_246336_(plate.m_213877_(), "Old flight cannot duplicate restored plate");
        }
        guardian.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void guardianPhasesAndTierPolicy(GameTestHelper helper) {
        // Tier 0 at full health must start in phase 1; dropping to half health must move it to
        // phase 2.
        DimensionalGuardian guardian = guardian(helper, 0);
        helper.m_246336_(guardian.formationPhase() == 1, "Full health phase one");
        guardian.m_21153_(guardian.m_21233_() * 0.5F);
        helper.m_246336_(guardian.formationPhase() == 2, "Half health phase two");
        // For tiers 0 to 3, moves 1 to 10 are unlocked in phase 2 exactly as they are for group 0.
        for (int tier = 0; tier < 4; tier++) {
            for (int move = 1; move <= 10; move++) {
                helper.m_246336_(
                        GuardianAttackSelector.unlocked(move, 2,
                                GuardianAiConfig.group(tier))
                                == GuardianAttackSelector.unlocked(move,
                                        2,
                                        0),
                        "All four base tiers share identical unlocks");
            }
        }
        // At 20 percent health the guardian enters phase 3 and 4 of its 12 plates stop defending,
        // leaving 8.
        guardian.m_21153_(guardian.m_21233_() * 0.2F);
        helper.m_246336_(
                guardian.formationPhase() == 3 && guardian.formation.defending() == 8,
                "Four plates permanently cease defending in phase three");
        // A formation tick with no target is run before healing so the phase-3 state is processed
        // before health returns to full.
        guardian.formation.tick(null);
        guardian.m_21153_(guardian.m_21233_());
        // The same tag is written and then read back into the same guardian, so the phase and
        // plate count must survive both full health and a reload.
        CompoundTag saved = new CompoundTag();
        guardian.m_7380_(saved);
        guardian.m_7378_(saved);
        helper.m_246336_(
                guardian.formationPhase() == 3 && guardian.formation.defending() == 8,
                "Healing and reload cannot restore permanently detached defensive plates");
        guardian.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void formationTimelinesAreBounded(GameTestHelper helper) {
        // Each move from 1 to 10 is started with all plates recovered and then ticked 120 times
        // against a zombie placed at offset (0, 0, 8).
        DimensionalGuardian guardian = guardian(helper, 8);
        Zombie target = EntityType.f_20501_.m_20615_(helper.m_177100_());
        target.m_146884_(guardian.m_20182_().m_82520_(0.0, 0.0, 8.0));
        for (int move = 1; move <= 10; move++) {
            guardian.formation.recoverAll();
            guardian.formation.start(move, target.m_20182_());
            for (int tick = 0; tick < 120; tick++) {
                guardian.formation.tick(target);
            }
            helper.m_246336_(
                    !guardian.formation.busy() && guardian.formation.flying() <= 12,
                    "Every pattern ends and respects finite plate budget");
            // Plates from this move are discarded within a 20-block expansion so the next move
            // starts without leftovers.
            for (GuardianPlate plate : helper.m_177100_().m_6443_(
                    GuardianPlate.class, guardian.m_20191_().m_82400_(20.0),
                    candidate -> candidate.m_19749_() == guardian)) {
                plate.m_146870_();
            }
        }
        guardian.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void fortressFlankingAndReassembly(GameTestHelper helper) {
        DimensionalGuardian guardian = guardian(helper, 8);
        Zombie attacker = EntityType.f_20501_.m_20615_(helper.m_177100_());
        // The guardian's yaw is fixed at 0 and the attacker sits at offset (0, 0, 5); the later
        // flank check moves it to (0, 0, -5), the opposite side.
        guardian.m_146922_(0.0F);
        attacker.m_146884_(guardian.m_20182_().m_82520_(0.0, 0.0, 5.0));
        guardian.formation.start(4, attacker.m_20182_());
        // Move 4 is the fortress pattern; 24 null-target ticks let it form before damage is
        // tested.
        for (int i = 0; i < 24; i++) guardian.formation.tick(null);

        // Twice the guardian's own combat damage counts as a strong hit: it must be fully blocked
        // and cost one defending plate (12 to 11).
        float damage = (float) guardian.combatDamage() * 2.0F;
        helper.m_246336_(
                guardian.formation.modifyDamage(
                        guardian.m_269291_().m_269333_(attacker), damage) == 0.0F,
                "Fortress blocks frontal strike");
        helper.m_246336_(
                guardian.formation.defending() == 11,
                "Strong frontal strike temporarily destroys one plate");

        // From the opposite side the same damage must get through, so the barrier depends on where
        // the attacker stands.
        attacker.m_146884_(guardian.m_20182_().m_82520_(0.0, 0.0, -5.0));
        helper.m_246336_(
                guardian.formation.modifyDamage(
                        guardian.m_269291_().m_269333_(attacker), damage) > 0.0F,
                "Flanking bypasses directional barrier");

        // After 220 more ticks the broken plate must be defending again, bringing the count back
        // to 12.
        for (int i = 0; i < 220; i++) guardian.formation.tick(null);
        helper.m_246336_(guardian.formation.defending() == 12,
                "Broken plate returns after bounded recovery");

        // A 3 by 3 patch of blocks is placed one block below, at x offsets 4 to 6 and z offsets -1
        // to 1, so move 6 has a floor to accept.
        for (int x = 4; x <= 6; x++) {
            for (int z = -1; z <= 1; z++) {
                helper.m_177100_().m_7731_(
                        guardian.m_20183_().m_7918_(x, -1, z),
                        Blocks.f_50069_.m_49966_(), 3);
            }
        }
        helper.m_246336_(
                guardian.formation.start(6, guardian.m_20182_()),
                "Safe floor permits reassembly");
        // 25 ticks into move 6 even 100 generic damage is cancelled; 35 ticks later (60 in total)
        // damage must land again.
        for (int i = 0; i < 25; i++) guardian.formation.tick(null);
        helper.m_246336_(
                guardian.formation.modifyDamage(guardian.m_269291_().m_269264_(), 100.0F) == 0.0F,
                "Scattered body is temporarily invulnerable");
        for (int i = 0; i < 35; i++) guardian.formation.tick(null);
        helper.m_246336_(
                guardian.formation.modifyDamage(guardian.m_269291_().m_269264_(), 100.0F) > 0.0F,
                "Reassembled body can be hit again");
        guardian.m_146870_();
        helper.m_177412_();
    }
}
