/*
 * Handles client-side input and the on-screen panel for a multiblock placement viewer. At the end
 * of each client tick, with no screen open, the viewer keys act on the placement draft if one
 * exists. The draft's origin follows the crosshair block hit, and confirm or cancel messages go
 * out through ViewerClientState.send. Without a draft, the keys edit the active project's
 * preferences or send project actions instead. The overlay draws either a draft panel or a
 * progress panel read from ViewerClientState.active(), and Alt plus mouse wheel scrolls that
 * panel's list through hudScroll. The nested Registration class registers the keys and the overlay
 * on the mod bus.
 */
package net.soltatra.chaosmod.viewer.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.MultiblockDefinition;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class ViewerClientEvents {
    /**
     * Translation key for the group that holds every viewer key in the controls list.
     */
    private static final String CATEGORY = "key.categories.chaosmod.viewer";

    /**
     * Every viewer mapping is built here with the IN_GAME conflict context and the ALT modifier,
     * so each default binding is Alt plus the given key. The name is appended to
     * "key.chaosmod.viewer." to form the mapping's translation key.
     */
    private static KeyMapping key(String name, int code) {
        return new KeyMapping("key.chaosmod.viewer." + name, KeyConflictContext.IN_GAME, KeyModifier.ALT, InputConstants.Type.KEYSYM, code, CATEGORY);
    }

    public static final KeyMapping CONFIRM = key("confirm", GLFW.GLFW_KEY_ENTER);
    public static final KeyMapping CANCEL = key("cancel", GLFW.GLFW_KEY_BACKSPACE);
    public static final KeyMapping ROTATE = key("rotate", GLFW.GLFW_KEY_R);
    public static final KeyMapping LAYER_MODE = key("layer_mode", GLFW.GLFW_KEY_L);
    public static final KeyMapping NEXT_LAYER = key("next_layer", GLFW.GLFW_KEY_UP);
    public static final KeyMapping PREVIOUS_LAYER = key("previous_layer", GLFW.GLFW_KEY_DOWN);
    public static final KeyMapping FILTER = key("filter", GLFW.GLFW_KEY_V);
    public static final KeyMapping CORRECT = key("correct", GLFW.GLFW_KEY_C);
    public static final KeyMapping MINIMIZE = key("minimize", GLFW.GLFW_KEY_M);
    public static final KeyMapping HIDE = key("hide", GLFW.GLFW_KEY_H);
    public static final KeyMapping AUTO = key("auto_advance", GLFW.GLFW_KEY_J);
    public static final KeyMapping PAUSE = key("pause", GLFW.GLFW_KEY_P);
    public static final KeyMapping STOP = key("stop", GLFW.GLFW_KEY_DELETE);
    public static final KeyMapping REOPEN = key("reopen", GLFW.GLFW_KEY_B);
    public static final KeyMapping CREATIVE_BUILD = key("creative_build", GLFW.GLFW_KEY_G);

    /**
     * Serves both registration and the end-of-tick drain loop. A new mapping left out of this list
     * is never registered and its presses are never discarded.
     */
    private static final List<KeyMapping> ALL = List.of(CONFIRM, CANCEL, ROTATE, LAYER_MODE,
            NEXT_LAYER, PREVIOUS_LAYER, FILTER, CORRECT, MINIMIZE, HIDE, AUTO, PAUSE, STOP, REOPEN, CREATIVE_BUILD);

    private ViewerClientEvents() {
    }

    /**
     * Resets the shared client state and the scroll offset, so the next session starts with no
     * draft and the list at its top.
     */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        ViewerClientState.clear();
        hudScroll = 0;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs only on the END phase, so clock advances exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        ViewerClientState.clock++;
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a player or level this returns before the drain loop and before
        // ViewerHologram.tick.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;

        // A draft takes priority over the active project; both branches require that no screen is
        // open.
        if (minecraft.f_91080_ == null && ViewerClientState.draft != null) {
            ViewerClientState.Draft draft = ViewerClientState.draft;
            if (!minecraft.f_91074_.m_7500_()) draft.creativeBuild = false;
            HitResult hit = minecraft.f_91074_.m_19907_(64.0D, 0.0F, false);
            // Once awaitingConfirm is set, the origin stops following the crosshair, so the
            // position sent with confirm cannot drift while the reply is pending.
            if (!draft.awaitingConfirm && hit instanceof BlockHitResult block && hit.m_6662_() == HitResult.Type.BLOCK) {
                draft.origin = block.m_82425_().m_121945_(block.m_82434_());
                draft.positioned = true;
            }
            // The addition binds before the mask, so the rotation steps 0, 1, 2, 3 and then 3 + 1
            // = 4, 4 & 3 = 0. Presses made while awaiting confirmation are consumed but ignored.
            // The hologram is cleared so it is rebuilt for the new rotation.
            while (ROTATE.m_90859_()) {
                if (!draft.awaitingConfirm) {
                    draft.rotation = draft.rotation + 1 & 3;
                    ViewerHologram.clear();
                }
            }
            while (LAYER_MODE.m_90859_()) {
                // Cycles the mode 0 to 1 to 2 and back to 0.
                draft.layerMode = (draft.layerMode + 1) % 3;
                ViewerHologram.clear();
            }
            while (NEXT_LAYER.m_90859_()) draftLayer(1);
            while (PREVIOUS_LAYER.m_90859_()) draftLayer(-1);
            while (CREATIVE_BUILD.m_90859_()) {
                if (!draft.awaitingConfirm && minecraft.f_91074_.m_7500_()) draft.creativeBuild = !draft.creativeBuild;
            }
            // Consumes presses until the first one that meets the conditions, then breaks after
            // sending a single confirm. Any presses left over are discarded by the drain loop
            // below. Clearing error makes the panel title switch to "confirming".
            while (CONFIRM.m_90859_())
                if (draft.positioned && !draft.awaitingConfirm && ViewerClientState.draftPowered()) {
                    draft.awaitingConfirm = true;
                    draft.error = "";
                    ViewerClientState.send(draft.viewer, "confirm", draft.data(), draft.viewerDimension);
                    break;
                }
            // Reads a single press only; further queued presses fall to the drain loop. The cancel
            // message carries an empty tag, and the draft is dropped locally without waiting for a
            // reply.
            if (CANCEL.m_90859_()) {
                ViewerClientState.send(draft.viewer, "cancel_placement", new CompoundTag(), draft.viewerDimension);
                ViewerClientState.draft = null;
                ViewerHologram.clear();
            }
        } else if (minecraft.f_91080_ == null && !ViewerClientState.active().m_128461_("Id").isEmpty()) {
                while (FILTER.m_90859_()) intPref("Filter", (ViewerClientState.active().m_128451_("Filter") + 1) % 3);
                while (CORRECT.m_90859_()) toggle("HideCorrect");
                while (LAYER_MODE.m_90859_()) intPref("LayerMode", (ViewerClientState.active().m_128451_("LayerMode") + 1) % 3);
                while (NEXT_LAYER.m_90859_()) activeLayer(1);
                while (PREVIOUS_LAYER.m_90859_()) activeLayer(-1);
                while (MINIMIZE.m_90859_()) toggle("Minimized");
                while (HIDE.m_90859_()) toggle("Hidden");
                while (AUTO.m_90859_()) toggle("AutoAdvance");
                while (PAUSE.m_90859_()) ViewerClientState.projectAction("pause");
                while (STOP.m_90859_()) ViewerClientState.projectAction("stop");
                while (REOPEN.m_90859_()) ViewerClientState.projectAction("reopen");
                // The creative_build action is only sent while m_7500_ on the player is true;
                // otherwise the press is just consumed.
                while (CREATIVE_BUILD.m_90859_()) {
                    if (minecraft.f_91074_.m_7500_()) ViewerClientState.projectAction("creative_build");
                }
            }
        // Discard any presses not consumed above so they do not queue up
        for (KeyMapping mapping : ALL) while (mapping.m_90859_()) {
            }
        // Runs after input handling, so the hologram sees this tick's draft changes.
        ViewerHologram.tick();
    }

    /**
     * One-entry cache for height(), keyed by the definition string and the parameters tag. It
     * starts at height 1 with an empty key.
     */
    private static int cachedHeight = 1;
    private static String heightDefinition = "";
    private static CompoundTag heightParameters = new CompoundTag();

    /**
     * Recomputes only when the requested definition or its parameters differ from the cached key;
     * otherwise it returns the stored value. An unparsable id or one missing from
     * MultiblockCatalog gives a height of 1. The draft and the HUD call this every frame, which is
     * why the cache exists.
     */
    private static int height(CompoundTag data) {
        String requested = data.m_128461_("Definition");
        CompoundTag parameters = data.m_128469_("Parameters");
        if (!requested.equals(heightDefinition) || !parameters.equals(heightParameters)) {
            ResourceLocation id = ResourceLocation.m_135820_(requested);
            MultiblockDefinition definition = id == null ? null : MultiblockCatalog.get(id);
            cachedHeight = definition == null ? 1 : definition.create(parameters).height();
            heightDefinition = requested;
            heightParameters = parameters.m_6426_();
        }
        return cachedHeight;
    }

    /**
     * Clamps the layer to 0 through height minus 1. For example, with height 5 and layer 4, a step
     * of +1 gives min(4, 5) = 4. With height 1 the layer always stays 0.
     */
    private static void draftLayer(int amount) {
        ViewerClientState.Draft draft = ViewerClientState.draft;
        if (draft == null) return;
        draft.layer = Math.max(0, Math.min(height(draft.data()) - 1, draft.layer + amount));
        ViewerHologram.clear();
    }

    /**
     * Computes the clamped value from the active tag and sends only the Layer preference; nothing
     * is written locally here.
     */
    private static void activeLayer(int amount) {
        CompoundTag prefs = ViewerClientState.active();
        intPref("Layer", Math.max(0, Math.min(height(prefs) - 1, prefs.m_128451_("Layer") + amount)));
    }

    /**
     * Wraps one integer in a single-key tag and passes it to ViewerClientState.preferences.
     */
    private static void intPref(String name, int value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(name, value);
        ViewerClientState.preferences(tag);
    }

    /**
     * Sends the inverse of the boolean currently held in the active tag.
     */
    private static void toggle(String name) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(name, !ViewerClientState.active().m_128471_(name));
        ViewerClientState.preferences(tag);
    }

    /**
     * Forwards every level render stage to the hologram; any stage filtering is left to
     * ViewerHologram.render.
     */
    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        ViewerHologram.render(event);
    }

    /**
     * Index of the first visible list line in the project panel. Scrolling only keeps it at 0 or
     * above; hud() applies the upper bound.
     */
    private static int hudScroll;

    /**
     * Acts only with no screen open, an active project, and either Alt key held down. Wheel up
     * gives signum 1, which lowers the offset by one, never below 0. The event is canceled so the
     * scroll is not passed on.
     */
    @SubscribeEvent
    public static void scroll(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != null || ViewerClientState.active().m_128461_("Id").isEmpty()) return;
        if (GLFW.glfwGetKey(minecraft.m_91268_().m_85439_(), GLFW.GLFW_KEY_LEFT_ALT) != GLFW.GLFW_PRESS
                && GLFW.glfwGetKey(minecraft.m_91268_().m_85439_(), GLFW.GLFW_KEY_RIGHT_ALT) != GLFW.GLFW_PRESS) return;
        hudScroll = Math.max(0, hudScroll - (int) Math.signum(event.getScrollDelta()));
        event.setCanceled(true);
    }

    /**
     * Builds a translatable component under the "gui.chaosmod.viewer." prefix with the given
     * arguments.
     */
    private static Component t(String name, Object... args) {
        return Component.m_237110_("gui.chaosmod.viewer." + name, args);
    }

    /**
     * Maps the definition's path to a family name, and any other path gives an empty family. It
     * then tries four translation keys in order and returns the first for which m_118936_ is true.
     * After that, an error such as "mismatch_frame_casing" is looked up as the block
     * "chaosmod:frame_casing", and if registered it yields invalid_component with that block's
     * name. Everything else falls back to native_rules.
     */
    static Component validation(String definition, String error) {
        ResourceLocation id = ResourceLocation.m_135820_(definition);
        String family = switch (id == null ? "" : id.m_135815_()) {
            case "stellar_reactor", "stellar_liquefier" -> "stellar";
            case "event_horizon_forge" -> "horizon";
            case "industrial_refinery", "industrial_extractor", "stellar_energy_matrix" -> "refinery";
            case "matter_inversion_chamber" -> "inversion";
            case "darklight_plasma_generator" -> "plasma";
            case "nova_waste_reprocessor" -> "reprocessor";
            case "gravitational_compression" -> "compression";
            case "zenith_accelerator" -> "zenith_accelerator";
            case "reality_devourer" -> "reality_devourer";
            case "chaos_forge" -> "chaos_forge";
            default -> "";
        };
        for (String key : List.of(error, "gui.chaosmod.viewer.validation." + error, "gui.chaosmod." + family + ".error." + error, "gui.chaosmod." + family + ".status." + error))
            if (I18n.m_118936_(key)) return Component.m_237115_(key);
        if (error.startsWith("mismatch_")) {
            ResourceLocation part = ResourceLocation.m_135820_("chaosmod:" + error.substring("mismatch_".length()));
            Block block = part == null || !ForgeRegistries.BLOCKS.containsKey(part) ? null : ForgeRegistries.BLOCKS.getValue(part);
            if (block != null) return t("invalid_component", block.m_49954_());
        }
        return t("native_rules");
    }

    /**
     * Formats with ROOT locale grouping, so 1234567 becomes "1,234,567" whatever the game
     * language. Negative values are shown as 0.
     */
    private static String whole(long number) {
        return String.format(Locale.ROOT, "%,d", Math.max(0L, number));
    }

    /**
     * The scale only ever shrinks text to fit the width: a 508-pixel line in 254 pixels gets 0.5,
     * while shorter lines keep 1.0. Math.max(1, ...) avoids dividing by zero for an empty line.
     */
    private static void fit(GuiGraphics g, Component line, int x, int y, int width, int color) {
        Font font = Minecraft.m_91087_().f_91062_;
        float scale = Math.min(1.0F, (float) width / Math.max(1, font.m_92852_(line)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280614_(font, line, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Draws the draft panel and returns if a draft exists; otherwise it draws the active project's
     * panel when the checks below pass.
     */
    private static void hud(GuiGraphics g, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns early with no player, no level, or when f_92062_ on the options is set.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_) return;

        if (ViewerClientState.draft != null) {
            ViewerClientState.Draft draft = ViewerClientState.draft;
            int x = 8;
            int y = 38;
            int panelWidth = 268;
            int top = y;
            // The panel is 18 pixels taller while m_7500_ is true, to make room for the creative
            // line drawn at top + 73.
            int bottom = top + (minecraft.f_91074_.m_7500_() ? 91 : 73);
            g.m_280509_(x, top, x + panelWidth, bottom, 0xD0101726);
            // The title key is chosen in order: a non-empty error gives "status." plus the error;
            // otherwise awaiting confirmation gives "confirming"; otherwise a powered draft gives
            // "placement"; otherwise "insufficient_energy".
            fit(g, t(draft.error.isEmpty() ? (draft.awaitingConfirm ? "confirming" : ViewerClientState.draftPowered() ? "placement" : "insufficient_energy") : "status." + draft.error), x + 7, top + 7, panelWidth - 14, 0xFFC0A0FF);
            // The rotation is shown in degrees, for example 3 * 90 = 270.
            fit(g, t("placement_position", draft.origin.m_123344_(), draft.rotation * 90), x + 7, top + 23, panelWidth - 14, 0xFFE5E9F5);
            fit(g, t("placement_keys", CONFIRM.m_90863_(), ROTATE.m_90863_(), CANCEL.m_90863_()), x + 7, top + 39, panelWidth - 14, 0xFFB9C9DE);
            // The layer is shown 1-based against the cached height, for example "2 / 5" for layer
            // 1.
            fit(g, t("layer", draft.layer + 1, height(draft.data())), x + 7, top + 55, panelWidth - 14, 0xFFA1B4CC);
            if (minecraft.f_91074_.m_7500_()) fit(g, t("creative_draft", t(draft.creativeBuild ? "enabled" : "disabled"), CREATIVE_BUILD.m_90863_()), x + 7, top + 73, panelWidth - 14, draft.creativeBuild ? 0xFFA6E5BD : 0xFFC5B4E5);
            return;
        }

        CompoundTag prefs = ViewerClientState.active();
        // Hidden when there is no project id, when Hidden is set, or when the project's dimension
        // differs from the current level's.
        if (prefs.m_128461_("Id").isEmpty() || prefs.m_128471_("Hidden") || !prefs.m_128461_("Dimension").equals(minecraft.f_91073_.m_46472_().m_135782_().toString())) return;
        if (!ViewerClientState.activePowered()) return;
        // Also hidden once done: either Complete is set, or Total is positive, Correct has reached
        // it, and there is no error.
        if (prefs.m_128471_("Complete") || prefs.m_128454_("Total") > 0 && prefs.m_128454_("Correct") >= prefs.m_128454_("Total") && prefs.m_128461_("Error").isEmpty()) return;

        int x = 8;
        int y = 38;
        // The width is capped at 284 and keeps an 8-pixel margin on each side of narrow screens.
        int panelWidth = Math.min(284, width - 16);
        boolean minimized = prefs.m_128471_("Minimized");
        // A full panel is at most 213 pixels tall and leaves 50 pixels of the screen free.
        int panelHeight = minimized ? 60 : Math.min(213, height - 50);
        g.m_280509_(x, y, x + panelWidth, y + panelHeight, 0xDA101726);
        g.m_280637_(x, y, panelWidth, panelHeight, 0xFF574879);

        ResourceLocation id = ResourceLocation.m_135820_(prefs.m_128461_("Definition"));
        MultiblockDefinition definition = id == null ? null : MultiblockCatalog.get(id);
        fit(g, definition == null ? t("project") : definition.name(), x + 7, y + 7, panelWidth - 14, 0xFFD0BCFF);

        long total = prefs.m_128454_("Total");
        long correct = prefs.m_128454_("Correct");
        // The ratio is clamped to 1 and is 0 when Total is 0. For example, 150 of 200 gives 0.75,
        // shown as "75.0".
        float progress = total > 0 ? (float) Math.min(1.0D, (double) correct / total) : 0.0F;
        g.m_280509_(x + 7, y + 22, x + panelWidth - 7, y + 27, 0xFF070D16);
        g.m_280509_(x + 7, y + 22, x + 7 + (int) ((panelWidth - 14) * progress), y + 27, prefs.m_128471_("Complete") ? 0xFF53D29A : 0xFF8B69D3);
        fit(g, prefs.m_128471_("Complete") ? t("complete") : t("hud_progress", String.format(Locale.ROOT, "%.1f", progress * 100.0F), whole(correct), whole(total)), x + 7, y + 31, panelWidth - 14, 0xFFDCE5F1);
        if (minimized) {
            // The remaining count is floored at 0 when Correct exceeds Total.
            fit(g, t("remaining", whole(Math.max(0, total - correct))), x + 7, y + 46, panelWidth - 14, 0xFFADC0DA);
            return;
        }
        fit(g, t("hud_counts", whole(prefs.m_128454_("Missing")), whole(prefs.m_128454_("Incorrect")), whole(prefs.m_128454_("Unknown"))), x + 7, y + 46, panelWidth - 14, 0xFFB7C7DA);

        List<Component> lines = new ArrayList<>();
        // Reads the list as compound entries (tag type 10), so each row cast is to CompoundTag.
        for (Tag entry : prefs.m_128437_("Fixed", 10)) {
            CompoundTag row = (CompoundTag) entry;
            ResourceLocation itemId = ResourceLocation.m_135820_(row.m_128461_("Item"));
            Item item = itemId == null ? null : ForgeRegistries.ITEMS.getValue(itemId);
            // An unparsable or unregistered item id falls back to showing the raw id string.
            lines.add(t("hud_material", item == null ? Component.m_237113_(row.m_128461_("Item")) : item.m_41466_(), whole(row.m_128454_("Remaining")), whole(row.m_128454_("Total"))));
        }
        lines.add(t("flexible_remaining", whole(prefs.m_128454_("FlexibleRemaining"))));
        for (Tag entry : prefs.m_128437_("Interfaces", 10)) {
            CompoundTag row = (CompoundTag) entry;
            String translation = "gui.chaosmod.viewer.interface." + row.m_128461_("Name");
            ResourceLocation itemId = ResourceLocation.m_135820_(row.m_128461_("Item"));
            Item item = itemId == null ? null : ForgeRegistries.ITEMS.getValue(itemId);
            // Label fallback order: the interface translation, then the item's name, then the raw
            // name with underscores turned into spaces.
            Component label = I18n.m_118936_(translation) ? Component.m_237115_(translation) : item == null
                    ? Component.m_237113_(row.m_128461_("Name").replace('_', ' ')) : item.m_41466_();
            lines.add(t("hud_interface", label, whole(row.m_128454_("Placed")), whole(row.m_128454_("Min"))));
        }
        // Both inserts go to index 0, and the auto-build line is inserted second. It therefore
        // ends up above the validation error, and both sit above the material rows.
        if (!prefs.m_128471_("Complete") && !prefs.m_128461_("Error").isEmpty())
            lines.add(0, validation(prefs.m_128461_("Definition"), prefs.m_128461_("Error")));
        if (!prefs.m_128461_("AutoBuildStage").isEmpty()) {
            if (!prefs.m_128461_("AutoBuildError").isEmpty())
                lines.add(0, t("creative_error." + prefs.m_128461_("AutoBuildError")));
            else
                lines.add(0, t("creative_progress", t("creative_stage." + prefs.m_128461_("AutoBuildStage")), whole(prefs.m_128454_("AutoBuildPlaced"))));
        }
        if (minecraft.f_91074_.m_7500_())
            lines.add(t("creative_active_key", CREATIVE_BUILD.m_90863_()));

        // Rows fit in the space between the header and the three footer lines. For example, a
        // panel height of 213 gives (213 - 108) / 12 = 8 rows, and at least 1 row is always shown.
        int rows = Math.max(1, (panelHeight - 108) / 12);
        // Keeps the last page full: with 12 lines and 8 rows, the offset is capped at 4.
        hudScroll = Math.min(hudScroll, Math.max(0, lines.size() - rows));
        for (int i = 0; i < rows && i + hudScroll < lines.size(); i++)
            fit(g, lines.get(i + hudScroll), x + 7, y + 63 + i * 12, panelWidth - 14, 0xFFC6D2E1);
        // The footer lines are anchored to the panel's bottom edge, so they move with its height.
        fit(g, t("remaining_total"), x + 7, y + panelHeight - 36, panelWidth - 14, 0xFF9AAEC9);
        fit(g, t("hud_keys", MINIMIZE.m_90863_(), REOPEN.m_90863_()), x + 7, y + panelHeight - 22, panelWidth - 14, 0xFFAC92D4);
        fit(g, t("hud_controls", FILTER.m_90863_(), LAYER_MODE.m_90863_(), PAUSE.m_90863_()), x + 7, y + panelHeight - 10, panelWidth - 14, 0xFF8FA1BC);
    }

    /**
     * Key mapping and overlay registration events are posted on the mod bus, so they are handled
     * in this nested class rather than in the outer subscriber.
     */
    @Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            for (KeyMapping key : ALL) event.register(key);
        }

        @SubscribeEvent
        public static void overlays(RegisterGuiOverlaysEvent event) {
            // Registered above all other overlays under the id "multiblock_viewer". The partial
            // tick and gui arguments are unused.
            event.registerAboveAll("multiblock_viewer", (gui, g, partial, width, height) -> hud(g, width, height));
        }
    }
}
