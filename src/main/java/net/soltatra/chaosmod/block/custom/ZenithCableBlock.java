/*
 * Zenith-tier cable block that keeps all of BasicCableBlock's behaviour except which block entity
 * it creates and which entity class it refreshes when connections change.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.ZenithCableBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Only the cable entity differs from BasicCableBlock; each cable placed gets a ZenithCableBlockEntity.
 */
public class ZenithCableBlock extends BasicCableBlock {

    public ZenithCableBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean updateConnections(@Nullable BlockEntity blockEntity) {
        // The pattern check also rejects null, so a missing or foreign entity makes this return
        // false and nothing is refreshed.
        if (!(blockEntity instanceof ZenithCableBlockEntity cableBE)) return false;
        cableBE.updateConnections();
        return true;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ZenithCableBlockEntity(pos, state);
    }
}
