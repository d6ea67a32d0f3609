/*
 * Keeps per-plate bookkeeping for twelve plates in parallel arrays indexed by plate id. Each plate
 * holds a lease token, a recovery countdown and a flight age, and the reserved bitmask marks
 * formation plates. tick ages the counters and expires leases; update turns that data into states.
 * defending, packedStates and state read only those stored states, so update must run after
 * changes.
 */
package net.soltatra.chaosmod.entity;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** Tracks plate leases, formation reservations and recovery timers. */
final class GuardianPlateController {
    enum State { ORBITING, ATTACKING, RETURNING, SHIELDING, DISABLED, REASSEMBLING }
    private final UUID[] leases = new UUID[12];
    private final int[] disabled = new int[12];
    private final int[] flightAge = new int[12];
    private final boolean[] returning = new boolean[12];
    private final State[] states = new State[12];
    /**
     * Bit i set means plate i is held for a formation.
     */
    private int reserved;

    GuardianPlateController() { Arrays.fill(states, State.ORBITING); }
    int reserved() { return reserved; }
    /**
     * Reserved plates still count as free, so a reserved plate can be leased.
     */
    boolean free(int id) { return id >= 0 && id < 12 && leases[id] == null && disabled[id] == 0; }
    int available() { int count = 0; for (int plate = 0; plate < 12; plate++) if (free(plate)) count++; return count; }
    boolean owns(int id, UUID token) { return id >= 0 && id < 12 && token.equals(leases[id]); }

    boolean acquire(int id, UUID token) {
        if (!free(id)) return false;
        // Leasing a plate removes it from the formation mask.
        leases[id] = token; flightAge[id] = 0; returning[id] = false; reserved &= ~(1 << id); return true;
    }
    void renew(int id, UUID token) { if (owns(id, token)) flightAge[id] = 0; }
    void returned(int id, UUID token) { if (owns(id, token)) { leases[id] = null; returning[id] = false; } }
    void returning(int id, UUID token) { if (owns(id, token)) returning[id] = true; }
    boolean disable(int id, UUID token) { if (!owns(id, token)) return false; disable(id); return true; }
    void disable(int id) {
        // Recovery countdown comes from config; load caps it at 600.
        leases[id] = null; returning[id] = false; disabled[id] = GuardianAiConfig.PLATE_RECOVERY.get();
        reserved &= ~(1 << id);
    }

    /** Reserves up to the requested number of free plates, only when none are reserved and enough are available. */
    boolean reserve(int requested, int minimumSpare) {
        // Succeeds only when no formation is active. It takes the lowest free ids and returns true
        // even if fewer than requested are found. With 4 requested and plates 0, 2, 3, 5 and 7
        // free, the mask becomes bits 0, 2, 3 and 5, which is 45.
        if (reserved != 0 || available() < minimumSpare) return false;
        reserved = 0;
        for (int id = 0; id < 12 && Integer.bitCount(reserved) < requested; id++)
            if (free(id)) reserved |= 1 << id;
        return true;
    }

    void releaseFormation() { reserved = 0; }
    /**
     * Drops every lease but leaves recovery timers and flight ages untouched.
     */
    void recoverAll() { Arrays.fill(leases, null); Arrays.fill(returning, false); }

    int flying() { int count = 0; for (UUID owner : leases) if (owner != null) count++; return count; }

    void tick() { for (int i = 0; i < 12; i++) {
        if (disabled[i] > 0) disabled[i]--;
        // Leases unrenewed for more than 130 ticks expire; renew resets the age.
        if (leases[i] != null && ++flightAge[i] > 130) { leases[i] = null; returning[i] = false; }
    }}

    /** Converts ownership and the active move into each plate's visible role. */
    void update(int move, int phasePressure) { for (int i = 0; i < 12; i++) {
        // Precedence runs disabled, leased, unreserved, then move-specific roles for reserved
        // plates.
        if (disabled[i] > 0) states[i] = State.DISABLED;
        else if (leases[i] != null) states[i] = returning[i] ? State.RETURNING : State.ATTACKING;
        else if ((reserved & (1 << i)) == 0) states[i] = State.ORBITING;
        else if (move == 4) states[i] = State.SHIELDING;
        else if (move == 6) states[i] = State.REASSEMBLING;
        else if (phasePressure >= 24 && (move == 2 || move == 3 || move == 5)) states[i] = State.ATTACKING;
        else states[i] = State.ORBITING;
    }}

    /** Counts orbiting or shielding plates; in phase 3 only the first eight count. */
    int defending(int phase) { int guarded = 0; for (int i = 0; i < 12; i++)
        if ((phase != 3 || i < 8) && (states[i] == State.ORBITING || states[i] == State.SHIELDING)) guarded++;
    return guarded; }
    int visibleMask() { int mask = 0; for (int i = 0; i < 12; i++) if (free(i)) mask |= 1 << i; return mask; }
    /**
     * Three bits per plate hold the six ordinals. SHIELDING (3) on plate 2 adds 3 shifted left by
     * 6, which is 192.
     */
    long packedStates() { long packed = 0; for (int i = 0; i < 12; i++) packed |= ((long) states[i].ordinal()) << i * 3; return packed; }
    State state(int id) { return states[id]; }
    void save(CompoundTag tag) { tag.m_128385_("GuardianPlateRecovery", disabled); }
    void load(CompoundTag tag) {
        Arrays.fill(disabled, 0);
        int[] saved = tag.m_128465_("GuardianPlateRecovery");
        for (int i = 0; i < Math.min(12, saved.length); i++) disabled[i] = Math.max(0, Math.min(600, saved[i]));
        // Leases are not saved, so loading clears them and the formation, then rebuilds states.
        recoverAll(); reserved = 0; update(0, 0);
    }
}
