// Stand-in host part for Forge's network connection between the integrated client and the server, written from chaosmod's calls.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

/**
 * Host-internal: the one integrated client of the loopback network (client and server in one JVM).
 * The client side attaches itself when its player joins; server-to-client messages for that
 * player run on it, client-to-server messages carry that player as sender.
 */
public final class Loopback
{
    /** The client end as the network sees it. */
    public interface ClientEnd
    {
        /** The server-side player of this client. */
        ServerPlayer serverPlayer();

        /** Runs work on the client's main thread (in the host: immediately, on the calling thread). */
        void runOnClient(Runnable work);
    }

    private static volatile ClientEnd client;

    private Loopback()
    {
    }

    public static void attachClient(ClientEnd end)
    {
        client = end;
    }

    public static void detachClient()
    {
        client = null;
    }

    public static ClientEnd client()
    {
        return client;
    }

    /** The attached client's server-side player, or null. */
    public static ServerPlayer clientPlayer()
    {
        ClientEnd c = client;
        return c == null ? null : c.serverPlayer();
    }
}
