/*
 * Game tests drive ItemNetworkManager, ItemTransfers and BulkItemTransfer against a real test
 * level and against standalone handlers. The network tests build their own ItemNetworkSavedData
 * instead of the level's stored one. They queue cable events through its manager and see the graph
 * change only after manager.tick, which applies all queued events together before any items move.
 * The transfer tests call the static helpers directly with a per-call item budget and check exact
 * counts on both sides, so any duplication or loss shows up as a mismatch.
 */
package net.soltatra.chaosmod.transport;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.VirtualStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

/**
 * Live-world regressions for the full item-transport graph: cable replacement,
 * split/merge topology, persistent-data ownership, and mixed-tier routing.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ItemNetworkGameTests {

    /**
     * Lays three cables in a row and joins them face to face, then removes and re-adds the middle
     * one. After each tick it checks the network membership, and at the end it checks that a
     * save-and-load round trip keeps that membership.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "item_network_batch")
    public static void changedCableBatchSplitsAndRejoinsWithSameSavedFormat(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos first = test.m_177449_(new BlockPos(1, 2, 2));
        BlockPos middle = first.m_122029_();
        BlockPos last = middle.m_122029_();
        ItemNetworkSavedData data = new ItemNetworkSavedData();
        ItemNetworkManager manager = data.getManager();
        var state = ModBlocks.BASIC_TRANSPORTER_CABLE.get().m_49966_();
        // Each position is only queued here; nothing is built until the tick below, so the
        // connections set after this loop still count in that rebuild.
        for (BlockPos pos : List.of(first, middle, last)) {
            level.m_7731_(pos, state, 3);
            manager.onCablePlaced(level, pos);
        }

        ITransporterCable a = (ITransporterCable) level.m_7702_(first);
        ITransporterCable b = (ITransporterCable) level.m_7702_(middle);
        ITransporterCable c = (ITransporterCable) level.m_7702_(last);
        // A link between two cables needs both facing sides to be other than NONE, so each joint
        // is opened from both cables.
        a.setConnection(Direction.EAST, ConnectionType.INPUT_OUTPUT);
        b.setConnection(Direction.WEST, ConnectionType.INPUT_OUTPUT);
        b.setConnection(Direction.EAST, ConnectionType.INPUT_OUTPUT);
        c.setConnection(Direction.WEST, ConnectionType.INPUT_OUTPUT);
        manager.tick(level);
        test.m_246336_(data.getNetworks().size() == 1
            && data.getNetworks().values().iterator().next().getCables().equals(Set.of(first, middle, last)),
            "One batch forms the final connected graph");

        // Mimic a cable replacement: neighbor reports, removal and
        // removed-position notification can all reach the manager around one tick.
        manager.onCableConnectionsChanged(level, middle);
        // Queued events for one position overwrite each other, so this removal replaces the
        // connections-changed entry just before it, and the middle is left out of the rebuild.
        manager.onCableRemoved(level, middle);
        level.m_7471_(middle, false);
        // Both neighbors are already candidates from the old network, so queuing them adds nothing
        // new. With the middle gone, first and last are not adjacent and flood into two separate
        // networks.
        manager.onCableConnectionsChanged(level, first);
        manager.onCableConnectionsChanged(level, last);
        manager.tick(level);
        test.m_246336_(data.getNetworks().size() == 2
            && data.getNetworks().values().stream().noneMatch(n -> n.getCables().contains(middle)),
            "Removing a cable and updating both neighbors cannot leave a ghost route");

        // The block entity now at middle has its own connection state, so its faces are set again.
        // The faces of a and c are set again too, so both sides of each joint allow the link.
        level.m_7731_(middle, state, 3);
        b = (ITransporterCable) level.m_7702_(middle);
        b.setConnection(Direction.WEST, ConnectionType.INPUT_OUTPUT);
        b.setConnection(Direction.EAST, ConnectionType.INPUT_OUTPUT);
        a.setConnection(Direction.EAST, ConnectionType.INPUT_OUTPUT);
        c.setConnection(Direction.WEST, ConnectionType.INPUT_OUTPUT);
        // Removal followed by placement for the same position leaves placement as the last queued
        // value, so the middle rejoins within this single rebuild.
        manager.onCableRemoved(level, middle);
        manager.onCablePlaced(level, middle);
        manager.tick(level);
        // Writes through m_7176_ into an empty tag and reads the result back through load, so the
        // check covers the persisted form rather than the live map.
        ItemNetworkSavedData reopened = ItemNetworkSavedData.load(data.m_7176_(new CompoundTag()));
        test.m_246336_(reopened.getNetworks().size() == 1
            && reopened.getNetworks().values().iterator().next().getCables().equals(Set.of(first, middle, last)),
            "Replacement in the same batch rejoins the graph and preserves its persisted membership");
        test.m_177412_();
    }

    /**
     * Checks that an empty source never asks for destinations, and that a filled source spends one
     * shared budget of 10 across its slots.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "item_network_batch")
    public static void emptySourceAvoidsDestinationLookupAndActiveTransferKeepsBudget(GameTestHelper test) {
        ItemStackHandler source = new ItemStackHandler(8);
        ItemStackHandler target = new ItemStackHandler(1);
        // A one-element array lets the lambda count how many times destinations are requested.
        int[] lookups = new int[]{0};
        Supplier<List<IItemHandler>> targets = () -> { lookups[0]++; return List.of(target); };
        // Any remainder handed to the drop callback fails the test.
        Consumer<ItemStack> drop = stack -> test.m_177284_("Unexpected remainder");
        test.m_246336_(ItemTransfers.moveFromNetwork(source, targets, 10, drop, (h, s) -> {}) == 0
            && lookups[0] == 0, "An empty source does not look up any destination");

        // With a budget of 10 over 6 in slot 2 and 9 in slot 5, the transfer takes 6 and then 4.
        // That leaves 5 in slot 5 and 10 in the single target slot, and the visual callback sums
        // the same 10.
        source.setStackInSlot(2, new ItemStack(Items.f_42416_, 6));
        source.setStackInSlot(5, new ItemStack(Items.f_42416_, 9));
        int[] visualItems = new int[]{0};
        int moved = ItemTransfers.moveFromNetwork(source, targets, 10, drop, (h, s) -> visualItems[0] += s.m_41613_());
        test.m_246336_(lookups[0] == 1 && moved == 10 && visualItems[0] == 10
            && target.getStackInSlot(0).m_41613_() == 10 && source.getStackInSlot(5).m_41613_() == 5,
            "An active source discovers endpoints once and delivers the original shared budget");
        test.m_177412_();
    }

    /**
     * Moves two keys of the same item, one of them renamed, between two VirtualStorage instances
     * over two calls, each capped at 32,768.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "item_network_batch")
    public static void bulkVirtualTransferRespectsLimitAndPreservesNbt(GameTestHelper test) {
        VirtualStorage src = new VirtualStorage(1_000_000, 64);
        VirtualStorage dst = new VirtualStorage(1_000_000, 64);
        ItemStack plain = new ItemStack(Items.f_42415_);
        ItemStack named = new ItemStack(Items.f_42415_);
        named.m_41714_(Component.m_237113_("Special"));
        // There are 60,000 items in total, 50,000 plain and 10,000 named, and ItemKey keeps the
        // two as separate entries.
        src.insert(ItemKey.of(plain), 50_000, false);
        src.insert(ItemKey.of(named), 10_000, false);

        long moved = BulkItemTransfer.transfer(
            src.asItemHandler(), dst.asItemHandler(), 32_768, s -> test.m_177284_("Unexpected remainder"),
            (h, s) -> {});
        test.m_246336_(moved == 32_768, "Chaos bulk transfer moves 32,768 items in one tick");
        test.m_246336_(src.getTotalCount() + dst.getTotalCount() == 60_000, "No duplication or loss");

        // Second tick finishes the remainder
        long moved2 = BulkItemTransfer.transfer(
            src.asItemHandler(), dst.asItemHandler(), 32_768, s -> test.m_177284_("Unexpected remainder"),
            (h, s) -> {});
        // 60,000 minus the first call's 32,768 leaves 27,232, which is below the cap, so the
        // second call empties the source.
        test.m_246336_(moved2 == 27_232, "Second tick drains remaining 27,232 items");
        test.m_246336_(dst.getCount(ItemKey.of(plain)) == 50_000 && dst.getCount(ItemKey.of(named)) == 10_000
            && src.isEmpty(), "NBT-distinct stacks remain separate and exact");
        test.m_177412_();
    }

    /**
     * Bulk transfer into a fixed two-slot handler, first while it is partly filled and then while
     * it is full.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "item_network_batch")
    public static void virtualToPartialAndFullHandlerSafety(GameTestHelper test) {
        VirtualStorage src = new VirtualStorage(100_000, 16);
        src.insert(ItemKey.of(new ItemStack(Items.f_42416_)), 500, false);
        // Slot 0 already holds 50, so it takes 14 more to reach 64, and slot 1 takes 64. That is
        // 78 moved, leaving 500 - 78 = 422 in the source.
        ItemStackHandler dst = new ItemStackHandler(2);
        dst.setStackInSlot(0, new ItemStack(Items.f_42416_, 50));

        long moved = BulkItemTransfer.transfer(
            src.asItemHandler(), dst, 32_768, s -> test.m_177284_("Unexpected remainder"), (h, s) -> {});
        test.m_246336_(moved == 78 && dst.getStackInSlot(0).m_41613_() == 64 && dst.getStackInSlot(1).m_41613_() == 64
            && src.getTotalCount() == 422, "Partial destination fills remaining 78 slots cleanly");

        // With both slots at 64 nothing fits, so the source must stay at 422 and the remainder
        // callback must not fire.
        long movedFull = BulkItemTransfer.transfer(
            src.asItemHandler(), dst, 32_768, s -> test.m_177284_("Unexpected remainder"), (h, s) -> {});
        test.m_246336_(movedFull == 0 && src.getTotalCount() == 422, "Full destination moves 0 without loss");
        test.m_177412_();
    }

    /**
     * Routes items from one chest to another through a chaos, basic, chaos line of cables, and
     * checks that one tick moves only as much as the basic cable in the middle allows.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "item_network_batch")
    public static void segmentThroughputAndMixedTierBottleneck(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos base = test.m_177449_(new BlockPos(1, 2, 2));
        BlockPos chestSrcPos = base.m_122024_();
        BlockPos c1 = base;
        BlockPos c2 = base.m_122029_();
        BlockPos c3 = base.m_122030_(2);
        BlockPos chestDstPos = base.m_122030_(3);

        level.m_7731_(chestSrcPos, Blocks.f_50087_.m_49966_(), 3);
        level.m_7731_(chestDstPos, Blocks.f_50087_.m_49966_(), 3);
        level.m_7731_(c1, ModBlocks.CHAOS_TRANSPORTER_CABLE.get().m_49966_(), 3);
        level.m_7731_(c2, ModBlocks.BASIC_TRANSPORTER_CABLE.get().m_49966_(), 3);
        level.m_7731_(c3, ModBlocks.CHAOS_TRANSPORTER_CABLE.get().m_49966_(), 3);

        ItemNetworkSavedData data = new ItemNetworkSavedData();
        ItemNetworkManager manager = data.getManager();
        // Queuing comes before the connection setup below, which still counts because the rebuild
        // happens only at tick.
        for (BlockPos p : List.of(c1, c2, c3)) manager.onCablePlaced(level, p);

        (( ITransporterCable) level.m_7702_(c1)).setConnection(Direction.WEST, ConnectionType.INPUT);
        (( ITransporterCable) level.m_7702_(c1)).setConnection(Direction.EAST, ConnectionType.INPUT_OUTPUT);
        (( ITransporterCable) level.m_7702_(c2)).setConnection(Direction.WEST, ConnectionType.INPUT_OUTPUT);
        (( ITransporterCable) level.m_7702_(c2)).setConnection(Direction.EAST, ConnectionType.INPUT_OUTPUT);
        (( ITransporterCable) level.m_7702_(c3)).setConnection(Direction.WEST, ConnectionType.INPUT_OUTPUT);
        (( ITransporterCable) level.m_7702_(c3)).setConnection(Direction.EAST, ConnectionType.OUTPUT);

        ChestBlockEntity srcChest = (ChestBlockEntity) level.m_7702_(chestSrcPos);
        ChestBlockEntity dstChest = (ChestBlockEntity) level.m_7702_(chestDstPos);
        // 64 items go in the first source slot. After one tick the check expects 8 at the
        // destination and 64 - 8 = 56 left in the source.
        srcChest.m_6836_(0, new ItemStack(Items.f_42417_, 64));

        manager.tick(level);
        test.m_246336_(dstChest.m_8020_(0).m_41613_() == 8 && srcChest.m_8020_(0).m_41613_() == 56, "Mixed-tier route is bottlenecked to Basic cable's 8 items/tick");
        test.m_177412_();
    }
}
