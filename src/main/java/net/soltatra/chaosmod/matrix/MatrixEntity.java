/*
 * Keeps a BigInteger energy store for a multiblock whose shape, capacity and per-tick transfer
 * limit come from the one MatrixStructure this entity owns. Each server tick rolls the per-tick
 * transfer counters, advances a resumable validator within a work budget, and when it finishes
 * moves port bindings to the new port list and pushes a fresh snapshot. With no validation
 * pending, it re-checks the structure every 40 ticks. Every transfer path, including the inner
 * IChaosEnergyStorage handler and the long overloads, ends in receiveEnergyBig or
 * extractEnergyBig. A static per-level registry of terminal positions lets static helpers find
 * terminals to query or mark for revalidation when nearby blocks change.
 */
package net.soltatra.chaosmod.matrix;

import java.math.BigInteger;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controller block entity of an energy matrix.
 *
 * <p>Cell and coil data are not kept in block entities; they live in the aggregated
 * {@link MatrixStructure} snapshot held by this terminal.</p>
 *
 * <p>Transfer budgets are tracked per game tick, so port calls cannot exceed the structure's
 * throughput within a single tick.</p>
 */
public class MatrixEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    /**
     * Operating modes: MODE_CHARGING_PRIORITY blocks output until the fill reaches
     * chargingPriorityPercent, and MODE_RESERVE keeps reservePercent of capacity out of reach of
     * extraction.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_CHARGING_PRIORITY = 1;
    public static final int MODE_RESERVE = 2;
    /**
     * Redstone modes read by isOperational: REDSTONE_HIGH runs only while isRedstonePowered is
     * true, REDSTONE_LOW only while it is false.
     */
    public static final int REDSTONE_IGNORED = 0;
    public static final int REDSTONE_HIGH = 1;
    public static final int REDSTONE_LOW = 2;

    /**
     * Shared by all instances and keyed by m_46472_ of the level, with concurrent sets as values.
     * Positions are added in onLoad and removed in m_7651_. The static helpers skip any entry that
     * is not loaded or whose block entity is not a MatrixEntity.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> ACTIVE_TERMINALS = new ConcurrentHashMap<>();

    /**
     * Final and updated in place by apply, so code holding the reference sees each new validation
     * result.
     */
    private final MatrixStructure structure = new MatrixStructure();
    /**
     * Non-null while a validation spans several ticks; tick starts a new one only when this is
     * null.
     */
    private MatrixStructure.Validator pendingValidator;
    /**
     * Starts true so the first server tick validates; later set again by onLoad, m_142466_, the
     * invalidate helpers and the 40-tick check.
     */
    private boolean structureDirty = true;
    private int checkTimer;

    /**
     * Kept at zero or above by every setter and by loading. It can sit above maxCapacityBig, which
     * isOverCapacity reports.
     */
    private BigInteger storedEnergy = BigInteger.ZERO;
    /**
     * Long.MIN_VALUE means the counters have never been rolled, so the first roll only records the
     * time.
     */
    private long lastTransferTick = Long.MIN_VALUE;
    /**
     * Totals moved this tick; rollTickCounters moves them into the last-rate fields and zeroes
     * them when game time advances.
     */
    private BigInteger tickInputThisTick = BigInteger.ZERO;
    private BigInteger tickOutputThisTick = BigInteger.ZERO;
    private BigInteger lastInputRate = BigInteger.ZERO;
    private BigInteger lastOutputRate = BigInteger.ZERO;
    private boolean enabled = true;
    private int operatingMode = MODE_NORMAL;
    private int redstoneMode = REDSTONE_IGNORED;
    /**
     * These defaults match the fallbacks m_142466_ uses when the keys are missing.
     */
    private int chargingPriorityPercent = 80;
    private int reservePercent = 20;

    /**
     * Empty until the first snapshot arrives or is built; clientView() builds one on demand in
     * that case.
     */
    private CompoundTag clientView = new CompoundTag();
    /**
     * Adapter exposed through the energy capability. canExtract and canReceive check only
     * structure validity; the transfer calls still apply the full operational, mode and budget
     * checks.
     */
    private final IChaosEnergyStorage terminalEnergyHandler = new IChaosEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Results above int range are capped, e.g. a long result of 5,000,000,000 becomes
            // 2,147,483,647.
            return (int) Math.min(Integer.MAX_VALUE, receiveEnergyLong(maxReceive, simulate));
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return (int) Math.min(Integer.MAX_VALUE, extractEnergyLong(maxExtract, simulate));
        }

        @Override
        public int getEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, MatrixEntity.this.storedEnergy());
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, structure.maxCapacity());
        }

        @Override
        public boolean canExtract() {
            return structure.valid();
        }

        @Override
        public boolean canReceive() {
            return structure.valid();
        }

        @Override
        public long receiveEnergyLong(long maxReceive, boolean simulate) {
            // Long.MAX_VALUE as the port limit leaves only the amount, free room and remaining
            // tick budget to bound the result.
            return MatrixEntity.this.receiveEnergyLong(maxReceive, Long.MAX_VALUE, simulate);
        }

        @Override
        public long extractEnergyLong(long maxExtract, boolean simulate) {
            return MatrixEntity.this.extractEnergyLong(maxExtract, Long.MAX_VALUE, simulate);
        }

        @Override
        public long getLongEnergyStored() {
            return MatrixEntity.this.storedEnergy();
        }

        @Override
        public long getLongMaxEnergyStored() {
            return structure.maxCapacity();
        }

        @Override
        public BigInteger receiveEnergyBig(BigInteger maxReceive, boolean simulate) {
            // The port limit equals the structure's whole per-tick transfer, so it adds no limit
            // beyond the remaining budget.
            return MatrixEntity.this.receiveEnergyBig(maxReceive, structure.maxTransferBig(), simulate);
        }

        @Override
        public BigInteger extractEnergyBig(BigInteger maxExtract, boolean simulate) {
            return MatrixEntity.this.extractEnergyBig(maxExtract, structure.maxTransferBig(), simulate);
        }

        @Override
        public BigInteger getBigEnergyStored() {
            return MatrixEntity.this.storedEnergyBig();
        }

        @Override
        public BigInteger getBigMaxEnergyStored() {
            return structure.maxCapacityBig();
        }
    };
    /**
     * Empty until onLoad installs the handler; m_7651_ invalidates it.
     */
    private LazyOptional<IEnergyStorage> energyCap = LazyOptional.empty();

    public MatrixEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) MatrixContent.TERMINAL_ENTITY.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        energyCap = LazyOptional.of(() -> terminalEnergyHandler);
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Registers this position under the level's key and creates the concurrent set on
            // first use. Setting structureDirty makes the next tick start a validation.
            ACTIVE_TERMINALS.computeIfAbsent(f_58857_.m_46472_(), ignored -> ConcurrentHashMap.newKeySet()).add(f_58858_.m_7949_());
            structureDirty = true;
        }
    }

    @Override
    public void m_7651_() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Ports are released before the registry entry is removed, so no port keeps a binding
            // to this position once static lookups stop finding it.
            unbindPorts();
            Set<BlockPos> positions = ACTIVE_TERMINALS.get(f_58857_.m_46472_());
            if (positions != null) {
                positions.remove(f_58858_);
            }
        }
        super.m_7651_();
        energyCap.invalidate();
    }

    /**
     * Static ticker that returns at once when f_46443_ is set on the level.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, MatrixEntity be) {
        if (level.f_46443_) {
            return;
        }
        // Counters roll first, so transfers made later in this tick count against a fresh budget.
        be.rollTickCounters(level.m_46467_());
        // structureDirty is cleared when a validation starts, so an invalidation during a
        // multi-tick validation queues a further pass after this one ends.
        if (be.structureDirty && be.pendingValidator == null) {
            be.pendingValidator = be.structure.beginValidation(pos);
            be.structureDirty = false;
        }
        if (be.pendingValidator != null) {
            // step returns true once the walk is complete, doing at most
            // MatrixConfig.validateWorkBudget() of work per call.
            if (be.pendingValidator.step(level, MatrixConfig.validateWorkBudget())) {
                // Unbinding must precede apply because apply replaces structure.ports(); the old
                // list is released and bindPorts then walks the new one.
                be.unbindPorts();
                be.structure.apply(be.pendingValidator);
                be.pendingValidator = null;
                be.bindPorts();
                be.m_6596_();
                be.syncNow();
            }
        } else if (++be.checkTimer >= 40) {
            be.checkTimer = 0;
            if (!be.structure.unchanged(level)) {
                be.structureDirty = true;
            }
        }
        // Sends a snapshot whenever game time is a multiple of 5, whether or not validation
        // finished this tick.
        if (level.m_46467_() % 5L == 0L) {
            be.syncNow();
        }
    }

    /**
     * Safe to call many times per tick, since it does nothing while gameTime equals
     * lastTransferTick. Example: last 100, now 101 makes the rates tick 100's totals; last 100,
     * now 103 zeroes the rates, since ticks 101 and 102 moved nothing.
     */
    private void rollTickCounters(long gameTime) {
        if (lastTransferTick == Long.MIN_VALUE) {
            lastTransferTick = gameTime;
            return;
        }
        if (gameTime != lastTransferTick) {
            if (gameTime == lastTransferTick + 1L) {
                lastInputRate = tickInputThisTick;
                lastOutputRate = tickOutputThisTick;
            } else {
                lastInputRate = BigInteger.ZERO;
                lastOutputRate = BigInteger.ZERO;
            }
            tickInputThisTick = BigInteger.ZERO;
            tickOutputThisTick = BigInteger.ZERO;
            lastTransferTick = gameTime;
        }
    }

    /**
     * Synchronous form of the tick pipeline: it drops any pending validator, runs a fresh one to
     * completion in this call, then rebinds ports and syncs.
     */
    public void validateNow() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        unbindPorts();
        MatrixStructure.Validator v = structure.beginValidation(f_58858_);
        while (!v.step(f_58857_, MatrixConfig.validateWorkBudget())) {
            // Runs the resumable validation to completion in a single call.
        }
        structure.apply(v);
        pendingValidator = null;
        structureDirty = false;
        bindPorts();
        m_6596_();
        syncNow();
    }

    /**
     * Skipped for an invalid structure. Ports whose position fails m_46749_, or whose block entity
     * is not a MatrixPortEntity, are passed over and get no binding.
     */
    private void bindPorts() {
        if (f_58857_ == null || !structure.valid()) {
            return;
        }
        for (BlockPos portPos : structure.ports()) {
            if (f_58857_.m_46749_(portPos) && f_58857_.m_7702_(portPos) instanceof MatrixPortEntity port) {
                port.bind(f_58858_);
            }
        }
    }

    /**
     * Unlike bindPorts this does not require a valid structure; it releases whatever ports the
     * current snapshot lists.
     */
    private void unbindPorts() {
        if (f_58857_ == null) {
            return;
        }
        for (BlockPos portPos : structure.ports()) {
            if (f_58857_.m_46749_(portPos) && f_58857_.m_7702_(portPos) instanceof MatrixPortEntity port) {
                port.unbind(f_58858_);
            }
        }
    }

    /**
     * Returns false unless this exact object is still the block entity at its position, is not
     * m_58901_, its structure is valid and it is enabled. After that the redstone mode decides.
     */
    public boolean isOperational() {
        if (f_58857_ == null || m_58901_() || !f_58857_.m_46805_(f_58858_) || f_58857_.m_7702_(f_58858_) != this) {
            return false;
        }
        if (!structure.valid() || !enabled) {
            return false;
        }
        if (redstoneMode == REDSTONE_IGNORED) {
            return true;
        }
        boolean powered = isRedstonePowered();
        return redstoneMode == REDSTONE_HIGH ? powered : !powered;
    }

    /**
     * True if the terminal's own position or any loaded port position reports m_276867_; the first
     * match ends the search.
     */
    public boolean isRedstonePowered() {
        if (f_58857_ == null) {
            return false;
        }
        if (f_58857_.m_276867_(f_58858_)) {
            return true;
        }
        for (BlockPos portPos : structure.ports()) {
            if (f_58857_.m_46749_(portPos) && f_58857_.m_276867_(portPos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Input needs stored energy strictly below capacity and a positive transfer limit, so a full
     * matrix refuses all input.
     */
    public boolean canAcceptInput() {
        return isOperational()
                && storedEnergy.compareTo(structure.maxCapacityBig()) < 0
                && structure.maxTransferBig().signum() > 0;
    }

    /**
     * Output needs positive stored energy and transfer. Charging-priority mode also waits for the
     * fill threshold, and reserve mode needs energy above the floor.
     */
    public boolean canExportOutput() {
        if (!isOperational() || storedEnergy.signum() <= 0 || structure.maxTransferBig().signum() <= 0) {
            return false;
        }
        if (operatingMode == MODE_CHARGING_PRIORITY) {
            double pct = fillPercentage();
            // The 0.000001 tolerance lets a fill equal to the threshold pass, e.g. a fill of 80.0
            // with chargingPriorityPercent 80.
            if (pct + 0.000001D < chargingPriorityPercent) {
                return false;
            }
        }
        return extractableEnergy() > 0L;
    }

    /**
     * Zero outside reserve mode. Integer division rounds down, e.g. capacity 1,000 at 20% gives
     * 200, and capacity 7 at 20% gives 140 / 100 = 1.
     */
    public BigInteger reserveFloorEnergyBig() {
        if (operatingMode != MODE_RESERVE) {
            return BigInteger.ZERO;
        }
        BigInteger cap = structure.maxCapacityBig();
        if (cap.signum() <= 0 || reservePercent <= 0) {
            return BigInteger.ZERO;
        }
        return cap.multiply(BigInteger.valueOf(reservePercent)).divide(BigEnergyMath.ONE_HUNDRED);
    }

    public long reserveFloorEnergy() {
        return BigEnergyMath.toSaturatedLong(reserveFloorEnergyBig());
    }

    /**
     * Never negative: stored 150 with a floor of 200 yields 0 rather than -50.
     */
    public BigInteger extractableEnergyBig() {
        BigInteger floor = reserveFloorEnergyBig();
        return storedEnergy.subtract(floor).max(BigInteger.ZERO);
    }

    public long extractableEnergy() {
        return BigEnergyMath.toSaturatedLong(extractableEnergyBig());
    }

    /**
     * Rolls the counters first, so a port call in a new tick, before this entity's tick runs, does
     * not see last tick's totals. Example: transfer 1,000 with 600 received this tick leaves 400.
     */
    public BigInteger remainingInputBudgetBig() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            rollTickCounters(f_58857_.m_46467_());
        }
        return structure.maxTransferBig().subtract(tickInputThisTick).max(BigInteger.ZERO);
    }

    public BigInteger remainingOutputBudgetBig() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            rollTickCounters(f_58857_.m_46467_());
        }
        return structure.maxTransferBig().subtract(tickOutputThisTick).max(BigInteger.ZERO);
    }

    /**
     * The smaller of the two remaining directions, saturated to long.
     */
    public long remainingTransferBudget() {
        return BigEnergyMath.toSaturatedLong(remainingInputBudgetBig().min(remainingOutputBudgetBig()));
    }

    /**
     * Negative amounts or limits become zero, which makes receiveEnergyBig return zero.
     */
    public long receiveEnergyLong(long amount, long portLimit, boolean simulate) {
        return BigEnergyMath.toSaturatedLong(receiveEnergyBig(
                BigInteger.valueOf(Math.max(0L, amount)),
                BigInteger.valueOf(Math.max(0L, portLimit)),
                simulate));
    }

    /**
     * Accepts the smallest of the amount, the port limit, free room (never below zero) and the
     * remaining input budget. Example: amount 500, port 300, room 250, budget 1,000 gives 250. A
     * simulated call returns the same figure and changes nothing.
     */
    public BigInteger receiveEnergyBig(BigInteger amount, BigInteger portLimit, boolean simulate) {
        if (amount == null || portLimit == null || amount.signum() <= 0 || portLimit.signum() <= 0 || !canAcceptInput()) {
            return BigInteger.ZERO;
        }
        BigInteger accepted = amount.min(portLimit)
                .min(structure.maxCapacityBig().subtract(storedEnergy).max(BigInteger.ZERO))
                .min(remainingInputBudgetBig());
        if (!simulate && accepted.signum() > 0) {
            storedEnergy = storedEnergy.add(accepted);
            tickInputThisTick = tickInputThisTick.add(accepted);
            // Raising lastInputRate to this tick's running total makes the shown input rate
            // include transfers already made in the current tick.
            lastInputRate = lastInputRate.max(tickInputThisTick);
            m_6596_();
        }
        return accepted;
    }

    public long extractEnergyLong(long amount, long portLimit, boolean simulate) {
        return BigEnergyMath.toSaturatedLong(extractEnergyBig(
                BigInteger.valueOf(Math.max(0L, amount)),
                BigInteger.valueOf(Math.max(0L, portLimit)),
                simulate));
    }

    /**
     * Takes the smallest of the amount, the port limit, extractable energy and the remaining
     * output budget. Example: stored 1,000 in reserve mode with a floor of 200, asked for 900 with
     * ample budget, gives 800.
     */
    public BigInteger extractEnergyBig(BigInteger amount, BigInteger portLimit, boolean simulate) {
        if (amount == null || portLimit == null || amount.signum() <= 0 || portLimit.signum() <= 0 || !canExportOutput()) {
            return BigInteger.ZERO;
        }
        BigInteger extracted = amount.min(portLimit).min(extractableEnergyBig()).min(remainingOutputBudgetBig());
        if (!simulate && extracted.signum() > 0) {
            storedEnergy = storedEnergy.subtract(extracted);
            tickOutputThisTick = tickOutputThisTick.add(extracted);
            lastOutputRate = lastOutputRate.max(tickOutputThisTick);
            m_6596_();
        }
        return extracted;
    }

    /**
     * Mimics a rollover to the next tick without touching lastTransferTick, so a later real tick
     * still rolls by game time.
     */
    public void resetTickTransferForTest() {
        lastInputRate = tickInputThisTick;
        lastOutputRate = tickOutputThisTick;
        tickInputThisTick = BigInteger.ZERO;
        tickOutputThisTick = BigInteger.ZERO;
    }

    /**
     * Truncated to two decimals, e.g. stored 1 of capacity 3 gives 10,000 / 3 = 3,333, then 33.33.
     * With zero capacity it is 100 if any energy is held and 0 otherwise; at or above capacity it
     * is 100.
     */
    public double fillPercentage() {
        BigInteger cap = structure.maxCapacityBig();
        if (cap.signum() <= 0) {
            return storedEnergy.signum() > 0 ? 100.0D : 0.0D;
        }
        if (storedEnergy.compareTo(cap) >= 0) {
            return 100.0D;
        }
        return storedEnergy.multiply(BigInteger.valueOf(10000L)).divide(cap).doubleValue() / 100.0D;
    }

    public boolean isOverCapacity() {
        return storedEnergy.compareTo(structure.maxCapacityBig()) > 0;
    }

    /**
     * Empty or zero capacity gives 0 and full gives 15. Otherwise it is 14 × stored / capacity
     * rounded down plus 1, e.g. 500 of 1,000 gives 7 + 1 = 8, so any partial fill gives at least
     * 1.
     */
    public int comparatorOutput() {
        BigInteger cap = structure.maxCapacityBig();
        if (cap.signum() <= 0 || storedEnergy.signum() <= 0) {
            return 0;
        }
        if (storedEnergy.compareTo(cap) >= 0) {
            return 15;
        }
        int signal = storedEnergy.multiply(BigInteger.valueOf(14L)).divide(cap).intValue() + 1;
        return Mth.m_14045_(signal, 1, 15);
    }

    /**
     * Uses the net of the current rates. A gain divides the free room by it, e.g. room 900 at +100
     * gives 9. A loss divides extractable energy by its size. A net of zero returns -1.
     */
    public long estimatedTicksToFullOrEmpty() {
        BigInteger net = currentInputRateBig().subtract(currentOutputRateBig());
        if (net.signum() > 0) {
            return BigEnergyMath.toSaturatedLong(structure.maxCapacityBig().subtract(storedEnergy).max(BigInteger.ZERO).divide(net));
        }
        if (net.signum() < 0) {
            return BigEnergyMath.toSaturatedLong(extractableEnergyBig().divide(net.negate()));
        }
        return -1L;
    }

    /**
     * Taking the max with the previous tick keeps the shown rate from falling to zero at the start
     * of each tick before transfers arrive.
     */
    public BigInteger currentInputRateBig() {
        return lastInputRate.max(tickInputThisTick);
    }

    public BigInteger currentOutputRateBig() {
        return lastOutputRate.max(tickOutputThisTick);
    }

    public long currentInputRate() {
        return BigEnergyMath.toSaturatedLong(currentInputRateBig());
    }

    public long currentOutputRate() {
        return BigEnergyMath.toSaturatedLong(currentOutputRateBig());
    }

    public MatrixStructure structure() {
        return structure;
    }

    public long storedEnergy() {
        return BigEnergyMath.toSaturatedLong(storedEnergy);
    }

    public BigInteger storedEnergyBig() {
        return storedEnergy != null ? storedEnergy : BigInteger.ZERO;
    }

    public void setStoredEnergy(long energy) {
        setStoredEnergy(BigInteger.valueOf(Math.max(0L, energy)));
    }

    /**
     * Zero or less becomes zero, and larger values are capped at maxCapacityBig, so while capacity
     * is zero any value set here becomes zero.
     */
    public void setStoredEnergy(BigInteger energy) {
        if (energy == null || energy.signum() <= 0) {
            storedEnergy = BigInteger.ZERO;
        } else {
            storedEnergy = energy.min(structure.maxCapacityBig());
        }
        m_6596_();
    }

    /**
     * Client-side energy updates go through the same capping as setStoredEnergy.
     */
    @Override
    public void setClientEnergy(long energy) {
        setStoredEnergy(energy);
    }

    @Override
    public void setClientEnergy(BigInteger energy) {
        setStoredEnergy(energy);
    }

    @Override
    public long getLongEnergyStored() {
        return storedEnergy();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return structure.maxCapacity();
    }

    @Override
    public BigInteger getBigEnergyStored() {
        return storedEnergyBig();
    }

    @Override
    public BigInteger getBigMaxEnergyStored() {
        return structure.maxCapacityBig();
    }

    public void setStoredEnergyForTest(long energy) {
        setStoredEnergyForTest(BigInteger.valueOf(Math.max(0L, energy)));
    }

    /**
     * Unlike setStoredEnergy this only floors at zero and does not cap at capacity, so it can
     * create an over-capacity state. It syncs at once.
     */
    public void setStoredEnergyForTest(BigInteger energy) {
        storedEnergy = energy != null ? energy.max(BigInteger.ZERO) : BigInteger.ZERO;
        m_6596_();
        syncNow();
    }

    public boolean enabled() {
        return enabled;
    }

    /**
     * Each setter here calls m_6596_ and syncNow, so the view snapshot reflects the change without
     * waiting for the 5-tick sync.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        m_6596_();
        syncNow();
    }

    public int operatingMode() {
        return operatingMode;
    }

    public void setOperatingMode(int mode) {
        // Mth.m_14045_ is given MODE_NORMAL and MODE_RESERVE as its bounds.
        operatingMode = Mth.m_14045_(mode, MODE_NORMAL, MODE_RESERVE);
        m_6596_();
        syncNow();
    }

    public int redstoneMode() {
        return redstoneMode;
    }

    public void setRedstoneMode(int mode) {
        redstoneMode = Mth.m_14045_(mode, REDSTONE_IGNORED, REDSTONE_LOW);
        m_6596_();
        syncNow();
    }

    public int chargingPriorityPercent() {
        return chargingPriorityPercent;
    }

    public void setChargingPriorityPercent(int pct) {
        // The bounds 5 and 100 here, and 0 and 95 for the reserve, are the same ones m_142466_
        // applies on load.
        chargingPriorityPercent = Mth.m_14045_(pct, 5, 100);
        m_6596_();
        syncNow();
    }

    public int reservePercent() {
        return reservePercent;
    }

    public void setReservePercent(int pct) {
        reservePercent = Mth.m_14045_(pct, 0, 95);
        m_6596_();
        syncNow();
    }

    /**
     * Each large quantity is written twice, as a saturated long and as a decimal string under a
     * "Big" key, so readers can choose the precision they need.
     */
    public CompoundTag buildSnapshot() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("Valid", structure.valid());
        tag.m_128359_("Message", structure.message());
        tag.m_128405_("Width", structure.width());
        tag.m_128405_("Height", structure.height());
        tag.m_128405_("Length", structure.length());
        tag.m_128405_("CoreTier", structure.coreTier());
        tag.m_128356_("StoredEnergy", BigEnergyMath.toSaturatedLong(storedEnergy));
        tag.m_128359_("StoredEnergyBig", storedEnergy.toString());
        tag.m_128356_("MaxCapacity", BigEnergyMath.toSaturatedLong(structure.maxCapacityBig()));
        tag.m_128359_("MaxCapacityBig", structure.maxCapacityBig().toString());
        tag.m_128356_("MaxTransfer", BigEnergyMath.toSaturatedLong(structure.maxTransferBig()));
        tag.m_128359_("MaxTransferBig", structure.maxTransferBig().toString());
        tag.m_128356_("PortThroughput", structure.portThroughput());
        tag.m_128359_("PortThroughputBig", structure.portThroughputBig().toString());
        tag.m_128356_("InputRate", currentInputRate());
        tag.m_128356_("OutputRate", currentOutputRate());
        tag.m_128359_("InputRateBig", currentInputRateBig().toString());
        tag.m_128359_("OutputRateBig", currentOutputRateBig().toString());
        BigInteger netRate = currentInputRateBig().subtract(currentOutputRateBig());
        tag.m_128359_("NetRateBig", netRate.toString());
        // The net rate can be negative, so it is bounded to the long range on both sides before
        // longValue.
        tag.m_128356_("NetRate", netRate
                .max(BigInteger.valueOf(Long.MIN_VALUE))
                .min(BigInteger.valueOf(Long.MAX_VALUE))
                .longValue());
        tag.m_128356_("EstTicks", estimatedTicksToFullOrEmpty());
        tag.m_128379_("OverCapacity", isOverCapacity());
        tag.m_128379_("Enabled", enabled);
        tag.m_128379_("Operational", isOperational());
        tag.m_128405_("OperatingMode", operatingMode);
        tag.m_128405_("RedstoneMode", redstoneMode);
        tag.m_128405_("ChargingPriorityPct", chargingPriorityPercent);
        tag.m_128405_("ReservePct", reservePercent);
        tag.m_128405_("ActiveCells", structure.activeCells());
        tag.m_128405_("DisconnectedCells", structure.disconnectedCells());
        tag.m_128405_("ActiveCoils", structure.activeCoils());
        tag.m_128405_("DisconnectedCoils", structure.disconnectedCoils());
        tag.m_128405_("DisconnectedTotal", structure.disconnectedComponents());
        tag.m_128405_("Conduits", structure.conduits());
        tag.m_128405_("Ports", structure.ports().size());
        // Only ports whose position passes m_46749_ and holds a MatrixPortEntity are counted, so
        // the three counts can sum to less than "Ports".
        int inputPorts = 0;
        int outputPorts = 0;
        int disabledPorts = 0;
        if (f_58857_ != null) {
            for (BlockPos p : structure.ports()) {
                if (f_58857_.m_46749_(p) && f_58857_.m_7702_(p) instanceof MatrixPortEntity port) {
                    // Port mode 0 is input, 1 is output, anything else counts as disabled.
                    if (port.mode() == 0) inputPorts++;
                    else if (port.mode() == 1) outputPorts++;
                    else disabledPorts++;
                }
            }
        }
        tag.m_128405_("InputPorts", inputPorts);
        tag.m_128405_("OutputPorts", outputPorts);
        tag.m_128405_("DisabledPorts", disabledPorts);
        // Tiers 2 to 6 each get their own keys, e.g. tier 3 writes "CellsT3", "DiscCoilsT3" and
        // "CapT3Big".
        for (int t = 2; t <= 6; t++) {
            tag.m_128405_("CellsT" + t, structure.activeCellsForTier(t));
            tag.m_128405_("DiscCellsT" + t, structure.disconnectedCellsForTier(t));
            tag.m_128405_("CoilsT" + t, structure.activeCoilsForTier(t));
            tag.m_128405_("DiscCoilsT" + t, structure.disconnectedCoilsForTier(t));
            tag.m_128356_("CapT" + t, structure.capacityForTier(t));
            tag.m_128356_("RateT" + t, structure.transferForTier(t));
            tag.m_128359_("CapT" + t + "Big", structure.capacityForTierBig(t).toString());
            tag.m_128359_("RateT" + t + "Big", structure.transferForTierBig(t).toString());
        }
        return tag;
    }

    /**
     * When m_128456_ reports true for the held tag, a fresh snapshot is built and returned, but it
     * is not stored.
     */
    public CompoundTag clientView() {
        return clientView.m_128456_() ? buildSnapshot() : clientView;
    }

    public void applyClientView(CompoundTag tag) {
        clientView = tag.m_6426_();
    }

    /**
     * Rebuilds clientView and then calls m_7260_ with the current state as both arguments and flag
     * 2. It does nothing while f_58857_ is null or its f_46443_ is set.
     */
    public void syncNow() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            clientView = buildSnapshot();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    /**
     * Returns the core tier of a valid terminal whose structure contains the component. Without one, the
     * loaded area within 16 blocks is scanned for the highest core tier, falling back to tier 2.
     */
    public static int findMaxAllowedComponentTier(Level level, BlockPos componentPos) {
        // Registered terminals are checked first; the first valid structure containing the
        // position gives the answer.
        Set<BlockPos> set = ACTIVE_TERMINALS.get(level.m_46472_());
        if (set != null) {
            for (BlockPos terminalPos : set) {
                if (level.m_46749_(terminalPos) && level.m_7702_(terminalPos) instanceof MatrixEntity terminal) {
                    if (terminal.structure.valid() && terminal.structure.contains(componentPos)) {
                        return terminal.structure.coreTier();
                    }
                }
            }
        }
        // The fallback visits a 33 × 33 × 33 cube (35,937 positions) and reads block states only
        // at positions that pass m_46749_. A result of -1, or any tier of 0 or below, falls back
        // to 2.
        int foundCoreTier = -1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -16; dx <= 16; dx++) {
            for (int dy = -16; dy <= 16; dy++) {
                for (int dz = -16; dz <= 16; dz++) {
                    cursor.m_122178_(componentPos.m_123341_() + dx, componentPos.m_123342_() + dy, componentPos.m_123343_() + dz);
                    if (!level.m_46749_(cursor)) continue;
                    BlockState st = level.m_8055_(cursor);
                    if (MatrixStructure.part(st) != MatrixPart.CORE) continue;
                    foundCoreTier = Math.max(foundCoreTier, MatrixBlock.tierOf(st));
                }
            }
        }
        return foundCoreTier > 0 ? foundCoreTier : 2;
    }

    /**
     * Existing terminals try to patch the component tier in place using the snapshot they already hold;
     * terminals that cannot do so and lie near the component are marked for revalidation.
     */
    public static void onComponentUpgraded(Level level, BlockPos pos, MatrixPart part, int oldTier, int newTier) {
        // Every registered, loaded terminal is tried. A terminal that patches in place syncs at
        // once; the others only get structureDirty, so their revalidation happens in a later tick.
        Set<BlockPos> set = ACTIVE_TERMINALS.get(level.m_46472_());
        if (set == null) return;
        for (BlockPos terminalPos : set) {
            if (!level.m_46749_(terminalPos) || !(level.m_7702_(terminalPos) instanceof MatrixEntity terminal)) continue;
            if (terminal.structure.updateComponentTierInPlace(pos, part, newTier)) {
                terminal.m_6596_();
                terminal.syncNow();
            } else if (terminal.isNearOrInside(pos)) {
                terminal.structureDirty = true;
            }
        }
    }

    /**
     * Returns false if removing the cell at the given position would leave a terminal storing more energy
     * than its remaining capacity.
     */
    public static boolean canSafelyRemoveComponent(Level level, BlockPos pos) {
        // With no terminals registered, removal is allowed. One terminal that would be left over
        // capacity vetoes it. Example: capacity 10,000, the cell adds 4,000, stored 7,000, so
        // 6,000 remains and the answer is false.
        Set<BlockPos> set = ACTIVE_TERMINALS.get(level.m_46472_());
        if (set == null) return true;
        for (BlockPos terminalPos : set) {
            if (!level.m_46749_(terminalPos) || !(level.m_7702_(terminalPos) instanceof MatrixEntity terminal)) continue;
            if (!terminal.structure.valid() || !terminal.structure.isConnectedCell(pos)) continue;
            BigInteger remainingCapacity = terminal.structure.maxCapacityBig()
                    .subtract(terminal.structure.cellCapacityContributionBig(pos))
                    .max(BigInteger.ZERO);
            if (terminal.storedEnergy.compareTo(remainingCapacity) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only sets flags; the actual revalidation happens in each terminal's next tick.
     */
    public static void invalidateNear(Level level, BlockPos changedPos) {
        Set<BlockPos> set = ACTIVE_TERMINALS.get(level.m_46472_());
        if (set == null) return;
        for (BlockPos terminalPos : set) {
            if (level.m_46749_(terminalPos) && level.m_7702_(terminalPos) instanceof MatrixEntity terminal) {
                if (terminal.isNearOrInside(changedPos)) {
                    terminal.structureDirty = true;
                }
            }
        }
    }

    public static void invalidateChunk(Level level, ChunkPos chunkPos) {
        Set<BlockPos> set = ACTIVE_TERMINALS.get(level.m_46472_());
        if (set == null) return;
        // The chunk's X and Z block bounds, each pushed out by 2, so structures just past the
        // chunk edge also revalidate.
        int minBlockX = chunkPos.m_45604_() - 2;
        int maxBlockX = chunkPos.m_45608_() + 2;
        int minBlockZ = chunkPos.m_45605_() - 2;
        int maxBlockZ = chunkPos.m_45609_() + 2;
        for (BlockPos terminalPos : set) {
            if (level.m_46749_(terminalPos) && level.m_7702_(terminalPos) instanceof MatrixEntity terminal) {
                if (terminal.overlapsXZ(minBlockX, maxBlockX, minBlockZ, maxBlockZ)) {
                    terminal.structureDirty = true;
                }
            }
        }
    }

    /**
     * For a valid structure the test is its bounding box grown by 2 on every axis, e.g. with min
     * (0,0,0) and max (4,4,4), x = 6 is near and x = 7 is not. Without one, m_123333_ from the
     * terminal must be at most 96.
     */
    private boolean isNearOrInside(BlockPos pos) {
        if (structure.valid()) {
            BlockPos min = structure.min();
            BlockPos max = structure.max();
            return pos.m_123341_() >= min.m_123341_() - 2 && pos.m_123341_() <= max.m_123341_() + 2
                    && pos.m_123342_() >= min.m_123342_() - 2 && pos.m_123342_() <= max.m_123342_() + 2
                    && pos.m_123343_() >= min.m_123343_() - 2 && pos.m_123343_() <= max.m_123343_() + 2;
        }
        return f_58858_.m_123333_(pos) <= 96;
    }

    /**
     * Box overlap on X and Z only, ignoring height. Without a valid structure, the terminal
     * position must lie within 64 blocks beyond the given range.
     */
    private boolean overlapsXZ(int minX, int maxX, int minZ, int maxZ) {
        if (structure.valid()) {
            return structure.max().m_123341_() >= minX && structure.min().m_123341_() <= maxX
                    && structure.max().m_123343_() >= minZ && structure.min().m_123343_() <= maxZ;
        }
        return f_58858_.m_123341_() >= minX - 64 && f_58858_.m_123341_() <= maxX + 64
                && f_58858_.m_123343_() >= minZ - 64 && f_58858_.m_123343_() <= maxZ + 64;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Only stored energy and the settings are saved; the structure is rebuilt by the
        // validation that m_142466_ requests.
        super.m_183515_(tag);
        tag.m_128356_("StoredEnergy", BigEnergyMath.toSaturatedLong(storedEnergy));
        tag.m_128359_("StoredEnergyBig", storedEnergy.toString());
        tag.m_128379_("Enabled", enabled);
        tag.m_128405_("OperatingMode", operatingMode);
        tag.m_128405_("RedstoneMode", redstoneMode);
        tag.m_128405_("ChargingPriorityPct", chargingPriorityPercent);
        tag.m_128405_("ReservePct", reservePercent);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128441_("MatrixView")) {
            // Update tags carry only the view snapshot, not the persisted terminal state.
            clientView = tag.m_128469_("MatrixView");
            return;
        }
        super.m_142466_(tag);
        // Tag type 8 is a string, 99 matches any numeric tag.
        if (tag.m_128425_("StoredEnergyBig", 8)) {
            storedEnergy = BigEnergyMath.parseNonNegative(tag.m_128461_("StoredEnergyBig"), BigInteger.ZERO);
        } else if (tag.m_128425_("StoredEnergy", 99)) {
            storedEnergy = BigInteger.valueOf(Math.max(0L, tag.m_128454_("StoredEnergy")));
        } else {
            storedEnergy = BigInteger.ZERO;
        }
        // A missing "Enabled" key loads as enabled.
        enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        // A missing mode key reads through m_128451_ and then the same bounds, giving MODE_NORMAL
        // and REDSTONE_IGNORED.
        operatingMode = Mth.m_14045_(tag.m_128451_("OperatingMode"), MODE_NORMAL, MODE_RESERVE);
        redstoneMode = Mth.m_14045_(tag.m_128451_("RedstoneMode"), REDSTONE_IGNORED, REDSTONE_LOW);
        chargingPriorityPercent = tag.m_128441_("ChargingPriorityPct") ? Mth.m_14045_(tag.m_128451_("ChargingPriorityPct"), 5, 100) : 80;
        reservePercent = tag.m_128441_("ReservePct") ? Mth.m_14045_(tag.m_128451_("ReservePct"), 0, 95) : 20;
        // Loading requests a full revalidation on the next tick, since no structure data is saved.
        structureDirty = true;
    }

    @Override
    public CompoundTag m_5995_() {
        // The snapshot rides under "MatrixView", which is the key m_142466_ and handleUpdateTag
        // look for.
        CompoundTag tag = super.m_5995_();
        tag.m_128365_("MatrixView", buildSnapshot());
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // super runs first, and the view then replaces clientView when present.
        super.handleUpdateTag(tag);
        if (tag.m_128441_("MatrixView")) {
            clientView = tag.m_128469_("MatrixView");
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Built from this entity through m_195640_, so its content comes from the same path that
        // adds "MatrixView".
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.energy_terminal");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        // The menu gets this entity directly, so it reads the same structure and snapshot fields.
        return new MatrixMenu(containerId, playerInventory, this);
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The energy capability is offered for every side, including null; it stays empty until
        // onLoad installs the handler.
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCap.cast();
        }
        return super.getCapability(cap, side);
    }
}
