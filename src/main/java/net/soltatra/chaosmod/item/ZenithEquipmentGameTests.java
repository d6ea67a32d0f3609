/*
 * Game tests that run the tiered bow and shield code, the Zenith upgrade path and the ground rift
 * ritual on a live test level, then assert exact counts. Each test builds its own fake player
 * through player(), puts items in fixed inventory slots and reads those same slots back, so slot
 * numbers must match between setup and assertion. The bow test spreads its steps over scheduled
 * ticks and succeeds only in its last callback. The other tests succeed at the end of the method.
 * The ritual test records the existing rift ids first so it can remove exactly the rifts it
 * created.
 */
package net.soltatra.chaosmod.item;

import com.mojang.authlib.GameProfile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.item.custom.TierBowItem;
import net.soltatra.chaosmod.world.rift.RiftGroundRitual;
import net.soltatra.chaosmod.world.rift.RiftRecord;
import net.soltatra.chaosmod.world.rift.RiftSavedData;
import net.soltatra.chaosmod.world.rift.RiftSize;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class ZenithEquipmentGameTests {
    /**
     * Each call makes a new fake player with a random UUID, so no two tests share one; the
     * relative position (2,2,2) inside the test structure is turned into an absolute block
     * position.
     */
    private static FakePlayer player(GameTestHelper h) {
        FakePlayer p = new FakePlayer(h.m_177100_(), new GameProfile(UUID.randomUUID(), "ZenithTest"));
        BlockPos pos = h.m_177449_(new BlockPos(2, 2, 2));
        p.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return p;
    }

    /**
     * Runs the same checks for the tier-7 bow and the tier-7 shield, then checks the tier-8 shield
     * at level 0.
     */
    @GameTest(m_177046_ = "control_test")
    public static void upgradeCostsAndShieldLimits(GameTestHelper h) {
        FakePlayer p = player(h);
        // upgrade() returns false and leaves the stack alone unless the player reports sneaking,
        // so this is set before any upgrade call.
        p.m_20260_(true);
        for (Item item : List.of(ModTierEquipment.BOWS.get(7).get(), ModTierEquipment.SHIELDS.get(7).get())) {
            ItemStack s = new ItemStack(item);
            // Emptying the inventory on each pass means the first upgrade finds zero bars, below
            // the level-0 cost of 16, so the level must stay 0.
            p.m_150109_().m_6211_();
            ZenithEquipmentUpgrades.upgrade(s, p, h.m_177100_());
            h.m_246336_(ZenithEquipmentUpgrades.level(s) == 0, "Insufficient resources cannot grant levels");
            p.m_150109_().f_35974_.set(0, new ItemStack((ItemLike) ModItems.ZENITH_BAR.get(), 64));
            p.m_150109_().f_35974_.set(1, new ItemStack((ItemLike) ModItems.ZENITH_BAR.get(), 64));
            // The six costs 16+18+20+22+24+28 add up to 128, exactly the two stacks of 64, so six
            // calls should reach level 6 and leave the inventory empty.
            for (int i = 0; i < 6; i++) ZenithEquipmentUpgrades.upgrade(s, p, h.m_177100_());
            h.m_246336_(ZenithEquipmentUpgrades.level(s) == 6 && p.m_150109_().m_7983_(),
                    "Exactly 128 bars reach maximum");
            // With a fresh 64 bars at level 6, upgrade() returns at its max check before counting,
            // so slot 0 must still hold 64.
            p.m_150109_().f_35974_.set(0, new ItemStack((ItemLike) ModItems.ZENITH_BAR.get(), 64));
            ZenithEquipmentUpgrades.upgrade(s, p, h.m_177100_());
            h.m_246336_(p.m_150109_().f_35974_.get(0).m_41613_() == 64, "Maximum cannot consume bars");
            // Round-trips the stack through a CompoundTag so the level is read from a reloaded
            // copy.
            ItemStack loaded = ItemStack.m_41712_(s.m_41739_(new CompoundTag()));
            h.m_246336_(ZenithEquipmentUpgrades.level(loaded) == 6, "Levels survive item save/reload");
            if (item instanceof TierBowItem b)
                h.m_246336_(b.shotsPerSecond(s) == 7, "Maximum bow 7/s");
            else h.m_246336_(Math.abs(TierShieldEffects.reflection(s) - .3) < 1e-4
                            && TierShieldEffects.knockbackResistance(s) == .75
                            && TierShieldEffects.recoveryTicks(s) == 20,
                    "Zenith shield limits");
        }
        ItemStack chaos = new ItemStack((ItemLike) ModTierEquipment.SHIELDS.get(8).get());
        h.m_246336_(TierShieldEffects.reflection(chaos) == .5 && TierShieldEffects.knockbackResistance(chaos) == 1
                && TierShieldEffects.recoveryTicks(chaos) == 0, "Chaos shield limits");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void automaticRatesAndDamage(GameTestHelper h) {
        FakePlayer p = player(h);
        ItemStack stack = new ItemStack((ItemLike) ModTierEquipment.BOWS.get(7).get());
        TierBowItem bow = (TierBowItem) stack.m_41720_();
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        p.m_150109_().f_35974_.set(1, new ItemStack(Items.f_42412_, 64));
        for (int tick = 0; tick < 20; tick++) {
            // Copies the loop counter because a lambda can only capture an effectively final
            // value, and each callback needs its own tick number.
            int t = tick;
            h.m_177306_(t, () -> {
                // On each tick this does a use step with the duration reduced by t, a release, and
                // then a use step at full duration as if drawing again; the rate limit must absorb
                // this pattern.
                bow.m_5929_(h.m_177100_(), p, stack, bow.m_8105_(stack) - t);
                bow.m_5551_(stack, h.m_177100_(), p, 0);
                bow.m_5929_(h.m_177100_(), p, stack, bow.m_8105_(stack));
            });
        }
        h.m_177306_(20, () -> {
            // 64 to 63 means only one arrow was fired in 20 ticks.
            h.m_246336_(p.m_150109_().f_35974_.get(1).m_41613_() == 63,
                    "Base rate 1/s cannot be bypassed by release/reuse");
            // Setting the tag directly skips the bar cost, and removing AutomaticBowNextShot drops
            // any next-shot time stored during the first phase so it cannot delay the upgraded
            // shots.
            stack.m_41784_().m_128405_("ZenithEquipmentLevel", 6);
            stack.m_41784_().m_128473_("AutomaticBowNextShot");
        });
        // Ticks 21 to 40 only run use steps and never release, so any firing here comes from the
        // automatic rate alone.
        for (int tick = 21; tick < 41; tick++) {
            int t = tick;
            h.m_177306_(t, () -> bow.m_5929_(h.m_177100_(), p, stack, bow.m_8105_(stack) - t));
        }
        h.m_177306_(41, () -> {
            // 63 to 56 is seven arrows in 20 ticks.
            h.m_246336_(p.m_150109_().f_35974_.get(1).m_41613_() == 56,
                    "Upgraded rate exactly 7 arrows in 20 ticks");
            TierBowItem chaos = (TierBowItem) ModTierEquipment.BOWS.get(8).get();
            Arrow arrow = new Arrow(h.m_177100_(), p);
            chaos.customArrow(arrow);
            h.m_246336_(arrow.m_36789_() == 100, "Chaos base arrow damage doubled from 50 to 100");
            h.m_177412_();
        });
    }

    /**
     * Calls the block and player-tick handlers directly with hand-built events, first for the
     * tier-8 shield and then for a level-6 tier-7 shield.
     */
    @GameTest(m_177046_ = "control_test")
    public static void shieldReflectionAndRecovery(GameTestHelper h) {
        FakePlayer p = player(h);
        ItemStack shield = new ItemStack((ItemLike) ModTierEquipment.SHIELDS.get(8).get());
        p.m_21008_(InteractionHand.MAIN_HAND, shield);
        p.m_6672_(InteractionHand.MAIN_HAND);
        // The cow is created but never spawned; it only serves as the source of the blocked
        // damage, and its health is compared before and after.
        Cow target = EntityType.f_20557_.m_20615_(h.m_177100_());
        float before = target.m_21223_();
        TierShieldEffects.block(new ShieldBlockEvent(p, p.m_269291_().m_269333_(target), 20));
        // 20 blocked damage from the cow, so the cow is expected to lose 10.
        h.m_246336_(target.m_21223_() == before - 10, "Half blocked damage reflected");
        // A 100-tick cooldown is put on the shield item before the END-phase tick handler runs;
        // for tier 8 it must be gone at once.
        p.m_36335_().m_41524_(shield.m_41720_(), 100);
        p.m_5810_();
        TierShieldEffects.tick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        h.m_246336_(!p.m_36335_().m_41519_(shield.m_41720_()), "Instant Chaos recovery");
        ItemStack zenith = new ItemStack((ItemLike) ModTierEquipment.SHIELDS.get(7).get());
        zenith.m_41784_().m_128405_("ZenithEquipmentLevel", 6);
        p.m_21008_(InteractionHand.MAIN_HAND, zenith);
        p.m_6672_(InteractionHand.MAIN_HAND);
        TierShieldEffects.block(new ShieldBlockEvent(p, p.m_269291_().m_269264_(), 10));
        p.m_36335_().m_41524_(zenith.m_41720_(), 100);
        p.m_5810_();
        TierShieldEffects.tick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        // The cooldown was set to 100, so it can end after these 20 steps only if the tick handler
        // cut it to 20 or less.
        for (int i = 0; i < 20; i++) p.m_36335_().m_41518_();
        h.m_246336_(!p.m_36335_().m_41519_(zenith.m_41720_()), "Zenith recovery ends after 20 ticks");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "ground_ritual")
    public static void ritualProbabilityAndConsumption(GameTestHelper h) {
        int[] totals = new int[5];
        // Every roll and size pair in 0..99 is tried once, giving 10000 outcomes; a null outcome,
        // meaning a failed ritual, is counted in slot 4 after the four RiftSize ordinals.
        for (int roll = 0; roll < 100; roll++) for (int size = 0; size < 100; size++) {
            RiftSize r = RiftGroundRitual.outcome(roll, size);
            totals[r == null ? 4 : r.ordinal()]++;
        }
        // 300/900/1800/6000/1000 out of 10000.
        h.m_246336_(Arrays.equals(totals, new int[]{300, 900, 1800, 6000, 1000}),
                "Exact joint odds: 3/9/18/60/10 percent");
        int[] affinities = new int[9];
        // Each roll 0..99 is used once, so the counts equal percentages: 30, 30 and 40 for tiers
        // 0, 1 and 4.
        for (int i = 0; i < 100; i++) affinities[RiftGroundRitual.orbTier(new ItemStack((ItemLike) ModItems.BASIC_ORB.get()), i)]++;
        h.m_246336_(affinities[0] == 30 && affinities[1] == 30 && affinities[4] == 40, "Basic orb affinity odds");
        h.m_246336_(RiftGroundRitual.orbTier(new ItemStack((ItemLike) ModItems.STABLE_ORB.get()), 0) == -1,
                "Stable Orb is not a ritual ingredient");
        BlockPos pos = h.m_177449_(new BlockPos(2, 2, 2));
        ServerLevel world = h.m_177100_();
        RiftSavedData data = RiftSavedData.get(world);
        // Copies the ids as a snapshot, because the live key set grows when the ritual adds rifts.
        HashSet<UUID> original = new HashSet<>(data.rifts.keySet());
        // All three ingredients sit at one spot with two items each; one reaction leaves one of
        // each, which shows that a second reaction did not happen.
        ItemEntity hole = new ItemEntity(world, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                new ItemStack((ItemLike) ModItems.BLACKHOLE.get(), 2));
        ItemEntity core = new ItemEntity(world, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                new ItemStack((ItemLike) ModItems.RIFT_CORE.get(), 2));
        ItemEntity orb = new ItemEntity(world, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                new ItemStack((ItemLike) ModItems.CHAOS_ORB.get(), 2));
        world.m_7967_(hole);
        world.m_7967_(core);
        world.m_7967_(orb);
        hole.m_6853_(true);
        h.m_246336_(RiftGroundRitual.attempt(hole), "Complete recipe reacts");
        // The outcome is rolled, so this only checks consumption, and the loop below may find no
        // new rift.
        h.m_246336_(hole.m_32055_().m_41613_() == 1 && core.m_32055_().m_41613_() == 1
                && orb.m_32055_().m_41613_() == 1, "One of each consumed even on failed roll");
        RiftGroundRitual.attempt(hole);
        h.m_246336_(hole.m_32055_().m_41613_() == 1,
                "Repeated update in same tick cannot duplicate reactions");
        // Any rift added by this test must be tier 8 with breach stability 10000.
        for (RiftRecord r : data.rifts.values()) {
            if (!original.contains(r.id)) h.m_246336_(r.tier == 8
                    && r.breachStability == 10000, "Manual Chaos ritual uses requested tier and full stability");
        }
        // Drop the rifts this test created so the saved data is left as it was
        data.rifts.keySet().removeIf(id -> !original.contains(id));
        data.m_77762_();
        hole.m_146870_();
        core.m_146870_();
        orb.m_146870_();
        h.m_177412_();
    }
}
