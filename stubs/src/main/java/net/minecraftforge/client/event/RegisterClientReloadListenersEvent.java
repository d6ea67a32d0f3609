// Stand-in for Forge's net.minecraftforge.client.event.RegisterClientReloadListenersEvent, written from chaosmod's calls.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent
{
    private final List<PreparableReloadListener> listeners;

    public RegisterClientReloadListenersEvent(List<PreparableReloadListener> listeners)
    {
        this.listeners = listeners;
    }

    public void registerReloadListener(PreparableReloadListener listener)
    {
        listeners.add(listener);
    }
}
