/*
 * A battery block entity that gives AbstractBatteryEntity its registered type and two equal long
 * limits, names itself with a fixed translation key, and opens a ZenithBatteryMenu bound to this
 * same entity so the menu reads this battery's state.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.screen.ZenithBatteryMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ZenithBatteryEntity extends AbstractBatteryEntity {
    public ZenithBatteryEntity(BlockPos pos, BlockState blockState) {
        // Both long arguments are the same 10^18 value.
        super(ModBlockEntities.ZENITH_BATTERY_BE.get(), pos, blockState, 1_000_000_000_000_000L, 1_000_000_000_000_000L);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.zenith_battery");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new ZenithBatteryMenu(containerId, playerInventory, this);
    }
}
