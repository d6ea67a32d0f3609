/*
 * Provides the stellar battery's block entity. It passes its registered type and two fixed long
 * values, 100,000,000,000 and 10,000,000,000, to the shared battery base, names itself by a
 * translation key and opens a menu for itself.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.screen.StellarBatteryMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class StellarBatteryEntity extends AbstractBatteryEntity {

    public StellarBatteryEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STELLAR_BATTERY_BE.get(), pos, state, 100_000_000_000L, 10_000_000_000L);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.stellar_battery");
    }

    @Override
    public @Nullable AbstractContainerMenu m_7208_(int pContainerId, Inventory pInventory, Player pPlayer) {
        // Builds a new menu, bound to this entity, each time the battery is opened.
        return new StellarBatteryMenu(pContainerId, pInventory, this);
    }
}
