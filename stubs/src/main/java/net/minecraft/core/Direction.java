// Stand-in for Minecraft's net.minecraft.core.Direction, written from chaosmod's calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

public enum Direction implements StringRepresentable
{
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, int sx, int sy, int sz)
    {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = new Vec3i(sx, sy, sz);
    }

    public int get3DDataValue()
    {
        return data3d;
    }

    public int m_122416_()
    {
        return data2d;
    }

    public static Direction m_122376_(int i)
    {
        return values()[Math.abs(i % 6)];
    }

    public static Direction m_122407_(int i)
    {
        return BY_2D[Math.abs(i % 4)];
    }

    public static Direction m_122364_(double yRot)
    {
        return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public float m_122435_()
    {
        return (float) ((data2d & 3) * 90);
    }

    public Direction m_122424_()
    {
        return values()[oppositeIndex];
    }

    public Direction getOpposite()
    {
        return m_122424_();
    }

    public Direction m_122427_()
    {
        switch (this)
        {
            case NORTH: return EAST;
            case EAST: return SOUTH;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        }
    }

    public Direction getClockWise()
    {
        return m_122427_();
    }

    public Direction m_122428_()
    {
        switch (this)
        {
            case NORTH: return WEST;
            case EAST: return NORTH;
            case SOUTH: return EAST;
            case WEST: return SOUTH;
            default: throw new IllegalStateException("Unable to get CCW facing of " + this);
        }
    }

    public Direction getCounterClockWise()
    {
        return m_122428_();
    }

    public int m_122429_()
    {
        return normal.m_123341_();
    }

    public int getStepX()
    {
        return m_122429_();
    }

    public int m_122430_()
    {
        return normal.m_123342_();
    }

    public int getStepY()
    {
        return m_122430_();
    }

    public int m_122431_()
    {
        return normal.m_123343_();
    }

    public int getStepZ()
    {
        return m_122431_();
    }

    public String m_122433_()
    {
        return name;
    }

    public String getName()
    {
        return m_122433_();
    }

    public Axis m_122434_()
    {
        return axis;
    }

    public Axis getAxis()
    {
        return m_122434_();
    }

    public AxisDirection m_122421_()
    {
        return axisDirection;
    }

    public static Direction m_122402_(String name)
    {
        if (name == null)
        {
            return null;
        }
        for (Direction d : values())
        {
            if (d.name.equals(name))
            {
                return d;
            }
        }
        return null;
    }

    public static Direction byName(String name)
    {
        return m_122402_(name);
    }

    public static Direction m_122390_(AxisDirection ad, Axis axis)
    {
        for (Direction d : values())
        {
            if (d.axisDirection == ad && d.axis == axis)
            {
                return d;
            }
        }
        throw new IllegalArgumentException("No such direction: " + ad + " " + axis);
    }

    public static Direction get(AxisDirection ad, Axis axis)
    {
        return m_122390_(ad, axis);
    }

    /** Direction of a unit step (dx, dy, dz); null when the step is not one of the six. */
    public static Direction m_122378_(int dx, int dy, int dz)
    {
        for (Direction d : values())
        {
            if (d.m_122429_() == dx && d.m_122430_() == dy && d.m_122431_() == dz)
            {
                return d;
            }
        }
        return null;
    }

    public static Direction m_122372_(float x, float y, float z)
    {
        Direction best = NORTH;
        float bestDot = Float.MIN_VALUE;
        for (Direction d : values())
        {
            float dot = x * d.m_122429_() + y * d.m_122430_() + z * d.m_122431_();
            if (dot > bestDot)
            {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction m_122366_(double x, double y, double z)
    {
        return m_122372_((float) x, (float) y, (float) z);
    }

    public static Direction getNearest(double x, double y, double z)
    {
        return m_122372_((float) x, (float) y, (float) z);
    }

    public static Direction m_122382_(RandomSource random)
    {
        return values()[random.m_188503_(6)];
    }

    public static Direction getRandom(RandomSource random)
    {
        return m_122382_(random);
    }

    @Override
    public String m_7912_()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction>
    {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public boolean m_122478_()
        {
            return this == Y;
        }

        public boolean m_122479_()
        {
            return this != Y;
        }

        public boolean isHorizontal()
        {
            return m_122479_();
        }

        public double m_6150_(double x, double y, double z)
        {
            return this == X ? x : this == Y ? y : z;
        }

        @Override
        public boolean test(Direction d)
        {
            return d != null && d.m_122434_() == this;
        }

        @Override
        public String m_7912_()
        {
            return name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    public enum AxisDirection
    {
        POSITIVE(1, "Towards positive"),
        NEGATIVE(-1, "Towards negative");

        private final int step;
        private final String name;

        AxisDirection(int step, String name)
        {
            this.step = step;
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction>
    {
        HORIZONTAL(new Direction[] {NORTH, EAST, SOUTH, WEST}),
        VERTICAL(new Direction[] {UP, DOWN});

        private final Direction[] faces;

        Plane(Direction[] faces)
        {
            this.faces = faces;
        }

        @Override
        public boolean test(Direction d)
        {
            return d != null && Arrays.asList(faces).contains(d);
        }

        @Override
        public Iterator<Direction> iterator()
        {
            return List.of(faces).iterator();
        }

        public Stream<Direction> m_122557_()
        {
            return Arrays.stream(faces);
        }

        public Stream<Direction> stream()
        {
            return m_122557_();
        }
    }
}
