// Stand-in for Forge's net.minecraftforge.event.level.ChunkDataEvent, written from chaosmod's calls.
package net.minecraftforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

/** A chunk's saved data: Save when it is written, Load when it is read back. */
public class ChunkDataEvent extends ChunkEvent
{
    private final CompoundTag data;

    public ChunkDataEvent(ChunkAccess chunk, CompoundTag data)
    {
        super(chunk);
        this.data = data;
    }

    public ChunkDataEvent(ChunkAccess chunk, LevelAccessor level, CompoundTag data)
    {
        super(chunk, level);
        this.data = data;
    }

    public CompoundTag getData() { return data; }

    public static class Load extends ChunkDataEvent
    {
        public Load(ChunkAccess chunk, CompoundTag data)
        {
            super(chunk, data);
        }
    }

    public static class Save extends ChunkDataEvent
    {
        public Save(ChunkAccess chunk, LevelAccessor level, CompoundTag data)
        {
            super(chunk, level, data);
        }
    }
}
