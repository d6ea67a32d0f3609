/*
 * Game tests that drive the dimensional storage code end to end: tier-sized virtual storages are
 * filled, capped, reserved, saved and reloaded; wireless registrations are repeated to check
 * identity and when saved data reports a change; storage interfaces are placed beside vanilla and
 * mod containers and resolved into handles; and a void station crafts from a remote chest over a
 * transmitter and receiver pair. Each test builds its own objects or blocks, checks results
 * through the helper with a message per condition, and calls m_177412_ on the helper at the end.
 * One test also prints timings and memory use for a large storage.
 */
package net.soltatra.chaosmod.storage;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.StationCraftingRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class DimensionalStorageGameTests {

    /**
     * Builds an empty storage sized from the tier's capacity and type limit, so every test starts
     * from zero counts and a fresh slot list instead of sharing state through a block.
     */
    private static VirtualStorage createVirtual(DimensionalChestTier tier) {
        return new VirtualStorage(tier.getCapacity(), tier.getMaxTypes());
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "storage_performance")
    public static void virtualSlotsRefreshAfterStructuralChanges(GameTestHelper h) {
        // The second type is inserted after the first, so the item-handler view lists the first in
        // slot 0 and the second in slot 1.
        VirtualStorage storage = createVirtual(DimensionalChestTier.CHAOS);
        ItemKey first = ItemKey.of(new ItemStack(Items.f_42415_));
        ItemKey second = ItemKey.of(new ItemStack(Items.f_42616_));
        storage.insert(first, 100L, false);
        storage.insert(second, 10L, false);

        IItemHandler capability = storage.asItemHandler();
        h.m_246336_(capability.getStackInSlot(0).m_150930_(Items.f_42415_), "Initial slot order follows insertion order");
        h.m_246336_(storage.reserve(first, 99L), "The reservation succeeds");
        // With 99 of the 100 items reserved, a simulated extraction asking for 64 can only return
        // the 1 unreserved item, and because it is simulated the stored count must still read 100.
        h.m_246336_(capability.extractItem(0, 64, true).m_41613_() == 1
                && storage.getCount(first) == 100L, "Simulated extraction reads current reservations without changing counts");
        // Consuming the 99 reserved items leaves exactly 1 of the first type, so the real
        // extraction below empties that type and forces the slot list to shrink.
        storage.consumeReserved(first, 99L);
        h.m_246336_(capability.extractItem(0, 1, false).m_150930_(Items.f_42415_), "The last item leaves the cached slot");
        // After the first type is gone, the second type moves from slot 1 to slot 0 and slot 1 is
        // empty; a stale cached slot list would still show the old order here.
        h.m_246336_(capability.getStackInSlot(0).m_150930_(Items.f_42616_) && capability.getStackInSlot(1).m_41619_(),
                "Empty types leave the slot list immediately");

        // Re-adding the removed type appends it after the surviving type, so it lands in slot 1
        // rather than its old slot 0.
        storage.insert(first, 2L, false);
        h.m_246336_(capability.getStackInSlot(1).m_150930_(Items.f_42415_), "A restored type appears at the end");
        VirtualStorage restored = createVirtual(DimensionalChestTier.CHAOS);
        restored.insert(second, 3L, false);
        restored.insert(ItemKey.of(new ItemStack(Items.f_42516_)), 4L, false);
        // The loaded snapshot also has two types, the same size as the current list, but its
        // second type differs and the first has count 3; the check proves the slot view is rebuilt
        // even when the type count does not change.
        storage.load(restored.save());
        h.m_246336_(capability.getStackInSlot(1).m_150930_(Items.f_42516_)
                && capability.getStackInSlot(0).m_41613_() == 3,
                "Loading NBT invalidates even a same-sized type list and refreshes exact counts");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "storage_performance")
    public static void unchangedWirelessRegistrationsKeepIdentityAndCleanSavedData(GameTestHelper h) {
        // A standalone saved-data instance is used so the checks can read its serialized form and
        // change flag without touching the level's shared data.
        WirelessNetworkSavedData data = new WirelessNetworkSavedData();
        UUID owner = UUID.randomUUID();
        BlockPos transmitter = h.m_177449_(new BlockPos(0, 1, 0));
        BlockPos receiver = transmitter.m_122029_();

        WirelessNetworkSavedData.RegistrationResult first = data.registerTx(h.m_177100_(), transmitter,
                owner, 314, 0, StorageAccessMode.INPUT_OUTPUT, "Chest");
        // This serialized snapshot is compared later with a fresh serialization to prove that an
        // identical re-registration leaves the stored NBT byte-for-byte the same.
        CompoundTag saved = data.m_7176_(new CompoundTag());
        data.m_77760_(false);
        WirelessNetworkSavedData.RegistrationResult repeated = data.registerTx(h.m_177100_(), transmitter,
                owner, 314, 0, StorageAccessMode.INPUT_OUTPUT, "Chest");
        // The assertion ties three things together: the same RegistrationResult is returned,
        // m_77764_ reads false after m_77760_(false), and the NBT matches the earlier snapshot.
        h.m_246336_(first.equals(repeated) && !data.m_77764_() && saved.equals(data.m_7176_(new CompoundTag())),
                "An unchanged lone transmitter retains its network instead of recreating saved data");

        // The receiver uses the same owner and channel 314 as the transmitter, so it is expected
        // to resolve to the transmitter's network id rather than a new one.
        WirelessNetworkSavedData.RegistrationResult firstReceiver = data.registerRx(h.m_177100_(), receiver, owner, 314);
        h.m_246336_(first.networkId().equals(firstReceiver.networkId()), "The receiver joins the existing transmitter");
        // Reloading from NBT and then re-registering the same receiver checks that identity
        // survives a save and load round trip, again without m_77764_ turning true.
        WirelessNetworkSavedData reloaded = WirelessNetworkSavedData.load(data.m_7176_(new CompoundTag()));
        WirelessNetworkSavedData.RegistrationResult repeatedReceiver = reloaded.registerRx(h.m_177100_(), receiver, owner, 314);
        h.m_246336_(firstReceiver.equals(repeatedReceiver) && !reloaded.m_77764_(),
                "A receiver loaded from the old NBT layout also retains its identity without a write");

        // Priority 0 to 2, INPUT_OUTPUT to OUTPUT_ONLY, and label Chest to Barrel are all changed
        // at once, and the record read back from the network's transmitters must hold each new
        // value.
        WirelessNetworkSavedData.RegistrationResult changed = reloaded.registerTx(h.m_177100_(), transmitter,
                owner, 314, 2, StorageAccessMode.OUTPUT_ONLY, "Barrel");
        // The network has only one transmitter at this point, so the first value of the
        // transmitters map is the record just edited.
        WirelessNetworkSavedData.TxRecord tx = reloaded.getNetwork(changed.networkId()).transmitters.values()
                .iterator().next();
        h.m_246336_(reloaded.m_77764_() && tx.priority == 2 && tx.accessMode == StorageAccessMode.OUTPUT_ONLY
                && tx.label.equals("Barrel"), "Real configuration edits are still persisted");

        // A second transmitter at a neighbouring position joins with the same priority 2, so the
        // two records tie on priority and their order comes only from the map's retained key
        // order.
        reloaded.registerTx(h.m_177100_(), transmitter.m_122024_(), owner, 314, 2, StorageAccessMode.OUTPUT_ONLY, "Other Barrel");
        reloaded.m_77760_(false);
        // Re-registering unchanged settings represents a heartbeat, not a reconfiguration. Its retained
        // position-tie order changed above, so canonical NBT must persist before an observer can reload it.
        reloaded.registerTx(h.m_177100_(), transmitter, owner, 314, 2, StorageAccessMode.OUTPUT_ONLY, "Barrel");
        // The key set is iterated in stored order; the neighbour registered first must come before
        // the original transmitter even though the original was re-registered afterwards.
        Iterator<WirelessNetworkSavedData.DevicePos> order =
                reloaded.getNetwork(changed.networkId()).transmitters.keySet().iterator();
        h.m_246336_(order.next().pos().equals(transmitter.m_122024_()) && order.next().pos().equals(transmitter)
                && reloaded.m_77764_(), "Equal-priority source changes are saved in their original heartbeat tie order");
        // After clearing, the same heartbeat is sent again; the order is already as stored, so
        // m_77764_ must stay false.
        reloaded.m_77760_(false);
        reloaded.registerTx(h.m_177100_(), transmitter, owner, 314, 2, StorageAccessMode.OUTPUT_ONLY, "Barrel");
        h.m_246336_(!reloaded.m_77764_(), "A heartbeat that retains the same order needs no saved data write");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void massiveCapacityAndOverflowProtection(GameTestHelper h) {
        // The basic tier is asked for 20,000 items of one type but accepts only 16,384, and the
        // return value is the amount actually inserted.
        VirtualStorage basic = createVirtual(DimensionalChestTier.BASIC);
        long insBasic = basic.insert(ItemKey.of(new ItemStack(Items.f_42416_)), 20000, false);
        h.m_246336_(insBasic == 16384, "Basic chest caps at 16,384");
        h.m_246336_(basic.getTotalCount() == 16384, "Basic total count exact");
        // Once the tier is full, even a single item is refused and the call returns 0 instead of
        // wrapping or exceeding the cap.
        h.m_246336_(basic.insert(ItemKey.of(new ItemStack(Items.f_42416_)), 1, false) == 0, "No overflow past cap");
        // A negative extraction amount returns 0, so callers cannot use it to grow a count.
        h.m_246336_(basic.extract(ItemKey.of(new ItemStack(Items.f_42416_)), -5, false) == 0, "Negative extract blocked");

        VirtualStorage stellar = createVirtual(DimensionalChestTier.STELLAR);
        long ins1M = stellar.insert(ItemKey.of(new ItemStack(Items.f_42415_)), 1000000, false);
        h.m_246336_(ins1M == 1000000, "Stellar stores 1,000,000 items");

        VirtualStorage nova = createVirtual(DimensionalChestTier.NOVA);
        long ins1B = nova.insert(ItemKey.of(new ItemStack(Items.f_42417_)), 1000000000L, false);
        h.m_246336_(ins1B == 1000000000L, "Nova stores 1,000,000,000 items");

        VirtualStorage zenith = createVirtual(DimensionalChestTier.ZENITH);
        // 16,000,000,000 is far above the int range, so these inserts and returns depend on long
        // arithmetic throughout.
        long ins16B = zenith.insert(ItemKey.of(new ItemStack(Items.f_42616_)), 16000000000L, false);
        h.m_246336_(ins16B == 16000000000L, "Zenith stores 16,000,000,000 items");

        VirtualStorage chaos = createVirtual(DimensionalChestTier.CHAOS);
        long ins1T = chaos.insert(ItemKey.of(new ItemStack(Items.f_42451_)), 1000000000000L, false);
        h.m_246336_(ins1T == 1000000000000L, "Chaos stores 1,000,000,000,000 items");
        // After 1,000,000,000,000 items, asking for 200,000,000,000 more only fits the remaining
        // room: 1,099,511,627,776 minus 1,000,000,000,000 gives 99,511,627,776 inserted.
        long rem = chaos.insert(ItemKey.of(new ItemStack(Items.f_42451_)), 200000000000L, false);
        h.m_246336_(rem == 99511627776L, "Chaos caps cleanly at 1,099,511,627,776");
        long ext = chaos.extract(ItemKey.of(new ItemStack(Items.f_42451_)), 500000000000L, false);
        // Extracting 500,000,000,000 from the full 1,099,511,627,776 leaves 599,511,627,776 as the
        // total.
        h.m_246336_(ext == 500000000000L && chaos.getTotalCount() == 599511627776L, "Chaos extracts 500B cleanly");

        // Saving and loading into a fresh chaos storage must reproduce the same 599,511,627,776
        // total, so counts have to be kept as 64-bit values in the tag.
        CompoundTag saved = chaos.save();
        VirtualStorage loaded = createVirtual(DimensionalChestTier.CHAOS);
        loaded.load(saved);
        h.m_246336_(loaded.getTotalCount() == 599511627776L, "Chaos NBT save/load preserves 64-bit counts");

        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void typeLimitsAndNbtDistinction(GameTestHelper h) {
        VirtualStorage basic = createVirtual(DimensionalChestTier.BASIC);
        // Each loop calls m_41721_ with a different value on the same base item, giving 64
        // distinct keys that each take one type slot of the basic tier.
        for (int i = 0; i < 64; i++) {
            ItemStack s = new ItemStack(Items.f_42383_);
            s.m_41721_(i);
            long ins = basic.insert(ItemKey.of(s), 10, false);
            h.m_246336_(ins == 10, "Insert distinct NBT variant #" + i);
        }
        h.m_246336_(basic.getDistinctTypeCount() == 64, "Exactly 64 distinct types stored");

        ItemStack type65 = new ItemStack(Items.f_42383_);
        type65.m_41721_(65);
        // A 65th distinct key is refused entirely, with 0 inserted, even though the basic tier
        // still has room in total count.
        h.m_246336_(basic.insert(ItemKey.of(type65), 10, false) == 0, "65th type rejected at type limit");

        ItemStack type0 = new ItemStack(Items.f_42383_);
        type0.m_41721_(0);
        // An already-known key still accepts more items at the type limit, because the limit only
        // blocks new types, not growth of existing ones.
        h.m_246336_(basic.insert(ItemKey.of(type0), 50, false) == 50, "Existing type still stacks");

        ItemStack named = new ItemStack(Items.f_42410_);
        named.m_41714_(Component.m_237113_("Special Apple"));
        // The plain and renamed stacks share a base item but must be stored as two keys, and the
        // renamed key keeps its own count of 3.
        VirtualStorage voidStorage = createVirtual(DimensionalChestTier.VOID);
        voidStorage.insert(ItemKey.of(new ItemStack(Items.f_42410_)), 5, false);
        voidStorage.insert(ItemKey.of(named), 3, false);
        h.m_246336_(voidStorage.getDistinctTypeCount() == 2, "Different NBT never merges");
        h.m_246336_(voidStorage.getCount(ItemKey.of(named)) == 3, "Named apple count preserved");

        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void universalInterfaceDeduplicationAndVanillaContainers(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos chestPos = h.m_177449_(new BlockPos(2, 2, 2));
        BlockPos doublePos = chestPos.m_122029_();
        BlockPos iface1Pos = chestPos.m_122012_();
        BlockPos iface2Pos = doublePos.m_122012_();
        BlockPos stationPos = h.m_177449_(new BlockPos(2, 2, 0));
        BlockPos rxPos = stationPos.m_122029_();
        BlockPos rx2Pos = stationPos.m_122012_();

        // The two chest halves are placed with matching facing and RIGHT and LEFT types so the
        // level treats them as one double chest, with 32 items placed in slot 0 of one half only.
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.SOUTH).m_61124_(ChestBlock.f_51479_, ChestType.RIGHT), 3);
        level.m_7731_(doublePos, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.SOUTH).m_61124_(ChestBlock.f_51479_, ChestType.LEFT), 3);
        ((ChestBlockEntity) level.m_7702_(chestPos)).m_6836_(0, new ItemStack(Items.f_42415_, 32));

        // One interface is placed against each half of the double chest, so both can reach the
        // same combined inventory.
        level.m_7731_(iface1Pos, ModBlocks.STORAGE_INTERFACE.get().m_49966_().m_61124_(StorageInterfaceBlock.FACING, Direction.SOUTH), 3);
        level.m_7731_(iface2Pos, ModBlocks.STORAGE_INTERFACE.get().m_49966_().m_61124_(StorageInterfaceBlock.FACING, Direction.SOUTH), 3);

        level.m_7731_(stationPos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        level.m_7731_(rxPos, ModBlocks.STORAGE_INTERFACE.get().m_49966_().m_61124_(StorageInterfaceBlock.FACING, Direction.WEST), 3);
        UUID ownerA = UUID.randomUUID();
        StorageInterfaceEntity if1 = (StorageInterfaceEntity) level.m_7702_(iface1Pos);
        StorageInterfaceEntity if2 = (StorageInterfaceEntity) level.m_7702_(iface2Pos);
        StorageInterfaceEntity rx = (StorageInterfaceEntity) level.m_7702_(rxPos);
        // Owner, role and channel are all set with the same owner id, and the transmitters keep
        // their default role while rx is made the receiver on channel 427.
        if1.setOwnerId(ownerA);
        if2.setOwnerId(ownerA);
        rx.setOwnerId(ownerA);
        rx.setRole(StorageInterfaceEntity.Role.RECEIVER, ownerA);
        if1.setChannel(427, ownerA);
        if2.setChannel(427, ownerA);
        rx.setChannel(427, ownerA);

        // A single tick per interface is enough here; no energy was inserted into these three,
        // which is what the following online check depends on.
        StorageInterfaceEntity.tick(level, iface1Pos, level.m_8055_(iface1Pos), if1);
        StorageInterfaceEntity.tick(level, iface2Pos, level.m_8055_(iface2Pos), if2);
        StorageInterfaceEntity.tick(level, rxPos, level.m_8055_(rxPos), rx);
        // Wireless interfaces come online without any FE supplied.
        h.m_246336_(if1.isOnline() && if2.isOnline() && rx.isOnline(), "Wireless Tx/Rx online without FE");

        // A second Receiver on the same network triggers conflict
        level.m_7731_(rx2Pos, ModBlocks.STORAGE_INTERFACE.get().m_49966_().m_61124_(StorageInterfaceBlock.FACING, Direction.SOUTH), 3);
        StorageInterfaceEntity rx2 = (StorageInterfaceEntity) level.m_7702_(rx2Pos);
        rx2.setOwnerId(ownerA);
        rx2.setRole(StorageInterfaceEntity.Role.RECEIVER, ownerA);
        rx2.setChannel(427, ownerA);
        // This second receiver is given 20,000 energy before its tick, so the conflict status it
        // reports cannot be due to missing power.
        rx2.getCapability(ForgeCapabilities.ENERGY, null).ifPresent(cap -> cap.receiveEnergy(20000, false));
        StorageInterfaceEntity.tick(level, rx2Pos, level.m_8055_(rx2Pos), rx2);
        h.m_246336_(rx2.getStatus() == InterfaceStatus.RECEIVER_CONFLICT && !rx2.isOnline(), "Second Receiver on same network triggers RECEIVER_CONFLICT");
        // The conflicting receiver is removed before the network and handle checks that follow.
        level.m_7471_(rx2Pos, false);

        // Another owner on the same channel gets a separate network
        UUID ownerB = UUID.randomUUID();
        // Asking the level's saved data for owner B's network on channel 427 must give an id
        // different from rx's, so channel numbers are scoped per owner.
        WirelessNetworkSavedData.NetworkRecord netB = WirelessNetworkSavedData.get(level).getOrCreateAuthorizedNetwork(ownerB, 427);
        h.m_246336_(!netB.networkId.equals(rx.getNetworkId()), "Two players using same channel 0427 have separate networks");

        // A fresh network rooted at the station is invalidated and then resolved against the
        // level, returning the external storage handles it can reach.
        StorageNetwork network = new StorageNetwork(stationPos);
        network.invalidate();
        List<IStorageHandle> handles = network.resolveExternalHandles(level);
        // Both interfaces point into the same double chest, and the expected single handle shows
        // the two views are merged into one.
        h.m_246336_(handles.size() == 1, "Double chest with 2 interfaces deduplicated to 1 handle, got " + handles.size());

        LinkedHashMap<ItemKey, BigInteger> counts = new LinkedHashMap<>();
        // Counts are gathered into BigInteger values keyed by item; the total must be 32, not 64,
        // so the shared chest is not counted once per interface.
        handles.get(0).collectAvailableCounts(counts);
        h.m_246336_(counts.get(ItemKey.of(new ItemStack(Items.f_42415_))).longValue() == 32, "Diamond count not doubled across 2 interfaces");

        BlockPos barrelPos = h.m_177449_(new BlockPos(0, 2, 0));
        BlockPos hopperPos = h.m_177449_(new BlockPos(0, 2, 1));
        level.m_7731_(barrelPos, Blocks.f_50618_.m_49966_(), 3);
        level.m_7731_(hopperPos, Blocks.f_50332_.m_49966_(), 3);
        ((BarrelBlockEntity) level.m_7702_(barrelPos)).m_6836_(0, new ItemStack(Items.f_42417_, 12));
        ((HopperBlockEntity) level.m_7702_(hopperPos)).m_6836_(0, new ItemStack(Items.f_42416_, 8));

        BlockPos barrelIfacePos = barrelPos.m_122024_();
        level.m_7731_(barrelIfacePos, ModBlocks.STORAGE_INTERFACE.get().m_49966_().m_61124_(StorageInterfaceBlock.FACING, Direction.EAST), 3);
        StorageInterfaceEntity barrelIface = (StorageInterfaceEntity) level.m_7702_(barrelIfacePos);
        // The barrel interface gets 10,000 energy and one tick before its handle is resolved,
        // unlike the wireless interfaces above.
        barrelIface.getCapability(ForgeCapabilities.ENERGY, null).ifPresent(cap -> cap.receiveEnergy(10000, false));
        StorageInterfaceEntity.tick(level, barrelIfacePos, level.m_8055_(barrelIfacePos), barrelIface);
        // resolveHandle may be null, which the check allows for before reading the 12 items placed
        // in the barrel.
        IStorageHandle barrelHandle = barrelIface.resolveHandle();
        h.m_246336_(barrelHandle != null && barrelHandle.getAvailable(ItemKey.of(new ItemStack(Items.f_42417_))) == 12, "Barrel exposed through StorageInterface");

        // The handle is resolved again after each mode or filter change, and in OUTPUT_ONLY mode
        // an insert of 1 item returns 0.
        barrelIface.setMode(StorageAccessMode.OUTPUT_ONLY);
        h.m_246336_(barrelIface.resolveHandle().insert(ItemKey.of(new ItemStack(Items.f_42417_)), 1, false) == 0, "OUTPUT_ONLY blocks insert");
        barrelIface.setMode(StorageAccessMode.INPUT_OUTPUT);
        // With the whitelist on and only a different item in filter slot 0, the barrel's 12 items
        // report 0 available through the interface.
        barrelIface.setWhitelist(true);
        barrelIface.getFilterSlots().setStackInSlot(0, new ItemStack(Items.f_42616_));
        h.m_246336_(barrelIface.resolveHandle().getAvailable(ItemKey.of(new ItemStack(Items.f_42417_))) == 0, "Whitelist hides non-matching item");

        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void upgradeAndAntiDupeProtection(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos chestPos = h.m_177449_(new BlockPos(2, 2, 2));
        level.m_7731_(chestPos, ModBlocks.BASIC_CHEST.get().m_49966_(), 3);

        DimensionalChestEntity chest = (DimensionalChestEntity) level.m_7702_(chestPos);
        UUID originalId = chest.getStorageId();
        // 10,000 items fit within the basic tier's 16,384 cap, so the whole amount is stored
        // before the upgrade.
        chest.getStorage().insert(ItemKey.of(new ItemStack(Items.f_42594_)), 10000, false);

        boolean upgraded = chest.upgradeTo(DimensionalChestTier.VOID, ModBlocks.VOID_CHEST.get());
        h.m_246336_(upgraded, "In-place upgrade succeeded");

        // The block entity is read again from the position because the upgrade is given a new
        // block, and the checks must see what is now placed there.
        DimensionalChestEntity upgradedChest = (DimensionalChestEntity) level.m_7702_(chestPos);
        h.m_246336_(upgradedChest.getTier() == DimensionalChestTier.VOID, "Block upgraded to VOID");
        h.m_246336_(upgradedChest.getStorageId().equals(originalId), "Storage UUID preserved on upgrade");
        h.m_246336_(upgradedChest.getStorage().getTotalCount() == 10000, "Contents preserved on upgrade");

        // Anti-dupe: attempt to claim this same UUID at a different BlockPos
        StorageSavedData savedData = StorageSavedData.get(level);
        BlockPos otherPos = chestPos.m_122029_();
        // Claiming the same storage id for a different position must return a new id, so two
        // blocks never share one storage and its contents.
        UUID claimed = savedData.claimOrAllocate(level, originalId, DimensionalChestTier.VOID, otherPos);
        h.m_246336_(!claimed.equals(originalId), "Duplicate UUID at second BlockPos gets isolated fresh UUID");

        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void voidStationNetworkManualAndAutocrafting(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos stationPos = h.m_177449_(new BlockPos(1, 2, 2));
        BlockPos rxPos = stationPos.m_122029_();
        // The transmitter sits four blocks away from the station and the chest is next to the
        // transmitter, so the chest can reach the station only through the channel 42 link.
        BlockPos txPos = stationPos.m_122030_(4);
        BlockPos chestPos = txPos.m_122029_();

        level.m_7731_(stationPos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        level.m_7731_(rxPos, ModBlocks.STORAGE_INTERFACE.get().m_49966_().m_61124_(StorageInterfaceBlock.FACING, Direction.WEST), 3);
        level.m_7731_(txPos, ModBlocks.STORAGE_INTERFACE.get().m_49966_().m_61124_(StorageInterfaceBlock.FACING, Direction.EAST), 3);
        level.m_7731_(chestPos, ModBlocks.VOID_CHEST.get().m_49966_(), 3);

        UUID owner = UUID.randomUUID();
        StorageInterfaceEntity rx = (StorageInterfaceEntity) level.m_7702_(rxPos);
        rx.setOwnerId(owner);
        rx.setRole(StorageInterfaceEntity.Role.RECEIVER, owner);
        rx.setChannel(42, owner);
        // Both interfaces get 32,000 energy and one tick after role and channel are set, receiver
        // first and transmitter second.
        rx.getCapability(ForgeCapabilities.ENERGY, null).ifPresent(cap -> cap.receiveEnergy(32000, false));
        StorageInterfaceEntity.tick(level, rxPos, level.m_8055_(rxPos), rx);
        StorageInterfaceEntity tx = (StorageInterfaceEntity) level.m_7702_(txPos);
        tx.setOwnerId(owner);
        tx.setRole(StorageInterfaceEntity.Role.TRANSMITTER, owner);
        tx.setChannel(42, owner);
        tx.getCapability(ForgeCapabilities.ENERGY, null).ifPresent(cap -> cap.receiveEnergy(32000, false));
        StorageInterfaceEntity.tick(level, txPos, level.m_8055_(txPos), tx);

        DimensionalChestEntity chest = (DimensionalChestEntity) level.m_7702_(chestPos);
        VirtualStorage vs = chest.getStorage();
        // The remote chest holds the recipe inputs: 64 of one item, 10 unstable particles and 4
        // stable particles.
        vs.insert(ItemKey.of(new ItemStack(Items.f_151050_)), 64, false);
        vs.insert(ItemKey.of(new ItemStack(ModItems.UNSTABLE_PARTICLE.get())), 10, false);
        vs.insert(ItemKey.of(new ItemStack(ModItems.STABLE_PARTICLE.get())), 4, false);

        VoidStationEntity station = (VoidStationEntity) level.m_7702_(stationPos);
        // The automation module is placed in module slot 0 before the pattern is encoded and
        // automation is turned on.
        station.getModuleInventory().insertItem(0, new ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()), false);

        // The recipe is looked up by its id in the level's recipe manager, and orElseThrow fails
        // the test at once if it is not registered.
        StationCraftingRecipe recipe = new StationCraftingRecipe((CraftingRecipe) level.m_7465_()
                .m_44043_(new ResourceLocation("chaosmod", "flux_crystal")).orElseThrow());

        station.automation().blank.insertItem(0, new ItemStack(ModItems.BLANK_VOID_PATTERN.get()), false);
        h.m_246336_(station.automation().encode(recipe), "Pattern encoded");

        // The automation is enabled with mode set to 1 and then ticked 40 times by hand instead of
        // waiting for level ticks.
        station.automation().enabled = true;
        station.automation().mode = 1;

        for (int i = 0; i < 40; i++) station.automation().tick();

        // The finished slot must hold 2 crafted items, and the chest must have no stable particles
        // left, so all 4 were drawn from the remote chest.
        h.m_246336_(station.getFinishedInventory().getStackInSlot(0).m_41613_() == 2, "Void Station crafted flux_crystal from external DimensionalChest via StorageInterface");

        long finalCount = vs.getCount(ItemKey.of(new ItemStack(ModItems.STABLE_PARTICLE.get())));
        h.m_246336_(finalCount == 0, "External DimensionalChest items consumed accurately");

        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void performanceBenchmarkVirtualStorage(GameTestHelper h) {
        Runtime rt = Runtime.getRuntime();
        // A garbage collection is requested before the first reading so the memory difference is
        // less affected by leftover garbage.
        rt.gc();
        long memBefore = rt.totalMemory() - rt.freeMemory();
        long t0 = System.nanoTime();

        VirtualStorage chaos = createVirtual(DimensionalChestTier.CHAOS);
        // 4,096 distinct keys times 250,000,000 items each gives 1,024,000,000,000 items, which is
        // below the chaos cap of 1,099,511,627,776 shown above, so every insert fits.
        for (int i = 0; i < 4096; i++) {
            ItemStack s = new ItemStack(Items.f_42385_);
            s.m_41721_(i);
            chaos.insert(ItemKey.of(s), 250000000, false);
        }
        long tInsert = System.nanoTime();

        // The query filters by the text pickaxe, sorts by count in descending order, and asks for
        // page 0 with 54 entries; the check then expects a full page of 54.
        VirtualStorage.PageResult page = chaos.queryPage("pickaxe", VirtualStorage.SortMode.COUNT_DESC, 0, 54);
        long tQuery = System.nanoTime();

        long memAfter = rt.totalMemory() - rt.freeMemory();
        h.m_246336_(chaos.getDistinctTypeCount() == 4096, "4,096 distinct types stored");
        h.m_246336_(chaos.getTotalCount() == 1024000000000L, "1.024T items stored without overflow");
        h.m_246336_(page.entries().size() == 54, "Page query returned 54 entries");

        double insertMs = (tInsert - t0) / 1_000_000.0;
        double queryMs = (tQuery - tInsert) / 1_000_000.0;
        // Memory can drop between readings when garbage is collected, so the difference is clamped
        // at zero before being converted from bytes to megabytes.
        double memMb = Math.max(0L, memAfter - memBefore) / (1024.0 * 1024.0);

        // Timings and memory are only printed; none of them is checked, so a slow run still
        // passes.
        System.out.printf("[ChaosMod Storage Benchmark] 4096 types / 1.024T items -> insert=%.2f ms, queryPage=%.2f ms, deltaMem=%.2f MB%n", insertMs, queryMs, memMb);

        h.m_177412_();
    }
}
