/*
 * Runs a multiblock extraction controller. Each server tick it checks, and if needed rebuilds step
 * by step, an ExtractorStructure. It keeps stability and stabilizers topped up, then walks the
 * connected chambers round-robin from scheduleCursor. Each visited chamber receives a job picked
 * by ExtractorScheduler from the profiles, spends energy on it, advances its progress, and has its
 * finished output committed into the IndustrialInventory. A static per-level registry, LOADED,
 * lets block, upgrade and chunk events mark nearby controllers dirty or find the controller that
 * owns a position. Profiles, the global disable set, per-chamber speed overrides and jobs are
 * saved to NBT. snapshot builds a separate "View" tag, which the load path stores as-is instead of
 * restoring state.
 */
package net.soltatra.chaosmod.extractor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.entity.MachineFailure;
import net.soltatra.chaosmod.block.entity.MachineUpgrades;
import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.industrial.IndustrialActivity;
import net.soltatra.chaosmod.industrial.IndustrialEnergyStorage;
import net.soltatra.chaosmod.industrial.IndustrialInventory;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineStability;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

/** Industrial extraction controller with per-profile policies and round-robin chamber scheduling. */
public class IndustrialExtractorEntity extends BlockEntity implements MenuProvider, IEnergyBE, MachineStability {
    /**
     * Holds the server-side controllers of each level. Both the level keys and the per-level sets
     * are weak, so entries disappear once nothing else holds them. onLoad fills it only when
     * f_46443_ is false, and m_7651_ removes the entity again.
     */
    private static final Map<Level, Set<IndustrialExtractorEntity>> LOADED = new WeakHashMap<>();
    /**
     * Slot layout: slots 0–17 hold output, slots 19–21 are the three single-item module slots, and
     * SLOTS is the handler size.
     */
    public static final int OUTPUT_FIRST = 0, OUTPUT_SLOTS = 18, FLUX = 18, MODULE_FIRST = 19, SLOTS = 22;

    public final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            IndustrialExtractorEntity.this.m_6596_();
        }

        @Override
        public int getSlotLimit(int slot) {
            return slot >= MODULE_FIRST ? 1 : 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only module slots accept items through this check, and only when
            // MachineUpgrades.accepts allows them at the current tier. Output slots and slot 18
            // reject every item here.
            return slot >= MODULE_FIRST
                    && MachineUpgrades.accepts(this, MODULE_FIRST, slot, stack, tier());
        }
    };
    public final ExtractorStabilizers stabilizers = new ExtractorStabilizers(this);
    public final BigEnergyStorage energy = new IndustrialEnergyStorage(this, this::energyCapacity, this::energyInputLimit);
    /**
     * Sized with OUTPUT_SLOTS. The same instance is drained by process, refilled from stabilizers
     * and regenerated each tick.
     */
    public final RefinerStability stability = new RefinerStability(OUTPUT_SLOTS);
    /**
     * Null until the first runTick or validateNow call. It is replaced with a fresh
     * ExtractorStructure whenever dirty is set.
     */
    public ExtractorStructure structure;
    /**
     * Holds the last "View" compound received through m_142466_. It is never filled from
     * server-side state.
     */
    public CompoundTag view = new CompoundTag();
    /**
     * While dirty is true, owner ignores this controller and inventoryCapacity drops to the base
     * slots. The next runTick then starts a fresh structure scan.
     */
    public boolean dirty = true, enabled = true;
    /**
     * lastTier keeps the last valid structure tier, so tier() still answers while the structure is
     * invalid; it defaults to 2. scheduleCursor is the index into connectedChambers where the next
     * walk starts. nextProfileId stays above every profile id handed out.
     */
    private int lastTier = 2, scheduleCursor = 0, nextProfileId = 1;
    /**
     * The window counters accumulate until at least 20 ticks have passed. They are then copied
     * into the matching rate fields and reset, so each rate is a total over the window rather than
     * a per-tick value.
     */
    private long energyUsedThisTick = 0L, producedWindow = 0L, outgoingWindow = 0L,
            workWindow = 0L, windowStartTick = 0L, productionRate = 0L,
            outputRate = 0L, workRate = 0L;
    /**
     * These counters are reset at the start of every runTick and then filled per visited chamber.
     */
    private int workingChambers = 0, idleChambers = 0, blockedChambers = 0;

    private final List<ExtractionProfile> profiles = new ArrayList<>();
    private final Set<ResourceLocation> globalDisabled = new LinkedHashSet<>();
    /**
     * Holds only overrides that differ from 1.0 after clamping; setChamberSpeedMultiplier removes
     * any entry equal to 1.0.
     */
    private final Map<BlockPos, Double> chamberSpeedMultipliers = new LinkedHashMap<>();

    /**
     * Maps a chamber position to its current job. Insertion order is kept, so saves and orphan
     * sweeps run in the order jobs were created.
     */
    private final Map<BlockPos, Job> jobs = new LinkedHashMap<>();
    /**
     * Per-chamber state for this tick, such as "energy", "output" or "processing". tick scans
     * these values to pick a shared wait reason.
     */
    private final Map<BlockPos, String> statuses = new HashMap<>();
    /**
     * Activity samples keyed by profile id. tick prunes entries whose profile has been removed.
     */
    private final Map<Integer, IndustrialActivity> activity = new HashMap<>();
    /**
     * Counts the chambers each profile actually worked this tick. tick clears it before every
     * runTick.
     */
    private final Map<Integer, Integer> workedByProfile = new HashMap<>();

    /**
     * Output storage over slots 0–17, with extra room sized by inventoryCapacity. Every change
     * calls m_6596_.
     */
    public final IndustrialInventory outputs =
            new IndustrialInventory(items, OUTPUT_FIRST, this::inventoryCapacity, this::m_6596_);

    /**
     * The constructor always leaves at least one profile, so a freshly placed controller can
     * extract without any setup.
     */
    public IndustrialExtractorEntity(BlockPos p, BlockState s) { super(ExtractorContent.TERMINAL_ENTITY.get(), p, s); ensureDefaultProfile(); }

    /**
     * Adds a catch-all profile at 100 percent with normal priority, but only when the list is
     * empty. clearProfiles does not call this again.
     */
    private void ensureDefaultProfile() {
        if (profiles.isEmpty()) {
            ExtractionProfile def = new ExtractionProfile(nextProfileId++, "Default Extraction");
            def.setAllocationMode(ExtractionProfile.AllocationMode.PERCENTAGE);
            def.setAllocationValue(100);
            def.setPriority(ExtractionProfile.Priority.NORMAL);
            profiles.add(def);
        }
    }

    /**
     * Falls back to lastTier while the structure is missing or invalid, so tier-scaled limits and
     * recipe unlocks do not reset during a rescan.
     */
    public int tier() { return structure != null && structure.valid() ? structure.tier : lastTier; }
    public int activeStabilizers() {
        // Each connected REGULATION part gives two stabilizer slots; for example, 3 parts give 6.
        // multiplyExact throws instead of wrapping on overflow.
        return structure != null && structure.valid()
                ? Math.multiplyExact(structure.connectedCount(ExtractorPart.REGULATION), 2) : 0;
    }
    /**
     * The stabilizer storage never shrinks below two slots, even when no regulation parts are
     * connected.
     */
    private void growStabilizers() { stabilizers.grow(Math.max(2, activeStabilizers())); }
    /**
     * Added into outgoingWindow, which becomes outputRate at the next window roll.
     */
    public void transferredOut(int count) { outgoingWindow += count; }

    /**
     * Returns the live list, so callers that add to or remove from it change the controller
     * directly.
     */
    public List<ExtractionProfile> profiles() { return profiles; }
    /**
     * Linear search by id. Returns null when no profile has that id.
     */
    public ExtractionProfile getProfile(int id) { for (ExtractionProfile p : profiles) if (p.id() == id) return p; return null; }

    public ExtractionProfile createProfile(String name) {
        int id = nextProfileId++;
        ExtractionProfile p = new ExtractionProfile(id, name);
        profiles.add(p); m_6596_();
        return p;
    }

    /**
     * A profile with an id of zero or less, or one already in use, gets a fresh id. Otherwise its
     * id is kept and nextProfileId is raised past it. Example: with nextProfileId at 3, adding id
     * 7 moves the counter to 8, and adding another id 7 renumbers it to 8, leaving the counter at
     * 9.
     */
    public void addProfile(ExtractionProfile profile) {
        if (profile == null) return;
        if (profile.id() <= 0 || getProfile(profile.id()) != null)
            profile.setId(nextProfileId++);
        else nextProfileId = Math.max(nextProfileId, profile.id() + 1);
        profiles.add(profile);
        m_6596_();
    }

    public ExtractionProfile duplicateProfile(int id) {
        ExtractionProfile existing = getProfile(id);
        if (existing == null) return null;
        // The copy always receives a new id, so it never collides with the original.
        ExtractionProfile copy = existing.duplicate(nextProfileId++);
        profiles.add(copy); m_6596_();
        return copy;
    }

    public boolean removeProfile(int id) {
        boolean removed = profiles.removeIf(p -> p.id() == id);
        if (removed)
            m_6596_();
        return removed;
    }

    public void clearProfiles() { profiles.clear(); m_6596_(); }

    public Set<ResourceLocation> globalDisabled() { return globalDisabled; }

    public boolean isGloballyAllowed(net.minecraft.world.level.ItemLike item) {
        // Resolves the item's registry key and delegates to the ResourceLocation overload.
        return isGloballyAllowed(BuiltInRegistries.f_257033_.m_7981_(item.m_5456_()));
    }

    public boolean isGloballyAllowed(ResourceLocation id) {
        // A resource is allowed only when it is unlocked at the current tier and not in
        // globalDisabled. A disabled entry therefore survives tier changes.
        return ExtractorRecipes.isUnlocked(tier(), id) && !globalDisabled.contains(id);
    }

    public void setGloballyAllowed(net.minecraft.world.level.ItemLike item, boolean allowed) {
        setGloballyAllowed(BuiltInRegistries.f_257033_.m_7981_(item.m_5456_()), allowed);
    }

    /**
     * Adding or removing from the set is idempotent, so repeated calls with the same flag change
     * nothing except calling m_6596_ again.
     */
    public void setGloballyAllowed(ResourceLocation id, boolean allowed) {
        if (allowed) globalDisabled.remove(id);
        else globalDisabled.add(id);
        m_6596_();
    }

    public void enableAllGlobal() { globalDisabled.clear(); m_6596_(); }
    
    public void disableAllGlobal() { 
        // Adds every known resource, including ones still locked at the current tier.
        for (var e : ExtractorRecipes.allResources()) {
            globalDisabled.add(e.id());
        }
        m_6596_(); 
    }

    public void invertGlobal() {
        // Flips only the resources unlocked at the current tier. Locked resources keep whatever
        // disabled state they already had.
        for (var e : ExtractorRecipes.unlockedResources(tier())) {
            if (globalDisabled.contains(e.id())) globalDisabled.remove(e.id());
            else globalDisabled.add(e.id());
        }
        m_6596_();
    }

    public void setChamberSpeedMultiplier(BlockPos pos, double multiplier) {
        // Clamps to 0.25–64; for example, 100 becomes 64 and 0.1 becomes 0.25. A result within
        // 0.0001 of 1.0 removes the override instead of storing it. Entries are keyed by
        // pos.m_7949_().
        double clamped = Math.max(0.25, Math.min(64.0, multiplier));
        if (Math.abs(clamped - 1.0) < 0.0001) {
            chamberSpeedMultipliers.remove(pos.m_7949_());
        } else {
            chamberSpeedMultipliers.put(pos.m_7949_(), clamped);
        }
        m_6596_();
    }

    /**
     * Prefers the block state cached in the structure, then the live block in the level, and
     * finally tier 2 when there is no level.
     */
    public int chamberTierAt(BlockPos pos) {
        if (structure != null && structure.states.containsKey(pos))
            return ExtractorBlock.tierOf(structure.states.get(pos));
        if (f_58857_ != null) return ExtractorBlock.tierOf(f_58857_.m_8055_(pos));
        return 2;
    }

    public double getChamberSpeedMultiplier(BlockPos pos) {
        // Multiplies the tier-based chamber factor by the per-chamber override, which defaults to
        // 1.0. For example, a factor of 2 with an override of 1.5 gives 3.
        return ExtractorPart.chamberSpeedMultiplier(chamberTierAt(pos))
                * chamberSpeedMultipliers.getOrDefault(pos, 1.0);
    }

    public int chamberWorkPerTick(BlockPos pos) {
        int baseWork = MachineUpgrades.work(items, MODULE_FIRST, tier());
        // Scales the module-derived base work by the chamber multiplier, rounds it, and floors the
        // result at 10. Example: base 40 × 0.25 gives 10, and base 20 × 0.25 gives 5, which is
        // raised to 10.
        return Math.max(10, (int) Math.round(baseWork * getChamberSpeedMultiplier(pos)));
    }

    /**
     * Returns the live job map rather than a copy.
     */
    public Map<BlockPos, Job> activeJobs() { return jobs; }
    public int workingChambers() { return workingChambers; }
    public int blockedChambers() { return blockedChambers; }
    public int idleChambers() { return idleChambers; }
    public long energyUsedThisTick() { return energyUsedThisTick; }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registers only when f_46443_ is false. Setting dirty afterwards forces a fresh scan on
        // the first tick.
        if (f_58857_ != null && !f_58857_.f_46443_)
            LOADED.computeIfAbsent(f_58857_, k -> Collections.newSetFromMap(new WeakHashMap<>())).add(this);
        dirty = true;
    }

    @Override
    public void m_7651_() {
        // Unregisters from LOADED so the static helpers stop touching this controller.
        if (f_58857_ != null && LOADED.containsKey(f_58857_)) LOADED.get(f_58857_).remove(this);
        super.m_7651_();
    }

    public static void invalidateNear(Level level, BlockPos pos) {
        if (level == null || level.f_46443_) return;
        for (IndustrialExtractorEntity be : LOADED.getOrDefault(level, Set.of())) {
            // Without a structure, any change within an m_123333_ distance of 16 from the
            // controller counts as near. With a structure, a change counts when the position is
            // inside it or touches it through any of the six faces. For example, a block placed
            // right next to an outer wall marks the controller dirty.
            boolean near = be.structure == null
                    ? be.f_58858_.m_123333_(pos) <= 16
                    : be.structure.contains(pos)
                    || Arrays.stream(Direction.values()).anyMatch(d -> be.structure.contains(pos.m_121945_(d)));
            if (near) be.dirty = true;
        }
    }

    public static void onCoreUpgraded(Level level, BlockPos corePos, int newTier) {
        if (level == null || level.f_46443_) return;
        for (IndustrialExtractorEntity be : LOADED.getOrDefault(level, Set.of())) {
            // Updates the tier and the cached core state in place without a rescan, so
            // chamberTierAt and tier() reflect the upgrade immediately.
            if (be.structure != null && be.structure.contains(corePos)) {
                be.structure.tier = newTier;
                be.lastTier = newTier;
                net.minecraft.world.level.block.state.BlockState st =
                        level.m_8055_(corePos);
                be.structure.states.put(corePos, st);
                be.m_6596_();
            }
        }
    }

    public static void onChamberUpgraded(Level level, BlockPos chamberPos, int newTier) {
        if (level == null || level.f_46443_)
            return;
        for (IndustrialExtractorEntity be : LOADED.getOrDefault(level, Set.of())) {
            // Refreshes the cached chamber state, so chamberTierAt and the speed and work values
            // derived from it pick up the new chamber tier.
            if (be.structure != null && be.structure.contains(chamberPos)) {
                net.minecraft.world.level.block.state.BlockState st =
                        level.m_8055_(chamberPos);
                be.structure.states.put(chamberPos, st);
                be.m_6596_();
            }
        }
    }
    /**
     * When a chunk unloads, the structure is flagged as unloaded and runTick stops before doing
     * any work. When it loads again, the controller is marked dirty so the whole structure is
     * scanned afresh.
     */
    public static void chunkChanged(Level level, int x, int z, boolean loaded) {
        for (IndustrialExtractorEntity be : LOADED.getOrDefault(level, Set.of()))
            if (be.structure != null && be.structure.containsChunk(x, z)) {
                if (!loaded) be.structure.unloaded = true;
                else be.dirty = true;
            }
    }

    public static IndustrialExtractorEntity owner(Level level, BlockPos pos) {
        if (level == null) return null;
        for (IndustrialExtractorEntity be : LOADED.getOrDefault(level, Set.of()))
            if (!be.m_58901_() && !be.dirty && be.structure != null && be.structure.valid()
                    && be.structure.contains(pos) && be.structure.loaded(level))
                return be;
        return null;
    }

    /**
     * Runs the full validation at once, unlike runTick, which advances a fresh structure in steps.
     * Stabilizer slots grow only when the result is valid.
     */
    public void validateNow() {
        if (f_58857_ == null) return;
        structure = ExtractorStructure.validate(f_58857_, f_58858_);
        dirty = false;
        if (structure.valid()) {
            lastTier = structure.tier;
            growStabilizers();
        }
    }

    public int inventoryCapacity() {
        // 18 base slots plus 9 per connected MATERIAL part, but only when the structure is settled
        // and loaded; for example, 3 parts give 45. The sum is computed in long and capped below
        // Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE - 1L, OUTPUT_SLOTS
                + 9L * (structure != null && !dirty && structure.valid() && !structure.unloaded
                ? structure.connectedCount(ExtractorPart.MATERIAL) : 0));
    }

    private int energyUnits() {
        return structure != null && structure.valid()
                ? structure.connectedCount(ExtractorPart.DISTRIBUTION) : 0;
    }

    public long energyCapacity() {
        // The bonus is 200 × distribution units × the tier-scaled energy per unit, saturating at
        // Long.MAX_VALUE. For example, 2 units at 1000 give 400000. Adding BUFFER is also capped,
        // so the capacity never wraps negative.
        long bonus = multiplySafe(200L,
                multiplySafe(energyUnits(),
                ExtractorRecipes.scaled(ExtractorConfig.ENERGY_PER_UNIT.get(), tier())));
        return ExtractorConfig.BUFFER.get() > Long.MAX_VALUE - bonus
                ? Long.MAX_VALUE : ExtractorConfig.BUFFER.get() + bonus;
    }

    public long energyPortLimit() {
        // The tier-scaled per-port rate times one more than the number of distribution units, so
        // with no units it still equals one port's rate.
        return multiplySafe(ExtractorRecipes.scaled(ExtractorConfig.ENERGY_PER_PORT.get(), tier()),
                1L + energyUnits());
    }

    public long energyInputLimit() {
        // The tier-scaled per-port rate times the sum of distribution units and ENERGY parts. It
        // is zero while the structure is invalid and no units are counted.
        return multiplySafe(ExtractorRecipes.scaled(ExtractorConfig.ENERGY_PER_PORT.get(), tier()),
                (long) energyUnits()
                + (structure != null && structure.valid()
                ? structure.count(ExtractorPart.ENERGY) : 0));
    }

    public void tick() {
        workedByProfile.clear();
        // runTick runs inside try so the finally block samples activity after every tick,
        // including early returns and exceptions.
        try { runTick(); }
        finally {
            if (f_58857_ != null && !f_58857_.f_46443_) {
                activity.keySet().removeIf(id -> getProfile(id) == null);
                // Picks one wait reason for the whole tick, first match wins: paused, then
                // structure problems, then any chamber short on energy, distribution or output
                // space, and otherwise waiting.
                String reason = !enabled ? "paused"
                        : structure == null || !structure.valid() || structure.unloaded ? "structure"
                        : statuses.containsValue("energy") ? "energy"
                        : statuses.containsValue("distribution") ? "distribution"
                        : statuses.containsValue("output") ? "output" : "waiting";
                for (ExtractionProfile p : profiles) {
                    int used = workedByProfile.getOrDefault(p.id(), 0);
                    // FIXED profiles reserve their value capped at the structure capacity.
                    // Percentage profiles round their share. Example: capacity 10 at 25 percent
                    // gives Math.round(2.5) = 3 chambers.
                    int capacity = structure == null ? 0
                            : p.allocationMode() == ExtractionProfile.AllocationMode.FIXED
                            ? Math.min(structure.capacity, p.allocationValue())
                            : (int) Math.round(structure.capacity * p.allocationValue() / 100.0);
                    String wait = !p.enabled() ? "paused"
                            : "TARGET_REACHED".equals(p.status()) ? "target"
                            : "OUTPUT_FULL".equals(p.status()) ? "output" : reason;
                    // Samples max(used, capacity) as the total, so the used count never exceeds
                    // the total recorded for a sample.
                    activity.computeIfAbsent(p.id(), id -> new IndustrialActivity())
                            .sample(f_58857_.m_46467_(), Math.max(used, capacity), used, wait);
                }
            }
        }
    }

    private void runTick() {
        if (!(f_58857_ instanceof ServerLevel server)) return;
        long now = f_58857_.m_46467_();
        energyUsedThisTick = 0L; workingChambers = 0; idleChambers = 0;
        blockedChambers = 0; statuses.clear();
        // Rolls the rate windows once at least 20 ticks have passed. elapsed is the real gap,
        // which can be larger when ticks were skipped, and is floored at 1 before profiles roll
        // their own windows.
        if (now - windowStartTick >= 20L) {
            int elapsed = (int) Math.max(1L, now - windowStartTick);
            productionRate = producedWindow;
            outputRate = outgoingWindow;
            workRate = workWindow;
            producedWindow = 0L;
            outgoingWindow = 0L;
            workWindow = 0L;
            windowStartTick = now;
            for (ExtractionProfile p : profiles) p.rollRateWindow(elapsed);
        }
        // A valid structure in chunks that are not loaded is left untouched, and its jobs wait
        // until the chunks return.
        if (structure != null && structure.valid() && !structure.loaded(f_58857_) && !dirty) return;
        if (structure != null && structure.valid() && !structure.unchanged(f_58857_)) dirty = true;
        // A fresh structure object is built here and then advanced by at most VALIDATION_WORK
        // steps per tick, so a large structure can take several ticks before valid() lets work
        // start.
        if (dirty || structure == null) { structure = new ExtractorStructure(f_58858_); dirty = false; }
        if (!structure.complete)
            structure.advance(f_58857_, ExtractorConfig.VALIDATION_WORK.get());
        if (!structure.valid() || structure.unloaded) return;

        lastTier = structure.tier; growStabilizers();
        // The non-short-circuit | makes sure both refill and regenerate run every tick, and
        // m_6596_ is called if either reports a change.
        if (stabilizers.refill(stability, tier(), activeStabilizers())
                | stability.regenerate(tier())) m_6596_();
        // Depleted stability triggers a failure explosion at the controller, and the tick stops
        // before any chamber runs.
        if (stability.depleted()) {
            MachineFailure.explode(server, f_58858_, tier());
            return;
        }
        // Jobs on chambers that are no longer connected are removed. A finished one gets a single
        // attempt to deposit its output, while an unfinished one is removed along with its output.
        if (!jobs.isEmpty()) {
            Iterator<Map.Entry<BlockPos, Job>> it = jobs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BlockPos, Job> entry = it.next();
                if (!structure.connectedChamberSet.contains(entry.getKey())) {
                    Job orphan = entry.getValue();
                    if (orphan.done()) complete(orphan);
                    it.remove();
                    m_6596_();
                }
            }
        }
        // When paused, blocked by MachineControl, or at zero capacity, every connected chamber
        // counts as idle and no energy is spent.
        if (!enabled || !MachineControl.tick(this) || structure.capacity == 0) {
            idleChambers = structure.connectedChambers.size();
            return;
        }

        int connectedCount = structure.connectedChambers.size();
        int operationalLimit = Math.min(connectedCount, structure.capacity);
        // Caps the total energy all chambers may draw this tick at the tier-scaled per-unit amount
        // times the connected distribution parts.
        long distributionCeiling = multiplySafe(
                ExtractorRecipes.scaled(ExtractorConfig.ENERGY_PER_UNIT.get(), tier()),
                structure.connectedCount(ExtractorPart.DISTRIBUTION));
        long baseCostPerChamber = MachineUpgrades.energyCost(ExtractorRecipes.ENERGY[tier()], items, MODULE_FIRST, tier());

        double totalAvailableWorkPerTick = 0.0;
        // Keeps the cursor in range after the chamber count shrinks; for example, cursor 7 with 5
        // chambers becomes 2. Math.max prevents a modulo by zero.
        scheduleCursor = Math.floorMod(scheduleCursor, Math.max(1, connectedCount));
        // Estimates the work available this tick from the chambers that could run, starting at the
        // cursor. The scheduler uses this to split work among profiles.
        for (int i = 0; i < operationalLimit; i++) {
            BlockPos cPos = structure.connectedChambers.get((scheduleCursor + i) % connectedCount);
            totalAvailableWorkPerTick += chamberWorkPerTick(cPos);
        }
        
        Map<Integer, Integer> inFlightByProfile = new HashMap<>();
        Map<Integer, Integer> activeChambersByProfile = new HashMap<>();
        Map<Integer, Integer> activeWorkRateByProfile = new HashMap<>();
        // Rebuilds the in-flight output, chamber count and work rate of each profile from the
        // surviving jobs. The loop below adjusts these counts as jobs are cancelled, finished or
        // created.
        for (var entry : jobs.entrySet()) {
            Job j = entry.getValue();
            inFlightByProfile.merge(j.profileId, j.output.m_41613_(), Integer::sum);
            activeChambersByProfile.merge(j.profileId, 1, Integer::sum);
            activeWorkRateByProfile.merge(j.profileId, chamberWorkPerTick(entry.getKey()), Integer::sum);
        }

        // Signals a constrained tick when stored energy or the distribution ceiling cannot cover
        // operationalLimit chambers at the base cost, or stability shows below 1500. Example: base
        // 100 with 4 chambers needs at least 400.
        boolean energyOrStabilityConstrained = energy.getLongEnergyStored() < baseCostPerChamber * Math.max(1, operationalLimit)
                || distributionCeiling < baseCostPerChamber * Math.max(1, operationalLimit)
                || stability.display() < 1500;

        NonNullList<ItemStack> stockStacks = NonNullList.m_122779_();
        // Wraps the occupied output stacks in a throwaway handler, so the scheduler can weigh
        // current stock without going through the outputs inventory.
        stockStacks.addAll(outputs.occupied().values());
        ItemStackHandler stockView = new ItemStackHandler(stockStacks);
        List<ExtractorScheduler.PreparedProfile> prepared = ExtractorScheduler.prepareTick(profiles, tier(), globalDisabled,
                stockView, 0, stockView.getSlots(), inFlightByProfile, activeChambersByProfile, activeWorkRateByProfile,
                totalAvailableWorkPerTick, energyOrStabilityConstrained, drop -> fitsOutput(new ItemStack(drop.item(), drop.minAmount())));

        int served = 0;
        // Visits at most PROCESSING_WORK chambers per tick. Once served reaches operationalLimit,
        // any remaining visited chambers are marked "capacity".
        int visits = Math.min(connectedCount, ExtractorConfig.PROCESSING_WORK.get());
        for (int i = 0; i < visits; i++) {
            BlockPos pos = structure.connectedChambers.get((scheduleCursor + i) % connectedCount);
            if (served >= operationalLimit) {
                statuses.put(pos, "capacity");
                idleChambers++;
                continue;
            }

            Job job = jobs.get(pos);
            if (job != null) {
                ExtractionProfile prof = getProfile(job.profileId);
                ResourceLocation outId = BuiltInRegistries.f_257033_.m_7981_(job.output.m_41720_());
                // An unfinished job is cancelled when its profile is gone or disabled, or its output
                // is no longer allowed. The per-profile counters are reduced so the scheduler sees
                // the freed capacity.
                if (!job.done() && (prof == null || !prof.enabled() || (!job.output.m_41619_() && (!isGloballyAllowed(outId) || !prof.allowsResource(outId))))) {
                    jobs.remove(pos);
                    inFlightByProfile.merge(job.profileId, -job.output.m_41613_(), Integer::sum);
                    activeChambersByProfile.merge(job.profileId, -1, Integer::sum);
                    activeWorkRateByProfile.merge(job.profileId, -chamberWorkPerTick(pos), Integer::sum);
                    job = null;
                }
            }

            // A job that finished on an earlier tick but could not deposit retries here. If the
            // output is still full, the chamber stays blocked and keeps its job.
            if (job != null && job.done()) {
                if (!complete(job)) {
                    statuses.put(pos, "output");
                    blockedChambers++;
                    continue;
                }
                ExtractionProfile prof = getProfile(job.profileId);
                if (prof != null) prof.recordProduced(job.output.m_41613_());
                inFlightByProfile.merge(job.profileId, -job.output.m_41613_(), Integer::sum);
                activeChambersByProfile.merge(job.profileId, -1, Integer::sum);
                activeWorkRateByProfile.merge(job.profileId, -chamberWorkPerTick(pos), Integer::sum);
                jobs.remove(pos); job = null; m_6596_();
            }

            int chamberWork = chamberWorkPerTick(pos);
            double speedFactor = getChamberSpeedMultiplier(pos);
            // Energy cost scales with the chamber's speed factor and is at least 1. Example: base
            // 100 at factor 3 costs 300.
            long chamberCost = Math.max(1L, Math.round(baseCostPerChamber * speedFactor));
            // Checks the distribution budget left this tick before the stored energy, so a chamber
            // can be reported as "distribution" even while the buffer is full.
            if (chamberCost > distributionCeiling - energyUsedThisTick) {
                statuses.put(pos, "distribution"); idleChambers++; continue;
            }
            if (energy.getLongEnergyStored() < chamberCost) {
                statuses.put(pos, "energy"); idleChambers++; continue;
            }

            // Asks the scheduler for a profile and builds a job from it. If that job's output will
            // not fit, the profile is removed from a private copy of the candidates and the next
            // one is tried, leaving prepared unchanged for later chambers.
            if (job == null) {
                List<ExtractorScheduler.PreparedProfile> candidates = prepared;
                boolean outputBlocked = false;
                ExtractorScheduler.PreparedProfile chosen;
                while ((chosen = ExtractorScheduler.selectNext(candidates, inFlightByProfile, activeWorkRateByProfile, chamberWork)) != null) {
                    job = ExtractorScheduler.createJobForProfile(chosen, tier(),
                            f_58857_.m_213780_());
                    if (job != null && fitsOutput(job.output)) break;
                    outputBlocked |= job != null;
                    job = null;
                    if (candidates == prepared) candidates = new ArrayList<>(prepared);
                    candidates.remove(chosen);
                }
                if (job == null) {
                    // "output" is used only when at least one job was built but did not fit. When
                    // no profile produced a job at all, the chamber is idle with "waiting".
                    statuses.put(pos, outputBlocked ? "output" : "waiting");
                    if (outputBlocked) blockedChambers++;
                    else idleChambers++;
                    continue;
                }
                jobs.put(pos, job);
                inFlightByProfile.merge(job.profileId, job.output.m_41613_(), Integer::sum);
                activeChambersByProfile.merge(job.profileId, 1, Integer::sum);
                activeWorkRateByProfile.merge(job.profileId, chamberWork, Integer::sum);
                // Records the new job with its profile through addScheduledWork, passing one
                // hundredth of the chamber's per-tick work.
                chosen.profile().addScheduledWork(chamberWork * 0.01);
                m_6596_();
            }

            // Energy is drawn only after a job exists. If the draw fails, the job stays assigned
            // without progress this tick.
            if (!energy.consumeInternal(chamberCost)) {
                statuses.put(pos, "energy"); idleChambers++; continue;
            }
            // Work is capped at what remains. Example: required 500, progress 450 and chamber work
            // 80 add only 50.
            int work = Math.min(job.required - job.progress, chamberWork);
            job.progress += work;
            energyUsedThisTick += chamberCost;
            served++;
            workingChambers++;
            workWindow += work;
            statuses.put(pos, "processing");
            ExtractionProfile prof = getProfile(job.profileId);
            if (prof != null) {
                prof.recordWork(work);
                workedByProfile.merge(prof.id(), 1, Integer::sum);
            }

            // Every unit of work strains stability at the job's tier. Stabilizers then refill it
            // straight away so later chambers in the same tick see the topped-up value.
            stability.process(job.tier, items, work);
            stabilizers.refill(stability, job.tier, activeStabilizers());
            MachineControl.worked(this);
            m_6596_();
            // A job finishing this tick is deposited at once. If it does not fit, the chamber
            // moves from working to blocked and the job stays for the retry path on a later tick.
            if (job.done()) {
                if (complete(job)) {
                    if (prof != null) {
                        prof.recordProduced(job.output.m_41613_());
                    }
                    inFlightByProfile.merge(job.profileId, -job.output.m_41613_(), Integer::sum);
                    activeChambersByProfile.merge(job.profileId, -1, Integer::sum);
                    activeWorkRateByProfile.merge(job.profileId, -chamberWork, Integer::sum);
                    jobs.remove(pos);

                } else {
                    statuses.put(pos, "output"); blockedChambers++; workingChambers--;
                }
            }
            // Stability is checked after each chamber, so a failure stops the walk partway through
            // the tick.
            if (stability.depleted()) {
                MachineFailure.explode(server, f_58858_, tier());
                return;
            }
        }

        // Sets each profile's active chamber count from the jobs that remain after the walk;
        // profiles with no job get 0.
        Map<Integer, Integer> finalActiveCounts = new HashMap<>();
        for (Job j : jobs.values()) {
            finalActiveCounts.merge(j.profileId, 1, Integer::sum);
        }
        for (ExtractionProfile p : profiles) {
            p.setActiveChambers(finalActiveCounts.getOrDefault(p.id(), 0));
        }

        // Moves the cursor past the chambers served, always by at least one, so each tick starts
        // at a different chamber. Example: 6 chambers, cursor 4 and 3 served give cursor 1.
        if (connectedCount > 0) scheduleCursor = (scheduleCursor + Math.max(1, served)) % connectedCount;
    }

    private static long multiplySafe(long a, long b) {
        // Saturates at Long.MAX_VALUE when a positive b would push the product past it. When b is
        // zero or less, the plain product is returned.
        return b > 0L && a > Long.MAX_VALUE / b ? Long.MAX_VALUE : a * b;
    }

    /**
     * Plans the insert without committing it, so checking leaves the outputs unchanged.
     */
    public boolean fitsOutput(ItemStack stack) { return outputSnapshot(stack) != null; }
    private NavigableMap<Integer, ItemStack> outputSnapshot(ItemStack stack) {
        return outputs.plan(List.of(stack));
    }

    /**
     * Deposits only when the whole stack has a planned placement and counts it toward the
     * production window. On failure nothing is moved and the caller keeps the job.
     */
    private boolean complete(Job job) {
        NavigableMap<Integer, ItemStack> snapshot = outputSnapshot(job.output);
        if (snapshot == null)
            return false;
        outputs.commit(snapshot);
        producedWindow += job.output.m_41613_();
        return true;
    }

    public int countItemInOutput(net.minecraft.world.level.ItemLike item) {
        int total = 0;
        for (ItemStack st : outputs.occupied().values())
            if (!st.m_41619_() && st.m_150930_(item.m_5456_()))
                total += st.m_41613_();
        return total;
    }

    /**
     * Drops every slot, the extra outputs, the stabilizers and the output of finished jobs at the
     * controller. Unfinished jobs are cleared without dropping their output.
     */
    public void dropContents() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        for (int i = 0; i < SLOTS; i++) {
            drop(items.getStackInSlot(i));
            items.setStackInSlot(i, ItemStack.f_41583_);
        }
        for (ItemStack stack : outputs.extraContents()) drop(stack);
        outputs.clearExtras();
        for (ItemStack stack : stabilizers.contents()) drop(stack);
        stabilizers.clear();
        for (Job j : jobs.values())
            if (j.done())
                drop(j.output);
        jobs.clear();
    }

    private void drop(ItemStack stack) {
        // Spawns at the center of the controller block; empty stacks are skipped.
        if (!stack.m_41619_() && f_58857_ != null)
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                    f_58858_.m_123343_() + 0.5, stack);
    }

    public static final class Job {
        public final int profileId, tier;
        public final String resourceId; public final ItemStack output;
        public int progress; public final int required;
        public Job(int profileId, int tier, String resourceId, ItemStack output, int progress, int required) {
            this.profileId = profileId; this.tier = tier; this.resourceId = resourceId; this.output = output;
            // required is at least 1, so a new job with progress 0 is never already done.
            this.progress = progress; this.required = Math.max(1, required);
        }
        public boolean done() { return progress >= required; }
        public CompoundTag save() {
            CompoundTag n = new CompoundTag();
            n.m_128405_("ProfileId", profileId); n.m_128405_("Tier", tier);
            n.m_128359_("Resource", resourceId); n.m_128365_("Output", output.m_41739_(new CompoundTag()));
            n.m_128405_("Progress", progress); n.m_128405_("Required", required);
            return n;
        }
        /**
         * Tier is clamped, required is at least 1 and progress is kept within 0–required. An empty
         * output returns null, and m_142466_ skips such a job.
         */
        public static Job load(CompoundTag n) {
            int profileId = n.m_128451_("ProfileId");
            int tier = ExtractorRecipes.clampTier(n.m_128451_("Tier"));
            int required = Math.max(1, n.m_128451_("Required"));
            ItemStack output = ItemStack.m_41712_(n.m_128469_("Output"));
            if (output.m_41619_()) return null;
            return new Job(profileId, tier, n.m_128461_("Resource"), output,
                    Math.max(0, Math.min(required, n.m_128451_("Progress"))), required);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes server state only. The client-facing "View" compound from snapshot is never saved
        // here.
        super.m_183515_(tag); tag.m_128365_("Items", items.serializeNBT());
        tag.m_128365_("ExtraOutputs", outputs.serializeNBT());
        tag.m_128365_("Stabilizers", stabilizers.serializeNBT());
        tag.m_128365_("Energy", energy.serializeNBT()); stability.save(tag);
        tag.m_128379_("Enabled", enabled); tag.m_128405_("Tier", lastTier);
        tag.m_128405_("Schedule", scheduleCursor); tag.m_128405_("NextProfileId", nextProfileId);
        ListTag profList = new ListTag();
        for (ExtractionProfile p : profiles) profList.add(p.save());
        tag.m_128365_("Profiles", profList);
        ListTag disabledList = new ListTag();
        for (ResourceLocation rl : globalDisabled) disabledList.add(StringTag.m_129297_(rl.toString()));
        tag.m_128365_("GlobalDisabled", disabledList);
        ListTag speedList = new ListTag();
        for (Map.Entry<BlockPos, Double> entry : chamberSpeedMultipliers.entrySet()) {
            CompoundTag sTag = new CompoundTag();
            sTag.m_128356_("Pos", entry.getKey().m_121878_());
            sTag.m_128347_("Mult", entry.getValue());
            speedList.add(sTag);
        }
        tag.m_128365_("ChamberSpeeds", speedList);
        ListTag jobList = new ListTag();
        for (var e : jobs.entrySet()) {
            CompoundTag j = e.getValue().save(); j.m_128356_("Position", e.getKey().m_121878_()); jobList.add(j);
        }
        tag.m_128365_("Jobs", jobList);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // A tag carrying "View" is a client snapshot. It is stored and the method returns before
        // super runs, so no saved state is touched.
        if (tag.m_128441_("View")) {
            view = tag.m_128469_("View");
            return;
        }
        super.m_142466_(tag);
        if (tag.m_128441_("Items")) {
            // Forces "Size" to SLOTS on a copy of the saved items, so the handler always keeps 22
            // slots whatever size the tag held.
            CompoundTag saved = tag.m_128469_("Items").m_6426_();
            saved.m_128405_("Size", SLOTS);
            items.deserializeNBT(saved);
        }
        if (tag.m_128441_("Stabilizers"))
            stabilizers.deserializeNBT(tag.m_128469_("Stabilizers"));
        // ExtraOutputs is read without checking that the key exists, unlike the Items, Stabilizers
        // and Energy entries.
        outputs.deserializeNBT(tag.m_128469_("ExtraOutputs"));
        if (tag.m_128441_("Energy")) energy.deserializeNBT(tag.m_128423_("Energy"));
        // Enabled defaults to true when the key is absent.
        stability.load(tag); enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        lastTier = ExtractorRecipes.clampTier(tag.m_128441_("Tier") ? tag.m_128451_("Tier") : 2);
        scheduleCursor = Math.max(0, tag.m_128451_("Schedule")); nextProfileId = Math.max(1, tag.m_128451_("NextProfileId"));

        // Profiles are replaced only when a list of compounds is present; otherwise the default
        // profile from the constructor stays. nextProfileId is raised past every loaded id so new
        // profiles never reuse one.
        if (tag.m_128425_("Profiles", 9)) {
            profiles.clear();
            ListTag profList = tag.m_128437_("Profiles", 10);
            for (int i = 0; i < profList.size(); i++) {
                ExtractionProfile p = ExtractionProfile.load(profList.m_128728_(i));
                profiles.add(p);
                nextProfileId = Math.max(nextProfileId, p.id() + 1);
            }
        }

        globalDisabled.clear();
        ListTag disList = tag.m_128437_("GlobalDisabled", 8);
        for (int i = 0; i < disList.size(); i++) {
            // Entries that parse to null are skipped.
            ResourceLocation rl = ResourceLocation.m_135820_(disList.m_128778_(i));
            if (rl != null) globalDisabled.add(rl);
        }
        chamberSpeedMultipliers.clear();
        ListTag speedList = tag.m_128437_("ChamberSpeeds", 10);
        for (int i = 0; i < speedList.size(); i++) {
            CompoundTag sTag = speedList.m_128728_(i);
            // Multipliers are restored as saved, without going through the clamp in
            // setChamberSpeedMultiplier.
            chamberSpeedMultipliers.put(BlockPos.m_122022_(sTag.m_128454_("Pos")), sTag.m_128459_("Mult"));
        }

        jobs.clear(); ListTag jobList = tag.m_128437_("Jobs", 10);
        for (int i = 0; i < jobList.size(); i++) {
            CompoundTag n = jobList.m_128728_(i); Job job = Job.load(n);
            if (job != null) jobs.put(BlockPos.m_122022_(n.m_128454_("Position")), job);
        }
        // After loading, the first tick runs a full structure scan before any job progresses.
        dirty = true;
    }

    /**
     * Builds the client view: energy, rates, chamber counts, structure diagnostics, profile
     * activity and the disabled list, all under one "View" key.
     */
    public CompoundTag snapshot() {
        CompoundTag v = new CompoundTag();
        v.m_128405_("StabilizerSlots", activeStabilizers()); v.m_128405_("StoredStabilizerSlots", stabilizers.getSlots());
        v.m_128356_("Energy", energy.getLongEnergyStored()); v.m_128356_("MaxEnergy", energy.getLongMaxEnergyStored());
        v.m_128356_("Usage", energyUsedThisTick); v.m_128356_("Rate", productionRate);
        v.m_128356_("OutputRate", outputRate); v.m_128356_("WorkRate", workRate);
        v.m_128405_("Stability", stability.display()); v.m_128405_("Tier", tier());
        v.m_128405_("Working", workingChambers); v.m_128405_("OutputSlots", outputs.getSlots());
        v.m_128405_("ActiveItemSlots", inventoryCapacity()); v.m_128405_("Idle", idleChambers);
        v.m_128405_("Blocked", blockedChambers); v.m_128379_("Enabled", enabled);
        v.m_128405_("Speed", MachineUpgrades.work(items, MODULE_FIRST, tier()));
        if (structure != null) {
            v.m_128359_("Phase", structure.unloaded ? "unloaded" : structure.phase); v.m_128356_("Validated", structure.visited);
            v.m_128379_("Validating", !structure.complete); v.m_128359_("Error", structure.error);
            // Valid is reported only for a settled, loaded structure, matching the conditions
            // owner uses, apart from the m_58901_() check.
            v.m_128359_("Bottleneck", structure.bottleneck); v.m_128379_("Valid", structure.valid() && !dirty && structure.loaded(f_58857_));
            v.m_128405_("Capacity", structure.capacity); v.m_128405_("Chambers", structure.connectedChambers.size());
            v.m_128405_("TotalChambers", structure.allChambers.size());
            v.m_128405_("DisconnectedChambers", structure.disconnectedChambers.size());
            v.m_128405_("DisconnectedTotal", structure.totalDisconnectedComponents());
            // Sizes are inclusive of both corners; for example, min x 0 and max x 4 give a width
            // of 5.
            v.m_128359_("Dimensions", (structure.max.m_123341_() - structure.min.m_123341_() + 1) + " x "
                    + (structure.max.m_123342_() - structure.min.m_123342_() + 1) + " x "
                    + (structure.max.m_123343_() - structure.min.m_123343_() + 1));
            if (structure.problem != null)
                v.m_128359_("Problem", structure.problem.m_121996_(f_58858_).m_123344_());
            for (ExtractorPart p : ExtractorPart.values()) {
                v.m_128405_(p.name(), structure.count(p)); v.m_128405_("CONN_" + p.name(), structure.connectedCount(p));
                v.m_128405_("DISC_" + p.name(), structure.disconnectedCount(p));
            }
            // DistributionCeiling uses the same formula as the per-tick ceiling in runTick.
            v.m_128356_("Intake", energyInputLimit()); v.m_128356_("DistributionCeiling",
                    multiplySafe(ExtractorRecipes.scaled(ExtractorConfig.ENERGY_PER_UNIT.get(), tier()),
                    structure.connectedCount(ExtractorPart.DISTRIBUTION)));
        } else { v.m_128359_("Error", "validating"); v.m_128379_("Valid", false); }

        ListTag profTag = new ListTag();
        for (ExtractionProfile p : profiles) {
            CompoundTag profile = p.save();
            // computeIfAbsent gives every profile an activity entry, even one that has not been
            // sampled yet.
            profile.m_128365_("Activity", activity.computeIfAbsent(p.id(), id -> new IndustrialActivity())
                    .snapshot(f_58857_ == null ? 0L : f_58857_.m_46467_()));
            profTag.add(profile);
        }
        v.m_128365_("Profiles", profTag);
        ListTag disabledTag = new ListTag();
        for (ResourceLocation rl : globalDisabled) disabledTag.add(StringTag.m_129297_(rl.toString()));
        v.m_128365_("GlobalDisabled", disabledTag);

        CompoundTag tag = new CompoundTag(); tag.m_128365_("View", v); return tag;
    }

    /**
     * The update tag is the snapshot, so clients receive only the "View" compound and m_142466_
     * stores it as view.
     */
    public CompoundTag m_5995_() { return snapshot(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    public void setClientEnergy(long value) { energy.setEnergy(value); }
    public long getLongEnergyStored() { return energy.getLongEnergyStored(); }
    public long getLongMaxEnergyStored() { return energy.getLongMaxEnergyStored(); }
    public int getMachineStability() { return stability.display(); }

    public Component m_5446_() { return Component.m_237115_("block.chaosmod.industrial_extractor_terminal"); }
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) { return new IndustrialExtractorMenu(id, inv, this); }
    public Packet m_58483_() { return getUpdatePacket(); }
}
