package net.soltatra.chaosmod;

import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** The integrated client's server player; respawned as the death screen does when another test's mob killed it. */
final class LivePlayer
{
    private LivePlayer()
    {
    }

    static ServerPlayer of(Host host)
    {
        ServerPlayer player = host.client().hostServerPlayer();
        return player.m_6084_() ? player : host.server().m_6846_().m_11236_(player, false);
    }
}
