// Stand-in for Minecraft's net.minecraft.server.players.PlayerList, written from chaosmod's calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players logged in to the server. */
public class PlayerList
{
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server)
    {
        this.server = server;
    }

    /**
     * placeNewPlayer: connects the player (its f_8906_ listener on the connection), adds it to its
     * level and the list, posts PlayerLoggedInEvent and a datapack sync for it.
     */
    public void m_11261_(Connection connection, ServerPlayer player)
    {
        new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        player.m_284548_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void placeNewPlayer(Connection connection, ServerPlayer player)
    {
        m_11261_(connection, player);
    }

    /** remove: posts PlayerLoggedOutEvent, takes the player out of its level and the list. */
    public void m_11286_(ServerPlayer player)
    {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().m_143261_(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public void remove(ServerPlayer player)
    {
        m_11286_(player);
    }

    /**
     * respawn: a fresh ServerPlayer in the respawn dimension (else the overworld) takes over the old
     * one's connection and list place, copies it (m_9015_), stands at the respawn point (else the
     * level spawn); then PlayerEvent.Clone and PlayerEvent.PlayerRespawnEvent are posted.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything)
    {
        ServerLevel target = old.m_8963_() == null ? null : server.m_129880_(old.m_8963_());
        BlockPos spawn = target == null ? null : old.m_8961_();
        if (target == null) target = server.m_129783_();
        if (spawn == null) spawn = target.m_220360_();
        ServerPlayer fresh = new ServerPlayer(server, target, old.m_36316_());
        fresh.m_9015_(old, keepEverything);
        ServerGamePacketListenerImpl listener = old.f_8906_;
        if (listener != null)
        {
            listener.f_9743_ = fresh;
            fresh.f_8906_ = listener;
        }
        fresh.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        if (old.m_9236_() instanceof ServerLevel oldLevel && !old.m_213877_()) oldLevel.m_143261_(old, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        target.m_8834_(fresh);
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, fresh);
        else players.add(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything)
    {
        return m_11236_(old, keepEverything);
    }

    /** getPlayer by UUID, or null. */
    public ServerPlayer m_11259_(UUID id)
    {
        for (ServerPlayer p : players)
        {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    public ServerPlayer getPlayer(UUID id)
    {
        return m_11259_(id);
    }

    /** getPlayers. */
    public List<ServerPlayer> m_11314_()
    {
        return new ArrayList<>(players);
    }

    public List<ServerPlayer> getPlayers()
    {
        return m_11314_();
    }

    /** sendPlayerPermissionLevel: resends the command tree the player may use (nothing to send in the host). */
    public void m_11289_(ServerPlayer player)
    {
    }

    public MinecraftServer getServer()
    {
        return server;
    }
}
