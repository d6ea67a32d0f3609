/*
 * Game tests that hold the multiblock viewer's build plans to two standards: each plan must agree
 * with itself, and the mod's in-world structure validators must accept it. Definitions come from
 * `MultiblockCatalog`, and each one turns a parameter tag into a `StructurePlan` whose cells are
 * read one at a time by index or by local coordinate. Some tests only inspect plans: rules,
 * materials, sizes and bad parameters. The others place a plan's blocks in the test level, then
 * run the plan's validator in small steps until it finishes, under a loop cap. A hash of every
 * cell's block state, taken before and after, checks that validation leaves the world unchanged.
 */
package net.soltatra.chaosmod.viewer.definition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.NovaReactorStructure;
import net.soltatra.chaosmod.fluidtransport.FluidCableEntity;
import net.soltatra.chaosmod.industrial.RefineryBlock;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.stellar.StellarBlock;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.stellar.StellarPart;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tests are registered under the "chaosmod" namespace. With prefixing turned off, the template
 * names in each annotation are used as written rather than prefixed with the class name.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class DefinitionGameTests {
    /**
     * Looks the id up in the "chaosmod" namespace. `requireNonNull` turns an unknown id into an
     * immediate exception, so the test fails at the lookup rather than at a later null
     * dereference.
     */
    private static MultiblockDefinition definition(String id) {
        return Objects.requireNonNull(MultiblockCatalog.get(new ResourceLocation("chaosmod", id)));
    }

    /**
     * Builds the key used to compare material tallies: the block's registry name, then "#" and the
     * TIER value and "@" and the MODE value when the state has those properties. For example, a
     * port with tier 2 and mode 0 becomes "<name>#2@0", so the same block in two modes counts as
     * two materials.
     */
    private static String material(BlockState state) {
        return ForgeRegistries.BLOCKS.getKey(state.m_60734_()) +
                (state.m_61138_(RefineryBlock.TIER) ? "#" + state.m_61143_(RefineryBlock.TIER) : "") +
                (state.m_61138_(RefineryBlock.MODE) ? "@" + state.m_61143_(RefineryBlock.MODE) : "");
    }

    /**
     * Walks every cell of every definition's default plan and checks its rules, its coordinate
     * lookup and the plan's own material and flexible-cell totals against what the walk finds.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "viewer_definition")
    public static void everyBlueprintIsSelfConsistentAndMaterialsAreDerived(GameTestHelper h) {
        // The catalog must hold exactly 19 definitions, so this number changes whenever a family
        // is added or removed.
        h.m_246336_(MultiblockCatalog.entries().size() == 19, "Every registered multiblock family has a definition");
        for (MultiblockDefinition definition : MultiblockCatalog.entries()) {
            StructurePlan plan = definition.create(definition.defaults());
            h.m_246336_(plan.error().isEmpty(), "Default parameters are valid for " + definition.id());
            // Tallies the non-air display block of each cell by material key. Air cells are left
            // out, so they never reach the comparison with the plan's material list.
            HashMap<String, Long> counted = new HashMap<>();
            long flexible = 0;
            // `cellCount()` is a long, and the index is a long to match.
            for (long i = 0; i < plan.cellCount(); i++) {
                StructurePlan.Cell cell = plan.cell(i);
                CellRule rule = cell.rule();
                // Each rule's proposed display block must pass its own `matches`, or the viewer
                // would suggest a block its own rule rejects.
                h.m_246336_(rule.matches(rule.display()), "Proposed block satisfies its own rule for " + definition.id() + " at " + cell.local());
                for (BlockState candidate : rule.alternatives()) {
                    h.m_246336_(rule.matches(candidate), "Every offered replacement is allowed by its rule");
                }
                if (!rule.display().m_60795_()) counted.merge(material(rule.display()), 1L, Long::sum);
                if (rule.kind() == CellRule.Kind.FLEXIBLE) flexible++;
                // Reading a cell by index, then looking it up again by its local position, must
                // return the same position. This ties the two lookup paths together.
                h.m_246336_(plan.cell(cell.local()).local().equals(cell.local()),
                        "Lazy index and coordinate lookup agree");
            }
            HashMap<String, Long> aggregate = new HashMap<>();
            // Uses merge with a sum rather than put, so two material entries that map to the same
            // key are added together instead of one replacing the other.
            for (StructurePlan.Material item : plan.materials()) aggregate.merge(material(item.state()), item.total(), Long::sum);
            h.m_246336_(counted.equals(aggregate), "Material quantities equal the actual lazy proposal for " + definition.id() +
                    ": counted=" + counted + " aggregate=" + aggregate);
            h.m_246336_(flexible == plan.flexibleCount(), "Flexible counts use actual geometry: " + definition.id());
        }
        h.m_177412_();
    }

    /**
     * Scales three box-shaped families to 1001 on every axis and checks that the plan stays lazy.
     * It then checks that bad numbers for those families and for the Nova reactor produce an error
     * plan instead of a build.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "viewer_definition")
    public static void hugePlansRemainLazyAndInvalidParametersAreSafe(GameTestHelper h) {
        for (String id : List.of("industrial_refinery", "industrial_extractor", "stellar_energy_matrix")) {
            MultiblockDefinition d = definition(id);
            CompoundTag p = d.defaults();
            // The tag is the defaults copy, edited in place. All three axes become 1001.
            p.m_128405_("width", 1001); p.m_128405_("height", 1001); p.m_128405_("depth", 1001);
            StructurePlan plan = d.create(p);
            // 1001 × 1001 × 1001 = 1,003,003,001 cells must be reported with no error.
            h.m_246336_(plan.error().isEmpty() && plan.cellCount() == 1001L * 1001L * 1001L,
                    "No artificial maximum dimension for " + id);
            // Fewer than 20 material entries for about a billion cells shows totals are computed
            // by type rather than cell by cell.
            h.m_246336_(plan.materials().size() < 20, "Material calculation aggregates a billion-cell shell without expanding its cells");
            // The last index, 1,003,003,000, must decode to the far corner (1000, 1000, 1000), so
            // local coordinates start at zero.
            h.m_246336_(plan.cell(plan.cellCount() - 1).local().equals(new BlockPos(1000, 1000, 1000)), "Last lazy coordinate is available");
            // Only height changes here; width and depth keep the 1001 set above.
            p.m_128405_("height", Integer.MAX_VALUE);
            h.m_246336_(!d.create(p).error().isEmpty(), "Malformed numeric fields produce an error plan");
        }
        MultiblockDefinition d = definition("nova_reactor");
        CompoundTag p = d.defaults();
        p.m_128405_("size", 1001); p.m_128405_("fuel_columns", 50000);
        StructurePlan plan = d.create(p);
        h.m_246336_(plan.error().isEmpty() && plan.materials().size() < 20,
                "Nova plans keep aggregate rods/coolant without allocating their volume");
        // Spacing is added on top of the size 1001 and 50000 columns already in the tag.
        p.m_128405_("fuel_spacing", 1);
        h.m_246336_(!d.create(p).error().isEmpty(), "Adjacent rod spacing rejected before building");
        // Starts again from the defaults so that the offset is the only changed field.
        p = d.defaults(); p.m_128405_("fuel_offset_x", 2);
        h.m_246336_(!d.create(p).error().isEmpty(), "Fuel offset must fit its spacing");
        h.m_177412_();
    }

    /**
     * For five families, checks that the cell at local (0, 0, 0) is fixed and rejects the family's
     * icon block, and that the middle of the z = 0 face stays flexible. It also checks two Nova
     * reactor specific rules.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "viewer_definition")
    public static void substitutionsRespectMachineSpecificEdges(GameTestHelper h) {
        for (String id : List.of("nova_reactor", "industrial_refinery", "industrial_extractor",
                "stellar_energy_matrix", "stellar_reactor")) {
            MultiblockDefinition d = definition(id);
            StructurePlan plan = d.create(d.defaults());
            CellRule corner = plan.cell(BlockPos.f_121853_).rule();
            h.m_246336_(corner.kind() == CellRule.Kind.FIXED, "Structural corners are fixed for " + id);
            h.m_246336_(!corner.matches(d.icon()), "Terminal cannot replace a structural corner in " + id);
            // Integer division picks the face centre. For example, a 5 × 5 face gives (2, 2, 0).
            CellRule face = plan.cell(new BlockPos(plan.width() / 2, plan.height() / 2, 0)).rule();
            h.m_246336_(face.kind() == CellRule.Kind.FLEXIBLE, "Valid shell interface remains flexible for " + id);
        }
        MultiblockDefinition d = definition("nova_reactor");
        StructurePlan plan = d.create(d.defaults());
        // The generic machine casing must fail the Nova corner rule.
        h.m_246336_(!plan.cell(BlockPos.f_121853_).rule().matches(ModBlocks.MACHINE_CASING.get().m_49966_()),
                "Legacy generic casing cannot satisfy the current Nova casing rule");
        // Local (1, 2, 0) is used as a flat Nova face cell that must accept reactor glass.
        h.m_246336_(plan.cell(new BlockPos(1, 2, 0)).rule().matches(ReactorExpansionContent.GLASS.get().m_49966_()),
                "Glass accepted on flat Nova faces");
        h.m_177412_();
    }

    /**
     * Builds a family's default plan in the level once for each of the four rotations and runs the
     * plan's validator on it. Each time it asserts acceptance, an unchanged world hash and, for
     * larger plans, work spread over more than one step.
     */
    private static void nativeAgreement(GameTestHelper h, String id) {
        MultiblockDefinition definition = definition(id);
        StructurePlan plan = definition.create(definition.defaults());
        ServerLevel level = h.m_177100_();
        // Reach is the larger horizontal extent plus 2. Plans wider than 20 are built from (40, 5,
        // 40) instead of (10, 5, 10), so every rotated footprint has room. For example, an 11 × 11
        // plan gives reach 13 and origin (10, 5, 10).
        int reach = Math.max(plan.width(), plan.depth()) + 2;
        BlockPos origin = h.m_177449_(new BlockPos(reach > 20 ? 40 : 10, 5, reach > 20 ? 40 : 10));
        ArrayList<int[]> forced = new ArrayList<>();
        // Forces every chunk within reach of the origin. Block bounds shifted right by 4 give
        // chunk coordinates. A chunk is recorded only when forcing changed its state, so the
        // cleanup releases only chunks this method forced.
        for (int cx = (origin.m_123341_() - reach) >> 4; cx <= (origin.m_123341_() + reach) >> 4; cx++)
            for (int cz = (origin.m_123343_() - reach) >> 4; cz <= (origin.m_123343_() + reach) >> 4; cz++)
                if (level.m_8602_(cx, cz, true)) forced.add(new int[]{cx, cz});
        ArrayList<BlockPos> previous = new ArrayList<>();
        try {
        for (Rotation rotation : Rotation.values()) {
            // Clears the previous rotation's blocks to air with flag 2 (send to clients, no
            // neighbour updates), so old blocks cannot linger inside the next footprint.
            for (BlockPos pos : previous) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            previous.clear();
            for (long i = 0; i < plan.cellCount(); i++) {
                StructurePlan.Cell cell = plan.cell(i);
                BlockPos pos = plan.world(origin, rotation, cell.local());
                BlockState state = cell.rule().display().m_60717_(rotation);
                // A cell is written when its block is not air, when its rule requires air, or when
                // something already stands there. Air cells are skipped only where the spot is
                // already empty.
                if (!state.m_60795_() || cell.rule().kind() == CellRule.Kind.REQUIRED_AIR ||
                        !level.m_8055_(pos).m_60795_()) {
                    level.m_7731_(pos, state, 2); previous.add(pos);
                }
            }
            // Open the rotated north and south sides of the waste reprocessor's
            // cable cells before validating.
            if (id.equals("nova_waste_reprocessor")) {
                // The waste reprocessor's cable cells sit at x = 1, y = 1 and z = 3, 4, 8 and 9.
                // Their sides are mapped through the current rotation, so the world-space north
                // and south faces are opened.
                for (int z : new int[]{3, 4, 8, 9}) {
                    BlockPos pos = plan.world(origin, rotation, new BlockPos(1, 1, z));
                    BlockEntity entity = level.m_7702_(pos);
                    for (Direction side : new Direction[]{
                            rotation.m_55954_(Direction.NORTH), rotation.m_55954_(Direction.SOUTH)}) {
                        if (entity instanceof FluidCableEntity cable) cable.setConnection(side, ConnectionType.INPUT_OUTPUT);
                        // Both type checks run, so either cable kind gets its connection set.
                        if (entity instanceof ITransporterCable cable) cable.setConnection(side, ConnectionType.INPUT_OUTPUT);
                    }
                }
            }
            long before = hash(level, plan, origin, rotation);
            StructurePlan.Validation check = plan.validation(level, origin, rotation);
            // Each step gets a budget of 37. `slices` ends equal to the number of steps taken, and
            // the 100000 cap only guards against a validator that never finishes.
            int slices = 0;
            while (!check.done() && slices++ < 100000) check.step(37);
            h.m_246336_(check.done() && check.valid(), "Native validator accepts " + id + " / " + rotation + ": " + check.message());
            h.m_246336_(hash(level, plan, origin, rotation) == before,
                    "Read-only native audit does not orient blocks, rewrite arms or update world states: " + id);
            // A plan of 100 or more cells must need at least two steps, showing that the validator
            // stops when its per-step budget runs out.
            h.m_246336_(slices > 1 || plan.cellCount() < 100L, "Nontrivial native audits yield under their read budget");
        }
        // Success is signalled inside the try block, so the chunks are released by the finally
        // block whether an assertion throws or not.
        h.m_177412_();
        } finally {
            for (int[] chunk : forced) level.m_8602_(chunk[0], chunk[1], false);
        }
    }

    /**
     * FNV-1a style hash over the numeric id of every plan cell's block state at its rotated world
     * position. Any change of block or property at a cell changes the id fed in, and so almost
     * surely the result.
     */
    private static long hash(Level level, StructurePlan plan, BlockPos origin, Rotation rotation) {
        long hash = 0xcbf29ce484222325L; // FNV-1a. Exact block identities.
        for (long i = 0; i < plan.cellCount(); i++) {
            StructurePlan.Cell cell = plan.cell(i);
            hash = (hash ^ Block.m_49956_(level.m_8055_(plan.world(origin, rotation, cell.local())))) * 1099511628211L;
        }
        return hash;
    }

    /**
     * Checks that a refinery input port may move to another flat face, but that formation fails
     * when the input is missing or when a port sits in a fixed corner.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native")
    public static void freeBuildInterfacesCanMoveButCannotDisappear(GameTestHelper h) {
        MultiblockDefinition d = definition("industrial_refinery");
        StructurePlan plan = d.create(d.defaults());
        BlockPos origin = h.m_177449_(new BlockPos(3, 3, 3));
        ServerLevel level = h.m_177100_();
        for (long i = 0; i < plan.cellCount(); i++) {
            StructurePlan.Cell c = plan.cell(i);
            // Placed without rotation, at origin plus local offset, matching the Rotation.NONE
            // validations below.
            level.m_7731_(origin.m_121955_(c.local()), c.rule().display(), 2);
        }
        BlockPos old = new BlockPos(0, 2, 2);
        BlockPos replacement = new BlockPos(0, 1, 1); // Flat side face.
        // An industrial port with MODE set to 0 is the input placed in these checks.
        BlockState input = ModBlocks.INDUSTRIAL_PORT.get().m_49966_().m_61124_(RefineryBlock.MODE, 0);
        h.m_246336_(plan.cell(replacement).rule().matches(input), "A new flat-face input location is allowed in Free Build");
        // The port's default spot (0, 2, 2) becomes glass, and the port moves to (0, 1, 1).
        level.m_7731_(origin.m_121955_(old), ModBlocks.INDUSTRIAL_GLASS.get().m_49966_(), 2);
        level.m_7731_(origin.m_121955_(replacement), input, 2);
        StructurePlan.Validation check = plan.validation(level, origin, Rotation.NONE);
        int guard = 0;
        while (!check.done() && guard++ < 1000) check.step(31);
        h.m_246336_(check.valid(), "Actual native validator accepts the relocated interface: " + check.message());

        // Casing over the relocated port leaves the structure with no input port at all.
        level.m_7731_(origin.m_121955_(replacement), ModBlocks.INDUSTRIAL_CASING.get().m_49966_(), 2);
        check = plan.validation(level, origin, Rotation.NONE);
        guard = 0;
        while (!check.done() && guard++ < 1000) check.step(31);
        // `done()` is also required, so running out of loop steps does not count as a rejection.
        h.m_246336_(check.done() && !check.valid(), "Filling all structural cells cannot hide a missing mandatory input");
        // The input goes into corner (0, 0, 0) while (0, 1, 1) still holds casing.
        level.m_7731_(origin, input, 2);
        check = plan.validation(level, origin, Rotation.NONE);
        guard = 0;
        while (!check.done() && guard++ < 1000) check.step(31);
        h.m_246336_(check.done() && !check.valid(), "Actual formation rejects a port in a fixed corner");
        h.m_177412_();
    }

    /**
     * Checks that the stellar reactor forms when built entirely rotated clockwise, fails when
     * rotated and unrotated parts are mixed, and still forms when built unrotated with an
     * east-facing controller on an inner side.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native")
    public static void stellarRotationPreservesLegacyButRejectsHybridInterior(GameTestHelper h) {
        MultiblockDefinition d = definition("stellar_reactor");
        StructurePlan plan = d.create(d.defaults());
        ServerLevel level = h.m_177100_();
        // Rotated cells land at negative x offsets such as -8, so the origin sits 15 blocks in.
        BlockPos origin = h.m_177449_(new BlockPos(15, 4, 3));
        for (long i = 0; i < plan.cellCount(); i++) {
            StructurePlan.Cell c = plan.cell(i);
            level.m_7731_(plan.world(origin, Rotation.CLOCKWISE_90, c.local()),
                    c.rule().display().m_60717_(Rotation.CLOCKWISE_90), 2);
        }
        StructurePlan.Validation check = plan.validation(level, origin, Rotation.CLOCKWISE_90);
        int guard = 0;
        while (!check.done() && guard++ < 1000) check.step(31);
        h.m_246336_(check.valid(), "A consistently rotated interior forms");
        // Clears one rotated cell and puts an emitter support at another offset, giving a layout
        // that matches neither orientation.
        level.m_7731_(origin.m_7918_(-1, 2, 2), Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(origin.m_7918_(-8, 2, 1), StellarContent.block(StellarPart.EMITTER_SUPPORT).m_49966_(), 2);
        check = plan.validation(level, origin, Rotation.CLOCKWISE_90);
        guard = 0;
        while (!check.done() && guard++ < 1000) check.step(31);
        h.m_246336_(check.done() && !check.valid(), "Mixing global and rotated patterns is rejected");

        // A globally aligned layout with an east-facing controller on an
        // inner side must still form.
        BlockPos legacyOrigin = origin.m_122020_(14);
        for (long i = 0; i < plan.cellCount(); i++) {
            StructurePlan.Cell c = plan.cell(i);
            level.m_7731_(legacyOrigin.m_121955_(c.local()), c.rule().display(), 2);
        }
        // Local (5, 5, 0) on the north side gets an energy port, and local (10, 5, 5) on the east
        // side gets the controller facing EAST.
        BlockPos north = legacyOrigin.m_7918_(5, 5, 0);
        BlockPos east = legacyOrigin.m_7918_(10, 5, 5);
        level.m_7731_(north, StellarContent.block(StellarPart.REACTOR_ENERGY_PORT).m_49966_(), 2);
        level.m_7731_(east, StellarContent.block(StellarPart.REACTOR_CONTROLLER).m_49966_()
                .m_61124_(StellarBlock.FACING, Direction.EAST), 2);
        check = plan.validation(level, legacyOrigin, Rotation.NONE);
        guard = 0;
        while (!check.done() && guard++ < 1000) check.step(31);
        h.m_246336_(check.valid(), "Existing globally aligned reactor with east-facing controller keeps forming");
        h.m_177412_();
    }

    /**
     * Runs the Nova reactor's own validator from the controller three times: audit-only with
     * budget 100, normal, and audit-only with budget 1. It checks cached positions, the result,
     * the status, and that the world is unchanged.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native")
    public static void novaAuditOmitsRedundantVolumeCacheAndHonorsTechnicalBudget(GameTestHelper h) {
        MultiblockDefinition d = definition("nova_reactor");
        StructurePlan plan = d.create(d.defaults());
        BlockPos origin = h.m_177449_(new BlockPos(4, 3, 4));
        ServerLevel level = h.m_177100_();
        for (long i = 0; i < plan.cellCount(); i++) {
            StructurePlan.Cell c = plan.cell(i);
            level.m_7731_(origin.m_121955_(c.local()), c.rule().display(), 2);
        }
        // The controller cell is local (2, 2, 0) of the unrotated default build.
        BlockPos controller = origin.m_7918_(2, 2, 0);
        long before = hash(level, plan, origin, Rotation.NONE);
        NovaReactorStructure.Validation audit = new NovaReactorStructure.Validation(
                level, controller, Direction.NORTH, false, false).auditOnly(100);
        int guard = 0;
        while (!audit.done && guard++ < 1000) audit.advance(17);
        h.m_246336_(audit.result != null && audit.cachedPositions() == 0,
                "Viewer uses the native verdict without a second cache of every reactor block");

        NovaReactorStructure.Validation normal = new NovaReactorStructure.Validation(
                level, controller, Direction.NORTH, false, false);
        guard = 0;
        while (!normal.done && guard++ < 1000) normal.advance(17);
        // A normal run must cache 125 positions for the default build, and its result must report
        // the level as unchanged.
        h.m_246336_(normal.result != null && normal.cachedPositions() == 125
                        && normal.result.unchanged(level),
                "Production formation retains its normal cache and change detection");

        NovaReactorStructure.Validation limited = new NovaReactorStructure.Validation(
                level, controller, Direction.NORTH, false, false).auditOnly(1);
        guard = 0;
        while (!limited.done && guard++ < 1000) limited.advance(17);
        // A budget of 1 must end with no result and the status "analysis_limit".
        h.m_246336_(limited.result == null && limited.status.equals("analysis_limit"),
                "Configurable technical metadata budget stops excessive audit allocation safely");
        h.m_246336_(hash(level, plan, origin, Rotation.NONE) == before,
                "Budget failure and successful audits leave all world states untouched");
        h.m_177412_();
    }

    /**
     * Each of the following tests runs `nativeAgreement` for one family id.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeStellarLiquefier(GameTestHelper h) { nativeAgreement(h, "stellar_liquefier"); }
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeStellarReactor(GameTestHelper h) { nativeAgreement(h, "stellar_reactor"); }
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeIndustrialRefinery(GameTestHelper h) { nativeAgreement(h, "industrial_refinery"); }
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeIndustrialExtractor(GameTestHelper h) { nativeAgreement(h, "industrial_extractor"); }
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeEnergyMatrix(GameTestHelper h) { nativeAgreement(h, "stellar_energy_matrix"); }
    /**
     * The event horizon forge and the darklight plasma generator use the "horizon_test" template;
     * the other families use "refinery_test".
     */
    @GameTest(m_177046_ = "horizon_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeHorizon(GameTestHelper h) { nativeAgreement(h, "event_horizon_forge"); }
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeInversion(GameTestHelper h) { nativeAgreement(h, "matter_inversion_chamber"); }
    @GameTest(m_177046_ = "horizon_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativePlasma(GameTestHelper h) { nativeAgreement(h, "darklight_plasma_generator"); }
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeNova(GameTestHelper h) { nativeAgreement(h, "nova_reactor"); }
    /**
     * The waste reprocessor takes the cable-opening branch in `nativeAgreement` before each
     * validation.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeWasteReprocessor(GameTestHelper h) { nativeAgreement(h, "nova_waste_reprocessor"); }
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeCompression(GameTestHelper h) { nativeAgreement(h, "gravitational_compression"); }
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeAccelerator(GameTestHelper h) { nativeAgreement(h, "zenith_accelerator"); }
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeGateway(GameTestHelper h) { nativeAgreement(h, "reality_gateway"); }
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "viewer_native", m_177042_ = 400)
    public static void nativeRealityDevourer(GameTestHelper h) { nativeAgreement(h, "reality_devourer"); }
}
