/*
 * Builds the cell rules, boundary helpers and validation tasks that structure plans are made from.
 * `Rect` turns a flat cell index into a local position, asks its rule function for that cell's
 * `CellRule`, and counts materials and flexible cells lazily. `task`, `failed` and `located` wrap
 * plain lambdas or a terminal search as step-driven `StructurePlan.Validation` objects. Each of
 * these is advanced by repeated `step(budget)` calls until `done()` is true, and `valid()` and
 * `message()` report the outcome.
 */
package net.soltatra.chaosmod.viewer.definition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.ForgeRegistries;

/** Shared plan primitives. */
final class Plans {
    static final BlockState AIR = Blocks.f_50016_.m_49966_();

    /**
     * Returns the first keyword from the fixed list that occurs in the name taken from the block's
     * registry key, so list order decides ties. A name containing both "frame" and "core" yields
     * "frame", and a block with no key, or a name with no keyword, yields "other".
     */
    static String category(BlockState state) {
        var id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        String name = id == null ? "other" : id.m_135815_();
        for (String value : List.of("glass", "casing", "frame", "coil", "emitter", "port", "terminal",
                "controller", "conduit", "core", "chamber"))
            if (name.contains(value)) return value;
        return "other";
    }

    static CellRule fixed(BlockState state) {
        // The default match compares only the block through `m_60713_`, so any state of the same
        // block satisfies the rule.
        return new CellRule(CellRule.Kind.FIXED, category(state), state, List.of(state), s -> s.m_60713_(state.m_60734_()));
    }

    static CellRule fixed(BlockState state, Predicate<BlockState> match) {
        return new CellRule(CellRule.Kind.FIXED, category(state), state, List.of(state), match);
    }

    static CellRule air() {
        return new CellRule(CellRule.Kind.REQUIRED_AIR, "air", AIR, List.of(AIR), BlockBehaviour.BlockStateBase::m_60795_);
    }

    static CellRule optional() {
        // Accepts any block and offers no choices to place.
        return new CellRule(CellRule.Kind.OPTIONAL, "air", AIR, List.of(), s -> true);
    }

    static CellRule flexible(BlockState display, List<BlockState> choices, Predicate<BlockState> match) {
        return new CellRule(CellRule.Kind.FLEXIBLE, category(display), display, List.copyOf(choices), match);
    }

    static CellRule optional(BlockState display, List<BlockState> choices, Predicate<BlockState> match) {
        // Categorised as "interior" instead of by block name when the display state passes
        // `m_60795_`.
        return new CellRule(CellRule.Kind.OPTIONAL, display.m_60795_() ? "interior" : category(display),
                display, List.copyOf(choices), match);
    }

    /**
     * Counts the axes on which `p` sits at the low or high boundary: 3 for a corner, 2 for an
     * edge, 1 for a face and 0 inside. With size 5x5x5, (0,2,4) gives 1+0+1 = 2.
     */
    static int faces(BlockPos p, Vec3i size) {
        return (p.m_123341_() == 0 || p.m_123341_() == size.m_123341_() - 1 ? 1 : 0)
                + (p.m_123342_() == 0 || p.m_123342_() == size.m_123342_() - 1 ? 1 : 0)
                + (p.m_123343_() == 0 || p.m_123343_() == size.m_123343_() - 1 ? 1 : 0);
    }

    /**
     * Checks are ordered y, then x, then z, so a cell on several faces gets the first that
     * applies. (0,0,3) returns DOWN even though it also lies on the x = 0 face.
     */
    static Direction normal(BlockPos p, Vec3i size) {
        if (p.m_123342_() == 0) return Direction.DOWN;
        if (p.m_123342_() == size.m_123342_() - 1) return Direction.UP;
        if (p.m_123341_() == 0) return Direction.WEST;
        if (p.m_123341_() == size.m_123341_() - 1) return Direction.EAST;
        return p.m_123343_() == 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /**
     * The first property is set whenever present. The second is tried only when the direction's
     * axis passes `m_122479_`; otherwise the state is returned unchanged.
     */
    static BlockState face(BlockState state, Direction direction) {
        if (state.m_61138_(BlockStateProperties.f_61372_))
            return state.m_61124_(BlockStateProperties.f_61372_, direction);
        if (direction.m_122434_().m_122479_() && state.m_61138_(BlockStateProperties.f_61374_))
            return state.m_61124_(BlockStateProperties.f_61374_, direction);
        return state;
    }

    static StructurePlan.Validation task(java.util.function.IntConsumer step, java.util.function.BooleanSupplier done,
            java.util.function.BooleanSupplier valid, java.util.function.Supplier<String> message) {
        return new StructurePlan.Validation() {
            // The budget is raised to at least 1, so every step call performs some work.
            @Override public void step(int budget) { step.accept(Math.max(1, budget)); }
            @Override public boolean done() { return done.getAsBoolean(); }
            // Never reports valid before the task is done.
            @Override public boolean valid() { return done() && valid.getAsBoolean(); }
            @Override public String message() { return message.get(); }
        };
    }

    static StructurePlan.Validation failed(String error) {
        // Done at once, never valid, and its message is the given error.
        return task(budget -> {}, () -> true, () -> false, () -> error);
    }

    @FunctionalInterface
    interface ValidationFactory {
        StructurePlan.Validation create(Level level, BlockPos origin, Rotation rotation);
    }

    /** Rectangular plan whose cell rules are supplied by a function of the local position. */
    static class Rect implements StructurePlan {
        /**
         * Per-axis cell counts; x varies fastest in the flat index, then z, then y.
         */
        final Vec3i size;
        final CompoundTag params;
        final java.util.function.Function<BlockPos, CellRule> rules;
        final java.util.function.Function<BlockState, List<String>> roles;
        final List<Requirement> required;
        final ValidationFactory validator;
        final String error;
        /**
         * Null until `count()` or `counts(...)` fills it.
         */
        private List<Material> materials;
        /**
         * -1 marks the flexible count as not yet computed.
         */
        private long flexible = -1L;
        /**
         * Stays null unless `solidIndices(long[])` is called.
         */
        private long[] solidIndices;

        Rect(Vec3i size, CompoundTag params, java.util.function.Function<BlockPos, CellRule> rules,
                List<Requirement> required, java.util.function.Function<BlockState, List<String>> roles,
                ValidationFactory validator) {
            this(size, params, rules, required, roles, validator, "");
        }

        Rect(Vec3i size, CompoundTag params, java.util.function.Function<BlockPos, CellRule> rules,
                List<Requirement> required, java.util.function.Function<BlockState, List<String>> roles,
                ValidationFactory validator, String error) {
            this.size = size;
            this.params = params.m_6426_();
            this.rules = rules;
            this.required = List.copyOf(required);
            this.roles = roles;
            this.validator = validator;
            this.error = error;
        }

        @Override public Vec3i size() { return size; }
        @Override public CompoundTag parameters() { return params.m_6426_(); }
        @Override public long cellCount() { return (long) width() * height() * depth(); }

        @Override
        public Cell cell(long index) {
            if (index < 0 || index >= cellCount()) throw new IndexOutOfBoundsException();
            // Inverse of index = x + width * (z + depth * y). With width 3 and depth 2, index 7
            // gives x = 7 % 3 = 1, y = 7 / 3 / 2 = 1, z = 7 / 3 % 2 = 0.
            BlockPos p = new BlockPos((int) (index % width()), (int) (index / width() / depth()),
                    (int) (index / width() % depth()));
            return new Cell(p, rules.apply(p));
        }

        @Override public List<Requirement> requirements() { return required; }
        @Override public List<String> roles(BlockState state) { return roles.apply(state); }
        @Override public String error() { return error; }
        @Override public Validation validation(Level level, BlockPos origin, Rotation rotation) {
            // A non-empty construction error replaces the validator with a task that fails
            // immediately.
            return error.isEmpty() ? validator.create(level, origin, rotation) : failed(error);
        }
        @Override public long flexibleCount() { if (flexible < 0) count(); return flexible; }
        @Override public List<Material> materials() { if (materials == null) count(); return materials; }
        @Override public long[] solidCellIndices() { return solidIndices; }
        void solidIndices(long[] indices) { solidIndices = indices; }

        /**
         * Walks every cell once, counting FLEXIBLE rules and tallying display states, except those
         * passing `m_60795_`, per state and kind. The `LinkedHashMap` keeps materials in
         * first-seen cell order.
         */
        void count() {
            // Plans above 250,000 cells must call `counts(...)` before `materials()` or
            // `flexibleCount()`, or those calls throw here.
            if (cellCount() > 250_000L)
                throw new IllegalStateException("Large definitions must provide aggregated material counts");
            LinkedHashMap<RectKey, Long> totals = new LinkedHashMap<>();
            long n = 0;
            for (long index = 0; index < cellCount(); index++) {
                CellRule rule = cell(index).rule();
                if (rule.kind() == CellRule.Kind.FLEXIBLE) n++;
                if (!rule.display().m_60795_()) totals.merge(new RectKey(rule.display(), rule.kind()), 1L, Long::sum);
            }
            flexible = n;
            materials = totals.entrySet().stream().map(e -> new Material(e.getKey().state(), e.getValue(),
                    e.getKey().kind())).toList();
        }
        void counts(List<Material> values, long flexible) { materials = List.copyOf(values); this.flexible = flexible; }
    }

    /** Scans fixed and flexible cells for a terminal and delegates validation to the validator built for it. */
    static StructurePlan.Validation located(StructurePlan plan, Level level, BlockPos origin, Rotation rotation,
            Predicate<BlockState> terminal,
            java.util.function.BiFunction<BlockPos, BlockState, StructurePlan.Validation> factory) {
        // Scans cells in index order across steps, spending one unit of budget per cell examined.
        // Only FIXED and FLEXIBLE cells are read from the world, and the first one whose state
        // matches `terminal` builds the delegate.
        return new StructurePlan.Validation() {
            long cursor;
            StructurePlan.Validation delegate;
            String error = "";

            @Override public void step(int budget) {
                if (done()) return;
                int left = Math.max(1, budget);
                while (delegate == null && left-- > 0 && cursor < plan.cellCount()) {
                    StructurePlan.Cell c = plan.cell(cursor++);
                    if (c.rule().kind() == CellRule.Kind.FLEXIBLE || c.rule().kind() == CellRule.Kind.FIXED) {
                        BlockPos p = plan.world(origin, rotation, c.local());
                        // An unloaded position ends the scan with the "unloaded" error, which
                        // `done()` then reports as finished.
                        if (!level.m_46805_(p)) { error = "unloaded"; return; }
                        BlockState state = level.m_8055_(p);
                        if (terminal.test(state)) delegate = factory.apply(p, state);
                    }
                }
                // Reached only after every cell was examined without a terminal match.
                if (delegate == null && cursor == plan.cellCount()) error = "missing_terminal";
                // Budget left over from the scan goes to the delegate in the same step. With
                // budget 4 and the terminal at the third cell examined, `left` is 1, so the
                // delegate is stepped once. If the terminal is the last cell the budget allows,
                // `left` is 0 and the delegate waits for the next step.
                if (delegate != null && left > 0) delegate.step(left);
            }
            @Override public boolean done() { return !error.isEmpty() || delegate != null && delegate.done(); }
            @Override public boolean valid() { return error.isEmpty() && delegate != null && delegate.valid(); }
            // Reports "validating" while the scan is still running.
            @Override public String message() { return !error.isEmpty() ? error : delegate == null ? "validating"
                    : delegate.message(); }
        };
    }
}
