// Stand-in for Forge's net.minecraftforge.event.level.ChunkEvent, written from chaosmod's calls.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

/** Chunk load/unload, posted by the chunk source. */
public class ChunkEvent extends LevelEvent
{
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk)
    {
        super(chunk instanceof LevelChunk lc ? lc.getLevel() : null);
        this.chunk = chunk;
    }

    public ChunkEvent(ChunkAccess chunk, LevelAccessor level)
    {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() { return chunk; }

    public static class Load extends ChunkEvent
    {
        private final boolean newChunk;

        public Load(ChunkAccess chunk, boolean newChunk)
        {
            super(chunk);
            this.newChunk = newChunk;
        }

        /** True when the chunk was generated now rather than loaded again. */
        public boolean isNewChunk() { return newChunk; }
    }

    public static class Unload extends ChunkEvent
    {
        public Unload(ChunkAccess chunk)
        {
            super(chunk);
        }
    }
}
