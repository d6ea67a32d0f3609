// Stand-in for Minecraft's net.minecraft.core.Vec3i, written from chaosmod's calls.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i>
{
    public static final Vec3i f_123288_ = new Vec3i(0, 0, 0);
    public static final Vec3i ZERO = f_123288_;
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_()
    {
        return x;
    }

    public int m_123342_()
    {
        return y;
    }

    public int m_123343_()
    {
        return z;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getZ()
    {
        return z;
    }

    protected Vec3i setX(int x)
    {
        this.x = x;
        return this;
    }

    protected Vec3i setY(int y)
    {
        this.y = y;
        return this;
    }

    protected Vec3i setZ(int z)
    {
        this.z = z;
        return this;
    }

    public double m_123331_(Vec3i o)
    {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distSqr(Vec3i o)
    {
        return m_123331_(o);
    }

    public int m_123333_(Vec3i o)
    {
        return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z);
    }

    public double m_203198_(double px, double py, double pz)
    {
        double dx = x + 0.5 - px, dy = y + 0.5 - py, dz = z + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_203193_(Position p)
    {
        return m_203198_(p.m_7096_(), p.m_7098_(), p.m_7094_());
    }

    public double distToCenterSqr(Position p)
    {
        return m_203193_(p);
    }

    /**
     * Every call allocates a new Vec3i in this stub, even for a factor of 1 or 0; Minecraft
     * returns this for 1 and ZERO for 0, so identity checks can differ.
     */
    public Vec3i m_142393_(int d)
    {
        return new Vec3i(x * d, y * d, z * d);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Vec3i v))
        {
            return false;
        }
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode()
    {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i o)
    {
        if (y != o.y)
        {
            return Integer.compare(y, o.y);
        }
        if (z != o.z)
        {
            return Integer.compare(z, o.z);
        }
        return Integer.compare(x, o.x);
    }

    public String m_123344_()
    {
        return x + ", " + y + ", " + z;
    }

    public String toShortString()
    {
        return m_123344_();
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
