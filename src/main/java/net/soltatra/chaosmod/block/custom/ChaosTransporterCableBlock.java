/*
 * Behaves as the inherited ZenithTransporterCableBlock in every respect except one: each placed
 * block gets a ChaosTransporterCableBlockEntity.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.ChaosTransporterCableBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChaosTransporterCableBlock extends ZenithTransporterCableBlock {

    public ChaosTransporterCableBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChaosTransporterCableBlockEntity(pos, state);
    }
}
