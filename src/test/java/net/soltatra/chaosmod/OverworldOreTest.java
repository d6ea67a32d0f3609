/*
 * Checks overworld generation on a live host by reading blocks from areas far from spawn. A 16x16
 * column count tests two things in a tier 1 region: stable particle ore appears only between y -50
 * and 34, and unstable ore is absent. A 64x64 scan at y 64 in a tier 3 region finds stellar
 * flowers and checks the block under each.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import org.junit.jupiter.api.Test;
import standin.Host;

/** New overworld chunks get the biome modifiers' ores (by region tier, in their height range) and flowers on grass. */
class OverworldOreTest
{
    @Test
    void newChunksCarryTheTierOreAndFlower()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        // region (3, 2) is tier 1, grade 4: stable particle ore only; region (2, 0) is tier 3: stellar flowers
        BlockPos ores = new BlockPos(3 * 50_000 + 800, 0, 2 * 50_000 + 800);
        assertEquals(1, RealityRegionResolver.resolve(ores).tier);
        assertEquals(3, RealityRegionResolver.resolve(new BlockPos(2 * 50_000 + 800, 0, 800)).tier);
        int stable = count(level, ores, ModBlocks.STABLE_PARTICLE_ORE.get(), -64, 63);
        assertTrue(stable > 0, "stable particle ore generated");
        // The count over y -50..34 must equal the count over the full -64..63 range, so no ore
        // lies outside that band.
        assertEquals(stable, count(level, ores, ModBlocks.STABLE_PARTICLE_ORE.get(), -50, 34), "only around its height range -48..32");
        assertEquals(0, count(level, ores, ModBlocks.UNSTABLE_PARTICLE_ORE.get(), -64, 63), "tier 0 ore stays out of a tier 1 region");
        int flowers = 0;
        for (int x = 2 * 50_000 + 800; x < 2 * 50_000 + 864; x++)
        {
            for (int z = 800; z < 864; z++)
            {
                if (level.m_8055_(new BlockPos(x, 64, z)).m_60713_(ModBlocks.STELLAR_FLOWER.get()))
                {
                    flowers++;
                    assertTrue(level.m_8055_(new BlockPos(x, 63, z)).m_60713_(Blocks.f_50440_), "flower stands on grass");
                }
            }
        }
        assertTrue(flowers > 0, "stellar flowers on the surface");
    }

    /**
     * Counts the cells matching block in the 16x16 columns that start at corner's x and z, with
     * minY and maxY both included. corner's own y is not used.
     */
    private static int count(ServerLevel level, BlockPos corner, Block block, int minY, int maxY)
    {
        int n = 0;
        for (int x = corner.m_123341_(); x < corner.m_123341_() + 16; x++)
        {
            for (int z = corner.m_123343_(); z < corner.m_123343_() + 16; z++)
            {
                for (int y = minY; y <= maxY; y++)
                {
                    n += level.m_8055_(new BlockPos(x, y, z)).m_60713_(block) ? 1 : 0;
                }
            }
        }
        return n;
    }
}
