// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** f_191775_ = feature, f_191776_ = placement. */
public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> f_191775_, List<PlacementModifier> f_191776_)
{
    /** place: runs the placement modifiers from origin, then the configured feature at every resulting position. */
    public boolean m_226357_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin)
    {
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : f_191776_)
        {
            Stream<BlockPos> current = positions;
            positions = current.flatMap(pos -> modifier.standinPositions(level, generator, random, pos));
        }
        ConfiguredFeature<?, ?> feature = f_191775_.m_203334_();
        AtomicBoolean placed = new AtomicBoolean();
        positions.forEach(pos ->
        {
            if (feature.m_224953_(level, generator, random, pos))
            {
                placed.set(true);
            }
        });
        return placed.get();
    }
}
