/*
 * Reads the stored energy of an item stack from its tag data and formats amounts for display,
 * handing all numeric work to BigEnergyMath.
 */
package net.soltatra.chaosmod.energy;

import java.math.BigInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Presentation helpers for Forge-energy items without floating-point overflow.
 */
public final class EnergyDisplay {
    private EnergyDisplay() {
    }

    /**
     * Long view of storedBig for callers that need a long; amounts above long range are passed
     * through toSaturatedLong.
     */
    public static long stored(ItemStack stack) {
        BigInteger big = storedBig(stack);
        return BigEnergyMath.toSaturatedLong(big);
    }

    /**
     * Checks tag layouts in a fixed order and returns the first one found. The order is a nested
     * "energyData" compound, a top-level "energy_big" string, a numeric "energy" entry, then the
     * same layouts under "BlockEntityTag", and finally an "FE" or "energy" number there. Within
     * each layout an "energy_big" string is preferred over the long beside it, and negative longs
     * are clamped to zero by Math.max.
     */
    public static BigInteger storedBig(ItemStack stack) {
        CompoundTag root = stack.m_41783_();
        if (root == null) return BigInteger.ZERO;

        if (root.m_128441_("energyData")) {
            CompoundTag data = root.m_128469_("energyData");
            if (data.m_128441_("energy_big")) {
                return BigEnergyMath.parseNonNegative(data.m_128461_("energy_big"), BigInteger.ZERO);
            }
            return BigInteger.valueOf(Math.max(0L, data.m_128454_("energy")));
        }
        if (root.m_128441_("energy_big")) {
            return BigEnergyMath.parseNonNegative(root.m_128461_("energy_big"), BigInteger.ZERO);
        }
        // 99 matches any numeric tag type
        if (root.m_128425_("energy", 99)) {
            return BigInteger.valueOf(Math.max(0L, root.m_128454_("energy")));
        }
        CompoundTag block = root.m_128469_("BlockEntityTag");
        if (block.m_128441_("energyData")) {
            CompoundTag data = block.m_128469_("energyData");
            if (data.m_128441_("energy_big")) {
                return BigEnergyMath.parseNonNegative(data.m_128461_("energy_big"), BigInteger.ZERO);
            }
            return BigInteger.valueOf(Math.max(0L, data.m_128454_("energy")));
        }
        if (block.m_128441_("energy_big")) {
            return BigEnergyMath.parseNonNegative(block.m_128461_("energy_big"), BigInteger.ZERO);
        }
        long legacy = Math.max(0L,
                block.m_128425_("FE", 99)
                        ? block.m_128454_("FE")
                        : block.m_128454_("energy"));
        return BigInteger.valueOf(legacy);
    }

    public static String format(long amount) {
        return BigEnergyMath.formatEnergySmart(amount);
    }

    /**
     * Both overloads give the suffixed form; for example, 2.75 × 10^33 FE is expected to read
     * "2.75 CFE".
     */
    public static String format(BigInteger amount) {
        return BigEnergyMath.formatEnergySmart(amount);
    }
}
