/*
 * Game tests for the Viewer block. They cover its shared energy input budget, its per-mode running
 * costs, owner-only and remote control of saved projects, persistence, incremental structure
 * scanning, cable charging, packet size and loot. Shared helpers place a fresh Viewer in the test
 * level and attach a server player over an in-memory Netty channel with a ViewerMenu open. Other
 * helpers build the NBT payloads passed to ViewerEntity.action. Every test that creates players
 * calls cleanup in a finally block, and tests that save into the store returned by
 * ViewerProjects.get also remove their project there. Scan tests use small anonymous StructurePlan
 * implementations, so cell rules, expected statuses and audit length are fully controlled.
 */
package net.soltatra.chaosmod.viewer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.AbstractBatteryEntity;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.IOSide;
import net.soltatra.chaosmod.block.entity.MachineSideAccess;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.energy.network.EnergyNetwork;
import net.soltatra.chaosmod.viewer.definition.CellRule;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.MultiblockDefinition;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Holds every Viewer game test under the chaosmod namespace; each test passes the same
 * "control_test" value to its annotation, so they all start from identical surroundings.
 */
@GameTestHolder("chaosmod") @PrefixGameTestTemplate(false)
public final class ViewerGameTests {
    /**
     * Builds the Viewer used by most tests at the helper-relative offset (3, 12, 3). The position
     * is written twice, first with Blocks.f_50016_ and then with the Viewer block. The block
     * entity found there is then cast and given onLoad directly, so it is ready before any test
     * reads its energy, token or capabilities.
     */
    private static ViewerEntity viewer(GameTestHelper h) {
        BlockPos p = h.m_177449_(new BlockPos(3, 12, 3));
        h.m_177100_().m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        h.m_177100_().m_7731_(p, ViewerContent.BLOCK.get().m_49966_(), 3);
        ViewerEntity v = (ViewerEntity) h.m_177100_().m_7702_(p); v.onLoad();
        return v;
    }

    /**
     * Creates a server player bound to the given Viewer and returns it with a ViewerMenu already
     * installed in f_36096_, the field the tests cast back to ViewerMenu and that cleanup later
     * restores. Callers must pair each call with cleanup, because the player is handed to the
     * server's m_6846_ list and owns an EmbeddedChannel.
     */
    private static ServerPlayer player(GameTestHelper h, ViewerEntity v) {
        MinecraftServer server = h.m_177100_().m_7654_();
        // Local subclass whose only change is forcing m_5833_ to false and m_7500_ to true for
        // every test player.
        class TestPlayer extends ServerPlayer {
            TestPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) { super(server, level, profile); }
            @Override public boolean m_5833_() { return false; }
            @Override public boolean m_7500_() { return true; }
        }
        ServerPlayer p = new TestPlayer(server, h.m_177100_(), new GameProfile(UUID.randomUUID(), "viewer-test"));
        // The connection lives inside a Netty EmbeddedChannel, so packets are handled in memory
        // and no socket is opened.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        EmbeddedChannel channel = new EmbeddedChannel(connection);
        connection.m_129498_(ConnectionProtocol.PLAY);
        // If handing the player to the server fails, the channel's buffers are released before the
        // exception propagates, since cleanup would never run for a player that was not returned.
        try { server.m_6846_().m_11261_(connection, p); } catch (RuntimeException e) { channel.finishAndReleaseAll(); throw e; }
        p.m_20219_(v.m_58899_().m_252807_());
        // Menu id 1 is used here; tests that swap menus later pick ids 2 and 3.
        p.f_36096_ = new ViewerMenu(1, p.m_150109_(), v); return p;
    }

    /**
     * Undoes player: it puts f_36095_ back into f_36096_, removes the player through
     * m_6846_().m_11286_, and in a finally block releases the EmbeddedChannel, even when removal
     * throws. The instanceof check skips release for any other channel type.
     */
    private static void cleanup(ServerPlayer p) {
        p.f_36096_ = p.f_36095_; try { p.m_20194_().m_6846_().m_11286_(p); }
        finally { if (p.f_8906_.f_9742_.channel() instanceof EmbeddedChannel c) c.finishAndReleaseAll(); }
    }

    /**
     * Payload naming the stellar_liquefier definition with its default parameters, under the
     * "Definition" and "Parameters" keys. It is the body used for "placing" and "preview" actions
     * and the base for confirm.
     */
    private static CompoundTag definition() {
        CompoundTag t = new CompoundTag();
        MultiblockDefinition d = MultiblockCatalog.get(new ResourceLocation("chaosmod", "stellar_liquefier"));
        t.m_128359_("Definition", d.id().toString()); t.m_128365_("Parameters", d.defaults()); return t;
    }

    /**
     * Confirmation payload: the definition payload plus "Origin", a long built from the Viewer
     * position offset by m_6630_(5). Tests decode it back with BlockPos.m_122022_ to inspect that
     * spot.
     */
    private static CompoundTag confirm(ViewerEntity v) {
        CompoundTag t = definition(); t.m_128356_("Origin", v.m_58899_().m_6630_(5).m_121878_()); return t;
    }

    /**
     * Payload identifying a saved project by its UUID string, used for the pause, resume and
     * delete actions.
     */
    private static CompoundTag projectId(ViewerProject p) {
        CompoundTag t = new CompoundTag(); t.m_128359_("Project", p.id.toString()); return t;
    }

    @GameTest(m_177046_ = "control_test")
    public static void energyInputIsBoundedAndSaved(GameTestHelper h) {
        // Only the UP face is queried; the budget check below shows every receive on this one
        // handle drawing from the same per-tick allowance.
        ViewerEntity v = viewer(h); IEnergyStorage input = v.getCapability(ForgeCapabilities.ENERGY, Direction.UP)
            .orElseThrow(IllegalStateException::new);
        // A simulated 10000 FE offer reports the full 2048 limit yet stores nothing, and it must
        // not use up any budget: the next real 1024 FE is still accepted in full.
        h.m_246336_(input.receiveEnergy(10000, true) == 2048
                && v.energy.getLongEnergyStored() == 0,
            "Simulation neither charges nor consumes this tick's input budget");
        // Worked budget: 1024 accepted, then a 10000 FE offer gets only the remaining 2048 - 1024
        // = 1024, then a 1 FE offer gets 0 within the same tick.
        h.m_246336_(input.receiveEnergy(1024, false) == 1024
                && input.receiveEnergy(10000, false) == 1024 && input.receiveEnergy(1, false) == 0,
            "All six faces share one 2048 FE/t input budget");
        // Energy is zeroed between saving and loading, so reading 2048 afterwards proves the value
        // came from the saved tag rather than the live field.
        UUID token = v.token(); CompoundTag saved = v.m_187482_();
        v.energy.setEnergy(0); v.m_142466_(saved);
        h.m_246336_(v.energy.getLongEnergyStored() == 2048 && v.token().equals(token), "Energy and source identity survive save/load");
        // The capability handle obtained before the block is replaced is kept and reused, to check
        // it no longer accepts energy once its source is gone.
        h.m_177100_().m_7731_(v.m_58899_(), Blocks.f_50016_.m_49966_(), 3);
        h.m_246336_(input.receiveEnergy(1000, false) == 0 && !input.canReceive(), "A retained capability cannot feed a removed source");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void highestEnergyStateWinsAndNoEnergyStopsProjection(GameTestHelper h) {
        // The idle tick runs before any player or menu exists; each following step ticks exactly
        // once, so each drop in stored energy is one tick's cost.
        ViewerEntity v = viewer(h); v.energy.setEnergy(1000); v.tick();
        h.m_246336_(v.energy.getLongEnergyStored() == 996, "Idle consumes four FE");
        ServerPlayer p = player(h, v);
        try {
            ((ViewerMenu) p.f_36096_).preview = true; v.tick();
            h.m_246336_(v.energy.getLongEnergyStored() == 988, "Detailed preview consumes eight FE");
            h.m_246336_(v.action(p, "placing", definition()), "An energized preview may begin placement"); v.tick();
            // Worked cost: 988 - 956 = 32, so a projecting tick charges its own rate only, not 32
            // plus the four or eight of the other modes.
            h.m_246336_(v.energy.getLongEnergyStored() == 956, "Projection costs 32 FE total, without adding standby or preview");
            v.action(p, "cancel_placement", new CompoundTag()); v.tick();
            // 956 - 948 = 8 shows that cancelling falls back to preview cost, because the menu's
            // preview flag is still set.
            h.m_246336_(v.energy.getLongEnergyStored() == 948, "Cancelling returns to detailed-preview cost");
            v.energy.setEnergy(0); v.tick();
            // With an empty buffer the tick leaves the Viewer unpowered, the snapshot's "Usage" is
            // 0, and a new placement request is refused.
            h.m_246336_(!v.isPowered() && v.snapshot(p).m_128454_("Usage") == 0
                    && !v.action(p, "placing", definition()), "An empty buffer cannot enable or sustain a projection");
        } finally { cleanup(p); } h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void placementAndRemoteControlsStayOwnedAndReadOnly(GameTestHelper h) {
        // Both players open menus on the same Viewer; only the owner starts placing, and that
        // decides which of them may control the project later.
        ViewerEntity v = viewer(h); v.energy.setEnergy(10000);
        ServerPlayer owner = player(h, v), other = player(h, v);
        ViewerProjects store = ViewerProjects.get(h.m_177100_()); ViewerProject project = null;
        try {
            h.m_246336_(v.action(owner, "placing", definition()), "Owner starts a placement session");
            // The confirmation carries a different definition id from the one being previewed; it
            // must be refused, with nothing becoming active for the owner.
            CompoundTag bad = confirm(v); bad.m_128359_("Definition", "chaosmod:stellar_reactor");
            h.m_246336_(!v.action(owner, "confirm", bad) && store.active(owner.m_20148_()) == null,
                "Confirmation cannot switch the previewed definition");
            CompoundTag data = confirm(v); BlockPos origin = BlockPos.m_122022_(data.m_128454_("Origin"));
            // The block state at the decoded origin is captured before confirming, so the next
            // check can prove the plan changed nothing in the world.
            BlockState before = h.m_177100_().m_8055_(origin); h.m_246336_(v.action(owner, "confirm", data), "Legal confirmation saves a project");
            project = store.active(owner.m_20148_());
            h.m_246336_(project != null && h.m_177100_().m_8055_(origin) == before && owner.f_36096_.f_38839_.isEmpty(),
                "Planning places no world blocks and consumes no inventory items");
            CompoundTag id = projectId(project);
            // The non-owner's pause and delete must both fail, and the project must stay unpaused.
            h.m_246336_(!v.action(other, "pause", id) && !v.action(other, "delete", id) && !project.paused,
                "Another player cannot control or delete the project");
            // The owner is moved 40 blocks away via m_122030_(40) and given the four-argument
            // ViewerMenu with true, the form these remote checks use; m_6875_ must still accept
            // the player despite the distance.
            owner.m_20219_(v.m_58899_().m_122030_(40).m_252807_());
            owner.f_36096_ = new ViewerMenu(2, owner.m_150109_(), v, true);
            h.m_246336_(owner.f_36096_.m_6875_(owner) && v.action(owner, "pause", id) && project.paused,
                "Owned active plans can be controlled remotely");
            // Even from the remote menu, pausing succeeds but resuming and starting a new
            // placement are refused.
            h.m_246336_(!v.action(owner, "resume", id) && !v.action(owner, "placing", definition()),
                "Remote controls do not grant physical library/retarget permissions");
            long energyBefore = v.energy.getLongEnergyStored();
            h.m_246336_(v.action(owner, "preview", definition()),
                "An authorized remote menu can inspect models without creating a project");
            // With the project paused and remote preview on, one tick costs eight FE, measured
            // from the energy captured just before.
            v.tick(); h.m_246336_(v.energy.getLongEnergyStored() == energyBefore - 8,
                "A remote preview of a paused project pays eight FE rather than standby cost");
            h.m_246336_(v.action(owner, "library", new CompoundTag()),
                "Returning to the remote library clears preview mode"); v.tick();
            // Worked: the total drop of 12 after the second tick means that tick charged 12 - 8 =
            // 4 FE once the library action cleared preview.
            h.m_246336_(v.energy.getLongEnergyStored() == energyBefore - 12,
                "The remote library returns to four FE standby");
            // Draining the buffer and ticking must not remove the owner's active project from the
            // store.
            v.energy.setEnergy(0); v.tick();
            h.m_246336_(store.active(owner.m_20148_()) == project, "Loss of energy preserves the saved project");
        } finally { if (project != null) store.remove(owner.m_20148_(), project.id); cleanup(owner); cleanup(other); }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void breakingSourcePausesWithoutDeletingOrResurrecting(GameTestHelper h) {
        ViewerEntity v = viewer(h); v.energy.setEnergy(10000); ServerPlayer owner = player(h, v);
        ViewerProjects store = ViewerProjects.get(h.m_177100_()); ViewerProject project = null;
        try {
            // Confirms directly, without a prior "placing" action, then records the original token
            // and position for the replacement checks.
            h.m_246336_(v.action(owner, "confirm", confirm(v)), "Project is saved");
            project = store.active(owner.m_20148_()); UUID originalToken = v.token(); BlockPos pos = v.m_58899_();
            // Replacing the Viewer at its position is expected to pause the project while the
            // store still returns the very same object.
            h.m_177100_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            h.m_246336_(project.paused && store.get(owner.m_20148_(), project.id) == project,
                "Demolition pauses the project and keeps its configuration");
            h.m_177100_().m_7731_(pos, ViewerContent.BLOCK.get().m_49966_(), 3);
            // A new Viewer is placed at the same coordinates and loaded by hand, mirroring the
            // viewer helper.
            ViewerEntity replacement = (ViewerEntity) h.m_177100_().m_7702_(pos); replacement.onLoad();
            replacement.energy.setEnergy(10000);
            // The replacement must get a different token, and the saved project must not count it
            // as the same source until the owner resumes.
            h.m_246336_(!replacement.token().equals(originalToken) && !replacement.sameSource(project),
                "A fresh block at the same coordinates cannot inherit another source's projection");
            // The owner's menu is switched to the replacement Viewer; resuming from this local
            // menu succeeds and rebinds the project, unlike the remote resume refused earlier.
            owner.f_36096_ = new ViewerMenu(3, owner.m_150109_(), replacement);
            h.m_246336_(replacement.action(owner, "resume", projectId(project)) && !project.paused && replacement.sameSource(project),
                "The owner can explicitly resume the saved project on a replacement Viewer");
        } finally { if (project != null) store.remove(owner.m_20148_(), project.id); cleanup(owner); }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void savedProjectsPreserveIntentAndEnforceOneActivePerOwner(GameTestHelper h) {
        // Uses a fresh ViewerProjects instance, not the level's store, so nothing needs removing
        // afterwards.
        UUID owner = UUID.randomUUID(), other = UUID.randomUUID();
        ViewerProject a = new ViewerProject(UUID.randomUUID(), owner,
            new ResourceLocation("chaosmod", "stellar_liquefier"), new CompoundTag());
        // Sets a distinct non-default value on every persisted field, so a field lost on reload
        // shows up as a failed comparison.
        a.parameters.m_128405_("size", 7); a.origin = new BlockPos(15, 70, -30); a.viewer = new BlockPos(10, 60, 0);
        a.rotation = 3; a.planned = true; a.layerMode = 1; a.layer = 2; a.filter = 2; a.hideCorrect = true;
        a.autoAdvance = true; a.minimized = true; a.hidden = true;
        // Overrides are keyed by cell index; index 4 maps to Blocks.f_50058_.
        a.overrides.put(4L, Blocks.f_50058_.m_49966_());
        ViewerProject b = new ViewerProject(UUID.randomUUID(), owner, a.definition, new CompoundTag());
        ViewerProjects data = new ViewerProjects();
        // Both projects belong to the same owner, and after adding both the later one, b, is the
        // active one.
        h.m_246336_(data.add(a) && data.add(b) && data.active(owner) == b, "Only the latest selected project is active");
        // Activating a switches the active project back. Pausing a afterwards checks that the
        // paused flag is written too.
        data.activate(a); a.paused = true;
        // Round trip: the store is written through m_7176_ into a new tag and read back with
        // ViewerProjects.load; every later check reads only from the copy.
        CompoundTag saved = data.m_7176_(new CompoundTag()); ViewerProjects copy = ViewerProjects.load(saved);
        ViewerProject p = copy.active(owner);
        h.m_246336_(p != null && p.id.equals(a.id) && p.viewerToken.equals(a.viewerToken)
                && p.origin.equals(a.origin) && p.rotation == 3 && p.parameters.m_128451_("size") == 7,
            "Ownership, position, parameters, orientation and source identity persist");
        h.m_246336_(p.planned && p.paused && p.hidden && p.minimized && p.hideCorrect && p.autoAdvance
                && p.layer == 2 && p.filter == 2 && p.overrides.get(4L).m_60713_(Blocks.f_50058_),
            "Plan edits and HUD preferences survive restart");
        // Lookup and removal are keyed by owner, so a different owner UUID finds nothing and
        // cannot remove it. The project's own save must not contain a "Correct" key.
        h.m_246336_(copy.get(other, p.id) == null && !copy.remove(other, p.id) && !p.save().m_128441_("Correct"),
            "Clients cannot own somebody else's project and completion is never persisted as trusted progress");
        h.m_177412_();
    }

    /**
     * Builds a one-row test plan of length cells along x: cell 0 is a fixed rule accepting only
     * Blocks.f_50075_, cell 1 is a required-air rule, and every later cell is flexible, accepting
     * Blocks.f_50075_ or Blocks.f_50058_. Its validation only counts work, finishing after
     * auditSteps.
     */
    private static StructurePlan plan(int length, int auditSteps) {
        return new StructurePlan() {
            final CellRule fixed = new CellRule(CellRule.Kind.FIXED, "frame", Blocks.f_50075_.m_49966_(),
                List.of(Blocks.f_50075_.m_49966_()), s -> s.m_60713_(Blocks.f_50075_));
            final CellRule air = new CellRule(CellRule.Kind.REQUIRED_AIR, "air", Blocks.f_50016_.m_49966_(),
                List.of(), BlockBehaviour.BlockStateBase::m_60795_);
            final CellRule flexible = new CellRule(CellRule.Kind.FLEXIBLE, "wall", Blocks.f_50075_.m_49966_(),
                List.of(Blocks.f_50075_.m_49966_(), Blocks.f_50058_.m_49966_()),
                s -> s.m_60713_(Blocks.f_50075_) || s.m_60713_(Blocks.f_50058_));
            @Override public Vec3i size() { return new Vec3i(length, 1, 1); }
            @Override public CompoundTag parameters() { return new CompoundTag(); }
            @Override public long cellCount() { return length; }
            @Override public Cell cell(long i) { return new Cell(new BlockPos((int) i, 0, 0),
                i == 0 ? fixed : i == 1 ? air : flexible); }
            @Override public List<Requirement> requirements() { return List.of(); }
            @Override public List<String> roles(BlockState s) { return List.of(); }
            @Override public List<Material> materials() { return List.of(new Material(
                Blocks.f_50075_.m_49966_(), 1, CellRule.Kind.FIXED)); }
            // Every cell past the first two is flexible, so the count is length - 2. For length 1
            // that is -1, which Math.max clamps to 0.
            @Override public long flexibleCount() { return Math.max(0, length - 2); }
            @Override public Validation validation(Level l, BlockPos p, Rotation r) {
                return new Validation() {
                    // Work only grows: each step adds its budget and nothing resets it except a
                    // new Validation. Four calls of step(1) are needed when auditSteps is 4, so a
                    // scanner that rebuilt the validation each time would never finish a long
                    // audit.
                    int work; @Override public void step(int budget) { work += budget; }
                    @Override public boolean done() { return work >= auditSteps; }
                    @Override public boolean valid() { return done(); }
                    @Override public String message() { return done() ? "" : "checking"; }
                };
            }
        };
    }

    @GameTest(m_177046_ = "control_test")
    public static void incrementalScanDistinguishesMissingObstructedAndPlannedCells(GameTestHelper h) {
        // The definition id is never looked up here, because the scan is given the test plan
        // directly.
        ViewerProject p = new ViewerProject(UUID.randomUUID(), UUID.randomUUID(),
            new ResourceLocation("chaosmod", "test"), new CompoundTag());
        p.origin = h.m_177449_(new BlockPos(2, 20, 2));
        // plan(3, 1): three cells, fixed, air and flexible, with a one-step audit.
        StructurePlan plan = plan(3, 1); ViewerScan scan = new ViewerScan(p, plan); ServerLevel level = h.m_177100_();
        // Cell 0 gets the fixed rule's block, cell 1 gets Blocks.f_50069_ where air is required,
        // and cell 2 is written with Blocks.f_50016_, so the three cells should end in three
        // different statuses.
        level.m_7731_(p.origin, Blocks.f_50075_.m_49966_(), 3); level.m_7731_(p.origin.m_122029_(), Blocks.f_50069_.m_49966_(), 3);
        // A budget of 1 must stop after one cell, which the snapshot's "Scanned" count reports.
        level.m_7731_(p.origin.m_122030_(2), Blocks.f_50016_.m_49966_(), 3); scan.tick(level, 1);
        h.m_246336_(scan.snapshot().m_128454_("Scanned") == 1, "A small tick budget does not scan the whole plan");
        scan.tick(level, 2);
        // Status codes expected after the remaining cells are scanned: 1 for the matched fixed
        // cell, 3 for the filled required-air cell and 2 for the flexible cell lacking a block.
        h.m_246336_(scan.status(0) == 1 && scan.status(1) == 3 && scan.status(2) == 2 && !scan.complete(),
            "Required air obstruction and missing flexible walls are distinct");
        level.m_7731_(p.origin.m_122029_(), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(p.origin.m_122030_(2), Blocks.f_50058_.m_49966_(), 3);
        // Both edited positions are reported through changed before the next tick, so the scan
        // rechecks them; a budget of 8 then covers the rescans and the one-step audit.
        scan.changed(p.origin.m_122029_()); scan.changed(p.origin.m_122030_(2)); scan.tick(level, 8);
        h.m_246336_(scan.complete(), "Free Build accepts a legal flexible wall after native validation");
        // From here the check calls ViewerRules.matches directly; with planned set,
        // Blocks.f_50058_ is rejected for cell 2 although the flexible rule allows it.
        p.planned = true;
        h.m_246336_(!ViewerRules.matches(p, 2, plan.cell(2).rule(), Blocks.f_50058_.m_49966_()),
            "Planned Build narrows a wall to its selected block");
        // An override for cell index 2 selecting Blocks.f_50058_ makes the same state match again.
        p.overrides.put(2L, Blocks.f_50058_.m_49966_());
        h.m_246336_(ViewerRules.matches(p, 2, plan.cell(2).rule(), Blocks.f_50058_.m_49966_()),
            "Explicit legal plan overrides are respected"); h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void longNativeAuditCanCompleteAndUnloadedChunksStayUnknown(GameTestHelper h) {
        ViewerProject p = new ViewerProject(UUID.randomUUID(), UUID.randomUUID(),
            new ResourceLocation("chaosmod", "test"), new CompoundTag());
        p.origin = h.m_177449_(new BlockPos(2, 20, 2));
        h.m_177100_().m_7731_(p.origin, Blocks.f_50075_.m_49966_(), 3);
        // A single fixed cell already in place, with an audit needing 250 units of work; 300
        // one-budget ticks leave margin for the scan itself before the audit starts.
        ViewerScan scan = new ViewerScan(p, plan(1, 250));
        for (int i = 0; i < 300; ++i) scan.tick(h.m_177100_(), 1);
        h.m_246336_(scan.complete(), "A native audit lasting over 200 ticks is not repeatedly reset");
        // The origin is moved 20,000,000 blocks out on x and z, and the chunk there is checked as
        // not loaded with m_46805_ before and after the scan.
        p.origin = new BlockPos(20_000_000, 70, 20_000_000);
        ViewerScan unknown = new ViewerScan(p, plan(1, 1));
        h.m_246336_(!h.m_177100_().m_46805_(p.origin), "Distant test chunk starts unloaded");
        unknown.tick(h.m_177100_(), 8);
        // With the chunk unloaded the only cell must stay at status 0 and be counted under
        // "Unknown", and the scan must not complete.
        h.m_246336_(!unknown.complete() && unknown.status(0) == 0 && unknown.snapshot().m_128454_("Unknown") == 1
                && !h.m_177100_().m_46805_(p.origin), "Unknown cells cannot validate and scanning does not force-load chunks");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void chaosCableHonorsViewerInputAndConservesFE(GameTestHelper h) {
        ViewerEntity v = viewer(h); ServerLevel level = h.m_177100_();
        // Builds a chain by stepping m_122024_ twice from the Viewer: cable next to the Viewer,
        // battery next to the cable.
        BlockPos cablePos = v.m_58899_().m_122024_(), batteryPos = cablePos.m_122024_();
        level.m_7731_(batteryPos, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        level.m_7731_(cablePos, ModBlocks.CHAOS_CABLE.get().m_49966_(), 3);
        // The battery starts with 1,000,000 FE, the total that the conservation check below adds
        // back up to.
        AbstractBatteryEntity battery = (AbstractBatteryEntity) level.m_7702_(batteryPos); battery.setEnergyFromItem(1_000_000L);
        // Side settings match the chain: the battery outputs on EAST, and the cable takes input on
        // WEST and outputs on EAST.
        MachineSideAccess.set(battery, 1, Direction.EAST, IOSide.OUTPUT);
        IEnergyCable cable = (IEnergyCable) level.m_7702_(cablePos);
        cable.setConnectionType(Direction.WEST, ConnectionType.INPUT); cable.setConnectionType(Direction.EAST, ConnectionType.OUTPUT);
        // The network is created by hand with just this cable and its capacity, and is ticked
        // directly, so no other network logic runs between passes.
        EnergyNetwork network = new EnergyNetwork(UUID.randomUUID()); network.addCable(cablePos, cable.getCableCapacity());

        // The Viewer is never ticked in this test, so nothing is consumed and stored energy equals
        // what the cable delivered.
        network.tick(level);
        h.m_246336_(v.energy.getLongEnergyStored() == 2048,
            "A Chaos cable charges the Viewer at its own 2048 FE/t limit");
        // A second network pass in the same game tick must leave the Viewer at 2048, because the
        // receive budget is already used up.
        network.tick(level);
        h.m_246336_(v.energy.getLongEnergyStored() == 2048,
            "Repeated network passes cannot exceed the shared per-tick receive budget");
        // Worked: with 2048 in the Viewer, the battery plus whatever the network still holds must
        // come to 1,000,000 - 2048 = 997,952.
        h.m_246336_(battery.getLongEnergyStored() + v.energy.getLongEnergyStored()
                + network.getStoredEnergy() == 1_000_000L, "Cable, source and destination conserve energy");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void packetHeartbeatsStaySmallAndLootPreservesEnergy(GameTestHelper h) {
        // An uneven energy value is set so the loot check below can tell a preserved amount from a
        // default.
        ViewerEntity v = viewer(h); v.energy.setEnergy(12345); ServerPlayer owner = player(h, v);
        ViewerProjects store = ViewerProjects.get(h.m_177100_()); ViewerProject p = null;
        try {
            CompoundTag d = definition(), params = d.m_128469_("Parameters");
            p = new ViewerProject(UUID.randomUUID(), owner.m_20148_(), new ResourceLocation(d.m_128461_("Definition")), params);
            p.origin = v.m_58899_().m_6630_(5); p.viewer = v.m_58899_(); p.viewerToken = v.token();
            p.viewerDimension = p.dimension = h.m_177100_().m_46472_().m_135782_();
            // Fills cell indexes 0 to 1023 with overrides, making the full configuration large
            // enough for the size comparison between packets.
            for (int i = 0; i < 1024; ++i) p.overrides.put((long) i, Blocks.f_50058_.m_49966_());
            // The project is added to the store directly rather than through a confirm action, and
            // must still pass ViewerEntity.configurationFits.
            store.add(p); h.m_246336_(ViewerEntity.configurationFits(p), "A substantial exception plan fits the configuration budget");
            CompoundTag initial = v.snapshot(owner); FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
            try {
                // The byte count is taken before decoding, because constructing the packet from
                // the buffer consumes its readable bytes.
                new ViewerStatePacket(v.m_58899_(), initial).toBytes(b); int initialBytes = b.readableBytes();
                ViewerStatePacket decoded = new ViewerStatePacket(b);
                h.m_246336_(decoded.viewer().equals(v.m_58899_()) && decoded.state().m_128469_("ActiveProject")
                    .m_128437_("Overrides", 10).size() == 1024,
                    "Initial project configuration round-trips through the real packet codec");
                // v.send runs between the two snapshots; the next snapshot is expected to carry no
                // "Overrides" list, and the buffer is cleared so it can be reused.
                v.send(owner); b.clear();
                CompoundTag heartbeat = v.snapshot(owner); new ViewerStatePacket(v.m_58899_(), heartbeat).toBytes(b);
                // Worked limit: the heartbeat must stay under 8192 bytes and also under a quarter
                // of the initial packet's size.
                h.m_246336_(!heartbeat.m_128469_("ActiveProject").m_128441_("Overrides")
                    && b.readableBytes() < 8192 && b.readableBytes() < initialBytes / 4,
                    "Heartbeats send aggregated progress rather than the exception list");
            } finally { b.release(); }
            // Drops are computed from the live state, level, position and block entity, so the
            // saved energy and token come from this Viewer.
            List<ItemStack> drops = Block.m_49869_(v.m_58900_(), h.m_177100_(), v.m_58899_(), v);
            h.m_246336_(drops.size() == 1 && drops.get(0).m_150930_(ViewerContent.ITEM.get()), "The Viewer drops exactly one item");
            CompoundTag tag = drops.get(0).m_41737_("BlockEntityTag");
            // The item's "BlockEntityTag" must hold the 12345 FE under Energy/energy and the same
            // UUID the live Viewer reports as its token.
            h.m_246336_(tag != null && tag.m_128469_("Energy").m_128454_("energy") == 12345
                && tag.m_128342_("ViewerToken").equals(v.token()), "Loot preserves energy and the physical source token");
        } finally { if (p != null) store.remove(owner.m_20148_(), p.id); cleanup(owner); } h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void fixedMaterialsAggregateDifferentFacings(GameTestHelper h) {
        // Two states of one block, Blocks.f_50094_ in its default state and with the f_61374_
        // property set to SOUTH; each fixed cell rule accepts only its exact state.
        BlockState north = Blocks.f_50094_.m_49966_(), south = north.m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH);
        ViewerProject p = new ViewerProject(UUID.randomUUID(), UUID.randomUUID(), new ResourceLocation("chaosmod", "test"), new CompoundTag());
        p.origin = h.m_177449_(new BlockPos(2, 20, 2));
        StructurePlan plan = new StructurePlan() {
            @Override public Vec3i size() { return new Vec3i(2, 1, 1); }
            @Override public CompoundTag parameters() { return new CompoundTag(); }
            @Override public long cellCount() { return 2; }
            @Override public Cell cell(long i) { BlockState s = i == 0 ? north : south; return new Cell(new BlockPos((int) i, 0, 0),
                new CellRule(CellRule.Kind.FIXED, "frame", s, List.of(s), x -> x.equals(s))); }
            @Override public List<Requirement> requirements() { return List.of(); }
            @Override public List<String> roles(BlockState s) { return List.of(); }
            // The plan lists the two states as separate materials, each with a count of 1; the
            // scan is expected to merge them into one row.
            @Override public List<Material> materials() { return List.of(new Material(north, 1, CellRule.Kind.FIXED), new Material(south, 1, CellRule.Kind.FIXED)); }
            @Override public long flexibleCount() { return 0; }
            // Validation throws on purpose: if the scan asked this incomplete plan to validate,
            // the test would fail with this exception.
            @Override public Validation validation(Level l, BlockPos o, Rotation r) { throw new IllegalStateException("Incomplete structure must not validate"); }
        };
        // Only cell 0 receives its block; cell 1 is written with Blocks.f_50016_, so one of the
        // two fixed blocks is still outstanding.
        h.m_177100_().m_7731_(p.origin, north, 3); h.m_177100_().m_7731_(p.origin.m_122029_(), Blocks.f_50016_.m_49966_(), 3);
        ViewerScan scan = new ViewerScan(p, plan); scan.tick(h.m_177100_(), 2);
        ListTag fixed = scan.snapshot().m_128437_("Fixed", 10);
        // Worked: the merged row totals 1 + 1 = 2 and has 2 - 1 = 1 remaining, since the single
        // block placed is subtracted once, not once per listed facing.
        h.m_246336_(fixed.size() == 1 && fixed.m_128728_(0).m_128454_("Total") == 2 && fixed.m_128728_(0).m_128454_("Remaining") == 1,
            "Different-facing blocks share one material row without subtracting placed blocks twice"); h.m_177412_();
    }
}
