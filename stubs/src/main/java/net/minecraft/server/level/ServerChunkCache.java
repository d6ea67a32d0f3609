// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache, written from chaosmod's calls.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The server's chunk source: a chunk made for the first time is stored first, then filled by the
 * level's generator (or, for an overworld without one, a flat floor up to y 63).
 */
public class ServerChunkCache extends ChunkSource
{
    @Nullable private final ChunkGenerator generator;
    private final boolean flatFloor;

    public ServerChunkCache(ServerLevel level, @Nullable ChunkGenerator generator, boolean flatFloor)
    {
        super(level);
        this.generator = generator;
        this.flatFloor = flatFloor;
    }

    @Nullable
    public ChunkGenerator getGenerator() { return generator; }

    /** A chunk asked for; one made by a neighbour's features gets its own features now (see ChunkGenerator). */
    @Override
    public LevelChunk getChunk(int x, int z, boolean load)
    {
        LevelChunk chunk = super.getChunk(x, z, load);
        if (chunk != null && generator != null)
        {
            generator.standinRequested((ServerLevel) level, chunk);
        }
        return chunk;
    }

    @Override
    protected boolean fillNewChunk(LevelChunk chunk)
    {
        if (generator != null)
        {
            generator.standinGenerate((ServerLevel) level, chunk);
            return true;
        }
        if (flatFloor)
        {
            int minY = level.getMinBuildHeight();
            BlockState[] layers = new BlockState[63 - minY + 1];
            for (int y = minY; y <= 63; y++)
            {
                layers[y - minY] = y == minY ? Blocks.BEDROCK.defaultBlockState()
                    : y < 60 ? Blocks.STONE.defaultBlockState()
                    : y < 63 ? Blocks.DIRT.defaultBlockState()
                    : Blocks.GRASS_BLOCK.defaultBlockState();
            }
            chunk.standinFillLayers(layers);
            return true;
        }
        return false;
    }
}
