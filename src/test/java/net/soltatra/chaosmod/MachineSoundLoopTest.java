/*
 * Checks that a working lathe's sound loop reaches the client only when the lathe is near the
 * player. loopsAt keeps the client's ticking sounds centred on a block's x and z, and ignores y.
 * The test moves the player, puts steel bars into a lathe 3 blocks away and another 35 away, and
 * powers both each tick until the near loop starts. It then removes the near lathe and checks that
 * its loop stops. The finally block clears both spots and returns the player.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.ProcessingMachineEntity;
import org.junit.jupiter.api.Test;
import standin.Host;

/** A working machine within 32 blocks plays its loop on the client, one farther away does not; the loop ends when the machine is gone. */
class MachineSoundLoopTest
{
    private static List<TickableSoundInstance> loopsAt(Host host, BlockPos pos)
    {
        // Sounds are matched by block centre, pos + 0.5, on x and z only.
        return host.client().m_91106_().hostTicking().stream()
                .filter(s -> s.m_7772_() == pos.m_123341_() + 0.5 && s.m_7778_() == pos.m_123343_() + 0.5).toList();
    }

    @Test
    void nearWorkingLatheLoopsUntilRemoved()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        // LivePlayer.of makes sure the player is alive before it is moved.
        ServerPlayer player = LivePlayer.of(host);
        Vec3 home = player.m_20182_();
        player.m_6021_(15600.5, 80, 15600.5);
        BlockPos near = new BlockPos(15603, 80, 15600);
        BlockPos far = new BlockPos(15635, 80, 15600);
        try
        {
            for (BlockPos pos : List.of(near, far))
            {
                level.m_7731_(pos, ModBlocks.LATHE.get().m_49966_(), 3);
                ((ProcessingMachineEntity) level.m_7702_(pos)).getItemHandler().insertItem(0, new ItemStack(ModItems.STEEL_BAR.get(), 2), false);
            }
            // The loop gives up after 300 ticks and stops as soon as the near loop shows up.
            for (int tick = 0; tick < 300 && loopsAt(host, near).isEmpty(); tick++)
            {
                for (BlockPos pos : List.of(near, far))
                {
                    // Each lathe is handed 1,000 FE through its top face on every tick so both
                    // keep working.
                    level.m_7702_(pos).getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new).receiveEnergy(1_000, false);
                }
                host.tick(1);
            }
            assertEquals(1, loopsAt(host, near).size(), "the near lathe's loop plays");
            assertTrue(loopsAt(host, far).isEmpty(), "35 blocks away is out of the 32-block start range");
            // Setting the block to air removes the machine whose loop should end.
            level.m_7731_(near, Blocks.f_50016_.m_49966_(), 3);
            host.tick(2);
            assertTrue(loopsAt(host, near).isEmpty(), "the loop ends with its machine");
        }
        finally
        {
            level.m_7731_(near, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(far, Blocks.f_50016_.m_49966_(), 3);
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
