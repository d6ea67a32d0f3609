/*
 * Keeps world-wide progress of draining realities for energy: one RealityConsumptionState per
 * reality id, plus lifetime totals. A terminal first calls reserveReality, which refuses realities
 * that are collapsed, occupied by players or bound elsewhere. It then calls stepConsumeReality for
 * each step. Each step takes a slice of the remaining potential through BigEnergyMath, adds the
 * usable and dissipated amounts, lowers the reality's stability in RealityStabilitySavedData, and
 * marks it COLLAPSED once nothing remains. releaseReservation unbinds the reality and leaves it
 * PAUSED or AVAILABLE. Energy amounts are BigIntegers stored as decimal strings.
 */
package net.soltatra.chaosmod.devourer;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.RealityData;
import net.soltatra.chaosmod.world.reality.RealitySavedData;
import net.soltatra.chaosmod.world.reality.RealityStabilitySavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DevourerSavedData extends SavedData {
    private static final String DATA_NAME = "chaosmod_reality_devourer";

    public enum Status { AVAILABLE, LOCKED, CONSUMING, PAUSED, COLLAPSING, COLLAPSED }

    /**
     * Mutable per-reality record whose public fields the outer class changes directly.
     * boundDimension and boundTerminalPos name the terminal holding the reality; an empty
     * dimension means unbound.
     */
    public static final class RealityConsumptionState {
        public final int realityId;
        public int tier;
        public BlockPos targetPos;
        public int durationTicks;
        public BigInteger totalPotentialEnergy;
        public BigInteger remainingPotentialEnergy;
        public BigInteger extractedUsableEnergy = BigEnergyMath.ZERO;
        public BigInteger dissipatedEnergy = BigEnergyMath.ZERO;
        /**
         * Carried from one step to the next and passed to computeStepConversion along with the
         * efficiency. load clamps it to 0..99.
         */
        public int efficiencyRemainder = 0;
        public Status status = Status.AVAILABLE;
        public String boundDimension = "";
        public BlockPos boundTerminalPos = BlockPos.f_121853_;

        public RealityConsumptionState(int realityId, int tier, BlockPos targetPos, BigInteger totalPotential, int durationTicks) {
            this.realityId = realityId;
            this.tier = tier;
            this.targetPos = targetPos == null ? BlockPos.f_121853_ : targetPos.m_7949_();
            // A zero or negative duration becomes 1; for example, 0 ticks becomes 1.
            this.durationTicks = Math.max(1, durationTicks);
            this.totalPotentialEnergy = BigEnergyMath.nonNegative(totalPotential);
            // A new state is untouched: remaining equals total, and nothing has been extracted or
            // dissipated.
            this.remainingPotentialEnergy = this.totalPotentialEnergy;
        }

        public int progressBasisPoints() {
            // Collapse or an empty remainder counts as complete (10,000 basis points), whatever
            // the totals are.
            if (status == Status.COLLAPSED || remainingPotentialEnergy.signum() <= 0) return 10_000;
            return BigEnergyMath.progressBasisPoints(totalPotentialEnergy, remainingPotentialEnergy);
        }

        public boolean isBoundTo(String dim, BlockPos pos) {
            // An unbound state matches no terminal, even when dim is itself empty.
            return !boundDimension.isEmpty() && boundDimension.equals(dim) && boundTerminalPos.equals(pos);
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("RealityId", realityId);
            tag.m_128405_("Tier", tier);
            tag.m_128356_("TargetPos", targetPos.m_121878_());
            tag.m_128405_("DurationTicks", durationTicks);
            // Amounts are written as decimal strings because they may exceed a long, and load
            // parses them back.
            tag.m_128359_("TotalPotential", totalPotentialEnergy.toString());
            tag.m_128359_("RemainingPotential", remainingPotentialEnergy.toString());
            tag.m_128359_("ExtractedUsable", extractedUsableEnergy.toString());
            tag.m_128359_("Dissipated", dissipatedEnergy.toString());
            tag.m_128405_("EfficiencyRemainder", efficiencyRemainder);
            tag.m_128359_("Status", status.name());
            tag.m_128359_("BoundDimension", boundDimension);
            tag.m_128356_("BoundTerminalPos", boundTerminalPos.m_121878_());
            return tag;
        }

        public static RealityConsumptionState load(CompoundTag tag) {
            int id = tag.m_128451_("RealityId");
            int tier = tag.m_128451_("Tier");
            BlockPos targetPos = BlockPos.m_122022_(tag.m_128454_("TargetPos"));
            // Tags without DurationTicks fall back to the configured duration for the stored tier.
            int duration = tag.m_128441_("DurationTicks") ? tag.m_128451_("DurationTicks") : DevourerConfig.durationTicksForTier(tier);
            BigInteger defaultPot = DevourerConfig.potentialForTier(tier);
            BigInteger total = BigEnergyMath.parseNonNegative(tag.m_128461_("TotalPotential"), defaultPot);
            RealityConsumptionState st = new RealityConsumptionState(id, tier, targetPos, total, duration);
            // Remaining defaults to total when unreadable and is capped at total, so it never
            // exceeds the potential.
            st.remainingPotentialEnergy = BigEnergyMath.parseNonNegative(tag.m_128461_("RemainingPotential"), total).min(total);
            st.extractedUsableEnergy = BigEnergyMath.parseNonNegative(tag.m_128461_("ExtractedUsable"), BigEnergyMath.ZERO);
            st.dissipatedEnergy = BigEnergyMath.parseNonNegative(tag.m_128461_("Dissipated"), BigEnergyMath.ZERO);
            st.efficiencyRemainder = Math.max(0, Math.min(99, tag.m_128451_("EfficiencyRemainder")));
            // 8 = string tag type
            if (tag.m_128425_("Status", 8)) {
                try { st.status = Status.valueOf(tag.m_128461_("Status").toUpperCase(Locale.ROOT)); }
                catch (IllegalArgumentException ex) { st.status = Status.AVAILABLE; }
            }
            // Runs after the status is read, so an empty remainder overrides whatever status was
            // saved.
            if (st.remainingPotentialEnergy.signum() == 0) st.status = Status.COLLAPSED;
            st.boundDimension = tag.m_128461_("BoundDimension");
            st.boundTerminalPos = BlockPos.m_122022_(tag.m_128454_("BoundTerminalPos"));
            return st;
        }
    }

    /**
     * Keyed by reality id. The LinkedHashMap keeps insertion order, which fixes the order that
     * m_7176_ writes.
     */
    private final Map<Integer, RealityConsumptionState> states = new LinkedHashMap<>();
    private BigInteger lifetimeExtractedEnergy = BigEnergyMath.ZERO;
    private int totalRealitiesCollapsed = 0;

    public static DevourerSavedData get(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) throw new IllegalStateException("Overworld is missing; cannot access DevourerSavedData");
        // Always reads through the overworld, whatever level is passed, so callers in any
        // dimension get the same instance. load handles existing data; the constructor handles a
        // fresh world.
        return overworld.m_8895_().m_164861_(
                DevourerSavedData::load,
                DevourerSavedData::new,
                DATA_NAME
        );
    }

    public static DevourerSavedData load(CompoundTag tag) {
        DevourerSavedData data = new DevourerSavedData();
        data.lifetimeExtractedEnergy = BigEnergyMath.parseNonNegative(tag.m_128461_("LifetimeExtractedEnergy"), BigEnergyMath.ZERO);
        // A negative stored count is raised to 0.
        data.totalRealitiesCollapsed = Math.max(0, tag.m_128451_("TotalRealitiesCollapsed"));

        // 10 = compound tag type
        ListTag list = tag.m_128437_("Realities", 10);
        for (int i = 0; i < list.size(); i++) {
            RealityConsumptionState st = RealityConsumptionState.load(list.m_128728_(i));
            // A later list entry with the same RealityId replaces an earlier one.
            data.states.put(st.realityId, st);
        }
        return data;
    }

    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag tag) {
        tag.m_128359_("LifetimeExtractedEnergy", lifetimeExtractedEnergy.toString());
        tag.m_128405_("TotalRealitiesCollapsed", totalRealitiesCollapsed);

        ListTag list = new ListTag();
        for (RealityConsumptionState st : states.values()) {
            list.add(st.save());
        }
        tag.m_128365_("Realities", list);
        return tag;
    }

    public RealityConsumptionState getOrCreateState(RealityData reality) {
        // A new state takes its potential and duration from the tier config. An existing state
        // only has its tier and target refreshed; its potentials and duration are kept, and that
        // branch does not call m_77762_.
        RealityConsumptionState st = states.get(reality.id);
        if (st == null) {
            st = new RealityConsumptionState(reality.id, reality.tier, reality.targetPos,
                    DevourerConfig.potentialForTier(reality.tier),
                    DevourerConfig.durationTicksForTier(reality.tier));
            states.put(reality.id, st);
            m_77762_();
        } else {
            st.tier = reality.tier;
            st.targetPos = reality.targetPos == null ? BlockPos.f_121853_ : reality.targetPos.m_7949_();
        }
        return st;
    }

    public RealityConsumptionState registerCustomPotentialReality(ServerLevel level, RealityData reality, BigInteger customTotalPotential, int customDurationTicks) {
        RealitySavedData.get(level).addOrUpdateReality(reality);
        // Replaces any existing state for this id, so earlier progress, binding and status are
        // discarded in favour of the custom potential and duration.
        RealityConsumptionState st = new RealityConsumptionState(reality.id, reality.tier, reality.targetPos, customTotalPotential, customDurationTicks);
        states.put(reality.id, st);
        m_77762_();
        return st;
    }

    public @Nullable RealityConsumptionState getState(int realityId) { return states.get(realityId); }
    public Collection<RealityConsumptionState> getAllStates() { return Collections.unmodifiableCollection(states.values()); }
    public BigInteger getLifetimeExtractedEnergy() { return lifetimeExtractedEnergy; }
    public int getTotalRealitiesCollapsed() { return totalRealitiesCollapsed; }

    public boolean isRealityCollapsed(ServerLevel level, int realityId, @Nullable BlockPos targetPos) {
        RealityConsumptionState st = states.get(realityId);
        // A locally exhausted state counts as collapsed even if its status was never changed.
        // Otherwise the stability data decides, and a null targetPos with no exhausted state gives
        // false.
        if (st != null && (st.status == Status.COLLAPSED || st.remainingPotentialEnergy.signum() <= 0)) return true;
        if (targetPos != null) return RealityStabilitySavedData.get(level).unavailable(targetPos);
        return false;
    }

    public static boolean isRealityOccupiedByPlayers(ServerLevel anyLevel, RealityData reality) {
        if (reality == null || reality.targetPos == null) return false;
        // Only players in the rift dimension count. If that level is absent, the reality is never
        // occupied.
        ServerLevel riftLevel = anyLevel.m_7654_().m_129880_(ModDimensions.RIFT_REALITIES_LEVEL_KEY);
        if (riftLevel == null) return false;
        // Realities are laid out in 50000-block regions
        int targetRx = Math.floorDiv(reality.targetPos.m_123341_(), 50_000);
        int targetRz = Math.floorDiv(reality.targetPos.m_123343_(), 50_000);
        for (ServerPlayer player : riftLevel.m_6907_()) {
            BlockPos p = player.m_20183_();
            int rx = Math.floorDiv(p.m_123341_(), 50_000);
            int rz = Math.floorDiv(p.m_123343_(), 50_000);
            if (rx == targetRx && rz == targetRz) return true;
            // This second test catches players near the target across a region border. A target at
            // x = 49,990 lies in region 0 and a player at x = 50,010 lies in region 1, but both
            // offsets are within 20,000, so the reality counts as occupied.
            if (Math.abs(p.m_123341_() - reality.targetPos.m_123341_()) <= 20_000 && Math.abs(p.m_123343_() - reality.targetPos.m_123343_()) <= 20_000) return true;
        }
        return false;
    }

    public boolean isReservedByOther(int realityId, String dimension, BlockPos terminalPos) {
        RealityConsumptionState st = states.get(realityId);
        // Unknown ids, AVAILABLE or COLLAPSED states, and unbound states never block another
        // terminal.
        if (st == null || st.status == Status.AVAILABLE || st.status == Status.COLLAPSED) return false;
        if (st.boundDimension.isEmpty()) return false;
        return !st.boundDimension.equals(dimension) || !st.boundTerminalPos.equals(terminalPos);
    }

    public boolean reserveReality(ServerLevel level, RealityData reality, String dimension, BlockPos terminalPos) {
        // The checks run in order: collapsed, bound to another terminal, occupied by players. Any
        // failure leaves the state untouched. The terminal already bound may reserve again.
        if (reality == null || isRealityCollapsed(level, reality.id, reality.targetPos)) return false;
        if (isReservedByOther(reality.id, dimension, terminalPos)) return false;
        if (isRealityOccupiedByPlayers(level, reality)) return false;
        RealityConsumptionState st = getOrCreateState(reality);
        st.boundDimension = dimension;
        st.boundTerminalPos = terminalPos.m_7949_();
        // LOCKED and CONSUMING states keep their status; only AVAILABLE and PAUSED become LOCKED.
        if (st.status == Status.AVAILABLE || st.status == Status.PAUSED) st.status = Status.LOCKED;
        m_77762_();
        return true;
    }

    public void releaseReservation(int realityId, String dimension, BlockPos terminalPos) {
        RealityConsumptionState st = states.get(realityId);
        // Only the terminal the state is bound to can release it; calls from any other terminal
        // are ignored.
        if (st == null || !st.isBoundTo(dimension, terminalPos)) return;
        // A partly drained reality becomes PAUSED and an untouched one AVAILABLE. COLLAPSED is
        // kept.
        if (st.status != Status.COLLAPSED) st.status = st.remainingPotentialEnergy.compareTo(st.totalPotentialEnergy) < 0 ? Status.PAUSED : Status.AVAILABLE;
        st.boundDimension = "";
        st.boundTerminalPos = BlockPos.f_121853_;
        m_77762_();
    }

    public BigEnergyMath.StepConversion stepConsumeReality(ServerLevel level, RealityData reality, int efficiencyPercent, String dimension, BlockPos terminalPos) {
        // Binds the reality to the calling terminal and sets CONSUMING directly, without the
        // checks that reserveReality makes.
        RealityConsumptionState st = getOrCreateState(reality);
        st.boundDimension = dimension;
        st.boundTerminalPos = terminalPos.m_7949_();
        st.status = Status.CONSUMING;

        BigEnergyMath.StepConversion step = BigEnergyMath.computeStepConversion(
                st.totalPotentialEnergy,
                st.remainingPotentialEnergy,
                st.durationTicks,
                efficiencyPercent,
                st.efficiencyRemainder
        );
        // The subtraction may go below zero; the collapse branch below clamps it to zero.
        st.remainingPotentialEnergy = st.remainingPotentialEnergy.subtract(step.stepPotential());
        st.extractedUsableEnergy = st.extractedUsableEnergy.add(step.usableEnergy());
        st.dissipatedEnergy = st.dissipatedEnergy.add(step.dissipatedEnergy());
        st.efficiencyRemainder = step.nextRemainder();
        // Only the usable part counts toward the lifetime total.
        lifetimeExtractedEnergy = lifetimeExtractedEnergy.add(step.usableEnergy());

        RealityStabilitySavedData stabData = RealityStabilitySavedData.get(level);
        RealityStabilitySavedData.State stabState = stabData.state(reality.targetPos);
        int bp = st.progressBasisPoints();
        // Stability falls linearly from 100000 to 0 as consumption progresses
        int targetStab = Math.max(0, 100_000 - (100_000 * bp) / 10_000);
        // Stability is only ever lowered here; a target above the stored value leaves it
        // unchanged.
        if (stabState.stability > targetStab) {
            stabState.stability = targetStab;
            stabData.m_77762_();
        }

        // Once nothing remains, the collapse count rises and the stability entry is zeroed and
        // flagged collapsed in the same step.
        if (st.remainingPotentialEnergy.signum() <= 0) {
            st.remainingPotentialEnergy = BigEnergyMath.ZERO;
            st.status = Status.COLLAPSED;
            totalRealitiesCollapsed++;
            stabState.stability = 0;
            stabState.remaining = 0;
            stabState.collapsed = true;
            stabData.m_77762_();
        }
        m_77762_();
        return step;
    }
}
