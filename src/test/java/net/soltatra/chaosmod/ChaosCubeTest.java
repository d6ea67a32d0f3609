/*
 * Places an east-facing chaos cube between two basic batteries, one west and one east, runs one
 * tick and compares what each battery holds. The sum check ties the cube's own store to the west
 * battery: the 1e16 FE made in the tick is either kept or pushed west, none lost and none sent
 * east.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.ChaosCubeBlock;
import net.soltatra.chaosmod.block.entity.AbstractBatteryEntity;
import net.soltatra.chaosmod.block.entity.ChaosCubeEntity;
import org.junit.jupiter.api.Test;
import standin.Host;

/** An east-facing chaos cube makes 1e16 FE in a tick and pushes energy only out of its back (west), not its front. */
class ChaosCubeTest
{
    @Test
    void generatesAndFeedsTheSideBehindItsFront()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(6120, 64, 6000);
        level.m_7731_(pos, ModBlocks.CHAOS_CUBE.get().m_49966_().m_61124_(ChaosCubeBlock.FACING, Direction.EAST), 3);
        level.m_7731_(pos.m_122024_(), ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        level.m_7731_(pos.m_122029_(), ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        host.tick(1);
        // West of an east-facing cube is its back.
        long back = ((AbstractBatteryEntity) level.m_7702_(pos.m_122024_())).getLongEnergyStored();
        long front = ((AbstractBatteryEntity) level.m_7702_(pos.m_122029_())).getLongEnergyStored();
        assertTrue(back > 0, "the battery behind the cube is fed");
        assertEquals(0L, front, "the front gives nothing");
        assertEquals(10_000_000_000_000_000L, ((ChaosCubeEntity) level.m_7702_(pos)).getLongEnergyStored() + back, "generated = kept + pushed");
    }
}
