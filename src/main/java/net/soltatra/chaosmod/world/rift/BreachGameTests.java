/*
 * Game tests drive the rift lifecycle through RiftRecord, RiftRewards, RiftBreachLogic,
 * RiftSavedData and the rift entities. They cover reward rolling bounds, growth into a Breach with
 * anchors, anchor-gated sealing, stability defaults and stages, collapse into a guardian, guardian
 * core drops, and rift mob despawning. Most tests save a record and load it back, then check that
 * no state is lost and that no reward or spawn happens twice. Tests that register a record in the
 * level's RiftSavedData remove it before finishing, so later tests do not see stale rifts.
 */
package net.soltatra.chaosmod.world.rift;

import com.mojang.authlib.GameProfile;

import net.soltatra.chaosmod.entity.DimensionalGuardian;
import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.entity.RealityParasite;
import net.soltatra.chaosmod.entity.RealityRiftEntity;
import net.soltatra.chaosmod.entity.RealityWisp;
import net.soltatra.chaosmod.entity.RiftWalker;
import net.soltatra.chaosmod.item.ModGuardianCores;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Tests are registered under the chaosmod namespace, and the control_test template is looked up by
 * its bare name without a class prefix.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class BreachGameTests {
    @GameTest(m_177046_ = "control_test")
    public static void rewardScalingAndPersistence(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        // Covers tiers 0 through 8 against every RiftSize, using a fresh record at a fixed
        // position for each pair.
        for (int tier = 0; tier < 9; tier++) for (RiftSize size : RiftSize.values()) {
            var r = new RiftRecord(java.util.UUID.randomUUID(), tier, BlockPos.f_121853_, size, 0, 24_000);
            RiftRewards.roll(level, r);
            int amount = r.residue; boolean core = r.coreReward;
            h.m_246336_(amount >= 1 && amount <= RiftRewards.maximum(tier, size), "Residue range valid for every tier and size");
            // Rolls again after a save/load round trip; if the first roll gave residue 17 and a
            // core, the copy must still hold 17 and a core, so a roll must not overwrite rewards
            // already stored.
            var copy = RiftRecord.load(r.save()); RiftRewards.roll(level, copy);
            h.m_246336_(copy.residue == amount && copy.coreReward == core, "Reload never rerolls rewards");
            if (size == RiftSize.BREACH) h.m_246336_(core && amount >= 32, "Breach core guaranteed and large residue reward");
            // The tier check is skipped at tier 0 and the size check at the first size, because
            // neither has a predecessor to compare against.
            if (tier > 0) h.m_246336_(RiftRewards.maximum(tier, size) > RiftRewards.maximum(tier - 1, size), "Maximum increases with tier");
            if (size.ordinal() > 0) h.m_246336_(RiftRewards.maximum(tier, size) > RiftRewards.maximum(tier, RiftSize.values()[size.ordinal()-1]), "Maximum increases with size");
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void growthAnchorsAndBreachPersistence(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        RiftRecord r = new RiftRecord(java.util.UUID.randomUUID(), 2, h.m_177449_(new BlockPos(4,2,4)), RiftSize.MAJOR, 0, 24_000);
        // Growth is marked as already decided and due at tick 10, so ticking at 10 makes this
        // Major record grow in a single call.
        r.growthChecked = true; r.growAt = 10;
        RiftBreachLogic.tick(level, r, 10);
        // The grown radius must exceed twice the Major radius, not just the Major radius itself.
        h.m_246336_(r.size == RiftSize.BREACH && r.radius > RiftSize.MAJOR.radius * 2, "Major becomes a much larger Breach");
        // While anchors are alive the record must not report itself exposed, which is what blocks
        // sealing.
        h.m_246336_(r.anchors.size() >= 3 && r.anchors.size() <= 5 && !r.exposed(), "Three to five anchors gate sealing");
        for (var a : r.anchors) {
            // The value returned for the anchor and the center is square-rooted before the
            // 20-to-50 block comparison.
            double distance = Math.sqrt(a.pos.m_123331_(r.center));
            h.m_246336_(distance >= 20 && distance <= 50, "Anchor ring lies 20 to 50 blocks out");
        }
        // One destroyed anchor and an arbitrary progress of 143 act as markers that must survive
        // the reload below unchanged.
        r.anchors.get(0).destroyed = true; r.sealProgress = 143;
        // update far in the future: the breach must stay active while sealing is paused
        var copy = RiftRecord.load(r.save()); copy.update(Long.MAX_VALUE / 2);
        h.m_246336_(copy.state == RiftRecord.State.ACTIVE && copy.sealProgress == 143 && copy.anchors.get(0).destroyed, "Breach, anchor destruction and paused sealing persist");
        RealityRiftEntity entity = ModEntities.REALITY_RIFT.get().m_20615_(level); entity.bind(r);
        // The bound entity must be at least 18 tall and 8 wide for a Breach.
        h.m_246336_(entity.m_20206_() >= 18 && entity.m_20205_() >= 8, "Breach visual bounds cover its full size");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void sealingGatePauseAndSingleReward(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos pos = h.m_177449_(new BlockPos(4,2,4));
        // The record starts at the current game time, so its 24,000-tick span has not run out
        // during the test.
        RiftRecord r = new RiftRecord(java.util.UUID.randomUUID(), 6, pos, RiftSize.BREACH, level.m_46467_(), 24_000);
        // channel receives only the player and the orb, so the record is added to the level's
        // saved data, and prepare runs first to give it anchors.
        RiftSavedData data = RiftSavedData.get(level); data.add(r); RiftBreachLogic.prepare(level, r);
        var player = FakePlayerFactory.get(level, new GameProfile(java.util.UUID.randomUUID(), "RiftTest"));
        player.f_8941_.m_143473_(GameType.SURVIVAL);
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        ItemStack orb = new ItemStack(ModItems.STABLE_ORB.get(), 2);
        // With live anchors the call must leave progress at 0 and the stack at 2.
        RiftBreachLogic.channel(player, orb); h.m_246336_(r.sealProgress == 0 && orb.m_41613_() == 2, "Live anchors block sealing without consuming orb");
        // Both calls run in the same server tick, so 298 rises to only 299, not 300.
        r.anchors.forEach(a -> a.destroyed = true); r.sealProgress = 298; RiftBreachLogic.channel(player, orb); RiftBreachLogic.channel(player, orb);
        h.m_246336_(r.sealProgress == 299, "One unit of progress per server tick");
        // Standing 20 blocks away on x, the player is out of reach, and progress must hold at 299
        // rather than reset.
        player.m_6034_(pos.m_123341_() + 20, pos.m_123342_(), pos.m_123343_()); RiftBreachLogic.channel(player, orb);
        h.m_246336_(r.sealProgress == 299, "Moving away pauses instead of resetting");
        // Moving lastSealTick back one tick lets the next call count as a new tick; one more unit
        // from 299 completes the seal here.
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5); r.lastSealTick = level.m_46467_() - 1; RiftBreachLogic.channel(player, orb);
        h.m_246336_(r.state == RiftRecord.State.CLOSED && orb.m_41613_() == 1 && r.rewardsComplete(), "Sealing consumes one orb and completes persisted rewards");
        var box = new AABB(pos).m_82400_(3);
        // Counts cores near the center before delivering again, so a second deliver call that
        // added another core would break the equality below.
        long cores = level.m_6443_(ItemEntity.class, box, e -> e.m_32055_().m_150930_(ModItems.RIFT_CORE.get())).size();
        RiftRewards.deliver(level, r);
        h.m_246336_(cores == 1 && level.m_6443_(ItemEntity.class, box, e -> e.m_32055_().m_150930_(ModItems.RIFT_CORE.get())).size() == 1, "Exactly one guaranteed core, no duplicate reward delivery");
        // Clears dropped items and removes the record from saved data so other tests start without
        // it.
        level.m_45976_(ItemEntity.class, box).forEach(Entity::m_146870_); data.rifts.remove(r.id); data.m_77762_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void breachStabilityMigrationAndStages(GameTestHelper h) {
        RiftRecord r = new RiftRecord(java.util.UUID.randomUUID(), 2, h.m_177449_(new BlockPos(2,2,2)), RiftSize.BREACH, 0, 24_000);
        // Removing both keys imitates a save written before these fields existed, so load must
        // fill in defaults.
        var old = r.save(); old.m_128473_("BreachStability"); old.m_128473_("InstabilityTicks");
        var loaded = RiftRecord.load(old);
        h.m_246336_(loaded.breachStability == 10_000, "Old breaches start safe at full stability");
        h.m_246336_(loaded.stabilityStage().equals("Relatively Stable"), "Full stability phase");
        // The baseline is taken at full stability; 6,000 of 10,000 is 60 percent and must raise
        // both terrain attempts and the mob limit.
        int attempts = loaded.terrainAttempts(), mobs = loaded.mobLimit(); loaded.breachStability = 6_000;
        h.m_246336_(loaded.stabilityStage().equals("Unstable Breach") && loaded.terrainAttempts() > attempts && loaded.mobLimit() > mobs, "60 percent raises activity");
        loaded.breachStability = 2_500; h.m_246336_(loaded.stabilityStage().equals("Critical Instability"), "25 percent critical");
        // Uneven values are used so a loaded default could not pass by chance.
        loaded.instabilityTicks = 12_345; loaded.breachStability = 1_234; var copy = RiftRecord.load(loaded.save());
        h.m_246336_(copy.breachStability == 1_234 && copy.instabilityTicks == 12_345, "Exact drain state persists");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void collapseSpawnsOneGuardian(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); BlockPos pos = h.m_177449_(new BlockPos(2,2,2));
        var r = new RiftRecord(java.util.UUID.randomUUID(), 5, pos, RiftSize.BREACH, level.m_46467_(), 24_000);
        // With stability at 0, collapse must still mark the spawn as accepted before it closes the
        // record.
        r.breachStability = 0; RiftSavedData.get(level).add(r); RiftBreachLogic.collapse(level, r);
        h.m_246336_(r.collapsed && r.guardianSpawned && r.state == RiftRecord.State.CLOSED, "Collapse closes breach after accepted spawn");
        var first = level.m_8791_(r.guardian);
        // If the UUID lookup finds nothing, it searches a 16-block box around the center for a
        // guardian with the same UUID.
        if (first == null) first = level.m_6443_(DimensionalGuardian.class,new AABB(pos).m_82400_(16),g->g.m_20148_().equals(r.guardian)).stream().findFirst().orElse(null);
        h.m_246336_(first instanceof DimensionalGuardian, "Correct boss type");
        DimensionalGuardian guardian = (DimensionalGuardian)first;
        h.m_246336_(guardian.affinity() == 5 && guardian.m_20206_() > 2.7F, "Tier and size inherited");
        // The reloaded record keeps guardianSpawned, so collapsing it again must point back to the
        // same entity instead of spawning a second one.
        var reloaded = RiftRecord.load(r.save()); RiftBreachLogic.collapse(level, reloaded);
        var second = level.m_8791_(reloaded.guardian);
        if (second == null) second = level.m_6443_(DimensionalGuardian.class,new AABB(pos).m_82400_(16),g->g.m_20148_().equals(reloaded.guardian)).stream().findFirst().orElse(null);
        h.m_246336_(second == first, "Reload cannot duplicate guardian");
        // Writes the guardian to a tag and reads it into a new entity to check that affinity and
        // the value compared beside it carry over.
        CompoundTag n = guardian.m_20240_(new CompoundTag()); DimensionalGuardian restored = ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(level); restored.m_20258_(n);
        h.m_246336_(restored.affinity() == 5 && restored.m_21233_() == guardian.m_21233_(), "Guardian attributes survive save");
        // Rewards count as complete, yet no core is granted on collapse.
        h.m_246336_(r.rewardsComplete() && !r.coreReward, "Collapse does not pay sealing rewards");
        guardian.m_146870_(); RiftSavedData.get(level).rifts.remove(r.id); h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void guardianTierCoreDrops(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); BlockPos pos = h.m_177449_(new BlockPos(2,2,2)); var box = new AABB(pos).m_82400_(4);
        for (int tier = 0; tier < 9; tier++) {
            // For each tier, the core at that index of ModGuardianCores.CORES must appear exactly
            // once within 4 blocks of the guardian's position.
            var r = new RiftRecord(java.util.UUID.randomUUID(), tier, pos, RiftSize.BREACH, 0, 24_000); DimensionalGuardian guardian = ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(level); guardian.bindCollapse(r);
            guardian.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0); level.m_7967_(guardian); guardian.m_6074_(); var core = ModGuardianCores.CORES.get(tier).get();
            h.m_246336_(level.m_6443_(ItemEntity.class, box, e -> e.m_32055_().m_150930_(core)).size() == 1, "Exactly one corresponding tier core");
            // Removes the guardian and its core each round, so the next tier's count starts from
            // zero.
            guardian.m_146870_(); level.m_6443_(ItemEntity.class, box, e -> e.m_32055_().m_150930_(core)).forEach(Entity::m_146870_);
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void riftMobsDespawnNaturallyAfterClose(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); BlockPos pos = h.m_177449_(new BlockPos(4,2,4));
        var r = new RiftRecord(java.util.UUID.randomUUID(), 3, pos, RiftSize.MINOR, level.m_46467_(), 24_000);
        RiftSavedData data = RiftSavedData.get(level); data.add(r);
        RealityWisp wisp = ModEntities.REALITY_WISP.get().m_20615_(level); wisp.bind(r);
        RiftWalker walker = ModEntities.RIFT_WALKER.get().m_20615_(level); walker.bind(r);
        RealityParasite parasite = ModEntities.REALITY_PARASITE.get().m_20615_(level); parasite.bind(r);
        // The same argument of 200 is passed to every check; while the rift is open, no bound mob
        // may despawn.
        h.m_246336_(!wisp.m_6785_(200) && !walker.m_6785_(200) && !parasite.m_6785_(200), "Rift mobs persist while their Rift is open");
        RiftBreachLogic.close(level, r, false);
        h.m_246336_(wisp.m_6785_(200) && walker.m_6785_(200) && parasite.m_6785_(200), "Closed Rift mobs follow vanilla despawn rules");
        // The despawn check must still pass once the record is gone from saved data, so it cannot
        // depend on finding the record.
        data.rifts.remove(r.id); h.m_246336_(wisp.m_6785_(200), "Trimmed Rift history still allows despawn");
        // A guardian bound to the already closed rift must still refuse to despawn.
        DimensionalGuardian guardian = ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(level); guardian.bindCollapse(r);
        h.m_246336_(!guardian.m_6785_(200) && guardian.m_21532_(), "Boss never despawns");
        // Clears dropped items and experience orbs within 6 blocks left by the spawned entities.
        level.m_6443_(Entity.class,new AABB(pos).m_82400_(6),e->e instanceof ItemEntity || e instanceof ExperienceOrb).forEach(Entity::m_146870_);
        h.m_177412_();
    }
}
