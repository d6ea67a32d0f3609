/*
 * Game tests for the Reality Devourer multiblock, covering its template counts, exact BigInteger
 * energy accounting, incremental validation and its diagnostic codes, port channel budgets, cable
 * extraction and the reality consumption lifecycle. Structural tests call buildDevourer, which
 * writes a complete configuration into its own distant slot, force-loads the chunks it covers and
 * records every written cell and loaded chunk in per-level maps. The batch hook
 * clearOversizedFixtures later reads those maps, clears the cells to air and releases the chunks,
 * so each test starts from a fresh machine. The pure tests (template counts, port slot layout)
 * read only static template data and never touch the level.
 */
package net.soltatra.chaosmod.devourer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.energy.network.EnergyNetwork;
import net.soltatra.chaosmod.world.reality.RealityData;
import net.soltatra.chaosmod.world.reality.RealitySavedData;
import net.soltatra.chaosmod.world.reality.RealityStabilitySavedData;
import net.soltatra.chaosmod.world.reality.RealityTier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the Reality Devourer. Suite fixtures place bounded
 * high-coordinate configuration cells, and every configuration runs on a
 * fresh machine.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class RealityDevourerGameTests {

    /** Monotonic slots keep every oversized test configuration isolated. */
    private static int fixtureSequence;
    /**
     * Every cell written by buildDevourer or added by a test, per level, so the batch cleanup can
     * reset it to air; the weak keys let an unloaded level's entry be dropped without an explicit
     * removal.
     */
    private static final Map<ServerLevel, Set<BlockPos>> FIXTURE_CELLS =
        new WeakHashMap<>();
    /**
     * Packed chunk keys that buildDevourer force-loaded itself, per level; chunks that were
     * already forced are never recorded here, so cleanup releases only what the fixtures added.
     */
    private static final Map<ServerLevel, Set<Long>> FIXTURE_TICKETS =
        new WeakHashMap<>();

    /**
     * Holds only static test methods and fixtures, so it is never instantiated.
     */
    private RealityDevourerGameTests() {
    }

    /**
     * Stamps a fresh Devourer configuration in its own high-coordinate slot,
     * force-loading the covered chunks, and returns the terminal position.
     */
    private static BlockPos buildDevourer(ServerLevel level, BlockPos requestedOrigin,
                                          Rotation rotation) {
        // The requested origin is not used for placement; each call takes the next 256-block step
        // along x (slot 0 at x 20,000, slot 1 at 20,256), which is wider than the 96-block
        // footprint, so configurations never overlap within a batch.
        BlockPos origin = new BlockPos(20_000 + fixtureSequence++ * 256, 80, 20_000);
        // Far corner of the 96x58x96 footprint (extent minus one on each axis), rotated like the
        // structure so the chunk loop below covers the rotated bounds.
        BlockPos opposite = origin.m_121955_(new BlockPos(95, 57, 95).m_7954_(rotation));
        // Both record sets are created on first use for this level and filled across every
        // buildDevourer call until the batch cleanup removes them.
        Set<BlockPos> cells = FIXTURE_CELLS.computeIfAbsent(level, ignored -> new HashSet<>());
        Set<Long> tickets = FIXTURE_TICKETS.computeIfAbsent(level, ignored -> new HashSet<>());
        // Block coordinates shift right by 4 to give chunk coordinates; min and max are taken
        // because rotation can put the far corner on either side of the origin.
        for (int cx = Math.min(origin.m_123341_(), opposite.m_123341_()) >> 4;
             cx <= Math.max(origin.m_123341_(), opposite.m_123341_()) >> 4; cx++) {
            for (int cz = Math.min(origin.m_123343_(), opposite.m_123343_()) >> 4;
                 cz <= Math.max(origin.m_123343_(), opposite.m_123343_()) >> 4; cz++) {
                long key = ChunkPos.m_45589_(cx, cz);
                // Only chunks not already forced are loaded and recorded, so releasing the
                // recorded keys later cannot unload a chunk something else had forced.
                if (!level.m_8902_().contains(key)) {
                    level.m_8602_(cx, cz, true);
                    tickets.add(key);
                }
            }
        }
        DevourerStructure.Template tmpl = DevourerStructure.TEMPLATE;
        BlockPos termOffset = new BlockPos(tmpl.terminalX(), tmpl.terminalY(),
            tmpl.terminalZ()).m_7954_(rotation);
        // All template entries are positioned relative to the terminal rather than the slot
        // origin, so the terminal's world position is worked out first.
        BlockPos terminalWorld = origin.m_121955_(termOffset);
        // Required-air cells are written as air explicitly, since the slot may hold leftover
        // terrain or blocks that would otherwise fail the cavity and throat checks.
        for (DevourerStructure.AirEntry air : tmpl.requiredAir()) {
            BlockPos wp = DevourerStructure.localToWorld(terminalWorld, rotation,
                air.x(), air.y(), air.z());
            cells.add(wp);
            level.m_7731_(wp, Blocks.f_50016_.m_49966_(), 2);
        }
        for (DevourerStructure.BlockEntry block : tmpl.blocks()) {
            BlockPos wp = DevourerStructure.localToWorld(terminalWorld, rotation,
                block.x(), block.y(), block.z());
            cells.add(wp);
            // Each block entry is written as its proposed part, the same reference choice the
            // layout test checks against the formation predicates.
            level.m_7731_(wp, DevourerContent.block(DevourerStructure.proposedPart(block)).m_49966_(), 2);
        }
        // Callers use this terminal position to find the machine block entity and to map further
        // local coordinates.
        return terminalWorld;
    }

    /** Oversized fixtures are cleared after every structural test batch. */
    @AfterBatch(m_177036_ = "reality_devourer")
    public static void clearOversizedFixtures(ServerLevel level) {
        // The set is removed, not just read, so the next batch begins with an empty record for
        // this level.
        Set<BlockPos> cells = FIXTURE_CELLS.remove(level);
        if (cells != null) {
            for (BlockPos position : cells) {
                // Only positions that pass the level check are rewritten; any others are skipped
                // rather than written.
                if (level.m_46805_(position)) {
                    level.m_7731_(position, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        // Chunks are released only after the cells are cleared, so every clearing write happens
        // while its chunk is still forced.
        Set<Long> tickets = FIXTURE_TICKETS.remove(level);
        if (tickets != null) {
            for (Long ticket : tickets) {
                // Unboxed once; the two packed halves are then split back into the chunk's x and z
                // for release.
                long chunk = ticket;
                level.m_8602_(ChunkPos.m_45592_(chunk), ChunkPos.m_45602_(chunk), false);
            }
        }
    }

    // -------------------------------------------------------------------
    // TEST 1 — Structure Counts & Exact BigInteger Mathematics
    // -------------------------------------------------------------------

    @GameTest(m_177046_ = "control_test", m_177043_ = "reality_devourer")
    public static void templateCountsAndBigEnergyPrecisionMatchApprovedSpecification(GameTestHelper h) {
        // Static template data only; nothing is placed in the world for this test.
        DevourerStructure.Template tmpl = DevourerStructure.TEMPLATE;

        // 96x58x96 dimensions
        h.m_246336_(tmpl.width() == 96 && tmpl.height() == 58 && tmpl.length() == 96,
            "Reality Devourer dimensions must be 96x58x96");
        // Together with the 407 required-air cells this gives the 19,879 total checked on the next
        // assertion.
        h.m_246336_(tmpl.physicalBlockCount() == 19_472,
            "Physical block count must be 19,472, got " + tmpl.physicalBlockCount());
        h.m_246336_(tmpl.requiredAirCount() == 407,
            "REQUIRED_AIR count must be 407 (343 cavity + 64 throat), got " + tmpl.requiredAirCount());
        h.m_246336_(tmpl.totalEntries() == 19_879,
            "Total validated entries must be 19,879, got " + tmpl.totalEntries());

        // Verify individual Anchor Pylon block counts match exactly: [873, 490, 490, 873, 873, 490, 490, 873]
        h.m_246336_(Arrays.equals(tmpl.expectedAnchorCounts(), new int[]{873, 490, 490, 873, 873, 490, 490, 873}),
            "8 Reality Anchor Pylons must have exact individual block counts [873, 490, 490, 873, 873, 490, 490, 873]");

        // BigInteger verification ensures exact energy preservation for Tiers 7 and 8
        int eff = DevourerConfig.baseEfficiencyPercent();
        // Tiers 7 and 8 are checked because their potentials are the ones that call for BigInteger
        // precision.
        for (int tier : new int[]{7, 8}) {
            BigInteger total = DevourerConfig.potentialForTier(tier);
            BigInteger rem = total;
            BigInteger extracted = BigInteger.ZERO;
            BigInteger dissipated = BigInteger.ZERO;
            // Carried between steps so whatever a step cannot convert exactly feeds the next step
            // instead of being lost.
            int remainder = 0;
            int duration = 1000;

            // The loop runs until the remaining potential is used up, subtracting each step's
            // share and adding its usable and dissipated parts.
            while (rem.signum() > 0) {
                BigEnergyMath.StepConversion step =
                    BigEnergyMath.computeStepConversion(total, rem, duration, eff, remainder);
                rem = rem.subtract(step.stepPotential());
                extracted = extracted.add(step.usableEnergy());
                dissipated = dissipated.add(step.dissipatedEnergy());
                remainder = step.nextRemainder();
            }

            // The potential must land on exactly zero, not go past it.
            h.m_246336_(rem.signum() == 0, "Remaining potential must reach exactly 0 for tier " + tier);
            // Conservation: usable plus dissipated must rebuild the total with no FE lost to
            // rounding.
            h.m_246336_(extracted.add(dissipated).equals(total),
                "extractedUsableEnergy + dissipatedEnergy must equal totalPotentialEnergy with 0 FE lost for tier " + tier);

            // Usable energy must equal the floored percentage of the whole; for example a total of
            // 1,000 at 37% must yield exactly 370, whatever the step split.
            BigInteger expectedUsable = total.multiply(BigInteger.valueOf(eff)).divide(BigInteger.valueOf(100));
            h.m_246336_(extracted.equals(expectedUsable),
                "Exact efficiency must yield " + expectedUsable + " FE for tier " + tier + ", got " + extracted);
        }

        h.m_177412_();
    }

    // -------------------------------------------------------------------
    // TEST 2 — Completing the Structure & Detecting Broken/Altered Elements
    // -------------------------------------------------------------------

    @GameTest(m_177046_ = "control_test", m_177043_ = "reality_devourer", m_177042_ = 400)
    public static void completeStructureValidatesIncrementallyAndDetectsAnchorAndAirErrors(GameTestHelper h) {
        // The test helper only supplies the server level here; the structure lives in its own
        // fixture slot.
        ServerLevel level = h.m_177100_();
        BlockPos origin = h.m_177449_(new BlockPos(80, 5, 80));
        BlockPos terminalPos = buildDevourer(level, origin, Rotation.NONE);

        // A new validator for the untouched configuration, stepped with a small budget to exercise
        // incremental slices.
        DevourerStructure struct = new DevourerStructure(level, terminalPos, Rotation.NONE);
        int slices = 0;
        while (struct.isValidating()) {
            // At 1,024 entries per slice, 19,879 entries need 20 slices (19 full slices cover
            // 19,456), so the count must reach at least 19.
            struct.stepValidation(level, 1024);
            slices++;
        }

        h.m_246336_(slices >= 19 && struct.isValid(),
            "19,879 entries at 1,024/tick must validate in ~20 slices and succeed: " + struct.getDiagnosticCode());
        h.m_246336_(struct.getCompleteAnchorCount() == 8 && struct.getActivePedestalCount() == 4,
            "All 8 anchors and 4 pedestals must be complete");

        // Now remove/break 1 block on Anchor Pylon 0 (group 0)
        DevourerStructure.BlockEntry anchorBlock = DevourerStructure.TEMPLATE.blocks().stream()
            .filter(b -> b.part() == DevourerPart.ANCHOR && b.group() == 0)
            .findFirst().orElseThrow(IllegalStateException::new);
        // The first anchor entry of group 0 is mapped to the world and broken, so only Anchor
        // Pylon 0 becomes incomplete.
        BlockPos brokenAnchorPos = DevourerStructure.localToWorld(terminalPos, Rotation.NONE, anchorBlock.x(), anchorBlock.y(), anchorBlock.z());
        level.m_7731_(brokenAnchorPos, Blocks.f_50016_.m_49966_(), 2); // Break it

        // Each check after a world edit builds a new validator, so no state carries over from the
        // previous pass; the larger 4,096 budget just finishes faster.
        DevourerStructure brokenAnchor = new DevourerStructure(level, terminalPos, Rotation.NONE);
        while (brokenAnchor.isValidating()) {
            brokenAnchor.stepValidation(level, 4096);
        }
        // Exactly one anchor short means 7 of 8 complete and the anchor diagnostic, not a generic
        // failure.
        h.m_246336_(!brokenAnchor.isValid() && brokenAnchor.getCompleteAnchorCount() == 7 &&
                "incomplete_anchor_pylon".equals(brokenAnchor.getDiagnosticCode()),
            "Breaking 1 block on Anchor Pylon 0 must reduce complete anchors to 7/8 and report incomplete_anchor_pylon");

        // Restore anchor block
        level.m_7731_(brokenAnchorPos, DevourerContent.block(anchorBlock.part()).m_49966_(), 2);

        // Now fill a required-air cell of the cavity (group 0)
        DevourerStructure.AirEntry cavity = DevourerStructure.TEMPLATE.requiredAir().stream()
            .filter(a -> a.group() == 0)
            .findFirst().orElseThrow(IllegalStateException::new);
        // The anchor block was put back first, so the cavity obstruction is the only fault this
        // validation pass can report.
        BlockPos centerPos = DevourerStructure.localToWorld(terminalPos, Rotation.NONE, cavity.x(), cavity.y(), cavity.z());
        level.m_7731_(centerPos, Blocks.f_50652_.m_49966_(), 2); // Place a solid block to obstruct the cavity

        // Checks that a solid block in a required-air cell of group 0 gives the cavity diagnostic.
        DevourerStructure obstructed = new DevourerStructure(level, terminalPos, Rotation.NONE);
        while (obstructed.isValidating()) {
            obstructed.stepValidation(level, 4096);
        }
        h.m_246336_(!obstructed.isValid() && "obstructed_singularity_cavity".equals(obstructed.getDiagnosticCode()),
            "Obstructing central singularity cavity must report obstructed_singularity_cavity");

        h.m_177412_();
    }

    // -------------------------------------------------------------------
    // TEST 3 — External Pedestal Energy Ports & Chaos Energy Cable Integration
    // -------------------------------------------------------------------

    @GameTest(m_177046_ = "control_test", m_177043_ = "reality_devourer", m_177042_ = 400)
    public static void externalPedestalPortsConnectToChaosCableAndShareChannelBudget(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos origin = h.m_177449_(new BlockPos(80, 5, 80));
        BlockPos terminalPos = buildDevourer(level, origin, Rotation.NONE);

        // The terminal block written by buildDevourer carries the machine entity, so a null result
        // means the structure did not stamp.
        DevourerMachineEntity machine = (DevourerMachineEntity) level.m_7702_(terminalPos);
        h.m_246336_(machine != null, "DevourerMachineEntity must exist at terminal");
        machine.setPreferredRotation(Rotation.NONE);
        // Formation has to run before the structure field is read and before ports resolve to
        // channels.
        machine.forceValidationStep();
        h.m_246336_(machine.structure != null && machine.structure.isValid(), "Devourer must be valid");
        // The buffer is filled to capacity so the shared channel budget, not the stored energy,
        // caps the extractions below.
        machine.energy.setEnergy(DevourerConfig.energyCapacity());

        // Place a second Energy Port on Pedestal 0's housing, next to the port at (3, 2, 5)
        BlockPos externalPort = DevourerStructure.localToWorld(terminalPos, Rotation.NONE, 3, 2, 5);
        // The blueprint port sits at (3, 2, 5); a second port is written next to it at (3, 2, 6),
        // and validation is rerun so it is picked up.
        BlockPos internalPort = DevourerStructure.localToWorld(terminalPos, Rotation.NONE, 3, 2, 6);
        level.m_7731_(internalPort, DevourerContent.block(DevourerPart.ENERGY_PORT).m_49966_(), 2);
        machine.forceValidationStep();

        // Both ports must resolve to bank 0, the same housing channel.
        h.m_246336_(machine.getPedestalChannelForPort(internalPort) == 0 &&
            machine.getPedestalChannelForPort(externalPort) == 0,
            "Both free-positioned ports must belong to housing bank 0");

        // Verify channel budget is shared (both internal and external ports share the single channel of Pedestal 0)
        long channelLimit = DevourerConfig.pedestalThroughputPerTick();
        // Each port asks for half the channel plus 100,000, so together they ask for 200,000 more
        // than the limit; for a 1,000,000 limit the first may get 600,000 and the second only
        // 400,000, and a sum equal to the limit shows one shared budget.
        long halfPlus = channelLimit / 2 + 100_000L;
        long extExtracted = ((BigEnergyStorage) level.m_7702_(externalPort)
            .getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new))
            .extractEnergyLong(halfPlus, false);
        long intExtracted = ((BigEnergyStorage) level.m_7702_(internalPort)
            .getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new))
            .extractEnergyLong(halfPlus, false);
        // A total above the limit would mean each port had its own budget.
        h.m_246336_(extExtracted + intExtracted == channelLimit,
            "Internal and external ports of Pedestal 0 must share the single channel budget without duplication");

        // Verify ChaosMod Energy Cables can connect to and extract from a housing-face port
        // Place a Zenith Battery and a cable west of the port, and connect them using the network API
        BlockPos cableSource = DevourerStructure.localToWorld(terminalPos, Rotation.NONE, 3, 2, 91);
        // The cable is one block west of the port and the battery one block further west.
        BlockPos cablePos = cableSource.m_122024_();
        BlockPos batteryPos = cablePos.m_122024_();
        // The structure fixtures created this level's set, so the lookup is non-null here; the two
        // added cells get cleared with the rest of the batch.
        FIXTURE_CELLS.get(level).add(cablePos);
        FIXTURE_CELLS.get(level).add(batteryPos);

        // Place battery and cable
        level.m_7731_(batteryPos, ModBlocks.ZENITH_BATTERY.get().m_49966_(), 3);
        level.m_7731_(cablePos, ModBlocks.CHAOS_CABLE.get().m_49966_(), 3);

        IEnergyCable cable = (IEnergyCable) level.m_7702_(cablePos);
        // East faces the Devourer port and is set as input; west faces the battery and is set as
        // output.
        cable.setConnectionType(Direction.EAST, ConnectionType.INPUT); // Devourer port
        cable.setConnectionType(Direction.WEST, ConnectionType.OUTPUT); // Battery

        // A standalone network holding just this one cable, ticked once, so any stored energy can
        // only come from the port.
        EnergyNetwork network = new EnergyNetwork(UUID.randomUUID());
        network.addCable(cablePos, cable.getCableCapacity());
        network.tick(level);
        // The cable network must have pulled FE from the housing-face port
        h.m_246336_(network.getStoredEnergy() > 0, "A cable must extract from a freely positioned housing-face port");

        h.m_177412_();
    }

    // -------------------------------------------------------------------
    // TEST 4 — Reality Consumption, Entry Preservation, Housing Auto-Pause
    // -------------------------------------------------------------------

    @GameTest(m_177046_ = "control_test", m_177043_ = "reality_devourer", m_177042_ = 400)
    public static void realityConsumptionAutoPausesWhenBufferFullAndCollapsesGatewayOnCompletion(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos origin = h.m_177449_(new BlockPos(80, 5, 80));
        BlockPos terminalPos = buildDevourer(level, origin, Rotation.NONE);

        DevourerMachineEntity machine = (DevourerMachineEntity) level.m_7702_(terminalPos);
        machine.setPreferredRotation(Rotation.NONE);
        machine.forceValidationStep();

        // The tests reach realities through the saved data, so a reality is registered there under
        // an id that the machine then selects.
        RealitySavedData realitySaved = RealitySavedData.get(level);
        // Target position far from every fixture slot, used afterwards to check that the collapse
        // marked it unavailable.
        BlockPos targetPos = new BlockPos(990_000, 80, 990_000);
        RealityData reality = new RealityData(999, 0, 1, 0, false,
            RealityTier.getOpenEnergyCost(0), RealityTier.getMaintainEnergyCost(0), 0, targetPos);
        realitySaved.addOrUpdateReality(reality);
        machine.selectRealityById(reality.id);

        // Seed the consumption state with a small potential
        DevourerSavedData devourerSaved = DevourerSavedData.get(level);
        // The machine works on this same state object, so the fields seeded here and read later
        // show its progress directly.
        DevourerSavedData.RealityConsumptionState st = devourerSaved.getOrCreateState(reality);
        st.totalPotentialEnergy = BigInteger.valueOf(4_000_000_000L); // 4B potential
        st.remainingPotentialEnergy = BigInteger.valueOf(4_000_000_000L);
        // A four-tick duration makes the consumption finish quickly once the buffer has space.
        st.durationTicks = 4; // duration 4 ticks for this smoke-test

        // Enough stored energy for the ignition cost plus margin, so arming and confirming are not
        // refused for lack of FE.
        machine.energy.setEnergy(DevourerConfig.ignitionEnergyCost() + 1_000_000_000L);
        // Action 0 arms and action 1 confirms; the machine must then be in REALITY_LOCK.
        h.m_246336_(machine.handleAction(0), "Arm must succeed");
        h.m_246336_(machine.handleAction(1), "Confirm must succeed");
        h.m_246336_(machine.getMachineState() == DevourerMachineEntity.State.REALITY_LOCK, "Must enter REALITY_LOCK");

        // Tick through warmup phase (lock ticks + ignition ticks) to enter CONSUMING_REALITY state
        int warmupTicks = DevourerConfig.lockTicks() + DevourerConfig.ignitionTicks();
        // Lock and ignition durations come from config, so the loop ticks exactly their sum to
        // reach consumption.
        for (int t = 0; t < warmupTicks; t++) {
            machine.tick();
        }
        h.m_246336_(machine.getMachineState() == DevourerMachineEntity.State.CONSUMING_REALITY,
            "Must reach CONSUMING_REALITY after lock + ignition, got " + machine.getMachineState());

        // Now fill the machine's internal storage to 100% completely to ensure PAUSED_OUTPUT_FULL kicks in without wasting a single FE
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        BigInteger remBeforePause = st.remainingPotentialEnergy;

        // Tick once -> should transition to PAUSED_OUTPUT_FULL
        machine.tick();
        h.m_246336_(machine.getMachineState() == DevourerMachineEntity.State.PAUSED_OUTPUT_FULL,
            "Full buffer must transition machine to PAUSED_OUTPUT_FULL");
        // Compares against the value read before the tick: a pause must leave the remaining
        // potential untouched.
        h.m_246336_(st.remainingPotentialEnergy.equals(remBeforePause),
            "PAUSED_OUTPUT_FULL must preserve 100% of remaining reality potential (0 FE wasted)");

        // Empty the machine's buffer and tick to completion
        machine.energy.setEnergy(0L);
        // An emptied buffer lets consumption resume; 150 ticks leaves a wide margin over the
        // four-tick duration.
        for (int t = 0; t < 150; t++) {
            machine.tick();
        }
        h.m_246336_(st.remainingPotentialEnergy.signum() == 0 && st.status == DevourerSavedData.Status.COLLAPSED,
            "Reality must reach 0 remaining potential and COLLAPSED status");

        // The collapsed reality must be marked unavailable in RealityStabilitySavedData
        h.m_246336_(RealityStabilitySavedData.get(level).unavailable(targetPos),
            "Collapsed Reality must be marked unavailable in RealityStabilitySavedData so Gateways close and block transit");

        h.m_177412_();
    }

    // -------------------------------------------------------------------
    // TEST 5 — Side Port Layout Integrity
    // -------------------------------------------------------------------

    @GameTest(m_177046_ = "control_test", m_177043_ = "reality_devourer")
    public static void outputPortSlotsFollowAllSixHousingFacesAndRejectEdges(GameTestHelper h) {
        // Positions across the pedestal housing faces that must accept a port and map to bank 0.
        for (BlockPos p : List.of(
            new BlockPos(3, 2, 5), new BlockPos(9, 2, 5),
            new BlockPos(5, 2, 3), new BlockPos(5, 2, 9),
            new BlockPos(6, 1, 6), new BlockPos(6, 9, 6),
            new BlockPos(3, 1, 3), new BlockPos(3, 4, 5),
            new BlockPos(6, 1, 3), new BlockPos(5, 4, 5))) {
            h.m_246336_(DevourerStructure.isOutputPortSlot(p),
                "Pedestal housing position accepts an output port: " + p);
            h.m_246336_(DevourerStructure.outputPortChannel(p) == 0,
                "All faces retain bank identity");
        }
        // The core area at (48, 3, 48), the corner (0, 0, 0) and (61, 4, 94) must all reject
        // ports.
        for (BlockPos p : List.of(new BlockPos(48, 3, 48), new BlockPos(0, 0, 0),
                new BlockPos(61, 4, 94))) {
            h.m_246336_(!DevourerStructure.isOutputPortSlot(p),
                "Non-pedestal components reject output ports: " + p);
        }
        int count = 0;
        // Every proposed part must pass its own entry's predicate, and the ENERGY_PORT proposals
        // are counted along the way.
        for (DevourerStructure.BlockEntry entry : DevourerStructure.TEMPLATE.blocks()) {
            DevourerPart proposed = DevourerStructure.proposedPart(entry);
            h.m_246336_(DevourerStructure.accepts(entry, DevourerContent.block(proposed).m_49966_()),
                "Every proposal satisfies formation predicates");
            if (proposed == DevourerPart.ENERGY_PORT) {
                count++;
            }
        }
        // The blueprint has exactly four ports, one per bank; that count is not a required
        // minimum.
        h.m_246336_(count == 4,
            "Reference blueprint places one valid output per bank without fixing their required quantity");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "reality_devourer", m_177042_ = 400)
    public static void allHousingSocketsAreUsableWithOneGlobalMinimumAndSharedBudgets(GameTestHelper h) {
        // A rotated build checks that the local-to-world mapping and channel lookup hold under
        // rotation.
        ServerLevel level = h.m_177100_();
        Rotation rotation = Rotation.CLOCKWISE_90;
        BlockPos terminal = buildDevourer(level, h.m_177449_(new BlockPos(80, 5, 80)), rotation);
        ArrayList<BlockPos> ports = new ArrayList<>();
        for (DevourerStructure.BlockEntry entry : DevourerStructure.TEMPLATE.blocks()) {
            BlockPos local = new BlockPos(entry.x(), entry.y(), entry.z());
            // Every template entry at a legal output slot becomes a port, which makes far more
            // than one port per bank.
            if (!DevourerStructure.isOutputPortSlot(local)) {
                continue;
            }
            BlockPos world = DevourerStructure.localToWorld(terminal, rotation,
                entry.x(), entry.y(), entry.z());
            level.m_7731_(world, DevourerContent.block(DevourerPart.ENERGY_PORT).m_49966_(), 2);
            ports.add(world);
        }
        DevourerMachineEntity machine = (DevourerMachineEntity) level.m_7702_(terminal);
        machine.setPreferredRotation(rotation);
        machine.forceValidationStep();
        // Validation must accept every socket and report exactly as many output ports as were
        // written.
        h.m_246336_(ports.size() > 8 && machine.structure.isValid()
                && machine.structure.outputPorts().size() == ports.size(),
            "All legal sockets can be ports, without the old eight-port limit");
        long initial = DevourerConfig.energyCapacity();
        machine.energy.setEnergy(initial);
        long total = 0L;
        // One running total per bank; the channel returned for each port indexes it directly.
        long[] bank = new long[4];
        for (BlockPos port : ports) {
            int channel = machine.getPedestalChannelForPort(port);
            h.m_246336_(channel >= 0, "Rotated freely placed port resolves its housing bank");
            BigEnergyStorage storage =
                (BigEnergyStorage) level.m_7702_(port)
                .getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
            // Each port asks for everything, so only the bank and aggregate limits can cap what it
            // gets.
            long extracted = storage.extractEnergyLong(Long.MAX_VALUE, false);
            bank[channel] += extracted;
            total += extracted;
        }
        for (long extracted : bank) {
            h.m_246336_(extracted <= DevourerConfig.pedestalThroughputPerTick(),
                "Additional ports cannot multiply a bank's export limit");
        }
        // Extracted plus still stored must equal the starting energy, and the total must stay
        // within the aggregate limit.
        h.m_246336_(total <= DevourerConfig.aggregateThroughputPerTick()
                && total + machine.energy.getLongEnergyStored() == initial,
            "Arbitrary port quantity conserves FE and respects the aggregate limit");
        // Every port but the first is turned back into housing, leaving a single port in one bank.
        for (int i = 1; i < ports.size(); i++) {
            level.m_7731_(ports.get(i), DevourerContent.block(DevourerPart.ENERGY_HOUSING).m_49966_(), 2);
        }
        machine.forceValidationStep();
        h.m_246336_(machine.structure.isValid() && machine.structure.outputPorts().size() == 1,
            "One port anywhere is sufficient; portless banks do not invalidate the machine");
        // Removing the last port leaves no outputs, which must fail with missing_pedestal_port.
        level.m_7731_(ports.get(0), DevourerContent.block(DevourerPart.ENERGY_HOUSING).m_49966_(), 2);
        machine.forceValidationStep();
        h.m_246336_(!machine.structure.isValid()
                && "missing_pedestal_port".equals(machine.structure.getDiagnosticCode()),
            "An output-free structure cannot form");
        // (48, 3, 48) is one of the positions the layout test rejects; a port there must stop
        // formation even under rotation.
        BlockPos nonPedestal = DevourerStructure.localToWorld(terminal, rotation, 48, 3, 48);
        level.m_7731_(nonPedestal, DevourerContent.block(DevourerPart.ENERGY_PORT).m_49966_(), 2);
        machine.forceValidationStep();
        h.m_246336_(!machine.structure.isValid(),
            "A non-pedestal position is not a legal housing socket");
        h.m_177412_();
    }
}
