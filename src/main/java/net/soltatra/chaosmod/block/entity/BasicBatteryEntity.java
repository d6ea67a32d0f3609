/*
 * Concrete battery block entity that binds AbstractBatteryEntity to the BASIC_BATTERY_BE type with
 * the values 1_000_000L and 32_000L. It supplies its own translated display name and opens a
 * BasicBatteryMenu.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.screen.BasicBatteryMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BasicBatteryEntity extends AbstractBatteryEntity {
    public BasicBatteryEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BASIC_BATTERY_BE.get(), pos, state, 1_000_000L, 32_000L);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.basic_battery");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        // The menu is built around this entity instance together with the opening player's
        // inventory.
        return new BasicBatteryMenu(containerId, playerInventory, this);
    }
}
