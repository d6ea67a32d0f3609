/*
 * Menu for the basic battery block. Both constructors pass the registered BASIC_BATTERY_MENU type
 * and the BASIC_BATTERY block to AbstractBatteryMenu. One takes a FriendlyByteBuf of extra data
 * and the other takes a BlockEntity, so the menu can be built from either.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.BasicBatteryEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BasicBatteryMenu extends AbstractBatteryMenu<BasicBatteryEntity> {
    public BasicBatteryMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        super((MenuType) ModMenuTypes.BASIC_BATTERY_MENU.get(), containerId, inventory, extraData,
                ModBlocks.BASIC_BATTERY.get());
    }

    public BasicBatteryMenu(int containerId, Inventory inventory, BlockEntity entity) {
        super((MenuType) ModMenuTypes.BASIC_BATTERY_MENU.get(), containerId, inventory, entity,
                ModBlocks.BASIC_BATTERY.get());
    }
}
