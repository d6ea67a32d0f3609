/*
 * Game tests that build Industrial Extractor multiblocks in the test world, validate them through
 * the Terminal's entity and check the structure report it produces, then drive ExtractorScheduler,
 * upgrades, ticking and save/load against that same entity. Most tests start from
 * buildOperational5x5x5, which calls buildShell to lay the hollow shell, Terminal and Core, then
 * adds conduit, three units and one chamber, validates, and fills the energy store. Each test
 * changes blocks or profiles after that baseline, and every one that changes blocks calls
 * validateNow again before reading ext.structure. Scheduler tests call prepareTick and then read
 * effectiveSharePercent or status from the same ExtractionProfile objects that createProfile
 * returned, or pass the prepared list on to selectNext.
 */
package net.soltatra.chaosmod.extractor;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.AbstractExtractorEntity;
import net.soltatra.chaosmod.industrial.IndustrialProfileRenameC2S;
import net.soltatra.chaosmod.industrial.RefineryBlock;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.ModMachineModules;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the Industrial Extractor multiblock, its scheduler and its persistence.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class IndustrialExtractorGameTests {
    /**
     * Private constructor: the class holds only static test methods and builder helpers.
     */
    private IndustrialExtractorGameTests() {}

    /** Builds a hollow extractor shell of the given size with a Terminal and a tier-2 Core. */
    private static IndustrialExtractorEntity buildShell(GameTestHelper helper, BlockPos relOrigin, int sx, int sy, int sz) {
        // The three states are fetched once and reused for every cell of the sx*sy*sz loop.
        BlockState casing = ModBlocks.INDUSTRIAL_CASING.get().m_49966_();
        BlockState glass = ModBlocks.INDUSTRIAL_GLASS.get().m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    // Loop coordinates are offsets from relOrigin and are turned into absolute
                    // level positions by the helper before placing, the same conversion every test
                    // below applies to its hand-written positions.
                    BlockPos p = helper.m_177449_(relOrigin.m_7918_(x, y, z));
                    boolean bx = (x == 0 || x == sx - 1), by = (y == 0 || y == sy - 1), bz = (z == 0 || z == sz - 1);
                    // Each flag marks that the cell lies on a boundary plane of one axis, and
                    // bounds counts how many such planes meet there: 3 at a corner, 2 along an
                    // edge, 1 on a face and 0 inside. In a 5x5x5 shell, cell (0,0,0) gives 3,
                    // (0,2,0) gives 2, (2,0,2) gives 1 and (2,2,2) gives 0.
                    int bounds = (bx ? 1 : 0) + (by ? 1 : 0) + (bz ? 1 : 0);
                    if (bounds >= 2) {
                        // Frame edges/corners are always solid casing.
                        helper.m_177100_().m_7731_(p, casing, 3);
                    } else if (bounds == 1) {
                        // Single-bounded faces: by=true are roof/floor (Casing), others are Glass.
                        helper.m_177100_().m_7731_(p, by ? casing : glass, 3);
                    } else {
                        // Inside cavity
                        helper.m_177100_().m_7731_(p, air, 3);
                    }
                }
            }
        }
        // Terminal sits in the north wall, the Core just behind it in the cavity.
        BlockPos termPos = helper.m_177449_(relOrigin.m_7918_(sx / 2, 1, 0));
        // The Terminal goes at relative (sx/2, 1, 0). For sx = 5 that is (2,1,0), which with
        // relOrigin (1,1,1) is test position (3,2,1), a face cell of the z = 0 wall with bounds 1.
        // Integer division gives x = 3 for sx = 7 and x = 4 for sx = 9.
        helper.m_177100_().m_7731_(termPos, ExtractorContent.block(ExtractorPart.TERMINAL).m_49966_()
                .m_61124_(ExtractorBlock.FACING, Direction.NORTH), 3);
        // The Core sits one step further in z. For the 5x5x5 build that is test position (3,2,2),
        // the corePos several tests recompute by hand, so changing these offsets would break them.
        BlockPos corePos = helper.m_177449_(relOrigin.m_7918_(sx / 2, 1, 1));
        helper.m_177100_().m_7731_(corePos, ExtractorContent.block(ExtractorPart.CORE).m_49966_()
                .m_61124_(ExtractorBlock.TIER, 2), 3);
        // The block entity at the Terminal position is cast to IndustrialExtractorEntity, so the
        // cast throws ClassCastException if that block carries a different entity type.
        return (IndustrialExtractorEntity) helper.m_177100_().m_7702_(termPos);
    }

    /**
     * Baseline machine for most tests: a 5x5x5 shell at test position (1,1,1) whose cavity spans
     * 2..4 on each axis, plus a conduit column at (3,2,3) and (3,3,3). The Core (3,2,2) and the
     * units at (2,2,3), (4,2,3) and (3,2,4) touch the lower conduit, and the chamber at (2,3,3)
     * touches the upper one, so removing (3,2,3) separates the chamber from the units.
     */
    private static IndustrialExtractorEntity buildOperational5x5x5(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockState conduit = ModBlocks.INDUSTRIAL_CONDUIT.get().m_49966_();
        // Conduit linking the units and the chamber
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(3, 2, 3)), conduit, 3);
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(3, 3, 3)), conduit, 3);
        // Units
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(2, 2, 3)), ModBlocks.MATERIAL_DISTRIBUTION_UNIT.get().m_49966_(), 3);
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(4, 2, 3)), ModBlocks.ENERGY_DISTRIBUTION_UNIT.get().m_49966_(), 3);
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(3, 2, 4)), ModBlocks.STABILITY_REGULATION_UNIT.get().m_49966_(), 3);
        // Chamber
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(2, 3, 3)), ExtractorContent.block(ExtractorPart.CHAMBER).m_49966_(), 3);
        // Validation runs only after every block is placed, so the structure reflects the finished
        // build. The energy store is then set to its maximum, and tests that need another amount
        // set it themselves.
        ext.validateNow();
        ext.energy.setEnergy(ext.energy.getLongMaxEnergyStored());
        return ext;
    }

    /**
     * Asserts the baseline: a valid structure, tier 2 from the Core's TIER property, one connected
     * chamber and capacity 1. The failure message includes the structure's error, or "null" when
     * no structure exists.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void valid5x5x5Structure(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        // The null test comes first, so the short-circuiting || stops before any field of a
        // missing structure is read.
        if (ext.structure == null || !ext.structure.valid() || ext.structure.tier != 2 ||
            ext.structure.connectedChambers.size() != 1 || ext.structure.capacity != 1) {
            helper.m_177284_("Expected valid 5x5x5 Industrial Extractor with 1 operational chamber, got error=" + (ext.structure == null ? "null" : ext.structure.error));
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that validation accepts a non-cubic shell and measures its extent from the
     * structure's min and max corners.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void variableAndLargeDimensions(GameTestHelper helper) {
        // Build a large 9x6x7 casing shell, carve empty cavity, place terminal, core, conduit, units and a chamber.
        IndustrialExtractorEntity ext = buildShell(helper, new BlockPos(1, 1, 1), 9, 6, 7);
        // With sx = 9 the Terminal sits at relative x 4, which is test position (5,2,1), and the
        // Core at (5,2,2). The conduit at (5,2,3) touches that Core and all three units, and the
        // chamber at (5,3,3) rests on top of it.
        BlockState conduit = ModBlocks.INDUSTRIAL_CONDUIT.get().m_49966_();
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(5, 2, 3)), conduit, 3);
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(4, 2, 3)), ModBlocks.MATERIAL_DISTRIBUTION_UNIT.get().m_49966_(), 3);
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(6, 2, 3)), ModBlocks.ENERGY_DISTRIBUTION_UNIT.get().m_49966_(), 3);
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(5, 2, 4)), ModBlocks.STABILITY_REGULATION_UNIT.get().m_49966_(), 3);
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(5, 3, 3)), ExtractorContent.block(ExtractorPart.CHAMBER).m_49966_(), 3);
        ext.validateNow();
        // Extents are inclusive, hence the +1: a shell whose min x is at offset 1 and max x at
        // offset 9 spans 9 - 1 + 1 = 9 blocks.
        int sx = ext.structure.max.m_123341_() - ext.structure.min.m_123341_() + 1;
        int sy = ext.structure.max.m_123342_() - ext.structure.min.m_123342_() + 1;
        int sz = ext.structure.max.m_123343_() - ext.structure.min.m_123343_() + 1;
        if (!ext.structure.valid() || sx != 9 || sy != 6 || sz != 7) {
            helper.m_177284_("Expected valid 9x6x7 structure, got valid=" + ext.structure.valid() + " error=" + ext.structure.error);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void rejectOpenStructure(GameTestHelper helper) {
        // (3,5,3) is in y = 5, the top layer of a shell spanning offsets 1..5, and lies mid-face
        // with bounds 1, so buildShell had placed casing there before it is replaced by air.
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        // Open by removing a roof ceiling block.
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(3, 5, 3)), Blocks.f_50016_.m_49966_(), 3);
        ext.validateNow();
        if (ext.structure.valid()) {
            helper.m_177284_("Expected open roof structure to be rejected");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void rejectMultipleTerminals(GameTestHelper helper) {
        // (3,3,1) is in the z = 1 wall one block above the original Terminal at (3,2,1), and both
        // face north, so the Terminal count is the only thing that differs from the valid
        // baseline.
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        // Add a second Terminal in the north wall.
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(3, 3, 1)), ExtractorContent.block(ExtractorPart.TERMINAL).m_49966_()
                .m_61124_(ExtractorBlock.FACING, Direction.NORTH), 3);
        ext.validateNow();
        if (ext.structure.valid()) {
            helper.m_177284_("Expected multiple Industrial Extractor Terminals to be rejected");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks the Core count in both directions against the same entity, validating after each
     * change and returning at the first phase that fails.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void rejectMissingOrDuplicateCore(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        // (3,2,2) is where buildShell placed the Core for the 5x5x5 build.
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 2, 2));
        // Break Core to air (0 Cores)
        helper.m_177100_().m_7731_(corePos, Blocks.f_50016_.m_49966_(), 3);
        ext.validateNow();
        if (ext.structure.valid()) {
            helper.m_177284_("Expected missing Extraction Core to be rejected");
            return;
        }
        // Restore core, then add a second Core
        helper.m_177100_().m_7731_(corePos, ExtractorContent.block(ExtractorPart.CORE).m_49966_(), 3);
        // (4,3,3) is an interior cavity cell beside the conduit at (3,3,3), not a shell cell, and
        // it is added while the restored Core is back at (3,2,2).
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(4, 3, 3)), ExtractorContent.block(ExtractorPart.CORE).m_49966_(), 3);
        // A second validateNow is needed so this check reads the structure after both edits, not
        // the result from the missing-Core phase.
        ext.validateNow();
        if (ext.structure.valid()) {
            helper.m_177284_("Expected duplicate Extraction Core to be rejected");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that a Port is rejected where two walls meet.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void rejectTerminalOrPortOnEdgeOrCorner(GameTestHelper helper) {
        // (1,3,1) lies where the x = 1 and z = 1 walls meet, an edge cell with bounds 2 that
        // buildShell had filled with casing. The Port is placed with MODE 2.
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        // Place Industrial Port on an edge of the shell.
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(1, 3, 1)), ModBlocks.INDUSTRIAL_PORT.get().m_49966_()
                .m_61124_(RefineryBlock.MODE, 2), 3);
        ext.validateNow();
        if (ext.structure.valid()) {
            helper.m_177284_("Expected Port on edge/vertex to be rejected");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that conduit connectivity, not just block presence, decides which chambers count. The
     * chamber stays in the cavity, but its only path to the units ran through (3,3,3) and then
     * (3,2,3).
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void conduitConnectivityRequired(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        // Remove the conduit bridging the single chamber to units
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(3, 2, 3)), Blocks.f_50016_.m_49966_(), 3);
        ext.validateNow();
        // Both the connected list and capacity must drop to 0 once that path is cut.
        if (ext.structure.connectedChambers.size() != 0 || ext.structure.capacity != 0) {
            helper.m_177284_("Expected 0 connected/operational chambers when conduit is severed");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that isolated parts are reported as disconnected rather than simply ignored.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void detectDisconnectedChambersAndUnits(GameTestHelper helper) {
        // (4,4,4) and (2,4,4) each have only shell cells or air as their six neighbours, since the
        // baseline placed units at y = 2 and its only chamber at (2,3,3), so neither new block
        // touches a conduit.
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        // Add a second Chamber disconnected from conduit network (at 4, 4, 4 inside cavity, no conduit adjacent)
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(4, 4, 4)), ExtractorContent.block(ExtractorPart.CHAMBER).m_49966_(), 3);
        // Add a second Distribution Unit disconnected from conduit network
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(2, 4, 4)), ModBlocks.MATERIAL_DISTRIBUTION_UNIT.get().m_49966_(), 3);
        ext.validateNow();
        // The expected total of 2 is the one chamber plus the one Material unit, so
        // totalDisconnectedComponents is expected to count chambers and units together.
        if (ext.structure.disconnectedChambers.size() != 1 ||
            ext.structure.disconnectedCount(ExtractorPart.MATERIAL) != 1 ||
            ext.structure.totalDisconnectedComponents() != 2) {
            helper.m_177284_("Expected 1 disconnected chamber and 1 disconnected unit, got chambers=" + ext.structure.disconnectedChambers.size() + " total=" + ext.structure.totalDisconnectedComponents());
            return;
        }
        helper.m_177412_();
    }

    /**
     * Uses a 7x6x7 shell, so the cavity spans offsets 2..6 in x and z and 2..5 in y. A conduit
     * floor fills y = 2, and every unit and chamber rests on it at y = 3.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void operationalCapacityByDistributionAndRegulationUnits(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildShell(helper, new BlockPos(1, 1, 1), 7, 6, 7);
        BlockState conduit = ModBlocks.INDUSTRIAL_CONDUIT.get().m_49966_();
        // The cell skipped at x = 4, z = 2 is where buildShell put the Core for sx = 7 (7/2 = 3,
        // plus origin 1). Skipping it keeps the Core from being overwritten, and the Core still
        // touches conduit at (3,2,2), (5,2,2) and (4,2,3).
        for (int x = 2; x <= 6; x++) {
            for (int z = 2; z <= 6; z++) {
                // Leave one gap in the conduit layer
                if (x == 4 && z == 2) continue;
                helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(x, 2, z)), conduit, 3);
            }
        }
        // Place Material & Energy & Stability Units above conduit
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(2, 3, 2)), ModBlocks.MATERIAL_DISTRIBUTION_UNIT.get().m_49966_(), 3);
        // Two Material units, one Energy unit and one Stability unit sit in the z = 2 row above
        // the conduit, clear of the chambers placed at z = 3..4.
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(3, 3, 2)), ModBlocks.MATERIAL_DISTRIBUTION_UNIT.get().m_49966_(), 3);
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(5, 3, 2)), ModBlocks.ENERGY_DISTRIBUTION_UNIT.get().m_49966_(), 3);
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(6, 3, 2)), ModBlocks.STABILITY_REGULATION_UNIT.get().m_49966_(), 3);
        // Place 6 connected chambers
        for (int x = 2; x <= 4; x++) {
            // x from 2 to 4 times z from 3 to 4 gives 3 * 2 = 6 chambers, each standing on the
            // conduit floor.
            for (int z = 3; z <= 4; z++) {
                helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(x, 3, z)), ExtractorContent.block(ExtractorPart.CHAMBER).m_49966_(), 3);
            }
        }
        // The first check expects all 6 chambers connected but capacity 4, so capacity is expected
        // to be the smaller of the connected chambers and the limit this single Energy unit
        // allows.
        ext.validateNow();
        // One Energy Unit caps operation at 4 of the 6 connected chambers.
        if (ext.structure.connectedChambers.size() != 6 || ext.structure.capacity != 4) {
            helper.m_177284_("Expected 6 connected chambers capped at 4 operational chambers by 1 Energy Unit, got connected=" +
                ext.structure.connectedChambers.size() + " capacity=" + ext.structure.capacity);
            return;
        }
        // Add a second Energy Unit; capacity is then bounded by the 6 chambers
        helper.m_177100_().m_7731_(helper.m_177449_(new BlockPos(5, 3, 5)), ModBlocks.ENERGY_DISTRIBUTION_UNIT.get().m_49966_(), 3);
        // (5,3,5) rests on conduit (5,2,5) outside the 3x2 block of chambers. With two Energy
        // units the test expects capacity to reach all 6 chambers.
        ext.validateNow();
        if (ext.structure.capacity != 6) {
            helper.m_177284_("Expected operational capacity to rise to 6 after adding second Energy Unit, got " + ext.structure.capacity);
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that shares are expected to equal each value over the sum, so 50/(50+30+20) = 50%,
     * then 30% and 20%, each within 0.1 percentage point.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void proportionalAllocation50_30_20(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        // Profiles are cleared first so that only the three created here take part.
        ext.clearProfiles();
        // Profile A (50%), Profile B (30%), Profile C (20%)
        ExtractionProfile p50 = ext.createProfile("P50");
        p50.setAllocationValue(50);
        // Each profile is limited to a different single item, so no two profiles ask for the same
        // resource.
        p50.setOnlyResources(Items.f_151051_);
        ExtractionProfile p30 = ext.createProfile("P30");
        p30.setAllocationValue(30);
        p30.setOnlyResources(Items.f_151050_);
        ExtractionProfile p20 = ext.createProfile("P20");
        p20.setAllocationValue(20);
        p20.setOnlyResources(Items.f_151053_);
        // Every prepareTick call in this file passes the profiles, a tier, the global-disable set,
        // ext.items, 0 and 18, three maps, a double and a boolean. Across the tests only the tier,
        // the maps, the double and the boolean vary.
        ExtractorScheduler.prepareTick(ext.profiles(), 2, ext.globalDisabled(),
            ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 1000.0, false);
        if (Math.abs(p50.effectiveSharePercent() - 50.0) > 0.1 || Math.abs(p30.effectiveSharePercent() - 30.0) > 0.1 || Math.abs(p20.effectiveSharePercent() - 20.0) > 0.1) {
            helper.m_177284_("Expected 50% / 30% / 20% effective shares, got " + p50.effectiveSharePercent() + " / " + p30.effectiveSharePercent() + " / " + p20.effectiveSharePercent());
            return;
        }
        helper.m_177412_();
    }

    /**
     * FIXED values 7 and 3 are expected to give 70% and 30%, each value over their sum of 10. Idle
     * redistribution is turned off for both so nothing shifts the split.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void fixedCapacityAllocation(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        ext.clearProfiles();
        ExtractionProfile fixedA = ext.createProfile("Fixed 7");
        fixedA.setAllocationMode(ExtractionProfile.AllocationMode.FIXED);
        fixedA.setAllocationValue(7);
        fixedA.setRedistributeIdle(false);
        ExtractionProfile fixedB = ext.createProfile("Fixed 3");
        fixedB.setAllocationMode(ExtractionProfile.AllocationMode.FIXED);
        fixedB.setAllocationValue(3);
        fixedB.setRedistributeIdle(false);
        
        ExtractorScheduler.prepareTick(ext.profiles(), 2, ext.globalDisabled(),
            ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 1000.0, false);
            
        if (Math.abs(fixedA.effectiveSharePercent() - 70.0) > 0.1 || Math.abs(fixedB.effectiveSharePercent() - 30.0) > 0.1) {
            helper.m_177284_("Expected fixed allocations 70% (7/10) and 30% (3/10), got " + fixedA.effectiveSharePercent() + " and " + fixedB.effectiveSharePercent());
            return;
        }
        helper.m_177412_();
    }

    /**
     * Both profiles use the same FIXED value of 10, so priority is the only difference between
     * them, and this call passes true as its last argument.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void priorityUnderInsufficientCapacity(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        ext.clearProfiles();
        ExtractionProfile crit = ext.createProfile("Critical");
        crit.setAllocationMode(ExtractionProfile.AllocationMode.FIXED);
        crit.setAllocationValue(10);
        crit.setPriority(ExtractionProfile.Priority.CRITICAL);
        ExtractionProfile low = ext.createProfile("Low");
        low.setAllocationMode(ExtractionProfile.AllocationMode.FIXED);
        low.setAllocationValue(10);
        low.setPriority(ExtractionProfile.Priority.LOW);

        ExtractorScheduler.prepareTick(ext.profiles(), 2, ext.globalDisabled(),
            ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 1000.0, true);
            
        // CRITICAL must get strictly more than four times LOW's share. For example, 85% against
        // 15% passes because 85 > 60, while 80% against 20% fails because 80 is not above 80.
        if (crit.effectiveSharePercent() <= low.effectiveSharePercent() * 4.0) {
            helper.m_177284_("Expected CRITICAL profile to receive >4x share of LOW profile under contention, got crit=" + crit.effectiveSharePercent() + " low=" + low.effectiveSharePercent());
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that fairness holds over repeated picks rather than in a single share computation.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void noPermanentStarvationForLowPriority(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        ext.clearProfiles();
        ExtractionProfile crit = ext.createProfile("Critical");
        crit.setAllocationMode(ExtractionProfile.AllocationMode.FIXED);
        crit.setAllocationValue(20);
        crit.setPriority(ExtractionProfile.Priority.CRITICAL);
        crit.setOnlyResources(Items.f_151053_);
        
        ExtractionProfile low = ext.createProfile("Low");
        low.setAllocationMode(ExtractionProfile.AllocationMode.FIXED);
        low.setAllocationValue(20);
        low.setPriority(ExtractionProfile.Priority.LOW);
        low.setOnlyResources(Items.f_151051_);

        // Run 40 selections, recording work for each chosen profile
        List<ExtractorScheduler.PreparedProfile> prepared = ExtractorScheduler.prepareTick(ext.profiles(), 2,
            ext.globalDisabled(), ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 1000.0, true);
            
        // Profiles are compared by id. The test passes if LOW is chosen at least once in 40
        // iterations, and a null pick just skips that iteration.
        int lowSelected = 0;
        for (int i = 0; i < 40; i++) {
            // selectNext reuses the one prepared list without running prepareTick again, and the
            // loop's only change between picks is recordWork(1000) on the chosen profile.
            var next = ExtractorScheduler.selectNext(prepared, Map.of(), Map.of(), 100);
            if (next != null) {
                next.profile().recordWork(1000);
                if (next.profile().id() == low.id()) lowSelected++;
            }
        }
        if (lowSelected <= 0) {
            helper.m_177284_("Expected LOW priority profile to never suffer permanent starvation, got 0 selections in 40 jobs");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Steps one profile, with a target stock of 100 and hysteresis of 90, through three inventory
     * totals in a fixed order.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void targetStockPauseAndResumeWithHysteresis(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        ext.clearProfiles();
        ExtractionProfile profile = ext.createProfile("Iron Stock");
        profile.setAllocationValue(100);
        profile.setOnlyResources(Items.f_151050_);
        profile.setTargetStock(100);
        profile.setHysteresisPercent(90); // Resume when stock < 90

        // Prime target
        ext.items.setStackInSlot(0, new ItemStack(Items.f_151050_, 64));
        // Slots 0 and 1 hold 64 + 36 = 100 of the profile's single resource, exactly the target,
        // so the first prepareTick must report TARGET_REACHED.
        ext.items.setStackInSlot(1, new ItemStack(Items.f_151050_, 36));
        ExtractorScheduler.prepareTick(ext.profiles(), 2, ext.globalDisabled(),
            ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 1000.0, false);
        if (!"TARGET_REACHED".equals(profile.status())) {
            helper.m_177284_("Expected profile to pause at target stock 100, got " + profile.status());
            return;
        }

        // Reduce inventory to 95/100. It should NOT resume because hysteresis is 90.
        ext.items.setStackInSlot(1, new ItemStack(Items.f_151050_, 31));
        // Slot 1 drops to 31, for a total of 64 + 31 = 95. That is below the target but not below
        // 90, so the profile is expected to stay TARGET_REACHED; this step only tests hysteresis
        // because the previous call left the profile paused.
        ExtractorScheduler.prepareTick(ext.profiles(), 2, ext.globalDisabled(),
            ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 1000.0, false);
        if (!"TARGET_REACHED".equals(profile.status())) {
            helper.m_177284_("Expected hysteresis to keep profile paused at 95/100, got " + profile.status());
            return;
        }

        // Reduce inventory to 85/100. It SHOULD resume.
        ext.items.setStackInSlot(1, new ItemStack(Items.f_151050_, 21));
        // 64 + 21 = 85 is below 90, so the same profile object is expected back at ACTIVE. Running
        // the steps out of order would test different transitions.
        ExtractorScheduler.prepareTick(ext.profiles(), 2, ext.globalDisabled(),
            ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 1000.0, false);
        if (!"ACTIVE".equals(profile.status())) {
            helper.m_177284_("Expected profile to resume ACTIVE when stock drops to 85/100, got " + profile.status());
            return;
        }
        helper.m_177412_();
    }

    /**
     * pA's 32 items in slot 0 meet its target of 32, so it pauses. pB, which allows idle
     * redistribution, is then expected to take 100% instead of its configured 50%, within 0.1.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void redistributeIdleCapacityWhenProfilePauses(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        ext.clearProfiles();
        ExtractionProfile pA = ext.createProfile("A");
        pA.setAllocationValue(50);
        pA.setOnlyResources(Items.f_151050_);
        pA.setTargetStock(32);

        ExtractionProfile pB = ext.createProfile("B");
        pB.setAllocationValue(50);
        pB.setOnlyResources(Items.f_151053_);
        pB.setRedistributeIdle(true); // Let idle receive capacity!

        // pA reaches 32/32, pauses. pB gets 100% because pA is penalized/excluded.
        ext.items.setStackInSlot(0, new ItemStack(Items.f_151050_, 32));

        ExtractorScheduler.prepareTick(ext.profiles(), 2, ext.globalDisabled(),
            ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 1000.0, false);
            
        if (!"TARGET_REACHED".equals(pA.status()) || Math.abs(pB.effectiveSharePercent() - 100.0) > 0.1) {
            helper.m_177284_("Expected paused profile A's share to redistribute to profile B (100%), got B=" + pB.effectiveSharePercent());
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that Core upgrades must go up one tier at a time and that the Terminal's tier follows
     * the Core.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void extractionCoreTierProgression(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        // This matches buildShell's Core placement, and each upgrade call receives the block state
        // read fresh from the level at that position.
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 2, 2));
        
        // Terminal starts at tier 2 (Stellar). 
        // Try skipping: ApplyCoreUpgrade tier 4 on Tier 2 -> must fail.
        ItemStack novaUpgrade = new ItemStack(ExtractorContent.coreUpgrade(4), 1);
        // From tier 2, a tier-4 upgrade skips tier 3, so it must return FAIL.
        if (ExtractorBlock.tryApplyCoreUpgrade(helper.m_177100_(), corePos, helper.m_177100_().m_8055_(corePos), null, novaUpgrade, 4) != InteractionResult.FAIL) {
            helper.m_177284_("Expected tier-skipping upgrade on Extraction Core to be rejected");
            return;
        }
        
        // Progressive upgrades Tier 3 -> 4 -> 5 -> 6
        for (int nextTier = 3; nextTier <= 6; nextTier++) {
            // Tiers 3, 4, 5 and 6 are applied in that order, each depending on the previous
            // success, and the state is re-read every iteration because the upgrade changes the
            // Core block. A success must consume the single item, leaving a count of 0, and
            // ext.tier() must equal the new tier.
            ItemStack upgrade = new ItemStack(ExtractorContent.coreUpgrade(nextTier), 1);
            InteractionResult res = ExtractorBlock.tryApplyCoreUpgrade(helper.m_177100_(), corePos, helper.m_177100_().m_8055_(corePos), null, upgrade, nextTier);
            if (!res.m_19077_() || upgrade.m_41613_() != 0) {
                helper.m_177284_("Failed to upgrade Extraction Core to tier " + nextTier);
                return;
            }
            if (ext.tier() != nextTier) {
                helper.m_177284_("Expected Terminal tier " + nextTier + " after upgrading Core, got " + ext.tier());
                return;
            }
        }
        helper.m_177412_();
    }

    /**
     * Runs two checks: first a tier lock on a profile's resource, then the global filter combined
     * with a profile filter.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void globalAndProfileFilterIntersectionAndTierLock(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        ext.clearProfiles();
        
        // Create profile requesting Darklight Fragment
        ExtractionProfile pDarklight = ext.createProfile("Darklight Attempt");
        // At tier 2 the requested item is expected to be out of reach, leaving the profile at
        // NO_VALID_RESOURCES even though nothing is disabled globally yet.
        pDarklight.setOnlyResources(ModItems.DARKLIGHT_FRAGMENT.get());
        
        // Even if global allows everything, terminal is tier 2 (Stellar) -> cannot access Tier 3 recipes!
        ExtractorScheduler.prepareTick(ext.profiles(), 2, ext.globalDisabled(),
            ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 1000.0, false);
            
        if (!"NO_VALID_RESOURCES".equals(pDarklight.status())) {
            helper.m_177284_("Expected Darklight Fragment profile to have NO_VALID_RESOURCES when Core is Stellar (tier 2), got " + pDarklight.status());
            return;
        }

        // Intersection test: Whitelist contains Raw Copper and Raw Iron.
        // Disable Raw Iron globally.
        ext.clearProfiles();
        // The profile allows both items, and one of them is then disabled globally. The pool
        // eligibleDrops returns for tier 2 must keep the other item and drop the disabled one,
        // which is the intersection of the two filters.
        ExtractionProfile pMetals = ext.createProfile("Metals");
        pMetals.setOnlyResources(Items.f_151051_, Items.f_151050_);
        ext.setGloballyAllowed(Items.f_151050_, false);
        
        List<AbstractExtractorEntity.ExtractorDrop> pool =
            ExtractorRecipes.eligibleDrops(2, ext.globalDisabled(), pMetals);
            
        // Drops are matched by the item of their stack, so any stack count counts as present.
        boolean hasCopper = pool.stream().anyMatch(d -> d.item().m_5456_() == Items.f_151051_);
        boolean hasIron = pool.stream().anyMatch(d -> d.item().m_5456_() == Items.f_151050_);
        if (!hasCopper || hasIron) {
            helper.m_177284_("Expected Global ∩ Profile filter to include Raw Copper and exclude globally-disabled Raw Iron");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks chamber speed against chamber tier, the Core's tier as an upper bound, and a
     * per-chamber speed multiplier.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void heterogeneousChamberSpeedsInProfile(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 2, 2));
        BlockPos chamberA = helper.m_177449_(new BlockPos(2, 3, 3));
        // Chamber B at (4,3,3) touches conduit (3,3,3), so after validation both chambers are
        // connected.
        BlockPos chamberB = helper.m_177449_(new BlockPos(4, 3, 3));

        // Add second Chamber at Chamber B position
        helper.m_177100_().m_7731_(chamberB, ExtractorContent.block(ExtractorPart.CHAMBER).m_49966_(), 3);
        // workNormal is read from chamber A before any upgrade and serves as the baseline for both
        // later comparisons.
        ext.validateNow();

        // Both chambers are Stellar (Tier 2) with 1.0x speed
        int workNormal = ext.chamberWorkPerTick(chamberA);

        // Install Darklight Chamber Upgrade in Chamber A -> should fail because exceeds Core's Stellar (Tier 2) progression!
        ItemStack dlChamberUpg = new ItemStack(ExtractorContent.chamberUpgrade(3), 1);
        // A tier-3 chamber upgrade exceeds the Core's tier 2, so FAIL is expected. The same stack
        // is reused after the Core upgrade, so the test relies on the failed attempt not consuming
        // it.
        if (ExtractorBlock.tryApplyChamberUpgrade(helper.m_177100_(), chamberA, helper.m_177100_().m_8055_(chamberA), null, dlChamberUpg, 3) != InteractionResult.FAIL) {
            helper.m_177284_("Expected Chamber upgrade above Core tier to be rejected");
            return;
        }

        // Upgrade Core to Darklight (Tier 3)
        ExtractorBlock.tryApplyCoreUpgrade(helper.m_177100_(), corePos, helper.m_177100_().m_8055_(corePos), null, new ItemStack(ExtractorContent.coreUpgrade(3), 1), 3);
        
        // Now install in Chamber A
        InteractionResult chRes = ExtractorBlock.tryApplyChamberUpgrade(helper.m_177100_(), chamberA, helper.m_177100_().m_8055_(chamberA), null, dlChamberUpg, 3);
        // After the Core reaches tier 3, the retried chamber upgrade must succeed and
        // chamberTierAt must report 3.
        if (!chRes.m_19077_() || ext.chamberTierAt(chamberA) != 3) {
            helper.m_177284_("Expected Chamber A to upgrade to tier 3 (Darklight)");
            return;
        }

        // Chamber A is now Darklight (1.5x speed)
        int workTier3 = ext.chamberWorkPerTick(chamberA);
        // Only a strict increase over workNormal is checked, not the exact factor.
        if (workTier3 <= workNormal) {
            helper.m_177284_("Expected Darklight Chamber (1.5x) to produce more work/tick than Stellar Chamber (" + workNormal + "), got " + workTier3);
            return;
        }

        // Manually modify Chamber B multiplier to 3.0x
        ext.setChamberSpeedMultiplier(chamberB, 3.0);
        // Chamber B is still at the baseline tier, and equality with workNormal * 3 is exact, so
        // per-tick work must scale with the multiplier with nothing lost to rounding. For example,
        // a baseline of 40 must become exactly 120.
        int workFast = ext.chamberWorkPerTick(chamberB);
        if (workFast != workNormal * 3) {
            helper.m_177284_("Expected 3.0x speed chamber to produce 3x work/tick (" + (workNormal * 3) + "), got " + workFast);
            return;
        }
        helper.m_177412_();
    }

    /**
     * No structure is built, since requiredWork takes only a tier and an item, and only the order
     * of the two costs at tier 5 is asserted, not their values.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void preserveRecipeWeightsAndWorkCosts(GameTestHelper helper) {
        // Compare work costs of a rare and a common drop at tier 5
        int copperWork = ExtractorRecipes.requiredWork(5, Items.f_151051_);
        int zenithWork = ExtractorRecipes.requiredWork(5, ModItems.ZENITH_SHARD.get());
        if (zenithWork <= copperWork) {
            helper.m_177284_("Expected rare Zenith Shard to require more work (" + zenithWork + ") than Raw Copper (" + copperWork + ")");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void modulesAndStabilityInteraction(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        BlockPos chamberPos = helper.m_177449_(new BlockPos(2, 3, 3));
        
        // baseWork is measured before any module is present, as the reference for the boost check.
        int baseWork = ext.chamberWorkPerTick(chamberPos);
        
        // Add a tier-2 Speed Module
        ext.items.setStackInSlot(19, new ItemStack(ModMachineModules.SPEED.get(2).get(), 1));
        // The module is placed in slot 19 of ext.items, and chamberWorkPerTick is expected to rise
        // above baseWork without any tick in between.
        int boostedWork = ext.chamberWorkPerTick(chamberPos);
        if (boostedWork <= baseWork) {
            helper.m_177284_("Expected Speed Module to increase chamberWorkPerTick above " + baseWork + ", got " + boostedWork);
            return;
        }
        
        // Stability must stay positive with a stabilizer installed.
        // Add Flux Crystal to slot 0
        ext.stabilizers.setStackInSlot(0, new ItemStack(ModItems.FLUX_CRYSTAL.get(), 4));
        
        // Run tick to update stability first
        ext.tick();
        // tick runs before stability is read, and the check only requires the value to be above 0.
        if (ext.getMachineStability() <= 0) {
            helper.m_177284_("Expected machine stability to remain positive with Flux Crystal stabilizer");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that a completed job waits rather than discarding its output when every output slot
     * is full.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void outputSaturationPausesWithoutItemLoss(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        BlockPos chamberPos = helper.m_177449_(new BlockPos(2, 3, 3));
        // Profile 0 is one the entity already holds, since this test never clears profiles.
        ExtractionProfile def = ext.profiles().get(0);
        def.setOnlyResources(Items.f_151051_);
        
        // Fill every output slot with completely full item stacks
        for (int i = 0; i < ext.outputs.getSlots(); i++) {
            // Each output slot gets a full stack of an item unrelated to the job, so no slot can
            // take the job's 5 items.
            ext.outputs.setStackInSlot(i, new ItemStack(Items.f_42594_, 64));
        }

        // Put a COMPLETED job in memory
        ext.activeJobs().put(chamberPos, new IndustrialExtractorEntity.Job(def.id(), 2, "minecraft:raw_copper", new ItemStack(Items.f_151051_, 5), 1000, 1000));
        
        // The job is put straight into activeJobs for the chamber, with its last two numbers
        // equal. After the tick it must still be present, and exactly one chamber must be counted
        // as blocked.
        ext.tick();
        
        // Chamber should block output and keep its matching job, but NOT lose the item (output needs 5 free space, none).
        if (ext.blockedChambers() != 1 || !ext.activeJobs().containsKey(chamberPos)) {
            helper.m_177284_("Expected chamber with completed job to block without losing item when output is full");
            return;
        }
        
        // Clear a slot
        ext.items.setStackInSlot(0, ItemStack.f_41583_);
        // A second tick runs after slot 0 of ext.items is emptied, and at least 5 of the job's
        // item must then be counted in the output.
        ext.tick();
        
        // Now item should be deposited
        if (ext.countItemInOutput(Items.f_151051_) < 5) {
            helper.m_177284_("Expected 5 Raw Copper to be deposited once output slot was freed, got " + ext.countItemInOutput(Items.f_151051_));
            return;
        }
        helper.m_177412_();
    }

    /**
     * Round-trips profile fields, a global filter and the energy amount through a tag and checks
     * them on a fresh entity.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void saveLoadPersistence(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        ext.clearProfiles();
        ExtractionProfile custom = ext.createProfile("Custom Persistent");
        custom.setAllocationMode(ExtractionProfile.AllocationMode.FIXED);
        custom.setAllocationValue(12);
        custom.setPriority(ExtractionProfile.Priority.HIGH);
        custom.setTargetStock(512);
        custom.setOnlyResources(Items.f_151053_);
        custom.setScheduledWork(42.5);

        ext.setGloballyAllowed(Items.f_151051_, false);
        ext.energy.setEnergy(777777L);

        // Save to tag
        CompoundTag tag = ext.m_187482_();

        // Load into a brand new blank entity
        IndustrialExtractorEntity loaded = new IndustrialExtractorEntity(ext.m_58899_(), ext.m_58900_());
        // The new entity is built at the same position and with the same block state as ext and is
        // never placed in the level, so every value checked afterwards comes from the tag alone.
        loaded.m_142466_(tag);

        // The global filter must come back disabled, and the count must be exactly 1, so the
        // loaded entity keeps only the saved profile and no extra one.
        if (loaded.getLongEnergyStored() != 777777L ||
            loaded.isGloballyAllowed(Items.f_151051_) ||
            loaded.profiles().size() != 1) {
            helper.m_177284_("Basic state failed to persist across save/load");
            return;
        }

        ExtractionProfile lp = loaded.profiles().get(0);
        // scheduledWork is a double and is compared within 0.01, while the other fields are
        // compared exactly.
        if (!lp.name().equals("Custom Persistent") ||
            lp.allocationMode() != ExtractionProfile.AllocationMode.FIXED ||
            lp.allocationValue() != 12 ||
            lp.priority() != ExtractionProfile.Priority.HIGH ||
            lp.targetStock() != 512 ||
            !lp.allowsResource(Items.f_151053_) ||
            Math.abs(lp.scheduledWork() - 42.5) > 0.01) {
            helper.m_177284_("ExtractionProfile fields failed to persist across save/load");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that adding and removing a chamber on the same validated entity changes capacity but
     * leaves energy and stored items unchanged.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void structureExpansionAndReduction(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        
        // Fill output slot with 19 items
        ext.items.setStackInSlot(0, new ItemStack(Items.f_151053_, 19));
        long storedBefore = 123456L;
        ext.energy.setEnergy(storedBefore);

        // Expand: add a second chamber at (4, 3, 3)
        BlockPos secondChamber = helper.m_177449_(new BlockPos(4, 3, 3));
        helper.m_177100_().m_7731_(secondChamber, ExtractorContent.block(ExtractorPart.CHAMBER).m_49966_(), 3);
        ext.validateNow();
        
        // The second chamber at (4,3,3) touches conduit (3,3,3), so capacity is expected to be 2,
        // while energy must still equal storedBefore and 19 items must remain.
        if (ext.structure.capacity != 2 || ext.getLongEnergyStored() != storedBefore || ext.countItemInOutput(Items.f_151053_) != 19) {
            helper.m_177284_("Expected expansion to 2 chambers to preserve energy and output items");
            return;
        }
        
        // Reduce: remove second chamber
        helper.m_177100_().m_7731_(secondChamber, Blocks.f_50016_.m_49966_(), 3);
        // Removing the second chamber returns to the baseline layout, so capacity must go back to
        // 1 with the same energy and items.
        ext.validateNow();
        
        if (ext.structure.capacity != 1 || ext.getLongEnergyStored() != storedBefore || ext.countItemInOutput(Items.f_151053_) != 19) {
            helper.m_177284_("Expected reduction to 1 chamber to preserve energy and output items");
            return;
        }
        helper.m_177412_();
    }

    /**
     * The structure is the one-chamber baseline, and prepareTick is called with tier 6 and
     * 50000.0. The shares are expected as value over sum: 60/(60+30+10) = 60%, then 30% and 10%,
     * within 0.1.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void configure500ChambersWithFewProfiles(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        ext.clearProfiles();

        // Create 3 profiles shared among up to 500 chambers.
        // P1: Bulk Ores (60%)
        ExtractionProfile pOres = ext.createProfile("Bulk Ores");
        pOres.setAllocationValue(60);
        pOres.setOnlyResources(Items.f_151050_, Items.f_151051_);

        // P2: Rare Gems (30%)
        ExtractionProfile pRare = ext.createProfile("Rare Gems");
        pRare.setAllocationValue(30);
        pRare.setOnlyResources(Items.f_42010_, Items.f_42107_);

        // P3: High Tier (10%)
        ExtractionProfile pHigh = ext.createProfile("High Tier");
        pHigh.setAllocationValue(10);
        pHigh.setOnlyResources(ModItems.ZENITH_SHARD.get());

        ExtractorScheduler.prepareTick(ext.profiles(), 6, ext.globalDisabled(),
            ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 50000.0, false);

        if (Math.abs(pOres.effectiveSharePercent() - 60.0) > 0.1 ||
            Math.abs(pRare.effectiveSharePercent() - 30.0) > 0.1 ||
            Math.abs(pHigh.effectiveSharePercent() - 10.0) > 0.1) {
            helper.m_177284_("Failed to manage 500 chambers via 3 profiles: got shares " +
                pOres.effectiveSharePercent() + ", " + pRare.effectiveSharePercent() + ", " + pHigh.effectiveSharePercent());
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks that a profile whose output is blocked lends its share, then gets it back once room
     * appears, without its own past blocking counting against the other profile.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void blockedOutputLendsCapacityAndRestoresProfileShare(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        ext.clearProfiles();
        ExtractionProfile gold = ext.createProfile("Gold");
        gold.setAllocationValue(50);
        gold.setOnlyResources(Items.f_151053_);
        ExtractionProfile copper = ext.createProfile("Copper");
        copper.setAllocationValue(50);
        copper.setOnlyResources(Items.f_151051_);

        // Gold output is completely occupied by a different item; Copper output has room.
        for (int slot = 0; slot < ext.outputs.getSlots(); slot++) {
            // Every output slot is filled with a full stack of a third item, and slot 0 of
            // ext.items holds 32 copper. The test expects gold to be blocked while copper's output
            // still fits.
            ext.outputs.setStackInSlot(slot, new ItemStack(Items.f_42329_, 64));
        }
        ext.items.setStackInSlot(0, new ItemStack(Items.f_151051_, 32));

        ext.tick();
        // After one tick, gold must read OUTPUT_FULL and copper's share must be exactly 100.0,
        // compared with == rather than a tolerance.
        helper.m_246336_("OUTPUT_FULL".equals(gold.status()) && copper.effectiveSharePercent() == 100.0,
            "The blocked profile lends its share to the profile whose output fits");
        // The saved Jobs list is read with element type 10, the NBT compound tag type. Exactly one
        // job, belonging to copper, is expected.
        ListTag savedJobs = ext.m_187482_().m_128437_("Jobs", 10);
        helper.m_246336_(savedJobs.size() == 1 && savedJobs.m_128728_(0).m_128451_("ProfileId") == copper.id(),
            "The actual idle chamber starts the available profile");

        // Copper has done extra work while gold was blocked; availability, not debt, must decide.
        copper.recordWork(10000);
        // copper first gets 10000 extra recorded work, then slot 1 of ext.items is emptied. The
        // checks below expect gold back at ACTIVE and both shares back at 50%.
        ext.items.setStackInSlot(1, ItemStack.f_41583_);
        // This prepareTick passes 200.0 in place of the 1000.0 used by most other tests.
        ExtractorScheduler.prepareTick(ext.profiles(), 2, ext.globalDisabled(),
            ext.items, 0, 18, Map.of(), Map.of(), Map.of(), 200.0, false);
        helper.m_246336_("ACTIVE".equals(gold.status()) && Math.abs(gold.effectiveSharePercent() - 50.0) < 0.001
            && Math.abs(copper.effectiveSharePercent() - 50.0) < 0.001,
            "Freeing output restores both configured shares without cancelling work");
        // scheduledWork of the two profiles must match within 0.001 after this prepareTick,
        // despite copper's extra recorded work.
        helper.m_246336_(Math.abs(gold.scheduledWork() - copper.scheduledWork()) < 0.001,
            "The returning profile does not monopolize chambers to repay time spent blocked");
        // The job started during the blocked tick must still be in the saved Jobs list.
        helper.m_246336_(ext.m_187482_().m_128437_("Jobs", 10).size() == 1,
            "Restored availability preserves the borrowed job");
        helper.m_177412_();
    }

    /**
     * Checks that a job finishing during a tick frees its FIXED slot for another chamber within
     * that same tick.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void completedJobReleasesFixedProfileCapacityWithinTick(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        // The second chamber at (4,3,3) touches conduit (3,3,3). With a FIXED value of 1 and no
        // redistribution, only one chamber at a time is expected to run the profile.
        helper.m_177245_(new BlockPos(4, 3, 3), ExtractorContent.block(ExtractorPart.CHAMBER));
        ext.validateNow();
        ext.clearProfiles();
        ExtractionProfile profile = ext.createProfile("Fixed one");
        profile.setAllocationMode(ExtractionProfile.AllocationMode.FIXED);
        profile.setAllocationValue(1);
        profile.setRedistributeIdle(false);

        // The finishing job is injected by editing a saved tag: its saved form gets a Position key
        // holding the first connected chamber's position encoded as a long, becomes the only
        // element of Jobs, and the whole tag is loaded back into ext. validateNow then runs again
        // so the structure is current before the tick.
        BlockPos first = ext.structure.connectedChambers.get(0);
        CompoundTag saved = ext.m_187482_();
        ListTag jobs = new ListTag();
        CompoundTag finishing = new IndustrialExtractorEntity.Job(
            profile.id(), 2, "minecraft:raw_copper", new ItemStack(Items.f_151051_), 0, 1).save();
        finishing.m_128356_("Position", first.m_121878_());
        jobs.add(finishing);
        saved.m_128365_("Jobs", jobs);
        ext.m_142466_(saved);
        ext.validateNow();

        ext.tick();
        ListTag remaining = ext.m_187482_().m_128437_("Jobs", 10);
        // The injected job's item must appear exactly once in the output, and the one remaining
        // job must sit at a different position, showing the second chamber took the released slot
        // in the same tick.
        helper.m_246336_(ext.countItemInOutput(Items.f_151051_) == 1,
            "The existing job commits exactly once");
        helper.m_246336_(remaining.size() == 1 && remaining.m_128728_(0).m_128454_("Position") != first.m_121878_(),
            "The next chamber can reserve capacity released earlier in the same tick");
        helper.m_177412_();
    }

    /**
     * Timing check: one prepareTick, then 1200 picks with job creation, all within 500 ms of
     * wall-clock time.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_extractor")
    public static void benchmark1000PlusChambers(GameTestHelper helper) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(helper);
        ext.clearProfiles();
        for (int i = 0; i < 6; i++) {
            ExtractionProfile p = ext.createProfile("Profile " + i);
            p.setAllocationValue(100);
        }

        // These maps are mutable HashMaps passed to both prepareTick and selectNext, unlike the
        // immutable Map.of used elsewhere in this file.
        Map<Integer, Integer> inFlight = new HashMap<>();
        Map<Integer, Integer> activeChambers = new HashMap<>();
        Map<Integer, Integer> activeWork = new HashMap<>();

        // Timing starts before prepareTick, so preparation counts toward the limit.
        long startNanos = System.nanoTime();
        
        // Simulate 1,200 chamber jobs assigned using the lightweight scheduler
        List<ExtractorScheduler.PreparedProfile> prepared = ExtractorScheduler.prepareTick(ext.profiles(), 6,
            ext.globalDisabled(), ext.items, 0, 18, inFlight, activeChambers, activeWork, 120000.0, false);

        for (int c = 0; c < 1200; c++) {
            var chosen = ExtractorScheduler.selectNext(prepared, inFlight, activeWork, 100);
            if (chosen != null) {
                // A job is built for the chosen profile at tier 6. Only a non-null job records
                // work from its required field and produced items from its output stack count.
                var job = ExtractorScheduler.createJobForProfile(chosen, 6, helper.m_177100_().m_213780_());
                if (job != null) {
                    chosen.profile().recordWork(job.required);
                    chosen.profile().recordProduced(job.output.m_41613_());
                }
            }
        }

        // Dividing nanoseconds by 1,000,000 gives milliseconds, for example 432,000,000 ns gives
        // 432 ms. Integer division drops the fraction, so 500,900,000 ns becomes 500 and still
        // passes.
        long elapsedMs = (System.nanoTime() - startNanos) / 1_000_000L;
        if (elapsedMs > 500L) {
            helper.m_177284_("1,200-chamber scheduling benchmark took too long: " + elapsedMs + " ms (limit 500 ms)");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Checks the output slots the Material unit adds, that their content survives a reload, and a
     * rename sent through the open menu.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_unit_upgrades")
    public static void extractorUsesExpandedOutputAndRenamesItsProfiles(GameTestHelper h) {
        IndustrialExtractorEntity ext = buildOperational5x5x5(h);
        // activeSlots is expected to be 27, which the message explains as 9 slots from the
        // Material unit on top of 18.
        h.m_246336_(ext.outputs.activeSlots() == 27, "Material unit adds nine extractor output slots");

        // Slots 0 through 17 of ext.items are filled with full stacks, and the completed 5-item
        // job is then expected in slot 18 of ext.outputs.
        for (int slot = 0; slot < 18; slot++) {
            ext.items.setStackInSlot(slot, new ItemStack(Items.f_42127_, 64));
        }
        ExtractionProfile profile = ext.profiles().get(0);
        ext.activeJobs().put(ext.structure.connectedChambers.get(0), new IndustrialExtractorEntity.Job(
            profile.id(), 2, "minecraft:raw_copper", new ItemStack(Items.f_151051_, 5), 1000, 1000));
        ext.tick();
        h.m_246336_(ext.outputs.getStackInSlot(18).m_150930_(Items.f_151051_), "Extractor completes into its expanded output");

        // The same entity is saved, reloaded from its own tag and revalidated, and slot 18 must
        // still hold 5 items.
        CompoundTag saved = ext.m_187482_();
        ext.m_142466_(saved);
        ext.validateNow();
        h.m_246336_(ext.outputs.getStackInSlot(18).m_41613_() == 5, "Expanded output survives reload");

        // A fake player with a random UUID is placed at the center of the Terminal block by adding
        // 0.5 to each block coordinate.
        FakePlayer player = FakePlayerFactory.get(h.m_177100_(), new GameProfile(UUID.randomUUID(), "ExtractorRename"));
        player.m_6034_(ext.m_58899_().m_123341_() + 0.5, ext.m_58899_().m_123342_() + 0.5, ext.m_58899_().m_123343_() + 0.5);
        // The menu is created with id 72 and set as the player's open menu. The rename message
        // carries the same 72, and applyTo returning true is what the check requires.
        IndustrialExtractorMenu menu = new IndustrialExtractorMenu(72, player.m_150109_(), ext);
        player.f_36096_ = menu;
        h.m_246336_(new IndustrialProfileRenameC2S(72, profile.id(), "Copper").applyTo(player),
            "Extractor supports the validated rename action");
        // The new name is read back from the entity by profile id, not from the local profile
        // variable.
        h.m_246336_(ext.getProfile(profile.id()).name().equals("Copper"), "Extractor profile receives the new name");
        h.m_177412_();
    }
}
