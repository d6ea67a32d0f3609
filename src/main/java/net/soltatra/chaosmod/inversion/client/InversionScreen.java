/*
 * Client container screen that draws everything from the CompoundTag in f_97732_.state: a status
 * line, an energy bar, two tank bars, a progress bar, metric rows, emitter markers and a network
 * line, with hover tooltips over the same areas. The whole layout is a fixed 360 by 340 design
 * drawn at the factor in scale. m_88315_ pushes that factor, and every mouse handler divides
 * incoming coordinates by it, so drawing, hit-testing and widgets share one coordinate space.
 * Buttons send numeric actions through the menu, and their active flags are re-read from the state
 * tag in m_7856_ and on every m_181908_ call.
 */
package net.soltatra.chaosmod.inversion.client;

import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.inversion.InversionMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class InversionScreen extends AbstractContainerScreen<InversionMenu> {
    /**
     * Packed ARGB colours; each constant is negative, so its alpha byte is set.
     */
    private static final int TEXT = -1644047; private static final int MUTED = -5918783;
    private static final int GOOD = -8071246; private static final int WARN = -1070468;
    /**
     * scale stays 1 until m_7856_ computes it. The buttons are created there, so updateControls
     * must not run before m_7856_.
     */
    private float scale = 1F; private Button start; private Button stop; private final Button[] modes = new Button[3];

    /**
     * The 360 by 340 values match the frame that m_7286_ draws, and the scale calculation divides
     * by them. f_97730_ and f_97731_ position the second label drawn in m_280003_.
     */
    public InversionScreen(InversionMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); f_97726_ = 360; f_97727_ = 340; f_97730_ = 99; f_97731_ = 248; }

    private Component text(String key, Object... parameters) { return Component.m_237110_("gui.chaosmod.inversion." + key, parameters); }

    /**
     * Sends the action id together with the menu's f_38840_, and only when both f_96541_ and its
     * f_91072_ are non-null. Ids are 0 for start, 1 for stop and 2 to 4 for the three mode
     * buttons.
     */
    private void send(int action) {
        if (f_96541_ != null && f_96541_.f_91072_ != null) f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, action);
    }

    /**
     * The factor is capped at 1, so the screen only ever shrinks. A 4 pixel margin is kept on each
     * side, and the tighter of the two axes wins.
     */
    @Override protected void m_7856_() {
        // Shrink the whole screen so the fixed-size layout fits small windows
        scale = Math.min(1F, Math.min((f_96543_ - 8F) / f_97726_, (f_96544_ - 8F) / f_97727_));
        // Dividing the screen size by scale before super lays widgets out in the unscaled design
        // space. For example, a window 300 wide gives scale (300-8)/360 ≈ 0.811, so the width
        // becomes round(300/0.811) = 370.
        f_96543_ = Math.round(f_96543_ / scale); f_96544_ = Math.round(f_96544_ / scale); super.m_7856_();
        for (int index = 0; index < 3; index++) {
            // Copied into a final local so each lambda captures its own id: index 0, 1 and 2 send
            // 2, 3 and 4.
            final int action = 2 + index;
            modes[index] = m_142416_(Button.m_253074_(text("mode." + index), button -> send(action))
                    .m_252987_(f_97735_ + 14 + index * 112, f_97736_ + 48, 108, 18).m_253136_());
        }
        start = m_142416_(Button.m_253074_(text("start"), button -> send(0)).m_252987_(f_97735_ + 14, f_97736_ + 228, 102, 18).m_253136_());
        stop = m_142416_(Button.m_253074_(text("stop"), button -> send(1)).m_252987_(f_97735_ + 124, f_97736_ + 228, 102, 18).m_253136_());
        updateControls();
    }

    /**
     * Start is active only while not running and Valid is set, and stop only while running. A mode
     * button is disabled while running and for the mode already selected.
     */
    private void updateControls() {
        CompoundTag state = f_97732_.state; boolean running = state.m_128471_("Enabled");
        start.f_93623_ = !running && state.m_128471_("Valid"); stop.f_93623_ = running;
        for (int index = 0; index < 3; index++) modes[index].f_93623_ = !running && state.m_128451_("Mode") != index;
    }

    @Override protected void m_181908_() { super.m_181908_(); updateControls(); }

    /**
     * Shrinks text to fit width but never enlarges it; Math.max(1, ...) keeps an empty string from
     * dividing by zero. For example, text 220 wide in a 110 width draws at factor 0.5.
     */
    private void fit(GuiGraphics graphics, Component value, int localX, int localY, int width, int color) {
        float factor = Math.min(1F, (float) width / Math.max(1, f_96547_.m_92852_(value)));
        graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(f_97735_ + localX, f_97736_ + localY, 0);
        graphics.m_280168_().m_85841_(factor, factor, 1F); graphics.m_280614_(f_96547_, value, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Same shrinking as fit, but it shifts left by the scaled text width so the text's right edge
     * lands on rightX.
     */
    private void right(GuiGraphics graphics, Component value, int rightX, int localY, int width, int color) {
        float factor = Math.min(1F, (float) width / Math.max(1, f_96547_.m_92852_(value)));
        graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(f_97735_ + rightX - f_96547_.m_92852_(value) * factor, f_97736_ + localY, 0);
        graphics.m_280168_().m_85841_(factor, factor, 1F); graphics.m_280614_(f_96547_, value, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    private void bar(GuiGraphics graphics, int localX, int localY, int width, double fraction, int color, Component label) {
        // NaN and infinite fractions become 0, and other values are clamped into 0..1.
        fraction = Double.isFinite(fraction) ? Math.max(0D, Math.min(1D, fraction)) : 0D;
        graphics.m_280509_(f_97735_ + localX - 1, f_97736_ + localY - 1, f_97735_ + localX + width + 1, f_97736_ + localY + 17, -10787465);
        graphics.m_280509_(f_97735_ + localX, f_97736_ + localY, f_97735_ + localX + width, f_97736_ + localY + 16, -15723233);
        // The fill is inset 1 pixel inside the 16 pixel well. Its end colour clears the top bit of
        // each RGB channel and forces full alpha. For width 332 and fraction 0.5, the fill is
        // (int)(330 × 0.5) = 165 pixels.
        if (fraction > 0D) graphics.m_280024_(f_97735_ + localX + 1, f_97736_ + localY + 1, f_97735_ + localX + 1 + (int) ((width - 2) * fraction), f_97736_ + localY + 15, color, color & 0x7F7F7F | 0xFF000000);
        fit(graphics, label, localX + 4, localY + 4, width - 8, TEXT);
    }

    public static String energy(long value) { return BigEnergyMath.formatEnergySmart(value); }
    public static String whole(long value) { return String.format(Locale.ROOT, "%,d", value); }
    /**
     * A zero or negative maximum becomes 1, so no division by zero happens. The result can still
     * exceed 1, for example 5 against 0 gives 5; bar clamps it.
     */
    private static double ratio(long value, long maximum) { return (double) value / Math.max(1L, maximum); }

    /**
     * Priority is Validating, then Error, then Feedback, then State, with an empty State shown as
     * "stopped". ValidationProgress is divided by 100 with integer division, so 4567 shows 45.
     */
    private Component status(CompoundTag state) {
        if (state.m_128471_("Validating")) return text("validating", state.m_128451_("ValidationProgress") / 100);
        if (!state.m_128461_("Error").isEmpty()) return text("error." + state.m_128461_("Error"));
        if (!state.m_128461_("Feedback").isEmpty()) return text("feedback." + state.m_128461_("Feedback"));
        return text("state." + (state.m_128461_("State").isEmpty() ? "stopped" : state.m_128461_("State")));
    }

    private void metric(GuiGraphics graphics, String key, Component value, int localY, boolean alternate) {
        if (alternate) graphics.m_280509_(f_97735_ + 14, f_97736_ + localY - 2, f_97735_ + 260, f_97736_ + localY + 10, -15130063);
        fit(graphics, text(key), 18, localY, 110, MUTED); right(graphics, value, 255, localY, 120, TEXT);
    }

    @Override protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        CompoundTag state = f_97732_.state; int left = f_97735_; int top = f_97736_;
        graphics.m_280509_(left, top, left + 360, top + 340, -15723234); graphics.m_280509_(left + 2, top + 2, left + 358, top + 338, -13616821);
        graphics.m_280509_(left + 3, top + 3, left + 357, top + 24, -15196116); graphics.m_280509_(left + 8, top + 24, left + 352, top + 25, -6460231);
        graphics.m_280509_(left + 8, top + 27, left + 352, top + 247, -14669512); graphics.m_280509_(left + 95, top + 257, left + 265, top + 337, -14801098);
        boolean valid = state.m_128471_("Valid"); fit(graphics, status(state), 14, 32, 255, valid ? GOOD : WARN);
        right(graphics, Component.m_237113_("13 x 13 x 13"), 346, 32, 63, MUTED);
        if (state.m_128471_("Validating")) {
            // This strip reads ValidationProgress on a 0 to 10000 scale: 4567 fills (int)(332 ×
            // 0.4567) = 151 pixels.
            graphics.m_280509_(left + 14, top + 43, left + 346, top + 45, -15591646); graphics.m_280509_(left + 14, top + 43, left + 14 + (int) (332D * ratio(state.m_128451_("ValidationProgress"), 10000L)), top + 45, -5475119);
        }
        bar(graphics, 14, 74, 332, ratio(state.m_128454_("Energy"), state.m_128454_("MaxEnergy")), -13007945, text("energy", energy(state.m_128454_("Energy")), energy(state.m_128454_("MaxEnergy"))));
        bar(graphics, 14, 99, 160, ratio(state.m_128451_("Stellar"), state.m_128451_("MaxStellar")), -5007563, text("stellar", whole(state.m_128451_("Stellar")), whole(state.m_128451_("MaxStellar"))));
        bar(graphics, 186, 99, 160, ratio(state.m_128451_("Darklight"), state.m_128451_("MaxDarklight")), -7912012, text("darklight", whole(state.m_128451_("Darklight")), whole(state.m_128451_("MaxDarklight"))));
        // The progress ratio is not clamped here, so the label caps it at 100 before formatting
        // with two decimals.
        double progress = ratio(state.m_128454_("Progress"), state.m_128454_("MaxProgress")); bar(graphics, 14, 125, 332, progress, -9594199, text("progress", String.format(Locale.ROOT, "%.2f", Math.min(100D, progress * 100D))));
        // Shows Usage while Active is set and RequiredEnergy otherwise.
        metric(graphics, "usage", Component.m_237113_(energy(state.m_128471_("Active") ? state.m_128454_("Usage") : state.m_128454_("RequiredEnergy")) + "/t"), 153, true);
        // Rounds up the unfinished share of Duration divided by 20. For example, progress 0.25
        // with Duration 400 gives ceil(0.75 × 400 / 20) = 15.
        metric(graphics, "remaining", text("seconds", (int) Math.ceil(Math.max(0D, 1D - progress) * state.m_128451_("Duration") / 20D)), 170, false);
        metric(graphics, "recipe_fluids", text("recipe_amounts", whole(state.m_128451_("RecipeStellar")), whole(state.m_128451_("RecipeDarklight"))), 187, true);
        fit(graphics, text("output"), 282, 146, 56, MUTED); fit(graphics, text("emitters"), 14, 204, 60, MUTED);
        // Four markers spaced 66 apart. All share one colour taken from Active.
        for (int index = 0; index < 4; index++) { int x = 78 + index * 66; graphics.m_280509_(left + x, top + 204, left + x + 5, top + 209, state.m_128471_("Active") ? -4879650 : -11643033); fit(graphics, text("emitter." + index), x + 8, 203, 56, MUTED); }
        fit(graphics, state.m_128471_("NetworkValid") ? text("networks", state.m_128451_("StellarNodes"), state.m_128451_("DarklightNodes")) : text("networks_invalid"), 14, 216, 332, state.m_128471_("NetworkValid") ? GOOD : WARN);
        fit(graphics, text(state.m_128471_("Enabled") ? "continuous" : "mode_change_hint"), 236, 233, 110, MUTED);
        // Draws an 18 pixel frame and a 16 pixel well behind every slot in f_97732_.f_38839_, at
        // each slot's own position.
        for (Slot slot : f_97732_.f_38839_) { graphics.m_280509_(left + slot.f_40220_ - 1, top + slot.f_40221_ - 1, left + slot.f_40220_ + 17, top + slot.f_40221_ + 17, -7169623); graphics.m_280509_(left + slot.f_40220_, top + slot.f_40221_, left + slot.f_40220_ + 16, top + slot.f_40221_ + 16, -15657182); }
    }

    @Override protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title is shrunk to fit 336 pixels and drawn at (12, 9) inside its own push/pop.
        float factor = Math.min(1F, 336F / Math.max(1, f_96547_.m_92852_(f_96539_))); graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(12F, 9F, 0F); graphics.m_280168_().m_85841_(factor, factor, 1F);
        graphics.m_280614_(f_96547_, f_96539_, 0, 0, -1386250, false); graphics.m_280168_().m_85849_(); graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, MUTED, false);
    }

    /**
     * The regions mirror where m_7286_ draws. They are checked in order and the first match wins,
     * and anywhere else gives an empty list, which shows no tooltip.
     */
    private List<Component> details(int mouseX, int mouseY) {
        CompoundTag state = f_97732_.state; int localX = mouseX - f_97735_; int localY = mouseY - f_97736_;
        if (localX >= 14 && localX < 346 && localY >= 74 && localY < 91) return List.of(text("energy_exact", whole(state.m_128454_("Energy")), whole(state.m_128454_("MaxEnergy"))), text("usage", whole(state.m_128454_("Usage")) + " FE/t"), text("required", whole(state.m_128454_("RequiredEnergy")) + " FE/t"));
        if (localY >= 99 && localY < 116) {
            if (localX >= 14 && localX < 174) return List.of(Component.m_237115_("fluid_type.chaosmod.stellar_liquid"), text("tank", whole(state.m_128451_("Stellar")), whole(state.m_128451_("MaxStellar"))), text("recipe_fluid", whole(state.m_128451_("RecipeStellar"))));
            if (localX >= 186 && localX < 346) return List.of(Component.m_237115_("fluid_type.chaosmod.darklight_liquid"), text("tank", whole(state.m_128451_("Darklight")), whole(state.m_128451_("MaxDarklight"))), text("recipe_fluid", whole(state.m_128451_("RecipeDarklight"))));
        }
        if (localX >= 14 && localX < 346 && localY >= 28 && localY < 44) {
            // The long is decoded before the check, but coordinates are shown only when m_128441_
            // returns true for Problem.
            BlockPos position = BlockPos.m_122022_(state.m_128454_("Problem"));
            return state.m_128441_("Problem") ? List.of(status(state), text("coordinates", position.m_123341_(), position.m_123342_(), position.m_123343_()), text("structure_help")) : List.of(status(state), text("structure_help"));
        }
        // This region covers both the start button (14 to 116) and the stop button (124 to 226).
        if (localX >= 14 && localX < 226 && localY >= 228 && localY < 247) return List.of(text("stop_help"));
        if (localX >= 14 && localX < 346 && localY >= 48 && localY < 67) return List.of(text("mode_change_help"));
        if (localX >= 14 && localX < 346 && localY >= 213 && localY < 226) return List.of(text("network_help"), text(state.m_128471_("CoreValid") ? "core_valid" : "core_invalid"));
        return List.of();
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn before the scale is pushed, so it still covers the unscaled
        // screen.
        m_280273_(graphics); graphics.m_280168_().m_85836_(); graphics.m_280168_().m_85841_(scale, scale, 1F);
        // Mouse coordinates are converted into the scaled layout space
        mouseX = (int) (mouseX / scale); mouseY = (int) (mouseY / scale); super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // The slot tooltip and details are both drawn under the pushed scale, so they use the
        // converted coordinates.
        m_280072_(graphics, mouseX, mouseY); List<Component> lines = details(mouseX, mouseY);
        if (!lines.isEmpty()) graphics.m_280666_(f_96547_, lines, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Dividing by scale lets clicks hit widgets that were laid out in the unscaled design space.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return super.m_6375_(mouseX / scale, mouseY / scale, button); }
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { return super.m_6348_(mouseX / scale, mouseY / scale, button); }
    /**
     * The drag deltas are converted as well as the position.
     */
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return super.m_7979_(mouseX / scale, mouseY / scale, button, dragX / scale, dragY / scale); }
    /**
     * Only the position is converted; the scroll amount passes through unchanged.
     */
    @Override public boolean m_6050_(double mouseX, double mouseY, double scroll) { return super.m_6050_(mouseX / scale, mouseY / scale, scroll); }
    @Override public void m_94757_(double mouseX, double mouseY) { super.m_94757_(mouseX / scale, mouseY / scale); }
}
