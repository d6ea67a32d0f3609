/*
 * Ties the battery menu to its menu type and the Zenith battery block, handing both to
 * AbstractBatteryMenu. One constructor takes a FriendlyByteBuf of extra data and the other takes
 * an existing BlockEntity. Both pass the same type and block to the base class.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ZenithBatteryEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ZenithBatteryMenu extends AbstractBatteryMenu<ZenithBatteryEntity> {
    public ZenithBatteryMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        super(ModMenuTypes.ZENITH_BATTERY_MENU.get(), containerId, inventory, extraData, ModBlocks.ZENITH_BATTERY.get());
    }

    public ZenithBatteryMenu(int containerId, Inventory inventory, BlockEntity blockEntity) {
        super(ModMenuTypes.ZENITH_BATTERY_MENU.get(), containerId, inventory, blockEntity, ModBlocks.ZENITH_BATTERY.get());
    }
}
