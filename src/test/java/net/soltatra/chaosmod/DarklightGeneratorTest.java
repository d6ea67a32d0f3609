/*
 * Places a darklight generator, copies its control tag's Target into Dial, zeroes two level
 * settings and sets the time to 6000. It then expects nothing stored after one tick in the open,
 * and exactly 1,000,000 after one tick with a stone block set directly above. The saved time of
 * day is restored in finally.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.DarklightGeneratorEntity;
import net.soltatra.chaosmod.machine.MachineControl;
import org.junit.jupiter.api.Test;
import standin.Host;

/** A calibrated darklight generator makes nothing at light 15 (noon, open sky) and 1,000,000 FE a tick in darkness under a roof. */
class DarklightGeneratorTest
{
    @Test
    void generatesFromDarkness()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(6040, 64, 6000);
        level.m_7731_(pos, ModBlocks.DARKLIGHT_GENERATOR.get().m_49966_(), 3);
        DarklightGeneratorEntity dark = (DarklightGeneratorEntity) level.m_7702_(pos);
        CompoundTag control = MachineControl.state(dark);
        control.m_128385_("Dial", control.m_128465_("Target")); // calibrated, as the mod's game tests set it
        long time = level.m_46468_();
        level.m_8606_(6_000, 0, false, false);
        level.m_46734_(0);
        level.m_46707_(0);
        try
        {
            level.m_8615_(6_000);
            host.tick(1);
            assertEquals(0L, dark.getLongEnergyStored(), "full daylight gives nothing");
            // The stone goes on the block right above the generator, so the next single tick
            // measures output in darkness with everything else unchanged.
            level.m_7731_(pos.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
            host.tick(1);
            assertEquals(1_000_000L, dark.getLongEnergyStored(), "complete darkness under a stone roof");
        }
        finally
        {
            level.m_8615_(time);
        }
    }
}
