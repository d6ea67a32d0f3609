// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes, written from chaosmod's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes
{
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes()
    {
    }

    public static VoxelShape m_83040_()
    {
        return EMPTY;
    }

    public static VoxelShape empty()
    {
        return m_83040_();
    }

    public static VoxelShape m_83144_()
    {
        return BLOCK;
    }

    public static VoxelShape block()
    {
        return m_83144_();
    }

    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        // Unlike Minecraft's box, which throws IllegalArgumentException when a minimum exceeds its
        // maximum, this stub returns the empty shape; a box with a zero-width side is empty in
        // both.
        if (x1 >= x2 || y1 >= y2 || z1 >= z2)
        {
            return EMPTY;
        }
        // A 0..1 box becomes a new shape here, not the shared BLOCK that Minecraft returns for a
        // full cube.
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        return m_83048_(x1, y1, z1, x2, y2, z2);
    }

    public static VoxelShape m_83064_(AABB b)
    {
        return m_83048_(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    public static VoxelShape create(AABB b)
    {
        return m_83064_(b);
    }

    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b)
    {
        // Boxes are only appended, so overlaps are kept and m_83299_ on the result lists every
        // input box; Minecraft merges the union instead.
        List<AABB> out = new ArrayList<>(a.m_83299_());
        out.addAll(b.m_83299_());
        return new VoxelShape(out);
    }

    public static VoxelShape or(VoxelShape a, VoxelShape b)
    {
        return m_83110_(a, b);
    }

    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest)
    {
        VoxelShape s = first;
        for (VoxelShape r : rest)
        {
            s = m_83110_(s, r);
        }
        return s;
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... rest)
    {
        return m_83124_(first, rest);
    }

    /** Whether the shape fills the whole unit cube (checked cell by cell over the boxes' own edges). */
    public static boolean m_83145_(VoxelShape shape)
    {
        List<AABB> boxes = shape.m_83299_();
        if (boxes.isEmpty())
        {
            return false;
        }
        java.util.TreeSet<Double> xs = new java.util.TreeSet<>(), ys = new java.util.TreeSet<>(), zs = new java.util.TreeSet<>();
        xs.add(0.0); xs.add(1.0); ys.add(0.0); ys.add(1.0); zs.add(0.0); zs.add(1.0);
        for (AABB b : boxes)
        {
            if (b.minX > 0 && b.minX < 1) xs.add(b.minX);
            if (b.maxX > 0 && b.maxX < 1) xs.add(b.maxX);
            if (b.minY > 0 && b.minY < 1) ys.add(b.minY);
            if (b.maxY > 0 && b.maxY < 1) ys.add(b.maxY);
            if (b.minZ > 0 && b.minZ < 1) zs.add(b.minZ);
            if (b.maxZ > 0 && b.maxZ < 1) zs.add(b.maxZ);
        }
        Double[] x = xs.toArray(new Double[0]), y = ys.toArray(new Double[0]), z = zs.toArray(new Double[0]);
        for (int i = 0; i + 1 < x.length; i++)
        {
            for (int j = 0; j + 1 < y.length; j++)
            {
                for (int k = 0; k + 1 < z.length; k++)
                {
                    double cx = (x[i] + x[i + 1]) / 2, cy = (y[j] + y[j + 1]) / 2, cz = (z[k] + z[k + 1]) / 2;
                    boolean covered = false;
                    for (AABB b : boxes)
                    {
                        if (cx >= b.minX && cx <= b.maxX && cy >= b.minY && cy <= b.maxY && cz >= b.minZ && cz <= b.maxZ)
                        {
                            covered = true;
                            break;
                        }
                    }
                    if (!covered)
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public interface DoubleLineConsumer
    {
        void m_83161_(double x1, double y1, double z1, double x2, double y2, double z2);
    }
}
