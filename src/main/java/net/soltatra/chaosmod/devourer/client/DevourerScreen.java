/*
 * Shows the machine's menu screen, drawing bars, telemetry, the target reality and structure
 * counts from the menu's synced state tag and sending numbered button actions back through the
 * game mode. Button enablement and labels are rebuilt from the same tag at the end of init and on
 * every container tick, so they follow server changes without the screen holding any state of its
 * own. The background pass draws panels and values, the label pass draws the title and inventory
 * label, and the render method adds hover tooltips for the status, buffer and potential rows after
 * the standard tooltip. Missing keys fall back to defaults such as OFFLINE, validating or "0 FE".
 */
package net.soltatra.chaosmod.devourer.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.devourer.DevourerMenu;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Chaos GUI for the Reality Devourer Machine.
 * <p>
 * Left panel: status bars, telemetry and controls.
 * Right panel: target reality and structure info.
 */
public final class DevourerScreen extends AbstractContainerScreen<DevourerMenu> {

    /**
     * Colours are ARGB with the alpha byte set to FF, fully opaque.
     */
    private static final int BG_DARK = 0xFF0A0812;
    private static final int BG_PANEL = 0xFF141022;
    private static final int BORDER = 0xFF4B2B6E;
    private static final int ACCENT_CRIMSON = 0xFFE63956;
    private static final int ACCENT_VIOLET = 0xFFA855F7;
    private static final int ACCENT_CYAN = 0xFF38BDF8;
    private static final int TEXT = 0xFFF3E8FF;
    private static final int MUTED = 0xFFA799B7;
    private static final int GOOD = 0xFF34D399;
    private static final int WARN = 0xFFFBBF24;

    /**
     * These buttons are null until init runs, which is why updateButtons checks each one.
     */
    private Button prevRealityBtn;
    private Button nextRealityBtn;
    private Button armOrConfirmBtn;
    private Button cancelArmBtn;
    private Button pauseStopBtn;

    public DevourerScreen(DevourerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // A 340 by 236 frame; the background pass uses these two values for the outer frame fill.
        this.f_97726_ = 340;
        this.f_97727_ = 236;
        // Position of the inventory label, used when the label pass draws it.
        this.f_97730_ = 90;
        this.f_97731_ = 144;
    }

    private Component text(String key, Object... args) {
        // Prefixes every key with the machine's GUI namespace, so text("cancel") resolves
        // "gui.chaosmod.reality_devourer.cancel"; args fill the key's placeholders.
        return Component.m_237110_("gui.chaosmod.reality_devourer." + key, args);
    }

    private void sendAction(int action) {
        // Does nothing when there is no client or game mode; otherwise sends the action number
        // with the menu's id.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, action);
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int x = this.f_97735_;
        int y = this.f_97736_;
        int bw = 96;
        int bh = 18;

        // Reality selector buttons (actions 3 = previous, 4 = next)
        prevRealityBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("<"),
                b -> sendAction(3))
                .m_252987_(x + 218, y + 40, 18, 16).m_253136_());
        // Actions 3 and 4 step the selected reality backward and forward.
        nextRealityBtn = this.m_142416_(Button.m_253074_(Component.m_237113_(">"),
                b -> sendAction(4))
                .m_252987_(x + 310, y + 40, 18, 16).m_253136_());

        // Arm (0) / Confirm (1) / Cancel (5) / Pause (2)
        armOrConfirmBtn = this.m_142416_(Button.m_253074_(
                text("arm_consume"), b -> {
                    // The mode is read at click time, so the same button sends 1 while a confirm
                    // is pending and 0 otherwise.
                    CompoundTag state = this.f_97732_.state;
                    boolean confirming = state.m_128471_("AwaitingConfirm");
                    sendAction(confirming ? 1 : 0);
                }).m_252987_(x + 12, y + 124, bw, bh).m_253136_());
        cancelArmBtn = this.m_142416_(Button.m_253074_(
                text("cancel"), b -> sendAction(5))
                .m_252987_(x + 110, y + 124, 46, bh).m_253136_());
        pauseStopBtn = this.m_142416_(Button.m_253074_(
                text("pause_stop"), b -> sendAction(2))
                .m_252987_(x + 158, y + 124, 48, bh).m_253136_());

        // Sets enablement and labels from the current state right away instead of waiting for the
        // first tick.
        updateButtons();
    }

    private void updateButtons() {
        CompoundTag s = this.f_97732_.state;
        boolean valid = s.m_128471_("Valid");
        boolean enabled = s.m_128471_("Enabled");
        boolean awaitingConfirm = s.m_128471_("AwaitingConfirm");
        int discoveredCount = s.m_128451_("DiscoveredCount");
        String rStatus = s.m_128461_("RealityStatus");
        boolean collapsed = "COLLAPSED".equals(rStatus);

        if (prevRealityBtn != null) {
            // The selector only works with more than one discovered reality and while the machine
            // is not enabled.
            prevRealityBtn.f_93623_ = discoveredCount > 1 && !enabled;
        }
        if (nextRealityBtn != null) {
            nextRealityBtn.f_93623_ = discoveredCount > 1 && !enabled;
        }
        if (armOrConfirmBtn != null) {
            armOrConfirmBtn.m_93666_(awaitingConfirm
                    ? text("confirm_collapse")
                    : text("arm_consume"));
            // Arming needs a valid structure, an idle machine, at least one discovered reality and
            // a target that has not already collapsed.
            armOrConfirmBtn.f_93623_ = valid && !enabled && discoveredCount > 0 && !collapsed;
        }
        if (cancelArmBtn != null) {
            cancelArmBtn.f_93623_ = awaitingConfirm;
        }
        if (pauseStopBtn != null) {
            // Pause and stop stays usable while running or while a confirm is pending.
            pauseStopBtn.f_93623_ = enabled || awaitingConfirm;
        }
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Runs every container tick so the buttons follow state changes sent by the server.
        updateButtons();
    }

    // ================================================================
    // Drawing helpers
    // ================================================================

    private void fitText(GuiGraphics g, Component comp, int relX, int relY, int maxWidth, int color) {
        // Width is at least 1 so empty text cannot divide by zero below.
        int w = Math.max(1, this.f_96547_.m_92852_(comp));
        // Shrinks text to fit but never enlarges it; a 150-pixel string in a 122-pixel slot is
        // scaled by about 0.81.
        float scale = Math.min(1.0F, maxWidth / (float) w);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(this.f_97735_ + relX, this.f_97736_ + relY, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280614_(this.f_96547_, comp, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private void drawBar(GuiGraphics g, int relX, int relY, int width, int height,
                         double ratio, int color, Component label) {
        // NaN or infinite ratios draw as empty, and others are clamped to 0 through 1.
        double r = Double.isFinite(ratio) ? Math.max(0, Math.min(1, ratio)) : 0;
        int bx = this.f_97735_ + relX;
        int by = this.f_97736_ + relY;
        // Background
        g.m_280509_(bx - 1, by - 1, bx + width + 1, by + height + 1, BORDER);
        g.m_280509_(bx, by, bx + width, by + height, 0xFF07050D);
        // Fill
        int fillW = (int) Math.round((width - 2) * r);
        if (fillW > 0) {
            // The gradient ends in the same colour with the top bit of each RGB channel cleared,
            // roughly half as bright, and alpha forced back to opaque.
            g.m_280024_(bx + 1, by + 1, bx + 1 + fillW, by + height - 1,
                    color, color & 0xFF7F7F7F | 0xFF000000);
        }
        // Label
        fitText(g, label, relX + 4, relY + (height - 8) / 2, width - 8, TEXT);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CompoundTag s = this.f_97732_.state;
        int x = this.f_97735_;
        int y = this.f_97736_;

        // Outer frame
        g.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, BG_DARK);
        g.m_280637_(x, y, this.f_97726_, this.f_97727_, BORDER);

        // Top accent bar
        g.m_280509_(x + 2, y + 2, x + this.f_97726_ - 2, y + 20, 0xFF170F29);
        g.m_280509_(x + 6, y + 20, x + this.f_97726_ - 6, y + 21, ACCENT_CRIMSON);

        // Left panel
        g.m_280509_(x + 8, y + 24, x + 210, y + 144, BG_PANEL);
        g.m_280637_(x + 8, y + 24, 202, 120, BORDER);

        // Right panel
        g.m_280509_(x + 214, y + 24, x + 332, y + 144, BG_PANEL);
        g.m_280637_(x + 214, y + 24, 118, 120, BORDER);

        // Inventory area
        g.m_280509_(x + 90 - 4, y + 154 - 12, x + 90 + 164, y + 232, 0xFF100B1C);
        // Frames the player inventory region below the two panels.
        g.m_280637_(x + 90 - 4, y + 154 - 12, 168, 90, BORDER);

        // --- Left panel content ---
        boolean valid = s.m_128471_("Valid");
        boolean validating = s.m_128471_("Validating");

        // Status + Efficiency
        String state = s.m_128461_("State").isEmpty() ? "OFFLINE" : s.m_128461_("State");
        String diag = s.m_128461_("Diagnostic").isEmpty() ? "validating" : s.m_128461_("Diagnostic");
        // An absent efficiency key shows 75 rather than 0.
        int efficiency = s.m_128441_("EfficiencyPercent") ? s.m_128451_("EfficiencyPercent") : 75;
        int stateColor = valid ? GOOD : WARN;
        // The state name is lowercased into a translation key, so "CONSUMING_REALITY" looks up
        // state.consuming_reality.
        fitText(g, text("state." + state.toLowerCase(Locale.ROOT)), 12, 28, 122, stateColor);
        fitText(g, text("efficiency", efficiency), 138, 28, 68, ACCENT_VIOLET);

        // Buffer
        long energy = s.m_128454_("Energy");
        // Clamped to at least 1 so an unsynced tag with no maximum cannot divide by zero.
        long maxEnergy = Math.max(1, s.m_128454_("MaxEnergy"));
        drawBar(g, 12, 40, 194, 13, (double) energy / maxEnergy, 0xFF8B5CF6,
                text("bar.buffer", BigEnergyMath.formatEnergy(energy), BigEnergyMath.formatEnergy(maxEnergy)));

        // Depletion
        int progressBP = s.m_128451_("ProgressBP");
        // Basis points: 2537 gives a 0.2537 bar and the label "25.37%".
        double progressRatio = progressBP / 10000.0;
        String remainingText = s.m_128461_("RemainingPotentialText").isEmpty() ? "0 FE" : s.m_128461_("RemainingPotentialText");
        drawBar(g, 12, 56, 194, 13, progressRatio, 0xFFE63956,
                text("bar.depletion", String.format(Locale.ROOT, "%.2f%%", progressBP / 100.0), remainingText));

        // Phase / Validation
        int phaseTicks = s.m_128451_("PhaseTicks");
        int phaseDuration = s.m_128451_("PhaseDuration");
        // The third bar shows one of three things: validation progress first, then the timed phase
        // when it has a duration and the state is not CONSUMING_REALITY, otherwise extracted
        // energy.
        if (validating) {
            int vBP = s.m_128451_("ValidationProgress");
            drawBar(g, 12, 72, 194, 13, vBP / 10000.0, 0xFF38BDF8,
                    text("bar.validating", String.format(Locale.ROOT, "%.1f%%", vBP / 100.0)));
        } else if (phaseDuration > 0 && !"CONSUMING_REALITY".equals(state)) {
            // The percentage uses integer division, so 30 of 120 ticks shows 25.
            drawBar(g, 12, 72, 194, 13, (double) phaseTicks / phaseDuration, 0xFF38BDF8,
                    text("bar.phase", state, phaseTicks * 100 / Math.max(1, phaseDuration)));
        } else {
            String miniExtracted = s.m_128461_("ExtractedUsableText").isEmpty() ? "0 FE" : s.m_128461_("ExtractedUsableText");
            String miniTotal = s.m_128461_("TotalPotentialText").isEmpty() ? "0 FE" : s.m_128461_("TotalPotentialText");
            // Same depletion ratio as the second bar, in a different colour with extracted and
            // total text.
            drawBar(g, 12, 72, 194, 13, progressRatio, 0xFF10B981,
                    text("bar.extracted", miniExtracted, miniTotal));
        }

        // Telemetry
        long usableRate = s.m_128454_("UsableFEPerTick");
        long dissipatedRate = s.m_128454_("DissipatedFEPerTick");
        long exportedFE = s.m_128454_("ExportedFE");

        fitText(g, text("telemetry.usable_rate", BigEnergyMath.formatEnergy(usableRate) + "/t"), 12, 89, 96, GOOD);
        fitText(g, text("telemetry.export_rate", BigEnergyMath.formatEnergy(exportedFE) + "/t"), 110, 89, 96, ACCENT_CYAN);
        fitText(g, text("telemetry.dissipated_rate", BigEnergyMath.formatEnergy(dissipatedRate) + "/t"), 12, 100, 194, MUTED);

        // Diagnostic
        fitText(g, text("diagnostic." + diag), 12, 111, 194,
                s.m_128471_("AwaitingConfirm") ? ACCENT_CRIMSON : valid ? TEXT : WARN);

        // --- Right panel content ---
        fitText(g, text("panel.target_reality"), 218, 28, 110, ACCENT_CRIMSON);

        int discoveredCount = s.m_128451_("DiscoveredCount");
        // Target details only appear when something is discovered and a RealityId was synced.
        if (discoveredCount > 0 && s.m_128441_("RealityId")) {
            int rId = s.m_128451_("RealityId");
            String rTier = s.m_128461_("RealityTierName");
            String rStatus = s.m_128461_("RealityStatus");

            fitText(g, Component.m_237113_("#" + rId + " [" + rTier + "]"), 238, 44, 70, TEXT);
            // Crimson for a collapsed target, green while it is being consumed, cyan for any other
            // status.
            fitText(g, text("reality_status." + rStatus.toLowerCase(Locale.ROOT)), 218, 60, 110,
                    "COLLAPSED".equals(rStatus) ? ACCENT_CRIMSON : "CONSUMING".equals(rStatus) ? GOOD : ACCENT_CYAN);
            fitText(g, text("reality_potential", s.m_128461_("TotalPotentialText")), 218, 72, 110, TEXT);
            fitText(g, text("reality_dissipated", s.m_128461_("DissipatedText")), 218, 83, 110, MUTED);
        } else {
            fitText(g, text("no_realities"), 238, 44, 70, WARN);
        }

        // Structure info
        int anchors = s.m_128451_("CompleteAnchors");
        int pedestals = s.m_128451_("ActivePedestals");
        int collapsed = s.m_128451_("TotalCollapsed");

        // Counts turn green only at exactly 8 anchors and 4 pedestals, the totals also shown
        // beside them.
        fitText(g, text("telemetry.anchors", anchors, 8), 218, 97, 110, anchors == 8 ? GOOD : WARN);
        fitText(g, text("telemetry.pedestals", pedestals, 4), 218, 108, 110, pedestals == 4 ? GOOD : WARN);
        fitText(g, text("telemetry.collapsed_total", collapsed), 218, 119, 110, MUTED);
        fitText(g, Component.m_237113_("96 x 58 x 96"), 218, 130, 110, MUTED);

        // --- Inventory slot frames ---
        for (Slot slot : this.f_97732_.f_38839_) {
            int sx = x + slot.f_40220_;
            int sy = y + slot.f_40221_;
            // Each slot gets an 18-pixel border square behind a 16-pixel dark square, aligned to
            // the slot position.
            g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF4B3869);
            g.m_280509_(sx, sy, sx + 16, sy + 16, 0xFF090610);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // The title sits at 10,6 in crimson, and the inventory label uses the position set in the
        // constructor.
        g.m_280614_(this.f_96547_, this.f_96539_, 10, 6, ACCENT_CRIMSON, false);
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, MUTED, false);
    }

    private List<Component> getCustomTooltips(int mouseX, int mouseY) {
        // Hover regions are checked in frame coordinates, matching the relative positions used
        // when drawing.
        int relX = mouseX - this.f_97735_;
        int relY = mouseY - this.f_97736_;
        CompoundTag s = this.f_97732_.state;
        List<Component> list = new ArrayList<>();

        // Hovering the status line or the diagnostic line gives the same diagnostic tooltip.
        if ((relX >= 12 && relX <= 206 && relY >= 26 && relY <= 38) ||
                (relX >= 12 && relX <= 206 && relY >= 106 && relY <= 122)) {
            list.add(text("diagnostic." + (s.m_128461_("Diagnostic").isEmpty() ? "validating" : s.m_128461_("Diagnostic"))));
            if (s.m_128441_("ProblemPos")) {
                // The problem position is stored as a packed long and unpacked into block
                // coordinates here.
                BlockPos p = BlockPos.m_122022_(s.m_128454_("ProblemPos"));
                list.add(text("tooltip.problem_pos", p.m_123341_(), p.m_123342_(), p.m_123343_()));
                if (!s.m_128461_("ExpectedBlock").isEmpty()) {
                    // Block names are passed as translation keys, so the tooltip shows the
                    // translated block name.
                    list.add(text("tooltip.expected", Component.m_237115_(s.m_128461_("ExpectedBlock"))));
                }
                if (!s.m_128461_("FoundBlock").isEmpty()) {
                    list.add(text("tooltip.found", Component.m_237115_(s.m_128461_("FoundBlock"))));
                }
            }
            list.add(text("tooltip.validation_time", s.m_128454_("ValidationMicros")));
        } else if (relX >= 12 && relX <= 206 && relY >= 40 && relY <= 53) {
            list.add(text("tooltip.buffer_exact", BigEnergyMath.formatEnergyExact(s.m_128454_("Energy")), BigEnergyMath.formatEnergyExact(s.m_128454_("MaxEnergy"))));
        } else if (relX >= 12 && relX <= 206 && relY >= 56 && relY <= 85) {
            // The exact decimal lines only appear once TotalPotentialDec has been synced; the
            // other three keys are read without a check.
            if (s.m_128441_("TotalPotentialDec")) {
                list.add(text("tooltip.total_potential_dec", s.m_128461_("TotalPotentialDec") + " FE"));
                list.add(text("tooltip.remaining_potential_dec", s.m_128461_("RemainingPotentialDec") + " FE"));
                list.add(text("tooltip.extracted_usable_dec", s.m_128461_("ExtractedUsableDec") + " FE"));
                list.add(text("tooltip.dissipated_dec", s.m_128461_("DissipatedDec") + " FE"));
            }
        }

        return list;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background first, then widgets and slots, then the standard hover tooltip; the custom
        // tooltip is drawn last so it lands on top.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);

        List<Component> customTooltips = getCustomTooltips(mouseX, mouseY);
        if (!customTooltips.isEmpty()) {
            g.m_280666_(this.f_96547_, customTooltips, mouseX, mouseY);
        }
    }
}
