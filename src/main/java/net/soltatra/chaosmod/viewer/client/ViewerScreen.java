/*
 * Client screen that browses a catalog of multiblock definitions, shows a chosen one as a
 * rotatable preview with layer, category and block filters, lets the player edit its numeric
 * parameters and per-cell overrides, and starts builds or resumes and deletes saved projects.
 * Rendering reads the menu's state tag (Powered, Energy, MaxEnergy, Status, ActionError,
 * Projects), and requests leave through ViewerClientState. createWidgets rebuilds the widgets for
 * the current page. choose and applyParameters regenerate the plan, and configurePreview then
 * pushes layer, filter and override settings into ViewerPreview and drops the cached material
 * list. Drawing and mouse input all work in a space divided by scale.
 */
package net.soltatra.chaosmod.viewer.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.soltatra.chaosmod.industrial.RefineryBlock;
import net.soltatra.chaosmod.viewer.ViewerConfig;
import net.soltatra.chaosmod.viewer.ViewerMenu;
import net.soltatra.chaosmod.viewer.definition.CellRule;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.MultiblockDefinition;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

public final class ViewerScreen extends AbstractContainerScreen<ViewerMenu> {

    /**
     * Fixed panel size in scaled units; every layout offset below assumes 520 by 350.
     */
    private static final int WIDTH = 520;
    private static final int HEIGHT = 350;
    /**
     * Opaque ARGB colors (alpha FF) for main text, secondary text and highlights.
     */
    private static final int TEXT = 0xFFE7E4F5;
    private static final int MUTED = 0xFFA8ABC4;
    private static final int ACCENT = 0xFFB591ED;

    /**
     * The DETAIL page reads selected and plan directly; choose sets both before switching to it.
     */
    private enum Page { LIBRARY, DETAIL, PROJECTS }

    private Page page = Page.LIBRARY;
    private float scale = 1.0F;
    private String query = "";
    /**
     * -1 shows all tiers; otherwise one of 2 to 6, stepped by the tier button.
     */
    private int tierFilter = -1;
    /**
     * Scroll values are first-visible-row offsets; the draw methods clamp them to the list length
     * each frame, while the wheel handler only keeps them non-negative.
     */
    private int libraryScroll;
    private int projectScroll;
    private int materialScroll;
    private int filterScroll;
    /**
     * 0, 1 or 2, cycled by the layers button and passed to ViewerPreview.configure together with
     * layer.
     */
    private int layerMode;
    /**
     * Zero-based; the layer box and labels show it plus one.
     */
    private int layer;
    /**
     * When true, overrides feed the preview, the material counts and the build request; when false
     * they are kept but ignored.
     */
    private boolean planned;
    private boolean transparent;
    private boolean filtersOpen;
    private boolean parametersOpen;
    /**
     * Forced back to false by controls() whenever the m_7500_ check on f_96541_.f_91074_ fails.
     */
    private boolean creativeBuild;
    private MultiblockDefinition selected;
    private StructurePlan plan;
    private CompoundTag parameters = new CompoundTag();
    /**
     * Maps a cell index of the current plan to the block chosen for it, in insertion order;
     * cleared whenever the plan is regenerated, and new keys are refused once
     * ViewerConfig.MAX_OVERRIDES cells are held.
     */
    private final LinkedHashMap<Long, BlockState> overrides = new LinkedHashMap<>();
    /**
     * Category names hidden in the preview; hiddenBlocks holds block registry ids as strings.
     */
    private final Set<String> hidden = new HashSet<>();
    private final Set<String> hiddenBlocks = new HashSet<>();
    /**
     * Rebuilt by createWidgets; applyParameters reads each field's text from it by key.
     */
    private final Map<String, EditBox> parameterInputs = new LinkedHashMap<>();
    /**
     * Default-parameter sizes per definition id, filled lazily by drawLibrary so each listed
     * definition is created for its size once.
     */
    private final Map<ResourceLocation, Vec3i> librarySizes = new HashMap<>();
    private final ViewerPreview preview = new ViewerPreview();
    /**
     * null means materials() must rebuild the list.
     */
    private List<MaterialRow> cachedMaterials;
    private EditBox search;
    private EditBox layerInput;
    private boolean invalidParameter;
    private Button tier;
    private Button build;
    private Button back;
    private Button mode;
    private Button layers;
    private Button glass;
    private Button filterButton;
    private Button creativeButton;
    /**
     * Reset to zero on every press and grown by each preview drag.
     */
    private double dragDistance;

    public ViewerScreen(ViewerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = WIDTH;
        f_97727_ = HEIGHT;
        f_97731_ = 10_000;
        f_97729_ = 10_000;
    }

    private Component t(String key, Object... args) {
        // Every key gets the gui.chaosmod.viewer. prefix, so t("back") uses
        // gui.chaosmod.viewer.back.
        return Component.m_237110_("gui.chaosmod.viewer." + key, args);
    }

    private boolean powered() { return f_97732_.state.m_128471_("Powered"); }
    /**
     * Remote menus never send; the request carries the viewer position and the ViewerDimension
     * string from the state tag.
     */
    private void send(String action, CompoundTag data) { if (!f_97732_.remote) ViewerClientState.send(f_97732_.viewerPos, action, data, f_97732_.state.m_128461_("ViewerDimension")); }

    private void previewRequest() {
        // Without a selection there is no definition id to send.
        if (selected == null) return;
        CompoundTag data = new CompoundTag();
        data.m_128359_("Definition", selected.id().toString());
        data.m_128365_("Parameters", parameters.m_6426_());
        send("preview", data);
    }

    // Shrinks the whole GUI to fit small windows; width and height are kept in scaled units.
    @Override protected void m_7856_() {
        // The factor is the smaller fit ratio after an 8-unit margin, capped at 1 so large windows
        // never enlarge the panel and floored at 0.1. A 400 by 300 window gives 392/520 ≈ 0.754
        // and 292/350 ≈ 0.834, so scale is about 0.754.
        scale = Math.max(0.1F, Math.min(1.0F, Math.min((this.f_96543_ - 8.0F) / WIDTH, (this.f_96544_ - 8.0F) / HEIGHT)));
        // With that factor 400 and 300 become 531 and 398, the values the super call and
        // createWidgets then see.
        this.f_96543_ = Math.round(this.f_96543_ / scale); this.f_96544_ = Math.round(this.f_96544_ / scale);
        // createWidgets runs last so its positions, offset by f_97735_ and f_97736_, use whatever
        // the super call leaves there.
        super.m_7856_(); createWidgets();
    }

    private Button button(Component text, int x, int y, int width, int height, Runnable action) {
        // Positions are relative to the panel corner; the button is returned so callers can keep
        // it and relabel it later.
        return m_142416_(Button.m_253074_(text, button -> action.run()).m_252987_(f_97735_ + x, f_97736_ + y, width, height).m_253136_());
    }

    private void createWidgets() {
        // Widgets are rebuilt from scratch on each page or panel change; search, layerInput and
        // parameterInputs are reset so the key handler only checks boxes of the current page.
        m_169413_(); parameterInputs.clear(); search = null; layerInput = null;
        if (page == Page.LIBRARY) {
            search = new EditBox(f_96547_, f_97735_ + 12, f_97736_ + 35, 316, 20, t("search"));
            // Changing the text resets the scroll so the filtered list starts at its first match.
            search.m_94199_(80); search.m_94144_(query); search.m_257771_(t("search")); search.m_94151_(value -> { query = value; libraryScroll = 0; });
            m_142416_(search);
            // Steps through -1, 2, 3, 4, 5, 6 and wraps: from 6 the index is 5 and (5+1)%6 is 0,
            // so the filter returns to all tiers. A value not in the array leaves index at 6 and
            // lands on 2.
            tier = button(tierLabel(), 338, 35, 170, 20, () -> { int[] values = {-1,2,3,4,5,6}; int index=0; while(index<values.length && values[index]!=tierFilter)index++; tierFilter=values[(index+1)%values.length]; libraryScroll=0; tier.m_93666_(tierLabel());});
            button(t("projects"), 12, 318, 136, 20, () -> {page = Page.PROJECTS; createWidgets();});
        } else if (page == Page.PROJECTS) {
            button(t("back"), 12, 35, 86, 20, () -> {page = Page.LIBRARY; createWidgets();});
        } else {
            // Leaving the detail page closes both side panels and sends a library action with an
            // empty tag.
            back = button(t("back"), 12, 35, 58, 20, () -> {page = Page.LIBRARY; parametersOpen=false; filtersOpen=false; send("library", new CompoundTag()); createWidgets();});
            button(t("configure"), 78, 35, 105, 20, () -> {parametersOpen=!parametersOpen; filtersOpen=false; createWidgets();});
            // Switching mode keeps overrides; configurePreview decides whether they are used.
            mode = button(t(planned ? "planned" : "free"), 191, 35, 151, 20, () -> {planned=!planned; mode.m_93666_(t(planned?"planned":"free")); configurePreview();});
            // The press rechecks power and plan errors itself; the energy threshold is enforced
            // only through the active flag set in controls(). Outside planned mode the encoded
            // overrides are empty.
            build = button(t("build"), 350, 35, 158, 20, () -> {if (powered() && plan != null && plan.error().isEmpty()) ViewerClientState.begin(f_97732_.viewerPos, f_97732_.state, selected.id().toString(), parameters, planned, encodedOverrides(), layerMode, layer, creativeBuild);});
            button(t("center"), 12, 259, 62, 18, preview::center);
            glass = button(t(transparent ? "opaque" : "transparent"), 82, 259, 110, 18, () -> {transparent=!transparent; glass.m_93666_(t(transparent?"opaque":"transparent"));});
            filterButton = button(t("categories"), 200, 259, 94, 18, () -> {filtersOpen=!filtersOpen; parametersOpen=false; createWidgets();});
            // Label keys follow the mode number, layers.0 to layers.2.
            layers = button(t("layers." + layerMode), 12, 285, 180, 18, () -> {layerMode=(layerMode+1)%3; layers.m_93666_(t("layers."+layerMode)); configurePreview();});
            // setLayer clamps, so minus on the bottom layer and plus on the top change nothing.
            button(Component.m_237113_("-"), 200, 285, 20, 18, () -> setLayer(layer - 1));
            button(Component.m_237113_("+"), 274, 285, 20, 18, () -> setLayer(layer + 1));
            layerInput = new EditBox(f_96547_, f_97735_ + 224, f_97736_ + 285, 46, 18, t("layer", layer + 1, plan == null ? 1 : plan.height()));
            layerInput.m_94199_(10); layerInput.m_94144_(Integer.toString(layer + 1));
            // Only digits pass, so no sign can be typed and an empty box is allowed while editing.
            layerInput.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
            // Empty or overlong text fails to parse and is ignored. Typing 99 on a plan 10 high
            // clamps layer to 9, and setLayer writes 10 back into the box.
            layerInput.m_94151_(value -> { try { setLayer(Integer.parseInt(value) - 1); } catch (NumberFormatException ignored) { } });
            m_142416_(layerInput);
            // The toggle exists only when f_96541_.f_91074_ is present and its m_7500_ check
            // holds; controls() hides it again if that stops holding.
            if (f_96541_.f_91074_ != null && f_96541_.f_91074_.m_7500_()) {
                creativeButton = button(t(creativeBuild ? "creative_build_on" : "creative_build_off"), 306, 306, 202, 18, () -> { creativeBuild = !creativeBuild; creativeButton.m_93666_(t(creativeBuild ? "creative_build_on" : "creative_build_off")); });
                // A remote menu cannot toggle creative building.
                creativeButton.m_257544_(Tooltip.m_257550_(t("creative_build_hint"))); creativeButton.f_93623_ = !f_97732_.remote;
            }
            if (parametersOpen) {
                int row = 0;
                for (MultiblockDefinition.Parameter field : selected.fields()) {
                    EditBox input = new EditBox(f_96547_, f_97735_ + 314, f_97736_ + 82 + row * 38, 180, 18, parameterName(field.key()));
                    // Shows the stored value, or the field minimum when the parameters lack the
                    // key.
                    input.m_94199_(10); input.m_94144_(Integer.toString(parameters.m_128441_(field.key()) ? parameters.m_128451_(field.key()) : field.minimum()));
                    input.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
                    // The tier field gets its own tooltip in place of the range and step text.
                    input.m_257544_(Tooltip.m_257550_(field.key().equals("tier") ? t("tier_options") : t("parameter_constraints", field.minimum(), field.maximum(), field.step())));
                    parameterInputs.put(field.key(), input); m_142416_(input); row++;
                }
                // The apply button sits below the last row, capped at y 270: three fields put it
                // at 88+3*38=202, six would give 316 and so 270.
                button(t("apply"), 314, Math.min(270, 88 + row * 38), 180, 20, this::applyParameters);
            }
        }
        // Runs last so creativeBuild and the build flag match the new widgets at once.
        controls();
    }

    private Component parameterName(String key) {
        String translation = "gui.chaosmod.viewer.parameter." + key;
        // Falls back to the raw key when the translation check fails; categoryName does the same
        // for categories.
        return I18n.m_118936_(translation) ? Component.m_237115_(translation) : Component.m_237113_(key);
    }
    private Component tierLabel() { return tierFilter < 0 ? t("all_tiers") : t("tier", tierName(tierFilter)); }
    /**
     * Any tier outside 2 to 6 is named Void.
     */
    private static String tierName(int tier) { return switch (tier) { case 2 -> "Stellar"; case 3 -> "Darklight"; case 4 -> "Nova"; case 5 -> "Zenith"; case 6 -> "Chaos"; default -> "Void"; }; }

    private void controls() {
        boolean creative = f_96541_.f_91074_ != null && f_96541_.f_91074_.m_7500_();
        if (!creative) creativeBuild = false;
        if (creativeButton != null) { creativeButton.f_93624_ = creative; creativeButton.f_93623_ = creative && !f_97732_.remote; creativeButton.m_93666_(t(creativeBuild ? "creative_build_on" : "creative_build_off")); }
        // Build needs a non-remote menu, power, Energy at least ViewerConfig.PROJECTION, and a
        // plan without error.
        if (build != null) build.f_93623_ = !f_97732_.remote && powered() && f_97732_.state.m_128454_("Energy") >= ViewerConfig.PROJECTION.get() && plan != null && plan.error().isEmpty();
    }

    /**
     * controls() re-runs after the super call, so button states track the state tag without
     * rebuilding widgets.
     */
    @Override protected void m_181908_() { super.m_181908_(); controls(); }

    private List<MultiblockDefinition> library() {
        String needle = query.toLowerCase(Locale.ROOT);
        // Keeps entries supporting the tier filter, then matches the lowercase query as a
        // substring of name, id and description joined by spaces; an empty query keeps all.
        return MultiblockCatalog.entries().stream().filter(entry -> tierFilter < 0 || entry.supportsTier(tierFilter))
                .filter(entry -> needle.isEmpty() || (entry.name().getString()+" "+entry.id()+" "+entry.description().getString()).toLowerCase(Locale.ROOT).contains(needle)).toList();
    }

    private void choose(MultiblockDefinition definition) {
        selected = definition; parameters = definition.defaults().m_6426_();
        // The tier filter carries into the tier parameter only when the defaults have one and the
        // definition supports that tier.
        if (tierFilter >= 0 && parameters.m_128441_("tier") && definition.supportsTier(tierFilter)) parameters.m_128405_("tier", tierFilter);
        // Per-view settings are reset because cell indexes, layers and categories belong to the
        // new plan.
        plan = definition.create(parameters); layer = 0; layerMode = 0; materialScroll = 0; hidden.clear(); hiddenBlocks.clear(); overrides.clear(); planned = false;
        // configurePreview needs the new plan, and createWidgets runs last so the layer box
        // reflects plan.height().
        invalidParameter = false; preview.center(); configurePreview(); page = Page.DETAIL; previewRequest(); createWidgets();
    }
    /**
     * Outside planned mode an empty map replaces overrides, so edits stay out of the preview but
     * survive a toggle back.
     */
    private void configurePreview() { cachedMaterials = null; if (plan != null) preview.configure(plan, layerMode, layer, hidden, hiddenBlocks, planned ? overrides : Map.of()); }
    /**
     * Clamped into 0 to height-1; the box is rewritten only when its text differs from the clamped
     * value, as after typing 99.
     */
    private void setLayer(int value) { if (plan == null) return; layer = Math.max(0, Math.min(plan.height()-1, value)); if (layerInput != null && !layerInput.m_94155_().equals(Integer.toString(layer+1))) layerInput.m_94144_(Integer.toString(layer+1)); configurePreview(); }

    private void applyParameters() {
        // Edits go into next, so an invalid field returns early and leaves parameters, plan and
        // overrides untouched.
        invalidParameter = false; CompoundTag next = parameters.m_6426_();
        for (MultiblockDefinition.Parameter field : selected.fields()) {
            try { long requested = Long.parseLong(parameterInputs.get(field.key()).m_94155_());
                // The value must lie in range and on the step grid from the minimum: with minimum
                // 3, maximum 15 and step 2, 9 passes since (9-3)%2 is 0, and 8 fails. A step of
                // zero or less counts as 1. The check runs on the long before the int cast.
                if (requested < field.minimum() || requested > field.maximum() || (requested - field.minimum()) % Math.max(1, field.step()) != 0) {invalidParameter=true;return;}
                next.m_128405_(field.key(), (int) requested); } catch (NumberFormatException exception) {invalidParameter=true;return;}
        }
        // Overrides are cleared because their keys index cells of the old plan; layer is clamped
        // to the new height.
        parameters=next; plan=selected.create(parameters); layer=Math.min(layer,Math.max(0,plan.height()-1)); overrides.clear(); parametersOpen=false; preview.center(); configurePreview(); previewRequest(); createWidgets();
    }

    /**
     * Each entry holds the cell Index and the State as a tag; outside planned mode the list is
     * empty.
     */
    private ListTag encodedOverrides() { ListTag entries=new ListTag(); if (planned) overrides.forEach((index,state)->{CompoundTag entry=new CompoundTag(); entry.m_128356_("Index",index); entry.m_128365_("State",NbtUtils.m_129202_(state)); entries.add(entry);}); return entries; }

    /**
     * Negatives show as 0; 1234567 becomes 1,234,567.
     */
    private static String whole(long value) { return String.format(Locale.ROOT, "%,d", Math.max(0,value)); }
    private void fit(GuiGraphics g, Component text, int x, int y, int width, int color) {
        // Shrinks text to fit the width but never enlarges it: a 200-wide label in 100 draws at
        // half size. Coordinates are panel-relative.
        float factor=Math.min(1.0F,(float)width/Math.max(1,f_96547_.m_92852_(text))); g.m_280168_().m_85836_(); g.m_280168_().m_252880_(f_97735_+x,f_97736_+y,0); g.m_280168_().m_85841_(factor,factor,1); g.m_280614_(f_96547_,text,0,0,color,false); g.m_280168_().m_85849_();
    }
    private void panel(GuiGraphics g, int x, int y, int width, int height) { g.m_280509_(f_97735_+x,f_97736_+y,f_97735_+x+width,f_97736_+y+height,0xFF111A28); g.m_280637_(f_97735_+x,f_97736_+y,width,height,0xFF3B3C56); }

    @Override protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        g.m_280509_(f_97735_,f_97736_,f_97735_+WIDTH,f_97736_+HEIGHT,0xFF0B111C); g.m_280509_(f_97735_+2,f_97736_+2,f_97735_+WIDTH-2,f_97736_+HEIGHT-2,0xFF232B3B);
        g.m_280509_(f_97735_+7,f_97736_+26,f_97735_+WIDTH-7,f_97736_+27,0xFF8C62C4);
        fit(g,f_96539_,12,10,310,TEXT); fit(g,t("energy",whole(f_97732_.state.m_128454_("Energy")),whole(f_97732_.state.m_128454_("MaxEnergy"))),332,11,176,ACCENT);
        // The bar is 176 units wide, so Energy 500 of 2000 fills 44. Zero capacity shows an empty
        // bar, and the fill color changes when unpowered.
        long capacity=f_97732_.state.m_128454_("MaxEnergy"); double share=capacity>0?Math.min(1.0,f_97732_.state.m_128454_("Energy")/(double)capacity):0.0; g.m_280509_(f_97735_+332,f_97736_+22,f_97735_+508,f_97736_+24,0xFF111522); g.m_280509_(f_97735_+332,f_97736_+22,f_97735_+332+(int)(176*share),f_97736_+24,powered()?ACCENT:0xFF8A6557);
        if (page == Page.LIBRARY) drawLibrary(g, mouseX, mouseY); else if (page == Page.PROJECTS) drawProjects(g, mouseX, mouseY); else drawDetail(g, mouseX, mouseY);
        // ActionError takes precedence over Status; with both empty the standby key is used.
        String status = f_97732_.state.m_128461_("ActionError"); if (status.isEmpty()) status = f_97732_.state.m_128461_("Status"); String statusKey="gui.chaosmod.viewer.status."+(status.isEmpty()?"standby":status);
        // Remote menus always show the read-only notice; a status with no translation falls back
        // to standby. On the library page the text starts right of the projects button.
        fit(g, f_97732_.remote ? t("remote_read_only") : I18n.m_118936_(statusKey)?Component.m_237115_(statusKey):t("status.standby"), page==Page.LIBRARY?158:12, 326, page==Page.LIBRARY?350:496, powered()?0xFF94CDBB:0xFFE5B67A);
    }

    private void drawLibrary(GuiGraphics g, int mx, int my) {
        // The list is refiltered each frame, and scroll is clamped so the last page still fills
        // six rows when enough entries exist.
        List<MultiblockDefinition> entries=library(); libraryScroll=Math.max(0,Math.min(libraryScroll,Math.max(0,entries.size()-6))); panel(g,12,63,496,246);
        // Rows are 36 tall on a 39 pitch, the pitch m_6375_ uses to find the clicked row. A "+"
        // after the tier marks definitions with a tier parameter; sizes come from the default
        // parameters.
        for(int row=0;row<6&&row+libraryScroll<entries.size();row++){MultiblockDefinition definition=entries.get(row+libraryScroll); int y=68+row*39; boolean hover=mx>=f_97735_+16&&mx<f_97735_+504&&my>=f_97736_+y&&my<f_97736_+y+36; g.m_280509_(f_97735_+16,f_97736_+y,f_97735_+504,f_97736_+y+36,hover?0xFF3B3550:0xFF1C2535); g.m_280480_(new ItemStack(definition.icon().m_60734_()),f_97735_+23,f_97736_+y+9); fit(g,definition.name(),47,y+5,345,TEXT); fit(g,definition.description(),47,y+20,345,MUTED); fit(g,Component.m_237113_(tierName(definition.tier())+(definition.fields().stream().anyMatch(field->field.key().equals("tier"))?"+":"")),400,y+6,96,ACCENT); Vec3i size=librarySizes.computeIfAbsent(definition.id(),id->definition.create(definition.defaults()).size()); fit(g,Component.m_237113_(size.m_123341_()+" x "+size.m_123342_()+" x "+size.m_123343_()),400,y+20,96,MUTED);} if(entries.isEmpty()) fit(g,t("empty_library"),24,82,470,MUTED);
    }

    private void drawProjects(GuiGraphics g, int mx, int my) {
        // Type 10 selects compound entries; five rows of 46 fit the panel.
        panel(g,12,63,496,246); ListTag entries=f_97732_.state.m_128437_("Projects",10); projectScroll=Math.max(0,Math.min(projectScroll,Math.max(0,entries.size()-5)));
        // Unknown or unparsable definition ids show the raw string. Resume and delete are plain
        // text whose columns m_6375_ tests by x.
        for(int row=0;row<5&&row+projectScroll<entries.size();row++){CompoundTag project=entries.m_128728_(row+projectScroll); int y=70+row*46; g.m_280509_(f_97735_+18,f_97736_+y,f_97735_+502,f_97736_+y+41,0xFF1C2535); ResourceLocation id=ResourceLocation.m_135820_(project.m_128461_("Definition")); MultiblockDefinition definition=id==null?null:MultiblockCatalog.get(id); fit(g,definition==null?Component.m_237113_(project.m_128461_("Definition")):definition.name(),26,y+5,310,TEXT); fit(g,Component.m_237113_(project.m_128461_("Dimension")+"  "+BlockPos.m_122022_(project.m_128454_("Origin")).m_123344_()),26,y+21,310,MUTED); fit(g,t("resume"),350,y+13,80,f_97732_.remote?MUTED:ACCENT); fit(g,t("delete"),440,y+13,55,f_97732_.remote?MUTED:0xFFE09B96);}
        if(entries.isEmpty()) fit(g,t("empty_projects"),24,82,468,MUTED);
    }

    private void drawDetail(GuiGraphics g, int mx, int my) {
        // Without power the preview is neither reconfigured nor drawn.
        panel(g,12,63,282,190); panel(g,304,63,204,240); if(powered()){ configurePreview(); preview.draw(g,f_97735_+13,f_97736_+64,280,188,scale,mx,my,transparent);} else fit(g,t("insufficient_energy"),30,148,245,0xFFE5B67A);
        // The side panel shows, in order of precedence, parameter labels, the plan's validation
        // error, category filters or materials.
        fit(g,t("layer",layer+1,plan.height()),16,308,280,MUTED); if(parametersOpen) drawParameters(g); else if(!plan.error().isEmpty()) fit(g,ViewerClientEvents.validation(selected.id().toString(),plan.error()),310,69,192,0xFFE3A492); else if(filtersOpen) drawFilters(g); else drawMaterials(g); if(preview.streamed()) fit(g,t("streaming"),18,237,270,0xFFC3AD83);
    }

    /**
     * Labels sit 12 units above the matching input boxes built in createWidgets.
     */
    private void drawParameters(GuiGraphics g){int row=0;for(MultiblockDefinition.Parameter field:selected.fields()){fit(g,parameterName(field.key()),314,70+row*38,180,MUTED);row++;} if(selected.fields().isEmpty()) fit(g,t("fixed_dimensions"),314,81,180,MUTED); if(invalidParameter||!plan.error().isEmpty()) fit(g,t("status.invalid_parameters"),314,292,180,0xFFE3A492);}    

    /**
     * Hidden categories are merged into the sorted list so one that no longer appears in the
     * preview can still be re-enabled. Eight rows of 20 start at 94, matching the click test in
     * m_6375_; the reset text sits at 280.
     */
    private Component categoryName(String category){String key="gui.chaosmod.viewer.category."+category;return I18n.m_118936_(key)?Component.m_237115_(key):Component.m_237113_(category);} private void drawFilters(GuiGraphics g){fit(g,t("categories"),312,72,186,ACCENT);List<String>categories=categories();filterScroll=Math.min(filterScroll,Math.max(0,categories.size()-8));for(int row=0;row<8&&row+filterScroll<categories.size();row++){String category=categories.get(row+filterScroll);fit(g,Component.m_237113_(hidden.contains(category)?"[ ] ":"[x] ").m_7220_(categoryName(category)),314,94+row*20,182,TEXT);}fit(g,t("reset_filters"),314,280,182,ACCENT);} private List<String> categories(){TreeSet<String>result=new TreeSet<>();result.addAll(preview.categories());result.addAll(hidden);return new ArrayList<>(result);}

    /**
     * Free mode lists only FIXED non-air materials. Planned mode counts every non-air material,
     * then for each override takes one from the cell's original display block, never below zero,
     * and adds one to the chosen block: 10 stone with one stone cell set to glass gives stone 9
     * and glass 1. Overrides whose index has no cell are skipped.
     */
    private record MaterialRow(BlockState state,long count,String group){} private record InfoRow(BlockState icon,Component name,Component value,int color){} private List<MaterialRow> materials(){ArrayList<MaterialRow>rows=new ArrayList<>(); if(cachedMaterials!=null)return cachedMaterials; if(!planned){for(StructurePlan.Material material:plan.materials()) if(material.kind()==CellRule.Kind.FIXED&&!material.state().m_60795_()) rows.add(new MaterialRow(material.state(),material.total(),"fixed"));} else { LinkedHashMap<BlockState,Long>counts=new LinkedHashMap<>();for(StructurePlan.Material material:plan.materials())if(!material.state().m_60795_())counts.merge(material.state(),material.total(),Long::sum);for(Map.Entry<Long,BlockState>edit:overrides.entrySet()){StructurePlan.Cell cell=plan.cell(edit.getKey());if(cell==null)continue;BlockState original=cell.rule().display();if(!original.m_60795_())counts.computeIfPresent(original,(key,count)->Math.max(0L,count-1L));if(!edit.getValue().m_60795_())counts.merge(edit.getValue(),1L,Long::sum);}counts.forEach((state,count)->{if(count>0)rows.add(new MaterialRow(state,count,"planned"));});}
        // Rows with the same item and tier are merged into one entry.
        LinkedHashMap<MaterialKey,MaterialRow>combined=new LinkedHashMap<>();for(MaterialRow row:rows){MaterialKey key=new MaterialKey(row.state.m_60734_().m_5456_(),ViewerModels.tier(row.state));MaterialRow previous=combined.get(key);combined.put(key,previous==null?row:new MaterialRow(previous.state,Math.addExact(previous.count,row.count),previous.group));}cachedMaterials=new ArrayList<>(combined.values());return cachedMaterials;}
    /**
     * Grouping by item and tier shows different states of one block once; Math.addExact throws
     * rather than wraps if a merged sum overflows.
     */
    private record MaterialKey(Item item,int tier){} private void drawMaterials(GuiGraphics g){fit(g,t(planned?"exact_materials":"fixed_components"),312,72,188,ACCENT);ArrayList<InfoRow>rows=new ArrayList<>();for(MaterialRow material:materials())rows.add(new InfoRow(material.state,materialName(material.state),Component.m_237113_(whole(material.count)),TEXT));
        // Free mode appends the flexible position count and each required interface with its
        // minimum.
        if(!planned){rows.add(new InfoRow(null,t("flexible_structure"),Component.m_237119_(),ACCENT));rows.add(new InfoRow(null,t("positions"),Component.m_237113_(whole(plan.flexibleCount())),MUTED));rows.add(new InfoRow(null,t("required_interfaces"),Component.m_237119_(),ACCENT));for(StructurePlan.Requirement requirement:plan.requirements())rows.add(new InfoRow(requirement.icon(),materialName(requirement.icon()),Component.m_237113_(whole(requirement.minimum())),TEXT));}
        // Each estimate key is looked up as its own translated label.
        if(!plan.estimates().isEmpty()){rows.add(new InfoRow(null,t("estimates"),Component.m_237119_(),ACCENT));for(Map.Entry<String,Double>estimate:plan.estimates().entrySet())rows.add(new InfoRow(null,t("estimate."+estimate.getKey()),Component.m_237113_(formatEstimate(estimate.getValue())),MUTED));}
        // Nine rows of 21 are visible; the footer asks to scroll only when more rows exist.
        materialScroll=Math.min(materialScroll,Math.max(0,rows.size()-9));for(int row=0;row<9&&row+materialScroll<rows.size();row++){InfoRow info=rows.get(row+materialScroll);int y=89+row*21;boolean icon=info.icon!=null;if(icon)g.m_280480_(ViewerModels.item(info.icon),f_97735_+313,f_97736_+y);fit(g,info.name,icon?334:313,y+2,icon?114:135,info.color);fit(g,info.value,451,y+2,49,MUTED);}fit(g,t(rows.size()>9?"scroll_materials":planned?"planned_hint":"free_hint"),312,289,188,MUTED);}    
    /**
     * NaN and infinities show as a dash; values within 0.001 of a whole number drop decimals, so
     * 1234.0004 shows 1,234 and 2.5 shows 2.50.
     */
    private static String formatEstimate(double value){if(!Double.isFinite(value))return "—";return Math.abs(value-Math.rint(value))<0.001?String.format(Locale.ROOT,"%,.0f",value):String.format(Locale.ROOT,"%,.2f",value);}    
    /**
     * A negative tier adds no suffix; tier 4 appends (Nova).
     */
    private Component materialName(BlockState state){MutableComponent text=ViewerModels.item(state).m_41786_().m_6881_();int tier=ViewerModels.tier(state);return tier<0?text:text.m_7220_(Component.m_237113_(" ("+tierName(tier)+")"));}
    /**
     * The quantity sums material rows with the same block and tier as the hovered state; flexible
     * cells in free mode show the plan's flexible count. Flexible and optional cells list at most
     * eight alternatives plus a count of the rest.
     */
    private List<Component> inspection(){ViewerPreview.Pick pick=preview.hovered();if(pick==null)return List.of();CellRule rule=pick.cell().rule();ArrayList<Component>lines=new ArrayList<>();lines.add(materialName(pick.state()));lines.add(Component.m_237113_(String.valueOf(ForgeRegistries.BLOCKS.getKey(pick.state().m_60734_()))));lines.add(t("coordinate",pick.cell().local().m_123344_()));lines.add(t("rule."+rule.kind().name().toLowerCase(Locale.ROOT)));long count=materials().stream().filter(material->material.state.m_60734_()==pick.state().m_60734_()&&ViewerModels.tier(material.state)==ViewerModels.tier(pick.state())).mapToLong(MaterialRow::count).sum();lines.add(!planned&&rule.kind()==CellRule.Kind.FLEXIBLE?t("positions").m_6881_().m_130946_(": "+whole(plan.flexibleCount())):t("quantity",whole(count)));for(Property<?>property:pick.state().m_61147_())if(property.m_61708_().equals("output"))lines.add(t("interface."+(Boolean.TRUE.equals(pick.state().m_61143_(property))?"output":"input")));if(pick.state().m_61138_(RefineryBlock.MODE))lines.add(Component.m_237115_("gui.chaosmod.refinery.port_mode."+pick.state().m_61143_(RefineryBlock.MODE)));if(rule.kind()==CellRule.Kind.FLEXIBLE||rule.kind()==CellRule.Kind.OPTIONAL){lines.add(t("alternatives"));for(BlockState state:rule.alternatives().stream().limit(8).toList())lines.add(state.m_60734_().m_49954_());if(rule.alternatives().size()>8)lines.add(t("more_options",rule.alternatives().size()-8));}lines.add(t(planned?"edit_hint":"inspect_hint"));return lines;}
    @Override protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {}

    // Everything is drawn in scaled space, so mouse coordinates are converted before use.
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float partial){m_280273_(g);g.m_280168_().m_85836_();g.m_280168_().m_85841_(scale,scale,1.0F);int x=(int)(mx/scale),y=(int)(my/scale);super.m_88315_(g,x,y,partial);m_280072_(g,x,y);if(page==Page.DETAIL&&x>=f_97735_+12&&x<f_97735_+294&&y>=f_97736_+63&&y<f_97736_+253&&preview.hovered()!=null){g.m_280666_(f_96547_,inspection(),x,y);}g.m_280168_().m_85849_();}
    /**
     * Rectangle given relative to the panel corner in scaled coordinates; right and bottom edges
     * are excluded.
     */
    private boolean inside(double x,double y,int a,int b,int w,int h){return x>=f_97735_+a&&x<f_97735_+a+w&&y>=f_97736_+b&&y<f_97736_+b+h;}
    /**
     * Library clicks need button 0 and power; the row is (y-top-68)/39. Project clicks on a remote
     * menu are swallowed; x from 438 deletes, from 344 resumes. In the filter panel, y from 278
     * resets all filters and rows toggle a category. In the preview, button 1 with m_96638_ hides
     * the block type; in planned mode button 2 removes an override and button 1 steps to the next
     * alternative, so index 2 of 3 wraps to 0 and a state not listed gives the first.
     */
    @Override public boolean m_6375_(double rawX,double rawY,int button){double x=rawX/scale,y=rawY/scale;dragDistance=0;if(page==Page.LIBRARY&&inside(x,y,16,68,488,234)&&button==0&&powered()){int row=(int)(y-f_97736_-68)/39;List<MultiblockDefinition>entries=library();if(row>=0&&row<6&&row+libraryScroll<entries.size()){choose(entries.get(row+libraryScroll));return true;}} if(page==Page.PROJECTS&&button==0&&inside(x,y,18,70,484,230)){if(f_97732_.remote)return true;int row=(int)(y-f_97736_-70)/46+projectScroll;ListTag projects=f_97732_.state.m_128437_("Projects",10);if(row<projects.size()){CompoundTag data=new CompoundTag();data.m_128359_("Project",projects.m_128728_(row).m_128461_("Id"));if(x>=f_97735_+438)send("delete",data);else if(x>=f_97735_+344)send("resume",data);return true;}} if(page==Page.DETAIL&&filtersOpen&&inside(x,y,304,63,204,240)){if(y>=f_97736_+278){hidden.clear();hiddenBlocks.clear();}else if(y>=f_97736_+94&&y<f_97736_+254){int row=(int)(y-f_97736_-94)/20+filterScroll;List<String>categories=categories();if(row>=0&&row<categories.size()){String category=categories.get(row);if(!hidden.add(category))hidden.remove(category);}}configurePreview();return true;} if(page==Page.DETAIL&&inside(x,y,12,63,282,190)&&powered()){ViewerPreview.Pick pick=preview.hovered(); if(pick!=null){if(m_96638_()&&button==1){ResourceLocation id=ForgeRegistries.BLOCKS.getKey(pick.state().m_60734_());if(id!=null)hiddenBlocks.add(id.toString());configurePreview();return true;} if(planned&&(button==1||button==2)&&(pick.cell().rule().kind()==CellRule.Kind.FLEXIBLE||pick.cell().rule().kind()==CellRule.Kind.OPTIONAL)){if(button==2)overrides.remove(pick.index());else{List<BlockState>options=pick.cell().rule().alternatives();if(!options.isEmpty()){int index=options.indexOf(pick.state());if(overrides.containsKey(pick.index())||overrides.size()<ViewerConfig.MAX_OVERRIDES.get())overrides.put(pick.index(),options.get((index+1)%options.size()));}}configurePreview();return true;}} return true;}
        // Other clicks reach the widgets in scaled coordinates.
        return super.m_6375_(x,y,button);}
    /**
     * Deltas are divided by scale and multiplied by 0.65; pitch is clamped to ±80 while yaw is
     * unbounded.
     */
    @Override public boolean m_7979_(double rawX,double rawY,int button,double dx,double dy){double x=rawX/scale,y=rawY/scale;if(page==Page.DETAIL&&button==0&&inside(x,y,12,63,282,190)&&powered()){preview.yaw+=(float)(dx/scale*0.65);preview.pitch=Math.max(-80,Math.min(80,preview.pitch+(float)(dy/scale*0.65)));dragDistance+=Math.abs(dx)+Math.abs(dy);return true;}return super.m_7979_(x,y,button,dx/scale,dy/scale);}
    /**
     * Releases reach the widgets in scaled coordinates, like moves below.
     */
    @Override public boolean m_6348_(double x,double y,int button){return super.m_6348_(x/scale,y/scale,button);}
    /**
     * Lists move one row per event by sign only. Over the preview zoom multiplies by 1.13 per
     * notch, so one notch up from 1 gives 1.13, clamped to 0.2..10. Elsewhere on the detail page
     * the wheel scrolls filters or materials.
     */
    @Override public boolean m_6050_(double rawX,double rawY,double amount){double x=rawX/scale,y=rawY/scale;if(page==Page.LIBRARY){libraryScroll=Math.max(0,libraryScroll-(int)Math.signum(amount));return true;}if(page==Page.PROJECTS){projectScroll=Math.max(0,projectScroll-(int)Math.signum(amount));return true;}if(inside(x,y,12,63,282,190)){preview.zoom=Math.max(0.2F,Math.min(10.0F,preview.zoom*(float)Math.pow(1.13,amount)));return true;}if(filtersOpen)filterScroll=Math.max(0,filterScroll-(int)Math.signum(amount));else materialScroll=Math.max(0,materialScroll-(int)Math.signum(amount));return true;}
    @Override public void m_94757_(double x,double y){super.m_94757_(x/scale,y/scale);}
    // While a text box has focus, Escape only unfocuses it and the inventory key does not close the screen.
    @Override public boolean m_7933_(int key,int scanCode,int modifiers){boolean editing=(search!=null&&search.m_94204_())||(layerInput!=null&&layerInput.m_94204_())||parameterInputs.values().stream().anyMatch(EditBox::m_94204_);if(editing){if(key==GLFW.GLFW_KEY_ESCAPE){if(search!=null)search.m_93692_(false);if(layerInput!=null)layerInput.m_93692_(false);parameterInputs.values().forEach(box->box.m_93692_(false));return true;}if(f_96541_!=null&&f_96541_.f_91066_.f_92092_.isActiveAndMatches(InputConstants.m_84827_(key,scanCode)))return true;}return super.m_7933_(key,scanCode,modifiers);}
}
