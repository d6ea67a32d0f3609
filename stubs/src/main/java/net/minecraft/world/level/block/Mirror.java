// Stand-in for Minecraft's net.minecraft.world.level.block.Mirror, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** Mirroring across the x (LEFT_RIGHT flips north/south) or z (FRONT_BACK flips east/west) plane. */
public enum Mirror
{
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** The rotation that turns the direction into its mirror image. */
    public Rotation getRotation(Direction d)
    {
        Direction.Axis axis = d.getAxis();
        if (this == LEFT_RIGHT && axis == Direction.Axis.Z) return Rotation.CLOCKWISE_180;
        if (this == FRONT_BACK && axis == Direction.Axis.X) return Rotation.CLOCKWISE_180;
        return Rotation.NONE;
    }
    public Rotation m_54846_(Direction d) { return getRotation(d); }

    public Direction mirror(Direction d)
    {
        if (this == FRONT_BACK && d.getAxis() == Direction.Axis.X) return d.getOpposite();
        if (this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z) return d.getOpposite();
        return d;
    }
    public Direction m_54848_(Direction d) { return mirror(d); }
}
