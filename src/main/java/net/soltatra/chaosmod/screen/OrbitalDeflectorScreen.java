/*
 * Draws the deflector menu with filled rectangles and text instead of a texture, and reads energy,
 * range and upgrade state from the menu on every frame. Buttons open the side configuration
 * screen, toggle the range preview, and step the chunk range. Each step sends a packet to the
 * server and updates the local preview at once. The render pass adds hover tooltips over fixed
 * regions that match the drawn rows.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.client.RangeVisualizer;
import net.soltatra.chaosmod.machine.MachinePanelPacket;
import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Orbital Deflector GUI (176×226), drawn with filled rectangles. It shows the energy bar,
 * collector status, chunk range controls, the salvage slots, one collector-upgrade slot
 * and the player inventory.
 */
public class OrbitalDeflectorScreen extends AbstractContainerScreen<OrbitalDeflectorMenu> {
    public OrbitalDeflectorScreen(OrbitalDeflectorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // 226 px tall so the hotbar row at y 202 (18 px high) fits inside the border.
        this.f_97726_ = 176;
        this.f_97727_ = 226;
        this.f_97730_ = 8;
        this.f_97731_ = 133;
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Without a bound deflector no buttons are added; the screen still draws, using the menu's
        // fallback values.
        if (this.f_97732_.deflector != null) {
            // I/O configuration button — left of the body.
            this.m_142416_(Button.m_253074_(Component.m_237113_("I/O"), b -> {
                // Passes this screen to the configuration screen along with the deflector.
                this.f_96541_.m_91152_(new SideConfigScreen(this.f_97732_.deflector, this));
            }).m_252987_(this.f_97735_ - 22, this.f_97736_ + 4, 20, 18)
              .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.chaosmod.configuration")))
              .m_253136_());

            // Range visualization toggle (below I/O button).
            boolean active = RangeVisualizer.isDeflectorVisible(this.f_97732_.deflector.m_58899_());
            // The label colour is fixed at init time: §a shows green while the preview is on, §7
            // grey while it is off.
            this.m_142416_(Button.m_253074_(Component.m_237113_(active ? "§aRNG" : "§7RNG"), b -> {
                // Passes the current range so the preview matches the area in use.
                RangeVisualizer.toggleDeflector(this.f_97732_.deflector.m_58899_(), this.f_97732_.getChunkRange());
                // Rebuilding the widgets runs init again, which rereads the preview state and
                // recolours the label.
                this.m_232761_();
            }).m_252987_(this.f_97735_ - 22, this.f_97736_ + 26, 20, 18)
              .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.chaosmod.orbital_deflector.range_tooltip")))
              .m_253136_());

            // +/- range buttons on the chunk-area row (sends MachinePanelPacket → server).
            this.m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> {
                int current = this.f_97732_.getChunkRange();
                // Stops at 3, matching the lower clamp in getChunkRange; the shown value changes
                // only once the server syncs data slot 4 back.
                if (current > 3 && this.f_97732_.deflector != null) {
                    ModMessages.sendToServer(new MachinePanelPacket(
                        this.f_97732_.deflector.m_58899_(), this.f_97732_.deflector.m_58899_(), 7, current - 1));
                    // Updates the local preview right away instead of waiting for the synced
                    // range.
                    RangeVisualizer.updateDeflectorRange(this.f_97732_.deflector.m_58899_(), current - 1);
                }
            }).m_252987_(this.f_97735_ + 48, this.f_97736_ + 46, 14, 14)
              .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.chaosmod.decrease_range")))
              .m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> {
                int current = this.f_97732_.getChunkRange();
                // Stops at 10, matching the upper clamp in getChunkRange.
                if (current < 10 && this.f_97732_.deflector != null) {
                    ModMessages.sendToServer(new MachinePanelPacket(
                        this.f_97732_.deflector.m_58899_(), this.f_97732_.deflector.m_58899_(), 7, current + 1));
                    RangeVisualizer.updateDeflectorRange(this.f_97732_.deflector.m_58899_(), current + 1);
                }
            }).m_252987_(this.f_97735_ + 96, this.f_97736_ + 46, 14, 14)
              .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.chaosmod.increase_range")))
              .m_253136_());
        }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mx, int my) {
        int x = this.f_97735_, y = this.f_97736_;
        // Three nested rectangles, each inset by 2 px, form the frame.
        g.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, -15460061);
        g.m_280509_(x + 2, y + 2, x + this.f_97726_ - 2, y + this.f_97727_ - 2, -14406595);
        g.m_280509_(x + 4, y + 4, x + this.f_97726_ - 4, y + this.f_97727_ - 4, -14998992);

        // Upper panel (y+6..63) with title and static upgrade header.
        g.m_280509_(x + 6, y + 6, x + this.f_97726_ - 6, y + 63, -15460061);
        g.m_280614_(this.f_96547_, this.f_96539_, x + 8, y + 8, -2761495, false);
        g.m_280137_(this.f_96547_, "UPGR", x + 160, y + 8, -8747879);

        // Energy bar.
        long energy = this.f_97732_.getEnergyStored();
        long maxEnergy = this.f_97732_.getMaxEnergyStored();
        int barX = x + 8, barY = y + 19, barWidth = 138, barHeight = 11;
        g.m_280509_(barX, barY, barX + barWidth, barY + barHeight, -13946043);
        // Fill is energy / max × 136 px, rounded and capped at 136; 16,000,000 of 32,000,000 gives
        // 68 px. If max is 0 or less the bar stays empty.
        int fillWidth = maxEnergy > 0 ? (int) Math.min(barWidth - 2, Math.round((double) energy / (double) maxEnergy * (barWidth - 2))) : 0;
        if (fillWidth > 0) g.m_280509_(barX + 1, barY + 1, barX + 1 + fillWidth, barY + barHeight - 1, -2775215);
        String energyText = MachineUi.energy(energy) + " / " + MachineUi.energy(maxEnergy);
        // Centred over the middle of the 138 px bar.
        g.m_280137_(this.f_96547_, energyText, barX + barWidth / 2, barY + 2, 0xFFFFFFFF);

        // Collector status row — reflects the collector upgrade only.
        boolean upgraded = this.f_97732_.hasCollectorUpgrade();
        Component statusText = Component.m_237115_(upgraded
            ? "gui.chaosmod.orbital_deflector.collector_active"
            : "gui.chaosmod.orbital_deflector.collector_inactive");
        g.m_280614_(this.f_96547_, statusText, x + 8, y + 33, upgraded ? -10947109 : -2056128, false);

        // Collector-upgrade slot.
        MachineUi.slot(g, x + 151, y + 19);

        // Chunk-area row — square chunk box around the deflector and its per-tick cost.
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.chaosmod.chunk_area"), x + 8, y + 49, -6576971, false);
        int r = this.f_97732_.getChunkRange();
        // Centred at x+80, between the minus button (48..62) and the plus button (96..110).
        g.m_280137_(this.f_96547_, r + "x" + r, x + 80, y + 49, 0xFFFFFFFF);
        String costStr = MachineUi.energy(this.f_97732_.getChunkCost()) + "/t";
        // Drawn to the right of the plus button at x+114.
        g.m_280056_(this.f_96547_, costStr, x + 114, y + 49, -6576971, false);

        // Salvage header at y+65 and its slots.
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.chaosmod.orbital_deflector.salvage"), x + 8, y + 65, -2761495, false);
        // Same positions as the salvage slots in the menu, so the items sit on these squares.
        for (int i = 0; i < 3; ++i) for (int j = 0; j < 9; ++j) MachineUi.slot(g, x + 8 + j * 18, y + 77 + i * 18);

        // Player inventory.
        g.m_280614_(this.f_96547_, this.f_169604_, x + 8, y + 132, -2761495, false);
        for (int i = 0; i < 3; ++i) for (int j = 0; j < 9; ++j) MachineUi.slot(g, x + 8 + j * 18, y + 144 + i * 18);
        for (int j = 0; j < 9; ++j) MachineUi.slot(g, x + 8 + j * 18, y + 202);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        // Background first, then the widgets and slots, then the hovered item's tooltip; the
        // custom tooltips below come last.
        this.m_280273_(g);
        super.m_88315_(g, mx, my, partialTick);
        this.m_280072_(g, mx, my);

        // Hit box matches the energy bar: x 8..146, y 19..30.
        if (mx >= this.f_97735_ + 8 && mx < this.f_97735_ + 146 && my >= this.f_97736_ + 19 && my < this.f_97736_ + 30) {
            long energy = this.f_97732_.getEnergyStored();
            long maxEnergy = this.f_97732_.getMaxEnergyStored();
            g.m_280557_(this.f_96547_, Component.m_237110_("tooltip.chaosmod.energy_bar", MachineUi.energy(energy), MachineUi.energy(maxEnergy)), mx, my);
        }
        // Covers the collector status text row drawn at y+33.
        if (mx >= this.f_97735_ + 8 && mx < this.f_97735_ + 146 && my >= this.f_97736_ + 32 && my < this.f_97736_ + 43) {
            boolean upgraded = this.f_97732_.hasCollectorUpgrade();
            g.m_280557_(this.f_96547_, Component.m_237115_(upgraded
                ? "gui.chaosmod.orbital_deflector.status_active_help"
                : "gui.chaosmod.orbital_deflector.status_inactive_help"), mx, my);
        }
        // Spans the whole chunk row, including both range buttons.
        if (mx >= this.f_97735_ + 8 && mx < this.f_97735_ + 168 && my >= this.f_97736_ + 45 && my < this.f_97736_ + 61) {
            int r = this.f_97732_.getChunkRange();
            g.m_280557_(this.f_96547_, Component.m_237110_("gui.chaosmod.orbital_deflector.chunk_tooltip", r, r), mx, my);
        }
        // Collector-upgrade slot tooltip (Deflector's only upgrade slot, empty state).
        if (mx >= this.f_97735_ + 151 && mx < this.f_97735_ + 169
            && my >= this.f_97736_ + 19 && my < this.f_97736_ + 37) {
            // Shown only while the slot is empty, so it does not clash with the item tooltip drawn
            // for a filled slot.
            if (this.f_97732_.m_38853_(OrbitalDeflectorMenu.UPGRADE_SLOT_INDEX).m_7993_().m_41619_()) {
                g.m_280557_(this.f_96547_, Component.m_237115_("gui.chaosmod.orbital_deflector.upgrade_slot_help"), mx, my);
            }
        }
    }
}
