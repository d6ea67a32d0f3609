/*
 * Tiers index the parallel arrays from 0 to 6. type() and bar() fall back to a default for any
 * value outside their cases, while scaled() indexes ENERGY directly and measures each tier's
 * energy against the entry at index 2.
 */
package net.soltatra.chaosmod.industrial;

import java.math.BigInteger;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.BasicRefinerRecipe;
import net.soltatra.chaosmod.recipe.ChaoticRefinerRecipe;
import net.soltatra.chaosmod.recipe.DarklightRefinerRecipe;
import net.soltatra.chaosmod.recipe.NovaRefinerRecipe;
import net.soltatra.chaosmod.recipe.StellarRefinerRecipe;
import net.soltatra.chaosmod.recipe.VoidRefinerRecipe;
import net.soltatra.chaosmod.recipe.ZenithRefinerRecipe;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;

/** Static tier tables and tier→recipe/bar mapping for the Refinery. */
public final class RefineryRecipes {
    public static final long[] ENERGY = {500L, 4000L, 32000L, 256000L, 2_000_000L, 1_000_000_000L, 128_000_000L};
    public static final int[] WORK = {30000, 15000, 10000, 6000, 2000, 1000, 500};
    public static final String[] TIERS = {"Basic", "Void", "Stellar", "Darklight", "Nova", "Zenith", "Chaos"};
    /**
     * This is the same array object as TIERS, not a copy, so writing to either changes both.
     */
    public static final String[] NAMES = TIERS;
    private RefineryRecipes() { }

    public static RecipeType<?> type(int tier) {
        return switch (tier) {
            case 0 -> BasicRefinerRecipe.Type.INSTANCE;
            case 1 -> VoidRefinerRecipe.Type.INSTANCE;
            case 2 -> StellarRefinerRecipe.Type.INSTANCE;
            case 3 -> DarklightRefinerRecipe.Type.INSTANCE;
            case 4 -> NovaRefinerRecipe.Type.INSTANCE;
            case 5 -> ZenithRefinerRecipe.Type.INSTANCE;
            // Any tier other than 0 to 5, including negative values, resolves to the chaotic type.
            default -> ChaoticRefinerRecipe.Type.INSTANCE;
        };
    }

    public static Item bar(int grade) {
        return switch (grade) {
            case 3 -> ModItems.DARKLIGHT_BAR.get();
            case 4 -> ModItems.NOVA_BAR.get();
            case 5 -> ModItems.ZENITH_BAR.get();
            case 6 -> ModItems.CHAOS_BAR.get();
            // Grades below 3 or above 6 all yield the stellar bar.
            default -> ModItems.STELLAR_BAR.get();
        };
    }

    public static long scaled(long stellar, int tier) {
        // Rescales a value given at tier 2 to another tier: 100 at tier 4 gives 100 × 2,000,000 /
        // 32,000 = 6250. On long overflow the product is recomputed in BigInteger and saturated
        // back to a long; a tier outside 0 to 6 throws from the array access.
        try { return Math.multiplyExact(stellar, ENERGY[tier]) / ENERGY[2]; }
        catch (ArithmeticException e) {
            return BigEnergyMath.toSaturatedLong(BigInteger.valueOf(stellar)
                    .multiply(BigInteger.valueOf(ENERGY[tier]))
                    .divide(BigInteger.valueOf(ENERGY[2])));
        }
    }

    /**
     * The lowest machine-tier index that may process a recipe of {@code recipeMinTier}: one below the
     * recipe's minimum tier, never negative.
     */
    public static int getRequiredMachineTier(int recipeMinTier) {
        // Worked values: 3 gives 2, while 0 or any negative value gives 0.
        if (recipeMinTier <= 0) return 0;
        return Math.max(0, recipeMinTier - 1);
    }
}
