// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacementModifier, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** One step of a placed feature's placement: maps a position to zero or more positions (read from JSON by the host). */
public abstract class PlacementModifier
{
    /** getPositions (the host passes the level and generator instead of a PlacementContext) */
    public abstract Stream<BlockPos> standinPositions(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos);
}
