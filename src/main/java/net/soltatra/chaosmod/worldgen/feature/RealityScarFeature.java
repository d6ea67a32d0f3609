/*
 * Scars the ground of one chunk in a single dimension by passing top blocks through
 * RiftTerrain.variant, at a tier rolled from the feature's random source. Each interior column is
 * kept with a probability set by RiftTerrain.influence around the chunk centre. Kept columns may
 * also get a plant or a short pillar of reality material. Every roll shares one random source, so
 * reordering the calls changes every later result.
 */
package net.soltatra.chaosmod.worldgen.feature;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.soltatra.chaosmod.world.rift.RiftTerrain;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class RealityScarFeature extends Feature<NoneFeatureConfiguration> {
    public RealityScarFeature() { super(NoneFeatureConfiguration.f_67815_); }
    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        // Only the dimension matching this one key is scarred; any other returns false at once.
        if (level.m_6018_().m_46472_() != Level.f_46428_) return false;
        int bx = ctx.m_159777_().m_123341_() & ~15, bz = ctx.m_159777_().m_123343_() & ~15;
        BlockPos centre = new BlockPos(bx + 8, 0, bz + 8);
        int tier = RiftAffinity.natural(ctx.m_225041_());
        boolean changed = false;
        // Only the 14×14 interior, one block in from each chunk edge, is visited.
        for (int x = bx + 1; x < bx + 15; x++) for (int z = bz + 1; z < bz + 15; z++) {
            // The heightmap gives the first free height, so subtracting 1 gives the top solid
            // block.
            int y = level.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
            BlockPos p = new BlockPos(x, y, z);
            // A column is kept when a uniform roll in [0, 1) does not exceed the influence toward
            // the centre within radius 7.
            if (ctx.m_225041_().m_188500_() > RiftTerrain.influence(level.m_7328_(), centre, p, 7)) continue;
            if (!RiftTerrain.safe(level, p)) continue;
            // Up to three blocks, the top one and the two under it, are each checked again with
            // safe before being replaced.
            for (int depth = 0; depth < 3; depth++) {
                BlockPos q = p.m_6625_(depth);
                if (RiftTerrain.safe(level, q)) {
                    level.m_7731_(q, RiftTerrain.variant(level.m_8055_(q), tier, level.m_7328_(), q), 2);
                    changed = true;
                }
            }
            // In 1 of 5 kept columns, a plant goes on top if the space is air or the other
            // accepted block, and the plant can survive there.
            if (ctx.m_225041_().m_188503_(5) == 0 && (level.m_8055_(p.m_7494_()).m_60795_() || level.m_8055_(p.m_7494_()).m_60713_(Blocks.f_50034_)) && Blocks.f_50036_.m_49966_().m_60710_(level, p.m_7494_()))
                level.m_7731_(p.m_7494_(), Blocks.f_50036_.m_49966_(), 2);
            // In 1 of 18 columns, a pillar of 1 to 3 blocks: kind 3 first, then kind 4 above. The
            // loop bound is rolled again before each step, and the pillar stops at the first
            // non-air block.
            if (ctx.m_225041_().m_188503_(18) == 0) for (int dy = 1; dy <= 1 + ctx.m_225041_().m_188503_(3); dy++) {
                BlockPos q = p.m_6630_(dy);
                if (!level.m_8055_(q).m_60795_()) break;
                level.m_7731_(q, RealityMaterials.get(tier, dy == 1 ? 3 : 4).m_49966_(), 2);
            }
        }
        // Only after a real surface change, a 1-in-10 roll places a five-block row of kind 11
        // along x through the chunk centre. Each spot must be air with no fluid, and the block
        // beneath must pass the state check.
        if (changed && ctx.m_225041_().m_188503_(10) == 0) for (int dx = -2; dx <= 2; dx++) {
            int x = bx + 8 + dx, z = bz + 8;
            BlockPos p = new BlockPos(x, level.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, x, z), z);
            if (level.m_8055_(p).m_60795_() && level.m_46865_(p).m_62769_().isEmpty() && level.m_8055_(p.m_7495_()).m_60804_(level, p.m_7495_()))
                level.m_7731_(p, RealityMaterials.get(tier, 11).m_49966_(), 2);
        }
        // Only surface replacements set changed; plants, pillars and the row do not count.
        return changed;
    }
}
