/*
 * Tracks gateway charging and the post-arrival lock for each entity in a GatewayTransit compound
 * inside the entity's data. Callers get the tag from state and call advance or advanceTimed with
 * contact and cooldown flags, acting when the result reaches DELAY. Calling lock then stops the
 * arrival portal from charging at once.
 */
package net.soltatra.chaosmod.world.reality;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;

public final class GatewayTransit {
    public static final int DELAY = 20, ARRIVAL_GRACE = 10, EXIT_TICKS = 4;
    public static CompoundTag state(CompoundTag entityData) {
        // The first access migrates the legacy flat keys: the must-exit flag becomes Blocked, and
        // all three old keys are removed.
        if (!entityData.m_128441_("GatewayTransit")) { CompoundTag tag = new CompoundTag(); tag.m_128379_("Blocked", entityData.m_128471_("chaosmod.gateway_must_exit")); entityData.m_128473_("chaosmod.gateway_must_exit"); entityData.m_128473_("chaosmod.gateway_portal_time"); entityData.m_128473_("chaosmod.gateway_last_portal_tick"); entityData.m_128365_("GatewayTransit", tag); }
        return entityData.m_128469_("GatewayTransit");
    }
    public static boolean touches(AABB bounds, BlockPos portal) { return bounds.m_82381_(new AABB(portal)); }
    public static void lock(CompoundTag t) { t.m_128473_("ChargeStarted"); t.m_128379_("Blocked", true); t.m_128405_("Grace", ARRIVAL_GRACE); t.m_128405_("Outside", 0); t.m_128405_("Progress", 0); }
    public static int advance(CompoundTag t, boolean contact, boolean nearby, boolean destinationCooling, String dimension) {
        if (!dimension.equals(t.m_128461_("Dimension"))) { t.m_128359_("Dimension", dimension); t.m_128405_("Progress", 0); }
        // While blocked, charge stays at 0. Unblocking needs Grace counted down from 10 and 4
        // consecutive calls without contact; for example, 12 contact calls followed by 4 clear
        // calls.
        if (t.m_128471_("Blocked")) { int grace = Math.max(0, t.m_128451_("Grace") - 1); t.m_128405_("Grace", grace); int outside = contact ? 0 : Math.min(EXIT_TICKS, t.m_128451_("Outside") + 1); t.m_128405_("Outside", outside); if (grace == 0 && outside >= EXIT_TICKS) t.m_128379_("Blocked", false); t.m_128405_("Progress", 0); return 0; }
        // Any call without contact, or with the destination cooling, resets charge to 0.
        int next = contact && !destinationCooling ? Math.min(DELAY, t.m_128451_("Progress") + 1) : 0; t.m_128405_("Progress", next); return next;
    }
    // now is in nanoseconds; one progress step per 50 ms
    public static int advanceTimed(CompoundTag t, boolean contact, boolean nearby, boolean destinationCooling, String dimension, long now) {
        int previous = t.m_128451_("Progress"); boolean newTrip = previous == 0 || !dimension.equals(t.m_128461_("Dimension")) || !t.m_128441_("ChargeStarted");
        int next = advance(t, contact, nearby, destinationCooling, dimension); if (next == 0) { t.m_128473_("ChargeStarted"); return 0; }
        if (newTrip) t.m_128356_("ChargeStarted", now);
        // Charge follows wall-clock time: 1 plus the whole 50 ms steps since ChargeStarted. With
        // 200 ms ticks it reaches 20 at 1000 ms, where 1 + 1000/50 is capped.
        long elapsed = Math.max(0, now - t.m_128454_("ChargeStarted")); next = (int) Math.min(DELAY, 1 + elapsed / 50_000_000L); t.m_128405_("Progress", next); return next;
    }
}
