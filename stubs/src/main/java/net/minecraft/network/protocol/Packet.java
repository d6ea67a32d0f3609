// Stand-in for Minecraft's net.minecraft.network.protocol.Packet, written from chaosmod's calls.
package net.minecraft.network.protocol;

/** A game packet handled by a listener of type T on the receiving side. */
public interface Packet<T>
{
}
