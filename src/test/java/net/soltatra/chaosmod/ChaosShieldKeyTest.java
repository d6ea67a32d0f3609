/*
 * Checks the chaos shield key end to end. The player is moved to a far spot and key 71 is pressed
 * once with an empty off hand, which must leave no ChaosShieldActiveUntil entry. Then shield index
 * 8 goes into the off hand, an untiered zombie is placed ten blocks away, and a second press must
 * open the window. The cooldown is checked against the window's end, and 62 ticks later the zombie
 * must be dead and the entry gone. The finally block empties the off hand and returns the player
 * to where they started.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.soltatra.chaosmod.item.ModTierEquipment;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** The chaos shield key (G) sends a packet that opens the shield window; nearby mobs die when it ends. */
class ChaosShieldKeyTest
{
    @Test
    void shieldKeyPullsThenKillsNearbyMobs()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        Vec3 home = player.m_20182_();
        player.m_6021_(11200.5, 64, 200.5);
        try
        {
            // The press is followed by one host tick so that the packet it sends is handled before
            // the player's tag is read.
            ClientBoot.pressKey(71);
            host.tick(1);
            assertFalse(player.getPersistentData().m_128441_("ChaosShieldActiveUntil"), "without the chaos shield the key does nothing");
            player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModTierEquipment.SHIELDS.get(8).get()));
            Zombie zombie = EntityType.f_20501_.m_20615_(level);
            zombie.m_6034_(11210.5, 64, 200.5);
            // Already rolled: the zombie stays untiered, so no rare tier's health outlasts the shield.
            zombie.getPersistentData().m_128379_("TierSpawnRolled", true);
            level.m_7967_(zombie);
            host.tick(2);
            ClientBoot.pressKey(71);
            host.tick(1);
            long cooldown = player.getPersistentData().m_128469_("PlayerPersisted").m_128454_("ChaosShieldCooldown");
            long activeUntil = player.getPersistentData().m_128454_("ChaosShieldActiveUntil");
            assertTrue(activeUntil > level.m_46467_(), "the packet opened the shield window");
            // The cooldown is counted from the window's start, taken as activeUntil minus 60, plus
            // 1200. A window ending at tick 1060 starts at 1000 and so gives a cooldown of 2200.
            assertEquals(activeUntil - 60 + 1200, cooldown);
            // 62 ticks run past the 60-tick span used above, so the window has closed before the
            // asserts below.
            host.tick(62);
            assertFalse(zombie.m_6084_(), "the gathered mob dies when the window ends");
            assertFalse(player.getPersistentData().m_128441_("ChaosShieldActiveUntil"));
        }
        finally
        {
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
