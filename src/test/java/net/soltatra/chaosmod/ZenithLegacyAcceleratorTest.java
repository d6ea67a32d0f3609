/*
 * Builds a 7x7 ring a few blocks from the host player: a centre rod, curve blocks on the corners,
 * straight accelerator blocks on the edges and an input block on one edge. The test loads 64
 * zenith bars, opens the input's screen with a use, and presses menu button 0 with no FE. It
 * checks that the menu reports it needs energy, that nothing runs and that no bar is spent. It
 * then closes the screen and pours FE in every tick until the rod holds energy, and checks that
 * bars were spent and the beam charge reset.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.CenterAcceleratorRodEntity;
import net.soltatra.chaosmod.block.entity.ZenithAcceleratorInputEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.screen.ZenithAcceleratorMenu;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A 7x7 legacy accelerator ring (as AcceleratorDashboardGameTests builds it) started from its screen turns zenith bars into a collision that bursts energy into the center rod; started without FE it stays idle and spends no bar. */
class ZenithLegacyAcceleratorTest
{
    @Test
    void startedRingBurstsEnergyIntoCenterRod()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        ServerLevel level = host.overworld();
        BlockPos center = player.m_20183_().m_7918_(0, 4, -5), input = center.m_122030_(3);
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++)
        {
            // The corners have both coordinates at ±3 and get curves, turned per corner; for
            // example x = -3, z = -3 faces SOUTH. The other edge cells face NORTH on the x edges
            // and EAST on the z edges. The inner cells are air, and the centre is the rod.
            boolean xEdge = Math.abs(x) == 3, zEdge = Math.abs(z) == 3;
            BlockState state = x == 0 && z == 0 ? ModBlocks.CENTER_ACCELERATOR_ROD.get().m_49966_()
                    : xEdge && zEdge ? ModBlocks.ZENITH_ACCELERATOR_CURVE.get().m_49966_().m_61124_(BlockStateProperties.f_61374_, x < 0 ? (z < 0 ? Direction.SOUTH : Direction.EAST) : (z < 0 ? Direction.WEST : Direction.NORTH))
                    : xEdge || zEdge ? ModBlocks.ZENITH_ACCELERATOR.get().m_49966_().m_61124_(BlockStateProperties.f_61374_, xEdge ? Direction.NORTH : Direction.EAST)
                    : Blocks.f_50016_.m_49966_();
            level.m_7731_(center.m_7918_(x, 0, z), state, 2);
        }
        // The input block is placed after the ring, so it replaces the ring block at its spot.
        level.m_7731_(input, ModBlocks.ZENITH_ACCELERATOR_INPUT.get().m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH), 3);
        ZenithAcceleratorInputEntity accelerator = (ZenithAcceleratorInputEntity) level.m_7702_(input);
        CenterAcceleratorRodEntity rod = (CenterAcceleratorRodEntity) level.m_7702_(center);
        accelerator.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new).insertItem(0, new ItemStack(ModItems.ZENITH_BAR.get(), 64), false);
        IEnergyStorage energy = accelerator.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new);
        ClientBoot.useBlock(input, Direction.UP);
        host.tick(1);
        // Button 0 of the open menu is clicked through the client game mode, so the request
        // reaches the server as it would from the screen.
        mc.f_91072_.m_105208_(assertInstanceOf(ZenithAcceleratorMenu.class, player.f_36096_).f_38840_, 0);
        // These ticks let the server's reply reach the client's copy of the menu before
        // needsEnergy is read.
        host.tick(3);
        assertTrue(assertInstanceOf(ZenithAcceleratorMenu.class, mc.f_91074_.f_36096_).needsEnergy(), "the screen asks for energy");
        assertFalse(accelerator.isRunning(), "started without FE, nothing runs");
        assertEquals(64, accelerator.getInputCount(), "and no bar is spent");
        ClientBoot.closeScreen();
        // Each tick gets 8,000,000 FE offered; the loop stops when the rod first holds energy or
        // after 6000 ticks.
        for (int i = 0; i < 6000 && rod.getLongEnergyStored() == 0; i++)
        {
            energy.receiveEnergy(8_000_000, false);
            host.tick(1);
        }
        assertTrue(rod.getLongEnergyStored() > 0, "the collision bursts FE into the rod");
        assertTrue(accelerator.getInputCount() < 64, "zenith bars were spent");
        // A beam charge of 0.0 after the burst shows the cycle started over.
        assertEquals(0.0, accelerator.getBeamCharge(), "the cycle resets after the collision");
    }
}
