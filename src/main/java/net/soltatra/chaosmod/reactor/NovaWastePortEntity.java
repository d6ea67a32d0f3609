/*
 * Block entity made by NovaWastePortBlock. It keeps all NovaReactorPortEntity behaviour but
 * registers under the WASTE_ENTITY type.
 */
package net.soltatra.chaosmod.reactor;

import net.soltatra.chaosmod.block.entity.NovaReactorPortEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class NovaWastePortEntity extends NovaReactorPortEntity {
    public NovaWastePortEntity(BlockPos pos, BlockState state) {
        super(ReactorExpansionContent.WASTE_ENTITY.get(), pos, state);
    }
}
