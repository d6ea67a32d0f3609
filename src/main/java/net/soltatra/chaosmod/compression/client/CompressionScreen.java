/*
 * Shows a compression machine's state and passes its button presses on as numeric ids. Every
 * displayed value is read from the menu's state tag. updateControls, rerun by the m_181908_
 * override, keeps button activity and labels in step with that tag. Ids go out through send: 0
 * start, 1 stop, 2 mode, 3 level, 5 and 6 for paging, and 100 plus a row index for storage
 * selection. The layout is a fixed 380 by 398, shrunk by scale to fit the window, so drawing runs
 * under a scale transform and every mouse handler divides its coordinates by the same factor.
 */
package net.soltatra.chaosmod.compression.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.soltatra.chaosmod.compression.CompressionMenu;
import net.soltatra.chaosmod.inversion.client.InversionScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class CompressionScreen extends AbstractContainerScreen<CompressionMenu> {

    private static final int TEXT = 0xFFE2EDEA;
    private static final int MUTED = 0xFFA1B6B1;
    private static final int GOOD = 0xFF83D9BC;
    private static final int WARN = 0xFFE0B17C;
    /**
     * Ratio applied to the whole GUI, at most 1; set in m_7856_ and used by rendering and every
     * mouse handler.
     */
    private float scale = 1.0f;

    private Button start;
    private Button stop;
    private Button mode;
    private Button level;
    private Button previous;
    private Button next;

    /**
     * f_97726_ and f_97727_ hold the panel size used for the background and for scale; f_97730_
     * and f_97731_ place the f_169604_ label drawn in m_280003_.
     */
    public CompressionScreen(CompressionMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 380;
        this.f_97727_ = 398;
        this.f_97730_ = 109;
        this.f_97731_ = 306;
    }

    /**
     * Prefixes key with this screen's translation namespace: text("level", 3) looks up
     * gui.chaosmod.compression.level with argument 3.
     */
    private Component text(String key, Object ... args) {
        return Component.m_237110_("gui.chaosmod.compression." + key, args);
    }

    /**
     * Does nothing when f_96541_ or its f_91072_ is null, so the press is dropped rather than
     * throwing.
     */
    private void send(int button) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, button);
        }
    }

    @Override
    protected void m_7856_() {
        // The factor fits the panel plus an 8-pixel margin. A 600 by 400 window gives min(1,
        // 592/380, 392/398) ≈ 0.985, while large enough windows keep 1.
        this.scale = Math.min(1.0f,
                Math.min((this.f_96543_ - 8.0f) / this.f_97726_, (this.f_96544_ - 8.0f) / this.f_97727_));
        // Dividing by scale gives the size as seen in scaled space, 609 by 406 in that example; it
        // is set before super.m_7856_() so that call works with it.
        this.f_96543_ = Math.round(this.f_96543_ / this.scale);
        this.f_96544_ = Math.round(this.f_96544_ / this.scale);
        super.m_7856_();
        // Buttons must exist before updateControls runs below, because it writes their flags and
        // messages.
        this.mode = this.m_142416_(Button.m_253074_(text("mode.0"), b -> send(2))
                .m_252987_(this.f_97735_ + 14, this.f_97736_ + 51, 168, 20).m_253136_());
        this.level = this.m_142416_(Button.m_253074_(text("level", 1), b -> send(3))
                .m_252987_(this.f_97735_ + 198, this.f_97736_ + 51, 168, 20).m_253136_());
        this.previous = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> send(5))
                .m_252987_(this.f_97735_ + 110, this.f_97736_ + 231, 22, 18).m_253136_());
        this.next = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> send(6))
                .m_252987_(this.f_97735_ + 252, this.f_97736_ + 231, 22, 18).m_253136_());
        this.start = this.m_142416_(Button.m_253074_(text("start"), b -> send(0))
                .m_252987_(this.f_97735_ + 14, this.f_97736_ + 275, 110, 20).m_253136_());
        this.stop = this.m_142416_(Button.m_253074_(text("stop"), b -> send(1))
                .m_252987_(this.f_97735_ + 132, this.f_97736_ + 275, 110, 20).m_253136_());
        this.updateControls();
    }

    /**
     * start needs the machine stopped and Valid, stop needs it Enabled, and mode and level lock
     * while Enabled, with level only in Mode 0. With StoragePage 2 of StoragePages 3, previous is
     * active and next is not, since 3 < 3 fails.
     */
    private void updateControls() {
        CompoundTag s = this.f_97732_.state;
        boolean enabled = s.m_128471_("Enabled");
        this.start.f_93623_ = !enabled && s.m_128471_("Valid");
        this.stop.f_93623_ = enabled;
        this.mode.f_93623_ = !enabled;
        this.previous.f_93623_ = s.m_128451_("StoragePage") > 0;
        this.next.f_93623_ = s.m_128451_("StoragePage") + 1 < s.m_128451_("StoragePages");
        this.level.f_93623_ = !enabled && s.m_128451_("Mode") == 0;
        this.mode.m_93666_(text("mode." + s.m_128451_("Mode")));
        // The level label never shows less than 1, even when Level is 0 or absent.
        this.level.m_93666_(text("level", Math.max(1, s.m_128451_("Level"))));
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        this.updateControls();
    }

    /**
     * Draws unshadowed text relative to the panel origin, shrinking it uniformly when wider than
     * width; a 200-pixel label in 164 pixels gets factor 0.82. The max(1, ...) guards a zero-width
     * label.
     */
    private void fit(GuiGraphics g, Component value, int x, int y, int width, int color) {
        float factor = Math.min(1.0f, width / (float)Math.max(1, this.f_96547_.m_92852_(value)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(this.f_97735_ + x, this.f_97736_ + y, 0.0f);
        g.m_280168_().m_85841_(factor, factor, 1.0f);
        g.m_280614_(this.f_96547_, value, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private void panel(GuiGraphics g, int x, int y, int width, int height) {
        g.m_280509_(this.f_97735_ + x, this.f_97736_ + y,
                this.f_97735_ + x + width, this.f_97736_ + y + height, 0xFF101D24);
        g.m_280637_(this.f_97735_ + x, this.f_97736_ + y, width, height, 0xFF435C63);
    }

    /**
     * Draws a framed track with a gradient fill of 350 * amount pixels, amount clamped to 0..1, so
     * 0.4 fills 140 pixels, and then the label squeezed into 342 pixels on top.
     */
    private void bar(GuiGraphics g, int y, double amount, int color, Component label) {
        int x = this.f_97735_;
        g.m_280509_(x + 13, this.f_97736_ + y - 1, x + 367, this.f_97736_ + y + 18, 0xFF667B78);
        g.m_280509_(x + 14, this.f_97736_ + y, x + 366, this.f_97736_ + y + 17, 0xFF101D20);
        g.m_280024_(x + 15, this.f_97736_ + y + 1, x + 15 + (int)(350 * Math.max(0.0, Math.min(1.0, amount))),
                this.f_97736_ + y + 16, color, 0xFF173A40);
        this.fit(g, label, 19, y + 5, 342, TEXT);
    }

    /**
     * Validating takes precedence; otherwise a non-empty Error replaces State, and with both empty
     * the key falls back to state.stopped.
     */
    private Component status(CompoundTag s) {
        if (s.m_128471_("Validating")) {
            return text("state.validating");
        }
        String state = s.m_128461_("Error");
        if (state.isEmpty()) {
            state = s.m_128461_("State");
        }
        return text("state." + (state.isEmpty() ? "stopped" : state));
    }

    private ListTag materials() {
        // 10 is the compound tag type
        return this.f_97732_.state.m_128437_("Materials", 10);
    }

    /**
     * A null location or an id absent from ForgeRegistries.ITEMS yields the empty stack, which
     * callers test before drawing an icon or name.
     */
    private ItemStack material(CompoundTag row) {
        ResourceLocation id = net.minecraft.resources.ResourceLocation.m_135820_(row.m_128461_("Item"));
        net.minecraft.world.item.Item item = id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
        return item == null ? ItemStack.f_41583_ : new ItemStack(item);
    }

    /**
     * Negative values print as 0 and values under 1000 print exactly. Larger values are divided by
     * 1000 per suffix and shown with two decimals, so 1234567 becomes 1.23M. E is the last suffix,
     * enough for Long.MAX_VALUE at about 9.22E.
     */
    private static String quantity(long value) {
        String[] suffix = { "", "k", "M", "G", "T", "P", "E" };
        double scaled = Math.max(0L, value);
        int index = 0;
        while (scaled >= 1000.0 && index < suffix.length - 1) {
            scaled /= 1000.0;
            index++;
        }
        return index == 0 ? Long.toString(Math.max(0L, value)) : String.format(java.util.Locale.ROOT, "%.2f%s", scaled, suffix[index]);
    }

    /**
     * Sums both packed counts, returning Long.MAX_VALUE where the addition would pass it.
     */
    private static long packed(CompoundTag row) {
        long first = row.m_128454_("PackedI");
        long second = row.m_128454_("PackedII");
        return first > Long.MAX_VALUE - second ? Long.MAX_VALUE : first + second;
    }

    /**
     * Draws at most the first two Materials entries, at y 175 and 201, each 24 high;
     * hoveredStorageRow must use the same geometry.
     */
    private void storageRows(GuiGraphics g) {
        ListTag materials = this.materials();
        if (materials.isEmpty()) {
            this.fit(g, text("no_material"), 110, 181, 164, TEXT);
        }
        for (int i = 0; i < Math.min(2, materials.size()); i++) {
            CompoundTag row = materials.m_128728_(i);
            ItemStack stack = this.material(row);
            int y = 175 + i * 26;
            g.m_280509_(this.f_97735_ + 108, this.f_97736_ + y, this.f_97735_ + 276, this.f_97736_ + y + 24, 0xFF152A31);
            // A selected row gets a 2-pixel GOOD strip on its left edge.
            if (row.m_128471_("Selected")) {
                g.m_280509_(this.f_97735_ + 108, this.f_97736_ + y, this.f_97735_ + 110, this.f_97736_ + y + 24, GOOD);
            }
            if (!stack.m_41619_()) {
                g.m_280480_(stack, this.f_97735_ + 112, this.f_97736_ + y + 3);
                g.m_280370_(this.f_96547_, stack, this.f_97735_ + 112, this.f_97736_ + y + 3);
                this.fit(g, stack.m_41786_(), 132, y + 2, 140, TEXT);
            }
            // The count line is drawn even for an unresolved item, showing Raw and the combined
            // packed amount.
            this.fit(g, text("storage_counts", quantity(row.m_128454_("Raw")), quantity(packed(row))), 132, y + 13, 140, MUTED);
        }
        RenderSystem.disableDepthTest();
        this.fit(g, text("storage_page", this.f_97732_.state.m_128451_("StoragePage") + 1,
                Math.max(1, this.f_97732_.state.m_128451_("StoragePages"))), 136, 236, 112, MUTED);
    }

    /**
     * Takes coordinates relative to the panel origin and returns the row under them or -1.
     * Example: y 199 gives row 0 but falls in the gap after it (199 is not below 199), so -1. y
     * 205 gives row 1, valid only if Materials has a second entry.
     */
    private int hoveredStorageRow(double mouseX, double mouseY) {
        if (mouseX < 108 || mouseX >= 276 || mouseY < 175 || mouseY >= 225) {
            return -1;
        }
        int row = (int)(mouseY - 175) / 26;
        int y = 175 + row * 26;
        return row < this.materials().size() && mouseY < y + 24 ? row : -1;
    }

    /**
     * Builds the tooltip with exact counts; the final hint follows Enabled, matching m_6375_,
     * which ignores row clicks while Enabled.
     */
    private java.util.List<Component> storageDetails(int index) {
        CompoundTag row = this.materials().m_128728_(index);
        ItemStack stack = this.material(row);
        java.util.ArrayList<Component> lines = new java.util.ArrayList<>();
        if (!stack.m_41619_()) {
            lines.add(stack.m_41786_());
        }
        lines.add(text("storage_raw_exact", InversionScreen.whole(row.m_128454_("Raw"))));
        lines.add(text("storage_packed_exact", "I", InversionScreen.whole(row.m_128454_("PackedI"))));
        lines.add(text("storage_packed_exact", "II", InversionScreen.whole(row.m_128454_("PackedII"))));
        if (row.m_128471_("Selected")) {
            lines.add(text("storage_selected"));
        }
        lines.add(text(this.f_97732_.state.m_128471_("Enabled")
                ? "storage_stop_select" : "storage_select"));
        return lines;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float tick, int mouseX, int mouseY) {
        CompoundTag s = this.f_97732_.state;
        int x = this.f_97735_;
        int y = this.f_97736_;
        g.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF10191E);
        g.m_280509_(x + 2, y + 2, x + this.f_97726_ - 2, y + this.f_97727_ - 2, 0xFF2B3B44);
        g.m_280509_(x + 4, y + 4, x + this.f_97726_ - 4, y + 25, 0xFF15242C);
        g.m_280509_(x + 8, y + 26, x + this.f_97726_ - 8, y + 27, 0xFF42C5AC);
        g.m_280509_(x + 8, y + 29, x + this.f_97726_ - 8, y + 299, 0xFF1B2B32);
        g.m_280509_(x + 109 - 4, y + 315, x + 109 + 166, y + 396, 0xFF142229);
        this.fit(g, status(s), 14, 34, 264, s.m_128471_("Valid") ? GOOD : WARN);
        this.fit(g, Component.m_237113_("13 x 11 x 13"), 290, 34, 76, MUTED);

        // Thin strip under the status line; Validation runs to 10000, so 2500 fills 88 of 352
        // pixels.
        if (s.m_128471_("Validating")) {
            g.m_280509_(x + 14, y + 45, x + 366, y + 47, 0xFF0D1A20);
            g.m_280509_(x + 14, y + 45, x + 14 + (int)(352 * Math.max(0.0, Math.min(1.0, s.m_128451_("Validation") / 10_000.0))),
                    y + 47, 0xFF42C5AC);
        }

        // MaxEnergy is floored at 1 so a missing value cannot divide by zero.
        this.bar(g, 80, s.m_128454_("Energy") / (double)Math.max(1L, s.m_128454_("MaxEnergy")), 0xFF358CAA,
                text("energy", InversionScreen.energy(s.m_128454_("Energy")),
                        InversionScreen.energy(s.m_128454_("MaxEnergy"))));
        // Stability runs to 10000 for the bar and is shown divided by 100: 7350 fills 0.735 of the
        // bar and reads 73.50.
        this.bar(g, 104, s.m_128451_("Stability") / 10_000.0, 0xFF37A780,
                text("stability", String.format(java.util.Locale.ROOT, "%.2f", s.m_128451_("Stability") / 100.0)));
        int duration = Math.max(1, s.m_128451_("RequiredDuration"));
        this.bar(g, 128, s.m_128451_("Progress") / (double)duration, 0xFF7B9DB0,
                text("progress", s.m_128451_("Progress"), duration));

        this.panel(g, 12, 154, 82, 98);
        this.panel(g, 102, 154, 180, 98);
        this.panel(g, 290, 154, 78, 98);
        // Each slot gets an 18-pixel frame one pixel outside its 16-pixel well.
        for (Slot slot : this.f_97732_.f_38839_) {
            g.m_280509_(this.f_97735_ + slot.f_40220_ - 1, this.f_97736_ + slot.f_40221_ - 1,
                    this.f_97735_ + slot.f_40220_ + 17, this.f_97736_ + slot.f_40221_ + 17, 0xFF8B9D9D);
            g.m_280509_(this.f_97735_ + slot.f_40220_, this.f_97736_ + slot.f_40221_,
                    this.f_97735_ + slot.f_40220_ + 16, this.f_97736_ + slot.f_40221_ + 16, 0xFF102029);
        }
        this.fit(g, text("input"), 18, 162, 70, MUTED);
        this.fit(g, text("stabilizers"), 18, 208, 70, MUTED);
        this.fit(g, text("storage_title", s.m_128451_("Types")), 110, 162, 164, MUTED);
        this.fit(g, text("output"), 298, 162, 62, MUTED);
        this.fit(g, text("deposit_hint"), 18, 197, 70, MUTED);
        this.storageRows(g);

        this.fit(g, text("units", InversionScreen.whole(s.m_128454_("Units"))), 14, 260, 352, MUTED);
        // While Active the live Usage is shown, otherwise RequiredEnergy.
        this.fit(g, text("usage", InversionScreen.energy(
                s.m_128454_(s.m_128471_("Active") ? "Usage" : "RequiredEnergy")) + "/t"), 252, 281, 114, MUTED);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Same shrink-to-fit rule as fit, limiting the title to 352 pixels at (14, 10).
        float factor = Math.min(1.0f, 352 / (float)Math.max(1, this.f_96547_.m_92852_(this.f_96539_)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(14, 10, 0);
        g.m_280168_().m_85841_(factor, factor, 1.0f);
        g.m_280614_(this.f_96547_, this.f_96539_, 0, 0, TEXT, false);
        g.m_280168_().m_85849_();
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, MUTED, false);
    }

    /**
     * Unresolvable ids fall back to the raw id text.
     */
    private Component blockName(String id) {
        ResourceLocation location = net.minecraft.resources.ResourceLocation.m_135820_(id);
        Block block = location == null || !ForgeRegistries.BLOCKS.containsKey(location) ? null : ForgeRegistries.BLOCKS.getValue(location);
        return block == null ? Component.m_237113_(id) : block.m_49954_();
    }

    /**
     * Lines for the status tooltip, where each optional line appears only when its tag is present:
     * Validation/100 as a whole number (4567 gives 45), Problem decoded as a packed position,
     * Local only with exactly three ints, and Expected and Found only when non-empty.
     */
    private java.util.List<Component> diagnostic() {
        CompoundTag s = this.f_97732_.state;
        java.util.ArrayList<Component> lines = new java.util.ArrayList<>();
        lines.add(this.status(s));
        if (s.m_128471_("Validating")) {
            lines.add(this.text("validation_progress", s.m_128451_("Validation") / 100));
        }
        if (s.m_128441_("Problem")) {
            lines.add(this.text("diagnostic_world", net.minecraft.core.BlockPos.m_122022_(s.m_128454_("Problem")).m_123344_()));
        }
        int[] local = s.m_128465_("Local");
        if (local.length == 3) {
            lines.add(this.text("diagnostic_local", local[0] + ", " + local[1] + ", " + local[2]));
        }
        if (!s.m_128461_("Expected").isEmpty()) {
            lines.add(this.text("diagnostic_expected", this.blockName(s.m_128461_("Expected"))));
        }
        if (!s.m_128461_("Found").isEmpty()) {
            lines.add(this.text("diagnostic_found", this.blockName(s.m_128461_("Found"))));
        }
        return lines;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
        // Drawn before the scale push, so it is not shrunk with the panel.
        this.m_280273_(g);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(this.scale, this.scale, 1.0f);
        // Mouse positions are mapped into the scaled space the panel is laid out in; at scale 0.5,
        // point 300 maps to 600.
        int scaledMouseX = (int)(mouseX / this.scale);
        int scaledMouseY = (int)(mouseY / this.scale);
        super.m_88315_(g, scaledMouseX, scaledMouseY, tick);
        this.m_280072_(g, scaledMouseX, scaledMouseY);
        int relativeX = scaledMouseX - this.f_97735_;
        int relativeY = scaledMouseY - this.f_97736_;
        // Regions are tested in order and the first match wins: status line, energy, stability and
        // progress bars, and the mode/level row, with storage rows last.
        if (relativeX >= 14 && relativeX < 366 && relativeY >= 29 && relativeY < 48) {
            g.m_280666_(this.f_96547_, this.diagnostic(), scaledMouseX, scaledMouseY);
        } else if (relativeX >= 14 && relativeX < 366 && relativeY >= 80 && relativeY < 98) {
            g.m_280666_(this.f_96547_, java.util.List.of(this.text("energy",
                    InversionScreen.whole(this.f_97732_.state.m_128454_("Energy")) + " FE",
                    InversionScreen.whole(this.f_97732_.state.m_128454_("MaxEnergy")) + " FE")),
                    scaledMouseX, scaledMouseY);
        } else if (relativeX >= 14 && relativeX < 366 && relativeY >= 104 && relativeY < 122) {
            g.m_280666_(this.f_96547_, java.util.List.of(this.text("stability_tooltip",
                    String.format(java.util.Locale.ROOT, "%.2f", this.f_97732_.state.m_128451_("Stability") / 100.0))),
                    scaledMouseX, scaledMouseY);
        } else if (relativeX >= 14 && relativeX < 366 && relativeY >= 128 && relativeY < 146) {
            // The percentage uses the floored duration, so Progress 150 of 300 prints 50.0%.
            int duration = Math.max(1, this.f_97732_.state.m_128451_("RequiredDuration"));
            int progress = this.f_97732_.state.m_128451_("Progress");
            g.m_280666_(this.f_96547_, java.util.List.of(this.text("progress_tooltip", progress, duration,
                    String.format(java.util.Locale.ROOT, "%.1f%%", (double)progress / duration * 100.0))),
                    scaledMouseX, scaledMouseY);
        } else if (relativeX >= 14 && relativeX < 366 && relativeY >= 51 && relativeY < 72) {
            // RequiredDuration is shown divided by 20 with one decimal, so 300 becomes 15.0.
            g.m_280666_(this.f_96547_, java.util.List.of(this.text("cost",
                    InversionScreen.whole(this.f_97732_.state.m_128454_("RequiredEnergy")),
                    String.format(java.util.Locale.ROOT, "%.1f", this.f_97732_.state.m_128451_("RequiredDuration") / 20.0)),
                    this.text("level_help")), scaledMouseX, scaledMouseY);
        } else if (this.hoveredStorageRow(relativeX, relativeY) >= 0) {
            g.m_280666_(this.f_96547_, this.storageDetails(this.hoveredStorageRow(relativeX, relativeY)), scaledMouseX, scaledMouseY);
        }
        // Matches the push above so the scale does not carry into later drawing.
        g.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Left-clicking a storage row while not Enabled sends 100 + row, such as 101 for the
        // second row, and consumes the click; any other click continues in scaled coordinates.
        int row = this.hoveredStorageRow(mouseX / this.scale - this.f_97735_, mouseY / this.scale - this.f_97736_);
        if (button == 0 && row >= 0 && !this.f_97732_.state.m_128471_("Enabled")) {
            this.send(100 + row);
            return true;
        }
        return super.m_6375_(mouseX / this.scale, mouseY / this.scale, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return super.m_6348_(mouseX / this.scale, mouseY / this.scale, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are scaled along with positions, so a drag covers the same distance in the
        // shrunk layout.
        return super.m_7979_(mouseX / this.scale, mouseY / this.scale, button, dragX / this.scale, dragY / this.scale);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Only the position is scaled; the scroll delta passes through unchanged.
        return super.m_6050_(mouseX / this.scale, mouseY / this.scale, delta);
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        super.m_94757_(mouseX / this.scale, mouseY / this.scale);
    }
}
