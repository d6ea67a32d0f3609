/*
 * Game tests for the Chaos Forge multiblock, all in one shared batch. Most tests take a fresh
 * distant site from terminal(), place the template with build() and drive the incremental
 * validator through validate() in bounded slices. Every placed cell and forced chunk is recorded
 * per level in CELLS and TICKETS, and the after-batch hook clears those cells to air and releases
 * those chunks. One test checks the template and the shipped schematic without touching the world.
 */
package net.soltatra.chaosmod.chaosforge;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.MultiblockDefinition;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ForgeStructureGameTests {
    /**
     * Every test and the teardown hook name this batch, so releaseGeometryFixtures runs after all
     * of them.
     */
    private static final String BATCH = "chaos_forge_structure";
    // Weak world keys avoid retaining every world, while the shared batch teardown
    // releases cell and ticket state deterministically even if a temporary world is
    // discarded before garbage collection can observe it.
    private static final Map<ServerLevel, Set<BlockPos>> CELLS = new WeakHashMap<>();
    /**
     * Chunk coordinates packed into one long by ChunkPos and unpacked again in teardown to release
     * each forced chunk.
     */
    private static final Map<ServerLevel, Set<Long>> TICKETS = new WeakHashMap<>();
    /**
     * Count of sites handed out by terminal(); nothing resets it, so sites stay distinct for the
     * whole run.
     */
    private static int fixture;

    /**
     * Each call returns a new terminal 128 blocks further along x: fixture 0 gives x 460000 and
     * fixture 1 gives 460128. That spacing exceeds the 35-block footprint, so two tests'
     * structures never share cells.
     */
    private static BlockPos terminal() {
        return new BlockPos(460_000 + fixture++ * 128, 90, 460_000);
    }

    /**
     * Forces and loads every chunk touching the bounds and records each chunk for release after
     * the batch. Maximum edges are exclusive, hence the minus one: x from 460000 to 460035 covers
     * chunks 28750 through 28752, because 460034 >> 4 is 28752.
     */
    private static void force(ServerLevel level, AABB bounds) {
        Set<Long> tickets = TICKETS.computeIfAbsent(level, ignored -> new HashSet<>());
        for (int x = (int) bounds.f_82288_ >> 4; x <= ((int) bounds.f_82291_ - 1) >> 4; x++)
            for (int z = (int) bounds.f_82290_ >> 4; z <= ((int) bounds.f_82293_ - 1) >> 4; z++) {
                level.m_8602_(x, z, true);
                level.m_6325_(x, z);
                tickets.add(ChunkPos.m_45589_(x, z));
            }
    }

    /**
     * Loads the footprints of all four rotations, so a validator that falls back from its
     * preferred rotation does not meet unloaded chunks.
     */
    private static void forceAllRotations(ServerLevel level, BlockPos terminal) {
        for (Rotation rotation : Rotation.values()) force(level, new ForgeStructure(level, terminal, rotation).bounds());
    }

    /**
     * Places the whole template rotated about the terminal and returns the world positions in
     * template order. Each position also goes into CELLS, so teardown removes it even if the test
     * stops before clearing.
     */
    private static List<BlockPos> build(ServerLevel level, BlockPos terminal, Rotation rotation) {
        force(level, new ForgeStructure(level, terminal, rotation).bounds());
        Set<BlockPos> cells = CELLS.computeIfAbsent(level, ignored -> new HashSet<>());
        ArrayList<BlockPos> result = new ArrayList<>();
        for (ForgeStructure.BlockEntry entry : ForgeStructure.TEMPLATE.blocks()) {
            BlockPos pos = ForgeStructure.localToWorld(terminal, rotation, entry.x(), entry.y(), entry.z());
            // The block state is rotated too, so directional blocks keep their orientation
            // relative to the structure. Flag 2 sends the change to clients without neighbour
            // updates.
            level.m_7731_(pos, ForgeStructure.proposedState(entry).m_60717_(rotation), 2);
            cells.add(pos);
            result.add(pos);
        }
        return result;
    }

    /**
     * Sets each position to air; used to remove the previous rotation's build before the next one
     * is placed.
     */
    private static void clear(ServerLevel level, List<BlockPos> positions) {
        for (BlockPos pos : positions) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
    }

    /**
     * Steps a fresh validator 37 cells at a time until step reports completion, then asserts that
     * a verdict was reached. Because step runs before the counter check, the loop makes at most
     * 1001 calls.
     */
    private static ForgeStructure validate(GameTestHelper h, BlockPos terminal, Rotation preferred) {
        ForgeStructure validation = new ForgeStructure(h.m_177100_(), terminal, preferred);
        int slices = 0;
        while (!validation.step(37) && slices++ < 1_000) {}
        h.m_246336_(validation.done(), "Bounded validation eventually reaches a verdict");
        return validation;
    }

    /**
     * Clears only cells whose positions the level reports as loaded, so teardown does not load
     * chunks itself. Removing the map entries keeps a later batch from inheriting stale sets.
     */
    @AfterBatch(m_177036_ = BATCH)
    public static void releaseGeometryFixtures(ServerLevel level) {
        Set<BlockPos> cells = CELLS.remove(level);
        if (cells != null) for (BlockPos pos : cells) if (level.m_46805_(pos))
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        Set<Long> tickets = TICKETS.remove(level);
        if (tickets != null) for (long chunk : tickets)
            level.m_8602_(ChunkPos.m_45592_(chunk), ChunkPos.m_45602_(chunk), false);
    }

    /**
     * Static checks that place no blocks: template dimensions, per-part counts, two corrected
     * cells, clear outward paths from functional sockets, consistent face rotation, and a
     * cell-by-cell decode of the shipped schematic.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = BATCH)
    public static void correctedSchematicAndTemplateHaveTheSame4085BlocksAndAccessiblePorts(GameTestHelper h) throws Exception {
        ForgeStructure.Template template = ForgeStructure.TEMPLATE;
        h.m_246336_(template.width() == 35 && template.height() == 25 && template.length() == 35
                && template.blocks().size() == 4085, "The original Chaos Monolith dimensions and physical count are retained");
        HashMap<BlockPos, ForgeStructure.BlockEntry> byPos = new HashMap<>();
        EnumMap<ForgePart, Integer> counts = new EnumMap<>(ForgePart.class);
        for (ForgeStructure.BlockEntry entry : template.blocks()) {
            byPos.put(entry.local(), entry);
            counts.merge(entry.part(), 1, Integer::sum);
        }
        h.m_246336_(counts.get(ForgePart.ANCHOR) == 978
                && counts.get(ForgePart.CASING) == 724
                && counts.get(ForgePart.FOUNDATION) == 1_225
                && counts.get(ForgePart.ENERGY_PORT) == 3,
                "The front-port correction preserves the prescribed component totals");
        h.m_246336_(byPos.get(new BlockPos(17, 2, 3)).part() == ForgePart.ANCHOR
                && byPos.get(new BlockPos(13, 2, 2)).part() == ForgePart.CASING,
                "The buried energy socket is replaced by Anchor, and (13, 2, 2) is Casing (optional socket)");

        for (ForgeStructure.BlockEntry entry : template.blocks()) if (entry.part().entity()) {
            Direction face = ForgeStructure.outwardFace(entry);
            // Every cell outward from a functional socket, up to the footprint edge, must be free.
            for (BlockPos next = entry.local().m_121945_(face);
                    next.m_123341_() >= 0 && next.m_123341_() < 35
                    && next.m_123343_() >= 0 && next.m_123343_() < 35; next = next.m_121945_(face)) {
                h.m_246336_(!byPos.containsKey(next), "Every functional interface has a clear external cable/access path: " + entry.part());
            }
            // The anchor is arbitrary and has a negative z; the assertion proves that rotating the
            // face direction and rotating the neighbour's position give the same cell.
            for (Rotation rotation : Rotation.values()) {
                BlockPos anchor = new BlockPos(25, 80, -41);
                BlockPos world = ForgeStructure.localToWorld(anchor, rotation, entry.x(), entry.y(), entry.z());
                // Stepping along the rotated face must reach the rotated local neighbour.
                BlockPos localNeighbor = entry.local().m_121945_(face);
                h.m_246336_(world.m_121945_(rotation.m_55954_(face)).equals(
                        ForgeStructure.localToWorld(anchor, rotation, localNeighbor.m_123341_(),
                                localNeighbor.m_123342_(), localNeighbor.m_123343_())),
                        "Socket faces rotate consistently with their world attachment points");
            }
        }

        try (InputStream source = ForgeStructure.class.getResourceAsStream("/data/chaosmod/schematics/chaos_forge.schem")) {
            h.m_246336_(source != null, "The corrected schematic is shipped");
            CompoundTag nbt = NbtIo.m_128939_(source);
            h.m_246336_(nbt.m_128448_("Width") == 35 && nbt.m_128448_("Height") == 25 && nbt.m_128448_("Length") == 35,
                    "Schematic dimensions match the runtime geometry");
            HashMap<Integer, String> palette = new HashMap<>();
            CompoundTag rawPalette = nbt.m_128469_("Palette");
            // Palette keys can carry block state properties in brackets, so only the block id
            // before the first bracket is compared.
            for (String key : rawPalette.m_128431_()) palette.put(rawPalette.m_128451_(key), key.split("\\[")[0]);
            byte[] data = nbt.m_128463_("BlockData");
            int cursor = 0, index = 0, physical = 0;
            // BlockData holds one varint per cell, and decoding runs until the bytes are used up.
            // For example, the bytes 0x81 0x01 decode to 1 + (1 << 7) = 129.
            while (cursor < data.length) {
                int block = 0, shift = 0, next;
                // Sponge varints are little-endian base-128 groups.
                do {
                    next = data[cursor++] & 0xFF;
                    block |= (next & 0x7F) << shift;
                    shift += 7;
                } while ((next & 0x80) != 0);
                // Cells run x fastest, then z, then y, as index = (y * 35 + z) * 35 + x. Index
                // 1226 therefore gives x 1, z 0, y 1.
                BlockPos pos = new BlockPos(index % 35, (index / 35) / 35, (index / 35) % 35);
                ForgeStructure.BlockEntry entry = byPos.get(pos);
                String expected = entry == null ? "minecraft:air" : "chaosmod:" + entry.part().id();
                h.m_246336_(expected.equals(palette.get(block)), "Every schematic cell agrees with the native blueprint at " + pos);
                if (entry != null) physical++;
                index++;
            }
            // 35 x 25 x 35 gives 30625 cells, of which exactly 4085 must be non-air. The block
            // entity list, read as compound tags (type 10), must be empty.
            h.m_246336_(index == 30_625 && physical == 4_085 && nbt.m_128437_("BlockEntities", 10).isEmpty(),
                    "The exported asset has no extra physical cells or leftover vanilla beacon data");
        }
        h.m_177412_();
    }

    /**
     * For each rotation, rebuilds the structure and requires the native validator, starting from
     * NONE, to discover that rotation. It then runs the viewer's validation at the matching origin
     * and hashes the built cells before and after, proving neither validator changes blocks.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = BATCH, m_177042_ = 400)
    public static void nativeAndViewerValidationAgreeInAllRotationsWithoutMutatingTheWorld(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos terminal = terminal();
        forceAllRotations(level, terminal);
        MultiblockDefinition definition = MultiblockCatalog.get(new ResourceLocation("chaosmod", "chaos_forge"));
        h.m_246336_(definition != null && definition.tier() == 6, "The viewer exposes the Chaos-tier Forge");
        StructurePlan plan = definition.create(definition.defaults());
        h.m_246336_(plan.solidCellIndices().length == 4_085 && plan.materials().stream()
                        .mapToLong(material -> material.total()).sum() == 4_085L,
                "The viewer derives all material amounts and solid indices from the same corrected geometry");

        List<BlockPos> previous = List.of();
        for (Rotation rotation : Rotation.values()) {
            clear(level, previous);
            previous = build(level, terminal, rotation);
            ForgeStructure nativeCheck = validate(h, terminal, Rotation.NONE);
            h.m_246336_(nativeCheck.valid() && nativeCheck.rotation() == rotation,
                    "Rotation fallback finds one complete pattern: " + rotation + " / " + nativeCheck.status());

            // The viewer works from the structure origin: the world terminal minus the template's
            // terminal offset, rotated.
            BlockPos origin = terminal.m_121996_(ForgeStructure.TEMPLATE.terminal().m_7954_(rotation));
            long before = hash(level, previous);
            StructurePlan.Validation viewer = plan.validation(level, origin, rotation);
            int slices = 0;
            while (!viewer.done() && slices++ < 1_000) viewer.step(29);
            // A slice count above one proves the viewer needed several 29-cell steps rather than
            // finishing in a single call.
            h.m_246336_(viewer.done() && viewer.valid() && slices > 1,
                    "The Viewer invokes the actual incremental validator at the same rotated location");
            h.m_246336_(before == hash(level, previous),
                    "Native/Viewer validation never rotates blocks or rewrites world state");
            h.m_246336_(nativeCheck.energyPorts().size() == 4 && nativeCheck.contains(nativeCheck.corePos()),
                    "Functional endpoints remain inside the rotated bounds");
        }
        h.m_177412_();
    }

    /**
     * Order-sensitive hash using the 64-bit FNV-1a constants over the block state ids at the
     * positions, folding in one id at a time. Both calls must pass the same list for the
     * comparison to be meaningful.
     */
    private static long hash(ServerLevel level, List<BlockPos> positions) {
        long result = 0xcbf29ce484222325L;
        for (BlockPos pos : positions) result = (result ^ Block.m_49956_(level.m_8055_(pos)))
                * 0x100000001b3L;
        return result;
    }

    /**
     * Damages one foundation cell in three ways. Air gives INCOMPLETE at that exact position, and
     * stone gives OBSTRUCTED naming the foreign block. Air placed after a successful validation
     * must be caught by the formed structure's audit.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = BATCH, m_177042_ = 400)
    public static void missingIncorrectAndDamagedComponentsProduceDistinctSafeVerdicts(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos terminal = terminal();
        forceAllRotations(level, terminal);
        build(level, terminal, Rotation.NONE);
        ForgeStructure valid = validate(h, terminal, Rotation.NONE);
        h.m_246336_(valid.valid(), "Complete fixture validates before damage");

        BlockPos foundation = ForgeStructure.localToWorld(terminal, Rotation.NONE, 0, 0, 0);
        level.m_7731_(foundation, Blocks.f_50016_.m_49966_(), 2);
        ForgeStructure missing = validate(h, terminal, Rotation.NONE);
        h.m_246336_(missing.status() == ForgeStructure.Status.INCOMPLETE
                && foundation.equals(missing.problemPos()), "Missing structural blocks are reported at their exact coordinates");

        level.m_7731_(foundation, Blocks.f_50069_.m_49966_(), 2);
        ForgeStructure incorrect = validate(h, terminal, Rotation.NONE);
        h.m_246336_(incorrect.status() == ForgeStructure.Status.OBSTRUCTED
                && incorrect.actual().equals("minecraft:stone"), "A foreign component is distinct from an empty structural cell");

        level.m_7731_(foundation, ForgeContent.block(ForgePart.FOUNDATION).m_49966_(), 2);
        // Revalidates while the cell is whole, so the audit below starts from a formed, valid
        // structure.
        valid = validate(h, terminal, Rotation.NONE);
        level.m_7731_(foundation, Blocks.f_50016_.m_49966_(), 2);

        // A formed Forge is not rescanned every tick; one due integrity check detects
        // that a previously validated required block was later damaged.
        int slices = 0;
        // Each iteration audits one cell. The loop ends when audit returns false or after total()
        // calls, and the assertion requires the damage to be found before that bound.
        while (valid.audit(1) && slices++ < valid.total()) {}
        h.m_246336_(slices < valid.total() && !valid.valid()
                && valid.status() == ForgeStructure.Status.INCOMPLETE,
                "Bounded integrity audits invalidate damaged formed structures without scanning every block each tick");
        h.m_177412_();
    }

    /**
     * Validates a site that was never loaded and forces no chunks first. step must finish with
     * UNLOADED and leave the chunk absent; once build forces and fills the site, a new validation
     * must succeed.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = BATCH, m_177042_ = 400)
    public static void unloadedGeometryDoesNotLoadChunksAndCanValidateAfterTheyReturn(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos terminal = terminal();
        ForgeStructure unavailable = new ForgeStructure(level, terminal, Rotation.NONE);
        int chunkX = terminal.m_123341_() >> 4, chunkZ = terminal.m_123343_() >> 4;
        h.m_246336_(!level.m_7232_(chunkX, chunkZ), "The isolated site starts unloaded");
        h.m_246336_(unavailable.step(4096)
                && unavailable.status() == ForgeStructure.Status.UNLOADED
                && !level.m_7232_(chunkX, chunkZ), "Validation reports Unloaded without obtaining a chunk ticket");

        build(level, terminal, Rotation.NONE);
        ForgeStructure reloaded = validate(h, terminal, Rotation.NONE);
        h.m_246336_(reloaded.valid() && reloaded.chunksLoaded(), "Revalidating the now-loaded complete structure restores a valid verdict");
        h.m_177412_();
    }

    /**
     * Places a cable in the first cell outward from every port, inside the structure's bounds, and
     * expects validation to stay valid. The cables are added to CELLS so teardown clears them too.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = BATCH, m_177042_ = 400)
    public static void legitimateExternalCablesInsideTheBoundsDoNotObstructFormation(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos terminal = terminal();
        build(level, terminal, Rotation.NONE);
        Set<BlockPos> extra = CELLS.computeIfAbsent(level, ignored -> new HashSet<>());
        for (ForgeStructure.BlockEntry entry : ForgeStructure.TEMPLATE.blocks()) if (entry.part().port()) {
            BlockPos local = entry.local().m_121945_(ForgeStructure.outwardFace(entry));
            BlockPos pos = ForgeStructure.localToWorld(terminal, Rotation.NONE, local.m_123341_(), local.m_123342_(), local.m_123343_());
            // Energy ports get a Chaos cable, all other ports a transporter cable.
            RegistryObject<Block> cable = entry.part() == ForgePart.ENERGY_PORT
                    ? ModBlocks.CHAOS_CABLE : ModBlocks.CHAOS_TRANSPORTER_CABLE;
            level.m_7731_(pos, cable.get().m_49966_(), 2);
            extra.add(pos);
        }
        ForgeStructure validation = validate(h, terminal, Rotation.NONE);
        h.m_246336_(validation.valid(), "Inset sockets remain usable: normal cable cells are not reserved as mandatory air");
        h.m_177412_();
    }
}
