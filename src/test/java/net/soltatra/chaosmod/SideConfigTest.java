package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.IOSide;
import net.soltatra.chaosmod.block.entity.MachineSideAccess;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.MachineConfigPacket;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J8: the side screen's packet cycles a battery's east energy face INPUT -> OUTPUT; that face then refuses energy, the others still take it. */
class SideConfigTest
{
    @Test
    void configPacketTurnsFaceToOutput()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = host.client().hostServerPlayer().m_20183_().m_7918_(-2, 0, -2);
        level.m_7731_(pos, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        BlockEntity battery = level.m_7702_(pos);
        IEnergyStorage east = battery.getCapability(ForgeCapabilities.ENERGY, Direction.EAST).orElseThrow(AssertionError::new);
        assertEquals(1_000, east.receiveEnergy(1_000, false), "faces start as INPUT");
        ModMessages.sendToServer(new MachineConfigPacket(pos, Direction.EAST, 1));
        host.tick(1);
        assertEquals(IOSide.OUTPUT, MachineSideAccess.mode(battery, 1, Direction.EAST));
        assertEquals(0, east.receiveEnergy(1_000, false), "an OUTPUT face refuses energy");
        assertEquals(400, east.extractEnergy(400, false), "and gives it");
        assertEquals(1_000, battery.getCapability(ForgeCapabilities.ENERGY, Direction.WEST).orElseThrow(AssertionError::new).receiveEnergy(1_000, false));
        ModMessages.sendToServer(new MachineConfigPacket(pos, Direction.EAST, 2));
        host.tick(1);
        assertFalse(battery.getPersistentData().m_128469_("SideChannels").m_128441_("2.east"), "an unknown channel is not stored");
        BlockPos far = new BlockPos(12050, 64, 12000);
        level.m_7731_(far, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        ModMessages.sendToServer(new MachineConfigPacket(far, Direction.EAST, 1));
        host.tick(1);
        assertEquals(IOSide.INPUT, MachineSideAccess.mode(level.m_7702_(far), 1, Direction.EAST), "a machine out of reach is not configured");
    }
}
