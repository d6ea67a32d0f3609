/*
 * Holds one cell requirement: a kind, a category, a display state, an unmodifiable list of
 * alternatives and a predicate that decides whether a block state satisfies it. Rotated checks
 * undo the rotation on the state before testing it.
 */
package net.soltatra.chaosmod.viewer.definition;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/** Un requisito por celda canónica. */
public final class CellRule {
    private final Kind kind;
    private final String category;
    private final BlockState display;
    private final List<BlockState> alternatives;
    private final Predicate<BlockState> predicate;

    public CellRule(Kind kind, String category, BlockState display, List<BlockState> alternatives,
                    Predicate<BlockState> predicate) {
        this.kind = kind;
        this.category = category;
        this.display = display;
        // List.copyOf makes an unmodifiable copy and throws if the list or any of its elements is
        // null.
        this.alternatives = List.copyOf(alternatives);
        this.predicate = predicate;
    }

    public Kind kind() { return kind; }
    public String category() { return category; }
    public BlockState display() { return display; }
    public List<BlockState> alternatives() { return alternatives; }
    public boolean matches(BlockState state) { return predicate.test(state); }
    /**
     * Tests the state after passing the inverse rotation to m_60717_. For example, a CLOCKWISE_90
     * check tests the state given COUNTERCLOCKWISE_90.
     */
    public boolean matches(BlockState state, Rotation rotation) {
        return predicate.test(state.m_60717_(inverse(rotation)));
    }

    /**
     * Swaps the two quarter turns. NONE and CLOCKWISE_180 are their own inverses and fall to
     * default, and a null rotation throws.
     */
    public static Rotation inverse(Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
            case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
            default -> rotation;
        };
    }

    /**
     * FIXED, FLEXIBLE and REQUIRED_AIR all count as required. Only OPTIONAL does not.
     */
    public boolean required() { return kind != Kind.OPTIONAL; }

    public enum Kind { FIXED, FLEXIBLE, REQUIRED_AIR, OPTIONAL }
}
