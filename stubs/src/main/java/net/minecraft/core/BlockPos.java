// Stand-in for Minecraft's net.minecraft.core.BlockPos, written from chaosmod's calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i
{
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final BlockPos f_121853_ = ZERO;
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1L;
    private static final long Y_MASK = (1L << Y_BITS) - 1L;

    public BlockPos(int x, int y, int z)
    {
        super(x, y, z);
    }

    public BlockPos(Vec3i v)
    {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    // ---- packed long form ----
    public static long m_121882_(int x, int y, int z)
    {
        return ((x & XZ_MASK) << (XZ_BITS + Y_BITS)) | ((z & XZ_MASK) << Y_BITS) | (y & Y_MASK);
    }

    public static long asLong(int x, int y, int z)
    {
        return m_121882_(x, y, z);
    }

    public static int m_121983_(long packed)
    {
        return (int) (packed << (64 - XZ_BITS - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
    }

    public static int m_122008_(long packed)
    {
        return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
    }

    public static int m_122015_(long packed)
    {
        return (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
    }

    public static BlockPos m_122022_(long packed)
    {
        return new BlockPos(m_121983_(packed), m_122008_(packed), m_122015_(packed));
    }

    public static BlockPos of(long packed)
    {
        return m_122022_(packed);
    }

    public long m_121878_()
    {
        return m_121882_(m_123341_(), m_123342_(), m_123343_());
    }

    public long asLong()
    {
        return m_121878_();
    }

    // ---- from doubles ----
    public static BlockPos m_274561_(double x, double y, double z)
    {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(double x, double y, double z)
    {
        return m_274561_(x, y, z);
    }

    public static BlockPos m_274446_(Position p)
    {
        return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_());
    }

    public static BlockPos containing(Position p)
    {
        return m_274446_(p);
    }

    public Vec3 m_252807_()
    {
        return Vec3.m_82512_(this);
    }

    public Vec3 getCenter()
    {
        return m_252807_();
    }

    // ---- offsets ----
    public BlockPos m_7918_(int dx, int dy, int dz)
    {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos offset(int dx, int dy, int dz)
    {
        return m_7918_(dx, dy, dz);
    }

    public BlockPos m_121955_(Vec3i v)
    {
        return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    public BlockPos offset(Vec3i v)
    {
        return m_121955_(v);
    }

    public BlockPos m_121996_(Vec3i v)
    {
        return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_());
    }

    public BlockPos subtract(Vec3i v)
    {
        return m_121996_(v);
    }

    @Override
    public BlockPos m_142393_(int d)
    {
        return new BlockPos(m_123341_() * d, m_123342_() * d, m_123343_() * d);
    }

    public BlockPos multiply(int d)
    {
        return m_142393_(d);
    }

    public BlockPos m_7494_()
    {
        return m_5484_(Direction.UP, 1);
    }

    public BlockPos above()
    {
        return m_7494_();
    }

    public BlockPos m_6630_(int n)
    {
        return m_5484_(Direction.UP, n);
    }

    public BlockPos above(int n)
    {
        return m_6630_(n);
    }

    public BlockPos m_7495_()
    {
        return m_5484_(Direction.DOWN, 1);
    }

    public BlockPos below()
    {
        return m_7495_();
    }

    public BlockPos m_6625_(int n)
    {
        return m_5484_(Direction.DOWN, n);
    }

    public BlockPos below(int n)
    {
        return m_6625_(n);
    }

    public BlockPos m_122012_()
    {
        return m_5484_(Direction.NORTH, 1);
    }

    public BlockPos north()
    {
        return m_122012_();
    }

    public BlockPos m_122013_(int n)
    {
        return m_5484_(Direction.NORTH, n);
    }

    public BlockPos north(int n)
    {
        return m_122013_(n);
    }

    public BlockPos m_122019_()
    {
        return m_5484_(Direction.SOUTH, 1);
    }

    public BlockPos south()
    {
        return m_122019_();
    }

    public BlockPos m_122020_(int n)
    {
        return m_5484_(Direction.SOUTH, n);
    }

    public BlockPos south(int n)
    {
        return m_122020_(n);
    }

    public BlockPos m_122024_()
    {
        return m_5484_(Direction.WEST, 1);
    }

    public BlockPos west()
    {
        return m_122024_();
    }

    public BlockPos m_122025_(int n)
    {
        return m_5484_(Direction.WEST, n);
    }

    public BlockPos west(int n)
    {
        return m_122025_(n);
    }

    public BlockPos m_122029_()
    {
        return m_5484_(Direction.EAST, 1);
    }

    public BlockPos east()
    {
        return m_122029_();
    }

    public BlockPos m_122030_(int n)
    {
        return m_5484_(Direction.EAST, n);
    }

    public BlockPos east(int n)
    {
        return m_122030_(n);
    }

    public BlockPos m_121945_(Direction d)
    {
        return m_5484_(d, 1);
    }

    public BlockPos relative(Direction d)
    {
        return m_121945_(d);
    }

    public BlockPos m_5484_(Direction d, int n)
    {
        return n == 0 ? this : new BlockPos(m_123341_() + d.m_122429_() * n, m_123342_() + d.m_122430_() * n, m_123343_() + d.m_122431_() * n);
    }

    public BlockPos relative(Direction d, int n)
    {
        return m_5484_(d, n);
    }

    /** Rotates about the origin around the Y axis. */
    public BlockPos m_7954_(net.minecraft.world.level.block.Rotation rotation)
    {
        int x = m_123341_(), y = m_123342_(), z = m_123343_();
        switch (rotation)
        {
            case CLOCKWISE_90: return new BlockPos(-z, y, x);
            case CLOCKWISE_180: return new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90: return new BlockPos(z, y, -x);
            default: return this;
        }
    }

    public BlockPos rotate(net.minecraft.world.level.block.Rotation rotation)
    {
        return m_7954_(rotation);
    }

    public BlockPos m_175288_(int y)
    {
        return new BlockPos(m_123341_(), y, m_123343_());
    }

    public BlockPos m_7949_()
    {
        return this;
    }

    public BlockPos immutable()
    {
        return m_7949_();
    }

    // ---- boxes ----
    public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1)
    {
        // Corners may arrive in either order because each axis is sorted here; Minecraft's int
        // overload takes the first three arguments as the minimum corner as given.
        final int minX = Math.min(x0, x1), minY = Math.min(y0, y1), minZ = Math.min(z0, z1);
        final int maxX = Math.max(x0, x1), maxY = Math.max(y0, y1), maxZ = Math.max(z0, z1);
        return () -> new Iterator<BlockPos>()
        {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private long index;
            private final long sx = maxX - minX + 1L, sy = maxY - minY + 1L, sz = maxZ - minZ + 1L;
            private final long total = sx * sy * sz;

            @Override
            public boolean hasNext()
            {
                return index < total;
            }

            @Override
            public BlockPos next()
            {
                if (index >= total)
                {
                    throw new NoSuchElementException();
                }
                long i = index++;
                int x = (int) (i % sx);
                int y = (int) ((i / sx) % sy);
                int z = (int) (i / (sx * sy));
                return cursor.m_122178_(minX + x, minY + y, minZ + z);
            }
        };
    }

    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b)
    {
        return m_121976_(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b)
    {
        return m_121940_(a, b);
    }

    public static Stream<BlockPos> m_121990_(BlockPos a, BlockPos b)
    {
        return StreamSupport.stream(m_121940_(a, b).spliterator(), false);
    }

    public static class MutableBlockPos extends BlockPos
    {
        public MutableBlockPos()
        {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z)
        {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z)
        {
            this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        public MutableBlockPos m_122178_(int x, int y, int z)
        {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        public MutableBlockPos set(int x, int y, int z)
        {
            return m_122178_(x, y, z);
        }

        public MutableBlockPos m_122188_(long packed)
        {
            return m_122178_(m_121983_(packed), m_122008_(packed), m_122015_(packed));
        }

        public MutableBlockPos m_122190_(Vec3i v)
        {
            return m_122178_(v.m_123341_(), v.m_123342_(), v.m_123343_());
        }

        public MutableBlockPos set(Vec3i v)
        {
            return m_122190_(v);
        }

        public MutableBlockPos m_122173_(Direction d)
        {
            return m_122175_(d, 1);
        }

        public MutableBlockPos move(Direction d)
        {
            return m_122173_(d);
        }

        public MutableBlockPos m_122175_(Direction d, int n)
        {
            return m_122178_(m_123341_() + d.m_122429_() * n, m_123342_() + d.m_122430_() * n, m_123343_() + d.m_122431_() * n);
        }

        public MutableBlockPos move(Direction d, int n)
        {
            return m_122175_(d, n);
        }

        public MutableBlockPos m_122184_(int dx, int dy, int dz)
        {
            return m_122178_(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        public MutableBlockPos move(int dx, int dy, int dz)
        {
            return m_122184_(dx, dy, dz);
        }

        public MutableBlockPos setY(int y)
        {
            super.setY(y);
            return this;
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz)
        {
            return super.m_7918_(dx, dy, dz).m_7949_();
        }

        @Override
        public BlockPos m_5484_(Direction d, int n)
        {
            return super.m_5484_(d, n).m_7949_();
        }

        @Override
        public BlockPos m_7949_()
        {
            return new BlockPos(m_123341_(), m_123342_(), m_123343_());
        }
    }
}
