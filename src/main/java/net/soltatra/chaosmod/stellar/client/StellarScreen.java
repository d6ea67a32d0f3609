/*
 * Draws the client panel for a machine that works either as a large reactor or as a small
 * liquefier, reading its figures mostly from the menu's machine.view tag. Button presses and typed
 * rates become integer action codes sent to the server in a MenuButtonC2SPacket. The whole screen
 * is drawn at one shrink factor so it fits small windows, and every mouse event is divided by that
 * factor before the base class sees it. Control labels and visibility are refreshed from the view
 * each time m_181908_ runs.
 */
package net.soltatra.chaosmod.stellar.client;

import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.MenuButtonC2SPacket;
import net.soltatra.chaosmod.stellar.StellarMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class StellarScreen extends AbstractContainerScreen<StellarMenu> {
  private static final int TEXT = 0xFFE0E6EF, MUTED = 0xFFAAB4C8, GOLD = 0xFFFFD96A;
  /**
   * At most 1; chosen in m_7856_ and used both to scale the pose in m_88315_ and to divide each
   * incoming mouse coordinate.
   */
  private float scale = 1.0F;
  private Button toggle, less, more, low, normal, high, autoBtn;
  private EditBox injectionInput;
  /**
   * True while updateInjectionField writes the box, so the responder ignores that text instead of
   * sending it back to the server.
   */
  private boolean updatingInput;

  public StellarScreen(StellarMenu menu, Inventory inventory, Component title) {
    super(menu, inventory, title);
    // 350 by 324 matches the outer panel filled in m_7286_, and m_7856_ compares it with the
    // window size to pick the scale.
    f_97726_ = 350;
    f_97727_ = 324;
    f_97730_ = 94;
    f_97731_ = 228;
  }

  private Component text(String key, Object... args) {
    return Component.m_237110_("gui.chaosmod.stellar." + key, args);
  }

  /**
   * Codes are 0 for the start/stop button, 1 for the mode button, 2 to 4 for low, normal and high,
   * and 1000 plus a rate in thousandths (0 to 6667) from the injection controls; nothing is sent
   * while f_96541_.f_91072_ is null.
   */
  private void send(int action) {
    if (f_96541_.f_91072_ != null)
      ModMessages.sendToServer(new MenuButtonC2SPacket(f_97732_.f_38840_, action));
  }

  /**
   * Uses the InjectionRate the server put in the view and falls back to the machine's
   * injectionRateMilli when that key is absent; the result is in thousandths of the mB/t shown in
   * the box.
   */
  private int currentInjectionMilli() {
    return f_97732_.machine.view.m_128441_("InjectionRate")
        ? f_97732_.machine.view.m_128451_("InjectionRate")
        : f_97732_.machine.injectionRateMilli();
  }

  /**
   * The scale must be set and the window size rewritten before super.m_7856_() so that the base
   * set-up works in unscaled panel units; e.g. a 300 by 250 window gives min(292/350, 242/324) =
   * 0.747.
   */
  @Override
  protected void m_7856_() {
    // Shrink the whole screen to fit small windows; never enlarge it.
    scale = Math.min(1F, Math.min((f_96543_ - 8F) / f_97726_, (f_96544_ - 8F) / f_97727_));
    // With scale 0.747 the base class sees a virtual window of about 402 by 335, which the pose
    // scaling in m_88315_ then shrinks back onto the real one.
    f_96543_ = Math.round(f_96543_ / scale);
    f_96544_ = Math.round(f_96544_ / scale);
    super.m_7856_();
    toggle = m_142416_(Button
        .m_253074_(text("start"), b -> send(0))
        .m_252987_(f_97735_ + 238, f_97736_ + 195, 100, 20)
        .m_253136_());
    injectionInput = new EditBox(f_96547_, f_97735_ + 17, f_97736_ + 117, 60, 14, Component.m_237113_("mB/t"));
    injectionInput.m_94199_(7);
    // Only digits and dots pass, so a minus sign can never be typed; strings such as "", "." or
    // "1.2.3" still pass and are dropped when parsing fails below.
    injectionInput.m_94153_(s -> s.matches("[0-9.]*"));
    // Each accepted edit is sent at once: the text is read as mB/t, multiplied by 1000, rounded
    // and clamped to 0..6667, e.g. "2.5" sends 3500 and "9" sends 7667.
    injectionInput.m_94151_(s -> {
      if (updatingInput)
        return;
      try {
        double v = Double.parseDouble(s);
        int milli = (int) Math.round(v * 1000);
        send(1000 + Math.max(0, Math.min(6667, milli)));
      } catch (NumberFormatException ignored) {
      }
    });
    m_142416_(injectionInput);
    // The minus and plus buttons step the current rate by 100 thousandths (0.1 mB/t); minus stops
    // at 0 and plus at 6667, matching the text box limits.
    less = m_142416_(Button
        .m_253074_(Component.m_237113_("-"), b -> send(1000 + Math.max(0, currentInjectionMilli() - 100)))
        .m_252987_(f_97735_ + 80, f_97736_ + 117, 14, 14)
        .m_253136_());
    more = m_142416_(Button
        .m_253074_(Component.m_237113_("+"),
            b -> send(1000 + Math.min(6667, currentInjectionMilli() + 100)))
        .m_252987_(f_97735_ + 96, f_97736_ + 117, 14, 14)
        .m_253136_());
    low = m_142416_(Button
        .m_253074_(text("low"), b -> send(2))
        .m_252987_(f_97735_ + 17, f_97736_ + 136, 45, 16)
        .m_253136_());
    normal = m_142416_(Button
        .m_253074_(text("normal"), b -> send(3))
        .m_252987_(f_97735_ + 65, f_97736_ + 136, 45, 16)
        .m_253136_());
    high = m_142416_(Button
        .m_253074_(text("high"), b -> send(4))
        .m_252987_(f_97735_ + 17, f_97736_ + 155, 45, 16)
        .m_253136_());
    autoBtn = m_142416_(Button
        .m_253074_(text("toggle_mode"), b -> send(1))
        .m_252987_(f_97735_ + 65, f_97736_ + 155, 45, 16)
        .m_253136_());
    updateInjectionField();
    updateControls();
  }

  /**
   * Called from m_7856_ and on every m_181908_, so the reactor-only widgets and the start/stop
   * label follow the server's view as it changes.
   */
  private void updateControls() {
    var data = f_97732_.machine.view;
    boolean reactor = f_97732_.machine.reactor();
    autoBtn.f_93624_ = less.f_93624_ = more.f_93624_ = low.f_93624_ = normal.f_93624_ = high.f_93624_ = reactor;
    injectionInput.f_93624_ = reactor;
    toggle.m_93666_(text(data.m_128471_("Enabled") ? "stop" : "start"));
    updateInjectionField();
  }

  private void updateInjectionField() {
    // Leaves the box alone while m_93696_ is true, so text being typed is not overwritten; the
    // null check covers calls before m_7856_ has created it.
    if (injectionInput == null || injectionInput.m_93696_())
      return;
    // Three decimals match what the responder parses, e.g. 2500 becomes "2.500"; comparing first
    // avoids rewriting an unchanged box on every refresh.
    String formatted = String.format(Locale.ROOT, "%.3f", currentInjectionMilli() / 1000.0);
    if (!formatted.equals(injectionInput.m_94155_())) {
      updatingInput = true;
      injectionInput.m_94144_(formatted);
      updatingInput = false;
    }
  }

  @Override
  protected void m_181908_() {
    super.m_181908_();
    updateControls();
  }

  /**
   * Shrinks the label uniformly so its width never exceeds width, e.g. a 150 pixel label in 94
   * pixels draws at 0.627; Math.max keeps an empty label from dividing by zero.
   */
  private void fit(GuiGraphics graphics, Component label, int x, int y, int width, int color) {
    float size = Math.min(1F, (float) width / Math.max(1, f_96547_.m_92852_(label)));
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_252880_(f_97735_ + x, f_97736_ + y, 0.0F);
    graphics.m_280168_().m_85841_(size, size, 1.0F);
    graphics.m_280614_(f_96547_, label, 0, 0, color, false);
    graphics.m_280168_().m_85849_();
  }

  /**
   * Right-aligned variant of fit: the scaled width w * size is subtracted from rightX so the text
   * ends there, e.g. w 100 and maxWidth 80 give size 0.8 and a start at rightX - 80.
   */
  private void fitRight(GuiGraphics graphics, Component label, int rightX, int y, int maxWidth,
      int color) {
    int w = Math.max(1, f_96547_.m_92852_(label));
    float size = Math.min(1F, (float) maxWidth / w);
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_252880_(f_97735_ + rightX - w * size, f_97736_ + y, 0.0F);
    graphics.m_280168_().m_85841_(size, size, 1.0F);
    graphics.m_280614_(f_96547_, label, 0, 0, color, false);
    graphics.m_280168_().m_85849_();
  }

  /**
   * One row of the metrics box: translated name on the left, value right-aligned at 332, and a
   * darker band behind it when stripe is set, so callers alternate it for striped rows.
   */
  private void metric(GuiGraphics g, String label, String value, int y, boolean stripe) {
    if (stripe)
      g.m_280509_(f_97735_ + 124, f_97736_ + y - 2, f_97735_ + 336, f_97736_ + y + 10, 0xFF192230);
    fit(g, text(label), 128, y, 122, MUTED);
    fitRight(g, Component.m_237113_(value), 332, y, 80, TEXT);
  }

  /**
   * Draws a framed 216 pixel bar whose fill spans up to 214 pixels; non-finite fractions draw
   * empty and others are clamped to 0..1, so 0.5 fills 107 pixels.
   */
  private void bar(GuiGraphics g, int y, double fraction, int color, Component label) {
    int x = f_97735_ + 122, top = f_97736_ + y;
    fraction = Double.isFinite(fraction) ? Math.max(0.0, Math.min(1.0, fraction)) : 0.0;
    g.m_280509_(x - 1, top - 1, x + 217, top + 17, 0xFF687184);
    g.m_280509_(x, top, x + 216, top + 16, 0xFF111722);
    if (fraction > 0)
      g.m_280024_(x + 1, top + 1, x + 1 + (int) (214 * fraction), top + 15, color,
          (color & 0x7F7F7F) | 0xFF000000);
    fit(g, label, 126, y + 4, 208, 0xFFFFFFFF);
  }

  /**
   * A capacity below 1 counts as 1, so zero capacity yields the value itself instead of NaN or
   * infinity, and bar clamps the result.
   */
  private double fraction(long value, long capacity) {
    return (double) value / Math.max(1, capacity);
  }

  /**
   * JobFluid, when present, decides whether liquefying gets its darklight variant; otherwise the
   * Darklight flag does, and an empty State shows as idle.
   */
  private Component operationalState(CompoundTag view) {
    String state = view.m_128461_("State");
    boolean darklight = view.m_128441_("JobFluid")
        ? view.m_128461_("JobFluid").equals("chaosmod:darklight_liquid")
        : view.m_128471_("Darklight");
    if (state.equals("liquefying") && darklight)
      state = "liquefying_darklight";
    return text("state." + (state.isEmpty() ? "idle" : state));
  }

  /**
   * Redrawn from the view on every call: fixed frames, the structure line, the energy, fluid and
   * stability bars, then either the reactor readout and metrics or the liquefier progress and
   * estimates, then slot frames and the status line.
   */
  @Override
  protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
    var view = f_97732_.machine.view;
    boolean reactor = f_97732_.machine.reactor();
    int x = f_97735_, y = f_97736_;
    g.m_280509_(x, y, x + 350, y + 324, 0xFF11151D);
    g.m_280509_(x + 2, y + 2, x + 348, y + 322, 0xFF30394B);
    g.m_280509_(x + 3, y + 3, x + 347, y + 24, 0xFF18202C);
    g.m_280509_(x + 8, y + 24, x + 342, y + 25, 0xFFAA8641);
    g.m_280509_(x + 8, y + 27, x + 342, y + 222, 0xFF1F2735);
    g.m_280509_(x + 12, y + 29, x + 338, y + 44, 0xFF161D28);
    g.m_280509_(x + 12, y + 44, x + 338, y + 45, 0xFF2B3548);
    g.m_280509_(x + 12, y + 48, x + 116, y + 186, 0xFF2A3446);
    g.m_280509_(x + 13, y + 49, x + 115, y + 185, 0xFF151C27);
    g.m_280509_(x + 82, y + 192, x + 232, y + 218, 0xFF2A3446);
    g.m_280509_(x + 83, y + 193, x + 231, y + 217, 0xFF151C27);
    g.m_280509_(x + 88, y + 225, x + 262, y + 317, 0xFF202837);
    boolean valid = view.m_128471_("Valid");
    g.m_280509_(x + 16, y + 35, x + 20, y + 39, valid ? 0xFF82DFB0 : 0xFFF4A16D);
    fit(g, text(valid ? "structure_ready" : "structure_invalid"), 24, 33, 220,
        valid ? 0xFF82DFB0 : 0xFFF4A16D);
    fitRight(g, Component.m_237113_(reactor ? "11 \u00d7 11 \u00d7 11" : "3 \u00d7 3 \u00d7 3"), 334, 33, 72,
        MUTED);
    bar(g, 49, fraction(view.m_128454_("Energy"), view.m_128454_("MaxEnergy")), 0xFF3981B4,
        text("energy_bar", StellarNumbers.energy(view.m_128454_("Energy")),
            StellarNumbers.energy(view.m_128454_("MaxEnergy"))));
    // FluidId picks the fill colour: one for darklight liquid, another for any other fluid.
    bar(g, 70, fraction(view.m_128451_("Fluid"), view.m_128451_("MaxFluid")),
        view.m_128461_("FluidId").equals("chaosmod:darklight_liquid")
            ? 0xFF9D44D2
            : 0xFFE8B72D,
        text("fluid_bar", StellarNumbers.whole(view.m_128451_("Fluid")),
            StellarNumbers.whole(view.m_128451_("MaxFluid"))));
    // Stability is held in hundredths of a percent: 7550 fills 0.755 of the bar and reads "75.50".
    bar(g, 91, view.m_128451_("Stability") / 10000.0, 0xFF8869B5,
        text("stability_bar",
            String.format(Locale.ROOT, "%.2f", view.m_128451_("Stability") / 100.0)));
    if (reactor) {
      fit(g, text("containment"), 17, 53, 94, MUTED);
      fit(g, text(view.m_128471_("Containment") ? "online" : "offline"), 17, 64, 94, view.m_128471_("Containment") ? 0xFF82DFB0 : 0xFFF4A16D);
      // Formation is used when present, else Power; it is clamped to 0..1 and shown as a rounded
      // percent, e.g. 0.456 shows 46.
      float formation = (float) (view.m_128441_("Formation") ? view.m_128459_("Formation") : view.m_128459_("Power"));
      fit(g, text("sun_percent", Math.round(Math.max(0F, Math.min(1F, formation)) * 100F)), 17, 76, 94, GOLD);
      boolean auto = view.m_128471_("AutoMode");
      fit(g, text(auto ? "auto_mode" : "manual_mode"), 17, 88, 94, auto ? 0xFF44CC88 : 0xFFE8B72D);
      g.m_280509_(x + 17, y + 100, x + 111, y + 101, 0xFF253042);
      fit(g, text("injection_rate"), 17, 105, 94, MUTED);
      g.m_280509_(x + 122, y + 112, x + 338, y + 186, 0xFF2A3446);
      g.m_280509_(x + 123, y + 113, x + 337, y + 185, 0xFF151C27);
      metric(g, "generation", StellarNumbers.energy(view.m_128454_("Generation")) + "/t", 117, true);
      metric(g, "fuel_rate", StellarNumbers.decimal(view.m_128459_("FuelRate")) + " mB/t", 131, false);
      // Efficiency is truncated to a long before formatting, so its fractional part is dropped.
      metric(g, "efficiency", StellarNumbers.energy((long) view.m_128459_("Efficiency")) + "/kB", 145, true);
      metric(g, "liquefiers_needed", String.format(Locale.ROOT, "%.1f", view.m_128459_("LiquefiersNeeded")), 159, false);
      metric(g, "stability_work", String.valueOf(view.m_128451_("StabilityWork")), 173, true);
    } else {
      fit(g, text("liquefier_bars"), 17, 56, 94, MUTED);
      fit(g, text("solid_to_liquid"), 17, 102, 94, GOLD);
      bar(g, 112, fraction(view.m_128451_("Progress"), view.m_128451_("MaxProgress")), 0xFFC69E38,
          text("progress_bar", Math.max(0, view.m_128451_("Progress")), Math.max(1, view.m_128451_("MaxProgress"))));
      g.m_280509_(x + 122, y + 133, x + 338, y + 186, 0xFF2A3446);
      g.m_280509_(x + 123, y + 134, x + 337, y + 185, 0xFF151C27);
      // The count left is divided by 20 and rounded up: 41 gives 3 and 0 gives 0.
      int remaining = Math.max(0, view.m_128451_("MaxProgress") - view.m_128451_("Progress"));
      metric(g, "remaining", text("seconds", (remaining + 19) / 20).getString(), 139, true);
      metric(g, "usage", StellarNumbers.energy(view.m_128454_("Usage")) + "/t", 155, false);
      // Yield shows 1000 when the key is absent.
      metric(g, "yield", StellarNumbers.whole(view.m_128441_("Yield") ? view.m_128451_("Yield") : 1000) + " mB", 171, true);
    }
    // Frames each slot for which m_6659_ is true with a one-pixel border around its 16 pixel cell.
    for (Slot slot : f_97732_.f_38839_)
      if (slot.m_6659_()) {
        g.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, x + slot.f_40220_ + 17, y + slot.f_40221_ + 17, 0xFF9299A9);
        g.m_280509_(x + slot.f_40220_, y + slot.f_40221_, x + slot.f_40220_ + 16, y + slot.f_40221_ + 16, 0xFF111722);
      }
    fit(g, text("stabilizers"), 14, 189, 64, MUTED);
    Component feedback = operationalState(view);
    // An error message replaces the state line only while the structure is not valid and Error is
    // non-empty.
    if (!view.m_128471_("Valid") && !view.m_128461_("Error").isEmpty())
      feedback = text("error." + view.m_128461_("Error"));
    fit(g, feedback, 88, 201, 138, 0xFFD5DCE8);
  }

  @Override
  protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
    // The title shrinks to at most 302 pixels wide, the same fit rule as fit(), before f_169604_
    // is drawn at the position set in the constructor.
    float size = Math.min(1F, 302F / Math.max(1, f_96547_.m_92852_(f_96539_)));
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(12.0F, 9.0F, 0.0F);
    g.m_280168_().m_85841_(size, size, 1.0F);
    g.m_280614_(f_96547_, f_96539_, 0, 0, 0xFFF6E0A0, false);
    g.m_280168_().m_85849_();
    g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, MUTED, false);
  }

  /**
   * Takes coordinates already divided by scale; each range covers a bar including its one-pixel
   * border, e.g. the energy bar at y 49 spans 48 to 65, and any other point gives an empty list.
   */
  private List<Component> details(int mouseX, int mouseY) {
    var view = f_97732_.machine.view;
    int xx = mouseX - f_97735_, yy = mouseY - f_97736_;
    if (xx >= 122 && xx < 338) {
      if (yy >= 48 && yy < 66)
        return List.of(text("energy_exact", StellarNumbers.whole(view.m_128454_("Energy")),
            StellarNumbers.whole(view.m_128454_("MaxEnergy"))));
      if (yy >= 69 && yy < 87)
        return List.of(
            Component.m_237115_(view.m_128461_("FluidId")
                .equals("chaosmod:darklight_liquid")
                    ? "fluid_type.chaosmod.darklight_liquid"
                    : "fluid_type.chaosmod.stellar_liquid"),
            text("fluid_bar", StellarNumbers.whole(view.m_128451_("Fluid")),
                StellarNumbers.whole(view.m_128451_("MaxFluid"))));
      if (yy >= 90 && yy < 108)
        return List.of(text("stability_bar",
            String.format(Locale.ROOT, "%.2f", view.m_128451_("Stability") / 100.0)),
            text("stability_rate", StellarNumbers.decimal(view.m_128459_("StabilityLoss"))));
    }
    return List.of();
  }

  /**
   * m_280273_ runs before the pose is scaled; everything else, including the base class's widgets
   * and tooltips, is drawn scaled, and the mouse is divided by the same factor so hover tests
   * match, e.g. at 0.75 a pointer at 300 is handled as 400.
   */
  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
    m_280273_(g);
    g.m_280168_().m_85836_();
    g.m_280168_().m_85841_(scale, scale, 1.0F);
    int xx = (int) (mouseX / scale), yy = (int) (mouseY / scale);
    super.m_88315_(g, xx, yy, partial);
    m_280072_(g, xx, yy);
    List<Component> detail = details(xx, yy);
    if (!detail.isEmpty())
      g.m_280666_(f_96547_, detail, xx, yy);
    g.m_280168_().m_85849_();
  }

  /**
   * Each input override divides the pointer position by scale so clicks land on the widgets as
   * drawn.
   */
  @Override
  public boolean m_6375_(double mouseX, double mouseY, int button) {
    return super.m_6375_(mouseX / scale, mouseY / scale, button);
  }

  @Override
  public boolean m_6348_(double mouseX, double mouseY, int button) {
    return super.m_6348_(mouseX / scale, mouseY / scale, button);
  }

  /**
   * Drag deltas are divided too, because a movement on screen covers 1/scale as many panel units.
   */
  @Override
  public boolean m_7979_(double mouseX, double mouseY, int button, double deltaX,
      double deltaY) {
    return super.m_7979_(mouseX / scale, mouseY / scale, button, deltaX / scale,
        deltaY / scale);
  }

  /**
   * Only the position is divided; the scroll amount passes unchanged.
   */
  @Override
  public boolean m_6050_(double mouseX, double mouseY, double delta) {
    return super.m_6050_(mouseX / scale, mouseY / scale, delta);
  }

  /**
   * Same division for the pointer position passed to the base class.
   */
  @Override
  public void m_94757_(double mouseX, double mouseY) {
    super.m_94757_(mouseX / scale, mouseY / scale);
  }
}
