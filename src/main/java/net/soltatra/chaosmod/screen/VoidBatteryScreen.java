/*
 * Supplies the battery GUI texture to AbstractBatteryScreen, which receives the menu, inventory
 * and title unchanged.
 */
package net.soltatra.chaosmod.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class VoidBatteryScreen extends AbstractBatteryScreen<VoidBatteryMenu> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod" ,"textures/gui/basic_battery_gui.png");

    public VoidBatteryScreen(VoidBatteryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, TEXTURE);
    }
}
