// Stand-in for Forge's net.minecraftforge.eventbus.api.EventPriority, written from chaosmod's calls.
package net.minecraftforge.eventbus.api;

/** Listener order on a bus: HIGHEST runs first. */
public enum EventPriority
{
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
