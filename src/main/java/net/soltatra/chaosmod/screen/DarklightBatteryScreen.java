/*
 * Pairs DarklightBatteryMenu with the basic battery background texture and passes it to
 * AbstractBatteryScreen, adding no drawing of its own.
 */
package net.soltatra.chaosmod.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class DarklightBatteryScreen extends AbstractBatteryScreen<DarklightBatteryMenu> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/basic_battery_gui.png");

    public DarklightBatteryScreen(DarklightBatteryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, TEXTURE);
    }
}
