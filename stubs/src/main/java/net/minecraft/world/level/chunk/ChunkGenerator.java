// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator, written from chaosmod's calls.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import standin.Worldgen;

/**
 * Fills chunks of a level. The host calls {@link #standinGenerate} once per chunk when the chunk is first made:
 * noise fill, surface, carvers, then the biomes' features (see CONTRACTS.md).
 */
public abstract class ChunkGenerator
{
    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource)
    {
        this.biomeSource = biomeSource;
    }

    /** codec */
    protected abstract Codec<? extends ChunkGenerator> m_6909_();

    /** fillFromNoise */
    public abstract CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState,
                                                             StructureManager structureManager, ChunkAccess chunk);

    /** buildSurface */
    public abstract void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk);

    /** applyCarvers */
    public abstract void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
                                   StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carving);

    /** spawnOriginalMobs */
    public abstract void m_6929_(WorldGenRegion region);

    /** getGenDepth */
    public abstract int m_6331_();

    /** getSeaLevel */
    public abstract int m_6337_();

    /** getMinY */
    public abstract int m_142062_();

    /** getBaseHeight */
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    /** getBaseColumn */
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState randomState);

    /** addDebugScreenInfo */
    public abstract void m_213600_(List<String> info, RandomState randomState, BlockPos pos);

    /** getBiomeSource */
    public BiomeSource m_62218_()
    {
        return biomeSource;
    }

    public Codec<? extends ChunkGenerator> standinCodec()
    {
        return m_6909_();
    }

    /** applyBiomeDecoration: places the features of the chunk's biomes, step by step. */
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager)
    {
        Worldgen.decorate(level, this, chunk);
    }

    /**
     * Host entry: generate a freshly made chunk of {@code level} (noise on the calling thread, surface, carvers,
     * decoration). Nested requests from features writing into another new chunk fill that chunk without decorating it
     * (until it is asked for, {@link #standinRequested}).
     */
    public void standinGenerate(WorldGenLevel level, ChunkAccess chunk)
    {
        Worldgen.generate(level, this, chunk);
    }

    /** Host entry: a chunk of the level was asked for; one made undecorated during another's decoration is decorated now. */
    public void standinRequested(WorldGenLevel level, ChunkAccess chunk)
    {
        Worldgen.requested(level, this, chunk);
    }
}
