/*
 * Game tests under the "chaosmod" namespace for the routing block entity, transporter cables, the
 * configurator and a void station, all using the "control_test" structure. Most tests build a
 * small layout with the three static helpers, then set the router's faces array, mode and buffer
 * directly instead of going through the block's own configuration. They call tick a fixed number
 * of times and check chest totals or connection states. The chest and router helpers write blocks
 * with flag 3 and cast the resulting block entity, so each test depends on those blocks creating
 * the expected entity type.
 */
package net.soltatra.chaosmod.logistics;

import java.util.Arrays;
import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.item.custom.ConfiguratorItem;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class RouterRegressionGameTests {
    /**
     * Writes the f_50016_ default state before the chest, so the chest placement is always a
     * change of block and yields a fresh chest entity even if one already stood at p. The cast
     * fails with a ClassCastException if no chest entity results.
     */
    private static ChestBlockEntity chest(GameTestHelper h, BlockPos p) {
        h.m_177100_().m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        h.m_177100_().m_7731_(p, Blocks.f_50087_.m_49966_(), 3);
        return (ChestBlockEntity)h.m_177100_().m_7702_(p);
    }

    /**
     * Overwrites the six neighbours and the centre before placing the splitter, so no inventory
     * from an earlier layout touches it. routerArmsFollowConnections relies on this when it
     * expects no arms at first.
     */
    private static RoutingEntity router(GameTestHelper h) {
        BlockPos p = h.m_177449_(new BlockPos(3, 50, 3));
        for(Direction d : Direction.values()) h.m_177100_().m_7731_(p.m_121945_(d), Blocks.f_50016_.m_49966_(), 3);
        h.m_177100_().m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        h.m_177100_().m_7731_(p, ModBlocks.ITEM_SPLITTER.get().m_49966_(), 3);
        return (RoutingEntity)h.m_177100_().m_7702_(p);
    }

    /**
     * Adds stack sizes over every slot and ignores item type; slots holding 16 and 16 of different
     * items give 32.
     */
    private static int count(ChestBlockEntity c) { int n = 0; for(int i = 0; i < c.m_6643_(); i++) n += c.m_8020_(i).m_41613_(); return n; }

    @GameTest(m_177046_ = "control_test")
    public static void configuratorSelectsShortArmNotTop(GameTestHelper h) {
        BlockPos p = BlockPos.f_121853_;
        for(Direction side : Direction.values()) {
            // Each point is moved 0.15 along the side's step components, so the UP and DOWN points
            // stay on the vertical axis and the horizontal ones move out along their arm. The
            // reported hit face is always UP, so only the position can make cableTarget return the
            // side.
            Vec3 v = p.m_252807_().m_82520_(side.m_122429_() * .15, side.m_122430_() * .15, side.m_122431_() * .15);
            if(side.m_122434_() != Direction.Axis.Y) v = v.m_82520_(0, .125, 0); // click the arm, not on its top cap.
            h.m_246336_(ConfiguratorItem.cableTarget(v, p, Direction.UP) == side, "Short arm selects " + side + ", not its top surface");
        }
        // Here the hit face is EAST itself and the point sits .625 along x, which covers the
        // core-face path next to the arm path above.
        h.m_246336_(ConfiguratorItem.cableTarget(new Vec3(.625, .5, .5), p, Direction.EAST) == Direction.EAST, "Core face remains selectable");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void explicitUpDisconnectSurvivesEastEdit(GameTestHelper h) {
        BlockPos p = h.m_177449_(new BlockPos(3, 50, 3));
        h.m_177100_().m_7731_(p, ModBlocks.VOID_TRANSPORTER_CABLE.get().m_49966_(), 3);
        chest(h, p.m_7494_()); chest(h, p.m_122029_());
        ITransporterCable cable = (ITransporterCable)h.m_177100_().m_7702_(p);
        // This is the explicit choice under test; both neighbours are chests, so UP would
        // otherwise be able to connect.
        cable.setConnection(Direction.UP, ConnectionType.NONE);
        cable.cycleConnection(Direction.EAST); cable.updateConnections();
        h.m_246336_(cable.getConnection(Direction.UP) == ConnectionType.NONE && cable.isForcedDisconnected(Direction.UP), "East edit cannot re-enable explicit UP NONE");
        // Replacing the upper chest with a new one makes the UP neighbour reappear; the explicit
        // NONE must survive this, not just the EAST edit.
        h.m_177100_().m_7731_(p.m_7494_(), Blocks.f_50016_.m_49966_(), 3); chest(h, p.m_7494_());
        h.m_246336_(cable.getConnection(Direction.UP) == ConnectionType.NONE, "Reconnect preserves explicit face preference");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void connectedBranchesChooseNearestEndpoint(GameTestHelper h) {
        RoutingEntity r = router(h);
        // In these layouts a faces value of 2 marks the sides the router sends to and 0 leaves a
        // side unused.
        Arrays.fill(r.faces, 0); r.faces[Direction.EAST.ordinal()] = r.faces[Direction.SOUTH.ordinal()] = 2;
        // Cables east, south and on the diagonal corner join into one network reachable from both
        // output faces. Each chest therefore has a direct route and a longer one around the
        // corner.
        BlockPos p = r.m_58899_(); for(BlockPos q : List.of(p.m_122029_(), p.m_122019_(), p.m_122029_().m_122019_())) {
            h.m_177100_().m_7731_(q, Blocks.f_50016_.m_49966_(), 3); h.m_177100_().m_7731_(q, ModBlocks.VOID_TRANSPORTER_CABLE.get().m_49966_(), 3);
        }
        ChestBlockEntity a = chest(h, p.m_122030_(2)), b = chest(h, p.m_122020_(2));
        ITransporterCable east = (ITransporterCable)h.m_177100_().m_7702_(p.m_122029_()), south = (ITransporterCable)h.m_177100_().m_7702_(p.m_122019_());
        east.setConnection(Direction.WEST, ConnectionType.INPUT); south.setConnection(Direction.NORTH, ConnectionType.INPUT);
        east.setConnection(Direction.EAST, ConnectionType.OUTPUT); south.setConnection(Direction.SOUTH, ConnectionType.OUTPUT);
        // 32 items over two branches is 16 each if transfers alternate fairly.
        r.buffer.setStackInSlot(0, new ItemStack(Items.f_42415_, 32));
        for(int i = 0; i < 80; i++) r.tick();
        // Each destination must be reached through its own face. For example, chest a two blocks
        // east must be listed with EAST, not with SOUTH through the corner.
        h.m_246336_(r.destinations(h.m_177100_()).stream().anyMatch(d -> d.end().pos().equals(a.m_58899_()) && d.face() == Direction.EAST.ordinal()) &&
            r.destinations(h.m_177100_()).stream().anyMatch(d -> d.end().pos().equals(b.m_58899_()) && d.face() == Direction.SOUTH.ordinal()), "Shared destinations keep their own shortest output face");
        h.m_246336_(count(a) == 16 && count(b) == 16, "Both shared-network branch destinations receive round-robin transfers: " + count(a) + " / " + count(b));
        List<RoutingRoutes.End> east_e = RoutingRoutes.find(h.m_177100_(), p, Direction.EAST, false), south_e = RoutingRoutes.find(h.m_177100_(), p, Direction.SOUTH, false);
        // A path size of 3 is the direct branch. Reaching b through the EAST face would pass
        // through the corner cable and be longer.
        h.m_246336_(east_e.stream().anyMatch(e -> e.pos().equals(a.m_58899_()) && e.path().size() == 3) && south_e.stream().anyMatch(e -> e.pos().equals(b.m_58899_()) && e.path().size() == 3), "Each nearest endpoint has its own short branch path");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void balancedTiesAlternateAfterConsumersDrain(GameTestHelper h) {
        // mode 2 is the setting the test name calls balanced; both chests touch the router
        // directly, with no cables.
        RoutingEntity r = router(h); Arrays.fill(r.faces, 0); r.faces[Direction.EAST.ordinal()] = r.faces[Direction.SOUTH.ordinal()] = 2; r.mode = 2;
        ChestBlockEntity a = chest(h, r.m_58899_().m_122029_()), b = chest(h, r.m_58899_().m_122019_());
        r.buffer.setStackInSlot(0, new ItemStack(Items.f_42415_, 32)); int ac = 0, bc = 0;
        // Counts are added before each chest is emptied, so every transfer is counted once. With
        // both chests always empty, every choice between the two outputs is a tie, and the 16/16
        // result requires the ties to alternate.
        for(int i = 0; i < 80; i++) { r.tick(); ac += count(a); bc += count(b); a.m_6211_(); b.m_6211_(); }
        h.m_246336_(ac == 16 && bc == 16, "Empty-on-every-tick consumers do not starve the second balanced output");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void routerArmsFollowConnections(GameTestHelper h) {
        RoutingEntity r = router(h); r.refreshShape(); BlockPos p = r.m_58899_();
        for(BooleanProperty prop : RoutingBlock.ARMS) h.m_246336_(!(Boolean) r.m_58900_().m_61143_((Property) prop), "Unconnected router has no arms");
        chest(h, p.m_122029_()); r.refreshShape();
        h.m_246336_((Boolean) r.m_58900_().m_61143_((Property) RoutingBlock.ARMS[Direction.EAST.ordinal()]), "East inventory extends east arm");
        // Overwriting the east chest leaves nothing to connect to; refreshShape must then drop the
        // arm.
        h.m_177100_().m_7731_(p.m_122029_(), Blocks.f_50016_.m_49966_(), 3); r.refreshShape();
        h.m_246336_(!(Boolean) r.m_58900_().m_61143_((Property) RoutingBlock.ARMS[Direction.EAST.ordinal()]), "Removing inventory retracts arm");
        // Bounds of 0.25 and 0.75 span half a block, 8 of 16 pixels, so no arm may remain in the
        // shape.
        AABB shape = r.m_58900_().m_60808_(h.m_177100_(), p).m_83215_();
        h.m_246336_(shape.f_82288_ == .25 && shape.f_82291_ == .75, "Standalone router is an eight-pixel cube");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void mergerPullsBothCableInputs(GameTestHelper h) {
        BlockPos p = h.m_177449_(new BlockPos(3, 50, 3)); h.m_177100_().m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        h.m_177100_().m_7731_(p, ModBlocks.ITEM_MERGER.get().m_49966_(), 3); RoutingEntity r = (RoutingEntity)h.m_177100_().m_7702_(p);
        // Value 1 marks the two sides items come from; NORTH is the single output, straight into
        // the out chest.
        Arrays.fill(r.faces, 0); r.faces[Direction.EAST.ordinal()] = 1; r.faces[Direction.SOUTH.ordinal()] = 1; r.faces[Direction.NORTH.ordinal()] = 2;
        ChestBlockEntity out = chest(h, p.m_122012_()), a = chest(h, p.m_122030_(2)), b = chest(h, p.m_122020_(2));
        a.m_6836_(0, new ItemStack(Items.f_42416_, 16)); b.m_6836_(0, new ItemStack(Items.f_42417_, 16));
        for(Direction d : List.of(Direction.EAST, Direction.SOUTH)) {
            BlockPos q = p.m_121945_(d); h.m_177100_().m_7731_(q, ModBlocks.VOID_TRANSPORTER_CABLE.get().m_49966_(), 3);
            ITransporterCable cable = (ITransporterCable)h.m_177100_().m_7702_(q);
            // The cable face toward its source chest is INPUT and the face toward the merger is
            // OUTPUT, so the merger pulls through the cable.
            cable.setConnection(d, ConnectionType.INPUT); cable.setConnection(d.m_122424_(), ConnectionType.OUTPUT);
        }
        for(int tick = 0; tick < 80; tick++) r.tick();
        // Totals are kept per item type, so one source starving the other fails the check even if
        // the overall total is 32.
        int iron = 0, gold = 0; for(int slot = 0; slot < out.m_6643_(); slot++) { ItemStack item = out.m_8020_(slot); if(item.m_150930_(Items.f_42416_)) iron += item.m_41613_(); if(item.m_150930_(Items.f_42417_)) gold += item.m_41613_(); }
        h.m_246336_(iron == 16 && gold == 16 && count(a) == 0 && count(b) == 0, "Both cabled inputs merge without starvation or lost items: " + iron + " / " + gold);
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void visualBudgetIncludesEveryBranch(GameTestHelper h) {
        RoutingEntity r = router(h);
        // Three different branches at the same time value must all be accepted, so directions do
        // not share a single budget.
        h.m_246336_(r.recordVisual(Direction.NORTH, true, 1L) && r.recordVisual(Direction.EAST, false, 1L) && r.recordVisual(Direction.SOUTH, false, 1L), "Input and both output branches get a visible transfer");
        // A repeat on EAST at time 1 is refused and accepted at time 2, so the limit applies per
        // branch and per time value.
        h.m_246336_(!r.recordVisual(Direction.EAST, false, 1L) && r.recordVisual(Direction.EAST, false, 2L), "Per-branch animation remains rate-limited");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void splitterReloadRestoresBothBranchesAndCapabilities(GameTestHelper h) {
        RoutingEntity r = router(h); BlockPos p = r.m_58899_(); Arrays.fill(r.faces, 0);
        r.faces[Direction.WEST.ordinal()] = 1; r.faces[Direction.EAST.ordinal()] = r.faces[Direction.SOUTH.ordinal()] = 2;
        ChestBlockEntity input = chest(h, p.m_122024_()), a = chest(h, p.m_122030_(2)), b = chest(h, p.m_122020_(2));
        for(Direction d : List.of(Direction.EAST, Direction.SOUTH)) {
            BlockPos q = p.m_121945_(d); h.m_177100_().m_7731_(q, ModBlocks.CHAOS_TRANSPORTER_CABLE.get().m_49966_(), 3);
            // Only the chest-facing side is set to OUTPUT; the router-facing side keeps whatever
            // the cable chose itself.
            ITransporterCable c = (ITransporterCable)h.m_177100_().m_7702_(q); c.setConnection(d, ConnectionType.OUTPUT);
        }
        // 27 slots of 64 make 1728 items, far more than two ticks can move.
        for(int i = 0; i < 27; i++) input.m_6836_(i, new ItemStack(Items.f_42415_, 64));
        // Serialises to a tag, invalidates capabilities, loads the tag, revives and calls onLoad,
        // the reload order this test covers.
        CompoundTag tag = r.m_187482_(); r.invalidateCaps(); r.m_142466_(tag); r.reviveCaps(); r.onLoad();
        h.m_246336_(r.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.WEST).isPresent(), "Reload restores router item capability");
        for(int i = 0; i < 2; i++) r.tick(); // A chaos cable pulse can move more than one stack.
        // 640 is ten stacks of 64 in two ticks. A gap of at most 64, one stack, between the
        // branches counts as fair.
        h.m_246336_(count(a) + count(b) >= 640, "Chaos cable pulse transfers more than one stack"); h.m_246336_(count(a) > 0 && count(b) > 0 && Math.abs(count(a) - count(b)) <= 64, "Both branches remain fair after reload");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void mergerReloadRetainsBothSources(GameTestHelper h) {
        BlockPos p = h.m_177449_(new BlockPos(3, 50, 3)); h.m_177100_().m_7731_(p, ModBlocks.ITEM_MERGER.get().m_49966_(), 3);
        // Same face layout as mergerPullsBothCableInputs, but the cables only set their
        // source-facing sides.
        RoutingEntity r = (RoutingEntity)h.m_177100_().m_7702_(p); Arrays.fill(r.faces, 0); r.faces[Direction.EAST.ordinal()] = r.faces[Direction.SOUTH.ordinal()] = 1; r.faces[Direction.NORTH.ordinal()] = 2;
        ChestBlockEntity out = chest(h, p.m_122012_()), a = chest(h, p.m_122030_(2)), b = chest(h, p.m_122020_(2));
        a.m_6836_(0, new ItemStack(Items.f_42416_, 16)); b.m_6836_(0, new ItemStack(Items.f_42417_, 16));
        for(Direction d : List.of(Direction.EAST, Direction.SOUTH)) { h.m_177100_().m_7731_(p.m_121945_(d), ModBlocks.VOID_TRANSPORTER_CABLE.get().m_49966_(), 3); ITransporterCable c = (ITransporterCable)h.m_177100_().m_7702_(p.m_121945_(d)); c.setConnection(d, ConnectionType.INPUT); }
        CompoundTag saved = r.m_187482_(); r.invalidateCaps(); r.m_142466_(saved); r.reviveCaps(); r.onLoad();
        for(int i = 0; i < 100; i++) r.tick();
        // Exactly 32 with both sources empty means neither 16-item source was skipped or counted
        // twice after the reload.
        h.m_246336_(count(out) == 32 && count(a) == 0 && count(b) == 0, "Reloaded merger drains both inputs exactly once");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void stationCapabilityReloadKeepsCableMode(GameTestHelper h) {
        BlockPos p = h.m_177449_(new BlockPos(3, 50, 3)); h.m_177100_().m_7731_(p, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        h.m_177100_().m_7731_(p.m_122024_(), ModBlocks.VOID_TRANSPORTER_CABLE.get().m_49966_(), 3);
        VoidStationEntity station = (VoidStationEntity)h.m_177100_().m_7702_(p); ITransporterCable cable = (ITransporterCable)h.m_177100_().m_7702_(p.m_122024_());
        // The EAST face points at the station. Updating while its capability is invalidated must
        // not discard the configured INPUT.
        cable.setConnection(Direction.EAST, ConnectionType.INPUT); station.invalidateCaps(); cable.updateConnections();
        h.m_246336_(cable.getConnection(Direction.EAST) == ConnectionType.INPUT, "Transient unavailable capability preserves configured face");
        station.reviveCaps(); station.onLoad(); cable.updateConnections();
        // The station's WEST side faces the cable, so its capability must be present there after
        // revival.
        h.m_246336_(cable.getConnection(Direction.EAST) == ConnectionType.INPUT && station.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.WEST).isPresent(), "Reload restores inventory without changing cable mode");
        h.m_177412_();
    }
}
