// Stand-in for Forge's net.minecraftforge.event.server.ServerStartingEvent, written from chaosmod's calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted on the Forge bus after levels and configs are loaded, before the first tick. */
public class ServerStartingEvent extends ServerLifecycleEvent
{
    public ServerStartingEvent(MinecraftServer server)
    {
        super(server);
    }
}
