/*
 * Immutable summary of a reactor's interior, produced by three factories. legacy builds one from
 * raw counts. analyze groups fuel into columns and matches complete columns to control rods within
 * horizontal Manhattan distance 4, then spreads each coolant channel's cooling over the reacting
 * columns. filled and filledCounts accept only a strict pattern: complete, non-adjacent columns,
 * each capped by a rod, with all other interior blocks coolant. They return null otherwise and
 * derive cooling, concentration, mass and transfer factor from the column geometry.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class NovaReactorLayout {
    public final int fuelColumns, coolantChannels, controlRods, coveredColumns, incompleteColumns;
    public final double effectiveCooling, concentration, thermalMass;
    /**
     * integrated is true only from legacy, and filled only from filledCounts.
     */
    public final boolean integrated, filled;
    public final int fuelBlocks, coolantFaces;
    public final double transferFactor;

    private NovaReactorLayout(int fuel, int coolant, int control, int covered, int incomplete, double cooling, double concentration, double mass, boolean integrated) {
        // Defaults fuelBlocks to the column count, with coolantFaces 0, transferFactor 1.0 and
        // filled false.
        this(fuel, coolant, control, covered, incomplete, cooling, concentration, mass, integrated, fuel, 0, 1.0D, false);
    }

    private NovaReactorLayout(int fuel, int coolant, int control, int covered, int incomplete, double cooling, double concentration, double mass, boolean integrated, int fuelBlocks, int coolantFaces, double transferFactor, boolean filled) {
        this.fuelBlocks = fuelBlocks;
        this.coolantFaces = coolantFaces;
        this.transferFactor = transferFactor;
        this.filled = filled;
        this.fuelColumns = fuel;
        this.coolantChannels = coolant;
        this.controlRods = control;
        this.coveredColumns = covered;
        this.incompleteColumns = incomplete;
        this.effectiveCooling = cooling;
        this.concentration = concentration;
        this.thermalMass = mass;
        this.integrated = integrated;
    }

    public static NovaReactorLayout legacy(int size, int units, int fuel, int coolant, int control) {
        // Coverage is capped at eight columns per rod: 20 fuel with 2 rods gives 16. Cooling
        // equals the coolant count, and mass is at least 1.
        return new NovaReactorLayout(fuel, coolant, control, Math.min(fuel, control * 8), 0, coolant, 1.0D, Math.max(1, units), true);
    }

    public static NovaReactorLayout analyze(int size, int units, BlockPos center, List<BlockPos> fuel, List<BlockPos> coolant, List<BlockPos> control) {
        // A column is complete only with exactly size - 2 fuel blocks; size 7 needs 5, and both
        // short and overfull columns count as incomplete.
        int column = size - 2;
        TreeMap<Long, List<BlockPos>> byColumn = new TreeMap<>();
        // Fuel blocks are grouped by their packed (x, z) column
        for (BlockPos p : fuel) {
            // x fills the high 32 bits and masked z the low 32, so a negative z cannot spill into
            // x. The TreeMap then yields columns in a fixed key order.
            byColumn.computeIfAbsent((((long) p.m_123341_()) << 32) | (p.m_123343_() & 0xffffffffL), key -> new ArrayList<>()).add(p);
        }
        List<BlockPos> full = new ArrayList<>();
        int incomplete = 0;
        for (List<BlockPos> col : byColumn.values()) {
            if (col.size() == column) full.add(new BlockPos(col.get(0).m_123341_(), center.m_123342_(), col.get(0).m_123343_()));
            else incomplete++;
        }
        List<BlockPos> rods = new ArrayList<>(control);
        // Sorting by m_121878_ gives rods stable indices, so matching results do not depend on the
        // input order.
        rods.sort(Comparator.comparingLong(BlockPos::m_121878_));
        List<int[]> actualReach = new ArrayList<>();
        for (BlockPos rod : full) {
            List<Integer> local = new ArrayList<>();
            for (int i = 0; i < rods.size(); i++) if (distance(rod, rods.get(i)) <= 4) local.add(i);
            // Reach lists run nearest rod first, with ties broken by rod index.
            local.sort(Comparator.comparingInt((Integer i) -> distance(rod, rods.get(i))).thenComparingInt(i -> i));
            actualReach.add(local.stream().mapToInt(Integer::intValue).toArray());
        }
        // Each control rod can cover up to 8 fuel columns
        int[][] slots = new int[rods.size()][8];
        for (int[] row : slots) Arrays.fill(row, -1);
        int coveredCount = 0;
        boolean[] operational = new boolean[full.size()];
        for (int i = 0; i < full.size(); i++) {
            // Each column starts a fresh search; earlier columns may move to other rods but keep
            // their coverage.
            if (assign(i, actualReach, slots, new boolean[rods.size()])) {
                operational[i] = true;
                coveredCount++;
            }
        }
        List<BlockPos> reacting = new ArrayList<>();
        // Only the first `units` operational columns, in column order, react.
        for (int i = 0; i < full.size() && reacting.size() < units; i++) if (operational[i]) reacting.add(full.get(i));
        double[] heat = new double[reacting.size()];
        for (BlockPos channel : coolant) {
            double sum = 0D, best = 0D;
            double[] contribution = new double[reacting.size()];
            for (int i = 0; i < contribution.length; i++) {
                int d = distance(reacting.get(i), channel);
                // Falloff is 1 up to distance 1, then 0.5 at 2, 0.25 at 3, 0.125 at 4, and 0
                // beyond.
                double value = d > 4 ? 0D : Math.pow(0.5D, Math.max(0, d - 1));
                contribution[i] = value;
                sum += value;
                best = Math.max(best, value);
            }
            // A channel gives out its best value split by share. Columns at distances 1 and 2 get
            // 1 and 0.5, sum 1.5, best 1, so 0.667 and 0.333.
            if (sum > 0D) for (int i = 0; i < contribution.length; i++) heat[i] += best * contribution[i] / sum;
        }
        double cooling = 0D;
        // Each column's cooling is capped at 2.0.
        for (double value : heat) cooling += Math.min(2.0D, value);
        double touching = 0D;
        // Ordered pairs count each adjacency twice: two touching columns give 2, so concentration
        // is 1 + 0.12 * 2 / 2 = 1.12.
        for (BlockPos a : reacting) for (BlockPos b : reacting) if (a != b && distance(a, b) == 1) touching++;
        double concentration = 1.0D + 0.12D * touching / Math.max(1, reacting.size());
        return new NovaReactorLayout(full.size(), coolant.size(), control.size(), coveredCount, incomplete, cooling,
                concentration, NovaThermodynamics.mass(size, units), false);
    }

    public static NovaReactorLayout filled(int size, int units, BlockPos center, List<BlockPos> fuel,
            List<BlockPos> coolant, List<BlockPos> control) {
        Map<BlockPos, Integer> columns = new HashMap<>();
        for (BlockPos p : fuel) columns.merge(new BlockPos(p.m_123341_(), center.m_123342_(), p.m_123343_()), 1,
                Integer::sum);
        return filledCounts(size, units, center, columns, coolant.size(), control);
    }

    public static NovaReactorLayout filledCounts(int size, int units, BlockPos center,
            Map<BlockPos, Integer> columns, int coolantBlocks, List<BlockPos> control) {
        int height = size - 2, radius = size / 2;
        Set<BlockPos> validControl = new HashSet<>(control);
        // Also null when the distinct rod count differs from the column count, or a column sits on
        // the center block.
        if (columns.isEmpty() || validControl.size() != columns.size() || columns.containsKey(center)) return null;
        int fuelBlocks = 0;
        // Every column must be complete, capped by a control rod and not touch another column
        for (var entry : columns.entrySet()) {
            BlockPos base = entry.getKey();
            fuelBlocks += entry.getValue();
            // The rod must sit radius blocks above the column base, which lies at the center's y:
            // 3 above for size 7.
            if (entry.getValue() != height || !validControl.contains(base.m_6630_(radius))) return null;
            for (Direction direction : Direction.Plane.HORIZONTAL) if (columns.containsKey(base.m_121945_(direction))) return null;
        }
        // The rest of the interior, except the center block, must be coolant
        long inner = (long) height * height * height;
        // For size 7, height 5 gives an inner volume of 125. Four columns holding 20 fuel then
        // need exactly 104 coolant.
        if (coolantBlocks != inner - 1L - fuelBlocks) return null;
        int faces = 0;
        double baseFaceRatio = 0D, blanketPairs = 0D;
        for (BlockPos base : columns.keySet()) {
            int exposed = 0;
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos side = base.m_121945_(direction);
                // Sides at or beyond radius lie outside the interior and expose nothing.
                if (Math.abs(side.m_123341_() - center.m_123341_()) >= radius
                        || Math.abs(side.m_123343_() - center.m_123343_()) >= radius) continue;
                if (columns.containsKey(side)) continue;
                // Each open side adds height faces, minus one when it faces the center block.
                exposed += height - (side.equals(center) ? 1 : 0);
            }
            faces += exposed;
            baseFaceRatio += exposed / (4.0D * height);
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                // Counts other columns at Manhattan distance exactly 2; each such pair is seen
                // from both ends.
                if (Math.abs(dx) + Math.abs(dz) == 2 && columns.containsKey(base.m_7918_(dx, 0, dz))) blanketPairs++;
            }
        }
        double transfer = 0D;
        // Scans every interior (x, z) strictly inside the radius, skipping fuel columns.
        for (int x = 1 - radius; x < radius; x++) for (int z = 1 - radius; z < radius; z++) {
            BlockPos channel = center.m_7918_(x, 0, z);
            if (columns.containsKey(channel)) continue;
            int best = 5;
            for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) {
                int d = Math.abs(dx) + Math.abs(dz);
                if (d < best && columns.containsKey(channel.m_7918_(dx, 0, dz))) best = d;
            }
            // A channel's coolant height is weighted with the same falloff as in analyze, using
            // its nearest column within distance 4.
            if (best <= 4) transfer += (height - (x == 0 && z == 0 ? 1 : 0)) * Math.pow(0.5D, Math.max(0, best - 1));
        }
        // Geometric cooling is capped at 2 per column.
        double geometric = Math.min(2.0D * columns.size(), transfer / (height * 2.5D));
        // Ranges from 0.65 for fully enclosed columns to 1.0 when every side face is exposed.
        double corePenalty = 0.65D + 0.35D * baseFaceRatio / Math.max(1, columns.size());
        double effectiveCooling = geometric * corePenalty;
        double concentration = 1.0D + 0.025D * blanketPairs / Math.max(1, columns.size());
        // Mass grows by up to 60% as coolant fills the inner volume.
        double mass = NovaThermodynamics.mass(size, units) * (1.0D + 0.6D * coolantBlocks / inner);
        double transferFactor = 0.75D + 0.25D * baseFaceRatio / Math.max(1, columns.size());
        // Stays 1 until the height exceeds 11.
        double segmentedHeat = Math.max(1.0D, height / 11.0D);
        return new NovaReactorLayout(columns.size(), coolantBlocks, validControl.size(), columns.size(), 0,
                effectiveCooling * segmentedHeat, concentration, mass, false, fuelBlocks, faces, transferFactor, true);
    }

    /**
     * Distance ignores y, so every comparison here is between columns.
     */
    private static int distance(BlockPos a, BlockPos b) { return Math.abs(a.m_123341_() - b.m_123341_()) + Math.abs(a.m_123343_() - b.m_123343_()); }

    // Augmenting-path matching of fuel columns to free control rod slots
    private static boolean assign(int rod, List<int[]> actualReach, int[][] slots, boolean[] seen) {
        // Returns true when column index `rod` gets a slot, either a free one or one freed by
        // moving its occupant to another reachable rod. seen stops a search from revisiting a rod.
        for (int rc : actualReach.get(rod)) if (!seen[rc]) {
            seen[rc] = true;
            for (int s = 0; s < slots[rc].length; s++) if (slots[rc][s] < 0) { slots[rc][s] = rod; return true; }
            // Reached only when every slot of rc is filled, so each slots[rc][s] is a valid column
            // index.
            for (int s = 0; s < slots[rc].length; s++) if (assign(slots[rc][s], actualReach, slots, seen)) { slots[rc][s] = rod; return true; }
        }
        return false;
    }
}
