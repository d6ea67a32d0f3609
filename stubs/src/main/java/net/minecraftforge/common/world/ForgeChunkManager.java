// Stand-in for Forge's net.minecraftforge.common.world.ForgeChunkManager, written from chaosmod's calls.
package net.minecraftforge.common.world;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Mod chunk tickets: each mod forces chunks for an owner (a block position); forced chunks are
 * loaded and never unloaded. When the level is loaded again the mod's validation callback sees
 * its saved tickets and may remove them.
 */
public final class ForgeChunkManager
{
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new ConcurrentHashMap<>();
    /** level -> mod id -> owner -> tickets. */
    private static final Map<ServerLevel, Map<String, Map<BlockPos, Tickets>>> TICKETS = new WeakHashMap<>();

    private ForgeChunkManager() {}

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback)
    {
        CALLBACKS.put(modId, callback);
    }

    /** Adds or removes a ticket of the owner for the chunk; true when the ticket set changed. */
    public static synchronized boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking)
    {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        Map<BlockPos, Tickets> byOwner = TICKETS.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(modId, m -> new HashMap<>());
        BlockPos ownerKey = owner.immutable();
        if (add)
        {
            Tickets t = byOwner.computeIfAbsent(ownerKey, o -> new Tickets());
            boolean changed = (ticking ? t.ticking : t.normal).add(key);
            // A ticking ticket loads the chunks around it like a vanilla forced chunk; a plain one only its own.
            level.standinLoadAround(chunkX, chunkZ, ticking ? 2 : 0);
            return changed;
        }
        Tickets t = byOwner.get(ownerKey);
        if (t == null) return false;
        boolean changed = (ticking ? t.ticking : t.normal).remove(key);
        if (t.isEmpty()) byOwner.remove(ownerKey);
        return changed;
    }

    /** Host: whether any mod ticket forces the chunk. */
    public static synchronized boolean standinIsForced(ServerLevel level, long chunk)
    {
        Map<String, Map<BlockPos, Tickets>> mods = TICKETS.get(level);
        if (mods == null) return false;
        for (Map<BlockPos, Tickets> owners : mods.values())
            for (Tickets t : owners.values())
                if (t.normal.contains(chunk) || t.ticking.contains(chunk)) return true;
        return false;
    }

    /**
     * Host: runs each mod's validation callback over its tickets in the level, as Forge does when a
     * level with saved tickets loads.
     */
    public static void standinValidate(ServerLevel level)
    {
        Map<String, Map<BlockPos, Tickets>> mods;
        synchronized (ForgeChunkManager.class)
        {
            mods = TICKETS.get(level);
        }
        if (mods == null) return;
        for (Map.Entry<String, LoadingValidationCallback> e : CALLBACKS.entrySet())
        {
            Map<BlockPos, Tickets> owners = mods.get(e.getKey());
            if (owners == null || owners.isEmpty()) continue;
            e.getValue().validateTickets(level, new TicketHelper(level, e.getKey(), owners));
        }
    }

    /**
     * Host: called when a server level is made. Tickets saved with the level (data "forge_chunks")
     * are read back, each mod's callback validates them, and the chunks still forced are loaded.
     */
    public static void standinLoadTickets(ServerLevel level)
    {
        TicketData data = level.getDataStorage().get(TicketData::load, TicketData.NAME);
        if (data != null)
        {
            synchronized (ForgeChunkManager.class)
            {
                TICKETS.put(level, data.tickets);
            }
            standinValidate(level);
        }
        synchronized (ForgeChunkManager.class)
        {
            Map<String, Map<BlockPos, Tickets>> mods = TICKETS.computeIfAbsent(level, l -> new HashMap<>());
            TicketData saved = new TicketData(mods);
            level.getDataStorage().set(TicketData.NAME, saved);
            saved.setDirty();
            for (Map<BlockPos, Tickets> owners : mods.values())
                for (Tickets t : owners.values())
                {
                    for (long c : t.normal) level.standinLoadAround(ChunkPos.getX(c), ChunkPos.getZ(c), 0);
                    for (long c : t.ticking) level.standinLoadAround(ChunkPos.getX(c), ChunkPos.getZ(c), 2);
                }
        }
    }

    /** The tickets of a level as saved data (mod id -> owner -> chunk lists). */
    private static final class TicketData extends net.minecraft.world.level.saveddata.SavedData
    {
        static final String NAME = "forge_chunks";
        final Map<String, Map<BlockPos, Tickets>> tickets;

        TicketData(Map<String, Map<BlockPos, Tickets>> tickets)
        {
            this.tickets = tickets;
        }

        static TicketData load(net.minecraft.nbt.CompoundTag tag)
        {
            Map<String, Map<BlockPos, Tickets>> mods = new HashMap<>();
            for (String mod : tag.m_128431_())
            {
                Map<BlockPos, Tickets> owners = new HashMap<>();
                net.minecraft.nbt.ListTag list = tag.getList(mod, 10);
                for (int i = 0; i < list.size(); i++)
                {
                    net.minecraft.nbt.CompoundTag o = list.getCompound(i);
                    Tickets t = new Tickets();
                    for (long c : o.getLongArray("Normal")) t.normal.add(c);
                    for (long c : o.getLongArray("Ticking")) t.ticking.add(c);
                    owners.put(BlockPos.of(o.getLong("Owner")), t);
                }
                mods.put(mod, owners);
            }
            return new TicketData(mods);
        }

        @Override
        public net.minecraft.nbt.CompoundTag m_7176_(net.minecraft.nbt.CompoundTag tag)
        {
            synchronized (ForgeChunkManager.class)
            {
                for (Map.Entry<String, Map<BlockPos, Tickets>> mod : tickets.entrySet())
                {
                    net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
                    for (Map.Entry<BlockPos, Tickets> o : mod.getValue().entrySet())
                    {
                        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
                        t.putLong("Owner", o.getKey().asLong());
                        t.putLongArray("Normal", o.getValue().normal.toLongArray());
                        t.putLongArray("Ticking", o.getValue().ticking.toLongArray());
                        list.add(t);
                    }
                    tag.put(mod.getKey(), list);
                }
            }
            setDirty();
            return tag;
        }
    }

    /** Tickets of one owner: chunks forced without and with ticking. */
    public static final class Tickets
    {
        public final LongSet normal = new LongOpenHashSet();
        public final LongSet ticking = new LongOpenHashSet();

        boolean isEmpty() { return normal.isEmpty() && ticking.isEmpty(); }
    }

    @FunctionalInterface
    public interface LoadingValidationCallback
    {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    /** The tickets a mod has in a level, given to its validation callback. */
    public static final class TicketHelper
    {
        private final ServerLevel level;
        private final String modId;
        private final Map<BlockPos, Tickets> owners;

        TicketHelper(ServerLevel level, String modId, Map<BlockPos, Tickets> owners)
        {
            this.level = level;
            this.modId = modId;
            this.owners = owners;
        }

        /** The owners with their tickets (a snapshot: removing through the helper is safe while iterating). */
        public Map<BlockPos, Tickets> getBlockTickets() { return new HashMap<>(owners); }

        public void removeAllTickets(BlockPos owner)
        {
            synchronized (ForgeChunkManager.class)
            {
                owners.remove(owner);
            }
        }

        public void removeTicket(BlockPos owner, long chunk, boolean ticking)
        {
            synchronized (ForgeChunkManager.class)
            {
                Tickets t = owners.get(owner);
                if (t == null) return;
                (ticking ? t.ticking : t.normal).remove(chunk);
                if (t.isEmpty()) owners.remove(owner);
            }
        }
    }
}
