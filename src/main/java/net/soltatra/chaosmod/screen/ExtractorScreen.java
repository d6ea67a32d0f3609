/*
 * Draws the extractor's container screen: slot frames at the menu's slot coordinates, a progress
 * bar, stability and energy bars, labels, and hover tooltips. Two buttons open the filter grid and
 * the side configuration screen. Each gets this screen as parent, so closing it returns here. Bar
 * values come from ExtractorMenu's synced data, but energy is read straight from the block entity
 * on the client.
 */
package net.soltatra.chaosmod.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ExtractorScreen extends AbstractContainerScreen<ExtractorMenu> {
    public ExtractorScreen(ExtractorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The taller panel fits the stabilizer and upgrade row between the output grid and the
        // player inventory. Inventory rows start at y 139, so the inventory label sits just above
        // them.
        this.imageHeight = 220;
        this.inventoryLabelY = 128;
    }

    @Override
    protected void init() {
        super.init();
        // The filter screen reads the same menu, so its toggles apply to this container.
        addRenderableWidget(Button.builder(Component.literal("F"),
                        button -> minecraft.setScreen(new ExtractorFilterScreen(menu, this)))
                .bounds(leftPos + imageWidth - 22, topPos + 1, 20, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.chaosmod.extractor_filter")))
                .build());
        addRenderableWidget(Button.builder(Component.literal("I/O"),
                        button -> minecraft.setScreen(new SideConfigScreen(menu.blockEntity, this)))
                .bounds(leftPos - 22, topPos + 4, 20, 18)
                .build());
    }

    @Override protected void renderBg(GuiGraphics g, float delta, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF18202B);
        g.fill(x + 3, y + 3, x + imageWidth - 3, y + imageHeight - 3, 0xFFC2C8D0);
        // Each pass draws one output row and the matching player inventory row.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) {
            MachineUi.slot(g, x + 8 + col * 18, y + 18 + row * 18);
            MachineUi.slot(g, x + 8 + col * 18, y + 139 + row * 18);
        }
        for (int col = 0; col < 9; col++) MachineUi.slot(g, x + 8 + col * 18, y + 197);
        MachineUi.slot(g, x + 8, y + 107);
        for (int i = 0; i < 3; i++) MachineUi.slot(g, x + 98 + i * 20, y + 107);
        g.fill(x + 9, y + 74, x + 167, y + 78, 0xFF333945);
        // getProgress is already in pixels (0 to 156), so the fill stays inside the 158 pixel
        // track.
        g.fill(x + 10, y + 75, x + 10 + menu.getProgress(), y + 77, 0xFFD5A751);
        g.fill(x + 9, y + 81, x + 85, y + 91, 0xFF303743);
        // Stability of 5000 fills 74 * 5000 / 10000 = 37 pixels and prints 50%. The colour turns
        // red at 2500 (25%) or below.
        g.fill(x + 10, y + 82, x + 10 + 74 * menu.getStability() / 10000, y + 90,
                menu.getStability() > 2500 ? 0xFF2CAA92 : 0xFFD24D63);
        g.drawCenteredString(font, Component.literal(menu.getStability() / 100 + "%"), x + 47, y + 82, 0xFFFFFFFF);
        // Energy bar — right half of the energy row
        long ce = menu.blockEntity.getLongEnergyStored(), cm = menu.blockEntity.getLongMaxEnergyStored();
        g.fill(x + 91, y + 81, x + 167, y + 91, 0xFF303743);
        // Computed in double so the product cannot overflow a long: 25000 of 100000 FE gives 18
        // pixels, and a zero maximum gives an empty bar.
        int cw = cm > 0 ? (int)(74.0 * ce / cm) : 0;
        g.fill(x + 92, y + 82, x + 92 + cw, y + 90, 0xFFC39638);
        g.drawCenteredString(font, "FE", x + 129, y + 82, 0xFFFFFFFF);
        g.drawString(font, "Stabilizer", x + 7, y + 96, 0xFF263443, false);
        g.drawString(font, Component.translatable("gui.chaosmod.demand_short", menu.getDemand()), x + 39, y + 111, 0xFF263443, false);
        g.drawString(font, Component.translatable("gui.chaosmod.upgrades"), x + 97, y + 96, 0xFF263443, false);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Drawing order is background, then widgets and slots, then the hovered slot's item
        // tooltip, then the region tooltips below, which therefore draw last.
        renderBackground(g);
        super.render(g, mouseX, mouseY, delta);
        renderTooltip(g, mouseX, mouseY);
        // The band from y + 81 to y + 91 is the stability and energy row; the two x ranges match
        // the bars drawn in renderBg.
        if (mouseY >= topPos + 81 && mouseY < topPos + 92) {
            if (mouseX >= leftPos + 9 && mouseX < leftPos + 85)
                g.renderTooltip(font, Component.translatable("gui.chaosmod.stability"), mouseX, mouseY);
            if (mouseX >= leftPos + 91 && mouseX < leftPos + 167)
                g.renderTooltip(font, Component.translatable("tooltip.chaosmod.energy_bar",
                        MachineUi.energy(menu.blockEntity.getLongEnergyStored()),
                        MachineUi.energy(menu.blockEntity.getLongMaxEnergyStored())), mouseX, mouseY);
        }
        if (mouseX >= leftPos + 7 && mouseX < leftPos + 65 && mouseY >= topPos + 95 && mouseY < topPos + 105)
            g.renderTooltip(font, Component.translatable("gui.chaosmod.stabilizer_help"), mouseX, mouseY);
        // Hovering the Upgrades label; 28 is the handler index of the first upgrade slot.
        if (mouseX >= leftPos + 97 && mouseX < leftPos + 162 && mouseY >= topPos + 95 && mouseY < topPos + 105)
            MachineUi.upgradeTooltip(g, font, menu.blockEntity.getItemHandler(), 28, menu.getDemand(), mouseX, mouseY);
        // Hovering the demand text printed beside the stabilizer slot.
        if (mouseX >= leftPos + 35 && mouseX < leftPos + 92 && mouseY >= topPos + 107 && mouseY < topPos + 122)
            g.renderTooltip(font, Component.translatable("tooltip.chaosmod.machine_demand"), mouseX, mouseY);
    }
}
