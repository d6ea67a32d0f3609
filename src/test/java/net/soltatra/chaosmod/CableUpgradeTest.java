package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.energy.network.EnergyNetworkManager;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import net.soltatra.chaosmod.item.ModItems;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** J23: right-clicking a basic cable with a void orb turns the connected run into void cable, keeps its network and uses one orb. */
class CableUpgradeTest
{
    @Test
    void voidOrbUpgradesConnectedRunInPlace()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = host.client().hostServerPlayer();
        BlockPos start = player.m_20183_().m_7918_(-2, 0, 3);
        List<BlockPos> run = List.of(start, start.m_122029_(), start.m_122029_().m_122029_());
        for (BlockPos pos : run) level.m_7731_(pos, ModBlocks.BASIC_CABLE.get().m_49966_(), 3);
        host.tick(5);
        EnergyNetworkManager networks = EnergyNetworkSavedData.get(level).getManager();
        UUID id = networks.getNetworkForCable(start).getId();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VOID_ORB.get(), 2));
        try
        {
            assertTrue(ClientBoot.useBlock(run.get(1), Direction.UP).m_19077_());
            for (BlockPos pos : run)
            {
                assertTrue(level.m_8055_(pos).m_60713_(ModBlocks.VOID_CABLE.get()), "upgraded " + pos);
                assertEquals(id, networks.getNetworkForCable(pos).getId(), "network kept at " + pos);
            }
            assertEquals(1, player.m_21205_().m_41613_(), "one orb per click");
        }
        finally
        {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
