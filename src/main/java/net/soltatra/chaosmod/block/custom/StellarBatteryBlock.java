/*
 * Binds the battery block to the stellar battery item, which getDropStack hands to
 * AbstractBatteryBlock, and creates a new StellarBatteryEntity for each block entity; all other
 * behaviour is inherited from that base class.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.StellarBatteryEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class StellarBatteryBlock extends AbstractBatteryBlock {
    public StellarBatteryBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected ItemStack getDropStack() {
        return new ItemStack(ModItems.STELLAR_BATTERY.get());
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StellarBatteryEntity(pos, state);
    }
}
