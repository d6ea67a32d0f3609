/*
 * Holds two guardian tests. The first moves the player to a far spot in creative mode and runs the
 * realityrift command to open a void breach at stability 0. After 40 ticks it reads the guardian's
 * private boss field by reflection, checks that the player is on the bar, and checks that a hit
 * lowers the guardian's health. The second spawns one guardian plainly and one loaded from an
 * empty tag. After a tick only the plain one must be gone, while the loaded one records its own
 * block position as GuardianOrigin.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.soltatra.chaosmod.entity.DimensionalGuardian;
import net.soltatra.chaosmod.entity.ModEntities;
import org.junit.jupiter.api.Test;
import standin.Host;

/** A breach at zero stability collapses into a Dimensional Guardian whose boss bar the nearby player sees and which takes damage. */
class DimensionalGuardianTest
{
    @Test
    void collapsedBreachSpawnsGuardianWithBossBar() throws Exception
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        GameType mode = player.f_8941_.m_9290_();
        Vec3 home = player.m_20182_();
        player.m_143403_(GameType.CREATIVE);
        player.m_6021_(11700.5, 64, 700.5);
        level.m_8055_(player.m_20183_());
        try
        {
            // The command must return 1. It runs with the player as its source, so the breach
            // opens where the player stands.
            assertEquals(1, host.server().m_129892_().m_82094_().execute("realityrift create void breach 0", player.m_20203_()));
            host.tick(40);
            // The box covers the player's column from 64 up to 76, widened by 2 on every side, so
            // a guardian that appears above the breach is still found.
            List<DimensionalGuardian> guardians = level.m_6443_(DimensionalGuardian.class, new AABB(11700, 64, 700, 11701, 76, 701).m_82400_(2), g -> true);
            assertEquals(1, guardians.size(), "the collapse spawns one guardian");
            DimensionalGuardian guardian = guardians.get(0);
            // The field is looked up by name at runtime, so renaming it in DimensionalGuardian
            // makes this test fail.
            Field field = DimensionalGuardian.class.getDeclaredField("boss");
            field.setAccessible(true);
            ServerBossEvent boss = (ServerBossEvent) field.get(guardian);
            assertTrue(boss.m_8324_().contains(player), "the nearby player sees the boss bar");
            player.m_5706_(guardian);
            host.tick(1);
            assertTrue(guardian.m_21223_() < guardian.m_21233_(), "the player's hit damages the guardian");
            guardian.m_146870_();
        }
        finally
        {
            player.m_143403_(mode);
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    @Test
    void strayGuardianVanishesWhileSummonedOneStays()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        level.m_8055_(new net.minecraft.core.BlockPos(15300, 80, 15300));
        DimensionalGuardian stray = ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(level);
        stray.m_6034_(15300.5, 80, 15300.5);
        level.m_7967_(stray);
        // a summon loads the new entity from its (here empty) tag: no origin yet, so it counts as command spawned
        DimensionalGuardian summoned = ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(level);
        summoned.m_20258_(new CompoundTag());
        summoned.m_6034_(15310.5, 80, 15300.5);
        level.m_7967_(summoned);
        try
        {
            host.tick(1);
            assertTrue(stray.m_213877_(), "a guardian with neither breach nor command is discarded");
            assertFalse(summoned.m_213877_());
            // The origin is compared with the packed long of the guardian's own block position,
            // showing it is taken where the summoned guardian stands.
            assertEquals(summoned.m_20183_().m_121878_(), summoned.m_20240_(new CompoundTag()).m_128454_("GuardianOrigin"), "takes its origin where it stands");
        }
        finally
        {
            summoned.m_146870_();
        }
    }
}
