/*
 * Draws and drives the client-side screen of a large crafting station that sits on top of a
 * VoidStationMenu. The screen has an 81-cell ghost recipe grid (menu slots 36-116), a result slot
 * (117), nine pattern slots (120-128), an 81-slot storage view (129-209) and an optional network
 * diagnostics overlay. The whole UI is scaled down by uiScale when the window is too small, so
 * every mouse handler divides incoming coordinates by uiScale before hit-testing. Button presses
 * go through action(), which either sends a StationManualCraftC2S packet or forwards a numeric id
 * via f_96541_.f_91072_.m_105208_. State read back from the menu (automation flags, queue, client
 * network entries) drives updateButtons() and the availability colouring on every tick and frame.
 */
package net.soltatra.chaosmod.screen;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.soltatra.chaosmod.client.StationRecipeBrowser;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.custom.VoidRecipePatternItem;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.StationManualCraftC2S;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.NumberFormatter;
import net.soltatra.chaosmod.storage.StorageNetwork;
import net.soltatra.chaosmod.storage.WirelessNetworkSavedData;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class VoidStationScreen extends AbstractContainerScreen<VoidStationMenu> {
    /**
     * Factor in (0, 1] applied to the pose stack in m_88315_; each mouse override divides by it so
     * hit-tests run in the unscaled 360x294 layout space.
     */
    private float uiScale = 1.0f;
    private BooleanSupplier recipeSelectionOpen = () -> false;

    public void setRecipeSelectionOpen(BooleanSupplier open) { this.recipeSelectionOpen = open; }
    public float interfaceScale() { return uiScale; }
    /**
     * Widget references kept so updateButtons() can toggle their visibility (f_93624_) and enabled
     * state (f_93623_) after m_7856_ has created them.
     */
    private Button toggle, mode, encode, stockMinus, stockPlus, previousPage, nextPage, recipes, craft, clear, maxBtn, scopeBtn, netMgrBtn;
    private final List<Button> patternButtons = new ArrayList<>();
    private EditBox quantity, storageSearch;
    
    /**
     * When true, the diagnostics overlay replaces the right-hand panel, and clicks inside its area
     * are swallowed by m_6375_.
     */
    private boolean showNetworkManager = false;
    /**
     * Row index into clientDiagnostics.devices(). It is only set by clicks on one of the first
     * seven rows and is bounds-checked before use, because the device list can shrink.
     */
    private int selectedDeviceIdx = 0;
    private int searchPage = 0;
    private int searchTotalPages = 1;
    
    /**
     * Indexes 0-80 into the storage block, so the menu slot is 129 + value. Rebuilt by
     * updateStorageFilter and shown 27 per page.
     */
    private final List<Integer> filteredStorageSlots = new ArrayList<>();
    /**
     * painted marks which of the 81 grid cells have already received a click during the current
     * drag, so dragging back over a cell does not click it again.
     */
    private boolean painting; private final BitSet painted = new BitSet(81);

    public VoidStationScreen(VoidStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel is 360 wide and 294 high, matching the rectangle filled in m_7286_ and the fit
        // computed in m_7856_.
        f_97726_ = 360; 
        f_97727_ = 294; 
    }
    
    private Component text(String key) { return Component.m_237115_("gui.chaosmod.void." + key); }
    
    /**
     * Ids 1001-5096 encode a manual craft of 1-4096 items; they are sent as a packet and never
     * forwarded as a plain button id. For example, id 1064 sends a count of 64.
     */
    private void action(int id) {
        if (id >= 1001 && id <= 5096) {
            ModMessages.sendToServer(new StationManualCraftC2S(f_97732_.f_38840_, id - 1000)); 
            return;
        }
        // Under m_96638_(), the stock buttons send 6 and 7 instead of 3 and 4.
        if ((id == 3 || id == 4) && m_96638_()) id = id == 3 ? 6 : 7;
        // View and page ids are applied locally before forwarding, so the screen switches
        // immediately instead of waiting for the menu state to come back.
        if (id == 100 || id == 101) f_97732_.automationView = id == 101;
        if (id >= 110 && id <= 112) f_97732_.inputPage = id - 110;
        if (f_96541_.f_91072_ != null) f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
    }
    
    private Button button(Component label, int x, int y, int w, int h, int action) { 
        // x and y are relative to the panel; f_97735_ and f_97736_ turn them into screen
        // positions. The returned widget is kept so callers can add tooltips.
        return this.<Button>m_142416_(Button.m_253074_(label, b -> action(action)).m_252987_(f_97735_ + x, f_97736_ + y, w, h).m_253136_()); 
    }

    @Override
    protected void m_7856_() {
        // Picks the largest scale not above 1 that fits the panel plus a 4px margin on each side.
        // For a 300x250 window: (292/360 = 0.811, 242/294 = 0.823) gives 0.811, and the dimensions
        // become round(300/0.811) = 370 and 308, so super lays out against the enlarged virtual
        // size.
        uiScale = Math.min(1.0f, Math.min((f_96543_ - 8.0f) / this.f_97726_, (f_96544_ - 8.0f) / this.f_97727_));
        f_96543_ = Math.round(f_96543_ / uiScale); 
        f_96544_ = Math.round(f_96544_ / uiScale);
        super.m_7856_(); 
        // These two coordinates are moved far outside the 360x294 panel.
        f_97731_ = 10000; 
        f_97729_ = 10000;
        
        // Opens the external recipe browser directly rather than going through action(), so
        // nothing is sent to the menu.
        recipes = m_142416_(Button.m_253074_(text("recipes"), b -> StationRecipeBrowser.open()).m_252987_(f_97735_ + 100, f_97736_ + 4, 78, 18).m_253136_());
        
        button(text("manual"), 190, 4, 62, 18, 100); 
        button(text("automation"), 254, 4, 70, 18, 101);
        // Replaces this screen with the side configuration screen and passes itself in as the
        // parent.
        m_142416_(Button.m_253074_(Component.m_237113_("I/O"), b -> f_96541_.m_91152_(new SideConfigScreen(f_97732_.blockEntity, this))).m_252987_(f_97735_ + 327, f_97736_ + 4, 25, 18).m_253136_());
        
        encode = button(text("encode"), 238, 34, 82, 20, 0);
        encode.m_257544_(Tooltip.m_257550_(text("encode_help")));
        
        patternButtons.clear();
        // The nine number buttons send ids 10-18, one per pattern slot 120-128.
        // renderPatternTooltip also covers these buttons, because its hover band starts at y 58.
        for (int i = 0; i < 9; i++) patternButtons.add(button(Component.m_237113_("" + (i + 1)), 190 + i * 18, 58, 17, 12, 10 + i));
        
        // Mode and toggle start without labels; updateButtons fills them in from automationMode
        // and automationFlags.
        mode = button(Component.m_237119_(), 190, 94, 92, 18, 2); 
        toggle = button(Component.m_237119_(), 286, 94, 62, 18, 1);
        stockMinus = button(Component.m_237113_("-"), 190, 114, 18, 16, 3); 
        stockPlus = button(Component.m_237113_("+"), 282, 114, 18, 16, 4);

        previousPage = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> { 
            // With a search active, the arrows cycle through result pages, wrapping from the first
            // page to the last. Otherwise they cycle the three input pages through ids 110-112:
            // from page 0, "<" sends 110 + 2 = 112.
            if (f_97732_.searchActive) { searchPage = (searchPage + searchTotalPages - 1) % searchTotalPages; updateStorageFilter(); } 
            else action(110 + (f_97732_.inputPage + 2) % 3); 
        }).m_252987_(f_97735_ + 298, f_97736_ + 188, 14, 12).m_253136_());
        
        nextPage = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> { 
            if (f_97732_.searchActive) { searchPage = (searchPage + 1) % searchTotalPages; updateStorageFilter(); } 
            else action(110 + (f_97732_.inputPage + 1) % 3); 
        }).m_252987_(f_97735_ + 335, f_97736_ + 188, 14, 12).m_253136_());
        
        // The label is replaced every frame in m_7286_ from storageScope.langKey; the toggle
        // itself is only forwarded as id 120.
        scopeBtn = m_142416_(Button.m_253074_(Component.m_237113_("All Storage"), b -> action(120)).m_252987_(f_97735_ + 12, f_97736_ + 207, 78, 15).m_253136_());
        scopeBtn.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.chaosmod.storage.scope_tip")));

        // Only flips the local flag and refreshes the buttons; nothing is sent.
        netMgrBtn = m_142416_(Button.m_253074_(Component.m_237113_("Net"), b -> { showNetworkManager = !showNetworkManager; updateButtons(); }).m_252987_(f_97735_ + 12, f_97736_ + 225, 78, 15).m_253136_());
        netMgrBtn.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.chaosmod.storage.network_manager_tip")));

        storageSearch = new EditBox(f_96547_, f_97735_ + 190, f_97736_ + 188, 104, 12, Component.m_237113_("Search"));
        storageSearch.m_94199_(32); 
        storageSearch.m_257771_(Component.m_237113_("Search...").m_130940_(ChatFormatting.DARK_GRAY)); 
        // Any edit resets to the first result page before refiltering, so a narrower query never
        // leaves searchPage past the new page count.
        storageSearch.m_94151_(s -> { searchPage = 0; updateStorageFilter(); }); 
        m_142416_(storageSearch);
        
        quantity = new EditBox(f_96547_, f_97735_ + 216, f_97736_ + 94, 46, 16, text("quantity")); 
        // The filter keeps the box to digits and the length limit to four, so the largest possible
        // entry, 9999, is clamped to 4096 by the craft button.
        quantity.m_94199_(4); 
        quantity.m_94153_(s -> s.matches("[0-9]*")); 
        quantity.m_94144_("1"); 
        quantity.m_257544_(Tooltip.m_257550_(Component.m_237113_("Crafting batch amount (1-4096)")));
        m_142416_(quantity);
        
        maxBtn = m_142416_(Button.m_253074_(Component.m_237113_("Max"), b -> {
            // The box counts result items, so crafts are multiplied by the recipe's result count.
            int max = calculateMaxCraftsFromMatrix() * f_97732_.f_38839_.get(117).m_7993_().m_41613_();
            quantity.m_94144_(String.valueOf(Math.max(0, Math.min(4096, max))));
        }).m_252987_(f_97735_ + 265, f_97736_ + 94, 34, 16).m_253136_());
        maxBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Set quantity to maximum craftable (up to 4096)")));

        clear = button(text("clear_grid"), 303, 94, 45, 18, 8); 
        clear.m_257544_(Tooltip.m_257550_(Component.m_237113_("Clear matrix grid")));
        
        craft = m_142416_(Button.m_253074_(text("craft"), b -> { 
            int count;
            // An empty box throws NumberFormatException and falls back to 1. Valid input is
            // clamped to 1-4096, so 1000 + count always lands in the packet range handled by
            // action().
            try { count = Math.max(1, Math.min(4096, Integer.parseInt(quantity.m_94155_()))); } catch (NumberFormatException ignored) { count = 1; }
            // Under m_96638_(), id 9 is forwarded instead (the tooltip calls this crafting a full
            // stack).
            action(m_96638_() ? 9 : 1000 + count); 
        }).m_252987_(f_97735_ + 190, f_97736_ + 114, 92, 16).m_253136_());
        craft.m_257544_(Tooltip.m_257550_(Component.m_237113_("Click: Craft amount | Shift-Click: Craft full stack")));
        
        // Must run last, because it reads every widget field created above.
        updateButtons();
    }

    private void updateButtons() {
        // Mirrors the overlay flag into the menu, which can then hide the right-panel slots it
        // owns.
        f_97732_.hideRightPanel = showNetworkManager;
        recipes.f_93623_ = StationRecipeBrowser.available(); 
        recipes.m_257544_(Tooltip.m_257550_(text(recipes.f_93623_ ? "recipes_help" : "recipes_unavailable")));
        
        // In overlay mode all right-panel controls are hidden. The search box, page arrows, scope
        // and Net buttons stay visible.
        if (showNetworkManager) {
            encode.f_93624_ = false;
            for (Button b : new Button[]{toggle, mode, stockMinus, stockPlus}) b.f_93624_ = false;
            for (Button b : patternButtons) b.f_93624_ = false;
            clear.f_93624_ = craft.f_93624_ = quantity.f_93624_ = maxBtn.f_93624_ = false;
            return;
        }

        for (Button b : patternButtons) b.f_93624_ = true;
        encode.f_93624_ = !f_97732_.automationView;
        // Encoding needs an idle queue, the manual view and an automation module in slot 118.
        encode.f_93623_ = f_97732_.queueRemaining() == 0 && encode.f_93624_ && f_97732_.f_38839_.get(118).m_7993_().m_150930_(ModItems.VOID_AUTOMATION_MODULE.get());
        
        for (Button b : new Button[]{toggle, mode, stockMinus, stockPlus}) b.f_93624_ = f_97732_.automationView;
        clear.f_93624_ = quantity.f_93624_ = maxBtn.f_93624_ = !f_97732_.automationView;
        
        craft.f_93624_ = !f_97732_.automationView;
        ItemStack output = f_97732_.f_38839_.get(117).m_7993_();
        craft.f_93623_ = !output.m_41619_();
        maxBtn.f_93623_ = !output.m_41619_();
        
        // Mode 1 has no stock target to adjust, so the minus and plus buttons are disabled there.
        stockMinus.f_93623_ = stockPlus.f_93623_ = f_97732_.automationMode() != 1;
        // Start needs both low flag bits set. Once a queue is running the toggle stays enabled so
        // it can cancel, and bit 2 switches its label to cancel.
        toggle.f_93623_ = (f_97732_.automationFlags() & 3) == 3 || f_97732_.queueRemaining() > 0;
        toggle.m_93666_(text((f_97732_.automationFlags() & 4) != 0 ? "cancel" : "start"));
        mode.m_93666_(text("mode" + f_97732_.automationMode()));
    }

    /**
     * Re-derives widget state and the search filter on every run, so they follow slot and
     * automation changes in the menu without explicit notifications.
     */
    @Override protected void m_181908_() { super.m_181908_(); updateButtons(); updateStorageFilter(); }

    private static boolean matchesSearch(ItemStack s, String q) {
        if (q.startsWith("@")) {
            String modQuery = q.substring(1);
            ResourceLocation rk = ForgeRegistries.ITEMS.getKey(s.m_41720_());
            return rk != null && rk.m_135827_().toLowerCase(Locale.ROOT).contains(modQuery);
        }
        return s.m_41786_().getString().toLowerCase(Locale.ROOT).contains(q);
    }

    private void updateStorageFilter() {
        String q = storageSearch == null ? "" : storageSearch.m_94155_().trim().toLowerCase(Locale.ROOT);
        filteredStorageSlots.clear();
        // An empty query turns search mode off, and the normal input pages and page counter come
        // back.
        if (q.isEmpty()) { f_97732_.searchActive = false; searchTotalPages = 1; return; }
        f_97732_.searchActive = true;
        // Empty storage slots are skipped so they never appear as results.
        for (int i = 0; i < 81; i++) if (!f_97732_.f_38839_.get(129 + i).m_7993_().m_41619_() && matchesSearch(f_97732_.f_38839_.get(129 + i).m_7993_(), q)) filteredStorageSlots.add(i);
        // Ceiling division by 27: 28 matches give (28 + 26) / 27 = 2 pages, and 0 matches still
        // give 1 page so the modulo in the page arrows never divides by zero.
        searchTotalPages = Math.max(1, (filteredStorageSlots.size() + 26) / 27);
        // Clamps the page after the result count shrinks, for example from 3 pages down to 1.
        searchPage = Math.max(0, Math.min(searchPage, searchTotalPages - 1));
    }

    /**
     * Draws an 18px framed cell whose top-left content pixel is panel-relative (x, y). Occupied
     * cells get a raised bevel; empty cells get a flat inset edge.
     */
    private void drawSlot(GuiGraphics g, int x, int y, boolean occupied) {
        int abs_x = f_97735_ + x;
        int abs_y = f_97736_ + y;
        
        g.m_280509_(abs_x - 1, abs_y - 1, abs_x + 17, abs_y + 17, 0xFF16161A);

        g.m_280509_(abs_x, abs_y, abs_x + 16, abs_y + 16, occupied ? 0xFF3C3E48 : 0xFF202126);
        
        if (occupied) {
            g.m_280509_(abs_x, abs_y, abs_x + 16, abs_y + 1, 0xFF24262E); // Top
            g.m_280509_(abs_x, abs_y, abs_x + 1, abs_y + 16, 0xFF24262E); // Left
            g.m_280509_(abs_x, abs_y + 15, abs_x + 16, abs_y + 16, 0xFF4C505C); // Bottom
            g.m_280509_(abs_x + 15, abs_y, abs_x + 16, abs_y + 16, 0xFF4C505C); // Right
            
            // Corner pixels
            g.m_280509_(abs_x - 1, abs_y - 1, abs_x, abs_y, 0xFF5A5E6E);
            g.m_280509_(abs_x + 16, abs_y - 1, abs_x + 17, abs_y, 0xFF5A5E6E);
            g.m_280509_(abs_x - 1, abs_y + 16, abs_x, abs_y + 17, 0xFF5A5E6E);
            g.m_280509_(abs_x + 16, abs_y + 16, abs_x + 17, abs_y + 17, 0xFF5A5E6E);
        } else {
            // Single line border for empty slots
            g.m_280509_(abs_x, abs_y, abs_x + 16, abs_y + 1, 0xFF18181D);
            g.m_280509_(abs_x, abs_y, abs_x + 1, abs_y + 16, 0xFF18181D);
        }
    }

    @Override protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.m_280509_(f_97735_, f_97736_, f_97735_ + 360, f_97736_ + 294, 0xFF0A0A0E); // Main panel
        g.m_280509_(f_97735_ + 1, f_97736_ + 1, f_97735_ + 359, f_97736_ + 293, 0xFF24242A); // Inner panel
        g.m_280509_(f_97735_ + 2, f_97736_ + 2, f_97735_ + 358, f_97736_ + 292, 0xFF141418); // Content area
        
        g.m_280509_(f_97735_ + 8, f_97736_ + 23, f_97735_ + 352, f_97736_ + 24, 0xFF282830); // Separator
        
        // Search results are drawn over the normal input area as a 3x9 block starting at (190,
        // 134). Only cells with a matching result are shown as occupied.
        if (!showNetworkManager && f_97732_.searchActive) {
            int base = searchPage * 27;
            for (int i = 0; i < 27; i++) {
                boolean hasItem = base + i < filteredStorageSlots.size();
                drawSlot(g, 190 + i % 9 * 18, 134 + i / 9 * 18, hasItem);
            }
        }

        // Render backgrounds of the active menu slots
        for (Slot slot : f_97732_.f_38839_) {
            // m_6659_ gates which slots get a frame, so slots hidden by the menu (for example by
            // hideRightPanel) leave no empty frames.
            if (slot.m_6659_()) {
                drawSlot(g, slot.f_40220_, slot.f_40221_, slot.m_6657_() || (slot.f_40219_ >= 36 && slot.f_40219_ < 117 && !f_97732_.f_38839_.get(slot.f_40219_).m_7993_().m_41619_()));
            }
        }

        // Draw availability indicators for Pattern Grid (Slots 36-116)
        for (int i = 0; i < 81; i++) {
            // For each non-empty ghost cell, counts every matching item in the 81 storage slots
            // plus external network counts, and compares the total with how many grid cells ask
            // for that same item, the cell itself included.
            ItemStack ghost = f_97732_.f_38839_.get(36 + i).m_7993_();
            if (!ghost.m_41619_()) {
                long avail = 0;
                int selectedInGrid = 0;
                for (int j = 0; j < 81; j++) {
                    ItemStack s = f_97732_.f_38839_.get(129 + j).m_7993_();
                    if (ItemStack.m_150942_(ghost, s)) avail += s.m_41613_();
                    // selectedInGrid counts demand per craft: four cells of the same item need at
                    // least 4 available for a green outline.
                    if (ItemStack.m_150942_(ghost, f_97732_.f_38839_.get(36 + j).m_7993_())) selectedInGrid++;
                }
                for (var entry : f_97732_.clientNetworkEntries) {
                    if (ItemStack.m_150942_(ghost, entry.stack())) avail += entry.externalCount();
                }
                
                int x = f_97735_ + 12 + (i % 9) * 18;
                int y = f_97736_ + 24 + (i / 9) * 18;
                // Once the result slot is non-empty, every ghost outline turns green regardless of
                // stock. Reserved counts are not subtracted here, unlike in the tooltips.
                boolean sufficient = !f_97732_.f_38839_.get(117).m_7993_().m_41619_() || avail >= selectedInGrid;
                g.m_280637_(x, y, 16, 16, sufficient ? 0xFF458555 : 0xFFA54545);
            }
        }

        if (!showNetworkManager) {
            // Frame around the result preview at (332, 36), the same spot where m_7286_ and
            // m_88315_ draw the result item.
            int ox = f_97735_ + 332, oy = f_97736_ + 36; 
            g.m_280509_(ox - 3, oy - 3, ox + 19, oy + 19, 0xFF0E0E12); 
            g.m_280509_(ox - 2, oy - 2, ox + 18, oy + 18, 0xFF22242B); 
            g.m_280509_(ox - 1, oy - 1, ox + 17, oy + 17, 0xFF353844);
        }
        
        g.m_280056_(f_96547_, "Void Station", f_97735_ + 10, f_97736_ + 8, 0xFFE0E0E6, false);
        if (!showNetworkManager && f_97732_.automationView) {
            g.m_280614_(f_96547_, text(f_97732_.automationMode() == 0 ? "quantity" : "stock").m_6881_().m_130946_(": " + f_97732_.stockTarget()), f_97735_ + 213, f_97736_ + 118, 0xFFE0E0E6, false);
        }
        
        int status = f_97732_.automationStatus();
        // Status codes map to colours; codes 2, 6, 7 and any unlisted code fall into the orange
        // and grey groups. The text itself comes from the "status" + code translation key.
        int statusColor = switch(status) {
            case 1 -> 0xFFFF5555;
            case 3 -> 0xFFFFDD44;
            case 4 -> 0xFF55FFFF;
            case 5 -> 0xFF55FF77;
            case 2, 6, 7 -> 0xFFFF9944;
            default -> 0xFFA0A0A8;
        };
        g.m_280614_(f_96547_, text("status" + status), f_97735_ + 8, f_97736_ + 282, statusColor, false);
        if (!showNetworkManager && !f_97732_.automationView) {
            g.m_280614_(f_96547_, text("quantity"), f_97735_ + 190, f_97736_ + 98, 0xFFC0C4D0, false);
            // The previewed result from slot 117 is drawn only while slot 210 is empty, so a real
            // item in 210 is not overdrawn.
            if (f_97732_.f_38839_.get(210).m_7993_().m_41619_()) {
                ItemStack result = f_97732_.f_38839_.get(117).m_7993_();
                g.m_280480_(result, f_97735_ + 332, f_97736_ + 36);
                g.m_280370_(f_96547_, result, f_97735_ + 332, f_97736_ + 36);
            }
        }
        if (!showNetworkManager) g.m_280614_(f_96547_, text("next"), f_97735_ + 304, f_97736_ + 118, 0xFFC0C4D0, false);
        
        // In search mode the counter shows result pages; otherwise it shows the fixed three input
        // pages.
        String page = f_97732_.searchActive ? (searchPage + 1) + "/" + searchTotalPages : (f_97732_.inputPage + 1) + "/3"; 
        g.m_280137_(f_96547_, page, f_97735_ + 324, f_97736_ + 190, 0xFFC0C4D0);
        
        if (scopeBtn != null) {
            scopeBtn.m_93666_(Component.m_237115_("gui.chaosmod.storage.scope." + f_97732_.storageScope.langKey));
        }
        
        // Draw connected inventories count
        g.m_280614_(f_96547_, Component.m_237110_("gui.chaosmod.storage.connected", f_97732_.clientConnectedInventories), f_97735_ + 32, f_97736_ + 192, f_97732_.clientConnectedInventories > 0 ? 0xFF55FF88 : 0xFF888C98, false);

        // The queue counter appears only while a queue total is known.
        if (f_97732_.queueTotal() > 0) g.m_280614_(f_96547_, text("queue").m_6881_().m_130946_(" " + f_97732_.queueCompleted() + "/" + f_97732_.queueTotal()), f_97735_ + 242, f_97736_ + 282, 0xFFC0C4D0, false);
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn before scaling so it covers the real window, not just the scaled
        // layout area.
        m_280273_(g);
        g.m_280168_().m_85836_(); g.m_280168_().m_85841_(uiScale, uiScale, 1.0f);
        // Mouse coordinates are converted into layout space once, and every hit-test below uses mx
        // and my.
        int mx = (int)(mouseX / uiScale), my = (int)(mouseY / uiScale);
        
        // Pattern slot items are drawn separately below
        f_97732_.hidePatterns = true;
        super.m_88315_(g, mx, my, partialTick);
        f_97732_.hidePatterns = false;

        if (!showNetworkManager) {
            // Special rendering for recipe pattern slots
            for (int i = 0; i < 9; i++) {
                int sx = f_97735_ + 190 + i * 18, sy = f_97736_ + 72;
                ItemStack pattern = f_97732_.f_38839_.get(120 + i).m_7993_();
                boolean active = f_97732_.selectedPattern() == i;
                boolean hover = mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18;
                
                if (!pattern.m_41619_()) {
                    ItemStack displayStack = ItemStack.f_41583_;
                    if (pattern.m_150930_(ModItems.VOID_RECIPE_PATTERN.get()) && f_96541_ != null && f_96541_.f_91073_ != null) {
                        Optional<VoidStationRecipe> recipe = VoidRecipePatternItem.recipe(pattern, f_96541_.f_91073_);
                        // A recipe pattern shows its recipe result. If the recipe cannot be
                        // resolved, it falls back to a stack stored under the "Preview" tag, and
                        // if that is missing too, to the pattern item itself.
                        displayStack = recipe.map(r -> r.m_8043_(f_96541_.f_91073_.m_9598_()))
                            .orElseGet(() -> pattern.m_41782_() && pattern.m_41783_().m_128441_("Preview") ? ItemStack.m_41712_(pattern.m_41783_().m_128469_("Preview")) : ItemStack.f_41583_);
                    }
                    if (displayStack.m_41619_()) displayStack = pattern;
                    
                    g.m_280480_(displayStack, sx + 1, sy + 1);
                    g.m_280370_(f_96547_, displayStack, sx + 1, sy + 1);
                    
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_85841_(0.7f, 0.7f, 1.0f);
                    // The number is drawn inside a 0.7 scale, so its position is divided by 0.7 to
                    // land at sx + 2 on screen: sx 200 gives 288, and 288 × 0.7 = 201.6.
                    g.m_280056_(f_96547_, String.valueOf(i + 1), (int) ((sx + 2) / 0.7f), (int) ((sy + 2) / 0.7f), 0xFFFFEE88, true);
                    g.m_280168_().m_85849_();
                } else {
                    g.m_280056_(f_96547_, String.valueOf(i + 1), sx + 6, sy + 5, 0xFF5A5E6E, false);
                }
                
                if (active) {
                    g.m_280637_(sx - 1, sy - 1, 18, 18, 0xFF7AB8E8);
                }
                if (hover) {
                    g.m_280024_(sx + 1, sy + 1, sx + 17, sy + 17, 0x80FFFFFF, 0x80FFFFFF);
                }
            }
        }

        // Tooltip precedence: the pattern tooltip and the ghost tooltip each replace the default
        // slot tooltip, and the pattern band is checked first.
        boolean hoverPattern = false;
        if (!showNetworkManager) {
            for (int i = 0; i < 9; i++) {
                int px = f_97735_ + 190 + i * 18, py = f_97736_ + 58;
                // The 32px-tall band spans both the number button row (y 58) and the pattern slot
                // row (y 72).
                if (mx >= px && mx < px + 18 && my >= py && my < py + 32) { hoverPattern = true; renderPatternTooltip(g, i, mx, my); break; }
            }
        }
        
        // f_97734_ is the hovered slot; ghost grid slots get the detailed stock tooltip instead of
        // the plain item tooltip.
        boolean hoverGhost = f_97734_ != null && f_97734_.f_40219_ >= 36 && f_97734_.f_40219_ < 117 && f_97734_.m_6657_();
        if (!hoverPattern && !hoverGhost) m_280072_(g, mx, my);
        if (hoverGhost) renderGhostTooltip(g, f_97734_.f_40219_ - 36, mx, my);
        // Hint tooltips for empty special slots: slot 210 shows the would-be result from 117 in
        // manual view, and slots 118 and 119 name the item they expect.
        if (!showNetworkManager && f_97734_ != null && !f_97734_.m_6657_()) {
            if (f_97734_.f_40219_ == 210 && !f_97732_.automationView && !f_97732_.f_38839_.get(117).m_7993_().m_41619_()) g.m_280153_(f_96547_, f_97732_.f_38839_.get(117).m_7993_(), mx, my);
            if (f_97734_.f_40219_ == 118) g.m_280557_(f_96547_, Component.m_237115_("item.chaosmod.void_automation_module"), mx, my);
            if (f_97734_.f_40219_ == 119) g.m_280557_(f_96547_, Component.m_237115_("item.chaosmod.blank_void_pattern"), mx, my);
        }
        
        if (!showNetworkManager && f_97732_.searchActive) {
            ItemStack hovered = ItemStack.f_41583_; 
            int base = searchPage * 27;
            // Only filled cells of the current page are iterated, in the same order and at the
            // same positions as the frames drawn in m_7286_.
            for (int i = 0; i < 27 && base + i < filteredStorageSlots.size(); i++) {
                int slot = filteredStorageSlots.get(base + i); 
                ItemStack s = f_97732_.f_38839_.get(129 + slot).m_7993_(); 
                int sx = f_97735_ + 190 + (i % 9) * 18, sy = f_97736_ + 134 + (i / 9) * 18; 
                g.m_280480_(s, sx, sy); g.m_280370_(f_96547_, s, sx, sy); 
                if (mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16) { g.m_280024_(sx, sy, sx + 16, sy + 16, 0x80FFFFFF, 0x80FFFFFF); hovered = s; }
            }
            // Only the last hovered result shows its tooltip; this runs after the slot tooltips,
            // so it is drawn over them.
            if (!hovered.m_41619_()) g.m_280153_(f_96547_, hovered, mx, my);
        }
        
        // The status band at the bottom left, x 8-220 and y 280-293, opens the automation summary.
        if (mx >= f_97735_ + 8 && mx < f_97735_ + 220 && my >= f_97736_ + 280 && my < f_97736_ + 293) renderStatusTooltip(g, mx, my);
        
        // Drawn last so the overlay sits above everything else inside the scaled pose.
        if (showNetworkManager) renderNetworkManagerOverlay(g, mx, my);
        
        g.m_280168_().m_85849_();
    }

    private void renderNetworkManagerOverlay(GuiGraphics g, int mouseX, int mouseY) {
        // The panel geometry here must match the hit-test in m_6375_, which repeats these same
        // four values.
        int px = f_97735_ + 186, py = f_97736_ + 28, pw = 166, ph = 156;
        
        g.m_280168_().m_85836_();
        // Lifting by 400 in depth keeps the overlay in front of items and slots rendered earlier
        // in this frame.
        g.m_280168_().m_252880_(0.0f, 0.0f, 400.0f); // Draw on top of the other elements
        
        g.m_280509_(px, py, px + pw, py + ph, 0xFF12121A); // Opaque dark background
        g.m_280637_(px, py, pw, ph, 0xFF5A5E7A); // Border
        
        var m = f_97732_.clientDiagnostics;
        g.m_280056_(f_96547_, f_96547_.m_92834_(m.networkName() + " [" + WirelessNetworkSavedData.formatChannel(m.channel()) + "]", pw - 12), px + 6, py + 6, 0xFFE6E6FA, false);
        
        String rxStatus = Component.m_237115_(m.receiverStatus().langKey()).getString();
        g.m_280056_(f_96547_, "Rx: " + rxStatus, px + 6, py + 17, m.receiverStatus().color, false);
        
        g.m_280056_(f_96547_, "Tx: " + m.onlineTransmitters() + "/" + m.totalTransmitters() + " | Avail: " + NumberFormatter.formatCompact(m.totalAvailableItems()), px + 6, py + 28, 0xFFB8C4DC, false);
        g.m_280056_(f_96547_, "Res: " + NumberFormatter.formatCompact(m.totalReservedItems()) + " | VCap: " + NumberFormatter.formatCompact(m.virtualCapacity()), px + 6, py + 38, 0xFF90A0B8, false);
        
        g.m_280509_(px + 4, py + 49, px + pw - 4, py + 50, 0xFF3A3D52);
        
        List<StorageNetwork.DeviceDiagnostic> devs = m.devices();
        int maxRows = 7;
        // At most seven device rows fit, each 13px tall starting at py + 53, the same row layout
        // m_6375_ uses to pick selectedDeviceIdx.
        for (int i = 0; i < Math.min(maxRows, devs.size()); i++) {
            StorageNetwork.DeviceDiagnostic d = devs.get(i);
            int ry = py + 53 + i * 13;
            boolean sel = i == selectedDeviceIdx;
            if (sel) g.m_280509_(px + 5, ry - 1, px + pw - 5, ry + 11, 0xFF282B3E);
            
            String stShort = Component.m_237115_(d.status().langKey()).getString();
            String right = f_96547_.m_92834_(stShort, 48);
            int rightW = f_96547_.m_92895_(right);
            // The left label gets whatever width the status text leaves, but never less than 24px,
            // so a very long status cannot shrink it to nothing.
            int maxLeftW = Math.max(24, pw - 14 - rightW - 4);

            String fullLeft = "[" + (i + 1) + "] " + d.label() + " (" + d.role() + ")";
            // Over-long labels are cut so that the label plus "..." fits maxLeftW, with at least
            // 12px of text kept.
            String left = f_96547_.m_92895_(fullLeft) > maxLeftW
                    ? f_96547_.m_92834_(fullLeft, Math.max(12, maxLeftW - f_96547_.m_92895_("..."))) + "..."
                    : fullLeft;

            g.m_280056_(f_96547_, left, px + 7, ry + 1, 0xFFDCE2F4, false);
            g.m_280056_(f_96547_, right, px + pw - 7 - rightW, ry + 1, d.status().color, false);
        }
        
        // The detail line is skipped when the device list has shrunk below the remembered index.
        if (selectedDeviceIdx >= 0 && selectedDeviceIdx < devs.size()) {
            var sel = devs.get(selectedDeviceIdx);
            g.m_280056_(f_96547_, f_96547_.m_92834_("Pri:" + sel.priority() + " | " + Component.m_237115_(sel.status().langKey()).getString(), pw - 12), px + 6, py + ph - 12, sel.status().color, false);
        }
        
        g.m_280168_().m_85849_();
    }

    /**
     * Builds a tooltip for pattern slot 120 + idx. It resolves the result the same way as the slot
     * rendering, then reports craftability from calculateMaxCrafts.
     */
    private void renderPatternTooltip(GuiGraphics g, int idx, int mx, int my) {
        ItemStack pattern = f_97732_.f_38839_.get(120 + idx).m_7993_();
        List<Component> lines = new ArrayList<>();
        
        if (!pattern.m_41619_() && f_96541_ != null && f_96541_.f_91073_ != null) {
            Optional<VoidStationRecipe> recipe = VoidRecipePatternItem.recipe(pattern, f_96541_.f_91073_);
            ItemStack result = recipe.map(r -> r.m_8043_(f_96541_.f_91073_.m_9598_()))
                .orElseGet(() -> pattern.m_41782_() && pattern.m_41783_().m_128441_("Preview") ? ItemStack.m_41712_(pattern.m_41783_().m_128469_("Preview")) : ItemStack.f_41583_);
            
            if (!result.m_41619_()) {
                lines.add(Component.m_237113_("Pattern " + (idx + 1) + ": ").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD).m_7220_(result.m_41786_().m_6881_().m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD)));
                lines.add(Component.m_237113_("Output: ").m_130940_(ChatFormatting.GRAY).m_7220_(Component.m_237113_(result.m_41613_() + "x " + result.m_41786_().getString()).m_130940_(ChatFormatting.WHITE)));
                
                // recipe.orElse(null) makes calculateMaxCrafts return 0 for a pattern known only
                // through its "Preview" tag, so such patterns always show as missing materials.
                int crafts = calculateMaxCrafts(recipe.orElse(null));
                if (crafts > 0) {
                    lines.add(Component.m_237113_("Status: ").m_130940_(ChatFormatting.GRAY).m_7220_(Component.m_237113_("Craftable").m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD)));
                    lines.add(Component.m_237113_("Available Crafts: ").m_130940_(ChatFormatting.GRAY).m_7220_(Component.m_237113_(String.valueOf(crafts)).m_130940_(ChatFormatting.AQUA)));
                } else {
                    lines.add(Component.m_237113_("Status: ").m_130940_(ChatFormatting.GRAY).m_7220_(Component.m_237113_("Missing Materials").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)));
                    
                    // Show missing ingredients hint
                    recipe.ifPresent(r -> {
                        int missingCount = 0;
                        for (var ing : r.m_7527_()) {
                            if (ing.m_43947_()) continue;
                            ItemStack[] items = ing.m_43908_();
                            if (items.length == 0) continue;
                            ItemStack sample = items[0];
                            int available = 0;
                            for (int s = 0; s < 81; s++) {
                                ItemStack stored = f_97732_.f_38839_.get(129 + s).m_7993_();
                                if (ItemStack.m_150942_(sample, stored)) available += stored.m_41613_();
                            }
                            if (available == 0 && missingCount < 3) {
                                lines.add(Component.m_237113_("  - Needs ").m_130940_(ChatFormatting.DARK_GRAY).m_7220_(sample.m_41786_().m_6881_().m_130940_(ChatFormatting.RED)));
                                missingCount++;
                            }
                        }
                    });
                }
            } else {
                lines.add(Component.m_237113_("Pattern " + (idx + 1)).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
                lines.add(Component.m_237113_("Encoded Pattern (No Result)").m_130940_(ChatFormatting.YELLOW));
            }
        } else {
            lines.add(Component.m_237113_("Pattern " + (idx + 1) + " (Empty)").m_130944_(ChatFormatting.GRAY, ChatFormatting.BOLD));
            lines.add(Component.m_237113_("Place an encoded Void Recipe Pattern here").m_130940_(ChatFormatting.DARK_GRAY));
        }
        
        // Compares against the menu's selected index so the active pattern is marked, matching the
        // outline drawn in m_88315_.
        if (idx == f_97732_.selectedPattern()) {
            lines.add(Component.m_237113_("\u25b6 Active Selection").m_130940_(ChatFormatting.YELLOW));
        } else {
            lines.add(Component.m_237113_("Click number to select").m_130940_(ChatFormatting.DARK_GRAY));
        }
        
        g.m_280666_(f_96547_, lines, mx, my);
    }

    /**
     * gridIdx is 0-80. Totals the matching internal storage, external network counts and reserved
     * counts for the ghost item, and compares the unreserved amount with how many grid cells need
     * it.
     */
    private void renderGhostTooltip(GuiGraphics g, int gridIdx, int mx, int my) {
        ItemStack ghost = f_97732_.f_38839_.get(36 + gridIdx).m_7993_();
        if (ghost.m_41619_()) return;
        
        long internal = 0, external = 0, reserved = 0;
        int needed = 0;
        for (int j = 0; j < 81; j++) {
            ItemStack s = f_97732_.f_38839_.get(129 + j).m_7993_();
            if (ItemStack.m_150942_(ghost, s)) internal += s.m_41613_();
            if (ItemStack.m_150942_(ghost, f_97732_.f_38839_.get(36 + j).m_7993_())) needed++;
        }
        for (var entry : f_97732_.clientNetworkEntries) {
            if (ItemStack.m_150942_(ghost, entry.stack())) {
                external += entry.externalCount();
                reserved += entry.reservedCount();
            }
        }
        long total = internal + external;
        // Reserved items are not usable: 40 internal + 20 external - 15 reserved gives 45
        // available. The result is floored at 0 so that reservations larger than the stock never
        // show a negative figure.
        long available = Math.max(0, total - reserved);
        
        List<Component> lines = new ArrayList<>();
        lines.add(ghost.m_41786_().m_6881_().m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD));
        lines.add(Component.m_237113_("Required in Matrix: ").m_130940_(ChatFormatting.GRAY).m_7220_(Component.m_237113_(String.valueOf(needed)).m_130940_(ChatFormatting.YELLOW)));
        lines.add(Component.m_237113_("Total: ").m_130940_(ChatFormatting.GRAY).m_7220_(Component.m_237113_(NumberFormatter.formatExact(total)).m_130940_(ChatFormatting.WHITE)));
        lines.add(Component.m_237113_("  Internal: ").m_130940_(ChatFormatting.DARK_GRAY).m_7220_(Component.m_237113_(NumberFormatter.formatExact(internal)).m_130940_(ChatFormatting.AQUA)));
        lines.add(Component.m_237113_("  External: ").m_130940_(ChatFormatting.DARK_GRAY).m_7220_(Component.m_237113_(NumberFormatter.formatExact(external)).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        if (reserved > 0) lines.add(Component.m_237113_("  Reserved: ").m_130940_(ChatFormatting.DARK_GRAY).m_7220_(Component.m_237113_(NumberFormatter.formatExact(reserved)).m_130940_(ChatFormatting.GOLD)));
        lines.add(Component.m_237113_("  Available: ").m_130940_(ChatFormatting.GRAY).m_7220_(Component.m_237113_(NumberFormatter.formatExact(available)).m_130940_(available >= needed ? ChatFormatting.GREEN : ChatFormatting.RED)));
        
        // needed is at least 1 here, because the hovered ghost cell itself matches.
        if (available >= needed) lines.add(Component.m_237113_("\u2714 Material Available").m_130940_(ChatFormatting.GREEN));
        else lines.add(Component.m_237113_("\u2716 Missing: " + NumberFormatter.formatExact(needed - available)).m_130940_(ChatFormatting.RED));
        
        g.m_280666_(f_96547_, lines, mx, my);
    }

    private void renderStatusTooltip(GuiGraphics g, int mx, int my) {
        List<Component> lines = new ArrayList<>();
        int status = f_97732_.automationStatus();
        lines.add(Component.m_237113_("Operational Status").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        lines.add(Component.m_237113_("Current: ").m_130940_(ChatFormatting.GRAY).m_7220_(text("status" + status)));
        
        // Modes 0-2 have fixed names; any other value is shown as Unknown.
        String modeName = switch (f_97732_.automationMode()) {
            case 0 -> "Selected";
            case 1 -> "Auto Repeat";
            case 2 -> "Auto Stock";
            default -> "Unknown";
        };
        lines.add(Component.m_237113_("Mode: ").m_130940_(ChatFormatting.GRAY).m_7220_(Component.m_237113_(modeName).m_130940_(ChatFormatting.AQUA)));
        
        // The stock target is shown only in mode 2, while the main panel label in m_7286_ shows it
        // for every non-zero mode.
        if (f_97732_.automationMode() == 2) {
            lines.add(Component.m_237113_("Stock Target: ").m_130940_(ChatFormatting.GRAY).m_7220_(Component.m_237113_(String.valueOf(f_97732_.stockTarget())).m_130940_(ChatFormatting.WHITE)));
        }
        
        if (f_97732_.queueTotal() > 0) {
            lines.add(Component.m_237113_("Queue Progress: ").m_130940_(ChatFormatting.GRAY).m_7220_(Component.m_237113_(f_97732_.queueCompleted() + " / " + f_97732_.queueTotal()).m_130940_(ChatFormatting.GREEN)));
        }
        
        g.m_280666_(f_96547_, lines, mx, my);
    }

    /**
     * Finds how many full crafts the current ghost grid allows, capped at 4096, for the Max
     * button. Cells are grouped by ItemKey, so each distinct item needs count-per-craft units per
     * craft.
     */
    private int calculateMaxCraftsFromMatrix() {
        Map<ItemKey, Integer> neededPerItem = new LinkedHashMap<>();
        for (int i = 0; i < 81; i++) {
            ItemStack ghost = f_97732_.f_38839_.get(36 + i).m_7993_();
            if (!ghost.m_41619_()) {
                neededPerItem.merge(ItemKey.of(ghost), 1, Integer::sum);
            }
        }
        // An empty grid yields 0, which the Max button turns into a quantity of 0.
        if (neededPerItem.isEmpty()) return 0;
        long max = 4096;
        for (var entry : neededPerItem.entrySet()) {
            ItemStack sample = entry.getKey().representative();
            int needed = entry.getValue();
            long available = 0, reserved = 0;
            for (int i = 0; i < 81; i++) {
                ItemStack s = f_97732_.f_38839_.get(129 + i).m_7993_();
                if (ItemStack.m_150942_(sample, s)) available += s.m_41613_();
            }
            for (var entry2 : f_97732_.clientNetworkEntries) {
                if (ItemStack.m_150942_(sample, entry2.stack())) {
                    available += entry2.externalCount();
                    reserved += entry2.reservedCount();
                }
            }
            long netAvail = Math.max(0, available - reserved);
            // Integer division takes the floor: 3 iron cells with 64 internal + 100 external - 10
            // reserved = 154 gives 51 crafts. The smallest value over all items wins.
            max = Math.min(max, netAvail / needed);
        }
        return (int) Math.max(0, Math.min(4096, max));
    }

    /**
     * Estimates crafts for a resolved recipe from internal plus external stock, for the pattern
     * tooltip. Unlike the matrix version it does not subtract reserved counts and is not capped at
     * 4096.
     */
    private int calculateMaxCrafts(VoidStationRecipe recipe) {
        if (recipe == null) return 0;
        
        // Count needed quantities per unique ingredient
        Map<String, Integer> neededPerItem = new HashMap<>();
        Map<String, ItemStack> samplePerItem = new HashMap<>();
        
        for (var ing : recipe.m_7527_()) {
            if (ing.m_43947_()) continue;
            ItemStack[] items = ing.m_43908_();
            if (items.length == 0) continue;
            
            // Ingredients are keyed by the string of their first accepted item, so stacks of the
            // same item with different tags share one count. Alternatives beyond the first are
            // never counted.
            String key = items[0].m_41720_().toString();
            neededPerItem.put(key, neededPerItem.getOrDefault(key, 0) + 1);
            samplePerItem.putIfAbsent(key, items[0]);
        }
        
        if (neededPerItem.isEmpty()) return 0;
        
        int max = Integer.MAX_VALUE;
        
        for (var entry : neededPerItem.entrySet()) {
            ItemStack sample = samplePerItem.get(entry.getKey());
            int needed = entry.getValue();
            
            // Count internal storage
            long available = 0;
            for (int i = 0; i < 81; i++) {
                ItemStack s = f_97732_.f_38839_.get(129 + i).m_7993_();
                if (ItemStack.m_150942_(sample, s)) available += s.m_41613_();
            }
            
            // Count external network storage
            for (var entry2 : f_97732_.clientNetworkEntries) {
                if (ItemStack.m_150942_(sample, entry2.stack())) {
                    available += entry2.externalCount();
                }
            }
            
            // Calculate how many crafts this ingredient allows
            long crafts = available / needed;
            max = (int) Math.min(max, crafts);
        }
        
        // max is always lowered in the loop because neededPerItem is non-empty, so the MAX_VALUE
        // check only matters as a guard.
        return max == Integer.MAX_VALUE ? 0 : max;
    }

    /**
     * Takes raw window coordinates and applies uiScale itself, so callers pass the unscaled x and
     * y. It returns the 0-80 cell index or -1 outside the 162x162 grid at (12, 24); for example, a
     * local point (40, 20) gives 1 × 9 + 2 = 11.
     */
    private int gridSlot(double x, double y) {
        int cx = (int)(x / uiScale) - f_97735_ - 12, cy = (int)(y / uiScale) - f_97736_ - 24;
        return cx < 0 || cx >= 162 || cy < 0 || cy >= 162 ? -1 : cy / 18 * 9 + cx / 18;
    }
    
    /**
     * Sends at most one PICKUP click, always with button 0, to grid slot 36 + slot per drag.
     * Out-of-grid positions (-1) are ignored.
     */
    private void paint(int slot) { 
        if (slot >= 0 && !painted.get(slot) && f_96541_.f_91072_ != null) { 
            painted.set(slot); 
            f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, 36 + slot, 0, ClickType.PICKUP, f_96541_.f_91074_); 
        } 
    }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (storageSearch != null && storageSearch.m_93696_()) { 
            // Key 256 is GLFW Escape: it only unfocuses the box, so the screen stays open.
            if (key == 256) { storageSearch.m_93692_(false); return true; } 
            // Returning true whenever the box claims the key keeps typed letters from reaching
            // super's key handling.
            if (storageSearch.m_7933_(key, scan, mods) || storageSearch.m_94204_()) return true; 
        }
        if (quantity != null && quantity.m_93696_()) { 
            if (key == 256) { quantity.m_93692_(false); return true; } 
            if (quantity.m_7933_(key, scan, mods) || quantity.m_94204_()) return true; 
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override public boolean m_6375_(double x, double y, int button) {
        double ux = x / uiScale, uy = y / uiScale;
        // Right-clicking the search box clears it and focuses it in one step. The responder then
        // resets the page and the filter.
        if (storageSearch != null && storageSearch.m_5953_(ux, uy)) {
            if (button == 1) { // Right click
                storageSearch.m_94144_("");
                storageSearch.m_93692_(true);
                return true;
            }
        }
        // A click anywhere else takes focus away from both text boxes, so later key presses go
        // back to the screen.
        if (storageSearch != null && !storageSearch.m_5953_(ux, uy)) storageSearch.m_93692_(false);
        if (quantity != null && !quantity.m_5953_(ux, uy)) quantity.m_93692_(false);

        if (showNetworkManager) {
            int px = f_97735_ + 186, py = f_97736_ + 28, pw = 166, ph = 156;
            // Any click inside the overlay is consumed, even outside a row, so nothing underneath
            // reacts.
            if (ux >= px && ux < px + pw && uy >= py && uy < py + ph) {
                int maxRows = Math.min(7, f_97732_.clientDiagnostics.devices().size());
                for (int i = 0; i < maxRows; i++) {
                    int ry = py + 53 + i * 13;
                    if (uy >= ry - 1 && uy < ry + 11) {
                        selectedDeviceIdx = i;
                        return true;
                    }
                }
                return true;
            }
        }

        if (!showNetworkManager && f_97732_.searchActive) {
            int cx = (int)ux - (f_97735_ + 190), cy = (int)uy - (f_97736_ + 134); 
            // In search mode the 9x3 result block maps clicks back to real storage slots through
            // filteredStorageSlots. Clicks on empty cells are still consumed.
            if (cx >= 0 && cx < 162 && cy >= 0 && cy < 54) { 
                int slot = cy / 18 * 9 + cx / 18, base = searchPage * 27; 
                if (base + slot < filteredStorageSlots.size() && f_96541_ != null && f_96541_.f_91072_ != null) { 
                    // Click type comes from m_96638_() (quick move), then the middle button
                    // (clone), else a plain pickup. The button number is passed through unchanged.
                    ClickType type = m_96638_() ? ClickType.QUICK_MOVE : button == 2 ? ClickType.CLONE : ClickType.PICKUP; 
                    f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, 129 + filteredStorageSlots.get(base + slot), button, type, f_96541_.f_91074_); 
                } 
                return true; 
            } 
        }

        // Starts a paint stroke on the ghost grid for left or right clicks. The painted set is
        // cleared first, so every new press can click each cell again.
        int slot = gridSlot(x, y); 
        if (slot >= 0 && (button == 0 || button == 1)) { 
            painting = true; painted.clear(); paint(slot); return true; 
        }
        
        // Everything else goes to super in layout-space coordinates, where slot positions are
        // defined.
        return super.m_6375_(x / uiScale, y / uiScale, button);
    }
    
    @Override public boolean m_6348_(double x, double y, int button) { 
        // Ends the stroke and consumes the release, so super never sees a release without its
        // matching press.
        if (painting) { painting = false; return true; } 
        return super.m_6348_(x / uiScale, y / uiScale, button); 
    }
    
    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) { 
        // While painting, each drag position is mapped to a grid cell; cells already in painted
        // are skipped by paint().
        if (painting) { paint(gridSlot(x, y)); return true; } 
        // Drag deltas are scaled too, so that drag distance matches the scaled layout.
        return super.m_7979_(x / uiScale, y / uiScale, button, dx / uiScale, dy / uiScale); 
    }
    
    @Override public boolean m_6050_(double x, double y, double scroll) { 
        return super.m_6050_(x / uiScale, y / uiScale, scroll); 
    }
    
    /**
     * Hover tracking for widgets also needs layout-space coordinates.
     */
    @Override public void m_94757_(double x, double y) { 
        super.m_94757_(x / uiScale, y / uiScale); 
    }
}
