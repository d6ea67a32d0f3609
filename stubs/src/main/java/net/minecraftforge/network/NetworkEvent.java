// Stand-in for Forge's net.minecraftforge.network.NetworkEvent, written from chaosmod's calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Network events; {@link Context} is what a message handler receives. */
public class NetworkEvent extends Event
{
    /** The receiving side's view of one delivered message. */
    public static class Context
    {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Connection connection;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender, Connection connection)
        {
            this.direction = direction;
            this.sender = sender;
            this.connection = connection;
        }

        public NetworkDirection getDirection()
        {
            return direction;
        }

        /** The player who sent a client-to-server message; null for server-to-client messages. */
        public ServerPlayer getSender()
        {
            return sender;
        }

        public Connection getNetworkManager()
        {
            return connection;
        }

        /** Runs the work on the receiving side's main thread (the host delivers on it already). */
        public CompletableFuture<Void> enqueueWork(Runnable runnable)
        {
            try
            {
                runnable.run();
                return CompletableFuture.completedFuture(null);
            }
            catch (RuntimeException | Error e)
            {
                CompletableFuture<Void> failed = new CompletableFuture<>();
                failed.completeExceptionally(e);
                throw e;
            }
        }

        public void setPacketHandled(boolean packetHandled)
        {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled()
        {
            return packetHandled;
        }
    }
}
