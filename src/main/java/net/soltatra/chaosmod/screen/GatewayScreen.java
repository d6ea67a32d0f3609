/*
 * Client screen for the gateway terminal: draws status from the menu's synced values, a filtered
 * list showing five reality rows at a time, details of the selected reality, and an inline rename
 * box. Favorite and move clicks become menu button ids handled by GatewayMenu on the server, while
 * select, delete and rename go out as packets. The visible list is recomputed from the menu's
 * display order, the favorites toggle and the filter text whenever needed, and scrollOffset is
 * clamped against its size before rows are drawn or hit-tested.
 */
package net.soltatra.chaosmod.screen;

import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.DeleteGatewayRealityC2SPacket;
import net.soltatra.chaosmod.network.packet.GatewayRenameC2S;
import net.soltatra.chaosmod.network.packet.SelectGatewayRealityC2SPacket;
import net.soltatra.chaosmod.world.reality.RealityTier;
import net.soltatra.chaosmod.world.reality.RealityWorldType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class GatewayScreen extends AbstractContainerScreen<GatewayMenu> {
    private static final int SCAN_MAX = 2400, VISIBLE_REALITIES = 5;
    /**
     * Position in visibleOrder() of the first shown row.
     */
    private int scrollOffset = 0;
    private EditBox filter, name;
    private boolean onlyFavorites;
    /**
     * Reality id, not index, under rename, or -1 when none; rows are matched by id, so the box
     * follows the reality when the list reorders.
     */
    private int editingReality = -1;

    public GatewayScreen(GatewayMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 300; this.f_97727_ = 286;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(Button.m_253074_(Component.m_237113_("I/O"), b -> f_96541_.m_91152_(new SideConfigScreen(f_97732_.blockEntity, this))).m_252987_(f_97735_ - 22, f_97736_ + 4, 20, 18).m_253136_());
        filter = m_142416_(new EditBox(f_96547_, f_97735_ + 14, f_97736_ + 90, 210, 16, Component.m_237113_("Filter name, ID or tier")));
        filter.m_257771_(Component.m_237113_("Filter name, ID or tier")); filter.m_94199_(40);
        // Any filter edit jumps back to the top, since the old offset may point past the shorter
        // list.
        filter.m_94151_(v -> scrollOffset = 0);
        m_142416_(Button.m_253074_(Component.m_237113_("All"), b -> { onlyFavorites = !onlyFavorites; b.m_93666_(Component.m_237113_(onlyFavorites ? "Favorites" : "All")); scrollOffset = 0; }).m_252987_(f_97735_ + 230, f_97736_ + 88, 56, 20).m_253136_());
        name = m_142416_(new EditBox(f_96547_, 0, 0, 190, 14, Component.m_237113_("Custom name")));
        // The rename box starts hidden, and the default label positions are moved far off so those
        // labels do not show.
        name.m_94199_(40); name.m_94194_(false); f_97729_ = 10000; f_97731_ = 10000;
    }

    /**
     * Sends the typed name only if a rename is open, then closes the box either way.
     */
    private void finishRename() { if (editingReality >= 0) ModMessages.sendToServer(new GatewayRenameC2S(f_97732_.f_38840_, editingReality, name.m_94155_())); editingReality = -1; name.m_94194_(false); name.m_93692_(false); }
    /**
     * Matches, case-insensitively, against "name #id tier": an empty filter keeps everything, and
     * "#4" matches ids 4, 42 and 400. Before init the filter is null and no text filtering
     * applies.
     */
    private List<Integer> visibleOrder() { String q = filter == null ? "" : filter.m_94155_().toLowerCase(Locale.ROOT); return f_97732_.displayOrder().stream().filter(i -> !onlyFavorites || f_97732_.favorite(i)).filter(i -> (f_97732_.realityName(i) + " #" + f_97732_.getRealityId(i) + " " + RealityTier.getName(f_97732_.getRealityTier(i))).toLowerCase(Locale.ROOT).contains(q)).toList(); }
    /**
     * Does nothing when the game mode handler is null.
     */
    private void command(int id) { if (f_96541_.f_91072_ != null) f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id); }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = (f_96543_ - f_97726_) / 2, y = (f_96544_ - f_97727_) / 2;
        g.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF101018);
        g.m_280509_(x + 4, y + 4, x + f_97726_ - 4, y + f_97727_ - 4, 0xFF202033);
        g.m_280509_(x + 8, y + 8, x + f_97726_ - 8, y + 28, 0xFF2C2C4A);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g); super.m_88315_(g, mx, my, pt);
        // Clamps the offset in case the list shrank, such as an unfavorited reality while only
        // favorites are shown.
        int x = (f_96543_ - f_97726_)/2, y = (f_96544_ - f_97727_)/2, count = visibleOrder().size(), max = Math.max(0, count - VISIBLE_REALITIES); if (scrollOffset > max) scrollOffset = max;
        g.m_280056_(f_96547_, "Gateway Interface", x + 12, y + 14, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "Energy: " + f_97732_.getEnergyStored() + " FE", x + 12, y + 36, 0x55FFFF, false);
        g.m_280056_(f_96547_, "Structure: " + (f_97732_.isAssembled() ? "Ready" : "Incomplete"), x + 12, y + 48, f_97732_.isAssembled() ? 0x55FF55 : 0xFF5555, false);
        g.m_280056_(f_96547_, "Portal: " + (f_97732_.isPortalCreated() ? "Online" : "Offline"), x + 12, y + 60, f_97732_.isPortalCreated() ? 0x55FF55 : 0xFFAA00, false);
        g.m_280056_(f_96547_, "Scan: " + f_97732_.getScanProgress() + " / " + SCAN_MAX, x + 30, y + 72, 0xAAAAFF, false);
        g.m_280056_(f_96547_, "Mode: " + (f_97732_.isChaosGatewayMode() ? "Chaos" : "Normal"), x + 200, y + 36, f_97732_.isChaosGatewayMode() ? 0xFF5555 : 0x55FF55, false);
        // Progress is scaled to 100 pixels and capped, so 1200 of 2400 draws 50 pixels and
        // anything above 2400 draws 100.
        int barX = x + 160, barY = y + 73, barW = 100, progressW = Math.min(barW, (int)((f_97732_.getScanProgress() / (float) SCAN_MAX) * barW));
        g.m_280509_(barX, barY, barX + barW, barY + 6, 0xFF111122); g.m_280509_(barX, barY, barX + progressW, barY + 6, 0xFF7A55FF);
        
        if (count == 0) g.m_280056_(f_96547_, "No nearby realities found.", x + 20, y + 115, 0x888888, false);
        scrollOffset = Math.min(scrollOffset, Math.max(0, count - VISIBLE_REALITIES));
        int visible = Math.min(VISIBLE_REALITIES, count - scrollOffset);
        for (int row = 0; row < visible; row++) {
            // Rows sit 17 pixels apart from y + 112. In a 272-pixel row the star, name, pencil,
            // arrows and X columns line up with the click regions in m_6375_.
            int index = visibleOrder().get(scrollOffset + row), rowY = y + 112 + row * 17, rowX = x + 14, rowW = f_97726_ - 28;
            boolean selected = index == f_97732_.getSelectedRealityIndex();
            g.m_280509_(rowX, rowY - 2, rowX+rowW, rowY+14, selected?0x663F3F88:0x33202030);
            int tier = f_97732_.getRealityTier(index);
            String label = f_97732_.realityName(index) + " | " + RealityTier.getName(tier) + " | Suns: " + f_97732_.getRealitySunCount(index) + " | " + (f_97732_.isRealityCoreExtracted(index)?"Extracted":"Intact");
            // The label is trimmed to leave 88 pixels for the icons on the right.
            g.m_280056_(f_96547_, f_96547_.m_92834_(label, rowW - 88), rowX + 17, rowY, selected?0xFFFF55:0xCCCCCC, false);
            g.m_280056_(f_96547_, f_97732_.favorite(index)?"★":"☆", rowX + 2, rowY, f_97732_.favorite(index)?0xFFD65C:0x888899, false);
            g.m_280056_(f_96547_, "↑  ↓", rowX + rowW - 48, rowY, 0xAAAAFF, false); g.m_280056_(f_96547_, editingReality==f_97732_.getRealityId(index)?"✓":"✎", rowX + rowW - 68, rowY, 0xAAAAFF, false);
            int delX = rowX + rowW - 12;
            // A favorite's X is greyed out because the click handler will not delete favorites.
            g.m_280056_(f_96547_, "X", delX, rowY, f_97732_.favorite(index)?0x555566:0xFF5555, false);
            if (f_97732_.favorite(index) && my >= rowY-2 && my < rowY+14 && mx >= rowX+rowW-16 && mx < rowX+rowW) g.m_280557_(f_96547_, Component.m_237113_("Remove from favorites before deleting"), mx, my);
            if (my >= rowY-2 && my < rowY+14 && mx >= rowX+rowW-72 && mx < rowX+rowW-52) g.m_280557_(f_96547_, Component.m_237113_("Rename (Enter to save)"), mx, my);
        }
        
        if (count > 0) {
            int selected = f_97732_.getSelectedRealityIndex();
            // Details are shown only when the selected index lies within the reality count.
            if (selected >= 0 && selected < f_97732_.getRealityCount()) { int detailsY = y + 236; g.m_280056_(f_96547_, "World: " + RealityWorldType.values()[f_97732_.getRealityWorldType(selected)].name().replace('_',' ') + " | " + RealityWorldType.resourceName(f_97732_.getRealityResources(selected)), x + 18, detailsY + 15, 0x83E4DC, false); g.m_280056_(f_96547_, "Open: " + f_97732_.getRealityOpenCost(selected) + " FE | Maintain: " + f_97732_.getRealityMaintainCost(selected) + " FE/t | Sky: " + skyName(f_97732_.getRealitySkyType(selected)), x + 18, detailsY, 0xAAAAFF, false); }
        }
        // Places the box over the renamed reality's visible row; if that reality is scrolled away
        // or filtered out, the box is hidden but the rename stays open.
        if (editingReality >= 0) { int row = -1, count2 = Math.min(VISIBLE_REALITIES, visibleOrder().size() - scrollOffset); List<Integer> order = visibleOrder(); for (int i=0; i<count2; i++) if (f_97732_.getRealityId(order.get(scrollOffset + i)) == editingReality) row = i; name.m_94194_(row >= 0); if (row >= 0) { name.m_252865_(x + 31); name.m_253211_(y + 110 + row * 17); name.m_88315_(g, mx, my, pt); } }
        m_280072_(g, mx, my);
    }

    @Override public boolean m_6050_(double mx, double my, double scroll) {
        int count = visibleOrder().size(), max = Math.max(0, count - VISIBLE_REALITIES);
        // Negative scroll moves one row down, positive one row up, kept between 0 and the last
        // full page.
        if (scroll < 0) scrollOffset = Math.min(max, scrollOffset + 1); else if (scroll > 0) scrollOffset = Math.max(0, scrollOffset - 1);
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int x = (f_96543_-f_97726_)/2, y = (f_96544_-f_97727_)/2, count = visibleOrder().size(); scrollOffset = Math.min(scrollOffset, Math.max(0, count - VISIBLE_REALITIES));
        for (int row = 0; row < Math.min(VISIBLE_REALITIES, count - scrollOffset); row++) {
            int index = visibleOrder().get(scrollOffset + row), rowX = x + 14, rowY = y + 112 + row * 17, rowW = f_97726_ - 28, rowH = 16;
            // The pencil area is checked first so it wins over row selection. Clicking the same
            // reality's pencil again saves; otherwise the box opens prefilled with the current
            // name and focused.
            if (button == 0 && my >= rowY-2 && my < rowY+14 && mx >= rowX+rowW-72 && mx < rowX+rowW-52) {
                if (editingReality == f_97732_.getRealityId(index)) finishRename(); else { editingReality = f_97732_.getRealityId(index); name.m_94144_(f_97732_.realityName(index)); name.m_252865_(rowX + 17); name.m_253211_(rowY - 2); name.m_93674_(rowW - 91); name.m_94194_(true); m_7522_(name); name.m_93692_(true); }
                return true;
            }
            // Clicks inside the visible rename box go to normal widget handling instead of row
            // actions.
            if (name.m_94213_() && name.m_5953_(mx, my)) return super.m_6375_(mx, my, button);
            // The star sends button id 100 + index to toggle the favorite.
            if (button == 0 && mx >= rowX && mx < rowX+16 && my >= rowY-2 && my < rowY+14) { f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 100+index); return true; }
            // The left half of the arrows sends 20 + index (up), the right half 30 + index (down);
            // index 3 on the left sends 23.
            if (button == 0 && my >= rowY-2 && my < rowY+14 && mx >= rowX+rowW-50 && mx < rowX+rowW-18) { command((mx < rowX+rowW-34 ? 20 : 30) + index); return true; }
            int delX = rowX + rowW - 16;
            // The delete area absorbs any button, but only a left click on a non-favorite sends
            // the delete packet.
            if (mx >= delX && mx <= delX + 14 && my >= rowY - 2 && my <= rowY - 2 + rowH) {
                if (button == 0 && !f_97732_.favorite(index)) ModMessages.sendToServer(new DeleteGatewayRealityC2SPacket(f_97732_.blockEntity.m_58899_(), index));
                return true;
            }
            // Anywhere else in the row, any button selects that reality by index.
            if (mx >= rowX && mx <= rowX + rowW && my >= rowY - 2 && my <= rowY - 2 + rowH) {
                ModMessages.sendToServer(new SelectGatewayRealityC2SPacket(f_97732_.blockEntity.m_58899_(), index));
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * While renaming, Enter (257) saves and Escape (256) cancels without closing the screen.
     * Otherwise, Escape or no focused box falls back to default handling. A focused box gets the
     * key and reports it handled whenever it accepts input, so other hotkeys do not act while
     * typing.
     */
    @Override public boolean m_7933_(int key, int scan, int modifiers) { if (editingReality >= 0 && key == 257) { finishRename(); return true; } if (editingReality >= 0 && key == 256) { editingReality = -1; name.m_94194_(false); name.m_93692_(false); return true; } if (key == 256 || (!filter.m_93696_() && !name.m_93696_())) return super.m_7933_(key, scan, modifiers); EditBox box = filter.m_93696_() ? filter : name; return box.m_7933_(key, scan, modifiers) || box.m_94204_(); }
    /**
     * Sky codes 0 to 4 map to labels; any other code shows as Unknown.
     */
    private String skyName(int sky) { return switch (sky) { case 0 -> "Normal"; case 1 -> "Red"; case 2 -> "Dark"; case 3 -> "Purple"; case 4 -> "Chaotic"; default -> "Unknown"; }; }
}
