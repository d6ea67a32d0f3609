/*
 * Runs a multiblock reactor controller as a block entity. It validates the surrounding structure a
 * piece at a time, burns internal fuel into waste each server tick, moves heat between core and
 * casing, turns casing heat into energy, and pushes that energy to neighbours and into two
 * charging slots. Control runs through tick: structure revalidation via advanceStructure, the fuel
 * burn, one of two thermal models, generation, a meltdown roll, then distribution and an energy
 * sync packet. Ports, the menu and commands read and steer the same counters through public
 * getters and setters. Fuel, coolant, waste and heat carry fractional remainders, so non-integer
 * per-tick rates add up correctly across ticks.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.NovaReactorControllerBlock;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.storage.CableEnergyStorage;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.reactor.NovaReactorMeltdown;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.screen.NovaReactorMenu;
import net.soltatra.chaosmod.sound.MachineAudio;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NovaReactorControllerEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    /**
     * Capacity per reactor unit. The live capacity is this times reactorUnits via
     * NovaReactorScale.multiply, raised further when needed to fit energy already stored.
     */
    private static final long CAPACITY = 10_000_000_000L; // 10 Billion FE
    private static final long ENERGY_TRANSFER_RATE = Long.MAX_VALUE;
    /**
     * Per-unit limits. The getLongMax* methods multiply MAX_INTERNAL_FUEL, MAX_INTERNAL_COOLANT
     * and MAX_INTERNAL_WASTE by reactorUnits.
     */
    public static final int MAX_INTERNAL_FUEL = 1_000_000;
    /**
     * Heat is clamped to 0..MAX_HEAT. Thermal efficiency peaks when casing heat equals
     * OPTIMAL_HEAT and falls to zero at both 0 and MAX_HEAT.
     */
    public static final int MAX_HEAT = 50_000;
    public static final int OPTIMAL_HEAT = 25_000;
    /**
     * Energy per tick for one unit at full efficiency. Generation scales it by efficiency factors
     * and by the smaller of supported and residual units.
     */
    public static final int PEAK_GENERATION = 16_000_000;
    /**
     * Fuel per tick for one unit at full power. The tick multiplies this rate and WASTE_PER_TICK
     * by the desired unit count.
     */
    public static final int FUEL_CONSUMPTION_RATE = 20;
    public static final int FUEL_VALUE_PER_ITEM = 10_000;
    public static final int MAX_INTERNAL_WASTE = 100_000;
    public static final int WASTE_PER_TICK = 10;
    public static final int WASTE_TO_DUST_THRESHOLD = 5000;
    public static final int MAX_INTERNAL_COOLANT = 1_000_000;
    public static final int COOLANT_VALUE_PER_ITEM = 5000;

    /**
     * Last validated structure, or null after invalidateStructure. It can stay non-null while
     * isAssembled is false when validation found a layout with no fuel or no covered columns; tick
     * then waits for structure.unchanged to fail before scanning again.
     */
    private NovaReactorStructure structure;
    /**
     * Validation in progress or just finished. advanceStructure spreads one scan over several
     * calls, each limited by a block budget.
     */
    private NovaReactorStructure.Validation validation;
    private boolean externalWaste;
    /**
     * Energy exported during the tick held in exportTick. exportRate reports it only while that
     * tick is still current.
     */
    private long exportedEnergy;
    /**
     * Long.MIN_VALUE makes the first comparison against any real tick value differ, so the first
     * call always resets the sum or cache.
     */
    private long exportTick = Long.MIN_VALUE;
    private long chunkCheckTick = Long.MIN_VALUE;
    private boolean cachedChunksLoaded;
    /**
     * Defaults of size 3 and one unit hold until a saved tag or a validated structure supplies
     * real values.
     */
    private int reactorSize = 3;
    private int reactorUnits = 1;
    private int configuredPower = 100;
    private long currentFuelConsumption;
    /**
     * Units that burned fuel this tick. It is zero when idle, scrammed, or short of fuel or waste
     * room.
     */
    private double effectiveUnits;
    /**
     * Units used for generation. It is set to the burning units while fuel burns and decays by
     * 0.2% each idle tick, so output tapers off instead of stopping at once.
     */
    private double residualUnits;
    /**
     * Tick value before which tick does not advance a missing structure's validation.
     */
    private long nextStructureCheck;
    /**
     * Matches the indices 0 to 86 answered by m_6413_ below, so it must change together with that
     * mapping.
     */
    public static final int DATA_COUNT = 87;
    private boolean scrammed;
    private boolean autoScram = true;
    private boolean legacyLayout, legacySpatial;
    /**
     * Default 42,000 lies inside the 30,000..49,000 range that setScramThreshold and loading
     * enforce.
     */
    private int scramThreshold = 42_000;
    private long currentWasteProduction;
    /**
     * The first three are sub-unit remainders kept in [0, 0.999999999] by fraction. preciseCore
     * and preciseCasing are the double heats the modular thermal model works on, and coreHeat and
     * casingHeat are truncated copies of them.
     */
    private double fuelFraction, wasteFraction, coolantFraction, preciseCore, preciseCasing;
    /**
     * Per-tick thermal readouts for the menu. The tick resets them and the active thermal model
     * recomputes them.
     */
    private double reactionHeat, effectiveCooling, passiveDissipation, netHeat, coolingUtilization;
    /**
     * Fingerprint of the structure found while a legacy flag was set. advanceStructure drops the
     * legacy flags once a later scan yields a different fingerprint.
     */
    private long legacyFingerprint;

    private boolean isAssembled = false;
    private boolean isActive = false;

    private long internalFuel = 0;
    private long internalWaste = 0;
    private long internalCoolant = 0;

    private int coreHeat = 0;
    private int casingHeat = 0;

    private long currentGeneration = 0;
    private long currentCoolantConsumption = 0;

    /**
     * Built with a receive rate of 0, and the inner class also reports canReceive false. Energy
     * therefore enters only through generate and the direct setters.
     */
    private final CustomEnergyStorage energyStorage = new CustomEnergyStorage(CAPACITY, 0, Long.MAX_VALUE);
    /**
     * Re-created in onLoad, because invalidateCaps invalidates it.
     */
    private LazyOptional<IEnergyStorage> lazyEnergy = LazyOptional.of(() -> energyStorage);

    /**
     * Two slots. chargeItem pushes stored energy into items in both of them every assembled tick.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };
    /**
     * Stays empty until onLoad, so no item capability is offered before loading.
     */
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();

    /**
     * Exposes reactor state to the menu as int slots. It is built in the constructor because its
     * methods read instance fields.
     */
    protected final ContainerData data;

    public NovaReactorLayout layout() {
        return structure == null ? null : structure.layout;
    }

    public double controllableUnits() {
        return structure == null ? 0.0 : structure.supportedUnits();
    }

    public boolean isScrammed() {
        return scrammed;
    }

    public boolean isAutoScram() {
        return autoScram;
    }

    public int getScramThreshold() {
        return scramThreshold;
    }

    /**
     * Also zeroes effectiveUnits so readouts show no burning units. residualUnits is left as is,
     * so generation keeps decaying after a scram rather than dropping to zero.
     */
    public void scram() {
        scrammed = true;
        isActive = false;
        effectiveUnits = 0.0;
        m_6596_();
    }

    /**
     * Refuses while either heat is at 35,000 or more and returns false so callers can report that.
     * Otherwise it clears the latch but leaves isActive off, so the reactor must be started again.
     */
    public boolean resetScram() {
        if (coreHeat >= 35_000 || casingHeat >= 35_000) return false;
        scrammed = false;
        m_6596_();
        return true;
    }

    public void setAutoScram(boolean enabled) {
        autoScram = enabled;
        m_6596_();
    }

    /**
     * Clamps to 30,000..49,000: a request of 60,000 stores 49,000 and a request of 0 stores
     * 30,000.
     */
    public void setScramThreshold(int value) {
        scramThreshold = Math.max(30_000, Math.min(49_000, value));
        m_6596_();
    }

    /**
     * Returns 3 when scrammed, checked first so it wins over an unassembled structure. Otherwise
     * returns 0 when unassembled, 1 while some units burn, and 2 when assembled but idle.
     */
    public int status() {
        return scrammed ? 3 : !isAssembled ? 0 : effectiveUnits > 0.0 ? 1 : 2;
    }

    /**
     * Builds a bit mask from the layout, and returns 0 when there is no layout. Bit 1 is cooling
     * below the controllable units, or, in a filled layout, no coolant or too few circulation
     * ports. Bit 2 is an unfilled layout with more fuel columns than units. Bit 4 is uncovered
     * fuel columns, bit 8 casing below 22,000, bit 16 core at 40,000 or more, bit 32 scram, bit 64
     * incomplete columns, and bit 128 a legacy flag on a reactor larger than 3.
     */
    public int warnings() {
        NovaReactorLayout l = layout();
        if (l == null) return 0;
        int flags = 0;
        // Each circulation port covers 8.0 of cooling. With effectiveCooling 20 in a filled
        // layout, 2 ports give 16 and set the bit, while 3 ports give 24 and clear it.
        if (l.effectiveCooling < controllableUnits()
                || l.filled && (internalCoolant == 0 || circulationPorts() * 8.0 < l.effectiveCooling)) flags |= 1;
        if (!l.filled && l.fuelColumns > reactorUnits) flags |= 2;
        if (l.coveredColumns < l.fuelColumns) flags |= 4;
        if (casingHeat < 22_000) flags |= 8;
        if (coreHeat >= 40_000) flags |= 16;
        if (scrammed) flags |= 32;
        if (l.incompleteColumns > 0) flags |= 64;
        if ((legacyLayout || legacySpatial) && reactorSize > 3) flags |= 128;
        return flags;
    }

    /**
     * Limits scale linearly with reactorUnits. With 4 units the fuel limit is 4,000,000.
     */
    public long getLongMaxFuel() {
        return NovaReactorScale.multiply(MAX_INTERNAL_FUEL, reactorUnits);
    }

    public long getLongMaxCoolant() {
        return NovaReactorScale.multiply(MAX_INTERNAL_COOLANT, reactorUnits);
    }

    public long getLongMaxWaste() {
        return NovaReactorScale.multiply(MAX_INTERNAL_WASTE, reactorUnits);
    }

    /**
     * The int getters pass the long values through NovaReactorScale.integer for callers that only
     * take ints.
     */
    public int getMaxFuel() {
        return NovaReactorScale.integer(getLongMaxFuel());
    }

    public int getMaxCoolant() {
        return NovaReactorScale.integer(getLongMaxCoolant());
    }

    public int getMaxWaste() {
        return NovaReactorScale.integer(getLongMaxWaste());
    }

    public long getLongInternalFuel() {
        return internalFuel;
    }

    public long getLongInternalCoolant() {
        return internalCoolant;
    }

    public long getLongInternalWaste() {
        return internalWaste;
    }

    public boolean isExternalWaste() {
        return externalWaste;
    }

    public void setExternalWaste(boolean external) {
        externalWaste = external;
        m_6596_();
    }

    /**
     * Works only when assembled and external extraction is on. It takes at most the requested and
     * the stored amount, so 300 stored and 500 requested gives 300. With simulate it returns that
     * figure but leaves internalWaste unchanged.
     */
    public int drainWaste(int amount, boolean simulate) {
        if (amount <= 0 || !isAssembled || !externalWaste) return 0;
        int taken = (int) Math.min(internalWaste, amount);
        if (!simulate && taken > 0) {
            internalWaste -= taken;
            m_6596_();
        }
        return taken;
    }

    /**
     * Goes through the storage's overridden extractEnergyLong, which also adds the taken amount to
     * the export sum.
     */
    public long extractReactorEnergy(long amount, boolean simulate) {
        if (amount <= 0 || !isAssembled) return 0;
        long taken = energyStorage.extractEnergyLong(amount, simulate);
        if (!simulate && taken > 0) m_6596_();
        return taken;
    }

    /**
     * Sums exported energy per value of f_58857_.m_46467_() and restarts the sum whenever that
     * value changes. A null f_58857_ counts as value 0.
     */
    private void recordExport(long amount) {
        long now = f_58857_ == null ? 0 : f_58857_.m_46467_();
        if (exportTick != now) {
            exportTick = now;
            exportedEnergy = 0;
        }
        // Adds at most the headroom below Long.MAX_VALUE, so the sum saturates instead of wrapping
        // negative.
        exportedEnergy += Math.min(Long.MAX_VALUE - exportedEnergy, amount);
    }

    /**
     * Returns 0 unless the sum belongs to the current m_46467_ value, so a stale figure from an
     * earlier tick never shows.
     */
    private long exportRate() {
        return f_58857_ != null && exportTick == f_58857_.m_46467_() ? exportedEnergy : 0;
    }

    public long getLongMaximumGeneration() {
        return structure == null ? 0 : structure.maxGenerationLong();
    }

    public int getReactorSize() {
        return reactorSize;
    }

    public int getMaximumGeneration() {
        return NovaReactorScale.integer(getLongMaximumGeneration());
    }

    public int getConfiguredPower() {
        return configuredPower;
    }

    public void setConfiguredPower(int value) {
        // Clamps to 0..100: a request of 150 becomes 100 and a request of -5 becomes 0.
        configuredPower = Math.max(0, Math.min(100, value));
        m_6596_();
    }

    /**
     * A port counts as owned only while this entity is assembled, has a structure, fails m_58901_,
     * passes m_46805_ at its own position, is still the block entity there, and lists p in
     * portSet.
     */
    public boolean ownsPort(BlockPos p) {
        if (!isAssembled || structure == null || f_58857_ == null || m_58901_()
                || !f_58857_.m_46805_(f_58858_)
                || f_58857_.m_7702_(f_58858_) != this || !structure.portSet.contains(p)) {
            return false;
        }

        // structure.loaded runs at most once per m_46467_ value; further calls in the same tick
        // reuse cachedChunksLoaded.
        long now = f_58857_.m_46467_();
        if (chunkCheckTick != now) {
            chunkCheckTick = now;
            cachedChunksLoaded = structure.loaded(f_58857_);
        }
        return cachedChunksLoaded;
    }

    /**
     * Parabola centred on OPTIMAL_HEAT. Casing 25,000 gives t = 0 and 1.0, casing 37,500 gives t =
     * 0.5 and 0.75, and casing 0 or 50,000 gives t = ±1 and 0.
     */
    public double thermalEfficiency() {
        double t = (casingHeat - OPTIMAL_HEAT) / (double) OPTIMAL_HEAT;
        return Math.max(0.0, 1.0 - t * t);
    }

    /**
     * Is 0 without a structure and 1 for an unfilled layout. For a filled layout it is cooling
     * over half the supported units, with a floor of 0.5 on the divisor and a cap of 1. With 4
     * supported units and effectiveCooling 1 it gives 1 / 2 = 0.5.
     */
    private double spatialPowerEfficiency() {
        return structure == null ? 0.0 : !structure.layout.filled ? 1.0
                : Math.min(1.0, structure.layout.effectiveCooling / Math.max(0.5, 0.5 * structure.supportedUnits()));
    }

    public int getCoreHeat() {
        return coreHeat;
    }

    public int getCasingHeat() {
        return casingHeat;
    }

    public int getInternalFuel() {
        return NovaReactorScale.integer(internalFuel);
    }

    public void addInternalFuel(long amount) {
        // Adds no more than the room left and ignores negative amounts. With a limit of 1,000,000,
        // a stock of 995,000 and 10,000 offered, only 5,000 is added.
        internalFuel += Math.min(Math.max(0, getLongMaxFuel() - internalFuel), Math.max(0, amount));
        m_6596_();
    }

    public int getInternalCoolant() {
        return NovaReactorScale.integer(internalCoolant);
    }

    public void addInternalCoolant(long amount) {
        internalCoolant += Math.min(Math.max(0, getLongMaxCoolant() - internalCoolant), Math.max(0, amount));
        m_6596_();
    }

    public int getInternalWaste() {
        return NovaReactorScale.integer(internalWaste);
    }

    public void consumeWaste(long amount) {
        // Ignores negative amounts and never lets the stock fall below zero.
        internalWaste = Math.max(0, internalWaste - Math.max(0, amount));
        m_6596_();
    }

    public NovaReactorControllerEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.NOVA_CONTROLLER_BE.get(), pPos, pBlockState);
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                // Indices 49-84 carry the long metrics as low/high int halves
                if (pIndex >= 49 && pIndex < 85) {
                    // Two slots per long metric, low half first. Index 49 is the low half of
                    // metric 0, index 50 its high half, and index 84 the high half of metric 17.
                    long value = longMetric((pIndex - 49) / 2);
                    // Multiplication binds tighter than the shift, so the shift is 0 for even
                    // offsets and 32 for odd ones; the int cast then keeps the lower 32 bits.
                    return (int) (value >>> ((pIndex - 49) % 2) * 32);
                }
                if (pIndex == 85) {
                    return externalWaste ? 1 : 0;
                }
                if (pIndex == 86) {
                    // Returns 0 with no validation, 3 when its status equals "unloaded", 2 when
                    // done, and 1 while it is still running.
                    return validation == null ? 0
                            : validation.status.equals("unloaded") ? 3 : validation.done ? 2 : 1;
                }
                return switch (pIndex) {
                    // Energy and capacity exceed int range, so each is sent as a masked low half
                    // and a shifted high half, and m_8050_ rebuilds them from indices 0 to 3.
                    case 0 -> (int) (energyStorage.getLongEnergyStored() & 0xffff_ffffL);
                    case 1 -> (int) (energyStorage.getLongEnergyStored() >> 32);
                    case 2 -> (int) (energyStorage.getLongMaxEnergyStored() & 0xffff_ffffL);
                    case 3 -> (int) (energyStorage.getLongMaxEnergyStored() >> 32);
                    case 4 -> isActive ? 1 : 0;
                    case 5 -> NovaReactorScale.integer(internalFuel);
                    case 6 -> getMaxFuel();
                    case 7 -> coreHeat;
                    case 8 -> casingHeat;
                    case 9 -> NovaReactorScale.integer(currentGeneration);
                    case 10 -> NovaReactorScale.integer(currentFuelConsumption);
                    case 11 -> NovaReactorScale.integer(internalWaste);
                    case 12 -> getMaxWaste();
                    case 13 -> NovaReactorScale.integer(internalCoolant);
                    case 14 -> getMaxCoolant();
                    case 15 -> NovaReactorScale.integer(currentCoolantConsumption);
                    case 16 -> reactorSize;
                    case 17 -> isAssembled ? 1 : 0;
                    case 18 -> getMaximumGeneration();
                    case 19 -> configuredPower;
                    // Burning units as a percent of controllable units. The divisor is at least 1,
                    // so with no structure it gives effectiveUnits * 100.
                    case 20 -> (int) Math.round(
                            effectiveUnits / Math.max(1.0, controllableUnits()) * 100.0);
                    case 21 -> (int) Math.round(thermalEfficiency() * 100.0);
                    case 22 -> layout() == null ? 0 : layout().fuelColumns;
                    case 23 -> layout() == null ? 0 : layout().coolantChannels;
                    case 24 -> layout() == null ? 0 : layout().controlRods;
                    case 25 -> layout() == null ? 0 : layout().coveredColumns;
                    case 26 -> layout() == null ? 0
                            : (int) Math.min(Integer.MAX_VALUE, layout().fuelColumns * 16_000_000L);
                    case 27 -> NovaReactorScale.integer(getLongMaximumGeneration());
                    // Fractional values are sent as scaled integers (×250 here, ×100 for the other
                    // double readouts) and rounded.
                    case 28 -> layout() == null ? 0 : (int) Math.round(layout().effectiveCooling * 250.0);
                    case 29 -> (int) Math.round(effectiveCooling);
                    case 30 -> (int) Math.round(reactionHeat);
                    case 31 -> NovaReactorScale.integer(currentWasteProduction);
                    case 32 -> scrammed ? 1 : 0;
                    case 33 -> autoScram ? 1 : 0;
                    case 34 -> scramThreshold;
                    case 35 -> warnings();
                    case 36 -> layout() == null ? 0 : layout().incompleteColumns;
                    case 37 -> layout() == null ? 0 : (int) Math.round(layout().thermalMass * 100.0);
                    case 38 -> status();
                    // Combined generation efficiency as a percent: thermal times spatial times the
                    // waste penalty. For example 0.75 × 1.0 × 0.8 gives 60.
                    case 39 -> (int) Math.round(100.0 * thermalEfficiency() * spatialPowerEfficiency()
                            * Math.max(0.0, 1.0 - (double) internalWaste / getLongMaxWaste()));
                    case 40 -> (int) Math.round(effectiveUnits * 100.0);
                    // Gives 0 only when neither legacy flag is set and the size is not 3;
                    // otherwise it gives 1.
                    case 41 -> !legacyLayout && !legacySpatial && reactorSize != 3 ? 0 : 1;
                    case 42 -> layout() == null ? 0
                            : layout().filled
                            ? layout().fuelBlocks
                            : layout().fuelColumns
                            * Math.max(1, reactorSize - 2);
                    case 43 -> layout() == null ? 0 : layout().coolantFaces;
                    case 44 -> Math.max(1, reactorSize - 2);
                    case 45 -> circulationPorts();
                    case 46 -> (int) Math.round(passiveDissipation * 100.0);
                    case 47 -> (int) Math.round(netHeat * 100.0);
                    case 48 -> (int) Math.round(coolingUtilization * 100.0);
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int pIndex, int pValue) {
                // Only indices 0 to 4 are writable; any other index is ignored.
                switch (pIndex) {
                    case 0 -> {
                        // Keeps the high half and replaces the low half. pValue is masked, so a
                        // negative int cannot spill ones into the high bits.
                        long energy = energyStorage.getLongEnergyStored() & ~0xffff_ffffL;
                        energyStorage.setEnergy(energy | (pValue & 0xffff_ffffL));
                    }
                    case 1 -> {
                        long energy = energyStorage.getLongEnergyStored() & 0xffff_ffffL;
                        // Keeps the low half. Shifting the widened pValue by 32 leaves its low 32
                        // bits zero, so the OR does not disturb the kept half.
                        energyStorage.setEnergy(energy | ((long) pValue << 32));
                    }
                    case 2 -> {
                        long max = energyStorage.getLongMaxEnergyStored() & ~0xffff_ffffL;
                        energyStorage.setCapacity(max | (pValue & 0xffff_ffffL));
                    }
                    case 3 -> {
                        long max = energyStorage.getLongMaxEnergyStored() & 0xffff_ffffL;
                        energyStorage.setCapacity(max | ((long) pValue << 32));
                    }
                    case 4 -> isActive = pValue != 0;
                }
            }

            @Override
            public int m_6499_() {
                return DATA_COUNT;
            }
        };
    }

    @Override
    public void setClientEnergy(long energy) {
        // Sets the stored amount directly; capacity is not touched here.
        energyStorage.setEnergy(energy);
    }

    public boolean isControlActive() {
        return isActive;
    }

    public boolean canStart() {
        // Starting needs an assembled structure, no active scram latch, and at least one unit of
        // fuel.
        return isAssembled && !scrammed && internalFuel > 0;
    }

    public void setControlActive(boolean active) {
        // A request to turn on is refused silently unless canStart holds, while turning off always
        // succeeds.
        isActive = active && canStart();
        m_6596_();
    }

    public boolean requestToggle(Player player) {
        // A null player skips every permission check. A real player must pass m_5833_, m_36326_,
        // be in the same f_58857_ and pass m_7966_ at this position.
        if (player != null && (player.m_5833_() || !player.m_36326_()
                || player.m_9236_() != f_58857_ || !f_58857_.m_7966_(player, f_58858_))) return false;
        // Stopping is never blocked. A refused start sends the player one message key chosen in
        // order: structure first, then scram, then fuel.
        if (!isActive && !canStart()) {
            if (player != null) player.m_5661_(Component.m_237115_("gui.chaosmod.nova." + (!isAssembled ? "start_blocked_structure"
                    : scrammed ? "start_blocked_scram" : "requires_fuel")), true);
            return false;
        }
        toggleActive();
        return true;
    }

    /**
     * Mirrors the new state into the MachineControl tag: Enabled follows isActive, and ControlMode
     * becomes 0 when active and 1 when stopped.
     */
    public void toggleActive() {
        setControlActive(!isActive);
        CompoundTag control = MachineControl.state(this);
        control.m_128379_("Enabled", isActive);
        control.m_128405_("ControlMode", isActive ? 0 : 1);
    }

    public boolean isAssembled() {
        return isAssembled;
    }

    public void requestStructureCheck() {
        // Starts a full-budget scan only when no structure is known and no partial scan is
        // running, so it never restarts one in progress.
        if (structure == null && (validation == null || validation.done)) advanceStructure(8192);
    }

    public void forceStructureCheck() {
        // Unlike requestStructureCheck, this throws away both the current structure and any
        // partial scan before scanning again.
        boolean prev = isAssembled;
        isAssembled = checkStructure();
        if (prev != isAssembled) {
            m_6596_();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registers with NovaReactorUpdates only when f_58857_ is set and f_46443_ is false;
        // m_7651_ removes the registration.
        if (f_58857_ != null && !f_58857_.f_46443_) NovaReactorUpdates.track(this);
        // Both optionals are rebuilt here because invalidateCaps invalidates them, and the item
        // one starts empty.
        lazyItemHandler = LazyOptional.of(() -> itemHandler);
        lazyEnergy = LazyOptional.of(() -> energyStorage);
    }

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public void invalidateCaps() {
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandler.invalidate();
        lazyEnergy.invalidate();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Every capability passes through sideAccess.wrap, which gets the unfiltered result of
        // rawCapability together with the queried side.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergy.cast();
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyItemHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        super.m_183515_(pTag);
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128365_("energy", energyStorage.serializeNBT());
        pTag.m_128379_("isActive", isActive);
        pTag.m_128379_("isAssembled", isAssembled);
        pTag.m_128379_("ExternalWasteExtraction", externalWaste);
        pTag.m_128356_("internalFuel", internalFuel);
        pTag.m_128356_("internalWaste", internalWaste);
        pTag.m_128356_("internalCoolant", internalCoolant);
        pTag.m_128405_("coreHeat", coreHeat);
        pTag.m_128405_("casingHeat", casingHeat);
        pTag.m_128405_("reactorSize", reactorSize);
        pTag.m_128405_("reactorUnits", reactorUnits);
        pTag.m_128405_("configuredPower", configuredPower);
        pTag.m_128347_("residualUnits", residualUnits);
        // Always written as 2. Loading checks its presence and its value to derive the legacy
        // flags of tags written without it.
        pTag.m_128405_("ThermodynamicsVersion", 2);
        pTag.m_128379_("LegacySpatial", legacySpatial);
        pTag.m_128379_("LegacyLayout", legacyLayout);
        pTag.m_128356_("LegacyFingerprint", legacyFingerprint);
        pTag.m_128379_("Scrammed", scrammed);
        pTag.m_128379_("AutoScram", autoScram);
        pTag.m_128405_("ScramThreshold", scramThreshold);
        pTag.m_128347_("FuelFraction", fuelFraction);
        pTag.m_128347_("WasteFraction", wasteFraction);
        pTag.m_128347_("CoolantFraction", coolantFraction);
        pTag.m_128347_("PreciseCore", preciseCore);
        pTag.m_128347_("PreciseCasing", preciseCasing);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        // A missing size defaults to 3, and stored values below 3 are raised to 3.
        reactorSize = pTag.m_128441_("reactorSize") ? Math.max(3, pTag.m_128451_("reactorSize")) : 3;
        reactorUnits = Math.max(1, NovaReactorStructure.capacityUnits(Math.max(3, reactorSize)));
        // Capacity is set before the energy tag is read, so a saved amount above the default
        // capacity is not cut off. It is the larger of the per-unit capacity and the saved amount.
        energyStorage.setCapacity(Math.max(NovaReactorScale.multiply(CAPACITY, reactorUnits),
                Math.max(0, pTag.m_128469_("energy").m_128454_("energy"))));
        configuredPower = pTag.m_128441_("configuredPower") ? Math.max(0, Math.min(100, pTag.m_128451_("configuredPower"))) : 100;
        // A missing value defaults to 1.0, and a non-finite one becomes 0.
        residualUnits = pTag.m_128441_("residualUnits") ? Math.max(0.0, pTag.m_128459_("residualUnits")) : 1.0;
        if (!Double.isFinite(residualUnits)) residualUnits = 0.0;
        // The structure is never restored from the tag. isAssembled is set false below, and tick
        // starts a fresh scan because nextStructureCheck is 0.
        structure = null;
        validation = null;
        nextStructureCheck = 0;
        if (pTag.m_128441_("energy")) energyStorage.deserializeNBT(pTag.m_128423_("energy"));
        isActive = pTag.m_128471_("isActive");
        isAssembled = false;
        internalFuel = Math.max(0, pTag.m_128454_("internalFuel"));
        internalWaste = Math.max(0, pTag.m_128454_("internalWaste"));
        externalWaste = pTag.m_128471_("ExternalWasteExtraction");
        internalCoolant = Math.max(0, pTag.m_128454_("internalCoolant"));
        coreHeat = pTag.m_128451_("coreHeat");
        casingHeat = Math.max(0, Math.min(MAX_HEAT, pTag.m_128451_("casingHeat")));
        // Both heats are clamped to 0..MAX_HEAT after reading, so an out-of-range tag cannot push
        // them past the limits.
        coreHeat = Math.max(0, Math.min(MAX_HEAT, coreHeat));
        // When ThermodynamicsVersion is missing, legacyLayout is set only for a size above 3 that
        // was saved as assembled. Version 1 assembled tags without legacyLayout set legacySpatial,
        // and a stored LegacySpatial flag also sets it.
        legacyLayout = pTag.m_128441_("ThermodynamicsVersion") ? pTag.m_128471_("LegacyLayout")
                : reactorSize > 3 && pTag.m_128471_("isAssembled");
        legacySpatial = pTag.m_128451_("ThermodynamicsVersion") == 1 && !legacyLayout && pTag.m_128471_("isAssembled")
                || pTag.m_128471_("LegacySpatial");
        legacyFingerprint = pTag.m_128454_("LegacyFingerprint");
        scrammed = pTag.m_128471_("Scrammed");
        // A missing AutoScram key defaults to enabled.
        autoScram = !pTag.m_128441_("AutoScram") || pTag.m_128471_("AutoScram");
        scramThreshold = pTag.m_128441_("ScramThreshold") ? Math.max(30_000, Math.min(49_000, pTag.m_128451_("ScramThreshold"))) : 42_000;
        fuelFraction = fraction(pTag.m_128459_("FuelFraction"));
        wasteFraction = fraction(pTag.m_128459_("WasteFraction"));
        coolantFraction = fraction(pTag.m_128459_("CoolantFraction"));
        // Without precise values, the truncated int heats seed the modular model.
        preciseCore = pTag.m_128441_("PreciseCore") ? finiteHeat(pTag.m_128459_("PreciseCore")) : coreHeat;
        preciseCasing = pTag.m_128441_("PreciseCasing") ? finiteHeat(pTag.m_128459_("PreciseCasing")) : casingHeat;
        // A reactor saved without fuel, or while scrammed, never resumes running after loading.
        if (internalFuel == 0 || scrammed) isActive = false;
    }

    /**
     * Returns true only when it actually switched a running reactor off, so the caller can mark
     * the tick as changed.
     */
    private boolean stopForEmptyFuel() {
        if (!isActive || internalFuel > 0) return false;
        isActive = false;
        CompoundTag control = MachineControl.state(this);
        control.m_128379_("Enabled", false);
        control.m_128405_("ControlMode", 1);
        m_6596_();
        return true;
    }

    /**
     * Runs every tick. On the server it revalidates the structure if needed, burns fuel, updates
     * heat, generates energy, rolls for meltdown, then distributes energy and charges both slots.
     * Each step depends on the values the earlier steps left.
     */
    public void tick(Level level, BlockPos pos, BlockState state) {
        // MachineAudio.reactor runs before the m_5776_ check, so it is reached on every call.
        // Everything after that check is skipped when m_5776_ returns true.
        MachineAudio.reactor(this);
        if (level.m_5776_()) return;
        boolean hasChanged = stopForEmptyFuel();
        // Legacy flags are cleared only when the changed structure is still loaded. When the check
        // failed while the structure was unloaded, the flags survive for the next scan.
        if (structure != null && !structure.unchanged(level)) {
            if (structure.loaded(level)) {
                legacyLayout = false;
                legacySpatial = false;
                legacyFingerprint = 0L;
            }
            invalidateStructure();
            validation = null;
            nextStructureCheck = 0;
        }
        if (structure == null && level.m_46467_() >= nextStructureCheck) {
            advanceStructure(ReactorExpansionContent.VALIDATION_BUDGET.get());
            // A finished or missing scan waits 40 ticks before the next attempt; an unfinished one
            // continues on the next tick.
            nextStructureCheck = level.m_46467_() + (validation == null || validation.done ? 40 : 1);
            hasChanged = true;
        }
        // Without an assembled structure only the readouts are zeroed. Heat, fuel, coolant, waste
        // and energy keep their values, and nothing is exported.
        if (!isAssembled) {
            currentGeneration = 0;
            passiveDissipation = 0.0;
            netHeat = 0.0;
            coolingUtilization = 0.0;
            currentCoolantConsumption = 0;
            currentFuelConsumption = 0;
            currentWasteProduction = 0;
            effectiveUnits = 0.0;
            reactionHeat = 0.0;
            effectiveCooling = 0.0;
            return;
        }

        currentCoolantConsumption = 0;
        currentFuelConsumption = 0;
        currentWasteProduction = 0;
        effectiveUnits = 0;
        reactionHeat = 0;
        effectiveCooling = 0;
        // This first auto-scram check uses the heat left by the previous tick, so a hot core stops
        // before any fuel burns.
        if (autoScram && coreHeat >= scramThreshold) scram();

        // With 3 supported units at 50% power, desired is 1.5 units.
        double desired = structure.supportedUnits() * configuredPower / 100.0;
        if (!scrammed) {
            // Burning requires MachineControl.tick to return true, isActive, some desired units
            // and some fuel.
            if (MachineControl.tick(this) && isActive && desired > 0 && internalFuel > 0) {
                double fuelTotal = fuelFraction + desired * FUEL_CONSUMPTION_RATE;
                // The 1e-9 stops floating-point error such as 29.9999999999 from dropping a whole
                // unit. With desired 1.5 and a remainder of 0.4, fuelTotal is 30.4, the cost is
                // 30, and 0.4 carries over.
                long fuelCost = NovaReactorScale.saturate(Math.floor(fuelTotal + 1e-9));
                // The burn is all-or-nothing: without enough fuel for the cost, or without ceil(10
                // × desired) waste room, no fuel burns this tick. With desired 1.5 that needs 15
                // free waste.
                if (internalFuel >= fuelCost && getLongMaxWaste() - internalWaste >= Math.ceil(WASTE_PER_TICK * desired)) {
                    effectiveUnits = desired;
                    residualUnits = desired;
                    fuelFraction = fraction(fuelTotal - fuelCost);
                    currentFuelConsumption = fuelCost;
                    internalFuel -= fuelCost;
                    double wasteTotal = wasteFraction + desired * WASTE_PER_TICK;
                    currentWasteProduction = NovaReactorScale.saturate(Math.floor(wasteTotal + 1e-9));
                    wasteFraction = fraction(wasteTotal - currentWasteProduction);
                    internalWaste += currentWasteProduction;
                    MachineControl.worked(this);
                    stopForEmptyFuel();
                    hasChanged = true;
                }
            }
        }
        // An idle tick shrinks residualUnits by 0.2%, so 1.0 becomes 0.998 and the figure halves
        // after about 346 idle ticks.
        if (effectiveUnits == 0.0) residualUnits = Math.max(0.0, residualUnits * 0.998);

        // Integrated layouts use integer heat steps; other layouts use the double-precision model
        // that calls NovaThermodynamics.
        if (structure.layout.integrated) tickIntegratedThermal();
        else tickModularThermal();
        hasChanged = true;

        // Second auto-scram check, on the heat produced this tick.
        if (autoScram && coreHeat >= scramThreshold) scram();

        currentGeneration = 0;
        // Generation needs casing heat above 100 and free room in the storage; otherwise
        // currentGeneration stays 0.
        if (casingHeat > 100 && energyStorage.getLongEnergyStored() < energyStorage.getLongMaxEnergyStored()) {
            double tempRatio = (casingHeat - OPTIMAL_HEAT) / (double) OPTIMAL_HEAT;
            double efficiency = 1.0 - (tempRatio * tempRatio);
            if (efficiency < 0) efficiency = 0;

            double wastePenalty = Math.max(0.0, 1.0 - ((double) internalWaste / getLongMaxWaste()));
            efficiency *= wastePenalty;
            double coolantEfficiency = spatialPowerEfficiency();

            // With casing at 25,000, no waste, spatial efficiency 1 and 2 units, this gives
            // 16,000,000 × 2 = 32,000,000, which the next line caps to the free room.
            currentGeneration = NovaReactorScale.saturate(PEAK_GENERATION * efficiency * coolantEfficiency
                    * Math.min(structure.supportedUnits(), residualUnits));
            currentGeneration = Math.min(currentGeneration,
                    Math.max(0, energyStorage.getLongMaxEnergyStored() - energyStorage.getLongEnergyStored()));
            energyStorage.generate(currentGeneration);
            hasChanged = true;
        }

        // Chance roll only from core heat 45,000 up. A meltdown returns at once, skipping export,
        // charging and the sync packet.
        if (coreHeat >= 45_000 && level.f_46441_.m_188500_() < NovaThermodynamics.meltdownChance(coreHeat)) {
            triggerMeltdown(level, pos);
            return;
        }

        // Export and charging come after generation, so energy produced this tick can leave in the
        // same tick.
        distributeEnergy(level, pos, state);
        chargeItem(0);
        chargeItem(1);

        if (hasChanged) {
            // m_155232_ and the EnergySyncS2CPacket run only when some step reported a change.
            m_155232_(level, pos, state);
            ModMessages.sendToClients(new EnergySyncS2CPacket(energyStorage.getLongEnergyStored(),
                    energyStorage.getLongMaxEnergyStored(), pos), (ServerLevel) level, pos);
        }
    }

    /**
     * Keeps remainders below 1 so a carried fraction never equals a whole unit, and turns NaN or
     * infinity into 0.
     */
    private static double fraction(double value) {
        return Double.isFinite(value) ? Math.max(0.0, Math.min(0.999999999, value)) : 0.0;
    }

    /**
     * Clamps to 0..MAX_HEAT and turns NaN or infinity into 0.
     */
    private static double finiteHeat(double value) {
        return Double.isFinite(value) ? Math.max(0.0, Math.min(MAX_HEAT, value)) : 0.0;
    }

    /**
     * Works on the int heats. Burning units add heat, limited by coolant and channels; then the
     * core loses 1/500 of its heat, 1/10 of the core–casing gap moves to the casing, and the
     * casing loses 1/500. Both heats are capped at MAX_HEAT and copied into the precise fields.
     */
    private void tickIntegratedThermal() {
        double before = coreHeat + casingHeat;
        passiveDissipation = 0.0;
        effectiveCooling = 0.0;
        if (effectiveUnits > 0.0) {
            // coreHeat / 500 is integer division. With core 10,000 and 2 units, required is
            // ceil((10 + 20) × 2) = 60.
            int required = (int) Math.ceil((10 + coreHeat / 500) * effectiveUnits);
            long usable = Math.min(internalCoolant, NovaReactorScale.saturate(
                    Math.floor((double) required * Math.min(1.0, structure.coolantChannels / effectiveUnits))));
            currentCoolantConsumption = usable;
            internalCoolant -= usable;
            double cooling = required > 0 ? (double) usable / required : 0.0;
            reactionHeat = 350.0 * effectiveUnits;
            effectiveCooling = 145.0 * cooling * effectiveUnits;
            // Continuing that example: cooling 0.5 gives reaction heat 700 and cooling 145, so
            // with 2 supported units the core gains ceil(555 / 2) = 278.
            coreHeat += (int) Math.ceil((reactionHeat - effectiveCooling) / Math.max(1.0, structure.supportedUnits()));
        }
        if (coreHeat > 0) {
            // At least 1 per tick, so small heats still fall to zero; 20,000 loses 40.
            int loss = Math.max(1, coreHeat / 500);
            coreHeat -= loss;
            passiveDissipation += loss;
        }
        if (coreHeat > casingHeat) {
            // Core 20,000 and casing 10,000 moves 1,000 to the casing.
            int transfer = (coreHeat - casingHeat) / 10;
            coreHeat -= transfer;
            casingHeat += transfer;
        }
        if (casingHeat > 0) {
            int loss = Math.max(1, casingHeat / 500);
            casingHeat -= loss;
            passiveDissipation += loss;
        }
        coreHeat = Math.min(MAX_HEAT, coreHeat);
        casingHeat = Math.min(MAX_HEAT, casingHeat);
        preciseCore = coreHeat;
        preciseCasing = casingHeat;
        netHeat = coreHeat + casingHeat - before;
        coolingUtilization = effectiveUnits > 0.0 ? effectiveCooling / (145.0 * effectiveUnits) : 0.0;
    }

    /**
     * Works on the double heats. Coolant flow grows with core temperature, and cooling needs the
     * whole coolant cost to be available. NovaThermodynamics.step then computes the new core and
     * casing heat, the final cooling and the passive loss.
     */
    private void tickModularThermal() {
        NovaReactorLayout l = structure.layout;
        reactionHeat = 350.0 * effectiveUnits * l.concentration;
        // Core heat relative to 25,000, capped at 2. A core of 25,000 gives 1 and one of 60,000
        // would give 2.
        double temperature = Math.min(2.0, preciseCore / 25_000.0);
        // A filled layout is also limited to 8.0 of capacity per circulation port.
        double capacity = l.filled ? Math.min(l.effectiveCooling, circulationPorts() * 8.0) : l.effectiveCooling;
        // At core 25,000 with capacity 2, flow is (10 + 50) × 2 × 1 = 120 coolant for cooling of
        // 250 × 2 × 1 = 500.
        double flow = (10.0 + preciseCore / 500.0) * capacity * temperature;
        double required = coolantFraction + flow;
        long cost = NovaReactorScale.saturate(Math.floor(required + 1e-9));
        // All-or-nothing: if the stock cannot pay the whole cost, no coolant is used and
        // effectiveCooling stays 0 this tick.
        if (temperature > 0.0 && capacity > 0.0 && internalCoolant > 0 && internalCoolant >= cost) {
            internalCoolant -= cost;
            currentCoolantConsumption = cost;
            coolantFraction = fraction(required - cost);
            effectiveCooling = 250.0 * capacity * temperature;
        }

        double before = preciseCore + preciseCasing;
        NovaThermodynamics.Step step = NovaThermodynamics.step(preciseCore, preciseCasing,
                reactionHeat, effectiveCooling, l.thermalMass, reactorUnits * l.transferFactor);
        preciseCore = step.core();
        preciseCasing = step.casing();
        effectiveCooling = step.cooling();
        coreHeat = (int) preciseCore;
        casingHeat = (int) preciseCasing;
        passiveDissipation = step.passive();
        // The net change is scaled by thermal mass, so the readout is in the same units as the
        // heat flows.
        netHeat = (preciseCore + preciseCasing - before) * l.thermalMass;
        // The greatest possible cooling, with temperature at its cap of 2, serves as the
        // utilization base.
        double maximum = 250.0 * l.effectiveCooling * 2.0;
        coolingUtilization = maximum > 0.0 ? Math.max(0.0, Math.min(1.0, effectiveCooling / maximum)) : 0.0;
    }

    /**
     * Counts ports that pass m_46805_, report isInput, and whose block is the reactor item port.
     * It returns 0 without a structure or f_58857_.
     */
    private int circulationPorts() {
        if (structure == null || f_58857_ == null) return 0;
        int count = 0;
        for (BlockPos p : structure.ports) {
            if (f_58857_.m_46805_(p) && f_58857_.m_7702_(p) instanceof NovaReactorPortEntity port
                    && port.isInput() && port.m_58900_().m_60713_(ModBlocks.NOVA_REACTOR_ITEM_PORT.get())) count++;
        }
        return count;
    }

    private void chargeItem(int slot) {
        ItemStack stack = itemHandler.getStackInSlot(slot);
        if (stack.m_41619_()) return;
        stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemEnergy -> {
            if (itemEnergy.canReceive()) {
                // Asks how much could be taken, up to Integer.MAX_VALUE, then takes only what the
                // item accepted. Because extractEnergy goes through the overridden
                // extractEnergyLong, charged energy also counts toward the export rate.
                int extractable = energyStorage.extractEnergy((int)Math.min(Long.MAX_VALUE, Integer.MAX_VALUE), true);
                int received = itemEnergy.receiveEnergy(extractable, false);
                energyStorage.extractEnergy(received, false);
                if (received > 0) {
                    m_6596_();
                }
            }
        });
    }

    /**
     * Offers the remaining stored energy to each allowed neighbour in Direction order. Earlier
     * sides get first claim, and the amount left shrinks after every transfer.
     */
    private boolean distributeEnergy(Level level, BlockPos pos, BlockState state) {
        long energyToExport = energyStorage.getLongEnergyStored();
        if (energyToExport <= 0) return false;

        for (Direction back : Direction.values()) {
            // MachineSideAccess.output decides per side whether energy may leave there.
            if (!MachineSideAccess.output(this, 1, back)) continue;
            BlockPos neighborPos = pos.m_121945_(back);
            if (level.m_46749_(neighborPos)) {
                BlockEntity neighbor = level.m_7702_(neighborPos);
                if (neighbor != null && neighbor != this) {
                    // Queries the neighbour on the face pointing back at this controller.
                    LazyOptional<IEnergyStorage> cap = neighbor.getCapability(ForgeCapabilities.ENERGY, back.m_122424_());
                    if (cap.isPresent()) {
                        IEnergyStorage receiver = cap.orElseThrow(IllegalStateException::new);
                        if (receiver.canReceive()) {
                            long maxToExport = Math.min(Long.MAX_VALUE, energyToExport);
                            long sent = 0;

                            // CableEnergyStorage and BigEnergyStorage take long amounts. Any other
                            // receiver is capped at Integer.MAX_VALUE per call.
                            if (receiver instanceof CableEnergyStorage cable) {
                                sent = cable.receiveEnergyLong(maxToExport, false);
                            } else if (receiver instanceof BigEnergyStorage bigStorage) {
                                sent = bigStorage.receiveEnergyLong(maxToExport, false);
                            } else {
                                sent = receiver.receiveEnergy((int)Math.min(maxToExport, Integer.MAX_VALUE), false);
                            }

                            if (sent > 0) {
                                // Sent energy is removed with consumeInternal and then added to
                                // the export sum.
                                energyStorage.consumeInternal(sent);
                                recordExport(sent);
                                energyToExport -= sent;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    private void triggerMeltdown(Level level, BlockPos ignored) {
        // Does nothing without a server level or a structure. The meltdown is centred on
        // structure.center, and the pos argument is not read.
        if (!(level instanceof ServerLevel server) || structure == null) return;
        BlockPos center = structure.center;
        int size = reactorSize;
        // scram and invalidateStructure run before the center block is replaced, so ports are
        // unbound and the reactor cannot run in the meantime.
        scram();
        invalidateStructure();
        validation = null;
        level.m_7731_(center, Blocks.f_50016_.m_49966_(), 3);
        NovaReactorMeltdown.enqueue(server, center, size);
    }

    public void structureChanged(BlockPos p) {
        // A change inside the known structure drops the legacy flags and schedules a scan on the
        // next tick. A change while no structure is known restarts the scan. Changes outside a
        // known structure are ignored.
        if (structure != null && structure.contains(p)) {
            legacyLayout = false;
            legacySpatial = false;
            legacyFingerprint = 0L;
            invalidateStructure();
            nextStructureCheck = f_58857_.m_46467_() + 1;
        } else if (structure == null) {
            validation = null;
            nextStructureCheck = f_58857_.m_46467_() + 1;
        }
    }

    /**
     * Unbinds every loaded port of the old structure before dropping it, and clears the chunk
     * cache so ownsPort rechecks on its next call.
     */
    public void invalidateStructure() {
        if (structure != null && f_58857_ != null) {
            for (BlockPos p : structure.ports) {
                if (f_58857_.m_46805_(p) && f_58857_.m_7702_(p) instanceof NovaReactorPortEntity port) {
                    port.unbind(this);
                }
            }
        }
        structure = null;
        chunkCheckTick = Long.MIN_VALUE;
        cachedChunksLoaded = false;
        isAssembled = false;
        effectiveUnits = 0.0;
        currentGeneration = 0;
    }

    private boolean checkStructure() {
        // Discards any partial scan and runs one with budget 8192; it reports assembled only if
        // that scan finishes within the budget.
        invalidateStructure();
        validation = null;
        return advanceStructure(8192);
    }

    /**
     * Returns true only when a scan finishes with a loaded structure whose ports all bind and
     * whose layout has fuel and covered columns. Any failure leaves the entity unassembled, and an
     * unfinished scan returns false to be continued later.
     */
    private boolean advanceStructure(int budget) {
        if (f_58857_ == null) return false;
        if (validation == null || validation.done) {
            validation = new NovaReactorStructure.Validation(f_58857_, f_58858_,
                    m_58900_().m_61143_(NovaReactorControllerBlock.FACING), legacyLayout, legacySpatial);
        }
        validation.advance(budget);
        if (!validation.done) return false;

        NovaReactorStructure found = validation.result;
        // A legacy scan that finds a structure with a different fingerprint clears the legacy
        // flags and returns false. The next call then scans again without them.
        if (found != null && (legacyLayout || legacySpatial) && legacyFingerprint != 0L
                && found.fingerprint != legacyFingerprint) {
            legacyLayout = false;
            legacySpatial = false;
            legacyFingerprint = 0L;
            validation = null;
            invalidateStructure();
            return false;
        }
        if (found == null || !found.loaded(f_58857_)) {
            invalidateStructure();
            return false;
        }

        // Every port must exist and accept binding before any port is bound, so a failure never
        // leaves some ports bound.
        for (BlockPos p : found.ports) {
            if (!(f_58857_.m_7702_(p) instanceof NovaReactorPortEntity port) || !port.canBind(this)) {
                invalidateStructure();
                return false;
            }
        }
        // Unbinds the previous structure's ports before the new one is stored.
        invalidateStructure();
        structure = found;
        reactorSize = found.size;
        reactorUnits = found.units;
        // Capacity follows the new unit count but never drops below the energy already stored.
        energyStorage.setCapacity(Math.max(NovaReactorScale.multiply(CAPACITY, reactorUnits),
                energyStorage.getLongEnergyStored()));
        if (legacyLayout || legacySpatial) legacyFingerprint = found.fingerprint;
        // A structure without fuel columns or covered columns is kept but stays unassembled, and
        // its ports are not bound.
        isAssembled = found.layout.fuelColumns > 0 && found.layout.coveredColumns > 0;
        if (!isAssembled) return false;
        // The loop above already checked each position for NovaReactorPortEntity, so the cast
        // holds.
        for (BlockPos p : found.ports) ((NovaReactorPortEntity) f_58857_.m_7702_(p)).bind(this);
        return true;
    }

    /**
     * Metric index i is sent in data slots 49 + 2i (low half) and 50 + 2i (high half).
     */
    private long longMetric(int index) {
        return switch (index) {
            case 0 -> currentGeneration;
            case 1 -> getLongMaximumGeneration();
            case 2 -> internalFuel;
            case 3 -> getLongMaxFuel();
            case 4 -> internalCoolant;
            case 5 -> getLongMaxCoolant();
            case 6 -> internalWaste;
            case 7 -> getLongMaxWaste();
            case 8 -> currentFuelConsumption;
            case 9 -> currentCoolantConsumption;
            case 10 -> currentWasteProduction;
            case 11 -> exportRate();
            // Cube of the inner size: size 5 gives 3 × 3 × 3 = 27.
            case 12 -> NovaReactorScale.multiply(NovaReactorScale.multiply(Math.max(1, reactorSize - 2),
                    Math.max(1, reactorSize - 2)), Math.max(1, reactorSize - 2));
            case 13 -> layout() == null ? 0
                    : NovaReactorScale.saturate(layout().fuelColumns * Math.max(1.0, (reactorSize - 2) / 11.0)
                    * PEAK_GENERATION);
            case 14 -> getLongMaximumGeneration();
            // Inner size capped at 11: 2 units at size 7 give 2 × 5 = 10.
            case 15 -> NovaReactorScale.saturate(effectiveUnits * Math.min(11, Math.max(1, reactorSize - 2)));
            case 16 -> validation == null ? 0 : validation.checked();
            case 17 -> validation == null ? 0 : validation.total();
            default -> 0;
        };
    }

    @Override
    public void m_7651_() {
        // Drops the NovaReactorUpdates registration and unbinds ports before the superclass call.
        NovaReactorUpdates.forget(this);
        invalidateStructure();
        super.m_7651_();
    }

    public IEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    public void drops() {
        // Copies both slots into a SimpleContainer and hands it to Containers.m_19002_ at
        // f_58858_.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        }
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    public void setEnergyFromItem(long amount) {
        // Raises capacity first so the given amount fits.
        this.energyStorage.setCapacity(Math.max(NovaReactorScale.multiply(CAPACITY, reactorUnits), Math.max(0, amount)));
        this.energyStorage.setEnergy(amount);
    }

    @Override
    public long getLongEnergyStored() {
        return energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return energyStorage.getLongMaxEnergyStored();
    }

    public Component m_5446_() {
        return Component.m_237113_("Nova Reactor");
    }

    public @Nullable AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
        // The menu gets the same data instance, so its slots read live entity fields.
        return new NovaReactorMenu(id, inv, this, this.data);
    }

    /**
     * Long-valued storage that refuses outside input and records every real extraction as export.
     */
    private class CustomEnergyStorage extends BigEnergyStorage {
        public CustomEnergyStorage(long capacity, long maxReceive, long maxExtract) {
            super(capacity, maxReceive, maxExtract);
        }

        @Override
        public boolean canReceive() {
            return false;
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public long extractEnergyLong(long amount, boolean simulate) {
            long taken = super.extractEnergyLong(amount, simulate);
            if (!simulate && taken > 0) {
                recordExport(taken);
                m_6596_();
            }
            return taken;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            // The requested amount is an int and the result never exceeds it, so the cast keeps
            // the value.
            return (int) extractEnergyLong(amount, simulate);
        }

        /**
         * Adds at most the free room and ignores negative amounts, so stored energy never passes
         * capacity.
         */
        public void generate(long amount) {
            long oldEnergy = getLongEnergyStored();
            setEnergy(oldEnergy + Math.min(Math.max(0, amount), getLongMaxEnergyStored() - oldEnergy));
            if (getLongEnergyStored() != oldEnergy) {
                m_6596_();
            }
        }
    }
}
