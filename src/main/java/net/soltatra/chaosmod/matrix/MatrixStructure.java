/*
 * Validates and caches a rectangular Matrix multiblock found from an Energy Terminal block, then
 * keeps derived energy totals and a cheap periodic recheck. A caller gets a Validator from
 * beginValidation and calls step with a work budget on successive calls until finished. It then
 * passes the Validator to apply, which copies the bounds, core, ports, per-position cell and coil
 * tiers and core-connected set into this object. The Validator finds the bounding box from the
 * terminal, walks every shell position, scans the interior section by section with SparseScan,
 * checks core count and tiers, then runs a breadth-first search from the core over network blocks.
 * Totals are rebuilt from the cached maps by recomputeTotalsFromMaps, and unchanged later rechecks
 * a rotating slice of the recorded positions.
 */
package net.soltatra.chaosmod.matrix;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Cached result of a Matrix multiblock validation.
 *
 * Validation runs incrementally within a work budget through {@link Validator}, seeded from
 * the Energy Terminal.
 */
public final class MatrixStructure {
    /**
     * Cached copy of all six directions, so the neighbour loop in the network search does not
     * allocate a fresh array from values() for each node.
     */
    private static final Direction[] DIRS = Direction.values();

    private boolean valid;
    /**
     * Shown until apply or clear replaces it; clear sets Invalid.
     */
    private String message = "Unvalidated";
    private BlockPos min = BlockPos.f_121853_;
    private BlockPos max = BlockPos.f_121853_;
    private BlockPos corePos = BlockPos.f_121853_;
    /**
     * Tier arithmetic treats 2 as the lowest tier: the per-tier arrays are reset only at indices 2
     * through 6, and a component counts as compatible while its tier is at most this core tier.
     */
    private int coreTier = 2;

    private int activeCells;
    private int disconnectedCells;
    private int activeCoils;
    private int disconnectedCoils;
    private int conduits;
    private int incompatibleComponents;

    /**
     * Per-tier arrays are indexed directly by tier, hence length 7 for tiers up to 6; the getters
     * clamp the index first.
     */
    private final int[] activeCellsByTier = new int[7];
    private final int[] disconnectedCellsByTier = new int[7];
    private final int[] activeCoilsByTier = new int[7];
    private final int[] disconnectedCoilsByTier = new int[7];
    private final long[] capacityByTier = new long[7];
    private final long[] transferByTier = new long[7];
    /**
     * BigInteger totals are exact; the long arrays above hold the same sums saturated to long
     * range through BigEnergyMath.
     */
    private final BigInteger[] capacityByTierBig = new BigInteger[7];
    private final BigInteger[] transferByTierBig = new BigInteger[7];

    private long maxCapacity;
    private long maxTransfer;
    private BigInteger maxCapacityBig = BigInteger.ZERO;
    private BigInteger maxTransferBig = BigInteger.ZERO;

    private final List<BlockPos> ports = new ArrayList<>();
    /**
     * Maps a packed block position to its component tier, stored as a byte; filled by the
     * Validator and edited by updateComponentTierInPlace.
     */
    private final Long2ByteOpenHashMap cellTiersByPos = new Long2ByteOpenHashMap();
    private final Long2ByteOpenHashMap coilTiersByPos = new Long2ByteOpenHashMap();
    /**
     * Packed positions the network search reached from the core; a cell or coil outside this set
     * counts as disconnected.
     */
    private final LongOpenHashSet connectedSet = new LongOpenHashSet();
    /**
     * Positions recorded during validation for later audits, capped by the memory guard;
     * auditCursor is where the next unchanged call resumes.
     */
    private final LongArrayList auditPositions = new LongArrayList();
    private int auditCursor;

    /**
     * Classifies a block state: the three generic industrial blocks map to fixed parts, any
     * MatrixBlock reports its own part, and anything else yields null, which the callers here
     * treat as not part of the structure.
     */
    public static MatrixPart part(BlockState state) {
        if (state.m_60713_(ModBlocks.INDUSTRIAL_CASING.get())) return MatrixPart.CASING;
        if (state.m_60713_(ModBlocks.INDUSTRIAL_GLASS.get())) return MatrixPart.GLASS;
        if (state.m_60713_(ModBlocks.INDUSTRIAL_CONDUIT.get())) return MatrixPart.CONDUIT;
        return state.m_60734_() instanceof MatrixBlock b ? b.part() : null;
    }

    /**
     * True only for recognised parts whose network flag is set; a null part is rejected before the
     * flag is read.
     */
    public static boolean isMatrixNetworkBlock(BlockState state) {
        MatrixPart p = part(state);
        return p != null && p.network();
    }

    /**
     * Starts a fresh, independent validation; this object is not changed until the finished
     * Validator is passed to apply.
     */
    public Validator beginValidation(BlockPos terminalPos) {
        return new Validator(terminalPos);
    }

    /**
     * Replaces all cached state with the Validator's result. clear runs first so the maps and port
     * list keep no entries from the previous structure. The audit restarts at index 0 because the
     * old cursor pointed into a different list. The copied incompatible count is then rebuilt with
     * all other totals by recomputeTotalsFromMaps.
     */
    public void apply(Validator v) {
        clear();
        valid = v.valid;
        message = v.message;
        min = v.min;
        max = v.max;
        corePos = v.corePos;
        coreTier = v.coreTier;
        conduits = v.conduits;
        incompatibleComponents = v.incompatibleComponents;
        ports.addAll(v.ports);
        cellTiersByPos.putAll(v.cellTiersByPos);
        coilTiersByPos.putAll(v.coilTiersByPos);
        connectedSet.addAll(v.connectedSet);
        auditPositions.addAll(v.auditPositions);
        auditCursor = 0;
        recomputeTotalsFromMaps();
    }

    /**
     * Rebuilds every derived counter and total from the cell and coil maps, the connected set and
     * the current core tier, so it must run after any of those change. Each component lands in one
     * bucket: above core tier counts as incompatible and disconnected; otherwise a connected one
     * adds to the active counts and capacity or transfer, and an unconnected one is disconnected.
     * Example: core tier 4, two connected tier 3 cells, a tier 5 cell and an unconnected tier 2
     * cell give 2 active, 2 disconnected and 1 incompatible.
     */
    public void recomputeTotalsFromMaps() {
        activeCells = 0;
        disconnectedCells = 0;
        activeCoils = 0;
        disconnectedCoils = 0;
        incompatibleComponents = 0;
        for (int t = 2; t <= 6; t++) {
            activeCellsByTier[t] = 0;
            disconnectedCellsByTier[t] = 0;
            activeCoilsByTier[t] = 0;
            disconnectedCoilsByTier[t] = 0;
            capacityByTier[t] = 0L;
            transferByTier[t] = 0L;
            capacityByTierBig[t] = BigInteger.ZERO;
            transferByTierBig[t] = BigInteger.ZERO;
        }
        maxCapacity = 0L;
        maxTransfer = 0L;
        maxCapacityBig = BigInteger.ZERO;
        maxTransferBig = BigInteger.ZERO;

        // fastIterator may reuse one entry object, so key and value are read from it right away
        // rather than kept.
        var cellIter = cellTiersByPos.long2ByteEntrySet().fastIterator();
        while (cellIter.hasNext()) {
            var entry = cellIter.next();
            long posLong = entry.getLongKey();
            int tier = MatrixPart.clampTier(entry.getByteValue());
            // Checked before connectivity, so an over-tier cell never adds capacity even when it
            // touches the network.
            if (tier > coreTier) {
                ++incompatibleComponents;
                ++disconnectedCells;
                disconnectedCellsByTier[tier]++;
                continue;
            }
            if (connectedSet.contains(posLong)) {
                ++activeCells;
                activeCellsByTier[tier]++;
                BigInteger capBig = MatrixPart.cellCapacityBig(tier);
                // Slots outside tiers 2 to 6 are never reset and start as null, so the null check
                // supplies zero there.
                capacityByTierBig[tier] = (capacityByTierBig[tier] != null ? capacityByTierBig[tier] : BigInteger.ZERO).add(capBig);
                maxCapacityBig = maxCapacityBig.add(capBig);
                // The long mirrors are recomputed from the exact BigInteger sums each time, so
                // they saturate instead of wrapping when totals exceed long range.
                capacityByTier[tier] = BigEnergyMath.toSaturatedLong(capacityByTierBig[tier]);
                maxCapacity = BigEnergyMath.toSaturatedLong(maxCapacityBig);
            } else {
                ++disconnectedCells;
                disconnectedCellsByTier[tier]++;
            }
        }

        // Coils follow the same rules as cells but add transfer rate instead of capacity.
        var coilIter = coilTiersByPos.long2ByteEntrySet().fastIterator();
        while (coilIter.hasNext()) {
            var entry = coilIter.next();
            long posLong = entry.getLongKey();
            int tier = MatrixPart.clampTier(entry.getByteValue());
            if (tier > coreTier) {
                ++incompatibleComponents;
                ++disconnectedCoils;
                disconnectedCoilsByTier[tier]++;
                continue;
            }
            if (connectedSet.contains(posLong)) {
                ++activeCoils;
                activeCoilsByTier[tier]++;
                BigInteger rateBig = MatrixPart.coilTransferBig(tier);
                transferByTierBig[tier] = (transferByTierBig[tier] != null ? transferByTierBig[tier] : BigInteger.ZERO).add(rateBig);
                maxTransferBig = maxTransferBig.add(rateBig);
                transferByTier[tier] = BigEnergyMath.toSaturatedLong(transferByTierBig[tier]);
                maxTransfer = BigEnergyMath.toSaturatedLong(maxTransferBig);
            } else {
                ++disconnectedCoils;
                disconnectedCoilsByTier[tier]++;
            }
        }
    }

    /**
     * Applies a tier change of one component without a full revalidation. Returns false when the
     * structure is invalid, the position lies outside the bounds, or it is not the recorded core
     * or a recorded cell or coil, so a block that was absent at validation time cannot be added
     * this way. On success all totals are rebuilt, and a lower core tier can turn cells and coils
     * incompatible.
     */
    public boolean updateComponentTierInPlace(BlockPos pos, MatrixPart part, int newTier) {
        if (!valid || !contains(pos)) return false;
        long key = pos.m_121878_();
        int clamped = MatrixPart.clampTier(newTier);
        // The core is matched by its exact recorded position; only the tier changes, so
        // connectivity from the last search still stands.
        if (part.kind() == MatrixPart.Kind.CORE && pos.equals(corePos)) {
            coreTier = clamped;
            recomputeTotalsFromMaps();
            return true;
        }
        if (part.kind() == MatrixPart.Kind.CELL && cellTiersByPos.containsKey(key)) {
            cellTiersByPos.put(key, (byte) clamped);
            recomputeTotalsFromMaps();
            return true;
        }
        if (part.kind() == MatrixPart.Kind.COIL && coilTiersByPos.containsKey(key)) {
            coilTiersByPos.put(key, (byte) clamped);
            recomputeTotalsFromMaps();
            return true;
        }
        return false;
    }

    /**
     * True only for a cell recorded during validation that the network search reached; the tier is
     * not considered.
     */
    public boolean isConnectedCell(BlockPos pos) {
        long key = pos.m_121878_();
        return valid && cellTiersByPos.containsKey(key) && connectedSet.contains(key);
    }

    /**
     * Capacity this cell adds to maxCapacity: zero when invalid, not a recorded cell, not
     * connected, or above the core tier, matching the rules in recomputeTotalsFromMaps.
     */
    public long cellCapacityContribution(BlockPos pos) {
        long key = pos.m_121878_();
        if (!valid || !cellTiersByPos.containsKey(key) || !connectedSet.contains(key)) return 0L;
        int tier = MatrixPart.clampTier(cellTiersByPos.get(key));
        return tier <= coreTier ? MatrixPart.cellCapacity(tier) : 0L;
    }

    /**
     * Exact BigInteger form of cellCapacityContribution, with the same zero cases.
     */
    public BigInteger cellCapacityContributionBig(BlockPos pos) {
        long key = pos.m_121878_();
        if (!valid || !cellTiersByPos.containsKey(key) || !connectedSet.contains(key)) return BigInteger.ZERO;
        int tier = MatrixPart.clampTier(cellTiersByPos.get(key));
        return tier <= coreTier ? MatrixPart.cellCapacityBig(tier) : BigInteger.ZERO;
    }

    /**
     * Resets to the invalid, empty state; min and max go back to the origin, which contains treats
     * as having no bounds.
     */
    public void clear() {
        valid = false;
        message = "Invalid";
        min = BlockPos.f_121853_;
        max = BlockPos.f_121853_;
        corePos = BlockPos.f_121853_;
        coreTier = 2;
        activeCells = 0;
        disconnectedCells = 0;
        activeCoils = 0;
        disconnectedCoils = 0;
        conduits = 0;
        incompatibleComponents = 0;
        for (int t = 2; t <= 6; t++) {
            activeCellsByTier[t] = 0;
            disconnectedCellsByTier[t] = 0;
            activeCoilsByTier[t] = 0;
            disconnectedCoilsByTier[t] = 0;
            capacityByTier[t] = 0L;
            transferByTier[t] = 0L;
            capacityByTierBig[t] = BigInteger.ZERO;
            transferByTierBig[t] = BigInteger.ZERO;
        }
        maxCapacity = 0L;
        maxTransfer = 0L;
        maxCapacityBig = BigInteger.ZERO;
        maxTransferBig = BigInteger.ZERO;
        ports.clear();
        cellTiersByPos.clear();
        coilTiersByPos.clear();
        connectedSet.clear();
        auditPositions.clear();
        auditCursor = 0;
    }

    /**
     * Budgeted audit. Checks the corner casings and the core, then a rotating slice of the
     * cached positions recorded during validation.
     */
    public boolean unchanged(Level level) {
        // Returns false as soon as anything checked differs, so the caller can revalidate; an
        // invalid structure never passes.
        if (!valid) return false;
        // At least 64 positions per call whatever the config, so a small configured budget still
        // moves through the list.
        int budget = Math.max(64, MatrixConfig.auditWorkBudget());
        if (!checkCornerFrames(level)) return false;
        // The origin marks an unset core position, which the audit treats as a change.
        if (corePos.equals(BlockPos.f_121853_)) return false;
        BlockState coreState = level.m_8055_(corePos);
        // Both part and tier must match, since the totals were computed against coreTier.
        if (part(coreState) != MatrixPart.CORE || MatrixBlock.tierOf(coreState) != coreTier) return false;
        // With nothing recorded, the corner and core checks are the whole audit.
        if (auditPositions.isEmpty()) return true;
        int checked = 0;
        int total = auditPositions.size();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Checks at most the smaller of budget and list size per call, wrapping the cursor so
        // successive calls sweep the whole list; 1000 positions with a budget of 64 are all
        // covered in 16 calls.
        while (checked < budget && checked < total) {
            if (auditCursor >= total) auditCursor = 0;
            cursor.m_122188_(auditPositions.getLong(auditCursor++));
            checked++;
            // An unloaded position counts as a change rather than being skipped.
            if (!level.m_46749_(cursor)) return false;
            if (!auditSinglePosition(level, cursor)) return false;
        }
        return true;
    }

    /**
     * All eight corners of the inclusive box must be loaded and hold casing exactly, matching the
     * edge and corner rule in stepShell.
     */
    private boolean checkCornerFrames(Level level) {
        int[][] corners = {
                {min.m_123341_(), min.m_123342_(), min.m_123343_()},
                {max.m_123341_(), min.m_123342_(), min.m_123343_()},
                {min.m_123341_(), max.m_123342_(), min.m_123343_()},
                {max.m_123341_(), max.m_123342_(), min.m_123343_()},
                {min.m_123341_(), min.m_123342_(), max.m_123343_()},
                {max.m_123341_(), min.m_123342_(), max.m_123343_()},
                {min.m_123341_(), max.m_123342_(), max.m_123343_()},
                {max.m_123341_(), max.m_123342_(), max.m_123343_()}
        };
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int[] c : corners) {
            pos.m_122178_(c[0], c[1], c[2]);
            if (!level.m_46749_(pos) || part(level.m_8055_(pos)) != MatrixPart.CASING) return false;
        }
        return true;
    }

    /**
     * Rechecks only the class of block: any shell part on a boundary face, any interior part
     * inside. Swapping one shell part for another, or one interior part for another, passes, and
     * tier changes are not seen here.
     */
    private boolean auditSinglePosition(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        MatrixPart p = part(state);
        // A position is on the boundary when any of its coordinates equals the min or max on that
        // axis.
        boolean onBoundary = pos.m_123341_() == min.m_123341_() || pos.m_123341_() == max.m_123341_()
                || pos.m_123342_() == min.m_123342_() || pos.m_123342_() == max.m_123342_()
                || pos.m_123343_() == min.m_123343_() || pos.m_123343_() == max.m_123343_();
        if (onBoundary) return p != null && p.shell();
        return p != null && p.interior();
    }

    /**
     * Inclusive box test; min and max both at the origin mean no bounds are set, so nothing is
     * contained, not even the origin itself.
     */
    public boolean contains(BlockPos pos) {
        if (min.equals(BlockPos.f_121853_) && max.equals(BlockPos.f_121853_)) return false;
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }

    public boolean valid() { return valid; }
    public String message() { return message; }
    public BlockPos min() { return min; }
    public BlockPos max() { return max; }
    public BlockPos corePos() { return corePos; }
    public int coreTier() { return coreTier; }
    /**
     * Inclusive extents, so a box from x=0 to x=4 has width 5; zero while invalid.
     */
    public int width() { return valid ? max.m_123341_() - min.m_123341_() + 1 : 0; }
    public int height() { return valid ? max.m_123342_() - min.m_123342_() + 1 : 0; }
    public int length() { return valid ? max.m_123343_() - min.m_123343_() + 1 : 0; }
    public int activeCells() { return activeCells; }
    public int disconnectedCells() { return disconnectedCells; }
    public int totalCells() { return activeCells + disconnectedCells; }
    public int activeCoils() { return activeCoils; }
    public int disconnectedCoils() { return disconnectedCoils; }
    public int totalCoils() { return activeCoils + disconnectedCoils; }
    public int disconnectedComponents() { return disconnectedCells + disconnectedCoils; }
    public int conduits() { return conduits; }
    public int incompatibleComponents() { return incompatibleComponents; }
    public int activeCellsForTier(int tier) { return activeCellsByTier[MatrixPart.clampTier(tier)]; }
    public int disconnectedCellsForTier(int tier) { return disconnectedCellsByTier[MatrixPart.clampTier(tier)]; }
    public int activeCoilsForTier(int tier) { return activeCoilsByTier[MatrixPart.clampTier(tier)]; }
    public int disconnectedCoilsForTier(int tier) { return disconnectedCoilsByTier[MatrixPart.clampTier(tier)]; }
    public long capacityForTier(int tier) { return capacityByTier[MatrixPart.clampTier(tier)]; }
    public long transferForTier(int tier) { return transferByTier[MatrixPart.clampTier(tier)]; }
    public long maxCapacity() { return maxCapacity; }
    public BigInteger maxCapacityBig() { return maxCapacityBig != null ? maxCapacityBig : BigInteger.ZERO; }
    public long maxTransfer() { return maxTransfer; }
    public BigInteger maxTransferBig() { return maxTransferBig != null ? maxTransferBig : BigInteger.ZERO; }
    public BigInteger capacityForTierBig(int tier) { int t = MatrixPart.clampTier(tier); return capacityByTierBig[t] != null ? capacityByTierBig[t] : BigInteger.ZERO; }
    public BigInteger transferForTierBig(int tier) { int t = MatrixPart.clampTier(tier); return transferByTierBig[t] != null ? transferByTierBig[t] : BigInteger.ZERO; }
    /**
     * Port throughput is the summed transfer of active coils, not a per-port figure; the number of
     * ports does not enter it.
     */
    public long portThroughput() { return maxTransfer; }
    public BigInteger portThroughputBig() { return maxTransferBig(); }
    /**
     * Returns the live list, whose contents clear and apply empty and refill.
     */
    public List<BlockPos> ports() { return ports; }

    /**
     * Validation stages in the order step runs them; any failure jumps straight to DONE.
     */
    private enum Stage {
        INIT, SHELL, SHELL_CHECK, INTERIOR, REQUIREMENTS, NETWORK, FINALIZE, DONE
    }

    /**
     * Holds all work-in-progress state for one validation, so the cached MatrixStructure stays
     * usable until apply. Its state persists between step calls, which lets a large structure be
     * checked over many calls.
     */
    public static final class Validator {
        private final BlockPos terminalPos;
        private Stage stage = Stage.INIT;
        private boolean valid;
        private String message = "Validating...";
        private BlockPos min = BlockPos.f_121853_;
        private BlockPos max = BlockPos.f_121853_;
        private BlockPos corePos = BlockPos.f_121853_;
        private int coreTier = 2;
        private int terminals;
        private int cores;
        private int conduits;
        private int incompatibleComponents;
        /**
         * Next shell index for stepShell, and the shell block count set by initBounds.
         */
        private int shellIndex;
        private int shellTotal;
        private final List<BlockPos> ports = new ArrayList<>();
        private final Long2ByteOpenHashMap cellTiersByPos = new Long2ByteOpenHashMap();
        private final Long2ByteOpenHashMap coilTiersByPos = new Long2ByteOpenHashMap();
        /**
         * Packed positions of the terminal, core, cells, coils and conduits; the network search
         * only passes through these.
         */
        private final LongOpenHashSet networkNodes = new LongOpenHashSet();
        private final LongOpenHashSet connectedSet = new LongOpenHashSet();
        private final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        private final LongArrayList auditPositions = new LongArrayList();
        private SparseScan interiorScan;
        /**
         * Shared scratch position moved by the bound walks, the shell loop and the interior scan,
         * so it is only meaningful until the next block is visited.
         */
        private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        private Validator(BlockPos terminalPos) {
            // Stored as an immutable copy so a caller's mutable position cannot shift the seed
            // between steps.
            this.terminalPos = terminalPos.m_7949_();
        }

        public boolean finished() { return stage == Stage.DONE; }
        public boolean validResult() { return valid; }
        public String resultMessage() { return message; }

        /**
         * Advances validation by roughly budget units of work and reports whether it has finished.
         * Each stage returns or subtracts its cost, so several cheap stages can run in one call
         * while a large shell or interior pauses mid-stage and resumes on the next call. A budget
         * of zero or less still does one unit, so repeated calls make progress.
         */
        public boolean step(Level level, int budget) {
            int remaining = Math.max(1, budget);
            while (remaining > 0 && stage != Stage.DONE) {
                switch (stage) {
                    case INIT -> {
                        // initBounds returns false only after fail has set DONE, so this reports
                        // completion with an invalid result.
                        if (!initBounds(level)) return true;
                        --remaining;
                    }
                    case SHELL -> remaining -= stepShell(level, remaining);
                    case SHELL_CHECK -> { checkShellCounts(); --remaining; }
                    case INTERIOR -> remaining -= stepInterior(level, remaining);
                    case REQUIREMENTS -> { checkInteriorRequirements(); --remaining; }
                    case NETWORK -> remaining -= stepNetwork(remaining);
                    case FINALIZE -> { finalizeValidation(); --remaining; }
                    case DONE -> { return true; }
                }
            }
            return stage == Stage.DONE;
        }

        /**
         * Locates the terminal, derives the bounding box and prepares the shell walk. The seed is
         * the block directly behind the terminal's front face, which is expected to lie inside the
         * structure.
         */
        private boolean initBounds(Level level) {
            BlockState state = level.m_8055_(terminalPos);
            if (!(state.m_60734_() instanceof MatrixBlock b) || b.part() != MatrixPart.TERMINAL) {
                return fail("Missing Energy Terminal");
            }
            Direction front = state.m_61143_(MatrixBlock.FACING);
            Direction back = front.m_122424_();
            BlockPos inside = terminalPos.m_121945_(back);
            // The seed must be loaded before scanning starts; the later scans check loading block
            // by block.
            if (!level.m_46749_(inside)) return fail("Structure chunks unloaded");
            BlockPos[] bounds = findBoundsFromSeed(level, inside, front);
            if (bounds == null) return fail("Enclosure not closed or missing casing frame");
            min = bounds[0];
            max = bounds[1];
            int minDim = MatrixConfig.minDimension();
            int w = max.m_123341_() - min.m_123341_() + 1;
            int h = max.m_123342_() - min.m_123342_() + 1;
            int l = max.m_123343_() - min.m_123343_() + 1;
            // Each axis is checked separately, so with a minimum of 3 a 3x3x2 box fails.
            if (w < minDim || h < minDim || l < minDim) return fail("Matrix must be at least " + minDim + "x" + minDim + "x" + minDim);
            // Compared in long arithmetic so the product itself cannot overflow; passing the check
            // keeps shellTotal and the shell index well inside int range.
            long surface = 2L * ((long) w * h + (long) w * l + (long) h * l);
            if (surface > Integer.MAX_VALUE / 2) return fail("Matrix surface exceeds indexable limit");
            // Counts each shell block once: two full w-by-h faces, two w-by-(l-2) strips without
            // rows already on those faces, and two (h-2)-by-(l-2) strips without any edges. For a
            // 5x5x5 box that is 50 + 30 + 18 = 98, which equals 125 minus the 27 interior blocks.
            shellTotal = w * h * 2 + w * (l - 2) * 2 + (h - 2) * (l - 2) * 2;
            shellIndex = 0;
            stage = Stage.SHELL;
            return true;
        }

        /**
         * Scans from the seed in all six directions to the first shell block, widens that box to
         * include the terminal, then prefers bounds traced along the terminal's face. Returns null
         * if any scan reaches an unloaded block or runs past its step limit.
         */
        private BlockPos[] findBoundsFromSeed(Level level, BlockPos inside, Direction front) {
            int x0 = scanAxisToShell(level, inside, Direction.WEST);
            int x1 = scanAxisToShell(level, inside, Direction.EAST);
            int y0 = scanAxisToShell(level, inside, Direction.DOWN);
            int y1 = scanAxisToShell(level, inside, Direction.UP);
            int z0 = scanAxisToShell(level, inside, Direction.NORTH);
            int z1 = scanAxisToShell(level, inside, Direction.SOUTH);
            if (x0 == Integer.MIN_VALUE || x1 == Integer.MIN_VALUE || y0 == Integer.MIN_VALUE
                    || y1 == Integer.MIN_VALUE || z0 == Integer.MIN_VALUE || z1 == Integer.MIN_VALUE) {
                return null;
            }
            // The terminal sits on the shell, possibly beyond the first shell block found from the
            // seed, so each axis is widened to include it.
            BlockPos minCandidate = new BlockPos(Math.min(x0, terminalPos.m_123341_()), Math.min(y0, terminalPos.m_123342_()), Math.min(z0, terminalPos.m_123343_()));
            BlockPos maxCandidate = new BlockPos(Math.max(x1, terminalPos.m_123341_()), Math.max(y1, terminalPos.m_123342_()), Math.max(z1, terminalPos.m_123343_()));
            // Prefer the shell frame walked from the terminal face; fall back to the axis-scan bounds.
            BlockPos[] faceAdjusted = refineFromTerminalFace(level, front, minCandidate, maxCandidate);
            return faceAdjusted != null ? faceAdjusted : new BlockPos[] {minCandidate, maxCandidate};
        }

        /**
         * Traces the box along continuous shell blocks from the terminal: vertical extent first,
         * then the bottom row of the terminal's face, then from a bottom corner straight back to
         * the far face. Any failed walk returns null, and findBoundsFromSeed then uses the
         * axis-scan box. A front on the Z axis walks X along the face; any other axis walks Z
         * along the face and measures depth in X.
         */
        private BlockPos[] refineFromTerminalFace(Level level, Direction front, BlockPos fallbackMin, BlockPos fallbackMax) {
            Direction back = front.m_122424_();
            int tx = terminalPos.m_123341_();
            int ty = terminalPos.m_123342_();
            int tz = terminalPos.m_123343_();
            // Walk the shell from the terminal along Y, then horizontally along the face, then back to the far face.
            int minY = walkShellLine(level, tx, ty, tz, Direction.DOWN);
            int maxY = walkShellLine(level, tx, ty, tz, Direction.UP);
            if (minY == Integer.MIN_VALUE || maxY == Integer.MIN_VALUE) return null;
            if (front.m_122434_() == Direction.Axis.Z) {
                // Runs along the bottom row at minY, outward both ways from the terminal's x.
                int minX = walkShellLine(level, tx, minY, tz, Direction.WEST);
                int maxX = walkShellLine(level, tx, minY, tz, Direction.EAST);
                if (minX == Integer.MIN_VALUE || maxX == Integer.MIN_VALUE) return null;
                // Starts at the (minX, minY) corner and heads away from the front to reach the far
                // face's z.
                int endZ = walkShellLine(level, minX, minY, tz, back);
                if (endZ == Integer.MIN_VALUE) return null;
                return new BlockPos[] {
                        new BlockPos(minX, minY, Math.min(tz, endZ)),
                        new BlockPos(maxX, maxY, Math.max(tz, endZ))
                };
            }
            int minZ = walkShellLine(level, tx, minY, tz, Direction.NORTH);
            int maxZ = walkShellLine(level, tx, minY, tz, Direction.SOUTH);
            if (minZ == Integer.MIN_VALUE || maxZ == Integer.MIN_VALUE) return null;
            // Starts at the (minY, minZ) corner and heads away from the front to reach the far
            // face's x.
            int endX = walkShellLine(level, tx, minY, minZ, back);
            if (endX == Integer.MIN_VALUE) return null;
            return new BlockPos[] {
                    new BlockPos(Math.min(tx, endX), minY, minZ),
                    new BlockPos(Math.max(tx, endX), maxY, maxZ)
            };
        }

        /**
         * Steps from the start in dir while each next block is a shell part and returns the
         * coordinate, on dir's axis, of the last shell block reached, or the start's own
         * coordinate when the first neighbour is not shell. Walking DOWN from y=70 over shell at
         * 69 and 68 with air at 67 returns 68. An unloaded block, or 4096 steps all on shell,
         * gives Integer.MIN_VALUE, the failure sentinel the callers test for.
         */
        private int walkShellLine(Level level, int sx, int sy, int sz, Direction dir) {
            int maxSteps = 4096;
            int lastCoord = pickCoord(sx, sy, sz, dir.m_122434_());
            cursor.m_122178_(sx, sy, sz);
            for (int i = 0; i < maxSteps; i++) {
                cursor.m_122173_(dir);
                if (!level.m_46749_(cursor)) return Integer.MIN_VALUE;
                MatrixPart p = part(level.m_8055_(cursor));
                if (p == null || !p.shell()) return lastCoord;
                lastCoord = pickCoord(cursor.m_123341_(), cursor.m_123342_(), cursor.m_123343_(), dir.m_122434_());
            }
            return Integer.MIN_VALUE;
        }

        /**
         * Unlike walkShellLine, tests the start block itself before moving and returns the
         * coordinate of the first shell block found, not the last; it fails the same way with
         * Integer.MIN_VALUE.
         */
        private int scanAxisToShell(Level level, BlockPos start, Direction dir) {
            int maxSteps = 4096;
            cursor.m_122190_(start);
            for (int i = 0; i < maxSteps; i++) {
                if (!level.m_46749_(cursor)) return Integer.MIN_VALUE;
                MatrixPart p = part(level.m_8055_(cursor));
                if (p != null && p.shell()) return pickCoord(cursor.m_123341_(), cursor.m_123342_(), cursor.m_123343_(), dir.m_122434_());
                cursor.m_122173_(dir);
            }
            return Integer.MIN_VALUE;
        }

        /**
         * Picks the coordinate that changes when moving along axis.
         */
        private static int pickCoord(int x, int y, int z, Direction.Axis axis) {
            return switch (axis) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        /**
         * Checks up to budget shell positions in the fixed order of indexToShellPos, resuming from
         * shellIndex. Each one must be loaded and a shell part, edges and corners must be casing,
         * and a terminal must be the seed terminal. Ports are collected, and visited positions are
         * recorded for audits until the memory guard is reached. Returns the positions visited, at
         * least 1.
         */
        private int stepShell(Level level, int budget) {
            int w = max.m_123341_() - min.m_123341_() + 1;
            int h = max.m_123342_() - min.m_123342_() + 1;
            int l = max.m_123343_() - min.m_123343_() + 1;
            int xyPlane = w * h;
            // Strip sizes leave out positions already covered by the larger faces, matching the
            // shellTotal formula in initBounds.
            int xzStrip = w * (l - 2);
            int yzStrip = (h - 2) * (l - 2);
            int guard = MatrixConfig.memoryGuardEntries();
            int steps = 0;
            while (steps < budget && shellIndex < shellTotal) {
                indexToShellPos(shellIndex++, w, h, l, xyPlane, xzStrip, yzStrip, cursor);
                ++steps;
                if (!level.m_46749_(cursor)) {
                    fail("Structure chunks unloaded");
                    return steps;
                }
                BlockState state = level.m_8055_(cursor);
                MatrixPart p = part(state);
                if (p == null || !p.shell()) {
                    fail("Incomplete outer shell at " + shortPos(cursor));
                    return steps;
                }
                // A block on two or three boundary planes is on an edge or corner of the box; on
                // exactly one it is on a face.
                int boundaryFaces = 0;
                if (cursor.m_123341_() == min.m_123341_() || cursor.m_123341_() == max.m_123341_()) ++boundaryFaces;
                if (cursor.m_123342_() == min.m_123342_() || cursor.m_123342_() == max.m_123342_()) ++boundaryFaces;
                if (cursor.m_123343_() == min.m_123343_() || cursor.m_123343_() == max.m_123343_()) ++boundaryFaces;
                if (boundaryFaces >= 2) {
                    if (p != MatrixPart.CASING) {
                        if (p == MatrixPart.PORT) fail("Energy Port cannot be placed on edges or corners at " + shortPos(cursor));
                        else if (p == MatrixPart.TERMINAL) fail("Energy Terminal must be placed on a face, not an edge or corner");
                        else fail("Edges and corners must use Industrial Casing at " + shortPos(cursor));
                        return steps;
                    }
                } else if (p == MatrixPart.TERMINAL) {
                    // Counted so checkShellCounts can reject a shell with no terminal at all; a
                    // second terminal fails here straight away.
                    ++terminals;
                    if (!cursor.equals(terminalPos)) {
                        fail("Multiple Energy Terminals are not allowed");
                        return steps;
                    }
                    // The terminal is a network node, so the core search can reach it through
                    // adjacent interior blocks.
                    networkNodes.add(cursor.m_121878_());
                } else if (p == MatrixPart.PORT) {
                    // Stored as an immutable copy because cursor keeps moving.
                    ports.add(cursor.m_7949_());
                }
                // Positions past the guard are not audited later, but validation itself carries
                // on.
                if (auditPositions.size() < guard) auditPositions.add(cursor.m_121878_());
            }
            if (shellIndex >= shellTotal) stage = Stage.SHELL_CHECK;
            return Math.max(1, steps);
        }

        /**
         * Maps a shell index to a block position without building a list. Ranges in order: the
         * z=min and z=max faces (x fastest, then y), the y=min and y=max strips with z from min+1
         * (x fastest, then z), then the x=min and x=max strips with y and z from min+1 (y fastest,
         * then z). For a 5x5x5 box at the origin, index 52 falls 2 into the y=min strip and gives
         * (2, 0, 1).
         */
        private void indexToShellPos(int idx, int w, int h, int l, int xyPlane, int xzStrip, int yzStrip, BlockPos.MutableBlockPos out) {
            if (idx < xyPlane) {
                int x = min.m_123341_() + idx % w;
                int y = min.m_123342_() + idx / w;
                out.m_122178_(x, y, min.m_123343_());
                return;
            }
            idx -= xyPlane;
            if (idx < xyPlane) {
                int x = min.m_123341_() + idx % w;
                int y = min.m_123342_() + idx / w;
                out.m_122178_(x, y, max.m_123343_());
                return;
            }
            idx -= xyPlane;
            if (idx < xzStrip) {
                int x = min.m_123341_() + idx % w;
                int z = min.m_123343_() + 1 + idx / w;
                out.m_122178_(x, min.m_123342_(), z);
                return;
            }
            idx -= xzStrip;
            if (idx < xzStrip) {
                int x = min.m_123341_() + idx % w;
                int z = min.m_123343_() + 1 + idx / w;
                out.m_122178_(x, max.m_123342_(), z);
                return;
            }
            idx -= xzStrip;
            int hInner = h - 2;
            if (idx < yzStrip) {
                int y = min.m_123342_() + 1 + idx % hInner;
                int z = min.m_123343_() + 1 + idx / hInner;
                out.m_122178_(min.m_123341_(), y, z);
                return;
            }
            // What remains is the x=max strip; indices stay below shellTotal, so no further range
            // test is needed.
            idx -= yzStrip;
            int y = min.m_123342_() + 1 + idx % hInner;
            int z = min.m_123343_() + 1 + idx / hInner;
            out.m_122178_(max.m_123341_(), y, z);
        }

        /**
         * Fails unless exactly one terminal was on the shell, then sets up the scan of the box
         * strictly inside the shell.
         */
        private void checkShellCounts() {
            if (terminals != 1) { fail("Exactly one Energy Terminal is required"); return; }
            interiorScan = new SparseScan(min.m_123341_() + 1, min.m_123342_() + 1, min.m_123343_() + 1,
                    max.m_123341_() - 1, max.m_123342_() - 1, max.m_123343_() - 1);
            stage = Stage.INTERIOR;
        }

        /**
         * Feeds interior blocks to a checker through SparseScan until the budget is spent, the
         * scan ends or the checker fails validation. Air is never passed in, so empty space is
         * allowed and not recorded. The core sets corePos and coreTier, cells and coils store
         * their tier by position, conduits are counted, and all of these become network nodes; any
         * non-interior block fails with its position.
         */
        private int stepInterior(Level level, int budget) {
            int guard = MatrixConfig.memoryGuardEntries();
            int steps = 0;
            while (steps < budget && !interiorScan.done()) {
                // The scan has just set cursor to the block being checked, so the checker reads
                // the position from it.
                steps += interiorScan.next(level, cursor, state -> {
                    MatrixPart p = part(state);
                    if (p == null || !p.interior()) { fail("Invalid interior block at " + shortPos(cursor)); return false; }
                    long packed = cursor.m_121878_();
                    int tier = MatrixBlock.tierOf(state);
                    switch (p.kind()) {
                        case CORE -> {
                            ++cores;
                            if (cores > 1) { fail("Only one Energy Core is allowed per Matrix"); return false; }
                            corePos = cursor.m_7949_();
                            coreTier = tier;
                            networkNodes.add(packed);
                        }
                        case CELL -> {
                            // Cells and coils share one limit on stored component entries.
                            if (cellTiersByPos.size() + coilTiersByPos.size() >= guard) {
                                fail("Matrix internal component count exceeds memory guard");
                                return false;
                            }
                            cellTiersByPos.put(packed, (byte) tier);
                            networkNodes.add(packed);
                        }
                        case COIL -> {
                            if (cellTiersByPos.size() + coilTiersByPos.size() >= guard) {
                                fail("Matrix internal component count exceeds memory guard");
                                return false;
                            }
                            coilTiersByPos.put(packed, (byte) tier);
                            networkNodes.add(packed);
                        }
                        case CONDUIT -> {
                            // Conduits are limited by the size of the whole node set, which
                            // already holds the terminal, core, cells and coils.
                            if (networkNodes.size() >= guard) {
                                fail("Matrix conduit network exceeds memory guard");
                                return false;
                            }
                            ++conduits;
                            networkNodes.add(packed);
                        }
                        default -> {}
                    }
                    if (auditPositions.size() < guard) auditPositions.add(packed);
                    return true;
                });
                // fail has moved the stage to DONE, so stop at once rather than resuming the scan.
                if (stage == Stage.DONE) return Math.max(1, steps);
            }
            if (interiorScan.done()) stage = Stage.REQUIREMENTS;
            return Math.max(1, steps);
        }

        /**
         * Runs once after the scan: requires one core, rejects the first cell or coil found above
         * the core tier, then seeds the network search with the core. Maps are iterated in hash
         * order, so which offending component gets named does not follow position.
         */
        private void checkInteriorRequirements() {
            if (cores == 0) { fail("Missing Energy Core inside the Matrix"); return; }
            if (cores > 1) { fail("Only one Energy Core is allowed per Matrix"); return; }
            var cellIter = cellTiersByPos.long2ByteEntrySet().fastIterator();
            while (cellIter.hasNext()) {
                var entry = cellIter.next();
                int tier = MatrixPart.clampTier(entry.getByteValue());
                if (tier > coreTier) {
                    // Incremented just before failing, so at most one incompatible component is
                    // counted here.
                    ++incompatibleComponents;
                    BlockPos p = BlockPos.m_122022_(entry.getLongKey());
                    fail("Capacitor Cell (" + MatrixPart.tierTitle(tier) + ") at " + shortPos(p) + " exceeds Energy Core tier (" + MatrixPart.tierTitle(coreTier) + ")");
                    return;
                }
            }
            var coilIter = coilTiersByPos.long2ByteEntrySet().fastIterator();
            while (coilIter.hasNext()) {
                var entry = coilIter.next();
                int tier = MatrixPart.clampTier(entry.getByteValue());
                if (tier > coreTier) {
                    ++incompatibleComponents;
                    BlockPos p = BlockPos.m_122022_(entry.getLongKey());
                    fail("Energy Transfer Coil (" + MatrixPart.tierTitle(tier) + ") at " + shortPos(p) + " exceeds Energy Core tier (" + MatrixPart.tierTitle(coreTier) + ")");
                    return;
                }
            }
            long coreLong = corePos.m_121878_();
            connectedSet.add(coreLong);
            queue.enqueue(coreLong);
            stage = Stage.NETWORK;
        }

        private int stepNetwork(int budget) {
            // Budgeted breadth-first search from the core over the recorded network nodes.
            int steps = 0;
            // Each dequeued node costs one step, and its six neighbours are tested against the
            // node set.
            while (steps < budget && !queue.isEmpty()) {
                long current = queue.dequeueLong();
                ++steps;
                int cx = BlockPos.m_121983_(current);
                int cy = BlockPos.m_122008_(current);
                int cz = BlockPos.m_122015_(current);
                for (Direction dir : DIRS) {
                    long neighbor = BlockPos.m_121882_(cx + dir.m_122429_(), cy + dir.m_122430_(), cz + dir.m_122431_());
                    // add returns true only the first time a position is seen, so each node is
                    // queued at most once and the search ends. Glass, casing and ports are not
                    // nodes, so they never carry the connection.
                    if (networkNodes.contains(neighbor) && connectedSet.add(neighbor)) queue.enqueue(neighbor);
                }
            }
            // Only an empty queue ends the stage; otherwise the next step call resumes with what
            // is still queued.
            if (queue.isEmpty()) stage = Stage.FINALIZE;
            return Math.max(1, steps);
        }

        /**
         * Reached only after every check passed; cells or coils the search did not reach stay
         * disconnected without making the structure invalid.
         */
        private void finalizeValidation() {
            valid = true;
            message = "Matrix Online (" + MatrixPart.tierTitle(coreTier) + " Core)";
            stage = Stage.DONE;
        }

        /**
         * Records the failure and ends validation; returns false so callers can write return
         * fail(...).
         */
        private boolean fail(String reason) {
            valid = false;
            message = reason;
            stage = Stage.DONE;
            return false;
        }

        private static String shortPos(BlockPos p) {
            return "(" + p.m_123341_() + ", " + p.m_123342_() + ", " + p.m_123343_() + ")";
        }
    }

    /**
     * Interior scan that walks chunk sections one at a time; unloaded chunks and empty
     * sections are skipped without reading block states.
     */
    private static final class SparseScan {
        /**
         * Inclusive block bounds of the interior box.
         */
        private final int minX, minY, minZ, maxX, maxY, maxZ;
        /**
         * Section coordinates, the block coordinate divided by 16 and rounded down, that cover
         * those bounds.
         */
        private final int minSecX, minSecY, minSecZ, maxSecX, maxSecY, maxSecZ;
        private int secX, secY, secZ;
        /**
         * Current block inside the active section, and that section's clipped upper limits.
         */
        private int x, y, z, curMaxX, curMaxY, curMaxZ;
        private boolean sectionActive;
        private boolean finished;

        /**
         * An inverted range means there is no interior, as when a dimension is under 3, so the
         * scan is finished at once; the section fields are still set because they are final.
         */
        SparseScan(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
            if (minX > maxX || minY > maxY || minZ > maxZ) {
                finished = true;
                minSecX = minSecY = minSecZ = 0;
                maxSecX = maxSecY = maxSecZ = -1;
                return;
            }
            // For interior x from 10 to 40 this gives sections 0 to 2, which are clipped later to
            // 10..15, 16..31 and 32..40.
            minSecX = SectionPos.m_123171_(minX);
            minSecY = SectionPos.m_123171_(minY);
            minSecZ = SectionPos.m_123171_(minZ);
            maxSecX = SectionPos.m_123171_(maxX);
            maxSecY = SectionPos.m_123171_(maxY);
            maxSecZ = SectionPos.m_123171_(maxZ);
            secX = minSecX;
            secY = minSecY;
            secZ = minSecZ;
        }

        boolean done() { return finished; }

        /**
         * Visits at most 64 blocks of the current section, or skips one section, and returns the
         * work units used. Sections go x, then y, then z, and blocks inside a section go x, then
         * z, then y. Air is skipped without calling the consumer, and a consumer returning false
         * stops the whole scan.
         */
        int next(Level level, BlockPos.MutableBlockPos cursor, BlockConsumer consumer) {
            if (finished) return 0;
            if (!sectionActive) {
                if (secZ > maxSecZ) {
                    finished = true;
                    return 1;
                }
                // A section whose chunk is not loaded is skipped for one unit, so its blocks are
                // never checked.
                if (!level.m_7232_(secX, secZ)) {
                    advanceSection();
                    return 1;
                }
                LevelChunk chunk = level.m_6325_(secX, secZ);
                int sectionIdx = chunk.m_151566_(secY);
                // A section y outside the chunk's stored range, below or above the world, has no
                // blocks to check.
                if (sectionIdx < 0 || sectionIdx >= chunk.m_7103_().length) {
                    advanceSection();
                    return 1;
                }
                LevelChunkSection section = chunk.m_183278_(sectionIdx);
                if (section == null || section.m_188008_()) {
                    advanceSection();
                    return 16; // an empty section is charged as a fixed, cheap skip
                }
                // Clips the section's 16-block span to the interior box on each axis.
                x = Math.max(minX, SectionPos.m_123223_(secX));
                y = Math.max(minY, SectionPos.m_123223_(secY));
                z = Math.max(minZ, SectionPos.m_123223_(secZ));
                curMaxX = Math.min(maxX, SectionPos.m_175554_(secX, 15));
                curMaxY = Math.min(maxY, SectionPos.m_175554_(secY, 15));
                curMaxZ = Math.min(maxZ, SectionPos.m_175554_(secZ, 15));
                sectionActive = true;
            }
            // Fetched again on each call because the previous call may have stopped partway
            // through this section.
            LevelChunk chunk = level.m_6325_(secX, secZ);
            LevelChunkSection section = chunk.m_183278_(chunk.m_151566_(secY));
            int steps = 0;
            while (steps < 64 && sectionActive) {
                ++steps;
                // Section-local coordinates are the low four bits of the world coordinates.
                BlockState state = section.m_62982_(x & 15, y & 15, z & 15);
                if (!state.m_60795_()) {
                    cursor.m_122178_(x, y, z);
                    if (!consumer.accept(state)) {
                        finished = true;
                        return steps;
                    }
                }
                // Odometer-style advance: x wraps to the section's clipped start and carries into
                // z, z carries into y, and y past its end finishes the section.
                if (++x > curMaxX) {
                    x = Math.max(minX, SectionPos.m_123223_(secX));
                    if (++z > curMaxZ) {
                        z = Math.max(minZ, SectionPos.m_123223_(secZ));
                        if (++y > curMaxY) {
                            sectionActive = false;
                            advanceSection();
                        }
                    }
                }
            }
            return Math.max(1, steps);
        }

        /**
         * Moves to the next section with x fastest; secZ passing maxSecZ is detected by next on
         * its following call.
         */
        private void advanceSection() {
            if (++secX > maxSecX) {
                secX = minSecX;
                if (++secY > maxSecY) {
                    secY = minSecY;
                    ++secZ;
                }
            }
        }

        /**
         * Returning false stops the scan; the validator does so after calling fail.
         */
        @FunctionalInterface
        interface BlockConsumer {
            boolean accept(BlockState state);
        }
    }
}
