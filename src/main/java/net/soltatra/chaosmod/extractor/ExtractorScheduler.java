/*
 * Picks which extraction profile gets the next free chamber in a tick, using virtual-time fair
 * queuing. prepareTick counts the output inventory, updates each profile's stock, chamber and
 * in-flight counters, and filters out profiles that cannot run. It turns the allocations of the
 * remaining profiles into weights that sum to one, and it adjusts their scheduled work so that
 * returning profiles join the current clock. selectNext scans the resulting PreparedProfile
 * records for the lowest ratio of scheduled work to weight, and createJobForProfile rolls a job
 * for the winner. The profiles are mutable shared state, so prepareTick must run before selectNext
 * in a tick.
 */
package net.soltatra.chaosmod.extractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.soltatra.chaosmod.block.entity.AbstractExtractorEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public final class ExtractorScheduler {
    /**
     * weight is the normalized share, and the weights of all returned records add up to 1.
     * nominalWorkCap is Double.MAX_VALUE for profiles that redistribute idle work; for the others
     * it is their nominal fraction of the reference work, with a floor of 100.
     */
    public record PreparedProfile(ExtractionProfile profile, List<AbstractExtractorEntity.ExtractorDrop> eligibleDrops, double weight, double nominalWorkCap) {}

    private ExtractorScheduler() {}

    /*
     * Virtual-Time Admission
     *
     * Virtual-Time/WFQ as Profile ADMISSION into free chambers.
     * - Targets reached are filtered before virtual-time.
     * - Active chamber work continues; share changes affect only the next reservation.
     * - Newly runnable or target-resumed clocks enter at the current active virtual clock with zero accumulated credit.
     */
    public static List<PreparedProfile> prepareTick(
            List<ExtractionProfile> profiles,
            int coreTier,
            Set<ResourceLocation> globalDisabled,
            IItemHandler outputSlots,
            int outputFirst,
            int outputCount,
            Map<Integer, Integer> inFlightByProfile,
            Map<Integer, Integer> activeChambersByProfile,
            Map<Integer, Integer> activeWorkRateByProfile,
            double totalAvailableWorkPerTick,
            boolean energyOrStabilityConstrained) {
        // Passing a null predicate makes the output-space check fall back to canFitDrop's slot
        // scan.
        return prepareTick(profiles, coreTier, globalDisabled, outputSlots, outputFirst, outputCount, inFlightByProfile, activeChambersByProfile, activeWorkRateByProfile, totalAvailableWorkPerTick, energyOrStabilityConstrained, null);
    }

    public static List<PreparedProfile> prepareTick(
            List<ExtractionProfile> profiles,
            int coreTier,
            Set<ResourceLocation> globalDisabled,
            IItemHandler outputSlots,
            int outputFirst,
            int outputCount,
            Map<Integer, Integer> inFlightByProfile,
            Map<Integer, Integer> activeChambersByProfile,
            Map<Integer, Integer> activeWorkRateByProfile,
            double totalAvailableWorkPerTick,
            boolean energyOrStabilityConstrained,
            Predicate<AbstractExtractorEntity.ExtractorDrop> outputFits) {
        // Returns before any profile counter or status is touched.
        if (profiles.isEmpty()) return List.of();

        // Target check using strict current output inventory
        Map<ResourceLocation, Integer> stockByItem = new HashMap<>();
        for (int i = 0; i < outputCount; i++) {
            ItemStack stack = outputSlots.getStackInSlot(outputFirst + i);
            if (stack.m_41619_()) continue;
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            // merge sums the value of each slot, so an id seen in several output slots adds up
            // into one total.
            stockByItem.merge(id, stack.m_41613_(), Integer::sum);
        }

        List<ExtractionProfile> candidates = new ArrayList<>(profiles.size());
        Map<Integer, List<AbstractExtractorEntity.ExtractorDrop>> dropsMap = new HashMap<>();
        Map<Integer, Double> nominalShareMap = new HashMap<>();

        Set<Integer> returningProfiles = new HashSet<>();

        // 1. Filter candidates (Enabled, Allocation, Validity, Output space, Targets)
        double fixedFractionSum = 0.0;
        double percentageSum = 0.0;
        // Represent the operational reference in work units, not core tier.
        double safeTotalWork = Math.max(100.0, totalAvailableWorkPerTick);

        // safeTotalWork has a floor of 100, so the divisions below never divide by zero; for
        // example, 40 available work is treated as 100.
        for (ExtractionProfile p : profiles) {
            // These counters are written for every profile, including those rejected below, so
            // even paused profiles show current numbers.
            p.setActiveChambers(activeChambersByProfile.getOrDefault(p.id(), 0));
            int inFlight = inFlightByProfile.getOrDefault(p.id(), 0);
            p.setInFlightStock(inFlight);

            List<AbstractExtractorEntity.ExtractorDrop> drops = ExtractorRecipes.eligibleDrops(coreTier, globalDisabled, p);
            int stock = 0;
            for (AbstractExtractorEntity.ExtractorDrop d : drops) {
                ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(d.item().m_5456_());
                stock += stockByItem.getOrDefault(itemId, 0);
            }
            p.setCurrentStock(stock);

            // The checks run in order, and the first one that fails decides the status the profile
            // reports.
            if (!p.enabled()) { p.setStatus("PAUSED"); p.setTargetWeight(0); p.setEffectiveSharePercent(0); continue; }
            if (p.allocationValue() <= 0) { p.setStatus("ZERO_ALLOCATION"); p.setTargetWeight(0); p.setEffectiveSharePercent(0); continue; }
            if (drops.isEmpty()) { p.setStatus("NO_VALID_RESOURCES"); p.setTargetWeight(0); p.setEffectiveSharePercent(0); continue; }
            // One drop that fits is enough; when outputFits is given, it replaces canFitDrop
            // entirely.
            if (drops.stream().noneMatch(drop -> outputFits != null ? outputFits.test(drop) : canFitDrop(drop, outputSlots, outputFirst, outputCount))) { p.setStatus("OUTPUT_FULL"); p.setTargetWeight(0); p.setEffectiveSharePercent(0); continue; }

            // A latch gives the target hysteresis. With target 64 and resume threshold 32, a stock
            // of 64 sets the latch, 40 still reports TARGET_REACHED, and only 32 or less clears
            // it. Work already in flight also counts: a stock of 20 plus 50 in flight already
            // reaches 64 without setting the latch.
            if (p.targetStock() > 0) {
                if (stock >= p.targetStock()) {
                    p.setTargetReachedLatch(true);
                } else if (p.isTargetReachedLatch() && stock <= p.resumeThreshold()) {
                    p.setTargetReachedLatch(false);
                }
                if (p.isTargetReachedLatch() || stock + inFlight >= p.targetStock()) {
                    p.setStatus("TARGET_REACHED");
                    p.setTargetWeight(0);
                    p.setEffectiveSharePercent(0);
                    continue;
                }
            } else {
                // A targetStock of zero or less means no target, so any old latch is cleared.
                p.setTargetReachedLatch(false);
            }

            // Profiles that pass every check still carry the status from the last call here, so
            // any status other than ACTIVE marks a profile that is newly runnable or resuming.
            if (!"ACTIVE".equals(p.status())) returningProfiles.add(p.id());
            candidates.add(p);
            dropsMap.put(p.id(), drops);

            // FIXED values count units of 100 work, measured against the reference. FIXED 3 with
            // safeTotalWork 600 gives 300/600 = 0.5. Percentage values are read as percent.
            if (p.allocationMode() == ExtractionProfile.AllocationMode.FIXED) {
                double reqWork = p.allocationValue() * 100.0;
                fixedFractionSum += reqWork / safeTotalWork;
            } else {
                percentageSum += p.allocationValue() / 100.0;
            }
        }

        if (candidates.isEmpty()) return List.of();

        // 2. Resolve Target Weights
        double remainingForPercentage = Math.max(0.0, 1.0 - Math.min(1.0, fixedFractionSum));
        double totalNominalDemand = 0;

        for (ExtractionProfile p : candidates) {
            double f;
            if (p.allocationMode() == ExtractionProfile.AllocationMode.FIXED) {
                f = (p.allocationValue() * 100.0) / safeTotalWork;
            } else {
                double pct = p.allocationValue() / 100.0;
                // Percentage shares are scaled down only when fixed profiles exist; with fixed
                // taking 0.5, a 40% profile gets 0.4 × 0.5 = 0.2. When fixed demand reaches 1 or
                // more, percentage profiles get 0 here and later only the 1e-4 floor.
                f = fixedFractionSum > 0 ? pct * remainingForPercentage : pct;
            }
            nominalShareMap.put(p.id(), f);
            totalNominalDemand += f;
        }

        // Hysteresis: Use reference units
        int operationalRefChambers = (int)Math.round(safeTotalWork / 100.0);
        // The reference chamber count is the work divided by 100 and rounded, so 600 work gives 6
        // chambers. Seven candidates would then mean contention, as would demand above 1 or an
        // energy or stability limit.
        boolean contention =
                totalNominalDemand > 1.0001
                        || energyOrStabilityConstrained
                        || operationalRefChambers > 0 && operationalRefChambers < candidates.size();

        List<PreparedProfile> prepared = new ArrayList<>(candidates.size());
        double weightSum = 0.0;
        Map<Integer, Double> rawWeights = new HashMap<>();

        // Under contention, priority multiplies the nominal share, and each weight has a floor of
        // 1e-4 so that no profile's score divides by zero.
        if (contention) {
            for (ExtractionProfile p : candidates) {
                double f = nominalShareMap.getOrDefault(p.id(), 0.0);
                double w = Math.max(1e-4, f * p.priority().weight());
                rawWeights.put(p.id(), w);
                weightSum += w;
            }
        } else {
            // Idle capacity is shared among the profiles that redistribute it, in proportion to
            // share × priority weight. Shares 0.3 and 0.2 with priority weight 1 leave 0.5 idle,
            // which gives 0.3 + 0.5 × 0.6 = 0.6 and 0.2 + 0.5 × 0.4 = 0.4.
            if (totalNominalDemand < 0.9999) {
                double idleFraction = 1.0 - totalNominalDemand;
                double redistPrioritySum = 0.0;
                for (ExtractionProfile p : candidates) {
                    if (p.redistributeIdle())
                        redistPrioritySum += nominalShareMap.getOrDefault(p.id(), 0.0) * p.priority().weight();
                }
                for (ExtractionProfile p : candidates) {
                    double f = nominalShareMap.getOrDefault(p.id(), 0.0);
                    double w = f;
                    if (p.redistributeIdle() && redistPrioritySum > 0) {
                        w += idleFraction * (f * p.priority().weight() / redistPrioritySum);
                    }
                    rawWeights.put(p.id(), Math.max(1e-4, w));
                    weightSum += Math.max(1e-4, w);
                }
            } else {
                // With demand within 1e-4 of 1 and no contention, the weights are simply the
                // nominal shares.
                for (ExtractionProfile p : candidates) {
                    double f = nominalShareMap.getOrDefault(p.id(), 0.0);
                    rawWeights.put(p.id(), Math.max(1e-4, f));
                    weightSum += Math.max(1e-4, f);
                }
            }
        }

        // 3. WFQ-Clock Join
        double admissionClock = Double.MAX_VALUE;
        // The admission clock is the smallest ratio of scheduled work to weight among the profiles
        // that stayed ACTIVE; returning profiles take no part in setting it.
        for (ExtractionProfile p : candidates) {
            if (returningProfiles.contains(p.id())) continue;
            double w = rawWeights.get(p.id()) / Math.max(1e-4, weightSum);
            double ratio = p.scheduledWork() / Math.max(1e-4, w);
            admissionClock = Math.min(admissionClock, ratio);
        }

        // If every candidate is returning, the clock stays at MAX_VALUE and their scheduled work
        // is left as it is. Otherwise each returning profile is raised so that its ratio equals
        // the clock, but never lowered. With clock 500 and weight 0.25, its scheduled work becomes
        // at least 125, which gives it no head start.
        if (Double.isFinite(admissionClock) && admissionClock != Double.MAX_VALUE) {
            for (ExtractionProfile p : candidates) {
                if (!returningProfiles.contains(p.id())) continue;
                double w = rawWeights.get(p.id()) / Math.max(1e-4, weightSum);
                p.setScheduledWork(Math.max(p.scheduledWork(), admissionClock * w));
            }
        }

        // Orientation Normalization
        double minVirtualRatio = Double.MAX_VALUE;
        for (ExtractionProfile p : candidates) {
            double w = rawWeights.getOrDefault(p.id(), 1e-4) / Math.max(1e-4, weightSum);
            double ratio = p.scheduledWork() / Math.max(1e-4, w);
            if (ratio < minVirtualRatio) minVirtualRatio = ratio;
        }
        // Subtracting minVirtualRatio × w from each profile lowers every ratio by the same amount,
        // so the order is kept while the values stay bounded. The lowest ratio drops to 0, and the
        // floor at 0 stops the result going negative.
        if (minVirtualRatio > 1e5 && Double.isFinite(minVirtualRatio)) {
            for (ExtractionProfile p : candidates) {
                double w = rawWeights.getOrDefault(p.id(), 1e-4) / Math.max(1e-4, weightSum);
                p.setScheduledWork(Math.max(0.0, p.scheduledWork() - minVirtualRatio * w));
            }
        }

        // Finalization
        for (ExtractionProfile p : candidates) {
            double rawW = rawWeights.getOrDefault(p.id(), 1e-4);
            double normW = rawW / Math.max(1e-4, weightSum);
            double nominalF = nominalShareMap.getOrDefault(p.id(), 0.0);
            // A share of 0.2 at 600 work gives a cap of 120; the floor of 100 keeps small shares
            // from getting a cap below 100.
            double nominalCap = p.redistributeIdle() ? Double.MAX_VALUE : Math.max(100.0, nominalF * safeTotalWork);

            // Marking every admitted profile ACTIVE means that next tick they count as continuing,
            // not returning.
            p.setStatus("ACTIVE");
            p.setTargetWeight(normW);
            p.setEffectiveSharePercent(normW * 100.0);

            prepared.add(new PreparedProfile(p, dropsMap.get(p.id()), normW, nominalCap));
        }

        return prepared;
    }

    /**
     * Walks the given slot range and adds up the room for a stack of the drop's minimum amount. An
     * empty slot offers the smaller of the slot limit and the stack's m_41741_ value; a slot that
     * m_150942_ reports as matching offers that limit minus what it holds. Any other slot offers
     * nothing, and a count of zero returns false.
     */
    private static boolean canFitDrop(AbstractExtractorEntity.ExtractorDrop drop, IItemHandler slots, int first, int count) {
        ItemStack result = new ItemStack(drop.item(), drop.minAmount());
        int remaining = result.m_41613_();
        for (int i = first; i < first + count; i++) {
            ItemStack stored = slots.getStackInSlot(i);
            int limit = Math.min(slots.getSlotLimit(i), result.m_41741_());
            if (stored.m_41619_()) remaining -= limit;
            else if (ItemStack.m_150942_(stored, result)) remaining -= Math.max(0, limit - stored.m_41613_());
            if (remaining <= 0) return true;
        }
        return false;
    }

    /* 
     * Scheduler: picks the candidate with the lowest virtual-time score;
     * ties go to the higher priority.
     */
    public static PreparedProfile selectNext(
            List<PreparedProfile> prepared,
            Map<Integer, Integer> inFlightByProfile,
            Map<Integer, Integer> activeWorkRateByProfile,
            int chamberWorkPerTick) {
        // Returns null for an empty list, and also when every candidate is skipped below.
        if (prepared.isEmpty()) return null;
        PreparedProfile best = null;
        double bestScore = Double.MAX_VALUE;
        for (PreparedProfile cand : prepared) {
            ExtractionProfile p = cand.profile();
            // The target is checked again against the in-flight map passed in, which may differ
            // from the counts prepareTick saw.
            if (p.targetStock() > 0) {
                int inFlight = inFlightByProfile.getOrDefault(p.id(), 0);
                if (p.currentStock() + inFlight >= p.targetStock()) continue;
            }

            if (!p.redistributeIdle()) {
                int currentWork = activeWorkRateByProfile.getOrDefault(p.id(), 0);
                // A profile with no running work always passes, so a cap below chamberWorkPerTick
                // still lets in one chamber. With a cap of 120 and 100 work per chamber, 0 current
                // work is admitted, while 100 current work would reach 200 and is skipped.
                if (currentWork > 0 && currentWork + chamberWorkPerTick > cand.nominalWorkCap() + 1e-6) {
                    continue;
                }
            }

            // scheduledWork grows with the work a profile gets, so the profile furthest behind its
            // share has the lowest score.
            double score = p.scheduledWork() / Math.max(1e-4, cand.weight());
            
            if (best == null) {
                best = cand;
                bestScore = score;
                continue;
            }

            // Scores within 1e-6 of each other count as a tie, which the higher priority ordinal
            // wins; on equal ordinals the earlier entry in the list stays chosen.
            if (score < bestScore - 1e-6) {
                best = cand;
                bestScore = score;
            } else if (Math.abs(score - bestScore) <= 1e-6
                    && p.priority().ordinal() > best.profile().priority().ordinal()) {
                best = cand;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Rolls a job specifically for a prepared profile, honouring the profile's eligible drops.
     */
    public static IndustrialExtractorEntity.Job createJobForProfile(
            PreparedProfile selected, int coreTier, RandomSource random) {
        // Returns null when nothing was selected or the profile has no eligible drops.
        if (selected == null || selected.eligibleDrops().isEmpty()) return null;

        // Roll from the full tier pool, then apply strict profile/disabled-resource filtering.
        // An unrelated resource consumes ordinary work.
        List<AbstractExtractorEntity.ExtractorDrop> fullPool = ExtractorRecipes.dropsForTier(coreTier);
        // Rolling from the whole tier pool keeps each item's odds as they are in that pool, so a
        // profile limited to few items still spends work on rolls it then discards.
        AbstractExtractorEntity.ExtractorDrop drop = ExtractorRecipes.rollDrop(fullPool, random);
        if (drop == null) return null;
        
        // A disallowed roll yields an empty job that still consumes the tier's base work
        Item rolledItem = drop.item().m_5456_();
        boolean allowed = selected.eligibleDrops().stream().anyMatch(d -> d.item().m_5456_() == rolledItem);
        if (!allowed) {
            // The base work is WORK read at the clamped tier, so an out-of-range tier still gives
            // a valid index.
            int baseWork = ExtractorRecipes.WORK[ExtractorRecipes.clampTier(coreTier)];
            return new IndustrialExtractorEntity.Job(selected.profile().id(), coreTier, "minecraft:air", ItemStack.f_41583_, 0, baseWork);
        }

        ItemStack output = ExtractorRecipes.rollStack(drop, random);
        // Returns null when the rolled stack comes out empty, so no work is spent on that roll.
        if (output.m_41619_()) return null;
        Item item = output.m_41720_();
        int requiredWork = ExtractorRecipes.requiredWork(coreTier, item);
        return new IndustrialExtractorEntity.Job(
                selected.profile().id(),
                coreTier,
                BuiltInRegistries.f_257033_.m_7981_(item).toString(),
                output,
                0,
                requiredWork);
    }
}
