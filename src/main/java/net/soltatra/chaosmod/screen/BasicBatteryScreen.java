/*
 * Battery screen that only supplies the basic battery background texture; AbstractBatteryScreen
 * handles drawing, the energy bar, the tooltip and the I/O button.
 */
package net.soltatra.chaosmod.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class BasicBatteryScreen extends AbstractBatteryScreen<BasicBatteryMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("chaosmod",
    "textures/gui/basic_battery_gui.png");

    public BasicBatteryScreen(BasicBatteryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, TEXTURE);
    }
}
