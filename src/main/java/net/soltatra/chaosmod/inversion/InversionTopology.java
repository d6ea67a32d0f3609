package net.soltatra.chaosmod.inversion;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The two fluid channels inside a chamber: channel 0 carries Stellar Liquid from the stellar ports
 * to the stellar tank and on to the core, channel 1 does the same for Darklight Liquid. Conduits
 * joined face to face form one network; each network must belong to exactly one tank, each tank
 * needs a network that also touches the core's Matrix Casing, and every fluid port must sit on a
 * network (or tank wall) of its own channel only.
 */
public final class InversionTopology
{
    public static final int STELLAR = 0;
    public static final int DARKLIGHT = 1;

    public String error = "";
    public BlockPos problem;
    private final List<List<BlockPos>> routes = List.of(new ArrayList<>(), new ArrayList<>());

    /**
     * @param states    every validated position of the chamber with its block state
     * @param conduits  the conduit positions among them
     * @param tankWalls the positions of each tank's wall (index = channel)
     * @param ports     the fluid ports: STELLAR_PORT and DARKLIGHT_PORT positions
     */
    InversionTopology(Map<BlockPos, BlockState> states, Collection<BlockPos> conduits, List<Set<BlockPos>> tankWalls,
                      Collection<BlockPos> stellarPorts, Collection<BlockPos> darklightPorts)
    {
        Set<BlockPos> remaining = new HashSet<>(conduits);
        // Channel of each conduit once its network is known.
        Map<BlockPos, Integer> channelOf = new java.util.HashMap<>();
        boolean[] coreFeed = new boolean[2];
        for (BlockPos start : conduits)
        {
            if (!remaining.remove(start))
            {
                continue;
            }
            List<BlockPos> network = new ArrayList<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(start);
            boolean[] tanks = new boolean[2];
            boolean core = false;
            while (!queue.isEmpty())
            {
                BlockPos pos = queue.poll();
                network.add(pos);
                for (Direction side : Direction.values())
                {
                    BlockPos next = pos.m_121945_(side);
                    if (remaining.remove(next))
                    {
                        queue.add(next);
                        continue;
                    }
                    for (int channel = 0; channel < 2; channel++)
                    {
                        if (tankWalls.get(channel).contains(next))
                        {
                            tanks[channel] = true;
                        }
                    }
                    if (InversionStructure.part(states.get(next)) == InversionPart.MATRIX_CASING)
                    {
                        core = true;
                    }
                }
            }
            if (tanks[0] && tanks[1])
            {
                fail("fluid_merge", start);
                return;
            }
            if (!tanks[0] && !tanks[1])
            {
                fail("floating_conduit", start);
                return;
            }
            int channel = tanks[0] ? STELLAR : DARKLIGHT;
            coreFeed[channel] |= core;
            routes.get(channel).addAll(network);
            for (BlockPos pos : network)
            {
                channelOf.put(pos, channel);
            }
        }
        if (!checkPorts(stellarPorts, STELLAR, channelOf, tankWalls) || !checkPorts(darklightPorts, DARKLIGHT, channelOf, tankWalls))
        {
            return;
        }
        for (int channel = 0; channel < 2; channel++)
        {
            if (!coreFeed[channel])
            {
                fail(channel == STELLAR ? "missing_stellar_feed" : "missing_darklight_feed", null);
                return;
            }
        }
    }

    private boolean checkPorts(Collection<BlockPos> ports, int channel, Map<BlockPos, Integer> channelOf, List<Set<BlockPos>> tankWalls)
    {
        for (BlockPos port : ports)
        {
            boolean own = false;
            boolean other = false;
            for (Direction side : Direction.values())
            {
                BlockPos next = port.m_121945_(side);
                Integer conduit = channelOf.get(next);
                if (conduit != null)
                {
                    own |= conduit == channel;
                    other |= conduit != channel;
                }
                own |= tankWalls.get(channel).contains(next);
                other |= tankWalls.get(1 - channel).contains(next);
            }
            if (other)
            {
                fail("crossed_port", port);
                return false;
            }
            if (!own)
            {
                fail("disconnected_port", port);
                return false;
            }
        }
        return true;
    }

    private void fail(String message, BlockPos pos)
    {
        error = message;
        problem = pos;
        routes.get(0).clear();
        routes.get(1).clear();
    }

    public boolean valid()
    {
        return error.isEmpty();
    }

    /** The conduit positions of one channel (0 = stellar, 1 = darklight). */
    public List<BlockPos> route(int channel)
    {
        return routes.get(channel);
    }

    /**
     * Whether a conduit at position shows an arm toward side: it joins other conduits, fluid
     * ports, tank walls (tank casing, or glass set into a tank beside tank casing) and the core's
     * Matrix Casing, never the plain outer casing.
     */
    public static boolean canConnect(LevelAccessor level, BlockPos position, Direction side)
    {
        BlockPos next = position.m_121945_(side);
        InversionPart part = InversionStructure.part(level.m_8055_(next));
        if (part == null)
        {
            return false;
        }
        return switch (part)
        {
            case CONDUIT, STELLAR_PORT, DARKLIGHT_PORT, TANK_CASING, MATRIX_CASING -> true;
            case GLASS -> tankGlass(level, next);
            default -> false;
        };
    }

    private static boolean tankGlass(LevelAccessor level, BlockPos glass)
    {
        for (Direction side : Direction.Plane.HORIZONTAL)
        {
            if (InversionStructure.part(level.m_8055_(glass.m_121945_(side))) == InversionPart.TANK_CASING)
            {
                return true;
            }
        }
        return false;
    }
}
