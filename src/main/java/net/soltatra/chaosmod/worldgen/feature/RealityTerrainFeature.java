/*
 * Reshapes one 16x16 block area, aligned to the 16-block grid, according to the world type of the
 * reality that RealityRegionResolver returns for the origin. Nothing happens unless
 * RealityStabilityEvents.isRift accepts the level's m_6018_() value and the type is something
 * other than NORMAL. Every column is scanned from min up to max, and a block is chosen for each
 * position using sine and cosine patterns, SKY_ISLANDS column data, or RealityWorldType.abyssAir.
 * A block is written only when the chosen state differs from the current one.
 */
package net.soltatra.chaosmod.worldgen.feature;

import net.soltatra.chaosmod.world.reality.GeneratedReality;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.soltatra.chaosmod.world.reality.RealityStabilityEvents;
import net.soltatra.chaosmod.world.reality.RealityWorldType;
import net.soltatra.chaosmod.world.reality.SkyIslandTerrain;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class RealityTerrainFeature extends Feature<NoneFeatureConfiguration> {
    public RealityTerrainFeature() { super(NoneFeatureConfiguration.f_67815_); }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        if (!RealityStabilityEvents.isRift(level.m_6018_())) return false;
        BlockPos origin = ctx.m_159777_();
        GeneratedReality reality = RealityRegionResolver.resolve(origin);
        RealityWorldType type = reality.worldType;
        if (type == RealityWorldType.NORMAL) return false;
        // Masking with ~15 clears the low four bits, so the area starts on a multiple of 16. For
        // example, x = 37 gives bx = 32, and x = -5 gives bx = -16, because negative values round
        // down.
        int bx = origin.m_123341_() & ~15, bz = origin.m_123343_() & ~15, min = level.m_141937_(), max = level.m_151558_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = bx; x < bx + 16; x++) for (int z = bz; z < bz + 16; z++) {
            // The island column is computed once per (x, z), and only for SKY_ISLANDS. For every
            // other type it stays null, and the SKY_ISLANDS case checks for that before using it.
            SkyIslandTerrain.Column island = type == RealityWorldType.SKY_ISLANDS ? SkyIslandTerrain.column(level.m_7328_(), x, z, min, max) : null;
            // The mask averages three waves, so it lies between -1 and 1. It is computed for every
            // type, but only the ISLANDS case reads it.
            double mask = (Math.sin(x * .014) + Math.cos(z * .017) + Math.sin((x - z) * .009)) / 3.0;
            for (int y = min; y < max; y++) {
                p.m_122178_(x, y, z);
                BlockState current = level.m_8055_(p);
                // Positions whose state passes m_155947_ are left exactly as they are.
                if (current.m_155947_()) continue;
                // Because next starts as current, a type that assigns nothing leaves the block
                // unchanged and causes no write.
                BlockState next = current;
                switch (type) {
                    case CAVERNOUS -> {
                        // The lowest and highest four layers form a solid shell. With min = -64
                        // and max = 320, that is y = -64 to -61 and y = 316 to 319.
                        if (y <= min + 3 || y >= max - 4) next = Blocks.f_50752_.m_49966_();
                        else {
                            double cave = Math.sin(x * .046) + Math.cos(z * .049) + Math.sin(y * .075) + .5 * Math.cos((x + z + y) * .033);
                            // The cave sum ranges from about -3.5 to 3.5. Air opens only where it
                            // exceeds .05, and never at or below min + 8, so the floor stays solid
                            // above the shell.
                            boolean air = cave > .05 && y > min + 8;
                            next = air ? Blocks.f_50627_.m_49966_() : (y < 0 ? Blocks.f_152550_.m_49966_() : Blocks.f_50069_.m_49966_());
                        }
                    }
                    case SHATTERED -> {
                        // Air seams open where the two waves nearly cancel out. The island check
                        // on the next line can overwrite them between y 151 and 269, where the
                        // block with lower density just above it becomes the surface block.
                        if (Math.abs(Math.sin(x * .019) + Math.cos(z * .021)) < .1 && y > min + 4) next = Blocks.f_50016_.m_49966_();
                        if (y > 150 && y < 270 && type.islandDensity(x, y, z) > .04) next = type.islandDensity(x, y + 1, z) <= .04 ? Blocks.f_50440_.m_49966_() : Blocks.f_50069_.m_49966_();
                    }
                    case ISLANDS -> {
                        // A mask above .12 sets the cap to 320, which leaves columns up to that
                        // height untouched. Otherwise the cast truncates toward zero: a mask of
                        // 0.1 gives 35 + 2 = 37, and -0.5 gives 35 - 12 = 23. Positions above the
                        // cap up to y 62 are filled with f_49990_, which floods the low areas.
                        int cap = mask > .12 ? 320 : 35 + (int) (mask * 25.0);
                        if (y > cap) next = y <= 62 ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_();
                    }
                    case SKY_ISLANDS -> {
                        // Within the range from bottom to the larger of top and water, the layers
                        // above top are filled, top itself is the surface, and the three layers
                        // below top get f_50493_ unless the island is rocky. Everything outside
                        // that range becomes f_50016_.
                        if (island != null && y >= island.bottom() && y <= Math.max(island.top(), island.water())) {
                            if (y > island.top()) next = Blocks.f_49990_.m_49966_();
                            else if (y == island.top()) next = (island.water() > island.top() ? Blocks.f_49994_ :
                                    island.rocky() ? Blocks.f_50069_ : Blocks.f_50440_).m_49966_();
                            else if (y >= island.top() - 3 && !island.rocky()) next = Blocks.f_50493_.m_49966_();
                            else next = Blocks.f_50069_.m_49966_();
                        } else next = Blocks.f_50016_.m_49966_();
                    }
                    case ABYSS -> {
                        // Depth is 0 at max and reaches 1 at min. With min = -64 and max = 320, y
                        // = 128 gives 192 / 384 = 0.5, which falls in the f_152550_ band.
                        double depth = (double) (max - y) / (max - min);
                        if (y <= min + 3 || y >= max - 4) next = Blocks.f_50752_.m_49966_();
                        else if (RealityWorldType.abyssAir(x, y, z, min, max)) next = (y < min + 16 ? Blocks.f_49991_ : Blocks.f_50627_).m_49966_();
                        else {
                            Block rock = depth < .3 ? Blocks.f_50069_ : depth < .6 ? Blocks.f_152550_ : depth < .82 ? Blocks.f_50730_ : Blocks.f_50080_;
                            // Deep blocks directly below an open space may get a patterned surface block.
                            if (depth > .65 && RealityWorldType.abyssAir(x, y + 1, z, min, max)) {
                                // The product lies between -1 and 1. Values above .6 swap in one
                                // of two blocks depending on depth, and values below -.65 swap in
                                // f_220855_. Anything in between keeps the band rock.
                                double patch = Math.sin(x * .19) * Math.cos(z * .17);
                                rock = patch > .6 ? (depth > .82 ? Blocks.f_50450_ : Blocks.f_50135_)
                                        : patch < -.65 ? Blocks.f_220855_ : rock;
                            }
                            next = rock.m_49966_();
                        }
                    }
                    default -> {}
                }
                // Only write blocks that actually change.
                if (next != current) level.m_7731_(p, next, 2);
            }
        }
        // Reports success whenever the scan runs, even if no block changed.
        return true;
    }
}
