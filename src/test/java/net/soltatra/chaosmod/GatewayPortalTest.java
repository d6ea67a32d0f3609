/*
 * Three tests build gateways in the Host overworld. One checks that an open frame, or a terminal
 * short of the scan cost, never scans. One loads three realities from a tag and checks which one
 * stays selected after the first is deleted. The last follows the whole path: a scan, then select
 * and delete packets sent from the client, then a portal, a dimension change and a walk back home.
 * In that test the player is moved to fixed coordinates and the server is ticked in loops bounded
 * by wall-clock time.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraft.world.phys.Vec3;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.GatewayTerminalEntity;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.DeleteGatewayRealityC2SPacket;
import net.soltatra.chaosmod.network.packet.SelectGatewayRealityC2SPacket;
import net.soltatra.chaosmod.screen.GatewayMenu;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.GatewayTransit;
import net.soltatra.chaosmod.world.reality.RealityData;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A powered 5x5 gateway scans a reality; selecting it opens the portal, and walking in takes the player to the rift dimension. */
class GatewayPortalTest
{
    /**
     * The ring covers x -2..2 and y 0..4 where y is 0 or 4 or |x| is 2, which is 25 - 9 = 16
     * cells; without the top corner at (2, 4) it is 15 cells. The terminal then replaces the frame
     * cell at (0, 0), the centre of the bottom row.
     */
    private static GatewayTerminalEntity gateway(ServerLevel level, BlockPos terminal, boolean withTopCorner, int energy)
    {
        for (int x = -2; x <= 2; x++) for (int y = 0; y <= 4; y++)
            if ((y == 0 || y == 4 || Math.abs(x) == 2) && (withTopCorner || x != 2 || y != 4))
                level.m_7731_(terminal.m_7918_(x, y, 0), ModBlocks.GATEWAY_FRAME.get().m_49966_(), 3);
        level.m_7731_(terminal, ModBlocks.GATEWAY_TERMINAL.get().m_49966_(), 3);
        GatewayTerminalEntity gateway = (GatewayTerminalEntity) level.m_7702_(terminal);
        // Energy is offered once, and receiveEnergy may accept less than the amount asked.
        gateway.getCapability(ForgeCapabilities.ENERGY).orElseThrow().receiveEnergy(energy, false);
        return gateway;
    }

    @Test
    void openFrameOrTooLittleEnergyNeverScans()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        GatewayTerminalEntity open = gateway(level, new BlockPos(12080, 64, 12000), false, 16_000_000);
        GatewayTerminalEntity weak = gateway(level, new BlockPos(12090, 64, 12000), true, 999_999);
        // SCAN_INTERVAL_TICKS + 1 ticks make sure at least one full scan interval passes.
        host.tick(GatewayTerminalEntity.SCAN_INTERVAL_TICKS + 1);
        assertFalse(open.isAssembled(), "a frame missing a corner is not a gateway");
        assertEquals(16_000_000L, open.getEnergyStored(), "so it never pays for a scan");
        assertTrue(weak.isAssembled());
        // 999,999 is 1 FE short of the 1,000,000 FE cost named in the message, and it must remain
        // untouched.
        assertEquals(999_999L, weak.getEnergyStored(), "below the 1,000,000 FE scan cost nothing is scanned");
        assertNull(weak.getSelectedReality(), "no reality found");
        assertFalse(weak.isPortalCreated(), "so no portal opens");
    }

    @Test
    void deletingAnEarlierRealityKeepsTheSelection()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos terminal = new BlockPos(12100, 64, 12000);
        level.m_7731_(terminal, ModBlocks.GATEWAY_TERMINAL.get().m_49966_(), 3);
        GatewayTerminalEntity gateway = (GatewayTerminalEntity) level.m_7702_(terminal);
        ListTag realities = new ListTag();
        // Three realities with ids 1-3 sit at list indices 0-2; the other fields are fixed values.
        for (int id = 1; id <= 3; id++) realities.add(new RealityData(id, 0, 1, 0, false, 0, 0, 0, BlockPos.f_121853_).save());
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("discoveredRealities", realities);
        gateway.m_142466_(tag);
        // Index 1 is id 2. Deleting index 0 shifts the list, so keeping index 1 would now point at
        // id 3; the selection must follow id 2 instead.
        gateway.selectReality(1);
        gateway.deleteReality(0);
        assertEquals(2, gateway.getSelectedReality().id, "deleting the first reality leaves the second one selected");
    }

    @Test
    void scannedRealityOpensPortalThatTeleportsThePlayer() throws InterruptedException
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        BlockPos terminal = new BlockPos(11900, 64, 900);
        // The same 16-cell ring as gateway, built with every corner.
        for (int x = -2; x <= 2; x++) for (int y = 0; y <= 4; y++)
            if (y == 0 || y == 4 || Math.abs(x) == 2) level.m_7731_(terminal.m_7918_(x, y, 0), ModBlocks.GATEWAY_FRAME.get().m_49966_(), 3);
        level.m_7731_(terminal, ModBlocks.GATEWAY_TERMINAL.get().m_49966_(), 3);
        GatewayTerminalEntity gateway = (GatewayTerminalEntity) level.m_7702_(terminal);
        // Twenty offers of 16,000,000 FE each; the terminal keeps only what it accepts.
        for (int i = 0; i < 20; i++) gateway.getCapability(ForgeCapabilities.ENERGY).orElseThrow().receiveEnergy(16_000_000, false);
        Vec3 home = player.m_20182_();
        // The player is placed at the frame's centre x and 1.5 blocks along -z from the frame's
        // plane, matching the NORTH face used in the click on the next lines.
        player.m_6021_(11900.5, 64, 898.5);
        try
        {
            assertTrue(ClientBoot.useBlock(terminal, Direction.NORTH).m_19077_());
            GatewayMenu menu = (GatewayMenu) Minecraft.m_91087_().f_91074_.f_36096_;
            // Up to three scan intervals are ticked, stopping as soon as the client menu shows a
            // reality.
            for (int scans = 0; scans < 3 && menu.getRealityCount() == 0; scans++) host.tick(GatewayTerminalEntity.SCAN_INTERVAL_TICKS);
            assertTrue(menu.isAssembled());
            assertEquals(1, menu.getRealityCount(), "a scan finds a reality");
            var selected = gateway.getSelectedReality();
            ModMessages.sendToServer(new SelectGatewayRealityC2SPacket(terminal, 1));
            // With a single reality, index 1 is past the end, so both packets must be ignored.
            ModMessages.sendToServer(new DeleteGatewayRealityC2SPacket(terminal, 1));
            host.tick(2);
            // assertSame requires the very same object, not just an equal one, so neither packet
            // replaced the selection.
            assertSame(selected, gateway.getSelectedReality(), "an index past the list selects nothing");
            assertEquals(1, menu.getRealityCount(), "and deletes nothing");
            ModMessages.sendToServer(new SelectGatewayRealityC2SPacket(terminal, 0));
            host.tick(2);
            assertTrue(gateway.isPortalCreated());
            ClientBoot.closeScreen();
            // y 65 and z 900.5 put the player inside the ring's opening, one block above the
            // terminal.
            player.m_6021_(11900.5, 65, 900.5);
            // Each pass ticks once and sleeps 50 ms, for at most 5 seconds of wall-clock time,
            // until the player's level changes.
            long end = System.currentTimeMillis() + 5000;
            while (player.m_9236_() == level && System.currentTimeMillis() < end)
            {
                host.tick(1);
                Thread.sleep(50);
            }
            assertEquals(ModDimensions.RIFT_REALITIES_LEVEL_KEY, player.m_9236_().m_46472_());
            Vec3 arrival = player.m_20182_();
            // Stepping 2 blocks along +z away from the arrival point and waiting ARRIVAL_GRACE +
            // EXIT_TICKS lets the return gateway accept the player when they step back on the next
            // lines.
            player.m_6021_(arrival.f_82479_, arrival.f_82480_, arrival.f_82481_ + 2);
            host.tick(GatewayTransit.ARRIVAL_GRACE + GatewayTransit.EXIT_TICKS);
            player.m_6021_(arrival.f_82479_, arrival.f_82480_, arrival.f_82481_);
            // The wait is at most 3 seconds, with the same tick-and-sleep pattern as the first
            // wait.
            end = System.currentTimeMillis() + 3000;
            while (player.m_9236_() != level && System.currentTimeMillis() < end)
            {
                host.tick(1);
                Thread.sleep(50);
            }
            assertSame(level, player.m_9236_(), "stepping back into the return gateway takes the player home in about a second");
        }
        finally
        {
            // The player is put back at home in the overworld whichever level the test ended in.
            player.m_8999_(level, home.f_82479_, home.f_82480_, home.f_82481_, 0, 0);
        }
    }
}
