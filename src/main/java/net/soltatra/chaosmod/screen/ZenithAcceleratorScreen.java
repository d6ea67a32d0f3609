/*
 * Draws a two-page dashboard for the accelerator menu: an overview page with energy, charge and
 * speed bars, and a statistics page with eight label/value rows. The statistics flag picks the
 * page. The two tab buttons flip the flag and call update(). update() also runs on every m_181908_
 * call, so button labels and flags follow the menu's values. All drawing uses filled rectangles
 * and text placed relative to the panel's f_97735_/f_97736_ corner. m_88315_ layers the
 * background, the base rendering, the tooltips and then the hover help, in that order.
 */
package net.soltatra.chaosmod.screen;

import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.energy.EnergyDisplay;
import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class ZenithAcceleratorScreen extends AbstractContainerScreen<ZenithAcceleratorMenu> {
    /**
     * True while the statistics page is shown; false, the starting value, shows the overview bars.
     */
    private boolean statistics;
    private Button operation;
    private Button overview;
    private Button stats;

    public ZenithAcceleratorScreen(ZenithAcceleratorMenu menu, Inventory inventory, Component component) {
        super(menu, inventory, component);
        // The panel is 300 wide and 238 tall, and every pixel offset below assumes this size.
        this.f_97726_ = 300;
        this.f_97727_ = 238;
    }

    /**
     * Builds translatable text under the dashboard prefix, e.g. text("stop") uses the key
     * gui.chaosmod.accelerator.dashboard.stop.
     */
    private static Component text(String suffix, Object... args) {
        return Component.m_237110_("gui.chaosmod.accelerator.dashboard." + suffix, args);
    }

    private static String fe(long value) {
        return EnergyDisplay.format(value);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
        // The tab buttons sit side by side, 140 wide each, at 8 and 152 from the left edge. Each
        // sets the page flag and refreshes at once instead of waiting for the next update.
        overview = m_142416_(Button.m_253074_(text("overview"), button -> {
            statistics = false;
            update();
        }).m_252987_(f_97735_ + 8, f_97736_ + 23, 140, 18).m_253136_());
        stats = m_142416_(Button.m_253074_(text("stats"), button -> {
            statistics = true;
            update();
        }).m_252987_(f_97735_ + 152, f_97736_ + 23, 140, 18).m_253136_());
        // One button serves both start and stop. The click always forwards id 0 with the menu's
        // f_38840_ through f_91072_.m_105208_, and update() only changes its label.
        operation = m_142416_(Button.m_253074_(text("start"),
                button -> f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0))
                .m_252987_(f_97735_ + 12, f_97736_ + 96, 72, 20).m_253136_());
        // Runs once here so labels and flags are right before the first frame, since the button
        // fields were only just assigned.
        update();
    }

    /**
     * The tab for the page already shown gets f_93623_ false and the other gets true. The
     * operation button reads stop while operation is enabled. When stopped, its flag stays true
     * only for machine state 0 or 1; at state 2 or higher it is false.
     */
    private void update() {
        overview.f_93623_ = statistics;
        stats.f_93623_ = !statistics;
        operation.m_93666_(text(f_97732_.operationEnabled() ? "stop" : "start"));
        operation.f_93623_ = f_97732_.operationEnabled() || f_97732_.getMachineState() < 2;
    }

    @Override
    protected void m_181908_() {
        // Calls update() after the base work on each call, so button text tracks synced menu
        // values such as operationEnabled().
        super.m_181908_();
        update();
    }

    /**
     * Checks run in priority order and the first match wins. An incomplete structure (state 0)
     * hides every other condition, and metric 20 values 1 and 2 outrank stopping or stopped.
     */
    private Component status() {
        if (f_97732_.getMachineState() == 0) {
            return text("incomplete");
        }
        if (f_97732_.metric(20) == 1) {
            return text("dissipating");
        }
        if (f_97732_.metric(20) == 2) {
            return text("failed");
        }
        if (f_97732_.releasing()) {
            return text("stopping");
        }
        if (!f_97732_.operationEnabled()) {
            return text("stopped");
        }
        // Reached only while operation is enabled and not releasing. Metric 16 equal to 0 gives
        // the controlled text before energy or material is checked.
        if (f_97732_.metric(16) == 0) {
            return text("controlled");
        }
        if (f_97732_.needsEnergy()) {
            return text("no_energy");
        }
        // Material counts as missing if the menu says so, or in state 1 when slot 36's m_6657_ is
        // false.
        if (f_97732_.needsMaterial()
                || (f_97732_.getMachineState() == 1 && !f_97732_.f_38839_.get(36).m_6657_())) {
            return text("no_material");
        }
        // Falls back to text keyed by the machine state number, e.g. state 3 gives
        // gui.chaosmod.accelerator.state.3.
        return Component.m_237115_(f_97732_.releasing()
                ? "gui.chaosmod.accelerator.releasing"
                : "gui.chaosmod.accelerator.state." + f_97732_.getMachineState());
    }

    /**
     * Draws the label at y, then a dark 188 by 16 frame with a 186 by 14 track inside it, the
     * fill, a 2-pixel highlight on the fill, three quarter markers, and value2 centred over the
     * track.
     */
    private void bar(GuiGraphics graphics, int y, String label, long value, long maximum, int color, String value2) {
        int left = f_97735_ + 101;
        graphics.m_280614_(f_96547_, text(label), left, f_97736_ + y, 0xFFCEC8DB, false);
        graphics.m_280509_(left - 1, f_97736_ + y + 11, left + 187, f_97736_ + y + 27, 0xFF100E18);
        graphics.m_280509_(left, f_97736_ + y + 12, left + 186, f_97736_ + y + 26, 0xFF393445);
        // Fill width is 186 times value/maximum, clamped to 0..1 and rounded; a maximum of 0 or
        // less gives 0. For example, 50 of 100 gives 93 pixels, and 150 of 100 is held to 186.
        int width = maximum <= 0 ? 0
                : (int) Math.round(186.0 * Math.max(0.0, Math.min(1.0, (double) value / maximum)));
        graphics.m_280509_(left, f_97736_ + y + 12, left + width, f_97736_ + y + 26, color);
        graphics.m_280509_(left, f_97736_ + y + 12, left + width, f_97736_ + y + 14, 0x66FFFFFF);
        // Integer math places the markers at marker*186/4, which lands at 46, 93 and 139.
        for (int marker = 1; marker < 4; marker++) {
            graphics.m_280509_(left + marker * 186 / 4, f_97736_ + y + 12, left + marker * 186 / 4 + 1, f_97736_ + y + 26, 0x44302A40);
        }
        graphics.m_280137_(f_96547_, value2, left + 93, f_97736_ + y + 15, 0xFFFFFFFF);
    }

    /**
     * Rows start at top+53 and step down 11 pixels each. The value is right-aligned to end at
     * left+287 by subtracting its measured width.
     */
    private void row(GuiGraphics graphics, int row, String label, String value) {
        int y = f_97736_ + 53 + row * 11;
        graphics.m_280614_(f_96547_, text(label), f_97735_ + 101, y, 0xFFCEC8DB, false);
        graphics.m_280056_(f_96547_, value, f_97735_ + 287 - f_96547_.m_92895_(value), y, 0xFFFFFFFF, false);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        int left = f_97735_;
        int top = f_97736_;
        graphics.m_280509_(left, top, left + f_97726_, top + f_97727_, 0xFF292630);
        graphics.m_280509_(left + 2, top + 2, left + f_97726_ - 2, top + f_97727_ - 2, 0xFFB5B0C1);
        graphics.m_280614_(f_96547_, text("title"), left + 9, top + 8, 0xFF292333, false);
        // The left panel holds the material slots and status; the right panel spans the bar or row
        // area.
        graphics.m_280509_(left + 8, top + 47, left + 88, top + 146, 0xFF484351);
        graphics.m_280509_(left + 94, top + 47, left + 292, top + 146, 0xFF302D39);
        graphics.m_280653_(f_96547_, text("material"), left + 48, top + 54, 0xFFFFFFFF);
        // Status text is tinted red only for an incomplete structure (state 0), and 70 is passed
        // as its width.
        graphics.m_280554_(f_96547_, status(), left + 13, top + 124, 70,
                f_97732_.getMachineState() == 0 ? 0xFFFF8B80 : 0xFFE2DCEB);
        // Each slot in the menu gets an 18 by 18 dark border with a 16 by 16 fill at its own
        // f_40220_/f_40221_ position, so the frames follow whatever positions the menu assigns.
        for (Slot slot : f_97732_.f_38839_) {
            graphics.m_280509_(left + slot.f_40220_ - 1, top + slot.f_40221_ - 1,
                    left + slot.f_40220_ + 17, top + slot.f_40221_ + 17, 0xFF36313E);
            graphics.m_280509_(left + slot.f_40220_, top + slot.f_40221_,
                    left + slot.f_40220_ + 16, top + slot.f_40221_ + 16, 0xFF797184);
        }
        // The overview page draws three bars 31 pixels apart and then returns, so the rows below
        // draw only on the statistics page.
        if (!statistics) {
            bar(graphics, 55, "energy", f_97732_.getEnergyStored(), f_97732_.getEnergyCapacity(),
                    f_97732_.needsEnergy() ? 0xFFB36345 : 0xFF3199AE,
                    fe(f_97732_.getEnergyStored()) + " / " + fe(f_97732_.getEnergyCapacity()));
            // Charge and speed are already percentages, hence the fixed maximum of 100.
            bar(graphics, 86, "charge", f_97732_.metric(13), 100, 0xFFA84EC3, f_97732_.metric(13) + "%");
            bar(graphics, 117, "speed", f_97732_.getSpeedPercent(), 100, 0xFF477ECA,
                    f_97732_.getSpeedPercent() + "%");
            return;
        }
        // Metric 15 equal to 1 selects the perfect variants of full energy and full yield.
        boolean perfect = f_97732_.metric(15) == 1;
        row(graphics, 0, "draw", fe(f_97732_.actualConsumption()) + "/t");
        row(graphics, 1, "active_cost", fe(8_000_000L) + "/t");
        // Reserve divides stored energy by 160,000,000 and shows one decimal, e.g. 320,000,000
        // stored gives 2.0 s.
        row(graphics, 2, "reserve", String.format(Locale.ROOT, "%.1f s", f_97732_.getEnergyStored() / 160_000_000.0));
        row(graphics, 3, "full_energy", fe(ProgressionEnergy.collisionRecovery(perfect)));
        row(graphics, 4, "full_yield", Integer.toString(ProgressionEnergy.collisionYield(perfect)));
        row(graphics, 5, "current_yield", Integer.toString(f_97732_.getCollisionYield()));
        // A negative metric 14 shows -- instead of a percentage.
        row(graphics, 6, "collector", f_97732_.metric(14) < 0 ? "--" : f_97732_.metric(14) + "%");
        row(graphics, 7, "material_type", text("bar").getString());
    }

    /**
     * Left empty, so this hook draws nothing; the title is drawn in the background pass instead.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The order matters: background first, then the base rendering, then tooltips, and the
        // dashboard hover help last so it draws on top.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        m_280072_(graphics, mouseX, mouseY);
        // Hovering the status area (x 8..88, y 124..146, bounds inclusive) shows the structure
        // error text, but only while the state is 0.
        if (mouseX >= f_97735_ + 8 && mouseX <= f_97735_ + 88
                && mouseY >= f_97736_ + 124 && mouseY <= f_97736_ + 146
                && f_97732_.getMachineState() == 0) {
            graphics.m_280666_(f_96547_, List.of(Component.m_237115_(
                    "gui.chaosmod.accelerator.error." + f_97732_.getStructureError())), mouseX, mouseY);
        }
        // On the overview page, each hover band covers one bar's label and track. The energy band
        // shows the exact stored and capacity values with grouping separators, e.g. 1,500 / 10,000
        // FE.
        if (!statistics && mouseX >= f_97735_ + 100 && mouseX <= f_97735_ + 288) {
            if (mouseY >= f_97736_ + 55 && mouseY <= f_97736_ + 82) {
                String exact = String.format(Locale.ROOT, "%,d / %,d FE", f_97732_.getEnergyStored(), f_97732_.getEnergyCapacity());
                graphics.m_280557_(f_96547_, Component.m_237113_(exact), mouseX, mouseY);
            } else if (mouseY >= f_97736_ + 86 && mouseY <= f_97736_ + 113) {
                graphics.m_280666_(f_96547_, List.of(text("charge_help")), mouseX, mouseY);
            } else if (mouseY >= f_97736_ + 117 && mouseY <= f_97736_ + 144) {
                graphics.m_280666_(f_96547_, List.of(text("speed_help")), mouseX, mouseY);
            }
        }
    }
}
