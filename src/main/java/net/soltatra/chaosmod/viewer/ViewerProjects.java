/*
 * Persists every viewer project on the server as one saved-data file, together with each owner's
 * single active project. Projects are keyed by id in insertion order, and every lookup by owner
 * checks ownership, so another player's id returns null. Mutators mark the data dirty so it is
 * saved, and load rebuilds both maps while enforcing the per-owner project limit and dropping
 * active entries whose project is gone.
 */
package net.soltatra.chaosmod.viewer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ViewerProjects extends SavedData {
    private static final String FILE = "chaosmod_multiblock_viewer_projects";
    /**
     * active maps each owner to one project id, so activating a project replaces that owner's
     * previous one.
     */
    private final LinkedHashMap<UUID, ViewerProject> projects = new LinkedHashMap<>(); private final HashMap<UUID, UUID> active = new HashMap<>();
    /**
     * Always goes through the server's m_129783_ level instead of the given one, so every
     * dimension shares one store.
     */
    public static ViewerProjects get(ServerLevel level) { return level.m_7654_().m_129783_().m_8895_().m_164861_(ViewerProjects::load, ViewerProjects::new, FILE); }
    public ViewerProject get(UUID owner, UUID id) { ViewerProject p = projects.get(id); return p == null || !p.owner.equals(owner) ? null : p; }
    public ViewerProject active(UUID owner) { UUID id = active.get(owner); return id == null ? null : get(owner, id); }
    public List<ViewerProject> list(UUID owner) { return projects.values().stream().filter(p -> p.owner.equals(owner)).toList(); }
    /**
     * A project counts for a viewer only if its position, token and dimension all match, so a
     * viewer at the same spot but with a different token does not match.
     */
    public List<ViewerProject> activeFor(ViewerEntity viewer) { return active.values().stream().map(projects::get).filter(p -> p != null && p.viewer.equals(viewer.m_58899_()) && p.viewerToken.equals(viewer.token()) && p.viewerDimension.equals(viewer.m_58904_().m_46472_().m_135782_())).toList(); }
    /**
     * Rejects the project once the owner has MAX_PROJECTS; otherwise the new project becomes
     * active at once, and activate marks the data dirty.
     */
    public boolean add(ViewerProject project) { if (list(project.owner).size() >= ViewerConfig.MAX_PROJECTS.get()) return false; projects.put(project.id, project); activate(project); return true; }
    public void activate(ViewerProject project) { active.put(project.owner, project.id); project.paused = false; m_77762_(); }
    public void stop(UUID owner) { active.remove(owner); m_77762_(); }
    /**
     * Ownership is checked first, and the active entry is cleared only if it pointed at this
     * project.
     */
    public boolean remove(UUID owner, UUID id) { if (get(owner, id) == null) return false; projects.remove(id); if (id.equals(active.get(owner))) active.remove(owner); m_77762_(); return true; }
    @Override public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag(); projects.values().forEach(project -> list.add(project.save())); tag.m_128365_("Projects", list);
        // Active is written as Owner/Project pairs so that load can check them against the loaded
        // projects.
        ListTag activeList = new ListTag(); active.forEach((owner, id) -> { CompoundTag e = new CompoundTag(); e.m_128362_("Owner", owner); e.m_128362_("Project", id); activeList.add(e); }); tag.m_128365_("Active", activeList);
        return tag;
    }
    public static ViewerProjects load(CompoundTag tag) {
        ViewerProjects data = new ViewerProjects();
        // Unreadable projects are skipped, and projects beyond an owner's limit are dropped in
        // file order.
        for (Tag t : tag.m_128437_("Projects", 10)) { ViewerProject p = ViewerProject.load((CompoundTag) t); if (p != null && data.list(p.owner).size() < ViewerConfig.MAX_PROJECTS.get()) data.projects.put(p.id, p); }
        // An active entry survives only if it names a loaded project that belongs to that same
        // owner.
        for (Tag t : tag.m_128437_("Active", 10)) { CompoundTag e = (CompoundTag) t; if (e.m_128403_("Owner") && e.m_128403_("Project") && data.get(e.m_128342_("Owner"), e.m_128342_("Project")) != null) data.active.put(e.m_128342_("Owner"), e.m_128342_("Project")); }
        return data;
    }
}
