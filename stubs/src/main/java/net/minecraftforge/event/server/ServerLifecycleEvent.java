// Stand-in for Forge's net.minecraftforge.event.server.ServerLifecycleEvent, written from chaosmod's calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** Base of the server start/stop events posted on the Forge bus. */
public class ServerLifecycleEvent extends Event
{
    protected final MinecraftServer server;

    public ServerLifecycleEvent(MinecraftServer server)
    {
        this.server = server;
    }

    public MinecraftServer getServer()
    {
        return server;
    }
}
