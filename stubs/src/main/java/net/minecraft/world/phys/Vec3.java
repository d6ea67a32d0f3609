// Stand-in for Minecraft's net.minecraft.world.phys.Vec3, written from chaosmod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;

public class Vec3 implements Position
{
    public static final Vec3 f_82478_ = new Vec3(0.0, 0.0, 0.0);
    public static final Vec3 ZERO = f_82478_;
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z)
    {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(org.joml.Vector3f v)
    {
        this(v.x(), v.y(), v.z());
    }

    public static Vec3 m_82512_(Vec3i p)
    {
        return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
    }

    public static Vec3 atCenterOf(Vec3i p)
    {
        return m_82512_(p);
    }

    public static Vec3 m_82539_(Vec3i p)
    {
        return new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
    }

    /**
     * Uses exact Math.cos and Math.sin, unlike Minecraft's Mth, which reads a lookup table, so
     * this and the xRot, yRot and zRot rotations can differ from the game's results in the last
     * digits.
     */
    public static Vec3 m_82498_(float xRot, float yRot)
    {
        float f = (float) Math.cos(-yRot * (Math.PI / 180F) - Math.PI);
        float f1 = (float) Math.sin(-yRot * (Math.PI / 180F) - Math.PI);
        float f2 = (float) -Math.cos(-xRot * (Math.PI / 180F));
        float f3 = (float) Math.sin(-xRot * (Math.PI / 180F));
        return new Vec3(f1 * f2, f3, f * f2);
    }

    @Override
    public double m_7096_()
    {
        return x;
    }

    @Override
    public double m_7098_()
    {
        return y;
    }

    @Override
    public double m_7094_()
    {
        return z;
    }

    public double x()
    {
        return x;
    }

    public double y()
    {
        return y;
    }

    public double z()
    {
        return z;
    }

    public Vec3 m_82520_(double dx, double dy, double dz)
    {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 add(double dx, double dy, double dz)
    {
        return m_82520_(dx, dy, dz);
    }

    public Vec3 m_82549_(Vec3 v)
    {
        return m_82520_(v.x, v.y, v.z);
    }

    public Vec3 add(Vec3 v)
    {
        return m_82549_(v);
    }

    public Vec3 m_82492_(double dx, double dy, double dz)
    {
        return m_82520_(-dx, -dy, -dz);
    }

    public Vec3 subtract(double dx, double dy, double dz)
    {
        return m_82492_(dx, dy, dz);
    }

    public Vec3 m_82546_(Vec3 v)
    {
        return m_82520_(-v.x, -v.y, -v.z);
    }

    public Vec3 subtract(Vec3 v)
    {
        return m_82546_(v);
    }

    public Vec3 m_82490_(double f)
    {
        return new Vec3(x * f, y * f, z * f);
    }

    public Vec3 scale(double f)
    {
        return m_82490_(f);
    }

    public Vec3 m_82542_(double fx, double fy, double fz)
    {
        return new Vec3(x * fx, y * fy, z * fz);
    }

    public Vec3 multiply(double fx, double fy, double fz)
    {
        return m_82542_(fx, fy, fz);
    }

    public Vec3 m_82559_(Vec3 v)
    {
        return m_82542_(v.x, v.y, v.z);
    }

    public Vec3 multiply(Vec3 v)
    {
        return m_82559_(v);
    }

    public Vec3 m_82548_()
    {
        return m_82490_(-1.0);
    }

    public Vec3 reverse()
    {
        return m_82548_();
    }

    public Vec3 m_82541_()
    {
        double d = Math.sqrt(x * x + y * y + z * z);
        return d < 1.0E-4 ? f_82478_ : new Vec3(x / d, y / d, z / d);
    }

    public Vec3 normalize()
    {
        return m_82541_();
    }

    public double m_82526_(Vec3 v)
    {
        return x * v.x + y * v.y + z * v.z;
    }

    public double dot(Vec3 v)
    {
        return m_82526_(v);
    }

    public Vec3 m_82537_(Vec3 v)
    {
        return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public Vec3 cross(Vec3 v)
    {
        return m_82537_(v);
    }

    public double m_82553_()
    {
        return Math.sqrt(m_82556_());
    }

    public double length()
    {
        return m_82553_();
    }

    public double m_82556_()
    {
        return x * x + y * y + z * z;
    }

    public double lengthSqr()
    {
        return m_82556_();
    }

    public double m_165924_()
    {
        return Math.sqrt(x * x + z * z);
    }

    public double m_82531_(double px, double py, double pz)
    {
        double dx = px - x, dy = py - y, dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(double px, double py, double pz)
    {
        return m_82531_(px, py, pz);
    }

    public double m_82557_(Vec3 v)
    {
        return m_82531_(v.x, v.y, v.z);
    }

    public double distanceToSqr(Vec3 v)
    {
        return m_82557_(v);
    }

    public double m_82554_(Vec3 v)
    {
        return Math.sqrt(m_82557_(v));
    }

    public double distanceTo(Vec3 v)
    {
        return m_82554_(v);
    }

    public boolean m_82509_(Position p, double dist)
    {
        return m_82531_(p.m_7096_(), p.m_7098_(), p.m_7094_()) < dist * dist;
    }

    public Vec3 m_165921_(Vec3 to, double delta)
    {
        return new Vec3(x + (to.x - x) * delta, y + (to.y - y) * delta, z + (to.z - z) * delta);
    }

    public Vec3 lerp(Vec3 to, double delta)
    {
        return m_165921_(to, delta);
    }

    public Vec3 m_82496_(float angle)
    {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        return new Vec3(x, y * c + z * s, z * c - y * s);
    }

    public Vec3 xRot(float angle)
    {
        return m_82496_(angle);
    }

    public Vec3 m_82524_(float angle)
    {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }

    public Vec3 yRot(float angle)
    {
        return m_82524_(angle);
    }

    public Vec3 m_82535_(float angle)
    {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        return new Vec3(x * c + y * s, y * c - x * s, z);
    }

    public Vec3 zRot(float angle)
    {
        return m_82535_(angle);
    }

    public double m_82507_(Direction.Axis axis)
    {
        return axis.m_6150_(x, y, z);
    }

    public double get(Direction.Axis axis)
    {
        return m_82507_(axis);
    }

    @Override
    public boolean equals(Object o)
    {
        return this == o || (o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0);
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString()
    {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
