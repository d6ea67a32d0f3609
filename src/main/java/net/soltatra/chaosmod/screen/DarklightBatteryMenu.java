/*
 * Ties DarklightBatteryMenu to its registered menu type and the DARKLIGHT_BATTERY block, and
 * leaves everything else to AbstractBatteryMenu. One constructor builds from a FriendlyByteBuf of
 * extra data, the other from an existing block entity. Both pass the same menu type and block.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.DarklightBatteryEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DarklightBatteryMenu extends AbstractBatteryMenu<DarklightBatteryEntity> {

    public DarklightBatteryMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        super(ModMenuTypes.DARKLIGHT_BATTERY_MENU.get(), containerId, inv, extraData,
                ModBlocks.DARKLIGHT_BATTERY.get());
    }

    public DarklightBatteryMenu(int containerId, Inventory inv, BlockEntity entity) {
        super(ModMenuTypes.DARKLIGHT_BATTERY_MENU.get(), containerId, inv, entity,
                ModBlocks.DARKLIGHT_BATTERY.get());
    }
}
