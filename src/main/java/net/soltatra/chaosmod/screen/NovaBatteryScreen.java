/*
 * Shows a NovaBatteryMenu by giving the shared battery screen base one fixed background texture,
 * and adds nothing else.
 */
package net.soltatra.chaosmod.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class NovaBatteryScreen extends AbstractBatteryScreen<NovaBatteryMenu> {
    /**
     * The path names the basic battery GUI image, not a Nova-specific one.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/basic_battery_gui.png");

    public NovaBatteryScreen(NovaBatteryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, TEXTURE);
    }
}
