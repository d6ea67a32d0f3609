// Stand-in for Minecraft's net.minecraft.network.protocol.PacketFlow, written from chaosmod's calls.
package net.minecraft.network.protocol;

/** The direction packets received on a connection travel. */
public enum PacketFlow
{
    SERVERBOUND,
    CLIENTBOUND
}
