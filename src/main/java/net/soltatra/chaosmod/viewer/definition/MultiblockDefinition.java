package net.soltatra.chaosmod.viewer.definition;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Description of one multiblock build plan. Geometry and materials for a set
 * of parameters are answered by a {@link StructurePlan}.
 */
public interface MultiblockDefinition {
    /**
     * minimum and maximum are inclusive bounds, as supportsTier shows.
     */
    record Parameter(String key, int minimum, int maximum, int step) {}

    ResourceLocation id();
    String nameKey();
    String descriptionKey();
    int tier();
    /** True for the definition's own tier or any tier covered by a "tier" parameter. */
    default boolean supportsTier(int tier) {
        // For example, a "tier" field with minimum 1 and maximum 3 makes tiers 1 to 3 supported,
        // whatever tier() returns.
        return tier() == tier || fields().stream().anyMatch(field ->
                field.key().equals("tier") && tier >= field.minimum() && tier <= field.maximum());
    }
    BlockState icon();
    List<Parameter> fields();
    CompoundTag defaults();
    StructurePlan create(CompoundTag parameters);

    default Component name() { return Component.m_237115_(nameKey()); }
    default Component description() { return Component.m_237115_(descriptionKey()); }
}
