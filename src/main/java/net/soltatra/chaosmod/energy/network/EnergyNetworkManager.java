package net.soltatra.chaosmod.energy.network;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;

/**
 * Keeps the energy networks of one level: every group of linked cables is one EnergyNetwork with a
 * shared buffer. Cable reports are collected and applied in one batch, on the next tick or before
 * the next lookup. There is no removal report, so a report for a position that no longer holds a
 * cable removes it, and a periodic check finds cables that vanished without any report.
 */
public class EnergyNetworkManager {
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Ticks between two checks for cables that disappeared without a report.
     */
    private static final int REMOVAL_CHECK_INTERVAL = 20;

    private final EnergyNetworkSavedData data;
    private final Map<UUID, EnergyNetwork> networks = new LinkedHashMap<>();
    private final Map<BlockPos, EnergyNetwork> networkByCable = new HashMap<>();
    /**
     * Last known capacity of each cable, so cables in unloaded chunks still count toward the
     * capacity of a network that is rebuilt while they are away. Saved with the networks.
     */
    private final Map<BlockPos, Long> cableCapacities = new HashMap<>();
    /**
     * Positions reported since the last batch.
     */
    private final Set<BlockPos> pending = new LinkedHashSet<>();
    /**
     * While set, reports are kept but not applied, so the cables swapped by an upgrade do not
     * split or rebuild their network halfway.
     */
    private boolean upgrading = false;
    private boolean ticking = false;
    private int removalCheckTimer = 0;
    private ServerLevel level;

    EnergyNetworkManager(EnergyNetworkSavedData data) {
        this.data = data;
    }

    /**
     * The saved data is per level, so the manager remembers its level for lookups that carry none.
     */
    void bind(ServerLevel level) {
        this.level = level;
    }

    public EnergyNetwork getNetworkForCable(BlockPos pos) {
        flush();
        return networkByCable.get(pos);
    }

    public void onCablePlaced(ServerLevel level, BlockPos pos) {
        report(level, pos);
    }

    /**
     * Also used for removals: when the position no longer holds a cable, the cable leaves its
     * network.
     */
    public void onCableConnectionsChanged(ServerLevel level, BlockPos pos) {
        report(level, pos);
    }

    public void beginCableUpgrade() {
        upgrading = true;
    }

    /**
     * Raises each upgraded cable's share of its network's capacity in place, so the network keeps
     * its id and stored energy, then applies the reports the swap produced.
     */
    public void endCableUpgrade(ServerLevel level, HashMap<BlockPos, Long> previousCapacities) {
        this.level = level;
        upgrading = false;
        for (Map.Entry<BlockPos, Long> entry : previousCapacities.entrySet()) {
            BlockPos pos = entry.getKey();
            if (!level.m_46749_(pos) || !(level.m_7702_(pos) instanceof IEnergyCable cable)) {
                continue;
            }
            long capacity = cable.getCableCapacity();
            cableCapacities.put(pos, capacity);
            EnergyNetwork network = networkByCable.get(pos);
            if (network != null) {
                network.upgradeCableCapacity(capacity - entry.getValue());
            }
        }
        flush();
        data.m_77762_();
    }

    public void tick(ServerLevel level) {
        this.level = level;
        if (++removalCheckTimer >= REMOVAL_CHECK_INTERVAL) {
            removalCheckTimer = 0;
            for (BlockPos pos : networkByCable.keySet()) {
                if (level.m_46749_(pos) && !(level.m_7702_(pos) instanceof IEnergyCable)) {
                    pending.add(pos);
                }
            }
        }
        flush();
        ticking = true;
        try {
            for (EnergyNetwork network : new ArrayList<>(networks.values())) {
                if (network.getCables().isEmpty()) {
                    networks.remove(network.getId());
                    continue;
                }
                network.tick(level);
            }
        } finally {
            ticking = false;
        }
    }

    private void report(ServerLevel level, BlockPos pos) {
        if (level.f_46443_) {
            return;
        }
        this.level = level;
        pending.add(pos.m_7949_());
    }

    /**
     * Applies the pending reports. A cable whose links still match its network only refreshes its
     * endpoints; anything else rebuilds the networks around the reported positions.
     */
    private void flush() {
        if (pending.isEmpty() || upgrading || ticking || level == null) {
            return;
        }
        List<BlockPos> seeds = new ArrayList<>(pending);
        pending.clear();
        List<BlockPos> structural = new ArrayList<>();
        for (BlockPos pos : seeds) {
            if (!refreshInPlace(pos)) {
                structural.add(pos);
            }
        }
        if (!structural.isEmpty()) {
            rebuild(structural);
        }
    }

    private boolean refreshInPlace(BlockPos pos) {
        EnergyNetwork network = networkByCable.get(pos);
        if (network == null || !level.m_46749_(pos) || !(level.m_7702_(pos) instanceof IEnergyCable cable)) {
            return false;
        }
        if (cableCapacities.getOrDefault(pos, -1L) != cable.getCableCapacity()) {
            return false;
        }
        for (Direction dir : DIRECTIONS) {
            BlockPos next = pos.m_121945_(dir);
            if (linked(pos, next, dir) != (networkByCable.get(next) == network)) {
                return false;
            }
        }
        network.refreshEndpoint(level, pos);
        return true;
    }

    /**
     * Rebuilds every network that holds a reported position or a cable next to one. Cables that
     * are still present are grouped by their links; each group keeps the id of the old network it
     * shares most cables with (largest group first), and each old network's energy is shared among
     * the groups by the capacity of its cables in them.
     */
    private void rebuild(List<BlockPos> seeds) {
        Map<UUID, EnergyNetwork> touched = new LinkedHashMap<>();
        Set<BlockPos> pool = new HashSet<>();
        Set<BlockPos> present = new HashSet<>();
        for (BlockPos seed : seeds) {
            absorb(networkByCable.get(seed), touched, pool, present);
            for (Direction dir : DIRECTIONS) {
                absorb(networkByCable.get(seed.m_121945_(dir)), touched, pool, present);
            }
        }
        for (BlockPos seed : seeds) {
            if (pool.add(seed) && isPresent(seed)) {
                present.add(seed);
            }
        }

        // Connected groups. A linked cable outside the pool joins it, with its whole network.
        List<Set<BlockPos>> groups = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        // Repeated until every present cable is in a group, since a joined network may bring cables
        // the current walk does not reach.
        BlockPos start;
        while ((start = firstUnvisited(present, visited)) != null) {
            visited.add(start);
            Set<BlockPos> group = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(start);
            while (!queue.isEmpty()) {
                BlockPos pos = queue.removeFirst();
                group.add(pos);
                for (Direction dir : DIRECTIONS) {
                    BlockPos next = pos.m_121945_(dir);
                    if (!linked(pos, next, dir)) {
                        continue;
                    }
                    if (!pool.contains(next)) {
                        pool.add(next);
                        present.add(next);
                        absorb(networkByCable.get(next), touched, pool, present);
                    }
                    if (present.contains(next) && visited.add(next)) {
                        queue.addLast(next);
                    }
                }
            }
            groups.add(group);
        }
        groups.sort((a, b) -> Integer.compare(b.size(), a.size()));

        // Capacities, read from loaded cables and remembered for unloaded ones.
        for (BlockPos pos : pool) {
            if (!present.contains(pos)) {
                cableCapacities.remove(pos);
            } else if (level.m_46749_(pos) && level.m_7702_(pos) instanceof IEnergyCable cable) {
                cableCapacities.put(pos, Math.max(0L, cable.getCableCapacity()));
            }
        }
        BigInteger[] groupCapacity = new BigInteger[groups.size()];
        BigInteger[] groupEnergy = new BigInteger[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            BigInteger sum = BigInteger.ZERO;
            for (BlockPos pos : groups.get(i)) {
                sum = sum.add(BigInteger.valueOf(cableCapacities.getOrDefault(pos, 0L)));
            }
            groupCapacity[i] = sum;
            groupEnergy[i] = BigInteger.ZERO;
        }

        // Each old network's energy goes to the groups holding its remaining cables, by capacity.
        // Removed cables take no share, so a removal only loses what the smaller capacity cannot
        // hold.
        for (EnergyNetwork old : touched.values()) {
            BigInteger stored = old.getStoredEnergyBig();
            if (stored.signum() <= 0) {
                continue;
            }
            BigInteger[] overlap = new BigInteger[groups.size()];
            BigInteger total = BigInteger.ZERO;
            int largest = -1;
            for (int i = 0; i < groups.size(); i++) {
                overlap[i] = BigInteger.ZERO;
                for (BlockPos pos : old.getCables()) {
                    if (groups.get(i).contains(pos)) {
                        overlap[i] = overlap[i].add(BigInteger.valueOf(cableCapacities.getOrDefault(pos, 0L)));
                    }
                }
                total = total.add(overlap[i]);
                if (largest < 0 || overlap[i].compareTo(overlap[largest]) > 0) {
                    largest = i;
                }
            }
            if (total.signum() <= 0) {
                continue;
            }
            BigInteger given = BigInteger.ZERO;
            for (int i = 0; i < groups.size(); i++) {
                BigInteger share = stored.multiply(overlap[i]).divide(total);
                groupEnergy[i] = groupEnergy[i].add(share);
                given = given.add(share);
            }
            groupEnergy[largest] = groupEnergy[largest].add(stored.subtract(given));
        }

        // Ids: the largest group first picks the old network it shares most cables with.
        Set<EnergyNetwork> reused = new HashSet<>();
        EnergyNetwork[] chosen = new EnergyNetwork[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            EnergyNetwork best = null;
            int bestCount = 0;
            for (EnergyNetwork old : touched.values()) {
                if (reused.contains(old)) {
                    continue;
                }
                int count = 0;
                for (BlockPos pos : groups.get(i)) {
                    if (networkByCable.get(pos) == old) {
                        count++;
                    }
                }
                if (count > bestCount) {
                    best = old;
                    bestCount = count;
                }
            }
            if (best != null) {
                reused.add(best);
            }
            chosen[i] = best;
        }

        for (EnergyNetwork old : touched.values()) {
            if (!reused.contains(old)) {
                networks.remove(old.getId());
            }
        }
        for (BlockPos pos : pool) {
            networkByCable.remove(pos);
        }
        for (int i = 0; i < groups.size(); i++) {
            EnergyNetwork network = chosen[i] != null ? chosen[i] : new EnergyNetwork(UUID.randomUUID());
            network.keepUnloadedCables(groups.get(i), groupCapacity[i], groupEnergy[i]);
            add(network);
        }
        data.m_77762_();
    }

    private static BlockPos firstUnvisited(Set<BlockPos> present, Set<BlockPos> visited) {
        for (BlockPos pos : present) {
            if (!visited.contains(pos)) {
                return pos;
            }
        }
        return null;
    }

    private void absorb(EnergyNetwork network, Map<UUID, EnergyNetwork> touched, Set<BlockPos> pool, Set<BlockPos> present) {
        if (network == null || touched.containsKey(network.getId())) {
            return;
        }
        touched.put(network.getId(), network);
        for (BlockPos pos : network.getCables()) {
            if (pool.add(pos) && isPresent(pos)) {
                present.add(pos);
            }
        }
    }

    /**
     * A loaded position counts while it holds a cable; an unloaded one while a network holds it.
     */
    private boolean isPresent(BlockPos pos) {
        if (!level.m_46749_(pos)) {
            return networkByCable.containsKey(pos);
        }
        return level.m_7702_(pos) instanceof IEnergyCable;
    }

    /**
     * Two loaded cables are linked when both facing sides are connected and neither is forced off.
     * Where one end is unloaded, they count as linked if they were in the same network.
     */
    private boolean linked(BlockPos pos, BlockPos next, Direction dir) {
        if (!level.m_46749_(pos) || !level.m_46749_(next)) {
            EnergyNetwork network = networkByCable.get(pos);
            return network != null && networkByCable.get(next) == network;
        }
        if (!(level.m_7702_(pos) instanceof IEnergyCable a) || !(level.m_7702_(next) instanceof IEnergyCable b)) {
            return false;
        }
        Direction back = dir.m_122424_();
        return a.getConnectionType(dir) != ConnectionType.NONE && b.getConnectionType(back) != ConnectionType.NONE
                && !a.isForcedDisconnected(dir) && !b.isForcedDisconnected(back);
    }

    private void add(EnergyNetwork network) {
        networks.put(network.getId(), network);
        network.onBufferChanged(data::m_77762_);
        for (BlockPos pos : network.getCables()) {
            networkByCable.put(pos, network);
        }
    }

    CompoundTag save(CompoundTag tag) {
        flush();
        ListTag list = new ListTag();
        for (EnergyNetwork network : networks.values()) {
            list.add(network.save());
        }
        tag.m_128365_("Networks", list);
        List<Long> positions = new ArrayList<>();
        List<Long> capacities = new ArrayList<>();
        for (Map.Entry<BlockPos, Long> entry : cableCapacities.entrySet()) {
            positions.add(entry.getKey().m_121878_());
            capacities.add(entry.getValue());
        }
        tag.m_128428_("CablePositions", positions);
        tag.m_128428_("CableCapacities", capacities);
        return tag;
    }

    void load(CompoundTag tag) {
        ListTag list = tag.m_128437_("Networks", 10);
        for (int i = 0; i < list.size(); i++) {
            add(EnergyNetwork.load(list.m_128728_(i)));
        }
        long[] positions = tag.m_128467_("CablePositions");
        long[] capacities = tag.m_128467_("CableCapacities");
        for (int i = 0; i < Math.min(positions.length, capacities.length); i++) {
            cableCapacities.put(BlockPos.m_122022_(positions[i]), capacities[i]);
        }
    }
}
