// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource, written from chaosmod's calls.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * The chunks of one level, made on first touch. Server and client chunk sources share this
 * store; the server one also fills new chunks from the level's generator.
 */
public class ChunkSource implements AutoCloseable
{
    protected final Level level;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ChunkSource(Level level)
    {
        this.level = level;
    }

    public Level getLevel() { return level; }

    /** The chunk, made (and for the server, generated) on first touch; reloaded when unloaded. */
    public LevelChunk getChunk(int x, int z, boolean load)
    {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk;
        synchronized (chunks)
        {
            chunk = chunks.get(key);
        }
        if (chunk != null)
        {
            if (!chunk.standinLoaded())
            {
                if (!load) return null;
                chunk.standinReload();
                MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
            }
            return chunk;
        }
        if (!load) return null;
        chunk = new LevelChunk(level, new ChunkPos(x, z));
        synchronized (chunks)
        {
            chunks.put(key, chunk);
        }
        boolean generated = fillNewChunk(chunk);
        chunk.setUnsaved(false);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, generated));
        return chunk;
    }

    /** Fills a chunk made for the first time; returns whether it was newly generated. */
    protected boolean fillNewChunk(LevelChunk chunk) { return false; }

    /** The chunk if it is loaded now, else null (never makes one). */
    @Nullable
    public LevelChunk getChunkNow(int x, int z)
    {
        LevelChunk c;
        synchronized (chunks)
        {
            c = chunks.get(ChunkPos.asLong(x, z));
        }
        return c != null && c.standinLoaded() ? c : null;
    }
    /**
     * SRG name of getChunkNow. Generic so that chaosmod's callers compile both ways they use it:
     * assigned to a LevelChunk, and tested with instanceof LevelChunk (always a LevelChunk or null).
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <C extends ChunkAccess> C m_7131_(int x, int z) { return (C) getChunkNow(x, z); }

    /**
     * Whether the chunk is loaded: made (by a read or write in it, or by forcing) and not
     * unloaded since. A check never loads the chunk.
     */
    public boolean hasChunk(int x, int z)
    {
        LevelChunk c;
        synchronized (chunks)
        {
            c = chunks.get(ChunkPos.asLong(x, z));
        }
        return c != null && c.standinLoaded();
    }

    /** Host: unloads a chunk (posts ChunkEvent.Unload); it reloads on next touch. */
    public void standinUnload(int x, int z)
    {
        LevelChunk c;
        synchronized (chunks)
        {
            c = chunks.get(ChunkPos.asLong(x, z));
        }
        if (c == null || !c.standinLoaded()) return;
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(c));
        c.standinUnload();
    }

    /** Host: every loaded chunk (a copy). */
    public java.util.List<LevelChunk> standinLoadedChunks()
    {
        synchronized (chunks)
        {
            return chunks.values().stream().filter(LevelChunk::standinLoaded).toList();
        }
    }

    public int getLoadedChunksCount() { return standinLoadedChunks().size(); }

    public LevelLightEngine getLightEngine() { return lightEngine; }
    public LevelLightEngine m_7827_() { return getLightEngine(); }

    @Override
    public void close() {}
}
