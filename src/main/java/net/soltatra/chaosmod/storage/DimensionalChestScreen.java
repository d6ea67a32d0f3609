/*
 * Client screen for a dimensional chest menu. It draws a custom panel, a 9x6 grid of stored
 * entries for the current page and the player's slots. Clicks, typing and button presses become
 * DimensionalChestActionC2SPacket requests sent through ModMessages. The grid is not made of menu
 * slots: it is drawn and hit-tested from the menu's clientEntries list. Every label, page count
 * and button state is read each frame from the menu's client* fields. The screen never changes
 * storage itself, so what it shows moves only when those fields change.
 */
package net.soltatra.chaosmod.storage;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class DimensionalChestScreen extends AbstractContainerScreen<DimensionalChestMenu> {

    private EditBox searchBox;
    private Button prevPageBtn;
    private Button nextPageBtn;
    private Button sortBtn;

    /**
     * Last search text sent; the responder compares against it so an unchanged value does not send
     * another SET_SEARCH packet.
     */
    private String lastSentSearch = "";

    public DimensionalChestScreen(DimensionalChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Panel size 186 by 258: the background fills in m_7286_ span from the origin
        // f_97735_/f_97736_ out by these two values.
        this.f_97726_ = 186;
        this.f_97727_ = 258;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        this.f_97729_ = 10000;
        this.f_97731_ = 10000;

        // --- Search box (own row, aligned with content margin) ---
        this.searchBox = new EditBox(this.f_96547_, f_97735_ + 12, f_97736_ + 28, 118, 12, Component.m_237113_("Search"));
        this.searchBox.m_94199_(32);
        this.searchBox.m_257771_(Component.m_237115_("gui.chaosmod.storage.search_hint").m_130940_(ChatFormatting.DARK_GRAY));
        // Fires on every edit, so each changed value, including an emptied box, is requested at
        // once rather than on submit.
        this.searchBox.m_94151_(val -> {
            if (!val.equals(lastSentSearch)) {
                lastSentSearch = val;
                ModMessages.sendToServer(new DimensionalChestActionC2SPacket(
                        f_97732_.f_38840_, DimensionalChestActionC2SPacket.ActionType.SET_SEARCH, 0, 0, false, val));
            }
        });
        this.m_142416_(this.searchBox);

        // Sort button sits to the right of the search box.
        this.sortBtn = this.m_142416_(Button.m_253074_(sortLabel(), b -> {
            // Only asks for the next sort mode; the label is refreshed from clientSortMode in
            // m_7286_ each frame, not here.
            ModMessages.sendToServer(new DimensionalChestActionC2SPacket(
                    f_97732_.f_38840_, DimensionalChestActionC2SPacket.ActionType.CYCLE_SORT, 0, 0, false, ""));
        }).m_252987_(f_97735_ + 134, f_97736_ + 27, 40, 14).m_253136_());

        // Page controls: aligned with inventory columns, sit directly under the grid.
        this.prevPageBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            // Clamped at 0, so a press on the first page re-requests page 0.
            int prev = Math.max(0, f_97732_.clientCurrentPage - 1);
            ModMessages.sendToServer(new DimensionalChestActionC2SPacket(
                    f_97732_.f_38840_, DimensionalChestActionC2SPacket.ActionType.SET_PAGE, prev, 0, false, ""));
        }).m_252987_(f_97735_ + 12, f_97736_ + 156, 20, 14).m_253136_());

        this.nextPageBtn = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            // Clamped to the last page; the inner max keeps the bound at 0 when clientTotalPages
            // is 0. Example: 3 pages on index 2 gives min(2, 3) = 2; 0 pages gives min(0, 1) = 0.
            int next = Math.min(Math.max(0, f_97732_.clientTotalPages - 1), f_97732_.clientCurrentPage + 1);
            ModMessages.sendToServer(new DimensionalChestActionC2SPacket(
                    f_97732_.f_38840_, DimensionalChestActionC2SPacket.ActionType.SET_PAGE, next, 0, false, ""));
        }).m_252987_(f_97735_ + 154, f_97736_ + 156, 20, 14).m_253136_());
    }

    /**
     * Maps the menu's clientSortMode to the sort button text; the arrows mark descending and
     * ascending quantity.
     */
    private Component sortLabel() {
        return switch (f_97732_.clientSortMode) {
            case COUNT_DESC -> Component.m_237113_("\u2193Qty");
            case COUNT_ASC -> Component.m_237113_("\u2191Qty");
            case NAME_ASC -> Component.m_237113_("A-Z");
        };
    }

    /**
     * Runs every frame, so besides drawing the panel, stats and frames it also keeps the sort
     * label and page buttons in step with the menu's latest client state.
     */
    @Override
    protected void m_7286_(@NotNull GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Background panel
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFF0A0A0E);
        g.m_280509_(f_97735_ + 1, f_97736_ + 1, f_97735_ + f_97726_ - 1, f_97736_ + f_97727_ - 1, 0xFF24242A);
        g.m_280509_(f_97735_ + 2, f_97736_ + 2, f_97735_ + f_97726_ - 2, f_97736_ + f_97727_ - 2, 0xFF141418);

        // Tier accent bar
        int accent = f_97732_.getTier().accentColor;
        // A 2-pixel strip along the inner top edge in the tier's accentColor.
        g.m_280509_(f_97735_ + 2, f_97736_ + 2, f_97735_ + f_97726_ - 2, f_97736_ + 4, accent);

        // Title
        String titleStr = f_96547_.m_92834_(f_96539_.getString(), f_97726_ - 20);
        g.m_280056_(f_96547_, titleStr, f_97735_ + 10, f_97736_ + 6, 0xFFE8E8F0, false);

        // Stats line (under title)
        String storedStr = NumberFormatter.formatCompact(f_97732_.clientTotalStored) + " / "
                + NumberFormatter.formatCompact(f_97732_.clientMaxCapacity);
        // Stored amounts use compact formatting while type counts are shown raw.
        String typesStr = f_97732_.clientDistinctTypes + "/" + f_97732_.clientMaxTypes + " types";
        String stats = storedStr + "  |  " + typesStr;
        g.m_280056_(f_96547_, stats, f_97735_ + 10, f_97736_ + 16, 0xFF9EA6B8, false);

        // Update button labels and states
        if (sortBtn != null) sortBtn.m_93666_(sortLabel());
        // Set each frame: prev only when the index is above 0, next only when index + 1 is below
        // the total, so with 0 pages both are off.
        if (prevPageBtn != null) prevPageBtn.f_93623_ = f_97732_.clientCurrentPage > 0;
        if (nextPageBtn != null) nextPageBtn.f_93623_ = (f_97732_.clientCurrentPage + 1) < f_97732_.clientTotalPages;

        // Grid slot frames (9x6)
        for (int i = 0; i < 54; i++) {
            // Slot i sits at column i % 9, row i / 9, 18 pixels apart from (12, 45) off the
            // origin; i = 10 lands at (30, 63). The same formula is repeated in m_88315_ and
            // m_6375_, so changing it here alone would misalign items and clicks.
            int col = i % 9;
            int row = i / 9;
            int sx = f_97735_ + 12 + col * 18;
            int sy = f_97736_ + 45 + row * 18;

            // A page with 20 entries shows 20 filled frames and then 34 empty ones.
            boolean hasItem = i < f_97732_.clientEntries.size();
            drawSlotFrame(g, sx, sy, hasItem);
        }

        // Player inventory / hotbar slot frames (drawn by menu slots)
        for (Slot s : f_97732_.f_38839_) {
            // Player slots use their own menu coordinates offset by the panel origin, filled by
            // the slot's m_6657_() result.
            int sx = f_97735_ + s.f_40220_;
            int sy = f_97736_ + s.f_40221_;
            drawSlotFrame(g, sx, sy, s.m_6657_());
        }

        // Page indicator
        String pageLabel = "Page " + (f_97732_.clientCurrentPage + 1) + " / " + Math.max(1, f_97732_.clientTotalPages);
        g.m_280137_(f_96547_, pageLabel, f_97735_ + f_97726_ / 2, f_97736_ + 159, 0xFFC0C4D0);
    }

    /**
     * The frame is an 18x18 border starting one pixel outside the 16x16 slot; only filled slots
     * get the extra one-pixel strips on all four inner edges.
     */
    private void drawSlotFrame(GuiGraphics g, int sx, int sy, boolean filled) {
        // Slot border and fill.
        g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF16161A);
        g.m_280509_(sx, sy, sx + 16, sy + 16, filled ? 0xFF3C3E48 : 0xFF202126);
        if (!filled) return;
        // subtle highlight bevel
        g.m_280509_(sx, sy, sx + 16, sy + 1, 0xFF24262E);
        g.m_280509_(sx, sy, sx + 1, sy + 16, 0xFF24262E);
        g.m_280509_(sx, sy + 15, sx + 16, sy + 16, 0xFF4C505C);
        g.m_280509_(sx + 15, sy, sx + 16, sy + 16, 0xFF4C505C);
    }

    /**
     * Draws on top of the base rendering: entry items and quantity labels, a highlight on the
     * hovered grid cell, then exactly one tooltip.
     */
    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Draw chest grid items
        int hoveredEntry = -1;
        for (int i = 0; i < 54; i++) {
            int col = i % 9;
            int row = i / 9;
            int sx = f_97735_ + 12 + col * 18;
            int sy = f_97736_ + 45 + row * 18;

            if (i < f_97732_.clientEntries.size()) {
                DimensionalChestPageS2CPacket.ClientEntry entry = f_97732_.clientEntries.get(i);
                ItemStack stack = entry.stack();

                // Item rendered at natural vanilla size
                g.m_280480_(stack, sx, sy);

                // Quantity text (small independent scale, bottom-right, bold-ish look via shadow)
                String qty = NumberFormatter.formatCompact(entry.count());
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0.0f, 0.0f, 200.0f);
                int textW = f_96547_.m_92895_(qty);
                // Shrinks the label to fit about 15 pixels, never above 0.6. Example: width 20
                // gives min(0.6, 0.75) = 0.6; width 40 gives 0.375.
                float scale = Math.min(0.6f, 15.0f / Math.max(1, textW));
                g.m_280168_().m_85841_(scale, scale, 1.0f);
                // Divided by scale because the position is applied in the scaled pose; subtracting
                // textW right-aligns the text. Example: sx 100, scale 0.6, textW 20 gives tx = 193
                // - 20 = 173, whose right end 193 maps back to about 116 = sx + 16.
                int tx = (int) ((sx + 16) / scale) - textW;
                int ty = (int) ((sy + 16) / scale) - 8;
                g.m_280056_(f_96547_, qty, tx, ty, 0xFFFFFFFF, true);
                g.m_280168_().m_85849_();
            }

            // Every hovered cell is highlighted, even an empty one, but only an occupied cell sets
            // hoveredEntry, so empty cells fall back to the default tooltip.
            if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                g.m_280024_(sx, sy, sx + 16, sy + 16, 0x80FFFFFF, 0x80FFFFFF);
                if (i < f_97732_.clientEntries.size()) hoveredEntry = i;
            }
        }

        // Tooltip: chest-stored entry when hovered, otherwise the default slot tooltip
        if (hoveredEntry >= 0) {
            renderEntryTooltip(g, f_97732_.clientEntries.get(hoveredEntry), mouseX, mouseY);
        } else {
            this.m_280072_(g, mouseX, mouseY);
        }
    }

    /**
     * Counts here use formatExact, unlike the compact grid labels, so the full numbers are shown.
     */
    private void renderEntryTooltip(GuiGraphics g, DimensionalChestPageS2CPacket.ClientEntry entry, int mx, int my) {
        List<Component> tip = new ArrayList<>();
        tip.add(entry.stack().m_41786_().m_6881_().m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD));
        tip.add(Component.m_237110_("tooltip.chaosmod.chest.stored_exact",
                NumberFormatter.formatExact(entry.count())).m_130940_(ChatFormatting.AQUA));
        if (entry.reserved() > 0) {
            tip.add(Component.m_237110_("tooltip.chaosmod.chest.reserved_exact",
                    NumberFormatter.formatExact(entry.reserved())).m_130940_(ChatFormatting.YELLOW));
        }
        tip.add(Component.m_237115_("tooltip.chaosmod.chest.interact_hint").m_130940_(ChatFormatting.DARK_GRAY));
        g.m_280666_(f_96547_, tip, mx, my);
    }

    /**
     * Order matters: the search box is checked first so clicks on it reach default handling, then
     * any grid cell consumes the click, and only other points fall through.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (searchBox != null && searchBox.m_5953_(mouseX, mouseY)) {
            return super.m_6375_(mouseX, mouseY, button);
        }

        for (int i = 0; i < 54; i++) {
            int col = i % 9;
            int row = i / 9;
            int sx = f_97735_ + 12 + col * 18;
            int sy = f_97736_ + 45 + row * 18;

            if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                boolean hasCarried = !f_97732_.m_142621_().m_41619_();

                // Sends the grid index as the entry index within the current page, with the mouse
                // button and the m_96638_() flag; the screen only requests, it does not move
                // items.
                if (i < f_97732_.clientEntries.size()) {
                    // Occupied slot: extract stack from storage into hand
                    ModMessages.sendToServer(new DimensionalChestActionC2SPacket(
                            f_97732_.f_38840_, DimensionalChestActionC2SPacket.ActionType.EXTRACT_ENTRY, i, button, m_96638_(), ""));
                } else if (hasCarried) {
                    // Empty slot while carrying an item: insert carried stack directly
                    ModMessages.sendToServer(new DimensionalChestActionC2SPacket(
                            f_97732_.f_38840_, DimensionalChestActionC2SPacket.ActionType.INSERT_CARRIED, 0, button, false, ""));
                }
                // Empty slot without carry: nothing to send, click is still consumed.
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the search box is focused, keys go to it first, and Escape only unfocuses it
        // instead of reaching the default handler.
        if (searchBox != null && searchBox.m_93696_()) {
            if (keyCode == 256) { // Escape
                searchBox.m_93692_(false);
                return true;
            }
            if (searchBox.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }
            // A key matching the f_92092_ mapping is swallowed while typing so it does not reach
            // the default key handling.
            if (f_96541_ != null && f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
