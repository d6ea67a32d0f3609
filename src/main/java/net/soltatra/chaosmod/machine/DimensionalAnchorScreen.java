/*
 * Client screen for a dimensional anchor, drawn from a CompoundTag snapshot. The range and refresh
 * buttons send MachinePanelPacket messages to the server, and refresh runs on every 20th tick.
 * update swaps in a newer snapshot when its Root matches. The buttons capture currentRange when
 * they are created in m_7856_, so after each update or visualizer toggle m_232761_ is called.
 * Rendering reads energy, cost, status and area from the current snapshot, and falls back to
 * defaults when a key is missing.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.client.RangeVisualizer;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.screen.MachineUi;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class DimensionalAnchorScreen extends Screen {
    /**
     * Not final, because update replaces it. It must contain a Root long, since the position and
     * the update filter are both read from it.
     */
    private CompoundTag data;
    /**
     * Counts calls to m_86600_ and sets the pace of refresh requests.
     */
    private int ticks;

    /**
     * Top-left corner of the panel, recomputed in m_7856_ to centre the 220 by 160 box.
     */
    private int x, y;
    private final int widthBox = 220;
    private final int heightBox = 160;

    public DimensionalAnchorScreen(CompoundTag data) {
        super(Component.m_237115_("block.chaosmod.dimensional_anchor"));
        this.data = data;
    }

    public void update(CompoundTag next) {
        // Ignores snapshots for a different anchor, compared by the Root long.
        if (data.m_128454_("Root") != next.m_128454_("Root")) return;
        data = next;
        this.m_232761_();
    }

    private BlockPos pos() { return BlockPos.m_122022_(data.m_128454_("Root")); }

    private void sendRange(int newRange) {
        BlockPos p = pos();
        // Code 7 carries the new range. The local visualizer is updated right away instead of
        // waiting for the next snapshot.
        ModMessages.sendToServer(new MachinePanelPacket(p, p, 7, newRange));
        RangeVisualizer.updateAnchorRange(p, newRange);
    }

    private void refresh() {
        BlockPos p = pos();
        // Code -2 with a value of 0 is sent periodically, so the server can supply a fresh
        // snapshot.
        ModMessages.sendToServer(new MachinePanelPacket(p, p, -2, 0));
    }

    @Override
    protected void m_7856_() {
        // Centring example: a width of 480 gives x = (480 - 220) / 2 = 130.
        this.x = (this.f_96543_ - widthBox) / 2;
        this.y = (this.f_96544_ - heightBox) / 2;

        // Defaults to 3 when Range is absent. The buttons only send values between 3 and 10: at 3
        // the minus button does nothing, and at 10 the plus button does nothing.
        int currentRange = data.m_128441_("Range") ? data.m_128451_("Range") : 3;
        BlockPos p = pos();

        this.m_142416_(Button.m_253074_(Component.m_237113_("-"), button -> {
            if (currentRange > 3) {
                sendRange(currentRange - 1);
            }
        }).m_252987_(this.x + 14, this.y + 80, 22, 20)
          .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.chaosmod.dimensional_anchor.decrease_range")))
          .m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> {
            if (currentRange < 10) {
                sendRange(currentRange + 1);
            }
        }).m_252987_(this.x + 184, this.y + 80, 22, 20)
          .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.chaosmod.dimensional_anchor.increase_range")))
          .m_253136_());

        // Toggle for the range visualizer
        boolean showing = RangeVisualizer.isAnchorVisible(p);
        // The label is chosen from the visibility at build time. The click handler toggles and
        // then calls m_232761_, so the label flips to match.
        Component rangeBtnText = Component.m_237115_(showing ? "gui.chaosmod.range.hide" : "gui.chaosmod.range.show");
        this.m_142416_(Button.m_253074_(rangeBtnText, button -> {
            RangeVisualizer.toggleAnchor(p, currentRange);
            this.m_232761_();
        }).m_252987_(this.x + 14, this.y + 118, 192, 22)
          .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.chaosmod.range.anchor_tooltip")))
          .m_253136_());
    }

    @Override
    public void m_86600_() {
        // Pre-increment makes the first request go out on tick 20 and then every 20 ticks after
        // that.
        if (++ticks % 20 == 0) refresh();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        // Three filled rectangles, each inset 2 pixels, form the border and the inner panel.
        g.m_280509_(x, y, x + widthBox, y + heightBox, 0xFF141923);
        g.m_280509_(x + 2, y + 2, x + widthBox - 2, y + heightBox - 2, 0xFF242C3D);
        g.m_280509_(x + 4, y + 4, x + widthBox - 4, y + heightBox - 4, 0xFF1B2230);

        g.m_280614_(this.f_96547_, this.f_96539_, x + 14, y + 10, 0xFF83E4DC, false);

        long energy = data.m_128441_("Energy") ? data.m_128454_("Energy") : 0;
        long maxEnergy = data.m_128441_("MaxEnergy") ? data.m_128454_("MaxEnergy") : 256000000L;
        long cost = data.m_128441_("Cost") ? data.m_128454_("Cost") : 0;

        int barX = x + 14;
        int barY = y + 24;
        int barW = widthBox - 28;
        int barH = 12;

        g.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF2B3345);
        // The inner bar width is barW - 2 = 190. For example, 64000000 out of 256000000 gives 0.25
        // * 190 = 47.5, which rounds to 48. The width is capped at 190 when energy exceeds the
        // maximum, and a maximum of 0 or less skips the division.
        int fillW = maxEnergy > 0 ? (int)Math.min(barW - 2, Math.round((double) energy / maxEnergy * (barW - 2))) : 0;
        if (fillW > 0) {
            g.m_280509_(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, 0xFF58F5DB);
        }

        String energyText = MachineUi.energy(energy) + " / " + MachineUi.energy(maxEnergy);
        g.m_280137_(this.f_96547_, energyText, barX + barW / 2, barY + 2, 0xFFFFFFFF);

        // The status is active only when the stored energy covers a positive cost, so a missing or
        // zero cost shows inactive.
        boolean active = energy >= cost && cost > 0;
        Component costComp = Component.m_237110_("gui.chaosmod.cost_label", MachineUi.energy(cost) + "/t");
        g.m_280614_(this.f_96547_, costComp, x + 14, y + 41, 0xFF9BA4B5, false);

        Component status = Component.m_237115_(active
                ? "gui.chaosmod.dimensional_anchor.status_active"
                : "gui.chaosmod.dimensional_anchor.status_inactive");
        g.m_280614_(this.f_96547_, status, x + 14, y + 53, active ? 0xFF58F5DB : 0xFFE04040, false);

        g.m_280614_(this.f_96547_, Component.m_237115_("gui.chaosmod.dimensional_anchor.area_label"), x + 14, y + 68, 0xFF9BA4B5, false);

        // Read again from data on every frame rather than kept from m_7856_, so the area text
        // follows the newest snapshot. For example, range 5 shows "5x5 (25 Chunks)".
        int currentRange = data.m_128441_("Range") ? data.m_128451_("Range") : 3;
        String areaStr = currentRange + "x" + currentRange + " (" + (currentRange * currentRange) + " Chunks)";
        g.m_280137_(this.f_96547_, areaStr, x + 110, y + 86, 0xFFFFFFFF);

        // Called after the panel is drawn, so the buttons appear over it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
