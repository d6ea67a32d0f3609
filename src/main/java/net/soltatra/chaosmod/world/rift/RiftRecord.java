/*
 * Holds the saved state of one rift and derives its behaviour from that state: lifecycle stage,
 * breach stability, spawn and terrain budgets, anchors and the reward receipt. A non-breach rift
 * moves forward through its states as update compares the time elapsed in its stage with duration.
 * A breach instead stays ACTIVE and is worn down through breachStability, then sealed once its
 * anchors are gone. save and load round-trip the persisted fields through a compound tag, and load
 * clamps counters and caps collections so an edited tag cannot give out-of-range values.
 */
package net.soltatra.chaosmod.world.rift;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Durable lifecycle state for one dimensional rift.
 */
public final class RiftRecord {
    public enum State { ACTIVE, WEAKENING, CLOSING, CLOSED }

    public final UUID id;
    public final int tier;
    public final BlockPos center;
    public RiftSize size;
    public int radius;
    public final long created;
    public long duration;
    public long stageStarted;
    /**
     * -1 means no growth is pending; any value of zero or more keeps stateAt at ACTIVE.
     */
    public long growAt = -1L;
    public boolean growthChecked;
    /**
     * Scale runs from 0 to 10000, so each 100 is one percent of stability; load clamps stored
     * values into that range.
     */
    public int breachStability = 10000;
    public long instabilityTicks;
    public boolean collapsed;
    public boolean guardianSpawned;
    public UUID guardian;
    public int sealProgress;
    public int waveRemaining;
    public long lastSealTick = -1L;
    public long nextWave;
    /**
     * -1 marks rewards not yet rolled; roll only acts while this is negative, and delivery then
     * counts it down to zero.
     */
    public int residue = -1;
    public boolean coreReward;
    public boolean residueDelivered;
    public boolean coreDelivered;
    public boolean xpDelivered;
    public boolean sealed;
    public final List<Anchor> anchors = new ArrayList<>();
    /**
     * Packed block positions touched by the rift; load caps the set at blockLimit.
     */
    public final LongOpenHashSet affected = new LongOpenHashSet();
    public State state = State.ACTIVE;
    public UUID core;
    public long nextSpawn;

    public RiftRecord(UUID id, int tier, BlockPos center, RiftSize size, long created, long duration) {
        this.id = id;
        this.tier = RiftAffinity.clamp(tier);
        this.center = center.m_7949_();
        this.size = size;
        this.radius = size.radius;
        this.created = created;
        this.stageStarted = created;
        // Flooring at 100 ticks keeps stateAt from ever dividing by zero.
        this.duration = Math.max(100L, duration);
    }

    /**
     * Rounds up so any remaining stability shows at least 1%: 1 gives 1, 2501 gives 26, and only 0
     * gives 0.
     */
    public int stabilityPercent() { return (breachStability + 99) / 100; }
    public String stabilityStage() {
        int percent = stabilityPercent();
        return percent == 0 ? "Dimensional Collapse" : percent <= 25 ? "Critical Instability"
                : percent <= 60 ? "Unstable Breach" : "Relatively Stable";
    }
    /**
     * Stage 0 above 6000, 1 up to 6000, 2 up to 2500, 3 at zero; the breach budgets below grow
     * linearly with this stage.
     */
    public int instabilityStage() {
        return breachStability <= 0 ? 3 : breachStability <= 2500 ? 2 : breachStability <= 6000 ? 1 : 0;
    }
    public int terrainAttempts() {
        // For a breach at stage 3 this gives 8 + 24 = 32 attempts, against a flat 24 from the size
        // table.
        return size == RiftSize.BREACH ? 8 + instabilityStage() * 8 : size.terrainAttempts();
    }
    public int blockLimit() {
        // A breach at stage 3 allows 18000 + 18000 = 36000 blocks; other sizes use the table value
        // unchanged.
        return size == RiftSize.BREACH ? size.blockLimit + instabilityStage() * 6000 : size.blockLimit;
    }
    public int mobLimit() {
        return size.mobLimit + (size == RiftSize.BREACH ? instabilityStage() * 10 : 0);
    }
    public long age(long now) { return Math.max(0L, now - created); }

    public State stateAt(long now) {
        // A breach or a rift waiting to grow never ages out here.
        if (size == RiftSize.BREACH || growAt >= 0L) return State.ACTIVE;
        // Example: duration 72000 and stage age 54000 give 0.75, which is WEAKENING; at 68400
        // (0.95) it becomes CLOSING.
        double age = (double) stageAge(now) / duration;
        return age >= 1.0 ? State.CLOSED : age >= .95 ? State.CLOSING : age >= .75 ? State.WEAKENING : State.ACTIVE;
    }

    public boolean update(long now) {
        State next = stateAt(now);
        // Only forward moves by enum order are taken, so the state never regresses even if
        // stageStarted or duration later change; true tells the caller something changed.
        if (next.ordinal() > state.ordinal()) {
            state = next;
            return true;
        }
        return false;
    }

    public long stageAge(long now) { return Math.max(0L, now - stageStarted); }
    public int sealingTicks() { return size == RiftSize.BREACH ? 300 : 100; }
    public long anchorsRemaining() { return anchors.stream().filter(a -> !a.destroyed).count(); }
    public boolean exposed() {
        // Only a breach needs its anchors cleared: it must have at least three and none left
        // standing; every other size counts as exposed.
        return size != RiftSize.BREACH || anchors.size() >= 3 && anchorsRemaining() == 0L;
    }
    public boolean rewardsComplete() {
        // residue must be non-negative, meaning rolled, before the flags count; roll already marks
        // the core delivered when none was won.
        return state == State.CLOSED && residue >= 0 && residueDelivered && coreDelivered && xpDelivered;
    }
    public String breachPhase(long now) {
        // Sealing takes precedence; otherwise the first 100 ticks of the stage are INCURSION, the
        // next 100 EXPANSION, then EXPOSED or ANCHORS depending on exposed.
        return sealProgress > 0 ? "SEALING" : stageAge(now) < 100L ? "INCURSION"
                : stageAge(now) < 200L ? "EXPANSION" : exposed() ? "EXPOSED" : "ANCHORS";
    }
    public double strength() {
        return switch (state) {
            case ACTIVE -> 1.0;
            case WEAKENING -> .4;
            case CLOSING -> .1;
            case CLOSED -> 0.0;
        };
    }
    public boolean canSpawn() {
        // A breach at zero stability stops spawning; other sizes depend only on state.
        return (size != RiftSize.BREACH || breachStability != 0)
                && (state == State.ACTIVE || state == State.WEAKENING);
    }
    /**
     * Compared against radius squared, so the rift covers a sphere around its center.
     */
    public boolean contains(BlockPos pos) { return center.m_123331_(pos) <= radius * radius; }

    public CompoundTag save() {
        CompoundTag n = new CompoundTag();
        n.m_128362_("Id", id);
        n.m_128405_("Tier", tier);
        n.m_128356_("Center", center.m_121878_());
        n.m_128405_("BreachStability", breachStability);
        n.m_128356_("InstabilityTicks", instabilityTicks);
        n.m_128379_("Collapsed", collapsed);
        n.m_128379_("GuardianSpawned", guardianSpawned);
        if (guardian != null) n.m_128362_("Guardian", guardian);
        n.m_128359_("Size", size.name());
        n.m_128405_("Radius", radius);
        n.m_128356_("Created", created);
        n.m_128356_("Duration", duration);
        n.m_128359_("State", state.name());
        n.m_128388_("Affected", affected.toLongArray());
        n.m_128356_("NextSpawn", nextSpawn);
        n.m_128356_("StageStarted", stageStarted);
        n.m_128356_("GrowAt", growAt);
        n.m_128379_("GrowthChecked", growthChecked);
        n.m_128405_("SealProgress", sealProgress);
        n.m_128405_("WaveRemaining", waveRemaining);
        n.m_128356_("NextWave", nextWave);
        n.m_128405_("Residue", residue);
        n.m_128379_("CoreReward", coreReward);
        n.m_128379_("ResidueDelivered", residueDelivered);
        n.m_128379_("CoreDelivered", coreDelivered);
        n.m_128379_("XpDelivered", xpDelivered);
        n.m_128379_("Sealed", sealed);
        ListTag list = new ListTag();
        for (Anchor anchor : anchors) list.add(anchor.save());
        n.m_128365_("Anchors", list);
        if (core != null) n.m_128362_("Core", core);
        return n;
    }

    public static RiftRecord load(CompoundTag n) {
        RiftSize size;
        // An unknown size name falls back to MINOR and, below, an unknown state name falls back to
        // ACTIVE.
        try { size = RiftSize.valueOf(n.m_128461_("Size")); }
        catch (IllegalArgumentException ex) { size = RiftSize.MINOR; }
        State state;
        try { state = State.valueOf(n.m_128461_("State")); }
        catch (IllegalArgumentException ex) { state = State.ACTIVE; }
        // A missing id gets a fresh random one; tier and duration are normalised by the
        // constructor.
        RiftRecord r = new RiftRecord(n.m_128403_("Id") ? n.m_128342_("Id") : UUID.randomUUID(),
                n.m_128451_("Tier"), BlockPos.m_122022_(n.m_128454_("Center")), size, n.m_128454_("Created"), n.m_128454_("Duration"));
        // Absent stability means full, 10000.
        r.breachStability = n.m_128441_("BreachStability")
                ? Math.max(0, Math.min(10000, n.m_128451_("BreachStability"))) : 10000;
        r.instabilityTicks = Math.max(0L, Math.min(35999L, n.m_128454_("InstabilityTicks")));
        // Without a stored radius, the size's default set by the constructor is kept.
        if (n.m_128441_("Radius")) r.radius = n.m_128451_("Radius");
        r.collapsed = n.m_128471_("Collapsed");
        r.guardianSpawned = n.m_128471_("GuardianSpawned");
        if (n.m_128403_("Guardian")) r.guardian = n.m_128342_("Guardian");
        r.state = state;
        r.nextSpawn = n.m_128454_("NextSpawn");
        if (n.m_128403_("Core")) r.core = n.m_128342_("Core");
        // Absent StageStarted falls back to creation time.
        r.stageStarted = n.m_128441_("StageStarted") ? n.m_128454_("StageStarted") : r.created;
        r.growAt = n.m_128441_("GrowAt") ? n.m_128454_("GrowAt") : -1L;
        r.growthChecked = n.m_128471_("GrowthChecked");
        // The clamp uses sealingTicks, which depends on size, so the record must already be built
        // with its size.
        r.sealProgress = Math.max(0, Math.min(r.sealingTicks(), n.m_128451_("SealProgress")));
        r.waveRemaining = Math.max(0, Math.min(9, n.m_128451_("WaveRemaining")));
        r.nextWave = n.m_128454_("NextWave");
        r.residue = n.m_128441_("Residue") ? n.m_128451_("Residue") : -1;
        r.coreReward = n.m_128471_("CoreReward");
        r.residueDelivered = n.m_128471_("ResidueDelivered");
        r.coreDelivered = n.m_128471_("CoreDelivered");
        r.xpDelivered = n.m_128471_("XpDelivered");
        r.sealed = n.m_128471_("Sealed");
        // 10 is the compound tag type id
        for (Tag tag : n.m_128437_("Anchors", 10)) {
            // At most five anchors are loaded; extras are dropped.
            if (r.anchors.size() >= 5) break;
            r.anchors.add(Anchor.load((CompoundTag) tag));
        }
        for (long pos : n.m_128467_("Affected")) {
            // blockLimit reads breachStability, which is loaded above, so a weakened breach keeps
            // its larger cap.
            if (r.affected.size() >= r.blockLimit()) break;
            r.affected.add(pos);
        }
        return r;
    }

    public static final class Anchor {
        public BlockPos pos;
        public UUID entity;
        public boolean destroyed;
        public boolean placed;

        public Anchor(BlockPos pos) { this.pos = pos; }

        public CompoundTag save() {
            CompoundTag n = new CompoundTag();
            n.m_128356_("Pos", pos.m_121878_());
            n.m_128379_("Destroyed", destroyed);
            n.m_128379_("Placed", placed);
            if (entity != null) n.m_128362_("Entity", entity);
            return n;
        }

        public static Anchor load(CompoundTag n) {
            // Position is stored as one packed long, matching save.
            Anchor anchor = new Anchor(BlockPos.m_122022_(n.m_128454_("Pos")));
            anchor.destroyed = n.m_128471_("Destroyed");
            anchor.placed = n.m_128471_("Placed");
            if (n.m_128403_("Entity")) anchor.entity = n.m_128342_("Entity");
            return anchor;
        }
    }
}
