/*
 * Stores the rift's stability per region, where each region is 50000 by 50000 blocks in X and Z.
 * Each region starts at MAX. Drains lower it, and reaching zero starts a COLLAPSE_TICKS countdown
 * that tick advances until the region is marked collapsed for good. Callers fetch a shared
 * instance via get. Changes call m_77762_ so the map is written by m_7176_ and rebuilt by load.
 */
package net.soltatra.chaosmod.world.reality;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class RealityStabilitySavedData extends SavedData {
    public static final int MAX = 100_000;
    public static final int CORE_LOSS = 50_000;
    /**
     * 30 seconds at 20 ticks per second, i.e. 600 ticks.
     */
    public static final int COLLAPSE_TICKS = 30 * 20;
    public static final int ORE_LOSS = 1000;
    public static final int BLOCK_LOSS = 500;
    public static final int MOB_LOSS = 250;
    public static final int DEPOSIT_LOSS = 5_000;

    public static final class State {
        public int stability = MAX;
        /**
         * -1 means no countdown; 0..600 is the number of ticks left before collapse.
         */
        public int remaining = -1;
        public boolean collapsed;
        public boolean coreRemoved;
        public void drain(int amount) {
            // Negative amounts count as zero, and stability never goes below zero.
            if (collapsed || remaining >= 0) return;
            stability = Math.max(0, stability - Math.max(0, amount));
            if (stability == 0) remaining = COLLAPSE_TICKS;
        }
        public void advance(int ticks) {
            if (remaining < 0 || collapsed) return;
            remaining = Math.max(0, remaining - ticks);
            if (remaining == 0) collapsed = true;
        }
    }

    private final Map<Long, State> regions = new HashMap<>();

    // Packs the 50000-block region coordinates of a position into one long
    public static long key(BlockPos pos) {
        // floorDiv puts negative coordinates in negative regions (x = -1 is region -1, x = 49999
        // is region 0). Masking Z to 32 bits stops its sign from overwriting the X half.
        return ((long)Math.floorDiv(pos.m_123341_(), 50_000) << 32)
                | (Math.floorDiv(pos.m_123343_(), 50_000) & 0xffff_ffffL);
    }

    /**
     * Resolves through the server rather than the passed level, so every level shares one instance
     * stored under this name.
     */
    public static RealityStabilitySavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                RealityStabilitySavedData::load, RealityStabilitySavedData::new, "chaosmod_reality_stability");
    }

    public State state(BlockPos pos) {
        long key = key(pos);
        State state = regions.get(key);
        // Querying an unknown region creates and stores a fresh full-stability entry and marks the
        // data dirty.
        if (state == null) { state = new State(); regions.put(key, state); m_77762_(); }
        return state;
    }

    /**
     * Unlike state, this does not create an entry, so unknown regions count as available.
     */
    public boolean unavailable(BlockPos pos) {
        State state = regions.get(key(pos));
        return state != null && (state.collapsed || state.remaining >= 0);
    }

    public void drain(BlockPos pos, int amount) { state(pos).drain(amount); m_77762_(); }
    public void extractCore(BlockPos pos) {
        State state = state(pos);
        // The core loss applies at most once per region.
        if (!state.coreRemoved) { state.coreRemoved = true; state.drain(CORE_LOSS); m_77762_(); }
    }
    /**
     * Only regions with a running countdown change; advance sets collapsed when remaining reaches
     * zero.
     */
    public void tick() { for (State state : regions.values()) if (state.remaining > 0 && !state.collapsed) { state.advance(1); m_77762_(); } }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        regions.forEach((key, state) -> {
            CompoundTag n = new CompoundTag();
            n.m_128356_("region", key);
            n.m_128405_("stability", state.stability);
            n.m_128405_("remaining", state.remaining);
            n.m_128379_("collapsed", state.collapsed);
            n.m_128379_("core", state.coreRemoved);
            list.add(n);
        });
        tag.m_128365_("regions", list);
        return tag;
    }

    public static RealityStabilitySavedData load(CompoundTag tag) {
        RealityStabilitySavedData data = new RealityStabilitySavedData();
        // Type 10 selects compound entries.
        ListTag list = tag.m_128437_("regions", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag n = list.m_128728_(i);
            State s = new State();
            // Values are clamped on load. A collapsed region is forced to zero stability and zero
            // remaining, and a zero-stability region without a countdown restarts the full 600
            // ticks.
            s.stability = Math.max(0, Math.min(MAX, n.m_128451_("stability")));
            s.remaining = Math.max(-1, Math.min(COLLAPSE_TICKS, n.m_128451_("remaining")));
            s.collapsed = n.m_128471_("collapsed");
            s.coreRemoved = n.m_128471_("core");
            if (s.collapsed) { s.stability = 0; s.remaining = 0; }
            else if (s.stability == 0 && s.remaining < 0) s.remaining = COLLAPSE_TICKS;
            data.regions.put(n.m_128454_("region"), s);
        }
        return data;
    }
}
