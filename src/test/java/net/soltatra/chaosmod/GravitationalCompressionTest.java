/*
 * Places every non-skipped cell of the gravitational_compression plan at origin 8750, 80, 0 and
 * polls until the machine reports it is available. It then drives the machine through its actions
 * and ports: a start with no stock, feeding one level's worth of the material, stop, select and
 * start again, and energy at every tick until the output port gives a stack back. The second test
 * checks that a cube whose material id no longer resolves counts its stored amount from zero when
 * a new item is inserted.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.compression.CompressionConfig;
import net.soltatra.chaosmod.compression.CompressionMachineEntity;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import org.junit.jupiter.api.Test;
import standin.Host;

/** With the ports at the plan's proposed cells (input west, output east, energy south), iron fed through the viewer-built chamber's input port is compressed, for FE, into one compressed matter. */
class GravitationalCompressionTest
{
    @Test
    void compressesOneLevelOfIronIntoCompressedMatter()
    {
        ServerLevel level = Host.start(true).overworld();
        StructurePlan plan = MultiblockCatalog.get(new ResourceLocation("chaosmod", "gravitational_compression")).create(new CompoundTag());
        // Chunk columns 546 to 548 (8750 >> 4 to 8770 >> 4) in x and 0 to 1 in z cover blocks x
        // 8736-8783 and z 0-31, which include the ports used below at x up to 8762 and z up to 12.
        for (int cx = 8750 >> 4; cx <= 8770 >> 4; cx++) for (int cz = 0; cz <= 1; cz++) level.m_8602_(cx, cz, true);
        CompressionMachineEntity machine = null;
        // Cells are read by long index. The loop keeps the last placed entity that is a
        // CompressionMachineEntity, and the polls and actions below all go through it.
        for (long i = 0; i < plan.cellCount(); i++)
        {
            StructurePlan.Cell cell = plan.cell(i);
            if (cell.rule().display().m_60795_()) continue;
            BlockPos pos = new BlockPos(8750, 80, 0).m_121955_(cell.local());
            level.m_7731_(pos, cell.rule().display(), 3);
            if (level.m_7702_(pos) instanceof CompressionMachineEntity m) machine = m;
        }
        // The check runs in 10-tick steps for up to 3,000 ticks, and the snapshot serves as the
        // failure message.
        for (int t = 0; t < 3000 && !machine.available(); t += 10) Host.current().tick(10);
        assertTrue(machine.available(), String.valueOf(machine.snapshot()));

        // Relative to the origin, the input port sits at (0, 5, 6), the output at (12, 5, 6) and
        // the energy port at (6, 5, 12): the west, east and south cells named in the class
        // comment.
        IItemHandler input = level.m_7702_(new BlockPos(8750, 85, 6)).getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);
        assertTrue(machine.action(0));
        Host.current().tick(2);
        // Starting with no stock is accepted but settles in the materials state.
        assertEquals("materials", machine.snapshot().m_128461_("State"), "started with nothing to compress");
        long units = CompressionConfig.units(1);
        // One level's units are inserted in stacks of at most 64; for example, 150 units would be
        // inserted as 64, 64 and 22, and each insert must be taken whole.
        for (long left = units; left > 0; left -= 64) assertTrue(input.insertItem(0, new ItemStack(Items.f_42416_, (int) Math.min(64, left)), false).m_41619_());
        assertFalse(machine.action(4), "no material choice while running");
        // The order is stop (action 1), select (action 4), start (action 0), because selecting a
        // material is refused while the machine runs.
        assertTrue(machine.action(1) && machine.action(4) && machine.action(0), "stop, select iron, start");
        IEnergyStorage power = level.m_7702_(new BlockPos(8756, 85, 12)).getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        IItemHandler output = level.m_7702_(new BlockPos(8762, 85, 6)).getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);
        ItemStack made = ItemStack.f_41583_;
        // Energy is offered at Integer.MAX_VALUE before each tick, and every output slot is tried
        // until one gives a stack back.
        for (int t = 0; t < 3000 && made.m_41619_(); t++)
        {
            power.receiveEnergy(Integer.MAX_VALUE, false);
            Host.current().tick(1);
            for (int s = 0; s < output.getSlots() && made.m_41619_(); s++) made = output.extractItem(s, 64, false);
        }
        assertTrue(ItemStack.m_150942_(made, CompressedMatterItem.create(Items.f_42416_, 1)), String.valueOf(made));
        assertEquals(1, made.m_41613_());
        // The whole level's units were used, so the stock for that material must be 0.
        assertEquals(0L, machine.stock.getOrDefault(Items.f_42416_, 0L));
    }

    @Test
    void cubeOfAnUnregisteredMaterialRebindsFromZero()
    {
        // The Host is started here only so that registries are available for the item calls below.
        Host.start(true);
        ItemStack cube = CompressedMatterItem.create(Items.f_42416_, 1, 500);
        // The Material id is replaced with one that no registry holds, while the 500 stored units
        // stay in the tag.
        cube.m_41783_().m_128359_("Material", "removedmod:gone");
        // Inserting 10 of another item accepts all 10, and the stored amount becomes 10 rather
        // than 500 + 10 = 510.
        assertEquals(10L, CompressedMatterItem.getStorage(cube).insert(Items.f_42415_, 10));
        assertEquals(10L, CompressedMatterItem.getStoredAmount(cube), "the 500 units of the lost material do not become diamonds");
    }
}
