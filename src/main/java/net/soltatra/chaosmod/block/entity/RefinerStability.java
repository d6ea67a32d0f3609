/*
 * Tracks a refiner's stability as a whole number from 0 to MAX. Process lowers it while the
 * machine works, refill and refillFrom use flux items to raise it, and regenerate restores it
 * slowly while the machine is idle. Fractional loss and fractional recovery are carried in
 * remainders, so small per-tick amounts still add up. A creative stabilizer in the flux slot, or
 * in the scanned slots of a storage, holds everything at full. Stability modules in the slots
 * after the flux slot reduce the loss, and save and load keep all four state fields.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.custom.MachineModuleItem;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

public final class RefinerStability {
    public static final int MAX = 40_000;
    /**
     * Per-tier tables, indexed by tier 0 to 6; a tier outside that range throws from the array
     * lookup.
     */
    private static final double[] LOSS = {0.25, 3, 6, 12, 40, 100, 300};
    private static final int[] FLUX_GAIN = {10_000, 6_000, 4_000, 2_000, 800, 400, 200};
    private static final int[] RECOVERY_MINUTES = {5, 10, 20, 35, 60, 90, 120};
    private final int fluxSlot;
    private int value = MAX;
    /** Fractional recovery carried between ticks. */
    private int recoveryRemainder;
    /**
     * Held in [0, 1) after each process call, because whole points are spent as soon as they add
     * up.
     */
    private double lossRemainder;
    /**
     * Each process call sets this flag and the next regenerate call clears it; regenerate then
     * skips recovery for that call.
     */
    private boolean workedLastTick;

    public RefinerStability() {
        this(2);
    }

    public RefinerStability(int fluxSlot) {
        this.fluxSlot = fluxSlot;
    }

    public int display() {
        return value / 4;
    }

    public boolean depleted() {
        return value == 0;
    }

    public int loss(int tier, boolean fullModule) {
        // Example: at tier 2 the loss is ceil(6 * 4) = 24 without the full module and ceil(6 *
        // 0.4) = 3 with it.
        return (int) Math.ceil(LOSS[tier] * (fullModule ? 0.40 : 4));
    }

    public int loss(int tier, ItemStackHandler items, int work) {
        if (creativeIn(items, fluxSlot, 1)) return 0;
        double coverage = MachineUpgrades.coverage(items, fluxSlot + 1, tier, MachineModuleItem.Kind.STABILITY);
        // Estimates one craft's loss with the same formula as process, but rounds up and never
        // returns less than 1 unless a creative stabilizer is in the flux slot. Example: tier 2,
        // coverage 0.5, work 100 and calibration 1 give ceil(24 * 0.55) = 14.
        return Math.max(1, (int) Math.ceil(LOSS[tier] * 4 * (1 - 0.9 * coverage) * work / 100.0 * calibrationLoss));
    }

    public boolean ready(int tier, ItemStackHandler items) {
        // Filling from a creative stabilizer first means a machine holding one is ready even if it
        // had been depleted.
        protectCreative(items);
        return value > 0;
    }

    private double calibrationLoss = 1;

    public void calibrationLoss(double factor) {
        // Clamped to [1, 1.15], so calibration can raise loss by at most 15 percent and can never
        // lower it.
        calibrationLoss = Math.max(1, Math.min(1.15, factor));
    }

    public void process(int tier, ItemStackHandler items) {
        process(tier, items, 100);
    }

    /** A creative stabilizer in the given slots keeps stability full; otherwise processes normally. */
    public void processFrom(int tier, ItemStackHandler items, int work, IItemHandler stabilizers, int slots) {
        if (creativeIn(stabilizers, 0, slots)) {
            workedLastTick = true;
            stabilizeCreative();
            return;
        }
        process(tier, items, work);
    }

    public void process(int tier, ItemStackHandler items, int work) {
        workedLastTick = true;
        if (creativeIn(items, fluxSlot, 1)) {
            stabilizeCreative();
            return;
        }
        double coverage = MachineUpgrades.coverage(items, fluxSlot + 1, tier, MachineModuleItem.Kind.STABILITY);
        // work is a percentage of one full operation, and full module coverage cuts the loss to 10
        // percent. Example: tier 0 with full coverage and work 100 adds 0.1 per call, so one point
        // is spent every ten calls.
        lossRemainder += LOSS[tier] * 4 * (1 - 0.9 * coverage) * work / 100.0 * calibrationLoss;
        // The tiny epsilon makes a sum such as 0.9999999999, built from repeated 0.1 additions,
        // count as one whole point.
        int spent = (int) Math.floor(lossRemainder + 1.0e-9);
        lossRemainder = Math.max(0, lossRemainder - spent);
        value = Math.max(0, value - spent);
        refill(tier, items);
    }

    /** Consumes one flux item from the flux slot if its full gain fits. */
    public boolean refill(int tier, ItemStackHandler items) {
        ItemStack stack = items.getStackInSlot(fluxSlot);
        if (isCreativeStabilizer(stack)) return stabilizeCreative();
        if (!isFlux(stack)) return false;
        int gain = recovery(tier, stack);
        // Refuses to use an item only partly. Example: a tier 0 flux crystal gives 10000, so it is
        // consumed only once value is 30000 or less.
        if (value > MAX - gain) return false;
        items.extractItem(fluxSlot, 1, false);
        value = Math.min(MAX, value + gain);
        if (value == MAX) recoveryRemainder = 0;
        return true;
    }

    /** Consumes the first fitting flux item from the first slots of the storage. */
    public boolean refillFrom(int tier, IItemHandler storage, int slots) {
        if (creativeIn(storage, 0, slots)) return stabilizeCreative();
        for (int i = 0; i < Math.min(slots, storage.getSlots()); i++) {
            ItemStack stack = storage.getStackInSlot(i);
            if (!isFlux(stack)) continue;
            int gain = recovery(tier, stack);
            if (value > MAX - gain) continue;
            ItemStack consumed = storage.extractItem(i, 1, false);
            // If extraction returns nothing, for example from a slot that refuses removal, the
            // loop moves on and value stays the same.
            if (consumed.m_41619_()) continue;
            value = Math.min(MAX, value + gain);
            if (value == MAX) recoveryRemainder = 0;
            return true;
        }
        return false;
    }

    public boolean protectCreative(ItemStackHandler items) {
        return protectCreative(items, fluxSlot, 1);
    }

    public boolean protectCreative(IItemHandler storage, int first, int count) {
        return creativeIn(storage, first, count) && stabilizeCreative();
    }

    private static boolean creativeIn(IItemHandler storage, int first, int count) {
        int start = Math.max(0, first);
        // The sum is done in long so a very large count cannot overflow; a negative first or count
        // shrinks the range instead of throwing.
        int end = (int) Math.min(storage.getSlots(), (long) start + Math.max(0, count));
        for (int slot = start; slot < end; slot++)
            if (isCreativeStabilizer(storage.getStackInSlot(slot))) return true;
        return false;
    }

    private boolean stabilizeCreative() {
        boolean changed = value != MAX || lossRemainder != 0 || recoveryRemainder != 0;
        value = MAX;
        lossRemainder = 0;
        recoveryRemainder = 0;
        return changed;
    }

    public static int recovery(int tier, ItemStack stack) {
        if (isCreativeStabilizer(stack)) return MAX;
        if (stack.m_150930_(ModItems.REALITY_CONDENSATE.get())) return new int[]{MAX, MAX, MAX, MAX, 32_000, 16_000, 8_000}[tier];
        // An empowered crystal gives eight times the tier's gain, capped at MAX. At tier 1 it
        // gives 6000 * 8 = 48000, capped to 40000; at tier 4 it gives 6400.
        return Math.min(MAX, FLUX_GAIN[tier] * (stack.m_150930_(ModItems.EMPOWERED_FLUX_CRYSTAL.get()) ? 8 : 1));
    }

    public static boolean isCreativeStabilizer(ItemStack stack) {
        return stack.m_150930_(ModItems.CREATIVE_STABILIZER.get());
    }

    public static boolean isFlux(ItemStack stack) {
        return isCreativeStabilizer(stack)
                || stack.m_150930_(ModItems.REALITY_CONDENSATE.get())
                || stack.m_150930_(ModItems.FLUX_CRYSTAL.get())
                || stack.m_150930_(ModItems.EMPOWERED_FLUX_CRYSTAL.get());
    }

    /** Machines only recover while idle. */
    public boolean regenerate(int tier) {
        if (workedLastTick) { workedLastTick = false; return false; }
        // A depleted machine does not regenerate; only flux or a creative stabilizer can lift it
        // from 0.
        if (value == 0 || value == MAX) return false;
        int duration = RECOVERY_MINUTES[tier] * 60 * 20;
        recoveryRemainder += MAX;
        // Adding MAX each call and dividing by the tier's duration in ticks restores the full
        // range over that duration. Example: at tier 0 the duration is 6000 ticks; each call gains
        // 6 points and carries 4000, so the average is about 6.67 points per tick.
        value = Math.min(MAX, value + recoveryRemainder / duration);
        recoveryRemainder = value == MAX ? 0 : recoveryRemainder % duration;
        return true;
    }

    public void save(CompoundTag tag) {
        tag.m_128347_("machineLossRemainder", lossRemainder);
        tag.m_128379_("machineWorkedLastTick", workedLastTick);
        tag.m_128405_("refinerStability", value);
        tag.m_128405_("machineRecoveryRemainder", recoveryRemainder);
    }

    public void load(CompoundTag tag) {
        double savedLoss = tag.m_128459_("machineLossRemainder");
        // Non-finite values become 0 and the rest are clamped just below 1, which matches what
        // process leaves behind.
        lossRemainder = Double.isFinite(savedLoss) ? Math.max(0, Math.min(Math.nextDown(1.0), savedLoss)) : 0;
        workedLastTick = tag.m_128471_("machineWorkedLastTick");
        value = tag.m_128441_("refinerStability")
                ? Math.max(0, Math.min(MAX, tag.m_128451_("refinerStability")))
                : MAX;
        recoveryRemainder = value == 0 || value == MAX
                ? 0
                : Math.max(0, Math.min(RECOVERY_MINUTES[6] * 60 * 20 - 1, tag.m_128451_("machineRecoveryRemainder")));
    }
}
