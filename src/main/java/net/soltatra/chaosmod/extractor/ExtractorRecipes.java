/*
 * Holds the extractor's fixed tables and the math that reads them: tier names, per-tier energy and
 * work baselines, the resource unlock ladder and weighted drop tables for tiers 2 to 6. The
 * ladder, an id index over it and the drop tables are built once, lazily, by ensureInitialized,
 * which every ladder, drop and work query calls before reading them. An extraction flows from
 * eligibleDrops, which filters a tier's table by unlock, a global disabled set and a profile, to
 * rollDrop, which picks one entry by weight, to rollStack, which picks the stack size.
 * requiredWork and scaled turn a tier into work and energy costs, and requiredWork also reads a
 * shared override map that tests can set.
 */
package net.soltatra.chaosmod.extractor;

import java.math.BigInteger;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.AbstractExtractorEntity;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Single source of truth for the Industrial Extractor's tier ladder, resource
 * unlock ladder, energy/work formulas and drop tables.
 *
 * <p>Each {@link ResourceEntry} stores the tier that unlocks it ({@code minTier}).
 * Energy scaling falls back to {@link BigEnergyMath} when {@code long} math
 * would overflow.
 */
public final class ExtractorRecipes {

    private ExtractorRecipes() {}

    /**
     * Indexed by tier number 0..6; tierName clamps into that range so any int maps to a name,
     * while the cost and drop methods only reach indices 2..6 through clampTier.
     */
    public static final String[] TIERS = {
            "Basic", "Void", "Stellar", "Darklight", "Nova", "Zenith", "Chaos"
    };

    /** Energy-cost baseline per tier. */
    public static final long[] ENERGY = {
            500L, 4000L, 32000L, 256000L,
            2000000L, 1000000000L, 128000000L
    };

    /**
     * Base work per tier index, multiplied by a resource's rarity factor in requiredWork; because
     * requiredWork clamps the tier, only entries from index 2 on are read, e.g. tier 4 with factor
     * 4 gives 600 * 4 = 2400.
     */
    public static final int[] WORK = {30000, 15000, 1000, 800, 600, 400, 200};

    /** Per-item work cost overrides (item resource location → cost). */
    private static final java.util.Map<net.minecraft.resources.ResourceLocation, Integer>
            WORK_OVERRIDES = new java.util.concurrent.ConcurrentHashMap<>();

    // ---------------------------------------------------------------------
    // Resource ladder.
    // ---------------------------------------------------------------------

    public record ResourceEntry(net.minecraft.resources.ResourceLocation id, net.minecraft.world.item.Item item,
                                 int minTier, int baseRarityWorkFactor) {}

    /**
     * Null until ensureInitialized runs; this field is the marker that tells it the tables were
     * already built.
     */
    private static java.util.List<ResourceEntry> ALL_RESOURCES;
    /**
     * Id-to-entry index over the ladder, read by isUnlocked, minTierOf and requiredWork.
     */
    private static java.util.Map<net.minecraft.resources.ResourceLocation, ResourceEntry> BY_ID;
    /**
     * Drop tables keyed by tier 2..6; each list's order fixes which entry each weight band maps to
     * in rollDrop.
     */
    private static java.util.Map<Integer, java.util.List<AbstractExtractorEntity.ExtractorDrop>> TIER_DROPS;

    /**
     * Builds all three tables on the first call and returns at once afterwards; being
     * synchronized, concurrent first callers build them only once. Each list and map is wrapped
     * unmodifiable before it is stored, so callers cannot change the shared tables through them.
     */
    private static synchronized void ensureInitialized() {
        if (ALL_RESOURCES != null) return;

        java.util.List<ResourceEntry> all = new java.util.ArrayList<>();
        // Tier 2.
        addResource(all, Items.f_151051_, 2, 1);
        addResource(all, Items.f_151050_, 2, 1);
        addResource(all, Items.f_151053_, 2, 1);
        // The last argument is the rarity factor that requiredWork multiplies into the tier's
        // work, so at tier 2 this entry costs 1000 * 2 = 2000 work.
        addResource(all, Items.f_42534_, 2, 2);
        addResource(all, Items.f_42451_, 2, 2);
        addResource(all, Items.f_42010_, 2, 3);
        addResource(all, Blocks.f_50080_, 2, 2);
        addResource(all, ModBlocks.STELLAR_FLOWER.get(), 2, 1);
        addResource(all, ModItems.UNSTABLE_PARTICLE.get(), 2, 2);
        addResource(all, ModItems.STABLE_PARTICLE.get(), 2, 2);
        addResource(all, ModItems.VOID_DUST.get(), 2, 4);
        addResource(all, Items.f_42686_, 2, 4);
        // Tier 3.
        addResource(all, Items.f_42107_, 3, 3);
        // Entries with a higher minTier stay out of unlockedResources and eligibleDrops until the
        // clamped tier reaches it, even though a drop table may list them.
        addResource(all, ModItems.VOID_FRAGMENT.get(), 3, 3);
        addResource(all, ModItems.DARKLIGHT_FRAGMENT.get(), 3, 5);
        // Tier 4.
        addResource(all, Items.f_42792_, 4, 4);
        // Tier 5.
        addResource(all, ModItems.ZENITH_SHARD.get(), 5, 8);
        // The list keeps insertion order, so allResources and unlockedResources report resources
        // grouped by unlock tier as added here.
        ALL_RESOURCES = java.util.Collections.unmodifiableList(all);

        java.util.Map<net.minecraft.resources.ResourceLocation, ResourceEntry> byId = new java.util.LinkedHashMap<>();
        // If one id were added twice, the later put would replace the earlier entry here while
        // both stayed in the list.
        for (ResourceEntry e : all) byId.put(e.id(), e);
        BY_ID = java.util.Collections.unmodifiableMap(byId);

        // Drop tables per tier (2..6).
        java.util.Map<Integer, java.util.List<AbstractExtractorEntity.ExtractorDrop>> drops = new java.util.LinkedHashMap<>();
        // Only items that also appear in the ladder above can pass eligibleDrops, since isUnlocked
        // is false for ids missing from BY_ID.
        drops.put(2, java.util.List.of(
                new AbstractExtractorEntity.ExtractorDrop(ModItems.UNSTABLE_PARTICLE.get(), 10, 5, 8),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.STABLE_PARTICLE.get(), 10, 5, 8),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151051_, 32, 2, 5),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151050_, 30, 2, 5),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151053_, 20, 1, 4),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42534_, 8, 1, 2),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42451_, 8, 1, 2),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42010_, 3, 1, 1),
                new AbstractExtractorEntity.ExtractorDrop(Blocks.f_50080_, 5, 1, 3),
                new AbstractExtractorEntity.ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 30, 2, 9),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.VOID_DUST.get(), 2, 3, 6),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42686_, 3, 5, 5)));
        drops.put(3, java.util.List.of(
                new AbstractExtractorEntity.ExtractorDrop(ModItems.UNSTABLE_PARTICLE.get(), 10, 10, 10),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.STABLE_PARTICLE.get(), 10, 10, 10),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151051_, 20, 3, 7),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151050_, 28, 3, 7),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151053_, 24, 2, 5),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42534_, 10, 1, 3),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42451_, 10, 1, 3),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42010_, 7, 1, 2),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42107_, 3, 1, 1),
                new AbstractExtractorEntity.ExtractorDrop(Blocks.f_50080_, 5, 1, 3),
                new AbstractExtractorEntity.ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 20, 5, 16),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.VOID_DUST.get(), 6, 6, 12),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.VOID_FRAGMENT.get(), 5, 2, 9),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.DARKLIGHT_FRAGMENT.get(), 1, 2, 3),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42686_, 3, 10, 10)));
        drops.put(4, java.util.List.of(
                new AbstractExtractorEntity.ExtractorDrop(ModItems.UNSTABLE_PARTICLE.get(), 10, 20, 20),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.STABLE_PARTICLE.get(), 10, 20, 20),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151051_, 10, 4, 10),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151050_, 22, 4, 10),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151053_, 26, 3, 8),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42534_, 12, 2, 4),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42451_, 12, 2, 4),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42010_, 12, 1, 3),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42107_, 6, 1, 2),
                new AbstractExtractorEntity.ExtractorDrop(Blocks.f_50080_, 5, 2, 4),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42792_, 2, 1, 1),
                new AbstractExtractorEntity.ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 15, 7, 24),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.VOID_DUST.get(), 6, 12, 20),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.VOID_FRAGMENT.get(), 5, 10, 20),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.DARKLIGHT_FRAGMENT.get(), 3, 5, 10),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42686_, 4, 15, 15)));
        drops.put(5, java.util.List.of(
                new AbstractExtractorEntity.ExtractorDrop(ModItems.UNSTABLE_PARTICLE.get(), 10, 40, 40),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.STABLE_PARTICLE.get(), 10, 40, 40),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151051_, 10, 4, 10),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151050_, 12, 8, 16),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151053_, 22, 6, 14),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42534_, 12, 3, 6),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42451_, 12, 3, 6),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42010_, 20, 2, 5),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42107_, 14, 2, 4),
                new AbstractExtractorEntity.ExtractorDrop(Blocks.f_50080_, 5, 3, 6),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42792_, 8, 1, 2),
                new AbstractExtractorEntity.ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 15, 10, 32),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.VOID_DUST.get(), 6, 24, 40),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.VOID_FRAGMENT.get(), 5, 20, 40),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.DARKLIGHT_FRAGMENT.get(), 3, 10, 20),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.ZENITH_SHARD.get(), 1, 1, 1),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42686_, 5, 30, 30)));
        // No ladder entry unlocks at tier 6, so every item in this table is already unlocked and
        // eligibleDrops filters it only by the disabled set and the profile.
        drops.put(6, java.util.List.of(
                new AbstractExtractorEntity.ExtractorDrop(ModItems.UNSTABLE_PARTICLE.get(), 10, 64, 64),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.STABLE_PARTICLE.get(), 10, 64, 64),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151051_, 10, 8, 20),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151050_, 12, 16, 32),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_151053_, 22, 12, 28),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42534_, 12, 6, 12),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42451_, 12, 6, 12),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42010_, 20, 4, 10),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42107_, 14, 4, 8),
                new AbstractExtractorEntity.ExtractorDrop(Blocks.f_50080_, 6, 4, 8),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42792_, 8, 2, 4),
                new AbstractExtractorEntity.ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 15, 20, 64),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.VOID_DUST.get(), 6, 48, 80),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.VOID_FRAGMENT.get(), 5, 40, 80),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.DARKLIGHT_FRAGMENT.get(), 3, 20, 40),
                new AbstractExtractorEntity.ExtractorDrop(ModItems.ZENITH_SHARD.get(), 1, 2, 2),
                new AbstractExtractorEntity.ExtractorDrop(Items.f_42686_, 6, 64, 64)));
        TIER_DROPS = java.util.Collections.unmodifiableMap(drops);
    }

    /**
     * Resolves the ItemLike to its Item, looks up its ResourceLocation in BuiltInRegistries and
     * appends the entry, so blocks are keyed by the id of their item form.
     */
    private static void addResource(java.util.List<ResourceEntry> all,
                                    net.minecraft.world.level.ItemLike itemLike, int minTier, int rarityFactor) {
        net.minecraft.world.item.Item item = itemLike.m_5456_();
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(item);
        all.add(new ResourceEntry(id, item, minTier, rarityFactor));
    }

    // ---------------------------------------------------------------------
    // Tier ladder helpers.
    // ---------------------------------------------------------------------

    /** Clamps a tier to the range covered by the energy/work and drop tables (2..6). */
    public static int clampTier(int tier) {
        // E.g. 0 or 1 become 2 and 9 becomes 6, so every array and map lookup that uses it stays
        // within the filled tiers.
        return Math.max(2, Math.min(6, tier));
    }

    public static String tierName(int tier) {
        // Clamps to 0..6 rather than 2..6, so names exist for tiers the cost tables never use; -1
        // gives "Basic" and 9 gives "Chaos".
        int t = Math.max(0, Math.min(6, tier));
        return TIERS[t];
    }

    /** Scales an energy amount given at Stellar tier to the given tier, saturating on overflow. */
    public static long scaled(long stellar, int tier) {
        // Tier 2 is the baseline, so scaled(1000, 2) returns 1000 and scaled(1000, 3) returns 1000
        // * 256000 / 32000 = 8000; a tier below 2 is treated as tier 2.
        int t = clampTier(tier);
        try {
            // Multiplying before dividing keeps precision; multiplyExact throws on long overflow
            // instead of wrapping, which routes the call to the exact BigInteger path.
            return Math.multiplyExact(stellar, ENERGY[t]) / ENERGY[2];
        } catch (ArithmeticException overflow) {
            // Exact product and quotient in BigInteger, then reduced to a long by toSaturatedLong.
            return BigEnergyMath.toSaturatedLong(BigInteger.valueOf(stellar)
                    .multiply(BigInteger.valueOf(ENERGY[t])).divide(BigInteger.valueOf(ENERGY[2])));
        }
    }

    // ---------------------------------------------------------------------
    // Resource ladder queries.
    // ---------------------------------------------------------------------

    public static java.util.List<ResourceEntry> allResources() {
        // Triggers the lazy build; the returned list is unmodifiable and shared by all callers.
        ensureInitialized();
        return ALL_RESOURCES;
    }

    /** Resources unlocked at the given tier. */
    public static java.util.List<ResourceEntry> unlockedResources(int unlockTier) {
        ensureInitialized();
        int t = clampTier(unlockTier);
        // Filters against the clamped tier, so any tier at or below 2 yields the twelve tier-2
        // entries and tier 5 or above yields all seventeen; Stream.toList returns an unmodifiable
        // list.
        return ALL_RESOURCES.stream().filter(r -> r.minTier() <= t).toList();
    }

    public static boolean isUnlocked(int unlockTier, net.minecraft.world.item.Item item) {
        // Delegates using the item's registry id.
        return isUnlocked(unlockTier, net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(item));
    }

    public static boolean isUnlocked(int unlockTier, net.minecraft.resources.ResourceLocation id) {
        ensureInitialized();
        ResourceEntry e = BY_ID.get(id);
        // Ids absent from the ladder are never unlocked, whatever the tier.
        return e != null && e.minTier() <= clampTier(unlockTier);
    }

    /** Unlock tier for {@code id}, or 7 if unlisted. */
    public static int minTierOf(net.minecraft.resources.ResourceLocation id) {
        ensureInitialized();
        ResourceEntry e = BY_ID.get(id);
        // 7 lies above the highest tier clampTier yields, so comparing it against a clamped tier
        // treats unlisted items as locked.
        return e != null ? e.minTier() : 7;
    }

    public static java.util.List<AbstractExtractorEntity.ExtractorDrop> dropsForTier(int unlockTier) {
        ensureInitialized();
        // clampTier always yields a key 2..6 that the map holds, so the tier-2 default applies
        // only if one of those tables were removed.
        return TIER_DROPS.getOrDefault(clampTier(unlockTier), TIER_DROPS.get(2));
    }

    /** Drops unlocked at the given tier, minus globally disabled ones and those the profile rejects. */
    public static java.util.List<AbstractExtractorEntity.ExtractorDrop> eligibleDrops(
            int unlockTier, java.util.Set<net.minecraft.resources.ResourceLocation> globalDisabled,
            ExtractionProfile profile) {
        ensureInitialized();
        int t = clampTier(unlockTier);
        java.util.List<AbstractExtractorEntity.ExtractorDrop> out = new java.util.ArrayList<>();
        // Keeps the drop table's order, which rollDrop relies on to map weight bands to entries;
        // globalDisabled and profile must be non-null once an entry reaches those checks.
        for (AbstractExtractorEntity.ExtractorDrop d : dropsForTier(t)) {
            net.minecraft.world.item.Item item = d.item().m_5456_();
            net.minecraft.resources.ResourceLocation id =
                    net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(item);
            // Skips table entries that are absent from the ladder or whose minTier is above the
            // clamped tier.
            if (!isUnlocked(t, id)) continue;
            if (globalDisabled.contains(id)) continue;
            if (!profile.allowsResource(id)) continue;
            out.add(d);
        }
        return out;
    }

    // ---------------------------------------------------------------------
    // Work.
    // ---------------------------------------------------------------------

    /** Work the extraction needs to produce the item. Overrides take precedence (at least 100). */
    public static int requiredWork(int unlockTier, net.minecraft.world.item.Item item) {
        ensureInitialized();
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(item);
        Integer override = WORK_OVERRIDES.get(id);
        // An override wins over tier and rarity; values below 100 are raised to 100, so an
        // override of 5 yields 100.
        if (override != null) return Math.max(100, override);
        ResourceEntry e = BY_ID.get(id);
        // Items outside the ladder cost the plain tier work, e.g. 1000 at tier 2.
        int factor = e != null ? e.baseRarityWorkFactor() : 1;
        return WORK[clampTier(unlockTier)] * factor;
    }

    /** Test seam: force an exact work cost for one item (values <= 0 clear it). */
    public static void setWorkCostOverrideForTest(net.minecraft.world.item.Item item, int workCost) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(item);
        // Kept in a ConcurrentHashMap, so an override set from a test thread is visible to readers
        // on other threads; stored values under 100 are still raised at read time.
        if (workCost <= 0) WORK_OVERRIDES.remove(id);
        else WORK_OVERRIDES.put(id, workCost);
    }

    public static void clearWorkCostOverridesForTest() {
        // Removes every override, returning all items to the tier-times-rarity formula.
        WORK_OVERRIDES.clear();
    }

    // ---------------------------------------------------------------------
    // Drop roll.
    // ---------------------------------------------------------------------

    public static AbstractExtractorEntity.ExtractorDrop rollDrop(
            java.util.List<AbstractExtractorEntity.ExtractorDrop> eligible,
            net.minecraft.util.RandomSource random) {
        // Returns null for an empty list or when no weight is positive, so callers must handle a
        // missing drop.
        if (eligible.isEmpty()) return null;
        int total = 0;
        for (AbstractExtractorEntity.ExtractorDrop d : eligible) {
            // Entries with weight zero or below are skipped here and in the selection loop, so
            // they can never be chosen.
            if (d.weight() > 0) total += d.weight();
        }
        if (total <= 0) return null;
        int cursor = random.m_188503_(total);
        int acc = 0;
        // Walks running sums in list order: with weights 10, 0, 5 the total is 15, a cursor below
        // 10 picks the first entry and a cursor from 10 to 14 picks the third.
        for (AbstractExtractorEntity.ExtractorDrop d : eligible) {
            if (d.weight() <= 0) continue;
            acc += d.weight();
            if (cursor < acc) return d;
        }
        // Reached only if the cursor is not below the total.
        return eligible.get(eligible.size() - 1);
    }

    public static net.minecraft.world.item.ItemStack rollStack(
            AbstractExtractorEntity.ExtractorDrop drop,
            net.minecraft.util.RandomSource random) {
        // A minimum below 1 is raised to 1 and a maximum below the minimum is raised to it, so
        // every stack holds at least one item.
        int min = Math.max(1, drop.minAmount());
        int max = Math.max(min, drop.maxAmount());
        // With min 2 and max 5 the span passed is 4; when min equals max no random value is drawn
        // and the amount is exactly min.
        int amount = min + (max > min ? random.m_188503_(max - min + 1) : 0);
        return new net.minecraft.world.item.ItemStack(drop.item(), amount);
    }
}
