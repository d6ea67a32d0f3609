// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppedEvent, written from chaosmod's calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted on the Forge bus after the server stopped. */
public class ServerStoppedEvent extends ServerLifecycleEvent
{
    public ServerStoppedEvent(MinecraftServer server)
    {
        super(server);
    }
}
