/*
 * Client-side container screen for an industrial extractor. It draws a five-tab panel from the tag
 * snapshot `machine.view` held by the menu. Each user action becomes a numeric button id sent to
 * the server in a MenuButtonC2SPacket, or a rename packet for the name edit box. Tab switches,
 * page arrows and profile selection first change the menu's own fields, so the display updates at
 * once, and then send. The whole panel is drawn shrunk by `scale`, and every overridden handler
 * that takes coordinates divides them by the same factor, so hit tests match the drawn layout.
 */
package net.soltatra.chaosmod.extractor;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.soltatra.chaosmod.industrial.IndustrialProfileRenameC2S;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.MenuButtonC2SPacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class IndustrialExtractorScreen extends AbstractContainerScreen<IndustrialExtractorMenu> {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int WHITE_SOFT = 0xFFEFF3FF;
    private static final int DIM = 0xFFC0C9DB;
    private static final int PANEL_BASE = 0xFF111520;
    private static final int SURFACE_HIGH = 0xFF202837;
    private static final int SURFACE_LOW = 0xFF30394B;
    /**
     * Fixed to US formatting so energy and rate figures group the same way on every client, e.g.
     * 1234567 shows as 1,234,567.
     */
    private static final NumberFormat NUMBERS = NumberFormat.getIntegerInstance(Locale.US);
    /**
     * Set in m_7856_ to a value of at most 1; render and the input overrides both depend on it, so
     * they must use the same value.
     */
    private float scale = 1;
    private EditBox profileName;
    private Button rename;
    private Button nameBack;
    private Button nameNext;
    private Button outputBack;
    private Button outputNext;
    /**
     * Id of the profile whose name is loaded into profileName, or -1 when none is. The Names tab
     * compares it with the shown profile's Id so the box is refilled only when the selection
     * changes, not on every frame, which would wipe what the user is typing.
     */
    private int editingId = -1;
    private Button toggleBtn;
    private Button stabBackBtn;
    private Button stabNextBtn;
    /**
     * Holds only the buttons made by addProfileButton; updateButtonVisibility shows them all
     * together on tab 1 and hides them on every other tab.
     */
    private final java.util.List<Button> profileTabButtons = new java.util.ArrayList<>();
    
    /**
     * 380 and 351 are the panel extents that the background fill and the scale calculation read;
     * 109 and 256 are where m_280003_ draws its second label.
     */
    public IndustrialExtractorScreen(IndustrialExtractorMenu menu, Inventory inv, Component t) { 
        super(menu, inv, t); 
        f_97726_ = 380;
        f_97727_ = 351;
        f_97730_ = 109;
        f_97731_ = 256;
    }
    /**
     * Sends the menu's f_38840_ with a button id. Ids used here: 0-4 tabs, 10 start/stop, 14/15
     * stabilizer pages, 20-48 profile controls, 50+i profile rows, 70+i profile filter icons,
     * 100+i global filter icons, 130-133 name and output paging. Nothing is sent unless f_96541_
     * and its f_91072_ are both non-null.
     */
    private void send(int b) { if (f_96541_ != null && f_96541_.f_91072_ != null) ModMessages.sendToServer(new MenuButtonC2SPacket(f_97732_.f_38840_, b)); }

    /**
     * Builds every widget in the enlarged virtual coordinate space; all positions are offsets from
     * f_97735_ and f_97736_.
     */
    @Override protected void m_7856_() {
        // Shrink the GUI so the whole panel fits on small windows; mouse input is rescaled accordingly
        scale = Math.min(1F, Math.min((f_96543_ - 8F) / f_97726_, (f_96544_ - 8F) / f_97727_));
        // Dividing by scale before super.m_7856_ enlarges the logical area, e.g. 300 becomes 391,
        // so the offsets computed from here on sit in the same space that render later shrinks by
        // scale.
        this.f_96543_ = Math.round(this.f_96543_ / scale); this.f_96544_ = Math.round(this.f_96544_ / scale);
        super.m_7856_();
        
        // m_7856_ can run again on the same screen, so the list is emptied to drop buttons from
        // the previous run. Resetting editingId forces the Names tab to reload the edit box.
        profileTabButtons.clear();
        editingId = -1;
        String[] tabNames = {"Overview", "Profiles", "Units", "Inventory", "Names"};
        // Tabs are 70 wide and 72 apart, so tab i starts at x + 10 + 72i; the fifth spans 298 to
        // 368, inside the 380-wide panel. Each click sets the tab locally, refreshes visibility,
        // then sends the tab index 0-4 as the button id.
        for (int i = 0; i < 5; i++) {
            final int tab = i;
            this.m_142416_(Button.m_253074_(Component.m_237113_(tabNames[i]), btn -> {
                f_97732_.tab = tab;
                updateButtonVisibility();
                send(tab);
            }).m_252987_(f_97735_ + 10 + i * 72, f_97736_ + 23, 70, 18).m_253136_());
        }

        // The label set here is only a start value; m_7286_ replaces it every frame from the
        // Enabled flag.
        toggleBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Stop"), btn -> send(10)).m_252987_(f_97735_ + 258, f_97736_ + 226, 110, 20).m_253136_());

        // Back clamps the local page at 0. Next has no upper clamp here; instead m_7286_ clears
        // its active flag once no further page of 12 exists.
        stabBackBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), btn -> { f_97732_.stabilizerPage = Math.max(0, f_97732_.stabilizerPage - 1); send(14); }).m_252987_(f_97735_ + 14, f_97736_ + 196, 20, 18).m_253136_());
        stabNextBtn = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), btn -> { f_97732_.stabilizerPage++; send(15); }).m_252987_(f_97735_ + 102, f_97736_ + 196, 20, 18).m_253136_());

        profileName = this.m_142416_(new EditBox(this.f_96547_, f_97735_ + 15, f_97736_ + 80, 250, 20, Component.m_237115_("gui.chaosmod.refinery.profile_name")));
        // Caps the profile name at 28 characters before it is sent.
        profileName.m_94199_(28);
        // Sends editingId, the Id of the profile last loaded on the Names tab, with the box text;
        // that id stays -1 until the tab has shown a profile.
        rename = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.chaosmod.refinery.rename"), b -> ModMessages.sendToServer(new IndustrialProfileRenameC2S(f_97732_.f_38840_, editingId, profileName.m_94155_()))).m_252987_(f_97735_ + 275, f_97736_ + 80, 90, 20).m_253136_());
        // Wraps downward: with 3 profiles, index 0 becomes floorMod(-1, 3) = 2. Math.max(1, ...)
        // avoids a modulo by zero when the list is empty, leaving the index at 0. Type 10 asks for
        // compound entries.
        nameBack = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> { f_97732_.selectedProfileIndex = Math.floorMod(f_97732_.selectedProfileIndex - 1, Math.max(1, f_97732_.machine.view.m_128437_("Profiles", 10).size())); send(130); }).m_252987_(f_97735_ + 15, f_97736_ + 116, 30, 18).m_253136_());
        // Wraps upward: with 3 profiles, index 2 becomes (2 + 1) % 3 = 0.
        nameNext = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> { f_97732_.selectedProfileIndex = (f_97732_.selectedProfileIndex + 1) % Math.max(1, f_97732_.machine.view.m_128437_("Profiles", 10).size()); send(131); }).m_252987_(f_97735_ + 50, f_97736_ + 116, 30, 18).m_253136_());
        
        // Output pages hold 18 slots; back stops at page 0.
        outputBack = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> { f_97732_.outputPage = Math.max(0, f_97732_.outputPage - 1); send(132); }).m_252987_(f_97735_ + 14, f_97736_ + 115, 18, 16).m_253136_());
        // Clamps to the last page: 40 slots gives (40-1)/18 = 2, so pages 0 to 2. With 0 slots,
        // -1/18 truncates to 0 in Java, so the page stays 0.
        outputNext = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> { f_97732_.outputPage = Math.min((f_97732_.machine.view.m_128451_("OutputSlots") - 1) / 18, f_97732_.outputPage + 1); send(133); }).m_252987_(f_97735_ + 154, f_97736_ + 115, 18, 16).m_253136_());

        // Ids 20-48 are only sent to the server; the screen does nothing with them locally. Rows
        // at y + 50, 92, 150 and 170 match the Profiles tab layout drawn by renderProfilesTab.
        addProfileButton(Component.m_237113_("All"), 20, f_97735_ + 278, f_97736_ + 50, 28, 14);
        addProfileButton(Component.m_237113_("None"), 21, f_97735_ + 308, f_97736_ + 50, 30, 14);
        addProfileButton(Component.m_237113_("Inv"), 22, f_97735_ + 340, f_97736_ + 50, 26, 14);
        addProfileButton(Component.m_237113_("+New"), 30, f_97735_ + 14, f_97736_ + 92, 36, 14);
        addProfileButton(Component.m_237113_("Dup"), 31, f_97735_ + 52, f_97736_ + 92, 30, 14);
        addProfileButton(Component.m_237113_("Del"), 32, f_97735_ + 84, f_97736_ + 92, 30, 14);
        addProfileButton(Component.m_237113_("On/Off"), 33, f_97735_ + 130, f_97736_ + 92, 44, 14);
        addProfileButton(Component.m_237113_("Mode"), 34, f_97735_ + 176, f_97736_ + 92, 44, 14);
        addProfileButton(Component.m_237113_("-10"), 35, f_97735_ + 222, f_97736_ + 92, 26, 14);
        addProfileButton(Component.m_237113_("-1"), 36, f_97735_ + 250, f_97736_ + 92, 22, 14);
        addProfileButton(Component.m_237113_("+1"), 37, f_97735_ + 274, f_97736_ + 92, 22, 14);
        addProfileButton(Component.m_237113_("+10"), 38, f_97735_ + 298, f_97736_ + 92, 26, 14);
        addProfileButton(Component.m_237113_("Prio"), 39, f_97735_ + 326, f_97736_ + 92, 40, 14);
        addProfileButton(Component.m_237113_("NoCap"), 40, f_97735_ + 130, f_97736_ + 150, 38, 14);
        addProfileButton(Component.m_237113_("-100"), 41, f_97735_ + 170, f_97736_ + 150, 32, 14);
        addProfileButton(Component.m_237113_("-10"), 42, f_97735_ + 204, f_97736_ + 150, 26, 14);
        addProfileButton(Component.m_237113_("+10"), 43, f_97735_ + 232, f_97736_ + 150, 26, 14);
        addProfileButton(Component.m_237113_("+100"), 44, f_97735_ + 260, f_97736_ + 150, 32, 14);
        addProfileButton(Component.m_237113_("Redist"), 45, f_97735_ + 296, f_97736_ + 150, 70, 14);
        addProfileButton(Component.m_237113_("All"), 46, f_97735_ + 278, f_97736_ + 170, 28, 14);
        addProfileButton(Component.m_237113_("None"), 47, f_97735_ + 308, f_97736_ + 170, 30, 14);
        addProfileButton(Component.m_237113_("Inv"), 48, f_97735_ + 340, f_97736_ + 170, 26, 14);

        updateButtonVisibility();
    }

    /**
     * Registers the button and records it in profileTabButtons so it is shown and hidden with tab
     * 1.
     */
    private void addProfileButton(Component label, int button, int x, int y, int w, int h) {
        Button btn = this.m_142416_(
                Button.m_253074_(label, b -> send(button))
                        .m_252987_(x, y, w, h)
                        .m_253136_()
        );
        profileTabButtons.add(btn);
    }

    /**
     * Sets f_93624_ so only the current tab's widgets are shown, and sets f_93623_ on the output
     * arrows from the page bounds. It runs on each background draw, so server-side changes to
     * OutputSlots reach the arrows.
     */
    private void updateButtonVisibility() {
        boolean isProf = f_97732_.tab == 1;
        for (Button btn : profileTabButtons) {
            btn.f_93624_ = isProf;
        }
        if (stabBackBtn != null && stabNextBtn != null) {
            stabBackBtn.f_93624_ = stabNextBtn.f_93624_ = f_97732_.tab == 3;
        }
        if (profileName != null) {
            // The edit box, rename button and name paging arrows belong to tab 4.
            profileName.f_93624_ = profileName.f_93624_ = rename.f_93624_ = nameBack.f_93624_ = nameNext.f_93624_ = f_97732_.tab == 4;
            outputBack.f_93624_ = outputNext.f_93624_ = f_97732_.tab == 3;
            outputBack.f_93623_ = f_97732_.outputPage > 0;
            // Example with 40 output slots: page 1 gives 36 < 40, so next stays active; page 2
            // gives 54 < 40, false. This agrees with the clamp in the next-button callback.
            outputNext.f_93623_ = ((f_97732_.outputPage + 1) * 18) < f_97732_.machine.view.m_128451_("OutputSlots");
        }
    }

    /**
     * Draws text shrunk to fit width and never enlarged: 500 px of text in 250 px gives s = 0.5.
     * Math.max(1, ...) avoids dividing by zero for empty text. The pose is pushed and popped so
     * the translate and scale do not leak into later drawing.
     */
    private void fit(GuiGraphics gg, Component text, int x, int y, int width, int color) {
        float s = Math.min(1F, width / (float) Math.max(1, f_96547_.m_92852_(text)));
        gg.m_280168_().m_85836_(); gg.m_280168_().m_252880_(x, y, 0); gg.m_280168_().m_85841_(s, s, 1); gg.m_280614_(f_96547_, text, 0, 0, color, false); gg.m_280168_().m_85849_();
    }

    /**
     * Draws a 350 by 15 frame with a fill inset by 1 px and at most 348 px wide. The ratio is
     * clamped to 0..1, so overfull or negative values stay inside the frame. Example: 0.25 gives
     * 87 px. The label is anchored at x + 175, half the frame width.
     */
    private void bar(GuiGraphics gg, int y, double ratio, int color, String label) {
        int x = f_97735_ + 15;
        gg.m_280509_(x, f_97736_ + y, x + 350, f_97736_ + y + 15, 0xFF10151F);
        int w = (int) (348 * Math.max(0, Math.min(1, ratio)));
        gg.m_280509_(x + 1, f_97736_ + y + 1, x + 1 + w, f_97736_ + y + 14, color);
        gg.m_280137_(f_96547_, label, x + 175, f_97736_ + y + 4, WHITE);
    }

    @Override
    protected void m_7286_(GuiGraphics gg, float pt, int mx, int my) {
        // v is read fresh every frame, so the panel follows the latest snapshot held by the menu.
        int x = f_97735_; int y = f_97736_;
        CompoundTag v = f_97732_.machine.view;
        
        updateButtonVisibility();

        gg.m_280509_(x, y, x + f_97726_, y + f_97727_, PANEL_BASE);
        gg.m_280509_(x + 2, y + 2, x + f_97726_ - 2, y + f_97727_ - 2, SURFACE_LOW);

        gg.m_280509_(x + 8, y + 45, x + 372, y + 220, SURFACE_HIGH);
        gg.m_280509_(x + 103, y + 253, x + 277, y + 346, SURFACE_HIGH);
        // Stabilizer pages hold 12 slots: with 25 stored, page 1 gives 24 < 25, so next is active;
        // page 2 gives 36, so it is disabled.
        stabBackBtn.f_93623_ = f_97732_.stabilizerPage > 0;
        stabNextBtn.f_93623_ = ((f_97732_.stabilizerPage + 1) * 12) < v.m_128451_("StoredStabilizerSlots");
        toggleBtn.m_93666_(Component.m_237113_(v.m_128471_("Enabled") ? "Stop" : "Start"));

        // Draws a 1 px border and a dark inner square behind each slot whose m_6659_ returns true,
        // matching the 16-pixel slot area.
        for (Slot s : f_97732_.f_38839_) {
            if (s.m_6659_()) { gg.m_280509_(x + s.f_40220_ - 1, y + s.f_40221_ - 1, x + s.f_40220_ + 17, y + s.f_40221_ + 17, 0xFF8991A5); gg.m_280509_(x + s.f_40220_, y + s.f_40221_, x + s.f_40220_ + 16, y + s.f_40221_ + 16, 0xFF111820); }
        }

        // Tier is clamped to 2..6, so a missing or 0 value reads as 2 and 9 reads as 6. Every tab
        // uses this clamped value for unlock checks and names.
        int tier = Math.max(2, Math.min(6, v.m_128451_("Tier")));
        
        switch (f_97732_.tab) {
            case 0 -> renderOverviewTab(gg, x, y, v, tier);
            case 1 -> renderProfilesTab(gg, x, y, v, tier);
            case 2 -> renderInfrastructureTab(gg, x, y, v, tier);
            case 3 -> renderInventoryTab(gg, x, y, v);
            // The Names tab draws inline. Index clamping keeps a stale selectedProfileIndex in
            // range after profiles are deleted.
            case 4 -> {
                ListTag list = v.m_128437_("Profiles", 10); int idx = Math.max(0, Math.min(list.size() - 1, f_97732_.selectedProfileIndex));
                if (!list.isEmpty()) {
                    CompoundTag p = list.m_128728_(idx);
                    // Reloads the box only when the shown profile's Id differs, so user edits
                    // survive later frames.
                    if (editingId != p.m_128451_("Id")) { editingId = p.m_128451_("Id"); profileName.m_94144_(p.m_128461_("Name")); }
                    fit(gg, Component.m_237113_(p.m_128461_("Name")), x + 15, y + 54, 345, 0xFF70E3B0);
                    fit(gg, Component.m_237113_((idx + 1) + " / " + list.size()), x + 92, y + 121, 200, 0xFFA8C9ED);
                }
            }
        }
    }

    private void renderOverviewTab(GuiGraphics gg, int x, int y, CompoundTag v, int tier) {
        boolean valid = v.m_128471_("Valid");
        // Validating takes precedence over Valid. The colour still follows Valid alone, so a
        // structure being validated shows green only if it was already valid.
        String status = v.m_128471_("Validating") ? "Validating structure..." : valid ? "Structure Formed & Operational" : "Structure Incomplete / Invalid";
        fit(gg, Component.m_237113_(status), x + 15, y + 52, 175, valid ? 0xFF70E3B0 : 0xFFFFAD74);
        fit(gg, Component.m_237113_(v.m_128461_("Dimensions") + "  |  Core: " + ExtractorRecipes.tierName(tier)), x + 195, y + 52, 170, 0xFFF3CF49);
        
        fit(gg, Component.m_237113_("Connected Chambers: " + v.m_128451_("Chambers") + " / " + v.m_128451_("TotalChambers")), x + 15, y + 68, 175, 0xFFD5DCE9);
        fit(gg, Component.m_237113_("Operational Capacity: " + v.m_128451_("Capacity")), x + 15, y + 81, 175, 0xFFD5DCE9);
        fit(gg, Component.m_237113_("Active: " + v.m_128451_("Working") + " | Idle: " + v.m_128451_("Idle") + " | Full: " + v.m_128451_("Blocked")), x + 15, y + 94, 175, 0xFF8EF2BE);

        fit(gg, Component.m_237113_("Energy Usage: " + NUMBERS.format(v.m_128454_("Usage")) + " FE/t"), x + 195, y + 68, 170, 0xFFD5DCE9);
        fit(gg, Component.m_237113_("Output Rate: " + NUMBERS.format(v.m_128454_("Rate")) + " items/s"), x + 195, y + 81, 170, 0xFFD5DCE9);
        // Speed is stored times 100, so 150 displays as 1.50x.
        fit(gg, Component.m_237113_(String.format(Locale.ROOT, "Base Chamber Speed: %.2fx", v.m_128451_("Speed") / 100.0D)), x + 195, y + 94, 170, 0xFFD5DCE9);

        // Math.max(1, ...) keeps a zero MaxEnergy from dividing by zero; the bar is then empty.
        bar(gg, 112, v.m_128454_("Energy") / (double) Math.max(1, v.m_128454_("MaxEnergy")), 0xFFD9A726, NUMBERS.format(v.m_128454_("Energy")) + " / " + NUMBERS.format(v.m_128454_("MaxEnergy")) + " FE");
        // Stability is in hundredths of a percent: 7525 fills 0.7525 of the bar and reads 75.25%.
        bar(gg, 132, v.m_128451_("Stability") / 10000.0D, 0xFF6C59A0, String.format(Locale.ROOT, "Stability: %.2f%%", v.m_128451_("Stability") / 100.0D));
        
        gg.m_280614_(this.f_96547_, Component.m_237115_("gui.chaosmod.refinery.history_title"), x + 15, y + 154, 0xFFF3CF49, false);
        ListTag hListTag = v.m_128437_("Profiles", 10);
        // Shows activity lines for at most the first four profiles, 12 px apart, so they fit the
        // section below the bars.
        for (int i = 0; i < Math.min(4, hListTag.size()); i++) {
            CompoundTag p = hListTag.m_128728_(i); CompoundTag h = p.m_128469_("Activity");
            // The wait text is a translation key built from the Reason string, so each reason the
            // server sends needs a matching key.
            fit(gg, Component.m_237113_(p.m_128461_("Name") + " | ").m_7220_(Component.m_237110_("gui.chaosmod.refinery.history", h.m_128451_("Seconds"), h.m_128451_("Utilization"))).m_130946_(" | ").m_7220_(Component.m_237115_("gui.chaosmod.refinery.wait." + h.m_128461_("Reason"))), x + 15, y + 166 + (i * 12), 345, 0xFFD5DCE9);
        }
    }

    private void renderProfilesTab(GuiGraphics gg, int x, int y, CompoundTag v, int tier) {
        gg.m_280056_(f_96547_, "Global Filter (" + ExtractorRecipes.tierName(tier) + " Core):", x + 14, y + 52, 0xFFF3CF49, false);
        // Type 8 asks for string entries; these are resource ids disabled for the whole machine.
        Set<String> globalDis = new HashSet<>(); ListTag disTag = v.m_128437_("GlobalDisabled", 8);
        for (int i = 0; i < disTag.size(); i++) globalDis.add(disTag.m_128778_(i));
        java.util.List<ExtractorRecipes.ResourceEntry> all = ExtractorRecipes.allResources();
        // One row of icons 19 px apart at y + 66. The global-filter loop in m_6375_ repeats this
        // geometry, so a layout change here must be made there too.
        for (int i = 0; i < all.size(); i++) {
            ExtractorRecipes.ResourceEntry r = all.get(i);
            int ix = x + 11 + i * 19; int iy = y + 66;
            boolean unlocked = r.minTier() <= tier;
            boolean allowed = unlocked && !globalDis.contains(r.id().toString());
            // Dark red means above the core tier, green means allowed, muted red means globally
            // disabled.
            int c = !unlocked ? 0xFF2A1418 : allowed ? 0xFF1E5938 : 0xFF472529;
            gg.m_280509_(ix, iy, ix + 18, iy + 18, 0xFF8991A5); gg.m_280509_(ix + 1, iy + 1, ix + 17, iy + 17, c);
            gg.m_280480_(new ItemStack(r.item()), ix + 1, iy + 1);
        }
        
        gg.m_280509_(x + 14, y + 110, x + 122, y + 214, 0xFF141923);
        ListTag pListTag = v.m_128437_("Profiles", 10);
        // Up to six profile rows 16 px apart; m_6375_ tests the same rectangles to select a row.
        for (int i = 0; i < Math.min(6, pListTag.size()); i++) {
            CompoundTag pt = pListTag.m_128728_(i); int py = y + 112 + i * 16; boolean selected = i == f_97732_.selectedProfileIndex;
            gg.m_280509_(x + 16, py, x + 120, py + 15, selected ? 0xFF3A4B6E : 0xFF1E2636);
            fit(gg, Component.m_237113_((pt.m_128471_("Enabled") ? "● " : "○ ") + pt.m_128461_("Name")), x + 19, py + 4, 98, selected ? 0xFFF3CF49 : 0xFFD5DCE9);
        }
        if (pListTag.isEmpty()) return;
        int selected = Math.max(0, Math.min(pListTag.size() - 1, f_97732_.selectedProfileIndex)); CompoundTag p = pListTag.m_128728_(selected);
        // Mode 0 shows Allocation as a percent, any other mode as a chamber count: 25 reads 25% or
        // 25 ch.
        String modeTxt = p.m_128451_("Mode") == 0 ? p.m_128451_("Allocation") + "%" : p.m_128451_("Allocation") + " ch";
        String prioTxt = ExtractionProfile.Priority.fromOrdinal(p.m_128451_("Priority")).label();
        fit(gg, Component.m_237113_(p.m_128461_("Name") + "  |  Alloc: " + modeTxt + "  |  Prio: " + prioTxt + "  |  " + p.m_128461_("Status")), x + 130, y + 112, 236, 0xFF8EF2BE);
        fit(gg, Component.m_237113_(String.format(Locale.ROOT, "Eff. Share: %.1f%%  |  Active Chambers: %d  |  Produced: %d", p.m_128459_("EffectiveShare"), p.m_128451_("ActiveChambers"), p.m_128454_("TotalProduced"))), x + 130, y + 125, 236, 0xFFD5DCE9);
        // A TargetStock of 0 or less is shown as unlimited; otherwise in-flight stock is shown
        // beside current stock.
        int tStock = p.m_128451_("TargetStock"); String stockTxt = tStock > 0 ? "Stock: " + p.m_128451_("CurrentStock") + " (+" + p.m_128451_("InFlightStock") + ") / " + tStock : "Stock: " + p.m_128451_("CurrentStock") + " (Unlimited)";
        fit(gg, Component.m_237113_(stockTxt + "  |  Redistribute Idle: " + (p.m_128471_("RedistributeIdle") ? "ON" : "OFF")), x + 130, y + 138, 236, 0xFFF3CF49);
        
        gg.m_280056_(f_96547_, "Profile Resource Filter:", x + 130, y + 172, 0xFFF3CF49, false);
        boolean allowAll = p.m_128471_("AllowAll"); Set<String> profSelected = new HashSet<>(); ListTag selItems = p.m_128437_("SelectedItems", 8);
        for (int i = 0; i < selItems.size(); i++) profSelected.add(selItems.m_128778_(i));
        // Grid of 12 icons per row, 19 by 18 px apart; the third hit-test loop in m_6375_ uses the
        // same formula.
        for (int i = 0; i < all.size(); i++) {
            ExtractorRecipes.ResourceEntry r = all.get(i); int px = i % 12; int py = i / 12; int ix = x + 130 + px * 19; int iy = y + 184 + py * 18;
            boolean unlocked = r.minTier() <= tier;
            boolean profAllowed = unlocked && (allowAll || profSelected.contains(r.id().toString()));
            boolean finalAllowed = profAllowed && !globalDis.contains(r.id().toString());
            // Four states: locked by tier, allowed by both filters (green), allowed by the profile
            // but globally disabled (amber), and not chosen by the profile.
            int c = !unlocked ? 0xFF2A1418 : finalAllowed ? 0xFF1E5938 : profAllowed ? 0xFF6B531A : 0xFF332024;
            gg.m_280509_(ix, iy, ix + 18, iy + 18, 0xFF8991A5); gg.m_280509_(ix + 1, iy + 1, ix + 17, iy + 17, c);
            gg.m_280480_(new ItemStack(r.item()), ix + 1, iy + 1);
        }
    }

    private void renderInfrastructureTab(GuiGraphics gg, int x, int y, CompoundTag v, int tier) {
        String errorStr = v.m_128461_("Error");
        // An empty Error string means the structure passed. The Problem location is appended only
        // when m_128441_ reports that key.
        if (!errorStr.isEmpty()) {
            fit(gg, Component.m_237113_("Validation Issue: " + errorStr + (v.m_128441_("Problem") ? " at [" + v.m_128461_("Problem") + "]" : "")), x + 15, y + 54, 350, 0xFFFF7A7A);
        } else {
            fit(gg, Component.m_237113_("All structural & conduit requirements satisfied."), x + 15, y + 54, 350, 0xFF70E3B0);
        }

        int cc = v.m_128451_("CONN_CHAMBER"); int dc = v.m_128451_("DISC_CHAMBER");
        int mc = v.m_128451_("CONN_MATERIAL"); int dm = v.m_128451_("DISC_MATERIAL");
        int ec = v.m_128451_("CONN_DISTRIBUTION"); int de = v.m_128451_("DISC_DISTRIBUTION");
        int sc = v.m_128451_("CONN_REGULATION"); int ds = v.m_128451_("DISC_REGULATION");

        fit(gg, Component.m_237113_("Extraction Core: " + ExtractorRecipes.tierName(tier) + " Tier (Connected: " + v.m_128451_("CONN_CORE") + ")"), x + 15, y + 72, 350, 0xFFF3CF49);
        fit(gg, Component.m_237113_("Extraction Chambers: " + cc + " Connected | " + dc + " Disconnected"), x + 15, y + 88, 350, 0xFFD5DCE9);
        // The supported-chamber figures are computed here: 4 per material unit, 4 per energy unit,
        // 6 per regulation unit. Three material units read as Supports 12 Chambers.
        fit(gg, Component.m_237113_("Material Distribution Units: " + mc + " (Supports " + (mc * 4) + " Chambers) | Disc: " + dm), x + 15, y + 104, 350, 0xFFD5DCE9);
        fit(gg, Component.m_237113_("Energy Distribution Units: " + ec + " (Supports " + (ec * 4) + " Chambers) | Disc: " + de), x + 15, y + 120, 350, 0xFFD5DCE9);
        fit(gg, Component.m_237113_("Stability Regulation Units: " + sc + " (Supports " + (sc * 6) + " Chambers) | Disc: " + ds), x + 15, y + 136, 350, 0xFFD5DCE9);
        
        fit(gg, Component.m_237113_("Operational Chambers Ceiling: " + v.m_128451_("Capacity") + "  |  Limiting Factor: " + v.m_128461_("Bottleneck")), x + 15, y + 156, 350, 0xFF8EF2BE);
        fit(gg, Component.m_237113_("Energy Distribution Ceiling: " + NUMBERS.format(v.m_128454_("DistributionCeiling")) + " FE/t"), x + 15, y + 172, 350, 0xFFF3CF49);
        fit(gg, Component.m_237113_("Ports: " + v.m_128451_("OUTPUT") + " Output | " + v.m_128451_("ENERGY") + " Energy (" + NUMBERS.format(v.m_128454_("Intake")) + " FE/t) | " + v.m_128451_("STABILIZER") + " Stabilizer"), x + 15, y + 188, 350, 0xFFD5DCE9);
    }

    private void renderInventoryTab(GuiGraphics gg, int x, int y, CompoundTag v) {
        gg.m_280056_(f_96547_, "Output Inventory (" + v.m_128451_("OutputSlots") + " Slots):", x + 14, y + 54, 0xFFF3CF49, false);
        fit(gg, Component.m_237113_("Output Ports: " + v.m_128451_("OUTPUT")), x + 196, y + 68, 168, 0xFFD5DCE9);
        fit(gg, Component.m_237113_("Export Rate: " + NUMBERS.format(v.m_128454_("OutputRate")) + " items/s"), x + 196, y + 82, 168, 0xFF8EF2BE);
        fit(gg, Component.m_237113_("Energy Intake: " + NUMBERS.format(v.m_128454_("Intake")) + " FE/t"), x + 196, y + 96, 168, 0xFFF3CF49);
        
        gg.m_280056_(f_96547_, "Stabilizer Slots (" + v.m_128451_("StabilizerSlots") + " Active):", x + 14, y + 142, 0xFFC8CCE9, false);
        fit(gg, Component.m_237113_("Modules (Speed / Energy / Stability):"), x + 196, y + 142, 168, 0xFFC8CCE9);
        
        // Pages are stored from 0 and shown from 1.
        fit(gg, Component.m_237113_("Page " + (f_97732_.outputPage + 1)), x + 39, y + 120, 110, 0xFFA8C9ED);
        gg.m_280056_(this.f_96547_, "Page " + (f_97732_.stabilizerPage + 1), x + 42, y + 201, 0xFFC8CCE9, false);
    }
    /**
     * Draws the title and the second label at fixed panel offsets, the second at the position set
     * in the constructor.
     */
    @Override protected void m_280003_(GuiGraphics gg, int mx, int my) { gg.m_280614_(f_96547_, f_96539_, 10, 8, WHITE_SOFT, false); gg.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, DIM, false); }
    /**
     * m_280273_ runs before the pose is scaled, so it covers the full real window. The panel and
     * hover drawing get mouse coordinates divided by scale so they match the shrunk layout.
     */
    @Override public void m_88315_(GuiGraphics gg, int mx, int my, float pt) { m_280273_(gg); gg.m_280168_().m_85836_(); gg.m_280168_().m_85841_(scale, scale, 1); int sx = (int) (mx / scale); int sy = (int) (my / scale); super.m_88315_(gg, sx, sy, pt); m_280072_(gg, sx, sy); gg.m_280168_().m_85849_(); }
    /**
     * While the name box is visible and m_93696_ is true, every key except code 256 goes only to
     * the box and is reported handled, so the container's own key handling does not also react to
     * typing.
     */
    @Override public boolean m_7933_(int key, int s, int m) { if (profileName.f_93624_ && profileName.m_93696_() && key != 256) { profileName.m_7933_(key, s, m); return true; } return super.m_7933_(key, s, m); }
    
    /**
     * On tab 1 the icon grids and profile rows are not widgets, so clicks are hit-tested by hand
     * in scaled coordinates: global icons first (100+i), then profile rows (50+i, which also
     * select locally), then profile icons (70+i). The first hit returns true. Example: sx =
     * f_97735_ + 11 + 2*19 + 5 hits global icon 2 and sends 102.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        double sx = mx / scale; double sy = my / scale;
        if (f_97732_.tab == 1) {
            java.util.List<ExtractorRecipes.ResourceEntry> all = ExtractorRecipes.allResources();
            for (int i = 0; i < all.size(); i++) { int ix = f_97735_ + 11 + i * 19; int iy = f_97736_ + 66; if (sx >= ix && sx < ix + 18 && sy >= iy && sy < iy + 18) { send(100 + i); return true; } }
            ListTag pListTag = f_97732_.machine.view.m_128437_("Profiles", 10);
            for (int i = 0; i < Math.min(6, pListTag.size()); i++) { int py = f_97736_ + 112 + i * 16; if (sx >= f_97735_ + 16 && sx < f_97735_ + 120 && sy >= py && sy < py + 15) { f_97732_.selectedProfileIndex = i; send(50 + i); return true; } }
            for (int i = 0; i < all.size(); i++) { int px = i % 12; int py = i / 12; int ix = f_97735_ + 130 + px * 19; int iy = f_97736_ + 184 + py * 18; if (sx >= ix && sx < ix + 18 && sy >= iy && sy < iy + 18) { send(70 + i); return true; } }
        }
        // Passes the already scaled coordinates on, so widgets placed in m_7856_ receive clicks in
        // their own space.
        return super.m_6375_(sx, sy, button); 
    }
    
    @Override public boolean m_6348_(double x, double y, int button) { return super.m_6348_(x / scale, y / scale, button); }
    /**
     * Drag deltas are divided as well, so dragged distances match the shrunk drawing.
     */
    @Override public boolean m_7979_(double x, double y, int button, double dragX, double dragY) { return super.m_7979_(x / scale, y / scale, button, dragX / scale, dragY / scale); }
    @Override public boolean m_6050_(double x, double y, double delta) { return super.m_6050_(x / scale, y / scale, delta); }
    @Override public void m_94757_(double x, double y) { super.m_94757_(x / scale, y / scale); }
}
