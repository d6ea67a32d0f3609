package net.soltatra.chaosmod.entity;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.soltatra.chaosmod.world.rift.RiftRecord;
import net.soltatra.chaosmod.world.rift.RiftSize;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class GuillotineSummonGameTests {
    /**
     * Same setup as the plate tests but fixed at tier 0 and relative block (3, 15, 3).
     */
    private static DimensionalGuardian boss(GameTestHelper helper) {
        DimensionalGuardian guardian = ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(helper.m_177100_());
        BlockPos pos = helper.m_177449_(new BlockPos(3, 15, 3));
        guardian.bindCollapse(new RiftRecord(UUID.randomUUID(), 0, pos, RiftSize.BREACH, 0L, 24_000L));
        guardian.m_146884_(Vec3.m_82539_(pos));
        guardian.m_21557_(true);
        guardian.m_20242_(true);
        helper.m_177100_().m_7967_(guardian);
        return guardian;
    }

    /**
     * The anonymous subclass overrides three methods to fixed values; the player is positioned but
     * never added to the level.
     */
    private static Player player(GameTestHelper helper, Vec3 pos) {
        Player player = new Player(
                helper.m_177100_(), BlockPos.f_121853_, 0.0F,
                new GameProfile(UUID.randomUUID(), "plate-test")) {
            @Override public boolean m_5833_() { return false; }
            @Override public boolean m_7500_() { return false; }
            public boolean m_7578_() { return true; }
        };
        player.m_146884_(pos);
        // Health is raised to 1,024 and filled, so the pull test has room to measure health loss.
        player.m_21051_(Attributes.f_22276_).m_22100_(1_024.0);
        player.m_21153_(1_024.0F);
        player.m_20242_(true);
        return player;
    }

    /**
     * Plate 0 starts one block to the player's left and plate 1 one block to the right, both one
     * block up and aimed at the player, with last arguments 2 and 3.
     */
    private static void capture(
            GameTestHelper helper, DimensionalGuardian guardian, Player player) {
        guardian.formation.launch(0, player.m_20182_().m_82520_(-1.0, 1.0, 0.0), player.m_20182_(), 2);
        guardian.formation.launch(1, player.m_20182_().m_82520_(1.0, 1.0, 0.0), player.m_20182_(), 3);
        // Plates are gathered within 3 blocks of the player; if fewer than two are found, get(1)
        // throws and the test fails.
        List<GuardianPlate> plates = helper.m_177100_().m_6443_(
                GuardianPlate.class, player.m_20191_().m_82400_(3.0),
                candidate -> candidate.m_19749_() == guardian);
        helper.m_246336_(guardian.formation.guillotine.capture(player, plates.get(0), plates.get(1)),
                "Pair captures player");
    }

    @GameTest(m_177046_ = "control_test")
    public static void sneakRequiresRepeatedEdges(GameTestHelper helper) {
        DimensionalGuardian guardian = boss(helper);
        Player captive = player(helper, guardian.m_20182_().m_82520_(0.0, 0.0, 8.0));
        capture(helper, guardian, captive);
        GuardianGuillotine trap = guardian.formation.guillotine;
        // The trap picks a required press count between 15 and 20 inclusive.
        helper.m_246336_(
                trap.required() >= 15 && trap.required() <= 20,
                "Escape count is 15-20");

        // Sneak is held steadily for 12 ticks; at most one press may be counted, and the trap must
        // stay active.
        captive.m_20260_(true);
        for (int i = 0; i < 12; i++) trap.tick();
        helper.m_246336_(
                trap.progress() <= 1 && trap.active(),
                "Holding shift cannot escape");
        // Each pass releases and re-presses sneak over two ticks, giving one new press; 20 passes
        // cover the largest required count, and the loop stops early once the trap opens.
        for (int i = 0; i < 20 && trap.active(); i++) {
            captive.m_20260_(false);
            trap.tick();
            captive.m_20260_(true);
            trap.tick();
        }
        helper.m_246336_(!trap.active(), "Repeated presses release capture");
        // Escaping must also remove the owner key from the player's persistent data, not only
        // deactivate the trap.
        helper.m_246336_(
                !captive.getPersistentData().m_128441_("GuardianGuillotineOwner"),
                "No persistent trap remains");
        guardian.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void capturePullDamageAndCleanup(GameTestHelper helper) {
        DimensionalGuardian guardian = boss(helper);
        Player captive = player(helper, guardian.m_20182_().m_82520_(0.0, 0.0, 8.0));
        capture(helper, guardian, captive);
        // Distance and health are recorded before 80 trap ticks; f_19802_ is zeroed before each
        // tick, and the captive's position is advanced by its own motion after each tick.
        double initial = captive.m_20270_(guardian);
        float health = captive.m_21223_();
        for (int i = 0; i < 80; i++) {
            captive.f_19802_ = 0;
            guardian.formation.guillotine.tick();
            captive.m_146884_(captive.m_20182_().m_82549_(captive.m_20184_()));
        }
        // Over 80 ticks the captive must end more than 3 blocks closer than it started.
        helper.m_246336_(
                captive.m_20270_(guardian) < initial - 3.0,
                "Captured target slowly approaches boss");
        helper.m_246336_(captive.m_21223_() < health, "Periodic capture damage");
        guardian.m_146870_();
        // Discarding the guardian alone, with no further tick, must deactivate the trap and clear
        // the owner key.
        helper.m_246336_(
                !guardian.formation.guillotine.active()
                        && !captive.getPersistentData().m_128441_("GuardianGuillotineOwner"),
                "Boss removal releases player");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void actualSummonAllTiers(GameTestHelper helper) throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher =
                helper.m_177100_().m_7654_().m_129892_().m_82094_();
        Vec3 pos = Vec3.m_82539_(helper.m_177449_(new BlockPos(3, 15, 3)));
        CommandSourceStack source = helper.m_177100_().m_7654_()
                .m_129893_().m_81327_(helper.m_177100_()).m_81348_(pos)
                .m_81324_();
        // 4 types x 9 tiers = 36 summon commands, each passed by tier name and with AI and gravity
        // disabled, and each required to return 1.
        for (String type : List.of(
                "dimensional_guardian", "reality_wisp", "rift_walker", "reality_parasite")) {
            for (int tier = 0; tier < 9; tier++) {
                String command = "summon chaosmod:" + type + " ~ ~ ~ {Tier:"
                        + RiftAffinity.name(tier) + ",NoAI:1b,NoGravity:1b}";
                helper.m_246336_(dispatcher.execute(command, source) == 1,
                        "Vanilla summon succeeds");
                // Only rift creatures and guardians within 2 blocks of the summon point are
                // checked; each is discarded at the end of the loop, so the next command's search
                // finds only its own mob.
                List<Mob> entities = helper.m_177100_().m_6443_(
                        Mob.class, new AABB(pos, pos).m_82400_(2.0),
                        entity -> entity instanceof RiftCreature
                                || entity instanceof DimensionalGuardian);
                for (Mob mob : entities) {
                    // Guardians and rift creatures expose affinity through separate methods, so
                    // the cast picks the right one before comparing with the loop tier.
                    int actual = mob instanceof RiftCreature creature
                            ? creature.affinity()
                            : ((DimensionalGuardian) mob).affinity();
                    helper.m_246336_(actual == tier, "Named Tier applies to " + type);
                    // One tick must not remove the mob, and a summoned guardian must use the
                    // summon block as its breach origin, since no rift record was bound.
                    mob.m_8119_();
                    helper.m_246336_(!mob.m_213877_(), "Summoned creature survives first tick");
                    if (mob instanceof DimensionalGuardian guardian) {
                        helper.m_246336_(
                                guardian.breachOrigin().equals(BlockPos.m_274446_(pos)),
                                "Command Guardian uses summon position as home");
                    }
                    mob.m_146870_();
                }
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void legacyTierNbtRemainsValid(GameTestHelper helper) {
        // For tiers 0 to 8, a plain integer stored under the Affinity key must read back
        // unchanged.
        for (int tier = 0; tier < 9; tier++) {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("Affinity", tier);
            helper.m_246336_(
                    RiftSummonTier.read(tag, "Affinity") == tier,
                    "Legacy affinity preserved");
            // An upper-cased tier name is then stored under Tier next to the integer; reading with
            // the Affinity key must still give the same tier, so name matching ignores case.
            tag.m_128359_("Tier", RiftAffinity.name(tier).toUpperCase(Locale.ROOT));
            helper.m_246336_(
                    RiftSummonTier.read(tag, "Affinity") == tier,
                    "Names case insensitive");
        }
        helper.m_177412_();
    }
}
