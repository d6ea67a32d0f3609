/*
 * Moves the live player into the rift dimension and back, checking after each trip that the
 * client's synced reality data and the fog colour of a rendered frame follow it. In the rift the
 * fog must differ from (0.7, 0.8, 1.0) in at least one channel; at home the reality id reads -1
 * and the fog is exactly that triple.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.soltatra.chaosmod.client.reality.CurrentRealityClientData;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** In the rift dimension the client tints its fog for the synced reality; back home the fog is vanilla again. */
class RealityFogTest
{
    @Test
    void realityFogFollowsTheSyncedReality()
    {
        Host host = Host.start(true);
        ServerPlayer player = LivePlayer.of(host);
        ServerLevel home = host.overworld();
        // The home position is saved so the player can be returned; the finally block does that
        // only if an assertion left it in another level.
        Vec3 back = player.m_20182_();
        ServerLevel rift = host.level(ModDimensions.RIFT_REALITIES_LEVEL_KEY);
        try
        {
            player.m_8999_(rift, 11600.5, 120, 600.5, 0, 0);
            // Two ticks let the server send the reality sync before the client data is read.
            host.tick(2);
            assertTrue(CurrentRealityClientData.isInReality(), "the server synced the reality");
            // One frame is rendered so fogColor reflects the current reality state.
            ClientBoot.renderLevel(1);
            float[] tinted = ClientBoot.fogColor();
            // Passes if any one channel differs from the home triple.
            assertTrue(tinted[0] != 0.7F || tinted[1] != 0.8F || tinted[2] != 1.0F, "the reality tints the fog");
            player.m_8999_(home, back.f_82479_, back.f_82480_, back.f_82481_, 0, 0);
            host.tick(2);
            assertEquals(-1, CurrentRealityClientData.getRealityId());
            ClientBoot.renderLevel(1);
            assertArrayEquals(new float[]{0.7F, 0.8F, 1.0F}, ClientBoot.fogColor());
        }
        finally
        {
            if (player.m_9236_() != home) player.m_8999_(home, back.f_82479_, back.f_82480_, back.f_82481_, 0, 0);
        }
    }
}
