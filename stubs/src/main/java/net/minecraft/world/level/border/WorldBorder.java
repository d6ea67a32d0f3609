// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder, written from chaosmod's calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** A square border around a centre (vanilla default: centre 0,0, size 59999968). */
public class WorldBorder
{
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public double getMinX() { return Math.max(centerX - size / 2.0, -2.9999984E7); }
    public double m_61955_() { return getMinX(); }

    public double getMinZ() { return Math.max(centerZ - size / 2.0, -2.9999984E7); }
    public double m_61956_() { return getMinZ(); }

    public double getMaxX() { return Math.min(centerX + size / 2.0, 2.9999984E7); }
    public double m_61957_() { return getMaxX(); }

    public double getMaxZ() { return Math.min(centerZ + size / 2.0, 2.9999984E7); }
    public double m_61958_() { return getMaxZ(); }

    public boolean isWithinBounds(BlockPos pos)
    {
        return pos.getX() + 1 > getMinX() && pos.getX() < getMaxX() && pos.getZ() + 1 > getMinZ() && pos.getZ() < getMaxZ();
    }
    public boolean m_61937_(BlockPos pos) { return isWithinBounds(pos); }

    public boolean isWithinBounds(AABB box)
    {
        return box.maxX > getMinX() && box.minX < getMaxX() && box.maxZ > getMinZ() && box.minZ < getMaxZ();
    }
    public boolean m_61935_(AABB box) { return isWithinBounds(box); }

    public double getCenterX() { return centerX; }
    public double getCenterZ() { return centerZ; }
    public double getSize() { return size; }

    /**
     * Only stores the centre; the game's border also notifies its listeners.
     */
    public void setCenter(double x, double z)
    {
        centerX = x;
        centerZ = z;
    }

    /**
     * Only stores the size; the game also stops any resizing in progress and notifies listeners.
     */
    public void setSize(double size) { this.size = size; }
}
