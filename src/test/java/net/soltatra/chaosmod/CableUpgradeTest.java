/*
 * Tests orb upgrades of cable runs by right-clicks from the host player. The first test lays three
 * basic cables and records the run's network id. It checks that a darklight orb leaves both cable
 * and orb count unchanged, then clicks with a void orb and checks that every cable became void
 * cable in the same network and that one orb was used. The second lays ten transporter cables and
 * checks that one click upgrades only the first eight.
 */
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

/** Right-clicking a basic cable with a void orb turns the connected run into void cable, keeps its network and uses one orb; an orb of the wrong tier changes nothing and is kept. */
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
        // Read before the upgrade and compared after it, so a rebuilt network would fail the
        // check.
        UUID id = networks.getNetworkForCable(start).getId();
        // Two orbs, so a use of exactly one shows as a count of 1.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DARKLIGHT_ORB.get(), 2));
        try
        {
            // Clicking the middle cable means the upgrade must reach the cables on both sides.
            ClientBoot.useBlock(run.get(1), Direction.UP);
            assertTrue(level.m_8055_(run.get(1)).m_60713_(ModBlocks.BASIC_CABLE.get()), "a darklight orb skips no tier: basic stays basic");
            assertEquals(2, player.m_21205_().m_41613_(), "and the orb is kept");
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VOID_ORB.get(), 2));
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

    @Test
    void oneClickUpgradesAtMostEightCables()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = host.client().hostServerPlayer();
        BlockPos start = new BlockPos(13900, 80, 40);
        // Ten cables in a row, and the click lands on the first, at one end.
        for (int i = 0; i < 10; i++) level.m_7731_(start.m_122030_(i), ModBlocks.BASIC_TRANSPORTER_CABLE.get().m_49966_(), 3);
        host.tick(2);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VOID_ORB.get(), 2));
        try
        {
            assertTrue(ClientBoot.useBlock(start, Direction.UP).m_19077_());
            // Cables 0 to 7 must be upgraded and 8 and 9 must stay basic.
            for (int i = 0; i < 10; i++)
                assertTrue(level.m_8055_(start.m_122030_(i)).m_60713_(i < 8 ? ModBlocks.VOID_TRANSPORTER_CABLE.get() : ModBlocks.BASIC_TRANSPORTER_CABLE.get()),
                        "cable " + i + (i < 8 ? " upgraded" : " beyond the eight per click stays basic"));
            assertEquals(1, player.m_21205_().m_41613_(), "one orb for the click");
        }
        finally
        {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
