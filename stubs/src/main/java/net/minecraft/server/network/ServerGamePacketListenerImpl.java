// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl, written from chaosmod's calls.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of one player's connection. */
public class ServerGamePacketListenerImpl
{
    public final Connection f_9742_;
    public ServerPlayer f_9743_;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player)
    {
        this.server = server;
        this.f_9742_ = connection;
        this.f_9743_ = player;
        // Minecraft also registers this as the connection's listener; the stub only links the
        // player back.
        player.f_8906_ = this;
    }

    /** send. */
    public void m_9829_(Packet<?> packet)
    {
        f_9742_.m_129512_(packet);
    }

    public void send(Packet<?> packet)
    {
        m_9829_(packet);
    }

    public MinecraftServer server()
    {
        return server;
    }
}
