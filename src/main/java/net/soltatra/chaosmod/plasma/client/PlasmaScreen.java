/*
 * Draws a client container screen whose labels, bars and telemetry all come from the CompoundTag
 * in the menu's state field, and turns button clicks into integer action codes passed to send.
 * Everything is laid out in a fixed 360 by 340 space: m_7856_ derives a shrink factor and divides
 * the stored screen dimensions by it, m_88315_ applies the same factor to the pose and to the
 * mouse position, and the input overrides divide incoming coordinates likewise, so drawing, button
 * hits and tooltips agree. updateControls refreshes button text and enablement after layout and
 * again whenever m_181908_ runs. m_7286_ and getHoverDetails read the same tag keys each time they
 * run, so they need no cached copies.
 */
package net.soltatra.chaosmod.plasma.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.plasma.PlasmaMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Holds no game data of its own; the only mutable state besides the button handles is scale, which
 * m_7856_ must set before rendering or input use it.
 */
public final class PlasmaScreen extends AbstractContainerScreen<PlasmaMenu> {
    /**
     * Colours are ARGB with a full 0xFF alpha byte, so the text and fills are drawn opaque.
     */
    private static final int TEXT = 0xFFE6E9F1;
    private static final int MUTED = 0xFFA5AFC1;
    private static final int GOOD = 0xFF84D7B2;
    private static final int WARN = 0xFFEFAA7C;
    private static final int ACCENT_PURPLE = 0xFF9D6CB9;
    private static final int ACCENT_STELLAR = 0xFFEEDC45;
    private static final int ACCENT_ENERGY = 0xFF58F5DB;
    
    /**
     * Ratio of drawn size to layout size, never above 1; 1 means no shrinking, and every mouse
     * coordinate is divided by it.
     */
    private float scale = 1.0f;

    private Button startStopBtn;
    private Button darklightModeBtn;
    private Button stellarModeBtn;
    private Button fallbackBtn;
    private Button onDemandBtn;
    private Button satMinusBtn;
    private Button satPlusBtn;
    /**
     * Filled in m_7856_ in the same order as the preset values, so index 0 to 4 pairs with actions
     * 10 to 14.
     */
    private final Button[] satPresets = new Button[5];

    public PlasmaScreen(final PlasmaMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        // 360 by 340 matches the outer rectangle painted in m_7286_ and is the layout size that
        // the scale computation divides by.
        this.f_97726_ = 360;
        this.f_97727_ = 340;
        // This pair is used as the draw position of f_169604_ in m_280003_.
        this.f_97730_ = 100;
        this.f_97731_ = 236;
    }

    /**
     * Every screen key is prefixed with gui.chaosmod.plasma., so callers pass only the suffix, and
     * args fill that translation's placeholders.
     */
    private Component text(final String key, final Object... args) {
        return Component.m_237110_("gui.chaosmod.plasma." + key, args);
    }

    /**
     * The action number is the only payload, forwarded with the menu's f_38840_; when f_96541_ or
     * its f_91072_ is null the click is dropped without error.
     */
    private void send(final int action) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null)
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, action);
    }

    @Override
    protected void m_7856_() {
        // Shrink the whole GUI when the window is too small, and lay it out in the scaled space
        this.scale = Math.min(1.0f, Math.min((this.f_96543_ - 8.0f) / this.f_97726_, (this.f_96544_ - 8.0f) / this.f_97727_));
        // Worked case: with the two dimension fields at 300 and 400, the factors are 292/360 =
        // 0.811 and 392/340 = 1.15, so scale is 0.811 and 300 becomes round(300 / 0.811) = 370.
        this.f_96543_ = Math.round(this.f_96543_ / scale);
        this.f_96544_ = Math.round(this.f_96544_ / scale);

        // The dimensions are rescaled before this call so it sees layout-space sizes; every button
        // position below is then an offset from f_97735_ and f_97736_.
        super.m_7856_();
        final int x = this.f_97735_;
        final int y = this.f_97736_;

        // Enabled is read at click time, not at layout time, so the button sends 1 while running
        // and 0 while stopped even after the state changes.
        this.startStopBtn = this.m_142416_(Button.m_253074_(text("start"), button -> send(this.f_97732_.state.m_128471_("Enabled") ? 1 : 0))
                .m_252987_(x + 14, y + 46, 80, 18).m_253136_());
        this.darklightModeBtn = this.m_142416_(Button.m_253074_(text("mode.darklight"), button -> send(2))
                .m_252987_(x + 100, y + 46, 110, 18).m_253136_());
        this.stellarModeBtn = this.m_142416_(Button.m_253074_(text("mode.stellar"), button -> send(3))
                .m_252987_(x + 216, y + 46, 130, 18).m_253136_());
        this.fallbackBtn = this.m_142416_(Button.m_253074_(text("fallback.off"), button -> send(4))
                .m_252987_(x + 14, y + 68, 160, 16).m_253136_());
        this.onDemandBtn = this.m_142416_(Button.m_253074_(text("ondemand.on"), button -> send(5))
                .m_252987_(x + 186, y + 68, 160, 16).m_253136_());

        // Preset buttons sit 44 apart and are 40 wide; for example index 2 lands at x + 102, shows
        // 50% and sends action 12.
        final int[] presetValues = {0, 25, 50, 75, 100};
        for (int index = 0; index < 5; index++) {
            // A fresh final copy per iteration gives each lambda its own action value.
            final int action = 10 + index;
            this.satPresets[index] = this.m_142416_(Button.m_253074_(Component.m_237113_(presetValues[index] + "%"), button -> send(action))
                    .m_252987_(x + 14 + index * 44, y + 108, 40, 16).m_253136_());
        }
        this.satMinusBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("-5%"), button -> send(20))
                .m_252987_(x + 242, y + 108, 48, 16).m_253136_());
        this.satPlusBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("+5%"), button -> send(21))
                .m_252987_(x + 298, y + 108, 48, 16).m_253136_());
        // Run once here so the first frame already shows labels that match the state instead of
        // the default captions.
        updateControls();
    }

    private void updateControls() {
        final CompoundTag state = this.f_97732_.state;
        final boolean enabled = state.m_128471_("Enabled");
        final boolean valid = state.m_128471_("Valid");
        final int mode = state.m_128451_("Mode");
        final boolean fallback = state.m_128471_("AutoFallback");
        final boolean onDemand = state.m_128471_("OnDemand");

        this.startStopBtn.m_93666_(text(enabled ? "stop" : "start"));
        // The start/stop button's f_93623_ follows Valid, while each mode button's f_93623_ is
        // false when Mode already names that mode, 0 for darklight and 1 for stellar.
        this.startStopBtn.f_93623_ = valid;
        this.darklightModeBtn.f_93623_ = mode != 0;
        this.stellarModeBtn.f_93623_ = mode != 1;
        this.fallbackBtn.m_93666_(text(fallback ? "fallback.on" : "fallback.off"));
        this.onDemandBtn.m_93666_(text(onDemand ? "ondemand.on" : "ondemand.off"));
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Refreshing after super means button text tracks state changes between layouts without
        // rebuilding the widgets.
        updateControls();
    }

    private void fit(final GuiGraphics graphics, final Component text, final int x, final int y, final int width, final int color) {
        // Shrinks text only, never enlarges it; the Math.max guard avoids dividing by zero for
        // empty text. A 200-pixel label in a 160 width gets size 0.8.
        final float size = Math.min(1.0f, width / (float) Math.max(1, this.f_96547_.m_92852_(text)));
        // Push and pop bracket the translate and scale so they do not leak into later drawing.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(this.f_97735_ + x, this.f_97736_ + y, 0);
        graphics.m_280168_().m_85841_(size, size, 1.0f);
        graphics.m_280614_(this.f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    private void right(final GuiGraphics graphics, final Component text, final int x, final int y, final int width, final int color) {
        // Same fit rule as fit, but x is the right edge: a 100-pixel label in width 70 gets size
        // 0.7 and starts at 346 - 70 = 276.
        final float size = Math.min(1.0f, width / (float) Math.max(1, this.f_96547_.m_92852_(text)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(this.f_97735_ + x - this.f_96547_.m_92852_(text) * size, this.f_97736_ + y, 0);
        graphics.m_280168_().m_85841_(size, size, 1.0f);
        graphics.m_280614_(this.f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    private void bar(final GuiGraphics graphics, final int x, final int y, final int width, double fraction, final int color, final Component label) {
        // NaN or infinite input, such as a zero saturation read as NaN upstream, is drawn as
        // empty; other values are clamped to 0 to 1.
        fraction = Double.isFinite(fraction) ? Math.max(0, Math.min(1, fraction)) : 0;
        final int left = this.f_97735_ + x, top = this.f_97736_ + y;
        // One-pixel grey frame around a 14-pixel-high dark well.
        graphics.m_280509_(left - 1, top - 1, left + width + 1, top + 15, 0xFF5B6577);
        graphics.m_280509_(left, top, left + width, top + 14, 0xFF10151F);
        // The fill leaves a one-pixel inset and spans (width - 2) * fraction pixels. The second
        // colour clears the top bit of each channel, so 0xFF3983B7 fades to 0xFF390337, and the OR
        // restores full alpha.
        if (fraction > 0)
            graphics.m_280024_(left + 1, top + 1, left + 1 + (int) ((width - 2) * fraction), top + 13, color, color & 0xFF7F7F7F | 0xFF000000);
        // The label is inset 4 pixels on each side and shrunk to fit the remaining width.
        fit(graphics, label, x + 4, y + 3, width - 8, TEXT);
    }

    public static String energy(final long amount) {
        return BigEnergyMath.formatEnergySmart(amount);
    }

    /**
     * Locale.ROOT fixes the grouping to commas regardless of the player's locale, so 1234567
     * prints as 1,234,567.
     */
    public static String whole(final long amount) {
        return String.format(Locale.ROOT, "%,d", amount);
    }

    /**
     * A zero or negative max is treated as 1, so an empty tank of size 0 yields 0 rather than NaN,
     * and the bar clamps anything larger.
     */
    private static double ratio(final long value, final long max) {
        return value / (double) Math.max(1, max);
    }

    @Override
    protected void m_7286_(final GuiGraphics graphics, final float partial, final int mouseX, final int mouseY) {
        final CompoundTag state = this.f_97732_.state;
        final int x = this.f_97735_, y = this.f_97736_;
        // Layers from back to front: outer border, body, title strip, purple rule under the title,
        // content panel, then the lower panel.
        graphics.m_280509_(x, y, x + 360, y + 340, 0xFF10151E);
        graphics.m_280509_(x + 2, y + 2, x + 358, y + 338, 0xFF30394B);
        graphics.m_280509_(x + 3, y + 3, x + 357, y + 24, 0xFF18202C);
        graphics.m_280509_(x + 8, y + 24, x + 352, y + 25, ACCENT_PURPLE);
        graphics.m_280509_(x + 8, y + 27, x + 352, y + 230, 0xFF1D2533);
        graphics.m_280509_(x + 95, y + 244, x + 265, y + 328, 0xFF171E2B);

        final boolean valid = state.m_128471_("Valid");
        final Component statusText;
        if (valid) {
            statusText = text("status.ready");
        } else {
            // Status text choice: an empty StatusState means validation has not reported yet; a
            // key with its own translation uses it; a mismatch_ key without one uses a generic
            // message naming the block.
            final String stateKey = state.m_128461_("StatusState");
            if (stateKey.isEmpty()) {
                statusText = text("status.validating");
            } else if (I18n.m_118936_("gui.chaosmod.plasma.error." + stateKey)) {
                statusText = text("error." + stateKey);
            } else if (stateKey.startsWith("mismatch_")) {
                // 9 is the length of "mismatch_", so "mismatch_frame" yields "frame" and the name
                // comes from block.chaosmod.frame.
                final String blockPath = stateKey.substring(9);
                statusText = text("error.mismatch_generic", Component.m_237115_("block.chaosmod." + blockPath));
            } else {
                // With no translation and no mismatch_ prefix, the raw key is still passed on, so
                // the untranslated key text is what appears.
                statusText = text("error." + stateKey);
            }
        }
        
        fit(graphics, statusText, 14, 30, 250, valid ? GOOD : WARN);
        right(graphics, Component.m_237113_("31 x 36 x 31"), 346, 30, 70, MUTED);

        // ConfiguredSat is shown as a whole number, matching the 0 to 100 presets, while
        // EffectiveSat is a fraction that is multiplied by 100 for display.
        final int configSat = state.m_128451_("ConfiguredSat");
        final float effSat = state.m_128457_("EffectiveSat");
        fit(graphics, text("saturation.configured", configSat), 14, 94, 160, TEXT);
        // One decimal with Locale.ROOT, so 0.4567 shows as 45.7% with a dot separator.
        right(graphics, text("saturation.effective", String.format(Locale.ROOT, "%.1f%%", effSat * 100)), 346, 94, 160, ACCENT_PURPLE);
        // effSat goes to bar unscaled, so the bar expects the 0 to 1 fraction rather than the
        // percent.
        bar(graphics, 14, 130, 332, effSat, ACCENT_PURPLE,
                text("bar.plasma_saturation", String.format(Locale.ROOT, "%.1f%%", effSat * 100)));

        final long energyVal = state.m_128454_("Energy"), maxEnergyVal = state.m_128454_("MaxEnergy");
        bar(graphics, 14, 150, 332, ratio(energyVal, maxEnergyVal), 0xFF3983B7,
                text("bar.energy", energy(energyVal), energy(maxEnergyVal)));

        // Fluid amounts are ints and widen to long when passed to ratio and whole.
        final int dlVal = state.m_128451_("Darklight"), maxDlVal = state.m_128451_("MaxDarklight");
        bar(graphics, 14, 170, 160, ratio(dlVal, maxDlVal), 0xFF8745B4,
                text("bar.darklight", whole(dlVal), whole(maxDlVal)));

        final int stVal = state.m_128451_("Stellar"), maxStVal = state.m_128451_("MaxStellar");
        bar(graphics, 186, 170, 160, ratio(stVal, maxStVal), 0xFFB39735,
                text("bar.stellar", whole(stVal), whole(maxStVal)));

        final long produced = state.m_128454_("ProducedFE");
        final int consumedDl = state.m_128451_("ConsumedDarklight");
        final int consumedSt = state.m_128451_("ConsumedStellar");
        final long exported = state.m_128454_("ExportedFE");

        // Production and export are shown per tick with the smart energy formatter; consumption
        // below uses the raw integer with mB/t.
        fit(graphics, text("telemetry.production", energy(produced) + "/t"), 14, 192, 160, ACCENT_ENERGY);
        right(graphics, text("telemetry.export", energy(exported) + "/t"), 346, 192, 160, GOOD);

        fit(graphics, text("telemetry.consumption_darklight", consumedDl + " mB/t"), 14, 206, 160, MUTED);
        right(graphics, text("telemetry.consumption_stellar", consumedSt + " mB/t"), 346, 206, 160, MUTED);

        // One slot frame is drawn for each entry of the menu's f_38839_ list, offset by its
        // f_40220_ and f_40221_ values.
        for (final Slot slot : this.f_97732_.f_38839_) {
            Machine_slot(graphics, x + slot.f_40220_, y + slot.f_40221_);
        }
    }

    private void Machine_slot(final GuiGraphics graphics, final int sx, final int sy) {
        // An 18-pixel dark outline around a 16-pixel light square, with darker top and left lines
        // so the slot looks inset.
        graphics.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF10131A);
        graphics.m_280509_(sx, sy, sx + 16, sy + 16, 0xFF747D89);
        graphics.m_280509_(sx, sy, sx + 16, sy + 1, 0xFF414957);
        graphics.m_280509_(sx, sy, sx + 1, sy + 16, 0xFF414957);
    }

    @Override
    protected void m_280003_(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        // The title shrinks to fit 336 pixels using the same rule as fit, but unlike fit it adds
        // no f_97735_ or f_97736_ offset and uses 12, 9 as given.
        final float size = Math.min(1.0f, 336.0f / Math.max(1, this.f_96547_.m_92852_(this.f_96539_)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(12.0f, 9.0f, 0.0f);
        graphics.m_280168_().m_85841_(size, size, 1.0f);
        graphics.m_280614_(this.f_96547_, this.f_96539_, 0, 0, 0xFFEAD8F6, false);
        graphics.m_280168_().m_85849_();
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, MUTED, false);
    }

    // Detail tooltip lines for the bar or status area under the (scaled) mouse position
    private List<Component> getHoverDetails(int mouseX, int mouseY) {
        // The caller passes mouse coordinates already divided by scale, so subtracting the panel
        // offset gives layout coordinates that can be tested against the same numbers m_7286_
        // draws with.
        final CompoundTag state = this.f_97732_.state;
        final int x = mouseX - this.f_97735_;
        final int y = mouseY - this.f_97736_;

        // Each zone covers a bar's 14-pixel well plus its one-pixel frame, so the energy zone
        // spans y 150 to 164 across the full 332 width.
        if (x >= 14 && x < 346 && y >= 150 && y < 165) {
            return List.of(
                    text("tooltip.energy_exact", whole(state.m_128454_("Energy")), whole(state.m_128454_("MaxEnergy"))),
                    text("tooltip.energy_rate", energy(state.m_128454_("ProducedFE")) + "/t")
            );
        } else if (x >= 14 && x < 174 && y >= 170 && y < 185) {
            return List.of(
                    Component.m_237115_("fluid_type.chaosmod.darklight_liquid"),
                    text("tooltip.fluid_exact", whole(state.m_128451_("Darklight")), whole(state.m_128451_("MaxDarklight"))),
                    text("tooltip.fluid_consumption", state.m_128451_("ConsumedDarklight") + " mB/t")
            );
        } else if (x >= 186 && x < 346 && y >= 170 && y < 185) {
            return List.of(
                    Component.m_237115_("fluid_type.chaosmod.stellar_liquid"),
                    text("tooltip.fluid_exact", whole(state.m_128451_("Stellar")), whole(state.m_128451_("MaxStellar"))),
                    text("tooltip.fluid_consumption", state.m_128451_("ConsumedStellar") + " mB/t")
            );
        } else if (x >= 14 && x < 346 && y >= 28 && y < 44) {
            List<Component> lines = new ArrayList<>();

            // A Problem entry takes precedence over the StatusState message; its long value is
            // decoded back into a BlockPos.
            if (state.m_128441_("Problem")) {
                BlockPos bp = BlockPos.m_122022_(state.m_128454_("Problem"));
                lines.add(text("status.problem_coords", bp.m_123341_(), bp.m_123342_(), bp.m_123343_()));
                if (state.m_128441_("ProblemExpected") && !state.m_128461_("ProblemExpected").isEmpty()) {
                    String partId = state.m_128461_("ProblemExpected");
                    lines.add(text("status.expected_block", Component.m_237115_("block.chaosmod." + partId)));
                }
                if (state.m_128441_("ProblemFound") && !state.m_128461_("ProblemFound").isEmpty()) {
                    String foundStr = state.m_128461_("ProblemFound");
                    // A string that does not parse yields null and its line is skipped, so a
                    // malformed ProblemFound never shows a name.
                    ResourceLocation foundLoc = ResourceLocation.m_135820_(foundStr);
                    if (foundLoc != null) {
                        // Air is special-cased with its own key, and any other id is looked up in
                        // the block registry for its display name.
                        Component foundName = "minecraft:air".equals(foundStr) ? text("status.air") : BuiltInRegistries.f_256975_.m_7745_(foundLoc).m_49954_();
                        lines.add(text("status.found_block", foundName));
                    }
                }
                // The help line ends every problem tooltip, whether or not the expected and found
                // lines were added.
                lines.add(text("status.structure_help"));
                return lines;
            } else if (!state.m_128471_("Valid")) {
                String stateKey = state.m_128461_("StatusState");
                // Unlike the status line, an unknown key without the mismatch_ prefix adds no
                // error line here, so only the help line shows.
                if (!stateKey.isEmpty()) {
                    if (I18n.m_118936_("gui.chaosmod.plasma.error." + stateKey)) {
                        lines.add(text("error." + stateKey));
                    } else if (stateKey.startsWith("mismatch_")) {
                        String blockName = stateKey.substring(9);
                        lines.add(text("error.mismatch_generic", Component.m_237115_("block.chaosmod." + blockName)));
                    }
                }
                lines.add(text("status.structure_help"));
                return lines;
            } else {
                return List.of(text("status.ready_tooltip"));
            }
        }
        // An empty list tells m_88315_ not to draw any tooltip.
        return List.of();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // Called before the scale is pushed, so this layer keeps its unscaled size.
        this.m_280273_(graphics);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(this.scale, this.scale, 1.0f);
        
        // Example: at scale 0.8 a mouse at 400 maps to 500, the layout coordinate that matches
        // where widgets were placed.
        int scaledMouseX = (int) (mouseX / this.scale), scaledMouseY = (int) (mouseY / this.scale);
        super.m_88315_(graphics, scaledMouseX, scaledMouseY, partial);
        this.m_280072_(graphics, scaledMouseX, scaledMouseY);

        // The tooltip is drawn inside the scaled pose, so it shrinks with the rest of the screen
        // and uses the same scaled mouse point.
        final List<Component> hoverDetails = getHoverDetails(scaledMouseX, scaledMouseY);
        if (!hoverDetails.isEmpty())
            graphics.m_280666_(this.f_96547_, hoverDetails, scaledMouseX, scaledMouseY);
            
        // Pops the scale pushed at the start; every path through this method reaches this line.
        graphics.m_280168_().m_85849_();
    }

    /**
     * Clicks, releases and moves are divided by scale like the render path, so they hit the
     * widgets where they appear.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return super.m_6375_(mouseX / scale, mouseY / scale, button); }
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { return super.m_6348_(mouseX / scale, mouseY / scale, button); }
    /**
     * Drag deltas are positional too, so they are divided as well.
     */
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return super.m_7979_(mouseX / scale, mouseY / scale, button, deltaX / scale, deltaY / scale); }
    /**
     * Only the position is rescaled; the scroll amount is passed through unchanged.
     */
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { return super.m_6050_(mouseX / scale, mouseY / scale, delta); }
    @Override public void m_94757_(double mouseX, double mouseY) { super.m_94757_(mouseX / scale, mouseY / scale); }
}
