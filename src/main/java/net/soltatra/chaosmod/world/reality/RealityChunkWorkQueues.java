/*
 * Lazily creates one RealityChunkWorkQueue per dimension key in a static map held only in memory.
 * get never returns null.
 */
package net.soltatra.chaosmod.world.reality;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class RealityChunkWorkQueues {

    private static final Map<ResourceKey<Level>, RealityChunkWorkQueue> QUEUES = new HashMap<>();

    private RealityChunkWorkQueues() {
    }

    public static RealityChunkWorkQueue get(ResourceKey<Level> dimension) {
        return QUEUES.computeIfAbsent(dimension, key -> new RealityChunkWorkQueue());
    }
}
