/*
 * Places a generator, a basic cable and a battery in the Host overworld, sets 100,000 FE straight
 * into the generator and reads the battery after five ticks to check the per-tick cap. It then
 * gives the host player the configurator, clicks the cable's east face three times through
 * ClientBoot, clears the hand and ticks again. The final checks are that the arm still reads NONE
 * and that the battery total has not moved.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.item.ModItems;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A basic cable carries at most 1,000 FE per tick although the generator offers 2,000, and an arm a player cycled to NONE with the configurator stays cut off. */
class EnergyNetworkTest
{
    @Test
    void basicCableCapsFlowAndConfiguratorCutsArm()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = host.client().hostServerPlayer();
        BlockPos generator = new BlockPos(13800, 80, 40), cable = generator.m_122029_(), battery = cable.m_122029_();
        level.m_7731_(generator, ModBlocks.BASIC_COAL_GENERATOR.get().m_49966_(), 3);
        level.m_7731_(cable, ModBlocks.BASIC_CABLE.get().m_49966_(), 3);
        level.m_7731_(battery, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        ((IEnergyBE) level.m_7702_(generator)).setClientEnergy(100_000);
        IEnergyBE store = (IEnergyBE) level.m_7702_(battery);
        host.tick(5);
        // Five ticks at the cable's cap of 1,000 FE per tick give 5 × 1,000 = 5,000 FE, even
        // though the generator holds 100,000.
        assertEquals(5_000L, store.getLongEnergyStored(), "1,000 FE per tick through one basic cable");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CONFIGURATOR.get()));
        try
        {
            // Arms start as INPUT_OUTPUT; three clicks cycle INPUT -> OUTPUT -> NONE.
            for (int i = 0; i < 3; i++) ClientBoot.useBlock(cable, Direction.EAST);
        }
        finally
        {
            // The hand is emptied in finally, so a click that throws still does not leave the
            // configurator held.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        // Twenty-five more ticks give the cable time to rescan its neighbours and would reveal any
        // leak; the battery must stay at exactly 5,000.
        host.tick(25);
        assertEquals(ConnectionType.NONE, ((IEnergyCable) level.m_7702_(cable)).getConnectionType(Direction.EAST), "the cut stays through neighbour rescans");
        assertEquals(5_000L, store.getLongEnergyStored(), "no energy crosses the cut arm");
    }
}
