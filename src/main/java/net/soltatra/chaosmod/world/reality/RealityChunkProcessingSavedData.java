/*
 * Persists which chunks have had ore processing and surface processing, as two sets of packed
 * chunk keys. get always loads or creates the single instance in the overworld's data storage,
 * whatever level is passed, so every dimension shares the same two sets. The is methods query a
 * set, and the mark methods add to it and call m_77762_.
 */
package net.soltatra.chaosmod.world.reality;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class RealityChunkProcessingSavedData extends SavedData {

    private static final String DATA_NAME = "chaosmod_reality_chunk_processing";

    /**
     * Each key is the long from ChunkPos.m_45588_, one per chunk.
     */
    private final Set<Long> oreProcessedChunks = new HashSet<>();
    private final Set<Long> surfaceProcessedChunks = new HashSet<>();

    public static RealityChunkProcessingSavedData get(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        ServerLevel overworld = server.m_129880_(Level.f_46428_);

        if (overworld == null) {
            throw new IllegalStateException("Overworld is missing. Cannot load RealityChunkProcessingSavedData.");
        }

        return overworld.m_8895_().m_164861_(
                RealityChunkProcessingSavedData::load,
                RealityChunkProcessingSavedData::new,
                DATA_NAME
        );
    }

    public static RealityChunkProcessingSavedData load(CompoundTag tag) {
        RealityChunkProcessingSavedData data = new RealityChunkProcessingSavedData();

        // Type 4 is the NBT long tag id, and elements of any other type are skipped.
        ListTag oreList = tag.m_128437_("oreProcessedChunks", 4);
        for (int i = 0; i < oreList.size(); i++) {
            Tag element = oreList.get(i);

            if (element instanceof LongTag longTag) {
                data.oreProcessedChunks.add(longTag.m_7046_());
            }
        }

        ListTag surfaceList = tag.m_128437_("surfaceProcessedChunks", 4);
        for (int i = 0; i < surfaceList.size(); i++) {
            Tag element = surfaceList.get(i);

            if (element instanceof LongTag longTag) {
                data.surfaceProcessedChunks.add(longTag.m_7046_());
            }
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag oreList = new ListTag();

        for (Long chunkKey : oreProcessedChunks) {
            oreList.add(LongTag.m_128882_(chunkKey));
        }

        ListTag surfaceList = new ListTag();

        for (Long chunkKey : surfaceProcessedChunks) {
            surfaceList.add(LongTag.m_128882_(chunkKey));
        }

        tag.m_128365_("oreProcessedChunks", oreList);
        tag.m_128365_("surfaceProcessedChunks", surfaceList);

        return tag;
    }

    public boolean isOreProcessed(ChunkPos chunkPos) {
        return oreProcessedChunks.contains(chunkPos.m_45588_());
    }

    public void markOreProcessed(ChunkPos chunkPos) {
        oreProcessedChunks.add(chunkPos.m_45588_());
        // m_77762_ runs on every call, even when the chunk key was already present.
        m_77762_();
    }

    public boolean isSurfaceProcessed(ChunkPos chunkPos) {
        return surfaceProcessedChunks.contains(chunkPos.m_45588_());
    }

    public void markSurfaceProcessed(ChunkPos chunkPos) {
        surfaceProcessedChunks.add(chunkPos.m_45588_());
        m_77762_();
    }
}
