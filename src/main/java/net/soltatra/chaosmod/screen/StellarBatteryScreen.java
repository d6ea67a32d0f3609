/*
 * Shows the stellar battery menu through AbstractBatteryScreen, which receives the battery
 * background texture here as a constructor argument.
 */
package net.soltatra.chaosmod.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class StellarBatteryScreen extends AbstractBatteryScreen<StellarBatteryMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("chaosmod", "textures/gui/basic_battery_gui.png");

    public StellarBatteryScreen(StellarBatteryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, TEXTURE);
    }
}
