// Stand-in for Minecraft's net.minecraft.world.level.LevelReader, written from chaosmod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter
{
    /** Chunk at chunk coordinates (made on first touch). */
    ChunkAccess m_6325_(int chunkX, int chunkZ);

    boolean m_7232_(int chunkX, int chunkZ);

    boolean m_5776_();

    int m_7445_();

    /** Light value of a layer at a position (0..15). */
    int m_45517_(LightLayer layer, BlockPos pos);

    int m_6924_(Heightmap.Types type, int x, int z);

    default ChunkAccess getChunk(int chunkX, int chunkZ) { return m_6325_(chunkX, chunkZ); }
    default boolean hasChunk(int chunkX, int chunkZ) { return m_7232_(chunkX, chunkZ); }
    default boolean isClientSide() { return m_5776_(); }
    default int getSkyDarken() { return m_7445_(); }
    default int getBrightness(LightLayer layer, BlockPos pos) { return m_45517_(layer, pos); }
    default int getHeight(Heightmap.Types type, int x, int z) { return m_6924_(type, x, z); }

    default ChunkAccess getChunk(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    default ChunkAccess m_46865_(BlockPos pos) { return getChunk(pos); }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos)
    {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return getHeightmapPos(type, pos); }

    default boolean isEmptyBlock(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    default boolean m_46859_(BlockPos pos) { return isEmptyBlock(pos); }

    default boolean hasChunkAt(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    default boolean m_46805_(BlockPos pos) { return hasChunkAt(pos); }

    default boolean hasChunkAt(int x, int z) { return m_7232_(x >> 4, z >> 4); }
    default boolean m_151577_(int x, int z) { return hasChunkAt(x, z); }

    /** Sky light minus the darkening of the sky, and block light: the larger. */
    default int getRawBrightness(BlockPos pos, int skyDarken)
    {
        int sky = m_45517_(LightLayer.SKY, pos) - skyDarken;
        int block = m_45517_(LightLayer.BLOCK, pos);
        return Math.max(0, Math.max(sky, block));
    }
    default int m_45524_(BlockPos pos, int skyDarken) { return getRawBrightness(pos, skyDarken); }

    /**
     * Minecraft answers 15 when x or z lies outside ±30,000,000; this stub reads the light at
     * every position.
     */
    default int getMaxLocalRawBrightness(BlockPos pos) { return getRawBrightness(pos, m_7445_()); }
    default int m_46803_(BlockPos pos) { return getMaxLocalRawBrightness(pos); }

    default boolean canSeeSky(BlockPos pos) { return m_45517_(LightLayer.SKY, pos) >= 15; }
    default boolean m_45527_(BlockPos pos) { return canSeeSky(pos); }

    /**
     * Minecraft leaves registryAccess abstract for each level; here any implementor that does not
     * override it gets RegistryAccess.standin().
     */
    default net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.standin(); }
    default net.minecraft.core.RegistryAccess m_9598_() { return registryAccess(); }

    default boolean hasChunksAt(BlockPos from, BlockPos to)
    {
        // Corners are sorted here; Minecraft takes from as the low corner and to as the high one,
        // so a reversed pair checks no chunk there.
        int x0 = Math.min(from.getX(), to.getX()) >> 4, x1 = Math.max(from.getX(), to.getX()) >> 4;
        int z0 = Math.min(from.getZ(), to.getZ()) >> 4, z1 = Math.max(from.getZ(), to.getZ()) >> 4;
        if (Math.max(from.getY(), to.getY()) < m_141937_() || Math.min(from.getY(), to.getY()) >= getMaxBuildHeight()) return false;
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                if (!m_7232_(x, z)) return false;
        return true;
    }
    default boolean m_46832_(BlockPos from, BlockPos to) { return hasChunksAt(from, to); }
}
