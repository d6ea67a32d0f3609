/*
 * Game tests checking that a mob's tier survives bucket capture, named capture, species
 * conversion, and names generated in an older format. Each test builds fresh entities in the test
 * level and gives one a tier through ModEvents.applyTier or raw persistent data. It then copies
 * the custom name onto a second entity, runs the join handler or TierMobIdentity directly, and
 * asserts on the ChaosModTier and TierStats keys in persistent data. Tests share no state, and
 * each reports success once its assertions pass.
 */
package net.soltatra.chaosmod.entity.tier;

import net.soltatra.chaosmod.ModEvents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Tests register under the chaosmod namespace, and with the class prefix turned off each one names
 * the shared control_test structure as written.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class TierMobIdentityGameTests {
    @GameTest(m_177046_ = "control_test")
    public static void bucketNameKeepsTier(GameTestHelper helper) {
        Cod fish = EntityType.f_20556_.m_20615_(helper.m_177100_());
        // Only the source fish gets a tier, and the released fish starts with no tier data, so
        // whatever tier it ends up with must come from the copied name.
        ModEvents.applyTier(fish, "zenith", 30f);
        ItemStack bucket = new ItemStack(Items.f_42458_);
        fish.m_6872_(bucket);

        Cod released = EntityType.f_20556_.m_20615_(helper.m_177100_());
        // The only thing carried to the new entity is the item stack's name, then the join handler
        // runs on it as if it had just entered the level.
        released.m_6593_(bucket.m_41786_());
        ModEvents.onMobJoinLevel(new EntityJoinLevelEvent(released, helper.m_177100_()));

        helper.m_246336_(released.getPersistentData().m_128461_("ChaosModTier").equals("zenith"),
                "Bucket name restores original tier before any new roll");
        // TierStatsProfile is written only when apply recomputes stats, so this confirms the stats
        // were rebuilt for the restored tier and not just the tier label.
        helper.m_246336_(released.getPersistentData().m_128461_("TierStatsProfile").equals("zenith"),
                "Restored tier controls stats");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void namedCaptureKeepsTier(GameTestHelper helper) {
        Salmon fish = EntityType.f_20519_.m_20615_(helper.m_177100_());
        // The player's name is set before the tier so the test can check that tiering keeps a
        // custom name and that a copy of it still carries the tier.
        fish.m_6593_(Component.m_237113_("My fish"));
        ModEvents.applyTier(fish, "zenith", 30f);
        Salmon released = EntityType.f_20519_.m_20615_(helper.m_177100_());
        released.m_6593_(fish.m_7770_().m_6881_());
        ModEvents.onMobJoinLevel(new EntityJoinLevelEvent(released, helper.m_177100_()));
        helper.m_246336_(released.getPersistentData().m_128461_("ChaosModTier").equals("zenith")
                        && released.m_7770_().getString().equals("My fish"),
                "Capture preserves player name and tier");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void conversionKeepsTierAndUpdatesSpecies(GameTestHelper helper) {
        Zombie zombie = EntityType.f_20501_.m_20615_(helper.m_177100_());
        ModEvents.applyTier(zombie, "stable", 5f);
        Drowned drowned = EntityType.f_20562_.m_20615_(helper.m_177100_());
        drowned.m_6593_(zombie.m_7770_().m_6881_());

        // The conversion handler is called directly with the zombie as source and the drowned as
        // result.
        TierMobIdentity.converted(new LivingConversionEvent.Post(zombie, drowned));
        helper.m_246336_(drowned.getPersistentData().m_128461_("ChaosModTier").equals("stable"),
                "Conversion keeps tier");
        helper.m_246336_(drowned.m_7770_().getString().contains("Drowned")
                        && !drowned.m_7770_().getString().contains("Zombie"),
                "Converted mob gets its correct species name");
        // apply stamps TierStatsEntityType with the mob's type string whenever it refreshes stats,
        // so matching the drowned type shows stats were recomputed for the new species.
        helper.m_246336_(drowned.getPersistentData().m_128461_("TierStatsEntityType")
                        .equals(EntityType.f_20562_.toString()),
                "Stats use resulting species");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void legacyCaptureRecoversTier(GameTestHelper helper) {
        Cod fish = EntityType.f_20556_.m_20615_(helper.m_177100_());
        // Formatting codes before the tier word and species mark the older generated form, and
        // restore must read the tier from that name with no other tier data present.
        fish.m_6593_(Component.m_237113_("§l§fZenith Cod"));
        TierMobIdentity.restore(fish);
        helper.m_246336_(fish.getPersistentData().m_128461_("ChaosModTier").equals("zenith"),
                "Older formatted generated names remain compatible");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void legacyDrownedIdentityIsRepaired(GameTestHelper helper) {
        Drowned drowned = EntityType.f_20562_.m_20615_(helper.m_177100_());
        drowned.m_6593_(Component.m_237113_("§9Stable Zombie"));
        // The stored tier disagrees with the name, so the join handler is expected to go by the
        // generated name and replace stellar with stable.
        drowned.getPersistentData().m_128359_("ChaosModTier", "stellar");
        ModEvents.onMobJoinLevel(new EntityJoinLevelEvent(drowned, helper.m_177100_()));
        helper.m_246336_(drowned.getPersistentData().m_128461_("ChaosModTier").equals("stable"),
                "Legacy conversion recovers original tier from generated name");
        helper.m_246336_(drowned.m_7770_().getString().contains("Drowned"),
                "Legacy conversion repairs species name");
        helper.m_177412_();
    }
}
