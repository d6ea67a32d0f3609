/*
 * Binds the shared battery menu logic to the void battery's menu type and block. The two
 * constructors differ only in whether a network buffer or a block entity is passed up to
 * AbstractBatteryMenu.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.VoidBatteryEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

public class VoidBatteryMenu extends AbstractBatteryMenu<VoidBatteryEntity> {

    /**
     * This constructor takes extra data from a FriendlyByteBuf, and the registered menu type is
     * cast to raw MenuType before being handed up.
     */
    public VoidBatteryMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        super((MenuType) ModMenuTypes.VOID_BATTERY_MENU.get(), containerId, playerInventory, extraData,
                ModBlocks.VOID_BATTERY.get());
    }

    /**
     * This constructor takes the block entity directly, with the same menu type and block as the
     * buffer-based one.
     */
    public VoidBatteryMenu(int containerId, Inventory playerInventory, BlockEntity blockEntity) {
        super((MenuType) ModMenuTypes.VOID_BATTERY_MENU.get(), containerId, playerInventory, blockEntity,
                ModBlocks.VOID_BATTERY.get());
    }
}
