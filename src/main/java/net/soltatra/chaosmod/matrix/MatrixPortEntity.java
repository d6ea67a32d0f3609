/*
 * A block entity that is one port of a matrix, linked by position to an owning MatrixEntity. Its
 * mode decides whether outside blocks may push energy in, pull energy out, or not see the energy
 * capability. On the server, each tick clears per-tick counters when game time advances. In output
 * mode it then pushes energy into adjacent non-matrix blocks. Every transfer goes through the
 * owner, and it is capped both by the structure's port throughput minus what this port already
 * moved this tick and by the owner's remaining global budget. An inner handler exposes the same
 * operations as int, long and BigInteger calls.
 */
package net.soltatra.chaosmod.matrix;

import java.math.BigInteger;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MatrixPortEntity extends BlockEntity {
    /**
     * The three values match the floorMod(…, 3) used in setMode, load and cycleMode, so any
     * integer maps onto one of them.
     */
    public static final int MODE_INPUT = 0;
    public static final int MODE_OUTPUT = 1;
    public static final int MODE_DISABLED = 2;

    private static final Direction[] DIRS = Direction.values();

    private @Nullable BlockPos ownerPos;
    private int mode = MODE_INPUT;
    /**
     * Starts at Long.MIN_VALUE so the first rollPortTick call always counts as a new tick.
     */
    private long lastPortTick = Long.MIN_VALUE;
    /**
     * Amounts actually moved (not simulated) during the tick in lastPortTick. Input and output are
     * counted separately against the same per-port throughput.
     */
    private BigInteger portInputThisTick = BigInteger.ZERO;
    private BigInteger portOutputThisTick = BigInteger.ZERO;

    /**
     * Adapter that forwards to the port's own methods. The int calls cap results at
     * Integer.MAX_VALUE. The stored and capacity queries report the owner's totals, or 0 when
     * there is no valid owner.
     */
    private final IChaosEnergyStorage portEnergyHandler = new IChaosEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // An int request widens to long. The result is then capped at Integer.MAX_VALUE before
            // casting, so a large accepted amount cannot wrap negative.
            return (int) Math.min(Integer.MAX_VALUE, receiveEnergyLong(maxReceive, simulate));
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return (int) Math.min(Integer.MAX_VALUE, extractEnergyLong(maxExtract, simulate));
        }

        @Override
        public int getEnergyStored() {
            MatrixEntity owner = owner();
            return owner != null ? (int) Math.min(Integer.MAX_VALUE, owner.storedEnergy()) : 0;
        }

        @Override
        public int getMaxEnergyStored() {
            MatrixEntity owner = owner();
            return owner != null ? (int) Math.min(Integer.MAX_VALUE, owner.structure().maxCapacity()) : 0;
        }

        // Matches the mode checks in extractEnergyBig and receiveEnergyBig, so a neighbour's
        // canExtract/canReceive agrees with what a transfer would actually do.
        @Override
        public boolean canExtract() {
            return mode == MODE_OUTPUT && owner() != null;
        }

        @Override
        public boolean canReceive() {
            return mode == MODE_INPUT && owner() != null;
        }

        @Override
        public long receiveEnergyLong(long maxReceive, boolean simulate) {
            return MatrixPortEntity.this.receiveEnergyLong(maxReceive, simulate);
        }

        @Override
        public long extractEnergyLong(long maxExtract, boolean simulate) {
            return MatrixPortEntity.this.extractEnergyLong(maxExtract, simulate);
        }

        @Override
        public long getLongEnergyStored() {
            MatrixEntity owner = owner();
            return owner != null ? owner.storedEnergy() : 0L;
        }

        @Override
        public long getLongMaxEnergyStored() {
            MatrixEntity owner = owner();
            return owner != null ? owner.structure().maxCapacity() : 0L;
        }

        @Override
        public BigInteger receiveEnergyBig(BigInteger amount, boolean simulate) {
            return MatrixPortEntity.this.receiveEnergyBig(amount, simulate);
        }

        @Override
        public BigInteger extractEnergyBig(BigInteger amount, boolean simulate) {
            return MatrixPortEntity.this.extractEnergyBig(amount, simulate);
        }

        @Override
        public BigInteger getBigEnergyStored() {
            MatrixEntity owner = owner();
            return owner != null ? owner.storedEnergyBig() : BigInteger.ZERO;
        }

        @Override
        public BigInteger getBigMaxEnergyStored() {
            MatrixEntity owner = owner();
            return owner != null ? owner.structure().maxCapacityBig() : BigInteger.ZERO;
        }
    };

    /**
     * Stays empty until onLoad, so energy queries made before loading get nothing.
     */
    private LazyOptional<IEnergyStorage> energyCap = LazyOptional.empty();

    public MatrixPortEntity(BlockPos pos, BlockState state) {
        super(MatrixContent.PORT_ENTITY.get(), pos, state);
        // Starts from the block state's MODE when the state has that property, so the entity
        // matches the placed block before any saved data is read.
        if (state.m_61138_(MatrixBlock.MODE)) {
            mode = state.m_61143_(MatrixBlock.MODE);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        energyCap = LazyOptional.of(() -> portEnergyHandler);
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // Invalidating tells any holder of the LazyOptional to drop the handler.
        energyCap.invalidate();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, MatrixPortEntity be) {
        // Client-side levels return early, so counters and transfers only change on the server.
        if (level.f_46443_) return;

        // Clears the counters before any early return, so input counted in an earlier tick never
        // carries into this one.
        be.rollPortTick(level.m_46467_());

        if (be.mode != MODE_OUTPUT) return;

        MatrixEntity owner = be.owner();
        // A port with no valid owner, or whose owner refuses export, pushes nothing.
        if (owner == null || !owner.canExportOutput()) return;

        for (Direction dir : DIRS) {
            // Recomputed for each direction because earlier pushes in this loop have already used
            // up part of the allowance.
            BigInteger allowance = be.remainingPortAllowanceBig(owner, true);
            if (allowance.signum() <= 0) {
                break;
            }
            BlockPos adjPos = pos.m_121945_(dir);
            // Skips blocks inside the structure, unloaded positions, and other ports or matrix
            // entities, so energy is not pushed back into the matrix.
            if (owner.structure().contains(adjPos)) continue;
            if (!level.m_46749_(adjPos)) continue;

            BlockEntity adjBe = level.m_7702_(adjPos);
            if (adjBe == null || adjBe instanceof MatrixPortEntity || adjBe instanceof MatrixEntity) continue;

            adjBe.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).ifPresent(handler -> {
                if (!handler.canReceive()) return;
                BigInteger rem = be.remainingPortAllowanceBig(owner, true);
                if (rem.signum() <= 0) return;
                // A simulated extract first finds how much could leave. Energy is only really
                // taken after the neighbour reports what it accepted.
                BigInteger offered = be.extractEnergyBig(rem, true);
                if (offered.signum() <= 0) return;
                BigInteger accepted;
                // Chaos handlers take the full BigInteger offer. Plain handlers get the offer
                // capped at Integer.MAX_VALUE, because their receive call takes an int.
                if (handler instanceof IChaosEnergyStorage chaos) {
                    accepted = chaos.receiveEnergyBig(offered, false);
                } else {
                    accepted = BigInteger.valueOf(handler.receiveEnergy(offered.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue(), false));
                }
                if (accepted != null && accepted.signum() > 0) {
                    // Extracts no more than was offered, even if a handler reports accepting more.
                    be.extractEnergyBig(accepted.min(offered), false);
                }
            });
        }
    }

    /** Clears the per-tick input and output counters once the game time moves on. */
    private void rollPortTick(long gameTime) {
        // Both counters reset only when the game time differs, so repeated calls within one tick
        // keep what has already been counted.
        if (lastPortTick != gameTime) {
            portInputThisTick = portOutputThisTick = BigInteger.ZERO;
            lastPortTick = gameTime;
        }
    }

    /** Clears the per-tick counters; meant for tests. */
    public void resetPortTickForTest() {
        portInputThisTick = portOutputThisTick = BigInteger.ZERO;
    }

    /** The external I/O ceiling of the owner's structure, or 0 without an owner. */
    public long portThroughputLimit() {
        MatrixEntity owner = owner();
        return owner != null ? owner.structure().portThroughput() : 0L;
    }

    /**
     * Public callers may ask at any point in a tick, so the counters are rolled here too, on the
     * server, before reading them.
     */
    public BigInteger remainingPortAllowanceBig(@Nullable MatrixEntity owner, boolean output) {
        if (owner == null) return BigInteger.ZERO;
        if (f_58857_ != null && !f_58857_.f_46443_) rollPortTick(f_58857_.m_46467_());
        BigInteger used = output ? portOutputThisTick : portInputThisTick;
        BigInteger global = output ? owner.remainingOutputBudgetBig() : owner.remainingInputBudgetBig();
        // Per-port headroom is floored at zero and capped by the owner's global budget. For
        // example, with throughput 1000, 300 used and a global budget of 500, the result is
        // min(700, 500) = 500. With 1200 used it is 0.
        return owner.structure().portThroughputBig().subtract(used).max(BigInteger.ZERO).min(global);
    }

    /** Remaining allowance in the direction of the current mode. */
    public long remainingPortAllowance(@Nullable MatrixEntity owner) {
        // Input mode and disabled mode both ask for the input allowance, because only MODE_OUTPUT
        // selects the output counter.
        return BigEnergyMath.toSaturatedLong(remainingPortAllowanceBig(owner, mode == MODE_OUTPUT));
    }

    /** Receive energy into the matrix network (only in MODE_INPUT). Returns accepted amount. */
    public long receiveEnergyLong(long amount, boolean simulate) {
        // Negative requests become 0, and 0 returns 0 straight away. The BigInteger result is
        // saturated back into a long.
        return BigEnergyMath.toSaturatedLong(receiveEnergyBig(BigInteger.valueOf(Math.max(0L, amount)), simulate));
    }

    public BigInteger receiveEnergyBig(BigInteger amount, boolean simulate) {
        if (mode != MODE_INPUT || amount == null || amount.signum() <= 0) return BigInteger.ZERO;
        MatrixEntity owner = owner();
        if (owner == null) return BigInteger.ZERO;
        // The owner does the transfer, limited by this port's remaining input allowance. Only a
        // real (not simulated) positive result is added to the counter.
        BigInteger accepted = owner.receiveEnergyBig(amount, remainingPortAllowanceBig(owner, false), simulate);
        if (!simulate && accepted.signum() > 0) portInputThisTick = portInputThisTick.add(accepted);
        return accepted;
    }

    /** Extract energy from the matrix network (only in MODE_OUTPUT). Returns extracted amount. */
    public long extractEnergyLong(long amount, boolean simulate) {
        return BigEnergyMath.toSaturatedLong(extractEnergyBig(BigInteger.valueOf(Math.max(0L, amount)), simulate));
    }

    public BigInteger extractEnergyBig(BigInteger amount, boolean simulate) {
        if (mode != MODE_OUTPUT || amount == null || amount.signum() <= 0) return BigInteger.ZERO;
        MatrixEntity owner = owner();
        if (owner == null) return BigInteger.ZERO;
        // Mirror of the receive path: the owner extracts up to the output allowance, and only real
        // extractions count against this tick.
        BigInteger extracted = owner.extractEnergyBig(amount, remainingPortAllowanceBig(owner, true), simulate);
        if (!simulate && extracted.signum() > 0) portOutputThisTick = portOutputThisTick.add(extracted);
        return extracted;
    }

    /**
     * Binding replaces any earlier owner position and marks the entity as changed so it is saved.
     */
    public void bind(BlockPos terminalPos) {
        ownerPos = terminalPos.m_7949_();
        m_6596_();
    }

    public void unbind(BlockPos terminalPos) {
        // Clears only when the caller is the current owner, so a port already rebound elsewhere is
        // not unlinked by its old terminal.
        if (ownerPos != null && ownerPos.equals(terminalPos)) {
            ownerPos = null;
            m_6596_();
        }
    }

    public @Nullable MatrixEntity owner() {
        // Returns null when there is no level, no bound position, the position is not loaded, or
        // the block entity there is not a MatrixEntity with a valid structure.
        if (f_58857_ == null || ownerPos == null || !f_58857_.m_46749_(ownerPos)) return null;
        if (f_58857_.m_7702_(ownerPos) instanceof MatrixEntity terminal && terminal.structure().valid()) {
            return terminal;
        }
        return null;
    }

    public int mode() {
        return mode;
    }

    public void setMode(int newMode) {
        // floorMod keeps negative input in range. For example, setMode(-1) gives 2 (disabled) and
        // setMode(4) gives 1 (output).
        int clamped = Math.floorMod(newMode, 3);
        mode = clamped;
        // Writes the block state only when its MODE differs, so the block and the entity agree
        // without a redundant state update.
        if (f_58857_ != null && m_58900_().m_61138_(MatrixBlock.MODE)
                && m_58900_().m_61143_(MatrixBlock.MODE) != clamped) {
            f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(MatrixBlock.MODE, clamped), 3);
        }
        m_6596_();
        MatrixEntity owner = owner();
        if (owner != null) {
            // Asks a valid owner to sync right away so the mode change shows up without waiting.
            owner.syncNow();
        }
    }

    /** Step to the next mode, wrapping. Returns the new mode. */
    public int cycleMode() {
        setMode((mode + 1) % 3);
        return mode;
    }

    public String modeLabel() {
        return switch (mode) {
            case MODE_INPUT -> "Energy Input";
            case MODE_OUTPUT -> "Energy Output";
            default -> "Disabled";
        };
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Mode", mode);
        if (ownerPos != null) tag.m_128365_("Owner", NbtUtils.m_129224_(ownerPos));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Saved modes wrap through floorMod, so an out-of-range stored value still loads as one of
        // the three modes.
        mode = Math.floorMod(tag.m_128451_("Mode"), 3);
        ownerPos = tag.m_128441_("Owner") ? NbtUtils.m_129239_(tag.m_128469_("Owner")) : null;
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap,
                                                      @Nullable Direction side) {
        // A disabled port hides the energy capability completely, so neighbours cannot see or
        // query it from any side.
        if (cap == ForgeCapabilities.ENERGY && mode != MODE_DISABLED) {
            return energyCap.cast();
        }
        return super.getCapability(cap, side);
    }
}
