// Stand-in for Forge's net.minecraftforge.event.TagsUpdatedEvent, written from chaosmod's calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus after tags were (re)loaded on the server or received by a client. */
public class TagsUpdatedEvent extends Event
{
    private final UpdateCause cause;

    public TagsUpdatedEvent(UpdateCause cause)
    {
        this.cause = cause;
    }

    public UpdateCause getUpdateCause()
    {
        return cause;
    }

    public enum UpdateCause
    {
        SERVER_DATA_LOAD,
        CLIENT_PACKET_RECEIVED
    }
}
