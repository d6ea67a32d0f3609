/*
 * Decides whether a placed block satisfies one cell of a project. The cell's own rule must always
 * match under the project's rotation; a stricter comparison with the expected state applies to
 * overridden cells and, in planned projects, to flexible cells.
 */
package net.soltatra.chaosmod.viewer;

import java.util.Set;

import net.soltatra.chaosmod.viewer.definition.CellRule;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class ViewerRules {
    private ViewerRules() {}
    /**
     * An override for the cell takes precedence over the rule's display state.
     */
    public static BlockState expected(ViewerProject project, long index, CellRule rule) { return project.overrides.getOrDefault(index, rule.display()); }
    public static boolean matches(ViewerProject project, long index, CellRule rule, BlockState actual) {
        if (!rule.matches(actual, project.rotation())) return false;
        // The check is strict when the cell has an override, or when the project is planned and
        // the rule is FLEXIBLE.
        boolean strict = project.overrides.containsKey(index) || project.planned && rule.kind() == CellRule.Kind.FLEXIBLE;
        if (!strict) return true;
        // Compare in the project's unrotated frame
        BlockState expected = expected(project, index, rule), normalized = actual.m_60717_(CellRule.inverse(project.rotation()));
        if (!normalized.m_60713_(expected.m_60734_())) return false;
        // Only output, mode, power_mode and tier are compared, and only when the actual state has
        // that property; all other properties may differ.
        for (Property<?> p : expected.m_61147_()) if (Set.of("output", "mode", "power_mode", "tier").contains(p.m_61708_()) && normalized.m_61138_(p) && !normalized.m_61143_(p).equals(expected.m_61143_(p))) return false;
        return true;
    }
}
