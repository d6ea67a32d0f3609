/*
 * Client screen for the reprocessor menu: a 360 by 330 panel with three tabs (status, waste and
 * dust stores, validation details), start and stop buttons, and backdrops for the menu's slots.
 * Each frame, every shown value is read again from the menu's state tag, and the buttons' active
 * flags are refreshed on every tick. When the window is too small for the panel plus an 8-pixel
 * margin, the screen is drawn at a reduced scale. Each mouse coordinate is divided by that same
 * factor so hit tests line up with what is drawn.
 */
package net.soltatra.chaosmod.reprocessor.client;

import java.util.Locale;

import net.soltatra.chaosmod.inversion.client.InversionScreen;
import net.soltatra.chaosmod.reprocessor.ReprocessorMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class ReprocessorScreen extends AbstractContainerScreen<ReprocessorMenu> {
    /**
     * Scale factor of at most 1, set in the init method and read by rendering and every mouse
     * override.
     */
    private float scale = 1.0F;
    /**
     * 0 selects the status page, 1 the stores page, and any other value the validation page.
     */
    private int tab;
    private Button start;
    private Button stop;

    public ReprocessorScreen(ReprocessorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These sizes must match the panel painted in the background method; the inventory label
        // is drawn at 99, 236.
        this.f_97726_ = 360;
        this.f_97727_ = 330;
        this.f_97730_ = 99;
        this.f_97731_ = 236;
    }

    private Component translate(String key, Object... args) {
        return Component.m_237110_("gui.chaosmod.reprocessor." + key, args);
    }

    /**
     * Does nothing unless both f_96541_ and its f_91072_ are present; otherwise it passes the
     * menu's f_38840_ with the id (0 start, 1 stop).
     */
    private void action(int id) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    @Override
    protected void m_7856_() {
        // Shrink the screen to fit small windows; mouse input is scaled back in the overrides below.
        this.scale = Math.min(1.0F, Math.min((this.f_96543_ - 8.0F) / this.f_97726_, (this.f_96544_ - 8.0F) / this.f_97727_));
        // The window size is divided by the scale so the layout is done in unscaled units; e.g. a
        // 300-wide window gives scale min(1, 292/360) ≈ 0.811, and a virtual width of 370 leaves
        // about 5 units beside the panel.
        this.f_96543_ = Math.round(this.f_96543_ / this.scale);
        this.f_96544_ = Math.round(this.f_96544_ / this.scale);
        super.m_7856_();

        for (int index = 0; index < 3; index++) {
            // A per-iteration copy is needed because the lambda can only capture an effectively
            // final value.
            int page = index;

            // Tabs are 108 wide and 112 apart, starting at x offsets 12, 124 and 236.
            this.m_142416_(Button.m_253074_(
                            translate("tab." + index),
                            button -> this.tab = page
                    )
                    .m_252987_(this.f_97735_ + 12 + index * 112, this.f_97736_ + 29, 108, 20)
                    .m_253136_());
        }

        // The start and stop buttons sit at y 209, just below the content area that ends at 203.
        this.start = this.m_142416_(Button.m_253074_(translate("start"), button -> this.action(0))
                .m_252987_(this.f_97735_ + 12, this.f_97736_ + 209, 161, 20)
                .m_253136_());

        this.stop = this.m_142416_(Button.m_253074_(translate("stop"), button -> this.action(1))
                .m_252987_(this.f_97735_ + 187, this.f_97736_ + 209, 161, 20)
                .m_253136_());

        // Must run after both buttons exist, because the controls method dereferences them.
        this.controls();
    }

    private void controls() {
        // Start is active only when the machine is not enabled and is valid; stop is active
        // whenever it is enabled.
        this.start.f_93623_ = !this.f_97732_.state.m_128471_("Enabled")
                && this.f_97732_.state.m_128471_("Valid");

        this.stop.f_93623_ = this.f_97732_.state.m_128471_("Enabled");
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Called on every tick so the buttons follow state changes while the screen is open.
        this.controls();
    }

    private void fit(GuiGraphics graphics, Component component, int x, int y, int width, int color) {
        // The factor shrinks text to fit the given width and never enlarges it; the divisor is
        // kept at least 1 so empty text is safe. E.g. 200-pixel text in a 140 width scales by 0.7.
        float text = Math.min(1.0F, width / (float) Math.max(1, this.f_96547_.m_92852_(component)));

        // The push and pop keep this text's translate and scale from leaking into later drawing.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(this.f_97735_ + x, this.f_97736_ + y, 0.0F);
        graphics.m_280168_().m_85841_(text, text, 1.0F);
        graphics.m_280614_(this.f_96547_, component, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    private void metric(GuiGraphics graphics, String key, String value, int y) {
        // The label takes x 16 with 140 pixels and the value x 164 with 180, on the same row.
        this.fit(graphics, this.translate(key), 16, y, 140, 0xFFA5AFBF);
        this.fit(graphics, Component.m_237113_(value), 164, y, 180, 0xFFE3ECF4);
    }

    private static String whole(long value) {
        return InversionScreen.whole(value);
    }

    private static String energy(long value) {
        return InversionScreen.energy(value);
    }

    /**
     * The ratio is clamped to 0..1 with capacity at least 1, so 750 of 1000 gives "75.0%" and
     * overfull stores show 100.0%; Locale.ROOT keeps a dot as the decimal separator.
     */
    private static String pct(long value, long capacity) {
        return String.format(
                Locale.ROOT,
                "%.1f%%",
                100.0 * Math.max(0.0, Math.min(1.0, value / (double) Math.max(1L, capacity)))
        );
    }

    /**
     * Draws a 332 by 17 dark frame, then a fill inset by one pixel whose width is 330 times the
     * clamped ratio (half full gives 165), then the caption on top.
     */
    private void bar(GuiGraphics graphics, int y, long value, long capacity, Component component, int color) {
        graphics.m_280509_(
                this.f_97735_ + 14,
                this.f_97736_ + y,
                this.f_97735_ + 346,
                this.f_97736_ + y + 17,
                0xFF101820
        );

        graphics.m_280509_(
                this.f_97735_ + 15,
                this.f_97736_ + y + 1,
                this.f_97735_ + 15
                        + (int) (330.0 * Math.max(0.0, Math.min(1.0, value / (double) Math.max(1L, capacity)))),
                this.f_97736_ + y + 16,
                color
        );

        this.fit(graphics, component, 19, y + 5, 320, 0xFFEDF4F7);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        CompoundTag state = this.f_97732_.state;

        int x = this.f_97735_;
        int y = this.f_97736_;

        // Layers go outer border, body, the content area at y 54 to 203 where tab pages draw, and
        // the inventory panel.
        graphics.m_280509_(x, y, x + 360, y + 330, 0xFF111922);
        graphics.m_280509_(x + 2, y + 2, x + 358, y + 328, 0xFF303C4C);
        graphics.m_280509_(x + 8, y + 54, x + 352, y + 203, 0xFF1A2632);
        graphics.m_280509_(x + 95, y + 245, x + 265, y + 325, 0xFF18232E);

        if (this.tab == 0) {
            // Status page: energy and progress bars, store totals, column heights, usage, output
            // per minute and a state line.
            this.bar(
                    graphics,
                    59,
                    state.m_128454_("Energy"),
                    state.m_128454_("MaxEnergy"),
                    this.translate(
                            "energy",
                            energy(state.m_128454_("Energy")),
                            energy(state.m_128454_("MaxEnergy"))
                    ),
                    0xFF286785
            );

            this.bar(
                    graphics,
                    82,
                    state.m_128451_("Progress"),
                    state.m_128451_("Duration"),
                    this.translate(
                            "progress",
                            pct(state.m_128451_("Progress"), state.m_128451_("Duration"))
                    ),
                    0xFF337C69
            );

            this.metric(
                    graphics,
                    "waste",
                    whole(state.m_128454_("Waste"))
                            + " / "
                            + whole(state.m_128454_("MaxWaste"))
                            + " mB",
                    109
            );

            this.metric(
                    graphics,
                    "dust",
                    whole(state.m_128454_("Dust"))
                            + " / "
                            + whole(state.m_128454_("MaxDust")),
                    125
            );

            this.metric(
                    graphics,
                    "height",
                    state.m_128451_("WasteHeight")
                            + " / "
                            + state.m_128451_("DustHeight"),
                    141
            );

            this.metric(
                    graphics,
                    "usage",
                    energy(state.m_128454_("Usage")) + "/t",
                    157
            );

            this.metric(
                    graphics,
                    "production",
                    whole(state.m_128454_("ProductionMinute")) + " / min",
                    173
            );

            // The message key comes from the "State" string, and its color depends on the "Valid"
            // flag.
            this.fit(
                    graphics,
                    this.translate("state." + state.m_128461_("State")),
                    16,
                    190,
                    328,
                    state.m_128471_("Valid")
                            ? 0xFF82DDBA
                            : 0xFFECB578
            );
        } else if (this.tab == 1) {
            this.bar(
                    graphics,
                    60,
                    state.m_128454_("Waste"),
                    state.m_128454_("MaxWaste"),
                    this.translate(
                            "waste_fill",
                            pct(state.m_128454_("Waste"), state.m_128454_("MaxWaste"))
                    ),
                    0xFF247D72
            );

            this.metric(
                    graphics,
                    "waste",
                    whole(state.m_128454_("Waste"))
                            + " / "
                            + whole(state.m_128454_("MaxWaste"))
                            + " mB",
                    86
            );

            this.metric(
                    graphics,
                    "input",
                    String.format(Locale.ROOT, "%.2f mB/t", state.m_128454_("Input") / 20.0),
                    104
            );

            this.bar(
                    graphics,
                    128,
                    state.m_128454_("Dust"),
                    state.m_128454_("MaxDust"),
                    this.translate(
                            "dust_fill",
                            pct(state.m_128454_("Dust"), state.m_128454_("MaxDust"))
                    ),
                    0xFF947D29
            );

            this.metric(
                    graphics,
                    "dust",
                    whole(state.m_128454_("Dust"))
                            + " / "
                            + whole(state.m_128454_("MaxDust")),
                    154
            );

            this.metric(
                    graphics,
                    "export",
                    String.format(Locale.ROOT, "%.2f /t", state.m_128454_("Export") / 20.0),
                    172
            );

            this.metric(
                    graphics,
                    "process_buffer",
                    whole(state.m_128454_("ProcessWaste")) + " mB",
                    190
            );
        } else {
            // Validation page: count, error, optional problem position, routing hints, recipe cost
            // and yield, and required energy.
            this.fit(
                    graphics,
                    this.translate("validation", state.m_128451_("Validation")),
                    16,
                    63,
                    328,
                    0xFFD6E8ED
            );

            this.fit(
                    graphics,
                    this.translate(
                            "error." + (state.m_128461_("Error").isEmpty()
                                    ? "none"
                                    : state.m_128461_("Error"))
                    ),
                    16,
                    85,
                    328,
                    0xFFE6BC85
            );

            // The long stored under "Problem" is decoded into a BlockPos and shown as plain text
            // on its own row.
            if (state.m_128441_("Problem")) {
                BlockPos problem = BlockPos.m_122022_(state.m_128454_("Problem"));

                this.fit(
                        graphics,
                        Component.m_237113_(problem.m_123344_()),
                        16,
                        105,
                        328,
                        0xFFB5C4D4
                );
            }

            this.fit(graphics, this.translate("route_waste"), 16, 129, 328, 0xFF82D2C8);
            this.fit(graphics, this.translate("route_dust"), 16, 147, 328, 0xFFE1D18C);

            this.fit(
                    graphics,
                    this.translate(
                            "recipe",
                            state.m_128451_("Cost"),
                            state.m_128451_("Yield")
                    ),
                    16,
                    171,
                    328,
                    0xFFC3D0DE
            );

            this.fit(
                    graphics,
                    this.translate("required", energy(state.m_128454_("Required"))),
                    16,
                    190,
                    328,
                    0xFFB8CDDD
            );
        }

        // Each slot gets a 1-pixel light border around a dark 16 by 16 well; slot positions are
        // relative to the panel's corner.
        for (Slot slot : this.f_97732_.f_38839_) {
            graphics.m_280509_(
                    x + slot.f_40220_ - 1,
                    y + slot.f_40221_ - 1,
                    x + slot.f_40220_ + 17,
                    y + slot.f_40221_ + 17,
                    0xFF8291A2
            );

            graphics.m_280509_(
                    x + slot.f_40220_,
                    y + slot.f_40221_,
                    x + slot.f_40220_ + 16,
                    y + slot.f_40221_ + 16,
                    0xFF111A23
            );
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title is drawn at 12, 10 and the inventory label at the position set in the
        // constructor.
        graphics.m_280614_(this.f_96547_, this.f_96539_, 12, 10, 0xFFBCECE3, false);

        graphics.m_280614_(
                this.f_96547_,
                this.f_169604_,
                this.f_97730_,
                this.f_97731_,
                0xFFA5B4C6,
                false
        );
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn before the scale push, so it still covers the whole unscaled
        // window.
        this.m_280273_(graphics);

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(this.scale, this.scale, 1.0F);

        // Mouse coordinates are divided by the scale so hover checks match the shrunken layout;
        // e.g. at scale 0.8 a mouse x of 400 becomes 500.
        super.m_88315_(
                graphics,
                (int) (mouseX / this.scale),
                (int) (mouseY / this.scale),
                partialTick
        );

        // Tooltips are drawn inside the same scaled pose, so they line up with the scaled slots.
        this.m_280072_(
                graphics,
                (int) (mouseX / this.scale),
                (int) (mouseY / this.scale)
        );

        graphics.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Every input override divides positions by the same scale as rendering, so clicks land on
        // the widgets as drawn.
        return super.m_6375_(mouseX / this.scale, mouseY / this.scale, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return super.m_6348_(mouseX / this.scale, mouseY / this.scale, button);
    }

    @Override
    public boolean m_7979_(
            double mouseX,
            double mouseY,
            int button,
            double dragX,
            double dragY
    ) {
        // Drag deltas are scaled as well, so a drag moves by the same distance in layout units.
        return super.m_7979_(
                mouseX / this.scale,
                mouseY / this.scale,
                button,
                dragX / this.scale,
                dragY / this.scale
        );
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll) {
        // Only the position is scaled; the scroll amount passes through unchanged.
        return super.m_6050_(mouseX / this.scale, mouseY / this.scale, scroll);
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        super.m_94757_(mouseX / this.scale, mouseY / this.scale);
    }
}
