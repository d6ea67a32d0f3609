/*
 * Block entity for one fluid cable segment. It keeps a connection mode per side, mirrors those
 * modes into the block state, and records in a bitmask which sides touch a non-cable fluid
 * handler. It also holds a single-fluid recovery buffer and meters how much fluid passes per game
 * tick against its tier's capacity. Mode changes come through setConnection or updateConnections,
 * both of which notify FluidCableNetwork for the server level. Load, unload and removal register
 * or unregister the entity with that network.
 */
package net.soltatra.chaosmod.fluidtransport;

import java.util.EnumMap;
import java.util.EnumSet;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

public final class FluidCableEntity extends BlockEntity {
    /**
     * Seeded from the block state in the constructor; any side without an entry reads as NONE
     * through getConnection.
     */
    private final EnumMap<Direction, ConnectionType> connections = new EnumMap<>(Direction.class);
    /**
     * Sides the player set to NONE. updateConnections keeps them NONE, and a neighbouring cable
     * also drops its link toward such a side.
     */
    private final EnumSet<Direction> forcedDisconnects = EnumSet.noneOf(Direction.class);
    /**
     * Never null; FluidStack.EMPTY stands for no stored fluid, and only one fluid type is held at
     * a time.
     */
    private FluidStack recovery = FluidStack.EMPTY;
    /**
     * Bit (1 << ordinal) is set when the side touches a non-cable fluid handler; for example,
     * ordinal 2 sets bit value 4.
     */
    private int endpointMask;
    /**
     * Game time that usedThisTick belongs to; Long.MIN_VALUE makes the first remaining call reset
     * the counter.
     */
    private long budgetTick = Long.MIN_VALUE;
    private int usedThisTick;

    public FluidCableEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) FluidCableContent.CABLE_ENTITY.get(), pos, state);
        for (Direction direction : Direction.values()) {
            connections.put(direction, state.m_61143_(FluidCableBlock.property(direction)));
        }
    }

    public FluidCableTier tier() {
        // Casts the current block, so the entity assumes it sits on a FluidCableBlock.
        return ((FluidCableBlock) m_58900_().m_60734_()).tier();
    }

    public ConnectionType getConnection(Direction direction) {
        return connections.getOrDefault(direction, ConnectionType.NONE);
    }

    public boolean isForcedDisconnected(Direction direction) {
        return forcedDisconnects.contains(direction);
    }

    public FluidStack recoveryFluid() {
        // Returns a copy so callers cannot change the stored buffer.
        return recovery.copy();
    }

    int recoveryAmount() {
        return recovery.getAmount();
    }

    /** Advances the given side to its next connection mode. */
    public void cycleConnection(Direction direction) {
        setConnection(direction, getConnection(direction).getNext());
    }

    /** Sets a side's mode; setting NONE marks the side as forcibly disconnected. */
    public void setConnection(Direction direction, ConnectionType type) {
        connections.put(direction, type);
        // NONE doubles as a sticky opt-out, while any other mode clears it so automatic
        // reconnection can resume.
        if (type == ConnectionType.NONE) {
            forcedDisconnects.add(direction);
        } else {
            forcedDisconnects.remove(direction);
        }
        m_6596_();
        // Only on a server level: the block state is rewritten, the network is told, and an
        // adjacent cable re-runs updateConnections so it picks up this side's forced flag.
        if (f_58857_ instanceof ServerLevel serverLevel) {
            applyState();
            FluidCableNetwork.get(serverLevel).changed(this);
            BlockPos opposite = f_58858_.m_121945_(direction);
            if (serverLevel.m_46805_(opposite)
                    && serverLevel.m_7702_(opposite) instanceof FluidCableEntity neighbor) {
                neighbor.updateConnections();
            }
        }
    }

    public void updateConnections() {
        if (!(f_58857_ instanceof ServerLevel serverLevel) || m_58901_()) {
            return;
        }
        boolean changed = false;
        // Rebuilt from scratch on every call and compared with endpointMask at the end.
        int endpoints = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = f_58858_.m_121945_(direction);
            // Sides in unloaded chunks keep their previous endpoint state.
            if (!serverLevel.m_46805_(neighborPos)) {
                if ((endpointMask & (1 << direction.ordinal())) != 0) {
                    endpoints |= 1 << direction.ordinal();
                }
                continue;
            }
            BlockEntity neighbor = serverLevel.m_7702_(neighborPos);
            // A position with no entity but whose state passes this check is skipped: its mode
            // stays as it was and its endpoint bit is dropped.
            if (neighbor == null && serverLevel.m_8055_(neighborPos).m_155947_()) {
                continue;
            }
            // handler returns null for cables, so a cable neighbour never counts as an endpoint.
            IFluidHandler handler = handler(neighbor, direction.m_122424_());
            if (handler != null) {
                endpoints |= 1 << direction.ordinal();
            }
            ConnectionType old = getConnection(direction);
            ConnectionType updated = old;
            // Precedence: a forced flag on this side, then a forced flag on the neighbour cable's
            // facing side, then NONE is upgraded to INPUT_OUTPUT for cables or OUTPUT for
            // handlers. Any other existing mode is kept, even when the neighbour is gone.
            if (forcedDisconnects.contains(direction)) {
                updated = ConnectionType.NONE;
            } else if (neighbor instanceof FluidCableEntity cable) {
                if (cable.isForcedDisconnected(direction.m_122424_())) {
                    updated = ConnectionType.NONE;
                } else if (old == ConnectionType.NONE) {
                    updated = ConnectionType.INPUT_OUTPUT;
                }
            } else if (handler != null && old == ConnectionType.NONE) {
                updated = ConnectionType.OUTPUT;
            }
            if (old != updated) {
                connections.put(direction, updated);
                changed = true;
            }
        }
        // Example: a handler only on ordinal 1 gives endpoints 2; a previous mask of 0 then counts
        // as a change.
        if (endpoints != endpointMask) {
            endpointMask = endpoints;
            changed = true;
        }
        // A change sends a full network update; otherwise the network only refreshes this cable's
        // source status.
        if (changed) {
            applyState();
            m_6596_();
            FluidCableNetwork.get(serverLevel).changed(this);
        } else {
            FluidCableNetwork.get(serverLevel).refreshSource(this);
        }
    }

    private void applyState() {
        if (f_58857_ == null || m_58901_()) {
            return;
        }
        BlockState state = m_58900_();
        BlockState updated = state;
        for (Direction direction : Direction.values()) {
            updated = updated.m_61124_(FluidCableBlock.property(direction), getConnection(direction));
        }
        // Writes the block only when some property differs, avoiding needless block updates.
        if (updated != state) {
            f_58857_.m_7731_(f_58858_, updated, 3);
        }
    }

    @Nullable
    public static IFluidHandler handler(@Nullable BlockEntity entity, Direction side) {
        // Cables and removed entities are excluded, so only foreign blocks can become endpoints.
        if (entity == null || entity.m_58901_() || entity instanceof FluidCableEntity) {
            return null;
        }
        return entity.getCapability(ForgeCapabilities.FLUID_HANDLER, side).resolve().orElse(null);
    }

    /**
     * A cable is a source if its recovery buffer holds fluid or any endpoint side's mode can
     * receive.
     */
    boolean hasSource() {
        if (!recovery.isEmpty()) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            if ((endpointMask & (1 << direction.ordinal())) != 0 && getConnection(direction).canReceive()) {
                return true;
            }
        }
        return false;
    }

    int remaining(long gameTime) {
        // The budget resets lazily on the first query of a new tick. Example: capacity 100 with 30
        // used gives 70 this tick and 100 next tick.
        if (gameTime != budgetTick) {
            budgetTick = gameTime;
            usedThisTick = 0;
        }
        return Math.max(0, tier().capacityMbPerTick - usedThisTick);
    }

    void consume(long gameTime, int amount) {
        remaining(gameTime);
        // The amount is clamped to the range from 0 to the remaining budget, so usedThisTick never
        // passes capacity and a negative amount adds nothing.
        usedThisTick += Math.min(remaining(gameTime), Math.max(0, amount));
    }

    public void recover(FluidStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        if (recovery.isEmpty()) {
            recovery = stack.copy();
        } else if (recovery.isFluidEqual(stack)) {
            // Growth is capped at Integer.MAX_VALUE. Example: with MAX-10 stored, a 50 mB stack
            // adds only 10 and the rest is discarded.
            recovery.grow(Math.min(Integer.MAX_VALUE - recovery.getAmount(), stack.getAmount()));
        } else {
            // A stack of a different fluid is an error rather than being dropped silently.
            throw new IllegalStateException("A fluid cable cannot mix recovery fluids");
        }
        m_6596_();
        if (f_58857_ instanceof ServerLevel serverLevel) {
            FluidCableNetwork.get(serverLevel).refreshSource(this);
        }
    }

    /**
     * Single-tank view of the recovery buffer. Simulated fills report the accepted amount without
     * storing it, and executed fills go through recover so the network is refreshed.
     */
    private final IFluidHandler recoveryHandler = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return recovery.copy(); }
        @Override public int getTankCapacity(int tank) { return Integer.MAX_VALUE; }
        @Override public boolean isFluidValid(int tank, FluidStack stack) {
            return recovery.isEmpty() || recovery.isFluidEqual(stack);
        }
        @Override public int fill(FluidStack stack, FluidAction action) {
            if (!isFluidValid(0, stack)) return 0;
            // Example: 100 offered with MAX-40 already stored gives 40, which is also the return
            // value of a simulated fill.
            int amount = Math.min(Integer.MAX_VALUE - recovery.getAmount(), stack.getAmount());
            if (action.execute() && amount > 0) {
                FluidStack inserted = stack.copy();
                inserted.setAmount(amount);
                recover(inserted);
            }
            return amount;
        }
        @Override public FluidStack drain(FluidStack stack, FluidAction action) {
            // Draining a specific fluid works only when it matches the stored one.
            return recovery.isFluidEqual(stack) ? drain(stack.getAmount(), action) : FluidStack.EMPTY;
        }
        @Override public FluidStack drain(int max, FluidAction action) {
            if (max <= 0 || recovery.isEmpty()) return FluidStack.EMPTY;
            FluidStack out = recovery.copy();
            out.setAmount(Math.min(max, recovery.getAmount()));
            if (action.execute()) {
                recovery.shrink(out.getAmount());
                // Resets to the shared EMPTY constant so later isEmpty and merge checks start from
                // a clean buffer.
                if (recovery.isEmpty()) recovery = FluidStack.EMPTY;
                m_6596_();
            }
            return out;
        }
    };

    IFluidHandler recoveryHandler() {
        return recoveryHandler;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registering before updateConnections ensures the network knows this entity when changed
        // or refreshSource is called.
        if (f_58857_ instanceof ServerLevel serverLevel) {
            FluidCableNetwork.get(serverLevel).register(this);
            updateConnections();
        }
    }

    @Override
    public void m_7651_() {
        if (f_58857_ instanceof ServerLevel serverLevel) {
            FluidCableNetwork.get(serverLevel).unregister(this);
        }
        super.m_7651_();
    }

    @Override
    public void onChunkUnloaded() {
        if (f_58857_ instanceof ServerLevel serverLevel) {
            FluidCableNetwork.get(serverLevel).unregister(this);
        }
        super.onChunkUnloaded();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        for (Direction direction : Direction.values()) {
            // Each side stores its mode name and forced flag; recovery is written only when
            // non-empty.
            tag.m_128359_("Conn_" + direction.m_122433_(), getConnection(direction).name());
            tag.m_128379_("Forced_" + direction.m_122433_(), forcedDisconnects.contains(direction));
        }
        if (!recovery.isEmpty()) {
            tag.m_128365_("Recovery", recovery.writeToNBT(new CompoundTag()));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Forced flags are rebuilt entirely from the tag. A missing mode key keeps the value from
        // the block state, and an unknown mode name falls back to NONE.
        forcedDisconnects.clear();
        for (Direction direction : Direction.values()) {
            if (tag.m_128441_("Conn_" + direction.m_122433_())) {
                try {
                    connections.put(direction, ConnectionType.valueOf(tag.m_128461_("Conn_" + direction.m_122433_())));
                } catch (IllegalArgumentException ignored) {
                    connections.put(direction, ConnectionType.NONE);
                }
            }
            if (tag.m_128471_("Forced_" + direction.m_122433_())) {
                forcedDisconnects.add(direction);
            }
        }
        recovery = FluidStack.loadFluidStackFromNBT(tag.m_128469_("Recovery"));
        // The network is told only when a server level is already attached.
        if (f_58857_ instanceof ServerLevel serverLevel) {
            FluidCableNetwork.get(serverLevel).changed(this);
        }
    }
}
