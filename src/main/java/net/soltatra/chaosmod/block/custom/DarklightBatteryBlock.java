/*
 * Fills in the two hooks AbstractBatteryBlock leaves open: the item dropped for this block, a new
 * DARKLIGHT_BATTERY stack on each call, and a new DarklightBatteryEntity for each placed block.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.DarklightBatteryEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class DarklightBatteryBlock extends AbstractBatteryBlock {
    public DarklightBatteryBlock(Properties pProperties) {
        super(pProperties);
    }

    @Override
    protected ItemStack getDropStack() {
        return new ItemStack(ModItems.DARKLIGHT_BATTERY.get());
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new DarklightBatteryEntity(pPos, pState);
    }
}
