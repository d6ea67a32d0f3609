/*
 * Declares the darklight battery, whose behaviour comes from AbstractBatteryEntity; this class
 * supplies only its block entity type, two long values, the translation key used for its title,
 * and a DarklightBatteryMenu bound to itself.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.screen.DarklightBatteryMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class DarklightBatteryEntity extends AbstractBatteryEntity {

    public DarklightBatteryEntity(BlockPos pPos, BlockState pBlockState) {
        // The first long, 5,000,000,000,000, is ten times the second, 500,000,000,000.
        super(ModBlockEntities.DARKLIGHT_BATTERY_BE.get(), pPos, pBlockState,
                5_000_000_000_000L, 500_000_000_000L);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.darklight_battery");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        // The menu receives this entity directly, so it reads the battery's live state.
        return new DarklightBatteryMenu(containerId, playerInventory, this);
    }
}
