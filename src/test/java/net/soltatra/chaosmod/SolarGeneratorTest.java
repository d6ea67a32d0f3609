/*
 * Places a stellar generator far from spawn, sets its calibration dial to its target and sets the
 * world conditions. It then checks stored energy after one tick at noon and after five ticks at
 * midnight. The world time is saved before and restored in a finally block.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.StellarGeneratorEntity;
import net.soltatra.chaosmod.machine.MachineControl;
import org.junit.jupiter.api.Test;
import standin.Host;

/** A calibrated stellar generator under open sky makes 64,000 FE in a tick of clear daylight and nothing at night. */
class SolarGeneratorTest
{
    @Test
    void generatesInClearDaylightOnly()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(6000, 64, 6000);
        level.m_7731_(pos, ModBlocks.STELLAR_GENERATOR.get().m_49966_(), 3);
        StellarGeneratorEntity solar = (StellarGeneratorEntity) level.m_7702_(pos);
        CompoundTag control = MachineControl.state(solar);
        control.m_128385_("Dial", control.m_128465_("Target")); // calibrated, as the mod's game tests set it
        long time = level.m_46468_();
        // These three level calls, made before the try, set the clear conditions the class comment
        // names.
        level.m_8606_(6_000, 0, false, false);
        level.m_46734_(0);
        level.m_46707_(0);
        try
        {
            level.m_8615_(6_000);
            host.tick(1);
            // 64,000 after one tick is the generator's whole output for that single tick.
            assertEquals(64_000L, solar.getLongEnergyStored(), "one tick at noon");
            level.m_8615_(18_000);
            host.tick(5);
            // Still 64,000 after five night ticks: nothing was added and nothing drained.
            assertEquals(64_000L, solar.getLongEnergyStored(), "nothing at midnight");
        }
        finally
        {
            level.m_8615_(time);
        }
    }
}
