/*
 * Shape, side properties and network reporting come from BasicCableBlock. Only the entity differs,
 * and the inherited hooks reach it through the updateConnections override below.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.CableBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Only the cable entity differs from BasicCableBlock; each cable placed gets a CableBlockEntity.
 */
public class VoidCableBlock extends BasicCableBlock {

    public VoidCableBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean updateConnections(@Nullable BlockEntity blockEntity) {
        // Tests for the CableBlockEntity class that m_142194_ creates. A false result means
        // BasicCableBlock sends no neighbour-change report.
        if (!(blockEntity instanceof CableBlockEntity cableBE)) return false;
        cableBE.updateConnections();
        return true;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CableBlockEntity(pos, state);
    }
}
