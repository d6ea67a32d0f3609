package net.soltatra.chaosmod.inversion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Matter Inversion Chamber: a closed 13x13x13 box around the central Core. Blueprint
 * coordinates run x, z from -6 to 6 and y from 0 to 12 with the Core at (0, 6, 0); the front
 * rotates them (SOUTH = unrotated). Inside sit the 3x3x3 Matrix Casing core, the stellar tank at
 * x = -4 and the darklight tank at x = 4 (air columns from y 1 to 11 walled by tank casing and
 * glass), four emitters pointing at the core and the conduits joining the fluid ports to the tanks
 * and the tanks to the core. Outer edges and vertices are casing; any face-interior cell may be
 * casing, glass, a terminal or a port. Validation runs in budgeted steps.
 */
public final class InversionStructure
{
    public record Requirement(InversionPart part, Direction facing) {}

    /** One checked cell: blueprint position, world position and the expected part (null = air or conduit). */
    public record Expected(BlockPos local, BlockPos pos, InversionPart part, Direction facing) {}

    private static final int HALF = 6;
    private static final Map<BlockPos, Requirement> BLUEPRINT = Collections.unmodifiableMap(buildBlueprint());
    private static boolean aligning;

    public final BlockPos core;
    public final BlockPos terminal;
    public final Direction front;
    public final BlockPos min;
    public final BlockPos max;
    public final List<Expected> expected = new ArrayList<>();
    public final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    public final Map<InversionPart, Integer> counts = new EnumMap<>(InversionPart.class);
    public final Set<BlockPos> terminals = new LinkedHashSet<>();
    public final Set<BlockPos> stellarPorts = new LinkedHashSet<>();
    public final Set<BlockPos> darklightPorts = new LinkedHashSet<>();
    public final Set<BlockPos> emitters = new LinkedHashSet<>();
    public final Set<BlockPos> conduits = new LinkedHashSet<>();
    public InversionTopology topology;
    public String error = "";
    public BlockPos problem;
    private boolean readOnly;
    private boolean done;
    private int cursor;
    private int auditCursor;

    public InversionStructure(BlockPos core, BlockPos terminal, Direction front)
    {
        this.core = core.m_7949_();
        this.terminal = terminal == null ? null : terminal.m_7949_();
        this.front = front.m_122434_() == Direction.Axis.Y ? Direction.SOUTH : front;
        this.min = this.core.m_7918_(-HALF, -HALF, -HALF);
        this.max = this.core.m_7918_(HALF, HALF, HALF);
        // y outermost, then z, then x, so a budgeted scan climbs the chamber layer by layer.
        for (int y = 0; y <= 2 * HALF; y++)
        {
            for (int z = -HALF; z <= HALF; z++)
            {
                for (int x = -HALF; x <= HALF; x++)
                {
                    BlockPos local = new BlockPos(x, y, z);
                    Requirement required = BLUEPRINT.get(local);
                    InversionPart part = required == null ? null : required.part();
                    Direction facing = required == null || required.facing() == null ? null : rotate(required.facing());
                    expected.add(new Expected(local, world(local), part, facing));
                }
            }
        }
    }

    /** The viewer checks a plan without touching the world: emitters are not aligned. */
    public InversionStructure readOnly()
    {
        readOnly = true;
        return this;
    }

    public static InversionStructure validate(Level level, BlockPos core, BlockPos terminal, Direction front)
    {
        InversionStructure structure = new InversionStructure(core, terminal, front);
        while (structure.validating())
        {
            structure.step(level, Integer.MAX_VALUE);
        }
        return structure;
    }

    // ---- geometry -------------------------------------------------------------------------

    public static Map<BlockPos, Requirement> blueprint()
    {
        return BLUEPRINT;
    }

    /** Number of outer faces a blueprint position lies on: 0 inside, 1 face, 2 edge, 3 vertex. */
    public static int shellFaces(BlockPos local)
    {
        return (Math.abs(local.m_123341_()) == HALF ? 1 : 0)
                + (local.m_123342_() == 0 || local.m_123342_() == 2 * HALF ? 1 : 0)
                + (Math.abs(local.m_123343_()) == HALF ? 1 : 0);
    }

    /** A face-interior position, where terminals and ports may sit. */
    public static boolean validShellFace(BlockPos local)
    {
        return Math.abs(local.m_123341_()) <= HALF && Math.abs(local.m_123343_()) <= HALF
                && local.m_123342_() >= 0 && local.m_123342_() <= 2 * HALF && shellFaces(local) == 1;
    }

    /** The outward normal of a shell position (the first face found for edges), or null inside. */
    public static Direction normal(BlockPos local)
    {
        if (local.m_123342_() == 0) return Direction.DOWN;
        if (local.m_123342_() == 2 * HALF) return Direction.UP;
        if (local.m_123343_() == -HALF) return Direction.NORTH;
        if (local.m_123343_() == HALF) return Direction.SOUTH;
        if (local.m_123341_() == -HALF) return Direction.WEST;
        if (local.m_123341_() == HALF) return Direction.EAST;
        return null;
    }

    /** The reserved fluid columns of the two tanks: always air, the liquid is rendered. */
    public static boolean tankInterior(BlockPos local)
    {
        return Math.abs(local.m_123341_()) == 4 && local.m_123343_() == 0 && local.m_123342_() >= 1 && local.m_123342_() <= 11;
    }

    /** The wall cells of a tank (channel 0 = stellar at x = -4, 1 = darklight at x = 4). */
    private static boolean tankWall(BlockPos local, int channel)
    {
        int cx = channel == 0 ? -4 : 4;
        return Math.abs(local.m_123341_() - cx) <= 1 && Math.abs(local.m_123343_()) <= 1
                && local.m_123342_() >= 1 && local.m_123342_() <= 11 && !(local.m_123341_() == cx && local.m_123343_() == 0);
    }

    public static InversionPart part(BlockState state)
    {
        return state != null && state.m_60734_() instanceof InversionBlock block ? block.part : null;
    }

    /** True while a structure adjusts blocks itself, so the change does not invalidate machines. */
    public static boolean aligning()
    {
        return aligning;
    }

    /** Blueprint position to world position under this front (SOUTH leaves it unrotated). */
    public BlockPos world(BlockPos local)
    {
        int x = local.m_123341_();
        int z = local.m_123343_();
        int rx;
        int rz;
        switch (front)
        {
            case WEST -> { rx = -z; rz = x; }
            case NORTH -> { rx = -x; rz = -z; }
            case EAST -> { rx = z; rz = -x; }
            default -> { rx = x; rz = z; }
        }
        return core.m_7918_(rx, local.m_123342_() - HALF, rz);
    }

    /** A blueprint facing turned the same way as world(). */
    public Direction rotate(Direction facing)
    {
        if (facing.m_122434_() == Direction.Axis.Y)
        {
            return facing;
        }
        int turns = switch (front)
        {
            case WEST -> 1;
            case NORTH -> 2;
            case EAST -> 3;
            default -> 0;
        };
        Direction result = facing;
        for (int i = 0; i < turns; i++)
        {
            result = result.m_122427_();
        }
        return result;
    }

    public boolean contains(BlockPos pos)
    {
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }

    public boolean containsChunk(int chunkX, int chunkZ)
    {
        return chunkX >= min.m_123341_() >> 4 && chunkX <= max.m_123341_() >> 4
                && chunkZ >= min.m_123343_() >> 4 && chunkZ <= max.m_123343_() >> 4;
    }

    public boolean loaded(Level level)
    {
        for (int x = min.m_123341_() >> 4; x <= max.m_123341_() >> 4; x++)
        {
            for (int z = min.m_123343_() >> 4; z <= max.m_123343_() >> 4; z++)
            {
                if (!level.m_7232_(x, z))
                {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- validation -----------------------------------------------------------------------

    public boolean validating()
    {
        return !done;
    }

    public boolean valid()
    {
        return done && error.isEmpty();
    }

    /** Validation progress in percent. */
    public int progress()
    {
        return done ? 100 : cursor * 100 / expected.size();
    }

    private void fail(String message, BlockPos pos)
    {
        error = message;
        problem = pos;
        done = true;
    }

    /** Checks up to budget cells; the last step also checks the ports and the fluid network. */
    public void step(Level level, int budget)
    {
        if (done)
        {
            return;
        }
        if (cursor == 0 && (min.m_123342_() < level.m_141937_() || max.m_123342_() >= level.m_151558_()))
        {
            fail("height", core);
            return;
        }
        while (budget-- > 0 && cursor < expected.size())
        {
            Expected entry = expected.get(cursor++);
            if (!level.m_46805_(entry.pos()))
            {
                fail("unloaded", entry.pos());
                return;
            }
            BlockState state = level.m_8055_(entry.pos());
            states.put(entry.pos(), state);
            InversionPart actual = part(state);
            if (actual != null)
            {
                counts.merge(actual, 1, Integer::sum);
            }
            if (!check(level, entry, state, actual))
            {
                return;
            }
        }
        if (cursor >= expected.size())
        {
            finish();
        }
    }

    private boolean check(Level level, Expected entry, BlockState state, InversionPart actual)
    {
        BlockPos local = entry.local();
        BlockPos pos = entry.pos();
        int faces = shellFaces(local);
        if (faces >= 2)
        {
            if (actual != InversionPart.CASING)
            {
                fail("casing", pos);
                return false;
            }
            return true;
        }
        if (faces == 1)
        {
            if (actual == null || !(actual == InversionPart.CASING || actual == InversionPart.GLASS
                    || actual == InversionPart.TERMINAL || actual.port()))
            {
                fail("shell", pos);
                return false;
            }
            switch (actual)
            {
                case TERMINAL -> terminals.add(pos);
                case STELLAR_PORT -> stellarPorts.add(pos);
                case DARKLIGHT_PORT -> darklightPorts.add(pos);
                default -> { }
            }
            return true;
        }
        if (tankInterior(local))
        {
            if (!state.m_60795_())
            {
                fail("tank_column", pos);
                return false;
            }
            return true;
        }
        if (entry.part() == null || entry.part() == InversionPart.CONDUIT)
        {
            if (actual == InversionPart.CONDUIT)
            {
                conduits.add(pos);
                if (!readOnly)
                {
                    // Conduit arms follow their neighbours; fixing them is not a structure edit.
                    BlockState connected = InversionBlock.connectedState(level, pos, state);
                    if (!connected.equals(state))
                    {
                        align(level, pos, connected);
                    }
                }
                return true;
            }
            if (!state.m_60795_())
            {
                fail("obstructed", pos);
                return false;
            }
            return true;
        }
        if (actual != entry.part())
        {
            fail("missing_" + entry.part().name().toLowerCase(java.util.Locale.ROOT), pos);
            return false;
        }
        if (actual == InversionPart.EMITTER)
        {
            emitters.add(pos);
            if (state.m_61143_(InversionBlock.FACING) != entry.facing())
            {
                if (readOnly)
                {
                    fail("emitter_facing", pos);
                    return false;
                }
                // Emitters point at the core on their own; the change is not a structure edit.
                align(level, pos, state.m_61124_(InversionBlock.FACING, entry.facing()));
            }
        }
        return true;
    }

    /** Sets a block the structure adjusts itself; machines are not invalidated meanwhile. */
    private void align(Level level, BlockPos pos, BlockState state)
    {
        aligning = true;
        try
        {
            level.m_7731_(pos, state, 2);
        }
        finally
        {
            aligning = false;
        }
        states.put(pos, state);
    }

    private void finish()
    {
        if (terminals.isEmpty())
        {
            fail("missing_terminal", core);
            return;
        }
        if (terminal != null && !terminals.contains(terminal))
        {
            fail("terminal", terminal);
            return;
        }
        if (stellarPorts.isEmpty())
        {
            fail("missing_stellar_port", core);
            return;
        }
        if (darklightPorts.isEmpty())
        {
            fail("missing_darklight_port", core);
            return;
        }
        if (counts.getOrDefault(InversionPart.ENERGY_PORT, 0) == 0)
        {
            fail("missing_energy_port", core);
            return;
        }
        if (counts.getOrDefault(InversionPart.OUTPUT_PORT, 0) == 0)
        {
            fail("missing_output_port", core);
            return;
        }
        List<Set<BlockPos>> walls = List.of(new HashSet<>(), new HashSet<>());
        for (Expected entry : expected)
        {
            for (int channel = 0; channel < 2; channel++)
            {
                if (tankWall(entry.local(), channel))
                {
                    walls.get(channel).add(entry.pos());
                }
            }
        }
        topology = new InversionTopology(states, conduits, walls, stellarPorts, darklightPorts);
        if (!topology.valid())
        {
            fail(topology.error, topology.problem == null ? core : topology.problem);
            return;
        }
        done = true;
    }

    /**
     * Compares up to budget recorded positions with the world, continuing where the last call
     * stopped. Returns false as soon as one differs.
     */
    public boolean unchanged(Level level, int budget)
    {
        if (states.isEmpty())
        {
            return true;
        }
        List<Map.Entry<BlockPos, BlockState>> entries = new ArrayList<>(states.entrySet());
        for (int i = 0; i < budget && i < entries.size(); i++)
        {
            auditCursor = (auditCursor + 1) % entries.size();
            Map.Entry<BlockPos, BlockState> entry = entries.get(auditCursor);
            if (!level.m_46805_(entry.getKey()))
            {
                return false;
            }
            BlockState now = level.m_8055_(entry.getKey());
            // Conduit arms change with their neighbours; only the part matters.
            if (!now.equals(entry.getValue()) && !(part(now) == InversionPart.CONDUIT && part(entry.getValue()) == InversionPart.CONDUIT))
            {
                return false;
            }
        }
        return true;
    }

    // ---- blueprint ------------------------------------------------------------------------

    private static Map<BlockPos, Requirement> buildBlueprint()
    {
        Map<BlockPos, Requirement> map = new LinkedHashMap<>();
        for (int y = 0; y <= 2 * HALF; y++)
        {
            for (int z = -HALF; z <= HALF; z++)
            {
                for (int x = -HALF; x <= HALF; x++)
                {
                    BlockPos local = new BlockPos(x, y, z);
                    Requirement requirement = requirement(local);
                    if (requirement != null)
                    {
                        map.put(local, requirement);
                    }
                }
            }
        }
        return map;
    }

    private static Requirement requirement(BlockPos local)
    {
        int x = local.m_123341_();
        int y = local.m_123342_();
        int z = local.m_123343_();
        if (shellFaces(local) > 0)
        {
            // The front (south) face carries the terminal and the four ports above the floor.
            if (z == HALF && y == 1 && x == -5) return new Requirement(InversionPart.TERMINAL, Direction.SOUTH);
            if (z == HALF && y == 1 && x == -3) return new Requirement(InversionPart.STELLAR_PORT, Direction.SOUTH);
            if (z == HALF && y == 1 && x == 3) return new Requirement(InversionPart.DARKLIGHT_PORT, Direction.SOUTH);
            if (z == HALF && y == 2 && x == 0) return new Requirement(InversionPart.ENERGY_PORT, Direction.SOUTH);
            if (z == HALF && y == 4 && x == 0) return new Requirement(InversionPart.OUTPUT_PORT, Direction.SOUTH);
            return new Requirement(InversionPart.CASING, null);
        }
        // The central 3x3x3: the Core inside 26 Matrix Casing.
        if (Math.abs(x) <= 1 && Math.abs(z) <= 1 && y >= HALF - 1 && y <= HALF + 1)
        {
            return new Requirement(x == 0 && y == HALF && z == 0 ? InversionPart.CORE : InversionPart.MATRIX_CASING, null);
        }
        for (int channel = 0; channel < 2; channel++)
        {
            if (tankWall(local, channel))
            {
                int cx = channel == 0 ? -4 : 4;
                boolean corner = x != cx && z != 0;
                return new Requirement(corner || y == 1 || y == 11 ? InversionPart.TANK_CASING : InversionPart.GLASS, null);
            }
        }
        // Emitters above, below, north and south of the core, each between two supports.
        if (x == 0 && z == 0 && y == 10) return new Requirement(InversionPart.EMITTER, Direction.DOWN);
        if (x == 0 && z == 0 && y == 2) return new Requirement(InversionPart.EMITTER, Direction.UP);
        if (x == 0 && y == HALF && z == 4) return new Requirement(InversionPart.EMITTER, Direction.NORTH);
        if (x == 0 && y == HALF && z == -4) return new Requirement(InversionPart.EMITTER, Direction.SOUTH);
        if (Math.abs(x) == 1 && ((z == 0 && (y == 10 || y == 2)) || (y == HALF && Math.abs(z) == 4)))
        {
            return new Requirement(InversionPart.EMITTER_SUPPORT, null);
        }
        // Conduits: each tank's feed into the core, and the floor runs from the fluid ports.
        if (Math.abs(x) == 2 && y == HALF && z == 0) return new Requirement(InversionPart.CONDUIT, null);
        if (Math.abs(x) == 4 && y == 1 && z >= 2 && z <= 5) return new Requirement(InversionPart.CONDUIT, null);
        if (Math.abs(x) == 3 && y == 1 && z == 5) return new Requirement(InversionPart.CONDUIT, null);
        return null;
    }
}
