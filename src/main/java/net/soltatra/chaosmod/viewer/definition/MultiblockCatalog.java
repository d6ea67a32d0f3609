/*
 * Builds, once and on demand, the list of multiblock definitions the viewer offers, and looks one
 * up by id. Each definition pairs an id, a tier, an icon, integer parameter fields and their
 * defaults with a plan factory. The anonymous definition merges caller values into the defaults,
 * checks them against the fields, and only then runs the factory; an ArithmeticException from the
 * factory becomes an error plan. Every factory returns a Plans.Rect, wrapped for the nova reactor.
 * The Rect holds a per-position cell rule (fixed, flexible, optional or air), the required parts,
 * a role function and a validation factory. Some factories also attach precomputed material counts
 * and solid cell indices. Factories that call Plans.located keep a one-slot array so the
 * validation lambda can reach the plan still being built.
 */
package net.soltatra.chaosmod.viewer.definition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.BasicTransporterCableBlock;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.NovaReactorLayout;
import net.soltatra.chaosmod.block.entity.NovaReactorScale;
import net.soltatra.chaosmod.block.entity.NovaReactorStructure;
import net.soltatra.chaosmod.chaosforge.ForgeContent;
import net.soltatra.chaosmod.chaosforge.ForgePart;
import net.soltatra.chaosmod.chaosforge.ForgeStructure;
import net.soltatra.chaosmod.compression.CompressionBlock;
import net.soltatra.chaosmod.compression.CompressionContent;
import net.soltatra.chaosmod.compression.CompressionPart;
import net.soltatra.chaosmod.compression.CompressionStructure;
import net.soltatra.chaosmod.devourer.DevourerContent;
import net.soltatra.chaosmod.devourer.DevourerPart;
import net.soltatra.chaosmod.devourer.DevourerStructure;
import net.soltatra.chaosmod.extractor.ExtractorConfig;
import net.soltatra.chaosmod.extractor.ExtractorContent;
import net.soltatra.chaosmod.extractor.ExtractorPart;
import net.soltatra.chaosmod.extractor.ExtractorStructure;
import net.soltatra.chaosmod.fluidtransport.FluidCableBlock;
import net.soltatra.chaosmod.fluidtransport.FluidCableContent;
import net.soltatra.chaosmod.fluidtransport.FluidCableTier;
import net.soltatra.chaosmod.horizon.HorizonBlock;
import net.soltatra.chaosmod.horizon.HorizonContent;
import net.soltatra.chaosmod.horizon.HorizonPart;
import net.soltatra.chaosmod.horizon.HorizonStructure;
import net.soltatra.chaosmod.industrial.IndustrialFamily;
import net.soltatra.chaosmod.industrial.RefineryBlock;
import net.soltatra.chaosmod.industrial.RefineryConfig;
import net.soltatra.chaosmod.industrial.RefineryPart;
import net.soltatra.chaosmod.industrial.RefineryStructure;
import net.soltatra.chaosmod.inversion.InversionContent;
import net.soltatra.chaosmod.inversion.InversionPart;
import net.soltatra.chaosmod.inversion.InversionStructure;
import net.soltatra.chaosmod.matrix.MatrixConfig;
import net.soltatra.chaosmod.matrix.MatrixContent;
import net.soltatra.chaosmod.matrix.MatrixPart;
import net.soltatra.chaosmod.matrix.MatrixStructure;
import net.soltatra.chaosmod.plasma.PlasmaContent;
import net.soltatra.chaosmod.plasma.PlasmaPart;
import net.soltatra.chaosmod.plasma.PlasmaStructure;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.soltatra.chaosmod.reprocessor.ReprocessorPart;
import net.soltatra.chaosmod.reprocessor.ReprocessorStructure;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.stellar.StellarPart;
import net.soltatra.chaosmod.stellar.StellarStructure;
import net.soltatra.chaosmod.viewer.ViewerConfig;
import net.soltatra.chaosmod.world.GatewayStructure;
import net.soltatra.chaosmod.zenith.ZenithContent;
import net.soltatra.chaosmod.zenith.ZenithPart;
import net.soltatra.chaosmod.zenith.ZenithStructure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Catalog of the multiblock structures that the viewer can show. */
public final class MultiblockCatalog {
    /**
     * Stays null until the first entries() call. It is only read and written inside the
     * synchronized entries(), so the list is built exactly once.
     */
    private static List<MultiblockDefinition> entries;

    private MultiblockCatalog() {
    }

    /**
     * Builds the list on first use, so content blocks are only looked up when the viewer asks for
     * them. The industrial entries share boxFields() and a defaults tag, and differ only in icon
     * family and the integer family code passed to industrialPlan: 0 and 3 to 6 are refinery-like,
     * 1 is the extractor and 2 is the matrix. The nova size field uses step 2, so only odd sizes
     * from 3 upward pass the check in create.
     */
    public static synchronized List<MultiblockDefinition> entries() {
        if (entries == null) {
            entries = List.of(
                    definition("stellar_liquefier", 2, () -> stellar(StellarPart.LIQUEFIER_CONTROLLER),
                            List.of(), tag(), params -> stellarPlan(false, params)),
                    definition("stellar_reactor", 2, () -> stellar(StellarPart.REACTOR_CONTROLLER),
                            List.of(), tag(), params -> stellarPlan(true, params)),
                    definition("industrial_refinery", 2, () -> refinery(RefineryPart.TERMINAL, IndustrialFamily.REFINERY),
                            boxFields(), tag("width", 5, "height", 5, "depth", 5, "tier", 2),
                            params -> industrialPlan(params, 0)),
                    definition("industrial_crusher", 2, () -> refinery(RefineryPart.TERMINAL, IndustrialFamily.CRUSHER),
                            boxFields(), tag("width", 5, "height", 5, "depth", 5, "tier", 2),
                            params -> industrialPlan(params, 3)),
                    definition("industrial_wiremill", 2, () -> refinery(RefineryPart.TERMINAL, IndustrialFamily.WIREMILL),
                            boxFields(), tag("width", 5, "height", 5, "depth", 5, "tier", 2),
                            params -> industrialPlan(params, 4)),
                    definition("industrial_lathe", 2, () -> refinery(RefineryPart.TERMINAL, IndustrialFamily.LATHE),
                            boxFields(), tag("width", 5, "height", 5, "depth", 5, "tier", 2),
                            params -> industrialPlan(params, 5)),
                    definition("industrial_compressor", 2, () -> refinery(RefineryPart.TERMINAL, IndustrialFamily.COMPRESSOR),
                            boxFields(), tag("width", 5, "height", 5, "depth", 5, "tier", 2),
                            params -> industrialPlan(params, 6)),
                    definition("industrial_extractor", 2, () -> extractor(ExtractorPart.TERMINAL),
                            boxFields(), tag("width", 5, "height", 5, "depth", 5, "tier", 2),
                            params -> industrialPlan(params, 1)),
                    definition("stellar_energy_matrix", 2, () -> matrix(MatrixPart.TERMINAL),
                            boxFields(), tag("width", 5, "height", 5, "depth", 5, "tier", 2),
                            params -> industrialPlan(params, 2)),
                    definition("event_horizon_forge", 3, () -> horizon(HorizonPart.TERMINAL), List.of(), tag(),
                            MultiblockCatalog::horizonPlan),
                    definition("matter_inversion_chamber", 3, () -> inversion(InversionPart.TERMINAL), List.of(), tag(),
                            MultiblockCatalog::inversionPlan),
                    definition("darklight_plasma_generator", 3, () -> plasma(PlasmaPart.TERMINAL), List.of(), tag(),
                            MultiblockCatalog::plasmaPlan),
                    definition("nova_reactor", 4, () -> ModBlocks.NOVA_REACTOR_CONTROLLER.get().m_49966_(),
                            List.of(new MultiblockDefinition.Parameter("size", 3, 2147483639, 2),
                                    new MultiblockDefinition.Parameter("fuel_columns", 1, Integer.MAX_VALUE, 1),
                                    new MultiblockDefinition.Parameter("fuel_spacing", 2, 2147483639, 1),
                                    new MultiblockDefinition.Parameter("fuel_offset_x", 0, 2147483639, 1),
                                    new MultiblockDefinition.Parameter("fuel_offset_z", 0, 2147483639, 1)),
                            tag("size", 5, "fuel_columns", 3, "fuel_spacing", 2, "fuel_offset_x", 0, "fuel_offset_z", 0),
                            MultiblockCatalog::novaPlan),
                    definition("nova_waste_reprocessor", 4, () -> reprocessor(ReprocessorPart.TERMINAL),
                            List.of(new MultiblockDefinition.Parameter("waste_height", 4, 2147483639, 1),
                                    new MultiblockDefinition.Parameter("dust_height", 4, 2147483639, 1)),
                            tag("waste_height", 5, "dust_height", 5), MultiblockCatalog::reprocessorPlan),
                    definition("gravitational_compression", 4, () -> compression(CompressionPart.TERMINAL), List.of(), tag(),
                            MultiblockCatalog::compressionPlan),
                    definition("zenith_accelerator", 5, () -> ZenithContent.block(ZenithPart.TERMINAL).m_49966_(),
                            List.of(), tag(), MultiblockCatalog::zenithAcceleratorPlan),
                    definition("reality_gateway", 5, () -> ModBlocks.GATEWAY_TERMINAL.get().m_49966_(), List.of(), tag(),
                            MultiblockCatalog::gatewayPlan),
                    definition("reality_devourer", 6, () -> DevourerContent.block(DevourerPart.TERMINAL).m_49966_(), List.of(), tag(),
                            MultiblockCatalog::realityDevourerPlan),
                    definition("chaos_forge", 6, () -> ForgeContent.block(ForgePart.TERMINAL).m_49966_(), List.of(),
                            tag(), MultiblockCatalog::chaosForgePlan));
        }
        // Later calls return this same List.of result, whose order sets the viewer's entry order.
        return entries;
    }

    /**
     * Linear scan by ResourceLocation equality. Returns null when no id matches, so callers must
     * handle an unknown id.
     */
    public static MultiblockDefinition get(ResourceLocation id) {
        for (MultiblockDefinition candidate : entries()) {
            if (candidate.id().equals(id)) return candidate;
        }
        return null;
    }

    /**
     * Wraps one catalog entry. The fields list and defaults tag are captured once and shared by
     * every call to the returned definition.
     */
    private static MultiblockDefinition definition(
            String id,
            int tier,
            Supplier<BlockState> icon,
            List<MultiblockDefinition.Parameter> fields,
            CompoundTag defaults,
            Function<CompoundTag, StructurePlan> create) {
        return new MultiblockDefinition() {
            // A new ResourceLocation is built on each call in the "chaosmod" namespace, so get()
            // depends on equals rather than identity.
            @Override public ResourceLocation id() { return new ResourceLocation("chaosmod", id); }
            @Override public String nameKey() { return "viewer.chaosmod.structure." + id; }
            // For example, "nova_reactor" yields
            // "viewer.chaosmod.structure.nova_reactor.description".
            @Override public String descriptionKey() { return nameKey() + ".description"; }
            @Override public int tier() { return tier; }
            // The supplier runs on every call, so the block lookup happens only when an icon is
            // actually asked for.
            @Override public BlockState icon() { return icon.get(); }
            @Override public List<Parameter> fields() { return fields; }
            // Hands out m_6426_ of the stored defaults rather than the stored tag itself.
            @Override public CompoundTag defaults() { return defaults.m_6426_(); }

            @Override
            public StructurePlan create(CompoundTag supplied) {
                // Parameters start from m_6426_ of the defaults, so every key the plan reads is
                // present even when the caller supplies nothing.
                CompoundTag p = defaults.m_6426_();
                // Only keys that already exist in the defaults are taken from the supplied tag,
                // and they are read as ints. Unknown keys are dropped, so an entry with an empty
                // defaults tag ignores all input.
                for (String key : supplied.m_128431_()) {
                    if (defaults.m_128441_(key)) p.m_128405_(key, supplied.m_128451_(key));
                }
                // Each field must lie in [minimum, maximum] and sit on its step grid counted from
                // the minimum. Example: the nova size field (3, step 2) accepts 5 because (5 - 3)
                // % 2 == 0, and rejects 4 with "invalid_parameter_size". Entries with no fields
                // skip this loop entirely.
                for (Parameter field : fields) {
                    int v = p.m_128451_(field.key());
                    // The range tests run first and short-circuit, so the modulo only sees v >=
                    // minimum; every shown minimum is zero or above.
                    if (v < field.minimum() || v > field.maximum()
                            || (v - field.minimum()) % field.step() != 0) {
                        return invalid(p, "invalid_parameter_" + field.key());
                    }
                }
                // Plan builders call Math.multiplyExact on their dimensions, so a size whose
                // volume overflows long arrives here and is reported as "dimensions_overflow"
                // rather than thrown to the viewer.
                try {
                    return create.apply(p);
                } catch (ArithmeticException ex) {
                    return invalid(p, "dimensions_overflow");
                }
            }
        };
    }

    /**
     * Returns a single optional 1x1x1 cell with no requirements or roles. Its validation fails at
     * once with the same error key, and the key is also passed as the plan's error, so the viewer
     * can show why the parameters were rejected.
     */
    private static StructurePlan invalid(CompoundTag p, String error) {
        return new Plans.Rect(new Vec3i(1, 1, 1), p, pos -> Plans.optional(), List.of(), state -> List.of(),
                (level, pos, rotation) -> Plans.failed(error), error);
    }

    /**
     * Arguments alternate String key and Integer value, so they must come in pairs. The cast fails
     * on any other type. With no arguments the tag is empty, which makes create() ignore all
     * supplied keys.
     */
    private static CompoundTag tag(Object... values) {
        CompoundTag t = new CompoundTag();
        for (int i = 0; i < values.length; i += 2) t.m_128405_((String) values[i], (Integer) values[i + 1]);
        return t;
    }

    /**
     * Width, height and depth start at 5 with step 1, and tier runs 2 to 6. industrialPlan may
     * still reject a size against the configured minimum.
     */
    private static List<MultiblockDefinition.Parameter> boxFields() {
        return List.of(
                new MultiblockDefinition.Parameter("width", 5, 2147483639, 1),
                new MultiblockDefinition.Parameter("height", 5, 2147483639, 1),
                new MultiblockDefinition.Parameter("depth", 5, 2147483639, 1),
                new MultiblockDefinition.Parameter("tier", 2, 6, 1));
    }

    /**
     * min and max bound how many of this part the built structure may hold; the plans use
     * Long.MAX_VALUE for no upper bound.
     */
    private static StructurePlan.Requirement need(String id, BlockState icon, long min, long max) {
        return new StructurePlan.Requirement(id, icon, min, max);
    }

    /**
     * A null id maps to no roles, so blocks that are not a recognised part contribute nothing to
     * the role tally.
     */
    private static List<String> role(String id) {
        return id == null ? List.of() : List.of(id);
    }

    /**
     * Each helper returns m_49966_ of the content block that the family's Content class returns
     * for the part.
     */
    private static BlockState stellar(StellarPart part) { return StellarContent.block(part).m_49966_(); }
    private static BlockState horizon(HorizonPart part) { return HorizonContent.block(part).m_49966_(); }
    private static BlockState inversion(InversionPart part) { return InversionContent.block(part).m_49966_(); }
    private static BlockState compression(CompressionPart part) { return CompressionContent.block(part).m_49966_(); }
    private static BlockState reprocessor(ReprocessorPart part) { return ReprocessorContent.block(part).m_49966_(); }
    private static BlockState plasma(PlasmaPart part) { return PlasmaContent.block(part).m_49966_(); }
    private static BlockState matrix(MatrixPart part) { return MatrixContent.block(part).m_49966_(); }
    private static BlockState extractor(ExtractorPart part) { return ExtractorContent.block(part).m_49966_(); }

    /**
     * The one-argument form looks the part up in the REFINERY family.
     */
    private static BlockState refinery(RefineryPart part) {
        return refinery(part, IndustrialFamily.REFINERY);
    }

    /**
     * Returns the first RefineryBlock in ModBlocks.INDUSTRIAL_PARTS with this part whose family is
     * either null (shared by all families) or equal to the one asked for. The list order therefore
     * decides between a shared and a family-specific block. orElseThrow fails when no such block
     * is registered.
     */
    private static BlockState refinery(RefineryPart part, IndustrialFamily family) {
        return ModBlocks.INDUSTRIAL_PARTS.stream().map(Supplier::get)
                .filter(block -> block instanceof RefineryBlock refinery
                        && refinery.part == part
                        && (refinery.family == null || refinery.family == family))
                .findFirst().orElseThrow().m_49966_();
    }

    /**
     * States that lack the RefineryBlock.TIER property (checked with m_61138_) come back
     * unchanged, so the same call works for every industrial family.
     */
    private static BlockState tier(BlockState state, int tier) {
        return state.m_61138_(RefineryBlock.TIER)
                ? state.m_61124_(RefineryBlock.TIER, tier) : state;
    }

    /**
     * Lower-cases the enum name with Locale.ROOT, so role ids do not depend on the system locale;
     * null passes through so role() can drop it.
     */
    private static String id(Enum<?> part) {
        return part == null ? null : part.name().toLowerCase(Locale.ROOT);
    }

    /**
     * A cube 11 wide for the reactor and 3 for the liquefier. The controller is proposed at the
     * centre of the z = 0 face, and the required ports at the centres of the four side faces.
     */
    private static StructurePlan stellarPlan(boolean reactor, CompoundTag params) {
        final int n = reactor ? 11 : 3;
        final Vec3i size = new Vec3i(n, n, n);
        final StellarPart controller = reactor ? StellarPart.REACTOR_CONTROLLER
                : StellarPart.LIQUEFIER_CONTROLLER;
        // Only parts that StellarStructure.allowedShell accepts for this variant are offered as
        // shell choices.
        final List<BlockState> choices = Arrays.stream(StellarPart.values())
                .map(MultiblockCatalog::stellar)
                .filter(state -> StellarStructure.allowedShell(reactor, 1, state))
                .toList();
        final HashMap<BlockPos, BlockState> proposal = new HashMap<>();
        // n / 2 is integer division: 11 gives 5 and 3 gives 1, which are the true centre cells of
        // odd sizes.
        proposal.put(new BlockPos(n / 2, n / 2, 0), Plans.face(stellar(controller), Direction.NORTH));
        StellarPart[] ports = StellarStructure.requiredPorts(reactor);
        // The four spots are the centres of the x = 0, x = n - 1, y = 0 and y = n - 1 faces. Ports
        // take them in order, so requiredPorts must return at most four parts or get(i) fails.
        List<BlockPos> spots = List.of(
                new BlockPos(0, n / 2, n / 2), new BlockPos(n - 1, n / 2, n / 2),
                new BlockPos(n / 2, 0, n / 2), new BlockPos(n / 2, n - 1, n / 2));
        ArrayList<StructurePlan.Requirement> requirements = new ArrayList<>();
        requirements.add(need(id(controller), stellar(controller), 1, 1));
        for (int i = 0; i < ports.length; i++) {
            // Each port is turned to its spot's face normal so the proposed build shows it
            // pointing outward.
            proposal.put(spots.get(i), Plans.face(stellar(ports[i]), Plans.normal(spots.get(i), size)));
            // The controller must appear exactly once; each required port at least once, with no
            // upper limit.
            requirements.add(need(id(ports[i]), stellar(ports[i]), 1, Long.MAX_VALUE));
        }
        // lets the validation lambda reach the finished plan
        Plans.Rect[] holder = new Plans.Rect[1];
        Plans.Rect result = new Plans.Rect(size, params, pos -> {
            // Cells on two or more faces are edges or corners and stay fixed casing. Cells on one
            // face are flexible shell. Interior cells (0 faces) follow requiredInterior.
            int faces = Plans.faces(pos, size);
            if (faces > 0) {
                // A face cell without a proposal shows plain casing.
                BlockState display = proposal.getOrDefault(pos, stellar(StellarPart.CASING));
                // Options are oriented to this face and filtered by controllerAt, so a controller
                // is offered only where the structure allows one.
                List<BlockState> options = choices.stream()
                        .map(state -> Plans.face(state, Plans.normal(pos, size)))
                        .filter(state -> StellarStructure.controllerAt(reactor, pos, state))
                        .toList();
                // The acceptance test repeats the option filters without the facing, so any placed
                // state of an allowed part passes.
                return faces > 1 ? Plans.fixed(stellar(StellarPart.CASING))
                        : Plans.flexible(display, options, state ->
                                StellarStructure.allowedShell(reactor, 1, state)
                                        && StellarStructure.controllerAt(reactor, pos, state));
            }
            // A null interior part means this cell must be empty.
            StellarPart part = StellarStructure.requiredInterior(
                    reactor, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            return part == null ? Plans.air()
                    : Plans.fixed(stellar(part));
        }, requirements, state -> role(id(StellarStructure.part(state))),
                (level, origin, rotation) -> Plans.located(holder[0], level, origin, rotation,
                        state -> StellarStructure.part(state) == controller, (pos, terminal) -> {
                            // A fresh Validation is made for each located controller. Plans.task
                            // takes the step with a budget, then the done, valid and message
                            // suppliers in that order.
                            StellarStructure.Validation v = new StellarStructure.Validation(pos, terminal);
                            return Plans.task(b -> v.step(level, b), v::done, v::valid, () -> v.result.error);
                        }));
        // Must be set before the plan is returned, because the validation lambda reads holder[0]
        // only when a validation is requested.
        holder[0] = result;
        return result;
    }

    private static StructurePlan compressionPlan(CompoundTag params) {
        // A 13x11x13 box. The structure's own coordinates put x and z at 0 in the centre column,
        // hence the shift by 6 below.
        final Vec3i size = new Vec3i(13, 11, 13);
        List<CompressionPart> interfaces = List.of(CompressionPart.TERMINAL,
                CompressionPart.ITEM_PORT, CompressionPart.ENERGY);
        ArrayList<BlockState> choices = new ArrayList<>();
        // Choices are the terminal, the item port, the energy port and, added next, the item port
        // with OUTPUT set as the output variant.
        interfaces.forEach(part -> choices.add(compression(part)));
        choices.add(compression(CompressionPart.ITEM_PORT).m_61124_(CompressionBlock.OUTPUT, true));
        // One interface is proposed at the centre of each side face at height 5: terminal north,
        // input west, output east, energy south.
        Map<BlockPos, BlockState> proposal = Map.of(
                new BlockPos(6, 5, 0), compression(CompressionPart.TERMINAL),
                new BlockPos(0, 5, 6), compression(CompressionPart.ITEM_PORT),
                new BlockPos(12, 5, 6), compression(CompressionPart.ITEM_PORT).m_61124_(CompressionBlock.OUTPUT, true),
                new BlockPos(6, 5, 12), compression(CompressionPart.ENERGY));
        return new Plans.Rect(size, params, pos -> {
            // Example: grid cell (6,5,0) becomes structure coordinates (0,5,-6), the centre of the
            // z = 0 face.
            int x = pos.m_123341_() - 6, y = pos.m_123342_(), z = pos.m_123343_() - 6;
            CompressionPart required = CompressionStructure.required(x, y, z);
            // A null required part marks a cell that must stay empty.
            if (required == null) return Plans.air();
            // The display is turned to the cell's face normal, so proposed ports point outward.
            BlockState display = Plans.face(proposal.getOrDefault(pos, compression(required)),
                    Plans.normal(pos, size));
            // Single-face cells other than the core can hold the required part, any port or the
            // terminal. Edges, corners and the core stay fixed.
            if (CompressionStructure.faces(x, y, z) == 1 && required != CompressionPart.CORE) {
                ArrayList<BlockState> options = new ArrayList<>(choices);
                // The required part is added per cell, since it can differ from the shared
                // interface choices.
                options.add(compression(required));
                return Plans.flexible(display, options, state -> {
                    CompressionPart part = CompressionStructure.part(state);
                    // && binds tighter than ||, so the null check guards only the port and
                    // terminal tests.
                    return part == required || part != null && (part.port() || part == CompressionPart.TERMINAL);
                });
            }
            // Fixed cells check only the part, so the facing shown in the display is not enforced.
            return Plans.fixed(display, state -> CompressionStructure.part(state) == required);
        }, List.of(
                need("terminal", compression(CompressionPart.TERMINAL), 1, 1),
                need("input", compression(CompressionPart.ITEM_PORT), 1, Long.MAX_VALUE),
                need("output", compression(CompressionPart.ITEM_PORT).m_61124_(CompressionBlock.OUTPUT, true), 1, Long.MAX_VALUE),
                need("energy", compression(CompressionPart.ENERGY), 1, Long.MAX_VALUE)), state -> {
                    // Item ports count as "input" or "output" depending on
                    // CompressionStructure.output(state), which matches the two separate
                    // requirements.
                    CompressionPart part = CompressionStructure.part(state);
                    return role(part != null && part.itemPort()
                            ? (CompressionStructure.output(state) ? "output" : "input") : id(part));
                }, (level, origin, rotation) -> {
                    // The validator is anchored at the box's centre column (6,0,6), taken through
                    // m_7954_ with the rotation and added to the origin with m_121955_. readOnly()
                    // is applied before any step runs.
                    CompressionStructure v = new CompressionStructure(
                            origin.m_121955_(new BlockPos(6, 0, 6).m_7954_(rotation))).readOnly();
                    // done is the inverse of validating(), so the task finishes when the structure
                    // stops validating.
                    return Plans.task(b -> v.step(level, b), () -> !v.validating(), v::valid, () -> v.error);
                });
    }

    private static StructurePlan horizonPlan(CompoundTag params) {
        // A HorizonStructure is built at the core position, facing EAST, only to read its expected
        // list, which drives the whole cell map.
        HorizonStructure original = new HorizonStructure(new BlockPos(3, 1, 30),
                Plans.face(horizon(HorizonPart.CONTROL_CORE), Direction.EAST));
        // Indexes the expected entries by position for constant-time cell lookups.
        HashMap<BlockPos, HorizonStructure.Expected> expected = new HashMap<>();
        original.expected.forEach(e -> expected.put(e.pos(), e));
        BlockState casing = horizon(HorizonPart.CASING);
        BlockState reinforced = horizon(HorizonPart.REINFORCED_CASING);
        List<BlockState> choices = List.of(casing, reinforced,
                horizon(HorizonPart.TERMINAL), horizon(HorizonPart.ENERGY_PORT),
                horizon(HorizonPart.FLUID_PORT), horizon(HorizonPart.ITEM_PORT),
                horizon(HorizonPart.ITEM_PORT).m_61124_(HorizonBlock.OUTPUT, true));
        // Must equal the position passed to the structure above; the assembly rules and the
        // validation offset are both measured from it.
        BlockPos core = new BlockPos(3, 1, 30);
        // Five neighbours of the core get proposed interfaces, each faced in the direction its
        // Plans.face call names: terminal north, energy east, fluid south, input west, and the
        // output item port down.
        Map<BlockPos, BlockState> proposal = Map.of(
                core.m_122012_(), Plans.face(horizon(HorizonPart.TERMINAL), Direction.NORTH),
                core.m_122029_(), Plans.face(horizon(HorizonPart.ENERGY_PORT), Direction.EAST),
                core.m_122019_(), Plans.face(horizon(HorizonPart.FLUID_PORT), Direction.SOUTH),
                core.m_122024_(), Plans.face(horizon(HorizonPart.ITEM_PORT), Direction.WEST),
                core.m_7495_(), Plans.face(horizon(HorizonPart.ITEM_PORT)
                        .m_61124_(HorizonBlock.OUTPUT, true), Direction.DOWN));
        // The box is 7 x 62 x 60; cells the expected list does not cover are left free.
        return new Plans.Rect(new Vec3i(7, 62, 60), params, pos -> {
            HorizonStructure.Expected e = expected.get(pos);
            if (e == null) return Plans.optional();
            // Entries marked empty must be air.
            if (e.empty()) return Plans.air();
            // Assembly cells: the core itself is fixed, the cell at m_7494_ of the core is fixed
            // casing, usable faces (judged by offset from the core) take any casing, port or
            // terminal, and every other assembly cell takes either casing.
            if (e.assembly()) {
                if (pos.equals(core)) {
                    return Plans.fixed(Plans.face(horizon(HorizonPart.CONTROL_CORE), Direction.EAST));
                }
                if (pos.equals(core.m_7494_())) return Plans.fixed(casing);
                if (HorizonStructure.usableAssemblyFace(pos.m_121996_(core))) {
                    return Plans.flexible(proposal.getOrDefault(pos, casing), choices, state -> {
                        HorizonPart part = HorizonStructure.part(state);
                        return part == HorizonPart.CASING || part == HorizonPart.REINFORCED_CASING
                                || part != null && (part.port() || part == HorizonPart.TERMINAL);
                    });
                }
                return Plans.flexible(casing, List.of(casing, reinforced), state -> {
                    HorizonPart part = HorizonStructure.part(state);
                    return part == HorizonPart.CASING || part == HorizonPart.REINFORCED_CASING;
                });
            }
            // Non-assembly cells are fixed to their part. A projector gets its facing through
            // PROJECTOR_FACING; other parts go through Plans.face.
            BlockState state = horizon(e.part());
            if (e.facing() != null) {
                if (e.part() == HorizonPart.PROJECTOR) {
                    state = state.m_61124_(HorizonBlock.PROJECTOR_FACING, e.facing());
                } else {
                    state = Plans.face(state, e.facing());
                }
            }
            final BlockState display = state;
            // Only projectors have their facing checked; other fixed parts match on part alone.
            return Plans.fixed(display, actual -> HorizonStructure.part(actual) == e.part()
                    && (e.part() != HorizonPart.PROJECTOR
                    || actual.m_61143_(HorizonBlock.PROJECTOR_FACING) == e.facing()));
        }, List.of(
                need("terminal", horizon(HorizonPart.TERMINAL), 1, Long.MAX_VALUE),
                need("energy_port", horizon(HorizonPart.ENERGY_PORT), 1, Long.MAX_VALUE),
                need("fluid_port", horizon(HorizonPart.FLUID_PORT), 1, Long.MAX_VALUE),
                need("input", horizon(HorizonPart.ITEM_PORT), 1, Long.MAX_VALUE),
                need("output", horizon(HorizonPart.ITEM_PORT).m_61124_(HorizonBlock.OUTPUT, true), 1, Long.MAX_VALUE)), state -> {
                    // Item ports split into "output" and "input" by their OUTPUT property,
                    // matching the two item requirements.
                    HorizonPart p = HorizonStructure.part(state);
                    return role(p == HorizonPart.ITEM_PORT
                            ? (state.m_61143_(HorizonBlock.OUTPUT) ? "output" : "input") : id(p));
                }, (level, origin, rotation) -> {
                    // Rebuilds the structure at the origin plus the core offset taken through
                    // m_7954_, with the control core facing EAST turned by the same rotation.
                    HorizonStructure v = new HorizonStructure(origin.m_121955_(core.m_7954_(rotation)),
                            Plans.face(horizon(HorizonPart.CONTROL_CORE), rotation.m_55954_(Direction.EAST)));
                    return Plans.task(b -> v.step(level, b), () -> !v.validating(), v::valid, () -> v.error);
                });
    }

    private static StructurePlan inversionPlan(CompoundTag params) {
        // A 13x13x13 cube whose blueprint keys are x and z shifted by -6, so the blueprint's x and
        // z are 0 in the centre column.
        final Vec3i size = new Vec3i(13, 13, 13);
        Map<BlockPos, InversionStructure.Requirement> blueprint = InversionStructure.blueprint();
        List<BlockState> choices = List.of(
                inversion(InversionPart.CASING), inversion(InversionPart.GLASS),
                inversion(InversionPart.TERMINAL), inversion(InversionPart.STELLAR_PORT),
                inversion(InversionPart.DARKLIGHT_PORT), inversion(InversionPart.ENERGY_PORT),
                inversion(InversionPart.OUTPUT_PORT));
        Plans.Rect[] placeholder = new Plans.Rect[1];
        Plans.Rect result = new Plans.Rect(size, params, pos -> {
            // Example: grid cell (6,0,6) looks up blueprint key (0,0,0).
            BlockPos local = pos.m_7918_(-6, 0, -6);
            InversionStructure.Requirement e = blueprint.get(local);
            int faces = InversionStructure.shellFaces(local);
            // Cells on two or more shell faces are fixed casing; cells on exactly one face accept
            // casing, glass, terminal or any port.
            if (faces >= 2) return Plans.fixed(inversion(InversionPart.CASING));
            if (faces == 1) {
                // A face cell with no blueprint entry shows glass. An entry without its own facing
                // is turned to the shell normal at that cell.
                BlockState display = e == null ? inversion(InversionPart.GLASS)
                        : Plans.face(inversion(e.part()), e.facing() == null
                        ? InversionStructure.normal(local) : e.facing());
                return Plans.flexible(display, choices, state -> {
                    InversionPart part = InversionStructure.part(state);
                    return part != null && (part == InversionPart.CASING
                            || part == InversionPart.GLASS
                            || part == InversionPart.TERMINAL || part.port());
                });
            }
            // The tank interior must be empty, and that test comes before the conduit rule.
            if (InversionStructure.tankInterior(local)) return Plans.air();
            // Interior cells with no entry, or with a conduit entry, may be air or conduit. The
            // display shows conduit only where the blueprint puts one.
            if (e == null || e.part() == InversionPart.CONDUIT) {
                BlockState display = e == null ? Plans.AIR : inversion(InversionPart.CONDUIT);
                return Plans.optional(display, List.of(Plans.AIR, inversion(InversionPart.CONDUIT)),
                        state -> state.m_60795_() || InversionStructure.part(state) == InversionPart.CONDUIT);
            }
            // Remaining blueprint parts are fixed; a missing facing defaults to NORTH.
            return Plans.fixed(Plans.face(
                    inversion(e.part()), e.facing() == null ? Direction.NORTH : e.facing()));
        }, List.of(
                need("terminal", inversion(InversionPart.TERMINAL), 1, Long.MAX_VALUE),
                need("stellar_port", inversion(InversionPart.STELLAR_PORT), 1, Long.MAX_VALUE),
                need("darklight_port", inversion(InversionPart.DARKLIGHT_PORT), 1, Long.MAX_VALUE),
                need("energy_port", inversion(InversionPart.ENERGY_PORT), 1, Long.MAX_VALUE),
                need("output_port", inversion(InversionPart.OUTPUT_PORT), 1, Long.MAX_VALUE)),
                state -> role(id(InversionStructure.part(state))), (level, origin, rotation) -> Plans.located(
                        placeholder[0], level, origin, rotation,
                        state -> InversionStructure.part(state) == InversionPart.TERMINAL, (pos, terminal) -> {
                    // The validator's centre is grid cell (6,6,6) taken through m_7954_ and added
                    // to the origin, and it also gets the located terminal's position with SOUTH
                    // turned by the rotation. readOnly() is applied before stepping.
                    InversionStructure v = new InversionStructure(
                            origin.m_121955_(new BlockPos(6, 6, 6).m_7954_(rotation)),
                            pos, rotation.m_55954_(Direction.SOUTH)).readOnly();
                    return Plans.task(b -> v.step(level, b),
                            () -> !v.validating(), v::valid, () -> v.error);
                }));
        // Set before returning, because the located lambda reads placeholder[0] only when
        // validation is requested.
        placeholder[0] = result;
        return result;
    }

    private static StructurePlan plasmaPlan(CompoundTag params) {
        HashMap<BlockPos, PlasmaStructure.Requirement> byPos = new HashMap<>();
        // Blueprint rel positions are shifted by +15 on x and z into the 31 x 36 x 31 grid, so rel
        // (0,0,0) lands at grid (15,0,15).
        PlasmaStructure.blueprint().forEach(e -> byPos.put(e.rel().m_7918_(15, 0, 15), e));
        List<BlockState> choices = List.of(
                plasma(PlasmaPart.CONTAINMENT_CASING), plasma(PlasmaPart.TERMINAL),
                plasma(PlasmaPart.DARKLIGHT_PORT), plasma(PlasmaPart.STELLAR_PORT),
                plasma(PlasmaPart.ENERGY_PORT));
        HashMap<BlockPos, BlockState> proposal = new HashMap<>();
        // Only port-slot entries can take interchangeable parts.
        List<PlasmaStructure.Requirement> slots = PlasmaStructure.blueprint().stream()
                .filter(PlasmaStructure.Requirement::isPortSlot).toList();
        // At most the first four port slots get a proposal, using choices 1 to 4 in order:
        // terminal, darklight port, stellar port, energy port. With fewer slots the later parts
        // are simply not proposed.
        for (int i = 0; i < Math.min(4, slots.size()); i++) {
            proposal.put(slots.get(i).rel().m_7918_(15, 0, 15),
                    Plans.face(choices.get(i + 1), slots.get(i).facing()));
        }
        return new Plans.Rect(new Vec3i(31, 36, 31), params, pos -> {
            PlasmaStructure.Requirement e = byPos.get(pos);
            // Cells outside the blueprint are free.
            if (e == null) return Plans.optional();
            BlockState display = proposal.getOrDefault(pos, Plans.face(
                    plasma(e.part()), e.facing()));
            // Port slots and fixed cells share the same accepts test; only the display list
            // differs.
            return e.isPortSlot()
                    ? Plans.flexible(display, choices, state -> PlasmaStructure.accepts(e, state))
                    : Plans.fixed(display, state -> PlasmaStructure.accepts(e, state));
        }, List.of(need("terminal", plasma(PlasmaPart.TERMINAL), 1, Long.MAX_VALUE)), state -> {
            // Roles come from the first PlasmaPart whose block matches the state; a state of no
            // plasma block has no role.
            for (PlasmaPart part : PlasmaPart.values()) {
                if (state.m_60713_(PlasmaContent.block(part))) return role(id(part));
            }
            return List.of();
        }, (level, origin, rotation) -> {
            // The structure is anchored at grid (15,0,15) taken through m_7954_ and added to the
            // origin, and it is also given the raw origin.
            PlasmaStructure.Validation v = new PlasmaStructure(
                    origin.m_121955_(new BlockPos(15, 0, 15).m_7954_(rotation)), origin).validation();
            return Plans.task(b -> v.step(level, b), v::done, v::valid, v::message);
        });
    }

    /**
     * Builds a box of the given width, height and depth. The terminal is proposed on the z = 0
     * face, the interior is optional, and precomputed material totals are attached. family selects
     * the parts: 0 and 3 to 6 are refinery-like, 1 is the extractor, 2 is the matrix.
     */
    private static StructurePlan industrialPlan(CompoundTag params, int family) {
        final int w = params.m_128451_("width"), h = params.m_128451_("height"), d = params.m_128451_("depth");
        final int tier = params.m_128451_("tier");
        // throws when the volume overflows a long
        Math.multiplyExact(Math.multiplyExact((long) w, h), d);
        // Family codes 0 and 3 to 6 share the refinery rules and validator; codes 1 and 2 take
        // their own branches everywhere below.
        final boolean isRefineryLike = family == 0 || family >= 3;
        // Codes 1 and 2 also fall to REFINERY here, but the value is read only on the
        // refinery-like paths.
        final IndustrialFamily indFamily = switch (family) {
            case 3 -> IndustrialFamily.CRUSHER;
            case 4 -> IndustrialFamily.WIREMILL;
            case 5 -> IndustrialFamily.LATHE;
            case 6 -> IndustrialFamily.COMPRESSOR;
            default -> IndustrialFamily.REFINERY;
        };
        // The configured minimum may be above the fields' minimum of 5. The error key carries the
        // number, for example "minimum_dimension_7".
        final int minimum = isRefineryLike ? RefineryConfig.MIN.get()
                : family == 1 ? ExtractorConfig.MIN.get()
                : MatrixConfig.minDimension();
        if (w < minimum || h < minimum || d < minimum) {
            return invalid(params, "minimum_dimension_" + minimum);
        }
        final Vec3i size = new Vec3i(w, h, d);
        // Integer halves pick the centre cell on odd sizes and the upper of the two middle cells
        // on even ones; w = 5 gives x = 2.
        final int x = w / 2, y = h / 2;
        final BlockState shell = refinery(RefineryPart.CASING);
        final BlockState glass = refinery(RefineryPart.GLASS);
        final BlockState conduit = refinery(RefineryPart.CONDUIT);
        final BlockState terminal = isRefineryLike
                ? refinery(RefineryPart.TERMINAL, indFamily)
                : family == 1 ? extractor(ExtractorPart.TERMINAL)
                : matrix(MatrixPart.TERMINAL);
        // Core, chamber and, for the matrix, coil carry the chosen tier wherever the block has the
        // TIER property.
        final BlockState core = tier(isRefineryLike ? refinery(RefineryPart.CORE, indFamily)
                : family == 1 ? extractor(ExtractorPart.CORE)
                : matrix(MatrixPart.CORE), tier);
        final BlockState chamber = tier(isRefineryLike ? refinery(RefineryPart.CHAMBER, indFamily)
                : family == 1 ? extractor(ExtractorPart.CHAMBER)
                : matrix(MatrixPart.CELL), tier);
        // Proposed layout: the terminal at the centre of the z = 0 face, a conduit behind it at z
        // = 1, the core at z = 2, and a chamber beside the conduit at x - 1.
        final HashMap<BlockPos, BlockState> proposal = new HashMap<>();
        proposal.put(new BlockPos(x, y, 0), Plans.face(terminal, Direction.NORTH));
        proposal.put(new BlockPos(x, y, 1), conduit);
        proposal.put(new BlockPos(x, y, 2), core);
        proposal.put(new BlockPos(x - 1, y, 1), chamber);
        // Mutable copies, because the family branches below append ports and interior parts.
        final ArrayList<BlockState> shellChoices = new ArrayList<>(List.of(shell, glass, terminal));
        final ArrayList<BlockState> interiorChoices = new ArrayList<>(List.of(Plans.AIR, conduit, core, chamber));
        final ArrayList<StructurePlan.Requirement> requirements = new ArrayList<>();
        // Exactly one terminal and one core for every family.
        requirements.add(need("terminal", terminal, 1, 1));
        requirements.add(need("core", core, 1, 1));
        // The matrix proposes one port on the x = 0 face at z = 2 and a tiered coil beside the
        // conduit at x + 1.
        if (family == 2) {
            BlockState port = matrix(MatrixPart.PORT);
            shellChoices.add(port);
            proposal.put(new BlockPos(0, y, 2), Plans.face(port, Direction.WEST));
            BlockState coil = tier(matrix(MatrixPart.COIL), tier);
            interiorChoices.add(coil);
            proposal.put(new BlockPos(x + 1, y, 1), coil);
        } else {
            // Port modes 0 to 3 go to the x = 0, x = w - 1, y = 0 and y = h - 1 faces, all at z =
            // 2, each turned to its face normal. Only refinery-like families also require them, as
            // input, output, energy and stabilizer.
            for (int mode = 0; mode < 4; mode++) {
                BlockState port = ModBlocks.INDUSTRIAL_PORT.get().m_49966_()
                        .m_61124_(RefineryBlock.MODE, mode);
                shellChoices.add(port);
                BlockPos pos = switch (mode) {
                    case 0 -> new BlockPos(0, y, 2);
                    case 1 -> new BlockPos(w - 1, y, 2);
                    case 2 -> new BlockPos(x, 0, 2);
                    default -> new BlockPos(x, h - 1, 2);
                };
                proposal.put(pos, Plans.face(port, Plans.normal(pos, size)));
                if (isRefineryLike) {
                    String id = switch (mode) {
                        case 0 -> "input";
                        case 1 -> "output";
                        case 2 -> "energy";
                        default -> "stabilizer";
                    };
                    requirements.add(need(id, port, 1, Long.MAX_VALUE));
                }
            }
            // Material, distribution and regulation parts become interior choices for
            // refinery-like families and the extractor; only refinery-like families require one of
            // each.
            for (RefineryPart part : List.of(RefineryPart.MATERIAL, RefineryPart.DISTRIBUTION, RefineryPart.REGULATION)) {
                BlockState state = refinery(part);
                interiorChoices.add(state);
                if (isRefineryLike) requirements.add(need(id(part), state, 1, Long.MAX_VALUE));
            }
            // The three parts sit on the conduit's remaining sides at z = 1: material at x + 1,
            // distribution below, regulation above.
            proposal.put(new BlockPos(x + 1, y, 1), refinery(RefineryPart.MATERIAL));
            proposal.put(new BlockPos(x, y - 1, 1), refinery(RefineryPart.DISTRIBUTION));
            proposal.put(new BlockPos(x, y + 1, 1), refinery(RefineryPart.REGULATION));
            if (isRefineryLike) requirements.add(need("chamber", chamber, 1, Long.MAX_VALUE));
        }

        // Shell cells accept any non-internal part of the matching family: refinery parts must
        // also be compatible with the family, extractor and matrix parts need shell().
        final Predicate<BlockState> shellRule = state -> {
            if (isRefineryLike) {
                RefineryPart p = RefineryStructure.part(state);
                return p != null && !p.internal() && RefineryStructure.compatible(state, indFamily);
            }
            if (family == 1) {
                ExtractorPart p = ExtractorStructure.part(state);
                return p != null && p.shell();
            }
            MatrixPart p = MatrixStructure.part(state);
            return p != null && p.shell();
        };
        final Predicate<BlockState> interiorRule = state -> {
            // Air always passes, so interior cells may be left empty.
            if (state.m_60795_()) return true;
            if (isRefineryLike) {
                RefineryPart p = RefineryStructure.part(state);
                return p != null && p.internal() && RefineryStructure.compatible(state, indFamily);
            }
            if (family == 1) {
                ExtractorPart p = ExtractorStructure.part(state);
                return p != null && p.internal();
            }
            MatrixPart p = MatrixStructure.part(state);
            return p != null && p.interior();
        };
        final Function<BlockState, List<String>> roles = state -> isRefineryLike
                ? role(id(RefineryStructure.part(state)))
                : family == 1
                ? role(id(ExtractorStructure.part(state)))
                : role(id(MatrixStructure.part(state)));
        final Plans.Rect[] placeholder = new Plans.Rect[1];
        // Edges and corners are fixed casing, single-face cells flexible, interior cells optional;
        // unproposed cells show casing on the shell and air inside.
        Plans.Rect result = new Plans.Rect(size, params, pos -> {
            int f = Plans.faces(pos, size);
            if (f > 1) return Plans.fixed(shell);
            BlockState display = proposal.getOrDefault(pos, f > 0 ? shell : Plans.AIR);
            return f == 1 ? Plans.flexible(display, shellChoices, shellRule)
                    : Plans.optional(display, interiorChoices, interiorRule);
        }, requirements, roles, (level, origin, rotation) -> Plans.located(
                placeholder[0], level, origin, rotation, state -> state.m_60713_(terminal.m_60734_()), (pos, found) -> {
                    if (isRefineryLike) {
                        // The refinery and extractor validators report "unloaded" instead of their
                        // error when they stopped on unloaded chunks.
                        RefineryStructure v = new RefineryStructure(pos).readOnly();
                        return Plans.task(b -> v.advance(level, b), () -> v.complete, v::valid,
                                () -> v.unloaded ? "unloaded" : v.error);
                    }
                    if (family == 1) {
                        ExtractorStructure v = new ExtractorStructure(pos).readOnly();
                        return Plans.task(b -> v.advance(level, b), () -> v.complete, v::valid,
                                () -> v.unloaded ? "unloaded" : v.error);
                    }
                    // The matrix uses a separate Validator from beginValidation and its own
                    // finished, result and message accessors.
                    MatrixStructure.Validator v = (new MatrixStructure()).beginValidation(pos);
                    return Plans.task(b -> v.step(level, b), v::finished, v::validResult, v::resultMessage);
                }));
        // Set before the counts below and before returning, since the located lambda reads it only
        // on demand.
        placeholder[0] = result;

        // Counts the boundary cells of a w x h x d box. For 5x5x5: 2 * 75 - 4 * 15 + 8 = 98, which
        // is 125 minus the 27 interior cells.
        long shellCount = (long) 2 * ((long) w * h + (long) w * d + (long) h * d)
                - (long) 4 * ((long) w + h + d) + 8;
        // Counts cells on exactly one face. For 5x5x5 that is 2 * (9 + 9 + 9) = 54, leaving 98 -
        // 54 = 44 edge and corner cells.
        long flexible = (long) 2 * ((long) (w - 2) * (h - 2) + (long) (w - 2) * (d - 2)
                + (long) (h - 2) * (d - 2));
        // Starts with every boundary cell as casing, then moves each proposed boundary cell to its
        // own state. Interior proposals only add. Example 5x5x5 refinery: the terminal and four
        // ports leave 93 casing.
        LinkedHashMap<BlockState, Long> totals = new LinkedHashMap<>();
        totals.put(shell, shellCount);
        for (Map.Entry<BlockPos, BlockState> e : proposal.entrySet()) {
            if (Plans.faces(e.getKey(), size) > 0) totals.merge(shell, -1L, Long::sum);
            totals.merge(e.getValue(), 1L, Long::sum);
        }
        ArrayList<StructurePlan.Material> materials = new ArrayList<>();
        // Casing entries split into FIXED edges (shellCount - flexible) and a FLEXIBLE rest: 93
        // casing gives 44 fixed and 49 flexible. Other states are FLEXIBLE if their block appears
        // among the shell choices, otherwise OPTIONAL.
        for (Map.Entry<BlockState, Long> e : totals.entrySet()) {
            if (e.getValue() > 0) {
                long fixedCase = e.getKey().m_60713_(shell.m_60734_()) ? shellCount - flexible : 0;
                if (fixedCase > 0) materials.add(new StructurePlan.Material(e.getKey(), fixedCase, CellRule.Kind.FIXED));
                long rest = e.getValue() - fixedCase;
                if (rest > 0) materials.add(new StructurePlan.Material(e.getKey(), rest,
                        e.getKey().m_60713_(shell.m_60734_()) || shellChoices.stream().anyMatch(state -> state.m_60713_(e.getKey().m_60734_()))
                                ? CellRule.Kind.FLEXIBLE : CellRule.Kind.OPTIONAL));
            }
        }
        // Hands the precomputed materials and flexible-cell count to the plan.
        result.counts(materials, flexible);
        return result;
    }

    /**
     * Builds an odd-sized cube: a shell with four proposed interfaces, a core at the centre, and
     * fuel columns on a spaced grid with control rods above them. n = 3 has no fuel. The estimates
     * are added lazily by DelegatingEstimates.
     */
    private static StructurePlan novaPlan(CompoundTag params) {
        final int n = params.m_128451_("size");
        // Example: size 5 gives r = 2 and inner = 3.
        final int r = n / 2, inner = n - 2;
        // Both volumes use multiplyExact, so an overflowing size becomes "dimensions_overflow" in
        // create().
        long volume = Math.multiplyExact(Math.multiplyExact((long) n, n), n);
        long innerVolume = Math.multiplyExact(Math.multiplyExact((long) inner, inner), inner);
        final int spacing = params.m_128451_("fuel_spacing");
        final int ox = params.m_128451_("fuel_offset_x"), oz = params.m_128451_("fuel_offset_z");
        // An offset of spacing or more would only repeat a smaller offset's grid, so it is
        // rejected.
        if (ox >= spacing || oz >= spacing) return invalid(params, "fuel_offset_out_of_range");
        // Ceiling of (inner - offset) / spacing, the number of grid lines per axis. Example n = 5,
        // spacing 2, offset 0: (3 + 1) / 2 = 2, at x = 1 and 3.
        final long gridX = Math.max(0L, ((long) inner - ox + spacing - 1) / spacing);
        final long gridZ = Math.max(0L, ((long) inner - oz + spacing - 1) / spacing);
        // True when the centre column lies on the grid. Example n = 7, spacing 2: r - 1 = 2 is on
        // the grid; with gridX = 3 its rank is 1 * 3 + 1 = 4.
        final boolean centerSelected = r >= 1 + ox && r >= 1 + oz && (r - 1 - ox) % spacing == 0 && (r - 1 - oz) % spacing == 0;
        final long centerRank = centerSelected
                ? ((long) (r - 1 - oz) / spacing) * gridX + (r - 1 - ox) / spacing : -1;
        // The centre column is left out because it holds the core. Example n = 7, spacing 2: 3 * 3
        // - 1 = 8 usable columns.
        final long maximum = gridX * gridZ - (centerSelected ? 1 : 0);
        // Size 3 ignores fuel_columns and places no fuel.
        final int columns = n == 3 ? 0 : params.m_128451_("fuel_columns");
        if (n > 3 && columns > maximum) return invalid(params, "too_many_fuel_columns");
        // fuel columns are ranked row by row on the grid, skipping the center column
        final Predicate<BlockPos> fuel = pos -> {
            // A position is fuel only inside the interior x and z range and on the grid lines; y
            // is ignored, so a selected column runs the full interior height.
            if (pos.m_123341_() < 1 + ox || pos.m_123343_() < 1 + oz || pos.m_123341_() >= n - 1 || pos.m_123343_() >= n - 1
                    || (pos.m_123341_() - 1 - ox) % spacing != 0 || (pos.m_123343_() - 1 - oz) % spacing != 0) return false;
            // Ranks go row by row. Example n = 7, spacing 2: x = 5, z = 3 gives rank 1 * 3 + 2 =
            // 5, which becomes 4 after the centre skip, so it is fuel when columns >= 5.
            long rank = ((long) (pos.m_123343_() - 1 - oz) / spacing) * gridX + (pos.m_123341_() - 1 - ox) / spacing;
            if (rank == centerRank) return false; if (centerRank >= 0 && rank > centerRank) rank--;
            return rank < columns;
        };
        final Vec3i size = new Vec3i(n, n, n);
        final BlockState shell = ReactorExpansionContent.CHAMBER.get().m_49966_();
        final BlockState glass = ReactorExpansionContent.GLASS.get().m_49966_();
        final BlockState controller = ModBlocks.NOVA_REACTOR_CONTROLLER.get().m_49966_();
        final BlockState item = ModBlocks.NOVA_REACTOR_ITEM_PORT.get().m_49966_();
        final BlockState energy = ModBlocks.NOVA_REACTOR_ENERGY_PORT.get().m_49966_();
        final BlockState waste = ReactorExpansionContent.WASTE_PORT.get().m_49966_();
        final BlockState control = ModBlocks.NOVA_CONTROL_ROD.get().m_49966_();
        final BlockState rod = ModBlocks.NOVA_FUEL_ROD.get().m_49966_();
        final BlockState coolant = ModBlocks.NOVA_COOLANT_CHANNEL.get().m_49966_();
        final BlockState core = ModBlocks.NOVA_REACTOR_CORE.get().m_49966_();
        final List<BlockState> choices = List.of(shell, glass, controller, item, energy, waste);
        // Proposes the controller on the z = 0 face, item and energy ports on the x = 0 and x = n
        // - 1 faces, and the waste port on the y = 0 face, each at the centre of its face.
        final Map<BlockPos, BlockState> interfaces = Map.of(
                new BlockPos(r, r, 0), Plans.face(controller, Direction.NORTH),
                new BlockPos(0, r, r), Plans.face(item, Direction.WEST),
                new BlockPos(n - 1, r, r), Plans.face(energy, Direction.EAST),
                new BlockPos(r, 0, r), Plans.face(waste, Direction.DOWN));
        final Plans.Rect[] placeholder = new Plans.Rect[1];
        Plans.Rect result = new Plans.Rect(size, params, pos -> {
            int f = Plans.faces(pos, size);
            // Edges and corners are fixed chamber casing.
            if (f > 1) return Plans.fixed(shell);
            if (f == 1) {
                // Top-face cells above a fuel column are fixed control rods, which takes them out
                // of the flexible shell count.
                if (n > 3 && pos.m_123342_() == n - 1 && fuel.test(pos)) return Plans.fixed(control);
                BlockState display = interfaces.getOrDefault(pos, shell);
                // Any other face cell accepts any of the six blocks, compared by block only.
                return Plans.flexible(display, choices, state -> choices.stream().anyMatch(choice -> state.m_60713_(choice.m_60734_())));
            }
            // The centre cell is always the core, even when it lies on the fuel grid.
            if (pos.m_123341_() == r && pos.m_123342_() == r && pos.m_123343_() == r) return Plans.fixed(core);
            if (n == 3) return Plans.fixed(core);
            // Interior cells are fuel rods in selected columns and coolant channels elsewhere.
            return Plans.fixed(fuel.test(pos) ? rod : coolant);
        }, List.of(need("controller", controller, 1, 1)), state -> state.m_60713_(controller.m_60734_()) ? role("controller") : List.of(),
                (level, origin, rotation) -> Plans.located(placeholder[0], level, origin, rotation,
                        state -> state.m_60713_(controller.m_60734_()), (pos, state) -> {
                            // Uses the controller's f_61374_ property when present and falls back
                            // to NORTH.
                            Direction facing = state.m_61138_(BlockStateProperties.f_61374_)
                                    ? state.m_61143_(BlockStateProperties.f_61374_) : Direction.NORTH;
                            // Budgets the audit from the viewer's cache size at one unit per 128
                            // bytes, with a minimum of 1.
                            NovaReactorStructure.Validation v = new NovaReactorStructure.Validation(
                                    level, pos, facing, false, false).auditOnly(
                                    Math.max(1, ViewerConfig.CACHE_BYTES.get() / 128));
                            // Validity means the audit produced a result; the status string is the
                            // message.
                            return Plans.task(v::advance, () -> v.done, () -> v.result != null, () -> v.status);
                        }));
        placeholder[0] = result;

        // Example n = 5: 125 - 27 = 98 shell cells.
        long shellCount = volume - innerVolume;
        // Single-face cells minus the top-face control rod cells. Example n = 5 with 3 columns: 54
        // - 3 = 51.
        long flexible = 6L * inner * inner - (n > 3 ? columns : 0);
        // Edge and corner cells: for n = 5, 98 - 54 = 44.
        long fixed = shellCount - 6L * inner * inner;
        ArrayList<StructurePlan.Material> materials = new ArrayList<>();
        materials.add(new StructurePlan.Material(shell, fixed, CellRule.Kind.FIXED));
        // The four interface cells come out of the flexible casing count and are listed below one
        // each; n = 5 with 3 columns leaves 47 casing.
        materials.add(new StructurePlan.Material(shell, flexible - interfaces.size(), CellRule.Kind.FLEXIBLE));
        interfaces.values().forEach(state -> materials.add(new StructurePlan.Material(state, 1, CellRule.Kind.FLEXIBLE)));
        materials.add(new StructurePlan.Material(core, 1, CellRule.Kind.FIXED));
        if (n > 3) {
            // Each column contributes one control rod and inner fuel rods; coolant fills the
            // interior except the core and the rods. Example n = 5, 3 columns: 9 rods and 27 - 1 -
            // 9 = 17 coolant.
            materials.add(new StructurePlan.Material(control, columns, CellRule.Kind.FIXED));
            materials.add(new StructurePlan.Material(rod, (long) columns * inner, CellRule.Kind.FIXED));
            materials.add(new StructurePlan.Material(coolant, innerVolume - 1 - (long) columns * inner, CellRule.Kind.FIXED));
        }
        result.counts(materials, flexible);
        // The estimates run only when the viewer first asks for them, because the layout step
        // below scales with the reactor size.
        return new DelegatingEstimates(result, () -> {
            LinkedHashMap<String, Double> values = new LinkedHashMap<>();
            int units = NovaReactorStructure.capacityUnits(n);
            // Storage is 10,000,000,000 FE scaled by the capacity units through
            // NovaReactorScale.multiply.
            values.put("storage_fe", (double) NovaReactorScale.multiply(10_000_000_000L, units));
            values.put("fuel_rods", (double) columns * inner);
            values.put("control_rods", (double) columns);
            values.put("coolant_channels", n == 3 ? 1.0 : (double) (innerVolume - 1 - (long) columns * inner));
            // Each column supports max(1, inner / 11) units. Example n = 5, 3 columns: 3.0 units,
            // so peak generation is 48,000,000 FE before saturate.
            double supported = n == 3 ? 1.0 : (double) columns * Math.max(1.0, inner / 11.0);
            values.put("supported_units", supported);
            values.put("peak_generation_fe", (double) NovaReactorScale.saturate(16_000_000.0 * supported));
            // The cooling layout runs only for sizes 5 to 129. Larger sizes, and size 3, leave out
            // effective_cooling and thermal_mass.
            if (n <= 129 && n > 3) {
                final HashMap<BlockPos, Integer> map = new HashMap<>();
                final ArrayList<BlockPos> controls = new ArrayList<>();
                final BlockPos center = new BlockPos(r, r, r);
                // Walks the grid in the same row order as the rank and keeps positions the fuel
                // predicate accepts. Each column maps to inner rods, and its control position is
                // taken with m_6630_(r) from the middle layer.
                for (int z = 1 + oz; z < n - 1; z += spacing) {
                    for (int x = 1 + ox; x < n - 1; x += spacing) {
                        final BlockPos p = new BlockPos(x, r, z);
                        if (fuel.test(p)) {
                            map.put(p, inner); controls.add(p.m_6630_(r));
                        }
                    }
                }
                // A null layout leaves the two cooling values out of the map.
                NovaReactorLayout layout = NovaReactorLayout.filledCounts(n, units, center, map,
                        (int) (innerVolume - 1 - (long) columns * inner), controls);
                if (layout != null) {
                    values.put("effective_cooling", layout.effectiveCooling);
                    values.put("thermal_mass", layout.thermalMass);
                }
            }
            return values;
        });
    }

    /**
     * Forwards every plan method to the delegate and adds estimates that are computed on the first
     * call and then reused.
     */
    private static final class DelegatingEstimates implements StructurePlan {
        private final StructurePlan delegate;
        private final Supplier<Map<String, Double>> calculate;
        /**
         * Null until the first estimates() call, then holds the Map.copyOf result.
         */
        private Map<String, Double> estimates;

        DelegatingEstimates(StructurePlan delegate, Supplier<Map<String, Double>> calculate) {
            this.delegate = delegate;
            this.calculate = calculate;
        }

        @Override public Vec3i size() { return delegate.size(); }
        @Override public CompoundTag parameters() { return delegate.parameters(); }
        @Override public long cellCount() { return delegate.cellCount(); }
        @Override public Cell cell(long index) { return delegate.cell(index); }
        @Override public List<Requirement> requirements() { return delegate.requirements(); }
        @Override public List<String> roles(BlockState state) { return delegate.roles(state); }
        @Override public List<Material> materials() { return delegate.materials(); }
        @Override public long flexibleCount() { return delegate.flexibleCount(); }
        @Override public Validation validation(Level level, BlockPos origin, Rotation rotation) {
            return delegate.validation(level, origin, rotation);
        }
        @Override public String error() { return delegate.error(); }
        @Override public Map<String, Double> estimates() {
            // Map.copyOf yields an unmodifiable map, so callers cannot change the cached
            // estimates.
            if (estimates == null) estimates = Map.copyOf(calculate.get());
            return estimates;
        }
    }

    /**
     * A 3-wide, 13-long layout: a 3x3x3 chamber at z 5 to 7 around the core at (1,1,6), cable runs
     * at z 3 to 4 and 8 to 9, and two towers at z 0 to 2 (waste) and z 10 to 12 (dust). The grid
     * is as tall as the taller tower.
     */
    private static StructurePlan reprocessorPlan(CompoundTag params) {
        int wasteHeight = params.m_128451_("waste_height"), dustHeight = params.m_128451_("dust_height");
        int height = Math.max(wasteHeight, dustHeight);
        final Vec3i size = new Vec3i(3, height, 13);
        final BlockState shell = reprocessor(ReprocessorPart.CASING);
        final BlockState terminal = reprocessor(ReprocessorPart.TERMINAL);
        final BlockState energy = reprocessor(ReprocessorPart.ENERGY_PORT);
        final BlockState fluid = reprocessor(ReprocessorPart.FLUID_PORT);
        final BlockState item = reprocessor(ReprocessorPart.ITEM_PORT);
        final BlockState core = reprocessor(ReprocessorPart.CORE);
        final BlockState cap = reprocessor(ReprocessorPart.CAP);
        BlockState fluidCable = FluidCableContent.block(FluidCableTier.BASIC).get().m_49966_();
        BlockState itemCable = ModBlocks.BASIC_TRANSPORTER_CABLE.get().m_49966_();
        // The proposed cables get INPUT_OUTPUT connections on NORTH and SOUTH, the two sides along
        // the run.
        fluidCable = fluidCable.m_61124_(FluidCableBlock.property(Direction.NORTH), ConnectionType.INPUT_OUTPUT)
                .m_61124_(FluidCableBlock.property(Direction.SOUTH), ConnectionType.INPUT_OUTPUT);
        itemCable = itemCable.m_61124_(BasicTransporterCableBlock.NORTH, ConnectionType.INPUT_OUTPUT)
                .m_61124_(BasicTransporterCableBlock.SOUTH, ConnectionType.INPUT_OUTPUT);
        final BlockState proposedFluidCable = fluidCable, proposedItemCable = itemCable;
        Plans.Rect result = new Plans.Rect(size, params, pos -> {
            int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
            // Inside the chamber block, cells at Manhattan distance 0 from (1,1,6) are the core,
            // distance 2 and beyond are casing, and distance 1 cells are the six neighbours.
            if (z >= 5 && z <= 7 && y <= 2) {
                int distance = Math.abs(x - 1) + Math.abs(y - 1) + Math.abs(z - 6);
                if (distance == 0) return Plans.fixed(core);
                if (distance != 1) return Plans.fixed(shell);
                // The z-side neighbours are fixed: the fluid port toward the waste cables and the
                // item port toward the item cables.
                if (z == 5) return Plans.fixed(Plans.face(fluid, Direction.NORTH));
                if (z == 7) return Plans.fixed(Plans.face(item, Direction.SOUTH));
                // The four remaining neighbours (x = 0, x = 2, y = 0, y = 2) are flexible. The
                // sides propose the terminal and the energy port; top and bottom propose casing.
                BlockState display = x == 0 ? Plans.face(terminal, Direction.WEST)
                        : x == 2 ? Plans.face(energy, Direction.EAST) : shell;
                return Plans.flexible(display, List.of(shell, terminal, energy), state -> {
                    ReprocessorPart p = ReprocessorStructure.part(state);
                    return p == ReprocessorPart.CASING || p == ReprocessorPart.TERMINAL
                            || p == ReprocessorPart.ENERGY_PORT;
                });
            }
            if (y == 1 && x == 1 && (z == 3 || z == 4)) {
                // Any FluidCableBlock is accepted, whatever its connections.
                return Plans.fixed(proposedFluidCable, state -> state.m_60734_() instanceof FluidCableBlock);
            }
            if (y == 1 && x == 1 && (z == 8 || z == 9)) {
                // Any of the listed transporter cable tiers is accepted.
                return Plans.fixed(proposedItemCable, MultiblockCatalog::transporter);
            }
            boolean waste = z <= 2, dust = z >= 10;
            // Cells between the chamber, cables and towers are free.
            if (!waste && !dust) return Plans.optional();
            // Each tower uses its own height, so cells above the shorter tower are free.
            int towerHeight = waste ? wasteHeight : dustHeight;
            int centerZ = waste ? 1 : 11;
            if (y >= towerHeight) return Plans.optional();
            int dx = x - 1, dz = z - centerZ;
            // The top layer of a tower holds only the cap at the centre column, with air around
            // it.
            if (y == towerHeight - 1) return dx == 0 && dz == 0 ? Plans.fixed(cap) : Plans.air();
            // Below the cap the centre column is hollow.
            if (dx == 0 && dz == 0) return Plans.air();
            boolean side = Math.abs(dx) + Math.abs(dz) == 1;
            BlockState port = waste ? fluid : item;
            // The tower cell facing the cable run at y = 1 is a fixed port turned toward the
            // chamber.
            boolean link = y == 1 && x == 1 && z == (waste ? 2 : 10);
            if (link) return Plans.fixed(Plans.face(port, waste ? Direction.SOUTH : Direction.NORTH));
            // The four side cells of each layer from y = 1 to towerHeight - 3 may be casing or the
            // tower's port; the outer side at y = 1 proposes the port.
            if (side && y > 0 && y < towerHeight - 2) {
                BlockState display = y == 1 && x == 1 && z == (waste ? 0 : 12) ? port : shell;
                return Plans.flexible(display, List.of(shell, port),
                        state -> state.m_60713_(shell.m_60734_()) || state.m_60713_(port.m_60734_()));
            }
            return Plans.fixed(shell);
        }, List.of(
                need("terminal", terminal, 1, 1),
                need("energy_port", energy, 1, Long.MAX_VALUE)),
                state -> role(id(ReprocessorStructure.part(state))), (level, origin, rotation) -> {
                    ReprocessorStructure v = new ReprocessorStructure(level,
                            origin.m_121955_(new BlockPos(1, 1, 6).m_7954_(rotation)));
                    return Plans.task(b -> v.step(level, b), v::done, v::valid, () -> v.error);
                });

        // Example waste and dust heights of 5: sum 10, so 68 fixed casing and 14 flexible casing.
        long sum = (long) wasteHeight + dustHeight;
        ArrayList<StructurePlan.Material> materials = new ArrayList<>();
        materials.add(new StructurePlan.Material(shell, 4 * sum + 28, CellRule.Kind.FIXED));
        materials.add(new StructurePlan.Material(shell, 4 * sum - 26, CellRule.Kind.FLEXIBLE));
        for (BlockState state : List.of(core, terminal, energy)) {
            materials.add(new StructurePlan.Material(state, 1,
                    state == core ? CellRule.Kind.FIXED : CellRule.Kind.FLEXIBLE));
        }
        materials.add(new StructurePlan.Material(cap, 2, CellRule.Kind.FIXED));
        materials.add(new StructurePlan.Material(fluid, 2, CellRule.Kind.FIXED));
        materials.add(new StructurePlan.Material(item, 2, CellRule.Kind.FIXED));
        materials.add(new StructurePlan.Material(fluid, 1, CellRule.Kind.FLEXIBLE));
        materials.add(new StructurePlan.Material(item, 1, CellRule.Kind.FLEXIBLE));
        materials.add(new StructurePlan.Material(fluidCable, 2, CellRule.Kind.FIXED));
        materials.add(new StructurePlan.Material(itemCable, 2, CellRule.Kind.FIXED));
        // Four flexible chamber neighbours, plus four side cells per tower layer from 1 to height
        // - 3, minus the two fixed link cells. Example sum 10: 4 + 16 - 2 = 18.
        long flexible = 4L + 4L * (sum - 6L) - 2L;
        result.counts(materials, flexible);
        return result;
    }

    /**
     * Accepts any of the six transporter cable tiers.
     */
    private static boolean transporter(BlockState state) {
        return List.of(ModBlocks.BASIC_TRANSPORTER_CABLE, ModBlocks.VOID_TRANSPORTER_CABLE,
                ModBlocks.DARKLIGHT_TRANSPORTER_CABLE, ModBlocks.NOVA_TRANSPORTER_CABLE,
                ModBlocks.ZENITH_TRANSPORTER_CABLE, ModBlocks.CHAOS_TRANSPORTER_CABLE)
                .stream().anyMatch(object -> state.m_60713_(object.get()));
    }

    /**
     * Builds the grid straight from the template. Interface slots are flexible and every other
     * template block fixed; listed air cells must stay empty and all other cells are free.
     */
    private static StructurePlan zenithAcceleratorPlan(CompoundTag params) {
        final ZenithStructure.Template tmpl = ZenithStructure.TEMPLATE;
        final Vec3i size = new Vec3i(tmpl.width(), tmpl.height(), tmpl.length());
        final HashMap<BlockPos, ZenithStructure.BlockEntry> byPos = new HashMap<>();
        final EnumMap<ZenithPart, Long> fixedCounts = new EnumMap<>(ZenithPart.class);
        final EnumMap<ZenithPart, Long> flexibleCounts = new EnumMap<>(ZenithPart.class);
        long flexible = 0;
        final long[] solid = new long[tmpl.blocks().size()];
        int idx = 0;
        for (ZenithStructure.BlockEntry entry : tmpl.blocks()) {
            BlockPos local = new BlockPos(entry.x(), entry.y(), entry.z());
            byPos.put(local, entry);
            boolean slot = ZenithStructure.isInterfaceSlot(entry.x(), entry.y(), entry.z());
            (slot ? flexibleCounts : fixedCounts).merge(entry.part(), 1L, Long::sum);
            if (slot) flexible++;
            // Linear index with x fastest, then z, then y. Example width 10, length 20: (1, y=2,
            // z=3) gives 1 + 10 * (3 + 20 * 2) = 431.
            solid[idx++] = entry.x() + (long) size.m_123341_() * (entry.z() + (long) size.m_123343_() * entry.y());
        }
        final HashSet<BlockPos> reqAir = new HashSet<>();
        for (ZenithStructure.AirEntry entry : tmpl.requiredAir()) {
            reqAir.add(new BlockPos(entry.x(), entry.y(), entry.z()));
        }
        // Interface slots offer casing, containment coil, terminal, fuel injector and energy port;
        // ZenithStructure.accepts decides what each slot takes.
        List<BlockState> options = List.of(ZenithPart.CASING, ZenithPart.CONTAINMENT_COIL, ZenithPart.TERMINAL,
                        ZenithPart.FUEL_INJECTOR, ZenithPart.ENERGY_PORT)
                .stream()
                .map(part -> ZenithContent.block(part).m_49966_())
                .toList();
        // At least four energy ports are required, with exactly one terminal and one core.
        List<StructurePlan.Requirement> reqs = List.of(
                need("terminal", ZenithContent.block(ZenithPart.TERMINAL).m_49966_(), 1, 1),
                need("core", ZenithContent.block(ZenithPart.REACTION_CORE).m_49966_(), 1, 1),
                need("fuel_injector", ZenithContent.block(ZenithPart.FUEL_INJECTOR).m_49966_(), 1, Long.MAX_VALUE),
                need("energy_port", ZenithContent.block(ZenithPart.ENERGY_PORT).m_49966_(), 4, Long.MAX_VALUE));
        final Plans.Rect[] holder = new Plans.Rect[1];
        Plans.Rect result = new Plans.Rect(size, params, local -> {
            ZenithStructure.BlockEntry entry = byPos.get(local);
            if (entry != null) {
                BlockState state = ZenithContent.block(entry.part()).m_49966_();
                return ZenithStructure.isInterfaceSlot(entry.x(), entry.y(), entry.z())
                        ? Plans.flexible(state, options, actual -> ZenithStructure.accepts(entry, actual))
                        : Plans.fixed(state, actual -> ZenithStructure.accepts(entry, actual));
            }
            return reqAir.contains(local) ? Plans.air() : Plans.optional();
        }, reqs, state -> role(id(ZenithStructure.partOf(state))),
                (l, origin, rotation) -> Plans.located(holder[0], l, origin, rotation,
                        state -> ZenithStructure.partOf(state) == ZenithPart.TERMINAL,
                        (pos, terminal) -> {
                            // Validation starts from the located terminal and is given the build
                            // rotation.
                            ZenithStructure v = new ZenithStructure(l, pos, rotation);
                            return Plans.task(b -> v.stepValidation(l, b), () -> !v.isValidating(),
                                    v::isValid, v::getDiagnosticCode);
                        }));
        // Set before the counts and before returning, since the located lambda reads holder[0]
        // only on demand.
        holder[0] = result;
        ArrayList<StructurePlan.Material> materials = new ArrayList<>();
        fixedCounts.forEach((part, count) -> materials.add(new StructurePlan.Material(
                ZenithContent.block(part).m_49966_(), count, CellRule.Kind.FIXED)));
        flexibleCounts.forEach((part, count) -> materials.add(new StructurePlan.Material(
                ZenithContent.block(part).m_49966_(), count, CellRule.Kind.FLEXIBLE)));
        result.counts(materials, flexible);
        result.solidIndices(solid);
        return result;
    }

    /**
     * Template-driven like the accelerator. Output port slots are flexible between energy housing
     * and energy port, and the blocks proposed come from DevourerStructure.proposedPart.
     */
    private static StructurePlan realityDevourerPlan(CompoundTag params) {
        final DevourerStructure.Template tmpl = DevourerStructure.TEMPLATE;
        final Vec3i size = new Vec3i(tmpl.width(), tmpl.height(), tmpl.length());
        final HashMap<BlockPos, DevourerStructure.BlockEntry> byPos = new HashMap<>();
        final EnumMap<DevourerPart, Long> fixedCounts = new EnumMap<>(DevourerPart.class);
        final EnumMap<DevourerPart, Long> flexibleCounts = new EnumMap<>(DevourerPart.class);
        long flexible = 0;
        final long[] solid = new long[tmpl.blocks().size()];
        int idx = 0;
        for (DevourerStructure.BlockEntry entry : tmpl.blocks()) {
            BlockPos local = new BlockPos(entry.x(), entry.y(), entry.z());
            byPos.put(local, entry);
            DevourerPart proposed = DevourerStructure.proposedPart(entry);
            boolean slot = DevourerStructure.isOutputPortSlot(local);
            (slot ? flexibleCounts : fixedCounts).merge(proposed, 1L, Long::sum);
            if (slot) flexible++;
            // Same x-fastest, then z, then y index as the accelerator.
            solid[idx++] = entry.x() + (long) size.m_123341_() * (entry.z() + (long) size.m_123343_() * entry.y());
        }
        final HashSet<BlockPos> reqAir = new HashSet<>();
        for (DevourerStructure.AirEntry entry : tmpl.requiredAir()) {
            reqAir.add(new BlockPos(entry.x(), entry.y(), entry.z()));
        }
        List<BlockState> options = List.of(DevourerPart.ENERGY_HOUSING, DevourerPart.ENERGY_PORT)
                .stream()
                .map(part -> DevourerContent.block(part).m_49966_())
                .toList();
        // Requires exactly one terminal and one intake, and at least one energy port.
        List<StructurePlan.Requirement> reqs = List.of(
                need("terminal", DevourerContent.block(DevourerPart.TERMINAL).m_49966_(), 1, 1),
                need("intake_port", DevourerContent.block(DevourerPart.INTAKE).m_49966_(), 1, 1),
                need("energy_port", DevourerContent.block(DevourerPart.ENERGY_PORT).m_49966_(), 1, Long.MAX_VALUE));
        Plans.Rect result = new Plans.Rect(size, params, local -> {
            DevourerStructure.BlockEntry entry = byPos.get(local);
            if (entry != null) {
                BlockState state = DevourerContent.block(DevourerStructure.proposedPart(entry)).m_49966_();
                // The terminal faces south, which DevourerStructure.detectRotation reads as
                // unrotated, so the build's rotation turns it with the rest of the structure.
                if (DevourerStructure.proposedPart(entry) == DevourerPart.TERMINAL) state = Plans.face(state, Direction.SOUTH);
                return DevourerStructure.isOutputPortSlot(local)
                        ? Plans.flexible(state, options, actual -> DevourerStructure.accepts(entry, actual))
                        : Plans.fixed(state, actual -> DevourerStructure.accepts(entry, actual));
            }
            return reqAir.contains(local) ? Plans.air() : Plans.optional();
        }, reqs, state -> role(id(DevourerStructure.partOf(state))),
                (l, origin, rotation) -> {
                    // The terminal is not searched for. Its template coordinates are taken through
                    // m_7954_ with the build rotation and added to the origin.
                    BlockPos offset = new BlockPos(tmpl.terminalX(), tmpl.terminalY(), tmpl.terminalZ())
                            .m_7954_(rotation);
                    DevourerStructure v = new DevourerStructure(l, origin.m_121955_(offset), rotation);
                    return Plans.task(b -> v.stepValidation(l, b), () -> !v.isValidating(),
                            v::isValid, v::getDiagnosticCode);
                });
        ArrayList<StructurePlan.Material> materials = new ArrayList<>();
        fixedCounts.forEach((p, c) -> materials.add(new StructurePlan.Material(
                DevourerContent.block(p).m_49966_(), c, CellRule.Kind.FIXED)));
        flexibleCounts.forEach((p, c) -> materials.add(new StructurePlan.Material(
                DevourerContent.block(p).m_49966_(), c, CellRule.Kind.FLEXIBLE)));
        result.counts(materials, flexible);
        result.solidIndices(solid);
        return result;
    }

    /**
     * Every template block is fixed, so the flexible count is 0. Requirements allow three or four
     * energy ports and exactly one of each other interface.
     */
    private static StructurePlan chaosForgePlan(CompoundTag params) {
        final ForgeStructure.Template template = ForgeStructure.TEMPLATE;
        final Vec3i size = new Vec3i(template.width(), template.height(), template.length());
        final HashMap<BlockPos, ForgeStructure.BlockEntry> byPos = new HashMap<>();
        final EnumMap<ForgePart, Long> counts = new EnumMap<>(ForgePart.class);
        final long[] solid = new long[template.blocks().size()];
        int cursor = 0;
        for (ForgeStructure.BlockEntry entry : template.blocks()) {
            byPos.put(entry.local(), entry);
            counts.merge(entry.part(), 1L, Long::sum);
            // Same x-fastest, then z, then y index as the other template plans.
            solid[cursor++] = entry.x() + (long) size.m_123341_()
                    * (entry.z() + (long) size.m_123343_() * entry.y());
        }
        final List<StructurePlan.Requirement> requirements = List.of(
                need("terminal", ForgeContent.block(ForgePart.TERMINAL).m_49966_(), 1, 1),
                need("core", ForgeContent.block(ForgePart.CORE).m_49966_(), 1, 1),
                need("energy_port", ForgeContent.block(ForgePart.ENERGY_PORT).m_49966_(), 3, 4),
                need("item_input", ForgeContent.block(ForgePart.ITEM_INPUT).m_49966_(), 1, 1),
                need("item_output", ForgeContent.block(ForgePart.ITEM_OUTPUT).m_49966_(), 1, 1));
        Plans.Rect result = new Plans.Rect(size, params, local -> {
            ForgeStructure.BlockEntry entry = byPos.get(local);
            return entry == null
                    ? Plans.optional()
                    : Plans.fixed(ForgeStructure.proposedState(entry), actual -> ForgeStructure.accepts(entry, actual));
        }, requirements, state -> role(id(ForgeStructure.partOf(state))),
                (level, origin, rotation) -> {
                    // Anchors validation at the template terminal taken through m_7954_ with the
                    // rotation; no block search is done.
                    BlockPos terminal = origin.m_121955_(template.terminal().m_7954_(rotation));
                    ForgeStructure validation = new ForgeStructure(level, terminal, rotation);
                    // An UNLOADED status reports "unloaded"; otherwise the forge's own message key
                    // is shown.
                    return Plans.task(validation::step, validation::done, validation::valid,
                            () -> validation.status() == ForgeStructure.Status.UNLOADED
                                    ? "unloaded" : validation.messageKey());
                });
        result.counts(counts.entrySet().stream()
                .map(entry -> new StructurePlan.Material(
                        ForgeContent.block(entry.getKey()).m_49966_(),
                        entry.getValue(), CellRule.Kind.FIXED))
                .toList(), 0);
        result.solidIndices(solid);
        return result;
    }

    /**
     * A 5x5 upright frame one block deep, with the terminal at the bottom centre. Frame cells are
     * fixed, and the rest may be air or portal.
     */
    private static StructurePlan gatewayPlan(CompoundTag params) {
        final BlockState terminal = Plans.face(ModBlocks.GATEWAY_TERMINAL.get().m_49966_(), Direction.NORTH);
        final BlockState frame = ModBlocks.GATEWAY_FRAME.get().m_49966_();
        final BlockState portal = ModBlocks.GATEWAY_PORTAL.get().m_49966_();
        return new Plans.Rect(new Vec3i(5, 5, 1), params, pos -> {
            // x is shifted so 0 is the centre column: grid x = 2 is the terminal's column.
            int x = pos.m_123341_() - 2, y = pos.m_123342_();
            if (x == 0 && y == 0) return Plans.fixed(terminal);
            if (GatewayStructure.frame(x, y)) return Plans.fixed(frame);
            // Non-frame cells default to air; GatewayStructure.accepts decides per position.
            return Plans.optional(Plans.AIR, List.of(Plans.AIR, portal), state -> GatewayStructure.accepts(x, y, state));
        }, List.of(), state -> List.of(), (level, origin, rotation) -> new StructurePlan.Validation() {
            // Starts not done and invalid, with message "validating" until the first step.
            boolean done, valid;
            String message = "validating";
            // Finishes in a single step whatever the budget. It first checks m_46805_ at all 25
            // cells, and any failure ends with "unloaded" before the gateway is validated.
            @Override public void step(int budget) {
                if (done) return;
                for (int x = 0; x < 5; x++) for (int y = 0; y < 5; y++) {
                    if (!level.m_46805_(origin.m_121955_(new BlockPos(x, y, 0).m_7954_(rotation)))) {
                        done = true; message = "unloaded"; return;
                    }
                }
                // The terminal is at grid (2,0,0) taken through m_7954_, and the expected facing
                // is NORTH turned by the rotation.
                valid = GatewayStructure.validate(level, origin.m_121955_(new BlockPos(2, 0, 0).m_7954_(rotation)), rotation.m_55954_(Direction.NORTH));
                done = true; message = valid ? "ready" : "frame";
            }
            @Override public boolean done() { return done; }
            @Override public boolean valid() { return valid; }
            @Override public String message() { return message; }
        });
    }

}
