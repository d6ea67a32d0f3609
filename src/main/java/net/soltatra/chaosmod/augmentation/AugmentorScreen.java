/*
 * Draws and drives the augmentor panel: a fixed 360x316 layout that is scaled down to fit small
 * windows, with an upgrade view of the held core's tier and a stats view that pages through nine
 * tiers. Buttons send numeric ids through action: 0–26 pick an augment, 27 picks the expansion and
 * 100 applies the augment. refresh rebuilds labels and visibility from the menu after clicks and
 * on every tick. The background pass reads the same menu to show the selected entry's levels,
 * values and costs. Rendering and mouse input share one scale factor, so clicks land where the
 * scaled widgets are drawn.
 */
package net.soltatra.chaosmod.augmentation;

import java.util.Locale;
import java.util.function.Consumer;

import net.soltatra.chaosmod.screen.MachineUi;
import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The augmentor screen: 360x316, core slot, augment choices, details of the selected augment and
 *  an energy gauge. */
public class AugmentorScreen extends AbstractContainerScreen<AugmentorMenu> {

    /**
     * True while the stats view is shown; shownTier then reads page instead of the core's tier.
     */
    private boolean stats;
    /**
     * Reference page of the stats view, kept within 0..8 by every button that sets it.
     */
    private int page;
    /**
     * Shrink factor computed in m_7856_; the render and mouse overrides scale by it or divide by
     * it.
     */
    private float scale = 1f;
    /**
     * Three augment rows plus a fourth row that is shown only on tier 8 and stands for the
     * expansion.
     */
    private final Button[] choices = new Button[4];
    private Button augment, previous, next;

    public AugmentorScreen(AugmentorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 360;
        this.f_97727_ = 316;
    }

    private Component text(String key) {
        return Component.m_237115_("gui.chaosmod.augmentor." + key);
    }

    private void action(int id) {
        if (f_96541_.f_91072_ != null) f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
    }

    private Button button(Component label, int x, int y, int w, int h, Consumer<Button> press) {
        return m_142416_(Button.m_253074_(label, press::accept).m_252987_(f_97735_ + x, f_97736_ + y, w, h).m_253136_());
    }

    @Override protected void m_7856_() {
        // The scale is never above 1 and leaves a 4-pixel margin, so a 300x400 window gives
        // min(292/360, 392/316) ≈ 0.811.
        scale = Math.min(1f, Math.min((f_96543_ - 8f) / f_97726_, (f_96544_ - 8f) / f_97727_));
        // Enlarging both fields by 1/scale makes super lay the panel out in unscaled units, and
        // rendering later shrinks it back; with the example above, 300 becomes 370.
        f_96543_ = Math.round(f_96543_ / scale);
        f_96544_ = Math.round(f_96544_ / scale);
        super.m_7856_();
        f_97729_ = 10000;
        f_97731_ = 10000;

        // Leaves the stats view and, when a core is held, selects the first augment of its tier,
        // so tier 2 sends id 6.
        button(text("upgrade"), 218, 7, 65, 18, b -> {
            stats = false;
            if (f_97732_.tier() >= 0) action(f_97732_.tier() * 3);
            refresh();
        });
        button(text("stats"), 286, 7, 65, 18, b -> {
            stats = true;
            // Open the reference page of the selected augment's tier.
            page = Math.min(8, f_97732_.selected() / 3);
            refresh();
        });
        for (int i = 0; i < 4; i++) {
            int choice = i;
            // Row i sends tier*3+i, which is that augment's ordinal in Augment.values(), while the
            // fourth row sends 27.
            choices[i] = button(Component.m_237119_(), 12, 55 + i * 24, 162, 20,
                    b -> action(choice == 3 ? 27 : shownTier() * 3 + choice));
        }
        // Adding 8 modulo 9 steps back with wrap-around, so page 0 goes to 8; each page change
        // also selects the first augment of that page.
        previous = button(Component.m_237113_("<"), 12, 158, 22, 18, b -> { page = (page + 8) % 9; action(page * 3); refresh(); });
        next = button(Component.m_237113_(">"), 152, 158, 22, 18, b -> { page = (page + 1) % 9; action(page * 3); refresh(); });
        // Id 100 is the apply request; refresh makes this button clickable only while a core is
        // held.
        augment = button(text("augment"), 238, 190, 110, 20, b -> action(100));
        refresh();
    }

    /** The tier currently inspected: the held core's tier (upgrade) or the reference page (stats). */
    private int shownTier() { return stats ? page : f_97732_.tier(); }

    private void refresh() {
        int tier = shownTier();
        for (int i = 0; i < 4; i++) {
            // With no core (tier -1) no row is shown, and the fourth row appears only on tier 8.
            choices[i].f_93624_ = tier >= 0 && (i < 3 || tier == 8);
            if (!choices[i].f_93624_) continue;
            Component label = i == 3 ? text("expansion") : Component.m_237115_(Augment.values()[tier * 3 + i].translation());
            // The expansion level comes from data slot 5 and is capped at 3, while augments use
            // the menu's shared limit.
            int current = i == 3 ? f_97732_.data.m_6413_(5) : f_97732_.level(tier * 3 + i);
            int max = i == 3 ? 3 : f_97732_.limit();
            String suffix = " " + current + "/" + max;
            // The selected entry is prefixed with "> ".
            String marker = f_97732_.selected() == (i == 3 ? 27 : tier * 3 + i) ? "> " : "";
            // The name is trimmed so that marker, name and suffix fit in about 150 pixels of the
            // 162-wide button; the tooltip keeps the full name.
            choices[i].m_93666_(Component.m_237113_(marker + f_96547_.m_92834_(label.getString(), 150
                    - f_96547_.m_92895_(suffix) - f_96547_.m_92895_(marker)) + suffix));
            choices[i].m_257544_(Tooltip.m_257550_(label.m_6881_().m_130946_("\n" + current + " / " + max)));
        }
        // Paging belongs to the stats view only, and applying belongs to the upgrade view only.
        previous.f_93624_ = next.f_93624_ = stats;
        augment.f_93624_ = !stats;
        augment.f_93623_ = f_97732_.tier() >= 0;
    }

    // The synced container data can change at any time, so the buttons are refreshed every tick.
    @Override protected void m_181908_() {
        super.m_181908_();
        refresh();
    }

    private String value(Augment a, int level) {
        return format(a, amount(a, level));
    }

    private void line(GuiGraphics g, Component c, int x, int y) {
        g.m_280614_(f_96547_, c, f_97735_ + x, f_97736_ + y, 0xFF282030, false);
    }

    private double amount(Augment a, int level) {
        // With step 0.02 and level 5, raw is 0.1; an amplification bonus of 0.25 turns it into
        // 0.125, and cap(a) then bounds the result.
        double raw = level * AugmentConfig.step(a);
        if (a != Augment.AMPLIFICATION) {
            // The bonus reads the menu's amplification level even while another tier is browsed,
            // and it never exceeds 25%.
            double bonus = Math.min(0.25, f_97732_.level(Augment.AMPLIFICATION.ordinal()) * AugmentConfig.step(Augment.AMPLIFICATION));
            raw *= 1 + bonus;
        }
        return Math.min(AugmentData.cap(a), raw);
    }

    private String format(Augment a, double value) {
        // Flat augments print their raw value with two decimals, and the rest print as
        // percentages, so 0.125 becomes "+12.5%", or "-12.5%" for COOLDOWN.
        boolean flat = switch (a) {
            case HEALTH, ARMOR, PICKUP, REGEN, HUNGER, REACH -> true;
            default -> false;
        };
        return String.format(Locale.ROOT, flat ? "+%.2f" : a == Augment.COOLDOWN ? "-%.1f%%" : "+%.1f%%",
                flat ? value : value * 100);
    }

    @Override protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFF211E2C);
        g.m_280509_(f_97735_ + 2, f_97736_ + 2, f_97735_ + f_97726_ - 2, f_97736_ + f_97727_ - 2, 0xFFB5B0C0);

        for (Slot slot : f_97732_.f_38839_) MachineUi.slot(g, f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
        line(g, f_96539_, 10, 11);

        int tier = shownTier();
        line(g, tier < 0 ? text("insert_core") : Component.m_237113_(RiftAffinity.name(tier).toUpperCase()), 40, 34);

        int selected = f_97732_.selected();
        boolean expansion = selected == 27;
        // Clamping keeps the array index within 0..26 even for unexpected ids, while 27 takes the
        // expansion branch with a null augment.
        Augment a = expansion ? null : Augment.values()[Math.max(0, Math.min(26, selected))];
        int current = expansion ? f_97732_.data.m_6413_(5) : f_97732_.level(selected);
        int max = expansion ? 3 : f_97732_.limit();
        g.m_280554_(f_96547_, expansion ? text("expansion_desc") : Component.m_237115_(a.translation() + ".desc"),
                f_97735_ + 184, f_97736_ + 55, 162, 0xFF282030);
        line(g, text("level").m_6881_().m_130946_(": " + current + " / " + max), 184, 108);
        // The expansion bonus is 10 plus 5 per level, so level 2 shows 20 and the next column
        // shows 25.
        line(g, text("bonus").m_6881_().m_130946_(": " + (expansion ? "" + (10 + current * 5) : value(a, current))), 184, 121);
        line(g, text("next").m_6881_().m_130946_(": " + (current >= max ? "—" : expansion ? "" + (15 + current * 5) : value(a, current + 1))), 184, 133);
        // Gain of the next level, including the amplification bonus.
        if (current < max && !expansion)
            line(g, text("delta").m_6881_().m_130946_(": " + format(a, amount(a, current + 1) - amount(a, current))), 184, 145);
        // Costs always describe the next level, and they are hidden once the maximum is reached.
        if (current < max) {
            int cores = expansion ? AugmentConfig.expansionCores(current + 1) : AugmentConfig.cores(current + 1);
            int fe = expansion ? AugmentConfig.expansionEnergy(current + 1) : AugmentConfig.energy(a, current + 1);
            line(g, Component.m_237113_("Cores: " + cores), 184, 157);
            line(g, Component.m_237113_(String.format(Locale.ROOT, "%,d FE", fe)), 184, 169);
        }

        // Energy gauge against the 2 GFE capacity.
        g.m_280509_(f_97735_ + 12, f_97736_ + 191, f_97735_ + 222, f_97736_ + 204, 0xFF282030);
        // The long multiply keeps 208 × energy from overflowing an int; 1,000,000,000 FE fills 104
        // of the 208 pixels.
        g.m_280509_(f_97735_ + 13, f_97736_ + 192, f_97735_ + 13 + (int) (208L * f_97732_.energy() / 2_000_000_000L), f_97736_ + 203, 0xFFAA42D2);
        line(g, Component.m_237113_(MachineUi.energy(f_97732_.energy()) + " / 2 GFE"), 14, 178);

        int status = f_97732_.data.m_6413_(4);
        // Status 1 is drawn green, any status above 1 red, and 0 or below in the normal text
        // color.
        g.m_280614_(f_96547_, text("status" + status), f_97735_ + 12, f_97736_ + 216,
                status == 1 ? 0xFF1B642E : status > 1 ? 0xFF9A1728 : 0xFF282030, false);
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // This is called before the pose is pushed, so it is drawn without the scale.
        m_280273_(g);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1f);
        // Mouse coordinates are divided by scale so hover checks match widgets placed in unscaled
        // units.
        super.m_88315_(g, (int) (mx / scale), (int) (my / scale), partial);
        m_280072_(g, (int) (mx / scale), (int) (my / scale));
        g.m_280168_().m_85849_();
    }

    /**
     * Each input override divides positions, and drag deltas too, by the same scale that is used
     * for drawing, so a click at 81 pixels with scale 0.811 hits unscaled x 100.
     */
    @Override public boolean m_6375_(double mx, double my, int button) { return super.m_6375_(mx / scale, my / scale, button); }
    @Override public boolean m_6348_(double mx, double my, int button) { return super.m_6348_(mx / scale, my / scale, button); }
    @Override public boolean m_7979_(double mx, double my, int button, double dx, double dy) { return super.m_7979_(mx / scale, my / scale, button, dx / scale, dy / scale); }
    @Override public boolean m_6050_(double mx, double my, double delta) { return super.m_6050_(mx / scale, my / scale, delta); }
    @Override public void m_94757_(double mx, double my) { super.m_94757_(mx / scale, my / scale); }
}
