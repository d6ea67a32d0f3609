/*
 * Runs three tests on tier mobs in the shared host's overworld. A zombie given a ChaosModTier
 * value before it joins the level must come out with the TierStatsProfile tag, a tier-prefixed
 * name and raised health. An untagged zombie must be marked as having rolled for a tier, and a
 * Wither that joins naturally must get no profile from TierMobRules. The tiermob command is run
 * through the server's dispatcher as a creative player, and the test checks its return codes, the
 * last feedback line and the mob it spawned. Each test removes the mobs it added.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Zombie;
import net.soltatra.chaosmod.entity.tier.TierMobRules;
import org.junit.jupiter.api.Test;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import standin.Host;

/** A mob joining a level gets its tier's stats and "Tier Species" name once; bosses stay vanilla. */
class TierMobTest
{
    @Test
    void joiningMobGetsItsTierStatsAndName()
    {
        ServerLevel level = Host.start(true).overworld();
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        // The tier is set before the entity is added because joining the level is what applies it.
        zombie.getPersistentData().m_128359_("ChaosModTier", "void");
        zombie.m_6034_(10, 80, 10);
        level.m_7967_(zombie);
        assertEquals("void", zombie.getPersistentData().m_128461_("TierStatsProfile"));
        assertEquals("Void Zombie", zombie.m_7770_().getString());
        // 20 is the vanilla zombie's max health, so anything above it came from the tier.
        assertTrue(zombie.m_21233_() > 20, "tier raises max health");

        Zombie fresh = EntityType.f_20501_.m_20615_(level);
        fresh.m_6034_(12, 80, 10);
        level.m_7967_(fresh);
        // Only the roll flag is checked, because a natural spawn may end up with any tier or with
        // none.
        assertTrue(fresh.getPersistentData().m_128471_("TierSpawnRolled"), "a natural spawn rolls once");
        // Both zombies are discarded so that later tests on the shared level find no leftovers.
        zombie.m_146870_();
        fresh.m_146870_();
    }

    @Test
    void naturalBossStaysUntiered()
    {
        ServerLevel level = Host.start(true).overworld();
        WitherBoss wither = EntityType.f_20496_.m_20615_(level);
        wither.m_6034_(14, 90, 10);
        level.m_7967_(wither);
        assertNull(TierMobRules.profile(wither));
        wither.m_146870_();
    }

    @Test
    void tierCommandRefusesUnknownTierAndReportsTheSpawn() throws CommandSyntaxException
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        // The player's game mode and position are saved so that finally can restore them.
        GameType mode = player.f_8941_.m_9290_();
        Vec3 home = player.m_20182_();
        player.m_143403_(GameType.CREATIVE);
        // The same box is used to show that nothing spawned, to find the void mob and to clean up.
        AABB around = new AABB(15200, 79, 15200, 15201, 82, 15201).m_82400_(1);
        try
        {
            player.m_6021_(15200.5, 80, 15200.5);
            CommandSourceStack source = player.m_20203_();
            var dispatcher = host.server().m_129892_().m_82094_();
            // The dispatcher returns 0 for an unknown tier name and 1 for a successful spawn.
            assertEquals(0, dispatcher.execute("tiermob spawn minecraft:zombie glass", source), "unknown tier");
            assertTrue(level.m_6443_(Mob.class, around, m -> true).isEmpty(), "nothing spawned");
            assertEquals(1, dispatcher.execute("tiermob spawn minecraft:zombie void", source));
            // Feedback is kept in order, so the newest entry is the one this command sent.
            assertEquals("Spawned minecraft:zombie (void)", source.standinFeedback().get(source.standinFeedback().size() - 1).message().getString());
            assertEquals(1, level.m_6443_(Mob.class, around, m -> "void".equals(TierMobRules.profile(m).name())).size());
        }
        finally
        {
            // Every mob in the box is removed here, so a failed assertion still leaves no zombie
            // behind.
            level.m_6443_(Mob.class, around, m -> true).forEach(Mob::m_146870_);
            player.m_143403_(mode);
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
