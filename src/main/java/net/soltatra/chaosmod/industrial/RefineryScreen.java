/*
 * Draws and drives a six-tab control screen for a refinery machine. Machine values are read every
 * frame from the CompoundTag at f_97732_.machine.view, while the paging and tab fields on f_97732_
 * (tab, page, stabilizerPage, recipePage, inputPage, outputPage) are changed locally by button
 * clicks. Most buttons also report a numeric action id through send, and the profile rename goes
 * out as its own IndustrialProfileRenameC2S message. m_7856_ computes one uniform scale and builds
 * every widget once. m_7286_ then sets each widget's f_93624_ and f_93623_ flags for the current
 * tab and draws that tab, while m_88315_ applies the scale and adds hover tooltips. The mouse
 * overrides divide incoming coordinates by the same scale so they match the unscaled layout.
 */
package net.soltatra.chaosmod.industrial;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.network.ModMessages;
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

public class RefineryScreen extends AbstractContainerScreen<RefineryMenu> {
    /**
     * Stays at 1 unless m_7856_ lowers it for a small window. Drawing is multiplied by it in
     * m_88315_ and every mouse coordinate is divided by it.
     */
    private float scale = 1.0F;
    private EditBox profileName;
    private Button rename;
    private Button editName;
    /**
     * Holds the Id of the profile whose name is loaded into profileName, and -1 when none is
     * loaded. Any value that differs from the selected profile's Id makes the next tab-5 frame
     * reload the box.
     */
    private int editingId = -1;
    /**
     * Index order is input back, input next, output back, output next, matching action ids 54 to
     * 57.
     */
    private final Button[] itemPages = new Button[4];
    private Button toggle;
    private Button previous;
    private Button next;
    private Button stabilizerBack;
    private Button stabilizerNext;
    private Button recipeBack;
    private Button recipeNext;
    private Button allBtn;
    private Button noneBtn;
    private Button invBtn;
    private Button profPrev;
    private Button profNext;
    private Button profNew;
    private Button profDup;
    private Button profDel;
    private Button profToggle;
    private Button profMode;
    private Button profM10;
    private Button profM1;
    private Button profP1;
    private Button profP10;
    private Button profPrio;
    /**
     * Two rows of six step buttons that send ids 42 to 53: the first row 42 to 47, the second 48
     * to 53.
     */
    private final Button[] stockButtons = new Button[12];
    /**
     * One toggle per visible recipe row, sending 100 plus the row index.
     */
    private final Button[] recipeRowBtns = new Button[4];
    /**
     * Fixed to Locale.US so thousands are grouped with commas whatever the player's locale, e.g.
     * 1234567 becomes "1,234,567".
     */
    private static final NumberFormat NUMBERS = NumberFormat.getIntegerInstance(Locale.US);

    public RefineryScreen(RefineryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These 380 by 351 values are the logical size used by the scale computation in m_7856_
        // and by the background fills in m_7286_.
        this.f_97726_ = 380;
        this.f_97727_ = 351;
        // m_280003_ draws f_169604_ at this pair of coordinates.
        this.f_97730_ = 109;
        this.f_97731_ = 256;
    }

    /**
     * Prefixes the key, so text("start") resolves "gui.chaosmod.refinery.start", and args fill the
     * translation's placeholders.
     */
    private Component text(String key, Object... args) {
        return Component.m_237110_("gui.chaosmod.refinery." + key, args);
    }

    /**
     * Forwards the action id together with f_38840_ through m_105208_. When f_91072_ is null the
     * click is dropped without notice. Ids used here: 0-5 tabs, 10 start/stop, 12-15 paging, 20-24
     * recipe paging and bulk toggles, 30-41 profile controls, 42-53 stock steps, 54-57 item pages,
     * 100-103 recipe rows.
     */
    private void send(int id) {
        if (this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    protected void m_7856_() {
        // A rebuilt screen forgets which profile name was loaded, so tab 5 re-reads it from the
        // view.
        this.editingId = -1;
        // Shrink the whole GUI so it fits on small windows; the logical size is scaled back up.
        this.scale = Math.min(1.0F, Math.min((this.f_96543_ - 8.0F) / (float)this.f_97726_, (this.f_96544_ - 8.0F) / (float)this.f_97727_));
        // Example: a 300 by 400 window gives min(292/380, 392/351) ≈ 0.768, so the width becomes
        // round(300 / 0.768) = 390 logical units, enough for the 380-wide layout.
        this.f_96543_ = Math.round((float)this.f_96543_ / this.scale);
        this.f_96544_ = Math.round((float)this.f_96544_ / this.scale);
        // super runs after the rescale so it sees the logical sizes, and every widget below is
        // placed from f_97735_ and f_97736_, which are read only after this call.
        super.m_7856_();
        String[] names = new String[]{"overview", "chambers", "io", "recipes", "status_tab", "stock"};

        // Six tab buttons, 58 wide at 60-unit steps. A click sets tab and resets page to 0 locally
        // before sending the tab index 0 to 5, so the switch shows without waiting for the server.
        for(int i = 0; i < 6; ++i) {
            int tab = i;
            this.m_142416_(Button.m_253074_(this.text(names[i]), b -> {
                this.f_97732_.tab = tab;
                this.f_97732_.page = 0;
                this.send(tab);
            }).m_252987_(this.f_97735_ + 10 + i * 60, this.f_97736_ + 23, 58, 20).m_253136_());
        }

        // The "start" label is only initial, because m_7286_ relabels this button every frame from
        // the view's Enabled flag.
        this.toggle = this.m_142416_(Button.m_253074_(this.text("start"), b -> this.send(10)).m_252987_(this.f_97735_ + 258, this.f_97736_ + 226, 110, 20).m_253136_());
        // Back clamps at page 0. The forward button has no upper clamp here and relies on m_7286_
        // clearing its f_93623_ once the last page of 12 is reached.
        this.stabilizerBack = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            this.f_97732_.stabilizerPage = Math.max(0, this.f_97732_.stabilizerPage - 1);
            this.send(14);
        }).m_252987_(this.f_97735_ + 14, this.f_97736_ + 196, 20, 18).m_253136_());
        this.stabilizerNext = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            ++this.f_97732_.stabilizerPage;
            this.send(15);
        }).m_252987_(this.f_97735_ + 102, this.f_97736_ + 196, 20, 18).m_253136_());
        // previous and recipeBack share the same spot, as do next and recipeNext in part. They
        // never collide because previous and next are flagged only on tab 1, and the recipe pair
        // only on tab 3.
        this.previous = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            this.f_97732_.page = Math.max(0, this.f_97732_.page - 1);
            this.send(12);
        }).m_252987_(this.f_97735_ + 10, this.f_97736_ + 226, 24, 20).m_253136_());
        this.next = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            ++this.f_97732_.page;
            this.send(13);
        }).m_252987_(this.f_97735_ + 224, this.f_97736_ + 226, 24, 20).m_253136_());
        this.recipeBack = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            this.f_97732_.recipePage = Math.max(0, this.f_97732_.recipePage - 1);
            this.send(20);
        }).m_252987_(this.f_97735_ + 10, this.f_97736_ + 226, 24, 20).m_253136_());
        this.recipeNext = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            ++this.f_97732_.recipePage;
            this.send(21);
        }).m_252987_(this.f_97735_ + 102, this.f_97736_ + 226, 24, 20).m_253136_());
        // Profile controls change nothing locally and only send ids 30 to 41. The labels of
        // profToggle, profMode and profPrio are rewritten each frame from the selected profile.
        this.profPrev = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> this.send(30)).m_252987_(this.f_97735_ + 12, this.f_97736_ + 50, 16, 16).m_253136_());
        this.profNext = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> this.send(31)).m_252987_(this.f_97735_ + 138, this.f_97736_ + 50, 16, 16).m_253136_());
        this.profNew = this.m_142416_(Button.m_253074_(Component.m_237113_("+New"), b -> this.send(32)).m_252987_(this.f_97735_ + 158, this.f_97736_ + 50, 34, 16).m_253136_());
        this.profDup = this.m_142416_(Button.m_253074_(Component.m_237113_("Dup"), b -> this.send(33)).m_252987_(this.f_97735_ + 194, this.f_97736_ + 50, 28, 16).m_253136_());
        this.profDel = this.m_142416_(Button.m_253074_(Component.m_237113_("Del"), b -> this.send(34)).m_252987_(this.f_97735_ + 224, this.f_97736_ + 50, 28, 16).m_253136_());
        this.allBtn = this.m_142416_(Button.m_253074_(this.text("all"), b -> this.send(22)).m_252987_(this.f_97735_ + 260, this.f_97736_ + 50, 32, 16).m_253136_());
        this.noneBtn = this.m_142416_(Button.m_253074_(this.text("none"), b -> this.send(23)).m_252987_(this.f_97735_ + 294, this.f_97736_ + 50, 36, 16).m_253136_());
        this.invBtn = this.m_142416_(Button.m_253074_(this.text("inv"), b -> this.send(24)).m_252987_(this.f_97735_ + 332, this.f_97736_ + 50, 34, 16).m_253136_());
        this.profToggle = this.m_142416_(Button.m_253074_(Component.m_237113_("ON"), b -> this.send(35)).m_252987_(this.f_97735_ + 12, this.f_97736_ + 69, 36, 16).m_253136_());
        this.profMode = this.m_142416_(Button.m_253074_(Component.m_237113_("%"), b -> this.send(36)).m_252987_(this.f_97735_ + 50, this.f_97736_ + 69, 30, 16).m_253136_());
        this.profM10 = this.m_142416_(Button.m_253074_(Component.m_237113_("-10"), b -> this.send(37)).m_252987_(this.f_97735_ + 82, this.f_97736_ + 69, 24, 16).m_253136_());
        this.profM1 = this.m_142416_(Button.m_253074_(Component.m_237113_("-1"), b -> this.send(38)).m_252987_(this.f_97735_ + 108, this.f_97736_ + 69, 20, 16).m_253136_());
        this.profP1 = this.m_142416_(Button.m_253074_(Component.m_237113_("+1"), b -> this.send(39)).m_252987_(this.f_97735_ + 130, this.f_97736_ + 69, 20, 16).m_253136_());
        this.profP10 = this.m_142416_(Button.m_253074_(Component.m_237113_("+10"), b -> this.send(40)).m_252987_(this.f_97735_ + 152, this.f_97736_ + 69, 24, 16).m_253136_());
        this.profPrio = this.m_142416_(Button.m_253074_(Component.m_237113_("Norm"), b -> this.send(41)).m_252987_(this.f_97735_ + 178, this.f_97736_ + 69, 44, 16).m_253136_());
        // The box sits where profNew sits, at x+158 and y+50. The box is flagged only on tab 5 and
        // profNew only on tab 3, so they never show together.
        this.profileName = this.m_142416_(new EditBox(this.f_96547_, this.f_97735_ + 158, this.f_97736_ + 50, 100, 16, this.text("profile_name")));
        this.profileName.m_94199_(28);
        // Sends the raw box text with editingId. m_7286_ enables this button only when editingId
        // is set and the text keeps a visible character. The tab goes back to 3 locally, without
        // an action id.
        this.rename = this.m_142416_(Button.m_253074_(this.text("save_back"), b -> {
            ModMessages.sendToServer(new IndustrialProfileRenameC2S(this.f_97732_.f_38840_, this.editingId, this.profileName.m_94155_()));
            this.profileName.m_93692_(false);
            this.f_97732_.tab = 3;
        }).m_252987_(this.f_97735_ + 264, this.f_97736_ + 50, 102, 16).m_253136_());
        // Clearing editingId makes the next tab-5 frame load the selected profile's name. Sending
        // 5 moves the server to the same tab the screen sets locally.
        this.editName = this.m_142416_(Button.m_253074_(Component.m_237113_("..."), b -> {
            this.editingId = -1;
            this.f_97732_.tab = 5;
            this.send(5);
            this.profileName.m_93692_(true);
        }).m_252987_(this.f_97735_ + 116, this.f_97736_ + 50, 20, 16).m_253136_());

        // Even indices are back buttons and odd ones forward. i = 0, 1 serve the input pages and i
        // = 2, 3 the output pages, at x offsets 14, 154, 202 and 342.
        for(int i = 0; i < 4; ++i) {
            int action = 54 + i;
            this.itemPages[i] = this.m_142416_(Button.m_253074_(Component.m_237113_(i % 2 == 0 ? "<" : ">"), b -> {
                if (action == 54) {
                    this.f_97732_.inputPage = Math.max(0, this.f_97732_.inputPage - 1);
                }

                if (action == 55) {
                    // With 18 slots per page the cap is (slots - 1) / 18. For example, 40 input
                    // slots give 39 / 18 = 2, so pages 0 to 2. With 0 slots Java's truncating
                    // division gives -1 / 18 = 0.
                    this.f_97732_.inputPage = Math.min((this.f_97732_.machine.view.m_128451_("InputSlots") - 1) / 18, this.f_97732_.inputPage + 1);
                }

                if (action == 56) {
                    this.f_97732_.outputPage = Math.max(0, this.f_97732_.outputPage - 1);
                }

                if (action == 57) {
                    this.f_97732_.outputPage = Math.min((this.f_97732_.machine.view.m_128451_("OutputSlots") - 1) / 18, this.f_97732_.outputPage + 1);
                }

                this.send(action);
            }).m_252987_(this.f_97735_ + (i < 2 ? 14 : 202) + i % 2 * 140, this.f_97736_ + 115, 18, 16).m_253136_());
        }

        // The labels repeat per row, so stockButtons[i] shows steps[i % 6]: ids 42 and 48 carry
        // "-512", and ids 47 and 53 carry "+512".
        String[] steps = new String[]{"-512", "-64", "-1", "+1", "+64", "+512"};

        for(int i = 0; i < 12; ++i) {
            int action = 42 + i;
            this.stockButtons[i] = this.m_142416_(Button.m_253074_(Component.m_237113_(steps[i % 6]), b -> this.send(action)).m_252987_(this.f_97735_ + 15 + i % 6 * 55, this.f_97736_ + (i < 6 ? 96 : 133), 51, 16).m_253136_());
        }

        // Rows are 30 units apart to match the recipe rows drawn in case 3. The empty label is
        // replaced each frame with the row's enabled or disabled text.
        for(int i = 0; i < 4; ++i) {
            int row = i;
            this.recipeRowBtns[i] = this.m_142416_(Button.m_253074_(Component.m_237113_(""), b -> this.send(100 + row)).m_252987_(this.f_97735_ + 280, this.f_97736_ + 92 + i * 30, 84, 22).m_253136_());
        }

    }

    /**
     * Draws a label shrunk, never enlarged, so it fits width. The pose push and pop keep the
     * translate and scale from touching anything drawn afterwards.
     */
    private void fit(GuiGraphics g, Component label, int x, int y, int width, int color) {
        // Example: a label 164 wide in a width of 82 gives factor 0.5. The max(1, …) keeps an
        // empty label from dividing by zero.
        float factor = Math.min(1.0F, (float)width / (float)Math.max(1, this.f_96547_.m_92852_(label)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_((float)x, (float)y, 0.0F);
        g.m_280168_().m_85841_(factor, factor, 1.0F);
        g.m_280614_(this.f_96547_, label, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Renders "<translated key>: value" at the fixed left margin x+15, with y relative to the
     * screen top.
     */
    private void line(GuiGraphics g, String key, Object value, int y) {
        g.m_280614_(this.f_96547_, this.text(key).m_6881_().m_130946_(": " + String.valueOf(value)), this.f_97735_ + 15, this.f_97736_ + y, -2761495, false);
    }

    /**
     * Draws a 350 by 16 frame with a fill inset by one unit, and the label at the frame's midpoint
     * x+175.
     */
    private void bar(GuiGraphics g, int y, double fraction, int color, String label) {
        int x = this.f_97735_ + 15;
        g.m_280509_(x, this.f_97736_ + y, x + 350, this.f_97736_ + y + 16, -15723233);
        // The fraction is clamped to 0..1 before scaling to 348 units, e.g. 0.25 fills 87 units
        // and 1.7 fills all 348.
        g.m_280509_(x + 1, this.f_97736_ + y + 1, x + 1 + (int)(348.0 * Math.max(0.0, Math.min(1.0, fraction))), this.f_97736_ + y + 15, color);
        g.m_280137_(this.f_96547_, label, x + 175, this.f_97736_ + y + 4, -1);
    }

    /**
     * Each frame first recomputes every widget flag from tab and the view, then draws slot frames,
     * then draws the body for the current tab. The flags are therefore never stored between
     * frames.
     */
    protected void m_7286_(GuiGraphics g, float dt, int mx, int my) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        CompoundTag v = this.f_97732_.machine.view;
        g.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, -15657696);
        g.m_280509_(x + 2, y + 2, x + this.f_97726_ - 2, y + this.f_97727_ - 2, -13616821);
        g.m_280509_(x + 8, y + 47, x + 372, y + 218, -14669769);
        g.m_280509_(x + 103, y + 253, x + 277, y + 346, -14669769);
        this.stabilizerBack.f_93624_ = this.stabilizerNext.f_93624_ = this.f_97732_.tab == 2;
        this.stabilizerBack.f_93623_ = this.f_97732_.stabilizerPage > 0;
        // With 12 stabilizer slots per page and 30 stored, page 2 checks 36 < 30, which is false,
        // so the forward button is disabled there.
        this.stabilizerNext.f_93623_ = (this.f_97732_.stabilizerPage + 1) * 12 < v.m_128451_("StoredStabilizerSlots");
        this.toggle.m_93666_(this.text(v.m_128471_("Enabled") ? "stop" : "start"));
        this.previous.f_93624_ = this.next.f_93624_ = this.f_97732_.tab == 1;
        this.previous.f_93623_ = this.f_97732_.page > 0;
        // Six chambers per page: 13 chambers allow pages 0 to 2, because on page 2 the check 18 <
        // 13 fails.
        this.next.f_93623_ = (this.f_97732_.page + 1) * 6 < v.m_128451_("Chambers");
        boolean isRecipes = this.f_97732_.tab == 3;
        this.profileName.f_93624_ = this.rename.f_93624_ = this.f_97732_.tab == 5;
        this.editName.f_93624_ = isRecipes;
        // The regex strips control characters and the section sign before strip(), so a name made
        // only of those counts as empty and cannot be saved.
        this.rename.f_93623_ = this.editingId >= 0 && !this.profileName.m_94155_().replaceAll("[\\p{Cntrl}§]", "").strip().isEmpty();

        for(int i = 0; i < 4; ++i) {
            this.itemPages[i].f_93624_ = this.f_97732_.tab == 2;
            int page = i < 2 ? this.f_97732_.inputPage : this.f_97732_.outputPage;
            int slots = v.m_128451_(i < 2 ? "InputSlots" : "OutputSlots");
            // Forward buttons use the same 18-per-page rule as the click cap, e.g. 40 slots on
            // page 2 checks 54 < 40 and disables.
            this.itemPages[i].f_93623_ = i % 2 == 0 ? page > 0 : (page + 1) * 18 < slots;
        }

        this.invBtn.f_93624_ = isRecipes;
        this.noneBtn.f_93624_ = isRecipes;
        this.allBtn.f_93624_ = isRecipes;
        this.recipeNext.f_93624_ = isRecipes;
        this.recipeBack.f_93624_ = isRecipes;
        this.profPrev.f_93624_ = this.profNext.f_93624_ = isRecipes || this.f_97732_.tab == 5;
        this.profDel.f_93624_ = isRecipes;
        this.profDup.f_93624_ = isRecipes;
        this.profNew.f_93624_ = isRecipes;

        for(Button button : this.stockButtons) {
            button.f_93624_ = this.f_97732_.tab == 5;
        }

        this.profPrio.f_93624_ = isRecipes;
        this.profP10.f_93624_ = isRecipes;
        this.profP1.f_93624_ = isRecipes;
        this.profM1.f_93624_ = isRecipes;
        this.profM10.f_93624_ = isRecipes;
        this.profMode.f_93624_ = isRecipes;
        this.profToggle.f_93624_ = isRecipes;
        this.recipeBack.f_93623_ = this.f_97732_.recipePage > 0;
        this.recipeNext.f_93623_ = (this.f_97732_.recipePage + 1) * 4 < v.m_128451_("TotalRecipes");

        // All row buttons start hidden every frame, and case 3 re-flags only the rows it actually
        // fills.
        for(int i = 0; i < 4; ++i) {
            this.recipeRowBtns[i].f_93624_ = false;
        }

        // Only slots whose m_6659_ returns true get a frame: an 18-unit border square, then a
        // 16-unit fill inside it.
        for(Slot slot : this.f_97732_.f_38839_) {
            if (slot.m_6659_()) {
                g.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, x + slot.f_40220_ + 17, y + slot.f_40221_ + 17, -7761499);
                g.m_280509_(x + slot.f_40220_, y + slot.f_40221_, x + slot.f_40220_ + 16, y + slot.f_40221_ + 16, -15656928);
            }
        }

        switch (this.f_97732_.tab) {
            case 0:
                g.m_280614_(this.f_96547_, this.text(v.m_128471_("Validating") ? "error.validating" : (v.m_128471_("Valid") ? "formed" : "invalid")), x + 15, y + 54, v.m_128471_("Valid") ? -9378896 : -21132, false);
                // Tier is clamped to 0..6 before indexing TIERS, so an out-of-range value shows
                // the nearest end entry.
                g.m_280056_(this.f_96547_, String.valueOf(v.m_128461_("Dimensions")) + "  |  " + RefineryRecipes.TIERS[Math.max(0, Math.min(6, v.m_128451_("Tier")))], x + 200, y + 54, -5715475, false);
                this.line(g, "installed", v.m_128451_("Chambers"), 69);
                this.line(g, "capacity", v.m_128451_("Capacity"), 83);
                this.line(g, "working", v.m_128451_("Working"), 97);
                this.fit(g, this.text("usage", NUMBERS.format(v.m_128454_("Usage"))), x + 200, y + 69, 165, -2761495);
                this.fit(g, this.text("rate", NUMBERS.format(v.m_128454_("Rate"))), x + 200, y + 83, 165, -2761495);
                // Speed is stored in hundredths, e.g. 150 prints "1.50x"; Locale.ROOT keeps the
                // decimal point a dot.
                g.m_280614_(this.f_96547_, this.text("speed").m_6881_().m_130946_(": " + String.format(Locale.ROOT, "%.2fx", (double)v.m_128451_("Speed") / (double)100.0F)), x + 200, y + 97, -2761495, false);
                // max(1L, MaxEnergy) avoids division by zero, and any excess fraction is clamped
                // by bar.
                this.bar(g, 117, (double)v.m_128454_("Energy") / (double)Math.max(1L, v.m_128454_("MaxEnergy")), -13075289, NUMBERS.format(v.m_128454_("Energy")) + " / " + NUMBERS.format(v.m_128454_("MaxEnergy")) + " FE");
                // Stability is in hundredths of a percent: 8750 fills 0.875 of the bar and prints
                // "87.50%".
                this.bar(g, 139, (double)v.m_128451_("Stability") / (double)10000.0F, -9676384, this.text("stability").getString() + ": " + String.format(Locale.ROOT, "%.2f%%", (double)v.m_128451_("Stability") / (double)100.0F));
                g.m_280614_(this.f_96547_, this.text("phase." + v.m_128461_("Phase")), x + 15, y + 167, -5715475, false);
                g.m_280614_(this.f_96547_, this.text("validated", NUMBERS.format(v.m_128454_("Validated"))), x + 15, y + 185, -5715475, false);
                break;
            case 1: {
                // Each row takes 20 units; the list type 10 reads only compound entries.
                ListTag rows = v.m_128437_("Rows", 10);

                for(int i = 0; i < rows.size(); ++i) {
                    CompoundTag r = rows.m_128728_(i);
                    int yy = y + 52 + i * 20;
                    g.m_280056_(this.f_96547_, "#" + r.m_128451_("Index") + " " + RefineryRecipes.TIERS[r.m_128451_("Tier")] + " [" + r.m_128461_("Position") + "]", x + 15, yy, -5121811, false);
                    this.fit(g, this.text("status." + r.m_128461_("Status")), x + 226, yy, 139, -1782901);
                    g.m_280509_(x + 15, yy + 12, x + 209, yy + 15, -15723749);
                    // Progress is in thousandths of the 194-unit track, e.g. 500 fills 97 units.
                    g.m_280509_(x + 15, yy + 12, x + 15 + r.m_128451_("Progress") * 194 / 1000, yy + 15, -9711681);
                }

                g.m_280614_(this.f_96547_, this.text("page", this.f_97732_.page + 1), x + 45, y + 233, -2236963, false);
                break;
            }
            case 2:
                // The page number is shown one-based, while inputPage and outputPage are
                // zero-based.
                this.fit(g, this.text("inventory_page", this.f_97732_.inputPage + 1, v.m_128451_("InputSlots"), v.m_128451_("ActiveItemSlots")), x + 35, y + 120, 116, -5715475);
                this.fit(g, this.text("inventory_page", this.f_97732_.outputPage + 1, v.m_128451_("OutputSlots"), v.m_128451_("ActiveItemSlots")), x + 223, y + 120, 116, -5715475);
                this.line(g, "inputs", v.m_128451_("INPUT"), 56);
                g.m_280614_(this.f_96547_, this.text("outputs").m_6881_().m_130946_(": " + v.m_128451_("OUTPUT")), x + 202, y + 56, -2761495, false);
                this.fit(g, this.text("transfer", v.m_128454_("InputRate"), v.m_128454_("OutputRate")), x + 15, y + 133, 345, -5121811);
                g.m_280614_(this.f_96547_, this.text("stabilizer_slots", v.m_128451_("StabilizerSlots")), x + 15, y + 145, -3617559, false);
                g.m_280614_(this.f_96547_, this.text("upgrades"), x + 250, y + 145, -3617559, false);
                g.m_280614_(this.f_96547_, this.text("page", this.f_97732_.stabilizerPage + 1), x + 39, y + 201, -3617559, false);
                g.m_280554_(this.f_96547_, this.text("intake", NUMBERS.format(v.m_128454_("Intake"))), x + 196, y + 183, 170, -5715475);
                break;
            case 3: {
                ListTag profs = v.m_128437_("Profiles", 10);
                // The selection is clamped into the list, and an empty list gives 0, which the
                // isEmpty check then skips.
                int selIdx = Math.max(0, Math.min(Math.max(0, profs.size() - 1), v.m_128451_("SelectedProfile")));
                // Deleting is offered only while more than one profile exists.
                this.profDel.f_93623_ = profs.size() > 1;
                if (!profs.isEmpty()) {
                    CompoundTag sel = profs.m_128728_(selIdx);
                    // A profile without an Enabled key counts as enabled.
                    boolean pEnabled = !sel.m_128441_("Enabled") || sel.m_128471_("Enabled");
                    ProcessingProfile.AllocationMode mode = ProcessingProfile.AllocationMode.fromOrdinal(sel.m_128451_("Mode"));
                    int alloc = sel.m_128451_("Alloc");
                    ProcessingProfile.Priority prio = ProcessingProfile.Priority.fromOrdinal(sel.m_128451_("Priority"));
                    this.fit(g, Component.m_237113_(selIdx + 1 + "/" + profs.size() + ": " + sel.m_128461_("Name")), x + 31, y + 54, 82, pEnabled ? -9378896 : -6645082);
                    this.profToggle.m_93666_(Component.m_237113_(pEnabled ? "ON" : "OFF"));
                    this.profMode.m_93666_(Component.m_237113_(mode.suffix));
                    this.profPrio.m_93666_(Component.m_237113_(prio.label));
                    this.fit(g, this.text("profile_allocation", alloc + mode.suffix), x + 226, y + 73, 140, -5715475);
                    this.fit(g, this.text("profile_chambers", sel.m_128451_("TargetChambers"), sel.m_128451_("ActiveChambers"), sel.m_128451_("WorkingChambers"), sel.m_128451_("BorrowedChambers")), x + 15, y + 209, 350, -5715475);
                }

                ListTag rows = v.m_128437_("RecipeRows", 10);
                // Breaking here also skips the row loop, so the row buttons stay hidden as set
                // above.
                if (v.m_128451_("TotalRecipes") == 0) {
                    g.m_280614_(this.f_96547_, this.text("no_recipes"), x + 15, y + 96, -1782901, false);
                    break;
                }

                // At most four rows are drawn, even if the view sends more.
                for(int i = 0; i < Math.min(4, rows.size()); ++i) {
                    CompoundTag r = rows.m_128728_(i);
                    int yy = y + 90 + i * 30;
                    boolean allowed = r.m_128471_("Allowed");
                    g.m_280509_(x + 12, yy, x + 368, yy + 26, allowed ? -15195346 : -14410720);
                    g.m_280509_(x + 12, yy, x + 368, yy + 1, allowed ? -13282712 : -11389638);
                    ItemStack out = ItemStack.m_41712_(r.m_128469_("Output"));
                    if (!out.m_41619_()) {
                        g.m_280480_(out, x + 16, yy + 5);
                        g.m_280370_(this.f_96547_, out, x + 16, yy + 5);
                    }

                    this.fit(g, Component.m_237113_(r.m_128461_("Name")), x + 36, yy + 4, 238, allowed ? -5121811 : -7697782);
                    this.fit(g, Component.m_237113_(r.m_128461_("Inputs")), x + 36, yy + 15, 238, -7431250);
                    this.recipeRowBtns[i].f_93624_ = true;
                    this.recipeRowBtns[i].m_93666_(this.text(allowed ? "enabled" : "disabled"));
                }

                g.m_280614_(this.f_96547_, this.text("page", this.f_97732_.recipePage + 1), x + 40, y + 232, -2236963, false);
                break;
            }
            case 4: {
                String error = v.m_128461_("Error");
                // An empty Error string maps to the "error.none" key.
                Component label = this.text("error." + (error.isEmpty() ? "none" : error));
                g.m_280554_(this.f_96547_, label, x + 15, y + 54, 340, -1782901);
                // The position line appears only when the view has a Problem key.
                if (v.m_128441_("Problem")) {
                    this.line(g, "position", v.m_128461_("Problem"), 89);
                }

                this.line(g, "material", v.m_128451_("MATERIAL"), 105);
                this.line(g, "energy_units", v.m_128451_("DISTRIBUTION"), 119);
                this.line(g, "regulation", v.m_128451_("REGULATION"), 133);
                this.fit(g, this.text(v.m_128451_("Capacity") < v.m_128451_("Chambers") ? "limited" : "healthy"), x + 15, y + 149, 340, -5121811);
                // Only slots beyond the first 18 count, e.g. 25 active slots show 7 and 10 show 0.
                this.fit(g, this.text("material_bonus", Math.max(0, v.m_128451_("ActiveItemSlots") - 18)), x + 15, y + 173, 345, -5715475);
                this.fit(g, this.text("energy_bonus", NUMBERS.format(v.m_128454_("EnergyBonus"))), x + 15, y + 187, 345, -5715475);
                this.fit(g, this.text("energy_input_bonus", NUMBERS.format(v.m_128454_("InputBonus"))), x + 15, y + 201, 345, -5715475);
                break;
            }
            case 5: {
                ListTag profiles = v.m_128437_("Profiles", 10);
                // Unlike case 3 there is no outer max inside, so an empty list gives -1 clamped to
                // 0. The isEmpty check guards the read either way.
                int selected = Math.max(0, Math.min(profiles.size() - 1, v.m_128451_("SelectedProfile")));
                if (!profiles.isEmpty()) {
                    CompoundTag profile = profiles.m_128728_(selected);
                    // Reload the edit box only when a different profile gets selected.
                    if (this.editingId != profile.m_128451_("Id")) {
                        this.editingId = profile.m_128451_("Id");
                        // Text typed into the box survives later frames, because the name is
                        // written only when the Id differs.
                        this.profileName.m_94144_(profile.m_128461_("Name"));
                    }

                    this.fit(g, Component.m_237113_(profile.m_128461_("Name")), x + 31, y + 54, 104, -9378896);
                    this.fit(g, this.text("stock_target", profile.m_128451_("TargetStock")), x + 15, y + 79, 345, -2761495);
                    this.fit(g, this.text("stock_resume", profile.m_128451_("ResumeStock")), x + 15, y + 116, 345, -2761495);
                    this.fit(g, this.text("stock_amount", profile.m_128454_("StoredStock"), profile.m_128454_("PendingStock")), x + 15, y + 156, 345, -5715475);
                    CompoundTag activity = profile.m_128469_("Activity");
                    this.fit(g, this.text("history", activity.m_128451_("Seconds"), activity.m_128451_("Utilization")), x + 15, y + 174, 345, -9378896);
                    this.fit(g, this.text("history_reason", this.text("wait." + activity.m_128461_("Reason"))), x + 15, y + 190, 345, -1782901);
                    this.fit(g, this.text("stock_scope"), x + 15, y + 206, 345, -6575941);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Draws f_96539_ at a fixed (10, 8) and f_169604_ at the coordinates set in the constructor.
     */
    protected void m_280003_(GuiGraphics g, int x, int y) {
        g.m_280614_(this.f_96547_, this.f_96539_, 10, 8, -1051649, false);
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, -4142629, false);
    }

    /**
     * The background from m_280273_ is drawn before the pose is scaled. Everything after it,
     * including super's widgets and these tooltips, is drawn scaled and receives mouse coordinates
     * divided by scale.
     */
    public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        this.m_280273_(g);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(this.scale, this.scale, 1.0F);
        // Example: at scale 0.5, a mouse at (200, 120) becomes (400, 240) logical units.
        int x = (int)((double)mx / (double)this.scale);
        int y = (int)((double)my / (double)this.scale);
        super.m_88315_(g, x, y, dt);
        this.m_280072_(g, x, y);
        // The hover area spans offsets 50 to 173 with 20-unit rows, so it covers rows 0 to 6. A
        // row past the list size shows nothing.
        if (this.f_97732_.tab == 1 && x >= this.f_97735_ + 10 && x < this.f_97735_ + 370 && y >= this.f_97736_ + 50 && y < this.f_97736_ + 174) {
            // Example: a y offset of 95 gives (95 - 50) / 20 = 2, the third row.
            int row = (y - this.f_97736_ - 50) / 20;
            ListTag rows = this.f_97732_.machine.view.m_128437_("Rows", 10);
            if (row < rows.size()) {
                CompoundTag r = rows.m_128728_(row);
                g.m_280666_(this.f_96547_, List.of(Component.m_237113_(r.m_128461_("Recipe")), this.text("usage", NUMBERS.format(r.m_128454_("Cost"))), this.text("position").m_6881_().m_130946_(": " + r.m_128461_("Position"))), x, y);
            }
        }

        // Only the 16-wide output icon column of the four 30-unit recipe rows shows the item
        // tooltip, e.g. a y offset of 75 gives row 1.
        if (this.f_97732_.tab == 3 && x >= this.f_97735_ + 16 && x < this.f_97735_ + 32 && y >= this.f_97736_ + 90 && y < this.f_97736_ + 90 + 120) {
            int row = (y - this.f_97736_ - 90) / 30;
            ListTag rows = this.f_97732_.machine.view.m_128437_("RecipeRows", 10);
            if (row >= 0 && row < rows.size()) {
                ItemStack out = ItemStack.m_41712_(rows.m_128728_(row).m_128469_("Output"));
                if (!out.m_41619_()) {
                    g.m_280153_(this.f_96547_, out, x, y);
                }
            }
        }

        // This strip covers the profile chambers line that case 3 draws at y+209.
        if (this.f_97732_.tab == 3 && x >= this.f_97735_ + 12 && x < this.f_97735_ + 368 && y >= this.f_97736_ + 208 && y < this.f_97736_ + 218) {
            g.m_280666_(this.f_96547_, List.of(this.text("profile_sharing"), this.text("profile_reclaim")), x, y);
        }

        // Repeats stock_scope as a tooltip over the line that case 5 draws at y+206.
        if (this.f_97732_.tab == 5 && x >= this.f_97735_ + 12 && x < this.f_97735_ + 368 && y >= this.f_97736_ + 204 && y < this.f_97736_ + 218) {
            g.m_280666_(this.f_96547_, List.of(this.text("stock_scope")), x, y);
        }

        g.m_280168_().m_85849_();
    }

    public boolean m_7933_(int key, int scan, int modifiers) {
        // While the name box is focused it takes every key except Escape.
        if (this.profileName.f_93624_ && this.profileName.m_93696_() && key != 256) {
            this.profileName.m_7933_(key, scan, modifiers);
            return true;
        } else {
            return super.m_7933_(key, scan, modifiers);
        }
    }

    /**
     * Converts screen coordinates to the logical layout, e.g. at scale 0.5 a click at 100 hits
     * widgets placed at 200.
     */
    public boolean m_6375_(double x, double y, int b) {
        return super.m_6375_(x / (double)this.scale, y / (double)this.scale, b);
    }

    public boolean m_6348_(double x, double y, int b) {
        return super.m_6348_(x / (double)this.scale, y / (double)this.scale, b);
    }

    public boolean m_7979_(double x, double y, int b, double dx, double dy) {
        // The drag deltas are divided too, so a drag covers the same logical distance as the
        // pointer's visible movement.
        return super.m_7979_(x / (double)this.scale, y / (double)this.scale, b, dx / (double)this.scale, dy / (double)this.scale);
    }

    /**
     * The scroll amount a is passed through unchanged, and only the position is rescaled.
     */
    public boolean m_6050_(double x, double y, double a) {
        return super.m_6050_(x / (double)this.scale, y / (double)this.scale, a);
    }

    public void m_94757_(double x, double y) {
        super.m_94757_(x / (double)this.scale, y / (double)this.scale);
    }
}
