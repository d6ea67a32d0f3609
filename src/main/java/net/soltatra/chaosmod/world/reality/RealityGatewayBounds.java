/*
 * Tests whether a position lies inside a world border clamped to ±LIMIT and shrunk by a margin,
 * and picks random grid indices inside the same clamped bounds to pass to
 * RealityRegionResolver.getRegionCenter.
 */
package net.soltatra.chaosmod.world.reality;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.border.WorldBorder;

public final class RealityGatewayBounds {
    public static final int MARGIN = 64;
    private static final int LIMIT = 29_999_984;

    private RealityGatewayBounds() {}

    /**
     * Each bound is the tighter of the border value and ±LIMIT, moved inward by margin, so a
     * negative margin widens the allowed area.
     */
    public static boolean contains(WorldBorder border, BlockPos pos, int margin) {
        return pos.m_123341_() >= Math.max(-LIMIT, border.m_61955_()) + margin
                && pos.m_123341_() <= Math.min(LIMIT, border.m_61957_()) - margin
                && pos.m_123343_() >= Math.max(-LIMIT, border.m_61956_()) + margin
                && pos.m_123343_() <= Math.min(LIMIT, border.m_61958_()) - margin;
    }

    public static BlockPos randomCenter(WorldBorder border, RandomSource random) {
        int size = 50000;
        // For an edge of -100000 this gives ceil((-100000 + 64 - 25000) / 50000) = ceil(-2.49872)
        // = -2, so -2 * size + size / 2 = -75000 stays inside -99936.
        int minX = (int) Math.ceil((Math.max(-LIMIT, border.m_61955_()) + MARGIN - size / 2.) / size);
        int maxX = (int) Math.floor((Math.min(LIMIT, border.m_61957_()) - MARGIN - size / 2.) / size);
        int minZ = (int) Math.ceil((Math.max(-LIMIT, border.m_61956_()) + MARGIN - size / 2.) / size);
        int maxZ = (int) Math.floor((Math.min(LIMIT, border.m_61958_()) - MARGIN - size / 2.) / size);
        // A small border such as edges at ±20000 gives minX = 0 and maxX = -1, so no index fits
        // and null is returned.
        if (minX > maxX || minZ > maxZ) return null;
        return RealityRegionResolver.getRegionCenter(
                minX + random.m_188503_(maxX - minX + 1),
                minZ + random.m_188503_(maxZ - minZ + 1));
    }
}
