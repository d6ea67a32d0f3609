// Stand-in for Minecraft's net.minecraft.network.Connection, written from chaosmod's calls.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraftforge.network.Loopback;

/**
 * A player's connection (a netty handler, so tests can put it on an EmbeddedChannel). Packets
 * sent through it are kept in order for the receiving side to read ({@link #sentPackets()}); on the
 * integrated client's connection, block entity data also reaches the client level.
 */
public class Connection extends SimpleChannelInboundHandler<Packet<?>>
{
    private final PacketFlow receiving;
    private final List<Packet<?>> sent = new ArrayList<>();
    private Channel channel;
    private ConnectionProtocol protocol = ConnectionProtocol.HANDSHAKING;

    public Connection(PacketFlow receiving)
    {
        this.receiving = receiving;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception
    {
        super.channelActive(ctx);
        channel = ctx.channel();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet<?> packet)
    {
        // Nothing reads packets from the wire in the loopback host.
    }

    /** setProtocol. */
    public void m_129498_(ConnectionProtocol protocol)
    {
        this.protocol = protocol;
    }

    public ConnectionProtocol protocol()
    {
        return protocol;
    }

    public Channel channel()
    {
        return channel;
    }

    /** send: keeps the packet for the receiving side; the integrated client handles block entity data at once. */
    public synchronized void m_129512_(Packet<?> packet)
    {
        sent.add(packet);
        if (sent.size() > 4096) sent.remove(0);
        Loopback.ClientEnd client = Loopback.client();
        Minecraft mc = Minecraft.m_91087_();
        if (packet instanceof ClientboundBlockEntityDataPacket data && client != null && client.serverPlayer().f_8906_.f_9742_ == this
                && mc != null && mc.f_91073_ != null)
        {
            client.runOnClient(() -> mc.f_91073_.hostBlockEntityData(this, data));
        }
    }

    public void send(Packet<?> packet)
    {
        m_129512_(packet);
    }

    /** Host-internal: packets sent so far (oldest first, at most the last 4096). */
    public synchronized List<Packet<?>> sentPackets()
    {
        return new ArrayList<>(sent);
    }
}
