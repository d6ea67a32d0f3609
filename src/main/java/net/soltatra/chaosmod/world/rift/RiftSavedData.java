/*
 * Keeps every rift record and the world-wide rift bookkeeping in one saved object, fetched from
 * the server's overworld storage, so all dimensions share it. Records are keyed by id in insertion
 * order. Writers mark the data dirty so the game writes it out, and trimHistory prunes old closed
 * rifts only once their rewards are paid.
 */
package net.soltatra.chaosmod.world.rift;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Durable rift ledger, stored in the overworld's data storage.
 */
public final class RiftSavedData extends SavedData {
    public final Map<UUID, RiftRecord> rifts = new LinkedHashMap<>();
    public final LongOpenHashSet placed = new LongOpenHashSet();
    public long nextNaturalAttempt;
    public boolean chaosUnlocked;

    /**
     * Marks dirty only when the flag actually changes.
     */
    public void unlockChaos() {
        if (!this.chaosUnlocked) {
            this.chaosUnlocked = true;
            this.m_77762_();
        }
    }

    public static RiftSavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(RiftSavedData::load,
                RiftSavedData::new, "chaosmod_overworld_rifts");
    }

    public void add(RiftRecord rift) { this.rifts.put(rift.id, rift); this.m_77762_(); }
    /**
     * Returns a separate list, so adding or removing rifts while looping over it does not disturb
     * the loop.
     */
    public Collection<RiftRecord> live() { return this.rifts.values().stream().filter(r -> r.state != RiftRecord.State.CLOSED).toList(); }

    public void trimHistory() {
        long closed = this.rifts.values().stream().filter(r -> r.state == RiftRecord.State.CLOSED).count();
        Iterator<RiftRecord> it = this.rifts.values().iterator();
        // Walks oldest first. With 130 closed rifts it removes the first two that are fully paid.
        // Unpaid records are skipped, so the count can stay above 128.
        while (closed > 128L && it.hasNext()) {
            // A durable reward receipt is removed only after payment is complete.
            if (it.next().rewardsComplete()) { it.remove(); closed--; this.m_77762_(); }
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag n) {
        ListTag list = new ListTag();
        for (RiftRecord r : this.rifts.values()) list.add(r.save());
        n.m_128365_("Rifts", list);
        n.m_128379_("ChaosUnlocked", this.chaosUnlocked);
        n.m_128388_("Placed", this.placed.toLongArray());
        n.m_128356_("NextNaturalAttempt", this.nextNaturalAttempt);
        return n;
    }

    public static RiftSavedData load(CompoundTag n) {
        RiftSavedData data = new RiftSavedData();
        data.chaosUnlocked = n.m_128471_("ChaosUnlocked");
        // 10 is the compound tag type id
        for (Tag tag : n.m_128437_("Rifts", 10)) {
            RiftRecord r = RiftRecord.load((CompoundTag) tag);
            // A duplicate id keeps the later record.
            data.rifts.put(r.id, r);
        }
        for (long pos : n.m_128467_("Placed")) data.placed.add(pos);
        data.nextNaturalAttempt = n.m_128454_("NextNaturalAttempt");
        return data;
    }
}
