/*
 * Places the configured state near the origin, but only when the origin's reality tier equals
 * config.tier(). Each of config.tries() attempts picks a random column, takes its heightmap
 * position and requires an empty, fluid-free spot above one of five listed blocks. The block below
 * must also be free of both fluid tags, and config.state().m_60710_ must accept the spot. The
 * result is whether at least one attempt placed a block.
 */
package net.soltatra.chaosmod.worldgen.feature;

import com.mojang.serialization.Codec;

import net.soltatra.chaosmod.world.reality.GeneratedReality;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class RealityTierFlowerFeature extends Feature<RealityTierFlowerFeatureConfiguration> {
    public RealityTierFlowerFeature(Codec<RealityTierFlowerFeatureConfiguration> codec) { super(codec); }
    @Override public boolean m_142674_(FeaturePlaceContext<RealityTierFlowerFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_(); BlockPos origin = context.m_159777_(); RandomSource random = context.m_225041_();
        RealityTierFlowerFeatureConfiguration config = context.m_159778_();
        GeneratedReality reality = RealityRegionResolver.resolve(origin);
        // The tier is checked only at the origin, so attempts up to 15 blocks away can land in a
        // neighbouring region with a different tier.
        if (reality.tier != config.tier()) return false;
        boolean placed = false;
        for (int i = 0; i < config.tries(); i++) {
            // Each offset is the difference of two draws from 0 to 15, giving -15 to 15 with 0 the
            // most likely. For example, 7 - 3 gives +4.
            int x = origin.m_123341_() + random.m_188503_(16) - random.m_188503_(16), z = origin.m_123343_() + random.m_188503_(16) - random.m_188503_(16);
            BlockPos pos = level.m_5452_(Heightmap.Types.WORLD_SURFACE_WG, new BlockPos(x, 0, z));
            BlockPos below = pos.m_7495_();
            if (level.m_8055_(pos).m_60795_() && level.m_6425_(pos).m_76178_() && !level.m_6425_(below).m_205070_(FluidTags.f_13131_)
                    && !level.m_6425_(below).m_205070_(FluidTags.f_13132_)
                    && (level.m_8055_(below).m_60713_(Blocks.f_50440_) || level.m_8055_(below).m_60713_(Blocks.f_50493_)
                    || level.m_8055_(below).m_60713_(Blocks.f_152544_)
                    || level.m_8055_(below).m_60713_(Blocks.f_152497_)
                    || level.m_8055_(below).m_60713_(Blocks.f_152496_))
                    && config.state().m_60710_(level, pos)) {
                level.m_7731_(pos, config.state(), 2); placed = true;
            }
        }
        return placed;
    }
}
