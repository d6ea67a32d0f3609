/*
 * Ties the generic battery menu to the Nova battery by supplying its registered menu type and
 * block. Both constructors forward every other argument unchanged to AbstractBatteryMenu.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.NovaBatteryEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

public class NovaBatteryMenu extends AbstractBatteryMenu<NovaBatteryEntity> {
    /**
     * This variant takes a network buffer, and all reading of extraData is left to the base class.
     */
    public NovaBatteryMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        super((MenuType) ModMenuTypes.NOVA_BATTERY_MENU.get(), containerId, inv, extraData,
                ModBlocks.NOVA_BATTERY.get());
    }

    /**
     * This variant is for callers that already hold the block entity, which passes straight to the
     * base.
     */
    public NovaBatteryMenu(int containerId, Inventory inv, BlockEntity entity) {
        super((MenuType) ModMenuTypes.NOVA_BATTERY_MENU.get(), containerId, inv, entity,
                ModBlocks.NOVA_BATTERY.get());
    }
}
