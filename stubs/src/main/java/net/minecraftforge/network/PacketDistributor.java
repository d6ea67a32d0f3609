// Stand-in for Forge's net.minecraftforge.network.PacketDistributor, written from chaosmod's calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;

/** Chooses the players a server-to-client message goes to. */
public class PacketDistributor<T>
{
    /** Players within this many chunks of a chunk or entity track it (the host's view distance). */
    public static final int TRACKING_RANGE_CHUNKS = 10;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((player, dir) -> List.of(player));
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>((chunk, dir) -> trackingChunk(chunk));
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((entity, dir) -> trackingEntity(entity));

    private final BiFunction<T, NetworkDirection, List<ServerPlayer>> resolver;

    private PacketDistributor(BiFunction<T, NetworkDirection, List<ServerPlayer>> resolver)
    {
        this.resolver = resolver;
    }

    public PacketTarget with(Supplier<T> input)
    {
        return new PacketTarget(() -> resolver.apply(input.get(), NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Unlike Forge, which asks the server's chunk map who tracks the chunk or entity, both
     * resolvers here take each server player in the level whose chunk lies within
     * TRACKING_RANGE_CHUNKS on both axes; x = -1 gives chunk -1, since floor and >> 4 round down.
     */
    private static List<ServerPlayer> trackingChunk(LevelChunk chunk)
    {
        List<ServerPlayer> out = new ArrayList<>();
        int cx = chunk.m_7697_().f_45578_;
        int cz = chunk.m_7697_().f_45579_;
        for (Player p : chunk.m_62953_().m_6907_())
        {
            if (!(p instanceof ServerPlayer sp)) continue;
            int px = ((int) Math.floor(sp.m_20185_())) >> 4;
            int pz = ((int) Math.floor(sp.m_20189_())) >> 4;
            if (Math.max(Math.abs(px - cx), Math.abs(pz - cz)) <= TRACKING_RANGE_CHUNKS) out.add(sp);
        }
        return out;
    }

    private static List<ServerPlayer> trackingEntity(Entity entity)
    {
        List<ServerPlayer> out = new ArrayList<>();
        int cx = ((int) Math.floor(entity.m_20185_())) >> 4;
        int cz = ((int) Math.floor(entity.m_20189_())) >> 4;
        for (Player p : entity.m_9236_().m_6907_())
        {
            if (!(p instanceof ServerPlayer sp) || sp == entity) continue;
            int px = ((int) Math.floor(sp.m_20185_())) >> 4;
            int pz = ((int) Math.floor(sp.m_20189_())) >> 4;
            if (Math.max(Math.abs(px - cx), Math.abs(pz - cz)) <= TRACKING_RANGE_CHUNKS) out.add(sp);
        }
        return out;
    }

    /** The resolved recipients of one send. */
    public static class PacketTarget
    {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players)
        {
            this.players = players;
        }

        public List<ServerPlayer> players()
        {
            return players.get();
        }
    }
}
