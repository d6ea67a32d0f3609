package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.machine.InfrastructureEntity;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J17: a powered dimensional anchor holds Forge chunk tickets on the 3x3 chunks around it for 27,000 FE/t and lets them go when the energy runs out. */
class DimensionalAnchorTest
{
    @Test
    void poweredAnchorForcesItsSquareUntilEnergyRunsOut()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(5000, 70, 5000);
        level.m_7731_(pos, ModBlocks.DIMENSIONAL_ANCHOR.get().m_49966_(), 3);
        InfrastructureEntity anchor = (InfrastructureEntity) level.m_7702_(pos);
        anchor.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new).receiveEnergy(100_000, false);
        host.tick(1);
        ChunkPos center = new ChunkPos(pos);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            assertTrue(ForgeChunkManager.standinIsForced(level, ChunkPos.m_45589_(center.f_45578_ + dx, center.f_45579_ + dz)), "chunk " + dx + "," + dz + " forced");
        assertFalse(ForgeChunkManager.standinIsForced(level, ChunkPos.m_45589_(center.f_45578_ + 2, center.f_45579_)), "range 3 stops at one chunk out");
        assertEquals(100_000L - 27_000L, anchor.getLongEnergyStored());
        host.tick(3);
        assertFalse(ForgeChunkManager.standinIsForced(level, center.m_45588_()), "an unpaid tick releases the chunks");
    }
}
