/*
 * Runs the core block entity of a multiblock that, once its structure validates, turns stellar and
 * darklight fluid plus stored energy into antimatter items over a fixed amount of work. Each
 * server tick finds a terminal on the shell and rebuilds and validates an InversionStructure over
 * several ticks, rotating through the horizontal fronts if the first fails. It then audits the
 * structure and checks the enable flag, external control, fluids, output space and energy before
 * it advances progress. A static per-level registry of loaded cores, kept by onLoad and
 * setRemoved, lets Forge block and chunk events mark nearby cores dirty and lets terminals and
 * ports find their core. State reaches clients as a snapshot tag sent with block updates, which
 * the client stores as view.
 */
package net.soltatra.chaosmod.inversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemStackHandler;

/**
 * Subscribing on the Forge event bus is what delivers block place and break, level unload and
 * chunk events to the static handlers below.
 */
@Mod.EventBusSubscriber(modid = "chaosmod")
public final class InversionMachineEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    /**
     * Total progress units in one job. Each mode spreads this over its own tick count, so the mode
     * changes how long a job takes but not how much work it holds.
     */
    public static final long WORK = 1_000_000_000_000L;
    /**
     * Server-side cores grouped by level. The map and the inner sets both hold weak keys, so an
     * unloaded level or a discarded entity can drop out even if setRemoved or the unload handler
     * never ran.
     */
    private static final Map<Level, Set<InversionMachineEntity>> LOADED = new WeakHashMap<>();
    private static final Direction[] FRONTS = {
            Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST
    };
    public final ItemStackHandler items = new ItemStackHandler(9) {
        @Override
        public boolean isItemValid(int slot, ItemStack ignored) {
            // Output only; complete() fills the slots directly.
            return false;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity for saving on every slot change, including the writes that
            // complete() makes.
            setChanged();
        }
    };
    /**
     * Capacity and input rate come from config and extraction is zero. Energy leaves only through
     * consumeInternal in tick. Outside producers reach this buffer only through the InputEnergy
     * wrapper.
     */
    public final BigEnergyStorage energy = new BigEnergyStorage(
            this, InversionConfig.ENERGY_CAPACITY.get(), InversionConfig.ENERGY_INPUT.get(), 0L
    ).withReceiveBudget();
    /**
     * Capacity is at least one recipe's stellar cost, so a full batch fits even when the
     * configured tank size is smaller. The predicate accepts only fluids that stellarFluid allows.
     */
    public final FluidTank stellarTank = new FluidTank(Math.max(
            InversionConfig.TANK_CAPACITY.get(), InversionConfig.STELLAR_COST.get()
    ), StellarMachineEntity::stellarFluid) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    /**
     * Same sizing rule as the stellar tank, using the darklight cost and the darklightFluid check.
     */
    public final FluidTank darklightTank = new FluidTank(Math.max(
            InversionConfig.TANK_CAPACITY.get(), InversionConfig.DARKLIGHT_COST.get()
    ), StellarMachineEntity::darklightFluid) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    /**
     * Current multiblock scan, rebuilt from worldPosition, terminal and front whenever dirty is
     * set. Each tick it is validated in bounded steps.
     */
    public InversionStructure structure;
    /**
     * Client copy of the last snapshot received. On the client the energy getters read this
     * instead of the unsynced server buffer.
     */
    public CompoundTag view = new CompoundTag();
    public boolean enabled;
    /**
     * Forces a terminal check and a structure rebuild on the next tick. It is set on load, by
     * nearby block changes, by chunk loads, by a failed audit and by the start action.
     */
    public boolean dirty = true;
    /**
     * Index 0..2 into the per-mode arrays (config TICKS and ENERGY_PER_TICK, plus jobTicks,
     * jobEnergy and carry). load clamps it into this range and actions 2..4 map onto it.
     */
    public int mode = 1;
    /**
     * Bound terminal block on a shell face. It stays null until findTerminal or an owner lookup
     * binds one.
     */
    public BlockPos terminal;
    /**
     * Horizontal orientation used to build the structure. tick turns it clockwise while it
     * searches for an orientation that validates.
     */
    public Direction front = Direction.SOUTH;
    private boolean active;
    /**
     * True while a job runs. During a job the recipe amounts and per-mode timings are read from
     * the frozen job fields, not from config.
     */
    private boolean job;
    /**
     * Once true, tick skips the orientation search and front stays fixed. It is saved, so a
     * reloaded core does not rotate again.
     */
    private boolean orientationBound;
    /**
     * Counts the clockwise turns tried after a failed scan. The cap of three means each of the
     * four horizontal fronts is tried once.
     */
    private int orientationAttempt;
    /**
     * Of the orientations tried, the failed scan that recorded the most states. It is kept so the
     * reported error comes from the closest match.
     */
    private InversionStructure bestFailure;
    /**
     * Game time before which findTerminal will not repeat its full face scan. Long.MIN_VALUE means
     * the next call may scan at once.
     */
    private long nextTerminalSearch = Long.MIN_VALUE;
    private long progress;
    private long usage;
    /**
     * Number of finished jobs. It wraps to zero instead of overflowing.
     */
    private long completed;
    /**
     * Time of the last publish. Starting at -100 lets the first unforced publish pass the 10 tick
     * throttle.
     */
    private long lastSync = -100L;
    private int jobStellar;
    private int jobDarklight;
    private int jobYield;
    /**
     * These three arrays are indexed by mode. Tick counts and energy costs are copied from config
     * when a job starts, so config edits during a job do not change it. carry keeps each mode's
     * division remainder apart.
     */
    private final int[] jobTicks = new int[3];
    private final long[] jobEnergy = new long[3];
    private final long[] carry = new long[3];
    /**
     * Status key sent to clients. Every exit path of tick sets it.
     */
    private String state = "stopped";
    /**
     * Last published snapshot. publish compares against it to skip block updates when nothing
     * changed.
     */
    private CompoundTag previous = new CompoundTag();
    /**
     * Handle to the InputEnergy wrapper. reviveCaps replaces it after invalidateCaps.
     */
    private LazyOptional<BigEnergyStorage> energyCap;

    public InversionMachineEntity(BlockPos pos, BlockState blockState) {
        super(InversionContent.MACHINE_ENTITY.get(), pos, blockState);
        createCaps();
    }

    private void createCaps() {
        energyCap = LazyOptional.of(() -> new InputEnergy());
    }

    public boolean hasJob() {
        return job;
    }

    public boolean active() {
        return active;
    }

    public long progress() {
        return progress;
    }

    public int duration() {
        // During a job this is the frozen tick count for the current mode. Otherwise it is live
        // config, so the display previews what a new job would take.
        return job ? jobTicks[mode] : InversionConfig.TICKS[mode].get();
    }

    public long requiredEnergy() {
        return job ? jobEnergy[mode] : InversionConfig.ENERGY_PER_TICK[mode].get();
    }

    @Override
    public long getLongEnergyStored() {
        // The server buffer is not synced, so on the client the value comes from the last
        // snapshot.
        return level != null && level.isClientSide ? view.getLong("Energy") : energy.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return level != null && level.isClientSide ? view.getLong("MaxEnergy") : energy.getLongMaxEnergyStored();
    }

    @Override
    public void setClientEnergy(long amount) {
        // A negative amount is stored as zero in the view.
        view.putLong("Energy", Math.max(0L, amount));
        energy.setEnergy(amount);
    }

    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> capability, @Nullable Direction side) {
        // Only the energy capability is offered here. Items and tanks are public fields but this
        // class does not expose them as capabilities.
        return capability == ForgeCapabilities.ENERGY ? energyCap.cast() : super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating tells every holder of the LazyOptional that the wrapper is gone.
        energyCap.invalidate();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // An invalidated LazyOptional cannot be reused, so a new one is made.
        createCaps();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Any cached structure is discarded, and the first tick after loading rescans.
        dirty = true;
        if (level != null && !level.isClientSide) {
            // Only server-side cores are registered, so every static lookup over LOADED sees
            // server entities only.
            LOADED.computeIfAbsent(level, ignored -> Collections.newSetFromMap(new WeakHashMap<>())).add(this);
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && LOADED.containsKey(level)) {
            LOADED.get(level).remove(this);
        }
        super.setRemoved();
    }

    /**
     * Rotates a blueprint offset (x, z) about the vertical axis for the given front and lowers y
     * by 6, giving an offset from the core. SOUTH leaves x and z unchanged. Example: local
     * (-5,1,6) with WEST gives rx = -6, rz = -5 and y = 1-6 = -5, so the offset is (-6,-5,-5).
     */
    private static BlockPos relative(Direction front, BlockPos local) {
        int x = local.getX();
        int z = local.getZ();
        int rx, rz;
        switch (front) {
            case WEST -> { rx = -z; rz = x; }
            case NORTH -> { rx = -x; rz = -z; }
            case EAST -> { rx = z; rz = -x; }
            default -> { rx = x; rz = z; }
        }
        return new BlockPos(rx, local.getY() - 6, rz);
    }

    public static BlockPos terminalPosition(BlockPos core, Direction front) {
        // Takes the first TERMINAL entry in the blueprint, in the map's iteration order. If there
        // is none it falls back to (-5,1,6).
        BlockPos local = InversionStructure.blueprint().entrySet().stream()
                .filter(entry -> entry.getValue().part() == InversionPart.TERMINAL)
                .map(Map.Entry::getKey).findFirst()
                .orElse(new BlockPos(-5, 1, 6));
        return core.offset(relative(front, local));
    }

    /**
     * Turns a world position into an offset from the core, with y raised by 6 to match the
     * blueprint convention that relative() undoes, and asks the structure whether that offset lies
     * on a valid shell face. x and z are not rotated here.
     */
    private static boolean shellFace(BlockPos core, BlockPos position) {
        return InversionStructure.validShellFace(new BlockPos(
                position.getX() - core.getX(),
                position.getY() - core.getY() + 6,
                position.getZ() - core.getZ()
        ));
    }

    /**
     * A core counts as live only while it is still the block entity at its own loaded position in
     * this level. This filters out stale registry entries.
     */
    private static boolean live(InversionMachineEntity core, Level level) {
        return core != null && !core.isRemoved() && core.getLevel() == level
                && level.isLoaded(core.worldPosition)
                && level.getBlockEntity(core.worldPosition) == core;
    }

    /**
     * Returns the first live registered core within 6 blocks on every axis, a 13x13x13 cube.
     * Non-Level accessors get null. When two cubes overlap, the set's iteration order decides
     * which core wins.
     */
    public static InversionMachineEntity structureOwner(LevelAccessor accessor, BlockPos position) {
        if (!(accessor instanceof Level level)) return null;
        for (InversionMachineEntity core : LOADED.getOrDefault(level, Set.of())) {
            if (!live(core, level)) continue;
            if (Math.abs(position.getX() - core.worldPosition.getX()) <= 6
                    && Math.abs(position.getY() - core.worldPosition.getY()) <= 6
                    && Math.abs(position.getZ() - core.worldPosition.getZ()) <= 6) return core;
        }
        return null;
    }

    /**
     * Binds only on the server, while this core is live, and only for a loaded position on a shell
     * face that holds a terminal part. The facing argument is ignored. It also returns true when
     * the position is already the bound terminal.
     */
    public boolean bindTerminal(BlockPos position, Direction ignoredFacing) {
        if (level == null || level.isClientSide || !live(this, level)
                || !shellFace(worldPosition, position) || !level.isLoaded(position)
                || InversionStructure.part(level.getBlockState(position)) != InversionPart.TERMINAL) return false;
        if (!position.equals(terminal)) {
            // When the current valid structure already lists this terminal, no rebuild is needed.
            // Otherwise the structure is marked dirty.
            boolean cached = structure != null && structure.valid()
                    && structure.terminals.contains(position);
            terminal = position.immutable();
            if (!cached) dirty = true;
            // Clears the throttle so a later lookup is not delayed by an old search time.
            nextTerminalSearch = Long.MIN_VALUE;
            setChanged();
        }
        return true;
    }

    private boolean findTerminal() {
        // First re-checks the bound terminal, which costs a single lookup, before any full scan.
        if (terminal != null && bindTerminal(terminal, front)) return true;
        long now = level.getGameTime();
        if (now < nextTerminalSearch) return false;
        // A full scan runs at most once every 20 ticks.
        nextTerminalSearch = now + 20L;
        // Scans an 11x11 square on the plane 6 blocks out on each of the six sides, 726 positions
        // in all, and binds the first terminal that passes bindTerminal.
        for (Direction direction : Direction.values()) {
            for (int a = -5; a <= 5; a++) {
                for (int b = -5; b <= 5; b++) {
                    BlockPos position = facePosition(worldPosition, direction, a, b);
                    if (!level.isLoaded(position) || InversionStructure.part(level.getBlockState(position)) != InversionPart.TERMINAL) continue;
                    if (bindTerminal(position, direction)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps face coordinates (a, b) onto the plane 6 blocks from the core along the side's axis.
     * Example: EAST with a=2, b=-3 gives core + (6,2,-3).
     */
    private static BlockPos facePosition(BlockPos core, Direction side, int a, int b) {
        return switch (side.getAxis()) {
            case X -> core.offset(side.getStepX() * 6, a, b);
            case Y -> core.offset(a, side.getStepY() * 6, b);
            case Z -> core.offset(a, b, side.getStepZ() * 6);
        };
    }

    /**
     * Resolves the core for a core, terminal or port block. A core block returns itself if live.
     * Other parts return null. Then the registry is tried, then a scan of nearby planes.
     */
    public static InversionMachineEntity owner(Level level, BlockPos position) {
        if (level == null || !level.isLoaded(position)) return null;
        BlockState state = level.getBlockState(position);
        InversionPart part = InversionStructure.part(state);
        if (part == InversionPart.CORE && level.getBlockEntity(position) instanceof InversionMachineEntity core) {
            return live(core, level) ? core : null;
        }
        // Only terminal parts and parts whose port() is true go on to the searches.
        if (part == null || part != InversionPart.TERMINAL && !part.port()) return null;
        InversionMachineEntity nearby = structureOwner(level, position);
        if (nearby != null && shellFace(nearby.worldPosition, position)) {
            // On the server, resolving a terminal also binds it, so the last terminal looked up
            // becomes the core's terminal.
            if (part == InversionPart.TERMINAL && !level.isClientSide) nearby.bindTerminal(position, state.getValue(InversionBlock.FACING));
            return nearby;
        }
        // Runs when the registry gives no match, which includes the client, where LOADED is never
        // filled. The block's own facing is tried first, then every other direction.
        Direction preferred = state.getValue(InversionBlock.FACING);
        ArrayList<Direction> normals = new ArrayList<>();
        normals.add(preferred);
        for (Direction normal : Direction.values()) {
            if (normal != preferred) normals.add(normal);
        }
        for (Direction normal : normals) {
            // The core plane lies 6 blocks inward. An 11x11 square on it is searched for a live
            // core whose shell face holds this position.
            BlockPos projection = position.relative(normal.getOpposite(), 6);
            for (int a = -5; a <= 5; a++) {
                for (int b = -5; b <= 5; b++) {
                    BlockPos candidate = switch (normal.getAxis()) {
                        case X -> projection.offset(0, a, b);
                        case Y -> projection.offset(a, 0, b);
                        case Z -> projection.offset(a, b, 0);
                    };
                    if (!level.isLoaded(candidate) || InversionStructure.part(level.getBlockState(candidate)) != InversionPart.CORE
                            || !(level.getBlockEntity(candidate) instanceof InversionMachineEntity candidateCore)
                            || !live(candidateCore, level) || !shellFace(candidate, position)) continue;
                    if (part == InversionPart.TERMINAL && !level.isClientSide) candidateCore.bindTerminal(position, normal);
                    return candidateCore;
                }
            }
        }
        return null;
    }

    /**
     * Marks related cores dirty and inactive. With no structure, related means within the 13x13x13
     * cube around the core. Otherwise structure.contains decides. Nothing happens on the client or
     * while InversionStructure.aligning() is true.
     */
    public static void invalidateNear(Level level, BlockPos position) {
        if (level == null || level.isClientSide || InversionStructure.aligning()) return;
        for (InversionMachineEntity core : LOADED.getOrDefault(level, Set.of())) {
            if (core.isRemoved()) continue;
            boolean related = core.structure == null
                    ? Math.abs(position.getX() - core.worldPosition.getX()) <= 6
                    && Math.abs(position.getY() - core.worldPosition.getY()) <= 6
                    && Math.abs(position.getZ() - core.worldPosition.getZ()) <= 6
                    : core.structure.contains(position);
            if (!related) continue;
            core.dirty = true;
            core.active = false;
            // A change at the bound terminal, or at any terminal, clears the search throttle so a
            // replacement can be found on the next tick.
            if (position.equals(core.terminal) || (level.isLoaded(position)
                    && InversionStructure.part(level.getBlockState(position)) == InversionPart.TERMINAL)) {
                core.nextTerminalSearch = Long.MIN_VALUE;
            }
        }
    }

    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        // Only Level instances are handled, since the registry is keyed by Level.
        if (event.getLevel() instanceof Level level) invalidateNear(level, event.getPos());
    }

    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent event) {
        // The level is taken from the player who broke the block.
        invalidateNear(event.getPlayer().level(), event.getPos());
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        // Drops the level's whole registry entry at unload, without waiting for weak-key cleanup.
        if (event.getLevel() instanceof Level level) LOADED.remove(level);
    }

    @SubscribeEvent
    public static void chunkLoaded(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;
        for (InversionMachineEntity core : LOADED.getOrDefault(level, Set.of())) {
            // When one of the structure's chunks loads, its blocks can be read again, so the next
            // tick rescans.
            if (core.structure != null && core.structure.containsChunk(
                    event.getChunk().getPos().x, event.getChunk().getPos().z
            )) core.dirty = true;
        }
    }

    @SubscribeEvent
    public static void chunkUnloaded(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;
        for (InversionMachineEntity core : LOADED.getOrDefault(level, Set.of())) {
            if (core.structure != null && core.structure.containsChunk(
                    event.getChunk().getPos().x, event.getChunk().getPos().z
            )) {
                // Activity and usage are cleared at once so the display stops showing the machine
                // as running. The next tick's loaded() check keeps it idle.
                core.active = false;
                core.usage = 0L;
            }
        }
    }

    /**
     * Action codes: 0 starts and forces a revalidation, 1 stops, and 2..4 pick mode 0..2 only
     * while stopped. Anything else returns false. Each accepted action publishes right away.
     */
    public boolean action(int action) {
        if (level == null || level.isClientSide || isRemoved() || level.getBlockEntity(worldPosition) != this) return false;
        if (action == 0) {
            enabled = true;
            dirty = true;
            active = false;
            usage = 0L;
        } else if (action == 1) {
            enabled = false;
            active = false;
            usage = 0L;
        } else if (action >= 2 && action <= 4) {
            if (enabled) return false;
            // Example: action 3 gives mode 1.
            mode = action - 2;
        } else return false;
        setChanged();
        publish(true);
        return true;
    }

    public void tick() {
        if (!(level instanceof ServerLevel server) || isRemoved()) return;
        // Both are reset every tick. Only a successful energy draw further down sets them again,
        // so every early return reports the machine as idle.
        active = false;
        usage = 0L;
        // The terminal is checked only when none is bound or a rebuild is pending. Without one the
        // structure cannot be built.
        if ((terminal == null || dirty) && !findTerminal()) {
            state = "missing_terminal";
            publish(false);
            return;
        }
        if (structure == null || dirty) {
            // A fresh scan restarts the orientation search from the current front.
            structure = new InversionStructure(worldPosition, terminal, front);
            dirty = false;
            orientationAttempt = 0;
            bestFailure = null;
        }
        // Validation is spread over ticks, with at most VALIDATION_WORK units of work per tick.
        if (structure.validating()) structure.step(server, InversionConfig.VALIDATION_WORK.get());
        if (!structure.valid()) {
            // Rotation is tried only after a finished failure with the orientation not yet bound.
            // The errors "unloaded" and "height" skip rotation and are reported as they are.
            if (!structure.validating() && !orientationBound && !structure.error.equals("unloaded")
                    && !structure.error.equals("height")) {
                if (bestFailure == null || structure.states.size() > bestFailure.states.size()) {
                    bestFailure = structure;
                }
                // Up to three clockwise turns. Starting from SOUTH it tries WEST, NORTH and EAST,
                // and each new scan validates over the following ticks.
                if (orientationAttempt < 3) {
                    orientationAttempt++;
                    front = front.getClockWise();
                    structure = new InversionStructure(worldPosition, terminal, front);
                    state = "validating";
                    publish(false);
                    return;
                }
                // When all four fronts fail, the most complete failure and its front are kept for
                // reporting. Because orientationAttempt stays at 3, no further turns happen until
                // the next rebuild.
                structure = bestFailure;
                front = structure.front;
            }
            state = structure.validating() ? "validating" : structure.error;
            publish(false);
            return;
        }
        // On the first success the orientation is locked and saved, and each conduit's connected
        // state is recomputed so the blocks match the chosen layout.
        if (!orientationBound) {
            orientationBound = true;
            front = structure.front;
            setChanged();
            for (BlockPos cPos : structure.conduits) {
                BlockState cState = level.getBlockState(cPos);
                if (cState.getBlock() instanceof InversionBlock) {
                    var corrected = InversionBlock.connectedState(level, cPos, cState);
                    if (!corrected.equals(cState)) {
                        // Flag 3 updates neighbours and sends the change to clients. Only conduits
                        // whose state actually differs are rewritten.
                        level.setBlock(cPos, corrected, 3);
                    }
                }
            }
        }
        if (!structure.loaded(level)) {
            state = "unloaded";
            publish(false);
            return;
        }
        // The audit rechecks a bounded slice of blocks per tick, sized by AUDIT_WORK. A mismatch
        // triggers a full rebuild on the next tick.
        if (!structure.unchanged(level, InversionConfig.AUDIT_WORK.get())) {
            dirty = true;
            state = "validating";
            publish(false);
            return;
        }
        if (!enabled) {
            state = "stopped";
            publish(false);
            return;
        }
        // An external control check can hold the machine. It then reports "controlled" and spends
        // nothing.
        if (!MachineControl.tick(this)) {
            state = "controlled";
            publish(false);
            return;
        }
        // Inside a job the frozen recipe applies. Before a job starts, the current config values
        // are checked.
        int stellar = job ? jobStellar : InversionConfig.STELLAR_COST.get();
        int darklight = job ? jobDarklight : InversionConfig.DARKLIGHT_COST.get();
        int yield = job ? jobYield : InversionConfig.ANTIMATTER_YIELD.get();
        if (!StellarMachineEntity.stellarFluid(stellarTank.getFluid()) || stellarTank.getFluidAmount() < stellar) {
            state = "missing_stellar";
            publish(false);
            return;
        }
        if (!StellarMachineEntity.darklightFluid(darklightTank.getFluid()) || darklightTank.getFluidAmount() < darklight) {
            state = "missing_darklight";
            publish(false);
            return;
        }
        // Output space is checked before anything is spent. planOutput works on copies, so the
        // slots are not touched.
        ItemStack output = new ItemStack(ModItems.ANTIMATTER.get(), yield);
        if (planOutput(output) == null) {
            state = "output_full";
            publish(false);
            return;
        }
        long cost = requiredEnergy();
        if (energy.getLongEnergyStored() < cost) {
            state = "missing_energy";
            publish(false);
            return;
        }
        if (!job) {
            job = true;
            jobStellar = stellar;
            jobDarklight = darklight;
            jobYield = yield;
            // A new job freezes the recipe and the per-mode timings and costs.
            progress = 0L;
            // Remainders from an earlier job are cleared so they cannot shorten this one.
            java.util.Arrays.fill(carry, 0L);
            for (int i = 0; i < jobTicks.length; i++) {
                jobTicks[i] = InversionConfig.TICKS[i].get();
                jobEnergy[i] = InversionConfig.ENERGY_PER_TICK[i].get();
            }
        }
        // Energy is drawn each tick, not up front. If the draw fails, the job and its progress
        // stay in place for later ticks.
        if (!energy.consumeInternal(jobEnergy[mode])) {
            state = "missing_energy";
            publish(false);
            return;
        }
        usage = jobEnergy[mode];
        active = true;
        state = "inverting";
        int duration = jobTicks[mode];
        // Spread WORK over the duration, carrying the division remainder so
        // the job completes after exactly the configured number of ticks.
        long fraction = WORK % duration;
        // Example with duration 3: WORK/3 is 333_333_333_333 and the remainder is 1. On ticks one
        // and two the carry climbs to 1 and then 2. On tick three nextCarry reaches 3, which adds
        // one extra unit and resets the carry to 0, for exactly 1_000_000_000_000 in total.
        long nextCarry = carry[mode] + fraction;
        long work = WORK / duration + nextCarry / duration;
        carry[mode] = nextCarry % duration;
        // Progress is shared by all modes while each mode keeps its own carry. The clamp stops
        // progress made partly in another mode from passing WORK.
        progress = Math.min(WORK, progress + work);
        setChanged();
        MachineControl.worked(this);
        // complete() checks again and may return without finishing. Progress then stays at WORK,
        // and the next tick that passes every check calls it again.
        if (progress == WORK) complete();
        publish(false);
    }

    /**
     * Fluids and slots can change between the checks in tick and this point, so everything is
     * checked again. If any check fails, nothing is drained or written.
     */
    private void complete() {
        ItemStack result = new ItemStack(ModItems.ANTIMATTER.get(), jobYield);
        List<ItemStack> plan = planOutput(result);
        if (plan == null || !StellarMachineEntity.stellarFluid(stellarTank.getFluid())
                || !StellarMachineEntity.darklightFluid(darklightTank.getFluid())
                || stellarTank.getFluidAmount() < jobStellar
                || darklightTank.getFluidAmount() < jobDarklight) return;
        stellarTank.drain(jobStellar, IFluidHandler.FluidAction.EXECUTE);
        darklightTank.drain(jobDarklight, IFluidHandler.FluidAction.EXECUTE);
        // The whole nine-slot plan is written back, including slots it left unchanged.
        for (int i = 0; i < plan.size(); i++) items.setStackInSlot(i, plan.get(i));
        // Wraps at Long.MAX_VALUE, which keeps the counter non-negative.
        completed = completed == Long.MAX_VALUE ? 0L : completed + 1L;
        job = false;
        progress = 0L;
        jobYield = 0;
        jobDarklight = 0;
        jobStellar = 0;
        java.util.Arrays.fill(carry, 0L);
        setChanged();
    }

    /**
     * Simulates inserting the result into copies of the nine slots. The first pass tops up
     * matching stacks and the second fills empty slots. It returns the full slot list if
     * everything fits, else null. Example: slot 0 holds 60 of the item (max 64) and the yield is
     * 8, so pass one adds 4 and pass two puts 4 in the first empty slot.
     */
    private List<ItemStack> planOutput(ItemStack result) {
        ArrayList<ItemStack> plan = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) plan.add(items.getStackInSlot(i).copy());
        ItemStack remainder = result.copy();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 9 && !remainder.isEmpty(); i++) {
                ItemStack stack = plan.get(i);
                boolean match = pass == 0
                        ? !stack.isEmpty() && ItemStack.isSameItemSameTags(stack, remainder)
                        : stack.isEmpty();
                if (!match) continue;
                // The cap is the item's own max stack size. The handler's slot limit is not
                // consulted.
                int amount = Math.min(remainder.getCount(), remainder.getMaxStackSize() - (stack.isEmpty() ? 0 : stack.getCount()));
                if (amount <= 0) continue;
                if (stack.isEmpty()) {
                    ItemStack inserted = remainder.copy();
                    inserted.setCount(amount);
                    plan.set(i, inserted);
                } else {
                    stack.grow(amount);
                }
                remainder.shrink(amount);
            }
        }
        return remainder.isEmpty() ? plan : null;
    }

    /**
     * Builds the tag clients receive. On the client it returns a copy of the last received view
     * instead.
     */
    public CompoundTag snapshot() {
        if (level != null && level.isClientSide) return view.copy();
        CompoundTag tag = new CompoundTag();
        // Valid needs a finished valid scan, loaded chunks and no pending rebuild.
        tag.putBoolean("Valid", level != null && structure != null && !dirty && structure.valid() && structure.loaded(level));
        tag.putBoolean("Validating", dirty || structure == null || structure.validating());
        tag.putInt("ValidationProgress", structure == null ? 0 : structure.progress());
        // The error is empty when a terminal is bound but no structure has been built yet.
        tag.putString("Error", structure == null ? (terminal == null ? "missing_terminal" : "") : structure.error);
        if (structure != null && structure.problem != null) tag.putLong("Problem", structure.problem.asLong());
        tag.putString("State", state);
        tag.putInt("Mode", mode);
        tag.putBoolean("Enabled", enabled);
        tag.putBoolean("Active", active);
        tag.putLong("Progress", progress);
        tag.putLong("MaxProgress", WORK);
        tag.putInt("Duration", duration());
        tag.putLong("Energy", energy.getLongEnergyStored());
        tag.putLong("MaxEnergy", energy.getLongMaxEnergyStored());
        tag.putLong("Usage", usage);
        tag.putLong("RequiredEnergy", requiredEnergy());
        tag.putInt("Stellar", stellarTank.getFluidAmount());
        tag.putInt("MaxStellar", stellarTank.getCapacity());
        tag.putInt("Darklight", darklightTank.getFluidAmount());
        tag.putInt("MaxDarklight", darklightTank.getCapacity());
        tag.putInt("RecipeStellar", job ? jobStellar : InversionConfig.STELLAR_COST.get());
        tag.putInt("RecipeDarklight", job ? jobDarklight : InversionConfig.DARKLIGHT_COST.get());
        tag.putInt("RecipeYield", job ? jobYield : InversionConfig.ANTIMATTER_YIELD.get());
        tag.putLong("Completed", completed);
        tag.putString("Front", front.getName());
        tag.putLong("Core", worldPosition.asLong());
        // With no bound terminal, it sends the terminal position the blueprint predicts for the
        // current front.
        tag.putLong("Terminal", (terminal != null ? terminal : terminalPosition(worldPosition, front)).asLong());
        tag.putLongArray("Emitters", structure == null ? new long[0]
                : structure.emitters.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putInt("TankBottom", 1);
        tag.putInt("TankTop", 11);
        // Reports whether the scan counted exactly one core part and exactly 26 matrix casing
        // parts.
        tag.putBoolean("CoreValid", structure != null && structure.counts.getOrDefault(InversionPart.CORE, 0) == 1
                && structure.counts.getOrDefault(InversionPart.MATRIX_CASING, 0) == 26);
        boolean network = structure != null && structure.topology != null && structure.topology.valid();
        tag.putBoolean("NetworkValid", network);
        tag.putInt("TerminalCount", structure == null ? 0 : structure.terminals.size());
        tag.putInt("StellarPortCount", structure == null ? 0 : structure.stellarPorts.size());
        tag.putInt("DarklightPortCount", structure == null ? 0 : structure.darklightPorts.size());
        // Each route sample is capped at 96 positions. The node counts below give the full route
        // sizes.
        tag.putLongArray("StellarConduits", routeSample(0));
        tag.putLongArray("DarklightConduits", routeSample(1));
        tag.putInt("StellarNodes", network ? structure.topology.route(0).size() : 0);
        tag.putInt("DarklightNodes", network ? structure.topology.route(1).size() : 0);
        return tag;
    }

    private long[] routeSample(int channel) {
        return structure == null || structure.topology == null || !structure.topology.valid() ? new long[0]
                : structure.topology.route(channel).stream().limit(96).mapToLong(BlockPos::asLong).toArray();
    }

    /**
     * Unless forced, it runs at most once per 10 ticks and sends only when the snapshot differs
     * from the last one sent. Flag 2 pushes the update to clients.
     */
    private void publish(boolean force) {
        long now = level.getGameTime();
        if (!force && now - lastSync < 10L) return;
        lastSync = now;
        CompoundTag next = snapshot();
        if (force || !next.equals(previous)) {
            previous = next.copy();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Nonnull
    @Override
    public CompoundTag getUpdateTag() {
        // Chunk data and update packets both carry the snapshot, not the saved data, so clients
        // never receive the inventory or save-only fields.
        return snapshot();
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet's tag is built from getUpdateTag, so it is the same snapshot.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.getTag();
        if (tag != null) handleUpdateTag(tag);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Replaces the whole client view. Keys missing from the tag read as defaults afterwards.
        view = tag.copy();
    }

    @Nonnull
    @Override
    public AABB getRenderBoundingBox() {
        // Extends 7 blocks on each side of the core, so rendering continues while the core block
        // itself is off-screen.
        return new AABB(worldPosition.offset(-7, -7, -7), worldPosition.offset(8, 8, 8));
    }

    @Nonnull
    @Override
    public Component getDisplayName() {
        return Component.translatable("block.chaosmod.matter_inversion_terminal");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The menu is anchored at the bound terminal if there is one, else at the core.
        return new InversionMenu(id, inventory, this, terminal != null ? terminal : worldPosition);
    }

    /**
     * Saves the inventory, energy, tanks, flags, frozen job values and carries. The structure,
     * status and view are not saved and are rebuilt after loading.
     */
    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.put("Items", items.serializeNBT());
        tag.put("Energy", energy.serializeNBT());
        tag.put("StellarTank", stellarTank.writeToNBT(new CompoundTag()));
        tag.put("DarklightTank", darklightTank.writeToNBT(new CompoundTag()));
        tag.putBoolean("Enabled", enabled);
        tag.putBoolean("OrientationBound", orientationBound);
        tag.putInt("Mode", mode);
        tag.putLong("Progress", progress);
        tag.putBoolean("Job", job);
        tag.putInt("JobStellar", jobStellar);
        tag.putInt("JobDarklight", jobDarklight);
        tag.putInt("JobYield", jobYield);
        tag.putIntArray("JobTicks", jobTicks);
        tag.putLongArray("JobEnergy", jobEnergy);
        tag.putLongArray("ProgressCarry", carry);
        tag.putLong("Completed", completed);
        tag.putString("Front", front.getName());
        if (terminal != null) tag.putLong("Terminal", terminal.asLong());
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        // Size is forced to 9, so a saved handler of another size still loads into nine slots.
        if (tag.contains("Items")) {
            CompoundTag saved = tag.getCompound("Items").copy();
            saved.putInt("Size", 9);
            items.deserializeNBT(saved);
        }
        if (tag.contains("Energy")) energy.deserializeNBT(tag.getCompound("Energy"));
        if (tag.contains("StellarTank")) stellarTank.readFromNBT(tag.getCompound("StellarTank"));
        if (tag.contains("DarklightTank")) darklightTank.readFromNBT(tag.getCompound("DarklightTank"));
        // Fluid that the predicates reject is discarded instead of kept in the wrong tank.
        if (!stellarTank.isEmpty() && !StellarMachineEntity.stellarFluid(stellarTank.getFluid())) {
            stellarTank.setFluid(FluidStack.EMPTY);
        }
        if (!darklightTank.isEmpty() && !StellarMachineEntity.darklightFluid(darklightTank.getFluid())) {
            darklightTank.setFluid(FluidStack.EMPTY);
        }
        enabled = tag.getBoolean("Enabled");
        // Tag type 99 matches any numeric tag. A missing mode gives 1, and an out-of-range value
        // is clamped, so a saved 5 becomes 2.
        mode = tag.contains("Mode", 99) ? Math.max(0, Math.min(2, tag.getInt("Mode"))) : 1;
        job = tag.getBoolean("Job");
        // Saved job values are clamped to sane ranges.
        progress = Math.max(0L, Math.min(WORK, tag.getLong("Progress")));
        // The job values are clamped even without a job. A minimum of 1 keeps a recipe from
        // needing nothing.
        jobStellar = Math.max(1, Math.min(1000000000, tag.getInt("JobStellar")));
        jobDarklight = Math.max(1, Math.min(1000000000, tag.getInt("JobDarklight")));
        jobYield = Math.max(1, Math.min(64, tag.getInt("JobYield")));
        int[] ticks = tag.getIntArray("JobTicks");
        long[] costs = tag.getLongArray("JobEnergy");
        long[] remainders = tag.getLongArray("ProgressCarry");
        for (int i = 0; i < 3; i++) {
            // Missing array entries fall back to config. Ticks stay in 1..7_200_000, so tick never
            // divides by zero.
            jobTicks[i] = i < ticks.length ? Math.max(1, Math.min(7200000, ticks[i]))
                    : InversionConfig.TICKS[i].get();
            jobEnergy[i] = i < costs.length ? Math.max(1L, Math.min(1_000_000_000_000L, costs[i]))
                    : InversionConfig.ENERGY_PER_TICK[i].get();
            // Each carry is kept below its mode's tick count, which is the range tick's remainder
            // arithmetic stays in.
            carry[i] = i < remainders.length ? Math.max(0L, Math.min(jobTicks[i] - 1, remainders[i])) : 0L;
        }
        // Capacities only grow, to hold the stored fluid and the active recipe cost, so loading
        // never cuts fluid off.
        stellarTank.setCapacity(Math.max(stellarTank.getCapacity(),
                Math.max(stellarTank.getFluidAmount(), job ? jobStellar : InversionConfig.STELLAR_COST.get())));
        darklightTank.setCapacity(Math.max(darklightTank.getCapacity(),
                Math.max(darklightTank.getFluidAmount(), job ? jobDarklight : InversionConfig.DARKLIGHT_COST.get())));
        // Without a job, any leftover progress and carry are discarded.
        if (!job) {
            progress = 0L;
            Arrays.fill(carry, 0L);
        }
        completed = Math.max(0L, tag.getLong("Completed"));
        Direction savedFront = Direction.byName(tag.getString("Front"));
        // Only horizontal fronts are accepted. Anything else becomes SOUTH.
        front = savedFront != null && savedFront.getAxis().isHorizontal() ? savedFront : Direction.SOUTH;
        // Tag type 4 is a long. Without it the core starts with no terminal.
        terminal = tag.contains("Terminal", 4) ? BlockPos.of(tag.getLong("Terminal")) : null;
        // When the flag is absent, a saved Front alone counts as a bound orientation.
        orientationBound = tag.contains("OrientationBound") ? tag.getBoolean("OrientationBound")
                : tag.contains("Front");
        orientationAttempt = 0;
        bestFailure = null;
        nextTerminalSearch = Long.MIN_VALUE;
        // Loading always forces a fresh scan, and the core stays inactive until a tick succeeds.
        dirty = true;
        active = false;
    }

    /**
     * Capability view of the energy buffer. Its own zero-sized storage is never used. Each call
     * goes to the outer energy field only while this core is still the block entity at its
     * position, and otherwise reports zero.
     */
    private final class InputEnergy extends BigEnergyStorage {
        InputEnergy() { super(0L, 1L, 0L); }

        private boolean valid() {
            return !isRemoved() && level != null && level.isLoaded(worldPosition)
                    && level.getBlockEntity(worldPosition) == InversionMachineEntity.this;
        }

        @Override
        public long receiveEnergyLong(long amount, boolean simulate) {
            if (!valid() || amount <= 0L) return 0L;
            long received = InversionMachineEntity.this.energy.receiveEnergyLong(amount, simulate);
            // Only real, non-simulated transfers mark the block entity for saving.
            if (!simulate && received > 0L) setChanged();
            return received;
        }

        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            // int callers share the long path and its validity checks.
            return (int) receiveEnergyLong(amount, simulate);
        }

        @Override
        public long getLongEnergyStored() {
            return valid() ? InversionMachineEntity.this.energy.getLongEnergyStored() : 0L;
        }

        @Override
        public long getLongMaxEnergyStored() {
            return valid() ? InversionMachineEntity.this.energy.getLongMaxEnergyStored() : 0L;
        }

        @Override
        public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongEnergyStored()); }

        @Override
        public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored()); }
    }
}
