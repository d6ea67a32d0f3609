// Stand-in for Forge's net.minecraftforge.fml.event.IModBusEvent, written from chaosmod's calls.
package net.minecraftforge.fml.event;

/** Marks events posted on the mod event bus. */
public interface IModBusEvent
{
}
