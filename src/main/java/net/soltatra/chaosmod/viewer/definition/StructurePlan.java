/*
 * Describes a rectangular structure as a grid of cells addressed by flat index or local position,
 * each paired with a `CellRule`. Material totals, requirements and roles sit beside a step-driven
 * `Validation` that checks a placement in a level.
 */
package net.soltatra.chaosmod.viewer.definition;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/** Generic answer to: what belongs here and how is it validated? */
public interface StructurePlan {
    Vec3i size();
    CompoundTag parameters();
    long cellCount();
    Cell cell(long index);
    List<Requirement> requirements();
    List<String> roles(BlockState state);

    List<Material> materials();
    long flexibleCount();

    /** Indices of solid cells, or null when the plan does not provide them. */
    default long[] solidCellIndices() { return null; }

    default String error() { return ""; }
    default Map<String, Double> estimates() { return Map.of(); }
    Validation validation(Level level, BlockPos origin, Rotation rotation);

    default int width() { return size().m_123341_(); }
    default int height() { return size().m_123342_(); }
    default int depth() { return size().m_123343_(); }
    /**
     * The local offset is rotated first and then added to the origin.
     */
    default BlockPos world(BlockPos origin, Rotation rotation, BlockPos local) {
        return origin.m_121955_(local.m_7954_(rotation));
    }
    default Cell cell(BlockPos local) {
        // Out-of-range positions yield null. In-range positions use the flat index x + width * (z
        // + depth * y), computed in long to avoid int overflow.
        return local.m_123341_() < 0 || local.m_123342_() < 0 || local.m_123343_() < 0 ||
                local.m_123341_() >= width() || local.m_123342_() >= height() || local.m_123343_() >= depth() ? null
                : cell(local.m_123341_() + (long) width() * (local.m_123343_() + (long) depth() * local.m_123342_()));
    }

    record Cell(BlockPos local, CellRule rule) {}
    record Requirement(String id, BlockState icon, long minimum, long maximum) {}
    record Material(BlockState state, long total, CellRule.Kind kind) {}

    interface Validation {
        /** Advances validation by up to the given number of checks. */
        void step(int budget);
        boolean done();
        boolean valid();
        String message();
        /**
         * Treats the "unloaded" and "chunks" messages as meaning the world was not loaded, not
         * that the structure is invalid.
         */
        default boolean unloaded() { return "unloaded".equals(message()) || "chunks".equals(message()); }
    }
}
