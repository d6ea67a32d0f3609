/*
 * Sets up the stellar battery's container menu. Both constructors pass the same menu type and
 * block to AbstractBatteryMenu, and differ only in where the machine comes from: a FriendlyByteBuf
 * of extra data or an existing BlockEntity.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.StellarBatteryEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.entity.BlockEntity;

public class StellarBatteryMenu extends AbstractBatteryMenu<StellarBatteryEntity> {
    public StellarBatteryMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        super(ModMenuTypes.STELLAR_BATTERY_MENU.get(), containerId, inventory, extraData, ModBlocks.STELLAR_BATTERY.get());
    }

    public StellarBatteryMenu(int containerId, Inventory inventory, BlockEntity entity) {
        super(ModMenuTypes.STELLAR_BATTERY_MENU.get(), containerId, inventory, entity, ModBlocks.STELLAR_BATTERY.get());
    }
}
