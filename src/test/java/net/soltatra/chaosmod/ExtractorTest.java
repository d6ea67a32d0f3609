/*
 * Two tests open the extractor's menu with a simulated block use and press its filter buttons
 * through the client game mode. Each then gives energy through the top face and ticks the server.
 * The first test feeds 8,000 FE per tick for up to 4,000 ticks, stops when any of slots 0-26 holds
 * a stack, and checks that this stack is not the switched-off option. The second test switches
 * every option off and makes a single energy grant. It checks over 20 ticks that the stored energy
 * stays exactly as given and that all 27 slots stay empty.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.AbstractExtractorEntity;
import net.soltatra.chaosmod.screen.ExtractorMenu;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A powered basic extractor rolls a drop into slots 0-26; raw copper, switched off in its filter, never comes out. */
class ExtractorTest
{
    @Test
    void poweredExtractorProducesOnlyEnabledDrops()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        // The extractor is placed at a position offset from the host player's, close enough for
        // the simulated use on the next lines.
        BlockPos pos = mc.hostServerPlayer().m_20183_().m_7918_(0, 0, -3);
        host.overworld().m_7731_(pos, ModBlocks.BASIC_EXTRACTOR.get().m_49966_(), 3);
        AbstractExtractorEntity extractor = (AbstractExtractorEntity) host.overworld().m_7702_(pos);
        assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
        ExtractorMenu menu = assertInstanceOf(ExtractorMenu.class, mc.f_91074_.f_36096_);
        mc.f_91072_.m_105208_(menu.f_38840_, 0); // the filter screen's button for the first option, raw copper
        // The server entity already shows the option as disabled on this line, with no tick in
        // between.
        assertFalse(extractor.extractionEnabled(Items.f_151051_));
        IEnergyStorage energy = extractor.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new);
        ItemStack produced = null;
        // The 4,000-tick bound makes an extractor that never produces anything fail the test
        // instead of looping forever.
        for (int tick = 0; tick < 4000 && produced == null; tick++)
        {
            energy.receiveEnergy(8_000, false);
            host.tick(1);
            // Slots are scanned in order from 0 to 26, and the first stack found there is kept as
            // the result.
            for (int slot = 0; slot < 27 && produced == null; slot++)
                if (!extractor.getItemHandler().getStackInSlot(slot).m_41619_()) produced = extractor.getItemHandler().getStackInSlot(slot);
        }
        // The screen is closed before the assertions, so a failing assertion does not leave the
        // menu open for later tests.
        ClientBoot.closeScreen();
        assertNotNull(produced, "an output appears in slots 0-26");
        assertFalse(produced.m_150930_(Items.f_151051_), "a disabled output is never produced");
    }

    @Test
    void extractorWithEveryOutputSwitchedOffDrawsNoEnergy()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = LivePlayer.of(host);
        BlockPos pos = new BlockPos(12020, 64, 12000);
        host.overworld().m_7731_(pos, ModBlocks.BASIC_EXTRACTOR.get().m_49966_(), 3);
        AbstractExtractorEntity extractor = (AbstractExtractorEntity) host.overworld().m_7702_(pos);
        // The player's position is saved here and restored in finally, since the player is moved
        // next to the distant extractor at 12020, 64, 12000.
        Vec3 home = player.m_20182_();
        // The target is the block's centre in x and 2.5 blocks along +z from it, so the use on the
        // next lines happens within reach.
        player.m_6021_(12020.5, 64, 12002.5);
        host.tick(1);
        try
        {
            assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
            ExtractorMenu menu = assertInstanceOf(ExtractorMenu.class, player.f_36096_);
            int options = extractor.extractionOptions().size();
            // The menu is called directly with one id past the last option and with -1, and both
            // calls must return false.
            assertFalse(menu.m_6366_(player, options), "a button past the option list is refused");
            assertFalse(menu.m_6366_(player, -1));
            // One press per option leaves none enabled, as the next line checks.
            for (int i = 0; i < options; i++) mc.f_91072_.m_105208_(menu.f_38840_, i);
            assertTrue(extractor.extractionOptions().stream().noneMatch(extractor::extractionEnabled));
            // receiveEnergy returns what was actually accepted, which may be less than 8,000; that
            // exact amount must still be stored after 20 ticks.
            long given = extractor.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new).receiveEnergy(8_000, false);
            host.tick(20);
            assertTrue(given > 0);
            assertEquals(given, extractor.getLongEnergyStored(), "no enabled output: no cycle starts, no energy drawn");
            for (int slot = 0; slot < 27; slot++) assertTrue(extractor.getItemHandler().getStackInSlot(slot).m_41619_());
        }
        finally
        {
            // The screen is closed and the player moved home even if an assertion failed.
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
