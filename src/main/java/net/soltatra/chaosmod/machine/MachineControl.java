/*
 * Keeps per-machine control settings in each block entity's persistent data and turns them into
 * run/stop decisions and scaled work, energy and output figures. state lazily builds the settings
 * tag and repairs its calibration arrays. rule builds one rule sub-tag per metric on first use.
 * tick and inputLimitBig both go through evaluate, which applies the redstone mode and, in control
 * mode 2, each enabled metric rule with hysteresis, recording the result as "Allowed". comparator
 * and snapshot read that stored result, the "LastWork" time set by worked, and live energy
 * figures. network walks cables outward from a block to list the machines attached to it.
 */
package net.soltatra.chaosmod.machine;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.soltatra.chaosmod.block.entity.AbstractBatteryEntity;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.block.entity.NovaReactorPortEntity;
import net.soltatra.chaosmod.block.entity.ZenithAcceleratorInputEntity;
import net.soltatra.chaosmod.chaosforge.ForgeMachineEntity;
import net.soltatra.chaosmod.compression.CompressionMachineEntity;
import net.soltatra.chaosmod.compression.CompressionPortEntity;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.horizon.HorizonMachineEntity;
import net.soltatra.chaosmod.industrial.RefineryEntity;
import net.soltatra.chaosmod.industrial.RefineryPortEntity;
import net.soltatra.chaosmod.inversion.InversionMachineEntity;
import net.soltatra.chaosmod.reprocessor.ReprocessorMachineEntity;
import net.soltatra.chaosmod.reprocessor.ReprocessorPortEntity;
import net.soltatra.chaosmod.sound.MachineAudio;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.soltatra.chaosmod.viewer.ViewerEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Static helpers only; all state lives in the NBT of the block entity passed to each method, so
 * callers share nothing but that tag.
 */
public final class MachineControl {
    private static final String KEY = "MachineControl";
    private static final MachineMetric[] METRICS = MachineMetric.values();
    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * Any energy block entity counts as a controllable machine except cables, which only carry
     * energy.
     */
    public static boolean supports(BlockEntity entity) {
        return entity instanceof IEnergyBE && !(entity instanceof IEnergyCable);
    }

    /**
     * Calibration dials apply only to a subset of machines; the types excluded here never receive
     * Target/Dial arrays and always report efficiency 1.0.
     */
    public static boolean supportsCalibration(BlockEntity entity) {
        return supports(entity)
                && !(entity instanceof NovaReactorControllerEntity)
                && !(entity instanceof AbstractBatteryEntity)
                && !(entity instanceof RefineryEntity)
                && !(entity instanceof StellarMachineEntity)
                && !(entity instanceof HorizonMachineEntity)
                && !(entity instanceof InversionMachineEntity)
                && !(entity instanceof CompressionMachineEntity)
                && !(entity instanceof ReprocessorMachineEntity)
                && !(entity instanceof ViewerEntity)
                && !(entity instanceof ForgeMachineEntity);
    }

    /**
     * Returns the live settings tag, not a copy, so writes by callers persist with the block
     * entity. The first call creates the defaults and marks the entity changed so they are saved.
     */
    public static CompoundTag state(BlockEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128441_(KEY)) {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("Enabled", true);
            tag.m_128405_("ControlMode", 0);
            if (supportsCalibration(entity)) {
                int[] target = new int[5];
                int[] dial = new int[5];
                // Random draws need a level, so the first call must come once the entity is placed
                // in a world.
                RandomSource random = entity.m_58904_().f_46441_;
                for (int i = 0; i < target.length; i++) {
                    // The bound is exclusive, so each target and starting dial falls in 0..1000,
                    // the same range ensureCalibration clamps to.
                    target[i] = random.m_188503_(1001);
                    dial[i] = random.m_188503_(1001);
                }
                tag.m_128385_("Target", target);
                tag.m_128385_("Dial", dial);
            }
            // A reactor controller takes its enabled flag from its own control state: active
            // starts in mode 0, inactive starts disabled in mode 1.
            if (entity instanceof NovaReactorControllerEntity reactor) {
                tag.m_128379_("Enabled", reactor.isControlActive());
                tag.m_128405_("ControlMode", reactor.isControlActive() ? 0 : 1);
            }
            tag.m_128405_("High", 90);
            tag.m_128405_("Low", 20);
            tag.m_128405_("Priority", 1);
            data.m_128365_(KEY, tag);
            entity.m_6596_();
        }
        CompoundTag tag = data.m_128469_(KEY);
        // Runs on every call, not just creation, so tags saved with other array lengths are
        // repaired before anyone indexes five dials.
        if (supportsCalibration(entity)) ensureCalibration(entity, tag);
        return tag;
    }

    /**
     * Leaves correct five-element arrays untouched. Otherwise it keeps existing entries clamped to
     * 0..1000, fills missing targets with 500, and sets each missing dial equal to its target, so
     * new slots start perfectly tuned.
     */
    private static void ensureCalibration(BlockEntity entity, CompoundTag tag) {
        int[] oldTarget = tag.m_128465_("Target");
        int[] oldDial = tag.m_128465_("Dial");
        if (oldTarget.length == 5 && oldDial.length == 5) return;
        int[] target = new int[5], dial = new int[5];
        for (int i = 0; i < target.length; i++) {
            target[i] = i < oldTarget.length ? Math.max(0, Math.min(1000, oldTarget[i])) : 500;
            dial[i] = i < oldDial.length ? Math.max(0, Math.min(1000, oldDial[i])) : target[i];
        }
        tag.m_128385_("Target", target);
        tag.m_128385_("Dial", dial);
        entity.m_6596_();
    }

    /**
     * Each dial within 50 of its target costs nothing; beyond that the error grows linearly to 1
     * at a distance of 1000. The mean error scales a penalty of up to 15%. Example: five dials
     * with one off by 100 gives error (100-50)/950 ≈ 0.053, so 1 - 0.15*0.053/5 ≈ 0.998; all five
     * off by 1000 gives the floor 0.85. Empty or mismatched arrays count as perfect.
     */
    public static double calibration(int[] target, int[] dial) {
        if (target.length == 0 || target.length != dial.length) return 1.0;
        double error = 0.0;
        for (int i = 0; i < target.length; i++)
            error += Math.max(0L,
                            Math.abs((long) target[i] - dial[i]) - 50L)
                    / 950.0;
        return Math.max(0.85, Math.min(1.0, 1.0 - 0.15 * error / target.length));
    }

    public static CompoundTag rule(CompoundTag tag, int automation) {
        return rule(tag, MachineMetric.byId(automation));
    }

    /**
     * Creates the metric's rule sub-tag on first access. For metric ids up to 2, if the flat
     * "Automation" field names this metric, the flat Low/High/AutoPaused/Monitor values move into
     * the rule so earlier settings carry over; otherwise the rule starts disabled with the
     * metric's default bounds.
     */
    private static CompoundTag rule(CompoundTag tag, MachineMetric metric) {
        int automation = metric.id;
        String key = metric.key;
        if (!tag.m_128441_(key)) {
            CompoundTag rule = new CompoundTag();
            boolean legacy = automation <= 2 && tag.m_128451_("Automation") == automation;
            rule.m_128379_("Enabled", legacy);
            rule.m_128405_("Low", legacy ? tag.m_128451_("Low") : metric.low);
            rule.m_128405_("High", legacy ? tag.m_128451_("High") : metric.high);
            if (legacy) {
                rule.m_128379_("AutoPaused", tag.m_128471_("AutoPaused"));
                for (String k : new String[] {"Monitor", "MonitorRoot"})
                    if (tag.m_128441_(k)) rule.m_128365_(k, tag.m_128423_(k).m_6426_());
            }
            tag.m_128365_(key, rule);
        }
        return tag.m_128469_(key);
    }

    /**
     * Hysteresis: between low and high the previous state is kept. Normal rules pause at or below
     * low and resume at or above high; dischargeOnly rules do the reverse. Example with low 20,
     * high 90: 15 pauses, 50 stays paused, 95 resumes.
     */
    public static boolean paused(boolean paused, double value, int low, int high, boolean dischargeOnly) {
        if (dischargeOnly) {
            if (value >= high) return true;
            if (value <= low) return false;
        } else {
            if (value <= low) return true;
            if (value >= high) return false;
        }
        return paused;
    }

    /**
     * Negative requests are treated as zero, and the big result is saturated back into a long.
     */
    public static long inputLimit(BlockEntity entity, long requested) {
        return BigEnergyMath.toSaturatedLong(inputLimitBig(entity, BigInteger.valueOf(Math.max(0L, requested))));
    }

    public static BigInteger inputLimitBig(BlockEntity entity, BigInteger requested) {
        requested = BigEnergyMath.nonNegative(requested);
        // Client-side or level-less calls pass the request through unchanged; only the server
        // applies limits.
        if (entity.m_58904_() == null || entity.m_58904_().f_46443_) return requested;
        // A machine that may not run accepts no energy.
        if (!evaluate(entity, true)) return BigInteger.ZERO;
        CompoundTag tag = state(entity);
        CompoundTag energy = rule(tag, 1);
        // The energy ceiling applies only in control mode 2 and only when the energy rule is
        // enabled, shuts down above its threshold, and watches this machine itself rather than
        // another position.
        if (tag.m_128441_("ControlMode") && tag.m_128451_("ControlMode") != 2) return requested;
        if (!energy.m_128471_("Enabled") || !MachineMetric.ENERGY.shutdownAbove(entity)) return requested;
        if (energy.m_128441_("Monitor")
                && energy.m_128454_("Monitor") != entity.m_58899_().m_121878_()) return requested;
        IEnergyBE storage = (IEnergyBE) entity;
        int percentage = Math.max(0, Math.min(100, energy.m_128451_("High")));
        // Fills only up to High percent of capacity. Example: capacity 1000 with High 90 gives a
        // ceiling of 900; with 850 stored at most 50 is accepted, and at 950 stored the clamp to
        // zero accepts nothing.
        BigInteger ceiling = storage.getBigMaxEnergyStored().multiply(BigInteger.valueOf(percentage)).divide(BigInteger.valueOf(100));
        return requested.min(ceiling.subtract(storage.getBigEnergyStored()).max(BigInteger.ZERO));
    }

    public static double efficiency(BlockEntity entity) {
        if (!supportsCalibration(entity)) return 1.0;
        CompoundTag tag = state(entity);
        return calibration(tag.m_128465_("Target"), tag.m_128465_("Dial"));
    }

    /**
     * Rounds scaled work but never returns less than 1, so a machine always progresses. Example:
     * 10 at efficiency 0.85 gives 8.5, rounded to 9.
     */
    public static int work(BlockEntity entity, int amount) {
        return Math.max(1, (int) Math.round(amount * efficiency(entity)));
    }

    /**
     * Poor calibration raises energy cost by 80% of the lost efficiency, rounded up. Example:
     * efficiency 0.85 gives factor 1.12, so 100 costs 112.
     */
    public static long energyLong(BlockEntity entity, long amount) {
        return (long) Math.ceil(amount * (1.0 + (1.0 - efficiency(entity)) * 0.80));
    }

    /**
     * Same cost rule as energyLong, capped at Integer.MAX_VALUE before the int cast.
     */
    public static int energy(BlockEntity entity, long amount) {
        return (int) Math.min(Integer.MAX_VALUE, Math.ceil(amount * (1.0 + (1.0 - efficiency(entity)) * 0.80)));
    }

    /**
     * Truncates rather than rounds, so 10 at efficiency 0.85 yields 8.
     */
    public static long production(BlockEntity entity, long amount) {
        return Math.max(0L, (long) (amount * efficiency(entity)));
    }

    /**
     * Ranges from 1.0 when perfectly calibrated to 1.15 at the 0.85 floor.
     */
    public static double loss(BlockEntity entity) {
        return 1.0 + (1.0 - efficiency(entity));
    }

    /**
     * -1 means the entity exposes no stability reading.
     */
    public static int stability(BlockEntity entity) {
        return entity instanceof MachineStability stable ? stable.getMachineStability() : -1;
    }

    public static boolean tick(BlockEntity entity) {
        return evaluate(entity, false);
    }

    /**
     * inputOnly marks calls from the energy-input path: they do not write "Allowed", and the
     * accelerator input skips its metric rules.
     */
    private static boolean evaluate(BlockEntity entity, boolean inputOnly) {
        Level level = entity.m_58904_();
        if (level == null || level.f_46443_) return false;
        CompoundTag tag = state(entity);
        long now = level.m_46467_();
        boolean signal = level.m_276867_(entity.m_58899_());
        // Edge detection: only a rising signal opens a 20-tick pulse window, which redstone mode 3
        // uses.
        if (signal != tag.m_128471_("Signal")) {
            if (signal) tag.m_128356_("PulseUntil", now + 20L);
            tag.m_128379_("Signal", signal);
        }
        // Update notifications for this position go out once every 20 ticks rather than every
        // tick.
        if (now % 20L == 0L) {
            level.m_151543_(entity.m_58899_());
            level.m_46717_(entity.m_58899_(), entity.m_58900_().m_60734_());
        }
        // Redstone modes: 1 needs a signal, 2 needs none, 3 runs only inside the pulse window, any
        // other value ignores redstone.
        boolean allowed = tag.m_128471_("Enabled") && switch (tag.m_128451_("Redstone")) {
            case 1 -> signal;
            case 2 -> !signal;
            case 3 -> now < tag.m_128454_("PulseUntil");
            default -> true;
        };
        // Touching these two rules creates them, with any legacy migration, even when the metric
        // loop is skipped below.
        rule(tag, MachineMetric.ENERGY);
        rule(tag, MachineMetric.STABILITY);
        // Any control mode other than 2 uses only the enabled flag and redstone; metric rules are
        // skipped.
        if (tag.m_128441_("ControlMode") && tag.m_128451_("ControlMode") != 2) {
            if (!inputOnly && tag.m_128471_("Allowed") != allowed) tag.m_128379_("Allowed", allowed);
            return allowed;
        }
        for (MachineMetric metric : METRICS) {
            if (!metric.applicable(entity)
                    || inputOnly && entity instanceof ZenithAcceleratorInputEntity
                    || metric == MachineMetric.MATERIAL
                            && entity instanceof ZenithAcceleratorInputEntity input && input.isRunning()) continue;
            CompoundTag rule = rule(tag, metric);
            if (!rule.m_128471_("Enabled")) continue;
            BlockEntity monitored = entity;
            if (rule.m_128441_("Monitor")) {
                // "Monitor" holds a packed block position; an unloaded or empty position leaves
                // nothing to read and the machine is stopped below.
                BlockPos monitoredPos = BlockPos.m_122022_(rule.m_128454_("Monitor"));
                monitored = level.m_46805_(monitoredPos) ? level.m_7702_(monitoredPos) : null;
            }
            if (rule.m_128441_("MonitorRoot")) {
                // The network walk is costly, so connectivity is rechecked at most once per 20
                // ticks and cached in the rule. Both this machine and the monitored one must be
                // reachable from the root, and an anchoring root counts as no network.
                if (!rule.m_128441_("MonitorConnected") || now - rule.m_128454_("MonitorChecked") >= 20) {
                    BlockPos rootPos = BlockPos.m_122022_(rule.m_128454_("MonitorRoot"));
                    BlockEntity root = level.m_46805_(rootPos) ? level.m_7702_(rootPos) : null;
                    List<BlockEntity> network = root instanceof InfrastructureEntity infra && !infra.anchor()
                            ? network(root) : List.of();
                    rule.m_128379_("MonitorConnected", network.contains(entity) && network.contains(monitored));
                    rule.m_128356_("MonitorChecked", now);
                }
                if (!rule.m_128471_("MonitorConnected")) monitored = null;
            }
            double value = monitored == null ? -1.0 : metric.value(monitored);
            // A negative reading means the value could not be read, which blocks running.
            if (value < 0.0) {
                allowed = false;
                continue;
            }
            // For the accelerator input the release rule fires the beam once the value reaches
            // High, with 50 as a minimum, and never pauses the machine.
            if (metric == MachineMetric.RELEASE && entity instanceof ZenithAcceleratorInputEntity input) {
                if (value >= Math.max(50, rule.m_128451_("High"))) input.releaseBeam();
                continue;
            }
            boolean paused = paused(rule.m_128471_("AutoPaused"), value, rule.m_128451_("Low"), rule.m_128451_("High"), metric.shutdownAbove(entity));
            if (rule.m_128471_("AutoPaused") != paused) rule.m_128379_("AutoPaused", paused);
            // Rules combine with AND: any paused rule stops the machine.
            allowed &= !paused;
        }
        // Written only when it changes, so unchanged ticks leave the tag alone.
        if (!inputOnly && tag.m_128471_("Allowed") != allowed) tag.m_128379_("Allowed", allowed);
        return allowed;
    }

    /**
     * The recorded time lets comparator and snapshot treat the machine as running for 20 ticks
     * after its last work.
     */
    public static void worked(BlockEntity entity) {
        state(entity).m_128356_("LastWork", entity.m_58904_().m_46467_());
        MachineAudio.worked(entity);
    }

    /**
     * Unsupported entities and tags without a "Priority" key both default to 1.
     */
    public static int priority(BlockEntity entity) {
        return supports(entity) ? state(entity).m_128441_("Priority")
                ? state(entity).m_128451_("Priority") : 1 : 1;
    }

    /**
     * Rations work by calibration: each call adds efficiency times 10,000 to a stored clock and
     * reports true when the sum reaches 10,000. At full efficiency every call returns true; at
     * 0.85 the clock goes 8,500 (false), 17,000 (true, kept as 7,000), 15,500 (true, kept as
     * 5,500), and so on.
     */
    public static boolean paced(BlockEntity entity) {
        CompoundTag tag = state(entity);
        int clock = tag.m_128451_("CalibrationClock")
                + (int) Math.round(efficiency(entity) * 10_000.0);
        tag.m_128405_("CalibrationClock", clock % 10_000);
        entity.m_6596_();
        return clock >= 10_000;
    }

    /**
     * Output mode 1 maps stability 0..10,000 onto 0..15 rounded up, so 5,000 gives 8. Mode 2 gives
     * 15 while the machine is allowed and worked within 20 ticks. Any other mode gives the stored
     * energy fraction rounded up, so any nonzero charge reads at least 1.
     */
    public static int comparator(BlockEntity entity) {
        if (!supports(entity)) return 0;
        CompoundTag tag = state(entity);
        int output = tag.m_128451_("Output");
        if (output == 1) {
            int value = stability(entity);
            return value < 0 ? 0 : (int) Math.ceil(15 * value / 10_000.0);
        }
        if (output == 2) {
            return tag.m_128471_("Allowed")
                    && tag.m_128441_("LastWork")
                    && entity.m_58904_().m_46467_() - tag.m_128454_("LastWork") < 20 ? 15 : 0;
        }
        IEnergyBE storage = (IEnergyBE) entity;
        return storage.getLongMaxEnergyStored() == 0 ? 0
                : (int) Math.ceil(15.0 * storage.getLongEnergyStored() / storage.getLongMaxEnergyStored());
    }

    /**
     * Breadth-first search from the origin that expands only from the origin and from cables,
     * stopping once 8,192 positions have been visited. A cable is followed only when the side
     * leaving it and the side entering the neighbour are both connected and not forced off.
     * Unloaded positions are skipped.
     */
    public static List<BlockEntity> network(BlockEntity origin) {
        Level level = origin.m_58904_();
        Set<BlockPos> seen = new HashSet<>();
        Set<BlockPos> found = new HashSet<>();
        ArrayDeque<BlockPos> pending = new ArrayDeque<>();
        pending.add(origin.m_58899_());
        List<BlockEntity> machines = new ArrayList<>();
        while (!pending.isEmpty() && seen.size() < 8_192) {
            BlockPos pos = pending.remove();
            if (!seen.add(pos) || !level.m_46805_(pos)) continue;
            BlockEntity current = level.m_7702_(pos);
            if (current == null) continue;
            // found keeps a machine reached along several paths from being listed twice.
            if (supports(current) && found.add(pos)) machines.add(current);
            if (!pos.equals(origin.m_58899_()) && !(current instanceof IEnergyCable)) continue;
            for (Direction side : DIRECTIONS) {
                if (current instanceof IEnergyCable cable
                        && (cable.isForcedDisconnected(side)
                        || cable.getConnectionType(side) == ConnectionType.NONE)) continue;
                BlockPos candidate = pos.m_121945_(side);
                if (!level.m_46805_(candidate)) continue;
                BlockEntity other = level.m_7702_(candidate);
                if (other instanceof IEnergyCable cable) {
                    if (!cable.isForcedDisconnected(side.m_122424_())
                            && cable.getConnectionType(side.m_122424_()) != ConnectionType.NONE)
                        pending.add(candidate);
                } else if (supports(other) && found.add(candidate)) {
                    machines.add(other);
                } else if (other instanceof RefineryPortEntity port) {
                    RefineryEntity refinery = port.owner();
                    if (refinery != null && found.add(refinery.m_58899_())) machines.add(refinery);
                } else if (other instanceof NovaReactorPortEntity port) {
                    NovaReactorControllerEntity reactor = port.controller();
                    if (reactor != null && found.add(reactor.m_58899_())) machines.add(reactor);
                } else if (other instanceof CompressionPortEntity port) {
                    CompressionMachineEntity compression = port.owner();
                    if (compression != null && found.add(compression.m_58899_())) machines.add(compression);
                } else if (other instanceof ReprocessorPortEntity port) {
                    ReprocessorMachineEntity reprocessor = port.owner();
                    if (reprocessor != null && found.add(reprocessor.m_58899_()))
                        machines.add(reprocessor);
                }
            }
        }
        // Sorting by packed position gives a stable order independent of traversal order.
        machines.sort(Comparator.comparingLong(entity -> entity.m_58899_().m_121878_()));
        return machines;
    }

    /**
     * Builds a detached copy of the settings for display, so edits to the result do not touch the
     * stored tag.
     */
    public static CompoundTag snapshot(BlockEntity entity) {
        CompoundTag tag = state(entity);
        CompoundTag snapshot = new CompoundTag();
        snapshot.m_128365_("EnergyRule", rule(tag, 1).m_6426_());
        snapshot.m_128365_("StabilityRule", rule(tag, 2).m_6426_());
        for (String key : new String[] {"Enabled", "Redstone", "Automation", "High", "Low", "Output", "Allowed", "AutoPaused", "Monitor", "ControlMode", "Priority"}) {
            if (tag.m_128441_(key)) snapshot.m_128365_(key, tag.m_128423_(key).m_6426_());
        }
        // Tags without a control mode are given one: disabled maps to 1, a nonzero legacy
        // automation setting to 2, otherwise 0.
        if (!tag.m_128441_("ControlMode"))
            snapshot.m_128405_("ControlMode", !tag.m_128471_("Enabled") ? 1
                    : tag.m_128451_("Automation") > 0 ? 2 : 0);
        MachineMetric selected = MachineMetric.selected(entity);
        snapshot.m_128405_("Automation", selected.id);
        snapshot.m_128359_("MetricName", selected.label);
        snapshot.m_128359_("MetricUnit", selected.unit);
        snapshot.m_128405_("MetricMax", selected.max);
        snapshot.m_128405_("MetricStep", selected.step);
        snapshot.m_128379_("ShutdownAbove", selected.shutdownAbove(entity));
        snapshot.m_128379_("ReleaseRule", selected == MachineMetric.RELEASE);
        CompoundTag selectedRule = rule(tag, selected.id);
        BlockEntity monitored = entity;
        if (selectedRule.m_128441_("Monitor")) {
            BlockPos monitoredPos = BlockPos.m_122022_(selectedRule.m_128454_("Monitor"));
            monitored = entity.m_58904_().m_46805_(monitoredPos)
                    ? entity.m_58904_().m_7702_(monitoredPos) : null;
        }
        // -1 flags a monitored position that is unloaded or empty; the per-metric list below
        // always reads this entity instead.
        snapshot.m_128347_("MetricValue", monitored == null ? -1.0 : selected.value(monitored));
        ListTag metrics = new ListTag();
        for (MachineMetric metric : MachineMetric.values()) {
            if (!metric.applicable(entity)) continue;
            CompoundTag value = new CompoundTag();
            value.m_128359_("Name", metric.label);
            value.m_128359_("Unit", metric.unit);
            value.m_128347_("Value", metric.value(entity));
            value.m_128379_("Enabled", rule(tag, metric.id).m_128471_("Enabled"));
            metrics.add(value);
        }
        snapshot.m_128365_("Metrics", metrics);
        if (entity instanceof NovaReactorControllerEntity reactor) {
            snapshot.m_128359_("Kind", "reactor");
            snapshot.m_128405_("CoreHeat", reactor.getCoreHeat());
            snapshot.m_128405_("CasingHeat", reactor.getCasingHeat());
        }
        if (entity instanceof ZenithAcceleratorInputEntity input) {
            snapshot.m_128359_("Kind", "accelerator");
            snapshot.m_128405_("InputCount", input.getInputCount());
            // Beam charge is sent as a whole number by multiplying by 100 and truncating.
            snapshot.m_128405_("BeamCharge", (int) (input.getBeamCharge() * 100.0));
        }
        // The top-level Low/High/Monitor/AutoPaused copied earlier are replaced by the selected
        // rule's values; a key absent from the rule is removed rather than left stale.
        for (String key : new String[] {"Low", "High", "Monitor", "AutoPaused"}) {
            snapshot.m_128473_(key);
            if (selectedRule.m_128441_(key)) snapshot.m_128365_(key, selectedRule.m_128423_(key).m_6426_());
        }
        snapshot.m_128379_("RuleEnabled", selectedRule.m_128471_("Enabled"));
        snapshot.m_128405_("Priority", priority(entity));
        snapshot.m_128356_("Pos", entity.m_58899_().m_121878_());
        snapshot.m_128359_("Name", entity.m_58900_().m_60734_().m_7705_());
        if (supportsCalibration(entity)) {
            int[] quality = new int[5];
            int[] target = tag.m_128465_("Target"), dial = tag.m_128465_("Dial");
            // Each dial is scored on its own through a one-element calibration, so a dial within
            // 50 of its target scores 100 and one at the maximum distance scores 85.
            for (int i = 0; i < quality.length; i++)
                quality[i] = (int) Math.floor(100.0
                        * calibration(new int[] {target[i]}, new int[] {dial[i]}));
            snapshot.m_128385_("DialQuality", quality);
            snapshot.m_128347_("Calibration", efficiency(entity));
            snapshot.m_128385_("Dial", tag.m_128465_("Dial"));
        }
        IEnergyBE storage = (IEnergyBE) entity;
        snapshot.m_128356_("Energy", storage.getLongEnergyStored());
        snapshot.m_128356_("Capacity", storage.getLongMaxEnergyStored());
        snapshot.m_128405_("Stability", stability(entity));
        snapshot.m_128379_("Running", tag.m_128471_("Allowed")
                && tag.m_128441_("LastWork")
                && entity.m_58904_().m_46467_() - tag.m_128454_("LastWork") < 20);
        if (entity instanceof InfrastructureEntity infra) {
            snapshot.m_128405_("Range", infra.range());
            snapshot.m_128356_("Cost", infra.cost());
        }
        return snapshot;
    }

}
