// Stand-in for Forge's net.minecraftforge.event.server.ServerAboutToStartEvent, written from chaosmod's calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted on the Forge bus before the levels are made. */
public class ServerAboutToStartEvent extends ServerLifecycleEvent
{
    public ServerAboutToStartEvent(MinecraftServer server)
    {
        super(server);
    }
}
