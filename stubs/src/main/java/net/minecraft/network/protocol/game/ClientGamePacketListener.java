// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener, written from chaosmod's calls.
package net.minecraft.network.protocol.game;

/** The client's handler of play packets. */
public interface ClientGamePacketListener
{
}
