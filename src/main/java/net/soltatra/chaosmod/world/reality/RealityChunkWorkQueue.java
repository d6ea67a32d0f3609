/*
 * Holds two FIFO queues of chunk positions waiting for ore or surface work. Each queue is paired
 * with a key set, so a chunk is queued at most once per queue until it is polled. Polling removes
 * the key, so the same chunk can be enqueued again later.
 */
package net.soltatra.chaosmod.world.reality;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public class RealityChunkWorkQueue {

    private final Queue<ChunkPos> oreQueue = new ArrayDeque<>();
    private final Set<Long> queuedOreChunks = new HashSet<>();

    private final Queue<ChunkPos> surfaceQueue = new ArrayDeque<>();
    private final Set<Long> queuedSurfaceChunks = new HashSet<>();

    public void enqueueOre(ChunkPos chunkPos) {
        long key = chunkPos.m_45588_();

        // Set.add returns false for a key that is already waiting, so duplicate enqueues are
        // dropped.
        if (queuedOreChunks.add(key)) {
            oreQueue.add(chunkPos);
        }
    }

    public void enqueueSurface(ChunkPos chunkPos) {
        long key = chunkPos.m_45588_();

        if (queuedSurfaceChunks.add(key)) {
            surfaceQueue.add(chunkPos);
        }
    }

    public ChunkPos pollOre() {
        // poll returns null on an empty queue, and the key set is then left untouched.
        ChunkPos pos = oreQueue.poll();

        if (pos != null) {
            queuedOreChunks.remove(pos.m_45588_());
        }

        return pos;
    }

    public ChunkPos pollSurface() {
        ChunkPos pos = surfaceQueue.poll();

        if (pos != null) {
            queuedSurfaceChunks.remove(pos.m_45588_());
        }

        return pos;
    }

    public boolean hasOreWork() {
        return !oreQueue.isEmpty();
    }

    public boolean hasSurfaceWork() {
        return !surfaceQueue.isEmpty();
    }

    public int getTotalQueued() {
        return oreQueue.size() + surfaceQueue.size();
    }
}
