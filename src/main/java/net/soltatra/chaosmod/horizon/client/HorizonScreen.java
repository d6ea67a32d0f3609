/*
 * Draws a scaled container screen for the horizon machine from the CompoundTag snapshot held in
 * the menu's state field, and sends numbered button ids back when controls are pressed. m_7856_
 * computes a uniform shrink factor and enlarges the logical width and height. m_88315_ applies
 * that factor to the pose stack, and every mouse override divides incoming coordinates by it, so
 * drawing and hit tests agree. updateControls runs once at setup and again on every m_181908_
 * call, so labels and enabled flags follow the latest state. The hover rectangles in details reuse
 * the pixel boxes that the background and buttons are laid out on.
 */
package net.soltatra.chaosmod.horizon.client;

import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.horizon.HorizonMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class HorizonScreen extends AbstractContainerScreen<HorizonMenu> {
    /**
     * Opaque ARGB colours (alpha 0xFF) shared by text, indicators and accent underlines.
     */
    private static final int TEXT = 0xFFE3E9F1, MUTED = 0xFFA7B1C3, ACCENT = 0xFFB885E3, GOOD = 0xFF87DDB5, WARN = 0xFFE9AE74;
    /**
     * Uniform shrink factor, never above 1; it stays 1 until m_7856_ recomputes it.
     */
    private float scale = 1f;
    private Button toggle, condense, targetBtn, transmute;
    private final Button[] intensities = new Button[3];
    private Button install, remove;

    public HorizonScreen(HorizonMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Fixes the panel at 390 by 360, the same size the background fills in m_7286_ use, and
        // sets 114, 259 as where m_280003_ draws f_169604_.
        f_97726_ = 390; f_97727_ = 360; f_97730_ = 114; f_97731_ = 259;
    }

    /**
     * Every key gets the gui.chaosmod.horizon. prefix; arguments fill the key's placeholders.
     */
    private Component text(String key, Object... arguments) { return Component.m_237110_("gui.chaosmod.horizon." + key, arguments); }
    /**
     * Forwards a button id with this menu's container id through f_91072_, doing nothing if either
     * is null. Ids: 0 toggle, 1 condense, 2 transmute, 3 to 5 intensities, 6 install, 7 remove, 8
     * target.
     */
    private void send(int button) { if (f_96541_ != null && f_96541_.f_91072_ != null) f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, button); }

    @Override protected void m_7856_() {
        // Keeps an 8 pixel margin. Example: a 300 by 200 window gives min(292/390, 192/360), about
        // 0.533; a large window gives 1.
        scale = Math.min(1f, Math.min((f_96543_ - 8f) / f_97726_, (f_96544_ - 8f) / f_97727_));
        // Must run before super.m_7856_ so the panel origin is centred in the enlarged space.
        // Example: 300 / 0.533 rounds to 563 and 200 becomes 375, so the 390 by 360 panel fits.
        f_96543_ = Math.round(f_96543_ / scale); f_96544_ = Math.round(f_96544_ / scale);
        super.m_7856_();
        toggle = m_142416_(Button.m_253074_(text("start"), button -> send(0)).m_252987_(f_97735_ + 290, f_97736_ + 27, 84, 16).m_253136_());
        condense = m_142416_(Button.m_253074_(text("mode.0"), button -> send(1)).m_252987_(f_97735_ + 16, f_97736_ + 47, 90, 18).m_253136_());
        targetBtn = m_142416_(Button.m_253074_(text("target.extract"), button -> send(8)).m_252987_(f_97735_ + 109, f_97736_ + 47, 84, 18).m_253136_());
        transmute = m_142416_(Button.m_253074_(text("mode.1"), button -> send(2)).m_252987_(f_97735_ + 197, f_97736_ + 47, 177, 18).m_253136_());
        for (int index = 0; index < 3; index++) {
            // Copied into a local because the lambda needs an effectively final value; index 0, 1,
            // 2 sends 3, 4, 5 and places buttons at x 16, 137, 258.
            int intensity = index;
            intensities[index] = m_142416_(Button.m_253074_(text("intensity." + index), button -> send(3 + intensity))
                    .m_252987_(f_97735_ + 16 + index * 121, f_97736_ + 70, 116, 17).m_253136_());
        }
        install = m_142416_(Button.m_253074_(text("install"), button -> send(6)).m_252987_(f_97735_ + 91, f_97736_ + 198, 79, 18).m_253136_());
        remove = m_142416_(Button.m_253074_(text("remove"), button -> send(7)).m_252987_(f_97735_ + 220, f_97736_ + 198, 79, 18).m_253136_());
        // Sets labels and enabled flags immediately so the first frame already matches the state.
        updateControls();
    }

    /**
     * While Active, all buttons except toggle are disabled. Otherwise the current mode and
     * intensity buttons are disabled, so only the other choices can be clicked. Mass decides
     * install versus remove, so exactly one of them is enabled.
     */
    private void updateControls() {
        CompoundTag state = f_97732_.state;
        toggle.m_93666_(text(state.m_128471_("Enabled") ? "stop" : "start"));
        boolean active = state.m_128471_("Active");
        condense.f_93623_ = !active && state.m_128451_("Mode") != 0;
        transmute.f_93623_ = !active && state.m_128451_("Mode") != 1;
        targetBtn.f_93623_ = !active;
        // Only CondenseTarget 1 shows retain; any other value, including an absent key read as 0,
        // shows extract.
        targetBtn.m_93666_(text(state.m_128451_("CondenseTarget") == 1 ? "target.retain" : "target.extract"));
        for (int i = 0; i < 3; i++) intensities[i].f_93623_ = !active && state.m_128451_("Intensity") != i;
        install.f_93623_ = !active && state.m_128454_("Mass") <= 0L;
        remove.f_93623_ = !active && state.m_128454_("Mass") > 0L;
    }

    @Override protected void m_181908_() { super.m_181908_(); updateControls(); }

    private void fit(GuiGraphics graphics, Component value, int x, int y, int width, int color) {
        // Shrinks text to fit width but never enlarges it; Math.max(1, ...) avoids dividing by
        // zero for empty text. Example: 300 pixel text in a 150 pixel box draws at factor 0.5.
        float factor = Math.min(1f, width / (float)Math.max(1, f_96547_.m_92852_(value)));
        graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(f_97735_ + x, f_97736_ + y, 0); graphics.m_280168_().m_85841_(factor, factor, 1f);
        graphics.m_280614_(f_96547_, value, 0, 0, color, false); graphics.m_280168_().m_85849_();
    }

    private void bar(GuiGraphics graphics, int y, double fraction, int color, Component label) {
        // NaN or infinite fractions draw as empty; others are clamped to 0..1.
        fraction = Double.isFinite(fraction) ? Math.max(0, Math.min(1, fraction)) : 0d;
        int x = f_97735_ + 16, top = f_97736_ + y;
        graphics.m_280509_(x - 1, top - 1, x + 219, top + 15, 0xFF596176);
        graphics.m_280509_(x, top, x + 218, top + 14, 0xFF101621);
        // The fill spans up to 216 pixels inside the 218 pixel well. The gradient ends on the
        // colour with the top bit of each channel cleared, e.g. 0xFF4589BE ends at 0xFF45093E.
        if (fraction > 0d) graphics.m_280024_(x + 1, top + 1, x + 1 + (int)(216d * fraction), top + 13, color, color & 0xFF7F7F7F | 0xFF000000);
        fit(graphics, label, 20, y + 3, 210, 0xFFFFFFFF);
    }

    /**
     * A maximum of zero or below is treated as 1, so ratio(5, 0) is 5, which bar then clamps to 1.
     */
    private static double ratio(long value, long maximum) { return value / (double)Math.max(1L, maximum); }
    /**
     * Groups digits with commas regardless of the player's locale: 1234567 becomes "1,234,567".
     */
    private static String whole(long value) { return String.format(Locale.ROOT, "%,d", value); }
    public static String energy(long value) { return BigEnergyMath.formatEnergySmart(value); }
    /**
     * Mass is stored in thousandths: 5000 shows "5", and 1500 shows "1.50" without grouping.
     */
    private static String mass(long milli) { return milli % 1000L == 0L ? whole(milli / 1000L) : String.format(Locale.ROOT, "%.2f", milli / 1000d); }

    /**
     * First match wins: Feedback, then validation, Error, State, and finally the Active and
     * Enabled flags. ValidationProgress counts 10000 as complete, so 7550 shows 76.
     */
    private Component status(CompoundTag state) {
        if (!state.m_128461_("Feedback").isEmpty()) return text("feedback." + state.m_128461_("Feedback"));
        if (state.m_128471_("Validating")) return text("validating", Math.round(state.m_128451_("ValidationProgress") / 100d));
        if (!state.m_128461_("Error").isEmpty()) return text("error." + state.m_128461_("Error"));
        if (state.m_128441_("State") && !state.m_128461_("State").isEmpty()) return text("state." + state.m_128461_("State"));
        return text(state.m_128471_("Active") ? "processing" : state.m_128471_("Enabled") ? "waiting" : "stopped");
    }

    @Override protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_; CompoundTag state = f_97732_.state;
        graphics.m_280509_(x, y, x + 390, y + 360, 0xFF10151D); graphics.m_280509_(x + 2, y + 2, x + 388, y + 358, 0xFF30394B);
        graphics.m_280509_(x + 3, y + 3, x + 387, y + 24, 0xFF18202C); graphics.m_280509_(x + 12, y + 24, x + 378, y + 25, ACCENT);
        graphics.m_280509_(x + 10, y + 90, x + 380, y + 177, 0xFF1A2331); graphics.m_280509_(x + 10, y + 179, x + 78, y + 253, 0xFF202938); graphics.m_280509_(x + 312, y + 179, x + 380, y + 253, 0xFF202938); graphics.m_280509_(x + 85, y + 179, x + 305, y + 253, 0xFF202938); graphics.m_280509_(x + 108, y + 257, x + 282, y + 350, 0xFF202938);
        boolean valid = state.m_128471_("Valid"); graphics.m_280509_(x + 17, y + 32, x + 21, y + 36, valid ? GOOD : WARN);
        // Mode 1 shifts the underline 181 pixels from under the condense button to under the
        // transmute button.
        graphics.m_280509_(x + 16 + (state.m_128451_("Mode") == 1 ? 181 : 0), y + 65, x + 193 + (state.m_128451_("Mode") == 1 ? 181 : 0), y + 67, ACCENT);
        // Intensity is clamped to 0..2 so out-of-range values still underline a real button; the
        // 121 pixel step matches the intensity button spacing.
        graphics.m_280509_(x + 16 + Math.max(0, Math.min(2, state.m_128451_("Intensity"))) * 121, y + 87, x + 132 + Math.max(0, Math.min(2, state.m_128451_("Intensity"))) * 121, y + 89, ACCENT);
        fit(graphics, state.m_128471_("Validating") ? text("validating", Math.round(state.m_128451_("ValidationProgress") / 100d)) : text(valid ? "structure_ready" : "structure_invalid"), 26, 30, 253, valid ? GOOD : WARN);
        bar(graphics, 94, ratio(state.m_128454_("Energy"), state.m_128454_("MaxEnergy")), 0xFF4589BE, text("energy", energy(state.m_128454_("Energy")), energy(state.m_128454_("MaxEnergy"))));
        bar(graphics, 113, ratio(state.m_128451_("Fluid"), state.m_128451_("MaxFluid")), 0xFF8D55C0, text("fluid", whole(state.m_128451_("Fluid")), whole(state.m_128451_("MaxFluid"))));
        // Stability uses 10000 as full: 7525 fills about three quarters and reads "75.25".
        bar(graphics, 132, state.m_128451_("Stability") / 10_000d, 0xFF8167B0, text("stability", String.format(Locale.ROOT, "%.2f", state.m_128451_("Stability") / 100d)));
        // While validating, the bar shows ValidationProgress but the label still shows recipe
        // progress: Progress 30 of Duration 120 reads 25.
        bar(graphics, 151, state.m_128471_("Validating") ? state.m_128451_("ValidationProgress") / 10_000d : ratio(state.m_128451_("Progress"), state.m_128451_("Duration")), 0xFFB777DC, text("progress", Math.round(100 * ratio(state.m_128451_("Progress"), state.m_128451_("Duration")))));
        fit(graphics, text(state.m_128454_("Usage") > 0L ? "usage" : "required_energy", energy(state.m_128454_("Usage") > 0L ? state.m_128454_("Usage") : state.m_128454_("RequiredEnergy"))), 244, 95, 128, TEXT);
        fit(graphics, text("projectors", valid ? 4 : 0), 244, 110, 128, valid ? GOOD : MUTED);
        fit(graphics, text("singularity." + (state.m_128461_("Singularity").isEmpty() ? "EMPTY" : state.m_128461_("Singularity"))), 244, 125, 128, ACCENT);
        fit(graphics, text("mass", mass(state.m_128454_("Mass")), mass(state.m_128454_("MaxMass"))), 244, 140, 128, TEXT);
        // A Duration of 0 falls back to RecipeDuration, so the full time shows before processing
        // starts.
        int duration = state.m_128451_("Duration") > 0 ? state.m_128451_("Duration") : state.m_128451_("RecipeDuration");
        // Divides by 20, rounding up and never below 0: 21 gives 2, 20 gives 1, 0 gives 0.
        fit(graphics, text("remaining", (Math.max(0, duration - state.m_128451_("Progress")) + 19) / 20), 244, 155, 128, MUTED);
        fit(graphics, status(state), 16, 169, 358, valid ? TEXT : WARN);
        fit(graphics, text("input"), 16, 181, 54, MUTED); fit(graphics, text("output"), 320, 181, 54, MUTED); fit(graphics, text("internal_singularity"), 91, 183, 208, MUTED); fit(graphics, text("stabilizers"), 91, 223, 208, MUTED);
        // The slot with index 21 gets an accent frame and the others grey; each frame extends one
        // pixel beyond the 16 by 16 well.
        for (Slot slot : f_97732_.f_38839_) { graphics.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, x + slot.f_40220_ + 17, y + slot.f_40221_ + 17, slot.f_40219_ == 21 ? ACCENT : 0xFF9299A9); graphics.m_280509_(x + slot.f_40220_, y + slot.f_40221_, x + slot.f_40220_ + 16, y + slot.f_40221_ + 16, 0xFF101621); }
    }

    @Override protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Shrinks the title to fit 363 pixels.
        float factor = Math.min(1f, 363f / Math.max(1, f_96547_.m_92852_(f_96539_)));
        graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(12f, 9f, 0f); graphics.m_280168_().m_85841_(factor, factor, 1f); graphics.m_280614_(f_96547_, f_96539_, 0, 0, 0xFFEAD7FA, false); graphics.m_280168_().m_85849_();
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, MUTED, false);
    }

    private List<Component> details(int mouseX, int mouseY) {
        // The mouse arrives already divided by scale and is made panel-relative. The first
        // matching rectangle wins, and an empty list means no tooltip.
        CompoundTag state = f_97732_.state; int x = mouseX - f_97735_, y = mouseY - f_97736_;
        if (x >= 109 && x < 193 && y >= 47 && y < 65) { int target = state.m_128451_("CondenseTarget"); return List.of(text(target == 1 ? "target.retain" : "target.extract"), text(target == 1 ? "target.retain.desc" : "target.extract.desc")); }
        if (x >= 16 && x < 106 && y >= 47 && y < 65) return List.of(text("mode.0")); if (x >= 197 && x < 374 && y >= 47 && y < 65) return List.of(text("mode.1"));
        if (x >= 16 && x < 234 && y >= 93 && y < 109) return List.of(text("energy_exact", whole(state.m_128454_("Energy")), whole(state.m_128454_("MaxEnergy"))));
        if (x >= 16 && x < 234 && y >= 112 && y < 128) return List.of(Component.m_237115_("fluid_type.chaosmod.darklight_liquid"), text("fluid", whole(state.m_128451_("Fluid")), whole(state.m_128451_("MaxFluid"))), text("recipe_fluid", whole(state.m_128451_("RecipeFluid"))));
        if (x >= 244 && x < 375 && y >= 92 && y < 108) return List.of(text("usage", whole(state.m_128454_("Usage")) + " FE"), text("required_energy", whole(state.m_128454_("RequiredEnergy")) + " FE"));
        // Problem holds a packed position that BlockPos.m_122022_ unpacks to show its coordinates.
        if (x >= 16 && x < 284 && y >= 27 && y < 43) { BlockPos problem = BlockPos.m_122022_(state.m_128454_("Problem")); return List.of(status(state), text("coordinates", problem.m_123341_(), problem.m_123342_(), problem.m_123343_()), text("assembly_help")); }
        if (x >= 244 && x < 375 && y >= 122 && y < 151) return List.of(text("mass", mass(state.m_128454_("Mass")), mass(state.m_128454_("MaxMass"))), text("recipe_mass", mass(state.m_128454_("RecipeMass"))), text("mass_help"));
        // These two ranges match the install and remove button rectangles.
        if (((x >= 91 && x < 170) || (x >= 220 && x < 299)) && y >= 198 && y < 217) return List.of(text("installation_help")); return List.of();
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ runs before the pose is pushed, so only the content is scaled.
        m_280273_(graphics); graphics.m_280168_().m_85836_(); graphics.m_280168_().m_85841_(scale, scale, 1f); int scaledMouseX = (int)(mouseX / scale), scaledMouseY = (int)(mouseY / scale);
        // The tooltip is drawn inside the same scaled pose before the pop restores it.
        super.m_88315_(graphics, scaledMouseX, scaledMouseY, partialTick); m_280072_(graphics, scaledMouseX, scaledMouseY); List<Component> info = details(scaledMouseX, scaledMouseY); if (!info.isEmpty()) graphics.m_280666_(f_96547_, info, scaledMouseX, scaledMouseY); graphics.m_280168_().m_85849_();
    }

    /**
     * Dividing by scale maps window coordinates into the enlarged layout so clicks land on the
     * scaled widgets.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return super.m_6375_(mouseX / scale, mouseY / scale, button); }
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { return super.m_6348_(mouseX / scale, mouseY / scale, button); }
    /**
     * Drag deltas are divided too, so movement matches the scaled content.
     */
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return super.m_7979_(mouseX / scale, mouseY / scale, button, deltaX / scale, deltaY / scale); }
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { return super.m_6050_(mouseX / scale, mouseY / scale, delta); }
    @Override public void m_94757_(double mouseX, double mouseY) { super.m_94757_(mouseX / scale, mouseY / scale); }
}
