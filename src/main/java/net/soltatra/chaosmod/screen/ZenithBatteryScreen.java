/*
 * Shows the Zenith battery screen through AbstractBatteryScreen, supplying the basic battery GUI
 * texture as its background.
 */
package net.soltatra.chaosmod.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class ZenithBatteryScreen extends AbstractBatteryScreen<ZenithBatteryMenu> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/basic_battery_gui.png");

    public ZenithBatteryScreen(ZenithBatteryMenu menu, Inventory inventory, Component component) {
        super(menu, inventory, component, TEXTURE);
    }
}
