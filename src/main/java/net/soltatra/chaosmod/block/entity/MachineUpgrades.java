/*
 * Works out how module items in a run of three upgrade slots change a machine's speed and energy
 * cost. power sums the matching modules, and coverage divides that by the tier's DEMAND entry,
 * clamped to 0..1. The multiplier, cost and work methods turn those coverages into numbers, and
 * accepts uses the same demand to limit what may be placed.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.item.custom.MachineModuleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public final class MachineUpgrades {
    private static final int UPGRADE_SLOTS = 3;
    /**
     * Indexed by tier, so tier must be 0 to 6; coverage throws ArrayIndexOutOfBoundsException
     * outside that range.
     */
    public static final int[] DEMAND = {3, 6, 9, 12, 24, 48, 96};

    /**
     * Counts each slot once, whatever its stack size, and stops early if the handler has fewer
     * than first + 3 slots.
     */
    public static int power(IItemHandler items, int first, MachineModuleItem.Kind kind) {
        int result = 0;
        for (int i = first; i < Math.min(items.getSlots(), first + UPGRADE_SLOTS); i++) {
            if (items.getStackInSlot(i).m_41720_() instanceof MachineModuleItem module && module.kind() == kind) {
                result += module.power();
            }
        }
        return result;
    }

    public static double coverage(IItemHandler items, int first, int tier, MachineModuleItem.Kind kind) {
        return efficiency(power(items, first, kind), DEMAND[tier]);
    }

    public static double efficiency(int power, int demand) {
        // Power 3 against demand 6 gives 0.5; negative power counts as 0, and demand below 1
        // counts as 1.
        return Math.min(1.0, Math.max(0, power) / (double) Math.max(1, demand));
    }

    public static double speedMultiplier(double speedEfficiency) {
        return 1.0 + 2.0 * speedEfficiency;
    }

    public static double energyMultiplier(double speedEfficiency, double energyEfficiency) {
        // Full speed coverage with no energy coverage gives 3^1.5, about 5.2; full energy coverage
        // cuts that to about 1.3.
        return Math.pow(speedMultiplier(speedEfficiency), 1.5) * (1.0 - 0.75 * energyEfficiency);
    }

    public static long energyCost(long base, IItemHandler items, int first, int tier) {
        double multiplier = energyMultiplier(coverage(items, first, tier, MachineModuleItem.Kind.SPEED),
                coverage(items, first, tier, MachineModuleItem.Kind.ENERGY));
        // Base 100 with speed coverage 0.5 and no energy coverage gives a multiplier of 2^1.5,
        // about 2.83, so the cost is 283; the result is never below 1.
        return Math.max(1L, (long) Math.ceil(Math.max(0L, base) * multiplier));
    }

    public static int work(IItemHandler items, int first, int tier) {
        // Ranges from 100 with no speed coverage to 300 at full coverage.
        return 100 + (int) Math.round(200.0 * coverage(items, first, tier, MachineModuleItem.Kind.SPEED));
    }

    /**
     * Allows a module only inside the upgrade range, and only if its power plus power times count
     * in the other slots fits the tier's demand; for example, tier 0 allows a total of 3.
     */
    public static boolean accepts(IItemHandler items, int first, int slot, ItemStack stack, int tier) {
        if (slot < first || slot >= Math.min(items.getSlots(), first + UPGRADE_SLOTS) ||
                tier < 0 || tier >= DEMAND.length || !(stack.m_41720_() instanceof MachineModuleItem candidate)) {
            return false;
        }
        long total = candidate.power();
        for (int i = first; i < Math.min(items.getSlots(), first + UPGRADE_SLOTS); i++) {
            if (i != slot && items.getStackInSlot(i).m_41720_() instanceof MachineModuleItem module) {
                total += (long) module.power() * items.getStackInSlot(i).m_41613_();
            }
        }
        return total <= DEMAND[tier];
    }
}
