// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent, written from chaosmod's calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar on the server with the players who see it. */
public class ServerBossEvent extends BossEvent
{
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay)
    {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void m_6543_(ServerPlayer player)
    {
        this.players.add(player);
    }

    public void m_6539_(ServerPlayer player)
    {
        this.players.remove(player);
    }

    public void m_7706_()
    {
        this.players.clear();
    }

    public Collection<ServerPlayer> m_8324_()
    {
        return Collections.unmodifiableSet(this.players);
    }
}
