// Stand-in for Minecraft's net.minecraft.world.level.block.Rotation, written from chaosmod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

/** Quarter turns about the vertical axis. */
public enum Rotation
{
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) { return values()[(ordinal() + other.ordinal()) & 3]; }

    /** Horizontal directions turn clockwise seen from above; up and down stay. */
    public Direction rotate(Direction d)
    {
        if (d.getAxis() == Direction.Axis.Y) return d;
        return switch (this)
        {
            case NONE -> d;
            case CLOCKWISE_90 -> d.getClockWise();
            case CLOCKWISE_180 -> d.getOpposite();
            case COUNTERCLOCKWISE_90 -> d.getCounterClockWise();
        };
    }
    public Direction m_55954_(Direction d) { return rotate(d); }

    /** Rotates a 0..n-1 index (n steps per full turn, e.g. 16 for signs). */
    public int rotate(int value, int steps)
    {
        return switch (this)
        {
            case NONE -> value;
            case CLOCKWISE_90 -> (value + steps / 4) % steps;
            case CLOCKWISE_180 -> (value + steps / 2) % steps;
            case COUNTERCLOCKWISE_90 -> (value + steps * 3 / 4) % steps;
        };
    }

    public static Rotation getRandom(RandomSource random) { return values()[random.nextInt(4)]; }
}
