/*
 * Checks per-face I/O configuration of machines, first by sending MachineConfigPacket straight to
 * the server, then by clicking through the refiner's screens on the client. After each change the
 * tests read the mode back with MachineSideAccess.mode(entity, channel, side) and probe that
 * face's energy capability. Channel 1 is the energy channel in both tests.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.IOSide;
import net.soltatra.chaosmod.block.entity.MachineSideAccess;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.MachineConfigPacket;
import net.soltatra.chaosmod.screen.BasicRefinerScreen;
import net.soltatra.chaosmod.screen.SideConfigScreen;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** The side screen's packet cycles a battery's east energy face INPUT -> OUTPUT; that face then refuses energy, the others still take it. */
class SideConfigTest
{
    @Test
    void configPacketTurnsFaceToOutput()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        // Two blocks off the player's position on x and z keeps this battery within reach; a
        // second battery far away checks the reach rule.
        BlockPos pos = host.client().hostServerPlayer().m_20183_().m_7918_(-2, 0, -2);
        level.m_7731_(pos, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        BlockEntity battery = level.m_7702_(pos);
        // The east handler is fetched once and used again after the change, so the same handler
        // object must reflect the new mode.
        IEnergyStorage east = battery.getCapability(ForgeCapabilities.ENERGY, Direction.EAST).orElseThrow(AssertionError::new);
        assertEquals(1_000, east.receiveEnergy(1_000, false), "faces start as INPUT");
        // Channel 1, east face; one packet advances the mode one step, from INPUT to OUTPUT.
        ModMessages.sendToServer(new MachineConfigPacket(pos, Direction.EAST, 1));
        // One tick lets the server handle the packet before the mode is read.
        host.tick(1);
        assertEquals(IOSide.OUTPUT, MachineSideAccess.mode(battery, 1, Direction.EAST));
        assertEquals(0, east.receiveEnergy(1_000, false), "an OUTPUT face refuses energy");
        // 400 of the 1,000 received earlier comes back out.
        assertEquals(400, east.extractEnergy(400, false), "and gives it");
        // West is still INPUT, so only the configured face changed.
        assertEquals(1_000, battery.getCapability(ForgeCapabilities.ENERGY, Direction.WEST).orElseThrow(AssertionError::new).receiveEnergy(1_000, false));
        // Channel 2 is not one the battery has, so nothing may be written under the 2.east key of
        // its SideChannels data.
        ModMessages.sendToServer(new MachineConfigPacket(pos, Direction.EAST, 2));
        host.tick(1);
        assertFalse(battery.getPersistentData().m_128469_("SideChannels").m_128441_("2.east"), "an unknown channel is not stored");
        // About 12,000 blocks from the player; the packet for it must be ignored, leaving east at
        // its INPUT default.
        BlockPos far = new BlockPos(12050, 64, 12000);
        level.m_7731_(far, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        ModMessages.sendToServer(new MachineConfigPacket(far, Direction.EAST, 1));
        host.tick(1);
        assertEquals(IOSide.INPUT, MachineSideAccess.mode(level.m_7702_(far), 1, Direction.EAST), "a machine out of reach is not configured");
    }

    @Test
    void refinerScreensIoButtonOpensTheSideScreenWhoseButtonsCycleAFace()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = LivePlayer.of(host);
        BlockPos pos = new BlockPos(12110, 64, 12000);
        host.overworld().m_7731_(pos, ModBlocks.BASIC_REFINER.get().m_49966_(), 3);
        BlockEntity refiner = host.overworld().m_7702_(pos);
        // The world face that worldSide gives for the refiner's NORTH; the side screen's first row
        // is the front, and this face is probed after the click.
        Direction front = MachineSideAccess.worldSide(refiner, Direction.NORTH);
        Vec3 home = player.m_20182_();
        // The player is moved next to the refiner so the block use reaches it; home is restored in
        // the finally block.
        player.m_6021_(12110.5, 64, 12002.5);
        host.tick(1);
        try
        {
            assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
            assertInstanceOf(BasicRefinerScreen.class, mc.f_91080_);
            // The first widget of the refiner screen is its I/O button.
            AbstractWidget io = (AbstractWidget) mc.f_91080_.m_6702_().get(0);
            assertEquals("I/O", io.m_6035_().getString());
            // Clicks two pixels inside the widget's top left corner, as a player's left click
            // would.
            ClientBoot.click(io.m_252754_() + 2, io.m_252907_() + 2, 0);
            SideConfigScreen sides = assertInstanceOf(SideConfigScreen.class, mc.f_91080_);
            AbstractWidget frontEnergy = (AbstractWidget) sides.m_6702_().get(6); // channel 1 (energy), first row (front)
            assertTrue(frontEnergy.m_6035_().getString().endsWith(": Both"), frontEnergy.m_6035_().getString());
            ClientBoot.click(frontEnergy.m_252754_() + 2, frontEnergy.m_252907_() + 2, 0);
            // Two ticks let the packet from the button click reach the server.
            host.tick(2);
            // The refiner's front energy face starts at Both and one click moves it to None, after
            // which it takes no energy.
            assertEquals(IOSide.NONE, MachineSideAccess.mode(refiner, 1, front), "Both -> None");
            assertEquals(0, refiner.getCapability(ForgeCapabilities.ENERGY, front).orElseThrow(AssertionError::new).receiveEnergy(500, false));
            assertTrue(frontEnergy.m_6035_().getString().endsWith(": None"), "the button shows the new mode");
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
