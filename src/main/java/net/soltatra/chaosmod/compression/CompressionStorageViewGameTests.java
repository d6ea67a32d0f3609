/*
 * Game tests for the compression core's storage browser. build writes every cell of a 13×11×13
 * region around a fixed origin, placing the part CompressionStructure.required names or
 * Blocks.f_50016_'s default state. It then sets a terminal, two item ports and an energy port on
 * the z = 6 face and forms the structure with a single step call. The first test deposits items
 * through slot 0 and ticks, then checks snapshots per viewer. The second seeds stock and packed
 * counts directly and checks page clamping, menu button ids, a save-load round trip and a client
 * menu built without a machine.
 */
package net.soltatra.chaosmod.compression;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class CompressionStorageViewGameTests {
    private static CompressionMachineEntity build(GameTestHelper helper) {
        BlockPos origin = helper.m_177449_(new BlockPos(10, 3, 10));
        ServerLevel level = helper.m_177100_();
        for (int y = 0; y <= 10; y++)
            for (int x = -6; x <= 6; x++)
                for (int z = -6; z <= 6; z++) {
                    CompressionPart part = CompressionStructure.required(x, y, z);
                    level.m_7731_(origin.m_7918_(x, y, z), part == null ? Blocks.f_50016_.m_49966_()
                            : CompressionContent.block(part).m_49966_(), 2);
                }
        // Placed after the loop, so these four blocks overwrite whatever the loop put at those
        // positions on the z = 6 face.
        level.m_7731_(origin.m_7918_(0, 4, 6), CompressionContent.block(CompressionPart.TERMINAL).m_49966_(), 2);
        level.m_7731_(origin.m_7918_(-2, 4, 6), CompressionContent.block(CompressionPart.ITEM_PORT).m_49966_(), 2);
        // Only the port at x = 2 starts with OUTPUT true, giving one input port and one output
        // port.
        level.m_7731_(origin.m_7918_(2, 4, 6),
                CompressionContent.block(CompressionPart.ITEM_PORT).m_49966_()
                        .m_61124_(CompressionBlock.OUTPUT, true), 2);
        level.m_7731_(origin.m_7918_(4, 4, 6), CompressionContent.block(CompressionPart.ENERGY).m_49966_(), 2);
        CompressionMachineEntity machine = (CompressionMachineEntity) level.m_7702_(origin);
        machine.onLoad();
        machine.structure = new CompressionStructure(origin);
        // step gets a 100,000 budget in one call, and the assertion on available() below confirms
        // formation finished before any inventory test runs.
        machine.structure.step(level, 100_000);
        machine.dirty = false;
        helper.m_246336_(machine.available(), "The test terminal forms before inventory operations");
        return machine;
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "compression_storage_view")
    public static void manualDepositsRemainVisibleAcrossPagesAndViewers(GameTestHelper helper) {
        CompressionMachineEntity machine = build(helper);
        Player player = helper.m_177368_();
        BlockPos terminal = machine.structure.terminal;
        player.m_6027_(terminal.m_123341_() + .5, terminal.m_123342_() + .5, terminal.m_123343_() + .5);
        CompressionMenu first = new CompressionMenu(1, player.m_150109_(), machine, terminal);
        // Each deposit goes into slot 0 and is taken in by the next tick; the first assertion
        // checks slot 0 is empty after the second tick.
        machine.slots.setStackInSlot(0, new ItemStack(Items.f_42416_, 64));
        machine.tick();
        machine.slots.setStackInSlot(0, new ItemStack(Items.f_42417_, 32));
        machine.tick();
        CompoundTag page = first.currentSnapshot();
        ListTag rows = page.m_128437_("Materials", 10);
        helper.m_246336_(machine.slots.getStackInSlot(0).m_41619_() && rows.size() == 2,
                "Absorbed deposits are visible as two virtual material rows");
        // Rows follow deposit order here: iron at index 0 with 64 raw, gold at index 1 with 32.
        helper.m_246336_(rows.m_128728_(0).m_128461_("Item").equals("minecraft:iron_ingot")
                        && rows.m_128728_(0).m_128454_("Raw") == 64
                        && rows.m_128728_(1).m_128461_("Item").equals("minecraft:gold_ingot")
                        && rows.m_128728_(1).m_128454_("Raw") == 32,
                "Every type retains its exact server count instead of showing only selected iron");
        // With two rows per page, as the second test asserts, a third material lands on page 1 and
        // the depositing viewer's page moves there, while the selected material stays iron.
        machine.slots.setStackInSlot(0, new ItemStack(Items.f_42415_, 8));
        machine.tick();
        page = first.currentSnapshot();
        helper.m_246336_(page.m_128451_("StoragePage") == 1
                        && page.m_128437_("Materials", 10).m_128728_(0)
                        .m_128461_("Item").equals("minecraft:diamond"),
                "A manual deposit reveals its own page");
        helper.m_246336_(machine.selected == Items.f_42416_,
                "Viewing a new deposit does not silently change the processing target");

        // A menu opened afterwards starts at page 0 while the first stays on page 1, so each menu
        // keeps its own page.
        CompressionMenu second = new CompressionMenu(2, player.m_150109_(), machine, terminal);
        helper.m_246336_(second.state.m_128451_("StoragePage") == 0
                        && first.currentSnapshot().m_128451_("StoragePage") == 1,
                "Viewers hold independent browsing pages");
        // Inserting through the input handler instead of slot 0 must leave the first viewer on
        // page 1.
        machine.input.insertItem(0, new ItemStack(Items.f_151052_, 4), false);
        helper.m_246336_(first.currentSnapshot().m_128451_("StoragePage") == 1,
                "Automation does not jump a viewer to another page");
        // Counts are read from stock directly, showing that the snapshots above changed no
        // balance.
        helper.m_246336_(machine.stock.get(Items.f_42416_) == 64L
                        && machine.stock.get(Items.f_42417_) == 32L
                        && machine.stock.get(Items.f_42415_) == 8L,
                "Browsing never consumes or materializes inventory");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "compression_storage_view")
    public static void boundedSnapshotsSelectionsAndLateSlotSynchronization(GameTestHelper helper) {
        CompressionMachineEntity machine = build(helper);
        // Long.MAX_VALUE checks that raw counts travel as longs without narrowing; packed levels 1
        // and 2 for iron must appear as PackedI 2 and PackedII 3 on the same row.
        machine.stock.put(Items.f_42416_, Long.MAX_VALUE);
        machine.stock.put(Items.f_42417_, 81L);
        machine.stock.put(Items.f_42415_, 12L);
        machine.packed.put(new CompressionMachineEntity.Packed(Items.f_42416_, 1), 2L);
        machine.packed.put(new CompressionMachineEntity.Packed(Items.f_42416_, 2), 3L);
        machine.selected = Items.f_42416_;
        ListTag first = machine.storageSnapshot(0).m_128437_("Materials", 10);
        helper.m_246336_(first.size() == 2
                        && first.m_128728_(0).m_128454_("Raw") == Long.MAX_VALUE
                        && first.m_128728_(0).m_128454_("PackedI") == 2
                        && first.m_128728_(0).m_128454_("PackedII") == 3,
                "A bounded page carries exact long raw and both encoded-level counts");
        // A page index of Integer.MAX_VALUE is clamped to the last page, which is 1 for three
        // materials at two per page.
        helper.m_246336_(machine.storageSnapshot(Integer.MAX_VALUE).m_128451_("StoragePage") == 1,
                "Untrusted page requests clamp safely");
        Player player = helper.m_177368_();
        BlockPos terminal = machine.structure.terminal;
        player.m_6027_(terminal.m_123341_() + .5, terminal.m_123342_() + .5, terminal.m_123343_() + .5);
        CompressionMenu menu = new CompressionMenu(1, player.m_150109_(), machine, terminal);
        // Button id 6 moves this menu to page 1, whose only row is diamond; id 100 then selects
        // the first row shown on that page.
        helper.m_246336_(menu.m_6366_(player, 6)
                        && menu.state.m_128451_("StoragePage") == 1,
                "Server menu controls the page");
        helper.m_246336_(menu.m_6366_(player, 100)
                        && machine.selected == Items.f_42415_,
                "Only the row advertised by that viewer may select an existing material");
        // Once enabled is true, id 100 is refused although the row exists, and 101 is refused
        // because page 1 has no second row; the selection stays diamond.
        machine.enabled = true;
        helper.m_246336_(!menu.m_6366_(player, 100)
                        && !menu.m_6366_(player, 101)
                        && machine.selected == Items.f_42415_,
                "Missing rows and enabled processing reject selection");
        // Id 127 has no action and must return false.
        helper.m_246336_(!menu.m_6366_(player, 127),
                "Unknown client actions cannot mutate levels or counts");

        // restored is a new entity fed the tag from machine.m_187482_(); its first row must still
        // show the maximal raw count and a PackedII of 3.
        CompressionMachineEntity restored = new CompressionMachineEntity(machine.m_58899_(), machine.m_58900_());
        restored.m_142466_(machine.m_187482_());
        CompoundTag roundTrip = restored.storageSnapshot(0).m_128437_("Materials", 10).m_128728_(0);
        helper.m_246336_(roundTrip.m_128454_("Raw") == Long.MAX_VALUE
                        && roundTrip.m_128454_("PackedII") == 3,
                "The browser reflects persistent canonical balances after reload");

        // Built with a null machine; m_182406_ then fills slots by index, so the menu must already
        // hold its 49 slots for indices 0 and 4 to take the stacks.
        CompressionMenu late = new CompressionMenu(3, player.m_150109_(), (CompressionMachineEntity) null, terminal);
        late.m_182406_(0, 1, new ItemStack(Items.f_42417_, 7));
        late.m_182406_(4, 2, CompressedMatterItem.create(Items.f_42416_, 1));
        helper.m_246336_(late.f_38839_.size() == 49
                        && late.m_38853_(0).m_7993_().m_41613_() == 7
                        && late.m_38853_(4).m_7993_().m_150930_(CompressionContent.COMPRESSED_MATTER.get()),
                "Vanilla slot packets populate client placeholders even before the Core BlockEntity arrives");
        helper.m_177412_();
    }
}
