/*
 * Memoizes recipe lookups in two maps keyed weakly by recipe manager. sorted returns a type's
 * recipes at or below a tier, ordered by id, and hasStaticIngredients records whether every
 * ingredient of a type is vanilla. Datapack reloads, tag updates and client recipe updates clear
 * both maps and bump a revision counter. SingleInput keeps one machine's last input and match, and
 * checks the manager and revision on each call, so any reload or new manager discards its entry.
 */
package net.soltatra.chaosmod.machine;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToIntFunction;

import net.soltatra.chaosmod.compression.CompressedInventoryHelper;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Caches sorted recipe lists and ingredient audits per recipe manager. */
@Mod.EventBusSubscriber(modid = "chaosmod")
public final class MachineRecipeCache {
    /**
     * Bumped on every invalidate, so SingleInput instances can detect a reload by comparing
     * numbers.
     */
    private static final AtomicLong REVISION = new AtomicLong();
    /**
     * Weak keys let a replaced recipe manager be collected along with its cached entries.
     */
    private static final Map<RecipeManager, Map<TypeTier, List<?>>> SORTED = new WeakHashMap<>();
    private static final Map<RecipeManager, Map<RecipeType<?>, Boolean>> STATIC_INGREDIENTS = new WeakHashMap<>();

    private MachineRecipeCache() {}

    @SubscribeEvent
    public static void reload(OnDatapackSyncEvent event) {
        // A null player marks a full datapack reload rather than a single player joining.
        if (event.getPlayer() == null) invalidate();
    }

    /**
     * Tag changes can change which items an ingredient matches, so cached lists and audits are
     * dropped.
     */
    @SubscribeEvent
    public static void tagsUpdated(TagsUpdatedEvent event) {
        invalidate();
    }

    /** Drops cached scans when the client receives a new recipe collection. */
    @Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
    public static final class ClientReload {
        @SubscribeEvent
        public static void recipesUpdated(RecipesUpdatedEvent event) {
            invalidate();
        }
    }

    /**
     * Synchronized with the lookups, so a clear never interleaves with computeIfAbsent.
     */
    private static synchronized void invalidate() {
        SORTED.clear();
        STATIC_INGREDIENTS.clear();
        REVISION.incrementAndGet();
    }

    static long revision() {
        return REVISION.get();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <C extends Container, R extends Recipe<C>> List<R> sorted(
            RecipeManager manager, RecipeType<R> type, int tier, ToIntFunction<R> requiredTier) {
        var byType = SORTED.computeIfAbsent(manager, ignored -> new HashMap<>());
        // Each type and tier pair is computed once. Recipes whose required tier exceeds tier are
        // dropped, so tier 2 keeps those requiring 0, 1 or 2, and the rest are ordered by id
        // string. The list comes from Stream.toList, so it is unmodifiable and shared by all
        // callers.
        return (List<R>) byType.computeIfAbsent(new TypeTier(type, tier), ignored -> manager.m_44013_(type).stream()
                .filter(recipe -> requiredTier.applyAsInt(recipe) <= tier)
                .sorted(Comparator.comparing(recipe -> recipe.m_6423_().toString()))
                .toList());
    }

    /** Memoizes whether every ingredient of the recipe type is a vanilla ingredient. */
    @SuppressWarnings({"deprecation", "unchecked"})
    static synchronized <C extends Container, R extends Recipe<C>> boolean hasStaticIngredients(
            RecipeManager manager, RecipeType<R> type) {
        var byType = STATIC_INGREDIENTS.computeIfAbsent(manager, ignored -> new HashMap<>());
        // A type with no recipes counts as static, because allMatch on an empty stream is true.
        return (boolean) byType.computeIfAbsent(type, ignored -> manager.m_44013_(type).stream()
                .flatMap(recipe -> recipe.m_7527_().stream())
                .allMatch(Ingredient::isVanilla));
    }

    /**
     * Record equality makes the type and tier together the map key.
     */
    private record TypeTier(RecipeType<?> type, int tier) {}

    /** Tiny input-keyed cache for machines whose single slot changes only occasionally. */
    public static final class SingleInput<R extends Recipe<SimpleContainer>> {
        private RecipeManager manager;
        /**
         * The counter starts at 0 and only grows, so -1 forces the first find to run the static
         * ingredient check.
         */
        private long revision = -1L;
        private ItemStack input = ItemStack.f_41583_;
        private Optional<R> match = Optional.empty();
        private boolean cacheMatch;

        public Optional<R> find(Level level, RecipeType<R> type, ItemStack rawInput) {
            // A null level, or one with f_46443_ set, gets an empty result without any lookup.
            if (level == null || level.f_46443_) return Optional.empty();
            RecipeManager recipes = level.m_7465_();
            long currentRevision = MachineRecipeCache.revision();
            // Discard the input key whenever the recipe manager or cache revision changes.
            if (manager != recipes || revision != currentRevision) {
                // Matches are only reused when every ingredient of the type is a vanilla ingredient.
                cacheMatch = MachineRecipeCache.hasStaticIngredients(recipes, type);
                // A null key makes the next comparison miss.
                input = null;
                manager = recipes;
                revision = currentRevision;
            }
            if (cacheMatch && input != null && ItemStack.m_41728_(input, rawInput)) return match;

            SimpleContainer inventory = new SimpleContainer(1);
            // Matching uses the effective stack from CompressedInventoryHelper, while the cache
            // key stays the raw stack.
            inventory.m_6836_(0, CompressedInventoryHelper.getEffectiveStack(rawInput));
            match = recipes.m_44015_(type, inventory, level);
            // The key is taken from rawInput.m_41777_(). When cacheMatch is false no key is kept,
            // so every call repeats the lookup.
            if (cacheMatch) input = rawInput.m_41777_();
            return match;
        }
    }
}
