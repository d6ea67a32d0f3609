// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos, written from chaosmod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos
{
    public final int x;
    public final int z;
    /** Same values as x and z (SRG names). */
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z)
    {
        this.x = x;
        this.z = z;
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos)
    {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ChunkPos(long packed)
    {
        this((int) packed, (int) (packed >> 32));
    }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static long m_45589_(int x, int z) { return asLong(x, z); }

    public long toLong() { return asLong(x, z); }
    public long m_45588_() { return toLong(); }

    public static int getX(long packed) { return (int) (packed & 0xFFFFFFFFL); }
    public static int m_45592_(long packed) { return getX(packed); }

    public static int getZ(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); }
    public static int m_45602_(long packed) { return getZ(packed); }

    public int getMinBlockX() { return x << 4; }
    public int m_45604_() { return getMinBlockX(); }

    public int getMinBlockZ() { return z << 4; }
    public int m_45605_() { return getMinBlockZ(); }

    public int getMaxBlockX() { return (x << 4) + 15; }
    public int m_45608_() { return getMaxBlockX(); }

    public int getMaxBlockZ() { return (z << 4) + 15; }
    public int m_45609_() { return getMaxBlockZ(); }

    /**
     * Vanilla's middle block is at offset 8, not 7, for example 8 rather than 7 in chunk 0, and
     * getMiddleBlockPosition follows it.
     */
    public int getMiddleBlockX() { return (x << 4) + 7; }
    public int m_151390_() { return getMiddleBlockX(); }

    public int getMiddleBlockZ() { return (z << 4) + 7; }
    public int m_151393_() { return getMiddleBlockZ(); }

    public BlockPos getWorldPosition() { return new BlockPos(getMinBlockX(), 0, getMinBlockZ()); }

    public BlockPos getBlockAt(int dx, int y, int dz) { return new BlockPos(getMinBlockX() + dx, y, getMinBlockZ() + dz); }

    public BlockPos getMiddleBlockPosition(int y) { return new BlockPos(getMinBlockX() + 7, y, getMinBlockZ() + 7); }

    public int getChessboardDistance(ChunkPos other) { return Math.max(Math.abs(x - other.x), Math.abs(z - other.z)); }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ChunkPos c && c.x == x && c.z == z;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(toLong());
    }

    @Override
    public String toString()
    {
        return "[" + x + ", " + z + "]";
    }
}
