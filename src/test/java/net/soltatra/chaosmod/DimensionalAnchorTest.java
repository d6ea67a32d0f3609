/*
 * Tests machine blocks through their energy, chunk tickets and control panels. An anchor given
 * 100,000 FE must force its 3x3 chunk square at 27,000 FE a tick, and free it once the store can
 * no longer pay. Clicking the anchor screen's plus button must raise the range to 4, shift the
 * square and cost 64,000 FE. A controller action code sent to the anchor's own panel must be
 * refused. A machine controller must switch off a generator joined to it by cable, but not one
 * standing alone.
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
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.machine.DimensionalAnchorScreen;
import net.soltatra.chaosmod.machine.InfrastructureEntity;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineControllerScreen;
import net.soltatra.chaosmod.machine.MachinePanelPacket;
import net.soltatra.chaosmod.network.ModMessages;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A powered dimensional anchor holds Forge chunk tickets on the 3x3 chunks around it for 27,000 FE/t and lets them go when the energy runs out. */
class DimensionalAnchorTest
{
    @Test
    void poweredAnchorForcesItsSquareUntilEnergyRunsOut()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(5000, 70, 5000);
        level.m_7731_(pos, ModBlocks.DIMENSIONAL_ANCHOR.get().m_49966_(), 3);
        InfrastructureEntity anchor = (InfrastructureEntity) level.m_7702_(pos);
        // Energy goes in through the top face's capability without simulating, so it lands in the
        // store that getLongEnergyStored reads back.
        anchor.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new).receiveEnergy(100_000, false);
        host.tick(1);
        ChunkPos center = new ChunkPos(pos);
        // Range 3 covers dx and dz from -1 to 1 around the anchor's chunk, nine chunks in all.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            assertTrue(ForgeChunkManager.standinIsForced(level, ChunkPos.m_45589_(center.f_45578_ + dx, center.f_45579_ + dz)), "chunk " + dx + "," + dz + " forced");
        assertFalse(ForgeChunkManager.standinIsForced(level, ChunkPos.m_45589_(center.f_45578_ + 2, center.f_45579_)), "range 3 stops at one chunk out");
        // After one paid tick 73,000 is left. That pays for two more ticks, leaving 46,000 and
        // then 19,000, and then falls short of 27,000.
        assertEquals(100_000L - 27_000L, anchor.getLongEnergyStored());
        host.tick(3);
        // Of the three extra ticks, two are paid. On the third, 19,000 is below the cost, so even
        // the center chunk is released.
        assertFalse(ForgeChunkManager.standinIsForced(level, center.m_45588_()), "an unpaid tick releases the chunks");
    }

    @Test
    void panelPlusButtonWidensSquareAndControllerActionsAreIgnored()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        ServerLevel level = host.overworld();
        Vec3 home = player.m_20182_();
        BlockPos pos = new BlockPos(13600, 70, 600);
        level.m_7731_(pos, ModBlocks.DIMENSIONAL_ANCHOR.get().m_49966_(), 3);
        InfrastructureEntity anchor = (InfrastructureEntity) level.m_7702_(pos);
        anchor.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new).receiveEnergy(1_000_000, false);
        player.m_6021_(13600.5, 70, 602.5);
        try
        {
            ClientBoot.useBlock(pos, Direction.UP);
            DimensionalAnchorScreen screen = assertInstanceOf(DimensionalAnchorScreen.class, mc.f_91080_);
            // The click lands on the plus button inside a 220 by 160 panel centered on screen: the
            // left edge is (width - 220) / 2, then 195 across, and the top edge is (height - 160)
            // / 2, then 90 down.
            ClientBoot.click((screen.f_96543_ - 220) / 2 + 195, (screen.f_96544_ - 160) / 2 + 90, 0);
            // The range is read straight after the click, with no tick between, so the click's
            // action must reach the block entity at once.
            assertEquals(4, anchor.range(), "'+' raises the range from 3 to 4");
            host.tick(1);
            ChunkPos center = new ChunkPos(pos);
            // An even span cannot be centered. With range 4 the square runs from two chunks on the
            // negative side to one on the positive side, so x - 2 is forced and x + 2 is not.
            assertTrue(ForgeChunkManager.standinIsForced(level, ChunkPos.m_45589_(center.f_45578_ - 2, center.f_45579_ + 1)), "span 4 reaches two chunks to the negative side");
            assertFalse(ForgeChunkManager.standinIsForced(level, ChunkPos.m_45589_(center.f_45578_ + 2, center.f_45579_)), "and one to the positive side");
            assertEquals(1_000_000L - 64_000L, anchor.getLongEnergyStored(), "range 4 costs 4^3 * 1,000 FE per tick");
            int priority = MachineControl.state(anchor).m_128451_("Priority");
            // Action 9 with priority plus one is sent with the anchor as both panel and target; an
            // unchanged Priority shows the anchor's panel refuses it.
            ModMessages.sendToServer(new MachinePanelPacket(pos, pos, 9, priority + 1));
            assertEquals(priority, MachineControl.state(anchor).m_128451_("Priority"), "an anchor's panel refuses the controller's priority action");
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
            // The anchor's position is overwritten so that the anchor does not keep running once
            // this test ends.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void controllerSwitchesOffANetworkMachineButNotAStranger()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        ServerLevel level = host.overworld();
        Vec3 home = player.m_20182_();
        // Only the block next to the controller gets a cable. The generator two blocks along is
        // reached through that cable, while the one five blocks along has no link.
        BlockPos controller = new BlockPos(13700, 80, 40), generator = controller.m_122030_(2), stranger = controller.m_122030_(5);
        level.m_7731_(controller, ModBlocks.MACHINE_CONTROLLER.get().m_49966_(), 3);
        level.m_7731_(controller.m_122029_(), ModBlocks.BASIC_CABLE.get().m_49966_(), 3);
        level.m_7731_(generator, ModBlocks.BASIC_COAL_GENERATOR.get().m_49966_(), 3);
        level.m_7731_(stranger, ModBlocks.BASIC_COAL_GENERATOR.get().m_49966_(), 3);
        BlockEntity machine = level.m_7702_(generator), other = level.m_7702_(stranger);
        player.m_6021_(13702.5, 80, 42.5);
        try
        {
            ClientBoot.useBlock(controller, Direction.UP);
            assertInstanceOf(MachineControllerScreen.class, mc.f_91080_);
            // Action 0 is sent for both targets through the same controller, and only the cabled
            // generator's Enabled flag may change.
            ModMessages.sendToServer(new MachinePanelPacket(controller, generator, 0, 0));
            ModMessages.sendToServer(new MachinePanelPacket(controller, stranger, 0, 0));
            assertFalse(MachineControl.state(machine).m_128471_("Enabled"), "the networked generator is switched off");
            assertTrue(MachineControl.state(other).m_128471_("Enabled"), "a generator off the network is not the controller's to switch");
            // Four items go into slot 0 before five ticks pass; all four must still be there,
            // which shows a disabled generator does not burn them.
            machine.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElseThrow(AssertionError::new).insertItem(0, new ItemStack(Items.f_42413_, 4), false);
            host.tick(5);
            assertEquals(4, machine.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElseThrow(AssertionError::new).getStackInSlot(0).m_41613_(), "a switched-off generator burns nothing");
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
