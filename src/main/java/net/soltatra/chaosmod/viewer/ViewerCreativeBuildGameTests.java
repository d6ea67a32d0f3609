/*
 * Game tests that drive the creative builder in a real server level with a connected test player.
 * Each test puts the player, backed by an embedded network channel, at the site, creates a project
 * owned by that player and steps the job until it ends. It then checks the error code, the placed
 * count and the world. A finally block always removes the player and releases the channel before
 * the test is marked successful. The cases cover the creative gate and work budget, preflight
 * against obstructions, placement vetoes, unloaded chunks, rotated catalog machines with cable
 * setup, and the viewer block's confirm action.
 */
package net.soltatra.chaosmod.viewer;

import com.mojang.authlib.GameProfile;

import io.netty.channel.ChannelHandler;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.viewer.definition.CellRule;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.MultiblockDefinition;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ViewerCreativeBuildGameTests {
    /**
     * Its creative answer is a settable flag, and it is never a spectator, so a test can switch
     * the builder's creative check without changing game mode.
     */
    private static final class BuilderPlayer extends ServerPlayer {
        boolean creative = true;

        BuilderPlayer(ServerLevel level) {
            super(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "viewer-builder"));
        }

        @Override
        public boolean m_7500_() {
            return creative;
        }

        @Override
        public boolean m_5833_() {
            return false;
        }
    }

    /**
     * The player is registered in the server player list over a PLAY connection on an embedded
     * channel, so the builder sees an online player. It starts at the centre of the origin block,
     * well inside the 128 block range.
     */
    private static BuilderPlayer player(GameTestHelper h, BlockPos origin) {
        BuilderPlayer p = new BuilderPlayer(h.m_177100_());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(new ChannelHandler[]{connection});
        connection.m_129498_(ConnectionProtocol.PLAY);
        h.m_177100_().m_7654_().m_6846_().m_11261_(connection, p);
        p.m_20219_(origin.m_252807_());
        return p;
    }

    /**
     * Puts the player's own inventory menu back in place of any menu a test opened, then removes
     * the player; the channel is released in finally even if removal throws.
     */
    private static void cleanup(BuilderPlayer p) {
        p.f_36096_ = p.f_36095_;
        try {
            p.m_20194_().m_6846_().m_11286_(p);
        } finally {
            if ((Object) p.f_8906_.f_9742_.channel() instanceof EmbeddedChannel channel) {
                channel.finishAndReleaseAll();
            }
        }
    }

    /**
     * Owner and dimension come from the player, and the origin is the build site, so the ownership
     * and range checks in step pass unless a test changes the player afterwards.
     */
    private static ViewerProject project(BuilderPlayer p, BlockPos origin) {
        ViewerProject n = new ViewerProject(UUID.randomUUID(), p.m_20148_(), new ResourceLocation("chaosmod", "test"), new CompoundTag());
        n.origin = origin;
        n.dimension = p.m_9236_().m_46472_().m_135782_();
        return n;
    }

    /**
     * Three fixed cells at x 0, 1 and 2, all of one block type with no flexible cells. The builder
     * never calls validation, so here it throws.
     */
    private static StructurePlan line() {
        return new StructurePlan() {
            @Override
            public Vec3i size() {
                return new Vec3i(3, 1, 1);
            }

            @Override
            public CompoundTag parameters() {
                return new CompoundTag();
            }

            @Override
            public long cellCount() {
                return 3;
            }

            @Override
            public Cell cell(long i) {
                BlockState state = Blocks.f_50075_.m_49966_();
                return new Cell(new BlockPos((int) i, 0, 0), new CellRule(CellRule.Kind.FIXED, "casing", state, List.of(state), s -> s.m_60713_(Blocks.f_50075_)));
            }

            @Override
            public List<Requirement> requirements() {
                return List.of();
            }

            @Override
            public List<String> roles(BlockState s) {
                return List.of();
            }

            @Override
            public List<Material> materials() {
                return List.of(new Material(Blocks.f_50075_.m_49966_(), 3, CellRule.Kind.FIXED));
            }

            @Override
            public long flexibleCount() {
                return 0;
            }

            @Override
            public Validation validation(Level level, BlockPos origin, Rotation rotation) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Sets count positions, running east from origin, to air with update flag 3.
     */
    private static void clear(GameTestHelper h, BlockPos origin, int count) {
        for (int i = 0; i < count; i++) {
            h.m_177100_().m_7731_(origin.m_122030_(i), Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Uses a budget of 13 per slice; the guard of 10,000 calls keeps a stuck job from hanging the
     * test.
     */
    private static void finish(ViewerCreativeBuild build, ServerLevel level, BuilderPlayer p) {
        for (int guard = 0; build.active() && guard < 10_000; guard++) {
            build.step(level, p, 13);
        }
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "viewer_creative")
    public static void survivalAndGamemodeChangesCannotBuild(GameTestHelper h) {
        BlockPos origin = h.m_177449_(new BlockPos(2, 15, 2));
        clear(h, origin, 3);
        BuilderPlayer p = player(h, origin);
        try {
            p.creative = false;
            ViewerCreativeBuild job = new ViewerCreativeBuild(project(p, origin), line());
            // A survival player fails on the first call, before any cell is read.
            job.step(h.m_177100_(), p, 100);
            h.m_246336_(job.error().equals("creative_required") && h.m_177100_().m_8055_(origin).m_60795_(), "Survival cannot place a block through the builder");
            p.creative = true;
            job = new ViewerCreativeBuild(project(p, origin), line());
            // With budget 5, three turns check cells 0 to 2, one turn moves to placing and the
            // last turn places cell 0. Exactly one block is then set, and the next cell is still
            // air.
            job.step(h.m_177100_(), p, 5);
            h.m_246336_(job.placed() == 1 && h.m_177100_().m_8055_(origin.m_122029_()).m_60795_(), "Preflight and placement obey the work budget");
            p.creative = false;
            // The mode is read again each slice, so the same job fails before placing cell 1.
            job.step(h.m_177100_(), p, 100);
            h.m_246336_(job.error().equals("creative_required") && h.m_177100_().m_8055_(origin.m_122029_()).m_60795_(), "Leaving creative stops the very next work slice");
        } finally {
            cleanup(p);
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "viewer_creative")
    public static void preflightPreservesObstructionsAndInventories(GameTestHelper h) {
        BlockPos origin = h.m_177449_(new BlockPos(2, 15, 2));
        clear(h, origin, 3);
        // A chest holding 17 items sits on cell 1. The checking pass meets its block entity and
        // fails as obstructed, leaving cell 0 empty even though cell 0 was free.
        h.m_177100_().m_7731_(origin.m_122029_(), Blocks.f_50087_.m_49966_(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) h.m_177100_().m_7702_(origin.m_122029_());
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 17));
        BuilderPlayer p = player(h, origin);
        try {
            ViewerCreativeBuild job = new ViewerCreativeBuild(project(p, origin), line());
            finish(job, h.m_177100_(), p);
            h.m_246336_(job.error().equals("obstructed") && job.placed() == 0 && h.m_177100_().m_8055_(origin).m_60795_(), "A blocked site is rejected before any block is placed");
            h.m_246336_(h.m_177100_().m_7702_(origin.m_122029_()) == chest && chest.m_8020_(0).m_41613_() == 17, "Existing inventory and its contents remain intact");
        } finally {
            cleanup(p);
        }
        h.m_177412_();
    }

    /**
     * Cancels every entity place event at one position, so a test can see how the builder handles
     * a vetoed placement.
     */
    public static final class Protection {
        final BlockPos pos;

        Protection(BlockPos pos) {
            this.pos = pos;
        }

        @SubscribeEvent
        public void place(BlockEvent.EntityPlaceEvent e) {
            if (e.getPos().equals(pos)) {
                e.setCanceled(true);
            }
        }
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "viewer_creative")
    public static void cancelledPlacementsAndUnloadedChunksAreSafe(GameTestHelper h) {
        BlockPos origin = h.m_177449_(new BlockPos(2, 15, 2));
        clear(h, origin, 3);
        BuilderPlayer p = player(h, origin);
        Protection protection = new Protection(origin);
        MinecraftForge.EVENT_BUS.register(protection);
        try {
            ViewerCreativeBuild job = new ViewerCreativeBuild(project(p, origin), line());
            // The veto comes after the block is set, so this relies on the snapshot restore
            // leaving origin as air, with placed still 0 because it is counted only after the
            // event.
            finish(job, h.m_177100_(), p);
            h.m_246336_(job.error().equals("protected") && job.placed() == 0 && h.m_177100_().m_8055_(origin).m_60795_(), "A Forge protection veto rolls the attempted placement back");
            // Only the player's chunk is loaded. The target is 112 blocks east, and 112 squared is
            // 12,544, which is below 16,384, so the range check passes and the loaded check fails
            // with unloaded.
            BlockPos playerSite = new BlockPos(20_000_000, 70, 20_000_000);
            BlockPos distant = playerSite.m_122030_(112);
            h.m_177100_().m_6325_(playerSite.m_123341_() >> 4, playerSite.m_123343_() >> 4);
            p.m_20343_(playerSite.m_123341_() + 0.5, playerSite.m_123342_() + 0.5, playerSite.m_123343_() + 0.5);
            h.m_246336_(!h.m_177100_().m_46805_(distant), "Fixture target must be unloaded before construction");
            job = new ViewerCreativeBuild(project(p, distant), line());
            // The assertion below also rereads the chunk state, showing that the check itself did
            // not load the target.
            job.step(h.m_177100_(), p, 100);
            h.m_246336_(job.error().equals("unloaded") && !h.m_177100_().m_46805_(distant), "Construction never force-loads a distant chunk; result=" + job.error());
        } finally {
            MinecraftForge.EVENT_BUS.unregister(protection);
            cleanup(p);
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_creative")
    public static void creativeMachineBuildUsesRotationAndNativeCableConnections(GameTestHelper h) {
        BlockPos origin = h.m_177449_(new BlockPos(3, 8, 3));
        BuilderPlayer p = player(h, origin);
        try {
            MultiblockDefinition d = MultiblockCatalog.get(new ResourceLocation("chaosmod", "stellar_liquefier"));
            StructurePlan plan = d.create(d.defaults());
            ViewerProject project = project(p, origin);
            project.definition = d.id();
            project.parameters = plan.parameters();
            project.rotation = 1;
            // Every cell is cleared at its rotated world position, the same mapping the builder
            // uses, so any obstruction would have to come from the builder.
            for (long i = 0; i < plan.cellCount(); i++) {
                h.m_177100_().m_7731_(plan.world(origin, project.rotation(), plan.cell(i).local()), Blocks.f_50016_.m_49966_(), 3);
            }
            ViewerCreativeBuild job = new ViewerCreativeBuild(project, plan);
            finish(job, h.m_177100_(), p);
            h.m_246336_(job.stage().equals("done"), "Rotated placement finishes without obstruction: " + job.error());
            // The plan's own validation runs in steps of 11 for up to 1,000 rounds, confirming
            // that the rotated placement and the cable configuration form a structure the machine
            // accepts.
            StructurePlan.Validation check = plan.validation(h.m_177100_(), origin, project.rotation());
            for (int guard = 0; !check.done() && guard < 1000; guard++) {
                check.step(11);
            }
            h.m_246336_(check.valid(), "The real validator accepts the automatically placed rotated machine: " + check.message());
            // Shifts the site five blocks and moves the player with it so that the range check
            // still passes; this machine keeps the project's default rotation and is cleared and
            // validated without rotation.
            origin = origin.m_122020_(5);
            p.m_20219_(origin.m_252807_());
            d = MultiblockCatalog.get(new ResourceLocation("chaosmod", "nova_waste_reprocessor"));
            plan = d.create(d.defaults());
            project = project(p, origin);
            project.definition = d.id();
            project.parameters = plan.parameters();
            for (long i = 0; i < plan.cellCount(); i++) {
                h.m_177100_().m_7731_(origin.m_121955_(plan.cell(i).local()), Blocks.f_50016_.m_49966_(), 3);
            }
            job = new ViewerCreativeBuild(project, plan);
            finish(job, h.m_177100_(), p);
            h.m_246336_(job.stage().equals("done"), "Reprocessor block placement and cable configuration finish: " + job.error());
            check = plan.validation(h.m_177100_(), origin, Rotation.NONE);
            for (int guard = 0; !check.done() && guard < 1000; guard++) {
                check.step(11);
            }
            h.m_246336_(check.valid(), "The Reprocessor's real functional cable validation succeeds: " + check.message());
        } finally {
            cleanup(p);
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "viewer_creative")
    public static void serverRejectsForgedRequestAndDoesNotPersistJobs(GameTestHelper h) {
        BlockPos pos = h.m_177449_(new BlockPos(3, 15, 3));
        // Sets up the viewer block with its entity loaded, 10,000 energy stored and its menu open
        // for the player before the confirm action is called.
        h.m_177100_().m_7731_(pos, ViewerContent.BLOCK.get().m_49966_(), 3);
        ViewerEntity viewer = (ViewerEntity) h.m_177100_().m_7702_(pos);
        viewer.onLoad();
        viewer.energy.setEnergy(10_000L);
        BuilderPlayer p = player(h, pos);
        p.f_36096_ = new ViewerMenu(1, p.m_150109_(), viewer);
        ViewerProjects store = ViewerProjects.get(h.m_177100_());
        ViewerProject project = null;
        try {
            MultiblockDefinition d = MultiblockCatalog.get(new ResourceLocation("chaosmod", "stellar_liquefier"));
            // The request names the catalog machine with its default parameters, packs a site five
            // blocks above the viewer as a long, and asks for AutoBuild.
            CompoundTag request = new CompoundTag();
            request.m_128359_("Definition", d.id().toString());
            request.m_128365_("Parameters", d.defaults());
            request.m_128356_("Origin", pos.m_6630_(5).m_121878_());
            request.m_128379_("AutoBuild", true);
            p.creative = false;
            // The same request from a non-creative player is refused and leaves no active project
            // in the store.
            h.m_246336_(!viewer.action(p, "confirm", request) && store.active(p.m_20148_()) == null, "A forged survival packet cannot create an automatic project");
            p.creative = true;
            h.m_246336_(viewer.action(p, "confirm", request), "Creative confirmation queues the builder");
            project = store.active(p.m_20148_());
            h.m_246336_(viewer.snapshot(p).m_128469_("ActiveProject").m_128471_("AutoBuild"), "The builder is shown only after server authorization");
            // After a save and load of the viewer, the project is still in the store but AutoBuild
            // reads false, so the running build job is not restored from saved data.
            CompoundTag saved = viewer.m_187482_();
            viewer.m_142466_(saved);
            h.m_246336_(!viewer.snapshot(p).m_128469_("ActiveProject").m_128471_("AutoBuild") && store.active(p.m_20148_()) == project, "Reload keeps the construction plan but never resumes world mutations automatically");
        } finally {
            // Removes the project from the level's shared store so that later tests start without
            // it.
            if (project != null) {
                store.remove(p.m_20148_(), project.id);
            }
            cleanup(p);
        }
        h.m_177412_();
    }
}
