/*
 * Draws the container screen for a storage interface block entity: a dark panel with a header
 * strip and framed slot squares. When the entity's reservoir holds compressed matter, it also
 * shows the material name, a stored/capacity readout with a percentage, in and out rates, and a
 * fill bar. Every value is read fresh from the menu's entity on each background pass, so nothing
 * is kept between frames. formatCount shortens large totals with metric-style suffixes.
 */
package net.soltatra.chaosmod.compression.client;

import java.util.Locale;

import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.compression.GravitationalStorageInterfaceEntity;
import net.soltatra.chaosmod.compression.GravitationalStorageInterfaceMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GravitationalStorageInterfaceScreen extends AbstractContainerScreen<GravitationalStorageInterfaceMenu> {
    private static final int TEXT = 0xFFE2EDEA;
    private static final int MUTED = 0xFFA1B6B1;
    private static final int ACCENT = 0xFF43D5BA;
    private static final int BG_FILL = 0xFF10191E;

    public GravitationalStorageInterfaceScreen(GravitationalStorageInterfaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // Places the inventory label 94 pixels above the bottom edge: 166 - 94 = 72.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        g.m_280509_(x, y, x + f_97726_, y + f_97727_, BG_FILL);
        g.m_280637_(x, y, f_97726_, f_97727_, 0xFF2B3B44);
        g.m_280509_(x + 2, y + 2, x + f_97726_ - 2, y + 16, 0xFF15242C);

        // A frame one pixel wider than a 16-pixel square at offset 80,42 of the panel, drawn as a
        // lighter outer square and then a dark inner one.
        int rx = x + 80;
        int ry = y + 42;
        g.m_280509_(rx - 1, ry - 1, rx + 17, ry + 17, 0xFF42C5AC);
        g.m_280509_(rx, ry, rx + 16, ry + 16, 0xFF0D1A20);

        // Starts at index 1, so this loop gives slot 0 no frame. Each other slot gets the same
        // outer-then-inner pair, placed at the slot's own offsets plus the panel origin.
        for (int i = 1; i < f_97732_.f_38839_.size(); i++) {
            Slot s = f_97732_.f_38839_.get(i);
            g.m_280509_(x + s.f_40220_ - 1, y + s.f_40221_ - 1, x + s.f_40220_ + 17, y + s.f_40221_ + 17, 0xFF283840);
            g.m_280509_(x + s.f_40220_, y + s.f_40221_, x + s.f_40220_ + 16, y + s.f_40221_ + 16, 0xFF102029);
        }

        GravitationalStorageInterfaceEntity be = f_97732_.entity;
        // With no entity on the menu, only the panel and the frames are drawn, with no text or
        // bar.
        if (be != null) {
            var reservoir = be.getReservoirStack();
            if (CompressedMatterItem.isCompressedMatter(reservoir)) {
                Item mat = CompressedMatterItem.material(reservoir);
                long stored = CompressedMatterItem.getStoredAmount(reservoir);
                long cap = CompressedMatterItem.getCapacity(reservoir);
                // Dividing by at least 1 keeps a zero capacity from giving a NaN or infinite
                // fraction; for example, 500 stored out of 2000 gives 0.25.
                double fillFraction = (double) stored / Math.max(1L, cap);

                int barX = x + 18;
                int barY = y + 64;
                int barWidth = 140;
                g.m_280509_(barX - 1, barY - 1, barX + barWidth + 1, barY + 7, 0xFF32484F);
                g.m_280509_(barX, barY, barX + barWidth, barY + 6, 0xFF0D1A20);
                // The fraction is clamped to 0..1 before scaling, so a stored amount above
                // capacity still fills exactly 140 pixels; 0.25 gives 35. The gradient is skipped
                // when the width rounds down to 0.
                int progressWidth = (int) (barWidth * Math.max(0, Math.min(1, fillFraction)));
                if (progressWidth > 0) {
                    g.m_280024_(barX, barY, barX + progressWidth, barY + 6, ACCENT, 0xFF218174);
                }

                // A null material still shows the reservoir line, labelled Empty.
                String matName = mat != null ? new ItemStack(mat).m_41786_().getString() : "Empty";
                g.m_280056_(f_96547_, matName, x + 18, y + 20, TEXT, false);

                // Locale.ROOT keeps the decimal point a period whatever the user's locale; for
                // example, 1234567 out of 2000000 reads 1.23M / 2.00M (61.7%).
                String countText = String.format(Locale.ROOT, "%s / %s (%.1f%%)",
                        formatCount(stored), formatCount(cap), fillFraction * 100.0);
                g.m_280056_(f_96547_, countText, x + 18, y + 31, MUTED, false);

                long inRate = be.getInRate();
                long outRate = be.getOutRate();
                String rateText = String.format(Locale.ROOT, "+%d/s  -%d/s", inRate, outRate);
                // The rate line switches to the accent colour only while input is positive.
                g.m_280056_(f_96547_, rateText, x + 104, y + 46, inRate > 0 ? ACCENT : MUTED, false);
            } else {
                g.m_280614_(f_96547_, Component.m_237115_("gui.chaosmod.storage_interface.no_reservoir"), x + 18, y + 24, MUTED, false);
            }
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, 8, 5, TEXT, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, MUTED, false);
    }

    /**
     * The call before super paints under everything the container draws, and the call after paints
     * over it, so their order matters.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);
    }

    /**
     * Divides by 1000 until the value is below 1000 or the last suffix is reached, then prints two
     * decimals. Counts under 1000 print as whole numbers and negatives print as 0; 1234567 becomes
     * 1.23M, and Long.MAX_VALUE stops at 9.22E.
     */
    private static String formatCount(long count) {
        String[] suffix = {"", "k", "M", "G", "T", "P", "E"};
        double value = Math.max(0L, count);
        int index = 0;
        while (value >= 1000.0 && index < suffix.length - 1) {
            value /= 1000.0;
            index++;
        }
        return index == 0
                ? Long.toString(Math.max(0L, count))
                : String.format(Locale.ROOT, "%.2f%s", value, suffix[index]);
    }
}
