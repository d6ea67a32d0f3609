/*
 * Exposes one QIO frequency as an IStorageHandle, seen through a block entity and acting for one
 * owner UUID. Every query first re-runs hasAuthorizedAccess, so a handle stops reporting or moving
 * items once the frequency turns invalid or its security no longer admits the actor. After that,
 * the access mode and the optional filter decide per key. Reservations live only in this
 * instance's map and are subtracted from what the frequency reports, so they are visible only
 * through this same handle.
 */
package net.soltatra.chaosmod.storage.compatibility.mekanism;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import mekanism.api.Action;
import mekanism.api.inventory.qio.IQIOFrequency;
import mekanism.api.security.ISecurityObject;
import mekanism.api.security.SecurityMode;

import net.soltatra.chaosmod.storage.IStorageHandle;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.StorageAccessMode;
import net.soltatra.chaosmod.storage.WirelessNetworkSavedData;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public class MekanismQIOStorageAdapter implements IStorageHandle
{
    private final String logicalId;
    private final IQIOFrequency frequency;
    private final BlockEntity dashboard;
    private final UUID actorOwnerId;
    private final StorageAccessMode mode;
    private final int priority;
    /**
     * When null, every non-empty key passes the filter check.
     */
    @Nullable private final Predicate<ItemKey> filter;
    /**
     * Reserved counts per key. Entries that reach zero are removed, so an absent key means nothing
     * is reserved. The frequency itself is never told about these counts.
     */
    private final Map<ItemKey, Long> reservations = new HashMap<>();

    public MekanismQIOStorageAdapter(String logicalId, IQIOFrequency frequency, BlockEntity dashboard,
                                     UUID actorOwnerId, StorageAccessMode mode, int priority, @Nullable Predicate<ItemKey> filter)
    {
        this.logicalId = logicalId;
        this.frequency = frequency;
        this.dashboard = dashboard;
        this.actorOwnerId = actorOwnerId;
        this.mode = mode;
        this.priority = priority;
        this.filter = filter;
    }

    /**
     * Uses the same owner rules as MekanismIntegration's check, rechecked on every call because
     * the frequency and the block can change after the handle is made. It also denies access when
     * the frequency is invalid or dashboard's m_58901_ returns true.
     */
    private boolean hasAuthorizedAccess() {
        if (!frequency.isValid() || dashboard.m_58901_()) return false;
        SecurityMode freqSec = frequency.getSecurity();
        if (freqSec == SecurityMode.PRIVATE || freqSec == SecurityMode.TRUSTED) {
            UUID freqOwner = frequency.getOwner();
            if (freqOwner != null && !freqOwner.equals(actorOwnerId) && !WirelessNetworkSavedData.PUBLIC_SYSTEM_OWNER.equals(actorOwnerId)) return false;
        }
        if (dashboard instanceof ISecurityObject secObj) {
            SecurityMode tileSec = secObj.getSecurityMode();
            if (tileSec == SecurityMode.PRIVATE || tileSec == SecurityMode.TRUSTED) {
                UUID tileOwner = secObj.getOwnerUUID();
                if (tileOwner != null && !tileOwner.equals(actorOwnerId) && !WirelessNetworkSavedData.PUBLIC_SYSTEM_OWNER.equals(actorOwnerId)) return false;
            }
        }
        return true;
    }

    @Override public String logicalId() { return logicalId; }
    @Override public int priority() { return priority; }
    @Override public boolean isExternal() { return true; }
    @Override public String sourceType() { return "Mekanism QIO"; }
    @Override public String sourceDetail() {
        String name = frequency.getName();
        return name != null && !name.isBlank() ? name : "QIO Frequency";
    }

    @Override
    public int storedTypeCount() {
        if (!hasAuthorizedAccess()) return 0;
        // A one-element array lets the lambda increment a counter it cannot reassign. Entries with
        // non-positive amounts are not counted.
        int[] count = new int[]{0};
        frequency.forAllStored((stack, amt) -> { if (amt > 0 && !stack.m_41619_()) count[0]++; });
        return count[0];
    }

    @Override
    public boolean canInsert(ItemKey key) {
        return mode.allowInsert && hasAuthorizedAccess() && key != null && !key.isEmpty() && (filter == null || filter.test(key));
    }

    @Override
    public boolean canExtract(ItemKey key) {
        return mode.allowExtract && hasAuthorizedAccess() && key != null && !key.isEmpty() && (filter == null || filter.test(key));
    }

    @Override
    public long getTotal(ItemKey key) {
        // Ignores mode, filter and reservations. key.toStack(1) only serves as a lookup template,
        // and a negative reading is clamped to 0.
        if (key == null || key.isEmpty() || !hasAuthorizedAccess()) return 0L;
        return Math.max(0L, frequency.getStored(key.toStack(1)));
    }

    @Override
    public long getAvailable(ItemKey key) {
        // Goes through canExtract, so insert-only mode or a filtered-out key reports 0 even when
        // items are stored. For example, 64 stored with 40 reserved gives 24.
        if (!canExtract(key)) return 0L;
        long total = getTotal(key);
        long res = reservations.getOrDefault(key, 0L);
        return Math.max(0L, total - res);
    }

    @Override
    public void collectAvailableCounts(Map<ItemKey, BigInteger> out) {
        // Adds to out rather than replacing it, using BigInteger so totals from several handles
        // can be summed without long overflow. Keys fully covered by reservations add nothing.
        if (!mode.allowExtract || !hasAuthorizedAccess()) return;
        frequency.forAllStored((stack, count) -> {
            if (count > 0 && !stack.m_41619_()) {
                ItemKey ik = ItemKey.of(stack);
                if (!ik.isEmpty() && (filter == null || filter.test(ik))) {
                    long avail = Math.max(0L, count - reservations.getOrDefault(ik, 0L));
                    if (avail > 0) out.merge(ik, BigInteger.valueOf(avail), BigInteger::add);
                }
            }
        });
    }

    @Override
    public void collectTotalCounts(Map<ItemKey, BigInteger> out) {
        // Unlike collectAvailableCounts, this ignores the access mode and reservations but still
        // applies the filter.
        if (!hasAuthorizedAccess()) return;
        frequency.forAllStored((stack, count) -> {
            if (count > 0 && !stack.m_41619_()) {
                ItemKey ik = ItemKey.of(stack);
                if (!ik.isEmpty() && (filter == null || filter.test(ik))) out.merge(ik, BigInteger.valueOf(count), BigInteger::add);
            }
        });
    }

    @Override
    public boolean reserve(ItemKey key, long amount) {
        if (amount <= 0L) return true;
        // Reservations can only be taken against unreserved stock. With 64 stored and 40 reserved,
        // reserve(key, 30) fails because only 24 remain. A non-positive amount succeeds without
        // touching the map.
        if (!canExtract(key) || getAvailable(key) < amount) return false;
        reservations.merge(key, amount, Long::sum);
        return true;
    }

    @Override
    public void releaseReservation(ItemKey key, long amount) {
        if (amount <= 0L || key == null) return;
        long cur = reservations.getOrDefault(key, 0L);
        // Releasing more than is reserved clamps to 0 instead of going negative, and the entry is
        // then dropped.
        long next = Math.max(0L, cur - amount);
        if (next == 0L) reservations.remove(key); else reservations.put(key, next);
    }

    @Override
    public long consumeReserved(ItemKey key, long amount) {
        if (amount <= 0L || key == null) return 0L;
        long res = reservations.getOrDefault(key, 0L);
        // Only up to the reserved count is released, but the full amount is then extracted for
        // real. For example, amount 50 with 30 reserved releases 30 and asks the frequency for 50.
        long toConsume = Math.min(amount, res);
        releaseReservation(key, toConsume);
        return extract(key, amount, false);
    }

    @Override
    public long insert(ItemKey key, long amount, boolean simulate) {
        if (amount <= 0L || !canInsert(key)) return 0L;
        // Action.get(!simulate) turns simulate=true into a non-executing action.
        return frequency.massInsert(key.toStack(1), amount, Action.get(!simulate));
    }

    @Override
    public long extract(ItemKey key, long amount, boolean simulate) {
        if (amount <= 0L || !canExtract(key)) return 0L;
        // Checks mode, access and filter but not reservations, so it can take items that are
        // reserved on this handle.
        return frequency.massExtract(key.toStack(1), amount, Action.get(!simulate));
    }
}
