/*
 * Decorates sky-island surfaces in rift levels. It only runs when the origin resolves to a
 * SKY_ISLANDS reality. First it makes tree attempts on f_50440_ ground using configured features
 * looked up by key. Then it makes 48 plant attempts over the whole 16x16 area, each placed only
 * where the plant's m_60710_ check allows.
 */
package net.soltatra.chaosmod.worldgen.feature;

import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.soltatra.chaosmod.world.reality.RealityStabilityEvents;
import net.soltatra.chaosmod.world.reality.RealityWorldType;
import net.soltatra.chaosmod.world.reality.SkyIslandTerrain;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Adds trees and plants to the surface of sky islands. The number of tree
 * attempts per chunk comes from SkyIslandTerrain.
 */
public final class SkyIslandVegetationFeature extends Feature<NoneFeatureConfiguration> {
    public SkyIslandVegetationFeature() { super(NoneFeatureConfiguration.f_67815_); }

    @Override public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        BlockPos origin = ctx.m_159777_();
        RandomSource random = ctx.m_225041_();
        if (!RealityStabilityEvents.isRift(level.m_6018_())
                || RealityRegionResolver.resolve(origin).worldType != RealityWorldType.SKY_ISLANDS) return false;

        int bx = origin.m_123341_() & ~15, bz = origin.m_123343_() & ~15;
        Registry<ConfiguredFeature<?, ?>> trees = level.m_9598_().m_175515_(Registries.f_256911_);
        for (int i = 0; i < SkyIslandTerrain.treeAttempts(level.m_7328_(), bx, bz); i++) {
            // Samples fall from bx + 4 to bx + 11, so tree bases stay at least four blocks inside
            // the area's edges.
            BlockPos sample = new BlockPos(bx + 4 + random.m_188503_(8), 0, bz + 4 + random.m_188503_(8));
            BlockPos ground = level.m_5452_(Heightmap.Types.WORLD_SURFACE_WG, sample);
            if (!level.m_8055_(ground.m_7495_()).m_60713_(Blocks.f_50440_)) continue;
            // One draw in four picks f_195125_; the rest pick f_195123_.
            ResourceKey<ConfiguredFeature<?, ?>> tree = random.m_188503_(4) == 0
                    ? TreeFeatures.f_195125_ : TreeFeatures.f_195123_;
            ConfiguredFeature<?, ?> entry = trees.m_6246_(tree);
            // If the key is missing from the registry, the attempt is skipped silently.
            if (entry != null) entry.m_224953_(level, ctx.m_159775_(), random, ground);
        }

        for (int i = 0; i < 48; i++) {
            BlockPos pos = level.m_5452_(Heightmap.Types.WORLD_SURFACE_WG,
                    new BlockPos(bx + random.m_188503_(16), 0, bz + random.m_188503_(16)));
            if (!level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_) || !level.m_46859_(pos)) continue;
            // Out of i = 0 to 47, the four multiples of 13 (0, 13, 26, 39) get f_50112_. The other
            // four multiples of 11 (11, 22, 33, 44) get f_50111_, because 0 is already taken by
            // the first test. The remaining 40 attempts get f_50034_.
            BlockState plant = (i % 13 == 0 ? Blocks.f_50112_
                    : i % 11 == 0 ? Blocks.f_50111_ : Blocks.f_50034_).m_49966_();
            if (plant.m_60710_(level, pos)) level.m_7731_(pos, plant, 2);
        }
        // Returns true once the type checks pass, whether or not anything was placed.
        return true;
    }
}
