// Stand-in for Minecraft's net.minecraft.network.ConnectionProtocol, written from chaosmod's calls.
package net.minecraft.network;

/** The protocol phase of a connection. */
public enum ConnectionProtocol
{
    HANDSHAKING,
    PLAY,
    STATUS,
    LOGIN
}
