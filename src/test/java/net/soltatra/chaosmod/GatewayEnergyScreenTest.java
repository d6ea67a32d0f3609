/*
 * Charges a gateway terminal placed near the host player with 12,345,678 FE and opens its menu
 * through a simulated click. It then compares the energy shown by the client menu with the server
 * entity's value. Since the amount is above 65,535, equal values show that it reaches the client
 * beyond a 16-bit range.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.GatewayTerminalEntity;
import net.soltatra.chaosmod.screen.GatewayMenu;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** The gateway terminal's client menu shows energy above 65,535 FE as the server holds it. */
class GatewayEnergyScreenTest
{
    @Test
    void clientMenuShowsEnergyAbove16Bits()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        BlockPos pos = mc.hostServerPlayer().m_20183_().m_7918_(-3, 0, 2);
        host.overworld().m_7731_(pos, ModBlocks.GATEWAY_TERMINAL.get().m_49966_(), 3);
        GatewayTerminalEntity terminal = (GatewayTerminalEntity) host.overworld().m_7702_(pos);
        terminal.getCapability(ForgeCapabilities.ENERGY).orElseThrow().receiveEnergy(12_345_678, false);
        // One tick passes before the menu is opened.
        host.tick(1);
        assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
        // Two ticks after opening give the menu's data time to reach the client before it is read.
        host.tick(2);
        GatewayMenu menu = assertInstanceOf(GatewayMenu.class, Minecraft.m_91087_().f_91074_.f_36096_);
        assertEquals(terminal.getEnergyStored(), menu.getEnergyStored());
        // Without this check, equality alone would also pass if only a small amount had been
        // stored.
        assertTrue(menu.getEnergyStored() > 65_535);
        ClientBoot.closeScreen();
    }
}
