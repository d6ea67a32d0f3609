/*
 * Holds one player's multiblock build project: the definition and its parameters, where it is
 * placed and viewed from, display settings, and per-cell block-state overrides keyed by cell
 * index. save writes everything, while summary writes the same keys but leaves the Overrides list
 * empty and still records OverridesCount. load reverses save, clamps numeric settings to their
 * ranges, and returns null instead of throwing on bad identifiers or UUIDs.
 */
package net.soltatra.chaosmod.viewer;

import java.util.LinkedHashMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public final class ViewerProject {
    public static final int VERSION = 1; public final UUID id, owner; public ResourceLocation definition, dimension, viewerDimension;
    public CompoundTag parameters; public BlockPos origin, viewer; public UUID viewerToken; public int rotation, layerMode, layer, filter;
    public boolean planned, hideCorrect, autoAdvance, minimized, hidden, paused;
    /**
     * Insertion-ordered, so overrides are saved in the order they were added; keys are cell
     * indices, and load skips negative ones.
     */
    public final LinkedHashMap<Long, BlockState> overrides = new LinkedHashMap<>();
    /**
     * Parameters are copied, so later changes to the caller's tag do not reach the project; the
     * defaults are the overworld, the zero position and a fresh random token.
     */
    public ViewerProject(UUID id, UUID owner, ResourceLocation definition, CompoundTag parameters) { this.id = id; this.owner = owner; this.definition = definition; this.parameters = parameters.m_6426_(); dimension = viewerDimension = new ResourceLocation("minecraft", "overworld"); origin = viewer = BlockPos.f_121853_; viewerToken = UUID.randomUUID(); }
    /**
     * Clamps out-of-range values instead of throwing: a stored 5 maps to index 3, and -1 maps to
     * 0.
     */
    public Rotation rotation() { return Rotation.values()[Math.max(0, Math.min(3, rotation))]; }
    public CompoundTag save() { return serialize(true); }
    public CompoundTag summary() { return serialize(false); }
    /**
     * full decides whether override entries are written; both forms share every other key.
     */
    private CompoundTag serialize(boolean full) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Id", id.toString()); t.m_128359_("Owner", owner.toString()); t.m_128359_("Definition", definition.toString()); t.m_128365_("Parameters", parameters.m_6426_());
        t.m_128359_("Dimension", dimension.toString()); t.m_128359_("ViewerDimension", viewerDimension.toString()); t.m_128356_("Origin", origin.m_121878_()); t.m_128356_("Viewer", viewer.m_121878_());
        t.m_128362_("ViewerToken", viewerToken); t.m_128405_("Rotation", rotation); t.m_128379_("Planned", planned); t.m_128405_("ConfigVersion", VERSION); t.m_128405_("OverridesCount", overrides.size());
        t.m_128405_("LayerMode", layerMode); t.m_128405_("Layer", layer); t.m_128405_("Filter", filter); t.m_128379_("HideCorrect", hideCorrect); t.m_128379_("AutoAdvance", autoAdvance);
        t.m_128379_("Minimized", minimized); t.m_128379_("Hidden", hidden); t.m_128379_("Paused", paused);
        // Each entry stores the long index and the block state as NBT; when full is false, the
        // list stays empty.
        ListTag list = new ListTag(); if (full) overrides.forEach((index, state) -> { CompoundTag e = new CompoundTag(); e.m_128356_("Index", index); e.m_128365_("State", NbtUtils.m_129202_(state)); list.add(e); });
        t.m_128365_("Overrides", list); return t;
    }
    public static ViewerProject load(CompoundTag t) {
        try {
            // m_135820_ yields null for malformed text, and the next check turns that into a null
            // result.
            ResourceLocation definition = ResourceLocation.m_135820_(t.m_128461_("Definition")), dimension = ResourceLocation.m_135820_(t.m_128461_("Dimension")), viewerDimension = ResourceLocation.m_135820_(t.m_128461_("ViewerDimension"));
            if (definition == null || dimension == null || viewerDimension == null || !t.m_128403_("ViewerToken")) return null;
            // A missing or malformed Id or Owner makes UUID.fromString throw
            // IllegalArgumentException, which the catch turns into null.
            ViewerProject p = new ViewerProject(UUID.fromString(t.m_128461_("Id")), UUID.fromString(t.m_128461_("Owner")), definition, t.m_128469_("Parameters"));
            p.dimension = dimension; p.viewerDimension = viewerDimension; p.origin = BlockPos.m_122022_(t.m_128454_("Origin")); p.viewer = BlockPos.m_122022_(t.m_128454_("Viewer")); p.viewerToken = t.m_128342_("ViewerToken"); p.rotation = Math.max(0, Math.min(3, t.m_128451_("Rotation"))); p.planned = t.m_128471_("Planned");
            // LayerMode and Filter are clamped to 0–2 and Layer only from below, so a stored
            // Filter of 7 loads as 2.
            p.layerMode = Math.max(0, Math.min(2, t.m_128451_("LayerMode"))); p.layer = Math.max(0, t.m_128451_("Layer")); p.filter = Math.max(0, Math.min(2, t.m_128451_("Filter"))); p.hideCorrect = t.m_128471_("HideCorrect"); p.autoAdvance = t.m_128471_("AutoAdvance"); p.minimized = t.m_128471_("Minimized"); p.hidden = t.m_128471_("Hidden"); p.paused = t.m_128471_("Paused");
            // Reads at most MAX_OVERRIDES entries in file order; a later duplicate index
            // overwrites the earlier one. Block states are resolved against the block registry.
            ListTag list = t.m_128437_("Overrides", 10); for (int i = 0; i < Math.min(list.size(), ViewerConfig.MAX_OVERRIDES.get()); i++) { CompoundTag e = list.m_128728_(i); long index = e.m_128454_("Index"); if (index >= 0) p.overrides.put(index, NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), e.m_128469_("State"))); }
            return p;
        } catch (IllegalArgumentException ex) { return null; }
    }
}
