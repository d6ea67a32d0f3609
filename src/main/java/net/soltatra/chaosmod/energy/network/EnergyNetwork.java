/*
 * Keeps one shared energy buffer for a set of cable positions and, each tick, moves energy between
 * the non-cable block entities next to those cables that expose the Forge energy capability.
 * Capacity and stored energy are BigInteger values; cable add, remove, merge and upgrade calls
 * adjust capacity and mark the endpoint cache dirty. tick rebuilds that cache when it is dirty or
 * every 20 ticks. It then drains the buffer into consumers in priority order, routes producer
 * output to the consumers that still want energy, and banks the rest. save and load carry the
 * state through a CompoundTag.
 */
package net.soltatra.chaosmod.energy.network;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

public class EnergyNetwork {

    /**
     * Cached once because Direction.values() returns a fresh array on every call, and addEndpoints
     * loops over it for every cable.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    private final UUID id;
    private BigInteger storedEnergyBig = BigInteger.ZERO;
    private BigInteger capacityBig = BigInteger.ZERO;
    private final Set<BlockPos> cables = new HashSet<>();
    /**
     * A read-only live view handed out by getCables, so callers see later changes but cannot edit
     * the set that capacityBig was summed from.
     */
    private final Set<BlockPos> cableView = Collections.unmodifiableSet(cables);
    private final List<NetworkEndpoint> cachedEndpoints = new ArrayList<>();
    /**
     * Starts true so the first tick builds the endpoint cache; while it is true, refreshEndpoint
     * skips its per-cable check because a full rebuild is already pending.
     */
    private boolean endpointsDirty = true;
    /**
     * Counts ticks since the last rebuild; tick forces a rebuild at 20 so neighbour changes that
     * nobody reported are still picked up.
     */
    private int rescanTimer = 0;
    /**
     * A no-op default lets every run() call skip a null check until onBufferChanged installs a
     * listener.
     */
    private Runnable bufferChanged = () -> {};

    public EnergyNetwork(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public void markDirty() {
        endpointsDirty = true;
    }

    /**
     * Replaces the previous listener rather than adding to it, so only one is held.
     */
    void onBufferChanged(Runnable listener) {
        this.bufferChanged = listener;
    }

    /**
     * Capacity is assigned before setStoredEnergy runs so the clamp uses the new value; for
     * example, capacity 100 with stored 150 keeps 100 and runs the listener if that differs from
     * the old buffer.
     */
    void keepUnloadedCables(Set<BlockPos> positions, BigInteger capacity, BigInteger stored) {
        cables.clear();
        cables.addAll(positions);
        capacityBig = capacity;
        setStoredEnergy(stored);
        markDirty();
    }

    /**
     * Capacity grows only when the position is new, so adding the same cable twice is not counted
     * twice; a negative cable capacity counts as zero.
     */
    public void addCable(BlockPos pos, long cableCapacity) {
        if (cables.add(pos)) {
            capacityBig = capacityBig.add(BigInteger.valueOf(Math.max(0, cableCapacity)));
            markDirty();
        }
    }

    /**
     * Capacity is floored at zero and the buffer is cut down to fit; for example, 300 capacity
     * with 250 stored, minus a 100 cable, leaves 200 of 200. The listener is not run here.
     */
    public void removeCable(BlockPos pos, long cableCapacity) {
        if (cables.remove(pos)) {
            capacityBig = capacityBig.subtract(BigInteger.valueOf(Math.max(0, cableCapacity))).max(BigInteger.ZERO);
            storedEnergyBig = storedEnergyBig.min(capacityBig);
            markDirty();
        }
    }

    /**
     * Capacities are summed, and the summed buffers are clamped to the new capacity; other is only
     * read.
     */
    public void mergeFrom(EnergyNetwork other) {
        cables.addAll(other.cables);
        capacityBig = capacityBig.add(other.capacityBig);
        storedEnergyBig = storedEnergyBig.add(other.storedEnergyBig).min(capacityBig);
        markDirty();
    }

    public Set<BlockPos> getCables() {
        return cableView;
    }

    public long getCapacity() {
        return BigEnergyMath.toSaturatedLong(capacityBig);
    }

    public BigInteger getCapacityBig() {
        return capacityBig;
    }

    /**
     * Increases the network capacity by a positive amount. The stored energy
     * is left unchanged.
     */
    public void upgradeCableCapacity(long increase) {
        // Non-positive increases are ignored; a real increase still marks the endpoints dirty even
        // though the buffer is untouched.
        if (increase > 0L) {
            capacityBig = capacityBig.add(BigInteger.valueOf(increase));
            markDirty();
        }
    }

    public long getStoredEnergy() {
        return BigEnergyMath.toSaturatedLong(storedEnergyBig);
    }

    public BigInteger getStoredEnergyBig() {
        return storedEnergyBig;
    }

    /**
     * Negative input becomes zero before the BigInteger overload clamps it to capacity.
     */
    public void setStoredEnergy(long energy) {
        setStoredEnergy(BigInteger.valueOf(Math.max(0, energy)));
    }

    /**
     * The listener runs only on a real change, so writing 150 twice into a 100 capacity buffer
     * stores 100 and runs it at most once.
     */
    public void setStoredEnergy(BigInteger energy) {
        BigInteger next = BigEnergyMath.nonNegative(energy).min(capacityBig);
        if (!next.equals(storedEnergyBig)) {
            storedEnergyBig = next;
            bufferChanged.run();
        }
    }

    /**
     * Free space is worked out in BigInteger and only then narrowed for the comparison; for
     * example, capacity 1000 with 950 stored and a request of 200 returns 50. A simulated call
     * returns the same figure without storing it.
     */
    public long receiveEnergyLong(long maxReceive, boolean simulate) {
        if (maxReceive <= 0) {
            return 0L;
        }
        BigInteger spaceBig = capacityBig.subtract(storedEnergyBig);
        if (spaceBig.signum() <= 0) {
            return 0L;
        }
        long space = BigEnergyMath.toSaturatedLong(spaceBig);
        long received = Math.min(space, maxReceive);
        if (!simulate && received > 0) {
            storedEnergyBig = storedEnergyBig.add(BigInteger.valueOf(received));
            bufferChanged.run();
        }
        return received;
    }

    /**
     * Returns the smaller of the buffer and the request, so 30 stored and a request of 100 gives
     * 30; a simulated call leaves the buffer alone.
     */
    public long extractEnergyLong(long maxExtract, boolean simulate) {
        if (maxExtract <= 0) {
            return 0L;
        }
        long storedLong = BigEnergyMath.toSaturatedLong(storedEnergyBig);
        long extracted = Math.min(storedLong, maxExtract);
        if (!simulate && extracted > 0) {
            storedEnergyBig = storedEnergyBig.subtract(BigInteger.valueOf(extracted));
            bufferChanged.run();
        }
        return extracted;
    }

    /**
     * One connected face of a cable. Record equality compares all five components, which is how
     * refreshEndpoint detects a changed face.
     */
    private record NetworkEndpoint(BlockPos cablePos, Direction dir, BlockPos targetPos,
                                    ConnectionType type, long cableCapacity) {}

    /**
     * Recomputes every endpoint from scratch and clears the dirty flag, so the cache matches the
     * world as of this call.
     */
    private void rebuildEndpoints(ServerLevel level) {
        cachedEndpoints.clear();
        for (BlockPos cablePos : cables) {
            addEndpoints(level, cablePos, cachedEndpoints);
        }
        endpointsDirty = false;
    }

    /**
     * Recomputes the endpoints of one cable and compares them, in order, with the cached entries
     * for that cable. Any difference in count, order or content marks the network dirty, so the
     * next tick does a full rebuild. This works because addEndpoints yields a cable's faces in
     * DIRECTIONS order both times.
     */
    void refreshEndpoint(ServerLevel level, BlockPos pos) {
        if (endpointsDirty) {
            return;
        }

        List<NetworkEndpoint> current = new ArrayList<>(6);
        addEndpoints(level, pos, current);
        int index = 0;
        for (NetworkEndpoint endpoint : cachedEndpoints) {
            if (!endpoint.cablePos.equals(pos)) {
                continue;
            }
            // index only advances when a cached entry is matched, so running out of fresh entries
            // means the cable lost a connection.
            if (index >= current.size() || !endpoint.equals(current.get(index++))) {
                markDirty();
                return;
            }
        }
        // Fresh entries left over mean the cable gained a connection.
        if (index != current.size()) {
            markDirty();
        }
    }

    /**
     * Adds one endpoint per face whose type is not NONE, that is not forced disconnected, and
     * whose neighbour block entity exists and is not a cable. Cable-to-cable faces are left out
     * because those cables share this buffer. Nothing is added when m_46749_ fails for the cable
     * or it holds no IEnergyCable.
     */
    private void addEndpoints(ServerLevel level, BlockPos cablePos, List<NetworkEndpoint> output) {
        if (!level.m_46749_(cablePos)) {
            return;
        }
        if (!(level.m_7702_(cablePos) instanceof IEnergyCable cable)) {
            return;
        }

        // The per-face transfer limit per tick, floored at 1 so a zero or negative cable capacity
        // still passes energy.
        long cap = Math.max(1L, cable.getCableCapacity());
        for (Direction dir : DIRECTIONS) {
            ConnectionType type = cable.getConnectionType(dir);
            if (type != ConnectionType.NONE && !cable.isForcedDisconnected(dir)) {
                BlockPos neighborPos = cablePos.m_121945_(dir);
                if (level.m_46749_(neighborPos)) {
                    BlockEntity neighborBe = level.m_7702_(neighborPos);
                    if (neighborBe != null && !(neighborBe instanceof IEnergyCable)) {
                        output.add(new NetworkEndpoint(cablePos, dir, neighborPos, type, cap));
                    }
                }
            }
        }
    }

    public void tick(ServerLevel level) {
        // A capability seen through one face, with that face's transfer limit, the machine's
        // priority and the connection type.
        record ActiveSide(IEnergyStorage storage, BlockEntity be, long remainingLimit, int priority,
                ConnectionType type) {}

        if (cables.isEmpty()) {
            return;
        }

        // Because of short-circuiting the timer only counts while the cache is clean, and a dirty
        // rebuild also restarts it.
        if (endpointsDirty || ++rescanTimer >= 20) {
            rescanTimer = 0;
            rebuildEndpoints(level);
        }
        if (cachedEndpoints.isEmpty()) {
            return;
        }

        List<ActiveSide> producerSides = new ArrayList<>();
        List<ActiveSide> consumerSides = new ArrayList<>();

        for (NetworkEndpoint ep : cachedEndpoints) {
            // The cache can be up to 20 ticks old, so each endpoint is checked again before use.
            if (!level.m_46749_(ep.cablePos) || !level.m_46749_(ep.targetPos)) {
                continue;
            }
            BlockEntity neighborBe = level.m_7702_(ep.targetPos);
            if (neighborBe == null || neighborBe instanceof IEnergyCable) {
                continue;
            }

            Direction opposite = ep.dir.m_122424_();
            // The capability is requested on the neighbour's face that touches the cable, the
            // opposite of the cable's own direction.
            neighborBe.getCapability(ForgeCapabilities.ENERGY, opposite).ifPresent(cap -> {
                int prio = MachineControl.priority(neighborBe);
                boolean canExtract = cap.canExtract();
                boolean canReceive = cap.canReceive();
                // INPUT pulls from a neighbour that can extract and OUTPUT pushes to one that can
                // receive. On INPUT_OUTPUT, a storage that can both extract and receive is treated
                // only as a consumer, so it gets filled rather than drained.
                if (ep.type == ConnectionType.INPUT && canExtract) {
                    producerSides.add(new ActiveSide(cap, neighborBe, ep.cableCapacity, prio, ep.type));
                } else if (ep.type == ConnectionType.OUTPUT && canReceive) {
                    consumerSides.add(new ActiveSide(cap, neighborBe, ep.cableCapacity, prio, ep.type));
                } else if (ep.type == ConnectionType.INPUT_OUTPUT) {
                    if (canExtract && !canReceive) {
                    producerSides.add(new ActiveSide(cap, neighborBe, ep.cableCapacity, prio, ep.type));
                    } else if (canReceive) {
                    consumerSides.add(new ActiveSide(cap, neighborBe, ep.cableCapacity, prio, ep.type));
                    }
                }
            });
        }

        if (producerSides.isEmpty() && consumerSides.isEmpty()) {
            return;
        }

        // The network capacity caps total movement this tick; a zero capacity leaves it uncapped.
        long budget = BigEnergyMath.toSaturatedLong(capacityBig);
        if (budget <= 0) {
            budget = Long.MAX_VALUE;
        }

        // Identity maps merge faces that return the same storage object, so two faces with cable
        // capacity 100 give one consumer a limit of 200; the first face's priority wins.
        Map<IEnergyStorage, Long> consumerLimits = new IdentityHashMap<>();
        Map<IEnergyStorage, Integer> consumerPriorities = new IdentityHashMap<>();
        List<IEnergyStorage> uniqueConsumers = new ArrayList<>();
        for (ActiveSide side : consumerSides) {
            long existing = consumerLimits.getOrDefault(side.storage, 0L);
            long combined = saturatedAdd(existing, side.remainingLimit);
            consumerLimits.put(side.storage, combined);
            consumerPriorities.putIfAbsent(side.storage, side.priority);
            // Face limits are at least 1, so a stored limit is never zero and each storage is
            // listed only once.
            if (existing == 0) {
                uniqueConsumers.add(side.storage);
            }
        }

        Map<IEnergyStorage, Long> producerLimits = new IdentityHashMap<>();
        List<IEnergyStorage> uniqueProducers = new ArrayList<>();
        for (ActiveSide side : producerSides) {
            long existing = producerLimits.getOrDefault(side.storage, 0L);
            long combined = saturatedAdd(existing, side.remainingLimit);
            producerLimits.put(side.storage, combined);
            if (existing == 0) {
                uniqueProducers.add(side.storage);
            }
        }

        // Highest priority first; List.sort is stable, so equal priorities keep endpoint order.
        uniqueConsumers.sort(Comparator
                .comparingInt((IEnergyStorage c) -> consumerPriorities.getOrDefault(c, 1))
                .reversed());

        // Demand is a simulated receive per consumer, capped by the budget and its limit; both
        // later phases draw it down.
        Map<IEnergyStorage, Long> demand = new IdentityHashMap<>();
        for (IEnergyStorage c : uniqueConsumers) {
            long maxPush = Math.min(budget, consumerLimits.get(c));
            demand.put(c, receive(c, maxPush, true));
        }

        // Kept so the listener runs once at the end rather than after every transfer.
        BigInteger previousBuffer = storedEnergyBig;
        long storedLong = BigEnergyMath.toSaturatedLong(storedEnergyBig);
        // First phase drains the buffer in priority order; with 500 stored and consumers wanting
        // 300 then 400, the first gets 300 and the second 200.
        for (IEnergyStorage c : uniqueConsumers) {
            if (storedLong <= 0 || budget <= 0) break;
            long wanted = demand.get(c);
            if (wanted <= 0) continue;

            long toPush = Math.min(storedLong, Math.min(budget, Math.min(wanted, consumerLimits.get(c))));
            long accepted = receive(c, toPush, false);
            if (accepted > 0) {
                storedEnergyBig = storedEnergyBig.subtract(BigInteger.valueOf(accepted));
                storedLong -= accepted;
                budget -= accepted;
                demand.put(c, wanted - accepted);
                consumerLimits.put(c, consumerLimits.get(c) - accepted);
            }
        }

        // Second phase takes producers in endpoint order and offers each one's output to
        // consumers, then to the buffer.
        for (IEnergyStorage p : uniqueProducers) {
            if (budget <= 0) break;
            long pLimit = producerLimits.get(p);
            if (pLimit <= 0) continue;

            long available = extract(p, Math.min(budget, pLimit), true);
            if (available <= 0) continue;

            for (IEnergyStorage c : uniqueConsumers) {
                if (available <= 0 || budget <= 0) break;
                // A machine linked by both an input face and an output face shows up in both
                // lists; this stops it feeding itself.
                if (p == c) continue;
                long wanted = demand.get(c);
                if (wanted <= 0) continue;

                long canRoute = Math.min(available, Math.min(budget, Math.min(wanted, consumerLimits.get(c))));
                if (canRoute <= 0) continue;

                // Simulating first keeps the real extract to what the consumer says it will take.
                long simulatedAccept = receive(c, canRoute, true);
                if (simulatedAccept <= 0) continue;

                long taken = extract(p, simulatedAccept, false);
                if (taken <= 0) continue;

                long accepted = receive(c, taken, false);
                // Energy extracted but refused by the consumer goes into the buffer, clamped to
                // capacity.
                if (taken > accepted) {
                    storedEnergyBig = storedEnergyBig
                            .add(BigInteger.valueOf(taken - accepted))
                            .min(capacityBig);
                }
                available -= taken;
                budget -= taken;
                pLimit -= taken;
                producerLimits.put(p, pLimit);

                demand.put(c, wanted - accepted);
                consumerLimits.put(c, consumerLimits.get(c) - accepted);
            }

            // Producer output left after routing fills buffer space, bounded by what is available,
            // the budget, the space and the producer's limit.
            BigInteger bufferSpaceBig = capacityBig.subtract(storedEnergyBig);
            if (available <= 0 || budget <= 0 || pLimit <= 0 || bufferSpaceBig.signum() <= 0) {
                continue;
            }

            long bufferSpace = BigEnergyMath.toSaturatedLong(bufferSpaceBig);
            long toBuffer = Math.min(available, Math.min(budget, Math.min(bufferSpace, pLimit)));
            long taken = extract(p, toBuffer, false);
            if (taken > 0) {
                storedEnergyBig = storedEnergyBig.add(BigInteger.valueOf(taken)).min(capacityBig);
                budget -= taken;
                producerLimits.put(p, pLimit - taken);
            }
        }

        if (!previousBuffer.equals(storedEnergyBig)) {
            bufferChanged.run();
        }
    }

    /**
     * Non-positive values count as zero and the sum caps at Long.MAX_VALUE, so MAX_VALUE - 5 plus
     * 10 gives MAX_VALUE.
     */
    private static long saturatedAdd(long a, long b) {
        if (a <= 0) {
            return Math.max(0L, b);
        }
        if (b <= 0) {
            return a;
        }
        return a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }

    /**
     * Long-capable storages get the full amount; plain Forge storages get it capped to int range
     * because their API takes an int.
     */
    private static long receive(IEnergyStorage storage, long amount, boolean simulate) {
        if (amount <= 0) {
            return 0L;
        }
        if (storage instanceof IChaosEnergyStorage chaos) {
            return chaos.receiveEnergyLong(amount, simulate);
        }
        return storage.receiveEnergy((int) Math.min(amount, Integer.MAX_VALUE), simulate);
    }

    private static long extract(IEnergyStorage storage, long amount, boolean simulate) {
        if (amount <= 0) {
            return 0L;
        }
        if (storage instanceof IChaosEnergyStorage chaos) {
            return chaos.extractEnergyLong(amount, simulate);
        }
        return storage.extractEnergy((int) Math.min(amount, Integer.MAX_VALUE), simulate);
    }

    /**
     * The strings keep values beyond long range, and the long fields give load a fallback when the
     * strings are absent.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128356_("StoredEnergy", BigEnergyMath.toSaturatedLong(storedEnergyBig));
        tag.m_128356_("Capacity", BigEnergyMath.toSaturatedLong(capacityBig));
        tag.m_128359_("StoredEnergyBig", storedEnergyBig.toString());
        tag.m_128359_("CapacityBig", capacityBig.toString());
        tag.m_128428_("Cables", cables.stream().map(BlockPos::m_121878_).toList());
        return tag;
    }

    /**
     * Fields are set directly, bypassing setStoredEnergy, so no listener runs and the buffer is
     * not clamped to capacity here. Capacity comes from the saved value, not from the cables read
     * back, and markDirty makes the first tick build the endpoints.
     */
    public static EnergyNetwork load(CompoundTag tag) {
        EnergyNetwork net = new EnergyNetwork(tag.m_128342_("Id"));
        // 8 is the string tag type
        if (tag.m_128425_("StoredEnergyBig", 8)) {
            net.storedEnergyBig = BigEnergyMath.parseNonNegative(
                    tag.m_128461_("StoredEnergyBig"), BigInteger.ZERO);
        } else {
            net.storedEnergyBig = BigInteger.valueOf(Math.max(0L, tag.m_128454_("StoredEnergy")));
        }
        if (tag.m_128425_("CapacityBig", 8)) {
            net.capacityBig = BigEnergyMath.parseNonNegative(
                    tag.m_128461_("CapacityBig"), BigInteger.ZERO);
        } else {
            net.capacityBig = BigInteger.valueOf(Math.max(0L, tag.m_128454_("Capacity")));
        }
        for (long l : tag.m_128467_("Cables")) {
            net.cables.add(BlockPos.m_122022_(l));
        }
        net.markDirty();
        return net;
    }

}
