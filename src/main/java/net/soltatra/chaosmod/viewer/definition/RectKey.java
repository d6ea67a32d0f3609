package net.soltatra.chaosmod.viewer.definition;

import net.minecraft.world.level.block.state.BlockState;

/** Aggregation key for material totals: display state and cell kind. */
record RectKey(BlockState state, CellRule.Kind kind) {}
