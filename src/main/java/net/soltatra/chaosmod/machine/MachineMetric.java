/*
 * Lists the telemetry values a panel can automate on, each with an id, a rule tag name, a label, a
 * settable maximum and step, a unit, and default low and high thresholds. supports decides which
 * block entities expose a metric, and applicable widens STABILITY to any energy block. selected
 * and next read and cycle the id stored under Automation in MachineControl state, falling back to
 * ENERGY. value gives the current reading, or -1 when the metric does not fit the block.
 */
package net.soltatra.chaosmod.machine;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.block.entity.ZenithAcceleratorInputEntity;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Machine telemetry selected by a panel's automation source. */
public enum MachineMetric {
    /**
     * Argument order is id, key, label, max, step, unit, low, high, above. Ids must stay unique
     * because byId returns the first match.
     */
    ENERGY(1, "EnergyRule", "Energy", 100, 5, "%", 20, 90, true),
    STABILITY(2, "StabilityRule", "Stability", 100, 5, "%", 20, 80, false),
    CORE_HEAT(3, "CoreHeatRule", "Core temperature", 50000, 500, " K", 25000, 40000, true),
    CASING_HEAT(4, "CasingHeatRule", "Casing temperature", 50000, 500, " K", 20000, 35000, true),
    WASTE(5, "WasteRule", "Waste", 100, 5, "%", 25, 80, true),
    FUEL(6, "FuelRule", "Fuel", 100, 5, "%", 5, 25, false),
    COOLANT(7, "CoolantRule", "Coolant", 100, 5, "%", 10, 50, false),
    MATERIAL(8, "MaterialRule", "Input material", 64, 1, " items", 0, 8, false),
    RELEASE(9, "ReleaseRule", "Beam charge", 100, 5, "%", 50, 90, true),
    COLLECTOR(10, "CollectorRule", "Collector energy", 100, 5, "%", 20, 90, true);

    public final int id;
    public final String key;
    public final String label;
    public final int max;
    public final int step;
    public final String unit;
    public final int low;
    public final int high;
    /**
     * Read only through shutdownAbove, which never reports true for ENERGY on an accelerator
     * input.
     */
    private final boolean above;

    MachineMetric(int id, String key, String label, int max, int step, String unit, int low, int high, boolean above) {
        this.id = id;
        this.key = key;
        this.label = label;
        this.max = max;
        this.step = step;
        this.unit = unit;
        this.low = low;
        this.high = high;
        this.above = above;
    }

    public static MachineMetric byId(int id) {
        // Any id with no matching constant, such as 0, maps to ENERGY.
        return Arrays.stream(values()).filter(value -> value.id == id).findFirst().orElse(ENERGY);
    }

    public boolean supports(BlockEntity blockEntity) {
        return switch (this) {
            case ENERGY -> blockEntity instanceof IEnergyBE;
            case STABILITY -> blockEntity instanceof MachineStability;
            case CORE_HEAT, CASING_HEAT, WASTE, FUEL, COOLANT -> blockEntity instanceof NovaReactorControllerEntity;
            // MATERIAL, RELEASE and COLLECTOR fall through to the accelerator input check.
            default -> blockEntity instanceof ZenithAcceleratorInputEntity;
        };
    }

    public boolean applicable(BlockEntity blockEntity) {
        // STABILITY is offered for any energy block even if it is not a MachineStability, and
        // value then returns -1 for it.
        return this == STABILITY ? blockEntity instanceof IEnergyBE : supports(blockEntity);
    }

    public static MachineMetric selected(BlockEntity blockEntity) {
        MachineMetric metric = byId(MachineControl.state(blockEntity).m_128451_("Automation"));
        // A stored id that does not fit this block, for example CORE_HEAT on an accelerator input,
        // reads as ENERGY.
        return metric.applicable(blockEntity) ? metric : ENERGY;
    }

    public static MachineMetric next(BlockEntity blockEntity) {
        List<MachineMetric> applicable = Arrays.stream(values()).filter(value -> value.applicable(blockEntity)).toList();
        // Cycles in declaration order among the applicable metrics and wraps to the first. If the
        // selected metric is not in the list, indexOf gives -1 and the first entry is returned.
        return applicable.get((applicable.indexOf(selected(blockEntity)) + 1) % applicable.size());
    }

    public boolean shutdownAbove(BlockEntity blockEntity) {
        return (this != ENERGY || !(blockEntity instanceof ZenithAcceleratorInputEntity)) && above;
    }

    public double value(BlockEntity blockEntity) {
        if (!supports(blockEntity)) return -1.0D;
        if (this == ENERGY) {
            IEnergyBE energy = (IEnergyBE) blockEntity;
            var cap = BigEnergyMath.nonNegative(energy.getBigMaxEnergyStored());
            // Percent with up to four decimals: stored energy, limited to cap by min, is
            // multiplied by 1,000,000, integer-divided by cap, then divided by 10,000. For
            // example, 1 of 3 gives 333333 / 10000 = 33.3333.
            return cap.signum() > 0
                    ? BigEnergyMath.nonNegative(energy.getBigEnergyStored()).min(cap).multiply(BigInteger.valueOf(1_000_000L)).divide(cap).doubleValue() / 10_000.0D
                    : -1.0D;
        }
        // The MachineControl stability figure is divided by 100 for display.
        if (this == STABILITY) return MachineControl.stability(blockEntity) / 100.0D;
        if (blockEntity instanceof NovaReactorControllerEntity reactor) return switch (this) {
            case CORE_HEAT -> reactor.getCoreHeat();
            case CASING_HEAT -> reactor.getCasingHeat();
            // Waste, fuel and coolant are given as percentages of their maxima.
            case WASTE -> 100.0D * reactor.getLongInternalWaste() / reactor.getLongMaxWaste();
            case FUEL -> 100.0D * reactor.getLongInternalFuel() / reactor.getLongMaxFuel();
            case COOLANT -> 100.0D * reactor.getLongInternalCoolant() / reactor.getLongMaxCoolant();
            default -> -1.0D;
        };
        // The cast holds because ENERGY and STABILITY returned earlier, reactor metrics were
        // handled above, and supports lets the remaining metrics through only for accelerator
        // inputs.
        ZenithAcceleratorInputEntity accelerator = (ZenithAcceleratorInputEntity) blockEntity;
        return switch (this) {
            case MATERIAL -> accelerator.getInputCount();
            // Multiplied by 100 to match the 0 to 100 range that RELEASE uses.
            case RELEASE -> accelerator.getBeamCharge() * 100.0D;
            case COLLECTOR -> accelerator.getCollectorEnergyPercent();
            default -> -1.0D;
        };
    }
}
