/*
 * Holds one extraction profile's user settings and the runtime counters that a scheduler updates
 * through its setters and record methods. The settings cover allocation mode and amount, priority
 * weight, a target-stock pause with hysteresis, and which resources the profile may produce.
 * Resource selection has two states: while allowAllUnlocked is true the selected set is not
 * consulted, and the first single-resource edit expands a core tier's unlocked list into an
 * explicit set. Setters clamp input to fixed ranges, and save and load round-trip settings and
 * runtime counters through one CompoundTag using matching keys.
 */
package net.soltatra.chaosmod.extractor;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ExtractionProfile {
    /**
     * The mode decides the clamp range of allocationValue: 0-100 for a percentage, 0-100000 for a
     * fixed amount.
     */
    public enum AllocationMode {
        PERCENTAGE("Percentage"), FIXED("Fixed");
        private final String label;
        AllocationMode(String label) { this.label = label; }
        public String label() { return label; }
        /**
         * floorMod wraps any int into range, so a stored ordinal outside the enum never throws: -1
         * gives FIXED and 2 gives PERCENTAGE.
         */
        public static AllocationMode fromOrdinal(int ord) {
            AllocationMode[] values = values();
            return values[Math.floorMod(ord, values.length)];
        }
    }

    public enum Priority {
        /**
         * Weights double at each step (1, 2, 4, 8); save stores the constant's ordinal, so
         * reordering constants changes what existing data loads as.
         */
        LOW("Low", 1d), NORMAL("Normal", 2d), HIGH("High", 4d), CRITICAL("Critical", 8d);
        private final String label;
        private final double weight;
        Priority(String label, double weight) { this.label = label; this.weight = weight; }
        public String label() { return label; }
        public double weight() { return weight; }
        /**
         * Same wrap as AllocationMode: ordinal 5 gives floorMod(5, 4) = 1, which is NORMAL.
         */
        public static Priority fromOrdinal(int ord) {
            Priority[] values = values();
            return values[Math.floorMod(ord, values.length)];
        }
    }

    private int id;
    private String name;
    private boolean enabled = true;
    private AllocationMode allocationMode = AllocationMode.PERCENTAGE;
    private int allocationValue = 100; // percent 0-100 or fixed 0-100000
    private Priority priority = Priority.NORMAL;
    private int targetStock = 0; // 0 disables target-stock pause
    private int hysteresisPercent = 90; // resume threshold is target * percent / 100
    private boolean redistributeIdle = true;
    /**
     * When true, allowsResource accepts any id and selectedItems is not consulted.
     */
    private boolean allowAllUnlocked = true;
    /**
     * Insertion-ordered, so save writes the ids in the order they were added.
     */
    private final Set<ResourceLocation> selectedItems = new LinkedHashSet<>();

    // Runtime scheduler state.
    private double scheduledWork = 0d;
    private long totalWorkReceived = 0L;
    private long totalItemsProduced = 0L;
    /**
     * Items counted since the last rollRateWindow call; that call resets it, and save does not
     * write it.
     */
    private long windowItemsProduced = 0L;
    private long itemsPerMinute = 0L;
    private int activeChambers = 0;
    private double effectiveSharePercent = 0d;
    // Scheduler debug state; not saved.
    private double targetWeight = 0d;
    /**
     * Starts at Double.MAX_VALUE and is not written by save, so every loaded profile starts from
     * this value again.
     */
    private double nominalWorkCapPerTick = Double.MAX_VALUE;
    // Target-stock hysteresis latch (persisted).
    private boolean targetReachedLatch = false;
    private int currentStock = 0;
    private int inFlightStock = 0;
    /**
     * Free-form status string; setStatus maps null back to this default.
     */
    private String status = "ACTIVE";

    public ExtractionProfile(int id, String name) {
        this.id = id;
        // A null or blank name becomes "Profile #" plus the id, e.g. id 3 gives "Profile #3";
        // unlike setName, the trimmed name is not cut to 28 characters.
        this.name = name == null || name.isBlank() ? "Profile #" + id : name.trim();
    }

    public int id() { return id; }
    public void setId(int id) { this.id = id; }
    public String name() { return name; }
    /**
     * Null or blank input keeps the old name; otherwise the name is trimmed and only its first 28
     * characters are kept.
     */
    public void setName(String name) { if (name != null && !name.isBlank()) this.name = name.trim().substring(0, Math.min(28, name.trim().length())); }
    public boolean enabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public AllocationMode allocationMode() { return allocationMode; }
    public void setAllocationMode(AllocationMode allocationMode) {
        this.allocationMode = allocationMode != null ? allocationMode : AllocationMode.PERCENTAGE;
        // Re-clamps the existing value into the new mode's range, e.g. switching FIXED 5000 to
        // PERCENTAGE leaves 100, and switching back does not restore 5000.
        if (this.allocationMode == AllocationMode.PERCENTAGE) allocationValue = Math.max(0, Math.min(100, allocationValue));
        else allocationValue = Math.max(0, Math.min(100000, allocationValue));
    }
    public int allocationValue() { return allocationValue; }
    /**
     * The range follows the current mode, so set the mode first: with PERCENTAGE active, 5000 is
     * stored as 100.
     */
    public void setAllocationValue(int allocationValue) {
        if (allocationMode == AllocationMode.PERCENTAGE) this.allocationValue = Math.max(0, Math.min(100, allocationValue));
        else this.allocationValue = Math.max(0, Math.min(100000, allocationValue));
    }
    public Priority priority() { return priority; }
    public void setPriority(Priority priority) { this.priority = priority != null ? priority : Priority.NORMAL; }
    public int targetStock() { return targetStock; }
    public void setTargetStock(int targetStock) {
        this.targetStock = Math.max(0, targetStock);
        // A zero target turns the pause off, so the latch is cleared too and cannot keep a stale
        // paused state.
        if (this.targetStock == 0) targetReachedLatch = false;
    }
    public int hysteresisPercent() { return hysteresisPercent; }
    /**
     * Clamped to 0-99.
     */
    public void setHysteresisPercent(int hysteresisPercent) { this.hysteresisPercent = Math.max(0, Math.min(99, hysteresisPercent)); }
    // Resume threshold for the target-stock latch: floor(targetStock x hysteresisPercent / 100),
    // kept below targetStock; falls back to targetStock - 1 when hysteresis is 0.
    public int resumeThreshold() {
        // No target means no threshold.
        if (targetStock <= 0) return 0;
        // Examples: target 100 at 90% gives 90; target 10 at 5% gives floor(0.5) = 0; a target of
        // 1 skips this branch and returns 0 below.
        if (hysteresisPercent > 0 && targetStock > 1) {
            int computed = (int) Math.floor(targetStock * (hysteresisPercent / 100.0D));
            // The min against targetStock - 1 keeps the threshold strictly below the target.
            return Math.max(0, Math.min(targetStock - 1, computed));
        }
        return Math.max(0, targetStock - 1);
    }
    public boolean redistributeIdle() { return redistributeIdle; }
    public void setRedistributeIdle(boolean redistributeIdle) { this.redistributeIdle = redistributeIdle; }
    public boolean allowAllUnlocked() { return allowAllUnlocked; }
    public void setAllowAllUnlocked(boolean allowAllUnlocked) { this.allowAllUnlocked = allowAllUnlocked; }
    /**
     * Returns the live set, so callers that add or remove ids change this profile directly.
     */
    public Set<ResourceLocation> selectedItems() { return selectedItems; }

    public boolean allowsResource(ResourceLocation itemId) { return allowAllUnlocked || selectedItems.contains(itemId); }
    /**
     * Looks up the item's id through the built-in registry and applies the same rule as the id
     * overload.
     */
    public boolean allowsResource(ItemLike item) { return allowsResource(BuiltInRegistries.f_257033_.m_7981_(item.m_5456_())); }

    /**
     * Switches to explicit selection holding exactly the given items and drops any earlier
     * selection.
     */
    public void setOnlyResources(ItemLike... items) {
        allowAllUnlocked = false;
        selectedItems.clear();
        for (ItemLike item : items) selectedItems.add(BuiltInRegistries.f_257033_.m_7981_(item.m_5456_()));
    }

    /**
     * Duplicate ids collapse because the target is a set.
     */
    public void setOnlyResourceIds(Collection<ResourceLocation> ids) {
        allowAllUnlocked = false;
        selectedItems.clear();
        selectedItems.addAll(ids);
    }

    public void setResourceAllowed(ItemLike item, boolean allowed) {
        // Passes a fixed core tier of 6 for the expansion in the overload below.
        setResourceAllowed(BuiltInRegistries.f_257033_.m_7981_(item.m_5456_()), allowed, 6);
    }

    public void setResourceAllowed(ResourceLocation id, boolean allowed, int coreTier) {
        // Expands "all unlocked" into an explicit set first, so turning one resource off keeps the
        // rest of that tier's unlocked list selected.
        if (allowAllUnlocked) {
            allowAllUnlocked = false;
            selectedItems.clear();
            for (ExtractorRecipes.ResourceEntry entry : ExtractorRecipes.unlockedResources(coreTier)) selectedItems.add(entry.id());
        }
        if (allowed) selectedItems.add(id);
        else selectedItems.remove(id);
    }

    public void enableAllResources() {
        allowAllUnlocked = true;
        selectedItems.clear();
    }

    /**
     * Explicit selection with an empty set, so allowsResource rejects every id.
     */
    public void disableAllResources() {
        allowAllUnlocked = false;
        selectedItems.clear();
    }

    public void invertResources(int coreTier) {
        List<ExtractorRecipes.ResourceEntry> unlocked = ExtractorRecipes.unlockedResources(coreTier);
        // In all-mode the inverse of everything is nothing, so the profile becomes an empty
        // explicit selection.
        if (allowAllUnlocked) {
            disableAllResources();
            return;
        }
        // Takes the complement within the tier's unlocked list: unlocked {a, b, c} with selected
        // {a, d} yields {b, c}, and ids outside the list, such as d, are dropped.
        Set<ResourceLocation> inverted = new LinkedHashSet<>();
        for (ExtractorRecipes.ResourceEntry entry : unlocked) {
            if (!selectedItems.contains(entry.id())) inverted.add(entry.id());
        }
        selectedItems.clear();
        selectedItems.addAll(inverted);
    }

    public double scheduledWork() { return scheduledWork; }
    public void setScheduledWork(double scheduledWork) { this.scheduledWork = Math.max(0d, scheduledWork); }
    public void addScheduledWork(double delta) { this.scheduledWork = Math.max(0d, this.scheduledWork + delta); }
    /**
     * Non-positive amounts are ignored; positive work adds to both the lifetime total and the
     * pending scheduledWork.
     */
    public void recordWork(int work) { if (work > 0) { totalWorkReceived += work; scheduledWork += work; } }
    public void recordProduced(int count) { if (count > 0) { totalItemsProduced += count; windowItemsProduced += count; } }
    /**
     * Scales the window count to a per-minute figure at 1200 ticks, e.g. 50 items over 600 ticks
     * gives 100; non-positive elapsed leaves both the rate and the window untouched.
     */
    public void rollRateWindow(int ticksElapsed) {
        if (ticksElapsed <= 0) return;
        itemsPerMinute = Math.round(windowItemsProduced * (1200.0D / ticksElapsed));
        windowItemsProduced = 0L;
    }
    public long totalWorkReceived() { return totalWorkReceived; }
    public long totalItemsProduced() { return totalItemsProduced; }
    public long itemsPerMinute() { return itemsPerMinute; }
    public int activeChambers() { return activeChambers; }
    public void setActiveChambers(int activeChambers) { this.activeChambers = Math.max(0, activeChambers); }
    public double effectiveSharePercent() { return effectiveSharePercent; }
    public void setEffectiveSharePercent(double effectiveSharePercent) { this.effectiveSharePercent = Math.max(0d, Math.min(100d, effectiveSharePercent)); }
    public double targetWeight() { return targetWeight; }
    public void setTargetWeight(double targetWeight) { this.targetWeight = Math.max(0d, targetWeight); }
    public double nominalWorkCapPerTick() { return nominalWorkCapPerTick; }
    public void setNominalWorkCapPerTick(double nominalWorkCapPerTick) { this.nominalWorkCapPerTick = Math.max(0d, nominalWorkCapPerTick); }
    public boolean isTargetReachedLatch() { return targetReachedLatch; }
    public void setTargetReachedLatch(boolean targetReachedLatch) { this.targetReachedLatch = targetReachedLatch; }
    public int currentStock() { return currentStock; }
    public void setCurrentStock(int currentStock) { this.currentStock = Math.max(0, currentStock); }
    public int inFlightStock() { return inFlightStock; }
    public void setInFlightStock(int inFlightStock) { this.inFlightStock = Math.max(0, inFlightStock); }
    public String status() { return status; }
    public void setStatus(String status) { this.status = status != null ? status : "ACTIVE"; }

    /**
     * Clears only the work and production counters; chambers, share, latch, stock and status keep
     * their values.
     */
    public void resetStatisticsForTest() {
        scheduledWork = 0d;
        totalWorkReceived = 0L;
        totalItemsProduced = 0L;
        windowItemsProduced = 0L;
        itemsPerMinute = 0L;
    }

    /**
     * Copies settings and selection but no runtime counters, latch or status, so the copy starts
     * with defaults; " Copy" is appended without the 28-character cut.
     */
    public ExtractionProfile duplicate(int newId) {
        ExtractionProfile copy = new ExtractionProfile(newId, name + " Copy");
        copy.enabled = enabled;
        copy.allocationMode = allocationMode;
        copy.allocationValue = allocationValue;
        copy.priority = priority;
        copy.targetStock = targetStock;
        copy.hysteresisPercent = hysteresisPercent;
        copy.redistributeIdle = redistributeIdle;
        copy.allowAllUnlocked = allowAllUnlocked;
        copy.selectedItems.addAll(selectedItems);
        return copy;
    }

    /**
     * Writes settings and runtime state under fixed keys, storing enums by ordinal;
     * windowItemsProduced, targetWeight and nominalWorkCapPerTick are not written.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Id", id);
        tag.m_128359_("Name", name);
        tag.m_128379_("Enabled", enabled);
        tag.m_128405_("Mode", allocationMode.ordinal());
        tag.m_128405_("Allocation", allocationValue);
        tag.m_128405_("Priority", priority.ordinal());
        tag.m_128405_("TargetStock", targetStock);
        tag.m_128405_("Hysteresis", hysteresisPercent);
        tag.m_128379_("RedistributeIdle", redistributeIdle);
        tag.m_128379_("AllowAll", allowAllUnlocked);
        ListTag itemsTag = new ListTag();
        // Each id is stored in its string form, in set order.
        for (ResourceLocation loc : selectedItems) itemsTag.add(StringTag.m_129297_(loc.toString()));
        tag.m_128365_("SelectedItems", itemsTag);
        tag.m_128347_("ScheduledWork", scheduledWork);
        tag.m_128356_("TotalWork", totalWorkReceived);
        tag.m_128356_("TotalProduced", totalItemsProduced);
        tag.m_128356_("ItemsPerMinute", itemsPerMinute);
        tag.m_128379_("TargetLatch", targetReachedLatch);
        tag.m_128405_("ActiveChambers", activeChambers);
        tag.m_128347_("EffectiveShare", effectiveSharePercent);
        tag.m_128405_("CurrentStock", currentStock);
        tag.m_128405_("InFlightStock", inFlightStock);
        tag.m_128359_("Status", status);
        return tag;
    }

    public static ExtractionProfile load(CompoundTag tag) {
        // The id is forced to at least 1.
        int id = Math.max(1, tag.m_128451_("Id"));
        String name = tag.m_128461_("Name");
        // The name passes through the constructor, so a blank stored name becomes "Profile #" plus
        // the id.
        ExtractionProfile p = new ExtractionProfile(id, name);
        p.enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        p.allocationMode = AllocationMode.fromOrdinal(tag.m_128451_("Mode"));
        // The mode is assigned on the line above first, so setAllocationValue clamps the stored
        // amount to that mode's range.
        p.setAllocationValue(tag.m_128441_("Allocation") ? tag.m_128451_("Allocation") : 100);
        p.priority = tag.m_128441_("Priority") ? Priority.fromOrdinal(tag.m_128451_("Priority")) : Priority.NORMAL;
        p.targetStock = Math.max(0, tag.m_128451_("TargetStock"));
        // Uses the same 0-99 clamp as setHysteresisPercent; the other branch gives 90, the field
        // default.
        p.hysteresisPercent = tag.m_128441_("Hysteresis") ? Math.max(0, Math.min(99, tag.m_128451_("Hysteresis"))) : 90;
        p.redistributeIdle = !tag.m_128441_("RedistributeIdle") || tag.m_128471_("RedistributeIdle");
        p.allowAllUnlocked = !tag.m_128441_("AllowAll") || tag.m_128471_("AllowAll");
        // Cleared before reading so the stored list alone defines the selection.
        p.selectedItems.clear();
        // 8 is the string tag type
        ListTag list = tag.m_128437_("SelectedItems", 8);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation rl = ResourceLocation.m_135820_(list.m_128778_(i));
            // Entries that parse to null are skipped.
            if (rl != null) p.selectedItems.add(rl);
        }
        // Runtime scheduler bookkeeping is persisted as well.
        p.scheduledWork = Math.max(0d, tag.m_128459_("ScheduledWork"));
        p.totalWorkReceived = Math.max(0L, tag.m_128454_("TotalWork"));
        p.totalItemsProduced = Math.max(0L, tag.m_128454_("TotalProduced"));
        p.itemsPerMinute = Math.max(0L, tag.m_128454_("ItemsPerMinute"));
        p.targetReachedLatch = tag.m_128471_("TargetLatch");
        // These runtime fields are assigned directly, without the setters' clamps or the null
        // fallback of setStatus.
        p.activeChambers = tag.m_128451_("ActiveChambers");
        p.effectiveSharePercent = tag.m_128459_("EffectiveShare");
        p.currentStock = tag.m_128451_("CurrentStock");
        p.inFlightStock = tag.m_128451_("InFlightStock");
        p.status = tag.m_128461_("Status");
        return p;
    }
}
