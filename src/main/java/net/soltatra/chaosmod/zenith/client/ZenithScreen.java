/*
 * Draws the client panel for a ZenithMenu, reading every shown value from the menu's state
 * CompoundTag and sending button clicks back as numeric action ids. Setup places six buttons
 * relative to the panel origin, and a periodic override re-derives which of them are active from
 * the same tag. The background pass draws frames, three clamped progress bars, telemetry lines and
 * slot borders, with fitText shrinking any label wider than its slot. The render pass then adds
 * hover tooltips built from those tag keys. Absent keys fall back to power 100, state OFFLINE and
 * diagnostic validating.
 */
package net.soltatra.chaosmod.zenith.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.zenith.ZenithMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class ZenithScreen extends AbstractContainerScreen<ZenithMenu> {
    /**
     * Colours are ARGB with a full 0xFF alpha byte.
     */
    private static final int BG_DARK = 0xFF0E151D;
    private static final int BG_PANEL = 0xFF16212E;
    private static final int BORDER = 0xFF344B63;
    private static final int ACCENT_GOLD = 0xFFF2C14E;
    private static final int ACCENT_CYAN = 0xFF45D9E8;
    private static final int TEXT = 0xFFE8F0F8;
    private static final int MUTED = 0xFF9EB1C4;
    private static final int GOOD = 0xFF6EE7B7;
    private static final int WARN = 0xFFF59E0B;

    /**
     * Null until the setup override runs, which is why updateButtons checks each one.
     */
    private Button startBtn;
    private Button stopBtn;
    private Button minus10Btn;
    private Button minus5Btn;
    private Button plus5Btn;
    private Button plus10Btn;

    public ZenithScreen(ZenithMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel is 340 by 236; the 90,144 pair is where m_280003_ draws its second label,
        // inside the box drawn at x+86..x+254, y+142..y+232.
        this.f_97726_ = 340;
        this.f_97727_ = 236;
        this.f_97730_ = 90;
        this.f_97731_ = 144;
    }

    /**
     * Builds a translatable component whose key gets the fixed prefix, so text("start") uses key
     * gui.chaosmod.zenith_accelerator.start.
     */
    private Component text(String key, Object... args) {
        return Component.m_237110_("gui.chaosmod.zenith_accelerator." + key, args);
    }

    /**
     * Does nothing when the client or its controller field is null; otherwise passes a field of
     * the menu together with the action number.
     */
    private void sendAction(int action) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, action);
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The origin is read after the super call, and every button is placed relative to it in
        // one row at y+124, spanning x+12 to x+218 inside the left panel.
        int x = this.f_97735_;
        int y = this.f_97736_;

        // Button ids sent to the menu: 0 start, 1 stop, 2..5 power adjustments
        startBtn = this.m_142416_(Button.m_253074_(text("start"), b -> sendAction(0))
                .m_252987_(x + 12, y + 124, 48, 18).m_253136_());
        stopBtn = this.m_142416_(Button.m_253074_(text("stop"), b -> sendAction(1))
                .m_252987_(x + 62, y + 124, 48, 18).m_253136_());

        minus10Btn = this.m_142416_(Button.m_253074_(Component.m_237113_("-10%"), b -> sendAction(2))
                .m_252987_(x + 114, y + 124, 26, 18).m_253136_());
        minus5Btn = this.m_142416_(Button.m_253074_(Component.m_237113_("-5%"), b -> sendAction(3))
                .m_252987_(x + 141, y + 124, 24, 18).m_253136_());
        plus5Btn = this.m_142416_(Button.m_253074_(Component.m_237113_("+5%"), b -> sendAction(4))
                .m_252987_(x + 166, y + 124, 24, 18).m_253136_());
        plus10Btn = this.m_142416_(Button.m_253074_(Component.m_237113_("+10%"), b -> sendAction(5))
                .m_252987_(x + 191, y + 124, 27, 18).m_253136_());

        // Sets the initial active states at once, so buttons do not look usable before the first
        // refresh.
        updateButtons();
    }

    /**
     * Start needs a valid and not enabled state, stop needs enabled; at power 10 or lower both
     * minus buttons are off, and at 100 or more both plus buttons are off.
     */
    private void updateButtons() {
        CompoundTag s = this.f_97732_.state;
        boolean valid = s.m_128471_("Valid");
        boolean enabled = s.m_128471_("Enabled");
        int power = s.m_128441_("PowerPercent") ? s.m_128451_("PowerPercent") : 100;

        if (startBtn != null) startBtn.f_93623_ = valid && !enabled;
        if (stopBtn != null) stopBtn.f_93623_ = enabled;
        if (minus10Btn != null) minus10Btn.f_93623_ = power > 10;
        if (minus5Btn != null) minus5Btn.f_93623_ = power > 10;
        if (plus5Btn != null) plus5Btn.f_93623_ = power < 100;
        if (plus10Btn != null) plus10Btn.f_93623_ = power < 100;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Re-running the check here keeps the buttons in step as new state arrives.
        updateButtons();
    }

    /**
     * Scale is min(1, maxWidth / textWidth), so text 150 px wide in a 120 px slot draws at 0.8,
     * while narrower text keeps full size; the width floor of 1 avoids dividing by zero for empty
     * text.
     */
    private void fitText(GuiGraphics g, Component comp, int relX, int relY, int maxWidth, int color) {
        int w = Math.max(1, this.f_96547_.m_92852_(comp));
        float scale = Math.min(1.0F, maxWidth / (float) w);
        // The translate and scale are pushed and popped, so they do not affect later drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(this.f_97735_ + relX, this.f_97736_ + relY, 0);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280614_(this.f_96547_, comp, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private void drawBar(GuiGraphics g, int relX, int relY, int width, int height, double ratio, int color, Component label) {
        // NaN or infinite ratios count as 0, and the rest are clamped to [0, 1], so callers may
        // pass unchecked quotients.
        double clamped = Double.isFinite(ratio) ? Math.max(0.0D, Math.min(1.0D, ratio)) : 0.0D;
        int bx = this.f_97735_ + relX;
        int by = this.f_97736_ + relY;
        g.m_280509_(bx - 1, by - 1, bx + width + 1, by + height + 1, BORDER);
        g.m_280509_(bx, by, bx + width, by + height, 0xFF0A1017);
        // Fill spans the inner width minus 2, so a 206 px bar at ratio 0.5 fills 102 px.
        int fillW = (int) Math.round((width - 2) * clamped);
        if (fillW > 0) {
            // The gradient ends at the same colour with each channel's high bit cleared, giving a
            // darker tail.
            g.m_280024_(bx + 1, by + 1, bx + 1 + fillW, by + height - 1, color, color & 0xFF7F7F7F | 0xFF000000);
        }
        // Label is centred vertically: a 13 px bar puts it (13 - 8) / 2 = 2 px down.
        fitText(g, label, relX + 4, relY + (height - 8) / 2, width - 8, TEXT);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CompoundTag s = this.f_97732_.state;
        int x = this.f_97735_;
        int y = this.f_97736_;
        
        g.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, BG_DARK);
        g.m_280637_(x, y, this.f_97726_, this.f_97727_, BORDER);
        g.m_280509_(x + 2, y + 2, x + this.f_97726_ - 2, y + 20, 0xFF141E2B);
        g.m_280509_(x + 6, y + 20, x + this.f_97726_ - 6, y + 21, ACCENT_GOLD);

        g.m_280509_(x + 8, y + 24, x + 222, y + 144, BG_PANEL);
        g.m_280637_(x + 8, y + 24, 214, 120, BORDER);
        
        g.m_280509_(x + 226, y + 24, x + 332, y + 144, BG_PANEL);
        g.m_280637_(x + 226, y + 24, 106, 120, BORDER);
        
        g.m_280509_(x + 90 - 4, y + 154 - 12, x + 90 + 164, y + 232, 0xFF121B26);
        g.m_280637_(x + 90 - 4, y + 154 - 12, 168, 90, BORDER);

        boolean valid = s.m_128471_("Valid");
        // The state string both picks the translation key, lowercased, and decides below whether
        // the phase bar is shown.
        String stateStr = s.m_128461_("State").isEmpty() ? "OFFLINE" : s.m_128461_("State");
        String diag = s.m_128461_("Diagnostic").isEmpty() ? "validating" : s.m_128461_("Diagnostic");
        int power = s.m_128441_("PowerPercent") ? s.m_128451_("PowerPercent") : 100;

        fitText(g, text("state." + stateStr.toLowerCase(java.util.Locale.ROOT)), 12, 28, 120, valid ? GOOD : WARN);
        fitText(g, text("power_level", power), 140, 28, 78, ACCENT_GOLD);

        long energy = s.m_128454_("Energy");
        // The floor of 1 prevents division by zero; a ratio above 1 is clamped by drawBar.
        long maxEnergy = Math.max(1L, s.m_128454_("MaxEnergy"));
        drawBar(g, 12, 40, 206, 13, (double) energy / (double) maxEnergy, 0xFF2E95D3,
                text("bar.energy", BigEnergyMath.formatEnergy(energy), BigEnergyMath.formatEnergy(maxEnergy)));

        long fuelRes = s.m_128454_("FuelReserveUnits");
        long fuelMax = Math.max(1L, s.m_128454_("FuelUnitsPerBar"));
        // Capped here as well, so the percentage text tops out at 100.0%, e.g. 150 of 100 units
        // reads 100.0%.
        double fuelRatio = Math.min(1.0D, (double) fuelRes / (double) fuelMax);
        drawBar(g, 12, 56, 206, 13, fuelRatio, 0xFFD99B26,
                text("bar.fuel_reserve", String.format(Locale.ROOT, "%.1f%%", fuelRatio * 100.0D)));

        int phaseTicks = s.m_128451_("PhaseTicks");
        int phaseDur = s.m_128451_("PhaseDuration");
        long condProg = s.m_128454_("CondensateProgressUnits");
        long condCost = Math.max(1L, s.m_128454_("CondensateCostUnits"));
        
        // A positive phase duration outside GENERATING shows phase progress as a whole percent,
        // e.g. 30 of 120 ticks gives 25; otherwise the condensate bar takes the same row.
        if (phaseDur > 0 && !"GENERATING".equals(stateStr)) {
            drawBar(g, 12, 72, 206, 13, (double) phaseTicks / (double) phaseDur, ACCENT_CYAN,
                    text("bar.phase", stateStr, (phaseTicks * 100) / Math.max(1, phaseDur)));
        } else {
            // For example, 50 of 200 units gives 25.0%.
            double condRatio = (double) condProg / (double) condCost;
            drawBar(g, 12, 72, 206, 13, condRatio, 0xFF9F5CE0,
                    text("bar.condensate", String.format(Locale.ROOT, "%.1f%%", condRatio * 100.0D)));
        }

        long grossFE = s.m_128454_("GrossFE");
        long maintFE = s.m_128454_("MaintenanceFE");
        long netFE = s.m_128454_("NetFE");
        long exportedFE = s.m_128454_("ExportedFE");

        fitText(g, text("telemetry.net_rate", BigEnergyMath.formatEnergy(netFE) + "/t"), 12, 89, 102, GOOD);
        fitText(g, text("telemetry.export_rate", BigEnergyMath.formatEnergy(exportedFE) + "/t"), 116, 89, 102, ACCENT_CYAN);
        fitText(g, text("telemetry.gross_maint", BigEnergyMath.formatEnergy(grossFE), BigEnergyMath.formatEnergy(maintFE)), 12, 100, 206, MUTED);

        // Unlike the state key, the diagnostic string is used without lowercasing.
        fitText(g, text("diagnostic." + diag), 12, 111, 206, valid ? TEXT : WARN);

        fitText(g, text("panel.fuel_chamber"), 232, 28, 94, ACCENT_GOLD);
        
        fitText(g, text("slot.fuel"), 234, 52, 40, MUTED);
        fitText(g, text("slot.condensate"), 282, 52, 48, MUTED);
        
        // A 24 by 2 gold strip between the two slot labels, overdrawn in cyan by condensate
        // progress capped at 24 px, so half progress covers 12 px.
        g.m_280509_(x + 264, y + 71, x + 288, y + 73, ACCENT_GOLD);
        int condFillW = (int) Math.round(24.0D * Math.min(1.0D, (double) condProg / (double) condCost));
        if (condFillW > 0) {
            g.m_280509_(x + 264, y + 71, x + 264 + condFillW, y + 73, ACCENT_CYAN);
        }

        int beams = s.m_128451_("ActiveBeams");
        int ports = s.m_128451_("ActivePorts");
        // Beams show green only at exactly 4, ports at 4 or more.
        fitText(g, text("telemetry.beams", beams, 4), 232, 90, 94, beams == 4 ? GOOD : WARN);
        fitText(g, text("telemetry.ports", ports, 4), 232, 102, 94, ports >= 4 ? GOOD : WARN);
        fitText(g, text("telemetry.condensate_total", s.m_128454_("TotalCondensateProduced")), 232, 114, 94, TEXT);
        fitText(g, Component.m_237113_("49 x 5 x 49"), 232, 128, 94, MUTED);

        // Each slot gets an 18 px border around a dark 16 px well: gold when f_40219_ is 0, cyan
        // when 1, grey otherwise.
        for (Slot slot : this.f_97732_.f_38839_) {
            int sx = x + slot.f_40220_;
            int sy = y + slot.f_40221_;
            int borderColor = slot.f_40219_ == 0 ? ACCENT_GOLD : slot.f_40219_ == 1 ? ACCENT_CYAN : 0xFF475B70;
            g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, borderColor);
            g.m_280509_(sx, sy, sx + 16, sy + 16, 0xFF0C131C);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Title at 10,6 in gold; the second label uses the position set in the constructor.
        g.m_280614_(this.f_96547_, this.f_96539_, 10, 6, ACCENT_GOLD, false);
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, MUTED, false);
    }

    private List<Component> getCustomTooltips(int mouseX, int mouseY) {
        int relX = mouseX - this.f_97735_;
        int relY = mouseY - this.f_97736_;
        CompoundTag s = this.f_97732_.state;
        List<Component> list = new ArrayList<>();

        // Regions are relative to the origin with inclusive edges: the status row or the
        // diagnostic rows show validation details, and the energy and fuel bars (y 40..53 and
        // 56..69) show exact figures.
        if ((relX >= 12 && relX <= 218 && relY >= 26 && relY <= 38) || (relX >= 12 && relX <= 218 && relY >= 106 && relY <= 122)) {
            String diag = s.m_128461_("Diagnostic").isEmpty() ? "validating" : s.m_128461_("Diagnostic");
            list.add(text("diagnostic." + diag));
            if (s.m_128441_("ProblemPos")) {
                // ProblemPos is stored as one long and unpacked into x, y and z; expected and
                // found blocks are listed only when their strings are non-empty.
                BlockPos p = BlockPos.m_122022_(s.m_128454_("ProblemPos"));
                list.add(text("tooltip.problem_pos", p.m_123341_(), p.m_123342_(), p.m_123343_()));
                if (!s.m_128461_("ExpectedBlock").isEmpty()) list.add(text("tooltip.expected", Component.m_237115_(s.m_128461_("ExpectedBlock"))));
                if (!s.m_128461_("FoundBlock").isEmpty()) list.add(text("tooltip.found", Component.m_237115_(s.m_128461_("FoundBlock"))));
            }
            // Validation time is added whenever this region is hovered, even without a problem
            // position.
            list.add(text("tooltip.validation_time", s.m_128454_("ValidationMicros")));
        } else if (relX >= 12 && relX <= 218 && relY >= 40 && relY <= 53) {
            list.add(text("tooltip.energy_exact", BigEnergyMath.formatEnergyExact(s.m_128454_("Energy")), BigEnergyMath.formatEnergyExact(s.m_128454_("MaxEnergy"))));
        } else if (relX >= 12 && relX <= 218 && relY >= 56 && relY <= 69) {
            list.add(text("tooltip.fuel_units", String.format(Locale.ROOT, "%,d", s.m_128454_("FuelReserveUnits")), String.format(Locale.ROOT, "%,d", s.m_128454_("FuelUnitsPerBar"))));
            list.add(text("tooltip.fuel_burn_rate", s.m_128451_("FuelUnitsPerTick")));
        }
        
        // Empty when the pointer is outside every region, so render skips drawing it.
        return list;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background first, then the inherited render, then standard tooltips; the custom list is
        // drawn last, on top of everything.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
        List<Component> extra = this.getCustomTooltips(mouseX, mouseY);
        if (!extra.isEmpty()) {
            g.m_280666_(this.f_96547_, extra, mouseX, mouseY);
        }
    }
}
