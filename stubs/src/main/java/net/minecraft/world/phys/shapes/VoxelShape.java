// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape, written from chaosmod's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape kept as the union of boxes in block-local coordinates (0..1 for a full block). */
public class VoxelShape
{
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes)
    {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    public List<AABB> m_83299_()
    {
        return boxes;
    }

    public boolean m_83281_()
    {
        return boxes.isEmpty();
    }

    public boolean isEmpty()
    {
        return m_83281_();
    }

    public AABB m_83215_()
    {
        if (boxes.isEmpty())
        {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        AABB b = boxes.get(0);
        for (AABB o : boxes)
        {
            b = b.m_82367_(o);
        }
        return b;
    }

    public AABB bounds()
    {
        return m_83215_();
    }

    public double m_83288_(Direction.Axis axis)
    {
        return boxes.isEmpty() ? Double.POSITIVE_INFINITY : m_83215_().m_82340_(axis);
    }

    public double min(Direction.Axis axis)
    {
        return m_83288_(axis);
    }

    public double m_83297_(Direction.Axis axis)
    {
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : m_83215_().m_82374_(axis);
    }

    public double max(Direction.Axis axis)
    {
        return m_83297_(axis);
    }

    public VoxelShape m_83216_(double dx, double dy, double dz)
    {
        List<AABB> out = new ArrayList<>();
        for (AABB b : boxes)
        {
            out.add(b.m_82386_(dx, dy, dz));
        }
        return new VoxelShape(out);
    }

    public VoxelShape move(double dx, double dy, double dz)
    {
        return m_83216_(dx, dy, dz);
    }

    /** Ray cast in world space against this shape placed at pos. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos)
    {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB b : boxes)
        {
            AABB w = b.m_82338_(pos);
            Optional<Vec3> hit = w.m_82371_(from, to);
            if (hit.isPresent() && hit.get().m_82557_(from) < bestDist)
            {
                Vec3 h = hit.get();
                bestDist = h.m_82557_(from);
                // The inside flag is always false, and a ray that starts inside a box gets no
                // special case; Minecraft's clip reports such a start as an inside hit.
                best = new BlockHitResult(h, faceOf(w, h), pos, false);
            }
        }
        return best;
    }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos)
    {
        return m_83220_(from, to, pos);
    }

    private static Direction faceOf(AABB b, Vec3 h)
    {
        // The face is the first box side, in this fixed order, that the hit point lies on, so at
        // an edge or corner it may differ from the side Minecraft reports as crossed.
        double eps = 1.0E-7;
        if (Math.abs(h.x - b.minX) < eps) return Direction.WEST;
        if (Math.abs(h.x - b.maxX) < eps) return Direction.EAST;
        if (Math.abs(h.y - b.minY) < eps) return Direction.DOWN;
        if (Math.abs(h.y - b.maxY) < eps) return Direction.UP;
        if (Math.abs(h.z - b.minZ) < eps) return Direction.NORTH;
        return Direction.SOUTH;
    }

    @Override
    public String toString()
    {
        return "VoxelShape" + boxes;
    }
}
