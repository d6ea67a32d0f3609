/*
 * Runs a multiblock processing machine whose recipe family (refinery, crusher, wiremill, lathe or
 * compressor) comes from its block. Each server tick it checks the structure a few blocks at a
 * time, refills stability from stored stabilizers and audits jobs left in positions that are no
 * longer chambers. It then walks a rotating window of chambers: for each free chamber it picks a
 * recipe for a processing profile, removes ("escrows") the inputs, spends energy to advance the
 * job and delivers the output once it fits. Jobs are keyed by chamber position, and a miss cache
 * keyed by tier and profile against an inventory version counter avoids rescanning recipes while
 * the inputs are unchanged. A static per-level registry lets block, chunk and recipe events reach
 * every loaded machine, and snapshot packs the state into a "View" tag for the client.
 */
package net.soltatra.chaosmod.industrial;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.entity.MachineFailure;
import net.soltatra.chaosmod.block.entity.MachineUpgrades;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.compression.CompressedInventoryHelper;
import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineStability;
import net.soltatra.chaosmod.recipe.CompressorRecipe;
import net.soltatra.chaosmod.recipe.CrusherRecipe;
import net.soltatra.chaosmod.recipe.LatheRecipe;
import net.soltatra.chaosmod.recipe.WiremillRecipe;
import net.soltatra.chaosmod.storage.ItemKey;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

/**
 * Block entity for the machine's terminal; it also serves as the menu provider, the long-valued
 * energy holder and the stability source that the menu and other machine code read through the
 * implemented interfaces.
 */
public class RefineryEntity extends BlockEntity implements MenuProvider, IEnergyBE, MachineStability {

    /**
     * Server-side registry of loaded machines per level. Both the level keys and the machine set
     * are weak, so neither keeps a level or entity alive. onLoad fills it, m_7651_ prunes it, and
     * the static event helpers below read it.
     */
    private static final Map<Level, Set<RefineryEntity>> LOADED = new WeakHashMap<>();
    /**
     * Slot layout of the 40-slot handler: 0..17 are inputs, 18..35 are outputs, 36 is the flux
     * slot and 37..39 are module slots.
     */
    public static final int INPUTS = 18;
    public static final int OUTPUT_FIRST = INPUTS;
    public static final int FLUX = INPUTS * 2;
    public static final int MODULE_FIRST = FLUX + 1;
    public static final int SLOTS = 40;

    /**
     * Single backing handler for every slot range; the IndustrialInventory views below read and
     * write through it.
     */
    public final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        protected void onContentsChanged(int slot) {
            // Bumping inventoryVersion makes every entry in missingRecipeVersion stale, so the
            // next reservation attempt rescans recipes instead of reusing a cached failure.
            inventoryVersion++;
            m_6596_();
        }

        @Override
        public int getSlotLimit(int slot) {
            // Input, output and flux slots stack to 64; each module slot holds a single item.
            return slot < MODULE_FIRST ? 64 : 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Module slots defer to MachineUpgrades.accepts with the whole handler, the first
            // module slot and the current tier, so acceptance can depend on the other modules
            // already fitted.
            if (slot >= MODULE_FIRST)
                return MachineUpgrades.accepts(items, MODULE_FIRST, slot, stack, tier());
            // The flux slot takes no inserts; m_142466_ moves anything left in it into stabilizer
            // storage.
            if (slot == FLUX)
                return false;
            // Only slots below INPUTS accept inserts through this handler, so output slots 18..35
            // can be filled only by the machine itself.
            return slot < INPUTS;
        }
    };
    /**
     * Storage for stabilizer items; runTick grows it to activeStabilizers() slots and draws on it
     * to refill stability.
     */
    public final RefineryStabilizers stabilizers = new RefineryStabilizers(this);
    /**
     * Capacity and input limit are passed as method references, so they follow structure and tier
     * changes without the storage being rebuilt.
     */
    public final BigEnergyStorage energy = new IndustrialEnergyStorage(this, this::energyCapacity,
            this::energyInputLimit);
    /**
     * Input view starting at slot 0 and output view starting at OUTPUT_FIRST; both size themselves
     * with inventoryCapacity and report changes through inventoryChanged.
     */
    public final IndustrialInventory inputs = new IndustrialInventory(items, 0, this::inventoryCapacity,
            this::inventoryChanged);
    public final IndustrialInventory outputs = new IndustrialInventory(items, OUTPUT_FIRST, this::inventoryCapacity,
            this::inventoryChanged);
    /**
     * Stability state built with the FLUX slot index; it is saved into and loaded from the main
     * tag.
     */
    public final RefinerStability stability = new RefinerStability(FLUX);

    /**
     * Two stabilizer slots for each REGULATION part of a valid structure, zero otherwise;
     * multiplyExact throws on int overflow instead of wrapping. Example: 3 regulation parts give 6
     * slots.
     */
    public int activeStabilizers() {
        return structure == null || !structure.valid() ? 0
                : Math.multiplyExact(structure.count(RefineryPart.REGULATION), 2);
    }

    /**
     * Called on every tick with a valid structure, before the refill that uses those slots.
     */
    private void growStabilizers() {
        stabilizers.grow(activeStabilizers());
    }

    /**
     * Same bookkeeping as the handler's onContentsChanged. It is needed where contents change
     * without going through the handler, such as extracting from Compressed Matter in place.
     */
    private void inventoryChanged() {
        inventoryVersion++;
        m_6596_();
    }

    /**
     * Usable slots per view: 18, plus 9 for each MATERIAL part, counted only while the structure
     * exists, is not dirty, is valid and is loaded. The sum is computed in long and capped at
     * Integer.MAX_VALUE - 1. Example: 4 material parts give 18 + 36 = 54.
     */
    public int inventoryCapacity() {
        return (int) Math.min(Integer.MAX_VALUE - 1,
                18L + 9L * (structure == null || dirty || !structure.valid() || structure.unloaded
                        ? 0
                        : structure.count(RefineryPart.MATERIAL)));
    }

    /**
     * Buffer from config plus distributionPerUnit × 200 × DISTRIBUTION parts, saturating at
     * Long.MAX_VALUE. Example: 100 per unit and 3 units add 100 × 600 = 60000 to the buffer.
     */
    public long energyCapacity() {
        return addSafe(RefineryConfig.BUFFER.get(),
                multiplySafe(distributionPerUnit(), multiplySafe(200L, energyUnits())));
    }

    /**
     * DISTRIBUTION part count, or zero while the structure is missing or invalid; the energy
     * capacity and both intake limits are built on it.
     */
    private int energyUnits() {
        return structure == null || !structure.valid() ? 0 : structure.count(RefineryPart.DISTRIBUTION);
    }

    /**
     * Config energy per unit, scaled for the current tier by RefineryRecipes.scaled.
     */
    private long distributionPerUnit() {
        return RefineryRecipes.scaled(RefineryConfig.ENERGY_PER_UNIT.get(), tier());
    }

    /**
     * Tier-scaled per-port energy times one more than the distribution unit count. Example: 2
     * units give 3 × the per-port amount.
     */
    public long energyPortLimit() {
        return multiplySafe(RefineryRecipes.scaled(RefineryConfig.ENERGY_PER_PORT.get(), tier()), 1L + energyUnits());
    }

    /**
     * Tier-scaled per-port energy times the sum of DISTRIBUTION and ENERGY parts; with no valid
     * structure both counts are zero, so the limit is zero.
     */
    public long energyInputLimit() {
        return multiplySafe(RefineryRecipes.scaled(RefineryConfig.ENERGY_PER_PORT.get(), tier()),
                (long) energyUnits() + (structure == null || !structure.valid() ? 0 : structure.count(RefineryPart.ENERGY)));
    }

    /**
     * Saturates at Long.MAX_VALUE instead of overflowing when a + b would exceed it, for
     * non-negative b.
     */
    private static long addSafe(long a, long b) {
        return a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }

    /**
     * Recomputes, for every profile with a stock target, how many of its products sit in the
     * outputs (stored) and in unfinished or undelivered jobs (pending). reserveForProfiles and
     * snapshot read these maps.
     */
    private void prepareStock() {
        // recipeManager is set only in reserveForProfiles, so the product cache is cleared on each
        // call until a reservation has run against the current recipe source.
        if (stockTier != tier() || recipeManager != f_58857_.m_7465_()) {
            stockProducts.clear();
            stockTier = tier();
        }
        // Both totals are rebuilt from scratch on each call; only the product sets are cached.
        storedStock.clear();
        pendingStock.clear();
        final Map<ItemKey, Long> storedByItem = new HashMap<>();
        final Map<ItemKey, Long> pendingByItem = new HashMap<>();
        // Stored totals: item counts in the occupied output slots, summed per ItemKey so equal
        // items in several slots add up.
        for (ItemStack stack : outputs.occupied().values()) {
            if (!stack.m_41619_())
                storedByItem.merge(ItemKey.of(stack), (long) stack.m_41613_(), Long::sum);
        }
        // Every job counts as pending, including finished jobs still waiting for output space.
        for (Job job : jobs.values())
            pendingByItem.merge(ItemKey.of(job.output), (long) job.output.m_41613_(), Long::sum);
        // Only profiles with a stock target need their products indexed.
        for (ProcessingProfile p : profiles) {
            if (p.targetStock() == 0)
                continue;
            // The product set collects outputs of every recipe allowed for the profile at each
            // tier from 2 up to the machine tier; for a tier-4 machine that is t = 2, 3 and 4. For
            // the refinery each t uses that tier's recipe type; other families scan the same
            // current-tier list once per t.
            final Set<ItemKey> products = stockProducts.computeIfAbsent(p.id(), id -> {
                final Set<ItemKey> keys = new HashSet<>();
                for (int t = 2; t <= tier(); t++) {
                    final int stockRecipeTier = t;
                    List<? extends Recipe<?>> available = family() == IndustrialFamily.REFINERY
                            ? f_58857_.m_7465_().m_44051_().stream()
                            .filter(r -> r.m_6671_() == RefineryRecipes.type(stockRecipeTier)).toList()
                            : getAvailableRecipes();
                    for (Recipe<?> r : available) {
                        if (allowsForProfile(p, r.m_6423_().toString())) {
                            // Crusher output is taken for the loop tier t, so lower-tier crusher
                            // outputs also count as products; other recipes use getRecipeOutput at
                            // the machine tier.
                            ItemStack result = (r instanceof CrusherRecipe c) ? c.getOutputForTier(t) : getRecipeOutput(r);
                            keys.add(ItemKey.of(result));
                        }
                    }
                }
                return keys;
            });
            // Sums over the product set, so an item that belongs to two profiles counts toward
            // both totals.
            long stored = 0, pending = 0;
            for (ItemKey key : products) {
                stored += storedByItem.getOrDefault(key, 0L);
                pending += pendingByItem.getOrDefault(key, 0L);
            }
            storedStock.put(p.id(), stored);
            pendingStock.put(p.id(), pending);
        }
    }

    /**
     * working counts chambers advanced this tick; lastTier is the tier reported while the
     * structure is invalid. It starts at 2 and is clamped to 2..6 on load.
     */
    private int working, lastTier = 2;
    /**
     * Index into structure.chambers where the next tick's scan begins; it is saved with the
     * machine.
     */
    private int schedule;
    /**
     * productionWindow is the tick at which the current 20-tick rate window opened; produced and
     * energyUsed accumulate per window and per tick.
     */
    private long lastValidation = -100L, energyUsed, produced, productionWindow, productionRate;
    /**
     * Chambers each profile advanced this tick, cleared at the start of runTick.
     */
    private final Map<Integer, Integer> workingByProfile = new HashMap<>();
    /**
     * incoming, outgoing and workThisWindow accumulate during the window; the matching *Rate
     * fields hold the last finished window's totals.
     */
    private long incoming, outgoing, inputRate, outputRate, workThisWindow, workRate;
    /**
     * Per-chamber status strings for this tick; recordActivity and snapshot read them.
     */
    private final Map<BlockPos, String> statuses = new HashMap<>();
    /**
     * Round-robin queue of job positions to audit; auditQueued mirrors it so a position is never
     * queued twice.
     */
    private final ArrayDeque<BlockPos> jobAudit = new ArrayDeque<>();
    private final Set<BlockPos> auditQueued = new HashSet<>();
    /**
     * Maps a (tier, profile) key to the inventoryVersion at which reservation last failed; an
     * equal version means nothing changed and the scan is skipped.
     */
    private final Map<Long, Long> missingRecipeVersion = new HashMap<>();

    private long inventoryVersion;
    /**
     * Jobs keyed by chamber position; insertion order keeps the saved job list stable.
     */
    private final Map<BlockPos, Job> jobs = new LinkedHashMap<>();
    public RefineryStructure structure;
    /**
     * Client copy of the last View tag received through m_142466_.
     */
    public CompoundTag view = new CompoundTag();
    /**
     * dirty forces a fresh RefineryStructure on the next tick; enabled is the player's pause
     * toggle.
     */
    public boolean dirty = true, enabled = true;
    /**
     * Recipe lists cached per tier for the reservation methods, cleared when the recipe source
     * changes or clearRecipeCaches runs.
     */
    private final Map<Integer, List<Recipe<?>>> recipes = new HashMap<>();
    /**
     * Global recipe filter by id, applied to every profile on top of the profile's own filter.
     */
    private final Set<String> disabledRecipes = new HashSet<>();

    private final List<ProcessingProfile> profiles = new ArrayList<>();
    private int nextProfileId = 1;
    /**
     * Identity of the last seen f_58857_.m_7465_(); compared by reference to detect a new recipe
     * source.
     */
    private Object recipeManager;
    /**
     * Cached product item sets per profile id, built lazily by prepareStock.
     */
    private final Map<Integer, Set<ItemKey>> stockProducts = new HashMap<>();
    private final Map<Integer, Long> storedStock = new HashMap<>();
    private final Map<Integer, Long> pendingStock = new HashMap<>();
    /**
     * Per-profile wait reason for this tick, written by the reservation path and cleared each
     * tick.
     */
    private final Map<Integer, String> profileWait = new HashMap<>();
    private final Map<Integer, IndustrialActivity> activity = new HashMap<>();
    /**
     * -1 never equals a real tier, so the first prepareStock call always clears the product cache.
     */
    private int stockTier = -1;
    /**
     * Set by fits during one reserveForProfile call; it tells an output-blocked failure apart from
     * a missing-input one.
     */
    private boolean outputBlocked;
    /**
     * Reason stored beside missingRecipeVersion so a skipped scan still reports why the profile is
     * waiting.
     */
    private final Map<Long, String> failedReasons = new HashMap<>();

    /**
     * Samples each profile's activity for the panel, using the profile's own wait
     * reason or else the machine-wide one.
     */
    private void recordActivity() {
        // Runs only on the server; tick calls it in a finally block, so it samples even when
        // runTick returned early.
        if (f_58857_ == null || f_58857_.f_46443_)
            return;
        // Drops activity entries for profiles that have been removed.
        activity.keySet().removeIf(id -> getProfile(id) == null);
        // Targets use the raw structure capacity here, while runTick caps them by chamber count as
        // well.
        Map<Integer, Integer> targets = ProcessingProfile.allocateChambers(profiles,
                structure == null ? 0 : structure.capacity);
        // Machine-wide reason in priority order: paused, then structure, then energy, distribution
        // and output statuses from this tick's chambers, else waiting.
        String machineReason = !enabled ? "paused"
                : structure == null || !structure.valid() || structure.unloaded ? "structure"
                : statuses.containsValue("energy") ? "energy"
                : statuses.containsValue("distribution") ? "distribution"
                : statuses.containsValue("output") ? "output" : "waiting";
        for (ProcessingProfile p : profiles) {
            int used = workingByProfile.getOrDefault(p.id(), 0);
            // A disabled profile reads as paused; otherwise its own wait reason wins over the
            // machine-wide one.
            String reason = !p.enabled() ? "paused" : profileWait.getOrDefault(p.id(), machineReason);
            // The sampled allotment is the larger of chambers used and chambers targeted, so a
            // profile borrowing beyond its target still shows all its work.
            activity.computeIfAbsent(p.id(), id -> new IndustrialActivity()).sample(f_58857_.m_46467_(),
                    Math.max(used, targets.getOrDefault(p.id(), 0)), used, reason);
        }
    }

    /**
     * Keeps at least one profile; most accessors call this first, so callers never see an empty
     * list.
     */
    private void ensureDefaultProfile() {
        if (profiles.isEmpty())
            profiles.add(new ProcessingProfile(nextProfileId++, "Default", true));
    }

    public List<ProcessingProfile> profiles() {
        ensureDefaultProfile();
        return profiles;
    }

    /**
     * Looks up by profile id, not list index; returns null for an unknown id.
     */
    public ProcessingProfile getProfile(int id) {
        ensureDefaultProfile();
        for (ProcessingProfile p : profiles)
            if (p.id() == id)
                return p;
        return null;
    }

    /**
     * New profiles start disabled with a FIXED allocation of 1. Clearing the miss cache lets the
     * next tick retry reservations with the changed profile set.
     */
    public ProcessingProfile createProfile() {
        ensureDefaultProfile();
        int id = nextProfileId++;
        ProcessingProfile p = new ProcessingProfile(id, "Profile " + id, false);
        p.setAllocation(ProcessingProfile.AllocationMode.FIXED, 1);
        profiles.add(p);
        missingRecipeVersion.clear();
        m_6596_();
        return p;
    }

    /**
     * index is a list position; the copy receives a fresh id from nextProfileId.
     */
    public ProcessingProfile duplicateProfile(int index) {
        ensureDefaultProfile();
        if (index < 0 || index >= profiles.size())
            return null;
        ProcessingProfile copy = profiles.get(index).duplicate(nextProfileId++);
        profiles.add(copy);
        missingRecipeVersion.clear();
        m_6596_();
        return copy;
    }

    /**
     * Refuses to remove the last remaining profile or to act on an out-of-range index, returning
     * false in either case.
     */
    public boolean removeProfile(int index) {
        ensureDefaultProfile();
        if (profiles.size() <= 1 || index < 0 || index >= profiles.size())
            return false;
        profiles.remove(index);
        missingRecipeVersion.clear();
        m_6596_();
        return true;
    }

    /**
     * Clears the reservation miss cache, the cached product sets and the stored failure reasons,
     * so filter changes take effect on the next tick.
     */
    public void clearMissingCache() {
        missingRecipeVersion.clear();
        stockProducts.clear();
        failedReasons.clear();
    }

    public boolean isRecipeAllowed(String recipeId) {
        return !disabledRecipes.contains(recipeId);
    }

    /**
     * Flips the global disable state of one recipe id.
     */
    public void toggleRecipe(String recipeId) {
        if (disabledRecipes.contains(recipeId))
            disabledRecipes.remove(recipeId);
        else
            disabledRecipes.add(recipeId);
        clearMissingCache();
        m_6596_();
    }

    public void enableAllRecipes() {
        disabledRecipes.clear();
        clearMissingCache();
        m_6596_();
    }

    /**
     * Adds only recipes available at the current tier and family; ids already in the set stay
     * there.
     */
    public void disableAllRecipes() {
        for (Recipe<?> r : getAvailableRecipes())
            disabledRecipes.add(r.m_6423_().toString());
        clearMissingCache();
        m_6596_();
    }

    /**
     * Swaps allowed and disabled among the currently available recipes; disabled ids that are not
     * currently available are dropped from the set.
     */
    public void invertRecipes() {
        Set<String> currentlyDisabled = new HashSet<>(disabledRecipes);
        disabledRecipes.clear();
        for (Recipe<?> r : getAvailableRecipes()) {
            String id = r.m_6423_().toString();
            if (!currentlyDisabled.contains(id))
                disabledRecipes.add(id);
        }
        clearMissingCache();
        m_6596_();
    }

    /**
     * Refinery recipes must match the current tier's recipe type exactly. The other families
     * accept any recipe whose minimum tier is at most tier + 1, so a tier-3 machine lists recipes
     * with minimum tier 4. Every list is sorted by id, which keeps the snapshot's recipe pages
     * stable.
     */
    public List<? extends Recipe<?>> getAvailableRecipes() {
        if (f_58857_ == null)
            return List.of();
        int t = tier();
        return switch (family()) {
            case REFINERY -> f_58857_.m_7465_().m_44051_().stream()
                    .filter(r -> r.m_6671_() == RefineryRecipes.type(t))
                    .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList();
            case CRUSHER -> f_58857_.m_7465_().m_44051_().stream()
                    .filter(r -> r instanceof CrusherRecipe cr && cr.getMinTier() <= t + 1)
                    .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList();
            case WIREMILL -> f_58857_.m_7465_().m_44051_().stream()
                    .filter(r -> r instanceof WiremillRecipe wr && wr.getMinTier() <= t + 1)
                    .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList();
            case LATHE -> f_58857_.m_7465_().m_44051_().stream()
                    .filter(r -> r instanceof LatheRecipe lr && lr.getMinTier() <= t + 1)
                    .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList();
            case COMPRESSOR -> f_58857_.m_7465_().m_44051_().stream()
                    .filter(r -> r instanceof CompressorRecipe cr && cr.getMinTier() <= t + 1)
                    .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList();
        };
    }

    /**
     * Crusher output depends on the machine tier. Other recipe classes use their own getters; any
     * other recipe goes through m_8043_ with the level's m_9598_, and the result is an empty stack
     * when there is no level.
     */
    public ItemStack getRecipeOutput(Recipe<?> r) {
        if (r instanceof CrusherRecipe cr)
            return cr.getOutputForTier(tier());
        if (r instanceof CompressorRecipe cr)
            return cr.getOutput();
        if (r instanceof WiremillRecipe wr)
            return wr.getOutput();
        if (r instanceof LatheRecipe lr)
            return lr.getOutput();
        if (f_58857_ != null)
            return r.m_8043_(f_58857_.m_9598_());
        return ItemStack.f_41583_;
    }

    /**
     * Names each ingredient after the first entry of its m_43908_ array, or "Item" when that array
     * is empty. Example: a wiremill recipe of 2 primary and 1 secondary reads "2x A + 1x B". Other
     * recipe types describe only their first ingredient, always as 1x.
     */
    public String getRecipeInputDescription(Recipe<?> r) {
        if (r instanceof WiremillRecipe wr) {
            String primaryName = wr.getPrimaryInput().m_43908_().length > 0
                    ? wr.getPrimaryInput().m_43908_()[0].m_41786_().getString() : "Item";
            String result = wr.getPrimaryCount() + "x " + primaryName;
            if (wr.hasSecondaryInput()) {
                String secondaryName = wr.getSecondaryInput().m_43908_().length > 0
                        ? wr.getSecondaryInput().m_43908_()[0].m_41786_().getString() : "Item";
                result = result + " + " + wr.getSecondaryCount() + "x " + secondaryName;
            }
            return result;
        }
        if (r instanceof LatheRecipe lr) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lr.getInputs().size(); i++) {
                LatheRecipe.CountedIngredient req = lr.getInputs().get(i);
                if (i > 0)
                    sb.append(" + ");
                String name = req.ingredient().m_43908_().length > 0
                        ? req.ingredient().m_43908_()[0].m_41786_().getString() : "Item";
                sb.append(req.count()).append("x ").append(name);
            }
            return sb.toString();
        }
        if (r instanceof CrusherRecipe cr) {
            String name = cr.getInput().m_43908_().length > 0 ? cr.getInput().m_43908_()[0].m_41786_().getString()
                    : "Item";
            return cr.getInputCount() + "x " + name;
        }
        if (r instanceof CompressorRecipe cr) {
            String name = cr.getInput().m_43908_().length > 0 ? cr.getInput().m_43908_()[0].m_41786_().getString()
                    : "Item";
            return cr.getInputCount() + "x " + name;
        }
        if (!r.m_7527_().isEmpty()) {
            Ingredient ingredient = r.m_7527_().get(0);
            String name = ingredient.m_43908_().length > 0 ? ingredient.m_43908_()[0].m_41786_().getString() : "Item";
            return "1x " + name;
        }
        return "";
    }

    public RefineryEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INDUSTRIAL_REFINERY.get(), pos, state);
    }

    /**
     * Falls back to REFINERY when the block is not a RefineryBlock or has no family set.
     */
    public IndustrialFamily family() {
        return m_58900_().m_60734_() instanceof RefineryBlock block && block.family != null
                ? block.family
                : IndustrialFamily.REFINERY;
    }

    /**
     * While the structure is missing or invalid this returns lastTier, so energy sizing, recipe
     * lists and the display keep the last valid tier.
     */
    public int tier() {
        return structure == null || !structure.valid() ? lastTier : structure.tier;
    }

    /**
     * Counts transfers reported by the ports; runTick turns them into inputRate and outputRate
     * when the 20-tick window rolls over.
     */
    public void transferred(boolean input, int count) {
        if (input)
            incoming += count;
        else
            outgoing += count;
    }

    /**
     * Reaches every loaded machine in every level and empties both the per-tier recipe lists and
     * the miss caches.
     */
    public static void clearRecipeCaches() {
        for (Set<RefineryEntity> machines : LOADED.values())
            for (RefineryEntity machine : machines) {
                machine.recipes.clear();
                machine.clearMissingCache();
            }
    }

    @Override
    public void onLoad() {
        // Only server-side instances are registered; marking dirty makes the first tick rebuild
        // the structure.
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_)
            LOADED.computeIfAbsent(f_58857_, k -> Collections.newSetFromMap(new WeakHashMap<>())).add(this);
        dirty = true;
    }

    @Override
    public void m_7651_() {
        if (f_58857_ != null && LOADED.containsKey(f_58857_))
            LOADED.get(f_58857_).remove(this);
        super.m_7651_();
    }

    /**
     * Marks machines dirty when the changed position is part of their structure or touches it on
     * any of six faces. A machine without a structure instead reacts to positions within distance
     * 2 of itself (measured by m_123333_).
     */
    public static void invalidateNear(Level level, BlockPos pos) {
        if (level.f_46443_)
            return;
        for (RefineryEntity be : LOADED.getOrDefault(level, Set.of()))
            if ((be.structure == null ? be.f_58858_.m_123333_(pos) <= 2 : be.structure.contains(pos))
                    || Arrays.stream(Direction.values())
                    .anyMatch(d -> be.structure != null && be.structure.contains(pos.m_121945_(d))))
                be.dirty = true;
    }

    /**
     * Unloading a chunk only sets the structure's unloaded flag, keeping its data; loading it back
     * marks the machine dirty so the structure is checked again.
     */
    public static void chunkChanged(Level level, int x, int z, boolean loaded) {
        for (RefineryEntity be : LOADED.getOrDefault(level, Set.of()))
            if (be.structure != null && be.structure.containsChunk(x, z)) {
                if (!loaded)
                    be.structure.unloaded = true;
                else
                    be.dirty = true;
            }
    }

    /**
     * Returns the first registered machine whose structure is valid, not dirty, loaded and holds a
     * state at pos, skipping entities for which m_58901_ is true; null if none matches.
     */
    public static RefineryEntity owner(Level level, BlockPos pos) {
        for (RefineryEntity be : LOADED.getOrDefault(level, Set.of()))
            if (!be.m_58901_() && !be.dirty && be.structure != null && be.structure.valid() && be.structure.states.containsKey(pos)
                    && be.structure.loaded(level))
                return be;
        return null;
    }

    public void tick() {
        // The finally block keeps recordActivity running even when runTick returns early or
        // throws.
        try {
            runTick();
        } finally {
            recordActivity();
        }
    }

    private void runTick() {
        // Client levels do nothing here.
        if (!(f_58857_ instanceof ServerLevel server))
            return;
        long now = f_58857_.m_46467_();
        energyUsed = 0;
        working = 0;
        statuses.clear();
        workingByProfile.clear();
        profileWait.clear();
        // Every 20 ticks or more the window totals are published as rates and reset. Example: 640
        // items produced since the last rollover become productionRate = 640 for the next window.
        if (now - productionWindow >= 20) {
            productionRate = produced;
            inputRate = incoming;
            outputRate = outgoing;
            workRate = workThisWindow;
            workThisWindow = 0;
            outgoing = incoming = 0;
            produced = 0;
            productionWindow = now;
        }
        // A valid structure that is not fully loaded pauses everything, including audits, unless
        // it is already marked dirty.
        if (structure != null && structure.valid() && !structure.loaded(f_58857_) && !dirty)
            return;
        // A block change inside a valid structure forces a rebuild below.
        if (structure != null && structure.valid() && !structure.unchanged(f_58857_))
            dirty = true;
        // A rebuild starts a fresh incremental scan; advance does up to VALIDATION_WORK of it per
        // tick, so a large structure stays invalid for several ticks and tier() meanwhile reports
        // lastTier.
        if (dirty || structure == null) {
            structure = new RefineryStructure(f_58858_, family());
            dirty = false;
            lastValidation = now;
        }
        if (!structure.complete)
            structure.advance(f_58857_, RefineryConfig.VALIDATION_WORK.get());
        if (!structure.valid() || structure.unloaded)
            return;
        // Remembered so tier() and the saved Tier survive a later invalid period.
        lastTier = structure.tier;
        growStabilizers();
        // The non-short-circuit | makes regenerate run even when refill already reported a change.
        if (stabilizers.refill(stability, tier(), activeStabilizers()) | stability.regenerate(tier()))
            m_6596_();
        // Exhausted stability causes a MachineFailure explosion and ends the tick.
        if (stability.depleted()) {
            MachineFailure.explode(server, f_58858_, tier());
            return;
        }
        // Audits at most PROCESSING_WORK queued jobs. A job whose position is no longer a chamber
        // is recovered (inputs returned or output delivered) and removed; jobs that could not be
        // recovered and jobs in real chambers go back to the end. Example: 10 queued and a budget
        // of 4 inspects the first 4 and rotates them to the back.
        int n = Math.min(jobAudit.size(), RefineryConfig.PROCESSING_WORK.get());
        for (int i = 0; i < n; i++) {
            BlockPos pos = jobAudit.removeFirst();
            Job job = jobs.get(pos);
            if (job == null)
                auditQueued.remove(pos);
            else if (!structure.chamberSet.contains(pos) && recover(job)) {
                jobs.remove(pos);
                auditQueued.remove(pos);
                m_6596_();
            } else
                jobAudit.addLast(pos);
        }
        // Short-circuit order means MachineControl.tick runs only when the machine is enabled; a
        // capacity of 0 also stops processing here.
        if (!(enabled && MachineControl.tick(this) && structure.capacity != 0))
            return;
        ensureDefaultProfile();
        prepareStock();
        int size = structure.chambers.size(), served = 0;
        // Only the operational chambers (limited by capacity) are split among
        // profiles, the same way the panel computes its targets.
        int operationalLimit = Math.min(size, structure.capacity);
        // The same split that snapshot shows: only min(chambers, capacity) chambers are divided
        // among profiles.
        Map<Integer, Integer> targetChambers = ProcessingProfile.allocateChambers(profiles, operationalLimit);
        // Track active jobs per profile so candidate ordering accounts for in-flight
        // work.
        Map<Integer, Integer> activeChambers = new HashMap<>();
        for (Job j : jobs.values())
            activeChambers.merge(j.profileId, 1, Integer::sum);
        // Per-tick distribution budget: tier-scaled energy per unit times DISTRIBUTION parts. Each
        // advanced chamber's cost counts against it through energyUsed. Example: a budget of 300
        // with cost 100 allows three chambers per tick.
        long distribution = multiplySafe(
                RefineryRecipes.scaled(RefineryConfig.ENERGY_PER_UNIT.get(), tier()), structure.count(RefineryPart.DISTRIBUTION));
        // floorMod brings schedule back into range after the chamber list has shrunk.
        schedule = Math.floorMod(schedule, size);
        // Visits at most PROCESSING_WORK chambers, starting at schedule and wrapping around the
        // list.
        for (int i = 0; i < Math.min(size, RefineryConfig.PROCESSING_WORK.get()); i++) {
            BlockPos pos = structure.chambers.get((schedule + i) % size);
            int chamberTier = structure.states.get(pos).m_61143_(RefineryBlock.TIER);
            // Chambers above the structure's tier are skipped.
            if (chamberTier > tier()) {
                statuses.put(pos, "tier");
                continue;
            }
            // served counts chambers that advanced this tick; once it reaches capacity, the rest
            // are marked capacity.
            if (served >= structure.capacity) {
                statuses.put(pos, "capacity");
                continue;
            }
            Job job = jobs.get(pos);
            // A finished job whose output does not fit keeps its chamber busy and is retried on
            // the next visit.
            if (job != null && job.done()) {
                if (!complete(job)) {
                    statuses.put(pos, "output");
                    continue;
                }
                activeChambers.merge(job.profileId, -1, Integer::sum);
                jobs.remove(pos);
                job = null;
                m_6596_();
            }
            // The cost is checked before reserving, using the job's tier or else the chamber's, so
            // inputs are not escrowed when this chamber could not be paid for this tick.
            int workTier = job == null ? chamberTier : job.tier;
            long cost = MachineUpgrades.energyCost(RefineryRecipes.ENERGY[workTier], items, MODULE_FIRST, workTier);
            if (cost > distribution - energyUsed) {
                statuses.put(pos, "distribution");
                continue;
            }
            if (energy.getLongEnergyStored() < cost) {
                statuses.put(pos, "energy");
                continue;
            }
            if (job == null) {
                // Profiles without an allocation, or whose stock target is reached,
                // don't reserve work here.
                job = reserveForProfiles(chamberTier, targetChambers, activeChambers);
                if (job != null) {
                    jobs.put(pos, job);
                    // auditQueued.add returns false when the position is already queued, which
                    // keeps duplicates out of jobAudit.
                    if (auditQueued.add(pos))
                        jobAudit.addLast(pos);
                    m_6596_();
                } else {
                    // The reason summarises the wait reasons profiles recorded this tick,
                    // preferring output over target.
                    statuses.put(pos, reservationWaitReason());
                    continue;
                }
            }
            // Restored jobs may carry a tier above this chamber or the structure; they are skipped
            // without spending. If consumeInternal fails the job stays reserved and unadvanced.
            cost = MachineUpgrades.energyCost(RefineryRecipes.ENERGY[job.tier], items, MODULE_FIRST, job.tier);
            if (job.tier > chamberTier || job.tier > tier() || cost > distribution - energyUsed
                    || !energy.consumeInternal(cost))
                continue;
            // Work is capped at what remains, so progress never passes required. Example: required
            // 200, progress 190, speed 25 gives work 10.
            int work = Math.min(job.required - job.progress, MachineUpgrades.work(items, MODULE_FIRST, job.tier));
            job.progress += work;
            energyUsed += cost;
            served++;
            working++;
            workThisWindow += work;
            statuses.put(pos, "processing");
            workingByProfile.merge(job.profileId, 1, Integer::sum);
            // Work drains stability by job tier; refilling right after keeps later chambers in
            // this tick from seeing a depleted value that stored stabilizers could cover.
            stability.process(job.tier, items, work);
            stabilizers.refill(stability, job.tier, activeStabilizers());
            m_6596_();
            MachineControl.worked(this);
            // A job finished by this step is delivered at once if its output fits; otherwise it
            // waits in the chamber for a later visit.
            if (job.done() && complete(job)) {
                activeChambers.merge(job.profileId, -1, Integer::sum);
                jobs.remove(pos);
            }
            // Checked after each chamber so an explosion stops further processing in the same
            // tick.
            if (stability.depleted()) {
                MachineFailure.explode(server, f_58858_, tier());
                return;
            }
        }
        // The next tick starts past the chambers served, advancing by at least one. Example: size
        // 8, schedule 6, served 3 gives 1.
        schedule = (schedule + Math.max(1, served)) % size;
    }

    /**
     * Saturates at Long.MAX_VALUE for positive b when a × b would overflow; zero or negative b
     * multiplies directly.
     */
    private static long multiplySafe(long a, long b) {
        return b > 0 && a > Long.MAX_VALUE / b ? Long.MAX_VALUE : a * b;
    }

    /**
     * Combines this tick's profile wait reasons, preferring output over target over waiting.
     */
    private String reservationWaitReason() {
        if (profileWait.containsValue("output"))
            return "output";
        if (profileWait.containsValue("target"))
            return "target";
        return "waiting";
    }

    private Job reserveForProfiles(int tier, Map<Integer, Integer> targetChambers, Map<Integer, Integer> activeChambers) {
        // A new recipe source, detected by identity, drops the per-tier recipe lists and all
        // cached misses.
        if (recipeManager != f_58857_.m_7465_()) {
            recipes.clear();
            missingRecipeVersion.clear();
            recipeManager = f_58857_.m_7465_();
        }
        List<ProcessingProfile> candidates = new ArrayList<>();
        for (ProcessingProfile p : profiles) {
            // Disabled profiles and profiles with no allocation never reserve.
            if (!p.enabled() || p.allocationValue() <= 0)
                continue;
            candidates.add(p);
        }
        // Order candidates by (underfilled vs target, priority weight desc, deficit vs
        // target desc, profile id asc), then fall through if no recipe matches.
        candidates.sort((a, b) -> {
            int defA = targetChambers.getOrDefault(a.id(), 0) - activeChambers.getOrDefault(a.id(), 0);
            int defB = targetChambers.getOrDefault(b.id(), 0) - activeChambers.getOrDefault(b.id(), 0);
            int quota = Boolean.compare(defB > 0, defA > 0);
            if (quota != 0)
                return quota;
            int prio = Integer.compare(b.priority().weight, a.priority().weight);
            if (prio != 0)
                return prio;
            int def = Integer.compare(defB, defA);
            if (def != 0)
                return def;
            return Integer.compare(a.id(), b.id());
        });
        for (ProcessingProfile prof : candidates) {
            // stockAllows can change the profile's reached flag; when it does, m_6596_ is called
            // so the change is saved.
            boolean reachedBefore = prof.targetReached();
            boolean stockAllows = prof.stockAllows(storedStock.getOrDefault(prof.id(), 0L),
                    pendingStock.getOrDefault(prof.id(), 0L));
            if (reachedBefore != prof.targetReached())
                m_6596_();
            // A profile at its stock target waits, and the next candidate is tried.
            if (!stockAllows) {
                profileWait.put(prof.id(), "target");
                continue;
            }
            Job job = reserveForProfile(tier, prof);
            if (job != null) {
                // The Job constructor defaults profileId to 1; the owning profile is set here.
                job.profileId = prof.id();
                activeChambers.merge(prof.id(), 1, Integer::sum);
                // Adds the new output to the pending totals of every profile whose product set
                // holds it, so later chambers in the same tick see the raised count.
                ItemKey key = ItemKey.of(job.output);
                for (ProcessingProfile p : profiles)
                    if (stockProducts.getOrDefault(p.id(), Set.of()).contains(key))
                        pendingStock.merge(p.id(), (long) job.output.m_41613_(), Long::sum);
                return job;
            }
        }
        return null;
    }

    private Job reserveForProfile(int tier, ProcessingProfile profile) {
        // Tier in the high 32 bits and profile id in the low 32. Example: tier 3 and profile 5
        // give (3 << 32) | 5. A stored version equal to the current one means nothing changed
        // since the last failure, so the scan is skipped and the stored reason reused.
        long missKey = ((long) tier << 32) | (profile.id() & 0xffffffffL);
        if (missingRecipeVersion.getOrDefault(missKey, -1L) == inventoryVersion) {
            profileWait.put(profile.id(), failedReasons.getOrDefault(missKey, "waiting"));
            return null;
        }
        // Reset before the family scan; fits sets it whenever a candidate output has no room.
        outputBlocked = false;
        Job job = switch (family()) {
            case REFINERY -> reserveRefinery(tier, profile);
            case CRUSHER -> reserveCrusher(tier, profile);
            case WIREMILL -> reserveWiremill(tier, profile);
            case LATHE -> reserveLathe(tier, profile);
            case COMPRESSOR -> reserveCompressor(tier, profile);
        };
        if (job != null)
            return job;
        // The failure is cached against the current inventoryVersion, and the reason becomes
        // output if any candidate was blocked by output space.
        failedReasons.put(missKey, outputBlocked ? "output" : "waiting");
        profileWait.put(profile.id(), outputBlocked ? "output" : "waiting");
        missingRecipeVersion.put(missKey, inventoryVersion);
        return null;
    }

    /**
     * A recipe must pass both the global disable list and the profile's own filter.
     */
    private boolean allowsForProfile(ProcessingProfile profile, String recipeId) {
        return isRecipeAllowed(recipeId) && profile.allows(recipeId);
    }

    /**
     * Refinery jobs escrow one item even when that item is Compressed Matter, so
     * recovering from a broken structure cannot duplicate the matter unit.
     */
    private Job reserveRefinery(int tier, ProcessingProfile profile) {
        // Uses only single-ingredient recipes of this tier's type. Occupied input slots are tried
        // in order against their effective stack, so Compressed Matter is matched by its stored
        // material; the first allowed recipe whose output fits wins.
        List<Recipe<?>> available = recipes.computeIfAbsent(tier, t -> f_58857_.m_7465_()
                .m_44051_().stream().filter(r -> r.m_6671_() == RefineryRecipes.type(t))
                .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList());
        for (int slot : inputs.activeOccupied()) {
            ItemStack input = inputs.getStackInSlot(slot);
            if (input.m_41619_())
                continue;
            ItemStack effective = CompressedInventoryHelper.getEffectiveStack(input);
            for (Recipe<?> recipe : available) {
                if (!allowsForProfile(profile, recipe.m_6423_().toString()))
                    continue;
                if (recipe.m_7527_().size() != 1 || !recipe.m_7527_().get(0).test(effective))
                    continue;
                ItemStack output = recipe.m_8043_(f_58857_.m_9598_()).m_41777_();
                if (output.m_41619_() || !fits(List.of(output)))
                    continue;
                ItemStack escrow;
                // Compressed Matter is reduced in place by one unit, so inventoryChanged is called
                // by hand; the escrow is one item of its material, or Items.f_41852_ when no
                // material is reported.
                if (net.soltatra.chaosmod.compression.CompressedMatterItem.isCompressedMatter(input)) {
                    net.soltatra.chaosmod.compression.CompressedMatterItem.extract(input, 1);
                    inventoryChanged();
                    Item mat = net.soltatra.chaosmod.compression.CompressedMatterItem.material(input);
                    escrow = new ItemStack(mat != null ? mat : Items.f_41852_);
                } else
                    escrow = inputs.extractItem(slot, 1, false);
                // The crafting remainder of the escrowed item is stored with the job and delivered
                // together with the output; the work needed comes from RefineryRecipes.WORK for
                // the tier.
                return new Job(tier, recipe.m_6423_().toString(), List.of(escrow), output,
                        escrow.hasCraftingRemainingItem() ? escrow.getCraftingRemainingItem() : ItemStack.f_41583_, 0,
                        RefineryRecipes.WORK[tier]);
            }
        }
        return null;
    }

    /**
     * Crusher jobs reserve the recipe's input count and the output for the given
     * tier.
     */
    private Job reserveCrusher(int tier, ProcessingProfile profile) {
        // Availability is first checked with hasEnough over processingContents, then extractEscrow
        // removes the items; if extraction still comes up short it rolls back and the next recipe
        // is tried.
        ItemStackHandler contents = inputs.processingContents();
        List<Recipe<?>> available = recipes.computeIfAbsent(tier, t -> f_58857_.m_7465_().m_44051_()
                .stream().filter(r -> r instanceof CrusherRecipe c && c.getMinTier() <= t + 1)
                .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList());
        for (Recipe<?> r : available) {
            CrusherRecipe recipe = (CrusherRecipe) r;
            if (!allowsForProfile(profile, recipe.m_6423_().toString())
                    || !CompressedInventoryHelper.hasEnough(contents, 0, contents.getSlots(), recipe.getInput(), recipe.getInputCount()))
                continue;
            ItemStack output = recipe.getOutputForTier(tier);
            if (output.m_41619_() || !fits(List.of(output)))
                continue;
            List<ItemStack> escrowed = extractEscrow(recipe.getInput(), recipe.getInputCount());
            if (escrowed.isEmpty())
                continue;
            // Bumped because escrow changed the inputs, so cached misses from before no longer
            // apply.
            inventoryVersion++;
            return new Job(tier, recipe.m_6423_().toString(), escrowed, output, ItemStack.f_41583_, 0, RefineryRecipes.WORK[tier]);
        }
        return null;
    }

    /**
     * Both inputs are checked before anything is extracted; the secondary needs its own check
     * because the recipe may have none.
     */
    private Job reserveWiremill(int tier, ProcessingProfile profile) {
        ItemStackHandler contents = inputs.processingContents();
        List<Recipe<?>> available = recipes.computeIfAbsent(tier, t -> f_58857_.m_7465_().m_44051_()
                .stream().filter(r -> r instanceof WiremillRecipe wr && wr.getMinTier() <= t + 1)
                .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList());
        for (Recipe<?> r : available) {
            WiremillRecipe recipe = (WiremillRecipe) r;
            if (!allowsForProfile(profile, recipe.m_6423_().toString())) continue;
            if (!CompressedInventoryHelper.hasEnough(contents, 0, contents.getSlots(), recipe.getPrimaryInput(), recipe.getPrimaryCount()))
                continue;
            if (recipe.hasSecondaryInput()
                    && !CompressedInventoryHelper.hasEnough(contents, 0, contents.getSlots(), recipe.getSecondaryInput(), recipe.getSecondaryCount()))
                continue;
            ItemStack output = recipe.getOutput();
            if (output.m_41619_() || !fits(List.of(output))) continue;
            ArrayList<ItemStack> escrowed = new ArrayList<>(extractEscrow(recipe.getPrimaryInput(), recipe.getPrimaryCount()));
            if (escrowed.isEmpty()) continue;
            if (recipe.hasSecondaryInput()) {
                List<ItemStack> secondary = extractEscrow(recipe.getSecondaryInput(), recipe.getSecondaryCount());
                // A short secondary returns the already escrowed primary before moving on to the
                // next recipe.
                if (secondary.isEmpty()) { refundEscrow(escrowed); continue; }
                escrowed.addAll(secondary);
            }
            inventoryVersion++;
            return new Job(tier, recipe.m_6423_().toString(), escrowed, output, ItemStack.f_41583_, 0, RefineryRecipes.WORK[tier]);
        }
        return null;
    }

    /**
     * Every counted input must be present before extraction; the loop stops at the first missing
     * one.
     */
    private Job reserveLathe(int tier, ProcessingProfile profile) {
        ItemStackHandler contents = inputs.processingContents();
        List<Recipe<?>> available = recipes.computeIfAbsent(tier, t -> f_58857_.m_7465_().m_44051_()
                .stream().filter(r -> r instanceof LatheRecipe lr && lr.getMinTier() <= t + 1)
                .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList());
        for (Recipe<?> r : available) {
            LatheRecipe recipe = (LatheRecipe) r;
            if (!allowsForProfile(profile, recipe.m_6423_().toString())) continue;
            boolean canCraft = true;
            for (LatheRecipe.CountedIngredient req : recipe.getInputs()) {
                if (!CompressedInventoryHelper.hasEnough(contents, 0, contents.getSlots(), req.ingredient(), req.count())) {
                    canCraft = false; break;
                }
            }
            if (!canCraft) continue;
            ItemStack output = recipe.getOutput();
            if (output.m_41619_() || !fits(List.of(output))) continue;
            ArrayList<ItemStack> escrowed = new ArrayList<>();
            boolean shortfall = false;
            // Inputs are escrowed in recipe order; any shortfall returns all that was taken so
            // far.
            for (LatheRecipe.CountedIngredient req : recipe.getInputs()) {
                List<ItemStack> part = extractEscrow(req.ingredient(), req.count());
                if (part.isEmpty()) { shortfall = true; break; }
                escrowed.addAll(part);
            }
            if (shortfall) { refundEscrow(escrowed); continue; }
            inventoryVersion++;
            return new Job(tier, recipe.m_6423_().toString(), escrowed, output, ItemStack.f_41583_, 0, RefineryRecipes.WORK[tier]);
        }
        return null;
    }

    /**
     * Same check, fit and escrow sequence as the crusher, using the recipe's single counted input.
     */
    private Job reserveCompressor(int tier, ProcessingProfile profile) {
        ItemStackHandler contents = inputs.processingContents();
        List<Recipe<?>> available = recipes.computeIfAbsent(tier, t -> f_58857_.m_7465_().m_44051_()
                .stream().filter(r -> r instanceof CompressorRecipe cr && cr.getMinTier() <= t + 1)
                .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList());
        for (Recipe<?> r : available) {
            CompressorRecipe recipe = (CompressorRecipe) r;
            if (!allowsForProfile(profile, recipe.m_6423_().toString())) continue;
            if (!CompressedInventoryHelper.hasEnough(contents, 0, contents.getSlots(), recipe.getInput(), recipe.getInputCount()))
                continue;
            ItemStack output = recipe.getOutput();
            if (output.m_41619_() || !fits(List.of(output))) continue;
            List<ItemStack> escrowed = extractEscrow(recipe.getInput(), recipe.getInputCount());
            if (escrowed.isEmpty()) continue;
            inventoryVersion++;
            return new Job(tier, recipe.m_6423_().toString(), escrowed, output, ItemStack.f_41583_, 0, RefineryRecipes.WORK[tier]);
        }
        return null;
    }

    /**
     * Pulls {@code amount} matching items from the input slots, taking regular
     * (non-compressed) stacks before Compressed Matter. If not enough is found,
     * what was taken is put back where it fits and an empty list is returned.
     */
    private List<ItemStack> extractEscrow(Ingredient ingredient, int amount) {
        // Two passes over the active occupied inputs: plain stacks first, then Compressed Matter.
        // Example: needing 10 with a plain stack of 4 and matter storing 100 escrows 4 plain items
        // and 6 from the matter.
        ArrayList<ItemStack> escrowed = new ArrayList<>();
        int remaining = amount;
        for (int i : inputs.activeOccupied()) {
            if (remaining == 0) break;
            ItemStack s = inputs.getStackInSlot(i);
            if (s.m_41619_()) continue;
            // Matter is left to the second pass so plain stacks are used up first.
            if (net.soltatra.chaosmod.compression.CompressedMatterItem.isCompressedMatter(s)) continue;
            if (!ingredient.test(s)) continue;
            int take = Math.min(s.m_41613_(), remaining);
            ItemStack ex = inputs.extractItem(i, take, false);
            if (!ex.m_41619_()) { escrowed.add(ex); remaining -= ex.m_41613_(); }
        }
        for (int i : inputs.activeOccupied()) {
            if (remaining == 0) break;
            ItemStack s = inputs.getStackInSlot(i);
            if (s.m_41619_()) continue;
            if (!net.soltatra.chaosmod.compression.CompressedMatterItem.isCompressedMatter(s)) continue;
            ItemStack effective = CompressedInventoryHelper.getEffectiveStack(s);
            if (!ingredient.test(effective)) continue;
            long stored = net.soltatra.chaosmod.compression.CompressedMatterItem.getStoredAmount(s);
            // Taking no more than the matter stores; its items are rebuilt from its material.
            int available = (int) Math.min(remaining, stored);
            int take = Math.min(available, remaining);
            // The matter stack is changed in place rather than through the handler, so callers
            // bump inventoryVersion after a successful escrow.
            net.soltatra.chaosmod.compression.CompressedMatterItem.extract(s, take);
            Item mat = net.soltatra.chaosmod.compression.CompressedMatterItem.material(s);
            ItemStack extracted = new ItemStack(mat != null ? mat : Items.f_41852_, take);
            escrowed.add(extracted);
            remaining -= take;
        }
        // With less than amount found, everything escrowed is put back and an empty list tells the
        // caller to move on.
        if (remaining > 0) {
            // Roll back: re-insert what was extracted.
            refundEscrow(escrowed);
            return List.of();
        }
        return escrowed;
    }

    /**
     * Returns escrowed stacks to the inputs, dropping any stack that does not fit.
     */
    private void refundEscrow(List<ItemStack> escrowed) {
        // Each stack is planned and committed on its own; a stack with no room is dropped at the
        // centre of the machine's block.
        for (ItemStack refund : escrowed) {
            NavigableMap<Integer, ItemStack> plan = inputs.plan(List.of(refund));
            if (plan != null) inputs.commit(plan);
            else drop(refund);
        }
    }

    /**
     * outputBlocked is only ever set here, never cleared, so one blocked candidate marks the whole
     * reservation attempt.
     */
    private boolean fits(List<ItemStack> results) {
        boolean fits = outputSnapshot(results) != null;
        outputBlocked |= !fits;
        return fits;
    }

    /**
     * A plan for placing the stacks without changing anything; null means they do not all fit.
     */
    private NavigableMap<Integer, ItemStack> outputSnapshot(List<ItemStack> results) {
        return outputs.plan(results);
    }

    private boolean complete(Job job) {
        // Output and remainder are planned together, so neither is placed unless both fit;
        // produced counts only the main output.
        NavigableMap<Integer, ItemStack> snapshot = outputSnapshot(List.of(job.output, job.remainder));
        if (snapshot == null)
            return false;
        outputs.commit(snapshot);
        produced += job.output.m_41613_();
        return true;
    }

    private boolean recover(Job job) {
        // A finished job is recovered by delivering its output.
        if (job.done())
            return complete(job);
        // Unfinished jobs return each escrowed stack that fits; stacks that do not fit stay in the
        // job for a later audit.
        Iterator<ItemStack> it = job.inputs.iterator();
        while (it.hasNext()) {
            ItemStack rest = it.next();
            NavigableMap<Integer, ItemStack> snapshot = inputs.plan(List.of(rest));
            if (snapshot != null) {
                inputs.commit(snapshot);
                rest = ItemStack.f_41583_;
            }
            if (rest.m_41619_())
                it.remove();
        }
        // The job can be removed only once every input has been returned.
        return job.inputs.isEmpty();
    }

    /**
     * Drops every slot, the extra view contents, stored stabilizers and each job's items: output
     * and remainder for finished jobs, escrowed inputs otherwise. Runs on the server only.
     */
    public void dropContents() {
        if (f_58857_ == null || f_58857_.f_46443_)
            return;
        for (int i = 0; i < SLOTS; i++) {
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5,
                    f_58858_.m_123343_() + .5, items.getStackInSlot(i));
            items.setStackInSlot(i, ItemStack.f_41583_);
        }
        for (ItemStack stack : inputs.extraContents())
            drop(stack);
        inputs.clearExtras();
        for (ItemStack stack : outputs.extraContents())
            drop(stack);
        outputs.clearExtras();
        for (ItemStack stack : stabilizers.contents())
            drop(stack);
        stabilizers.clear();
        for (Job j : jobs.values())
            if (j.done()) {
                drop(j.output);
                drop(j.remainder);
            } else
                for (ItemStack in : j.inputs)
                    drop(in);
        jobs.clear();
    }

    private void drop(ItemStack stack) {
        Containers.m_18992_(f_58857_, f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5,
                f_58858_.m_123343_() + .5, stack);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Extra contents of the input and output views are saved apart from the 40-slot handler.
        tag.m_128365_("Items", items.serializeNBT());
        tag.m_128365_("ExtraInputs", inputs.serializeNBT());
        tag.m_128365_("ExtraOutputs", outputs.serializeNBT());
        tag.m_128365_("Stabilizers", stabilizers.serializeNBT());
        tag.m_128365_("Energy", energy.serializeNBT());
        stability.save(tag);
        tag.m_128379_("Enabled", enabled);
        tag.m_128405_("Tier", lastTier);
        tag.m_128405_("Schedule", schedule);
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, Job> e : jobs.entrySet()) {
            CompoundTag j = e.getValue().save();
            // The chamber position is packed into a long by m_121878_; m_142466_ unpacks it with
            // m_122022_.
            j.m_128356_("Position", e.getKey().m_121878_());
            list.add(j);
        }
        tag.m_128365_("Jobs", list);
        ListTag disList = new ListTag();
        for (String id : disabledRecipes)
            disList.add(StringTag.m_129297_(id));
        tag.m_128365_("DisabledRecipes", disList);
        // Ensures the saved profile list is never empty.
        ensureDefaultProfile();
        tag.m_128405_("NextProfileId", nextProfileId);
        ListTag profList = new ListTag();
        for (ProcessingProfile p : profiles)
            profList.add(p.save());
        tag.m_128365_("Profiles", profList);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // A tag carrying View is a client update; only the view is replaced and no other state is
        // touched.
        if (tag.m_128441_("View")) {
            view = tag.m_128469_("View");
            return;
        }
        stockProducts.clear();
        activity.clear();
        workingByProfile.clear();
        super.m_142466_(tag);
        if (tag.m_128441_("Items")) {
            // The saved handler is copied and its Size forced to SLOTS, so saves with another slot
            // count load into the 40-slot layout.
            CompoundTag saved = tag.m_128469_("Items").m_6426_();
            saved.m_128405_("Size", SLOTS);
            items.deserializeNBT(saved);
        }
        if (tag.m_128441_("Stabilizers"))
            stabilizers.deserializeNBT(tag.m_128469_("Stabilizers"));
        inputs.deserializeNBT(tag.m_128469_("ExtraInputs"));
        outputs.deserializeNBT(tag.m_128469_("ExtraOutputs"));
        // Move a stabilizer left in the old flux slot into the stabilizer storage.
        if (!items.getStackInSlot(FLUX).m_41619_()) {
            // The leftover goes into stabilizer slot 0 when it is empty, otherwise into a new slot
            // appended at the end.
            int destination = stabilizers.getStackInSlot(0).m_41619_() ? 0 : stabilizers.getSlots();
            stabilizers.grow(destination + 1);
            stabilizers.setStackInSlot(destination, items.getStackInSlot(FLUX));
            items.setStackInSlot(FLUX, ItemStack.f_41583_);
        }
        energy.deserializeNBT(tag.m_128423_("Energy"));
        stability.load(tag);
        // A missing Enabled key means enabled.
        enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        lastTier = Math.max(2, Math.min(6, tag.m_128451_("Tier")));
        schedule = Math.max(0, tag.m_128451_("Schedule"));
        jobs.clear();
        jobAudit.clear();
        auditQueued.clear();
        missingRecipeVersion.clear();
        disabledRecipes.clear();
        profiles.clear();
        // nextProfileId is raised past every loaded id, so new profiles never reuse an id.
        nextProfileId = Math.max(1, tag.m_128451_("NextProfileId"));
        // NBT type 9 is a list; its elements are read as compounds (10) here and as strings (8)
        // for the disabled recipes.
        if (tag.m_128425_("Profiles", 9)) {
            ListTag profList = tag.m_128437_("Profiles", 10);
            for (int i = 0; i < profList.size(); i++) {
                ProcessingProfile p = ProcessingProfile.load(profList.m_128728_(i));
                profiles.add(p);
                nextProfileId = Math.max(nextProfileId, p.id() + 1);
            }
        }
        ensureDefaultProfile();
        if (tag.m_128425_("DisabledRecipes", 9)) {
            ListTag disList = tag.m_128437_("DisabledRecipes", 8);
            for (int i = 0; i < disList.size(); i++)
                disabledRecipes.add(disList.m_128778_(i));
        }
        // Every restored job goes into the audit queue, so jobs whose chamber no longer exists
        // after revalidation are recovered.
        for (Tag t : tag.m_128437_("Jobs", 10)) {
            CompoundTag n = (CompoundTag) t;
            Job job = Job.load(n);
            if (job != null) {
                BlockPos pos = BlockPos.m_122022_(n.m_128454_("Position"));
                jobs.put(pos, job);
                if (auditQueued.add(pos))
                    jobAudit.addLast(pos);
            }
        }
        // Also forces the structure to be rebuilt from the world instead of being taken from the
        // saved data.
        dirty = true; // Revalidate the structure on the next tick.
    }

    public CompoundTag snapshot(int page) {
        // Chamber page only, with recipe page 0 and the first profile selected.
        return snapshot(page, 0, 0);
    }

    public CompoundTag snapshot(int page, int recipePage) {
        return snapshot(page, recipePage, 0);
    }

    /**
     * Builds the client view: machine stats, profile rows, one page of recipe rows
     * ({@code recipePage}) and one page of chamber rows ({@code page}).
     * {@code selectedProfileIdx} picks the profile the recipe toggles refer to.
     */
    public CompoundTag snapshot(int page, int recipePage, int selectedProfileIdx) {
        ensureDefaultProfile();
        // Stock totals are recomputed on the server only; the client sees them as saved in the
        // profile rows.
        if (f_58857_ != null && !f_58857_.f_46443_)
            prepareStock();
        CompoundTag v = new CompoundTag();
        // ActiveItemSlots tells the GUI how many of the item slots are usable.
        v.m_128405_("InputSlots", inputs.getSlots());
        v.m_128405_("OutputSlots", outputs.getSlots());
        v.m_128405_("ActiveItemSlots", inventoryCapacity());
        // The part of energy capacity above the configured buffer, never below zero.
        v.m_128356_("EnergyBonus", Math.max(0, energyCapacity() - RefineryConfig.BUFFER.get()));
        v.m_128356_("InputBonus",
                multiplySafe(RefineryRecipes.scaled(RefineryConfig.ENERGY_PER_PORT.get(), tier()), energyUnits()));
        v.m_128356_("UnitInput", RefineryRecipes.scaled(RefineryConfig.ENERGY_PER_PORT.get(), tier()));
        v.m_128356_("UnitBuffer",
                multiplySafe(200L, distributionPerUnit()));
        v.m_128405_("StabilizerSlots", activeStabilizers());
        v.m_128405_("StoredStabilizerSlots", stabilizers.getSlots());
        v.m_128356_("Energy", energy.getLongEnergyStored());
        v.m_128356_("MaxEnergy", energy.getLongMaxEnergyStored());
        v.m_128356_("Usage", energyUsed);
        v.m_128356_("Rate", productionRate);
        v.m_128356_("InputRate", inputRate);
        v.m_128356_("OutputRate", outputRate);
        v.m_128356_("WorkRate", workRate);
        v.m_128405_("Stability", stability.display());
        v.m_128405_("Tier", tier());
        v.m_128405_("Working", working);
        v.m_128379_("Enabled", enabled);
        v.m_128405_("Speed", MachineUpgrades.work(items, MODULE_FIRST, tier()));

        // Compute quota targets so each profile renders its target/active/borrowed
        // split.
        int operationalLimit = structure != null ? Math.min(structure.chambers.size(), structure.capacity) : 0;
        Map<Integer, Integer> targetChambers = ProcessingProfile.allocateChambers(profiles, operationalLimit);
        Map<Integer, Integer> activeChambers = new HashMap<>();
        for (Job j : jobs.values())
            activeChambers.merge(j.profileId, 1, Integer::sum);
        // Clamp and echo the selected profile index.
        int selIdx = Math.max(0, Math.min(profiles.size() - 1, selectedProfileIdx));
        v.m_128405_("SelectedProfile", selIdx);
        // Per-profile row data.
        ListTag profTag = new ListTag();
        for (ProcessingProfile p : profiles) {
            CompoundTag pt = p.save();
            pt.m_128356_("StoredStock", storedStock.getOrDefault(p.id(), 0L));
            pt.m_128356_("PendingStock", pendingStock.getOrDefault(p.id(), 0L));
            pt.m_128365_("Activity", activity.computeIfAbsent(p.id(), id -> new IndustrialActivity())
                    .snapshot(f_58857_ == null ? 0L : f_58857_.m_46467_()));
            pt.m_128405_("TargetChambers", targetChambers.getOrDefault(p.id(), 0));
            pt.m_128405_("ActiveChambers", activeChambers.getOrDefault(p.id(), 0));
            pt.m_128405_("WorkingChambers", workingByProfile.getOrDefault(p.id(), 0));
            // Borrowed chambers are active jobs beyond the profile's target. Example: 3 active
            // against a target of 1 shows 2 borrowed.
            pt.m_128405_("BorrowedChambers", Math.max(0,
                    activeChambers.getOrDefault(p.id(), 0) - targetChambers.getOrDefault(p.id(), 0)));
            profTag.add(pt);
        }
        v.m_128365_("Profiles", profTag);
        // Recipe rows. Allowed reflects the *selected* profile as well as the global
        // disable list.
        ProcessingProfile selectedProf = profiles.get(selIdx);
        List<? extends Recipe<?>> allRecipes = getAvailableRecipes();
        v.m_128405_("TotalRecipes", allRecipes.size());
        v.m_128405_("RecipePage", recipePage);
        ListTag recList = new ListTag();
        // Four recipe rows per page; page 2 covers indexes 8..11, cut short at the end of the
        // list.
        int recStart = recipePage * 4;
        for (int i = recStart; i < Math.min(allRecipes.size(), recStart + 4); i++) {
            Recipe<?> r = allRecipes.get(i);
            CompoundTag rTag = new CompoundTag();
            String rId = r.m_6423_().toString();
            rTag.m_128359_("Id", rId);
            rTag.m_128379_("Allowed", selectedProf.allows(rId) && isRecipeAllowed(rId));
            ItemStack out = getRecipeOutput(r);
            rTag.m_128365_("Output", out.m_41739_(new CompoundTag()));
            rTag.m_128359_("Name", out.m_41786_().getString());
            rTag.m_128359_("Inputs", getRecipeInputDescription(r));
            recList.add(rTag);
        }
        v.m_128365_("RecipeRows", recList);
        if (structure != null) {
            v.m_128359_("Phase", structure.unloaded ? "unloaded" : structure.phase);
            v.m_128356_("Validated", structure.visited);
            v.m_128379_("Validating", !structure.complete);
            v.m_128359_("Error", structure.error);
            // Valid here also requires the structure not to be dirty and to be loaded.
            v.m_128379_("Valid", structure.valid() && !dirty && structure.loaded(f_58857_));
            v.m_128405_("Capacity", structure.capacity);
            v.m_128405_("Chambers", structure.chambers.size());
            v.m_128359_("Dimensions",
                    (structure.max.m_123341_() - structure.min.m_123341_() + 1) + " x "
                            + (structure.max.m_123342_() - structure.min.m_123342_() + 1) + " x "
                            + (structure.max.m_123343_() - structure.min.m_123343_() + 1));
            if (structure.problem != null)
                v.m_128359_("Problem", structure.problem.m_121996_(f_58858_).m_123344_());
            for (RefineryPart p : RefineryPart.values())
                v.m_128405_(p.name(), structure.count(p));
            v.m_128356_("Intake", energyInputLimit());
            ListTag rows = new ListTag();
            // Six chamber rows per page; Index is 1-based for display.
            for (int i = page * 6; i < Math.min(structure.chambers.size(), page * 6 + 6); i++) {
                BlockPos pos = structure.chambers.get(i);
                CompoundTag row = new CompoundTag();
                Job job = jobs.get(pos);
                int ct = structure.states.get(pos).m_61143_(RefineryBlock.TIER);
                row.m_128405_("Index", i + 1);
                row.m_128405_("Tier", ct);
                row.m_128359_("Position", pos.m_121996_(f_58858_).m_123344_());
                row.m_128359_("Recipe", job == null ? "" : job.recipe);
                // Progress in thousandths. Example: 150 of 200 gives 750.
                row.m_128405_("Progress", job == null ? 0 : job.progress * 1000 / job.required);
                row.m_128356_("Cost", MachineUpgrades.energyCost(RefineryRecipes.ENERGY[job == null ? ct : job.tier], items, MODULE_FIRST, ct));
                // Falls back, when this tick set no status, to tier, waiting, output, paused,
                // energy or scheduled, checked in that order.
                row.m_128359_("Status", statuses.containsKey(pos) ? statuses.get(pos) : ct > tier() ? "tier"
                        : job == null ? "waiting" : job.done() ? "output" : !enabled ? "paused"
                        : energy.getLongEnergyStored() < RefineryRecipes.ENERGY[job.tier] ? "energy" : "scheduled");
                rows.add(row);
            }
            v.m_128365_("Rows", rows);
        } else {
            v.m_128359_("Error", "validating");
            v.m_128379_("Valid", false);
        }
        // Wrapping the view under View lets m_142466_ tell a client update from a full save.
        CompoundTag wrapper = new CompoundTag();
        wrapper.m_128365_("View", v);
        return wrapper;
    }

    @Override
    public CompoundTag m_5995_() {
        // Update tags carry the first chamber page, recipe page 0 and the first profile.
        return snapshot(0);
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void setClientEnergy(long value) {
        // Sets the stored energy directly; it is called on the energy interface.
        energy.setEnergy(value);
    }

    @Override
    public long getLongEnergyStored() {
        return energy.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return energy.getLongMaxEnergyStored();
    }

    @Override
    public int getMachineStability() {
        return stability.display();
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(switch (family()) {
            case CRUSHER -> "block.chaosmod.industrial_crusher_terminal";
            case WIREMILL -> "block.chaosmod.industrial_wiremill_terminal";
            case LATHE -> "block.chaosmod.industrial_lathe_terminal";
            case COMPRESSOR -> "block.chaosmod.industrial_compressor_terminal";
            default -> "block.chaosmod.industrial_refinery_terminal";
        });
    }

    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new RefineryMenu(id, inv, this);
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }

    /**
     * One chamber's work in progress: escrowed inputs, the output and remainder fixed at
     * reservation, and progress toward required, all at a tier that never changes after
     * reservation.
     */
    static final class Job {
        final int tier, required;
        final String recipe;
        /**
         * Not final because recover removes stacks as they are returned.
         */
        List<ItemStack> inputs;
        final ItemStack output, remainder;
        int progress;
        // Profile that reserved this job; defaults to profile 1 but is overwritten by
        // reserveForProfiles. Saved with the job so stock accounting survives a
        // reload.
        int profileId = 1;

        Job(int tier, String recipe, List<ItemStack> inputs, ItemStack output, ItemStack remainder, int progress,
                int required) {
            this.tier = tier;
            this.recipe = recipe;
            // Copied into an ArrayList because callers pass immutable lists and recover needs to
            // remove entries.
            this.inputs = new ArrayList<>(inputs);
            this.output = output;
            this.remainder = remainder;
            this.progress = progress;
            this.required = required;
        }

        /**
         * Finished once progress reaches required; runTick caps progress at required.
         */
        boolean done() {
            return progress >= required;
        }

        CompoundTag save() {
            CompoundTag n = new CompoundTag();
            n.m_128405_("Tier", tier);
            n.m_128359_("Recipe", recipe);
            ListTag inList = new ListTag();
            for (ItemStack in : inputs)
                inList.add(in.m_41739_(new CompoundTag()));
            n.m_128365_("Inputs", inList);
            n.m_128365_("Output", output.m_41739_(new CompoundTag()));
            n.m_128365_("Remainder", remainder.m_41739_(new CompoundTag()));
            n.m_128405_("Progress", progress);
            n.m_128405_("Required", required);
            n.m_128405_("ProfileId", profileId);
            return n;
        }

        /**
         * Clamps tier to 0..6, required to 1..30000 and progress to 0..required; returns null when
         * the saved output is empty, and the loader then skips that entry.
         */
        static Job load(CompoundTag n) {
            int tier = Math.max(0, Math.min(6, n.m_128451_("Tier")));
            int required = Math.max(1, Math.min(30000, n.m_128451_("Required")));
            ArrayList<ItemStack> inputs = new ArrayList<>();
            if (n.m_128441_("Inputs")) {
                for (Tag t : n.m_128437_("Inputs", 10))
                    inputs.add(ItemStack.m_41712_((CompoundTag) t));
            } else if (n.m_128441_("Input")) {
                // Older saves stored a single input.
                inputs.add(ItemStack.m_41712_(n.m_128469_("Input")));
            }
            ItemStack output = ItemStack.m_41712_(n.m_128469_("Output"));
            if (output.m_41619_())
                return null;
            Job j = new Job(tier, n.m_128461_("Recipe"), inputs, output, ItemStack.m_41712_(n.m_128469_("Remainder")),
                    Math.max(0, Math.min(required, n.m_128451_("Progress"))), required);
            // Profile ids below 1 are raised to 1, the same id a new Job starts with.
            j.profileId = Math.max(1, n.m_128451_("ProfileId"));
            return j;
        }
    }
}
