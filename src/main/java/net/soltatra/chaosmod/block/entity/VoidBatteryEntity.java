/*
 * Configures the shared battery base class with the two long values 100,000,000 and 4,000,000,
 * supplies this battery's translatable display name key, and opens a VoidBatteryMenu bound to this
 * entity.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.screen.VoidBatteryMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class VoidBatteryEntity extends AbstractBatteryEntity {

    public VoidBatteryEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.VOID_BATTERY_BE.get(), pPos, pBlockState, 100000000L, 4000000L);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.void_battery");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new VoidBatteryMenu(containerId, playerInventory, this);
    }
}
