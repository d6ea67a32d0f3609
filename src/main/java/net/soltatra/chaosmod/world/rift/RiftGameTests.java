/*
 * Game tests for the rift system check six areas. They cover how often each natural affinity tier
 * occurs and how rift sizes are ordered, a save and load round trip plus lifecycle states by age,
 * and terrain protection with edge falloff. They also check capped expansion that skips recorded
 * placed positions, parasite conversion of vanilla hosts that keeps their data, and closure that
 * removes the core but keeps creatures and a scar block. Tests that change the world undo those
 * changes in a finally block or at the end of a delayed callback.
 */
package net.soltatra.chaosmod.world.rift;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.entity.RealityParasite;
import net.soltatra.chaosmod.entity.RealityRiftEntity;
import net.soltatra.chaosmod.entity.RealityWisp;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class RiftGameTests {
    /**
     * Builds a MINOR rift with tier 6, start time 0 and duration 96000 under a fresh random id, so
     * the tests can pass an elapsed age straight to update and records never share an id.
     */
    private static RiftRecord record(BlockPos center) { return new RiftRecord(UUID.randomUUID(), 6, center, RiftSize.MINOR, 0, 96000); }

    @GameTest(m_177046_ = "control_test")
    public static void affinityDistributionAndSizes(GameTestHelper h) {
        // The fixed seed keeps the 100000 samples the same on every run, so the rarity bounds
        // below cannot fail at random; nine slots cover tiers 0 to 8.
        int[] counts = new int[9]; RandomSource random = RandomSource.m_216335_(7812);
        for (int i = 0; i < 100000; i++) counts[RiftAffinity.natural(random)]++;
        h.m_246336_(counts[1] == 0 && counts[8] == 0, "Stable and Chaos never occur naturally");
        // Tier 1 is left out because it must be zero, so the chain is 0 > 2 > 3 > 4 > 5 > 6 > 7,
        // each strictly more common than the next.
        for (int[] pair : new int[][] {{0,2},{2,3},{3,4},{4,5},{5,6},{6,7}}) h.m_246336_(counts[pair[0]] > counts[pair[1]], "Higher tiers are increasingly rare");
        // Under 200 of 100000 means below 0.2 percent but at least one occurrence.
        h.m_246336_(counts[7] > 0 && counts[7] < 200, "Zenith is extremely rare, not impossible");
        h.m_246336_(RiftSize.MINOR.radius < RiftSize.REALITY.radius && RiftSize.REALITY.radius < RiftSize.MAJOR.radius, "Increasing radius");
        h.m_246336_(RiftSize.MINOR.mobLimit < RiftSize.REALITY.mobLimit && RiftSize.REALITY.mobLimit < RiftSize.MAJOR.mobLimit, "Increasing populations");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void lifecycleAndPersistence(GameTestHelper h) {
        // Adds the packed position below the center and a core id, so the persisted fields hold
        // values that the round trip must carry.
        RiftRecord r = record(new BlockPos(100, 70, -100)); r.affected.add(r.center.m_7495_().m_121878_()); r.core = UUID.randomUUID();
        RiftSavedData data = new RiftSavedData(); data.add(r); data.placed.add(123L); data.nextNaturalAttempt = 9876;
        // Writes into an empty tag and loads a new instance, so the comparisons below test only
        // what survives serialization.
        RiftSavedData loaded = RiftSavedData.load(data.m_7176_(new CompoundTag())); RiftRecord copy = loaded.rifts.get(r.id);
        h.m_246336_(copy.tier == 6 && copy.center.equals(r.center) && copy.affected.equals(r.affected) && copy.core.equals(r.core), "Rift identity, affinity, core and affected positions survive reload");
        h.m_246336_(loaded.placed.contains(123L) && loaded.nextNaturalAttempt == 9876, "Build protection and scheduling survive reload");
        // With start 0 and duration 96000, ages 72000, 92160 and 96100 should give WEAKENING,
        // CLOSING and CLOSED in that order.
        copy.update(copy.duration * 3 / 4); h.m_246336_(copy.state == RiftRecord.State.WEAKENING, "Weakening after 75 percent");
        copy.update(copy.duration * 96 / 100); h.m_246336_(copy.state == RiftRecord.State.CLOSING && !copy.canSpawn(), "Closing stops spawning");
        copy.update(copy.duration + 100); h.m_246336_(copy.state == RiftRecord.State.CLOSED, "Aging works without ticking the center chunk");
        // Passing an earlier age after CLOSED checks that CLOSED is terminal.
        copy.update(0); h.m_246336_(copy.state == RiftRecord.State.CLOSED && !copy.affected.isEmpty(), "Closed rift cannot reopen and its scar is retained");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void terrainProtectionAndSoftEdges(GameTestHelper h) {
        // Per the message, these three default states are an ore, a construction block and a
        // container, and none may count as natural terrain.
        h.m_246336_(!RiftTerrain.natural(Blocks.f_50089_.m_49966_()) && !RiftTerrain.natural(Blocks.f_50705_.m_49966_()) && !RiftTerrain.natural(Blocks.f_50087_.m_49966_()), "No ore, construction or container conversion");
        ServerLevel level = h.m_177100_(); BlockPos p = h.m_177449_(new BlockPos(3, 2, 3));
        // A block at p with a container directly above it; both positions must be unsafe, so the
        // container shields its neighbour as well.
        level.m_46597_(p, Blocks.f_50069_.m_49966_()); level.m_46597_(p.m_7494_(), Blocks.f_50087_.m_49966_());
        h.m_246336_(!RiftTerrain.safe(level, p) && !RiftTerrain.safe(level, p.m_7494_()), "Containers also protect nearby terrain");
        // A point 100 blocks away is far outside radius 12, so its influence must be exactly zero.
        h.m_246336_(RiftTerrain.influence(1, BlockPos.f_121853_, new BlockPos(100, 0, 0), 12) == 0, "No mutation beyond radius");
        h.m_246336_(RiftTerrain.influence(1, BlockPos.f_121853_, BlockPos.f_121853_, 12) > RiftTerrain.influence(1, BlockPos.f_121853_, new BlockPos(10, 0, 0), 12), "Intensity fades outward");
        // Both points lie 6 blocks from the center, one on X and one on Z; unequal values show the
        // edge is irregular and not purely radial.
        double alongX = RiftTerrain.influence(123, BlockPos.f_121853_, new BlockPos(6, 0, 0), 12), alongZ = RiftTerrain.influence(123, BlockPos.f_121853_, new BlockPos(0, 0, 6), 12);
        h.m_246336_(alongX != alongZ, "Same radius does not create a perfectly circular edge"); h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void incrementalExpansionRespectsPlacedBlocks(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); BlockPos column = h.m_177449_(new BlockPos(4, 0, 4)); int top = level.m_141937_();
        // Raises top to the highest WORLD_SURFACE height over the 7 by 7 columns around the test
        // column.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) top = Math.max(top, level.m_6924_(Heightmap.Types.WORLD_SURFACE, column.m_123341_() + dx, column.m_123343_() + dz));
        // Five blocks above the highest surface, the pad below (depths 1 to 3) floats clear of
        // existing terrain, so expansion sees only test blocks.
        BlockPos center = new BlockPos(column.m_123341_(), top + 5, column.m_123343_()); RiftRecord r = record(center); RiftSavedData data = new RiftSavedData();
        Map<BlockPos, BlockState> original = new HashMap<>();
        // Saves each of the 147 original states before overwriting them with one block type.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) for (int depth = 1; depth <= 3; depth++) { BlockPos pos = center.m_7918_(dx, -depth, dz); original.put(pos, level.m_8055_(pos)); level.m_46597_(pos, Blocks.f_50493_.m_49966_()); }
        // Marks the block directly under the center as placed, using its packed long form.
        BlockPos protectedPos = center.m_7495_(); data.placed.add(protectedPos.m_121878_());
        // Structure references of the surrounding chunks are cleared for the test and restored afterwards
        Map<LevelChunk, Map<Structure, LongSet>> references = new HashMap<>();
        // The four corner offsets can map to the same chunk more than once; putIfAbsent keeps the
        // first copy, taken before clearing, so restore gets the real references.
        for (int dx : new int[] {-8, 8}) for (int dz : new int[] {-8, 8}) { LevelChunk chunk = level.m_46745_(center.m_7918_(dx, 0, dz)); references.putIfAbsent(chunk, new HashMap<>(chunk.m_62769_())); chunk.m_62737_(new HashMap<>()); }
        try {
            // 400 expansion steps at time 0 give growth room to reach the size cap.
            for (int i = 0; i < 400; i++) RiftEvents.expand(level, data, r, 0);
            h.m_246336_(level.m_8055_(protectedPos).m_60713_(Blocks.f_50493_), "Player-placed terrain remains unchanged");
            h.m_246336_(r.affected.size() > 0 && r.affected.size() <= r.size.blockLimit, "Surface terrain changes are recorded and capped");
            // Forces CLOSED after recording the count, then calls expand with a time past the
            // 96000 duration.
            int before = r.affected.size(); r.state = RiftRecord.State.CLOSED;
            for (int i = 0; i < 20; i++) RiftEvents.expand(level, data, r, 100000); h.m_246336_(r.affected.size() == before, "Closed scars do not expand");
        } finally {
            // References are restored first, then blocks; both run even when an assertion throws.
            references.forEach(ChunkAccess::m_62737_);
            original.forEach(level::m_46597_);
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void parasiteConversionPreservesHostData(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); RiftRecord r = record(h.m_177449_(new BlockPos(4, 2, 4)));
        RealityParasite parasite = ModEntities.REALITY_PARASITE.get().m_20615_(level); parasite.bind(r); int i = 0;
        for (EntityType<?> type : new EntityType<?>[] {EntityType.f_20501_, EntityType.f_20524_, EntityType.f_20558_, EntityType.f_20479_}) {
            // Each host is offset by i on X so its converted mob can be found by X below; the
            // flag, head item and half health are the data the conversion must keep.
            Mob host = (Mob) type.m_20615_(level); host.m_7678_(r.center.m_123341_() + (i++), r.center.m_123342_(), r.center.m_123343_(), 0, 0); host.m_21557_(true); host.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_)); host.m_21153_(host.m_21233_() / 2); UUID old = host.m_20148_();
            h.m_246336_(RiftSpawning.infect(level, parasite, host, r.tier, r.id), "Supported vanilla family converts");
            // Matches mobs within 12 blocks tagged with this rift's id at the host's X;
            // orElseThrow fails the test if conversion spawned nothing.
            Mob converted = level.m_6443_(Mob.class, new AABB(r.center).m_82400_(12), m -> m.getPersistentData().m_128403_("RealityRift") && m.getPersistentData().m_128342_("RealityRift").equals(r.id)).stream().filter(m -> m.m_20185_() == host.m_20185_()).findFirst().orElseThrow();
            h.m_246336_(!converted.m_20148_().equals(old) && host.m_213877_(), "No duplicate entity UUID and old host removed");
            // Tier 6 from the record helper must appear as "nova".
            h.m_246336_(converted.getPersistentData().m_128461_("ChaosModTier").equals("nova") && converted.getPersistentData().m_128471_("RiftBorn"), "Correct tier and progression restriction");
            h.m_246336_(converted.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42468_) && converted.m_21525_(), "Equipment and AI flags retained");
            // The converted mob's maximum health can differ, so only the ratio is compared, within
            // 0.01 of one half.
            h.m_246336_(Math.abs(converted.m_21223_() / converted.m_21233_() - 0.5) < 0.01, "Health fraction retained with tier attributes");
            h.m_246336_(converted.m_21133_(Attributes.f_22276_) > 20, "Vanilla attributes cannot erase tier stats");
            // Removes the converted mob so it does not remain in the test area for later
            // iterations.
            converted.m_146870_();
        }
        // A custom name alone must make a zombie incompatible as a host.
        Zombie named = EntityType.f_20501_.m_20615_(level); named.m_6593_(Component.m_237113_("Protected")); h.m_246336_(!RiftSpawning.compatible(named), "Named creatures protected"); h.m_177412_();
    }

    /**
     * The 200-tick limit leaves room for the 140-tick delayed check below.
     */
    @GameTest(m_177046_ = "control_test", m_177042_ = 200)
    public static void closureLeavesCreaturesAndTerrain(GameTestHelper h) {
        ServerLevel level = h.m_177100_(); BlockPos pos = h.m_177449_(new BlockPos(4, 2, 4));
        // Tier 3, a 100-tick duration starting at the current game time.
        RiftRecord r = new RiftRecord(UUID.randomUUID(), 3, pos, RiftSize.MINOR, level.m_46467_(), 100); r.growthChecked = true;
        // Uses the level's own saved data, not a fresh instance, so the running level ages the
        // rift without direct update calls.
        RiftSavedData data = RiftSavedData.get(level); data.add(r);
        RealityRiftEntity core = ModEntities.REALITY_RIFT.get().m_20615_(level); core.bind(r); core.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); r.core = core.m_20148_(); level.m_7967_(core);
        RealityWisp wisp = ModEntities.REALITY_WISP.get().m_20615_(level); wisp.bind(r); wisp.m_6034_(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_()); level.m_7967_(wisp);
        // Places the tier 3 material under the center as the scar that must outlast closure.
        level.m_46597_(pos.m_7495_(), RealityMaterials.get(3, 3).m_49966_());
        // At 140 ticks the 100-tick rift has expired; after the checks the wisp and the record are
        // removed again so nothing persists past the test.
        h.m_177306_(140, () -> { h.m_246336_(r.state == RiftRecord.State.CLOSED && core.m_213877_(), "Visual center closes"); h.m_246336_(wisp.m_6084_() && !wisp.m_213877_(), "Existing creatures are not removed when the Rift closes"); h.m_246336_(level.m_8055_(pos.m_7495_()).m_60713_(RealityMaterials.get(3, 3)), "Permanent scar remains"); wisp.m_146870_(); data.rifts.remove(r.id); data.m_77762_(); h.m_177412_(); });
    }
}
