// Stand-in for Minecraft's net.minecraft.world.phys.AABB, written from chaosmod's calls.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB
{
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
        this.f_82288_ = minX;
        this.f_82289_ = minY;
        this.f_82290_ = minZ;
        this.f_82291_ = maxX;
        this.f_82292_ = maxY;
        this.f_82293_ = maxZ;
    }

    public AABB(BlockPos p)
    {
        this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1);
    }

    public AABB(BlockPos a, BlockPos b)
    {
        this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    public AABB(Vec3 a, Vec3 b)
    {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public AABB m_82377_(double dx, double dy, double dz)
    {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB inflate(double dx, double dy, double dz)
    {
        return m_82377_(dx, dy, dz);
    }

    public AABB m_82400_(double d)
    {
        return m_82377_(d, d, d);
    }

    public AABB inflate(double d)
    {
        return m_82400_(d);
    }

    public AABB m_82363_(double dx, double dy, double dz)
    {
        double x1 = minX, y1 = minY, z1 = minZ, x2 = maxX, y2 = maxY, z2 = maxZ;
        if (dx < 0) x1 += dx; else x2 += dx;
        if (dy < 0) y1 += dy; else y2 += dy;
        if (dz < 0) z1 += dz; else z2 += dz;
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public AABB m_82369_(Vec3 v)
    {
        return m_82363_(v.x, v.y, v.z);
    }

    public AABB m_82386_(double dx, double dy, double dz)
    {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(double dx, double dy, double dz)
    {
        return m_82386_(dx, dy, dz);
    }

    public AABB m_82338_(BlockPos p)
    {
        return m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_());
    }

    public AABB move(BlockPos p)
    {
        return m_82338_(p);
    }

    public AABB m_82383_(Vec3 v)
    {
        return m_82386_(v.x, v.y, v.z);
    }

    public AABB move(Vec3 v)
    {
        return m_82383_(v);
    }

    public AABB m_82323_(AABB o)
    {
        return new AABB(Math.max(minX, o.minX), Math.max(minY, o.minY), Math.max(minZ, o.minZ), Math.min(maxX, o.maxX), Math.min(maxY, o.maxY), Math.min(maxZ, o.maxZ));
    }

    public AABB intersect(AABB o)
    {
        return m_82323_(o);
    }

    public AABB m_82367_(AABB o)
    {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ), Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean m_82381_(AABB o)
    {
        return m_82314_(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    public boolean intersects(AABB o)
    {
        return m_82381_(o);
    }

    public boolean m_82393_(double x, double y, double z)
    {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(double x, double y, double z)
    {
        return m_82393_(x, y, z);
    }

    public boolean m_82390_(Vec3 v)
    {
        return m_82393_(v.x, v.y, v.z);
    }

    public boolean contains(Vec3 v)
    {
        return m_82390_(v);
    }

    public double m_82362_()
    {
        return maxX - minX;
    }

    public double m_82376_()
    {
        return maxY - minY;
    }

    public double m_82385_()
    {
        return maxZ - minZ;
    }

    /** Squared distance from a point to the nearest point of this box (0 inside). */
    public double m_272282_(Vec3 v)
    {
        double dx = Math.max(Math.max(minX - v.x, v.x - maxX), 0.0);
        double dy = Math.max(Math.max(minY - v.y, v.y - maxY), 0.0);
        double dz = Math.max(Math.max(minZ - v.z, v.z - maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v)
    {
        return m_272282_(v);
    }

    public Vec3 m_82399_()
    {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public Vec3 getCenter()
    {
        return m_82399_();
    }

    public double m_82340_(Direction.Axis axis)
    {
        return axis.m_6150_(minX, minY, minZ);
    }

    public double min(Direction.Axis axis)
    {
        return m_82340_(axis);
    }

    public double m_82374_(Direction.Axis axis)
    {
        return axis.m_6150_(maxX, maxY, maxZ);
    }

    public double max(Direction.Axis axis)
    {
        return m_82374_(axis);
    }

    /** Where the segment from a to b first enters this box, if it does. */
    public Optional<Vec3> m_82371_(Vec3 a, Vec3 b)
    {
        // A segment that starts inside the box gives its start point here, since tMin stays 0;
        // Minecraft's clip accepts only a face crossed at a fraction above 0 and returns empty for
        // such a segment.
        double tMin = 0.0, tMax = 1.0;
        double[] o = {a.x, a.y, a.z};
        double[] d = {b.x - a.x, b.y - a.y, b.z - a.z};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        for (int i = 0; i < 3; i++)
        {
            if (Math.abs(d[i]) < 1.0E-12)
            {
                if (o[i] < lo[i] || o[i] > hi[i])
                {
                    return Optional.empty();
                }
            }
            else
            {
                double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax)
                {
                    return Optional.empty();
                }
            }
        }
        return Optional.of(new Vec3(a.x + d[0] * tMin, a.y + d[1] * tMin, a.z + d[2] * tMin));
    }

    public Optional<Vec3> clip(Vec3 a, Vec3 b)
    {
        return m_82371_(a, b);
    }

    @Override
    public boolean equals(Object o)
    {
        // Coordinates are compared with ==, so 0.0 matches -0.0 and a NaN coordinate never
        // matches; Minecraft's AABB compares each one with Double.compare instead.
        return this == o || (o instanceof AABB b && minX == b.minX && minY == b.minY && minZ == b.minZ && maxX == b.maxX && maxY == b.maxY && maxZ == b.maxZ);
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString()
    {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
