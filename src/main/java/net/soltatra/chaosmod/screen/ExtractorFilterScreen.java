/*
 * Shows a paged 7-by-3 grid of the extractor's selectable output items. Each cell's border is
 * green when extraction of that item is on and red when it is off. Clicking a cell sends its
 * option index to toggle it. render and optionAt compute cell positions the same way, so hit
 * testing matches what is drawn. State comes from the open ExtractorMenu's synced filter slots,
 * and the screen closes outright once the player's open container is no longer that menu.
 */
package net.soltatra.chaosmod.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ExtractorFilterScreen extends Screen {
    /**
     * Seven columns by three rows of cells, each 26 pixels square on a 30 by 29 pixel pitch.
     */
    private static final int PAGE_SIZE = 21;

    private final ExtractorMenu menu;
    private final Screen parent;
    /**
     * page is zero-based; x and y are the top-left of the 240 by 174 panel, recomputed on each
     * init so the panel stays centred.
     */
    private int x, y, page;

    public ExtractorFilterScreen(ExtractorMenu menu, Screen parent) {
        super(Component.translatable("gui.chaosmod.extractor_filter"));
        this.menu = menu;
        this.parent = parent;
    }

    @Override
    protected void init() {
        x = (width - 240) / 2;
        y = (height - 174) / 2;
        addRenderableWidget(Button.builder(Component.literal("X"), button -> onClose())
                .bounds(x + 216, y + 4, 20, 18)
                .build());
        // Paging buttons exist only when the options overflow one page. The upper clamp is the
        // last page index: with 22 options, (22 - 1) / 21 = 1, so pages 0 and 1.
        if (menu.blockEntity.extractionOptions().size() > PAGE_SIZE) {
            addRenderableWidget(Button.builder(Component.literal("<"), button -> page = Math.max(0, page - 1))
                    .bounds(x + 8, y + 145, 20, 20)
                    .build());
            addRenderableWidget(Button.builder(Component.literal(">"), button -> page = Math.min((menu.blockEntity.extractionOptions().size() - 1) / PAGE_SIZE, page + 1))
                    .bounds(x + 212, y + 145, 20, 20)
                    .build());
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        renderBackground(g);
        g.fill(x, y, x + 240, y + 174, 0xFF18202B);
        g.drawString(font, title, x + 9, y + 10, 0xFFEEEEEE);
        g.drawWordWrap(font, Component.translatable("gui.chaosmod.extractor_filter_hint"), x + 9, y + 29, 222, 0xFFB8C6D9);

        List<Item> options = menu.blockEntity.extractionOptions();
        // Stops early on a partly filled last page. Cell 8 on page 1 is option 29 at column 8 % 7
        // = 1 and row 8 / 7 = 1, so it sits at x + 45, y + 84.
        for (int cell = 0; cell < PAGE_SIZE && page * PAGE_SIZE + cell < options.size(); cell++) {
            int index = page * PAGE_SIZE + cell, bx = x + 15 + (cell % 7) * 30, by = y + 55 + (cell / 7) * 29;
            boolean enabled = menu.extractionEnabled(index);
            g.fill(bx, by, bx + 26, by + 26, enabled ? 0xFF42B99A : 0xFFB24B5B);
            g.fill(bx + 2, by + 2, bx + 24, by + 24, 0xFF283342);
            g.renderItem(new ItemStack(options.get(index)), bx + 5, by + 3);
            g.drawString(font, enabled ? "+" : "-", bx + 18, by + 17, enabled ? 0xFF69EFB2 : 0xFFFF7585, false);
        }

        g.drawCenteredString(font, Component.translatable("gui.chaosmod.extractor_filter_status"),
                x + 120, y + 151, 0xFFC6D1DF);
        // Drawing widgets before the tooltip keeps the tooltip on top of them.
        super.render(g, mouseX, mouseY, delta);
        int hovered = optionAt(mouseX, mouseY);
        if (hovered >= 0) {
            g.renderComponentTooltip(font, List.of(new ItemStack(options.get(hovered)).getHoverName(),
                    Component.translatable(menu.extractionEnabled(hovered)
                            ? "gui.chaosmod.extraction_on" : "gui.chaosmod.extraction_off")), mouseX, mouseY);
        }
    }

    /**
     * Returns the absolute option index, page offset included, or -1 between cells, past the last
     * option, or outside the grid.
     */
    private int optionAt(double mouseX, double mouseY) {
        for (int cell = 0; cell < PAGE_SIZE; cell++) {
            int index = page * PAGE_SIZE + cell, bx = x + 15 + (cell % 7) * 30, by = y + 55 + (cell / 7) * 29;
            if (index < menu.blockEntity.extractionOptions().size()
                    && mouseX >= bx && mouseX < bx + 26 && mouseY >= by && mouseY < by + 26) return index;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets take the click first, so the paging and close buttons never also toggle an
        // option.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        int index = optionAt(mouseX, mouseY);
        if (button != 0 || index < 0 || minecraft.gameMode == null) return false;
        // Only the left button toggles. The index travels as a menu button id,
        // ExtractorMenu.clickMenuButton flips that option on the server, and the new state returns
        // through the synced filter slots.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, index);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one instead of closing every screen.
        minecraft.setScreen(parent);
    }

    @Override
    public void tick() {
        // Closes everything once the server has closed or replaced the menu, so the grid stops
        // reading a dead menu's filter slots.
        if (minecraft.player == null || minecraft.player.containerMenu != menu) minecraft.setScreen(null);
    }
}
