// Stand-in for Forge's net.minecraftforge.network.NetworkRegistry, written from chaosmod's calls.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/** Named network channels; both sides of the host share one instance of each. */
public class NetworkRegistry
{
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    private NetworkRegistry()
    {
    }

    /** Host-internal: the channel registered under the name, or null. */
    public static SimpleChannel channel(ResourceLocation name)
    {
        return CHANNELS.get(name);
    }

    public static class ChannelBuilder
    {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "1";
        private Predicate<String> clientAccepted = v -> true;
        private Predicate<String> serverAccepted = v -> true;

        private ChannelBuilder(ResourceLocation name)
        {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name)
        {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version)
        {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted)
        {
            this.clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted)
        {
            this.serverAccepted = accepted;
            return this;
        }

        /** Makes the channel; the loopback host is its own client and server, so both version checks run here. */
        public SimpleChannel simpleChannel()
        {
            String v = version.get();
            if (!clientAccepted.test(v) || !serverAccepted.test(v))
            {
                throw new IllegalStateException("Channel " + name + " does not accept its own protocol version " + v);
            }
            SimpleChannel channel = new SimpleChannel(name, v);
            CHANNELS.put(name, channel);
            return channel;
        }
    }
}
