/*
 * Draws a three-tab container screen for an energy matrix: an energy overview with a fill bar and
 * flow rates, a per-tier table of cells and coils, and a configuration tab with buttons. Every
 * frame the data comes from view(), a CompoundTag taken from the menu's block entity, or an empty
 * tag when there is none. Missing keys therefore fall back to zero, false or the explicit defaults
 * coded here. Tab buttons call selectTab, which sets which tab is drawn and whether the seven
 * configuration buttons are visible. Those seven buttons send fixed action numbers through
 * sendAction.
 */
package net.soltatra.chaosmod.matrix;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Hit boxes in renderMatrixTooltips repeat the pixel offsets used by the render methods (x + 16, y
 * + 52 and the row spacing), so a layout change must be made in both places.
 */
public class MatrixScreen extends AbstractContainerScreen<MatrixMenu> {
    /**
     * These are the ids sendAction passes with the menu's container id, one per configuration
     * button, so changing a value changes what that button sends.
     */
    public static final int ACTION_TOGGLE_ENABLED = 0;
    public static final int ACTION_CYCLE_MODE = 1;
    public static final int ACTION_CYCLE_REDSTONE = 2;
    public static final int ACTION_PRIORITY_DOWN = 3;
    public static final int ACTION_PRIORITY_UP = 4;
    public static final int ACTION_RESERVE_DOWN = 5;
    public static final int ACTION_RESERVE_UP = 6;

    private static final int TAB_ENERGY = 0;
    private static final int TAB_COMPONENTS = 1;
    private static final int TAB_CONFIG = 2;

    /**
     * Kept across rebuilds of the buttons, because m_7856_ ends by reapplying it through
     * selectTab.
     */
    private int activeTab = TAB_ENERGY;

    private Button tabEnergyBtn;
    private Button tabComponentsBtn;
    private Button tabConfigBtn;

    /**
     * Holds the seven configuration buttons so selectTab can set their visibility together; the
     * tab buttons are not in it.
     */
    private final List<Button> configButtons = new ArrayList<>();
    private Button toggleEnabledBtn;
    private Button modeBtn;
    private Button redstoneBtn;
    private Button priorityMinusBtn;
    private Button priorityPlusBtn;
    private Button reserveMinusBtn;
    private Button reservePlusBtn;

    public MatrixScreen(MatrixMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Panel size of 310 by 224; the background, border and content box in m_7286_ are all
        // measured from these two fields.
        this.f_97726_ = 310;
        this.f_97727_ = 224;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Clearing first means a repeated run keeps only the newly created buttons in the list
        // rather than piling up old ones.
        this.configButtons.clear();

        int tabY = this.f_97736_ + 24;
        this.tabEnergyBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Energy Overview"), b -> this.selectTab(TAB_ENERGY))
                .m_252987_(this.f_97735_ + 12, tabY, 92, 18).m_253136_());
        this.tabComponentsBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Components"), b -> this.selectTab(TAB_COMPONENTS))
                .m_252987_(this.f_97735_ + 108, tabY, 92, 18).m_253136_());
        this.tabConfigBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Configuration"), b -> this.selectTab(TAB_CONFIG))
                .m_252987_(this.f_97735_ + 204, tabY, 94, 18).m_253136_());

        // cfgX is the same left edge (left + 22) that renderConfigurationTab uses for its boxes,
        // so the buttons line up with the panels drawn behind them.
        int cfgX = this.f_97735_ + 22;
        this.toggleEnabledBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("State"), b -> this.sendAction(ACTION_TOGGLE_ENABLED))
                .m_252987_(cfgX, this.f_97736_ + 58, 128, 20).m_253136_());
        this.redstoneBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Redstone"), b -> this.sendAction(ACTION_CYCLE_REDSTONE))
                .m_252987_(cfgX + 138, this.f_97736_ + 58, 128, 20).m_253136_());
        this.modeBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Operating Mode"), b -> this.sendAction(ACTION_CYCLE_MODE))
                .m_252987_(cfgX, this.f_97736_ + 84, 266, 20).m_253136_());
        
        // The priority and reserve pairs sit at left + 196 and left + 242, inside the right end of
        // the 266-wide boxes drawn at top + 112 and top + 144; the box text is limited to boxW -
        // 104 so it ends before these buttons.
        this.priorityMinusBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("-5%"), b -> this.sendAction(ACTION_PRIORITY_DOWN))
                .m_252987_(this.f_97735_ + 196, this.f_97736_ + 116, 42, 18).m_253136_());
        this.priorityPlusBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("+5%"), b -> this.sendAction(ACTION_PRIORITY_UP))
                .m_252987_(this.f_97735_ + 242, this.f_97736_ + 116, 42, 18).m_253136_());
        
        this.reserveMinusBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("-5%"), b -> this.sendAction(ACTION_RESERVE_DOWN))
                .m_252987_(this.f_97735_ + 196, this.f_97736_ + 148, 42, 18).m_253136_());
        this.reservePlusBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("+5%"), b -> this.sendAction(ACTION_RESERVE_UP))
                .m_252987_(this.f_97735_ + 242, this.f_97736_ + 148, 42, 18).m_253136_());

        this.configButtons.add(this.toggleEnabledBtn);
        this.configButtons.add(this.redstoneBtn);
        this.configButtons.add(this.modeBtn);
        this.configButtons.add(this.priorityMinusBtn);
        this.configButtons.add(this.priorityPlusBtn);
        this.configButtons.add(this.reserveMinusBtn);
        this.configButtons.add(this.reservePlusBtn);

        // Must come after every button is created, since selectTab writes to all three tab buttons
        // and every entry in configButtons.
        this.selectTab(this.activeTab);
    }

    /**
     * The per-button flag is false only for the chosen tab's button and true for the other two.
     * The configuration buttons get their flag set to true only on the configuration tab.
     */
    private void selectTab(int tab) {
        this.activeTab = tab;
        this.tabEnergyBtn.f_93623_ = tab != TAB_ENERGY;
        this.tabComponentsBtn.f_93623_ = tab != TAB_COMPONENTS;
        this.tabConfigBtn.f_93623_ = tab != TAB_CONFIG;

        boolean showCfg = tab == TAB_CONFIG;
        for (Button btn : this.configButtons) {
            btn.f_93624_ = showCfg;
        }
    }

    /**
     * Does nothing if the client or its game-mode object is absent; otherwise it forwards the
     * action id together with the menu's container id.
     */
    private void sendAction(int action) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, action);
        }
    }

    /**
     * With no block entity the empty tag makes every later read return its default, for example
     * CoreTier 0, which the callers then raise to 2.
     */
    private CompoundTag view() {
        return this.f_97732_.blockEntity() != null ? this.f_97732_.blockEntity().clientView() : new CompoundTag();
    }

    // Draws text scaled down so that it fits within maxWidth.
    private void drawFitted(GuiGraphics g, String text, int x, int y, int maxWidth, int color, boolean shadow) {
        int w = Math.max(1, this.f_96547_.m_92895_(text));
        float scale = Math.min(1.0f, (float) maxWidth / (float) w);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_((float) x, (float) y, 0.0f);
        g.m_280168_().m_85841_(scale, scale, 1.0f);
        g.m_280056_(this.f_96547_, text, 0, 0, color, shadow);
        g.m_280168_().m_85849_();
    }

    /**
     * Same scaling as drawFitted, but the start point is shifted left by the scaled width so the
     * text ends at rightX. Example: width 140 with maxWidth 112 gives scale 0.8 and a drawn width
     * of 112, so drawing starts at rightX - 112.
     */
    private void drawFittedRight(GuiGraphics g, String text, int rightX, int y, int maxWidth, int color) {
        int w = Math.max(1, this.f_96547_.m_92895_(text));
        float scale = Math.min(1.0f, (float) maxWidth / (float) w);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(rightX - (w * scale), y, 0.0f);
        g.m_280168_().m_85841_(scale, scale, 1.0f);
        g.m_280056_(this.f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CompoundTag v = this.view();
        // Labels are refreshed from the current tag on every background pass, so the buttons
        // follow server-side changes without any extra messages.
        this.updateButtonLabels(v);

        int x = this.f_97735_;
        int y = this.f_97736_;
        g.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xF414161B);
        g.m_280637_(x, y, this.f_97726_, this.f_97727_, 0xFFB8973D);
        g.m_280637_(x + 2, y + 2, this.f_97726_ - 4, this.f_97727_ - 4, 0xFF332D20);
        
        g.m_280509_(x + 4, y + 4, x + this.f_97726_ - 4, y + 20, 0xFF1D2027);
        
        // Tiers below 2 are raised to 2, which is also the lowest tier the components table lists.
        int coreTier = Math.max(2, v.m_128451_("CoreTier"));
        g.m_280509_(x + 4, y + 20, x + this.f_97726_ - 4, y + 21, MatrixPart.tierColor(coreTier));

        g.m_280509_(x + 10, y + 46, x + this.f_97726_ - 10, y + this.f_97727_ - 10, 0xFF181A20);
        g.m_280637_(x + 10, y + 46, this.f_97726_ - 20, this.f_97727_ - 56, 0xFF4A3F24);

        if (this.activeTab == TAB_ENERGY) {
            this.renderEnergyOverview(g, v, x + 16, y + 52);
        } else if (this.activeTab == TAB_COMPONENTS) {
            this.renderComponentsOverview(g, v, x + 16, y + 52);
        } else {
            this.renderConfigurationTab(g, v, x + 16, y + 52);
        }
    }

    /**
     * The header shows status text, with dimensions only when Valid is set. Below it come a fill
     * bar and six metric rows spaced 18 pixels apart, plus an optional warning line at the bottom.
     */
    private void renderEnergyOverview(GuiGraphics g, CompoundTag v, int x, int y) {
        boolean valid = v.m_128471_("Valid");
        boolean operational = v.m_128471_("Operational");
        int coreTier = Math.max(2, v.m_128451_("CoreTier"));
        
        BigInteger stored = MatrixPart.readEnergy(v, "StoredEnergy");
        BigInteger cap = MatrixPart.readEnergy(v, "MaxCapacity");
        BigInteger maxTransfer = MatrixPart.readEnergy(v, "MaxTransfer");
        BigInteger inRate = MatrixPart.readEnergy(v, "InputRate");
        BigInteger outRate = MatrixPart.readEnergy(v, "OutputRate");
        BigInteger netRate = inRate.subtract(outRate);
        long estTicks = v.m_128454_("EstTicks");
        boolean overCap = v.m_128471_("OverCapacity");

        g.m_280509_(x, y, x + 278, y + 22, 0xFF20222A);
        g.m_280637_(x, y, 278, 22, 0xFF5C4E2B);
        // When the structure is not valid, the tag's Message string is shown instead and gets the
        // wider 266-pixel limit, because no dimension text shares the row.
        String statusText = valid ? (operational ? "ONLINE - " + MatrixPart.tierTitle(coreTier) + " Core" : "PAUSED - Standby") : v.m_128461_("Message");
        int statusColor = !valid ? 0xFFFF6B6B : (operational ? 0xFF66E89B : 0xFFFFD45A);
        this.drawFitted(g, statusText, x + 6, y + 7, valid ? 200 : 266, statusColor, false);
        
        if (valid) {
            String dim = v.m_128451_("Width") + "x" + v.m_128451_("Height") + "x" + v.m_128451_("Length");
            this.drawFittedRight(g, dim, x + 272, y + 7, 64, 0xFFD9C99A);
        }

        int barY = y + 28;
        g.m_280509_(x, barY, x + 278, barY + 26, 0xFF101216);
        g.m_280637_(x, barY, 278, 26, 0xFF6E5C30);
        double fillPct;
        // Multiplying by 10000 before the integer divide keeps two decimal places of percent while
        // staying in BigInteger, and truncates the rest. Example: stored 1 and cap 3 give 10000 /
        // 3 = 3333, so 0.3333, shown as 33.33%.
        if (cap.signum() > 0) {
            fillPct = stored.compareTo(cap) >= 0 ? 1.0D : stored.multiply(BigInteger.valueOf(10000L)).divide(cap).doubleValue() / 10000.0D;
        } else {
            // With zero or negative capacity the bar shows full if any energy is stored and empty
            // otherwise, which avoids dividing by zero.
            fillPct = stored.signum() > 0 ? 1.0D : 0.0D;
        }
        // 274 is the bar's inner width, 278 minus a 2-pixel inset on each side, so a full bar
        // exactly fills the frame.
        int fillW = (int) Math.round(274.0D * fillPct);
        if (fillW > 0) {
            int barColor = MatrixPart.tierColor(coreTier);
            // The gradient runs from the tier colour to the same RGB at alpha 0xAA, fading the
            // lower part of the bar.
            g.m_280024_(x + 2, barY + 2, x + 2 + fillW, barY + 24, barColor, (barColor & 0x00FFFFFF) | 0xAA000000);
        }
        String pctText = String.format(Locale.ROOT, "%.2f%%", fillPct * 100.0D);
        String energyLine = MatrixPart.formatEnergy(stored) + " / " + MatrixPart.formatEnergy(cap) + " (" + pctText + ")";
        this.drawFitted(g, energyLine, x + 8, barY + 9, 262, 0xFFFFFFFF, true);

        int cardY = barY + 32;
        this.drawMetricRow(g, x, cardY, 278, "Input Rate", "+" + MatrixPart.formatRate(inRate), 0xFF66E89B);
        this.drawMetricRow(g, x, cardY + 18, 278, "Output Rate", "-" + MatrixPart.formatRate(outRate), 0xFFFFB357);
        
        // A zero net rate gets a "+" prefix but the neutral colour, since only strictly positive
        // flow is shown in green.
        String netPrefix = netRate.signum() >= 0 ? "+" : "-";
        int netColor = netRate.signum() > 0 ? 0xFF66E89B : (netRate.signum() < 0 ? 0xFFFF7A7A : 0xFFD4CBB4);
        this.drawMetricRow(g, x, cardY + 36, 278, "Net Flow", netPrefix + MatrixPart.formatRate(netRate.abs()), netColor);

        // Both limit rows show the same MaxTransfer value; only the label and colour differ.
        this.drawMetricRow(g, x, cardY + 54, 278, "Input Limit (connected coils)", MatrixPart.formatRate(maxTransfer), 0xFFFFDF73);
        this.drawMetricRow(g, x, cardY + 72, 278, "Output Limit (connected coils)", MatrixPart.formatRate(maxTransfer), 0xFFEBC55B);
        
        String etaLabel = netRate.signum() > 0 ? "Est. Time to Full" : (netRate.signum() < 0 ? "Est. Time to Empty" : "Charge Projection");
        // Only the sign of the net rate is passed, because formatEta checks it only for zero.
        String etaValue = formatEta(estTicks, netRate.signum());
        this.drawMetricRow(g, x, cardY + 90, 278, etaLabel, etaValue, 0xFFF2ECE0);

        if (overCap) {
            this.drawFitted(g, "! Over-capacity lock active: add cells or drain excess FE.", x + 4, cardY + 106, 270, 0xFFFF6B6B, false);
        }
    }

    private void renderComponentsOverview(GuiGraphics g, CompoundTag v, int x, int y) {
        int coreTier = Math.max(2, v.m_128451_("CoreTier"));
        int activeCells = v.m_128451_("ActiveCells");
        int discCells = v.m_128451_("DisconnectedCells");
        int activeCoils = v.m_128451_("ActiveCoils");
        int discCoils = v.m_128451_("DisconnectedCoils");
        int conduits = v.m_128451_("Conduits");
        
        int inPorts = v.m_128451_("InputPorts");
        int outPorts = v.m_128451_("OutputPorts");
        int disPorts = v.m_128451_("DisabledPorts");

        g.m_280509_(x, y, x + 278, y + 20, 0xFF20222A);
        g.m_280637_(x, y, 278, 20, 0xFF5C4E2B);
        this.drawFitted(g, "Energy Core: " + MatrixPart.tierTitle(coreTier) + " Tier (Max Allowed)", x + 6, y + 6, 266, MatrixPart.tierColor(coreTier), false);

        int tableY = y + 25;
        g.m_280509_(x, tableY, x + 278, tableY + 14, 0xFF282620);
        g.m_280056_(this.f_96547_, "Tier", x + 6, tableY + 3, 0xFFD9C99A, false);
        g.m_280056_(this.f_96547_, "Cells (Cap)", x + 64, tableY + 3, 0xFFD9C99A, false);
        g.m_280056_(this.f_96547_, "Coils (Rate)", x + 174, tableY + 3, 0xFFD9C99A, false);

        // One row per tier from 2 to 6, each 16 pixels apart and 15 pixels tall. Even tiers get
        // the darker background. Tiers above the core tier are shaded grey in the name column.
        for (int t = 2; t <= 6; t++) {
            int rowY = tableY + 15 + (t - 2) * 16;
            int bg = t % 2 == 0 ? 0xFF1A1C22 : 0xFF20222A;
            g.m_280509_(x, rowY, x + 278, rowY + 15, bg);

            int cells = v.m_128451_("CellsT" + t);
            int dCells = v.m_128451_("DiscCellsT" + t);
            int coils = v.m_128451_("CoilsT" + t);
            int dCoils = v.m_128451_("DiscCoilsT" + t);

            BigInteger cap = MatrixPart.readEnergy(v, "CapT" + t);
            BigInteger rate = MatrixPart.readEnergy(v, "RateT" + t);

            int tColor = t <= coreTier ? MatrixPart.tierColor(t) : 0xFF6B6A65;
            this.drawFitted(g, MatrixPart.tierTitle(t), x + 6, rowY + 4, 54, tColor, false);

            // The disconnected count is added only when it is positive, for example "4 (+1 off) /
            // " followed by the formatted capacity.
            String cellText = cells + (dCells > 0 ? " (+" + dCells + " off)" : "") + " / " + MatrixPart.formatEnergy(cap);
            String coilText = coils + (dCoils > 0 ? " (+" + dCoils + " off)" : "") + " / " + MatrixPart.formatRate(rate);

            this.drawFitted(g, cellText, x + 64, rowY + 4, 104, cells > 0 ? 0xFFF2ECE0 : 0xFF7D7B72, false);
            this.drawFitted(g, coilText, x + 174, rowY + 4, 98, coils > 0 ? 0xFFF2ECE0 : 0xFF7D7B72, false);
        }

        // The last tier row starts at tableY + 79 and ends at tableY + 94, so the footer begins 5
        // pixels below the table.
        int footY = tableY + 99;
        g.m_280509_(x, footY, x + 278, footY + 34, 0xFF1D1F26);
        g.m_280637_(x, footY, 278, 34, 0xFF4A3F24);
        
        String line1 = "Active: " + activeCells + " Cells, " + activeCoils + " Coils | Conduits: " + conduits;
        String line2 = "Disconnected: " + (discCells + discCoils) + " (" + discCells + " Cells, " + discCoils + " Coils) | Ports: " + inPorts + " In / " + outPorts + " Out / " + disPorts + " Off";
        
        this.drawFitted(g, line1, x + 6, footY + 6, 266, 0xFF8BE8A8, false);
        this.drawFitted(g, line2, x + 6, footY + 20, 266, (discCells + discCoils) > 0 ? 0xFFFFB86C : 0xFFD9C99A, false);
    }

    private void renderConfigurationTab(GuiGraphics g, CompoundTag v, int x, int y) {
        // Missing keys fall back to 80% priority and 20% reserve, but only the displayed text uses
        // these defaults.
        int priorityPct = v.m_128441_("ChargingPriorityPct") ? v.m_128451_("ChargingPriorityPct") : 80;
        int reservePct = v.m_128441_("ReservePct") ? v.m_128451_("ReservePct") : 20;
        int mode = v.m_128451_("OperatingMode");

        int boxX = this.f_97735_ + 22;
        int boxW = this.f_97726_ - 44;

        int prioY = this.f_97736_ + 112;
        g.m_280509_(boxX, prioY, boxX + boxW, prioY + 26, 0xFF20222A);
        // The border turns gold for mode 1 and orange for mode 2, highlighting the box that
        // belongs to the active mode.
        g.m_280637_(boxX, prioY, boxW, 26, mode == 1 ? 0xFFEAD04D : 0xFF4A3F24);
        this.drawFitted(g, "Charging Priority Target: " + priorityPct + "%", boxX + 8, prioY + 9, boxW - 104, 0xFFF2ECE0, false);

        int resY = this.f_97736_ + 144;
        g.m_280509_(boxX, resY, boxX + boxW, resY + 26, 0xFF20222A);
        g.m_280637_(boxX, resY, boxW, 26, mode == 2 ? 0xFFFFB85C : 0xFF4A3F24);
        this.drawFitted(g, "Minimum Reserve Floor: " + reservePct + "%", boxX + 8, resY + 9, boxW - 104, 0xFFF2ECE0, false);

        int hintY = this.f_97736_ + 178;
        g.m_280509_(boxX, hintY, boxX + boxW, hintY + 22, 0xFF1D1F26);
        g.m_280637_(boxX, hintY, boxW, 22, 0xFF3E3520);
        String modeHint = switch (mode) {
            case 1 -> "Holds energy export until Matrix reaches " + priorityPct + "% charge.";
            case 2 -> "Protects " + reservePct + "% of capacity; exports only above reserve.";
            default -> "Standard bidirectional operation up to Coil & Port limits.";
        };
        this.drawFitted(g, modeHint, boxX + 6, hintY + 7, boxW - 12, 0xFFD9C99A, false);
    }

    /**
     * The label may use the width minus 128 pixels, and the value is right-aligned within a
     * 112-pixel limit, 6 pixels from the right edge, so the two do not overlap.
     */
    private void drawMetricRow(GuiGraphics g, int x, int y, int width, String label, String value, int valueColor) {
        g.m_280509_(x, y, x + width, y + 16, 0xFF1E2027);
        this.drawFitted(g, label, x + 6, y + 4, width - 128, 0xFFD4C598, false);
        this.drawFittedRight(g, value, x + width - 6, y + 4, 112, valueColor);
    }

    /**
     * Assumes 20 ticks per second. A negative tick count or a zero rate gives "Stable". Example:
     * 75000 ticks is 3750 s, which is 62 minutes, shown as "1h 2m"; seconds are dropped once hours
     * appear.
     */
    private static String formatEta(long ticks, long netRate) {
        if (netRate == 0 || ticks < 0) return "Stable";
        long seconds = ticks / 20L;
        if (seconds < 1) return "< 1s";
        if (seconds < 60) return seconds + "s";
        long minutes = seconds / 60L;
        if (minutes < 60) return minutes + "m " + (seconds % 60L) + "s";
        long hours = minutes / 60L;
        return hours + "h " + (minutes % 60L) + "m";
    }

    private void updateButtonLabels(CompoundTag v) {
        // A missing Enabled key counts as enabled; only an explicit false shows Disabled.
        boolean enabled = !v.m_128441_("Enabled") || v.m_128471_("Enabled");
        this.toggleEnabledBtn.m_93666_(Component.m_237113_(enabled ? "Matrix: Enabled" : "Matrix: Disabled"));
        
        // Redstone values other than 1 and 2, including a missing key, show as Ignored; the mode
        // label below follows the same default rule.
        int redstone = v.m_128451_("RedstoneMode");
        String rsLabel = switch (redstone) {
            case 1 -> "Redstone: High";
            case 2 -> "Redstone: Low";
            default -> "Redstone: Ignored";
        };
        this.redstoneBtn.m_93666_(Component.m_237113_(rsLabel));

        int mode = v.m_128451_("OperatingMode");
        String modeLabel = switch (mode) {
            case 1 -> "Mode: Charging Priority";
            case 2 -> "Mode: Reserve Protection";
            default -> "Mode: Normal Operation";
        };
        this.modeBtn.m_93666_(Component.m_237113_(modeLabel));
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Only the title is drawn in this label pass, at offset 10, 8, in pale gold without
        // shadow.
        g.m_280614_(this.f_96547_, this.f_96539_, 10, 8, 0xFFF6E0A0, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
        // The matrix tooltips are drawn after the inherited rendering and its tooltip call, so
        // they appear on top of the panel.
        this.renderMatrixTooltips(g, mouseX, mouseY);
    }

    private void renderMatrixTooltips(GuiGraphics g, int mouseX, int mouseY) {
        CompoundTag v = this.view();
        int x = this.f_97735_ + 16;
        int y = this.f_97736_ + 52;

        if (this.activeTab == TAB_ENERGY) {
            int barY = y + 28;
            // The hit box matches the fill bar's frame, 278 by 26 pixels starting 28 pixels below
            // the content origin; the tooltip shows exact values instead of the shortened ones in
            // the bar.
            if (mouseX >= x && mouseX < x + 278 && mouseY >= barY && mouseY < barY + 26) {
                BigInteger stored = MatrixPart.readEnergy(v, "StoredEnergy");
                BigInteger cap = MatrixPart.readEnergy(v, "MaxCapacity");
                g.m_280557_(this.f_96547_, Component.m_237113_(BigEnergyMath.formatEnergyExact(stored) + " / " + BigEnergyMath.formatEnergyExact(cap)), mouseX, mouseY);
            }
        } else if (this.activeTab == TAB_COMPONENTS) {
            int tableY = y + 25;
            for (int t = 2; t <= 6; t++) {
                int rowY = tableY + 15 + (t - 2) * 16;
                // Rows are matched by height first; within a row, the two column ranges match the
                // drawFitted limits of 104 pixels at x + 64 and 98 pixels at x + 174 (extended to
                // 278). The tier-name column and the gaps show no tooltip.
                if (mouseY >= rowY && mouseY < rowY + 15) {
                    BigInteger cap = MatrixPart.readEnergy(v, "CapT" + t);
                    BigInteger rate = MatrixPart.readEnergy(v, "RateT" + t);
                    if (mouseX >= x + 64 && mouseX < x + 168) {
                        g.m_280557_(this.f_96547_, Component.m_237113_("Cap: " + BigEnergyMath.formatEnergyExact(cap)), mouseX, mouseY);
                        // Returning after the first hit stops the loop, since at most one row can
                        // contain the cursor.
                        return;
                    }
                    if (mouseX >= x + 174 && mouseX < x + 278) {
                        g.m_280557_(this.f_96547_, Component.m_237113_("Rate: " + BigEnergyMath.formatEnergyExact(rate) + "/t"), mouseX, mouseY);
                        return;
                    }
                }
            }
        }
    }
}
