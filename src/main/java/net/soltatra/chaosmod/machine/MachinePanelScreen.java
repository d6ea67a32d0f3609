/*
 * Client screen that shows one machine's calibration row from a server-sent NBT snapshot and lets
 * the player step its five dials. update accepts a snapshot only for the same Root position, and
 * ticks asks for a new one every 20 ticks. The buttons send absolute target values built from the
 * dial array as it was when the buttons were made. Drawing and mouse input share uiScale, so the
 * fixed 360 by 274 panel shrinks to fit.
 */
package net.soltatra.chaosmod.machine;

import java.util.Locale;

import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class MachinePanelScreen extends Screen {
    private CompoundTag data; private int ticks, x, y; private float uiScale = 1F;
    public MachinePanelScreen(CompoundTag data) { super(Component.m_237115_("gui.chaosmod.calibration")); this.data = data; }
    /**
     * Every read goes through the first compound in the Rows list.
     */
    private CompoundTag row() { return data.m_128437_("Rows", 10).m_128728_(0); }
    /**
     * Rebuilding the widgets afterwards makes the button lambdas capture the new dial values.
     */
    public void update(CompoundTag next) { if (data.m_128454_("Root") != next.m_128454_("Root")) return; data = next; m_232761_(); }
    /**
     * The Root position is sent as both position arguments of the packet.
     */
    private void send(int action, int value) { BlockPos pos = BlockPos.m_122022_(data.m_128454_("Root")); ModMessages.sendToServer(new MachinePanelPacket(pos, pos, action, value)); }
    private String pct(double value) { return String.format(Locale.ROOT, "%.1f%%", value); }
    private void button(int bx, int by, String label, Runnable run) { m_142416_(Button.m_253074_(Component.m_237113_(label), b -> run.run()).m_252987_(x + bx, y + by, 32, 20).m_253136_()); }

    @Override protected void m_7856_() {
        // The 370 by 284 limit is the panel plus a margin. For example, a width of 300 gives a
        // scale of about 0.81, so x = (370 - 360) / 2 = 5.
        uiScale = Math.min(1F, Math.min(f_96543_ / 370F, f_96544_ / 284F)); x = (int)(f_96543_ / uiScale - 360) / 2; y = (int)(f_96544_ / uiScale - 274) / 2;
        int[] dial = row().m_128465_("Dial");
        // No buttons are made unless Dial holds exactly five values. Dial 4 uses action 15, and
        // dials 0 to 3 use actions 10 to 13.
        for (int i = 0; i < 5 && dial.length == 5; i++) { int n = i; int py = 105 + i * 30;
            button(204, py, "--", () -> send(n == 4 ? 15 : 10 + n, dial[n] - 100)); button(240, py, "-", () -> send(n == 4 ? 15 : 10 + n, dial[n] - 1));
            button(276, py, "+", () -> send(n == 4 ? 15 : 10 + n, dial[n] + 1)); button(312, py, "++", () -> send(n == 4 ? 15 : 10 + n, dial[n] + 100)); }
    }
    // periodically requests a refreshed view from the server
    @Override public void m_86600_() { if (++ticks % 20 == 0) send(-2, 0); }
    @Override public boolean m_7043_() { return false; }
    @Override public boolean m_6375_(double mx, double my, int button) { return super.m_6375_(mx / uiScale, my / uiScale, button); }
    @Override public boolean m_6348_(double mx, double my, int button) { return super.m_6348_(mx / uiScale, my / uiScale, button); }

    @Override public void m_88315_(GuiGraphics graphics, int mx, int my, float dt) {
        // The scale pushed here is popped after super.render, so the text and buttons use layout
        // coordinates.
        m_280273_(graphics); graphics.m_280168_().m_85836_(); graphics.m_280168_().m_85841_(uiScale, uiScale, 1F);
        graphics.m_280509_(x, y, x + 360, y + 274, 0xFF0C141F); graphics.m_280509_(x + 2, y + 2, x + 358, y + 24, 0xFF203C50);
        graphics.m_280430_(f_96547_, f_96539_, x + 12, y + 9, 0xFF83E4DC); CompoundTag rowTag = row(); double c = rowTag.m_128459_("Calibration");
        graphics.m_280488_(f_96547_, f_96547_.m_92834_(Component.m_237115_(rowTag.m_128461_("Name")).getString(), 332), x + 12, y + 34, 0xFFE0EBF5);
        graphics.m_280488_(f_96547_, "Calibration: " + pct(c * 100), x + 12, y + 53, 0xFF72EBBF);
        // When c is 0.75, this reads Speed 75.0%, Energy 120.0% and Loss +25.0%.
        graphics.m_280488_(f_96547_, "Speed " + pct(c * 100) + "  Energy " + pct(100 + (1 - c) * 80) + "  Loss +" + pct((1 - c) * 100), x + 12, y + 69, 0xFFBECDDB);
        graphics.m_280509_(x + 12, y + 90, x + 348, y + 91, 0xFF375468);
        int[] dial = rowTag.m_128465_("Dial"); String[] labels = {"ENERGY FREQUENCY", "FIELD ALIGNMENT", "PHASE OFFSET", "RESONANCE", "FLUX BALANCE"};
        // A raw value of 523 displays as 52.3. The quality shows as 0 unless DialQuality also has
        // five entries.
        for (int i = 0; i < 5 && dial.length == 5; i++) { graphics.m_280488_(f_96547_, labels[i], x + 12, y + 105 + i * 30, 0xFFD8E3F1); graphics.m_280488_(f_96547_, String.format(Locale.ROOT, "%.1f  (%d%%)", dial[i] / 10.0, rowTag.m_128465_("DialQuality").length == 5 ? rowTag.m_128465_("DialQuality")[i] : 0), x + 12, y + 116 + i * 30, 0xFF72EBBF); }
        graphics.m_280488_(f_96547_, "\u2212 / +: 0.1     -- / ++: 10.0", x + 12, y + 257, 0xFF8198AC);
        // The mouse position is unscaled so hover checks match the scaled buttons.
        super.m_88315_(graphics, (int)(mx / uiScale), (int)(my / uiScale), dt); graphics.m_280168_().m_85849_();
    }
}
