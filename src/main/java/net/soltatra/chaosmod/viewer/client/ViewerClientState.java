/*
 * Client-side cache of the state that viewer blocks report, keyed by dimension and packed
 * position, plus the one in-progress placement draft. apply() takes each server update, stores it
 * with the current clock value, and picks which viewer is active. It also asks for missing
 * override lists and settles the draft once the server confirms or rejects it. Callers read the
 * active project through active() and the powered checks, and send actions back to the active
 * viewer's position. clock must be advanced from outside, because liveness and request throttling
 * compare against it.
 */
package net.soltatra.chaosmod.viewer.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.viewer.ViewerActionPacket;
import net.soltatra.chaosmod.viewer.ViewerMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.Rotation;

public final class ViewerClientState {
    /**
     * One stored update; tick is the clock value at receipt, which live() compares against.
     */
    private record Source(BlockPos pos, String dimension, CompoundTag state, long tick) {
    }

    /**
     * Placement being prepared from a viewer. The constructor fixes the definition fields, and
     * origin, rotation and layer settings stay mutable until data() is read.
     */
    public static final class Draft {
        public final BlockPos viewer;
        public final String viewerDimension;
        public final String definition;
        public final CompoundTag parameters;
        public final boolean planned;
        public final ListTag overrides;
        public BlockPos origin = BlockPos.f_121853_;
        public int rotation;
        public int layerMode;
        public int layer;
        public boolean positioned;
        public boolean awaitingConfirm;
        public boolean creativeBuild;
        public String error = "";
        public String previousProject = "";
        /**
         * Built once and reused: each data() call rewrites the mutable fields into this same tag.
         */
        private final CompoundTag presentation = new CompoundTag();

        private Draft(BlockPos viewer, String viewerDimension, String definition, CompoundTag parameters,
                      boolean planned, ListTag overrides) {
            this.viewer = viewer.m_7949_();
            this.viewerDimension = viewerDimension;
            this.definition = definition;
            this.parameters = parameters.m_6426_();
            this.planned = planned;
            this.overrides = overrides.m_6426_();
            presentation.m_128359_("Definition", definition);
            presentation.m_128365_("Parameters", this.parameters);
            presentation.m_128379_("Planned", planned);
            presentation.m_128365_("Overrides", this.overrides);
        }

        /**
         * Returns the shared tag rather than a new one, so a later call changes what earlier
         * callers hold.
         */
        public CompoundTag data() {
            presentation.m_128356_("Origin", origin.m_121878_());
            presentation.m_128405_("Rotation", rotation);
            presentation.m_128405_("LayerMode", layerMode);
            presentation.m_128405_("Layer", layer);
            presentation.m_128379_("AutoBuild", creativeBuild);
            return presentation;
        }
    }

    /**
     * Insertion-ordered, so the eviction loops below drop the key inserted first; re-putting an
     * existing key keeps its place.
     */
    private static final Map<String, Source> SOURCES = new LinkedHashMap<>();
    /**
     * Project id to the clock value of its last "project_config" request.
     */
    private static final Map<String, Long> CONFIG_REQUESTS = new LinkedHashMap<>();
    public static long clock;
    private static String activeKey = "";
    public static Draft draft;

    private ViewerClientState() {
    }

    /**
     * Example: dimension "d" gives "d:" followed by the decimal packed position, so equal
     * positions in two dimensions stay separate.
     */
    private static String key(BlockPos viewer, String dimension) {
        return dimension + ":" + viewer.m_121878_();
    }

    /**
     * Updates stored state for one viewer; nothing is recorded while f_91074_ or state is null.
     */
    public static void apply(BlockPos viewer, CompoundTag state) {
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || state == null) {
            return;
        }
        var dimension = state.m_128461_("ViewerDimension");
        // An empty ViewerDimension falls back to the dimension of f_91073_, when that is present.
        if (dimension.isEmpty() && minecraft.f_91073_ != null) {
            dimension = minecraft.f_91073_.m_46472_().m_135782_().toString();
        }
        var viewerKey = key(viewer, dimension);
        state = state.m_6426_();
        var project = state.m_128469_("ActiveProject");
        var previous = SOURCES.get(viewerKey);
        // Keep overrides already received for the same project when the update omits them
        if (previous != null && !project.m_128461_("Id").isEmpty()
                && project.m_128461_("Id").equals(previous.state.m_128469_("ActiveProject").m_128461_("Id"))
                && !project.m_128441_("Overrides")) {
            var old = previous.state.m_128469_("ActiveProject");
            if (old.m_128441_("Overrides")) {
                project.m_128365_("Overrides", old.m_128423_("Overrides").m_6426_());
            }
        }
        SOURCES.put(viewerKey, new Source(viewer.m_7949_(), dimension, state, clock));
        // Caps the cache at 16 viewers.
        while (SOURCES.size() > 16) {
            SOURCES.remove(SOURCES.keySet().iterator().next());
        }
        var projectId = project.m_128461_("Id");
        // Overrides are announced by count but absent, so they are requested from the server.
        if (!projectId.isEmpty() && project.m_128451_("OverridesCount") > 0 && !project.m_128441_("Overrides")) {
            // Throttled to one request per 100 clock units per project. The -1000 default lets the
            // first request through: at clock 0, 0 - (-1000) = 1000 >= 100.
            if (clock - CONFIG_REQUESTS.getOrDefault(projectId, -1000L) >= 100) {
                var request = new CompoundTag();
                request.m_128359_("Project", projectId);
                CONFIG_REQUESTS.put(projectId, clock);
                send(viewer, "project_config", request, dimension);
            }
            // Caps the throttle table at 64 projects.
            while (CONFIG_REQUESTS.size() > 64) {
                CONFIG_REQUESTS.remove(CONFIG_REQUESTS.keySet().iterator().next());
            }
        } else if (!projectId.isEmpty()) {
            // The overrides are present or none are expected, so the throttle entry is dropped.
            CONFIG_REQUESTS.remove(projectId);
        }
        // Also updates the open menu's state when that menu shows this same viewer.
        if (minecraft.f_91074_.f_36096_ instanceof ViewerMenu menu && menu.viewerPos.equals(viewer)) {
            menu.state = state.m_6426_();
        }
        // The last viewer that reports a project becomes active. A viewer with no project clears
        // activeKey only if it was the active one.
        if (!project.m_128461_("Id").isEmpty()) {
            activeKey = viewerKey;
        } else if (activeKey.equals(viewerKey)) {
            activeKey = "";
        }
        if (draft != null && draft.viewer.equals(viewer) && draft.viewerDimension.equals(dimension)) {
            // The draft is confirmed only by a project whose id is new compared with the one
            // active when the draft began, and whose definition and origin match the draft.
            if (draft.awaitingConfirm && !project.m_128461_("Id").isEmpty()
                    && !project.m_128461_("Id").equals(draft.previousProject)
                    && project.m_128461_("Definition").equals(draft.definition) && project.m_128454_("Origin") == draft.origin.m_121878_()) {
                draft = null;
                ViewerHologram.clear();
            } else if (!state.m_128461_("ActionError").isEmpty()) {
                draft.error = state.m_128461_("ActionError");
                draft.awaitingConfirm = false;
            }
        }
    }

    /**
     * Empty tag when no active viewer or no stored entry.
     */
    public static CompoundTag active() {
        var source = SOURCES.get(activeKey);
        return source == null ? new CompoundTag() : source.state.m_128469_("ActiveProject");
    }

    /**
     * Needs a live, powered, unpaused viewer. When overrides are announced, it also needs their
     * list to have arrived.
     */
    public static boolean activePowered() {
        var source = SOURCES.get(activeKey);
        var project = active();
        return live(source) && source.state.m_128471_("Powered") && !project.m_128471_("Paused")
                && (project.m_128451_("OverridesCount") == 0 || project.m_128441_("Overrides"));
    }

    /**
     * Checks only the draft's own viewer, whether or not it is the active one.
     */
    public static boolean draftPowered() {
        if (draft == null) {
            return false;
        }
        var source = SOURCES.get(key(draft.viewer, draft.viewerDimension));
        return live(source) && source.state.m_128471_("Powered");
    }

    /**
     * Stale after 60 clock units without an update. Example: tick 100 is live through clock 160
     * and not at 161.
     */
    private static boolean live(Source source) {
        return source != null && clock - source.tick <= 60;
    }

    /**
     * Resets every cache, the draft and the clock to their starting values.
     */
    public static void clear() {
        SOURCES.clear();
        CONFIG_REQUESTS.clear();
        activeKey = "";
        draft = null;
        clock = 0;
        ViewerHologram.clear();
        ViewerModels.clearCache();
    }

    public static void begin(BlockPos viewer, CompoundTag state, String definition, CompoundTag parameters,
                             boolean planned, ListTag overrides, int initialMode, int initialLayer, boolean creativeBuild) {
        var minecraft = Minecraft.m_91087_();
        // A draft can start only from a powered viewer state.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !state.m_128471_("Powered")) {
            return;
        }
        var dimension = state.m_128461_("ViewerDimension");
        if (dimension.isEmpty()) {
            dimension = minecraft.f_91073_.m_46472_().m_135782_().toString();
        }
        draft = new Draft(viewer, dimension, definition, parameters, planned, overrides);
        // Recorded so that apply() does not treat the project already active as confirming this
        // draft.
        draft.previousProject = active().m_128461_("Id");
        draft.layerMode = initialMode;
        draft.layer = initialLayer;
        // Creative build holds only when it is requested and m_7500_ is true.
        draft.creativeBuild = creativeBuild && minecraft.f_91074_.m_7500_();
        var presentation = draft.data();
        send(viewer, "placing", presentation, draft.viewerDimension);
        minecraft.f_91074_.m_6915_();
        minecraft.m_91152_(null);
        ViewerHologram.clear();
    }

    public static void send(BlockPos viewer, String type, CompoundTag data, String dimension) {
        var copy = data.m_6426_();
        // ViewerDimension is attached only when known; an empty dimension is left off.
        if (!dimension.isEmpty()) {
            copy.m_128359_("ViewerDimension", dimension);
        }
        ModMessages.sendToServer(new ViewerActionPacket(viewer, type, copy));
    }

    /**
     * Sends a bare action naming the active project to the active viewer; does nothing without
     * one.
     */
    public static void projectAction(String type) {
        var project = active();
        if (project.m_128461_("Id").isEmpty()) {
            return;
        }
        var source = SOURCES.get(activeKey);
        if (source == null) {
            return;
        }
        var data = new CompoundTag();
        data.m_128359_("Project", project.m_128461_("Id"));
        send(source.pos, type, data, source.dimension);
    }

    /**
     * Sends the update to the server tagged with the active project id, then passes it to the
     * locally cached project tag and clears the hologram.
     */
    public static void preferences(CompoundTag update) {
        var project = active();
        if (project.m_128461_("Id").isEmpty()) {
            return;
        }
        var source = SOURCES.get(activeKey);
        if (source == null) {
            return;
        }
        var data = update.m_6426_();
        data.m_128359_("Project", project.m_128461_("Id"));
        send(source.pos, "preferences", data, source.dimension);
        project.m_128391_(update);
        ViewerHologram.clear();
    }

    /**
     * Only the low two bits count. Example: 5 & 3 = 1 gives CLOCKWISE_90, and -1 & 3 = 3 gives
     * COUNTERCLOCKWISE_90.
     */
    public static Rotation rotation(int index) {
        return switch (index & 3) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

}
