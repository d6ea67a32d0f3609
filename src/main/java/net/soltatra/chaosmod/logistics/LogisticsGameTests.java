/*
 * Game tests for the routing block (splitter and merger), gateway favorites and the coordinate
 * teleportation device, each run on the shared "control_test" template. Routing tests build a
 * router and chests around it, then call tick directly through run so the number of transfers is
 * fixed and counts can be asserted exactly. Test rules such as the faces, weights, mode, cursor
 * and buffer are set or read through the entity's fields. Player tests use a fake player whose
 * feedback goes to the log and whose teleport just moves it, so the device's outcome can be read
 * from the player's position and stored energy.
 */
package net.soltatra.chaosmod.logistics;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.soltatra.chaosmod.transport.ItemNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.slf4j.LoggerFactory;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class LogisticsGameTests {
    /**
     * Builds a splitter or merger at relative (3, 45, 3). The position is first set to a plain
     * block state, then to the router's default state, so the returned entity is the one just
     * placed.
     */
    private static RoutingEntity router(GameTestHelper h, boolean merge) {
        BlockPos pos = h.m_177449_(new BlockPos(3, 45, 3));
        h.m_177100_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        h.m_177100_().m_7731_(pos, (merge ? ModBlocks.ITEM_MERGER : ModBlocks.ITEM_SPLITTER).get().m_49966_(), 2);
        return (RoutingEntity) h.m_177100_().m_7702_(pos);
    }

    /**
     * Same two-step placement as router, for a chest at an absolute position.
     */
    private static ChestBlockEntity chest(GameTestHelper h, BlockPos p) {
        h.m_177100_().m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
        h.m_177100_().m_7731_(p, Blocks.f_50087_.m_49966_(), 2);
        return (ChestBlockEntity) h.m_177100_().m_7702_(p);
    }

    /**
     * Sums stack sizes across all slots, ignoring item type, so a slot filled with a different
     * item still counts toward the total.
     */
    private static int count(Container c) {
        int n = 0;
        for (int i = 0; i < c.m_6643_(); i++) n += c.m_8020_(i).m_41613_();
        return n;
    }

    /**
     * Ticks only the router itself, so chests and cables take no part of their own.
     */
    private static void run(RoutingEntity r, int ticks) {
        for (int i = 0; i < ticks; i++) r.tick();
    }

    @GameTest(m_177046_ = "control_test")
    public static void splitterFiveDestinationsAndCursor(GameTestHelper h) {
        RoutingEntity r = router(h, false);
        ArrayList<ChestBlockEntity> out = new ArrayList<>();
        ChestBlockEntity input = null;
        // A chest is placed on every face. The north one is the source with 64 items, and the
        // other five are outputs.
        for (Direction d : Direction.values()) {
            ChestBlockEntity c = chest(h, r.m_58899_().m_121945_(d));
            if (d == Direction.NORTH) { input = c; c.m_6836_(0, new ItemStack(Items.f_42416_, 64)); }
            else out.add(c);
        }
        run(r, 50);
        // 50 ticks give each of the five outputs exactly 4 items, 20 in all, so one transfer moves
        // 4 items.
        for (ChestBlockEntity c : out) h.m_246336_(count(c) == 4, "Five outputs receive one transfer each");
        // Round-trips the router through its saved tag into a fresh entity at the same position
        // and state, then compares the cursors and the serialized buffer.
        CompoundTag tag = r.m_187482_();
        RoutingEntity restored = new RoutingEntity(r.m_58899_(), r.m_58900_());
        restored.m_142466_(tag);
        h.m_246336_(restored.cursor == r.cursor && restored.sourceCursor == r.sourceCursor && restored.buffer.serializeNBT().equals(r.buffer.serializeNBT()), "Cursor and bounded inventory persist");
        // Fills every slot of the first output with another item, so it has no room left.
        for (int i = 0; i < out.get(0).m_6643_(); i++) out.get(0).m_6836_(i, new ItemStack(Items.f_42594_, 64));
        run(r, 10);
        // Ten ticks add one 4-item transfer to the second output (4 to 8), which shows the full
        // output was passed over.
        h.m_246336_(count(out.get(1)) == 8, "Full first output is skipped");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void weightedPriorityAndBalanced(GameTestHelper h) {
        RoutingEntity r = router(h, false);
        // Arrays are indexed by Direction ordinal (0 down, 1 up, 2 north, 3 south). The test uses
        // 1 for the north source face and 2 for the down, up and south output faces.
        Arrays.fill(r.faces, 0); r.faces[2] = 1; r.faces[3] = r.faces[1] = r.faces[0] = 2;
        // Weights 5, 3 and 2 go to down, up and south, and the test labels mode 3 as weighted.
        r.weights[0] = 5; r.weights[1] = 3; r.weights[3] = 2; r.mode = 3;
        ChestBlockEntity source = chest(h, r.m_58899_().m_122012_());
        source.m_6836_(0, new ItemStack(Items.f_42416_, 64));
        ChestBlockEntity a = chest(h, r.m_58899_().m_7495_());
        ChestBlockEntity b = chest(h, r.m_58899_().m_7494_());
        ChestBlockEntity c = chest(h, r.m_58899_().m_122019_());
        run(r, 100);
        // 100 ticks move 40 items as ten 4-item transfers, split 5:3:2, giving 20, 12 and 8.
        h.m_246336_(count(a) == 20 && count(b) == 12 && count(c) == 8, "Weighted operations follow 5/3/2");
        // In the mode labeled priority, after a refill, ten ticks send one transfer to the
        // weight-5 face, raising a from 20 to 24.
        r.mode = 1; source.m_6836_(0, new ItemStack(Items.f_42416_, 64)); run(r, 10);
        h.m_246336_(count(a) == 24, "Priority chooses greatest configured weight");
        // In the mode labeled balanced, the next transfer goes to c, the chest holding the fewest
        // items (8), raising it to 12.
        r.mode = 2; run(r, 10);
        h.m_246336_(count(c) == 12, "Balanced chooses lowest fill");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void mergerFairnessAndBlockedPersistence(GameTestHelper h) {
        RoutingEntity r = router(h, true);
        ArrayList<ChestBlockEntity> inputs = new ArrayList<>(); ChestBlockEntity output = null;
        // Roles are reversed here: north is the single output, and each of the five other faces
        // holds 16 items, 80 in total.
        for (Direction d : Direction.values()) {
            ChestBlockEntity c = chest(h, r.m_58899_().m_121945_(d));
            if (d == Direction.NORTH) output = c; else { inputs.add(c); c.m_6836_(0, new ItemStack(Items.f_42416_, 16)); }
        }
        // After 50 ticks the output holds 20, which is 4 from each input, while the rest has moved
        // into the buffer.
        run(r, 50); h.m_246336_(count(output) == 20, "Single output respects its transfer rate");
        // Buffer slots are indexed by the input face's ordinal, and each holds 12, which is 16
        // pulled minus 4 sent.
        for (Direction d : Direction.values()) if (d != Direction.NORTH) h.m_246336_(r.buffer.getStackInSlot(d.ordinal()).m_41613_() == 12, "Every input receives equal service");
        // Filling the output with another item blocks it. Another 100 ticks must leave all 60
        // buffered items in place.
        for (int i = 0; i < output.m_6643_(); i++) output.m_6836_(i, new ItemStack(Items.f_42594_, 64));
        run(r, 100);
        int stored = 0; for (int i = 0; i < 6; i++) stored += r.buffer.getStackInSlot(i).m_41613_();
        h.m_246336_(stored == 60, "Blocked output retains every remaining item");
        // Slot 0 holding 62 of the routed item leaves room for exactly 2, so the buffer drops from
        // 60 to 58 and the slot reaches 64.
        output.m_6836_(0, new ItemStack(Items.f_42416_, 62)); run(r, 10);
        int remaining = 0; for (int i = 0; i < 6; i++) remaining += r.buffer.getStackInSlot(i).m_41613_();
        h.m_246336_(remaining == 58 && output.m_8020_(0).m_41613_() == 64, "Partial transfer conserves items");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void disconnectedCachedRouteAndVanillaNetworkBoundary(GameTestHelper h) {
        RoutingEntity r = router(h, false);
        // Only east is an output face. The 12 items placed straight into buffer slot 2 are the
        // only stock.
        Arrays.fill(r.faces, 0); r.faces[Direction.EAST.ordinal()] = 2;
        r.buffer.setStackInSlot(2, new ItemStack(Items.f_42415_, 12));
        BlockPos cablePos = r.m_58899_().m_122029_();
        h.m_177100_().m_7731_(cablePos, Blocks.f_50016_.m_49966_(), 2);
        h.m_177100_().m_7731_(cablePos, ModBlocks.VOID_TRANSPORTER_CABLE.get().m_49966_(), 2);
        ITransporterCable cable = (ITransporterCable) h.m_177100_().m_7702_(cablePos);
        ChestBlockEntity output = chest(h, cablePos.m_122029_());
        // The cable takes input from the router on its west side and outputs east into the chest.
        cable.setConnection(Direction.WEST, ConnectionType.INPUT);
        cable.setConnection(Direction.EAST, ConnectionType.OUTPUT);
        // Ten ticks through the cable deliver 4 items, one transfer.
        run(r, 10); h.m_246336_(count(output) == 4, "Routing uses existing cable transfer capacity");
        // Replacing the cable with a plain block breaks the route the router has already used, so
        // ten more ticks must move nothing.
        h.m_177100_().m_7731_(cablePos, Blocks.f_50016_.m_49966_(), 2);
        run(r, 10); h.m_246336_(count(output) == 4, "Broken cached path cannot transfer");
        // A separate network listing the router as an input is ticked once. The output must stay
        // at 4, so it cannot pull from the router's buffer.
        ItemNetwork network = new ItemNetwork(UUID.randomUUID());
        network.addInput(r.m_58899_(), cablePos); network.addOutput(output.m_58899_(), cablePos);
        network.tick(h.m_177100_()); h.m_246336_(count(output) == 4, "Ordinary networks cannot drain routing buffer");
        h.m_177412_();
    }

    /**
     * The fake player gets a random profile id, so each call yields a distinct player for
     * per-player storage.
     */
    private static FakePlayer player(GameTestHelper h) {
        return new FakePlayer(h.m_177100_(), new GameProfile(UUID.randomUUID(), "LogisticsTest")) {
            @Override
            public void m_5661_(Component c, boolean overlay) {
                // Feedback sent to this player goes to the log under this class.
                LoggerFactory.getLogger(LogisticsGameTests.class).info("Teleport test feedback: {}", c.getString());
            }

            @Override
            public void m_8999_(ServerLevel l, double x, double y, double z, float yaw, float pitch) {
                // Teleport applies the coordinates and both angles directly to this entity. The
                // tests then read the result from its position.
                m_6034_(x, y, z); m_146922_(yaw); m_146926_(pitch);
            }
        };
    }

    @GameTest(m_177046_ = "control_test")
    public static void playerFavoritesPersistSeparately(GameTestHelper h) {
        FakePlayer a = player(h), b = player(h);
        // Toggling an id that is not yet a favorite adds it, and only for player a.
        GatewayFavorites.toggle(a, 900001);
        h.m_246336_(GatewayFavorites.has(a, 900001) && !GatewayFavorites.has(b, 900001), "Favorites belong to each player");
        GatewayFavorites.rename(a, 900001, "Home §\n");
        GatewayFavorites.order(a, List.of(900001, 900002));
        // The name "Home §\n" must read back as "Home", and b's preference for the same id is an
        // empty tag.
        h.m_246336_(GatewayFavorites.preference(a, 900001).m_128461_("Name").equals("Home") && GatewayFavorites.preference(b, 900001).m_128456_(), "Names sanitized and private");
        FakePlayer respawn = player(h);
        // A clone event copies a's favorites to the new player, which stands in for a respawn.
        GatewayFavorites.clone(new PlayerEvent.Clone(respawn, a, true));
        // Order 1 for 900002 reflects its index in the list given to order.
        h.m_246336_(GatewayFavorites.has(respawn, 900001) && GatewayFavorites.preference(respawn, 900001).m_128461_("Name").equals("Home") && GatewayFavorites.preference(respawn, 900002).m_128451_("Order") == 1, "Favorites, names and ordering survive respawn");
        // A second toggle removes the favorite.
        GatewayFavorites.toggle(a, 900001);
        h.m_246336_(!GatewayFavorites.has(a, 900001), "Favorite can be removed");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void teleportTransactionsAndSafety(GameTestHelper h) {
        FakePlayer p = player(h);
        ItemStack s = new ItemStack(ModItems.COORDINATE_TELEPORTATION_DEVICE.get());
        p.m_21008_(InteractionHand.MAIN_HAND, s);
        var energy = (BigEnergyStorage) s.getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        // The charge is written into the stack's tag as well as the capability object, so the item
        // starts fully charged.
        energy.setEnergy(CoordinateTeleportationDevice.capacity());
        s.m_41784_().m_128365_("energyData", energy.serializeNBT());
        // No coordinates have been saved yet, so activating must leave the charge untouched.
        CoordinateTeleportationDevice.activate(h.m_177100_(), p, s);
        h.m_246336_(energy.getLongEnergyStored() == CoordinateTeleportationDevice.capacity(), "No destination consumes no energy");
        BlockPos pos = h.m_177449_(new BlockPos(3, 60, 3));
        // A 3x3 floor under the landing point makes the spot standable.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) h.m_177100_().m_7731_(pos.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 2);
        p.m_146884_(Vec3.m_82539_(pos));
        CoordinateTeleportationDevice.save(s, p);
        Vec3 saved = p.m_20182_(); p.m_146884_(saved.m_82520_(5, 0, 0));
        // One unit of energy is below the full charge the device needs, so the player stays 5
        // blocks away and the unit is kept.
        energy.setEnergy(1); CoordinateTeleportationDevice.activate(h.m_177100_(), p, s);
        h.m_246336_(p.m_20182_().m_82557_(saved) > 1 && energy.getLongEnergyStored() == 1, "Partial charge cannot teleport");
        // A block placed at the landing spot makes the destination blocked, and the charge must
        // stay full.
        energy.setEnergy(CoordinateTeleportationDevice.capacity()); h.m_177100_().m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
        CoordinateTeleportationDevice.activate(h.m_177100_(), p, s);
        h.m_246336_(energy.getLongEnergyStored() == CoordinateTeleportationDevice.capacity(), "Blocked destination consumes nothing");
        // Clearing the landing block and the block above leaves room for the player's body.
        h.m_177100_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 2); h.m_177100_().m_7731_(pos.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
        h.m_246336_(CoordinateTeleportationDevice.safe(h.m_177100_(), p, saved), "Prepared landing should be safe: " + h.m_177100_().m_8055_(pos.m_7495_()) + " / " + p.m_20191_());
        CoordinateTeleportationDevice.activate(h.m_177100_(), p, s);
        // A successful jump lands within 0.1 blocks of the saved point (squared distance under
        // 0.01) and uses the whole charge.
        h.m_246336_(p.m_20182_().m_82557_(saved) < 0.01 && energy.getLongEnergyStored() == 0, "Successful teleport consumes full charge: position=" + p.m_20182_() + ", energy=" + energy.getLongEnergyStored() + ", alive=" + p.m_6084_() + ", spectator=" + p.m_5833_());
        // Saving the stack to a tag and loading it back makes an independent copy.
        ItemStack copy = ItemStack.m_41712_(s.m_41739_(new CompoundTag()));
        h.m_246336_(copy.m_41783_().m_128469_("Coordinates").equals(s.m_41783_().m_128469_("Coordinates")), "Coordinates persist on item");
        // Twenty cooldown ticks clear any cooldown left by the first jump before reuse.
        for (int i = 0; i < 20; i++) p.m_36335_().m_41518_();
        // Each call adds at most Integer.MAX_VALUE, so filling a long-sized capacity can take
        // several calls. The 1000-call limit keeps the loop finite.
        for (int i = 0; i < 1000 && energy.getLongEnergyStored() < CoordinateTeleportationDevice.capacity(); i++) energy.receiveEnergy(Integer.MAX_VALUE, false);
        ItemStack charged = ItemStack.m_41712_(s.m_41739_(new CompoundTag()));
        // Energy is read back from the reloaded stack's own capability, so a full value shows the
        // charge was stored in the item.
        var loaded = (BigEnergyStorage) charged.getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        h.m_246336_(loaded.getLongEnergyStored() == CoordinateTeleportationDevice.capacity(), "Recharging persists long energy in the item");
        p.m_21008_(InteractionHand.MAIN_HAND, charged); p.m_146884_(saved.m_82520_(5, 0, 0));
        CoordinateTeleportationDevice.activate(h.m_177100_(), p, charged);
        h.m_246336_(loaded.getLongEnergyStored() == 0 && p.m_20182_().m_82557_(saved) < 0.01, "Reloaded device can be reused after recharging");
        // Saving coordinates still works while the charge is 0.
        CoordinateTeleportationDevice.save(charged, p); h.m_246336_(charged.m_41783_().m_128441_("Coordinates"), "Saving remains available with zero energy");
        h.m_246336_(!CoordinateTeleportationDevice.safe(h.m_177100_(), p, new Vec3(Double.NaN, 60, 0)), "Nonfinite coordinates rejected");
        // With lava under the saved point, the same spot that passed before must now fail the
        // safety check.
        h.m_177100_().m_7731_(pos.m_7495_(), Blocks.f_49991_.m_49966_(), 2); h.m_246336_(!CoordinateTeleportationDevice.safe(h.m_177100_(), p, saved), "Lava rejected"); h.m_177412_();
    }
}
