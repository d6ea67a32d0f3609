// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel, written from chaosmod's calls.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.Loopback;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A message channel over the host's loopback network: each message is encoded to a
 * FriendlyByteBuf with its encoder and decoded with its decoder on the receiving side before the
 * handler runs with a {@link NetworkEvent.Context}.
 */
public class SimpleChannel
{
    private final ResourceLocation name;
    private final String version;
    private final Map<Class<?>, Registration<?>> byClass = new LinkedHashMap<>();
    private final Map<Integer, Registration<?>> byId = new LinkedHashMap<>();
    private long delivered;
    private long dropped;

    public SimpleChannel(ResourceLocation name, String version)
    {
        this.name = name;
        this.version = version;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction)
    {
        return new MessageBuilder<>(this, type, id, direction);
    }
    private synchronized void add(Registration<?> reg)
    {
        if (byId.containsKey(reg.id)) throw new IllegalArgumentException("Message id " + reg.id + " is used twice on " + name);
        if (byClass.containsKey(reg.type)) throw new IllegalArgumentException("Message " + reg.type.getName() + " is registered twice on " + name);
        byId.put(reg.id, reg);
        byClass.put(reg.type, reg);
    }

    /** Client to server: runs the handler on the server with the client's player as sender. */
    public <M> void sendToServer(M message)
    {
        ServerPlayer sender = Loopback.clientPlayer();
        // Unlike Forge, which sends the packet over the client's connection, this stub encodes,
        // decodes and runs the handler at once on the calling thread, with the loopback client's
        // player as sender.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, Runnable::run);
    }

    /** Server to client(s): runs the handler on the client of each target player that has one. */
    public <M> void send(PacketDistributor.PacketTarget target, M message)
    {
        Loopback.ClientEnd client = Loopback.client();
        List<ServerPlayer> players = target.players();
        boolean sent = false;
        for (ServerPlayer p : players)
        {
            // Only the first listed player that is the loopback client's player gets the message,
            // where Forge sends to each target's connection; every other target is only encoded
            // and counted in dropped.
            if (client != null && client.serverPlayer() == p && !sent)
            {
                sent = true;
                deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, client::runOnClient);
            }
            else
            {
                // No client behind this player (dedicated server, fake or test player): encoded, not delivered.
                encode(message);
                dropped++;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> Registration<M> registration(M message)
    {
        Registration<M> reg;
        synchronized (this)
        {
            reg = (Registration<M>) byClass.get(message.getClass());
        }
        if (reg == null) throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on channel " + name);
        return reg;
    }

    private <M> FriendlyByteBuf encode(M message)
    {
        Registration<M> reg = registration(message);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(reg.id);
        if (reg.encoder != null) reg.encoder.accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender, java.util.function.Consumer<Runnable> executor)
    {
        FriendlyByteBuf buf = encode(message);
        try
        {
            int id = buf.m_130242_();
            Registration<M> reg;
            synchronized (this)
            {
                reg = (Registration<M>) byId.get(id);
            }
            if (reg.direction != null && reg.direction != direction)
            {
                System.err.println("[" + name + "] dropped " + reg.type.getSimpleName() + ": registered for " + reg.direction + ", sent " + direction);
                dropped++;
                return;
            }
            if (reg.decoder == null) throw new IllegalStateException("Message " + reg.type.getName() + " has no decoder");
            M decoded = reg.decoder.apply(buf);
            NetworkEvent.Context context = new NetworkEvent.Context(direction, sender, null);
            delivered++;
            if (reg.consumer != null) executor.accept(() -> reg.consumer.accept(decoded, () -> context));
        }
        finally
        {
            buf.release();
        }
    }

    /** Host-internal: messages handled on a receiving side so far. */
    public synchronized long deliveredCount()
    {
        return delivered;
    }

    /** Host-internal: server-to-client messages that had no client to go to. */
    public synchronized long droppedCount()
    {
        return dropped;
    }

    private static final class Registration<M>
    {
        final Class<M> type;
        final int id;
        final NetworkDirection direction;
        final BiConsumer<M, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, M> decoder;
        final BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        Registration(Class<M> type, int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                     Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer)
        {
            this.type = type;
            this.id = id;
            this.direction = direction;
            this.encoder = encoder;
            this.decoder = decoder;
            this.consumer = consumer;
        }
    }

    public static class MessageBuilder<M>
    {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction)
        {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder)
        {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder)
        {
            this.decoder = decoder;
            return this;
        }

        /** Handler run on the receiving side's main thread. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler)
        {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add()
        {
            channel.add(new Registration<>(type, id, direction, encoder, decoder, consumer));
        }
    }
}
