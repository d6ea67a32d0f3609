/*
 * Two tests drive the Industrial Extractor. The first builds the catalogue's plan cell by cell in
 * the overworld, waits for the snapshot to report the structure valid, and limits the first
 * profile to one resource. It then checks that nothing is made without energy, that the panel
 * names the cause, and that the resource reaches the output port once energy is fed every tick. It
 * ends by checking that a finished job waits while the output is full and is delivered once a slot
 * is freed. The second test clicks through the terminal's screen and checks that the profile
 * chosen on the Names tab is the one the On/Off button toggles.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.extractor.ExtractorContent;
import net.soltatra.chaosmod.extractor.ExtractorPart;
import net.soltatra.chaosmod.extractor.IndustrialExtractorEntity;
import net.soltatra.chaosmod.extractor.IndustrialExtractorScreen;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** The viewer-built 5x5x5 Industrial Extractor, powered through its energy port, extracts its profile's resource to its output port. */
class IndustrialExtractorTest
{
    @Test
    void extractsTheProfilesResourceWhenPowered()
    {
        ServerLevel level = Host.start(true).overworld();
        StructurePlan plan = MultiblockCatalog.get(new ResourceLocation("chaosmod", "industrial_extractor")).create(new CompoundTag());
        // 9400 >> 4 is 587, the chunk x that holds block x 9400, where the plan's origin sits.
        level.m_8602_(9400 >> 4, 0, true);
        // Set by the loop to the last placed cell whose block entity is an
        // IndustrialExtractorEntity.
        IndustrialExtractorEntity extractor = null;
        BlockPos origin = new BlockPos(9400, 80, 0);
        // Cells whose display state passes the m_60795_ check are skipped; every other cell's
        // display state is set at origin plus the cell's local offset.
        for (long i = 0; i < plan.cellCount(); i++)
        {
            StructurePlan.Cell cell = plan.cell(i);
            if (cell.rule().display().m_60795_()) continue;
            level.m_7731_(origin.m_121955_(cell.local()), cell.rule().display(), 3);
            if (level.m_7702_(origin.m_121955_(cell.local())) instanceof IndustrialExtractorEntity e) extractor = e;
        }
        // Ticks ten at a time for up to 3000 ticks, that is 300 checks, stopping as soon as the
        // snapshot's View reports Valid.
        for (int t = 0; t < 3000 && !extractor.snapshot().m_128469_("View").m_128471_("Valid"); t += 10) Host.current().tick(10);
        assertTrue(extractor.snapshot().m_128469_("View").m_128471_("Valid"), String.valueOf(extractor.snapshot()));

        // Limiting the first profile to one resource fixes which item the loop below must find in
        // the output.
        extractor.profiles().get(0).setOnlyResources(Items.f_151051_);
        // Plan ports: output east (4,2,2), energy bottom (2,0,2).
        IItemHandler output = level.m_7702_(origin.m_7918_(4, 2, 2)).getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);
        IEnergyStorage power = level.m_7702_(origin.m_7918_(2, 0, 2)).getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        // Nothing has been put into the energy port yet, so these 100 ticks must make none of the
        // resource.
        Host.current().tick(100);
        assertEquals(0, extractor.countItemInOutput(Items.f_151051_), "no FE, no extraction");
        // Reads snapshot, View, then the Profiles list of compound tags (NBT type 10), its first
        // entry and that entry's Activity tag.
        CompoundTag activity = extractor.snapshot().m_128469_("View").m_128437_("Profiles", 10).m_128728_(0).m_128469_("Activity");
        assertEquals("energy", activity.m_128461_("Reason"), "the panel names the missing FE");
        ItemStack made = ItemStack.f_41583_;
        // Each tick tops the energy port up with Integer.MAX_VALUE and drains the output slots,
        // stopping at the first non-empty stack or after 6000 ticks.
        for (int t = 0; t < 6000 && made.m_41619_(); t++)
        {
            power.receiveEnergy(Integer.MAX_VALUE, false);
            Host.current().tick(1);
            for (int s = 0; s < output.getSlots() && made.m_41619_(); s++) made = output.extractItem(s, 64, false);
        }
        assertEquals(Items.f_151051_, made.m_41720_(), String.valueOf(extractor.snapshot()));

        // A finished job whose profile is switched off while the output is full waits for room.
        for (int s = 0; s < extractor.outputs.getSlots(); s++) extractor.outputs.setStackInSlot(s, new ItemStack(Items.f_42594_, 64));
        // The job is keyed by the first connected chamber and clearing activeJobs first leaves it
        // as the only job.
        BlockPos chamber = extractor.structure.connectedChambers.get(0);
        extractor.activeJobs().clear();
        // The job carries the first profile's id and five of the item the assertion below counts.
        extractor.activeJobs().put(chamber, new IndustrialExtractorEntity.Job(extractor.profiles().get(0).id(), 2, "minecraft:diamond", new ItemStack(Items.f_42415_, 5), 1000, 1000));
        extractor.profiles().get(0).setEnabled(false);
        // With every output slot holding 64 of another item, this tick has no room for the five.
        Host.current().tick(1);
        extractor.outputs.setStackInSlot(0, ItemStack.f_41583_);
        // Freeing slot 0 lets the next tick deliver all five, even though the job's profile is
        // switched off.
        Host.current().tick(1);
        assertEquals(5, extractor.countItemInOutput(Items.f_42415_), "the finished items are delivered once there is room");
    }

    @Test
    void profilePickedOnTheNamesTabIsTheOneEdited()
    {
        Host host = Host.start(true);
        ServerPlayer player = LivePlayer.of(host);
        BlockPos pos = new BlockPos(12130, 64, 12000);
        host.overworld().m_7731_(pos, ExtractorContent.block(ExtractorPart.TERMINAL).m_49966_(), 3);
        IndustrialExtractorEntity terminal = (IndustrialExtractorEntity) host.overworld().m_7702_(pos);
        // Adds a second profile, so profiles() holds two and the picked one is at index 1.
        terminal.createProfile("Second");
        Vec3 home = player.m_20182_();
        player.m_6021_(12130.5, 64, 12002.5);
        try
        {
            ClientBoot.useBlock(pos, Direction.SOUTH);
            // One tick lets the screen opened by the block use appear on the client.
            host.tick(1);
            IndustrialExtractorScreen screen = assertInstanceOf(IndustrialExtractorScreen.class, host.client().f_91080_);
            int x = screen.getGuiLeft(), y = screen.getGuiTop();
            // Tabs are clicked 72 pixels apart from x + 10 and 5 pixels in, so the Names tab at
            // index 4 is at x + 303 and the Profiles tab at index 1 is at x + 87.
            ClientBoot.click(x + 10 + 4 * 72 + 5, y + 28, 0); // Names tab
            ClientBoot.click(x + 55, y + 120, 0); // next profile
            ClientBoot.click(x + 10 + 72 + 5, y + 28, 0); // Profiles tab
            ClientBoot.click(x + 135, y + 97, 0); // On/Off
            // One tick lets the server apply the toggle before the profiles are checked.
            host.tick(1);
            assertTrue(terminal.profiles().get(0).enabled(), "the first profile is left alone");
            assertFalse(terminal.profiles().get(1).enabled(), "the picked profile is switched off");
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
